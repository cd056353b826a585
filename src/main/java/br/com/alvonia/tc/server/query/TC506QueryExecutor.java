/*
 * Answers barcode queries from a terminal connection: it looks the barcode up with Product.get,
 * logs the query, and writes back a text product answer, a rendered bitmap or a not-found command
 * on the same connection. The single-barcode path chooses between text and image by terminal type
 * and by the media type of the product's own exhibition, or the terminal's default exhibition when
 * there is none. The data-matrix path answers the product first and may follow it with fields
 * taken from the data matrix. A DbException on either path is answered with NotFound.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.customer.GenerateImage;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageData;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageHeader;
import br.com.alvonia.tc.server.protocol.sc501.commands.NotFound;
import br.com.alvonia.tc.server.protocol.sc501.commands.ProductResponse;
import br.org.mivenia.j18n.J18N;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.h2.message.DbException;

public class TC506QueryExecutor extends QueryExecutor{
	
	@Override
	public void execute(AbstractTcConnection connection, String barcode){
		doSc501Query(connection, barcode);
	}

	@Override
	public void execute(AbstractTcConnection connection, String barcode, String dataMatrix){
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
		// Any scanned text containing playaudiowithmessage is dropped without a reply, so that
		// command string is never looked up as a barcode.
		String commandMsg = "#playaudiowithmessage".replace("#","");

		if(barcode.contains(commandMsg)){
			return;
		}

		try {
			Product product = Product.get(barcode);
			Application.logQuery(connection.getInetAddress(), product,
					barcode);
			
			if (product != null) {
				// Missing description and first price get placeholder values before the copy is
				// made, so the answer carries no null in those two fields.
				if(product.getDescription()==null)
				{
					product.setDescription("Problema de descrição.");
				}
				
				if(product.getPrice1()==null)
				{
					product.setPrice1("R$");
				}
				
				// Working on a copy means the percent escaping below changes only what is sent,
				// not the fetched product.
				Product produtoClonado = clonaProduto(product);
				Exhibition defaultExhibition = Application.SETTINGS
						.getDefaultExhibition(connection.getTerminalType());
				Exhibition productExhibition = ProductExhibition.get(barcode,
						connection.getTerminalType());
				boolean hasProductExhibition = productExhibition != null;					
				boolean isServerImage = false;
				
				// A product-specific exhibition overrides the terminal's default, and only its
				// media type decides whether a server image is used.
				if (hasProductExhibition) {
					Exhibition.MediaType mediaTerminal = productExhibition.getMediaType();					
					isServerImage = mediaTerminal.equals(Exhibition.MediaType.SERVER_IMAGE);
				} else {
					isServerImage = defaultExhibition.getMediaType().equals(Exhibition.MediaType.SERVER_IMAGE);
				}				
				// && binds before ||, so the image branch runs only for a TC_507 or TC_505
				// terminal whose chosen media type is SERVER_IMAGE; every other case gets a text
				// ProductResponse.
				if(connection.getTerminalType() != TerminalType.TC_507 && connection.getTerminalType() != TerminalType.TC_505 || !isServerImage){
					produtoClonado.setDescription(checkDescription(produtoClonado.getDescription()));
					connection.writeCommand(new ProductResponse(produtoClonado));
				}
				else{					
					try {
						// Renders the description and both prices into a 128 by 64 image, then
						// sends QueryImage.bmp from the working directory.
						GenerateImage gImage = new GenerateImage(produtoClonado.getDescription(), produtoClonado.getPrice1(), produtoClonado.getPrice2(), 128, 64);
						File file = new File("QueryImage.bmp");
						gImage.getFileQueryImage();
						sendImageQueryFromFile(connection, file);
					} catch (IOException e) {
					}
				}
			} else {					
				connection.writeCommand(new NotFound());
			}			
		} catch (DbException e) {
			connection.writeCommand(new NotFound());
			Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
		}
	}
	
	/*************** DATA MATRIX ******************/
	private static void doSc501Query(AbstractTcConnection connection, String barcode,
			String dataMatrix) {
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
				// The first character of the raw data matrix is dropped before validation, and the
				// rest is split on the group separator character (0x1D), one field per segment.
				final ProductResponse fields = new ProductResponse(dataMatrixTratada.split("\u001D"));
				if (product != null) {
					writeAfterProductAnswer(connection, fields);
				} else {
					connection.writeCommand(fields);
				}
			} else if (product == null) {
				// NotFound is sent only when there is neither a product nor a valid data matrix; a
				// found product alone has already been answered above.
				connection.writeCommand(new NotFound());
			}
			
		}  catch (DbException e) {
			// Unlike the single-barcode path, a database failure here is answered without a log
			// entry.
			connection.writeCommand(new NotFound());
		}
	}

	private Product clonaProduto(Product product){
		
		Product produtoClonado = new Product();		
		
		produtoClonado.setBarcode(product.getBarcode());
		produtoClonado.setDescription(product.getDescription());
		produtoClonado.setPrice1(product.getPrice1());
		produtoClonado.setPrice2(product.getPrice2());
			
		return produtoClonado;
	}
	
	private void sendImageQueryFromFile(AbstractTcConnection connection,File file) throws IOException{	
		
        // The header, built with the file's byte length, goes out before the frame data read back
        // from the same file.
        BufferedImage originalImage = ImageIO.read(file);
        ImageHeader img = new ImageHeader();
        img.setHeader(0, 0, 5,1 , (int)file.length(), 0);
        ImageData imgData = new ImageData();
        imgData.setFrame(originalImage, (short) 1);
        connection.writeCommand(img);
        connection.writeCommand(imgData);
	}
	
	/**Verifica os caracteres e, se precisar, adiciona um % após cada caractere %.
	 * 
	 * @param description:
	 * Descrição do produto.
	 * @return
	 * Retorna a descrição possivelmente modificada.
	 */
	private String checkDescription(String description) {
		
		// Example: "50% off" becomes "50%% off"; text without a percent sign is returned
		// unchanged.
		if(description.contains("%")){
			
			String produtoTratado="";
			
			// split("") yields one string per character, so aux[i] lines up with charAt(i) in the
			// loop.
			String aux[] = description.split("");
			
			String x = description;
			for(int i=0; i < x.length(); i++){
				
				char ch = x.charAt(i);
				
				String x1 = String.valueOf(ch);
				
				if(x1.equalsIgnoreCase("%")){
					
					produtoTratado = produtoTratado + aux[i] + "%";
				}
				else{
					produtoTratado = produtoTratado + aux[i];
				}
			
			}
			
			return produtoTratado;
		}
		else{
			return description;
		}
			
	}
}
