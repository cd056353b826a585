/*
 * Starts the program once, writes a white 320x240 PNG into its home as a background, saves one
 * product and points the standard exhibitions of the 320x240 models at that background as a server
 * image. Each test connects a TerminalStandIn of one terminal type over SC501 on port 6500, asks
 * for the product's barcode and checks the payload of the answer. A 320x240 answer must decode to
 * an image whose pixels are dark where the exhibition places the description and the price. A
 * 128x64 answer is a 1-bit frame whose set bits are counted in row bands instead.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.protocol.TerminalType;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;
import stubs.TerminalStandIn.Message;

/**
 * The image answers of the 003 query executors (jobs.md §2 K), each taken by the stand-in of its terminal type:
 * the bytes must decode to an image that carries the product's description and price.
 */
class QueryImageAnswersTest {

    /**
     * The barcode of the one saved product, queried by every test.
     */
    static final String CODE = "7891000100103";
    static File background;

    @BeforeAll
    static void start() throws Exception {
        File home = AppTestSupport.start();
        // serverImage reads this field, so it only works after start has run.
        background = new File(home, "fundo.png");
        BufferedImage white = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = white.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ImageIO.write(white, "png", background);
        new Product().setBarcode(CODE).setDescription("Cafe Forte 500g").setPrice1("12.90").save();
        // The standard exhibitions of the 320x240 types show a server image (the settings the dialog writes).
        for (String key : new String[] {"DEFAULT_EXHIB_TC406", "DEFAULT_EXHIB_TC406E", "DEFAULT_EXHIB_TC506E"})
            Application.SETTINGS.setProperty(key, serverImage(TerminalType.TC_406).getPropertyString());
    }

    /**
     * The names are relative to the working directory; a file that is not there makes delete
     * return false, which is ignored.
     */
    @AfterAll
    static void removeWorkFiles() {
        for (String name : new String[] {"QueryImage.gif", "QueryImageStandard.gif", "QueryImageStandard.jpg", "QueryImage.bmp"})
            new File(name).delete();
    }

    static Exhibition serverImage(TerminalType type) {
        // The setters act on the clone returned here, not on the exhibition object passed in from
        // SETTINGS.
        Exhibition e = Application.SETTINGS.getDefaultExhibition(type).clone();
        return e.setMediaType(Exhibition.MediaType.SERVER_IMAGE).setMediaPath(background.getAbsolutePath());
    }

    @Test
    void tc406GetsTheStandardGif() throws Exception {
        BufferedImage image = answer("tc406", "#gif");
        // The TC406 answer is checked against the TC_406 positions.
        assertTextDrawn(image, Application.SETTINGS.getDefaultExhibition(TerminalType.TC_406));
    }

    @Test
    void eModelsGetTheStandardJpg() throws Exception {
        for (String type : new String[] {"bpg2e", "tc506e"}) {
            BufferedImage image = answer(type, "#img");
            // Both the BPG2E and the TC506E answers are checked against the TC_406_E positions.
            assertTextDrawn(image, Application.SETTINGS.getDefaultExhibition(TerminalType.TC_406_E));
        }
    }

    @Test
    void tc505AndTc507GetA128x64Bitmap() throws Exception {
        for (TerminalType type : new TerminalType[] {TerminalType.TC_505, TerminalType.TC_507}) {
            // A per-product exhibition for this type makes the query of CODE answer with the
            // server image on these models.
            ProductExhibition.save(CODE, type, serverImage(type));
            try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, type == TerminalType.TC_505 ? "tc505" : "tc507", "1.00")) {
                Message m = tc.ask(CODE, 10000);
                assertNotNull(m, type + ": no answer");
                assertEquals("#img", m.id, type + ": " + m);
                // 128 * 64 / 8 = 1024 bytes of frame, plus 2 bytes, gives 1026.
                assertEquals(128 * 64 / 8 + 2, m.payload.length, type + ": frame + delay");
                // ImageFrame: 1 bit per pixel, rows top-down, MSB first; a set bit is dark.
                int top = 0, middle = 0;
                for (int y = 0; y < 64; y++)
                    for (int x = 0; x < 128; x++)
                        if ((m.payload[y * 16 + x / 8] & (0x80 >> (x % 8))) != 0) {
                            // Only rows 0-13 count as the description band and rows 21-49 as the
                            // price band; rows 14-20 and 50-63 count for neither.
                            if (y < 14)
                                top++;
                            else if (y > 20 && y < 50)
                                middle++;
                        }
                assertTrue(top > 30, type + ": description row has " + top + " dark pixels");
                assertTrue(middle > 60, type + ": price rows have " + middle + " dark pixels");
            }
        }
    }

    static BufferedImage answer(String type, String id) throws Exception {
        try (TerminalStandIn tc = new TerminalStandIn(Dialect.SC501, type, "1.00")) {
            tc.audioOn = false; // TC_506_E speaks the answer when its audio is on and DataBlock.verifyDate() passes
            tc.open("127.0.0.1", 6500);
            Message m = tc.ask(CODE, 15000);
            assertNotNull(m, type + ": no answer");
            assertEquals(id, m.id, type + ": " + m);
            // ImageIO.read returns null when no installed reader recognizes the bytes, which the
            // next assertion catches.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(m.payload));
            assertNotNull(image, type + ": payload is no image");
            assertEquals(320, image.getWidth(), type);
            assertEquals(240, image.getHeight(), type);
            return image;
        }
    }

    /** Text drawn on the white background: dark pixels on the description's and on the price's baseline band. */
    static void assertTextDrawn(BufferedImage image, Exhibition e) {
        assertTrue(darkPixels(image, e.getDescription()) > 50, "description not drawn");
        assertTrue(darkPixels(image, e.getPrice1()) > 50, "price not drawn");
    }

    static int darkPixels(BufferedImage image, ExhibitionParam p) {
        int n = 0;
        // The band runs from fontSize rows above the baseline, clamped at 0, down to one row below
        // it, over at most 150 columns clamped at 320; with y = 100 and fontSize = 20 that is rows
        // 80 to 101.
        for (int y = Math.max(0, p.getY() - p.getFontSize()); y < p.getY() + 2; y++)
            for (int x = p.getX(); x < Math.min(320, p.getX() + 150); x++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel is dark when its channels sum to less than 600 of 765: white (765) never
                // counts, grey 190,190,190 (570) does.
                if (c.getRed() + c.getGreen() + c.getBlue() < 600)
                    n++;
            }
        return n;
    }
}
