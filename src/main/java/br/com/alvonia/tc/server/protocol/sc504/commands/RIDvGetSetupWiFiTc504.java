/*
 * Response with Id 0x98 carrying WiFi settings as an ArgSetupWiFi. Apart from the Id, it has the
 * same structure as the 0x9a WiFi setup response. All three constructors end in the byte[] one,
 * which stores the bytes as the payload and parses them again.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupWiFi;

/**
 * Configurações WiFi atuais do TC504, retornadas ao servidor (Id 0x98).
 */
public class RIDvGetSetupWiFiTc504 extends Tc504Command implements Tc504Command.Tc504Response {

    private final ArgSetupWiFi argSetupWiFi;

    public RIDvGetSetupWiFiTc504(ArgSetupWiFi argSetupWiFi) {
        // A ready ArgSetupWiFi makes a round trip through its serialized form. A null argument
        // throws NullPointerException.
        this(argSetupWiFi.getSerializedData());
    }

    public RIDvGetSetupWiFiTc504(boolean isWiFiOn, WifiMode mode, String ssid, int channel, WiFiSecurity security, String pass) {
        this(new ArgSetupWiFi(isWiFiOn, mode, ssid, channel, security, pass).getSerializedData());
    }

    public RIDvGetSetupWiFiTc504(byte[] data) {
        super((short) 0x98, data);
        argSetupWiFi = new ArgSetupWiFi(data);
    }

    public ArgSetupWiFi getArgSetupWiFi() {
        return argSetupWiFi;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", getClass().getSimpleName(), getArgSetupWiFi().toString());
    }
}
