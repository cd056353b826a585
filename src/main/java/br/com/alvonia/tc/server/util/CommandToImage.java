package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgDisplayText;
import br.org.mivenia.event.comm.Command;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Draws a list of SC504 display commands into one image, for terminals that can only show a
 * picture (TC_504 and the G-BOT models get the query screen as an IDvShowImg).
 * <p>
 * The commands are drawn in order on a 480x272 canvas, the SC504 frame size (IDvShowImg), which
 * the caller then scales to the terminal's display:
 * <ul>
 * <li>IDvDispClear fills the screen with its color;</li>
 * <li>IDvShowImg draws its picture over the whole screen;</li>
 * <li>IDvShowText draws its text with (x, y) as the top-left corner, filling the text's box with
 * the background color first; a font name like "DejaVuSans-Bold.ttf" or "DejaVu Sans Bold" gives
 * the bold style.</li>
 * </ul>
 * Other commands (media kept on the terminal) are skipped, and so is an unknown or transparent
 * color. The image is written as PNG to a fixed file in the temporary customer folder, replaced
 * on every call.
 */
public final class CommandToImage {

	public static final int WIDTH = 480;
	public static final int HEIGHT = 272;
	private static final String IMAGE_FILENAME = "QueryImageCommands.png";

	private CommandToImage() {
	}

	/**
	 * Synchronized because every call draws and writes to the same file name, and the method
	 * returns that file.
	 */
	public static synchronized File fromText(List<Command> commands) {
		// TYPE_INT_RGB has no alpha and starts all zero, so any area no command paints stays
		// black.
		final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		// Only text gets smoothed, so filled boxes keep hard edges.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (Command command : commands) {
			if (command instanceof IDvDispClear) {
				final NamedColor color = NamedColor.fromId(((IDvDispClear) command).getColor());
				// A null color from an unknown id leaves the earlier drawing in place.
				if (color != null) {
					g.setColor(color.getColor());
					g.fillRect(0, 0, WIDTH, HEIGHT);
				}
			} else if (command instanceof IDvShowImg) {
				// Stretched to the full canvas whatever its own size, so the aspect ratio is not
				// kept.
				g.drawImage(((IDvShowImg) command).getBitmap(), 0, 0, WIDTH, HEIGHT, null);
			} else if (command instanceof IDvShowText) {
				drawText(g, ((IDvShowText) command).getArgDisplayText());
			}
		}
		// Released before writing; nothing is drawn after this point.
		g.dispose();

		final File file = new File(FileUtilities.getInstance().getTemporaryCustomer(), IMAGE_FILENAME);
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return file;
	}

	private static void drawText(Graphics2D g, ArgDisplayText arg) {
		g.setFont(getFont(arg.getFont(), arg.getFontSize()));
		final FontMetrics metrics = g.getFontMetrics();
		final String text = arg.getText();

		final NamedColor background = NamedColor.fromId(arg.getBackgroundColor());
		if (background != null) {
			g.setColor(background.getColor());
			// The box is the text's width and the font's line height, the same area drawString
			// covers below.
			g.fillRect(arg.getPosX(), arg.getPosY(), metrics.stringWidth(text), metrics.getHeight());
		}
		final NamedColor foreground = NamedColor.fromId(arg.getFontColor());
		if (foreground != null) {
			g.setColor(foreground.getColor());
			// drawString places the baseline at y, so the ascent is added to make y the top, e.g.
			// y=10 and ascent 15 give a baseline at 25.
			g.drawString(text, arg.getPosX(), arg.getPosY() + metrics.getAscent());
		}
	}

	private static Font getFont(String fontName, int size) {
		// fontName must not be null.
		String name = fontName.trim();
		if (name.toLowerCase(Locale.ROOT).endsWith(".ttf")) {
			// "DejaVuSans-Bold.ttf" becomes "DejaVuSans-Bold", then "DejaVuSans" once the bold
			// part is cut below.
			name = name.substring(0, name.length() - 4);
		}
		int style = Font.PLAIN;
		final int boldAt = name.toLowerCase(Locale.ROOT).indexOf("bold");
		if (boldAt >= 0) {
			style = Font.BOLD;
			// Everything from "bold" on is dropped, and the trailing '-' or spaces are removed:
			// "DejaVu Sans Bold" gives "DejaVu Sans".
			name = name.substring(0, boldAt).replaceAll("[-\\s]+$", "");
		}
		// A name left empty, as from "Bold.ttf", falls back to SansSerif; Java shows an unknown
		// family in the Dialog font.
		return new Font(name.isEmpty() ? Font.SANS_SERIF : name, style, size);
	}
}
