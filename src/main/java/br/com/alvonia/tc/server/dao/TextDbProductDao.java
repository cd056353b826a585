package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Timer;
import br.org.mivenia.j18n.J18N;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Read-only product DAO backed by a pipe-separated text file: barcode|description|price1|price2,
 * one product per line. Blank lines and lines starting with "#" are skipped.
 */
public class TextDbProductDao extends Product.ProductDao {
	
	private static final int COL_BARCODE = 0;
	private static final int COL_DESCRIPTION = 1;
	private static final int COL_PRICE1 = 2;
	private static final int COL_PRICE2 = 3;
	
	public final File txtDbFile;
	
	/**
	 * Keyed by barcode. The map and list are cleared and refilled in place on every reload, so
	 * callers holding the list from getAll() see the new contents.
	 */
	private final Map<String, Product> map = new LinkedHashMap<>();
	private List<Product> list = new LinkedList<>();
	/**
	 * Wraps the same list instance that __init fills, so list must not be reassigned or this view
	 * goes stale.
	 */
	private final List<Product> readOnlyList = Collections.unmodifiableList(list);
	private final List<AutoReloadListener> autoReloadListeners = new LinkedList<>();
	private final Timer reloadTimer;
	private final Product.ProductTableDefinition tableDef = new Product.ProductTableDefinition();
	private volatile boolean initialized = false;
	private volatile boolean lastLoadSucceeded = false;
	
	public TextDbProductDao(EventLoop eventLoop, File txtDbFile, long reloadIntervalMillis) {
		if (txtDbFile == null) {
			throw new IllegalArgumentException("File cannot be null");
		}
		this.txtDbFile = txtDbFile;
		this.reloadTimer = new Timer(eventLoop, "DbReloadTimer");
		// Repeating timer. Its first timeout and every later one come after reloadIntervalMillis;
		// it is only started after the first successful load.
		reloadTimer.setSingleshot(false);
		reloadTimer.setDelay(reloadIntervalMillis);
		reloadTimer.setInterval(reloadIntervalMillis);
		reloadTimer.addListener(new Timer.TimerListener() {
			@Override
			public void onTimeout(Timer timer) {
				reload();
				// The local hook onAutoReload runs first, then the registered listeners. This
				// happens only on successful timer reloads, not on explicit reload() calls.
				if (lastLoadSucceeded) {
					Log.debugTag("DB", J18N.tr("DB was automatically reloaded"));
					__callAutoReloadListeners();
				}
			}
		});
	}
	
	/**
	 * @return The object that processes the events handled by this DAO
	 */
	public final EventLoop getEventLoop() {
		return reloadTimer.getEventLoop();
	}
	
	/**
	 * @return The text database file
	 */
	public final File getTxtDbFile() {
		return txtDbFile;
	}
	
	/**
	 * @return The reload interval in milliseconds
	 */
	public final long getReloadIntervalMillis() {
		return reloadTimer.getInterval();
	}
	
	@Override
	public Product.ProductTableDefinition getTableDefinition() {
		return tableDef;
	}

	@Override
	public Product get(String barcode) {
		return map.get(barcode);
	}

	@Override
	public List<Product> getAll() {
		return readOnlyList;
	}

	/**
	 * This operation is not supported
	 */
	@Override
	public void delete(Product product) {
		throw new UnsupportedOperationException("DAO is read-only");
	}

	/**
	 * This operation is not supported
	 */
	@Override
	public void save(Product product) {
		throw new UnsupportedOperationException("DAO is read-only");
	}
	
	/**
	 * Returns null for a column missing from a short line, e.g. "123|Soap" gives null for both
	 * prices. Present columns are trimmed.
	 */
	private String __readCol(String[] cols, int index) {
		if (index > cols.length-1) {
			return null;
		}
		return cols[index].trim();
	}

	@Override
	public void reload() {
		__init(true);
	}
	
