/*
 * Answers product queries from terminal connections: it looks up the barcode, logs the query and
 * writes a reply command over the connection. For TC_406_E terminals, a found product is answered
 * with the first option that applies: a generated MP3 with a playaudiowithmessage header, a JPG
 * built by GifQueryBPG2, or a plain ProductResponse. A missing product gets a not-found audio or a
 * NotFound command. In both audio paths the MP3 bytes are written about three seconds after the
 * header command, from another thread. The dataMatrix variant sends the product first, then fields
 * parsed from the data matrix text.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.Jpg;
import br.com.alvonia.tc.server.protocol.sc501.commands.NotFound;
import br.com.alvonia.tc.server.protocol.sc501.commands.PlayAudioWithMsg;
import br.com.alvonia.tc.server.protocol.sc501.commands.ProductResponse;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.VolumeConfig;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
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

/**
 * Executa uma consulta de produto. Para o modelo 'TC_406_E' envia áudio,
 * imagem ou a resposta padrão conforme a versão e a configuração do terminal.
 */
public class BPG2EQueryExecutor extends QueryExecutor {

	/* (non-Javadoc)
	 * @see br.com.alvonia.tc.server.query.QueryExecutor#execute(br.com.alvonia.tc.server.protocol.AbstractTcConnection, java.lang.String)
	 */
	@Override
	public void execute(AbstractTcConnection connection, String barcode) {
		
		doSc501Query(connection, barcode);
	}

