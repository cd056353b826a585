/*
 * Converts between strings and byte arrays (IPv4 and MAC addresses, null-terminated strings, a
 * fixed 128-byte filename field), packs images into a palette-plus-index byte layout and reads
 * them back, moves a block of list elements in place, and reformats prices as Brazilian currency.
 * The only shared state is the static defaultCharset. getIndexedImageStream writes a 768-byte RGB
 * palette followed by one index byte per pixel, which is the layout getBitmap reads when given 256
 * palette colors. move works through rotate, which relies on gcd to split the rotation into
 * cycles.
 */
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
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Util {

	/**
	 * Default for stringToByteArray; ISO-8859-1 maps each char up to 0xFF to exactly one byte.
	 */
	public static Charset defaultCharset = Charset.forName("ISO-8859-1");

	/**
	 * Widens without sign extension, so (byte) 0xC0 gives 192 rather than -64.
	 */
	public static int getUnsignedByte(byte b) {
		return (b & 0xFF);
	}

	/**
	 * Gets IPv4 address bytes from a String formed like xxx.xxx.xxx.xxx
	 * 
	 * @param ipv4String
	 *            The IP to be converted
	 * @return The byte array of IPV4 address
	 */
	public static byte[] getBytesFromIpv4String(String ipv4String) {
		// split takes a regex, so the dot must be escaped; an unescaped dot would match every
		// character.
		String[] splitIp = ipv4String.split("\\.");
		if (splitIp.length != 4) {
			throw new InvalidParameterException("Ip inválido com " + splitIp.length + " campos");
		}
		byte[] ipBytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Non-numeric fields throw NumberFormatException; byteValue keeps only the low 8 bits,
			// so 192 is stored as -64.
			Integer number = Integer.parseInt(splitIp[i]);
			ipBytes[i] = number.byteValue();
		}
		return ipBytes;
	}

	/**
	 * InetAddress.toString() has the form "hostname/literal"; dropping the first character leaves
	 * only the literal when the host name part is empty.
	 */
	public static String removeSlash(InetAddress localAddress) {
		return localAddress.toString().substring(1);
	}

	public static byte[] stringToByteArray(String toConvert) {
		byte[] bytes = toConvert.getBytes(defaultCharset);
		return bytes;
	}

	public static byte[] stringToByteArray(String toConvert, String charset) {
		byte[] bytes = toConvert.getBytes(Charset.forName(charset));
		return bytes;
	}

	public static String getIpV4String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(".");
			}
			sb.append(String.format("%d", getUnsignedByte(bytes[i])));
		}
		return sb.toString();
	}

	/**
	 * Expects six colon-separated hex pairs; fewer parts throw ArrayIndexOutOfBoundsException and
	 * parts past the sixth are ignored.
	 */
	public static byte[] getBytesFromMacString(String macAddress) {
		String[] splitMac = macAddress.split(":");
		byte[] macBytes = new byte[6];
		for (int i = 0; i < 6; i++) {
			Integer hexa = Integer.parseInt(splitMac[i], 16);
			macBytes[i] = hexa.byteValue();
		}
		return macBytes;
	}

	public static String getStringFromMacBytes(byte[] macBytes) {
		if (macBytes.length != 6) {
			throw new InvalidParameterException("Array must have 6 bytes");
		}
		char[] hexArray = "0123456789ABCDEF".toCharArray();

		char divider = ':';

		// Twelve hex digits plus five colons give the 17-character result, e.g.
		// "00:1A:2B:3C:4D:5E".
		char[] hexChars = new char[macBytes.length * 2 + 5];

		// jump counts the colons already written, shifting each later hex pair one slot to the
		// right.
		int jump = 0;
		for (int i = 0; i < macBytes.length; i++) {
			int v = macBytes[i] & 0xFF;
			hexChars[i * 2 + jump] = hexArray[v >>> 4];
			hexChars[i * 2 + 1 + jump] = hexArray[v & 0x0F];
			if (i != macBytes.length - 1) {
				hexChars[i * 2 + 2 + jump] = divider;
				jump++;
			}
		}
		return new String(hexChars);
	}

	public static String getNullTerminatedString(byte[] bytes) {
		return Util.getNullTerminatedString(bytes, "ISO-8859-1");
	}

	public static String getNullTerminatedString(byte[] bytes, String charset) {
		return Util.getNullTerminatedString(bytes, Charset.forName(charset));
	}

	/**
	 * Decodes only the bytes before the first 0x00; with no zero byte the whole array is decoded,
	 * and a leading zero gives an empty string.
	 */
	public static String getNullTerminatedString(byte[] bytes, Charset charset) {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) {
				return new String(bytes, 0, i, charset);
			}
		}
		return new String(bytes, charset);
	}

	/**
	 * Same cut as getNullTerminatedString, but applied to an already decoded String by looking for
	 * char 0.
	 */
	public static String getCString(String rawString) {
		char[] chars = rawString.toCharArray();
		int nullTerminatorIndex = chars.length; // caso não encontre o 0,
												// usa a string inteira
		for (int i = 0; i < nullTerminatorIndex; i++) {
			if (chars[i] == 0) { // procura 0x00
				nullTerminatorIndex = i;
				break;
			}
		}
		return rawString.substring(0, nullTerminatorIndex);
	}

	public static BufferedImage getBitmap(byte[] data, int width, int height, int paletteColors) {
		// Every pixel ends up fully opaque, since Color(r, g, b) carries alpha 255.
		BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

		int[] argb888 = new int[width * height];
		for (int i = 0; i < argb888.length; i++) {
			argb888[i] = 0x00000000;
		}
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// pixel indexes follow the palette, row by row
				int tmpIndex = Util.getUnsignedByte(data[i + j * width + paletteColors * 3]);

				// The palette entry's three bytes start at tmpIndex*3, so data must hold at least
				// paletteColors*3 + width*height bytes.
				int r = Util.getUnsignedByte(data[tmpIndex * 3]);
				int g = Util.getUnsignedByte(data[tmpIndex * 3 + 1]);
				int b = Util.getUnsignedByte(data[tmpIndex * 3 + 2]);

				bitmap.setRGB(i, j, new Color(r, g, b).getRGB());

			}
		}
		return bitmap;
	}

	public static byte[] getIndexedImageStream(File imageFile, int width, int height) {
		try {

			BufferedImage originalImage = ImageIO.read(imageFile);
			// A width or height of -1 keeps the source image's dimension.
			if (width == -1) {
				width = originalImage.getWidth();
			}
			if (height == -1) {
				height = originalImage.getHeight();
			}
			// convert the image as 8 bit indexed
			BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);

			// this normalize the image size
			Graphics2D g = resizedImage.createGraphics();
			// Drawing scales the source to width x height and maps its colours onto the indexed
			// image's palette.
			g.drawImage(originalImage, 0, 0, width, height, null);
			g.dispose();

			IndexColorModel colorModel = (IndexColorModel) resizedImage.getColorModel();

			// A TYPE_BYTE_INDEXED image's default palette has 256 entries, so these arrays are
			// filled completely.
			byte[] reds = new byte[256];
			colorModel.getReds(reds);
			byte[] greens = new byte[256];
			colorModel.getGreens(greens);
			byte[] blues = new byte[256];
			colorModel.getBlues(blues);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Output layout: 256 RGB triples (768 bytes), then one palette index per pixel, row by
			// row.
			for (int i = 0; i < 256; i++) {
				baos.write(reds[i]);
				baos.write(greens[i]);
				baos.write(blues[i]);
			}
			byte[] rasterData = ((DataBufferByte) resizedImage.getRaster().getDataBuffer()).getData();
			baos.write(rasterData);
			return baos.toByteArray();

		} catch (IOException ex) {
			// On a read failure the stack trace is printed and null is returned, so callers must
			// check for null.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the text after the last '/'; split drops trailing empty parts, so "dir/file/" yields
	 * "file".
	 */
	public static String getFilenameFromCompletePath(String path) {
		String[] splitted = path.split("/");
		int last = splitted.length - 1;
		return splitted[last];
	}

	/**
	 * Builds a fixed 128-byte field holding the name in the platform default charset, zero-padded;
	 * longer names throw. For example, "a.bmp" gives 5 name bytes followed by 123 zeros.
	 */
	public byte[] get504ProtocolFilename(String filename) {
		int argFilenameSize = 128;
		byte[] resultBytes = new byte[argFilenameSize];

		byte[] nameBytes = filename.getBytes();
		if (nameBytes.length > argFilenameSize) {
			throw new RuntimeException("filename is too big. Max 128 bytes");
		}

		// puts the maximum as this argument is 128 bytes
		for (int i = 0; i < argFilenameSize; i++) {
			if (i < nameBytes.length) {
				resultBytes[i] = nameBytes[i];
			} else {
				resultBytes[i] = 0x00;
			}
		}
		return resultBytes;
	}

	/**
	 * Euclid's algorithm, e.g. gcd(4, 2) -> gcd(2, 0) = 2.
	 */
	private static int gcd(int i, int j) {
		return j == 0 ? i : gcd(j, i % j);
	}

	/**
	 * Rotates v[a..b) right by shift in place. Each slot takes the value r = size - shift places
	 * ahead (mod size), and the gcd(size, r) cycles together cover every slot once. A negative
	 * shift makes r larger than size, which the modulo turns into a left rotation.
	 */
	private static void rotate(List v, int a, int b, int shift) {
		int size = b - a;
		int r = size - shift;
		int g = gcd(size, r);
		for (int i = 0; i < g; i++) {
			int to = i;
			Object tmp = v.get(a + to);
			// Walks one cycle from i, pulling each value back by r slots until the cycle returns
			// to i, where the saved tmp is placed.
			for (int from = (to + r) % size; from != i; from = (to + r) % size) {
				v.set(a + to, v.get(a + from));
				to = from;
			}
			v.set(a + to, tmp);
		}
	}

	/**
	 * Moves items[start..end] so the block begins at index to, shifting the elements in between.
	 * Example [A,B,C,D,E], start 1, end 2, to 3: shift 2 and range 1..4, so [B,C,D,E] becomes
	 * [D,E,B,C], giving [A,D,E,B,C].
	 */
	public static void move(List<?> items, int start, int end, int to) {
		System.out.printf("Selected elements: %s\n", items.subList(start, end + 1));
		int shift = to - start;

		// Normalise shift to the first range
		int first, last;
		// Moving left, the rotated range runs from the target to the block's end; moving right, it
		// runs from the block start to where the block's last element lands.
		if (shift < 0) {
			first = to;
			last = end;
		} else {
			first = start;
			last = to + end - start;
		}
		rotate(items, first, last + 1, shift);
	}

	private Util() {
	}

	public static boolean isAUnixSystem() {
		String os = System.getProperty("os.name").toLowerCase();
		// "nux" matches Linux; Windows and macOS os.name values contain none of the three
		// fragments.
		return os.contains("nix") || os.contains("nux") || os.contains("aix");
	}
	
	public static String convertToValidCurrencyFormat(String price) {
	  
	  if(price != "") {
	    // This takes the first amount, either 1–7 plain digits or digits in groups of three, with
	    // exactly two decimals, using either separator.
	    // For example, "12,50" is formatted as R$ 12,50.
	    String regex = "\\b((?:\\d{1,3}(?:[.,]\\d{3})+|\\d{1,7})([.,]\\d{2}))\\b";
      // The pt-BR currency format prints a "R$" prefix, a dot as the thousands separator and a
      // comma before the two decimals.
      NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(price);
      
      if(matcher.find()) {
        String precoStr = matcher.group(1);
        // Drops the last three characters (the separator and two decimals), strips the remaining
        // separators and appends the decimals after a dot, so "1.234,56" becomes "1234.56" and is
        // formatted as R$ 1.234,56.
        precoStr = precoStr.substring(0, precoStr.length() - 3).replaceAll("[.,]", "") + "."
            + precoStr.substring(precoStr.length() - 2);
        String newPrice = numberFormat.format(Double.parseDouble(precoStr));
        return newPrice;
      }
	  }

    // When no amount matches, the input is returned unchanged.
    return price;
  }

}
