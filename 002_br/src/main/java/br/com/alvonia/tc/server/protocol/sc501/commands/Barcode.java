package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Barcode extends AbstractSc501Command {

    private String barcode;

    private Barcode() {
        super("#");
    }

    public Barcode(String barcode) {
        // The id is the text without its last character, and the code is the text between the
        // first and last characters.
        super(barcode.substring(0, barcode.length() - 1));
        String code = getBarcodeMatrix(barcode.substring(1, barcode.length() - 1));
        this.barcode = code;

    }

    public Barcode(DataBuffer dataBuffer) {

        this(dataBuffer.readString());
    }

    public String getBarcode() {

        return barcode;
    }

    private String getBarcodeMatrix(String barcode) {
        // Codes of up to 13 characters are kept whole. Longer ones keep characters 3 to 15 of the
        // first GS-separated field when it has at least 16 characters, and are kept whole otherwise.
        if (barcode.length() <= 13) {
            return barcode;
        }
        String[] matrix = barcode.split("\u001d");
        if (matrix[0].length() < 16) {
            return barcode;
        }
        String code = matrix[0].substring(3, 16);
        return code;

    }

    @Override
    protected byte[] getSerializedPayload() {
        return barcode.getBytes();
    }
}
