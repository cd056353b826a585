/*
 * Shows products in a Swing table whose model reads them from the current Product DAO and writes
 * cell edits back through Product.save, restoring the old value when the save throws
 * JdbcException. A sort request reaches the model through the row sorter's listener, which maps
 * the first sort key to a column and direction and has the model replace its product list with a
 * sorted copy. A search replaces that list with a filtered copy, until refresh or reload reads
 * Product.getAll() again. A popup menu offers reload behind a progress dialog, deletion of the
 * selected rows and a custom exhibition dialog, with items shown according to the DAO's read-only
 * flag and the selection. View rows are converted through the sorter before reaching the model,
 * and products are found again by barcode after deletes and inserts.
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
 * Exibição dos produtos em uma tabela.
 */
public class ProductTable extends JTable {

  private static final long serialVersionUID = 1L;

  /**
   * Its events drive the listener set up in the constructor, which reorders the model's list; once
   * setRowSorter installs it, view and model row indexes are converted through it.
   */
  public ProductRowSorter sorter;
  private JDialog dlg;
  private Frame parentFrame;
  /**
   * Computed once while the field initializers run, before the table has been added to any
   * container.
   */
  private Window parentWindow = SwingUtilities.windowForComponent(this);

///////////////////////////////////////////////////////////////////////////////
// ProductTable.ProductModel

  public class ProductModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * The rows in display order, replaced by a new list on each sort or filter and by
     * Product.getAll() on refresh and reload. It stays null until the first reload or refresh,
     * which getRowCount treats as no rows.
     */
    private List<Product> products;

    /**
     * Recarrega a lista de produtos por meio do Product DAO atual.
     *
     * @param constructorCall se {@code true}, não recarrega o DAO antes de ler os produtos.
     */
    private void reload (boolean constructorCall) {
      try {
        // With false the DAO re-reads its store first, so the list reflects outside changes;
        // refresh skips this step.
        if (!constructorCall) {
          Product.getCurrentDao().reload();
        }
        this.products = Product.getAll();
      } catch (RuntimeException ex) {
        GuiUtils.showErrorMessage(ProductTable.this, String.format("Product DB error: %s", ex));
        this.products = new LinkedList<>();
      }
      // Both events fire on success and failure alike, so the view drops its old rows either way.
      this.fireTableStructureChanged();
      this.fireTableDataChanged();
    }

    /*
      busca via filtro em todas as colunas
    */
    public void filtroDeBusca(String searchString) {
      // Keeps a product when the search text occurs, ignoring case, in its barcode, description,
      // price 1 or price 2; a null field counts as empty text. Example: "7,5" matches price "R$
      // 17,50" and "abc" matches description "ABC Cola". The filter runs on the current list, so
      // two searches in a row narrow it twice, and only refresh or reload brings the removed rows
      // back.
      products = products.stream()
              .filter(line -> Objects.toString(line.getBarcode(),"")
                      .toLowerCase()
                      .contains(searchString.toLowerCase()) ||
                      Objects.toString(line.getDescription(),"")
                      .toLowerCase()
                      .contains(searchString.toLowerCase()) ||
                      Objects.toString(line.getPrice1(),"")
                      .toLowerCase()
                      .contains(searchString.toLowerCase()) ||
                      Objects.toString(line.getPrice2(),"")
                      .toLowerCase()
                      .contains(searchString.toLowerCase()))
              .collect(Collectors.toList());
      // Only a data change is fired, since the columns stay the same.
      fireTableDataChanged();
    }

    /*
      ordenação forçada e visual da coluna de descrição
     */

