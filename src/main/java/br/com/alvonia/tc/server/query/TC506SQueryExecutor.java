/*
 * Answers terminal barcode queries on a connection, choosing between spoken audio, GIF animations
 * and plain product responses. For a found product it fills placeholder fields and formats prices
 * with the configured currency prefix and labels. It then picks audio when the terminal has audio
 * on and DataBlock.verifyDate() passes, else a product-specific GIF, else a standard GIF when the
 * default exhibition is SERVER_IMAGE, else a text ProductResponse. Audio goes out as a header
 * command, followed about three seconds later by the raw file bytes on another thread. A missing
 * product gets a not-found audio or a NotFound command, and database failures become NotFound.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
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

public class TC506SQueryExecutor extends QueryExecutor {

	@Override
	public void execute(AbstractTcConnection connection, String barcode) {
		doSc501Query(connection, barcode);
	}

	@Override
	public void execute(AbstractTcConnection connection, String barcode, String dataMatrix) {
		doSc501Query(connection, barcode, dataMatrix);		
	}
	
	/**
	 * Query for SC-501 products
	 * @param connection
	 *            terminal connection
	 * @param barcode
	 *            scanned barcode
	 */
	private void doSc501Query(AbstractTcConnection connection, 
			String barcode)
	{
		// Text containing playaudiowithmessage is ignored without a reply, so the audio command
		// name is never queried as a barcode.
		String commandMsg = "#playaudiowithmessage".replace("#","");
		if(barcode.contains(commandMsg)){
			return;
		}

		try {
			Product product = Product.get(barcode);
			Application.logQuery(connection.getInetAddress(), product,
					barcode);
			
			if (product != null) {
				
				if(product.getDescription()==null)
				{
					product.setDescription("Problema de descrição.");
				}
				
				if(product.getPrice1()==null)
				{
					product.setPrice1("R$");
				}
				
				// The copy is taken before currency formatting, so the text ProductResponse
				// fallback sends unprefixed prices, with a null price2 turned into an empty
				// string.
				Product produtoClonado = clonaProduto(product);
				Exhibition defaultExhibition = Application.SETTINGS
						.getDefaultExhibition(connection.getTerminalType());

				// formatAndAddPrices returns a new Product, so reassigning product here leaves
				// produtoClonado untouched.
				product = formatAndAddPrices(product);
				String description = product.getDescription();
				String price1 = product.getPrice1();
				String price2 = product.getPrice2();

				// priceFormat feeds the spoken text, while price1 becomes the labelled price line
				// sent with the audio; for example, with LABEL1 "Por", price1 "R$5,00" and price2
				// "", price1 becomes "Por R$5,00" followed by two spaces.
				String priceFormat = verifyQueryPrice(Util.convertToValidCurrencyFormat(price1), Util.convertToValidCurrencyFormat(price2));
				// Descriptions longer than 80 characters are cut to their first 80 before being
				// spoken and shown.
				description = verifyQueryDescG2(description);
				price1 = verifyQueryPrice(price1, price2);
				System.out.println(price1);
				
				GifQueryBPG2 queryGif = new GifQueryBPG2();
				
				// Audio takes precedence over every GIF or image mode whenever it is enabled on
				// the terminal and DataBlock.verifyDate() passes.
				if(connection.getTerminal().getAudioStatus()==true && DataBlock.verifyDate()){																

					try {
							// The MAC address with every non-alphanumeric character removed names
							// the generated audio; for example, AA:BB:CC:DD:EE:FF becomes
							// AABBCCDDEEFF.
							File audio  = getAudio(description,priceFormat, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));
							PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
							// The duration passed is an estimate from the file size (see
							// getTimeAudioMp3), and the file is read into memory before the header
							// is written.
							commandAudio.setAudioHeader(true,audio,getTimeAudioMp3(audio.length()),VolumeConfig.getAudioTc506s(),description,price1);
							byte[] audioBytes =  getBytes(audio);                                                                                                                                                            
							
							// The header command goes out at once, and the raw audio bytes follow
							// 3000 ms later on a single scheduled thread, so the data arrives
							// about three seconds after the header.
							connection.writeCommand(commandAudio);                                                                                                                   
							Runnable sendAudio = new Runnable(){
								@Override
								public void run(){                                                                                                             
									connection.write(audioBytes);                                                                         
								}                                                                                                          
							 } ;                                                                                                            
							ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();                             
							executor.schedule(sendAudio, 3000, TimeUnit.MILLISECONDS);                                                     
							// the delayed task still runs; the worker thread ends afterwards
							executor.shutdown();
					} catch (UnsupportedAudioFileException e) {
						e.printStackTrace();
					}

				} else if(queryGif.searchGif(barcode,connection.getTerminalType())){															
					
					queryGif.getQueryGif(barcode, product.getDescription(),product.getPrice1(),product.getPrice2(), connection.getTerminalType());
					
					File generatedGif = new File("QueryImage.gif");
					connection.writeCommand(new Gif(generatedGif, Gif.ExhibitionMode.QUERY,0,queryGif.getTime()));

				}
				else if ( defaultExhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE)
				{
					queryGif.getGifQueryStandard(barcode,product,defaultExhibition);
					File generatedGif = new File("QueryImageStandard.gif");
					connection.writeCommand(new Gif(generatedGif, Gif.ExhibitionMode.QUERY,0,5)); 
				}
				else{									
					connection.writeCommand(new ProductResponse(produtoClonado));
				}
		
		
			}else {													
				// For an unknown barcode with audio enabled, a spoken not-found message is
				// generated and sent instead of NotFound.
				if(connection.getTerminal().getAudioStatus()==true && DataBlock.verifyDate()){
					
					JobGenerateAudio.ReturnValues returnValue = null;
					
					try {
						returnValue =  GenerateAudioImpl.getAudioNotFound506S("Produto não encontrado", connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));

						// isFromICTS() being false means a default audio file came back; this is
						// only logged, and the file is sent either way.
						if (!returnValue.isFromICTS()) {
							Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
						}
												
						File audio  = returnValue.getAudioFinalFile();
						PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
						commandAudio.setAudioHeader(false,audio,getTimeAudioMp3(audio.length()),VolumeConfig.getAudioTc506s(),null,null);

						// doInBackground writes the header and sleeps 3000 ms on a worker thread;
						// done() then writes the audio bytes, and as a SwingWorker callback it
						// runs on the Swing event dispatch thread.
						SwingWorker<Void, Void> sw1 = new SwingWorker<Void, Void>() {                                                               
							@Override                                                    
							protected Void doInBackground() throws Exception {           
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
				}
				else{
					connection.writeCommand(new NotFound());
				}
			}			
		} catch (DbException e) {
			connection.writeCommand(new NotFound());
			Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
		}
	}

	/**Obtém o arquivo de audio pela API da ICTS.
	 * 
	 * @param description: Descrição do produto.
	 * @return
	 *  Retorna o arquivo de audio.
	 * @throws UnsupportedAudioFileException 
	 */
	private File getAudio(String description, String price1, String filename) throws UnsupportedAudioFileException {
	// Asks GenerateAudioImpl for the spoken description and price, with the file named after
	// filename. Any exception from that first call triggers a second request with
	// GenerateAudioImpl.fileUnavailable as the text and no price, and an exception from that retry
	// reaches the caller.
	JobGenerateAudio.ReturnValues returnValue = null;
	try {
		returnValue =  GenerateAudioImpl.getAudioQuery506S(description, price1, filename);
		if (!returnValue.isFromICTS()) {
			Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
		}
		File audio  = returnValue.getAudioFinalFile();
		return audio;
	} catch (Exception e) {
			returnValue = GenerateAudioImpl.getAudioQuery506S(GenerateAudioImpl.fileUnavailable, "", filename);
		if (!returnValue.isFromICTS()) {
			Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
		}
		return returnValue.getAudioFinalFile();
	}
}

	/**
	 * Answers the product first when found. It then strips the first character of dataMatrix,
	 * validates the rest with Application.checkDataMatrix and splits it on the group separator
	 * (0x1D). The fields go through writeAfterProductAnswer after a product answer, or are written
	 * directly otherwise.
	 */
	private static void doSc501Query(AbstractTcConnection connection,String barcode,String dataMatrix) {
		try {
			Product product = Product.get(barcode);
			Application.logQuery(connection.getInetAddress(), product,
					barcode);
			if (product != null) {
				
				if(product.getDescription()==null)
				{
					product.setDescription("Problema de descrição.");
				}
				
				if(product.getPrice1()==null)
				{
					product.setPrice1("R$");
				}

				connection.writeCommand(new ProductResponse(product));
			}
			
			String dataMatrixTratada = dataMatrix.substring(1);
			boolean isDataMatrix= Application.checkDataMatrix(dataMatrixTratada);
			
			if(isDataMatrix){
				final ProductResponse fields = new ProductResponse(dataMatrixTratada.split("\u001D"));
				if (product != null) {
					writeAfterProductAnswer(connection, fields);
				} else {
					connection.writeCommand(fields);
				}
			} else if (product == null) {
				// NotFound is sent only when there is neither a product nor a valid data matrix.
				connection.writeCommand(new NotFound());
			}
			
		}  catch (DbException e) {
			// A database failure on this path is answered with NotFound and is not logged.
			connection.writeCommand(new NotFound());
		}		
	}

	/**
	 * Unlike formatAndAddPrices, this copy keeps the raw prices and replaces a null price2 with an
	 * empty string.
	 */
	private Product clonaProduto(Product product){
		
		Product produtoClonado = new Product();			
		produtoClonado.setBarcode(product.getBarcode());
		produtoClonado.setDescription(product.getDescription());
		produtoClonado.setPrice1(product.getPrice1());
		
		if(product.getPrice2()==null){
			produtoClonado.setPrice2("");
		}else{
			produtoClonado.setPrice2(product.getPrice2());
		}
			
		return produtoClonado;
	}
	
	private String verifyQueryDescG2(String desc){
		// Example: a 100-character description returns its first 80 characters, and 80 or fewer
		// are returned unchanged; split("") gives one element per character, so the loop indexes
		// characters.
		if(desc.length() > 80){												
			
			String oldDesc[] = desc.split("");
			String newDesc = "";							
			for (int i = 0; i < 80; i++) {
				newDesc = newDesc + oldDesc[i];
				
			}
			return newDesc;
		}else{
			return desc;
		}
			
	}

	/**
	 * Builds label1, price1, label2 and price2 joined by single spaces. Each label is read from
	 * LABEL1 or LABEL2 only when its price is non-null and not blank, and is empty otherwise. A
	 * NullPointerException while reading the settings clears both labels.
	 */
	private String verifyQueryPrice(String price1, String price2){
		
		String label1 = "";
		String fprice1 = price1;
		String label2 = "";
		String fprice2 = price2;
		String prices = "";

		try {
			if (fprice1 != null && !price1.trim().isEmpty()) {
				label1 = Application.SETTINGS.getProperty("LABEL1");
			} else
				label1 = "";

			if (fprice2 != null && !price2.trim().isEmpty()) {
				label2 = Application.SETTINGS.getProperty("LABEL2");
			} else
				label2 = "";

		} catch (NullPointerException e) {
			label1 = "";
			label2 = "";
		}

		prices = (label1 + " " + price1 + " " + label2 + " " + price2);
		
		return prices;
	}

	/**
	 * Estimates playback seconds from the file size at a fixed 10000 bytes per second, truncating:
	 * a 45000-byte file gives 4. The result fits in a short only for files under about 327,670,000
	 * bytes.
	 */
	private short getTimeAudioMp3(long len){                                                                                                   
		int bytesPerSecond = 10000;                                                                                                     
		short timeAudio = (short)( ((int)len)/bytesPerSecond);                                                                                                                               
		return timeAudio;                                                                                                                     
	}

	/**
	 * The buffer is sized from file.length() and filled by a single read call; on
	 * FileNotFoundException or IOException the message is printed and the buffer is returned as
	 * allocated.
	 */
	private byte[] getBytes(File file){                                                                                                        
		int len = (int)file.length();                                                                                              
		byte sendBuf[] = new byte[len];                                                                                            
		FileInputStream inFile = null;                                                                                             
		try {                                                                                                                                                                                                                                                      
			inFile = new FileInputStream(file);                                                                                    
			inFile.read(sendBuf, 0, len);                                                                                          
			inFile.close();                                                                                                        
		} catch (FileNotFoundException fnfex){
			System.out.println("APPLICATION -- "+fnfex.getMessage());                                                                                                                  
		} catch (IOException ioex){
			System.out.println("APPLICATION -- "+ioex.getMessage());                                                                                                                                                      
		}                                                                                                                                                                                                                                                     
		return sendBuf;                                                                                                                        
	}
	
	/**
	 * Returns a copy whose non-blank prices carry the currency prefix, leaving the argument
	 * unmodified.
	 */
	protected static Product formatAndAddPrices(Product product) {
		
		/*Configura um newProduct clonado do argumento*/
		Product productClone = new Product()
				.setBarcode(product.getBarcode())
				.setDescription(product.getDescription())
				.setPrice1(product.getPrice1())
				.setPrice2(product.getPrice2());	
		
		
		String currencyPrefix;
		/*Carrega a propriedade "CURRENCY" das configurações.*/
		final String currencyCode = Application.SETTINGS.getProperty("CURRENCY");
		final Currency currency;
		
		/*Carrega a moeda usada pra a propriedade */
		if (currencyCode != null && !currencyCode.isEmpty()) {
			currency = Currency.getInstance(currencyCode);
		} else {
			currency = null;
		}

		/*Define o prefixo monetario com base na moeda, caso contrário,
		 * usa código alfabético da moeda, geralmente contém as 3 siglas conhecidamente
		 * usadas em moedas.*/
		if (currency == null) {
			currencyPrefix = "";
		} else if (currency.getSymbol() != null && !currency.getSymbol().isEmpty()) {
			currencyPrefix = currency.getSymbol();
		} else {
			currencyPrefix = currency.getCurrencyCode();
		}

		String price1 = productClone.getPrice1(); 
		if (price1 != null && !price1.trim().isEmpty()) {
			productClone.setPrice1(String.format("%s%s", currencyPrefix,  productClone.getPrice1()));
		}
		
		String price2 = productClone.getPrice2(); 
		if (price2 != null && !price2.trim().isEmpty()) {
			productClone.setPrice2(String.format("%s%s", currencyPrefix, productClone.getPrice2()));
		}
		
		return productClone;
	}

}
