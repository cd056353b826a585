/*
 * Defines the payload-free "#restartsoft_ok" acknowledgement, whose tag ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RestartSoftOk extends AbstractEmptyCommand {

    public RestartSoftOk() {
        super("#restartsoft_ok\0");
    }
}
