package br.com.alvonia.tc.server.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits whole numbers with a spinner limited to [minimum, maximum]. The
 * edited value is handed back to the model as an Integer.
 */
public class NumberSpinnerEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * The value only matters if the editor is serialized along with the table.
     */
    private static final long serialVersionUID = 1L;

    private final SpinnerNumberModel spinnerModel;
    private final JSpinner spinner;
    private final JFormattedTextField textField;
    private final int defaultValue;

    /**
     * @param value   value shown when the cell holds no number
     * @param minimum smallest accepted value
     * @param maximum largest accepted value
     * @param step    amount added or removed by the spinner arrows
     */
    public NumberSpinnerEditor(int value, int minimum, int maximum, int step) {
        this.defaultValue = value;
        this.spinnerModel = new SpinnerNumberModel(value, minimum, maximum, step);
        this.spinner = new JSpinner(spinnerModel);
        // The spinner's number editor is a JSpinner.DefaultEditor, so the cast holds and gives
        // access to the text field that receives typed input.
        this.textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        // With no border of its own the field sits flush inside the table cell.
        this.textField.setBorder(null);

        // Enter in the text field ends the edit, as it does in the table's default editors.
        textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Numbers of any type (the exhibition table holds shorts) are edited as ints.
        final int number = (value instanceof Number) ? ((Number) value).intValue() : defaultValue;
        // One model serves every cell, so each edit starts from the cell's own value, not from the
        // previous edit.
        spinnerModel.setValue(number);
        return spinner;
    }

    @Override
    public Object getCellEditorValue() {
        // The model may hold any Number after a commit; intValue makes the table always receive an
        // Integer.
        return ((Number) spinnerModel.getValue()).intValue();
    }

    /**
     * A mouse click starts editing only on a double click; keyboard and programmatic edits start
     * at once.
     */
    @Override
    public boolean isCellEditable(EventObject evt) {
        if (evt instanceof MouseEvent) {
            return ((MouseEvent) evt).getClickCount() >= 2;
        }
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Text typed without Enter is only in the field; committing here stops it being lost
            // when the edit ends by a click elsewhere.
            spinner.commitEdit();
        } catch (ParseException e) {
            // Text that is not a number in range is dropped; the last valid value is kept.
            textField.setValue(spinnerModel.getValue());
        }
        // The superclass fires editingStopped, which makes the table read getCellEditorValue, and
        // returns true.
        return super.stopCellEditing();
    }
}
