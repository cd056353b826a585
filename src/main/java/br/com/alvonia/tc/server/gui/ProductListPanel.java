/*
 * Shows the product list with a toolbar above it: add product, database settings, exhibition
 * dialog, a filter text field and a filter button. New products are entered in an option dialog
 * whose Ok button is enabled only while barcode, description and price 1 are all filled. Closing
 * the database dialog with a result reloads the table, reattaches the auto-reload listener and
 * updates the read-only state of the add button. Filtering calls ProductTable.filterProducts on a
 * SwingWorker while a progress dialog is shown, and the filter flag records whether a filtered
 * view is active. Locale changes retranslate the button texts, the placeholder and the table.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.TextDbProductDao;
import br.com.alvonia.tc.server.gui.util.ProgressBarBuilder;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.util.Resources;
import br.org.mivenia.j18n.J18N;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class ProductListPanel extends JPanel implements J18N.LocaleChangeListener
{
	/**
	 * Attached to the current DAO by __checkTextDbDao when that DAO is a TextDbProductDao; each
	 * auto reload refreshes the table.
	 */
	private TextDbProductDao.AutoReloadListener textDbAutoReloadListener = new TextDbProductDao.AutoReloadListener(){

		@Override
		public void onAutoReload(final TextDbProductDao dao){
			ProductListPanel.this.productTable.refresh();
		}
	};

	//**************************** UI
	private final JButton btnAddProduct;
	private final JButton btnDbSettings;
	private final JButton btnFilter;
	private final JButton btnStandardExhibition;
	private final ProductTable productTable;
	private final JPanel buttonPanel;
	private final TextField txtFilter;
	/**
	 * True after a filter run has been started. It is cleared when the filter text is emptied.
	 */
	private boolean filter =  false;
	/**
	 * Progress dialog of the latest filter run; each run replaces it, and a worker's done step
	 * hides whichever dialog is stored here at that time.
	 */
	private JDialog dlg;
	private Frame  parentFrame;
	/**
	 * Looked up once while the panel is being constructed, before it is placed in any window, and
	 * never updated afterwards.
	 */
	private Window parentWindow = SwingUtilities.windowForComponent(this);
	
	/**
	 * Create the panel.
	 */
	public ProductListPanel(){
		final GridBagLayout gridBagLayout = new GridBagLayout();
		// Row 0 holds the button bar at its preferred height; row 1, with a 220 px height hint and
		// weight 1, takes all extra vertical space for the table.
		gridBagLayout.rowHeights = new int[]{0, 220};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0};
		gridBagLayout.columnWeights = new double[]{1.0};
		this.setLayout(gridBagLayout);
		
		this.buttonPanel = new JPanel();
		final GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
		gbc_buttonPanel.fill = GridBagConstraints.BOTH;
		gbc_buttonPanel.gridx = 0;
		gbc_buttonPanel.gridy = 0;
		this.add(this.buttonPanel, gbc_buttonPanel);
		final GridBagLayout gbl_buttonPanel = new GridBagLayout();
		// Columns 0 to 2 are 146 px button slots, column 3 stretches for the filter field, and
		// column 4 holds the filter button.
		gbl_buttonPanel.columnWidths = new int[]{146, 146, 146, 0, 0};
		gbl_buttonPanel.rowHeights = new int[]{26, 0};
		gbl_buttonPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_buttonPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		this.buttonPanel.setLayout(gbl_buttonPanel);
		
		//********* ADD PRODUCT BUTTON
		this.btnAddProduct = new JButton();
		this.btnAddProduct.setIcon(Resources.getImageIcon("/res/img_add.png"));
		this.btnAddProduct.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Custom Ok and Cancel buttons are passed as the dialog options; each finds its
				// enclosing JOptionPane and sets itself as the value, which closes the dialog and
				// makes showOptionDialog return that button's index (Ok 0, Cancel 1).
				final JButton okay = new JButton("Ok");
				okay.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(final ActionEvent e) {
						final JOptionPane pane = getOptionPane((JComponent)e.getSource());
						pane.setValue(okay);					
					}
				});
				// Ok stays disabled until a key listener sees barcode, description and price 1 all
				// non-empty.
				okay.setEnabled(false);
				final JButton cancel = new JButton("Cancel");
				cancel.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(final ActionEvent e) {
						final JOptionPane pane = getOptionPane((JComponent)e.getSource());
						pane.setValue(cancel);
					}					
				});
				
				final JTextField barCodeField = new JTextField(20);
				final JTextField descriptionField = new JTextField(20);
				final JTextField price1Field = new JTextField(20);
				final JTextField price2Field = new JTextField(20);
			
				// The same check runs in all three field listeners. Each key release re-checks the
				// three required fields, marks empty ones with a red rounded border and enables Ok
				// only when none is empty. Price 2 is optional and never checked. Example: barcode
				// "123", description empty and price 1 empty gives a black barcode border, red
				// description and price borders, and Ok disabled.
				barCodeField.addKeyListener(new KeyListener() {
					
					@Override
					public void keyTyped(KeyEvent e) {
					}
					
					@Override
					public void keyReleased(KeyEvent e) {
						if(barCodeField.getText().length()==0){
							barCodeField.setBorder(new LineBorder(Color.RED, 1, true));
							if(descriptionField.getText().length()==0)
								descriptionField.setBorder(new LineBorder(Color.RED, 1, true));
							else
								descriptionField.setBorder(new LineBorder(Color.BLACK, 1, true));
								
							if(price1Field.getText().length()==0)
								price1Field.setBorder(new LineBorder(Color.RED, 1, true));
							else
								price1Field.setBorder(new LineBorder(Color.BLACK, 1, true));
							okay.setEnabled(false);

						}else{
							barCodeField.setBorder(new LineBorder(Color.BLACK, 1, true));
							if(descriptionField.getText().length()==0){
								descriptionField.setBorder(new LineBorder(Color.RED, 1, true));
								if(price1Field.getText().length()==0)
									price1Field.setBorder(new LineBorder(Color.RED, 1, true));
								okay.setEnabled(false);
							}else{
								descriptionField.setBorder(new LineBorder(Color.BLACK, 1, true));
								if(price1Field.getText().length()==0){
									price1Field.setBorder(new LineBorder(Color.RED, 1, true));
									okay.setEnabled(false);
								}else{
									price1Field.setBorder(new LineBorder(Color.BLACK, 1, true));
									okay.setEnabled(true);
								}
							}
								
						}
					}
					
					@Override
					public void keyPressed(KeyEvent e) {
					}
				});
				
				// Same rule as the barcode listener, so the Ok state matches whichever field was
				// edited last.
				descriptionField.addKeyListener(new KeyListener() {
					
					@Override
					public void keyTyped(KeyEvent e) {
					}
					
					@Override
					public void keyReleased(KeyEvent e) {
						if(barCodeField.getText().length()==0){
							barCodeField.setBorder(new LineBorder(Color.RED, 1, true));
							if(descriptionField.getText().length()==0)
								descriptionField.setBorder(new LineBorder(Color.RED, 1, true));
							else
								descriptionField.setBorder(new LineBorder(Color.BLACK, 1, true));
								
							if(price1Field.getText().length()==0)
								price1Field.setBorder(new LineBorder(Color.RED, 1, true));
							else
								price1Field.setBorder(new LineBorder(Color.BLACK, 1, true));
							okay.setEnabled(false);

						}else{
							barCodeField.setBorder(new LineBorder(Color.BLACK, 1, true));
							if(descriptionField.getText().length()==0){
								descriptionField.setBorder(new LineBorder(Color.RED, 1, true));
								if(price1Field.getText().length()==0)
									price1Field.setBorder(new LineBorder(Color.RED, 1, true));
								okay.setEnabled(false);
							}else{
								descriptionField.setBorder(new LineBorder(Color.BLACK, 1, true));
								if(price1Field.getText().length()==0){
									price1Field.setBorder(new LineBorder(Color.RED, 1, true));
									okay.setEnabled(false);
								}else{
									price1Field.setBorder(new LineBorder(Color.BLACK, 1, true));
									okay.setEnabled(true);
								}
							}						
						}
					}
					
					@Override
					public void keyPressed(KeyEvent e) {
					}
				});
				
				// Same rule again for price 1.
				price1Field.addKeyListener(new KeyListener() {
					
					@Override
					public void keyTyped(KeyEvent e) {
					}
					
					@Override
					public void keyReleased(KeyEvent e) {
						if(barCodeField.getText().length()==0){
							barCodeField.setBorder(new LineBorder(Color.RED, 1, true));
							if(descriptionField.getText().length()==0)
								descriptionField.setBorder(new LineBorder(Color.RED, 1, true));
							else
								descriptionField.setBorder(new LineBorder(Color.BLACK, 1, true));
								
							if(price1Field.getText().length()==0)
								price1Field.setBorder(new LineBorder(Color.RED, 1, true));
							else
								price1Field.setBorder(new LineBorder(Color.BLACK, 1, true));
							okay.setEnabled(false);

						}else{
							barCodeField.setBorder(new LineBorder(Color.BLACK, 1, true));
							if(descriptionField.getText().length()==0){
								descriptionField.setBorder(new LineBorder(Color.RED, 1, true));
								if(price1Field.getText().length()==0)
									price1Field.setBorder(new LineBorder(Color.RED, 1, true));
								okay.setEnabled(false);
							}else{
								descriptionField.setBorder(new LineBorder(Color.BLACK, 1, true));
								if(price1Field.getText().length()==0){
									price1Field.setBorder(new LineBorder(Color.RED, 1, true));
									okay.setEnabled(false);
								}else{
									price1Field.setBorder(new LineBorder(Color.BLACK, 1, true));
									okay.setEnabled(true);
								}
							}						
						}
					}
					
					@Override
					public void keyPressed(KeyEvent e) {
					}
				});
				
				final JPanel myPanel = new JPanel();
				myPanel.add(new JLabel(J18N.tr("Barcode")+":"));
				myPanel.add(barCodeField);
				
				// The layout is set after the first label and field were added; GridLayout(0,1)
				// still stacks every child in a single column because it places all children at
				// layout time.
				myPanel.setLayout(new GridLayout(0,1));	      
				myPanel.add(new JLabel(J18N.tr("Description")+":"));
				myPanel.add(descriptionField);
				
				myPanel.add(new JLabel(J18N.tr("Price")+" 1:"));
				myPanel.add(price1Field);
				
				myPanel.add(new JLabel(J18N.tr("Price")+" 2:"));
				myPanel.add(price2Field);
						
				// With a null parent the dialog is centered on screen. The result is the index of
				// the chosen option, 0 for okay; closing the window yields
				// JOptionPane.CLOSED_OPTION (-1), which adds nothing.
				final int result = JOptionPane.showOptionDialog(null, myPanel,J18N.tr("Enter new product barcode"), 
				                 JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
				                 new Object[] {okay,cancel}, okay); 
				if(result == 0){
					final String barCode          = barCodeField.getText();
					final String description  = descriptionField.getText();
					final String price1             = price1Field.getText();
					final String price2             = price2Field.getText();
					
					// If a filtered view with non-empty text is active, the full list is restored
					// and the filter text cleared before the product is added.
					if(!txtFilter.getText().isEmpty() && isFilter()){
						filterDefaultTable();
						txtFilter.setText("");
						productTable.addNewProduct(barCode, description, price1, price2);
					
					}else{
						productTable.addNewProduct(barCode, description, price1, price2);			
					}
				}
			}
		});
		final GridBagConstraints gbc_btnAddProduct = new GridBagConstraints();
		gbc_btnAddProduct.fill = GridBagConstraints.BOTH;
		gbc_btnAddProduct.gridx = 0;
		gbc_btnAddProduct.gridy = 0;
		this.buttonPanel.add(this.btnAddProduct, gbc_btnAddProduct);
		
		//btnDbSetings
		this.btnDbSettings = new JButton();
		this.btnDbSettings.setIcon(Resources.getImageIcon("/res/img_db.png"));
		this.btnDbSettings.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e){
				// Passed to the database dialog so that data loaded there repaints the table.
				final Product.LoadedDataListener loadedDataListener = new Product.LoadedDataListener(){

					@Override
					public void onLoadedData(){
						ProductListPanel.this.productTable.revalidate();
						ProductListPanel.this.productTable.repaint();
					}

				};
				final ProductDbDialog dialog = new ProductDbDialog(loadedDataListener) {
					@Override
					protected void onClose(final Object result){
						super.onClose(result);
						if(result != null){
							ProductListPanel.this.productTable.refresh();
							ProductListPanel.this.__checkTextDbDao();
							ProductListPanel.this.__refreshUi();
						}
					}
				};
				dialog.setTitle(J18N.tr("Edit database"));
				dialog.setLocationRelativeTo(ProductListPanel.this);
				dialog.setVisible(true);
			}
		});
		final GridBagConstraints gbc_btnDbSettings = new GridBagConstraints();
		gbc_btnDbSettings.fill = GridBagConstraints.BOTH;
		gbc_btnDbSettings.insets = new Insets(0, 5, 0, 0);
		gbc_btnDbSettings.gridx = 1;
		gbc_btnDbSettings.gridy = 0;
		this.buttonPanel.add(this.btnDbSettings, gbc_btnDbSettings);
		
		//STANDARD SC-504 EXHIBITION BUTTON
		this.btnStandardExhibition = new JButton();
		this.btnStandardExhibition.setIcon(Resources.getImageIcon("/res/img_exhib.png"));
		this.btnStandardExhibition.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				final ExhibitionDialog dialog = new ExhibitionDialog();
				dialog.setLocationRelativeTo(ProductListPanel.this);
				dialog.setVisible(true);
			}
		});
		final GridBagConstraints gbc_btnStandardExhibition = new GridBagConstraints();
		gbc_btnStandardExhibition.insets = new Insets(0, 5, 0, 0);
		gbc_btnStandardExhibition.fill = GridBagConstraints.BOTH;
		gbc_btnStandardExhibition.gridx = 2;
		gbc_btnStandardExhibition.gridy = 0;
		this.buttonPanel.add(this.btnStandardExhibition, gbc_btnStandardExhibition);
		
		//**********TEXT FILTER
		this.txtFilter = new TextField();
		final GridBagConstraints gbc_txtFilter = new GridBagConstraints();
		gbc_txtFilter.fill = GridBagConstraints.BOTH;
		gbc_txtFilter.insets = new Insets(0, 5, 0, 0);
		gbc_txtFilter.gridx = 3;
		gbc_txtFilter.gridy = 0;
		this.buttonPanel.add(this.txtFilter, gbc_txtFilter);
		this.txtFilter.setColumns(10);
		
		//** FILTER BUTTON	
		this.btnFilter = new JButton();
		this.btnFilter.setIcon(Resources.getImageIcon("/res/icon_filter.png"));
		this.btnFilter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The refresh comes first so the filter runs over freshly loaded rows. The flag is
				// set at once, before the background filtering finishes.
				productTable.refresh();
				filterTable();
				onFilter(true);
		
			}
		});
		
		this.txtFilter.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {			
				// Emptying the field while a filter is active restores the full list and clears
				// the flag.
				if(txtFilter.getText().length()==0 && isFilter()){				
					filterDefaultTable();
					onFilter(false);			
				}			
			}
			
			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter in the filter field acts as a click on the filter button, running the same
				// refresh and filter sequence.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					btnFilter.doClick();
		      }
			}
		});
		final GridBagConstraints gbc_btnFilter = new GridBagConstraints();
		gbc_btnFilter.fill = GridBagConstraints.BOTH;
		gbc_btnFilter.insets = new Insets(0, 6, 0, 0);
		gbc_btnFilter.gridx = 4;
		gbc_btnFilter.gridy = 0;
		this.buttonPanel.add(this.btnFilter, gbc_btnFilter);
		
		this.productTable = new ProductTable();
		final GridBagConstraints gbc_scroll = new GridBagConstraints();
		gbc_scroll.insets = new Insets(5, 0, 0, 0);
		gbc_scroll.weightx = 1;
		gbc_scroll.gridx = 0;
		gbc_scroll.gridy = 1;
		gbc_scroll.weighty = 1;
		gbc_scroll.fill = GridBagConstraints.BOTH;
		final JScrollPane scroll = new JScrollPane(this.productTable);
		this.add(scroll, gbc_scroll);
		
		this.setFocusable(true);
		this.requestFocus(true);
		this.setRequestFocusEnabled(true);
		this.requestFocusInWindow();
		
		// true makes __retranslateUi skip the table's retranslation during construction.
		this.__retranslateUi(true);
		this.__refreshUi();
		
		J18N.registerListener(this);
		// Listener registration and the first load come after the table is created, so an auto
		// reload always has a table to refresh.
		this.__checkTextDbDao();
		this.productTable.refresh();
			
		this.productTable.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e){			
			}
			
			@Override
			public void mousePressed(MouseEvent e){
			}
			
			@Override
			public void mouseExited(MouseEvent e){
			}
			
			@Override
			public void mouseEntered(MouseEvent e){
			}
			
			@Override
			public void mouseClicked(MouseEvent e){
			}
		});
	}
	
	/**
	 * Only a TextDbProductDao gets the listener; other DAOs are left untouched.
	 */
	private void __checkTextDbDao(){
		final Product.ProductDao currentDao = Product.getCurrentDao();
		
		if(currentDao instanceof TextDbProductDao){
			((TextDbProductDao) currentDao).addAutoReloadListener(this.textDbAutoReloadListener);
		}
	}

	/**
	 * Reloads the product list from the current DAO.
	 */
	public void makeRefresh(){
		this.productTable.refresh();
	}

	/**
	 * Only the add button depends on read-only mode; the tooltip explains the disabled state and
	 * is removed with null when the database is writable.
	 */
	private void __refreshUi(){
		final boolean readOnlyDb = Product.getCurrentDao().isReadOnly();
		this.btnAddProduct.setEnabled(!readOnlyDb);
		this.btnAddProduct.setToolTipText(readOnlyDb ? J18N.tr("Database is read-only") : null);
	}

	/**
	 * constructorCall true leaves the table alone; onLocaleChange passes false.
	 */
	private void __retranslateUi(final boolean constructorCall){
		this.btnStandardExhibition.setText(J18N.tr("Standard SC504 product exhibition") + "...");
		this.btnAddProduct.setText(J18N.tr("Add Product") + "...");
		this.btnDbSettings.setText(J18N.tr("Database settings") + "...");
		this.txtFilter.setPlaceholder(J18N.tr("Search for a product")+"...");
		
		if(!constructorCall)
			this.productTable.retranslateUi(constructorCall);
	}

	@Override
	public void onLocaleChange(final Locale newLocale){
		this.__retranslateUi(false);
		this.productTable.retranslateUi(false);
	}
	
	/**
	 * The progress dialog is built, then shown through a task queued on Application.EVENT_LOOP.
	 * The worker filters in the background, and done() queues another task that hides the dialog.
	 */
	private void filterTable(){
		dlg = ProgressBarBuilder.build(parentFrame, J18N.tr("Filtering table"));			
		Application.EVENT_LOOP.invokeLater(new Runnable(){
			@Override
			public void run(){
				try{
					ProductListPanel.this.dlg.setVisible(true);
				
				}catch(final NullPointerException e){
					e.printStackTrace();
				}
			}
		});
		
		new SwingWorker<Void, Void>(){
			@Override
			protected Void doInBackground() throws Exception {
				// parentFrame is assigned here, so the owner given to ProgressBarBuilder is
				// whatever an earlier run stored.
				parentFrame = (Frame) parentWindow;
				// The filter text is read on the worker thread when the background work starts.
				productTable.filterProducts(txtFilter.getText());
				return null;
			}
			 @Override 
			 protected void done(){
				 Application.EVENT_LOOP.invokeLater(new Runnable(){
					 @Override 
					 public void run(){
						 ProductListPanel.this.dlg.setVisible(false);
					 }
				 });
			 }
		}.execute();
	}
	
	/**
	 * Same show, filter and hide sequence as filterTable, but it reloads first and filters with an
	 * empty string to bring back the full list.
	 */
	private void filterDefaultTable(){
		productTable.refresh();
		
		dlg = ProgressBarBuilder.build(parentFrame, J18N.tr("Filtering table"));		
		Application.EVENT_LOOP.invokeLater(new Runnable(){
			@Override
			public void run(){
				try{
					ProductListPanel.this.dlg.setVisible(true);
				}catch(final NullPointerException e){
					e.printStackTrace();
				}
			}
		});
		
		new SwingWorker<Void,Void>(){
			 @Override
			 protected Void doInBackground() throws Exception {
				 	parentFrame = (Frame) parentWindow;
				 	productTable.filterProducts("");
				return null;
			}
			 
			 @Override
			 protected void done(){
				 Application.EVENT_LOOP.invokeLater(new Runnable(){
					 @Override
					 public void run(){
						  ProductListPanel.this.dlg.setVisible(false);
					 }
				 });
			 }
		}.execute();
	}
	
	/**
	 * Walks up the parent chain recursively until it reaches a JOptionPane, so the component
	 * passed in must lie inside one; an option button reaches its pane in a few steps.
	 */
	protected JOptionPane getOptionPane(final JComponent parent) {
    JOptionPane pane = null;
    if (!(parent instanceof JOptionPane)) {
       pane = getOptionPane((JComponent) parent.getParent());
    } else {
       pane = (JOptionPane) parent;
    }
    return pane;
 }

	/**
	 * Read by the add-product and filter-field handlers to decide whether the full list must be
	 * restored.
	 */
	public boolean isFilter(){
		return filter;
	}

	/**
	 * Set to true by the filter button and to false when the filter text is emptied.
	 */
	public void onFilter(final boolean filter){
		this.filter = filter;
	}	
}
