package br.com.alvonia.tc.server.protocol.sc504.listener;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.com.alvonia.tc.server.protocol.sc504.Sc504ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.query.QueryExecutor;
import br.com.alvonia.tc.server.query.Sc504QueryExecutor;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

/**
 * Logs SC504 server lifecycle events and turns scanner reads into product queries. The terminal
 * list is kept by ServerManager itself, on the server's handshake and drop hooks.
 */
public class Sc504ServerListenerImpl extends Sc504ServerListener.Sc504ServerAdapter implements Sc504ServerListener
{
    public Sc504ServerListenerImpl()
    {
        super();
    }

    @Override
    public void onError(TcpServer server, Throwable ex)
    {
        // Only the exception message is logged, not the stack trace.
        Log.error(J18N.tr("SC504 server error: %s", ex.getMessage()));
    }

    @Override
    public void onStart(TcpServer server)
    {
        Log.info(J18N.tr("SC504 server is running on port %d", server.getLocalPort()));
        // Saves the port actually bound, which may differ from the one requested.
        Application.SETTINGS.setProperty("LAST_PORT_504", server.getLocalPort().intValue());
    }

    @Override
    public void onStop(TcpServer server)
    {
        Log.warning(J18N.tr("SC504 server stopped"));
    }

    @Override
    public void onClientDrop(TcpServer server, SocketConnection client)
    {
        // A null client is accepted and logs nothing.
        if (client != null)
        {
            // A client that is not an Sc504Connection throws ClassCastException here.
            Sc504Connection connection = (Sc504Connection) client;
            // The terminal type is not yet known if the client drops before the handshake.
            TerminalType dropType = connection.getTerminalType();
            Log.warning(J18N.tr("Client drop: %s (%s)", connection.getInetAddress().getHostAddress(), dropType != null ? dropType.name() : "?"));
        }
    }

    @Override
    public void onHandshakeComplete(Sc504Server server, Sc504Connection connection)
    {
        // Unlike onClientDrop, this does not check for a null terminal type.
        Log.info(J18N.tr("Terminal connected: %s (%s)",
                connection.getInetAddress().getHostAddress(), connection.getTerminalType().getMarketName()));
    }

    @Override
    public void onCommandReceived(Sc504Server server, Sc504Connection connection, Tc504Command command)
    {
        switch (command.getId())
        {
            case 30: // Always-live.
                // The message reports the opposite of the current live-timer state, so the timer
                // is taken to be toggled after this callback.
                Log.debug(J18N.tr("%s always-live mode for %s (%s)"),
                        connection.isLiveTimerActive() ? J18N.tr("Disabled") : J18N.tr("Enabled"),
                        connection.getInetAddress().getHostAddress(), connection.getTerminalType().name());
                break;

            case 89: // Read scanner.
                // Id 89 must carry an IDbReadScanner. Any other class fails this cast.
                IDbReadScanner readScanner = (IDbReadScanner) command;
                // trim removes leading and trailing characters up to and including space before
                // the lookup.
                String barcode = readScanner.getCode().trim();

                TerminalType terminalType = connection.getTerminalType();
                // If the terminal type is not yet known, the SC504 query executor is used. The
                // executor writes the reply commands itself.
                QueryExecutor queryExecutor = terminalType != null ? terminalType.getQueryExecutor() : new Sc504QueryExecutor();
                queryExecutor.execute(connection, barcode);
                break;

            // All other command ids are ignored by this listener.
            default:
                break;
        }
    }
}
