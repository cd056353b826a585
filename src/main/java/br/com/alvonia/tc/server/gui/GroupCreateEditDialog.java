/*
 * Lets the user build or edit a named group of terminals by moving clients between an available
 * list and a member list, then saves the result into the application settings. A null group passed
 * to the constructor means creating; otherwise that group becomes the dialog's managed object and
 * is edited. init fills both list models from the server's clients and, when editing, from the
 * stored group; the Add and Remove buttons then shift entries between the two GenericTcListModel
 * instances. Every change to the name field reruns refreshUi, which enables OK only for a
 * non-empty name that no other group uses, and OK then creates or replaces the group in settings.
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

/**
 * GUI for creating/editing groups of terminals
 *
 */
public class GroupCreateEditDialog extends GuiDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * List model of terminals with a lookup by MAC address, so membership is decided by MAC rather
     * than by element equality.
     */
    private static class GenericTcListModel extends DefaultListModel<GenericTc>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Scans every element and compares MACs after lowercasing both, so "AA:BB" matches
         * "aa:bb"; an empty model returns false. The argument and each stored MAC must be
         * non-null, because both are lowercased before comparison.
         */
        public boolean containsMac(String mac)
        {
            for (int i = 0; i < getSize(); i++) {
                GenericTc tc = get(i);
                String mMac = tc.getMacAddress();
                if (Objects.equals(mac.toLowerCase(), mMac.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A single label is reused to paint every cell of a terminal list; each call overwrites its
     * text and colours for the cell being drawn.
     */
    private static class TcClientRenderer extends JLabel implements
        ListCellRenderer<GenericTc>
    {

        private static final long serialVersionUID = 1L;

        public TcClientRenderer()
        {
            // Opaque so that the background colours set during rendering actually fill the cell.
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(
            JList<? extends GenericTc> list,
            GenericTc client,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            try {
                if (client.getConnection() != null) {
                    setText(String.format("%s (%s)",
                        client.getIpAddress().getHostAddress(),
                            client.getTcName()));
                }
                else {
                    setText(String.format(J18N.tr("%s (OFFLINE)",
                        client.getMacAddress())));
                }
                // Colours come from the current look and feel, so selected rows match other Swing
                // lists.
                if (isSelected) {
                    setBackground(UIManager.getColor("List.selectionBackground"));
                    setForeground(UIManager.getColor("List.selectionForeground"));
                }
                else {
                    setBackground(UIManager.getColor("List.background"));
                    setForeground(UIManager.getColor("List.foreground"));
                }
            }
            // Do nothing if the client data is missing
            catch (NullPointerException e) {
            }
            // The same label instance is returned for every cell, so nothing here may depend on
            // the previous cell's state beyond what is set above.
            return this;
        }
    }

    /**
     * Indicates if a collection of terminal groups contains a group name,
     * ignoring case
     *
     * @param groups a collection of terminal groups
     *
     * @param name name checked if present on {@code groups}
     *
     * @return {@code true} if {@code groups} contains a {@code name},
     * ignoring case; {@code false} otherwise
     */
    private static boolean containsNameIgnoreCase(
        Collection<TerminalGroup> groups, String name)
    {
        // Groups with a null name are skipped, and a null name argument never matches, since
        // equalsIgnoreCase returns false for null.
        for (TerminalGroup terminalGroup : groups) {
            String groupName = terminalGroup.getName();
            if (groupName != null && groupName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The registered terminal groups.
     */
    private final List<TerminalGroup> terminalGroups =
        Application.SETTINGS.getTerminalGroups();

    private final JPanel contentPanel = new JPanel();
    private final TextField txtGroupName;
    private final JList<GenericTc> uiTerminalList;
    private final JList<GenericTc> uiGroupList;
    /**
     * groupModel holds the members that getUiGroup saves; terminalModel holds the candidates not
     * yet in the group.
     */
    private final GenericTcListModel groupModel, terminalModel;
    private final JScrollPane scrollUiTerminalList;
    private final JScrollPane scrollUiGroupList;
    private final JButton okButton;

    /**
     * Create the dialog.
     */
    public GroupCreateEditDialog()
    {
        this(null);
    }

    /**
     * Create the dialog.
     */
    public GroupCreateEditDialog(TerminalGroup group)
    {
        // The group, or null when creating, becomes the managed object that getGroup and onOk read
        // back to choose between create and update.
        super(group);
        setTitle(J18N.tr(group == null ? "Create group" : "Edit Group"));
        setMinimumSize(new Dimension(320, 320));
        getContentPane().setLayout(new BorderLayout());
        {
            GridBagLayout gblContentPanel = new GridBagLayout();
            // Three columns: both lists share extra width through the 1.0 weights on columns 0 and
            // 2, while the button column 1 stays at its preferred width; only row 3, holding the
            // lists, grows vertically.
            gblContentPanel.rowWeights = new double[] {
                0.0,
                0.0,
                0.0,
                1.0};
            gblContentPanel.columnWeights = new double[] {
                1.0,
                0.0,
                1.0};
            contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
            contentPanel.setLayout(gblContentPanel);
        }
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        JLabel lblGroupName = new JLabel(J18N.tr("Group name") + ":*");
        GridBagConstraints gbcLblGroupName = new GridBagConstraints();
        gbcLblGroupName.anchor = GridBagConstraints.WEST;
        gbcLblGroupName.gridx = 0;
        gbcLblGroupName.gridy = 0;
        gbcLblGroupName.gridwidth = 3;
        contentPanel.add(lblGroupName, gbcLblGroupName);

        // Each change to the text reruns refreshUi, so the field's valid state, its tooltip and
        // the OK button track the typed name.
        txtGroupName = new TextField()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onChange()
            {
                super.onChange();
                GroupCreateEditDialog.this.refreshUi();
            }
        };
        GridBagConstraints gbcTxtGroupName = new GridBagConstraints();
        gbcTxtGroupName.fill = GridBagConstraints.HORIZONTAL;
        gbcTxtGroupName.insets = new Insets(5, 0, 0, 0);
        gbcTxtGroupName.gridx = 0;
        gbcTxtGroupName.gridy = 1;
        gbcTxtGroupName.gridwidth = 3;
        contentPanel.add(txtGroupName, gbcTxtGroupName);

        JLabel lblAvailable = new JLabel(J18N.tr("Available Terminals"));
        GridBagConstraints gbcLblAvailable = new GridBagConstraints();
        gbcLblAvailable.anchor = GridBagConstraints.WEST;
        gbcLblAvailable.insets = new Insets(5, 0, 0, 0);
        gbcLblAvailable.gridx = 0;
        gbcLblAvailable.gridy = 2;
        contentPanel.add(lblAvailable, gbcLblAvailable);

        GridBagConstraints gbcUiTerminalList = new GridBagConstraints();
        gbcUiTerminalList.insets = new Insets(5, 0, 0, 0);

        terminalModel = new GenericTcListModel();
        uiTerminalList = new JList<GenericTc>(terminalModel);
        uiTerminalList.setCellRenderer(new TcClientRenderer());
        // Single selection matches the Add button, which moves only getSelectedValue.
        uiTerminalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        gbcUiTerminalList.gridx = 0;
        gbcUiTerminalList.gridy = 3;
        gbcUiTerminalList.weighty = 1.0;
        gbcUiTerminalList.fill = GridBagConstraints.BOTH;

        scrollUiTerminalList = new JScrollPane(uiTerminalList);
        contentPanel.add(scrollUiTerminalList, gbcUiTerminalList);

        JPanel centerPanel = new JPanel();
        GridBagConstraints gbcCenterPanel = new GridBagConstraints();
        gbcCenterPanel.insets = new Insets(5, 5, 0, 0);
        gbcCenterPanel.fill = GridBagConstraints.BOTH;
        gbcCenterPanel.gridx = 1;
        gbcCenterPanel.gridy = 3;
        contentPanel.add(centerPanel, gbcCenterPanel);
        {
            // Small grid stacking the four move buttons in rows 0 to 3; the trailing
            // Double.MIN_VALUE row and column absorb leftover space, so the buttons stay packed at
            // the top.
            GridBagLayout gblPanel = new GridBagLayout();
            gblPanel.columnWidths = new int[] {
                0,
                0};
            gblPanel.rowHeights = new int[] {
                0,
                0,
                0,
                0,
                0};
            gblPanel.columnWeights = new double[] {
                0.0,
                Double.MIN_VALUE};
            gblPanel.rowWeights = new double[] {
                0.0,
                0.0,
                0.0,
                0.0,
                Double.MIN_VALUE};
            centerPanel.setLayout(gblPanel);
        }

        JButton btnAdd = new JButton(J18N.tr("Add") + " >>");
        btnAdd.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // With nothing selected the value is null, and moveItem then changes no model and
                // only repaints.
                moveItem(uiTerminalList.getSelectedValue(), true);
            }
        });
        GridBagConstraints gbcBtnAdd = new GridBagConstraints();
        gbcBtnAdd.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnAdd.insets = new Insets(0, 0, 5, 0);
        gbcBtnAdd.gridx = 0;
        gbcBtnAdd.gridy = 0;
        centerPanel.add(btnAdd, gbcBtnAdd);

        JButton btnAddAll = new JButton(J18N.tr("Add all") + " >>");
        btnAddAll.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Moves every available terminal into the group, keeping their order.
                moveAll(true);
            }
        });
        GridBagConstraints gbcBtnAddAll = new GridBagConstraints();
        gbcBtnAddAll.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnAddAll.insets = new Insets(0, 0, 5, 0);
        gbcBtnAddAll.gridx = 0;
        gbcBtnAddAll.gridy = 1;
        centerPanel.add(btnAddAll, gbcBtnAddAll);

        JButton btnRemove = new JButton("<< " + J18N.tr("Remove"));
        btnRemove.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                moveItem(uiGroupList.getSelectedValue(), false);
            }
        });
        GridBagConstraints gbcBtnRemove = new GridBagConstraints();
        gbcBtnRemove.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnRemove.insets = new Insets(0, 0, 5, 0);
        gbcBtnRemove.gridx = 0;
        gbcBtnRemove.gridy = 2;
        centerPanel.add(btnRemove, gbcBtnRemove);

        JButton btnRemoveAll = new JButton("<< " + J18N.tr("Remove all"));
        btnRemoveAll.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                moveAll(false);
            }
        });
        GridBagConstraints gbcBtnRemoveAll = new GridBagConstraints();
        gbcBtnRemoveAll.fill = GridBagConstraints.HORIZONTAL;
        gbcBtnRemoveAll.gridx = 0;
        gbcBtnRemoveAll.gridy = 3;
        centerPanel.add(btnRemoveAll, gbcBtnRemoveAll);

        JLabel lblGroupMembers = new JLabel(J18N.tr("Group members"));
        GridBagConstraints gbcLblGroupMembers = new GridBagConstraints();
        gbcLblGroupMembers.anchor = GridBagConstraints.WEST;
        gbcLblGroupMembers.insets = new Insets(5, 5, 0, 0);
        gbcLblGroupMembers.gridx = 2;
        gbcLblGroupMembers.gridy = 2;
        contentPanel.add(lblGroupMembers, gbcLblGroupMembers);

        groupModel = new GenericTcListModel();
        uiGroupList = new JList<GenericTc>(groupModel);
        uiGroupList.setCellRenderer(new TcClientRenderer());
        GridBagConstraints gbcUiGroupList = new GridBagConstraints();
        gbcUiGroupList.insets = new Insets(5, 5, 0, 0);
        gbcUiGroupList.gridx = 2;
        gbcUiGroupList.gridy = 3;
        gbcUiGroupList.weighty = 1.0;
        gbcUiGroupList.fill = GridBagConstraints.BOTH;
        uiGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollUiGroupList = new JScrollPane(uiGroupList);
        contentPanel.add(scrollUiGroupList, gbcUiGroupList);
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);

            okButton = new JButton(J18N.tr("OK"));
            okButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onOk();
                }
            });
            buttonPane.add(okButton);
            JButton cancelButton = new JButton(J18N.tr("Cancel"));
            cancelButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
            buttonPane.add(cancelButton);
            setDefaultButton(okButton);
            setCancelButton(cancelButton);
        }
        // init runs last because it calls refreshUi, which uses okButton and the name field;
        // calling it earlier would meet unassigned fields.
        init();
    }

    public final TerminalGroup getGroup()
    {
        // Cast of the managed object set by the constructor; null in create mode.
        return (TerminalGroup) getManagedObject();
    }

    private void init()
    {
        TerminalGroup managedGroup = getGroup();
        // Creating

        if (managedGroup == null) {
            // Creating: each client with a non-null, non-empty MAC that belongs to no group
            // becomes available, and the member list starts empty.
            for (GenericTc tc : Application.SERVER_MANAGER.getClients()) {
                if (tc.getMacAddress() != null
                    && !tc.getMacAddress().isEmpty()
                    && !ApplicationSettings.getInstance().verifyHasGroup(
                        tc.getMacAddress())) {
                    terminalModel.addElement(tc);
                }
            }
        }
        // Editing
        else {
            txtGroupName.setText(managedGroup.getName());

            // Editing: a client is listed when it has a MAC and no group, or when settings report
            // it as part of this group by name; getByMac on the stored group then picks the side.
            // Example: an ungrouped client goes to Available, a client stored in this group goes
            // to Group members, and a client of another group is not shown.
            for (int i = 0; i < Application.SERVER_MANAGER.getClients().size(); i++) {
                GenericTc client = Application.SERVER_MANAGER.getClients().get(
                    i);

                if ((client.getMacAddress() != null && !ApplicationSettings.getInstance().verifyHasGroup(
                    client.getMacAddress()))
                    || ApplicationSettings.getInstance().isFromGroup(
                        managedGroup.getName(), client.getMacAddress())) {
                    boolean belongsToGroup = managedGroup.getByMac(
                        client.getMacAddress()) != null;
                    if (belongsToGroup) {
                        groupModel.addElement(client);
                    }
                    else {
                        terminalModel.addElement(client);
                    }
                }
            }
            // Stored members whose MAC is not already listed, such as ones the client list did not
            // supply, are appended so they stay in the group when it is saved again.
            for (GenericTc terminal : managedGroup) {
                boolean added = groupModel.containsMac(
                    terminal.getMacAddress());
                if (!added) {
                    groupModel.addElement(terminal);
                }
            }
        }
        // refreshUi runs after the name is filled in, so OK starts enabled for an existing group's
        // own name; pack then sizes the dialog to the loaded lists.
        refreshUi();
        pack();
    }

    private String getGuiGroupName()
    {
        // Trimmed, so a name made only of spaces counts as empty.
        return txtGroupName.getText().trim();
    }

    private void refreshUi()
    {
        // A name is valid when its trimmed text is non-empty and not taken. Creating: any
        // case-insensitive match in terminalGroups rejects it. Editing: the group's own exact name
        // is allowed, but a case change is not, because the first check is case-sensitive; editing
        // "Lab" and typing "lab" fails, since "lab" differs from "Lab" yet matches it ignoring
        // case.
        boolean valid = !getGuiGroupName().isEmpty();
        String tooltip = valid ? "" : J18N.tr("Group name cannot be empty");

        if (valid) {
            String guiGroupName = getGuiGroupName();
            if (getGroup() != null) {
                if (!guiGroupName.equals(getGroup().getName()) && containsNameIgnoreCase(
                    terminalGroups, guiGroupName)) {
                    valid = false;
                }
            }
            else {
                valid = !containsNameIgnoreCase(terminalGroups, guiGroupName);
            }
            tooltip = valid ? tooltip : J18N.tr(
                "A group with the same name is already registered");
        }
        // The field's valid flag, its tooltip and the OK button all follow the same result, so OK
        // stays disabled while the name is invalid.
        txtGroupName.setValid(valid);
        txtGroupName.setToolTipText(tooltip);
        okButton.setEnabled(valid);
    }

    private void moveItem(GenericTc tc, boolean add)
    {
        // A null tc, when nothing is selected, throws NullPointerException at tc.getMacAddress()
        // and is swallowed below; the RuntimeException for a terminal absent from the source list
        // is not caught here and leaves both models unchanged.
        try {
            if (add) {
                if (!terminalModel.containsMac(tc.getMacAddress())) {
                    throw new RuntimeException(
                        "Terminal does not belong to available list");
                }
                terminalModel.removeElement(tc);
                groupModel.addElement(tc);
            }
            else {
                if (!groupModel.containsMac(tc.getMacAddress())) {
                    throw new RuntimeException(
                        "Terminal does not belong to group list");
                }
                // The terminal is appended to the end of the available list rather than at its
                // earlier position.
                terminalModel.addElement(tc);
                groupModel.removeElement(tc);
            }
        }
        // Do nothing if no item is selected
        catch (NullPointerException e) {
        }
        // Both scroll panes are repainted after any move, including the no-selection case.
        scrollUiTerminalList.repaint();
        scrollUiGroupList.repaint();
    }

    private void moveAll(boolean add)
    {
        DefaultListModel<GenericTc> srcModel;
        DefaultListModel<GenericTc> destModel;
        if (add) {
            srcModel = terminalModel;
            destModel = groupModel;
        }
        else {
            srcModel = groupModel;
            destModel = terminalModel;
        }

        // Taking index 0 until the source is empty moves all entries in their original order; an
        // empty source leaves both models as they are.
        while (!srcModel.isEmpty()) {
            destModel.addElement(srcModel.remove(0));
        }
        scrollUiTerminalList.repaint();
        scrollUiGroupList.repaint();
    }

    private TerminalGroup getUiGroup()
    {
        // Builds a new group from the raw text of the name field and the member list in display
        // order; the managed group itself is not modified.
        TerminalGroup terminalGroup = new TerminalGroup();
        terminalGroup.setName(txtGroupName.getText());
        for (int i = 0; i < groupModel.getSize(); i++) {
            terminalGroup.add(groupModel.get(i));
        }
        return terminalGroup;
    }

    private void onOk()
    {
        // The managed object decides the path: null means create, otherwise update.
        if (getManagedObject() == null) {
            create();
        }
        else {
            update();
        }
    }

    private void create()
    {
        String groupName = txtGroupName.getText();
        // Rechecks the name against stored settings before saving, showing a warning and keeping
        // the dialog open if a group with that name exists.
        TerminalGroup existingGroup = ApplicationSettings.getInstance().getTerminalGroup(
            groupName);
        if (existingGroup != null) {
            JOptionPane.showMessageDialog(null, String.format(J18N.tr(
                "A group with name '%s' already exists"), groupName),
                Application.APP_NAME, JOptionPane.WARNING_MESSAGE);
            return;
        }

        // An empty member list needs an explicit Yes; choosing No or closing the prompt returns to
        // the dialog without saving.
        if (groupModel.isEmpty()) {
            int result = JOptionPane.showConfirmDialog(null, J18N.tr(
                "Group is empty. Do you want to proceed?"), Application.APP_NAME,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Adds the new group to settings and closes the dialog, handing the saved group to
        // dispose.
        TerminalGroup group = getUiGroup();
        Application.SETTINGS.addTerminalGroup(group);
        dispose(group);
    }

    private void update()
    {
        // The old entry is removed by the name it had when the dialog opened, not by the edited
        // name, and the rebuilt group is added in its place; no empty-group prompt is shown on
        // this path.
        TerminalGroup previousGroup = (TerminalGroup) getManagedObject();
        TerminalGroup newGroup = getUiGroup();

        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.removeTerminalGroup(previousGroup.getName());
        settings.addTerminalGroup(newGroup);
        dispose(newGroup);
    }
}
