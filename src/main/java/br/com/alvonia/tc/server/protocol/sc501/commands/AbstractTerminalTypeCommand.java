/*
 * Terminal identification command whose payload is a separator byte, a version string and a NUL.
 * It is built from a known version or parsed from a DataBuffer, and maps its id to a TerminalType.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.UnsupportedEncodingException;

public class AbstractTerminalTypeCommand extends AbstractSc501Command {

    private final String terminalVersion;

    public AbstractTerminalTypeCommand(String commandId, String version) {
        super(commandId);

        if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty terminal version");
        }

        this.terminalVersion = version;
    }

    public AbstractTerminalTypeCommand(String commandId, DataBuffer buffer) throws IncompleteCommandException {
        super(commandId);

        byte[] data = buffer.copy();
        String version = null;

        // A lone NUL is dropped from the buffer, and version stays null, so the constructor then
        // throws IncompleteCommandException.
        if (data.length == 1 && data[0] == 0) {
            Log.debug("Clearing a single \\0 out of the input buffer");

            // limpa o \0 seguinte
            buffer.clear();
        } else {
            // procura por uma string terminada por \0
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0) {
                    // Skips byte 0, the separator; for "|1.2\0" the NUL is at i = 4, giving "1.2".
                    version = new String(data, 1, i - 1, Sc501CommDefs.DEFAULT_CHARSET);

                    Log.debug(J18N.tr("Version: %s", version));

                    break;
                }
            }
        }

        // No NUL found yet means the buffer is left unconsumed and the command counts as
        // incomplete.
        if (version == null) {
            throw new IncompleteCommandException();
        }

        // Two bytes for the separator and the NUL plus the version; "1.2" consumes 5.
        this.terminalVersion = version;

        // consome o separador, a versao e o \0 seguinte
        buffer.readBytes(2 + terminalVersion.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length);
    }

    public TerminalType getTerminalType() {
        return TerminalType.fromSc501Id(getId());
    }

    @Override
    protected byte[] getSerializedPayload() {
        try {
            DataBuffer buffer = new DataBuffer();

            // Writes the bytes the parsing constructor expects: separator, version, then NUL.
            buffer.put((byte) '|');
            buffer.putString(terminalVersion, Sc501CommDefs.DEFAULT_CHARSET.name());
            buffer.put((byte) '\0');

            return buffer.readBytes();
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

}
