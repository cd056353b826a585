/*
 * Id-only command, serialized as #finishupdatefirmware_ok with an empty payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class FinishUpdateFirmwareOk extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public FinishUpdateFirmwareOk() {
        super("#finishupdatefirmware_ok");
    }
}
