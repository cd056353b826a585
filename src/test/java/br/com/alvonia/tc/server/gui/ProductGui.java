package br.com.alvonia.tc.server.gui;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.later;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import br.com.alvonia.tc.server.Application;

/** The user's moves on the Products tab and the database dialogs, shared by the product database tests. */
final class ProductGui {

    private ProductGui() {
    }

    /** Clicks the Products tab (as the mouse does: press, release, click) and returns its panel. */
    static ProductListPanel productsTab() throws Exception {
        JTabbedPane tabs = find(Application.getMainWindow().getContentPane(), JTabbedPane.class, t -> true);
        onEdt(() -> {
            // Tab 1 is Products; the click lands at its centre.
            Rectangle r = tabs.getBoundsAt(1);
            // Press, release and click, as the mouse sends them, for listeners that want any one
            // of the three.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                tabs.dispatchEvent(new MouseEvent(tabs, id, System.currentTimeMillis(), 0,
                        r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        return (ProductListPanel) tabs.getSelectedComponent();
    }

    /** A condition checked on the event thread, for waitFor. */
    static boolean edt(Callable<Boolean> condition) {
        try {
            // Wraps the checked exception so that the condition fits waitFor.
            return onEdt(condition);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static ProductTable table(ProductListPanel panel) {
        return find(panel, ProductTable.class, t -> true);
    }

    /** The showing button whose text starts with the given text. */
    static AbstractButton button(Container root, String text) {
        // A prefix match, so "Add Product..." and "Advanced..." are found; hidden buttons with the
        // same text are skipped.
        return find(root, AbstractButton.class, b -> b.isShowing() && b.getText() != null && b.getText().startsWith(text));
    }

    /** Clicks later, so that a modal dialog the click opens does not hold the test. */
    static void click(Container root, String text) {
        AbstractButton b = button(root, text);
        later(b::doClick);
    }

    /** Types into a text field: the text, then the key release the listeners of the dialogs wait for. */
    static void type(JTextComponent field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            // VK_UNDEFINED with an arbitrary key char; only the KEY_RELEASED event matters to the
            // listeners.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, 'x'));
            return null;
        });
    }

    /** Clicks a popup menu item of the product table. */
    static void popup(ProductTable table, String item) throws Exception {
        JMenuItem menuItem = onEdt(() -> {
            for (Component c : table.getComponentPopupMenu().getComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item) && c.isVisible())
                    return (JMenuItem) c;
            return null;
        });
        // Clicked later, because items such as Delete selected open a modal confirmation.
        later(menuItem::doClick);
    }

    /** Opens Database settings... and returns the dialog. */
    static ProductDbDialog dbSettings(ProductListPanel panel) throws Exception {
        // The user's click on the button makes the main window the active one, which the dialog takes as its parent.
        // Without a window manager a request can be lost while another window closes: it is repeated each second.
        Window main = Application.getMainWindow();
        // An array, so that the lambda can move the time of the next request.
        long[] nextRequest = { 0 };
        waitFor(() -> {
            if (main.isActive())
                return true;
            if (System.currentTimeMillis() >= nextRequest[0]) {
                nextRequest[0] = System.currentTimeMillis() + 1000;
                later(() -> {
                    main.toFront();
                    main.requestFocus();
                });
            }
            return false;
        }, 5000);
        click(panel, "Database settings");
        return window(ProductDbDialog.class, d -> true, 5000);
    }

    /** Waits for a message box, answers it with its first button (OK, Yes) and returns its message. */
    static String answer(long timeoutMs) throws Exception {
        JDialog dialog = window(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null, timeoutMs);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        onEdt(() -> {
            // The first button found in the pane is OK or Yes.
            find(pane, AbstractButton.class, b -> true).doClick();
            return null;
        });
        // The message is read after the click; the pane still holds it after its dialog closes.
        return String.valueOf(pane.getMessage());
    }

    /** Clicks Browse... and picks the file in the file chooser it opens. */
    static void browse(Container root, File file) throws Exception {
        click(root, "Browse");
        JDialog dialog = window(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null, 5000);
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }
}
