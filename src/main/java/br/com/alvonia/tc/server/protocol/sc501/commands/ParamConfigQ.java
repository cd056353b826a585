/*
 * Defines the "#paramconfig?" query command, which has no payload; the reply arrives as
 * ParamConfig.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * ParamConfig? command.
 *
 */
public class ParamConfigQ extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;
    
    /** Constructor */
    public ParamConfigQ() {
        super("#paramconfig?");
    }
    
}
