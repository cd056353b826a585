/*
 * Presents the records of a DbLogStream as a read-only four-column table of tag, timestamp, level
 * and message. The tag and level filters are set first and take effect at reload, which runs the
 * filtered query and replaces the whole row list. Until the first reload the table has no rows,
 * and afterwards rows are read by index straight from that list.
 */
package br.com.alvonia.tc.server.log;

import br.org.mivenia.j18n.J18N;

import java.sql.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class DbLogStreamTableModel extends DefaultTableModel {

  private static final long serialVersionUID = 1L;

  public static final int COL_TAG = 0;

  public static final int COL_TIMESTAMP = 1;

  public static final int COL_LEVEL = 2;

  public static final int COL_MESSAGE = 3;

  private final DbLogStream dblogStream;

  /**
   * Wraps a tag so its column has a class of its own; toString gives the plain tag text.
   */
  public static class LogTag {

    private final String tag;

    public LogTag(String tag) {
      this.tag = tag;
    }

    @Override
    public String toString() {
      return this.tag;
    }
  }

  private final List<Log.LogLevel> shownLevels = new LinkedList<>();

  private final List<Log.LogLevel> hiddenLevels = new LinkedList<>();

  /**
   * Null until the first reload; each reload replaces the list rather than changing it.
   */
  private List<? extends Log.LogEntry> logEntries;

  private String tag;

  public DbLogStreamTableModel(DbLogStream dblogStream) {
    if (dblogStream == null) {
      throw new IllegalArgumentException("dblogStream cannot be null");
    }

    this.dblogStream = dblogStream;
  }

  public final DbLogStream getDbLogStream() {
    return this.dblogStream;
  }

  public final void reload() {
    this.reload(true);
  }

  public void reload(boolean fireRefreshEvent) {
    // The level lists are copied into arrays, so later edits to them wait for the next reload.
    Log.LogLevel[] shownLevels = new Log.LogLevel[this.shownLevels.size()];
    shownLevels = this.shownLevels.toArray(shownLevels);

    Log.LogLevel[] hiddenLevels = new Log.LogLevel[this.hiddenLevels.size()];
    hiddenLevels = this.hiddenLevels.toArray(hiddenLevels);

    // Only the tag and level filters apply; both date bounds are passed as null.
    final List<? extends Log.LogEntry> logEntries =
        this.getDbLogStream().getEntries(this.getTag(),
            null, null, shownLevels, hiddenLevels);
    // Off the Swing thread the rows are swapped in on it, so a table never paints half a reload.
    if (SwingUtilities.isEventDispatchThread()) {
      this.logEntries = logEntries;
    } else {
      SwingUtilities.invokeLater(() -> this.logEntries = logEntries);
    }

    if (fireRefreshEvent) {
      // A structure change makes a JTable rebuild its columns as well as its rows.
      this.fireTableStructureChanged();
    }
  }

  /**
   * Returns the live list of shown levels; changes to it apply at the next reload.
   */
  public List<Log.LogLevel> getLogLevels() {
    return this.shownLevels;
  }

  /**
   * Replaces the shown levels rather than adding to them; no arguments clears them, so no
   * shown-level filter applies.
   */
  public void setShownLevels(Log.LogLevel... levels) {
    this.shownLevels.clear();
    for (Log.LogLevel logLevel : levels) {
      this.shownLevels.add(logLevel);
    }
  }

  public void setHiddenLevels(Log.LogLevel... levels) {
    this.hiddenLevels.clear();
    for (Log.LogLevel logLevel : levels) {
      this.hiddenLevels.add(logLevel);
    }
  }

  public String getTag() {
    return this.tag;
  }

  /**
   * The value is matched with LIKE at the next reload; null drops the tag filter.
   */
  public void setTag(String tag) {
    this.tag = tag;
  }

  public List<? extends Log.LogEntry> getLogEntries() {
    return this.logEntries;
  }

  @Override
  public int getRowCount() {
    return this.logEntries == null ? 0 : this.logEntries.size();
  }

  @Override
  public int getColumnCount() {
    return 4;
  }

  @Override
  public String getColumnName(int column) {
    switch (column) {
      case COL_TAG: return J18N.tr("Tag");
      case COL_TIMESTAMP: return J18N.tr("Timestamp");
      case COL_LEVEL: return J18N.tr("Level");
      case COL_MESSAGE: return J18N.tr("Message");
      default: throw new IndexOutOfBoundsException("No such column: " + column);
    }
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  @Override
  public Object getValueAt(int row, int column) {
    // With no rows loaded every cell is null.
    Log.LogEntry logEntry = this.logEntries == null ? null : this.logEntries.get(row);
    if (logEntry == null) {
      return null;
    }

    switch (column) {
      case COL_TAG:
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
  public Class<?> getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case COL_TAG: return LogTag.class;
      case COL_TIMESTAMP: return Date.class;
      case COL_LEVEL: return Log.LogLevel.class;
      case COL_MESSAGE: return String.class;
      default: throw new IndexOutOfBoundsException("No column: " + columnIndex);
    }
  }
}
