/*
 * Answers a barcode query on an sc504 terminal with display commands only, never audio. The
 * product is looked up, given defaults and logged. The exhibition merged from the terminal default
 * and the per-product setting then chooses between a server-rendered image and a pipe-joined text
 * line. A missing product or a database error shows the fixed not-found text.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.util.CommandToImage;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.util.LinkedList;
import java.util.List;

import org.h2.message.DbException;

public class GerBotTwoQueryExecutor extends Sc504QueryExecutor {
    @Override
    public void execute(AbstractTcConnection connection, String barcode) {
        doSc504Query(connection, barcode);
    }

    private void doSc504Query(AbstractTcConnection connection, String barcode) {
        // Null covers both a missing product and a database error that getProductByBarcode logged.
        Product product = getProductByBarcode(barcode);

        if (product == null) {
            connection.writeCommand(new IDvShowText(GBOT_MESSAGE_NOT_FOUND));
        } else {
            product = verifyProduct(product);
            Application.logQuery(connection.getInetAddress(), product, barcode);
            Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());
            Exhibition exhibition = ProductExhibition.get(barcode, connection.getTerminalType());
            exhibition = Exhibition.combine(defaultExhibition, exhibition);

            // Only SERVER_IMAGE builds a command list. The text branches below never call
            // formatAndAddPrices, so their prices have no currency formatting.
            if (exhibition.getMediaType() == Exhibition.MediaType.SERVER_IMAGE) {
                List<Command> cmdList = createCommandList(exhibition, product);
                connection.writeCommand(new IDvShowImg(Util.getIndexedImageStream(CommandToImage.fromText(cmdList),
                        connection.getTerminalType().getDisplayWidth(), connection.getTerminalType().getDisplayHeight())));
            } else if(exhibition.getMediaType() == Exhibition.MediaType.TERMINAL_IMAGE) {
                String queryProduct = concatProductInfo(product);
                connection.writeCommand(new IDvShowText(queryProduct));
            } else {
                String queryProduct = concatProductInfo(product);
                connection.writeCommand(new IDvShowText(queryProduct));
            }
        }
    }

    private List<Command> createCommandList(Exhibition exhibition, Product product) {
        List<Command> cmdList = new LinkedList<>();
        cmdList.add(new IDvDispClear(exhibition.getBgColor().getId().shortValue()));
        cmdList.add(new IDvShowText(product.getBarcode(), exhibition.getBarcode()));

        String description = product.getDescription();
        if (description != null && (! description.trim().isEmpty())) {
            cmdList.add(new IDvShowText(product.getDescription(), exhibition.getDescription()));
        }
        // Called for its effect on cmdList. The Product it returns is not used.
        formatAndAddPrices(product, cmdList, exhibition);
        return cmdList;
    }

    /**
     * Joins description, first price and second price with |. After verifyProduct, a missing price
     * leaves an empty slot, e.g. Arroz|R$5,99|.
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
     * Changes the given product in place: a placeholder description, and empty strings for null
     * prices.
     */
    private Product verifyProduct(Product product) {
        if (product.getDescription() == null) product.setDescription("Problema de descri\u00E7\u00E3o.");
        if (product.getPrice1() == null) product.setPrice1("");
        if (product.getPrice2() == null) product.setPrice2("");
        return product;
    }

    /**
     * A DbException is logged and gives null, which the caller answers with the not-found text.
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
