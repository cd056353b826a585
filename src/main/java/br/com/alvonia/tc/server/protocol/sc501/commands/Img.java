/*
 * Sends an image file as an "#img" command: a header built byte by byte, then the decoded raster
 * bytes of the image. The main constructor applies the same range checks as Gif. The mode-only
 * constructor sets just resetImg and leaves the file and mode null. write and toString dereference
 * the file and mode, so they need an instance built by the main constructor. getBytes is a
 * standalone helper that reads a whole file into an array.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Img implements Command {
	private static final long serialVersionUID = 1L;

	private static final int IMG_MAX_SIZE = 0x00FFFFFF;
	private static final int MAX_NUM_LOOPS = 0xFF;
	private static final int MAX_TIME = 0xFF;

	private File gifFile = null;
	private int time = 0;
	private ExhibitionModeImg exhibitionMode = null;
	private int numLoops = 0;

	private static String getHex(final int number, final int numBytes) {
		String pattern = String.format("%%0%dX", numBytes * 2);
		return String.format(pattern, number);
	}

	public enum ExhibitionModeImg {
		/**
		 * The first two modes use the ASCII characters '0' and '1' as header values; RESET uses
		 * 0xFF.
		 */
		IMMEDIATELY(0x30), LOOP(0x31), RESET(0xFF);

		private final int headerVal;

		private ExhibitionModeImg(final int headerVal) {
			this.headerVal = headerVal;
		}

		public int getHeaderValue() {
			return headerVal;
		}

		/**
		 * A name that matches nothing after J18N.tr falls back to the IMMEDIATELY value instead of
		 * an error value.
		 */
		public int getHeaderFromString(final String exhibitionModeName) {
			switch (J18N.tr(exhibitionModeName)) {
			case "IMMEDIATELY":
				return IMMEDIATELY.getHeaderValue();
			case "LOOP":
				return LOOP.getHeaderValue();
			case "RESET":
				return RESET.getHeaderValue();
			}

			return IMMEDIATELY.getHeaderValue();
		}
	}
	
	/**
	 * Package-private flag, set true only by the mode-only constructor.
	 */
	boolean resetImg = false;

	public Img(final File gifFile, final ExhibitionModeImg mode,
			final int numLoops, final int time) {
		if (gifFile == null)
			throw new IllegalArgumentException("gifFile is null");
		if (mode == null)
			throw new IllegalArgumentException("mode cannot be null");
		if (!gifFile.exists())
			throw new IllegalArgumentException("File not found");
		if (gifFile.length() > IMG_MAX_SIZE)
			throw new IllegalArgumentException("Image is too big");
		if (numLoops < 0 || numLoops > MAX_NUM_LOOPS)
			throw new IllegalArgumentException("Invalid numLoops: " + numLoops);
		if (time < 0 || time > MAX_TIME)
			throw new IllegalArgumentException("Invalid time: " + time);

		this.gifFile = gifFile;
		this.exhibitionMode = mode;
		this.numLoops = numLoops;
		this.time = time;
		this.resetImg = false;
	}
	
	public Img(final ExhibitionModeImg mode)
	{
		resetImg = true;
	}

	public final File getGifFile() {
		return gifFile;
	}

	public final ExhibitionModeImg getExhibitionMode() {
		return exhibitionMode;
	}

	public int getNumLoops() {
		return numLoops;
	}

	public int getTime() {
		return time;
	}

	@Override
	public final void write(final ConnectionChannel channel) throws IOException {
		final File file = getGifFile();
		// Four hex digits of the file length, which the header sends last digit first: a 1000-byte
		// file gives "03E8", written as '8', 'E', '3', '0'.
		final byte[] imageSize = String.format("%04X", file.length())
				.getBytes();
				
		// Header
		//Command identifier (4 bytes)
		final DataBuffer headerBuffer = new DataBuffer();
		// For LOOP, 3 loops, time 2 and a 1000-byte file, the header is "#img", then '0', '1',
		// '0', raw byte 3, '0', '2', '0', '1', '8', 'E', '3', '0', four '0' characters and byte
		// 23. The time is sent as time plus 0x30, so a time of 10 gives ':'.
		headerBuffer.putString("#img");
		
		//Image exibition mode (3)
		headerBuffer.put((byte)0x30).put(getModeImg()).put((byte)0x30);
				
		//Number of loops for continuous transition (1)
		headerBuffer.put((byte)getNumLoops());
		
		// Separator (1)
		headerBuffer.put((byte)0x30);
		
		//Maximum waiting time between loops (2)
		headerBuffer.put((byte)(getTime() + 0x30)).put((byte)0x30);
		
		//Number of images (5)
		headerBuffer.put((byte)0x31).put(imageSize[3]).put(imageSize[2])
					.put(imageSize[1]).put(imageSize[0]);
		
		//Array of index for the images to be showed (4)
		headerBuffer.put((byte)0x30).put((byte)0x30).put((byte)0x30).put((byte)0x30);
		
		// CR/DLE (1)
		headerBuffer.put((byte) 23);
		
		channel.write(headerBuffer.readBytes());
		
		// Image data
		BufferedImage originalImage = ImageIO.read(file);
		// The cast throws ClassCastException when the decoded image's raster is not byte-backed.
		// getData returns a copy of the raster, and its bytes are sent unchanged.
		byte[] imageBytes = ((DataBufferByte) originalImage.getData().getDataBuffer()).getData();
		channel.write(imageBytes);
	}
	
	@Override
	public String toString() {
		// Frames is always reported as 1, matching the fixed '1' written in the header.
		return String.format(
				"%s {file: %s, mode: %s, numLoops: %s, time: %s, frames: %s, fileSize: %s}",
				"#img", 
				getGifFile().getName(),
				getHex(getExhibitionMode().getHeaderValue(), 1), 
				getHex(getNumLoops(), 1),
				getHex(getTime(), 1),
				getHex(1, 1),
				getHex((int)getGifFile().length(), 1));
	}

    /**
     * Maps 0, 1 and 2 to IMMEDIATELY, LOOP and RESET; any other number falls back to IMMEDIATELY.
     */
    public ExhibitionModeImg getModeImg(int select) {
        switch (select) {
            case 0:
                return ExhibitionModeImg.IMMEDIATELY;
            case 1:
                return ExhibitionModeImg.LOOP;
            case 2:
                return ExhibitionModeImg.RESET;
            default:
                return ExhibitionModeImg.IMMEDIATELY;
        }
    }
    
    /**
     * Narrowing to byte turns RESET's 0xFF into -1, which still puts the byte 0xFF on the wire.
     */
    public byte getModeImg() {
		return (byte) exhibitionMode.getHeaderValue();
    }
    
    /**
     * Allocates an array the length of the file and fills it with one read call. Exceptions from
     * opening or reading are caught and the array is returned anyway, zero wherever nothing was
     * read.
     */
    public static byte[] getBytes(File file) {
		int len = (int)file.length();
		byte sendBuf[] = new byte[len];
		try (FileInputStream inFile = new FileInputStream (file)) {
			inFile.read(sendBuf,0,len);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    	return sendBuf;
    }
}
