/*
 * Starts the application with the export minute set to the current HH:mm and a 60-day retention,
 * logs one entry dated yesterday at 10:00, and creates two empty reports dated 61 and 59 days
 * back. It then ticks Automatic CSV Export in the Application log dialog and checks that the
 * enabled flag was saved. Finally it waits up to 40 s for yesterday's CSV to appear with the entry
 * and a Tag header, while only the older report is deleted.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.ApplicationLogDialog;
import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.j18n.J18N;

/**
 * Automatic CSV Export, ticked in the application log: at EXPORT_CSV_TIME yesterday's log goes to
 * relatorios/yyyy-MM-dd.csv, and reports older than EXPORT_CSV_ERASE_DAYS are deleted.
 */
class AutomaticCsvExportTest {

    @Test
    void exportAtTheSetMinuteWritesYesterdaysEntriesAndDeletesOldReports() throws Exception {
        // The export thread compares HH:mm every 20 s from the start: start early in a minute and set that minute.
        while (LocalTime.now().getSecond() > 12)
            Thread.sleep(500);
        // The minute is read at second 12 or earlier, which leaves about 48 s of it for the export
        // thread's checks.
        String minute = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        // With EXPORT_CSV_ERASE_DAYS=60, the cut falls between the 61-day and 59-day files made
        // below.
        File home = AppTestSupport.start("EXPORT_CSV_TIME=" + minute, "EXPORT_CSV_ERASE_DAYS=60");
        LocalDate today = LocalDate.now();
        // The entry is dated 10:00 yesterday in the system zone, so it belongs in yesterday's
        // report and not in today's.
        Log.info(Date.from(today.minusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant()), "h8 yesterday");
        File reports = new File(home, ".tc-server/relatorios");
        reports.mkdirs();
        // LocalDate.toString gives the yyyy-MM-dd form the reports are named by; 61 days back is
        // past the 60-day limit and 59 is inside it.
        File old = new File(reports, today.minusDays(61) + ".csv"), recent = new File(reports, today.minusDays(59) + ".csv");
        // createNewFile returns false for a file that already exists, so this also fails if either
        // report was already in the folder.
        assertTrue(old.createNewFile() && recent.createNewFile());

        // The click runs later so the test thread is free to look for the dialog while the click
        // is handled.
        AppTestSupport.later(AppTestSupport.menuItem("Reports", "Application log")::doClick);
        ApplicationLogDialog dialog = AppTestSupport.window(ApplicationLogDialog.class, d -> true, 5000);
        JCheckBox automatic = AppTestSupport.find(dialog, JCheckBox.class, c -> J18N.tr("Automatic CSV Export").equals(c.getText()));
        // The saved-setting check below runs right after this returns, with no wait, so it relies
        // on the click saving EXPORT_CSV_ENABLED during doClick.
        AppTestSupport.onEdt(() -> { automatic.doClick(); dialog.dispose(); return null; });
        assertEquals("1", AppTestSupport.savedSetting(home, "EXPORT_CSV_ENABLED"));

        File yesterday = new File(reports, today.minusDays(1) + ".csv");
        // The wait allows about two of the thread's 20 s checks, and the file is read again on
        // each poll because it can exist before the entry is in it.
        AppTestSupport.waitFor(() -> yesterday.isFile() && read(yesterday).contains("h8 yesterday"), 40000);
        // The CSV opens with the translated Tag column header followed by the ; separator.
        assertTrue(read(yesterday).startsWith(J18N.tr("Tag") + ";"));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    /**
     * Decodes with the platform charset and returns an empty string when the file can't be read,
     * so a missing or unreadable file just keeps the wait polling.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception ex) {
            return "";
        }
    }
}
