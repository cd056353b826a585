/*
 * Turns an incoming byte stream into protocol command objects. Each frame starts with a 7-byte
 * header: one 0x02 start byte, then a short id and an int payload length, both read in the byte
 * order from getByteOrder. The payload follows the header. canBuild reads the header once, keeps
 * the id and length in fields, and reports when the whole payload is buffered; getCommand then
 * consumes it, maps the id to a command class and clears the header state. Id 98 differs: its
 * payload is streamed to a file by the inner receiver over repeated canBuild calls, which never
 * return true for it, and the result goes to onFileReceived.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGoADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadPreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetSensor;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDStopADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbSetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvAlwaysLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDeleteADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDeletePreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowFrame;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDDeleteLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGoADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDReloadPreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDRestart;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetSensor;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDShowLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDStopADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbSetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvAlwaysLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvDeleteADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvDeletePreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvRecvFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSendFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvShowFrame;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.Sc504CommDefs;
import br.com.alvonia.tc.server.protocol.sc504.commands.TcUnknownCommand;
import br.com.alvonia.tc.server.util.FileUtilities;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.CommandBuilder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.event.comm.AbstractHeapCommand;
import br.org.mivenia.event.comm.SimpleCommand;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds parsing state between calls, since a header read in one canBuild call is kept for the
 * next, so one instance serves one stream.
 */
public class Sc504CommandBuilder implements CommandBuilder {
    
    /**
     * Holds the state of one file transfer across calls; the name and output file are set on the
     * first call for a frame and cleared by reset once the file is complete or reported missing,
     * so the next id 98 frame starts fresh.
     */
    private class TcFileReceiver {

        /**
         * Fixed width of the name field at the start of an id 98 payload; a 4-byte status int
         * follows it, so file content begins 132 bytes into the payload.
         */
        private static final int ARG_FILENAME_SIZE = 128;
        private File currentOutputFile = null;
        private File folder = null;
        private String filename = null;
        /**
         * Set from the status int on each new transfer before it is read; reset does not clear it.
         */
        private boolean fileNotFound = true;

        /**
         * Clears per-transfer state only; the written file stays on disk and reaches the caller
         * through the response.
         */
        private void reset() {
            currentOutputFile = null;
            folder = null;
            filename = null;
        }

