/*
 * Drives the started application end to end through its log dialog. A barcode query to the HTTP
 * server on port 8080 and a back-dated entry put rows in the log; the dialog is then filtered by
 * tag and level, exported to HTML and CSV through its file chooser, and cleared. Clicks are posted
 * with AppTestSupport.later and results are polled, because rows and message boxes appear later.
 * The steps share one table model and must run in order, since each check depends on the rows the
 * previous step left.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.ApplicationLogDialog;
import br.com.alvonia.tc.server.gui.util.LogView;
import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.j18n.J18N;

/** Reports > Application log...: filters by tag and level, exports HTML and CSV, clears old entries and all. */
class ApplicationLogTest {

    @Test
    void logDialogFiltersExportsAndClears() throws Exception {
        File home = AppTestSupport.start();
        LogView view = AppTestSupport.find(Application.getMainWindow().getContentPane(), LogView.class, v -> true);
        // Waiting for this log line makes sure port 8080 is listening before the query below is
        // sent.
        AppTestSupport.waitFor(() -> view.getText().contains(J18N.tr("HTTP server is running on port %d", 8080)), 10000);
        HttpURLConnection query = (HttpURLConnection) new URL("http://127.0.0.1:8080/barcode?param=789000").openConnection();
        // getResponseCode is what sends the request; its value is ignored, and only the barcode
        // reaching the log matters.
        query.getResponseCode();
        AppTestSupport.waitFor(() -> view.getText().contains("789000"), 5000);
        // 40 days back is past the 30-day limit used by Clear old entries, so this row is the one
        // that step must remove. The 40L keeps the product a long: 3,456,000,000 ms is over int's
        // maximum.
        Log.info(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000), "h8 old entry");

        AppTestSupport.later(AppTestSupport.menuItem("Reports", "Application log")::doClick);
        ApplicationLogDialog dialog = AppTestSupport.window(ApplicationLogDialog.class, d -> true, 5000);
        TableModel rows = AppTestSupport.find(dialog, JTable.class, t -> true).getModel();
        waitRows(rows, r -> r.getRowCount() > 2 && contains(rows, "h8 old entry"));

        @SuppressWarnings({"rawtypes", "unchecked"})
        JComboBox<Object> tags = AppTestSupport.find(dialog, JComboBox.class, c -> true);
        // Items are matched by the text their renderer shows, not by the item objects.
        int queryTag = -1;
        for (int i = 0; i < tags.getItemCount(); i++)
            if ("QUERY".equals(((JLabel) tags.getRenderer().getListCellRendererComponent(new JList<>(), tags.getItemAt(i), i, false, false)).getText()))
                queryTag = i;
        // An effectively final copy that the lambda can capture.
        int selected = queryTag;
        AppTestSupport.onEdt(() -> { tags.setSelectedIndex(selected); return null; });
        // With the QUERY tag selected, only the barcode query's row remains.
        waitRows(rows, r -> r.getRowCount() == 1 && contains(r, "789000"));
        JCheckBox warning = AppTestSupport.find(dialog, JCheckBox.class, c -> J18N.tr("WARNING").equals(c.getText()));
        // Toggling WARNING empties the table and toggling it back restores the row, so the level
        // boxes filter together with the tag.
        AppTestSupport.onEdt(() -> { warning.doClick(); return null; });
        waitRows(rows, r -> r.getRowCount() == 0);
        AppTestSupport.onEdt(() -> { warning.doClick(); return null; });
        waitRows(rows, r -> r.getRowCount() == 1);

