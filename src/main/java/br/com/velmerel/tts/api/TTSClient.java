/*
 * Defines the text-to-speech contract and a factory that picks the implementing class by name at
 * run time.
 */
package br.com.velmerel.tts.api;

import br.com.velmerel.tts.api.exception.ErrorType;
import br.com.velmerel.tts.api.exception.ExceptionsError;
import br.com.velmerel.tts.api.exception.TTSException;

import javax.sound.sampled.AudioInputStream;

public interface TTSClient {
	
	public enum TTSType{
		ONLINE,
		OFFLINE,
		OFFLINE_LINUX,
		OFFLINE_WINDOWS
	}

    public static final String DEFAULT_TTS_CLASS_NAME = "br.com.velmerel.tts.api.OnlineTTSClient";
    public static final String DEFAULT_TTS_PROPERTY = "DEFAULT_TTS_CLASS_NAME";

    public TTSType getType();
    
    public AudioInputStream speak(String text) throws Throwable;

    public boolean isAlive();
    
    /**
     * Uses the class named by the DEFAULT_TTS_CLASS_NAME system property, or OnlineTTSClient when
     * it is unset, and builds it through its no-argument constructor. A class that does not
     * implement TTSClient gives an implementation-not-found error, and reflection failures are
     * wrapped as internal errors.
     */
    public static TTSClient newDefaultClient() throws TTSException {
        TTSClient ret = null;
        try {
            final Class<?> ttsC = Class.forName(System.getProperty(DEFAULT_TTS_PROPERTY, DEFAULT_TTS_CLASS_NAME));
            if (!TTSClient.class.isAssignableFrom(ttsC)) {
            	throw new TTSException(ErrorType.INTERNAL_ERROR, ExceptionsError.IMPLEMENTATION_NOT_FOUND);
            }
            ret = (TTSClient) ttsC.newInstance();
            return ret;
        } catch (IllegalAccessException | ClassNotFoundException | InstantiationException e) {
            throw new TTSException(ErrorType.INTERNAL_ERROR, e);
        }
    }
}
