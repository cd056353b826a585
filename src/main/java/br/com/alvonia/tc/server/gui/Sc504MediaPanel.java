/*
 * Shows the media stored on an SC504-family terminal in a table and lets the user upload, delete
 * or wipe media through commands sent over the panel's Sc504Connection. The constructor lays out
 * the table and buttons, varying them by terminal type, and then calls init, which registers the
 * reply listeners; on every terminal except TC_504 it also calls Sc504Utils.requestAllMediasConf.
 * Each action disables the panel, writes its commands and calls requestAllMediasConf; the reply
 * listeners enable it again. When a received file is named all_medias.conf, its INT_MEM and
 * SDCARD1 sections are parsed and the table is rebuilt from them. The panel's enabled state acts
 * as a busy flag shared by the buttons and the listeners, and the update flag links the upload
 * dialog to the delayed TC_506_MIDIA refresh.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Utils;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDDeleteLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDDeleteLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvRecvFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.Sc504CommDefs;
import br.com.alvonia.tc.server.util.GrouppedSettings;
import br.com.alvonia.tc.server.util.Settings;
import br.org.mivenia.event.Timer;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Every memory-changing action follows the same order: disable the panel, write the commands, call
 * requestAllMediasConf. A reply listener then calls setEnabled(true).
 */
public class Sc504MediaPanel extends GuiPanel {

    private static final long   serialVersionUID   = 1L;

    /**
     * Received files are matched against this exact name, and only that file rebuilds the table; a
     * not-found reply is matched by suffix instead.
     */
    public static final String  ALL_MEDIAS_CONF_FILENAME  = "all_medias.conf";
    public static final String  ALL_MEDIAS_CONF_FILENAME_504 = "images.cfg";
    public static final String  PREIMG_CONF_FILENAME_504 = "preimg.cfg";

    /**
     * Used as a section name when parsing all_medias.conf and as the memory prefix of delete
     * paths. The title is stored translated in column 0 and compared again in getSlide.
     */
    private final static String INT_MEM            = "INT_MEM";
    private final static String INT_MEM_TITLE      = "Internal memory";

    /**
     * The SDCARD1 counterpart of INT_MEM, used the same way. In getSlide it also covers every row
     * whose title is not the internal one.
     */
    private final static String SDCARD1            = "SDCARD1";
    private final static String SDCARD1_TITLE      = "External memory";

    private final JTable table;
    private final DefaultTableModel model;
    private final JButton btnDel;

    /**
     * Set to false whenever New is pressed and to true once AddMediaDialog reports a file sent.
     * Read only by the R_ID_V_SEND_FILE listener to decide whether to schedule the delayed refresh
     * on TC_506_MIDIA.
     */
    private boolean update = false;

