/*
 * Declares the #tc502 terminal-type command, built from a version string or a DataBuffer by
 * AbstractTerminalTypeCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc502 extends AbstractTerminalTypeCommand {

    public Tc502(String version) {
        super("#tc502", version);
    }

    public Tc502(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#tc502", dataBuffer);
    }
}
