/*
 * Builds one table row per call: both public methods hand their cells to getRowHtml, which wraps
 * each escaped cell in th or td inside a tr. No cells give an empty row.
 */
package br.com.alvonia.tc.server.util;

/**
 * HTML table rows for the log export. Cell text is escaped; a null cell is empty.
 */
public final class HtmlUtilities {

	private HtmlUtilities() {
	}

	public static String getTableHeaderHtml(String... columns) {
		return getRowHtml("th", columns);
	}

	public static String getTableRowHtml(String... cells) {
		return getRowHtml("td", cells);
	}

	private static String getRowHtml(String cellTag, String[] cells) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (String cell : cells) {
			sb.append('<').append(cellTag).append('>')
				.append(escape(cell))
				.append("</").append(cellTag).append('>');
		}
		return sb.append("</tr>").toString();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// The ampersand is replaced first; replaced later, it would turn each &lt; already written
		// into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
