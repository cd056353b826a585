package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.customer.PassParameter;
import br.com.alvonia.tc.server.gui.util.EnumCombo;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMediasQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.com.alvonia.tc.server.protocol.sc501.commands.Img;
import br.com.alvonia.tc.server.protocol.sc501.commands.Media;
import br.com.alvonia.tc.server.protocol.sc501.commands.MediaError;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSendFile;
import br.org.mivenia.event.comm.Command;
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
import java.util.ArrayList;
import java.util.Arrays;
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
import javax.swing.JOptionPane;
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
 * Dialog box that sends media files to the connected terminal.
 *
 */
public class AddMediaDialog extends GuiTcDialog {

    /**
     * Version ID for the serialization of the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default duration for the <code>AddMediaDialog</code> duration spinner.
     */
    private static final int DEFAULT_DURATION = 1;

    /**
     * Default repetition for the <code>AddMediaDialog</code> repetition spinner.
     */
    private static final int DEFAULT_REPETITIONS = 0;

    private static final String FILE_DELIMITER = "; ";

    private int mediasToSend;

    private int okCounter = 0;

    /**
     * Sync object to block the access to the processing command lock object.
     */
    private Object syncObject = new Object();

    /**
     * Boolean to handle the processing command and also the command processor
     * state.
     */
    private boolean isSocketOpen = true;

    /**
     * Last directory to show in the file chooser dialog.
     */
    private static File lastDir = new File(System.getProperty("user.home"));

    /**
     * Default media suffixes for the media filter in the file chooser dialog.
     */
    private static final String[] DEFAULT_MEDIA_SUFFIXES = new String[]{"jpg", "png", "bmp", "mp4", "gif", "avi"};
    private static final String[] DEFAULT_505_MEDIA_SUFFIXES = new String[]{"bmp", "gif"};
    private static final String[] DEFAULT_506M_MEDIA_SUFFIXES = new String[]{"jpg", "png", "bmp", "gif", "avi"};

    /**
     * TC-406 supported media formats.
     */
    private static final String[] TC_406_MEDIA_SUFFIXES = new String[]{"gif"};

    /**
     * TC-506S supported media formats.
     */
    private static final String[] TC_506_S_MEDIA_SUFFIXES = new String[]{"gif"};

    /**
     * TC-506_E supported media formats.
     */
    private static final String[] TC_506_E_MEDIA_SUFFIXES = new String[]{"jpg", "bmp"};

    /**
     * TC-406_E supported media formats.
     */
    private static final String[] TC_406_E_MEDIA_SUFFIXES = new String[]{"jpg", "bmp"};

    /**
     * GB_600 supported media formats.
     */
    private static final String[] GB_600_MEDIA_SUFFIXES = new String[]{"3gp", "mp4", "ts", "mkv", "bmp", "gif", "jpg"};

    /**
     * Image and video suffixes used to detect the kind of the selected medias.
     */
    private static final String[] DEFAULT_IMAGE_SUFFIXES = new String[]{"jpg", "png", "bmp", "gif"};
    private static final String[] DEFAULT_VIDEO_SUFFIXES = new String[]{"avi", "mp4"};

    //--------------------------------------------------------------------------
    // File chooser
    //--------------------------------------------------------------------------

    /**
     * The content panel, i.e., the dialog panel holding the file chooser.
     */
    private final JPanel contentPanel = new GuiPanel();

    /**
     * The file chooser panel.
     */
    private final JPanel fileChooserPanel;

    /**
     * File label.
     */
    private final JLabel lblFile;

    /**
     * Observation label.
     */
    private final JLabel lblObs;

    /**
     * The path to the file to upload.
     */
    private final JTextField txtFile;

    /**
     * Button that shows a file chooser dialog to choose the file.
     */
    private final JButton btnBrowse;

    /**
     * OK button.
     */
    private final JButton btnOk;

    //--------------------------------------------------------------------------
    // Storage group
    //--------------------------------------------------------------------------

    /**
     * The storage panel.
     */
    private final JPanel storagePanel;

    /**
     * Button group that shows the internal and external media storage selection.
     */
    private final ButtonGroup btnGroup;

    /**
     * Radio button to store media files in internal memory.
     */
    private final JRadioButton rdbtnInternal;

    /**
     * Radio button to store media files in external memory.
     */
    private final JRadioButton rdbtnExternal;

    //--------------------------------------------------------------------------
    // Media exhibition options
    //--------------------------------------------------------------------------

    /**
     * The exhibition options panel.
     */
    private final JPanel exhibOptionsPanel;

    /**
     * Repetition label.
     */
    private final JLabel lblRepetitions;

    /**
     * Duration label.
     */
    private final JLabel lblDuration;

    /**
     * Exhibtion Mode label.
     */
    private final JLabel lblExhibMode;

    /**
     * Repetition spinner to choose the number of repetitions of the GIF image animation.
     */
    private final JSpinner repetitionSpinner;

    /**
     * Duration spinner to choose the duration for medias.
     */
    private final JSpinner durationSpinner;

    /**
     * Exhibition mode combo box to choose the exhibition mode.
     */
    private final EnumCombo<Gif.ExhibitionMode> cmbExhibMode;

