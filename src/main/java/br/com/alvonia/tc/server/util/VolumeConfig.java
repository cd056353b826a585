package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.customer.audio.online.util.Paths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Per-device volume settings read from "key=value" lines in config.audio under
 * Paths.getAbsolutePath(). Everything is static and unsynchronized. The is* flags set by a getter
 * steer the following readFile.
 */
public class VolumeConfig {

    static final String FILE_CONFIG_AUDIO     		   = "config.audio";

    private static final String KEY_DEFAULT_VOLUME_FFMPEG_BPG2    = "BPG2_FFMPEG";
    private static final double DEFAULT_VOLUME_FFMPEG_BPG2        = 7.0;

    private static final String KEY_DEFAULT_VOLUME_FFMPEG_TC506M = "TC506M_FFMPEG";
    private static final double DEFAULT_VOLUME_FFMPEG_TC506M     = 5.0;

    private static final String KEY_DEFAULT_VOLUME_FFMPEG_GBOT  = "GBOT_FFMPEG";
    private static final double DEFAULT_VOLUME_FFMPEG_GBOT  = 5.0;

    private static final String KEY_DEFAULT_VOLUME_FFMPEG_TC506S  = "TC506S_FFMPEG";
    private static final double DEFAULT_VOLUME_FFMPEG_TC506S  = 7.0;

    private static final String KEY_DEFAULT_VOLUME_AUDIO_BPG2     = "BPG2_AUDIO";
    private static final short DEFAULT_VOLUME_AUDIO_BPG2         = 3;

    private static final String KEY_DEFAULT_VOLUME_AUDIO_TC506M = "TC506M_AUDIO";
    private static final short DEFAULT_VOLUME_AUDIO_TC506M     = 100;

    private static final String KEY_DEFAULT_VOLUME_AUDIO_GBOT = "GBOT_AUDIO";
    private static final short DEFAULT_VOLUME_AUDIO_GBOT     = 100;

    private static final String KEY_DEFAULT_VOLUME_AUDIO_TC506S = "TC506S_AUDIO";
    private static final short DEFAULT_VOLUME_AUDIO_TC506S     = 3;

    /**
     * A single ffmpeg range of 1..8 applies to every device.
     */
    private static final double MAX_VOLUME_FFMPEG             = 8;
    private static final double MIN_VOLUME_FFMPEG             = 1;
    private static final short MAX_VOLUME_AUDIO_BPG2         = 3;
    private static final short MIN_VOLUME_AUDIO_BPG2         = 1;

    private static final short MAX_VOLUME_AUDIO_TC506M         = 100;
    private static final short MIN_VOLUME_AUDIO_TC506M         = 0;

    private static final short MAX_VOLUME_AUDIO_GBOT         = 100;
    private static final short MIN_VOLUME_AUDIO_GBOT         = 0;

    private static final short MAX_VOLUME_AUDIO_TC506S         = 3;
    private static final short MIN_VOLUME_AUDIO_TC506S         = 1;

    private static double ffmpegBpg2;
    private static double ffmpegTC506M;
    private static double ffmpegGBot;
    private static double ffmpegTC506S;

    private static short audioBpg2;
    private static short audioTc506m;
    private static short audioGBot;
    private static short audioTc506s;

    /**
     * Status flags shared by all devices. They keep the result of the last matching key parsed,
     * and they are not reset when readFile falls back to defaults.
     */
    private static boolean sucessFfmpeg = false;
    private static boolean sucessVolume = false;

    private static boolean isG2                = false;
    private static boolean isTc506M            = false;
    private static boolean isGBot            = false;
    private static boolean isTc506S            = false;

