/*
 * Wraps one speech-synthesis request as a Callable. call() asks the default TTSClient to speak the
 * text and, if that throws anything, falls back to a bundled recording chosen by locale.
 * ReturnValues carries the stream, whether it came from the TTS client, and the final file the
 * caller sets after conversion.
 */
package br.com.alvonia.tc.server.tts;

import br.com.velmerel.tts.api.TTSClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class JobGenerateAudio implements Callable<Object> {

    /**
     * Seconds GenerateAudioImpl.getAudioInputStream waits for call() before switching to the
     * bundled recording.
     */
    public static Integer AUDIO_TIMEOUT =  2;
    private String text;
    private static String audioRelativeDir = "offlineAudio/";
    private static String productNotFoundFile = audioRelativeDir + "productNotFound_";

    public static class ReturnValues{
        private final AudioInputStream audioStream;
        private final boolean isFromICTS;
        private File audioFinalFile;

        public ReturnValues(AudioInputStream audioStream, boolean isFromICTS){
            this.audioStream = audioStream;
            this.isFromICTS = isFromICTS;
        }

        public void setAudioFinalFile(File file){
            this.audioFinalFile = file;
        }

        public File getAudioFinalFile(){
            return this.audioFinalFile;
        }

        public AudioInputStream getAudioStream(){
            return this.audioStream;
        }

        public boolean isFromICTS(){
            return this.isFromICTS;
        }
    }

    public JobGenerateAudio(String messageText){
        this.text = messageText;
    }

    /**
     * Reads ~/.tc-server/config.properties line by line; each line containing "LOCALE=" overrides
     * the value, so the last one wins. substring(7) yields the value only when the line starts
     * with "LOCALE=", e.g. "LOCALE=en-US" gives "en-US". Defaults to pt-BR when the directory is
     * missing or the file can't be read.
     */
    private static String getLocale(){
        File appDir = new File(System.getProperty("user.home"), ".tc-server");
        String locale = "pt-BR";
        if(appDir.exists()){
            try{
                Scanner scanner = new Scanner(new File(appDir, "config.properties"));
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if(line.contains("LOCALE=")){
                        locale = line.substring(7);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return locale;
    }

    private AudioInputStream getAudioFromICTS() throws Throwable{
        TTSClient ttsClient = TTSClient.newDefaultClient();
        return ttsClient.speak(this.text);
    }

    /**
     * Loads the classpath resource offlineAudio/<locale>.mp3, e.g. offlineAudio/pt-BR.mp3. When
     * decoding fails, the error is printed and the stream is null, still flagged as not from the
     * TTS client.
     */
    public static ReturnValues getAudioFromLocalFile(){
        AudioInputStream audioStream = null;
        ClassLoader classLoader = JobGenerateAudio.class.getClassLoader();
        InputStream in = classLoader.getResourceAsStream(audioRelativeDir + getLocale() + ".mp3");
        try {
            audioStream = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
        } catch (UnsupportedAudioFileException | IOException e) {
            e.printStackTrace();
        }

        return new ReturnValues(audioStream, false);
    }

    @Override
    public ReturnValues call() throws Exception {
        AudioInputStream audioInputStream = null;
        try{
            audioInputStream = getAudioFromICTS();
            return new ReturnValues(audioInputStream, true);
        }catch (Throwable e){
            return getAudioFromLocalFile();
        }
    }

}
