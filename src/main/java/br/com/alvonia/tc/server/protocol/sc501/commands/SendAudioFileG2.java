/*
 * Sends an audio file's raw bytes as a heap command. The constructor rejects a null or missing
 * file and any file outside 16000–68000 bytes, so the int cast of the length in getBytes cannot
 * overflow for a file of the checked size. Each serialization waits two seconds, then reads the
 * whole file into the payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.AbstractHeapCommand;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendAudioFileG2 extends AbstractHeapCommand
{
	private static final long serialVersionUID = 1L;

	/**
	 * Limits are in bytes as File.length reports them; a 70000-byte file fails as too big, a
	 * 10000-byte one as too small.
	 */
	private static final int AUDIO_MAX_SIZE = 68000; // 68 kb
	private static final int AUDIO_MIN_SIZE = 16000; // 16 kb

	private File audio;

	
	/**
	 * Construct a new SC501-like command based in a file.<br>
	 * Audio must be between 16KB and 68KB.
	 * 
	 * @param audio
	 */
	public SendAudioFileG2(File audio)
	{
		if (audio == null) {
			throw new IllegalArgumentException("Audio file is null");
		} else if (!audio.exists()) {
			throw new IllegalArgumentException("Audio not found");
		} else if (audio.length() > AUDIO_MAX_SIZE) {
			throw new IllegalArgumentException("Audio is too big");
		} else if (audio.length() < AUDIO_MIN_SIZE) {
			throw new IllegalArgumentException("Audio is too small");
		}
		this.audio = audio;
	}

	public File getAudio()
	{
		return audio;
	}

	
	/**
	 * Errors opening or reading the file are caught, so the returned array always has the file's
	 * length and holds zeros wherever nothing was read.
	 */
	public static byte[] getBytes(File file)
	{
		int len = (int) file.length();

		FileInputStream inFile = null;
		byte sendBuf[] = new byte[len];
		try {
			inFile = new FileInputStream(file);

			inFile.read(sendBuf, 0, len);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (inFile != null) {
				try {
					inFile.close();
				} catch (IOException e) {
				}
			}
		}
		return sendBuf;
	}
	
	@Override
	protected byte[] getSerializedData()
	{
		
		try {
			// Every serialization blocks the calling thread for 2000 ms; if interrupted, the trace
			// is printed and the file is still read.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		DataBuffer dataBuffer = new DataBuffer();	
        dataBuffer.put(getBytes(getAudio()));     			
		return dataBuffer.readBytes();
	}

}
