/*
 * Turns spoken text, mostly a product description plus prices, into audio files on disk for
 * several device families. Each query method builds and length-checks the text, swaps words
 * through WordsReplace, and gets a stream from JobGenerateAudio with a timeout fallback to a
 * bundled recording. It writes that stream under baseDir, then runs ffmpeg to make the final file:
 * a 16 kHz MP3 for the plain and GBot paths, or an 8 kHz mono unsigned 8-bit WAV with silence
 * trimmed for G2 and 506S. Generating methods return null unless DataBlock.verifyDate() is true,
 * and exceptions from synthesis, file writing or decoding are printed and also yield null.
 * Converters share the static waitProcess flag, so one ffmpeg conversion runs at a time, and calls
 * with the same filename write the same paths.
 */
package br.com.alvonia.tc.server.tts;

import br.com.alvonia.tc.server.customer.audio.online.util.Paths;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.FileUtilities;
import br.com.alvonia.tc.server.util.PassParameter;
import br.com.alvonia.tc.server.util.VolumeConfig;
import br.com.alvonia.tc.server.util.WordsReplace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class GenerateAudioImpl {
    /**
     * Bounds on the count of non-space characters in the assembled text: G2 and 506S accept 20 to
     * 60, GBot 10 to 150, and getAudioQuery at least 10, with its upper bound read from
     * PassParameter.getAmountChar506M().
     */
    private static final int MIN_SIZE_G2 = 20;
    private static final int MAX_SIZE_G2 = 60;
    private static final int MIN_SIZE_506_S = 20;
    private static final int MAX_SIZE_506_S = 60;
    private static final int MIN_SIZE_506M = 10;
    private static final int MIN_SIZE_GBOT = 10;
    private static final int MAX_SIZE_GBOT = 150;
    /**
     * Lock flag for the converters, taken by acquireProcess and cleared in each converter's
     * finally block; volatile so the unsynchronized release is seen by threads spinning in
     * acquireProcess.
     */
    private static volatile boolean waitProcess = false;
    private static FileUtilities tempFile = new FileUtilities();
    /**
     * Resolved once at class load; every intermediate and final path is this directory plus one of
     * the patterns below.
     */
    private static File baseDir = tempFile.getTemporaryAudio();
    /**
     * Formatted with the caller's filename, e.g. "42" gives baseDir + "\42.mp3" for the raw
     * synthesis, and "\query42.wav" or "\query42.mp3" for converted output.
     */
    private static String srcFile = "\\%s.mp3";
    private static String srcQueryFileWAV = "\\query%s.wav";
    private static String srcQueryFileMP3 = "\\query%s.mp3";
    public static String fileUnavailable = "Esta Descrissao de audio está indisponivel.";
    static double pitch, speed;


    public static void init() {
        
        
    }

    /**
     * Runs JobGenerateAudio on its own thread so the wait can be bounded by AUDIO_TIMEOUT seconds;
     * shutdown() right after submit lets the worker thread end once the task finishes without
     * stopping it. On timeout, interruption or task failure, the task is cancelled with
     * interruption and the bundled recording is returned, flagged as not from the TTS client.
     */
    public static JobGenerateAudio.ReturnValues getAudioInputStream(String text) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Object> futureAudioStream = executor.submit(new JobGenerateAudio(text));
        executor.shutdown();
        try {
            return (JobGenerateAudio.ReturnValues) futureAudioStream.get(JobGenerateAudio.AUDIO_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            futureAudioStream.cancel(true);
            return JobGenerateAudio.getAudioFromLocalFile();
        }
    }

    /**
     * Joins "description price1 price2", turns every dot into a comma, collapses whitespace and
     * counts characters without spaces. Example: "Arroz 5kg", "12.90", "10.50" become "Arroz 5kg
     * 12,90 10,50", 18 counted characters, accepted when 18 lies within [10, getAmountChar506M()].
     * Out of range, the unavailable message is spoken instead and PassParameter's invalid flag
     * records that case.
     */
    public static JobGenerateAudio.ReturnValues getAudioQuery(String description, String price1, String price2, String filename) throws UnsupportedAudioFileException {
      
        if (DataBlock.verifyDate()) {
            description = textCorrectionForICTS(description);

            String text = description + " " + price1 + " " + price2;
            
            // replaceAll takes a regex, so the dot is escaped; unescaped it would match every
            // character.
            text = text.replaceAll("\\.", ",");
            text = text.replaceAll("\\s+", " ");
            String newTexto = text.replaceAll(" ", "");
            //conta numero de caracteres sem espacos
            int len = newTexto.length();
            if (!(len <= PassParameter.getAmountChar506M() && len >= MIN_SIZE_506M)) {
                text = fileUnavailable;
                PassParameter.setInvalidAmount(true);
            } else {
                PassParameter.setInvalidAmount(false);
            }
            try {
                // Substitution runs after the check, so it also applies to the unavailable
                // message.
                text = replaceWords(text);
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(text);
                AudioInputStream audioStream = returnValue.getAudioStream();
                // The stream is stored as WAVE data at the srcFile path; mp3ToWav and the ffmpeg
                // step both read that file, so it has to be written first.
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                File fileMp3 = new File(baseDir + String.format(srcFile, filename));
                mp3ToWav(fileMp3, filename);
                // The 16 kHz output at the srcQueryFileMP3 path is what the returned value points
                // to.
                convertWithFfmpeg(filename);
                File file = new File(baseDir + String.format(srcQueryFileMP3, filename));
                returnValue.setAudioFinalFile(file);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Same text steps as getAudioQuery, but accepts 10 to 150 counted characters and leaves
     * PassParameter's invalid flag as it was; the MP3 comes from convertWithFfmpegGBot with the
     * GBot gain.
     */
    public static JobGenerateAudio.ReturnValues getAudioQueryGBot(String description, String price1, String price2, String filename) throws UnsupportedAudioFileException {

            
        if (DataBlock.verifyDate()) {
            description = textCorrectionForICTS(description);

            String text = description + " " + price1 + " " + price2;

            text = text.replaceAll("\\.", ",");
            text = text.replaceAll("\\s+", " ");
            String newTexto = text.replaceAll(" ", "");
            //conta numero de caracteres sem espacos
            int len = newTexto.length();
            if (len > MAX_SIZE_GBOT || len < MIN_SIZE_GBOT) {
                text = fileUnavailable;
            } 
            try {
                text = replaceWords(text);
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(text);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                File fileMp3 = new File(baseDir + String.format(srcFile, filename));
                mp3ToWav(fileMp3, filename);
                convertWithFfmpegGBot(filename);
                File file = new File(baseDir + String.format(srcQueryFileMP3, filename));

                returnValue.setAudioFinalFile(file);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Speed 1 with the length check on. textCorrectionForICTS runs here and again in the callee;
     * the second pass finds no "oç" left, so it changes nothing.
     */
    public static JobGenerateAudio.ReturnValues getAudioQueryG2(String description, String price1, String filename) throws UnsupportedAudioFileException {
        JobGenerateAudio.ReturnValues returnValue = null;
        try {
            description = textCorrectionForICTS(description);
            returnValue = getAudioQueryG2(description, price1, 1, true, filename);
        } catch (UnsupportedAudioFileException e){    
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Dots are dropped here rather than turned into commas. Example: "Arroz 5kg" and "12.90" give
     * "Arroz5kg1290", 12 characters, below 20, so the unavailable message is used. len is taken
     * before replaceWords, so the check measures the unsubstituted text. hastringValidation false
     * skips the check and clears the invalid flag, and unboxing a null Boolean throws
     * NullPointerException.
     */
    public static JobGenerateAudio.ReturnValues getAudioQueryG2(String description, String price1, double audioSpeed,  Boolean hastringValidation, String filename) throws UnsupportedAudioFileException {
      
        if (DataBlock.verifyDate()) {
            description = textCorrectionForICTS(description);

            String text = description + " " + price1;
            text = text.replaceAll("\\.", "");
            text = text.replaceAll("\\s+", " ");
            String newTexto = text.replaceAll(" ", "");
            //conta numero de caracteres sem espacos
            int len = newTexto.length();
            text = replaceWords(text);
            // On failure the unavailable message replaces the already substituted text, so it is
            // spoken without word substitution.
            if ((len <= MAX_SIZE_G2 && len >= MIN_SIZE_G2) || !hastringValidation) {
                PassParameter.setInvalidAmount(false);
            }else{
                text = fileUnavailable;
                PassParameter.setInvalidAmount(true);
            }
            try {
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(text);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                // convertToG2 reads the raw file written just above and, through its two passes,
                // produces the query WAV returned below.
                convertToG2(audioSpeed, filename);
                File fileWav = new File(baseDir + String.format(srcQueryFileWAV, filename));

                returnValue.setAudioFinalFile(fileWav);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            }  catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Applies textCorrectionForICTS, then delegates with speed 1 and the length check on; the
     * callee's second pass leaves the text unchanged.
     */
    public static JobGenerateAudio.ReturnValues getAudioQuery506S(String description, String price1, String filename) {
        description = textCorrectionForICTS(description);
        JobGenerateAudio.ReturnValues returnValue = null;
        try {
            returnValue = getAudioQuery506S(description, price1, 1, true, filename);
        } catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Same steps, 20 to 60 bound and validation switch as the five-argument G2 form; only the
     * converter differs, convertToTc506s with the 506S gain.
     */
    public static JobGenerateAudio.ReturnValues getAudioQuery506S(String description, String price1, double audioSpeed,  Boolean hastringValidation, String filename) throws UnsupportedAudioFileException {      
        if (DataBlock.verifyDate()) {
            description = textCorrectionForICTS(description);
            String text = description + " " + price1;

            text = text.replaceAll("\\.", "");
            text = text.replaceAll("\\s+", " ");
            String newTexto = text.replaceAll(" ", "");
            //conta numero de caracteres sem espacos
            int len = newTexto.length();
            text = replaceWords(text);
            if ((len <= MAX_SIZE_506_S && len >= MIN_SIZE_506_S) || !hastringValidation) {
                PassParameter.setInvalidAmount(false);
            } else {
                text = fileUnavailable;
                PassParameter.setInvalidAmount(true);
            }
            try {
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(text);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                convertToTc506s(audioSpeed, filename);
                File fileWav = new File(baseDir + String.format(srcQueryFileWAV, filename));
                returnValue.setAudioFinalFile(fileWav);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            }  catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rewrites "oç" as "oss" in the first word only, e.g. "Doçura de leite" becomes "Dossura de
     * leite", while later words keep it. An empty description splits into one empty word and
     * passes through unchanged.
     */
    private static String textCorrectionForICTS(String description) {
        String[] arrayString =  description.split(" ");

        if(arrayString[0].contains("oç")){
            arrayString[0] = arrayString[0].replace("oç", "oss");
        }

        return String.join(" ", arrayString);
    }

    /**
     * The message is synthesized as given, with no correction, length check or substitution, then
     * follows the same raw file, WAV and 16 kHz MP3 chain as getAudioQuery.
     */
    public static JobGenerateAudio.ReturnValues getAudioNotFound(String msgNotFound, String filename) throws UnsupportedAudioFileException {      
        if (DataBlock.verifyDate()) {
            //synthesize mp3
            try {
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(msgNotFound);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                File fileMp3 = new File(baseDir + String.format(srcFile, filename));
                mp3ToWav(fileMp3, filename);
            //resample mp3 file and change volume gain
                convertWithFfmpeg(filename);
                File fileWav = new File(baseDir + String.format(srcQueryFileMP3, filename));
                returnValue.setAudioFinalFile(fileWav);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same as getAudioNotFound(msgNotFound, "notfound"), returning only the final file (null when
     * no audio was made).
     */
    public static File getAudioNotFound(String msgNotFound) throws UnsupportedAudioFileException {
        JobGenerateAudio.ReturnValues returnValue = getAudioNotFound(msgNotFound, "notfound");
        return returnValue == null ? null : returnValue.getAudioFinalFile();
    }

    /**
     * Same as getAudioNotFound, converted with the GBot gain.
     */
    public static JobGenerateAudio.ReturnValues getAudioNotFoundGBot(String msgNotFound, String filename) throws UnsupportedAudioFileException {
        if (DataBlock.verifyDate()) {
            //synthesize mp3
            try {
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(msgNotFound);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                File fileMp3 = new File(baseDir + String.format(srcFile, filename));
                mp3ToWav(fileMp3, filename);
                //resample mp3 file and change volume gain
                convertWithFfmpegGBot(filename);
                File fileWav = new File(baseDir + String.format(srcQueryFileMP3, filename));
                returnValue.setAudioFinalFile(fileWav);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same as getAudioNotFound, but converted at speed 1.0 by convertToG2 into the 8 kHz trimmed
     * WAV.
     */
    public static JobGenerateAudio.ReturnValues getAudioNotFoundG2(String msgNotFound, String filename) throws UnsupportedAudioFileException {      
        if (DataBlock.verifyDate()) {
            //synthesize mp3
            try {
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(msgNotFound);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                //resample to 8-bit wav and change volume gain
                convertToG2(filename);
                File fileWav = new File(baseDir + String.format(srcQueryFileWAV, filename));
                returnValue.setAudioFinalFile(fileWav);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

 
    /**
     * Same as getAudioNotFoundG2, converted by convertToTc506s with the 506S gain.
     */
    public static JobGenerateAudio.ReturnValues getAudioNotFound506S(String msgNotFound, String filename) throws UnsupportedAudioFileException {      
        if (DataBlock.verifyDate()) {
            //synthesize mp3
            try {
                JobGenerateAudio.ReturnValues returnValue = getAudioInputStream(msgNotFound);
                AudioInputStream audioStream = returnValue.getAudioStream();
                AudioSystem.write(audioStream, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcFile, filename)));
                //resample to 8-bit wav and change volume gain
                convertToTc506s(filename);
                File fileWav = new File(baseDir + String.format(srcQueryFileWAV, filename));
                returnValue.setAudioFinalFile(fileWav);
                return returnValue;
            } catch (IOException ex) {
                ex.printStackTrace();
            
            }  catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return null;

    }

    /**
     * Returns the pattern with its %s placeholder, not a resolved path; callers format it and add
     * a directory.
     */
    public static String getPath() {
        return srcQueryFileWAV;
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read call. A missing file has
     * length 0, so the result is an empty array; read errors are printed and the buffer is
     * returned anyway.
     */
    public static byte[] getBytes(File file) {

        int len = (int) file.length();

        byte[] sendBuf = new byte[len];
        FileInputStream inFile = null;
        try {
            inFile = new FileInputStream(file);
            inFile.read(sendBuf, 0, len);
            inFile.close();

        }
        catch (FileNotFoundException fnfex) {
            System.out.println(fnfex.getMessage());
        }
        catch (IOException ioex) {
            System.out.println(ioex.getMessage());
        }

        return sendBuf;
    }

    /**
     * Decodes the file through the installed AudioSystem providers and re-encodes it as 16-bit
     * signed little-endian PCM at 24600 Hz, keeping the channel count. Frame size is channels × 2
     * bytes, e.g. 2 for mono. Throws UnsupportedAudioFileException when the input can't be read,
     * and IllegalArgumentException when no conversion to this format exists.
     */
    public static void mp3ToWav(File mp3Data, String filename) throws UnsupportedAudioFileException, IOException {
        try (AudioInputStream mp3Stream = AudioSystem.getAudioInputStream(mp3Data)) {
        AudioFormat sourceFormat = mp3Stream.getFormat();
        AudioFormat convertFormat = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                24600f,
                16,
                sourceFormat.getChannels(),
                sourceFormat.getChannels() * 2,
                24600f,
                false);
        try (AudioInputStream converted = AudioSystem.getAudioInputStream(convertFormat, mp3Stream)) {
        AudioSystem.write(converted, AudioFileFormat.Type.WAVE, new File(baseDir + String.format(srcQueryFileWAV, filename)));
        }
        }
    }

    public static void convertToG2(String filename) {
        convertToG2(1.0, filename);
    }

    /**
     * Produces 8 kHz mono unsigned 8-bit WAV in two ffmpeg passes. The first applies the G2 gain
     * and tempo into an intermediate named with a "1st" prefix, and the second trims silence into
     * the final query WAV. Example: velocity 1.5 gives "atempo = 1.5", while 0.5 or 2.5 fall back
     * to 1.
     */
    public static void convertToG2(double velocity, String filename) {
        
        if(velocity < 1.0 || velocity > 2.0) velocity = 1;  //set default value if out of range

        String atempoParam = "atempo = " + String.valueOf(velocity);

        // Spins until acquireProcess wins the shared flag. The finally block clears it, even after
        // an IOException from start(), so a failed run never blocks later conversions.
        while (!acquireProcess())
            ;

        try {
            //para remover arquivo antigo
            File oldFile = new File(baseDir + String.format(srcQueryFileWAV, filename));
            oldFile.delete();
            //converte mp3 para wav c/ 8bits aplicando o ganho configurado
            Process process = new ProcessBuilder(Paths.LOCAL_FFMPEG, "-y", "-i", baseDir + String.format(srcFile, filename), "-filter:a", "volume=" + String.valueOf(VolumeConfig.getFfmpegBpg2()) + "," + atempoParam, "-ar", "8000", "-ac", "1", "-acodec", "pcm_u8", baseDir + String.format(srcQueryFileWAV, "1st" + filename)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Busy-waits until ffmpeg exits because the next pass reads its output;
            // destroyForcibly then acts on a finished process.
            while (process.isAlive())
            ;
            process.destroyForcibly();
            //corta o silencio do inicio e do fim do wav
            Process removeSilence = new ProcessBuilder(Paths.LOCAL_FFMPEG, "-y", "-i", Paths.tempAudioDir + String.format(srcQueryFileWAV, "1st" + filename), "-af", "silenceremove=start_periods=1:start_silence=0.1:start_threshold=-96dB,areverse,silenceremove=start_periods=1:start_silence=0.1:start_threshold=-96dB,areverse", "-acodec", "pcm_u8", Paths.tempAudioDir + String.format(srcQueryFileWAV, filename)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            while (removeSilence.isAlive())
            ;
            removeSilence.destroyForcibly();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            waitProcess = false;
        }
    }

    public static void convertToTc506s(String filename) {
        convertToTc506s(1.0, filename);
    }

    /**
     * Same two passes and speed rule as convertToG2, with VolumeConfig.getFfmpegTc506s() as gain.
     */
    public static void convertToTc506s(double velocity, String filename) {
        if(velocity < 1.0 || velocity > 2.0) velocity = 1;  //set default value if out of range

        String atempoParam = "atempo = " + String.valueOf(velocity);


        while (!acquireProcess())
            ;

        try {
            //para remover arquivo antigo
            File oldFile = new File(baseDir + String.format(srcQueryFileWAV, filename));
            oldFile.delete();
            //converte mp3 para wav c/ 8bits aplicando o ganho configurado
            Process process = new ProcessBuilder(Paths.LOCAL_FFMPEG, "-y", "-i", baseDir + String.format(srcFile, filename), "-filter:a", "volume="+String.valueOf(VolumeConfig.getFfmpegTc506s()) + "," + atempoParam, "-ar", "8000", "-ac", "1", "-acodec", "pcm_u8", Paths.tempAudioDir + String.format(srcQueryFileWAV, "1st" + filename)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            while (process.isAlive())
            ;
            process.destroyForcibly();
            //corta o silencio do inicio e do fim do wav
            Process removeSilence = new ProcessBuilder(Paths.LOCAL_FFMPEG, "-y", "-i", Paths.tempAudioDir + String.format(srcQueryFileWAV, "1st" + filename), "-af", "silenceremove=start_periods=1:start_silence=0.1:start_threshold=-96dB,areverse,silenceremove=start_periods=1:start_silence=0.1:start_threshold=-96dB,areverse", "-acodec", "pcm_u8", Paths.tempAudioDir + String.format(srcQueryFileWAV, filename)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            while (removeSilence.isAlive())
            ;
            removeSilence.destroyForcibly();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            waitProcess = false;
        }
    }
    
    /**
     * Single ffmpeg pass from the raw file to the query MP3: applies the TC506M gain and resamples
     * to 16 kHz, keeping the channels; ffmpeg picks the output format from the .mp3 extension.
     */
    public static void convertWithFfmpeg(String filename) {
        while (!acquireProcess())
            ;
        try {
            //para remover arquivo antigo
            File oldFile = new File(baseDir + String.format(srcQueryFileMP3, filename));
            oldFile.delete();
            Process process = new ProcessBuilder(Paths.LOCAL_FFMPEG, "-y", "-i", baseDir + String.format(srcFile, filename), "-filter:a", "volume=" + String.valueOf(VolumeConfig.getFfmpegTC506M()), "-ar", "16000", Paths.tempAudioDir + String.format(srcQueryFileMP3, filename)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            while (process.isAlive())
                ;
            process.destroyForcibly();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            waitProcess = false;
        }
    }

    /**
     * Same as convertWithFfmpeg, with VolumeConfig.getFfmpegGBot() as gain.
     */
    public static void convertWithFfmpegGBot(String filename) {
        while (!acquireProcess())
            ;
        try {
            //para remover arquivo antigo
            File oldFile = new File(baseDir + String.format(srcQueryFileMP3, filename));
            oldFile.delete();
            Process process = new ProcessBuilder(Paths.LOCAL_FFMPEG, "-y", "-i", baseDir + String.format(srcFile, filename), "-filter:a", "volume="+String.valueOf(VolumeConfig.getFfmpegGBot()), "-ar", "16000", Paths.tempAudioDir + String.format(srcQueryFileMP3, filename)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            while (process.isAlive())
                ;
            process.destroyForcibly();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            waitProcess = false;
        }
    }

    /**
     * Test-and-set under the class lock: returns true and takes the flag only when it was free.
     * Callers loop on it and must clear waitProcess in a finally block, or every later conversion
     * spins forever.
     */
    private static synchronized boolean acquireProcess() {
        if (waitProcess) return false;
        waitProcess = true;
        return true;
    }

    //substitui palavras por fonemas
    private static String replaceWords(String text) {
        // Maps each space-separated word through WordsReplace and rejoins with single spaces,
        // leaving one trailing space, e.g. "a b" becomes "A B " when a maps to A and b to B.
        String[] aux = text.split(" ");
        String replaced = "";

        for (int i = 0; i < aux.length; i++) {
                replaced = replaced + WordsReplace.getReplacedWord(aux[i]) + " ";
        }
        return replaced;
    }
}
