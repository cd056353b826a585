package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.util.Util;

import java.awt.image.BufferedImage;

/**
 * Request whose payload is a 480x272 (TC_504: 320x240) image with a 256-colour palette (Id 0x25).
 */
public class IDvShowImg extends Tc504Command implements Tc504Command.Tc504Request {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 272;
    private static final int PALETTE_COLORS = 256;
    private transient BufferedImage bitmap;

    public IDvShowImg(byte[] data) {
        super((short) 0x25, data);
        // The bitmap is decoded eagerly, so malformed data fails here rather than on first use.
        bitmap = _getBitmap();
    }

    private BufferedImage _getBitmap() {
        // A TC_504 image is 320x240 (768 + 76,800 bytes); every other one is decoded as 480x272.
        final boolean tc504 = getData().length == PALETTE_COLORS * 3 + 320 * 240;
        return Util.getBitmap(getData(), tc504 ? 320 : WIDTH, tc504 ? 240 : HEIGHT, PALETTE_COLORS);
    }

    public final BufferedImage getBitmap() {
        // The field is transient, so after deserialization it is null and is rebuilt from the raw
        // data.
        if (bitmap == null) {
            bitmap = _getBitmap();
        }
        return bitmap;
    }
}
