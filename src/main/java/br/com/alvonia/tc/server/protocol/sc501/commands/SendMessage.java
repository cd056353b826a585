package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

/**
 * Sends a message to be presented on screen.
 * 
 */
public class SendMessage extends AbstractSc501Command {
	/**
	 * Payload: two protocol strings, an exhibition time byte, then a terminating zero byte.
	 */
	private static final long serialVersionUID = 1L;

	public SendMessage() {
		super("#mesg");
	}
	
	public SendMessage(String line1, String line2, byte exhibitionTime) {
		this();
		this.line1 = line1;
		this.line2 = line2;
		this.exhibTime = exhibitionTime;
	}
	
	private String line1;
	private String line2;
	private byte exhibTime;
	private final byte magicByte = 0x00;
	
	@Override
	protected byte[] getSerializedPayload() {
		final DataBuffer buffer = new DataBuffer();
		// The line order on the wire is line1, then line2.
		CommUtils.putProtocolStringIntoBuffer(buffer, this.line1);
		CommUtils.putProtocolStringIntoBuffer (buffer, this.line2);
		// Exhibition time is converted through the protocol byte encoding, as is the closing zero
		// byte.
		buffer.put(CommUtils.getProtocolByte (this.exhibTime));
		// Termina com o byte mágico
		buffer.put(CommUtils.getProtocolByte (this.magicByte));
		return buffer.readBytes();
	}
	
	
	//====================//
	//  SETTERS & GETTERS //
	//====================//
	
	/**
	 * @return the line1
	 */
	public String getLine1() {
		return this.line1;
	}

	/**
	 * @param line1 the line1 to set
	 */
	public void setLine1(String line1) {
		this.line1 = line1;
	}

	/**
	 * @return the line2
	 */
	public String getLine2() {
		return this.line2;
	}

	/**
	 * @param line2 the line2 to set
	 */
	public void setLine2(String line2) {
		this.line2 = line2;
	}

	/**
	 * @return the exhibTime
	 */
	public byte getExhibTime() {
		return this.exhibTime;
	}

	/**
	 * @param exhibTime the exhibTime to set
	 */
	public void setExhibTime(byte exhibTime) {
		this.exhibTime = exhibTime;
	}
}
