package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * 
 * Request all configuration data from a terminal.<br>
 * 
 */
public class UpdConfigQ extends AbstractEmptyCommand {
	private static final long serialVersionUID = 1L;

	public UpdConfigQ(){
		// The '?' form asks for the configuration; it has no payload.
		super("#updconfig?");
	}
}
