package br.com.alvonia.tc.server.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * This class contains util functions used in this application
 */
public class Util {

	public static Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");


	/**
	 * Gets the unsigned byte value from a signed byte
	 *
	 * @param b
	 *            the signed byte for conversion
	 * @return the unsigned byte
	 */
	public static int getUnsignedByte(byte b) {
		return b & 0xFF;
	}

	/**
	 * Convert ipAddress string (format: ddd.ddd.ddd.ddd) to byte array
	 *
	 * @param ipv4String
	 *            the raw string with the ip address
	 * @return a byte array with 4 elements, each one being one octet of the
	 *         address
	 */
	public static byte[] getBytesFromIpv4String(String ipv4String) {
		String[] splitIp = ipv4String.split("\\.");

		if (splitIp.length != 4) {
			throw new InvalidParameterException(
					"Ip inválido com " + splitIp.length + " campos"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		byte[] ipBytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			Integer number = Integer.parseInt(splitIp[i]);
			ipBytes[i] = number.byteValue();
		}
		return ipBytes;
	}

	/**
	 * Remove the '/' from the host address
	 *
	 * @param localAddress
	 *            the raw host address
	 * @return the host address after removing the '/'
	 */
	public static String removeSlash(InetAddress localAddress) {
		return localAddress.toString().substring(1);
	}

	/**
	 * Convert String to byte[] by encoding it in ISO-8859-1
	 *
	 * @param toConvert
	 *            String to convert
	 * @return the corresponding byte array
	 */
	public static byte[] stringToByteArray(String toConvert) {
		byte[] bytes = toConvert.getBytes(DEFAULT_CHARSET);
		return bytes;
	}

	/**
	 * Convert String to byte[] by encoding it in the specified encoding
	 *
	 * @param toConvert
	 *            String to convert
	 * @param charset
	 *            Charset used to decode the string
	 * @return the corresponding byte array
	 */
	public static byte[] stringToByteArray(String toConvert, String charset) {
		byte[] bytes = toConvert.getBytes(Charset.forName(charset));
		return bytes;
	}

	/**
	 * Convert bytes to ipv4, ensuring all positive values
	 *
	 * @param bytes
	 *            the ipv4 bytes in network order
	 * @return the ipv4 string representation
	 */
	public static String getIpV4String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append( "." ); //$NON-NLS-1$
			}
			sb.append(String.format("%d",  getUnsignedByte(bytes[i]) ) ); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Converts a MAC address string to an array of 6 bytes.
	 *
	 * @param macAddress
	 *            the hexadecimal string representation in the format
	 *            "nn:nn:nn:nn:nn:nn"
	 * @return byte array with the MAC address. Throws exception in error.
	 */
	public static byte[] getBytesFromMacString(String macAddress) {
		String[] splitMac = macAddress.split(":"); //$NON-NLS-1$
		byte[] macBytes = new byte[6];
		for (int i = 0; i < 6; i++) {
			Integer hexa = Integer.parseInt(splitMac[i], 16);
			macBytes[i] = hexa.byteValue();
		}
		return macBytes;
	}

	/**
	 * Converts an array of 6 bytes MAC into the hexadecimal string represenatation
	 *
	 * @param macBytes array with the MAC address
	 * @return string representation with format "nn:nn:nn:nn:nn:nn"
	 */
	public static String getStringFromMacBytes(byte[] macBytes) {
		if(macBytes.length != 6) {
			throw new InvalidParameterException("Array must have 6 bytes");
		}
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		final char divider = ':';
		char[] hexChars = new char[(macBytes.length * 2) + 5];
		int jump = 0;
		for (int i = 0; i < macBytes.length; i++) {
			int v = macBytes[i] & 0xFF;
			hexChars[i*2 + jump] = hexArray[v >>> 4];
			hexChars[i*2 + 1 + jump] = hexArray[v & 0x0F];
			if(i != macBytes.length - 1) {
				hexChars[i*2 + 2 + jump] = divider;
				jump += 1;
			}
		}
		return new String(hexChars);
	}

