/*
 * Parameterless query command whose identifier string ends in an explicit NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GetMediasConfQ extends AbstractEmptyCommand 
{
	private static final long serialVersionUID = 1L;

	public GetMediasConfQ()
	{
		super("#getmediasconf?\0");
	}
}
