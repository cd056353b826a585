/*
 * Shows an editable list of slides (main file path, duration, repetitions) in a Swing table and
 * keeps it in step with the list it edits. SlideTableModel wraps the caller's List<Slide>
 * directly, so every cell edit, insert, delete or move changes that list. SlideTable picks an
 * editor for each column: a shared spinner for the two number columns, and a lazily built
 * PathEditor for the path column that offers either a fixed choice list or free text. Column
 * reordering and row sorting are switched off, so view indices always equal model indices, which
 * deleteSelected and moveSelection depend on.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.bean.Slide;
import br.com.alvonia.tc.server.gui.util.NumberSpinnerEditor;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SlideTable extends JTable{
    
    /**
     * Table model backed by a List<Slide>; each row is one slide, and the three columns map to its
     * main file, duration and repetitions.
     */
    public static class SlideTableModel extends AbstractTableModel{
        
        /**
         * Upper bound on the row count, enforced only by addSlide; setData accepts longer lists
         * unchanged.
         */
        private static final int MAX_SIZE = 254;
        private static final int COLUMN_COUNT = 3;
        public static final int COL_PATH_INDEX = 0;
        public static final int COL_DURATION_INDEX = 1;
        public static final int COL_REPETITION_INDEX = 2;
        private static final String DEFAULT_PATH = "";
        private static final int DEFAULT_DURATION = 1;
        private static final int DEFAULT_REPETITIONS = 1;
        
        /**
         * The caller's list itself, not a copy, so edits made through the table are visible to
         * whoever passed it in.
         */
        private List<Slide> slides;
        
        public SlideTableModel(){
            this(new LinkedList<Slide>());
        }
        
        public SlideTableModel(List<Slide> slides){
            setData(slides);
        }
        
        /**
         * Rejects null so that later calls never have to check slides; after a swap the whole
         * table is told to reload its rows.
         */
        public void setData(List<Slide> slides){
            if(slides == null)
                throw new IllegalArgumentException("Slides cannot be null");
            this.slides = slides;
            fireTableDataChanged();
        }
        
        /**
         * Selecting the row before the column means a bad row index fails inside List.get, while a
         * bad column index throws IndexOutOfBoundsException.
         */
        @Override
        public Object getValueAt(int row, int column) {
            Slide slide = slides.get(row);
            switch (column) {
            case COL_PATH_INDEX:
                return slide.getMainFile();
            case COL_DURATION_INDEX:
                return slide.getDuration();
            case COL_REPETITION_INDEX:
                return slide.getRepetitions();
            default:
                throw new IndexOutOfBoundsException();
            }
        }
        
        @Override
        public String getColumnName(int column) {
            switch (column) {
            case COL_PATH_INDEX:
                return J18N.tr("Path");
            case COL_DURATION_INDEX:
                return J18N.tr("Duration (seconds)");
            case COL_REPETITION_INDEX:
                return J18N.tr("Repetition");
            default:
                throw new IndexOutOfBoundsException();
            }
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }
        
        @Override
        public int getRowCount() {
            return slides.size();
        }
        
        /**
         * Casts the value to the column's expected type: a String for the path, an Integer for
         * duration and repetitions, matching what the editors return. Only the edited cell is
         * repainted.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Slide slide = slides.get(rowIndex);
            switch (columnIndex) {
            case COL_PATH_INDEX:
                slide.setMainFile((String)aValue);
                break;
            case COL_DURATION_INDEX:
                slide.setDuration((Integer)aValue);
                break;
            case COL_REPETITION_INDEX:
                slide.setRepetitions((Integer)aValue);
                break;
            default:
                throw new IndexOutOfBoundsException();
            }
            
            fireTableCellUpdated(rowIndex, columnIndex);
        }
        
        /**
         * Appends at the end; once the list grows past MAX_SIZE the oldest slide (index 0) is
         * dropped. For example, 254 slides plus one gives 255, so index 0 is removed and 254
         * remain. Because a row was both inserted and deleted, a full data-changed event is fired
         * instead of a single insert event.
         */
        public void addSlide(Slide slide){
            if(slide == null)
                throw new IllegalArgumentException("Slide cannot be null");
            slides.add(slide);
            
            // Erase the first element
            if(slides.size() > MAX_SIZE){
                slides.remove(0);
                fireTableDataChanged();
            }
            else
                fireTableRowsInserted(slides.size()-1, slides.size()-1);
        }
        
        /**
         * Appends a blank slide: empty path for both string arguments, duration 1, repetitions 1.
         */
        public final void addRow(){
            addSlide(new Slide(DEFAULT_PATH, DEFAULT_PATH, DEFAULT_DURATION, DEFAULT_REPETITIONS));
        }
        
        public void removeRow(int index){
            slides.remove(index);
            fireTableRowsDeleted(index, index);
        }
        
        /**
         * Removes at the same index count times, because every removal shifts the following rows
         * up. With start 2 and count 3, the original rows 2, 3 and 4 are removed.
         */
        public void removeRows(int start, int count){
            for(int i = 0; i < count; i++)
                removeRow(start);
        }
        
        /**
         * Returns the live backing list, not a snapshot.
         */
        public List<Slide> getSlides(){
            return slides;
        }
        
        /**
         * Delegates the reordering of the rows between start and end to Util.move; no table event
         * is fired here.
         */
        public void moveRow(int start, int end, int to){
            Util.move(slides, start, end, to);
        }
        
    }
    
    /**
     * Cell editor for the path column: either a combo box over a given list of paths, or a plain
     * text field for free input.
     */
    public static class PathEditor extends DefaultCellEditor{
        
        /**
         * Builds the combo whose model reads straight from pathList, so the choices always reflect
         * that list's current contents.
         */
        private static JComboBox<String> __getCombo(final List<String> pathList,
                final int row, final int column){
            final JComboBox<String> combo = new JComboBox<>();
            combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    myBox(evt);
                }
                // Takes the text after the last dot as the extension and ignores items that have
                // no dot; for mp3 or mp4 it only prints the row and column to the console.
                protected void myBox(ActionEvent evt) {
                    if(combo.getSelectedItem() != null) {
                        String[] parts = combo.getSelectedItem().toString().split("\\.");
                        if(parts.length < 2)
                            return;
                        String ext = parts[parts.length - 1];
                        if(ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("mp3")) {
                            System.out.println("Não se aplica : " + row + " - " + column);
                        }
                    }
                    
                }
            });
            // Overrides element lookup, size and index search so the combo reads pathList instead
            // of the model's own (empty) storage; getIndexOf compares with Objects.equals, so a
            // null item is matched too.
            combo.setModel(new DefaultComboBoxModel<String>(){
                @Override
                public String getElementAt(int index) {
                    return pathList.get(index);
                }
                @Override
                public int getIndexOf(Object anObject) {
                    System.out.println(anObject);
                    for(int i = 0; i < pathList.size(); i++)
                        if(Objects.equals(anObject, pathList.get(i)))
                            return i;
                    return -1;
                }
                @Override
                public int getSize() {
                    return pathList.size();
                }
            });
            return combo;
        }
        
        public PathEditor(List<String> pathList, int row, int column) {
            super(__getCombo(pathList, row, column));
        }
        
        /**
         * Free-text variant, used when no path list has been set.
         */
        public PathEditor(){
            super(new JTextField());
        }

        /**
         * A mouse click opens the editor only on a double click; key presses and any other events
         * start editing at once.
         */
        @Override
        public boolean isCellEditable(EventObject evt) {
            if (evt instanceof MouseEvent) {
                return ((MouseEvent) evt).getClickCount() >= 2;
            }
            return true;
        }
        
    }
    
    /**
     * One editor instance for each number column, shared by every row of that column.
     */
    private final NumberSpinnerEditor durationEditor = 
            new NumberSpinnerEditor(1, 0, 60, 1);
    private final NumberSpinnerEditor repetitionEditor =
            new NumberSpinnerEditor(1, 0, 60, 1);
    /**
     * Both start as null; pathEditor is built on first use from pathList and cleared whenever
     * pathList changes.
     */
    private List<String> pathList = null;
    private PathEditor pathEditor = null;
    
    public SlideTable() {
        setModel(new SlideTableModel());
        // Makes the table end an open cell edit when it loses focus, so a half-typed value is not
        // left in an open editor.
        putClientProperty("terminateEditOnFocusLost", true);
        // Fixed column order keeps view column indices equal to the model's COL_* constants that
        // getCellEditor switches on.
        getTableHeader().setReorderingAllowed(false);
        // With no sorter, view row indices are model row indices, so selected rows can be passed
        // straight to the model.
        setAutoCreateRowSorter(false);
        setFillsViewportHeight(true);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        
        // Forwards every selection change, including intermediate adjusting events, to the
        // onSelection hook.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onSelection();
            }
        });
    }
    
    /**
     * Empty hook for subclasses that want to react to selection changes.
     */
    protected void onSelection(){
    }

    /**
     * Every cell is reported as editable; whether a mouse click starts editing is decided by each
     * editor's own isCellEditable.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        System.out.println(row + " - " + pathList);
        return true;
    }
    
    /**
     * Builds the path editor once and then returns the cached instance until setPathList resets
     * it. A null pathList gives the free-text editor.
     */
    private PathEditor __getPathEditor(final int row, final int column){
        if(pathEditor == null){
            if(pathList == null)
                pathEditor = new PathEditor();
            else
                pathEditor = new PathEditor(pathList, 1, 1);
        }
        return pathEditor;
    }
    
    /**
     * Set the specific list of paths that can be inserted in Path cell editor.
     * @param pathList List of paths or null to enable user free text edition.
     */
    public void setPathList(List<String> pathList){
        this.pathList = pathList;
        // Dropping the cached editor makes the next path edit build a new one that matches the new
        // list, or a text field if the list is null.
        pathEditor = null;
    }
    
    public List<String> getPathList(){
        return pathList;
    }

    /**
     * Uses the column index alone to pick the editor; the row argument only reaches the
     * path-editor factory.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        switch (column) {
        case SlideTableModel.COL_PATH_INDEX:
            return __getPathEditor(row, column);
        case SlideTableModel.COL_DURATION_INDEX:
            return durationEditor;
        case SlideTableModel.COL_REPETITION_INDEX:
            return repetitionEditor;
        default:
            throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Stripes unselected rows: even rows keep the table background and odd rows use the
     * look-and-feel's button background. For example, row 3 gets the button colour, while selected
     * rows keep the selection colour set by the superclass.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row,
            int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (!isRowSelected(row)) {
            c.setBackground(row % 2 == 0 ? getBackground() : UIManager
                            .getColor("Button.background"));
        }
        return c;
    }
    
    public void addRow(){
        ((SlideTableModel)getModel()).addRow();
    }
    
    public void addRow(Slide slide){
        ((SlideTableModel)getModel()).addSlide(slide);
    }
    
    /**
     * Relies on at least one selected row; single-interval selection makes the selected rows
     * contiguous, so removing rows.length rows from the first index covers exactly the selection.
     */
    public void deleteSelected(){
        int[] rows = getSelectedRows();
        ((SlideTableModel)getModel()).removeRows(rows[0], rows.length);
    }
    
    /**
     * Shifts the contiguous selection by offset and does nothing if any row would leave the table.
     * With rows 2 to 4 selected, an offset of -1 moves them to 1 to 3 and selects that range
     * again, so the selection follows the moved slides.
     */
    public void moveSelection(int offset){
        SlideTableModel model = (SlideTableModel) getModel();
        int[] rows = getSelectedRows();
        if(rows[0] + offset < 0)
            return;
        if(rows[rows.length-1] + offset > getRowCount()-1)
            return;
        model.moveRow(rows[0], rows[rows.length-1], rows[0] + offset);
        setRowSelectionInterval(rows[0] + offset, rows[rows.length-1] + offset);
    }
    
    /**
     * Installs a fresh model around the given list, which the table then edits directly; a null
     * list makes the model constructor throw IllegalArgumentException.
     */
    public void setData(List<Slide> data){
        setModel(new SlideTableModel(data));
    }
    
    public List<Slide> getData(){
        return ((SlideTableModel)getModel()).getSlides();
    }

}
