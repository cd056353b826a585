/*
 * Serves tcxml/price_checker.xml under the application directory as a download on each GET. The
 * content type is guessed from the file name, the disposition is set to attachment, and the length
 * comes from the file size. The file's bytes are then streamed to the response.
 */
package br.com.alvonia.tc.server.http;

import br.com.alvonia.tc.server.Application;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class PriceXmlServlet extends HttpServlet {
    
    private static final File XML_FOLDER = new File(Application.APP_DIR, "tcxml");
    /**
     * Package-visible, so other classes in this package can refer to the same file path.
     */
    static final File PRICE_CHECKER_XML = new File(XML_FOLDER, "price_checker.xml");
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        OutputStream out = resp.getOutputStream();

        String mimeType = URLConnection.guessContentTypeFromName(PRICE_CHECKER_XML.getName());
        String contentDisposition = String.format("attachment; filename=%s", PRICE_CHECKER_XML.getName());
        int length = (int) PRICE_CHECKER_XML.length();
        
        resp.setContentType(mimeType);
        resp.setHeader("Content-Disposition", contentDisposition);
        resp.setContentLength(length);

        // If the file is missing, Files.copy throws NoSuchFileException after the headers have
        // already been set.
        Files.copy(PRICE_CHECKER_XML.toPath(), out);
        out.flush();
    }
}
