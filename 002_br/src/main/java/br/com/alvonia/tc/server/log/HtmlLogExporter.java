/*
 * Writes log entries to a file as one HTML table with timestamp, level and message columns, using
 * HtmlUtilities for the header and row markup. One lazily created instance is shared through
 * getInstance.
 */
package br.com.alvonia.tc.server.log;

import br.com.alvonia.tc.server.log.Log.LogEntry;
import br.com.alvonia.tc.server.util.HtmlUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;

public class HtmlLogExporter
{
	private static final String HTML_START = "<html><body><table>";
	private static final String HTML_END = "</table></body></html>";
	/**
	 * Timestamps are written with a 24-hour clock to the second.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static HtmlLogExporter singleton;

	public static HtmlLogExporter getInstance()
	{
		if (singleton == null)
			singleton = new HtmlLogExporter();

		return singleton;
	}

	private HtmlLogExporter() {}

	/**
	 * Rejects a directory destination with IllegalArgumentException, creates missing parent
	 * directories or throws IOException, then overwrites any existing file content.
	 */
	public void export(List<? extends LogEntry> entries, File destination) throws IOException
	{
		// Checks if destination is a directory
		if (destination.exists() && destination.isDirectory())
			throw new IllegalArgumentException("Destination is a directory");
		else if (!destination.exists() && destination.getParentFile() != null && !destination.getParentFile().exists() && !destination.getParentFile().mkdirs())
			throw new IOException("Cannot create parent dir: " + destination.getParentFile().getCanonicalPath());

		destination.createNewFile();

		// Try-with-resources closes the writer, which flushes the buffer even if a row throws.
		try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(destination))))
		{
			out.println(HTML_START);

			out.println(HtmlUtilities.getTableHeaderHtml("Timestamp", "Level", "Message"));

			// Rows follow list order; the entry tag is not written, and an empty list yields a
			// table with only its header.
			for(LogEntry entry : entries)
			{
				out.println(HtmlUtilities.getTableRowHtml(
					SDF.format(entry.timestamp),
					entry.level.getLabel(),
					entry.msg
				));
			}

			out.println(HTML_END);
		}
	}
}
