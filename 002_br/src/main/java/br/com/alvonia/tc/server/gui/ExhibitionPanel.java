/*
 * Swing editor for where and how a product's fields appear on one terminal type's screen. A
 * seven-column table edits position, font, size and colors for each field, and a few controls edit
 * background color, media type and media path. load(...) pushes an Exhibition into the table
 * (which keeps a clone) and the controls; getGuiData() writes the control values back into that
 * same cloned Exhibition and returns it. Every table edit, file pick, color pick or media-type
 * change ends in onGuiChange(), a no-op hook the owner overrides. The terminal type is fixed at
 * construction; __init and the media-type listener use it to choose which media types are offered
 * and which controls are visible.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.customer.GenerateImage;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Exhibition.MediaType;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.gui.util.ButtonRenderer;
import br.com.alvonia.tc.server.gui.util.EnumCombo;
import br.com.alvonia.tc.server.gui.util.NamedColorChooser;
import br.com.alvonia.tc.server.gui.util.NumberSpinnerEditor;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.FileUtilities;
import br.com.alvonia.tc.server.util.NamedColor;
import br.org.mivenia.j18n.J18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

/**
 * Each instance serves one terminal type, chosen in the constructor. Owners override onGuiChange
 * to react to edits, call load to fill the panel, and read it back through getGuiData, isGuiValid
 * and the small getters near the end.
 */
@SuppressWarnings({"visibility"})
public class ExhibitionPanel extends JPanel 
{
	private String timeExib;
	/** classe pra gerar imagens temporárias */
	GenerateImage gImage;
	/** classe pra arquivos temporários */
	FileUtilities tempFile = new FileUtilities();
	/** path do diretório base do cliente (temporário) **/
	final File baseDir = tempFile.getTemporaryCustomer();

	// JTable bound to its own ExhibitionTableModel that picks a cell editor per column, depending
	// on the terminal type given to load; model edits are forwarded to its onEdit hook.
	public static class ExhibitionTable extends JTable 
	{
		/**
		 * One row per ExhibitionParam of the loaded Exhibition, plus an optional "not found" row;
		 * the columns are that param's properties, and column 0 is a read-only label.
		 */
		public static class ExhibitionTableModel extends DefaultTableModel 
		{
			/**
			 * Replaced by a clone on every load, so edits change this copy and never the caller's
			 * object; getExhibition hands out this live copy.
			 */
			public Exhibition exhibition = new Exhibition();
			
			/**
			 * These indices are shared by getColumnName, getValueAt, setValueAt, editableMap and
			 * ExhibitionTable.getCellEditor, so they must stay in step across all of them.
			 */
			public final static int COL_PROPERTY      = 0;
			public final static int COL_X             = 1;
			public final static int COL_Y             = 2;
			public final static int COL_FONT          = 3;
			public final static int COL_FONT_SIZE     = 4;
			public final static int COL_FOREGROUND    = 5;
			public final static int COL_BACKGROUND    = 6;

			/*
			 * ORDEM EM QUE APARECEM OS PARAMETROS
			 * DE EXIBICAO DE ACORDO COM A IMAGEM
			 * DA TELA.
			 * 
			 * DESCRICAO DO PRODUTO, CODIGO DE BARRAS,
			 * LABEL DE PRECO 1, PRECO 1, LABEL DE PRECO 2
			 * E PRECO 2. 
			 */
			public static final int ROW_DESCRIPTION  = 0;
			public static final int ROW_BARCODE      = 1;
			public static final int ROW_LABEL1       = 2;
			public static final int ROW_PRICE1       = 3;
			public static final int ROW_LABEL2       = 4;
			public static final int ROW_PRICE2       = 5;
			/**
			 * This row exists only while notFoundExhibParam is non-null, because getRowCount then
			 * returns 7 instead of 6.
			 */
			public static final int ROW_NOT_FOUND    = 6;
			
			/**
			 * Editability is per column only; the row never matters. The constructor fills all
			 * seven keys.
			 */
			private final Map<Integer, Boolean> editableMap = new LinkedHashMap<>();
			/**
			 * Starts as a fresh object, so a new table shows 7 rows until load passes null.
			 */
			private ExhibitionParam notFoundExhibParam = new ExhibitionParam();
			
			public ExhibitionTableModel() 
			{
				// define quais colunas são editáveis
				editableMap.put(COL_PROPERTY,   false);
				editableMap.put(COL_X,          true);
				editableMap.put(COL_Y,          true);
				editableMap.put(COL_FONT,       true);
				editableMap.put(COL_FONT_SIZE,  true);
				editableMap.put(COL_FOREGROUND, true);
				editableMap.put(COL_BACKGROUND, true);
			}
			
			/**
			 * Unboxes the map value, so it relies on the constructor having put every index 0..6;
			 * any other index has no entry and fails with a NullPointerException.
			 */
			private boolean __isColEditable(final int colIndex) 
			{
				return editableMap.get(colIndex);
			}
			
			/**
			 * Rejects indices outside 0..6. Firing a structure change makes the JTable rebuild its
			 * columns, which discards width limits set on the old column model, such as those set
			 * by mudaTabelaPadraoBPG2.
			 */
			public void setColEditable(final int colIndex, final boolean editable) 
			{
				if((colIndex < 0) || (colIndex >= getColumnCount())) throw new IndexOutOfBoundsException();
				editableMap.put(colIndex, editable);
				fireTableStructureChanged();
			}
			
			/**
			 * The exhibition must be non-null, since it is cloned unconditionally; a null
			 * notFoundExhibParam is kept as null and drops the table to 6 rows. Both are cloned so
			 * that editing never touches the caller's objects.
			 */
			public void load(final Exhibition exhibition, final ExhibitionParam notFoundExhibParam)
			{
				this.exhibition = exhibition.clone();
				this.notFoundExhibParam = (notFoundExhibParam != null) ? notFoundExhibParam.clone() : null;
				fireTableDataChanged();
			}
			
			@Override
			public int getRowCount()
			{
				// For example, loading with a null not-found param gives 6 rows (indices 0..5);
				// any non-null value gives 7, adding ROW_NOT_FOUND at index 6.
				return (notFoundExhibParam == null) ? 6 : 7;
			}

			@Override
			public int getColumnCount()
			{
				return 7;
			}

			@Override
			public String getColumnName(int column)
			{
				// Column titles come from this switch, not from DefaultTableModel's own column
				// list; only X and Y are left untranslated.
				switch(column)
				{
					case COL_PROPERTY: return J18N.tr("Property");
					case COL_X: return "X";
					case COL_Y: return "Y";
					case COL_FONT: return J18N.tr("Font");
					case COL_FONT_SIZE: return J18N.tr("Font size");
					case COL_FOREGROUND: return J18N.tr("Foreground");
					case COL_BACKGROUND: return J18N.tr("Background");
					
					default : throw new IndexOutOfBoundsException(String.format("col: %d", column));
				}
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				return __isColEditable(column);
			}
			