	/**
	 * force=true always reloads; force=false loads only if nothing has loaded yet. The map and
	 * list are replaced only after the whole file is read, so on an I/O failure they keep their
	 * contents; a failed first load leaves initialized false, and the timer is not started.
	 */
	private void __init(boolean force) {
		boolean isReload = force && initialized;
		if (force || !initialized) {
			lastLoadSucceeded = false;
			final Map<String, Product> newMap = new LinkedHashMap<>();
			final List<Product> newList = new LinkedList<>();
			try(BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(txtDbFile.getAbsolutePath()), StandardCharsets.UTF_8))) {
				String line;
				// A UTF-8 BOM decodes to U+FEFF as the first char. It is skipped here so it does
				// not become part of the first barcode.
				buffer.mark(1);
				if (buffer.read() != 0xFEFF) {
				    buffer.reset(); // not the BOM marker, go back to the beginning
				}
				while ((line = buffer.readLine()) != null) {
					if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
						Product product = new Product();
						// split drops trailing empty strings, so "123|Soap||" yields two columns,
						// and the missing prices read as null.
						String[] cols = line.split(Pattern.quote("|"));
						product
							.setBarcode(__readCol(cols, COL_BARCODE))
							.setDescription(__readCol(cols, COL_DESCRIPTION))
							.setPrice1(__readCol(cols, COL_PRICE1))
							.setPrice2(__readCol(cols, COL_PRICE2));
						product._setLinked(true);
						product._setModified(false);
						if (product.getBarcode() == null) {
							continue;
						}
						// Lines whose barcode exceeds 100 characters are logged and skipped
						// entirely.
						if (product.getBarcode().length() > 100) {
							Log.warningTag("DB", J18N.tr("Maximum barcode length: 100 characters!"));
						} else {
							// For a duplicate barcode the later line replaces the earlier one in
							// both the map and the list, keeping its position.
							Product oldProduct = newMap.put(product.getBarcode(), product);
							if (oldProduct == null) {
								newList.add(product);
							} else {
								newList.set(newList.indexOf(oldProduct), product);
								Log.warningTag("DB", J18N.tr("Duplicate barcode found (%s). Old entry (%s) will be replaced by new one (%s)", product.getBarcode(), oldProduct.toString(), product.toString()));
							}
						}
					}
				}
				map.clear();
				map.putAll(newMap);
				list.clear();
				list.addAll(newList);
				// start() is called on each successful load, including reloads triggered by the
				// timer itself.
				reloadTimer.start();
				initialized = true;
				lastLoadSucceeded = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Atualiza a base de dos produtos via arquivo TXT
	 */
	private void atualizaBancoTxt(boolean isReload) {
		try(BufferedReader buffer = new BufferedReader(new FileReader(getTxtDbFile()))) {
			String line;
			while ((line = buffer.readLine()) != null) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					Product product = new Product();
					String[] cols = line.split(Pattern.quote("|"));
					product
						.setBarcode(__readCol(cols, COL_BARCODE))
						.setDescription(__readCol(cols, COL_DESCRIPTION))
						.setPrice1(__readCol(cols, COL_PRICE1))
						.setPrice2(__readCol(cols, COL_PRICE2));
					product._setLinked(true);
					product._setModified(false);
					Product oldProduct = map.put(product.getBarcode(), product);
					if (oldProduct == null) {
						list.add(product);
					} else {
						Log.warningTag("DB", J18N.tr("Duplicate barcode found (%s). Old entry (%s) will be replaced by new one (%s)", product.getBarcode(), oldProduct.toString(), product.toString()));
					}
				}
			}
			reloadTimer.start();
			initialized = true;
			notifyLoadedData();
			if(isReload)
			Log.debugTag("DB", J18N.tr("DB was reloaded"));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Loads the file only on the first call, or again if earlier loads failed.
	 */
	@Override
	public void init() {
		__init(false);
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void close() {
		reloadTimer.stop();
	}
	
	private void __callAutoReloadListeners() {
		onAutoReload();
		for (AutoReloadListener listener : autoReloadListeners) {
			listener.onAutoReload(this);
		}
	}
	
	public static interface AutoReloadListener {
		void onAutoReload(TextDbProductDao dao);
	}
	
	public void addAutoReloadListener(AutoReloadListener listener) {
		if (listener != null) {
			if (!autoReloadListeners.contains(listener)) {
				autoReloadListeners.add(listener);
			}
		}
	}
	
	/**
	 * Override this method if you want to listen to the event of an automatic reload
	 */
	protected void onAutoReload() {}
}
