package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.org.mivenia.event.comm.socket.TcpServerListener;

/**
 *
 * Interface to provide listeners
 *
 */
public interface Sc501ServerListener extends TcpServerListener {

    /**
     * Called after the terminal type is set, and before the configuration query is sent.
     */
    public void onHandshakeComplete(Sc501Server server, Sc501Connection connection);

    public void onCommandRead(Sc501Server server, Sc501Connection connection, AbstractSc501Command command);

    public void onCommandWrite(Sc501Server server, Sc501Connection connection, AbstractSc501Command command);

    /**
     * Class that inherits TcpServerAdapter and Interface Sc501ServerListener.
     *
     * Used to provide implementation of Interface methods in empty state for
     * posterior subclass/Connection overriding.
     */
    public static class Sc501ServerAdapter extends TcpServerAdapter implements Sc501ServerListener {

        @Override
        public void onHandshakeComplete(Sc501Server server, Sc501Connection connection) {
        }

        @Override
        public void onCommandRead(Sc501Server server, Sc501Connection connection, AbstractSc501Command command) {
        }

        @Override
        public void onCommandWrite(Sc501Server server, Sc501Connection connection, AbstractSc501Command command) {
        }

    }
}
