package br.com.alvonia.tc.server.http;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Product;
import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventCaller;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.ServletContext;

import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Embedded Jetty server for price queries over HTTP. Servlets, under the root context:
 * <ul>
 * <li>{@code /barcode?param=<barcode>}: {@link BarcodeServlet}, the product query;</li>
 * <li>{@code /price_checker.xml}: {@link PriceXmlServlet}, the terminal XML download.</li>
 * </ul>
 * The pages BarcodeServlet forwards to ({@code /product.jsp}, {@code /notfound.jsp}) are JSPs read
 * from the classpath folder {@code /web} and compiled by Jetty's JSP support (Jasper) into
 * APP_DIR/jsp.
 * start and stop are meant to run on the event loop (ServerManager queues them there); listener
 * events are delivered on the loop too, also for queries answered on Jetty's threads.
 */
public class TcHttpServer extends EventCaller<TcHttpServer.HttpServerListener> {

  public interface HttpServerListener extends Listener {

    void onStart(TcHttpServer server);

    void onStop(TcHttpServer server);

    void onError(TcHttpServer server, Throwable error);

    /**
     * client may be null when the request address cannot be resolved; product is null when the
     * barcode was not found.
     */
    void onBarcodeQuery(TcHttpServer server, InetAddress client, String barcode, Product product);

    /**
     * No-op adapter, so implementers override only the callbacks they need.
     */
    public static class HttpServerAdapter implements HttpServerListener {

      @Override
      public void onStart(TcHttpServer server) {
      }

      @Override
      public void onStop(TcHttpServer server) {
      }

      @Override
      public void onError(TcHttpServer server, Throwable error) {
      }

      @Override
      public void onBarcodeQuery(TcHttpServer server, InetAddress client, String barcode, Product product) {
      }
    }
  }

  /**
   * Servlet-context attribute holding this server, read by BarcodeServlet to notify the listeners.
   */
  public static final String ATTR_SERVER = TcHttpServer.class.getName();

  private static final String PATH_BARCODE = "/barcode";

  private static final String PATH_PRICE_XML = "/price_checker.xml";

  /**
   * The extension mapping sends every .jsp request, including BarcodeServlet's forwards, to the
   * JSP servlet.
   */
  private static final String PATH_JSP = "*.jsp";

  /**
   * A classpath folder, so the pages ship inside the application's jar or classes.
   */
  private static final String JSP_RESOURCE_BASE = "/web";

  /**
   * Runs Jasper's initializer when the context starts, as a WebAppContext would for the
   * ServletContainerInitializer found in apache-jsp.
   */
  private static class JspStarter extends AbstractLifeCycle
      implements ServletContextHandler.ServletContainerInitializerCaller {

    private final ServletContextHandler context;

    JspStarter(ServletContextHandler context) {
      this.context = context;
      // Jasper reads this context attribute to find the jar scanner for tag libraries; it is set
      // at construction, before the initializer runs.
      context.setAttribute("org.apache.tomcat.JarScanner", new StandardJarScanner());
    }

    /**
     * Jasper loads classes through the thread's context class loader, so it is switched to the
     * context's loader for the call. The finally block restores the old loader even when startup
     * fails.
     */
    @Override
    protected void doStart() throws Exception {
      ClassLoader old = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(context.getClassLoader());
      try {
        // The class set is null because no classes from annotation scanning are handed over.
        new JettyJasperInitializer().onStartup(null, context.getServletContext());
      } finally {
        Thread.currentThread().setContextClassLoader(old);
      }
    }
  }

  /**
   * notifyListener casts params by position, so notifyEvent calls must pass the server first and
   * then the Throwable.
   */
  public static final Event EVT_ERROR = new Event() {

    @Override
    public void notifyListener(Listener listener, Object... params) {
      ((HttpServerListener) listener).onError((TcHttpServer) params[0], (Throwable) params[1]);
    }

    // Nothing runs besides the listener notification.
    @Override
    public void onEvent(Object... params) {
    }
  };

  public static final Event EVT_START = new Event() {

    @Override
    public void notifyListener(Listener listener, Object... params) {
      ((HttpServerListener) listener).onStart((TcHttpServer) params[0]);
    }

    @Override
    public void onEvent(Object... params) {
    }
  };

  public static final Event EVT_STOP = new Event() {

    @Override
    public void notifyListener(Listener listener, Object... params) {
      ((HttpServerListener) listener).onStop((TcHttpServer) params[0]);
    }

    @Override
    public void onEvent(Object... params) {
    }
  };

