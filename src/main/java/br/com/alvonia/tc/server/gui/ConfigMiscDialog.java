/*
 * Swing dialog that reads and writes a connected terminal's miscellaneous settings: display time
 * for every terminal, four text fields on sc501 connections, and either sensor, brightness, volume
 * and audio or keyboard and card on sc504 connections. The constructor builds every widget, then
 * __init hides the panels that don't apply to the terminal type, registers reply listeners, writes
 * the query commands and packs. Reply listeners fill the widgets, and the display-time reply
 * (sc504) or the #config02 reply (sc501) enables the content pane and OK. __onUiChange is the
 * shared refresh run by sliders, the audio box, text edits and replies, and it decides whether OK
 * may be enabled. __save disables the dialog and writes set commands built from the widgets.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.JTextFieldLimit;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02Q;
import br.com.alvonia.tc.server.protocol.sc501.commands.REConf02;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetSensor;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbSetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetTimeExhib;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every widget field is final and built in the constructor, so listeners and helper methods may
 * reference any of them; sc501Params is the only field that changes after construction.
 */
public class ConfigMiscDialog extends GuiTcDialog {
    
    private final GuiPanel contentPane;
    private final GuiPanel displayTimePanel;
    private final JLabel lblDisplayTime;
    private final JSpinner spinnerDisplayTime;
    private final JLabel lblSeconds;
    private final GuiPanel linePanel;
    private final JLabel lblLine1;
    private final JTextField txtLine1;
    private final JLabel lblLine2;
    private final JTextField txtLine2;
    private final JLabel lblLine3;
    private final JTextField txtLine3;
    private final JLabel lblLine4;
    private final JTextField txtLine4;
    private final GuiPanel miscPanel;
    private final GuiPanel miscPanelTC504;
    private final JCheckBox chkSensor;
    private final JLabel lblBrightness;
    private final JLabel lblBrightnessPercent;
    private final JSlider slBrightness;
    private final JLabel lblVolume;
    private final JLabel lblVolumePercent;
    private final JSlider slVol;
    private final JCheckBox chkAudio;
    private final JCheckBox chkCard;
    private final JCheckBox chkKey;
    private final JButton btnOk;
    private final JButton btnCancel;
    
