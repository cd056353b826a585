package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.util.NamedColor;
import br.com.alvonia.tc.server.util.Palette;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Defines a set of parameters used by an exhibition.
 */
public class ExhibitionParam {
	
	/** Defines the index of the property field for the X coordinate. */
	private static final int PROPERTY_COL_X = 0;
	
	/** Defines the index of the property field for the Y coordinate. */
	private static final int PROPERTY_COL_Y = 1;
	
	/** Defines the index of the property field for the font. */
	private static final int PROPERTY_COL_FONT = 2;
	
	/** Defines the index of the property field for the font size. */
	private static final int PROPERTY_COL_FONT_SIZE = 3;
	
	/** Defines the index of the property field for the foreground color. */
	private static final int PROPERTY_COL_FG_COLOR = 4;
	
	/** Defines the index of the property field for the background color. */
	private static final int PROPERTY_COL_BG_COLOR = 5;
	
	/** Defines the delimiter for the property string. */
	private static final String PROPERTY_DELIMITER = ";";
	
	/**
	 * Table that stores the parameters; init creates it with one column per COL_* constant below.
	 */
	static final String TABLE_EXHIB_PARAMS = "EXHIB_PARAMS";
	
	static final String COL_PK_EPARAMS_ID = "EPARAMS_ID";
	
	static final String COL_X = "X";
	
	static final String COL_Y = "Y";
	
	static final String COL_FONT = "FONT";
	
	static final String COL_FONT_SIZE = "FONTSIZE";
	
	static final String COL_FG_COLOR = "FG_COLOR";
	
	static final String COL_BG_COLOR = "BG_COLOR";
	
	/**
	 * Persistence operations for ExhibitionParam; currentDao is declared with this type but only
	 * H2ExhibitionParamDao instances can be set.
	 */
	private interface ExhibitionParamDao {
		
		ExhibitionParam get(Integer id);
		
		void save(ExhibitionParam exhibitionParam);
		
		void delete(ExhibitionParam exhibitionParam);
		
		void init();
		
	}
	
	/**
	 * H2-flavoured DAO: init uses AUTO_INCREMENT, so EPARAMS_ID is assigned by the database and
	 * read back after insert.
	 */
	public static class H2ExhibitionParamDao implements ExhibitionParamDao {
		
		private final JdbcConnection connection;
		
		public H2ExhibitionParamDao(JdbcConnection connection) {
			if (connection == null) {
				throw new IllegalArgumentException("null connection");
			}
			this.connection = connection;
		}
		
		public final JdbcConnection getConnection() {
			return this.connection;
		}
		
		@Override
		public ExhibitionParam get(Integer id) {
			// A null id yields null without touching the database; an unknown id also yields null.
			JdbcConnection connection = getConnection();
			if (id == null) {
				return null;
			}
			String sql = String.format("SELECT * FROM %s WHERE %s = ?", 
					TABLE_EXHIB_PARAMS, COL_PK_EPARAMS_ID);
			JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, id);
			JdbcResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// Reads the first matching row only; EPARAMS_ID is the primary key, so there is at
			// most one.
			ExhibitionParam instance = new ExhibitionParam(rs);
			rs.close();
			stmt.close();
			return instance;
		}
		
