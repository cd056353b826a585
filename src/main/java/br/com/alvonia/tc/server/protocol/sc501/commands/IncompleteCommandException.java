/*
 * Checked exception whose constructors are package-private, so only classes in this package can
 * create it.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class IncompleteCommandException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	IncompleteCommandException()
	{
		super();
	}
	
	IncompleteCommandException(final Throwable cause)
	{
		super(cause);
	}
}
