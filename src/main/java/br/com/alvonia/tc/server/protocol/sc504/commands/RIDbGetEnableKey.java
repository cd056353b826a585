/*
 * Response with Id 0x34, parsed from raw bytes. isEnabled is true for any nonzero dword, and
 * toString prints the class name with that flag.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDbGetEnableKey extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDbGetEnableKey(byte[] data) {
        super((short) 0x34, data);
    }

    public boolean isEnabled() {
        return getIntValue() != 0;
    }

    @Override
    public String toString() {
        return String.format("%s (Enabled: %s)", getClass().getSimpleName(), isEnabled());
    }
}
