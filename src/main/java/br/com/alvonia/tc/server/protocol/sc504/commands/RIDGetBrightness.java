/*
 * Response with Id 0xb7, parsed from raw bytes. getBrightness returns the dword unchanged, and
 * toString labels it in Portuguese as Brilho.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDGetBrightness extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDGetBrightness(byte[] brightness) {
        super((short) 0xb7, brightness);
    }

    public int getBrightness() {
        return getIntValue();
    }

    @Override
    public String toString() {
        return String.format("%s (Brilho: %s)", getClass().getSimpleName(), getBrightness());
    }
}
