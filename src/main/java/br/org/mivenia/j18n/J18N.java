/*
 * Keeps a static registry of translation Properties per locale, loaded from classpath resources,
 * plus one current locale whose Properties answer tr lookups. Registering a locale loads its
 * resource once; setCurrentLocale swaps the active Properties and calls listeners in the order
 * they were added. Every method except _resetTests synchronizes on J18N.class, so all registry and
 * current-locale state is shared under that single lock. A key with no usable translation comes
 * back unchanged.
 */
package br.org.mivenia.j18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

public class J18N {
    public interface LocaleChangeListener {
        void onLocaleChange(Locale locale);
    }

    protected J18N() {
        /* Empty, to avoid instantiation */
    }

    private static final List<LocaleChangeListener> LISTENERS = new LinkedList<>();
    /**
     * LinkedHashMap keeps registration order for getRegisteredLocales; a null value is stored when
     * path is null and allowNullPath is true.
     */
    private static final Map<Locale, Properties> TRANSLATION_MAP = new LinkedHashMap<>();
    private static Locale currentLocale = null;
    private static Properties currentTranslations = null;

    private static synchronized void __registerLocale(boolean allowNullPath, Locale locale, String path) {
        if (path == null && !allowNullPath) throw new IllegalArgumentException("Null path");
        if (locale == null) throw new IllegalArgumentException("Null locale");
        // Registering a locale twice throws instead of replacing its translations.
        if (TRANSLATION_MAP.containsKey(locale)) throw new IllegalStateException("Locale already registered: " + locale.toString());

        if (path == null) {
            TRANSLATION_MAP.put(locale, null);
        } else {
            Properties translations = new Properties();
            // A path without a leading slash resolves relative to this class's package; the entry
            // is added only after load succeeds, so a failed load leaves the locale unregistered.
            try (InputStream is = J18N.class.getResourceAsStream(path)) {
                if (is == null) throw new IllegalArgumentException("Path not found: " + path);
                translations.load(is);
                TRANSLATION_MAP.put(locale, translations);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public static synchronized void registerLocale(Locale locale, String path) {
        __registerLocale(false, locale, path);
    }

    public static synchronized void registerLocale(String locale, String path) {
        // forLanguageTag expects BCP 47 tags such as "pt-BR"; an underscore form like "pt_BR" does
        // not yield that language and country.
        registerLocale(Locale.forLanguageTag(locale), path);
    }

    public static synchronized Set<Locale> getRegisteredLocales() {
        // Wraps the live key set, so locales registered later show up in the returned view.
        return Collections.unmodifiableSet(TRANSLATION_MAP.keySet());
    }

    public static synchronized Locale getSystemLocale() {
        return Locale.getDefault();
    }

    public static synchronized boolean isRegistered(Locale locale) {
        return TRANSLATION_MAP.containsKey(locale);
    }

    public static synchronized boolean isRegistered(String locale) {
        return isRegistered(Locale.forLanguageTag(locale));
    }

    private static synchronized void __notifyLocaleChange(Locale newLocale) {
        for (LocaleChangeListener listener : LISTENERS) {
            listener.onLocaleChange(newLocale);
        }
    }

    public static synchronized void setCurrentLocale(Locale locale) throws UnsupportedOperationException {
        // Re-setting the same locale does nothing and notifies nobody; an unregistered locale
        // still becomes current, but with null translations tr returns keys unchanged.
        if (!Objects.equals(currentLocale, locale)) {
            currentLocale = locale;
            currentTranslations = TRANSLATION_MAP.get(locale);
            // Listeners run on the caller's thread while the class lock is held.
            __notifyLocaleChange(locale);
        }
    }

    public static synchronized void setCurrentLocale(String locale) throws UnsupportedOperationException {
        setCurrentLocale(Locale.forLanguageTag(locale));
    }

    public static synchronized Locale getCurrentLocale() throws IllegalStateException {
        return currentLocale;
    }

    static void _resetTests() {
        // Empties each loaded Properties before the map is dropped, then restores every static
        // field to its initial state.
        for (Map.Entry<Locale, Properties> entry : TRANSLATION_MAP.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().clear();
            }
        }
        TRANSLATION_MAP.clear();
        LISTENERS.clear();
        currentLocale = null;
        currentTranslations = null;
    }

    public static synchronized void registerListener(LocaleChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("Null listener");
        // Duplicates are detected with equals, so adding the same listener twice keeps one entry.
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static synchronized void unregisterListener(LocaleChangeListener listener) {
        LISTENERS.remove(listener);
    }

    public static synchronized void clearListeners() {
        LISTENERS.clear();
    }

    private static synchronized String _tr(String key) throws IllegalStateException {
        if (key.trim().isEmpty()) {
            return key;
        } else if (currentLocale == null) {
            return key;
        }
        if (currentTranslations == null) {
            return key;
        }

        String translation = currentTranslations.getProperty(key);
        // A blank value such as "greeting=" counts as missing, so "greeting" is returned.
        if (translation == null || translation.trim().isEmpty()) {
            return key;
        } else {
            return translation;
        }
    }

    public static synchronized String tr(String key, Object... args) throws IllegalStateException {
        key = _tr(key);
        // With no args the text is returned raw, so a literal % is not parsed; e.g. "%d items"
        // with tr(key, 3) gives "3 items".
        return (args.length == 0) ? key : String.format(key, args);
    }
}