    private int numberFileInTerminal;

    private Sc501EMediaValidation sc501EMediaValidation;

    /**
     * Buttons panel - content panel.
     */
    private final JPanel buttonPane;

    /**
     * Progress bar.
     */
    private final JProgressBar progressBar;

    private List<File> selectedFiles = new LinkedList<>();
    private boolean temVideos = false;
    private boolean videosEFotos = false;
    int videoCont = 0;
    int imageCont = 0;

    String filePath;
    String fileName;

    /**
     * Creates an <code>AddMediaDialog</code> dialog with the specified connection.
     *
     * @param connection the connection of the choosen terminal.
     */
    public AddMediaDialog(final AbstractTcConnection connection) {
        super(connection);

        if (connection==null) {
            init();
        }

        // The dialog is modal and not resizable.
        setModal(true);
        setResizable(false);

        // Dialog title.
        setTitle(J18N.tr("Add Media - %s (%s)", connection.getInetAddress().getHostAddress(),
                connection.getTerminal().getTcName()));

        // Configuring content pane.
        getContentPane().setLayout(new BorderLayout());

        // Content panel
        final GridBagLayout gblContentPanel = new GridBagLayout();
        gblContentPanel.rowWeights = new double[]{1.0, 1.0, 1.0};
        gblContentPanel.columnWeights = new double[]{1.0};
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPanel.setLayout(gblContentPanel);

        // Button group
        btnGroup = new ButtonGroup();

        // Content panel. Must be added to the dialog's content pane, after
        // it had been configured.
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        //----------------------------------------------------------------------
        // File panel.
        //----------------------------------------------------------------------

        // Panel.
        fileChooserPanel = new GuiPanel();
        fileChooserPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        final GridBagConstraints gbcFileChooserPanel = new GridBagConstraints();
        gbcFileChooserPanel.fill = GridBagConstraints.BOTH;
        gbcFileChooserPanel.gridx = 0;
        gbcFileChooserPanel.gridy = 0;
        contentPanel.add(fileChooserPanel, gbcFileChooserPanel);
        final GridBagLayout gblFileChooserPanel = new GridBagLayout();
        gblFileChooserPanel.columnWeights = new double[]{0.0, 1.0, 0.0};
        gblFileChooserPanel.rowWeights = new double[]{0.0};
        fileChooserPanel.setLayout(gblFileChooserPanel);

        // Label.
        lblFile = new JLabel(J18N.tr("File") + ":");
        final GridBagConstraints gbcLblFile = new GridBagConstraints();
        gbcLblFile.anchor = GridBagConstraints.WEST;
        gbcLblFile.gridx = 0;
        gbcLblFile.gridy = 0;
        fileChooserPanel.add(lblFile, gbcLblFile);

        // Text field.
        txtFile = new JTextField();
        txtFile.setEditable(false);
        txtFile.setColumns(25);
        final GridBagConstraints gbcTxtFile = new GridBagConstraints();
        gbcTxtFile.fill = GridBagConstraints.HORIZONTAL;
        gbcTxtFile.insets = new Insets(0, 5, 0, 0);
        gbcTxtFile.gridx = 1;
        gbcTxtFile.gridy = 0;
        fileChooserPanel.add(txtFile, gbcTxtFile);

        // Browse button.
        btnBrowse = new JButton(J18N.tr("Browse") + "...");

        btnBrowse.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setLanguageFileChooser();
                final JFileChooser fileChooser = new JFileChooser();
                JList<?> list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", Boolean.valueOf(true));
            
                // Remove the first entry of the file list context menu and
                // disable the chooser's toggle buttons.
                JPopupMenu popup = list.getComponentPopupMenu();
                popup.remove(0);
                disableComponent(fileChooser);
                
                fileChooser.setCurrentDirectory(lastDir);
                fileChooser.setMultiSelectionEnabled(true);

                filterChosen:{
                    if(null == getConnection().getTerminalType()) {
                        fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files"), DEFAULT_MEDIA_SUFFIXES));
                    } else {
                        switch (getConnection().getTerminalType()) {
                            case TC_506_MIDIA:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files"), DEFAULT_506M_MEDIA_SUFFIXES));
                                break filterChosen;
                            case TC_506_E:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.bmp, .jpg)", TC_506_E_MEDIA_SUFFIXES));
                                break filterChosen;
                            case TC_406_E:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.bmp, .jpg)", TC_406_E_MEDIA_SUFFIXES));
                                break filterChosen;
                            case TC_406:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.gif)", TC_406_MEDIA_SUFFIXES));
                                break;
                            case TC_506_S:
                                break;
                            case TC_505:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.bmp, .gif)", DEFAULT_505_MEDIA_SUFFIXES));
                                break filterChosen;
                            case TC_507:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.bmp, .gif)", DEFAULT_505_MEDIA_SUFFIXES));
                                break filterChosen;

                            default:
                                fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files"), DEFAULT_MEDIA_SUFFIXES));
                                break filterChosen;
                        }
                        // Reached by TC_406 and TC_506_S.
                        fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("Supported media files") + " (.gif)", TC_506_S_MEDIA_SUFFIXES));
                    }
                }

                TerminalType terminalType = getConnection().getTerminalType();
                if (Sc501EMediaValidation.isTc406EOrTC506E(terminalType))  {
                    sc501EMediaValidation = new Sc501EMediaValidation();
                    connection.writeCommand(new GetListMediasQ());
                } 
                
                final int result = fileChooser.showOpenDialog(AddMediaDialog.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    selectedFiles.clear();
                    List<File>selectedFiles = new ArrayList<File>();
                    selectedFiles = Arrays.asList(fileChooser.getSelectedFiles());
                    
                    if (Sc501EMediaValidation.isTc406EOrTC506E(terminalType)) {
                        if (sc501EMediaValidation.isNumberOfImagesExceeded(selectedFiles.size())) {
                            selectedFiles = new ArrayList<File>();
                            JOptionPane.showMessageDialog(null, J18N.tr("The limit of 10 media files for this terminal has been reached. To copy a new media, please remove any previously added files and repeat this operation."));
                        }
                    }

                    final StringBuilder filePaths = new StringBuilder();
                    
                    for (int i=0; i<selectedFiles.size(); i++) {
                        File file = selectedFiles.get(i);
                        
                        if (Sc501EMediaValidation.isTc406EOrTC506E(terminalType)) {
                            if (sc501EMediaValidation.IsfilesExceeded(file, terminalType)) {
                                continue;
                            }
                        }
                        
                        if (i==0) {
                            lastDir = selectedFiles.get(i).getParentFile();
                        }
                    
                        if (i > 0) {
                            filePaths.append(FILE_DELIMITER);
                        }
                        filePaths.append(file.getAbsolutePath());          
                        verificaTiposDeMidia(filePaths);
                        
                        AddMediaDialog.this.selectedFiles.add(file);
                    }
                    
                    if (Sc501EMediaValidation.isTc406EOrTC506E(terminalType))
                        sc501EMediaValidation.logGenerator();
                    
                    alteraConfigsDeDuracao();
                    txtFile.setText(filePaths.toString());

                    filePath = fileChooser.getSelectedFile().getPath();
                    fileName = fileChooser.getSelectedFile().getName();
                    PassParameter param = new PassParameter(); 
                                        
                    //passa variável global para método de passar arquivo para o terminal 
                    param.setFileName(fileName);
                    param.setFilePath(filePath);
                }
            }
            
            public void disableComponent( Container c ){
                int len = c.getComponentCount();
                for ( int i = 0 ; i < len ; i++ ) {
                    Component comp = c.getComponent( i );
                    if(comp instanceof JToggleButton) {
                        comp.setEnabled(false);
                    } else if( comp instanceof Container ) {
                        disableComponent( (Container)comp );
                    }
                }
            }
            
            private void setLanguageFileChooser() {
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
        final GridBagConstraints gbcBtnBrowse = new GridBagConstraints();
        gbcBtnBrowse.insets = new Insets(0, 5, 0, 0);
        gbcBtnBrowse.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnBrowse.gridx = 2;
        gbcBtnBrowse.gridy = 0;
        fileChooserPanel.add(btnBrowse, gbcBtnBrowse);

        // Observation label.
        if (connection.getTerminalType() == TerminalType.TC_406 || connection.getTerminalType() == TerminalType.TC_506_S)
            lblObs = new JLabel(J18N.tr("Size") + " : 32 - 192 KBytes" + "   |   " + J18N.tr("Resolution") + " : 320x240 pixels", JLabel.CENTER);
        else if (connection.getTerminalType() == TerminalType.TC_406_E || connection.getTerminalType() == TerminalType.TC_506_E)
            lblObs = new JLabel(J18N.tr("Size") + " : 0 - 45 KBytes" + "   |   " + J18N.tr("Resolution") + " : 320x240 pixels", JLabel.CENTER);
        else if (connection.getTerminalType() == TerminalType.TC_507 || connection.getTerminalType() == TerminalType.TC_505)
            lblObs = new JLabel(J18N.tr("Resolution") + " : 128x64 pixels",JLabel.CENTER);
        else if (connection.getTerminalType() == TerminalType.GB_600 || connection.getTerminalType() == TerminalType.GB_601)
            lblObs = new JLabel(J18N.tr("Resolution") + " : " + TerminalType.GB_600.getDisplayWidth() + "x " + TerminalType.GB_600.getDisplayHeight() + " pixels", JLabel.CENTER);
        else {
            String resolucao = "480x272 pixels";
            if (connection.getTerminalType() == TerminalType.TC_504) resolucao = "320x240 pixels";
            lblObs = new JLabel(J18N.tr("Resolution") + " : " + resolucao, JLabel.CENTER);
        }
            
        lblObs.setBorder(null);
        lblObs.setHorizontalTextPosition(SwingConstants.CENTER);
        lblObs.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        final GridBagConstraints gbcLabel = new GridBagConstraints();
        gbcLabel.fill = GridBagConstraints.BOTH;
        gbcLabel.gridx = 1;
        gbcLabel.gridy = 2;
        fileChooserPanel.add(lblObs, gbcLabel);

        //----------------------------------------------------------------------
        // Storage panel.
        //----------------------------------------------------------------------

        // Panel.
        storagePanel = new GuiPanel();
        storagePanel.setBorder(new TitledBorder(null, J18N.tr("Storage"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        final GridBagConstraints gbcStoragePanel = new GridBagConstraints();
        gbcStoragePanel.insets = new Insets(5, 0, 0, 0);
        gbcStoragePanel.fill = GridBagConstraints.BOTH;
        gbcStoragePanel.gridx = 0;
        gbcStoragePanel.gridy = 1;
        contentPanel.add(storagePanel, gbcStoragePanel);
        storagePanel.setLayout(new GridLayout(2, 1, 5, 5));

        // Radio buttons.
        rdbtnInternal = new JRadioButton(J18N.tr("Internal"));
        storagePanel.add(rdbtnInternal);
        btnGroup.add(rdbtnInternal);

        rdbtnExternal = new JRadioButton(J18N.tr("External"));
        storagePanel.add(rdbtnExternal);
        btnGroup.add(rdbtnExternal);

        if (connection.getTerminalType() == TerminalType.TC_504) {
            rdbtnInternal.setText(J18N.tr("Advertising"));
            rdbtnExternal.setText(J18N.tr("PreImage"));        
            rdbtnExternal.setEnabled(false);
        } else if (connection.getTerminalType() == TerminalType.GB_600 || connection.getTerminalType() == TerminalType.GB_601)
            rdbtnExternal.setEnabled(false);
        rdbtnInternal.setSelected(true);

        //----------------------------------------------------------------------
        // Media exhibition options panel.
        //----------------------------------------------------------------------

        // Panel.
        exhibOptionsPanel = new GuiPanel();
        exhibOptionsPanel.setBorder(new TitledBorder(null, J18N.tr("Exhibition options"),
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        final GridBagConstraints gbcExhibOptionsPanel = new GridBagConstraints();
        gbcExhibOptionsPanel.insets = new Insets(5, 0, 0, 0);
        gbcExhibOptionsPanel.fill = GridBagConstraints.BOTH;
        gbcExhibOptionsPanel.gridx = 0;
        gbcExhibOptionsPanel.gridy = 2;
        contentPanel.add(exhibOptionsPanel, gbcExhibOptionsPanel);
        final GridBagLayout gblExhibOptionsPanel = new GridBagLayout();
        gblExhibOptionsPanel.columnWeights = new double[]{0.0, 0.0, 1.0};
        gblExhibOptionsPanel.rowWeights = new double[]{1.0, 1.0};
        exhibOptionsPanel.setLayout(gblExhibOptionsPanel);
        
        // Label.
        lblDuration = new JLabel(J18N.tr("Duration") + ":");
        final GridBagConstraints gbcLblDuration = new GridBagConstraints();
        gbcLblDuration.insets = new Insets(5, 5, 0, 0);
        gbcLblDuration.anchor = GridBagConstraints.NORTHWEST;
        gbcLblDuration.gridx = 0;
        gbcLblDuration.gridy = 0;
        exhibOptionsPanel.add(lblDuration, gbcLblDuration);
        
        // Duration spinner.
        durationSpinner = new JSpinner();
        durationSpinner.setModel(new SpinnerNumberModel(DEFAULT_DURATION, 1, 9, 1));
        final GridBagConstraints gbcDurationSpinner = new GridBagConstraints();
        gbcDurationSpinner.insets = new Insets(5, 5, 0, 0);
        gbcDurationSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbcDurationSpinner.gridx = 1;
        gbcDurationSpinner.gridy = 0;
        exhibOptionsPanel.add(durationSpinner, gbcDurationSpinner);

        // Horizontal box.
        final Component horizontalStrut = Box.createHorizontalStrut(20);
        final GridBagConstraints gbcHorizontalStrut = new GridBagConstraints();
        gbcHorizontalStrut.fill = GridBagConstraints.HORIZONTAL;
        gbcHorizontalStrut.insets = new Insets(5, 5, 0, 5);
        gbcHorizontalStrut.gridx = 2;
        gbcHorizontalStrut.gridy = 0;
        exhibOptionsPanel.add(horizontalStrut, gbcHorizontalStrut);
       
        // Label.
        lblRepetitions = new JLabel(J18N.tr("Repetitions") + ":");
        final GridBagConstraints gbcLblRepetitions = new GridBagConstraints();
        gbcLblRepetitions.anchor = GridBagConstraints.WEST;
        gbcLblRepetitions.insets = new Insets(5, 5, 5, 0);
        gbcLblRepetitions.gridx = 0;
        gbcLblRepetitions.gridy = 1;
        exhibOptionsPanel.add(lblRepetitions, gbcLblRepetitions);

        // Repetition spinner.
        repetitionSpinner = new JSpinner();
        repetitionSpinner.setModel(new SpinnerNumberModel(DEFAULT_REPETITIONS, 0, 60, 1));
        final GridBagConstraints gbcRepetitionSpinner = new GridBagConstraints();
        gbcRepetitionSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbcRepetitionSpinner.insets = new Insets(5, 5, 5, 0);
        gbcRepetitionSpinner.gridx = 1;
        gbcRepetitionSpinner.gridy = 1;
        exhibOptionsPanel.add(repetitionSpinner, gbcRepetitionSpinner);

        // Exhibition mode label.
        lblExhibMode = new JLabel(J18N.tr("Exhibition Mode") + ":");
        final GridBagConstraints gbcLblExhibMode = new GridBagConstraints();
        gbcLblExhibMode.anchor = GridBagConstraints.EAST;
        gbcLblExhibMode.insets = new Insets(5, 5, 0, 5);
        gbcLblExhibMode.gridx = 2;
        gbcLblExhibMode.gridy = 0;
        exhibOptionsPanel.add(lblExhibMode, gbcLblExhibMode);

        // Exhibition mode combo.
        cmbExhibMode = new EnumCombo<Gif.ExhibitionMode>(Gif.ExhibitionMode.class);
        cmbExhibMode.removeItem(Gif.ExhibitionMode.QUERY);
        cmbExhibMode.setSelectedItem(Gif.ExhibitionMode.IMMEDIATELY);
        final GridBagConstraints gbcCmbExhibMode = new GridBagConstraints();
        gbcCmbExhibMode.insets = new Insets(0, 0, 0, 0);
        gbcCmbExhibMode.fill = GridBagConstraints.WEST;
        gbcCmbExhibMode.gridx = 3;
        gbcCmbExhibMode.gridy = 0;
        exhibOptionsPanel.add(cmbExhibMode, gbcCmbExhibMode);

        // Hide the exhibition mode for terminals that don't use it.
        if (connection.isSc504() || connection.getTerminalType() == TerminalType.TC_406_E || connection.getTerminalType() == TerminalType.TC_506_E) {
            lblExhibMode.setVisible(false);
            cmbExhibMode.setVisible(false);
        }

        //----------------------------------------------------------------------
        // Progress bar.
        //----------------------------------------------------------------------
        
        final GridBagConstraints gbcLblStatus = new GridBagConstraints();
        gbcLblStatus.insets = new Insets(5, 0, 0, 0);
        gbcLblStatus.fill = GridBagConstraints.HORIZONTAL;
        
        progressBar = new JProgressBar();
        progressBar.setVisible(false);

        gbcLblStatus.gridx = 0;
        gbcLblStatus.gridy = 3;
        gbcLblStatus.weightx = 0;

        contentPanel.add(progressBar, gbcLblStatus);
        
        //----------------------------------------------------------------------
        // Buttons panel.
        //----------------------------------------------------------------------

        buttonPane = new GuiPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        final JLabel lblInfo = new JLabel(J18N.tr("Verify if or propaganda module is enabled not query terminal."));
        final GridBagConstraints gbcLblInfo = new GridBagConstraints();
        gbcLblInfo.anchor = GridBagConstraints.WEST;
        gbcLblInfo.insets = new Insets(5, 5, 5, 0);
        gbcLblInfo.gridx = 0;
        gbcLblInfo.gridy = 0;
        buttonPane.add(lblInfo, gbcLblInfo);
             
        
        // OK button.
        btnOk = new JButton(J18N.tr("Save"));
        final GridBagConstraints gbcBtnOk = new GridBagConstraints();
        gbcBtnOk.anchor = GridBagConstraints.WEST;
        gbcBtnOk.insets = new Insets(5, 5, 5, 0);
        gbcBtnOk.gridx = 0;
        gbcBtnOk.gridy = 1;
        
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (connection.getTerminalType() == TerminalType.TC_504)
                    doOkTC504();
                else
                    doOk();
                
            }
        });
        
        if (connection.getTerminalType() == TerminalType.TC_504) {
            btnOk.setText(J18N.tr("Add"));
        }
        
        buttonPane.add(btnOk, gbcBtnOk);

        // Close button.
        final JButton btnCancel = new JButton(J18N.tr("Cancel"));
        final GridBagConstraints gbcBtnCancel = new GridBagConstraints();
        gbcBtnCancel.anchor = GridBagConstraints.WEST;
        gbcBtnCancel.insets = new Insets(5, 5, 5, 0);
        gbcBtnCancel.gridx = 1;
        gbcBtnCancel.gridy = 1;
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttonPane.add(btnCancel, gbcBtnCancel);

        setDefaultButton(btnOk);
        setCancelButton(btnCancel);
        init();
        
    }

    public void addSaveListener(ActionListener saveListener) {
        btnOk.addActionListener(saveListener);
    }

    private void init() {
        final TerminalType terminalType = getConnection().getTerminal().getType();
        switch (terminalType) {
            case TC_506_MIDIA:
            case TC_506_E:
            case TC_406_E:
            case TC_406:
            case TC_506_S:
            case TC_505:
            case TC_507:
            case TC_504:
            case TC_508:
            case GB_600:
            case GB_601: {
                boolean showStorageOptions = (terminalType == TerminalType.TC_504
                        || terminalType == TerminalType.TC_506_MIDIA
                        || terminalType == TerminalType.TC_508);
                storagePanel.setVisible(showStorageOptions);
                exhibOptionsPanel.setVisible(!showStorageOptions);

                registerListener();
                pack();
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported terminal type: " + terminalType.name());
        }
    }

    private void doOk() {
        final AbstractTcConnection connection = getConnection();
        if (connection instanceof Sc504Connection) {
            PassParameter.setInternalMemory(rdbtnInternal.isSelected());
            doOkSc504();

        } else if (connection instanceof Sc501Connection) {

            if (connection.getTerminalType().equals(TerminalType.TC_406) || connection.getTerminalType().equals(TerminalType.TC_506_S)) {
                doSendGifTc406();
                
            } else if (connection.getTerminalType().equals(TerminalType.TC_406_E) || connection.getTerminalType().equals(TerminalType.TC_506_E)) {
                doSendImageTc406();
                
            } else {
                doOkSc501();
            }
        } else {
            throw new UnsupportedOperationException(
                    "Unsupported connection type: " + connection.getClass().getName());
        }
    }    

    private void doSendImageTc406() {
        final Sc501Connection connection = (Sc501Connection) getConnection();

        contentPanel.setEnabled(false);
        btnOk.setEnabled(false);

        if (selectedFiles == null || selectedFiles.size() == 0) {
            GuiUtils.showErrorMessage(this, J18N.tr("Select a image first"));
            contentPanel.setEnabled(true);
            btnOk.setEnabled(true);
        } else {
            connection.enableLiveTimer(false);
            try {
                okCounter = 0;
                mediasToSend = selectedFiles.size();
                for (int i=0;i < selectedFiles.size();i++) {
                   SendMediaThread sendMediaThread = new SendMediaThread(connection, selectedFiles.get(i));
                   sendMediaThread.start();
                }
            } catch (Exception ex) {

            }
        }

        connection.enableLiveTimer(true);
    }    
    
    private void doSendGifTc406() {
        final Sc501Connection connection = (Sc501Connection) getConnection();
        final Gif.ExhibitionMode selectedMode = (Gif.ExhibitionMode) cmbExhibMode.getSelectedItem();

        // A file is required unless the terminal is being reset; only the
        // first selected file is sent.
        if ((selectedFiles == null || selectedFiles.size() == 0)
                && !selectedMode.toString().equals("RESET")) {

            GuiUtils.showErrorMessage(this, J18N.tr("Select a gif first"));

        } else {
            try {
                repetitionSpinner.commitEdit();
                int repetitions = ((Integer) repetitionSpinner.getValue()).intValue();

                durationSpinner.commitEdit();
                int duration = ((Integer) durationSpinner.getValue()).intValue();

                // Log sent command.
                if (selectedMode.toString().equals("RESET")) {
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", "NULL", repetitions, duration, selectedMode));

                    final DataBuffer dataBuffer = new DataBuffer();
                    String header = new String();

                    header += "#gif";
                    header += String.format("%02X", 255);
                    header += String.format("%02X", 0);
                    header += String.format("%02X", 0);
                    header += String.format("%06X", 0);
                    header += String.format("%04X", 0);

                    dataBuffer.putString(header);
                    dataBuffer.put((byte) 0x17);

                    connection.write(dataBuffer.readBytes());
                } else {

                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", selectedFiles.get(0), repetitions, duration, selectedMode));

                    // Send command.
                    final Gif gifCommand = new Gif(selectedFiles.get(0), selectedMode, repetitions, duration);
                    connection.writeCommand(gifCommand);
                }
            } catch (ParseException ex) {
                Logger.getLogger(AddMediaDialog.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    private void doOkSc501() {

        final Gif.ExhibitionMode selectedMode = (Gif.ExhibitionMode) cmbExhibMode.getSelectedItem();

        // A file is required unless the terminal is being reset; only the
        // first selected file is sent.
        if ((selectedFiles == null || selectedFiles.size() == 0)
                && !selectedMode.toString().equals("RESET")) {

            GuiUtils.showErrorMessage(this, J18N.tr("Select a image first"));

        } else {
            try {

                boolean reset = false;
                repetitionSpinner.commitEdit();
                int repetitions = ((Integer) repetitionSpinner.getValue()).intValue();

                durationSpinner.commitEdit();
                int duration = ((Integer) durationSpinner.getValue()).intValue();

                // Log sent command.
                if (selectedMode.toString().equals("RESET")) {
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", "NULL", repetitions, duration, selectedMode));
                } else {
                    Log.debug(J18N.tr("[File: %s; Repetitions: %d; Duration: %d; Mode: %s]", selectedFiles.get(0), repetitions, duration, selectedMode));
                }

                final Sc501Connection connection = (Sc501Connection) getConnection();
                
                List<Img> imgCmdList = new LinkedList<Img>();
             
                switch (cmbExhibMode.getSelectedItem().toString()) {
                    case "IMMEDIATELY":
                        imgCmdList.add(new Img(selectedFiles.get(0), Img.ExhibitionModeImg.IMMEDIATELY, repetitions, duration));
                        break;
                    case "LOOP":
                        imgCmdList.add(new Img(selectedFiles.get(0), Img.ExhibitionModeImg.LOOP, repetitions, duration));
                        break;
                    case "RESET":
                        final DataBuffer dataBuffer = new DataBuffer();
                        String header = new String();
                        header += "#img";
                        header += String.format("%02X", 255);
                        header += String.format("%02X", 0);
                        header += String.format("%02X", 0);
                        header += String.format("%02X", 0);
                        header += String.format("%04X", 0);
                        header += String.format("%04X", 0);

                        dataBuffer.putString(header);
                        dataBuffer.put((byte) 0x17);

                        connection.write(dataBuffer.readBytes());
                        reset = true;

                        break;
                    default:
                        imgCmdList.add(new Img(selectedFiles.get(0), Img.ExhibitionModeImg.IMMEDIATELY, repetitions, duration));
                        break;
                }

                // Send command.
                if (!reset) {
                    for (Img img : imgCmdList) {
                        connection.writeCommand(img);
                    }
                }

            } catch (ParseException ex) {
                Logger.getLogger(AddMediaDialog.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

     private void doOkTC504() {

         if (selectedFiles == null || selectedFiles.size() == 0) {
             GuiUtils.showErrorMessage(this, J18N.tr("Select one or more files first"));
         } else {

            // Total size to send.
            long totalSize = 0;
            for(File file : selectedFiles) {
                totalSize += file.length();
            }
            // Effectively final copy, so it can be used inside the local class.
            final long fTotalSize = totalSize;

            class MyFileSendListener implements Sc504Connection.FileSendListener {

                // Overall progress values.
                double currentFileOverallProgress = 0.0;
                double totalOverallProgress = 0.0;

                // Sent file count.
                int sentFileCount = 0;
                boolean hasError = false;

                @Override
                public void onSendProgress(Sc504Connection connection,
                                           String destPath, File srcFile, double progress, int filesize) {
                    currentFileOverallProgress = ((double)filesize /((double)fTotalSize) * progress);
                    double tmpTotalOverallProgress
                            = totalOverallProgress + currentFileOverallProgress;
                    progressBar.setVisible(true);
                    progressBar.setValue((int)(tmpTotalOverallProgress * 100));
                }

                @Override
                public void onSendComplete(Sc504Connection connection,
                                           String destPath, File srcFile) {

                    ++sentFileCount;

                    totalOverallProgress += currentFileOverallProgress;

                    // Close the dialog once every file has been sent.
                    if (sentFileCount == selectedFiles.size()) {
                        dispose(Boolean.TRUE);
                    }

                    // Log file send completion.
                    Log.debug(J18N.tr("Command sent to %s: IDvSendFile(%s, %s)",
                            connection.getInetAddress().getHostAddress(),
                            destPath, srcFile.getAbsolutePath()));
                    Log.info(J18N.tr("Sent file \"%s\" to %s (%s)",
                            srcFile.getName(),
                            connection.getInetAddress().getHostAddress(),
                            connection.getTerminalType().name()));

                }

                @Override
                public void onError(Sc504Connection connection,
                                    String destPath,
                                    File srcFile, Throwable t) {
                    GuiUtils.showErrorMessage(AddMediaDialog.this,
                            J18N.tr("Error sendind data: %s", t.getMessage()));
                    dispose(Boolean.TRUE);
                    hasError = true;
                }

                public boolean hasError(){
                    return hasError;
                }
            }

            MyFileSendListener fileSendListener = new MyFileSendListener();

            for (File file : selectedFiles) {

                if (fileSendListener.hasError()) {
                    break;
                }

                DataBuffer dataBuffer = new DataBuffer();
                if (rdbtnInternal.isSelected()) {
                    dataBuffer.putString("IMAGES/" + file.getName(), IDvSendFile.ARG_FILENAME_SIZE);
                } else { //PreImage
                    dataBuffer.putString("PREIMAGE/" + file.getName(), IDvSendFile.ARG_FILENAME_SIZE);
                }
            }
             // Disable the content panel and the buttons panel.
             contentPanel.setEnabled(false);
             buttonPane.setEnabled(false);
        }
        dispose();
     }



    private void doOkSc504() {

        Sc504Connection sc504Connection = (Sc504Connection) getConnection();

        if (selectedFiles == null || selectedFiles.size() == 0) {
            GuiUtils.showErrorMessage(this, J18N.tr("Select one or more files first"));
        } else {

            // Total size to send.
            long totalSize = 0;
            for(File file : selectedFiles) {
                totalSize += file.length();
            }
            // Effectively final copy, so it can be used inside the local class.
            final long fTotalSize = totalSize;

            class MyFileSendListener implements Sc504Connection.FileSendListener {

                // Overall progress values.
                double currentFileOverallProgress = 0.0;
                double totalOverallProgress = 0.0;

                // Sent file count.
                int sentFileCount = 0;
                boolean hasError = false;

                @Override
                public void onSendProgress(Sc504Connection connection,
                                           String destPath, File srcFile, double progress, int filesize) {
                    currentFileOverallProgress = ((double)filesize /((double)fTotalSize) * progress);
                    double tmpTotalOverallProgress
                            = totalOverallProgress + currentFileOverallProgress;
                    progressBar.setVisible(true);
                    progressBar.setValue((int)(tmpTotalOverallProgress * 100));
                }

                @Override
                public void onSendComplete(Sc504Connection connection,
                                           String destPath, File srcFile) {

                    ++sentFileCount;

                    totalOverallProgress += currentFileOverallProgress;

                    // Close the dialog once every file has been sent.
                    if (sentFileCount == selectedFiles.size()) {
                        dispose(Boolean.TRUE);
                    }

                    // Log file send completion.
                    Log.debug(J18N.tr("Command sent to %s: IDvSendFile(%s, %s)",
                            connection.getInetAddress().getHostAddress(),
                            destPath, srcFile.getAbsolutePath()));
                    Log.info(J18N.tr("Sent file \"%s\" to %s (%s)",
                            srcFile.getName(),
                            connection.getInetAddress().getHostAddress(),
                            connection.getTerminalType().name()));

                }

                @Override
                public void onError(Sc504Connection connection,
                                    String destPath,
                                    File srcFile, Throwable t) {
                    GuiUtils.showErrorMessage(AddMediaDialog.this,
                            J18N.tr("Error sendind data: %s", t.getMessage()));
                    dispose(Boolean.TRUE);
                    hasError = true;
                }

                public boolean hasError(){
                    return hasError;
                }
            }

            MyFileSendListener fileSendListener = new MyFileSendListener();

            for (File file : selectedFiles) {

                if (fileSendListener.hasError()) {
                    break;
                }

                DataBuffer dataBuffer = new DataBuffer();
                if(sc504Connection.getTerminalType() == TerminalType.TC_504) {
                    dataBuffer.putString("IMAGES/" + file.getName(), IDvSendFile.ARG_FILENAME_SIZE);

                    //Used to add a media to mediaListModel
                    Sc504MediaPanel edit = new Sc504MediaPanel(sc504Connection);
                    edit.addNewMedia(file.getPath(),file.getName());
                }
                else if (rdbtnExternal.isSelected()) {
                    dataBuffer.putString("SDCARD1/" + file.getName(), IDvSendFile.ARG_FILENAME_SIZE);
                } else {
                    dataBuffer.putString("INT_MEM/" + file.getName(), IDvSendFile.ARG_FILENAME_SIZE);
                }

                    String filePath = dataBuffer.readString();

                    // Send the file.
                    sc504Connection.sendFile(new IDvSendFile(filePath, file),
                            fileSendListener);
            }
             // Disable the content panel and the buttons panel.
             contentPanel.setEnabled(false);
             buttonPane.setEnabled(false);
        }
    }    
    
    private void verificaTiposDeMidia(StringBuilder filePaths) {
        for (int j=0;j<DEFAULT_IMAGE_SUFFIXES.length;j++) {
            for (int k=0;k<DEFAULT_VIDEO_SUFFIXES.length;k++) {
                if (filePaths.toString().contains(DEFAULT_VIDEO_SUFFIXES[k])) {                        
                    videoCont++;
                }
            }

            if (filePaths.toString().contains(DEFAULT_IMAGE_SUFFIXES[j])) {                        
                imageCont++;
            }

            if (videoCont > 0 && imageCont > 0) {
                temVideos = false;
                videosEFotos = true;
            } else if (videoCont > 0 && imageCont == 0) {
                temVideos = true;
            } else if (videoCont == 0 && imageCont > 0) {
                temVideos = false;
            }
        }
        
        videoCont = 0;
        imageCont = 0;
    }
    
    private void alteraConfigsDeDuracao() {
        if (temVideos) {
            lblDuration.setVisible(false);
            durationSpinner.setVisible(false);

        } else {            
            if (videosEFotos || temVideos == false) {
                lblDuration.setVisible(true);
                durationSpinner.setVisible(true);
            }                   
        }   
    }
    
    private void registerListener() {
        registerSc501CommandListener("#sendmedia_ok\u0000", new CommandListener() {

                @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                
                synchronized (syncObject) {              
                                             
                    okCounter++; 
                    isSocketOpen = true;
                    syncObject.notify();
                    
                    if (okCounter == mediasToSend) {                        
                        getConnection().writeCommand(new GetListMediasQ());
                        
                        contentPanel.setEnabled(true);
                        btnOk.setEnabled(true); 
                        
                        dispose();
                    }
                }     
            }
        });

        

        registerSc501CommandListener("#sendmedia_error", new CommandListener() {

            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                MediaError mediaError = (MediaError) command;

                Log.error(mediaError.toString());

                synchronized (syncObject) {
                    isSocketOpen = true;
                    syncObject.notify();

                    // This file will not be acknowledged; once the others are, the form is
                    // enabled again and stays open.
                    mediasToSend--;
                    if (okCounter == mediasToSend) {
                        getConnection().writeCommand(new GetListMediasQ());

                        contentPanel.setEnabled(true);
                        btnOk.setEnabled(true);
                    }
                }
            }
        });    
    }     
    
    public class SendMediaThread extends Thread {
        private AbstractTcConnection connection;
        private File file;

        public SendMediaThread(AbstractTcConnection connection, File file) {
            this.connection = connection;  
            this.file = file;
        }
        
        private void sendMedia() {
            try {
                synchronized (syncObject) {               
                  
                    while (!isSocketOpen) {
                        syncObject.wait();
                    }
                    
                    Media mediaCommand = new Media(file);
                    
                    connection.writeCommand(mediaCommand);
                        
                    isSocketOpen = false;                    
                }
            } catch (Exception ex) {                        

            }            
        }
        
        @Override
        public void run(){
            sendMedia();
        }
    }
}