        File chosen = new File(home, "export/log");
        export(dialog, "Export HTML", chosen);
        // The chooser gets "log" with no extension, and the dialog writes log.html and log.csv,
        // the files read here.
        String html = new String(Files.readAllBytes(new File(home, "export/log.html").toPath()));
        // The old entry is absent from the HTML, so the export follows the current filter.
        assertTrue(html.contains("<th>Timestamp</th>") && html.contains("789000") && !html.contains("h8 old entry"), html);
        export(dialog, "Export CSV", chosen);
        String csv = new String(Files.readAllBytes(new File(home, "export/log.csv").toPath()));
        assertTrue(csv.startsWith(J18N.tr("Tag") + ";") && csv.contains("QUERY;") && csv.contains("789000"), csv);
        // The file that gets written is the one checked: the same name asks first, with or without its extension
        export(dialog, "Export HTML", chosen, true);
        export(dialog, "Export CSV", chosen, true);
        // Here the name already ends in .csv, and no log.csv.csv may appear, so an existing
        // extension is not added twice.
        export(dialog, "Export CSV", new File(home, "export/log.csv"), true);
        assertFalse(new File(home, "export/log.csv.csv").exists());

        // Index 0 brings the old entry back, so that choice shows all tags.
        AppTestSupport.onEdt(() -> { tags.setSelectedIndex(0); return null; });
        waitRows(rows, r -> contains(r, "h8 old entry"));
        click(dialog, "Clear old entries");
        // 30L is the day count that the confirmation text must carry.
        assertEquals(J18N.tr("Log entries older than %d days will be deleted. Proceed?", 30L),
                AppTestSupport.answerOptionPane(JOptionPane.YES_OPTION, 5000));
        // Only the old entry goes; the recent query stays.
        waitRows(rows, r -> !contains(r, "h8 old entry") && contains(r, "789000"));

        // "Clear all" is shown only with app.debugEnabled; it deletes what was logged before this second.
        Thread.sleep(1100);
        click(dialog, "Clear all");
        AppTestSupport.answerOptionPane(JOptionPane.YES_OPTION, 5000);
        waitRows(rows, r -> r.getRowCount() == 0);
        // Clear all also removes QUERY from the stored log stream's tags, not only from the table.
        assertFalse(Application.getDbLogStream().getTags().contains("QUERY"));
    }

    private static void click(JDialog dialog, String key) {
        // Buttons that open a dialog show the translated key followed by "...", which this match
        // relies on.
        JButton button = AppTestSupport.find(dialog, JButton.class, b -> (J18N.tr(key) + "...").equals(b.getText()));
        // Posting the click leaves the test thread free to answer the dialog the click opens.
        AppTestSupport.later(button::doClick);
    }

    /** Clicks the export button, saves to the given file in its chooser and waits for the success message. */
    private static void export(JDialog dialog, String key, File file) throws Exception {
        export(dialog, key, file, false);
    }

    /** As above; with overwrite, the overwrite question must come first and is answered yes. */
    private static void export(JDialog dialog, String key, File file, boolean overwrite) throws Exception {
        click(dialog, key);
        JDialog chooserDialog = AppTestSupport.window(JDialog.class, d -> AppTestSupport.find(d, JFileChooser.class, c -> true) != null, 5000);
        JFileChooser chooser = AppTestSupport.find(chooserDialog, JFileChooser.class, c -> true);
        // Setting the file and approving it on the EDT stands in for typing a name and pressing
        // save.
        AppTestSupport.later(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
        if (overwrite)
            assertEquals(J18N.tr("The file exists, overwrite?"), AppTestSupport.answerOptionPane(JOptionPane.YES_OPTION, 5000));
        // Formatting with an empty path gives the fixed prefix of the success message, so any path
        // matches.
        assertTrue(AppTestSupport.optionPaneMessage(10000).startsWith(J18N.tr("Log successfully exported to %s", "")));
    }

    private static void waitRows(TableModel rows, Predicate<TableModel> accept) throws InterruptedException {
        AppTestSupport.waitFor(() -> accept.test(rows), 10000);
    }

    private static boolean contains(TableModel rows, String text) {
        for (int r = 0; r < rows.getRowCount(); r++)
            if (String.valueOf(rows.getValueAt(r, 3)).contains(text))
                return true;
        return false;
    }
}
