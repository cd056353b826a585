package br.com.alvonia.tc.server.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Media lists sent by the terminals, in sections:
 * <pre>
 * [INT_MEM]
 * media_0=a.jpg
 * [SDCARD1]
 * media_0=b.mp4
 * </pre>
 * Blank lines, lines starting with '#' or ';', the '<' and '>' wrapper lines and NUL terminators
 * are skipped. A line without '=' is taken as a value alone, keyed by its position in the section.
 */
public class GrouppedSettings {

	/**
	 * SC501 E terminals have only internal memory; their lists may come without a section header.
	 */
	private static final String SC501_DEFAULT_SECTION = "INT_MEM";

	private final Map<String, Settings> sections = new HashMap<>();

	private GrouppedSettings() {
	}

	/**
	 * Returns the section, or null when the file has none of that name.
	 */
	public Settings getSection(String name) {
		return sections.get(name);
	}

	/**
	 * Reads a file received from an SC504 terminal, e.g. all_medias.conf.
	 */
	public static GrouppedSettings load(File file) throws IOException {
		// ISO-8859-1 maps every byte to a character, so bytes that are not valid UTF-8 never fail
		// the read.
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
			return parse(reader, null, false);
		}
	}

	/**
	 * Reads the text of an SC501 #getlistmedias answer.
	 */
	public static GrouppedSettings loadListMedias(String text) throws IOException {
		return parse(new StringReader(text), SC501_DEFAULT_SECTION, false);
	}

	/**
	 * Like loadListMedias, but a value in the medias.conf form "a.jpg|5|1|" keeps only its path.
	 */
	public static GrouppedSettings loadListMediaConf(String text) throws IOException {
		return parse(new StringReader(text), SC501_DEFAULT_SECTION, true);
	}

	private static GrouppedSettings parse(Reader reader, String defaultSection, boolean pathOnly) throws IOException {
		GrouppedSettings result = new GrouppedSettings();
		BufferedReader in = new BufferedReader(reader);
		Settings section = null;
		// Registered up front so lines before any header go to this section. A later header with
		// the same name reuses it.
		if (defaultSection != null) {
			section = new Settings();
			result.sections.put(defaultSection, section);
		}
		int position = 0;
		String line;
		while ((line = in.readLine()) != null) {
			// NULs are removed before trimming so a terminated line still matches the tests below.
			line = line.replace("\0", "").trim();
			if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")
					|| line.startsWith("<") || line.startsWith(">")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				// A repeated header adds to the existing section. Positions restart at 0, so bare
				// values can replace keys "0", "1" from its earlier block.
				section = result.sections.get(name);
				if (section == null) {
					section = new Settings();
					result.sections.put(name, section);
				}
				position = 0;
				continue;
			}
			if (section == null) {
				// Entries before any section header belong to no section.
				continue;
			}
			int separator = line.indexOf('=');
			// Position counts keyed lines too: a bare "b.jpg" after "media_0=a.jpg" gets key "1".
			String key = separator < 0 ? String.valueOf(position) : line.substring(0, separator).trim();
			String value = separator < 0 ? line : line.substring(separator + 1).trim();
			if (pathOnly && value.indexOf('|') >= 0) {
				// "a.jpg|5|1|" keeps "a.jpg". A value that starts with '|' becomes empty.
				value = value.substring(0, value.indexOf('|'));
			}
			section.put(key, value);
			position++;
		}
		return result;
	}
}
