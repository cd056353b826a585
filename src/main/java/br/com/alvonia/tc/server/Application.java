/*
 * Sets up and starts the whole server process. The static block reads app.properties from the
 * classpath, makes sure the .tc-server folder exists in the user's home, and then loads SETTINGS.
 * main queues init onto EVENT_LOOP, which runs queued work on the Swing event thread. init then
 * brings up translation, logging, the exhibition and product DAOs, the server listeners, the CSV
 * export scheduler, the servers, the window and the audio cleanup, in that order. The CSV export
 * checks every 20 seconds and, at the configured time, writes the previous day's DbLogStream
 * entries to relatorios/yyyy-MM-dd.csv.
 */
package br.com.alvonia.tc.server;

import br.com.alvonia.tc.server.dao.JdbcProductDao;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.dao.TextDbProductDao;
import br.com.alvonia.tc.server.gui.MainApplicationWindow;
import br.com.alvonia.tc.server.http.TcHttpServer;
import br.com.alvonia.tc.server.log.ConsoleLogStream;
import br.com.alvonia.tc.server.log.DbLogStream;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.ServerManager;
import br.com.alvonia.tc.server.protocol.sc501.listener.Sc501ServerListenerImpl;
import br.com.alvonia.tc.server.protocol.sc501.listener.Sc501UpdateServerListenerImpl;
import br.com.alvonia.tc.server.protocol.sc504.listener.Sc504ServerListenerImpl;
import br.com.alvonia.tc.server.util.Environment;
import br.com.alvonia.tc.server.util.FileUtilities;
import br.com.alvonia.tc.server.util.Resources;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcException;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Classe principal da aplicação. Contém as constantes globais da aplicação e os inicializadores
 * do servidor.
 */
public class Application {
    /**
     * Read only by initGui, and only on Mac. While false, the system look and feel is never tried
     * and Swing keeps its default.
     */
    private static final boolean TRY_NATIVE_LAF = false;

    /**
     * Timeout das conexões JDBC ao banco de produtos, em milisegundos
     */
    public static final long PRODUCT_DB_CONNECTION_TIMEOUT = 3000;

    /**
     * Set once in the static block from app.properties. A missing app.debugEnabled key makes
     * DEBUG_ENABLED false, because Boolean.parseBoolean(null) returns false.
     */
    public static final String APP_NAME;
    public static final String VERSION;
    public static final boolean DEBUG_ENABLED;

    /**
     * Pasta raíz da aplicação na pasta pessoal do usuário
     */
    public static final File  APP_DIR;

    /**
     * Assigned last in the static block, after APP_DIR and INTERNAL_PRODUCT_DB_FILE already hold
     * their values.
     */
    public static final ApplicationSettings SETTINGS;

    // O diretório de trabalho atual
    public static final File CWD = new File(System.getProperty("user.dir"));

    private static final String TRANSLATION_FOLDER = "/res/languages/";
    private static final String TRANSLATION_PTBR = "pt-br.properties";
    private static final String TRANSLATION_ES = "es.properties";
    private static final String TRANSLATION_EN = "en.properties";

    public static final String NOT_FOUND_PRODUCT_MSG = "Produto não encontrado";

    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_PORTUGUESE = "pt-BR";
    public static final String HELP_DOCUMENT_NAME = "Alvonia_Manual_Do_Usuario_v2.6.0.pdf";
    public static final String HELP_DOCUMENT_PATH = "/res/" + Application.HELP_DOCUMENT_NAME;

    /**
     * The internal product database under APP_DIR. It serves both as the INTERNAL mode store and
     * as the fallback when an external product DAO fails to start.
     */
    public static final File INTERNAL_PRODUCT_DB_FILE;

