/*
 * Shows the stored application log in a modal dialog: a JTable backed by a DbLogStreamTableModel
 * over the given DbLogStream, filtered by a tag combo box and one check box per log level. Every
 * filter change goes through updateFilters, which gives the model the tag and the shown and hidden
 * level sets and then reloads it on a background thread behind an indeterminate progress dialog.
 * The HTML and CSV buttons pick a file through a chooser that asks before overwriting, then write
 * it on a worker thread; the last folder chosen is kept in a static field shared by every
 * instance. Other buttons delete stored entries older than a cutoff and reload the model, a check
 * box stores the automatic CSV export settings, and Escape closes the dialog.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.LogView;
import br.com.alvonia.tc.server.log.DbLogStream;
import br.com.alvonia.tc.server.log.DbLogStreamTableModel;
import br.com.alvonia.tc.server.log.DbLogStreamTableModel.LogTag;
import br.com.alvonia.tc.server.log.HtmlLogExporter;
import br.com.alvonia.tc.server.log.Log.LogEntry;
import br.com.alvonia.tc.server.log.Log.LogLevel;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The whole UI is built in the constructor; the final fields are assigned there and read later by
 * the listeners and the worker threads.
 */
public class ApplicationLogDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Age cutoff in days for "Clear old entries"; because it is a long, the millisecond product
     * computed from it stays in long arithmetic.
     */
    private static final long LOG_MAX_AGE_DAYS = 30;

    /**
     * Folder each export chooser opens in. It is static, so every dialog in the process shares it;
     * it starts at the user's home directory and becomes the parent of each approved export file.
     */
    private static File lastExportDir = new File(System.getProperty("user.home"));

    /**
     * Check box that carries the LogLevel it toggles, so getFilter can turn box states into level
     * arrays without a separate mapping.
     */
    private static class LogLevelCheckBox extends JCheckBox {
        private static final long serialVersionUID = 1L;

        private final LogLevel logLevel;

        public LogLevelCheckBox(String text, LogLevel logLevel) {
            super(text);
            this.logLevel = logLevel;
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }
    }

    /**
     * Combo box item: title is the text the renderer shows, tag is the value updateFilters hands
     * to the model; the "(All)" entry has a null tag.
     */
    private static class TagEntry {
        public final String title;
        public final String tag;

        public TagEntry(String title, String tag) {
            this.title = title;
            this.tag = tag;
        }

        /**
         * Used for real tags, where the shown title and the filter value are the same string.
         */
        public TagEntry(String tag) {
            this(tag, tag);
        }
    }

    private final JPanel contentPanel = new JPanel();
    private final DbLogStream dbLogStream;
    private final LogLevelCheckBox chkInfo;
    private final LogLevelCheckBox chkDebug;
    private final LogLevelCheckBox chkWarning;
    private final LogLevelCheckBox chkError;
    private final JTable logTable;
    /**
     * Shared by the table, the filters, both clear buttons and both exports.
     */
    private final DbLogStreamTableModel logModel;
    private final JButton btnExport;
    private final JButton btnExportCSV;
    private final JComboBox<TagEntry> cmbTag;
    private JButton btnClearOld;
    private JButton btnClear;
    private JCheckBox chckbxAutomaticCsv;

    /**
     * Create the dialog.
     */
    public ApplicationLogDialog(DbLogStream dbLogStream) {
        this.dbLogStream = dbLogStream;
        setModal(true);
        setTitle(J18N.tr("Application log"));
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        GridBagLayout gblContentPanel = new GridBagLayout();
        // Rows 2 and 3 get the extra height, and the scroll pane sits in row 2. The first two
        // columns (tag filter and level boxes) get the extra width, while the button columns keep
        // their preferred size.
        gblContentPanel.rowWeights = new double[] { 0.0, 0.0, 1.0, 1.0 };
        gblContentPanel.columnWeights = new double[] { 1.0, 1.0, 0.0, 0.0, 0.0 };
        contentPanel.setLayout(gblContentPanel);

        // One listener serves all four level boxes. Action events fire on user clicks, not on the
        // setSelected calls below, so building the boxes triggers no reload.
        ActionListener updateFilterListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateFilters();
            }
        };

        {
            // Top-left cell holds the tag label and combo box; column 1 of this panel takes the
            // extra width, so the combo box stretches.
            JPanel filterPanel = new GuiPanel();
            GridBagConstraints gbcFilterPanel = new GridBagConstraints();
            gbcFilterPanel.insets = new Insets(0, 0, 5, 5);
            gbcFilterPanel.fill = GridBagConstraints.BOTH;
            gbcFilterPanel.gridx = 0;
            gbcFilterPanel.gridy = 0;
            contentPanel.add(filterPanel, gbcFilterPanel);
            GridBagLayout gblFilterPanel = new GridBagLayout();
            gblFilterPanel.columnWidths = new int[] { 0, 0, 0 };
            gblFilterPanel.rowHeights = new int[] { 0, 0 };
            gblFilterPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
            gblFilterPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
            filterPanel.setLayout(gblFilterPanel);
            {
                JLabel lblTag = new JLabel(J18N.tr("Tag"));
                GridBagConstraints gbcLblTag = new GridBagConstraints();
                gbcLblTag.insets = new Insets(0, 0, 0, 5);
                gbcLblTag.gridx = 0;
                gbcLblTag.gridy = 0;
                filterPanel.add(lblTag, gbcLblTag);
            }
            {
                // Tags are read once, while the dialog is built, from Application.getDbLogStream()
                // rather than from the stream passed to the constructor.
                List<String> tagList = Application.getDbLogStream().getTags();
                // One slot more than the tag list, for the leading "(All)" entry; for example,
                // three tags give an array of four, with the real tags at indexes 1 to 3.
                TagEntry[] tags = new TagEntry[tagList.size() + 1];
                tags[0] = new TagEntry(String.format("(%s)", J18N.tr("All")), null);
                int i = 1;
                for (String strTag : tagList)
                    tags[i++] = new TagEntry(strTag);

                cmbTag = new JComboBox<>();
                cmbTag.setRenderer(new DefaultListCellRenderer() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Component getListCellRendererComponent(
                            JList<?> list,
                            Object value,
                            int index,
                            boolean isSelected,
                            boolean cellHasFocus
                    ) {
                        JLabel component =
                                (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                        TagEntry tagEntry = (TagEntry) value;
                        // A combo box can ask to render a null value when nothing is selected, and
                        // that is shown as empty text.
                        if (tagEntry == null)
                            component.setText("");
                        else
                            component.setText(tagEntry.title);

                        return component;
                    }
                });
                // DefaultComboBoxModel selects the first array element, so "(All)" is selected
                // from the start and the constructor's call to updateFilters finds a TagEntry.
                cmbTag.setModel(new DefaultComboBoxModel<>(tags));
                cmbTag.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // A selection change fires DESELECTED for the old item and SELECTED for
                        // the new one; reacting only to SELECTED reloads once per change.
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            updateFilters();
                    }
                });
                GridBagConstraints gbcCmbTag = new GridBagConstraints();
                gbcCmbTag.fill = GridBagConstraints.HORIZONTAL;
                gbcCmbTag.gridx = 1;
                gbcCmbTag.gridy = 0;
                filterPanel.add(cmbTag, gbcCmbTag);
            }
        }
        {
            // Second cell of the top row has one column per level box, all weighted equally.
            JPanel checkBoxPanel = new JPanel();
            GridBagConstraints gbcCheckBoxPanel = new GridBagConstraints();
            gbcCheckBoxPanel.fill = GridBagConstraints.BOTH;
            gbcCheckBoxPanel.insets = new Insets(0, 5, 5, 5);
            gbcCheckBoxPanel.gridx = 1;
            gbcCheckBoxPanel.gridy = 0;
            contentPanel.add(checkBoxPanel, gbcCheckBoxPanel);
            GridBagLayout gblCheckBoxPanel = new GridBagLayout();
            gblCheckBoxPanel.columnWidths = new int[] { 0, 0, 0, 0, 0 };
            gblCheckBoxPanel.rowHeights = new int[] { 0, 0 };
            gblCheckBoxPanel.columnWeights = new double[] { 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE };
            gblCheckBoxPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
            checkBoxPanel.setLayout(gblCheckBoxPanel);
            {
                chkInfo = new LogLevelCheckBox(J18N.tr("INFO"), LogLevel.INFO);
                chkInfo.setSelected(true);
                chkInfo.addActionListener(updateFilterListener);
                GridBagConstraints gbcChkInfo = new GridBagConstraints();
                gbcChkInfo.anchor = GridBagConstraints.WEST;
                gbcChkInfo.insets = new Insets(0, 0, 0, 5);
                gbcChkInfo.gridx = 0;
                gbcChkInfo.gridy = 0;
                checkBoxPanel.add(chkInfo, gbcChkInfo);
            }
            {
                chkDebug = new LogLevelCheckBox(J18N.tr("DEBUG"), LogLevel.DEBUG);
                // The DEBUG box is checked and visible only when Application.DEBUG_ENABLED is set;
                // otherwise it stays hidden and unchecked, so getFilter always puts DEBUG among
                // the hidden levels.
                chkDebug.setSelected(Application.DEBUG_ENABLED);
                chkDebug.addActionListener(updateFilterListener);
                chkDebug.setVisible(Application.DEBUG_ENABLED);
                GridBagConstraints gbcChkDebug = new GridBagConstraints();
                gbcChkDebug.anchor = GridBagConstraints.WEST;
                gbcChkDebug.insets = new Insets(0, 0, 0, 5);
                gbcChkDebug.gridx = 1;
                gbcChkDebug.gridy = 0;
                checkBoxPanel.add(chkDebug, gbcChkDebug);
            }
            {
                chkWarning = new LogLevelCheckBox(J18N.tr("WARNING"), LogLevel.WARNING);
                chkWarning.setSelected(true);
                chkWarning.addActionListener(updateFilterListener);
                GridBagConstraints gbcChkWarning = new GridBagConstraints();
                gbcChkWarning.anchor = GridBagConstraints.WEST;
                gbcChkWarning.insets = new Insets(0, 0, 0, 5);
                gbcChkWarning.gridx = 2;
                gbcChkWarning.gridy = 0;
                checkBoxPanel.add(chkWarning, gbcChkWarning);
            }
            {
                chkError = new LogLevelCheckBox(J18N.tr("ERROR"), LogLevel.ERROR);
                chkError.setSelected(true);
                chkError.addActionListener(updateFilterListener);
                GridBagConstraints gbcChkError = new GridBagConstraints();
                gbcChkError.anchor = GridBagConstraints.WEST;
                gbcChkError.gridx = 3;
                gbcChkError.gridy = 0;
                checkBoxPanel.add(chkError, gbcChkError);
            }
        }
        {
            // Clicking opens a save chooser at lastExportDir with an .html filter, then hands the
            // model's entries to exportProgress.
            btnExport = new JButton(J18N.tr("Export HTML") + "...");
            btnExport.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fileChooser = new JFileChooser() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void approveSelection() {
                            // The overwrite check uses the chosen name with ".html" appended when
                            // it is missing; for example, "report" is checked as "report.html".
                            File f = withExtension(getSelectedFile(), ".html");
                            if (f.exists()) {
                                int result = JOptionPane.showConfirmDialog(this, J18N.tr("The file exists, overwrite?"),
                                        J18N.tr("Confirm overwrite"), JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.WARNING_MESSAGE);

                                // YES approves and closes the chooser, and NO leaves it open so
                                // another name can be picked. CANCEL closes it as cancelled, and
                                // closing the question window matches no case, which also leaves
                                // the chooser open.
                                switch (result) {
                                case JOptionPane.YES_OPTION:
                                    super.approveSelection();
                                    return;
                                case JOptionPane.NO_OPTION:
                                    return;
                                case JOptionPane.CANCEL_OPTION:
                                    cancelSelection();
                                    return;
                                }
                            } else {
                                super.approveSelection();
                            }
                        }
                    };
                    fileChooser.setCurrentDirectory(lastExportDir);
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("HTML file"), "html"));
                    int result = fileChooser.showSaveDialog(ApplicationLogDialog.this);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        File outputFile = fileChooser.getSelectedFile();
                        // Remembered for the next chooser of either export.
                        lastExportDir = outputFile.getParentFile();
                        HtmlLogExporter logExporter = HtmlLogExporter.getInstance();
                        // Exports the entries the model holds after the last filter update; the
                        // file is written on a worker thread inside exportProgress.
                        List<? extends LogEntry> logEntries = logModel.getLogEntries();
                        exportProgress(logExporter, logEntries, outputFile);

                    }
                }
            });
            GridBagConstraints gbcBtnExport = new GridBagConstraints();
            gbcBtnExport.insets = new Insets(0, 5, 5, 5);
            gbcBtnExport.fill = GridBagConstraints.HORIZONTAL;
            gbcBtnExport.gridx = 2;
            gbcBtnExport.gridy = 0;
            contentPanel.add(btnExport, gbcBtnExport);

            // Created after the top-row controls and before the table and the constructor's
            // updateFilters call, the first code that reads it.
            logModel = new DbLogStreamTableModel(dbLogStream);
        }
        logTable = new JTable();
        {
            logTable.setModel(logModel);
            // Lets the table fill the scroll pane's height even when there are few rows.
            logTable.setFillsViewportHeight(true);

            // Renderers are chosen by the column class the model reports, so each renderer below
            // applies to every column of that class.
            logTable.setDefaultRenderer(LogTag.class, new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column
                ) {
                    JLabel label =
                            (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    label.setHorizontalAlignment(JLabel.CENTER);
                    LogTag logTag = (LogTag) value;
                    // A LogTag whose toString is null stands for an entry without a tag, and it is
                    // shown as a grey "(none)".
                    if (logTag.toString() == null) {
                        label.setText(String.format("(%s)", J18N.tr("none")));
                        label.setForeground(Color.GRAY);
                    } else {
                        label.setText(logTag.toString());
                        // The foreground is reset here because one label renders every cell;
                        // without this, the grey of an earlier "(none)" cell would carry over.
                        label.setForeground(UIManager.getColor("Button.foreground"));
                    }

                    return label;
                }
            });

            logTable.setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;
                // Shows timestamps to the second on a 24-hour clock, with no time zone.
                private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                @Override
                public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column
                ) {
                    JLabel label =
                            (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    label.setHorizontalAlignment(JLabel.CENTER);
                    Date date = (Date) value;
                    label.setText(sdf.format(date));

                    return label;
                }
            });

            logTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column
                ) {
                    JLabel label =
                            (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // A null string is shown as a grey "(none)". Non-null strings keep the text
                    // the superclass set, and only the colour is switched back from grey, for the
                    // same label-reuse reason as the tag renderer.
                    if (value == null) {
                        label.setText(String.format("(%s)", J18N.tr("none")));
                        label.setForeground(Color.GRAY);
                    } else
                        label.setForeground(UIManager.getColor("Button.foreground"));

                    return label;
                }
            });

            logTable.setDefaultRenderer(LogLevel.class, new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column
                ) {
                    JLabel label =
                            (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    label.setHorizontalAlignment(JLabel.CENTER);
                    if (value == null) {
                        label.setText(String.format("(%s)", J18N.tr("none")));
                        label.setForeground(Color.GRAY);
                    } else {
                        LogLevel level = (LogLevel) value;
                        Color fg;
                        // Each level gets its LogView colour, and any other enum value falls back
                        // to LogView.FG_COLOR.
                        switch (level) {
                        case DEBUG:
                            fg = LogView.FG_DEBUG;
                            break;
                        case INFO:
                            fg = LogView.FG_INFO;
                            break;
                        case WARNING:
                            fg = LogView.FG_WARNING;
                            break;
                        case ERROR:
                            fg = LogView.FG_ERROR;
                            break;
                        default:
                            fg = LogView.FG_COLOR;
                            break;
                        }

                        // The text comes from the level's getLabel, not from its enum name.
                        label.setText(level.getLabel());
                        label.setForeground(fg);
                    }

                    return label;
                }
            });

        }
        btnExportCSV = new JButton(J18N.tr("Export CSV") + "...");
        btnExportCSV.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                JFileChooser fileChooser = new JFileChooser() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void approveSelection() {
                        // Same overwrite question as the HTML chooser, checked against the name
                        // with ".csv" added when it is missing.
                        File f = withExtension(getSelectedFile(), ".csv");
                        if (f.exists()) {
                            int result = JOptionPane.showConfirmDialog(this, J18N.tr("The file exists, overwrite?"),
                                    J18N.tr("Confirm overwrite"), JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.WARNING_MESSAGE);

                            switch (result) {
                            case JOptionPane.YES_OPTION:
                                super.approveSelection();
                                return;
                            case JOptionPane.NO_OPTION:
                                return;
                            case JOptionPane.CANCEL_OPTION:
                                cancelSelection();
                                return;
                            }
                        } else {
                            super.approveSelection();
                        }
                    }
                };
                fileChooser.setCurrentDirectory(lastExportDir);
                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("CSV Files"), "csv"));
                int result = fileChooser.showSaveDialog(ApplicationLogDialog.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File outputFile = fileChooser.getSelectedFile();
                    lastExportDir = outputFile.getParentFile();

                    // Prints the chosen path to standard output.
                    System.out.println(outputFile.getAbsolutePath());

                    // Exports the table's whole model, every row and column, on a worker thread.
                    exportToCSV(logTable, outputFile.getAbsolutePath());

                }
            }
        });
        {
            GridBagConstraints gbcBtnExportCSV = new GridBagConstraints();
            gbcBtnExportCSV.fill = GridBagConstraints.HORIZONTAL;
            gbcBtnExportCSV.insets = new Insets(0, 5, 5, 5);
            gbcBtnExportCSV.gridx = 3;
            gbcBtnExportCSV.gridy = 0;
            contentPanel.add(btnExportCSV, gbcBtnExportCSV);
        }
        btnClearOld = new JButton(J18N.tr("Clear old entries") + "...");
        btnClearOld.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(ApplicationLogDialog.this,
                        J18N.tr("Log entries older than %d days will be deleted. Proceed?", LOG_MAX_AGE_DAYS),
                        Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    // For 30 days this is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. Because
                    // LOG_MAX_AGE_DAYS is a long, the product is computed as a long and does not
                    // wrap past 2,147,483,647 as an int product would.
                    long minDateTimestamp = new Date().getTime() - LOG_MAX_AGE_DAYS * 24 * 3600 * 1000L;
                    Date minDate = new Date(minDateTimestamp);
                    getDbLogStream().deleteEntriesOlderThan(minDate);
                    // Reloads on the calling thread here, unlike the filter path, which reloads on
                    // a worker thread.
                    logModel.reload();
                }
            }
        });
        GridBagConstraints gbcBtnClearold = new GridBagConstraints();
        gbcBtnClearold.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnClearold.insets = new Insets(0, 6, 5, 0);
        // Clear old and Clear all share grid cell (4, 0); Clear all is visible only when
        // DEBUG_ENABLED is set.
        gbcBtnClearold.gridx = 4;
        gbcBtnClearold.gridy = 0;
        contentPanel.add(btnClearOld, gbcBtnClearold);
        btnClear = new JButton(J18N.tr("Clear all") + "...");
        btnClear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(ApplicationLogDialog.this,
                        J18N.tr("All log entries will be deleted. Proceed?"), Application.APP_NAME,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    // Using the current time as the cutoff removes every entry stamped before the
                    // click.
                    getDbLogStream().deleteEntriesOlderThan(new Date());
                    logModel.reload();
                }
            }
        });
        btnClear.setVisible(Application.DEBUG_ENABLED);
        GridBagConstraints gbcBtnClear = new GridBagConstraints();
        gbcBtnClear.insets = new Insets(0, 5, 5, 0);
        gbcBtnClear.gridx = 4;
        gbcBtnClear.gridy = 0;
        contentPanel.add(btnClear, gbcBtnClear);

        // Placed in row 1, column 1, under the level boxes.
        chckbxAutomaticCsv = new JCheckBox(J18N.tr("Automatic CSV Export"));
        GridBagConstraints gbc_chckbxNewCheckBox_1 = new GridBagConstraints();
        gbc_chckbxNewCheckBox_1.insets = new Insets(0, 0, 5, 5);
        gbc_chckbxNewCheckBox_1.gridx = 1;
        gbc_chckbxNewCheckBox_1.gridy = 1;
        contentPanel.add(chckbxAutomaticCsv, gbc_chckbxNewCheckBox_1);
        // The stored state is applied before the listener is added, so setting it here writes
        // nothing back to the settings.
        chckbxAutomaticCsv.setSelected(Application.SETTINGS.getBoolean("EXPORT_CSV_ENABLED"));
        chckbxAutomaticCsv.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Runs on every toggle, whether it turns export on or off.
                boolean enableExport = (e.getStateChange() == ItemEvent.SELECTED);
                try {

                    // Copies the export time and retention days read through Application into the
                    // settings. If either read throws FileNotFoundException, the stack trace is
                    // printed, neither property is set, and the enabled flag below is still
                    // stored.
                    String configurationTime = Application.getTimeFromFile();
                    String configurationDays = Application.getDaysFromFile();
                    Application.SETTINGS.setProperty("EXPORT_CSV_TIME", configurationTime);
                    Application.SETTINGS.setProperty("EXPORT_CSV_ERASE_DAYS", configurationDays);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
                Application.SETTINGS.setProperty("EXPORT_CSV_ENABLED", enableExport);

            }

        });
        JScrollPane scrollPane = new JScrollPane(logTable);
        {
            GridBagConstraints gbcScrollPane = new GridBagConstraints();
            gbcScrollPane.insets = new Insets(5, 0, 0, 0);
            gbcScrollPane.fill = GridBagConstraints.BOTH;
            gbcScrollPane.weightx = 1.0;
            gbcScrollPane.weighty = 1.0;
            gbcScrollPane.gridx = 0;
            gbcScrollPane.gridy = 2;
            // Spans all five columns in row 2, below the filters and buttons.
            gbcScrollPane.gridwidth = 5;
            contentPanel.add(scrollPane, gbcScrollPane);
        }
        // Escape pressed while the dialog window has focus disposes the dialog.
        getRootPane().registerKeyboardAction(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ApplicationLogDialog.this.dispose();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // First load uses the initial filters: all tags and INFO, WARNING and ERROR, plus DEBUG
        // when it is enabled. pack runs while the reload thread may still be working.
        updateFilters();
        pack();
    }

    /**
     * Used by both clear buttons to delete entries.
     */
    public final DbLogStream getDbLogStream() {
        return dbLogStream;
    }

    /**
     * The file an export writes for the chosen one: the extension is added unless the name
     * already ends in it. The overwrite question checks this same file.
     */
    private static File withExtension(File chosen, String extension) {
        // For example, "log" becomes "log.csv" and "log.csv" is kept. The test is case-sensitive,
        // so "LOG.CSV" becomes "LOG.CSV.csv".
        return chosen.getName().endsWith(extension) ? chosen : new File(chosen.getPath() + extension);
    }

    /**
     * Returns, in argument order, the levels of the boxes whose checked state equals selected, so
     * calls with true and false split the boxes between the two results. For example, DEBUG
     * unchecked and the rest checked gives [INFO, WARNING, ERROR] for true and [DEBUG] for false;
     * when no box matches, the array is empty.
     */
    private LogLevel[] getFilter(boolean selected, LogLevelCheckBox... checkboxes) {
        List<LogLevel> logLevelList = new LinkedList<>();
        for (LogLevelCheckBox checkBox : checkboxes) {
            if (checkBox.isSelected() == selected)
                logLevelList.add(checkBox.getLogLevel());
        }

        // An array of exactly the right size is filled in place by toArray.
        LogLevel[] filter = new LogLevel[logLevelList.size()];
        return logLevelList.toArray(filter);
    }

    /**
     * Called by every filter control and once by the constructor; the model receives the tag and
     * both level sets before the reload thread starts.
     */
    private void updateFilters() {

        TagEntry tagEntry = (TagEntry) cmbTag.getSelectedItem();
        // A null tag from the "(All)" entry is passed on as is.
        logModel.setTag(tagEntry.tag);
        // The boxes are listed as DEBUG, INFO, WARNING, ERROR, and that order carries into both
        // level arrays.
        logModel.setShownLevels(getFilter(true, chkDebug, chkInfo, chkWarning, chkError));
        logModel.setHiddenLevels(getFilter(false, chkDebug, chkInfo, chkWarning, chkError));
        createProgress();

    }

    /**
     * Reloads the model on a new thread named log-fetch-thread, so the dialog stays responsive.
     * Meanwhile an indeterminate progress bar is shown in a modal child dialog whose close button
     * does nothing.
     */
    private void createProgress() {
        final JDialog dlg = new JDialog(this, J18N.tr("Loading log"), true);
        final JProgressBar dpb = new JProgressBar();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Showing the modal dialog is posted to the event loop; the worker does not
                    // wait for it and goes straight on to the reload.
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dpb.setIndeterminate(true);
                            dlg.getContentPane().add(BorderLayout.CENTER, dpb);
                            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            dlg.setSize(300, 50);
                            dlg.setLocationRelativeTo(ApplicationLogDialog.this);
                            dlg.setVisible(true);
                        }
                    });

                    // The reload runs on this worker thread.
                    logModel.reload(false);

                    // Delays the structure-change notice until one second after the reload
                    // returns.
                    Thread.sleep(1000);
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // fireTableStructureChanged makes the JTable rebuild its columns from
                            // the model and repaint every row.
                            logModel.fireTableStructureChanged();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the sleep is interrupted. Here the progress dialog is hidden
                    // from the worker thread itself, whereas both export methods post their hide
                    // to the event loop.
                    dlg.setVisible(false);
                }
            }
        };

        Thread fetchThread = new Thread(runnable);
        fetchThread.setName("log-fetch-thread");
        fetchThread.start();
    }

    /**
     * Follows the createProgress worker pattern for the HTML export: the exporter writes
     * logEntries to outputFile, then a modal message names the written file and the table
     * structure is refreshed.
     */
    private void exportProgress(HtmlLogExporter logExporter, List<? extends LogEntry> logEntries, File outputFile) {
        // The title is a fixed string, not passed through J18N.
        final JDialog dlg = new JDialog(this, "Exportando Log", true);
        final JProgressBar dpb = new JProgressBar();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dpb.setIndeterminate(true);
                            dlg.getContentPane().add(BorderLayout.CENTER, dpb);
                            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            dlg.setSize(300, 50);
                            dlg.setLocationRelativeTo(ApplicationLogDialog.this);
                            dlg.setVisible(true);
                        }
                    });

                    // An IOException from here skips the success message and the table refresh,
                    // and it is reported in an error dialog instead.
                    logExporter.export(logEntries, outputFile);
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane optionPane = new JOptionPane(
                                    J18N.tr("Log successfully exported to %s", outputFile.getAbsolutePath()));
                            JDialog myDialog = optionPane.createDialog(ApplicationLogDialog.this, J18N.tr("Message"));
                            myDialog.setModal(true);
                            myDialog.setVisible(true);

                        }
                    });

                    Thread.sleep(1000);
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            logModel.fireTableStructureChanged();
                        }
                    });
                } catch (final IOException ex) {
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            GuiUtils.showErrorMessage(ApplicationLogDialog.this,
                                    J18N.tr("Failure exporting log: %s", ex.getMessage()));
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt during the sleep only prints the stack trace; by then the
                    // success message has already been posted.
                    e.printStackTrace();
                } finally {
                    // In every outcome the progress dialog is hidden through the event loop.
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dlg.setVisible(false);
                        }
                    });
                }
            }
        };

        Thread fetchThread = new Thread(runnable);
        fetchThread.start();
    }

    /**
     * Writes the model behind tableToExport as semicolon-separated text on a worker thread, with
     * the same progress dialog, messages and error handling as exportProgress. It is public, so
     * code outside the dialog can export any table this way.
     */
    public void exportToCSV(JTable tableToExport, String pathToExportTo) {

        final JDialog dlg = new JDialog(this, "Exportando Log", true);
        final JProgressBar dpb = new JProgressBar();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dpb.setIndeterminate(true);
                            dlg.getContentPane().add(BorderLayout.CENTER, dpb);
                            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            dlg.setSize(300, 50);
                            dlg.setLocationRelativeTo(ApplicationLogDialog.this);
                            dlg.setVisible(true);
                        }
                    });
                    // Values come from the model, not from the renderers: dates are written with
                    // Date.toString rather than the table's pattern, and null cells become empty
                    // fields.
                    TableModel model = tableToExport.getModel();
                    // ".csv" is added unless the chosen name already ends in it.
                    FileWriter csv = new FileWriter(withExtension(new File(pathToExportTo), ".csv"));

                    // Every field, headers included, is followed by ';', so each line ends in a
                    // separator; for example, columns Level and Message give "Level;Message;".
                    for (int i = 0; i < model.getColumnCount(); i++) {
                        csv.write(model.getColumnName(i) + ";");
                    }

                    csv.write("\n"); // Make this AFTER the code writes the column headers

                    for (int i = 0; i < model.getRowCount(); i++) {
                        for (int j = 0; j < model.getColumnCount(); j++) {
                            Object value = model.getValueAt(i, j);
                            csv.write((value == null ? "" : value.toString()) + ";");
                        }
                        csv.write("\n");
                    }
                    // Printed after all rows are written and before the writer is closed.
                    System.out.println("sucesso");

                    // Closing flushes any text the writer still buffers to the file.
                    csv.close();
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane optionPane = new JOptionPane(
                                    J18N.tr("Log successfully exported to %s", pathToExportTo));
                            JDialog myDialog = optionPane.createDialog(ApplicationLogDialog.this, J18N.tr("Message"));
                            myDialog.setModal(true);
                            myDialog.setVisible(true);

                        }
                    });

                    // As in createProgress, the table refresh comes one second after the file is
                    // done.
                    Thread.sleep(1000);
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            logModel.fireTableStructureChanged();
                        }
                    });
                } catch (final IOException ex) {
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            GuiUtils.showErrorMessage(ApplicationLogDialog.this,
                                    J18N.tr("Failure exporting log: %s", ex.getMessage()));
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dlg.setVisible(false);
                        }
                    });
                }
            }
        };

        Thread fetchThread = new Thread(runnable);
        fetchThread.start();
    }
}
