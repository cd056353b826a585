/*
 * Response with Id 0xb5 carrying a brightness dword, built from an int or from raw bytes.
 * getBrightness returns it unchanged.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDSetBrightness extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDSetBrightness(int value) {
        super((short) 0xb5, value);
    }

    public RIDSetBrightness(byte[] brightness) {
        super((short) 0xb5, brightness);
    }

    public int getBrightness() {
        return getIntValue();
    }
}
