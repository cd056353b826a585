package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.gui.util.LogView;
import br.org.mivenia.j18n.J18N;

/** HTTP barcode query (jobs.md §2 L1): a known barcode gets its product page, an unknown one the not-found page; both are logged. */
class HttpBarcodeQueryTest {

    @Test
    void knownBarcodeShowsTheProductAndUnknownTheNotFoundPage() throws Exception {
        AppTestSupport.start();
        new Product().setBarcode("7891000100103").setDescription("Leite Integral 1L").setPrice1("4.99").setPrice2("4.49").save();
        LogView log = AppTestSupport.find(Application.getMainWindow().getContentPane(), LogView.class, v -> true);
        // Requests wait for isHttpServerRunning because the server can come up after the start
        // returns.
        AppTestSupport.waitFor(Application.SERVER_MANAGER::isHttpServerRunning, 10000);

        String page = get("/barcode?param=7891000100103");
        assertTrue(page.contains("<h1>Leite Integral 1L</h1>"), page);
        assertTrue(page.contains(Application.SETTINGS.getProperty("LABEL1") + " 4.99"), page);
        assertTrue(page.contains(Application.SETTINGS.getProperty("LABEL2") + " 4.49"), page);

        String notFound = get("/barcode?param=123");
        assertTrue(notFound.contains("<p>123</p>") && notFound.contains("Not found"), notFound);

        // The query listener logs each query under the QUERY tag, shown in the Server tab's log view.
        AppTestSupport.waitFor(() -> log.getText().contains("127.0.0.1: 7891000100103")
                && log.getText().contains(J18N.tr("%s: %s (NOT FOUND)", "127.0.0.1", "123")), 5000);
    }

    private static String get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        // The not-found page is also expected with status 200, so any other status fails here.
        assertEquals(200, conn.getResponseCode());
        // The body is decoded as UTF-8, so accented descriptions compare correctly.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
