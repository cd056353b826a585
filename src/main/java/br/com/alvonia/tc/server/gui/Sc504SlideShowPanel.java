/*
 * Loads a terminal's slideshow playlist into an editable table and writes it back. On
 * construction, listeners are registered and the playlist file is requested over the connection. A
 * file-receive listener fills the table when the playlist arrives, and builds the list of known
 * media paths when a file named all_medias.conf arrives. Save validates the rows and turns them
 * into a "<", "|file|duration|repetitions|", ">" text. It writes that text to a local temporary
 * file, uploads it and then sends a reload command. Listeners for command codes 187 and 189 drop
 * slides on one volume and upload the shortened playlist at once.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvRecvFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSendFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvRecvFile;
import br.com.alvonia.tc.server.util.FileUtilities;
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
import java.io.File;
import java.io.FileWriter;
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

public class Sc504SlideShowPanel extends GuiPanel {

	private static final long serialVersionUID = 1L;
	
	/** TC loads configuration files from this directory */
	public static final String TC_CONFIG_PATH_PREFIX = "CONF_DIR/";
	/**
	 * Compared against the bare name of each received file to recognise the media listing.
	 */
	public static final String ALL_MEDIAS_CONF_FILENAME = "all_medias.conf";
	
	/** Just a quick reminder that TC connection expects these representations of "file volumes" */
	private static final String INT_MEM_PREFIX = "INT_MEM";
	/**
	 * Both prefixes serve as section names in the media listing and as the leading path part of
	 * slide paths, e.g. "SDCARD1/a.jpg".
	 */
	private static final String SD_CARD_PREFIX = "SDCARD1";
	
	/** Table for listing slideshow data */
	private final SlideTable slideTable;
	
	/** Buttons for table manipulation */
	private final JButton btnDel, btnUp, btnDown;
	
	/** Underlying connection */
	private final Sc504Connection connection;

	/** TC playlist file name */
	private final String playlistFilename;
	
	/** All media data */
	private GrouppedSettings gpSettings;
	
	public Sc504SlideShowPanel(Sc504Connection connection, String playlistFilename) {
		setBorder(new EmptyBorder(5, 5, 5, 5));
		
		//
		// Validate parameters
		//
		if (connection == null) {
			throw new IllegalArgumentException("Null connection");
		}
		this.connection = connection;
		
		// Blank names are rejected because the name is both the local temporary file name and the
		// name matched against received files.
		if (playlistFilename == null || playlistFilename.trim().isEmpty()) {
			throw new IllegalArgumentException("Null/empty playlist filename");
		}
		this.playlistFilename = playlistFilename;
		
		//
		// Setup components
		//
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One row and two columns: column 0 (the table) takes all extra width, column 1 (the
		// buttons) keeps its preferred width.
		gridBagLayout.rowWeights = new double[]{1.0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0};
		setLayout(gridBagLayout);
		{
			//
			// Scrollable table with settings data
			//
			slideTable = new SlideTable() {

				private static final long serialVersionUID = 1L;

				/** Handler for table selection notifications */
				@Override
				protected void onSelection() {
					// Button states follow each selection change.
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
			// BOTH is the value that takes effect, so the table grows in both directions.
			gbcScrollSlideTable.fill = GridBagConstraints.BOTH;
			add(scrollSlideTable, gbcScrollSlideTable);
		}
		{
			//
			// Panel with "manipulation" buttons
			// 
			JPanel buttonPanel = new GuiPanel();
			GridBagConstraints gbcButtonPanel = new GridBagConstraints();
			gbcButtonPanel.insets = new Insets(0, 5, 0, 0);
			gbcButtonPanel.fill = GridBagConstraints.BOTH;
			gbcButtonPanel.gridx = 1;
			gbcButtonPanel.gridy = 0;
			add(buttonPanel, gbcButtonPanel);
			
			GridBagLayout gblButtonPanel = new GridBagLayout();
			gblButtonPanel.columnWidths = new int[]{0, 0};
			// Seven rows: five buttons, a strut row whose weight 1.0 absorbs leftover height so
			// the buttons stay at the top, and a trailing MIN_VALUE row.
			gblButtonPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
			gblButtonPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gblButtonPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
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
			
			this.btnDel = new JButton(J18N.tr("Delete"));
			// Delete, up and down start disabled; refreshGui enables them only while a row is
			// selected.
			this.btnDel.setEnabled(false);
			this.btnDel.addActionListener(new ActionListener() {
				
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
			
			this.btnUp = new JButton("/\\");
			this.btnUp.setEnabled(false);
			this.btnUp.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The offset -1 goes with the up-arrow label; the down button passes +1.
					slideTable.moveSelection(-1);
				}
				
			});
			GridBagConstraints gbcBtnUp = new GridBagConstraints();
			gbcBtnUp.fill = GridBagConstraints.HORIZONTAL;
			gbcBtnUp.insets = new Insets(5, 0, 0, 0);
			gbcBtnUp.gridx = 0;
			gbcBtnUp.gridy = 2;
			buttonPanel.add(btnUp, gbcBtnUp);
		
			this.btnDown = new JButton("\\/");
			this.btnDown.setEnabled(false);
			this.btnDown.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					slideTable.moveSelection(1);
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
					// Answering no, or closing the dialog, returns something other than
					// YES_OPTION, so nothing is saved.
					int result = JOptionPane.showConfirmDialog(null,
							String.format(J18N.tr("Before saving, check that the presence sensor in the terminal configuration is active. Save?")),
							Application.APP_NAME,
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					
					if (result == JOptionPane.YES_OPTION) {
						save();
					}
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
		}
		
		//
		// Init GUI
		//
		init();
	}
	
	/*
	 * Getters
	 */
	
	public final Sc504Connection getConnection() {
		return connection;
	}
	
	public final String getPlaylistFilename() {
		return playlistFilename;
	}
	
	/** Generate TC playlist file path */
	private String getTcPlaylistFilePath() {
		
		/*
		 * TC-504 has files directly on root directory
		 */
		if (getConnection().getTerminalType() == TerminalType.TC_504) {
			// Example: for playlist "x.txt", TC_504 yields "x.txt", while any other terminal type
			// yields "CONF_DIR/x.txt".
			return getPlaylistFilename();
		}
		
		/*
		 * All other ones loads configuration files from "CONF_DIR" directory
		 */
		return String.format("%s%s", TC_CONFIG_PATH_PREFIX, getPlaylistFilename());
	}
	
	/*
	 * GUI specific begins from here
	 */
	
	/** Trigger GUI initialization */
	private void init() {
		// Listeners go first so the file reply to the request sent next is already handled.
		setupListeners();
		requestTerminalData();
	}

	/** Setup listeners for proper GUI update */
	private void setupListeners() {
		
		/*
		 * Listen for requested file receptions in order to load terminal data
		 */
		registerListener(new Sc504Connection.FileReceiveListener.FileReceiveAdapter() {
			
			/**
			 * Playlist file handler
			 */
			private void loadPlaylistFile(File file) {
				try {
					// On a RuntimeException the table and the enabled state are left as they were,
					// and only an error dialog is shown.
					slideTable.setData(Playlist.load(file));
					setEnabled(true);
					refreshGui();
				} catch (RuntimeException e) {
					JOptionPane.showMessageDialog(null,
							String.format(J18N.tr("Error loading data: %s"), e.getMessage()),
							Application.APP_NAME,
							JOptionPane.ERROR_MESSAGE);
				}
			}
			
			/**
			 * Media file listing handler
			 */
			private void onAllMediasConf(File file) {
				// Paths are collected internal memory first, then SD card, each in the section's
				// entry iteration order; only the entry values are used, never the keys.
				List<String> pathList = new LinkedList<String>();
				
				//
				// Pick &  parse data from file
				//
				try {
					// The parsed listing is kept in gpSettings; if loading fails, the table's path
					// list is left unchanged.
					gpSettings = GrouppedSettings.load(file);
				} catch (IOException e) {
					throw new RuntimeException(e); // convert checked to unchecked
				}
				
				//
				// Use "INT_MEM" for builtin filenames
				//
				Settings section = gpSettings.getSection(INT_MEM_PREFIX);
				// A missing section adds no paths instead of failing.
				if (section != null) {
					for (Map.Entry<String, String> entry : section.entrySet()) {
						// Example: an INT_MEM entry with value "a.jpg" becomes "INT_MEM/a.jpg",
						// the form save() looks for when checking slide paths.
						pathList.add(INT_MEM_PREFIX + '/' + entry.getValue());
					}
				}
				
				//
				// Use "SDCARD1" prefix for filenames on SD card partition
				//
				section = gpSettings.getSection(SD_CARD_PREFIX);
				if (section != null) {
					for (Map.Entry<String, String> entry : section.entrySet()) {
						pathList.add(SD_CARD_PREFIX + '/' + entry.getValue());
					}
				}
				
				//
				// Then set table data
				//
				slideTable.setPathList(pathList);
			}
			
			@Override
			public void onFileReceived(Sc504Connection connection, RIDvRecvFile receivedFileCmd) {
				// getName() drops any directory part, so only the bare file name is compared.
				// Files not found, or with any other name, are ignored.
				if (receivedFileCmd.isFound() 
						&& receivedFileCmd.getReceivedFile().getName().equals(getPlaylistFilename())) {
					// 
					// Playlist file arrived...
					loadPlaylistFile(receivedFileCmd.getReceivedFile());
					
				} else if (receivedFileCmd.isFound()
						&& receivedFileCmd.getReceivedFile().getName().equals(ALL_MEDIAS_CONF_FILENAME)) {
					// 
					// File with available medias in terminal
					onAllMediasConf(receivedFileCmd.getReceivedFile());
				}	
			}
		});
		
		// Re-enable GUI when the terminal answers
		registerSc504CommandListener((short) 118, 
				new CommandListener() {
			
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				// The command's content is not inspected; receiving code 118 alone re-enables the
				// panel and recomputes the button states.
				setEnabled(true);
				refreshGui();
			}
		});
		
		// Clear SD card slides if the media was deleted
		registerSc504CommandListener((short) 189, 
				new CommandListener() {
			
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				// Drops slides on the SD card volume; the code-187 listener below does the same
				// for internal memory.
				removePathsFromSlides(SD_CARD_PREFIX);
			}
		});
		
		// Clear internal memory slides if the media was deleted
		registerSc504CommandListener((short) 187, 
				new CommandListener() {
			
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				removePathsFromSlides(INT_MEM_PREFIX);
			}
		});
		
	}

	/**
	 * Remove slides with filenames from internal and SD card if the media was deleted
	 */
	private void removePathsFromSlides(String memType) {
		
		// When getData returns null, the method does nothing and nothing is uploaded.
		if (slideTable.getData() != null) {
			List<Slide> slides = slideTable.getData();
			// Matches are gathered first and removed afterwards, because removing from the list
			// inside its own for-each loop would throw ConcurrentModificationException.
			List<Slide> tmpList = new LinkedList<Slide>();
			
			for (Slide slide: slides) {
				// Matching is by substring, not only at the start; e.g. "SDCARD1/a.jpg" matches
				// "SDCARD1".
				if (slide.getMainFile().contains(memType)) {
					tmpList.add(slide);
				}
			}
			
			// remove entries from original slides list
			for (Slide s : tmpList) {
				slides.remove(s);
			}
			
			// The filtered list is shown and uploaded at once, without the prompts save() shows
			// and without disabling the panel.
			slideTable.setData(slides);
			String data = generateFileFromSlides(slides);
			sendFile(data);
		}
		
	}


	/**
	 * Request the playlist file from TC
	 */
	private void requestTerminalData() {
		setEnabled(false); // wait for server response
		// Only the playlist is requested here; its reply comes through the FileReceiveAdapter
		// registered in setupListeners.
		getConnection().writeCommand(new IDvRecvFile(getTcPlaylistFilePath()));
	}

	/**
	 * Refresh available buttons for configuration table selection
	 */
	private void refreshGui() {
		// Any selection, even of several rows, enables all three buttons; with none selected they
		// are all disabled.
		boolean hasSelection = (slideTable.getSelectedRowCount() != 0);
		
		btnDel.setEnabled(hasSelection);
		btnUp.setEnabled(hasSelection);
		btnDown.setEnabled(hasSelection);
	}
	
	/**
	 * Prepare file from table data and send it to TC
	 */
	private void save() {
		// The panel stays disabled until a code-118 command arrives. Each early return below
		// re-enables it, because no upload happens on that path.
		setEnabled(false); // wait for server response
		
		//
		// Write file based on table data
		//
		StringBuilder txtFile = new StringBuilder("<\n");
		List<Slide> slides = slideTable.getData();
		
		//
		// Validate data before saving
		//
		if (slides.isEmpty()) {
			if (JOptionPane.showConfirmDialog(
					this,
					J18N.tr("Slideshow is empty. Do you want to proceed?"),
					Application.APP_NAME, 
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) 
					!= JOptionPane.YES_OPTION) {
				setEnabled(true);
				return;
			}
		}
		
		List<String> pathList = slideTable.getPathList();
		// After the user accepts one empty path, later empty paths are not asked about again, but
		// each unknown non-empty path still prompts.
		boolean allowEmptyPath = false; // validate empty filenames if user wants
		for (Slide s : slides) {
			
			if (!allowEmptyPath && s.getMainFile().trim().isEmpty()) {
				if (JOptionPane.showConfirmDialog(
						this,
						J18N.tr("Slideshow contains an entry with empty path. Do you want to proceed?"),
						Application.APP_NAME, 
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) 
						!= JOptionPane.YES_OPTION) {
					setEnabled(true);
					return;
				}
				allowEmptyPath = true; // ask only once for empty paths
			}

			// ignore validations with empty paths
			if (!s.getMainFile().trim().isEmpty() && (pathList == null || !pathList.contains(s.getMainFile().trim()))) {
				// A non-empty trimmed path that is missing from the media list prompts the user.
				// So does any non-empty path when no listing has arrived yet (pathList null).
				if (JOptionPane.showConfirmDialog(
						this,
						J18N.tr("'%s' is not available in terminal. Do you want to proceed?", s.getMainFile().trim()),
						Application.APP_NAME, 
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) 
						!= JOptionPane.YES_OPTION) {
					setEnabled(true);
					return;
				}
			}

			// The untrimmed path is written. Example: a slide "INT_MEM/a.jpg" with duration 10 and
			// 2 repetitions becomes the line "|INT_MEM/a.jpg|10|2|".
			txtFile.append(String.format("|%s|%d|%d|\n",
					s.getMainFile(), s.getDuration(), s.getRepetitions()));
		}
		// The output is "<", one line per slide, then ">" with no trailing newline. An empty
		// slideshow gives "<\n>".
		txtFile.append(">");
		
		sendFile(txtFile.toString());
	}
	
	/**
	 * Builds the same format as save() does, with no validation or prompts.
	 */
	private String generateFileFromSlides(List<Slide> slides) {
		StringBuilder txtFile = new StringBuilder("<\n");
		for (Slide s : slides) {
			txtFile.append(String.format("|%s|%d|%d|\n",
					s.getMainFile(), s.getDuration(), s.getRepetitions()));
		}
		txtFile.append(">");
		return txtFile.toString();
	}
	
	/**
	 * Sends the playlist file and a command to reload it on the TC
	 */
	private void sendFile(String data) {
		// The local copy is written to the temporary config directory under the bare playlist
		// name, replacing any earlier copy. The terminal-side path comes from
		// getTcPlaylistFilePath.
		File file = new File(FileUtilities.getInstance().getTemporaryConfigDir(), getPlaylistFilename());
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(data);
			writer.flush();
			
			Sc504Connection connection = getConnection();
			connection.sendFile(new IDvSendFile(getTcPlaylistFilePath(), file), null);
			
			// The reload command is written only after the sendFile call has returned.
			connection.writeCommand(new IDReloadADV());
		} catch (IOException e) {
			// I/O failures reach the caller, such as the Save button's listener, as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
	
}
