/*
 * Parameterless "#img_error" reply; it declares no fields of its own.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class ImageError extends AbstractEmptyCommand {

	private static final long serialVersionUID = 1L;

	public ImageError() {
		super("#img_error");
	}
}
