/*
 * Handles Sc501UpdateServer events with the same logging and barcode routing as
 * Sc501ServerListenerImpl, using identical message texts, so these log lines read the same for
 * both servers. Unlike that listener, onStart only logs the port and stores nothing in the
 * settings. Barcode reads go to the executor of the connection's terminal type, or to a new
 * Sc501QueryExecutor when none is set.
 */
package br.com.alvonia.tc.server.protocol.sc501.listener;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501UpdateServer;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.Barcode;
import br.com.alvonia.tc.server.query.QueryExecutor;
import br.com.alvonia.tc.server.query.Sc501QueryExecutor;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

public class Sc501UpdateServerListenerImpl extends Sc501UpdateServerListener.Sc501ServerAdapter implements Sc501UpdateServerListener
{
    public Sc501UpdateServerListenerImpl()
    {
        super();
    }

    @Override
    public void onError(TcpServer server, Throwable ex)
    {
        Log.error(J18N.tr("SC501 server error: %s", ex.getMessage()));
    }

    @Override
    public void onStart(TcpServer server)
    {
        Log.info(J18N.tr("SC501 server is running on port %d", server.getLocalPort()));
    }

    @Override
    public void onStop(TcpServer server)
    {
        Log.warning(J18N.tr("SC501 server stopped"));
    }

    @Override
    public void onClientDrop(TcpServer server, SocketConnection client)
    {
        Sc501Connection connection = (Sc501Connection) client;
        // The terminal type is not yet set if the client drops before the handshake.
        TerminalType terminalType = connection.getTerminalType();
        Log.warning(J18N.tr("Client drop: %s (%s)", connection.getInetAddress().getHostAddress(), terminalType != null ? terminalType.getMarketName() : "?"));
    }

    @Override
    public void onHandshakeComplete(Sc501UpdateServer server, Sc501Connection connection)
    {
        String ipAddress = connection.getInetAddress().getHostAddress();
        String marketName = connection.getTerminalType().getMarketName();
        String version = connection.getTerminal().getTerminalVersion();
        String audioStatus = connection.getTerminal().getLogAudioStatus();
        String macETH = connection.getTerminal().getMacAddress();
        String macWifi = connection.getTerminal().getMacWifi();

        Log.info(J18N.tr("Terminal connected: %s (%s - Version %s - Audio Query %s - MAC ETH %s - MAC WIFI %s)",
                ipAddress, marketName, version, audioStatus, macETH, macWifi));

    }

    @Override
    public void onCommandRead(Sc501UpdateServer server, Sc501Connection connection, AbstractSc501Command command)
    {
        // Every command other than Barcode returns here without effect.
        if (!(command instanceof Barcode))
            return;

        Barcode cmdBarcode = (Barcode) command;

        TerminalType terminalType = connection.getTerminalType();
        QueryExecutor queryExecutor = terminalType != null ? terminalType.getQueryExecutor() : new Sc501QueryExecutor();

        // Branching is on the command id: ids with the group separator U+001D are split, and
        // others use the barcode field.
        if (command.getId().contains("\u001D"))
        {
            String dataMatrix[] = command.getId().split("\u001D");
            // Indexes 3 to 16 of the first segment give 14 characters; a first segment under 17
            // characters makes substring throw.
            String gtin = dataMatrix[0].substring(3, 17);

            if (gtin.startsWith("0"))
            {
                // With a leading zero, e.g. 07891234567895, the cut restarts at index 4 and keeps
                // 7891234567895.
                gtin = dataMatrix[0].substring(4, 17);
            }

            // Passes both the cut code and the unchanged id.
            queryExecutor.execute(connection, gtin, command.getId());
        }
        else
        {
            String barcode = cmdBarcode.getBarcode().trim();
            // Plain barcodes reach the executor trimmed, with no code extraction.
            queryExecutor.execute(connection, barcode);
        }
    }
}