			/**
			 * Returns the live param objects of the cloned exhibition, so setters called on them
			 * change the model directly. Row 6 yields the not-found param.
			 */
			private ExhibitionParam __getExhibitionParam(final int row) 
			{
				switch(row)
				{
					case ROW_DESCRIPTION: return exhibition.getDescription();
					case ROW_BARCODE: return exhibition.getBarcode();
					case ROW_LABEL1: return exhibition.getLabel1();
					case ROW_PRICE1: return exhibition.getPrice1();
					case ROW_LABEL2: return exhibition.getLabel2();
					case ROW_PRICE2: return exhibition.getPrice2();
					case ROW_NOT_FOUND: return notFoundExhibParam;
					
					default : throw new IndexOutOfBoundsException(String.format("row: %d", row));
				}
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				// Column 0 holds a translated row label instead of data; filterTable matches its
				// regex against these labels.
				if(column == COL_PROPERTY) {
					switch(row) {
						case ROW_DESCRIPTION: return J18N.tr("Description");
						case ROW_BARCODE: return J18N.tr("Barcode");
						case ROW_LABEL1: return J18N.tr("Label 1");
						case ROW_PRICE1: return J18N.tr("Price 1");
						case ROW_LABEL2: return J18N.tr("Label 2");
						case ROW_PRICE2: return J18N.tr("Price 2");
						case ROW_NOT_FOUND: return J18N.tr("NOT FOUND");
						
						default : throw new IndexOutOfBoundsException(String.format("row: %d, col: %d", row, column));
					}
				}
				
				final ExhibitionParam exhibitionParam = __getExhibitionParam(row);
				// When a row's param object is null, every data cell of that row shows empty.
				if(exhibitionParam == null) return null;
				switch(column) {
					case COL_X: return exhibitionParam.getX();
					case COL_Y: return exhibitionParam.getY();
					case COL_FONT: return exhibitionParam.getFont();
					case COL_FONT_SIZE: return exhibitionParam.getFontSize();
					case COL_FOREGROUND: return exhibitionParam.getFgColor();
					case COL_BACKGROUND: return exhibitionParam.getBgColor();
					
					default : throw new IndexOutOfBoundsException(String.format("row: %d, col: %d", row, column));
				}
			}

			@Override
			public void setValueAt(Object aValue, int row, int column)
			{
				// Numeric columns accept any Number and narrow it to short, so an input of 70000
				// is stored as 4464 (70000 − 65536). Font takes a String and both color columns
				// take a NamedColor, which matches the editors chosen in getCellEditor.
				final ExhibitionParam exhibitionParam = __getExhibitionParam(row);
				switch (column)
				{
					case COL_X: exhibitionParam.setX(((Number)aValue).shortValue()); break;
					case COL_Y: exhibitionParam.setY(((Number)aValue).shortValue()); break;
					case COL_FONT: exhibitionParam.setFont((String)aValue); break;
					case COL_FONT_SIZE: exhibitionParam.setFontSize(((Number)aValue).shortValue()); break;
					case COL_FOREGROUND: exhibitionParam.setFgColor((NamedColor)aValue); break;
					case COL_BACKGROUND: exhibitionParam.setBgColor((NamedColor)aValue); break;
					default: super.setValueAt(aValue, row, column);
				}
				// Runs after every write, including the super fallback, so the panel hears about
				// each change.
				onEdit();
			}
			
			/**
			 * Resets one cell instead of writing a value: numbers become 0, the font becomes an
			 * empty name and both colors become NamedColor.BLUE, and then the same onEdit
			 * notification follows.
			 */
			public void setValueAtNull(int row, int column)
			{
				final ExhibitionParam exhibitionParam = __getExhibitionParam(row);
				switch (column)
				{
					case COL_X: exhibitionParam.setX(Integer.valueOf(0).shortValue()); break;
					case COL_Y: exhibitionParam.setY(Integer.valueOf(0).shortValue()); break;
					case COL_FONT: exhibitionParam.setFont(""); break;
					case COL_FONT_SIZE: exhibitionParam.setFontSize(Integer.valueOf(0).shortValue()); break;
					case COL_FOREGROUND: exhibitionParam.setFgColor(NamedColor.BLUE); break;
					case COL_BACKGROUND: exhibitionParam.setBgColor(NamedColor.BLUE); break;
					default: super.setValueAt(null, row, column);
				}
				onEdit();
			}
			
			/**
			 * The returned object is the model's working copy, so later edits keep showing in it
			 * and GuiData writes into it as well.
			 */
			public Exhibition getExhibition()
			{
				return exhibition;
			}
			
			public ExhibitionParam getNotFoundExhibitionParam()
			{
				return notFoundExhibParam;
			}
			
			/**
			 * No-op here; ExhibitionTable's anonymous model overrides it to forward to the table's
			 * own onEdit.
			 */
			protected void onEdit() {}
		}

