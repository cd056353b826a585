/*
 * Provides a dialog bound to one terminal connection, held as the dialog's managed object. On
 * construction it registers a connection listener under the dialog, so the listener is released
 * when the dialog is disposed. When that same connection closes, a TC_504 terminal gets a warning
 * box, a log entry and disposal of the dialog, while other terminal types are only logged.
 */
package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.ConnectionListener;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.org.mivenia.j18n.J18N;

public class GuiTcDialog extends GuiDialog {

    protected GuiTcDialog(AbstractTcConnection connection, boolean allowNull) {
        super(connection);

        // The null check runs after super(connection) because the superclass constructor call must
        // come first.
        if ((connection == null) && !allowNull) {
            throw new IllegalArgumentException("Connection cannot be null");
        }

        registerListener(new ConnectionListener() {

            @Override
            public void onClose(AbstractTcConnection connection) {
                // Compared by identity, so closing any other connection leaves this dialog
                // untouched.
                if (connection == GuiTcDialog.this.getConnection()) {
                    if (connection.getTerminalType() == TerminalType.TC_504) {
                        GuiUtils.showWarningMessage(GuiTcDialog.this, J18N.tr("Terminal was disconnected"));
                        Log.warningTag("APP", J18N.tr("Terminal was disconnected"));
                        GuiTcDialog.this.dispose();
                    } else {
                        Log.warningTag("APP", J18N.tr("Terminal was disconnected"));
                    }
                }
            }
        });
    }

    public GuiTcDialog(AbstractTcConnection connection) {
        this(connection, false);
    }

    public final AbstractTcConnection getConnection() {
        // Returns the object passed to the constructor, which is null only when built with
        // allowNull true or through the boolean constructor.
        return (AbstractTcConnection) getManagedObject();
    }

    // Creates a dialog without a connection, disposing it at once when requested
    public GuiTcDialog(boolean close) {
        // Uses GuiDialog's no-argument constructor, so no connection listener is registered;
        // dispose with true runs the same cleanup with a null result.
        if (close) {
            dispose();
        }
    }
}
