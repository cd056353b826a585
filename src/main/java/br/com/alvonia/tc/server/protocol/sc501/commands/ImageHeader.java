/*
 * Builds the "#img" header payload: the six numeric fields set by setHeader are written as one
 * uppercase hex string, followed by separator byte 23. Nothing is parsed here, and every field
 * stays zero until setHeader is called.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class ImageHeader extends AbstractSc501Command {

	private static final long serialVersionUID = 1L;

	// immediately image
	public static final short INDEX_IMMEDIATELY = 0x00;

	// clear all
	public static final short INDEX_CLEAR = 0xff;

	private short index;
	private short loops;
	private short delay;
	private short frames;
	private int frameSize;
	private int checksum;
	private byte separator = 23;

	public ImageHeader() {
		super("#img");
	}

	public void setHeader(final short index, final short loops,
			final short delay, final short frames, final int frameSize,
			final int checksum) {

		this.index = index;
		this.loops = loops;
		this.delay = delay;
		this.frames = frames;
		this.frameSize = frameSize;
		this.checksum = checksum;
	}

	/**
	 * Narrows index, loops, delay and frames to short by cast, so values outside the short range
	 * wrap; 70000 becomes 4464.
	 */
	public void setHeader(final int index, final int loops, final int delay,
			final int frames, final int frameSize, final int checksum) {

		this.index = (short) index;
		this.loops = (short) loops;
		this.delay = (short) delay;
		this.frames = (short) frames;
		this.frameSize = frameSize;
		this.checksum = checksum;
	}

	@Override
	protected byte[] getSerializedPayload() {
		DataBuffer dataBuffer = new DataBuffer();
		String header = new String();

		// Field widths are minimums: %02X fits 0..255 and %04X fits 0..65535. Index 1, loops 2,
		// delay 10, frames 3, frameSize 512 and checksum 4660 give "01020A0302001234". Larger
		// values add digits and shift every later field.
		header = header + String.format("%02X", index);
		header = header + String.format("%02X", loops);
		header = header + String.format("%02X", delay);
		header = header + String.format("%02X", frames);
		header = header + String.format("%04X", frameSize);
		header = header + String.format("%04X", checksum);

		dataBuffer.putString(header);
		dataBuffer.put(separator);

		return dataBuffer.readBytes();
	}

	@Override
	public String toString() {
		return String.format(
				"%s (index: %d, loops: %d, delay: %d, frames: %d, frameSize: %d)",
				"#img", index, loops,
				delay, frames, frameSize);
	}
}
