/*
 * Shows live terminal connections in a Swing tree and offers a right-click menu of actions for the
 * selected terminal. Server listeners registered at construction add a node when a handshake
 * completes and remove every node of a connection when it drops. A connection goes under each
 * user-defined group from the settings that contains it, or else under a group created on demand
 * for its terminal type. A custom renderer builds each label from the node's user object and the
 * name/type visibility flags. Each time the popup is requested, menu items are shown or hidden for
 * the selected connection's protocol and terminal type, and each action looks up the selection
 * again when clicked.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.gui.MediaDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.commands.AlwaysLive;
import br.com.alvonia.tc.server.protocol.sc501.commands.CheckLive;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02Q;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.com.alvonia.tc.server.protocol.sc501.commands.Img;
import br.com.alvonia.tc.server.protocol.sc501.commands.LiveQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.ParamConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.RestartSoft;
import br.com.alvonia.tc.server.protocol.sc501.commands.WlanConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.listener.Sc501ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvAlwaysLive;
import br.com.alvonia.tc.server.protocol.sc504.Sc504ServerListener;
import br.com.alvonia.tc.server.util.version.DeviceVersion;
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
 * The node hierarchy is fixed at three levels: a hidden root, group nodes below it, and connection
 * nodes as leaves. Every lookup walks the tree from rootNode rather than keeping separate maps, so
 * the tree itself is the only record of which connections are shown.
 */