	/* (non-Javadoc)
	 * @see br.com.alvonia.tc.server.query.QueryExecutor#execute(br.com.alvonia.tc.server.protocol.AbstractTcConnection, java.lang.String, java.lang.String)
	 */
	@Override
	public void execute(AbstractTcConnection connection, String barcode, String dataMatrix) {
		
		doSc501Query(connection, barcode, dataMatrix);
	}
		
	
	private void doSc501Query(AbstractTcConnection connection, String barcode) {
		// Stripping the '#' gives "playaudiowithmessage"; a barcode containing that text is
		// dropped with no reply and no database lookup.
		String commandMsg = "#playaudiowithmessage".replace("#", ""); 
		if(barcode.contains(commandMsg)) {
			return;
		}
		try {
			Product product = Product.get(barcode);
			// Logging happens before the null check, so misses are logged as well.
			Application.logQuery(connection.getInetAddress(), product, barcode);
			if (product != null) {
				if (product.getDescription() == null)
					product.setDescription("Problema de descrição.");
				if (product.getPrice1() == null)
					product.setPrice1("R$");
				// The copy is taken before formatAndAddPrices, so the ProductResponse fallback
				// sends prices without the currency prefix and with price2 as "" instead of null.
				Product produtoClonado = clonaProduto(product);
				Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
				Exhibition customExhibition = product.getExhibition(connection.getTerminalType());
				product = formatAndAddPrices(product);
				// Only TC_406_E gets a reply here; for any other terminal type a found product
				// produces no command.
				if (connection.getTerminalType() == TerminalType.TC_406_E) {
					//Envia informações de acordo com versão do terminal
					String description = product.getDescription();
					String price1 = product.getPrice1();
					String price2 = product.getPrice2();
					String priceFormat = verifyQueryPriceG2(Util.convertToValidCurrencyFormat(price1), Util.convertToValidCurrencyFormat(price2), true);
					description = verifyQueryDescG2(description);
					price1 = verifyQueryPriceG2(price1, price2, false);
					GifQueryBPG2 queryGif = new GifQueryBPG2();
					//Verifica se a versão suporta áudio, se a data é válida e se o áudio está ativo
					if (VersionsWithAudio.isTC406Audio(connection.getTerminal().getTerminalVersion()) && DataBlock.verifyDate() && connection.getTerminal().getAudioStatus()) {
						try {
							//Gera áudio para a consulta.
							File audio = getAudio(description, priceFormat, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));										
							//Envia o comando 'playaudiowithmessage' com as configurações necessárias
							PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
							// The duration argument is the file size divided by 10000 bytes, so a
							// 45000-byte file is announced as 4.
							commandAudio.setAudioHeader(true, audio, getTimeAudioMp3(audio.length()), VolumeConfig.getAudioBpg2(), description, price1);
							final byte[] audioBytes = getBytes(audio);
							// The header goes out on this thread; the MP3 bytes follow 3000 ms
							// later on the scheduler thread.
							connection.writeCommand(commandAudio);
							//Envia o arquivo em MP3
							Runnable sendAudio = new Runnable() {
								@Override
								public void run() {
									connection.write(audioBytes);
								}
							};						
							ScheduledExecutorService audioScheduler = Executors.newSingleThreadScheduledExecutor();
							audioScheduler.schedule(sendAudio, 3000, TimeUnit.MILLISECONDS);
							// With default settings, shutdown still lets the already scheduled
							// delayed write run, and the thread ends after it.
							audioScheduler.shutdown();
						} catch (UnsupportedAudioFileException e) {
							e.printStackTrace();
						}
					}
					//Verifica se existe um GIF para o código e envia o JPG gerado
					else if (queryGif.searchGif(barcode, connection.getTerminalType())) {
						queryGif.getJpgQueryStandard(barcode, product, customExhibition);
						// getJpgQueryStandard is expected to leave its output in this fixed file
						// in the working directory, which is then sent.
						File generatedJpg = new File("QueryImageStandard.jpg");
						connection.writeCommand(new Jpg(generatedJpg, Jpg.ExhibitionMode.QUERY, 0, 5));
					}
					//Verifica se a exibição padrão é imagem do servidor e envia JPG padrão
					else if (defaultExhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE) {
						//Cria um JPG de acordo com a informação da consulta e envia para o terminal
						queryGif.getJpgQueryStandard(barcode, product, defaultExhibition);
						File generatedJpg = new File("QueryImageStandard.jpg");
						connection.writeCommand(new Jpg(generatedJpg, Jpg.ExhibitionMode.QUERY, 0, 5));
					} else {
						connection.writeCommand(new ProductResponse(produtoClonado));						
					}
				} 
			}
			else {
				//Verifica a versão e envia produto não encontrado
				if (VersionsWithAudio.isTC406Audio(connection.getTerminal().getTerminalVersion()) && connection.getTerminalType() == TerminalType.TC_406_E && DataBlock.verifyDate() && connection.getTerminal().getAudioStatus()) {
					try {
						JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioNotFoundG2("Produto não encontrado", connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));
						final File audio = returnValue.getAudioFinalFile();												
						if (!returnValue.isFromICTS()) Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
						//Envia o comando 'playaudiowithmessage' com as configurações necessárias
						final PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
						// Here the header flag is false, volume is 3, and no description or price
						// is attached, unlike the found-product header.
						commandAudio.setAudioHeader(false, audio, getTimeAudioMp3(audio.length()), (short) 3, null, null);
						//Envia o comando e, após 3 segundos, o arquivo MP3.
						SwingWorker<Void, Void> sw1 = new SwingWorker<Void, Void>() {

							@Override
							protected Void doInBackground() throws Exception {
								// Writing the command and sleeping in doInBackground means done(),
								// which runs on the Swing event thread, sends the MP3 at least 3 s
								// after the header.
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
					} catch (UnsupportedAudioFileException e) {
						e.printStackTrace();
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
	 * Returns the query audio file, retrying for a file of at most 45000 bytes. If isFromICTS is
	 * false, the first file is returned whatever its size. Example: a 60000-byte first file
	 * triggers a retry with 1.5; a 40000-byte result is returned, and a larger one is replaced by
	 * the fileUnavailable audio. Any exception also falls back to fileUnavailable.
	 */
	private File getAudio(String description, String price1, String filename) throws UnsupportedAudioFileException {
		try {
			//Faz a verificação se o áudio foi gerado pelo ICTS e aplica os ajustes corretos.
			JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQueryG2(description, price1, 1.0, false, filename);
			final File audio = returnValue.getAudioFinalFile();
			if (!returnValue.isFromICTS()) {
				Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
				return audio;
			}
			else {
				if (audio.length() <= 45000) {
					return audio;						
				} else {
					returnValue = GenerateAudioImpl.getAudioQueryG2(description, price1, 1.5, false, filename);
					final File audio2 = returnValue.getAudioFinalFile();
					if (audio2.length() <= 45000) {
						return audio2;
					} else {
						returnValue = GenerateAudioImpl.getAudioQueryG2(GenerateAudioImpl.fileUnavailable, "", filename);								
						return returnValue.getAudioFinalFile();
					}
				}
			}
		} catch (Exception e1) {
			JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQueryG2(GenerateAudioImpl.fileUnavailable, "", filename);
			if (!returnValue.isFromICTS()) Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
			return returnValue.getAudioFinalFile();
		}
	}
	
	/**
	 * Static and independent of the TC_406_E branch. When the product exists, its ProductResponse
	 * is always written before anything derived from the data matrix.
	 */
	private static void doSc501Query(AbstractTcConnection connection, String barcode, String dataMatrix) {
		try {
			Product product = Product.get(barcode);
			Application.logQuery(connection.getInetAddress(), product, barcode);
			if (product != null) {
				if (product.getDescription() == null)
					product.setDescription("Problema de descrição.");

				if (product.getPrice1() == null)
					product.setPrice1("R$");

				connection.writeCommand(new ProductResponse(product));
			}
			// Drops the first character before validation. An empty dataMatrix makes substring
			// throw StringIndexOutOfBoundsException, which the DbException catch below does not
			// handle.
			String dataMatrixTratada = dataMatrix.substring(1);
			boolean isDataMatrix = Application.checkDataMatrix(dataMatrixTratada);
			if (isDataMatrix) {
				// Fields are split on character code 29; each piece becomes one response field.
				final ProductResponse fields = new ProductResponse(dataMatrixTratada.split(String.valueOf((char) 29)));
				if (product != null) {
					// A found product has already been answered, so the fields go through
					// writeAfterProductAnswer rather than being written directly.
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
	 * Gera um produto clonado para casos de verificacao modelo do terminal.
	 * @param product
	 * @return Um objeto do tipo Product.
	 */
	private Product clonaProduto(Product product) {
		// Copies barcode, description and both prices, turning a null price2 into "" so the
		// response never carries null there.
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
	 * Keeps the first 80 one-character elements of split(""), so an 81-character description loses
	 * its last character; 80 or fewer are returned unchanged.
	 */
	private String verifyQueryDescG2(String desc) {
		if (desc.length() > 80) {
			String[] oldDesc = desc.split("");
			String newDesc = "";
			for (int i = 0; i < 80; i++) {
				newDesc = newDesc + oldDesc[i];                }
			return newDesc;
		}
		return desc;
	}

	/**
	 * Builds "label1 price1 label2 price2" with single spaces. A label is used only when its price
	 * is non-blank. Example: LABEL1 "Por", price1 "5,00" and blank price2 give "Por 5,00  " with
	 * two trailing spaces.
	 */
	private String verifyQueryPriceG2(String price1, String price2, boolean isAudioGeneration) {
		String label1 = "";
		String fprice1 = price1;
		String label2 = "";
		String fprice2 = price2;
		try {
			if (fprice1 == null || price1.trim().isEmpty()) {
				label1 = "";
			} else {
				label1 = Application.SETTINGS.getProperty("LABEL1");
			}
			if (fprice2 == null || price2.trim().isEmpty()) {
				label2 = "";
			} else {
				label2 = Application.SETTINGS.getProperty("LABEL2");
			}
		} catch (NullPointerException e) {
			label1 = "";
			label2 = "";
		}
		String prices = label1 + " " + price1 + " " + label2 + " " + price2;              
		// Display text is cut to its first 20 characters; audio text is never cut.
		if (prices.length() > 20 && !isAudioGeneration) {
			String[] oldPrice = prices.split("");
			String newPrice = "";
			for (int i = 0; i < 20; i++) {
				newPrice = newPrice + oldPrice[i];                }
			return newPrice;
		}            
		return prices;
	}

	private short getTimeAudioMp3(long len) {
		final int bytesPerSecond = 10000;
		// Integer division truncates: 19999 bytes gives 1 second, and a result above 32767 wraps
		// when cast to short.
		short timeAudio = (short) ((int) len / bytesPerSecond);
		return timeAudio;
	}

	private byte[] getBytes(File file) {
		int len = (int) file.length();
		byte[] sendBuf;
		sendBuf = new byte[len];
		FileInputStream inFile = null;
		try
		{
			inFile = new FileInputStream(file);
			// The buffer is sized from file.length() and filled by a single read. On any failure
			// the message is printed and the buffer is returned as is.
			inFile.read(sendBuf, 0, len);		
			inFile.close();
		}
		catch (FileNotFoundException fnfex)
		{
			System.out.println("APPLICATION -- " + fnfex.getMessage());
		}
		catch (IOException ioex)
		{
			System.out.println("APPLICATION -- " + ioex.getMessage());
		}
		return sendBuf;
	}

	/**
	 * Returns a new Product, leaving the argument untouched. Non-blank prices get the CURRENCY
	 * property's prefix: the Currency symbol for the default locale, or the ISO code when the
	 * symbol is empty. Example: "BRL" with a pt-BR default locale turns "5,00" into "R$5,00". An
	 * unknown code makes Currency.getInstance throw IllegalArgumentException.
	 */
	protected static Product formatAndAddPrices(Product product) {
		Product productClone = new Product()
				.setBarcode(product.getBarcode())
				.setDescription(product.getDescription())
				.setPrice1(product.getPrice1())
				.setPrice2(product.getPrice2());
		String currencyCode = Application.SETTINGS.getProperty("CURRENCY");
		final Currency currency;
		// A missing or empty CURRENCY property leaves the prices without a prefix.
		if (currencyCode == null || currencyCode.isEmpty()) {
			currency = null;
		} else {
			currency = Currency.getInstance(currencyCode);
		}
		final String currencyPrefix;
		if (currency == null) {
			currencyPrefix = "";
		} else {
			if (currency.getSymbol() == null || currency.getSymbol().isEmpty())
				currencyPrefix = currency.getCurrencyCode();
			else 
				currencyPrefix = currency.getSymbol();
		}
		String price1 = productClone.getPrice1();
		if (price1 != null && !price1.trim().isEmpty()) {
			productClone.setPrice1(String.format("%s%s", currencyPrefix, productClone.getPrice1()));
		}
		String price2 = productClone.getPrice2();
		if (price2 != null && !price2.trim().isEmpty()) {
			productClone.setPrice2(String.format("%s%s", currencyPrefix, productClone.getPrice2()));
		}
		return productClone;
	}
}
