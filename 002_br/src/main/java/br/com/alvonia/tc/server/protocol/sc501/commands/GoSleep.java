/*
 * Command made of the #sleep tag alone, with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GoSleep extends AbstractEmptyCommand {
    public GoSleep() {
        super("#sleep");
    }
}
