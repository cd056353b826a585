/*
 * Shows the media list a terminal reports over an Sc504Connection in a two-column table, and sends
 * that terminal commands to add, delete or clear media. The list is fetched by
 * __requestTerminalData, which disables the panel and asks the terminal for a config file. A file
 * receive listener registered from __init parses that file into rows and re-enables the panel.
 * Each action button writes its commands and then requests the list again, while reply listeners
 * keyed by command id show errors and re-enable the panel. Behaviour forks on terminal type:
 * TC_504 has other headers, another config file and section, a fixed memory directory and no
 * external clear button, and TC_506_MIDIA uploads files from here and reloads after a delay.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.customer.PassParameter;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDDeleteLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvRecvFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSendFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDDeleteLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvRecvFile;
import br.com.alvonia.tc.server.util.GrouppedSettings;
import br.com.alvonia.tc.server.util.Settings;
import br.org.mivenia.event.Timer;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
 * The connection is handed to the GuiPanel superclass as its managed object and read back through
 * getConnection; the table model and the update flag are the state shared by the handlers and
 * listeners.
 */
@SuppressWarnings("serial")
public class Sc504MediaPanel extends GuiPanel {
	/**
	 * File name matched against received files for non-TC_504 terminals; ALL_MEDIAS_CONF_PATH
	 * prefixes it with CONF_DIR/ to form the path that is requested.
	 */
	public static final String ALL_MEDIAS_CONF_FILENAME = "all_medias.conf";
	/**
	 * TC_504 counterpart, used both as the received file name to match and as the name of the
	 * section read from it; the requested path is APPS/images.cfg.
	 */
	public static final String ALL_MEDIAS_CONF_FILENAME_504 = "images.cfg";
	public static final String PREIMG_CONF_FILENAME_504 = "preimg.cfg";
	public static final String ALL_MEDIAS_CONF_PATH = "CONF_DIR/" + ALL_MEDIAS_CONF_FILENAME;
	public static final String ALL_MEDIAS_CONF_PATH_504 = "APPS/" + ALL_MEDIAS_CONF_FILENAME_504;
	/**
	 * Memory prefix that __getSlide gives every TC_504 row, so a selected a.jpg becomes
	 * IMAGES/a.jpg.
	 */
	private static final String INT_MEM_504 = "IMAGES";
	/**
	 * Serves both as a section name in all_medias.conf and as the path prefix for delete and
	 * upload commands.
	 */
	private static final String INT_MEM = "INT_MEM";
	/**
	 * Stored translated in column 0; __getSlide compares against the same translated string to map
	 * a row back to INT_MEM.
	 */
	private static final String INT_MEM_TITLE = "Internal memory";
	/**
	 * Like INT_MEM, both a section name and a path prefix; any row whose title is not the internal
	 * one maps here.
	 */
	private static final String SDCARD1 = "SDCARD1";
	private static final String SDCARD1_TITLE = "External memory";
	private static final String PREIMAGE_TC504_PATH = "IMAGES";

	private final JTable table;
	private final DefaultTableModel model;
	private final JButton btnDel;
	/**
	 * Set to false on each New click and to true once the add dialog reports a sent file. It stays
	 * true until the next New click, so every later command id 100 read on this TC_506_MIDIA
	 * connection schedules another delayed reload.
	 */
	private boolean update = false;

