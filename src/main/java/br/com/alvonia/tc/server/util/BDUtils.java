package br.com.alvonia.tc.server.util;

/**
 * Texts shown in place of a product's missing database fields (the exhibition preview).
 */
public final class BDUtils {

	public static final String NO_DESCRIPTION = "Sem descrição";

	public static final String NO_PRICE_1 = "Sem preço";

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private BDUtils() {
	}
}
