/*
 * Defines the "#removeallmedias" command as an AbstractEmptyCommand with that id.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RemoveAllMedias extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RemoveAllMedias() {
        super("#removeallmedias");
    }
}
