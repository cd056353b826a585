/*
 * Plays a whole audio stream synchronously with a Clip, blocking the caller by polling every 200
 * ms until the clip is no longer active, then closes it; every failure is printed and swallowed.
 */
package br.com.velmerel.tts.teste;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class TestAPI
{
	public static void playAudioStream(AudioInputStream stream)
	{
		 try 
	     {
	        Clip clip = AudioSystem.getClip();
	        clip.open(stream);
	        
	        clip.start();

	        clip.drain();
	        
	        while (clip.isActive()) 
	        {
                Thread.sleep(200);
            }

	        clip.close();
	    } 
	    catch (Exception ex) 
	    {
	       ex.printStackTrace();
	    }
		
	}
}