		/**
		 * Static, so a single editor instance is shared by every ExhibitionTable for X and Y until
		 * a load supplies a terminal type.
		 */
		private static final NumberSpinnerEditor DEFAULT_NUMBER_SPINNER_EDITOR = new NumberSpinnerEditor(-1, -1, Integer.MAX_VALUE, 1);
		/**
		 * Built once in the static block below from a fixed list of font file names; getCellEditor
		 * returns it for terminal types other than TC_508 and TC_504.
		 */
		@SuppressWarnings("serial")
		private final static DefaultCellEditor DEFAULT_FONT_EDITOR;
		static {
			final DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>(new String[]{"c0583bt_.pfb","c0611bt_.pfb","c0632bt_.pfb","c0633bt_.pfb","c0648bt_.pfb","c0649bt_.pfb",
					 "courbi.pfa","courb.pfa","couri.pfa","cour.pfa","cursor.pfa","DejaVuSans-BoldOblique.ttf","DejaVuSans-Bold.ttf","DejaVuSansMono-BoldOblique.ttf","DejaVuSansMono-Bold.ttf",
					 "DejaVuSansMono-Oblique.ttf","DejaVuSansMono.ttf","DejaVuSans-Oblique.ttf","DejaVuSans.ttf","DejaVuSerif-BoldOblique.ttf","DejaVuSerif-Bold.ttf","DejaVuSerif-Oblique.ttf",
					 "DejaVuSerif.ttf","fixed_120_50.qpf","fixed_70_50.qpf","helvetica_100_50i.qpf","helvetica_100_50.qpf","helvetica_100_75i.qpf","helvetica_100_75.qpf","helvetica_120_50i.qpf",
					 "helvetica_120_50.qpf","helvetica_120_75i.qpf","helvetica_120_75.qpf","helvetica_140_50i.qpf","helvetica_140_50.qpf","helvetica_140_75i.qpf","helvetica_140_75.qpf","helvetica_180_50i.qpf",
					 "helvetica_180_50.qpf","helvetica_180_75i.qpf","helvetica_180_75.qpf","helvetica_240_50i.qpf","helvetica_240_50.qpf","helvetica_240_75i.qpf","helvetica_240_75.qpf","helvetica_80_50i.qpf",
					 "helvetica_80_50.qpf","helvetica_80_75i.qpf","helvetica_80_75.qpf","japanese_230_50.qpf","l047013t.pfa","l047016t.pfa","l047033t.pfa","l047036t.pfa","l048013t.pfa",
					 "l048016t.pfa","l048033t.pfa","l048036t.pfa","l049013t.pfa","l049016t.pfa","l049033t.pfa","l049036t.pfa","micro_40_50.qpf","SWZ721MI.TTF","swz721m.ttf",            	 
					 "unifont_160_50.qpf","UTBI____.pfa","UTB_____.pfa","UTI_____.pfa","UTRG____.pfa","VeraBd.ttf","VeraBI.ttf","VeraIt.ttf","VeraMoBd.ttf","VeraMoBI.ttf",                 	 
					 "VeraMoIt.ttf","VeraMono.ttf","VeraSeBd.ttf","VeraSe.ttf","Vera.ttf"}); 
			// A JComboBox is not editable by default, so only listed names can be chosen.
			final JComboBox<String> comboBox = new JComboBox<String>();
			comboBox.setModel(comboBoxModel);
			DEFAULT_FONT_EDITOR = new DefaultCellEditor(comboBox);
		}

		/**
		 * Routes model edits to ExhibitionTable.onEdit, which the panel overrides to call
		 * onGuiChange.
		 */
		private final ExhibitionTableModel model = new ExhibitionTableModel() 
		{
			@Override
			protected void onEdit()
			{
				ExhibitionTable.this.onEdit();
			}
			
			// Declared only in this anonymous subclass, so it cannot be reached through the
			// ExhibitionTableModel type; it forwards to onEdit in the same way.
			protected void onEditNull()
			{
				ExhibitionTable.this.onEdit();
			}
		};
		
		/**
		 * Font size is limited to the spinner's range regardless of terminal type.
		 */
		private final NumberSpinnerEditor fontSizeEditor = new NumberSpinnerEditor(1, 1, 72, 1);
		/**
		 * A single instance serves both color columns.
		 */
		private final ButtonRenderer.ButtonColorEditor colorEditor = new ButtonRenderer.ButtonColorEditor(new JCheckBox());
		
		/**
		 * Null until the first load with a type; load rebuilds the X and Y editors only when this
		 * changes.
		 */
		private TerminalType terminalType;
		private NumberSpinnerEditor xEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
		private NumberSpinnerEditor yEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
		
		/**
		 * terminateEditOnFocusLost stops an edit in progress when focus leaves the table, so a
		 * typed value reaches setValueAt before, for example, Preview reads the exhibition. Column
		 * reordering is off because getCellEditor switches on view column indices directly, which
		 * equal model indices only while columns stay in place. The viewport is sized from the
		 * preferred size of the fresh 7-row table.
		 */
		public ExhibitionTable() 
		{
			setModel(model);
			putClientProperty("terminateEditOnFocusLost", true);
			getTableHeader().setReorderingAllowed(false);
			setAutoCreateRowSorter(false);
			setPreferredScrollableViewportSize(getPreferredSize());
		    setFillsViewportHeight(true);
		    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		public Exhibition getExhibition()
		{
			return model.getExhibition();
		}
		
		public ExhibitionParam getNotFoundExhibitionParam()
		{
			return model.getNotFoundExhibitionParam();
		}
		
		public TerminalType getTerminalType() 
		{
			return this.terminalType;
		}

		/**
		 * Objects.equals handles null on both sides, so repeated loads with the same type keep the
		 * current editor instances. A null type restores the shared default editors; otherwise X
		 * is bounded by the display width and Y by the display height.
		 */
		public void load(TerminalType terminalType, Exhibition exhibition, final ExhibitionParam notFoundExhibitionParam) 
		{
			model.load(exhibition, notFoundExhibitionParam);
			if(!Objects.equals(this.terminalType, terminalType)) {
				if(terminalType == null) {
					this.xEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
					this.yEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
				} else {
					this.xEditor = new NumberSpinnerEditor(-1, -1, terminalType.getDisplayWidth(),  1);
					this.yEditor = new NumberSpinnerEditor(-1, -1, terminalType.getDisplayHeight(), 1);
				}
				this.terminalType = terminalType;
			}
		}
		
		@Override
		public boolean isCellEditable(int row, int column) 
		{
			// TC_508 font cells are read-only whatever editableMap says; the other cases fall
			// through to the model's per-column rule.
			if((column == ExhibitionTableModel.COL_FONT) && (terminalType == TerminalType.TC_508)) return false;
			return super.isCellEditable(row, column);
		}
		
		/**
		 * Chooses the editor by column. For the font column, TC_508 gets the JTable default
		 * because its font cells cannot be edited; TC_504 gets the font families installed on this
		 * machine; every other type gets the static list of font files.
		 */
		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			switch(column)
			{
				case ExhibitionTableModel.COL_X: return xEditor;
				case ExhibitionTableModel.COL_Y: return yEditor;
				case ExhibitionTableModel.COL_FONT:
					if(getTerminalType() == TerminalType.TC_508) 
					{
						return super.getCellEditor(row, column);
					} 
					else if (getTerminalType() == TerminalType.TC_504)
					{
						// A new combo is built on every call, so the list reflects the fonts
						// available at the moment editing starts.
						final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
					    final String[] fonts = ge.getAvailableFontFamilyNames();
					    
					    @SuppressWarnings("serial")
						final DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>(fonts);
						final JComboBox<String> comboBox = new JComboBox<String>();
						comboBox.setModel(comboBoxModel);
						return new DefaultCellEditor(comboBox);
					    
					} 
					else 
					{
						return DEFAULT_FONT_EDITOR;
					}
				case ExhibitionTableModel.COL_FONT_SIZE: return fontSizeEditor;
				case ExhibitionTableModel.COL_FOREGROUND:
				case ExhibitionTableModel.COL_BACKGROUND: return colorEditor;
				
				default : return super.getCellEditor(row, column);
			}
		}
		
