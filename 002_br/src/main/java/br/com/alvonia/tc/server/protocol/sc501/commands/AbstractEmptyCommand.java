/*
 * Base for SC501 commands with no payload: serialization writes only the id, and every instance
 * shares one zero-length array.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public abstract class AbstractEmptyCommand extends AbstractSc501Command {

    private final static byte[] EMPTY_DATA = new byte[0];

    public AbstractEmptyCommand(String id) {
        super(id);
    }

    @Override
    protected final byte[] getSerializedPayload() {
        return EMPTY_DATA;
    }

}
