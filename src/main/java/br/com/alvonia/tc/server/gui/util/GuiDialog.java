/*
 * Provides a modal top-level dialog that is the root of a GuiNode tree, so that closing it
 * releases every protocol listener registered by it or by its nested panels. Its content pane is a
 * GuiPanel fixed at construction and linked as a child node, so nodes added to that panel join the
 * tree. Calling dispose, either directly or through the window's close button, marks the dialog
 * disposed and stores a result. It then unregisters this dialog's listener group from the
 * ListenerGroup singleton, disposes each child node and closes the window. The windowClosed event
 * then hands the stored result to onClose, which subclasses override.
 */
package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.ConnectionListener;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class GuiDialog extends JDialog implements GuiNode {

    /**
     * Set by dispose(Object) before the window closes, then read by the windowClosed handler; it
     * stays null when the dialog is closed with its close button.
     */
    private Object result = null;
    /**
     * Guards dispose(Object) so the cleanup runs at most once even if dispose is called
     * repeatedly.
     */
    private boolean disposed = false;
    private final List<GuiNode> childGuiNodes = new LinkedList<GuiNode>();
    private final Object managedObject;
    private final GuiPanel contentPanel;

    public GuiDialog() {
        this(null);
    }

    public GuiDialog(Object managedObject) {
        this.contentPanel = new GuiPanel();
        // Linking the panel as a child makes dispose cascade into it, and through it into any
        // GuiNode placed inside it.
        contentPanel.setParentNode(this);
        setContentPaneInternal(contentPanel);

        // With DISPOSE_ON_CLOSE the close button calls the final dispose() below, so a user-closed
        // dialog goes through the same cleanup with a null result.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                // Fires after super.dispose has run, so onClose sees the result stored by
                // dispose(Object).
                onClose(result);
            }
        });

        this.managedObject = managedObject;
    }

    public final Object getManagedObject() {
        return managedObject;
    }

    /**
     * The order matters: the result must be stored before super.dispose so that windowClosed can
     * pass it on, and listeners are unregistered before the window goes away.
     */
    public void dispose(Object result) {
        if (!disposed) {
            disposed = true;
            this.result = result;
            ListenerGroup.getInstance().unregisterListenerGroup(this);

            for (GuiNode guiNode : childGuiNodes) {
                guiNode.dispose();
            }

            super.dispose();
        }
    }

    @Override
    public final GuiNode getParentNode() {
        return null;    // Não tem um pai para gerenciar...
    }

    @Override
    public final void setParentNode(GuiNode parentNode) {
        throw new UnsupportedOperationException("A dialog is a top-level GUI node");
    }

    @Override
    public void removeChildNode(GuiNode node) {
        // Clearing the child's parent lets GuiPanel.setParentNode run its no-op path, since the
        // removal has already been done here.
        if (childGuiNodes.contains(node)) {
            childGuiNodes.remove(node);
            node.setParentNode(null);
        }
    }

    @Override
    public final void addChildNode(GuiNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // The contains check ends the mutual call with setParentNode: the child calls back
        // addChildNode(this), finds itself listed and stops.
        if (!childGuiNodes.contains(node)) {
            childGuiNodes.add(node);
            node.setParentNode(this);
        }
    }

    @Override
    public final void dispose() {
        dispose(null);
    }

    private void setContentPaneInternal(Container contentPane) {
        super.setContentPane(contentPane);
    }

    @Override
    public final void setContentPane(Container contentPane) {
        // Blocked so the GuiPanel installed in the constructor stays the content pane and stays
        // linked into the node tree.
        throw new UnsupportedOperationException();
    }

    protected void onClose(Object result) {
    }

    public void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }

    /**
     * Binds Escape anywhere in the focused window to a programmatic click, so the button's own
     * action listeners handle cancel.
     */
    public void setCancelButton(JButton button) {
        final JButton fButton = button;

        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fButton.doClick();
            }
        };

        getRootPane().registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Listeners are registered under this dialog as their group key, and dispose releases them all
     * at once.
     */
    public void registerSc504CommandListener(short cmdId, CommandListener listener) {
        ListenerGroup.getInstance().registerSc504CommandListener(this, cmdId, listener);
    }

    public void registerSc501CommandListener(String cmdId, CommandListener listener) {
        ListenerGroup.getInstance().registerSc501CommandListener(this, cmdId, listener);
    }

    public void registerListener(ConnectionListener listener) {
        ListenerGroup.getInstance().registerListener(this, listener);
    }

    public void registerListener(Sc504Connection.FileReceiveListener listener) {
        ListenerGroup.getInstance().registerListener(this, listener);
    }

    public void registerListener(Sc504Connection.FileSendListener listener) {
        ListenerGroup.getInstance().registerListener(this, listener);
    }
}
