package br.com.alvonia.tc.server.log;

import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Fluxo de saída de log para um banco de dados.
 * 
 */

public class DbLogStream implements Log.LogStream {
	
	/*
	 * TABELA E COLUNAS
	 */
	
	private static final String TABLE_NAME = "DB_LOG";
	private static final String COL_ID = "DB_ID";
	private static final String COL_TAG = "DB_TAG";
	private static final String COL_LOG_LEVEL = "DB_LOG_LEVEL";
	private static final String COL_TIMESTAMP = "DB_TIMESTAMP";
	private static final String COL_MESSAGE = "DB_MESSAGE";
	
	/**
	 * Log entry read from the current row of a result set, together with its database id.
	 */
	public static class LogEntry extends Log.LogEntry {
		
		public final long id;
		
		private static final String __getTag(JdbcResultSet rs) {
			return rs.getString(COL_TAG);
		}

		private static final Log.LogLevel __getLogLevel(JdbcResultSet rs) {
			return Log.LogLevel.fromLabel(rs.getString(COL_LOG_LEVEL));
		}
		
		private static final Date __getTimestamp(JdbcResultSet rs) {
			return rs.getTimestamp(COL_TIMESTAMP);
		}
		
		private static final String __getMessage(JdbcResultSet rs) {
			return rs.getString(COL_MESSAGE);
		}
		
		private LogEntry(JdbcResultSet rs) {
			super(__getTag(rs), __getLogLevel(rs), __getTimestamp(rs), __getMessage(rs));
			id = rs.getLong(COL_ID);
		}
	}
	
	/*
	 * CONNECTION UTILS
	 */
	