		/**
		 * Inserts a new row and links the bean to it. The bean must have no ID and must not be
		 * linked yet.
		 */
		private void create(ExhibitionParam exhibitionParam) {
			JdbcConnection connection = getConnection();
			if (exhibitionParam.getId() != null) {
				throw new IllegalArgumentException("Given bean has an ID");
			}
			if (exhibitionParam.isLinked()) {
				throw new IllegalArgumentException("Instance is linked");
			}
			String sql = new StringBuilder("INSERT INTO ")
					.append(TABLE_EXHIB_PARAMS)
					.append(" (")
						.append(COL_X)
						.append(",")
						.append(COL_Y)
						.append(",")
						.append(COL_FONT)
						.append(",")
						.append(COL_FONT_SIZE)
						.append(",")
						.append(COL_FG_COLOR)
						.append(",")
						.append(COL_BG_COLOR)
					.append(") VALUES (")
						.append("?")
						.append(",")
						.append("?")
						.append(",")
						.append("?")
						.append(",")
						.append("?")
						.append(",")
						.append("?")
						.append(",")
						.append("?")
					.append(")")
					.toString();
			// Parameter order must match the column list above: X, Y, FONT, FONTSIZE, FG_COLOR,
			// BG_COLOR.
			JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, exhibitionParam.getX());
			stmt.set(2, exhibitionParam.getY());
			stmt.set(3, exhibitionParam.getFont());
			stmt.set(4, exhibitionParam.getFontSize());
			// Colors are stored as palette IDs rather than as NamedColor objects.
			stmt.set(5, Palette.getInstance().getColorId(exhibitionParam.getFgColor()));
			stmt.set(6, Palette.getInstance().getColorId(exhibitionParam.getBgColor()));
			stmt.execute();
			JdbcResultSet keyRs = stmt.getGeneratedKeys();
			// The insert adds exactly one row, so the first generated key is the new EPARAMS_ID.
			keyRs.next();
			Integer generatedId = keyRs.getInt(1);
			keyRs.close();
			stmt.close();
			// setId, setModified and setLinked throw on read-only instances, so a read-only bean
			// cannot be created here.
			exhibitionParam.setId(generatedId);
			exhibitionParam.setModified(false);
			exhibitionParam.setLinked(true);
		}
		
		@Override
		public void save(ExhibitionParam exhibitionParam) {
			JdbcConnection connection = getConnection();
			if (!exhibitionParam.isModified()) {
				return;
			}
			if (!exhibitionParam.isLinked()) {
				create(exhibitionParam);
			}
			// The numbered markers are format-argument positions: six column names and then the
			// key column, after the table name.
			StringBuilder sqlFormat = new StringBuilder("UPDATE %s SET ")
					.append("%s = ?") // 0
					.append(", ")
					.append("%s = ?") // 1
					.append(", ")
					.append("%s = ?") // 2
					.append(", ")
					.append("%s = ?") // 3
					.append(", ")
					.append("%s = ?") // 4
					.append(", ")
					.append("%s = ?") // 5
					.append(" ")
					.append("WHERE %s = ?"); // 6
			String sql = String.format(sqlFormat.toString(), TABLE_EXHIB_PARAMS,
					COL_X, COL_Y, COL_FONT, COL_FONT_SIZE, COL_FG_COLOR, 
					COL_BG_COLOR, COL_PK_EPARAMS_ID);
			JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, exhibitionParam.getX());
			stmt.set(2, exhibitionParam.getY());
			stmt.set(3, exhibitionParam.getFont());
			stmt.set(4, exhibitionParam.getFontSize());
			stmt.set(5, Palette.getInstance().getColorId(exhibitionParam.getFgColor()));
			stmt.set(6, Palette.getInstance().getColorId(exhibitionParam.getBgColor()));
			// The seventh placeholder is the WHERE key, so the ID must already be set, either by
			// create or by the load.
			stmt.set(7, exhibitionParam.getId());
			stmt.execute();
			stmt.close();
			exhibitionParam.setModified(false);
		}
		
		@Override
		public void init() {
			// Creates the table only when it is missing, so repeated calls leave existing data
			// alone.
			if (!getConnection().getTableNames().contains(TABLE_EXHIB_PARAMS)) {
				StringBuilder sqlFormat = new StringBuilder("CREATE TABLE %s (")
						.append("%s INT PRIMARY KEY AUTO_INCREMENT, ")
						.append("%s SMALLINT, ")
						.append("%s SMALLINT, ")
						.append("%s VARCHAR(100), ")
						.append("%s SMALLINT, ")
						.append("%s SMALLINT, ")
						.append("%s SMALLINT)");
				String sql = String.format(sqlFormat.toString(), TABLE_EXHIB_PARAMS,
						COL_PK_EPARAMS_ID, COL_X, COL_Y, COL_FONT, COL_FONT_SIZE, 
						COL_FG_COLOR, COL_BG_COLOR);
				JdbcStatment stmt = getConnection().prepareStatement(sql);
				stmt.execute();
				stmt.close();
			}
		}

		@Override
		public void delete(ExhibitionParam exhibitionParam) {
			if (!exhibitionParam.isLinked()) {
				throw new IllegalArgumentException("Instance is not linked");
			}
			String sql = String.format("DELETE FROM %s WHERE %s = ?", 
					TABLE_EXHIB_PARAMS, COL_PK_EPARAMS_ID);
			JdbcStatment stmt = getConnection().prepareStatement(sql);
			stmt.set(1, exhibitionParam.getId());
			stmt.execute();
			exhibitionParam.setId(null);
			exhibitionParam.setModified(true);
			exhibitionParam.setLinked(false);
			stmt.close();
		}
		
	}
	
	/**
	 * Shared DAO for the static helpers and for save/delete; access goes through synchronized
	 * methods.
	 */
	private static ExhibitionParamDao currentDao = null;
	
	public static synchronized H2ExhibitionParamDao getCurrentDao() {
		if (currentDao == null) {
			throw new IllegalStateException("There is no DAO");
		}
		return (H2ExhibitionParamDao) currentDao;
	}
	
	/**
	 * Every call runs init, even when the same DAO is set again; init only creates a missing
	 * table.
	 */
	public static synchronized void setCurrentDao(H2ExhibitionParamDao dao) {
		if (dao == null) {
			throw new IllegalArgumentException("DAO cannot be null");
		}
		currentDao = dao;
		currentDao.init();
	}
	
	public static synchronized ExhibitionParam get(Integer id) {
		return getCurrentDao().get(id);
	}
	
	/**
	 * Builds a new unsaved instance in which each null field of exhibitionParam falls back to
	 * reference. Example: x=null, y=5 over reference x=1, y=2 gives x=1, y=5. Neither argument may
	 * be null.
	 */
	public static synchronized ExhibitionParam combine(ExhibitionParam reference, 
			ExhibitionParam exhibitionParam) {
		ExhibitionParam result = new ExhibitionParam();
		result.setX(exhibitionParam.getX() == null ? reference.getX() : 
				exhibitionParam.getX());
		result.setY(exhibitionParam.getY() == null ? reference.getY() : 
			exhibitionParam.getY());
		result.setFont(exhibitionParam.getFont() == null ? reference.getFont() : 
			exhibitionParam.getFont());
		result.setFontSize(exhibitionParam.getFontSize() == null ? 
				reference.getFontSize() : exhibitionParam.getFontSize());
		result.setFgColor(exhibitionParam.getFgColor() == null ? 
				reference.getFgColor() : exhibitionParam.getFgColor());
		result.setBgColor(exhibitionParam.getBgColor() == null ? 
				reference.getBgColor() : exhibitionParam.getBgColor());
		return result;
	}
	
	/**
	 * Only the six-argument constructor sets this flag. All setters, including the private flag
	 * setters, throw when it is set.
	 */
	private final boolean readOnly;
	
	private boolean modified;
	
	private boolean linked;
	
	private Integer id;
	
	private Short x;
	
	private Short y;
	
	private String font;
	
	private Short fontSize;
	
	private NamedColor fgColor;
	
	private NamedColor bgColor;
	
	/**
	 * Creates a read-only instance.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param font the font
	 * @param fontSize the font size
	 * @param fgColor the foreground color
	 * @param bgColor the background color
	 */
	public ExhibitionParam(short x, short y, String font, short fontSize, 
			NamedColor fgColor, NamedColor bgColor) {
		// A read-only instance is never linked and never modified, because its flag fields keep
		// their default values.
		this.readOnly = true;
		this.x = x;
		this.y = y;
		this.font = font;
		this.fontSize = fontSize;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
	}

	/**
	 * Creates an instance.
	 */
	public ExhibitionParam() {
		this.readOnly = false;
		setModified(true);
		setLinked(false);
	}
	
	/**
	 * Creates an instance from its property string.
	 * @param propertyString the property string
	 */
	public ExhibitionParam(String propertyString) {
		// Expects at least six ';'-separated tokens. Fewer tokens cause
		// ArrayIndexOutOfBoundsException. split keeps trailing empty tokens, so "1;2;;;;" is
		// accepted. An empty token maps to null.
		this();
		String[] tokens = propertyString.split(Pattern.quote(PROPERTY_DELIMITER), -1);
		for (int i = 0; i <= PROPERTY_COL_BG_COLOR; i++) {
			String token = tokens[i];
			switch (i) {
			case PROPERTY_COL_X:
				x = token.isEmpty() ? null : Short.parseShort(token);
				break;
			case PROPERTY_COL_Y: 
				y = token.isEmpty() ? null : Short.parseShort(token);
				break;
			case PROPERTY_COL_FONT:
				font = token.isEmpty() ? null : token;
				break;
			case PROPERTY_COL_FONT_SIZE:
				fontSize = token.isEmpty() ? null : Short.parseShort(token);
				break;
			case PROPERTY_COL_FG_COLOR:
				// Colors here go through NamedColor.fromId, while database loads go through the
				// Palette.
				fgColor = token.isEmpty() ? null : NamedColor.fromId(Short.parseShort(token));
				break;
			case PROPERTY_COL_BG_COLOR:
				bgColor = token.isEmpty() ? null : NamedColor.fromId(Short.parseShort(token));
				break;
			}
		}
	}
	
	/**
	 * Row constructor. getShort on SQL NULL follows the JdbcResultSet wrapper's rules, so nulls
	 * may not survive the round trip.
	 */
	ExhibitionParam(JdbcResultSet rs) {
		this.readOnly = false;
		id = rs.getInt(COL_PK_EPARAMS_ID);
		x = rs.getShort(COL_X);
		y = rs.getShort(COL_Y);
		font = rs.getString(COL_FONT);
		fontSize = rs.getShort(COL_FONT_SIZE);
		fgColor = Palette.getInstance().getColor(rs.getShort(COL_FG_COLOR));
		bgColor = Palette.getInstance().getColor(rs.getShort(COL_BG_COLOR));
		setModified(false);
		setLinked(true);
	}
	
	private void throwIfReadOnly() {
		if (readOnly) {
			throw new UnsupportedOperationException("Instance is read-only");
		}
	}
	
	boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Gets the database ID.
	 */
	public Integer getId() {
		return id;
	}
	
	private void setId(Integer id) {
		throwIfReadOnly();
		this.id = id;
	}
	
	/**
	 * Checks if this instance is modified.
	 */
	public boolean isModified() {
		return modified;
	}
	
	private void setModified(boolean modified) {
		throwIfReadOnly();
		this.modified = modified;
	}
	
	/**
	 * Checks if this instance is linked to the DB.
	 */
	public boolean isLinked() {
		return linked;
	}
	
	private void setLinked(boolean linked) {
		throwIfReadOnly();
		this.linked = linked;
	}

	/**
	 * Gets the X field
	 */
	public Short getX() {
		return x;
	}

	/**
	 * Sets the X field.
	 * @param x the X coordinate
	 */
	public ExhibitionParam setX(Short x) {
		throwIfReadOnly();
		// Assigning an equal value, including null to null, leaves the modified flag unchanged.
		if (!Objects.equals(this.x, x)) {
			this.x = x;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the Y field
	 */
	public Short getY() {
		return y;
	}

	/**
	 * Sets the Y field.
	 * @param y the Y coordinate
	 */
	public ExhibitionParam setY(Short y) {
		throwIfReadOnly();
		if (!Objects.equals(this.y, y))	{
			this.y = y;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the font field
	 */
	public String getFont() {
		return font;
	}

	/**
	 * Sets the font field.
	 * @param font the font
	 */
	public ExhibitionParam setFont(String font) {
		throwIfReadOnly();
		if (!Objects.equals(this.font, font)) {
			this.font = font;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the font size field
	 */
	public Short getFontSize() {
		return fontSize;
	}

	/**
	 * Sets the font size field.
	 * @param fontSize the font size
	 */
	public ExhibitionParam setFontSize(Short fontSize) {
		throwIfReadOnly();
		if (!Objects.equals(this.fontSize, fontSize)) {
			this.fontSize = fontSize;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the foreground color field
	 */
	public NamedColor getFgColor() {
		return fgColor;
	}

	/**
	 * Sets the foreground color field.
	 * @param fgColor the foreground color
	 */
	public ExhibitionParam setFgColor(NamedColor fgColor) {
		throwIfReadOnly();
		if (!Objects.equals(this.fgColor, fgColor)) {
			this.fgColor = fgColor;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the background color field
	 */
	public NamedColor getBgColor() {
		return bgColor;
	}

	/**
	 * Sets the background color field.
	 * @param bgColor the background color
	 */
	public ExhibitionParam setBgColor(NamedColor bgColor) {
		throwIfReadOnly();
		if (!Objects.equals(this.bgColor, bgColor)) {
			this.bgColor = bgColor;
			setModified(true);
		}
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			ExhibitionParam other = (ExhibitionParam) obj;
			return Objects.equals(getId(), other.getId());
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	/**
	 * Saves this instance to the database.
	 * @see ExhibitionParamDao#save(ExhibitionParam)
	 */
	public void save() {
		throwIfReadOnly();
		getCurrentDao().save(this);
	}

	/**
	 * Delete this instance from the database.
	 */
	public void delete() {
		// Deleting an unlinked instance does nothing.
		throwIfReadOnly();
		if (isLinked()) {
			getCurrentDao().delete(this);
		}
	}
	
	/**
	 * Generates an instance with the same params.
	 * <b>This method does NOT make a deep copy!</b>
	 * @return the clone of this instance
	 */
	@Override
	public ExhibitionParam clone() {
		// The copy is always unsaved and modified, with no ID. NamedColor references are shared.
		ExhibitionParam ep = new ExhibitionParam();
		ep.setX(getX());
		ep.setY(getY());
		ep.setFont(getFont());
		ep.setFontSize(getFontSize());
		ep.setFgColor(getFgColor());
		ep.setBgColor(getBgColor());
		return ep;
	}
	
	/**
	 * Gets the property string format that can be parsed by {@link ExhibitionParam#ExhibitionParam(java.lang.String)}.
	 * @return the property string
	 */
	public String getPropertyString() {
		// Output for x=1, y=2, font=Arial, size=12, no colors: "1;2;Arial;12;;". This has six
		// fields and five delimiters.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= PROPERTY_COL_BG_COLOR; i++) {
			if (i > 0) {
				sb.append(PROPERTY_DELIMITER);
			}
			switch (i) {
			case PROPERTY_COL_X:
				sb.append(getX() == null ? "" : getX());
				break;
			case PROPERTY_COL_Y: 
				sb.append(getY() == null ? "" : getY());
				break;
			case PROPERTY_COL_FONT:
				sb.append(getFont() == null ? "" : getFont());
				break;
			case PROPERTY_COL_FONT_SIZE:
				sb.append(getFontSize() == null ? "" : getFontSize());
				break;
			case PROPERTY_COL_FG_COLOR:
				sb.append(getFgColor() == null ? "" : getFgColor().getId());
				break;
			case PROPERTY_COL_BG_COLOR:
				sb.append(getBgColor() == null ? "" : getBgColor().getId());
				break;
			}
		}
		return sb.toString();
	}
	
}