  /**
   * Params are server, client, barcode and product in that order; a null client or product passes
   * through the casts unchanged.
   */
  public static final Event EVT_BARCODE_QUERY = new Event() {

    @Override
    public void notifyListener(Listener listener, Object... params) {
      ((HttpServerListener) listener).onBarcodeQuery(
          (TcHttpServer) params[0], (InetAddress) params[1], (String) params[2], (Product) params[3]);
    }

    @Override
    public void onEvent(Object... params) {
    }
  };

  /**
   * Null until the first successful start; isRunning checks for null before asking Jetty.
   */
  private Server server;

  /**
   * The port bound by the last successful start; it is kept after a stop so listeners that run
   * later on the loop still read it.
   */
  private int runningPort;

  public TcHttpServer(EventLoop eventLoop) {
    super(eventLoop);
  }

  /**
   * stop dereferences server, so it is only called here when a started server is running.
   */
  @Override
  protected void onEventLoopStop() {
    if (isRunning()) {
      stop();
    }
  }

  public boolean isRunning() {
    return server != null && server.isRunning();
  }

  public int getRunningPort() {
    return runningPort;
  }

  /**
   * A failed start (for example a port in use) leaves the previous state as it was and notifies
   * onError instead of onStart.
   */
  public void start(int port) {
    // Accepts 1 to 65535; 0, which would let the system pick a port, is refused.
    if ((port < 1) || (port > 65535)) {
      throw new IllegalArgumentException("Invalid port: " + port);
    }

    // The single connector created here listens on the given port on every interface.
    Server newServer = new Server(port);
    // The context is built without session handling.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    context.setContextPath("/");
    context.setAttribute(ATTR_SERVER, this);
    context.addServlet(BarcodeServlet.class, PATH_BARCODE);
    context.addServlet(PriceXmlServlet.class, PATH_PRICE_XML);
    // JSP support: the pages, a scratch folder for the compiled pages, a class loader of the
    // context's own (Jasper needs one that is not the system loader), Jasper's initializer and
    // the JSP servlet, which the specification names "jsp".
    context.setBaseResource(Resource.newClassPathResource(JSP_RESOURCE_BASE));
    File jspDir = new File(Application.APP_DIR, "jsp");
    // mkdirs does nothing when the folder exists, so compiled pages stay from one start to the
    // next.
    jspDir.mkdirs();
    context.setAttribute(ServletContext.TEMPDIR, jspDir);
    // The loader has no URLs of its own; it only delegates to the application's loader.
    context.setClassLoader(new URLClassLoader(new URL[0], TcHttpServer.class.getClassLoader()));
    context.addBean(new JspStarter(context));
    ServletHolder jsp = new ServletHolder("jsp", JettyJspServlet.class);
    // An init order of 0 initialises the JSP servlet when the context starts, not at the first
    // request.
    jsp.setInitOrder(0);
    context.addServlet(jsp, PATH_JSP);
    newServer.setHandler(context);

    try {
      newServer.start();
      // Assigned only after start returns, so a failed start leaves the previous server and
      // isRunning result in place.
      server = newServer;
      // Server(port) created one ServerConnector, so index 0 is it; getLocalPort gives the port
      // actually bound.
      runningPort = ((ServerConnector) newServer.getConnectors()[0]).getLocalPort();
      notifyEvent(EVT_START, this);
    } catch (Exception ex) {
      try {
        // This releases whatever did start, such as a bound connector, before the error is
        // reported.
        newServer.stop();
      } catch (Exception ignored) {
        // the start error below is the one reported
      }
      notifyEvent(EVT_ERROR, this, ex);
    }
  }

  /**
   * As with the TCP servers, an error while stopping is reported and onStop still follows.
   */
  public void stop() {
    // Precondition: a start has succeeded, since server is null before that.
    try {
      server.stop();
    } catch (Exception ex) {
      notifyEvent(EVT_ERROR, this, ex);
    }
    notifyEvent(EVT_STOP, this);
  }

  /**
   * Called by BarcodeServlet on Jetty's request threads; the listeners are notified on the event
   * loop.
   */
  public void notifyListenersAboutBarcodeQuery(InetAddress client, String barcode, Product product) {
    // Arguments reach the listeners in this order as EVT_BARCODE_QUERY's params.
    notifyEvent(EVT_BARCODE_QUERY, this, client, barcode, product);
  }
}
