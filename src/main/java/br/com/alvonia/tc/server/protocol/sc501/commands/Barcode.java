/*
 * Builds a barcode command from a received string: all but the last character becomes the id, and
 * the inner part becomes the barcode.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Barcode extends AbstractSc501Command {

	private static final long serialVersionUID = 1L;
	private String barcode;

	@SuppressWarnings({ "unused", "unused" })
	private Barcode(){
		super("#");
	}
	
	public Barcode(String barcode) {
		// For the input "abcde", the id is "abcd" and the barcode is "bcd". A one-character string
		// fails the empty-id check, and an empty string makes substring throw.
		super(barcode.substring(0, barcode.length() - 1));
		String code = this.getBarcodeMatrix(barcode.substring(1, barcode.length() - 1));
		this.barcode = code;
	}

	public Barcode(DataBuffer dataBuffer) {
		this(dataBuffer.readString());
	}
	
	public String getBarcode() {
		return this.barcode;
	}
	
	private String getBarcodeMatrix(String barcode) {
		//TODO parse barcode matrix
		return barcode;
	}

	@Override
	protected byte[] getSerializedPayload() {
		return this.barcode.getBytes();
	}

}
