/*
 * Wi-Fi setup response using R_ID_V_SET_SETUP_WIFI, with its result held as a DwordCommand int
 * written as 1 or 0 from a boolean.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvSetSetupWiFi extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvSetSetupWiFi(boolean success) {
        super(Sc504CommDefs.R_ID_V_SET_SETUP_WIFI, (success ? 1 : 0));
    }

    public RIDvSetSetupWiFi(byte[] data) {
        super(Sc504CommDefs.R_ID_V_SET_SETUP_WIFI, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

    /**
     * For a stored value of 1, this prints "RIDvSetSetupWiFi (Success: true)".
     */
    @Override
    public String toString() {
        return String.format("%s (Success: %s)",
                this.getClass().getSimpleName(),
                isSuccess());
    }

}
