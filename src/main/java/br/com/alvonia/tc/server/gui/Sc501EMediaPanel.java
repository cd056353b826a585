package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMedias;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMediasQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.MediaError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveAllMedias;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveMedia;
import br.com.alvonia.tc.server.util.GrouppedSettings;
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

public class Sc501EMediaPanel extends GuiPanel {
    
    private static final long serialVersionUID = 1L;
    
    public static final String ALL_MEDIAS_CONF_FILENAME = "#getmediasconf";
    private static final String INT_MEM = "INT_MEM";
    private static final String INT_MEM_TITLE = "Internal memory";
    
    private final JTable table;
    private final DefaultTableModel model;
    private final JButton btnDel;
    
    public Sc501EMediaPanel(Sc501Connection connection) {
	super(connection);
	
	if (connection == null)
	    throw new IllegalArgumentException("Connection cannot be null");
	
	setBorder(new EmptyBorder(5, 5, 5, 5));
	
	GridBagLayout gridBagLayout = new GridBagLayout();
	gridBagLayout.rowWeights = new double[]{1.0, 0.0};
	gridBagLayout.columnWeights = new double[]{1.0, 0.0};
	setLayout(gridBagLayout);
	
	table = new JTable();
	model = new DefaultTableModel(new Object[][] {},
		new String[] {J18N.tr("Storage"), J18N.tr("Name")}) {
	    
	    private static final long serialVersionUID = 1L;

	    @Override
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }
	};
	
