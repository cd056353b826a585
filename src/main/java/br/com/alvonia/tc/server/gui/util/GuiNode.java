package br.com.alvonia.tc.server.gui.util;

/**
 * Node of the GUI tree: a node knows its parent and its child nodes, and disposing it disposes its
 * children.
 */
public interface GuiNode {

    GuiNode getParentNode();

    void setParentNode(GuiNode parentNode);

    void addChildNode(GuiNode node);

    void removeChildNode(GuiNode node);

    void dispose();
}
