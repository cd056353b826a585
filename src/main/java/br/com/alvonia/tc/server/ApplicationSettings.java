/*
 * Holds the application's key/value settings in memory and mirrors them to a config.properties
 * file in the application directory. Class loading first prepares that directory by writing a
 * version file and copying bundled resources. It then builds the built-in display layouts for each
 * terminal type. A lazily created single instance loads the file and fills in any missing
 * defaults. Every internal change rewrites the whole file straight away. Callers read values as
 * strings, booleans, ints, encrypted strings, parsed Exhibition layouts or terminal groups, with
 * stored values taking precedence over the built-in constants.
 */
package br.com.alvonia.tc.server;

import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.customer.audio.online.util.Paths;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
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

public class ApplicationSettings {

  /**
   * Prefix of the property keys that hold terminal groups. A group named "Front" is stored under
   * "GroupFront", and getTerminalGroups treats any key starting with this prefix as a group.
   */
  private static final String GROUP_PREFIX = "Group";
  /**
   * Separator between the MAC addresses in a group's stored value. String.split reads it as a
   * regular expression, but it contains no special characters, so it matches literally.
   */
  private static final String MAC_DELIMITER = "#@#";

  /**
   * Booleans are stored as "1" and "0" rather than "true" and "false". getBoolean accepts only
   * these two strings.
   */
  private static final String VALUE_BOOL_TRUE = "1";
  private static final String VALUE_BOOL_FALSE = "0";

  /**
   * Assigned exactly once, in the static block below, before any instance can read or write it.
   */
  public static final File CONFIG_FILE;
  public static final int TIME_QUERY_STANDARD_G2 = 5;

  public static final int TIME_QUERY_STANDARD_TC_506_S = 5;

  public static final int TIME_QUERY_STANDARD_TC_506_E = 5;
  public static final int TIME_QUERY_STANDARD_G2_E = 5;

