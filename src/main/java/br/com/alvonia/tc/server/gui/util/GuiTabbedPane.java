/*
 * Provides a tabbed pane that joins a GuiNode tree in the same way GuiPanel does, recording each
 * tab or added component. Components that are GuiNodes become its child nodes and are disposed
 * with it, and setEnabled is passed down to every recorded component. Parent and child links stay
 * in step through the same pair of setParentNode and addChildNode calls with their equality and
 * contains checks. dispose unregisters this pane's listener group from ListenerGroup before
 * disposing its children.
 */
package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.protocol.ListenerGroup;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class GuiTabbedPane extends JTabbedPane implements GuiNode {

    private final List<Component> childComponents = new LinkedList<Component>();
    private final List<GuiNode> childGuiNodes = new LinkedList<GuiNode>();
    private GuiNode parentNode;

    @Override
    public final GuiNode getParentNode() {
        return parentNode;
    }

    @Override
    public final void setParentNode(GuiNode parentNode) {
        // Moving to a new parent first detaches from the old one, then registers with the new one;
        // the equality check stops the callback from addChildNode.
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
        // Releases listeners registered under this pane; it registers none of its own, so this
        // covers listener groups that other code keys on it.
        ListenerGroup.getInstance().unregisterListenerGroup(this);

        for (GuiNode guiNode : childGuiNodes) {
            guiNode.dispose();
        }
    }

    private void addComponent(Component component) {
        // JTabbedPane's add methods may route through addTab, so one component can reach this
        // twice; the contains check keeps a single entry.
        if (!childComponents.contains(component)) {
            childComponents.add(component);
            if (component instanceof GuiNode) {
                GuiNode guiNode = (GuiNode) component;
                guiNode.setParentNode(this);
            }
        }
    }

    @Override
    public Component add(Component component) {
        Component result = super.add(component);
        addComponent(component);
        return result;
    }

    @Override
    public Component add(String title, Component component) {
        Component result = super.add(title, component);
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
    public void add(Component component, Object constraints) {
        super.add(component, constraints);
        addComponent(component);
    }

    @Override
    public void add(Component component, Object constraints, int index) {
        super.add(component, constraints, index);
        addComponent(component);
    }

    /**
     * The addTab overloads are recorded too, so tabs added through them are enabled, disabled and
     * disposed like components added through add.
     */
    @Override
    public void addTab(String title, Icon icon, Component component, String tip) {
        super.addTab(title, icon, component, tip);
        addComponent(component);
    }

    @Override
    public void addTab(String title, Icon icon, Component component) {
        super.addTab(title, icon, component);
        addComponent(component);
    }

    @Override
    public void addTab(String title, Component component) {
        super.addTab(title, component);
        addComponent(component);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling the pane also disables every recorded tab component, not just the tab headers.
        for (Component component : childComponents) {
            component.setEnabled(enabled);
        }
    }
}
