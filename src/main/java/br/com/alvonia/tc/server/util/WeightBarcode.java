/*
 * Splits a weight barcode into a product lookup code and a weight, then prices the product by that
 * weight. The constructor reads digit positions from a settings file and derives productBarcode
 * and productWheight from them right away, so every later call depends on that setup.
 * getFormatedProduct looks the product up through getProduct, multiplies each stored price by the
 * weight and logs the result. checkWeightBarcode tests whether a code has 13 characters and starts
 * with the configured digit.
 */
package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.org.mivenia.j18n.J18N;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;

public class WeightBarcode {
	
	private String barcode;

	private String productBarcode;

	/**
	 * The decoded weight digits divided by 1000; remains 0 when setup fails.
	 */
	private double productWheight;
	
	private Product product;
	
	private String hostAddressString;
	
	/**
	 * The product's stored unit prices, kept so the log can show them after the product's prices
	 * are replaced by the weighted values.
	 */
	private String weightPrice1;
	
	private String weightPrice2;
	
	private AbstractTcConnection connection;
	
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
	
	public static final String LOG_TAG_QUERY = "QUERY";
	
	/**
	 * firstDigit is the expected leading digit. The other four fields are substring bounds (start
	 * inclusive, end exclusive) for the product-code and weight digits. Keys missing from the file
	 * leave them at 0.
	 */
	public int firstDigit;
	
	public int initBarcode;
	
	public int endBarcode;
	
	public int initWeigth;
	
	public int endWeight;	
	
	/**
	 * The host address is used only as a prefix for log lines.
	 */
	public WeightBarcode(String barcode, AbstractTcConnection connection) {
		this.hostAddressString = connection.getInetAddress().getHostAddress();
		this.barcode = barcode;
		this.connection = connection;
		this.initConfigSettings();
	}

	public String getProductBarcode() {
		return this.productBarcode;
	}

	public double getProductWheight() {
		return this.productWheight;
	}
	
	/**
	 * Loads the product for productBarcode and keeps the copy returned by cloneProduct, or null
	 * when no product is found.
	 */
	public void getProduct(){		
		product = new Product();
		Product productBd = Product.get(productBarcode);
		product = productBd != null ? productBd.cloneProduct() : null;
	}
	
	/**
	 * Returns null for an unknown product. Otherwise it returns the looked-up copy with price1 and
	 * price2 replaced by the weighted prices, or by "" when a price is missing or does not parse.
	 */
	public Product getFormatedProduct(){		
		getProduct();
		
		if(this.product != null ) {			 
			weightPrice1 = this.product.getPrice1() != null && !this.product.getPrice1().isEmpty() ? this.product.getPrice1() : "";
			weightPrice2 = this.product.getPrice2() != null && !this.product.getPrice2().isEmpty() ? this.product.getPrice2() : "";
			Application.logQuery(connection.getInetAddress(), this.product, productBarcode);			
			Product formatedProduct = this.product;				
			if(this.product.getPrice1() != null && !weightPrice1.isEmpty()){
				try {
					// Commas become dots and every other non-digit is removed, so "10,00" parses
					// as 10.0. With a weight of 0.55 the product is 5.5, formatted to two decimals
					// using the default locale's separator.
					double price1 = Double.parseDouble(weightPrice1.replaceAll(",", ".").replaceAll("[^0-9.]", ""));					
					formatedProduct.setPrice1(DECIMAL_FORMAT.format(price1*productWheight));					
				}catch (Exception e) {					
					e.printStackTrace();
					formatedProduct.setPrice1("");
				}
			}else {
				formatedProduct.setPrice1("");
			}
			
			
			if(this.product.getPrice2() != null && !weightPrice2.isEmpty()){				
				try {
					// Same steps as price1, but ';' and ',' pass the filter, so a value still
					// holding ';' fails to parse and falls into the catch.
					double price2 = Double.parseDouble(weightPrice2.replaceAll(",", ".").replaceAll("[^0-9.;,]", ""));
					formatedProduct.setPrice2(DECIMAL_FORMAT.format(price2*productWheight));
				
				}catch (Exception e) {					
					e.printStackTrace();
					formatedProduct.setPrice2("");
				}
			}else {
				formatedProduct.setPrice2("");
			}
			
			logWeightBarcodeQuery(formatedProduct.getPrice1(), formatedProduct.getPrice2());
			return formatedProduct;							
		}
		return null;				
	}

