/*
 * Identifier "#restartsoft_error" embeds a trailing \0; no fields beyond AbstractEmptyCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RestartSoftError extends AbstractEmptyCommand
{
	private static final long serialVersionUID = 1L;

	public RestartSoftError()
	{
		super("#restartsoft_error\0");
	}
}
