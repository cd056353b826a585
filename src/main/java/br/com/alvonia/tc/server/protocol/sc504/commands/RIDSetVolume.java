/*
 * Response with Id 0xb1 carrying a volume dword, built from an int or from raw bytes. getVolume
 * returns it unchanged.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDSetVolume extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDSetVolume(int value) {
        super((short) 0xb1, value);
    }

    public RIDSetVolume(byte[] volume) {
        super((short) 0xb1, volume);
    }

    public int getVolume() {
        return getIntValue();
    }
}
