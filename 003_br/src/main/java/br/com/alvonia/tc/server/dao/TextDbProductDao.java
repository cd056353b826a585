/*
 * Loads a read-only product catalogue from a UTF-8 text file into memory, with one pipe-separated
 * record per line, and answers every lookup from that copy. The first init() or any reload()
 * parses the whole file into fresh collections and only then refills the live map and list. It
 * then starts a repeating timer on the given event loop. Each timeout reloads the file; when that
 * load succeeded, it calls the onAutoReload hook and then each registered listener. Writes are
 * refused with UnsupportedOperationException.
 */
package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Timer;
import br.org.mivenia.j18n.J18N;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

public class TextDbProductDao extends Product.AbstractProductDao {

    /**
     * Column positions within a split line. Price 2 is the fourth column and may be absent.
     */
    private static final int COL_BARCODE = 0;
    private static final int COL_DESCRIPTION = 1;
    private static final int COL_PRICE1 = 2;
    private static final int COL_PRICE2 = 3;
    /**
     * Upper bounds are checked against the trimmed column text. A record over any of them is
     * logged and left out of the load.
     */
    private static final int MAX_BARCODE_LENGTH = 100;
    private static final int MAX_DESCRIPTION_LENGTH = 128;
    private static final int MAX_PRICE_1_LENGTH = 100;
    private static final int MAX_PRICE_2_LENGTH = 100;
    public final File txtDbFile;

    /**
     * Barcode lookup index. Its insertion order follows the file, matching the list below.
     */
    private final Map<String, Product> map = new LinkedHashMap<>();
    private List<Product> list = new LinkedList<>();
    /**
     * The view wraps this exact list object, so loads must refill the list in place with clear
     * then addAll rather than assign a new list. Otherwise getAll() would keep showing the old
     * contents.
     */
    private final List<Product> readOnlyList = Collections.unmodifiableList(list);
    private final List<AutoReloadListener> autoReloadListeners = new LinkedList<>();
    private final Timer reloadTimer;
    private final Product.ProductTableDefinition tableDef = new Product.ProductTableDefinition();
    /**
     * These flags are volatile because loads write them and the timer callback reads them.
     */
    private volatile boolean initialized = false;
    private volatile boolean lastLoadSucceeded = false;

