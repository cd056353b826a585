/*
 * Builds a combo box listing every currency the Java runtime reports, sorted by ISO code, with an
 * optional blank "none" entry shown first under a caller-supplied label. The currency list is
 * built once per class load and shared by every instance. The model presents that shared list as a
 * read-only view, adding one virtual slot at index 0 when the none entry is on. The renderer shows
 * each currency as its code and the null slot as the none label.
 */
package br.com.alvonia.tc.server.gui.util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class CurrencyComboBox extends JComboBox<Currency> {

    /**
     * Shared by all instances and filled once in the static block below; the model's mutator
     * overrides do nothing, so its contents stay fixed.
     */
    private static final List<Currency> CURRENCY_LIST;

    static {
        Set<Currency> currencySet = Currency.getAvailableCurrencies();
        CURRENCY_LIST = new ArrayList<>();

        for (Currency currency : currencySet) {
            CURRENCY_LIST.add(currency);
        }
        
        // Sorting by currency code gives a stable alphabetical order, since the set from
        // getAvailableCurrencies has no defined order.
        Collections.sort(CURRENCY_LIST, new Comparator<Currency>() {
            @Override
            public int compare(Currency c1, Currency c2) {
                return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
            }
        });
    }

    /**
     * Shows a currency as its three-letter code rather than its toString form, and shows the null
     * item as the none label.
     */
    private static class CurrencyRenderer extends DefaultListCellRenderer {

        private final String noneItem;

        public CurrencyRenderer(String noneItem) {
            this.noneItem = noneItem;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel superComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null) {
                superComponent.setText(((Currency) value).getCurrencyCode());
            } else if (noneItem != null) {
                superComponent.setText(noneItem);
            }

            return superComponent;
        }
    }

    /**
     * Read-only view over CURRENCY_LIST; when noneIncluded is true every index is shifted by one
     * so that slot 0 holds null.
     */
    private static class CurrencyModel extends DefaultComboBoxModel<Currency> {

        private boolean noneIncluded = false;

        public void setNoneIncluded(boolean included) {
            this.noneIncluded = included;
        }

        public boolean isNoneIncluded() {
            return noneIncluded;
        }

        @Override
        public Currency getElementAt(int index) {
            // Example with noneIncluded true: index 0 yields null, index 1 is decremented to 0 and
            // yields the first sorted currency.
            if ((index == 0) && isNoneIncluded()) {
                return null;
            }

            if (isNoneIncluded()) {
                index--;
            }

            return CURRENCY_LIST.get(index);
        }

        @Override
        public int getIndexOf(Object anObject) {
            // A null lookup finds the none slot only when it is included; otherwise null is
            // reported as absent with -1.
            if ((anObject == null) && isNoneIncluded()) {
                return 0;
            } else if (anObject == null) {
                return -1;
            }

            return CURRENCY_LIST.indexOf(anObject);
        }

        @Override
        public int getSize() {
            // Counts the extra none slot, so with N currencies the box shows N + 1 rows when the
            // none entry is on.
            int delta = isNoneIncluded() ? 1 : 0;
            return CURRENCY_LIST.size() + delta;
        }

        /**
         * The mutators are no-ops, so callers cannot add or remove currencies from the fixed
         * shared list.
         */
        @Override
        public void addElement(Currency anObject) {
            // Do nothing
        }

        @Override
        public void insertElementAt(Currency anObject, int index) {
            // Do nothing
        }

        @Override
        public void removeAllElements() {
            // Do nothing
        }

        @Override
        public void removeElement(Object anObject) {
            // Do nothing
        }

        @Override
        public void removeElementAt(int index) {
            // Do nothing
        }
    }

    public CurrencyComboBox() {
        this(null);
    }

    public CurrencyComboBox(String noneItem) {
        CurrencyModel model = new CurrencyModel();
        // A non-null label both turns on the none slot in the model and is handed to the renderer
        // as its text, so the two stay in step.
        model.setNoneIncluded(noneItem != null);

        setModel(model);
        setRenderer(new CurrencyRenderer(noneItem));
    }
}
