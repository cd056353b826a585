/*
 * Callback given a command read on a terminal connection, together with that connection.
 */
package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.util.Listener;
import br.org.mivenia.event.comm.Command;

public interface CommandListener extends Listener {
	void onCommandRead(AbstractTcConnection connection, Command command);
}
