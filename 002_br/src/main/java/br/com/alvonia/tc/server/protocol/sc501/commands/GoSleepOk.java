/*
 * Command made of the #sleep_ok tag alone, with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GoSleepOk extends AbstractEmptyCommand {
    public GoSleepOk() {
        super("#sleep_ok");
    }
}