    public TextDbProductDao(EventLoop eventLoop, File txtDbFile, long reloadIntervalMillis) {
        if (txtDbFile == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        this.txtDbFile = txtDbFile;
        // The timer is created here but started only by a successful load in init(boolean).
        this.reloadTimer = new Timer(eventLoop, "DbReloadTimer");
        this.reloadTimer.setSingleshot(false);
        this.reloadTimer.setDelay(reloadIntervalMillis);
        this.reloadTimer.setInterval(reloadIntervalMillis);
        this.reloadTimer.addListener(new Timer.TimerListener() {
            @Override
            public void onTimeout(Timer timer) {
                // reload() resets lastLoadSucceeded before reading, so the flag tested next
                // reflects only this timeout's load.
                reload();
                if (lastLoadSucceeded) {
                    Log.debugTag("DB", J18N.tr("DB was automatically reloaded"));
                    callAutoReloadListeners();
                }
            }
        });
    }

    public final EventLoop getEventLoop() {
        return this.reloadTimer.getEventLoop();
    }

    public final File getTxtDbFile() {
        return this.txtDbFile;
    }

    public final long getReloadIntervalMillis() {
        return this.reloadTimer.getInterval();
    }

    @Override
    public Product.ProductTableDefinition getTableDefinition() {
        return this.tableDef;
    }

    @Override
    public Product get(String barcode) {
        // Served from memory and never touches the file. Returns null for an unknown barcode.
        return this.map.get(barcode);
    }

    @Override
    public List<Product> getAll() {
        // Returns the same object on every call, and its contents change under the caller on each
        // reload.
        return this.readOnlyList;
    }

    @Override
    public void delete(Product product) {
        throw new UnsupportedOperationException("DAO is read-only");
    }

    @Override
    public void save(Product product) {
        throw new UnsupportedOperationException("DAO is read-only");
    }

    private String readCol(String[] cols, int index) {
        // Guards lines with fewer columns: for "123|Milk", index 2 gives null. split drops
        // trailing empty strings, so "123|Milk||" also yields only two columns.
        if (index > (cols.length - 1)) {
            return null;
        }
        return cols[index].trim(); // Remove espaços em branco ao redor do valor da coluna
    }

    @Override
    public void reload() {
        // Forces a full reread even when the DAO is already initialized.
        init(true);
    }

    private void init(boolean force) {
        if (force || !this.initialized) {
            // The old contents are replaced only after the whole file is read, so if the read fails
            // the DAO keeps them; a failed first load also leaves initialized false and the timer
            // never started.
            this.lastLoadSucceeded = false;
            final Map<String, Product> newMap = new LinkedHashMap<>();
            final List<Product> newList = new LinkedList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.txtDbFile.getAbsolutePath()), StandardCharsets.UTF_8))) {
                String line;
                // mark(1) lets the single read below be undone when the first character is not a
                // byte order mark. That includes an empty file, where read returns -1.
                reader.mark(1);
                if (reader.read() != 0xFEFF) { // Pula BOM
                    reader.reset();
                }
                while ((line = reader.readLine()) != null) {
                    // Blank lines, and lines whose first non-blank character is #, are treated as
                    // comments.
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        Product product = new Product();
                        // split takes a regex, so the pipe is quoted to match literally. For
                        // example, "789|Rice 1kg|12,90" gives three columns, and price 2 reads as
                        // null.
                        String[] cols = line.split(Pattern.quote("|"));
                        product.setBarcode(readCol(cols, COL_BARCODE)).setDescription(readCol(cols, COL_DESCRIPTION))
                                .setPrice1(readCol(cols, COL_PRICE1)).setPrice2(readCol(cols, COL_PRICE2));
                        // A product read from the file counts as already persisted and unchanged.
                        product.setLinked(true);
                        product.setModified(false);
                        // A line with a blank barcode column is skipped. A missing description or
                        // price1 reads back as empty text.
                        if (product.getBarcode() == null) {
                            continue;
                        }
                        if (product.getBarcode().length() > MAX_BARCODE_LENGTH) {
                            Log.warningTag("DB", J18N.tr("The product was not saved! Maximum allowed barcode length: %s characters!", MAX_BARCODE_LENGTH));
                            continue;
                        }
                        if (product.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
                            Log.warningTag("DB", J18N.tr("The product was not saved! Maximum allowed description length: %s characters!", MAX_DESCRIPTION_LENGTH));
                            continue;
                        }
                        if (product.getPrice1().length() > MAX_PRICE_1_LENGTH) {
                            Log.warningTag("DB", J18N.tr("The product was not saved! Maximum allowed price 1 length: %s characters!", MAX_PRICE_1_LENGTH));
                            continue;
                        }
                        if ((product.getPrice2() != null) && (product.getPrice2().length() > MAX_PRICE_2_LENGTH)) {
                            Log.warningTag("DB", J18N.tr("The product was not saved! Maximum allowed price 2 length: %s characters!", MAX_PRICE_2_LENGTH));
                            continue;
                        }
                        // When a barcode repeats, the later line replaces the earlier one in both
                        // the map and the list, keeping its position.
                        final Product oldProduct = newMap.put(product.getBarcode(), product);
                        if (oldProduct == null) {
                            newList.add(product);
                        }
                        else {
                            newList.set(newList.indexOf(oldProduct), product);
                            Log.warningTag("DB", J18N.tr("Duplicate barcode found (%s). Old entry (%s) will be replaced by new one (%s)", product.getBarcode(), oldProduct.toString(), product.toString()));
                        }
                    }
                }
                // The map and list are refilled one after the other, so get() and getAll() agree
                // once the load finishes.
                map.clear();
                map.putAll(newMap);
                list.clear();
                list.addAll(newList);
                // Called on every successful load, including reloads fired by the timer itself.
                this.reloadTimer.start();
                this.initialized = true;
                this.lastLoadSucceeded = true;
            }
            catch (UnsupportedEncodingException e) {
                // The two narrower catches are IOException subclasses and must stay before it.
                // Each path only prints the trace, which leaves lastLoadSucceeded false, so the
                // timer callback skips notification.
                e.printStackTrace();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void init() {
        // Loads at most once successfully. After a failed attempt, a later call retries the read.
        init(false);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void close() {
        // Stops automatic reloads. Data already loaded stays available through get and getAll.
        this.reloadTimer.stop();
    }

    private void callAutoReloadListeners() {
        // The subclass hook runs before the registered listeners, which follow in registration
        // order.
        onAutoReload();
        for (AutoReloadListener listener : this.autoReloadListeners) {
            listener.onAutoReload(this);
        }
    }

    public void addAutoReloadListener(AutoReloadListener listener) {
        // Null listeners, and listeners already registered (compared by equals), are ignored.
        if (listener != null) {
            if (!this.autoReloadListeners.contains(listener)) {
                this.autoReloadListeners.add(listener);
            }
        }
    }

    /**
     * Empty hook for subclasses, called after each successful automatic reload.
     */
    protected void onAutoReload() {
    }

    public static interface AutoReloadListener {
        public void onAutoReload(TextDbProductDao dao);
    }
}
