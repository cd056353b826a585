/*
 * Swing panel that edits a terminal's slideshow playlist over an Sc501 connection. Building it
 * lays out the slide table and its buttons, disables the panel and sends a media-list request. The
 * #getlistmedias reply stores the raw list in listMedia and chains a media-config request. The
 * #getmediasconf reply turns listMedia into the table's path choices, loads the playlist rows and
 * re-enables the panel. Save turns the rows into a media_N=path|duration|repetitions| block
 * wrapped in "<" and ">" lines and sends it as a SaveMediasConf command.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMedias;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMediasQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetMediasConf;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetMediasConfQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.SaveMediasConf;
import br.com.alvonia.tc.server.util.GrouppedSettings;
import br.com.alvonia.tc.server.util.Playlist;
import br.com.alvonia.tc.server.util.Settings;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class Sc501ESlideShowPanel extends GuiPanel {
	private static final long serialVersionUID = 1L;

	public static final String TC_CONFIG_PATH_PREFIX = "CONF_DIR/";
	public static final String ALL_MEDIAS_CONF_FILENAME = "all_medias.conf";
	/**
	 * Name of the section in the parsed media list whose values become the table's selectable
	 * paths.
	 */
	private static final String INT_MEM_PREFIX = "INT_MEM";

	private final SlideTable slideTable;
	private final JButton btnDel;
	private final JButton btnUp;
	private final JButton btnDown;
	private final Sc501Connection connection;
	private final String playlistFilename;
	/**
	 * Raw text from the #getlistmedias reply; it stays null until that reply arrives and is read
	 * later by the #getmediasconf handler.
	 */
	private String listMedia;
	/**
	 * Replaced on every non-empty #getmediasconf reply.
	 */
	private GrouppedSettings gpSettings;

	public Sc501ESlideShowPanel(Sc501Connection connection, String playlistFilename) {
		setBorder(new EmptyBorder(5, 5, 5, 5));
		// Both arguments are checked after the border is set; a filename of only whitespace such
		// as "  " is rejected like null.
		if (connection == null) {
			throw new IllegalArgumentException("Null connection");
		}
		this.connection = connection;
		if (playlistFilename == null || playlistFilename.trim().isEmpty()) {
			throw new IllegalArgumentException("Null/empty playlist filename");
		}
		this.playlistFilename = playlistFilename;
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One stretching row; column 0 (the table) takes all extra width while the button column
		// keeps its preferred width.
		gridBagLayout.rowWeights = new double[] { 1.0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 0.0 };
		setLayout(gridBagLayout);

		// Selection changes in the table call refreshGui so Delete, Up and Down follow the
		// selection.
		slideTable = new SlideTable() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSelection() {
				refreshGui();
			}
		};
		JScrollPane scrollSlideTable = new JScrollPane(slideTable);
		GridBagConstraints gbcScrollSlideTable = new GridBagConstraints();
		gbcScrollSlideTable.fill = GridBagConstraints.HORIZONTAL;
		gbcScrollSlideTable.weighty = 1.0;
		gbcScrollSlideTable.gridx = 0;
		gbcScrollSlideTable.gridy = 0;
		gbcScrollSlideTable.weightx = 1.0;
		// This later assignment replaces HORIZONTAL, so the table fills its cell in both
		// directions.
		gbcScrollSlideTable.fill = GridBagConstraints.BOTH;
		add(scrollSlideTable, gbcScrollSlideTable);

		JPanel buttonPanel = new GuiPanel();
		GridBagConstraints gbcButtonPanel = new GridBagConstraints();
		gbcButtonPanel.insets = new Insets(0, 5, 0, 0);
		gbcButtonPanel.fill = GridBagConstraints.BOTH;
		gbcButtonPanel.gridx = 1;
		gbcButtonPanel.gridy = 0;
		add(buttonPanel, gbcButtonPanel);
		GridBagLayout gblButtonPanel = new GridBagLayout();
		gblButtonPanel.columnWidths = new int[] { 0, 0 };
		gblButtonPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gblButtonPanel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		// Rows 0-4 hold the buttons; row 5 holds the strut and takes all extra height, keeping the
		// buttons packed at the top.
		gblButtonPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		buttonPanel.setLayout(gblButtonPanel);
		JButton btnNew = new JButton(J18N.tr("New"));
		btnNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				slideTable.addRow();
			}
		});
		GridBagConstraints gbcBtnNew = new GridBagConstraints();
		gbcBtnNew.fill = GridBagConstraints.HORIZONTAL;
		gbcBtnNew.gridx = 0;
		gbcBtnNew.gridy = 0;
		buttonPanel.add(btnNew, gbcBtnNew);

		btnDel = new JButton(J18N.tr("Delete"));
		// Delete, Up and Down start disabled until refreshGui sees a selected row.
		btnDel.setEnabled(false);
		btnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				slideTable.deleteSelected();
			}
		});
		GridBagConstraints gbcBtnDel = new GridBagConstraints();
		gbcBtnDel.fill = GridBagConstraints.HORIZONTAL;
		gbcBtnDel.insets = new Insets(5, 0, 0, 0);
		gbcBtnDel.gridx = 0;
		gbcBtnDel.gridy = 1;
		buttonPanel.add(btnDel, gbcBtnDel);

		btnUp = new JButton("/\\");
		btnUp.setEnabled(false);
		btnUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A negative offset moves the selection toward the top of the list, and +1 moves
				// it down.
				slideTable.moveSelection(-1);
			}
		});
		GridBagConstraints gbcBtnUp = new GridBagConstraints();
		gbcBtnUp.fill = GridBagConstraints.HORIZONTAL;
		gbcBtnUp.insets = new Insets(5, 0, 0, 0);
		gbcBtnUp.gridx = 0;
		gbcBtnUp.gridy = 2;
		buttonPanel.add(btnUp, gbcBtnUp);

		btnDown = new JButton("\\/");
		btnDown.setEnabled(false);
		btnDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				slideTable.moveSelection(+1);
			}
		});
		GridBagConstraints gbcBtnDown = new GridBagConstraints();
		gbcBtnDown.fill = GridBagConstraints.HORIZONTAL;
		gbcBtnDown.insets = new Insets(5, 0, 0, 0);
		gbcBtnDown.gridx = 0;
		gbcBtnDown.gridy = 3;
		buttonPanel.add(btnDown, gbcBtnDown);

		JButton btnSave = new JButton(J18N.tr("Save"));
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		GridBagConstraints gbcBtnSave = new GridBagConstraints();
		gbcBtnSave.fill = GridBagConstraints.HORIZONTAL;
		gbcBtnSave.insets = new Insets(5, 0, 0, 0);
		gbcBtnSave.gridx = 0;
		gbcBtnSave.gridy = 4;
		buttonPanel.add(btnSave, gbcBtnSave);

		Component verticalStrut = Box.createVerticalStrut(20);
		GridBagConstraints gbcVerticalStrut = new GridBagConstraints();
		gbcVerticalStrut.insets = new Insets(5, 0, 0, 0);
		gbcVerticalStrut.gridx = 0;
		gbcVerticalStrut.gridy = 5;
		buttonPanel.add(verticalStrut, gbcVerticalStrut);

		// Listeners are registered before the request is written so the reply's handlers are
		// already in place.
		init();
	}

	public final Sc501Connection getConnection() {
		return connection;
	}

	public final String getPlaylistFilename() {
		return playlistFilename;
	}

	private void init() {
		setupListeners();
		requestTerminalData();
	}

	private void setupListeners() {
		registerSc501CommandListener("#getmediasconf", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				GetMediasConf response = (GetMediasConf) command;
				String file = response.getFile();
				// An empty config leaves the panel disabled and the table untouched.
				if (file.length() > 0) {
					// The path list is set from the earlier media-list reply before the rows are
					// loaded into the table.
					onAllMediasConf(listMedia);
					slideTable.setData(Playlist.loadMediaConf(file));
					setEnabled(true);
					refreshGui();
				}
			}
		});
		registerSc501CommandListener("#getlistmedias", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				GetListMedias response = (GetListMedias) command;
				listMedia = response.getFile();
				// Second step of the request chain; the config is asked for only after listMedia
				// is stored.
				getConnection().writeCommand(new GetMediasConfQ());
			}
		});
	}

	/**
	 * Parses the media list and hands every value of the INT_MEM section to the table; a missing
	 * section gives an empty path list. An IOException is rethrown unchecked out of the command
	 * listener.
	 */
	private void onAllMediasConf(String file){
		List<String> pathList = new LinkedList<String>();
		try {
			gpSettings = GrouppedSettings.loadListMediaConf(file);
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}

		Settings intMem_section = gpSettings.getSection(INT_MEM_PREFIX);
		if (intMem_section != null){
			for (Map.Entry<String, String> entry : intMem_section.entrySet()) {
				pathList.add(entry.getValue());
			}
		}
		slideTable.setPathList(pathList);
	}

	private void requestTerminalData() {
		// The panel stays disabled until a non-empty #getmediasconf reply calls setEnabled(true).
		setEnabled(false);
		getConnection().writeCommand(new GetListMediasQ());//request case, waits for response
	}

	private void refreshGui() {
		// Any selection, of one row or several, enables all three row buttons.
		boolean hasSelection = slideTable.getSelectedRowCount() != 0;
		btnDel.setEnabled(hasSelection);
		btnUp.setEnabled(hasSelection);
		btnDown.setEnabled(hasSelection);
	}

	private void save() {
		//generate text from table and send it
		StringBuilder    txtFile   = new StringBuilder("<\n");
		List<Slide>      slides    = slideTable.getData();
		// Saving an empty table needs confirmation; declining returns without sending anything.
		if (slides.isEmpty()) {
			int result = JOptionPane.showConfirmDialog(this,
													   J18N.tr("Slideshow is empty. Do you want to proceed?"),
													   Application.APP_NAME,
													   JOptionPane.YES_NO_OPTION,
													   JOptionPane.WARNING_MESSAGE);
			if (result != JOptionPane.YES_OPTION) {
				setEnabled(true);
				return;
			}
		}
		// The empty-path warning is shown at most once per save: after the user says yes, later
		// blank paths pass without a prompt.
		boolean allowEmptyPath = false;
		int count = 0;
		for (Slide s : slides) {
			// A path of only whitespace counts as empty, but it is still written to the file as it
			// is.
			if (!allowEmptyPath && s.getMainFile().trim().isEmpty()) {
				int result = JOptionPane.showConfirmDialog(this,
						J18N.tr("Slideshow contains an entry with empty path. Do you want to proceed?"),
						Application.APP_NAME,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (result != JOptionPane.YES_OPTION) {
					setEnabled(true);
					return;
				}
				allowEmptyPath = true;
			}
			// The index is joined into the format string, so slide 0 with path "a.jpg", duration 5
			// and 2 repetitions becomes "media_0=a.jpg|5|2|" plus a newline. Carriage returns are
			// stripped from the path.
			txtFile.append(String.format("media_" + String.valueOf(count) + "=%s|%d|%d|\n",
										 s.getMainFile().replaceAll("\r", ""),
										 s.getDuration(),
										 s.getRepetitions()));
			count++;
		}
		// For that single slide, the whole text is "<\nmedia_0=a.jpg|5|2|\n>".
		txtFile.append(">");
		sendFile(txtFile.toString());
	}

	/**
	 * Writes the text as one SaveMediasConf command; this class registers no listener for a reply
	 * to it.
	 */
	private void sendFile(String data) {
		Sc501Connection connection = getConnection();
		SaveMediasConf saveMediasConf = new SaveMediasConf(data);
		connection.writeCommand(saveMediasConf);
	}

}
