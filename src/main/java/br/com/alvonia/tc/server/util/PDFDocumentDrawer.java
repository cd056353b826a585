/*
 * Loads a PDF from a classpath resource and renders every page to an image. The constructor only
 * records the resource name; open() reads the resource, keeps the loaded document in a field and
 * returns one image per page in page order, and close() releases that document, so close() is
 * meant to follow open().
 */
package br.com.alvonia.tc.server.util;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFDocumentDrawer {
    private PDDocument document;
    private String filename;

    public PDFDocumentDrawer(String filename) {
        this.setFilename(filename);
    }

    public PDDocument getDocument() {
        return document;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Throws FileNotFoundException before anything loads when the resource is absent; an
     * IOException while loading or rendering is printed, and the images rendered so far are
     * returned, possibly an empty list.
     */
    public List<BufferedImage> open() throws FileNotFoundException, IOException {
        InputStream file = Resources.getInputStream(this.getFilename());
        List<BufferedImage> imagePages = new ArrayList<>();
        try {
            document = PDDocument.load(file);
            PDFRenderer renderer = new PDFRenderer(document);
            for (PDPage page : document.getPages()) {
                // The page index is found by searching the page tree for the current page, then
                // that page is rendered at the renderer's default scale.
                BufferedImage image = renderer.renderImage(document.getPages().indexOf(page));
                imagePages.add(image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePages;
    }

    public void close() {
        try {
            // Acts on the document field, which stays null if open() was never called or failed
            // before loading.
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
