/*
 * Drives the terminal-grouping dialogs as a user would, with two SC501 connections to the server
 * on port 6500. It checks each step in two places: the saved settings under the home directory,
 * and the main window's device tree. A group is created with the first listed terminal, then
 * renamed with all terminals added, then deleted. Buttons that open modal dialogs are clicked
 * through later, so the test thread is not held. Reads and clicks that need Swing state run
 * through onEdt.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.gui.GroupCreateEditDialog;
import br.com.alvonia.tc.server.gui.TcGroupManagerDialog;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.org.mivenia.j18n.J18N;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;

/** Settings > Terminal grouping...: groups of two connected SC501 terminals are created, edited and deleted. */
class TerminalGroupingTest {

    @Test
    void groupsOfConnectedTerminalsAreCreatedEditedAndDeleted() throws Exception {
        // The returned home directory is where savedSetting later reads the saved groups from.
        File home = AppTestSupport.start();
        try (TerminalStandIn one = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00");
                TerminalStandIn two = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00")) {
            // Both connections must be registered before New is opened, or its list would hold
            // fewer than the two terminals asserted below.
            AppTestSupport.waitFor(() -> Application.SERVER_MANAGER.getClients().size() == 2, 5000);

            TcGroupManagerDialog manager = openManager();
            GroupCreateEditDialog create = open(manager, "New");
            // all walks the dialog depth-first. The first JList it finds is the one the test reads
            // terminals from, and it must hold one entry per connection.
            List<JList> lists = all(create, JList.class, new ArrayList<>());
            // Only this terminal is added, so its MAC address is the whole saved value of the
            // group.
            GenericTc first = (GenericTc) lists.get(0).getModel().getElementAt(0);
            assertEquals(2, lists.get(0).getModel().getSize());
            // Name, selection and Add run as one event-thread task, so the selection is in place
            // when Add reads it.
            AppTestSupport.onEdt(() -> {
                AppTestSupport.find(create, TextField.class, f -> true).setText("Caixas");
                lists.get(0).setSelectedIndex(0);
                button(create, J18N.tr("Add") + " >>").doClick();
                return null;
            });
            AppTestSupport.onEdt(() -> { button(create, J18N.tr("OK")).doClick(); return null; });
            // Settings are read only after the create dialog is disposed and the manager shows
            // again.
            AppTestSupport.waitFor(() -> manager.isShowing() && !create.isDisplayable(), 5000);
            // The key is "Group" plus the group name. "Caixas" gives GroupCaixas.
            assertEquals(first.getMacAddress(), AppTestSupport.savedSetting(home, "GroupCaixas"));
            closeManager(manager);
            // The device tree is checked only after the manager closes, since closeManager waits
            // for the reload. One child is the one terminal added.
            assertEquals(1, groupNode("Caixas").getChildCount());

            TcGroupManagerDialog editing = openManager();
            // Index 0 is the only group, Caixas. Edit acts on the selected group.
            AppTestSupport.onEdt(() -> { AppTestSupport.find(editing, JList.class, l -> true).setSelectedIndex(0); return null; });
            GroupCreateEditDialog edit = open(editing, "Edit");
            AppTestSupport.onEdt(() -> {
                AppTestSupport.find(edit, TextField.class, f -> true).setText("Balcao");
                button(edit, J18N.tr("Add all") + " >>").doClick();
                button(edit, J18N.tr("OK")).doClick();
                return null;
            });
            AppTestSupport.waitFor(() -> !edit.isDisplayable(), 5000);
            // Renaming removes the key saved under the old name rather than leaving both.
            assertNull(AppTestSupport.savedSetting(home, "GroupCaixas"));
            // The new value joins both MAC addresses with "#@#", so splitting it gives 2 parts.
            assertEquals(2, AppTestSupport.savedSetting(home, "GroupBalcao").split("#@#").length);

            AppTestSupport.onEdt(() -> { AppTestSupport.find(editing, JList.class, l -> true).setSelectedIndex(0); return null; });
            // The confirmation box is modal, so Delete goes through later. answerOptionPane clicks
            // Yes and returns the message, which is compared with the translated prompt.
            AppTestSupport.later(button(editing, J18N.tr("Delete"))::doClick);
            assertEquals(J18N.tr("Do you really want to delete group '%s'?", "Balcao"),
                    AppTestSupport.answerOptionPane(JOptionPane.YES_OPTION, 5000));
            AppTestSupport.waitFor(() -> AppTestSupport.find(editing, JList.class, l -> true).getModel().getSize() == 0, 5000);
            assertNull(AppTestSupport.savedSetting(home, "GroupBalcao"));
            closeManager(editing);
            // After the manager closes and the tree reloads, no TerminalGroup node with that name
            // is left.
            assertNull(groupNode("Balcao"));
        }
    }

    private static TcGroupManagerDialog openManager() throws Exception {
        AppTestSupport.later(AppTestSupport.menuItem("Settings", "Terminal grouping")::doClick);
        // The manager is looked up as a new window, since the menu click was queued, not run in
        // place.
        return AppTestSupport.window(TcGroupManagerDialog.class, d -> true, 5000);
    }

    /** OK closes the manager; with changes the main window reloads its device tree. */
    private static void closeManager(TcGroupManagerDialog manager) throws Exception {
        AppTestSupport.onEdt(() -> { button(manager, J18N.tr("OK")).doClick(); return null; });
        AppTestSupport.waitFor(() -> !manager.isDisplayable(), 5000);
        // This empty event-thread task returns only after the events queued before it have run,
        // such as the tree reload. groupNode then sees the new tree.
        AppTestSupport.onEdt(() -> null);
    }

    private static GroupCreateEditDialog open(JDialog manager, String key) throws Exception {
        // Button texts are the translated key plus "...". For example, "New" is matched as
        // tr("New") + "...".
        AppTestSupport.later(button(manager, J18N.tr(key) + "...")::doClick);
        return AppTestSupport.window(GroupCreateEditDialog.class, d -> true, 5000);
    }

    private static JButton button(Container root, String text) {
        // The text must match exactly, unlike ProductGui.button, which matches a prefix.
        return AppTestSupport.find(root, JButton.class, b -> text.equals(b.getText()));
    }

    /** The device tree's node of the user group with that name, or null. */
    private static DefaultMutableTreeNode groupNode(String name) throws Exception {
        JTree tree = AppTestSupport.find(Application.getMainWindow().getContentPane(), JTree.class, t -> true);
        return AppTestSupport.onEdt(() -> {
            // The search goes breadth-first over the whole tree, from the model's root, on the
            // event thread.
            Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                // Only nodes holding a TerminalGroup count. The first with an equal name is
                // returned, so a terminal node with that name never matches.
                if (n.getUserObject() instanceof TerminalGroup && name.equals(((TerminalGroup) n.getUserObject()).getName()))
                    return n;
            }
            return null;
        });
    }

    /**
     * The search is recursive and depth-first, keeping each match in the order met. A matching
     * container's own children are searched after it is added, and the list passed in is returned.
     */
    private static <C extends Component> List<C> all(Container root, Class<C> type, List<C> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                all((Container) c, type, found);
        }
        return found;
    }
}
