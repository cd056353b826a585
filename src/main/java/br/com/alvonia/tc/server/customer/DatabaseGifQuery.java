/*
 * Keeps per-product image-layout records in a pipe-separated text file, databaseGif.txt, under the
 * customer temporary directory, and renders price-query images from them through GenerateImage.
 * Each record is one line of 25 fields: bar code, media directory, font, five text sizes, five
 * colors, ten x/y positions, display time and terminal-type id. A record matches when its line
 * starts with the bar code plus "|" and contains the terminal-type id. Every file operation first
 * calls checkDataBase, which creates the file with a header when missing, and getTimeQueryGif
 * reads the time stored by the last render method, so it needs one of them to run first.
 */
package br.com.alvonia.tc.server.customer;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.FileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DatabaseGifQuery {

    /**
     * These fields hold the settings of the last record or default exhibition used; each render
     * method overwrites them, so an instance describes only its latest render.
     */
    String codeBar;
    String diretory;
    String fontText;
    String descSizeText;
    String price1SizeText;
    String price2SizeText;
    String label1SizeText;
    String label2SizeText;
    String colorDesc;
    String color1Price;
    String color2Price;
    String colorLabel1;
    String colorLabel2;
    String desPosX;
    String desPosY;
    String sdescription;
    String price1PosX;
    String price1PosY;
    String price2PosX;
    String price2PosY;
    String label1PosX;
    String label1PosY;
    String label2PosX;
    String label2PosY;
    String price1;
    String price2;
    String label1;
    String label2;
    /**
     * Display time as text; it stays null until a render method sets it, and getTimeQueryGif then
     * throws NumberFormatException.
     */
    String timeExib;
    FileUtilities tempFile = new FileUtilities();
    /**
     * Resolved once per instance; every file path below is this directory plus "/databaseGif.txt".
     */
    final File baseDir = tempFile.getTemporaryCustomer();

    /**
     * Returns true when the file exists or was just created, and false only when creating it
     * fails, which makes each caller skip its work and return false or null.
     */
    private boolean checkDataBase() {
        // verifica se o arquivo existe
        File queryDataBase = new File(baseDir, "/databaseGif.txt");

        if (!queryDataBase.exists()) {
            // cria o arquivo apenas com o cabeçalho
            try {
                PrintWriter writer = new PrintWriter(baseDir + "/databaseGif.txt", "UTF-8");
                // The header text ends with \r\n and println adds a line separator, so a new file
                // holds the header and an empty line; neither begins with a bar code and "|", so
                // no search matches them.
                writer.println("===== PRODUTOS COM CONSULTA DE GIF - BUSCA PREÇO G2 =====\r\n");
                writer.close();
                return true;
            } catch (Exception e) {
                System.err.printf("Erro ao escrever o arquivo: %s.\n", e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first record whose first field is the bar code and that has the terminal type's
     * id, or null when no record matches or reading fails.
     */
    private String searchDataGif(String codeBar, TerminalType terminalType) {

        if (checkDataBase()) {
            String line;
            try {
                FileReader arq = new FileReader(baseDir + "/databaseGif.txt");
                BufferedReader lerArq = new BufferedReader(arq);

                // The loop breaks on the first match, leaving it in line; when it runs to the end
                // line is null, which is returned as not found.
                while ((line = lerArq.readLine()) != null) {
                    // The pipe must follow the code directly, so code 78 does not match a line
                    // starting "78901|"; the terminal id is matched as a substring anywhere in the
                    // line, not only in the last field.
                    if (line.startsWith(codeBar + "|") && line.contains(terminalType.getSc501Id())) {
                        break;
                    }
                }
                arq.close();
                return line;
            } catch (IOException e) {
                System.err.printf("Erro ao ler o arquivo: %s.\n", e.getMessage());
            }
        }
        return null;
    }

    /**
     * True only when a record whose first field is the bar code has the terminal type's id.
     */
    public boolean searchGif(String codeBar, TerminalType terminalType) {
        //Verifica se o arquivo existe - Se existir procura se o produto está cadastrad na consultaGif
        if (checkDataBase()) {
            try {
                FileReader arq = new FileReader(baseDir + "/databaseGif.txt");
                BufferedReader lerArq = new BufferedReader(arq);
                String line;

                while ((line = lerArq.readLine()) != null) {
                    if (line.startsWith(codeBar + "|") && line.contains(terminalType.getSc501Id())) {
                        break;
                    }
                }
                arq.close();
                // line is null only when the whole file was read without a match.
                if (line == null) {
                    return false;
                }
                lerArq.close();
                return true;
            } catch (IOException e) {
                System.err.printf("Erro ao ler o arquivo: %s.\n", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Replaces the bar code's record for terminalType, given here as the id text itself, with one
     * built from the arguments. Every other line is kept, matching lines are printed to standard
     * output and dropped, and the new record is written last. Returns true once written, false
     * when the file can't be created or an IOException occurs.
     */
    public boolean setDataGifQuery(String codeBar,
            String diretory,
            String fontText,
            int descSizeText,
            int price1SizeText,
            int price2SizeText,
            int label1SizeText,
            int label2SizeText,
            String colorDesc,
            String colorPrice1,
            String colorPrice2,
            String colorLabel1,
            String colorLabel2,
            int desPosX,
            int desPosY,
            int price1PosX,
            int price1PosY,
            int price2PosX,
            int price2PosY,
            int label1PosX,
            int label1PosY,
            int label2PosX,
            int label2PosY,
            String timeExib,
            String terminalType) {

        if (checkDataBase()) {
            //Verifica se o arquivo existe - Se existir procura se o produto está cadastrad na consultaGif
            File queryDataBase = new File(baseDir + "/databaseGif.txt");
            if (!queryDataBase.exists()) {
                return false;
            }

            try {
                FileReader readArq = new FileReader(baseDir + "/databaseGif.txt");
                BufferedReader lerArq = new BufferedReader(readArq);
                String bufferRead = "";
                String line;

                while ((line = lerArq.readLine()) != null) {
                    // Same match rule as the searches, using terminalType directly as the id text.
                    if (line.startsWith(codeBar + "|") && line.contains(terminalType)) {
                        System.out.println(line);
                    } else {
                        // Kept lines are rebuilt with \r\n endings whatever endings the file had
                        // before.
                        bufferRead = bufferRead + line + "\r\n";
                    }
                }
                lerArq.close();

                // FileWriter truncates the file here, after the read loop has finished; truncating
                // before reading would lose every kept line.
                FileWriter writeArq = new FileWriter(baseDir + "/databaseGif.txt");
                PrintWriter gravarArq = new PrintWriter(writeArq);

                // Field order must match the indexes read in getDataGifQuery: 0 bar code, 1
                // directory, 2 font, 3 to 7 sizes, 8 to 12 colors, 13 to 22 positions, 23 time, 24
                // terminal id. A "|" inside any text value shifts every later field.
                String settingsGif = codeBar + "|"
                        + diretory + "|"
                        + fontText + "|"
                        + String.valueOf(descSizeText) + "|"
                        + String.valueOf(price1SizeText) + "|"
                        + String.valueOf(price2SizeText) + "|"
                        + String.valueOf(label1SizeText) + "|"
                        + String.valueOf(label2SizeText) + "|"
                        + colorDesc + "|"
                        + colorPrice1 + "|"
                        + colorPrice2 + "|"
                        + colorLabel1 + "|"
                        + colorLabel2 + "|"
                        + String.valueOf(desPosX) + "|"
                        + String.valueOf(desPosY) + "|"
                        + String.valueOf(price1PosX) + "|"
                        + String.valueOf(price1PosY) + "|"
                        + String.valueOf(price2PosX) + "|"
                        + String.valueOf(price2PosY) + "|"
                        + String.valueOf(label1PosX) + "|"
                        + String.valueOf(label1PosY) + "|"
                        + String.valueOf(label2PosX) + "|"
                        + String.valueOf(label2PosY) + "|"
                        + timeExib + "|" + terminalType;

                // The new record always goes last, so an updated record moves to the end of the
                // file.
                bufferRead = bufferRead + settingsGif;

                gravarArq.println(bufferRead);

                // Closing the FileWriter flushes what println wrote; the method reports success
                // only after that.
                writeArq.close();
                return true;

            } catch (IOException e) {
                System.err.printf("Erro ao salvar o arquivo: %s.\n", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Loads the bar code's record of the terminal type and renders the image from it. Returns
     * null when no record is found or rendering fails. A record with fewer than 24 fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric size or position throws
     * NumberFormatException.
     */
    public byte[] getDataGifQuery(String codeBar, String description, String price1, String price2,
            TerminalType terminalType) {

        //Verifica se o arquivo existe - Se existir procura se o produto está cadastrad na consultaGif
        String settingsGif = searchDataGif(codeBar, terminalType);

        if (settingsGif != null) {
            // split drops trailing empty strings, so a record whose last fields are empty yields
            // fewer entries and fails at the indexes below.
            String[] param = settingsGif.split("\\|");

            // Only fields 0 to 23 are read; field 24, the terminal id, served only to find the
            // record.
            this.codeBar = param[0];
            diretory = param[1];
            fontText = param[2];
            descSizeText = param[3];
            price1SizeText = param[4];
            price2SizeText = param[5];
            label1SizeText = param[6];
            label2SizeText = param[7];
            colorDesc = param[8];
            color1Price = param[9];
            color2Price = param[10];
            colorLabel1 = param[11];
            colorLabel2 = param[12];
            desPosX = param[13];
            desPosY = param[14];
            price1PosX = param[15];
            price1PosY = param[16];
            price2PosX = param[17];
            price2PosY = param[18];
            label1PosX = param[19];
            label1PosY = param[20];
            label2PosX = param[21];
            label2PosY = param[22];
            timeExib = param[23];

            // Description and both prices come from the caller rather than the record, and the two
            // labels from the LABEL1 and LABEL2 application settings.
            sdescription = description;
            this.price1 = price1;
            this.price2 = price2;
            label1 = Application.SETTINGS.getProperty("LABEL1");
            label2 = Application.SETTINGS.getProperty("LABEL2");

            try {
                // Each stored size and position is parsed with Integer.valueOf and unboxed to int;
                // the last argument is 2 here and in getDataGifQueryStandard, and 1 in
                // getDataJpgQueryStandard.
                GenerateImage image = new GenerateImage(
                        diretory,
                        fontText,
                        Integer.valueOf(descSizeText),
                        Integer.valueOf(price1SizeText),
                        Integer.valueOf(price2SizeText),
                        Integer.valueOf(label1SizeText),
                        Integer.valueOf(label2SizeText),
                        colorDesc,
                        color1Price,
                        color2Price,
                        colorLabel1,
                        colorLabel2,
                        Integer.valueOf(desPosX),
                        Integer.valueOf(desPosY),
                        sdescription,
                        Integer.valueOf(price1PosX),
                        Integer.valueOf(price1PosY),
                        Integer.valueOf(price2PosX),
                        Integer.valueOf(price2PosY),
                        price1,
                        price2,
                        Integer.valueOf(label1PosX),
                        Integer.valueOf(label1PosY),
                        Integer.valueOf(label2PosX),
                        Integer.valueOf(label2PosY),
                        label1,
                        label2,
                        2);

                // Uses getQueryImage, where the default paths use getQueryImageStandard or
                // getQueryImageJpgStandard.
                return image.getQueryImage();
            } catch (IOException e) {
                // Only IOException is caught here; a NumberFormatException from the parses above
                // reaches the caller.
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    //Obtem dados default para consulta
    public byte[] getDataGifQueryStandard(String codeBar, Product product, Exhibition defaultExhibition) {

        // Builds the same settings from the default exhibition instead of a record, without
        // searching databaseGif.txt; the description element's font is used for every text.
        this.codeBar = codeBar;
        // The exhibition, each of its five elements and their foreground colors must be non-null,
        // or these chained getters throw NullPointerException.
        diretory = defaultExhibition.getMediaPath();
        fontText = defaultExhibition.getDescription().getFont();
        // Numbers are kept as text, as in a file record, and parsed back below: a font size of 24
        // becomes "24" and then 24 again.
        descSizeText = String.valueOf(defaultExhibition.getDescription().getFontSize());
        colorDesc = defaultExhibition.getDescription().getFgColor().name();
        desPosX = String.valueOf(defaultExhibition.getDescription().getX());
        desPosY = String.valueOf(defaultExhibition.getDescription().getY());

        price1SizeText = String.valueOf(defaultExhibition.getPrice1().getFontSize());
        color1Price = defaultExhibition.getPrice1().getFgColor().name();
        price1PosX = String.valueOf(defaultExhibition.getPrice1().getX());
        price1PosY = String.valueOf(defaultExhibition.getPrice1().getY());

        price2SizeText = String.valueOf(defaultExhibition.getPrice2().getFontSize());
        color2Price = defaultExhibition.getPrice2().getFgColor().name();
        price2PosX = String.valueOf(defaultExhibition.getPrice2().getX());
        price2PosY = String.valueOf(defaultExhibition.getPrice2().getY());

        label1SizeText = String.valueOf(defaultExhibition.getLabel1().getFontSize());
        colorLabel1 = defaultExhibition.getLabel1().getFgColor().name();
        label1PosX = String.valueOf(defaultExhibition.getLabel1().getX());
        label1PosY = String.valueOf(defaultExhibition.getLabel1().getY());

        label2SizeText = String.valueOf(defaultExhibition.getLabel2().getFontSize());
        colorLabel2 = defaultExhibition.getLabel2().getFgColor().name();
        label2PosX = String.valueOf(defaultExhibition.getLabel2().getX());
        label2PosY = String.valueOf(defaultExhibition.getLabel2().getY());

        // Fixed display time, so getTimeQueryGif returns 5 after this call.
        timeExib = String.valueOf(5);

        // Description and both prices come from the product, the labels from application settings
        // as in getDataGifQuery.
        sdescription = product.getDescription();
        price1 = product.getPrice1();
        price2 = product.getPrice2();
        label1 = Application.SETTINGS.getProperty("LABEL1");
        label2 = Application.SETTINGS.getProperty("LABEL2");

        try {
            GenerateImage image = new GenerateImage(
                    diretory,
                    fontText,
                    Integer.parseInt(descSizeText),
                    Integer.parseInt(price1SizeText),
                    Integer.parseInt(price2SizeText),
                    Integer.parseInt(label1SizeText),
                    Integer.parseInt(label2SizeText),
                    colorDesc,
                    color1Price,
                    color2Price,
                    colorLabel1,
                    colorLabel2,
                    Integer.parseInt(desPosX),
                    Integer.parseInt(desPosY),
                    sdescription,
                    Integer.parseInt(price1PosX),
                    Integer.parseInt(price1PosY),
                    Integer.parseInt(price2PosX),
                    Integer.parseInt(price2PosY),
                    price1,
                    price2,
                    Integer.parseInt(label1PosX),
                    Integer.parseInt(label1PosY),
                    Integer.parseInt(label2PosX),
                    Integer.parseInt(label2PosY),
                    label1,
                    label2,
                    2);

            // Returns the GIF form; getDataJpgQueryStandard differs only in the last constructor
            // argument and in calling getQueryImageJpgStandard.
            return image.getQueryImageStandard();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    //Obtem dados default para consulta
    public byte[] getDataJpgQueryStandard(String codeBar, Product product, Exhibition defaultExhibition) {

        // Fills the fields exactly as getDataGifQueryStandard does, so getTimeQueryGif also
        // returns 5 after this call.
        this.codeBar = codeBar;
        diretory = defaultExhibition.getMediaPath();
        fontText = defaultExhibition.getDescription().getFont();
        descSizeText = String.valueOf(defaultExhibition.getDescription().getFontSize());
        colorDesc = defaultExhibition.getDescription().getFgColor().name();
        desPosX = String.valueOf(defaultExhibition.getDescription().getX());
        desPosY = String.valueOf(defaultExhibition.getDescription().getY());

        price1SizeText = String.valueOf(defaultExhibition.getPrice1().getFontSize());
        color1Price = defaultExhibition.getPrice1().getFgColor().name();
        price1PosX = String.valueOf(defaultExhibition.getPrice1().getX());
        price1PosY = String.valueOf(defaultExhibition.getPrice1().getY());

        price2SizeText = String.valueOf(defaultExhibition.getPrice2().getFontSize());
        color2Price = defaultExhibition.getPrice2().getFgColor().name();
        price2PosX = String.valueOf(defaultExhibition.getPrice2().getX());
        price2PosY = String.valueOf(defaultExhibition.getPrice2().getY());

        label1SizeText = String.valueOf(defaultExhibition.getLabel1().getFontSize());
        colorLabel1 = defaultExhibition.getLabel1().getFgColor().name();
        label1PosX = String.valueOf(defaultExhibition.getLabel1().getX());
        label1PosY = String.valueOf(defaultExhibition.getLabel1().getY());

        label2SizeText = String.valueOf(defaultExhibition.getLabel2().getFontSize());
        colorLabel2 = defaultExhibition.getLabel2().getFgColor().name();
        label2PosX = String.valueOf(defaultExhibition.getLabel2().getX());
        label2PosY = String.valueOf(defaultExhibition.getLabel2().getY());

        timeExib = String.valueOf(5);

        sdescription = product.getDescription();
        price1 = product.getPrice1();
        price2 = product.getPrice2();
        label1 = Application.SETTINGS.getProperty("LABEL1");
        label2 = Application.SETTINGS.getProperty("LABEL2");

        try {
            // Passes 1 as the last argument, where both GIF paths pass 2.
            GenerateImage image = new GenerateImage(
                    diretory,
                    fontText,
                    Integer.parseInt(descSizeText),
                    Integer.parseInt(price1SizeText),
                    Integer.parseInt(price2SizeText),
                    Integer.parseInt(label1SizeText),
                    Integer.parseInt(label2SizeText),
                    colorDesc,
                    color1Price,
                    color2Price,
                    colorLabel1,
                    colorLabel2,
                    Integer.parseInt(desPosX),
                    Integer.parseInt(desPosY),
                    sdescription,
                    Integer.parseInt(price1PosX),
                    Integer.parseInt(price1PosY),
                    Integer.parseInt(price2PosX),
                    Integer.parseInt(price2PosY),
                    price1,
                    price2,
                    Integer.parseInt(label1PosX),
                    Integer.parseInt(label1PosY),
                    Integer.parseInt(label2PosX),
                    Integer.parseInt(label2PosY),
                    label1,
                    label2,
                    1);

            // On IOException the stack trace is printed and null returned, as in the other render
            // methods.
            return image.getQueryImageJpgStandard();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Parses the time of the last render: field 23 of the record after getDataGifQuery, or "5"
     * after either default render.
     */
    public int getTimeQueryGif() {
        return (Integer.parseInt(timeExib));
    }

    /**
     * Rewrites the file without the bar code's records of the terminal type. It returns true even
     * when no line matched.
     */
    public boolean deleteDataGifQuery(String codeBar, TerminalType terminalType) {

        if (checkDataBase()) {
            //Verifica se o arquivo existe - Se existir procura se o produto está cadastrad na consultaGif
            File queryDataBase = new File(baseDir + "/databaseGif.txt");
            if (!queryDataBase.exists()) {
                return false;
            }

            try {
                FileReader readArq = new FileReader(baseDir + "/databaseGif.txt");
                BufferedReader lerArq = new BufferedReader(readArq);
                String bufferRead = "";
                String line;

                // Every matching line is dropped, not only the first; all other lines, the header
                // included, are kept with \r\n endings.
                while ((line = lerArq.readLine()) != null) {
                    if (line.startsWith(codeBar + "|") && line.contains(terminalType.getSc501Id())) {
                        continue;
                    }
                    bufferRead = bufferRead + line + "\r\n";
                }
                lerArq.close();

                // Truncates only after the read loop has finished, as setDataGifQuery does.
                FileWriter writeArq = new FileWriter(baseDir + "/databaseGif.txt");
                PrintWriter gravarArq = new PrintWriter(writeArq);

                // The buffer already ends with \r\n and println adds a line separator, so each
                // delete leaves an empty last line; empty lines never match and later rewrites
                // keep them.
                gravarArq.println(bufferRead);

                writeArq.close();
                return true;
            } catch (IOException e) {
                System.err.printf("Erro ao salvar o arquivo: %s.\n", e.getMessage());
            }
        }
        return false;
    }

}
