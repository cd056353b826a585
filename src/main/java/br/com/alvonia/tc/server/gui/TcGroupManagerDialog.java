/*
 * Lets the user list, create, edit and delete terminal groups, and reports on close whether
 * anything changed. loadGroups refills the list from ApplicationSettings when the dialog is built
 * and after every successful change. New and Edit open a GroupCreateEditDialog; when it closes
 * with a non-null result, its onClose sets the modified flag and reloads the list. Delete asks for
 * confirmation and removes the group by name through Application.SETTINGS. OK closes with
 * Boolean.TRUE as the result if anything changed, and with a plain dispose otherwise.
 */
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

public class TcGroupManagerDialog
        extends GuiDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds the label, the group list and the side button column, laid out with GridBagLayout.
     */
    private final JPanel contentPanel=new GuiPanel();
    private final JList<TerminalGroup> uiGroupList;
    private final DefaultListModel<TerminalGroup> listModel;
    private final JButton btnNew;
    private final JButton btnEdit;
    private final JButton btnDelete;
    /**
     * Set by any successful create, edit or delete; OK reads it to choose how to dispose.
     */
    private boolean modified=false;
    
    
    public TcGroupManagerDialog()
    {
        setMinimumSize(new Dimension(360,220));
        setTitle(J18N.tr("Terminal grouping"));
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5,5,5,5));
        getContentPane().add(contentPanel,BorderLayout.CENTER);
        
        // Two columns and two rows: column 0 and row 1 take all extra space, so the list stretches
        // while the label row and the button column keep their natural sizes; row 1 is at least 60
        // pixels high.
        GridBagLayout gblContentPanel=new GridBagLayout();
        gblContentPanel.columnWidths=new int[]{0,0,0};
        gblContentPanel.rowHeights=new int[]{0,60,0};
        gblContentPanel.columnWeights=new double[]{1.0,0.0,Double.MIN_VALUE};
        gblContentPanel.rowWeights=new double[]{0.0,1.0,Double.MIN_VALUE};
        contentPanel.setLayout(gblContentPanel);
        
        JLabel lblRegisteredGroups=new JLabel(J18N.tr("Registered groups"));
        GridBagConstraints gbcLblNewLabel=new GridBagConstraints();
        gbcLblNewLabel.anchor = GridBagConstraints.WEST;
        gbcLblNewLabel.gridwidth=2;
        gbcLblNewLabel.gridx=0;
        gbcLblNewLabel.gridy=0;
        contentPanel.add(lblRegisteredGroups,gbcLblNewLabel);
        
        JScrollPane scrollPane=new JScrollPane();
        scrollPane.setMinimumSize(new Dimension(250,22));
        GridBagConstraints gbcScrollPane=new GridBagConstraints();
        gbcScrollPane.insets=new Insets(5,0,0,0);
        gbcScrollPane.fill=GridBagConstraints.BOTH;
        gbcScrollPane.gridx=0;
        gbcScrollPane.gridy=1;
        contentPanel.add(scrollPane,gbcScrollPane);
        
        listModel=new DefaultListModel<>();
        uiGroupList=new JList<TerminalGroup>(listModel);
        // Ignores intermediate adjusting events and enables Edit and Delete only while a group is
        // selected; btnEdit and btnDelete are assigned later in the constructor, but the list
        // stays empty until loadGroups runs at its end, so no selection can occur before both are
        // set.
        uiGroupList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    boolean hasSelection=uiGroupList.getSelectedIndex()!=-1;
                    btnEdit.setEnabled(hasSelection);
                    btnDelete.setEnabled(hasSelection);
                }
            }
        });
        scrollPane.setViewportView(uiGroupList);
        uiGroupList.setBorder(new EmptyBorder(5,0,0,0));
        // Single selection, so Edit and Delete act on one group at a time.
        uiGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        JPanel lateralPanel=new JPanel();
        GridBagConstraints gbcLateralPanel=new GridBagConstraints();
        gbcLateralPanel.fill=GridBagConstraints.VERTICAL;
        gbcLateralPanel.insets=new Insets(5,5,0,0);
        gbcLateralPanel.gridx=1;
        gbcLateralPanel.gridy=1;
        contentPanel.add(lateralPanel,gbcLateralPanel);
        lateralPanel.setBorder(null);
        GridBagLayout gblLateralPanel=new GridBagLayout();
        // The side column is 80 pixels wide; rows 0 and 1 are at least 22 high, and row 3 takes
        // all extra height, which keeps the buttons packed at the top.
        gblLateralPanel.columnWidths=new int[]{80,0};
        gblLateralPanel.rowHeights=new int[]{22,22,0,0,0};
        gblLateralPanel.columnWeights=new double[]{0.0,Double.MIN_VALUE};
        gblLateralPanel.rowWeights=new double[]{0.0,0.0,0.0,1.0,Double.MIN_VALUE};
        lateralPanel.setLayout(gblLateralPanel);
        
        btnNew=new JButton(J18N.tr("New")+"...");
        btnNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Anonymous subclass hooking onClose: a non-null result means the group was saved,
                // so the flag is set and the list is rebuilt. The outer dialog is reached through
                // TcGroupManagerDialog.this because plain this is the new dialog.
                GroupCreateEditDialog dialog=new GroupCreateEditDialog() {
                    private static final long serialVersionUID = 1L;
                    @Override
                    protected void onClose(Object result)
                    {
                        super.onClose(result);
                        if (result!=null)
                        {
                            TcGroupManagerDialog.this.modified=true;
                            TcGroupManagerDialog.this.loadGroups();
                        }
                    }
                };
                dialog.setLocationRelativeTo(TcGroupManagerDialog.this);
                dialog.setVisible(true);
            }
        });
        GridBagConstraints gbcBtnNew=new GridBagConstraints();
        gbcBtnNew.fill=GridBagConstraints.BOTH;
        gbcBtnNew.insets=new Insets(0,0,5,0);
        gbcBtnNew.gridx=0;
        gbcBtnNew.gridy=0;
        lateralPanel.add(btnNew,gbcBtnNew);
        
        btnEdit=new JButton(J18N.tr("Edit")+"...");
        // Starts disabled because the list has no selection yet; the selection listener enables
        // it.
        btnEdit.setEnabled(false);
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Opens the same editor pre-filled with the selected group, and handles its close
                // exactly like New.
                GroupCreateEditDialog dialog=new GroupCreateEditDialog(uiGroupList.getSelectedValue()) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void onClose(Object result)
                    {
                        super.onClose(result);
                        if (result!=null)
                        {
                            TcGroupManagerDialog.this.modified=true;
                            TcGroupManagerDialog.this.loadGroups();
                        }
                    }
                };
                dialog.setLocationRelativeTo(TcGroupManagerDialog.this);
                dialog.setVisible(true);
            }
        });
        GridBagConstraints gbcBtnEdit=new GridBagConstraints();
        gbcBtnEdit.insets=new Insets(0,0,5,0);
        gbcBtnEdit.fill=GridBagConstraints.BOTH;
        gbcBtnEdit.gridx=0;
        gbcBtnEdit.gridy=1;
        lateralPanel.add(btnEdit,gbcBtnEdit);
        
        btnDelete=new JButton(J18N.tr("Delete"));
        btnDelete.setEnabled(false);
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                TerminalGroup selectedGroup=uiGroupList.getSelectedValue();
                // Without a selection, a warning is shown and nothing is deleted.
                if (selectedGroup==null)
                {
                    GuiUtils.showWarningMessage(TcGroupManagerDialog.this,"Select a group first");
                    return;
                }
                // The confirmation names the group; only YES removes it, and removal goes by group
                // name.
                int result=JOptionPane.showConfirmDialog(TcGroupManagerDialog.this,
                                                         J18N.tr("Do you really want to delete group '%s'?",selectedGroup.getName()),
                                                         Application.APP_NAME,
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.WARNING_MESSAGE);
                if (result==JOptionPane.YES_OPTION)
                {
                    Application.SETTINGS.removeTerminalGroup(selectedGroup.getName());
                    modified=true;
                    loadGroups();
                }
            }
        });
        GridBagConstraints gbcBtnDelete=new GridBagConstraints();
        gbcBtnDelete.fill=GridBagConstraints.HORIZONTAL;
        gbcBtnDelete.insets=new Insets(0,0,5,0);
        gbcBtnDelete.gridx=0;
        gbcBtnDelete.gridy=2;
        lateralPanel.add(btnDelete,gbcBtnDelete);
        
        // Filler in row 3, the only weighted row, so spare height gathers below the buttons.
        Component verticalStrut=Box.createVerticalStrut(20);
        GridBagConstraints gbcVerticalStrut=new GridBagConstraints();
        gbcVerticalStrut.fill=GridBagConstraints.BOTH;
        gbcVerticalStrut.gridx=0;
        gbcVerticalStrut.gridy=3;
        lateralPanel.add(verticalStrut,gbcVerticalStrut);
        
        JPanel buttonPane=new JPanel();
        FlowLayout flButtonPane=new FlowLayout(FlowLayout.RIGHT);
        buttonPane.setLayout(flButtonPane);
        getContentPane().add(buttonPane,BorderLayout.SOUTH);
        
        JButton btnOk=new JButton(J18N.tr("OK"));
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // When something changed, the dialog closes with Boolean.TRUE as its result;
                // otherwise it closes without one.
                if (modified)
                    dispose(Boolean.valueOf(modified));
                else
                    dispose();
            }
        });
        buttonPane.add(btnOk);
        // OK fills both roles, so there is no separate cancel path; a confirmed deletion has
        // already been applied to the settings by then.
        setDefaultButton(btnOk);
        setCancelButton(btnOk);
        
        // Fills the list before pack so the dialog is sized to its content.
        loadGroups();
        pack();
    }
    
    
    private void loadGroups()
    {
        // Clearing the model also drops the list selection, so Edit and Delete are disabled again
        // until a group is selected; the list is then rebuilt in the order the settings return.
        listModel.removeAllElements();
        List<TerminalGroup> listGroup=ApplicationSettings.getInstance().getTerminalGroups();
        for(TerminalGroup g:listGroup)
            listModel.addElement(g);
    }
}