	private static JdbcConnection __getConnectionForEmbeddedDb(File dbFile) {
		try {
			// Embedded H2 URL built from the canonical file path, opened with an empty user and
			// empty password.
			String uri = String.format("jdbc:h2:%s", dbFile.getCanonicalPath());
			JdbcConnection connection = JdbcConnection.getConnection(uri, "", "");
			return connection;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private final File dbLogFile;
	private JdbcConnection connection;
	
	public DbLogStream(File dbLogFile) {
		if(dbLogFile == null) throw new IllegalArgumentException("dbLogFile cannot be null");
		this.dbLogFile = dbLogFile;
	}
	
	public final File getDbLogFile() {
		return dbLogFile;
	}
	
	/**
	 * While getEntries runs, locked is true and add queues writes instead of running them. Queued
	 * writes run in arrival order when getEntries finishes.
	 */
	private volatile boolean locked = false;
	
	private final List<Runnable> writeQueue = new LinkedList<>();
	
	private void __runQueuedWrites() {
		List<Runnable> queued;
		synchronized (writeQueue) {
			queued = new LinkedList<>(writeQueue);
			// Limpa fila de logs
			writeQueue.clear();
		}
		for(Runnable queueItem : queued) {
			queueItem.run();
		}
	}

	@Override
	public boolean isOpen() {
		// While locked, the stream reports itself open without taking the monitor.
		if(locked) return true;
		
		synchronized (this) {
			return connection != null && connection.isOpen();
		}
	}
	
	/**
	 * The table is created on the first open of a new database file. Later opens find it through
	 * getTableNames and skip creation.
	 */
	private void __createLogTableIfNotExist() {
		// Verifica se a tabela de log existe
		if(!connection.getTableNames().contains(TABLE_NAME)) {
			// Cria estrutura da tabela
			
			StringBuilder sqlFormat = new StringBuilder()
				.append("CREATE TABLE %s ")
				.append("(")
				.append("%s INT PRIMARY KEY AUTO_INCREMENT, ")
				.append("%s VARCHAR(100), ")
				.append("%s VARCHAR(100), ")
				.append("%s TIMESTAMP, ")
				.append("%s VARCHAR(4096) ")
				.append(")");
			
			String sql = String.format(sqlFormat.toString(),
				TABLE_NAME, COL_ID,
				COL_TAG, COL_LOG_LEVEL,
				COL_TIMESTAMP, COL_MESSAGE);
			
			// Prepara statement
			JdbcStatment stmt = connection.prepareStatement(sql);
			// Executa statement
			stmt.execute();
			// Fecha statement
			stmt.close();
		}
	}

	@Override
	public void open() {
		synchronized (this) {
			// The check and the connect happen under the same monitor, so concurrent callers open
			// at most one connection.
			if(!isOpen()) {
				// Conecta-se ao banco de dados local
				connection = __getConnectionForEmbeddedDb(getDbLogFile());
				// Cria tabela de log, se necessário
				__createLogTableIfNotExist();
			}
		}
	}

	@Override
	public void add(String tag, Log.LogLevel level, Date timestamp, String msg) {
		
		// The insert is wrapped in a Runnable so it can either run now or wait in writeQueue. Each
		// run calls open() first, so a closed stream reconnects on the next write.
		Runnable writeRunnable = new Runnable() {

			@Override
			public void run() {
				// Abre conexão, se necessário
				open();
				
				// Define SQL statement
				String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
						TABLE_NAME, COL_TAG, COL_LOG_LEVEL, COL_TIMESTAMP, COL_MESSAGE);
				
				// Prepara statement
				JdbcStatment stmt = connection.prepareStatement(sql);
				// Envia entradas para statement
				stmt.set(1, tag);
				stmt.set(2, level.getLabel());
				stmt.set(3, new Timestamp(timestamp.getTime()));
				stmt.set(4, msg);
				// Executa statement
				stmt.execute();
				// Libera recursos do statement
				stmt.close();
			}
		};
		
		synchronized (writeQueue) {
			if(locked) {
				// Enfileira log se houver acesso sendo feito no banco de dados
				writeQueue.add(writeRunnable);
				return;
			}
		}
		synchronized (this) {
			// Executa log em fila, se necessário
			__runQueuedWrites();
			// Grava log atual
			writeRunnable.run();
		}
	}
	
	/**
	 * Joins the non-empty filters with AND, each wrapped in parentheses; if every filter is empty,
	 * the result is "1 = 1". For example, ("a", " ", "b") gives "(a) AND (b)". A null filter
	 * throws a NullPointerException.
	 */
	private String __buildWhereClause(String... filters) {
		// Monta WHERE da query
		StringBuilder clause = new StringBuilder();
		
		boolean foundNonEmptyFilter = false;
		for(String filter : filters) {
			if(!filter.trim().isEmpty()) {
				if(foundNonEmptyFilter) {
					// Adiciona AND entre filtros diferentes
					clause.append(" AND ");
				}
				
				clause.append(String.format("(%s)", filter.trim()));
				foundNonEmptyFilter = true;
			}
		}
		
		if(!foundNonEmptyFilter) {
			// SQL que retorna true para qualquer cláusula.
			return "1 = 1";
		}
		
		return clause.toString();
	}
	
	/**
	 * Obtém todas as tags dos registros armazenados.
	 */
	
	public List<String> getTags() {
		// Abre conexão
		open();
		
		// Montar SQL statement
		String sql = String.format("SELECT DISTINCT %s FROM %s",
				COL_TAG, TABLE_NAME);
		
		// Prepara e executa statement
		JdbcStatment stmt = connection.prepareStatement(sql);
		JdbcResultSet rs = stmt.executeQuery();
		
		List<String> tags = new LinkedList<>();
		
		while(rs.next()) {
			String tag = rs.getString(1);
			
			// Rows with a null tag are left out of the list.
			if(tag != null) {
				tags.add(rs.getString(1));
			}
		}
		
		// Fecha statement e resultSet
		rs.close();
		stmt.close();
		
		return tags;
	}
	
	/**
	 * Obtém todas as entradas armazenadas, dadas determinadas condições de filtragem.
	 * @param tag tag das entradas. Caráteres curingas % e _ podem ser inclusos nesta string para filtro avançado.
	 * @param minDate data mínima das entradas.
	 * @param maxDate data máxima das entradas.
	 * @param shownLevels níveis de log que devem ser mostrados.
	 * @param hiddenLevels níveis de log que não devem ser mostrados.
	 */
	public List<LogEntry> getEntries(String tag, Date minDate, Date maxDate, Log.LogLevel[] shownLevels, Log.LogLevel[] hiddenLevels) {
		// The monitor is held for the whole query, so no direct write runs in the meantime, and
		// add only queues while locked is true.
		synchronized (this) {
			// Abre conexão, se necessário
			open();
			
			// Indica que o banco de dados está sendo usado, evitando que logs sejam adicionados imediatamente
			locked = true;
			try {
			
			List<LogEntry> entries = new LinkedList<>();
			
			// Montar SQL statement
			String sql, periodFiter, shownLevelFilter, hiddenLevelFilter, tagFilter;
			
			// The comparison uses DATE() on both sides, so only the day counts. The bounds are
			// inclusive, and a missing bound leaves that side open.
			if(minDate == null && maxDate == null) {
				periodFiter = "";
			} else if(minDate == null && maxDate != null) {
				periodFiter = String.format("DATE(%s) <= DATE(TIMESTAMP(%s))", COL_TIMESTAMP, maxDate.getTime());
			} else if(minDate != null && maxDate == null) {
				periodFiter = String.format("DATE(%s) >= DATE(TIMESTAMP(%s))", COL_TIMESTAMP, minDate.getTime());
			} else {
				periodFiter = String.format("DATE(%s) >= DATE(TIMESTAMP(%s)) AND DATE(%s) <= DATE(TIMESTAMP(%s))", COL_TIMESTAMP, minDate.getTime(), COL_TIMESTAMP, maxDate.getTime());
			}
			
			// Shown levels are joined with OR and hidden levels with AND. An empty array adds no
			// filter, and a null array throws a NullPointerException.
			if(shownLevels.length == 0) {
				shownLevelFilter = "";
			} else {
				StringBuilder filter = new StringBuilder();
				
				int i = 0;
				for(Log.LogLevel level : shownLevels) {
					if(i > 0) {
						filter.append(" OR ");
					}
					
					filter.append(String.format("%s = '%s'", COL_LOG_LEVEL, level.getLabel()));
					i++;
				}
				
				shownLevelFilter = filter.toString();
			}
			
			if(hiddenLevels.length == 0) {
				hiddenLevelFilter = "";
			} else {
				StringBuilder filter = new StringBuilder();
				
				int i = 0;
				for(Log.LogLevel level : hiddenLevels) {
					if(i > 0) {
						filter.append(" AND ");
					}
					
					filter.append(String.format("%s != '%s'", COL_LOG_LEVEL, level.getLabel()));
					i++;
				}
				
				hiddenLevelFilter = filter.toString();
			}
			
			// A null tag means no tag filter. Otherwise the tag is matched with LIKE, so % and _
			// act as wildcards.
			if(tag == null) {
				tagFilter = "";
			} else {
				// Aspas simples são duplicadas para não quebrar o literal SQL
				tagFilter = String.format("%s LIKE '%s'", COL_TAG, tag.replace("'", "''"));
			}
			
			sql = String.format("SELECT * FROM %s WHERE %s",
					TABLE_NAME,
					__buildWhereClause(periodFiter, shownLevelFilter, hiddenLevelFilter, tagFilter));
			
			// Prepara e executa statement
			JdbcStatment stmt = connection.prepareStatement(sql);
			JdbcResultSet rs = stmt.executeQuery();
			
			// Processa entradas de acordo com as regras
			while(rs.next()) {
				entries.add(new LogEntry(rs));
			}
			
			// Fecha statement e resultSet
			rs.close();
			stmt.close();
			
			// Entries come back in the order the query returns them; no ORDER BY is used.
			return entries;
			} finally {
				// Libera logs temporários
				synchronized (writeQueue) {
					locked = false;
				}
				__runQueuedWrites();
			}
		}
	}
	
	/**
	 * Deleta todas as entradas armazenadas mais antigas que a data indicada.
	 * @param minDate data mínima das entradas. Nulo indica que deverão ser excluídas todas as entradas.
	 */
	
	public void deleteEntriesOlderThan(Date minDate) {
		synchronized (this) {
			// Abre conexão, se necessário
			open();
			
			// Montar SQL statement
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sql, periodFiter;
			
			// A null date deletes every entry.
			if(minDate == null) {
				periodFiter = "1 = 1";
			} else {
				// The comparison is strict, so an entry whose timestamp equals minDate to the
				// second is kept.
				periodFiter = String.format("%s < TIMESTAMP '%s'", COL_TIMESTAMP, sdf.format(minDate));
			}
			
			sql = String.format("DELETE FROM %s WHERE %s", TABLE_NAME, periodFiter);
			
			// Prepara e executa statement
			JdbcStatment stmt = connection.prepareStatement(sql);
			stmt.execute();
			
			// Fecha statement
			stmt.close();
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			// The connection is closed only when open, so calling close twice does no harm.
			if(isOpen()) connection.close();
		}
	}
}
