/*
 * Defines the payload-free query command identified by the "#live?" tag.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class LiveQ extends AbstractEmptyCommand {
	
	public LiveQ() {
		super("#live?");
	}

}
