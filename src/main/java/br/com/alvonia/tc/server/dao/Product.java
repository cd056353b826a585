/*
 * Defines the Product model, its table mapping and the DAO contract that loads and saves it.
 * ProductTableDefinition names the table and columns, optionally from application settings. A
 * ProductDao subclass is installed through setCurrentDao, and the static get and getAll route
 * through it. Product instances track modified and linked state and, once they have an id, the
 * barcode held before a change. Exhibition queries go to ProductExhibition by barcode, so its DAO
 * must also be set before those methods run.
 */
package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Product {

	public static class ProductTableDefinition {

		public static final String DEFAULT_TABLE_PRODUCTS = "PRODUCTS";
		public static final String DEFAULT_COL_BARCODE = "BARCODE";
		public static final String DEFAULT_COL_DESCRIPTION = "DESCRIPTION";
		public static final String DEFAULT_COL_PRICE1 = "PRICE_1";
		public static final String DEFAULT_COL_PRICE2 = "PRICE_2";

		/**
		 * Each setting replaces a default. A missing or blank table name makes setName throw. A
		 * missing or blank column name becomes null, and the Product row constructor then leaves
		 * that field null.
		 */
		public static ProductTableDefinition loadFromConfig() {
			final ProductTableDefinition tableDef = new ProductTableDefinition();
			tableDef.setName(Application.SETTINGS.getProperty("DB_PRODUCT_TABLE_NAME"));
			tableDef.setColBarcode(Application.SETTINGS.getProperty("DB_COL_BARCODE"));
			tableDef.setColDescription(Application.SETTINGS.getProperty("DB_COL_DESCRIPITION"));
			tableDef.setColPrice1(Application.SETTINGS.getProperty("DB_COL_PRICE1"));
			tableDef.setColPrice2(Application.SETTINGS.getProperty("DB_COL_PRICE2"));
			return tableDef;
		}

		private String name = DEFAULT_TABLE_PRODUCTS;
		private String colBarcode = DEFAULT_COL_BARCODE;
		private String colDescription = DEFAULT_COL_DESCRIPTION;
		private String colPrice1 = DEFAULT_COL_PRICE1;
		private String colPrice2 = DEFAULT_COL_PRICE2;

		/**
		 * Trims names, and null or whitespace-only becomes null, e.g. "  PRICE_2 " gives "PRICE_2"
		 * and "   " gives null.
		 */
		private String __fixColName(String name) {
			if (name == null) {
				return null;
			}
			if (name.trim().isEmpty()) {
				return null;
			}
			return name.trim();
		}

		public String getName() {
			return name;
		}

		/**
		 * Unlike the columns, the table name is mandatory and is stored untrimmed.
		 */
		public void setName(String name) {

			if (name == null || name.trim().isEmpty()) {
				throw new IllegalArgumentException("Table name cannot be null/empty");
			}

			this.name = name;
		}

		public String getColBarcode() {
			return colBarcode;
		}

		public void setColBarcode(String colBarcode) {
			this.colBarcode = __fixColName(colBarcode);
		}

		public String getColDescription() {
			return colDescription;
		}

		public void setColDescription(String colDescription) {
			this.colDescription = __fixColName(colDescription);
		}

		public String getColPrice1() {
			return colPrice1;
		}

		public void setColPrice1(String colPrice1) {
			this.colPrice1 = __fixColName(colPrice1);
		}

		public String getColPrice2() {
			return colPrice2;
		}

		public void setColPrice2(String colPrice2) {
			this.colPrice2 = __fixColName(colPrice2);
		}

		/**
		 * Copies through the setters, so column names are re-trimmed and null columns stay null.
		 */
		public ProductTableDefinition copy() {

			final ProductTableDefinition copy = new ProductTableDefinition();

			copy.setName(this.getName());
			copy.setColBarcode(this.getColBarcode());
			copy.setColDescription(this.getColDescription());
			copy.setColPrice1(this.getColPrice1());
			copy.setColPrice2(this.getColPrice2());

			return copy;
		}
	}

	public static interface LoadedDataListener {
		void onLoadedData();
	}

	/**
	 * Holds an optional listener; notifyLoadedData does nothing when none is set.
	 */
	public static abstract class ProductDao {

		public abstract ProductTableDefinition getTableDefinition();

		public abstract Product get(String barcode);

		public abstract List<Product> getAll();

		public abstract void delete(Product product);

		public abstract void save(Product product);

		public abstract void reload();

		public abstract void init();

		public abstract void close();

		public abstract boolean isReadOnly();

		private LoadedDataListener loadedDataListener;

		public void setLoadedDataListener(LoadedDataListener loadedDataListener) {
			this.loadedDataListener = loadedDataListener;
		}

		public void notifyLoadedData() {
			if (loadedDataListener != null) {
				loadedDataListener.onLoadedData();
			}
		}
	}

	private static ProductDao currentDao = null;

	synchronized static public ProductDao getCurrentDao() {
		if (currentDao == null) {
			throw new IllegalStateException("There is no DAO");
		}
		return currentDao;
	}

	/**
	 * Passing an equal DAO again is a no-op; otherwise the previous DAO is closed before the new
	 * one is initialized.
	 */
	synchronized static public void setCurrentDao(ProductDao dao) {
		if (dao == null) {
			throw new IllegalArgumentException("DAO cannot be null");
		}

		if (Objects.equals(Product.currentDao, dao)) {
			return;
		}

		if (Product.currentDao != null) {
			Product.currentDao.close();
		}

		Product.currentDao = dao;
		Product.currentDao.init();
	}

	synchronized static public Product get(String barcode) {
		return Product.getCurrentDao().get(barcode);
	}

	synchronized static public List<Product> getAll() {
		return Product.getCurrentDao().getAll();
	}

	private boolean modified;
	private boolean linked;
	private String originalBarcode = null;
	/**
	 * Cached answer of hasCustomExhibition; null means not yet queried.
	 */
	private volatile Boolean hasCustomExhibition;
	private Integer id;
	private String barcode;
	private String description;
	private String price1;
	private String price2;

	/**
	 * A null column name means the table has no such column, so the result set is not touched.
	 */
	private String __readStrColumn(JdbcResultSet rs, String colName) {
		if (colName == null) {
			return null;
		}
		return rs.getString(colName);
	}

	public Product() {
		_setLinked(false);
		_setModified(true);
	}

	/**
	 * The id is not read here and stays null.
	 */
	Product(ProductTableDefinition tableDef, JdbcResultSet rs) {

		this.barcode = __readStrColumn(rs, tableDef.getColBarcode());
		this.description = __readStrColumn(rs, tableDef.getColDescription());
		this.price1 = __readStrColumn(rs, tableDef.getColPrice1());
		this.price2 = __readStrColumn(rs, tableDef.getColPrice2());

		_setLinked(true);
		_setModified(false);
	}

	/**
	 * Normalizes like __fixColName: trims, and blank becomes null, so setters never store an empty
	 * string.
	 */
	private String __fix(String str) {
		if (str == null) {
			return null;
		}
		if (str.trim().isEmpty()) {
			return null;
		}
		return str.trim();
	}

	public boolean isModified() {
		return modified;
	}

	void _setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isLinked() {
		return linked;
	}

	void _setLinked(boolean linked) {
		this.linked = linked;
	}

	public Integer getId() {
		return id;
	}

	void _setId(Integer id) {
		this.id = id;
	}

	/**
	 * With an id, returns the barcode held before the first change; if none happened, the current
	 * barcode is captured now and returned from then on. Without an id, returns whatever was set
	 * explicitly, or null.
	 */
	String _getOriginalBarcode() {
		if (id != null && originalBarcode == null) {
			originalBarcode = barcode;
		}
		return originalBarcode;
	}

	Product _setOriginalBarcode(String originalBarcode) {
		this.originalBarcode = originalBarcode;
		return this;
	}

	public String getBarcode() {
		return barcode;
	}

	/**
	 * Input is normalized first, so "  123 " equals a stored "123" and changes nothing. The first
	 * change on a product with an id records the prior barcode, and later changes keep that
	 * record.
	 */
	public Product setBarcode(String barcode) {
		barcode = __fix(barcode);
		if (!Objects.equals(this.barcode, barcode)) {
			if (id != null && originalBarcode == null) {
				originalBarcode = this.barcode;
			}
			this.barcode = barcode;
			_setModified(true);
		}
		return this;
	}

	public String getDescription() {
		return description;
	}

	public Product setDescription(String description) {
		description = __fix(description);
		if (!Objects.equals(this.description, description)) {
			this.description = description;
			_setModified(true);
		}
		return this;
	}

	public String getPrice1() {
		return price1;
	}

	public Product setPrice1(String price1) {
		price1 = __fix(price1);
		if (!Objects.equals(this.price1, price1)) {
			this.price1 = price1;
			_setModified(true);
		}
		return this;
	}

	/**
	 * Returns "" in place of null, although the field itself may be null.
	 */
	public String getPrice2() {
		if (price2 == null) {
			return "";
		}
		return price2;
	}

	public Product setPrice2(String price2) {
		price2 = __fix(price2);
		if (!Objects.equals(this.price2, price2)) {
			this.price2 = price2;
			_setModified(true);
		}
		return this;
	}

	/**
	 * Needs a barcode. A cached answer is returned even for an unlinked instance; only a linked,
	 * uncached one queries, and setExhibition does not reset the cache.
	 */
	public boolean hasCustomExhibition() {
		if (this.getBarcode() == null) {
			throw new IllegalStateException("Product does not have a barcode");
		}
		if (this.hasCustomExhibition != null) {
			return this.hasCustomExhibition;
		}
		if (!this.isLinked()) {
			throw new IllegalStateException("Instance is not linked");
		}
		this.hasCustomExhibition = ProductExhibition.hasCustomExhibition(this.getBarcode());

		return this.hasCustomExhibition;
	}

	public Map<TerminalType, Exhibition> getExhibitions() {
		return ProductExhibition.getExhibitions(this.getBarcode());
	}

	public Exhibition getExhibition(TerminalType terminalType) {
		return ProductExhibition.get(this.getBarcode(), terminalType);
	}

	/**
	 * A null exhibition removes the link for this terminal type. Otherwise any existing link is
	 * deleted with its Exhibition before saving, so the DAO save then takes its insert path.
	 */
	public Product setExhibition(Exhibition exhibition, TerminalType terminalType) {
		if (exhibition == null) {
			ProductExhibition.delete(this.getBarcode(), terminalType);
		} else {
			final Exhibition existingExhib = this.getExhibition(terminalType);
			if (existingExhib != null) {
				ProductExhibition.delete(this.getBarcode(), terminalType);
			}
			ProductExhibition.save(this.getBarcode(), terminalType, exhibition);
		}

		return this;
	}

	/**
	 * Copies every field except the cached hasCustomExhibition, which the copy re-queries on
	 * demand.
	 */
	void _clone(Product other) {
		this.modified = other.modified;
		this.linked = other.linked;
		this.originalBarcode = other.originalBarcode;
		this.id = other.id;
		this.barcode = other.barcode;
		this.description = other.description;
		this.price1 = other.price1;
		this.price2 = other.price2;
	}

	/**
	 * A new instance with a copy of this product's state (see _clone), so callers can rewrite
	 * prices without touching this one.
	 */
	public Product cloneProduct() {
		Product copy = new Product();
		copy._clone(this);
		return copy;
	}

	/**
	 * Equality, like hashCode, depends only on the barcode, so products with the same barcode but
	 * different prices are equal; a non-Product argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {

		try {
			final Product other = (Product) obj;
			return Objects.equals(other.getBarcode(), this.getBarcode());
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getBarcode());
	}

	public void save() {
		Product.getCurrentDao().save(this);
	}

	/**
	 * An unlinked product was never stored, so delete does nothing for it.
	 */
	public void delete() {
		if (this.isLinked()) {
			Product.getCurrentDao().delete(this);
		}
	}

	@Override
	public String toString() {
		return String.format("[%s:%s]", this.getBarcode(), this.getDescription());
	}
}
