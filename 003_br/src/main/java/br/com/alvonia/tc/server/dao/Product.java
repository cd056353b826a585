package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The product entity.
 */
public class Product {
	
	/**
	 * Class with data that identifies the PRODUCTS table and fields
	 */
	public static class ProductTableDefinition {
		
		/** The default table name. */
		public static final String DEFAULT_TABLE_PRODUCTS = "PRODUCTS";
		
		/** The default barcode column name. */
		public static final String DEFAULT_COL_BARCODE = "BARCODE";
		
		/** The default description column name. */
		public static final String DEFAULT_COL_DESCRIPTION = "DESCRIPTION";
		
		/** The default price 1 column name. */
		public static final String DEFAULT_COL_PRICE1 = "PRICE_1";
		
		/** The default price 2 column name. */
		public static final String DEFAULT_COL_PRICE2 = "PRICE_2";
		
		/**
		 * Loads the table definition from the application config.
		 * @return the table definition
		 */
		public static ProductTableDefinition loadFromConfig() {
			// Each setting replaces the default. A missing or blank table name throws. Missing or
			// blank column names become null, which disables that column.
			ProductTableDefinition tableDef = new ProductTableDefinition();
			tableDef.setName(Application.SETTINGS.getProperty("DB_PRODUCT_TABLE_NAME"));
			tableDef.setColBarcode(Application.SETTINGS.getProperty("DB_COL_BARCODE"));
			// The key spelling "DB_COL_DESCRIPITION" must match the configuration file exactly.
			tableDef.setColDescription(Application.SETTINGS.getProperty("DB_COL_DESCRIPITION"));
			tableDef.setColPrice1(Application.SETTINGS.getProperty("DB_COL_PRICE1"));
			tableDef.setColPrice2(Application.SETTINGS.getProperty("DB_COL_PRICE2"));
			return tableDef;
		}
		
		private String name;
		
		private String colBarcode;
		
		private String colDescription;
		
		private String colPrice1;
		
		private String colPrice2;
		
		/**
		 * Creates a definition with all default values.
		 */
		public ProductTableDefinition() {
			name = DEFAULT_TABLE_PRODUCTS;
			colBarcode = DEFAULT_COL_BARCODE;
			colDescription = DEFAULT_COL_DESCRIPTION;
			colPrice1 = DEFAULT_COL_PRICE1;
			colPrice2 = DEFAULT_COL_PRICE2;
		}
		
		/**
		 * Trims a column name; null or blank names become null.
		 * @param name name to fix
		 * @return fixed name
		 */
		private String fixColName(String name) {
			if (name == null) {
				return null;
			}
			if (name.trim().isEmpty()) {
				return null;
			}
			return name.trim();
		}
		
		/**
		 * Gets the name of the PRODUCTS table.
		 * @return the table name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the name of the PRODUCTS table.
		 * @param name the table name
		 */
		public void setName(String name) {
			// The table name is stored untrimmed, while column names are trimmed.
			if (name != null && !name.trim().isEmpty()) {
				this.name = name;
				return;
			}
			throw new IllegalArgumentException("Table name cannot be null/empty");
		}

		/**
		 * Gets the name of the BARCODE column.
		 * @return the column name
		 */
		public String getColBarcode() {
			return colBarcode;
		}

		/**
		 * Sets the name of the BARCODE column.
		 * @param colBarcode the column name
		 */
		public void setColBarcode(String colBarcode) {
			this.colBarcode = fixColName(colBarcode);
		}

		/**
		 * Gets the name of the DESCRIPTION column.
		 * @return the column name
		 */
		public String getColDescription() {
			return colDescription;
		}

		/**
		 * Sets the name of the DESCRIPTION column.
		 * @param colDescription the column name
		 */
		public void setColDescription(String colDescription) {
			this.colDescription = fixColName(colDescription);
		}

		/**
		 * Gets the name of the PRICE_1 column.
		 * @return the column name
		 */
		public String getColPrice1() {
			return colPrice1;
		}

		/**
		 * Sets the name of the PRICE_1 column.
		 * @param colPrice1 the column name
		 */
		public void setColPrice1(String colPrice1) {
			this.colPrice1 = fixColName(colPrice1);
		}
		
