/*
 * Builds a Swing panel with three server boxes, for the SC501, SC504 and HTTP servers, and a log
 * view beneath them. Each box has a port field, and the field's validity enables or disables that
 * box's start/stop button. A click asks Application.SERVER_MANAGER for the server's current state
 * and starts or stops it. The manager's start and stop callbacks then call __checkServerState,
 * which rewrites button text and icons and locks or unlocks the port fields. Locale changes reach
 * the panel through J18N and trigger __retranslateUi, which relabels everything and refreshes the
 * server state.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.gui.util.IntTextField;
import br.com.alvonia.tc.server.gui.util.LogView;
import br.com.alvonia.tc.server.http.TcHttpServer;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.util.Resources;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.event.comm.socket.TcpServerListener;
import br.org.mivenia.j18n.J18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ServerPanel extends JPanel implements J18N.LocaleChangeListener {
	
	/**
	 * Borders and labels are kept as fields so __retranslateUi can retitle them later, and so
	 * __checkServerState can enable or disable the labels.
	 */
	private final TitledBorder sc501Border;
	private final TitledBorder sc504Border;
	private final TitledBorder httpBorder;
	private final PortTextField txtPortSc501;
	private final JButton btnStartStopSc501;

	private final PortTextField txtPortSc504;
	private final JButton btnStartStopSc504;
	private final PortTextField txtPortHttp;
	private final JButton btnStarStoptHttp;
	private final LogView logArea;
	private final JPopupMenu popup;
	private final JMenuItem clearLogItem;
	private final JPanel sc501Panel;
	private final JPanel sc504Panel;
	private final JPanel httpPanel;
	private final JLabel lblSc501Port;
	private final JLabel lblSc504Port;
	private final JLabel lblHttpPort;
	
	/**
	 * Turns the field's text into a TCP port number, with -1 meaning "no usable port", and keeps
	 * the field's valid flag in step with that result on every change.
	 */
	private static class PortTextField extends IntTextField{

		private static final int MIN_TCP_PORT = 1;
		/**
		 * 2^16 - 1 = 65535, the highest TCP port number; together with MIN_TCP_PORT this gives the
		 * accepted range 1..65535.
		 */
		private static final int MAX_TCP_PORT = (int) Math.pow(2, 16) - 1;
		
		public PortTextField(int columns) {
			super(columns);
		}
		
		public int getPort(){
			// Empty or whitespace-only text becomes null and is not parsed. Any other text goes to
			// parseInt as typed, without trimming.
			Integer port = getText().trim().isEmpty() ? null : Integer.parseInt(getText());
			// Worked cases: "8080" gives 8080, "0" gives -1 (below the minimum) and "70000" gives
			// -1 (above the maximum).
			boolean valid = port != null && port >= MIN_TCP_PORT && port <= MAX_TCP_PORT;
			return valid ? port : -1;
		}
		
		@Override
		protected void onChange() {
			super.onChange();
			// The anonymous subclasses below call super.onChange() first, so by the time they read
			// isValid() this line has already set it from the new text.
			setValid(getPort() != -1);
		}
	}
	
	public ServerPanel() {
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Row 0 (the server boxes) keeps its preferred height and row 1 (the log) takes all extra
		// vertical space. The equal column weights split extra width evenly among the three boxes.
		gridBagLayout.rowWeights = new double[]{0.0, 1.0};
		gridBagLayout.columnWeights = new double[]{1.0, 1.0, 1.0};
		setLayout(gridBagLayout);
		
		sc501Panel = new JPanel();
		sc501Border = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		sc501Panel.setBorder(sc501Border);
		GridBagConstraints gbc_sc501Panel = new GridBagConstraints();
		gbc_sc501Panel.fill = GridBagConstraints.BOTH;
		gbc_sc501Panel.gridx = 0;
		gbc_sc501Panel.gridy = 0;
		add(sc501Panel, gbc_sc501Panel);
		GridBagLayout gbl_sc501Panel = new GridBagLayout();
		gbl_sc501Panel.columnWidths = new int[]{0, 0, 0, 0};
		gbl_sc501Panel.rowHeights = new int[]{0, 0};
		// Only column 1, the port field, grows with the box; the label and the button keep their
		// preferred widths.
		gbl_sc501Panel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_sc501Panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		sc501Panel.setLayout(gbl_sc501Panel);
		
		lblSc501Port = new JLabel();
		GridBagConstraints gbc_lblSc501Port = new GridBagConstraints();
		gbc_lblSc501Port.insets = new Insets(5, 5, 5, 0);
		gbc_lblSc501Port.anchor = GridBagConstraints.EAST;
		gbc_lblSc501Port.gridx = 0;
		gbc_lblSc501Port.gridy = 0;
		sc501Panel.add(lblSc501Port, gbc_lblSc501Port);
		
		txtPortSc501 = new PortTextField(5){

			@Override
			protected void onChange() {
				super.onChange();
				// The start/stop button is usable only while the field holds a port in 1..65535.
				btnStartStopSc501.setEnabled(isValid());
			}
			
		};
		txtPortSc501.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_txtPortSc501 = new GridBagConstraints();
		gbc_txtPortSc501.fill = GridBagConstraints.BOTH;
		gbc_txtPortSc501.insets = new Insets(5, 5, 5, 0);
		gbc_txtPortSc501.gridx = 1;
		gbc_txtPortSc501.gridy = 0;
		sc501Panel.add(txtPortSc501, gbc_txtPortSc501);
		// Five columns is enough for the widest port, 65535.
		txtPortSc501.setColumns(5);
		
		btnStartStopSc501 = new JButton();
		GridBagConstraints gbc_btnStartStopSc501 = new GridBagConstraints();
		gbc_btnStartStopSc501.insets = new Insets(5, 5, 5, 5);
		gbc_btnStartStopSc501.gridx = 2;
		gbc_btnStartStopSc501.gridy = 0;
		sc501Panel.add(btnStartStopSc501, gbc_btnStartStopSc501);
		btnStartStopSc501.setIcon(Resources.getImageIcon("/res/img_start.png"));
		btnStartStopSc501.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The toggle reads the running state from the manager, not from the button text,
				// so a click always acts on the server's actual state. The button's look is not
				// changed here; it is updated when the manager's start or stop callback runs
				// __checkServerState.
				if (Application.SERVER_MANAGER.isS501Running()){
					Application.SERVER_MANAGER.stopSc501Server();
				} else{
					// The start path parses the raw field text rather than calling getPort. It
					// relies on the button being enabled only while getPort reports a valid port.
					Application.SERVER_MANAGER.startSc501Server(
							Integer.parseInt(txtPortSc501.getText()));
				}
			}
		});
		

		sc504Panel = new JPanel();
		sc504Border = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		sc504Panel.setBorder(sc504Border);
		GridBagConstraints gbc_sc504Panel = new GridBagConstraints();
		gbc_sc504Panel.fill = GridBagConstraints.BOTH;
		gbc_sc504Panel.insets = new Insets(0, 5, 0, 0);
		gbc_sc504Panel.gridx = 1;
		gbc_sc504Panel.gridy = 0;
		add(sc504Panel, gbc_sc504Panel);
		GridBagLayout gbl_sc504Panel = new GridBagLayout();
		gbl_sc504Panel.columnWidths = new int[]{0, 0, 0, 0};
		gbl_sc504Panel.rowHeights = new int[]{0, 0};
		gbl_sc504Panel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_sc504Panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		sc504Panel.setLayout(gbl_sc504Panel);
		
		lblSc504Port = new JLabel();
		GridBagConstraints gbc_lblSc504Port = new GridBagConstraints();
		gbc_lblSc504Port.insets = new Insets(5, 5, 5, 0);
		gbc_lblSc504Port.anchor = GridBagConstraints.EAST;
		gbc_lblSc504Port.gridx = 0;
		gbc_lblSc504Port.gridy = 0;
		sc504Panel.add(lblSc504Port, gbc_lblSc504Port);
		
		txtPortSc504 = new PortTextField(5){

			@Override
			protected void onChange() {
				super.onChange();
				btnStartStopSc504.setEnabled(isValid());
			}
			
		};
		txtPortSc504.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_txtPortSc504 = new GridBagConstraints();
		gbc_txtPortSc504.fill = GridBagConstraints.BOTH;
		gbc_txtPortSc504.insets = new Insets(5, 5, 5, 0);
		gbc_txtPortSc504.gridx = 1;
		gbc_txtPortSc504.gridy = 0;
		sc504Panel.add(txtPortSc504, gbc_txtPortSc504);
		txtPortSc504.setColumns(5);
		
		btnStartStopSc504 = new JButton();
		GridBagConstraints gbc_btnStartStopSc504 = new GridBagConstraints();
		gbc_btnStartStopSc504.insets = new Insets(5, 5, 5, 5);
		gbc_btnStartStopSc504.gridx = 2;
		gbc_btnStartStopSc504.gridy = 0;
		sc504Panel.add(btnStartStopSc504, gbc_btnStartStopSc504);
		btnStartStopSc504.setIcon(Resources.getImageIcon("/res/img_start.png"));
		btnStartStopSc504.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same toggle as the SC501 box, using the SC504 methods of the manager.
				if (Application.SERVER_MANAGER.isS504Running()){
					Application.SERVER_MANAGER.stopSc504Server();
				} else{
					Application.SERVER_MANAGER.startSc504Server(
							Integer.parseInt(txtPortSc504.getText()));
				}
			}
		});
		
		httpPanel = new JPanel();
		httpBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		httpPanel.setBorder(httpBorder);
		GridBagConstraints gbc_httpPanel = new GridBagConstraints();
		gbc_httpPanel.fill = GridBagConstraints.BOTH;
		gbc_httpPanel.insets = new Insets(0, 5, 0, 0);
		gbc_httpPanel.gridx = 2;
		gbc_httpPanel.gridy = 0;
		add(httpPanel, gbc_httpPanel);
		GridBagLayout gbl_httpPanel = new GridBagLayout();
		gbl_httpPanel.columnWidths = new int[]{0, 0, 0, 0};
		gbl_httpPanel.rowHeights = new int[]{0, 0};
		gbl_httpPanel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_httpPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		httpPanel.setLayout(gbl_httpPanel);
		
		lblHttpPort = new JLabel();
		GridBagConstraints gbc_lblHttpPort = new GridBagConstraints();
		gbc_lblHttpPort.insets = new Insets(5, 5, 5, 0);
		gbc_lblHttpPort.anchor = GridBagConstraints.EAST;
		gbc_lblHttpPort.gridx = 0;
		gbc_lblHttpPort.gridy = 0;
		httpPanel.add(lblHttpPort, gbc_lblHttpPort);
		
		txtPortHttp = new PortTextField(5){

			@Override
			protected void onChange() {
				super.onChange();
				btnStarStoptHttp.setEnabled(isValid());
			}
			
		};
		txtPortHttp.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_txtPortHttp = new GridBagConstraints();
		gbc_txtPortHttp.fill = GridBagConstraints.BOTH;
		gbc_txtPortHttp.insets = new Insets(5, 5, 5, 0);
		gbc_txtPortHttp.gridx = 1;
		gbc_txtPortHttp.gridy = 0;
		httpPanel.add(txtPortHttp, gbc_txtPortHttp);
		txtPortHttp.setColumns(5);
		
		btnStarStoptHttp = new JButton();
		GridBagConstraints gbc_btnStartHttp = new GridBagConstraints();
		gbc_btnStartHttp.insets = new Insets(5, 5, 5, 5);
		gbc_btnStartHttp.gridx = 2;
		gbc_btnStartHttp.gridy = 0;
		httpPanel.add(btnStarStoptHttp, gbc_btnStartHttp);
		btnStarStoptHttp.setIcon(Resources.getImageIcon("/res/img_start.png"));
		btnStarStoptHttp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The test is inverted compared with the other two boxes, but the effect is the
				// same: start when not running, stop otherwise.
				if (!Application.SERVER_MANAGER.isHttpServerRunning()){
					Application.SERVER_MANAGER.startHttpServer(
							Integer.parseInt(txtPortHttp.getText()));
				} else {
					Application.SERVER_MANAGER.stopHttpServer();
				}
				
			}
		});
		
		logArea = new LogView();
		logArea.setEditable(false);
		
		// These three Log calls run in sequence: entries already held by Log are written into the
		// new view, queuing is switched off, and then the view is registered to receive later
		// entries.
		Log.flushQueue(logArea);
		Log.enableQueue(false);
		Log.registerStream(logArea);
		
		popup = new JPopupMenu();
		clearLogItem = new JMenuItem();
		clearLogItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Only the view's text is emptied; nothing is sent to Log or to the servers.
				logArea.setText("");
				
			}
		});
		popup.add(clearLogItem);
		
		logArea.setComponentPopupMenu(popup);
		
		GridBagConstraints gbc_areaLog = new GridBagConstraints();
		gbc_areaLog.insets = new Insets(5, 0, 0, 0);
		// The log spans all three columns of row 1, the only row given vertical weight, so it
		// fills the space below the server boxes.
		gbc_areaLog.gridwidth = 3;
		gbc_areaLog.gridx = 0;
		gbc_areaLog.gridy = 1;
		gbc_areaLog.fill = GridBagConstraints.BOTH;
		
		// The scroll pane, not logArea itself, is placed in the layout, so long logs can scroll.
		JScrollPane scrollPane = new JScrollPane(logArea);
		add(scrollPane, gbc_areaLog);
		
		// Listeners are registered first, then saved ports are filled in, then labels are
		// translated. __retranslateUi already ends with a state check, so the call after it
		// repeats that check. The check makes the panel match servers that may already be running
		// when it is built.
		__registerListeners();
		__loadSettings();
		__retranslateUi();
		__checkServerState();
		
	}
	
	/**
	 * Fills the port fields from the last ports saved in ApplicationSettings. Nothing in this
	 * panel writes those properties back.
	 */
	private void __loadSettings(){
		txtPortSc501.setText(ApplicationSettings.
				getInstance().getProperty("LAST_PORT_501"));
		txtPortSc504.setText(ApplicationSettings.
				getInstance().getProperty("LAST_PORT_504"));
		txtPortHttp.setText(ApplicationSettings.
				getInstance().getProperty("LAST_PORT_HTTP"));
	}
	
	/**
	 * Subscribes the panel to locale changes and to the manager's events for all three servers.
	 * Start and stop events refresh the buttons and fields. Errors are written to Log as a
	 * translated message with the exception text filled into %s.
	 */
	private void __registerListeners(){
		J18N.registerListener(this);
		
		Application.SERVER_MANAGER.registerHttpServerListener(new TcHttpServer.HttpServerListener.HttpServerAdapter() {
			@Override
			public void onStop(TcHttpServer server) {
				__checkServerState();
			}
			@Override
			public void onStart(TcHttpServer serverThread) {
				__checkServerState();
			}
			@Override
			public void onError(TcHttpServer serverThread, Throwable error) {
				
				Log.error(J18N.
						tr("HTTP server error: %s", error.getMessage()));
				// Only the HTTP error handler also prints the stack trace; the SC501 and SC504
				// handlers log just the message.
				error.printStackTrace();
			}
			
		});
		
		Application.SERVER_MANAGER.register501Listener(new TcpServerListener.TcpServerAdapter() {
			@Override
			public void onStart(TcpServer server) {
				__checkServerState();
			}
			
			@Override
			public void onStop(TcpServer server) {
				__checkServerState();
			}
			
			@Override
			public void onError(TcpServer server, Throwable error) {
				Log.error(
						J18N.tr("SC501 server error: %s", error.getMessage()));
			}
			
		});
		
		Application.SERVER_MANAGER.register504Listener(new TcpServerListener.TcpServerAdapter() {
			@Override
			public void onStart(TcpServer server) {
				__checkServerState();
			}
			
			@Override
			public void onStop(TcpServer server) {
				__checkServerState();
			}
			
			@Override
			public void onError(TcpServer server, Throwable error) {
				Log.error(
						J18N.tr("SC504 server error: %s", error.getMessage()));
			}
			
		});
	}
	
	/**
	 * Each call looks up the translations again through J18N.tr. The start/stop button captions
	 * are not set here; they depend on server state, so this method ends by running
	 * __checkServerState.
	 */
	private void __retranslateUi(){
		
		sc501Border.setTitle(J18N.tr("SC501 server"));
		sc504Border.setTitle(J18N.tr("SC504 server"));
		httpBorder.setTitle(J18N.tr("HTTP server"));
		lblSc501Port.setText(J18N.tr("Port") + ":");
		lblSc504Port.setText(J18N.tr("Port") + ":");
		lblHttpPort.setText(J18N.tr("Port") + ":");
		clearLogItem.setText(J18N.tr("Clear"));
		
		__checkServerState();
	}

	/**
	 * For each server, running means a "Stop" caption, the stop icon, and a disabled port label
	 * and field, so the port cannot be edited while in use. Not running restores "Start", the
	 * start icon, and editable fields. The buttons' enabled state is left to the port fields'
	 * validity.
	 */
	private void __checkServerState() {
		if (Application.SERVER_MANAGER.isS501Running()){
			
			btnStartStopSc501.setText(J18N.tr("Stop"));
			btnStartStopSc501.
				setIcon(Resources.getImageIcon("/res/img_stop.png"));
			lblSc501Port.setEnabled(false);
			txtPortSc501.setEnabled(false);
			
		} else{
			
			btnStartStopSc501.setText(J18N.tr("Start"));
			btnStartStopSc501.
				setIcon(Resources.getImageIcon("/res/img_start.png"));
			lblSc501Port.setEnabled(true);
			txtPortSc501.setEnabled(true);
		}
		
		if (Application.SERVER_MANAGER.isS504Running()){
			
			btnStartStopSc504.setText(J18N.tr("Stop"));
			btnStartStopSc504.
				setIcon(Resources.getImageIcon("/res/img_stop.png"));
			lblSc504Port.setEnabled(false);
			txtPortSc504.setEnabled(false);
			
		} else{
			
			btnStartStopSc504.setText(J18N.tr("Start"));
			btnStartStopSc504.
				setIcon(Resources.getImageIcon("/res/img_start.png"));
			lblSc504Port.setEnabled(true);
			txtPortSc504.setEnabled(true);
		}
		
		if (Application.SERVER_MANAGER.isHttpServerRunning()){
			
			btnStarStoptHttp.setText(J18N.tr("Stop"));
			btnStarStoptHttp.setIcon(Resources.getImageIcon("/res/img_stop.png"));
			lblHttpPort.setEnabled(false);
			txtPortHttp.setEnabled(false);
			
		} else {
			
			btnStarStoptHttp.setText(J18N.tr("Start"));
			btnStarStoptHttp.setIcon(Resources.getImageIcon("/res/img_start.png"));
			lblHttpPort.setEnabled(true);
			txtPortHttp.setEnabled(true);
		}
	}
	

	@Override
	public void onLocaleChange(Locale newLocale) {
		__retranslateUi();
	};

}
