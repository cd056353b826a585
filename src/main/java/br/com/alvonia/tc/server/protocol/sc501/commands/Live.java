/*
 * Defines the keep-alive style command whose whole content is the id "#live", with no parameters
 * of its own.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * Live command.
 *
 */
public class Live extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;
    
    /** Constructor */
    public Live() {
        super("#live");
    }
}
