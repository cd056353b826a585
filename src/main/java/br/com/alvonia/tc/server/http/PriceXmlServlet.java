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

public class PriceXmlServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * The file is resolved once at class load from the application directory; every request serves
   * the same path.
   */
  private static final File XML_FOLDER = new File(Application.APP_DIR, "tcxml");

  static final File PRICE_CHECKER_XML = new File(XML_FOLDER, "price_checker.xml");

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {

    // we need the stream reference for write the returned file
    OutputStream out = resp.getOutputStream();

    // the file mimetype
    String mimeType = URLConnection.guessContentTypeFromName(PRICE_CHECKER_XML.getName());
    // the basic information for the file download

    String contentDisposition =
            String.format("attachment; filename=%s", PRICE_CHECKER_XML.getName());
    // declare the size of the file to be downloaded
    int length = (int) PRICE_CHECKER_XML.length();
    // reference the MimeType
    resp.setContentType(mimeType);
    // add information of the file to the stream of the response
    resp.setHeader("Content-Disposition", contentDisposition);
    // add the size of the file to the stream of the response
    resp.setContentLength(length);

    // copy the file to response output stream
    Files.copy(PRICE_CHECKER_XML.toPath(), out);
    out.flush();
  }
}
