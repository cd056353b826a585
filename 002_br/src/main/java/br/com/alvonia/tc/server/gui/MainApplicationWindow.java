/*
 * Builds the server's main Swing frame: a menu bar for settings, reports and help, a split pane
 * with a terminal tree on the left and Server/Products tabs on the right, and a footer with a
 * client total and two tree display toggles. Most menu toggles write their state straight into
 * Application.SETTINGS, and J18N locale changes re-run the text pass over every label. Four
 * boolean fields drive a lock flow: minimizing clears authorization, and showing or restoring the
 * window can then open an authentication dialog, whose cancellation before the first success shuts
 * the application down. Tray behaviour exists only where the platform supports a system tray, and
 * SC501/SC504 server events keep the client total current.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.Sc501ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.com.alvonia.tc.server.protocol.sc504.Sc504ServerListener;
import br.com.alvonia.tc.server.util.Resources;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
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
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MainApplicationWindow extends JFrame implements J18N.LocaleChangeListener {
	/**
	 * Tab positions must match the order addTab is called in the constructor, because
	 * __retranslateUi retitles tabs by index, not by component.
	 */
	private static final int INDEX_TAB_SERVER = 0;
	private static final int INDEX_TAB_PRODUCTS = 1;
	/**
	 * Both tray fields are null when SystemTray is unsupported; __setTray checks support before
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
	
	/**
	 * True while an authentication dialog is open; it prevents a second dialog and blocks the tray
	 * double-click restore.
	 */
	private boolean authDialogVisible = false;
	/**
	 * Becomes true after the first successful authentication; until then cancelling the dialog
	 * exits, and setVisible(true) may prompt.
	 */
	private boolean launched = false;
	/**
	 * Tracks whether the icon is currently added, so repeated add or remove requests do nothing.
	 */
	private boolean inTray = false;
	/**
	 * Cleared on every iconify and set on each successful authentication; a deiconify with the
	 * lock enabled re-prompts while it is false.
	 */
	private boolean authorized = false;
	
	/**
	 * Components are created without text and filled by __retranslateUi near the end, so every
	 * text-bearing field must exist before that call.
	 */
	public MainApplicationWindow() {
		J18N.registerListener(this);
		setState(Frame.MAXIMIZED_BOTH);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JMenuBar menuBar = new JMenuBar();
		
			menuSettings = new JMenu();
			menuBar.add(menuSettings);
			
			mntmLanguage = new JMenu();
			menuSettings.add(mntmLanguage);
			
			// The group makes the three language items mutually exclusive.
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
			
			// Selection mirrors the current locale's language tag, so "pt-BR" selects Portuguese;
			// a tag matching none of the three leaves all unselected.
			rdbtnmntmEnglish.setSelected(J18N.getCurrentLocale().toLanguageTag().equals("en"));
			rdbtnmntmSpanish.setSelected(J18N.getCurrentLocale().toLanguageTag().equals("es"));
			rdbtnmntmPortuguese.setSelected(J18N.getCurrentLocale().toLanguageTag().equals("pt-BR"));
			
			mntmSecurity = new JMenu();
			menuSettings.add(mntmSecurity);
			
			mntmChangePassword = new JMenuItem();
			mntmChangePassword.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChangePasswordDialog changePassswordDialog = new ChangePasswordDialog();
					changePassswordDialog.setTitle(J18N.tr("Change password"));
					changePassswordDialog.setLocationRelativeTo(MainApplicationWindow.this);
					changePassswordDialog.setVisible(true);
				}
			});
			mntmSecurity.add(mntmChangePassword);
			
			chckbxmntmLockOnMinimize = new JCheckBoxMenuItem();
			// The stored value is applied before the listener is attached, so loading it does not
			// write the setting back.
			chckbxmntmLockOnMinimize.setSelected(Application.SETTINGS.getBoolean("LOCK_ON_MINIMIZE"));
			chckbxmntmLockOnMinimize.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					boolean lockOnMinimize = (e.getStateChange() == ItemEvent.SELECTED);
					Application.SETTINGS.setProperty("LOCK_ON_MINIMIZE", lockOnMinimize);
				}
			});
			mntmSecurity.add(chckbxmntmLockOnMinimize);
			
			chckbxmntmMinimizeToTray = new JCheckBoxMenuItem();
			chckbxmntmMinimizeToTray.setSelected(Application.SETTINGS.getBoolean("MINIMIZE_TO_TRAY"));
			chckbxmntmMinimizeToTray.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					boolean minimizeToTray = (e.getStateChange() == ItemEvent.SELECTED);
					Application.SETTINGS.setProperty("MINIMIZE_TO_TRAY", minimizeToTray);
				}
			});
			menuSettings.add(chckbxmntmMinimizeToTray);
			
			menuSettings.addSeparator();
			
			chckbxmntmAutoInit501 = new JCheckBoxMenuItem();
			// These items only persist the flag; nothing in this window starts or stops a server
			// from it.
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
				public void actionPerformed(ActionEvent e) {
					// A non-null result from the grouping dialog reloads the terminal tree; a null
					// result leaves the tree as it was.
					TcGroupManagerDialog dialog = new TcGroupManagerDialog() {
						
						@Override
						protected void onClose(Object result) {
							if (result != null) {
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
				public void actionPerformed(ActionEvent e) {
					ApplicationLogDialog dialog = new ApplicationLogDialog(Application.getDbLogStream());
					dialog.setLocationRelativeTo(MainApplicationWindow.this);
					dialog.setVisible(true);
				}
			});
			menuReports.add(mntmApplicationLog);
		
		menuHelp = new JMenu();
		menuBar.add(menuHelp);
			
			mntmAbout = new JMenuItem();
			mntmAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AboutDialog aboutDialog = new AboutDialog();
					// Closing disposes only the About dialog rather than applying the frame's
					// exit-on-close behaviour.
					aboutDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					// A null reference centres the dialog on the screen.
					aboutDialog.setLocationRelativeTo(null);
					aboutDialog.setVisible(true);
				}
			});
			
			mntmHelp = new JMenuItem();
			mntmHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the PDF manual in the application directory with the system's default
					// viewer; an IOException, such as a missing file, is only printed.
					try {
						Desktop desktop = Desktop.getDesktop();
						File file = new File(Application.APP_DIR.getAbsolutePath() + File.separator + "Alvonia_Manual_Do_Usuario_v1.0.pdf"); 
						desktop.open(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			
			menuHelp.add(mntmAbout);
			menuHelp.add(mntmHelp);
		setJMenuBar(menuBar);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// JSplitPane honours minimum sizes, so these values limit how far the divider can be
		// dragged toward either side.
		tabbedPane.setMinimumSize(new Dimension(320, 100));
		
		clientPanel = new JPanel();
		clientPanel.setMinimumSize(new Dimension(200, 100));
		
			serverPanel = new ServerPanel();
			serverPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			tabbedPane.addTab(J18N.tr("Server"), null, serverPanel, null);
			
			productListPanel = new ProductListPanel();
			productListPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			tabbedPane.addTab(J18N.tr("Products"), null, productListPanel, null);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, clientPanel, tabbedPane);
		
		// One column and three rows: the header label (row 0), the tree (row 1, which takes all
		// extra height through its weight of 1.0) and the footer (row 2).
		GridBagLayout gbl_clientPanel = new GridBagLayout();
		gbl_clientPanel.columnWidths = new int[] { 127, 0 };
		gbl_clientPanel.rowHeights = new int[] { 15, 0, 0, 0 };
		gbl_clientPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_clientPanel.rowWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
		clientPanel.setLayout(gbl_clientPanel);
		
		lblConnectedClients = new JLabel();
		lblConnectedClients.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_lblConnectedClients = new GridBagConstraints();
		gbc_lblConnectedClients.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblConnectedClients.gridx = 0;
		gbc_lblConnectedClients.gridy = 0;
		clientPanel.add(lblConnectedClients, gbc_lblConnectedClients);
		
		scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		clientPanel.add(scrollPane, gbc_scrollPane);
		
		tcTree = new TcTree();
		scrollPane.setViewportView(tcTree);
		
		panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		clientPanel.add(panel, gbc_panel);
		
		chkShowType = new JCheckBox();
		chkShowType.setHorizontalAlignment(JCheckBox.CENTER);
		chkShowType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				tcTree.setTypeVisible(chkShowType.isSelected());
				Application.SETTINGS.setProperty("SHOW_TERMINAL_TYPE", chkShowType.isSelected());
			}
		});
		// Unlike the menu items, the state is set after the listener is attached, so a stored true
		// fires the listener and applies it to the tree; a stored false fires nothing and the tree
		// keeps its own default.
		chkShowType.setSelected(Application.SETTINGS.getBoolean("SHOW_TERMINAL_TYPE"));
		
		chkShowName = new JCheckBox();
		chkShowName.setHorizontalAlignment(JCheckBox.CENTER);
		chkShowName.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				tcTree.setNameVisible(chkShowName.isSelected());
				Application.SETTINGS.setProperty("SHOW_TERMINAL_NAME", chkShowName.isSelected());
			}
		});
		chkShowName.setSelected(Application.SETTINGS.getBoolean("SHOW_TERMINAL_NAME"));		
		
		// With rows fixed at 1, GridLayout ignores the column count, so the three components added
		// below share the row in three equal cells.
		panel.setLayout(new GridLayout(1, 2, 0, 0));
		
		// The initial count comes from the server manager; later updates go through setTotal,
		// which translates the word.
		lblTotal = new JLabel("Total : " + Application.SERVER_MANAGER.getClients().size());
		panel.add(lblTotal);
		panel.add(chkShowName);
		panel.add(chkShowType);
		
		// Called after lblTotal exists, because the listeners write to it through setTotal.
		__registerListeners();
		
		getContentPane().add(splitPane, BorderLayout.CENTER);
		
		// Both final tray fields must be assigned on each branch.
		if (SystemTray.isSupported() == false) {
			tray = null;
			trayIcon = null;
		} else {
			tray = SystemTray.getSystemTray();
			trayIcon = new TrayIcon(Resources.getImage("/res/app-icon.png"), Application.APP_NAME, null);
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Restoring is refused while an authentication dialog is open, so a
					// double-click on the tray icon cannot bypass the lock.
					if (e.getClickCount() == 2 && !authDialogVisible) {
						__setTray(false);
						setExtendedState(Frame.NORMAL);
						requestFocus();
					} 
				}
			});
			
			// With minimize-to-tray checked, iconifying hides the frame behind the tray icon and
			// deiconifying removes the icon again.
			addWindowListener(new WindowAdapter() {
				public void windowIconified(WindowEvent e) {
					if (chckbxmntmMinimizeToTray.isSelected()) {
						__setTray(true);
					} 
				}
				
				public void windowDeiconified(WindowEvent e) {
					if (chckbxmntmMinimizeToTray.isSelected()) {
						__setTray(false);
					}
				}
			});
		}
	
		// Registered whether or not a tray exists: iconifying always revokes authorization, and
		// restoring with the lock checked asks again.
		addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) {
				authorized = false;
			}
			
			public void windowDeiconified(WindowEvent e) {
				if (chckbxmntmLockOnMinimize.isSelected() && !authorized) {
					__requestUserAuthentication();
				}
			}
		});
		
		// Texts are applied only after every component exists; pack then sizes the frame around
		// them.
		__retranslateUi();
		setMinimumSize(new Dimension(640, 480));
		pack();
	}
	
	/**
	 * Adds the icon and hides the frame, or removes it and shows the frame; inTray makes repeated
	 * calls with the same value no-ops. If tray.add throws AWTException, inTray stays false and
	 * the frame stays visible.
	 */
	private void __setTray(boolean set) {
		if (SystemTray.isSupported() == false) {
			return;
		}
		
		if (set) {
			if (inTray == false) {
				try {
					tray.add(trayIcon);
					inTray = true;
					setVisible(false);
				} catch (AWTException e) {
				}
			}
		} else {
			if (inTray) {
				tray.remove(trayIcon);
				inTray = false;
				// This call goes through the overridden setVisible, which can open an
				// authentication dialog while launched is still false.
				setVisible(true);
			}
		}
	}
	
	/**
	 * Minimizes the window (and moves it to the tray when configured) before showing the dialog,
	 * so the content is hidden while locked. Iconifying also fires the window listeners, which
	 * clear authorized and may call __setTray(true) again; the inTray check turns that second call
	 * into a no-op.
	 */
	private void __requestUserAuthentication() {
		if (authDialogVisible == false) {
			setExtendedState(Frame.ICONIFIED);
			if (chckbxmntmMinimizeToTray.isSelected()) {
				__setTray(true);
			}
			
			AuthenticationDialog authDialog = new AuthenticationDialog() {
				@Override
				protected void onClose(Object result) {
					// A non-null result counts as success: it marks the session authorized and
					// launched and restores the maximized window. A null result before the first
					// success disposes the frame, stops the event loop and exits with status 0;
					// after the first success it leaves the window minimized.
					super.onClose(result);
					authDialogVisible = false;
					if (result != null) {
						authorized = true;
						launched = true;
						if (chckbxmntmMinimizeToTray.isSelected()) {
							__setTray(false);
						}
						MainApplicationWindow.this.setExtendedState(Frame.MAXIMIZED_BOTH);
						MainApplicationWindow.this.requestFocus();
					} else if (launched == false) {
						MainApplicationWindow.this.dispose();
						Application.EVENT_LOOP.stop();
						System.exit(0);
					}
				}
			};
			
			// Marks the dialog as open before showing it; only onClose clears the flag.
			authDialogVisible = true;
			authDialog.setVisible(true);
			authDialog.requestFocus();
		}
	}
	
	/**
	 * Re-reads every menu, tab and label string from J18N; it runs once in the constructor and
	 * again on each locale change. lblTotal is not touched here, so it changes language on the
	 * next setTotal call.
	 */
	private void __retranslateUi() {
		menuSettings.setText(J18N.tr("Settings"));
			mntmLanguage.setText(J18N.tr("Language"));
			rdbtnmntmEnglish.setText(J18N.tr("English"));
			rdbtnmntmSpanish.setText(J18N.tr("Spanish"));
			rdbtnmntmPortuguese.setText(J18N.tr("Portuguese"));
			mntmSecurity.setText(J18N.tr("Security"));
				mntmChangePassword.setText(J18N.tr("Change password") + "...");
				chckbxmntmLockOnMinimize.setText(J18N.tr("Lock on minimize/start"));
				chckbxmntmMinimizeToTray.setText(J18N.tr("Minimize to tray"));
				chckbxmntmAutoInit501.setText(J18N.tr("Autoinit SC501 server"));
				chckbxmntmAutoInit504.setText(J18N.tr("Autoinit SC504 server"));
				chckbxmntmAutoInitHttp.setText(J18N.tr("Autoinit HTTP server"));
				mntmTerminalGrouping.setText(J18N.tr("Terminal grouping") + "...");
				
		menuReports.setText(J18N.tr("Reports"));
			mntmApplicationLog.setText(J18N.tr("Application log") + "...");
		
		menuHelp.setText(J18N.tr("Help"));
			mntmAbout.setText(J18N.tr("About") + "...");
			mntmHelp.setText(J18N.tr("Manual"));
		
		tabbedPane.setTitleAt(INDEX_TAB_SERVER, J18N.tr("Server"));
		tabbedPane.setTitleAt(INDEX_TAB_PRODUCTS, J18N.tr("Products"));
		
		lblConnectedClients.setText(J18N.tr("Connected devices"));
		chkShowName.setText(J18N.tr("Show name"));
		chkShowType.setText(J18N.tr("Show type"));
	}
	
	@Override
	public void onLocaleChange(Locale newLocale) {
		tcTree.__retranslateUi();
		scrollPane.setViewportView(tcTree);
		__retranslateUi();
	} 
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && !launched) { 
			if (chckbxmntmLockOnMinimize.isSelected()) {
				__requestUserAuthentication();
			}
		}
	}
	
	/**
	 * For example, a total of 3 with English active gives "Total : 3".
	 */
	public void setTotal(int total) {
		lblTotal.setText(J18N.tr("Total") + " : " + total);
	}

	/**
	 * Every handshake or drop on either server recounts Application.SERVER_MANAGER.getClients()
	 * instead of adjusting a counter, so the label always shows the size of the manager's list at
	 * that moment.
	 */
	private void __registerListeners() {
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
