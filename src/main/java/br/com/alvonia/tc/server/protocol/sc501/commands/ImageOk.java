/*
 * Parses the "#img_ok" reply: a short image index in DataBuffer's default order, then a discarded
 * trailer byte. Serialization writes the same two fields back.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class ImageOk extends AbstractSc501Command {

	private static final long serialVersionUID = 1L;

	private short index;

	private ImageOk() {
		super("#img_ok");
	}

	public ImageOk(DataBuffer buffer) {
		this();

		index = buffer.readShort();
		// trailer
		buffer.readByte();
	}

	@Override
	protected byte[] getSerializedPayload() {
		DataBuffer buffer = new DataBuffer();
		buffer.putShort(index);
		buffer.put((byte) 0);

		return buffer.readBytes();
	}

}
