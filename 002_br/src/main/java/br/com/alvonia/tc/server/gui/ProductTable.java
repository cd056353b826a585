/*
 * Shows the products of the current product DAO in an editable Swing table and saves each cell
 * edit back through Product.save. The inner ProductModel holds its own list read from
 * Product.getAll, and that list's order is the display order: search filtering and column sorting
 * both replace it with a new list and then notify listeners. The table installs a ProductRowSorter
 * whose sort-key events are mapped by getSortKeyValues to a ColumnSortRequest, which picks one of
 * the model's reordering methods. Selection and lookup go through convertRowIndexToView and
 * convertRowIndexToModel, and a popup menu offers reload, delete and custom exhibition depending
 * on the DAO's read-only flag and the selection count.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.ProductRowSorter;
import br.com.alvonia.tc.server.gui.util.ProgressBarBuilder;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.util.jdbc.JdbcException;
import br.org.mivenia.j18n.J18N;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements a Swing {@link JTable} that displays {@link Product} details.
 */
public class ProductTable extends JTable {
	
	/**
	 * Installed as the row sorter at the very end of the constructor; its listener is what makes
	 * the model reorder its product list.
	 */
	public ProductRowSorter sorter;
	
	/**
	 * Progress dialog rebuilt on each click of the reload item, then shown and hidden through
	 * Application.EVENT_LOOP.
	 */
	private JDialog dlg;
	/**
	 * Passed to ProgressBarBuilder as the owner frame; it stays null until a reload worker assigns
	 * it from parentWindow.
	 */
	private Frame parentFrame;
	// window of this component
	private Window parentWindow = SwingUtilities.windowForComponent(this);
	
	/**
	 * Table model backed by a product list that it replaces, rather than sorts in place, whenever
	 * the table is filtered or sorted.
	 */
	public class ProductModel extends DefaultTableModel {
		
		/**
		 * Set to an empty LinkedList when loading fails, so the table then shows zero rows instead
		 * of failing.
		 */
		private List<Product> products;

		/**
		 * Reads products without asking the DAO to reload first, because constructorCall is true.
		 */
		public ProductModel() {
			__reload(true);
			fireTableDataChanged();
		}
		
		/**
		 * With constructorCall false the current DAO reloads its data before the list is read. A
		 * RuntimeException from either step shows an error and leaves an empty list, and both
		 * paths end with structure and data change events.
		 */
		private void __reload(boolean constructorCall) {
			try {
				if (!constructorCall)
					Product.getCurrentDao().reload();
				this.products = Product.getAll();				
				System.out.println();
			} catch (RuntimeException ex) {
				GuiUtils.showErrorMessage(ProductTable.this,
						String.format("Product DB error: %s", ex));
				this.products = new LinkedList<>();
			}
			// A structure change makes the JTable rebuild its columns from getColumnCount and
			// getColumnName, so headers follow the current translation.
			fireTableStructureChanged();
			fireTableDataChanged();
		}
		
		/**
		 * Case-insensitive substring match on barcode, description and both prices, with null
		 * fields read as empty text. It filters the list already held, so each call narrows the
		 * previous result: "ab" and then "x" keep only products matching both. Only refresh or
		 * reload restore the full list.
		 */
		public void filtroDeBusca(String searchString) {
			products = products.stream()
					.filter(line -> 
					Objects.toString(line.getBarcode(),"").toLowerCase().contains(searchString.toLowerCase()) || 
					Objects.toString(line.getDescription(),"").toLowerCase().contains(searchString.toLowerCase()) || 
					Objects.toString(line.getPrice1(),"").toLowerCase().contains(searchString.toLowerCase()) ||
					Objects.toString(line.getPrice2(),"").toLowerCase().contains(searchString.toLowerCase()))
					.collect(Collectors.toList());
			fireTableDataChanged();
		}
		