	/**
	 * Converts an ASCII type bytes to String, stopping when a NUL terminator is found
	 *
	 * @param bytes
	 *            the array of bytes with the packet data
	 * @return the string representation. Throws exception in error.
	 */
	public static String getNullTerminatedString(byte[] bytes) {
		return getNullTerminatedString(bytes, "ISO-8859-1");
	}

	/**
	 * Converts an ASCII type bytes to String, stopping when a NUL terminator is found
	 *
	 * @param bytes
	 *            the array of bytes with the packet data
	 * @param charset
	 *            Charset used to decode the string
	 * @return the string representation. Throws exception in error.
	 */
	public static String getNullTerminatedString(byte[] bytes, String charset) {
		return getNullTerminatedString(bytes, Charset.forName(charset));
	}
	/**
	 * Converts an ASCII type bytes to String, stopping when a NUL terminator is found
	 *
	 * @param bytes
	 *            the array of bytes with the packet data
	 * @param charset
	 *            Charset used to decode the string
	 * @return the string representation. Throws exception in error.
	 */
	public static String getNullTerminatedString(byte[] bytes, Charset charset) {
		for(int i = 0; i < bytes.length; i++) {
			if(bytes[i] == 0) {
				return new String(bytes, 0, i, charset);
			}
		}
		return new String(bytes, charset);
	}
	/**
	 * Retrieves a null terminated string.
	 *
	 * @param rawString
	 *            the raw string
	 * @return the null terminated string
	 */
	public static String getCString(String rawString) {
		char[] chars = rawString.toCharArray();
		int nullTerminatorIndex = chars.length;
		for (int i = 0; i < nullTerminatorIndex; i++) {
			if (chars[i] == '\u0000') {
				nullTerminatorIndex = i;
				break;
			}
		}
		return rawString.substring(0, nullTerminatorIndex);
	}

	/**
	 * Converts an array of palette indexed bytes into an ARGB_8888 BufferedImage
	 *
	 * @param data
	 *          data to be converted
	 * @param width
	 *          image width
	 * @param height
	 *          image height
	 * @param paletteColors
	 *          number of used colors in the palette
	 *
	 * @return the buffered image containing the converted bitmap
	 */
	public static BufferedImage getBitmap(byte[] data, int width, int height, int paletteColors) {
		BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		int[] argb888 = new int[width*height];

		for (int i = 0; i < argb888.length; i++) {
			argb888[i] = 0;
		}

		for(int i = 0; i < width; i++) {
			for(int j = 0; j < height; j++) {
				int tmpIndex = getUnsignedByte( data[i+j*width+paletteColors*3] );
				int r = getUnsignedByte( data[tmpIndex*3] );
				int g = getUnsignedByte( data[tmpIndex*3+1] );
				int b = getUnsignedByte( data[tmpIndex*3+2] );

				bitmap.setRGB(i, j, new Color(r, g, b).getRGB());
			}
		}


		return bitmap;
	}

