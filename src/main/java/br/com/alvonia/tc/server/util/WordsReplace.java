package br.com.alvonia.tc.server.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Spells out the abbreviations common in product descriptions so the speech synthesis reads them
 * as words, e.g. "CX" becomes "caixa". Matching is on the whole word, ignoring case.
 */
public final class WordsReplace {

	/**
	 * Filled only in the static block and only read afterwards. Keys must be upper case, because
	 * lookups upper-case the word first.
	 */
	private static final Map<String, String> WORDS = new HashMap<>();

	static {
		WORDS.put("KG", "quilo");
		WORDS.put("GR", "gramas");
		WORDS.put("G", "gramas");
		WORDS.put("MG", "miligramas");
		WORDS.put("ML", "mililitros");
		WORDS.put("LT", "litro");
		WORDS.put("UN", "unidade");
		WORDS.put("UND", "unidade");
		WORDS.put("UNID", "unidade");
		WORDS.put("CX", "caixa");
		WORDS.put("PCT", "pacote");
		WORDS.put("PC", "peça");
		WORDS.put("DZ", "dúzia");
		WORDS.put("LTA", "lata");
		WORDS.put("GF", "garrafa");
		WORDS.put("FD", "fardo");
		WORDS.put("SC", "saco");
		WORDS.put("BDJ", "bandeja");
		WORDS.put("EMB", "embalagem");
		WORDS.put("C/", "com");
		WORDS.put("S/", "sem");
	}

	private WordsReplace() {
	}

	/**
	 * Returns the spoken form of the word, or the word unchanged when it is not an abbreviation.
	 */
	public static String getReplacedWord(String word) {
		// Locale.ROOT keeps the upper-casing independent of the default locale. A null word throws
		// NullPointerException.
		String replaced = WORDS.get(word.toUpperCase(Locale.ROOT));
		return replaced == null ? word : replaced;
	}
}
