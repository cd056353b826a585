/*
 * Sends a GIF file over a ConnectionChannel as one "#gif" command: a fixed ASCII header, then the
 * raw file bytes. The constructor checks that the file exists and that every numeric field fits
 * its header width, all before any I/O. write formats the header fields as uppercase hex text,
 * then copies the file in 4096-byte reads, writing each read as it arrives.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Gif implements Command 
{
	private static final long serialVersionUID = 1L;
	
	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Largest accepted file length, 16777215 bytes, the most that fits the six hex digits written
	 * for the image size.
	 */
	private static final int IMG_MAX_SIZE = 0x00FFFFFF;
	private static final int FILE_BUFFER_SIZE = 4096;
	/**
	 * The loop count and the time each go out as two hex digits, so both are capped at 255.
	 */
	private static final int MAX_NUM_LOOPS = 0xFF;
	private static final int MAX_TIME = 0xFF;

	private final File gifFile;
	private final Gif.ExhibitionMode exhibitionMode;
	private final int numLoops;
	private final int time;
	
	/**
	 * Formats number as zero-padded uppercase hex with two digits per byte; numBytes 1 builds the
	 * pattern "%02X", so 254 gives "FE". The width is a minimum, so larger values are not
	 * truncated.
	 */
	private static String getHex(final int number, final int numBytes)
	{
		String pattern = String.format("%%0%dX", numBytes * 2);
		return String.format(pattern, number);
	}
	
	/**
	 * Wraps the checked encoding exception in a RuntimeException so the header-building code needs
	 * no throws clause.
	 */
	private static void putString(final DataBuffer buffer, final String data)
	{
		try
		{
			buffer.putString(data, DEFAULT_CHARSET);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each mode carries the value written, as two hex digits, in the first header field after
	 * "#gif".
	 */
	public enum ExhibitionMode
	{
		IMMEDIATELY(0x00),
		LOOP(0x01),
		QUERY(0xFE),
		RESET(0xFF);
		
		private final int headerVal;
		
		private ExhibitionMode(final int headerVal)
		{
			this.headerVal = headerVal;
		}
		
		public int getHeaderValue()
		{
			return headerVal;
		}
		
		/**
		 * Passes the name through J18N.tr and maps the result to a header value; unmatched names
		 * return -1. As an instance method, it has to be called on some constant.
		 */
		public int getHeaderFromString(final String exhibitionModeName)
		{
			switch (J18N.tr(exhibitionModeName))
			{
			case "IMMEDIATELY":
				return IMMEDIATELY.getHeaderValue();
			case "LOOP":
				return LOOP.getHeaderValue();
			case "QUERY":
				return QUERY.getHeaderValue();
			case "RESET":
				return RESET.getHeaderValue();
			}
			
			return -1;
		}
	}
	
	/**
	 * Throws IllegalArgumentException for a null file or mode, a missing file, a file larger than
	 * IMG_MAX_SIZE, or numLoops or time outside 0..255.
	 */
	public Gif(final File gifFile, final Gif.ExhibitionMode mode, final int numLoops, final int time)
	{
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
	}
	
	public final File getGifFile()
	{
		return gifFile;
	}
	
	public final Gif.ExhibitionMode getExhibitionMode()
	{
		return exhibitionMode;
	}
	
	public int getNumLoops()
	{
		return numLoops;
	}
	
	public int getTime()
	{
		return time;
	}
	
	@Override
	public final void write(final ConnectionChannel channel) throws IOException
	{
		final byte[] imageSize = String.format("%06X", getGifFile().length()).getBytes();
		final byte[] time = String.format("%02X", getTime()).getBytes();
		final DataBuffer headerBuffer = new DataBuffer();
		
		// Header
		putString(headerBuffer, "#gif");
		// For LOOP with 3 loops and time 10 on a 1000-byte file, the header reads
		// "#gif01030A0003E8". Four '0' characters and byte 23 then close it.
		putString(headerBuffer, getHex(getExhibitionMode().getHeaderValue(), 1));
		putString(headerBuffer, getHex(getNumLoops(), 1));
		headerBuffer.put(time[0]).put(time[1]);
		headerBuffer.put(imageSize[0]).put(imageSize[1]).put(imageSize[2])
			.put(imageSize[3]).put(imageSize[4]).put(imageSize[5]);
		headerBuffer.put((byte) 0x30).put((byte) 0x30).put((byte) 0x30)
			.put((byte) 0x30);
		headerBuffer.put((byte) 23);
		channel.write(headerBuffer.readBytes());
		
		// Image data
		final byte buffer[] = new byte[FILE_BUFFER_SIZE];
		// try-with-resources closes the stream even when a channel write throws.
		try (final FileInputStream fis = new FileInputStream(getGifFile()))
		{
			int bytesRead;
			while ((bytesRead = fis.read(buffer)) != -1)
			{
				// A full read sends the shared array as is. A short read, possible at end of file,
				// is copied into a buffer of exactly bytesRead bytes, so stale bytes from an
				// earlier read are not sent.
				if (bytesRead == FILE_BUFFER_SIZE)
					channel.write(buffer);
				else
				{
					final DataBuffer tmpBuffer = new DataBuffer();
					tmpBuffer.put(buffer, 0, bytesRead);
					channel.write(tmpBuffer.readBytes());
				}
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Shows mode, loops and time as two-digit hex, matching their encoding in the header.
		return String.format("%s {file: %s, mode: %s, numLoops: %s, time: %s}", 
				"#gif", 
				getGifFile().getName(), 
				getHex(getExhibitionMode().getHeaderValue(), 1), 
				getHex(getNumLoops(), 1), 
				getHex(getTime(), 1));
	}
}
