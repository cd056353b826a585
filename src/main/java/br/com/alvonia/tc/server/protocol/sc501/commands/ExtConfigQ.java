/*
 * Id-only query whose id includes a trailing NUL that is serialized with it.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class ExtConfigQ extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public ExtConfigQ() {
        super("#extconfig?\0");
    }
}
