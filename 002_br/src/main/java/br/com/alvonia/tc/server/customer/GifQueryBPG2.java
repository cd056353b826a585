package br.com.alvonia.tc.server.customer;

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
    
    public byte[] getQueryGif(String codeBar, String prod, String price) {
        
        return databaseQuery.getDataGifQuery(codeBar, prod, price);
    }
    
    public boolean searchGif(String codeBar) {
        return databaseQuery.searchGif(codeBar);
    }
    
    /**
     * Returns the display time from the last getQueryGif on this instance; throws if none
     * succeeded.
     */
    public int getTime() {
        return databaseQuery.getTimeQueryGif();
    }
}
