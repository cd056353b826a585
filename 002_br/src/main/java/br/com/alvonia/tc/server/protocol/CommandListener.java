/*
 * Callback given each command read, together with its TC connection.
 */
package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.util.Listener;
import br.org.mivenia.event.comm.Command;

public interface CommandListener extends Listener
{
	void onCommandRead(TcConnection connection, Command command);
}
