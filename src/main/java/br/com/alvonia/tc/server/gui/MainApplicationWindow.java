/*
 * Builds and runs the server's main window: a menu bar that edits saved settings and opens
 * dialogs, a split pane with the connected-device tree on the left and server/product tabs on the
 * right, and a system tray icon where the platform supports one. The settings checkboxes write
 * straight to Application.SETTINGS. The language items change the J18N locale, which calls back
 * onLocaleChange so every label is translated again. Window listeners, the overridden setVisible
 * and requestUserAuthentication work together for lock-on-minimize: iconifying clears authorized,
 * and an authentication dialog must succeed before the window is shown again. Server listeners
 * keep the device total in step with the client list.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.listener.Sc501ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.com.alvonia.tc.server.protocol.sc504.Sc504ServerListener;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.Resources;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Registers itself as a J18N locale listener in the constructor, so it stays reachable from J18N
 * for as long as that registration lasts.
 */
public class MainApplicationWindow extends JFrame implements J18N.LocaleChangeListener {
    private static final long serialVersionUID = 1L;

    /**
     * Tab indexes follow the order of the addTab calls in the constructor; retranslateUi and the
     * tab click handler depend on them, so adding or reordering tabs means changing these too.
     */
    private static final int INDEX_TAB_SERVER = 0;
    private static final int INDEX_TAB_PRODUCTS = 1;

    /**
     * Both tray fields are null when SystemTray is unsupported; setTray checks isSupported before
     * touching them.
     */
    private final TrayIcon trayIcon;
    private final SystemTray tray;
    private final JMenu menuSettings;
    private final JMenu mntmLanguage;
    private final JRadioButtonMenuItem rdbtnmntmEnglish;
    private final JRadioButtonMenuItem rdbtnmntmSpanish;
    private final JRadioButtonMenuItem rdbtnmntmPortuguese;
    private final JMenu mntmSecurity;
    private final JMenuItem mntmChangePassword;
    private final JCheckBoxMenuItem chckbxmntmLockOnMinimize;
    private final JCheckBoxMenuItem chckbxmntmMinimizeToTray;
    private final JCheckBoxMenuItem chckbxmntmAutoInit501;
    private final JCheckBoxMenuItem chckbxmntmAutoInit504;
    private final JCheckBoxMenuItem chckbxmntmAutoInitHttp;
    private final JMenuItem mntmTerminalGrouping;
    private final JMenu menuReports;
    private final JMenuItem mntmApplicationLog;
    private final JMenu menuUpdate;
    private final JMenuItem mntmUpdateDevices;
    private final JMenu menuHelp;
    private final JMenuItem mntmAbout;
    private final JMenuItem mntmHelp;
    private final JPanel clientPanel;
    private final JTabbedPane tabbedPane;
    private final ServerPanel serverPanel;
    private final ProductListPanel productListPanel;
    private final JLabel lblConnectedClients;
    private final TcTree tcTree;
    private final JScrollPane scrollPane;
    private final JPanel panel;
    private final JCheckBox chkShowName;
    private final JCheckBox chkShowType;
    private final JLabel lblTotal;
    private final JLabel lblMsgWarning;
    /**
     * True while an AuthenticationDialog is open. It stops a second dialog from being created and
     * stops the tray double-click from restoring the window in the meantime.
     */
    private boolean authDialogVisible = false;
    /**
     * Set only after the first successful authentication. Before that, cancelling the dialog exits
     * the application, and every setVisible(true) asks for authentication again if locking is on.
     */
    private boolean launched = false;
    /**
     * Tracks whether trayIcon is currently added, so repeated setTray calls with the same value do
     * nothing.
     */
    private boolean inTray = false;
    /**
     * Cleared on every iconify and set on successful authentication; a deiconify with locking on
     * and this false opens the authentication dialog.
     */
    private boolean authorized = false;
    /**
     * Used as the J18N translation key as well as the English text, so it must match the key in
     * the translation resources.
     */
    private final String msgWarning = "Audio evaluation period expired.";

