/*
 * Shows an editable list of slides as a three-column Swing table: path, duration in seconds and
 * repetition count. SlideTableModel holds the live list of Slide objects and turns cell reads and
 * writes into Slide getter and setter calls. SlideTable picks an editor for each column, stripes
 * the rows, and turns the current contiguous selection into model calls that delete or move rows.
 * The path column is edited through a plain text field, or through a combo box backed directly by
 * a list once setPathList supplies one. Row sorting and column reordering are off, so view row and
 * column indices match the model indices those calls use.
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

public class SlideTable
        extends JTable
{
    private static final long serialVersionUID = 1L;

    public static class SlideTableModel
            extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        /**
         * Upper bound on rows; addSlide drops the oldest row once the list grows past it.
         */
        private static final int MAX_SIZE=254;
        private static final int COLUMN_COUNT=3;
                                                     
        /**
         * Column indices shared by the model and by SlideTable.getCellEditor; they match the
         * on-screen columns only because the table forbids column reordering.
         */
        public static final int COL_PATH_INDEX=0;
        public static final int COL_DURATION_INDEX=1;
        public static final int COL_REPETITION_INDEX=2;
        
        private static final String DEFAULT_PATH="";
        private static final int DEFAULT_DURATION=1;
        private static final int DEFAULT_REPETITIONS=1;
        
        /**
         * The caller's own list, not a copy: edits made in the table land in that list, and
         * getSlides hands the same list back.
         */
        private List<Slide> slides;
        
        
        /**
         * 
         * Create a table model with the default values.
         * 
         */
        public SlideTableModel()
        {
            this(new LinkedList<Slide>());
        }
        
        
        /**
         * 
         * Receive a list of Slide as initial data.
         * 
         * @param slides
         */
        public SlideTableModel(List<Slide> slides)
        {
            setData(slides);
        }
        
        
        /**
         * 
         * Updates the data.
         * 
         * @param slides New data.
         */
        public void setData(List<Slide> slides)
        {
            // Null is rejected up front because every other method dereferences the list without
            // checking it.
            if (slides==null)
                throw new IllegalArgumentException("Slides cannot be null");
            this.slides=slides;
            // A full data-changed event is used because the new list may have any number of rows.
            fireTableDataChanged();
        }
        
        
        @Override
        public Object getValueAt(int row, int column)
        {
            Slide slide=slides.get(row);
            switch(column)
            {
                case COL_PATH_INDEX:
                    return  slide.getMainFile();
                case COL_DURATION_INDEX:
                    return  slide.getDuration();
                case COL_REPETITION_INDEX:
                    return  slide.getRepetitions();
                default:
                    throw new IndexOutOfBoundsException();
            }
        }
        
        
        @Override
        public String getColumnName(int column)
        {
            switch(column)
            {
                case COL_PATH_INDEX:
                    return  J18N.tr("Path");
                case COL_DURATION_INDEX:
                    return  J18N.tr("Duration (seconds)");
                case COL_REPETITION_INDEX:
                    return  J18N.tr("Repetition");
                default:
                    throw new IndexOutOfBoundsException();
            }
        }
        
        
        @Override
        public int getColumnCount()
        {
            return COLUMN_COUNT;
        }
        

        @Override
        public int getRowCount()
        {
            return slides.size();
        }


        /**
         * The value must be a String for the path column and an Integer for the other two, or the
         * cast throws ClassCastException; an out-of-range row throws from List.get.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            Slide slide=slides.get(rowIndex);
            switch(columnIndex)
            {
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
            // Only the edited cell is reported as changed.
            fireTableCellUpdated(rowIndex,columnIndex);
        }
        
        
        /**
         * 
         * Add the specified slide at the end of the table.
         * 
         * @param slide The slide.
         */
        public void addSlide(Slide slide)
        {
            if (slide==null)
                throw new IllegalArgumentException("Slide cannot be null");
            slides.add(slide);
            // Example: with 254 rows, the new slide makes 255 > 254, so row 0 is removed and the
            // list is back to 254; every index shifts by one, so a full data-changed event
            // replaces the row-inserted event.
            if (slides.size()>MAX_SIZE)
            {
                slides.remove(0);
                fireTableDataChanged();
            }
            else
            {
                fireTableRowsInserted(slides.size()-1,slides.size()-1);
            }
        }
        
        
        /**
         * 
         * Add a empty slide at the end of the table.
         * 
         */
        public final void addRow()
        {
            addSlide(new Slide("","",
                                DEFAULT_DURATION,
                                DEFAULT_REPETITIONS));
        }

        
        /**
         * 
         * Removes one row.
         * 
         * @param index Index of the row.
         */
        public void removeRow(int index)
        {
            // An out-of-range index throws from the list before any event is fired.
            slides.remove(index);
            fireTableRowsDeleted(index,index);
        }
        
        
        /**
         * 
         * Removes {@code count} rows starting on specified {@code startRow} position
         * 
         * 
         * @param startRow Row position.
         * @param count Row count.
         */
        public void removeRows(int startRow,int count)
        {
            // Deletes at the same index count times because each removal shifts later rows up;
            // e.g. startRow 2 and count 3 remove the original rows 2, 3 and 4, each with its own
            // deletion event.
            for(int i=0;i<count;i++)
                removeRow(startRow);
        }
        
        
        /**
         * 
         * Return the slide list.
         * 
         * @return The slide list.
         */
        public List<Slide> getSlides()
        {
            return slides;
        }
        
        
        /**
         * 
         * Move block of rows to another position.
         * 
         * 
         * @param start Initial row.
         * @param end Final row.
         * @param to Destination position.
         */
        public void moveRow(int start,int end,int to)
        {
            // Only the list order is changed here; SlideTable.moveSelection then moves the
            // selection to follow the block.
            Util.move(slides,start,end,to);
        }
    }

    
    /**
     * Cell editor for the path column, working either as a free-text field or as a combo box over
     * a path list; in both modes a mouse needs a double click to start editing.
     */
    public static class PathEditor
            extends DefaultCellEditor
    {
        private static final long serialVersionUID = 1L;

        /**
         * The combo model reads size, elements and index lookups straight from pathList, so later
         * changes to that list show up without copying; row and column only feed the log message
         * below.
         */
        private static JComboBox<String>  getCombo(final List<String> pathList,int row, int column)
        {
            final JComboBox<String> combo=new JComboBox<>();
            
            
            combo.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent evt)
                {
                    myBox(evt);
                }

                protected void myBox(ActionEvent evt)
                {
                    if(combo.getSelectedItem()!=null)
                    {
                        // Takes the text after the first dot as the extension, e.g. "intro.mp4"
                        // gives "mp4"; for mp4 or mp3 entries it only prints a message to standard
                        // output and leaves the selection in place.
                        String ext = combo.getSelectedItem().toString().split("\\.")[1];
                        if(ext.equalsIgnoreCase("mp4")||ext.equalsIgnoreCase("mp3"))
                        {
                            System.out.println("Não se aplica : "+row+" - "+column);
                        }
                    }
                }
                
            });
            
            // Selection state still lives in DefaultComboBoxModel; only element access is
            // redirected to pathList.
            combo.setModel(new DefaultComboBoxModel<String>()
            {
            	private static final long serialVersionUID = 1L;

                @Override
                public String getElementAt(int index)
                {
                    return pathList.get(index);
                }

    
                @Override
                public int getIndexOf(Object anObject)
                {
                    System.out.println(anObject);
                    // Linear search with Objects.equals, so a null item matches a null entry;
                    // returns -1 when the item is absent.
                    for(int i=0;i<pathList.size();i++)
                    {
                        if (Objects.equals(anObject,pathList.get(i)))
                            return i;
                    }
                    return -1;
                }
    
    
                @Override
                public int getSize()
                {
                    return pathList.size();
                }
            });
            return combo;
        }
        
        
        public PathEditor(List<String> pathList,int row, int column)
        {
            super(getCombo(pathList,row,column));
        }
        
        
        /**
         * Text-field mode, built when no path list has been set.
         */
        public PathEditor()
        {
            super(new JTextField());
        }
        

        
        @Override
        public boolean isCellEditable(EventObject evt)
        {
            // Mouse clicks start editing only on a double click; keyboard and other events start
            // it at once.
            if (evt instanceof MouseEvent)
                return ((MouseEvent)evt).getClickCount() >= 2;
            else
                return true;
        }
    }
    
    
    /**
     * Separate spinner editors for the duration and repetition columns, each created once and
     * reused for every row.
     */
    private final NumberSpinnerEditor durationEditor=new NumberSpinnerEditor(1,0,60,1);
    private final NumberSpinnerEditor repetitionEditor=new NumberSpinnerEditor(1,0,60,1);
    /**
     * Null until setPathList is called; decides which PathEditor mode getPathEditor builds.
     */
    private List<String> pathList=null;
    /**
     * Built lazily and cached; setPathList clears it so the next edit rebuilds it from the new
     * list.
     */
    private PathEditor pathEditor=null;
    
    
    public SlideTable()
    {
        setModel(new SlideTableModel());
        // Ends cell editing when the table loses focus, so an edit in progress is not left
        // pending.
        putClientProperty("terminateEditOnFocusLost",true);
        // Column reordering and row sorting are off so view indices equal model indices, which
        // getCellEditor, deleteSelected and moveSelection depend on.
        getTableHeader().setReorderingAllowed(false);
        setAutoCreateRowSorter(false);
        setFillsViewportHeight(true);
        // A single interval keeps the selected rows contiguous.
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Runs on every selection change, including intermediate adjusting events.
                onSelection();
            }
        });
    }
    
    
    /**
     * Hook for subclasses; does nothing here.
     */
    protected void onSelection()
    {   
    }
    
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Every cell is editable at table level; the editor's own isCellEditable(EventObject)
        // still decides which events start editing.
        return true;
    }

    
    /**
     * Returns the cached editor or builds one: a text field when pathList is null, otherwise a
     * combo box over pathList.
     */
    private PathEditor getPathEditor(int row,int column)
    {
        if (pathEditor==null)
        {
            if (pathList==null)
                pathEditor=new PathEditor();
            else 
                pathEditor=new PathEditor(pathList,1,1);
        }
        return pathEditor;
    }
    
    
    public void setPathList(List<String> pathList)
    {
        this.pathList=pathList;
        this.pathEditor=null;
    }
    
    
    public List<String> getPathList()
    {
        return pathList;
    }
    
    
    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        // Chooses the editor by model column index; any other column throws
        // IndexOutOfBoundsException.
        switch(column)
        {
            case SlideTableModel.COL_PATH_INDEX:
                return getPathEditor(row,column);
            case SlideTableModel.COL_DURATION_INDEX:
                return durationEditor;
            case SlideTableModel.COL_REPETITION_INDEX:
                return repetitionEditor;
        }
        throw new IndexOutOfBoundsException();
    }
    
    
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c=super.prepareRenderer(renderer,row,column);
        // Selected rows keep the renderer's selection colours; other rows alternate, even rows
        // with the table background and odd rows with the look-and-feel's Button.background
        // colour.
        if (!isRowSelected(row))
            c.setBackground(row%2==0?getBackground():UIManager.getColor("Button.background"));
        return c;
    }
    
    
    /**
     * 
     * Add a empty slide at the end of the table.
     * 
     */
    public void addRow()
    {
        ((SlideTableModel)getModel()).addRow();
    }
    
   /**
    * 
    * Add the specified slide at the end of the table.
    * 
    * @param slide The slide.
    */
    public void addRow(Slide slide)
    {
        ((SlideTableModel)getModel()).addSlide(slide);
    }
    
    
    /**
     * 
     * Removes all selected slides.
     * 
     */
    public void deleteSelected()
    {
        // With a single-interval selection the rows are contiguous, so removing rows.length rows
        // at the first index removes exactly the selected rows.
        int[] rows=getSelectedRows();
        ((SlideTableModel)getModel()).removeRows(rows[0],rows.length);
    }
    
    
    /**
     * 
     * Move all selected slides.
     * 
     * A negative offset moves them up, a positive one moves them down.
     * 
     * @param offset Number of rows to move.
     */
    public void moveSelection(int offset)
    {
        SlideTableModel model=((SlideTableModel)getModel());
        int[] rows=getSelectedRows();
        // The move is refused if the block would leave the table; e.g. rows 3 to 5 with offset -4
        // give 3-4 = -1, so nothing happens.
        if ((rows[0]+offset)<0)
            return;
        if ((rows[rows.length-1]+offset)>(getRowCount()-1))
            return;
        // Moves the block that starts at rows[0] to rows[0]+offset, then selects the same number
        // of rows at the new position; e.g. rows 2 to 4 with offset 1 become rows 3 to 5.
        model.moveRow(rows[0],rows[rows.length-1],rows[0]+offset);
        setRowSelectionInterval(rows[0]+offset,rows[rows.length-1]+offset);
    }
    
    
    /**
     * 
     * Loads the specified data.
     * 
     * @param data  List of slides.
     */
    public void setData(List<Slide> data)
    {
        // Replaces the whole model; the new model wraps the given list directly, and a null list
        // throws IllegalArgumentException from SlideTableModel.setData.
        setModel(new SlideTableModel(data));
    }

    
    /**
     * 
     * Returns all data.
     * 
     * @return List of slides.
     */
    public List<Slide> getData()
    {
        // Returns the model's live list, including any edits made in the table.
        return((SlideTableModel)getModel()).getSlides();
    }
}
