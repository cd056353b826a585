/*
 * Shows connected terminals as a Swing tree and offers per-connection actions through a
 * right-click popup menu. Server listeners registered in the constructor add a node when a
 * handshake completes and remove every node of a connection when its client drops. Each connection
 * is placed under every user-defined group whose contains() accepts it, or else under a group node
 * for its terminal type, which is created on demand. The popup is recomputed on each request from
 * the selected node's connection, showing or hiding items by protocol and terminal type, and each
 * action looks up the selection again when clicked and warns if no connection is chosen. Rendering
 * reads the nameVisible and typeVisible flags, changing either reloads the connection nodes so
 * their labels are redrawn, and a locale change reapplies the translated texts.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.Sc501ServerListener;
import br.com.alvonia.tc.server.protocol.sc501.commands.AlwaysLive;
import br.com.alvonia.tc.server.protocol.sc501.commands.CheckLive;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02Q;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.com.alvonia.tc.server.protocol.sc501.commands.Img;
import br.com.alvonia.tc.server.protocol.sc501.commands.LiveQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.ParamConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.RestartSoft;
import br.com.alvonia.tc.server.protocol.sc501.commands.WlanConfigQ;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.com.alvonia.tc.server.protocol.sc504.Sc504ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvAlwaysLive;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JTree whose hidden root holds group nodes, with connection nodes one level below them. It
 * implements the locale listener so that onLocaleChange can reapply texts that were first set in
 * the constructor.
 */
@SuppressWarnings("serial")
public class TcTree extends JTree implements J18N.LocaleChangeListener {
    /**
     * Group payload standing for all connections of one terminal type that no user-defined group
     * accepted. The lookups tell it apart from user-defined groups by this subclass, and the
     * renderer shows the type's market name instead of a group name and count.
     */
    private static class TerminalTypeGroup extends TerminalGroup {
        private final TerminalType terminalType;

        public TerminalTypeGroup(TerminalType terminalType) {
            this.terminalType = terminalType;
        }

        public final TerminalType getType() {
            return terminalType;
        }
    }

    /**
     * Model over rootNode; every structural change is followed by a reload of the affected node so
     * that the JTree repaints it.
     */
    private final DefaultTreeModel model;
    /**
     * Hidden root whose user object is replaced again in __retranslateUi with the current
     * translation.
     */
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(J18N.tr("Groups"));
    /**
     * Single popup handed out by getComponentPopupMenu; its items are reused and only their
     * visibility changes with each selection.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();
    /**
     * Item fields are assigned in the constructor, and their texts are set later in
     * __retranslateUi, which dereferences every one of them.
     */
    private final JMenuItem mntmCloseConnection;
    private final JCheckBoxMenuItem chckbxmntmAlwaysLive;
    private final JMenuItem mntmRestartTerminal;
    private final JMenuItem mntmMediaManagement;
    /**
     * Submenu holding the configuration items; each of them opens a dialog for the selected
     * connection.
     */
    private final JMenu mntmTerminalConfig;
    private final JMenuItem mntmTcpMenuItem;
    private final JMenuItem mntmWiFiMenuItem;
    private final JMenuItem mntmIPDinamicMenuItem;
    private final JMenuItem mntmLinhaMenuItem;
    private final JMenuItem mntmTCP501MenuItem;
    private final JMenuItem mntmMiscMenuItem;
    private final JSeparator configSeparator;
    /**
     * Submenu of raw SC501 commands, added first to the popup and shown only for SC501 terminals
     * while Application.DEBUG_ENABLED is set.
     */
    private final Sc501DebugMenu mntSc501DebugMenu = new Sc501DebugMenu("SC501 Debug");
    /**
     * Label options read by the renderer; when both are false a connection shows only its host
     * address.
     */
    private boolean nameVisible;
    private boolean typeVisible;

    /**
     * Shared response of every action when the current selection is not a connection node.
     */
    private void __showSelectionWarning() {
        GuiUtils.showWarningMessage(this, J18N.tr("Please select a client"));
    }

