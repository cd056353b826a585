/*
 * Static helpers that turn wire-format bytes into text and back: dotted IPv4 and colon-separated
 * MAC addresses, null-terminated strings, and fixed 128-byte filenames. getIndexedImageStream
 * writes a palette of 768 bytes, then one index byte per pixel. getBitmap reads that layout back
 * when paletteColors is 256. Other helpers move a block within a List by cyclic rotation, detect
 * Unix-like systems and reformat a price as Brazilian currency. The only shared state is the
 * mutable defaultCharset, used by stringToByteArray(String).
 */
package br.com.alvonia.tc.server.util;

import br.org.mivenia.j18n.J18N;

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

import javax.imageio.ImageIO;

public class Util {

    public static Charset defaultCharset = Charset.forName("ISO-8859-1");
	public static int getUnsignedByte(byte b) {
		// Masking drops sign extension, so byte -1 (0xFF) gives 255 instead of -1.
		return b & 0xFF;
	}
	
	public static byte[] getBytesFromIpv4String(String ipv4String) {
		//Get the bytes from the info
        String[] splitIp = ipv4String.split("\\.");
        if (splitIp.length != 4) {
        	throw new InvalidParameterException("Ip inválido com " + splitIp.length + " campos");
        }
        byte[] ipBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
        	Integer number = Integer.parseInt(splitIp[i]);
        	// byteValue keeps only the low 8 bits, so "200" becomes -56 and "256" wraps to 0;
        	// non-numeric fields throw NumberFormatException.
        	ipBytes[i] = number.byteValue();
        }
    	return ipBytes;
	}


	public static String removeSlash(InetAddress localAddress) {
		// InetAddress.toString yields "hostname/literal"; dropping the first character leaves the
		// bare literal only when the host-name part is empty.
		return localAddress.toString().substring(1);
	}


	public static byte[] stringToByteArray(String toConvert) {
		// String.getBytes(Charset) replaces characters the charset cannot map instead of throwing.
		final byte[] bytes = toConvert.getBytes(defaultCharset);
		return bytes;
	}
	
	public static byte[] stringToByteArray(String toConvert, String charset) {
		final byte[] bytes = toConvert.getBytes(Charset.forName(charset));
		return bytes;
	}

	public static String getIpV4String(byte[] bytes) {
		//Get String
		StringBuilder sb = new StringBuilder();
        for(int i =0; i< bytes.length;i++)
        {
            if (i > 0) sb.append(".");
            sb.append(String.format("%d", getUnsignedByte(bytes[i])));
        }
        return sb.toString();
	}

	public static byte[] getBytesFromMacString(String macAddress) {
		final String[] splitMac = macAddress.split(":");
		byte[] macBytes = new byte[6];
		// Fields are parsed as hex ("ff" becomes byte -1); fewer than six fields throw
		// ArrayIndexOutOfBoundsException and extra fields are ignored.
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
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        final char divider = ':';
        // Six bytes need 12 hex digits plus 5 colons, 17 characters.
        final char[] hexChars = new char[macBytes.length * 2 + 5];
        // jump counts colons already written, shifting each byte's digits right; byte 2 lands at
        // positions 6 and 7.
        int jump = 0;
        int value;
        for (int i = 0; i < macBytes.length; i++) {
            value = macBytes[i] & 0xFF;
            hexChars[i * 2 + jump] = hexArray[value >>> 4];
            hexChars[i * 2 + 1 + jump] = hexArray[value & 0x0F];
            if (i != macBytes.length -1) {
            	hexChars[i * 2 + 2 + jump] = divider;
            	jump++;
            }
        }
        return new String(hexChars);
    }

	public static String getNullTerminatedString(byte[] bytes) {
		return getNullTerminatedString(bytes, "ISO-8859-1");
	}

	public static String getNullTerminatedString(byte[] bytes, String charset) {
		return getNullTerminatedString(bytes, Charset.forName(charset));
	}
	
	/**
	 * Decodes only up to the first zero byte: {0x41,0x00,0x42} gives "A"; with no zero the whole
	 * array is decoded.
	 */
	public static String getNullTerminatedString(byte[] bytes, Charset charset) {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0x00) {
				return new String(bytes, 0, i, charset);
			}
		}
		return new String(bytes, charset);		
	}

	/**
	 * Same rule for chars: "AB\0C" gives "AB", and a string without NUL is returned whole.
	 */
	public static String getCString(String rawString) {
		char[] chars = rawString.toCharArray();
		int nullTerminatorIndex = chars.length;
		for (int i = 0 ;i < nullTerminatorIndex; i++) {
			if (chars[i] == '\0') {
				nullTerminatorIndex = i;
				break;
			}
		}
		return rawString.substring(0, nullTerminatorIndex);
	}

	/**
	 * data holds paletteColors*3 RGB bytes, then width*height index bytes row by row; palette
	 * entries are always read from offset 0, and Color(r,g,b) makes every pixel opaque.
	 */
	public static BufferedImage getBitmap(byte[] data, int width, int height, int paletteColors) {
		BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		int size = width * height;
		int[] argb888 = new int[size];
		for (int i = 0; i < argb888.length; i++) {
			argb888[i] = 0;
		}
		int tmpIndex, r, g, b;
		for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
            	// Pixel indices follow the RGB palette, row by row
            	tmpIndex = getUnsignedByte(data[i + j * width + (paletteColors*3)]);
            	r = getUnsignedByte(data[tmpIndex*3]);
            	g = getUnsignedByte(data[tmpIndex*3 + 1]);
            	b = getUnsignedByte(data[tmpIndex*3 + 2]);
            	bitmap.setRGB(i ,j, new Color(r, g, b).getRGB());
            }
        }
		return bitmap;
	}
	
	public static byte[] getIndexedImageStream(File imageFile, int width, int height) {
		try {
			BufferedImage oldImage = ImageIO.read(imageFile);
			int newWidth, newHeight;
			newWidth = width;
			newHeight = height;
			// -1 keeps the source dimension; any other value scales the image to that size in
			// drawImage.
			if (newWidth == -1) {
				newWidth = oldImage.getWidth();
			}
			if (newHeight == -1) {
				newHeight = oldImage.getHeight();
			}
			// A TYPE_BYTE_INDEXED image carries a built-in 256-entry palette, so drawing into it
			// maps each source pixel onto that palette.
			BufferedImage indexedImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_BYTE_INDEXED);
	        Graphics2D g = indexedImage.createGraphics();
	        g.drawImage(oldImage, 0, 0, newWidth, newHeight, null);
	        g.dispose();

			IndexColorModel cm = (IndexColorModel) indexedImage.getColorModel();
			byte rawRed[] = new byte[256];
            cm.getReds(rawRed);
            byte rawGreen[] = new byte[256];
            cm.getGreens(rawGreen);
            byte rawBlue[] = new byte[256];
            cm.getBlues(rawBlue);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Palette is written interleaved as R,G,B per entry, 768 bytes, so the pixel indices
            // start at offset 768.
            for (int i = 0; i < 256; i++) { 
            	baos.write(rawRed[i]);
            	baos.write(rawGreen[i]);
            	baos.write(rawBlue[i]);
            }
            byte imgData [] = ((DataBufferByte)indexedImage.getRaster().getDataBuffer()).getData();
            baos.write(imgData);
            byte[] finalBytes = baos.toByteArray();
			return finalBytes;
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
		return null;
	}

	public static String getFilenameFromCompletePath(String path) {
		// Only '/' separates parts: "a/b/c.txt" gives "c.txt", "a/b/" gives "b" because split
		// drops trailing empty strings, and a path without '/' is returned whole.
		String[] splitted = path.split("/");
		int last = splitted.length - 1;
		return splitted[last];
	}
	
 	public byte[] get504ProtocolFilename(String filename) {
		  int argFilenameSize = 128;
		  byte[] resultBytes = new byte[argFilenameSize];
		  // Uses the platform default charset; a name of exactly 128 bytes fills the buffer with
		  // no zero terminator.
		  byte[] nameBytes = filename.getBytes();
		  if (nameBytes.length > argFilenameSize) {
			  throw new RuntimeException("filename is too big. Max 128 bytes");
		  }
		  for (int i =0;i<argFilenameSize; i++) {
			  if (i < nameBytes.length) {
				  resultBytes[i] = nameBytes[i];
			  } 
			  else {
				  resultBytes[i] = 0;
			  }
		  }
		  return resultBytes;
	  }

	private static int gcd(int x, int y) {
		// Euclid's algorithm: gcd(6,4) calls gcd(4,2), then gcd(2,0), giving 2.
		return (y == 0) ? x : gcd(y, x % y);
	}

	// Function to rotate an array by d elements in left direction
	private static void rotate(List x, int low, int high, int shift) {
		int range = high - low;
		int d = range - shift;
		// Juggling rotation: each slot takes the value d places ahead, forming gcd(range,d)
		// separate cycles. With range 5 and shift 2, d is 3, a left turn by 3, which equals a
		// right turn by 2. A shift of 0 makes d equal range, so every cycle closes at once and
		// nothing moves.
		int g_c_d = gcd(range, d);
		for (int i = 0; i < g_c_d; i++) {
			int last = i;
			Object temp = x.get(low + last);
			int index = (last + d) % range;
			while (index != i) {
				x.set((low + last), x.get(low + index));
				last = index;
				index = (last + d) % range;
			}
			x.set(low + last, temp);
		}
	}

	public static void move(List<?> x, int s, int e, int d) {
		// Prints to stdout; subList throws if s..e+1 is out of bounds.
		System.out.printf("Selected elements: %s\n", x.subList(s, e+1));
		// Moves the inclusive block s..e so it starts at d. With [a,b,c,d,e], s=3, e=4, d=1, the
		// shift is -2 and slots 1..4 rotate, giving [a,d,e,b,c].
		int shift = d - s;
		int left, right;
		if (shift < 0) {
			left = d;
			right = e;
		} else {
			left = s;
			right = d + e - s;
		}
		rotate(x, left, right+1, shift);
	}

    private Util() {
    }

	public static boolean isAUnixSystem() {
		final String os = System.getProperty("os.name").toLowerCase();
		// Substring test on the lower-cased name, so "Linux" matches through "nux" but "Mac OS X"
		// matches none.
		return (os.contains("nix") || os.contains("nux") || os.contains("aix"));
	}

	public static String convertToValidCurrencyFormat (String price) {
		double priceDouble;
		if (!price.isEmpty()) {
			price = price.replaceAll("[a-zA-Z$]", "");
			int size = price.length();
			// The last three characters are taken as the decimal part: "1.234,56" splits into
			// "1.234" and ",56" and parses as 1234.56. Strings shorter than three characters are
			// treated as having no decimals.
			int decimalSize = size - 3;
			if (decimalSize < 0) {
				decimalSize = size;
			}
			priceDouble = Double.parseDouble(price.substring(0,decimalSize).replace(".", "").replace(",", "") + price.substring(decimalSize,size).replace(",", "."));

			final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
			String newPrice = numberFormat.format(priceDouble);

			// Outside pt-BR only the symbol changes to "$"; Brazilian grouping and decimal
			// separators stay.
			if (!J18N.getCurrentLocale().toLanguageTag().equals("pt-BR")) {
				return newPrice.replace("R$", "$");
			}

			return newPrice;

		}
		// An empty input is returned unchanged.
		return price;

	}
}
