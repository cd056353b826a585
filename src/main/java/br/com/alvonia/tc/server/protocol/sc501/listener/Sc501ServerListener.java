/*
 * Callback contract for an Sc501Server, adding three protocol events to the generic TCP server
 * callbacks: a command read from a connection, a command written to it, and a finished handshake.
 */
package br.com.alvonia.tc.server.protocol.sc501.listener;

import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.org.mivenia.event.comm.socket.TcpServerListener;

public interface Sc501ServerListener extends TcpServerListener
{
    void onCommandRead(Sc501Server server, Sc501Connection client, AbstractSc501Command aCommand);

    void onCommandWrite(Sc501Server server, Sc501Connection client, AbstractSc501Command aCommand);

    void onHandshakeComplete(Sc501Server server, Sc501Connection client);


    /**
     * Adapter whose three protocol callbacks do nothing, so subclasses override only the events
     * they need; the TCP callbacks come from TcpServerAdapter.
     */
    public static class Sc501ServerAdapter extends TcpServerAdapter implements Sc501ServerListener
    {
        @Override
        public void onCommandRead(Sc501Server server, Sc501Connection client, AbstractSc501Command aCommand)
        {
        }

        @Override
        public void onCommandWrite(Sc501Server server, Sc501Connection client, AbstractSc501Command aCommand)
        {
        }

        @Override
        public void onHandshakeComplete(Sc501Server server, Sc501Connection client)
        {
        }

    }
}