		/**
		 * No-op; the panel's anonymous subclass overrides it to call onGuiChange.
		 */
		protected void onEdit()
		{
			
		}
	}
	
	// Inner class, so it can read the panel's controls; its private constructor means only
	// getGuiData creates one. It writes into, and keeps a reference to, the table's live
	// Exhibition rather than a copy.
	public class GuiData
	{
		public Exhibition exhibition;
		public ExhibitionParam notFoundExhibitionParam;
		
		private GuiData()
		{
			this.exhibition = exhibitionTable.getExhibition();
			// The button's text always carries a color name, written by load and by the color
			// chooser listener.
			exhibition.setBgColor(NamedColor.fromName(buttonBgColor.getText()));
			exhibition.setMediaType((MediaType)cmbMediaType.getSelectedItem());
			String mediaPath;
			// The media path follows the media type: SERVER_IMAGE takes the server path field,
			// TERMINAL_IMAGE the terminal field, and any other type, such as NONE, stores an empty
			// path.
			switch(exhibition.getMediaType()) {
				case SERVER_IMAGE: mediaPath = txtServerImage.getText(); break;
				case TERMINAL_IMAGE: mediaPath = txtTerminalImage.getText(); break;
				default: mediaPath = ""; break;
			}
			exhibition.setMediaPath(mediaPath);
			this.notFoundExhibitionParam = exhibitionTable.getNotFoundExhibitionParam();
		}
	}
	
	// Static, so the last directory is shared by every panel in the JVM; it starts at the user's
	// home and is updated by a Browse selection and by loading an existing server image.
	private static File lastDir = new File(System.getProperty("user.home"));

	private final ExhibitionTable exhibitionTable;
	private final TextField txtTerminalImage;
	private final TextField txtServerImage;
	private final TextField txtTempoExibicao;
	private final JButton buttonBgColor;
	private final EnumCombo<MediaType> cmbMediaType;
	private final JPanel serverImgPanel;
	private final JLabel lblMedia;
	private final JLabel lblBgColor;
	private final JLabel lblTempoExibicao;
	// Set once in the constructor, after the check that it is one of the four supported types.
	private final TerminalType terminalType;

	private JScrollPane scrollPane;
	private JButton btnRestoreDefaults;

	// Public and static: set by mudaTabelaPadraoBPG2 for TC_406 panels only, and read by
	// filterTable, so the most recently built TC_406 panel's model is the one filtered.
	public static DefaultTableModel dm;
	/** Pré-visualizar a imagem. */
	private JButton btnPreview;
	private JLabel lblPreImage;
	/** Botão para procurar a mídia. */
	private JButton btnBrowse;
	/** Produto. */
    public Product product;
    
