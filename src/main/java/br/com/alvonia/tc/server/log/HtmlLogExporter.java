package br.com.alvonia.tc.server.log;

import br.com.alvonia.tc.server.util.HtmlUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Exports database logs into HTML format.
 */
public class HtmlLogExporter {

  private static final String HTML_START = "<html><body><table>";

  private static final String HTML_END = "</table></body></html>";

  private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private static HtmlLogExporter singleton;

  public static HtmlLogExporter getInstance() {

    if (singleton == null) {
      singleton = new HtmlLogExporter();
    }

    return singleton;
  }

  private HtmlLogExporter() {}

  public void export(List<? extends Log.LogEntry> entries,
                     File destination) throws IOException {

    if (destination.exists() && destination.isDirectory()) {
      throw new IllegalArgumentException("Destination is a directory");
    }

    // Parent folders are created only when missing; a bare file name has no parent folder to
    // create.
    if (!destination.exists() && destination.getParentFile() != null && !destination.getParentFile().exists()) {
      if (!destination.getParentFile().mkdirs()) {
        throw new IOException("Cannot create parent dir: " + destination.getParentFile().getCanonicalPath());
      }
    }

    try(PrintWriter out = new PrintWriter(new BufferedWriter(
        new FileWriter(destination.getName().endsWith(".html") ? destination : new File(destination.getAbsolutePath() + ".html"))))) {

      out.println(HTML_START);
      out.println(HtmlUtilities.getTableHeaderHtml(
          "Timestamp",
          "Level",
          "Message"));

      for (Log.LogEntry entry : entries) {
        // Values are passed to HtmlUtilities unchanged; any escaping happens there.
        out.println(HtmlUtilities.getTableRowHtml(
            SDF.format(entry.timestamp),
            entry.level.getLabel(),
            entry.msg));
      }

      out.println(HTML_END);
    }
  }
}
