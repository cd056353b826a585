package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.util.NamedColor;
import br.com.alvonia.tc.server.util.Palette;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.util.Objects;
import java.util.regex.Pattern;

/** 
 * Configurações de exibição de produto, conectado a um banco de dados.
 */
public class ExhibitionParam {
	
	/**
	 * Indexes of the fields inside a property string; the parser and getPropertyString both loop
	 * from PROPERTY_COL_X to PROPERTY_COL_BG_COLOR, so this order is the wire order and new fields
	 * must keep the range contiguous.
	 */
	private static final int PROPERTY_COL_X = 0;
	private static final int PROPERTY_COL_Y = 1;
	private static final int PROPERTY_COL_FONT = 2;
	private static final int PROPERTY_COL_FONT_SIZE = 3;
	private static final int PROPERTY_COL_FG_COLOR = 4;
	private static final int PROPERTY_COL_BG_COLOR = 5;
	private static final String PROPERTY_DELIMITER = ";";

	/**
	 * Interface para realizar operações com um banco de dados das opções de exibição de produto
	 */
	private static interface ExhibitionParamDao {
		
		// obtém uma instancia
		ExhibitionParam get(Integer id);
		
		// salva uma instancia
		void save(ExhibitionParam exhibitionParam);
		
		// remove uma instancia do banco
		void delete(ExhibitionParam exhibitionParam);
		
		// inicia o DAO
		void init();
	}

