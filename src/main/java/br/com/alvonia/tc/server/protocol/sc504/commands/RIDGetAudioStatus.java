/*
 * Response with Id 0xaf carrying an audio-state dword. isEnabled treats any nonzero value as
 * enabled, so 2 also reads as enabled.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDGetAudioStatus extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDGetAudioStatus(byte[] value) {
        super((short) 0xaf, value);
    }

    public boolean isEnabled() {
        return getIntValue() != 0;
    }

    @Override
    public String toString() {
        return String.format("%s (Enabled: %s)", getClass().getSimpleName(), isEnabled());
    }
}
