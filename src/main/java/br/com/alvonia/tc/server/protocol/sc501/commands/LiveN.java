/*
 * Defines the "#live" command variant whose id ends in a NUL character, with no other payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * Live_N command.
 *
 */
public class LiveN extends AbstractEmptyCommand {
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public LiveN() {
		super("#live\0");
	}
}
