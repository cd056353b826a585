package br.com.alvonia.tc.server.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Reads image files into frames and turns them into black and white frames for the monochrome
 * SC501 displays. Every operation works in place on the frames of the list and gives the same
 * result when repeated.
 */
public class ImageUtils {

	private static final String GIF_METADATA_FORMAT = "javax_imageio_gif_image_1.0";
	private static final String GIF_STREAM_METADATA_FORMAT = "javax_imageio_gif_stream_1.0";

	private static ImageUtils singleton = null;

	public static ImageUtils getInstance() {
		if (singleton == null) {
			singleton = new ImageUtils();
		}
		return singleton;
	}

	private ImageUtils() {
	}

	/**
	 * One frame per image in the file: one for a still image, one per frame for an animated GIF.
	 * GIF frames are drawn over the previous ones at their offsets, so each frame is a full picture,
	 * and keep their delay. An unreadable file gives an IOException.
	 */
	public List<ImageFrame> getFrames(File file) throws IOException {
		final List<ImageFrame> frames = new ArrayList<>();
		try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
			if (input == null) {
				throw new IOException("Cannot read " + file);
			}
			final Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				throw new IOException("Unsupported image format: " + file);
			}
			final ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				// Passing true makes the reader count every image, so the loop gets the real
				// number rather than -1.
				final int count = reader.getNumImages(true);
				// The canvas is kept across iterations, so each GIF frame paints over the previous
				// picture instead of replacing it.
				BufferedImage canvas = null;
				for (int i = 0; i < count; i++) {
					final BufferedImage image = reader.read(i);
					final Node gifNode = getGifNode(reader.getImageMetadata(i));
					int left = 0;
					int top = 0;
					short delay = 0;
					if (gifNode != null) {
						left = getIntAttribute(gifNode, "ImageDescriptor", "imageLeftPosition");
						top = getIntAttribute(gifNode, "ImageDescriptor", "imageTopPosition");
						// GIF delayTime is in hundredths of a second and is kept as is; a frame
						// without a GraphicControlExtension gets 0.
						delay = (short) getIntAttribute(gifNode, "GraphicControlExtension", "delayTime");
					}
					if (canvas == null) {
						// A GIF's logical screen may be larger than its first frame.
						final Node screen = getGifStreamNode(reader.getStreamMetadata());
						// For example, a 50 pixel wide first frame at left 10 on a 64 pixel
						// logical screen gives a 64 pixel canvas. Without GIF stream metadata, the
						// frame alone decides the size.
						final int width = Math.max(left + image.getWidth(),
								screen == null ? 0 : getIntAttribute(screen, "LogicalScreenDescriptor", "logicalScreenWidth"));
						final int height = Math.max(top + image.getHeight(),
								screen == null ? 0 : getIntAttribute(screen, "LogicalScreenDescriptor", "logicalScreenHeight"));
						canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					}
					final Graphics2D g = canvas.createGraphics();
					g.drawImage(image, left, top, null);
					g.dispose();

					final ImageFrame frame = new ImageFrame();
					// A copy is stored because later frames keep drawing on the same canvas.
					// Storing the canvas itself would leave every frame showing the last picture.
					frame.setData(copy(canvas));
					frame.setDelay(delay);
					frames.add(frame);
				}
			} finally {
				reader.dispose();
			}
		}
		return frames;
	}

	/**
	 * Pixels lighter than threshold (0 to 255) become white, the others black. Transparent pixels
	 * become white.
	 */
	public void toBinary(List<ImageFrame> frames, int threshold) {
		for (ImageFrame frame : frames) {
			final BufferedImage image = frame.getData();
			final BufferedImage binary = new BufferedImage(image.getWidth(), image.getHeight(),
					BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					// With threshold 127, mid grey (128, 128, 128) has luminance 128 and turns
					// white, while (127, 127, 127) turns black.
					binary.setRGB(x, y, isDark(image.getRGB(x, y), threshold) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
				}
			}
			frame.setData(binary);
		}
	}

	/**
	 * Scales every frame to width x height.
	 */
	public void resize(List<ImageFrame> frames, int width, int height) {
		for (ImageFrame frame : frames) {
			final BufferedImage image = frame.getData();
			// A frame already made binary by toBinary stays one bit per pixel; any other type
			// becomes ARGB.
			final BufferedImage resized = new BufferedImage(width, height, imageType(image));
			final Graphics2D g = resized.createGraphics();
			// Nearest neighbour only copies source pixels, so a binary image gains no grey values
			// in between.
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			frame.setData(resized);
		}
	}

	/**
	 * Cuts the width x height window at (x, y) out of every frame. The result is always width x
	 * height; where the window goes past the image it is white.
	 */
	public void crop(List<ImageFrame> frames, int x, int y, int width, int height) {
		for (ImageFrame frame : frames) {
			final BufferedImage image = frame.getData();
			final BufferedImage cropped = new BufferedImage(width, height, imageType(image));
			final Graphics2D g = cropped.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			// Drawing at (-x, -y) puts source pixel (x, y) at the origin; areas the image does not
			// cover keep the white fill.
			g.drawImage(image, -x, -y, null);
			g.dispose();
			frame.setData(cropped);
		}
	}

	/**
	 * Whether an ARGB pixel counts as black for the given threshold: its luminance is not above the
	 * threshold and it is not transparent.
	 */
	static boolean isDark(int argb, int threshold) {
		final int alpha = (argb >>> 24) & 0xFF;
		if (alpha < 128) {
			return false;
		}
		final int r = (argb >> 16) & 0xFF;
		final int g = (argb >> 8) & 0xFF;
		final int b = argb & 0xFF;
		// The weights are in thousandths. Pure red gives 76, pure green 149 and pure blue 29, so
		// with threshold 127 red and blue are dark and green is light.
		final int luminance = (r * 299 + g * 587 + b * 114) / 1000;
		return luminance <= threshold;
	}

	private static int imageType(BufferedImage image) {
		return image.getType() == BufferedImage.TYPE_BYTE_BINARY ? BufferedImage.TYPE_BYTE_BINARY
				: BufferedImage.TYPE_INT_ARGB;
	}

	private static BufferedImage copy(BufferedImage image) {
		final BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

	private static Node getGifNode(IIOMetadata metadata) {
		if (metadata == null || !GIF_METADATA_FORMAT.equals(metadata.getNativeMetadataFormatName())) {
			return null;
		}
		return metadata.getAsTree(GIF_METADATA_FORMAT);
	}

	private static Node getGifStreamNode(IIOMetadata metadata) {
		if (metadata == null || !GIF_STREAM_METADATA_FORMAT.equals(metadata.getNativeMetadataFormatName())) {
			return null;
		}
		return metadata.getAsTree(GIF_STREAM_METADATA_FORMAT);
	}

	private static int getIntAttribute(Node root, String nodeName, String attribute) {
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (nodeName.equals(child.getNodeName())) {
				final Node value = child.getAttributes().getNamedItem(attribute);
				// Only the first child with that name is examined, and a missing attribute reads
				// as 0.
				return value == null ? 0 : Integer.parseInt(value.getNodeValue());
			}
		}
		return 0;
	}
}