	// The type is checked before any UI is built, so an unsupported type throws with nothing
	// created. The controls are added row by row to a GridBagLayout, and __init runs last because
	// it needs every control to exist.
	public ExhibitionPanel(TerminalType terminalType, final Product product) 
	{
		this.product = product;
		switch(terminalType) 
		{
			case TC_504:
			case TC_506_MIDIA:
			case TC_508:
			case TC_406: break;
			
			default: throw new IllegalArgumentException("Unsupported terminal type: " + terminalType.name());
		}
		
		this.terminalType = terminalType;
		setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Four real columns plus a trailing MIN_VALUE column; row 0 has weight 1.0, so the table's
		// scroll pane absorbs all extra height.
		gridBagLayout.columnWidths = new int[]{70, 38, 207, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		this.scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridwidth = 4;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		add(scrollPane, gbc_scrollPane);
		
		// Connects table edits to the panel's onGuiChange hook.
		exhibitionTable = new ExhibitionTable() 
		{
			@Override
			protected void onEdit()
			{
				onGuiChange();
			}
		};
		scrollPane.setViewportView(exhibitionTable);
		exhibitionTable.setBorder(null);
		exhibitionTable.setFillsViewportHeight(true);
		
		lblBgColor = new JLabel(J18N.tr("Background Color") + ":");
		GridBagConstraints gbc_lblBgColor = new GridBagConstraints();
		gbc_lblBgColor.anchor = GridBagConstraints.WEST;
		gbc_lblBgColor.insets = new Insets(5, 0, 5, 5);
		gbc_lblBgColor.gridx = 0;
		gbc_lblBgColor.gridy = 1;
		add(lblBgColor, gbc_lblBgColor);
		
		buttonBgColor = new JButton();
		GridBagConstraints gbc_buttonBgColor = new GridBagConstraints();
		gbc_buttonBgColor.insets = new Insets(5, 5, 5, 0);
		gbc_buttonBgColor.fill = GridBagConstraints.HORIZONTAL;
		gbc_buttonBgColor.gridwidth = 4;
		gbc_buttonBgColor.gridx = 2;
		gbc_buttonBgColor.gridy = 1;
		add(buttonBgColor, gbc_buttonBgColor);
		
		final JLabel lblMediaType = new JLabel(J18N.tr("Media type") + ":");
		GridBagConstraints gbc_lblMediaType = new GridBagConstraints();
		gbc_lblMediaType.anchor = GridBagConstraints.WEST;
		gbc_lblMediaType.insets = new Insets(5, 0, 5, 5);
		gbc_lblMediaType.gridx = 0;
		gbc_lblMediaType.gridy = 2;
		add(lblMediaType, gbc_lblMediaType);

		cmbMediaType = new EnumCombo<MediaType>(MediaType.class);
		GridBagConstraints gbc_cmbMediaType = new GridBagConstraints();
		gbc_cmbMediaType.gridwidth = 2;
		gbc_cmbMediaType.insets = new Insets(5, 5, 5, 5);
		gbc_cmbMediaType.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbMediaType.gridx = 2;
		gbc_cmbMediaType.gridy = 2;
		add(cmbMediaType, gbc_cmbMediaType);
		gbc_cmbMediaType.anchor = GridBagConstraints.WEST;
						
		// Despite this label's text, the field beside it in row 3 is txtTerminalImage, which
		// getTempoExibicao reads for every type except TC_406, and which getCaminhoImagem and
		// GuiData (for TERMINAL_IMAGE) also read.
		lblPreImage = new JLabel(J18N.tr("Time exhibition") + ":");
		GridBagConstraints gbc_lblPreImage = new GridBagConstraints();
		gbc_lblPreImage.insets = new Insets(0, 0, 5, 5);
		gbc_lblPreImage.gridx = 0;
		gbc_lblPreImage.gridy = 3;
		add(lblPreImage, gbc_lblPreImage);

		// Its onChange hook reports typing to onGuiChange.
		txtTerminalImage = new TextField()
		{
			@Override
			protected void onChange()
			{
				onGuiChange();
			}
		};
		
		GridBagConstraints gbc_txtTerminalImage = new GridBagConstraints();
		gbc_txtTerminalImage.gridwidth = 2;
		gbc_txtTerminalImage.insets = new Insets(5, 5, 5, 5);
		gbc_txtTerminalImage.fill = GridBagConstraints.BOTH;
		gbc_txtTerminalImage.gridx = 2;
		gbc_txtTerminalImage.gridy = 3;
		add(txtTerminalImage, gbc_txtTerminalImage);
		txtTerminalImage.setColumns(10);

		// Receives a layout here but no children.
		serverImgPanel = new JPanel();
		GridBagConstraints gbc_serverImgPanel = new GridBagConstraints();
		gbc_serverImgPanel.insets = new Insets(5, 5, 5, 5);
		gbc_serverImgPanel.fill = GridBagConstraints.EAST;
		gbc_serverImgPanel.gridx = 2;
		gbc_serverImgPanel.gridy = 6;
		add(serverImgPanel, gbc_serverImgPanel);
		GridBagLayout gbl_serverImgPanel = new GridBagLayout();
		gbl_serverImgPanel.columnWidths = new int[]{0, 0, 0};
		gbl_serverImgPanel.rowHeights = new int[]{0, 0};
		gbl_serverImgPanel.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_serverImgPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		serverImgPanel.setLayout(gbl_serverImgPanel);
		
		lblMedia = new JLabel(J18N.tr("Media") + ":*");
		GridBagConstraints gbc_lblMedia = new GridBagConstraints();
		gbc_lblMedia.anchor = GridBagConstraints.WEST;
		gbc_lblMedia.insets = new Insets(5, 0, 5, 5);
		gbc_lblMedia.gridx = 0;
		gbc_lblMedia.gridy = 7;
		add(lblMedia, gbc_lblMedia);

		// Read-only for the user; only Browse and load write it, and load keeps a path only if the
		// file exists.
		txtServerImage = new TextField();
		GridBagConstraints gbc_txtServerImage = new GridBagConstraints();
		gbc_txtServerImage.fill = GridBagConstraints.BOTH;
		gbc_txtServerImage.insets = new Insets(0, 0, 5, 5);
		gbc_txtServerImage.gridx = 2;
		gbc_txtServerImage.gridy = 7;
		add(txtServerImage, gbc_txtServerImage);
		txtServerImage.setEditable(false);
		txtServerImage.setColumns(10);
		
		btnBrowse = new JButton(J18N.tr("Browse") + "...");
		GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
		gbc_btnBrowse.insets = new Insets(0, 0, 5, 5);
		gbc_btnBrowse.gridx = 3;
		gbc_btnBrowse.gridy = 7;
		add(btnBrowse, gbc_btnBrowse);
		
		// Opens a file chooser limited to jpg, png, bmp and gif. The chosen absolute path goes
		// into txtServerImage, its folder becomes lastDir, and onGuiChange fires; Cancel leaves
		// everything unchanged.
		btnBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Must run before the JFileChooser is created, since the chooser's UI delegate
				// reads these UIManager strings while it is being built.
				setLanguageFileChooser();
				 JFileChooser fileChooser = new JFileChooser(); 
				 JList<?> list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", true);  
				 JPopupMenu popup = list.getComponentPopupMenu();  
				 // Removes the first item of the file list's popup menu; the JList is found by
				 // searching the chooser's component tree.
				 popup.remove(0);                     
				 disableComponent(fileChooser);

				fileChooser.setCurrentDirectory(lastDir);
				fileChooser.setMultiSelectionEnabled(false);
				final FileNameExtensionFilter filter = new FileNameExtensionFilter(J18N.tr("Supported image files"), "jpg", "png", "bmp", "gif");
				fileChooser.setFileFilter(filter);
				final int result = fileChooser.showOpenDialog(ExhibitionPanel.this);
				if(result == JFileChooser.APPROVE_OPTION) {
					final File selectedFile = fileChooser.getSelectedFile();
					lastDir = selectedFile.getParentFile();
					txtServerImage.setText(selectedFile.getAbsolutePath());
					onGuiChange();
				}
			}

			// Walks the tree depth-first: each JToggleButton is disabled and not entered, and
			// every other Container is searched recursively.
			public void disableComponent(Container c){
				
				int len = c.getComponentCount(); 
				for(int i=0; i<len; i++){ 
				    Component comp = c.getComponent(i); 
				    if(comp instanceof JToggleButton){ 
				        comp.setEnabled(false); 
				       
				    }else if(comp instanceof Container){ 
				        disableComponent((Container)comp); 
				    } 
				} 
			}
			
		   // Writes into the global UIManager defaults, so every JFileChooser created afterwards
		   // in the application uses these translated texts.
		   private void setLanguageFileChooser(){
				UIManager.put("FileChooser.openDialogTitleText", J18N.tr("Open")); 
				UIManager.put("FileChooser.lookInLabelText",J18N.tr("Look in:")); 
				UIManager.put("FileChooser.fileNameLabelText", J18N.tr("File Name:"));
				UIManager.put("FileChooser.filesOfTypeLabelText", J18N.tr("Files of Type:")); 
				UIManager.put("FileChooser.openButtonText",J18N.tr("Open")); 
				UIManager.put("FileChooser.cancelButtonText", J18N.tr("Cancel")); 
				UIManager.put("FileChooser.upFolderToolTipText", J18N.tr("Up One Level")); 
				UIManager.put("FileChooser.newFolderToolTipText",J18N.tr("Create New Folder")); 
				UIManager.put("FileChooser.listViewButtonToolTipText",J18N.tr("List")); 
				UIManager.put("FileChooser.detailsViewButtonToolTipText",J18N.tr("Details")); 
				UIManager.put("FileChooser.openButtonToolTipText", J18N.tr("Open selected file")); 
				UIManager.put("FileChooser.cancelButtonToolTipText",J18N.tr("Abort file chooser dialog")); 
				UIManager.put("FileChooser.newFolderErrorText",J18N.tr("Error creating new folder")); 
				UIManager.put("FileChooser.viewMenuLabelText", J18N.tr("View")); 
				UIManager.put("FileChooser.refreshActionLabelText",J18N.tr("Refresh")); 
				UIManager.put("FileChooser.newFolderActionLabelText",J18N.tr("New Folder")); 
				UIManager.put("FileChooser.detailsViewActionLabelText",J18N.tr("Details")); 
				UIManager.put("FileChooser.listViewActionLabelText",J18N.tr("List")); 
				UIManager.put("FileChooser.acceptAllFileFilterText", J18N.tr("All Files")); 
		   }
		   
		});

		lblTempoExibicao = new JLabel(J18N.tr("Time exhibition") + ":");
		GridBagConstraints gbc_lblTempoExibicao = new GridBagConstraints();
		gbc_lblTempoExibicao.anchor = GridBagConstraints.WEST;
		gbc_lblTempoExibicao.insets = new Insets(5, 0, 5, 5);
		gbc_lblTempoExibicao.gridx = 0;
		gbc_lblTempoExibicao.gridy = 8;
		add(lblTempoExibicao, gbc_lblTempoExibicao);
	
		btnPreview = new JButton(J18N.tr("Preview"));
		// Builds a preview from the barcode stored in a file under baseDir. The product found by
		// that barcode supplies the description and Price 1 text, and the table's Description and
		// Price 1 rows supply their color, size and position. If reading the barcode fails, the
		// barcode stays empty and the lookup still runs with it.
		btnPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String barcode = "";
				
				try {
					barcode = getBarcodeFromTxt();
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("Erro ao obter o código de barras do produto.");
				}
				
				// Creating GuiData also writes the background color, media type and media path
				// into the table's live Exhibition.
				GuiData data = getGuiData();
				Product product = Product.get(barcode);
				String diretory = txtServerImage.getText();//path da imagem.
				// The preview font is fixed; the table's font column is not read here.
				String fontText = "TimesRoman";
				String description = product.getDescription();
				// Colors are passed to GenerateImage as the NamedColor constant names.
				String colorDesc = data.exhibition.getDescription().getFgColor().name();
				int descSizeText = data.exhibition.getDescription().getFontSize();
				int desPosX = data.exhibition.getDescription().getX();
				int desPosY = data.exhibition.getDescription().getY();
				String price = product.getPrice1();
				String colorPrice = data.exhibition.getPrice1().getFgColor().name();
				int priceSizeText = data.exhibition.getPrice1().getFontSize();
				int pricePosX = data.exhibition.getPrice1().getX();
				int pricePosY = data.exhibition.getPrice1().getY();
				
				/* Gerar imagem com todos os parâmetros. */
				try {				
					// If image generation throws, no preview is shown.
					gImage = new GenerateImage(diretory, fontText, descSizeText, priceSizeText, colorDesc, 
					colorPrice, desPosX, desPosY, description, pricePosX, pricePosY, price);
				
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("Erro ao gerar a imagem de pré-visualização!");
					return;
				}
				
				/* Chama um método que irá exibir a imagem. */
				gImage.showQueryImage();
			}
		});			

		txtTempoExibicao = new TextField();
		GridBagConstraints gbc_txtTempoExibicao = new GridBagConstraints();
		gbc_txtTempoExibicao.anchor = GridBagConstraints.SOUTH;
		gbc_txtTempoExibicao.insets = new Insets(0, 0, 5, 5);
		gbc_txtTempoExibicao.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTempoExibicao.gridx = 2;
		gbc_txtTempoExibicao.gridy = 8;
		add(txtTempoExibicao, gbc_txtTempoExibicao);
		

		// Only gaining focus notifies; pressing Enter is handled by the action listener added in
		// __init.
		txtTempoExibicao.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent arg0) {
			}
			
			@Override
			public void focusGained(FocusEvent arg0) {
				onGuiChange();
			}
		});
		
		GridBagConstraints gbc_btnPreview = new GridBagConstraints();
		gbc_btnPreview.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnPreview.insets = new Insets(0, 0, 0, 5);
		gbc_btnPreview.gridx = 0;
		gbc_btnPreview.gridy = 9;
		add(btnPreview, gbc_btnPreview);
		
		btnRestoreDefaults = new JButton(J18N.tr("Restore defaults"));
		// Confirms first. When the panel edits a product, Yes deletes that product's
		// ProductExhibition row and closes the enclosing window; otherwise the table and controls
		// are reloaded with the defaults for the terminal type.
		btnRestoreDefaults.addActionListener(new ActionListener() 
		{
			// Maps each of the four types accepted by the constructor to its default in
			// ApplicationSettings, so the default branch is not reached for a constructed panel.
			private Exhibition __getDefaultExhibition() 
			{
				final TerminalType terminalType = getTerminalType();
				switch(terminalType) 
				{
					case TC_504: return ApplicationSettings.DEFAULT_EXHIBITION_TC504;	
					case TC_506_MIDIA: return ApplicationSettings.DEFAULT_EXHIBITION_TC506M;
					case TC_508: return ApplicationSettings.DEFAULT_EXHIBITION_TC508;
					case TC_406: return ApplicationSettings.DEFAULT_EXHIBITION_TC406;
					
					default: throw new UnsupportedOperationException();
				}
			}
			
			private ExhibitionParam __getDefaultNotFoundExhibition() 
			{
				final TerminalType terminalType = getTerminalType();
				switch(terminalType) 
				{
					case TC_504: return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504;	
					case TC_506_MIDIA: return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M;
					case TC_508: return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508;
					case TC_406: return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406;
					
					default: throw new UnsupportedOperationException();
				}
			}
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				final int result = JOptionPane.showConfirmDialog(ExhibitionPanel.this, 
						J18N.tr("Default properties will be restored. Do you want to proceed?"), 
						Application.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if(result == JOptionPane.YES_OPTION)
				{	
					Window w = SwingUtilities.windowForComponent(btnRestoreDefaults);
					if(product != null) 
					{
						try
						{
							// A NullPointerException from either call is caught and ignored; if w
							// is null, it is raised after the row has already been deleted, and
							// the window stays open.
							ProductExhibition.deleteRow(product.getBarcode());
							w.dispose();
						} 
						catch (NullPointerException e1)
						{
						}
					}
					else 
					{
						// load clones both defaults through the table model, so later edits leave
						// the shared ApplicationSettings objects untouched.
						load(__getDefaultExhibition(), __getDefaultNotFoundExhibition());
					}
				}
			}
		});
		GridBagConstraints gbc_btnRestoreDefaults = new GridBagConstraints();
		gbc_btnRestoreDefaults.insets = new Insets(5, 5, 0, 5);
		gbc_btnRestoreDefaults.anchor = GridBagConstraints.EAST;
		gbc_btnRestoreDefaults.gridx = 3;
		gbc_btnRestoreDefaults.gridy = 9;
		add(btnRestoreDefaults, gbc_btnRestoreDefaults);
		
		__init();
	}

	public final TerminalType getTerminalType()
	{
		return terminalType;
	}
	
	// The combo selection is set before the path fields because its listener, added in __init, can
	// clear txtServerImage and txtTerminalImage; writing the paths afterwards keeps them. A null
	// media type leaves both path fields as they were.
	public void load(Exhibition exhibition, final ExhibitionParam notFoundExhibitionParam) 
	{
		exhibitionTable.load(getTerminalType(), exhibition, notFoundExhibitionParam);
		buttonBgColor.setText(exhibition.getBgColor().name());
		final MediaType mediaType = exhibition.getMediaType();
		cmbMediaType.setSelectedItem(mediaType);
		if(mediaType == null) return;
		switch(mediaType) {
			case SERVER_IMAGE:
				String serverImagePath = exhibition.getMediaPath(); 
				final File serverImageFile = ((serverImagePath != null) && !serverImagePath.isEmpty()) ? new File(serverImagePath) : null;
				// A server path is kept only if it names an existing file. For example, a stored
				// path to a deleted image becomes empty, and isGuiValid then returns false for
				// SERVER_IMAGE.
				if((serverImageFile == null) || !serverImageFile.exists()) {
					serverImagePath = "";
				} else {
					lastDir = serverImageFile.getParentFile();
				}
				txtServerImage.setText(serverImagePath);
				break;
			case TERMINAL_IMAGE:
				txtTerminalImage.setText(exhibition.getMediaPath()); 
				break;
			default: break;
		}
	}
	
	// Every call builds a new GuiData and so writes the current control values into the table's
	// Exhibition again.
	public GuiData getGuiData()
	{
		return new GuiData();
	}
	
	// Prepares the panel for its terminal type. It selects NONE, removes the media types that type
	// does not offer, hides the controls it does not use, adjusts the table, attaches the
	// remaining listeners, and queues an initial onGuiChange through Application.EVENT_LOOP rather
	// than calling it during construction.
	private void __init()
	{
		new Exhibition();
		// The media-type listener is attached further down, so it does not react to this first
		// selection.
		cmbMediaType.setSelectedItem(MediaType.NONE);
		
		switch (getTerminalType())
		{
			case TC_504:
				cmbMediaType.removeItem(MediaType.PREIMAGE);
				cmbMediaType.removeItem(MediaType.TERMINAL_IMAGE);					
				btnPreview.setVisible(false);
				lblTempoExibicao.setVisible(false);
				txtTempoExibicao.setVisible(false);
				lblPreImage.setVisible(false);
				manipulaTabela();
				break;
				
			// Falls through into TC_508, so TC_506_MIDIA ends with the same removals and hidden
			// controls as TC_508.
			case TC_506_MIDIA:
				cmbMediaType.removeItem(MediaType.TERMINAL_IMAGE);
			case TC_508:
				cmbMediaType.removeItem(MediaType.PREIMAGE);
				cmbMediaType.removeItem(MediaType.TERMINAL_IMAGE);
				txtTempoExibicao.setVisible(false);
				btnPreview.setVisible(false);
				txtTempoExibicao.setVisible(false);
				lblTempoExibicao.setVisible(false);
				lblPreImage.setVisible(true);
				manipulaTabela();
				break;
			
			// manipulaTabela removes PREIMAGE and TERMINAL_IMAGE for this type through
			// mudaTabelaPadraoBPG2, and also hides two table columns.
			case TC_406:
				manipulaTabela();
				txtTerminalImage.setVisible(false);
				lblPreImage.setVisible(false);
				
				break;
				
			default: 
				throw new UnsupportedOperationException("Unsupported type: " + getTerminalType().name());
		}
		
		// On each selection it adjusts visibility for the new media type, then reports the change.
		cmbMediaType.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				final MediaType mediaType = (MediaType) cmbMediaType.getSelectedItem();
	
				mudaParametrosDeExibicao(mediaType);
				onGuiChange();
			}
	
			// Only SERVER_IMAGE and NONE change visibility; the PREIMAGE and TERMINAL_IMAGE
			// branches leave every control as it is.
			private void mudaParametrosDeExibicao(MediaType mediaType) 
			{
				if(mediaType == MediaType.SERVER_IMAGE) 
				{
					TerminalType terminalType = getTerminalType();
					switch(terminalType) 
					{
						case TC_504: 
							todosComponentesInivisiveis();
							txtServerImage.setVisible(true);
							lblMedia.setVisible(true);
							btnBrowse.setVisible(true);
							break;
							
						case TC_506_MIDIA:
							lblTempoExibicao.setVisible(false);
							txtTempoExibicao.setVisible(false);
							txtServerImage.setVisible(true);
							lblMedia.setVisible(true);
							txtTerminalImage.setVisible(false);	
							lblPreImage.setVisible(false);
							btnPreview.setVisible(false);
							btnBrowse.setVisible(true);
							buttonBgColor.setVisible(false);
							lblBgColor.setVisible(false);
							break;
							
						case TC_508: 
							txtServerImage.setVisible(true);
							lblMedia.setVisible(true);
							btnBrowse.setVisible(true);
							buttonBgColor.setVisible(false);
							lblBgColor.setVisible(false);
							break;
							
						case TC_406: 	
							exhibitionTable.setVisible(true);
							todosComponentesInivisiveis();
							lblTempoExibicao.setVisible(true);
							txtTempoExibicao.setVisible(true);
							txtServerImage.setVisible(true);
							lblMedia.setVisible(true);
							btnBrowse.setVisible(true);
							btnPreview.setVisible(true);
							txtTerminalImage.setVisible(false);	
							lblPreImage.setVisible(false);		
							// Leaves only the Description and Price 1 rows visible, the two rows
							// Preview draws.
							filterTable(J18N.tr("Description"), J18N.tr("Price 1"));
							
							break;
						default: break;
					}
				} 
				else if (mediaType == MediaType.NONE) 
				{
					switch(terminalType) 
					{
						case TC_504:
							todosComponentesInivisiveis();
							break;

						case TC_506_MIDIA:	
							todosComponentesInivisiveis();
							buttonBgColor.setVisible(true);
							break;

						case TC_508: 
							todosComponentesInivisiveis();
							buttonBgColor.setVisible(true);
							break;
							
						case TC_406:
							// TC_406 hides the whole table for NONE; choosing SERVER_IMAGE shows
							// it again.
							exhibitionTable.setVisible(false);
							todosComponentesInivisiveis();
							break;

						default: break;
					}
				}
				else if(mediaType == MediaType.PREIMAGE)
				{
					switch(terminalType)
					{
						case TC_504:
							break;
						case TC_506_MIDIA:
							break;
						case TC_508:
							break;
						default: break;
					}
				}
				else if(mediaType == MediaType.TERMINAL_IMAGE)
				{
					switch(terminalType)
					{
						case TC_504:
							break;
						case TC_506_MIDIA:
							break;
						case TC_508:
							break;	
						default: break;
					}
				}
			}
	
			// Hides every optional control and empties the three text fields; callers then show
			// what they need. The media-type label, the combo and the table are not touched.
			private void todosComponentesInivisiveis() 
			{
				lblTempoExibicao.setVisible(false);
				txtTempoExibicao.setVisible(false);
				txtTempoExibicao.setText("");
				
				txtServerImage.setVisible(false);
				txtServerImage.setText("");
				lblMedia.setVisible(false);
	
				txtServerImage.setVisible(false);	
				txtTerminalImage.setVisible(false);		
				txtTerminalImage.setText("");
				
				lblPreImage.setVisible(false);
				btnPreview.setVisible(false);
				btnBrowse.setVisible(false);
				buttonBgColor.setVisible(false);
				lblBgColor.setVisible(false);
				
			}
		});
		
		// Reports the time value when Enter is pressed in the field.
		txtTempoExibicao.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				onGuiChange();
			}
		});
		
		buttonBgColor.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The chooser opens on the color named by the button's current text, and the
				// chosen color's name replaces that text.
				final NamedColor defaultColor = NamedColor.fromName(buttonBgColor.getText());
				final NamedColor selectedColor = NamedColorChooser.showDialog(defaultColor, true);
				buttonBgColor.setText(selectedColor.name());
				onGuiChange();
			}
		});
		
		Application.EVENT_LOOP.invokeLater(new Runnable() 
		{
			@Override
			public void run()
			{
				onGuiChange();
			}
		});
	}
	
	// Only TC_406 changes the table; every other type keeps all seven columns.
	private void manipulaTabela() 
	{
		final TerminalType terminalType = getTerminalType();
		switch(terminalType) 
		{
			case TC_406:
				mudaTabelaPadraoBPG2(); 
				break;
			default: break;
		}
	}
	
	// Keeps the model in dm for filterTable, drops two media types and hides columns 3 (Font) and
	// 6 (Background) while keeping them in the model. The header shares the table's column model,
	// so its calls act on the same columns. That repeat matters: TableColumn's default minWidth is
	// 15, so the first setMaxWidth(0) stops at 15; after setMinWidth(0), the second setMaxWidth(0)
	// reaches 0.
	private void mudaTabelaPadraoBPG2()
	{
		dm =  (DefaultTableModel) exhibitionTable.getModel();		
		cmbMediaType.removeItem(MediaType.PREIMAGE);
		cmbMediaType.removeItem(MediaType.TERMINAL_IMAGE);	
		
		exhibitionTable.getColumnModel().getColumn(3).setMaxWidth(0);
		exhibitionTable.getColumnModel().getColumn(3).setMinWidth(0);
		exhibitionTable.getTableHeader().getColumnModel().getColumn(3).setMaxWidth(0);
		exhibitionTable.getTableHeader().getColumnModel().getColumn(3).setMinWidth(0);
		
		exhibitionTable.getColumnModel().getColumn(6).setMaxWidth(0);
		exhibitionTable.getColumnModel().getColumn(6).setMinWidth(0);
		exhibitionTable.getTableHeader().getColumnModel().getColumn(6).setMaxWidth(0);
		exhibitionTable.getTableHeader().getColumnModel().getColumn(6).setMinWidth(0);
		
	}
	
	// Also marks the checked field through setValid. A null selection is invalid; SERVER_IMAGE and
	// TERMINAL_IMAGE need a non-empty path; any other type is valid.
	public boolean isGuiValid() 
	{
		final MediaType mediaType = (MediaType) cmbMediaType.getSelectedItem();
		if(mediaType == null) return false;
		
		switch(mediaType) 
		{
			case SERVER_IMAGE: final boolean valid = !txtServerImage.getText().isEmpty();
							   txtServerImage.setValid(valid);
							   return valid;
						
			case TERMINAL_IMAGE: final boolean valid2 = !txtTerminalImage.getText().isEmpty();
							   	 txtTerminalImage.setValid(valid2);	
							   	 txtTempoExibicao.setVisible(false);
							   	 return valid2;
			default: return true;
		}
		
	}
	
	// TC_406 reads the time field; every other type returns the text of txtTerminalImage.
	public String getTempoExibicao() 
	{
		
		TerminalType terminalType = this.terminalType;
		TerminalType currentType = this.terminalType;
		

		if(terminalType == TerminalType.TC_406) 
		{
			return txtTempoExibicao.getText();
		} 
		else
		{
			return txtTerminalImage.getText();
		}
	}

	// True only if Integer.parseInt accepts the text: "12" gives true, while "1.5", "", null and
	// "2147483648" (one past Integer.MAX_VALUE) give false.
	public boolean tryParseToInt(String value) 
	{
		 try {
			    Integer.parseInt(value);
			    return true;
			} catch (NumberFormatException e) {
			    return false;
			}
	}
	
	// True only when SERVER_IMAGE is selected.
	public boolean getEnvioDeMidia() {
		final MediaType mediaType = (MediaType) cmbMediaType.getSelectedItem();

		switch(mediaType) {
			case SERVER_IMAGE: return true;
			default: return false;
		}
	}
	
	public String getCaminhoImagem()
	{
		return txtTerminalImage.getText();
	}
	
	// Each call installs a new sorter over dm, replacing the one before. regexFilter with no
	// column indices tests every column using find, so a row stays visible if any cell contains a
	// match for either pattern. The labels are treated as regular expressions. dm is set only for
	// TC_406, the one type that calls this.
	private void filterTable(final String filter,final String filter2) 
	{

		TableRowSorter<DefaultTableModel> tr = new TableRowSorter<DefaultTableModel>(dm);
		exhibitionTable.setRowSorter(tr);
		List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>(2);
		
		filters.add(RowFilter.regexFilter(filter));	
		filters.add(RowFilter.regexFilter(filter2));
		RowFilter<Object, Object> serviceFilter = RowFilter.orFilter(filters);
		tr.setRowFilter(serviceFilter);

		
	}
	
	// No-op here; owners override it. It runs after each edit and once, queued, after __init.
	protected void onGuiChange() {}
	
	// Returns the first line of the file, or null if the file is empty; a missing file surfaces as
	// an IOException. The try-with-resources closes the reader either way.
	public String getBarcodeFromTxt() throws IOException {

		try (BufferedReader bf = new BufferedReader(new FileReader(baseDir + "/\\codeBar.txt"))) {
			String barcode = bf.readLine();

			return barcode;
		}
	}
	
	// Passes the flag to the time field's setValid.
	public void setTxtBorder(boolean bool) {
		txtTempoExibicao.setValid(bool);
	}
	
}
