package br.com.alvonia.tc.server.protocol;

/**
 * Listener para eventos de conexão. Se uma conexão for fechada, este listener lançará um evento.
 */
public interface ConnectionListener
{
	/**
	 * Called from TcConnection.onClose after its timers are stopped.
	 */
	void onClose(TcConnection connection);
}