		/**
		 * Gets the name of the PRICE_2 column.
		 * @return the column name
		 */
		public String getColPrice2() {
			return colPrice2;
		}
		
		/**
		 * Sets the name of the PRICE_2 column.
		 * @param colPrice2 the column name
		 */
		public void setColPrice2(String colPrice2) {
			this.colPrice2 = fixColName(colPrice2);
		}
		
		/**
		 * Creates a copy of this object.
		 * @return the copy
		 */
		public ProductTableDefinition copy() {
			// Goes through the setters, so a copy of a valid definition always has a non-null
			// name.
			ProductTableDefinition copy = new ProductTableDefinition();
			copy.setName(this.getName());
			copy.setColBarcode(this.getColBarcode());
			copy.setColDescription(this.getColDescription());
			copy.setColPrice1(this.getColPrice1());
			copy.setColPrice2(this.getColPrice2());
			return copy;
		}
		
	}
	
	/**
	 * The listener for {@link AbstractProductDao} that will 
	 * be notified when it has loaded an data set.
	 */
	public interface LoadedDataListener {
		
		/**
		 * Called when a data set is loaded.
		 */
		void onLoadedData();
		
	}
	
	/**
	 * The product DAO.
	 */
	public static abstract class AbstractProductDao {
		
		private LoadedDataListener loadedDataListener;
		
		/**
		 * Gets the table definition.
		 * @return the table definition
		 */
		public abstract ProductTableDefinition getTableDefinition();
		
		/**
		 * Gets a product with the given barcode.
		 * @param barcode the barcode
		 * @return the matching product or null if there is no record with the given barcode
		 */
		public abstract Product get(String barcode);
		
		/**
		 * Gets all products in the source.
		 * @return a list with all products
		 */
		public abstract List<Product> getAll();
		
		/**
		 * Saves a product to the DB.
		 * @param product the product to save
		 */
		public abstract void save(Product product);
		
		/**
		 * Deletes a product from the DB.
		 * @param product the product to delete
		 */
		public abstract void delete(Product product);
		
		/**
		 * Reloads the data set from the source.
		 */
		public abstract void reload();
		
		/**
		 * Initializes this DAO.
		 */
		public abstract void init();
		
		/**
		 * Closes this DAO.
		 */
		public abstract void close();
		
		/**
		 * Determines whatever this DAO is read-only.
		 * @return true if this DAO source is read-only
		 */
		public abstract boolean isReadOnly();
		
		/**
		 * Sets the data loaded listener.
		 * @param loadedDataListener the listener to set
		 */
		public void setLoadedDataListener(LoadedDataListener loadedDataListener) {
			this.loadedDataListener = loadedDataListener;
		}
		
		/**
		 * Notifies the listener that a data set was loaded from the source.
		 */
		public void notifyLoadedData() {
			if (loadedDataListener != null) {
				loadedDataListener.onLoadedData();
			}
		}
		
	}
	
	/**
	 * The active DAO.
	 */
	private static AbstractProductDao currentDao = null;
	
	/**
	 * Gets the active DAO.
	 * @see #setCurrentDao(br.com.alvonia.tc.server.dao.Product.AbstractProductDao) 
	 * @return the active DAO   
	 */
	public static synchronized AbstractProductDao getCurrentDao() {
		if (currentDao == null) {
			throw new IllegalStateException("There is no DAO");
		}
		return currentDao;
	}
	
	/**
	 * Sets the active DAO.
	 * @see #getCurrentDao()
	 * @param dao the new DAO
	 */
	public static synchronized void setCurrentDao(AbstractProductDao dao) {
		// Swapping to a different DAO closes the old one before the new one is initialized.
		// Passing the same or an equal DAO does nothing.
		if (dao == null) {
			throw new IllegalArgumentException("DAO cannot be null");
		}
		if (!Objects.equals(currentDao, dao)) {
			if (currentDao != null) {
				currentDao.close();	
			}
			currentDao = dao;
			// inicializa o dao só quando ele é trocado
			currentDao.init();	
		}
	}
	
	/**
	 * Gets a product with the given barcode.
	 * @param barcode the barcode
	 * @return the matching product or null if there is no record with the given barcode
	 */
	public static synchronized Product get(String barcode) {
		return getCurrentDao().get(barcode);
	}
	
