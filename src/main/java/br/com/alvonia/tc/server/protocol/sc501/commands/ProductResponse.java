/*
 * Builds a reply on AbstractEmptyCommand that packs its text into the id string, either from a
 * Product as "#description|price1 price2" or from fixed character positions of a bar-code string
 * array.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.dao.Product;

public class ProductResponse extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;
    private String nome;
    private String price1;
    private String price2;

    private ProductResponse() {
        super("#");
    }
    
    public ProductResponse(Product prod) {
        super("#" + prod.getDescription() + "|" + prod.getPrice1() + " " + prod.getPrice2());
        this.nome = prod.getDescription();
        this.price1 = prod.getPrice1();
        this.price2 = prod.getPrice2();
    }

    /**
     * Needs at least three elements, barCode[0] of 19 or more characters and barCode[2] of 10 or
     * more, or substring throws; barCode[1] is not read and nome and the prices stay null.
     * Example: barCode[2] = "AB1234CDEFLOT7" gives "L:LOT7 V:34.12".
     */
    public ProductResponse(String[] barCode) {
        super("#Ms:" + barCode[0].substring(19).trim() + "|L:" + barCode[2].substring(10).trim() + " V:" + barCode[2].substring(4, 6).trim() + "." + barCode[2].substring(2, 4).trim());
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }
}
