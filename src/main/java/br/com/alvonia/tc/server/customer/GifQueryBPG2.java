/*
 * Holds the layout settings of one barcode's query image and passes them to its own
 * DatabaseGifQuery to store, find, delete or render. The constructors turn every number into a
 * string, and setQueryGif converts them back with Integer.valueOf before passing them on together
 * with the terminal type's SC501 id. Overloads that take no terminal type use TC_406. Because each
 * instance owns its DatabaseGifQuery, getTime only reflects work done through the same object.
 */
package br.com.alvonia.tc.server.customer;

import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.protocol.TerminalType;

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
    String _price2SizeFont;
    String _label1SizeFont;
    String _label2SizeFont;
    String _colorPrice2;
    String _colorLabel1;
    String _colorLabel2;
    String _price2PosX;
    String _price2PosY;
    String _label1PosX;
    String _label1PosY;
    String _label2PosX;
    String _label2PosY;
    TerminalType _terminalType;
    
    /**
     * Leaves every field null, so the object fits lookup, delete and render calls only;
     * setQueryGif on it throws NumberFormatException from Integer.valueOf(null).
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
        // The one-price form stores no second price or labels: size 0 and the price 1 color.
        this._price2SizeFont = this._label1SizeFont = this._label2SizeFont = "0";
        this._colorPrice2 = this._colorLabel1 = this._colorLabel2 = colorPrice;
        this._price2PosX = this._price2PosY = this._label1PosX = this._label1PosY = "0";
        this._label2PosX = this._label2PosY = "0";
        // The 25-argument constructor replaces this default with the terminal type it is given.
        this._terminalType = TerminalType.TC_406;
    }
    
    /**
     * Price 1 takes the fields of the 12-argument form; setQueryGif stores the record under the
     * terminal type's SC501 id.
     */
    public GifQueryBPG2(String codeBar, String diretory, String fontText, int descSizeText, int price1SizeText,
            int price2SizeText, int label1SizeText, int label2SizeText, String colorDesc, String colorPrice1,
            String colorPrice2, String colorLabel1, String colorLabel2, int desPosX, int desPosY, int price1PosX,
            int price1PosY, int price2PosX, int price2PosY, int label1PosX, int label1PosY, int label2PosX,
            int label2PosY, String timeExib, TerminalType terminalType) {
        // Runs the 12-argument form first, then overwrites its defaults for price 2, the labels
        // and the terminal type.
        this(codeBar, diretory, fontText, descSizeText, price1SizeText, colorDesc, colorPrice1, desPosX, desPosY,
                price1PosX, price1PosY, timeExib);
        this._price2SizeFont = String.valueOf(price2SizeText);
        this._label1SizeFont = String.valueOf(label1SizeText);
        this._label2SizeFont = String.valueOf(label2SizeText);
        this._colorPrice2 = colorPrice2;
        this._colorLabel1 = colorLabel1;
        this._colorLabel2 = colorLabel2;
        this._price2PosX = String.valueOf(price2PosX);
        this._price2PosY = String.valueOf(price2PosY);
        this._label1PosX = String.valueOf(label1PosX);
        this._label1PosY = String.valueOf(label1PosY);
        this._label2PosX = String.valueOf(label2PosX);
        this._label2PosY = String.valueOf(label2PosY);
        this._terminalType = terminalType;
    }
    
    /**
     * Arguments are evaluated left to right, so a null terminal type throws NullPointerException
     * at getSc501Id before anything is stored; otherwise this returns what DatabaseGifQuery
     * reports.
     */
    public boolean setQueryGif() {
        
        return databaseQuery.setDataGifQuery(_codeBar, _diretory, _fontText, Integer.valueOf(_descSizeFont),
                Integer.valueOf(_priceSizeFont), Integer.valueOf(_price2SizeFont), Integer.valueOf(_label1SizeFont),
                Integer.valueOf(_label2SizeFont), _colorDesc, _colorPrice, _colorPrice2, _colorLabel1, _colorLabel2,
                Integer.valueOf(_desPosX), Integer.valueOf(_desPosY), Integer.valueOf(_pricePosX),
                Integer.valueOf(_pricePosY), Integer.valueOf(_price2PosX), Integer.valueOf(_price2PosY),
                Integer.valueOf(_label1PosX), Integer.valueOf(_label1PosY), Integer.valueOf(_label2PosX),
                Integer.valueOf(_label2PosY), _timeExib, _terminalType.getSc501Id());
    }
    
    public boolean deleteQueryGif(String codeBar) {
        
        return deleteQueryGif(codeBar, TerminalType.TC_406);
    }
    
    public boolean deleteQueryGif(String codeBar, TerminalType terminalType) {
        return databaseQuery.deleteDataGifQuery(codeBar, terminalType);
    }
    
    /**
     * Renders with no second price, for a TC_406.
     */
    public byte[] getQueryGif(String codeBar, String prod, String price) {
        
        return getQueryGif(codeBar, prod, price, null, TerminalType.TC_406);
    }
    
    /**
     * Leaves QueryImage.gif in the working directory.
     */
    public byte[] getQueryGif(String codeBar, String prod, String price1, String price2, TerminalType terminalType) {
        
        return databaseQuery.getDataGifQuery(codeBar, prod, price1, price2, terminalType);
    }
    
    public boolean searchGif(String codeBar) {
        return searchGif(codeBar, TerminalType.TC_406);
    }
    
    public boolean searchGif(String codeBar, TerminalType terminalType) {
        return databaseQuery.searchGif(codeBar, terminalType);
    }
    
    /**
     * Renders the standard query image from the exhibition and writes QueryImageStandard.gif into
     * the working directory; false if the background image cannot be read or written.
     */
    public boolean getGifQueryStandard(String codeBar, Product product, Exhibition exhibition) {
        // Only whether a result came back matters; the returned bytes are dropped here.
        return databaseQuery.getDataGifQueryStandard(codeBar, product, exhibition) != null;
    }
    
    /**
     * Same image as getGifQueryStandard, written as QueryImageStandard.jpg for the E models.
     */
    public boolean getJpgQueryStandard(String codeBar, Product product, Exhibition exhibition) {
        return databaseQuery.getDataJpgQueryStandard(codeBar, product, exhibition) != null;
    }
    
    /**
     * getTimeQueryGif parses a stored time field that is null, and so throws
     * NumberFormatException, until this instance's DatabaseGifQuery has filled it.
     */
    public int getTime() {
        return databaseQuery.getTimeQueryGif();
    }
}
