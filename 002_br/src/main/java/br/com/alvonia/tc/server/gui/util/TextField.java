/*
 * Swing text field that shows grey hint text while it is empty, switches to a red line border when
 * marked invalid, and reports every change to its content through the onChange hook. Each
 * constructor first lets the superclass build the document and border. It then attaches one
 * document listener and saves the current border, which setValid later restores.
 */
package br.com.alvonia.tc.server.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/*
 * Campo de texto com placeholder, borda vermelha quando inválido
 * e notificação de alterações do conteúdo através de onChange().
 */

public class TextField extends JTextField {
    private static final long serialVersionUID = -457023184886873290L;

    /**
     * Saved right after super() returns, so setValid(true) puts back the look-and-feel border; any
     * border set by other code in the meantime is replaced on the next call to setValid.
     */
    private final Border defaultBorder;
    private final Border invalidBorder = new LineBorder(Color.RED);

    private String placeholder;
    private boolean valid = true;

    /**
     * The listener is attached to the document present at construction; a document installed later
     * through setDocument does not trigger onChange.
     */
    private void __registerChangeListener() {
        getDocument().addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent e) {
                onChange();
            }

            public void insertUpdate(DocumentEvent e) {
                onChange();
            }

            public void changedUpdate(DocumentEvent e) {
                onChange();
            }
        });
    }

    public TextField() {
        super();
        __registerChangeListener();
        defaultBorder = getBorder();
    }

    public TextField(Document doc, String txt, int columns) {
        super(doc, txt, columns);
        __registerChangeListener();
        defaultBorder = getBorder();
    }

    public TextField(int columns) {
        super(columns);
        __registerChangeListener();
        defaultBorder = getBorder();
    }

    public TextField(String text, int columns) {
        super(text, columns);
        __registerChangeListener();
        defaultBorder = getBorder();
    }

    public TextField(String text) {
        super(text);
        __registerChangeListener();
        defaultBorder = getBorder();
    }

    /**
     * Runs for every insert, removal and attribute change of the document; override it in a
     * subclass to react, since the default does nothing.
     */
    protected void onChange() {}

    /**
     * Subclasses can override this to use another border; setValid asks for it on each switch to
     * invalid.
     */
    protected Border getInvalidBorder() {
        return invalidBorder;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
        setBorder(valid ? defaultBorder : getInvalidBorder());
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String text) {
        placeholder = text;
    }

    @Override
    protected void paintComponent(Graphics pG) {
        super.paintComponent(pG);

        // The hint is drawn only when it is non-empty and the field holds no text; painting after
        // super keeps it above the background.
        if (placeholder == null || placeholder.length() == 0 || getText().length() > 0) {
            return;
        }

        final Graphics2D g = (Graphics2D) pG;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getDisabledTextColor());
        // The baseline is placed by centring on height plus max ascent, then subtracting the top
        // inset: with height 24, ascent 12 and top inset 2, (24 + 12) / 2 - 2 = 16. The x position
        // is the left inset.
        g.drawString(placeholder, getInsets().left, (getHeight() + pG.getFontMetrics()
                .getMaxAscent()) / 2 - getInsets().top);
    }
}
