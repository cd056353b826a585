/*
 * Shows a dialog that edits how product data is displayed on four terminal types, working in one
 * of two modes picked by whether a Product is passed in. With no product, it edits global defaults
 * (labels, currency, per-terminal Exhibition and not-found parameters) kept in
 * Application.SETTINGS; with a product, it edits that product's per-terminal exhibition through
 * ProductExhibition. The constructor builds the widgets, __init loads stored values into them, and
 * every edit calls __refreshGui, which retitles the tabs and enables or disables OK and Save.
 * apply takes a GuiData snapshot of the widgets and writes it to either store. In product mode the
 * constructor also writes the barcode to a file under a temporary directory.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.gui.util.CurrencyComboBox;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.FileUtilities;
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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Currency;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * The Product given at construction (or null) fixes the mode for the dialog's whole life, because
 * the product field is final and every branch tests it.
 */
public class ExhibitionDialog extends GuiDialog {
    
	/**
	 * Helper whose only use here is supplying baseDir.
	 */
	FileUtilities tempFile = new FileUtilities();
	/**
	 * Field initializers run before the constructor body, so baseDir is already set when the
	 * constructor calls salvaTeste.
	 */
	final File baseDir = tempFile.getTemporaryCustomer();
	
	/**
	 * Inner, non-static class, so its constructor can read the dialog's widgets directly; an
	 * instance is a snapshot of the form taken at the moment apply runs.
	 */
	public class GuiData {
        public String label1;
        public String label2;
        public String labelNotFound;
        
        public Currency currency;
        
        public Exhibition exhibition504;
        public ExhibitionParam exhibitionParamNotFound504;
        
        public Exhibition exhibition406;
        public ExhibitionParam exhibitionParamNotFound406;
        
        public Exhibition exhibition506m;
        public ExhibitionParam exhibitionParamNotFound506m;
        
        public Exhibition exhibition508;
        public ExhibitionParam exhibitionParamNotFound508;
        
        /**
         * Private, so only the dialog creates snapshots, through __getGuiData; the widget fields
         * it reads must already be built, which holds once the dialog constructor has finished.
         */
        private GuiData() {
            label1 = txtLabel1.getText();
            label2 = txtLabel2.getText();
            labelNotFound = txtLabelNotFound.getText();
            
            // The combo's selected item is cast straight to Currency and may be null, which
            // saveDefaultExhibition stores as an empty code.
            currency = (Currency) cmbDefaultCurrency.getSelectedItem();
                        
            // Each ExhibitionPanel supplies its own snapshot; only its exhibition and not-found
            // parameter are copied out. The TC_406 panel is read even in defaults mode, where
            // __refreshGui has removed it from the tabs.
            final ExhibitionPanel.GuiData guiData504 = tabTc504.getGuiData();
            exhibition504 = guiData504.exhibition;
            exhibitionParamNotFound504 = guiData504.notFoundExhibitionParam;
            
            final ExhibitionPanel.GuiData guiData406 = tab406.getGuiData();
            exhibition406 = guiData406.exhibition;
            exhibitionParamNotFound406 = guiData406.notFoundExhibitionParam;
            
            final ExhibitionPanel.GuiData guiData506m = tab506m.getGuiData();
            exhibition506m = guiData506m.exhibition;
            exhibitionParamNotFound506m = guiData506m.notFoundExhibitionParam;
            
            final ExhibitionPanel.GuiData guiData508 = tab508.getGuiData();
            exhibition508 = guiData508.exhibition;
            exhibitionParamNotFound508 = guiData508.notFoundExhibitionParam;
        }
    }
    
    private final JPanel contentPanel = new JPanel();

    private final JPanel tabGeneral;
    private final JTextField txtLabel1;
    private final JTextField txtLabel2;
    private final TextField txtLabelNotFound;
    private final CurrencyComboBox cmbDefaultCurrency;
    private final JTabbedPane tabbedPane;
    /**
     * The four terminal panels; their tab positions shift by one depending on whether the General
     * tab exists, which __refreshGui takes into account.
     */
    private final ExhibitionPanel tabTc504;
    private final ExhibitionPanel tab506m;
    private final ExhibitionPanel tab508;
    private final ExhibitionPanel tab406;


