/*
 * Answers a barcode query on an sc504 terminal with a display command followed, when available, by
 * spoken audio. A found product gets defaults for missing fields and is logged. It is then matched
 * to an exhibition merged from the terminal's default and the per-product setting, and the media
 * type chooses between a server-rendered image and a pipe-joined text line. Audio is generated
 * under a file name taken from the MAC address and is sent after the display command in every
 * branch. It is skipped when getAudioByProduct returns null, and a database error is logged and
 * handled like a missing product.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvPlayAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.CommandToImage;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.h2.message.DbException;

public class GerBotQueryExecutor extends Sc504QueryExecutor {
    @Override
    public void execute(AbstractTcConnection connection, String barcode) {
        doSc504Query(connection, barcode);
    }

    private void doSc504Query(AbstractTcConnection connection, String barcode) {
        // Null here means either no product or a database error, which getProductByBarcode logs.
        Product product = getProductByBarcode(barcode);

        if (product == null) {
            // With a null product, getAudioByProduct produces the not-found speech. The file is
            // null if there is no audio, and then no audio command is sent.
            File audioFile = getAudioByProduct(product, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));
            connection.writeCommand(new IDvShowText(GBOT_MESSAGE_NOT_FOUND));
            if (audioFile != null) connection.writeCommand(new IDvPlayAudio(connection.getTerminalType(), audioFile));
        } else {
            // Fills in a placeholder description and empty prices, so concatProductInfo and the
            // speech get no null fields from the lookup.
            product = verifyProduct(product);
            Application.logQuery(connection.getInetAddress(), product, barcode);
            Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
            Exhibition exhibition = ProductExhibition.get(barcode, connection.getTerminalType());
            // Exhibition.combine merges the terminal type's default exhibition with the one stored
            // for this barcode and terminal type.
            exhibition = Exhibition.combine(defaultExhibition, exhibition);

            if (exhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE) {
                // The list is built from the unformatted product. formatAndAddPrices then receives
                // it before CommandToImage renders it into an indexed image sized to the terminal
                // display, and the audio uses the product that formatAndAddPrices returns.
                List<Command> cmdList = createCommandList(exhibition, product);
                product = formatAndAddPrices(product, cmdList, exhibition);
                connection.writeCommand(new IDvShowImg(Util.getIndexedImageStream(CommandToImage.fromText(cmdList),
                        connection.getTerminalType().getDisplayWidth(), connection.getTerminalType().getDisplayHeight())));
                File audioFile = getAudioByProduct(product, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));
                if (audioFile != null) connection.writeCommand(new IDvPlayAudio(connection.getTerminalType(), audioFile));
            } else if(exhibition.getMediaType() == Exhibition.MediaType.TERMINAL_IMAGE) {
                // TERMINAL_IMAGE and the default branch do the same work. The empty list is passed
                // only because formatAndAddPrices needs one, and the terminal gets the joined
                // text.
                List<Command> cmdList = new LinkedList<>();
                product = formatAndAddPrices(product, cmdList, exhibition);
                String queryProduct = concatProductInfo(product);
                // Speech is generated before the text command is written, so the display waits for
                // audio generation.
                File audioFile = getAudioByProduct(product, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));
                connection.writeCommand(new IDvShowText(queryProduct));
                if (audioFile != null) connection.writeCommand(new IDvPlayAudio(connection.getTerminalType(), audioFile));
            } else {
                List<Command> cmdList = new LinkedList<>();
                product = formatAndAddPrices(product, cmdList, exhibition);
                String queryProduct = concatProductInfo(product);
                File audioFile = getAudioByProduct(product, connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]",""));
                connection.writeCommand(new IDvShowText(queryProduct));
                if (audioFile != null) connection.writeCommand(new IDvPlayAudio(connection.getTerminalType(), audioFile));
            }
        }
    }

    /**
     * Starts with a clear in the background colour id, then the barcode in its configured style,
     * then the description only when it is not blank. No price is added here.
     */
    private List<Command>  createCommandList(Exhibition exhibition, Product product) {
        List<Command> cmdList = new LinkedList<>();
        cmdList.add(new IDvDispClear(exhibition.getBgColor().getId().shortValue()));
        cmdList.add(new IDvShowText(product.getBarcode(), exhibition.getBarcode()));

        String description = product.getDescription();
        if (description != null && (! description.trim().isEmpty())) {
            cmdList.add(new IDvShowText(product.getDescription(), exhibition.getDescription()));
        }

        return cmdList;
    }

    /**
     * Joins description and both prices with |. For example, Arroz, R$5,99 and an empty second
     * price give Arroz|R$5,99|, and a null field would appear as null.
     */
    public String concatProductInfo(Product product) {
        String separator = "|";
        String concat = product.getDescription();
        concat = concat + separator ;
        concat = concat + product.getPrice1();
        concat = concat + separator ;
        concat = concat + product.getPrice2();
        return concat;
    }

    /**
     * Changes the given product in place and returns the same object.
     */
    private Product verifyProduct(Product product) {
        if (product.getDescription() == null) product.setDescription("Problema de descri\u00E7\u00E3o.");
        if (product.getPrice1() == null) product.setPrice1("");
        if (product.getPrice2() == null) product.setPrice2("");
        return product;
    }

    /**
     * Returns null when DataBlock.verifyDate() refuses or audio generation throws
     * UnsupportedAudioFileException. A missing LABEL1 or LABEL2 property falls into the spoken
     * text as "null".
     */
    private File getAudioByProduct(Product product, String filename) {
        JobGenerateAudio.ReturnValues returnValue = null;
        File file = null;
        if (!DataBlock.verifyDate()) return file;
        try {
            if(product == null) {
                returnValue = GenerateAudioImpl.getAudioNotFoundGBot(GBOT_MESSAGE_NOT_FOUND, filename);
                if (!returnValue.isFromICTS())
                    Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
                file = returnValue.getAudioFinalFile();
            } else {
                String label1 = "";
                String price1 = product.getPrice1();
                String label2 = "";
                String price2 = product.getPrice2();
                try {
                    // A label is read only for a non-blank price. A NullPointerException while
                    // reading either label clears both.
                    if ((price1 != null && (!price1.trim().isEmpty()))) {
                        label1 = Application.SETTINGS.getProperty("LABEL1");
                    } else {
                        label1 = "";
                    }

                    if ((price2 != null && (!price2.trim().isEmpty()))) {
                        label2 = Application.SETTINGS.getProperty("LABEL2");
                    } else {
                        label2 = "";
                    }
                } catch (NullPointerException npe) {
                    label1 = "";
                    label2 = "";
                }
                // Each price is spoken after its label and a comma. An empty price still adds its
                // label part and comma, followed by whatever convertToValidCurrencyFormat makes of
                // it.
                returnValue = GenerateAudioImpl.getAudioQueryGBot(product.getDescription(),
                        label1 + ", " + Util.convertToValidCurrencyFormat(price1),
                        label2 + ", " + Util.convertToValidCurrencyFormat(price2), filename);
                if (!returnValue.isFromICTS())
                    Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));
                file = returnValue.getAudioFinalFile();
            }
        } catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Turns a DbException into a logged warning and a null result, so callers treat a lost
     * connection as not found.
     */
    private Product getProductByBarcode(String barcode) {
        Product product = null;
        try {
            product = Product.get(barcode);
        } catch (DbException e) {
            Log.warningTag("QUERY", J18N.tr("Perda de conex\u00E3o com o banco : %s"), e.getMessage());
        }
        return product;
    }
}