	table.setModel(model);
	
	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    
	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		btnDel.setEnabled(table.getSelectedRow() != -1);
	    }
	});
	
	GridBagConstraints gbcTable = new GridBagConstraints();
	gbcTable.fill = GridBagConstraints.HORIZONTAL;
	gbcTable.weighty = 1.0;
	gbcTable.gridx = 0;
	gbcTable.gridy = 0;
	gbcTable.weightx = 1.0;
	gbcTable.fill = GridBagConstraints.BOTH;
	
	JScrollPane scroll = new JScrollPane(table);
	
	add(scroll, gbcTable);
	
	JPanel panel1 = new GuiPanel();
	GridBagConstraints gbcPanel1 = new GridBagConstraints();
	gbcPanel1.insets = new Insets(0, 5, 0, 0);
	gbcPanel1.fill = GridBagConstraints.BOTH;
	gbcPanel1.gridx = 1;
	gbcPanel1.gridy = 0;
	add(panel1, gbcPanel1);
	GridBagLayout gblPanel1 = new GridBagLayout();
	gblPanel1.columnWidths = new int[] {0, 0};
	gblPanel1.rowHeights = new int[] {0, 0, 0, 0, 0};
	gblPanel1.columnWeights = new double[] {0.0, Double.MIN_VALUE};
	gblPanel1.rowWeights = new double[] {0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
	panel1.setLayout(gblPanel1);
	
	JButton btnNew = new JButton(J18N.tr("New"));
	
	btnNew.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		AddMediaDialog dialog = new AddMediaDialog(getConnection()) {
		    private static final long serialVersionUID = 1L;

		    @Override
		    protected void onClose(Object result) {
			super.onClose(result);
			
			boolean fileSent = result != null && ((Boolean) result);
			
			if (fileSent)
			    Sc501EMediaPanel.this.setEnabled(false);
		    }
		};
		dialog.setLocationRelativeTo(Sc501EMediaPanel.this);
		dialog.setVisible(true);
	    }
	});
	
	GridBagConstraints gbcBtnNew = new GridBagConstraints();
	gbcBtnNew.insets = new Insets(0, 0, 5, 0);
	gbcBtnNew.fill = GridBagConstraints.HORIZONTAL;
	gbcBtnNew.gridx = 0;
	gbcBtnNew.gridy = 0;
	panel1.add(btnNew, gbcBtnNew);
	
	btnDel = new JButton(J18N.tr("Delete"));
	btnDel.setEnabled(false);
	btnDel.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		
		String[] selectedFilePaths = getSelectedFilePaths();
		
		if (selectedFilePaths == null) {
		    GuiUtils.showWarningMessage(Sc501EMediaPanel.this, J18N.tr("Please, select media first"));
		    
		}
		else {
		    int result = JOptionPane.showConfirmDialog(Sc501EMediaPanel.this, J18N.tr("Do you really want to delete selected file(s)?"),
			    Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		    
		    if (result == JOptionPane.YES_OPTION) {
			setEnabled(false);

			AbstractTcConnection connection = getConnection();

			// Files are removed one at a time, pausing between commands off the event thread
			new Thread(() -> {
			    for (String path : selectedFilePaths) {
				connection.writeCommand(new RemoveMedia(path.replaceAll("null/", "")));
				try {
				    Thread.sleep(1000);
				} catch (InterruptedException e1) {
				    e1.printStackTrace();
				}
			    }
			}).start();
		    }
		}
	    }
	});
	
	GridBagConstraints gbcBtnDel = new GridBagConstraints();
	gbcBtnDel.insets = new Insets(5, 0, 5, 0);
	gbcBtnDel.fill = GridBagConstraints.HORIZONTAL;
	gbcBtnDel.gridx = 0;
	gbcBtnDel.gridy = 1;
	panel1.add(btnDel, gbcBtnDel);

	JButton btnRemoveAll = new JButton(J18N.tr("Delete all"));
	btnRemoveAll.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		final String[] buttons = new String[]{ J18N.tr("Yes"), J18N.tr("Cancel") };
		switch(JOptionPane.showOptionDialog (null, J18N.tr("By sending this command, ALL media files in the terminal will be deleted. Do you want to continue?"),
		    null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, buttons, buttons[1]))
		{
		    case JOptionPane.YES_OPTION:
			connection.writeCommand(new RemoveAllMedias());
			init();
			break;

		    case JOptionPane.CANCEL_OPTION:
			break;
		}
	    }
	});

	GridBagConstraints gbcBtnRemoveAll = new GridBagConstraints();
	gbcBtnRemoveAll.insets = new Insets(10, 0, 5, 0);
	gbcBtnRemoveAll.fill = GridBagConstraints.HORIZONTAL;
	gbcBtnRemoveAll.gridx = 0;
	gbcBtnRemoveAll.gridy = 2;
	panel1.add(btnRemoveAll, gbcBtnRemoveAll);

	Component verticalStrut = Box.createVerticalStrut(20);
	GridBagConstraints gbcVerticalStrut = new GridBagConstraints();
	gbcVerticalStrut.gridheight = 2;
	gbcVerticalStrut.insets = new Insets(5, 0, 0, 0);
	gbcVerticalStrut.fill = GridBagConstraints.BOTH;
	gbcVerticalStrut.gridx = 0;
	gbcVerticalStrut.gridy = 2;
	panel1.add(verticalStrut, gbcVerticalStrut);
	
	JPanel panel = new GuiPanel();
	GridBagConstraints gbcPanel = new GridBagConstraints();
	gbcPanel.gridwidth = 2;
	gbcPanel.insets = new Insets(5, 0, 0, 0);
	gbcPanel.fill = GridBagConstraints.BOTH;
	gbcPanel.gridx = 0;
	gbcPanel.gridy = 1;
	add(panel, gbcPanel);
	GridBagLayout gblPanel = new GridBagLayout();
	gblPanel.columnWidths = new int[] {0, 0, 118, 0};
	gblPanel.rowHeights = new int[] {0, 0};
	gblPanel.columnWeights = new double[] {0.0, 0.0, 1.0, Double.MIN_VALUE};
	gblPanel.rowWeights = new double[] {0.0, Double.MIN_VALUE};
	panel.setLayout(gblPanel);

	Component horizontalStrut = Box.createHorizontalStrut(20);
	GridBagConstraints gbcHorizontalStrut = new GridBagConstraints();
	gbcHorizontalStrut.insets = new Insets(0, 5, 0, 0);
	gbcHorizontalStrut.fill = GridBagConstraints.BOTH;
	gbcHorizontalStrut.gridx = 2;
	gbcHorizontalStrut.gridy = 0;
	panel.add(horizontalStrut, gbcHorizontalStrut);

	init();
    }
    
    public final Sc501Connection getConnection() {
	return (Sc501Connection) getManagedObject();
    }
    
    private void init() {
	registerListeners();
	getConnection().writeCommand(new GetListMediasQ());
    }
    
    private void registerListeners() {
	
	registerSc501CommandListener("#getlistmedias", new CommandListener() {
	    
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		
		GetListMedias response = (GetListMedias) command;
		
		final String file = response.getFile();
		
		if (file.length() > 0) {
		    model.setRowCount(0);
		    
		    try {
			GrouppedSettings allMediasConf = GrouppedSettings.loadListMedias(file);

			final Settings intMemGroup = allMediasConf.getSection(INT_MEM);
			if (intMemGroup != null)
			    for (Map.Entry<String, String> entry : intMemGroup.entrySet())
				addMedia(J18N.tr(INT_MEM_TITLE), entry.getValue());

			setEnabled(true);
		    }
		    catch (IOException e) {
			GuiUtils.showErrorMessage(Sc501EMediaPanel.this,
				J18N.tr("Error parsing %s: %s",
					ALL_MEDIAS_CONF_FILENAME, e.getMessage()));
		    }
		}
	    }
	});
	
	registerSc501CommandListener("#removemedia_ok", new CommandListener() {
	    
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		getConnection().writeCommand(new GetListMediasQ());
	    }
	});

	registerSc501CommandListener("#sendmedia_error", new CommandListener() {
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		MediaError mediaError = (MediaError) command;
		Log.error(mediaError.toString());
	    }
	});

	registerSc501CommandListener("#removemedia_error", new CommandListener() {
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		Log.error(J18N.tr("Error getting media from Terminal"));
	    }
	});

	registerSc501CommandListener("#removeallmedias_error\u0000", new CommandListener() {
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		Log.error(J18N.tr("Error removing media from Terminal"));
	    }
	});

	registerSc501CommandListener("#getlistmedias_error\u0000", new CommandListener() {
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		Log.error(J18N.tr("Error getting media from Terminal"));
	    }
	});

	registerSc501CommandListener("#removeallmedias_error\u0000", new CommandListener() {
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		Log.error(J18N.tr("Error removing media from Terminal"));
	    }
	});
    }
    
    private void addMedia(String storageLocationTitle, String filePath){
	Vector<String> row = new Vector<String>();
	row.add(storageLocationTitle);
	row.add(filePath);
	
	model.addRow(row);
    }
    public void addNewMedia(String storageLocationTitle, String filePath){
	Vector<String> row = new Vector<String>();
	row.add(storageLocationTitle);
	row.add(filePath);
	
	model.addRow(row);
	model.fireTableDataChanged();
    }

    
    private String[] getSelectedFilePaths() {
	if (table.getSelectedRow() == -1)
	    return null;
	
	int[] selectedRows = table.getSelectedRows();
	String[] paths = new String[selectedRows.length];
	
	for (int i = 0; i < selectedRows.length; i++) {
	    Slide s = getSlide(selectedRows[i]);
	    paths[i] = String.format("%s/%s", s.getMemory(),
		    s.getMainFile());
	}
	
	return paths;
    }
    
    private Slide getSlide(int row) {
	Slide ep = new Slide();
	ep.setMainFile((String) table.getModel().getValueAt(row, 1));
	return ep;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	btnDel.setEnabled(enabled && table.getSelectedRow() != -1);
    }
    
    @Override
    public String toString() {
	return String.format("%s#%d", getClass().getSimpleName(), hashCode());
    }
}
