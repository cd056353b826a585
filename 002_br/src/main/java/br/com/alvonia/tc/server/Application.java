/*
 * Boots a barcode price-check server and answers product queries from in-store terminals. The
 * static initializer loads the name, version and debug flag, prepares the per-user data directory,
 * and builds the shared settings, event loop and server manager. main queues __init on that loop,
 * and __init runs i18n, logging, the exhibition and product DAOs, server listeners, server
 * start-up and the main window in that order. SC501 barcode commands go to __doSc501Query, and
 * SC504 scanner reads go to __doSc504Query. Both look up the Product, log the result and write
 * protocol commands back over the same connection.
 */
package br.com.alvonia.tc.server;

import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.JdbcProductDao;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.dao.TextDbProductDao;
import br.com.alvonia.tc.server.gui.MainApplicationWindow;
import br.com.alvonia.tc.server.http.TcHttpServer;
import br.com.alvonia.tc.server.log.ConsoleLogStream;
import br.com.alvonia.tc.server.log.DbLogStream;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.ServerManager;
import br.com.alvonia.tc.server.protocol.TcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.Sc501ServerListener;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.Barcode;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.com.alvonia.tc.server.protocol.sc501.commands.NotFound;
import br.com.alvonia.tc.server.protocol.sc501.commands.ProductResponse;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.com.alvonia.tc.server.protocol.sc504.Sc504ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDShowLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowFrame;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.util.CommandToImage;
import br.com.alvonia.tc.server.util.Environment;
import br.com.alvonia.tc.server.util.Resources;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcException;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.DriverManager;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.h2.message.DbException;

public class Application {

    /**
     * Not read anywhere else in this class.
     */
    private static final boolean TRY_NATIVE_LAF = false;

    /**
     * Product database connection timeout (ms).
     */
    public static final long PRODUCT_DB_CONNECTION_TIMEOUT = 3000L;


    /**
     * Application name.
     */
    public static final String APP_NAME;

    /**
     * Application verison.
     */
    public static final String VERSION;

    /**
     * Whether application debug is enabled.
     */
    public static final boolean DEBUG_ENABLED;

    /**
     * Application directory.
     */
    public static final File APP_DIR;

    /**
     * The current working directory.
     */
    public static final File CWD = new File(System.getProperty("user.dir"));

    /**
     * Internal product database file.
     */
    public static final File INTERNAL_PRODUCT_DB_FILE;

    /**
     * Built from ApplicationSettings.getInstance() after APP_DIR is set; shared by every init step
     * and every query handler in this class.
     */
    public static final ApplicationSettings SETTINGS;

    private static final String TRANSLATION_FOLDER = "/res/languages/";

    private static final String TRANSLATION_PTBR = "pt-br.properties";

    private static final String TRANSLATION_ES = "es.properties";

    private static final String TRANSLATION_EN = "en.properties";

    /**
     * These three tags are the keys registered in __initI18n, and a LOCALE setting is expected to
     * hold one of them; pt-BR is the fallback when LOCALE is absent.
     */
    public static final String LOCALE_ENGLISH = "en";

    public static final String LOCALE_SPANISH = "es";

    public static final String LOCALE_PORTUGUESE = "pt-BR";

    /**
     * Path of help document.
     */
    public static final String HELP_DOCUMENT_PATH = "/res/Alvonia_Manual_Do_Usuario_v1.0.pdf";

    /**
     * Application event loop.
     */
    public static final EventLoop EVENT_LOOP;

    /**
     * Server Manager.
     */
    public static final ServerManager SERVER_MANAGER;

    // Log tags.
    public static final String LOG_TAG_APP = "APP";
    /**
     * Tag for the per-query log lines written by __logQuery, including the "NOT FOUND" warnings.
     */
    public static final String LOG_TAG_QUERY = "QUERY";
    /**
     * Tag for product DAO messages, such as the fallback to the internal database and TXT
     * auto-reloads.
     */
    public static final String LOG_TAG_DB = "DB";

    /**
     * Database log stream
     */
    private static DbLogStream dbLogStream;

    /**
     * Returns null until __initLog has run; after that it returns the stream writing into
     * APP_DIR/log.
     */
    public static DbLogStream getDbLogStream() {
        return dbLogStream;
    }

    // -------------------------------------------------------------------------
    // DO NOT CHANGE ORDER OF FIELDS. THEY MUST BE INITIALIZED IN THIS ORDER.
    // -------------------------------------------------------------------------

