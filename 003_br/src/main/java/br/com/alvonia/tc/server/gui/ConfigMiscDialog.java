/*
 * Builds a settings dialog for one terminal connection. It asks the terminal for its display time,
 * presence sensor, brightness, media audio and volume, query audios, keyboard and card states, and
 * writes the edited values back. The constructor lays out every panel and then calls init. init
 * hides the panels that do not fit the terminal type, registers reply handlers and sends the
 * queries. Each handler copies one reply into its widget; the display-time reply on SC504 links
 * and the audio-config reply on SC501 links enable the inner panel and Save. The enabled flag of
 * contentPane is the shared state that onUiChange reads when it recomputes Save, the percent
 * labels and the volume controls, and save sends set commands chosen by connection kind and
 * terminal type before closing the dialog and the connection.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.JTextFieldLimit;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.AudioConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.AudioConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.RAudioConfig;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetSensor;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbSetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetTimeExhib;
import br.com.alvonia.tc.server.util.version.DeviceVersion;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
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
 * getConnection, registerSc504CommandListener, registerSc501CommandListener, setDefaultButton,
 * setCancelButton and dispose(boolean) are not declared in this class, so they come from
 * GuiTcDialog; the dialog keeps no connection field of its own and asks getConnection each time.
 */
public class ConfigMiscDialog extends GuiTcDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Inner settings panel, separate from the dialog's own getContentPane(). Its enabled flag
     * doubles as the marker that the terminal has answered: init and save set it false, the
     * display-time and audio-config reply handlers set it true, and onUiChange reads it before it
     * enables Save.
     */
    private final GuiPanel contentPane;
    /**
     * Groups the display-time spinner, the presence-sensor checkbox and the brightness slider.
     */
    private final GuiPanel displayTimePanel;
    private final JLabel lblDisplayTime;
    /**
     * Display time in seconds; save reads it back through toString and Short.parseShort.
     */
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
    /**
     * Holds the media-audio checkbox and the volume slider; when a connection is present, initGui
     * shows it only for TC_506_MIDIA, TC_508, GB_600 and GB_601 terminals.
     */
    private final GuiPanel miscPanel;
    /**
     * Holds the card and keyboard checkboxes; when a connection is present, initGui shows it only
     * for TC_504 terminals.
     */
    private final GuiPanel miscPanelTC504;
    /**
     * Holds the query-audio checkbox, the one setting that both the SC501 and the SC504 paths read
     * and write.
     */
    private final GuiPanel miscPanelQuery;
    private final JCheckBox chkSensor;
    private final JLabel lblBrightness;
    private final JLabel lblBrightnessPercent;
    /**
     * The no-argument JSlider runs from 0 to 100 and starts at 50; save sends its value as the
     * brightness, and the label beside it shows it with a percent sign.
     */
    private final JSlider slBrightness;
    private final JLabel lblVolume;
    private final JLabel lblVolumePercent;
    /**
     * Same 0 to 100 range as the brightness slider. onUiChange enables it only while chkAudio is
     * ticked, and either audio checkbox raises it from 0 to 50 when ticked.
     */
    private final JSlider slVol;
    private final JCheckBox chkAudio;
    private final JCheckBox chkAudioQuery;
    private final JCheckBox chkCard;
    private final JCheckBox chkKey;
    private final JButton btnOk;
    private final JButton btnCancel;

    /**
     * TextField whose onChange runs the inherited handling first and then onUiChange, so each edit
     * in a line field refreshes the percent labels, the volume controls and the Save state.
     */
    private class CustomUiTextField extends TextField {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onChange() {
            super.onChange();
            onUiChange();
        }
    }

    /**
     * connection must be non-null, because the title reads its host address and terminal name
     * before anything else runs. Every final widget is assigned before init is called at the end,
     * since init and the listeners read them.
     */
    public ConfigMiscDialog(AbstractTcConnection connection) {
        super(connection);
        setTitle(J18N.tr("Miscellaneous - %s (%s)", connection.getInetAddress().getHostAddress(),
                connection.getTerminal().getTcName())); //$NON-NLS-1$

        setResizable(false);
        // The dialog's own pane holds the settings panel in CENTER and the button row in SOUTH.
        getContentPane().setLayout(new BorderLayout());

        this.contentPane = new GuiPanel();
        getContentPane().add(this.contentPane, BorderLayout.CENTER);
        GridBagLayout gblContentPane = new GridBagLayout();
        // Column 0 holds the panels in row order: display time at gridy 0, lines at 1, card and
        // keyboard at 2, media audio at 3 and query audio at 6. Rows 4 and 5 hold nothing and take
        // no height, so the query panel sits directly under the media panel.
        gblContentPane.columnWidths = new int[] { 0, 0 };
        gblContentPane.rowHeights = new int[] { 0, 0, 0, 0 };
        gblContentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        gblContentPane.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        this.contentPane.setLayout(gblContentPane);

        {
            this.displayTimePanel = new GuiPanel();
            GridBagConstraints gbcDisplayTimePanel = new GridBagConstraints();
            gbcDisplayTimePanel.fill = GridBagConstraints.HORIZONTAL;
            gbcDisplayTimePanel.insets = new Insets(5, 5, 0, 5);
            gbcDisplayTimePanel.gridx = 0;
            gbcDisplayTimePanel.gridy = 0;
            this.contentPane.add(this.displayTimePanel, gbcDisplayTimePanel);

            GridBagLayout gblDisplayTimePanel = new GridBagLayout();
            gblDisplayTimePanel.columnWidths = new int[] { 0, 0, 0, 0 };
            gblDisplayTimePanel.rowHeights = new int[] { 0, 0 };
            gblDisplayTimePanel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
            gblDisplayTimePanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
            this.displayTimePanel.setLayout(gblDisplayTimePanel);
            this.displayTimePanel.setBorder(BorderFactory.createTitledBorder(J18N.tr("Terminal settings") + ":")); //$NON-NLS-1$

            this.lblDisplayTime = new JLabel(J18N.tr("Display Time") + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblDisplayTime = new GridBagConstraints();
            gbcLblDisplayTime.anchor = GridBagConstraints.WEST;
            gbcLblDisplayTime.gridx = 0;
            // The display-panel rows start at gridy 1; row 0 stays empty and collapses to zero
            // height.
            gbcLblDisplayTime.gridy = 1;
            this.displayTimePanel.add(this.lblDisplayTime, gbcLblDisplayTime);

            this.spinnerDisplayTime = new JSpinner();
            // Starts at 3, steps by 1 and stays between 1 and 30 through the arrows. The editor
            // text is then made read-only, so the user cannot type a value outside that range; the
            // largest, 30, fits easily in the short that save converts it to.
            this.spinnerDisplayTime.setModel(new SpinnerNumberModel(3, 1, 30, 1));
            ((JSpinner.DefaultEditor) this.spinnerDisplayTime.getEditor()).getTextField().setEditable(false);

            GridBagConstraints gbcSpinnerDisplayTime = new GridBagConstraints();
            gbcSpinnerDisplayTime.fill = GridBagConstraints.HORIZONTAL;
            gbcSpinnerDisplayTime.insets = new Insets(0, 5, 0, 0);
            gbcSpinnerDisplayTime.gridx = 1;
            gbcSpinnerDisplayTime.gridy = 1;
            this.displayTimePanel.add(this.spinnerDisplayTime, gbcSpinnerDisplayTime);

            this.lblSeconds = new JLabel(J18N.tr("Seconds")); //$NON-NLS-1$
            GridBagConstraints gbcLblSeconds = new GridBagConstraints();
            gbcLblSeconds.insets = new Insets(0, 5, 0, 0);
            gbcLblSeconds.anchor = GridBagConstraints.WEST;
            gbcLblSeconds.gridx = 2;
            gbcLblSeconds.gridy = 1;
            this.displayTimePanel.add(this.lblSeconds, gbcLblSeconds);

            this.chkSensor = new JCheckBox(J18N.tr("Enable presence sensor")); //$NON-NLS-1$
            GridBagConstraints gbcChkSensor = new GridBagConstraints();
            gbcChkSensor.anchor = GridBagConstraints.WEST;
            // gridwidth 3 lets the checkbox span the label, spinner and unit columns of the row.
            gbcChkSensor.gridwidth = 3;
            gbcChkSensor.gridx = 0;
            gbcChkSensor.gridy = 2;
            this.displayTimePanel.add(this.chkSensor, gbcChkSensor);
            this.chkSensor.setHorizontalAlignment(SwingConstants.LEFT);

            this.lblBrightness = new JLabel(J18N.tr("Brightness") + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblBrightness = new GridBagConstraints();
            gbcLblBrightness.anchor = GridBagConstraints.WEST;
            gbcLblBrightness.insets = new Insets(5, 0, 0, 0);
            gbcLblBrightness.gridx = 0;
            gbcLblBrightness.gridy = 3;
            this.displayTimePanel.add(this.lblBrightness, gbcLblBrightness);

            this.lblBrightnessPercent = new JLabel("%"); //$NON-NLS-1$
            GridBagConstraints gbcLblBrightnessPercent = new GridBagConstraints();
            gbcLblBrightnessPercent.insets = new Insets(5, 5, 0, 0);
            gbcLblBrightnessPercent.gridx = 1;
            gbcLblBrightnessPercent.gridy = 3;
            this.displayTimePanel.add(this.lblBrightnessPercent, gbcLblBrightnessPercent);

            this.slBrightness = new JSlider();
            this.slBrightness.setMinorTickSpacing(0);
            this.slBrightness.setMajorTickSpacing(100);
            // stateChanged fires for user drags and for setValue from the brightness reply
            // handler, so the percent label follows both.
            this.slBrightness.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    onUiChange();
                }
            });
            GridBagConstraints gbcSlBrightness = new GridBagConstraints();
            gbcSlBrightness.fill = GridBagConstraints.HORIZONTAL;
            gbcSlBrightness.insets = new Insets(5, 5, 0, 0);
            gbcSlBrightness.gridx = 2;
            gbcSlBrightness.gridy = 3;
            this.displayTimePanel.add(this.slBrightness, gbcSlBrightness);
        }

        // ------------------- MISC Panel
        {
            this.miscPanel = new GuiPanel();
            GridBagConstraints gbcMiscPanel = new GridBagConstraints();
            gbcMiscPanel.insets = new Insets(5, 5, 0, 5);
            gbcMiscPanel.fill = GridBagConstraints.HORIZONTAL;
            gbcMiscPanel.gridx = 0;
            gbcMiscPanel.gridy = 3;
            this.contentPane.add(this.miscPanel, gbcMiscPanel);
            GridBagLayout gblMiscPanel = new GridBagLayout();
            // Column 1 holds the percent label and gets a minimum width of 67 pixels, so the
            // slider column keeps its position as the text grows from 0% to 100%.
            gblMiscPanel.columnWidths = new int[] { 0, 67, 0, 0 };
            gblMiscPanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
            gblMiscPanel.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
            gblMiscPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
            this.miscPanel.setLayout(gblMiscPanel);
            this.miscPanel.setBorder(BorderFactory.createTitledBorder(J18N.tr("Media and advertising settings") + ":")); //$NON-NLS-1$

            this.chkAudio = new JCheckBox(J18N.tr("Enable audio")); //$NON-NLS-1$
            // onUiChange runs first and enables the volume controls. Then a zero volume is raised
            // to 50; that setValue fires the slider listener, which runs onUiChange again and
            // shows 50%. Unticking leaves the slider value as it was.
            this.chkAudio.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onUiChange();

                    if (ConfigMiscDialog.this.slVol.getValue() == 0 && ConfigMiscDialog.this.chkAudio.isSelected()) {
                        ConfigMiscDialog.this.slVol.setValue(50);
                    }
                }
            });
            GridBagConstraints gbcChkAudio = new GridBagConstraints();
            gbcChkAudio.anchor = GridBagConstraints.WEST;
            gbcChkAudio.gridwidth = 3;
            gbcChkAudio.insets = new Insets(5, 0, 0, 0);
            gbcChkAudio.gridx = 0;
            gbcChkAudio.gridy = 3;
            this.miscPanel.add(this.chkAudio, gbcChkAudio);
            this.chkAudio.setHorizontalAlignment(SwingConstants.LEFT);

            this.lblVolume = new JLabel(J18N.tr("Mídia Volume") + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblVolume = new GridBagConstraints();
            gbcLblVolume.anchor = GridBagConstraints.WEST;
            gbcLblVolume.insets = new Insets(5, 0, 0, 0);
            gbcLblVolume.gridx = 0;
            gbcLblVolume.gridy = 4;
            this.miscPanel.add(this.lblVolume, gbcLblVolume);

            this.lblVolumePercent = new JLabel("%"); //$NON-NLS-1$
            GridBagConstraints gbcLblVolumePercent = new GridBagConstraints();
            gbcLblVolumePercent.insets = new Insets(5, 5, 0, 0);
            gbcLblVolumePercent.gridx = 1;
            gbcLblVolumePercent.gridy = 4;
            this.miscPanel.add(this.lblVolumePercent, gbcLblVolumePercent);

            this.slVol = new JSlider();
            this.slVol.setMinorTickSpacing(0);
            this.slVol.setMajorTickSpacing(100);
            this.slVol.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    onUiChange();
                }
            });
            GridBagConstraints gbcSlVol = new GridBagConstraints();
            gbcSlVol.insets = new Insets(5, 5, 0, 0);
            gbcSlVol.fill = GridBagConstraints.HORIZONTAL;
            gbcSlVol.gridx = 2;
            gbcSlVol.gridy = 4;
            this.miscPanel.add(this.slVol, gbcSlVol);
        }
        // ======================
        // ==== MISC QUERY Panel
        // ======================
        {
            this.miscPanelQuery = new GuiPanel();
            GridBagConstraints gbcMiscQueryPanel = new GridBagConstraints();
            gbcMiscQueryPanel.insets = new Insets(5, 5, 0, 5);
            gbcMiscQueryPanel.fill = GridBagConstraints.HORIZONTAL;
            gbcMiscQueryPanel.gridx = 0;
            gbcMiscQueryPanel.gridy = 6;
            this.contentPane.add(this.miscPanelQuery, gbcMiscQueryPanel);
            GridBagLayout gblMiscQueryPanel = new GridBagLayout();
            gblMiscQueryPanel.columnWidths = new int[] { 0, 67, 0, 0 };
            gblMiscQueryPanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
            gblMiscQueryPanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
            gblMiscQueryPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
            this.miscPanelQuery.setLayout(gblMiscQueryPanel);
            this.miscPanelQuery.setBorder(BorderFactory.createTitledBorder(J18N.tr("Audios for Query (Accessibility)") + ":")); //$NON-NLS-1$

            // The trailing spaces widen the checkbox's preferred size inside the query panel.
            this.chkAudioQuery = new JCheckBox(J18N.tr("Enable Query Audios") + "                      ");
            // Ticking query audio also raises a zero media volume to 50, even though the slider
            // lives in miscPanel. It does not enable the slider, because onUiChange ties the
            // slider to chkAudio only.
            this.chkAudioQuery.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onUiChange();

                    if (ConfigMiscDialog.this.slVol.getValue() == 0 && ConfigMiscDialog.this.chkAudioQuery.isSelected()) {
                        ConfigMiscDialog.this.slVol.setValue(50);
                    }
                }
            });
            GridBagConstraints gbcChkAudioQuery = new GridBagConstraints();
            gbcChkAudioQuery.anchor = GridBagConstraints.WEST;
            gbcChkAudioQuery.gridwidth = 3;
            gbcChkAudioQuery.insets = new Insets(5, 0, 0, 0);
            gbcChkAudioQuery.gridx = 0;
            gbcChkAudioQuery.gridy = 6;
            this.miscPanelQuery.add(this.chkAudioQuery, gbcChkAudioQuery);
            this.chkAudioQuery.setHorizontalAlignment(SwingConstants.LEFT);
        }
        // ======================
        // ==== LINE Panel
        // ======================
        {
            // Four text rows at gridy 0 to 3. initGui hides this panel for every terminal type it
            // lists, and unlisted types keep it as built.
            this.linePanel = new GuiPanel();
            GridBagConstraints gbcLinePanel = new GridBagConstraints();
            gbcLinePanel.insets = new Insets(5, 5, 0, 5);
            gbcLinePanel.fill = GridBagConstraints.BOTH;
            gbcLinePanel.gridx = 0;
            gbcLinePanel.gridy = 1;
            this.contentPane.add(this.linePanel, gbcLinePanel);

            GridBagLayout gblLinePanel = new GridBagLayout();
            gblLinePanel.columnWidths = new int[] { 0, 0, 0 };
            gblLinePanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
            gblLinePanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
            gblLinePanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
            this.linePanel.setLayout(gblLinePanel);

            this.lblLine1 = new JLabel(J18N.tr("Line %d", 1) + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblLine1 = new GridBagConstraints();
            gbcLblLine1.anchor = GridBagConstraints.WEST;
            gbcLblLine1.gridx = 0;
            gbcLblLine1.gridy = 0;
            this.linePanel.add(this.lblLine1, gbcLblLine1);

            // Using CustomUiTextField ties typing in this field to onUiChange. setColumns(10) only
            // sets the preferred width, and fill HORIZONTAL stretches the field to the column.
            this.txtLine1 = new CustomUiTextField();
            GridBagConstraints gbcTxtLine1 = new GridBagConstraints();
            gbcTxtLine1.insets = new Insets(0, 5, 0, 0);
            gbcTxtLine1.fill = GridBagConstraints.HORIZONTAL;
            gbcTxtLine1.gridx = 1;
            gbcTxtLine1.gridy = 0;
            this.linePanel.add(this.txtLine1, gbcTxtLine1);
            this.txtLine1.setColumns(10);
            this.txtLine1.setDocument(new JTextFieldLimit(20));

            this.lblLine2 = new JLabel(J18N.tr("Line %d", 2) + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblLine2 = new GridBagConstraints();
            gbcLblLine2.anchor = GridBagConstraints.WEST;
            gbcLblLine2.insets = new Insets(5, 0, 0, 0);
            gbcLblLine2.gridx = 0;
            gbcLblLine2.gridy = 1;
            this.linePanel.add(this.lblLine2, gbcLblLine2);

            this.txtLine2 = new CustomUiTextField();
            GridBagConstraints gbcTxtLine2 = new GridBagConstraints();
            gbcTxtLine2.fill = GridBagConstraints.HORIZONTAL;
            gbcTxtLine2.insets = new Insets(5, 5, 0, 0);
            gbcTxtLine2.gridx = 1;
            gbcTxtLine2.gridy = 1;
            this.linePanel.add(this.txtLine2, gbcTxtLine2);
            this.txtLine2.setColumns(10);
            this.txtLine2.setDocument(new JTextFieldLimit(20));

            this.lblLine3 = new JLabel(J18N.tr("Line %d", 3) + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblLine3 = new GridBagConstraints();
            gbcLblLine3.anchor = GridBagConstraints.WEST;
            gbcLblLine3.insets = new Insets(5, 0, 0, 0);
            gbcLblLine3.gridx = 0;
            gbcLblLine3.gridy = 2;
            this.linePanel.add(this.lblLine3, gbcLblLine3);

            this.txtLine3 = new CustomUiTextField();
            GridBagConstraints gbcTxtLine3 = new GridBagConstraints();
            gbcTxtLine3.fill = GridBagConstraints.HORIZONTAL;
            gbcTxtLine3.insets = new Insets(5, 5, 0, 0);
            gbcTxtLine3.gridx = 1;
            gbcTxtLine3.gridy = 2;
            this.linePanel.add(this.txtLine3, gbcTxtLine3);
            this.txtLine3.setColumns(10);
            this.txtLine3.setDocument(new JTextFieldLimit(20));

            this.lblLine4 = new JLabel(J18N.tr("Line %d", 4) + ":"); //$NON-NLS-1$
            GridBagConstraints gbcLblLine4 = new GridBagConstraints();
            gbcLblLine4.anchor = GridBagConstraints.WEST;
            gbcLblLine4.insets = new Insets(5, 0, 0, 0);
            gbcLblLine4.gridx = 0;
            gbcLblLine4.gridy = 3;
            this.linePanel.add(this.lblLine4, gbcLblLine4);

            this.txtLine4 = new CustomUiTextField();
            GridBagConstraints gbcTxtLine4 = new GridBagConstraints();
            gbcTxtLine4.insets = new Insets(5, 5, 0, 0);
            gbcTxtLine4.fill = GridBagConstraints.HORIZONTAL;
            gbcTxtLine4.gridx = 1;
            gbcTxtLine4.gridy = 3;
            this.linePanel.add(this.txtLine4, gbcTxtLine4);
            this.txtLine4.setColumns(10);
            this.txtLine4.setDocument(new JTextFieldLimit(20));
        }
        // ======================
        // ==== MISC Panel - TC504
        // ======================
        {
            // Card sits at gridy 0 and keyboard at gridy 2, so card shows first and the empty row
            // 1 collapses.
            this.miscPanelTC504 = new GuiPanel();
            GridBagConstraints gbcMiscPanelTC504 = new GridBagConstraints();
            gbcMiscPanelTC504.insets = new Insets(5, 5, 0, 5);
            gbcMiscPanelTC504.fill = GridBagConstraints.BOTH;
            gbcMiscPanelTC504.gridx = 0;
            gbcMiscPanelTC504.gridy = 2;
            this.contentPane.add(this.miscPanelTC504, gbcMiscPanelTC504);
            GridBagLayout gblMiscPanelTC504 = new GridBagLayout();
            gblMiscPanelTC504.columnWidths = new int[] { 0, 67, 0, 0 };
            gblMiscPanelTC504.rowHeights = new int[] { 0, 0, 0, 0, 0 };
            gblMiscPanelTC504.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
            gblMiscPanelTC504.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
            this.miscPanelTC504.setLayout(gblMiscPanelTC504);

            this.chkKey = new JCheckBox(J18N.tr("Enable keyboard")); //$NON-NLS-1$
            GridBagConstraints gbcChkKey = new GridBagConstraints();
            gbcChkKey.anchor = GridBagConstraints.WEST;
            gbcChkKey.gridwidth = 3;
            gbcChkKey.insets = new Insets(5, 0, 0, 0);
            gbcChkKey.gridx = 0;
            gbcChkKey.gridy = 2;
            this.miscPanelTC504.add(this.chkKey, gbcChkKey);
            this.chkKey.setHorizontalAlignment(SwingConstants.LEFT);

            this.chkCard = new JCheckBox(J18N.tr("Enable card")); //$NON-NLS-1$
            GridBagConstraints gbcChkCard = new GridBagConstraints();
            gbcChkCard.anchor = GridBagConstraints.WEST;
            gbcChkCard.gridwidth = 3;
            gbcChkCard.insets = new Insets(5, 0, 0, 0);
            gbcChkCard.gridx = 0;
            gbcChkCard.gridy = 0;
            this.miscPanelTC504.add(this.chkCard, gbcChkCard);
            this.chkCard.setHorizontalAlignment(SwingConstants.LEFT);

        }

        // ----------------------

        JPanel buttonPane = new GuiPanel();
        // The buttons sit outside contentPane, so init, save and onUiChange set their enabled
        // state directly on each button, not through the panel flag.
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // -------------------------
        // Ações do botão
        // -------------------------

        ActionListener okActionListener = new ActionListener() {
            // Save calls save(); Cancel disposes the dialog without writing any command to the
            // terminal.
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };

        ActionListener cancelActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConfigMiscDialog.this.dispose();
            }
        };

        this.btnOk = new JButton(J18N.tr("Save")); //$NON-NLS-1$
        this.btnOk.addActionListener(okActionListener);
        buttonPane.add(this.btnOk);

        this.btnCancel = new JButton(J18N.tr("Cancel")); //$NON-NLS-1$
        this.btnCancel.addActionListener(cancelActionListener);
        buttonPane.add(this.btnCancel);

        setDefaultButton(this.btnOk);
        setCancelButton(this.btnCancel);

        // Runs last because init reaches the buttons, panels and sliders through initGui, the
        // reply handlers and onUiChange, and those fields are only assigned above.
        init();
    }

    /**
     * Order matters here. The panel flag and Save go false first, so Save cannot act before values
     * load. Handlers are registered before the queries are written, so a reply that comes back at
     * once already has its handler. pack runs after initGui, so the dialog is sized to the visible
     * panels only.
     */
    private void init() {
        this.contentPane.setEnabled(false);
        this.btnOk.setEnabled(false);

        initGui();
        registerListeners();
        requestTerminalInfo();
        // This recomputes btnOk from the terminal type and the panel state, so Save stays
        // disabled until a reply enables the panel.
        onUiChange();

        pack();
    }

    /**
     * Picks the visible panels from the terminal type. With no connection it returns at once and
     * leaves every panel visible as the constructor built it.
     */
    private void initGui() {
        AbstractTcConnection connection = getConnection(); // quem é o cara que tá conectado
        if (connection == null) {
            return;
        }

        TerminalType terminalType = connection.getTerminalType(); // Pegar o tipo do terminal

        // agora conseguir acessar os valores do tipo de terminal
        switch (terminalType) {
        // Media-type terminals show display time and media audio. Query audio shows only when
        // DeviceVersion reports a new version, the same check requestTerminalInfo and save use, so
        // the panel, its query and its set command appear together.
        case TC_506_MIDIA:
        case TC_508:
        case GB_600:
        case GB_601:
            this.displayTimePanel.setVisible(true);
            this.miscPanelQuery.setVisible(DeviceVersion.isNewVersion(connection.getTerminalType(), connection.getTerminal().getTerminalVersion()));
            this.miscPanel.setVisible(true);
            this.linePanel.setVisible(false);
            this.miscPanelTC504.setVisible(false);
            break;
        // TC_504 shows only card and keyboard, matching the key and card queries and set commands
        // sent for that type.
        case TC_504:
            this.displayTimePanel.setVisible(false);
            this.miscPanelQuery.setVisible(false);
            this.miscPanel.setVisible(false);
            this.linePanel.setVisible(false);
            this.miscPanelTC504.setVisible(true);
            break;
        case TC_406:
            this.displayTimePanel.setVisible(false);
            this.miscPanelQuery.setVisible(true);
            this.miscPanel.setVisible(false);
            this.linePanel.setVisible(false);
            this.miscPanelTC504.setVisible(false);
        case TC_506_S:
        case TC_506_E:
        case TC_406_E:
            this.displayTimePanel.setVisible(false);
            this.miscPanelQuery.setVisible(true);
            this.miscPanel.setVisible(false);
            this.linePanel.setVisible(false);
            this.miscPanelTC504.setVisible(false);
        // Types not listed above arrive here and hide only the media and card panels, keeping
        // display time, lines and query audio as built.
        default:
            this.miscPanel.setVisible(false);
            this.miscPanelTC504.setVisible(false);
            break;
        }
    }

    /**
     * Registra listeners de comandos.
     */
    private void registerListeners() {
        // Returns without registering any handler when there is no connection.
        if (getConnection() == null) {
            return;
        }

        // sensor
        registerSc504CommandListener((short) 171, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDGetSensorStatus response = (RIDGetSensorStatus) command;
                ConfigMiscDialog.this.chkSensor.setSelected(response.isEnabled());
            }
        });

        // chave
        registerSc504CommandListener((short) 52, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDbGetEnableKey response = (RIDbGetEnableKey) command;
                ConfigMiscDialog.this.chkKey.setSelected(response.isEnabled());
            }
        });

        // Modulo de cartao
        registerSc504CommandListener((short) 68, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDbGetLEC response = (RIDbGetLEC) command;
                ConfigMiscDialog.this.chkCard.setSelected(response.isEnabled());
            }
        });

        // audio
        registerSc504CommandListener((short) 175, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDGetAudioStatus response = (RIDGetAudioStatus) command;
                ConfigMiscDialog.this.chkAudio.setSelected(response.isEnabled());
            }
        });

        // volume
        registerSc504CommandListener((short) 179, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDGetVolume response = (RIDGetVolume) command;
                // setValue fires the volume slider listener, which runs onUiChange and also
                // rewrites this label from the slider.
                ConfigMiscDialog.this.slVol.setValue(response.getVolume());
                ConfigMiscDialog.this.lblVolumePercent.setText(response.getVolume() + "%");
            }
        });

        // brilho
        registerSc504CommandListener((short) 183, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDGetBrightness response = (RIDGetBrightness) command;
                ConfigMiscDialog.this.slBrightness.setValue(response.getBrightness());
                ConfigMiscDialog.this.lblBrightnessPercent.setText(response.getBrightness() + "%");
            }
        });

        // tempo
        registerSc504CommandListener((short) 42, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDvGetTimeExhib response = (RIDvGetTimeExhib) command;
                // IDvGetTimeExhib is the last query requestTerminalInfo writes on SC504 links, so
                // this reply unlocks editing. It sets the panel flag and Save, and then onUiChange
                // recomputes Save, which turns off again if the terminal type has neither an SC504
                // id nor an SC501 id.
                ConfigMiscDialog.this.spinnerDisplayTime.setValue(response.getExhibitionTime());
                ConfigMiscDialog.this.contentPane.setEnabled(true);
                ConfigMiscDialog.this.btnOk.setEnabled(true);
                ConfigMiscDialog.this.onUiChange();
            }
        });

        // Resposta dos comandos de set
        registerSc504CommandListener((short) 40, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                // A reply under this id closes the dialog through the inherited dispose(boolean)
                // overload.
                ConfigMiscDialog.this.dispose(true);
            }
        });

        // Modulo de audio - Audios de mensagens de Query
        registerSc504CommandListener((short) 213, new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                RIDGetAudioQuery response = (RIDGetAudioQuery) command;
                ConfigMiscDialog.this.chkAudioQuery.setSelected(response.isEnabled());
            }
        });

        // Modulo de audio - Audios de mensagens de Query TC 501
        registerSc501CommandListener("#audioconfig", new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                AudioConfig response = (AudioConfig) command;
                // The status is stored on the terminal object as well as in the checkbox. Unlike
                // the SC504 display-time handler, this one enables Save directly without calling
                // onUiChange, so the type-id check there is not run until some widget changes.
                connection.getTerminal().setAudioStatus(response.getAudioStatus());
                ConfigMiscDialog.this.chkAudioQuery.setSelected(response.getAudioStatus());
                ConfigMiscDialog.this.contentPane.setEnabled(true);
                ConfigMiscDialog.this.btnOk.setEnabled(true);

            }
        });

    }

    /**
     * Pega informações iniciais do terminal.
     */
    private void requestTerminalInfo() {
        // Sends the read queries for this connection kind, and the replies come back through the
        // handlers registered just before. Any other connection class throws
        // UnsupportedOperationException, and because init calls this from the constructor, the
        // dialog cannot be built for such a connection.
        AbstractTcConnection connection = getConnection();
        if (connection instanceof Sc501Connection) {
            // SC501 links ask only for the audio configuration; that reply fills query audio and
            // also unlocks editing.
            connection.writeCommand(new AudioConfigQ());
        } else if (connection instanceof Sc504Connection) {
            // Terminals other than TC_504 ask for audio, brightness, sensor and volume, and for
            // query audio on new versions; TC_504 asks only for key and card.
            if (connection.getTerminalType() != TerminalType.TC_504) {
                connection.writeCommand(new IDGetAudioStatus());
                connection.writeCommand(new IDGetBrightness());
                connection.writeCommand(new IDGetSensorStatus());
                connection.writeCommand(new IDGetVolume());
                if (DeviceVersion.isNewVersion(connection.getTerminalType(), connection.getTerminal().getTerminalVersion())) {
                    connection.writeCommand(new IDGetAudioQuery());
                }
            } else {
                connection.writeCommand(new IDbGetEnableKey());
                connection.writeCommand(new IDbGetLEC());
            }
            // Written for every SC504 terminal after the type-specific queries; its reply is the
            // one that enables editing.
            connection.writeCommand(new IDvGetTimeExhib());

        } else {
            throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
        }
    }

    /**
     * Envia comando(s) para salvar as informações no terminal.
     */
    private void save() {
        // The panel flag and both buttons are disabled first, so a second click cannot send the
        // commands twice while this runs.
        this.contentPane.setEnabled(false);
        this.btnOk.setEnabled(false);
        this.btnCancel.setEnabled(false);

        AbstractTcConnection connection = getConnection();
        if (connection instanceof Sc501Connection)
        {
            // SC501 writes one command that carries the query-audio flag. It then disposes the
            // dialog, shows the warning with a null parent because the dialog is gone, and closes
            // the connection after the warning call returns.
            connection.writeCommand(new RAudioConfig(this.chkAudioQuery.isSelected()));

            dispose();

            GuiUtils.showWarningMessage(null, J18N.tr("Settings saved! The terminal will restart"));
            connection.close();
        } else if (connection instanceof Sc504Connection) {
            // The set commands mirror the queries that requestTerminalInfo sends for the same
            // terminal type.
            if (connection.getTerminal().getType() != TerminalType.TC_504) {
                connection.writeCommand(new IDSetSensor(this.chkSensor.isSelected()));

                // Volume is written only while audio is on: ticked sends IDSetAudio(true) and then
                // IDSetVolume with the slider value, for example 50; unticked sends only
                // IDSetAudio(false) and no volume.
                if (this.chkAudio.isSelected()) {
                    connection.writeCommand(new IDSetAudio(this.chkAudio.isSelected()));
                    connection.writeCommand(new IDSetVolume(this.slVol.getValue()));
                } else {
                    connection.writeCommand(new IDSetAudio(this.chkAudio.isSelected()));
                }

                connection.writeCommand(new IDSetBrightness(this.slBrightness.getValue()));

                // Query audio is written only for new versions, the same check that decided
                // whether its panel was shown and its value queried.
                if (DeviceVersion.isNewVersion(connection.getTerminalType(), connection.getTerminal().getTerminalVersion())) {
                    connection.writeCommand(new IDSetAudioQuery(this.chkAudioQuery.isSelected()));
                }
            } else {
                connection.writeCommand(new IDvSetEnableKey(this.chkKey.isSelected()));
                connection.writeCommand(new IDvSetLEC(this.chkCard.isSelected()));
            }

            // The spinner value is an Integer, so toString and parseShort give the same number
            // back: 3 becomes "3" and then the short 3. A value outside the short range would
            // throw NumberFormatException here, before dispose runs.
            connection.writeCommand(new IDbSetTimeExhib(Short.parseShort(this.spinnerDisplayTime.getValue().toString())));

            // The dialog closes right after writing and does not wait for the set replies.
            dispose();

            GuiUtils.showWarningMessage(null, J18N.tr("Settings saved! The terminal will restart"));
            connection.close();
        } else {
            throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
        }
    }

    /**
     * Shared refresh called by the sliders, the audio checkboxes, the line fields and the
     * display-time reply handler; it derives every dependent widget state from the current widget
     * values.
     */
    private void onUiChange() {
        // Labels follow the slider values, so a brightness of 75 shows 75% and a volume of 0 shows
        // 0%.
        this.lblBrightnessPercent.setText(this.slBrightness.getValue() + "%");
        this.lblVolumePercent.setText(this.slVol.getValue() + "%");

        // The volume controls follow chkAudio only. Unticking greys them out but keeps the slider
        // value, and save then sends no volume.
        this.slVol.setEnabled(this.chkAudio.isSelected());
        this.lblVolumePercent.setEnabled(this.chkAudio.isSelected());
        this.lblVolume.setEnabled(this.chkAudio.isSelected());

        AbstractTcConnection connection = getConnection();
        // Save is enabled when the terminal type maps to an SC504 or an SC501 id, and only once
        // the replies have enabled the panel.
        boolean readyTosave = this.contentPane.isEnabled() && ((connection.getTerminal().getType().getSc504Id() != null) || (connection.getTerminal().getType().getSc501Id() != null));
        this.btnOk.setEnabled(readyTosave);
    }
}
