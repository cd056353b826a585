/*
 * Opens JDBC connections with an optional time limit and wraps them, turning each SQLException
 * into the unchecked JdbcException. Every getConnection overload builds a Task and hands it to
 * execute, which runs it on a new thread while the caller waits up to the timeout. The driver
 * comes either from a jar loaded at runtime or from DriverManager. The wrapper hands out
 * JdbcStatment objects bound to itself, and only close releases the underlying connection.
 */
package br.com.alvonia.tc.server.util.jdbc;

import br.com.alvonia.tc.server.util.RuntimeJarLoader;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class JdbcConnection {
	private static interface Task<R> {
		R run();
	}

	/**
	 * Shared between the waiting caller and the worker thread. Every accessor synchronizes on this
	 * instance, which is the same monitor execute waits on, so values set by the worker are
	 * visible to the caller.
	 */
	private static class TaskResult<R> {
		private boolean complete = false;
		private R result = null;
		private Throwable error = null;

		/**
		 * @return the complete
		 */
		public synchronized boolean isComplete() {
			return complete;
		}
		/**
		 * @param complete the complete to set
		 */
		public synchronized void setComplete(boolean complete) {
			this.complete = complete;
		}
		/**
		 * @return the result
		 */
		public synchronized R getResult() {
			return result;
		}
		/**
		 * @param result the result to set
		 */
		public synchronized void setResult(R result) {
			this.result = result;
		}
		/**
		 * @return the error
		 */
		public synchronized Throwable getError() {
			return error;
		}
		/**
		 * @param error the error to set
		 */
		public synchronized void setError(Throwable error) {
			this.error = error;
		}

	}

	public static class TimeoutException extends RuntimeException {
		public TimeoutException(String message) {
			super(message);
		}
	}

	/**
	 * The timeout is in milliseconds and goes straight to Object.wait, so 0 waits until the task
	 * finishes. Errors from the task come back on the caller's thread: unchecked ones as they are,
	 * checked ones wrapped in RuntimeException.
	 */
	private static <R> R execute(Task<R> task, long timeout, String timeoutMessage) throws TimeoutException {
		final TaskResult<R> fResult = new TaskResult<R>();
		final Task<R> fTask = task;

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					R result = fTask.run();
					fResult.setResult(result);
				} catch(Throwable t) {
					fResult.setError(t);
				}
				synchronized (fResult) {
					fResult.setComplete(true);
					fResult.notify();
				}
			}
		};
		R result;
		// The caller takes the monitor before starting the thread. The worker therefore cannot
		// store its result or notify until wait releases the lock, so a notification can never
		// arrive before the caller starts waiting.
		synchronized (fResult) {
			try {
				Thread t = new Thread(runnable);
				t.start();

				fResult.wait(timeout);

				// Example: with a 100 ms timeout and the task still running, complete is false, so
				// the worker is interrupted and TimeoutException is raised. The worker thread is
				// not joined.
				if (!fResult.isComplete()) {
					t.interrupt();
					throw new TimeoutException(timeoutMessage);
				}

				Throwable error = fResult.getError();
				if (error != null) {
					throw error;
				}

				result = fResult.getResult();
			} catch (Throwable t){
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				} else {
					throw new RuntimeException(t);
				}
			}
		}
		return result;
	}

	public static JdbcConnection getConnection(final File jarFile, final String driverClassName,
			final String jdbcUrl, final String username, final String password,
			long timeout) throws TimeoutException {

		final File fJarFile = jarFile;
		final String fDriverClassName = driverClassName;
		final String fUsername = username;
		final String fPassword = password;
		final String fJdbcUrl = jdbcUrl;

		Task<JdbcConnection> connectionTask = new Task<JdbcConnection>() {
			public JdbcConnection run() {
				try {
					RuntimeJarLoader jarLoader = RuntimeJarLoader.getInstance();
					jarLoader.addFile(fJarFile);
					// Load the driver through the runtime jar loader and connect with it directly
					Class<?> drvClass = jarLoader.loadClass(fDriverClassName);
					// newInstance needs a public no-argument constructor. Any failure here is
					// wrapped in JdbcException, including a loaded class that does not implement
					// Driver, because the ClassCastException is caught as an Exception.
					Driver driver = (Driver) drvClass.newInstance();
					Properties props = new Properties();
					props.put("user", fUsername); //$NON-NLS-1$
					props.put("password", fPassword); //$NON-NLS-1$
					Connection connection = driver.connect(fJdbcUrl, props);

					return new JdbcConnection(connection);
				} catch (Exception e) {
					throw new JdbcException(e);
				}
			}
		};

		return execute(connectionTask, timeout, "Connection timeout"); //$NON-NLS-1$
	}

	public static JdbcConnection getConnection(File jarFile, String driverClassName,
			String jdbcUrl, String username, String password) {
		// A timeout of 0 makes execute wait with no limit.
		return getConnection(jarFile, driverClassName, jdbcUrl, username, password, 0L);
	}

	public static JdbcConnection getConnection(final String jdbcUrl, final String username,
			final String password, final long timeout) throws JdbcException {

		final String fJdbcUrl = jdbcUrl;
		final String fUsername = username;
		final String fPassword = password;

		Task<JdbcConnection> connectionTask = new Task<JdbcConnection>() {
			public JdbcConnection run() {
				try {
					JdbcConnection conn = new JdbcConnection(
							DriverManager.getConnection(fJdbcUrl, fUsername, fPassword));

					return conn;
				} catch (SQLException e) {
					throw new JdbcException(e);
				}
			}
		};

		return execute(connectionTask, timeout, "Connection timeout");
	}

	public static JdbcConnection getConnection(String jdbcUrl, String username, String password)
			throws JdbcException {
		// A timeout of 0 makes execute wait with no limit.
		return getConnection(jdbcUrl, username, password, 0L);
	}

	private final Connection coreConnection;

	JdbcConnection(Connection coreConnection) {
		this.coreConnection = coreConnection;
	}

	public final Connection getCoreConnection() {
		return coreConnection;
	}

	public boolean getAutoCommit() throws JdbcException {
		try {
			return getCoreConnection().getAutoCommit();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void setAutoCommit(boolean autoCommit) throws JdbcException {
		try {
			getCoreConnection().setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public JdbcStatment prepareStatement(String sql) throws JdbcException {
		try {
			return new JdbcStatment( coreConnection.prepareStatement(sql), this );
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void close() throws JdbcException {
		try {
			getCoreConnection().close();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public boolean isOpen() {
		try {
			return ! getCoreConnection().isClosed();
		} catch (SQLException e) {
			// Unlike the other methods, a failed check surfaces as a plain RuntimeException rather
			// than JdbcException.
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * The pattern "%" with null catalog, schema and types asks for every table of every type, and
	 * column 3 of the metadata result is the table name. The LinkedHashSet keeps the driver's
	 * order and merges equal names from different schemas, and the caller gets a read-only view.
	 */
	public Set<String> getTableNames() {
		Set<String> result = new LinkedHashSet<String>();
		try {
			DatabaseMetaData  md = getCoreConnection().getMetaData();
			String[] types = null;
			ResultSet rs = md.getTables(null, null, "%", types); //$NON-NLS-1$
			while (rs.next()) {
				result.add(rs.getString(3));
			}
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
		return Collections.unmodifiableSet(result);
	}

}
