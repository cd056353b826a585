/*
 * Defines the "#removeallmedias_ok" reply on AbstractEmptyCommand; its id ends with a NUL
 * character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RemoveAllMediasOk extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RemoveAllMediasOk() {
        super("#removeallmedias_ok\0");
    }
}
