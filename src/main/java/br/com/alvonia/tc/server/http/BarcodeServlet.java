/*
 * Answers a GET that carries a barcode in the "param" parameter. It looks the product up, tells
 * the TcHttpServer stored in the servlet context about the query, and forwards to the product page
 * with the product fields and two settings labels as request attributes. A blank barcode or an
 * unknown product forwards to the not-found page instead.
 */
package br.com.alvonia.tc.server.http;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Product;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BarcodeServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  private static final String PATH_NOT_FOUND = "/notfound.jsp";

  private static final String PATH_HANDLER = "/product.jsp";

  private static final String PARAM_BARCODE = "param";

  private static final String ATTR_BARCODE = "barcode";

  private static final String ATTR_DESCRIPTION = "description";

  private static final String ATTR_PRICE1 = "price1";

  private static final String ATTR_PRICE2 = "price2";

  private static final String ATTR_LABEL1 = "label1";

  private static final String ATTR_LABEL2 = "label2";

  /**
   * Prefers the X-FORWARDED-FOR header over the socket address; returns null when the text cannot
   * be resolved.
   */
  private static InetAddress getClientIp(HttpServletRequest request) {

    String remoteAddr = "";

    if (request != null) {
      remoteAddr = request.getHeader("X-FORWARDED-FOR");
      if (remoteAddr == null || remoteAddr.isEmpty()) {
        remoteAddr = request.getRemoteAddr();
      }
    }

    try {
      return InetAddress.getByName(remoteAddr);
    } catch (UnknownHostException ignored) {
      return null;
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    String paramBarcode = req.getParameter(PARAM_BARCODE);

    // Set before any check so the not-found page also receives the barcode as typed.
    req.setAttribute(ATTR_BARCODE, paramBarcode);

    if (paramBarcode == null || paramBarcode.trim().isEmpty()) {
      req.getRequestDispatcher(PATH_NOT_FOUND).forward(req, resp);
      return;
    }

    Product product = Product.get(paramBarcode);

    TcHttpServer server =
        (TcHttpServer) req.getServletContext().getAttribute(TcHttpServer.ATTR_SERVER);
    // Listeners hear of every non-blank query, including ones with no product, which they receive
    // as null.
    server.notifyListenersAboutBarcodeQuery(getClientIp(req), paramBarcode, product);

    System.out.println(getClientIp(req));

    if (product == null) {
      req.getRequestDispatcher(PATH_NOT_FOUND).forward(req, resp);
      return;
    }

    // Fills placeholder text on the returned Product before its fields are copied, so the page
    // always has a description and a first price.
    if (product.getDescription() == null) {
      product.setDescription("Problema de descrição.");
    }
    if (product.getPrice1() == null) {
      product.setPrice1("R$");
    }
    // Replaces the raw parameter with the product's own barcode.
    req.setAttribute(ATTR_BARCODE, product.getBarcode());
    req.setAttribute(ATTR_DESCRIPTION, product.getDescription());
    req.setAttribute(ATTR_PRICE1, product.getPrice1());
    req.setAttribute(ATTR_PRICE2, product.getPrice2());
    req.setAttribute(ATTR_LABEL1, Application.SETTINGS.getProperty("LABEL1"));
    req.setAttribute(ATTR_LABEL2, Application.SETTINGS.getProperty("LABEL2"));
    req.getRequestDispatcher(PATH_HANDLER).forward(req, resp);
  }
}
