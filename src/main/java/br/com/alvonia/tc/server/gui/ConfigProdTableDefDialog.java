/*
 * Shows a modal dialog that edits a Product.ProductTableDefinition, which holds four text values:
 * barcode, description, price 1 and price 2. The constructor builds the form, copies the managed
 * definition's values into the fields through __init, and then packs the window. Every change to a
 * text field runs __refreshUi, which enables OK only while the three required fields hold text. OK
 * builds a new definition from the field texts and passes it to the base class's dispose overload.
 * Cancel calls dispose with no argument.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ConfigProdTableDefDialog extends GuiDialog
{
	private final JPanel contentPanel = new JPanel();
	
	private final JLabel lblBarcode;
	private final JTextField txtBarcode;

	private final JLabel lblDescription;
	private final JTextField txtDescription;
	
	private final JLabel lblPrice1;
	private final JTextField txtPrice1;
	
	private final JLabel lblPrice2;
	private final JTextField txtPrice2;
	
	private final JButton btnOk;
	private final JButton btnCancel;

	/**
	 * tableDef goes to GuiDialog before the null check rejects it. __init later reads it back with
	 * getManagedObject and casts it, so the base class must return an object of this type.
	 */
	public ConfigProdTableDefDialog(Product.ProductTableDefinition tableDef)
	{
		super(tableDef);
		
		if (tableDef == null)
			throw new IllegalArgumentException("Table definition cannot be null");
		
		setModal(true);
		setResizable(false);
		setTitle(J18N.tr("Field mapping"));
		// The dialog is never narrower than 280 px. Window.pack at the end grows the window up to
		// this minimum whenever its preferred size is smaller.
		setMinimumSize(new Dimension(280, 20));
		getContentPane().setLayout(new BorderLayout());

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		final GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Row 0, the mapping panel, takes all spare vertical space and row 1, the buttons, takes
		// none. The single column stretches to the dialog width.
		gbl_contentPanel.rowWeights = new double[]{1.0, 0.0};
		gbl_contentPanel.columnWeights = new double[]{1.0};
		contentPanel.setLayout(gbl_contentPanel);
			
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null,
				J18N.tr("Field mapping"),
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		final GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		contentPanel.add(panel, gbc_panel);
		
		final GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0};
		// Labels in column 0 keep their natural width, and weight 1.0 gives all spare width to the
		// text fields in column 1.
		gbl_panel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		lblBarcode = new JLabel(J18N.tr("Barcode") + ":");
		final GridBagConstraints gbc_lblBarcode = new GridBagConstraints();
		gbc_lblBarcode.anchor = GridBagConstraints.WEST;
		gbc_lblBarcode.insets = new Insets(5, 5, 0, 0);
		gbc_lblBarcode.gridx = 0;
		gbc_lblBarcode.gridy = 0;
		panel.add(lblBarcode, gbc_lblBarcode);
		
		// Each field's onChange hook reruns __refreshUi, so the OK state follows every edit.
		txtBarcode = new TextField()
		{
			@Override
			protected void onChange()
			{
				__refreshUi();
			}
		};
		final GridBagConstraints gbc_txtBarcode = new GridBagConstraints();
		gbc_txtBarcode.fill = GridBagConstraints.BOTH;
		gbc_txtBarcode.insets = new Insets(5, 5, 0, 5);
		gbc_txtBarcode.gridx = 1;
		gbc_txtBarcode.gridy = 0;
		panel.add(txtBarcode, gbc_txtBarcode);
			
		lblDescription = new JLabel(J18N.tr("Description") + ":");
		final GridBagConstraints gbc_lblDescription = new GridBagConstraints();
		gbc_lblDescription.anchor = GridBagConstraints.WEST;
		gbc_lblDescription.insets = new Insets(5, 5, 0, 0);
		gbc_lblDescription.gridx = 0;
		gbc_lblDescription.gridy = 1;
		panel.add(lblDescription, gbc_lblDescription);
		
		txtDescription = new TextField()
		{
			@Override
			protected void onChange()
			{
				__refreshUi();
			}
		};
		final GridBagConstraints gbc_txtDescription = new GridBagConstraints();
		gbc_txtDescription.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtDescription.insets = new Insets(5, 5, 0, 5);
		gbc_txtDescription.gridx = 1;
		gbc_txtDescription.gridy = 1;
		panel.add(txtDescription, gbc_txtDescription);
		
		lblPrice1 = new JLabel(J18N.tr("Price 1") + ":");
		final GridBagConstraints gbc_lblPrice1 = new GridBagConstraints();
		gbc_lblPrice1.anchor = GridBagConstraints.WEST;
		gbc_lblPrice1.insets = new Insets(5, 5, 0, 0);
		gbc_lblPrice1.gridx = 0;
		gbc_lblPrice1.gridy = 2;
		panel.add(lblPrice1, gbc_lblPrice1);
		
		txtPrice1 = new TextField()
		{
			@Override
			protected void onChange()
			{
				__refreshUi();
			}
		};
		final GridBagConstraints gbc_txtPrice1 = new GridBagConstraints();
		gbc_txtPrice1.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPrice1.insets = new Insets(5, 5, 0, 5);
		gbc_txtPrice1.gridx = 1;
		gbc_txtPrice1.gridy = 2;
		panel.add(txtPrice1, gbc_txtPrice1);
		
		lblPrice2 = new JLabel(J18N.tr("Price 2") + ":");
		final GridBagConstraints gbc_lblPrice2 = new GridBagConstraints();
		gbc_lblPrice2.anchor = GridBagConstraints.WEST;
		// Only the last row gets a bottom inset of 5, which pads the form below Price 2.
		gbc_lblPrice2.insets = new Insets(5, 5, 5, 0);
		gbc_lblPrice2.gridx = 0;
		gbc_lblPrice2.gridy = 3;
		panel.add(lblPrice2, gbc_lblPrice2);
		
		txtPrice2 = new TextField()
		{
			@Override
			protected void onChange()
			{
				__refreshUi();
			}
		};
		final GridBagConstraints gbc_txtPrice2 = new GridBagConstraints();
		gbc_txtPrice2.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPrice2.insets = new Insets(5, 5, 5, 5);
		gbc_txtPrice2.gridx = 1;
		gbc_txtPrice2.gridy = 3;
		panel.add(txtPrice2, gbc_txtPrice2);
		
		final JPanel btnPanel = new JPanel();
		final GridBagConstraints gbc_btnPanel = new GridBagConstraints();
		gbc_btnPanel.insets = new Insets(0, 0, 5, 0);
		gbc_btnPanel.fill = GridBagConstraints.BOTH;
		gbc_btnPanel.gridx = 0;
		gbc_btnPanel.gridy = 1;
		contentPanel.add(btnPanel, gbc_btnPanel);
		
		final GridBagLayout gbl_btnPanel = new GridBagLayout();
		gbl_btnPanel.columnWidths = new int[]{0};
		gbl_btnPanel.rowHeights = new int[]{0, 0};
		gbl_btnPanel.columnWeights = new double[]{1.0};
		gbl_btnPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		btnPanel.setLayout(gbl_btnPanel);
		
		final JPanel panel_1 = new JPanel();
		final GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.anchor = GridBagConstraints.EAST;
		gbc_panel_1.fill = GridBagConstraints.VERTICAL;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		btnPanel.add(panel_1, gbc_panel_1);
		// Zero rows means as many rows as needed. Two columns with a 5 px gap put OK and Cancel
		// side by side at equal width, and the EAST anchor above keeps the pair at the right edge.
		panel_1.setLayout(new GridLayout(0, 2, 5, 0));
		
		btnOk = new JButton(J18N.tr("OK"));
		panel_1.add(btnOk);
		btnOk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// A fresh definition is built from the current texts, and the one passed to the
				// constructor is left unchanged. The new one goes to the dispose overload that
				// takes an object.
				dispose(__getUiTableDefinition());
			}
		});
		
		btnCancel = new JButton(J18N.tr("Cancel"));
		panel_1.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Closes without building a definition.
				dispose();
			}
		});
		setDefaultButton(btnOk);
		setCancelButton(btnCancel);
		
		// Runs only after all four fields exist, because it writes into each of them. pack()
		// follows so the size reflects the loaded texts.
		__init();

		pack();
	}

	/**
	 * Price 2 is not checked, so it may stay empty. Example: barcode "A", description "B" and an
	 * empty price 1 keep OK disabled, and typing one character into price 1 enables it. __init
	 * never calls this directly, so the OK state after loading depends on whether setText fires
	 * the fields' onChange.
	 */
	private void __refreshUi()
	{
		boolean allowOk = true;
		
		allowOk = allowOk && !txtBarcode.getText().isEmpty();
		allowOk = allowOk && !txtDescription.getText().isEmpty();
		allowOk = allowOk && !txtPrice1.getText().isEmpty();
		
		btnOk.setEnabled(allowOk);
	}

	private void __init()
	{
		final Product.ProductTableDefinition tableDef = (Product.ProductTableDefinition) getManagedObject();

		txtBarcode.setText(tableDef.getColBarcode());
		txtDescription.setText(tableDef.getColDescription());
		txtPrice1.setText(tableDef.getColPrice1());
		txtPrice2.setText(tableDef.getColPrice2());
	}

	private Product.ProductTableDefinition __getUiTableDefinition()
	{
		// Texts are copied as they are, without trimming, so an empty Price 2 field becomes an
		// empty string in the result.
		final Product.ProductTableDefinition definition = new Product.ProductTableDefinition();
		
		definition.setColBarcode(txtBarcode.getText());
		definition.setColDescription(txtDescription.getText());
		definition.setColPrice1(txtPrice1.getText());
		definition.setColPrice2(txtPrice2.getText());
		
		return definition;
	}
}
