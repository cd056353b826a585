package br.com.alvonia.tc.server.util.jdbc;

import br.com.alvonia.tc.server.util.RuntimeJarLoader;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Encapsulation for the JDBC Connection core object.
 *
 */
public class JdbcConnection {

    /**
     * Private task  result object
     *
     * @param <R> Result type.
     */
    private static class TaskResult<R> {

        private boolean complete = false;
        private R result = null;
        private Throwable error = null;

        public synchronized boolean isComplete() {
            return complete;
        }

        public synchronized void setComplete(boolean complete) {
            this.complete = complete;
        }

        public synchronized R getResult() {
            return result;
        }

        public synchronized void setResult(R result) {
            this.result = result;
        }

        public synchronized Throwable getError() {
            return error;
        }

        public synchronized void setError(Throwable error) {
            this.error = error;
        }
    }

    /**
     * Timeout execution exception.
     */
    public static class TimeoutException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a new instance of this class.
         *
         * @param message the detail message.
         */
        public TimeoutException(String message) {
            super(message);
        }
    }

    /**
     * Internal task interface
     *
     * @param <R> The result type.
     */
    private static interface Task<R> {

        /**
         * Task body to be executed.
         *
         * @return The result.
         */
        public R run();
    }

    /**
     * Execute a jdbc task in a separate thread, waiting for it up to the given
     * timeout.
     *
     * @param <R> Result type.
     * @param task The task to be executed.
     * @param timeout Connection timeout in miliseconds (0 waits forever).
     * @param timeoutMessage Message to be shown in case of timeout error.
     * @return The resulting result of task execution.
     */
    private static <R> R execute(Task<R> task, final long timeout, String timeoutMessage)
        throws TimeoutException {

        // Shared between the caller and the worker thread. Every accessor is synchronized so the
        // values the worker writes are seen by the waiting caller.
        final TaskResult<R> fResult = new TaskResult<R>();
        final Task<R> fTask = task;

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    R result = fTask.run();
                    fResult.setResult(result);
                } catch (Throwable t) {
                    fResult.setError(t);
                }
                // The flag is set and notify is called while holding the monitor. The caller holds
                // that monitor from before the thread starts until wait releases it, so a fast
                // task cannot notify before the caller is waiting.
                synchronized (fResult) {
                    if (fResult.isComplete()) {
                        // The caller has already timed out, so a connection opened late is closed.
                        Object late = fResult.getResult();
                        if (late instanceof JdbcConnection) {
                            try {
                                ((JdbcConnection) late).close();
                            } catch (RuntimeException e) {
                                // Nothing waits for this result any more.
                            }
                        }
                        return;
                    }
                    fResult.setComplete(true);
                    fResult.notify();
                }
            }
        };

        // The lock is taken before the thread starts. The worker's completion block cannot run
        // until wait releases it, so the notification is never lost.
        synchronized (fResult) {
            try {
                Thread t = new Thread(runnable);
                t.start();
                // A timeout of 0 waits with no limit. A spurious wakeup also returns early, but
                // the isComplete check below then treats it as a timeout.
                fResult.wait(timeout);
                if (!fResult.isComplete()) {
                    // Interrupting only asks the worker to stop. A blocking driver connect may
                    // ignore it and keep running, and a connection it opens later is closed.
                    fResult.setComplete(true);
                    t.interrupt();
                    throw new TimeoutException(timeoutMessage);
                }

                Throwable error = fResult.getError();
                if (error != null) {
                    // The task's own exception is rethrown here. This includes the JdbcException
                    // raised inside the connection tasks.
                    throw error;
                }

                return fResult.getResult();
            } catch (Throwable t) {
                // RuntimeExceptions pass through unchanged, so TimeoutException and JdbcException
                // keep their type. Checked throwables are wrapped in a RuntimeException.
                if (t instanceof RuntimeException) {
                    throw ((RuntimeException) t);
                }
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Create a JDBC connection to a given TCP server using a given driver class
     * implementation.
     *
     *
     * @param jarFile jar file containing driver class implementation and any
     * other needt classes.
     * @param driverClassName Driver class name to be loaded afer the jar file
     * to find and instantiate the driver.
     * @param jdbcUrl JDBC url to connect.
     * @param username Username to use in the connection.
     * @param password Password to use in the connection.
     * @param timeout Connection timeout
     * @return The connection.
     * @throws JdbcException
     */
    public static JdbcConnection getConnection(final File jarFile, final String driverClassName,
        final String jdbcUrl, final String username, final String password, long timeout)
        throws TimeoutException {

        final File fJarFile = jarFile;
        final String fDriverClassName = driverClassName;
        final String fUsername = username;
        final String fPassword = password;
        final String fJdbcUrl = jdbcUrl;

        Task<JdbcConnection> connectionTask = new Task<JdbcConnection>() {

            @Override
            public JdbcConnection run() {
                try {
                    // Add jar file to runtime class loader.
                    RuntimeJarLoader jarLoader = RuntimeJarLoader.getInstance();
                    // The jar must be on the runtime loader before loadClass, or the driver class
                    // cannot be found.
                    jarLoader.addFile(fJarFile);

                    // Load driver class.
                    Class<?> drvClass = jarLoader.loadClass(fDriverClassName);
                    // The driver is instantiated directly rather than registered with
                    // DriverManager, so it is only used through this call.
                    Driver driver = (Driver) drvClass.newInstance();

                    // Set properties.
                    Properties props = new Properties();
                    props.put("user", fUsername);
                    props.put("password", fPassword);

                    // Connect.
                    Connection connection = driver.connect(fJdbcUrl, props);
                    return new JdbcConnection(connection);
                } catch (Exception e) {
                    // Any failure, including a bad class name or a failed cast to Driver, is
                    // reported as a JdbcException.
                    throw new JdbcException(e);
                }
            }
        };

        return execute(connectionTask, timeout, "Connection timeout");
    }

    /**
     * Create a JDBC connection to a given TCP server using a given driver class
     * implementation.
     *
     *
     * @param jarFile jar file containing driver class implementation and any
     * other needt classes.
     * @param driverClassName Driver class name to be loaded afer the jar file
     * to find and instantiate the driver.
     * @param jdbcUrl JDBC url to connect.
     * @param username Username to use in the connection.
     * @param password Password to use in the connection.
     * @return The connection.
     * @throws JdbcException
     */
    public static JdbcConnection getConnection(File jarFile, String driverClassName,
        String jdbcUrl, String username, String password) {
        // A timeout of 0 means the caller waits with no limit.
        return getConnection(jarFile, driverClassName, jdbcUrl, username, password, 0);
    }

    /**
     * Create a JDBC connection to a given TCP server using the drivers known
     * to the DriverManager.
     *
     * @param jdbcUrl JDBC url to connect.
     * @param username Username to use in the connection.
     * @param password Password to use in the connection.
     * @param timeout Connection timeout
     * @return The connection.
     * @throws JdbcException
     */
    public static JdbcConnection getConnection(final String jdbcUrl, final String username,
        final String password, long timeout) throws JdbcException {

        final String fJdbcUrl = jdbcUrl;
        final String fUsername = username;
        final String fPassword = password;

        Task<JdbcConnection> connectionTask = new Task<JdbcConnection>() {

            @Override
            public JdbcConnection run() {
                try {
                    JdbcConnection conn = new JdbcConnection(DriverManager.getConnection(fJdbcUrl,
                        fUsername, fPassword));
                    return conn;
                } catch (SQLException e) {
                    throw new JdbcException(e);
                }
            }
        };

        return execute(connectionTask, timeout, "Connection timeout");
    }

    /**
     * Create a JDBC connection to a given TCP server using the drivers known
     * to the DriverManager.
     *
     *
     * @param jdbcUrl JDBC url to connect.
     * @param username Username to use in the connection.
     * @param password Password to use in the connection.
     * @return The connection.
     * @throws JdbcException
     */
    public static JdbcConnection getConnection(String jdbcUrl, String username, String password)
        throws JdbcException {
        // A timeout of 0 means the caller waits with no limit.
        return getConnection(jdbcUrl, username, password, 0);
    }

    // ------------------------------------------------------------------------
    // Instance plain object.
    // ------------------------------------------------------------------------
    private final Connection coreConnection;

    /**
     * Instantiate a JDBC connection for a given JDBC plain connection object.
     *
     * @param coreConnection
     */
    JdbcConnection(Connection coreConnection) {
        this.coreConnection = coreConnection;
    }

    /**
     * Return the internal plain object.
     *
     * @return The plain JDBC connection object.
     */
    public final Connection getCoreConnection() {
        return coreConnection;
    }

    /**
     * Return current auto commit.
     *
     * @return Auto commit result.
     * @throws JdbcException
     */
    public boolean getAutoCommit() throws JdbcException {
        try {
            return getCoreConnection().getAutoCommit();
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
    }

    /**
     * Set current auto commit.
     *
     * @param autoCommit
     * @throws JdbcException
     */
    public void setAutoCommit(boolean autoCommit) throws JdbcException {
        try {
            getCoreConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
    }

    /**
     * Prepare a Statement to be executed.
     *
     * @param sql SQL query to be prepared.
     * @return The associated JDBC statement object.
     * @throws JdbcException
     */
    public JdbcStatment prepareStatement(String sql) throws JdbcException {
        try {
            return new JdbcStatment(coreConnection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS), this);
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
    }

    /**
     * Close the JDBC connection. After the connection is closed, statements and
     * result sets created in the scope of this connection must be ignored.
     *
     * @throws JdbcException
     */
    public void close() throws JdbcException {
        try {
            getCoreConnection().close();
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
    }

    /**
     * Checks the JDBC connection is open.
     *
     * @return True if the connection is open, false otherwise.
     */
    public boolean isOpen() {
        try {
            return !getCoreConnection().isClosed();
        } catch (SQLException e) {
            // A failure to query the state is raised as a plain RuntimeException, not a
            // JdbcException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the list of all table names available in the database.
     *
     * @return The unmodifiable set of all table names.
     */
    public Set<String> getTableNames() {

        Set<String> result = new LinkedHashSet<String>();
        try {
            DatabaseMetaData md = getCoreConnection().getMetaData();
            // Null catalog, schema and type filters with the "%" pattern match every table visible
            // to this user.
            ResultSet rs = md.getTables(null, null, "%", null);
            while (rs.next()) {
                // Column 3 of DatabaseMetaData.getTables is TABLE_NAME. The LinkedHashSet drops
                // duplicate names across schemas and keeps the driver's order.
                result.add(rs.getString(3));
            }
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
        // The result set from getTables is not closed here.
        return Collections.unmodifiableSet(result);
    }
}