        /**
         * Called with the buffer just past an id 98 header, or at the next unread content byte of
         * the same transfer; returns null while content is still expected. Example: dataLength
         * 1132 gives fileSize 1000; with 732 bytes buffered, 132 go to name and status, 600 are
         * appended and null is returned; with 500 more, only 400 are read and the last 100 stay
         * buffered for the next frame.
         */
        public RIDvRecvFile checkFileComplete(int dataLength, DataBuffer dataBuffer) {
            if (filename == null) {
                // Name and status are read together; with fewer than 132 bytes buffered nothing is
                // consumed and filename stays null, so the next call retries.
                if (dataBuffer.available() < ARG_FILENAME_SIZE + 4) {
                    return null;
                }

                // The full 128-byte field is consumed whatever the name's length, keeping the
                // status int aligned right after it.
                filename = Util.
                        getNullTerminatedString(dataBuffer.
                                readBytes(ARG_FILENAME_SIZE));

                // A zero status means the terminal has no such file; the response then carries
                // only the name and no content is read.
                fileNotFound = dataBuffer.readInt() == 0;

                if (fileNotFound) {
                    final RIDvRecvFile response = new RIDvRecvFile(filename);

                    reset();

                    return response;
                }
            }

            // The output file is resolved once per transfer, on the first content chunk; later
            // calls go straight to appending.
            if (currentOutputFile == null) {
                final FileUtilities fileUtils = FileUtilities.getInstance();

                if ((folder != null) && !folder.exists()) {
                    try {
                        if (filename.endsWith(".conf")
                                || filename.endsWith(".ini")) {
                            folder = fileUtils.getTemporaryConfigDir();
                        } else {
                            folder = fileUtils.getTemporaryMediaDir();
                        }
                    } catch (IllegalStateException ex) {
                        folder = null;

                        throw new RuntimeException(J18N.tr(
                                "Couldn't create temporary folder to receive files"));
                    }
                }

                // Files ending in .conf or .ini go to the temporary config directory, everything
                // else to the temporary media directory.
                if (folder == null) {
                    if (filename.endsWith(".conf")
                            || filename.endsWith(".ini")) {
                        folder = fileUtils.getTemporaryConfigDir();
                    } else {
                        folder = fileUtils.getTemporaryMediaDir();
                    }
                }

                try {
                    currentOutputFile = new File(folder.getCanonicalPath()
                            + "/" + Util.getFilenameFromCompletePath(filename));

                    // An earlier file of the same name is removed because content is appended
                    // below and the remaining count comes from this file's length; leftover bytes
                    // would corrupt both.
                    if (currentOutputFile.exists()) {
                        if (!currentOutputFile.delete()) {
                            throw new RuntimeException("Cannot delete "
                                    + currentOutputFile.getAbsolutePath());
                        }
                    }
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }

            FileOutputStream fos = null;
            // payload = file name field + 4-byte status + file content
            final int fileSize = dataLength - ARG_FILENAME_SIZE - 4;
            // The file's current length serves as the count of bytes already received, so no
            // separate counter is kept; this relies on the file starting empty.
            final int remaining = (int) (fileSize - currentOutputFile.length());
            // Never reads past this file's content, so bytes of a following frame in the same
            // buffer are left for the next header parse.
            final int bytesToRead = Math.min(dataBuffer.available(), remaining);

            try {
                // Opened in append mode and closed after each chunk, so no stream stays open
                // between calls.
                fos = new FileOutputStream(currentOutputFile, true);

                fos.write(dataBuffer.readBytes(bytesToRead));
                fos.close();
                fos = null;

                // Percentage written so far, e.g. 600 of 1000 bytes gives 60.0; it is reported
                // after every chunk, the last one included.
                final double progress = ((double) currentOutputFile.length() / (double) fileSize)
                        * 100d;

                onPartialFileReceive(filename, progress, fileSize);

                // A short read means the buffer ran dry before the content ended; returning null
                // keeps the transfer state for the next call.
                if (bytesToRead != remaining) {
                    return null;
                }

                // Built before reset, which clears the name and file it needs.
                final RIDvRecvFile response = new RIDvRecvFile(filename,
                        currentOutputFile);

                reset();

                return response;
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Start byte every frame header must begin with; any other value aborts parsing with an
     * exception.
     */
    private static final byte STX = 0x02;
    /**
     * Byte order for the header's id and length fields; subclasses can override it.
     */
    protected ByteOrder getByteOrder() {
        return Sc504CommDefs.DEFAULT_BYTE_ORDER;
    }

    /**
     * Null means no header has been read yet; once set, the header bytes are already consumed and
     * these hold the frame's id and payload length until reset.
     */
    private Short currentId = null;
    private Integer dataLength = null;

    private TcFileReceiver fileReceiver;
    /**
     * Only used to pick the command classes for ids 151 to 154; while null, the non-TC_504 classes
     * are chosen.
     */
    private TerminalType terminalType = null;

    public Sc504CommandBuilder() {
        fileReceiver = new TcFileReceiver();
    }
    
    public TerminalType getTerminalType() {
        return terminalType;
    }
    
    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Returns true only when a complete non-file frame is buffered and ready for getCommand; for
     * id 98 it always returns false.
     */
    @Override
    public boolean canBuild(final DataBuffer dataBuffer) {
        final ByteOrder byteOrder = getByteOrder();

        if (currentId == null) {
            // A header is 7 bytes: 1 start byte, 2 for the id and 4 for the length; nothing is
            // consumed until all seven are present.
            if (dataBuffer.available() < 7) {
                return false;
            }

            final byte stx = dataBuffer.readByte();

            // The start byte is already consumed when this throws, and the header state stays
            // null.
            if (stx != STX) {
                throw new RuntimeException("Bad STX: " + stx);
            }

            final short id = dataBuffer.readShort(byteOrder);
            final int length = dataBuffer.readInt(byteOrder);

            // id 98 carries at least the file name field and the 4-byte status
            if ((length < 0) || ((id == 98)
                    && (length < TcFileReceiver.ARG_FILENAME_SIZE + 4))) {
                // A negative length, or an id 98 length too short to hold the name and status, is
                // rejected before any header state is stored.
                throw new RuntimeException("Bad data length: " + length);
            }

            currentId = id;
            dataLength = length;
            
            // Ordinary frames are answered at once; id 98 falls through so its first content is
            // handled in this same call.
            if (currentId != 98) {
                return dataBuffer.available() >= dataLength;
            }
        }

        // Reached on later calls once the header is stored, while waiting for the rest of the
        // payload.
        if (currentId != 98) {
            return dataBuffer.available() >= dataLength;
        }

        // id 98 is a file transfer, consumed incrementally as data arrives
        final RIDvRecvFile response = fileReceiver.checkFileComplete(dataLength, dataBuffer);

        // The header state is cleared before the callback, so the builder is already waiting for a
        // new header when the subclass sees the file.
        if (response != null) {
            reset();

            onFileReceived(response);
        }

        return false;
    }

    /**
     * Hook called from inside canBuild once per finished or missing-file id 98 transfer; the
     * default does nothing, so without an override the response is dropped.
     */
    protected void onFileReceived(final RIDvRecvFile response) {
        // To be implemented on the subclasses
    }

    /**
     * Hook called after each appended chunk with the percentage written and the expected size in
     * bytes; the default does nothing.
     */
    protected void onPartialFileReceive(final String filename,
            final double progress, final int filesize) {
        // To be implemented on the subclasses
    }

    /**
     * Clears only the header state; a transfer in progress inside the file receiver is left
     * untouched.
     */
    @Override
    public void reset() {
        currentId = null;
        dataLength = null;
    }

    /**
     * Must follow a canBuild call that returned true, since it reads exactly dataLength bytes
     * using the stored header. Any failure while building is rethrown with the frame id, and the
     * header is cleared in every case so one bad frame doesn't block the next.
     */
    @Override
    public final AbstractHeapCommand getCommand(final DataBuffer dataBuffer) {
        final byte[] data = dataBuffer.readBytes(dataLength);

        try {
            return getCommand(currentId, data);
        } catch(Throwable error) {
            throw new RuntimeException(String.format("Error building command with id %d", currentId), error);
        } finally {
            reset();
        }
    }

    /**
     * Maps a frame id to its command object, handing the payload to the types that parse one; ids
     * with no case, 98 included, yield a TcUnknownCommand holding the id and raw bytes, so unknown
     * frames do not fail.
     */
    protected SimpleCommand getCommand(final short id, final byte[] data) {
        switch (id) {
        // Commands built without the payload ignore it, though getCommand has already consumed
        // those bytes.
        case 17:
            return new IDvLive();

        case 18:
            return new RIDvLive();

        case 19:
            return new IDwGetIdentify();

        case 20:
            return new RIDwGetIdentify(data);

        case 21:
            return new IDContinue(data);

        case 22:
            return new RIDContinue();

        case 23:
            return new IDvSetSetupTCP(data);

        case 24:
            return new RIDvSetSetupTCP(data);

        case 25:
            return new IDvGetSetupTCP();

        case 26:
            return new RIDvGetSetupTCP(data);

        case 27:
            return new IDvGetUID();

        case 28:
            return new RIDvGetUID(data);

        case 29:
            return new IDvAlwaysLive(data);

        case 30:
            return new RIDvAlwaysLive();

        case 33:
            return new IDvDispClear(data);

        case 34:
            return new RIDvDispClear(data);

        case 35:
            return new IDvShowText(data);

        case 36:
            return new RIDvShowText(data);

        case 37:
            return new IDvShowImg(data);

        case 38:
            return new RIDvShowImg();

        case 39:
            return new IDbSetTimeExhib(data);

        case 40:
            return new RIDbSetTimeExhib(data);

        case 41:
            return new IDvGetTimeExhib();

        case 42:
            return new RIDvGetTimeExhib(data);

        case 43:
            return new IDGoADV();

        case 44:
            return new RIDGoADV(data);

        case 45:
            return new IDStopADV();

        case 46:
            return new RIDStopADV(data);

        case 49:
            return new IDvSetEnableKey(data);

        case 50:
            return new RIDvSetEnableKey(data);

        case 51:
            return new IDbGetEnableKey();

        case 52:
            return new RIDbGetEnableKey(data);

        case 65:
            return new IDvSetLEC(data);

        case 66:
            return new RIDvSetLEC(data);

        case 67:
            return new IDbGetLEC();

        case 68:
            return new RIDbGetLEC(data);

        case 89:
            return new IDbReadScanner(data);

        case 90:
            return new RIDbReadScanner();

        case 100:
            return new RIDvSendFile(data);

        case 101:
            return new IDvDeleteADV();

        case 102:
            return new RIDvDeleteADV(data);

        case 103:
            return new IDvDeletePreImg();

        case 104:
            return new RIDvDeletePreImg(data);

        case 117:
            return new IDReloadADV();

        case 118:
            return new RIDReloadADV(data);

        case 119:
            return new IDReloadPreImg();

        case 120:
            return new RIDReloadPreImg(data);

        case 122:
            return new RIDRestart(data);

        case 129:
            return new IDvShowFrame(data);

        case 130:
            return new RIDvShowFrame();

        // Ids 151 to 154 mean different commands by terminal: with TC_504 they map to the Tc504
        // setup classes, otherwise, including when no type is set, to the generic Wi-Fi setup
        // classes.
        case 151:
            if(getTerminalType() != null) {
                if(getTerminalType() == TerminalType.TC_504) {
                    return new IDvGetSetupWiFiTc504();
                }
            }

            return new IDvSetSetupWiFi(data);

        case 152:
            if(getTerminalType() != null) {
                if(getTerminalType() == TerminalType.TC_504) {
                    return new RIDvGetSetupWiFiTc504(data);
                }
            }

            return new RIDvSetSetupWiFi(data);

        case 153:
            if(getTerminalType() != null) {
                if(getTerminalType() == TerminalType.TC_504) {
                    return new IDvSetSetupWiFiTc504(data);
                }
            }

            // This variant takes no payload, so any bytes sent with a non-TC_504 frame 153 are
            // dropped.
            return new IDvGetSetupWiFi();

        case 154:
            if(getTerminalType() != null) {
                if(getTerminalType() == TerminalType.TC_504) {
                    return new RIDvSetSetupWiFiTc504(data);
                }
            }

            return new RIDvGetSetupWiFi(data);

        case 167:
            return new RIDShowLocalMedia(data);

        case 168:
            return new IDSetSensor(data);

        case 169:
            return new RIDSetSensor(data);

        case 171:
            return new RIDGetSensorStatus(data);

        case 173:
            return new RIDSetAudio(data);

        case 175:
            return new RIDGetAudioStatus(data);

        case 177:
            return new RIDSetVolume(data);

        case 179:
            return new RIDGetVolume(data);

        case 181:
            return new RIDSetBrightness(data);

        case 183:
            return new RIDGetBrightness(data);

        case 185:
            return new RIDDeleteLocalMedia(data);

        case 186:
            return new IDCleanInternalMem();

        case 187:
            return new RIDCleanInternalMem(data);

        case 188:
            return new IDCleanExternalMem();

        case 189:
            return new RIDCleanExternalMem(data);

        default:
            return new TcUnknownCommand(id, data);
        }
    }
}
