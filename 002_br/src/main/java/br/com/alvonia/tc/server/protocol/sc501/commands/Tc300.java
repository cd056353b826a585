/*
 * Declares the #tc300 terminal-type command, built from a version string or a DataBuffer by
 * AbstractTerminalTypeCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc300 extends AbstractTerminalTypeCommand {

    public Tc300(String version) {
        super("#tc300", version);
    }

    public Tc300(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#tc300", dataBuffer);
    }
}
