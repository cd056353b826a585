/*
 * Stores log records as rows of one H2 table in the given file, opening the connection and
 * creating the table on first use. add inserts a row at once, except while the filtering
 * getEntries runs its query. Then writes wait in writeQueue and are stored when the query
 * finishes, so loggers do not block behind a read. getTags, both getEntries and
 * deleteEntriesOlderThan read or prune the same table, and LogEntry turns one result row back into
 * a record with its row id.
 */
package br.com.alvonia.tc.server.log;

import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes log messages directly to an embedded H2 database file.
 */
public class DbLogStream implements Log.LogStream {

  /**
   * Handles of logs instances in the database file.
   */
  public static class LogEntry extends Log.LogEntry {

    /**
     * Auto-increment key of the row the entry was read from.
     */
    public final long id;

    private static final String getTag(JdbcResultSet rs) {
      return rs.getString(COL_TAG);
    }

    private static final Log.LogLevel getLogLevel(JdbcResultSet rs) {
      return Log.LogLevel.fromLabel(rs.getString(COL_LOG_LEVEL));
    }

    private static final Date getTimestamp(JdbcResultSet rs) {
      return rs.getTimestamp(COL_TIMESTAMP);
    }

    private static final String getMessage(JdbcResultSet rs) {
      return rs.getString(DbLogStream.COL_MESSAGE);
    }

    /**
     * Reads the current row only; the caller advances the result set.
     */
    private LogEntry(JdbcResultSet rs) {
      super(getTag(rs), getLogLevel(rs), getTimestamp(rs), getMessage(rs));

      this.id = rs.getLong(COL_ID);
    }
  }


  private static final String TABLE_NAME = "DB_LOG";

  private static final String COL_ID = "DB_ID";

  private static final String COL_TAG = "DB_TAG";

  private static final String COL_LOG_LEVEL = "DB_LOG_LEVEL";

  private static final String COL_TIMESTAMP = "DB_TIMESTAMP";

  private static final String COL_MESSAGE = "DB_MESSAGE";

  private final File dbLogFile;

  private JdbcConnection connection;

