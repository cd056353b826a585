package br.com.alvonia.tc.server.sc504;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.later;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.gui.TcTree;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import stubs.TerminalStandIn;

/** The user's moves on the device tree of the main window and its terminal popup menu. */
final class TerminalGui {

    /**
     * Static helpers only.
     */
    private TerminalGui() {
    }

    static TcTree tree() {
        return find(Application.getMainWindow().getContentPane(), TcTree.class, t -> true);
    }

    /** The tree node of the terminal with the stand-in's name, or null. */
    static DefaultMutableTreeNode node(TerminalStandIn t) throws Exception {
        return onEdt(() -> {
            // Searches the whole tree breadth-first, not just the root's children.
            Enumeration<?> e = ((DefaultMutableTreeNode) tree().getModel().getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                if (n.getUserObject() instanceof AbstractTcConnection
                        && t.name.equals(((AbstractTcConnection) n.getUserObject()).getTerminal().getTcName()))
                    return n;
            }
            return null;
        });
    }

    /** Waits for the terminal's node, selects it (as a right click does) and returns its connection. */
    static AbstractTcConnection select(TerminalStandIn t) throws Exception {
        // get wraps the checked exception of node so the check fits waitFor.
        waitFor(() -> get(() -> node(t) != null), 5000);
        DefaultMutableTreeNode n = node(t);
        onEdt(() -> {
            tree().setSelectionPath(new TreePath(n.getPath()));
            return null;
        });
        return (AbstractTcConnection) n.getUserObject();
    }

    /** The visible item of the selected terminal's popup menu with that text (submenus included). */
    static JMenuItem item(String text) throws Exception {
        return onEdt(() -> item(tree().getComponentPopupMenu(), text));
    }

    private static JMenuItem item(Container menu, String text) {
        // A JMenu keeps its items in its popup, so getMenuComponents is needed; getComponents
        // would not return them.
        Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
        for (Component c : items) {
            // A hidden submenu is skipped together with all its items.
            if (c instanceof JMenu && c.isVisible()) {
                JMenuItem inner = item((JMenu) c, text);
                if (inner != null)
                    return inner;
            } else if (c instanceof JMenuItem && c.isVisible() && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /** Clicks the popup menu item later, so that a modal dialog it opens does not hold the test. */
    static void click(String text) throws Exception {
        JMenuItem item = item(text);
        if (item == null)
            throw new AssertionError("no visible menu item " + text + " in " + onEdt(() -> {
                StringBuilder sb = new StringBuilder();
                for (Component c : tree().getComponentPopupMenu().getComponents())
                    if (c instanceof JMenuItem)
                        sb.append(((JMenuItem) c).getText()).append(c.isVisible() ? "" : "(hidden)").append(", ");
                return sb.toString();
            }));
        // doClick on an item that opens a modal dialog blocks until the dialog closes, so the
        // click is queued instead.
        later(item::doClick);
    }

    /** Clicks the button whose text starts with the given text once it is enabled (later, for modal dialogs). */
    static void click(Container root, String text) throws InterruptedException {
        // Prefix match, so "Browse" also finds "Browse..."; the first showing button found wins.
        AbstractButton b = find(root, AbstractButton.class, x -> x.isShowing() && x.getText() != null && x.getText().startsWith(text));
        if (b == null)
            throw new AssertionError("no button " + text);
        // Some buttons, such as Save, enable only after the dialog has loaded its data.
        waitFor(b::isEnabled, 5000);
        later(b::doClick);
    }

    /** Waits for a message box, answers it with its first button (OK, Yes) and returns its message. */
    static String answer(long timeoutMs) throws Exception {
        JDialog dialog = window(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null, timeoutMs);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        onEdt(() -> {
            // The first button found is clicked, which is OK or Yes only if that button comes
            // first.
            find(pane, AbstractButton.class, b -> true).doClick();
            return null;
        });
        return String.valueOf(pane.getMessage());
    }

    /** Closes the stand-in and waits until the server drops its node. */
    static void hangUp(TerminalStandIn t) throws Exception {
        t.close();
        waitFor(() -> get(() -> node(t) == null), 5000);
    }

    /**
     * Rethrows checked exceptions unchecked so a Callable can be used where a plain boolean check
     * is needed.
     */
    static boolean get(java.util.concurrent.Callable<Boolean> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
