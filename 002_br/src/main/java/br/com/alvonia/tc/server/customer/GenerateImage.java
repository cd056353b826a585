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

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Loads an image, scales it to 240 wide by 320 high and draws description and price text on it
 * once, in the constructor.
 */
public class GenerateImage {
    
    BufferedImage imageResized;
    Graphics g;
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
        
        // ImageIO.read returns null for an unreadable format, which makes resize fail with a
        // NullPointerException.
        BufferedImage imagem = ImageIO.read(new File(diretory));
        
        // Arguments are height then width, so the result is 240 pixels wide and 320 high.
        imageResized = resize(imagem, 240, 320);
        g = imageResized.getGraphics();
        // Description is drawn before price, so overlapping price text lands on top.
        g.setFont(new Font(this.fontText, Font.PLAIN, this.descSizeText));
        g.setColor(this.colorDesc);
        g.drawString(this.description, descPosX, descPosY);
        
        g.setFont(new Font(this.fontText, Font.PLAIN, this.priceSizeText));
        g.setColor(this.colorPrice);  
        g.drawString(this.price, this.pricePosX, this.pricePosY);
        g.dispose();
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
     * Unknown names fall back to black; a null name throws NullPointerException from the string
     * switch. "TRANSPARENT" maps to opaque white.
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
     * Same table as setColorDesc; keep both in step when adding a color.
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
     * Also writes QueryImage.gif into the working directory on every call before encoding the same
     * image to bytes.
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
    
    public void showQueryImage(){
        ImageIcon image = new ImageIcon( imageResized );
        JOptionPane.showMessageDialog( null, null, "Imagem gerada - TC Server", JOptionPane.INFORMATION_MESSAGE, image );
    }
    /**
     * Note parameter order is height, width; the ARGB target keeps any alpha of the scaled source.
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
