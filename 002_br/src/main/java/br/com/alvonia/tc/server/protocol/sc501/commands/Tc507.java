/*
 * Declares the #tc507 terminal-type command, built from a version string or a DataBuffer by
 * AbstractTerminalTypeCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc507 extends AbstractTerminalTypeCommand {

    public Tc507(String version) {
        super("#tc507", version);
    }

    public Tc507(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#tc507", dataBuffer);
    }
}
