/*
 * Builds a modal Swing dialog where an operator picks a connected terminal that can take a remote
 * update, picks a firmware file, and sends it by a route chosen from the terminal's type. The
 * constructor fills the combo box and tcList in the same order, so the combo's selected index is
 * also the index into tcList. The chooser's file filter depends on that type. Changing the
 * terminal clears the chosen file, and Send stays disabled until a file is approved. On Send, the
 * E models trade commands with the terminal through reply listeners that stream the file. The S
 * models and update-compatible 406 models get a .xgh file written under Application.APP_DIR plus a
 * trigger. Any other listed type, including TC_506_MIDIA, is cast to Sc504Connection and gets the
 * file through sendFile.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.AlwaysLive;
import br.com.alvonia.tc.server.protocol.sc501.commands.CMD_Upd_2533;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdateFirmware;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdateFirmwareOk;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSendFile;
import br.com.alvonia.tc.server.util.UpdateFirmwareUtils;
import br.com.alvonia.tc.server.util.version.DeviceVersion;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

public class UpdateDialog extends GuiDialog {
    private static final long serialVersionUID = 1L;
    /**
     * File suffixes used by the chooser filters, chosen per terminal type, and joined together for
     * types with no specific filter.
     */
    private static final String DEFAULT_FILE_SUFFIXES_TAR_GZ = ".tar.gz";
    private static final String DEFAULT_FILE_SUFFIXES_BIN = ".bin";
    private static final String DEFAULT_FILE_SUFFIXES_GER = ".ger";
    /**
     * Remote directory prefix for the sendFile route, so a chosen file named fw.tar.gz is sent as
     * UPDATE/fw.tar.gz.
     */
    private static final String UPDATE_DIR_TC_506_M = "UPDATE/";
    /**
     * Firmware chosen in the file chooser. It is set on approve, and reset to null on cancel or on
     * any change in the terminal combo box, which also disables Send.
     */
    private File file;
    private final JPanel contentPane;
    private final JPanel miscPanel;
    private final JLabel lblLine1;
    private final JLabel lblLine2;
    private final JLabel lblLine3;
    private final JLabel lblLine4;
    private final JButton btnSelect;
    private final JButton btnSend;
    private final JButton btnCancel;
    private final JComboBox<String> cmbBoxTerminalList;
    /**
     * Holds the terminals in the same order as the entries in cmbBoxTerminalList, so both share
     * one index.
     */
    private ArrayList<GenericTc> tcList = new ArrayList<>();
    private boolean isWifi = false;

    public UpdateDialog() {
 
        setTitle(J18N.tr("Update Devices"));
        setSize(540, 170);
        setResizable(false);
        setModal(true);
        setLocationRelativeTo(null);
        getContentPane().setLayout(new BorderLayout());
        contentPane = new JPanel();
        this.getContentPane().add(contentPane, BorderLayout.CENTER);
        GridBagLayout gblContentPane = new GridBagLayout();
        gblContentPane.columnWidths = new int[] { 0, 0 };
        gblContentPane.rowHeights = new int[] { 0, 0, 0, 0 };
        gblContentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        gblContentPane.rowWeights = new double[] { 0.0, 0.0, 0.0 };
        contentPane.setLayout(gblContentPane);

        miscPanel = new GuiPanel();
        GridBagConstraints gbcMiscPanel = new GridBagConstraints();
        gbcMiscPanel.anchor = GridBagConstraints.SOUTH;
        gbcMiscPanel.gridheight = 0;
        gbcMiscPanel.insets = new Insets(5, 5, 0, 5);
        gbcMiscPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcMiscPanel.gridx = 0;
        gbcMiscPanel.gridy = 0;
        contentPane.add(miscPanel, gbcMiscPanel);
        GridBagLayout gblMiscPanel = new GridBagLayout();
        gblMiscPanel.columnWidths = new int[] { 0, 0 };
        // Three fixed-height rows: terminal selection, file selection, and then the status label
        // with the Send and Cancel buttons.
        gblMiscPanel.rowHeights = new int[] { 40, 40, 40 };
        gblMiscPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        gblMiscPanel.rowWeights = new double[] { 0.0, 0.0, 0.0 };
        miscPanel.setLayout(gblMiscPanel);
        miscPanel.setVisible(true);

        lblLine1 = new JLabel(J18N.tr("Select terminal to be updated") + ":");
        lblLine1.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gbcLblLine1 = new GridBagConstraints();
        gbcLblLine1.anchor = GridBagConstraints.WEST;
        gbcLblLine1.insets = new Insets(5, 0, 5, 5);
        gbcLblLine1.gridx = 0;
        gbcLblLine1.gridy = 0;
        miscPanel.add(lblLine1, gbcLblLine1);

        lblLine2 = new JLabel(J18N.tr("Select new firmware file") + ":");
        lblLine2.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gbcLblLine2 = new GridBagConstraints();
        gbcLblLine2.anchor = GridBagConstraints.WEST;
        gbcLblLine2.insets = new Insets(5, 0, 5, 5);
        gbcLblLine2.gridx = 0;
        gbcLblLine2.gridy = 1;
        miscPanel.add(lblLine2, gbcLblLine2);

        lblLine3 = new JLabel(J18N.tr("Select") + "...");
        GridBagConstraints gbcLblLine3 = new GridBagConstraints();
        gbcLblLine3.anchor = GridBagConstraints.WEST;
        gbcLblLine3.insets = new Insets(5, 0, 5, 5);
        gbcLblLine3.gridx = 1;
        gbcLblLine3.gridy = 1;
        miscPanel.add(lblLine3, gbcLblLine3);
        // Shows the chosen file's name, or the "Select..." prompt when no file is chosen.
        lblLine3.setEnabled(false);

        lblLine4 = new JLabel(J18N.tr(""));
        lblLine4.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gbcLblLine4 = new GridBagConstraints();
        gbcLblLine4.anchor = GridBagConstraints.WEST;
        gbcLblLine4.insets = new Insets(5, 0, 5, 5);
        gbcLblLine4.gridx = 0;
        gbcLblLine4.gridy = 2;
        miscPanel.add(lblLine4, gbcLblLine4);

        btnSelect = new JButton(J18N.tr("..."));
        GridBagConstraints gbcBtnSelect = new GridBagConstraints();
        gbcBtnSelect.anchor = GridBagConstraints.EAST;
        gbcBtnSelect.insets = new Insets(5, 0, 5, 0);
        gbcBtnSelect.gridx = 1;
        gbcBtnSelect.gridy = 1;
        miscPanel.add(btnSelect, gbcBtnSelect);
        // Starts disabled and is enabled by the client loop below only when at least one terminal
        // is listed.
        btnSelect.setEnabled(false);
        btnSelect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                JFileChooser fileChooser = new JFileChooser();
                // Looks up a JList inside the chooser with SwingUtils, removes the first item of
                // that list's popup menu, and then disables every toggle button in the chooser's
                // component tree.
                JList<?> list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", Boolean.valueOf(true));
                JPopupMenu popup = list.getComponentPopupMenu();
                popup.remove(0);
                disableComponent(fileChooser);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setAcceptAllFileFilterUsed(false);

                // Safe to index tcList here because this button is only enabled while a combo
                // entry is selected, and the entries mirror tcList.
                int position = cmbBoxTerminalList.getSelectedIndex();
                AbstractTcConnection connectionSelected = tcList.get(position).getConnection();

                // Picks the filter from the terminal type: TC_506_S and TC_406 take .ger, the E
                // models take .bin, TC_506_MIDIA takes .tar.gz, and any other type takes all
                // three. Directories always pass, so the user can still browse folders.
                if (connectionSelected.getTerminalType() == TerminalType.TC_506_S || connectionSelected.getTerminalType() == TerminalType.TC_406) {
                    fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                            @Override
                            public boolean accept(File f) {
                                return f.getName().endsWith(DEFAULT_FILE_SUFFIXES_GER) || f.isDirectory();
                            }

                            @Override
                            public String getDescription() {
                                return J18N.tr("Supported files") + ": " + DEFAULT_FILE_SUFFIXES_GER;
                            }
                    });
                } else if (connectionSelected.getTerminalType() == TerminalType.TC_406_E || connectionSelected.getTerminalType() == TerminalType.TC_506_E) {
                    fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                            @Override
                            public boolean accept(File f) {
                                return f.getName().endsWith(DEFAULT_FILE_SUFFIXES_BIN) || f.isDirectory();
                            }

                            @Override
                            public String getDescription() {
                                return J18N.tr("Supported files") + ": " + DEFAULT_FILE_SUFFIXES_BIN;

                            }
                    });

                } else if (connectionSelected.getTerminalType() == TerminalType.TC_506_MIDIA) {
                    fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                            @Override
                            public boolean accept(File f) {
                                return f.getName().endsWith(DEFAULT_FILE_SUFFIXES_TAR_GZ) || f.isDirectory();
                            }

                            @Override
                            public String getDescription() {
                                return J18N.tr("Supported files") + ": " + DEFAULT_FILE_SUFFIXES_TAR_GZ;
                            }
                    });
                } else{
                    
                    fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                        @Override
                            public boolean accept(File f) {
                                // The name is matched by suffix only, so "fw.tar.gz" passes and
                                // "fw.tar" does not.
                                return f.getName().endsWith(DEFAULT_FILE_SUFFIXES_TAR_GZ) || f.getName().endsWith(DEFAULT_FILE_SUFFIXES_BIN)
                                        || f.getName().endsWith(DEFAULT_FILE_SUFFIXES_GER) || f.isDirectory();
                            }

                            @Override
                            public String getDescription() {
                                return J18N.tr("Supported files") + ": " + DEFAULT_FILE_SUFFIXES_TAR_GZ
                                        + " / " + DEFAULT_FILE_SUFFIXES_BIN +" / "+ DEFAULT_FILE_SUFFIXES_GER;
                            }
                    });
                
                }

                // Approving stores the file and enables Send. Cancelling or closing the chooser
                // resets the file and the label, so Send can never run with a file left over from
                // an earlier pick.
                int result = fileChooser.showOpenDialog(UpdateDialog.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    file = fileChooser.getSelectedFile();
                    lblLine3.setText(fileChooser.getSelectedFile().getName());
                    btnSend.setEnabled(true);
                } else {
                    file = null;
                    lblLine3.setText(J18N.tr("Select") + "...");
                    btnSend.setEnabled(false);
                }

            }
        });

        cmbBoxTerminalList = new JComboBox<>();
        GridBagConstraints gbcCmbList = new GridBagConstraints();
        gbcCmbList.fill = GridBagConstraints.HORIZONTAL;
        gbcCmbList.insets = new Insets(5, 0, 5, 0);
        gbcCmbList.gridx = 1;
        gbcCmbList.gridy = 0;
        miscPanel.add(cmbBoxTerminalList, gbcCmbList);

        // Lists only clients that pass tcsupportUpdate. Each entry reads as "[market name] - [ip]
        // - [mac] - [version]" and is added in step with tcList.
        for (GenericTc tc : Application.SERVER_MANAGER.getClients()) {
            if (this.tcsupportUpdate(tc)) {
                String form = String.format("[%s] - [%s] - [%s] - [%s]", tc.getType().getMarketName(), tc.getIpAddress(),
                        tc.getMacAddress(), tc.getTerminalVersion());
                cmbBoxTerminalList.addItem(form);
                this.tcList.add(tc);
                btnSelect.setEnabled(true);
            }
        }

        // Added after the list is filled, so the first addItem above does not run it. Any later
        // change of terminal drops the chosen file, because the file filter depends on the
        // terminal's type.
        cmbBoxTerminalList.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                file = null;
                lblLine3.setText(J18N.tr("Select") + "...");
                btnSend.setEnabled(false);
                if (cmbBoxTerminalList.getSelectedIndex() != -1) {
                    btnSelect.setEnabled(true);
                } else {
                    btnSelect.setEnabled(false);
                }
            }
        });

        btnSend = new JButton(J18N.tr("Send"));
        // Stays disabled until the file chooser returns an approved file.
        btnSend.setEnabled(false);
        GridBagConstraints gbcBtnSend = new GridBagConstraints();
        gbcBtnSend.anchor = GridBagConstraints.EAST;
        gbcBtnSend.insets = new Insets(0, 5, 5, 0);
        gbcBtnSend.gridx = 1;
        gbcBtnSend.gridy = 2;
        miscPanel.add(btnSend, gbcBtnSend);
        btnSend.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int dialogButton = JOptionPane.YES_NO_OPTION;
                int dialogResult = JOptionPane.showConfirmDialog(null, J18N.tr("After receiving update binary sent by the "
                        + "Server, the Terminal will restart as soon as it detects inactivity to install the new version. Do you confirm "
                        + "sending this update to the Terminal?"), "Warning", dialogButton);

                // Only "Yes" continues. "No" or closing the dialog does nothing.
                if (dialogResult == JOptionPane.YES_OPTION) {

                    // Same index mapping as in the select handler. The combo selection cannot
                    // change while the modal confirm dialog is open.
                    int position = cmbBoxTerminalList.getSelectedIndex();
                    AbstractTcConnection connectionSelected = tcList.get(position).getConnection();

                    // TC_506_S and TC_406 terminals on Wi-Fi are refused before any listener is
                    // registered or any command is sent.
                    if ((connectionSelected.getTerminalType() == TerminalType.TC_506_S
                            || connectionSelected.getTerminalType() == TerminalType.TC_406)
                            && connectionSelected.getTerminal().isUsingWifi()) {
                        JOptionPane.showMessageDialog(null, J18N.tr(
                                "This Terminal supports remote update only if connected to an Ethernet network. "
                                        + "Connect your Terminal in Ethernet network and try again"),
                                "Warning", JOptionPane.ERROR_MESSAGE, null);
                        return;
                    }
                    // Nothing is sent to a closed connection. The user only gets the warning at
                    // the else branch below.
                    if (connectionSelected.isOpen()) {
                        // Listeners are registered on every send, whatever the terminal type. Only
                        // the E models answer with "#updatefirmware_ok", and that reply makes
                        // UpdateFirmwareOk stream the file chosen at Send time over the same
                        // connection.
                        registerListeners(connectionSelected, file);
                        if (connectionSelected.getTerminalType() == TerminalType.TC_406_E
                                || connectionSelected.getTerminalType() == TerminalType.TC_506_E) {
                            // E models: the live timer is stopped and AlwaysLive is sent, then
                            // after an 800 ms pause UpdateFirmware is sent. The terminal's
                            // "#updatefirmware_ok" reply then reaches the listener registered
                            // above.
                            lblLine4.setText(J18N.tr("Updating"));
                            connectionSelected.enableLiveTimer(false);
                            connectionSelected.writeCommand(new AlwaysLive());
                            try {
                                Thread.sleep(800);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            connectionSelected.writeCommand(new UpdateFirmware());
                        } else if ((connectionSelected.getTerminalType() == TerminalType.TC_406
                                && UpdateFirmwareUtils.is406SUpdateCompatible(connectionSelected.getTerminal()))
                                || (connectionSelected.getTerminalType() == TerminalType.TC_506_S)) {
                        	
                            // The version file is written with "true" before CMD_Upd_2533 is sent,
                            // and the connection is closed right after the command is written.
                            generateFirmwareVersionFile(file.getAbsolutePath(), String.valueOf(connectionSelected.getTerminalType()), true);
                            connectionSelected.writeCommand(new CMD_Upd_2533());
                            connectionSelected.close();

                        } else if((connectionSelected.getTerminalType() == TerminalType.TC_406) && UpdateFirmwareUtils.is406UpdateCompatible(connectionSelected.getTerminal())) {
                        	
                        	try {
                        		// The older 406 route writes the version file with "false", then
                        		// opens a new TCP socket to the terminal's address on port 6502
                        		// and writes "#update2533". An IOException from connecting or
                        		// writing is only printed, and no message is shown to the user.
                        		generateFirmwareVersionFile(file.getAbsolutePath(), String.valueOf(connectionSelected.getTerminalType()),false);                        		
								boolean underUpdate = true;
								while(underUpdate) {
									Socket updateClient = new Socket(connectionSelected.getInetAddress(), 6502);
									BufferedOutputStream out = new BufferedOutputStream(updateClient.getOutputStream());
									out.write("#update2533".getBytes());
									out.flush();
									underUpdate = false;
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
                        }
                        else {

                            String UPDATE_DIR = UPDATE_DIR_TC_506_M;
                            IDvSendFile updCommand = new IDvSendFile(String.format(UPDATE_DIR + "%s", file.getName()), file);
                            Sc504Connection terminal = (Sc504Connection) tcList.get(position).getConnection();
                            terminal.sendFile(updCommand, null);
                        }

                    } else {
                        // Shown when the selected terminal's connection is not open, so nothing
                        // was sent.
                        JOptionPane.showMessageDialog(null, J18N.tr("Terminal not connected to the Server. Please turn on "
                                + "the Terminal and send it again update command"), "Warning", JOptionPane.ERROR_MESSAGE, null);
                    }
                }
            }

            // Registers three handlers keyed by reply text. The firmware is captured as a final
            // parameter, so a reply streams the file chosen when Send was pressed, even if the
            // file field changes later. The first key ends with a NUL character, and the other two
            // do not.
            private void registerListeners(AbstractTcConnection connection, final File firmware) {

                registerSc501CommandListener("#updatefirmware_ok\0", new CommandListener() {

                    @Override
                    public void onCommandRead(AbstractTcConnection connection, Command command) {

                        UpdateFirmwareOk updateFirmwareOk = new UpdateFirmwareOk();
                        // sendFirmware reports failure by returning false. Only failure updates
                        // the label here, and success is reported later by
                        // "#finishupdatefirmware_ok".
                        if (!updateFirmwareOk.sendFirmware(firmware, connection)) {
                            lblLine4.setText(J18N.tr("Firmware update failed"));
                        }
                    }

                });

                registerSc501CommandListener("#finishupdatefirmware_ok", new CommandListener() {

                    @Override
                    public void onCommandRead(AbstractTcConnection connection, Command command) {

                        // The terminal's final reply after a successful transfer sets the status
                        // line.
                        lblLine4.setText(J18N.tr("Firmware updated successfully"));
                    }
                });

                registerSc501CommandListener("#finishupdatefirmware_error", new CommandListener() {

                    @Override
                    public void onCommandRead(AbstractTcConnection connection, Command command) {

                        // The terminal's final error reply uses the same message as a failed
                        // transfer.
                        lblLine4.setText(J18N.tr("Firmware update failed"));
                    }
                });

            }
        });

        btnCancel = new JButton(J18N.tr("Cancel"));
        GridBagConstraints gbcBtnCancel = new GridBagConstraints();
        gbcBtnCancel.insets = new Insets(0, 5, 5, 0);
        gbcBtnCancel.gridx = 1;
        gbcBtnCancel.gridy = 2;
        miscPanel.add(btnCancel, gbcBtnCancel);
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes the dialog without touching any connection or listener.
                dispose();
            }

        });
    }

    /**
     * The version comes from the firmware version for SC504 clients and from the terminal version
     * for the rest. It only affects TC_406, which is accepted when
     * DeviceVersion.isUpdateCompatible says so. TC_506_E, TC_406_E, TC_506_MIDIA and TC_506_S are
     * always accepted.
     */
    private boolean tcsupportUpdate(GenericTc tc) {
    	TerminalType type = tc.getType();
        String version = tc.isSc504() ? tc.getFirmwareVersion() : tc.getTerminalVersion();
        
        return type == TerminalType.TC_506_E || type == TerminalType.TC_406_E || type == TerminalType.TC_506_MIDIA || type == TerminalType.TC_506_S || (type == TerminalType.TC_406 && DeviceVersion.isUpdateCompatible(type, version));
    }

    /**
     * Walks the container tree depth first and disables each JToggleButton it finds. A toggle
     * button is matched by the first branch, so its own children are not visited.
     */
    public void disableComponent(Container c) {
        for (int i = 0, len = c.getComponentCount(); i < len; i++) {
            Component comp = c.getComponent(i);
            if (comp instanceof JToggleButton) {
                comp.setEnabled(false);
            } else if (comp instanceof Container) {
                disableComponent((Container) comp);
            }
        }
    }
    
    
    /**
     * Replaces <APP_DIR>/<terminalType>.xgh with two lines: the firmware path, then "true" or
     * "false". For example, TC_506_S with /fw/a.ger gives the lines /fw/a.ger and true. The file
     * name uses the string form of the terminal type, so each type has its own file. IOException
     * is printed and not rethrown, so callers go on and send their trigger anyway.
     */
    public static void generateFirmwareVersionFile(String path, String terminalType, boolean isBpg2S) {

    	try {
    		Files.deleteIfExists(Paths.get(Application.APP_DIR+"/"+terminalType+".xgh"));
            BufferedWriter fr = new BufferedWriter(new FileWriter(new File(Application.APP_DIR, terminalType+".xgh")));
            fr.write(path);
            fr.write(isBpg2S ? "\ntrue" : "\nfalse");
            fr.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
