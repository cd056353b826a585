/*
 * Id-only error reply; its id includes a trailing NUL that is sent too.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GetListMediasError extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public GetListMediasError() {
        super("#medias_error\0");
    }
}
