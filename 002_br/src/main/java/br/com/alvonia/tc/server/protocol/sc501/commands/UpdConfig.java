/*
 * Handles the #updconfig command, which carries a gateway and a terminal name among six protocol
 * strings. One constructor checks values to send, and the other reads them from a received
 * DataBuffer. Both directions use one field order: gateway, placeholder, terminal name, three
 * placeholders, then one trailing byte. When sending, the four placeholder slots get a fixed text;
 * when receiving, whatever they hold is read and dropped.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class UpdConfig extends AbstractSc501Command {

    /**
     * Text written into each of the four slots that this class holds no value for.
     */
    private static final String NOT_SUPPORTED = "N\u00e3o suportado";
    private final String gateway;
    private final String terminalName;

    public UpdConfig(String gateway, String terminalName) {
        super("#updconfig");
        // Null or empty input is rejected with IllegalArgumentException before any field is
        // assigned.
        if ((gateway == null) || gateway.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty gateway");
        }
        if ((terminalName == null) || terminalName.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty terminal name");
        }
        this.gateway = gateway;
        this.terminalName = terminalName;
    }

    public UpdConfig(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#updconfig");
        // Parsing a copy means that if an underflow cuts the parse short, dataBuffer is left with
        // all its bytes unchanged.
        final ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        int dataSize = 0;
        try {
            this.gateway = CommUtils.getProtocolString(bb);
            dataSize += (gateway.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            String discardedString = CommUtils.getProtocolString(bb); // Não suportado
            dataSize += (discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            this.terminalName = CommUtils.getProtocolString(bb);
            dataSize += (terminalName.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            discardedString = CommUtils.getProtocolString(bb); // Não suportado
            dataSize += (discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            discardedString = CommUtils.getProtocolString(bb); // Não suportado
            dataSize += (discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            discardedString = CommUtils.getProtocolString(bb); // Não suportado
            dataSize += (discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            bb.get(); // Byte magico ... desconhecemos o seu significado
            // The trailing byte is counted too, so dataSize covers the whole command.
            ++dataSize;
            // dataBuffer is advanced only here, after every read has succeeded, by the total
            // counted above; bytes after this command stay in the buffer.
            dataBuffer.readBytes(dataSize); // avançamos o index
        } catch (BufferUnderflowException ex) {
            throw new IncompleteCommandException(ex);
        }
    }

    public final String getGateway() {
        return gateway;
    }

    public final String getTerminalName() {
        return terminalName;
    }

    @Override
    protected byte[] getSerializedPayload() {
        // Writes the same order the parsing constructor reads, so a payload built here parses back
        // into the same gateway and terminal name.
        DataBuffer dataBuffer = new DataBuffer();
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, getGateway());
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, getTerminalName());
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
        dataBuffer.put((byte) 0); // Byte magico ... desconhecemos o seu significado
        return dataBuffer.readBytes();
    }
}
