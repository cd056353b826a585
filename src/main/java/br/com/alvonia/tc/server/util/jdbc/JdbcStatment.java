package br.com.alvonia.tc.server.util.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Jdbc statment
 *
 */
public class JdbcStatment {

	private final PreparedStatement coreStmt;
	private final JdbcConnection connection;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param coreStmt
	 * @param connection
	 */
	JdbcStatment(PreparedStatement coreStmt, JdbcConnection connection) {
		this.coreStmt = coreStmt;
		this.connection = connection;
	}

	/**
	 * Gets the underlying query statement. Should never return null.
	 *
	 * @return The statement.
	 */
	public final PreparedStatement getCoreStatement() {
		return coreStmt;
	}

	/**
	 * Gets the associated connection to this instance. Should never return
	 * null.
	 *
	 * @return The connection instance.
	 */
	public final JdbcConnection getConnection() {
		return connection;
	}

	/**
	 * Private method to set an object to the given parameter index.
	 *
	 * @param index The parameter index.
	 * @param obj The object.
	 * @throws JdbcException
	 */
	private void privateSet(int index, Object obj) throws JdbcException {
		try {
			// Parameter indexes start at 1. A null value is passed to setObject without a SQL
			// type, and whether the driver accepts that depends on the driver.
			getCoreStatement().setObject(index, obj);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Set an short value to the given parameter index.
	 *
	 * @param index The parameter index.
	 * @param s The short value or null.
	 */
	public void set(int index, Short s) {
		privateSet(index, s);
	}

	/**
	 * Set an integer value to the given parameter index.
	 *
	 * @param index The parameter index.
	 * @param i The integer value or null.
	 */
	public void set(int index, Integer i) {
		privateSet(index, i);
	}

	/**
	 * Set an string value to the given parameter index.
	 *
	 * @param index The parameter index.
	 * @param str The string value or null.
	 */
	public void set(int index, String str) {
		privateSet(index, str);
	}

	/**
	 * Set an enum value to the given parameter index. This method will stored
	 * the enum as a string with the enum constant name. To get the correct enum
	 * constant again use the same enum type and call: Enum.valueOf(enumType,
	 * name)
	 *
	 * @param index The parameter index.
	 * @param e The enum value or null.
	 */
	public void set(int index, Enum<?> e) {
		set(index, e == null ? null : e.name());
	}

    /**
     * Set an Date value to the given parameter index.
     *
     * @param index
     *            The parameter index.
     * @param date
     *            The the date value or null.
     */
    public void set(int index, Date date) {
        // A java.util.Date goes through setObject unchanged, so how it maps to a SQL date or
        // timestamp depends on the driver.
        privateSet(index, date);
    }

    /**
	 * Execute this statement as a query. Throws JDBC exception if the
	 * statement is closed.
	 *
	 * @return The result set of the query.
	 * @throws JdbcException
	 */
	public JdbcResultSet executeQuery() throws JdbcException {
		try {
			// The wrapper keeps this statement as owner, so getConnection on the result set
			// reaches the originating connection.
			return new JdbcResultSet(getCoreStatement().executeQuery(), this);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
     * Returns the result set with all the auto generated keys returned after the execution of insert or update SQL statements.
     * Support depends on the driver.
     */
    public JdbcResultSet getGeneratedKeys() throws JdbcException {
        try {
            ResultSet rs = getCoreStatement().getGeneratedKeys();
            // Keys are only returned if the statement was prepared to return them, which
            // JdbcConnection.prepareStatement asks for.
            return new JdbcResultSet(rs, this);
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
    }

	/**
	 * Checks the this statement is closed.
	 *
	 * @return True if the statement is closed, false otherwise.
	 */
	public boolean isClosed() throws JdbcException {
		try {
			return getCoreStatement().isClosed();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Execute an sql command
	 *
	 * @throws JdbcException
	 */
	public boolean execute() throws JdbcException {
		try {
			// Returns true when the first result is a result set, and false for an update count or
			// no result.
			return getCoreStatement().execute();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Close this statment.
	 *
	 * @throws JdbcException
	 */
	public void close() throws JdbcException {
		try {
			getCoreStatement().close();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}
}