	/**
	 * Gets all products in the source.
	 * @return a list with all products
	 */
	public static synchronized List<Product> getAll() {
		return getCurrentDao().getAll();
	}
	
	private boolean modified;
	
	private boolean linked;
	
	/**
	 * Holds the barcode the record had in the source before it was renamed. It is only filled once
	 * an ID exists.
	 */
	private String originalBarcode = null;
	
	/**
	 * Cache for hasCustomExhibition. It is volatile so that other threads see the value once it is
	 * computed.
	 */
	private volatile Boolean hasCustomExhibition;
	
	private Integer id;
	
	private String barcode;
	
	private String description;
	
	private String price1;
	
	private String price2;
	
	/**
	 * Reads a string column but checks if the given 
	 * column name is null. 
	 * @param rs the result set
	 * @param colName the column name
	 * @return the value or null if the column name is null
	 */
	private String readStrColumn(JdbcResultSet rs, String colName) {
		// A null column name means the source has no such column, so the field stays null.
		if (colName == null) {
			return null;
		}
		return rs.getString(colName);
	}
	
	/**
	 * Creates an unsaved instance
	 */
	public Product() {
		setLinked(false);
		setModified(true);
	}
	
	/**
	 * Creates an instance with data from a result set
	 * @param tableDef the table definition
	 * @param rs the result set
	 */
	Product(ProductTableDefinition tableDef, JdbcResultSet rs) {
		// The ID is not read from the row, so products loaded here have no ID.
		this.barcode = readStrColumn(rs, tableDef.getColBarcode());
		this.description = readStrColumn(rs, tableDef.getColDescription());
		this.price1 = readStrColumn(rs, tableDef.getColPrice1());
		this.price2 = readStrColumn(rs, tableDef.getColPrice2());
		setLinked(true);
		setModified(false);
	}
	
	private String fix(String str) {
		if (str == null) {	// se for nulo
			return null;	// retorna nulo
		}
		if (str.trim().isEmpty()) {	// se for vazio/branco
			return null;	// retorna nulo
		}
		return str.trim();	// aplica um trim() 
	}
	
	/**
	 * Flag that determines if this instance is modified.
	 * @return true if it is modified
	 */
	public boolean isModified() {
		return modified;
	}

	void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Flag that determines if this instance is linked to the source.
	 * @return true if this instance is linked
	 */
	public boolean isLinked() {
		return linked;
	}

	void setLinked(boolean linked) {
		this.linked = linked;
	}

	/**
	 * Gets the ID.
	 * @return the unique ID
	 */
	public Integer getId() {
		return id;
	}
	
	void setId(Integer id) {
		this.id = id;
	}
	
	String getOriginalBarcode() {
		// The first read with an ID set captures the current barcode as the original.
		if (this.id != null && this.originalBarcode == null) {
			this.originalBarcode = this.barcode;
		}
		return this.originalBarcode;
	}
	
	Product setOriginalBarcode(String originalBarcode) {
		this.originalBarcode = originalBarcode;
		return this;
	}

