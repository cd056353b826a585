/*
 * Writes a small XML file into .tc-server/tcxml, waits for the HTTP server and downloads
 * /price_checker.xml from port 8080. The response must be a 200 whose Content-Length equals the
 * file's byte count. Its Content-Disposition must mark an attachment named price_checker.xml, and
 * its body must equal the written bytes.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** HTTP price XML (jobs.md §2 L2): the application folder's tcxml/price_checker.xml is served as a download. */
class HttpPriceXmlTest {

    @Test
    void theFileIsServedWithItsLength() throws Exception {
        File home = AppTestSupport.start();
        byte[] xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pricechecker><server port=\"8080\"/></pricechecker>\n"
                .getBytes(StandardCharsets.UTF_8);
        File file = new File(home, ".tc-server/tcxml/price_checker.xml");
        // mkdirs does nothing if tcxml already exists.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml);
        AppTestSupport.waitFor(Application.SERVER_MANAGER::isHttpServerRunning, 10000);

        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080/price_checker.xml").openConnection();
        assertEquals(200, conn.getResponseCode());
        // The header is compared as text with the UTF-8 byte count written to the file.
        assertEquals(String.valueOf(xml.length), conn.getHeaderField("Content-Length"));
        assertEquals("attachment; filename=price_checker.xml", conn.getHeaderField("Content-Disposition"));
        assertArrayEquals(xml, conn.getInputStream().readAllBytes());
    }
}
