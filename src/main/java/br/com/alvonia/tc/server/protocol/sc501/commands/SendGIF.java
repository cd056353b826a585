/*
 * Builds the "#gif" header as uppercase hexadecimal text followed by a raw 0x17 byte. setHeader
 * fills type, loops, duration and image length, and must run before serialization or every field
 * is written as zero; getType maps any unlisted type to INDEX_IMMEDIATELY. The checksum stays 0
 * because no method changes it, and toString renders the same fields plus the trailing byte as
 * hex.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Sends a GIF header to the SC501.
 * 
 */
public class SendGIF extends AbstractSc501Command {
	
	private static final long serialVersionUID = 1L;

	public static final short INDEX_IMMEDIATELY = 0x00;
	public static final short INDEX_IMAGE_LOOP = 0x01;
	public static final short INDEX_PRICE_QUERY = 0xFE;
	public static final short INDEX_CLEAR = 0xFF;
	
	private short type;
	private short loops;
	private short duration;
	private byte[] imageLength;
	private int imageLen;
	private short checksum;	
	private byte etb = (byte) 0x17;
	private String imglen;


	public SendGIF() {
		super("#gif");
		checksum = 0x0;
		imageLength = new byte[3];
	}

	@Override
	protected byte[] getSerializedPayload() {

		DataBuffer dataBuffer = new DataBuffer();	
		String header = new String();
		// Widths are minimums: type 1, loops 3, duration 10, length 1234 and checksum 0 give
		// "01030A04D200", while a value above 0xFF (or 0xFFFF for the length) widens the text.
		header += String.format("%02X", type);
		header += String.format("%02X", loops);
		header += String.format("%02X", duration);
		header += String.format("%04X", imageLen);
		header += String.format("%02X", checksum);
		
		dataBuffer.putString(header);
		dataBuffer.put(etb);
		
		return dataBuffer.readBytes();
	}

	public void setHeader(short type, short loops, short duration, int imageLength) {
		this.type = getType(type);
		this.loops = loops;
		this.duration = duration;
		this.setImageLength(imageLength);
		// Lowercase hex without padding, e.g. 1234 gives "4d2".
		this.setImglen(Integer.toHexString(imageLength));
		this.imageLen = imageLength;				
	}

	private void setImageLength(int imageLength) {
		// Keeps bits 8–31 of the length, lowest of those first; 1234 (0x04D2) yields 0x04, 0x00,
		// 0x00.
		this.imageLength[0] = (byte)((imageLength) >> 8 & 0xFF);
		this.imageLength[1] = (byte)((imageLength) >> 16 & 0xFF);
		this.imageLength[2] = (byte)((imageLength) >> 24 & 0xFF);		
	}

	private short getType(short type) {
		switch(type) {
		case INDEX_IMAGE_LOOP:
			return INDEX_IMAGE_LOOP;
		case INDEX_PRICE_QUERY:
			return INDEX_PRICE_QUERY;
		case INDEX_CLEAR:
			return INDEX_CLEAR;
		default:
		case INDEX_IMMEDIATELY:
			return INDEX_IMMEDIATELY;
		}
	}


	@Override
	public String toString() {
		final StringBuilder strbld = new StringBuilder();
		strbld.append("#gif");

		StringBuilder str = new StringBuilder();

		str.append(String.format("%02X", type ));
		str.append(String.format("%02X", loops ));
		str.append(String.format("%02X", duration ));		
		str.append(String.format("%04X", imageLen ));		
		str.append(String.format("%02X", checksum));
		str.append(String.format("%02X", etb));
		strbld.append(str);
		return strbld.toString();
	}

	public String getImglen()
	{
		return imglen;
	}

	public void setImglen(String imglen)
	{
		this.imglen = imglen;
	}
}
