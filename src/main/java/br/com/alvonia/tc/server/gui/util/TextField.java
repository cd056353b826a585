/*
 * Adds a placeholder hint, an input-validity flag shown through the border, and an onChange hook
 * to a Swing text field. Each constructor attaches one listener that sends every insert, remove
 * and attribute change of the document to onChange, and moves it when the document is replaced,
 * then records the starting border. setValid switches between that border and the invalid one, and
 * paintComponent draws the hint over an empty field.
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

/**
 * Better version of Swing's {@link JTextField} class adding placeholders and new utility methods.
 */
public class TextField extends JTextField {

  private static final long serialVersionUID = -457023184886873290L;

  private final Border defaultBorder;

  /**
   * Red line border shown while the input is invalid; subclasses can supply another through
   * getInvalidBorder.
   */
  private final Border invalidBorder = new LineBorder(Color.RED);

  private String placeholder;

  private boolean valid = true;

  private void changeListener() {
    final DocumentListener listener = new DocumentListener() {

      @Override
      public void removeUpdate(DocumentEvent e) {
        onChange();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        onChange();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        onChange();
      }
    };
    this.getDocument().addDocumentListener(listener);
    // setDocument fires "document": the listener moves to the document installed.
    this.addPropertyChangeListener("document", e -> {
      ((Document) e.getOldValue()).removeDocumentListener(listener);
      ((Document) e.getNewValue()).addDocumentListener(listener);
    });
  }

  public TextField() {
    super();
    this.changeListener();
    // Read after super so it holds the border the look and feel installed; setValid(true) restores
    // it.
    this.defaultBorder = this.getBorder();
  }

  public TextField(Document doc, String text, int columns) {
    super(doc, text, columns);
    this.changeListener();
    this.defaultBorder = this.getBorder();
  }

  public TextField(int columns) {
    super(columns);
    this.changeListener();
    this.defaultBorder = this.getBorder();
  }

  public TextField(String text, int columns) {
    super(text, columns);
    this.changeListener();
    this.defaultBorder = this.getBorder();
  }

  public TextField(String text) {
    super(text);
    this.changeListener();
    this.defaultBorder = this.getBorder();
  }

  /**
   * Hook for subclasses, run after every text or attribute change of whichever document the field
   * holds.
   */
  protected void onChange() {
    // Empty
  }

  protected Border getInvalidBorder() {
    return this.invalidBorder;
  }

  /**
   * The input-validation flag; Component.isValid stays Swing's layout validity.
   */
  public boolean isInputValid() {
    return this.valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
    this.setBorder(valid ? this.defaultBorder : this.getInvalidBorder());
  }

  public String getPlaceholder() {
    return this.placeholder;
  }

  public void setPlaceholder(String text) {
    this.placeholder = text;
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);

    // The hint shows only while the field is empty and a non-empty placeholder is set; typed text
    // hides it.
    if (this.placeholder == null || this.placeholder.length() == 0 || this.getText().length() > 0) {
      return;
    }

    Graphics2D g = (Graphics2D) graphics;
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(this.getDisabledTextColor());
    // x is the left inset and y the baseline: with height 30, max ascent 14 and top inset 5 it is
    // (30 + 14) / 2 - 5 = 17.
    g.drawString(this.placeholder, this.getInsets().left,
        (this.getHeight() + graphics.getFontMetrics().getMaxAscent()) / 2 - this.getInsets().top);

  }
}
