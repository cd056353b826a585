/*
 * Maps the DB_MODE setting values "1", "2" and "3" to the product storage modes that
 * Application.initProductDao switches on. A missing or unrecognised value falls back to
 * ApplicationSettings.DEFAULT_DB_MODE.
 */
package br.com.alvonia.tc.server;

public enum DbMode {
    /**
     * The constants can be referenced before their declaration because String compile-time
     * constants are inlined.
     */
    INTERNAL (DbMode.CFG_INTERNAL),
    EXTERNAL_JDBC (DbMode.CFG_EXTERNAL_JDBC),
    EXTERNAL_TXT(DbMode.CFG_EXTERNAL_TXT);

    public static final String CFG_EXTERNAL_JDBC = "1";
    public static final String CFG_EXTERNAL_TXT = "2";
    public static final String CFG_INTERNAL = "3";

    private String configValue;

    DbMode(String configValue) {
        this.configValue = configValue;
    }

    /**
     * Carrega o modo do banco a partir da configuração do usuário
     */
    public static DbMode loadFromConfig() {
        // A missing DB_MODE, like an unknown value, falls back to the default.
        DbMode mode = fromConfigValue(ApplicationSettings.getInstance().getProperty("DB_MODE"));

        if (mode == null) {
            mode = ApplicationSettings.DEFAULT_DB_MODE;
        }

        return mode;
    }

    public static DbMode fromConfigValue(String configValue) {
        // Null is handled up front because a switch on a null String throws NullPointerException.
        if (configValue == null) {
            return null;
        }
        switch (configValue) {
            case CFG_INTERNAL:
                return INTERNAL;
            case CFG_EXTERNAL_JDBC:
                return EXTERNAL_JDBC;
            case CFG_EXTERNAL_TXT:
                return EXTERNAL_TXT;
            default:
                return null;
        }
    }

    public String getConfigValue() {
        return configValue;
    }
}
