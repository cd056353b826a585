/*
 * Answers a barcode query from an SC504-protocol terminal by writing a scanner-read command,
 * looking the code up and collecting display commands in a local list. Data Matrix codes, as
 * judged by Application.checkDataMatrix, are split into separated fields and shown with a
 * dedicated exhibition layout. Plain barcodes get the product's exhibition combined with the
 * terminal's default. The collected list is then written one command at a time, except on TC_504
 * terminals, which receive the whole list rendered into one indexed image. TC_506_MIDIA terminals
 * with an audio-capable version also get a spoken audio command after the screen.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDShowLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvPlayAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowFrame;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.CommandToImage;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.PassParameter;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.h2.message.DbException;

/**
 * Holds no fields, so each call works only on its parameters, a local command list and the shared
 * Application.SETTINGS.
 */
public class Sc504QueryExecutor extends QueryExecutor  {
	
	@Override
	public void execute(AbstractTcConnection connection, String barcode){			
		doSc504Query(connection, barcode);
	}
	
	// Protocolo SC504
		private void doSc504Query(AbstractTcConnection connection, String barcode) {	
			// Written before the lookup, so this command reaches the terminal ahead of every
			// screen command of this query.
			connection.writeCommand(new RIDbReadScanner());
			// Commands are collected before sending so that the TC_504 branch can render them all
			// into a single image instead of writing them.
			List<Command> cmdList = new LinkedList<>();
			Product product = null;
			try {
				// If the lookup throws, product stays null and the plain-barcode path takes the
				// not-found branch.
				product = Product.get(barcode); 		
			}catch (DbException e) {
				// On database failure the not-found screen is written at once. The list is not
				// cleared, so the not-found block of the product == null branch below is appended
				// and sent again later.
				notFoundProduct(connection, cmdList);					
				for (Command command : cmdList)
					connection.writeCommand(command);
				Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
			}
			// The terminal's default exhibition is the base onto which a per-product exhibition is
			// combined.
			Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());			
			// Lenient mode is set back to false only in the audio branch below, which needs an
			// audio-capable version and a passing DataBlock.verifyDate().
			if (connection.getTerminalType() == TerminalType.TC_506_MIDIA)
				((Sc504Connection) connection).setLenient(true);			
			boolean isDataMatrix = Application.checkDataMatrix(barcode);
			if (isDataMatrix) {
				// The product from the full-barcode lookup is replaced by the result of a lookup
				// on the extracted GTIN part, which the audio step then uses.
				product = doDataMatrixQuery(connection, barcode, product, cmdList);
			} else {			
				Application.logQuery(connection.getInetAddress(), product, barcode);
				if (product == null) {
					notFoundProduct(connection, cmdList);
				} else {
					// The placeholders are written into the product itself, so the text commands
					// and the audio request below both see them.
					if (product.getDescription() == null)
						product.setDescription("Problema de descrição.");
					if (product.getPrice1() == null)
						product.setPrice1("R$");
					// A barcode- and terminal-specific layout is looked up and combined with the
					// default before any of its fields is read.
					Exhibition exhibition = ProductExhibition.get(barcode, connection.getTerminalType());
					exhibition = Exhibition.combine(defaultExhibition, exhibition);
					// The clear command goes first so that media and text that follow are drawn on
					// a fresh screen.
					cmdList.add(new IDvDispClear(exhibition.getBgColor().getId().shortValue()));
					Tc504Command mediaExhibCmd = getMediaExhibCommand(exhibition, connection.getTerminalType());
					if (mediaExhibCmd != null)
						cmdList.add(mediaExhibCmd);				
					cmdList.add(new IDvShowText(product.getBarcode(), exhibition.getBarcode()));
					// A description holding only spaces sends no description line.
					String description = product.getDescription();
					if (description != null && !description.trim().isEmpty())
						cmdList.add(new IDvShowText(product.getDescription(), exhibition.getDescription()));
					// The returned prefixed copy is dropped here, so the product keeps unprefixed
					// prices for the audio conversion below.
					formatAndAddPrices(product, cmdList, exhibition);
				}
			}
			if (connection.getTerminalType() != TerminalType.TC_504) {
				for (Command command : cmdList)
					connection.writeCommand(command);
				if(connection.getTerminalType() == TerminalType.TC_506_MIDIA) {
					// If either check fails, no audio is sent and the connection stays lenient.
					if (VersionsWithAudio.isTC506MAudio(connection.getTerminal().getTerminalVersion())
							&& (DataBlock.verifyDate())) {						
						((Sc504Connection) connection).setLenient(false);	
						try {
							JobGenerateAudio.ReturnValues returnValue = null;
							File file;
							PassParameter.setVersion506M(connection.getTerminal().getTerminalVersion()); 
							if(product == null) {
								// The MAC address is stripped of every non-alphanumeric character
								// before use, so "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E".
								returnValue = GenerateAudioImpl.getAudioNotFound("Produto não encontrado", connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));
								// A result not from ICTS only logs a warning; its file is still
								// played.
								if(!returnValue.isFromICTS())
									Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
								file = returnValue.getAudioFinalFile();
							}else {
								try {
									String descricao = product.getDescription();
									// Any exception in the conversion or in generation is caught
									// below, which then requests audio for
									// GenerateAudioImpl.fileUnavailable with empty prices.
									String preco1 = Util.convertToValidCurrencyFormat(product.getPrice1());
									String preco2 = Util.convertToValidCurrencyFormat(product.getPrice2());	
									returnValue = GenerateAudioImpl.getAudioQuery(descricao, preco1, preco2, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));						
									if(!returnValue.isFromICTS())
										Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
									file = returnValue.getAudioFinalFile();
								} catch (Exception e) {								
									returnValue = GenerateAudioImpl.getAudioQuery(GenerateAudioImpl.fileUnavailable, "", "", connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));
									if(!returnValue.isFromICTS())
										Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
									file = returnValue.getAudioFinalFile();
								}
							}							
							// The screen has already been sent, so an
							// UnsupportedAudioFileException here only prints its stack trace.
							IDvPlayAudio command = new IDvPlayAudio(connection.getTerminalType(), file);
							connection.writeCommand(command);
						} catch (UnsupportedAudioFileException e) {
							e.printStackTrace();
						}
					}
				}			
			} else
				connection.writeCommand(new IDvShowImg(
					Util.getIndexedImageStream(
						CommandToImage.fromText(cmdList),
						connection.getTerminalType().getDisplayWidth(),
						connection.getTerminalType().getDisplayHeight()
					)
				));
		}
		
		/**
		 * Splits the code on the group-separator character and reads fields by fixed offsets;
		 * fewer than three fields or shorter ones throw index exceptions before the try block. For
		 * field 0 "01078912345678957131234567890", chars 2 to 15 give "07891234567895", whose
		 * leading zero is dropped to "7891234567895", and chars from 19 give "1234567890". For
		 * field 2 "172612311" + "0LOT5", chars 4-5 and 2-3 give "12/26" and chars from 10 give
		 * "LOT5". Field 1 loses its first two chars.
		 */
		protected Product doDataMatrixQuery(AbstractTcConnection connection, String barcode, Product product,
				List<Command> cmdList) {
	
			String[] dataMatrix = barcode.split("\u001D");
			String gtin = "GTIN";
			String code = dataMatrix[0].substring(2, 16);
			if(code.startsWith("0") ) {
				code = dataMatrix[0].substring(3, 16);
			}
			String regAnvisa = "Registro ANVISA: ";
			String numAnvisa = dataMatrix[0].substring(19);
			String codSerial = "Código Serial: ";
			String numSerial = dataMatrix[1].substring(2);
			String dateValidade = "Validade: ";
			String data = dataMatrix[2].substring(4, 6) + "/" +  dataMatrix[2].substring(2, 4);
			String lote = "N° Lote: ";
			String numlote = dataMatrix[2].substring(10);
			try {
				// The lookup uses the extracted code, not the full scanned text, and the passed-in
				// product is overwritten with the result.
				product = Product.get(code);
				Application.logQuery(connection.getInetAddress(), product, code);
				if (product != null) {		
					Exhibition defaultExhibitionDataMatrix = Application.SETTINGS.getDataMatrixExhibition();			
					cmdList.add(new IDvDispClear(defaultExhibitionDataMatrix.getBgColor().getId().shortValue()));
					cmdList.add(new IDvShowText(product.getDescription(), defaultExhibitionDataMatrix.getDescription()));
					// Prices here get no currency prefix, unlike formatAndAddPrices; price1 is
					// always sent and price2 only when non-null.
					cmdList.add(new IDvShowText(product.getPrice1(), defaultExhibitionDataMatrix.getPrice1()));
					if(product.getPrice2() != null)
						cmdList.add(new IDvShowText(product.getPrice2(), defaultExhibitionDataMatrix.getPrice2()));
					cmdList.add(new IDvShowText(gtin, defaultExhibitionDataMatrix.getGTIN()));
					cmdList.add(new IDvShowText(product.getBarcode(), defaultExhibitionDataMatrix.getBarcode()));
					cmdList.add(new IDvShowText(regAnvisa, defaultExhibitionDataMatrix.getRegAnvisa()));
					cmdList.add(new IDvShowText(numAnvisa, defaultExhibitionDataMatrix.getNumAnvisa()));
					cmdList.add(new IDvShowText(codSerial, defaultExhibitionDataMatrix.getCodSerial()));
					cmdList.add(new IDvShowText(numSerial, defaultExhibitionDataMatrix.getNumSerial()));
					cmdList.add(new IDvShowText(dateValidade, defaultExhibitionDataMatrix.getDateVal()));
					cmdList.add(new IDvShowText(data, defaultExhibitionDataMatrix.getData()));
					cmdList.add(new IDvShowText(lote, defaultExhibitionDataMatrix.getLote()));
					cmdList.add(new IDvShowText(numlote, defaultExhibitionDataMatrix.getNumLote()));
				}else {
					notFoundProductDataMatrix(cmdList, gtin, code, regAnvisa, numAnvisa, codSerial, numSerial, dateValidade, data, lote, numlote);
				}	
			} catch (DbException e) {
				// Commands appended so far are written at once; on non-TC_504 terminals the caller
				// writes cmdList again afterwards, and the returned product is the caller's
				// original value.
				for (Command command : cmdList)
					connection.writeCommand(command);
				Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
			}
			return product;
		}
		
		/**
		 * Appends a not-found screen to cmdList without sending it: a clear with the default
		 * background, the default media if any, and the LABEL_NOT_FOUND text in the not-found
		 * layout.
		 */
		protected static void notFoundProduct(AbstractTcConnection connection,List<Command> cmdList) {
			Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
			ExhibitionParam notFoundExhibitionParam = Application.SETTINGS.getNotFoundExhibitionParam(connection.getTerminalType());
			String notFoundMessage = Application.SETTINGS.getProperty("LABEL_NOT_FOUND");
			cmdList.add(new IDvDispClear(defaultExhibition.getBgColor().getId().shortValue()));
			Tc504Command mediaExhibCmd = getMediaExhibCommand(defaultExhibition, connection.getTerminalType());
			if (mediaExhibCmd != null)
				cmdList.add(mediaExhibCmd);
			cmdList.add(new IDvShowText(notFoundMessage, notFoundExhibitionParam));			
		}
		
		/**
		 * Returns null when no media type is set, the path is null or empty, a server file is
		 * missing, or the type is unhandled. SERVER_IMAGE loads a server-side file scaled to the
		 * terminal's display, TERMINAL_IMAGE names media held by the terminal, and PREIMAGE parses
		 * the path as a frame number, so "3" gives IDvShowFrame(3) and a non-numeric path throws
		 * NumberFormatException.
		 */
		protected static Tc504Command getMediaExhibCommand(Exhibition exhibition, TerminalType terminalType) {
			
			if (exhibition.getMediaType() == null)
				return null;
			String mediaPath = exhibition.getMediaPath();
			switch (exhibition.getMediaType()) {
			case SERVER_IMAGE:
				File mediaFile = (mediaPath != null && !mediaPath.isEmpty()) ? new File(mediaPath) : null;
				return (mediaFile != null && mediaFile.exists())
						? new IDvShowImg(Util.getIndexedImageStream(
								mediaFile,
								terminalType.getDisplayWidth(),
								terminalType.getDisplayHeight()))
						: null;
	
			case TERMINAL_IMAGE:
				return (mediaPath != null && !mediaPath.isEmpty()) ? new IDShowLocalMedia(mediaPath) : null;
	
			case PREIMAGE:
				return (mediaPath != null && !mediaPath.isEmpty())
						? new IDvShowFrame(Integer.parseInt(mediaPath)) : null;
	
			default:
				return null;
			}
		}
		
		/**
		 * Copies four fields into a new Product so that prefixing does not change the caller's
		 * product, then returns that copy. An unknown CURRENCY code makes Currency.getInstance
		 * throw IllegalArgumentException.
		 */
		protected static Product formatAndAddPrices(Product product, List<Command> cmdList, Exhibition exhibition) {
			Product productClone = new Product()
				.setBarcode(product.getBarcode())
				.setDescription(product.getDescription())
				.setPrice1(product.getPrice1())
				.setPrice2(product.getPrice2());
			String currencyCode = Application.SETTINGS.getProperty("CURRENCY");
			Currency currency;
			if (currencyCode != null && !currencyCode.isEmpty())
				currency = Currency.getInstance(currencyCode);
			else
				currency = null;
			// The prefix is the currency symbol, or the ISO code when the symbol is empty; for
			// example, a symbol of "R$" turns price "9,99" into "R$9,99".
			String currencyPrefix;
			if (currency == null)
				currencyPrefix = "";
			else if (currency.getSymbol() != null && !currency.getSymbol().isEmpty())
				currencyPrefix = currency.getSymbol();
			else
				currencyPrefix = currency.getCurrencyCode();	
						
			String price1 = productClone.getPrice1();
			// A label is sent only when its price is non-blank and the label setting is non-empty.
			if (price1 != null && !price1.trim().isEmpty()) {
				String label1 = Application.SETTINGS.getProperty("LABEL1");			
				if (label1 != null && !label1.isEmpty())
					cmdList.add(new IDvShowText(label1, exhibition.getLabel1()));
				productClone.setPrice1(String.format("%s%s", currencyPrefix, productClone.getPrice1()));			
			}
			String price2 = productClone.getPrice2();
			if (price2 != null && !price2.trim().isEmpty()) {
				String label2 = Application.SETTINGS.getProperty("LABEL2");
				if (label2 != null && !label2.isEmpty())
					cmdList.add(new IDvShowText(label2, exhibition.getLabel2()));
				productClone.setPrice2(String.format("%s%s", currencyPrefix, productClone.getPrice2()));			
			}
			// Both price lines are always appended, even when a price is null or blank and so was
			// left unprefixed.
			cmdList.add(new IDvShowText(productClone.getPrice1(), exhibition.getPrice1()));
			cmdList.add(new IDvShowText(productClone.getPrice2(), exhibition.getPrice2()));
			return productClone;
		}
		
		/**
		 * Uses the same layout as the found case, but puts a translated not-found text in the
		 * description slot, sends no price lines and shows the parsed code in place of a product
		 * barcode.
		 */
		private void notFoundProductDataMatrix(List<Command> cmdList, String gtin, String code, String regAnvisa, String numAnvisa,
				String codSerial, String numSerial, String dateValidade, String data, String lote, String numlote) {
			Exhibition defaultExhibitionDataMatrix = Application.SETTINGS.getDataMatrixExhibition();
			cmdList.add(new IDvDispClear(defaultExhibitionDataMatrix.getBgColor().getId().shortValue()));
			cmdList.add(new IDvShowText(J18N.tr("Product not found"), defaultExhibitionDataMatrix.getDescription()));
			cmdList.add(new IDvShowText(gtin, defaultExhibitionDataMatrix.getGTIN()));
			cmdList.add(new IDvShowText(code, defaultExhibitionDataMatrix.getBarcode()));
			cmdList.add(new IDvShowText(regAnvisa, defaultExhibitionDataMatrix.getRegAnvisa()));
			cmdList.add(new IDvShowText(numAnvisa, defaultExhibitionDataMatrix.getNumAnvisa()));
			cmdList.add(new IDvShowText(codSerial, defaultExhibitionDataMatrix.getCodSerial()));
			cmdList.add(new IDvShowText(numSerial, defaultExhibitionDataMatrix.getNumSerial()));
			cmdList.add(new IDvShowText(dateValidade, defaultExhibitionDataMatrix.getDateVal()));
			cmdList.add(new IDvShowText(data, defaultExhibitionDataMatrix.getData()));
			cmdList.add(new IDvShowText(lote, defaultExhibitionDataMatrix.getLote()));
			cmdList.add(new IDvShowText(numlote, defaultExhibitionDataMatrix.getNumLote()));
		}
}
