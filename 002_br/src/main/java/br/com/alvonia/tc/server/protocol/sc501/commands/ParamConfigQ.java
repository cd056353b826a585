/*
 * Defines the payload-free "#paramconfig?" query command, built only from its tag.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class ParamConfigQ extends AbstractEmptyCommand {
	
	public ParamConfigQ() {
		super("#paramconfig?");
	}
}
