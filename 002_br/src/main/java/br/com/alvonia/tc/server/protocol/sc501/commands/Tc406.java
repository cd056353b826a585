/*
 * Declares the #tc406 terminal-type command, built from a version string or a DataBuffer by
 * AbstractTerminalTypeCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc406 extends AbstractTerminalTypeCommand {

    public Tc406(String version) {
        super("#tc406", version);
    }

    public Tc406(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#tc406", dataBuffer);
    }
}
