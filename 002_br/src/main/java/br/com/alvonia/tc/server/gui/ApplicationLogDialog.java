/*
 * A modal Swing dialog lists the entries of a DbLogStream in a table through
 * DbLogStreamTableModel, filtered by one tag and a set of log levels, and lets the user export
 * them to HTML or CSV or delete old or all entries. The constructor builds the grid layout and
 * wires the tag combo and the level checkboxes to updateFilters. updateFilters pushes the tag and
 * the shown and hidden level sets into the model, then reloads it on a worker thread. Reloads and
 * exports each run on a new thread behind an indeterminate progress dialog and post their UI work
 * through Application.EVENT_LOOP.invokeLater. The static lastExportDir is shared by both export
 * buttons and by every instance of the dialog.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.LogView;
import br.com.alvonia.tc.server.log.DbLogStream;
import br.com.alvonia.tc.server.log.DbLogStreamTableModel;
import br.com.alvonia.tc.server.log.HtmlLogExporter;
import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class ApplicationLogDialog extends JDialog {
	
	/**
	 * Age limit for "Clear old entries". It appears in the confirmation text and is multiplied by
	 * 86400000L, so 30 days gives a cutoff 2,592,000,000 ms before now. That value fits only
	 * because the product is computed as a long.
	 */
	private final static long LOG_MAX_AGE_DAYS = 30;
	
	/**
	 * Checkbox that carries the level it stands for, so getFilter can turn a set of boxes into
	 * level arrays without mapping each box by hand.
	 */
	private static class LogLevelCheckBox extends JCheckBox {
		
		private final Log.LogLevel logLevel;
		
		public LogLevelCheckBox(String text, Log.LogLevel logLevel) {
			super(text);
			this.logLevel = logLevel;
		}
		
		public Log.LogLevel getLogLevel() {
			return logLevel;
		}
	}
	
	/**
	 * Item of the tag combo box. title is the text the custom renderer shows, and tag is the value
	 * handed to logModel.setTag. The leading "All" item has a translated title and a null tag.
	 */
	private static class TagEntry {
		
		/* Should be cell renderer instead. */
		public final String title;
		/**
		 * Passed unchanged to logModel.setTag by updateFilters; it is null for the "All" item.
		 */
		public final String tag;
		
		public TagEntry(String title, String tag) {
			this.title = title;
			this.tag = tag;
		}
		
		/**
		 * For real tags the display text is the tag itself, so tag "db" is shown as "db".
		 */
		public TagEntry(String tag) {
			this(tag, tag);
		}
	}
	
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Stream given to the constructor. It backs logModel and receives the delete calls, while the
	 * tag list is read from Application.getDbLogStream().
	 */
	private final DbLogStream dbLogStream;
	private final LogLevelCheckBox chkInfo;
	private final LogLevelCheckBox chkDebug;
	private final LogLevelCheckBox chkWarning;
	private final LogLevelCheckBox chkError;
	
	private final JTable logTable;
	/**
	 * Table model that updateFilters configures and reloads. Its columns and rows are what the
	 * table shows and what the CSV export writes, and its entry list is what the HTML export
	 * writes.
	 */
	private final DbLogStreamTableModel logModel;
	private final JButton btnExport;
	private final JButton btnExportCSV;
	private final JComboBox<TagEntry> cmbTag;
	private JButton btnClearOld;
	private JButton btnClear;
	
	/**
	 * Start folder for both file choosers. It begins at the user's home directory and is replaced
	 * by the parent of each approved file, so a second export opens where the first one saved.
	 * Being static, it outlives the dialog.
	 */
	private static File lastExportDir = new File(System.getProperty("user.home"));
	

	/**
	 * Create the dialog.
	 */
	public ApplicationLogDialog(DbLogStream dbLogStream) {
		// Fields are assigned before any component is built, because later listeners and
		// updateFilters read dbLogStream, logModel and the checkboxes.
		this.dbLogStream = dbLogStream;
		
		setModal(true);
		setTitle(J18N.tr("Application log"));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Row 0 holds the filters and buttons at natural height, and row 1 holds the table with
		// all spare height. Column 0, the tag filter, takes all spare width while the four button
		// columns keep their preferred size.
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.rowWeights = new double[]{0.0, 1.0};
		gbl_contentPanel.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, 0.0};
		contentPanel.setLayout(gbl_contentPanel);
		
		// One listener is shared by all four level checkboxes, so any click re-runs the whole
		// filter and reload.
		ActionListener updateFilterListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateFilters();
				
			}
		};
		
		JPanel filterPanel = new GuiPanel();
		GridBagConstraints gbc_filterPanel = new GridBagConstraints();
		gbc_filterPanel.fill = GridBagConstraints.BOTH;
		gbc_filterPanel.gridx = 0;
		gbc_filterPanel.gridy = 0;
		contentPanel.add(filterPanel, gbc_filterPanel);
		GridBagLayout gbl_filterPanel = new GridBagLayout();
		gbl_filterPanel.columnWidths = new int[]{0, 0, 0};
		gbl_filterPanel.rowHeights = new int[]{0, 0};
		gbl_filterPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_filterPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		filterPanel.setLayout(gbl_filterPanel);
		
		JLabel lblTag = new JLabel(J18N.tr("Tag"));
		GridBagConstraints gbc_lblTag = new GridBagConstraints();
		gbc_lblTag.insets = new Insets(0, 0, 0, 5);
		gbc_lblTag.gridx = 0;
		gbc_lblTag.gridy = 0;
		filterPanel.add(lblTag, gbc_lblTag);
		
		// The array is one longer than the tag list so the "All" item sits at index 0. Tags
		// ["net", "db"] give three items: "(All)" with a null tag, then "net" and "db".
		List<String> tagList = Application.getDbLogStream().getTags();
		TagEntry[] tags = new TagEntry[tagList.size() + 1];
		tags[0] = new TagEntry(String.format("(%s)", J18N.tr("All")), null);
		int i = 1;
		for (String strTag: tagList) {
			tags[i] = new TagEntry(strTag);
			i++;
		}
		cmbTag = new JComboBox<TagEntry>();
		// Renders TagEntry.title instead of the object's toString. A null value, which the combo
		// may pass for an empty selection, gets blank text.
		cmbTag.setRenderer(new DefaultListCellRenderer() {
			
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				TagEntry tagEntry = (TagEntry)value;
				
				// Special cases.
				if(tagEntry == null) {
					component.setText("");
				}
				else {
					component.setText(tagEntry.title);
				}
				
				return component;
			}
		});
		// The model is set before the item listener is added, so filling the combo and its default
		// selection of index 0 start no reload. The constructor triggers the first reload
		// explicitly at its end.
		cmbTag.setModel(new DefaultComboBoxModel<>(tags));
		cmbTag.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires a DESELECTED event for the old item and a SELECTED
				// event for the new one. Only the latter is handled, so each change reloads once.
				if(e.getStateChange() == ItemEvent.SELECTED) {
					updateFilters();
				}
			}
			
		});
		GridBagConstraints gbc_cmbTag = new GridBagConstraints();
		gbc_cmbTag.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbTag.gridx = 1;
		gbc_cmbTag.gridy = 0;
		filterPanel.add(cmbTag, gbc_cmbTag);
		
		// The checkbox panel sits in column 1 of the content grid, to the right of the tag filter.
		JPanel checkBoxPanel = new JPanel();
		GridBagConstraints gbc_checkBoxPanel = new GridBagConstraints();
		gbc_checkBoxPanel.fill = GridBagConstraints.BOTH;
		gbc_checkBoxPanel.insets = new Insets(0, 5, 0, 0);
		gbc_checkBoxPanel.gridx = 1;
		gbc_checkBoxPanel.gridy = 0;
		contentPanel.add(checkBoxPanel, gbc_checkBoxPanel);
		GridBagLayout gbl_checkBoxPanel = new GridBagLayout();
		gbl_checkBoxPanel.columnWidths = new int[] {0, 0, 0, 0, 0};
		gbl_checkBoxPanel.rowHeights = new int[]{0, 0};
		gbl_checkBoxPanel.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE};
		gbl_checkBoxPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		checkBoxPanel.setLayout(gbl_checkBoxPanel);
		
		// INFO, WARNING and ERROR start checked. Any box unchecked at construction ends up in the
		// hidden levels of the first load.
		chkInfo = new LogLevelCheckBox(J18N.tr("INFO"), Log.LogLevel.INFO);
		chkInfo.setSelected(true); // XXX Hardcoded
		chkInfo.addActionListener(updateFilterListener);
		GridBagConstraints gbc_chkInfo = new GridBagConstraints();
		gbc_chkInfo.anchor = GridBagConstraints.WEST;
		gbc_chkInfo.insets = new Insets(0, 0, 0, 5);
		gbc_chkInfo.gridx = 0;
		gbc_chkInfo.gridy = 0;
		checkBoxPanel.add(chkInfo, gbc_chkInfo);
		
		chkDebug = new LogLevelCheckBox(J18N.tr("DEBUG"), Log.LogLevel.DEBUG);
		// DEBUG is checked and shown only when Application.DEBUG_ENABLED is set. Otherwise the box
		// is hidden and unchecked, so getFilter always lists DEBUG as hidden and the user cannot
		// change that.
		chkDebug.setSelected(Application.DEBUG_ENABLED);
		chkDebug.addActionListener(updateFilterListener);
		chkDebug.setVisible(Application.DEBUG_ENABLED);
		GridBagConstraints gbc_chkDebug = new GridBagConstraints();
		gbc_chkDebug.anchor = GridBagConstraints.WEST;
		gbc_chkDebug.insets = new Insets(0, 0, 0, 5);
		gbc_chkDebug.gridx = 1;
		gbc_chkDebug.gridy = 0;
		checkBoxPanel.add(chkDebug, gbc_chkDebug);
		
		chkWarning = new LogLevelCheckBox(J18N.tr("WARNING"), Log.LogLevel.WARNING);
		chkWarning.setSelected(true); // XXX Hardcoded.
		chkWarning.addActionListener(updateFilterListener);
		GridBagConstraints gbc_chkWarning = new GridBagConstraints();
		gbc_chkWarning.anchor = GridBagConstraints.WEST;
		gbc_chkWarning.insets = new Insets(0, 0, 0, 5);
		gbc_chkWarning.gridx = 2;
		gbc_chkWarning.gridy = 0;
		checkBoxPanel.add(chkWarning, gbc_chkWarning);

		
		chkError = new LogLevelCheckBox(J18N.tr("ERROR"), Log.LogLevel.ERROR);
		chkError.setSelected(true); // XXX Hardcoded
		chkError.addActionListener(updateFilterListener);
		GridBagConstraints gbc_chkError = new GridBagConstraints();
		gbc_chkError.anchor = GridBagConstraints.WEST;
		gbc_chkError.gridx = 3;
		gbc_chkError.gridy = 0;
		checkBoxPanel.add(chkError, gbc_chkError);
		
		btnExport = new JButton(J18N.tr("Export HTML") + "...");
		btnExport.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Asks before overwriting an existing file. Yes approves; No or closing the prompt
				// keeps the chooser open to pick another name; Cancel closes the chooser as
				// cancelled.
				final JFileChooser fileChooser = new JFileChooser() {
					@Override
					public void approveSelection() {
						File f = getSelectedFile();
						if (f.exists()) {
							int result = JOptionPane.showConfirmDialog(this,J18N.tr("The file exists, overwrite?"), J18N.tr("Confirm overwrite"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
							switch(result) {
								case JOptionPane.YES_OPTION:
									super.approveSelection();
									return;
								case JOptionPane.NO_OPTION:
									return;
								case JOptionPane.CLOSED_OPTION:
									return;
								case JOptionPane.CANCEL_OPTION:
									cancelSelection();
									return;
							}
						}
						// A file that does not exist yet is approved without a prompt.
						super.approveSelection();
					}
				};
				fileChooser.setCurrentDirectory(lastExportDir);
				// The filter only limits what the chooser lists; this handler adds no ".html" to
				// the chosen name.
				fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("HTML file"), "html"));
				int result = fileChooser.showSaveDialog(ApplicationLogDialog.this);
				if(result == JFileChooser.APPROVE_OPTION) {
					File outputFile = fileChooser.getSelectedFile();
					lastExportDir = outputFile.getParentFile();
					HtmlLogExporter logExporter = HtmlLogExporter.getInstance();
					// Entries are taken from logModel, not read from the stream directly.
					List<? extends Log.LogEntry> logEntries = logModel.getLogEntries();
					// The write runs on a worker thread so the dialog stays responsive.
					exportProgress(logExporter, logEntries, outputFile);
				}
				
				
			}
		});
		GridBagConstraints gbc_btnExport = new GridBagConstraints();
		gbc_btnExport.insets = new Insets(0, 5, 0, 0);
		gbc_btnExport.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnExport.gridx = 2;
		gbc_btnExport.gridy = 0;
		contentPanel.add(btnExport, gbc_btnExport);
		
		logModel = new DbLogStreamTableModel(dbLogStream);
		logTable = new JTable();
		logTable.setModel(logModel);
		// Makes the table fill the scroll pane's height even when it has few rows.
		logTable.setFillsViewportHeight(true);
		// Tag column is centred, and a tag whose text is null shows a gray "(none)". A foreground
		// set on a DefaultTableCellRenderer is stored as the colour for later unselected cells
		// too, so the other branch must set it back to Button.foreground.
		logTable.setDefaultRenderer(DbLogStreamTableModel.LogTag.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				
				DbLogStreamTableModel.LogTag logTag = (DbLogStreamTableModel.LogTag)value;
				if(logTag.toString() == null) {
					label.setText(String.format("(%s)", J18N.tr("none")));
					label.setForeground(Color.GRAY);
				}
				else {
					label.setText(logTag.toString());
					label.setForeground(UIManager.getColor("Button.foreground"));
				}
				
				return label;
			}
			
		});
		// Dates are shown as year-month-day with 24-hour time and seconds. The single
		// SimpleDateFormat instance belongs to this renderer.
		logTable.setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {

			private final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				
				Date date = (Date)value;
				label.setText(SDF.format(date));
				
				return label;
			}
			
		});
		// Plain text cells keep the text set by the superclass. Only null gets the gray "(none)",
		// and the colour is reset for the same reason as in the tag renderer.
		logTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				if(value == null) {
					label.setText(String.format("(%s)", J18N.tr("none")));
					label.setForeground(Color.GRAY);
				}
				else {
					label.setForeground(UIManager.getColor("Button.foreground"));
				}
				
				return label;
			}
			
		});
		// Level column: each known level gets its LogView colour and its getLabel text. Any other
		// constant falls back to LogView.FG_COLOR.
		logTable.setDefaultRenderer(Log.LogLevel.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				
				if(value == null) {
					// Should never happen.
					label.setText(String.format("(%s)", J18N.tr("none")));
					label.setForeground(Color.GRAY); // XXX Hardcoded.
				}
				else {
					Log.LogLevel level = (Log.LogLevel)value;
					Color fg;
					switch(level) {
						case DEBUG:
							fg = LogView.FG_DEBUG;
							break;
						case INFO:
							fg = LogView.FG_INFO;
							break;
						case WARNING:
							fg = LogView.FG_WARNING;
							break;
						case ERROR:
							fg = LogView.FG_ERROR;
							break;
						default:
							fg = LogView.FG_COLOR;
							break;
					}
					label.setText(level.getLabel());
					label.setForeground(fg);
				}
				
				return label;
			}
		});
		
		btnExportCSV = new JButton(J18N.tr("Export CSV") + "...");
		btnExportCSV.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				final JFileChooser fileChooser = new JFileChooser() {
					@Override
					public void approveSelection() {
						// The prompt checks the name with ".csv" appended when missing, which is
						// the file exportToCSV will write; typing "log" checks "log.csv". The
						// selection itself keeps the typed name.
						File f = getSelectedFile().getName().endsWith(".csv") ? getSelectedFile() : new File(getSelectedFile() + ".csv");
						if (f.exists()) {
							int result = JOptionPane.showConfirmDialog(this,J18N.tr("The file exists, overwrite?"), J18N.tr("Confirm overwrite"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
							switch(result) {
								case JOptionPane.YES_OPTION:
									super.approveSelection();
									return;
								case JOptionPane.NO_OPTION:
									return;
								case JOptionPane.CLOSED_OPTION:
									return;
								case JOptionPane.CANCEL_OPTION:
									cancelSelection();
									return;
							}
						}
						super.approveSelection();
					}
				};
				fileChooser.setCurrentDirectory(lastExportDir);
				fileChooser.setFileFilter(new FileNameExtensionFilter(J18N.tr("CSV Files"), "csv"));
				int result = fileChooser.showSaveDialog(ApplicationLogDialog.this);
				if(result == JFileChooser.APPROVE_OPTION) {
					File outputFile = fileChooser.getSelectedFile();
					// Parent of the typed name; the extension added later does not change the
					// folder.
					lastExportDir = outputFile.getParentFile();
					// Prints the chosen path to standard output.
					System.out.println(outputFile.getAbsolutePath());
					// exportToCSV adds ".csv" unless the name already ends in it.
					exportToCSV(logTable, outputFile.getAbsolutePath());
				}			
			}
		});
		GridBagConstraints gbc_btnExportCSV = new GridBagConstraints();
		gbc_btnExportCSV.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnExportCSV.insets = new Insets(0, 5, 0, 0);
		gbc_btnExportCSV.gridx = 3;
		gbc_btnExportCSV.gridy = 0;
		contentPanel.add(btnExportCSV, gbc_btnExportCSV);
		
		btnClearOld = new JButton(J18N.tr("Clear old entries") + "...");
		btnClearOld.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The %d in the message is filled with LOG_MAX_AGE_DAYS.
				int result = JOptionPane.showConfirmDialog(ApplicationLogDialog.this, J18N.tr("Log entries older than %d days will be deleted. Proceed?", LOG_MAX_AGE_DAYS), Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if(result == JOptionPane.YES_OPTION) {
					// 86400000 ms per day
					long minDateTimestamp = new Date().getTime() - (86400000L * LOG_MAX_AGE_DAYS);
					Date minDate = new Date(minDateTimestamp);
					
					// Deletes through the constructor's stream, then reloads logModel directly in
					// this handler, without the progress dialog that updateFilters uses.
					getDbLogStream().deleteEntriesOlderThan(minDate);
					
					logModel.reload();
				}
			}
		});
		GridBagConstraints gbc_btnClearold = new GridBagConstraints();
		gbc_btnClearold.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnClearold.insets = new Insets(0, 6, 0, 0);
		gbc_btnClearold.gridx = 4;
		gbc_btnClearold.gridy = 0;
		contentPanel.add(btnClearOld, gbc_btnClearold);
		
		btnClear = new JButton(J18N.tr("Clear all") + "...");
		btnClear.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int result = JOptionPane.showConfirmDialog(ApplicationLogDialog.this, J18N.tr("All log entries will be deleted. Proceed?"), Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if(result == JOptionPane.YES_OPTION) {
					
					// "Clear all" is done as a delete of entries older than the current moment.
					getDbLogStream().deleteEntriesOlderThan(new Date());
					
					logModel.reload();
				}
			}
		});
		// Clear all is only visible when debug is enabled.
		btnClear.setVisible(Application.DEBUG_ENABLED);
		GridBagConstraints gbc_btnClear = new GridBagConstraints();
		gbc_btnClear.insets = new Insets(0, 5, 0, 0);
		gbc_btnClear.gridx = 4;
		gbc_btnClear.gridy = 0;
		contentPanel.add(btnClear, gbc_btnClear);
		
		// The table spans all five columns of row 1 and takes the extra space in both directions.
		JScrollPane scrollPane = new JScrollPane(logTable);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(5, 0, 0, 0);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		gbc_scrollPane.gridwidth = 5;
		contentPanel.add(scrollPane, gbc_scrollPane);
		
		// Escape closes and disposes the dialog from any focused component in it.
		getRootPane().registerKeyboardAction(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		
		
		// First filter push and load. It runs last because updateFilters reads the combo, the
		// checkboxes and logModel; pack then sizes the dialog to its preferred size.
		updateFilters();
		pack();
	}
	
	/**
	 * Stream the dialog deletes from; the method is final so subclasses cannot swap it.
	 */
	public final DbLogStream getDbLogStream() {
		return dbLogStream;
	}
	
	/**
	 * Returns the levels of the boxes whose selected state equals selected, in argument order.
	 * Called once with true and once with false, it splits the four levels into shown and hidden
	 * with none in both. For example, INFO and WARNING checked give shown [INFO, WARNING] and
	 * hidden [DEBUG, ERROR]. If no box matches, the result is an empty array.
	 */
	private Log.LogLevel[] getFilter(boolean selected, LogLevelCheckBox... checkboxes) {
		List<Log.LogLevel> logLevelList = new LinkedList<>();
		for(LogLevelCheckBox checkBox: checkboxes) {
			if(checkBox.isSelected() == selected) {
				logLevelList.add(checkBox.getLogLevel());
			}
		}
		// toArray fills this exact-size array and returns it.
		Log.LogLevel[] filter = new Log.LogLevel[logLevelList.size()];

		return logLevelList.toArray(filter);
	}
	
	/**
	 * Runs on every tag or checkbox change and once from the constructor. The combo starts with
	 * the "All" item selected and this code never clears the selection, so tagEntry is read
	 * without a null check.
	 */
	private void updateFilters() {
		TagEntry tagEntry = (TagEntry)cmbTag.getSelectedItem();
		logModel.setTag(tagEntry.tag);
		logModel.setShownLevels(getFilter(true, chkDebug, chkInfo, chkWarning, chkError));
		logModel.setHiddenLevels(getFilter(false, chkDebug, chkInfo, chkWarning, chkError));
		// Settings are applied before the reload so the worker thread loads with them.
		createProgress();
	}
	
	/**
	 * Shows a modal indeterminate progress dialog and reloads the model on a new thread named
	 * log-fetch-thread. A task posted to Application.EVENT_LOOP shows the dialog, and the reload
	 * runs on the worker. After a one second pause another posted task fires a structure change so
	 * the table rebuilds its columns and rows. The finally block hides the dialog in every
	 * outcome, and each call starts its own thread and dialog.
	 */
	private void createProgress() {
		final JDialog dlg = new JDialog(this, J18N.tr("Loading log"), true);
	    final JProgressBar dpb = new JProgressBar();
	    Runnable runnable = new Runnable() {
	    	
	    	
            public void run() {
            	try {
            	// Showing is posted rather than done here, because setVisible(true) on a modal
            	// dialog blocks its caller until the dialog is hidden.
            	Application.EVENT_LOOP.invokeLater(new Runnable() {

					
					public void run() {
						dpb.setIndeterminate(true);
		                dlg.add(BorderLayout.CENTER, dpb);
		                // Closing from the title bar is ignored, so only the worker hides the
		                // dialog.
		                dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			            dlg.setSize(300, 50);
			            dlg.setLocationRelativeTo(ApplicationLogDialog.this);
		                dlg.setVisible(true);
					}
					
				});
                
                
                // Loads on the worker; the table learns of the new data only through the later
                // structure change.
                logModel.reload(false);
                // One second pause before notifying the table, so the progress dialog stays up at
                // least that long after the load.
                Thread.sleep(1000);
                Application.EVENT_LOOP.invokeLater(new Runnable() {
					
					
					public void run() {
						logModel.fireTableStructureChanged();
					}
				});
            	}
            	catch(InterruptedException ex) {
            		ex.printStackTrace();
            	}
            	finally {
                dlg.setVisible(false);
            	}
            }
	    };
	    Thread fetchThread = new Thread(runnable);
	    fetchThread.setName("log-fetch-thread");
	    fetchThread.start();
	}
	/**
	 * Same worker pattern as createProgress, used for the HTML export. The exporter writes the
	 * given entries to outputFile, then a success message and, after one second, a table structure
	 * change are posted. An IOException is reported in an error dialog instead, and the progress
	 * dialog is hidden in every case. This thread gets no custom name.
	 */
	private void exportProgress(final HtmlLogExporter logExporter, final List<? extends Log.LogEntry> logEntries, final File outputFile) {
		final JDialog dlg = new JDialog(this, "Exportando Log", true);
	    final JProgressBar dpb = new JProgressBar();
	    Runnable runnable = new Runnable() {
	    	
	    	
            public void run() {
            	try {
            	Application.EVENT_LOOP.invokeLater(new Runnable() {

					
					public void run() {
						dpb.setIndeterminate(true);
		                dlg.add(BorderLayout.CENTER, dpb);
		                dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			            dlg.setSize(300, 50);
			            dlg.setLocationRelativeTo(ApplicationLogDialog.this);
		                dlg.setVisible(true);
					}
					
				});
            	
                // Runs on the worker thread; an IOException here skips the success message and the
                // structure change.
                logExporter.export(logEntries, outputFile);
                Application.EVENT_LOOP.invokeLater(new Runnable() {
					
					
					public void run() {
						JOptionPane optionPane = new JOptionPane(J18N.tr("Log successfully exported to %s", outputFile.getAbsolutePath()));
						JDialog myDialog = optionPane.createDialog(ApplicationLogDialog.this, J18N.tr("Message"));
						myDialog.setModal(true);
						myDialog.setVisible(true);
					}
				});
                // The success message is already queued, so this pause only delays the table
                // refresh.
                Thread.sleep(1000);
                Application.EVENT_LOOP.invokeLater(new Runnable() {
					
					
					public void run() {
						logModel.fireTableStructureChanged();
					}
				});
            	}
            	catch(IOException ex) {
            		// The failure is posted through the event loop with the exception's message
            		// text.
            		Application.EVENT_LOOP.invokeLater(new Runnable() {

    					
    					public void run() {
    				    	GuiUtils.showErrorMessage(ApplicationLogDialog.this, J18N.tr("Failure exporting log: %s", ex.getMessage()));
    					}
					});
            		
            	}
            	catch(InterruptedException ex) {
            		ex.printStackTrace();
            	}
            	finally {
                dlg.setVisible(false);
            	}
            }
	    };
	    Thread fetchThread = new Thread(runnable);
	    fetchThread.start();
	}
	
	/**
	 * Writes the table model as semicolon-separated text on a worker thread, using the same
	 * progress, message and refresh pattern as exportProgress. The header row holds the column
	 * names, followed by one line per model row. Every value, including the last in a line, is
	 * followed by ";" and each line ends in "\n", so columns "Level" and "Message" give the header
	 * "Level;Message;". Rows follow the model's order, not the table's view order.
	 */
	public void exportToCSV(final JTable tableToExport, final String pathToExportTo) {
		final JDialog dlg = new JDialog(this, "Exportando Log", true);
		final JProgressBar dpb = new JProgressBar();
		Runnable runnable = new Runnable() {


			public void run() {
				try {
					Application.EVENT_LOOP.invokeLater(new Runnable() {


						public void run() {
							dpb.setIndeterminate(true);
							dlg.add(BorderLayout.CENTER, dpb);
							dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
							dlg.setSize(300, 50);
							dlg.setLocationRelativeTo(ApplicationLogDialog.this);
							dlg.setVisible(true);
						}

					});
					

					TableModel model = tableToExport.getModel();
					// Appends ".csv" unless the path already ends with it, matching the check in
					// the chooser.
					FileWriter csv = new FileWriter(pathToExportTo.endsWith(".csv") ? pathToExportTo : pathToExportTo + ".csv");

					for (int i = 0; i < model.getColumnCount(); i++) {
						csv.write(model.getColumnName(i) + ";");
					}

					csv.write("\n");

					for (int i = 0; i < model.getRowCount(); i++) {
						for (int j = 0; j < model.getColumnCount(); j++) {
							// String.valueOf writes null as "null" and any other object by its
							// toString, so dates here do not use the table's date format.
							csv.write(String.valueOf(model.getValueAt(i,j)) + ";");
						}
						csv.write("\n");
					}
					// Marker printed to standard output once all rows are written.
					System.out.println("sucesso");
					// The writer is closed after all rows are written and before the success
					// message is queued.
					csv.close();
					Application.EVENT_LOOP.invokeLater(new Runnable() {


						public void run() {
							JOptionPane optionPane = new JOptionPane(J18N.tr("Log successfully exported to %s", pathToExportTo));
							JDialog myDialog = optionPane.createDialog(ApplicationLogDialog.this, J18N.tr("Message"));
							myDialog.setModal(true);
							myDialog.setVisible(true);
						}
					});
					Thread.sleep(1000);
					Application.EVENT_LOOP.invokeLater(new Runnable() {


						public void run() {
							// Posted after the pause, as in the other workers.
							logModel.fireTableStructureChanged();
						}
					});
				}
				catch(IOException ex) {
					Application.EVENT_LOOP.invokeLater(new Runnable() {


						public void run() {
							// ex is the catch parameter, usable in the inner class because it is
							// never reassigned.
							GuiUtils.showErrorMessage(ApplicationLogDialog.this, J18N.tr("Failure exporting log: %s", ex.getMessage()));
						}
					});

				}
				catch(InterruptedException ex) {
					ex.printStackTrace();
				}
				finally {
					dlg.setVisible(false);
				}
			}
		};
		Thread fetchThread = new Thread(runnable);
		fetchThread.start();
	}

	
}
