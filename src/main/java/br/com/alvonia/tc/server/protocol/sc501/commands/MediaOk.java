package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * #sendmedia_ok command.
 *
 */
public class MediaOk extends AbstractEmptyCommand {
	/**
	 * The identifier includes a trailing NUL, like LiveN.
	 */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public MediaOk() {
		super("#sendmedia_ok\0");
	}
}
