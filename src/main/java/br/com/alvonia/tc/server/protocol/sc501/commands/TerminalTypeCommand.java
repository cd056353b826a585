/*
 * Base for commands that report a terminal type and version, the type being derived from the
 * command identifier. Built from a version string, it requires a non-empty value; built from a
 * buffer, it parses a separator byte, the version text and a \0, consuming them only once the \0
 * is found. Serialization writes the same layout with '|' as the separator.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.UnsupportedEncodingException;

/**
 * Defines the terminal type.
 * 
 */
public class TerminalTypeCommand extends AbstractSc501Command {

	private static final long serialVersionUID = 1L;

	public TerminalTypeCommand(final String commandId, final String version) {
		super(commandId);
		if ((version == null) || (version.isEmpty())) {
			throw new IllegalArgumentException("Null/Empty terminal version");
		}
		this.terminalVersion = version;
	}

	public TerminalTypeCommand(final String commandId, final DataBuffer buffer) throws IncompleteCommandException {
		super(commandId);
		// Scanning a copy means an incomplete frame leaves the real buffer untouched.
		final byte[] data = buffer.copy();
		String version = null;
		// A lone \0 is cleared from the buffer yet still ends in IncompleteCommandException, since
		// version stays null.
		if ((data.length == 1) && (data[0] == 0)) {
			Log.debug("Clearing a single \\0 out of the input buffer");
			buffer.clear();
		} else {
			// For '|','1','.','2',0 the first zero is at 4, giving version "1.2" from offsets 1–3;
			// with no zero at all the command is incomplete.
			for (int cursor = 0; cursor < data.length; cursor++) {
				if (data[cursor] == 0) {
					// Skips the leading separator and the trailing \0
					version = new String(data, 1, cursor - 1, Sc501CommDefs.DEFAULT_CHARSET);
					Log.debug(J18N.tr("Version: %s", version));
					break;
				}
			}			
		}

		if (version == null) {
			throw new IncompleteCommandException();
		}
		this.terminalVersion = version;
		setTerminalVersion(this.terminalVersion);

		// Consumes the separator and the \0 (the 2) plus the version's encoded byte count, 5 bytes
		// in all for "1.2".
		buffer.readBytes(2 + this.terminalVersion.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length);
	}

	public TerminalType getTerminalType() {
		return TerminalType.fromSc501Id(this.getId());
	}

	private final String terminalVersion;

	/**
	 * @return the terminal version
	 */
	public String getVersion() {
		return terminalVersion;
	}

	@Override
	protected byte[] getSerializedPayload() {
		try{
			final DataBuffer buffer = new DataBuffer();
			buffer.put((byte) '|');
			buffer.putString(this.terminalVersion, Sc501CommDefs.DEFAULT_CHARSET.name());
			buffer.put((byte) 0);
			return buffer.readBytes();	
		}catch(final UnsupportedEncodingException ex){
			// Should never happen...
			throw new RuntimeException(ex);
		}
	}
}
