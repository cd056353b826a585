/*
 * Wi-Fi setup response tagged with R_ID_V_SET_SETUP_WIFI_TC_504 instead of R_ID_V_SET_SETUP_WIFI;
 * otherwise it stores the same DwordCommand int result.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvSetSetupWiFiTc504 extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvSetSetupWiFiTc504(boolean success) {
        super(Sc504CommDefs.R_ID_V_SET_SETUP_WIFI_TC_504, (success ? 1 : 0));
    }

    public RIDvSetSetupWiFiTc504(byte[] data) {
        super(Sc504CommDefs.R_ID_V_SET_SETUP_WIFI_TC_504, data);
    }

    /**
     * A received value of 1 means success; every other value means failure.
     */
    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

    @Override
    public String toString() {
        return String.format("%s (Success: %s)",
                this.getClass().getSimpleName(),
                isSuccess());
    }

}
