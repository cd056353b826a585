package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.org.mivenia.event.comm.Command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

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

    /**
     * Writes the 2D-code fields 2000 ms after the product answer, so the terminal shows the product
     * first; a one-shot Swing timer waits without blocking the event thread that runs the query.
     */
    static void writeAfterProductAnswer(final AbstractTcConnection connection, final Command fields) {
        Timer fieldsTimer = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                connection.writeCommand(fields);
            }
        });
        fieldsTimer.setRepeats(false);
        fieldsTimer.start();
    }
}
