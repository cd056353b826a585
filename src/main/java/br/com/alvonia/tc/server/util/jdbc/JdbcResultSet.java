package br.com.alvonia.tc.server.util.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Jdbc result set
 *
 */
public class JdbcResultSet {

	private final ResultSet coreRs;
	private final JdbcStatment stmt;

	/**
	 * Creates a new instance of this class for a given core result set object
	 * and its owner statement.
	 *
	 * @param rs The core result set object.
	 * @param stmt The owner JDBC statement instance.
	 */
	JdbcResultSet(ResultSet rs, JdbcStatment stmt) {
		this.coreRs = rs;
		this.stmt = stmt;
	}

	/**
	 * Gets the core result set object.
	 *
	 * @return The core result set. Shoul never be null.
	 */
	public final ResultSet getCoreResultSet() {
		return coreRs;
	}

	/**
	 * Gets the associated JDBC statement for this result set object.
	 *
	 * @return The statement. Should never be null.
	 */
	public final JdbcStatment getStatement() {
		return stmt;
	}

	/**
	 * Returns the current connection for this result set.
	 *
	 * @return The current connection for this result set.
	 */
	public JdbcConnection getConnection() {
		return getStatement().getConnection();
	}

	/**
	 * Gets an integer value for a given column.
	 *
	 * @param col The column name.
	 * @return The integer value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Integer getInt(String col) throws JdbcException {
		try {
			ResultSet rs = getCoreResultSet();
			// getInt returns 0 for SQL NULL. wasNull must be checked right after that read to tell
			// NULL apart from a real 0.
			int val = rs.getInt(col);
			if (rs.wasNull()) {
				return null;
			}
			return val;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets an integer value for a given column.
	 *
	 * @param col The column index.
	 * @return The integer value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Integer getInt(int col) throws JdbcException {
		try {
			ResultSet rs = getCoreResultSet();
			// getInt returns 0 for SQL NULL. wasNull must be checked right after that read to tell
			// NULL apart from a real 0.
			int val = rs.getInt(col);
			if (rs.wasNull()) {
				return null;
			}
			return val;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a long value for a given column.
	 *
	 * @param col The column name.
	 * @return The long value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Long getLong(String col) throws JdbcException {
		try {
			ResultSet rs = getCoreResultSet();
			// getLong returns 0 for SQL NULL. wasNull tells NULL apart from a real 0.
			long val = rs.getLong(col);
			if (rs.wasNull()) {
				return null;
			}
			return val;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a long value for a given column.
	 *
	 * @param col The column index.
	 * @return The long value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Long getLong(int col) throws JdbcException {
		try {
			ResultSet rs = getCoreResultSet();
			// getLong returns 0 for SQL NULL. wasNull tells NULL apart from a real 0.
			long val = rs.getLong(col);
			if (rs.wasNull()) {
				return null;
			}
			return val;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a short value for a given column.
	 *
	 * @param col The column name.
	 * @return The short value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Short getShort(String col) throws JdbcException {
		try {
			ResultSet rs = getCoreResultSet();
			// getShort returns 0 for SQL NULL. wasNull tells NULL apart from a real 0.
			short val = rs.getShort(col);
			if (rs.wasNull()) {
				return null;
			}
			return val;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a short value for a given column.
	 *
	 * @param col The column index.
	 * @return The short value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Short getShort(int col) throws JdbcException {
		try {
			ResultSet rs = getCoreResultSet();
			// getShort returns 0 for SQL NULL. wasNull tells NULL apart from a real 0.
			short val = rs.getShort(col);
			if (rs.wasNull()) {
				return null;
			}
			return val;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a string value for a given column.
	 *
	 * @param col The column name.
	 * @return The string value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public String getString(String col) throws JdbcException {
		try {
			return getCoreResultSet().getString(col);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a string value for a given column.
	 *
	 * @param col The column index.
	 * @return The string value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public String getString(int col) throws JdbcException {
		try {
			return getCoreResultSet().getString(col);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a date value for a given column.
	 *
	 * @param col The column name.
	 * @return The date value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Date getDate(String col) throws JdbcException {
		try {
			// The value is a java.sql.Date returned as java.util.Date. The driver may drop the
			// time-of-day part.
			return getCoreResultSet().getDate(col);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets a date value for a given column.
	 *
	 * @param col The column index.
	 * @return The date value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Date getDate(int col) throws JdbcException {
		try {
			return getCoreResultSet().getDate(col);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets an timestamp value for a given column.
	 *
	 * @param col The column name.
	 * @return The timestamp value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Timestamp getTimestamp(String col) throws JdbcException {
		try {
			return getCoreResultSet().getTimestamp(col);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets an timestamp value for a given column.
	 *
	 * @param col The column index.
	 * @return The timestamp value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public Timestamp getTimestamp(int col) throws JdbcException {
		try {
			return getCoreResultSet().getTimestamp(col);
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Gets an enum value for a given column and enum type. The value to be
	 * retrived is read by a string and the respective enum value(constant) is
	 * returned.
	 *
	 * @param <E> The enum type.
	 * @param enumType The enum type.
	 * @param col The column name.
	 * @return The enum value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public <E extends Enum<E>> E getEnum(Class<E> enumType, String col) throws JdbcException {
		String name = getString(col);
		if (name == null) {
			return null;
		}
		// The stored text must match a constant name exactly, including case. Otherwise valueOf
		// throws IllegalArgumentException, which is not wrapped in JdbcException.
		return Enum.valueOf(enumType, name);
	}

	/**
	 * Gets an enum value for a given column and enum type. The value to be
	 * retrived is read by a string and the respective enum value(constant) is
	 * returned.
	 *
	 * @param <E> The enum type.
	 * @param enumType The enum type.
	 * @param col The column index.
	 * @return The enum value or null if the value is SQL NULL.
	 * @throws JdbcException
	 */
	public <E extends Enum<E>> E getEnum(Class<E> enumType, int col) throws JdbcException {
		String name = getString(col);
		if (name == null) {
			return null;
		}
		// The stored text must match a constant name exactly, including case. Otherwise valueOf
		// throws IllegalArgumentException, which is not wrapped in JdbcException.
		return Enum.valueOf(enumType, name);
	}

	/**
	 * Move the internal cursor to the next data row in the database.
	 *
	 * @return True if the cursor was moved for a new data row, false if is
	 * already in the last data row in the database.
	 * @throws JdbcException
	 */
	public boolean next() throws JdbcException {
		try {
			return getCoreResultSet().next();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Check the result set is closed.
	 *
	 * @return True if the result set is closed, false otherwise.
	 */
	public boolean isClosed() throws JdbcException {
		try {
			return getCoreResultSet().isClosed();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}

	/**
	 * Close the current result set.
	 *
	 * @throws JdbcException
	 */
	public void close() throws JdbcException {
		try {
			getCoreResultSet().close();
		} catch (SQLException e) {
			throw new JdbcException(e);
		}
	}
}
