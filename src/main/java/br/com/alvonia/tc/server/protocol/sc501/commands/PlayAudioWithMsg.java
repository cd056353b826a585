/*
 * Builds the "#playaudiowithmessage" payload, which carries an audio file together with an
 * optional product description and price. setAudioHeader stores the header values, then
 * verifyAudioFile checks the file, the duration and the volume against fixed limits. If any check
 * fails, it swaps in a generated fallback audio. getSerializedPayload then writes the size, time
 * and volume as ASCII hex, followed by either two length-prefixed texts or the marker "nfound".
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.PassParameter;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.sound.sampled.UnsupportedAudioFileException;

public class PlayAudioWithMsg extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_CHARSET = "ISO-8859-1";
    /**
     * An audio file is accepted only when its size is from 16000 to 68000 bytes; otherwise the
     * fallback audio is used.
     */
    private static final int AUDIO_MAX_SIZE = 68000;
    private static final int AUDIO_MIN_SIZE = 16000;
    /**
     * The valid duration is 2 to 7 and the valid volume is 0 to 3; each value in range fits in one
     * hex digit.
     */
    private static final int MAX_AUDIO_TIME = 7;
    private static final int MIN_AUDIO_TIME = 2;
    private static final int MAX_AUDIO_VOLUME = 3;
    private static final int MIN_AUDIO_VOLUME = 0;
    private static final String NOT_FOUND = "nfound";
    /**
     * The serialized size is taken from the audio file's length, not from this field.
     */
    private int audioSize;
    private short audioTime;
    private short audioVolume;
    private File audio;
    private String description;
    private String price1;
    /**
     * Decides whether the payload carries a description and price or the "nfound" marker.
     */
    private boolean productExist;

    public PlayAudioWithMsg(String id) {
        // The command id is fixed to "#playaudiowithmessage".
        super("#playaudiowithmessage");
    }

    public int getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public short getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(short audioTime) {
        this.audioTime = audioTime;
    }

    public short getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(short audioVolume) {
        this.audioVolume = audioVolume;
    }

    public File getAudio() {
        return audio;
    }

    public void setAudio(File audio) {
        this.audio = audio;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice1() {
        return price1;
    }

    /**
     * Time and volume must be assigned before verifyAudioFile runs, because it checks these fields
     * rather than its arguments.
     */
    public void setAudioHeader(boolean productExist, File audio, short audioTime, short audioVolume, String description, String price) throws UnsupportedAudioFileException {
        this.productExist = productExist;
        this.audioTime = audioTime;
        this.audioVolume = audioVolume;
        // When the product does not exist, description and price keep their earlier values, which
        // are null on a new instance.
        if (productExist) {
            this.description = description;
            this.price1 = price;
        }
        // The stored audio may differ from the argument when a fallback audio replaces it.
        File finalAudio = verifyAudioFile(audio);
        this.audio = finalAudio;
    }

    private File verifyAudioFile(File audio) throws UnsupportedAudioFileException {

        // Each check logs its own warning, so one bad input can produce several warnings before a
        // single fallback is generated.
        boolean needNewAudio = false;
        String msgInfo = " An audio with the description \"Audio description unavailable\" will be sent.";

        // A null file skips the existence and size checks below, but still leads to the fallback.
        if (audio == null) {
            Log.warning(J18N.tr("Audio file is null.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }

        if (audio != null && !audio.exists()) {
            Log.warning(J18N.tr("Audio not found.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }
        // A file that does not exist has length 0, so it also fails the minimum-size check and
        // logs a second warning.
        if (audio != null && audio.length() > AUDIO_MAX_SIZE) {
            Log.warning(J18N.tr("Audio is too big.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }
        if (audio != null && audio.length() < AUDIO_MIN_SIZE) {
            Log.warning(J18N.tr("Audio is too small.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }
        // These checks read the fields set by setAudioHeader.
        if (audioTime > MAX_AUDIO_TIME) {
            Log.warning(J18N.tr("Audio is too long.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }
        if (audioTime < MIN_AUDIO_TIME) {
            Log.warning(J18N.tr("Audio is too short.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }
        if (audioVolume > MAX_AUDIO_VOLUME || audioVolume < MIN_AUDIO_VOLUME) {
            Log.warning(J18N.tr("Invalid audio volume.")+ J18N.tr(msgInfo));
            needNewAudio = true;
        }
        // This case only logs a warning; it does not trigger the fallback audio.
        if (PassParameter.isInvalidAmount()) {
            Log.warning(J18N.tr("Invalid number of characters.")+ J18N.tr(msgInfo));
        }

        if (needNewAudio) {
            // A failure to generate the fallback audio goes to the caller's catch rather than
            // returning null.
            JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioNotFoundG2(GenerateAudioImpl.fileUnavailable, NOT_FOUND);

            // The fallback file is returned whether or not it came from that source; only the
            // warning differs.
            if (!returnValue.isFromICTS())
                Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));

            return returnValue.getAudioFinalFile();
        }

        // Reached only when every check passed, so the caller's file is kept.
        return audio;
    }

    /**
     * Allocates an array of the file's length and reads into it with one read call; it uses no
     * instance state.
     */
    public static byte[] getBytes(final File file) {
        final int len = (int) file.length();
        byte[] sendBuf = new byte[len];
        FileInputStream inFile = null;
        try {
            inFile = new FileInputStream(file);
            inFile.read(sendBuf, 0, len);
        } catch (final FileNotFoundException ex) {
        } catch (final IOException ex) {
        }
        return sendBuf;
    }

    /**
     * Aux
     *
     * @param buffer
     * @param str
     */
    private static void putString(final DataBuffer buffer, final String str) {
        // ISO-8859-1 writes one byte per character in that set, so the length prefixes, which
        // count characters, match the bytes written.
        try {
            buffer.putString(str, DEFAULT_CHARSET);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected byte[] getSerializedPayload() {

        // Six hex digits of the file length, so a 20000-byte audio gives "004E20".
        byte[] audioSize = String.format("%06X", getAudio().length()).getBytes();
        // A time of 5 and a volume of 2 give the single bytes '5' and '2'.
        byte[] time = String.format("%01X", this.getAudioTime()).getBytes();
        byte[] volume = String.format("%01X", this.getAudioVolume()).getBytes();
        String description = this.getDescription();
        String price = this.getPrice1();

        DataBuffer dataBuffer = new DataBuffer();
        // Layout: size (6), time (1), volume (1), then description length (2), description, price
        // length (2) and price, or "nfound" alone.
        dataBuffer.put(audioSize[0]);
        dataBuffer.put(audioSize[1]);
        dataBuffer.put(audioSize[2]);
        dataBuffer.put(audioSize[3]);
        dataBuffer.put(audioSize[4]);
        dataBuffer.put(audioSize[5]);
        dataBuffer.put(time[0]);
        dataBuffer.put(volume[0]);

        // The short-circuit means description is read only when the product exists; an empty
        // description also sends "nfound".
        if (productExist && !description.isEmpty()) {
            // Below 10, hex and decimal agree, so "%02X" writes the length as two decimal digits:
            // 4 gives "04".
            if (description.length() < 10) {
                byte[] descSize = String.format("%02X", description.length()).getBytes();
                dataBuffer.put(descSize[0]);
                dataBuffer.put(descSize[1]);
                putString(dataBuffer, description);
            } else {
                // Each decimal digit of the length becomes its ASCII code by adding 48, so a
                // length of 23 writes '2' then '3'.
                String[] auxDesc = String.valueOf(description.length()).split("");
                int descByte1 = Integer.parseInt(auxDesc[0]) + 48;
                int descByte2 = Integer.parseInt(auxDesc[1]) + 48;
                dataBuffer.put((byte) descByte1);
                dataBuffer.put((byte) descByte2);
                putString(dataBuffer, description);
            }

            // Price uses the same two-digit length rule and must be set whenever this branch runs;
            // "Milk" and "3.50" produce "04Milk043.50".
            if (price.length() < 10) {
                byte[] priceSize = String.format("%02X", price.length()).getBytes();
                dataBuffer.put(priceSize[0]);
                dataBuffer.put(priceSize[1]);
                putString(dataBuffer, price);
            } else {
                String[] auxPrice = String.valueOf(price.length()).split("");
                int priceByte1 = Integer.parseInt(auxPrice[0]) + 48;
                int priceByte2 = Integer.parseInt(auxPrice[1]) + 48;
                dataBuffer.put((byte) priceByte1);
                dataBuffer.put((byte) priceByte2);
                putString(dataBuffer, price);
            }
        } else {
            // Without a product, only the marker follows the time and volume, with no length
            // prefix.
            putString(dataBuffer, NOT_FOUND);
        }
        return dataBuffer.readBytes();
    }

}
