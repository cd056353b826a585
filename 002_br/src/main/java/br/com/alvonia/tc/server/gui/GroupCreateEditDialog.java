/*
 * Provides a dialog that either creates a new terminal group or edits the one handed to the
 * constructor, picking members by moving terminals between two lists. The left model holds the
 * terminals that may still be added and the right model the current members; __init fills both
 * from the server's connected clients and the edited group. Every edit of the name field runs
 * __refreshUi, which enables OK only for a non-empty name that does not clash with a stored group.
 * OK then builds a fresh TerminalGroup from the name field and the member list, and either adds it
 * to the settings or swaps it in for the previous group before closing.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class GroupCreateEditDialog extends GuiDialog {

    /**
     * List model that can also look terminals up by MAC address rather than by object identity, so
     * a client object and a stored group entry for the same device count as the same terminal.
     */
    private static class GenericTcListModel extends DefaultListModel<GenericTc> {

        /**
         * Scans every element and compares both addresses lower-cased, so "AA:BB" matches "aa:bb";
         * returns false on an empty model.
         */
        public boolean containsMac(String mac) {

            for (int i = 0; i < this.getSize(); i++) {

                GenericTc tc = this.get(i);
                String mMac = tc.getMacAddress();

                if (Objects.equals(mac.toLowerCase(), mMac.toLowerCase())) {

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * One shared label paints every cell of a list, so each call has to reset both its text and
     * its colours from the current row's state.
     */
    private static class TcClientRenderer extends JLabel implements ListCellRenderer<GenericTc> {

        public TcClientRenderer() {

            // A JLabel is transparent by default; without this the selection background set below
            // would never be painted.
            this.setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(
                JList<? extends GenericTc> list, GenericTc client, int index, boolean isSelected,
                boolean cellHasFocus) {

            // Clients with a known IP are shown as "address (terminal name)"; clients without one
            // fall back to their MAC address with an offline marker.
            if (client.getIpAddress() != null) {

                this.setText(String.format(
                        "%s (%s)", client.getIpAddress().getHostAddress(), client.getTcName()));
            } else {

                this.setText(String.format(J18N.tr("%s (OFFLINE)", client.getMacAddress())));
            }

            // Colours come from the look-and-feel's list keys so selected and plain rows match
            // other lists.
            if (isSelected) {

                this.setBackground(UIManager.getColor("List.selectionBackground"));
                this.setForeground(UIManager.getColor("List.selectionForeground"));
            } else {

                this.setBackground(UIManager.getColor("List.background"));
                this.setForeground(UIManager.getColor("List.foreground"));
            }

            return this;
        }
    }

    /**
     * Returns true as soon as any stored group's name equals the given name ignoring case, so
     * "Lab" and "LAB" clash; groups without a name are skipped, and an empty collection gives
     * false.
     */
    private static boolean __containsNameIgnoreCase(
            Collection<TerminalGroup> groups, String name) {

        for (TerminalGroup terminalGroup : groups) {

            String groupName = terminalGroup.getName();

            if (groupName != null && groupName.equalsIgnoreCase(name)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Read once at construction; name clashes in __refreshUi are checked against this list rather
     * than re-read from the settings on each keystroke.
     */
    private final List<TerminalGroup> terminalGroups;

    private final JPanel contentPanel;
    private final TextField txtGroupName;

    private final JList<GenericTc> uiTerminalList;
    private final JList<GenericTc> uiGroupList;
    /**
     * Current members, shown on the right; __getUiGroup turns its contents, in order, into the
     * saved group.
     */
    private final GenericTcListModel groupModel;
    /**
     * Terminals that can still be added, shown on the left.
     */
    private final GenericTcListModel terminalModel;
    private final JScrollPane scroll_uiTerminalList;
    private final JScrollPane scroll_uiGroupList;

    private final JButton okButton;

    public GroupCreateEditDialog() {

        this(null);
    }

    public GroupCreateEditDialog(TerminalGroup group) {

        // The group, or null for a new one, is kept by the base dialog as its managed object;
        // getGroup and __onOk read it back from there to tell editing from creating.
        super(group);
        this.terminalGroups = Application.SETTINGS.getTerminalGroups();
        this.contentPanel = new JPanel();
        this.setTitle(J18N.tr(group == null ? "Create group" : "Edit Group"));
        this.setMinimumSize(new Dimension(320, 320));
        this.getContentPane().setLayout(new BorderLayout());

        GridBagLayout gbl_contentPanel = new GridBagLayout();

        // Only the fourth row, holding the two lists, takes extra height when the dialog is
        // resized.
        gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0 };
        // The two list columns split extra width evenly while the middle button column keeps its
        // preferred width.
        gbl_contentPanel.columnWeights = new double[] { 1.0, 0.0, 1.0 };

        this.contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        this.contentPanel.setLayout(gbl_contentPanel);

        this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);

        {
            JLabel lblGroupName = new JLabel(J18N.tr("Group name") + ":*");

            GridBagConstraints gbc_lblGroupName = new GridBagConstraints();

            gbc_lblGroupName.anchor = GridBagConstraints.WEST;
            gbc_lblGroupName.gridx = 0;
            gbc_lblGroupName.gridy = 0;
            gbc_lblGroupName.gridwidth = 3;

            this.contentPanel.add(lblGroupName, gbc_lblGroupName);
        }

        {
            this.txtGroupName = new TextField() {

                @Override
                protected void onChange() {

                    // Every change to the name re-runs validation, so the OK button and the
                    // field's error state follow the text as it is typed.
                    super.onChange();
                    GroupCreateEditDialog.this.__refreshUi();
                }
            };

            GridBagConstraints gbc_txtGroupName = new GridBagConstraints();

            gbc_txtGroupName.fill = GridBagConstraints.HORIZONTAL;
            gbc_txtGroupName.insets = new Insets(5, 0, 0, 0);
            gbc_txtGroupName.gridx = 0;
            gbc_txtGroupName.gridy = 1;
            gbc_txtGroupName.gridwidth = 3;

            this.contentPanel.add(this.txtGroupName, gbc_txtGroupName);
        }

        {
            JLabel lblAvailable = new JLabel(J18N.tr("Available Terminals"));

            GridBagConstraints gbc_lblAvailable = new GridBagConstraints();

            gbc_lblAvailable.anchor = GridBagConstraints.WEST;
            gbc_lblAvailable.insets = new Insets(5, 0, 0, 0);
            gbc_lblAvailable.gridx = 0;
            gbc_lblAvailable.gridy = 2;

            this.contentPanel.add(lblAvailable, gbc_lblAvailable);
        }

        {
            GridBagConstraints gbc_uiTerminalList = new GridBagConstraints();
            gbc_uiTerminalList.insets = new Insets(5, 0, 0, 0);

            this.terminalModel = new GenericTcListModel();
            this.uiTerminalList = new JList<>(this.terminalModel);
            this.uiTerminalList.setCellRenderer(new TcClientRenderer());
            this.uiTerminalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            gbc_uiTerminalList.gridx = 0;
            gbc_uiTerminalList.gridy = 3;
            gbc_uiTerminalList.weighty = 1;
            gbc_uiTerminalList.fill = GridBagConstraints.BOTH;

            this.scroll_uiTerminalList = new JScrollPane(this.uiTerminalList);

            this.contentPanel.add(this.scroll_uiTerminalList, gbc_uiTerminalList);
        }

        {
            JPanel centerPanel = new JPanel();

            GridBagConstraints gbc_centerPanel = new GridBagConstraints();

            gbc_centerPanel.insets = new Insets(5, 5, 0, 0);
            gbc_centerPanel.fill = GridBagConstraints.BOTH;
            gbc_centerPanel.gridx = 1;
            gbc_centerPanel.gridy = 3;

            this.contentPanel.add(centerPanel, gbc_centerPanel);

            GridBagLayout gbl_panel = new GridBagLayout();

            gbl_panel.columnWidths = new int[] { 0, 0 };
            gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
            gbl_panel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
            gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };

            centerPanel.setLayout(gbl_panel);

            JButton btnAdd = new JButton(J18N.tr("Add") + " >>");

            btnAdd.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    // getSelectedValue gives null when nothing is selected, which __moveItem
                    // treats as a no-op.
                    GroupCreateEditDialog.this.__moveItem(
                            GroupCreateEditDialog.this.uiTerminalList.getSelectedValue(), true);
                }
            });

            GridBagConstraints gbc_btnAdd = new GridBagConstraints();

            gbc_btnAdd.fill = GridBagConstraints.HORIZONTAL;
            gbc_btnAdd.insets = new Insets(0, 0, 5, 0);
            gbc_btnAdd.gridx = 0;
            gbc_btnAdd.gridy = 0;

            centerPanel.add(btnAdd, gbc_btnAdd);

            JButton btnAddAll = new JButton(J18N.tr("Add all") + " >>");

            btnAddAll.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    GroupCreateEditDialog.this.__moveAll(true);
                }
            });

            GridBagConstraints gbc_btnAddAll = new GridBagConstraints();

            gbc_btnAddAll.fill = GridBagConstraints.HORIZONTAL;
            gbc_btnAddAll.insets = new Insets(0, 0, 5, 0);
            gbc_btnAddAll.gridx = 0;
            gbc_btnAddAll.gridy = 1;

            centerPanel.add(btnAddAll, gbc_btnAddAll);

            JButton btnRemove = new JButton("<< " + J18N.tr("Remove"));

            btnRemove.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    GroupCreateEditDialog.this.__moveItem(
                            GroupCreateEditDialog.this.uiGroupList.getSelectedValue(), false);
                }
            });

            GridBagConstraints gbc_btnRemove = new GridBagConstraints();

            gbc_btnRemove.fill = GridBagConstraints.HORIZONTAL;
            gbc_btnRemove.insets = new Insets(0, 0, 5, 0);
            gbc_btnRemove.gridx = 0;
            gbc_btnRemove.gridy = 2;

            centerPanel.add(btnRemove, gbc_btnRemove);

            JButton btnRemoveAll = new JButton("<< " + J18N.tr("Remove all"));

            btnRemoveAll.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    GroupCreateEditDialog.this.__moveAll(false);
                }
            });

            GridBagConstraints gbc_btnRemoveAll = new GridBagConstraints();

            gbc_btnRemoveAll.fill = GridBagConstraints.HORIZONTAL;
            gbc_btnRemoveAll.gridx = 0;
            gbc_btnRemoveAll.gridy = 3;

            centerPanel.add(btnRemoveAll, gbc_btnRemoveAll);
        }

        {
            JLabel lblGroupMembers = new JLabel(J18N.tr("Group members"));

            GridBagConstraints gbc_lblGroupMembers = new GridBagConstraints();

            gbc_lblGroupMembers.anchor = GridBagConstraints.WEST;
            gbc_lblGroupMembers.insets = new Insets(5, 5, 0, 0);
            gbc_lblGroupMembers.gridx = 2;
            gbc_lblGroupMembers.gridy = 2;

            this.contentPanel.add(lblGroupMembers, gbc_lblGroupMembers);
        }

        {
            this.groupModel = new GenericTcListModel();
            this.uiGroupList = new JList<>(this.groupModel);
            this.uiGroupList.setCellRenderer(new TcClientRenderer());

            GridBagConstraints gbc_uiGroupList = new GridBagConstraints();

            gbc_uiGroupList.insets = new Insets(5, 5, 0, 0);
            gbc_uiGroupList.gridx = 2;
            gbc_uiGroupList.gridy = 3;
            gbc_uiGroupList.weighty = 1;
            gbc_uiGroupList.fill = GridBagConstraints.BOTH;
            this.uiGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            this.scroll_uiGroupList = new JScrollPane(this.uiGroupList);

            this.contentPanel.add(this.scroll_uiGroupList, gbc_uiGroupList);
        }

        {
            JPanel buttonPane = new JPanel();

            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                this.okButton = new JButton(J18N.tr("OK"));

                this.okButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        GroupCreateEditDialog.this.__onOk();
                    }
                });

                buttonPane.add(this.okButton);
            }

            JButton cancelButton = new JButton(J18N.tr("Cancel"));

            cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    GroupCreateEditDialog.this.dispose();
                }
            });

            buttonPane.add(cancelButton);

            // Confirming the dialog from the keyboard runs the same __onOk path as clicking OK,
            // and cancelling just disposes without saving.
            this.setDefaultButton(this.okButton);
            this.setCancelButton(cancelButton);
        }

        // Runs last because it fills the models and calls __refreshUi, which needs the text field
        // and the OK button to exist already.
        this.__init();
    }

    public final TerminalGroup getGroup() {

        return (TerminalGroup) this.getManagedObject();
    }

    private void __init() {

        TerminalGroup managedGroup = this.getGroup();

        if (managedGroup != null) {

            this.txtGroupName.setText(managedGroup.getName());

            // A client is listed only if it has a MAC address with no group, or the settings place
            // it in the group being edited; it then goes to the member list if the edited group
            // holds its MAC, and to the left list if not.
            for (GenericTc client : Application.SERVER_MANAGER.getClients()) {

                // skip terminals that belong to some other group
                if ((client.getMacAddress() == null
                        || ApplicationSettings.getInstance().verifyHasGroup(client.getMacAddress()))
                        && !ApplicationSettings.getInstance()
                                .isFromGroup(managedGroup.getName(), client.getMacAddress())) {

                    continue;
                }

                boolean belongsToGroup = managedGroup.getByMac(client.getMacAddress()) != null;

                if (belongsToGroup) {

                    this.groupModel.addElement(client);
                } else {

                    this.terminalModel.addElement(client);
                }
            }

            // kind of sanity check. Maybe some offline clients are registered in the group,
            // but not contained in Application.SERVER_MANAGER.getClients().
            for (GenericTc terminal : managedGroup) {

                boolean added = this.groupModel.containsMac(terminal.getMacAddress());

                if (!added) {

                    this.groupModel.addElement(terminal);
                }
            }
        } else {

            // In create mode only clients with a non-empty MAC and no group at all become
            // candidates, and the member list starts empty.
            for (GenericTc tc : Application.SERVER_MANAGER.getClients()) {

                if (tc.getMacAddress() != null && !tc.getMacAddress().isEmpty()
                        && !ApplicationSettings.getInstance().verifyHasGroup(tc.getMacAddress())) {

                    this.terminalModel.addElement(tc);
                }
            }
        }

        // Validates the pre-filled name so the OK button starts in the right state, then sizes the
        // window to its filled lists.
        this.__refreshUi();
        this.pack();
    }

    private String _getGuiGroupName() {

        return this.txtGroupName.getText().trim();
    }

    /**
     * The tooltip explains why the name is rejected: empty first, then a duplicate. When editing,
     * a name identical to the original, case included, is accepted; any other name is checked
     * case-insensitively against all stored groups. For example, editing "Lab" and typing "lab"
     * fails that check, because the stored "Lab" itself matches.
     */
    private void __refreshUi() {

        boolean valid = !this._getGuiGroupName().isEmpty();
        String tooltip = valid ? "" : J18N.tr("Group name cannot be empty");

        if (valid) {

            String guiGroupName = this._getGuiGroupName();

            if (this.getGroup() != null) {

                if (!guiGroupName.equals(this.getGroup().getName())) {

                    if (__containsNameIgnoreCase(this.terminalGroups, guiGroupName)) {

                        valid = false;
                    }
                }
            } else {

                valid = !__containsNameIgnoreCase(this.terminalGroups, guiGroupName);
            }

            tooltip = valid ? tooltip : J18N.tr("A group with the same name is already registered");
        }

        this.txtGroupName.setValid(valid);
        this.txtGroupName.setToolTipText(tooltip);
        this.okButton.setEnabled(valid);
    }

    /**
     * Moves one terminal between the lists, appending it at the end of the target list. The
     * terminal must be in the source list, matched by MAC, or a RuntimeException is thrown before
     * either model changes; a null argument returns at once.
     */
    private void __moveItem(GenericTc tc, boolean add) {

        // nothing selected
        if (tc == null) {

            return;
        }

        if (add) {

            if (!this.terminalModel.containsMac(tc.getMacAddress())) {

                throw new RuntimeException("Terminal does not belong to available list");
            }

            this.terminalModel.removeElement(tc);
            this.groupModel.addElement(tc);
        } else {

            if (!this.groupModel.containsMac(tc.getMacAddress())) {

                throw new RuntimeException("Terminal does not belong to group list");
            }

            this.terminalModel.addElement(tc);
            this.groupModel.removeElement(tc);
        }

        this.scroll_uiTerminalList.repaint();
        this.scroll_uiGroupList.repaint();
    }

    /**
     * Always takes index 0 until the source is empty, so items keep their order and land after
     * anything already in the destination; an empty source leaves both lists unchanged.
     */
    private void __moveAll(boolean add) {

        DefaultListModel<GenericTc> srcModel;
        DefaultListModel<GenericTc> destModel;

        if (add) {

            srcModel = this.terminalModel;
            destModel = this.groupModel;
        } else {

            srcModel = this.groupModel;
            destModel = this.terminalModel;
        }

        while (!srcModel.isEmpty()) {

            destModel.addElement(srcModel.remove(0));
        }

        this.scroll_uiTerminalList.repaint();
        this.scroll_uiGroupList.repaint();
    }

    /**
     * Builds a new group instead of editing the managed one, taking the name field's raw text and
     * the members in list order.
     */
    private TerminalGroup __getUiGroup() {

        TerminalGroup terminalGroup = new TerminalGroup();

        terminalGroup.setName(this.txtGroupName.getText());

        for (int i = 0; i < this.groupModel.getSize(); i++) {

            terminalGroup.add(this.groupModel.get(i));
        }

        return terminalGroup;
    }

    private void __onOk() {

        if (this.getManagedObject() == null) {

            this.__create();
        } else {

            this.__update();
        }
    }

    /**
     * Looks up the raw, untrimmed text in the settings and refuses an existing name with a
     * warning, keeping the dialog open. An empty member list needs an explicit Yes, and any other
     * answer returns without saving.
     */
    private void __create() {

        String groupName = this.txtGroupName.getText();
        TerminalGroup existingGroup = ApplicationSettings.getInstance().getTerminalGroup(groupName);

        if (existingGroup != null) {

            JOptionPane.showMessageDialog(
                    null, String.format(J18N.tr("A group with name '%s' already exists"), groupName),
                    Application.APP_NAME, JOptionPane.WARNING_MESSAGE);

            return;
        }

        if (this.groupModel.isEmpty()) {

            int result = JOptionPane.showConfirmDialog(null,
                    J18N.tr("Group is empty. Do you want to proceed?"), Application.APP_NAME,
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (result != JOptionPane.YES_OPTION) {

                return;
            }
        }

        TerminalGroup group = this.__getUiGroup();

        // The new group is stored before the dialog closes and is handed to dispose as the
        // dialog's result.
        Application.SETTINGS.addTerminalGroup(group);
        this.dispose(group);
    }

    /**
     * No duplicate-name check runs here, because OK stays disabled while __refreshUi rejects the
     * name.
     */
    private void __update() {

        TerminalGroup previousGroup = (TerminalGroup) this.getManagedObject();

        TerminalGroup newGroup = this.__getUiGroup();

        ApplicationSettings settings = ApplicationSettings.getInstance();

        // The old entry is removed by its previous name before the new one is added; in the other
        // order, a group that keeps its name would be looked up by that same name after the new
        // group had been added.
        settings.removeTerminalGroup(previousGroup.getName());
        settings.addTerminalGroup(newGroup);

        this.dispose(newGroup);
    }
}