    /**
     * Each getter raises its device flag before readFile, because readFile only parses keys for
     * devices whose flag is set and clears all flags when it ends.
     */
    public static double getFfmpegBpg2(){
        isG2 = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_FFMPEG_BPG2, sucessFfmpeg);
        return ffmpegBpg2;
    }

    public static double getFfmpegTC506M(){
        isTc506M = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_FFMPEG_TC506M, sucessFfmpeg);
        return ffmpegTC506M;
    }

    public static double getFfmpegGBot(){
        isGBot = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_FFMPEG_GBOT, sucessFfmpeg);
        return ffmpegGBot;
    }

    public static double getFfmpegTc506s(){
        isTc506S = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_FFMPEG_TC506S, sucessFfmpeg);
        return ffmpegTC506S;
    }

    public static short getAudioBpg2(){
        isG2 = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_AUDIO_BPG2, sucessVolume);
        return audioBpg2;
    }

    public static short getAudioTc506m(){
        isTc506M = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_AUDIO_TC506M, sucessVolume);
        return audioTc506m;
    }

    public static short getAudioGBot(){
        isGBot = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_AUDIO_GBOT, sucessVolume);
        return audioGBot;
    }

    public static short getAudioTc506s(){
        isTc506S = true;
        readFile();
        printLog(KEY_DEFAULT_VOLUME_AUDIO_TC506S, sucessVolume);
        return audioTc506s;
    }

    /**
     * A missing file is created with every default, and the defaults are returned. Otherwise,
     * matching keys for the flagged devices are parsed, and an out-of-range or malformed value
     * falls back to that key's default.
     */
    public static void readFile() {
        String rline;
        String[] rParam;
        try {
            File volumeFile = new File(Paths.getAbsolutePath(), FILE_CONFIG_AUDIO);
            if (!volumeFile.exists() || volumeFile == null ) {
                // The file is written without a trailing newline after the last entry.
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Paths.getAbsolutePath(), FILE_CONFIG_AUDIO)));
                writer.write(KEY_DEFAULT_VOLUME_FFMPEG_BPG2 + "=" + DEFAULT_VOLUME_FFMPEG_BPG2);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_AUDIO_BPG2 + "=" + DEFAULT_VOLUME_AUDIO_BPG2);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_FFMPEG_TC506M + "=" + DEFAULT_VOLUME_FFMPEG_TC506M);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_AUDIO_TC506M + "=" + DEFAULT_VOLUME_AUDIO_TC506M);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_FFMPEG_GBOT + "=" + DEFAULT_VOLUME_FFMPEG_GBOT);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_AUDIO_GBOT + "=" + DEFAULT_VOLUME_AUDIO_GBOT);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_FFMPEG_TC506S + "=" + DEFAULT_VOLUME_FFMPEG_TC506S);
                writer.newLine();
                writer.write(KEY_DEFAULT_VOLUME_AUDIO_TC506S + "=" + DEFAULT_VOLUME_AUDIO_TC506S);
                writer.close();

                ffmpegBpg2 = DEFAULT_VOLUME_FFMPEG_BPG2;
                audioBpg2 = DEFAULT_VOLUME_AUDIO_BPG2;

                ffmpegTC506M = DEFAULT_VOLUME_FFMPEG_TC506M;
                audioTc506m = DEFAULT_VOLUME_AUDIO_TC506M;

                ffmpegGBot = DEFAULT_VOLUME_FFMPEG_GBOT;
                audioGBot = DEFAULT_VOLUME_AUDIO_GBOT;

                ffmpegTC506S = DEFAULT_VOLUME_FFMPEG_TC506S;
                audioTc506s = DEFAULT_VOLUME_AUDIO_TC506S;

                sucessVolume = true;
                sucessFfmpeg = true;
                return;
            } else {
                BufferedReader buff = new BufferedReader(new FileReader(volumeFile));
                // Defaults first, so keys missing from the file keep their default values.
                setDefaultValues();

                while ((rline = buff.readLine()) != null) {
                    // An "=" is appended, so a line without one or with an empty value still has
                    // an rParam[1], which checkValue rejects.
                    rParam = (rline + "=").split("=", -1);
                    // Switching on a String needs rParam[0] to be non-null. split always yields at
                    // least one element.
                    switch (rParam[0]) {
                        case KEY_DEFAULT_VOLUME_FFMPEG_BPG2:
                            if(isG2){
                                if (checkValue(KEY_DEFAULT_VOLUME_FFMPEG_BPG2, rParam[1])) {
                                    ffmpegBpg2 = Double.parseDouble(rParam[1]);
                                    sucessFfmpeg = true;
                                } else {
                                    ffmpegBpg2 = DEFAULT_VOLUME_FFMPEG_BPG2;
                                    sucessFfmpeg = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_AUDIO_BPG2:
                            if (isG2) {
                                if (checkValue(KEY_DEFAULT_VOLUME_AUDIO_BPG2, rParam[1])) {
                                    audioBpg2 = (short) Integer.parseInt(rParam[1]);
                                    sucessVolume = true;
                                } else {
                                    audioBpg2 = DEFAULT_VOLUME_AUDIO_BPG2;
                                    sucessVolume = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_FFMPEG_TC506M:
                            if (isTc506M) {
                                if (checkValue(KEY_DEFAULT_VOLUME_FFMPEG_TC506M, rParam[1])) {
                                    ffmpegTC506M = Double.parseDouble(rParam[1]);
                                    sucessFfmpeg = true;
                                } else {
                                    ffmpegTC506M = DEFAULT_VOLUME_FFMPEG_TC506M;
                                    sucessFfmpeg = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_AUDIO_TC506M:
                            if(isTc506M) {
                                if (checkValue(KEY_DEFAULT_VOLUME_AUDIO_TC506M, rParam[1])) {
                                    audioTc506m = (short) Integer.parseInt(rParam[1]);
                                    sucessVolume = true;
                                } else {
                                    audioTc506m = DEFAULT_VOLUME_AUDIO_TC506M;
                                    sucessVolume = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_FFMPEG_GBOT:
                            if (isGBot) {
                                if (checkValue(KEY_DEFAULT_VOLUME_FFMPEG_GBOT, rParam[1])) {
                                    ffmpegGBot = Double.parseDouble(rParam[1]);
                                    sucessFfmpeg = true;
                                } else {
                                    ffmpegGBot = DEFAULT_VOLUME_FFMPEG_GBOT;
                                    sucessFfmpeg = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_AUDIO_GBOT:
                            if (isGBot) {
                                if (checkValue(KEY_DEFAULT_VOLUME_AUDIO_GBOT, rParam[1])) {
                                    audioGBot = (short) Integer.parseInt(rParam[1]);
                                    sucessVolume = true;
                                } else {
                                    audioGBot = DEFAULT_VOLUME_AUDIO_GBOT;
                                    sucessVolume = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_FFMPEG_TC506S:
                            if (isTc506S) {
                                if (checkValue(KEY_DEFAULT_VOLUME_FFMPEG_TC506S, rParam[1])) {
                                    ffmpegTC506S = Double.parseDouble(rParam[1]);
                                    sucessFfmpeg = true;
                                } else {
                                    ffmpegTC506S = DEFAULT_VOLUME_FFMPEG_TC506S;
                                    sucessFfmpeg = false;
                                }
                                break;
                            }
                            break;

                        case KEY_DEFAULT_VOLUME_AUDIO_TC506S:
                            if (isTc506S) {
                                if (checkValue(KEY_DEFAULT_VOLUME_AUDIO_TC506S, rParam[1])) {
                                    audioTc506s = (short) Integer.parseInt(rParam[1]);
                                    sucessVolume = true;
                                } else {
                                    audioTc506s = DEFAULT_VOLUME_AUDIO_TC506S;
                                    sucessVolume = false;
                                }
                                break;
                            }
                            break;

                        default:
                            // An unknown key or a blank line is skipped; values parsed from
                            // earlier lines stay.
                            break;
                    }
                }

                buff.close();
            }
        } catch (IOException e) {
            // An I/O error leaves defaults in place. The device flags are still cleared below.
            setDefaultValues();
        }

        // Cleared on every path except the file-creation return above, where the flags stay set
        // until the next readFile.
        isG2     = false;
        isTc506M = false;
        isGBot   = false;
        isTc506S = false;
    }

    /**
     * True only when value parses within that key's range. Parse errors and unknown keys give
     * false.
     */
    private static boolean checkValue(String key, String value){

        try {
            switch (key){
                case KEY_DEFAULT_VOLUME_FFMPEG_BPG2:
                    return !(Double.parseDouble(value) > MAX_VOLUME_FFMPEG || Double.parseDouble(value) < MIN_VOLUME_FFMPEG);

                case KEY_DEFAULT_VOLUME_FFMPEG_TC506M:
                    return !(Double.parseDouble(value) > MAX_VOLUME_FFMPEG || Double.parseDouble(value) < MIN_VOLUME_FFMPEG);

                case KEY_DEFAULT_VOLUME_FFMPEG_GBOT:
                    return !(Double.parseDouble(value) > MAX_VOLUME_FFMPEG || Double.parseDouble(value) < MIN_VOLUME_FFMPEG);

                case KEY_DEFAULT_VOLUME_FFMPEG_TC506S:
                    return !(Double.parseDouble(value) > MAX_VOLUME_FFMPEG || Double.parseDouble(value) < MIN_VOLUME_FFMPEG);

                case KEY_DEFAULT_VOLUME_AUDIO_BPG2:
                    // The (short) cast happens before the range test, so 65539 wraps to 3 and
                    // passes for BPG2.
                    return !((short) Integer.parseInt(value) > MAX_VOLUME_AUDIO_BPG2 || (short) Integer.parseInt(value) < MIN_VOLUME_AUDIO_BPG2);

                case KEY_DEFAULT_VOLUME_AUDIO_TC506M:
                    return !((short) Integer.parseInt(value) > MAX_VOLUME_AUDIO_TC506M || (short) Integer.parseInt(value) < MIN_VOLUME_AUDIO_TC506M);

                case KEY_DEFAULT_VOLUME_AUDIO_GBOT:
                    return !((short) Integer.parseInt(value) > MAX_VOLUME_AUDIO_GBOT || (short) Integer.parseInt(value) < MIN_VOLUME_AUDIO_GBOT);

                case KEY_DEFAULT_VOLUME_AUDIO_TC506S:
                    return !((short) Integer.parseInt(value) > MAX_VOLUME_AUDIO_TC506S || (short) Integer.parseInt(value) < MIN_VOLUME_AUDIO_TC506S);

                default:
                    return false;
            }
        } catch (Exception e){
            return false;
        }
    }

    private static void printLog(String param, boolean sucess){//TODO: Implementar tratamento

    }

    private static void printLogExeption(){//TODO: Implementar tratamento

    }

    /**
     * Resets all eight values, whichever device was asked for.
     */
    private static void setDefaultValues() {
        ffmpegBpg2 = DEFAULT_VOLUME_FFMPEG_BPG2;
        audioBpg2 = DEFAULT_VOLUME_AUDIO_BPG2;

        ffmpegTC506M = DEFAULT_VOLUME_FFMPEG_TC506M;
        audioTc506m = DEFAULT_VOLUME_AUDIO_TC506M;

        ffmpegGBot = DEFAULT_VOLUME_FFMPEG_GBOT;
        audioGBot = DEFAULT_VOLUME_AUDIO_GBOT;

        ffmpegTC506S = DEFAULT_VOLUME_FFMPEG_TC506S;
        audioTc506s = DEFAULT_VOLUME_AUDIO_TC506S;

        printLogExeption();
    }

}
