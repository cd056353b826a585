/*
 * Plays raw audio bytes through one Java Sound source data line: OpenSound gets and starts a line
 * for the format, play writes each chunk to it, and CloseSound stops and releases it, so the calls
 * must come in that order. Every failure is printed and swallowed.
 */
package br.com.velmerel.tts.player;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {
	public void OpenSound(AudioFormat format)
	{
		try
		{
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format, AUDIO_BUFFER_SIZE);
			line.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void CloseSound()
	{
		try
		{
			line.stop();
			line.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void play(byte[] data) {
		try {
			line.write(data, 0, data.length);
			if (File.separator.equals("\\"))
				line.drain();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Gives 65536 bytes when the file separator is a backslash and 512 otherwise; the same test
	 * makes play drain the line after each write.
	 */
	protected static final int AUDIO_BUFFER_SIZE = File.separator.equals("\\") ? 1 << 16 : 1 << 9;	
	private SourceDataLine line;
}
