package br.com.alvonia.tc.server.util;

import java.awt.image.BufferedImage;

/**
 * One frame of an image for the monochrome SC501 displays (128x64 on TC_505/TC_507), with the time
 * it stays on screen.
 * <p>
 * Data layout: one bit per pixel, rows top to bottom, each row packed left to right from the most
 * significant bit and padded to whole bytes; a set bit is a dark pixel. A 128x64 frame is 1024
 * bytes. getDataAndDelay appends the delay as two bytes, high byte first.
 */
public class ImageFrame {

	private BufferedImage data;
	private short delay;

	public BufferedImage getData() {
		return data;
	}

	public void setData(BufferedImage data) {
		this.data = data;
	}

	/**
	 * Delay in hundredths of a second, as in GIF files.
	 */
	public void setDelay(short delay) {
		this.delay = delay;
	}

	/**
	 * The packed pixels, or null when no image is set.
	 */
	public byte[] getDataArray() {
		if (data == null) {
			return null;
		}
		final int width = data.getWidth();
		final int height = data.getHeight();
		// A width of 130 gives 17 bytes per row; the last byte holds 2 pixels and 6 zero padding
		// bits.
		final int bytesPerRow = (width + 7) / 8;
		final byte[] packed = new byte[bytesPerRow * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (ImageUtils.isDark(data.getRGB(x, y), 127)) {
					// x = 0 sets 0x80 of the row's first byte, and x = 9 sets 0x40 of its second
					// byte.
					packed[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return packed;
	}

	public byte[] getDataAndDelay() {
		final byte[] packed = getDataArray();
		final byte[] result = new byte[packed.length + 2];
		System.arraycopy(packed, 0, result, 0, packed.length);
		// A delay of 300 (0x012C) is appended as 0x01, then 0x2C.
		result[packed.length] = (byte) (delay >> 8);
		result[packed.length + 1] = (byte) delay;
		return result;
	}
}
