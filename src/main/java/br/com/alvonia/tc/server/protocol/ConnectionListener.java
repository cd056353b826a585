/*
 * Callback that AbstractTcConnection.onClose invokes after stopping its timers.
 */
package br.com.alvonia.tc.server.protocol;

public interface ConnectionListener {
	public void onClose(AbstractTcConnection connection);
}
