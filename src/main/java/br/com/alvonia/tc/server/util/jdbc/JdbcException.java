package br.com.alvonia.tc.server.util.jdbc;

import java.sql.SQLException;

/**
 * Jdbc exception
 *
 */
public class JdbcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of this class for a given JDBC error cause.
	 *
	 * @param cause The cause.
	 */
	public JdbcException(Throwable cause) {
		super(cause);
	}

	/**
	 * Get the JDBC error code.
	 *
	 * @return The JDBC error code or -1 if not available.
	 */
	public int getErrorCode() {
		// Only SQLException causes carry a vendor code. Other causes, such as a timeout wrapped
		// from a reflection error, yield -1.
		if (getCause() instanceof SQLException) {
			SQLException cause = (SQLException) getCause();
			return cause.getErrorCode();
		}
		return -1;
	}
}
