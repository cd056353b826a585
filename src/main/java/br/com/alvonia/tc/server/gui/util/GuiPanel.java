/*
 * Provides a panel that forms a node of a GuiNode tree, passing enable state and disposal down to
 * what it contains. Each add overload records the component, and a component that is itself a
 * GuiNode gets this panel as its parent node. setEnabled then walks the recorded components, and
 * dispose unregisters this panel's listener group and disposes each child node. Parent and child
 * links are kept in step by setParentNode and addChildNode calling each other, with equality and
 * contains checks ending the recursion.
 */
package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.ConnectionListener;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;

public class GuiPanel extends JPanel implements GuiNode {

    /**
     * Every component passed to an add overload, used to cascade setEnabled; GuiNode children are
     * tracked separately in childGuiNodes for disposal.
     */
    private final List<Component> childComponents = new LinkedList<Component>();
    private final List<GuiNode> childGuiNodes = new LinkedList<GuiNode>();
    private final Object managedObject;
    private GuiNode parentNode;

    public GuiPanel() {
        this(null);
    }

    protected GuiPanel(Object managedObject) {
        this.managedObject = managedObject;
    }

    @Override
    public final GuiNode getParentNode() {
        return parentNode;
    }

    @Override
    public final void setParentNode(GuiNode parentNode) {
        // Example of moving from parent A to parent B: A.removeChildNode drops this panel, the
        // field becomes B, then B.addChildNode lists it and calls back here, where the equality
        // check stops the recursion.
        if (!Objects.equals(this.parentNode, parentNode)) {
            if (getParentNode() != null) {
                getParentNode().removeChildNode(this);
            }
            this.parentNode = parentNode;
            if (parentNode != null) {
                parentNode.addChildNode(this);
            }
        }
    }

    @Override
    public void removeChildNode(GuiNode node) {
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

        if (!childGuiNodes.contains(node)) {
            childGuiNodes.add(node);
            node.setParentNode(this);
        }
    }

    @Override
    public void dispose() {
        // Releases the listeners registered under this panel as a group key before disposing each
        // child node in turn.
        ListenerGroup.getInstance().unregisterListenerGroup(this);

        for (GuiNode guiNode : childGuiNodes) {
            guiNode.dispose();
        }
    }

    protected final Object getManagedObject() {
        return managedObject;
    }

    private void addComponent(Component component) {
        // Guards against recording the same component twice, for example when it is added again at
        // another index.
        if (!childComponents.contains(component)) {
            childComponents.add(component);
            if (component instanceof GuiNode) {
                GuiNode guiNode = (GuiNode) component;
                guiNode.setParentNode(this);
            }
        }
    }

    @Override
    public void add(Component component, Object constraints) {
        super.add(component, constraints);
        addComponent(component);
    }

    @Override
    public Component add(Component component) {
        Component result = super.add(component);
        addComponent(component);
        return result;
    }

    @Override
    public Component add(Component component, int index) {
        Component result = super.add(component, index);
        addComponent(component);
        return result;
    }

    @Override
    public void add(Component component, Object constraints, int index) {
        super.add(component, constraints, index);
        addComponent(component);
    }

    @Override
    public Component add(String name, Component component) {
        Component result = super.add(name, component);
        addComponent(component);
        return result;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Each recorded component is enabled or disabled along with the panel; nested GuiPanels
        // pass the call on to their own children.
        for (Component component : childComponents) {
            component.setEnabled(enabled);
        }
    }

    /**
     * Registered under this panel as the group key, so dispose of this panel or of any ancestor
     * node releases them.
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
