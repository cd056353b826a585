package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMedias;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class Sc501EMediaValidation {
    
    
    private final int NUMBER_MAX_FILES= 10;// Max number of files in the terminal
    private final int NUMBER_MAX_CHARACTERS= 30;// Max number of characters of a filename in the terminal
    private final int MAX_HEIGHT_IMG=240;// Max height resolution of the image accepted by the terminal
    private final int MAX_WIDTH_IMG= 320;// Max width resolution of the image accepted by the terminal
    private final int MAX_FILE_SIZE=45000;// Max file size accepted in bytes by the terminal
    GuiPanel guiPanel= new GuiPanel();// Panel used to register the command listeners
    private int numberFileInTerminal;// represents the number of files in the terminal
    private List<String> filesWithCharactersExceeded=new ArrayList<String>(); // List of violating files on the number of characters
    private List<String> filesWithMidiaResolutionExceede=new ArrayList<String>(); // List of violating files in the image resolution
    private List<String> filesWithFileSizeExceede=new ArrayList<String>();// List of violating files in the file size
    private List<String> filesWithFileInTerminal =new ArrayList<String>();// List of violating files when the file exists in the terminal
    private String filaInTerminal;// Represents the files in the terminal
   
    // Constructor
    public Sc501EMediaValidation(){
	registerListener();
    }
     /**
	 * method to check if the number of files in the terminal + files that will
	 * be sent is greater than the maximum accepted by the terminal
	 * @param numberFiles number of files that will be sent
	 * @return true if the maximum is exceeded
	 */
    public boolean isNumberOfImagesExceeded(int numberFiles){
	return numberFileInTerminal+numberFiles>NUMBER_MAX_FILES;
	    
    }
    
    /**
	 * method to check if the file name is greater than the maximum accepted
	 * by the terminal
	 * @param file 
	 * @return true if the file name is too long
	 */
    
    private boolean isNumberOfCharactersExceeded(File file){
	boolean charactersExceeded = file.getName().length()>NUMBER_MAX_CHARACTERS;
	if (charactersExceeded)
    	filesWithCharactersExceeded.add(file.getName());
	return charactersExceeded;
    }
    
    /**
	 * method to check if the resolution of the image file is greater than the
	 * maximum resolution accepted by the terminal
	 * @param file 
	 * @return true if the resolution is too high
	 */
    
    private boolean isMidiaResolutionExceeded(File file){
	try {
	    BufferedImage fileImg = ImageIO.read(file);
	    if (fileImg == null)
		return false;
	    int widthFileImg = fileImg.getWidth();
	    int heightFileImg = fileImg.getHeight();
	    boolean resolutionExceeded = widthFileImg >MAX_WIDTH_IMG || heightFileImg>MAX_HEIGHT_IMG;
	    if (resolutionExceeded)
	    	filesWithMidiaResolutionExceede.add(file.getName());	    
	    return resolutionExceeded;
	} catch (IOException e) {
	    Log.debug("fails to generate in midiaResolutionExceeded()", e);
	    return false;
	}
	    
    }
    
    /**
	 * method to check if the file size of an image is greater than the maximum
	 * accepted by the terminal
	 * @param file 
	 * @return true if the file is too large
	 */
    private boolean isFileSizeExceeded(File file){
	boolean fileSizeExceeded=file.length()>MAX_FILE_SIZE;
	if (fileSizeExceeded)
	    filesWithFileSizeExceede.add(file.getName());
	return fileSizeExceeded;
    }
    
    /**
	 * Method to check if the number of characters, the image resolution, the
	 * file size or the file name break the limits of TC406E and TC506E
	 * terminals
	 * @param file 
	 * @param terminalType
	 * @return true if any limit is broken
	 */
    public boolean IsfilesExceeded(File file,TerminalType terminalType){
	if (isTc406EOrTC506E(terminalType)) {
    	    boolean validationNumberOfChar= isNumberOfCharactersExceeded(file);
    	    boolean validationMediaResolution = isMidiaResolutionExceeded(file);
    	    boolean validationFileSize=isFileSizeExceeded(file);
	    boolean validationName=isNameInTerminal(file);
	    return validationNumberOfChar || validationFileSize|| validationMediaResolution || validationName;
	}
	return false;
    }
    
    /**
	 * Method to check if the image file name already exists on the terminal
	 * @param file 
	 * @return true if the name is already in the terminal
	 */
    private boolean isNameInTerminal(File file){
	if (file != null) {
	    boolean existFileInTerminal = filaInTerminal.contains(file.getName());
	    if (existFileInTerminal)
		filesWithFileInTerminal.add(file.getName());
	    return existFileInTerminal;
	}
	return false;
    }
    
    private void registerListener(){
	guiPanel.registerSc501CommandListener("#getlistmedias", new CommandListener() {
	    
	    
	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		    GetListMedias response = (GetListMedias) command;
		    filaInTerminal=response.getFile();
		    numberFileInTerminal=response.getFile().split("\\r").length-1;
	    }
	    
	});
	guiPanel.registerSc501CommandListener("#medias_error\u0000", new CommandListener() {

	    @Override
	    public void onCommandRead(AbstractTcConnection connection, Command command) {
		Log.error(J18N.tr("Error getting media from Terminal"));
	    }
	});
    }
    /**
	 * Pop-up with the lists of files that do not meet the upload 
	 * criteria of the terminal
	 */
    
    public void logGenerator() {
	if (  filesWithCharactersExceeded.size()+filesWithFileSizeExceede.size()+filesWithMidiaResolutionExceede.size()+filesWithFileInTerminal.size()>0){
	    String msgExceeded="<html><h1>"+ J18N.tr("Below files are off system acceptance criteria") + "</h1><br><br>";
	    if(filesWithFileSizeExceede.size()>0){
		msgExceeded+=J18N.tr("Maximum file size (45Kb): ");
		for (int i = 0; i < filesWithFileSizeExceede.size(); i++) 
		    msgExceeded +=filesWithFileSizeExceede.get(i)+"; ";	    
		msgExceeded +="<br><br>";
	    }
	    if(filesWithCharactersExceeded.size()>0){
		msgExceeded +=J18N.tr("Maximum filename length (30 characters): ");
		for (int i = 0; i < filesWithCharactersExceeded.size(); i++) 
		    msgExceeded +=filesWithCharactersExceeded.get(i)+"; ";	    
		msgExceeded +="<br><br>";
	    }
	    if(filesWithMidiaResolutionExceede.size()>0){
	    	msgExceeded +=J18N.tr("Maximum file resolution (320x240): ");
	    	for (int i = 0; i < filesWithMidiaResolutionExceede.size(); i++) 
	    	    msgExceeded +=filesWithMidiaResolutionExceede.get(i)+"; ";
	    }
	    if(filesWithFileInTerminal.size()>0){
	    	msgExceeded +=J18N.tr("Esse arquivo já existe no terminal: ");
	    	for (int i = 0; i < filesWithFileInTerminal.size(); i++) 
	    	    msgExceeded +=filesWithFileInTerminal.get(i)+"; ";
	    }
	    JOptionPane.showMessageDialog(null, msgExceeded);
	}
    }

    
    /**
	 * Checks if the terminal type is TC406E or TC506E
	 * @param terminalType
	 * @return true for TC406E and TC506E terminals
	 */
    public static  boolean isTc406EOrTC506E(TerminalType terminalType) {
	   return terminalType==TerminalType.TC_406_E ||terminalType==TerminalType.TC_506_E;
       }
}
