package br.com.alvonia.tc.server.customer;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.protocol.TerminalType;

import java.io.File;
import java.io.IOException;

/**
 * Keeps numeric settings as strings and converts them back on save; the stored record format is
 * owned by DatabaseGifQuery.
 */
public class GifQueryBPG2 {
    
    DatabaseGifQuery databaseQuery = new DatabaseGifQuery();
    
    String _codeBar;
    String _diretory;
    String _fontText;
    String _descSizeFont;
    String _priceSizeFont;
    String _colorDesc;
    String _colorPrice;
    String _desPosX;
    String _desPosY;
    String _description;
    String _pricePosX;
    String _pricePosY;
    String _price;
    String _timeExib;
    
    /**
     * After this constructor only the methods taking a barcode are usable; setQueryGif would fail
     * converting the null numeric fields.
     */
    public GifQueryBPG2() {
        
    }
    
    public GifQueryBPG2(String codeBar, String diretory, String fontText, int descSizeText, int priceSizeText,
            String colorDesc, String colorPrice, int desPosX, int desPosY, int pricePosX, int pricePosY, String timeExib) {
        this._codeBar = codeBar;
        this._diretory = diretory;
        this._fontText = fontText;
        this._descSizeFont = String.valueOf(descSizeText);
        this._priceSizeFont = String.valueOf(priceSizeText);
        this._colorDesc  = colorDesc;
        this._colorPrice = colorPrice;
        this._desPosX = String.valueOf(desPosX);
        this._desPosY = String.valueOf(desPosY);
        this._pricePosX = String.valueOf(pricePosX);
        this._pricePosY = String.valueOf(pricePosY);
        this._timeExib = timeExib;
    }
    
    public boolean setQueryGif() {
        
        return databaseQuery.setDataGifQuery(_codeBar, _diretory, 
                _fontText, Integer.valueOf(_descSizeFont), Integer.valueOf(_priceSizeFont), _colorDesc, 
                _colorPrice, Integer.valueOf(_desPosX), Integer.valueOf(_desPosY),
                Integer.valueOf(_pricePosX), Integer.valueOf (_pricePosY), _timeExib);
    }
    
    public boolean deleteQueryGif(String codeBar) {
        
        return databaseQuery.deleteDataGifQuery(codeBar);
    }
    
    /**
     * Only TC_406 has records in databaseGif.txt (see searchGif), so other types have none to delete.
     */
    public boolean deleteQueryGif(String codeBar, TerminalType terminalType) {
        return terminalType == TerminalType.TC_406 && deleteQueryGif(codeBar);
    }
    
    public byte[] getQueryGif(String codeBar, String prod, String price) {
        
        return databaseQuery.getDataGifQuery(codeBar, prod, price);
    }
    
    /**
     * Both prices share the record's single price position, joined by a space as in the text
     * answer "#desc|p1 p2". Like the 3-argument form, leaves QueryImage.gif in the working
     * directory.
     */
    public byte[] getQueryGif(String codeBar, String prod, String price1, String price2) {
        
        String price = (price2 == null || price2.trim().isEmpty()) ? price1 : price1 + " " + price2;
        return getQueryGif(codeBar, prod, price);
    }
    
    public boolean searchGif(String codeBar) {
        return databaseQuery.searchGif(codeBar);
    }
    
    /**
     * The records of databaseGif.txt hold no terminal type: only the TC_406 product exhibition
     * writes them (ProductExhibition.save), so other types never have one.
     */
    public boolean searchGif(String codeBar, TerminalType terminalType) {
        return terminalType == TerminalType.TC_406 && searchGif(codeBar);
    }
    
    /**
     * Renders the standard query image from the exhibition and writes QueryImageStandard.gif into
     * the working directory; false if the background image cannot be read or written.
     */
    public boolean getGifQueryStandard(String codeBar, Product product, Exhibition exhibition) {
        return writeQueryStandard(product, exhibition, new File("QueryImageStandard.gif"), "gif");
    }
    
    /**
     * Same image as getGifQueryStandard, written as QueryImageStandard.jpg for the E models.
     */
    public boolean getJpgQueryStandard(String codeBar, Product product, Exhibition exhibition) {
        return writeQueryStandard(product, exhibition, new File("QueryImageStandard.jpg"), "jpg");
    }
    
    /**
     * The exhibition's media path is the background; description and price 1 are drawn by the
     * GenerateImage constructor, then price 2 and the LABEL1/LABEL2 settings, each label only
     * with its price, as on the SC504 screens. All texts use the description's font.
     */
    private boolean writeQueryStandard(Product product, Exhibition exhibition, File file, String format) {
        
        ExhibitionParam desc = exhibition.getDescription();
        ExhibitionParam price1 = exhibition.getPrice1();
        try {
            GenerateImage image = new GenerateImage(exhibition.getMediaPath(), desc.getFont(), desc.getFontSize(),
                    price1.getFontSize(), desc.getFgColor().name(), price1.getFgColor().name(), desc.getX(), desc.getY(),
                    product.getDescription(), price1.getX(), price1.getY(), product.getPrice1());
            if (product.getPrice1() != null && !product.getPrice1().trim().isEmpty()) {
                addText(image, Application.SETTINGS.getProperty("LABEL1"), exhibition.getLabel1());
            }
            if (product.getPrice2() != null && !product.getPrice2().trim().isEmpty()) {
                addText(image, Application.SETTINGS.getProperty("LABEL2"), exhibition.getLabel2());
                addText(image, product.getPrice2(), exhibition.getPrice2());
            }
            image.writeQueryImage(file, format);
            return true;
        } catch (IOException e) {
            System.err.printf("Erro ao gerar a imagem padrão: %s.\n", e.getMessage());
            return false;
        }
    }
    
    private void addText(GenerateImage image, String text, ExhibitionParam param) {
        
        if (text != null && !text.isEmpty()) {
            image.addText(text, param.getFontSize(), param.getFgColor().name(), param.getX(), param.getY());
        }
    }
    
    /**
     * Returns the display time from the last getQueryGif on this instance; throws if none
     * succeeded.
     */
    public int getTime() {
        return databaseQuery.getTimeQueryGif();
    }
}
