/*
 * Enable-key response holding a DwordCommand int, built as 1 or 0 from a boolean or parsed from
 * received bytes; isSuccess is true only for exactly 1.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvSetEnableKey extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvSetEnableKey(boolean success) {
        super(Sc504CommDefs.R_ID_V_SET_ENABLE_KEY, (success ? 1 : 0));
    }

    public RIDvSetEnableKey(byte[] data) {
        super(Sc504CommDefs.R_ID_V_SET_ENABLE_KEY, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

}
