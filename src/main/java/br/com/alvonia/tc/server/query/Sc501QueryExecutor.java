/*
 * Answers a barcode query from an SC501-protocol terminal. It looks up the product, then decides
 * what to send from the terminal type, the exhibition settings and whether the terminal version
 * supports audio. Both public entry points delegate to private query methods, which write commands
 * on the given connection. TC_406 terminals can receive a generated audio clip with a message
 * header, a GIF or a plain product response, while TC_505 and TC_507 can receive a rendered
 * bitmap. Helpers below cut descriptions and price strings to fixed lengths and double percent
 * signs before sending. A lookup that raises DbException is answered with NotFound.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.customer.GenerateImage;
import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageData;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageHeader;
import br.com.alvonia.tc.server.protocol.sc501.commands.NotFound;
import br.com.alvonia.tc.server.protocol.sc501.commands.PlayAudioWithMsg;
import br.com.alvonia.tc.server.protocol.sc501.commands.ProductResponse;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
import br.org.mivenia.j18n.J18N;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.SwingWorker;

import org.h2.message.DbException;

/**
 * Holds no fields; state shared between calls lives in Application and in files resolved against
 * the working directory, such as QueryImage.gif and QueryImage.bmp.
 */
public class Sc501QueryExecutor extends QueryExecutor {

    @Override
    public void execute(AbstractTcConnection connection, String barcode) {
        doSc501Query(connection, barcode);
    }

    /**
     * Combined barcode and data-matrix reads go to the static variant, which skips the exhibition
     * and audio handling of the single-barcode path.
     */
    @Override
    public void execute(AbstractTcConnection connection, String barcode, String dataMatrix) {
        doSc501Query(connection, barcode, dataMatrix);
    }

