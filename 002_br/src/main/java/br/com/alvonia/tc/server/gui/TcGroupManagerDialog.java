package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.bean.TerminalGroup;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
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
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal-style manager for the terminal groups stored in the application settings. The list is
 * filled from ApplicationSettings on open and again after every successful create, edit or delete,
 * so it always shows the stored state rather than local edits. New and Edit open a
 * GroupCreateEditDialog whose onClose hook sets the modified flag and reloads only when it returns
 * a non-null result. Delete asks for confirmation and removes the group by name through
 * Application.SETTINGS. OK closes the dialog, passing the modified flag only if something changed.
 */
public class TcGroupManagerDialog extends GuiDialog {

    /**
     * Holds the label, group list and side buttons; the OK button lives in a separate pane at the
     * bottom.
     */
    private final JPanel contentPanel = new GuiPanel();
    private final JList<TerminalGroup> uiGroupList;
    private final DefaultListModel<TerminalGroup> listModel;
    private final JButton btnNew;
    private final JButton btnEdit;
    private final JButton btnDelete;
    /**
     * Becomes true after any successful create, edit or delete and is never reset; OK uses it to
     * pick which dispose variant to call.
     */
    private boolean modified = false;

    public TcGroupManagerDialog() {
        setMinimumSize(new Dimension(360, 220));
        setTitle(J18N.tr("Terminal grouping"));
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Three-by-three grid: the label on top spans both columns, the list (row 1, column 0)
        // takes all spare width and height, and the button column sits beside it.
        GridBagLayout gbl_contentPanel = new GridBagLayout();
        gbl_contentPanel.columnWidths = new int[] { 0, 0, 0 };
        gbl_contentPanel.rowHeights = new int[] { 0, 60, 0 };
        gbl_contentPanel.columnWeights = new double[] { 1.0, 0.0,
                Double.MIN_VALUE };
        gbl_contentPanel.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        contentPanel.setLayout(gbl_contentPanel);

        JLabel lblRegisteredGroups = new JLabel(J18N.tr("Registered groups"));
        GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
        gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
        gbc_lblNewLabel.gridwidth = 2;
        gbc_lblNewLabel.gridx = 0;
        gbc_lblNewLabel.gridy = 0;
        contentPanel.add(lblRegisteredGroups, gbc_lblNewLabel);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setMinimumSize(new Dimension(250, 22));

        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.insets = new Insets(5, 0, 0, 0);
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 1;
        contentPanel.add(scrollPane, gbc_scrollPane);

        listModel = new DefaultListModel<TerminalGroup>();
        uiGroupList = new JList<TerminalGroup>(listModel);
        // Edit and Delete are enabled only while an item is selected; events still being adjusted
        // are skipped, so the buttons change once per finished selection change.
        uiGroupList.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (!e.getValueIsAdjusting()) {
                            boolean hasSelection = uiGroupList
                                    .getSelectedIndex() != -1;
                            btnEdit.setEnabled(hasSelection);
                            btnDelete.setEnabled(hasSelection);
                        }
                    }
                });
        scrollPane.setViewportView(uiGroupList);
        uiGroupList.setBorder(new EmptyBorder(5, 0, 0, 0));
        // Single selection makes getSelectedValue the one group that Edit and Delete act on.
        uiGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel lateralPanel = new JPanel();
        GridBagConstraints gbc_lateralPanel = new GridBagConstraints();
        gbc_lateralPanel.fill = GridBagConstraints.VERTICAL;
        gbc_lateralPanel.insets = new Insets(5, 5, 0, 0);
        gbc_lateralPanel.gridx = 1;
        gbc_lateralPanel.gridy = 1;
        contentPanel.add(lateralPanel, gbc_lateralPanel);
        lateralPanel.setBorder(null);
        // Four button-column rows: New, Edit and Delete, then a strut row with weight 1.0 that
        // takes the leftover height and keeps the buttons at the top.
        GridBagLayout gbl_lateralPanel = new GridBagLayout();
        gbl_lateralPanel.columnWidths = new int[] { 80, 0 };
        gbl_lateralPanel.rowHeights = new int[] { 22, 22, 0, 0, 0 };
        gbl_lateralPanel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
        gbl_lateralPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0,
                Double.MIN_VALUE };
        lateralPanel.setLayout(gbl_lateralPanel);

        btnNew = new JButton(J18N.tr("New") + "...");
        btnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The anonymous subclass hooks onClose: the parent's behaviour runs first, and
                // only a non-null result marks the dialog modified and refreshes the list.
                GroupCreateEditDialog dialog = new GroupCreateEditDialog() {
                    @Override
                    protected void onClose(Object result) {
                        super.onClose(result);
                        if (result != null) {
                            modified = true;
                            __loadGroups();
                        }
                    }
                };
                dialog.setLocationRelativeTo(TcGroupManagerDialog.this);
                dialog.setVisible(true);
            }
        });
        GridBagConstraints gbc_btnNew = new GridBagConstraints();
        gbc_btnNew.fill = GridBagConstraints.BOTH;
        gbc_btnNew.insets = new Insets(0, 0, 5, 0);
        gbc_btnNew.gridx = 0;
        gbc_btnNew.gridy = 0;
        lateralPanel.add(btnNew, gbc_btnNew);

        btnEdit = new JButton(J18N.tr("Edit") + "...");
        btnEdit.setEnabled(false);
        btnEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the same dialog pre-filled with the selected group; the button is only
                // enabled while a selection exists.
                GroupCreateEditDialog dialog = new GroupCreateEditDialog(
                        uiGroupList.getSelectedValue()) {
                    @Override
                    protected void onClose(Object result) {
                        super.onClose(result);
                        if (result != null) {
                            modified = true;
                            __loadGroups();
                        }
                    }
                };
                dialog.setLocationRelativeTo(TcGroupManagerDialog.this);
                dialog.setVisible(true);
            }
        });
        GridBagConstraints gbc_btnEdit = new GridBagConstraints();
        gbc_btnEdit.insets = new Insets(0, 0, 5, 0);
        gbc_btnEdit.fill = GridBagConstraints.BOTH;
        gbc_btnEdit.gridx = 0;
        gbc_btnEdit.gridy = 1;
        lateralPanel.add(btnEdit, gbc_btnEdit);

        btnDelete = new JButton(J18N.tr("Delete"));
        btnDelete.setEnabled(false);
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checks for a selection again even though the button is disabled without one, and
                // warns instead of acting on null.
                TerminalGroup selectedGroup = uiGroupList.getSelectedValue();
                if (selectedGroup == null) {
                    GuiUtils.showWarningMessage(TcGroupManagerDialog.this,
                            "Select a group first");
                } else {
                    final int result = JOptionPane.showConfirmDialog(
                            TcGroupManagerDialog.this,
                            J18N.tr("Do you really want to delete group '%s'?",
                                    selectedGroup.getName()),
                            Application.APP_NAME, JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (result == JOptionPane.YES_OPTION) {
                        // Groups are removed by name, and the list is reloaded from settings so
                        // the view matches what is stored.
                        Application.SETTINGS.removeTerminalGroup(selectedGroup.getName());
                        modified = true;
                        __loadGroups();
                    }
                }
            }
        });
        GridBagConstraints gbc_btnDelete = new GridBagConstraints();
        gbc_btnDelete.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnDelete.insets = new Insets(0, 0, 5, 0);
        gbc_btnDelete.gridx = 0;
        gbc_btnDelete.gridy = 2;
        lateralPanel.add(btnDelete, gbc_btnDelete);

        Component verticalStrut = Box.createVerticalStrut(20);
        GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
        gbc_verticalStrut.fill = GridBagConstraints.BOTH;
        gbc_verticalStrut.gridx = 0;
        gbc_verticalStrut.gridy = 3;
        lateralPanel.add(verticalStrut, gbc_verticalStrut);

        JPanel buttonPane = new JPanel();
        FlowLayout fl_buttonPane = new FlowLayout(FlowLayout.RIGHT);
        buttonPane.setLayout(fl_buttonPane);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton btnOk = new JButton(J18N.tr("OK"));
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closing passes the modified flag only when a change happened; otherwise the
                // plain dispose is called.
                if (modified)
                    TcGroupManagerDialog.this.dispose(modified);
                else
                    TcGroupManagerDialog.this.dispose();
            }
        });
        buttonPane.add(btnOk);
        setDefaultButton(btnOk);
        // The OK button is registered as both the default and the cancel button, so either way of
        // closing runs the same handler.
        setCancelButton(btnOk);

        // The list is filled before pack so the first layout is sized with the groups already
        // present.
        __loadGroups();
        pack();
    }

    /**
     * Clears the list model and refills it in the order returned by ApplicationSettings, so
     * repeated calls never leave duplicate entries.
     */
    private void __loadGroups() {
        listModel.removeAllElements();
        final List<TerminalGroup> listGroup = ApplicationSettings
                .getInstance().getTerminalGroups();
        for (TerminalGroup g : listGroup)
            listModel.addElement(g);
    }
}
