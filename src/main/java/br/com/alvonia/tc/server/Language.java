/*
 * Maps a lowercase language code to its enum constant, and toString gives back the code.
 */
package br.com.alvonia.tc.server;

public enum Language {
    PORTUGUESE (Language.LANGUAGE_PORTUGUESE),
    ENGLISH (Language.LANGUAGE_ENGLISH),
    SPANISH(Language.LANGUAGE_SPANISH);

    private static final String LANGUAGE_PORTUGUESE = "pt-br";
    private static final String LANGUAGE_ENGLISH = "en";
    private static final String LANGUAGE_SPANISH = "es";

    private String code;

    public String getCode() { return code; }

    Language(String code) { this.code = code; }

    @Override
    public String toString() { return getCode(); }

    /**
     * Matching is case-sensitive, so "pt-br" resolves and "pt-BR" throws IllegalArgumentException.
     * A null code throws NullPointerException.
     */
    public static Language fromCode(String code) {
        switch (code) {
            case LANGUAGE_PORTUGUESE: return PORTUGUESE;
            case LANGUAGE_ENGLISH: return ENGLISH;
            case LANGUAGE_SPANISH: return SPANISH;
            default: throw new IllegalArgumentException("Unsupported Language: " + code);
        }
    }
}
