/*
 * Edits a terminal's slideshow playlist over one Sc504Connection and pushes the edited list back
 * to it. Construction builds the table and buttons, registers file and command listeners, and asks
 * the terminal for the playlist file, under "APPS/" for TC_504 terminals and "CONF_DIR/"
 * otherwise. Received files are routed by name: they load the playlist into the SlideTable, fill
 * the table's list of available media paths, or record an image in StoreTerminalImage. Saving
 * turns the slides into "<", one "|file|duration|repetitions|" line each, then ">" and sends that
 * text; TC_504 terminals also get every image resent and a restart, others get a reload command.
 * The refresh flag is shared state: Delete, Up and Down follow the table selection only while it
 * is true.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.customer.PassParameter;
import br.com.alvonia.tc.server.customer.midia504.StoreTerminalImage;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDRestart;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDeleteADV;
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
import java.awt.Font;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Each instance is bound to one connection and one playlist filename, and both are fixed at
 * construction.
 */
public class Sc504SlideShowPanel extends GuiPanel {
    
    /**
     * Path and name of the last media added through the New dialog; they are handed to
     * storeImage.setPath.
     */
    String path;
    String fileName;
    
    /**
     * Running byte total of the images summed in __sendFile504; that total divided by 10 becomes
     * the ThreadFuncion name.
     */
    long size = 0;
	
	/**
	 * Set false by __disableGui and true by __enableGui; __refreshGui changes Delete, Up and Down
	 * only while this is true.
	 */
	boolean refresh;
	/**
	 * Translated text that ThreadFuncion writes into labelWaitMidia.
	 */
	String waitMidia = J18N.tr("Wait, updating medias...");
	
	
	//variaveis final
	public static final String TC_CONFIG_PATH_PREFIX_504 = "APPS/";
	/**
	 * Remote folder for non-TC_504 playlists: for a playlist "slides.conf" the terminal path is
	 * "CONF_DIR/slides.conf".
	 */
	public static final String TC_CONFIG_PATH_PREFIX = "CONF_DIR/";
	/**
	 * A received file with this name is parsed as grouped settings into the table's list of paths
	 * available on the terminal.
	 */
	public static final String ALL_MEDIAS_CONF_FILENAME = "all_medias.conf";
	/**
	 * Destination file name for a TC_504 save, sent under the APPS folder; a received file with
	 * this name is also loaded as the playlist.
	 */
	public static final String TC504_IMAGES_FILENAME = "images.cfg";
	/**
	 * A received file with this name is ignored, so it is never taken for an image.
	 */
	public static final String TC504_PREIMAGE_FILENAME = "preimg.cfg";
	 /**
	  * The three prefixes serve both as section names in all_medias.conf and as path prefixes for
	  * files on the terminal.
	  */
	 private final String INT_MEM_PREFIX_504 = "IMAGES";
	 private final String INT_MEM_PREFIX = "INT_MEM";
	 private final String SD_CARD_PREFIX = "SDCARD1";
	
	private final SlideTable slideTable;
	private final JButton btnUp;
    private final JButton btnDown;
    private final JButton btnNew = new JButton(J18N.tr("New"));
    private final JButton btnSave = new JButton(J18N.tr("Save"));
    private final JButton btnDel = new JButton(J18N.tr("Delete"));
    private final JLabel labelWaitMidia = new JLabel();
	private final Sc504Connection connection;
	private final String playlistFilename;
	
	//listar midias do terminal
	private GrouppedSettings gpSettings;
	
	/**
	 * Local index from image name to file path; New and received images fill it, and __sendFile504
	 * and Delete read it.
	 */
	private StoreTerminalImage storeImage = new StoreTerminalImage();
	

