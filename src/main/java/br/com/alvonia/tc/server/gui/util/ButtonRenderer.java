package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.util.NamedColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows a NamedColor as a button with a swatch of the color and its name.
 */
public class ButtonRenderer extends JButton implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Square swatch of a color; TRANSPARENT is drawn as an empty square crossed out.
     */
    static class ColorIcon implements Icon {

        private static final int SIZE = 12;
        private final NamedColor color;

        ColorIcon(NamedColor color) {
            this.color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (color != NamedColor.TRANSPARENT) {
                g.setColor(color.getColor());
                g.fillRect(x, y, SIZE, SIZE);
            } else {
                g.setColor(Color.GRAY);
                // Diagonal from bottom-left to top-right across the unfilled square.
                g.drawLine(x, y + SIZE - 1, x + SIZE - 1, y);
            }
            // The outline is drawn last so it sits over the fill. SIZE - 1 is used because
            // drawRect covers width + 1 pixels, so the 12-pixel square ends at x + 11.
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, SIZE - 1, SIZE - 1);
        }

        @Override
        public int getIconWidth() {
            return SIZE;
        }

        @Override
        public int getIconHeight() {
            return SIZE;
        }
    }

    /**
     * Shows the color on the button; a null color leaves it blank.
     */
    static void showColor(AbstractButton button, NamedColor color) {
        // Text and icon are both reset on every call because one button is reused for many cells;
        // otherwise a null cell would show the previous cell's color.
        button.setText((color != null) ? color.name() : "");
        button.setIcon((color != null) ? new ColorIcon(color) : null);
    }

    /**
     * Cell editor for NamedColor cells: the cell turns into a button and clicking it opens the
     * NamedColorChooser. The chosen color becomes the cell value; cancelling the chooser keeps the
     * old one. The check box only satisfies DefaultCellEditor's constructor.
     */
    public static class ButtonColorEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 1L;

        private final JButton button = new JButton();
        private NamedColor color;

        public ButtonColorEditor(JCheckBox checkBox) {
            super(checkBox);
            // One click starts the edit; the table passes that click on to the button.
            setClickCountToStart(1);

            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The chooser is modal, so this blocks until it closes. On cancel it returns
                    // the color passed in, so null comes back only when the cell was empty. The
                    // old value is then kept.
                    final NamedColor selected = NamedColorChooser.showDialog(color, true);
                    if (selected != null) {
                        color = selected;
                    }
                    // Editing ends whether or not a color was picked, so getCellEditorValue
                    // commits the current color either way.
                    fireEditingStopped();
                }
            });
        }

        /**
         * The cast throws ClassCastException for any value that is not a NamedColor; a null value
         * gives a blank button.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            color = (NamedColor) value;
            showColor(button, color);
            return button;
        }

        @Override
        public Object getCellEditorValue() {
            return color;
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // This one component paints every cell, so text and icon must be set again each time.
        showColor(this, (NamedColor) value);
        return this;
    }
}
