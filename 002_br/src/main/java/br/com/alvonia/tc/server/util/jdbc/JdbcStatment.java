/*
 * Wraps a PreparedStatement together with the JdbcConnection that created it, binding parameters
 * and running the statement while converting every SQLException into JdbcException.
 */
package br.com.alvonia.tc.server.util.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class JdbcStatment {

	private final PreparedStatement coreStmt;
	private final JdbcConnection connection;

	JdbcStatment(PreparedStatement coreStmt, JdbcConnection connection) {
		this.coreStmt = coreStmt;
		this.connection = connection;
	}

	public final PreparedStatement getCoreStatement() {
		return coreStmt;
	}

	public final JdbcConnection getConnection() {
		return connection;
	}

	/**
	 * All typed setters go through here via setObject, so the driver picks the SQL type from the
	 * Java type. Indexes are 1-based, as in JDBC.
	 */
	private void __set(int index, Object obj) throws JdbcException {
		try {
			getCoreStatement().setObject(index, obj);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public void set(int index, Short s) {
		__set(index, s);
	}
	public void set(int index, Integer i) {
		__set(index, i);
	}
	public void set(int index, String str) {
		__set(index, str);
	}
	/**
	 * Binds the constant's name as a string, so a constant RED is stored as "RED". A null enum
	 * throws NullPointerException before anything is bound.
	 */
	public void set(int index, Enum<?> e) {
		set(index, e.name());
	}
	public void set(int index, Date date) {
		__set(index, date);
	}

	/**
	 * The returned wrapper keeps a reference back to this statement.
	 */
	public JdbcResultSet executeQuery() throws JdbcException {
		try {
			return new JdbcResultSet(
					getCoreStatement().executeQuery(), this);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public JdbcResultSet getGeneratedKeys() throws JdbcException {
		try {
			ResultSet rs = getCoreStatement().getGeneratedKeys();
			return new JdbcResultSet(rs, this);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	public boolean isClosed() throws JdbcException {
		try {
			return getCoreStatement().isClosed();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}
	/**
	 * Returns true when the first result is a result set, and false for an update count or no
	 * result.
	 */
	public boolean execute() throws JdbcException {
		try {
			return getCoreStatement().execute();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}
	/**
	 * Closes only the statement; the owning connection stays open.
	 */
	public void close() throws JdbcException {
		try {
			getCoreStatement().close();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}
}