		/**
		 * false sorts ascending and true descending. The new order is assigned before the
		 * one-second pause, so an interrupt during the pause keeps that order but sends no change
		 * event.
		 */
		public void ordenaListaDescription(boolean order) {
			if(!order) {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getDescription))
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getDescription).reversed())
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Same scheme as the description sort, keyed on the barcode text, so barcodes order as
		 * strings: "10" comes before "9".
		 */
		public void ordenaListaBarcode(boolean order) {
			if(!order) {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getBarcode))
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getBarcode).reversed())
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Prices in numeric order, read as the weight barcode reads them ("R$ 10,00" is 10.00);
		// prices that do not read as a number come after, in text order.
		private static final Comparator<String> PRICE_ORDER = Comparator
				.comparing(ProductModel::priceValue, Comparator.nullsLast(Comparator.<Double>naturalOrder()))
				.thenComparing(Comparator.<String>naturalOrder());

		/**
		 * Commas become dots, then everything but digits and dots is dropped: "12,5 kg" gives
		 * 12.5. "1.234,50" becomes "1.234.50", which does not parse, so it yields null and falls
		 * into the text-ordered group.
		 */
		private static Double priceValue(String price) {
			try {
				return Double.valueOf(price.replaceAll(",", ".").replaceAll("[^0-9.]", ""));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		/**
		 * Sorts on Price 1 through PRICE_ORDER. For true the whole comparator is reversed,
		 * nullsLast included, so prices that do not read as numbers come first in descending
		 * order.
		 */
		public void ordenaListaPreco(boolean order) {
			if(!order) {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getPrice1, PRICE_ORDER))
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getPrice1, PRICE_ORDER).reversed())
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Same as the Price 1 sort, applied to Price 2.
		 */
		public void ordenaListaPreco2(boolean order) {
			if(!order) {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getPrice2, PRICE_ORDER))
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					this.products = products.stream()
							.sorted(Comparator.comparing(Product::getPrice2, PRICE_ORDER).reversed())
							.collect(Collectors.toList());
					Thread.sleep(1000);
					fireTableDataChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
		
		/**
		 * Re-reads Product.getAll without reloading the DAO and without the error handling of
		 * __reload, which drops any filter or sort order held in the list.
		 */
		public void refresh() {
			products = Product.getAll();
			fireTableStructureChanged();
			fireTableDataChanged();
		}
		
		/**
		 * __reload reads the product list and notifies the listeners.
		 */
		public void reload() {
			__reload(false);
		}
		
		@Override
		public int getRowCount() {
			if (products == null)
				return 0;
			return products.size();
		}
		
		/**
		 * The numeric sort-key columns in getSortKeyValues and the 0 to 3 loop in retranslateUi
		 * rely on these same positions.
		 */
		private static final int COL_BARCODE = 0;
		private static final int COL_DESCRIPTION = 1;
		private static final int COL_PRICE1 = 2;
		private static final int COL_PRICE2 = 3;
		
		/**
		 * Header text is translated at call time, so a structure change or retranslateUi picks up
		 * a new language.
		 */
		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COL_BARCODE:
				return J18N.tr("Barcode");
			case COL_DESCRIPTION:
				return J18N.tr("Description");
			case COL_PRICE1:
				return J18N.tr("Price 1");
			case COL_PRICE2:
				return J18N.tr("Price 2");
			default:
				throw new IndexOutOfBoundsException();
			}
		}
		
		@Override
		public int getColumnCount() {
			return 4;
		}
		
		/**
		 * Every cell's editability follows the DAO that is current at call time, so a
		 * setProductDao call takes effect on the next edit.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			/* read-only tables are not editable */
			return !Product.getCurrentDao().isReadOnly();
		}
		
		/**
		 * row is a model index; the table converts view rows before calling this.
		 */
		@Override
		public Object getValueAt(int row, int column) {
			Product p = getProduct(row);
			switch (column) {
			case COL_BARCODE:
				return p.getBarcode();
			case COL_DESCRIPTION:
				return p.getDescription();
			case COL_PRICE1:
				return p.getPrice1();
			case COL_PRICE2:
				return p.getPrice2();
			default:
				throw new IndexOutOfBoundsException("Unsupported column: " + column);
			}
		}
		
		/**
		 * aValue is cast to String, so editors must supply strings. The field is changed in memory
		 * first and then saved, and the old value is kept so a failed save can be rolled back.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			/* ask for confirmation if updating a product's barcode */
			Product product = getProduct(row);			
			
			String newValue = (String)aValue;
			String oldValue; // for when the update goes wrong :)
			switch (column) {
			case COL_BARCODE:
				oldValue = product.getBarcode();
				if (product.hasCustomExhibition() == true) { 
					if (!Objects.equals(oldValue, newValue)) {
						int result = JOptionPane.showConfirmDialog(
								ProductTable.this,
								J18N.tr(
										"Changing product barcode will cause "
										+ "custom exhibitions to be lost. "
										+ "Do you want to proceed?"),
								Application.APP_NAME,
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						// OK_OPTION and YES_OPTION share the value 0, so answering Yes applies the
						// new barcode.
						if (result == JOptionPane.OK_OPTION)
							product.setBarcode(newValue);
					}
				}else {
					// The blank check applies only to products without a custom exhibition, and
					// whitespace-only input counts as blank.
					if (newValue.trim().isEmpty()) {
						GuiUtils.showErrorMessage(ProductTable.this,
								J18N.tr("Barcode cannot be empty"));
					}else {
						product.setBarcode(newValue);
					}					
				}
				break;
			case COL_DESCRIPTION:
				oldValue = product.getDescription();
				product.setDescription(newValue);
				break;
			case COL_PRICE1:
				oldValue = product.getPrice1();
				product.setPrice1(newValue);
				break;
			case COL_PRICE2:
				oldValue = product.getPrice2();
				product.setPrice2(newValue);
				break;
			default:
				throw new IndexOutOfBoundsException();
			}
			
			/* save changes to database */
			try {
				// Runs even when the barcode edit was declined or rejected, in which case the
				// unchanged product is written.
				product.save();
				fireTableCellUpdated(row, column);				
			} catch (JdbcException ex) {
				/* uh-oh, error? revert the change */
				if (ex.getErrorCode() == 23505)
					GuiUtils.showErrorMessage(ProductTable.this, 
							J18N.tr(
									"A product with the same barcode (%s) "
									+ "is already registered", 
									product.getBarcode()));
				else
					GuiUtils.showErrorMessage(ProductTable.this, 
						J18N.tr("Error updating database: %s", ex.getMessage()));
				// Restores the in-memory value so the cell redraws what the database still holds.
				// The duplicate message above read getBarcode before this, so it names the
				// rejected barcode.
				switch (column) {
				case COL_BARCODE:
					product.setBarcode(oldValue);
					break;
				case COL_DESCRIPTION:
					product.setDescription(oldValue);
					break;
				case COL_PRICE1:
					product.setPrice1(oldValue);
					break;
				case COL_PRICE2:
					product.setPrice2(oldValue);
					break;
				default:
					throw new IndexOutOfBoundsException();
				}
				fireTableCellUpdated(row, column);
			}			
		}
		
		/**
		 * Linear search by barcode over the current list, giving the model index or -1.
		 * Objects.equals makes a null barcode match another null barcode.
		 */
		public int indexOf(Product product) {
			int i = 0;
			for(Product p : products) {
				if(Objects.equals(product.getBarcode(),p.getBarcode()))
					 return i;
				i++;
			}
			return -1;
		}
		
		/**
		 * Takes a model index; an index outside the list makes List.get throw
		 * IndexOutOfBoundsException.
		 */
		public Product getProduct(int row) {
			return products.get(row);
		}
		
		/**
		 * Only the DAO is told to delete and listeners are notified; the list itself keeps the
		 * entry until the next refresh or reload re-reads it.
		 */
		public void deleteProduct(int row) {
			Product.getCurrentDao().delete(getProduct(row));
			fireTableRowsDeleted(row, row);
		}
		
		/**
		 * The row is looked up by barcode before the DAO delete, so the deletion event names the
		 * position the product held.
		 */
		public void deleteProduct(Product product) {
			int row = indexOf(product);
			Product.getCurrentDao().delete(product);
			fireTableRowsDeleted(row, row);
		}
		
		/**
		 * Creates and saves a product from the four strings, then re-reads the list and selects
		 * the new row. Exceptions other than JdbcException are not caught here and reach the
		 * caller.
		 */
		public void addNewProduct(String barCode, String description,
				String price1, String price2) {
			int maxProd = 165536;
			for(int i = 0; i < maxProd; i++) {
				try {
					Product p = new Product();
					p.setBarcode(barCode);
					p.setDescription(description);
					p.setPrice1(price1);
					p.setPrice2(price2);
					p.save();
					// The list is read again, and selectProduct finds the new product by
					// barcode.
					refresh();
					selectProduct(p);
					return;
				}catch(JdbcException ex) {
					// The cause is cast to SQLException without a check. Other error codes send
					// execution past this block to the generic database error message below,
					// unless the barcode is over 100 characters.
					int code = ((SQLException)ex.getCause()).getErrorCode();
					if(code == 23505 || barCode.length() > 100) {
						// A barcode over 100 characters is reported with a length message.
						// Otherwise (code 23505) a constraint message and a duplicate-barcode
						// dialog are shown, and the existing product with that barcode is selected.
						if(barCode.length() > 100)
							GuiUtils.showErrorMessage(ProductTable.this,
								J18N.tr("Maximum barcode length: 100 characters!"));
						else {
							GuiUtils.showErrorMessage(ProductTable.this,
									J18N.tr("constraint-violation exception: %s", ex.getMessage()));							
							JOptionPane.showMessageDialog(null,
								J18N.tr("A product with the same barcode (%s) "
								+ "is already registered", barCode),
								J18N.tr("Error"), JOptionPane.ERROR_MESSAGE);
							selectProduct(Product.get(barCode));
						}
						return;
					}
					GuiUtils.showErrorMessage(ProductTable.this,
							J18N.tr("Error updating database: %s",
									ex.getMessage()));
					return;
				}
			}
			JOptionPane.showMessageDialog(null,
					J18N.tr("Maximum number of product registrations already reached!"),
					J18N.tr("Cannot create a new product"),
					JOptionPane.ERROR_MESSAGE);
			throw new RuntimeException("Cannot create a new product");
		}
	}
	
	/**
	 * A single popup shared by all calls; its items are added once in the constructor and their
	 * visibility is recomputed in getComponentPopupMenu.
	 */
	private final JPopupMenu popup = new JPopupMenu();
	private final JMenuItem reloadPopupItem;
	private final JMenuItem deletePopupItem;
	private final JMenuItem customExhibItem;
	
	/**
	 * The model is set before the sorter is built because ProductRowSorter wraps it, and automatic
	 * sorter creation is disabled so the JTable does not install its own sorter.
	 */
	public ProductTable() {
		/* set table model */
		setModel(new ProductModel());
		setFillsViewportHeight(true);
		getTableHeader().setReorderingAllowed(false);
		
		/* set custom sorter */
		setAutoCreateRowSorter(false);
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		sorter = new ProductRowSorter(getModel());
		// Each sort-key change becomes a reordering of the model's own list. No recognised key,
		// for example after an empty key list, falls back to refresh, which reads the list again
		// in DAO order.
		sorter.addRowSorterListener(new RowSorterListener() {
			
			@Override
			public void sorterChanged(RowSorterEvent evt) {
				ColumnSortRequest x = getSortKeyValues(evt);
				if(x == null)
					refresh();
				else {					
					switch(x) {
					case BARCODE_ASC:
						getModel().ordenaListaBarcode(false);
						break;
					case BARCODE_DESC:
						getModel().ordenaListaBarcode(true);
						break;
					case PRICE1_ASC:
						getModel().ordenaListaPreco(false);
						break;
					case PRICE1_DESC:
						getModel().ordenaListaPreco(true);
						break;
					case PRICE2_ASC:
						getModel().ordenaListaPreco2(false);
						break;
					case PRICE2_DESC:
						getModel().ordenaListaPreco2(true);
						break;
					case DESCRIPTION_ASC:
						getModel().ordenaListaDescription(false);
						break;
					case DESCRIPTION_DESC:
						getModel().ordenaListaDescription(true);
						break;					
					default:
						refresh();
					}
				}
			}
		});
		
		/* prepare popup */
		reloadPopupItem = new JMenuItem();
		// Builds and shows a progress dialog, then runs the reload in a SwingWorker and hides the
		// dialog in done.
		this.reloadPopupItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlg = ProgressBarBuilder.build(parentFrame,J18N.tr("Filtering table"));
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						try {
							dlg.setVisible(true);
						}catch(NullPointerException e) {
							e.printStackTrace();
						}
					}
				});
				new SwingWorker<Void,Void>() {					
					@Override
					protected Void doInBackground() throws Exception {
						parentFrame = (Frame) parentWindow;						
						// invokeAndWait runs reload on the event thread and blocks the worker
						// until it finishes, so the log line and done always follow the completed
						// reload.
						SwingUtilities.invokeAndWait(() -> reload());
						Log.infoTag("DB", J18N.tr("DB was manually reloaded"));
						return null;
					}
					@Override
					protected void done() {
						Application.EVENT_LOOP.invokeLater(new Runnable() {
							public void run() {
								dlg.setVisible(false);								
							}
						});
					}
				}.execute();	
			}
		});
		this.popup.add(reloadPopupItem);
		
		deletePopupItem = new JMenuItem();
		this.deletePopupItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The returned value is compared with OK_OPTION, which equals YES_OPTION, so Yes
				// deletes the selection.
				int result = JOptionPane.showConfirmDialog(
						ProductTable.this,
						J18N.tr("Do you want to delete selected product(s)?"),
						Application.APP_NAME,
						JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.OK_OPTION)
					deleteSelected();
			}
		});
		this.popup.add(deletePopupItem);
		
		customExhibItem = new JMenuItem();
		// Opens the exhibition dialog for the first selected row; getComponentPopupMenu shows this
		// item only when exactly one row is selected.
		customExhibItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Product selectedProduct = getFirstSelectedProduct();
				ExhibitionDialog dialog = new ExhibitionDialog(selectedProduct);
				dialog.setVisible(true);
			}
		});
		this.popup.add(customExhibItem);
		
		retranslateUi(true);
		// The sorter goes in last, after the model and the popup are ready.
		this.setRowSorter(sorter);
	}
	
	/**
	 * Returns null while the model is of another type, such as the default model JTable installs
	 * before this constructor's body runs.
	 */
	@Override
	public ProductModel getModel() {
		TableModel superModel = super.getModel();
		if(superModel instanceof ProductModel) {
			return (ProductModel)super.getModel();
		}
		return null;
	}
	
	public void addNewProduct(String barCode, String description,
			String price1, String price2) {
		getModel().addNewProduct(barCode, description, price1, price2);
	}
	
	public void reload() {
		getModel().reload();
	}
	
	public void refresh() {
		getModel().refresh();
	}
	
	/**
	 * Swaps the DAO used by all Product calls, hides the delete item for a read-only DAO and
	 * reloads through the new one.
	 */
	public void setProductDao(Product.ProductDao dao) {
		Product.setCurrentDao(dao);
		this.deletePopupItem.setVisible(!dao.isReadOnly());
		getModel().reload(); // force refresh
	}
	
	/**
	 * Swing asks for the popup on each trigger, so item visibility always reflects the current DAO
	 * and selection: delete needs a writable DAO and at least one row, custom exhibition exactly
	 * one row.
	 */
	@Override
	public JPopupMenu getComponentPopupMenu() {
		boolean readOnly = Product.getCurrentDao().isReadOnly();
		int selectedRowCount = getSelectedRowCount();
		getProduct(getSelectedRow());
		/* only show the delete button if in read-write mode and
		 * some row is selected.
		 */
		this.deletePopupItem.setVisible(!readOnly && (selectedRowCount > 0));
		customExhibItem.setVisible(selectedRowCount == 1);
		return this.popup;
	}
	
	/**
	 * Outside the constructor the header values of the four columns are rewritten from
	 * getColumnName, because existing table columns keep the header text they were created with.
	 */
	void retranslateUi(boolean constructorCall) {
		this.reloadPopupItem.setText(J18N.tr("Reload"));
		this.deletePopupItem.setText(J18N.tr("Delete selected"));
		customExhibItem.setText(J18N.tr("Customize product exhibition..."));
		/* refresh column headers if not in constructor */
		if (!constructorCall) {
			JTableHeader header = getTableHeader();
			TableColumnModel columns = header.getColumnModel();
			for (int col = 0; col <= 3; col++)
				columns.getColumn(col).setHeaderValue(
						getModel().getColumnName(col));
		}
	}
	
	/**
	 * Maps the product's model index through the row sorter to a view index, then selects that
	 * single row and scrolls it into view. A product that is not in the list is ignored.
	 */
	public void selectProduct(Product product) {
		int modelIndex = getModel().indexOf(product);
		if (modelIndex == -1) {
			/* product not found! */
			return;
		}
		int viewIndex = convertRowIndexToView(modelIndex);
		setRowSelectionInterval(viewIndex, viewIndex);
		scrollRectToVisible(getCellRect(viewIndex, 0, true));
	}
	
	/**
	 * -1, as getSelectedRow returns with no selection, gives null; other values are view indexes
	 * converted to model indexes.
	 */
	public Product getProduct(int viewIndex) {
		if(viewIndex == -1) {
			return null;
		}
		return getModel().getProduct(convertRowIndexToModel(viewIndex));
	}
	
	public Product getFirstSelectedProduct() {
		return getProduct(getSelectedRow());
	}
	
	/**
	 * Selection mode is SINGLE_INTERVAL_SELECTION, so this is one contiguous block of rows, listed
	 * in view order.
	 */
	public List<Product> getSelectedProducts() {
		List<Product> products = new LinkedList<>();
		for (int row : getSelectedRows())
			products.add(getProduct(row));
		return products;
	}
	
	/**
	 * The products are collected before any deletion, so each one is then found again by barcode
	 * and removed through the model, with one warning log entry per product.
	 */
	public void deleteSelected() {
		for (Product product : getSelectedProducts()) {
			getModel().deleteProduct(product);
			Log.warningTag("DB", J18N.tr("Deleted product '%s'",
					product.getBarcode()));
		}
	}
	
	/**
	 * Null or empty text leaves the list untouched; any other text narrows the list that is
	 * currently shown.
	 */
	public void filterProducts(String searchString) {
		if(searchString != null && !searchString.isEmpty()) {
			getModel().filtroDeBusca(searchString);
		}
	}
	
	/**
	 * One value per sortable column and direction, produced by getSortKeyValues and dispatched in
	 * the sorter listener.
	 */
	enum ColumnSortRequest{BARCODE_ASC,BARCODE_DESC,DESCRIPTION_ASC,
		DESCRIPTION_DESC,
		PRICE1_ASC,PRICE1_DESC,
		PRICE2_ASC,PRICE2_DESC}
	
	/**
	 * Looks only at the first sort key and matches it against columns 0 to 3 in both directions.
	 * For example, a first key of (2, DESCENDING) gives PRICE1_DESC, which calls
	 * ordenaListaPreco(true). Any other column or order gives null. An empty key list makes get(0)
	 * throw IndexOutOfBoundsException, which is caught here and also gives null.
	 */
	public ColumnSortRequest getSortKeyValues(RowSorterEvent evt) {
		try {
			if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(2, SortOrder.ASCENDING))
					|| evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(2, SortOrder.DESCENDING))) {
				if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
					return ColumnSortRequest.PRICE1_ASC;
				}else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING))
					return ColumnSortRequest.PRICE1_DESC;
				else
					return null;
			}else if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(3, SortOrder.ASCENDING))
					|| evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(3, SortOrder.DESCENDING))) {
				if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
					return ColumnSortRequest.PRICE2_ASC;
				}else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING))
					return ColumnSortRequest.PRICE2_DESC;
				else
					return null;
			}
			else if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(0, SortOrder.ASCENDING))
					|| evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(0, SortOrder.DESCENDING))) {
				if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
					return ColumnSortRequest.BARCODE_ASC;
				}else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING))
					return ColumnSortRequest.BARCODE_DESC;
				else
					return null;
			}else if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(1, SortOrder.ASCENDING))
					|| evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(1, SortOrder.DESCENDING))) {
				if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
					return ColumnSortRequest.DESCRIPTION_ASC;
				}else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING))
					return ColumnSortRequest.DESCRIPTION_DESC;
				else
					return null;
			}else {
				return null;
			}
		}catch(IndexOutOfBoundsException e) {
			System.out.println(e.getMessage());
			return null;
		}
	}
}