  static {
    // The static initializers run in textual order. While this block runs, the Exhibition and
    // ExhibitionParam defaults declared further down are still null. The string constants are
    // compile-time constants and are already usable.
    File configFile = new File(Application.APP_DIR, "config.properties");
    // A path that exists but is not a regular file, such as a directory named config.properties,
    // cannot be read or written as properties. The process is ended with status 1 before anything
    // else is initialized.
    if (configFile.exists() && !configFile.isFile()) {
      RuntimeException ex = new RuntimeException(String.format("Cannot access config file: %s", configFile.getAbsolutePath()));
      ex.printStackTrace();
      System.exit(1);
    }

    // The path is stored even when the file does not exist yet. load() then falls back to writing
    // the defaults, which creates the file.
    CONFIG_FILE = configFile;

    // All the steps below share one IOException handler. A failure in any step prints the trace
    // and skips the remaining steps, but the class still finishes loading.
    try {
      // Runs before the resource copies. Once version.txt exists, later starts skip its work
      // entirely.
      generateVersionFile();



      // getResourceAsStream returns null when the resource is not on the classpath. The read in
      // the loop below would then throw NullPointerException, which the IOException handler does
      // not catch, so class initialization would fail.
      InputStream input = ApplicationSettings.class.getResourceAsStream("/Alvonia_Manual_Do_Usuario_v2.6.0.pdf");
      File manualFileNew = new File(Application.APP_DIR.getAbsolutePath() + File.separator + "Alvonia_Manual_Do_Usuario_v2.6.0.pdf");

      // FileOutputStream truncates an existing file, so each class load rewrites the manual copy
      // from the bundled resource.
      FileOutputStream out = new FileOutputStream(manualFileNew);
      byte[] buf = new byte[1024];
      int len ;

      // Copies in 1024-byte chunks until read returns -1 at end of stream. A 2500-byte resource
      // takes three writes: 1024, 1024 and 452 bytes.
      while ((len = input.read(buf)) > 0) {
        out.write(buf, 0, len);
      }

      input.close();
      out.close();


      // Runs between the two copies, so it happens only if the manual copy did not throw.
      GenerateAudioImpl.init();


      // The same chunked copy, here for the bundled executable, written to the location given by
      // Paths.LOCAL_FFMPEG. This overwrites any existing file at that path on each class load.
      InputStream inputFFMPEG = ApplicationSettings.class.getResourceAsStream("/ffmpeg.exe");
      File ffmpeg = new File(Paths.LOCAL_FFMPEG);

      FileOutputStream outputFF = new FileOutputStream(ffmpeg);
      byte[] bufFF = new byte[1024];
      int lenFF;
      while ((lenFF = inputFFMPEG.read(bufFF)) > 0) {
        outputFF.write(bufFF, 0, lenFF);
      }

      inputFFMPEG.close();
      outputFF.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Key names used in the properties file. Each KEY_ constant is usually paired with a DEFAULT_
   * constant that putDefaults stores when the key is missing.
   */
  public static final String KEY_PASSWORD = "PASSWORD";
  public static final String KEY_LOCALE = "LOCALE";
  public static final String KEY_MINIMIZE_TO_TRAY = "MINIMIZE_TO_TRAY";
  public static final String KEY_LOCK_ON_MINIMIZE = "LOCK_ON_MINIMIZE";

  /**
   * putDefaults stores this only in encrypted form. Read it back with getEncryptedProperty, not
   * getProperty.
   */
  public static final String DEFAULT_PASSWORD = "alvonia";
  public static final String DEFAULT_LOCALE = "pt-BR";
  /**
   * These boolean defaults use the "1" and "0" encoding, so they can be passed straight to
   * getProperty or stored as they are.
   */
  public static final String DEFAULT_MINIMIZE_TO_TRAY = VALUE_BOOL_TRUE;
  public static final String DEFAULT_LOCK_ON_MINIMIZE = VALUE_BOOL_FALSE;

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
   * The default mode is written as DbMode.getConfigValue(), not as the enum name. Any code reading
   * KEY_DB_MODE must map it back through the same value.
   */
  public static final String KEY_DB_MODE = "DB_MODE";
  public static final DbMode DEFAULT_DB_MODE = DbMode.INTERNAL;

  /**
   * This key and the DB_DRIVER through DB_PASSWORD keys get no entry in putDefaults. Reading them
   * with getProperty returns null until something sets them.
   */
  public static final String KEY_PATH_PRODUCT_TXT_DB = "PATH_FILE_PRODUCT";

  public static final String KEY_TXT_DB_RELOAD_INTERVAL_MIN = "TXT_DB_RELOAD_INTERVAL_MIN";

  public static final String DEFAULT_TXT_DB_RELOAD_INTERVAL_MIN = "10";
  public static final String KEY_DB_DRIVER = "DB_DRIVER";
  public static final String KEY_DB_URL = "DB_URL";
  public static final String KEY_DB_PATH_JAR = "DB_PATH_JAR";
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

  public static final String KEY_EXPORT_CSV_ENABLED = "EXPORT_CSV_ENABLED";
  public static final String KEY_EXPORT_CSV_TIME = "EXPORT_CSV_TIME";
  public static final String KEY_EXPORT_CSV_ERASE_DAYS = "EXPORT_CSV_ERASE_DAYS";

  public static final String DEFAULT_EXPORT_CSV_ENABLED = VALUE_BOOL_FALSE;
  public static final String DEFAULT_EXPORT_CSV_TIME = "00:05";
  public static final String DEFAULT_EXPORT_CSV_ERASE_DAYS = "60";

  public static final String KEY_DEFAULT_EXHIB_TC504 = "DEFAULT_EXHIB_TC504";
  public static final String KEY_DEFAULT_EXHIB_TC506M = "DEFAULT_EXHIB_TC506M";
  public static final String KEY_DEFAULT_EXHIB_TC508 = "DEFAULT_EXHIB_TC508";
  public static final String KEY_DEFAULT_EXHIB_TC406 = "DEFAULT_EXHIB_TC406";
  public static final String KEY_DEFAULT_EXHIB_TC505 = "DEFAULT_EXHIB_TC505";
  public static final String KEY_DEFAULT_EXHIB_TC507 = "DEFAULT_EXHIB_TC507";
  public static final String KEY_DEFAULT_EXHIB_GB600 = "DEFAULT_EXHIB_GB600";
  public static final String KEY_DEFAULT_EXHIB_GB601 = "DEFAULT_EXHIB_GB601";
  public static final String KEY_DEFAULT_EXHIB_TC506S = "DEFAULT_EXHIB_TC506S";
  public static final String KEY_DEFAULT_EXHIB_TC506E = "DEFAULT_EXHIB_TC506E";
  public static final String KEY_DEFAULT_EXHIB_TC406E = "DEFAULT_EXHIB_TC406E";
  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504";
  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M";
  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508";
  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406";
  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600";
  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601";

  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505";

  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507
    = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507";

  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S
      = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S";

  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E
      = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E";

  public static final String KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E
      = "DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E";


  public static final String KEY_DEFAULT_EXHIB_PARAM_DATAMATRIX_TC506M
    = "DEFAULT_EXHIB_PARAM_DATAMATRIX_TC506M";

  /**
   * Unlike the per-type layouts, its key is not stored by putDefaults. getDataMatrixExhibition
   * therefore returns this constant until the key is set explicitly.
   */
  public static final Exhibition DEFAULT_EXHIBITION_DATAMATRIX_TC506M;

  public static final Exhibition DEFAULT_EXHIBITION_TC504;
  public static final Exhibition DEFAULT_EXHIBITION_TC506M;
  public static final Exhibition DEFAULT_EXHIBITION_TC508;
  public static final Exhibition DEFAULT_EXHIBITION_TC406;
  public static final Exhibition DEFAULT_EXHIBITION_TC505;
  public static final Exhibition DEFAULT_EXHIBITION_TC507;
  public static final Exhibition DEFAULT_EXHIBITION_GB600;

  public static final Exhibition DEFAULT_EXHIBITION_GB601;

  public static final Exhibition DEFAULT_EXHIBITION_TC506S;

  public static final Exhibition DEFAULT_EXHIBITION_TC506E;

  public static final Exhibition DEFAULT_EXHIBITION_TC406E;

  /**
   * Single-parameter layouts, one per terminal type, served by getNotFoundExhibitionParam. Each
   * has -1 as its first number.
   */
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504;
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M;
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508;
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406;
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505;
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507;
  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600;

  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601;

  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S;

  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E;

  public static final ExhibitionParam DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E;

  static {
    // Each per-type layout is built from a background color, a media type, an empty string and six
    // ExhibitionParam entries. The entries are exposed as description, barcode, prices and labels,
    // as the TC508 font changes below show. putDefaults serializes these objects with
    // getPropertyString, and getDefaultExhibition parses stored strings back with new
    // Exhibition(String). Any change to these values therefore reaches only config files that do
    // not yet hold the key.
    DEFAULT_EXHIBITION_TC504 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
        new ExhibitionParam((short) 25, (short) 60, "DejaVu Sans", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 25, (short) 25, "DejaVu Sans", (short) 16, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 25, (short) 170, "DejaVu Sans Bold", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 170, (short) 170, "DejaVu Sans Bold", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 25, (short) 115, "DejaVu Sans", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 170, (short) 115, "DejaVu Sans", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    // This layout must be built before DEFAULT_EXHIBITION_TC508, because TC508 is produced by
    // cloning it further down.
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
        new ExhibitionParam((short) 30, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    DEFAULT_EXHIBITION_TC505 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 110, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 1, (short) 1, "", (short) 1, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 2, (short) 2, "", (short) 2, NamedColor.GREY, NamedColor.TRANSPARENT));

    DEFAULT_EXHIBITION_TC507 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 110, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 1, (short) 1, "", (short) 1, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 2, (short) 2, "", (short) 2, NamedColor.GREY, NamedColor.TRANSPARENT));

    // Matches the TC506M layout apart from the media type SERVER_IMAGE and the two entries placed
    // at 205 instead of 170. GB601 below differs from it only in using TERMINAL_IMAGE.
    DEFAULT_EXHIBITION_GB600 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.SERVER_IMAGE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "DejaVuSans.ttf", (short) 16, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 205, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 250, (short) 205, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 145, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 250, (short) 145, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    DEFAULT_EXHIBITION_GB601 = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.TERMINAL_IMAGE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "DejaVuSans.ttf", (short) 16, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 205, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 250, (short) 205, "DejaVuSans-Bold.ttf", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 145, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 250, (short) 145, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    DEFAULT_EXHIBITION_TC506S = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    DEFAULT_EXHIBITION_TC506E = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    DEFAULT_EXHIBITION_TC406E = new Exhibition(NamedColor.NAVY, Exhibition.MediaType.NONE, "",
        new ExhibitionParam((short) 30, (short) 40, "DejaVuSans.ttf", (short) 25, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 75, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 115, "", (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 30, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 180, (short) 80, "", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT));

    // TC508 reuses the TC506M layout with the Android default font
    String defaultAndroidFont = "Roboto";
    // Whether the setFont calls below also change DEFAULT_EXHIBITION_TC506M depends on how
    // Exhibition.clone copies its parameter objects.
    DEFAULT_EXHIBITION_TC508 = DEFAULT_EXHIBITION_TC506M.clone();
    DEFAULT_EXHIBITION_TC508.getDescription().setFont(defaultAndroidFont);
    DEFAULT_EXHIBITION_TC508.getBarcode().setFont(defaultAndroidFont);
    DEFAULT_EXHIBITION_TC508.getPrice1().setFont(defaultAndroidFont);
    DEFAULT_EXHIBITION_TC508.getPrice2().setFont(defaultAndroidFont);
    DEFAULT_EXHIBITION_TC508.getLabel1().setFont(defaultAndroidFont);
    DEFAULT_EXHIBITION_TC508.getLabel2().setFont(defaultAndroidFont);

    // For TC504 both leading numbers are -1. The other not-found parameters keep -1 only in the
    // first position and use 30 or 35 in the second.
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504 = new ExhibitionParam((short) -1, (short) -1, "DejaVu Sans Bold",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M = new ExhibitionParam((short) -1, (short) 30, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406 = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505 = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507 = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    // Built by cloning the TC506M not-found parameter, so it must stay after that assignment. Only
    // the font is replaced.
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508 = DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M.clone();
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508.setFont(defaultAndroidFont);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600 = new ExhibitionParam((short) -1, (short) 30, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601 = new ExhibitionParam((short) -1, (short) 30, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);
    DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E = new ExhibitionParam((short) -1, (short) 35, "DejaVuSans-Bold.ttf",
        (short) 30, NamedColor.GREY, NamedColor.TRANSPARENT);

    // Uses the Exhibition constructor that takes a background color followed by thirteen
    // parameters, with no media type or string argument.
    DEFAULT_EXHIBITION_DATAMATRIX_TC506M = new Exhibition(NamedColor.WHITE,
        new ExhibitionParam((short) 0, (short) 0, "DejaVuSans.ttf", (short) 32, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 70, "DejaVuSans-Bold.ttf", (short) 34, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 230, (short) 70, "DejaVuSans-Bold.ttf", (short) 34, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 115, "DejaVuSans.ttf", (short) 18, NamedColor.METALLIC, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 140, "DejaVuSans.ttf", (short) 16, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 165, "DejaVuSans.ttf", (short) 18, NamedColor.METALLIC, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 190, "DejaVuSans.ttf", (short) 16, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 240, (short) 165, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 240, (short) 190, "DejaVuSans.ttf", (short) 16, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 215, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 0, (short) 240, "DejaVuSans.ttf", (short) 16, NamedColor.BLACK, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 240, (short) 215, "DejaVuSans.ttf", (short) 18, NamedColor.GREY, NamedColor.TRANSPARENT),
        new ExhibitionParam((short) 240, (short) 240, "DejaVuSans.ttf", (short) 16, NamedColor.BLACK, NamedColor.TRANSPARENT));
  }

  public static final String KEY_LABEL1 = "LABEL1";
  public static final String KEY_LABEL2 = "LABEL2";
  public static final String KEY_LABEL_NOT_FOUND = "LABEL_NOT_FOUND";
  public static final String KEY_CURRENCY = "CURRENCY";

  /**
   * Unlike the label defaults, DEFAULT_NULL_LABEL1 is not written by putDefaults.
   */
  public static final String DEFAULT_LABEL1 = "Price";
  public static final String DEFAULT_NULL_LABEL1 = "";

  public static final String DEFAULT_LABEL2 = "Custom price";
  public static final String DEFAULT_LABEL_NOT_FOUND = "Not found";
  public static final String DEFAULT_CURRENCY = "";

  public static final String KEY_SHOW_TERMINAL_TYPE = "SHOW_TERMINAL_TYPE";
  public static final String KEY_SHOW_TERMINAL_NAME = "SHOW_TERMINAL_NAME";

  public static final String DEFAULT_SHOW_TERMINAL_TYPE = VALUE_BOOL_TRUE;
  public static final String DEFAULT_SHOW_TERMINAL_NAME = VALUE_BOOL_TRUE;

  private static final boolean AUTO_SAVE = true;

  /**
   * Maps a terminal type to its built-in layout constant. Types not listed fall to the default
   * branch and yield null.
   */
  private static Exhibition getDefaultValueExhibition
      (TerminalType terminalType) {
    switch (terminalType) {
      case TC_504:
        return DEFAULT_EXHIBITION_TC504;
      case TC_506_MIDIA:
        return DEFAULT_EXHIBITION_TC506M;
      case TC_508:
        return DEFAULT_EXHIBITION_TC508;
      case TC_406:
        return DEFAULT_EXHIBITION_TC406;
      case TC_505:
        return DEFAULT_EXHIBITION_TC505;
      case TC_507:
        return DEFAULT_EXHIBITION_TC507;
      case GB_600:
        return DEFAULT_EXHIBITION_GB600;
      case GB_601:
        return DEFAULT_EXHIBITION_GB601;
        case TC_506_S:
          return DEFAULT_EXHIBITION_TC506S;
      case TC_506_E:
        return DEFAULT_EXHIBITION_TC506E;
      case TC_406_E:
        return DEFAULT_EXHIBITION_TC406E;
      // A null here becomes the fallback in getDefaultExhibition. Even so, getDefaultExhibition
      // returns null itself for types outside its own switch.
      default:
        return null;
    }
  }

  /**
   * Only one DataMatrix layout exists, so no terminal type is taken.
   */
  private static Exhibition getDefaultDataMatrixValue () {
      return DEFAULT_EXHIBITION_DATAMATRIX_TC506M;
  }

  /**
   * Same mapping as getDefaultValueExhibition, but for the single not-found parameter. Unlisted
   * types give null.
   */
  private static ExhibitionParam getNotFoundValueExhibitionParam
      (TerminalType terminalType) {
    switch (terminalType) {
      case TC_504:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504;
      case TC_506_MIDIA:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M;
      case TC_508:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508;
      case TC_406:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406;
      case TC_505:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505;
      case TC_507:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507;
      case GB_600:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600;
      case GB_601:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601;
        case TC_506_S:
          return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S;
      case TC_506_E:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E;
      case TC_406_E:
        return DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E;
      default:
        return null;
    }
  }

  /**
   * Writes only when replacement is requested or the key is absent. With replaceExisting false, a
   * value already loaded from the file is kept. This lets putDefaults fill gaps without
   * overwriting user settings.
   */
  private static void setProperty(Properties properties, String key, String value, boolean replaceExisting) {
    if (replaceExisting || !properties.containsKey(key)) {
      properties.setProperty(key, value);
    }
  }

  /**
   * All encryption and decryption go through CryptoUtil. The stored text is whatever string
   * CryptoUtil produces.
   */
  private static String encrypt(char[] value) {
    return CryptoUtil.encrypt(value);
  }

  private static String encrypt(String value) {
    return CryptoUtil.encrypt(value);
  }

  private static String decrypt(String value) {
    return CryptoUtil.decrypt(value);
  }

  /**
   * Created on the first getInstance call. The null check has no locking, so the first call is
   * expected to come from a single thread.
   */
  private static ApplicationSettings singleton;

  /**
   * The first call also reads the config file, or creates it, through the constructor.
   */
  public static ApplicationSettings getInstance() {
    if (singleton == null) {
      singleton = new ApplicationSettings();
    }
    return singleton;
  }

  /**
   * The only in-memory copy of the settings. Every save writes the whole set to CONFIG_FILE.
   */
  private final Properties properties;

  /**
   * The file is loaded during construction, so getInstance never returns an instance with empty
   * properties, unless the load throws.
   */
  private ApplicationSettings() {
    properties = new Properties();
    load(true);
  }

  /**
   * Only internal callers pass true. The public load() passes false and therefore always ends in
   * IllegalStateException.
   */
  private void load(boolean fromInternal) {
    if (!fromInternal) {
      throw new IllegalStateException("AUTO_SAVE is enabled");
    }

    // Clears first so that keys no longer in the file do not survive a reload.
    properties.clear();

    File configFile = CONFIG_FILE;
    // Either path ends with every default key present in memory. Only the new-file path writes
    // those defaults to disk.
    if (configFile.exists()) {
      try {
        Log.debug("Loading application settings %s", configFile.getCanonicalPath());
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
      // An unreadable or malformed file surfaces as a RuntimeException from the constructor, so
      // getInstance then fails.
      try (FileInputStream fis = new FileInputStream(CONFIG_FILE)) {
        properties.load(fis);
        // fromInternal false adds the missing defaults to memory without saving. They reach the
        // file only when a later setProperty or removeProperty rewrites it.
        putDefaults(false);
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    } else {
      // With no file, each default is saved as soon as it is put, so the file is rewritten once
      // per key. The first write creates it.
      putDefaults(true);
    }
  }

  /**
   * Every call passes replaceExisting false, so only absent keys get a value. fromInternal decides
   * whether each put is followed by a full file save.
   */
  private void putDefaults(boolean fromInternal) {
    // The default password is encrypted before storage. This is consistent with reading it through
    // getEncryptedProperty.
    setProperty(KEY_PASSWORD, encrypt(DEFAULT_PASSWORD), false, fromInternal);
    setProperty(KEY_LOCALE, DEFAULT_LOCALE, false, fromInternal);
    setProperty(KEY_MINIMIZE_TO_TRAY, DEFAULT_MINIMIZE_TO_TRAY, false, fromInternal);
    setProperty(KEY_LOCK_ON_MINIMIZE, DEFAULT_LOCK_ON_MINIMIZE, false, fromInternal);

    setProperty(KEY_AUTO_INIT_501, DEFAULT_AUTO_INIT_501, false, fromInternal);
    setProperty(KEY_AUTO_INIT_504, DEFAULT_AUTO_INIT_504, false, fromInternal);
    setProperty(KEY_AUTO_INIT_HTTP, DEFAULT_AUTO_INIT_HTTP, false, fromInternal);

    setProperty(KEY_LAST_PORT_501, DEFAULT_LAST_PORT_501, false, fromInternal);
    setProperty(KEY_LAST_PORT_504, DEFAULT_LAST_PORT_504, false, fromInternal);
    setProperty(KEY_LAST_PORT_HTTP, DEFAULT_LAST_PORT_HTTP, false, fromInternal);

    // Stores the enum's config value. For the built-in default that is DbMode.INTERNAL's value.
    setProperty(KEY_DB_MODE, DEFAULT_DB_MODE.getConfigValue(), false, fromInternal);
    setProperty(KEY_TXT_DB_RELOAD_INTERVAL_MIN, DEFAULT_TXT_DB_RELOAD_INTERVAL_MIN, false, fromInternal);

    setProperty(KEY_DB_PRODUCT_TABLE_NAME, DEFAULT_DB_PRODUCT_TABLE_NAME, false, fromInternal);
    setProperty(KEY_DB_COL_BARCODE, DEFAULT_DB_COL_BARCODE, false, fromInternal);
    setProperty(KEY_DB_COL_DESCRIPITION, DEFAULT_DB_COL_DESCRIPTION, false, fromInternal);
    setProperty(KEY_DB_COL_PRICE1, DEFAULT_DB_COL_PRICE1, false, fromInternal);
    setProperty(KEY_DB_COL_PRICE2, DEFAULT_DB_COL_PRICE2, false, fromInternal);

    // Layout keys are stored as the serialized strings of the built-in constants. Once present,
    // getDefaultExhibition reads these strings instead of the constants.
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC504,
                DEFAULT_EXHIBITION_TC504.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC506M,
                DEFAULT_EXHIBITION_TC506M.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC406,
                DEFAULT_EXHIBITION_TC406.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC505,
                DEFAULT_EXHIBITION_TC505.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC507,
                DEFAULT_EXHIBITION_TC507.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC508,
                DEFAULT_EXHIBITION_TC508.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_GB600,
                DEFAULT_EXHIBITION_GB600.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_GB601,
                DEFAULT_EXHIBITION_GB601.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC506S,
              DEFAULT_EXHIBITION_TC506S.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC506E,
              DEFAULT_EXHIBITION_TC506E.getPropertyString(), false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_TC406E,
                DEFAULT_EXHIBITION_TC406E.getPropertyString(), false, fromInternal);

    // Not-found parameters follow the same pattern, serialized through
    // ExhibitionParam.getPropertyString.
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E.getPropertyString(),
                false, fromInternal);
    setProperty(ApplicationSettings.KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E,
                DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E.getPropertyString(),
                false, fromInternal);

    setProperty(KEY_LABEL1, DEFAULT_LABEL1, false, fromInternal);
    setProperty(KEY_LABEL2, DEFAULT_LABEL2, false, fromInternal);
    setProperty(KEY_LABEL_NOT_FOUND, DEFAULT_LABEL_NOT_FOUND, false, fromInternal);
    setProperty(KEY_CURRENCY, DEFAULT_CURRENCY, false, fromInternal);
    setProperty(KEY_SHOW_TERMINAL_NAME, DEFAULT_SHOW_TERMINAL_NAME, false, fromInternal);
    setProperty(KEY_SHOW_TERMINAL_TYPE, DEFAULT_SHOW_TERMINAL_TYPE, false, fromInternal);
    // Same key as the line above. The key is already present, so nothing changes, but on the
    // new-file path the file is still saved once more.
    setProperty(KEY_SHOW_TERMINAL_TYPE, DEFAULT_SHOW_TERMINAL_TYPE, false, fromInternal);
    setProperty(KEY_EXPORT_CSV_ENABLED, DEFAULT_EXPORT_CSV_ENABLED, false, fromInternal);
    setProperty(KEY_EXPORT_CSV_TIME, DEFAULT_EXPORT_CSV_TIME, false, fromInternal);
    setProperty(KEY_EXPORT_CSV_ERASE_DAYS, DEFAULT_EXPORT_CSV_ERASE_DAYS, false, fromInternal);
  }

  /**
   * Puts the value through the static helper and, when fromInternal is true, saves the full set
   * straight away. On the no-save path the change stays in memory until the next save.
   */
  private void setProperty(String key, String value, boolean replaceExisting, boolean fromInternal) {
    setProperty(properties, key, value, replaceExisting);
    // The save runs even when the static helper skipped the put because the key existed.
    if (fromInternal) {
      save(true);
    }
  }

  /**
   * Only true is accepted. The public save() passes false and always throws IllegalStateException,
   * so all writes go through internal saves.
   */
  private void save(boolean fromInternal) {
    if (!fromInternal) {
      throw new IllegalStateException("AUTO_SAVE is enabled");
    }

    // Properties.store writes every key with a timestamp comment, since no header text is given.
    // An IOException becomes a RuntimeException for the caller of the setter that caused it.
    try (FileOutputStream fos = new FileOutputStream(CONFIG_FILE)) {
      properties.store(fos, null);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Always throws, because load(false) rejects non-internal calls. Reloading is not available
   * through this method.
   */
  public void load() {
    load(false);
  }

  /**
   * Always throws, like load(). Changes are already on disk after each public setter.
   */
  public void save() {
    save(false);
  }

  /**
   * Replaces any existing value and saves the file before returning.
   */
  public void setProperty(String key, String value) {
    setProperty(key, value, true, true);
  }

  /**
   * The int is converted by string concatenation, so 6500 is stored as "6500". getInt reverses
   * this.
   */
  public void setProperty(String key, int value) {
    setProperty(key, value + "");
  }

  /**
   * Stored as "1" for true and "0" for false, matching getBoolean.
   */
  public void setProperty(String key, boolean value) {
    setProperty(key, value ? VALUE_BOOL_TRUE : VALUE_BOOL_FALSE);
  }

  /**
   * A missing key yields the default, encoded as "1" or "0" and decoded back by the switch.
   * getBoolean("X", true) on an absent key returns true.
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    String value = getProperty(key, defaultValue ? VALUE_BOOL_TRUE : VALUE_BOOL_FALSE);
    // The fallback passed to getProperty is never null, so the string switch always has a value to
    // test.
    switch (value) {
    case VALUE_BOOL_TRUE: {
      return true;
    }
    case VALUE_BOOL_FALSE: {
      return false;
    }
    // Any other text, such as "true" or "yes", is an error, not a false value.
    default: {
      throw new RuntimeException(String.format("Invalid boolean property: %s => %s", key, value));
    }
    }
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  /**
   * Missing keys return defaultValue unchanged, which may be null.
   */
  public Integer getInt(String key, Integer defaultValue) {
    String strVal = getProperty(key);
    if (strVal == null) {
      return defaultValue;
    }
    // A stored "16510" returns 16510. Text that is not a decimal integer throws
    // NumberFormatException.
    return Integer.parseInt(strVal);
  }

  /**
   * An absent key returns the supplied fallback object itself, which may be null. A present key is
   * parsed into a new Exhibition, so each call yields a fresh object.
   */
  private Exhibition getDefaultValueExhibition
      (String key, Exhibition defaultValue) {
    String property = getProperty(key , null);
    if (property == null) {
      return defaultValue;
    }
    return new Exhibition(property);
  }

  /**
   * Looks up the built-in constant first and then lets the stored string override it. After
   * putDefaults has run, the stored string is normally present for every listed type.
   */
  public Exhibition getDefaultExhibition (TerminalType terminalType) {

    // Passed as the fallback to each case below. It is used only if the key was removed from the
    // properties.
    Exhibition defaultValue = getDefaultValueExhibition(terminalType);

    switch (terminalType) {
      case TC_504:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC504,
                                         defaultValue);
      case TC_506_MIDIA:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC506M,
                                         defaultValue);

      case TC_508:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC508,
                                         defaultValue);
      case TC_406:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC406,
                                         defaultValue);
      case TC_505:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC505,
                                         defaultValue);

      case TC_507:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC507,
                                         defaultValue);
      case GB_600:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_GB600,
                                         defaultValue);
      case GB_601:
        return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_GB601,
                                         defaultValue);
      case TC_506_S:
          return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC506S,
                    defaultValue);
        case TC_506_E:
          return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC506E,
          defaultValue);
        case TC_406_E:
          return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_TC406E,
                                           defaultValue);
      // Types outside the listed cases get null, even if a stored key for them existed.
      default:
        return null;
    }
  }

  /**
   * Reads the DataMatrix key and falls back to the built-in constant. putDefaults does not store
   * this key.
   */
  public Exhibition getDataMatrixExhibition () {
    Exhibition defaultValue = getDefaultDataMatrixValue();
    return getDefaultValueExhibition(KEY_DEFAULT_EXHIB_PARAM_DATAMATRIX_TC506M,
                                     defaultValue);
  }

  /**
   * Parses a stored string with new ExhibitionParam(String). An absent key returns the fallback
   * object itself.
   */
  private ExhibitionParam getNotFoundValueExhibitionParam
      (String key, ExhibitionParam defaultValue) {
    String property = getProperty(key , null);
    if (property == null) {
      return defaultValue;
    }
    return new ExhibitionParam(property);
  }

  /**
   * Same two-step lookup as getDefaultExhibition: the built-in not-found parameter for the type is
   * the fallback, and the stored string overrides it.
   */
  public ExhibitionParam getNotFoundExhibitionParam (TerminalType
                                                             terminalType) {

    ExhibitionParam defaultValue =
        getNotFoundValueExhibitionParam(terminalType);

    switch (terminalType) {
      case TC_504:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504,
             defaultValue);
      case TC_506_MIDIA:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M,
             defaultValue);
      case TC_508:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508,
             defaultValue);
      case TC_406:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406,
             defaultValue);
      case TC_505:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505,
             defaultValue);
      case TC_507:
        return getNotFoundValueExhibitionParam
                (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507,
                    defaultValue);
      case GB_600:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600,
             defaultValue);
      case GB_601:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601,
             defaultValue);
      case TC_506_S:
              return getNotFoundValueExhibitionParam
                (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S,
                    defaultValue);
      case TC_506_E:
        return getNotFoundValueExhibitionParam
          (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E,
            defaultValue);
      case TC_406_E:
        return getNotFoundValueExhibitionParam
            (KEY_DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E,
                defaultValue);
      default:
        return null;
    }
  }

  /**
   * Encrypts before storing through the public setProperty, so the value is replaced and saved in
   * its encrypted form.
   */
  public void setEncryptedProperty(String key, char value[]) {
    setProperty(key, encrypt(value));
  }

  public void setEncryptedProperty(String key, String value) {
    setProperty(key, encrypt(value));
  }

  /**
   * Goes directly to Properties.getProperty. That includes defaults added in memory but not yet
   * written to the file.
   */
  public String getProperty(String key, String defaultValue) {
    return properties.getProperty(key, defaultValue);
  }

  public String getProperty(String key) {
    return getProperty(key, null);
  }

  /**
   * The fallback is returned as it is, without decryption, only when the key is absent. A present
   * value is always passed through decrypt.
   */
  public String getEncryptedProperty(String key, String defaultValue) {
    String property = getProperty(key, null);
    if (property == null) {
      return defaultValue;
    }
    // CryptoUtil.decrypt receives the stored text. Anything it throws on bad input reaches the
    // caller.
    return decrypt(property);
  }

  public final String getEncryptedProperty(String key) {
    return getEncryptedProperty(key, null);
  }

  /**
   * Removing a key that is absent still rewrites the file.
   */
  public void removeProperty(String key) {
    properties.remove(key);
    save(true);
  }

  /**
   * Uses the same prefix scheme as getTerminalGroup, so the name must match in case.
   */
  public void removeTerminalGroup(String groupName) {
    removeProperty(GROUP_PREFIX + groupName);
  }

  /**
   * Rebuilds a group from its stored value each time it is called. The group holds GenericTc
   * objects with only the MAC set, and a missing key returns null.
   */
  public TerminalGroup getTerminalGroup(String groupName) {
    String key = GROUP_PREFIX + groupName;
    String value = getProperty(key);
    if (value == null) {
      return null;
    }

    TerminalGroup group = new TerminalGroup();
    group.setName(groupName);

    // "AA#@#BB" splits into "AA" and "BB", giving two terminals.
    String macList[] = value.split(MAC_DELIMITER);
    for (String mac : macList) {
      // An empty stored value splits into one empty string, which is skipped. The result is a
      // group with no terminals.
      if (mac.isEmpty()) {
        continue;
      }

      GenericTc tc = new GenericTc();
      tc.setMacAddress(mac);

      group.addTerminal(tc);
    }

    return group;
  }

  /**
   * Scans every property, so the order follows the Properties hash table, not insertion or name.
   * Any key that begins with "Group" counts as a group.
   */
  public List<TerminalGroup> getTerminalGroups() {
    List<TerminalGroup> groupList = new LinkedList<>();
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      String key = (String) entry.getKey();
      // The key is cast to String. Properties loaded from a file or set through these setters only
      // hold String keys.
      if (key.startsWith(GROUP_PREFIX)) {
        String groupName = key.substring(GROUP_PREFIX.length());
        groupList.add(getTerminalGroup(groupName));
      }
    }
    return groupList;
  }

  /**
   * Stores under "Group" plus the name, replacing a group of the same name, and saves the file. A
   * group with no terminals is stored as an empty string.
   */
  public void addTerminalGroup(TerminalGroup group) {
    StringBuilder valueBuilder = new StringBuilder();
    int i = 0;
    for (GenericTc tc : group.getTerminals()) {
      // The delimiter goes only between entries, so the terminals "AA" and "BB" are stored as
      // "AA#@#BB", with none leading or trailing.
      if (i > 0) {
        valueBuilder.append(MAC_DELIMITER);
      }
      valueBuilder.append(tc.getMacAddress());
      i++;
    }

    // The public setter always replaces and saves, so re-adding a group overwrites its member
    // list.
    setProperty(GROUP_PREFIX + group.getName(), valueBuilder.toString());
  }

  /**
   * Rebuilds all groups from the properties on each call and compares MACs ignoring case. The
   * result is true if the MAC is in any group.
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
   * The group name is compared ignoring case here, although the stored key itself is
   * case-sensitive. Groups "A" and "a" would both be checked for the MAC.
   */
  public boolean isFromGroup(String nameGroup, String mac) {
    List<TerminalGroup> groupList = getTerminalGroups();
    for (TerminalGroup terminalGroup : groupList) {
      // MACs must match case-insensitively within a group whose name matches.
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
   * Called from the static initializer before any resource copy. The "version.txt" file's presence
   * is the only marker that this work is already done.
   */
  public static void generateVersionFile () {
    File file = new File(Application.APP_DIR, "version.txt");
    // An existing file skips the DAO setup and table change altogether, whatever version it holds.
    if (!file.exists()) {
      try {
        // The exhibition DAO must be initialized before getCurrentDao can return the DAO used
        // below.
        Application.initExhibitionDao();
        Exhibition.H2ExhibitionDao dao = Exhibition.getCurrentDao();
        // The version file is created only after the table change, so if that change fails no
        // file is left and it runs again on the next start. An IOException skips close() and is
        // only printed.
        dao.alterTableToCascade();
        BufferedWriter writer = new BufferedWriter
            (new FileWriter(new File(Application.APP_DIR, "version.txt")));
        // Writes only the text of Application.VERSION, with no line break.
        writer.write(Application.VERSION);
        writer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