    private final JButton btnOk;

    /**
     * Null means defaults mode; non-null means the dialog customizes this product.
     */
    private final Product product;
    private final JButton btnApply;
    public String timeExib;

    /**
     * Opens the dialog with no product, that is in defaults mode.
     */
    public static void main(final String[] args) {
        try {
            final ExhibitionDialog dialog = new ExhibitionDialog();
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with a null product, giving defaults mode.
     */
    public ExhibitionDialog() {
        this(null);
    }

    public ExhibitionDialog(final Product product) {
        this.product = product;
        
        
        // Writing the barcode file is done before any widget is built; an IOException is only
        // reported on standard output and does not stop the dialog from opening.
        if (product != null) {
			try {
				salvaTeste(product.getBarcode());
				System.out.println("Código do produto obtido.");
			} catch (IOException e1) {
				System.out.println("Erro ao obter o código do produto.");
			}
		}
        
        
        
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        
        final GridBagLayout gbl_contentPanel = new GridBagLayout();
        // The single column and row get all the extra space, so the tabbed pane grows with the
        // window.
        gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_contentPanel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
        contentPanel.setLayout(gbl_contentPanel);
        
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        final GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
        gbc_tabbedPane.insets = new Insets(5, 0, 0, 0);
        gbc_tabbedPane.fill = GridBagConstraints.BOTH;
        gbc_tabbedPane.gridx = 0;
        gbc_tabbedPane.gridy = 0;
        contentPanel.add(tabbedPane, gbc_tabbedPane);
        
        tabGeneral = new JPanel();
        tabGeneral.setBorder(new EmptyBorder(5, 5, 5, 5));
        final GridBagLayout gbl_tabGeneral = new GridBagLayout();
        gbl_tabGeneral.columnWidths = new int[]{0, 0, 0};
        gbl_tabGeneral.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
        gbl_tabGeneral.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        // Only row 5, which holds the rigid area, takes extra height, so the fields above stay
        // packed at the top of the General tab.
        gbl_tabGeneral.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        tabGeneral.setLayout(gbl_tabGeneral);
        
        final JLabel lblDefaultCurrency = new JLabel(J18N.tr("Default currency") + ":");
        final GridBagConstraints gbc_lblDefaultCurrency = new GridBagConstraints();
        gbc_lblDefaultCurrency.anchor = GridBagConstraints.WEST;
        gbc_lblDefaultCurrency.gridx = 0;
        gbc_lblDefaultCurrency.gridy = 0;
        tabGeneral.add(lblDefaultCurrency, gbc_lblDefaultCurrency);
        
        // The string passed in is the placeholder item text for "no currency", a translated "NONE"
        // inside parentheses.
        cmbDefaultCurrency = new CurrencyComboBox(String.format("(%s)", J18N.tr("NONE")));
        final GridBagConstraints gbc_comboBox = new GridBagConstraints();
        gbc_comboBox.insets = new Insets(0, 5, 0, 0);
        gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBox.gridx = 1;
        gbc_comboBox.gridy = 0;
        tabGeneral.add(cmbDefaultCurrency, gbc_comboBox);
        
        final JLabel lblLabel1 = new JLabel(J18N.tr("Price 1 label") + ":");
        final GridBagConstraints gbc_lblLabel1 = new GridBagConstraints();
        gbc_lblLabel1.anchor = GridBagConstraints.WEST;
        gbc_lblLabel1.insets = new Insets(5, 0, 0, 0);
        gbc_lblLabel1.gridx = 0;
        gbc_lblLabel1.gridy = 1;
        tabGeneral.add(lblLabel1, gbc_lblLabel1);
        
        // Each label edit refreshes validity and button state at once instead of waiting for OK or
        // Save.
        txtLabel1 = new TextField() {
            @Override
            protected void onChange() {
                __refreshGui();
            }
        };
        final GridBagConstraints gbc_txtLabel1 = new GridBagConstraints();
        gbc_txtLabel1.insets = new Insets(5, 5, 0, 0);
        gbc_txtLabel1.fill = GridBagConstraints.BOTH;
        gbc_txtLabel1.gridx = 1;
        gbc_txtLabel1.gridy = 1;
        tabGeneral.add(txtLabel1, gbc_txtLabel1);
        txtLabel1.setColumns(10);
        
        // One tooltip text is shared by the label and its field so both explain the same
        // condition.
        final String label2ToolTip = J18N.tr("This label will be displayed only if product has a defined \"price 2\" field");
        final JLabel lblLabel2 = new JLabel(J18N.tr("Price 2 label") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        lblLabel2.setToolTipText(label2ToolTip);
        final GridBagConstraints gbc_lblLabel2 = new GridBagConstraints();
        gbc_lblLabel2.anchor = GridBagConstraints.WEST;
        gbc_lblLabel2.insets = new Insets(5, 0, 0, 0);
        gbc_lblLabel2.gridx = 0;
        gbc_lblLabel2.gridy = 2;
        tabGeneral.add(lblLabel2, gbc_lblLabel2);
        
        txtLabel2 = new TextField() {
            @Override
            protected void onChange() {
                __refreshGui();
            }
        };
        txtLabel2.setToolTipText(label2ToolTip);
        final GridBagConstraints gbc_txtLabel2 = new GridBagConstraints();
        gbc_txtLabel2.insets = new Insets(5, 5, 0, 0);
        gbc_txtLabel2.fill = GridBagConstraints.BOTH;
        gbc_txtLabel2.gridx = 1;
        gbc_txtLabel2.gridy = 2;
        tabGeneral.add(txtLabel2, gbc_txtLabel2);
        txtLabel2.setColumns(10);
        
        // The asterisk goes with the fact that this is the only General field __refreshGui checks:
        // an empty value marks the tab invalid and disables OK and Save.
        final JLabel lblLabelNotFound = new JLabel(J18N.tr("NOT FOUND label") + ":*"); //$NON-NLS-1$ //$NON-NLS-2$
        final GridBagConstraints gbc_lblLabelNotFound = new GridBagConstraints();
        gbc_lblLabelNotFound.anchor = GridBagConstraints.EAST;
        gbc_lblLabelNotFound.insets = new Insets(5, 0, 0, 0);
        gbc_lblLabelNotFound.gridx = 0;
        gbc_lblLabelNotFound.gridy = 3;
        tabGeneral.add(lblLabelNotFound, gbc_lblLabelNotFound);
        
        txtLabelNotFound = new TextField() {
            @Override
            protected void onChange() {
                __refreshGui();
            }
        };
        final GridBagConstraints gbc_txtLabelNotFound = new GridBagConstraints();
        gbc_txtLabelNotFound.insets = new Insets(5, 5, 0, 0);
        gbc_txtLabelNotFound.fill = GridBagConstraints.BOTH;
        gbc_txtLabelNotFound.gridx = 1;
        gbc_txtLabelNotFound.gridy = 3;
        tabGeneral.add(txtLabelNotFound, gbc_txtLabelNotFound);
        txtLabelNotFound.setColumns(10);
        
        final JButton btnRestoreDefaults = new JButton(J18N.tr("Restore defaults"));
        // Restoring only rewrites the widgets; nothing reaches SETTINGS until OK or Save calls
        // apply.
        btnRestoreDefaults.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final int result = JOptionPane.showConfirmDialog(ExhibitionDialog.this, J18N.tr("Default properties will be restored. Do you want to proceed?"), Application.APP_NAME,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                
                if (result == JOptionPane.YES_OPTION) {
                	// If Currency.getInstance throws, currency stays null and the combo is set to
                	// null.
                	Currency currency = null;
                	try {
	                    currency = Currency.getInstance(""); //$NON-NLS-1$
                	} catch (final RuntimeException e1) {
                	}
                    cmbDefaultCurrency.setSelectedItem(currency);
                    txtLabel1.setText(J18N.tr("Price")); //$NON-NLS-1$
                    txtLabel2.setText(J18N.tr("Custom price")); //$NON-NLS-1$
                    txtLabelNotFound.setText(J18N.tr("Not found")); //$NON-NLS-1$
                }
            }
        });
        final GridBagConstraints gbc_btnRestoreDefaults = new GridBagConstraints();
        gbc_btnRestoreDefaults.anchor = GridBagConstraints.EAST;
        gbc_btnRestoreDefaults.insets = new Insets(5, 5, 0, 0);
        gbc_btnRestoreDefaults.gridx = 1;
        gbc_btnRestoreDefaults.gridy = 4;
        tabGeneral.add(btnRestoreDefaults, gbc_btnRestoreDefaults);
        
        final Component rigidArea = Box.createRigidArea(new Dimension(20, 20));
        final GridBagConstraints gbc_rigidArea = new GridBagConstraints();
        gbc_rigidArea.fill = GridBagConstraints.BOTH;
        gbc_rigidArea.gridwidth = 2;
        gbc_rigidArea.insets = new Insets(5, 0, 0, 0);
        gbc_rigidArea.gridx = 0;
        gbc_rigidArea.gridy = 5;
        tabGeneral.add(rigidArea, gbc_rigidArea);
        
        // The General tab is added only in defaults mode, so it is then tab 0; its title is filled
        // in by __refreshGui. In product mode the title names the product's barcode and
        // description.
        if (product == null) {
            setTitle(J18N.tr("Standard SC504 product exhibition"));
            tabbedPane.addTab(J18N.tr(""), null, tabGeneral, null);
        } else {
            setTitle(J18N.tr("Customize product for exhibition (%s: %s)", product.getBarcode(), product.getDescription()));
        }
        
        // Each panel gets the product (or null) so it can work in the same mode as the dialog, and
        // reports edits back through onGuiChange.
        tabTc504 = new ExhibitionPanel(TerminalType.TC_504, getProduct()) {
            @Override
            protected void onGuiChange() {
                __refreshGui();
            }
        };
        // Tab titles start out blank and are set by __refreshGui with their validity marker.
        tabbedPane.addTab("", null, tabTc504, null); //$NON-NLS-1$
        
        tab506m = new ExhibitionPanel(TerminalType.TC_506_MIDIA, getProduct()) {
            @Override
            protected void onGuiChange() {
                __refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab506m, null); //$NON-NLS-1$
        
        tab508 = new ExhibitionPanel(TerminalType.TC_508, getProduct()) {
            @Override
            protected void onGuiChange() {
                __refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab508, null); //$NON-NLS-1$
        
        tab406 = new ExhibitionPanel(TerminalType.TC_406, getProduct()) {
            @Override
            protected void onGuiChange() {
                __refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab406, null); //$NON-NLS-1$
        
        final JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        
        btnOk = new JButton(J18N.tr("OK"));
        btnOk.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The display-time check applies only when a product is being customised and
				// media sending is on. A time that parses but is zero or negative keeps the dialog
				// open and shows no message. A non-numeric or empty time shows an error and flags
				// the field border.
				if (getProduct() != null) {
					if (tab406.getEnvioDeMidia()) {
						try {
							int temp = Integer.valueOf(tab406.getTempoExibicao()).intValue();
							if (temp > 0){
								apply();
								dispose();
							}
						} catch (Exception e2) {
							JOptionPane.showMessageDialog(null, J18N.tr("Enter the display time!"), J18N.tr("Error to save data"),JOptionPane.ERROR_MESSAGE);
							tab406.setTxtBorder(false);
						}
					}else{
						apply();
						dispose();
					}
				} else {
					apply();
					dispose();
				}
			}
		});
        buttonPane.add(btnOk);
        
        final JButton btnCancel = new JButton(J18N.tr("Cancel"));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        });
        buttonPane.add(btnCancel);
    
        
        // Save runs checks the OK button does not: each panel must be valid, tested in the order
        // TC_508, TC_506_MIDIA, TC_504, TC_406, and the first failure shows its own message. The
        // dialog stays open after saving.
        btnApply = new JButton(J18N.tr("Save"));
        btnApply.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
					if (tab508.isGuiValid()) {
						if (tab506m.isGuiValid()) {
							if(tabTc504.isGuiValid()){
								if (tab406.isGuiValid()) {
									// With media sending on, a display time that parses to zero or
									// less skips saving silently, while a non-numeric or empty
									// time shows an error; unlike OK, the field border is left as
									// it is.
									if (tab406.getEnvioDeMidia()) {
										try {
											int temp = Integer.valueOf(tab406.getTempoExibicao()).intValue();
											if (temp > 0) {
												apply();
											}
										} catch (Exception e2) {
											JOptionPane.showMessageDialog(null, J18N.tr("Enter the display time!"), J18N.tr("Error to save data"), JOptionPane.ERROR_MESSAGE);
										}
									} else {
										apply();
									}
								} else {
									JOptionPane.showMessageDialog(null, J18N.tr("Search Price G2 - Invalid data!"), J18N.tr("Error to save data"),JOptionPane.ERROR_MESSAGE);
								}
							}else{
								JOptionPane.showMessageDialog(null, J18N.tr("TC504 - Invalid data!"), J18N.tr("Error to save data"),JOptionPane.ERROR_MESSAGE);
							}
						} else {
							JOptionPane.showMessageDialog(null, J18N.tr("TC506M - Invalid data!"), J18N.tr("Error to save data"),JOptionPane.ERROR_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(null, J18N.tr("TC508 - Invalid data!"), J18N.tr("Error to save data"),JOptionPane.ERROR_MESSAGE);
					}
			}
		});
        buttonPane.add(btnApply);
        
        
        setDefaultButton(btnOk);
        setCancelButton(btnCancel);
        
        // Must run last, since loading fills widgets and calls __refreshGui, which uses every
        // button, field and panel built above.
        __init();
    }
    
    /**
     * Recomputes validity from the panels and fields, prefixes each invalid tab's title with "(!)
     * ", and sets OK and Save together. Example: in product mode with TC_508 invalid, tab 2 reads
     * "(!) TC-508" and both buttons are disabled.
     */
    private void __refreshGui() {
    	
    	// Save is enabled first so that any edit marks unsaved changes; the validity checks below
    	// may then disable it again.
    	btnApply.setEnabled(true);
    	
    	final boolean tc504Valid = tabTc504.isGuiValid();
        	// Without a product the General tab is at index 0 and TC_504 is at 1; with a product
        	// TC_504 is at 0. The next two titles follow the same shift.
        	tabbedPane.setTitleAt(getProduct() == null ? 1 : 0, String.format("%sTC-504", tc504Valid ? "" : "(!) "));
        
        final boolean tc506mValid = tab506m.isGuiValid();
        	tabbedPane.setTitleAt(getProduct() == null ? 2 : 1, String.format("%sTC-506 Mídia", tc506mValid ? "" : "(!) ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        final boolean tc508Valid = tab508.isGuiValid();
        	tabbedPane.setTitleAt(getProduct() == null ? 3 : 2, String.format("%sTC-508", tc508Valid ? "" : "(!) ")); //$NON-NLS-1$ //$NON-NLS-2$ 
        
		// In defaults mode the TC_406 panel is taken out of the tab pane on each refresh, so its
		// validity does not count here, but the not-found label must be non-empty.
		if (product == null) {
			tabbedPane.remove(tab406);
			final boolean valid = tc504Valid && tc506mValid && tc508Valid && !txtLabelNotFound.getText().isEmpty();
			btnApply.setEnabled(valid);
			btnOk.setEnabled(valid);
		} else {
			final boolean tc406Valid = tab406.isGuiValid();
			// This branch runs only with a product, so the index used is 3, the last tab.
			tabbedPane.setTitleAt(getProduct() == null ? 4 : 3, String.format("%sBusca Preço G2 ", tc406Valid ? "" : "(!) ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			final boolean valid = tc504Valid && tc506mValid && tc406Valid
					&& tc508Valid;
			btnApply.setEnabled(valid);
			btnOk.setEnabled(valid);
		}
        
        // Marks the not-found field itself and the General tab title; the General tab exists only
        // in defaults mode.
        if (product == null) {
            final boolean generalValid = !txtLabelNotFound.getText().isEmpty();
            txtLabelNotFound.setValid(generalValid);
            tabbedPane.setTitleAt(0, String.format("%s%s", generalValid ? "" : "(!) ", J18N.tr("General"))); //$NON-NLS-1$
        }
    }
    
    public final Product getProduct() {
        return product;
    }
    
    /**
     * Creates a fresh snapshot on every call, so it reflects the widgets as they are now.
     */
    private GuiData __getGuiData() {
        return new GuiData();
    }

    /**
     * Loads defaults from SETTINGS into every widget and panel; in product mode each panel's
     * defaults are merged with that product's stored exhibition.
     */
    private void __init() {
        // A missing or empty code gives a null currency, and an unknown code is caught and also
        // leaves null, so the combo is never set to an unparseable value.
        final String currencyCode = Application.SETTINGS.getProperty("CURRENCY", ""); //$NON-NLS-1$ //$NON-NLS-2$
        Currency currency = null;
        try {
            currency = currencyCode == null || currencyCode.isEmpty() ? null : Currency.getInstance(currencyCode);
        } catch (final RuntimeException e) {
        	/* Invalid currency code */
        }
        cmbDefaultCurrency.setSelectedItem(currency);
        // The listener is added after the initial selection, so loading the stored currency does
        // not fire a refresh by itself.
        cmbDefaultCurrency.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                __refreshGui();
            }
        });
        
        // Built-in texts are used when SETTINGS has no value; Restore defaults offers the same
        // texts translated.
        txtLabel1.setText(Application.SETTINGS.getProperty("LABEL1", "Price"));
        txtLabel2.setText(Application.SETTINGS.getProperty("LABEL2", "Custom price")); //$NON-NLS-2$
        txtLabelNotFound.setText(Application.SETTINGS.getProperty("LABEL_NOT_FOUND", "Not found"));
        
        //TC504
        Exhibition exhibition504 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC504"));
        ExhibitionParam notFoundExhibitionParam504 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504"));
        
        // Exhibition.combine merges the stored defaults with the product's TC_504 record from
        // ProductExhibition; the not-found parameter is never taken per product.
        if (getProduct() != null) {
        	exhibition504 = Exhibition.combine(exhibition504, ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_504));
        }
        // Loading must happen before the final __refreshGui so validity is computed on stored
        // values; the same pattern repeats for the other three terminals.
        tabTc504.load(exhibition504, notFoundExhibitionParam504);
        
        //TC506M
        Exhibition exhibition506m = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC506M"));
        ExhibitionParam notFoundExhibitionParam506m = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M"));
        
        if (getProduct() != null) {
            exhibition506m = Exhibition.combine(exhibition506m, ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_506_MIDIA));
        }
        tab506m.load(exhibition506m, notFoundExhibitionParam506m);
        
        //TC508
        Exhibition exhibition508 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC508"));
        ExhibitionParam notFoundExhibitionParam508 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508"));
        
        if (getProduct() != null) {
            exhibition508 = Exhibition.combine(exhibition508, ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_508));
        }
        tab508.load(exhibition508, notFoundExhibitionParam508);
        
        //TC406
        Exhibition exhibition406 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC406"));
        ExhibitionParam notFoundExhibitionParam406 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406"));
        
        if (getProduct() != null) {
        	exhibition406 = Exhibition.combine(exhibition406, ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_406));
        }
        tab406.load(exhibition406, notFoundExhibitionParam406);

        // One refresh after all four panels are loaded sets tab titles, removes TC_406 in defaults
        // mode, and sets the buttons' first state.
        __refreshGui();
        // Deferred with invokeLater, so it runs after events already queued; Save starts disabled
        // after loading even though the refresh above may have enabled it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                btnApply.setEnabled(false);
            }
        });
        // Sizing happens after all content is loaded so the packed size fits the filled widgets.
        pack();
    }
    
    /**
     * Writes the snapshot to the store for the current mode and then disables Save until the next
     * edit; called by OK and Save after their own checks.
     */
    public void apply() {
        final GuiData data = __getGuiData();
        
        boolean hasCustomExhibition;
        // With no product, getBarcode on null throws NullPointerException and the flag becomes
        // false, so the defaults branch below is taken.
        try {
        	Product product = getProduct();
            hasCustomExhibition = ProductExhibition.hasCustomExhibition(product.getBarcode());
        } catch (NullPointerException e) {
            hasCustomExhibition = false;
        }
        // Defaults mode writes SETTINGS; any product, with or without a custom record, goes to
        // saveCustomExhibition.
        if (!hasCustomExhibition && getProduct() == null) {
            saveDefaultExhibition(data);
        } else if (getProduct() != null) {
            saveCustomExhibition(data);
        }
        
        btnApply.setEnabled(false);
    }

    /**
     * Saves TC_504, TC_506_MIDIA and TC_508 unconditionally for the barcode; the TC_406 record
     * also carries the media-sending flag and display time.
     */
    private void saveCustomExhibition(GuiData data) {
        ProductExhibition.save(getProduct().getBarcode(), TerminalType.TC_504, data.exhibition504);
        ProductExhibition.save(getProduct().getBarcode(), TerminalType.TC_506_MIDIA, data.exhibition506m);
        ProductExhibition.save(getProduct().getBarcode(), TerminalType.TC_508, data.exhibition508);
        // With media sending on and an empty display time, the TC_406 record is not saved while
        // the other three are.
        if (tab406.getEnvioDeMidia()) {
			if (!tab406.getTempoExibicao().isEmpty()) {
				ProductExhibition.save(getProduct().getBarcode(), TerminalType.TC_406, data.exhibition406, tab406.getEnvioDeMidia(), tab406.getTempoExibicao());
			}
		}else{
			ProductExhibition.save(getProduct().getBarcode(), TerminalType.TC_406, data.exhibition406, tab406.getEnvioDeMidia(), tab406.getTempoExibicao());
		}
	}
    
    /**
     * Every default is stored as a string: labels as typed, currency as its ISO code, and each
     * Exhibition or ExhibitionParam via getPropertyString, under the same keys __init reads.
     */
    private void saveDefaultExhibition(GuiData data) {
    	
        Application.SETTINGS.setProperty("LABEL1", data.label1);
        Application.SETTINGS.setProperty("LABEL2", data.label2);
        Application.SETTINGS.setProperty("LABEL_NOT_FOUND", data.labelNotFound);
        // A null currency becomes an empty code, which __init turns back into null on the next
        // load.
        final String currencyCode = data.currency == null ? "" : data.currency.getCurrencyCode(); //$NON-NLS-1$
        Application.SETTINGS.setProperty("CURRENCY", currencyCode);
        
        /*TC504*/
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC504", data.exhibition504.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504", data.exhibitionParamNotFound504.getPropertyString());
        
        /*TC506M*/
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC506M", data.exhibition506m.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M", data.exhibitionParamNotFound506m.getPropertyString());
        
        /*TC508*/
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC508", data.exhibition508.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508", data.exhibitionParamNotFound508.getPropertyString());
        
        /*TC406*/
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC406", data.exhibition406.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406", data.exhibitionParamNotFound406.getPropertyString());
    }
    
    /**
     * Overwrites a text file in baseDir with the barcode; FileWriter without append replaces any
     * earlier content.
     */
    public void salvaTeste(String codebar) throws IOException{
    	BufferedWriter rd = new BufferedWriter(new FileWriter(baseDir + "/\\codeBar.txt"));
		rd.write(codebar);
		rd.close();
	}
    
    /**
     * Public hooks that let other code switch a button off; the next __refreshGui may enable it
     * again.
     */
    public void disableOkBtn(){
    	btnOk.setEnabled(false);
    }
    
    public void disableApplyBtn(){
    	btnApply.setEnabled(false);
    }
    
    
}
