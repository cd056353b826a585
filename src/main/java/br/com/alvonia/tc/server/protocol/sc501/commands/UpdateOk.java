/*
 * Command with identifier "#update_ok", adding no fields to AbstractEmptyCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class UpdateOk extends AbstractEmptyCommand
{
	private static final long serialVersionUID = 1L;

	public UpdateOk()
	{
		super("#update_ok");
	}

}
