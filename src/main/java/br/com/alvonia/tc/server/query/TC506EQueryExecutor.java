/*
 * Answers barcode lookups from a terminal over an AbstractTcConnection. It chooses between spoken
 * audio, a generated query image, a plain ProductResponse and NotFound. The single-barcode path
 * loads the product, fills placeholder text and builds a currency-prefixed copy with
 * formatAndAddPrices, plus a length-capped description and price line. It then picks the first
 * output that applies, in that order. Audio comes from getAudio under a size cap and is sent as a
 * header command, followed three seconds later by the raw file bytes. The barcode-plus-data-matrix
 * path sends the product and then the data matrix fields, and a database failure on either path
 * answers NotFound.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Jpg;
import br.com.alvonia.tc.server.protocol.sc501.commands.NotFound;
import br.com.alvonia.tc.server.protocol.sc501.commands.PlayAudioWithMsg;
import br.com.alvonia.tc.server.protocol.sc501.commands.ProductResponse;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.VolumeConfig;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Currency;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.SwingWorker;

import org.h2.message.DbException;

public class TC506EQueryExecutor extends QueryExecutor {

	@Override
	public void execute(AbstractTcConnection connection, String barcode) {

		this.doSc501Query(connection, barcode);
	}

	@Override
	public void execute(AbstractTcConnection connection, String barcode, String dm) {

		this.doSc501Query(connection, barcode, dm);

	}

	private void doSc501Query(AbstractTcConnection connection, String barcode) {
		// The command name without its leading '#' is matched against the incoming barcode, and a
		// barcode containing it gets no reply at all.
		String commandMsg = "#playaudiowithmessage".replace("#", "");
		if (barcode.contains(commandMsg)) {
			return;
		}
		try {
			Product product = Product.get(barcode);
			Application.logQuery(connection.getInetAddress(), product, barcode);

			if (product != null) {
				// Placeholder text keeps the later length checks and string building from working
				// on a null description or price1.
				if (product.getDescription() == null) {
					product.setDescription("Problema de descrição.");
				}
				if (product.getPrice1() == null) {
					product.setPrice1("R$");
				}
				// The copy is taken before formatAndAddPrices, so the plain ProductResponse
				// fallback carries the prices without a currency prefix, with price2 as "" instead
				// of null.
				Product produtoClonado = clonaProduto(product);
				Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
				Exhibition customExhibition = product.getExhibition(connection.getTerminalType());

				product = formatAndAddPrices(product);

				String description = product.getDescription();
				String price1 = product.getPrice1();
				String price2 = product.getPrice2();
				// priceFormat feeds the spoken text. price1 is reassigned below to the labelled
				// display line of at most 20 characters sent in the audio header. Both come from
				// the currency-prefixed prices.
				String priceFormat = verifyQueryPriceG2(Util.convertToValidCurrencyFormat(price1),
						Util.convertToValidCurrencyFormat(price2));
				description = verifyQueryDescG2(description);
				price1 = verifyQueryPriceG2(price1, price2);

				GifQueryBPG2 queryGif = new GifQueryBPG2();
				// Output precedence: audio when the terminal has audio enabled and
				// DataBlock.verifyDate passes, then a product-specific GIF, then a server image
				// from the default exhibition, and otherwise the plain product response.
				if (connection.getTerminal().getAudioStatus() && DataBlock.verifyDate()) {
					try {
						File audio = getAudio(description, priceFormat,
								connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));

						PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
						// The announced duration comes from the file size through getTimeAudioMp3,
						// e.g. a 45000-byte file is announced as 4 seconds.
						commandAudio.setAudioHeader(true, audio, getTimeAudioMp3(audio.length()),
								VolumeConfig.getAudioTc506s(), description, price1);

						// The bytes are read before the header is written, so the delayed task
						// only sends a buffer that is already loaded.
						final byte[] audioBytes = getBytes(audio);

						connection.writeCommand(commandAudio);

						Runnable sendAudio = new Runnable() {
							@Override
							public void run() {
								connection.write(audioBytes);
							}
						};
						ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
						// The 3000 ms gap separates the header command from the audio bytes that
						// follow it.
						scheduler.schedule(sendAudio, 3000, TimeUnit.MILLISECONDS);
						// the already scheduled send still runs; the worker thread ends afterwards
						scheduler.shutdown();

					} catch (UnsupportedAudioFileException e) {
						e.printStackTrace();
					}
				} else if (queryGif.searchGif(barcode, connection.getTerminalType())) {
					// The image is rendered with the product's own exhibition and then read back
					// from the fixed file name QueryImageStandard.jpg in the working directory.
					queryGif.getJpgQueryStandard(barcode, product, customExhibition);
					File generatedJpg = new File("QueryImageStandard.jpg");

					connection.writeCommand(new Jpg(generatedJpg, Jpg.ExhibitionMode.QUERY, 0, 5));

				} else if (defaultExhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE) {
					// Same rendering as above, but using the default exhibition for this terminal
					// type.
					queryGif.getJpgQueryStandard(barcode, product, defaultExhibition);
					File generatedJpg = new File("QueryImageStandard.jpg");

					connection.writeCommand(new Jpg(generatedJpg, Jpg.ExhibitionMode.QUERY, 0, 5));

				} else {
					connection.writeCommand(new ProductResponse(produtoClonado));
				}
			} else {
				if (connection.getTerminal().getAudioStatus() && DataBlock.verifyDate()) {
					try {
						JobGenerateAudio.ReturnValues returnValue;
						returnValue = GenerateAudioImpl.getAudioNotFound506S("Produto não encontrado",
								connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));

						if (!returnValue.isFromICTS()) {
							Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
						}
						File audio = returnValue.getAudioFinalFile();

						PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");

						// The false flag and the null texts mean no description or price accompany
						// the not-found audio.
						commandAudio.setAudioHeader(false, audio, getTimeAudioMp3(audio.length()),
								VolumeConfig.getAudioTc506s(), null, null);

						// use SwingWorker to send command message before audio file.
						SwingWorker<Void, Void> sw1 = new SwingWorker<Void, Void>() {
							@Override
							protected Void doInBackground() throws Exception {
								// doInBackground runs off the calling thread, writes the header
								// and waits 3000 ms. done() then sends the file bytes, and under
								// SwingWorker rules it runs on the Swing event dispatch thread.
								connection.writeCommand(commandAudio);
								Thread.sleep(3000);
								return null;
							}

							@Override
							protected void done() {
								connection.write(getBytes(audio));
							}
						};

						sw1.execute();
					} catch (UnsupportedAudioFileException e1) {
						e1.printStackTrace();
					}

				} else {
					connection.writeCommand(new NotFound());
				}
			}
		} catch (DbException e) {
			connection.writeCommand(new NotFound());
			Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
		}

	}

	/**
	 * Regenerates the query audio until it fits in 45000 bytes: first with 1.0, then with 1.5 as
	 * the third argument, and finally with the fileUnavailable audio and no price. An exception in
	 * the try block also falls back to fileUnavailable, and exceptions from that fallback call
	 * propagate to the caller. The server-problem warning is checked only after the first attempt.
	 */
	private File getAudio(String description, String price1, String filename) throws UnsupportedAudioFileException {
		JobGenerateAudio.ReturnValues returnValue = null;
		try {
			returnValue = GenerateAudioImpl.getAudioQuery506S(description, price1, 1.0, false, filename);

			if (!returnValue.isFromICTS()) {
				Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
			}

			File audio = returnValue.getAudioFinalFile();
			if (audio.length() <= 45000) {
				return audio;
			}
			else {
				returnValue = GenerateAudioImpl.getAudioQuery506S(description, price1, 1.5, false, filename);
				audio = returnValue.getAudioFinalFile();

				if (audio.length() <= 45000) {
					return audio;
				}
				else {
					returnValue = GenerateAudioImpl.getAudioQuery506S(GenerateAudioImpl.fileUnavailable, "", filename);
					return returnValue.getAudioFinalFile();
				}
			}
		} catch (Exception e) {
			returnValue = GenerateAudioImpl.getAudioQuery506S(GenerateAudioImpl.fileUnavailable, "", filename);
			return returnValue.getAudioFinalFile();
		}
	}

	/**
	 * Sends the product (if found) then, 2000 ms later, the data matrix fields; a missing product
	 * sends nothing for the first part, and NotFound when the fields are not valid either.
	 */
	private static void doSc501Query(AbstractTcConnection connection, String barcode, String dataMatrix) {

		try {
			Product product = Product.get(barcode);

			Application.logQuery(connection.getInetAddress(), product, barcode);

			if (product != null) {
				if (product.getDescription() == null) {
					product.setDescription("Problema de descrição.");
				}
				if (product.getPrice1() == null) {
					product.setPrice1("R$");
				}
				connection.writeCommand(new ProductResponse(product));
			}

			// The first character of the data matrix string is dropped before validation, so an
			// empty string makes substring throw.
			String dataMatrixTratada = dataMatrix.substring(1);
			boolean isDataMatrix = Application.checkDataMatrix(dataMatrixTratada);

			if (isDataMatrix) {
				// The fields are split on the ASCII group separator character.
				final ProductResponse fields = new ProductResponse(dataMatrixTratada.split("\u001D"));
				// When a product answer was already written, the fields go through
				// writeAfterProductAnswer; otherwise they are written at once.
				if (product != null) {
					writeAfterProductAnswer(connection, fields);
				} else {
					connection.writeCommand(fields);
				}
			} else if (product == null) {
				connection.writeCommand(new NotFound());
			}
		} catch (DbException e) {
			connection.writeCommand(new NotFound());
		}
	}

	/**
	 * A null price2 becomes "", so this copy never holds a null second price.
	 */
	private Product clonaProduto(Product product) {
		Product produtoClonado = new Product();
		produtoClonado.setBarcode(product.getBarcode());
		produtoClonado.setDescription(product.getDescription());
		produtoClonado.setPrice1(product.getPrice1());
		if (product.getPrice2() == null) {
			produtoClonado.setPrice2("");
		} else {
			produtoClonado.setPrice2(product.getPrice2());
		}
		return produtoClonado;

	}

	/**
	 * Descriptions longer than 80 characters are cut to their first 80 characters; shorter ones
	 * are returned unchanged.
	 */
	private String verifyQueryDescG2(String desc) {

		if (desc.length() > 80) {
			String[] oldDesc = desc.split("");
			String newDesc = "";
			for (int i = 0; i < 80; i++) {
				newDesc = newDesc + oldDesc[i];

			}
			return newDesc;
		} else {
			return desc;
		}
	}

	private String verifyQueryPriceG2(String price1, String price2) {
		String label1 = "";
		String fprice1 = price1;
		String label2 = "";
		String fprice2 = price2;

		try {
			// Each label is read only for a non-blank price. A NullPointerException while reading
			// the labels clears both of them.
			if (fprice1 != null && !price1.trim().isEmpty()) {
				label1 = Application.SETTINGS.getProperty("LABEL1");

			} else {
				label1 = "";
			}
			if (fprice2 != null && !price2.trim().isEmpty()) {
				label2 = Application.SETTINGS.getProperty("LABEL2");

			} else {
				label2 = "";
			}

		} catch (NullPointerException e) {

			label1 = "";
			label2 = "";

		}

		// The four parts are joined by single spaces, so empty labels or prices still leave their
		// spaces. For example, labels "A" and "B" with prices "1,00" and "2,00" give "A 1,00 B
		// 2,00" (13 characters, kept whole). Anything over 20 characters keeps only its first 20.
		String prices = label1 + " " + price1 + " " + label2 + " " + price2;
		if (prices.length() > 20) {
			String[] oldPrice = prices.split("");
			String newPrice = "";
			for (int i = 0; i < 20; i++) {
				newPrice = newPrice + oldPrice[i];
			}

			return newPrice;

		} else {
			return prices;
		}
	}

	/**
	 * Whole seconds at 10000 bytes per second, truncated: 45000 bytes gives 4, and 9999 gives 0.
	 */
	private short getTimeAudioMp3(long len) {
		int bytesPerSecond = 10000;
		short timeAudio = (short) ((int) len / bytesPerSecond);
		return timeAudio;
	}

	private byte[] getBytes(File file) {

		byte[] sendBuf;
		FileInputStream inFile = null;
		// The buffer is sized from the file length and filled by a single read call. On an I/O
		// error the message is printed and the buffer is returned as it stands.
		int len = (int) file.length();
		sendBuf = new byte[len];
		try {
			inFile = new FileInputStream(file);
			// IMP!!! num de bytes lidos
			inFile.read(sendBuf, 0, len);
			inFile.close();

		} catch (FileNotFoundException fnfex) {
			System.out.println("APPLICATION -- " + fnfex.getMessage());
		} catch (IOException ioex) {
			System.out.println("APPLICATION -- " + ioex.getMessage());
		}

		return sendBuf;
	}

	/**
	 * Copies the product and prefixes each non-blank price with the currency from the CURRENCY
	 * setting. The prefix is the currency's symbol, or its ISO code when the symbol is empty, or
	 * nothing when the setting is missing or empty. For example, prefix "$" and price "9.99" give
	 * "$9.99". The product passed in is not modified.
	 */
	protected static Product formatAndAddPrices(final Product product) {

		final Product productClone = new Product().setBarcode(product.getBarcode())
				.setDescription(product.getDescription()).setPrice1(product.getPrice1())
				.setPrice2(product.getPrice2());

		final String currencyCode = Application.SETTINGS.getProperty("CURRENCY");
		Currency currency;
		if (currencyCode == null || currencyCode.isEmpty())
			currency = null;
		else
			currency = Currency.getInstance(currencyCode);

		final String currencyPrefix;
		if (currency == null)
			currencyPrefix = "";
		else if (currency.getSymbol() == null || currency.getSymbol().isEmpty())
			currencyPrefix = currency.getCurrencyCode();
		else
			currencyPrefix = currency.getSymbol();

		final String price1 = productClone.getPrice1();

		if (price1 != null && !price1.trim().isEmpty())
			productClone.setPrice1(String.format("%s%s", currencyPrefix, productClone.getPrice1()));

		final String price2 = productClone.getPrice2();

		if (price2 != null && !price2.trim().isEmpty())
			productClone.setPrice2(String.format("%s%s", currencyPrefix, productClone.getPrice2()));

		return productClone;
	}

}