	/**
	 * Rejects a null connection or a blank playlist name before any layout work. The table sits in
	 * column 0, the button column in column 1, and the status bar in row 1. Buttons are stacked by
	 * gridy: New 0, Delete 1, Up 2, Down 3, Save 4, and a strut in row 5.
	 */
	public Sc504SlideShowPanel(Sc504Connection connection, String playlistFilename) {
		
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        if(connection == null)
            throw new IllegalArgumentException("Null connection");
        
        this.connection = connection;
        
        if(playlistFilename == null || playlistFilename.trim().isEmpty())
            throw new IllegalArgumentException("Null/empty playlist filename");
        
        this.playlistFilename = playlistFilename;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.rowWeights = new double[]{1.0};
		// Column weights 1.0 and 0.0 give all extra width to the table, so the button column keeps
		// its preferred width.
		gridBagLayout.columnWeights = new double[]{1.0, 0.0};
		
        this.setLayout(gridBagLayout);
        
        // The anonymous subclass sends every selection change to __refreshGui so the Delete, Up
        // and Down buttons track the selection.
        slideTable = new SlideTable() {
            @Override
            protected void onSelection() {
                __refreshGui();
            }
        };
        
        JScrollPane scroll_slideTable = new JScrollPane(this.slideTable);
        GridBagConstraints gbc_scroll_slideTable = new GridBagConstraints();
        gbc_scroll_slideTable.fill = GridBagConstraints.HORIZONTAL;
        gbc_scroll_slideTable.weighty = 1.0;
        gbc_scroll_slideTable.gridx = 0;
        gbc_scroll_slideTable.gridy = 0;
        gbc_scroll_slideTable.weightx=1;
        // This later assignment replaces HORIZONTAL, so the scroll pane fills its cell in both
        // directions.
        gbc_scroll_slideTable.fill = GridBagConstraints.BOTH;
                
        this.add(scroll_slideTable, gbc_scroll_slideTable);
        
        JPanel buttonPanel = new GuiPanel();
        GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
        gbc_buttonPanel.insets = new Insets(0, 5, 0, 0);
        gbc_buttonPanel.fill = GridBagConstraints.BOTH;
        gbc_buttonPanel.gridx = 1;
        gbc_buttonPanel.gridy = 0;
        this.add(buttonPanel, gbc_buttonPanel);
        
        JPanel bar = new GuiPanel();
        GridBagConstraints gbc_bar = new GridBagConstraints();
        gbc_bar.fill = GridBagConstraints.HORIZONTAL;
        gbc_bar.gridx = 0;
        gbc_bar.gridy = 1;
        this.add(bar, gbc_bar);
        
        GridBagLayout gbl_buttonPanel = new GridBagLayout();
        gbl_buttonPanel.columnWidths = new int[]{0, 0};
        gbl_buttonPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
        gbl_buttonPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        // Row 5, the strut, is the only row with weight 1.0, so extra height collects below Save
        // and keeps the buttons packed at the top.
        gbl_buttonPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        buttonPanel.setLayout(gbl_buttonPanel);
        gbc_bar.gridx = 0;
        gbc_bar.gridy = 1;
        
        labelWaitMidia.setFont(new Font("Tahoma", Font.BOLD, 12));
        bar.add(labelWaitMidia);
        labelWaitMidia.setVisible(true);
        
        GridBagConstraints gbc_btnNew = new GridBagConstraints();
        gbc_btnNew.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnNew.gridx = 0;
        gbc_btnNew.gridy = 0;
        buttonPanel.add(this.btnNew, gbc_btnNew);
        
        // The Java literal "/\\" shows as "/\", an up arrow; "\\/" below shows as "\/".
        btnUp = new JButton("/\\");
        
        this.btnUp.setEnabled(false);
        this.btnUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // -1 moves the selected rows one place up; the Down handler passes +1.
                slideTable.moveSelection(-1);
            }
        });
        
        GridBagConstraints gbc_btnUp = new GridBagConstraints();
        gbc_btnUp.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnUp.insets = new Insets(5, 0, 0, 0);
        gbc_btnUp.gridx = 0;
        gbc_btnUp.gridy = 2;
        buttonPanel.add(this.btnUp, gbc_btnUp);
        
        btnDown = new JButton("\\/");
        
        this.btnDown.setEnabled(false);
        this.btnDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                slideTable.moveSelection(1);
            }
        });
        
        GridBagConstraints gbc_btnDown = new GridBagConstraints();
        gbc_btnDown.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnDown.insets = new Insets(5, 0, 0, 0);
        gbc_btnDown.gridx = 0;
        gbc_btnDown.gridy = 3;
        buttonPanel.add(this.btnDown, gbc_btnDown);
       
        this.btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// TC_504 saves at once, then leaves Save disabled until another edit, such as
            	// Delete or New, enables it again.
            	if(getConnection().getTerminalType() == TerminalType.TC_504)
                {
                	__save();
                	btnNew.setEnabled(true);
                	btnSave.setEnabled(false);
                }
                else
                {
                	int result = JOptionPane.showConfirmDialog(null, String.format(J18N.tr("Before saving, check that the presence sensor in the terminal configuration is active. Save?")), Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // 0 is JOptionPane.YES_OPTION, so only Yes saves; No or closing the dialog
                    // does nothing.
                    if(result == 0)
                    {
                    	__save();
                    }
                }
            }
        });
        GridBagConstraints gbc_btnSave = new GridBagConstraints();
        gbc_btnSave.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnSave.insets = new Insets(5, 0, 0, 0);
        gbc_btnSave.gridx = 0;
        gbc_btnSave.gridy = 4;
        buttonPanel.add(this.btnSave, gbc_btnSave);
        
        Component verticalStrut = Box.createVerticalStrut(20);
        GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
        gbc_verticalStrut.insets = new Insets(5, 0, 0, 0);
        gbc_verticalStrut.gridx = 0;
        gbc_verticalStrut.gridy = 5;
        buttonPanel.add(verticalStrut, gbc_verticalStrut);
        // Delete starts disabled, and __refreshGui enables it once a row is selected and refresh
        // is true.
        this.btnDel.setEnabled(false);
        
        this.btnDel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
            	if(getConnection().getTerminalType() == TerminalType.TC_504)
            	{
            		// The column-0 value is read before deleteSelected removes the row, so the
            		// matching stored image can be dropped from storeImage first.
            		storeImage.deleteFile((slideTable.getValueAt(slideTable.getSelectedRow(),0)).toString());
            	}
            	
            	slideTable.deleteSelected();
            	// Enables Save so the shortened list can be sent.
            	btnSave.setEnabled(true);
            }
        });
        
        GridBagConstraints gbc_btnDel = new GridBagConstraints();
        gbc_btnDel.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnDel.insets = new Insets(5, 0, 0, 0);
        gbc_btnDel.gridx = 0;
        gbc_btnDel.gridy = 1;
        buttonPanel.add(btnDel, gbc_btnDel);
       
        
        this.btnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
            	if(getConnection().getTerminalType() == TerminalType.TC_504)
                {
            		// The onClose override only defers to the superclass.
            		AddMediaDialog dialog = new AddMediaDialog(getConnection())
                    {
                        @Override
                        protected void onClose(Object result) {
                        	super.onClose(result);
                        }
                    };
                    dialog.setLocationRelativeTo(Sc504SlideShowPanel.this);
                    dialog.setVisible(true);
                    // A new PassParameter is read after the dialog. A non-null file path appends a
                    // row with the file name in column 0 and records that name and path in
                    // storeImage, so the image can be sent on save.
                    PassParameter param = new PassParameter();
                   
                    if(param.getFilePath() != null){
                        slideTable.addRow();
                        slideTable.setValueAt(param.getFileName(), slideTable.getRowCount()-1, 0);
                        path = param.getFilePath();
                        fileName = param.getFileName();
                        storeImage.setPath(path,fileName);
                        btnNew.setEnabled(true);
                        btnSave.setEnabled(true);
                    }
                    
                }
                else
                {
                	// Non-TC_504 terminals get a blank row to be filled in the table.
                	slideTable.addRow();
                }
            }
        });
            
        // Runs last so the listeners and requests see every field already built.
        this.__init();
        
        
	}
	
	 public final Sc504Connection getConnection() {
        return this.connection;
    }
    
    public final String getPlaylistFilename() {
        return this.playlistFilename;
    }
    
    /**
     * Prefixes the playlist name with CONF_DIR/ and logs the result.
     */
    private String __getTcPlaylistFilePath() {
    	System.out.println("RETORNO: " + String.format("%s%s", TC_CONFIG_PATH_PREFIX, this.getPlaylistFilename()));
        return String.format("%s%s", TC_CONFIG_PATH_PREFIX, this.getPlaylistFilename());
    }

    
    /**
     * Same as the CONF_DIR/ variant but with the APPS/ prefix, for example "APPS/images.cfg".
     */
    private String __getTcPlaylistFilePath504() {
    	System.out.println("RETORNO IMAGE: " + String.format("%s%s", TC_CONFIG_PATH_PREFIX_504, this.getPlaylistFilename()));
        return String.format("%s%s", TC_CONFIG_PATH_PREFIX_504, this.getPlaylistFilename());
    }
    
    /**
     * Disables the controls and shows the wait label, registers listeners before the playlist
     * request so the reply can be handled, then enables the controls and hides the label.
     */
    private void __init() {
    	
    	__disableGui();
        __setupListeners();
        __requestTerminalData();
        
        __enableGui();
        
        labelWaitMidia.setVisible(false);

    }

    private void __setupListeners() {
            // Handles every file the terminal returns and chooses the action from the received
            // file's name.
            registerListener(new Sc504Connection.FileReceiveListener.FileReceiveAdapter() {
            
			// Parses the file with Playlist.load into the table while the panel is disabled. On
			// TC_504 it asks the terminal for each slide's image, reloads the table from the same
			// file, and calls storeImage.listAllName. A RuntimeException from these steps is shown
			// in an error dialog instead of being thrown.
			private void __loadPlaylistFile(File file) {
                try {
                    slideTable.setData(
                        Playlist.load(file)
                    );
                    setEnabled(false);
                    
                    if(getConnection().getTerminalType() == TerminalType.TC_504)
                    {
                    	List<Slide> slides = slideTable.getData();
                    	
                    	 for(Slide s : slides) {
                             System.out.println("Arquivo recebido do terminal: " + s.getMainFile());
                             //Pedindo todas as imagens do terminal
                             getConnection().writeCommand(
                                     new IDvRecvFile(INT_MEM_PREFIX_504+"/\\"+ s.getMainFile())
                                 );	
                        }

                    		// The table is loaded again from the same file after the image
                    		// requests have been queued.
                    		slideTable.setData(
    		                        Playlist.load(file)
    		                    );
    						storeImage.listAllName();
                    	
                    }
                    
                    setEnabled(true);
                    __refreshGui();
                }
                catch(RuntimeException ex) {
                    JOptionPane.showMessageDialog(null, String.format(J18N.tr("Error loading data: %s"), ex.getMessage()),
                        Application.APP_NAME, JOptionPane.ERROR_MESSAGE
                    );
                }
            }
			
			// Loads the grouped settings into gpSettings and turns each entry value into a
			// prefixed path: internal memory first, then SD card. For example, IMAGES entry
			// "a.jpg" becomes "IMAGES/a.jpg" and SDCARD1 entry "b.mp4" becomes "SDCARD1/b.mp4". A
			// missing section adds nothing, and an IOException is rethrown as RuntimeException.
			private List<String> __onAllMediasConf(File file) {

				List<String> pathList = new LinkedList<>();
				
                if(getConnection().getTerminalType() == TerminalType.TC_504)
                {
                	
                	//Obter a lista total de arquivos
                	 try {
 						gpSettings = GrouppedSettings.load(file);
 					} catch (IOException ex) {
 						throw new RuntimeException(ex);
 					}
                	 
                	 // TC_504 reads the IMAGES section, while the other branch reads INT_MEM, so
                	 // the two kinds of terminal get different prefixes.
                	 Settings intMemSection = gpSettings.getSection(INT_MEM_PREFIX_504);
                   	   
                   	 if(intMemSection != null) {
                   		 
                            //adiciona os arquivos internos do terminal
                            for(Map.Entry<String, String> entry : intMemSection.entrySet()) {
                            	pathList.add(INT_MEM_PREFIX_504 +"/" + entry.getValue());
                            }
                        }
           
                        Settings sdCardSection = gpSettings.getSection(SD_CARD_PREFIX);
                        //SD CART
                        if(sdCardSection != null) {
                            for(Map.Entry<String, String> entry : sdCardSection.entrySet()) {
                            	pathList.add(SD_CARD_PREFIX+"/" + entry.getValue());
                            }
                        }
                }else
                {
                	 try {
 						gpSettings = GrouppedSettings.load(file);
 					} catch (IOException ex) {
 						throw new RuntimeException(ex);
 					}
                	 
                	 Settings intMemSection = gpSettings.getSection(INT_MEM_PREFIX);
                   	   
                    
                	 if(intMemSection != null) {
                         
                         //adiciona os arquivos internos do terminal
                         for(Map.Entry<String, String> entry : intMemSection.entrySet()) {
                        	 pathList.add(INT_MEM_PREFIX +"/" + entry.getValue());
                         }
                     }
        
                     Settings sdCardSection = gpSettings.getSection(SD_CARD_PREFIX);
                     //SD CART
                     if(sdCardSection != null) {
                         for(Map.Entry<String, String> entry : sdCardSection.entrySet()) {
                        	 pathList.add(SD_CARD_PREFIX+"/" + entry.getValue());
                         }
                     	}
                	
                }

                return pathList;
            }

            // Files reported as not found are ignored. The playlist name and images.cfg load the
            // playlist, all_medias.conf sets the path list, and preimg.cfg is skipped. Any other
            // name is taken to be an image.
            @Override
            public void onFileReceived(Sc504Connection connection, RIDvRecvFile receivedFileCmd) {
                if(receivedFileCmd.isFound()) {
                    if(receivedFileCmd.getReceivedFile().getName().equals(getPlaylistFilename())) {
                        __loadPlaylistFile(receivedFileCmd.getReceivedFile());
                    }
                    else if(receivedFileCmd.getReceivedFile().getName().equals(ALL_MEDIAS_CONF_FILENAME)) {
                    	   //SETa a lista de medias, tipo paths
                         slideTable.setPathList(__onAllMediasConf(receivedFileCmd.getReceivedFile()));
                    }
                    else if(receivedFileCmd.getReceivedFile().getName().equals(TC504_IMAGES_FILENAME)) {
                    	__loadPlaylistFile(receivedFileCmd.getReceivedFile());
                    }
                    else if(!receivedFileCmd.getReceivedFile().getName().equals(TC504_PREIMAGE_FILENAME))
                    {
                    	// salva imagem 
                    	storeImage.setPath(receivedFileCmd.getReceivedFile().getPath(), receivedFileCmd.getReceivedFile().getName());       	
                    }
                }
            }
        });
        
        // Command 118 re-enables the panel and updates the selection buttons.
        this.registerSc504CommandListener((short) 118, new CommandListener() {
            @Override
            public void onCommandRead(TcConnection connection, Command command) {
            	setEnabled(true);
                __refreshGui();
            }
        });
        
        // Command 189 removes every slide on the SD card and sends the shortened playlist.
        this.registerSc504CommandListener((short) 189, new CommandListener() {
        	  @Override
              public void onCommandRead(TcConnection connection, Command command) {
        		__removePathsFromSlides(SD_CARD_PREFIX);
              }
           });
        
        // Command 187 does the same for internal memory, using IMAGES on TC_504 and INT_MEM
        // otherwise.
        this.registerSc504CommandListener((short) 187, new CommandListener() {
        	  @Override
              public void onCommandRead(TcConnection connection, Command command) {
        		  if(getConnection().getTerminalType() == TerminalType.TC_504)
        		  {
        			  __removePathsFromSlides(INT_MEM_PREFIX_504);
        		  }else
        		  {
        			__removePathsFromSlides(INT_MEM_PREFIX);
        		  }
        		
              }
           });
    }
    
    /**
     * Selects every row as a side effect and returns null for an empty table. With all rows
     * selected, indexes 0 to n-1 match selectedRows, so the loop reads each row's column-0 path in
     * order.
     */
    private List<String> __getAllPaths() {

        final int PATH_COLUMN = 0;

        // Pega os paths de todos os slides
        slideTable.selectAll();
        if (slideTable.getSelectedRows().length <= 0) {
            return null;
        }

        int[] selectedRows = slideTable.getSelectedRows();
        List<String> paths = new LinkedList<>();

        for (int i = 0; i < selectedRows.length; i++) {
            paths.add((String) slideTable.getValueAt(i, PATH_COLUMN));
        }

        return paths;
    }
    /**
     * Does nothing if the table has no data. Otherwise it drops every slide whose main file
     * contains memType anywhere, so "SDCARD1" removes "SDCARD1/x.jpg". It then reloads the table,
     * rebuilds the file text, and sends it by the route that fits the terminal type.
     */
    private void __removePathsFromSlides(String memType) {  
       if(slideTable.getData() != null){
            List<Slide> slides = slideTable.getData();
                List<Slide> tmpList = new LinkedList<>();

                for(Slide slide : slides) {
                    if(slide.getMainFile().contains(memType)) {
                        tmpList.add(slide);
                    }
                }

                // Matches are collected first and removed afterwards, because removing while
                // iterating the same list would throw ConcurrentModificationException.
                for(Slide s : tmpList)
                slides.remove(s);

                slideTable.setData(slides);
                String data = __generateFileFromSlides(slides);
                if(getConnection().getTerminalType() == TerminalType.TC_504)
                {
                	__sendFile504(data);
                	
                }else
                {
                	__sendFile(data);
                }
        }
    }
    
    /**
     * Sends one IDvRecvFile for the playlist path that fits the terminal type; the answer comes
     * back through the file listener's onFileReceived.
     */
    private void __requestTerminalData() {
        setEnabled(false);
        
        if(getConnection().getTerminalType() == TerminalType.TC_504)
        {
        	//Pedindo o arquivo images.cfg que contem a lista de imagens exibidas
        	getConnection().writeCommand(
                    new IDvRecvFile(this.__getTcPlaylistFilePath504())
                );
        }else
        {
        	getConnection().writeCommand(
        			new IDvRecvFile(this.__getTcPlaylistFilePath())
        			);
        }

        setEnabled(true);
    }
    
    /**
     * With refresh false the three buttons keep their current state whatever the selection.
     */
    private void __refreshGui() {
        boolean hasSelection = this.slideTable.getSelectedRowCount() != 0;
        
        if(refresh)
        {
	        this.btnDel.setEnabled(hasSelection);
	        this.btnUp.setEnabled(hasSelection);
	        this.btnDown.setEnabled(hasSelection);
        }
    }

    /**
     * Clears refresh first, so selection events cannot re-enable buttons while the controls are
     * off.
     */
    private void __disableGui() {
    	refresh = false;
    	
        this.btnDel.setEnabled(false);
        this.btnUp.setEnabled(false);
        this.btnDown.setEnabled(false);
        this.btnSave.setEnabled(false);
        this.btnNew.setEnabled(false);
        this.slideTable.setEnabled(false);    
        this.labelWaitMidia.setVisible(true);
    }

    /**
     * Enables only Save, New and the table; Delete, Up and Down wait for a selection through
     * __refreshGui.
     */
    private void __enableGui() {
    	refresh = true;      
        this.btnSave.setEnabled(true);
        this.btnNew.setEnabled(true);
        this.slideTable.setEnabled(true);
        this.labelWaitMidia.setVisible(true);
    }

    /**
     * Confirms an empty slideshow, then walks the slides. The first empty path prompts once, and
     * on non-TC_504 terminals each non-empty path missing from pathList prompts; with a null
     * pathList every such path prompts. Only an explicit No re-enables the panel and aborts. For
     * example, slide ("IMAGES/a.jpg", 10, 1) gives "<\n|IMAGES/a.jpg|10|1|\n>".
     */
    private void __save() {
        this.setEnabled(false);
        this.__refreshGui();
        
        StringBuilder txtFile = new StringBuilder("<\n");
        
        List<Slide> slides = this.slideTable.getData();
        
        if(slides.isEmpty()) {
            int result = JOptionPane.showConfirmDialog(this, J18N.tr("Slideshow is empty. Do you want to proceed?"),
                Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            
            if(result == JOptionPane.NO_OPTION) {
                this.setEnabled(true);
                return;
            }
        }
        
        List<String> pathList = this.slideTable.getPathList();
        boolean allowEmptyPath = false;
        
        for(Slide s : slides) {
            // allowEmptyPath makes the empty-path question appear at most once for each save.
            if(!allowEmptyPath && s.getMainFile().trim().isEmpty()) {
                int result = JOptionPane.showConfirmDialog(this, J18N.tr("Slideshow contains an entry with empty path. Do you want to proceed?"),
                    Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            
                if(result == JOptionPane.NO_OPTION) {
                    this.setEnabled(true);
                    return;
                }
                
                allowEmptyPath = true;
            }
            
           if(getConnection().getTerminalType() != TerminalType.TC_504)
           {
            	 // Compares the trimmed path, so stray spaces do not cause a false "not available"
            	 // prompt.
            	 if(!s.getMainFile().trim().isEmpty() && (pathList == null || !pathList.contains(s.getMainFile().trim()))) {
                     int result = JOptionPane.showConfirmDialog(this, J18N.tr("'%s' is not available in terminal. Do you want to proceed?", s.getMainFile().trim()),
                         Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                     
                     if(result == JOptionPane.NO_OPTION) {
                         this.setEnabled(true);
                         return;
                     }
                 }
           }
            
            
            txtFile.append(
                String.format("|%s|%d|%d|\n", s.getMainFile(), s.getDuration(), s.getRepetitions())
            );
        }
        
        txtFile.append(">");
        System.out.println(txtFile.toString());
        
        if(getConnection().getTerminalType() == TerminalType.TC_504)
        {
        	  this.__sendFile504(txtFile.toString());
        }
        else
      	{
        	this.__sendFile(txtFile.toString());
      	}
        
    }
    
    /**
     * Builds the same text as __save but without prompts or checks; __removePathsFromSlides uses
     * it after stripping slides.
     */
    private String __generateFileFromSlides(List<Slide> slides) {
        
        StringBuilder txtFile = new StringBuilder("<\n");
        
            
           for(Slide s : slides) {
                   txtFile.append(
                       String.format("|%s|%d|%d|\n", s.getMainFile(), s.getDuration(), s.getRepetitions())
                   );
           }
           
           txtFile.append(">");
           System.out.println(txtFile.toString());
           return txtFile.toString();

    }
    
    
    /**
     * Writes the text to a file named after the playlist in the temporary config folder. The data
     * is flushed before sendFile so the whole text is on disk, then the file goes to CONF_DIR/ and
     * IDReloadADV follows. An IOException is rethrown as RuntimeException.
     */
    private void __sendFile(String data) {
        File file = new File(FileUtilities.getInstance().getTemporaryConfigDir(), this.getPlaylistFilename());
        
        try(FileWriter writer = new FileWriter(file)) {
            writer.write(data);
            writer.flush();
            
            Sc504Connection connection = this.getConnection();
            connection.sendFile(new IDvSendFile(this.__getTcPlaylistFilePath(), file), null);
            connection.writeCommand(new IDReloadADV());
        }
        catch(IOException ex) {
            throw new RuntimeException(ex);
        }   
    }
    
    //variavel time pra setar o tempo necessário
    public class ThreadFuncion extends Thread {  
    	
    	/**
    	 * The thread name carries the count that run multiplies into its sleep time.
    	 */
    	public ThreadFuncion(String time) { 	  
			super(time);
			
		}
		/**
		 * Shows the wait text, then sleeps name × 3000 ms. A name of "100" gives 300000 ms, five
		 * minutes. A non-numeric name makes Integer.valueOf throw NumberFormatException.
		 */
		@Override
		public void run() {  
		    try {  
		    	labelWaitMidia.setText(waitMidia);
		        sleep(Integer.valueOf(this.getName()) * 3000);
		    } catch (InterruptedException e) {  
		       e.printStackTrace();
		    }  
		  }  
		
		}
    
    
    //ENVIO TC-504 IMG
    private void __sendFile504(String data) {
        // Writes the playlist locally and sends it as "APPS/\images.cfg". If storeImage reports
        // paths, it sends IDvDeleteADV, sums the image sizes, starts the wait thread, and resends
        // each slide's image to "IMAGES/\name". IDRestart is sent in both cases.
        File file = new File(FileUtilities.getInstance().getTemporaryConfigDir(), this.getPlaylistFilename());
        
        try(FileWriter writer = new FileWriter(file)) {
            writer.write(data);
            writer.flush();
            // The writer is closed before sendFile reads the file, and the close from
            // try-with-resources afterwards has no further effect.
            writer.close();
            Sc504Connection connection = this.getConnection();
            connection.sendFile(new IDvSendFile(TC_CONFIG_PATH_PREFIX_504+ "\\"+ TC504_IMAGES_FILENAME, file), null);
            
            System.out.println(storeImage.listAllName());
          
    			if(storeImage.listAllPath() != null)
    			{
   
					List<Slide> slides = this.slideTable.getData();
                	
                	connection.writeCommand(
                   		 new IDvDeleteADV()
                        );
                    
                    for(Slide s : slides) {
                    	    File tempFile = new File(storeImage.getPath(s.getMainFile()));
                    	    // File.length returns 0 for a path that does not exist, so an unknown
                    	    // image adds nothing to size.
                    	    size += tempFile.length();
                        }
                    System.out.println("Tamanho total dos arquivos: " + size);
                    // For example, 250000 bytes in total gives the name "25000".
                    ThreadFuncion reciveMidia = new ThreadFuncion(String.valueOf(size/10));
                    reciveMidia.start();
                    
                    for(Slide s : slides) {
    					
    					String nameFile = s.getMainFile();
                    	
    					connection.sendFile(new IDvSendFile(INT_MEM_PREFIX_504+ "/\\"+ nameFile, new File(storeImage.getPath(nameFile))), null);
                        
                    }
                    
    				
    			}
    		
             
            // The restart is sent after the playlist and any images have been queued.
            connection.writeCommand(new IDRestart());
           
            
        }
        catch(IOException ex) {
            throw new RuntimeException(ex);
        }   
    }


}
