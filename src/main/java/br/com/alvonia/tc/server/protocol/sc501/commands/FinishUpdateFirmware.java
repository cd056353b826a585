/*
 * Id-only command, serialized as #finishupdatefirmware with an empty payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class FinishUpdateFirmware extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public FinishUpdateFirmware() {
        super("#finishupdatefirmware");
    }
}
