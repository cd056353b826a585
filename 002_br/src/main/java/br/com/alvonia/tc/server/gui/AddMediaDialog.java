/*
 * Modal Swing dialog that lets an operator pick one or more media files and push them, or a reset
 * command, to a connected terminal, with layout, hint text and allowed extensions chosen from the
 * connection's TerminalType. The Browse action fills selectedFiles and the read-only path field,
 * then verificaTiposDeMidia and alteraConfigsDeDuracao hide the duration controls when the
 * selection matched only video suffixes. The constructor builds every panel and ends with __init,
 * which shows either the storage panel or the exhibition-options panel and rejects terminal types
 * outside its list. OK dispatches on terminal type and connection class: Sc501 connections get a
 * Gif or Img command built from the first selected file and the spinner values, or a raw reset
 * header. Sc504 file sends in __doOkSc504 report through a shared FileSendListener that drives the
 * progress bar and closes the dialog when every file completes or one fails.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.customer.PassParameter;
import br.com.alvonia.tc.server.gui.util.EnumCombo;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.com.alvonia.tc.server.protocol.sc501.commands.Img;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSendFile;
import br.com.alvonia.tc.server.util.ImageUtils;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * All UI fields are final and assigned once in the constructor; the connection is read back
 * through the inherited getConnection() by every handler below.
 */
public class AddMediaDialog extends GuiTcDialog {
    private static final int     DEFAULT_DURATION    = 1;
    private static final int     DEFAULT_REPETITIONS = 0;
    /**
     * Separator placed between absolute paths when several files are shown in txtFile, e.g.
     * "/m/a.gif; /m/b.gif".
     */
    private static final String  FILE_DELIMITER      = "; ";

    /**
     * Static, so the folder of the first file picked in any instance becomes the starting folder
     * of every later chooser in this JVM; it starts at the user's home directory.
     */
    private static       File    lastDir             = new File(System.getProperty("user.home"));

    /**
     * Chooser extensions used when the terminal type is null or has no specific case in the filter
     * switch.
     */
    private static final String[] DEFAULT_MEDIA_SUFFIXES      = new String[] { "jpg", "png", "bmp", "mp4", "gif",
            "avi" };
    /**
     * Shared by TC_505 and TC_507 in the chooser filter.
     */
    private static final String[] DEFAULT_505_MEDIA_SUFFIXES  = new String[] { "bmp", "gif" };
    /**
     * Chooser extensions for TC_506_MIDIA.
     */
    private static final String[] DEFAULT_506M_MEDIA_SUFFIXES = new String[] { "jpg", "png", "bmp", "gif", "avi" };
    /**
     * TC_406 accepts only gif files in the chooser.
     */
    private static final String[] TC_406_MEDIA_SUFFIXES       = new String[] { "gif" };
    /**
     * Together with DEFAULT_VIDEO_SUFFIXES these are read only by verificaTiposDeMidia to classify
     * the chosen paths; they do not filter the chooser.
     */
    private static final String[] DEFAULT_IMAGE_SUFFIXES      = new String[] { "jpg", "png", "bmp", "gif" };
    private static final String[] DEFAULT_VIDEO_SUFFIXES      = new String[] { "avi", "mp4" };

    private final JPanel     contentPanel        = new GuiPanel();
    private final JPanel     fileChooserPanel;
    private final JLabel     lblFile;
    private final JLabel     lblObs;
    private final JTextField txtFile;
    private final JButton    btnBrowse;
    private final JPanel     storagePanel;
    private final ButtonGroup btnGroup;
    private final JRadioButton rdbtnInternal;
    private final JRadioButton rdbtnExternal;

    private final JPanel     exhibOptionsPanel;
    private final JLabel     lblRepetitions;
    private final JLabel     lblDuration;
    private final JLabel     lblExhibMode;
    private final JSpinner   repetitionSpinner;
    private final JSpinner   durationSpinner;
    private final EnumCombo<Gif.ExhibitionMode> cmbExhibMode;
    private final JPanel     buttonPane;

    /**
     * Hidden until the first onSendProgress callback shows it; its value is the overall send
     * fraction times 100, matching the default 0 to 100 range of a JProgressBar.
     */
    private final JProgressBar progressBar;

    /**
     * Files from the latest approved chooser selection. The Sc501 handlers use only the first
     * entry, while the Sc504 handlers loop over all of them.
     */
    private final List<File> selectedFiles       = new LinkedList<File>();
    /**
     * Flags written by verificaTiposDeMidia and read by alteraConfigsDeDuracao: temVideos when
     * only video suffixes matched, videosEFotos when both kinds matched.
     */
    private boolean temVideos = false;
    private boolean videosEFotos = false;
    /**
     * Scratch counters for verificaTiposDeMidia; reset to zero at the end of each call, so no
     * count carries over to the next call.
     */
    int videoCont = 0;
    int imageCont = 0;
    /**
     * Path and name of fileChooser.getSelectedFile() from the last approved selection, set at the
     * end of the Browse handler.
     */
    String filePath;
    String fileName;