    public void ordenaListaDescription (boolean order) {
      // false sorts ascending and true descending, as the sort listener calls it. The sorted copy
      // replaces the list, and the table is notified after a one-second pause; an interrupt during
      // the pause is printed and skips the notification, though the list is already sorted.
      if (!order) {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getDescription)).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getDescription).reversed()).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    /*
      ordenação forçada e visual da coluna de código de barras
     */
    public void ordenaListaBarcode(boolean order) {
      // Same scheme as the description sort, keyed on the barcode's text order, so "10" comes
      // before "9".
      if (!order) {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getBarcode)).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getBarcode).reversed()).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  
    /*
      preços em ordem numérica, lidos como na balança ("R$ 10,00" vale 10.00); os que não se
      leem como número vêm depois, em ordem de texto
     */
    private static final Comparator<String> PRICE_ORDER = Comparator
            .comparing(ProductModel::priceValue, Comparator.nullsLast(Comparator.<Double>naturalOrder()))
            .thenComparing(Comparator.<String>naturalOrder());

    /**
     * Turns each comma into a dot, then drops every character that isn't a digit or a dot, and
     * parses the rest. Example: "US$ 3.5" becomes "3.5" and yields 3.5; "1.234,50" becomes
     * "1.234.50", which fails to parse and yields null, so it sorts among the unreadable prices.
     */
    private static Double priceValue(String price) {
      try {
        return Double.valueOf(price.replaceAll(",", ".").replaceAll("[^0-9.]", ""));
      } catch (NumberFormatException e) {
        return null;
      }
    }

    /*
      ordenação forçada e visual da coluna de preço 1  */
    public void ordenaListaPreco (boolean order) {
      // For true the whole comparator is reversed, so prices that don't parse move to the top, in
      // reverse text order, ahead of the highest value.
      if (!order) {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getPrice1, PRICE_ORDER)).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getPrice1, PRICE_ORDER).reversed()).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  
    /*
      ordenação da coluna de preço 2
     */
    public void ordenaListaPreco2 (boolean order) {
      // Same scheme as price 1, on price 2. Equal values are ordered by their text, so "10"
      // precedes "10,00" when ascending.
      if (!order) {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getPrice2, PRICE_ORDER)).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          products = products.stream().sorted(Comparator.comparing(Product::getPrice2, PRICE_ORDER).reversed()).collect(Collectors.toList());
          Thread.sleep(1000);
          fireTableDataChanged();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Atualiza a tabela.
     */
    public void refresh() {
      // Reads Product.getAll() without asking the DAO to reload, which also replaces any sorted or
      // filtered list. Lists above 100000 products wait three seconds before the table events
      // fire.
      try {
        this.products = Product.getAll();
        if (products.size() > 100000)
          Thread.sleep(3000);
        // The structure change makes the table rebuild its columns from the model; the data event
        // then redraws the rows.
        this.fireTableStructureChanged();
        this.fireTableDataChanged();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    /**
     * Recarrega a lista de produtos por meio do Product DAO atual.
     */
    public void reload () {
      this.reload(false);
    }

    /**
     * Retorna o número de linhas da tabela.
     */
    @Override
    public int getRowCount () {
      if (products == null) {
        return 0;
      }
      return products.size();
    }

    @Override
    public String getColumnName (int column) {
      // Titles pass through J18N.tr, so a language change shows up once retranslateUi copies them
      // into the header.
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

    /**
     * Retorna o número de colunas da tabela (barcode, descrição, preço 1 e preço 2).
     */
    @Override
    public int getColumnCount () {
      return 4;
    }

    @Override
    public boolean isCellEditable (int row, int column) {
      // Every cell, barcode included, is editable unless the current DAO is read-only; the check
      // runs on each call, so switching the DAO takes effect at once.
      return !Product.getCurrentDao().isReadOnly();
    }

    @Override
    public Object getValueAt (int row, int column) {
      // row is a model index; the table converts view rows through the sorter before calling this.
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


/*
Método que executará sempre ao final
de uma edição em uma célula
*/


    @Override
    public void setValueAt (Object aValue, int row, int column) {
      // Applies an edit to the product at this model row and saves it; on a failed save it
      // restores the old value and repaints the cell.
      Product product = getProduct(row);
      String oldValue;

      String newValue = (String) aValue;

      // Blank or whitespace-only input is dropped silently for every column except price 2, which
      // may be cleared. Example: "   " typed into a description changes nothing and nothing is
      // saved.
      boolean valid = (newValue != null && !newValue.trim().equals("") && !newValue.equals(""))
              || column == COL_PRICE2;

      if (valid) {
        switch (column) {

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
          case COL_BARCODE:
            oldValue = product.getBarcode();
            // Per the warning shown, custom exhibitions depend on the barcode, so the user
            // confirms before it changes. An unchanged barcode skips the dialog, and answering No
            // keeps the old barcode; in both cases the product is still saved below.
            if (product.hasCustomExhibition()) {
              if (Objects.equals(oldValue, newValue)) {
                break;
              }

              int result = JOptionPane.showConfirmDialog(ProductTable.this, J18N
                          .tr("Changing product barcode will cause custom exhibitions to be lost. Do you want to proceed?"),
                  Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
              if (result == JOptionPane.YES_OPTION) {
                product.setBarcode(newValue);
              }

            } else if (newValue.trim().isEmpty()) {
              GuiUtils.showErrorMessage(ProductTable.this, J18N.tr("Barcode cannot be empty"));

            } else {
              product.setBarcode(newValue);
            }
            break;

          default:
            throw new IndexOutOfBoundsException();
        }

        // Every valid edit is saved, unchanged ones included; success repaints just the edited
        // cell.
        try {
          product.save();
          this.fireTableCellUpdated(row, column);
        } catch (JdbcException ex) {
          final int error = ex.getErrorCode();
          // Error code 23505 is reported as a duplicate barcode and 22001 as a value too long for
          // its column; any other code shows the exception message.
          if (error == 23505) {
        GuiUtils.showErrorMessage(ProductTable.this, J18N.tr("A product with the same barcode (%s) is already registered",
          product.getBarcode()));

    } else if (error == 22001) {
          // Every field is checked, so one failed save can produce several messages, or none if no
          // field exceeds its limit; price 2 may be null.
          if (product.getBarcode().length() > MAX_BARCODE_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N
                    .tr("The product was not saved! " + "Maximum allowed barcode length: %s characters!",
                            MAX_BARCODE_LENGTH));
          }
          if (product.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N.tr(
                            "The product was not saved! " + "Maximum allowed description length: %s characters!",
                            MAX_DESCRIPTION_LENGTH));
          }
          if (product.getPrice1().length() > MAX_PRICE_1_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N
                    .tr("The product was not saved! " + "Maximum allowed price 1 length: %s characters!",
                            MAX_PRICE_1_LENGTH));
          }
          if (product.getPrice2() != null && product.getPrice2().length() > MAX_PRICE_2_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N
                    .tr("The product was not saved! " + "Maximum allowed price 2 length: %s characters!",
                            MAX_PRICE_2_LENGTH));
          }
        }


      else {    
        GuiUtils.showErrorMessage(ProductTable.this, J18N.tr("Error updating database: %s", ex.getMessage()));
      }
          // For any JdbcException the edited field goes back to oldValue, so the product and the
          // cell show the value from before the edit.
          switch (column) {
            case COL_DESCRIPTION:
              product.setDescription(oldValue);
              break;
            case COL_PRICE1:
              product.setPrice1(oldValue);
              break;
            case COL_PRICE2:
              product.setPrice2(oldValue);
              break;
            case COL_BARCODE:
              product.setBarcode(oldValue);
              break;
            default:
              throw new IndexOutOfBoundsException();
          }
          this.fireTableCellUpdated(row, column);
        }
      }
    }

    /**
     * Retorna a linha em que o produto especificado se encontra (índice da model).
     */
    public int indexOf (Product product) {
      // Linear scan of the current list comparing barcodes with Objects.equals, so the index
      // follows the list's present sorted or filtered order; -1 when no product has that barcode.
      int i = 0;
      for (Product p : products) {
        if (Objects.equals(product.getBarcode(), p.getBarcode())) {
          return i;
        }

        i++;
      }

      return -1;
    }

    /**
     * Retorna o produto que está na linha especificada.
     */
    public Product getProduct (int row) {
      // Throws IndexOutOfBoundsException for a row outside the list; callers pass model indexes.
      return products.get(row);
    }

    /**
     * Deleta o produto na linha especificada.
     */
    public void deleteProduct (int row) {
      // This overload deletes through the DAO and notifies the view; deleteSelected uses the
      // overload that takes a Product.
      Product.getCurrentDao().delete(getProduct(row));
      this.fireTableRowsDeleted(row, row);
    }

    /**
     * Deleta o produto especificado.
     */
    public void deleteProduct (Product product) {
      // The row is looked up first, in the list as it stands before the delete, so the deletion
      // event names the position the view showed.
      int row = indexOf(product);
      Product.getCurrentDao().delete(product);
      // A sorted or filtered list is a copy of the DAO's list, so the row is removed from it too.
      if (products != Product.getAll()) {
        products.remove(product);
      }
      this.fireTableRowsDeleted(row, row);
    }

    /**
     * Adiciona um produto com determinado barcode e descrição e seleciona-o.
     */
    public void addNewProduct (String barCode, String description, String price1, String price2) {
      int maxProd = 165536;
      for (int i=0; i<maxProd; i++){
        try {
          Product p = new Product();
          p.setBarcode(barCode);
          p.setDescription(description);
          p.setPrice1(price1);
          p.setPrice2(price2);

          // A database refusal comes back as JdbcException, and the catch below turns its code
          // into a message.
          p.save();
          // The list is read again, so a sorted or filtered list also holds the new product, and
          // selectProduct finds it by barcode.
          this.refresh();
          selectProduct(p);
          return;
        } catch (JdbcException ex) {
          // The SQL error code is read from the exception's cause, cast to SQLException. The
          // duplicate-barcode code is checked first; otherwise the arguments are compared with the
          // length limits in order, and only the first one over its limit is reported.
          int code = ((SQLException) ex.getCause()).getErrorCode();
          if (code == 23505) {
            JOptionPane.showMessageDialog(null,J18N.tr("A product with the same barcode (%s) is already registered",
                    barCode), J18N.tr("Error"), JOptionPane.ERROR_MESSAGE);
            return;

          }
          else  if (barCode.length() > MAX_BARCODE_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N
                    .tr("The product was not saved! " + "Maximum allowed barcode length: %s characters!",
                            MAX_BARCODE_LENGTH));
            return;
          }
          else if (description.length() > MAX_DESCRIPTION_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N.tr(
                            "The product was not saved! " + "Maximum allowed description length: %s characters!",
                            MAX_DESCRIPTION_LENGTH));
            return;
          }
          else if (price1.length() > MAX_PRICE_1_LENGTH) {
            GuiUtils.showErrorMessage(ProductTable.this, J18N
                    .tr("The product was not saved! " + "Maximum allowed price 1 length: %s characters!",
                            MAX_PRICE_1_LENGTH));
            return;
          }
          
          else if (price2 != null && price2.length() > MAX_PRICE_2_LENGTH) {
              GuiUtils.showErrorMessage(ProductTable.this, J18N
                      .tr("The product was not saved! " + "Maximum allowed price 2 length: %s characters!",
                      MAX_PRICE_2_LENGTH));
              return;
          }
          else {
          // When no rule matches, both the raw exception and the duplicate-barcode message are
          // shown, and the product stored under that barcode is selected.
          GuiUtils.showErrorMessage(ProductTable.this, J18N.tr("constraint-violation exception: %s", ex.getMessage()));
                JOptionPane.showMessageDialog(null, J18N.tr("A product with the same barcode (%s) is already registered",
                barCode), J18N.tr("Error"), JOptionPane.ERROR_MESSAGE);
              selectProduct(Product.get(barCode));
              return;
         } 
        }
      }
      JOptionPane.showMessageDialog(null, J18N.tr("Maximum number of product registrations already reached!"),
        J18N.tr("Cannot create a new product"), JOptionPane.ERROR_MESSAGE);
        throw new RuntimeException("Cannot create a new product");
    }

  }