	/**
	 * Implementação do DAO que utiliza o banco de dados embutido H2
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
			return connection;
		}
		
		@Override
		public ExhibitionParam get(Integer id) {
			JdbcConnection connection = getConnection();
			
			// não aceita IDs nulos
			if (id == null) {
				return null;
			}
			
			// The table and column names are constants of this class; only the ID travels as a
			// bound parameter.
			String sql = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_EXHIB_PARAMS, COL_PK_EPARAMS_ID);
			
			JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, id);
			
			JdbcResultSet rs = stmt.executeQuery();
			
			// When no row matches, the method returns before closing rs and stmt.
			if (!rs.next()) { // não achou este ID
				return null;
			}
			
			// The row becomes a mutable instance that is linked and not modified, with its ID read
			// from the row.
			ExhibitionParam instance = new ExhibitionParam(rs);
			
			rs.close();
			stmt.close();
			
			return instance;
		}
		
		private void __create(ExhibitionParam exhibitionParam) {
			JdbcConnection connection = getConnection();
			
			// A new row needs an unlinked instance without an ID; the database generates the key
			// and it is written back below.
			if (exhibitionParam.getId() != null) {
				throw new IllegalArgumentException("Given bean has an ID");
			}
			
			if (exhibitionParam.isLinked()) {
				throw new IllegalArgumentException("Instance is linked");
			}
			
			String sql = new StringBuilder("INSERT INTO ")
				.append(TABLE_EXHIB_PARAMS).append(" ")
				.append("(").append(COL_X).append(",").append(COL_Y)
				.append(",").append(COL_FONT).append(",").append(COL_FONT_SIZE).append(",").append(COL_FG_COLOR)
				.append(",").append(COL_BG_COLOR).append(") ")
				.append("VALUES (").append("?").append(",").append("?").append(",").append("?")
				.append(",").append("?").append(",").append("?").append(",").append("?").append(")")
				.toString();
			
			JdbcStatment stmt = connection.prepareStatement(sql);
			
			stmt.set(1, exhibitionParam.getX());
			stmt.set(2, exhibitionParam.getY());
			stmt.set(3, exhibitionParam.getFont());
			stmt.set(4, exhibitionParam.getFontSize());
			// Colors are stored as palette IDs, not as NamedColor objects; the reader maps them
			// back through the same Palette.
			stmt.set(5, Palette.getInstance().getColorId(exhibitionParam.getFgColor()));
			stmt.set(6, Palette.getInstance().getColorId(exhibitionParam.getBgColor()));
			
			stmt.execute();
			
			JdbcResultSet keyRs = stmt.getGeneratedKeys();	
			// Assumes the INSERT returned exactly one generated key; the first column holds the
			// new primary key.
			keyRs.next();
			
			Integer generatedId = keyRs.getInt(1);
			
			keyRs.close();
			stmt.close();
			
			// This order matters: the setters throw on read-only instances, so a read-only
			// instance reaching this point fails after the row was already inserted.
			exhibitionParam.__setId(generatedId);
			exhibitionParam.__setModified(false);
			exhibitionParam.__setLinked(true);
		}

		@Override
		public void save(ExhibitionParam exhibitionParam) {
			JdbcConnection connection = getConnection();
			
			// Unmodified instances are skipped, so a freshly read row costs no UPDATE.
			if (!exhibitionParam.isModified()) {
				// nada a fazer
				return;
			}
			
			// After __create the instance is linked and has an ID, so the UPDATE below still runs
			// and rewrites the same values just inserted.
			if (!exhibitionParam.isLinked()) {
				// se não está conectado, insira ela (o ID será gerado após o INSERT)
				__create(exhibitionParam);
			}
			
			// Seven placeholders: six values in the column order of the INSERT, then the ID for
			// the WHERE clause as parameter 7.
			StringBuilder sqlFormat = new StringBuilder("UPDATE %s SET ")
				.append("%s = ?").append(", ").append("%s = ?").append(", ").append("%s = ?").append(", ")
				.append("%s = ?").append(", ").append("%s = ?").append(", ").append("%s = ? ")
				.append("WHERE %s = ?");
			
			String sql = String.format(sqlFormat.toString(), TABLE_EXHIB_PARAMS, COL_X, COL_Y,
				COL_FONT, COL_FONT_SIZE, COL_FG_COLOR, COL_BG_COLOR, COL_PK_EPARAMS_ID);
			
			JdbcStatment stmt = connection.prepareStatement(sql);
			
			stmt.set(1, exhibitionParam.getX());
			stmt.set(2, exhibitionParam.getY());
			stmt.set(3, exhibitionParam.getFont());
			stmt.set(4, exhibitionParam.getFontSize());
			stmt.set(5, Palette.getInstance().getColorId(exhibitionParam.getFgColor()));
			stmt.set(6, Palette.getInstance().getColorId(exhibitionParam.getBgColor()));
			stmt.set(7, exhibitionParam.getId());
			
			stmt.execute();
			stmt.close();
			exhibitionParam.__setModified(false);
		}

		@Override
		public void init() {
			// The table is created only once, when its name is missing; an existing table with
			// other columns is left as it is.
			if (!getConnection().getTableNames().contains(TABLE_EXHIB_PARAMS)) {
				StringBuilder sqlFormat = new StringBuilder("CREATE TABLE %s (")
						.append("%s INT PRIMARY KEY AUTO_INCREMENT, ").append("%s SMALLINT, ").append("%s SMALLINT, ")
						.append("%s VARCHAR(100), ").append("%s SMALLINT, ").append("%s SMALLINT, ").append("%s SMALLINT)");
				
				String sql = String.format(sqlFormat.toString(), TABLE_EXHIB_PARAMS, COL_PK_EPARAMS_ID, COL_X, COL_Y,
						COL_FONT, COL_FONT_SIZE, COL_FG_COLOR, COL_BG_COLOR);
				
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
			
			String sql = String.format("DELETE FROM %s WHERE %s = ?", TABLE_EXHIB_PARAMS, COL_PK_EPARAMS_ID);
			
			JdbcStatment stmt = getConnection().prepareStatement(sql);
			
			stmt.set(1, exhibitionParam.getId());
			stmt.execute();
			
			// The instance goes back to the "new" state (no ID, modified, not linked), so a later
			// save inserts it again with a new ID.
			exhibitionParam.__setId(null);
			exhibitionParam.__setModified(true);
			exhibitionParam.__setLinked(false);
			
			stmt.close();
		}
	}
	
	// o DAO está hard-coded, neste caso. sendo assim, apenas um pode existir
	private static ExhibitionParamDao currentDao = null;
	
	
	static final String TABLE_EXHIB_PARAMS = "EXHIB_PARAMS";
	
	static final String COL_PK_EPARAMS_ID = "EPARAMS_ID";
	static final String COL_X = "X";
	static final String COL_Y = "Y";
	static final String COL_FONT = "FONT";
	static final String COL_FONT_SIZE = "FONTSIZE";
	static final String COL_FG_COLOR = "FG_COLOR";
	static final String COL_BG_COLOR = "BG_COLOR";
	
	/**
	 * Obtém o DAO atualmente em uso
	 */
	public static synchronized H2ExhibitionParamDao getCurrentDao() {
		if (currentDao == null) {
			throw new IllegalStateException("There is no DAO");
		}
		
		// The cast always succeeds because setCurrentDao accepts only H2ExhibitionParamDao.
		return (H2ExhibitionParamDao) currentDao;
	}
	
