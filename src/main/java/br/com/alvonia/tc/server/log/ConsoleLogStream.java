/*
 * Prints each log record to standard output as one line. There is one shared instance, and open
 * and close do nothing because the console needs no setup.
 */
package br.com.alvonia.tc.server.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsoleLogStream implements Log.LogStream {

  /**
   * SimpleDateFormat is not thread-safe, so every add call locks this shared instance while
   * formatting.
   */
  private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private static ConsoleLogStream singleton = null;

  public static ConsoleLogStream getInstance() {
    if (singleton == null) {
      singleton = new ConsoleLogStream();
    }
    return singleton;
  }

  private ConsoleLogStream() { }

  @Override
  public boolean isOpen() {
    return true;
  }

  @Override
  public void open() { }

  @Override
  public void add(String tag, Log.LogLevel level, Date timestamp, String msg) {
    String date;
    synchronized (SDF) {
      date = SDF.format(timestamp);
    }
    // With tag "http" the line reads "<date> [<label>][http] <msg>"; a null tag drops the
    // bracketed part.
    String out = String.format("%s [%s]%s %s",
        date,
        level.getLabel(),
        tag == null ? "" : String.format("[%s]", tag),
        msg);
    System.out.println(out);
  }

  @Override
  public void close() { }
}
