package br.com.alvonia.tc.server.gui;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * The PostgreSQL server the external-database tests use: 127.0.0.1:5432, database tcdb, role tc, password tc,
 * unless the system properties pg.host, pg.port, pg.db, pg.user, pg.password say otherwise (.ci/run and
 * /work/tc/test-pg.sh start one). Its JDBC driver is the jar Maven copies to the file in jdbc.driver.jar.
 */
final class ExternalDb {

    static final String DRIVER = "org.postgresql.Driver";
    /**
     * The URL is fixed once, when the class loads, from the pg.* system properties.
     */
    static final String URL = "jdbc:postgresql://" + System.getProperty("pg.host", "127.0.0.1") + ":"
            + System.getProperty("pg.port", "5432") + "/" + System.getProperty("pg.db", "tcdb");
    static final String USER = System.getProperty("pg.user", "tc");
    static final String PASSWORD = System.getProperty("pg.password", "tc");
    static final File JAR = new File(System.getProperty("jdbc.driver.jar", "target/jdbc/postgresql.jar"));

    private ExternalDb() {
    }

    /** Runs one SQL statement on the server, with the values as its parameters, through the driver jar in a class
     *  loader of the test's own. */
    static void execute(String sql, String... values) throws Exception {
        // The driver class comes from the jar alone, because the parent loader is the platform
        // one, not the test class path. It is used directly rather than through DriverManager,
        // which skips drivers its caller's loader cannot see.
        URLClassLoader loader = new URLClassLoader(new URL[] { JAR.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
        Driver driver = (Driver) loader.loadClass(DRIVER).getDeclaredConstructor().newInstance();
        Properties props = new Properties();
        props.put("user", USER);
        props.put("password", PASSWORD);
        try (Connection c = driver.connect(URL, props); PreparedStatement s = c.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1.
            for (int i = 0; i < values.length; i++)
                s.setString(i + 1, values[i]);
            s.execute();
        }
    }

    /** Makes the precos table anew with one product: barcode, description, price 1, price 2. */
    static void table(String... product) throws Exception {
        // Dropping the table first means every call leaves exactly one row.
        execute("DROP TABLE IF EXISTS precos");
        execute("CREATE TABLE precos (codigo VARCHAR(20) PRIMARY KEY, nome VARCHAR(60), preco VARCHAR(20), preco_atacado VARCHAR(20))");
        // The statement has four placeholders, so product must give exactly four values.
        execute("INSERT INTO precos VALUES (?, ?, ?, ?)", product);
    }

    /** The settings lines that make the program start on the external database with this password. */
    static String[] settings(String password) {
        // User and password are written encrypted with CryptoUtil, and the password comes from the
        // argument, so it may differ from PASSWORD.
        return new String[] { "LOCALE=en", "DB_MODE=1", "DB_PATH_JAR=" + JAR.getAbsolutePath(), "DB_DRIVER=" + DRIVER,
                "DB_URL=" + URL, "DB_USER=" + br.com.alvonia.tc.server.util.CryptoUtil.encrypt(USER),
                "DB_PASSWORD=" + br.com.alvonia.tc.server.util.CryptoUtil.encrypt(password),
                "DB_PRODUCT_TABLE_NAME=precos", "DB_COL_BARCODE=codigo", "DB_COL_DESCRIPITION=nome",
                "DB_COL_PRICE1=preco", "DB_COL_PRICE2=preco_atacado" };
    }
}