  /**
   * Builds an H2 URL from the file's canonical path with an empty user and password; path errors
   * surface as unchecked exceptions.
   */
  private static JdbcConnection getConnectionForEmbeddedDb(File dbFile) {
    try {
      String uri = String.format("jdbc:h2:%s", dbFile.getCanonicalPath());
      return JdbcConnection.getConnection(uri, "", "");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * True while getEntries runs its query; add then queues writes instead of waiting for this
   * monitor.
   */
  private volatile boolean locked = false;

  /**
   * Every access to the queue, and the check of locked before a write is queued, locks the list
   * itself.
   */
  private final List<Runnable> writeQueue = new LinkedList<>();

  public DbLogStream(File dbLogFile) {
    if (dbLogFile == null) {
      throw new IllegalArgumentException("dbLogFile cannot be null");
    }

    this.dbLogFile = dbLogFile;
  }

  public final File getDbLogFile() {
    return this.dbLogFile;
  }

  @Override
  public boolean isOpen() {
    // getEntries sets the flag only after open has succeeded, so while it is set the check needs
    // no monitor.
    if (this.locked) {
      return true;
    }

    synchronized (this) {
      return this.connection != null && this.connection.isOpen();
    }
  }

  /**
   * Checked by name on every open, so an existing file keeps its rows and the DDL runs only for a
   * new database.
   */
  private void createLogTableIfNotExist() {
    if (this.connection.getTableNames().contains(TABLE_NAME)) {
      return;
    }

    //@formatter:off
    StringBuilder sqlFormat = new StringBuilder()
        .append("CREATE TABLE %s ")
        .append("(")
        .append("%s INT PRIMARY KEY AUTO_INCREMENT, ")
        .append("%s VARCHAR(100), ")
        .append("%s VARCHAR(100), ")
        .append("%s TIMESTAMP, ")
        .append("%s VARCHAR(4096) ")
        .append(")");
    //@formatter:on

    String sql = String.format(sqlFormat.toString(),
        TABLE_NAME, COL_ID, COL_TAG, COL_LOG_LEVEL, COL_TIMESTAMP, COL_MESSAGE);

    JdbcStatment stmt = this.connection.prepareStatement(sql);
    stmt.execute();
    stmt.close();
  }

  @Override
  public void open() {
    synchronized (this) {
      // Reentrant with add and getEntries, which already hold this monitor when their writes call
      // open.
      if (this.isOpen()) {
        return;
      }

      this.connection = getConnectionForEmbeddedDb(this.getDbLogFile());
      this.createLogTableIfNotExist();
    }
  }

  @Override
  public void add(String tag, Log.LogLevel level, Date timestamp, String msg) {
    // The insert is packaged as a Runnable so the same work can run now or later from the queue;
    // it opens the stream itself in case it runs first.
    Runnable writeRunnable = new Runnable() {
      @Override
      public void run() {
        DbLogStream.this.open();

        String sql = String.format(
            "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
            TABLE_NAME, COL_TAG, COL_LOG_LEVEL, COL_TIMESTAMP, COL_MESSAGE);
        JdbcStatment stmt = DbLogStream.this.connection.prepareStatement(sql);
        stmt.set(1, tag);
        stmt.set(2, level.getLabel());
        stmt.set(3, new Timestamp(timestamp.getTime()));
        stmt.set(4, msg);
        stmt.execute();
        stmt.close();
      }
    };

    // Checking locked under the queue lock pairs with getEntries clearing it under the same lock,
    // so each write is either queued before the flush or runs after it.
    synchronized (this.writeQueue) {
      if (this.locked) {
        this.writeQueue.add(writeRunnable);
        return;
      }
    }
    synchronized (this) {
      // Earlier queued writes go first, keeping rows in call order.
      this.runQueuedWrites();

      writeRunnable.run();
    }
  }

  /**
   * Runs the queued writes in arrival order and empties the queue; callers hold this monitor.
   */
  private void runQueuedWrites() {
    synchronized (this.writeQueue) {
      for (Runnable queueItem : this.writeQueue) {
        queueItem.run();
      }
      this.writeQueue.clear();
    }
  }

  /**
   * Joins the non-blank filters with AND, each in parentheses: ("", "a", " b ") gives "(a) AND
   * (b)"; with none left it returns "1 = 1" so the WHERE clause stays valid.
   */
  private String buildWhereClause(String... filters) {
    StringBuilder clause = new StringBuilder();

    boolean foundNonEmptyFilter = false;
    for (String filter : filters) {
      if (filter.trim().isEmpty()) {
        continue;
      }

      if (foundNonEmptyFilter) {
        clause.append(" AND ");
      }
      clause.append(String.format("(%s)", filter.trim()));
      foundNonEmptyFilter = true;
    }

    if (!foundNonEmptyFilter) {
      return "1 = 1";
    }

    return clause.toString();
  }

  public List<String> getTags() {
    this.open();

    String sql = String.format("SELECT DISTINCT %s FROM %s", COL_TAG, TABLE_NAME);
    JdbcStatment stmt = this.connection.prepareStatement(sql);
    JdbcResultSet rs = stmt.executeQuery();

    List<String> tags = new LinkedList<String>();
    while (rs.next()) {
      // Rows with a null tag are skipped, so the list holds only real tags, each once.
      String tag = rs.getString(1);

      if (tag == null) {
        continue;
      }

      tags.add(rs.getString(1));
    }

    rs.close();
    stmt.close();

    return tags;
  }

  public List<LogEntry> getEntries(final String tag,
                                   final Date minDate, final Date maxDate,
                                   final Log.LogLevel[] shownLevels, final Log.LogLevel[] hiddenLevels) {
    synchronized (this) {
      this.open();

      List<LogEntry> entries = new LinkedList<>();

      String periodFiter;
      // Each given bound is compared by DATE on both sides, so a bound covers its whole day; with
      // neither bound there is no period condition.
      if (minDate == null && maxDate == null) {
        periodFiter = "";
      } else if (minDate == null && maxDate != null) {
        periodFiter = String.format("DATE(%s) <= DATE(TIMESTAMP(%s))", COL_TIMESTAMP, maxDate.getTime());
      } else if (minDate != null && maxDate == null) {
        periodFiter = String.format("DATE(%s) >= DATE(TIMESTAMP(%s))", COL_TIMESTAMP, minDate.getTime());
      } else {
        periodFiter = String.format("DATE(%s) >= DATE(TIMESTAMP(%s)) AND DATE(%s) <= DATE(TIMESTAMP(%s))",
            COL_TIMESTAMP, minDate.getTime(), COL_TIMESTAMP, maxDate.getTime());
      }

      // Shown levels are alternatives joined with OR, hidden levels exclusions joined with AND.
      // For two shown levels a and b the text is "DB_LOG_LEVEL = 'a' OR DB_LOG_LEVEL = 'b'", which
      // buildWhereClause parenthesises so it does not mix with the other filters. An empty array
      // adds no condition.
      String shownLevelFilter;
      if (shownLevels.length == 0) {
        shownLevelFilter = "";
      } else {
        StringBuilder filter = new StringBuilder();
        int i = 0;
        for (Log.LogLevel level : shownLevels) {
          if (i > 0) {
            filter.append(" OR ");
          }
          filter.append(String.format("%s = '%s'", COL_LOG_LEVEL, level.getLabel()));
          i++;
        }
        shownLevelFilter = filter.toString();
      }

      String hiddenLevelFilter;
      if (hiddenLevels.length == 0) {
        hiddenLevelFilter = "";
      } else {
        StringBuilder filter = new StringBuilder();
        int i = 0;
        for (Log.LogLevel level : hiddenLevels) {
          if (i > 0) {
            filter.append(" AND ");
          }
          filter.append(String.format("%s != '%s'", COL_LOG_LEVEL, level.getLabel()));
          i++;
        }
        hiddenLevelFilter = filter.toString();
      }

      // the tag is bound as the only statement parameter
      String tagFilter;
      // LIKE lets the tag carry SQL wildcards; a null tag means every tag.
      if (tag == null) {
        tagFilter = "";
      } else {
        tagFilter = String.format("%s LIKE ?", COL_TAG);
      }

      String sql = String.format("SELECT * FROM %s WHERE %s",
          TABLE_NAME, buildWhereClause(periodFiter, shownLevelFilter, hiddenLevelFilter, tagFilter));

      // The flag is cleared in the finally block, so writes stop queuing even when the query fails.
      this.locked = true;
      try {
        JdbcStatment stmt = this.connection.prepareStatement(sql);
        if (tag != null) {
          stmt.set(1, tag);
        }
        JdbcResultSet rs = stmt.executeQuery();

        while (rs.next()) {
          entries.add(new LogEntry(rs));
        }

        rs.close();
        stmt.close();
      } finally {
        // Writes queued while the query ran are stored now, not at the next add.
        synchronized (this.writeQueue) {
          this.locked = false;
          this.runQueuedWrites();
        }
      }

      return entries;
    }
  }

  /**
   * Returns entries whose timestamp, compared as text, starts with the given prefix, since "%" is
   * appended before binding.
   */
  public List<LogEntry> getEntries(final String timeStampDate) {
    synchronized (this) {
      List<LogEntry> entries = new LinkedList<>();
      this.open();
      
      String tagFilter;
      tagFilter = String.format("%s LIKE ?", COL_TIMESTAMP);

      String sql = String.format("SELECT * FROM %s WHERE %s ",
          TABLE_NAME, tagFilter);

      JdbcStatment stmt = this.connection.prepareStatement(sql);
      stmt.set(1, timeStampDate + "%");
      JdbcResultSet rs = stmt.executeQuery();

      while (rs.next()) {
        entries.add(new LogEntry(rs));
      }

      rs.close();
      stmt.close();

      this.locked = false;

      return entries;
    }
  }

  public void deleteEntriesOlderThan(final Date minDate) {
    synchronized (this) {

      this.open();

      // A new formatter per call, so no lock is needed around it.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      String periodFiter;
      // A null date turns the filter into "1 = 1", which deletes every row.
      if (minDate == null) {
        periodFiter = "1 = 1";
      } else {
        periodFiter = String.format("%s < TIMESTAMP '%s'", COL_TIMESTAMP, sdf.format(minDate));
      }

      String sql = String.format("DELETE FROM %s WHERE %s", TABLE_NAME, periodFiter);

      JdbcStatment stmt = this.connection.prepareStatement(sql);
      stmt.execute();
      stmt.close();
    }
  }

  @Override
  public void close() {
    synchronized (this) {
      if (this.isOpen()) {
        this.connection.close();
      }
    }
  }
}
