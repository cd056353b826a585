/*
 * Builds a payload-free reply whose whole text sits in the command identifier. The text is either
 * "#" followed by a product's description and first price joined by "|", or a line built from
 * fixed character ranges of a message array.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.dao.Product;

public class ProductResponse extends AbstractEmptyCommand {
	
	private String nome;
	private String price;

	private ProductResponse() {
		super("#");
	}

	public ProductResponse(Product product){
		super("#"+product.getDescription() + "|" + product.getPrice1());
		this.nome = product.getDescription();
		this.price = product.getPrice1();
	}

	/**
	 * msgMag[0] needs at least 33 characters and msgMag[2] at least 10, or substring throws
	 * StringIndexOutOfBoundsException. Example: if characters 2 to 5 of msgMag[2] are "5012", the
	 * text ends in " V:12.50". The nome and price fields stay null.
	 */
	public ProductResponse(String[] msgMag){
		super("#Ms:" + msgMag[0].substring(20, 33).trim()
				+ "|L:" + msgMag[2].substring(10).trim()
				+ " V:"+ msgMag[2].substring(4, 6).trim()
				+ "." + msgMag[2].substring(2, 4).trim());
	}

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	
	
}
