/*
 * Unchecked wrapper for JDBC helper failures; getErrorCode exposes the vendor code when the cause
 * is an SQLException, else -1.
 */
package br.com.alvonia.tc.server.util.jdbc;

import java.sql.SQLException;

public class JdbcException extends java.lang.RuntimeException {
	public JdbcException(Throwable cause) {
		super(cause);
	}
	public int getErrorCode() {
		if (getCause() instanceof SQLException) {
			SQLException cause = (SQLException) getCause();
			return cause.getErrorCode();
		} else {
			return -1;
		}
	}
}
