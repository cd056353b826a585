/*
 * Parameterless "#sleep_ok" command; it declares no fields of its own.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GoSleepOk extends AbstractEmptyCommand 
{
	private static final long serialVersionUID = 1L;

	public GoSleepOk()
	{
		super("#sleep_ok");
	}
}
