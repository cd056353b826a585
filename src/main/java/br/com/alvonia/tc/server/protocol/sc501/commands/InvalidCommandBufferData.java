/*
 * Checked exception: the no-argument constructor is public, and the cause-wrapping constructor is
 * package-private.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class InvalidCommandBufferData extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public InvalidCommandBufferData()
	{
		super();
	}
	
	InvalidCommandBufferData(final Throwable cause)
	{
		super(cause);
	}
}
