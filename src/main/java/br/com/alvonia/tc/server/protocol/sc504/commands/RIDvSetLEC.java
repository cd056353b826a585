/*
 * Response for R_ID_V_SET_LEC that stores its result as a DwordCommand int, 1 or 0 when built from
 * a boolean; isSuccess accepts only 1.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvSetLEC extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvSetLEC(boolean success) {
        super(Sc504CommDefs.R_ID_V_SET_LEC, (success ? 1 : 0));
    }

    public RIDvSetLEC(byte[] data) {
        super(Sc504CommDefs.R_ID_V_SET_LEC, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

}
