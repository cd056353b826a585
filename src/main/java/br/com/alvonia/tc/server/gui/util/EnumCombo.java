/*
 * Offers combo boxes, table renderers and table editors for a single enum type, each showing a
 * constant by the translation J18N.tr returns for its name. The combo's model builds its own list
 * of the enum's constants, sorted by that translated text rather than by declaration order. The
 * table editor wraps one such combo, starts editing on a double click, and reads its selected item
 * back as the cell value. The combo needs the enum class before its model is built, because the
 * model reads the constants through getEnumClass.
 */
package br.com.alvonia.tc.server.gui.util;

import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EnumCombo<E extends Enum<?>> extends JComboBox<E> {

    /**
     * Expects every cell value to be an enum constant, since the value is cast to Enum before its
     * name is translated.
     */
    public static class EnumCellRenderer<E extends Enum<?>> extends DefaultTableCellRenderer {

        @Override
        protected void setValue(Object value) {
            setText(J18N.tr(((Enum<?>) value).name()));
        }
    }

    public static class EnumCellEditor<E extends Enum<?>> extends DefaultCellEditor {

        public EnumCellEditor(Class<E> enumClass) {
            super(new EnumCombo<E>(enumClass));
            // Editing starts only on a double click, so a single click still just selects the row.
            setClickCountToStart(2);
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) anEvent;
                // The context-menu key is kept from opening the editor; every other event, key or
                // not, goes through the default rule.
                if (keyEvent.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                    return false;
                } else {
                    return super.isCellEditable(anEvent);
                }
            }

            return super.isCellEditable(anEvent);
        }

        @SuppressWarnings("unchecked")
        private EnumCombo<E> getCombo() {
            return (EnumCombo<E>) getComponent();
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the enum constant itself rather than its display text, so the table model
            // receives a typed value.
            return getCombo().getSelectedItem();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            EnumCombo<E> combo = getCombo();
            // Preselects the cell's current constant so that the combo opens on the existing
            // value.
            combo.setSelectedItem(value);
            return combo;
        }
    }

    /**
     * Inner (non-static) class, so it renders with the same translation used to sort the model.
     */
    private class EnumListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            JLabel superComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null) {
                superComponent.setText(J18N.tr(((Enum<?>) value).name()));
            }

            return superComponent;
        }
    }

    /**
     * Inner (non-static) class: its constructor reads the owning combo's enumClass, which must
     * already be set when the model is created.
     */
    private class EnumModel extends DefaultComboBoxModel<E> {

        private final List<E> enumList;

        public EnumModel() {
            enumList = new ArrayList<E>();

            for (E e : getEnumClass().getEnumConstants()) {
                enumList.add(e);
            }

            // Sorts by translated text, so the order shown can change with the active language;
            // constants whose names translate to the same text compare as equal and keep their
            // original order.
            Collections.sort(enumList, new Comparator<E>() {
                @Override
                public int compare(E e1, E e2) {
                    String e1Name = J18N.tr(e1.name());
                    String e2Name = J18N.tr(e2.name());

                    return e1Name.compareTo(e2Name);
                }
            });
        }

        /**
         * Unlike CurrencyComboBox, the mutators change the backing list, so entries can be added
         * or removed after construction.
         */
        @Override
        public void addElement(E anObject) {
            enumList.add(anObject);
        }

        @Override
        public E getElementAt(int index) {
            return enumList.get(index);
        }

        @Override
        public int getIndexOf(Object anObject) {
            return enumList.indexOf(anObject);
        }

        @Override
        public int getSize() {
            return enumList.size();
        }

        @Override
        public void insertElementAt(E anObject, int index) {
            enumList.add(index, anObject);
        }

        @Override
        public void removeAllElements() {
            enumList.clear();
        }

        @Override
        public void removeElement(Object anObject) {
            enumList.remove(anObject);
        }

        @Override
        public void removeElementAt(int index) {
            enumList.remove(index);
        }
    }
    private final Class<E> enumClass;

    public EnumCombo(Class<E> enumClass) {
        if (enumClass == null) {
            throw new IllegalArgumentException("Missing enum class");
        }

        // Assigned before setModel, because EnumModel's constructor calls getEnumClass and would
        // otherwise find null.
        this.enumClass = enumClass;

        setModel(new EnumModel());
        setRenderer(new EnumListCellRenderer());
    }

    public Class<E> getEnumClass() {
        return enumClass;
    }
}
