/*
 * Handles a barcode lookup request by reading the query value, finding the product, and reporting
 * the query to the TcHttpServer kept in the servlet context. It then forwards either to the
 * not-found page or to the product page. The raw barcode is stored as a request attribute first,
 * so the not-found page can display what was asked for. On success, the product fields and two
 * configured labels are added as further attributes.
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

/**
 * Servlet que cuida da requisição de consulta de código de barras.
 */

@SuppressWarnings("serial")
public class BarcodeServlet extends HttpServlet {
    
    /**
     * These are the forward targets, the query parameter name and the attribute names that the JSP
     * pages read.
     */
    private static final String PATH_NOT_FOUND = "/notfound.jsp",
                                PATH_HANDLER = "/product.jsp",
                                
                                PARAM_BARCODE = "param",
                                
                                ATTR_BARCODE = "barcode", 
                                ATTR_DESCRIPTION = "description",
                                ATTR_PRICE1 = "price1",
                                ATTR_PRICE2 = "price2", 
                                ATTR_LABEL1 = "label1",
                                ATTR_LABEL2 = "label2";
    
    /**
     * The X-FORWARDED-FOR header is used when present and non-empty; otherwise the socket's remote
     * address is used. A null request leaves the text empty. Null is returned when
     * InetAddress.getByName cannot resolve the text.
     */
    private static InetAddress __getClientIp(HttpServletRequest request) {
        String remoteAddr = "";

        if (request != null) {
            remoteAddr = request.getHeader("X-FORWARDED-FOR");

            if (remoteAddr == null || remoteAddr.isEmpty()) {
                remoteAddr = request.getRemoteAddr();
            }
        }
        
        try {
            return InetAddress.getByName(remoteAddr);
        } catch (UnknownHostException ignored) { }
        
        return null;
    }
    
    /**
     * Responsável por receber uma requisição e, dependendo dos parâmetros, localizar o produto e encaminhar para a página correta.
     */
    
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String paramBarcode = req.getParameter(PARAM_BARCODE);
        req.setAttribute(ATTR_BARCODE, paramBarcode);
        
        // A missing or whitespace-only barcode is forwarded straight to the not-found page, with
        // no lookup and no listener notification.
        if (paramBarcode == null || paramBarcode.trim().isEmpty()) {
            req.getRequestDispatcher(PATH_NOT_FOUND).forward(req, resp);
            return;
        }
        
        Product product = Product.get(paramBarcode);
        
        // Expects the server to be stored under ATTR_SERVER in the context; without it this is
        // null and the next call throws NullPointerException.
        TcHttpServer server = (TcHttpServer) req.getServletContext().getAttribute(TcHttpServer.ATTR_SERVER);
        // Listeners are notified before the null check, so failed lookups are reported too, with a
        // null product.
        server._notifyListenersAboutBarcodeQuery(__getClientIp(req), paramBarcode, product);
        System.out.println(__getClientIp(req));
        
        if (product == null) {
            req.getRequestDispatcher(PATH_NOT_FOUND).forward(req, resp);
            return;
        }

        
        // Placeholder values fill a missing description or first price directly on the Product
        // returned by Product.get.
        if (product.getDescription() == null) {
            product.setDescription("Problema de descrição.");
        }

        if (product.getPrice1() == null) {
            product.setPrice1("R$");
        }
        
        // This replaces the raw parameter attribute with the barcode stored on the product.
        req.setAttribute(ATTR_BARCODE, product.getBarcode());
        req.setAttribute(ATTR_DESCRIPTION, product.getDescription());
        req.setAttribute(ATTR_PRICE1, product.getPrice1());
        req.setAttribute(ATTR_PRICE2, product.getPrice2());
        
        // The labels are read from the settings on each request; a missing key gives a null
        // attribute.
        req.setAttribute(ATTR_LABEL1, Application.SETTINGS.getProperty("LABEL1"));
        req.setAttribute(ATTR_LABEL2, Application.SETTINGS.getProperty("LABEL2"));
        
        req.getRequestDispatcher(PATH_HANDLER).forward(req, resp);
        return;
    }
}