	/**
	 * Gets the barcode.
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * Sets the barcode.
	 * @param barcode the barcode
	 */
	public Product setBarcode(String barcode) {
		barcode = fix(barcode);
		if (!Objects.equals(this.barcode, barcode)) {
			// Only the first rename after an ID exists is recorded, so later renames keep the
			// first value.
			if (this.id != null && this.originalBarcode == null) {
				this.originalBarcode = this.barcode;
			}
			this.barcode = barcode;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the description.
	 * @return the description
	 */
	public String getDescription() {
		// Null is exposed as an empty string, while the field itself keeps null so change checks
		// stay exact.
		if (description == null) {
			return ""; // Retorna string vazia se descrição for nula
		}
		return description;
	}

	/**
	 * Sets the description.
	 * @param description the description
	 */
	public Product setDescription(String description) {
		// fix trims and turns blank input into null, so "  " and null count as the same value.
		description = fix(description);
		if (!Objects.equals(this.description, description))	{
			this.description = description;
			setModified(true);
		}
		return this;
	}

	/**
	 * Gets the price 1.
	 * @return the price 1
	 */
	public String getPrice1() {
		if (price1 == null) {
			return ""; // Retorna string vazia se preço 1 for nulo
		}
		return price1;
	}

	/**
	 * Sets the price 1.
	 * @param price1 the price 1
	 */
	public Product setPrice1(String price1) {
		price1 = fix(price1);
		if (!Objects.equals(this.price1, price1)) {
			this.price1 = price1;
			setModified(true);
		}
		return this;
	}
	
	/**
	 * Gets the price 2.
	 * @return the price 2
	 */
	public String getPrice2() {
		if (price2 == null) {
			return ""; // Retorna string vazia se preço 2 for nulo
		}
		return price2;
	}
	
	/**
	 * Sets the price 2.
	 * @param price2 the price 2
	 */
	public Product setPrice2(String price2) {
		price2 = fix(price2);
		if (!Objects.equals(this.price2, price2)) {
			this.price2 = price2;
			setModified(true);
		}
		return this;
	}
	
	/**
	 * Flag that determines if this product has a custom exhibition.
	 * The result is cached after the first lookup.
	 * @return true if this product has one or more custom exhibitions
	 * @throws IllegalStateException if there is no barcode, or if nothing is
	 *  cached yet and this instance is unlinked
	 */
	public boolean hasCustomExhibition() {
		// Cached results are returned even if the instance has since been unlinked. The cache is
		// never cleared, including when the barcode changes.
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
	
	/**
	 * Gets the product exhibitions. See {@link ProductExhibition#getExhibitions(java.lang.String)}.
	 * @return the map with the product exhibitions
	 */
	public Map<TerminalType, Exhibition> getExhibitions() {
		return ProductExhibition.getExhibitions(this.getBarcode());
	}
	
	/**
	 * Gets the exhibition for a terminal type. 
	 * See {@link ProductExhibition#get(java.lang.String, br.com.alvonia.tc.server.protocol.TerminalType)}.
	 * @param terminalType the terminalType type
	 * @return the exhibition associated to the given terminalType type
	 */
	public Exhibition getExhibition(TerminalType terminalType) {
		return ProductExhibition.get(this.getBarcode(), terminalType);
	}
	
	/**
	 * Sets an exhibition for a terminalType type. 
	 * See {@link ProductExhibition#save(java.lang.String, br.com.alvonia.tc.server.protocol.TerminalType, br.com.alvonia.tc.server.dao.Exhibition)}.
	 * @param exhibition the exhibition to set
	 * @param terminalType the terminalType
	 * @return this instance
	 */
	public Product setExhibition(Exhibition exhibition, TerminalType terminalType) {
		// A null exhibition removes the mapping for this terminal type. Otherwise an existing
		// mapping is deleted before the new one is saved.
		if (exhibition == null) {
			ProductExhibition.delete(this.getBarcode(), terminalType);
		} else {
			Exhibition existingExhib = this.getExhibition(terminalType);
			if (existingExhib != null) {
				ProductExhibition.delete(this.getBarcode(), terminalType);
			}
			ProductExhibition.save(this.getBarcode(), terminalType, exhibition);
		}
		return this;
	}
	
	/**
	 * Copies every field except the hasCustomExhibition cache.
	 */
	void clone(Product other) {
		this.modified = other.modified;
		this.linked = other.linked;
		this.originalBarcode = other.originalBarcode;
		this.id = other.id;
		this.barcode = other.barcode;
		this.description = other.description;
		this.price1 = other.price1;
		this.price2 = other.price2;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			Product other = (Product) obj;
			return Objects.equals(other.getBarcode(), this.getBarcode());
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getBarcode());
	}

	/**
	 * Saves this product through the {@link #getCurrentDao() current DAO}.
	 */
	public void save() {
		getCurrentDao().save(this);
	}

	/**
	 * Deletes this product through the {@link #getCurrentDao() current DAO}.
	 * If this instance is already unlinked, nothing will be done.
	 */
	public void delete() {
		if (this.isLinked()) {
			getCurrentDao().delete(this);
		}
	}
	
	@Override
	public String toString() {
		return String.format("[%s:%s]", getBarcode(), getDescription());
	}

}