	private void logWeightBarcodeQuery(String price1, String price2) {
		Log.infoTag(LOG_TAG_QUERY, this.hostAddressString + ":" + J18N.tr("Weight / Quantity: %s", this.productWheight));
		Log.infoTag(LOG_TAG_QUERY, this.hostAddressString + ":" + J18N.tr( "Price KG / Price Quantity: %s", this.weightPrice1));
		Log.infoTag(LOG_TAG_QUERY, this.hostAddressString + ":" +J18N.tr("Price1 final: %s", price1));
		// The unit price2 and the final price2 are logged only when a weighted price2 was
		// produced.
		if(price2 != null && !price2.isEmpty()) {
			Log.infoTag(LOG_TAG_QUERY, this.hostAddressString + ":" + J18N.tr("Price KG / Price Quantity: %s", this.weightPrice2));
			Log.infoTag(LOG_TAG_QUERY, this.hostAddressString + ":" + J18N.tr( "Price2 final: %s", price2));	
		}
	}
	
	/**
	 * Reads lines of the form KEY;value from weightBarcodeSettings.config in the application
	 * directory and then decodes the barcode. An unparseable value for a known key is logged and
	 * replaced by that key's default (2, 1, 7, 7 or 12).
	 */
	private void initConfigSettings() {
		File fl = new File(Application.APP_DIR, "weightBarcodeSettings.config" );
		
		// Any failure here skips the remaining steps and is swallowed, such as a missing file, a
		// barcode shorter than endWeight, or non-digit weight characters. productBarcode then
		// stays null and the weight stays 0.
		try {
			BufferedReader br1;
			br1 = new BufferedReader(new FileReader(fl));
		
			String line = br1.readLine();
			while (line != null) {
				// A known key with no ';' value makes splittedLine[1] throw, which falls back to
				// the default just like an unparseable number; unknown keys and blank lines are
				// ignored.
				String[] splittedLine = line.split(";");
				switch (splittedLine[0]) {		
						
						case "FIRST_DIGIT":
							try {
								firstDigit = Integer.parseInt(splittedLine[1]);
							} catch (Exception e) {
								Log.error(J18N.tr("The value of the %s variable is invalid. The default value %s will be set", "FIRST_DIGIT", "2"));
								firstDigit = Integer.parseInt("2");
							}
							break;
						case "INIT_BARCODE":
							try {
								initBarcode = Integer.parseInt(splittedLine[1]);
							} catch (Exception e) {
								Log.error(J18N.tr("The value of the %s variable is invalid. The default value %s will be set", "INIT_BARCODE", "1"));
								initBarcode = Integer.parseInt("1");
							}
							break;
						case "END_BARCODE":
							try {
								endBarcode = Integer.parseInt(splittedLine[1]);
							} catch (Exception e) {
								Log.error(J18N.tr("The value of the %s variable is invalid. The default value %s will be set", "END_BARCODE", "7"));
								endBarcode = Integer.parseInt("7");
							}
							break;
						case "INIT_WEIGHT":
							try {
								initWeigth = Integer.parseInt(splittedLine[1]);
							} catch (Exception e) {
								Log.error(J18N.tr("The value of the %s variable is invalid. The default value %s will be set", "INIT_WEIGHT", "7"));
								initWeigth = Integer.parseInt("7");
							}
							break;
						case "END_WEIGHT":
							try {
								endWeight = Integer.parseInt(splittedLine[1]);
							} catch (Exception e) {
								Log.error(J18N.tr("The value of the %s variable is invalid. The default value %s will be set", "END_WEIGHT", "12"));
								endWeight = Integer.parseInt("12");
							}
							break;
						default:
							break;
					}
				line = br1.readLine();
			}
			
			// With the default positions, "2001234005502" gives the product code "2" + "001234" +
			// "000000" and a weight of "00550" / 1000 = 0.55.
			this.productBarcode = formatBarcode(barcode);
			this.productWheight = Double.parseDouble(barcode.substring(initWeigth,endWeight)) / 1000.0;
			
			br1.close();
			
		} catch (Exception e) {
		}		
	}

	/**
	 * Checks the given string rather than the stored barcode, against the firstDigit read at
	 * construction.
	 */
	public boolean checkWeightBarcode(String barcode){
		boolean barcodeLength = barcode.length() == 13;
		boolean startsWith2 = barcode.startsWith(String.valueOf(firstDigit));
		return barcodeLength && startsWith2;
	}
	
	/**
	 * Zero-fills everything after the product digits, so the lookup code does not depend on the
	 * embedded weight.
	 */
	private String formatBarcode(String barcode) {
		String produto = barcode.substring(initBarcode, endBarcode);
		return firstDigit + produto + "000000";
	}	 
}
