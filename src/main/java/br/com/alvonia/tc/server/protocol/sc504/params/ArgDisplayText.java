/*
 * Holds the arguments of a text-display command: screen position, text, font name, font size and
 * the font and background color indexes. An instance comes from a stored exhibition parameter
 * through the factory, from raw bytes through the byte-array constructor, or from explicit values.
 * getSerializedData writes the fields in the same order the byte constructor reads them: two
 * shorts, a 128-byte text field, a 32-byte font field, then three shorts. The text uses ISO-8859-1
 * in both directions, while the font name is read and written without an explicit charset.
 */
package br.com.alvonia.tc.server.protocol.sc504.params;

import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.util.NamedColor;
import br.com.alvonia.tc.server.util.Palette;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ArgDisplayText implements Serializable {
    /**
     * Width in bytes of the fixed text field on the wire, and the upper limit the value
     * constructor enforces.
     */
    private static final int TEXT_MAX_LENGTH = 128;
    private static final int FONT_NAME_MAX_LENGTH = 32;
    /**
     * ISO-8859-1 encodes each character as one byte, so the byte-length check below equals the
     * character count for text this charset can represent.
     */
    private static final Charset TEXT_CHARSET = Charset.forName("ISO-8859-1");
    private final short posX;
    private final short posY;
    private final String texto;
    private final String fonte;
    private final short tamanhoFonte;
    private final short corFonte;
    private final short corFundo;

    /**
     * Numeric parameters are narrowed with shortValue, so out-of-range values wrap; an int of
     * 40000 becomes -25536. Color names are turned into palette ids before narrowing.
     */
    public static ArgDisplayText createArgDisplayText(String text, ExhibitionParam param) {
        return new ArgDisplayText(
                param.getX().shortValue(),
                param.getY().shortValue(),
                text,
                param.getFont(),
                param.getFontSize().shortValue(),
                Palette.getInstance().getColorId(param.getFgColor()).shortValue(),
                Palette.getInstance().getColorId(param.getBgColor()).shortValue()
        );
    }

    /**
     * Constructor
     *
     * @param parametros array of bytes containing the raw data
     */
    public ArgDisplayText(byte[] parametros) {
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.put(parametros);

        posX = dataBuffer.readShort();
        posY = dataBuffer.readShort();
        // Reads the whole 128-byte field and keeps only the part before the first null, so padding
        // is dropped.
        texto = Util.getNullTerminatedString(dataBuffer.readBytes(TEXT_MAX_LENGTH), TEXT_CHARSET);
        fonte = Util.getNullTerminatedString(dataBuffer.readBytes(FONT_NAME_MAX_LENGTH));
        tamanhoFonte = dataBuffer.readShort();
        corFonte = dataBuffer.readShort();
        corFundo = dataBuffer.readShort();
    }


    /**
     * Constructor
     *
     * @param posX            horizontal position
     * @param posY            vertical position
     * @param texto           text
     * @param fonte           font name
     * @param tamanhoFonte    font size
     * @param corFonte        font color index
     * @param corFundo        background color index
     */
    public ArgDisplayText(short posX, short posY, String texto, String fonte, short tamanhoFonte, short corFonte, short corFundo) {
        // Compares encoded byte length, not character count: 128 characters pass and 129 throw.
        if (texto.getBytes(TEXT_CHARSET).length > TEXT_MAX_LENGTH) {
            throw new IllegalArgumentException("Text is too long: " + texto);
        }

        if (fonte.getBytes(TEXT_CHARSET).length > FONT_NAME_MAX_LENGTH) {
            throw new IllegalArgumentException("Font name is too long: " + fonte);
        }

        this.posX = posX;
        this.posY = posY;
        this.texto = texto;
        this.fonte = fonte;
        this.tamanhoFonte = tamanhoFonte;
        this.corFonte = corFonte;
        this.corFundo = corFundo;
    }

    public short getPosX() {
        return posX;
    }

    public short getPosY() {
        return posY;
    }

    public String getText() {
        return texto;
    }

    public String getFont() {
        return fonte;
    }

    public short getFontSize() {
        return tamanhoFonte;
    }

    public short getFontColor() {
        return corFonte;
    }

    public short getBackgroundColor() {
        return corFundo;
    }

    @Override
    public String toString() {
        // Color indexes are shown by their NamedColor names rather than as numbers.
        return String.format("Position X: %s\nPosition Y: %s\nText: %s\nFont: %s\nFont Size: %s\nFont Color: %s\nBackground Color: %s",
                posX,
                posY,
                texto,
                fonte,
                tamanhoFonte,
                NamedColor.fromId(Short.valueOf(corFonte)).name(),
                NamedColor.fromId(Short.valueOf(corFundo)).name());
    }

    public byte[] getSerializedData() {
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.putShort(posX);
        dataBuffer.putShort(posY);
        try {
            // ISO-8859-1 is a charset every Java platform must support, so this exception handler
            // does not run in practice.
            dataBuffer.putString(texto, TEXT_CHARSET.name(), TEXT_MAX_LENGTH);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid charset: " + TEXT_CHARSET);
        }
        dataBuffer.putString(fonte, FONT_NAME_MAX_LENGTH);
        dataBuffer.putShort(tamanhoFonte);
        dataBuffer.putShort(corFonte);
        dataBuffer.putShort(corFundo);
        return dataBuffer.readBytes();
    }
}
