/*
 * Reacts to Sc501Server events by logging lifecycle and connection changes and by sending barcode
 * reads to a query executor. onStart also saves the listening port in the application settings.
 * onCommandRead ignores every command except Barcode, picks the executor from the connection's
 * terminal type, and takes one of two paths: ids containing the group separator character have a
 * product code cut from their first segment, and other reads use the trimmed barcode text.
 */
package br.com.alvonia.tc.server.protocol.sc501.listener;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.Barcode;
import br.com.alvonia.tc.server.query.QueryExecutor;
import br.com.alvonia.tc.server.query.Sc501QueryExecutor;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

public class Sc501ServerListenerImpl extends Sc501ServerListener.Sc501ServerAdapter implements Sc501ServerListener
{
    public Sc501ServerListenerImpl()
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
        // The port is stored under LAST_PORT_501 as an int each time the server starts.
        Application.SETTINGS.setProperty("LAST_PORT_501", server.getLocalPort().intValue());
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
        // The terminal type may not be known yet if the client drops before the handshake.
        TerminalType terminalType = connection.getTerminalType();
        String marketName = terminalType != null ? terminalType.getMarketName() : "?";
        Log.warning(J18N.tr("Client drop: %s (%s)", connection.getInetAddress().getHostAddress(), marketName));
    }

    @Override
    public void onHandshakeComplete(Sc501Server server, Sc501Connection connection)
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
    public void onCommandRead(Sc501Server server, Sc501Connection connection, AbstractSc501Command command)
    {
        if (!(command instanceof Barcode))
            return;

        Barcode cmdBarcode = (Barcode) command;

        TerminalType terminalType = connection.getTerminalType();
        // With no terminal type known, a new Sc501QueryExecutor is created for this one read
        // instead of dropping it.
        QueryExecutor queryExecutor = terminalType != null ? terminalType.getQueryExecutor() : new Sc501QueryExecutor();

        // The check runs on getId(), not getBarcode(); the ASCII group separator U+001D splits the
        // id into segments.
        if (command.getId().contains("\u001D"))
        {
            String dataMatrix[] = command.getId().split("\u001D");
            // Takes the 14 characters at indexes 3 to 16 of the first segment, e.g.
            // ABC07891234567895XYZ gives 07891234567895; a first segment shorter than 17
            // characters makes substring throw.
            String gtin = dataMatrix[0].substring(3, 17);

            if (gtin.startsWith("0"))
            {
                // One leading zero is dropped, so the example becomes the 13 characters
                // 7891234567895; a second zero would stay.
                gtin = dataMatrix[0].substring(4, 17);
            }

            // The full id goes along with the cut code, so the executor also receives the whole
            // scanned text.
            queryExecutor.execute(connection, gtin, command.getId());
        }
        else
        {
            // Surrounding whitespace is trimmed before the lookup.
            String barcode = cmdBarcode.getBarcode().trim();
            queryExecutor.execute(connection, barcode);
        }
    }
}
