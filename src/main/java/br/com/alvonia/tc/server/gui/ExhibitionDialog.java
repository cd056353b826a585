/*
 * Provides a modal Swing dialog that edits how products are shown on each terminal model, either
 * for the store-wide defaults (no product) or for one product's overrides (a product given). The
 * constructor builds a General tab only in default mode, then one ExhibitionPanel for each of ten
 * terminal types. init loads each panel from Application.SETTINGS and, with a product, combines it
 * with that product's stored exhibition. Every label, currency or panel change calls refreshGui,
 * which re-marks tab titles and enables Save and OK only while all checks pass. apply snapshots
 * the widgets into GuiData and writes them either to SETTINGS keys or, per terminal, through
 * ProductExhibition.save.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The constructor fixes the tab order. In default mode General is index 0 and tab506m, tab508,
 * tab406, tab406e, tab506e, tab505, tab507, tabGb600, tabGb601 and tab506s follow at 1 to 10. With
 * a product General is absent and each panel sits one index lower. refreshGui hard-codes these
 * indices, so adding or reordering a tab means changing both places.
 */
public class ExhibitionDialog extends GuiDialog {
    
	private static final long serialVersionUID = 1L;
    FileUtilities tempFile = new FileUtilities(); // Obtem o caminho para salvar arquivo temporario
	/**
	 * Field initializers run before the constructor body, so baseDir is already resolved when the
	 * constructor calls salvaTeste.
	 */
	final File baseDir = tempFile.getTemporaryCustomer();
	
    /**
     * Holds one snapshot of every editable value, taken once when getGuiData builds it. As an
     * inner class, its constructor reads the enclosing dialog's widgets directly. apply takes one
     * snapshot and hands it to whichever save path applies, so that path sees a single consistent
     * set of values.
     */
    public class GuiData {
        public String label1;
        public String label2;
        public String labelNotFound;
        public Currency currency;
        public Exhibition exhibition506s;
        public ExhibitionParam exhibitionParamNotFound506s;
        public Exhibition exhibition506e;
        public ExhibitionParam exhibitionParamNotFound506e;
        public Exhibition exhibition406e;
        public ExhibitionParam exhibitionParamNotFound406e;
        public Exhibition exhibition406;
        public ExhibitionParam exhibitionParamNotFound406;
        public Exhibition exhibition506m;
        public ExhibitionParam exhibitionParamNotFound506m;
        public Exhibition exhibition508;
        public ExhibitionParam exhibitionParamNotFound508;
        public Exhibition exhibition505;
        public ExhibitionParam exhibitionParamNotFound505;
        public Exhibition exhibition507;
        public ExhibitionParam exhibitionParamNotFound507;
        public Exhibition exhibitionGb600;
        public ExhibitionParam exhibitionParamNotFoundGb600;
        public Exhibition exhibitionGb601;
        public ExhibitionParam exhibitionParamNotFoundGb601;
        
        /**
         * Copies the three label texts and the selected currency, then takes each terminal panel's
         * exhibition and not-found parameters from that panel's own GuiData. A null combo
         * selection stays null here, and saveDefaultExhibition turns it into an empty currency
         * code.
         */
        private GuiData() {
            label1 = txtLabel1.getText();
            label2 = txtLabel2.getText();
            labelNotFound = txtLabelNotFound.getText();
            currency = (Currency) cmbDefaultCurrency.getSelectedItem();
            
            ExhibitionPanel.GuiData guiData506s = tab506s.getGuiData();
            exhibition506s = guiData506s.exhibition;
            exhibitionParamNotFound506s = guiData506s.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData406 = tab406.getGuiData();
            exhibition406 = guiData406.exhibition;
            exhibitionParamNotFound406 = guiData406.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData406e = tab406e.getGuiData();
            exhibition406e = guiData406e.exhibition;
            exhibitionParamNotFound406e = guiData406e.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData506e = tab506e.getGuiData();
            exhibition506e = guiData506e.exhibition;
            exhibitionParamNotFound506e = guiData506e.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData506m = tab506m.getGuiData();
            exhibition506m = guiData506m.exhibition;
            exhibitionParamNotFound506m = guiData506m.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData508 = tab508.getGuiData();
            exhibition508 = guiData508.exhibition;
            exhibitionParamNotFound508 = guiData508.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData505 = tab505.getGuiData();
            exhibition505 = guiData505.exhibition;
            exhibitionParamNotFound505 = guiData505.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiData507 = tab507.getGuiData();
            exhibition507 = guiData507.exhibition;
            exhibitionParamNotFound507 = guiData507.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiDataGb600 = tabGb600.getGuiData();
            exhibitionGb600 = guiDataGb600.exhibition;
            exhibitionParamNotFoundGb600 = guiDataGb600.notFoundExhibitionParam;
            
            ExhibitionPanel.GuiData guiDataGb601 = tabGb601.getGuiData();
            exhibitionGb601 = guiDataGb601.exhibition;
            exhibitionParamNotFoundGb601 = guiDataGb601.notFoundExhibitionParam;
        }
    }
    
