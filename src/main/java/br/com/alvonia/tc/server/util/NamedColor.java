package br.com.alvonia.tc.server.util;

import java.awt.Color;

/**
 * The fixed colors a terminal can show. The id is the color's id in the default palette
 * (see Palette): -1 for TRANSPARENT, then 256 to 271. The constants are declared in id order,
 * which is the natural order Palette.DEFAULT_COLORS is sorted by.
 */
public enum NamedColor {
	TRANSPARENT((short) -1, new Color(0, 0, 0, 0)),
	BLACK((short) 256, new Color(0, 0, 0)),
	BROWN((short) 257, new Color(139, 69, 19)),
	GREEN((short) 258, new Color(0, 255, 0)),
	OLIVE((short) 259, new Color(128, 128, 0)),
	NAVY((short) 260, new Color(0, 0, 128)),
	PURPLE((short) 261, new Color(128, 0, 128)),
	METALLIC((short) 262, new Color(191, 191, 191)),
	GREY((short) 263, new Color(128, 128, 128)),
	SILVER((short) 264, new Color(192, 192, 192)),
	RED((short) 265, new Color(255, 0, 0)),
	LIME((short) 266, new Color(191, 255, 0)),
	YELLOW((short) 267, new Color(255, 255, 0)),
	BLUE((short) 268, new Color(0, 0, 255)),
	FUCHSIA((short) 269, new Color(255, 0, 255)),
	WATER((short) 270, new Color(28, 163, 236)),
	WHITE((short) 271, new Color(255, 255, 255));

	/**
	 * This is a boxed Short, so fromId must compare with equals. == would fail for ids 256 to 271,
	 * which lie outside the Short cache of -128 to 127.
	 */
	private final Short id;
	private final Color color;

	private NamedColor(short id, Color color) {
		this.id = id;
		this.color = color;
	}

	public Short getId() {
		return id;
	}

	/**
	 * The RGB values are the ones GenerateImage draws with; TRANSPARENT has alpha 0.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Returns null for a null or unknown id.
	 */
	public static NamedColor fromId(Short id) {
		for (NamedColor namedColor : values()) {
			// This is a linear scan over the 17 constants; a null id never equals a stored id.
			if (namedColor.id.equals(id)) {
				return namedColor;
			}
		}
		return null;
	}

	/**
	 * Looks the color up by its constant name, e.g. "NAVY". Returns null for a null or unknown name.
	 */
	public static NamedColor fromName(String name) {
		for (NamedColor namedColor : values()) {
			// The match is case sensitive, so "navy" returns null.
			if (namedColor.name().equals(name)) {
				return namedColor;
			}
		}
		return null;
	}
}
