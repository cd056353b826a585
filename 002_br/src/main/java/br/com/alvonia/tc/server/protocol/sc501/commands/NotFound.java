/*
 * Defines the payload-free "#nfound" command, built only from its identifier tag.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class NotFound extends AbstractEmptyCommand {

	public NotFound() {
    	super("#nfound");
    }
}
