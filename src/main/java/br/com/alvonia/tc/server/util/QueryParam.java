/*
 * Fixed maximum lengths for description and price text, 80 and 20 characters, kept separately for
 * two device families.
 */
package br.com.alvonia.tc.server.util;

public class QueryParam {
    public static final int MAX_SIZE_DESC_G2 = 80;
    public static final int MAX_SIZE_PRICE_G2 = 20;

    public static final int MAX_SIZE_DESC_506_S = 80;
    public static final int MAX_SIZE_PRICE_506_S = 20;
}
