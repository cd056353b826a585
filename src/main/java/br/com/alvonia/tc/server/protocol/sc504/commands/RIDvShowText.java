/*
 * Text display response holding its result as a DwordCommand int, written as 1 or 0 from a boolean
 * or read from received bytes.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvShowText extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvShowText(boolean success) {
        super(Sc504CommDefs.R_ID_V_SHOW_TEXT, (success ? 1 : 0));
    }

    public RIDvShowText(byte[] data) {
        super(Sc504CommDefs.R_ID_V_SHOW_TEXT, data);
    }

    /**
     * The check is strict: only the value 1 reports success, and 0 or any other number reports
     * failure.
     */
    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

    @Override
    public String toString() {
        return String.format("%s (Success: %s)",
                (this.getClass().getSimpleName()),
                isSuccess());
    }

}