	/**
	 * Altera o DAO utilizado
	 */
	public static synchronized void setCurrentDao(H2ExhibitionParamDao dao) {
		if (dao == null) {
			throw new IllegalArgumentException("DAO cannot be null");
		}
		
		currentDao = dao;
		// init runs on every DAO change, so the table exists before any get or save.
		currentDao.init();
	}
	
	/**
	 * Obtém a instancia contida no banco de dados com um determinado ID.
	 */
	public static synchronized ExhibitionParam get(Integer id) {
		return getCurrentDao().get(id);
	}
	
	/**
	 * Cria uma instância utilizando os dados de uma instância de referência, onde as informações em branco serão
	 * preenchidas com os dados desta.
	 */
	public static synchronized ExhibitionParam combine(ExhibitionParam reference, ExhibitionParam exhibitionParam) {
		// The result is a new, unlinked and modified instance; a null field in exhibitionParam
		// takes the reference value, and both arguments must be non-null.
		ExhibitionParam result = new ExhibitionParam();
		
		result.setX(exhibitionParam.getX() == null ? reference.getX() : exhibitionParam.getX());
		result.setY(exhibitionParam.getY() == null ? reference.getY() : exhibitionParam.getY());
		result.setFont(exhibitionParam.getFont() == null ? reference.getFont() : exhibitionParam.getFont());
		result.setFontSize(exhibitionParam.getFontSize() == null ? reference.getFontSize() : exhibitionParam.getFontSize());
		result.setFgColor(exhibitionParam.getFgColor() == null ? reference.getFgColor() : exhibitionParam.getFgColor());
		result.setBgColor(exhibitionParam.getBgColor() == null ? reference.getBgColor() : exhibitionParam.getBgColor());
		
		return result;
	}
	
	// indica se esta instância é apenas de leitura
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
	
	public ExhibitionParam(short x, short y, String font, short fontSize, NamedColor fgColor, NamedColor bgColor) {
		// The hard-coded constructor leaves modified and linked false and id null, and every
		// setter throws on it.
		readOnly = true;
		
		this.x = x;
		this.y = y;
		this.font = font;
		this.fontSize = fontSize;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
	}
	
	/**
	 * Cria uma instância vazia, marcada como modificada mas não conectada ao banco de dados.
	 */
	public ExhibitionParam() {
		readOnly = false;
		
		__setModified(true);
		__setLinked(false);
	}
	
	/**
	 * Cria uma instância a partir de uma "string de propriedade", com os valores separados por ';'.
	 */
	public ExhibitionParam(String propertyString) {
		this();
		
		// Pattern.quote makes ";" a literal delimiter. The limit -1 keeps trailing empty tokens,
		// so "1;2;;;;" gives six tokens.
		String[] tokens = propertyString.split(Pattern.quote(PROPERTY_DELIMITER), -1);
		
		// Exactly six fields are read; extra tokens are ignored. An empty token means null, and a
		// token that is not a number throws NumberFormatException.
		for (int i = PROPERTY_COL_X; i <= PROPERTY_COL_BG_COLOR; i++) {
			String token = tokens[i];
			switch (i) {
			case PROPERTY_COL_X: {
				this.x = token.isEmpty() ? null : Short.parseShort(token);
				
				break;
			}
			
			case PROPERTY_COL_Y: {
				this.y = token.isEmpty() ? null : Short.parseShort(token);
				
				break;
			}
			
			case PROPERTY_COL_FONT: {
				this.font = token.isEmpty() ? null : token;
				
				break;
			}
			
			case PROPERTY_COL_FONT_SIZE: {
				this.fontSize = token.isEmpty() ? null : Short.parseShort(token);
				
				break;
			}
			
			case PROPERTY_COL_FG_COLOR: {
				// The property string keeps colors as numeric IDs, e.g. "10;20;Arial;12;3;0" gives
				// fgColor NamedColor.fromId(3) and bgColor fromId(0).
				this.fgColor = token.isEmpty() ? null : NamedColor.fromId(Short.parseShort(token));
				
				break;
			}
			
			case PROPERTY_COL_BG_COLOR: {
				this.bgColor = token.isEmpty() ? null : NamedColor.fromId(Short.parseShort(token));
			}
			}
		}
	}
	
