/*
 * Answers a terminal's barcode query by looking up the product and sending one kind of reply:
 * spoken audio with a text header, a generated GIF, a plain product response or a not-found
 * answer. The one-argument path fills in a missing description and price and keeps an unformatted
 * copy for the plain response. It then adds the currency to a working copy and cuts the
 * description and price text for display, and picks the reply from the terminal version, audio
 * settings, GIF availability and the default exhibition. Audio is sent in two writes: the header
 * command first and the raw file bytes about 3000 ms later on another thread. The path with a 2D
 * code sends the product and then the code's fields, and both paths answer NotFound when the
 * database fails.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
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

public class BPG2QueryExecutor extends QueryExecutor {

    @Override
    public void execute(AbstractTcConnection connection, String barcode) {
        doSc501Query(connection, barcode);
    }

    @Override
    public void execute(AbstractTcConnection connection, String barcode, String dataMatrix) {
        doSc501Query(connection, barcode, dataMatrix);
    }

    private void doSc501Query(AbstractTcConnection connection, String barcode) {
        // Removing '#' from the command name gives "playaudiowithmessage". A barcode containing
        // that text gets no reply at all and is never looked up as a product.
        String commandMsg  = "#playaudiowithmessage".replace("#", "");
        if (barcode.contains(commandMsg)) return;
        try {
            Product product = Product.get(barcode);
            Application.logQuery(connection.getInetAddress(), product, barcode);
            if (product != null) {
                // Placeholders for a null description or first price, so the copy, the formatting
                // and the speech text below never start from null in these two fields.
                if (product.getDescription() == null) {
                    product.setDescription("Problema de descri\u00E7\u00E3o.");
                }
                if (product.getPrice1() == null) {
                    product.setPrice1("R$");
                }

                // The copy is taken before formatAndAddPrices, so the plain ProductResponse
                // fallback carries prices without the currency prefix and an empty second price
                // instead of null.
                Product produtoClonado = clonaProduto(product);
                Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
                // Returns a new Product with the currency prefix on non-blank prices and leaves
                // the looked-up product unchanged.
                product = formatAndAddPrices(product);
                // Every reply for a found product in this method sits inside this TC_406 check.
                if (connection.getTerminalType() == TerminalType.TC_406) {
                    String description = product.getDescription();
                    String price1 = product.getPrice1();
                    String price2 = product.getPrice2();
                    // Text for speech: both prices in currency format with their labels. The true
                    // flag skips the 20-character cut, so nothing is lost from what is spoken.
                    String priceFormat = verifyQueryPriceG2(Util.convertToValidCurrencyFormat(price1), Util.convertToValidCurrencyFormat(price2), true);

                    description = verifyQueryDescG2(description);

                    // Display text: price1 now holds both labelled prices together, cut to 20
                    // characters.
                    price1 = verifyQueryPriceG2(price1, price2, false);

                    GifQueryBPG2 queryGif = new GifQueryBPG2();

                    // Audio needs all three conditions: a terminal version with audio support,
                    // DataBlock.verifyDate() passing, and audio switched on for this terminal. If
                    // any fails, the GIF and image choices are tried instead.
                    if (VersionsWithAudio.isTC406Audio(connection.getTerminal().getTerminalVersion()) && DataBlock.verifyDate() && connection.getTerminal().getAudioStatus()) {
                        try {
                            // The file name is the MAC address with every non-alphanumeric
                            // character removed, e.g. 00:1A:2B:3C:4D:5E becomes 001A2B3C4D5E.
                            File audio = getAudio(description, priceFormat, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));
                            PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
                            // true marks a found product. The duration is estimated from the file
                            // size, and the header also carries the description and the
                            // 20-character price text.
                            commandAudio.setAudioHeader(true, audio, getTimeAudioMp3(audio.length()), VolumeConfig.getAudioBpg2(), description, price1);
                            // The file is read before the header goes out, so the delayed task
                            // only writes bytes already in memory.
                            byte[] audioBytes = getBytes(audio);
                            connection.writeCommand(commandAudio);
                            Runnable sendAudio = new Runnable() {
                                @Override
                                public void run() {
                                    connection.write(audioBytes);
                                }
                            };
                            // The header goes out first and the audio body follows 3000 ms later
                            // on a new single-thread scheduler, which ends after that task runs.
                            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                            scheduler.schedule(sendAudio, 3000, TimeUnit.MILLISECONDS);
                            scheduler.shutdown();
                        } catch (UnsupportedAudioFileException e) {
                            e.printStackTrace();
                        }
                    } else if (queryGif.searchGif(barcode, connection.getTerminalType())) {
                        queryGif.getQueryGif(barcode, product.getDescription(), product.getPrice1(), product.getPrice2(), connection.getTerminalType());
                        File generatedGif = new File("QueryImage.gif");
                        connection.writeCommand(new Gif(generatedGif, Gif.ExhibitionMode.QUERY, 0, queryGif.getTime()));
                    } else if (defaultExhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE) {
                        queryGif.getGifQueryStandard(barcode, product, defaultExhibition);
                        File generatedGif = new File("QueryImageStandard.gif");
                        connection.writeCommand(new Gif(generatedGif, Gif.ExhibitionMode.QUERY, 0, 5));
                    } else {
                        // The plain fallback uses the unformatted copy from clonaProduto.
                        connection.writeCommand(new ProductResponse(produtoClonado));
                    }
                }
            } else {
                // The not-found audio repeats the TC_406 test because this branch lies outside the
                // terminal-type check above.
                if (VersionsWithAudio.isTC406Audio(connection.getTerminal().getTerminalVersion()) &&
                        connection.getTerminalType() == TerminalType.TC_406 && DataBlock.verifyDate() &&
                        connection.getTerminal().getAudioStatus()) {
                    try {
                        // The spoken text is the fixed not-found message. A result not from ICTS
                        // means a default audio was used, and a warning is logged.
                        JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioNotFoundG2("Produto n\u00E3o encontrado", connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));
                        if(!returnValue.isFromICTS())
                            Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
                        File audio = returnValue.getAudioFinalFile();
                        PlayAudioWithMsg commandAudio = new PlayAudioWithMsg("#playaudiowithmessage");
                        // false marks a not-found answer: the volume is fixed at 3 and no
                        // description or price text travels with it.
                        commandAudio.setAudioHeader(false, audio, getTimeAudioMp3(audio.length()), (short) 3, null, null);
                        // doInBackground sends the header and waits 3000 ms on a worker thread.
                        // done() then runs on the Swing event thread, reads the file and writes
                        // its bytes, keeping the same header-then-body order as the found case.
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
                } else {
                    // Used when the terminal has no audio version, is not TC_406, fails the date
                    // check or has audio switched off.
                    connection.writeCommand(new NotFound());
                }
            }

        } catch (DbException e) {
            connection.writeCommand(new NotFound());
            Log.warningTag("QUERY", J18N.tr("Perda de conex\u00E3o com o banco : %s"), e.getMessage());
        }
    }

    /**
     * Generates the query speech. If that throws anything, a second attempt speaks
     * GenerateAudioImpl.fileUnavailable with an empty price, and any exception from that second
     * call goes to the caller.
     */
    private File getAudio(String description, String price1, String filename) throws UnsupportedAudioFileException {

        try {
            JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQueryG2(description, price1, filename);
            File audio = returnValue.getAudioFinalFile();
            if(!returnValue.isFromICTS())
                Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
            return audio;
        } catch (Exception e) {
            JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQueryG2(GenerateAudioImpl.fileUnavailable, "", filename);
            if(!returnValue.isFromICTS())
                Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
            return returnValue.getAudioFinalFile();
        }

    }


    /**
     * Sends the product, if one is found, then the 2D-code fields 2000 ms later; with neither a
     * product nor valid fields, NotFound.
     * The first character of dataMatrix is dropped, so an empty dataMatrix throws
     * StringIndexOutOfBoundsException.
     */
    private static void doSc501Query(AbstractTcConnection connection, String barcode, String dataMatrix) {
        try {
            Product product = Product.get(barcode);
            Application.logQuery(connection.getInetAddress(), product, barcode);
            if (product != null) {
                if (product.getDescription() == null) {
                    product.setDescription("Problema de descri\u00E7\u00E3o.");
                }
                if (product.getPrice1() == null) {
                    product.setPrice1("R$");
                }

                connection.writeCommand(new ProductResponse(product));
            }

            String dataMatrixTratada = dataMatrix.substring(1);
            // If checkDataMatrix rejects the rest of the code, a found product has already been
            // answered and nothing more is sent.
            boolean isDataMatrix = Application.checkDataMatrix(dataMatrixTratada);

            if (isDataMatrix) {
                // Fields are split at each U+001D group-separator character, so "A", separator,
                // "B" gives two fields, A and B.
                final ProductResponse fields = new ProductResponse(dataMatrixTratada.split("\u001D"));
                if (product != null) {
                    // The product answer was written above, so the fields follow 2000 ms later
                    // instead of straight away.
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
     * Copies barcode, description and first price unchanged and turns a null second price into an
     * empty string.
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
     * Keeps at most 80 characters by joining the first 80 entries of split(""). A 95-character
     * description is cut to 80, and shorter ones come back unchanged.
     */
    private String verifyQueryDescG2(String desc) {
        if (desc.length() > 80) {
            String[] oldDesc = desc.split("");
            String newDesc = "";
            for (int i = 0; i < 80; i++) {
                newDesc += oldDesc[i];
            }
            return newDesc;
        } else {
            return desc;
        }
    }

    /**
     * Builds "label1 price1 label2 price2", with a LABEL setting read only for a price that is
     * non-null and not blank. For display, the text is cut to 20 characters: labels De and Por
     * with R$10,00 and R$8,50 give "De R$10,00 Por R$8,50" (21 characters), which becomes "De
     * R$10,00 Por R$8,5".
     */
    private String verifyQueryPriceG2(String price1, String price2, boolean isAudioGeneration) {
        String label1 = "";
        String fprice1 = price1;
        String label2 = "";
        String fprice2 = price2;
        try {
            if ((fprice1 != null && (!price1.trim().isEmpty()))) {
                label1 = Application.SETTINGS.getProperty("LABEL1");
            } else {
                label1 = "";
            }

            if ((fprice2 != null && (!price2.trim().isEmpty()))) {
                label2 = Application.SETTINGS.getProperty("LABEL2");
            } else {
                label2 = "";
            }
        } catch (NullPointerException npe) {
            label1 = "";
            label2 = "";
        }
        // A null price shows as the word null through string concatenation. A blank price leaves
        // its label empty but keeps the separating spaces.
        String prices = label1 + " " + price1 + " " + label2 + " " + price2;

        if (prices.length() > 20 && !isAudioGeneration) {
            String[] oldPrice = prices.split("");
            String newPrice = "";
            for (int i = 0; i < 20; i++) {
                newPrice += oldPrice[i];
            }
            return newPrice;
        } else {
            return prices;
        }
    }

    /**
     * Estimates seconds at a flat 10000 bytes per second with integer division: 45000 bytes gives
     * 4, and anything under 10000 gives 0. The (int) and (short) casts wrap for very large
     * lengths.
     */
    private short getTimeAudioMp3(long len) {
        int bytesPerSecond = 10000;
        short timeAudio = (short) (((int)len) / bytesPerSecond);
        return timeAudio;
    }

    /**
     * Reads the whole file into a buffer of its length. For a missing file, File.length() is 0, so
     * an empty array comes back. Other read errors are printed, and the buffer is returned as far
     * as it was filled.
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
     * Returns a copy built through chained setters, so the argument keeps its raw prices. Blank or
     * null prices are copied without a prefix.
     */
    protected static Product formatAndAddPrices(Product product) {
        Product productClone = new Product().setBarcode(product.getBarcode()).setDescription(product.getDescription()).setPrice1(product.getPrice1()).setPrice2(product.getPrice2());
        String currencyCode = Application.SETTINGS.getProperty("CURRENCY");
        // A code that is not a valid ISO 4217 code makes Currency.getInstance throw
        // IllegalArgumentException out of this method.
        Currency currency = currencyCode != null && !currencyCode.isEmpty() ? Currency.getInstance(currencyCode) : null;

        // The prefix is the currency symbol for the default locale, or the ISO code when the
        // symbol is empty. With no CURRENCY setting there is no prefix. Example: CURRENCY=USD and
        // price1 4.99 give $4.99 under a US locale.
        String currencyPrefix = currency == null ? "" : (currency.getSymbol() != null && !currency.getSymbol().isEmpty() ? currency.getSymbol() : currency.getCurrencyCode());

        String price1 = productClone.getPrice1();
        if (price1 != null && (!price1.trim().isEmpty())) {
            productClone.setPrice1(String.format("%s%s", currencyPrefix, productClone.getPrice1()));
        }

        String price2 = productClone.getPrice2();
        if (price2 != null && (!price2.trim().isEmpty())) {
            productClone.setPrice2(String.format("%s%s", currencyPrefix, productClone.getPrice2()));
        }

        return productClone;
    }
}
