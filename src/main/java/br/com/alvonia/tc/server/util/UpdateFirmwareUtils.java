/*
 * Streams a firmware file to a terminal connection in numbered blocks and checks terminal version
 * strings for update compatibility. Each send method reads the file in fixed-size chunks, puts the
 * same three header bytes and a block number before each chunk, writes the packet and waits three
 * seconds before the next. The version checks reduce the version text to its digits and compare
 * the number with DeviceVersion limits.
 */
package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.util.version.DeviceVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateFirmwareUtils {
	public static void sendFirmwareBPG2(File file, AbstractTcConnection connection) {
		int bytesRead = 0;
		// Block counter from 0, written into each packet header and incremented after each write.
		int bloco = 0;
		try {
			InputStream initialStream = new FileInputStream(file);
			// Three header bytes, two block bytes and a 131072-byte payload; the whole array is
			// written each time, however many bytes the last read returned.
			byte[] bufferFile = new byte[3 + 2 + 131072];
			byte bufferByte[] = new byte[131072];
			bufferFile[0] = 35;// #fw
			bufferFile[1] = 102;
			bufferFile[2] = 119;

			while ((bytesRead = initialStream.read(bufferByte, 0, 131072)) != -1) {
				// The block number is sent as an ASCII digit offset from 48, e.g. block 2 becomes
				// 50, followed by a zero byte.
				bufferFile[3] = (byte) (48 + bloco);
				bufferFile[4] = (byte) 0;
				for (int contador = 0; contador < bytesRead; contador++) {
					bufferFile[contador + 5] = bufferByte[contador];
				}
				connection.write(bufferFile);
				bloco++;
				bufferByte = new byte[131072];
				Thread.sleep(3000);
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			// Errors are printed and rethrown unchecked; an interruption first restores the
			// thread's interrupt flag.
			throw new RuntimeException(e);
		}
	}

	public static void sendFirmware_S(File file, AbstractTcConnection connection) {
		int bytesRead = 0;
		int bloco = 0;
		try {
			InputStream initialStream = new FileInputStream(file);
			// One block byte instead of two and 65536-byte chunks; the raw counter is cast to a
			// byte, e.g. block 3 is sent as 3.
			byte[] bufferFile = new byte[3 + 1 + 65536];
			byte bufferByte[] = new byte[65536];
			bufferFile[0] = 35;// #fw
			bufferFile[1] = 102;
			bufferFile[2] = 119;

			while ((bytesRead = initialStream.read(bufferByte, 0, 65536)) != -1) {
				bufferFile[3] = (byte) bloco;

				for (int contador = 0; contador < bytesRead; contador++) {
					bufferFile[contador + 4] = bufferByte[contador];
				}
				connection.write(bufferFile);

				bufferByte = new byte[65536];
				Thread.sleep(3000);
				bloco++;
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new RuntimeException(e);
		}
	}

	public static boolean is406UpdateCompatible(GenericTc tc) {
		String version = tc.getTerminalVersion();
		System.out.println("VERSION " + version);
		// E.g. "3.31 S" becomes "331" before parsing; a version with no digits makes parseInt
		// throw NumberFormatException.
		int intVersion = Integer.parseInt(removeUnnecessaryText(version));
		if (intVersion >= DeviceVersion.MIN_VERSION_G2_AUDIO && intVersion <= DeviceVersion.MAX_VERSION_G2_AUDIO) {
			return true;
		}

		return false;
	}

	public static boolean is406SUpdateCompatible(GenericTc tc) {
		String version = tc.getTerminalVersion();
		int intVersion = Integer.parseInt(removeUnnecessaryText(version));
		// Requires both a number from 331 (where G2S starts) upward and an "s" anywhere in the raw
		// version text.
		if (intVersion >= DeviceVersion.MIN_VERSION_G2S && version.toLowerCase().contains("s")) {
			return true;
		}

		return false;
	}

	public static boolean is406S(GenericTc tc) {
		String version = tc.getTerminalVersion();
		int intVersion = Integer.parseInt(removeUnnecessaryText(version));
		// Any number above 299, e.g. "3.00" giving 300, counts as true; no letter is checked here,
		// unlike is406SUpdateCompatible.
		return intVersion > 299;
	}

	private static String removeUnnecessaryText(String version) {
		// The regex keeps digits and dots, so dots must go in this first step; e.g. "v3.3.2 "
		// becomes "332".
		version = version.replace(".", "").replace(" ", "");
		version = version.replaceAll("[^\\d.]", "");
		return version;
	}

}
