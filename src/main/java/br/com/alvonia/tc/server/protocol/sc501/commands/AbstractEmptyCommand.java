/*
 * Base for commands that carry only their id: the payload is always one shared zero-length array,
 * so serialization emits just the id bytes.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public abstract class AbstractEmptyCommand extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private static final byte[] EMPTY_DATA = new byte[0];

    public AbstractEmptyCommand(String id) {
        super(id);
    }

    @Override
    protected final byte[] getSerializedPayload() {
        return EMPTY_DATA;
    }
}