	public Sc504MediaPanel(Sc504Connection connection) {
		super(connection);

		// Every handler and __init dereference the connection, so null is rejected here, after
		// super has already received it.
		if (connection == null)
			throw new IllegalArgumentException("Connection cannot be null");

		setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Weight 1.0 on row 0 and column 0 gives all extra space to the table cell, so the side
		// and bottom panels keep their preferred sizes.
		gridBagLayout.rowWeights = new double[] { 1.0, 0.0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 0.0 };
		setLayout(gridBagLayout);

		table = new JTable();

		// TC_504 uses other headers; both models refuse edits, so rows change only through addRow
		// and setRowCount.
		if(connection.getTerminalType().equals(TerminalType.TC_504)){
			model = new DefaultTableModel(new Object[][] {},
					new String[] { J18N.tr("New media"), J18N.tr("Type") }) {

						@Override
						public boolean isCellEditable(int row, int column) {
							return false;
						}

					};
		}else{
			model = new DefaultTableModel(new Object[][] {},
					new String[] { J18N.tr("Storage"), J18N.tr("Name") }) {

						@Override
						public boolean isCellEditable(int row, int column) {
							return false;
						}

					};
		}
		table.setModel(model);
		// Delete is usable only while a row is selected; setEnabled applies the same test whenever
		// the panel is toggled.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				btnDel.setEnabled(table.getSelectedRow() != -1);
			}
		});


		if(connection.getTerminalType().equals(TerminalType.TC_504)){
			// Sets only the initial state: for TC_504 the overridden setEnabled disables the table
			// again on any later call.
			table.setEnabled(true);
		}
		GridBagConstraints gbc_table = new GridBagConstraints();
		gbc_table.fill = GridBagConstraints.HORIZONTAL;
		gbc_table.weighty = 1.0;
		gbc_table.gridx = 0;
		gbc_table.gridy = 0;
		gbc_table.weightx = 1.0;
		// With fill BOTH and both weights at 1.0, the scroll pane grows in both directions to fill
		// cell (0,0).
		gbc_table.fill = GridBagConstraints.BOTH;
		JScrollPane scroll = new JScrollPane(table);
		add(scroll, gbc_table);

		JPanel panel_1 = new GuiPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(0, 5, 0, 0);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		// Row 3 has the only real weight, so the vertical strut spanning rows 2 and 3 absorbs
		// extra height and keeps New and Delete at the top.
		gbl_panel_1.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);

		JButton btnNew = new JButton(J18N.tr("New"));
		btnNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Reset before the dialog opens so a send from an earlier click does not add a row
				// for this one.
				update = false;

				AddMediaDialog dialog = new AddMediaDialog(getConnection()) {
					@Override
					protected void onClose(Object result) {
						super.onClose(result);
						// A null or false result counts as nothing sent; a non-null result must be
						// a Boolean or the cast throws.
						boolean fileSent = (result != null && (Boolean) result);
						if (fileSent){
							Sc504MediaPanel.this.update = true;
							Sc504MediaPanel.this.setEnabled(false);
							// For TC_506_MIDIA the reload is left to the command id 100 listener,
							// which waits 3000 ms; other types write IDReloadADV and request the
							// list at once.
							if(getConnection().getTerminalType() != TerminalType.TC_506_MIDIA){
								getConnection().writeCommand(new IDReloadADV());
								__requestTerminalData();
							}
						}
					}
				};
				dialog.setLocationRelativeTo(Sc504MediaPanel.this);
				dialog.setVisible(true);

				// Adds a row from PassParameter once the dialog call returns with a sent file,
				// using the storage title as column 0 and the file name as column 1.
				if (!update)
					return;
				PassParameter param = new PassParameter();

				Vector<String> row = new Vector<String>();
				// Column 0 takes the translated title, the same string __getSlide compares against
				// when the row is later deleted.
				row.add(J18N.tr(PassParameter.isInternalMemory() ? INT_MEM_TITLE : SDCARD1_TITLE));
				row.add(param.getFileName());
				model.addRow(row);

				if(getConnection().getTerminalType() == TerminalType.TC_506_MIDIA){
					if(PassParameter.isInternalMemory()){
						// The remote name is the memory prefix, a slash, a backslash and the file
						// name, e.g. INT_MEM/\clip.mp4 for clip.mp4 sent to internal memory.
						getConnection().sendFile(new IDvSendFile(INT_MEM + "/\\" + param.getFileName(), new File(param.getFilePath())), null);
					}else{
						getConnection().sendFile(new IDvSendFile(SDCARD1 + "/\\" + param.getFileName(), new File(param.getFilePath())), null);
					}
				}
			}
		});
		GridBagConstraints gbc_btnNew = new GridBagConstraints();
		gbc_btnNew.insets = new Insets(0, 0, 5, 0);
		gbc_btnNew.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnNew.gridx = 0;
		gbc_btnNew.gridy = 0;
		panel_1.add(btnNew, gbc_btnNew);

		btnDel = new JButton(J18N.tr("Delete"));
		btnDel.setEnabled(false);
		btnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Null means no row is selected; otherwise there is one memory/file path per
				// selected row.
				String[] selectedFilePaths = __getSelectedFilePaths();
				if (selectedFilePaths == null)
					GuiUtils.showWarningMessage(Sc504MediaPanel.this, J18N.tr("Please, select media first"));
				else {
					// ask for confirmation
					int result = JOptionPane.showConfirmDialog(Sc504MediaPanel.this,
							J18N.tr("Do you really want to delete selected file(s)?"), Application.APP_NAME,
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (result == JOptionPane.YES_OPTION){
						// The panel stays disabled until the delete reply listener re-enables it;
						// the reload and list request are written only after every delete command.
						setEnabled(false);
						TcConnection connection = getConnection();
						for (String path : selectedFilePaths)
							connection.writeCommand(new IDDeleteLocalMedia(path));
						connection.writeCommand(new IDReloadADV());
						__requestTerminalData();
					}

				}
			}
		});
		GridBagConstraints gbc_btnDel = new GridBagConstraints();
		gbc_btnDel.insets = new Insets(5, 0, 5, 0);
		gbc_btnDel.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnDel.gridx = 0;
		gbc_btnDel.gridy = 1;
		panel_1.add(btnDel, gbc_btnDel);

		Component verticalStrut = Box.createVerticalStrut(20);
		GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
		gbc_verticalStrut.gridheight = 2;
		gbc_verticalStrut.insets = new Insets(5, 0, 0, 0);
		gbc_verticalStrut.fill = GridBagConstraints.BOTH;
		gbc_verticalStrut.gridx = 0;
		gbc_verticalStrut.gridy = 2;
		panel_1.add(verticalStrut, gbc_verticalStrut);

		JPanel panel = new GuiPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 2;
		gbc_panel.insets = new Insets(5, 0, 0, 0);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 118, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);

		JButton btnClearInternal = new JButton(J18N.tr("Clear Internal Memory"));
		btnClearInternal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disabled until a reply listener re-enables it; the clean is written before the
				// reload and the list request.
				setEnabled(false);
				Sc504Connection connection = getConnection();
				connection.writeCommand(new IDCleanInternalMem());
				connection.writeCommand(new IDReloadADV());
				__requestTerminalData();
			}
		});
		GridBagConstraints gbc_btnClearInternal = new GridBagConstraints();
		gbc_btnClearInternal.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnClearInternal.gridx = 0;
		gbc_btnClearInternal.gridy = 0;
		panel.add(btnClearInternal, gbc_btnClearInternal);

		JButton btnClearExternal = new JButton(J18N.tr("Clear External Memory"));
		btnClearExternal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same sequence as the internal clear, with the external clean command first.
				setEnabled(false);
				Sc504Connection connection = getConnection();
				connection.writeCommand(new IDCleanExternalMem());
				connection.writeCommand(new IDReloadADV());
				__requestTerminalData();
			}
		});
		GridBagConstraints gbc_btnClearExternal = new GridBagConstraints();
		gbc_btnClearExternal.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnClearExternal.insets = new Insets(0, 5, 0, 0);
		gbc_btnClearExternal.gridx = 1;
		gbc_btnClearExternal.gridy = 0;
		panel.add(btnClearExternal, gbc_btnClearExternal);

		// TC_504 gets no external clear: the button is hidden and disabled, and
		// __registerListeners504 has no listener for that reply.
		if(connection.getTerminalType().equals(TerminalType.TC_504)){
			btnClearExternal.setVisible(false);
			btnClearExternal.setEnabled(false);
		}


		Component horizontalStrut = Box.createHorizontalStrut(20);
		GridBagConstraints gbc_horizontalStrut = new GridBagConstraints();
		gbc_horizontalStrut.insets = new Insets(0, 5, 0, 0);
		gbc_horizontalStrut.fill = GridBagConstraints.BOTH;
		gbc_horizontalStrut.gridx = 2;
		gbc_horizontalStrut.gridy = 0;
		// Column 2 has the only nonzero weight in this panel, so this strut takes extra width and
		// keeps both clear buttons at the left.
		panel.add(horizontalStrut, gbc_horizontalStrut);

		// Runs last so the listeners it registers find table, model and btnDel already built.
		__init();
	}

	/**
	 * Casts the managed object given to super in the constructor, which accepts only an
	 * Sc504Connection, so the cast holds for panels built here.
	 */
	public final Sc504Connection getConnection() {
		return (Sc504Connection) getManagedObject();
	}

	/**
	 * Non-TC_504 terminals register listeners and request the list at once; TC_504 only registers,
	 * so its list arrives with the first later request, e.g. after a delete or clear.
	 */
	private void __init() {
		if(!getConnection().getTerminalType().equals(TerminalType.TC_504)){
			__registerListeners();
			__requestTerminalData();
		}else{
			__registerListeners504();
		}
	}

	/**
	 * Registers only the command id 100 delayed-reload listener and then requests the list.
	 */
	private void __registerListenersTc504(){
		registerSc504CommandListener((short) 100, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				// Replies from other connections or terminal types are ignored; with update set, a
				// 3000 ms single-shot timer on Application.EVENT_LOOP writes IDReloadADV and
				// requests the list again.
				if((connection == getConnection()) && connection.getTerminalType() == TerminalType.TC_506_MIDIA){
					if(update){
						Timer.startSingleshot(Application.EVENT_LOOP, 3000L, new Timer.TimerListener() {
							@Override
							public void onTimeout(Timer timer) {
								getConnection().writeCommand(new IDReloadADV());
								__requestTerminalData();
							}
						});
					}
				}
			}

		});
		__requestTerminalData();
	}

	private void __registerListeners() {
		// Each reply listener casts the command to the reply class of its id, shows an error when
		// isSuccess is false, and re-enables the panel either way.
		registerSc504CommandListener((short) 189, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDCleanExternalMem commandClean = (RIDCleanExternalMem) command;
				if (!commandClean.isSuccess())
					GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Could not clean external memory"));
				setEnabled(true);
			}

			@Override
			public String toString() {
				return "RIDCleanExternalMem Listener";
			}
		});

		registerSc504CommandListener((short) 187, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDCleanInternalMem commandClean = (RIDCleanInternalMem) command;
				if (!commandClean.isSuccess())
					GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Could not clean internal memory"));
				setEnabled(true);
			}

			@Override
			public String toString() {
				return "RIDCleanInternalMem Listener";
			}
		});

		registerSc504CommandListener((short) 185, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDDeleteLocalMedia iDelete = (RIDDeleteLocalMedia) command;
				if (!iDelete.isSuccess())
					GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Error deleting file(s)"));
				setEnabled(true);
			}

			@Override
			public String toString() {
				return "RIDDeleteLocalMedia Listener";
			}
		});

		registerSc504CommandListener((short) 100, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				// Only replies on this panel's own TC_506_MIDIA connection, after a send has set
				// update, schedule the delayed reload.
				if((connection == getConnection()) && connection.getTerminalType() == TerminalType.TC_506_MIDIA){
					if(update){
						Timer.startSingleshot(Application.EVENT_LOOP, 3000L, new Timer.TimerListener() {
							@Override
							public void onTimeout(Timer timer) {
								getConnection().writeCommand(new IDReloadADV());
								__requestTerminalData();
							}
						});
					}
				}
			}

		});

		registerListener(new Sc504Connection.FileReceiveListener() {
			@Override
			public void onFileReceived(Sc504Connection connection, RIDvRecvFile response) {
				if (response.isFound()) {
					// Received files with any other name leave the table untouched.
					if (response.getReceivedFile().getName().equals(ALL_MEDIAS_CONF_FILENAME)) {
						// Old rows are cleared before parsing, so a parse error leaves the table
						// empty and the panel disabled.
						model.setRowCount(0);
						try {
							GrouppedSettings allMediasConf = GrouppedSettings.load(response.getReceivedFile());
							Settings intMemGroup = allMediasConf.getSection(INT_MEM);
							if (intMemGroup != null)
								for (Map.Entry<String, String> entry : intMemGroup.entrySet())
									__addMedia(J18N.tr(INT_MEM_TITLE), entry.getValue());
							Settings sdCardGroup = allMediasConf.getSection(SDCARD1);
							if (sdCardGroup != null)
								for (Map.Entry<String, String> entry : sdCardGroup.entrySet())
									__addMedia(J18N.tr(SDCARD1_TITLE), entry.getValue());
							setEnabled(true);
						} catch (IOException e) {
							GuiUtils.showErrorMessage(Sc504MediaPanel.this,
									J18N.tr("Error parsing %s: %s", ALL_MEDIAS_CONF_FILENAME, e.getMessage()));
						}
					}
				} else if (response.getFilename() != null && response.getFilename().endsWith(ALL_MEDIAS_CONF_FILENAME)) {
					GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("File not found: %s", ALL_MEDIAS_CONF_FILENAME));
					setEnabled(true);
				}
			}

			// Progress updates are ignored; only the finished file matters.
			@Override
			public void onReceivingFile(Sc504Connection connection, String filepath, double progress,
					int filesize) {
			}

			@Override
			public String toString() {
				return "FileReceiveListener";
			}
		});
	}

	private void __registerListeners504() {
		// Only the internal clean, delete and command id 100 listeners are registered here,
		// matching the hidden external clear button.
		registerSc504CommandListener((short) 187, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDCleanInternalMem commandClean = (RIDCleanInternalMem) command;
				if (!commandClean.isSuccess())
					GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Could not clean internal memory"));
				setEnabled(true);
			}

			@Override
			public String toString() {
				return "RIDCleanInternalMem Listener";
			}
		});

		registerSc504CommandListener((short) 185, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDDeleteLocalMedia iDelete = (RIDDeleteLocalMedia) command;
				if (!iDelete.isSuccess())
					GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Error deleting file(s)"));
				setEnabled(true);
			}

			@Override
			public String toString() {
				return "RIDDeleteLocalMedia Listener";
			}
		});

		registerSc504CommandListener((short) 100, new CommandListener() {
			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				if((connection == getConnection()) && connection.getTerminalType() == TerminalType.TC_506_MIDIA){
					if(update){
						Timer.startSingleshot(Application.EVENT_LOOP, 3000L, new Timer.TimerListener() {
							@Override
							public void onTimeout(Timer timer) {
								getConnection().writeCommand(new IDReloadADV());
								__requestTerminalData();
							}
						});
					}
				}
			}

		});

		registerListener(new Sc504Connection.FileReceiveListener() {
			@Override
			public void onFileReceived(Sc504Connection connection, RIDvRecvFile response) {
				System.out.println("NOME DO ARQUIVO" + response.getReceivedFile().getName());
				if (response.isFound()) {
					if (response.getReceivedFile().getName().equals(ALL_MEDIAS_CONF_FILENAME_504)) {
						model.setRowCount(0);
						try {
							GrouppedSettings allMediasConf = GrouppedSettings.load(response.getReceivedFile());
							// The section has the same name as the file, images.cfg, and every row
							// gets the translated title teste in column 0.
							Settings intMemGroup = allMediasConf.getSection(ALL_MEDIAS_CONF_FILENAME_504);
							for (Map.Entry<String, String> entry : intMemGroup.entrySet())
								__addMedia(J18N.tr("teste"), entry.getValue());
							setEnabled(true);
						} catch (IOException e) {
							// No branch handles a not-found reply here, but the overridden
							// setEnabled keeps TC_504 panels enabled regardless.
							GuiUtils.showErrorMessage(Sc504MediaPanel.this, J18N.tr("Error parsing %s: %s", ALL_MEDIAS_CONF_FILENAME_504, e.getMessage()));
						}
					}
				}
			}

			@Override
			public void onReceivingFile(Sc504Connection connection, String filepath, double progress,
					int filesize) {
			}

			@Override
			public String toString() {
				return "FileReceiveListener";
			}
		});
	}

	/**
	 * Disables the panel until the terminal's reply re-enables it. The file receive listener does
	 * that after a successful parse or a not-found reply, so a parse error leaves the panel disabled.
	 */
	private void __requestTerminalData() {
		setEnabled(false);
		// request the media list file from the terminal
		DataBuffer dataBuffer = new DataBuffer();
		String filePath = null;
		if(getConnection().getTerminalType() != TerminalType.TC_504){
			// The path is written into a DataBuffer with a field size of 128 and read back; the
			// string read back is what IDvRecvFile requests.
			dataBuffer.putString(ALL_MEDIAS_CONF_PATH, 128);
			filePath = dataBuffer.readString();
			System.out.println("DIRETORIO 1:" + filePath);
		}else{
			// TC_504 requests APPS/images.cfg instead of CONF_DIR/all_medias.conf; the listeners
			// compare only the file name part of the received file.
			dataBuffer.putString(ALL_MEDIAS_CONF_PATH_504, 128);
			filePath = dataBuffer.readString();
			System.out.println("DIRETORIO 1:" + filePath);

		}
		getConnection().writeCommand(new IDvRecvFile(filePath));
	}

	/**
	 * Appends one (title, path) row; addRow itself notifies the table of the insert.
	 */
	private void __addMedia(String storageLocationTitle, String filePath) {
		Vector<String> row = new Vector<String>();
		row.add(storageLocationTitle);
		row.add(filePath);
		model.addRow(row);
	}

	/**
	 * Public variant that also fires a full data-changed event after the insert.
	 */
	public void __addNewMedia(String storageLocationTitle, String filePath){
		Vector<String> row = new Vector<String>();
		row.add(storageLocationTitle);
		row.add(filePath);
		model.addRow(row);
		model.fireTableDataChanged();
	}

	/**
	 * Returns null rather than an empty array when nothing is selected, which the Delete handler
	 * treats as no selection.
	 */
	private String[] __getSelectedFilePaths() {
		if (table.getSelectedRow() == -1)
			return null;

		int[] selectedRows = table.getSelectedRows();
		String[] paths = new String[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			Slide slide = __getSlide(selectedRows[i]);
			// E.g. row (External memory, b.png) on a non-TC_504 terminal gives SDCARD1/b.png.
			paths[i] = String.format("%s/%s", slide.getMemory(), slide.getMainFile());
		}

		return paths;
	}

	/**
	 * Rebuilds a Slide from a table row: column 1 is the main file and column 0 is the title
	 * mapped back to a memory name.
	 */
	private Slide __getSlide(int row) {
		Slide slide = new Slide();
		slide.setMainFile((String) table.getModel().getValueAt(row, 1));
		if(getConnection().getTerminalType() != TerminalType.TC_504){
			// The match uses the translated title, as rows were built with J18N.tr of the same
			// key; any other title falls to SDCARD1.
			if (((String) table.getModel().getValueAt(row, 0)).equals(J18N.tr(INT_MEM_TITLE)))
				slide.setMemory(INT_MEM);
			else
				slide.setMemory(SDCARD1);
		}else{
			// TC_504 rows always use the INT_MEM_504 directory as their memory.
			slide.setMemory(INT_MEM_504);
		}
		return slide;
	}

	/**
	 * Delete is enabled only when the panel is enabled and a row is selected; for TC_504 the panel
	 * is then forced back to enabled and the table disabled, whatever the argument.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		btnDel.setEnabled(enabled && table.getSelectedRow() != -1);
		if(getConnection().getTerminalType().equals(TerminalType.TC_504)){
			super.setEnabled(true);
			table.setEnabled(false);
		}
	}

	/**
	 * Class simple name and decimal hash code, e.g. Sc504MediaPanel#12345.
	 */
	@Override
	public String toString() {
		return String.format("%s#%d", getClass().getSimpleName(), hashCode());
	}

}