    private final JPanel contentPanel;
    private final JPanel tabGeneral;
    private final JTextField txtLabel1;
    private final JTextField txtLabel2;
    private final TextField txtLabelNotFound;
    private final CurrencyComboBox cmbDefaultCurrency;
    private final JTabbedPane tabbedPane;
    private final ExhibitionPanel tab506m;
    private final ExhibitionPanel tab508;
    private final ExhibitionPanel tab406;
    private final ExhibitionPanel tab506e;
    private final ExhibitionPanel tab406e;
    private final ExhibitionPanel tab505;
    private final ExhibitionPanel tab507;
    private final ExhibitionPanel tabGb600; 
    private final ExhibitionPanel tabGb601;
    private final ExhibitionPanel tab506s;
    private final JButton btnOk;
    /**
     * Null selects default mode (General tab, storage in SETTINGS). Non-null selects per-product
     * mode (storage through ProductExhibition, keyed by the barcode). The value is fixed for the
     * dialog's lifetime.
     */
    private final Product product;
    private final JButton btnApply;
    public String timeExib;
    
    /**
     * Opens the dialog in default mode as a standalone window. An exception thrown while it is
     * built is printed, not rethrown.
     */
    public static void main(String args[]) {
        try {
            ExhibitionDialog dialog = new ExhibitionDialog();
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
    
    /** 
     * Standard product exhibition
     */
    public ExhibitionDialog() {
    	this(null);        
    }
    
    /**
     * Builds the widgets in order: the General tab contents, the ten terminal panels, then the
     * button row. It calls init last, because init loads data into the panels and calls
     * refreshGui, which reads every tab and button field assigned above.
     */
    public ExhibitionDialog(Product product) {
    	
    	this.product = product;
    	
    	//gera arquivo temporario com o codigo de barras(Cliente);
    			if(product != null) { 
    				String barCode = product.getBarcode();
    				
    				try {
    					salvaTeste(barCode);
    					System.out.println("Código do produto obtido."); 
    				} catch (IOException e) {
    					System.out.println("Erro ao obter o código do produto.");
    				}
    			}
    	
        contentPanel = new JPanel();
        // The content pane, button row included, prefers 650 by 350 pixels, which pack() at the
        // end of init then uses to size the dialog.
        getContentPane().setPreferredSize(new Dimension(650, 350));
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        GridBagLayout gblContentPanel = new GridBagLayout();
        // A single cell with weight 1 in both directions lets the tabbed pane, filled BOTH below,
        // take all extra space when the dialog is resized.
        gblContentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gblContentPanel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
        contentPanel.setLayout(gblContentPanel);
        
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        GridBagConstraints gbcTabbedPane = new GridBagConstraints();
        gbcTabbedPane.insets = new Insets(5, 0, 0, 0);
        gbcTabbedPane.fill = GridBagConstraints.BOTH;
        gbcTabbedPane.gridx = 0;
        gbcTabbedPane.gridy = 0;
        contentPanel.add(tabbedPane, gbcTabbedPane);
        
        tabGeneral = new JPanel();
        tabGeneral.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagLayout gblTabGeneral = new GridBagLayout();
        gblTabGeneral.columnWidths = new int[]{0, 0, 0};
        gblTabGeneral.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
        // Column 1 takes the extra width, so the input fields stretch. Row 5, the rigid area
        // below, takes the extra height, so rows 0 to 4 stay packed at the top.
        gblTabGeneral.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gblTabGeneral.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        tabGeneral.setLayout(gblTabGeneral);
        
        JLabel lblDefaultCurrency = new JLabel(J18N.tr("Default currency") + ":");
        GridBagConstraints gbcLblDefaultCurrency = new GridBagConstraints();
        gbcLblDefaultCurrency.anchor = GridBagConstraints.WEST;
        gbcLblDefaultCurrency.gridx = 0;
        gbcLblDefaultCurrency.gridy = 0;
        tabGeneral.add(lblDefaultCurrency, gbcLblDefaultCurrency);
        
        // init and Restore defaults select null in this combo box to mean no currency.
        cmbDefaultCurrency = new CurrencyComboBox(String.format("(%s)", J18N.tr("NONE")));
        GridBagConstraints gbcComboBox = new GridBagConstraints();
        gbcComboBox.insets = new Insets(0, 5, 0, 0);
        gbcComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbcComboBox.gridx = 1;
        gbcComboBox.gridy = 0;
        tabGeneral.add(cmbDefaultCurrency, gbcComboBox);
        
        JLabel lblLabel1 = new JLabel(J18N.tr("Price 1 label") + ":");
        GridBagConstraints gbcLblLabel1 = new GridBagConstraints();
        gbcLblLabel1.anchor = GridBagConstraints.WEST;
        gbcLblLabel1.insets = new Insets(5, 0, 0, 0);
        gbcLblLabel1.gridx = 0;
        gbcLblLabel1.gridy = 1;
        tabGeneral.add(lblLabel1, gbcLblLabel1);
        
        // Each label field overrides onChange to call refreshGui. Editing a label re-enables Save
        // and re-checks the required NOT FOUND label.
        txtLabel1 = new TextField() {
			private static final long serialVersionUID = 1L;

			@Override protected void onChange() {
                refreshGui();
            }
        };
        GridBagConstraints gbcTxtLabel1 = new GridBagConstraints();
        gbcTxtLabel1.insets = new Insets(5, 5, 0, 0);
        gbcTxtLabel1.fill = GridBagConstraints.BOTH;
        gbcTxtLabel1.gridx = 1;
        gbcTxtLabel1.gridy = 1;
        tabGeneral.add(txtLabel1, gbcTxtLabel1);
        txtLabel1.setColumns(10);
        
        String label2ToolTip = J18N.tr("This label will be displayed only if product has a defined \"price 2\" field");
        JLabel lblLabel2 = new JLabel(J18N.tr("Price 2 label") + ":");
        lblLabel2.setToolTipText(label2ToolTip);
        GridBagConstraints gbcLblLabel2 = new GridBagConstraints();
        gbcLblLabel2.anchor = GridBagConstraints.WEST;
        gbcLblLabel2.insets = new Insets(5, 0, 0, 0);
        gbcLblLabel2.gridx = 0;
        gbcLblLabel2.gridy = 2;
        tabGeneral.add(lblLabel2, gbcLblLabel2);
        
        txtLabel2 = new TextField() {
			private static final long serialVersionUID = 1L;

			@Override protected void onChange() {
                refreshGui();
            }
        };
        txtLabel2.setToolTipText(label2ToolTip);
        GridBagConstraints gbcTxtLabel2 = new GridBagConstraints();
        gbcTxtLabel2.insets = new Insets(5, 5, 0, 0);
        gbcTxtLabel2.fill = GridBagConstraints.BOTH;
        gbcTxtLabel2.gridx = 1;
        gbcTxtLabel2.gridy = 2;
        tabGeneral.add(txtLabel2, gbcTxtLabel2);
        txtLabel2.setColumns(10);
        
        // The asterisk marks the one required General field. refreshGui blocks Save and OK while
        // it is empty in default mode.
        JLabel lblLabelNotFound = new JLabel(J18N.tr("NOT FOUND label") + ":*");
        GridBagConstraints gbcLblLabelNotFound = new GridBagConstraints();
        gbcLblLabelNotFound.anchor = GridBagConstraints.EAST;
        gbcLblLabelNotFound.insets = new Insets(5, 0, 0, 0);
        gbcLblLabelNotFound.gridx = 0;
        gbcLblLabelNotFound.gridy = 3;
        tabGeneral.add(lblLabelNotFound, gbcLblLabelNotFound);
        
        txtLabelNotFound = new TextField() {
			private static final long serialVersionUID = 1L;

			@Override protected void onChange() {
                refreshGui();
            }
        };
        GridBagConstraints gbcTxtLabelNotFound = new GridBagConstraints();
        gbcTxtLabelNotFound.insets = new Insets(5, 5, 0, 0);
        gbcTxtLabelNotFound.fill = GridBagConstraints.BOTH;
        gbcTxtLabelNotFound.gridx = 1;
        gbcTxtLabelNotFound.gridy = 3;
        tabGeneral.add(txtLabelNotFound, gbcTxtLabelNotFound);
        txtLabelNotFound.setColumns(10);
        
        JButton btnRestoreDefaults = new JButton(J18N.tr("Restore defaults"));
        btnRestoreDefaults.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(
                        ExhibitionDialog.this,
                        J18N.tr("Default properties will be restored. Do you want to proceed?"),
                        Application.APP_NAME,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Only a YES answer resets anything. Closing the confirmation or answering NO
                // leaves every field as it was.
                if (result == JOptionPane.YES_OPTION) {
                    Currency currency = null;
                    try {
                        // Currency.getInstance rejects an empty code with an exception. The empty
                        // catch swallows it, so currency stays null and the combo box is set to no
                        // currency.
                        currency = Currency.getInstance("");
                    } catch (RuntimeException ex) {
                    }
                    cmbDefaultCurrency.setSelectedItem(currency);
                    // Only the General tab's label fields and currency are reset; the terminal
                    // panels keep their current values.
                    txtLabel1.setText(J18N.tr("Price"));
                    txtLabel2.setText(J18N.tr("Custom price"));
                    txtLabelNotFound.setText(J18N.tr("Not found"));
                }
            }
        });
        GridBagConstraints gbcBtnRestoreDefaults = new GridBagConstraints();
        gbcBtnRestoreDefaults.anchor = GridBagConstraints.EAST;
        gbcBtnRestoreDefaults.insets = new Insets(5, 5, 0, 0);
        gbcBtnRestoreDefaults.gridx = 1;
        gbcBtnRestoreDefaults.gridy = 4;
        tabGeneral.add(btnRestoreDefaults, gbcBtnRestoreDefaults);
        
        Component rigidArea = Box.createRigidArea(new Dimension(20, 20));
        GridBagConstraints gbcRigidArea = new GridBagConstraints();
        gbcRigidArea.fill = GridBagConstraints.BOTH;
        gbcRigidArea.gridwidth = 2;
        gbcRigidArea.insets = new Insets(5, 0, 0, 0);
        gbcRigidArea.gridx = 0;
        gbcRigidArea.gridy = 5;
        tabGeneral.add(rigidArea, gbcRigidArea);
        
        // Only default mode gets the General tab. It is added first, so it is index 0, and
        // refreshGui replaces its empty title. With a product the labels and currency are not
        // editable, and saveCustomExhibition does not store them.
        if (product == null) {
            setTitle(J18N.tr("Standard product exhibition"));
            tabbedPane.addTab(J18N.tr(""), null, tabGeneral, null);
        } else {
            setTitle(J18N.tr("Customize product for exhibition (%s: %s)", product.getBarcode(), product.getDescription()));
        }
        
        // Every terminal panel is built the same way: an ExhibitionPanel for one TerminalType and
        // the current product, whose onGuiChange calls refreshGui. It is then appended with an
        // empty title that refreshGui fills in. The append order here sets the indices refreshGui
        // uses.
        tab506m = new ExhibitionPanel(TerminalType.TC_506_MIDIA, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab506m, null);
        
        tab508 = new ExhibitionPanel(TerminalType.TC_508, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab508, null);
        
        tab406 = new ExhibitionPanel(TerminalType.TC_406, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab406, null);
        
        tab406e = new ExhibitionPanel(TerminalType.TC_406_E, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab406e, null);
        
        tab506e = new ExhibitionPanel(TerminalType.TC_506_E, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab506e, null);
             
        tab505 = new ExhibitionPanel(TerminalType.TC_505,getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab505, null);
      

        tab507 = new ExhibitionPanel(TerminalType.TC_507,getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab507, null);
      
        tabGb600 = new ExhibitionPanel(TerminalType.GB_600, getProduct()) {
      	private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tabGb600, null);
        
       tabGb601 = new ExhibitionPanel(TerminalType.GB_601, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tabGb601, null);
        
        // tab506s is appended last, so it sits at index 10 in default mode and 9 with a product.
        tab506s = new ExhibitionPanel(TerminalType.TC_506_S, getProduct()) {
			private static final long serialVersionUID = 1L;

			@Override protected void onGuiChange() {
                refreshGui();
            }
        };
        tabbedPane.addTab("", null, tab506s, null);
        
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        
        btnOk = new JButton(J18N.tr("OK"));
        btnOk.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
             
                // isShowing is true only for the panel of the selected tab. So these display-time
                // checks run only when BP G2 or TC-506 S is the visible tab, but then both panels
                // are checked. On any other tab OK saves and closes without checking display
                // times.
                if(tab406.isShowing() || tab506s.isShowing()) {
                	
                	// Example: media sending checked with a time of "0" gives 0 <= 0. The listener
                	// returns, so the dialog stays open, nothing is saved and no message is shown.
                	if(tab406.getEnvioDeMidia() && Integer.valueOf(tab406.getTempoExibicao()) <= 0) {
                		//Não fecha o modal se tiver checkbox checked e não tiver tempo de exibição válido!
                		return;
                	}
                	
                	if(tab506s.getEnvioDeMidia() && Integer.valueOf(tab506s.getTempoExibicao()) <= 0){
                		//Não fecha o modal se tiver checkbox checked e não tiver tempo de exibição válido!
                		return;
                	}
                	
                	// apply reads the widgets through GuiData before dispose closes the window.
                	apply();
                	dispose();
                	
                }else{
                	apply();
                    dispose();
                }
            }
        });
        buttonPane.add(btnOk);
        
        JButton btnCancel = new JButton(J18N.tr("Cancel"));
        btnCancel.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Closes without calling apply, so unsaved edits are dropped. Values already
                // written by an earlier Save remain.
                dispose();
            }
        });
        buttonPane.add(btnCancel);
       
        btnApply = new JButton(J18N.tr("Save"));
        btnApply.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0) {
            	
            	// Validates the panels in a fixed order and reports only the first failure, each
            	// in its own error box. Nothing is saved unless all ten pass. tab505 and tab507
            	// are checked with isGui501Valid, both G-BOT panels with isGuiGB600Valid, and the
            	// rest with isGuiValid.
            	if(!tab508.isGuiValid()) {
            		JOptionPane.showMessageDialog(null,
                            J18N.tr("TC508 - Invalid data!"),
                            J18N.tr("Error to save data"),
                            JOptionPane.ERROR_MESSAGE);
            	} else {
            		if(!tab506m.isGuiValid()) {
            			JOptionPane.showMessageDialog(null,
                                J18N.tr("TC506M - Invalid data!"),
                                J18N.tr("Error to save data"),
                                JOptionPane.ERROR_MESSAGE);
            		} else {
            			if(!tab505.isGui501Valid()){
                			JOptionPane.showMessageDialog(null,
                                    J18N.tr("TC505 - Invalid data!"),
                                    J18N.tr("Error to save data"),
                                    JOptionPane.ERROR_MESSAGE);
            			} else {
            				if(!tab507.isGui501Valid()){
                    			JOptionPane.showMessageDialog(null,
                                        J18N.tr("TC506 - Invalid data!"),
                                        J18N.tr("Error to save data"),
                                        JOptionPane.ERROR_MESSAGE);
                			} else {
            					if(!tab506s.isGuiValid()){
                        			JOptionPane.showMessageDialog(null,
                                            J18N.tr("TC506S - Invalid data!"),
                                            J18N.tr("Error to save data"),
                                            JOptionPane.ERROR_MESSAGE);
                    			} else {
                    				if(!tab506e.isGuiValid()){
                            			JOptionPane.showMessageDialog(null,
                                                J18N.tr("TC506E - Invalid data!"),
                                                J18N.tr("Error to save data"),
                                                JOptionPane.ERROR_MESSAGE);
                        			} else {
                        				if(!tab406.isGuiValid()){
                                			JOptionPane.showMessageDialog(null,
                                                    J18N.tr("Search Price G2 - Invalid data!"),
                                                    J18N.tr("Error to save data"),
                                                    JOptionPane.ERROR_MESSAGE);
                            			} else {
                            				if(!tab406e.isGuiValid()){
                                    			JOptionPane.showMessageDialog(null,
                                                        J18N.tr("Search Price G2 E - Invalid data!"),
                                                        J18N.tr("Error to save data"),
                                                        JOptionPane.ERROR_MESSAGE);
                                			} else {
                                				if(!tabGb600.isGuiGB600Valid()){
                                        			JOptionPane.showMessageDialog(null,
                                                            "GB600 - Invalid data!",
                                                            J18N.tr("Error to save data"),
                                                            JOptionPane.ERROR_MESSAGE);
                                				} else {
                                					if(!tabGb601.isGuiGB600Valid()){
                                            			JOptionPane.showMessageDialog(null,
                                                                "GB601 - Invalid data!",
                                                                J18N.tr("Error to save data"),
                                                                JOptionPane.ERROR_MESSAGE);
                                					} else {     
                                						// With media sending unchecked on all four
                                						// media-capable panels, a single apply saves
                                						// everything.
                                						if(tab406.getEnvioDeMidia() == false && tab506s.getEnvioDeMidia() == false && tab506e.getEnvioDeMidia() == false && tab406e.getEnvioDeMidia() == false){
                                							apply();
                                						} else {
        											    
                                							try{       
                                								// Otherwise tab406's display time gates the first
                                								// apply, even when only another panel has media
                                								// checked. An empty or non-numeric time makes
                                								// Integer.valueOf throw NumberFormatException, shown
                                								// as the display-time message, and a value of 0 or
                                								// less skips the save silently.
                                								if(Integer.valueOf(tab406.getTempoExibicao()) > 0){ //Se for <= 0 a exibicão não será salva!
                                									apply();
                                								} 
                                							}catch(Exception ex){                                								                                									
                                									JOptionPane.showMessageDialog(null,
                                											J18N.tr("Enter the display time!"),
                                											J18N.tr("Error to save data"),
                                											JOptionPane.ERROR_MESSAGE);
                                							}
                                						
                                							// If TC-506 S has media checked, its own time goes
                                							// through the same test, and a positive value runs
                                							// apply again. So one click can save the same widget
                                							// values twice.
                                							if(tab506s.getEnvioDeMidia()){
                                								try{ 
                                									if(Integer.valueOf(tab506s.getTempoExibicao()) > 0){ //Se for <= 0 a exibicão não será salva!
                                										apply();
                                									} 
                                								}catch(Exception ex){                                								                                									
                                									JOptionPane.showMessageDialog(null,
                                											J18N.tr("Enter the display time!"),
                                											J18N.tr("Error to save data"),
                                											JOptionPane.ERROR_MESSAGE);
                                								}
                                							}	
                                						}
                                				   }
                                				}
                                			}
                                		}
                                	}                            
                                }
                           }
                         }
                    }
                }
            }
        });
        buttonPane.add(btnApply);
        
        // OK and Cancel are registered with GuiDialog as the default and cancel buttons. init must
        // come after every field above is assigned.
        setDefaultButton(btnOk);
        setCancelButton(btnCancel);
        init();
    }
    
    /**
     * Recomputes each tab's validity, prefixes "(!) " to the title of a failing tab, and enables
     * Save and OK only when everything passes. It runs on every field, currency and panel change,
     * and once at the end of init. Save is first enabled and then set to the combined result, so
     * any change that leaves the dialog valid makes Save available again after apply disabled it.
     */
    private void refreshGui() {
        btnApply.setEnabled(true);
        
        boolean tc506mValid = tab506m.isGuiValid();
        // With no product, General occupies index 0, so tab506m is at 1; with a product it is at
        // 0. The same shift applies to every title below, for example tab506s at 10 or 9.
        tabbedPane.setTitleAt(
        		getProduct() == null ? 1 : 0, 
                String.format("%sTC-506 Mídia", tc506mValid ? "" : "(!) "));
        
        boolean tc508Valid = tab508.isGuiValid();
        tabbedPane.setTitleAt(
        		getProduct() == null ? 2 : 1, 
                String.format("%sTC-508", tc508Valid ? "" : "(!) "));
        
        boolean tc406Valid = tab406.isGuiValid();
        tabbedPane.setTitleAt(
        		getProduct() == null ? 3 : 2,
                String.format("%sBP G2 ", tc406Valid ? "" : "(!) "));
        
        boolean tc406eValid = tab406e.isGuiValid();
        tabbedPane.setTitleAt(
        		getProduct() == null ? 4 : 3,
                String.format("%sBP G2 E", tc406eValid ? "" : "(!) "));
        
        boolean tc506eValid = tab506e.isGuiValid();
        tabbedPane.setTitleAt(
        		getProduct() == null ? 5 : 4,
                String.format("%sTC-506 E", tc506eValid ? "" : "(!) "));
        
        // The titles of tab505, tab507 and tabGb601 use an empty prefix in both branches, so they
        // never show "(!) ". Their validity still counts toward the valid flag below.
        boolean tc505Valid = tab505.isGui501Valid();
        tabbedPane.setTitleAt(
                getProduct() == null ? 6 : 5,
                String.format("%sTC-505", tc505Valid ? "" : ""));

        boolean tc507Valid = tab507.isGui501Valid();
        tabbedPane.setTitleAt(
                getProduct() == null ? 7 : 6,
                String.format("%sTC-506", tc507Valid ? "" : ""));
        
        // Both G-BOT panels are judged here by isGui501Valid.
        boolean gb600Valid = tabGb600.isGui501Valid();
        tabbedPane.setTitleAt(
                getProduct() == null ? 8 : 7, 
                String.format("%sG-BOT", gb600Valid ? "" : "(!) "));
        
        boolean gb601Valid = tabGb601.isGui501Valid();
        tabbedPane.setTitleAt(
                getProduct() == null ? 9 : 8,
                String.format("%sG-BOT 2", gb601Valid ? "" : ""));
        
        boolean tc506sValid = tab506s.isGuiValid();
        tabbedPane.setTitleAt(
        		getProduct() == null ? 10 : 9, 
                String.format("%sTC-506 S", tc506sValid ? "" : "(!) "));
        
        // Example: with a product, product != null makes the first term true even if the NOT FOUND
        // label is empty. In default mode an empty label makes valid false even when all ten
        // panels pass.
        boolean valid = 
              (product != null || !txtLabelNotFound.getText().isEmpty()) &&
              tc506mValid  && 
        	  tc406Valid   && 
        	  tc508Valid   &&
              tc505Valid   &&
        	  tc506sValid  &&
        	  tc406eValid  &&
        	  tc506eValid  &&
        	  tc507Valid   &&
        	  gb600Valid   &&
        	  gb601Valid;
        
        // Save and OK stay enabled only while every terminal tab, and without a product the NOT
        // FOUND label, is valid.
        btnApply.setEnabled(valid);
        btnOk.setEnabled(valid);
        
        // The General tab exists only without a product. Its empty NOT FOUND label marks the field
        // and the title, and disables Save and OK above.
        if (product == null) {
            boolean generalValid = !txtLabelNotFound.getText().isEmpty();
            txtLabelNotFound.setValid(generalValid);
            tabbedPane.setTitleAt(0, String.format("%s%s", generalValid ? "" : "(!) ", J18N.tr("General")));
        }
    }
    
    /**
     * Returns the product given at construction, where null means default mode. The mode branches
     * in init, apply and refreshGui all test it.
     */
    public final Product getProduct() {
        return product;
    }

    /**
     * Each call builds a fresh snapshot from the current widget values.
     */
    private GuiData getGuiData() {
        return new GuiData();
    }

    /**
     * Loads values in this order: currency, the three labels, each terminal panel, refreshGui, a
     * deferred disable of Save, then pack. In both modes the panels start from SETTINGS strings.
     * Only the exhibition is combined with product data; the not-found parameters come from the
     * defaults.
     */
    private void init() {
        // Inicializando o painel
        String currencyCode = Application.SETTINGS.getProperty("CURRENCY", "");
        Currency currency = null;
        try {
            // A missing or empty CURRENCY means no currency. An unknown code makes
            // Currency.getInstance throw, and the catch also leaves null.
            currency = (currencyCode == null || currencyCode.isEmpty()) ? null : Currency.getInstance(currencyCode);
        } catch (RuntimeException e) {
            // Ignora quando a moeda é inválida
        }
        cmbDefaultCurrency.setSelectedItem(currency);
        // From here on, any currency change calls refreshGui. The first setSelectedItem above runs
        // before this listener exists.
        cmbDefaultCurrency.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                refreshGui();
            }
        });
        
        cmbDefaultCurrency.setSelectedItem(currency);
        
        String label1 = "";
        String label2 = "";
        String labelNotFound = "";
        
        String defaultLabel1 = "Price";
		String defaultLabel2 = "Custom price";
		String defaultLabelNotFound = "Not found";
        
        // If any of the three lookups returns null, the equals call below throws
        // NullPointerException. The catch then resets all three to empty, so one missing key
        // discards the other two stored labels as well.
        try {
    		label1 = Application.SETTINGS.getProperty("LABEL1");
    		label2 = Application.SETTINGS.getProperty("LABEL2");
    		labelNotFound = Application.SETTINGS.getProperty("LABEL_NOT_FOUND");
    		
    		// A stored value equal to the English default is replaced by its translation, so a
    		// default label follows the interface language. Any other text is kept as typed.
    		// Example: a stored "Price" becomes J18N.tr("Price"), while a custom text stays
    		// unchanged.
    		label1 = label1.equals(defaultLabel1) ? J18N.tr(defaultLabel1) : label1;
    		label2 = label2.equals(defaultLabel2) ? J18N.tr(defaultLabel2) : label2;
    		labelNotFound = labelNotFound.equals(defaultLabelNotFound) ? J18N.tr(defaultLabelNotFound) : labelNotFound;
            
        } catch (NullPointerException np) {
        	label1 = "";
   		    label2 = "";
   		    labelNotFound = "";
        }
	    
    	// Empty labels, including those reset by the catch, fall back to the translated defaults.
    	// So the NOT FOUND field is filled after init, and the required-field check passes until
    	// the user clears it.
    	if(label1.isEmpty()) txtLabel1.setText(J18N.tr("Price"));
    	else txtLabel1.setText(label1);
    	
    	if(label2.isEmpty()) txtLabel2.setText(J18N.tr("Custom price"));
    	else txtLabel2.setText(label2);
    	
    	if(labelNotFound.isEmpty()) txtLabelNotFound.setText(J18N.tr("Not found"));
    	else txtLabelNotFound.setText(labelNotFound);
    	
        // Example for TC-506 Mídia: the DEFAULT_EXHIB_TC506M string gives the default exhibition.
        // With a product, it is combined with ProductExhibition.get for this barcode and
        // TC_506_MIDIA before the panel loads it. The same pattern repeats for each terminal
        // below.
        Exhibition exhibition506m = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC506M"));
        ExhibitionParam notFoundExhibitionParam506m = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M"));

        if(getProduct() != null){
            exhibition506m = Exhibition.combine(
                    exhibition506m,
                    ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_506_MIDIA));
        }
        
        tab506m.load(exhibition506m, notFoundExhibitionParam506m);
        
        Exhibition exhibition508 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC508"));
        ExhibitionParam notFoundExhibitionParam508 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508"));
        
        if(getProduct() != null){
            exhibition508 = Exhibition.combine(
                    exhibition508,
                    ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_508));
        }
        
        tab508.load(exhibition508, notFoundExhibitionParam508);
        
        Exhibition exhibition406 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC406"));
        ExhibitionParam notFoundExhibitionParam406 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406"));
        
        if(getProduct() != null){
            exhibition406 = Exhibition.combine(
                    exhibition406,
                    ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_406));
        }
        
        tab406.load(exhibition406, notFoundExhibitionParam406);
        
        Exhibition exhibition505 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC505"));
        ExhibitionParam notFoundExhibitionParam505 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505"));
        
        if(getProduct() != null){
            exhibition505 = Exhibition.combine(
                    exhibition505,
                ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_505));
        }
        
        tab505.load(exhibition505, notFoundExhibitionParam505);
        
        Exhibition exhibition507 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC507"));
        ExhibitionParam notFoundExhibitionParam507 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507"));
        
        if(getProduct() != null){
            exhibition507 = Exhibition.combine(
                    exhibition507,
                ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_507));
        }
        
        tab507.load(exhibition507, notFoundExhibitionParam507);
        
        
        Exhibition exhibitionGb600 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_GB600"));
        ExhibitionParam notFoundExhibitionParamGb600 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600"));
        
        if(getProduct() != null){
            exhibitionGb600 = Exhibition.combine(
            		exhibitionGb600,
                ProductExhibition.get(getProduct().getBarcode(), TerminalType.GB_600));
        }
        
        tabGb600.load(exhibitionGb600, notFoundExhibitionParamGb600);
        
        Exhibition exhibitionGb601 = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_GB601"));
        ExhibitionParam notFoundExhibitionParamGb601 = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601"));
        
        if(getProduct() != null){
        	exhibitionGb601 = Exhibition.combine(
            		exhibitionGb601,
                ProductExhibition.get(getProduct().getBarcode(), TerminalType.GB_601));
        }
        System.out.println();
        tabGb601.load(exhibitionGb601, notFoundExhibitionParamGb601);
        
        Exhibition exhibition506s = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC506S"));
        ExhibitionParam notFoundExhibitionParam506s = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S"));
        
        if(getProduct() != null){
        	exhibition506s = Exhibition.combine(
                    exhibition506s,
                    ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_506_S));
        }
        
        tab506s.load(exhibition506s, notFoundExhibitionParam506s);
        
        Exhibition exhibition506e = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC506E"));
        ExhibitionParam notFoundExhibitionParam506e = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E"));
        
        if(getProduct() != null){
        	exhibition506e = Exhibition.combine(
                    exhibition506e,
                    ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_506_E));
        }
        
        tab506e.load(exhibition506e, notFoundExhibitionParam506e);
        
        Exhibition exhibition406e = new Exhibition(Application.SETTINGS.getProperty("DEFAULT_EXHIB_TC406E"));
        ExhibitionParam notFoundExhibitionParam406e = new ExhibitionParam(Application.SETTINGS.getProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E"));
        
        if(getProduct() != null){
        	exhibition406e = Exhibition.combine(
                    exhibition406e,
                    ProductExhibition.get(getProduct().getBarcode(), TerminalType.TC_406_E));
        }
        
        tab406e.load(exhibition406e, notFoundExhibitionParam406e);
        
        // All panels are loaded at this point, so refreshGui can safely read every tab.
        refreshGui();
        
        // Em seguida, desabilitando o botão de apply para que ele fique desabilitado a menos que o usuário faça alguma alteração
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                btnApply.setEnabled(false);
            }
        });
        // pack sizes the dialog from the content pane's preferred size set in the constructor.
        pack();
    }
    
    /**
     * With no product, product.getBarcode() throws NullPointerException, which is caught as false,
     * so the defaults are saved. With a product, the second branch saves the custom settings
     * whatever hasCustomExhibition returned.
     */
    public void apply() {
        GuiData data = getGuiData();
        boolean hasCustomExhibition;
        
        try {
        	Product product = getProduct();
        	hasCustomExhibition = ProductExhibition.hasCustomExhibition(product.getBarcode());
        }catch(NullPointerException n) {
        	hasCustomExhibition = false;
        }
        
        if(!hasCustomExhibition && getProduct() == null) {
            saveDefaultExhibition(data);
        } else if(getProduct() != null) {
            saveCustomExhibition(data);
        }
        
        // Save stays disabled until the next change runs refreshGui; OK is left as it was.
        btnApply.setEnabled(false);
        
    }
    
    /**
     * Writes one ProductExhibition record per terminal under this product's barcode, at most ten
     * save calls. The not-found parameters and General values are not saved per product.
     */
    private void saveCustomExhibition(GuiData data) {
        ProductExhibition.save(
                getProduct().getBarcode(),
                TerminalType.TC_506_MIDIA,
                data.exhibition506m);
        
        ProductExhibition.save(
                getProduct().getBarcode(),
                TerminalType.TC_508,
                data.exhibition508);
        
        // The four media-capable terminals (tab406, tab506s, tab506e, tab406e) also pass the media
        // flag and the display-time text. Example: media on with time "" writes nothing for
        // TC_406. Media off saves with false and whatever time text the panel holds.
        if(tab406.getEnvioDeMidia()){
            if(!tab406.getTempoExibicao().isEmpty()) {
                ProductExhibition.save(
                        getProduct().getBarcode(),
                        TerminalType.TC_406,
                        data.exhibition406,
                        tab406.getEnvioDeMidia(), //Sempre sera <true>
                        tab406.getTempoExibicao());
        	}
        }else{
            ProductExhibition.save(
                    getProduct().getBarcode(),
                    TerminalType.TC_406,
                    data.exhibition406,
                    tab406.getEnvioDeMidia(),
                    tab406.getTempoExibicao());
        }

        if(tab506s.getEnvioDeMidia()){
             if(!tab506s.getTempoExibicao().isEmpty()) {
                 ProductExhibition.save(
                         getProduct().getBarcode(),
                         TerminalType.TC_506_S,
                         data.exhibition506s,
                         tab506s.getEnvioDeMidia(), //Sempre sera <true>
                         tab506s.getTempoExibicao());
         }
       }else{
         ProductExhibition.save(
                 getProduct().getBarcode(),
                 TerminalType.TC_506_S,
                 data.exhibition506s,
                 tab506s.getEnvioDeMidia(),
                 tab506s.getTempoExibicao());
       }

        if(tab506e.getEnvioDeMidia()){
            if(!tab506e.getTempoExibicao().isEmpty()) {
                ProductExhibition.save(
                        getProduct().getBarcode(),
                        TerminalType.TC_506_E,
                        data.exhibition506e,
                        tab506e.getEnvioDeMidia(), //Sempre sera <true>
                        tab506e.getTempoExibicao());
        	}
        }else{
            ProductExhibition.save(
                    getProduct().getBarcode(),
                    TerminalType.TC_506_E,
                    data.exhibition506e,
                    tab506e.getEnvioDeMidia(),
                    tab506e.getTempoExibicao());
        }

        if(tab406e.getEnvioDeMidia()){
            if(!tab406e.getTempoExibicao().isEmpty()) {
                ProductExhibition.save(
                        getProduct().getBarcode(),
                        TerminalType.TC_406_E,
                        data.exhibition406e,
                        tab406e.getEnvioDeMidia(), //Sempre será <true>
                        tab406e.getTempoExibicao());
        	}
        }else{
            ProductExhibition.save(
                    getProduct().getBarcode(),
                    TerminalType.TC_406_E,
                    data.exhibition406e,
                    tab406e.getEnvioDeMidia(),
                    tab406e.getTempoExibicao());
        }
                                                                 
        // The remaining terminals take the three-argument save, with no media flag or time.
        ProductExhibition.save(
                getProduct().getBarcode(),
                TerminalType.TC_505,
                data.exhibition505);

        ProductExhibition.save(
                getProduct().getBarcode(),
                TerminalType.TC_507,
                data.exhibition507);
        
        ProductExhibition.save(
                getProduct().getBarcode(),
                TerminalType.GB_600,
                data.exhibitionGb600);
        
        ProductExhibition.save(
                getProduct().getBarcode(),
                TerminalType.GB_601,
                data.exhibitionGb601);
    }
    
    /**
     * Writes the labels, the currency code and, for each terminal, the exhibition and not-found
     * parameter strings into the SETTINGS keys that init reads back, so the key names in both
     * methods must match. A null currency is stored as an empty code, which init reads back as no
     * currency. Media flags and display times are not stored here.
     */
    private void saveDefaultExhibition(GuiData data) {
        Application.SETTINGS.setProperty("LABEL1", data.label1);
        Application.SETTINGS.setProperty("LABEL2", data.label2);
        Application.SETTINGS.setProperty("LABEL_NOT_FOUND", data.labelNotFound);
        String currencyCode = data.currency == null ? "" : data.currency.getCurrencyCode();
        Application.SETTINGS.setProperty("CURRENCY", currencyCode);
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC506M", data.exhibition506m.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M", data.exhibitionParamNotFound506m.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC508", data.exhibition508.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508", data.exhibitionParamNotFound508.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC406", data.exhibition406.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406", data.exhibitionParamNotFound406.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC505", data.exhibition505.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505", data.exhibitionParamNotFound505.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC507", data.exhibition507.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507", data.exhibitionParamNotFound507.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_GB600", data.exhibitionGb600.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600", data.exhibitionParamNotFoundGb600.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_GB601", data.exhibitionGb601.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601", data.exhibitionParamNotFoundGb601.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC506S", data.exhibition506s.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S", data.exhibitionParamNotFound506s.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC506E", data.exhibition506e.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E", data.exhibitionParamNotFound506e.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_TC406E", data.exhibition406e.getPropertyString());
        Application.SETTINGS.setProperty("DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E", data.exhibitionParamNotFound406e.getPropertyString());
        
    }
    
    /**
     * Writes the barcode as the only content of codeBar.txt inside baseDir. FileWriter opens
     * without append, so any earlier content is replaced. IOException propagates to the caller,
     * and the constructor catches it.
     */
    public void salvaTeste(String codebar) throws IOException{
		BufferedWriter fr =  new BufferedWriter(new FileWriter(baseDir + ("/\\codeBar.txt")));	
		
		fr.write(codebar);
		fr.close();
	}
    
    /**
     * Only disables OK. The next refreshGui, run by any field, currency or panel change, enables
     * it again if everything is valid.
     */
    public void disableOkBtn() {
    	btnOk.setEnabled(false);
    }
    
    /**
     * Only disables Save. Any later change that runs refreshGui turns it back on while the dialog
     * is valid.
     */
    public void disableApplyBtn() {
    	btnApply.setEnabled(false);
    }
}