///////////////////////////////////////////////////////////////////////////////
// ProductTable.popup

  private static final int COL_BARCODE = 0;
  /**
   * Model column indexes. retranslateUi walks them from 0 to COL_PRICE2, so they must stay
   * contiguous from 0.
   */
  private static final int COL_DESCRIPTION = 1;
  private static final int COL_PRICE1 = 2;
  private static final int COL_PRICE2 = 3;


  /**
   * Tamanhos máximos permitidos para as colunas de barcode, descrição, preço 1 e preço 2.
   */
  private static final int MAX_BARCODE_LENGTH = 100;
  /**
   * The limits are read only after a save fails, to choose which message to show; nothing is
   * checked against them before saving.
   */
  private static final int MAX_DESCRIPTION_LENGTH = 128;
  private static final int MAX_PRICE_1_LENGTH = 100;
  private static final int MAX_PRICE_2_LENGTH = 100;

  /**
   * One menu serves every popup request; getComponentPopupMenu adjusts item visibility before
   * returning it.
   */
  private final JPopupMenu popup = new JPopupMenu();
  private final JMenuItem reloadPopupItem;
  private final JMenuItem deletePopupItem;
  private final JMenuItem customExhibItem;

///////////////////////////////////////////////////////////////////////////////
// ProductTable()

  /**
   * Constrói um objeto ProductTable.
   */
  public ProductTable () {
    super();

    // The model starts with no list, so the table is empty until reload or refresh is called.
    this.setModel(new ProductModel());
    this.setFillsViewportHeight(true);
    // With columns fixed in place, view column indexes equal model indexes, which retranslateUi
    // relies on.
    this.getTableHeader().setReorderingAllowed(false);
    // No automatic sorter is created, so the ProductRowSorter installed at the end is the only
    // one.
    this.setAutoCreateRowSorter(false);
    this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    this.sorter = new ProductRowSorter(getModel());

    /*
     * listener executado quando uma ordenação é requisitada
    */
    sorter.addRowSorterListener(new RowSorterListener() {
      @Override
      public void sorterChanged(RowSorterEvent evt) {
        // A null result, for an unsorted key, an empty key list or another column, reloads the
        // list through refresh, which also drops any filter.
        ColumnSortRequest x = getSortKeyValues(evt);
        if (x == null) {
          refresh();
        } else {
          
              switch (x) {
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
              break;
          }
        }
      }
    });

    this.reloadPopupItem = new JMenuItem();
    this.reloadPopupItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e) {
        // The dialog is built before the worker starts and shown through Application.EVENT_LOOP;
        // done() hides it once the reload has finished.
        dlg = ProgressBarBuilder.build(parentFrame, J18N.tr("Filtering table"));
        Application.EVENT_LOOP.invokeLater(new Runnable() {
          @Override
          public void run () {
            try {
              dlg.setVisible(true);
            } catch (NullPointerException e) {
              e.printStackTrace();
            }
          }
        });
        new SwingWorker <Void ,Void> (){
          @Override
          protected Void doInBackground () throws Exception {
             parentFrame = (Frame) parentWindow;
            // The reload, with its table events, runs on the event dispatch thread, inside the
            // progress dialog's event loop.
            SwingUtilities.invokeAndWait(() -> reload());
            // invokeAndWait returns only after reload has run, so this log line and done() both
            // follow the reload.
            Log.infoTag("DB", J18N.tr("DB was manually reloaded"));
            return null;
          }
          @Override
          protected void done () {
            Application.EVENT_LOOP.invokeLater(new Runnable() {
              @Override
              public void run () {
                dlg.setVisible(false);
              }
            });
          }
        }.execute();
      }
    });
    popup.add(this.reloadPopupItem);

    this.deletePopupItem = new JMenuItem();
    this.deletePopupItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e) {
        // Deletion runs only after Yes; closing the dialog counts as not confirming.
        int result = JOptionPane.showConfirmDialog(ProductTable.this,
                J18N.tr("Do you want to delete selected product(s)?"), Application.APP_NAME,
                JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {
          deleteSelected();
        }
      }
    });
    popup.add(this.deletePopupItem);

    this.customExhibItem = new JMenuItem();
    this.customExhibItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e) {
        // The item is visible only when exactly one row is selected, so the dialog gets that row's
        // product.
        Product selectedProduct = getFirstSelectedProduct();
        ExhibitionDialog dialog = new ExhibitionDialog(selectedProduct);
        dialog.setVisible(true);
      }
    });
    popup.add(this.customExhibItem);

    // true skips the header update, since the columns created from the model already carry the
    // translated names.
    this.retranslateUi(true);
    // Installed last, after its listener is attached, so every sort event reaches that listener.
    this.setRowSorter(sorter);
  }

