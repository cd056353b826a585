/*
 * Command made of the #live tag alone, with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class Live extends AbstractEmptyCommand {
    public Live() {
        super("#live");
    }
}