	/**
	 * Cria a instância a partir do conjunto de resultados.
	 */
	ExhibitionParam(JdbcResultSet rs) {
		readOnly = false;
		
		// All columns are read by name, so the SELECT * column order does not matter.
		id = rs.getInt(COL_PK_EPARAMS_ID);
		
		x = rs.getShort(COL_X);
		y = rs.getShort(COL_Y);
		font = rs.getString(COL_FONT);
		fontSize = rs.getShort(COL_FONT_SIZE);
		fgColor = Palette.getInstance().getColor(rs.getShort(COL_FG_COLOR));
		bgColor = Palette.getInstance().getColor(rs.getShort(COL_BG_COLOR));
		
		__setModified(false);
		__setLinked(true);
	}
	
	private void __throwIfReadOnly() {
		if (readOnly) {
			throw new UnsupportedOperationException("Instance is read-only");
		}
	}
	
	boolean _isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Obtém o ID desta instância no banco de dados.
	 * <p>
	 * Retorna null caso não esteja conectado.
	 */
	public Integer getId() {
		return id;
	}
	
	/**
	 * Altera o valor do ID desta instancia.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	private void __setId(Integer id) {
		__throwIfReadOnly();
		
		this.id = id;
	}
	
	/**
	 * Diz se os valores desta instância foram modificados desde a última sincronização com o banco de dados.
	 */
	public boolean isModified() {
		return modified;
	}
	
	/**
	 * Marca se os valores desta instancia foram modificados desde a última sincronização com o banco de dados.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	private void __setModified(boolean modified) {
		__throwIfReadOnly();
		
		this.modified = modified;
	}
	
	/**
	 * Diz se esta instância está conectada ao banco de dados.
	 */
	public boolean isLinked() {
		return linked;
	}
	
	/**
	 * Marca se esta instância está conectada ao banco de dados.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	private void __setLinked(boolean linked) {
		__throwIfReadOnly();
		
		this.linked = linked;
	}
	
	/**
	 * Obtém o valor da propriedade X.
	 */
	public Short getX() {
		return x;
	}
	
	/**
	 * Altera o valor da propriedade X.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	public ExhibitionParam setX(Short x) {
		__throwIfReadOnly();
		
		// Setting an equal value, null included, leaves the modified flag unchanged.
		if (!Objects.equals(this.x, x)) {
			this.x = x;
			
			__setModified(true);
		}
		
		return this;
	}
	
	/**
	 * Obtém o valor da propriedade Y.
	 */
	public Short getY() {
		return y;
	}
	
	/**
	 * Altera o valor da propriedade Y.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	public ExhibitionParam setY(Short y) {
		__throwIfReadOnly();
		
		if (!Objects.equals(this.y, y)) {
			this.y = y;
			
			__setModified(true);
		}
		
		return this;
	}
	
	/**
	 * Obtém o valor da propriedade 'font'.
	 */
	public String getFont() {
		return font;
	}
	
	/**
	 * Altera o valor da propriedade 'font'.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	public ExhibitionParam setFont(String font) {
		__throwIfReadOnly();
		
		if (!Objects.equals(this.font, font)) {
			this.font = font;
		
			__setModified(true);
		}
		
		return this;
	}
	
	/**
	 * Obtém o valor da propriedade 'font_size'.
	 */
	public Short getFontSize() {
		return fontSize;
	}
	
