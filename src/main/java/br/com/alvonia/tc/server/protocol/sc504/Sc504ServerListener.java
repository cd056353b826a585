/*
 * Callback interface for Sc504Server events, adding command read, command write and handshake
 * completion to the TCP server callbacks; the server's event objects call these methods with the
 * server, the connection and, except for handshake, the command.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.org.mivenia.event.comm.socket.TcpServerListener;

public interface Sc504ServerListener extends TcpServerListener {

	public void onCommandReceived(Sc504Server server, Sc504Connection connection, Tc504Command command);
	
	public void onCommandWrite(Sc504Server server, Sc504Connection connection, Tc504Command command);
	
	public void onHandshakeComplete(Sc504Server server, Sc504Connection connection);
	
	/**
	 * Empty implementations let a subclass override only the callbacks it needs.
	 */
	public static class Sc504ServerAdapter extends TcpServerAdapter implements Sc504ServerListener {


		@Override
		public void onCommandReceived(Sc504Server server, Sc504Connection connection, Tc504Command command) {
		}
		
		@Override
		public void onCommandWrite(Sc504Server server, Sc504Connection connection, Tc504Command command) {	
		}
		
		@Override
		public void onHandshakeComplete(Sc504Server server, Sc504Connection connection) {
		}
		
	}

}
