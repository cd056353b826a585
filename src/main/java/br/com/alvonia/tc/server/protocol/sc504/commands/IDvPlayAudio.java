package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.customer.audio.online.google.GenerateAudio;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.util.PassParameter;
import br.com.alvonia.tc.server.util.VolumeConfig;
import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.File;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A play audio command encapsulation.
 */
public class IDvPlayAudio extends Tc504Command implements Tc504Command.Tc504Request {

	private static final long serialVersionUID = 1L;
	public final static int ARG_FILENAME_SIZE = 128; 
	/**
	 * One volume byte plus the fixed-size file name field.
	 */
	public final static int ARG_SIZE = 1 + ARG_FILENAME_SIZE; 
	private File file; // the file of the audio.
	private String destPath; // the path represented by a string.
	private TerminalType terminal = null;
	/**
	 * Create a play audio command. 
	 * 
	 * Verify if the audio file is valid. Invalid audios will be replaced by a 'error audio'
	 * 
	 * @param terminal the terminal type 
	 * @param file the audio file. 
	 */
	public IDvPlayAudio(TerminalType terminal, File file) {
		super((short) 208);
		// The constructor keeps the verified file, which may be the fallback audio, while destPath
		// still comes from the file passed in.
		this.file = verifyAudioFile(file);
		destPath = file != null ? file.getAbsolutePath() : null;
		this.terminal = terminal;
	}

	private File verifyAudioFile(File audio) {
        boolean needNewAudio = false;
        String msgInfo = " An audio with the description \"Audio description unavailable\" will be sent.";
        if (audio == null) {
            Log.warning(J18N.tr("Audio file is null.") + J18N.tr(msgInfo));
            needNewAudio = true;
        } else if (!audio.exists()) {
            Log.warning(J18N.tr("Audio not found.") + J18N.tr(msgInfo));
            needNewAudio = true;
        }
        // The path is limited by its encoded byte count, not its character count, because the name
        // field is ARG_FILENAME_SIZE bytes.
        if (audio != null && audio.getPath().getBytes().length > IDvPlayAudio.ARG_FILENAME_SIZE ) {
            Log.warning(J18N.tr("Audio is too big." + J18N.tr(msgInfo)));
            needNewAudio = true;
        }
        if(PassParameter.isInvalidAmount()) {
			Log.warning(J18N.tr("Invalid number of characters.") + J18N.tr(msgInfo));
		}
        if (needNewAudio) {
            File newAudio = null;
            try {
                newAudio = GenerateAudioImpl.getAudioNotFound(GenerateAudioImpl.fileUnavailable);
            } catch (UnsupportedAudioFileException e) {
                e.printStackTrace();
            }
            return newAudio;
        } else {
            return audio;
        }

	}

	/**
	 * Return the file of the audio.
	 * @return
	 */
	public final File getFile() {
		return file;
	}

	 /**
     * Return the absolute path of the file.
     *
     * @return
     */
    public final String getDestPath() {
        return destPath;
    }
    
	/**
	 * Returns the serialized data of this command: header, volume, the file name
	 * padded with zeros and the audio bytes.
	 */
	@Override
	public byte[] getSerializedData() {		
		final String fileName = getFile().getName();		
		final DataBuffer dbf = new DataBuffer();
		dbf.put((byte) 2);
		dbf.putShort( (short) 208, Sc504CommDefs.DEFAULT_BYTE_ORDER );
		// The length covers the audio bytes plus the volume byte and name field, and is always
		// little-endian here.
		dbf.putInt( (int) getFile().length() + ARG_SIZE, ByteOrder.LITTLE_ENDIAN );
		if(terminal == TerminalType.TC_506_MIDIA) {
			dbf.put((byte) VolumeConfig.getAudioTc506m()); // Volume of TC_506_M
		} else if(terminal == TerminalType.GB_600) {
			dbf.put((byte) VolumeConfig.getAudioGBot()); // Volume of GB_BOT
		} else if(terminal == TerminalType.GB_601) {
			dbf.put((byte) VolumeConfig.getAudioGBot()); // Volume of GB_BOT
		} else {
			dbf.put((byte) 100); // Default volume
		}
		dbf.putString(fileName);
		// The name is padded with zeros up to ARG_FILENAME_SIZE so the audio bytes start at a
		// fixed offset.
		dbf.putZeros(fileName.length(), ARG_FILENAME_SIZE);
		dbf.put( GenerateAudio.getBytes(file) );
		return dbf.readBytes();
	}
	
	public byte[] getHeader() {
		// This length leaves out the volume byte that getSerializedData counts in ARG_SIZE.
		final int dataLength = ARG_FILENAME_SIZE + (int) file.length();
		final DataBuffer dbf = new DataBuffer();
		dbf.put((byte) 2);
		dbf.putShort((short) 208, Sc504CommDefs.DEFAULT_BYTE_ORDER);
		dbf.putInt(dataLength, Sc504CommDefs.DEFAULT_BYTE_ORDER);
		return dbf.readBytes();
	}
	


}
