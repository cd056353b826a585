/*
 * Callback contract for an Sc501UpdateServer with the same three protocol events as
 * Sc501ServerListener (command read, command written and handshake complete), typed on the update
 * server instead. The nested adapter keeps the name Sc501ServerAdapter but implements this
 * interface with empty bodies, so it is a different class from the adapter nested in
 * Sc501ServerListener.
 */
package br.com.alvonia.tc.server.protocol.sc501.listener;

import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501UpdateServer;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.org.mivenia.event.comm.socket.TcpServerListener;

public interface Sc501UpdateServerListener extends TcpServerListener
{
    void onCommandRead(Sc501UpdateServer server, Sc501Connection client, AbstractSc501Command aCommand);

    void onCommandWrite(Sc501UpdateServer server, Sc501Connection client, AbstractSc501Command aCommand);

    void onHandshakeComplete(Sc501UpdateServer server, Sc501Connection client);


    public static class Sc501ServerAdapter extends TcpServerAdapter implements Sc501UpdateServerListener
    {
        @Override
        public void onCommandRead(Sc501UpdateServer server, Sc501Connection client, AbstractSc501Command aCommand)
        {
        }

        @Override
        public void onCommandWrite(Sc501UpdateServer server, Sc501Connection client, AbstractSc501Command aCommand)
        {
        }

        @Override
        public void onHandshakeComplete(Sc501UpdateServer server, Sc501Connection client)
        {
        }

    }
}
