/*
 * Turns the bytes read from an SC501 terminal into command objects, one per canBuild/getCommand
 * cycle. canBuild first matches the start of the buffer against the known ids and consumes the id
 * once found. It then hands the rest of the buffer to the matching command's constructor. Data
 * that is neither an id nor the start of one is read as a NUL-terminated barcode or else
 * discarded. The matched id and built command are kept in fields across calls, so a command whose
 * payload has not fully arrived is retried on later calls, and reset must clear them before a new
 * id can be recognised.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.AlwaysLiveOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.AudioConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.Barcode;
import br.com.alvonia.tc.server.protocol.sc501.commands.CheckLiveOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.FinishUpdateFirmware;
import br.com.alvonia.tc.server.protocol.sc501.commands.FinishUpdateFirmwareError;
import br.com.alvonia.tc.server.protocol.sc501.commands.FinishUpdateFirmwareOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.FullMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.Fw2533Ok;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMedias;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetListMediasError;
import br.com.alvonia.tc.server.protocol.sc501.commands.GetMediasConf;
import br.com.alvonia.tc.server.protocol.sc501.commands.GifError;
import br.com.alvonia.tc.server.protocol.sc501.commands.GifOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.GoSleepOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageError;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.IncompleteCommandException;
import br.com.alvonia.tc.server.protocol.sc501.commands.InvalidCommandBufferData;
import br.com.alvonia.tc.server.protocol.sc501.commands.Live;
import br.com.alvonia.tc.server.protocol.sc501.commands.LiveN;
import br.com.alvonia.tc.server.protocol.sc501.commands.MediaError;
import br.com.alvonia.tc.server.protocol.sc501.commands.MediaOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.ParamConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.PegaMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.PlayAudioWithMsgError;
import br.com.alvonia.tc.server.protocol.sc501.commands.PlayAudioWithMsgOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.QueryProcessFailure;
import br.com.alvonia.tc.server.protocol.sc501.commands.RAudioConfigError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RAudioConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.REConf02Error;
import br.com.alvonia.tc.server.protocol.sc501.commands.RExtConfError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RExtConfOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RParamConfigError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RParamConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RUpdConfigError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RUpdConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RWlanConfigOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveAllMedias;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveAllMediasError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveAllMediasOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveMediaError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RemoveMediaOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.RestartSoftError;
import br.com.alvonia.tc.server.protocol.sc501.commands.RestartSoftOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.SaveMediasConfOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc300;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc406;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc406E;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc502;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc505;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc506E;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc506S;
import br.com.alvonia.tc.server.protocol.sc501.commands.Tc507;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdateFirmware;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdateFirmwareOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdateOk;
import br.com.alvonia.tc.server.protocol.sc501.commands.WlanConfig;
import br.org.mivenia.event.comm.AbstractHeapCommand;
import br.org.mivenia.event.comm.CommandBuilder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

public class Sc501CommandBuilder implements CommandBuilder {

    /**
     * Id already consumed from the buffer whose payload is still being parsed; while non-null,
     * canBuild skips id lookup.
     */
    private String currentId = null;
    /**
     * Command produced by the last successful canBuild, handed out by getCommand(DataBuffer).
     */
    private AbstractSc501Command currentCommand = null;
    /**
     * Set by getCommandId when the buffer text is the start of some id, telling canBuild to wait
     * for more bytes instead of treating the data as a barcode or junk.
     */
    private boolean possibleCommand = false;

    /**
     * Returns the first id in idSet, in array order, that the buffer text starts with, and reads
     * exactly that id's bytes off the buffer, leaving any payload in place. Because the first
     * match wins, an id that is a prefix of another, such as "#live" of "#live\0", must come after
     * it in the array for the longer one ever to match. An empty buffer is a prefix of every id,
     * so it sets possibleCommand and returns null.
     */
    private String getCommandId(DataBuffer inBuffer, String[] idSet) {
        possibleCommand = false;
        // Decodes a copy so the buffer position stays put until an id is confirmed.
        String data = new String(inBuffer.copy(), Sc501CommDefs.DEFAULT_CHARSET);

        // The text is searched without its '#' and anywhere in the data, so surrounding bytes are
        // tolerated. The whole buffer, including any other bytes, is replaced by the canonical id
        // so the loop below finds it.
        if (data.contains("#playaudiowithmessage_ok".replace("#", ""))) {
            inBuffer.clear();
            inBuffer.putString("#playaudiowithmessage_ok");
            data = "#playaudiowithmessage_ok";
        }

        // Checked after the _ok case, so if both texts appear the buffer ends up holding the error
        // id.
        if (data.contains("#playaudiowithmessage_error".replace("#", ""))) {
            inBuffer.clear();
            inBuffer.putString("#playaudiowithmessage_error");
            data = "#playaudiowithmessage_error";
        }

        // Only a buffer holding exactly this text is rewritten to the "#medias_error\0" id; with
        // any trailing bytes it is left unchanged.
        if (data.contains("#getlistmedias_error\0")) {
            if (match(data, "#getlistmedias_error\0")) {
                inBuffer.clear();
                inBuffer.putString("#medias_error\0");
                data = "#medias_error\0";
            }
        }

        for (String id : idSet) {
            if (id.startsWith(data)) { // Do not cancel here, a more generic command could be found, e.g.: #live and #live\0
                possibleCommand = true;
            }
            if (data.startsWith(id)) {
                // Reads the id's byte length in the same charset used for decoding, so the
                // position moves past exactly what was compared.
                inBuffer.readBytes(id.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length);
                return id;
            }
        }
        return null;
    }

    /**
     * Plain equality test: true only when both strings are identical.
     */
    private boolean match(String s, String m) {
        boolean boolVal = false;

        if (s.equals(m)) {
            boolVal = true;
        }
        return boolVal;
    }

    /**
     * Anything that is not a command id is taken as a barcode once a NUL arrives. The bytes up to
     * and including the first NUL become the barcode text; the rest stays for the next command. An
     * empty buffer or text without a NUL yields null so the caller can wait for more.
     */
    private Barcode getBarcodeCommand(DataBuffer inBuffer) throws InvalidCommandBufferData {
        String data = new String(inBuffer.copy(), Sc501CommDefs.DEFAULT_CHARSET);
        if (data.isEmpty()) {
            return null;
        }
        // The first NUL ends the barcode, e.g. "789\0#live\0" gives last 3, so 4 bytes are read.
        int last = data.indexOf('\0');
        if (last >= 0) {
            Barcode barcode = new Barcode(inBuffer.readString(last + 1));
            return barcode;
        }
        return null;
    }

    @Override
    public boolean canBuild(DataBuffer inBuffer) {
        if (currentId == null) {
            currentId = getCommandId(inBuffer, Sc501CommDefs.TERMINAL_COMMANDS);
        }
        if (currentId == null) {
            if (!possibleCommand) { // finds anything that is not a command
                try {
                    currentCommand = getBarcodeCommand(inBuffer);
                    if (currentCommand == null) {
                        // A barcode ('#' + code + NUL) split across reads is kept until its NUL
                        // arrives. Other non-id data without a terminating NUL is discarded whole;
                        // the throw only shares the cleanup path below.
                        if (inBuffer.available() > 0 && inBuffer.copy(1)[0] == '#') {
                            return false;
                        }
                        throw new InvalidCommandBufferData();
                    } else {
                        return true;
                    }

                } catch (InvalidCommandBufferData e) {
                    // removing the unknown data
                    String removedTrash = new String(inBuffer.readBytes());
                    Log.debug("WARNING: CORRUPTED BUFFER INFORMATION REMOVED: %s", removedTrash);
                }
            }
            // Nothing built yet: either more bytes of an id or barcode are awaited, or the buffer
            // was just emptied.
            return false;
        } else {
            try {
                // A payload that has not fully arrived throws IncompleteCommandException.
                // currentId stays set, so the next call retries this same construction on the
                // grown buffer.
                currentCommand = getCommand(currentId, inBuffer);
                return true;
            } catch (IncompleteCommandException e) {
                return false;
            }
        }
    }

    /**
     * Maps an already consumed id to its command object. Commands built with inBuffer parse their
     * payload from the bytes after the id and may throw IncompleteCommandException; those built
     * without it take nothing more from the buffer. The mapping follows the switch, not the names:
     * "#bpg2e" yields Tc406E and "#macaddr" yields PegaMacAddr.
     */
    protected AbstractSc501Command getCommand(String currentId, DataBuffer inBuffer) throws IncompleteCommandException {
        Log.debug(J18N.tr("Current input buffer state") + "= [%s]", new String(inBuffer.copy(),
                Sc501CommDefs.DEFAULT_CHARSET));
        switch (currentId) {
            case "#tc406":
                return new Tc406(inBuffer);
            case "#tc300":
                return new Tc300(inBuffer);
            case "#tc502":
                return new Tc502(inBuffer);
            case "#tc505":
                return new Tc505(inBuffer);
            case "#tc507":
                return new Tc507(inBuffer);
            case "#tc506s":
                return new Tc506S(inBuffer);
            case "#tc506e":
                return new Tc506E(inBuffer);
            case "#bpg2e":
                return new Tc406E(inBuffer);
            // Ids with and without a trailing NUL are separate cases; which one arrives depends on
            // which id getCommandId matched first in TERMINAL_COMMANDS.
            case "#live\0":
                return new LiveN();
            case "#live":
                return new Live();
            case "#updconfig":
                return new UpdConfig(inBuffer);
            case "#macaddr":
                return new PegaMacAddr(inBuffer);
            case "#fullmacaddr":
                return new FullMacAddr(inBuffer);
            case "#getlistmedias":
                return new GetListMedias(inBuffer);
            case "#medias_error\0":
                return new GetListMediasError();
            case "#getmediasconf":
                return new GetMediasConf(inBuffer);
            case "#rextconf_ok\0":
                return new RExtConfOk();
            case "#rextconf_error\0":
                return new RExtConfError();
            case "#rwlanconfig_ok\0":
                return new RWlanConfigOk();
            case "#config02":
                return new Config02(inBuffer);
            case "#extconfig":
                return new ExtConfig(inBuffer);
            case "#paramconfig":
                return new ParamConfig(inBuffer);
            case "#alwayslive_ok\0":
                return new AlwaysLiveOk();
            case "#checklive_ok\0":
                return new CheckLiveOk();
            case "#restartsoft_ok\0":
                return new RestartSoftOk();
            case "#restartsoft_error\0":
                return new RestartSoftError();
            case "#removemedia_ok":
                return new RemoveMediaOk(inBuffer);
            case "#rupdconfigok\0":
                return new RUpdConfigOk(inBuffer);
            case "#rupdconfig_error\0":
                return new RUpdConfigError();
            case "#rparamconfig_ok\0":
                return new RParamConfigOk(inBuffer);
            case "#rparamconfig_error\0":
                return new RParamConfigError();
            case "#savemediasconf_ok\0":
                return new SaveMediasConfOk(inBuffer);
            case "#sendmedia_ok\0":
                return new MediaOk();
            case "#sendmedia_error":
                return new MediaError(inBuffer);
            case "#sleep_ok":
                return new GoSleepOk();
            case "#img_ok":
                return new ImageOk(inBuffer);
            case "#img_error":
                return new ImageError();
            case "#wlanconfig":
                return new WlanConfig(inBuffer);
            case "#gif_ok":
                return new GifOk(inBuffer);
            case "#gif_error":
                return new GifError(inBuffer);
            case "#playaudiowithmessage_ok":
                return new PlayAudioWithMsgOk();
            case "#playaudiowithmessage_error":
                return new PlayAudioWithMsgError();
            case "#audioconfig":
                return new AudioConfig(inBuffer);
            case "#raudioconfig_ok\0":
                return new RAudioConfigOk();
            case "#raudioconfig_error":
                return new RAudioConfigError();
            case "#removemedia_error":
                return new RemoveMediaError();
            case "#queryprocessfailure":
                return new QueryProcessFailure();
            case "#updatefirmware":
                return new UpdateFirmware();
            case "#finishupdatefirmware":
                return new FinishUpdateFirmware();
            case "#finishupdatefirmware_ok":
                return new FinishUpdateFirmwareOk();
            case "#finishupdatefirmware_error":
                return new FinishUpdateFirmwareError();
            case "#updatefirmware_ok\0":
                return new UpdateFirmwareOk();
            case "#removeallmedias_ok\0":
                return new RemoveAllMediasOk();
            case "#removeallmedias_error\0":
                return new RemoveAllMediasError();
            case "#removeallmedias":
                return new RemoveAllMedias();
            case "#reconf02_error\0":
                return new REConf02Error();
            case "#fw2533_ok":
                return new Fw2533Ok();
            case "#update_ok":
                return new UpdateOk();
            default:
                // Thrown for any id passed in that has no case here; canBuild does not catch it,
                // so it reaches canBuild's caller.
                throw new UnsupportedOperationException("Unsupported command id: " + currentId);
        }
    }

    @Override
    public AbstractHeapCommand getCommand(DataBuffer inBuffer) {
        return currentCommand;
    }

    @Override
    public void reset() {
        currentId = null;
        currentCommand = null;
    }
}