    /**
     * Single-barcode query. Product data is copied before any terminal-specific rewriting, so only
     * the copy is changed; the audio paths finish their writes on other threads after this method
     * returns.
     */
    private void doSc501Query(AbstractTcConnection connection, String barcode) {

        // Strips the leading '#', so a barcode containing the audio command name anywhere is
        // ignored rather than looked up as a product.
        String commandMsg = "#playaudiowithmessage".replace("#", "");
        if (barcode.contains(commandMsg)) {
            return;
        }
        
        try {

            Product product = Product.get(barcode);
            
            // Logging happens before the null check, so misses are logged too, with a null
            // product.
            Application.logQuery(connection.getInetAddress(), product, barcode);
            
            if (product != null) {
                
                // Fills placeholders into the looked-up product itself; the copy made next
                // inherits them.
                if (product.getDescription() == null) {
                    product.setDescription("Problema de descrição.");
                }

                if (product.getPrice1() == null) {
                    product.setPrice1("R$");
                }

                // The ProductResponse and bitmap paths below use this copy, so the '%' doubling of
                // checkDescription never reaches the looked-up object.
                Product produtoClonado = clonaProduto(product);
                
                Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
                // A per-barcode exhibition for this terminal type takes precedence over the
                // default one when deciding whether the server renders an image.
                Exhibition productExhibition = ProductExhibition.get(barcode, connection.getTerminalType());
                
                boolean hasProductExhibition = (productExhibition != null);
                boolean isServerImage = false;
                
                // A TC_502 without a per-barcode exhibition is never treated as a server-image
                // terminal, whatever the default exhibition says.
                if (hasProductExhibition) {
                    Exhibition.MediaType mediaTerminal = productExhibition.getMediaType();
                    isServerImage = mediaTerminal.equals(Exhibition.MediaType.SERVER_IMAGE);
                } else if (connection.getTerminalType() != TerminalType.TC_502) {
                    isServerImage = defaultExhibition.getMediaType().equals(Exhibition.MediaType.SERVER_IMAGE);
                }
                
                // TC_406 ignores isServerImage and picks, in order: audio if its version and
                // DataBlock.verifyDate allow it, then a barcode-specific GIF, then a standard GIF
                // when the default exhibition is a server image, otherwise a plain product
                // response.
                if (connection.getTerminalType() == TerminalType.TC_406) {       
                    
                    String description = product.getDescription();
                    String price1 = product.getPrice1();
                    String price2 = product.getPrice2();
                    // The audio text gets the labelled prices after currency formatting and uncut,
                    // since the true flag skips the 20-character limit, while price1 below becomes
                    // the cut label string shown with the audio.
                    String priceFormat = verifyQueryPriceG2(Util.convertToValidCurrencyFormat(price1), Util.convertToValidCurrencyFormat(price2), true);
                    // Cuts to 80 characters; only the local variable changes, not product.
                    description = verifyQueryDescG2(description);
                    price1 = verifyQueryPriceG2(price1, price2, false);
                    File gif;
                    GifQueryBPG2 queryGif = new GifQueryBPG2();
                    VersionsWithAudio versionsWithAudio = Application.versionsWithAudio;
                    
                    if (versionsWithAudio.isTC406Audio(connection.getTerminal().getTerminalVersion()) && DataBlock.verifyDate()) {
                        
                        try {
                            // The MAC address is reduced to letters and digits before being passed
                            // on, e.g. 00:1A:2B becomes 001A2B.
                            JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQueryG2(description, priceFormat, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));                        
                            // When isFromICTS is false a warning is logged, but the returned file
                            // is still sent.
                            if (!returnValue.isFromICTS()) {
                                Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
                            }
                            File audio = returnValue.getAudioFinalFile();                         
                        
                            PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
                            // The header carries the play time estimated from the file size
                            // together with the cut description and price label; the short value 3
                            // is passed as given.
                            commandAudio.setAudioHeader(true, audio, getTimeAudioMp3(audio.length()), (short) 3, description, price1);                            
                            // Bytes are read now, before scheduling, so the delayed task only
                            // writes an already loaded array.
                            final byte[] audioBytes = getBytes(audio);
                            connection.writeCommand(commandAudio);
                            // The header is written synchronously above and the raw audio follows
                            // 2000 ms later on the scheduler thread, so the bytes can never
                            // precede the header.
                            Runnable sendAudio = new Runnable() {
                            @Override
                            public void run() {
                                connection.write(audioBytes);
                            }
                            };
                            // Each query creates a new single-thread scheduler that is shut down
                            // once the delayed audio write has run on its thread, after this method
                            // has returned.
                            ScheduledExecutorService audioScheduler = Executors.newSingleThreadScheduledExecutor();
                            audioScheduler.schedule(sendAudio, 2000, TimeUnit.MILLISECONDS);
                            audioScheduler.shutdown();
                        } catch (UnsupportedAudioFileException e) {
                            e.printStackTrace();
                        }  
                    } else if (queryGif.searchGif(barcode, connection.getTerminalType())) {
                        queryGif.getQueryGif(barcode, product.getDescription(), product.getPrice1(), product.getPrice2(), connection.getTerminalType());
                        gif = new File("QueryImage.gif");
                        connection.writeCommand(new Gif(gif, Gif.ExhibitionMode.QUERY, 0, queryGif.getTime()));          
                    } else {
                        // The standard GIF is sent with a display time of 5, where the
                        // barcode-specific GIF uses queryGif.getTime().
                        if(defaultExhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE) {
                          queryGif.getGifQueryStandard(barcode, product, defaultExhibition);
                          gif = new File("QueryImageStandard.gif");
                          connection.writeCommand(new Gif(gif, Gif.ExhibitionMode.QUERY, 0, 5));
                        }else{
                           connection.writeCommand(new ProductResponse(produtoClonado));
                        }
                    }
                    
                } else if ((connection.getTerminalType() == TerminalType.TC_507 ||
                                        connection.getTerminalType() == TerminalType.TC_505) && isServerImage) {
                    
                    try {
                       
                        // Renders a 128 by 64 image of the copied product, then QueryImage.bmp is
                        // read by name, so getFileQueryImage must run before
                        // sendImageQueryFromFile.
                        GenerateImage gImage = new GenerateImage(produtoClonado.getDescription(), produtoClonado.getPrice1(), produtoClonado.getPrice2(), 128, 64);
                        File file = new File("QueryImage.bmp");
                        gImage.getFileQueryImage();
                        sendImageQueryFromFile(connection, file);
                        
                    } catch (IOException e) {}
                
                } else {
                    // Remaining terminals, and TC_505 or TC_507 without a server image, get the
                    // copy with every '%' doubled.
                    produtoClonado.setDescription(checkDescription(produtoClonado.getDescription()));
                    connection.writeCommand(new ProductResponse(produtoClonado));
                }

            } else {
                
                VersionsWithAudio versionsWithAudio = Application.versionsWithAudio;
                // Not-found audio plays only on TC_406 terminals whose version supports audio and
                // when DataBlock.verifyDate holds; every other miss gets a NotFound command.
                if (versionsWithAudio.isTC406Audio(connection.getTerminal().getTerminalVersion()) && connection.getTerminalType() == TerminalType.TC_406 && DataBlock.verifyDate()) {
                    
                    try {
                        JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioNotFoundG2("Produto não encontrado", connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));
                        if (!returnValue.isFromICTS()) {
                            Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
                        }
                        File audio = returnValue.getAudioFinalFile();
                        PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
                        // Passes false with a null description and price, where the found case
                        // passes true and its text.
                        commandAudio.setAudioHeader(false, audio, getTimeAudioMp3(audio.length()), (short) 3, null, null);
                        // Here the header is written on the worker thread, which then sleeps 2000
                        // ms; done() runs after that on the Swing event dispatch thread and only
                        // then reads and writes the audio bytes.
                        SwingWorker<Void, Void> sw1 = new SwingWorker<Void, Void>() {
                            @Override
                            protected Void doInBackground() throws Exception {
                                connection.writeCommand(commandAudio);
                                Thread.sleep(2000);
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

            // The terminal still gets an answer when the database fails, and the message is logged
            // with the QUERY tag.
            connection.writeCommand(new NotFound());

            Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
        }
    }

    /**
     * The product response, if any, is sent first. The data-matrix fields follow 2000 ms later as
     * a second response. A missing product sends nothing for the barcode, but the data matrix is
     * still processed, and NotFound is sent when its fields are not valid either.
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

                // Unlike the single-barcode path, the product is sent as looked up, with no copy,
                // terminal-type check or '%' doubling.
                connection.writeCommand(new ProductResponse(product));
            }

            // Drops the first character before validation; an empty string throws
            // StringIndexOutOfBoundsException here, which the DbException handler does not catch.
            String dataMatrixTratada = dataMatrix.substring(1);

            boolean isDataMatrix = Application.checkDataMatrix(dataMatrixTratada);

            if (isDataMatrix) {
                // Fields are split on the ASCII group separator GS (0x1D), e.g. 01x GS 10y gives
                // the two fields 01x and 10y.
                final ProductResponse fields = new ProductResponse(dataMatrixTratada.split("\u001D"));
                // When a product answer was already written, the fields go through
                // writeAfterProductAnswer instead of following it directly.
                if (product != null) {
                    writeAfterProductAnswer(connection, fields);
                } else {
                    connection.writeCommand(fields);
                }
            } else if (product == null) {
                // NotFound is sent only when neither the barcode nor the data matrix produced an
                // answer.
                connection.writeCommand(new NotFound());
            }
        } catch (DbException e) {

            connection.writeCommand(new NotFound());
        }
    }
    
    /**
     * Copies only barcode, description and both prices; any other Product field keeps whatever a
     * new Product holds.
     */
    private Product clonaProduto(Product product) {
        
        Product produtoClonado = new Product();
        produtoClonado.setBarcode(product.getBarcode());
        produtoClonado.setDescription(product.getDescription());
        produtoClonado.setPrice1(product.getPrice1());
        produtoClonado.setPrice2(product.getPrice2());
        
        return produtoClonado;
    }
    
    /**
     * Keeps the first 80 characters by joining the single-character pieces from split(""); e.g. a
     * 95-character description comes back as its first 80, and 80 or fewer pass unchanged. Null
     * input throws NullPointerException.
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

    /**
     * Builds label1, price1, label2 and price2 joined by single spaces, taking each label from
     * settings only when its price is non-blank, and cuts the result to 20 characters unless
     * isAudioGeneration is true.
     */
    private String verifyQueryPriceG2(String price1, String price2, boolean isAudioGeneration) {
        String label1 = "", fprice1 = price1, label2 = "";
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
            // A NullPointerException while reading settings blanks both labels, even if one had
            // already been read.
            label1 = "";
            label2 = "";
        }
        // E.g. a 3-character LABEL1, price1 "R$ 10,00" and an empty price2 give 3+1+8+1+0+1+0 = 14
        // characters, two trailing spaces included, so nothing is cut.
        String prices = label1 + " " + price1 + " " + label2 + " " + price2;
        
        if (prices.length() <= 20 || isAudioGeneration) {
            return prices;

        } else {
            // Longer strings keep their first 20 characters, which can end inside the second
            // price.
            String[] oldPrice = prices.split("");
            String newPrice = "";
            for (int i = 0; i < 20; i++) {
                newPrice = newPrice + oldPrice[i];
            }
            return newPrice;
        }
    }
    
    /**
     * Estimates the play time by treating 10000 bytes as one second and truncating, so a
     * 45000-byte file gives 4.
     */
    private short getTimeAudioMp3(long len) {
        
        int bytesPerSecond = 10000;
        
        short timeAudio = (short) ((int) len / bytesPerSecond);

        return timeAudio;
    }
    
    /**
     * Reads the file into an array sized from File.length(); open or read failures are printed and
     * the array is returned anyway, and a missing file has length 0, so an empty array comes back.
     */
    private byte[] getBytes(File file) {

        int len = (int) file.length();

        byte[] sendBuf = new byte[len];

        FileInputStream inFile = null;

        try {

            inFile = new FileInputStream(file);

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
     * Writes an ImageHeader carrying the file's byte length, then one ImageData frame decoded from
     * the same file, in that order.
     */
    private void sendImageQueryFromFile(AbstractTcConnection connection, File file) throws IOException {
        BufferedImage originalImage = ImageIO.read(file);

        ImageHeader img = new ImageHeader();
        img.setHeader(0, 0, 5, 1, (int) file.length(), 0);

        ImageData imgData = new ImageData();

        imgData.setFrame(originalImage, (short) 1);

        connection.writeCommand(img);
        connection.writeCommand(imgData);
    }

    /**
     * Doubles every percent sign, e.g. "50% off" becomes "50%% off"; strings without '%' are
     * returned unchanged.
     */
    private String checkDescription(String description) {
        if (description.contains("%")) {
            String produtoTratado = "";
            String[] aux = description.split("");
            String x = description;
            // Walks charAt and the split pieces by the same index, appending each piece and, after
            // each '%', one more '%'.
            for (int i = 0; i < x.length(); i++) {
                char ch = x.charAt(i);
                String x1 = String.valueOf(ch);
                if (x1.equalsIgnoreCase("%")) {
                    produtoTratado = produtoTratado + aux[i] + "%";
                } else {
                    produtoTratado = produtoTratado + aux[i];
                }
            }
            return produtoTratado;
        } else {
            return description;
        }

    }
    
}