    /**
     * Parameters from the last #config02 reply, null until that reply arrives. __save sends its
     * serverIp, terminalIp and netmask back unchanged, so the sc501 save path depends on this
     * having been set by that reply first.
     */
    private Config02.ConfigParams sc501Params;
    
    
    /**
     * @wbp.parser.constructor
     */
    public ConfigMiscDialog(AbstractTcConnection connection) {
        super(connection);
        
        // The title is built from the connection's host address and terminal name, so the
        // connection must be non-null by this point, before __init runs.
        setTitle(J18N.tr("Miscellaneous - %s (%s)",
                connection.getInetAddress().getHostAddress(),
                connection.getTerminal().getTcName()));
        setResizable(false);
        // The widget area sits in the centre and the button row in the south, so enabling or
        // disabling contentPane never touches the buttons; they are switched directly.
        getContentPane().setLayout(new BorderLayout());
        
        contentPane = new GuiPanel();
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // One column of three rows: display time in row 0, the text fields in row 1 and the misc
        // panels in row 2. Only the column takes extra width.
        GridBagLayout gbl_contentPane = new GridBagLayout();
        gbl_contentPane.columnWidths = new int[]{0, 0};
        gbl_contentPane.rowHeights = new int[]{0, 0, 0, 0};
        gbl_contentPane.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_contentPane.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
        contentPane.setLayout(gbl_contentPane);
        
        displayTimePanel = new GuiPanel();
        GridBagConstraints gbc_displayTimePanel = new GridBagConstraints();
        gbc_displayTimePanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_displayTimePanel.insets = new Insets(5, 5, 0, 5);
        gbc_displayTimePanel.gridx = 0;
        gbc_displayTimePanel.gridy = 0;
        contentPane.add(displayTimePanel, gbc_displayTimePanel);
        // Label, spinner and "Seconds" columns; the spinner column alone has weight 1.0, so it
        // absorbs any extra width.
        GridBagLayout gbl_displayTimePanel = new GridBagLayout();
        gbl_displayTimePanel.columnWidths = new int[]{0, 0, 0, 0};
        gbl_displayTimePanel.rowHeights = new int[]{0, 0};
        gbl_displayTimePanel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
        gbl_displayTimePanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        displayTimePanel.setLayout(gbl_displayTimePanel);
        
        lblDisplayTime = new JLabel(J18N.tr("Display Time") + ":");
        GridBagConstraints gbc_lblDisplayTime = new GridBagConstraints();
        gbc_lblDisplayTime.anchor = GridBagConstraints.WEST;
        gbc_lblDisplayTime.gridx = 0;
        gbc_lblDisplayTime.gridy = 0;
        displayTimePanel.add(lblDisplayTime, gbc_lblDisplayTime);
        
        spinnerDisplayTime = new JSpinner();
        // The spinner starts at 3 and steps by 1 between 1 and 30. Because the editor is
        // read-only, the user can change it only with the arrows, which the model keeps inside
        // that range. Both parse calls in __save therefore get a small whole number that fits an
        // int or a short.
        spinnerDisplayTime.setModel(new SpinnerNumberModel(3, 1, 30, 1));
        ((JSpinner.DefaultEditor) spinnerDisplayTime.getEditor()).getTextField().setEditable(false);
        GridBagConstraints gbc_spinnerDisplayTime = new GridBagConstraints();
        gbc_spinnerDisplayTime.fill = GridBagConstraints.HORIZONTAL;
        gbc_spinnerDisplayTime.insets = new Insets(0, 5, 0, 0);
        gbc_spinnerDisplayTime.gridx = 1;
        gbc_spinnerDisplayTime.gridy = 0;
        displayTimePanel.add(spinnerDisplayTime, gbc_spinnerDisplayTime);
        
        lblSeconds = new JLabel(J18N.tr("Seconds"));
        GridBagConstraints gbc_lblSeconds = new GridBagConstraints();
        gbc_lblSeconds.insets = new Insets(0, 5, 0, 0);
        gbc_lblSeconds.anchor = GridBagConstraints.WEST;
        gbc_lblSeconds.gridx = 2;
        gbc_lblSeconds.gridy = 0;
        displayTimePanel.add(lblSeconds, gbc_lblSeconds);
        
        linePanel = new GuiPanel();
        GridBagConstraints gbc_linePanel = new GridBagConstraints();
        gbc_linePanel.insets = new Insets(5, 5, 0, 5);
        gbc_linePanel.fill = GridBagConstraints.BOTH;
        gbc_linePanel.gridx = 0;
        gbc_linePanel.gridy = 1;
        contentPane.add(linePanel, gbc_linePanel);
        GridBagLayout gbl_linePanel = new GridBagLayout();
        gbl_linePanel.columnWidths = new int[]{0, 0, 0};
        gbl_linePanel.rowHeights = new int[]{0, 0, 0, 0, 0};
        gbl_linePanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_linePanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        linePanel.setLayout(gbl_linePanel);
        
        lblLine1 = new JLabel(J18N.tr("Line %d and %d", 1, 2) + ":");
        GridBagConstraints gbc_lblLine1 = new GridBagConstraints();
        gbc_lblLine1.anchor = GridBagConstraints.WEST;
        gbc_lblLine1.gridx = 0;
        gbc_lblLine1.gridy = 0;
        linePanel.add(lblLine1, gbc_lblLine1);
        
        // CustomUiTextField reruns __onUiChange on each edit. This matters most for txtLine1,
        // whose emptiness decides whether OK is enabled on sc501 terminals.
        txtLine1 = new CustomUiTextField();
        GridBagConstraints gbc_txtLine1 = new GridBagConstraints();
        gbc_txtLine1.insets = new Insets(0, 5, 0, 0);
        gbc_txtLine1.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine1.gridx = 1;
        gbc_txtLine1.gridy = 0;
        linePanel.add(txtLine1, gbc_txtLine1);
        txtLine1.setColumns(10);
        // setDocument replaces the field's document with a JTextFieldLimit built with 20; all four
        // line fields get the same treatment.
        txtLine1.setDocument(new JTextFieldLimit(20));
        
        lblLine2 = new JLabel(J18N.tr("Line %d and %d", 3, 4) + ":");
        GridBagConstraints gbc_lblLine2 = new GridBagConstraints();
        gbc_lblLine2.anchor = GridBagConstraints.WEST;
        gbc_lblLine2.insets = new Insets(5, 0, 0, 0);
        gbc_lblLine2.gridx = 0;
        gbc_lblLine2.gridy = 1;
        linePanel.add(lblLine2, gbc_lblLine2);
        
        txtLine2 = new CustomUiTextField();
        GridBagConstraints gbc_txtLine2 = new GridBagConstraints();
        gbc_txtLine2.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine2.insets = new Insets(5, 5, 0, 0);
        gbc_txtLine2.gridx = 1;
        gbc_txtLine2.gridy = 1;
        linePanel.add(txtLine2, gbc_txtLine2);
        txtLine2.setColumns(10);
        txtLine2.setDocument(new JTextFieldLimit(20));
        
        lblLine3 = new JLabel(J18N.tr("Line %d and %d", 5, 6) + ":");
        GridBagConstraints gbc_lblLine3 = new GridBagConstraints();
        gbc_lblLine3.anchor = GridBagConstraints.WEST;
        gbc_lblLine3.insets = new Insets(5, 0, 0, 0);
        gbc_lblLine3.gridx = 0;
        gbc_lblLine3.gridy = 2;
        linePanel.add(lblLine3, gbc_lblLine3);
        
        txtLine3 = new CustomUiTextField();
        GridBagConstraints gbc_txtLine3 = new GridBagConstraints();
        gbc_txtLine3.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine3.insets = new Insets(5, 5, 0, 0);
        gbc_txtLine3.gridx = 1;
        gbc_txtLine3.gridy = 2;
        linePanel.add(txtLine3, gbc_txtLine3);
        txtLine3.setColumns(10);
        txtLine3.setDocument(new JTextFieldLimit(20));
        
        lblLine4 = new JLabel(J18N.tr("Line %d and %d", 7, 8) + ":");
        GridBagConstraints gbc_lblLine4 = new GridBagConstraints();
        gbc_lblLine4.anchor = GridBagConstraints.WEST;
        gbc_lblLine4.insets = new Insets(5, 0, 0, 0);
        gbc_lblLine4.gridx = 0;
        gbc_lblLine4.gridy = 3;
        linePanel.add(lblLine4, gbc_lblLine4);
        
        txtLine4 = new CustomUiTextField();
        GridBagConstraints gbc_txtLine4 = new GridBagConstraints();
        gbc_txtLine4.insets = new Insets(5, 5, 0, 0);
        gbc_txtLine4.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine4.gridx = 1;
        gbc_txtLine4.gridy = 3;
        linePanel.add(txtLine4, gbc_txtLine4);
        txtLine4.setColumns(10);
        txtLine4.setDocument(new JTextFieldLimit(20));
        
        // Columns are label, percent text with a minimum width of 67, and slider. Only the slider
        // column takes extra width, so the slider keeps its place as the percent text changes
        // length. Rows hold sensor, brightness, volume and audio.
        miscPanel = new GuiPanel();
        GridBagConstraints gbc_miscPanel = new GridBagConstraints();
        gbc_miscPanel.insets = new Insets(5, 5, 0, 5);
        gbc_miscPanel.fill = GridBagConstraints.BOTH;
        gbc_miscPanel.gridx = 0;
        gbc_miscPanel.gridy = 2;
        contentPane.add(miscPanel, gbc_miscPanel);
        GridBagLayout gbl_miscPanel = new GridBagLayout();
        gbl_miscPanel.columnWidths = new int[]{0, 67, 0, 0};
        gbl_miscPanel.rowHeights = new int[]{0, 0, 0, 0, 0};
        gbl_miscPanel.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
        gbl_miscPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        miscPanel.setLayout(gbl_miscPanel);
        
        // This panel is placed in the same cell as miscPanel (column 0, row 2). __initGui shows at
        // most one of them, and GridBagLayout gives a hidden component no space.
        miscPanelTC504 = new GuiPanel();
        GridBagConstraints gbc_miscPanelTC504 = new GridBagConstraints();
        gbc_miscPanelTC504.insets = new Insets(5, 5, 0, 5);
        gbc_miscPanelTC504.fill = GridBagConstraints.BOTH;
        gbc_miscPanelTC504.gridx = 0;
        gbc_miscPanelTC504.gridy = 2;
        contentPane.add(miscPanelTC504, gbc_miscPanelTC504);
        GridBagLayout gbl_miscPanelTC504 = new GridBagLayout();
        gbl_miscPanelTC504.columnWidths = new int[]{0, 67, 0, 0};
        gbl_miscPanelTC504.rowHeights = new int[]{0, 0, 0, 0, 0};
        gbl_miscPanelTC504.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
        gbl_miscPanelTC504.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        miscPanelTC504.setLayout(gbl_miscPanelTC504);
        
        chkSensor = new JCheckBox(J18N.tr("Enable presence sensor"));
        GridBagConstraints gbc_chkSensor = new GridBagConstraints();
        gbc_chkSensor.anchor = GridBagConstraints.WEST;
        gbc_chkSensor.gridwidth = 3;
        gbc_chkSensor.gridx = 0;
        gbc_chkSensor.gridy = 0;
        miscPanel.add(chkSensor, gbc_chkSensor);
        chkSensor.setHorizontalAlignment(SwingConstants.LEFT);
        
        lblBrightness = new JLabel(J18N.tr("Brightness") + ":");
        GridBagConstraints gbc_lblBrightness = new GridBagConstraints();
        gbc_lblBrightness.anchor = GridBagConstraints.WEST;
        gbc_lblBrightness.insets = new Insets(5, 0, 0, 0);
        gbc_lblBrightness.gridx = 0;
        gbc_lblBrightness.gridy = 1;
        miscPanel.add(lblBrightness, gbc_lblBrightness);
        
        lblBrightnessPercent = new JLabel("%");
        GridBagConstraints gbc_lblBrightnessPercent = new GridBagConstraints();
        gbc_lblBrightnessPercent.insets = new Insets(5, 5, 0, 0);
        gbc_lblBrightnessPercent.gridx = 1;
        gbc_lblBrightnessPercent.gridy = 1;
        miscPanel.add(lblBrightnessPercent, gbc_lblBrightnessPercent);
        
        // The default JSlider range of 0 to 100 is kept, so __onUiChange can show the value
        // directly as a percentage.
        slBrightness = new JSlider();
        slBrightness.setMinorTickSpacing(0);
        slBrightness.setMajorTickSpacing(100);
        // Fires on drags and also on setValue from the reply listeners, keeping the percent label
        // and the OK state current either way.
        slBrightness.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                __onUiChange();
            }
        });
        GridBagConstraints gbc_slBrightness = new GridBagConstraints();
        gbc_slBrightness.fill = GridBagConstraints.HORIZONTAL;
        gbc_slBrightness.insets = new Insets(5, 5, 0, 0);
        gbc_slBrightness.gridx = 2;
        gbc_slBrightness.gridy = 1;
        miscPanel.add(slBrightness, gbc_slBrightness);
        
        lblVolume = new JLabel(J18N.tr("Volume") + ":");
        GridBagConstraints gbc_lblVolume = new GridBagConstraints();
        gbc_lblVolume.anchor = GridBagConstraints.WEST;
        gbc_lblVolume.insets = new Insets(5, 0, 0, 0);
        gbc_lblVolume.gridx = 0;
        gbc_lblVolume.gridy = 2;
        miscPanel.add(lblVolume, gbc_lblVolume);
        
        lblVolumePercent = new JLabel("%");
        GridBagConstraints gbc_lblVolumePercent = new GridBagConstraints();
        gbc_lblVolumePercent.insets = new Insets(5, 5, 0, 0);
        gbc_lblVolumePercent.gridx = 1;
        gbc_lblVolumePercent.gridy = 2;
        miscPanel.add(lblVolumePercent, gbc_lblVolumePercent);
        
        slVol = new JSlider();
        slVol.setMinorTickSpacing(0);
        slVol.setMajorTickSpacing(100);
        // Same refresh as the brightness slider. It is also what updates the volume label after
        // the audio box raises a zero volume to 50.
        slVol.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                __onUiChange();
            }
        });
        GridBagConstraints gbc_slVol = new GridBagConstraints();
        gbc_slVol.insets = new Insets(5, 5, 0, 0);
        gbc_slVol.fill = GridBagConstraints.HORIZONTAL;
        gbc_slVol.gridx = 2;
        gbc_slVol.gridy = 2;
        miscPanel.add(slVol, gbc_slVol);
        
        chkAudio = new JCheckBox(J18N.tr("Enable audio"));
        // __onUiChange runs first, so the slider is already enabled when audio is switched on.
        // Then a volume of 0 is raised to 50. That setValue fires slVol's change listener, which
        // runs __onUiChange again, so the label changes from "0%" to "50%".
        chkAudio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                
                __onUiChange();
                
                if (slVol.getValue() == 0 && chkAudio.isSelected())
                    slVol.setValue(50);
            }
        });
        GridBagConstraints gbc_chkAudio = new GridBagConstraints();
        gbc_chkAudio.anchor = GridBagConstraints.WEST;
        gbc_chkAudio.gridwidth = 3;
        gbc_chkAudio.insets = new Insets(5, 0, 0, 0);
        gbc_chkAudio.gridx = 0;
        gbc_chkAudio.gridy = 3;
        miscPanel.add(chkAudio, gbc_chkAudio);
        chkAudio.setHorizontalAlignment(SwingConstants.LEFT);
        
        // The keyboard box goes into row 2 and the card box into row 0 of miscPanelTC504. Row 1
        // has no component and a zero minimum height, so it collapses.
        chkKey = new JCheckBox(J18N.tr("Enable keyboard"));
        GridBagConstraints gbc_chkKey = new GridBagConstraints();
        gbc_chkKey.anchor = GridBagConstraints.WEST;
        gbc_chkKey.gridwidth = 3;
        gbc_chkKey.insets = new Insets(5, 0, 0, 0);
        gbc_chkKey.gridx = 0;
        gbc_chkKey.gridy = 2;
        miscPanelTC504.add(chkKey, gbc_chkKey);
        chkKey.setHorizontalAlignment(SwingConstants.LEFT);
        
        chkCard = new JCheckBox(J18N.tr("Enable card"));
        GridBagConstraints gbc_chkCard = new GridBagConstraints();
        gbc_chkCard.anchor = GridBagConstraints.WEST;
        gbc_chkCard.gridwidth = 3;
        gbc_chkCard.insets = new Insets(5, 0, 0, 0);
        gbc_chkCard.gridx = 0;
        gbc_chkCard.gridy = 0;
        miscPanelTC504.add(chkCard, gbc_chkCard);
        chkCard.setHorizontalAlignment(SwingConstants.LEFT);
        
        // The buttons are right-aligned. Their enabled state is set by __init, the reply
        // listeners, __onUiChange and __save rather than inherited from contentPane.
        JPanel buttonPane = new GuiPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        
        ActionListener okActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // OK sends the settings through __save. Cancel closes the dialog without writing
                // anything.
                __save();
            }
        };
        
        ActionListener cancelActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        
        btnOk = new JButton(J18N.tr("OK"));
        btnOk.addActionListener(okActionListener);
        buttonPane.add(btnOk);
        
        btnCancel = new JButton(J18N.tr("Cancel"));
        btnCancel.addActionListener(cancelActionListener);
        buttonPane.add(btnCancel);
        
        setDefaultButton(btnOk);
        setCancelButton(btnCancel);
        
        // This runs last in the constructor because __init and the listeners it registers
        // reference widgets created above.
        __init();
    }
    
    
    /**
     * contentPane.isEnabled() acts as the "values loaded" flag. It stays false until a reply
     * listener sets it, and __onUiChange enables OK only while it is true.
     */
    private void __init() {
        
        contentPane.setEnabled(false);
        btnOk.setEnabled(false);
        
        __initGui();
        // Listeners are registered before the queries are written, so no reply can come back
        // before the handler that reads it exists.
        __registerListeners();
        __requestTerminalInfo();
        
        // Sets the labels and volume enabling immediately. OK stays disabled until a reply enables
        // the content pane.
        __onUiChange();
        
        // pack() runs after __initGui has hidden panels, so the dialog is sized to the visible
        // ones only. setResizable(false) then keeps that size.
        pack();
    }
    
    
    private void __initGui() {
        
        final AbstractTcConnection connection = getConnection();
        if (connection == null)
            return;
        
        final TerminalType terminalType = connection.getTerminalType();
        switch (terminalType) {
            case TC_506_MIDIA:
            case TC_508:
                linePanel.setVisible(false);
                miscPanel.setVisible(true);
                miscPanelTC504.setVisible(false);
                break;
            case TC_504:
                linePanel.setVisible(false);
                miscPanel.setVisible(false);
                miscPanelTC504.setVisible(true);
                break;
            default:
                miscPanel.setVisible(false);
                miscPanelTC504.setVisible(false);
                break;
        }
    }
    
    
    /**
     * Handlers are registered for sc504 replies by numeric code and for the sc501 #config02 reply,
     * and both sets are registered whatever the connection type. Each sc504 handler casts the
     * command to the reply class it expects for its code, so a code and its class must stay
     * paired.
     */
    private void __registerListeners() {
        
        if (getConnection() == null)
            return;
        
        registerSc504CommandListener((short) 171, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDGetSensorStatus response = (RIDGetSensorStatus) command;
                chkSensor.setSelected(response.isEnabled());
            }
        });
        
        registerSc504CommandListener((short) 52, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDbGetEnableKey response = (RIDbGetEnableKey) command;
                chkKey.setSelected(response.isEnabled());
            }
        });
        
        registerSc504CommandListener((short) 68, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDbGetLEC response = (RIDbGetLEC) command;
                chkCard.setSelected(response.isEnabled());
            }
        });
        
        registerSc504CommandListener((short) 175, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDGetAudioStatus response = (RIDGetAudioStatus) command;
                chkAudio.setSelected(response.isEnabled());
            }
        });
        
        registerSc504CommandListener((short) 179, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDGetVolume response = (RIDGetVolume) command;
                // The label is also set here directly. When the value actually changes, setValue
                // fires slVol's change listener too, which writes the same text.
                slVol.setValue(response.getVolume());
                lblVolumePercent.setText(response.getVolume() + "%");
            }
        });
        
        registerSc504CommandListener((short) 183, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                final RIDGetBrightness response = (RIDGetBrightness) command;
                // As with volume, the slider and its percent label are set together from the
                // reply.
                slBrightness.setValue(response.getBrightness());
                lblBrightnessPercent.setText(response.getBrightness() + "%");
            }
        });
        
        registerSc504CommandListener((short) 42, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                // On sc504 this reply is the one that marks the dialog as loaded, and its query is
                // written last in __requestTerminalInfo.
                final RIDvGetTimeExhib response = (RIDvGetTimeExhib) command;
                spinnerDisplayTime.setValue(response.getExhibitionTime());
                
                contentPane.setEnabled(true);
                btnOk.setEnabled(true);
                
                // OK was just enabled, and this call then recomputes it from the loaded widgets
                // and the terminal type.
                __onUiChange();
            }
        });
        
        registerSc504CommandListener((short) 40, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                // Any command arriving under code 40 closes the dialog through dispose(true).
                // After __save has disabled Cancel on the sc504 path, this is the close shown in
                // this class.
                dispose(true);
            }
        });
        
        registerSc501CommandListener("#config02", new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                
                final Config02 response = (Config02) command;
                
                // The whole parameter set is kept so __save can echo the network fields back.
                // Setting the four line fields afterwards may trigger CustomUiTextField's refresh.
                sc501Params = response.getParams();
                spinnerDisplayTime.setValue(sc501Params.exhibTime);
                txtLine1.setText(sc501Params.line1);
                txtLine2.setText(sc501Params.line2);
                txtLine3.setText(sc501Params.line3);
                txtLine4.setText(sc501Params.line4);
                
                // Marks the sc501 dialog as loaded. OK is enabled here directly rather than
                // through __onUiChange.
                contentPane.setEnabled(true);
                btnOk.setEnabled(true);
            }
        });
    }
    
    
    /**
     * Writes the queries whose replies the listeners handle. On sc501 that is Config02Q. On sc504
     * it is audio, brightness, sensor and volume for types other than TC_504, or key and card for
     * TC_504, then display time for both. Any other connection class throws
     * UnsupportedOperationException.
     */
    private void __requestTerminalInfo() {
        
        final AbstractTcConnection connection = getConnection();
        if (connection instanceof Sc501Connection) {
            connection.writeCommand(new Config02Q());
        }
        else if (connection instanceof Sc504Connection) {
            
            // The type comes from connection.getTerminalType() here, while __save branches on
            // connection.getTerminal().getType(). Both must give the same answer for the set
            // commands to match the widgets that were loaded.
            if (connection.getTerminalType() != TerminalType.TC_504) {
                connection.writeCommand(new IDGetAudioStatus());
                connection.writeCommand(new IDGetBrightness());
                connection.writeCommand(new IDGetSensorStatus());
                connection.writeCommand(new IDGetVolume());
            }
            else {
                connection.writeCommand(new IDbGetEnableKey());
                connection.writeCommand(new IDbGetLEC());
            }
            
            // Written last for every sc504 type. Its reply handler is what enables the pane and
            // OK.
            connection.writeCommand(new IDvGetTimeExhib());
        }
        else {
            throw new UnsupportedOperationException(
                    "Unsupported connection type: " + connection.getClass().getName());
        }
    }
    
    
    private void __save() {
        
        // The pane and all three buttons are disabled first so a second click cannot send the
        // settings twice. On the sc504 path this also removes Cancel while the dialog waits to be
        // closed.
        contentPane.setEnabled(false);
        btnOk.setEnabled(false);
        btnCancel.setEnabled(false);
        
        final AbstractTcConnection connection = getConnection();
        if (connection instanceof Sc501Connection) {
            
            // Only the four line fields and the display time come from the widgets. Server IP,
            // terminal IP and netmask are passed back exactly as the last #config02 reply gave
            // them.
            final REConf02 request = new REConf02(
                    sc501Params.serverIp,
                    sc501Params.terminalIp,
                    sc501Params.netmask,
                    txtLine1.getText(),
                    txtLine2.getText(),
                    txtLine3.getText(),
                    txtLine4.getText(),
                    Integer.parseInt(spinnerDisplayTime.getValue().toString()));
            
            connection.writeCommand(request);
            // The sc501 path closes the dialog right after writing, without waiting for any reply.
            dispose();
        }
        else if (connection instanceof Sc504Connection) {
            // Non-TC_504 terminals get sensor, audio, optional volume and brightness; TC_504 gets
            // keyboard and card. Display time is written for both afterwards.
            if(connection.getTerminal().getType() != TerminalType.TC_504){
                connection.writeCommand(new IDSetSensor(chkSensor.isSelected()));
                
                // Volume is written only while audio is on. With audio off, only IDSetAudio(false)
                // goes out and the slider value is not sent.
                if(chkAudio.isSelected()){
                    connection.writeCommand(new IDSetAudio(chkAudio.isSelected()));
                    connection.writeCommand(new IDSetVolume(slVol.getValue()));
                }
                else{
                    connection.writeCommand(new IDSetAudio(chkAudio.isSelected()));
                }
                
                // Brightness is written whatever the audio state.
                connection.writeCommand(new IDSetBrightness(slBrightness.getValue()));   
            } else {
                connection.writeCommand(new IDvSetEnableKey(chkKey.isSelected()));
                connection.writeCommand(new IDvSetLEC(chkCard.isSelected()));
            }
            // Display time is parsed as a short, which easily holds the spinner's range of 1 to
            // 30. No dispose follows, so the dialog stays open and disabled until the code 40
            // listener closes it.
            connection.writeCommand(new IDbSetTimeExhib(Short.parseShort(spinnerDisplayTime.getValue().toString())));
        }
        else {
            // Unknown connection classes fail the same way as in __requestTerminalInfo, after the
            // dialog has already been disabled.
            throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
        }
    }
    
    
    /**
     * Shared refresh. It rewrites both percent labels from the sliders, enables the volume slider
     * and its labels only while audio is checked, and recomputes whether OK may be enabled.
     */
    private void __onUiChange() {
        
        lblBrightnessPercent.setText(slBrightness.getValue() + "%");
        lblVolumePercent.setText(slVol.getValue() + "%");
        
        // This follows chkAudio on every terminal type, including those where miscPanel is hidden.
        slVol.setEnabled(chkAudio.isSelected());
        lblVolumePercent.setEnabled(chkAudio.isSelected());
        lblVolume.setEnabled(chkAudio.isSelected());
        
        final AbstractTcConnection connection = getConnection();
        // Once loading is complete, Sc504 types are always ready. Sc501 types need non-empty text
        // in line 1. This assumes the connection and terminal type are non-null.
        final boolean readyTosave =
                connection.getTerminal().getType().getSc504Id() != null
                || (connection.getTerminal().getType().getSc501Id() != null
                    && !txtLine1.getText().isEmpty()); 
        
        // contentPane.isEnabled() guards against enabling OK before a reply has loaded the values.
        // Because __save disables the pane first, later slider or text events cannot re-enable OK
        // during a save.
        btnOk.setEnabled(readyTosave && contentPane.isEnabled());
    }
    
    private class CustomUiTextField extends TextField {
        @Override
        protected void onChange() {
            // TextField's own change handling runs before the OK state is recomputed.
            super.onChange();
            __onUiChange();
        }
    }
}
