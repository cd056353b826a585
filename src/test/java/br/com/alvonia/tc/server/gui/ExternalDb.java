package br.com.alvonia.tc.server.gui;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.Statement;
import java.util.Properties;

/**
 * The PostgreSQL server the external-database tests use: 127.0.0.1:5432, database tcdb, role tc, password tc,
 * unless the system properties pg.host, pg.port, pg.db, pg.user, pg.password say otherwise (.ci/run and
 * /work/tc/test-pg.sh start one). Its JDBC driver is the jar Maven copies to the file in jdbc.driver.jar.
 */
final class ExternalDb {

    static final String DRIVER = "org.postgresql.Driver";
    static final String URL = "jdbc:postgresql://" + System.getProperty("pg.host", "127.0.0.1") + ":"
            + System.getProperty("pg.port", "5432") + "/" + System.getProperty("pg.db", "tcdb");
    static final String USER = System.getProperty("pg.user", "tc");
    static final String PASSWORD = System.getProperty("pg.password", "tc");
    static final File JAR = new File(System.getProperty("jdbc.driver.jar", "target/jdbc/postgresql.jar"));

    private ExternalDb() {
    }

    /** Runs SQL statements on the server through the driver jar, in a class loader of the test's own. */
    static void execute(String... sql) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { JAR.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
        Driver driver = (Driver) loader.loadClass(DRIVER).getDeclaredConstructor().newInstance();
        Properties props = new Properties();
        props.put("user", USER);
        props.put("password", PASSWORD);
        try (Connection c = driver.connect(URL, props); Statement s = c.createStatement()) {
            for (String q : sql)
                s.execute(q);
        }
    }

    /** The settings lines that make the program start on the external database with this password. */
    static String[] settings(String password) {
        return new String[] { "LOCALE=en", "DB_MODE=1", "DB_PATH_JAR=" + JAR.getAbsolutePath(), "DB_DRIVER=" + DRIVER,
                "DB_URL=" + URL, "DB_USER=" + br.com.alvonia.tc.server.util.CryptoUtil.encrypt(USER),
                "DB_PASSWORD=" + br.com.alvonia.tc.server.util.CryptoUtil.encrypt(password),
                "DB_PRODUCT_TABLE_NAME=precos", "DB_COL_BARCODE=codigo", "DB_COL_DESCRIPITION=nome",
                "DB_COL_PRICE1=preco", "DB_COL_PRICE2=preco_atacado" };
    }
}
