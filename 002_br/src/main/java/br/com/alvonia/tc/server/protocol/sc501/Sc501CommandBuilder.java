package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.AlwaysLiveOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.Barcode;
import br.com.alvonia.tc.server.protocol.sc501.commands.CheckLiveOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.GifError;
import br.com.alvonia.tc.server.protocol.sc501.commands.GifOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.GoSleepOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageError;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.IncompleteCommandException;
import br.com.alvonia.tc.server.protocol.sc501.commands.InvalidCommandBufferData;
import br.com.alvonia.tc.server.protocol.sc501.commands.Live;
import br.com.alvonia.tc.server.protocol.sc501.commands.LiveN;
import br.com.alvonia.tc.server.protocol.sc501.commands.ParamConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.PegaMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.RExtConfOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RParamConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RUpdConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RWlanConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RestartSoftOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc300;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc406;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc502;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc505;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc507;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.WlanConfig;
import br.org.mivenia.event.comm.CommandBuilder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.event.comm.HeapCommand;
import br.org.mivenia.j18n.J18N;

public class Sc501CommandBuilder implements CommandBuilder {
    private String currentId = null;
    private AbstractSc501Command currentCommand = null;
    private boolean possibleCommand = false;    
    
    private String __getCommandId(DataBuffer buffer, String[] supportedCommandSet) {
        possibleCommand = false;
        final String str = new String(buffer.copy(), Sc501CommDefs.DEFAULT_CHARSET);
        for (String supportedCmdId : supportedCommandSet) {
            if (supportedCmdId.startsWith(str)) {
                possibleCommand = true;
            }
            if (str.startsWith(supportedCmdId)) {
                buffer.readBytes(supportedCmdId.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length);
                return supportedCmdId;
            }
        }
        return null;
    }
    
    private Barcode __getBarcodeCommand(DataBuffer buffer) throws InvalidCommandBufferData {
        final String barcode = new String(buffer.copy(), Sc501CommDefs.DEFAULT_CHARSET);
        
        if (barcode.isEmpty()) {
            return null;
        }
        
        final int lengthWithoutLast = barcode.indexOf('\u0000');
        if(lengthWithoutLast >= 0) {             
            return new Barcode(buffer.readString(lengthWithoutLast + 1));
        }
        return null;
    }
        
    public Sc501CommandBuilder() {
    }
    
    @Override
    public boolean canBuild(DataBuffer dataBuffer) {
        if (currentId == null) {
            currentId = __getCommandId(dataBuffer, Sc501CommDefs.TERMINAL_COMMANDS);
        }
        
        if (currentId == null) {
            if (!possibleCommand) {
                try {
                    currentCommand = __getBarcodeCommand(dataBuffer);

                    if (currentCommand == null) {                    
                        return false;
                    }
                }
                catch (InvalidCommandBufferData ex) {
                    final String removedTrash = new String(dataBuffer.readBytes());
                    Log.debug("WARNING: CORRUPTED BUFFER INFORMATION REMOVED: %s", removedTrash);
                    return false;
                }
                return true;
            }
            return false;
        }
        
        try {
            currentCommand = getCommand(currentId, dataBuffer);
        }
        catch (IncompleteCommandException ex) {
            return false;
        }
            
        return true;
    }
    
    /**
     * Return a instance of the Command if the buffer corresponding this command exist
     * and if the command is equals his type
     * @param commandId
     * @param buffer
     * @return The command instance if the command buffer it is listed
     */
    protected AbstractSc501Command getCommand(String commandId, DataBuffer buffer) throws IncompleteCommandException {
        Log.debug(J18N.tr("Current input buffer state") + "= [%s]", new String(buffer.copy(), Sc501CommDefs.DEFAULT_CHARSET));

        switch (commandId) {
            case Sc501CommDefs.CMD_ID_TC406:
                return new Tc406(buffer);
            case Sc501CommDefs.CMD_ID_TC300:
                return new Tc300(buffer);
            case Sc501CommDefs.CMD_ID_TC502:
                return new Tc502(buffer);
            case Sc501CommDefs.CMD_ID_TC505:
                return new Tc505(buffer);
            case Sc501CommDefs.CMD_ID_TC507:
                return new Tc507(buffer);
            case Sc501CommDefs.CMD_ID_LIVE_N:
                return new LiveN();
            case Sc501CommDefs.CMD_ID_LIVE:
                return new Live();
            case Sc501CommDefs.CMD_ID_UPD_CONFIG:
                return new UpdConfig(buffer);
            case Sc501CommDefs.CMD_PEGA_MAC_ADDR:
                return new PegaMacAddr(buffer);
            case Sc501CommDefs.CMD_R_EXT_CONF_OK:
                return new RExtConfOk();
            case Sc501CommDefs.CMD_R_WLAN_CONFIG_OK:
                return new RWlanConfigOk();
            case Sc501CommDefs.CMD_CONFIG_02:
                return new Config02(buffer);
            case Sc501CommDefs.CMD_EXT_CONFIG:
                return new ExtConfig(buffer);
            case Sc501CommDefs.CMD_PARAM_CONFIG:
                return new ParamConfig(buffer);
            case Sc501CommDefs.CMD_ALWAYS_LIVE_OK:
                return new AlwaysLiveOk();
            case Sc501CommDefs.CMD_CHECK_LIVE_OK:
                return new CheckLiveOk();
            case Sc501CommDefs.CMD_RESTART_SOFT_OK:
                return new RestartSoftOk();
            case Sc501CommDefs.CMD_R_UPD_CONFIG_OK:
                return new RUpdConfigOk(buffer);
            case Sc501CommDefs.CMD_R_PARAM_CONFIG_OK:
                return new RParamConfigOk(buffer);
            case Sc501CommDefs.CMD_SLEEP_OK:                
                return new GoSleepOk();
            case Sc501CommDefs.CMD_IMG_OK:
                return new ImageOk(buffer);
            case Sc501CommDefs.CMD_IMG_ERROR:
                return new ImageError();
            case Sc501CommDefs.CMD_WLAN_CONFIG:
                return new WlanConfig(buffer);
            case Sc501CommDefs.CMD_GIF_OK:
                return new GifOk(buffer);
            case Sc501CommDefs.CMD_GIF_ERROR:
                return new GifError(buffer);
            default:
                throw new UnsupportedOperationException("Unsupported command id: " + commandId);
        }

    }
    
    @Override
    public HeapCommand getCommand(DataBuffer dataBuffer) {
        return currentCommand;
    }

    @Override
    public void reset() {
        currentId = null;
        currentCommand = null;
    }
}
