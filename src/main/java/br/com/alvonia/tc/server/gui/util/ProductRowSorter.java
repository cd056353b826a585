package br.com.alvonia.tc.server.gui.util;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Row sorter of the product table. Clicking a column header only changes the sort keys (and the
 * arrow shown in the header) and notifies the RowSorterListeners; the table's listener then
 * reorders the product list in the model itself. The view therefore always shows the rows in model
 * order, and this sorter never reorders them.
 */
public class ProductRowSorter extends TableRowSorter<TableModel> {

    public ProductRowSorter(TableModel model) {
        super(model);
    }

    /**
     * toggleSortOrder still sets the sort keys and fires sortOrderChanged before calling sort, and
     * that event drives the model reorder.
     */
    @Override
    public void sort() {
        // The model is already in the requested order; view and model indices stay the same.
    }
}