public class TcTree extends JTree implements J18N.LocaleChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Structural changes go through this model (removeNodeFromParent, reload) so the view is
	 * notified. Nodes added straight to a DefaultMutableTreeNode stay invisible until a reload on
	 * their parent.
	 */
	private final DefaultTreeModel model;
	/**
	 * Hidden root (setRootVisible(false)); its user object is still reset on each retranslateUi
	 * call.
	 */
	private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(J18N.tr("Groups"));
	/**
	 * One popup is shared by all selections. getComponentPopupMenu toggles its items' visibility
	 * for the current selection before returning it, so item visibility is stale between showings.
	 */
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JMenuItem mntmCloseConnection;
	private final JCheckBoxMenuItem chckbxmntmAlwaysLive;
	private final JMenuItem mntmRestartTerminal;
	private final JMenuItem mntmMediaManagement;
	private final JMenu mntmTerminalConfig;
	private final JMenuItem mntmTcpMenuItem;
	private final JMenuItem mntmWiFiMenuItem;
	private final JMenuItem mntmIPDinamicMenuItem;
	private final JMenuItem mntmLinhaMenuItem;
	private final JMenuItem mntmTCP501MenuItem;
	private final JMenuItem mntmMiscMenuItem;
	private final JSeparator configSeparator;
	/**
	 * Raw SC501 commands under a fixed, untranslated label; shown only for SC501-protocol
	 * connections and only when Application.DEBUG_ENABLED is set.
	 */
	private final Sc501DebugMenu mntSc501DebugMenu = new Sc501DebugMenu("SC501 Debug");
	/**
	 * Together with typeVisible, picks the label format of connection nodes in the renderer; both
	 * false gives the host address alone.
	 */
	private boolean nameVisible;
	private boolean typeVisible;

	/**
	 * Group keyed by terminal type, made on demand for connections that no user-defined group
	 * contains. Because it extends TerminalGroup, code that tests both must test this type first,
	 * as the renderer and getUserDefinedGroupNode do.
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
	 * Submenu whose items each send one SC501 command, or open a dialog or file chooser that leads
	 * to one, to the connection selected when the item is clicked.
	 */
	private class Sc501DebugMenu extends JMenu {
		
		private static final long serialVersionUID = 1L;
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
		
		/**
		 * Template for the debug items: run() resolves the selection at click time and warns
		 * instead of calling the subclass when nothing, or a group node, is selected. Subclasses
		 * therefore always receive a non-null connection.
		 */
		private abstract class AbstractPopUpAction {
			public final void run() {
				final AbstractTcConnection connection = getSelectedConnection();
				if (connection == null) {
					showSelectionWarning();
					return;
				}
				run(connection);
			}

			protected abstract void run(AbstractTcConnection connection);
		}

		private class PopupItem extends JMenuItem {
			private static final long serialVersionUID = 1L;

			/**
			 * A null action gives an item that does nothing on click.
			 */
			public PopupItem(String text,final AbstractPopUpAction action) {
				super(text);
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
		
		public Sc501DebugMenu(String s) {
			super(s);
			
			mntLiveQ = new PopupItem("#live?", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					// The marker line separates commands sent by hand from regular traffic in the
					// debug log.
					Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
					connection.writeCommand(new LiveQ());
				}
			});
			add(mntLiveQ);

			mntAlwaysLive = new PopupItem("#alwayslive", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
					connection.writeCommand(new AlwaysLive());
					// Besides sending the command, turns the connection's live timer off, the same
					// pairing the Always live checkbox uses when checked.
					connection.enableLiveTimer(false);
				}
			});
			add(mntAlwaysLive);

			mntCheckLive = new PopupItem("#checklive", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
					connection.writeCommand(new CheckLive());
				}
			});
			add(mntCheckLive);

			mntRestartSoft = new PopupItem("#restartsoft", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					// The dialog is pre-filled with a default code formatted with 0x%X; cancelling
					// returns null and sends nothing.
					String resetPassword = (String)JOptionPane.showInputDialog(TcTree.this,
							"Informe o código de reset", "#restartsoft", JOptionPane.QUESTION_MESSAGE,
							null, null, String.format("0x%X", Integer.valueOf(-1513334221)));

					if (resetPassword != null) {
						// Upper-casing lets both 0x and 0X prefixes be stripped. The rest is
						// parsed as base 16 into a long and narrowed to int, so codes up to
						// FFFFFFFF fit: "0x1f" becomes "1F" and parses to 31, while "ffffffff"
						// parses to 4294967295 and narrows to -1.
						resetPassword = resetPassword.toUpperCase();

						if (resetPassword.startsWith("0X")) {
							resetPassword = resetPassword.replaceAll(Pattern.quote("0X"), "");
						}
						try {
							Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
							connection.writeCommand(new RestartSoft((int)Long.parseLong(resetPassword, 16)));
						} catch (final NumberFormatException e) {
							Log.debug("Invalid input");
						}
					}
				}
			});
			add(mntRestartSoft);

			mntConfig02Q = new PopupItem("#config02?", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
					connection.writeCommand(new Config02Q());
				}
			});
			add(mntConfig02Q);

			mntparamConfigQ = new PopupItem("#paramconfig?", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
					connection.writeCommand(new ParamConfigQ());
				}
			});
			add(mntparamConfigQ);

			mntREConf02 = new PopupItem("#reconf02", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					// Opens the dialog modelessly or modally as REConf02Dialog decides; it is
					// placed over the main window.
					final REConf02Dialog dialog = new REConf02Dialog(getSelectedConnection());
					dialog.setLocationRelativeTo(Application.getMainWindow());
					dialog.setVisible(true);
				}
			});
			add(mntREConf02);

			mntGif = new PopupItem("#gif", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					final JFileChooser fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new FileNameExtensionFilter("GIF files", "gif"));
					fileChooser.setMultiSelectionEnabled(true);
					// Cancelling or closing the chooser sends nothing.
					final int result = fileChooser.showOpenDialog(TcTree.this);
					if (result == JFileChooser.APPROVE_OPTION) {
						final File[] selectedFiles = fileChooser.getSelectedFiles();
						final List<Gif> gifCmdList = new LinkedList<Gif>();
						// A single file becomes one command with IMMEDIATELY mode; several files
						// each become a LOOP command, with a different pair of numeric arguments
						// for the two cases.
						if (selectedFiles.length == 1) {
							gifCmdList.add(new Gif(selectedFiles[0], Gif.ExhibitionMode.IMMEDIATELY, 10, 20));
						} else {
							for (final File selectedFile : selectedFiles) {
								gifCmdList.add(new Gif(selectedFile, Gif.ExhibitionMode.LOOP, 5, 10));
							}
						}
						Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
						// All commands are written in the chooser's selection order, after one log
						// marker.
						for (final Gif gif : gifCmdList) {
							connection.writeCommand(gif);
						}
					}
				}
			});
			add(mntGif);
			
			mntImg = new PopupItem("#img", new AbstractPopUpAction() {
				@Override
				protected void run(AbstractTcConnection connection) {
					final JFileChooser fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new FileNameExtensionFilter("bmp or gif files", "bmp", "gif"));
					fileChooser.setMultiSelectionEnabled(true);
					final int result = fileChooser.showOpenDialog(TcTree.this);
					if (result == JFileChooser.APPROVE_OPTION) {
						final File[] selectedFiles = fileChooser.getSelectedFiles();
						final List<Img> imgCmdList = new LinkedList<Img>();
						// Same split as the #gif item: one file gives an IMMEDIATELY command,
						// several give one LOOP command each; both cases share the same numeric
						// arguments here.
						if (selectedFiles.length == 1) {
							imgCmdList.add(new Img(selectedFiles[0], Img.ExhibitionModeImg.IMMEDIATELY, 0, 5));
						} else {
							for (final File selectedFile : selectedFiles) {
								imgCmdList.add(new Img(selectedFile, Img.ExhibitionModeImg.LOOP, 0, 5));
							}
						}
						Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
						for (final Img img : imgCmdList) {
							connection.writeCommand(img);
						}
					}
				}
			});
			add(mntImg);
			
			mntWlanConfigQ = new PopupItem("#wlanconfig?", new AbstractPopUpAction() {

				@Override
				protected void run(AbstractTcConnection connection) {
					Log.debug("====="+J18N.tr("MANUAL COMMAND")+" =====");
					connection.writeCommand(new WlanConfigQ());
				}
			});
			add(mntWlanConfigQ);
		}
	}
	
	/**
	 * Shared by every action in this class when the selection is not a connection node.
	 */
	private void showSelectionWarning() {
		GuiUtils.showWarningMessage(TcTree.this, J18N.tr("Please select a client"));
	}
	
	public TcTree() {
		// Added first, so when visible the debug submenu sits at the top of the popup.
		popupMenu.add(mntSc501DebugMenu);
				
		mntmCloseConnection = new JMenuItem();
		mntmCloseConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every action below re-reads the selection on click; the popup may have been
				// opened for a different node than the one now selected.
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				getSelectedConnection().close();
			}
		});
		popupMenu.add(mntmCloseConnection);

		chckbxmntmAlwaysLive = new JCheckBoxMenuItem();
		chckbxmntmAlwaysLive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final AbstractTcConnection connection = getSelectedConnection();
				if (connection == null) {
					showSelectionWarning();
					return;
				}
				// Swing has already toggled the check mark when this runs. Checked means always
				// live: the live timer is turned off and IDvAlwaysLive(true) is sent; unchecked
				// turns the timer back on and sends IDvAlwaysLive(false).
				final boolean alwaysLive = chckbxmntmAlwaysLive.isSelected();
				connection.enableLiveTimer(!alwaysLive);
				connection.writeCommand(new IDvAlwaysLive(alwaysLive));
			}
		});
		popupMenu.add(chckbxmntmAlwaysLive);

		mntmRestartTerminal = new JMenuItem();
		mntmRestartTerminal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				final AbstractTcConnection connection = getSelectedConnection();
				// How the restart is sent depends on the connection's protocol implementation.
				connection.sendRestartTerminal();
			}
		});
		popupMenu.add(mntmRestartTerminal);

		mntmMediaManagement = new JMenuItem();
		mntmMediaManagement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final AbstractTcConnection connection = getSelectedConnection();
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				} 
				
				// Chooses the dialog by terminal type: TC_406, TC_506_S, TC_507 and TC_505 get
				// AddMediaDialog. The else branch covers any Sc504Connection plus TC_506_E and
				// TC_406_E; any other connection opens no dialog at all.
				if (getSelectedConnection().getTerminalType().equals(TerminalType.TC_406) ||
						getSelectedConnection().getTerminalType().equals(TerminalType.TC_506_S) ||
						getSelectedConnection().getTerminalType().equals(TerminalType.TC_507) ||
						getSelectedConnection().getTerminalType().equals(TerminalType.TC_505)) {
					final AddMediaDialog dialog2 = new AddMediaDialog(getSelectedConnection());
					dialog2.setLocationRelativeTo(Application.getMainWindow());
					dialog2.setVisible(true);
				
				} else if (connection instanceof Sc504Connection || 
						getSelectedConnection().getTerminalType().equals(TerminalType.TC_506_E) ||
						getSelectedConnection().getTerminalType().equals(TerminalType.TC_406_E)) {
					final MediaDialog dialog = new MediaDialog(getSelectedConnection());
					dialog.setLocationRelativeTo(Application.getMainWindow());
					dialog.setVisible(true);
				}						
			}
		});
		
		popupMenu.add(mntmMediaManagement);

		// Submenu for terminal configuration dialogs; which entries show is decided per terminal
		// type in getComponentPopupMenu.
		mntmTerminalConfig = new JMenu();

		mntmTcpMenuItem = new JMenuItem();
		mntmTcpMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				// Each configuration dialog gets the selected connection and is centred on the
				// main window.
				final ConfigTcpIpDialog dialog = new ConfigTcpIpDialog(getSelectedConnection());
				dialog.setLocationRelativeTo(Application.getMainWindow());
				dialog.setVisible(true);
			}
		});
		mntmTerminalConfig.add(mntmTcpMenuItem);

		mntmWiFiMenuItem = new JMenuItem();
		mntmWiFiMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				final ConfigWiFiDialog dialog = new ConfigWiFiDialog(getSelectedConnection());
				dialog.setLocationRelativeTo(Application.getMainWindow());
				dialog.setVisible(true);	
			}
		});
		mntmTerminalConfig.add(mntmWiFiMenuItem);

		mntmIPDinamicMenuItem = new JMenuItem();
		mntmIPDinamicMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				final ConfigIpDinamicDialog dialog = new ConfigIpDinamicDialog(getSelectedConnection());
				dialog.setLocationRelativeTo(Application.getMainWindow());
				dialog.setVisible(true);	
			}
		});
		mntmTerminalConfig.add(mntmIPDinamicMenuItem);

		mntmTCP501MenuItem = new JMenuItem();
		mntmTCP501MenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				final ConfigTCP501Dialog dialog = new ConfigTCP501Dialog(getSelectedConnection());
				dialog.setLocationRelativeTo(Application.getMainWindow());
				dialog.setVisible(true);
			}
		});
		mntmTerminalConfig.add(mntmTCP501MenuItem);

		mntmLinhaMenuItem = new JMenuItem();
		mntmLinhaMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				final ConfigLineDialog dialog = new ConfigLineDialog(getSelectedConnection());
				dialog.setLocationRelativeTo(Application.getMainWindow());
				dialog.setVisible(true);
			}
		});
		mntmTerminalConfig.add(mntmLinhaMenuItem);
		
		// Separator whose visibility is switched per terminal type along with the configuration
		// items.
		configSeparator = new JSeparator();
		
		mntmMiscMenuItem = new JMenuItem();
		mntmMiscMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedConnection() == null) {
					showSelectionWarning();
					return;
				}
				final AbstractTcConnection connection = getSelectedConnection();
				final ConfigMiscDialog dialog = new ConfigMiscDialog(connection);
				
				dialog.setLocationRelativeTo(Application.getMainWindow());
				dialog.setVisible(true);
			}
		});
		mntmTerminalConfig.add(mntmMiscMenuItem);
		
		popupMenu.add(mntmTerminalConfig);
		
		// The model is installed before registerListeners, so nodes added by server callbacks land
		// in the model the view uses.
		this.model = new DefaultTreeModel(rootNode);
		setModel(model);
		setShowsRootHandles(true);
		setRootVisible(false);
		// Single selection ensures getSelectedConnection reads exactly one node from the selection
		// path.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(final JTree tree, Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
				// The super call keeps the default icons, colours and selection look; only the
				// text is replaced below.
				final JLabel treeLabel = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				String text;
				value = ((DefaultMutableTreeNode) value).getUserObject();
				// TerminalTypeGroup is tested before TerminalGroup because it is a subclass;
				// swapped, type groups would show their name and a count instead of the market
				// name.
				if (value instanceof TerminalTypeGroup) {
					text = ((TerminalTypeGroup) value).getType().getMarketName();
				} else if (value instanceof TerminalGroup) {
					text = ((TerminalGroup) value).getName();
					// A user group shows its name and member count, for example a group named
					// Lobby with three terminals reads "Lobby(3)". The count comes from the
					// group's own terminal list, not from the child nodes shown.
					text += "(" + ((TerminalGroup) value).getTerminals().size() + ")";
				} else if (value instanceof AbstractTcConnection) {
					final AbstractTcConnection connection = (AbstractTcConnection) value;
					if (!(isNameVisible() || isTypeVisible())) {
						text = connection.getInetAddress().getHostAddress();
					} else {
						String description;
						if (isNameVisible() && isTypeVisible()) {
							description = String.format("%s | %s", connection.getTerminal().getTcName(), connection.getTerminalType().getMarketName());
						} else if (isNameVisible()) {
								description = connection.getTerminal().getTcName();
						} else {
							description = connection.getTerminalType().getMarketName();
						}
						final String logAudioInfo = String.format(J18N.tr("Query Audio: %s"), connection.getTerminal().getLogAudioStatus());
						text = String.format("%s - %s (%s)", connection.getInetAddress().getHostAddress(), logAudioInfo, description);
					}
				} else {
					// Other user objects, such as the root's string, fall back to toString, and a
					// null gives an empty label.
					text = value == null ? "" : value.toString();
				}
				treeLabel.setText(text);
				return treeLabel;
			}
		});
		// Runs after the menu items exist, because retranslateUi sets their texts; the popup is
		// attached last so the getComponentPopupMenu override can return it.
		registerListeners();
		retranslateUi();
		setComponentPopupMenu(popupMenu);
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	/**
	 * Refreshes only when the flag changes; refreshConnectionNodes makes the renderer rebuild
	 * every connection label.
	 */
	public void setNameVisible(final boolean nameVisible) {
		if (this.nameVisible != nameVisible) {
			this.nameVisible = nameVisible;
			refreshConnectionNodes();
		}
	}

	public boolean isTypeVisible() {
		return typeVisible;
	}

	/**
	 * Same rule as setNameVisible: no refresh when the value is unchanged.
	 */
	public void setTypeVisible(final boolean typeVisible) {
		if (this.typeVisible != typeVisible) {
			this.typeVisible = typeVisible;
			refreshConnectionNodes();
		}
	}

	@Override
	public JPopupMenu getComponentPopupMenu() {
		// Returning null when no connection is selected means right-clicking a group node or empty
		// space shows no menu.
		final AbstractTcConnection selectedConnection = getSelectedConnection();
		if (selectedConnection != null) {
			// First pass by protocol: SC501 connections get the DHCP, line and gateway entries
			// and, in debug builds, the debug submenu; every other protocol hides all four.
			switch (selectedConnection.getTerminalType().getProtocolType()) {
			case SC501:
				mntSc501DebugMenu.setVisible(Application.DEBUG_ENABLED);
				mntmIPDinamicMenuItem.setVisible(true);	//habilita a opção de mudar pelo Menu de Configuração
				mntmLinhaMenuItem.setVisible(true);		//habilita a opção de mudar pelo Menu de Configuração
				mntmTCP501MenuItem.setVisible(true);	//habilita a opção de mudar pelo Menu de Configuração
				break;

			default:
				mntmIPDinamicMenuItem.setVisible(false);//desabilita a opção de mudar pelo Menu de Configuração
				mntmLinhaMenuItem.setVisible(false);	//desabilita a opção de mudar pelo Menu de Configuração
				mntmTCP501MenuItem.setVisible(false);	//desabilita a opção de mudar pelo Menu de Configuração
				mntSc501DebugMenu.setVisible(false);
				break;
			}
			// Syncs the check mark with the connection before showing: an inactive live timer
			// means always live.
			chckbxmntmAlwaysLive.setSelected(!selectedConnection.isLiveTimerActive());
			final GenericTc terminal = selectedConnection.getTerminal();
			// Second pass by terminal type sets the remaining items; each case sets every item it
			// handles, so nothing from the previous selection carries over.
			switch (terminal.getType()) {
			case TC_502:
				mntmCloseConnection.setVisible(true);
				chckbxmntmAlwaysLive.setVisible(false);
				mntmRestartTerminal.setVisible(true);
				mntmMediaManagement.setVisible(false);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(false);		//desabilita a opção de mudar pelo Menu de Configuração
				// The WiFi entry depends on whether the terminal reported a MAC address, though
				// the line after this switch hides it again.
				if(terminal.getMacAddress() == null){
					mntmWiFiMenuItem.setVisible(false);
				}else{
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
				mntmTcpMenuItem.setVisible(false);		//desabilita a opção de mudar pelo Menu de Configuração
				if(terminal.getMacAddress() == null){
					mntmWiFiMenuItem.setVisible(false);
				}else{
					mntmWiFiMenuItem.setVisible(true);
				}
				configSeparator.setVisible(true);
				
				// Miscellaneous settings are offered only when DeviceVersion judges the terminal's
				// firmware version new enough for its type.
				if (DeviceVersion.isNewVersion(terminal.getType(), terminal.getTerminalVersion())) {
					mntmMiscMenuItem.setVisible(true);
				} else {
					mntmMiscMenuItem.setVisible(false);
				}
				break;
			case TC_506_S:
				mntmCloseConnection.setVisible(true);
				chckbxmntmAlwaysLive.setVisible(false);
				mntmRestartTerminal.setVisible(true);
				mntmMediaManagement.setVisible(true);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(false);		//desabilita a opção de mudar pelo Menu de Configuração
				if(terminal.getMacAddress() == null){
					mntmWiFiMenuItem.setVisible(false);
				}else{
					mntmWiFiMenuItem.setVisible(true);
				}
				configSeparator.setVisible(true);
				if (DeviceVersion.isNewVersion(terminal.getType(), terminal.getTerminalVersion())) {
					mntmMiscMenuItem.setVisible(true);
				} else {
					mntmMiscMenuItem.setVisible(false);
				}
				break;
			case TC_506_E:
				mntmCloseConnection.setVisible(true);
				chckbxmntmAlwaysLive.setVisible(false);
				mntmRestartTerminal.setVisible(true);
				mntmMediaManagement.setVisible(true);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(false);		//desabilita a opção de mudar pelo Menu de Configuração
				if(terminal.getMacAddress() == null){
					mntmWiFiMenuItem.setVisible(false);
				}else{
					mntmWiFiMenuItem.setVisible(true);
				}
				configSeparator.setVisible(true);
				mntmMiscMenuItem.setVisible(true);
				break;
			case TC_406_E:
				mntmCloseConnection.setVisible(true);
				chckbxmntmAlwaysLive.setVisible(false);
				mntmRestartTerminal.setVisible(true);
				mntmMediaManagement.setVisible(true);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(false);		//desabilita a opção de mudar pelo Menu de Configuração
				if(terminal.getMacAddress() == null){
					mntmWiFiMenuItem.setVisible(false);
				}else{
					mntmWiFiMenuItem.setVisible(true);
				}
				configSeparator.setVisible(true);
				mntmMiscMenuItem.setVisible(true);
				break;
			case TC_504:
				mntmCloseConnection.setVisible(true);
				chckbxmntmAlwaysLive.setVisible(true);
				mntmRestartTerminal.setVisible(true);
				mntmMediaManagement.setVisible(true);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(true);		//habilita a opção de mudar pelo Menu de Configuração
				mntmWiFiMenuItem.setVisible(true);  		//habilita a opção de mudar pelo Menu de Configuração
				configSeparator.setVisible(true);
				mntmMiscMenuItem.setVisible(true);  	//habilita a opção de mudar pelo Menu de Configuração
				break;
			case TC_505:
				mntmCloseConnection.setVisible(true);
				chckbxmntmAlwaysLive.setVisible(false);
				mntmRestartTerminal.setVisible(true);
				mntmMediaManagement.setVisible(true);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(false);		//desabilita a opção de mudar pelo Menu de Configuração
				if(selectedConnection.getTerminal().getMacAddress() == null){
					mntmWiFiMenuItem.setVisible(false);
				}else{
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
				mntmTcpMenuItem.setVisible(true);		//habilita a opção de mudar pelo Menu de Configuração
				mntmWiFiMenuItem.setVisible(true);		//habilita a opção de mudar pelo Menu de Configuração
				configSeparator.setVisible(true);
				mntmMiscMenuItem.setVisible(true);  	//habilita a opção de mudar pelo Menu de Configuração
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
			case TC_508:
				mntmCloseConnection.setVisible(true);
				// For TC_508 the Always live item appears only in debug builds, and restart and
				// the separator are hidden.
				chckbxmntmAlwaysLive.setVisible(Application.DEBUG_ENABLED);
				mntmRestartTerminal.setVisible(false);
				mntmMediaManagement.setVisible(true);
				mntmTerminalConfig.setVisible(true);
				mntmTcpMenuItem.setVisible(false);
				mntmWiFiMenuItem.setVisible(false);
				configSeparator.setVisible(false);  
				mntmMiscMenuItem.setVisible(true);
				break;    
			case GB_600:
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
			case GB_601:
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
			// Unknown types can only be closed; every other item is hidden.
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
			// Runs after the switch for every type, so the WiFi entry ends up hidden whatever the
			// case above set.
			mntmWiFiMenuItem.setVisible(false);	//desabilita a opção de mudar pelo Menu de Configuração

			// The superclass returns the popup installed by setComponentPopupMenu in the
			// constructor.
			return super.getComponentPopupMenu();
		}
		return null;
	}

	@Override
	public void onLocaleChange(Locale newLocale) {
		System.out.println("Mudou o idioma");
		// Only the fixed texts are refreshed; connection labels use the new language on their next
		// repaint.
		retranslateUi();
	}

	private void registerListeners() {
		// Handshake completion adds the connection to the tree; a drop removes all of its nodes.
		Application.SERVER_MANAGER.register501Listener(new Sc501ServerListener.Sc501ServerAdapter() {
			@Override
			public void onHandshakeComplete(Sc501Server server, Sc501Connection connection) {
				addConnectionNode(connection);
			}

			@Override
			public void onClientDrop(final TcpServer server, final SocketConnection client) {
				// The cast expects every client these servers report to be an
				// AbstractTcConnection; any other type would throw ClassCastException here.
				removeConnectionNode((AbstractTcConnection) client);
			}
		});
		Application.SERVER_MANAGER.register504Listener(new Sc504ServerListener.Sc504ServerAdapter() {
			@Override
			public void onHandshakeComplete(Sc504Server server, Sc504Connection connection) {
				addConnectionNode(connection);
			}

			@Override
			public void onClientDrop(final TcpServer sever, final SocketConnection client) {
				removeConnectionNode((AbstractTcConnection) client);
			}
		});
	}
	/**
	 * Returns the connection of the selected node, or null when nothing or a group node is
	 * selected.
	 */
	private AbstractTcConnection getSelectedConnection() {
		final TreePath selectedPath = getSelectionPath();
		if (selectedPath == null) {
			return null;
		}
		final Object selectedUserObject = ((DefaultMutableTreeNode) selectedPath.getLastPathComponent()).getUserObject();
		if (selectedUserObject instanceof AbstractTcConnection) {
			return (AbstractTcConnection) selectedUserObject;
		} else {
			return null;
		}
	}
	public void retranslateUi() {
		// The root is hidden, but its user object is kept in the current language too.
		rootNode.setUserObject(J18N.tr("Groups"));
		mntmCloseConnection.setText(J18N.tr("Close connection"));
		chckbxmntmAlwaysLive.setText(J18N.tr("Always live"));
		mntmMiscMenuItem.setText(J18N.tr("Miscellaneous") + "...");
		mntmTcpMenuItem.setText(J18N.tr("TCP/IP") + "...");
		mntmLinhaMenuItem.setText(J18N.tr("Text") + " / " + J18N.tr("Network"));
		mntmIPDinamicMenuItem.setText(J18N.tr("DHCP"));
		mntmTCP501MenuItem.setText(J18N.tr("Gateway / Terminal"));
		mntmMediaManagement.setText(J18N.tr("Media management") + "...");
		mntmRestartTerminal.setText(J18N.tr("Restart Terminal"));
		mntmTerminalConfig.setText(J18N.tr("Terminal configuration"));
	}

	/**
	 * Breadth-first search for the group of the connection's terminal type; when none exists one
	 * is appended to the root and the root reloaded, so the result is never null.
	 */
	private DefaultMutableTreeNode getTerminalTypeGroupNode(final AbstractTcConnection connection) {
		final Enumeration e = rootNode.breadthFirstEnumeration();
		DefaultMutableTreeNode terminalTypeGroupNode = null;
		while (e.hasMoreElements()) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			final Object userObject = node.getUserObject();
			if ((userObject == null) || !(userObject instanceof TerminalTypeGroup)) {
				continue;
			}
			final TerminalTypeGroup terminalTypeGroup = (TerminalTypeGroup) userObject;
			// Reference comparison works because TerminalType values are enum constants, as the
			// switches on them show.
			if (terminalTypeGroup.getType() == connection.getTerminalType()) {
				terminalTypeGroupNode = node;
				break;
			}
		}
		if (terminalTypeGroupNode == null) {
			final TerminalTypeGroup terminalTypeGroup = new TerminalTypeGroup(connection.getTerminalType());
			terminalTypeGroupNode = new DefaultMutableTreeNode(terminalTypeGroup);
			rootNode.add(terminalTypeGroupNode);
			model.reload(rootNode);
		}
		return terminalTypeGroupNode;
	}

	/**
	 * Finds a user-defined group node by name, not by identity, so a group object loaded again
	 * from settings still matches its existing node; returns null when there is none.
	 */
	private DefaultMutableTreeNode getUserDefinedGroupNode(final TerminalGroup group) {
		final Enumeration e = rootNode.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			final Object userObject = node.getUserObject();
			if ((userObject == null) || !(userObject instanceof TerminalGroup)) {
				continue;
			}
			// Type groups extend TerminalGroup, so they pass the previous test and are skipped
			// here to keep them from matching a user group with the same name.
			if (userObject instanceof TerminalTypeGroup) { //Exclude system defined type groups
				continue;
			}
			final TerminalGroup terminalGroup = (TerminalGroup) userObject;
			if (terminalGroup.getName().equals(group.getName())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Nodes are matched by identity, so only nodes holding this very connection count. Returns null
	 * when none matches.
	 */
	private DefaultMutableTreeNode getConnectionNode(final AbstractTcConnection connection) {
		// The breadth-first walk returns the shallowest match first. A connection held by several
		// groups has one node per group, which is why removeConnectionNode calls this in a loop.
		final Enumeration e = rootNode.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			final Object userObject = node.getUserObject();
			if ((userObject == null) || !(userObject instanceof AbstractTcConnection)) {
				continue;
			}
			final AbstractTcConnection tmpConnection = (AbstractTcConnection) userObject;
			if (tmpConnection == connection) {
				return node;
			}
		}
		return null;
	}
	/**
	 * Reloads each connection node so the renderer recomputes its label after a visibility flag
	 * changes; group nodes keep their current text.
	 */
	private void refreshConnectionNodes() {
		final Enumeration e = rootNode.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			final Object userObject = node.getUserObject();
			if ((userObject == null) || !(userObject instanceof AbstractTcConnection)) {
				continue;
			}
			model.reload(node);
		}
	}
	/**
	 * A connection gets one node in every user-defined group that contains it. Only when no group
	 * contains it does it go under its terminal-type group, so a connection never appears in both
	 * kinds.
	 */
	private void addConnectionNode(final AbstractTcConnection tcConnection) {
		DefaultMutableTreeNode userDefinedGroupNode = null;
		boolean addedToGroup = false;
		for (final TerminalGroup terminalGroup : Application.SETTINGS.getTerminalGroups()) {
			if (terminalGroup.contains(tcConnection)) {
				userDefinedGroupNode = getUserDefinedGroupNode(terminalGroup);
				// Group nodes are created lazily the first time one of their members connects, and
				// the root is reloaded to show the new group.
				if (userDefinedGroupNode == null) {
					userDefinedGroupNode = new DefaultMutableTreeNode(terminalGroup);
					rootNode.add(userDefinedGroupNode);
					model.reload(rootNode);
				}
				userDefinedGroupNode.add(new DefaultMutableTreeNode(tcConnection));
				// Reloading the group node makes the new child visible; each group containing the
				// connection is reloaded separately.
				model.reload(userDefinedGroupNode);
				addedToGroup = true;
			}
		}
		if (!addedToGroup) {
			final DefaultMutableTreeNode connectionNode = new DefaultMutableTreeNode(tcConnection);
			final DefaultMutableTreeNode terminalTypeGroupNode = getTerminalTypeGroupNode(tcConnection);
			terminalTypeGroupNode.add(connectionNode);
			model.reload(terminalTypeGroupNode);
		}
	}
	/**
	 * Loops until no node holds the connection, covering one that sits in several user groups.
	 */
	private void removeConnectionNode(final AbstractTcConnection tcConnection) {
		DefaultMutableTreeNode node;
		while ((node = getConnectionNode(tcConnection)) != null) {
			final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
			model.removeNodeFromParent(node);
			model.reload(parentNode);
			// A group left empty is removed too; it is recreated by addConnectionNode or
			// getTerminalTypeGroupNode when a matching connection arrives again.
			if (parentNode.getChildCount() == 0) {
				model.removeNodeFromParent(parentNode);
				model.reload(rootNode);
			}
		}
	}

	/**
	 * Rebuilds the tree from the server manager's current clients; each client's connection is
	 * placed again by addConnectionNode's group rules.
	 */
	public void reload() {
		rootNode.removeAllChildren();
		for (final GenericTc tc : Application.SERVER_MANAGER.getClients()) {
			addConnectionNode(tc.getConnection());
		}
	}
}
