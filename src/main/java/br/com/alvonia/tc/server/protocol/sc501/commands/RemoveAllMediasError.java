/*
 * Defines the "#removeallmedias_error" reply on AbstractEmptyCommand; its id ends with a NUL
 * character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RemoveAllMediasError extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RemoveAllMediasError() {
        super("#removeallmedias_error\0");
    }
}
