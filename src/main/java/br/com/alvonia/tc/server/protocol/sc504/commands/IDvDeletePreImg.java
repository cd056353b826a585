/*
 * Request holding command id 103 and nothing else.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvDeletePreImg extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvDeletePreImg() {
		super((short) 103);
	}

}