    static {
        Properties appProperties = new Properties();

        // Any IOException is rethrown unchecked, which fails class initialization before any other
        // static field is set.
        try (InputStream is = Application.class.getResourceAsStream("/app/app.properties")) {
            appProperties.load(is);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        APP_NAME = appProperties.getProperty("app.name");
        VERSION = appProperties.getProperty("app.version");
        DEBUG_ENABLED = Boolean.parseBoolean(appProperties.getProperty("app.debugEnabled"));

        // Diretório próprio da aplicação na forma {home do usuário}/.tc-server
        File appDir = new File(System.getProperty("user.home"), ".tc-server");

        // An existing regular file at this path cannot be used as the folder, so the process exits
        // with status 1.
        if (appDir.exists()) {
            if (appDir.isFile()) {
                RuntimeException ex = new RuntimeException("Cannot access application directory: " + appDir.getAbsolutePath());
                ex.printStackTrace();
                System.exit(1);
            }
        }

        if (!appDir.exists()) {
            // mkdirs also creates missing parents; if it fails, the process exits with status 1.
            if (!appDir.mkdirs()) {
                RuntimeException ex = new RuntimeException("Cannot create application directory: " + appDir.getAbsolutePath());
                ex.printStackTrace();
                System.exit(1);
            } else {
                // Oculta a pasta no Windows, Linux acaba sendo implicitamente
                // oculto por causa do ponto no caminho
                if (Environment.isWindows()) {
                    try {
                        // Runtime.exec starts attrib without waiting for it, so startup goes on
                        // while the attribute is being set.
                        Runtime.getRuntime().exec(String.format("attrib +H %s", appDir.getAbsolutePath()));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        // Static initializers run in textual order, so APP_DIR is ready before the fields declared
        // below this block are built.
        APP_DIR = appDir;
        INTERNAL_PRODUCT_DB_FILE = new File(APP_DIR, "products");
        SETTINGS = ApplicationSettings.getInstance();
    }


    /**
     * Every runnable handed to this loop ends up on the Swing event thread, so init and the
     * listeners queued through it may touch the GUI directly.
     */
    public static final EventLoop EVENT_LOOP = new EventLoop() {
        @Override
        protected void processRunnable(Runnable runnable) {
            SwingUtilities.invokeLater(runnable);
        }

        @Override
        protected boolean onUncaughtError(Throwable ex) {
            ex.printStackTrace();

            JOptionPane.showMessageDialog(null,
                    String.format("Uncaught application error.\nCheck console output for details.\n\nERROR: %s", ex.getMessage()),
                    APP_NAME, JOptionPane.ERROR_MESSAGE);

            // System.exit does not return normally, so the return below is only there to satisfy
            // the compiler.
            System.exit(1);
            return false;
        }
    };

    /**
     * Must be declared after EVENT_LOOP: static fields initialize in textual order, and an earlier
     * declaration would receive null.
     */
    public static final ServerManager SERVER_MANAGER = new ServerManager(EVENT_LOOP);

    // Os seguintes valores de TAG são usados pela aplicação nas mensagens de log
    /**
     * Tag de eventos relativos à inicialização e status da própria aplicação
     */
    public static final String LOG_TAG_APP = "APP";

    /**
     * Tag dos eventos relativos a requisições recebidas por servidor
     */
    public static final String LOG_TAG_QUERY = "QUERY";

    /**
     * Tag utilizada pelo DAO de produto para registrar mensagens DB
     */
    public static final String LOG_TAG_DB = "DB";

    public static final VersionsWithAudio versionsWithAudio = new VersionsWithAudio();

    /**
     * Pasta de armazenamento de logs da aplicação
     */
    public static final String LOG_FOLDER = System.getProperty("user.home") + "/.tc-server/relatorios";

    /**
     * Stays null until initLog runs. getDbLogStream and onExportCsv both read it.
     */
    private static DbLogStream dbLogStream = null;

    public static DbLogStream getDbLogStream() {
        return dbLogStream;
    }

    /**
     * Registra no log uma consulta de código de barras.
     *
     * @param client   o cliente que consultou
     * @param product  o produto que foi encontrado (caso não tenha sido encontrado um produto,
     *                 este parâmetro deve ser passado como null)
     * @param barcode  o código de barras consultado
     * @throws NullPointerException caso o parâmetro {@code client} seja passado como null
     */
    public static void logQuery(InetAddress client, Product product, String barcode) {
        // A found product logs its own barcode at info level. A miss logs the raw queried barcode
        // as a translated NOT FOUND warning.
        if (product != null) {
            Log.infoTag(LOG_TAG_QUERY, String.format("%s: %s", client.getHostAddress(), product.getBarcode()));
        } else {
            Log.warningTag(LOG_TAG_QUERY, J18N.tr("%s: %s (NOT FOUND)",
                    client.getHostAddress(), barcode));
        }
    }

    /**
     * Verifica se um código de barras é um Data Matrix válido.
     *
     * @param barcode o código de barras passado.
     */
    public static boolean checkDataMatrix (String barcode) {
        // Input without a GS (0x1D) separator is rejected at once. Otherwise the first part must
        // start with 01 and hold 713 at indices 16 to 18, the second part must start with 21, and
        // the third must start with 17. For example, "01" + "07891234567890" + "713AB" GS "21X" GS
        // "17ABC" passes, because the 14 characters after 01 put 713 at index 16. Fewer than three
        // parts, or parts that are too short, throw IndexOutOfBoundsException, which is turned
        // into false.
        if (barcode.contains("\u001D")) {
            try {
                //Separa as strings
                final String[] dataMatrix = barcode.split("\u001D");

                //Obtenção das strings a serem verificadas
                final boolean gtin = dataMatrix[0].substring(0, 2).equals("01");
                final boolean anvisa = dataMatrix[0].substring(16, 19).equals("713");
                final boolean serial = dataMatrix[1].substring(0, 2).equals("21");
                final boolean validade = dataMatrix[2].substring(0, 2).equals("17");

                if (gtin && anvisa && serial && validade)
                    return true;
                else
                    return false;
                } catch (IndexOutOfBoundsException e) {
                    return false;
                }
        }
        return false;
    }

    private static MainApplicationWindow mainApplicationWindow = null;

    /**
     * init calls this before initServers, so the listeners are registered before any server is
     * started.
     */
    private static void initListeners() {
        J18N.registerListener(new J18N.LocaleChangeListener() {
            @Override
            public void onLocaleChange(Locale newLocale) {
                // Persists the new locale as a language tag, which initI18n reads back on the next
                // start.
                SETTINGS.setProperty("LOCALE", newLocale.toLanguageTag());
                Log.info(J18N.tr("Locale changed to %s", newLocale.toLanguageTag()));
            }
        });

        SERVER_MANAGER.registerHttpServerListener(new TcHttpServer.HttpServerListener.HttpServerAdapter() {
            @Override
            public void onBarcodeQuery(TcHttpServer server, InetAddress client, String barcode, Product product) {
                logQuery(client, product, barcode);
            }

            @Override
            public void onStart(TcHttpServer server) {
                Log.info(J18N.tr("HTTP server is running on port %d", server.getRunningPort()));
                // Saves the port actually in use as LAST_PORT_HTTP, which initServers reads as the
                // HTTP port on the next start.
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

        SERVER_MANAGER.register501Listener(new Sc501ServerListenerImpl());
        SERVER_MANAGER.register501UpdateListener(new Sc501UpdateServerListenerImpl());
        SERVER_MANAGER.register504Listener(new Sc504ServerListenerImpl());
    }

    /**
     * Runs first in init so that every later J18N.tr call can translate. The locale comes from the
     * LOCALE setting and defaults to pt-BR. Any Throwable, including a missing translation
     * resource, ends the process with status 1.
     */
    private static void initI18n() {
        try {
            J18N.registerLocale(Application.LOCALE_SPANISH, TRANSLATION_FOLDER + TRANSLATION_ES);
            J18N.registerLocale(Application.LOCALE_PORTUGUESE, TRANSLATION_FOLDER + TRANSLATION_PTBR);
            J18N.registerLocale(Application.LOCALE_ENGLISH, TRANSLATION_FOLDER + TRANSLATION_EN);
            J18N.setCurrentLocale(SETTINGS.getProperty("LOCALE", Application.LOCALE_PORTUGUESE));
        } catch (Throwable ex) {
            Log.error(J18N.tr("Error intializing internationalization system. Check console output for details"));
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Registers two streams: the console, and a DbLogStream stored in APP_DIR/log. The DbLogStream
     * is kept in dbLogStream so the CSV export can query it later.
     */
    private static void initLog() {
        try {
            Log.enableQueue(true);
            Log.setDefaultTag(LOG_TAG_APP);
            Log.setDebugEnabled(DEBUG_ENABLED);
            Log.registerStream(ConsoleLogStream.getInstance());
            dbLogStream = new DbLogStream(new File(APP_DIR, "log"));
            Log.registerStream(dbLogStream);
        } catch (Throwable ex) {
            Log.error(J18N.tr("Error intializing internationalization system. Check console output for details"));
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Opens a single H2 connection to APP_DIR/exhibition, with an empty user and password, and
     * shares it among the three exhibition-related DAOs. Any IO, driver-loading or JDBC failure
     * ends the process.
     */
    public static void initExhibitionDao() {
        try {
            File exhibDbFile = new File(APP_DIR, "exhibition");
            String exhibDbUri = String.format("jdbc:h2:%s", exhibDbFile.getCanonicalPath());
            Class.forName("org.h2.Driver");
            JdbcConnection exhibConnection = JdbcConnection.getConnection(exhibDbUri, "", "", 0);
            ExhibitionParam.setCurrentDao(new ExhibitionParam.H2ExhibitionParamDao(exhibConnection));
            Exhibition.setCurrentDao(new Exhibition.H2ExhibitionDao(exhibConnection));
            ProductExhibition.setCurrentDao(new ProductExhibition.H2ProductExhibitionDao(exhibConnection));
        } catch (IOException | ClassNotFoundException | JdbcException ex) {
            Log.error(J18N.tr("Error intializing internationalization system. Check console output for details"));
            ex.printStackTrace();
            System.exit(1);
        }
    }

    private static void initProductDao() {
        // Caps JDBC driver logins at 10 seconds for connections opened through DriverManager.
        DriverManager.setLoginTimeout(10);
        DbMode dbMode = DbMode.loadFromConfig();

        try {
            Product.ProductDao dao;

            switch (dbMode) {
                case EXTERNAL_JDBC:
                    // If DB_PATH_JAR is missing, new File(null) throws NullPointerException. The
                    // Throwable catch below then switches to the internal database.
                    File jarFile = new File(SETTINGS.getProperty("DB_PATH_JAR"));
                    String driverClassName = SETTINGS.getProperty("DB_DRIVER");
                    String url = SETTINGS.getProperty("DB_URL");
                    String username = SETTINGS.getEncryptedProperty("DB_USER");
                    String password = SETTINGS.getEncryptedProperty("DB_PASSWORD");
                    JdbcConnection connection = JdbcConnection.getConnection(jarFile, driverClassName, url, username, password, PRODUCT_DB_CONNECTION_TIMEOUT);
                    Product.ProductTableDefinition tableDef = Product.ProductTableDefinition.loadFromConfig();

                    dao = new JdbcProductDao.ExternalJdbcProductDao(connection, tableDef);
                    break;
                case EXTERNAL_TXT:
                    // The reload interval is configured in minutes and converted to milliseconds
                    // as a long, so 5 becomes 5 × 60 × 1000 = 300000. A missing or non-numeric
                    // value throws NumberFormatException, which leads to the internal-database
                    // fallback.
                    dao = new TextDbProductDao(EVENT_LOOP, new File(SETTINGS.getProperty("PATH_FILE_PRODUCT")), Long.parseLong(SETTINGS.getProperty("TXT_DB_RELOAD_INTERVAL_MIN")) * 60 * 1000) {
                        @Override
                        protected void onAutoReload() {
                            // Calls the superclass first so its reload behaviour still runs, then
                            // adds a DB-tagged log line.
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
        } catch (Throwable e) {
            Log.errorTag(LOG_TAG_DB, "Product DAO error (switching to internal DB mode): %s", e.getMessage());
            Log.error(J18N.tr("Error connecting to database. Switching to internal db.\n\nReason: %s", e.getMessage()));
            // Se der ruim na inicialização do banco interno, não tem outro jeito senão tesourar o app
            try {
                Product.ProductDao dao = new JdbcProductDao.InternalJdbcProductDao(INTERNAL_PRODUCT_DB_FILE);
                Product.setCurrentDao(dao);
            } catch (Exception exception) {
                Log.error(J18N.tr("Application error. Check console output for details. Application will be terminated."));
                exception.printStackTrace();
                System.exit(1);
            }
        }
    }

    private static void initServers() {
        // Each server's auto-start flag and last port come from SETTINGS. A missing or non-numeric
        // port makes parseInt throw before any server starts.
        boolean startSc501 = SETTINGS.getBoolean("AUTO_INIT_501");
        boolean startSc504 = SETTINGS.getBoolean("AUTO_INIT_504");
        boolean startHttp = SETTINGS.getBoolean("AUTO_INIT_HTTP");

        int sc501Port = Integer.parseInt(SETTINGS.getProperty("LAST_PORT_501"));
        int sc504Port = Integer.parseInt(SETTINGS.getProperty("LAST_PORT_504"));
        int httpPort = Integer.parseInt(SETTINGS.getProperty("LAST_PORT_HTTP"));

        if (startSc501) {
            Application.SERVER_MANAGER.startSc501Server(sc501Port);
        }

        // The update server is started on every launch, whatever the auto-start flags say.
        Application.SERVER_MANAGER.startUpdateServer();

        if (startSc504) {
            Application.SERVER_MANAGER.startSc504Server(sc504Port);
        }

        if (startHttp) {
            Application.SERVER_MANAGER.startHttpServer(httpPort);
        }
    }

    public static MainApplicationWindow getMainWindow() { return mainApplicationWindow; }

    private static void initGui() {
        // The native look and feel is only considered on Mac, and only when TRY_NATIVE_LAF is
        // true.
        if (!Environment.isWindows() && Environment.isMac()) {
            if (Application.TRY_NATIVE_LAF) {
                try {
                    // Set System L&F
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        mainApplicationWindow = new MainApplicationWindow();
        mainApplicationWindow.setIconImage(Resources.getImage("/res/app-icon.png"));
        // Passing null centres the window on the screen before it is shown.
        mainApplicationWindow.setLocationRelativeTo(null);
        mainApplicationWindow.setTitle(APP_NAME);
        mainApplicationWindow.setVisible(true);
    }

    /**
     * The order matters: translation comes before anything calls tr, logging before the DAOs log,
     * the DAOs and listeners before the servers start, and the window after the servers.
     */
    private static void init() {
        initI18n();
        initLog();
        initExhibitionDao();
        initProductDao();
        initListeners();
        exportCsvListener();
        initServers();
        initGui();
        deleteAudioFiles();
    }

    public static void main(String[] args) {
        // Queued before start, so init is the first runnable the loop executes on the Swing
        // thread.
        EVENT_LOOP.invokeLater(new Runnable() {
            @Override
            public void run() {
                Application.init();
            }
        });

        EVENT_LOOP.start();
    }

    private static void exportCsvListener() {

        // Runs on its own scheduler thread, apart from EVENT_LOOP. With a fixed rate, a run that
        // lasts longer only delays the next one and never overlaps it.
        ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

        exec.scheduleAtFixedRate(new Runnable() {

            @Override

            public void run() {

                try {
                    // The flag is re-read on every tick, so turning the export on or off takes
                    // effect without a restart.
                    if (SETTINGS.getBoolean("EXPORT_CSV_ENABLED")) {

                        String actualTime = getActualTime();
                        String configurationTime = getTimeFromFile();

                        // Times are compared at minute precision and checked every 20 s, so a
                        // minute can match up to three times. The 60 s sleep stops repeats, since
                        // fixed-rate runs never overlap. If the file has no EXPORT_CSV_TIME,
                        // configurationTime is null and this throws; the catch below keeps the
                        // schedule running.
                        if (configurationTime.equals(actualTime)) {
                            onExportCsv();
                            Thread.sleep(60000);
                        }
                    }

                } catch (FileNotFoundException e) {

                    e.printStackTrace();

                } catch (InterruptedException | RuntimeException e) {

                    e.printStackTrace();

                }



            }

        }, 0, 20, TimeUnit.SECONDS);

    }

    /**
     * Returns the local time in 24-hour HH:mm form, for example 14:05, to match the value built by
     * getTimeFromFile.
     */
    private static String getActualTime() {

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat timeOnly = new SimpleDateFormat("HH:mm");

        String horaAtual = timeOnly.format(cal.getTime());

        return horaAtual;

    }

    /**
     * Scans APP_DIR/config.properties line by line instead of going through SETTINGS. When several
     * lines contain the key, the last one wins, and null is returned when none does.
     */
    public static String getTimeFromFile() throws FileNotFoundException {

        Scanner scanner = new Scanner(new File(APP_DIR, "config.properties"));

        String horarioConfig = null;

        while (scanner.hasNextLine()) {

            String nextLine = scanner.nextLine();

            if (nextLine.contains("EXPORT_CSV_TIME")) {

                // Skips the 16 characters of "EXPORT_CSV_TIME=". A shorter line throws
                // StringIndexOutOfBoundsException, which the scheduled task catches.
                String tempo = nextLine.substring(16);

                String horas = tempo.substring(0, 2);

                // Joining the first two and the last three characters turns "08:30" into "08:30",
                // and also turns an escaped "08\:30" into "08:30".
                String minutos = tempo.substring(tempo.length() - 3);

                horarioConfig = horas + minutos;

            }

        }

        scanner.close();

        return horarioConfig;

    }

    /**
     * Uses the same line scan as getTimeFromFile. It returns null when no line has the key, and
     * deleteCsv's parseInt then throws NumberFormatException, which deletes nothing.
     */
    public static String getDaysFromFile() throws FileNotFoundException {

        Scanner scanner = new Scanner(new File(APP_DIR, "config.properties"));

        String dias = null;

        while (scanner.hasNextLine()) {

            String nextLine = scanner.nextLine();

            if (nextLine.contains("EXPORT_CSV_ERASE_DAYS")) {

                // Skips the 22 characters of "EXPORT_CSV_ERASE_DAYS=", so
                // "EXPORT_CSV_ERASE_DAYS=30" yields "30".
                dias = nextLine.substring(22);

            }

        }

        scanner.close();

        return dias;

    }

    public static void onExportCsv() {

        // Old exports are pruned before the new file is written, whether or not the write later
        // succeeds.
        deleteCsv();

        try {

            // Criando pasta

            File directory = new File(LOG_FOLDER);

            // mkdir creates only the last level. That is enough here because the static block
            // already created the parent .tc-server folder.
            if (!directory.exists())

                directory.mkdir();

            // Criando arquivo

            File file = new File(LOG_FOLDER + "/" + getDate(-1) + ".csv");

            // FileWriter truncates any existing file, so a repeated export on the same day
            // replaces the previous day's CSV.
            FileWriter csv = new FileWriter(file);

            // Fetches the log entries for the previous day's yyyy-MM-dd string. dbLogStream must
            // already be set by initLog.
            List<DbLogStream.LogEntry> model = dbLogStream.getEntries(getDate(-1));

            // Escrevendo colunas

            String[] columns = new String[]{J18N.tr("Tag"), J18N.tr("Timestamp"), J18N.tr("Level"), J18N.tr("Message")};



            // Each header cell is followed by ';', so the header ends with a trailing separator,
            // while data rows below end with the message itself.
            for (int i = 0; i < columns.length; i++) {

                csv.write(columns[i] + ";");

            }



            csv.write("\n");



            // Escrevendo valores das colunas

            for (int i = 0; i < model.size(); i++) {

                csv.append(model.get(i).tag + ";");

                csv.append(String.valueOf(model.get(i).timestamp) + ";");

                csv.append(model.get(i).level.toString() + ";");

                csv.append(model.get(i).msg);

                csv.write("\n");

            }

            System.out.println("Arquivo csv gerado");

            csv.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * The cutoff is now minus EXPORT_CSV_ERASE_DAYS days, at the current time of day. Each file
     * name up to its first '.' is parsed as yyyy-MM-dd at midnight. With 7 days, a file dated
     * seven days ago is deleted, because its midnight precedes the cutoff, while one dated six
     * days ago is kept.
     */
    private static void deleteCsv() {

        try {

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance();

            Calendar calToCompare = Calendar.getInstance();

            int days = Integer.parseInt(getDaysFromFile());

            calToCompare.add(Calendar.DATE, -days);

            File directory = new File(LOG_FOLDER);

            if (directory.isDirectory()) {

                String[] list = directory.list();

                for (String s : list) {

                    String date = s.split("[.]")[0];

                    // A name that does not parse as a date throws ParseException, which ends the
                    // loop and leaves the remaining files unchecked.
                    cal.setTime(dateFormat.parse(date));

                    if (cal.before(calToCompare)) {

                        Files.deleteIfExists(Paths.get(LOG_FOLDER + "/" + s));

                    }

                }

            }

        } catch (ParseException | NumberFormatException | IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * Removes every entry in the temporary audio folder at startup. A non-empty subfolder makes
     * deleteIfExists throw, which stops the loop at that entry.
     */
    private static void deleteAudioFiles() {

        try {

            FileUtilities tempFile = new FileUtilities();

            File tempAudioDir = tempFile.getTemporaryAudio();

            if (tempAudioDir.isDirectory()) {

                String[] list = tempAudioDir.list();

                for (String s : list) {

                    Files.deleteIfExists(Paths.get(tempAudioDir + "/" + s));

                }

            }

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    // -1 Pega o d-1 (dia anterior ao atual)

    // 1 Pega o d+1 (dia do próximo)

    private static String getDate(int day) {

        // Returns today shifted by day days as yyyy-MM-dd. Calendar.add rolls across month and
        // year boundaries, so -1 on the first day of a month gives the last day of the previous
        // month.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();

        Calendar calReturn = Calendar.getInstance();

        String date = dateFormat.format(cal.getTime());

        calReturn.add(Calendar.DATE, day);

        date = dateFormat.format(calReturn.getTime());

        return date;

    }

}
