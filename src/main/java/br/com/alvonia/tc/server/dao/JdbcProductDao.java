package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.dao.Product.ProductTableDefinition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class JdbcProductDao extends Product.ProductDao {
	
	/**
	 * Each column gets a placeholder numbered from 1 in the order given, and the id is always the
	 * last one. For example, columns (B, D) give "UPDATE T SET B = ?, D = ? WHERE ID = ?", where B
	 * is 1, D is 2 and the id is 3. Zero columns are rejected because that would leave SET empty.
	 */
	private static String __generateSafeUpdateSql(String tableName, String idCol, String... cols) {
		if (cols.length == 0) {
			throw new IllegalArgumentException("Missing columns");
		}
		
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		
		int i = 0;
		
		for (String col : cols) {
			if (i > 0) {
				sql.append(", ");
			}
			
			sql.append(col).append(" = ?");
			
			i++;
		}
		
		sql.append(" WHERE ").append(idCol).append(" = ?");
		
		return sql.toString();
	}
	
	/**
	 * DAO interno, ou seja, o produtos ficam armazenados em um banco de dados embutido (H2).
	 * <p>
	 * O banco já vem pré-configurado para lidar com consultas nos produtos.
	 */
	public static class InternalJdbcProductDao extends JdbcProductDao {
		
		private static final String COL_ID = "PROD_ID";
		
		private static final ProductTableDefinition DEFAULT_TABLE_DEFINITION = new ProductTableDefinition();
		
		@Override
		protected Product getProduct(ProductTableDefinition tableDef, JdbcResultSet rs) {
			// The id column exists only in the internal table, so it is read here after the base
			// class fills the fields from the table definition.
			Product product = super.getProduct(tableDef, rs);
			
			product._setId(rs.getInt(COL_ID));
			
			return product;
		}
		
		private static JdbcConnection __getConnectionForEmbeddedDb(File dbFile) {
			try {
				// The H2 URL uses the canonical path of the file, and the user and password are
				// empty. getCanonicalPath can throw an IOException, which is wrapped as unchecked
				// so it can be used inside the super(...) call.
				String uri = String.format("jdbc:h2:%s", dbFile.getCanonicalPath());
				return JdbcConnection.getConnection(uri, "", "", 0L);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		public InternalJdbcProductDao(File dbFile) {
			super(__getConnectionForEmbeddedDb(dbFile), DEFAULT_TABLE_DEFINITION);
		}
		
		@Override
		public boolean isReadOnly() {
			return false;
		}

		@Override
		public void doDelete(Product product) {
			if (!product.isLinked()) {
				throw new IllegalArgumentException("Product is not linked to DB");
			}
			
			ProductTableDefinition ptd = getTableDefinition();
			
			String sql = String.format("DELETE FROM %s WHERE %s = ?", ptd.getName(), COL_ID);
			
			JdbcStatment stmt = getConnection().prepareStatement(sql);
			
			// preenche o argumento '?' do DELETE
			stmt.set(1, product.getId());

			stmt.execute();
			
			// After the row is gone, the product is unlinked, has no id and is marked modified. A
			// later save therefore goes through create and inserts a new row.
			product._setId(null);
			product._setLinked(false);
			product._setModified(true);
			
			stmt.close();
		}
		
		@Override
		protected void create(Product product) {
			ProductTableDefinition ptd = getTableDefinition();
			
			// The id column is left out so AUTO_INCREMENT assigns it, and the new id is read back
			// from the first generated-key column.
			String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)", ptd.getName(),
				ptd.getColBarcode(), ptd.getColDescription(), ptd.getColPrice1(), ptd.getColPrice2());
			
			JdbcStatment stmt = getConnection().prepareStatement(sql);
			
			stmt.set(1, product.getBarcode());
			stmt.set(2, product.getDescription());
			stmt.set(3, product.getPrice1());
			stmt.set(4, product.getPrice2());
			
			stmt.execute();
			
			JdbcResultSet keyRs = stmt.getGeneratedKeys();	
			keyRs.next();
			
			Integer generatedId = keyRs.getInt(1);
			
			keyRs.close();
			stmt.close();
			
			product._setId(generatedId);
			product._setModified(false);
			product._setLinked(true);
		}

		@Override
		protected void update(Product product) {
			ProductTableDefinition ptd = getTableDefinition();
			
			// Placeholders follow the order of the columns passed: barcode 1, description 2,
			// price1 3, price2 4, and the id 5 in the WHERE clause.
			String sql = __generateSafeUpdateSql(ptd.getName(), COL_ID, ptd.getColBarcode(), ptd.getColDescription(),
				ptd.getColPrice1(), ptd.getColPrice2());
			
			JdbcStatment stmt = getConnection().prepareStatement(sql);
			
			stmt.set(1, product.getBarcode());
			stmt.set(2, product.getDescription());
			stmt.set(3, product.getPrice1());
			stmt.set(4, product.getPrice2());
			
			// o ID é o último argumento (isto é, o WHERE)
			stmt.set(5, product.getId());
			
			stmt.execute();
			
			product._setModified(false);
		}
		
		@Override
		void __init(boolean force) {
			// The table is created before super.__init runs, because that method selects from it.
			if (!force && initialized) {
				return;
			}
			
			ProductTableDefinition tableDef = getTableDefinition();
			
			// The barcode column is UNIQUE, so each cache key matches at most one row.
			if (!getConnection().getTableNames().contains(tableDef.getName())) {
				// cria a tabela, se ela não existe
				StringBuilder sqlFormat = new StringBuilder("CREATE TABLE %s (")
					.append("%s INT PRIMARY KEY AUTO_INCREMENT, ")
					.append("%s VARCHAR(100) UNIQUE, ")
					.append("%s VARCHAR(128), ")
					.append("%s VARCHAR(100), ")
					.append("%s VARCHAR(100) ) ");
				
				String sql = String.format(sqlFormat.toString(), tableDef.getName(),
					COL_ID,
					tableDef.getColBarcode(),
					tableDef.getColDescription(),
					tableDef.getColPrice1(),
					tableDef.getColPrice2());
				
				JdbcStatment stmt = getConnection().prepareStatement(sql);
	
				stmt.execute();
				
				stmt.close();
			}
			
			super.__init(force);
		}
	}
	
	/**
	 * DAO externo, ou seja, o produtos ficam armazenados em um servidor SQL remoto e cabe ao usuário
	 * definir o nome da tabela e das colunas necessárias.
	 * <p>
	 * DAO é somente de leitura.
	 */
	public static class ExternalJdbcProductDao extends JdbcProductDao {
		
		public ExternalJdbcProductDao(JdbcConnection connection, ProductTableDefinition tableDef) {
			super(connection, tableDef);
		}
		
		/**
		 * Like update and doDelete, this throws, so save and delete on an external DAO fail before
		 * the cache is touched.
		 */
		@Override
		protected void create(Product product) {
			throw new UnsupportedOperationException("DAO is read-only");
		}

		@Override
		protected void update(Product product) {
			throw new UnsupportedOperationException("DAO is read-only");
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

		@Override
		protected void doDelete(Product product) {
			throw new UnsupportedOperationException("DAO is read-only");
		}
	}

	
	
	/**
	 * map and list hold the same Product objects. map gives lookup by barcode and list gives order
	 * for getAll. readOnlyList is a live view of list, so callers of getAll see later changes but
	 * cannot modify it.
	 */
	private final Map<String, Product> map = new LinkedHashMap<>();
	private final List<Product> list = new LinkedList<>();
	private final List<Product> readOnlyList = Collections.unmodifiableList(list);
	
	private final JdbcConnection connection;
	private final ProductTableDefinition tableDef;
	
	/**
	 * A daemon timer does not keep the JVM alive. scheduleFlag makes sure the reload task is
	 * scheduled only once.
	 */
	private final Timer scheduleTimer = new Timer(true); //tipo daemon.
	private boolean scheduleFlag = false;
	
	
	/**
	 * volatile so the timer thread and caller threads see the same value.
	 */
	volatile boolean initialized = false;
	
	public JdbcProductDao(JdbcConnection connection, ProductTableDefinition tableDef) {
		if (connection == null) {
			throw new IllegalArgumentException("Connection cannot be null");
		}
		
		this.connection = connection;
		
		if (tableDef == null) {
			throw new IllegalArgumentException("Table definition cannot be null");
		}
		
		this.tableDef = tableDef;
	}
	
	public final JdbcConnection getConnection() {
		return connection;
	}

	@Override
	public final ProductTableDefinition getTableDefinition() {
		return tableDef;
	}

	/**
	 * Encontra o produto através de seu código de barras.
	 */
	@Override
	public synchronized Product get(String barcode) {
		// A null barcode raises NullPointerException here. The trimmed value is used both for the
		// query and as the cache key.
		barcode = barcode.trim();
		
		String sql = String.format("SELECT * FROM %s WHERE %s = ?", tableDef.getName(), tableDef.getColBarcode());
		
		JdbcStatment stmt = getConnection().prepareStatement(sql);
		stmt.set(1, barcode);
		
		JdbcResultSet rs = stmt.executeQuery();
		
		Product p = null;
		
		if (rs.next()) {
			p = getProduct(tableDef, rs);
		}
		
		rs.close();
		stmt.close();
		
		if (p == null) {
			// If the barcode was never cached, map.remove returns null and list.remove(null) finds
			// nothing to remove.
			list.remove(map.remove(barcode));
		}
		
		if (p != null) {
			// An already cached object stays in map and list and is passed p through _clone. The
			// caller still gets the new object p, not the cached one.
			if (map.containsKey(p.getBarcode())) {
				map.get(p.getBarcode())._clone(p);
			}
			
			else {
				map.put(p.getBarcode(), p);
				list.add(p);
			}
		}
		
		return p;
	}

	/**
	 * Obtém uma lista de todos os produtos carregados em memória.
	 */
	@Override
	public List<Product> getAll() {
		return readOnlyList;
	}

	protected Product getProduct(ProductTableDefinition tableDef, JdbcResultSet rs) {
		return new Product(tableDef, rs);
	}
	
	/**
	 * Tenta remover o produto desta cópia atual do banco de dados.
	 */
	protected abstract void doDelete(Product product);
	
	protected abstract void create(Product product);
	
	protected abstract void update(Product product);
	
	/**
	 * Salva este produto no banco de dados.
	 * <p>
	 * Operação inválida para DAOs somente-leitura por meio da exceção 'UnsupportedOperationException'
	 */
	@Override
	public final synchronized void save(Product product) {
		// A linked product may have a new barcode, so its map entry is moved from the original
		// barcode to the current one. The list keeps the same object.
		if (product.isLinked()) {
			update(product);
			
			map.remove(product._getOriginalBarcode());
			map.put(product.getBarcode(), product);
			
			product._setOriginalBarcode(product.getBarcode());
		}
		
		else {
			create(product);
			
			map.put(product.getBarcode(), product);
			list.add(product);
		}
	}
	
	/**
	 * Remove o produto do banco de dados.
	 * <p>
	 * Operação inválida para DAOs somente-leitura por meio da exceção 'UnsupportedOperationException'
	 */
	@Override
	public final synchronized void delete(Product product) {
		// The link is checked before doDelete runs, so an unlinked product leaves both the table
		// and the cache unchanged.
		if (!product.isLinked()) {
			throw new IllegalArgumentException("Product is not linked to DB");
		}
		
		doDelete(product);
		
		map.remove(product.getBarcode());
		
		list.remove(product);
	}
	
	/**
	 * Fecha este Dao.
	 */
	@Override
	public synchronized void close() {
		// The timer is not cancelled here, but its task checks isOpen, so nothing reloads on a
		// closed connection.
		map.clear();
		list.clear();
		
		getConnection().close();
	}

	@Override
	public void reload() {
		// Forces a full reload even when the cache is already initialized. The hourly timer thread
		// calls this.
		__init(true);
		
		Log.debug("Refresh automático do banco");
	}
	
	/**
	 * Inicializa (ou reinicializa) o banco, repovoando a lista de produtos já existentes.
	 */
	synchronized void __init(boolean force) {
		if (!force && initialized) {
			return;
		}
		
		// Each load builds new Product objects, so objects that callers got before a reload are no
		// longer in the cache.
		map.clear();
		list.clear();
		
		ProductTableDefinition tableDef = getTableDefinition();
		
		String sql = String.format("SELECT * FROM %s", tableDef.getName());
		
		JdbcStatment stmt = getConnection().prepareStatement(sql);
		
		JdbcResultSet rs = stmt.executeQuery();
		
		while (rs.next()) {
			Product p = getProduct(tableDef, rs);
			
			map.put(p.getBarcode(), p);
			list.add(p);
		}
		
		rs.close();
		stmt.close();
		
		initialized = true;
		
		// The task is scheduled with delay 0, so right after the first load the timer thread runs
		// another forced reload.
		if(!scheduleFlag) {
			taskScheduler();
			scheduleFlag = true;
		}
		
		// Runs after every load, including the ones the timer starts.
		notifyLoadedData();
	}
	
	/**
	 * Inicializa (ou reinicializa)
	 */
	@Override
	public void init() {
		// Loads only the first time. Later calls do nothing unless reload forces a new load.
		__init(false);
	}
	
	private void taskScheduler() {
		// 1 minuto em ms
		final long minute = 60000; 
		
		// 60 em 60 minutos
		final long hour = minute * 60;
		// The task keeps firing after close but skips the reload when the connection is not open.
		TimerTask task = new TimerTask() {
			  
			  @Override
			  public void run() {
				if (getConnection().isOpen()) {
					reload();
				}
			  }
		};
		
		//delay 0 milliseconds.
		scheduleTimer.scheduleAtFixedRate(task, 0, hour);
	}
}
