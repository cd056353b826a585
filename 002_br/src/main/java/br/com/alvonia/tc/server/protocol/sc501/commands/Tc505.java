/*
 * Declares the #tc505 terminal-type command, built from a version string or a DataBuffer by
 * AbstractTerminalTypeCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc505 extends AbstractTerminalTypeCommand {

    public Tc505(String version) {
        super("#tc505", version);
    }

    public Tc505(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#tc505", dataBuffer);
    }
}
