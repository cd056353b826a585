/*
 * Builds a Swing panel with three side-by-side boxes, each holding a port field and a start/stop
 * button for one server (SC501 and SC504 TCP servers and an HTTP server), above a scrollable log
 * view. Clicking a button only asks Application.SERVER_MANAGER to start or stop that server. The
 * controls are refreshed in checkServerState when the manager's listeners report a start or stop,
 * so the manager's running flags decide what is shown. Port fields recheck their value on every
 * change and enable their button from that result. All visible text goes through J18N and is
 * rebuilt on each locale change.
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

/**
 * Implements J18N.LocaleChangeListener so the panel can re-set its texts when J18N reports a new
 * locale, after registerListeners adds it.
 */
public class ServerPanel extends JPanel implements J18N.LocaleChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The borders are kept as fields, and created with empty titles, because retranslateUi sets
	 * and later replaces their titles.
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
	 * Port field that counts as valid only when its text parses to a TCP port between MIN_TCP_PORT
	 * and MAX_TCP_PORT.
	 */
	private static class PortTextField extends IntTextField {
		private static final long serialVersionUID = 1L;
		private static final int MIN_TCP_PORT = 1;
		private static final int MAX_TCP_PORT = 65535;

		public PortTextField(int columns) {
			super(columns);
		}

		/**
		 * Returns the port, or -1 when the text is blank or out of range. For example "8080" gives
		 * 8080, while "", "0" and "70000" all give -1. Callers test for -1 before starting a
		 * server.
		 */
		public int getPort() {
			Integer port = getText().trim().isEmpty() ? null : Integer.parseInt(getText());
			boolean valid = port != null && port >= MIN_TCP_PORT && port <= MAX_TCP_PORT;
			return valid ? port.intValue() : -1;
		}

		/**
		 * Runs the base change handling first, then marks the field valid or invalid from
		 * getPort().
		 */
		@Override
		protected void onChange() {
			super.onChange();
			setValid(getPort() != -1);
		}
	}

	public ServerPanel() {
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Row 0 (the three server boxes) keeps its natural height. Row 1 (the log) has weight 1,
		// so it takes all extra vertical space.
		gridBagLayout.rowWeights = new double[]{0.0, 1.0};
		// Equal column weights share extra width evenly among the three server boxes.
		gridBagLayout.columnWeights = new double[]{1.0, 1.0, 1.0};
		setLayout(gridBagLayout);
		
		sc501Panel = new JPanel();
		sc501Border = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		sc501Panel.setBorder(sc501Border);
		GridBagConstraints gbcSc501Panel = new GridBagConstraints();
		gbcSc501Panel.fill = GridBagConstraints.BOTH;
		gbcSc501Panel.gridx = 0;
		gbcSc501Panel.gridy = 0;
		add(sc501Panel, gbcSc501Panel);
		
		GridBagLayout gblSc501Panel = new GridBagLayout();
		gblSc501Panel.columnWidths = new int[]{0, 0, 0, 0};
		gblSc501Panel.rowHeights = new int[]{0, 0};
		// Only column 1, the port field, grows with the box, so the label and the button keep
		// their preferred widths.
		gblSc501Panel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gblSc501Panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		sc501Panel.setLayout(gblSc501Panel);
		
		lblSc501Port = new JLabel();
		GridBagConstraints gbcLblSc501Port = new GridBagConstraints();
		gbcLblSc501Port.insets = new Insets(5, 5, 5, 0);
		gbcLblSc501Port.anchor = GridBagConstraints.EAST;
		gbcLblSc501Port.gridx = 0;
		gbcLblSc501Port.gridy = 0;
		sc501Panel.add(lblSc501Port, gbcLblSc501Port);
		
		// This subclass also enables or disables the start/stop button. The button field is read
		// only when onChange runs, not when the field is created, even though the button is
		// assigned a few lines below.
		txtPortSc501 = new PortTextField(5) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onChange() {
				super.onChange();
				// Comes after super.onChange(), so the button reads the validity that the port
				// check has just set.
				btnStartStopSc501.setEnabled(isInputValid());
			}
		};
		txtPortSc501.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbcTxtPortSc501 = new GridBagConstraints();
		gbcTxtPortSc501.fill = GridBagConstraints.BOTH;
		gbcTxtPortSc501.insets = new Insets(5, 5, 5, 0);
		gbcTxtPortSc501.gridx = 1;
		gbcTxtPortSc501.gridy = 0;
		sc501Panel.add(txtPortSc501, gbcTxtPortSc501);
		txtPortSc501.setColumns(5);
		
		btnStartStopSc501 = new JButton();
		GridBagConstraints gbcBtnStartStopSc501 = new GridBagConstraints();
		gbcBtnStartStopSc501.insets = new Insets(5, 5, 5, 5);
		gbcBtnStartStopSc501.gridx = 2;
		gbcBtnStartStopSc501.gridy = 0;
		sc501Panel.add(btnStartStopSc501, gbcBtnStartStopSc501);
		btnStartStopSc501.setIcon(Resources.getImageIcon("/res/img_start.png"));
		btnStartStopSc501.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The click only issues the start or stop request. Text, icon and field state
				// change later, when the SC501 listener calls checkServerState. An invalid port
				// (-1) makes a click on a stopped server do nothing.
				if (Application.SERVER_MANAGER.isS501Running()) {
					Application.SERVER_MANAGER.stopSc501Server();
				} else if (txtPortSc501.getPort() != -1) {
					Application.SERVER_MANAGER.startSc501Server(txtPortSc501.getPort());
				}
			}
		});
		
		sc504Panel = new JPanel();
		sc504Border = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		sc504Panel.setBorder(sc504Border);
		GridBagConstraints gbcSc504Panel = new GridBagConstraints();
		gbcSc504Panel.fill = GridBagConstraints.BOTH;
		// The left inset leaves a 5-pixel gap between this box and the SC501 box. The HTTP box
		// uses the same gap.
		gbcSc504Panel.insets = new Insets(0, 5, 0, 0);
		gbcSc504Panel.gridx = 1;
		gbcSc504Panel.gridy = 0;
		add(sc504Panel, gbcSc504Panel);
		
		GridBagLayout gblSc504Panel = new GridBagLayout();
		gblSc504Panel.columnWidths = new int[]{0, 0, 0, 0};
		gblSc504Panel.rowHeights = new int[]{0, 0};
		gblSc504Panel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gblSc504Panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		sc504Panel.setLayout(gblSc504Panel);
		
		lblSc504Port = new JLabel();
		GridBagConstraints gbcLblSc504Port = new GridBagConstraints();
		gbcLblSc504Port.insets = new Insets(5, 5, 5, 0);
		gbcLblSc504Port.anchor = GridBagConstraints.EAST;
		gbcLblSc504Port.gridx = 0;
		gbcLblSc504Port.gridy = 0;
		sc504Panel.add(lblSc504Port, gbcLblSc504Port);
		
		// Same port-field and button wiring as the SC501 box, bound to the SC504 button.
		txtPortSc504 = new PortTextField(5) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onChange() {
				super.onChange();
				btnStartStopSc504.setEnabled(isInputValid());
			}
		};
		txtPortSc504.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbcTxtPortSc504 = new GridBagConstraints();
		gbcTxtPortSc504.fill = GridBagConstraints.BOTH;
		gbcTxtPortSc504.insets = new Insets(5, 5, 5, 0);
		gbcTxtPortSc504.gridx = 1;
		gbcTxtPortSc504.gridy = 0;
		sc504Panel.add(txtPortSc504, gbcTxtPortSc504);
		txtPortSc504.setColumns(5);
		
		btnStartStopSc504 = new JButton();
		GridBagConstraints gbcBtnStartStopSc504 = new GridBagConstraints();
		gbcBtnStartStopSc504.insets = new Insets(5, 5, 5, 5);
		gbcBtnStartStopSc504.gridx = 2;
		gbcBtnStartStopSc504.gridy = 0;
		sc504Panel.add(btnStartStopSc504, gbcBtnStartStopSc504);
		btnStartStopSc504.setIcon(Resources.getImageIcon("/res/img_start.png"));
		btnStartStopSc504.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same toggle as SC501: stop when running, otherwise start only if the port is not
				// -1.
				if (Application.SERVER_MANAGER.isS504Running()) {
					Application.SERVER_MANAGER.stopSc504Server();
				} else if (txtPortSc504.getPort() != -1) {
					Application.SERVER_MANAGER.startSc504Server(txtPortSc504.getPort());
				}
			}
		});
		
		httpPanel = new JPanel();
		httpBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		httpPanel.setBorder(httpBorder);
		GridBagConstraints gbcHttpPanel = new GridBagConstraints();
		gbcHttpPanel.fill = GridBagConstraints.BOTH;
		gbcHttpPanel.insets = new Insets(0, 5, 0, 0);
		gbcHttpPanel.gridx = 2;
		gbcHttpPanel.gridy = 0;
		add(httpPanel, gbcHttpPanel);
		
		GridBagLayout gblHttpPanel = new GridBagLayout();
		gblHttpPanel.columnWidths = new int[]{0, 0, 0, 0};
		gblHttpPanel.rowHeights = new int[]{0, 0};
		gblHttpPanel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gblHttpPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		httpPanel.setLayout(gblHttpPanel);
		
		lblHttpPort = new JLabel();
		GridBagConstraints gbcLblHttpPort = new GridBagConstraints();
		gbcLblHttpPort.insets = new Insets(5, 5, 5, 0);
		gbcLblHttpPort.anchor = GridBagConstraints.EAST;
		gbcLblHttpPort.gridx = 0;
		gbcLblHttpPort.gridy = 0;
		httpPanel.add(lblHttpPort, gbcLblHttpPort);
		
		txtPortHttp = new PortTextField(5) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onChange() {
				super.onChange();
				btnStarStoptHttp.setEnabled(isInputValid());
			}
		};
		txtPortHttp.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbcTxtPortHttp = new GridBagConstraints();
		gbcTxtPortHttp.fill = GridBagConstraints.BOTH;
		gbcTxtPortHttp.insets = new Insets(5, 5, 5, 0);
		gbcTxtPortHttp.gridx = 1;
		gbcTxtPortHttp.gridy = 0;
		httpPanel.add(txtPortHttp, gbcTxtPortHttp);
		txtPortHttp.setColumns(5);

		btnStarStoptHttp = new JButton();

		GridBagConstraints gbcBtnStartHttp = new GridBagConstraints();
		gbcBtnStartHttp.insets = new Insets(5, 5, 5, 5);
		gbcBtnStartHttp.gridx = 2;
		gbcBtnStartHttp.gridy = 0;
		httpPanel.add(btnStarStoptHttp, gbcBtnStartHttp);
		btnStarStoptHttp.setIcon(Resources.getImageIcon("/res/img_start.png"));
		btnStarStoptHttp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The branches are in the opposite order from the TCP buttons but behave the same
				// way: start with a valid port when stopped, stop when running.
				if (!Application.SERVER_MANAGER.isHttpServerRunning()) {
					if (txtPortHttp.getPort() != -1) {
						Application.SERVER_MANAGER.startHttpServer(txtPortHttp.getPort());
					}
				} else {
					Application.SERVER_MANAGER.stopHttpServer();
				}
			}
		});

		logArea = new LogView();
		// The log view is read-only; only Log writes into it.
		logArea.setEditable(false);
		// Show messages queued so far, then log straight into the view
		Log.flushQueue(logArea);
		Log.enableQueue(false);
		Log.registerStream(logArea);

		popup = new JPopupMenu();
		clearLogItem = new JMenuItem();
		clearLogItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Empties only the text already shown. The view stays registered with Log, so new
				// messages keep appearing.
				logArea.setText("");
			}
		});
		popup.add(clearLogItem);
		logArea.setComponentPopupMenu(popup);
		GridBagConstraints gbcAreaLog = new GridBagConstraints();
		gbcAreaLog.insets = new Insets(5, 0, 0, 0);
		// The log spans all three columns under the server boxes and fills the cell in both
		// directions.
		gbcAreaLog.gridwidth = 3;
		gbcAreaLog.gridx = 0;
		gbcAreaLog.gridy = 1;
		gbcAreaLog.fill = GridBagConstraints.BOTH;
		JScrollPane scrollPane = new JScrollPane(logArea);
		add(scrollPane, gbcAreaLog);

		// Listeners are registered before the saved ports are loaded and the texts are set.
		// checkServerState then syncs the buttons with servers that may already be running.
		registerListeners();
		loadSettings();
		retranslateUi();
		checkServerState();
	}

	private void loadSettings() {
		// Restores the last used ports from the settings keys LAST_PORT_501, LAST_PORT_504 and
		// LAST_PORT_HTTP. This runs after all three buttons exist, so any onChange fired by
		// setText can reach them.
		txtPortSc501.setText(ApplicationSettings.getInstance().getProperty("LAST_PORT_501"));
		txtPortSc504.setText(ApplicationSettings.getInstance().getProperty("LAST_PORT_504"));
		txtPortHttp.setText(ApplicationSettings.getInstance().getProperty("LAST_PORT_HTTP"));
	}

	private void registerListeners() {
		// Lets J18N call onLocaleChange on this panel.
		J18N.registerListener(this);

		// Start and stop events refresh the controls. Errors are only logged, and the panel is not
		// refreshed on error.
		Application.SERVER_MANAGER.registerHttpServerListener(new TcHttpServer.HttpServerListener.HttpServerAdapter() {
			@Override
			public void onStop(TcHttpServer server) {
				ServerPanel.this.checkServerState();
			}
			
			@Override
			public void onStart(TcHttpServer serverThread) {
				ServerPanel.this.checkServerState();
			}

			@Override
			public void onError(TcHttpServer serverThread, Throwable error) {
				Log.error(J18N.tr("HTTP server error: %s", error.getMessage()));
				// Unlike the two TCP listeners, the HTTP error handler also prints the full stack
				// trace.
				error.printStackTrace();
			}
		});
		
		Application.SERVER_MANAGER.register501Listener(new TcpServerListener.TcpServerAdapter(){
			@Override
			public void onStart(TcpServer server) {
				ServerPanel.this.checkServerState();
			}
			@Override
			public void onStop(TcpServer server) {
				ServerPanel.this.checkServerState();
			}
			@Override
			public void onError(TcpServer server, Throwable error) {
				// Logs the error text only, with no stack trace and no refresh of the controls.
				Log.error(J18N.tr("SC501 server error: %s", error.getMessage()));
			}
		});
		
		Application.SERVER_MANAGER.register504Listener(new TcpServerListener.TcpServerAdapter(){
			@Override
			public void onStart(TcpServer server) {
				ServerPanel.this.checkServerState();
			}
			@Override
			public void onStop(TcpServer server) {
				ServerPanel.this.checkServerState();
			}
			@Override
			public void onError(TcpServer server, Throwable error) {
				Log.error(J18N.tr("SC504 server error: %s", error.getMessage()));
			}
		});
	}

	/**
	 * Sets every translatable text. It ends with checkServerState because the Start/Stop button
	 * labels are translated there.
	 */
	private void retranslateUi() {
		sc501Border.setTitle(J18N.tr("SC501 server"));
		sc504Border.setTitle(J18N.tr("SC504 server"));
		httpBorder.setTitle(J18N.tr("HTTP server"));
		lblSc501Port.setText(J18N.tr("Port") + ":");
		lblSc504Port.setText(J18N.tr("Port") + ":");
		lblHttpPort.setText(J18N.tr("Port") + ":");
		clearLogItem.setText(J18N.tr("Clear"));
		checkServerState();
	}

	/**
	 * Reads each server's running flag from the manager and sets its button text and icon to
	 * match. While a server runs, its port label and field are disabled, so the shown port cannot
	 * be edited. Once it stops, they are enabled again.
	 */
	private void checkServerState() {
		if (Application.SERVER_MANAGER.isS501Running()) {
			btnStartStopSc501.setText(J18N.tr("Stop"));
			btnStartStopSc501.setIcon(Resources.getImageIcon("/res/img_stop.png"));
			// Only the label and field are disabled. The button stays usable so the server can be
			// stopped.
			lblSc501Port.setEnabled(false);
			txtPortSc501.setEnabled(false);
		} else {
			btnStartStopSc501.setText(J18N.tr("Start"));
			btnStartStopSc501.setIcon(Resources.getImageIcon("/res/img_start.png"));
			lblSc501Port.setEnabled(true);
			txtPortSc501.setEnabled(true);
		}
		if (Application.SERVER_MANAGER.isS504Running()) {
			btnStartStopSc504.setText(J18N.tr("Stop"));
			btnStartStopSc504.setIcon(Resources.getImageIcon("/res/img_stop.png"));
			lblSc504Port.setEnabled(false);
			txtPortSc504.setEnabled(false);
		} else {
			btnStartStopSc504.setText(J18N.tr("Start"));
			btnStartStopSc504.setIcon(Resources.getImageIcon("/res/img_start.png"));
			lblSc504Port.setEnabled(true);
			txtPortSc504.setEnabled(true);
		}
		if (Application.SERVER_MANAGER.isHttpServerRunning()) {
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
		retranslateUi();
	}
}
