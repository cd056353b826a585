/*
 * Parameterless "#sleep" command; it declares no fields of its own.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GoSleep extends AbstractEmptyCommand 
{
	private static final long serialVersionUID = 1L;

	public GoSleep() 
	{
		super("#sleep");
	}
}
