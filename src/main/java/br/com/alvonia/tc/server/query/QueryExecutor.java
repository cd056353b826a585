package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;

/**
 * Subclasses override only the query forms their terminals use. The defaults reject unsupported
 * forms.
 */
public abstract class QueryExecutor {
    static final String GBOT_MESSAGE_NOT_FOUND = "Produto n\u00E3o encontrado";
    public void execute(AbstractTcConnection connection, String barcode) {
        throw new UnsupportedOperationException("Not Implemented!");
    }

    public void execute(AbstractTcConnection connection, String barcode, String dataMatrix) {
        throw new UnsupportedOperationException("Not Implemented!");
    }


}
