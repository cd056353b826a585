/*
 * Keeps the server's settings in one Properties map backed by config.properties in the application
 * directory, and provides typed getters, setters and terminal-group storage over that map. When
 * the class is first loaded it checks the config path, runs the one-time version and migration
 * step, copies the bundled user manual out, and builds the display defaults for each terminal
 * type. The first getInstance call creates the singleton, which reads the file and fills any
 * absent key with its default. Every public setter and removeProperty then writes the whole map
 * back to disk at once. Booleans are stored as "1"/"0", encrypted values go through CryptoUtil,
 * and terminal groups are keys starting with "Group" whose values are MAC addresses joined by a
 * delimiter.
 */
package br.com.alvonia.tc.server;

import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.CryptoUtil;
import br.com.alvonia.tc.server.util.NamedColor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class ApplicationSettings {

    /**
     * A key that starts with this prefix is treated as a terminal group by getTerminalGroups, and
     * the rest of the key is the group name; for example "GroupLobby" holds group "Lobby". None of
     * the other keys declared here start with it.
     */
    private static final String GROUP_PREFIX = "Group";
    /**
     * Passed to String.split as a regex, but it has no regex metacharacters, so it matches
     * literally; "AA#@#BB" splits into two MACs.
     */
    private static final String MAC_DELIMITER = "#@#";
    /**
     * getBoolean accepts only these two strings; any other stored text for a boolean key throws.
     */
    private static final String VALUE_BOOL_TRUE = "1";
    private static final String VALUE_BOOL_FALSE = "0";

    /**
     * Assigned in the static block only after the path is checked, so it is never a directory or
     * other non-file entry while the program runs.
     */
    public static final File CONFIG_FILE;

    public static final String KEY_PASSWORD = "PASSWORD";
    public static final String KEY_LOCALE = "LOCALE";
    public static final String KEY_MINIMIZE_TO_TRAY = "MINIMIZE_TO_TRAY";
    public static final String KEY_LOCK_ON_MINIMIZE = "LOCK_ON_MINIMIZE";
    public static final String DEFAULT_PASSWORD = "alvonia";
    public static final String DEFAULT_LOCALE = "pt-BR";
    public static final String DEFAULT_MINIMIZE_TO_TRAY = VALUE_BOOL_TRUE;
    public static final String DEFAULT_LOCK_ON_MINIMIZE = VALUE_BOOL_TRUE;
    
    public static final String KEY_AUTO_INIT_501 = "AUTO_INIT_501";
    public static final String KEY_AUTO_INIT_504 = "AUTO_INIT_504";
    public static final String KEY_AUTO_INIT_HTTP = "AUTO_INIT_HTTP";
    public static final String DEFAULT_AUTO_INIT_501 = VALUE_BOOL_TRUE;
    public static final String DEFAULT_AUTO_INIT_504 = VALUE_BOOL_TRUE;
    public static final String DEFAULT_AUTO_INIT_HTTP = VALUE_BOOL_TRUE;
    
    public static final String KEY_LAST_PORT_501 = "LAST_PORT_501";
    public static final String KEY_LAST_PORT_504 = "LAST_PORT_504";
    public static final String KEY_LAST_PORT_HTTP = "LAST_PORT_HTTP";
    public static final String DEFAULT_LAST_PORT_501 = "6500";
    public static final String DEFAULT_LAST_PORT_504 = "16510";
    public static final String DEFAULT_LAST_PORT_HTTP = "8080";

    /**
     * Stored as DbMode.getConfigValue() by __putDefaults; the static block sets the default to
     * INTERNAL.
     */
    public static final String KEY_DB_MODE = "DB_MODE";
    public static final DbMode DEFAULT_DB_MODE;

    /**
     * This key and the DB connection keys below have no defaults in __putDefaults, so getProperty
     * returns null for them until they are set.
     */
    public static final String KEY_PATH_PRODUCT_TXT_DB = "PATH_FILE_PRODUCT";
    public static final String KEY_TXT_DB_RELOAD_INTERVAL_MIN = "TXT_DB_RELOAD_INTERVAL_MIN";
    public static final String DEFAULT_TXT_DB_RELOAD_INTERVAL_MIN = "10";
    // DB CONFIG
    public static final String KEY_DB_PATH_JAR = "DB_PATH_JAR";
    public static final String KEY_DB_DRIVER = "DB_DRIVER";
    public static final String KEY_DB_URL = "DB_URL";
    public static final String KEY_DB_USER = "DB_USER";
    public static final String KEY_DB_PASSWORD = "DB_PASSWORD";
    public static final String KEY_DB_PRODUCT_TABLE_NAME = "DB_PRODUCT_TABLE_NAME";
    public static final String KEY_DB_COL_BARCODE = "DB_COL_BARCODE";
    public static final String KEY_DB_COL_DESCRIPITION = "DB_COL_DESCRIPITION";
    public static final String KEY_DB_COL_PRICE1 = "DB_COL_PRICE1";
    public static final String KEY_DB_COL_PRICE2 = "DB_COL_PRICE2";

    public static final String DEFAULT_DB_PRODUCT_TABLE_NAME = "PRODUCTS";
    public static final String DEFAULT_DB_COL_BARCODE = "BARCODE";
    public static final String DEFAULT_DB_COL_DESCRIPTION = "DESCRIPTION";
    public static final String DEFAULT_DB_COL_PRICE1 = "PRICE_1";
    public static final String DEFAULT_DB_COL_PRICE2 = "PRICE_2";

    /**
     * Each of these keys holds the string form of an Exhibition or ExhibitionParam, written by
     * getPropertyString and read back through the String constructors.
     */
    public static final String KEY_DEFAULT_EXHIB_TC504 = "DEFAULT_EXHIB_TC504";
    public static final String KEY_DEFAULT_EXHIB_TC506M = "DEFAULT_EXHIB_TC506M";
    public static final String KEY_DEFAULT_EXHIB_TC508 = "DEFAULT_EXHIB_TC508";
    public static final String KEY_DEFAULT_EXHIB_TC406 = "DEFAULT_EXHIB_TC406";
    public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504 = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504";
    public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M";
    public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508 = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508";
    public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406 = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406";
    /**
     * Built in the static block rather than inline, and read by __putDefaults and by the static
     * __getDefaultExhibition fallback.
     */
    public static final Exhibition DEFAULT_EXHIBITION_TC504;
    public static final Exhibition DEFAULT_EXHIBITION_TC506M;
    public static final Exhibition DEFAULT_EXHIBITION_TC508;
    public static final Exhibition DEFAULT_EXHIBITION_TC406;
    public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504;
    public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M;
    public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508;
    public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406;

    public static final String KEY_LABEL1 = "LABEL1";
    public static final String KEY_LABEL2 = "LABEL2";
    public static final String KEY_LABEL_NOT_FOUND = "LABEL_NOT_FOUND";
    public static final String KEY_CURRENCY = "CURRENCY";

    public static final String DEFAULT_LABEL1 = "Price";
    public static final String DEFAULT_NULL_LABEL1 = "";
    public static final String DEFAULT_LABEL2 = "Custom price";
    public static final String DEFAULT_LABEL_NOT_FOUND = "Not found";
    public static final String DEFAULT_CURRENCY = "";

    public static final String KEY_SHOW_TERMINAL_TYPE = "SHOW_TERMINAL_TYPE";
    public static final String KEY_SHOW_TERMINAL_NAME = "SHOW_TERMINAL_NAME";

    public static final String DEFAULT_SHOW_TERMINAL_TYPE = VALUE_BOOL_TRUE;
    public static final String DEFAULT_SHOW_TERMINAL_NAME = VALUE_BOOL_TRUE;
    /**
     * Passed as the skipAutoSaveCheck argument by internal callers so that __load and __save run.
     * Because it is true, setProperty also saves the file after every change.
     */
    private static final boolean AUTO_SAVE = true;

    static {
        // Runs once when the class is loaded, before any instance exists, so failures here happen
        // during class initialization.
        File configFile = new File(Application.APP_DIR, "config.properties");
        // A missing file is fine because defaults are written on first load, but an existing path
        // that is not a regular file, such as a directory, stops the process with exit status 1.
        if (configFile.exists() && !configFile.isFile()) {
            RuntimeException ex = new RuntimeException(String.format("Cannot access config file: %s", configFile.getAbsolutePath()));
            ex.printStackTrace();
            System.exit(1);
        }
        CONFIG_FILE = configFile;
        try {
            // Called before the DEFAULT_* fields below are assigned, so the version and migration
            // step cannot rely on them. An IOException here is printed and startup goes on, but
            // any unchecked exception escapes the static block and the class fails to initialize.
            ApplicationSettings.generateVersionFile();
            // Copies the bundled manual into the application directory in 1024-byte chunks on
            // every startup, overwriting any earlier copy; the loop stops when read returns -1 at
            // end of stream.
            InputStream in = ApplicationSettings.class.getResourceAsStream("/Alvonia_Manual_Do_Usuario_v1.0.pdf");
            File manualFileNew = new File(Application.APP_DIR.getAbsolutePath() + File.separator + "Alvonia_Manual_Do_Usuario_v1.0.pdf");
            FileOutputStream out = new FileOutputStream(manualFileNew);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        DEFAULT_DB_MODE = DbMode.INTERNAL;
        // Each Exhibition has a background colour, media type, media string and six
        // ExhibitionParam entries with two coordinates, a font, a size and two colours. The TC504
        // entries use font family names, while the TC506M and TC406 entries name .ttf files.
        DEFAULT_EXHIBITION_TC504 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
                new ExhibitionParam((short) 25, (short) 60, "DejaVu Sans", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 25, (short) 25, "DejaVu Sans", (short) 16, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 25, (short) 170, "DejaVu Sans Bold", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 170, (short) 170, "DejaVu Sans Bold", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 25, (short) 115, "DejaVu Sans", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 170, (short) 115, "DejaVu Sans", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));
        DEFAULT_EXHIBITION_TC506M = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
                new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 30, (short) 75, "DejaVuSans.ttf", (short) 16, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 30, (short) 170, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 250, (short) 170, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 30, (short) 145, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 245, (short) 145, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));
        DEFAULT_EXHIBITION_TC406 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
                new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 0, (short) 0, "", (short) 0, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 0, (short) 0, "", (short) 0, NamedColor.GREY, NamedColor.TRANSPARENT),
                new ExhibitionParam((short) 0, (short) 0, "", (short) 0, NamedColor.GREY, NamedColor.TRANSPARENT));
        // The TC508 defaults are the TC506M layout with all six text parameters switched to this
        // font, so changing TC506M positions also moves TC508.
        final String defaultAndroidFond = "Roboto";
        DEFAULT_EXHIBITION_TC508 = DEFAULT_EXHIBITION_TC506M.clone();
        DEFAULT_EXHIBITION_TC508.getDescription().setFont(defaultAndroidFond);
        DEFAULT_EXHIBITION_TC508.getBarcode().setFont(defaultAndroidFond);
        DEFAULT_EXHIBITION_TC508.getPrice1().setFont(defaultAndroidFond);
        DEFAULT_EXHIBITION_TC508.getPrice2().setFont(defaultAndroidFond);
        DEFAULT_EXHIBITION_TC508.getLabel1().setFont(defaultAndroidFond);
        DEFAULT_EXHIBITION_TC508.getLabel2().setFont(defaultAndroidFond);

        // The three not-found params differ in their second coordinate and their font; TC508 again
        // reuses the TC506M values with the Roboto font.
        DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504 = new ExhibitionParam((short) -1, (short) -1, "DejaVu Sans Bold", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
        DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M = new ExhibitionParam((short) -1, (short) 30, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
        DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406 = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);

        DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508 = DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M.clone();
        DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508.setFont(defaultAndroidFond);
    }

    /**
     * Returns the built-in layout used when the stored key is missing. A null terminalType throws
     * NullPointerException from the enum switch, and any type not listed gives null.
     */
    private static Exhibition __getDefaultExhibition(TerminalType terminalType) {
        switch (terminalType) {
            case TC_504:
                return DEFAULT_EXHIBITION_TC504;
            case TC_506_MIDIA:
                return DEFAULT_EXHIBITION_TC506M;
            case TC_508:
                return DEFAULT_EXHIBITION_TC508;
            case TC_406:
                return DEFAULT_EXHIBITION_TC406;
            default:
                return null;
        }
    }

    /**
     * Works like __getDefaultExhibition but for the single parameter used for the not-found text;
     * unlisted types give null.
     */
    private static ExhibitionParam __getNotFoundExhibitionParam(TerminalType terminalType) {
        switch (terminalType) {
            case TC_504:
                return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504;
            case TC_506_MIDIA:
                return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M;
            case TC_508:
                return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508;
            case TC_406:
                return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406;
            default:
                return null;
        }
    }

    /**
     * Writes the value only if asked to replace or if the key is absent. __putDefaults passes
     * false, so a stored "en-US" locale survives while a missing locale becomes the default.
     */
    private static void __setProperty(Properties properties, String key, String value, boolean replaceExisting) {
        if (replaceExisting || !properties.containsKey(key)) {
            properties.setProperty(key, value);
        }
    }

    private static String __encrypt(char[] value) {
        return CryptoUtil.encrypt(value);
    }

    private static String __encrypt(String value) {
        return CryptoUtil.encrypt(value);
    }

    private static String __decrypt(String value) {
        return CryptoUtil.decrypt(value);
    }

    /**
     * Creates the instance on first call, which loads or creates the config file; later calls
     * return the same object.
     */
    public static ApplicationSettings getInstance() {
        if (singleton == null) {
            singleton = new ApplicationSettings();
        }
        return singleton;
    }

    private static ApplicationSettings singleton = null;

    /**
     * Holds all settings as strings; it is the only state of the instance and is written to
     * CONFIG_FILE in full on each save.
     */
    private final Properties properties = new Properties();

    private ApplicationSettings() {
        __load(AUTO_SAVE);
    }

    /**
     * The guard throws unless the caller passes true, so only the constructor, through AUTO_SAVE,
     * can load; the public load() always gets IllegalStateException. Clearing first means a load
     * never keeps keys from the earlier map.
     */
    private void __load(boolean skipAutoSaveCheck) {
        if (!skipAutoSaveCheck) {
            throw new IllegalStateException("AUTO_SAVE is enabled");
        }
        properties.clear();
        File configFile = CONFIG_FILE;
        if (configFile.exists()) {
            try {
                // getCanonicalPath can throw IOException, which is rethrown unchecked and aborts
                // construction.
                Log.debug("Loading application settings %s", configFile.getCanonicalPath());
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            try (FileInputStream fis = new FileInputStream(CONFIG_FILE)) {
                properties.load(fis);
                // Fills keys missing from an existing file in memory only; save is false, so the
                // file is not rewritten until the next setter or removal.
                __putDefaults(false);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            // With no file, each of the 31 default writes saves the whole map, so the first run
            // creates config.properties and rewrites it once per default.
            __putDefaults(true);
        }
    }

    /**
     * Never overwrites a stored value. The password default is stored encrypted so that
     * getEncryptedProperty can decrypt it like a user-set password.
     */
    private void __putDefaults(boolean save) {
        __setProperty(KEY_PASSWORD, __encrypt(DEFAULT_PASSWORD), false, save);
        __setProperty(KEY_LOCALE, DEFAULT_LOCALE, false, save);
        __setProperty(KEY_MINIMIZE_TO_TRAY, DEFAULT_MINIMIZE_TO_TRAY, false, save);
        __setProperty(KEY_LOCK_ON_MINIMIZE, DEFAULT_LOCK_ON_MINIMIZE, false, save);

        __setProperty(KEY_AUTO_INIT_501, DEFAULT_AUTO_INIT_501, false, save);
        __setProperty(KEY_AUTO_INIT_504, DEFAULT_AUTO_INIT_504, false, save);
        __setProperty(KEY_AUTO_INIT_HTTP, DEFAULT_AUTO_INIT_HTTP, false, save);

        __setProperty(KEY_LAST_PORT_501, DEFAULT_LAST_PORT_501, false, save);
        __setProperty(KEY_LAST_PORT_504, DEFAULT_LAST_PORT_504, false, save);
        __setProperty(KEY_LAST_PORT_HTTP, DEFAULT_LAST_PORT_HTTP, false, save);

        __setProperty(KEY_DB_MODE, DEFAULT_DB_MODE.getConfigValue(), false, save);

        __setProperty(KEY_TXT_DB_RELOAD_INTERVAL_MIN, DEFAULT_TXT_DB_RELOAD_INTERVAL_MIN, false, save);

        __setProperty(KEY_DB_PRODUCT_TABLE_NAME, DEFAULT_DB_PRODUCT_TABLE_NAME, false, save);
        __setProperty(KEY_DB_COL_BARCODE, DEFAULT_DB_COL_BARCODE, false, save);
        __setProperty(KEY_DB_COL_DESCRIPITION, DEFAULT_DB_COL_DESCRIPTION, false, save);
        __setProperty(KEY_DB_COL_PRICE1, DEFAULT_DB_COL_PRICE1, false, save);
        __setProperty(KEY_DB_COL_PRICE2, DEFAULT_DB_COL_PRICE2, false, save);

        __setProperty(KEY_DEFAULT_EXHIB_TC504, DEFAULT_EXHIBITION_TC504.getPropertyString(), false, save);
        __setProperty(KEY_DEFAULT_EXHIB_TC506M, DEFAULT_EXHIBITION_TC506M.getPropertyString(), false, save);
        __setProperty(KEY_DEFAULT_EXHIB_TC406, DEFAULT_EXHIBITION_TC406.getPropertyString(), false, save);
        __setProperty(KEY_DEFAULT_EXHIB_TC508, DEFAULT_EXHIBITION_TC508.getPropertyString(), false, save);

        __setProperty(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504, DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504.getPropertyString(), false, save);
        __setProperty(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M, DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M.getPropertyString(), false, save);
        __setProperty(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406, DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406.getPropertyString(), false, save);
        __setProperty(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508, DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508.getPropertyString(), false, save);

        __setProperty(KEY_LABEL1, DEFAULT_LABEL1, false, save);
        __setProperty(KEY_LABEL2, DEFAULT_LABEL2, false, save);
        __setProperty(KEY_LABEL_NOT_FOUND, DEFAULT_LABEL_NOT_FOUND, false, save);
        __setProperty(KEY_CURRENCY, DEFAULT_CURRENCY, false, save);

        __setProperty(KEY_SHOW_TERMINAL_NAME, DEFAULT_SHOW_TERMINAL_NAME, false, save);
        __setProperty(KEY_SHOW_TERMINAL_TYPE, DEFAULT_SHOW_TERMINAL_TYPE, false, save);
    }

    /**
     * The order matters: the map is updated before saving, so the file written always includes
     * this value.
     */
    private void __setProperty(String key, String value, boolean replaceExisting, boolean save) {
        __setProperty(properties, key, value, replaceExisting);
        if (save) {
            __save(true);
        }
    }

    /**
     * Same guard as __load: only callers passing true can write. FileOutputStream truncates the
     * file, and store then writes every entry with no header comment.
     */
    private void __save(boolean skipAutoSaveCheck) {
        if (!skipAutoSaveCheck) {
            throw new IllegalStateException("AUTO_SAVE is enabled");
        }
        // An IOException here, for example a read-only directory, becomes a RuntimeException and
        // reaches the caller of the setter.
        try (FileOutputStream fos = new FileOutputStream(CONFIG_FILE)) {
            properties.store(fos, null);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Always throws IllegalStateException, because __load is given false.
     */
    public void load() {
        __load(false);
    }

    /**
     * Always throws IllegalStateException, because __save is given false.
     */
    public void save() {
        __save(false);
    }

    /**
     * Replaces any existing value and, with AUTO_SAVE true, writes the whole file before
     * returning.
     */
    public void setProperty(String key, String value) {
        __setProperty(key, value, true, AUTO_SAVE);
    }

    /**
     * Stores the decimal text, for example 6500 becomes "6500", which getInt parses back.
     */
    public void setProperty(String key, int value) {
        setProperty(key, "" + value);
    }

    /**
     * Maps true to "1" and false to "0", matching what getBoolean accepts.
     */
    public void setProperty(String key, boolean value) {
        setProperty(key, value ? VALUE_BOOL_TRUE : VALUE_BOOL_FALSE);
    }

    /**
     * A missing key returns defaultValue, because the default is turned into "1"/"0" first. A
     * stored "1" gives true, and a stored "true" or "" throws a RuntimeException that names the
     * key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key, defaultValue ? VALUE_BOOL_TRUE : VALUE_BOOL_FALSE);
        switch (value) {
            case VALUE_BOOL_TRUE:
                return true;
            case VALUE_BOOL_FALSE:
                return false;
            default:
                throw new RuntimeException(String.format("Invalid boolean property: %s => %s", key, value));
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * A missing key gives defaultValue, which may be null. A non-numeric value such as "abc" makes
     * Integer.parseInt throw NumberFormatException.
     */
    public Integer getInt(String key, Integer defaultValue) {
        final String strVal = getProperty(key);
        if (strVal == null) {
            return defaultValue;
        }
        return Integer.parseInt(strVal);
    }

    /**
     * Parses the stored string with the Exhibition(String) constructor and falls back to the
     * built-in object only when the key is absent.
     */
    private Exhibition __getDefaultExhibition(String key, Exhibition defaultValue) {
        String property = getProperty(key, null);
        if (property == null) {
            return defaultValue;
        }
        return new Exhibition(property);
    }

    /**
     * Because __putDefaults stores all four keys, the built-in fallback is reached only after the
     * key is removed. The result is a new Exhibition parsed on every call, while the fallback is
     * the shared static instance.
     */
    public Exhibition getDefaultExhibition(TerminalType terminalType) {
        final Exhibition defaultValue = __getDefaultExhibition(terminalType);
        switch (terminalType) {
            case TC_504:
                return __getDefaultExhibition(KEY_DEFAULT_EXHIB_TC504, defaultValue);
            case TC_506_MIDIA:
                return __getDefaultExhibition(KEY_DEFAULT_EXHIB_TC506M, defaultValue);
            case TC_508:
                return __getDefaultExhibition(KEY_DEFAULT_EXHIB_TC508, defaultValue);
            case TC_406:
                return __getDefaultExhibition(KEY_DEFAULT_EXHIB_TC406, defaultValue);
            default:
                return null;
        }
    }

    /**
     * Same pattern as the Exhibition lookup, using the ExhibitionParam(String) constructor.
     */
    private ExhibitionParam __getNotFoundExhibitionParam(String key, ExhibitionParam defaultValue) {
        String property = getProperty(key, null);
        if (property == null) {
            return defaultValue;
        }
        return new ExhibitionParam(property);
    }

    /**
     * Unlisted terminal types return null, and so does the fallback lookup above.
     */
    public ExhibitionParam getNotFoundExhibitionParam(TerminalType terminalType) {
        final ExhibitionParam defaultValue = __getNotFoundExhibitionParam(terminalType);
        switch (terminalType) {
            case TC_504:
                return __getNotFoundExhibitionParam(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504, defaultValue);
            case TC_506_MIDIA:
                return __getNotFoundExhibitionParam(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M, defaultValue);
            case TC_508:
                return __getNotFoundExhibitionParam(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508, defaultValue);    
            case TC_406:
                return __getNotFoundExhibitionParam(KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406, defaultValue);
            default:
                return null;
        }
    }

    /**
     * Encrypts the characters with CryptoUtil and saves the ciphertext through setProperty, so the
     * file never holds the plain value given here.
     */
    public void setEncryptedProperty(String key, char[] value) {
        setProperty(key, __encrypt(value));
    }

    public void setEncryptedProperty(String key, String value) {
        setProperty(key, CryptoUtil.encrypt(value));
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * The default is returned as given, without decryption; a stored value is always passed
     * through CryptoUtil.decrypt.
     */
    public String getEncryptedProperty(String key, String defaultValue) {
        String property = getProperty(key, null);
        if (property == null) {
            return defaultValue;
        }
        return __decrypt(property);
    }

    public final String getEncryptedProperty(String key) {
        return getEncryptedProperty(key, null);
    }

    // Group Terminals Functions
    public void removeProperty(String key) {
        // Saves at once, so removing a group or setting takes effect on disk immediately; removing
        // a key that is not present still rewrites the file.
        properties.remove(key);
        __save(AUTO_SAVE);
    }

    /**
     * Keys are case sensitive, so the name must match the stored group name exactly.
     */
    public void removeTerminalGroup(String groupName) {
        removeProperty(GROUP_PREFIX + groupName);
    }

    /**
     * Builds a new TerminalGroup each time from the stored string, where each terminal carries
     * only its MAC address. A missing key gives null.
     */
    public TerminalGroup getTerminalGroup(String groupName) {
        final String key = GROUP_PREFIX + groupName;
        String value = getProperty(key);
        if (value == null) {
            return null;
        }
        TerminalGroup group = new TerminalGroup();
        group.setName(groupName);
        String[] macList = value.split(MAC_DELIMITER);
        for (String mac : macList) {
            // Skips empty pieces, so a group saved with no terminals, stored as "", reads back
            // with zero terminals instead of one blank MAC.
            if (!mac.isEmpty()) {
                final GenericTc tc = new GenericTc();
                tc.setMacAddress(mac);
                group.addTerminal(tc);
            }
        }
        return group;
    }

    /**
     * Scans every property key, so each call rebuilds all groups from the map. The order follows
     * the Properties hash order, not the order in which groups were added.
     */
    public List<TerminalGroup> getTerminalGroups() {
        List<TerminalGroup> groupList = new LinkedList<>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            final String key = (String) entry.getKey();
            if (key.startsWith(GROUP_PREFIX)) {
                final String groupName = key.substring(GROUP_PREFIX.length());
                groupList.add(getTerminalGroup(groupName));
            }
        }
        return groupList;
    }

    /**
     * Joins the MACs with the delimiter and no trailing separator, for example [AA, BB] gives
     * "AA#@#BB". A group with the same name is replaced, and the file is saved.
     */
    public void addTerminalGroup(TerminalGroup group) {
        StringBuilder valueBuilder = new StringBuilder();
        int i = 0;
        for (GenericTc tc : group.getTerminals()) {
            if (i > 0) {
                valueBuilder.append(MAC_DELIMITER);
            }
            valueBuilder.append(tc.getMacAddress());
            i++;
        }
        setProperty(GROUP_PREFIX + group.getName(), valueBuilder.toString());
    }

    /**
     * Compares each MAC ignoring case across all groups, so "aa:bb" matches a stored "AA:BB". It
     * returns true on the first match.
     */
    public boolean verifyHasGroup(String mac) {
        List<TerminalGroup> groupList = getTerminalGroups();
        for (TerminalGroup terminalGroup : groupList) {
            for (GenericTc terminal : terminalGroup.getTerminals()) {
                if (terminal.getMacAddress().equalsIgnoreCase(mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Group names are compared ignoring case here, so "lobby" also finds a group stored as
     * "Lobby"; the MAC is matched ignoring case as well.
     */
    public boolean isFromGroup(String nameGroup, String mac) {
        List<TerminalGroup> groupList = getTerminalGroups();
        for (TerminalGroup terminalGroup : groupList) {
            if (terminalGroup.getName().equalsIgnoreCase(nameGroup)) {
                for (GenericTc terminal : terminalGroup.getTerminals()) {
                    if (terminal.getMacAddress().equalsIgnoreCase(mac)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing once version.txt exists, so the DAO setup and table change run only on a start
     * where that file is missing. It is called from the static initializer during class loading.
     */
    public static void generateVersionFile() {
        final File versionFile = new File(Application.APP_DIR, "version.txt");
        if (!versionFile.exists()) {
            BufferedWriter fr;
            try {
                // The exhibition DAO is initialized here, before Exhibition.getCurrentDao is read,
                // so that the migration has a DAO to run against.
                Application.__initExhibitionDao();
                Exhibition.H2ExhibitionDao ex = Exhibition.getCurrentDao();
                // The version file is created only after alterTableToCascade completes, so if that
                // call throws no file is left and the migration runs again on the next start.
                ex.alterTableToCascade();
                fr = new BufferedWriter(new FileWriter(new File(Application.APP_DIR, "version.txt")));
                fr.write(Application.VERSION);
                fr.close();
            } catch (IOException e) {
                // An IOException is only printed, and no version file is left if it happens before
                // the write, so the whole step is tried again on the next start.
                e.printStackTrace();
            }
        }
    }
}
