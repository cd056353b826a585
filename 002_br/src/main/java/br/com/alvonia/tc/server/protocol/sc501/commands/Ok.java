/*
 * Defines the payload-free "#ok" command, built only from its identifier tag.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class Ok extends AbstractEmptyCommand {

    public Ok() {
    	super("#ok");
    }
}
