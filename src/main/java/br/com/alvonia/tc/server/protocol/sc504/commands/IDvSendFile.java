package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.DataBuffer;

import java.io.File;

public class IDvSendFile extends Tc504Command implements Tc504Command.Tc504Request {

	private File file;
	private String destPath;
	
	public final static int ARG_FILENAME_SIZE = 128; // bytes

	public IDvSendFile(String destPath, File file) {
		// No payload is given to the base class; the bytes are built by getHeader and the file is
		// sent separately.
		super((short) 99);
		this.destPath = destPath;
		this.file = file;
		// Checked at construction, so a later file change is not caught here.
		if(!file.exists()) {
			throw new RuntimeException("file " + file.getName() + " doesn't exists");
		}
		// Path length is checked in default-charset bytes against the 128-byte field.
		if(destPath.getBytes().length > ARG_FILENAME_SIZE) {
			throw new RuntimeException("Error: destination path length > " + ARG_FILENAME_SIZE + " bytes");
		}
	}

	public final File getFile(){
		return file;
	}

	public final String getDestPath(){
		return destPath;
	}

	/**
	 * Builds the header for a file transmission:
	 *  1. [BYTE: 2]
	 *  2. [WORD: command id]
	 *  3. [DWORD: <fileSize + 128bytes>]
	 * The 128-byte destination path and the file data follow the header.
	 * @return The header to send a file to tc504
	 */
	public byte[] getHeader(){
		// Example: a 1000-byte file gives dataLength 1128; a file over about 2 GB overflows the
		// int cast.
		int dataLength = ARG_FILENAME_SIZE + (int) file.length();
		
		DataBuffer dbf = new DataBuffer();
		// Leading byte of value 2 ahead of the command id.
		dbf.put((byte) 2);
		dbf.putShort((short) 99, Sc504CommDefs.DEFAULT_BYTE_ORDER);
		dbf.putInt(dataLength, Sc504CommDefs.DEFAULT_BYTE_ORDER);
		return dbf.readBytes();
	}

	@Override
	public byte[] getSerializedData() {
		// Throws so this command is never serialized like the others; its payload comes from the
		// file.
		throw new UnsupportedOperationException("Use connections sendFile method");
	}
}
