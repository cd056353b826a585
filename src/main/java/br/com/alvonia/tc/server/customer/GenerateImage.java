/*
 * Renders query images as in-memory BufferedImages and encodes them to GIF, JPG or BMP. The first
 * constructor loads a background picture from a path, stretches it to 320 by 240 and draws a
 * description and a price on it. The second constructor builds on the first, adding a second
 * price, two labels and an optional flattening to RGB. The third draws black text on a blank
 * one-bit canvas of any size. Each constructor leaves its result in imageResized, which addText
 * can draw on further; the get methods then encode it, most of them also writing a fixed file name
 * in the working directory that the next call replaces.
 */
package br.com.alvonia.tc.server.customer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class GenerateImage {
    
    /**
     * imageResized holds the picture that every output method reads. g is the constructor's
     * Graphics and is disposed at the end of each constructor, so any later drawing must open a
     * new one, as addText does.
     */
    BufferedImage imageResized;
    Graphics g;
    /**
     * colorPrice is overwritten by each addText call, so after the second constructor it holds the
     * colour of the last added text, not that of price 1.
     */
    Color colorDesc;
    Color colorPrice;
    
    private int descPosX;
    private int descPosY;
    private int pricePosX;
    private int pricePosY;
    private int descSizeText;
    private int priceSizeText;
    private String fontText;
    private String description;
    private String price;
    
    public GenerateImage(String diretory, String fontText, int descSizeText, int priceSizeText,
                        String colorDesc, String colorPrice, int desPosX, int desPosY, String description, int pricePosX, int pricePosY, String price) throws IOException {
        
        this.setFontText(fontText);
        this.setDescSizeText(descSizeText);
        this.setPriceSizeText(priceSizeText);
        this.setColorDesc(colorDesc);
        this.setColorPrice(colorPrice);  
        this.setDescriptionPosX(desPosX);
        this.setDescriptionPosY(desPosY);
        this.setDescription(description);
        this.setPricePosX(pricePosX);
        this.setPricePosY(pricePosY);
        this.setPrice(price);
        
        // ImageIO.read throws IOException when the file cannot be read, and that exception
        // propagates to the caller.
        BufferedImage imagem = ImageIO.read(new File(diretory));
        
        // resize takes height before width, so this yields an image 320 wide by 240 high; the
        // source is stretched to that size whatever its aspect ratio.
        imageResized = resize(imagem, 240, 320);
        g = imageResized.getGraphics();
        // Positions give the left end of the text baseline in pixels of the 320x240 image. A font
        // name Java does not know falls back to the Dialog font.
        g.setFont(new Font(this.fontText, Font.PLAIN, this.descSizeText));
        g.setColor(this.colorDesc);
        g.drawString(this.description, descPosX, descPosY);
        
        g.setFont(new Font(this.fontText, Font.PLAIN, this.priceSizeText));
        g.setColor(this.colorPrice);  
        g.drawString(this.price, this.pricePosX, this.pricePosY);
        g.dispose();
    }
    
    /**
     * The whole query image: description and price 1 drawn as by the first constructor, then price 2
     * and the two labels, each text skipped when null. imageType is the format the image is meant
     * for, 2 GIF or 1 JPG; a JPG has no alpha channel, so for 1 the image is flattened to RGB.
     */
    public GenerateImage(String diretory, String fontText, int descSizeText, int price1SizeText, int price2SizeText,
                        int label1SizeText, int label2SizeText, String colorDesc, String colorPrice1, String colorPrice2,
                        String colorLabel1, String colorLabel2, int desPosX, int desPosY, String description,
                        int price1PosX, int price1PosY, int price2PosX, int price2PosY, String price1, String price2,
                        int label1PosX, int label1PosY, int label2PosX, int label2PosY, String label1, String label2,
                        int imageType) throws IOException {
        
        this(diretory, fontText, descSizeText, price1SizeText, colorDesc, colorPrice1, desPosX, desPosY, description,
                price1PosX, price1PosY, price1);
        if (price2 != null) {
            addText(price2, price2SizeText, colorPrice2, price2PosX, price2PosY);
        }
        if (label1 != null) {
            addText(label1, label1SizeText, colorLabel1, label1PosX, label1PosY);
        }
        if (label2 != null) {
            addText(label2, label2SizeText, colorLabel2, label2PosX, label2PosY);
        }
        // Any imageType other than 1 keeps the ARGB image. toRgb runs last, so every text is
        // already drawn when the image is flattened.
        if (imageType == 1) {
            imageResized = toRgb(imageResized);
        }
    }
    
    /**
     * Text-only image for the small monochrome displays (128x64 on TC_505 and TC_507): description
     * on top, price 1 in large bold type below it and price 2, when given, at the bottom, black on
     * white. Each text is shrunk until it fits the width. getFileQueryImage writes it as a BMP.
     */
    public GenerateImage(String description, String price1, String price2, int width, int height) {
        
        this.setFontText(Font.SANS_SERIF);
        this.setDescription(description);
        this.setPrice(price1);
        
        // TYPE_BYTE_BINARY stores one bit per pixel, so only black and white remain; the fill
        // turns the whole canvas white before any text is drawn.
        imageResized = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        g = imageResized.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        
        // The y values are baselines: the description takes the top fifth, price 1 the middle and
        // price 2 the bottom fifth; without price 2, price 1 grows into that space.
        boolean hasPrice2 = price2 != null && !price2.trim().isEmpty();
        // For height 64, the description gets size and baseline 12. With price 2, price 1 gets
        // size 19 at baseline 40 and price 2 gets size 12 at baseline 60; without price 2, price 1
        // gets size 25 at baseline 48. Integer division rounds each value down.
        drawFittedText(this.description, Font.PLAIN, height / 5, height / 5, width);
        // A price 2 made only of spaces counts as absent.
        if (hasPrice2) {
            drawFittedText(this.price, Font.BOLD, height * 3 / 10, height * 5 / 8, width);
            drawFittedText(price2, Font.PLAIN, height / 5, height - height / 16, width);
        } else {
            drawFittedText(this.price, Font.BOLD, height * 2 / 5, height * 3 / 4, width);
        }
        g.dispose();
    }
    
    /**
     * Draws text at x 0 on baseline y, stepping the font size down from size until the text fits
     * the width or the size reaches 8.
     */
    private void drawFittedText(String text, int style, int size, int y, int width) {
        // Example: a text 140 pixels wide at size 19, with width 128, steps down through 18, 17
        // and so on until it measures at most 128. If it still does not fit at size 8, it is drawn
        // anyway and runs past the right edge.
        Font font = new Font(this.fontText, style, size);
        while (font.getSize() > 8 && g.getFontMetrics(font).stringWidth(text) > width) {
            // deriveFont keeps the family and style and changes only the size.
            font = font.deriveFont((float) (font.getSize() - 1));
        }
        g.setFont(font);
        // x is always 0, so every text is left-aligned.
        g.drawString(text, 0, y);
    }
    
    private void setFontText(String font){
        this.fontText = font;
    }
    
    private void setDescSizeText(int size){
        this.descSizeText = size;
    }
    
    private void setPriceSizeText(int size){
        this.priceSizeText = size;
    }
    
    /**
     * Names match case-sensitively and unknown names fall back to black; a null name makes the
     * String switch throw NullPointerException.
     */
    private void setColorDesc(String color){
        switch(color) {
            case "BLACK":{
                this.colorDesc = Color.black;
                break;
            }
            case "RED":{
                this.colorDesc = Color.red;
                break;
            }
            case "YELLOW":{
                this.colorDesc = Color.yellow;
                break;
            }
            case "BLUE":{
                this.colorDesc = Color.blue;
                break;
            }
            case "WHITE":{
                this.colorDesc = Color.white;
                break;
            }
            case "GREEN":{
                this.colorDesc = Color.green;
                break;
            }
            case "BROWN":{
                // Custom colours are given as red, green, blue, alpha, with alpha 255 meaning
                // fully opaque.
                this.colorDesc = new Color(139,69,19,255);
                break;
            }
            case "OLIVE":{
                this.colorDesc = new Color(128,128,0,255);
                break;
            }
            case "NAVY":{
                this.colorDesc = new Color(0,0,128,255);
                break;
            }
            case "PURPLE":{
                this.colorDesc = new Color(128,0,128,255);
                break;
            }
            case "METALLIC":{
                this.colorDesc = new Color(191,191,191,255);
                break;
            }
            case "GREY":{
                this.colorDesc = new Color(128,128,128,255);
                break;
            }
            case "SILVER":{
                this.colorDesc = new Color(192,192,192,255);
                break;
            }
            case "LIME":{
                this.colorDesc = new Color(191,255,0,255);
                break;
            }
            case "FUCHSIA":{
                this.colorDesc = new Color(255,0,255,255);
                break;
            }
            case "WATER":{
                this.colorDesc = new Color(28,163,236,255);
                break;
            }
            case "TRANSPARENT":{
                this.colorDesc = new Color(255,255,255,255);
                break;
            }
            default:{
                this.colorDesc = Color.black;
            }
        }
    }
    
    /**
     * Same name-to-colour mapping as setColorDesc, stored in colorPrice instead.
     */
    private void setColorPrice(String color){
        switch(color) {
            case "BLACK":{
                this.colorPrice = Color.black;
                break;
            }
            case "RED":{
                this.colorPrice = Color.red;
                break;
            }
            case "YELLOW":{
                this.colorPrice = Color.yellow;
                break;
            }
            case "BLUE":{
                this.colorPrice = Color.blue;
                break;
            }
            case "WHITE":{
                this.colorPrice = Color.white;
                break;
            }
            case "GREEN":{
                this.colorPrice = Color.green;
                break;
            }
            case "BROWN":{
                this.colorPrice = new Color(139,69,19,255);
                break;
            }
            case "OLIVE":{
                this.colorPrice = new Color(128,128,0,255);
                break;
            }
            case "NAVY":{
                this.colorPrice = new Color(0,0,128,255);
                break;
            }
            case "PURPLE":{
                this.colorPrice = new Color(128,0,128,255);
                break;
            }
            case "METALLIC":{
                this.colorPrice = new Color(191,191,191,255);
                break;
            }
            case "GREY":{
                this.colorPrice = new Color(128,128,128,255);
                break;
            }
            case "SILVER":{
                this.colorPrice = new Color(192,192,192,255);
                break;
            }
            case "LIME":{
                this.colorPrice = new Color(191,255,0,255);
                break;
            }
            case "FUCHSIA":{
                this.colorPrice = new Color(255,0,255,255);
                break;
            }
            case "WATER":{
                this.colorPrice = new Color(28,163,236,255);
                break;
            }
            case "TRANSPARENT":{
                this.colorPrice = new Color(255,255,255,255);
                break;
            }
            default:{
                this.colorPrice = Color.black;
            }
        }
    } 
    
    private void setDescriptionPosX(int posX) {
        this.descPosX = posX;
    }

    private void setDescriptionPosY(int posY) {
        this.descPosY = posY;
    }
    
    private void setDescription(String description){
        this.description = description;
    }
    
    private void setPricePosX(int posX) {
        this.pricePosX = posX;
    }
    
    private void setPricePosY(int posY) {
        this.pricePosY = posY;
    }
    
    private void setPrice(String price){
        this.price = price;
    }
    
    /**
     * The file copy and the returned bytes come from two separate GIF encodings of the same image;
     * the file is replaced on each call.
     */
    public byte[] getQueryImage() throws IOException {
        
        ImageIO.write(imageResized, "gif", new File("QueryImage.gif"));
        System.out.println("Imagem salva!");
        
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        
        ImageIO.write(imageResized, "gif", byteArrayOS);
        byteArrayOS.flush();
        
        byte[] arrayDeBytes = byteArrayOS.toByteArray();
        byteArrayOS.close();
        
        return arrayDeBytes;
    }
    
    /**
     * Writes QueryImage.bmp into the working directory, the file the SC501 query executors read
     * back and send; every query overwrites it. Meant for the text-only constructor, whose
     * one-bit image the BMP writer takes.
     */
    public File getFileQueryImage() throws IOException {
        
        File file = new File("QueryImage.bmp");
        if (!ImageIO.write(imageResized, "bmp", file))
            throw new IOException("No BMP writer for this image type");
        
        return file;
    }
    
    /**
     * Draws one more text over the image with the constructor's font; the standard query image
     * uses it for price 2 and the labels. Colour names as in setColorPrice.
     */
    void addText(String text, int sizeText, String color, int posX, int posY) {
        
        this.setColorPrice(color);
        Graphics gText = imageResized.getGraphics();
        gText.setFont(new Font(this.fontText, Font.PLAIN, sizeText));
        gText.setColor(this.colorPrice);
        gText.drawString(text, posX, posY);
        gText.dispose();
    }
    
    /**
     * Writes QueryImageStandard.gif into the working directory, the file the query executors read
     * back and send, and returns its bytes.
     */
    public byte[] getQueryImageStandard() throws IOException {
        return writeQueryImage(new File("QueryImageStandard.gif"), "gif");
    }
    
    /**
     * Writes QueryImageStandard.jpg for the E models and returns its bytes; the image must be one
     * made for JPG (imageType 1), as JPEG has no alpha channel.
     */
    public byte[] getQueryImageJpgStandard() throws IOException {
        return writeQueryImage(new File("QueryImageStandard.jpg"), "jpg");
    }
    
    /**
     * Writes the file first and returns the bytes read back from disk, so callers get exactly what
     * was saved. A false from ImageIO.write means no writer fits the format and image type, and it
     * becomes an IOException.
     */
    private byte[] writeQueryImage(File file, String format) throws IOException {
        
        if (!ImageIO.write(imageResized, format, file))
            throw new IOException("No " + format + " writer for this image type");
        return Files.readAllBytes(file.toPath());
    }
    
    /**
     * A new TYPE_INT_RGB image starts all black, so transparent source pixels come out black while
     * the rest is copied without alpha.
     */
    private static BufferedImage toRgb(BufferedImage img) {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = rgb.createGraphics();
        g2d.drawImage(img, 0, 0, null);
        g2d.dispose();
        return rgb;
    }
    
    /**
     * Opens a modal Swing dialog that blocks until it is closed; in a headless JVM it throws
     * HeadlessException.
     */
    public void showQueryImage(){
        ImageIcon image = new ImageIcon( imageResized );
        JOptionPane.showMessageDialog( null, null, "Imagem gerada - TC Server", JOptionPane.INFORMATION_MESSAGE, image );
    }
    /**
     * Parameters come in the order height, then width. The smoothly scaled instance is drawn onto
     * a fresh ARGB image so that callers get a BufferedImage they can draw on and encode.
     */
    private static BufferedImage resize(BufferedImage img, int height, int width) {
        Image tmp = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = resized.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();
        return resized;
    }
}
