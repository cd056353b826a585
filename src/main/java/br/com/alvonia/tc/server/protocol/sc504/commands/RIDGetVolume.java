/*
 * Response with Id 0xb3, parsed from raw bytes. getVolume returns the dword as is, with no range
 * check, and toString prints it.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDGetVolume extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDGetVolume(byte[] volume) {
        super((short) 0xb3, volume);
    }

    public int getVolume() {
        return getIntValue();
    }

    @Override
    public String toString() {
        return String.format("%s (Volume: %s)", getClass().getSimpleName(), getVolume());
    }
}