    /**
     * Each item either sends one protocol command or opens a dialog for the selected connection,
     * and each command send is preceded by a MANUAL COMMAND marker at debug level.
     */
    private class Sc501DebugMenu extends JMenu {
        /**
         * Template that resolves the selected connection at click time, not when the menu was
         * built, and calls run(connection) only when one is found, so subclasses never receive
         * null.
         */
        private abstract class PopupAction {
            public final void run() {
                TcConnection connection = __getSelectedConnection();
                if (connection == null) {
                    __showSelectionWarning();
                    return;
                }

                run(connection);
            }

            protected abstract void run(TcConnection connection);
        }

        /**
         * Menu item that forwards each click to its action; a null action leaves the item inert.
         */
        private class PopupItem extends JMenuItem {
            public PopupItem(String label, final PopupAction action) {
                super(label);
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (action != null) {
                            action.run();
                        }
                    }
                });
            }
        }

        private final PopupItem mntLiveQ;
        private final PopupItem mntAlwaysLive;
        private final PopupItem mntCheckLive;
        private final PopupItem mntRestartSoft;
        private final PopupItem mntConfig02Q;
        private final PopupItem mntparamConfigQ;
        private final PopupItem mntREConf02;
        private final PopupItem mntGif;
        private final PopupItem mntImg;
        private final PopupItem mntWlanConfigQ;

        public Sc501DebugMenu(String label) {
            super(label);

            mntLiveQ = new PopupItem("#live?", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                    connection.writeCommand(new LiveQ());
                }
            });
            add(mntLiveQ);

            // Sends the command and then disables the connection's live timer, the same pairing
            // the Always live checkbox performs when it becomes checked.
            mntAlwaysLive = new PopupItem("#alwayslive", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                    connection.writeCommand(new AlwaysLive());
                    connection.enableLiveTimer(false);
                }
            });
            add(mntAlwaysLive);

            mntCheckLive = new PopupItem("#checklive", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                    connection.writeCommand(new CheckLive());
                }
            });
            add(mntCheckLive);

            mntRestartSoft = new PopupItem("#restartsoft", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    // The reset code is entered in hexadecimal, with or without a "0x" prefix
                    String resetPassword = (String) JOptionPane.showInputDialog(TcTree.this, "Informe o c\u00f3digo de reset", "#restartsoft", JOptionPane.QUESTION_MESSAGE, null, null, String.format("0x%X", 0xA5CC5A33));
                    // Cancel returns null and sends nothing. Upper-casing first lets one check
                    // catch both "0x" and "0X", and replaceAll with a quoted pattern removes every
                    // "0X" occurrence, not just the leading one; for example "0xff" becomes
                    // "0XFF", then "FF", then 255.
                    if (resetPassword != null) {
                        resetPassword = resetPassword.toUpperCase();
                        if (resetPassword.startsWith("0X")) {
                            resetPassword = resetPassword.replaceAll(Pattern.quote("0X"), "");
                        }
                        try {
                            Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                            // Parsing as long accepts every 8-digit hex value, such as "FFFFFFFF"
                            // (4294967295), which Integer.parseInt would reject; the cast keeps
                            // the low 32 bits, so that example becomes -1. Longer values are cut
                            // to their low 32 bits the same way, while non-hex text, an empty
                            // string or a value beyond the long range ends in the catch and sends
                            // nothing.
                            connection.writeCommand(new RestartSoft((int) Long.parseLong(resetPassword, 16)));
                        } catch (NumberFormatException e1) {
                            Log.debug("Invalid input");
                        }
                    }
                }
            });
            add(mntRestartSoft);

            mntConfig02Q = new PopupItem("#config02?", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                    connection.writeCommand(new Config02Q());
                }
            });
            add(mntConfig02Q);

            mntparamConfigQ = new PopupItem("#paramconfig?", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                    connection.writeCommand(new ParamConfigQ());
                }
            });
            add(mntparamConfigQ);

            mntREConf02 = new PopupItem("#reconf02", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    // The dialog receives a fresh selection lookup rather than the run argument;
                    // both come from the same selection during this click.
                    REConf02Dialog dialog = new REConf02Dialog(__getSelectedConnection());
                    dialog.setLocationRelativeTo(Application.getMainWindow());
                    dialog.setVisible(true);
                }
            });
            add(mntREConf02);

            mntGif = new PopupItem("#gif", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setFileFilter(new FileNameExtensionFilter("GIF files", "gif"));
                    fileChooser.setMultiSelectionEnabled(true);

                    int result = fileChooser.showOpenDialog(TcTree.this);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        List<Gif> gifCmdList = new LinkedList<>();
                        File[] selectedFiles = fileChooser.getSelectedFiles();
                        // One file is sent with IMMEDIATELY and the numbers 10 and 20; several
                        // files each become a LOOP command with 5 and 10, sent in the order
                        // returned by the chooser. An approved selection of zero files takes the
                        // loop branch, so only the log marker is written.
                        if (selectedFiles.length == 1) {
                            gifCmdList.add(new Gif(selectedFiles[0], Gif.ExhibitionMode.IMMEDIATELY, 10, 20));
                        } else {
                            for (File file : selectedFiles) {
                                gifCmdList.add(new Gif(file, Gif.ExhibitionMode.LOOP, 5, 10));
                            }
                        }

                        Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                        for (Gif gif : gifCmdList) {
                            connection.writeCommand(gif);
                        }
                    }
                }
            });
            add(mntGif);

            mntImg = new PopupItem("#img", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setFileFilter(new FileNameExtensionFilter("bmp or gif files", "bmp", "gif"));
                    fileChooser.setMultiSelectionEnabled(true);

                    int result = fileChooser.showOpenDialog(TcTree.this);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        List<Img> gifCmdList = new LinkedList<>();
                        File[] selectedFiles = fileChooser.getSelectedFiles();
                        // One file is sent with IMMEDIATELY and several files each with LOOP; both
                        // cases use the numbers 0 and 5. Commands are written one after another in
                        // the order returned by the chooser.
                        if (selectedFiles.length == 1) {
                            gifCmdList.add(new Img(selectedFiles[0], Img.ExhibitionModeImg.IMMEDIATELY, 0, 5));
                        } else {
                            for (File file : selectedFiles) {
                                gifCmdList.add(new Img(file, Img.ExhibitionModeImg.LOOP, 0, 5));
                            }
                        }

                        Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                        for (Img img : gifCmdList) {
                            connection.writeCommand(img);
                        }
                    }
                }
            });
            add(mntImg);

            mntWlanConfigQ = new PopupItem("#wlanconfig?", new PopupAction() {
                @Override
                protected void run(TcConnection connection) {
                    Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
                    connection.writeCommand(new WlanConfigQ());
                }
            });
            add(mntWlanConfigQ);
        }
    }

    /**
     * Builds the popup items first, then the model and renderer, then registers the server
     * listeners, sets the texts and installs the popup. __retranslateUi must come after every item
     * is assigned, and the model must exist before the listeners can add nodes.
     */
    public TcTree() {
        // Added first, so the debug submenu sits at the top of the popup whenever it is visible.
        popupMenu.add(mntSc501DebugMenu);

        mntmCloseConnection = new JMenuItem();
        mntmCloseConnection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                __getSelectedConnection().close();
            }
        });
        popupMenu.add(mntmCloseConnection);

        // The checkbox shows the inverse of the live timer; getComponentPopupMenu checks it
        // whenever the timer is inactive.
        chckbxmntmAlwaysLive = new JCheckBoxMenuItem();
        chckbxmntmAlwaysLive.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TcConnection connection = __getSelectedConnection();
                if (connection == null) {
                    __showSelectionWarning();
                    return;
                }
                // Swing has already toggled the checkbox before this listener runs, so isSelected
                // is the new state: checking turns the timer off and sends IDvAlwaysLive(true),
                // while unchecking turns the timer back on and sends false.
                boolean alwaysLive = chckbxmntmAlwaysLive.isSelected();
                connection.enableLiveTimer(!alwaysLive);
                connection.writeCommand(new IDvAlwaysLive(alwaysLive));
            }
        });
        popupMenu.add(chckbxmntmAlwaysLive);

        mntmRestartTerminal = new JMenuItem();
        mntmRestartTerminal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                TcConnection connection = __getSelectedConnection();
                connection.sendRestartTerminal();
            }
        });
        popupMenu.add(mntmRestartTerminal);

        mntmMediaManagement = new JMenuItem();
        mntmMediaManagement.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // TC_406, TC_507 and TC_505 open AddMediaDialog. Any other type opens MediaDialog
                // only when the connection is a Sc504Connection, and for the rest the click does
                // nothing. The type test comes first, so it decides the dialog even for a
                // Sc504Connection of those three types.
                TcConnection connection = __getSelectedConnection();
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }else if ((__getSelectedConnection().getTerminalType().equals(TerminalType.TC_406)) || (__getSelectedConnection().getTerminalType().equals(TerminalType.TC_507)) || (__getSelectedConnection().getTerminalType().equals(TerminalType.TC_505))){
                	AddMediaDialog dialog = new AddMediaDialog(__getSelectedConnection());
                	dialog.setLocationRelativeTo(Application.getMainWindow());
                	dialog.setVisible(true);
                }else if((connection instanceof Sc504Connection)){
                	MediaDialog dialog = new MediaDialog(__getSelectedConnection());
                    dialog.setLocationRelativeTo(Application.getMainWindow());
                    dialog.setVisible(true);
                }
            }
        });
        popupMenu.add(mntmMediaManagement);

        // Configuration submenu; each item opens its dialog over the main window, bound to the
        // connection selected at that moment, and an open dialog keeps that connection if the
        // selection later changes.
        mntmTerminalConfig = new JMenu();

        mntmTcpMenuItem = new JMenuItem();
        mntmTcpMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                ConfigTcpIpDialog dialog = new ConfigTcpIpDialog(__getSelectedConnection());
                dialog.setLocationRelativeTo(Application.getMainWindow());
                dialog.setVisible(true);
            }
        });
        mntmTerminalConfig.add(mntmTcpMenuItem);
       
        mntmWiFiMenuItem = new JMenuItem();
        mntmWiFiMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                ConfigWiFiDialog dialog = new ConfigWiFiDialog(__getSelectedConnection());
                dialog.setLocationRelativeTo(Application.getMainWindow());
                dialog.setVisible(true);
            }
        });
        mntmTerminalConfig.add(mntmWiFiMenuItem);
        
        mntmIPDinamicMenuItem = new JMenuItem();
        mntmIPDinamicMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                ConfigIpDinamicDialog dialog = new ConfigIpDinamicDialog(__getSelectedConnection());
                dialog.setLocationRelativeTo(Application.getMainWindow());
                dialog.setVisible(true);
            }
        });
        mntmTerminalConfig.add(mntmIPDinamicMenuItem);
      
        mntmTCP501MenuItem = new JMenuItem();
        mntmTCP501MenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                ConfigTCP501Dialog dialog = new ConfigTCP501Dialog(__getSelectedConnection());
                dialog.setLocationRelativeTo(Application.getMainWindow());
                dialog.setVisible(true);
            }
        });
        mntmTerminalConfig.add(mntmTCP501MenuItem);
        
        mntmLinhaMenuItem = new JMenuItem();
        mntmLinhaMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                ConfigLineDialog dialog = new ConfigLineDialog(__getSelectedConnection());
                dialog.setLocationRelativeTo(Application.getMainWindow());
                dialog.setVisible(true);
            }
        });
        mntmTerminalConfig.add(mntmLinhaMenuItem);

        configSeparator = new JSeparator();
        
        mntmMiscMenuItem = new JMenuItem();
        mntmMiscMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (__getSelectedConnection() == null) {
                    __showSelectionWarning();
                    return;
                }
                TcConnection c = __getSelectedConnection();
                ConfigMiscDialog dialog = new ConfigMiscDialog(c);
                dialog.setLocationRelativeTo(Application.getMainWindow());
                dialog.setVisible(true);
            }
        });
        mntmTerminalConfig.add(mntmMiscMenuItem);

        popupMenu.add(mntmTerminalConfig);

        // The model is installed before the listeners are registered, because __addConnectionNode
        // reloads through it as soon as a handshake completes.
        model = new DefaultTreeModel(rootNode);
        setModel(model);
        // With the root hidden, showing root handles still gives the top-level group nodes their
        // expand toggles.
        setShowsRootHandles(true);
        setRootVisible(false);
        // Single selection keeps __getSelectedConnection unambiguous, since it reads only
        // getSelectionPath.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Reuses the default label for icons, colors and selection look, and replaces only its
        // text according to the node's payload.
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                // Every node in this tree is a DefaultMutableTreeNode, so the cast holds; from
                // here on, value is the payload, not the node.
                value = ((DefaultMutableTreeNode) value).getUserObject();

                String text;

                // TerminalTypeGroup must be tested before TerminalGroup because it is a subclass;
                // swapping the tests would render type groups as a name followed by a count.
                if (value instanceof TerminalTypeGroup) {
                    text = ((TerminalTypeGroup) value).getType().getMarketName();
                } else if (value instanceof TerminalGroup) {
                    text = ((TerminalGroup) value).getName();
                    // The count comes from the group's own terminal list, not from its child
                    // nodes; for example, a group named Lobby whose list holds three terminals
                    // reads "Lobby(3)" whatever number of children it has.
                    text += "(" + ((TerminalGroup) value).getTerminals().size() + ")";
                } else if (value instanceof TcConnection) {
                    TcConnection connection = (TcConnection) value;
                    // Label forms: neither flag gives "host"; name only gives "host (name)"; type
                    // only gives "host (market name)"; both give "host (name | market name)".
                    if (!isNameVisible() && !isTypeVisible()) {
                        text = connection.getInetAddress().getHostAddress();
                    } else {
                        String suffix;
                        if (isNameVisible() && isTypeVisible()) {
                            suffix = String.format("%s | %s",
                                    connection.getTerminal().getTcName(),
                                    connection.getTerminalType().getMarketName());
                        } else if (isNameVisible()) {
                            suffix = connection.getTerminal().getTcName();
                        } else {
                            suffix = connection.getTerminalType().getMarketName();
                        }
                        text = String.format("%s (%s)", connection.getInetAddress().getHostAddress(), suffix);
                    }
                } else {
                    // The root and any other payloads fall back to toString, and a null payload
                    // renders as an empty label.
                    text = value == null ? "" : value.toString();
                }

                label.setText(text);

                return label;
            }
        });

        __registerListeners();
        __retranslateUi();
        setComponentPopupMenu(popupMenu);
    }

    public boolean isNameVisible() {
        return nameVisible;
    }

    /**
     * Only a real change reloads the nodes, so setting the same value again does no work.
     */
    public void setNameVisible(boolean visible) {
        if (nameVisible != visible) {
            nameVisible = visible;
            __refreshConnectionNodes();
        }
    }

    public boolean isTypeVisible() {
        return typeVisible;
    }

    /**
     * Same rule as setNameVisible: labels are refreshed only when the flag actually changes.
     */
    public void setTypeVisible(boolean visible) {
        if (typeVisible != visible) {
            typeVisible = visible;
            __refreshConnectionNodes();
        }
    }

    /**
     * Swing asks for the popup on each trigger, so item visibility is recomputed for the current
     * selection every time. Returning null when no connection node is selected suppresses the menu
     * over group nodes and empty space.
     */
    @Override
    public JPopupMenu getComponentPopupMenu() {
        TcConnection selectedConnection = __getSelectedConnection();

        if (selectedConnection != null) {
            // First pass, by protocol: SC501 terminals get the DHCP, line and gateway items and,
            // in debug mode only, the debug submenu; every other protocol hides all four.
            switch (selectedConnection.getTerminalType().getProtocolType()) {
                case SC501:
                    mntSc501DebugMenu.setVisible(Application.DEBUG_ENABLED);
                    mntmIPDinamicMenuItem.setVisible(true);
                    mntmLinhaMenuItem.setVisible(true);
                    mntmTCP501MenuItem.setVisible(true);
                    break;
                default:
                	mntmIPDinamicMenuItem.setVisible(false);
            		mntmLinhaMenuItem.setVisible(false);
            		mntmTCP501MenuItem.setVisible(false);
                    mntSc501DebugMenu.setVisible(false);
                    break;
            }
            
            // Checked means the live timer is inactive, matching what the checkbox listener writes
            // when clicked.
            chckbxmntmAlwaysLive.setSelected(!selectedConnection.isLiveTimerActive());
            
            // Second pass, by concrete terminal type, covers the remaining items and leaves the
            // SC501-only ones from the first pass as they were, so both passes combine.
            switch (selectedConnection.getTerminalType()) {
                case TC_502:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(false);
                    mntmRestartTerminal.setVisible(true);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(false);
                    // For this type the Wi-Fi entry depends on the terminal having a known MAC
                    // address.
                    if (selectedConnection.getTerminal().getMacAddress() == null) {
                        mntmWiFiMenuItem.setVisible(false);
                    } else {
                        mntmWiFiMenuItem.setVisible(true);
                    }
                    configSeparator.setVisible(true);
                    mntmMiscMenuItem.setVisible(false);
                    break;
                case TC_406:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(false);
                    mntmRestartTerminal.setVisible(true);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(false);
                    if (selectedConnection.getTerminal().getMacAddress() == null) {
                        mntmWiFiMenuItem.setVisible(false);
                    } else {
                        mntmWiFiMenuItem.setVisible(true);
                    }
                    configSeparator.setVisible(true);
                    mntmMiscMenuItem.setVisible(false);
                    break;
                case TC_504:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(true);
                    mntmRestartTerminal.setVisible(true);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(true);
                    mntmWiFiMenuItem.setVisible(true);
                    configSeparator.setVisible(true);
                    mntmMiscMenuItem.setVisible(true);
                    break;
                case TC_505:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(false);
                    mntmRestartTerminal.setVisible(true);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(false);
                    if (selectedConnection.getTerminal().getMacAddress() == null) {
                        mntmWiFiMenuItem.setVisible(false);
                    } else {
                        mntmWiFiMenuItem.setVisible(true);
                    }
                    configSeparator.setVisible(true);
                    mntmMiscMenuItem.setVisible(false);
                    break;
                case TC_506_MIDIA:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(true);
                    mntmRestartTerminal.setVisible(true);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(true);
                    mntmWiFiMenuItem.setVisible(true);
                    configSeparator.setVisible(true);
                    mntmMiscMenuItem.setVisible(true);
                    break;
                case TC_507:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(false);
                    mntmRestartTerminal.setVisible(true);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(false);
                    mntmWiFiMenuItem.setVisible(true);
                    configSeparator.setVisible(true);
                    mntmMiscMenuItem.setVisible(false);
                    break;
                // TC_508 shows Always live only in debug mode and hides restart, TCP/IP, Wi-Fi and
                // the separator, while keeping media and miscellaneous settings.
                case TC_508:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(Application.DEBUG_ENABLED);
                    mntmRestartTerminal.setVisible(false);
                    mntmMediaManagement.setVisible(true);
                    mntmTerminalConfig.setVisible(true);
                    mntmTcpMenuItem.setVisible(false);
                    mntmWiFiMenuItem.setVisible(false);
                    configSeparator.setVisible(false);
                    mntmMiscMenuItem.setVisible(true);
                    break;
                // Types not listed above keep only Close connection.
                default:
                    mntmCloseConnection.setVisible(true);
                    chckbxmntmAlwaysLive.setVisible(false);
                    mntmRestartTerminal.setVisible(false);
                    mntmMediaManagement.setVisible(false);
                    mntmTerminalConfig.setVisible(false);
                    mntmTcpMenuItem.setVisible(false);
                    mntmWiFiMenuItem.setVisible(false);
                    configSeparator.setVisible(false);
                    mntmMiscMenuItem.setVisible(false);
                    break;
            }
            // Applied after the switch, this hides the Wi-Fi item for every terminal type,
            // overriding whatever the cases above set.
            mntmWiFiMenuItem.setVisible(false);
            // Returns the popup installed in the constructor, now adjusted for this selection.
            return super.getComponentPopupMenu();
        }
            
        return null;
    }

    @Override
    public void onLocaleChange(Locale newLocale) {
    	System.out.println("Mudou o idioma");
        __retranslateUi();
    }

    /**
     * Both server kinds share one add and remove path: a node appears only once a handshake
     * completes, and on drop the client is cast to TcConnection, so any dropped client reported
     * here must be one.
     */
    private void __registerListeners() {
        Application.SERVER_MANAGER.register501Listener(new Sc501ServerListener.Sc501ServerAdapter() {
            @Override
            public void onHandshakeComplete(Sc501Server server, Sc501Connection connection) {
                __addConnectionNode(connection);
            }

            @Override
            public void onClientDrop(TcpServer server, SocketConnection client) {
                __removeConnectionNode((TcConnection) client);
            }
        });
        
        Application.SERVER_MANAGER.register504Listener(new Sc504ServerListener.Sc504ServerAdapter() {
            @Override
            public void onHandshakeComplete(Sc504Server server, Sc504Connection connection) {
                __addConnectionNode(connection);
            }

            @Override
            public void onClientDrop(TcpServer server, SocketConnection client) {
                __removeConnectionNode((TcConnection) client);
            }
        });
    }

    /**
     * Returns null when nothing is selected or when the selection is a group node; every action
     * relies on this to detect that no client is chosen.
     */
    private TcConnection __getSelectedConnection() {
        TreePath selectedPath = getSelectionPath();
        if (selectedPath == null) {
            return null;
        }

        Object selectedUserObject = ((DefaultMutableTreeNode) selectedPath.getLastPathComponent()).getUserObject();
        if (selectedUserObject instanceof TcConnection) {
            return (TcConnection) selectedUserObject;
        }

        return null;
    }

    /**
     * Must run only after all menu items are assigned, because it sets the text of each one.
     */
    public void __retranslateUi() {
        rootNode.setUserObject(J18N.tr("Groups"));

        mntmCloseConnection.setText(J18N.tr("Close connection"));
        chckbxmntmAlwaysLive.setText(J18N.tr("Always live"));
        mntmMiscMenuItem.setText(J18N.tr("Miscellaneous") + "...");
        mntmTcpMenuItem.setText(J18N.tr("TCP/IP") + "...");
        mntmLinhaMenuItem.setText(J18N.tr("Text") +" / "+ J18N.tr("Network"));
        mntmIPDinamicMenuItem.setText(J18N.tr("DHCP"));
        mntmTCP501MenuItem.setText(J18N.tr("Gateway / Terminal"));
        mntmMediaManagement.setText(J18N.tr("Media management") + "...");
        mntmRestartTerminal.setText(J18N.tr("Restart Terminal"));
        mntmTerminalConfig.setText(J18N.tr("Terminal configuration"));
    }

    /**
     * Searches the whole tree breadth-first for the group of this connection's terminal type,
     * comparing enum constants by identity. If none exists, a new group is appended to the root
     * and the root reloaded, so repeated calls for the same type reuse one node.
     */
    private DefaultMutableTreeNode __getTerminalTypeGroupNode(TcConnection connection) {
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        Object userObject;

        DefaultMutableTreeNode terminalTypeGroupNode = null;

        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            userObject = node.getUserObject();

            if (userObject == null || !(userObject instanceof TerminalTypeGroup)) {
                continue;
            }

            TerminalTypeGroup terminalTypeGroup = (TerminalTypeGroup) userObject;
            if (terminalTypeGroup.getType() == connection.getTerminalType()) {
                terminalTypeGroupNode = node;
                break;
            }
        }

        if (terminalTypeGroupNode == null) {
            TerminalTypeGroup terminalTypeGroup = new TerminalTypeGroup(connection.getTerminalType());
            terminalTypeGroupNode = new DefaultMutableTreeNode(terminalTypeGroup);
            rootNode.add(terminalTypeGroupNode);
            model.reload(rootNode);
        }

        return terminalTypeGroupNode;
    }

    /**
     * Matches user-defined groups by name and skips type-group payloads. The first match in
     * breadth-first order wins, so two configured groups with equal names share a single node.
     */
    private DefaultMutableTreeNode __getUserDefinedGroupNode(TerminalGroup group) {
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        DefaultMutableTreeNode node;
        Object userObject;

        while (e.hasMoreElements()) {
            node = (DefaultMutableTreeNode) e.nextElement();
            userObject = node.getUserObject();

            if (userObject == null || !(userObject instanceof TerminalGroup) || userObject instanceof TerminalTypeGroup) {
                continue;
            }

            TerminalGroup terminalGroup = (TerminalGroup) userObject;
            if (terminalGroup.getName().equals(group.getName())) {
                return node;
            }
        }

        return null;
    }

    /**
     * Returns the first node holding this exact connection in breadth-first order, or null when
     * none is left.
     */
    private DefaultMutableTreeNode __getConnectionNode(TcConnection connection) {
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        DefaultMutableTreeNode node;
        Object userObject;

        while (e.hasMoreElements()) {
            node = (DefaultMutableTreeNode) e.nextElement();
            userObject = node.getUserObject();

            if (userObject == null || !(userObject instanceof TcConnection)) {
                continue;
            }

            TcConnection tmpConnection = (TcConnection) userObject;
            // The match is on object identity, so only nodes holding this very connection match.
            if (tmpConnection == connection) {
                return node;
            }
        }

        return null;
    }

    /**
     * Reloading each connection node makes the tree query the renderer again, so a change of the
     * name or type flag shows up; group labels are left as they are.
     */
    private void __refreshConnectionNodes() {
        Enumeration<?> e = rootNode.breadthFirstEnumeration();
        DefaultMutableTreeNode node;
        Object userObject;

        while (e.hasMoreElements()) {
            node = (DefaultMutableTreeNode) e.nextElement();
            userObject = node.getUserObject();

            if (userObject == null || !(userObject instanceof TcConnection)) {
                continue;
            }

            model.reload(node);
        }
    }

    /**
     * Adds the connection once under every configured group whose contains() accepts it, creating
     * missing group nodes at the root, and uses the terminal type group only when no configured
     * group accepts it. For example, groups A and B both accepting a terminal give two nodes and
     * no type-group node. Calling this twice for the same connection adds duplicate nodes, which
     * is why reload() clears the tree first.
     */
    private void __addConnectionNode(TcConnection tcConnection) {
        DefaultMutableTreeNode userDefinedGroupNode = null;
        boolean addedToGroup = false;

        for (TerminalGroup terminalGroup : Application.SETTINGS.getTerminalGroups()) {

            if (terminalGroup.contains(tcConnection)) {
                userDefinedGroupNode = __getUserDefinedGroupNode(terminalGroup);

                if (userDefinedGroupNode == null) {
                    userDefinedGroupNode = new DefaultMutableTreeNode(terminalGroup);
                    rootNode.add(userDefinedGroupNode);
                    // The root is reloaded so the new group node is known to the view before the
                    // connection is added under it.
                    model.reload(rootNode);
                }

                userDefinedGroupNode.add(new DefaultMutableTreeNode(tcConnection));
                // Reloading only this group is enough to show the new child; the rest of the tree
                // keeps its expansion state.
                model.reload(userDefinedGroupNode);

                addedToGroup = true;
            }
        }

        if (!addedToGroup) {
            DefaultMutableTreeNode connectionNode = new DefaultMutableTreeNode(tcConnection);
            // Created only here, after every configured group has declined, so a connection never
            // sits under both kinds of group.
            DefaultMutableTreeNode terminalTypeGroupNode = __getTerminalTypeGroupNode(tcConnection);

            terminalTypeGroupNode.add(connectionNode);
            model.reload(terminalTypeGroupNode);
        }
    }

    private void __removeConnectionNode(TcConnection tcConnection) {
        DefaultMutableTreeNode node;

        // A connection can appear under several user-defined groups, so nodes are removed until no
        // match is left. Nodes are matched by identity, so nodes of other connections are kept.
        while ((node = __getConnectionNode(tcConnection)) != null) {
            // Saved before removal, because the node no longer has a parent afterwards.
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();

            model.removeNodeFromParent(node);
            model.reload(parentNode);

            // An emptied parent, whether a type group or a configured group, is removed as well,
            // so group nodes exist only while they hold connections and are created again on the
            // next addition.
            if (parentNode.getChildCount() == 0) {
                model.removeNodeFromParent(parentNode);
                model.reload(rootNode);
            }
        }
    }

    /**
     * Rebuilds the tree from the server manager's client list. All children are removed first so
     * that re-adding does not duplicate nodes, and the groups are rebuilt from the current
     * settings.
     */
    public void reload() {
        rootNode.removeAllChildren();

        for (GenericTc tc : Application.SERVER_MANAGER.getClients()) {
            // Each client's connection goes through the same grouping as a fresh handshake,
            // including creating group nodes on demand.
            __addConnectionNode(tc.getConnection());
        }
    }

}