    public MainApplicationWindow() {
        // Registered first so that a locale change during construction still reaches this window;
        // onLocaleChange only touches fields after they are built, though, so the constructor must
        // finish before any locale change happens.
        J18N.registerListener(this);

        this.setState(MainApplicationWindow.MAXIMIZED_BOTH);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final JMenuBar menuBar = new JMenuBar();

        menuSettings = new JMenu();
        menuBar.add(menuSettings);

        mntmLanguage = new JMenu();
        menuSettings.add(mntmLanguage);

        // The group keeps exactly one language item checked at a time; each item's action only
        // sets the locale, and the labels are refreshed through the onLocaleChange callback.
        ButtonGroup bGroup = new ButtonGroup();
        rdbtnmntmEnglish = new JRadioButtonMenuItem();
        rdbtnmntmEnglish.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                J18N.setCurrentLocale("en");
            }
        });
        bGroup.add(rdbtnmntmEnglish);
        mntmLanguage.add(rdbtnmntmEnglish);

        rdbtnmntmSpanish = new JRadioButtonMenuItem();
        rdbtnmntmSpanish.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                J18N.setCurrentLocale("es");
            }
        });
        bGroup.add(rdbtnmntmSpanish);
        mntmLanguage.add(rdbtnmntmSpanish);

        rdbtnmntmPortuguese = new JRadioButtonMenuItem();
        rdbtnmntmPortuguese.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                J18N.setCurrentLocale("pt-BR");
            }
        });
        bGroup.add(rdbtnmntmPortuguese);
        mntmLanguage.add(rdbtnmntmPortuguese);

        // Matches the exact language tag, so a locale such as en-US or pt leaves all three items
        // unchecked until the user picks one.
        rdbtnmntmEnglish.setSelected(J18N.getCurrentLocale().toLanguageTag().equals("en"));
        rdbtnmntmSpanish.setSelected(J18N.getCurrentLocale().toLanguageTag().equals("es"));
        rdbtnmntmPortuguese.setSelected(J18N.getCurrentLocale().toLanguageTag().equals("pt-BR"));

        mntmSecurity = new JMenu();
        menuSettings.add(mntmSecurity);

        mntmChangePassword = new JMenuItem();
        mntmChangePassword.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ChangePasswordDialog changePassswordDialog = new ChangePasswordDialog();
                changePassswordDialog.setTitle(J18N.tr("Change password"));
                changePassswordDialog.setLocationRelativeTo(MainApplicationWindow.this);
                changePassswordDialog.setVisible(true);
            }
        });
        mntmSecurity.add(mntmChangePassword);

        chckbxmntmLockOnMinimize = new JCheckBoxMenuItem();
        // The saved value is applied before the listener is added, so startup does not write the
        // setting back; the same order is used for the other settings checkboxes below.
        chckbxmntmLockOnMinimize.setSelected(Application.SETTINGS.getBoolean("LOCK_ON_MINIMIZE"));
        chckbxmntmLockOnMinimize.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean lockOnMinimize = e.getStateChange() == ItemEvent.SELECTED;
                Application.SETTINGS.setProperty("LOCK_ON_MINIMIZE", lockOnMinimize);
            }
        });
        mntmSecurity.add(chckbxmntmLockOnMinimize);

        chckbxmntmMinimizeToTray = new JCheckBoxMenuItem();
        chckbxmntmMinimizeToTray.setSelected(Application.SETTINGS.getBoolean("MINIMIZE_TO_TRAY"));
        chckbxmntmMinimizeToTray.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean minimizeToTray = e.getStateChange() == ItemEvent.SELECTED;
                Application.SETTINGS.setProperty("MINIMIZE_TO_TRAY", minimizeToTray);
            }
        });
        menuSettings.add(chckbxmntmMinimizeToTray);

        menuSettings.addSeparator();

        chckbxmntmAutoInit501 = new JCheckBoxMenuItem();
        chckbxmntmAutoInit501.setSelected(Application.SETTINGS.getBoolean("AUTO_INIT_501"));
        chckbxmntmAutoInit501.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Application.SETTINGS.setProperty("AUTO_INIT_501", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        menuSettings.add(chckbxmntmAutoInit501);

        chckbxmntmAutoInit504 = new JCheckBoxMenuItem();
        chckbxmntmAutoInit504.setSelected(Application.SETTINGS.getBoolean("AUTO_INIT_504"));
        chckbxmntmAutoInit504.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Application.SETTINGS.setProperty("AUTO_INIT_504", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        menuSettings.add(chckbxmntmAutoInit504);

        chckbxmntmAutoInitHttp = new JCheckBoxMenuItem();
        chckbxmntmAutoInitHttp.setSelected(Application.SETTINGS.getBoolean("AUTO_INIT_HTTP"));
        chckbxmntmAutoInitHttp.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Application.SETTINGS.setProperty("AUTO_INIT_HTTP", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        menuSettings.add(chckbxmntmAutoInitHttp);

        menuSettings.addSeparator();

        mntmTerminalGrouping = new JMenuItem();
        mntmTerminalGrouping.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The anonymous subclass reaches the outer window's tcTree field, so tcTree must
                // already be assigned by the time the dialog can close; it is, because the menu
                // can only be used after construction.
                TcGroupManagerDialog dialog = new TcGroupManagerDialog() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void onClose(Object result) {
                        if (result != null) {
                            // reload the device tree if the dialog returned a result
                            tcTree.reload();
                        }
                    }
                };
                dialog.setLocationRelativeTo(MainApplicationWindow.this);
                dialog.setVisible(true);
            }

        });
        menuSettings.add(mntmTerminalGrouping);

        menuReports = new JMenu();
        menuBar.add(menuReports);

        mntmApplicationLog = new JMenuItem();
        mntmApplicationLog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each open builds a new dialog over the current database log stream taken from
                // Application.
                ApplicationLogDialog dialog = new ApplicationLogDialog(Application.getDbLogStream());
                dialog.setLocationRelativeTo(MainApplicationWindow.this);
                dialog.setVisible(true);
            }
        });
        menuReports.add(mntmApplicationLog);

        menuUpdate = new JMenu();
        menuBar.add(menuUpdate);

        mntmUpdateDevices = new JMenuItem();
        mntmUpdateDevices.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Shown without setLocationRelativeTo, so where it appears depends on the dialog's
                // own settings.
                AuthenticationAdminDialog adminAccess = new AuthenticationAdminDialog();
                adminAccess.setVisible(true);
                adminAccess.requestFocus();
            }
        });
        menuUpdate.add(mntmUpdateDevices);

        menuHelp = new JMenu();
        menuBar.add(menuHelp);

        mntmAbout = new JMenuItem();
        mntmAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AboutDialog aboutDialog = new AboutDialog();
                // DISPOSE_ON_CLOSE releases each About dialog when closed, because a new one is
                // created on every click.
                aboutDialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                aboutDialog.setLocationRelativeTo(null);
                aboutDialog.setVisible(true);
            }
        });

        mntmHelp = new JMenuItem();
        mntmHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
        		try {
					Desktop desktop = Desktop.getDesktop();
					// The manual path is the application directory plus a fixed file name. An
					// IOException from Desktop.open, such as no associated viewer, is only
					// printed.
					File file = new File(Application.APP_DIR.getAbsolutePath() + File.separator + "Alvonia_Manual_Do_Usuario_v2.6.0.pdf");
					desktop.open(file);
				} catch (IOException exception) {
					exception.printStackTrace();
				}
            }
        });

        menuHelp.add(mntmAbout);
        menuHelp.add(mntmHelp);

        setJMenuBar(menuBar);

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Together with clientPanel's minimum width of 200, this limits how far the split divider
        // can move in either direction.
        tabbedPane.setMinimumSize(new Dimension(320, 100));

        clientPanel = new JPanel();
        clientPanel.setMinimumSize(new Dimension(200, 100));

        serverPanel = new ServerPanel();
        serverPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        tabbedPane.addTab(J18N.tr("Server"), null, serverPanel, null);

        this.productListPanel = new ProductListPanel();
        this.productListPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.tabbedPane.addTab(J18N.tr("Products"), null, this.productListPanel, null);

        this.tabbedPane.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // refresh the product list twice, one second apart, when its tab is clicked
                if (MainApplicationWindow.this.tabbedPane.getSelectedIndex() == MainApplicationWindow.INDEX_TAB_PRODUCTS) {
                    try {
                        MainApplicationWindow.this.productListPanel.makeRefresh();
                        // The sleep blocks the thread delivering the mouse event for one second
                        // between the two refreshes. An interrupt skips the second refresh and is
                        // only printed.
                        Thread.sleep(1000);
                        MainApplicationWindow.this.productListPanel.makeRefresh();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        // Device list on the left, tabs on the right, with the split pane taking the whole content
        // area in the centre of the frame.
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, clientPanel,
                tabbedPane);
        // Four rows: the header label, the device tree (the only row with weight 1.0, so it takes
        // all spare height), the totals/checkbox strip, and the warning label. The last weight of
        // Double.MIN_VALUE belongs to that warning row, so it grows only negligibly.
        GridBagLayout gblClientPanel = new GridBagLayout();
        gblClientPanel.columnWidths = new int[] {
                127, 0
        };
        gblClientPanel.rowHeights = new int[] {
                15, 0, 0, 0
        };
        gblClientPanel.columnWeights = new double[] {
                1.0, Double.MIN_VALUE
        };
        gblClientPanel.rowWeights = new double[] {
                0.0, 1.0, 0.0, Double.MIN_VALUE
        };
        clientPanel.setLayout(gblClientPanel);

        lblConnectedClients = new JLabel();
        lblConnectedClients.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        GridBagConstraints gbcLblConnectedClients = new GridBagConstraints();
        gbcLblConnectedClients.fill = GridBagConstraints.HORIZONTAL;
        gbcLblConnectedClients.gridx = 0;
        gbcLblConnectedClients.gridy = 0;
        clientPanel.add(lblConnectedClients, gbcLblConnectedClients);

        scrollPane = new JScrollPane();
        GridBagConstraints gbcScrollPane = new GridBagConstraints();
        gbcScrollPane.fill = GridBagConstraints.BOTH;
        gbcScrollPane.gridx = 0;
        gbcScrollPane.gridy = 1;
        clientPanel.add(scrollPane, gbcScrollPane);

        // The tree must exist before the show-name and show-type checkboxes are configured,
        // because their listeners call it as soon as setSelected changes state.
        tcTree = new TcTree();

        scrollPane.setViewportView(tcTree);

        panel = new JPanel();
        panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        GridBagConstraints gbcPanel = new GridBagConstraints();
        gbcPanel.fill = GridBagConstraints.BOTH;
        gbcPanel.gridx = 0;
        gbcPanel.gridy = 2;
        clientPanel.add(panel, gbcPanel);

        lblMsgWarning = new JLabel();
        lblMsgWarning.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        GridBagConstraints gbcLblMsg = new GridBagConstraints();
        gbcLblMsg.fill = GridBagConstraints.HORIZONTAL;
        gbcLblMsg.gridx = 0;
        gbcLblMsg.gridy = 3;
        clientPanel.add(lblMsgWarning, gbcLblMsg);

        chkShowType = new JCheckBox();
        chkShowType.setHorizontalAlignment(SwingConstants.CENTER);
        // The listener is added before setSelected, so a saved true value fires it once at startup
        // and applies type visibility to the tree (writing the same value back to settings). A
        // saved false fires nothing, and the tree keeps its own default.
        chkShowType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                tcTree.setTypeVisible(chkShowType.isSelected());
                Application.SETTINGS.setProperty("SHOW_TERMINAL_TYPE", chkShowType.isSelected());
            }
        });
        chkShowType.setSelected(Application.SETTINGS.getBoolean("SHOW_TERMINAL_TYPE"));

        chkShowName = new JCheckBox();
        chkShowName.setHorizontalAlignment(SwingConstants.CENTER);
        // Same order as the type checkbox: a saved true is pushed to the tree through this
        // listener, and a saved false leaves the tree untouched.
        chkShowName.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                tcTree.setNameVisible(chkShowName.isSelected());
                Application.SETTINGS.setProperty("SHOW_TERMINAL_NAME", chkShowName.isSelected());
            }
        });
        chkShowName.setSelected(Application.SETTINGS.getBoolean("SHOW_TERMINAL_NAME"));

        panel.setLayout(new GridLayout(1, 2, 0, 0));

        // Starts from the manager's current client count, so clients connected before the window
        // was built are counted. Later updates come through setTotal from registerListeners.
        lblTotal = new JLabel("Total : " + Application.SERVER_MANAGER.getClients().size());
        panel.add(lblTotal);

        panel.add(chkShowName);
        panel.add(chkShowType);
        // Called only after lblTotal exists, because the registered callbacks write to it through
        // setTotal.
        this.registerListeners();

        getContentPane().add(splitPane, BorderLayout.CENTER);

        if (!SystemTray.isSupported()) {
            this.tray = null;
            this.trayIcon = null;
        } else {
            this.tray = SystemTray.getSystemTray();
            // The icon is built here but added to the tray only by setTray(true).
            this.trayIcon = new TrayIcon(Resources.getImage("/res/app-icon.png"), Application.APP_NAME, null);
            this.trayIcon.setImageAutoSize(true);

            this.trayIcon.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double-click restores the window unless an authentication dialog is open.
                    // setTray(false) calls setVisible(true), and setting NORMAL fires the
                    // deiconify listener. With locking on, that asks for authentication again,
                    // because authorized was cleared at iconify.
                    if (e.getClickCount() == 2 && !MainApplicationWindow.this.authDialogVisible) {
                        MainApplicationWindow.this.setTray(false);
                        MainApplicationWindow.this.setExtendedState(JFrame.NORMAL);
                        MainApplicationWindow.this.requestFocus();
                    }
                }
            });

            // minimize the window to the tray if the corresponding flag is set
            this.addWindowListener(new WindowAdapter() {
                @Override
                public void windowIconified(WindowEvent e) {
                    // Both tray listeners read the checkbox at event time, so toggling
                    // minimize-to-tray takes effect at the next iconify without restarting.
                    if (MainApplicationWindow.this.chckbxmntmMinimizeToTray.isSelected()) {
                        MainApplicationWindow.this.setTray(true);
                    }
                }

                @Override
                public void windowDeiconified(WindowEvent e) {
                    if (MainApplicationWindow.this.chckbxmntmMinimizeToTray.isSelected()) {
                        MainApplicationWindow.this.setTray(false);
                    }
                }
            });
        }

        // lock the window whenever it is minimized, if the corresponding flag is set
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowIconified(WindowEvent e) {
                // Cleared unconditionally, even with locking off. It only matters once locking is
                // turned on and the window is deiconified.
                MainApplicationWindow.this.authorized = false;
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                if (MainApplicationWindow.this.chckbxmntmLockOnMinimize.isSelected() && !MainApplicationWindow.this.authorized) {
                    MainApplicationWindow.this.requestUserAuthentication();
                }
            }
        });

        // Sets every text once after all components exist; later locale changes reach it through
        // onLocaleChange.
        this.retranslateUi();
        this.setMinimumSize(new Dimension(640, 480));
        // pack runs after the minimum size is set, so the packed frame is never smaller than
        // 640x480.
        this.pack();
    }

    /**
     * Hiding goes through the overridden setVisible, so bringing the window back with set=false
     * can start authentication if the first login has not yet happened and locking is on. If
     * tray.add throws AWTException, inTray stays false and the window stays visible.
     */
    private void setTray(boolean set) {
        if (SystemTray.isSupported()) {
            if (set) {
                if (!inTray) {
                    try {
                        tray.add(trayIcon);
                        inTray = true;
                        setVisible(false);
                    } catch (AWTException e) {
                    }
                }
            } else if (inTray) {
                tray.remove(trayIcon);
                inTray = false;
                setVisible(true);
            }
        }
    }

    /**
     * Iconifies first, so the main window is not usable while the dialog is up. The explicit
     * setTray(true) covers moving to the tray even if the iconify listener has not run yet; the
     * inTray guard makes the second call do nothing.
     */
    private void requestUserAuthentication() {
        if (!authDialogVisible) {
            this.setExtendedState(JFrame.ICONIFIED);
            if (chckbxmntmMinimizeToTray.isSelected()) {
                this.setTray(true);
            }
            final AuthenticationDialog authDialog = new AuthenticationDialog() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onClose(Object result) {
                    // authDialogVisible is cleared before either branch, so on failure after
                    // launch the tray double-click or a deiconify can open a new dialog later.
                    super.onClose(result);
                    authDialogVisible = false;
                    if (result != null) {
                        authorized = true;
                        launched = true;
                        if (chckbxmntmMinimizeToTray.isSelected()) {
                            setTray(false);
                        }
                        // Success ends by restoring from the tray (if enabled) and maximizing. The
                        // maximize is not a deiconify event, but authorized is already true, so
                        // the lock listener would not ask again.
                        setExtendedState(JFrame.MAXIMIZED_BOTH);
                        requestFocus();
                    } else if (!launched) {
                        MainApplicationWindow.this.dispose();
                        Application.EVENT_LOOP.stop();
                        System.exit(0);
                    }
                }
            };
            // Set before setVisible, so the flag is already in place while the dialog is shown. If
            // the dialog is modal, setting it afterwards would overwrite the false written by
            // onClose and lock out every later dialog.
            authDialogVisible = true;
            authDialog.setVisible(true);
            authDialog.requestFocus();
        }
    }

    /**
     * Rewrites every translatable text from the current J18N locale. It also decides whether the
     * warning label is shown, so the DataBlock.verifyDate check is repeated on each locale change.
     */
    private void retranslateUi() {
        this.menuSettings.setText(J18N.tr("Settings"));
        this.mntmLanguage.setText(J18N.tr("Language"));
        this.rdbtnmntmEnglish.setText(J18N.tr("English"));
        this.rdbtnmntmSpanish.setText(J18N.tr("Spanish"));
        this.rdbtnmntmPortuguese.setText(J18N.tr("Portuguese"));
        this.mntmSecurity.setText(J18N.tr("Security"));

        this.mntmChangePassword.setText(J18N.tr("Change password") + "...");
        this.chckbxmntmLockOnMinimize.setText(J18N.tr("Lock on minimize/start"));
        this.chckbxmntmMinimizeToTray.setText(J18N.tr("Minimize to tray"));

        this.chckbxmntmAutoInit501.setText(J18N.tr("Autoinit SC501 server"));
        this.chckbxmntmAutoInit504.setText(J18N.tr("Autoinit SC504 server"));
        this.chckbxmntmAutoInitHttp.setText(J18N.tr("Autoinit HTTP server"));

        this.mntmTerminalGrouping.setText(J18N.tr("Terminal grouping") + "...");

        this.menuReports.setText(J18N.tr("Reports"));
        this.mntmApplicationLog.setText(J18N.tr("Application log") + "...");

        this.menuUpdate.setText(J18N.tr("Update"));
        this.mntmUpdateDevices.setText(J18N.tr("Update Devices"));

        this.menuHelp.setText(J18N.tr("Help"));
        this.mntmAbout.setText(J18N.tr("About") + "...");
        this.mntmHelp.setText(J18N.tr("Manual"));

        this.tabbedPane.setTitleAt(MainApplicationWindow.INDEX_TAB_SERVER, J18N.tr("Server"));
        this.tabbedPane.setTitleAt(MainApplicationWindow.INDEX_TAB_PRODUCTS,
                J18N.tr("Products"));

        this.lblConnectedClients.setText(J18N.tr("Connected devices"));
        this.chkShowName.setText(J18N.tr("Show name"));
        this.chkShowType.setText(J18N.tr("Show type"));
        // When verifyDate fails, the warning row is shown in red and centred with the translated
        // message; otherwise it is hidden so its grid row takes no space.
        if (!DataBlock.verifyDate()) {
            lblMsgWarning.setVisible(true);
            lblMsgWarning.setForeground(Color.red);
            lblMsgWarning.setText(J18N.tr(this.msgWarning));
            lblMsgWarning.setHorizontalAlignment(JLabel.CENTER);
        } else {
            lblMsgWarning.setVisible(false);
        }
    }

    @Override
    public void onLocaleChange(Locale newLocale) {
        this.tcTree.retranslateUi();
        this.scrollPane.setViewportView(tcTree);

        this.retranslateUi();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && !launched && chckbxmntmLockOnMinimize.isSelected()) {
            this.requestUserAuthentication();
        }
    }

    /**
     * Builds the label from the translated word "Total"; the constructor's initial text is not
     * translated, so the label becomes localized only on the first call here.
     */
    public void setTotal(int total) {
        lblTotal.setText(J18N.tr("Total") + " : " + total);
    }

    /**
     * Each callback recomputes the total from SERVER_MANAGER.getClients().size() instead of adding
     * or subtracting one. A duplicate or missed event therefore cannot leave the count off for
     * good, since the next event sets it right.
     */
    private void registerListeners() {
        Application.SERVER_MANAGER.register501Listener(new Sc501ServerListener.Sc501ServerAdapter() {
            @Override
            public void onHandshakeComplete(Sc501Server server, Sc501Connection connection) {
                setTotal(Application.SERVER_MANAGER.getClients().size());
            }

            @Override
            public void onClientDrop(TcpServer server, SocketConnection client) {
                setTotal(Application.SERVER_MANAGER.getClients().size());
            }
        });

        Application.SERVER_MANAGER.register504Listener(new Sc504ServerListener.Sc504ServerAdapter() {
            @Override
            public void onHandshakeComplete(Sc504Server server, Sc504Connection connection) {
                setTotal(Application.SERVER_MANAGER.getClients().size());
            }

            @Override
            public void onClientDrop(TcpServer server, SocketConnection client) {
                setTotal(Application.SERVER_MANAGER.getClients().size());
            }
        });
    }

}