    public Sc504MediaPanel(Sc504Connection connection) {
        super(connection);

        // The Java rule that super comes first means the check runs after super(connection). It
        // still stops the constructor before any getTerminalType call would dereference null.
        if (connection == null) {
            throw new IllegalArgumentException("Connection cannot be null");
        }

        this.setBorder(new EmptyBorder(5, 5, 5, 5));

        GridBagLayout gridBagLayout = new GridBagLayout();
        // The first row (the table) takes all extra height and the first column all extra width,
        // so the button column and the bottom button row keep their natural size.
        gridBagLayout.rowWeights = new double[]{1.0, 0.0};
        gridBagLayout.columnWeights = new double[]{1.0, 0.0};
        this.setLayout(gridBagLayout);

        this.table = new JTable();

        // Only the headers differ by terminal type. addMedia and addNewMedia always put the
        // storage title in column 0 and the path in column 1, and getSlide reads them back from
        // those positions.
        if (connection.getTerminalType().equals(TerminalType.TC_504)) {
            this.model = new DefaultTableModel(new Object[][] {},
                    new String[] { J18N.tr("New media"), J18N.tr("Type")}) {
                private static final long serialVersionUID = 1L;
                @Override
                public boolean isCellEditable(int row, int column) {
                    // Rows are read-only because the cell values are reused as command arguments
                    // when deleting.
                    return false;
                }
            };
        } else {
            this.model = new DefaultTableModel(new Object[][] {},
                    new String[] { J18N.tr("Storage"), J18N.tr("Name")}) {
                private static final long serialVersionUID = 1L;
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
        }

        table.setModel(model);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Keeps Delete in step with the selection; setEnabled additionally ties it to the
                // panel's enabled state.
                btnDel.setEnabled(table.getSelectedRow() != -1);
            }
        });

        if (connection.getTerminalType().equals(TerminalType.TC_504)) {
            table.setEnabled(true);
        }

        GridBagConstraints gbcTable = new GridBagConstraints();
        gbcTable.fill = GridBagConstraints.HORIZONTAL;
        gbcTable.weighty = 1;
        gbcTable.gridx = 0;
        gbcTable.gridy = 0;
        gbcTable.weightx = 1;
        gbcTable.fill = GridBagConstraints.BOTH;

        JScrollPane scroll = new JScrollPane(table);
        this.add(scroll, gbcTable);

        JPanel panel1 = new GuiPanel();
        GridBagConstraints gbcPanel1 = new GridBagConstraints();
        gbcPanel1.insets = new Insets(0, 5, 0, 0);
        gbcPanel1.fill = GridBagConstraints.BOTH;
        gbcPanel1.gridx = 1;
        gbcPanel1.gridy = 0;
        this.add(panel1, gbcPanel1);
        GridBagLayout gblPanel1 = new GridBagLayout();
        gblPanel1.columnWidths = new int[]{0, 0};
        // Rows 0 and 1 hold New and Delete. Row 3 carries the only weight, so the strut placed in
        // rows 2–3 absorbs the spare height and keeps the buttons at the top.
        gblPanel1.rowHeights = new int[]{0, 0, 0, 0, 0};
        gblPanel1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        gblPanel1.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        panel1.setLayout(gblPanel1);

        JButton btnNew = new JButton(J18N.tr("New"));
        btnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Add Media screen
                update = false;
                AddMediaDialog dialog = new AddMediaDialog(getConnection()) {
                    private static final long serialVersionUID = 1L;
                    @Override
                    protected void onClose(Object result) {
                        super.onClose(result);
                        // A null result counts as no file sent; any other result is unboxed as a
                        // Boolean, so the dialog must close with a Boolean or null.
                        boolean fileSent = result != null ? (Boolean) result : false;
                        if (fileSent) {
                            Sc504MediaPanel.this.update = true;
                            // The panel stays disabled until a listener calls setEnabled(true),
                            // usually after the refreshed all_medias.conf arrives.
                            Sc504MediaPanel.this.setEnabled(false);
                            
                            // TC_506_MIDIA skips the immediate reload; its refresh runs 3 s after
                            // the R_ID_V_SEND_FILE reply instead, through the update flag.
                            if(getConnection().getTerminalType() != TerminalType.TC_506_MIDIA) {
                                //  Ask Idle Screen to reload files
                                getConnection().writeCommand(new IDReloadADV());
                                //  Request updated Medias config file
                                Sc504Utils.requestAllMediasConf(getConnection());
                            }
                        }
                    }
                };
                dialog.setLocationRelativeTo(Sc504MediaPanel.this);
                dialog.setVisible(true);
            }
        });
        GridBagConstraints gbcBtnNew = new GridBagConstraints();
        gbcBtnNew.insets = new Insets(0, 0, 5, 0);
        gbcBtnNew.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnNew.gridx = 0;
        gbcBtnNew.gridy = 0;
        panel1.add(btnNew, gbcBtnNew);

        this.btnDel = new JButton(J18N.tr("Delete"));
        btnDel.setEnabled(false);
        btnDel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String[] selectedFilePaths = getSelectedFilePaths();

                // getSelectedFilePaths returns null, not an empty array, when nothing is selected.
                if (selectedFilePaths == null) {
                    GuiUtils.showWarningMessage(Sc504MediaPanel.this, J18N.tr("Please, select media first"));
                }
                else {
                    int result = JOptionPane.showConfirmDialog(Sc504MediaPanel.this,
                            J18N.tr("Do you really want to delete selected file(s)?"),
                            Application.APP_NAME,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (result == JOptionPane.YES_OPTION) {
                        setEnabled(false);
                        AbstractTcConnection connection = getConnection();
                        // One IDDeleteLocalMedia is written per selected row, followed by a single
                        // reload and list request. Each R_ID_DELETE_LOCAL_MEDIA reply calls
                        // setEnabled(true), so the panel becomes enabled at the first reply.
                        for (String path : selectedFilePaths) {
                            connection.writeCommand(new IDDeleteLocalMedia(path));
                        }
                        //  Ask Idle Screen to reload files
                        connection.writeCommand(new IDReloadADV());
                        //  Request updated Medias config file
                        Sc504Utils.requestAllMediasConf(connection);
                    }
                }
            }
        });
        GridBagConstraints gbcBtnDel = new GridBagConstraints();
        gbcBtnDel.insets = new Insets(5, 0, 5, 0);
        gbcBtnDel.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnDel.gridx = 0;
        gbcBtnDel.gridy = 1;
        panel1.add(btnDel, gbcBtnDel);

        Component verticalStrut = Box.createVerticalStrut(20);
        GridBagConstraints gbcVerticalStrut = new GridBagConstraints();
        gbcVerticalStrut.gridheight = 2;
        gbcVerticalStrut.insets = new Insets(5, 0, 0, 0);
        gbcVerticalStrut.fill = GridBagConstraints.BOTH;
        gbcVerticalStrut.gridx = 0;
        gbcVerticalStrut.gridy = 2;
        panel1.add(verticalStrut, gbcVerticalStrut);

        JPanel panel = new GuiPanel();
        GridBagConstraints gbcPanel = new GridBagConstraints();
        gbcPanel.gridwidth = 2;
        gbcPanel.insets = new Insets(5, 0, 0, 0);
        gbcPanel.fill = GridBagConstraints.BOTH;
        gbcPanel.gridx = 0;
        gbcPanel.gridy = 1;
        this.add(panel, gbcPanel);
        GridBagLayout gblPanel = new GridBagLayout();
        // Column 2 holds the horizontal strut and carries the only weight, so the clear buttons
        // stay packed to the left.
        gblPanel.columnWidths = new int[]{0, 0, 118, 0};
        gblPanel.rowHeights = new int[]{0, 0};
        gblPanel.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
        gblPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panel.setLayout(gblPanel);

        JButton btnClearInternal = new JButton(J18N.tr("Clear Internal Memory"));
        btnClearInternal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Re-enabled by the R_ID_CLEAN_INTERNAL_MEM listener or by the arrival of
                // all_medias.conf, whichever comes first.
                setEnabled(false);
                Sc504Connection connection = getConnection();
                connection.writeCommand(new IDCleanInternalMem());
                //  Ask Idle Screen to reload files
                connection.writeCommand(new IDReloadADV());
                //  Request updated Medias config file
                Sc504Utils.requestAllMediasConf(connection);
            }
        });
        GridBagConstraints gbcBtnClearInternal = new GridBagConstraints();
        gbcBtnClearInternal.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnClearInternal.gridx = 0;
        gbcBtnClearInternal.gridy = 0;
        panel.add(btnClearInternal, gbcBtnClearInternal);

        JButton btnClearExternal = new JButton(J18N.tr("Clear External Memory"));
        btnClearExternal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Re-enabled by the R_ID_CLEAN_EXTERNAL_MEM listener or by the arrival of
                // all_medias.conf, whichever comes first.
                setEnabled(false);
                Sc504Connection connection = getConnection();
                connection.writeCommand(new IDCleanExternalMem());
                //  Ask Idle Screen to reload files
                connection.writeCommand(new IDReloadADV());
                //  Request updated Medias config file
                Sc504Utils.requestAllMediasConf(connection);
            }
        });
        GridBagConstraints gbcBtnClearExternal = new GridBagConstraints();
        gbcBtnClearExternal.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnClearExternal.insets = new Insets(0, 5, 0, 0);
        gbcBtnClearExternal.gridx = 1;
        gbcBtnClearExternal.gridy = 0;
        panel.add(btnClearExternal, gbcBtnClearExternal);

        // TC_504, GB_600 and GB_601 get no external-memory button. It is also disabled, so a later
        // setEnabled(true) on the panel cannot be relied on to reach it while it is hidden.
        if (connection.getTerminalType().equals(TerminalType.TC_504)
                || connection.getTerminalType().equals(TerminalType.GB_600)
                || connection.getTerminalType().equals(TerminalType.GB_601)){
            btnClearExternal.setVisible(false);
            btnClearExternal.setEnabled(false);
        }

        Component horizontalStrut = Box.createHorizontalStrut(20);
        GridBagConstraints gbcHorizontalStrut = new GridBagConstraints();
        gbcHorizontalStrut.insets = new Insets(0, 5, 0, 0);
        gbcHorizontalStrut.fill = GridBagConstraints.BOTH;
        gbcHorizontalStrut.gridx = 2;
        gbcHorizontalStrut.gridy = 0;
        panel.add(horizontalStrut, gbcHorizontalStrut);

        // init runs last, after table, model and btnDel are assigned, because the listeners it
        // registers use all three.
        this.init();
    }

    public final Sc504Connection getConnection() {
        // The constructor only accepts an Sc504Connection, so the managed object passed to super
        // always casts back.
        return (Sc504Connection) super.getManagedObject();
    }

    private void init() {
        AbstractTcConnection connection = this.getConnection();
        // Both branches register the same listeners. Only non-TC_504 terminals request the media
        // list at startup; on TC_504 the table starts empty and gains rows only through
        // addNewMedia.
        if (!connection.getTerminalType().equals(TerminalType.TC_504)) {
            registerListeners();
            Sc504Utils.requestAllMediasConf(connection);
        }
        else {
            registerListeners();
        }
    }

    private void registerListeners() {
        // Register clean external memory listener
        this.registerSc504CommandListener(Sc504CommDefs.R_ID_CLEAN_EXTERNAL_MEM, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                // The cast relies on this listener being registered under R_ID_CLEAN_EXTERNAL_MEM.
                final RIDCleanExternalMem commandClean = (RIDCleanExternalMem) command;
                if(!commandClean.isSuccess()){
                    GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Could not clean external memory"));
                }
                // Runs whether or not the clean succeeded, so a failure leaves the panel usable
                // after the error message.
                setEnabled(true);
            }
            @Override
            public String toString() {
                return "RIDCleanExternalMem Listener";
            }
        });

        // Register clean internal memory listener
        this.registerSc504CommandListener(Sc504CommDefs.R_ID_CLEAN_INTERNAL_MEM, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDCleanInternalMem commandClean = (RIDCleanInternalMem) command;
                if(!commandClean.isSuccess()){
                    GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Could not clean internal memory"));
                }
                setEnabled(true);
            }
            @Override
            public String toString() {
                return "RIDCleanInternalMem Listener";
            }
        });

        // Register delete media listener
        this.registerSc504CommandListener(Sc504CommDefs.R_ID_DELETE_LOCAL_MEDIA, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                // The cast relies on this listener being registered under R_ID_DELETE_LOCAL_MEDIA.
                RIDDeleteLocalMedia iDelete = (RIDDeleteLocalMedia) command;
                if(!iDelete.isSuccess()) {
                    GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Error deleting file(s)"));
                }
                setEnabled(true);
            }
            @Override
            public String toString() {
                return "RIDDeleteLocalMedia Listener";
            }
        });

        // After a media upload on TC 506 Midia, reload and refresh the media list with a delay
        this.registerSc504CommandListener(Sc504CommDefs.R_ID_V_SEND_FILE, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                // Acts only for replies on this panel's own connection and only on TC_506_MIDIA;
                // the other terminal types refresh immediately in the upload dialog's onClose.
                if (connection == getConnection() && connection.getTerminalType() == TerminalType.TC_506_MIDIA) {
                    if (update) {
                        // A single 3000 ms shot on Application.EVENT_LOOP, then reload and list
                        // request. update is not cleared here, so each later R_ID_V_SEND_FILE
                        // reply schedules another refresh until New is pressed again.
                        Timer.startSingleshot(Application.EVENT_LOOP, 3000L, new Timer.TimerListener() {
                            @Override
                            public void onTimeout(Timer timer) {
                                AbstractTcConnection connection = getConnection();
                                connection.writeCommand(new IDReloadADV());
                                //  Request updated Medias config file
                                Sc504Utils.requestAllMediasConf(connection);
                            }
                        });
                    }
                }
            }
        });

        // Register file received listener
        this.registerListener(new Sc504Connection.FileReceiveListener() {
            @Override
            public void onReceivingFile(Sc504Connection connection, String filepath, double progress, int filesize) {
            }

            @Override
            public void onFileReceived(Sc504Connection connection, RIDvRecvFile response) {
                // Only the all_medias.conf reply rebuilds the table. Other received files leave it
                // untouched; a not-found all_medias.conf is reported and enables the panel again.
                if (response.isFound() && response.getReceivedFile().getName().equals(ALL_MEDIAS_CONF_FILENAME)) {
                    // Clear table
                    model.setRowCount(0);
                    try {
                        // Parses received file
                        GrouppedSettings allMediasConf = GrouppedSettings.load(response.getReceivedFile());
                        // Fills table for internal memory medias
                        Settings intMemGroup = allMediasConf.getSection(INT_MEM);
                        if (intMemGroup != null) {
                            // Only the entry values, the file paths, become rows; keys are
                            // ignored. INT_MEM rows are added before SDCARD1 rows. For example, an
                            // INT_MEM value "a.jpg" becomes the row ("Internal memory" translated,
                            // "a.jpg").
                            for (Map.Entry<String, String> entry : intMemGroup.entrySet()) {
                                addMedia(J18N.tr(INT_MEM_TITLE), entry.getValue());
                            }
                        }
                        // Fills table for external memory medias
                        Settings sdCardGroup = allMediasConf.getSection(SDCARD1);
                        if (sdCardGroup != null) {
                            for (Map.Entry<String, String> entry : sdCardGroup.entrySet()) {
                                addMedia(J18N.tr(SDCARD1_TITLE), entry.getValue());
                            }
                        }
                        //  Enable all controls (if it was previously disabled)
                        setEnabled(true);
                    }
                    catch (IOException e) {
                        GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Error parsing %s: %s", ALL_MEDIAS_CONF_FILENAME, e.getMessage()));
                    }
                }
                else if (!response.isFound() && response.getFilename() != null && response.getFilename().endsWith(ALL_MEDIAS_CONF_FILENAME)) {
                    GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("File not found: %s", ALL_MEDIAS_CONF_FILENAME));
                    setEnabled(true);
                }
            }

            @Override
            public String toString() {
                return "FileReceiveListener";
            }
        });
    }

    /**
     * addRow already notifies the table of the inserted row. This variant adds nothing more, since
     * it is used in bulk while rebuilding.
     */
    private void addMedia(String storageLocationTitle, String filePath) {
        Vector<String> row = new Vector<String>();
        row.add(storageLocationTitle);
        row.add(filePath);
        this.model.addRow(row);
    }

    /**
     *  Adds a new media to the current list
     */
    public void addNewMedia(String storageLocationTitle, String filePath) {
        Vector<String> row = new Vector<String>();
        row.add(storageLocationTitle);
        row.add(filePath);
        this.model.addRow(row);
        // Besides the row insertion event, this announces a whole-table change to every model
        // listener.
        this.model.fireTableDataChanged();
    }

    private String[] getSelectedFilePaths() {
        // The null return is the "nothing selected" signal checked by the Delete action.
        if (this.table.getSelectedRow() == -1) {
            return null;
        }
        else {
            String[] paths;

            int[] selectedRows = this.table.getSelectedRows();
            paths = new String[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                Slide slide = this.getSlide(selectedRows[i]);
                // Produces "memory/file". For example, a row ("External memory", "b.png") on a
                // non-TC_504 terminal gives "SDCARD1/b.png".
                paths[i] = String.format("%s/%s", slide.getMemory(), slide.getMainFile());
            }

            return paths;
        }
    }

    /**
     * Slide here serves only to carry the memory and main file from one table row into the path
     * format.
     */
    private Slide getSlide(int row) {
        Slide slide = new Slide();
        slide.setMainFile((String) this.table.getModel().getValueAt(row, 1));
        if(this.getConnection().getTerminalType() != TerminalType.TC_504){
            // The comparison uses the translated title, so the locale must be the same when rows
            // are added and when they are read. Any other title maps to SDCARD1.
            if (((String) this.table.getModel().getValueAt(row, 0)).equals(J18N.tr(Sc504MediaPanel.INT_MEM_TITLE))) {
                slide.setMemory(Sc504MediaPanel.INT_MEM);
            }
            else {
                slide.setMemory(Sc504MediaPanel.SDCARD1);
            }
        }
        else {
            // On TC_504 the media sit in the IMAGES folder that AddMediaDialog uploads them to. A
            // selected row with main file "a.jpg" therefore yields the path "IMAGES/a.jpg".
            slide.setMemory(Sc504CommDefs.TERMINAL_INTERNAL_MEM_PREFIX_504);
        }

        return slide;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        //  "Delete" button should not be enabled when GuiPanel is being enabled/disabled.
        //  It is enabled only if GuiPanel is enabled *and* some row is selected.
        this.btnDel.setEnabled(enabled && this.table.getSelectedRow() != -1);

        // On TC_504 the panel ends up enabled and the table disabled whatever value is passed;
        // only btnDel follows the argument there.
        if (this.getConnection().getTerminalType().equals(TerminalType.TC_504)) {
            super.setEnabled(true);
            this.table.setEnabled(false);
        }
    }

    @Override
    public String toString() {
        // Identifies the instance by class name and hash code, for example
        // "Sc504MediaPanel#12345".
        return String.format("%s#%d", this.getClass().getSimpleName(), this.hashCode());
    }
}
