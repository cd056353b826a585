/*
 * Defines the "#reconf02_error" reply on AbstractEmptyCommand; its id ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class REConf02Error extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;
    public REConf02Error(){
        super("#reconf02_error\0");
    }
}
