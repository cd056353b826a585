/*
 * Keeps per-barcode query image settings in the text file databaseGif.txt under the directory
 * given by FileUtilities.getTemporaryCustomer, one pipe-separated record per line after a header.
 * checkDataBase creates the file with its header when it is missing, and it runs before every read
 * or rewrite. Lookups scan for lines starting with the barcode plus '|'; set and delete read the
 * whole file into memory and write it back. getDataGifQuery parses a found record into the
 * instance fields and renders it with GenerateImage. It also leaves the time value for
 * getTimeQueryGif, so that call must follow a successful getDataGifQuery on the same instance.
 */
package br.com.alvonia.tc.server.customer;

import br.com.alvonia.tc.server.util.FileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DatabaseGifQuery {
    
    /**
     * These hold the twelve record fields of the last record getDataGifQuery found, plus the
     * description and price passed to it, all as strings; they stay null until a record is found.
     */
    String _codeBar;
    String _diretory;
    String _fontText;
    String _descSizeText;
    String _priceSizeText;
    String _colorDesc;
    String _colorPrice;
    String _desPosX;
    String _desPosY;
    String _description;
    String _pricePosX;
    String _pricePosY;
    String _price;
    String _timeExib;
    
    FileUtilities tempFile = new FileUtilities();
    /**
     * Resolved once when the object is built, so every method of one instance uses the same
     * directory.
     */
    final File baseDir = tempFile.getTemporaryCustomer();
    
    /**
     * Returns false only when the file was missing and could not be created; an existing file is
     * left untouched. The header line holds no '|' and is followed by a blank line, so no barcode
     * lookup can match either of them.
     */
    private boolean checkDataBase(){
                
        File QueryDataBase = new File( baseDir, "/databaseGif.txt");
        
        if(!QueryDataBase.exists()) {
            try {
            PrintWriter writer = new PrintWriter(baseDir + "/databaseGif.txt", "UTF-8");
            writer.println("===== PRODUTOS COM CONSULTA DE GIF - BUSCA PREÇO G2 =====" + "\r\n");
            writer.close();
            } catch (Exception e) {
                System.err.printf("Erro ao escrever o arquivo: %s.\n", e.getMessage());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the first line whose first field equals codeBar, or null when none matches, since
     * readLine ends the loop with null.
     */
    private String searchDataGif(String codeBar) {
        
        if(checkDataBase()) {
            try { 
                FileReader arq = new FileReader(baseDir + "/databaseGif.txt");
                BufferedReader lerArq = new BufferedReader(arq);

                String line; // variável "line" recebe um "string" que será lido a cada passagem do loop. É um buffer de dados lidos.

                while ((line = lerArq.readLine()) != null) {
                    // The '|' after the barcode keeps "123" from matching a "1234|..." record.
                    if(line.startsWith(codeBar + "|")){
                        break;
                    }   
                }
                
                arq.close();
                return line;
            } catch (IOException e) {
                System.err.printf("Erro ao ler o arquivo: %s.\n", e.getMessage());

                return null;
            }
        }
        return null;
    }
    
    /**
     * Same scan as searchDataGif, but it only reports whether a record exists. It also returns
     * false when the file cannot be created or read.
     */
    public boolean searchGif(String codeBar) {
        
        if(checkDataBase()) {
            try { 
                FileReader arq = new FileReader(baseDir + "/databaseGif.txt");
                BufferedReader lerArq = new BufferedReader(arq);

                String line; // variável "line" recebe um "string" que será lido a cada passagem do loop. É um buffer de dados lidos.

                while ((line = lerArq.readLine()) != null) {
                    if(line.startsWith(codeBar + "|")){
                        arq.close();
                        return true;
                    }   
                }
                arq.close();
                return false;
            } catch (IOException e) {
                System.err.printf("Erro ao ler o arquivo: %s.\n", e.getMessage());
                return false;
            }
        }
        return false; 
    }
    
    /**
     * Rewrites the whole file: every line whose first field equals codeBar is dropped, then the new record is
     * appended last, so one barcode keeps a single entry.
     */
    public boolean setDataGifQuery(String codeBar, String diretory, String fontText, int descSizeText, int priceSizeText,
            String colorDesc, String colorPrice, int desPosX, int desPosY, int pricePosX, int pricePosY, String timeExib){
        
        if(checkDataBase()) {
            
            File QueryDataBase = new File( baseDir + "/databaseGif.txt");
        
            if(QueryDataBase.exists()) {
                
                try { 
                    FileReader readArq = new FileReader(baseDir + "/databaseGif.txt");
                    BufferedReader lerArq = new BufferedReader(readArq);

                    String line; // variável "line" recebe um "string" que será lido a cada passagem do loop. É um buffer de dados lidos.
                    String bufferRead = "";

                    while ((line = lerArq.readLine()) != null) {
                        // Drops the old records for this barcode; every other line, header
                        // included, is kept and rejoined with \r\n.
                        if(line.startsWith(codeBar + "|")) continue;

                        bufferRead += line + "\r\n";
                    };
                    lerArq.close();

                    // FileWriter without append truncates the file, so the buffer must already
                    // hold every line to keep before this opens.
                    FileWriter writeArq = new FileWriter(baseDir + "/databaseGif.txt");
                    PrintWriter gravarArq = new PrintWriter(writeArq);
                    
                    // Field order is the one getDataGifQuery reads back. For example,
                    // 789|bg.png|Arial|20|30|BLACK|RED|10|40|10|200|5 gives barcode 789, image
                    // path, font, description size 20, price size 30, the two colours, description
                    // x,y 10,40, price x,y 10,200 and time 5.
                    String settingsGif = codeBar + "|" + diretory + "|" + fontText + "|" + String.valueOf(descSizeText) + "|" + String.valueOf(priceSizeText)
                                        + "|" + colorDesc + "|" + colorPrice + "|" + String.valueOf(desPosX) + "|" + String.valueOf(desPosY) + "|" +
                                        String.valueOf(pricePosX) + "|" + String.valueOf(pricePosY) + "|" + timeExib;
                    
                    bufferRead += settingsGif;

                    gravarArq.println(bufferRead);
                    writeArq.close();
                        
                    return true;
                    
                } catch (IOException e) {
                    System.err.printf("Erro ao salvar o arquivo: %s.\n", e.getMessage());
                    return false;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Returns the rendered GIF bytes, or null when no record matches, the file cannot be read, or
     * the background image fails to load or encode.
     */
    public byte[] getDataGifQuery(String codeBar, String description, String price){
        String settingsGif = searchDataGif(codeBar);
        
        if(settingsGif != null) {
            
            // split takes a regex, so the pipe is escaped. A line with fewer than twelve fields
            // makes the indexing below throw ArrayIndexOutOfBoundsException.
            String param[] = settingsGif.split("\\|");

            this._codeBar = param[0];
            this._diretory = param[1];
            this._fontText = param[2];
            this._descSizeText = param[3];
            this._priceSizeText = param[4];            
            this._colorDesc = param[5];
            this._colorPrice = param[6];                        
            this._desPosX = param[7];
            this._desPosY = param[8];
            this._pricePosX = param[9];          
            this._pricePosY = param[10];
            this._timeExib = param[11];
            this._description = description;
            this._price = price;
            
            // Only IOException is caught; a non-numeric size or position field throws
            // NumberFormatException to the caller.
            try {
                GenerateImage image = new GenerateImage(this._diretory, this._fontText, 
                        Integer.parseInt(this._descSizeText),
                        Integer.parseInt(this._priceSizeText), 
                        this._colorDesc,
                        this._colorPrice, 
                        Integer.parseInt(this._desPosX), 
                        Integer.parseInt(this._desPosY), 
                        this._description, 
                        Integer.parseInt(this._pricePosX), 
                        Integer.parseInt(this._pricePosY), 
                        this._price);

                // getQueryImage also leaves QueryImage.gif in the working directory.
                return image.getQueryImage();

            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Ocorreu um erro ao gerar a imagem!");

                return null;
            }
        }
        return null;
    }
    
    /**
     * Parses the time of the last record getDataGifQuery found; before such a call the field is
     * null and parseInt throws NumberFormatException.
     */
    public int getTimeQueryGif(){
        return Integer.parseInt(this._timeExib);
    }
    
    /**
     * Same rewrite as setDataGifQuery without appending, so every line whose first field equals
     * codeBar is removed.
     */
    public boolean deleteDataGifQuery(String codeBar) {
        
        if(checkDataBase()) {
            
            File QueryDataBase = new File( baseDir + "/databaseGif.txt");
        
            if(QueryDataBase.exists()) {
                
                try { 
                    FileReader readArq = new FileReader(baseDir + "/databaseGif.txt");
                    BufferedReader lerArq = new BufferedReader(readArq);

                    String line; // variável "line" recebe um "string" que será lido a cada passagem do loop. É um buffer de dados lidos.
                    String bufferRead = "";

                    while ((line = lerArq.readLine()) != null) {
                        if(line.startsWith(codeBar + "|")) continue;

                        bufferRead += line + "\r\n";
                    };
                    lerArq.close();

                    FileWriter writeArq = new FileWriter(baseDir + "/databaseGif.txt");
                    PrintWriter gravarArq = new PrintWriter(writeArq);

                    gravarArq.println(bufferRead);
                    writeArq.close();
                        
                    return true;
                    
                } catch (IOException e) {
                    System.err.printf("Erro ao salvar o arquivo: %s.\n", e.getMessage());
                    return false;
                }
            }
            return false;
        }
        return false;
    }
    
}
