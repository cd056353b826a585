/*
 * Checks that terminals with audio on still get plain answers to price queries while the audio
 * check refuses. It starts the program with LOCALE=en, records every uncaught exception in
 * crashes, and saves one product under CODE. One test connects two SC501 terminals on port 6500 in
 * turn and expects a text answer, an #nfound answer and no #playaudiowithmessage. The other scans
 * on port 16510 as an SC504 terminal and expects one image frame and no 0xD0 frame.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.protocol.GenericTc;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;
import stubs.TerminalStandIn.Message;

/**
 * The audio evaluation check (DataBlock.verifyDate) always refuses: terminals whose audio is on must still get
 * the answer they get without audio (jobs.md §2 K, M), not a crashed query.
 */
class AudioRefusedQueryTest {

    static final String CODE = "7891000100103";
    /** What the queries throw on the event thread (a crashed query answers nothing or only half). */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.start("LOCALE=en");
        // Set after start, so from then on the list collects uncaught exceptions of any thread,
        // the event thread included; both tests assert it stays empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
        Product.getCurrentDao().save(new Product().setBarcode(CODE).setDescription("Cafe Forte 500g").setPrice1("12.90"));
    }

    @Test
    void sc501TerminalsWithAudioOnGetTextAnswers() throws Exception {
        // Each pair is the name and version passed to TerminalStandIn.connect. Both run the same
        // checks in turn, each on its own connection closed by try-with-resources.
        for (String[] tv : new String[][] { { "tc506e", "1.00" }, { "tc506s", "3.40" } }) {
            try (TerminalStandIn t = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, tv[0], tv[1])) {
                AppTestSupport.waitFor(() -> audioStatus(t), 5000); // the server took the terminal's audio flag
                Message found = t.ask(CODE, 10000);
                assertNotNull(found, tv[0] + ": no answer");
                assertEquals("#", found.id, tv[0] + ": " + found);
                assertTrue(found.text.contains("Cafe Forte 500g"), tv[0] + ": " + found);
                Message unknown = t.ask("000", 10000);
                assertNotNull(unknown, tv[0] + ": no answer for an unknown code");
                assertEquals("#nfound", unknown.id, tv[0] + ": " + unknown);
                // The half second gives a late audio message time to arrive before the check
                // below.
                Thread.sleep(500);
                assertTrue(t.messages(0).stream().noneMatch(m -> m.id.equals("#playaudiowithmessage")), tv[0]);
                assertEquals(List.of(), crashes, tv[0]);
            }
        }
    }

    @Test
    void gbotShowsItsAnswerWithoutAudio() throws Exception {
        try (TerminalStandIn t = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "600", "1.10")) {
            List<Message> found = t.scan(CODE, 10000); // the standard G-BOT exhibition: one server image
            assertEquals(1, found.size(), found.toString());
            assertEquals(0x25, found.get(0).code);
            assertEquals(768 + 1280 * 800, found.get(0).payload.length);
            List<Message> unknown = t.scan("000", 10000);
            assertEquals(List.of("Produto n\u00E3o encontrado"), TerminalStandIn.texts(unknown));
            assertFalse(t.messages(0).stream().anyMatch(m -> m.code == 0xD0), "audio frame sent");
            assertEquals(List.of(), crashes);
        }
    }

    static boolean audioStatus(TerminalStandIn t) {
        try {
            // Reads the client list on the event thread; the terminal counts as ready once any
            // client with its name reports audio on. Checked exceptions become unchecked so the
            // method fits a BooleanSupplier.
            return AppTestSupport.onEdt(() -> Application.SERVER_MANAGER.getClients().stream()
                    .filter(c -> t.name.equals(c.getTcName())).anyMatch(GenericTc::getAudioStatus));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
