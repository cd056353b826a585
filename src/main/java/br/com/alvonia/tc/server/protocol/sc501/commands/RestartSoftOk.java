/*
 * Identifier "#restartsoft_ok" embeds a trailing \0; no fields beyond AbstractEmptyCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RestartSoftOk extends AbstractEmptyCommand
{
	private static final long serialVersionUID = 1L;

	public RestartSoftOk()
	{
		super("#restartsoft_ok\0");
	}
}