///////////////////////////////////////////////////////////////////////////////
// Properties/methods

  @Override
  public ProductModel getModel() {
    // Returns null if a TableModel other than ProductModel has been set; every wrapper below calls
    // through this method.
    TableModel superModel = super.getModel();
    if (superModel instanceof ProductModel) {
      return (ProductModel) super.getModel();
    } else {
      return null;
    }
  }

  /**
   * Adiciona um novo produto com barcode e descrição especificados.
   */
  public void addNewProduct (String barCode, String description, String price1, String price2) {
    this.getModel().addNewProduct(barCode, description, price1, price2);
  }

  /**
   * Recarrega a lista de produtos por meio do Product DAO atual.
   *
   * @see ProductModel#reload()
   */
  public void reload () {
    this.getModel().reload();
  }

  /**
   * Atualiza a tabela.
   */
  public void refresh() {
    this.getModel().refresh();
  }

  /**
   * Seta e recarrega o Product DAO atual.
   *
   * @see ProductModel#reload()
   */
  public void setProductDao (Product.ProductDao dao) {
    // The new DAO becomes current before the reload, so the reload reads through it; the delete
    // item is hidden for a read-only DAO.
    Product.setCurrentDao(dao);
    this.deletePopupItem.setVisible(!dao.isReadOnly());
    this.getModel().reload();
  }

  @Override
  public JPopupMenu getComponentPopupMenu () {
    // Visibility is recomputed on every request, so it follows the current DAO and selection:
    // delete needs a writable DAO and at least one selected row, exhibition customization exactly
    // one row.
    final boolean readOnly = Product.getCurrentDao().isReadOnly();
    final int selectedRowCount = this.getSelectedRowCount();

    this.deletePopupItem.setVisible(!readOnly && selectedRowCount > 0);
    this.customExhibItem.setVisible(selectedRowCount == 1);

    return this.popup;
  }

  /**
   * Retraduz todos os elementos do GUI.
   */
  void retranslateUi (boolean constructorCall) {
    // Menu texts are always set; the header is rewritten only after construction, since each
    // TableColumn keeps the header value it was given.
    this.reloadPopupItem.setText(J18N.tr("Reload"));
    this.deletePopupItem.setText(J18N.tr("Delete selected"));
    this.customExhibItem.setText(J18N.tr("Customize product exhibition..."));

    if (!constructorCall) {
      JTableHeader header = this.getTableHeader();
      TableColumnModel columns = header.getColumnModel();
      for (int col = 0; col <= COL_PRICE2; col++) {
        columns.getColumn(col).setHeaderValue(this.getModel().getColumnName(col));
      }
    }
  }

  /**
   * Seleciona o produto especificado na tabela.
   */
  public void selectProduct (Product product) {
    // indexOf gives a model index, which the sorter maps to the view row before selecting and
    // scrolling; a product not in the list leaves the selection unchanged.
    int modelIndex = this.getModel().indexOf(product);
    if (modelIndex != -1) {
      int viewIndex = this.convertRowIndexToView(modelIndex);
      this.setRowSelectionInterval(viewIndex, viewIndex);
      this.scrollRectToVisible(this.getCellRect(viewIndex, 0, true));
    }
  }

  /**
   * Retorna o produto que está na linha especificada da tabela.
   */
  public Product getProduct (int viewIndex) {
    // getSelectedRow returns -1 when nothing is selected, so getFirstSelectedProduct yields null
    // then.
    if (viewIndex == -1) {
      return null;
    }

    return this.getModel().getProduct(this.convertRowIndexToModel(viewIndex));
  }

  /**
   * Retorna o primeiro produto selecionado (na view) da tabela.
   */
  public Product getFirstSelectedProduct () {
    return this.getProduct(this.getSelectedRow());
  }

  /**
   * Retorna os produtos selecionados (na view) da tabela.
   */
  public List<Product> getSelectedProducts () {
    List<Product> products = new LinkedList<>();
    for (int row : this.getSelectedRows()) {
      products.add(this.getProduct(row));
    }

    return products;
  }

  /**
   * Deleta os produtos selecionados.
   */
  public void deleteSelected () {
    // getSelectedProducts collects every product before any deletion, so removing one row cannot
    // shift the indexes of those still to be deleted; each is then found again by barcode.
    for (Product product : this.getSelectedProducts()) {
      this.getModel().deleteProduct(product);
      Log.warningTag("DB", J18N.tr("Deleted product '%s'", product.getBarcode()));
    }
  }

  public void filterProducts(String searchString) {
    // A null or empty search leaves the list as it is rather than showing all products again.
    if (searchString != null && !searchString.isEmpty()) {
      this.getModel().filtroDeBusca(searchString);
    }
  }

  /*
  Retorna o tipo de ordenação requisitada pelo evento do sorter
   */
  enum ColumnSortRequest{ BARCODE_ASC, BARCODE_DESC, DESCRIPTION_ASC, DESCRIPTION_DESC, PRICE1_ASC, PRICE1_DESC, PRICE2_ASC, PRICE2_DESC }
  /**
   * Looks only at the first sort key. SortKey.equals compares column and order, so an ascending or
   * descending key on one of the four columns maps to its constant; an unsorted key or another
   * column yields null, and so does an empty key list, through the caught
   * IndexOutOfBoundsException.
   */
  public ColumnSortRequest getSortKeyValues(RowSorterEvent evt){
    try {
      if (evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_PRICE1, SortOrder.ASCENDING)) ||
              evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_PRICE1, SortOrder.DESCENDING))) {
        if (((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
          return ColumnSortRequest.PRICE1_ASC;
        }
        else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING)){
        return ColumnSortRequest.PRICE1_DESC;
          }
        else
          return null;
      }
      else if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_PRICE2, SortOrder.ASCENDING)) ||
              evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_PRICE2, SortOrder.DESCENDING))){
        if (((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
          return ColumnSortRequest.PRICE2_ASC;
        }
        else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING)){
          return ColumnSortRequest.PRICE2_DESC;
        }
        else
          return null;
      }

      else if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_BARCODE, SortOrder.ASCENDING)) ||
              evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_BARCODE, SortOrder.DESCENDING))){
        if (((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
          return ColumnSortRequest.BARCODE_ASC;
        }
        else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING)){
          return ColumnSortRequest.BARCODE_DESC;
        }
        else
          return null;
      }

      else if(evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_DESCRIPTION, SortOrder.ASCENDING)) ||
              evt.getSource().getSortKeys().get(0).equals(new RowSorter.SortKey(COL_DESCRIPTION, SortOrder.DESCENDING))){
        if (((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.ASCENDING)) {
          return ColumnSortRequest.DESCRIPTION_ASC;
        }
        else if(((RowSorter.SortKey) evt.getSource().getSortKeys().get(0)).getSortOrder().equals(SortOrder.DESCENDING)){
          return ColumnSortRequest.DESCRIPTION_DESC;
        }
        else
          return null;
      }
      else {
        return null;
      }
    }
    catch (IndexOutOfBoundsException e){
      // The message goes to standard output, and null makes the listener refresh the list.
      System.out.println(e.getMessage());
      return null;
    }
}

}
