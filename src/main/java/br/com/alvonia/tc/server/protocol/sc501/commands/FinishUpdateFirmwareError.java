/*
 * Id-only command, serialized as #finishupdatefirmware_error with no payload bytes.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class FinishUpdateFirmwareError extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public FinishUpdateFirmwareError() {
        super("#finishupdatefirmware_error");
    }
}
