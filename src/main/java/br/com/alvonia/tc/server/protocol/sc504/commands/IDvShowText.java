/*
 * Request with Id 0x23 that makes the terminal draw a text. Every constructor ends in the byte[]
 * one. That constructor keeps the serialized bytes as the payload and parses them back into an
 * ArgDisplayText, so the field and the payload describe the same text. Callers can start from an
 * ExhibitionParam, from plain coordinates and styling, or from a ready ArgDisplayText.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgDisplayText;
import br.com.alvonia.tc.server.util.NamedColor;

public class IDvShowText extends Tc504Command implements Tc504Command.Tc504Request {

    private final ArgDisplayText argDisplayText;

    public IDvShowText(String text, ExhibitionParam exhibitionParam) {
        // Each numeric exhibition setting is narrowed with shortValue, so values outside the short
        // range wrap around. Colours are passed by their ids. A null exhibitionParam, or any null
        // getter result, throws NullPointerException here.
        this(exhibitionParam.getX().shortValue(), exhibitionParam.getY().shortValue(), text, exhibitionParam.getFont(), exhibitionParam.getFontSize().shortValue(), exhibitionParam.getFgColor().getId().shortValue(), exhibitionParam.getBgColor().getId().shortValue());
    }

    /**
     * Uses the G-BOT not-found layout (x -1, y 30, DejaVuSans-Bold.ttf 30, grey on
     * transparent); the GerBot executors send their whole answer as one text this way.
     */
    public IDvShowText(String text) {
        this((short) -1, (short) 30, text, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY.getId(), NamedColor.TRANSPARENT.getId());
    }

    public IDvShowText(ArgDisplayText argDisplayText) {
        this(argDisplayText.getSerializedData());
    }

    public IDvShowText(short x, short y, String text, String font, short fontSize, short fontColor, short bgColor) {
        this(new ArgDisplayText(x, y, text, font, fontSize, fontColor, bgColor).getSerializedData());
    }

    public IDvShowText(byte[] data) {
        super((short) 0x23, data);
        // This is parsed from the same bytes handed to super, so getArgDisplayText reflects the
        // payload that is actually sent.
        argDisplayText = new ArgDisplayText(data);
    }

    public ArgDisplayText getArgDisplayText() {
        return argDisplayText;
    }

    @Override
    public String toString() {
        // Prints the class name and the parsed text on two separate lines.
        return String.format("%s\n%s", getClass().getSimpleName(), getArgDisplayText().toString());
    }
}