    /**
     * The title reads the host address and terminal name, so the connection and its terminal must
     * both be set; the final __init call can throw UnsupportedOperationException out of the
     * constructor.
     */
    public AddMediaDialog(TcConnection connection) {
        super(connection);

        if (connection == null) {
            __init();
        }

        // Modal, so showing the dialog blocks the caller until OK, Cancel or a send callback
        // disposes it.
        setModal(true);
        setResizable(false);
        setTitle(J18N.tr("Add Media - %s (%s)",
                connection.getInetAddress().getHostAddress(),
                connection.getTerminal().getTcName()));
        getContentPane().setLayout(new BorderLayout());
        GridBagLayout gbl_contentPanel = new GridBagLayout();
        // The three weighted rows hold the file chooser, storage and exhibition-option panels and
        // share any spare height equally.
        gbl_contentPanel.rowWeights = new double[] { 1.0, 1.0, 1.0 };
        gbl_contentPanel.columnWeights = new double[] { 1.0 };
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.setLayout(gbl_contentPanel);
        btnGroup= new ButtonGroup();
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        //Painel Selecionar Arquivo
        fileChooserPanel = new GuiPanel();
        fileChooserPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagConstraints gbc_fileChooserPanel = new GridBagConstraints();
        gbc_fileChooserPanel.fill = GridBagConstraints.BOTH;
        gbc_fileChooserPanel.gridx = 0;
        gbc_fileChooserPanel.gridy = 0;
        contentPanel.add(fileChooserPanel, gbc_fileChooserPanel);
        GridBagLayout gbl_fileChooserPanel = new GridBagLayout();
        gbl_fileChooserPanel.columnWeights = new double[] { 0.0, 1.0, 0.0 };
        gbl_fileChooserPanel.rowWeights = new double[] { 0.0 };
        fileChooserPanel.setLayout(gbl_fileChooserPanel);

        lblFile = new JLabel(J18N.tr("File") + ":");
        GridBagConstraints gbc_lblFile = new GridBagConstraints();
        gbc_lblFile.anchor = GridBagConstraints.WEST;
        gbc_lblFile.gridx = 0;
        gbc_lblFile.gridy = 0;
        fileChooserPanel.add(lblFile, gbc_lblFile);

        txtFile = new JTextField();

        String resolucao = "";

        txtFile.setEditable(false);
        txtFile.setColumns(25);
        GridBagConstraints gbc_txtFile = new GridBagConstraints();
        gbc_txtFile.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtFile.insets = new Insets(0, 5, 0, 0);
        gbc_txtFile.gridx = 1;
        gbc_txtFile.gridy = 0;
        fileChooserPanel.add(txtFile, gbc_txtFile);

        btnBrowse = new JButton(J18N.tr("Browse") + "...");
        btnBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Must run before the JFileChooser is built, because the chooser reads these
                // UIManager keys while creating its UI; a chooser made earlier would keep the old
                // texts.
                setLanguageFileChooser();

                JFileChooser fileChooser = new JFileChooser();
                // Takes the chooser's enabled inner JList and removes the first item of its
                // context menu; getComponentPopupMenu returns null when no popup is set, so this
                // relies on the look and feel installing one.
                JList list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", Boolean.valueOf(true));
                JPopupMenu popup = list.getComponentPopupMenu();
                popup.remove(0);
                // Disables every toggle button found inside the chooser, as done by
                // disableComponent below.
                disableComponent(fileChooser);

                fileChooser.setCurrentDirectory(lastDir);
                // Multi-selection lets getSelectedFiles return several files, all of which go into
                // selectedFiles.
                fileChooser.setMultiSelectionEnabled(true);
                // The null test must come first because a switch on a null enum value throws
                // NullPointerException.
                if (null == getConnection().getTerminalType())
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files"), DEFAULT_MEDIA_SUFFIXES));
                else
                switch (getConnection().getTerminalType()) {
                case TC_506_MIDIA:
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files"), DEFAULT_506M_MEDIA_SUFFIXES));
                	break;
                case  TC_406:
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.gif)", TC_406_MEDIA_SUFFIXES));
                    break;
                // TC_505 and TC_507 get the same bmp/gif filter; any other non-null type falls to
                // the default list.
                case TC_505:
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.bmp, .gif)", DEFAULT_505_MEDIA_SUFFIXES));
                    break;
                case TC_507:
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.bmp, .gif)", DEFAULT_505_MEDIA_SUFFIXES));
                    break;
                default:
                    fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files"), DEFAULT_MEDIA_SUFFIXES));
                    break;
                }

                // showOpenDialog blocks until the user approves or cancels; a cancel leaves the
                // previous selection and text untouched.
                int result = fileChooser.showOpenDialog(AddMediaDialog.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    // The field is cleared so a new selection replaces the previous one instead of
                    // extending it.
                    selectedFiles.clear();
                    // This local array shadows the field of the same name, which is why the field
                    // is reached through AddMediaDialog.this below.
                    File[] selectedFiles = fileChooser.getSelectedFiles();
                    StringBuilder filePaths    = new StringBuilder();
                    ImageUtils.getInstance();


                    for (int i = 0; i < selectedFiles.length; i++) {

                        // Only the first file's parent folder is stored in the static lastDir.
                        if (i == 0) {
                            lastDir = selectedFiles[i].getParentFile();
                        }
                        if (i > 0) {
                            filePaths.append(FILE_DELIMITER);
                        }

                        File file = selectedFiles[i];
                        filePaths.append(file.getAbsolutePath());
                        // Called once per file with the joined text so far, so the final call sees
                        // every chosen path.
                        verificaTiposDeMidia(filePaths);
                        AddMediaDialog.this.selectedFiles.add(file);
                    }

                    // Runs after the whole loop so the duration controls reflect the flags left by
                    // the last classification.
                    alteraConfigsDeDuracao();
                    txtFile.setText(filePaths.toString());

                    // With multi-selection these fields take only the chooser's single
                    // getSelectedFile() result, not the whole list held in selectedFiles.
                    filePath = fileChooser.getSelectedFile().getPath();
                    fileName = fileChooser.getSelectedFile().getName();
                    PassParameter param = new PassParameter();
                    param.setFileName(fileName);
                    param.setFilePath(filePath);
                }

            }
            /** Metodo que desabilita o menu de selecao de pastas como aba de arquivos recentes e desktop
             */
            public void disableComponent(Container c){
            	// Walks the tree depth-first: a JToggleButton is disabled and not descended into,
            	// because it is tested before the Container branch, while any other container is
            	// searched recursively.
            	int len = c.getComponentCount();
            	for (int i = 0; i < len; i++) {
            		Component comp = c.getComponent(i);
            		if (comp instanceof JToggleButton) {
					comp.setEnabled(false);
            		}
            		else if (comp instanceof Container) {
            			disableComponent((Container) comp);
            		}
            	}
            }
            /**
             *  Traduz os textos do seletor de arquivos.
             */
            private void setLanguageFileChooser(){
            	// UIManager entries are global defaults, so these texts also apply to any other
            	// JFileChooser created later in the application.
            	UIManager.put("FileChooser.openDialogTitleText", J18N.tr("Open"));
            	UIManager.put("FileChooser.lookInLabelText", J18N.tr("Look in:"));
            	UIManager.put("FileChooser.fileNameLabelText", J18N.tr("File Name:"));
            	UIManager.put("FileChooser.filesOfTypeLabelText", J18N.tr("Files of Type:"));
            	UIManager.put("FileChooser.openButtonText", J18N.tr("Open"));
            	UIManager.put("FileChooser.cancelButtonText", J18N.tr("Cancel"));
            	UIManager.put("FileChooser.upFolderToolTipText", J18N.tr("Up One Level"));
            	UIManager.put("FileChooser.newFolderToolTipText", J18N.tr("Create New Folder"));
            	UIManager.put("FileChooser.listViewButtonToolTipText", J18N.tr("List"));
            	UIManager.put("FileChooser.detailsViewButtonToolTipText", J18N.tr("Details"));
            	UIManager.put("FileChooser.openButtonToolTipText", J18N.tr("Open selected file"));
            	UIManager.put("FileChooser.cancelButtonToolTipText", J18N.tr("Abort file chooser dialog"));
            	UIManager.put("FileChooser.newFolderErrorText", J18N.tr("Error creating new folder"));
            	UIManager.put("FileChooser.viewMenuLabelText", J18N.tr("View"));
            	UIManager.put("FileChooser.refreshActionLabelText", J18N.tr("Refresh"));
            	UIManager.put("FileChooser.newFolderActionLabelText", J18N.tr("New Folder"));
            	UIManager.put("FileChooser.detailsViewActionLabelText", J18N.tr("Details"));
            	UIManager.put("FileChooser.listViewActionLabelText", J18N.tr("List"));
            	UIManager.put("FileChooser.acceptAllFileFilterText", J18N.tr("All Files"));
			}
        });

        GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
        gbc_btnBrowse.insets = new Insets(0, 5, 0, 0);
        gbc_btnBrowse.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnBrowse.gridx = 2;
        gbc_btnBrowse.gridy = 0;
        fileChooserPanel.add(btnBrowse, gbc_btnBrowse);

        // Hint under the path field: TC_406 shows size 32 - 192 KBytes and 320x240; TC_505 and
        // TC_507 show 128x64; of the rest, TC_504 shows 320x240 and every other type 480x272.
        if (connection.getTerminalType() == TerminalType.TC_406) {
            lblObs = new JLabel(J18N.tr("Size") + " : 32 - 192 KBytes   |   " + J18N.tr("Resolution")+" : 320x240 pixels", SwingConstants.CENTER);
        }
        else if ( (connection.getTerminalType() == TerminalType.TC_507 ) || ( connection.getTerminalType() == TerminalType.TC_505 ) ) {
            resolucao = "128x64 pixels";
            lblObs = new JLabel(J18N.tr("Resolution") + " : "+ resolucao, SwingConstants.CENTER);
        }
        else {
            resolucao =  connection.getTerminalType() == TerminalType.TC_504 ? "320x240 pixels" : "480x272 pixels";
            lblObs = new JLabel(J18N.tr("Resolution") + " : "+ resolucao, SwingConstants.CENTER);
        }
        lblObs.setBorder(null);
        lblObs.setHorizontalTextPosition(SwingConstants.CENTER);
        lblObs.setVerticalTextPosition(SwingConstants.BOTTOM);
        GridBagConstraints gbc_label = new GridBagConstraints();
        gbc_label.fill = GridBagConstraints.BOTH;
        gbc_label.gridx = 1;
        gbc_label.gridy = 2;
        fileChooserPanel.add(lblObs, gbc_label);

        //Painel Armazenamento
        storagePanel = new GuiPanel();

        storagePanel.setBorder(
                new TitledBorder(null, J18N.tr("Storage"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_storagePanel = new GridBagConstraints();
        gbc_storagePanel.insets = new Insets(5, 0, 0, 0);
        gbc_storagePanel.fill = GridBagConstraints.BOTH;
        gbc_storagePanel.gridx = 0;
        gbc_storagePanel.gridy = 1;
        contentPanel.add(storagePanel, gbc_storagePanel);
        storagePanel.setLayout(new GridLayout(2, 1, 5, 5));

        rdbtnInternal = new JRadioButton(J18N.tr("Internal"));
        storagePanel.add(rdbtnInternal);
        btnGroup.add(rdbtnInternal);

        rdbtnExternal = new JRadioButton(J18N.tr("External"));
        storagePanel.add(rdbtnExternal);
        btnGroup.add(rdbtnExternal);

        // For TC_504 the two options are relabelled and External is disabled, so the Internal
        // button selected below stays the only choice.
        if (connection.getTerminalType() == TerminalType.TC_504) {
            rdbtnInternal.setText(J18N.tr("Advertising"));
            rdbtnExternal.setText(J18N.tr("PreImage"));
            rdbtnExternal.setEnabled(false);
        }

        // The ButtonGroup keeps at most one of the two selected; Internal is the starting choice
        // for every terminal type.
        rdbtnInternal.setSelected(true);

        //Painel Opções de exibição
        exhibOptionsPanel = new GuiPanel();
        exhibOptionsPanel.setBorder(
                new TitledBorder(null, J18N.tr("Exhibition options"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_exhibOptionsPanel = new GridBagConstraints();
        gbc_exhibOptionsPanel.insets = new Insets(5, 0, 0, 0);
        gbc_exhibOptionsPanel.fill = GridBagConstraints.BOTH;
        gbc_exhibOptionsPanel.gridx = 0;
        gbc_exhibOptionsPanel.gridy = 2;
        contentPanel.add(exhibOptionsPanel, gbc_exhibOptionsPanel);

        GridBagLayout gbl_exhibOptionsPanel = new GridBagLayout();
        gbl_exhibOptionsPanel.columnWeights = new double[] { 0.0, 0.0, 1.0 };
        gbl_exhibOptionsPanel.rowWeights = new double[] { 1.0, 1.0 };
        exhibOptionsPanel.setLayout(gbl_exhibOptionsPanel);

        lblDuration = new JLabel(J18N.tr("Duration") + ":");
        GridBagConstraints gbc_lblDuration = new GridBagConstraints();
        gbc_lblDuration.insets = new Insets(5, 5, 0, 0);
        gbc_lblDuration.anchor = GridBagConstraints.NORTHWEST;
        gbc_lblDuration.gridx = 0;
        gbc_lblDuration.gridy = 0;

        exhibOptionsPanel.add(lblDuration, gbc_lblDuration);
        durationSpinner = new JSpinner();
        // Duration starts at 1 and is limited to 1..60 in steps of 1; the repetition spinner below
        // allows 0..60 starting at 0.
        durationSpinner.setModel(new SpinnerNumberModel(1, 1, 60, 1));
        GridBagConstraints gbc_durationSpinner = new GridBagConstraints();
        gbc_durationSpinner.insets = new Insets(5, 5, 0, 0);
        gbc_durationSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_durationSpinner.gridx = 1;
        gbc_durationSpinner.gridy = 0;
        exhibOptionsPanel.add(durationSpinner, gbc_durationSpinner);

        Component horizontalStrut = Box.createHorizontalStrut(20);
        GridBagConstraints gbc_horizontalStrut = new GridBagConstraints();
        gbc_horizontalStrut.fill = GridBagConstraints.HORIZONTAL;
        gbc_horizontalStrut.insets = new Insets(5, 5, 0, 5);
        gbc_horizontalStrut.gridx = 2;
        gbc_horizontalStrut.gridy = 0;
        exhibOptionsPanel.add(horizontalStrut, gbc_horizontalStrut);

        lblRepetitions = new JLabel(J18N.tr("Repetitions") + ":");
        GridBagConstraints gbc_lblRepetitions = new GridBagConstraints();
        gbc_lblRepetitions.anchor = GridBagConstraints.WEST;
        gbc_lblRepetitions.insets = new Insets(5, 5, 5, 0);
        gbc_lblRepetitions.gridx = 0;
        gbc_lblRepetitions.gridy = 1;
        exhibOptionsPanel.add(lblRepetitions, gbc_lblRepetitions);

        repetitionSpinner = new JSpinner();
        repetitionSpinner.setModel(new SpinnerNumberModel(0, 0, 60, 1));

        GridBagConstraints gbc_repetitionSpinner = new GridBagConstraints();
        gbc_repetitionSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_repetitionSpinner.insets = new Insets(5, 5, 5, 0);
        gbc_repetitionSpinner.gridx = 1;
        gbc_repetitionSpinner.gridy = 1;
        exhibOptionsPanel.add(repetitionSpinner, gbc_repetitionSpinner);

        lblExhibMode = new JLabel(J18N.tr("Exhibition Mode") + ":");
        GridBagConstraints gbc_lblExhibMode = new GridBagConstraints();
        gbc_lblExhibMode.anchor = GridBagConstraints.EAST;
        gbc_lblExhibMode.insets = new Insets(5, 5, 0, 5);
        gbc_lblExhibMode.gridx = 2;
        gbc_lblExhibMode.gridy = 0;
        exhibOptionsPanel.add(lblExhibMode, gbc_lblExhibMode);

        cmbExhibMode = new EnumCombo<>(Gif.ExhibitionMode.class);
        // QUERY is removed so it cannot be chosen here; IMMEDIATELY is the starting mode, and
        // RESET is the only mode the Sc501 handlers accept without a selected file.
        cmbExhibMode.removeItem(Gif.ExhibitionMode.QUERY);
        cmbExhibMode.setSelectedItem(Gif.ExhibitionMode.IMMEDIATELY);
        GridBagConstraints gbc_cmbExhibMode = new GridBagConstraints();
        gbc_cmbExhibMode.insets = new Insets(0, 0, 0, 0);
        gbc_cmbExhibMode.fill = GridBagConstraints.WEST;
        gbc_cmbExhibMode.gridx = 3;
        gbc_cmbExhibMode.gridy = 0;
        exhibOptionsPanel.add(cmbExhibMode, gbc_cmbExhibMode);

        //Status
        GridBagConstraints gbc_lblStatus = new GridBagConstraints();
        gbc_lblStatus.insets = new Insets(5, 0, 0, 0);
        gbc_lblStatus.fill = GridBagConstraints.HORIZONTAL;
        progressBar = new JProgressBar();
        progressBar.setVisible(false);
        gbc_lblStatus.gridx = 0;
        gbc_lblStatus.gridy = 3;
        gbc_lblStatus.weightx = 0d;
        contentPanel.add(progressBar, gbc_lblStatus);

        //Botões de Ação
        buttonPane = new GuiPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JLabel lblInfo = new JLabel(J18N.tr("Verify if or propaganda module is enabled not query terminal."));
        GridBagConstraints gbc_lblInfo = new GridBagConstraints();
        gbc_lblInfo.anchor = GridBagConstraints.WEST;
        gbc_lblInfo.insets = new Insets(5, 5, 5, 0);
        gbc_lblInfo.gridx = 0;
        gbc_lblInfo.gridy = 0;
        buttonPane.add(lblInfo, gbc_lblInfo);

        JButton btnOk = new JButton(J18N.tr("OK"));

        GridBagConstraints gbc_btnOk = new GridBagConstraints();
        gbc_btnOk.anchor = GridBagConstraints.WEST;
        gbc_btnOk.insets = new Insets(5, 5, 5, 0);
        gbc_btnOk.gridx = 0;
        gbc_btnOk.gridy = 1;
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // TC_504 goes straight to __doOkTC504; every other type goes through __doOk, which
                // dispatches on the connection class.
                if (connection.getTerminalType() == TerminalType.TC_504)
                    __doOkTC504();
                else
                    __doOk();
            }
        });

        if (connection.getTerminalType() == TerminalType.TC_504) {
            btnOk.setText("Add");
        }

        buttonPane.add(btnOk, gbc_btnOk);

        JButton btnCancel = new JButton(J18N.tr("Cancel"));
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.anchor = GridBagConstraints.WEST;
        gbc_btnCancel.insets = new Insets(5, 5, 5, 0);
        gbc_btnCancel.gridx = 1;
        gbc_btnCancel.gridy = 1;
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel only closes the dialog; nothing is sent to the terminal.
                dispose();
            }
        });
        buttonPane.add(btnCancel, gbc_btnCancel);
        setDefaultButton(btnOk);
        setCancelButton(btnCancel);

        __init();
    }

    /**
     * Lists the supported terminal types; any other type throws UnsupportedOperationException,
     * which leaves the constructor unfinished.
     */
    private void __init() {
        TerminalType terminalType = getConnection().getTerminal().getType();

        // inicialização das janelas de ADD MEDIA
        switch (terminalType) {
            case TC_506_MIDIA:
            case TC_406:
            case TC_505:
            case TC_507:
            case TC_504:
            case TC_508:
                // só mostra painel de armazenamento se for TC-504, TC-506 ou TC-508
                boolean showStorageOptions = (
                        (terminalType == TerminalType.TC_504) ||
                        (terminalType == TerminalType.TC_506_MIDIA) ||
                        (terminalType == TerminalType.TC_508) );
                // Exactly one of the two panels is visible: storage for TC_504, TC_506_MIDIA and
                // TC_508, exhibition options (duration, repetitions, mode) for TC_406, TC_505 and
                // TC_507.
                storagePanel.setVisible(showStorageOptions);
                exhibOptionsPanel.setVisible(!showStorageOptions);
                // pack() resizes the window to the panels left visible.
                pack();
                break;
            default:
                throw new UnsupportedOperationException("Unsupported terminal type: " +  terminalType.name());
        }
    }

    /**
     * Sc504 connections only record the storage choice and close; Sc501 connections send right
     * away and leave the dialog open; any other connection class throws
     * UnsupportedOperationException.
     */
    private void __doOk() {
        TcConnection connection = getConnection();
        if (connection instanceof Sc504Connection) {
            // marca internalMemory
            PassParameter.setInternalMemory(rdbtnInternal.isSelected());
            dispose();
        } else if (connection instanceof Sc501Connection) {

            // TC_406 takes the Gif path; every other Sc501 terminal takes the Img path.
            if (connection.getTerminalType().equals(TerminalType.TC_406)) {
                __doSendGifTc406();
            }
            else {
                __doOkSc501();
            }
        } else {
            throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
        }
    }

    /**
     * Sends one Gif command for the first selected file, or a raw reset header when the mode is
     * RESET; the dialog is not disposed, so it stays open afterwards.
     */
    private void __doSendGifTc406() {
        Log.debug(J18N.tr("SENDING GIF TO TC406"));
        Sc501Connection connection = (Sc501Connection) getConnection();
        Gif.ExhibitionMode selectedMode = (Gif.ExhibitionMode) cmbExhibMode.getSelectedItem();

        // A missing file is an error only when the mode is not RESET, because the reset header
        // carries no file.
        if ((selectedFiles == null || selectedFiles.size() == 0) && !selectedMode.toString().equals("RESET")) {
            GuiUtils.showErrorMessage(this, J18N.tr("Select a gif first"));
        }
        else {
            try {
                // commitEdit copies text still being typed in a spinner into its model before
                // getValue; invalid text throws ParseException, which is logged at SEVERE and
                // stops the send.
                repetitionSpinner.commitEdit();
                int repetitions = ((Integer) repetitionSpinner.getValue()).intValue();
                durationSpinner.commitEdit();
                int duration = ((Integer) durationSpinner.getValue()).intValue();

                if (selectedMode.toString().equals("RESET")) {
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", "NULL",
                            Integer.valueOf(repetitions), Integer.valueOf(duration), selectedMode));

                    DataBuffer dataBuffer = new DataBuffer();

                    // Traced: "#gif" + "FF" + "00" + "00" + "000000" + "0000", i.e. "#gif" then FF
                    // and fourteen zeros; byte 0x17 is appended after it.
                    String header = new String();
                    header += "#gif";
                    header += String.format("%02X", 255);
                    header += String.format("%02X", 0);
                    header += String.format("%02X", 0);
                    header += String.format("%06X", 0);
                    header += String.format("%04X", 0);

                    dataBuffer.putString(header);
                    dataBuffer.put((byte)0x17);

                    // The reset buffer is written raw through write(), bypassing writeCommand and
                    // any Gif command object.
                    connection.write(dataBuffer.readBytes());
                }
                else {
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", selectedFiles.get(0),
                            Integer.valueOf(repetitions), Integer.valueOf(duration), selectedMode));
                    // Only selectedFiles.get(0) is sent; any further selected files are ignored on
                    // this path.
                    Gif gifCommand = new Gif(selectedFiles.get(0), selectedMode, repetitions, duration);
                    connection.writeCommand(gifCommand);
                }
            } catch (ParseException ex) {
                Logger.getLogger(AddMediaDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Like __doSendGifTc406 but for the other Sc501 terminals, mapping the chosen mode onto
     * Img.ExhibitionModeImg; again only the first selected file is used and the dialog stays open.
     */
    private void __doOkSc501() {
        Gif.ExhibitionMode selectedMode = (Gif.ExhibitionMode) cmbExhibMode.getSelectedItem();

        if ((selectedFiles == null || selectedFiles.size() == 0) && !selectedMode.toString().equals("RESET")) {
            GuiUtils.showErrorMessage(this, J18N.tr("Select a image first"));
        }
        else {
            try {
                // Set by the RESET case so the empty command list is not walked after the switch.
                boolean reset = false;
                repetitionSpinner.commitEdit();
                int repetitions = ((Integer) repetitionSpinner.getValue()).intValue();
                durationSpinner.commitEdit();
                int duration = ((Integer) durationSpinner.getValue()).intValue();

                if (selectedMode.toString().equals("RESET")) {
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", "NULL",
                            Integer.valueOf(repetitions), Integer.valueOf(duration), selectedMode));
                }
                else
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", selectedFiles.get(0),
                            Integer.valueOf(repetitions), Integer.valueOf(duration), selectedMode));

                Sc501Connection connection = (Sc501Connection) getConnection();
                connection.getTerminalType();
                List<Img> gifCmdList = new LinkedList<>();
                // Switches on the mode's string form; any mode other than IMMEDIATELY, LOOP or
                // RESET falls to default and is sent as IMMEDIATELY.
                switch (cmbExhibMode.getSelectedItem().toString()) {
                case "IMMEDIATELY":
                    gifCmdList.add(new Img(selectedFiles.get(0), Img.ExhibitionModeImg.IMMEDIATELY, repetitions, duration));
                    break;
                case "LOOP":
                    gifCmdList.add(new Img(selectedFiles.get(0), Img.ExhibitionModeImg.LOOP, repetitions, duration));
                    break;
                case "RESET":
                    DataBuffer dataBuffer = new DataBuffer();

                    // Traced: "#img" + "FF" + "00" + "00" + "00" + "0000" + "0000", i.e. "#img"
                    // then FF and fourteen zeros, followed by byte 0x17 and written raw.
                    String header = new String();
                    header += "#img";
                    header += String.format("%02X", 255);
                    header += String.format("%02X", 0);
                    header += String.format("%02X", 0);
                    header += String.format("%02X", 0);
                    header += String.format("%04X", 0);
                    header += String.format("%04X", 0);

                    dataBuffer.putString(header);
                    dataBuffer.put((byte)0x17);

                    connection.write(dataBuffer.readBytes());
                    reset = true;
                    break;
                default:
                    gifCmdList.add(new Img(selectedFiles.get(0), Img.ExhibitionModeImg.IMMEDIATELY, repetitions, duration));
                    break;
                }

                // Commands are queued in gifCmdList and written after the switch; each case adds
                // at most one.
                if (!reset) {
                    for (Img img : gifCmdList) {
                        connection.writeCommand(img);
                    }
                }

            } catch (ParseException ex) {
                Logger.getLogger(AddMediaDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * An empty selection shows an error and closes the dialog. Otherwise the file sizes are
     * summed, a destination string is built per file, and the panels are disabled before the
     * dialog closes.
     */
    private void __doOkTC504() {
        final Sc504Connection sc504Connection = (Sc504Connection) getConnection();

        if (selectedFiles == null || selectedFiles.size() == 0) {
            GuiUtils.showErrorMessage(this, J18N.tr("Select one or more files first"));
            dispose();
            return;
        }

        // Sum of all selected file lengths in bytes; each file's share of the progress bar is its
        // length divided by this total.
        long totalSize = 0;

        for (File file : selectedFiles)
            totalSize += file.length();

        // Copied into a final local because the local listener class below captures it.
        final long fTotalSize = totalSize;

        // One instance is shared by every file of a run, so its counters and progress fields
        // accumulate across files.
        class MyFileSendListener implements Sc504Connection.FileSendListener {
            double  currentFileOverallProgress = 0.0;
            double  totalOverallProgress       = 0.0;
            int     sentFileCount              = 0;
            boolean hasError                   = false;

            @Override
            public void onSendProgress(Sc504Connection connection, String destPath, File srcFile, double progress, int filesize) {
                // This file's weight times its progress. Traced: three files totalling 3000 bytes,
                // the first (500 bytes) finished at progress 1.0, the second (1000 bytes) at 0.5:
                // total 0.1667 plus current 1000/3000*0.5 = 0.1667, so the bar shows (int)33.33 =
                // 33.
                currentFileOverallProgress = (((double)filesize) / ((double) fTotalSize)) * progress;
                double tmpTotalOverallProgress = totalOverallProgress + currentFileOverallProgress;
                progressBar.setVisible(true);
                progressBar.setValue((int)(tmpTotalOverallProgress * 100.0d));
            }

            @Override
            public void onSendComplete(Sc504Connection connection, String destPath, File srcFile) {
                sentFileCount += 1;
                // Folds the last reported share of the finished file into the running total, so
                // the next file's progress starts from it.
                totalOverallProgress += currentFileOverallProgress;

                // Closes once the number of completions equals the number of selected files.
                if (sentFileCount == selectedFiles.size()) {
                    dispose(Boolean.valueOf(true));
                }

                Log.debug(J18N.tr("Command sent to %s: IDvSendFile(%s, %s)",
                        connection.getInetAddress().getHostAddress(), destPath, srcFile.getAbsolutePath()));
                Log.info(J18N.tr("Sent file \"%s\" to %s (%s)",
                        srcFile.getName(),
                        connection.getInetAddress().getHostAddress(),
                        connection.getTerminalType().name()));
            }

            @Override
            public void onError(Sc504Connection connection, String destPath, File srcFile, Throwable t) {
                GuiUtils.showErrorMessage(AddMediaDialog.this, J18N.tr("Error sendind data: %s", t.getMessage()));
                dispose(Boolean.valueOf(true));
                // Checked by the send loop before each next file, so files not yet started are
                // skipped after an error.
                hasError = true;
            }

            public boolean hasError() {
                return hasError;
            }
        }

        MyFileSendListener fileSendListener = new MyFileSendListener();

        for (File file : selectedFiles) {
            if (fileSendListener.hasError())
                break; // alguem gerou erro

            DataBuffer dataBuffer = new DataBuffer();

            // Internal selects the IMAGES/ prefix and the other button PREIMAGE/, each followed by
            // the bare file name, e.g. IMAGES/logo.gif.
            if (rdbtnInternal.isSelected()) {
                dataBuffer.putString("IMAGES/" + file.getName(), 128);
            } else {
                dataBuffer.putString("PREIMAGE/" + file.getName(), 128);
            }

            dataBuffer.readString();
        }

        contentPanel.setEnabled(false);
        buttonPane.setEnabled(false);
        dispose();
    }

    /**
     * Sends every selected file through sendFile with one shared listener. Unlike __doOkTC504, an
     * empty selection only shows the error and keeps the dialog open, and closing is left to the
     * listener's completion or error callback.
     */
    private void __doOkSc504() {
        Sc504Connection sc504Connection = (Sc504Connection) getConnection();

        if (selectedFiles == null || selectedFiles.size() == 0) {
            GuiUtils.showErrorMessage(this, J18N.tr("Select one or more files first"));
            return;
        }

        long totalSize = 0;

        for (File file : selectedFiles)
            totalSize += file.length();

        // Made final so the local listener class can capture it for its weighting.
        final long fTotalSize = totalSize;

        class MyFileSendListener implements Sc504Connection.FileSendListener {
            double  currentFileOverallProgress = 0.0;
            double  totalOverallProgress       = 0.0;
            int     sentFileCount              = 0;
            boolean hasError                   = false;

            @Override
            public void onSendProgress(Sc504Connection connection, String destPath, File srcFile, double progress, int filesize) {
                // Same weighting as in __doOkTC504: file length over total length, times the
                // reported progress.
                currentFileOverallProgress = (((double)filesize) / ((double) fTotalSize)) * progress;
                double tmpTotalOverallProgress = totalOverallProgress + currentFileOverallProgress;
                progressBar.setVisible(true);
                progressBar.setValue((int)(tmpTotalOverallProgress * 100.0d));
            }

            @Override
            public void onSendComplete(Sc504Connection connection, String destPath, File srcFile) {
                sentFileCount += 1;
                totalOverallProgress += currentFileOverallProgress;

                // The dialog closes only after the last selected file reports completion.
                if (sentFileCount == selectedFiles.size()) {
                    dispose(Boolean.valueOf(true));
                }

                Log.debug(J18N.tr("Command sent to %s: IDvSendFile(%s, %s)",
                        connection.getInetAddress().getHostAddress(), destPath, srcFile.getAbsolutePath()));
                Log.info(J18N.tr("Sent file \"%s\" to %s (%s)",
                        srcFile.getName(),
                        connection.getInetAddress().getHostAddress(),
                        connection.getTerminalType().name()));
            }

            @Override
            public void onError(Sc504Connection connection, String destPath, File srcFile, Throwable t) {
                GuiUtils.showErrorMessage(AddMediaDialog.this, J18N.tr("Error sendind data: %s", t.getMessage()));
                dispose(Boolean.valueOf(true));
                // Stops the loop in this method from starting further files once an error has been
                // reported.
                hasError = true;
            }

            public boolean hasError() {
                return hasError;
            }
        }

        MyFileSendListener fileSendListener = new MyFileSendListener();

        // Each iteration builds a destination string, then hands it with the local file to
        // sendFile.
        for (File file : selectedFiles) {
            if (fileSendListener.hasError())
                break; // alguem gerou erro

            DataBuffer dataBuffer = new DataBuffer();

            // TC_504 targets IMAGES/ and also registers the file with a new Sc504MediaPanel; other
            // Sc504 terminals use SDCARD1/ when External is selected and INT_MEM/ otherwise.
            if (sc504Connection.getTerminalType() == TerminalType.TC_504) {
                // também adiciona a mídia ao painel de mídias
                dataBuffer.putString("IMAGES/" + file.getName(), 128);
                Sc504MediaPanel edit = new Sc504MediaPanel(sc504Connection);
                edit.__addNewMedia( file.getPath(), file.getName() );
            } else {
                if (rdbtnExternal.isSelected()) {
                    dataBuffer.putString("SDCARD1/" + file.getName(), 128);
                } else {
                    dataBuffer.putString("INT_MEM/" + file.getName(), 128);
                }
            }

            // This local shadows the filePath field; it holds the destination string read back
            // from the buffer.
            String filePath = dataBuffer.readString();
            sc504Connection.sendFile(new IDvSendFile(filePath, file), fileSendListener);
        }

        // Disables the panels while transfers run; the dialog itself is closed by onSendComplete
        // or onError.
        contentPanel.setEnabled(false);
        buttonPane.setEnabled(false);
    }

    /**
     * For each image suffix, counts every video suffix found in the joined path text, adds one
     * when that image suffix is found, and updates the flags after each step. contains() matches
     * anywhere in the text, with no check for a dot or the end of a name. Traced: "/m/a.jpg;
     * /m/b.mp4" leaves both counters above zero, so videosEFotos becomes true and temVideos false;
     * "/m/clip.avi" alone makes temVideos true.
     */
    private void verificaTiposDeMidia(StringBuilder filePaths) {
        for (int j = 0;j < DEFAULT_IMAGE_SUFFIXES.length;j++) {
            for (int k = 0; k < DEFAULT_VIDEO_SUFFIXES.length; k++) {
                if (filePaths.toString().contains(DEFAULT_VIDEO_SUFFIXES[k])){
                    videoCont++;
                }
            }
            if (filePaths.toString().contains(DEFAULT_IMAGE_SUFFIXES[j])) {
                imageCont++;
            }

            if (videoCont > 0 && imageCont > 0) {
                temVideos = false;
                videosEFotos=true;
            }
            else if (videoCont > 0 && imageCont == 0) {
                temVideos = true;
            }
            else if (videoCont == 0 && imageCont > 0) {
                temVideos = false;
            }
        }
        // Reset here so each call counts from zero.
        videoCont = 0;
        imageCont = 0;
    }

    /**
     * Hides the duration label and spinner for a video-only selection (temVideos) and shows them
     * whenever temVideos is false, whatever videosEFotos holds.
     */
    private void alteraConfigsDeDuracao() {
        if (temVideos) {
           lblDuration.setVisible(false);
           durationSpinner.setVisible(false);
        }

        else if (videosEFotos || temVideos == false) {
            lblDuration.setVisible(true);
            durationSpinner.setVisible(true);
        }
    }
}
