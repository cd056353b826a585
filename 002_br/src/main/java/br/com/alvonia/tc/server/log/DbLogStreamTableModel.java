/*
 * Presents log entries from a DbLogStream as a read-only Swing table with four columns: tag,
 * timestamp, level and message. Callers set the tag and the shown and hidden level filters, then
 * call reload, which passes them to the stream's getEntries query. The result replaces the cached
 * entry list that getRowCount and getValueAt read. Until the first reload that list is null, so
 * the table shows zero rows.
 */
package br.com.alvonia.tc.server.log;

import br.com.alvonia.tc.server.log.Log.LogEntry;
import br.com.alvonia.tc.server.log.Log.LogLevel;
import br.org.mivenia.j18n.J18N;

import java.sql.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class DbLogStreamTableModel extends DefaultTableModel
{
	public static final int COL_TAG = 0;
	public static final int COL_TIMESTAMP = 1;
	public static final int COL_LEVEL = 2;
	public static final int COL_MESSAGE = 3;

	/**
	 * Wraps an entry's tag so the tag column has its own column class, which a JTable can use to
	 * pick a renderer apart from plain String columns; toString gives back the raw tag.
	 */
	public static class LogTag
	{
		private final String tag;

		public LogTag(String tag)
		{
			this.tag = tag;
		}

		@Override
		public String toString() {
			return tag;
		}


	}

	private final DbLogStream dblogStream;
	/**
	 * Level filters are copied into arrays on each reload, so changes here take effect only at the
	 * next reload.
	 */
	private final List<LogLevel> shownLevels = new LinkedList<>();
	private final List<LogLevel> hiddenLevels = new LinkedList<>();
	/**
	 * Replaced as a whole by reload and never changed element by element here; it stays null until
	 * the first reload.
	 */
	private List<? extends LogEntry> logEntries;
	private String tag;

	public DbLogStreamTableModel(DbLogStream dblogStream)
	{
		if (dblogStream == null)
			throw new IllegalArgumentException("dblogStream cannot be null");

		this.dblogStream = dblogStream;
	}

	public final DbLogStream getDbLogStream() {
		return dblogStream;
	}

	public final void reload()
	{
		reload(true);
	}

	public void reload(boolean fireRefreshEvent)
	{
		// getEntries takes arrays, so each list is copied; an empty list becomes a zero-length
		// array, not null.
		LogLevel[] shownLevels = new LogLevel[this.shownLevels.size()];
		shownLevels = this.shownLevels.toArray(shownLevels);
		LogLevel[] hiddenLevels = new LogLevel[this.hiddenLevels.size()];
		hiddenLevels = this.hiddenLevels.toArray(hiddenLevels);

		// The query itself runs on the calling thread; only the assignment below may be deferred
		// to the Swing thread.
		final List<? extends LogEntry> entries = getDbLogStream().getEntries(getTag(), null, null, shownLevels, hiddenLevels);
		// Off the Swing thread the rows are swapped in on it, so a table never paints half a reload.
		if (SwingUtilities.isEventDispatchThread())
			logEntries = entries;
		else
			SwingUtilities.invokeLater(() -> logEntries = entries);

		// A structure change makes a JTable rebuild its columns and re-read every row; reload()
		// always passes true.
		if (fireRefreshEvent)
			fireTableStructureChanged();
	}

	/**
	 * Returns the live shown-levels list, so edits through it change what the next reload asks
	 * for.
	 */
	public List<LogLevel> getLogLevels() {
		return shownLevels;
	}

	/**
	 * Replaces the shown levels rather than adding to them; calling it with no arguments empties
	 * the list.
	 */
	public void setShownLevels(LogLevel...levels)
	{
		shownLevels.clear();

		for(LogLevel logLevel : levels)
			shownLevels.add(logLevel);
	}

	public void setHiddenLevels(LogLevel...levels)
	{
		hiddenLevels.clear();

		for(LogLevel logLevel : levels)
			hiddenLevels.add(logLevel);
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Takes effect only at the next reload.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<? extends LogEntry> getLogEntries() {
		return logEntries;
	}

	@Override
	public int getRowCount() {
		return logEntries == null ? 0 : logEntries.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case COL_TAG:
				return J18N.tr("Tag");
			case COL_TIMESTAMP:
				return J18N.tr("Timestamp");
			case COL_LEVEL:
				return J18N.tr("Level");
			case COL_MESSAGE:
				return J18N.tr("Message");

			default:
				throw new IndexOutOfBoundsException("No such column: " + column);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		// A null entry list or a null element gives a null cell instead of an exception, but a row
		// past the list's size still fails in get.
		final LogEntry logEntry = logEntries == null ? null : logEntries.get(row);

		if (logEntry == null)
			return null;

		switch (column)
		{
			case COL_TAG:
				// A new wrapper is made on each call, so two reads of the same cell give distinct
				// objects.
				return new LogTag(logEntry.tag);
			case COL_TIMESTAMP:
				return logEntry.timestamp;
			case COL_LEVEL:
				return logEntry.level;
			case COL_MESSAGE:
				return logEntry.msg;

			default:
				throw new IndexOutOfBoundsException("No such column: " + column);
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Follows the same column order as getValueAt, and unknown indexes throw as in
		// getColumnName.
		switch (columnIndex)
		{
			case COL_TAG:
				return LogTag.class;
			case COL_TIMESTAMP:
				return Date.class;
			case COL_LEVEL:
				return LogLevel.class;
			case COL_MESSAGE:
				return String.class;

			default:
				throw new IndexOutOfBoundsException("No column: " + columnIndex);

		}
	}
}
