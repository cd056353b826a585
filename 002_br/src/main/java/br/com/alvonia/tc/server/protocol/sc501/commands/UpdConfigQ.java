/*
 * Defines the empty #updconfig? command; AbstractEmptyCommand does the rest.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class UpdConfigQ extends AbstractEmptyCommand {

    public UpdConfigQ() {
        super("#updconfig?");
    }
}