	/**
	 * Altera o valor da propriedade 'font_size'.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	public ExhibitionParam setFontSize(Short fontSize) {
		__throwIfReadOnly();
		
		if (!Objects.equals(this.fontSize, fontSize)) {
			this.fontSize = fontSize;
			
			__setModified(true);
		}
		
		return this;
	}
	
	/**
	 * Obtém a cor de frente que é utilizada na exibição do produto.
	 */
	public NamedColor getFgColor() {
		return fgColor;
	}
	
	/**
	 * Altera a cor de frente que é utilizada na exibição do produto.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	public ExhibitionParam setFgColor(NamedColor fgColor) {
		__throwIfReadOnly();
		
		if (!Objects.equals(this.fgColor, fgColor)) {
			this.fgColor = fgColor;
			
			__setModified(true);
		}
		
		return this;
	}
	
	/**
	 * Obtém a cor de fundo da tela
	 */
	public NamedColor getBgColor() {
		return bgColor;
	}
	
	/**
	 * Altera a cor de fundo da tela.
	 * <p>
	 * Operação inválida para instâncias hard-coded.
	 */
	public ExhibitionParam setBgColor(NamedColor bgColor) {
		__throwIfReadOnly();
		
		if (!Objects.equals(this.bgColor, bgColor)) {
			this.bgColor = bgColor;
			
			__setModified(true);
		}
		
		return this;
	}
	
	/**
	 * Diz se este objeto é igual a outro.
	 * <p>
	 * É considerado que são iguais caso ambos são 'ExhibitionParam' e possuem o mesmo ID. Não obstante
	 * os demais valores.
	 */
	@Override
	public boolean equals(Object obj) {
		// A null obj passes the cast and then throws NullPointerException on other.getId(). Two
		// unsaved instances are equal because both IDs are null.
		try {
			ExhibitionParam other = (ExhibitionParam) obj;
			
			return Objects.equals(getId(), other.getId());
		} catch (ClassCastException e) {
			return false;
		}
	}
	
	/**
	 * Salva esta instância no banco de dados.
	 */
	public void save() {
		__throwIfReadOnly();
		
		H2ExhibitionParamDao dao = getCurrentDao();
		
		dao.save(this);
	}
	
	/**
	 * Remove uma instância do banco de dados.
	 */
	public void delete() {
		__throwIfReadOnly();
		
		// Deleting an unlinked instance does nothing, unlike the DAO's delete, which throws.
		if (isLinked()) {
			H2ExhibitionParamDao dao = getCurrentDao();
			
			dao.delete(this);
		}
	}
	
	/**
	 * Cria uma nova instancia idêntica a esta.
	 */
	@Override
	public ExhibitionParam clone() {
		// The copy is unlinked and has no ID, so saving it inserts a new row.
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
	 * Retorna a propriedade em formato de "string de propriedade"
	 */
	public String getPropertyString() {
		StringBuilder sb = new StringBuilder();
		
		// Writes the same layout the String constructor parses, with "" for null, e.g. x=5, font
		// null gives "5;;..." ; a font containing ";" would shift the later fields on reparsing.
		for (int i = PROPERTY_COL_X; i <= PROPERTY_COL_BG_COLOR; i++) {
			if (i > PROPERTY_COL_X) {
				sb.append(PROPERTY_DELIMITER);
			}
			
			switch (i) {
			case PROPERTY_COL_X: {
				sb.append(getX() == null ? "" : getX());
				
				break;
			}
			
			case PROPERTY_COL_Y: {
				sb.append(getY() == null ? "" : getY());
				
				break;
			}
			
			case PROPERTY_COL_FONT: {
				sb.append(getFont() == null ? "" : getFont());
				
				break;
			}
			
			case PROPERTY_COL_FONT_SIZE: {
				sb.append(getFontSize() == null ? "" : getFontSize());
				
				break;
			}
			
			case PROPERTY_COL_FG_COLOR: {
				sb.append(getFgColor() == null ? "" : getFgColor().getId());
				
				break;
			}
			
			case PROPERTY_COL_BG_COLOR: {
				sb.append(getBgColor() == null ? "" : getBgColor().getId());
				
				break;
			}
			}
		}
		
		return sb.toString();
	}
}
