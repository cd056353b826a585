package br.com.alvonia.tc.server.tts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.util.DataBlock;
import stubs.TtsServiceStandIn;

/**
 * Spoken prices behind the audio evaluation check, against the TTS stand-in on port 443 (root; the tests run
 * in a network namespace of their own). The hosts file and trust store are set before anything in this JVM
 * looks up a name or opens TLS, and user.home before the program's classes load.
 */
class TextToSpeechTest {

    static final File LOG = new File("log.txt");
    /**
     * Captured before any test runs, so only a log created by this run is deleted.
     */
    static final boolean LOG_EXISTED = LOG.exists();
    static final TtsServiceStandIn TTS;

    static {
        try {
            TTS = new TtsServiceStandIn(TtsServiceStandIn.DEFAULT_HOST);
            System.getProperties().putAll(TTS.clientSettings());
            System.setProperty("user.home", Files.createTempDirectory("tc-home").toString());
            TTS.start(443);
        } catch (Exception e) {
            // Fails class loading, so no test runs with the properties half set.
            throw new ExceptionInInitializerError(e);
        }
    }

    @AfterAll
    static void stop() {
        TTS.close();
        if (!LOG_EXISTED)
            LOG.delete(); // OnlineTTSClient appends every request to ./log.txt
    }

    @Test
    void theEvaluationCheckRefusesSoQueriesGetNoAudio() throws Exception {
        // The failed check is the precondition for the null audio below.
        assertFalse(DataBlock.verifyDate());
        // The service is up, yet the TC_406 price and not-found audio stay off.
        assertNull(GenerateAudioImpl.getAudioQueryG2("Cafe torrado 500 G", "R$ 12,50", "tc406"));
        assertNull(GenerateAudioImpl.getAudioNotFoundG2("Produto n\u00E3o encontrado", "tc406"));
    }

    @Test
    void aPriceAndANotFoundAreSpokenByTheService() throws Exception {
        long notFound = spoken("Produto n\u00E3o encontrado");
        long price = spoken("Caf\u00E9 torrado 500 gramas R$ 12,50 por quilo");
        assertTrue(notFound > 0, "not-found audio is empty");
        // The longer text is expected to give more PCM bytes than the short one.
        assertTrue(price > notFound, "price audio " + price + " B is not longer than not-found " + notFound + " B");
    }

    /** Bytes of PCM that the job returns from the service, within the 2 s the program waits. */
    private static long spoken(String text) throws Exception {
        JobGenerateAudio.ReturnValues audio = GenerateAudioImpl.getAudioInputStream(text);
        // False means the service gave no answer within the wait.
        assertTrue(audio.isFromICTS(), "no answer from the TTS service for: " + text);
        return audio.getAudioStream().readAllBytes().length;
    }
}
