/*
 * Links product barcodes to Exhibition records, one link per terminal type, through the PROD_EXHIB
 * table. A static current DAO is installed with setCurrentDao, which also creates the table if it
 * is absent. Synchronized static methods forward to that DAO and throw until one is set. The DAO
 * reads rows into ProductExhibition instances, whose constructor resolves the linked Exhibition by
 * id, and returns those Exhibitions to callers. Saving stores the Exhibition before the link row
 * so its id can be written. Deleting removes the Exhibitions before their link rows.
 */
package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProductExhibition {

	/**
	 * Table and column names shared by every SQL statement and by the row-reading constructor;
	 * EXHIB_ID is the foreign key into the EXHIBITION table.
	 */
	static final String TABLE_PROD_EXHIB = "PROD_EXHIB";
	static final String COL_PROD_BARCODE = "PROD_BARCODE";
	static final String COL_FK_EXHIB_ID = "EXHIB_ID";
	static final String COL_TERMINAL_TYPE = "TERMINAL_TYPE";

	private static interface ProductExhibitionDao {

		boolean hasCustomExhibition(String barcode);

		Map<TerminalType, Exhibition> getExhibitions(String barcode);

		Exhibition get(String barcode, TerminalType terminalType);

		void save(String barcode, TerminalType terminalType, Exhibition exhibition);

		void delete(String barcode, TerminalType terminalType); // Deletes the exhibition linked to the barcode for this terminal type

		void delete(String barcode); // Deletes all exhibitions linked to the barcode

		void deleteRow(String barcode); // Deletes only the link rows of the barcode

		void init();
	}

	/**
	 * Builds each query from the name constants, runs it on the single connection given at
	 * construction, and closes every statement after one use.
	 */
	public static class H2ProductExhibitionDao implements ProductExhibitionDao {

		private final JdbcConnection connection;

		public H2ProductExhibitionDao(JdbcConnection connection) {
			if (connection == null) {
				throw new IllegalArgumentException("null connection");
			}
			this.connection = connection;
		}

		public final JdbcConnection getConnection() {
			return this.connection;
		}

		@Override
		public boolean hasCustomExhibition(String barcode) {

			if (barcode == null) {
				throw new IllegalArgumentException("Barcode cannot be null");
			}

			final JdbcConnection connection = this.getConnection();
			// COUNT(1) always yields exactly one row, so the single rs.next() is enough before
			// reading column 1; a count of 2 (links for two terminal types) still just means true.
			final String sql = String.format("SELECT COUNT(1) FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);

			final JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, barcode);

			final JdbcResultSet rs = stmt.executeQuery();
			rs.next();

			final int count = rs.getInt(1);

			rs.close();
			stmt.close();

			return count > 0;
		}

		/**
		 * Returns one ProductExhibition per link row of the barcode, in database order; an unknown
		 * barcode gives an empty list, not null.
		 */
		private List<ProductExhibition> __get(String barcode) {

			if (barcode == null) {
				throw new IllegalArgumentException("Barcode cannot be null");
			}

			final JdbcConnection connection = this.getConnection();
			final String sql = String.format("SELECT * FROM %s WHERE %s = ?",
					TABLE_PROD_EXHIB, COL_PROD_BARCODE);

			final JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, barcode);

			final JdbcResultSet rs = stmt.executeQuery();

			List<ProductExhibition> exhibitions = new LinkedList<ProductExhibition>();

			while (rs.next()) {

				// Each row's constructor looks up its Exhibition by id, so n rows cost n further
				// lookups.
				final ProductExhibition pe = new ProductExhibition(rs);
				exhibitions.add(pe);
			}

			rs.close();
			stmt.close();

			return exhibitions;
		}

		@Override
		public Map<TerminalType, Exhibition> getExhibitions(String barcode) {
			final List<ProductExhibition> productExhibitions = this.__get(barcode);
			// LinkedHashMap keeps row order; if two rows share a terminal type, the later put
			// replaces the earlier, so each terminal type maps to one Exhibition.
			final Map<TerminalType, Exhibition> exhibitions = new LinkedHashMap<TerminalType, Exhibition>();
			for (ProductExhibition pe : productExhibitions) {
				exhibitions.put(pe._getTerminalType(), pe._getExhibition());
			}
			return exhibitions;
		}

		/**
		 * Reads at most the first matching row and returns null when none matches; the result set
		 * and statement are closed on both paths.
		 */
		private ProductExhibition __get(String barcode, TerminalType terminalType) {

			if (barcode == null) {
				throw new IllegalArgumentException("Barcode cannot be null");
			}

			if (terminalType == null) {
				throw new IllegalArgumentException("Terminal type cannot be null");
			}

			final JdbcConnection connection = this.getConnection();
			final String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
					TABLE_PROD_EXHIB, COL_PROD_BARCODE, COL_TERMINAL_TYPE);

			final JdbcStatment stmt = connection.prepareStatement(sql);

			stmt.set(1, barcode);
			stmt.set(2, terminalType);

			final JdbcResultSet rs = stmt.executeQuery();

			if (!rs.next()) {
				rs.close();
				stmt.close();
				return null;
			}

			final ProductExhibition instance = new ProductExhibition(rs);

			rs.close();
			stmt.close();

			return instance;
		}

		@Override
		public Exhibition get(String barcode, TerminalType terminalType) {

			if (terminalType == null) {
				throw new IllegalArgumentException("Terminal type cannot be null");
			}

			final ProductExhibition pe = this.__get(barcode, terminalType);
			if (pe == null) {
				return null;
			}

			return pe._getExhibition();
		}

		/**
		 * Only reached from save after it found no row for this barcode and terminal type.
		 */
		private void __create(String barcode, TerminalType terminalType, Exhibition exhibition) {

			if (terminalType == null) {
				throw new IllegalArgumentException("Terminal type cannot be null");
			}

			final JdbcConnection connection = this.getConnection();

			// The Exhibition is saved before its id is read, because the new link row stores that
			// id in EXHIB_ID.
			exhibition.save();

			final String sql = String.format(
					"INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
					TABLE_PROD_EXHIB, COL_PROD_BARCODE, COL_TERMINAL_TYPE, COL_FK_EXHIB_ID);

			final JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.set(1, barcode);
			stmt.set(2, terminalType);
			stmt.set(3, exhibition.getId());

			stmt.execute();

			stmt.close();
		}

		@Override
		public void save(String barcode, TerminalType terminalType, Exhibition exhibition) {

			if (terminalType == null) {
				throw new IllegalArgumentException("Terminal type cannot be null");
			}

			// Works as an upsert: with no row for the pair it inserts, otherwise it repoints the
			// row's EXHIB_ID to the given exhibition; the previously linked Exhibition is not
			// deleted here.
			final ProductExhibition pe = this.__get(barcode, terminalType);
			if (pe == null) {

				this.__create(barcode, terminalType, exhibition);

			} else {

				final JdbcConnection connection = this.getConnection();

				exhibition.save();

				final String sql = String.format(
						"UPDATE %s SET %s = ? WHERE %s = ? AND %s = ?",
						TABLE_PROD_EXHIB, COL_FK_EXHIB_ID, COL_PROD_BARCODE, COL_TERMINAL_TYPE);

				final JdbcStatment stmt = connection.prepareStatement(sql);
				stmt.set(1, exhibition.getId());
				stmt.set(2, barcode);
				stmt.set(3, terminalType);

				stmt.execute();

				stmt.close();
			}
		}

		@Override
		public void delete(String barcode, TerminalType terminalType) {

			if (terminalType == null) {
				throw new IllegalArgumentException("Terminal type cannot be null");
			}

			final ProductExhibition pe = this.__get(barcode, terminalType);
			if (pe == null) {
				return;
			}

			// The Exhibition is deleted before the link row; if Exhibition.delete removes its
			// EXHIBITION row, the ON DELETE CASCADE from init already drops this link and the
			// DELETE below matches nothing.
			pe._getExhibition().delete();

			final String sql = String.format(
					"DELETE FROM %s WHERE %s = ? AND %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE, COL_TERMINAL_TYPE);

			final JdbcStatment stmt = this.getConnection().prepareStatement(sql);
			stmt.set(1, barcode);
			stmt.set(2, terminalType);
			stmt.execute();
			stmt.close();
		}

		@Override
		public void delete(String barcode) {

			// Loads all links first so every Exhibition can be deleted before the link rows are
			// cleared in one statement; an unknown barcode deletes nothing.
			List<ProductExhibition> productExhibitions = this.__get(barcode);

			for (ProductExhibition pe : productExhibitions) {
				pe._getExhibition().delete();
			}

			final String sql = String.format(
					"DELETE FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);

			final JdbcStatment stmt = this.getConnection().prepareStatement(sql);
			stmt.set(1, barcode);
			stmt.execute();
			stmt.close();
		}

		@Override
		public void deleteRow(String barcode) {
			// Unlike delete(barcode), leaves the linked Exhibition records in place.
			final String sql = String.format(
					"DELETE FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);

			final JdbcStatment stmt = this.getConnection().prepareStatement(sql);
			stmt.set(1, barcode);
			stmt.execute();
			stmt.close();
		}

		@Override
		public void init() {

			// The table is created only when its exact name is not listed, so init can run on
			// every setCurrentDao without error.
			if (!this.getConnection().getTableNames().contains(TABLE_PROD_EXHIB)) {

				final StringBuilder sqlFormat = new StringBuilder();
				sqlFormat.append("CREATE TABLE %s (");
				sqlFormat.append("%s VARCHAR(100), ");
				sqlFormat.append("%s INT, ");
				sqlFormat.append("%s VARCHAR(100), ");
				// ON DELETE CASCADE makes removing an EXHIBITION row also remove every PROD_EXHIB
				// row pointing to it.
				sqlFormat.append("FOREIGN KEY(%s) REFERENCES %s(%s) ON DELETE CASCADE)");

				// Arguments fill the placeholders in order: table, the three column definitions,
				// then the FK column with the referenced table and column.
				final String sql = String.format(sqlFormat.toString(),
						TABLE_PROD_EXHIB,
						COL_PROD_BARCODE, COL_FK_EXHIB_ID, COL_TERMINAL_TYPE,
						COL_FK_EXHIB_ID, "EXHIBITION", "EXHIB_ID");

				final JdbcStatment stmt = this.getConnection().prepareStatement(sql);
				stmt.execute();
				stmt.close();
			}
		}
	}

	/**
	 * Used by every static method; typed as the interface, but setCurrentDao accepts only
	 * H2ProductExhibitionDao.
	 */
	private static ProductExhibitionDao currentDao = null;

	/**
	 * The cast cannot fail because setCurrentDao only accepts H2ProductExhibitionDao.
	 */
	synchronized static public H2ProductExhibitionDao getCurrentDao() {
		if (currentDao == null) {
			throw new IllegalStateException("There is no DAO");
		}
		return (H2ProductExhibitionDao) currentDao;
	}

	/**
	 * Unlike Product.setCurrentDao, the previous DAO is neither compared nor closed, and init runs
	 * on every call.
	 */
	synchronized static public void setCurrentDao(H2ProductExhibitionDao dao) {
		if (dao == null) {
			throw new IllegalArgumentException("DAO cannot be null");
		}

		ProductExhibition.currentDao = dao;
		ProductExhibition.currentDao.init();
	}

	/**
	 * All static methods lock the ProductExhibition class, so facade calls run one at a time.
	 */
	synchronized static public Map<TerminalType, Exhibition> getExhibitions(String barcode) {
		return ProductExhibition.getCurrentDao().getExhibitions(barcode);
	}

	synchronized static public boolean hasCustomExhibition(String barcode) {
		return ProductExhibition.getCurrentDao().hasCustomExhibition(barcode);
	}

	synchronized static public Exhibition get(String barcode, TerminalType terminalType) {
		return ProductExhibition.getCurrentDao().get(barcode, terminalType);
	}

	// Chama o save padrão
	synchronized static public void save(String barcode, TerminalType terminalType, Exhibition exhibition) {
		ProductExhibition.getCurrentDao().save(barcode, terminalType, exhibition);
	}

	// Sobrecarga mais o save adicionando mais parâmetros
	synchronized static public void save(String barcode, TerminalType terminalType, Exhibition exhibition, boolean pesquisaPorGif, String tempoExibicao) {

		// Layout comes from the exhibition's description and first price elements; shortValue
		// keeps only 16 bits before widening back to int. A null element, such as a missing
		// description, throws before anything is saved.
		int descPosX = exhibition.getDescription().getX().shortValue();
		int descPosY = exhibition.getDescription().getY().shortValue();
		int descSize = exhibition.getDescription().getFontSize().shortValue();
		String descColor = exhibition.getDescription().getFgColor().toString();

		int pricePosX = exhibition.getPrice1().getX().shortValue();
		int pricePosY = exhibition.getPrice1().getY().shortValue();
		int priceSize = exhibition.getPrice1().getFontSize().shortValue();
		String priceColor = exhibition.getPrice1().getFgColor().toString();

		String diretorio = exhibition.getMediaPath().toString();

		// Built from the barcode, media path, a fixed font name, sizes, colors, positions and
		// display time.
		final GifQueryBPG2 teste = new GifQueryBPG2(barcode, diretorio, "TimesRoman", descSize, priceSize, descColor, priceColor, descPosX, descPosY, pricePosX, pricePosY, tempoExibicao);

		// For TC_406 the flag chooses between setQueryGif and deleteQueryGif(barcode). Whatever
		// either returns, the standard DAO save follows, as it does for every other terminal type.
		if (terminalType == TerminalType.TC_406 && pesquisaPorGif) {
			if (teste.setQueryGif()) {
				ProductExhibition.getCurrentDao().save(barcode, terminalType, exhibition); // Aqui eu salvo a exibição padrão
			} else {
				ProductExhibition.getCurrentDao().save(barcode, terminalType, exhibition); // Aqui eu salvo a exibição padrão
			}
		} else if (terminalType == TerminalType.TC_406 && !pesquisaPorGif) {
			if (teste.deleteQueryGif(barcode)) {
				ProductExhibition.getCurrentDao().save(barcode, terminalType, exhibition); // Salva exibição padrão
			} else {
				ProductExhibition.getCurrentDao().save(barcode, terminalType, exhibition); // Salva exibição padrão
			}
		} else {
			ProductExhibition.getCurrentDao().save(barcode, terminalType, exhibition); // Salva exibição padrão
		}

	}

	synchronized static public void delete(String barcode, TerminalType terminalType) {
		ProductExhibition.getCurrentDao().delete(barcode, terminalType);
	}

	synchronized static public void deleteRow(String barcode) {
		ProductExhibition.getCurrentDao().deleteRow(barcode);
	}

	synchronized static public void delete(String barcode) {
		ProductExhibition.getCurrentDao().delete(barcode);
	}

	/**
	 * A no-arg instance starts unlinked and modified; one read from a row starts linked and
	 * unmodified.
	 */
	private boolean modified;
	private boolean linked;
	private String barcode;
	private Exhibition exhibition;
	private TerminalType terminalType;

	ProductExhibition() {
		this._setLinked(false);
		this._setModified(true);
	}

	/**
	 * Columns are read by name, and Exhibition.get turns the stored foreign-key id into its
	 * Exhibition.
	 */
	ProductExhibition(JdbcResultSet rs) {

		this.barcode = rs.getString(COL_PROD_BARCODE);
		this.exhibition = Exhibition.get(rs.getInt(COL_FK_EXHIB_ID));
		this.terminalType = rs.getEnum(TerminalType.class, COL_TERMINAL_TYPE);

		this._setLinked(true);
		this._setModified(false);
	}

	boolean _isLinked() {
		return linked;
	}

	void _setLinked(boolean linked) {
		this.linked = linked;
	}

	boolean _isModified() {
		return modified;
	}

	void _setModified(boolean modified) {
		this.modified = modified;
	}

	String _getBarcode() {
		return barcode;
	}

	/**
	 * Setters flag modified only on a real change (setting the same barcode leaves the flag as it
	 * was) and write nothing to the database.
	 */
	void _setBarcode(String barcode) {
		if (!Objects.equals(this.barcode, barcode)) {
			this.barcode = barcode;
			this._setModified(true);
		}
	}

	Exhibition _getExhibition() {
		return exhibition;
	}

	void _setExhibition(Exhibition exhibition) {
		if (!Objects.equals(this._getExhibition(), exhibition)) {
			this.exhibition = exhibition;
			this._setModified(true);
		}
	}

	TerminalType _getTerminalType() {
		return terminalType;
	}

	void _setTerminalType(TerminalType terminalType) {
		if (!Objects.equals(this.terminalType, terminalType)) {
			this.terminalType = terminalType;
			this._setModified(true);
		}
	}
}
