/*
 * Sends a media file to the terminal in two separate channel writes. The first write is a header:
 * the text "#sendmedia", the file length as six ASCII hex digits, then the file name. After a 500
 * ms pause, the second write sends the whole file content at once. The constructor checks that the
 * file exists and that its size fits the six-digit field before anything is sent.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Media command.
 *
 */
public class Media implements Command {
	private static final long serialVersionUID = 1L;
	/** Max media size, in bytes */
	private static final int IMG_MAX_SIZE = 16777215;

	/**
	 * Set once by the constructor and read by every later write and toString call.
	 */
	private File mediaFile = null;

	private static String getHex(int i, int bytes) {
		String formatStr = String.format("%%0%dX", Integer.valueOf(bytes * 2));
		return String.format(formatStr, i);
	}

	/**
	 * Constructor
	 * 
	 * @throws IllegalArgumentException If file is null, does not exist or is bigger than IMG_MAX_SIZE
	 */
	public Media(File mediaFile) {
		if (mediaFile == null) {
			throw new IllegalArgumentException("mediaFile is null");
		} else if (!mediaFile.exists()) {
			throw new IllegalArgumentException("File not found");
		} else if (mediaFile.length() > IMG_MAX_SIZE) {
			throw new IllegalArgumentException("Image is too big");
		}

		this.mediaFile = mediaFile;
	}

	/** Retrieves the media file */
	public final File getMediaFile() {
		return mediaFile;
	}

	/** Writes this command content into given connection channel */
	@Override
	public final void write(ConnectionChannel channel) throws IOException {
		File file = getMediaFile();
		// The file length is formatted as six uppercase hex digits, so a 1000-byte file gives
		// "0003E8".
		byte[] imageSize = String.format("%06X", file.length()).getBytes();
		DataBuffer dbf = new DataBuffer();

		// Header order is id, size digits, then file name, with no separator between the fields.
		dbf.putString("#sendmedia");
		dbf.put(imageSize[0]);
		dbf.put(imageSize[1]);
		dbf.put(imageSize[2]);
		dbf.put(imageSize[3]);
		dbf.put(imageSize[4]);
		dbf.put(imageSize[5]);
		dbf.putString(file.getName());

		channel.write(dbf.readBytes());
		try {
			// The header and the file body go out as separate writes with this pause between them;
			// an interrupt only prints its stack trace and sending continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The whole file is loaded into memory and written with a single call, which the
		// constructor's size limit bounds.
		byte[] arrayGif = Files.readAllBytes(Paths.get(file.toURI()));
		channel.write(arrayGif);
	}

	/** Retrieves this command contents in string format */
	@Override
	public String toString() {
		// getHex with one byte pads to at least two hex digits but does not truncate, so a length
		// of 1000 prints as "3E8".
		return String.format("%s {file: %s, fileSize: %s}", "#img", getMediaFile().getName(), getHex((int) getMediaFile().length(), 1));
	}

	/**
	 * Allocates an array of the file's current length and reads into it with one read call; it
	 * uses no instance state.
	 */
	public static byte[] getBytes(File file) {
		int len = (int) file.length();
		byte[] sendBuf = new byte[len];
		FileInputStream inFile = null;
		try {
			inFile = new FileInputStream(file);
			inFile.read(sendBuf, 0, len);
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
		return sendBuf;
	}
}