    static {
	    // Loads application name and version.
	    Properties appProperties = new Properties();
	    try {
	        // Reads the app.properties resource bundled on the classpath; an IOException here
	        // aborts class initialization, so nothing else in the class becomes usable.
	        try (InputStream is = Application.class.getResourceAsStream("/app/app.properties")) {
	            appProperties.load(is);
	        }
	    }
	    catch (IOException ex) {
	        throw new RuntimeException(ex);
	    }
	    // Missing keys give null for APP_NAME and VERSION; a missing debug key parses as false.
	    APP_NAME = appProperties.getProperty("app.name");
	    VERSION = appProperties.getProperty("app.version");
	    DEBUG_ENABLED = Boolean.parseBoolean(appProperties.getProperty("app.debugEnabled"));;

    	// Ensures application and required directories exists.
        File appDir = new File(System.getProperty("user.home"), ".tc-server");
        // A regular file named .tc-server in the home directory blocks the data directory, so the
        // process exits with status 1 before any later field is assigned.
        if (appDir.exists() && appDir.isFile()) {
            RuntimeException ex = new RuntimeException("Cannot access application directory: " +
                    appDir.getAbsolutePath());
            ex.printStackTrace();
            System.exit(1);
        }
        // The directory is created only once; on later starts it already exists and this branch,
        // including the Windows hide step, is skipped.
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                RuntimeException ex = new RuntimeException("Cannot create application directory: " +
                        appDir.getAbsolutePath());
                ex.printStackTrace();
                System.exit(1);
            } else {
                // The attrib call runs only on Windows; if exec throws, the RuntimeException
                // escapes the static initializer and the JVM reports an
                // ExceptionInInitializerError.
                if (Environment.isWindows()) {
                    try {
                        // Hides the folder on Windows.
                        Runtime.getRuntime().exec(new String[] {"attrib", "+H", appDir.getAbsolutePath()});
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // APP_DIR must be assigned before INTERNAL_PRODUCT_DB_FILE and the exhibition and log
        // files, because all of them are resolved inside it.
        APP_DIR = appDir;

        // Instantiates product databases.
        INTERNAL_PRODUCT_DB_FILE = new File(APP_DIR, "products");

        // Loads settings.
        SETTINGS = ApplicationSettings.getInstance();

        // Instantiates the event loop.
        EVENT_LOOP = new EventLoop() {
            // Every runnable handed to the loop is forwarded to the Swing event dispatch thread,
            // which is why the query and init methods below run on the EDT.
            @Override
            protected void processRunnable(Runnable runnable) {
                SwingUtilities.invokeLater(runnable);
            }
            // Any uncaught error is printed, shown in a modal dialog titled with APP_NAME, and
            // ends the process with status 1.
            @Override
            protected boolean onUncaughtError(Throwable ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(
                        null,
                        String.format("Uncaught application error.\nCheck console output for details.\n\n" +
                                "ERROR: %s", ex.getMessage()),
                        APP_NAME,
                        JOptionPane.ERROR_MESSAGE
                );
                System.exit(1);
                return false; // Never executed.
            }
        };

        // Instantiates the server manager.
        SERVER_MANAGER = new ServerManager(EVENT_LOOP);
    }

    /**
     * Reports a query result to the console and into database logs.
     * This method must be executed in the Event Dispatch Thread.
     *
     * @param client Client's InetAddress object.
     * @param product Product instance. Can be null.
     * @param barcode The barcode used on query.
     */

    private static void __logQuery(InetAddress client, Product product, String barcode) {
        // Reports the query to the console and into database logs.
        if (product != null) {
            // A found product logs its own barcode from the database; a miss logs the raw barcode
            // that was scanned, at warning level.
            Log.infoTag(LOG_TAG_QUERY, String.format("%s: %s", client.getHostAddress(), product.getBarcode()));
        } else {
            Log.warningTag(LOG_TAG_QUERY, J18N.tr("%s: %s (NOT FOUND)", client.getHostAddress(), barcode));
        }
    }


    /**
     * Performs the query for TC_501/SC_501.
     * This method must be executed in the Event Dispatch Thread.
     *
     * @param connection The client's connection.
     * @param barcode The barcode to query for.
     */
    private static void __doSc501Query(TcConnection connection, String barcode) {
        // A DbException from the lookup or any later step is caught below, and the terminal then
        // gets NotFound.
        try {
            // A null product means the barcode is not in the active product DAO.
            Product product = Product.get(barcode);
            __logQuery(connection.getInetAddress(), product, barcode);
            if(product != null) {
                // The placeholder description and the "R$" price are written into the Product that
                // the lookup returned, before it is copied, so the copy carries them too.
                if(product.getDescription() == null){
                    product.setDescription("Problema de descrição.");
                }
                if(product.getPrice1() == null){
                    product.setPrice1("R$");
                }
                // Later edits go to this copy, so the looked-up Product keeps its description
                // unchanged.
                Product produtoClonado = clonaProduto(product);
                // The terminal type is matched by its enum name, so only TC_406 terminals can get
                // a generated GIF.
                if(connection.getTerminal().getType().toString().equals("TC_406")){
                    GifQueryBPG2 QUERY_GIF = new GifQueryBPG2();
                    // If searchGif finds no image for this barcode, the terminal gets the plain
                    // ProductResponse without the percent doubling.
                    if(QUERY_GIF.searchGif(barcode)){
                        //TC_406 IMAGEM OU PADRÃO
                        QUERY_GIF.getQueryGif(barcode, product.getDescription(), product.getPrice1());
                        // getQueryGif is expected to have written QueryImage.gif. The relative
                        // path resolves against the working directory (user.dir, the same place as
                        // CWD), and the file is reused on every such query.
                        File generatedGif = new File("QueryImage.gif");
                        connection.writeCommand(new Gif(generatedGif, Gif.ExhibitionMode.QUERY ,0, QUERY_GIF.getTime()));
                    }else{
                        connection.writeCommand(new ProductResponse(produtoClonado));
                    }
                }else{
                    // Percent signs are doubled only on this path, for example "10% OFF" becomes
                    // "10%% OFF" before the response is built.
                    produtoClonado.setDescription(checkDescription(produtoClonado.getDescription()));
                    connection.writeCommand(new ProductResponse(produtoClonado));
                }
            }else{
                connection.writeCommand(new NotFound());
            }



        } catch(DbException e) {
            // On a lost database connection the terminal still gets NotFound, so it is never left
            // without an answer.
            connection.writeCommand(new NotFound());
            Log.warningTag(LOG_TAG_QUERY, J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
        }
    }

    /**
     * Performs the 2D query for TC_501/SC_501.
     *
     * @param connection The client's connection.
     * @param barcode The barcode to query for.
     */
    private static void __doSc501Query(TcConnection connection, String barcode, String dataMatrix) {
        // Handles barcode commands whose payload carries 2D data. It differs from the one-line
        // query in three ways: there is no GIF or clone step, the terminal gets no NotFound when
        // the product is missing, and a DbException sends NotFound without logging.
        try {
            Product product = Product.get(barcode);
            __logQuery(connection.getInetAddress(), product, barcode);
            if (product != null) {
                if(product.getDescription() == null){
                    product.setDescription("Problema de descrição.");
                }
                if(product.getPrice1() == null){
                    product.setPrice1("R$");
                }
                connection.writeCommand(new ProductResponse(product));
            }
            // The group separator control character (0x1D) splits the 2D payload into fields; for
            // example "A", GS, "B", GS, "C" becomes three strings, all sent together in one
            // ProductResponse.
            final String[] data = dataMatrix.split("\u001D");
            if (product != null) {
                // The two-second pause gives the terminal time to show the product before the 2D
                // data replaces it. A one-shot Swing timer waits without blocking the event
                // dispatch thread and writes the data on it afterwards.
                final TcConnection target = connection;
                Timer dataTimer = new Timer(2000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        target.writeCommand(new ProductResponse(data));
                    }
                });
                // A one-shot timer, so the 2D data is sent once and not every two seconds.
                dataTimer.setRepeats(false);
                dataTimer.start();
            } else {
                // With no product there is nothing to show first, so the 2D data goes out at once.
                connection.writeCommand(new ProductResponse(data));
            }

        } catch (DbException e) {
            connection.writeCommand(new NotFound());
        }
    }

    /**
     * Turns an exhibition's media setting into one display command, or returns null when there is
     * no media type, the path is empty, or a server image file does not exist. The null result
     * tells the callers to queue no media command at all.
     */
    private static Tc504Command __getMediaExhibCommand(Exhibition exhibition, TerminalType terminalType) {
        if (exhibition.getMediaType() != null) {
            String mediaPath = exhibition.getMediaPath();
            switch (exhibition.getMediaType()) {
                // The image is read from the server's disk and converted by
                // Util.getIndexedImageStream to the terminal's display width and height before it
                // is sent.
                case SERVER_IMAGE: {
                    File mediaFile = (mediaPath == null || mediaPath.isEmpty()) ? null : new File(mediaPath);
                    return (mediaFile != null && mediaFile.exists()) ? new IDvShowImg(Util.getIndexedImageStream(
                            mediaFile, terminalType.getDisplayWidth(), terminalType.getDisplayHeight()
                    )) : null;
                }
                // The path names media already stored on the terminal, so only the path is sent.
                case TERMINAL_IMAGE: {
                    return (mediaPath == null || mediaPath.isEmpty()) ? null : new IDShowLocalMedia(mediaPath);
                }
                // Here mediaPath holds a frame number, such as "3"; text that is not a number
                // throws NumberFormatException from parseInt.
                case PREIMAGE: {
                    return (mediaPath == null || mediaPath.isEmpty()) ? null : new IDvShowFrame(Integer.parseInt(mediaPath));
                }
            }
        }
        return null;
    }

    /**
     * Performs the query for TC_504 and TC_506.
     * This method must be executed in the Event Dispatch Thread.
     *
     * @param connection The client's connection.
     * @param barcode The barcode to query for.
     */
    @SuppressWarnings("ConstantConditions")
    private static void __doSc504Query(TcConnection connection, String barcode) {
        // Acknowledges the scanner read.
        connection.writeCommand(new RIDbReadScanner());

        // Gets product from barcode.
        Product product = null;
        // On a DbException the terminal gets NotFound, but product stays null, so the not-found
        // screen below is also built and sent.
        try {
            product = Product.get(barcode);
        } catch(DbException e) {
            connection.writeCommand(new NotFound());
            Log.warningTag(LOG_TAG_QUERY, J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
        }

        // Reports query and record it into the database.
        __logQuery(connection.getInetAddress(), product, barcode);

        // Queues the exhibition.
        Exhibition defaultExhibition = SETTINGS.getDefaultExhibition(connection.getTerminalType());
        // Commands are collected first so that TC_504 can have them all rendered into a single
        // image, while other types get them one by one.
        List<Command> cmdList = new LinkedList<>();
        // Lenient mode is switched on only for TC_506_MIDIA, and it is switched off again after
        // the commands are written in the non-TC_504 branch.
        if (connection.getTerminalType() == TerminalType.TC_506_MIDIA) {
            ((Sc504Connection) connection).setLenient(true); // TC_506 Sloppy commands.
        }
        if (product == null) {
            // Product not found.
            ExhibitionParam notFoundExhibitionParam = SETTINGS.getNotFoundExhibitionParam(
                    connection.getTerminalType()
            );
            String notFoundMessage = SETTINGS.getProperty("LABEL_NOT_FOUND");
            // The screen is cleared with the default exhibition's background colour before media
            // and the LABEL_NOT_FOUND text are drawn.
            cmdList.add(new IDvDispClear(defaultExhibition.getBgColor().getId().shortValue()));
            Tc504Command mediaExhibCmd = __getMediaExhibCommand(defaultExhibition, connection.getTerminalType());
            if (mediaExhibCmd != null)
                cmdList.add(mediaExhibCmd);
            cmdList.add(new IDvShowText(notFoundMessage, notFoundExhibitionParam));
        } else {
            if(product.getDescription() == null){
                product.setDescription("Problema de descrição.");
            }
            if(product.getPrice1() == null){
                product.setPrice1("R$");
            }
            // The product-specific exhibition for this terminal type is merged with the default by
            // Exhibition.combine, and the result supplies the colours and text parameters used
            // below.
            Exhibition exhibition = ProductExhibition.get(barcode, connection.getTerminalType());
            exhibition = Exhibition.combine(defaultExhibition, exhibition);
            cmdList.add(new IDvDispClear(exhibition.getBgColor().getId().shortValue()));
            Tc504Command mediaExhibCmd = __getMediaExhibCommand(exhibition, connection.getTerminalType());
            if (mediaExhibCmd != null)
                cmdList.add(mediaExhibCmd);
            // Drawing order is: clear, media, barcode, description, then LABEL1 and price1, then
            // LABEL2 and price2. The description and each price pair are skipped when blank, and a
            // label is skipped when its setting is empty.
            cmdList.add(new IDvShowText(product.getBarcode(), exhibition.getBarcode()));
            String description = product.getDescription();
            if (description != null && !description.trim().isEmpty())
                cmdList.add(new IDvShowText(product.getDescription(), exhibition.getDescription()));
            // CURRENCY must be empty or a valid ISO 4217 code; Currency.getInstance throws
            // IllegalArgumentException for an unknown code.
            String currencyCode = SETTINGS.getProperty("CURRENCY");
            Currency currency;
            if (currencyCode == null || currencyCode.isEmpty())
                currency = null;
            else currency = Currency.getInstance(currencyCode);
            String currencyPrefix;
            if (currency == null) {
                currencyPrefix = "";
            } else {
                // A currency with no symbol falls back to its code plus a space. With no currency
                // set, the prefix is empty and prices are shown exactly as stored.
                if (currency.getSymbol() == null || currency.getSymbol().isEmpty()) {
                    currencyPrefix = currency.getCurrencyCode() + " ";
                } else {
                    currencyPrefix = currency.getSymbol() + " ";
                }
            }
            // A null price1 was already replaced by "R$" above, so this block is skipped only for
            // blank text.
            String price1 = product.getPrice1();
            if (price1 != null && !price1.trim().isEmpty()) {
                String label1 = SETTINGS.getProperty("LABEL1");
                if (label1 != null && !label1.isEmpty())
                    cmdList.add(new IDvShowText(label1, exhibition.getLabel1()));
                // For example, with prefix "R$ " and a stored price "9,90" the terminal shows "R$
                // 9,90".
                price1 = String.format("%s%s", currencyPrefix, product.getPrice1());
                cmdList.add(new IDvShowText(price1, exhibition.getPrice1()));
            }
            String price2 = product.getPrice2();
            if (price2 != null && !price2.trim().isEmpty()) {
                String label2 = SETTINGS.getProperty("LABEL2");
                if (label2 != null && !label2.isEmpty())
                    cmdList.add(new IDvShowText(label2, exhibition.getLabel2()));
                price2 = String.format("%s%s", currencyPrefix, product.getPrice2());
                cmdList.add(new IDvShowText(price2, exhibition.getPrice2()));
            }
        }
        // TC_504 gets one IDvShowImg built by CommandToImage.fromText from the whole command list
        // and sized to its display; every other type gets each command written in order.
        if (connection.getTerminalType() != TerminalType.TC_504) {
            for (Command command : cmdList) {
                connection.writeCommand(command);
            }
            if (connection.getTerminalType() == TerminalType.TC_506_MIDIA) {
                ((Sc504Connection) connection).setLenient(false); // Disable TC_506 Sloppy commands.
            }
        } else {
            // If the terminal is TC_504, generates the expected image.
            connection.writeCommand(new IDvShowImg(Util.getIndexedImageStream(
                    CommandToImage.fromText(cmdList),
                    connection.getTerminalType().getDisplayWidth(),
                    connection.getTerminalType().getDisplayHeight()
            )));
        }
    }

    /**
     * Initializes application listeners.
     */

    private static void __initListeners() {

        // Locale listener for saving the current locale.
        J18N.registerListener(new J18N.LocaleChangeListener() {
            // Every locale change is written back to the LOCALE setting, so __initI18n restores it
            // on the next start.
            @Override
            public void onLocaleChange(Locale newLocale) {
                SETTINGS.setProperty("LOCALE", newLocale.toLanguageTag());
                Log.info(J18N.tr("Locale changed to %s", newLocale.toLanguageTag()));
            }
        });

        // HTTP server manager listener for logging server runtime events.
        SERVER_MANAGER.registerHttpServerListener(new TcHttpServer.HttpServerListener.HttpServerAdapter() {
            // HTTP queries are logged through the same __logQuery as socket queries; the HTTP
            // server itself sends the reply.
            @Override
            public void onBarcodeQuery(TcHttpServer server, InetAddress client, String barcode, Product product) {
                Application.__logQuery(client, product, barcode);
            }
            @Override
            public void onStart(TcHttpServer server) {
                Log.info(J18N.tr("HTTP server is running on port %d", server.getRunningPort()));
                // The port actually in use is saved as LAST_PORT_HTTP, which __initServers reads
                // on the next start.
                SETTINGS.setProperty("LAST_PORT_HTTP", server.getRunningPort());
            }
            @Override
            public void onStop(TcHttpServer server) {
                Log.warning(J18N.tr("HTTP server stopped"));
            }
            @Override
            public void onError(TcHttpServer server, Throwable t) {
                Log.error("HTTP server error: %s", t.getMessage());
            }
        });

        // SC501 server manager listener for logging server runtime events.
        SERVER_MANAGER.register501Listener(new Sc501ServerListener.Sc501ServerAdapter() {
            @Override
            public void onError(TcpServer server, Throwable error) {
                Log.error(J18N.tr("SC501 server error: %s", error.getMessage()));
            }
            @Override
            public void onStart(TcpServer server) {
                Log.info(J18N.tr("SC501 server is running on port %d", server.getLocalPort()));
                // Saved as LAST_PORT_501 for the next start.
                SETTINGS.setProperty("LAST_PORT_501", server.getLocalPort().intValue());
            }
            @Override
            public void onStop(TcpServer server) {
                Log.warning(J18N.tr("SC501 server stopped"));
            }
            @Override
            public void onClientDrop(TcpServer server, SocketConnection client) {
                final Sc501Connection connection = (Sc501Connection) client;
                Log.warning(J18N.tr("Client drop: %s (%s)",
                        connection.getInetAddress().getHostAddress(), connection.getTerminalType().getMarketName()));
            }

            @Override
            public void onHandshakeComplete(Sc501Server server, Sc501Connection connection) {
                Log.info(J18N.tr("Terminal connected: %s (%s)",
                        connection.getInetAddress().getHostAddress(), connection.getTerminalType().getMarketName()));
            }

            // Only Barcode commands trigger a query; every other SC501 command is ignored here.
            @Override
            public void onCommandRead(Sc501Server server, Sc501Connection connection, AbstractSc501Command command) {
                if (!(command instanceof Barcode))
                    return;
                Barcode cmdBarcode = (Barcode) command;
                String barcode =  cmdBarcode.getBarcode().trim();
                // A command id containing the group separator marks a 2D read, and the whole id is
                // passed on as the data to split; otherwise the one-line query runs on the trimmed
                // barcode.
                if (command.getId().contains("\u001D")){
                	Application.__doSc501Query(connection, barcode, command.getId());
                } else {
                	Application.__doSc501Query(connection, barcode);
                }
            }
        });

        // SC504 server manager listener for logging server runtime events.
        SERVER_MANAGER.register504Listener(new Sc504ServerListener.Sc504ServerAdapter() {

            @Override
            public void onError(TcpServer server, Throwable error) {
                Log.error(J18N.tr("SC504 server error: %s", error.getMessage()));
            }

            @Override
            public void onStart(TcpServer server) {
                Log.info(J18N.tr("SC504 server is running on port %d", server.getLocalPort()));
                // Saved as LAST_PORT_504 for the next start.
                SETTINGS.setProperty("LAST_PORT_504", server.getLocalPort().intValue());
            }

            @Override
            public void onStop(TcpServer server) {
                Log.warning(J18N.tr("SC504 server stopped"));
            }

            @Override
            public void onClientDrop(TcpServer server, SocketConnection client) {
                // A null client is skipped, so no cast or log line is attempted for it.
                if (client != null) {
                    final Sc504Connection connection = (Sc504Connection) client;
                    Log.warning(J18N.tr("Client drop: %s (%s)",
                            connection.getInetAddress().getHostAddress(), connection.getTerminalType().name()));
                }
            }

            @Override
            public void onHandshakeComplete(Sc504Server server, Sc504Connection connection) {
                Log.info(J18N.tr("Terminal connected: %s (%s)",
                        connection.getInetAddress().getHostAddress(), connection.getTerminalType().getMarketName()));
            }

            @Override
            public void onCommandReceived(Sc504Server server, Sc504Connection connection, Tc504Command command) {
                // Only two command ids are handled: 30 is logged, 89 starts a query, and all other
                // ids are ignored.
                switch (command.getId()) {
                    case 30: { // Always-live.
                        // The word logged follows isLiveTimerActive: true logs "Disabled", false
                        // logs "Enabled".
                        Log.debug(J18N.tr("%s always-live mode for %s (%s)"),
                                connection.isLiveTimerActive() ? J18N.tr("Disabled") : J18N.tr("Enabled"),
                                connection.getInetAddress().getHostAddress(), connection.getTerminalType().name());
                        break;
                    }
                    case 89: { // Read scanner.
                        IDbReadScanner iDbReadScanner = (IDbReadScanner) command;
                        // The scanned code is trimmed before the lookup, matching the SC501 path.
                        String barcode =  iDbReadScanner.getCode().trim();
                        Application.__doSc504Query(connection, barcode);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Registers the three translation files and applies the saved LOCALE, defaulting to pt-BR. It
     * runs before __initLog, so J18N.tr can be used for log errors; any failure ends the process
     * with status 1.
     */
    private static void __initI18n() {
        try {
            J18N.registerLocale(LOCALE_SPANISH, TRANSLATION_FOLDER + TRANSLATION_ES);
            J18N.registerLocale(LOCALE_PORTUGUESE, TRANSLATION_FOLDER + TRANSLATION_PTBR);
            J18N.registerLocale(LOCALE_ENGLISH, TRANSLATION_FOLDER + TRANSLATION_EN);
            J18N.setCurrentLocale(SETTINGS.getProperty("LOCALE", LOCALE_PORTUGUESE));
        } catch (Throwable ex) {
            Log.error(J18N.tr("Error intializing internationalization system. " +
                    "Check console output for details"));
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Log messages go both to the console and to a database log under APP_DIR/log; the stream is
     * kept in dbLogStream for getDbLogStream.
     */
    private static void __initLog() {
        try {
            Log.enableQueue(true);
            Log.setDefaultTag(LOG_TAG_APP);
            Log.setDebugEnabled(DEBUG_ENABLED);
            Log.registerStream(ConsoleLogStream.getInstance());
          dbLogStream = new DbLogStream(new File(APP_DIR, "log"));
            Log.registerStream(dbLogStream);
        } catch (Throwable ex) {
            Log.error(J18N.tr("Error intializing internationalization system. " +
                    "Check console output for details"));
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Opens the H2 database file APP_DIR/exhibition, giving a URL such as
     * jdbc:h2:/home/u/.tc-server/exhibition, with empty credentials. The same connection is shared
     * by the three exhibition DAOs, so all exhibition lookups go through it.
     */
    public static void __initExhibitionDao() {
        try {
            File exhibDbFile = new File(APP_DIR, "exhibition");
            String exhibDbUri = String.format("jdbc:h2:%s", exhibDbFile.getCanonicalPath());
            // Loading org.h2.Driver by name registers it with DriverManager; if H2 is not on the
            // classpath, ClassNotFoundException leads to exit with status 1.
            Class.forName("org.h2.Driver");
            JdbcConnection exhibConnection = JdbcConnection.getConnection(exhibDbUri, "", "", 0L);
            ExhibitionParam.setCurrentDao(new ExhibitionParam.H2ExhibitionParamDao(exhibConnection));
            Exhibition.setCurrentDao(new Exhibition.H2ExhibitionDao(exhibConnection));
            ProductExhibition.setCurrentDao(new ProductExhibition.H2ProductExhibitionDao(exhibConnection));
        } catch (IOException | ClassNotFoundException |JdbcException ex) {
            Log.error(J18N.tr("Error intializing internationalization system. " +
                    "Check console output for details"));
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Picks the product DAO from the configured DbMode; any failure in the external modes falls
     * back to the internal database stored in INTERNAL_PRODUCT_DB_FILE.
     */
    private static void __initProductDao() {
        // This value is in seconds, per JDBC, and applies to connections made through
        // DriverManager.
        DriverManager.setLoginTimeout(10);
        final DbMode dbMode = DbMode.loadFromConfig();
        try {
            Product.ProductDao dao;
            switch (dbMode) {
                case EXTERNAL_JDBC: {
                    File jarFile = new File(SETTINGS.getProperty("DB_PATH_JAR"));
                    String driverClassName = SETTINGS.getProperty("DB_DRIVER");
                    String url = SETTINGS.getProperty("DB_URL");
                    // The user name and password are stored encrypted in the settings and read
                    // back through getEncryptedProperty.
                    String username = SETTINGS.getEncryptedProperty("DB_USER");
                    String password = SETTINGS.getEncryptedProperty("DB_PASSWORD");
                    JdbcConnection connection = JdbcConnection.getConnection(
                            jarFile,
                            driverClassName,
                            url,
                            username,
                            password,
                            PRODUCT_DB_CONNECTION_TIMEOUT
                    );
                    Product.ProductTableDefinition tableDef = Product.ProductTableDefinition.loadFromConfig();
                    dao = new JdbcProductDao.ExternalJdbcProductDao(connection, tableDef);
                    break;
                }
                case EXTERNAL_TXT:
                    // The product text file is reloaded on the event loop at the configured
                    // interval; for example, TXT_DB_RELOAD_INTERVAL_MIN = 5 gives 5 * 60000 =
                    // 300000 ms.
                    dao = new TextDbProductDao(
                            EVENT_LOOP,
                            new File(SETTINGS.getProperty("PATH_FILE_PRODUCT")),
                            Long.parseLong(SETTINGS.getProperty("TXT_DB_RELOAD_INTERVAL_MIN")) *
                            60000L // min -> ms.
                    ) {
                        @Override
                        protected void onAutoReload() {
                            // Calling super keeps the reload itself; the override only adds a
                            // DB-tagged log line.
                            super.onAutoReload();
                            Log.infoTag(LOG_TAG_DB, "DB was automatically reloaded");
                        }
                    };
                    break;
                default:
                    dao = new JdbcProductDao.InternalJdbcProductDao(INTERNAL_PRODUCT_DB_FILE);
                    break;
            }
            Product.setCurrentDao(dao);
        }
        catch (Throwable e) {
            Log.errorTag(LOG_TAG_DB, "Product DAO error (switching to internal DB mode): %s", e.getMessage());
            Log.error(J18N.tr("Error connecting to database. Switching to internal db.\n\nReason: %s", e.getMessage()));
            try {
                // If even the internal database cannot be opened, the process exits with status 1.
                Product.ProductDao dao = new JdbcProductDao.InternalJdbcProductDao(INTERNAL_PRODUCT_DB_FILE);
                Product.setCurrentDao(dao);
            } catch (Exception e1) {
                Log.error(J18N.tr("Application error. Check console output for " +
                        "details. Application will be terminated."));
              e1.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Starts only the servers whose AUTO_INIT flag is set, each on its last saved port. All three
     * LAST_PORT values must parse as integers even for servers left stopped, because they are
     * parsed before the flags are checked.
     */
    private static void __initServers() {
        final boolean startSc501 = SETTINGS.getBoolean("AUTO_INIT_501");
        final boolean startSc504 = SETTINGS.getBoolean("AUTO_INIT_504");
        final boolean startHttp = SETTINGS.getBoolean("AUTO_INIT_HTTP");
        final int sc501Port = Integer.parseInt(SETTINGS.getProperty("LAST_PORT_501"));
        final int sc504Port = Integer.parseInt(SETTINGS.getProperty("LAST_PORT_504"));
        final int httpPort = Integer.parseInt(SETTINGS.getProperty("LAST_PORT_HTTP"));
        if (startSc501) SERVER_MANAGER.startSc501Server(sc501Port);
        if (startSc504) SERVER_MANAGER.startSc504Server(sc504Port);
        if (startHttp) SERVER_MANAGER.startHttpServer(httpPort);
    }

    /**
     * Null until __initGui runs, so getMainWindow returns null before that.
     */
    private static MainApplicationWindow mainApplicationWindow = null;

    public static MainApplicationWindow getMainWindow() {
        return mainApplicationWindow;
    }

    private static void __initGui() {
        if (!Environment.isWindows() && Environment.isMac()) {
            // No Mac-specific setup.
        }

        // Instantiates and shows the main application window.
        mainApplicationWindow = new MainApplicationWindow();
        // setLocationRelativeTo(null) centres the window on the screen.
        mainApplicationWindow.setIconImage(Resources.getImage("/res/app-icon.png"));
        mainApplicationWindow.setLocationRelativeTo(null);
        mainApplicationWindow.setTitle(APP_NAME);
        mainApplicationWindow.setVisible(true);

    }

    /**
     * Application init method.
     * Application must create connections to databases, start
     * server sockets and launch the GUI using this method.
     */
    private static void __init() {
        // Prepares the application log.
        __initI18n();
        // Logging is set up before the DAOs, so their failures can be reported.
        __initLog();

        // Instantiates database objects.
        __initExhibitionDao();
        // Both DAO steps finish before listeners and servers are set up, so the first query
        // handled already has the Product and Exhibition DAOs installed.
        __initProductDao();

        // Initializes application listeners.
        __initListeners();

        // Initializes application servers.
        __initServers();

        // Initializes the GUI.
        __initGui();
    }

    /**
     * The start-up work runs on the event loop, and so on the Swing thread, rather than on the
     * main thread, which start() then blocks.
     */
    public static void main(String[] args) {
        // Schedules the application init method.
        EVENT_LOOP.invokeLater(new Runnable() {
            @Override
            public void run() {
                __init();
            }
        });

        // Starts the event loop and blocks the current thread.
        EVENT_LOOP.start();
    }

    /**
     * Returns the description with every '%' doubled, for example "50% off" becomes "50%% off";
     * text without '%' is returned as the same object. The description must not be null, because
     * contains would throw; the caller replaces a null description first. The loop pairs each
     * charAt(i) with aux[i], the one-character pieces from split("").
     */
    public static String checkDescription(String description){
        if(description.contains("%")){
            String produtoTratado = "";
            String aux[] = description.split("");
            String x = description;
            int total = 0;
            for(int i = 0; i < x.length(); i++){

                char ch = x.charAt(i);
                String x1 = String.valueOf(ch);
                if (x1.equalsIgnoreCase("%")){
                    produtoTratado = produtoTratado + aux[i] + "%";
                }else{
                    produtoTratado = produtoTratado + aux[i];
                }
            }
            return produtoTratado;
        }else{
            return description;
        }
    }

    /**
     * Copies the barcode, description and both prices into a new Product, so changes made to the
     * copy do not reach the looked-up instance.
     */
    public static Product clonaProduto(Product product){
        Product produtoClonado = new Product();
        produtoClonado.setBarcode(product.getBarcode());
        produtoClonado.setDescription(product.getDescription());
        produtoClonado.setPrice1(product.getPrice1());
        produtoClonado.setPrice2(product.getPrice2());
        return produtoClonado;
    }
}
