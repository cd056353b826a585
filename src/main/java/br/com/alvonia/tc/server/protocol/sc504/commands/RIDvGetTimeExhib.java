/*
 * Response with Id 0x2a carrying a word (short) exhibition time. toString prints it followed by s,
 * so a value of 15 shows as Exhibition time: 15 s.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvGetTimeExhib extends WordCommand implements Tc504Command.Tc504Response {

    public RIDvGetTimeExhib(short value) {
        super((short) 0x2a, value);
    }

    public RIDvGetTimeExhib(byte[] data) {
        super((short) 0x2a, data);
    }

    public short getExhibitionTime() {
        return getShortValue();
    }

    @Override
    public String toString() {
        return String.format("%s (Exhibition time: %d s)", getClass().getSimpleName(), getExhibitionTime());
    }
}