	/**
	 * Converts an image file into a byte array with it's indexed format
	 *
	 * @param imageFile
	 *          the image path to be loaded
	 * @return byte array with the image byte representation, or null if the file can't be read.
	 */
	public static byte[] getIndexedImageStream(File imageFile, int width, int height) {
		try {
			BufferedImage originalImage = ImageIO.read(imageFile);
			// Without a readable image the source size is unknown; with a given size a blank
			// image is still produced.
			if(originalImage == null && (width == -1 || height == -1)) {
				return null;
			}

			final int final_width;
			final int final_height;
			if(width == -1) {
				final_width = originalImage.getWidth();
			} else {
				final_width = width;
			}

			if(height == -1) {
				final_height = originalImage.getHeight();
			} else {
				final_height = height;
			}

			BufferedImage resizedImage = new BufferedImage(final_width, final_height, BufferedImage.TYPE_BYTE_INDEXED);
			Graphics2D g = resizedImage.createGraphics();
			g.drawImage(originalImage, 0, 0, final_width, final_height, null);
			g.dispose();
			IndexColorModel colorModel = (IndexColorModel) resizedImage.getColorModel();
			byte[] reds = new byte[256];
			colorModel.getReds(reds);
			byte[] greens = new byte[256];
			colorModel.getGreens(greens);
			byte[] blues = new byte[256];
			colorModel.getBlues(blues);
			// We want a resulting array in the format: 3 bytes per color in palette, then each byte holds
			// the mapped color
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for(int i = 0; i < 256; i++) {
				baos.write(reds[i]);
				baos.write(greens[i]);
				baos.write(blues[i]);
			}
			byte[] rasterData = ((DataBufferByte) resizedImage.getRaster().getDataBuffer()).getData();
			baos.write(rasterData);
			return baos.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * Gets the filename (and extension) from a String with a complete file path.
	 *
	 * @param path
	 *          the original complete string
	 *
	 * @return the file name, without the path
	 */
	public static String getFilenameFromCompletePath(String path) {
		String[] splitted = path.split("/");
		int last = splitted.length -1;
		return splitted[last];
	}
	/**
	 * Gets the byte array representation to be sent to a TC in protocol 504 filel comamnds.
	 * Uses 128 bytes, filling with NUL bytes (0x00) after the end of the name
	 *
	 * @param filename
	 *          the original filename
	 *
	 * @return the byte array representation
	 */
	public byte[] get504ProtocolFilename(String filename) {
		final int ARG_FILENAME_SIZE = 128;
		byte[] resultBytes = new byte[ARG_FILENAME_SIZE];

		byte[] nameBytes = filename.getBytes();
		if(nameBytes.length > ARG_FILENAME_SIZE) {
			throw new RuntimeException("filename is too big. Max 128 bytes");
		}
		for (int i = 0; i < ARG_FILENAME_SIZE; i++) {
			if(i < nameBytes.length) {
				resultBytes[i] = nameBytes[i];
			} else {
				resultBytes[i] = 0x0;
			}
		}

		return resultBytes;
	}

	// Move elements in a List to a given destination

	private static int __gcd(int i, int j) {
	    return (j == 0) ? i: __gcd(j, i % j);
	}
	private static void __rotate(List items, int start, int end, int shift) {
		int size = end-start;
		int to, from, g;
		Object tmp;
		int r = size - shift;
		g = __gcd(size, r);
		for(int i = 0; i < g; i++){
			to = i;
			tmp = items.get(start+to);
			from = (to + r) % size;
			while(from != i) {
				items.set(start+to, items.get( start + from) );
				to = from;
				from = (to + r) % size;
			}
			items.set(start+to, tmp);
		}
	}

	/**
	 * Moves the specified elements in the list to the specified position.
	 *
	 * @param items
	 *            the list of items to be moved
	 * @param start
	 *            index with the start position of the elements to be moved
	 * @param end
	 *            index with the end position of the elements to be moved
	 * @param to
	 *            the position that the elements will be moved to
	 */
	public static void move(List<?> items, int start, int end, int to) {
		System.out.printf("Selected elements: %s\n", items.subList(start, end+1));
		int shift = to - start;
		int first;
		if(shift < 0 ) {
			first = to;
		} else {
			first = start;
			end = ((to + end) - start);

		}
		__rotate(items, first, end+1,shift);
	}

	private Util() { }

	/**
	 * Gets whether the current operating system is a Unix like (is Unix, Linux or AIX) or not
	 *
	 * @return true if it's currently running on the supported Unix-like operating system, false otherwise
	 */
	public static boolean isAUnixSystem() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.contains("nix")
	      || os.contains("nux")
	      || os.contains("aix"));

	}

}
