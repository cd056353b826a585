/*
 * Edits how one terminal model lays out a product query answer: a table of position, font, size
 * and colours for each text field, plus a background colour, a media type and image paths. The
 * constructor builds and wires the widgets. Its last step, init(), removes the media types and
 * table rows or columns the terminal type does not use, then attaches the media-type listener that
 * shows and hides widgets. load() pushes a stored Exhibition and not-found parameter into the
 * widgets, and getGuiData() reads them back into the table's Exhibition. Table edits, typing in
 * the time field, a chosen file, a media-type change and a new background colour all end in
 * onGuiChange(), an empty hook for subclasses. Preview renders the current layout through
 * GenerateImage, and Restore defaults either reloads the terminal's defaults or clears what is
 * stored for the product being edited.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.customer.GenerateImage;
import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.ExhibitionParam;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.gui.util.ButtonRenderer;
import br.com.alvonia.tc.server.gui.util.EnumCombo;
import br.com.alvonia.tc.server.gui.util.NamedColorChooser;
import br.com.alvonia.tc.server.gui.util.NumberSpinnerEditor;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.BDUtils;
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
 * Accepts only the terminal types listed in the constructor switch; the terminal type is fixed for
 * the panel's lifetime and drives every later per-type branch.
 */
public class ExhibitionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	ApplicationSettings settings;

	/**
	 * Holds the image built by the most recent Preview click; each click replaces it, and it stays
	 * unset until the first successful preview.
	 */
	GenerateImage gImage;

	/**
	 * Used only by Restore defaults, to delete a product's stored GIF query records for several
	 * terminal types.
	 */
	GifQueryBPG2 teste = new GifQueryBPG2();
	
	/**
	 * Field initializers run before the constructor body, so baseDir is ready when init() reads
	 * the barcode file through getBarcodeFromTxt().
	 */
	FileUtilities tempFile = new FileUtilities();
	/**
	 * Directory that getBarcodeFromTxt() reads the barcode file from; the Preview button and
	 * init() both depend on it.
	 */
	final File baseDir = tempFile.getTemporaryCustomer();

	/**
	 * JTable bound to one fixed ExhibitionTableModel. It picks a cell editor per column and per
	 * terminal type, and passes every model edit on to onEdit().
	 */
	public static class ExhibitionTable extends JTable {
		private static final long serialVersionUID = 1L;

		/**
		 * Fixed grid of seven columns by six or seven rows. Rows 0 to 5 each map to one
		 * ExhibitionParam inside the Exhibition; row 6 maps to the separate not-found parameter
		 * and exists only while that parameter is non-null.
		 */
		public static class ExhibitionTableModel extends DefaultTableModel {
			private static final long serialVersionUID = 1L;

			/**
			 * Starts as an empty Exhibition so getValueAt has something to read before load() is
			 * first called.
			 */
			public Exhibition exhibition = new Exhibition();

			/**
			 * Column indexes shared by getColumnName, getValueAt, setValueAt, editableMap and the
			 * table's editor choice; column hiding in the panel addresses columns 3 and 6 by these
			 * same positions.
			 */
			public static final int COL_PROPERTY = 0;
			public static final int COL_X = 1;
			public static final int COL_Y = 2;
			public static final int COL_FONT = 3;
			public static final int COL_FONT_SIZE = 4;
			public static final int COL_FOREGROUND = 5;
			public static final int COL_BACKGROUND = 6;
			/**
			 * Row indexes; ROW_NOT_FOUND is reachable only when getRowCount() returns 7.
			 */
			public static final int ROW_DESCRIPTION = 0;
			public static final int ROW_BARCODE = 1;
			public static final int ROW_LABEL1 = 2;
			public static final int ROW_PRICE1 = 3;
			public static final int ROW_LABEL2 = 4;
			public static final int ROW_PRICE2 = 5;
			public static final int ROW_NOT_FOUND = 6;

			/**
			 * Editability per column index. The constructor fills all seven keys, so isColEditable
			 * can unbox a value for every index from 0 to 6.
			 */
			private final Map<Integer, Boolean> editableMap = new LinkedHashMap<Integer, Boolean>();
			/**
			 * Starts non-null, so a fresh model shows seven rows. After load() with a null
			 * argument it is null and the NOT FOUND row disappears.
			 */
			private ExhibitionParam notFoundExhibParam = new ExhibitionParam();

			/**
			 * All columns except the property-name column start editable.
			 */
			public ExhibitionTableModel() {
				this.editableMap.put(COL_PROPERTY, false);
				this.editableMap.put(COL_X, true);
				this.editableMap.put(COL_Y, true);
				this.editableMap.put(COL_FONT, true);
				this.editableMap.put(COL_FONT_SIZE, true);
				this.editableMap.put(COL_FOREGROUND, true);
				this.editableMap.put(COL_BACKGROUND, true);
			}

			/**
			 * Unboxes the stored Boolean; an index with no key gives null, and unboxing it throws
			 * NullPointerException, so callers pass 0 to 6.
			 */
			private boolean isColEditable(int colIndex) {
				return this.editableMap.get(colIndex);
			}

			/**
			 * Rejects indexes outside 0 to getColumnCount()-1, which is 0 to 6.
			 */
			public void setColEditable(int colIndex, boolean editable) {
				if (colIndex < 0 || colIndex >= this.getColumnCount()) {
					throw new IndexOutOfBoundsException();
				}

				this.editableMap.put(colIndex, editable);
				// A structure change makes the JTable rebuild its columns, so the new editability
				// is seen on the next edit attempt.
				this.fireTableStructureChanged();
			}

			/**
			 * Replaces both sources of row data at once. Rows then read from what clone()
			 * returned, not from the caller's objects.
			 */
			public void load(Exhibition exhibition,
					ExhibitionParam notFoundExhibParam) {
				this.exhibition = exhibition.clone();
				this.notFoundExhibParam = notFoundExhibParam != null ? notFoundExhibParam
						.clone() : null;

				// A full data change also covers the row count moving between 6 and 7 when the
				// not-found parameter appears or disappears.
				this.fireTableDataChanged();
			}

			@Override
			public int getRowCount() {
				// Six exhibition rows, plus the NOT FOUND row only when a not-found parameter is
				// held.
				return this.notFoundExhibParam == null ? 6 : 7;
			}

			@Override
			public int getColumnCount() {
				return 7;
			}

			@Override
			public String getColumnName(int column) {
				// Header text; X and Y are shown as is, and the other names go through J18N.
				switch (column) {
				case COL_PROPERTY:
					return J18N.tr("Property");
				case COL_X:
					return "X";
				case COL_Y:
					return "Y";
				case COL_FONT:
					return J18N.tr("Font");
				case COL_FONT_SIZE:
					return J18N.tr("Font size");
				case COL_FOREGROUND:
					return J18N.tr("Foreground");
				case COL_BACKGROUND:
					return J18N.tr("Background");
				default:
					throw new IndexOutOfBoundsException(String.format(
							"col: %d", column));
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// Editability depends only on the column. The table subclass adds a per-terminal
				// rule for the font column on top of this.
				return this.isColEditable(column);
			}

			/**
			 * Maps a row to the parameter object that backs it. ROW_NOT_FOUND may return null, and
			 * callers must handle that.
			 */
			private ExhibitionParam getExhibitionParam(int row) {
				switch (row) {
				case ROW_DESCRIPTION:
					return this.exhibition.getDescription();
				case ROW_BARCODE:
					return this.exhibition.getBarcode();
				case ROW_LABEL1:
					return this.exhibition.getLabel1();
				case ROW_PRICE1:
					return this.exhibition.getPrice1();
				case ROW_LABEL2:
					return this.exhibition.getLabel2();
				case ROW_PRICE2:
					return this.exhibition.getPrice2();
				case ROW_NOT_FOUND:
					return this.notFoundExhibParam;
				default:
					throw new IndexOutOfBoundsException(String.format(
							"row: %d", row));
				}
			}

			/**
			 * Column 0 returns the translated row label. The panel's regex row filters match these
			 * labels to decide which rows stay visible.
			 */
			@Override
			public Object getValueAt(int row, int column) {
				if (column == COL_PROPERTY) {
					switch (row) {
					case ROW_DESCRIPTION:
						return J18N.tr("Description");
					case ROW_BARCODE:
						return J18N.tr("Barcode");
					case ROW_LABEL1:
						return J18N.tr("Label 1");
					case ROW_PRICE1:
						return J18N.tr("Price 1");
					case ROW_LABEL2:
						return J18N.tr("Label 2");
					case ROW_PRICE2:
						return J18N.tr("Price 2");
					case ROW_NOT_FOUND:
						return J18N.tr("NOT FOUND");
					default:
						throw new IndexOutOfBoundsException(String.format(
								"row: %d, col: %d", row, column));
					}
				}

				final ExhibitionParam exhibitionParam = this
						.getExhibitionParam(row);
				// A null parameter, possible only for the NOT FOUND row, shows as empty cells
				// instead of failing.
				if (exhibitionParam == null) {
					return null;
				}

				switch (column) {
				case COL_X:
					return exhibitionParam.getX();
				case COL_Y:
					return exhibitionParam.getY();
				case COL_FONT:
					return exhibitionParam.getFont();
				case COL_FONT_SIZE:
					return exhibitionParam.getFontSize();
				case COL_FOREGROUND:
					return exhibitionParam.getFgColor();
				case COL_BACKGROUND:
					return exhibitionParam.getBgColor();
				default:
					throw new IndexOutOfBoundsException(String.format(
							"row: %d, col: %d", row, column));
				}
			}

			/**
			 * Writes the editor's value into the row's parameter and then signals onEdit().
			 * Numeric values are narrowed to short, which wraps large values: 70000 becomes 70000
			 * - 65536 = 4464. Font values arrive as String and colours as NamedColor.
			 */
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				final ExhibitionParam exhibitionParam = this
						.getExhibitionParam(row);

				switch (column) {
				case COL_X:
					exhibitionParam.setX(((Number) aValue).shortValue());
					break;
				case COL_Y:
					exhibitionParam.setY(((Number) aValue).shortValue());
					break;
				case COL_FONT:
					exhibitionParam.setFont((String) aValue);
					break;
				case COL_FONT_SIZE:
					exhibitionParam.setFontSize(((Number) aValue).shortValue());
					break;
				case COL_FOREGROUND:
					exhibitionParam.setFgColor((NamedColor) aValue);
					break;
				case COL_BACKGROUND:
					exhibitionParam.setBgColor((NamedColor) aValue);
					break;
				default:
					// Reached only for column 0, which isCellEditable keeps read-only.
					super.setValueAt(aValue, row, column);
					break;
				}

				// Runs after every write, whatever the column, so the panel hears about each
				// change.
				this.onEdit();
			}
			
			/**
			 * Resets one cell to a fixed value instead of taking an editor value: 0 for X, Y and
			 * font size, an empty font name, and BLUE for both colours. It then signals onEdit()
			 * like setValueAt.
			 */
			@SuppressWarnings("static-access")
			public void setValueAtNull(int row, int column) {
				final ExhibitionParam exhibitionParam = this.getExhibitionParam(row);

				switch (column) {
				case COL_X:
					// Integer.valueOf(0).shortValue() is simply (short) 0.
					exhibitionParam.setX(Integer.valueOf(0).shortValue());
					break;
				case COL_Y:
					exhibitionParam.setY(Integer.valueOf(0).shortValue());
					break;
				case COL_FONT:
					exhibitionParam.setFont("");
					break;
				case COL_FONT_SIZE:
					exhibitionParam.setFontSize(Integer.valueOf(0).shortValue());
					break;
				case COL_FOREGROUND:
					exhibitionParam.setFgColor(NamedColor.BLUE);
					break;
				case COL_BACKGROUND:
					exhibitionParam.setBgColor(NamedColor.BLUE);
					break;
				default:
					super.setValueAt(null, row, column);
					break;
				}

				this.onEdit();
			}

			/**
			 * Returns the model's own instance. GuiData later calls setters on it, so those
			 * changes also show in the table.
			 */
			public Exhibition getExhibition() {
				return this.exhibition;
			}

			public ExhibitionParam getNotFoundExhibitionParam() {
				return this.notFoundExhibParam;
			}

			/**
			 * Empty hook. The table's anonymous model overrides it to forward edits to
			 * ExhibitionTable.onEdit().
			 */
			protected void onEdit() {
			}
		}

		/**
		 * Shared X/Y spinner editor for every table with no terminal type; load() swaps in
		 * per-table editors once a type is known.
		 */
		private static final NumberSpinnerEditor DEFAULT_NUMBER_SPINNER_EDITOR = new NumberSpinnerEditor(
				-1, -1, Integer.MAX_VALUE, 1);

		/**
		 * One font-name combo editor, built once in the static block and shared by every table.
		 * getCellEditor uses it for terminal types other than TC_508 and TC_504.
		 */
		private static final DefaultCellEditor DEFAULT_FONT_EDITOR;

		static {
			final DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>(
					new String[] { "c0583bt_.pfb", "c0611bt_.pfb",
							"c0632bt_.pfb", "c0633bt_.pfb", "c0648bt_.pfb",
							"c0649bt_.pfb", "courbi.pfa", "courb.pfa",
							"couri.pfa", "cour.pfa", "cursor.pfa",
							"DejaVuSans-BoldOblique.ttf", "DejaVuSans-Bold.ttf",
							"DejaVuSansMono-BoldOblique.ttf",
							"DejaVuSansMono-Bold.ttf",
							"DejaVuSansMono-Oblique.ttf",
							"DejaVuSansMono.ttf", "DejaVuSans-Oblique.ttf",
							"DejaVuSans.ttf", "DejaVuSerif-BoldOblique.ttf",
							"DejaVuSerif-Bold.ttf", "DejaVuSerif-Oblique.ttf",
							"DejaVuSerif.ttf", "fixed_120_50.qpf",
							"fixed_70_50.qpf", "helvetica_100_50i.qpf",
							"helvetica_100_50.qpf", "helvetica_100_75i.qpf",
							"helvetica_100_75.qpf", "helvetica_120_50i.qpf",
							"helvetica_120_50.qpf", "helvetica_120_75i.qpf",
							"helvetica_120_75.qpf", "helvetica_140_50i.qpf",
							"helvetica_140_50.qpf", "helvetica_140_75i.qpf",
							"helvetica_140_75.qpf", "helvetica_180_50i.qpf",
							"helvetica_180_50.qpf", "helvetica_180_75i.qpf",
							"helvetica_180_75.qpf", "helvetica_240_50i.qpf",
							"helvetica_240_50.qpf", "helvetica_240_75i.qpf",
							"helvetica_240_75.qpf", "helvetica_80_50i.qpf",
							"helvetica_80_50.qpf", "helvetica_80_75i.qpf",
							"helvetica_80_75.qpf", "japanese_230_50.qpf",
							"l047013t.pfa", "l047016t.pfa", "l047033t.pfa",
							"l047036t.pfa", "l048013t.pfa", "l048016t.pfa",
							"l048033t.pfa", "l048036t.pfa", "l049013t.pfa",
							"l049016t.pfa", "l049033t.pfa", "l049036t.pfa",
							"micro_40_50.qpf", "SWZ721MI.TTF", "swz721m.ttf",
							"unifont_160_50.qpf", "UTBI____.pfa",
							"UTB_____.pfa", "UTI_____.pfa", "UTRG____.pfa",
							"VeraBd.ttf", "VeraBI.ttf", "VeraIt.ttf",
							"VeraMoBd.ttf", "VeraMoBI.ttf", "VeraMoIt.ttf",
							"VeraMono.ttf", "VeraSeBd.ttf", "VeraSe.ttf",
							"Vera.ttf" });
			final JComboBox<String> comboBox = new JComboBox<>();
			comboBox.setModel(comboBoxModel);

			DEFAULT_FONT_EDITOR = new DefaultCellEditor(comboBox);
		}

		/**
		 * Edits travel model.onEdit() -> ExhibitionTable.onEdit() -> the panel's override ->
		 * onGuiChange().
		 */
		private final ExhibitionTable.ExhibitionTableModel model = new ExhibitionTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEdit() {
				ExhibitionTable.this.onEdit();
			}
		};

		/**
		 * Per-table font size spinner; its arguments are 1, 1, 72, 1.
		 */
		private final NumberSpinnerEditor fontSizeEditor = new NumberSpinnerEditor(
				1, 1, 72, 1);

		/**
		 * One editor instance serves both the foreground and background columns.
		 */
		private final ButtonRenderer.ButtonColorEditor colorEditor = new ButtonRenderer.ButtonColorEditor(
				new JCheckBox());

		/**
		 * Null until the first load(); getCellEditor and isCellEditable compare against it.
		 */
		private TerminalType terminalType;
		/**
		 * Starts on the shared default and is replaced in load() when a terminal type arrives.
		 */
		private NumberSpinnerEditor xEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
		private NumberSpinnerEditor yEditor = DEFAULT_NUMBER_SPINNER_EDITOR;

		/**
		 * Installs the fixed model before configuring anything else.
		 */
		public ExhibitionTable() {
			super();

			this.setModel(this.model);

			// Swing client property that ends an open cell edit when the table loses focus, so a
			// half-typed value is not left hanging.
			this.putClientProperty("terminateEditOnFocusLost", true);
			// Column reordering is off, so view column positions always equal the COL_* model
			// indexes that getCellEditor and the panel's column hiding rely on.
			this.getTableHeader().setReorderingAllowed(false);
			// No automatic sorter: the panel installs its own TableRowSorter through filterTable
			// to hide rows.
			this.setAutoCreateRowSorter(false);
			// Sizes the scroll viewport to the table's preferred size at construction time.
			this.setPreferredScrollableViewportSize(this.getPreferredSize());
			this.setFillsViewportHeight(true);
			this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		public Exhibition getExhibition() {
			return this.model.getExhibition();
		}

		public ExhibitionParam getNotFoundExhibitionParam() {
			return this.model.getNotFoundExhibitionParam();
		}

		public TerminalType getTerminalType() {
			return this.terminalType;
		}

		/**
		 * Loads the data first, then rebuilds the X and Y spinner bounds only when the terminal
		 * type actually changes. For a display width of 320 the X spinner is built with 320 as its
		 * third argument; a null type brings back the shared default editors.
		 */
		public void load(TerminalType terminalType, Exhibition exhibition,
				ExhibitionParam notFoundExhibitionParam) {
			this.model.load(exhibition, notFoundExhibitionParam);

			if (!Objects.equals(this.terminalType, terminalType)) {
				if (terminalType == null) {
					this.xEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
					this.yEditor = DEFAULT_NUMBER_SPINNER_EDITOR;
				} else {
					this.xEditor = new NumberSpinnerEditor(-1, -1,
							terminalType.getDisplayWidth(), 1);
					this.yEditor = new NumberSpinnerEditor(-1, -1,
							terminalType.getDisplayHeight(), 1);
				}

				this.terminalType = terminalType;
			}
		}

		/**
		 * The font column is locked for TC_508; all other cells follow the model's per-column
		 * rule.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == ExhibitionTableModel.COL_FONT
					&& this.terminalType == TerminalType.TC_508) {
				return false;
			}

			return super.isCellEditable(row, column);
		}

		/**
		 * Picks the editor by column. X and Y get the bounds built in load(), font size gets the 1
		 * to 72 spinner, and both colour columns share colorEditor.
		 */
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			switch (column) {
			case ExhibitionTableModel.COL_X:
				return this.xEditor;

			case ExhibitionTableModel.COL_Y:
				return this.yEditor;

			case ExhibitionTableModel.COL_FONT:
				// For TC_508 the font column cannot be edited, so the plain editor is only a
				// fallback.
				if (this.getTerminalType() == TerminalType.TC_508) {
					return super.getCellEditor(row, column);
				} else if (this.getTerminalType() == TerminalType.TC_504) {
					// For TC_504 a new combo of the local machine's font family names is built on
					// every call, so each font edit lists fonts again.
					GraphicsEnvironment ge = GraphicsEnvironment
							.getLocalGraphicsEnvironment();
					final String[] fonts = ge.getAvailableFontFamilyNames();

					final DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>(
							fonts);
					final JComboBox<String> comboBox = new JComboBox<>();
					comboBox.setModel(comboBoxModel);

					return new DefaultCellEditor(comboBox);
				} else {
					// All remaining terminal types choose from the fixed font-file list.
					return DEFAULT_FONT_EDITOR;
				}

			case ExhibitionTableModel.COL_FONT_SIZE:
				return this.fontSizeEditor;

			case ExhibitionTableModel.COL_FOREGROUND:
			case ExhibitionTableModel.COL_BACKGROUND:
				return this.colorEditor;

			default:
				return super.getCellEditor(row, column);
			}
		}

		/**
		 * Empty hook; the panel's anonymous ExhibitionTable overrides it to call onGuiChange().
		 */
		protected void onEdit() {
		}
	}

	/**
	 * Static, so the last folder used is shared by every panel. It starts at the user's home
	 * folder and is updated by an approved Browse and by load() when a server image exists.
	 */
	private static File lastDir = new File(
			System.getProperty("user.home"));
	private final ExhibitionTable exhibitionTable;
	private final TextField txtTerminalImage;
	private final TextField txtServerImage;
	private final JButton buttonBgColor;
	private final EnumCombo<Exhibition.MediaType> cmbMediaType;
	private final JPanel serverImgPanel;
	private final JLabel lblMedia;
	private final JLabel lblBgColor;

	/**
	 * Assigned only inside the supported cases of the constructor switch; every other case throws
	 * first.
	 */
	private final TerminalType terminalType;
	private JScrollPane scrollPane;
	private JButton btnRestoreDefaults;
	/**
	 * Model read by the three- and five-name filterTable overloads; each mudaTabelaPadrao method
	 * sets it before filtering.
	 */
	public static DefaultTableModel dm;
	private JButton btnPreview;
	private JLabel lblPreImage;
	private JButton btnBrowse;
	
	/**
	 * Null when the panel edits terminal defaults. Non-null makes Restore defaults delete this
	 * product's stored configuration instead of reloading defaults.
	 */
	public  Product product;

	/**
	 * Snapshot of the widgets, built on demand. Building one also writes the background colour and
	 * media type into the table's own Exhibition, because getExhibition() returns that instance.
	 */
	public class GuiData {
		public Exhibition exhibition;
		public ExhibitionParam notFoundExhibitionParam;

		private GuiData() {
			this.exhibition = ExhibitionPanel.this.exhibitionTable
					.getExhibition();

			// The button text holds a NamedColor name, set by load() and by the colour chooser, so
			// fromName gets back the colour that was shown.
			this.exhibition.setBgColor(NamedColor
					.fromName(ExhibitionPanel.this.buttonBgColor.getText()));

			this.exhibition
					.setMediaType((Exhibition.MediaType) ExhibitionPanel.this.cmbMediaType
							.getSelectedItem());

			// The media path depends on the chosen type: the server path for SERVER_IMAGE, the
			// text of the field labelled as time exhibition for TERMINAL_IMAGE, and an empty
			// string for every other type.
			final String mediaPath;
			switch (this.exhibition.getMediaType()) {
			case SERVER_IMAGE:
				mediaPath = ExhibitionPanel.this.txtServerImage.getText();
				break;

			case TERMINAL_IMAGE:
				mediaPath = ExhibitionPanel.this.txtTerminalImage.getText();
				break;

			default:
				mediaPath = "";
				break;
			}
			this.exhibition.setMediaPath(mediaPath);

			// The same object the table model holds, or null when the NOT FOUND row is absent.
			this.notFoundExhibitionParam = ExhibitionPanel.this.exhibitionTable
					.getNotFoundExhibitionParam();
		}
	}

	/**
	 * Create the panel.
	 */
	public ExhibitionPanel(TerminalType terminalType, Product product) {
		// The switch accepts eleven terminal types and builds the whole panel for them. Any other
		// type throws IllegalArgumentException before any widget is created, and a null type makes
		// the switch itself throw NullPointerException.
		this.product = product;
		switch (terminalType) {
		case TC_504:
		case TC_506_MIDIA:
		case TC_508:
		case TC_406:
		case TC_406_E:
		case TC_506_E:
		case TC_505:
		case TC_506_S:
		case TC_507:
		case GB_600:
		case GB_601:
			// Assigned inside the case because a final field must be definitely assigned; the
			// default branch throws, so no path finishes without it.
			this.terminalType = terminalType;

			this.setBorder(new EmptyBorder(5, 5, 5, 5));
			// Four layout columns and ten rows. Column 2 takes all extra width and row 0, the
			// table, takes all extra height; the Double.MIN_VALUE entries are the usual trailing
			// fillers.
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWidths = new int[] { 70, 38, 207, 0, 0 };
			gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0 };
			gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0,
					Double.MIN_VALUE };
			gridBagLayout.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0,
					0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
			this.setLayout(gridBagLayout);

			// The table's scroll pane spans all four columns of row 0 and fills both directions.
			scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridwidth = 4;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 0;
			this.add(scrollPane, gbc_scrollPane);

			// Must be created before init() runs, which hides table columns and installs row
			// filters on it.
			exhibitionTable = new ExhibitionTable() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onEdit() {
					ExhibitionPanel.this.onGuiChange();
				}
			};

			scrollPane.setViewportView(exhibitionTable);
			this.exhibitionTable.setBorder(null);
			this.exhibitionTable.setFillsViewportHeight(true);

			lblBgColor = new JLabel(J18N.tr("Background Color") + ":");
			GridBagConstraints gbc_lblBgColor = new GridBagConstraints();
			gbc_lblBgColor.anchor = GridBagConstraints.WEST;
			gbc_lblBgColor.insets = new Insets(5, 0, 5, 5);
			gbc_lblBgColor.gridx = 0;
			gbc_lblBgColor.gridy = 1;
			this.add(lblBgColor, gbc_lblBgColor);

			// Shows no colour swatch; its text, a NamedColor name, is the state that GuiData and
			// the chooser read back.
			buttonBgColor = new JButton();
			GridBagConstraints gbc_buttonBgColor = new GridBagConstraints();
			gbc_buttonBgColor.insets = new Insets(5, 5, 5, 0);
			gbc_buttonBgColor.fill = GridBagConstraints.HORIZONTAL;
			gbc_buttonBgColor.gridwidth = 4;
			gbc_buttonBgColor.gridx = 2;
			gbc_buttonBgColor.gridy = 1;
			this.add(buttonBgColor, gbc_buttonBgColor);

			JLabel lblMediaType = new JLabel(
					J18N.tr("Media type") + ":");
			GridBagConstraints gbc_lblMediaType = new GridBagConstraints();
			gbc_lblMediaType.anchor = GridBagConstraints.WEST;
			gbc_lblMediaType.insets = new Insets(5, 0, 5, 5);
			gbc_lblMediaType.gridx = 0;
			gbc_lblMediaType.gridy = 2;
			this.add(lblMediaType, gbc_lblMediaType);

			// Lists every MediaType constant; init() then removes the ones this terminal type does
			// not support.
			cmbMediaType = new EnumCombo<Exhibition.MediaType>(
					Exhibition.MediaType.class);
			GridBagConstraints gbc_cmbMediaType = new GridBagConstraints();
			gbc_cmbMediaType.gridwidth = 2;
			gbc_cmbMediaType.insets = new Insets(5, 5, 5, 5);
			gbc_cmbMediaType.fill = GridBagConstraints.HORIZONTAL;
			gbc_cmbMediaType.gridx = 2;
			gbc_cmbMediaType.gridy = 2;
			add(cmbMediaType, gbc_cmbMediaType);

			gbc_cmbMediaType.anchor = GridBagConstraints.WEST;

			// Label for txtTerminalImage; getTempoExibicao() falls back to that field's text.
			lblPreImage = new JLabel(
					J18N.tr("Time exhibition") + ":");
			GridBagConstraints gbc_lblPreImage = new GridBagConstraints();
			gbc_lblPreImage.insets = new Insets(0, 0, 5, 5);
			gbc_lblPreImage.gridx = 0;
			gbc_lblPreImage.gridy = 3;
			this.add(lblPreImage, gbc_lblPreImage);

			// Anonymous TextField whose change hook reports typing as a GUI change; txtServerImage
			// has no such hook.
			txtTerminalImage = new TextField() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onChange() {
					ExhibitionPanel.this.onGuiChange();
				}
			};

			GridBagConstraints gbc_txtTerminalImage = new GridBagConstraints();
			gbc_txtTerminalImage.gridwidth = 2;
			gbc_txtTerminalImage.insets = new Insets(5, 5, 5, 5);
			gbc_txtTerminalImage.fill = GridBagConstraints.BOTH;
			gbc_txtTerminalImage.gridx = 2;
			gbc_txtTerminalImage.gridy = 3;
			add(this.txtTerminalImage, gbc_txtTerminalImage);

			this.txtTerminalImage.setColumns(10);

			serverImgPanel = new JPanel();
			GridBagConstraints gbc_serverImgPanel = new GridBagConstraints();
			gbc_serverImgPanel.insets = new Insets(5, 5, 5, 5);
			gbc_serverImgPanel.fill = GridBagConstraints.EAST;
			gbc_serverImgPanel.gridx = 2;
			gbc_serverImgPanel.gridy = 6;
			add(serverImgPanel, gbc_serverImgPanel);

			GridBagLayout gbl_serverImgPanel = new GridBagLayout();
			gbl_serverImgPanel.columnWidths = new int[] { 0, 0, 0 };
			gbl_serverImgPanel.rowHeights = new int[] { 0, 0 };
			gbl_serverImgPanel.columnWeights = new double[] { 1.0, 0.0,
					Double.MIN_VALUE };
			gbl_serverImgPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			serverImgPanel.setLayout(gbl_serverImgPanel);

			// The asterisk marks the media path as required; isGuiValid() rejects an empty server
			// path when SERVER_IMAGE is chosen.
			lblMedia = new JLabel((J18N.tr("Media") + ":*"));
			GridBagConstraints gbl_lblMedia = new GridBagConstraints();
			gbl_lblMedia.anchor = GridBagConstraints.WEST;
			gbl_lblMedia.insets = new Insets(5, 0, 5, 5);
			gbl_lblMedia.gridx = 0;
			gbl_lblMedia.gridy = 7;
			add(lblMedia, gbl_lblMedia);

			this.txtServerImage = new TextField();
			GridBagConstraints gbc_serverImgField = new GridBagConstraints();
			gbc_serverImgField.fill = GridBagConstraints.BOTH;
			gbc_serverImgField.insets = new Insets(0, 0, 5, 5);
			gbc_serverImgField.gridx = 2;
			gbc_serverImgField.gridy = 7;
			add(this.txtServerImage, gbc_serverImgField);

			// Read-only, so the server path can only come from the Browse dialog or from load().
			this.txtServerImage.setEditable(false);
			this.txtServerImage.setColumns(10);

			btnBrowse = new JButton((J18N.tr("Browse") + "..."));
			GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
			gbc_btnBrowse.insets = new Insets(0, 0, 5, 5);
			gbc_btnBrowse.gridx = 3;
			gbc_btnBrowse.gridy = 7;
			this.add(btnBrowse, gbc_btnBrowse);
			// Browse flow: localise the chooser, build it, trim its list popup and toggle buttons,
			// filter by terminal type, show it, warn about GIF files, and on approval store the
			// path and remember its folder.
			btnBrowse.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// UIManager defaults are read when a JFileChooser is built, so they have to be
					// set before the constructor on the next line.
					setLanguageFileChooser();

					final JFileChooser fileChooser = new JFileChooser();
					
					// Finds a JList inside the chooser through SwingUtils; its popup menu is then
					// shortened.
					JList<?> list = SwingUtils.getDescendantOfType(JList.class,
							fileChooser, "Enabled", true);
					JPopupMenu popup = list.getComponentPopupMenu();
					popup.remove(0); // removes the first menu item.

					// Disabling all toggle buttons in JFileChooser
					disableComponent(fileChooser);

					// Opens in the folder remembered across all panels.
					fileChooser.setCurrentDirectory(lastDir);

					fileChooser.setMultiSelectionEnabled(false);

					// Without the accept-all filter only the terminal's image types are offered.
					fileChooser.setAcceptAllFileFilterUsed(false);
					// TC_406_E and TC_506_E accept jpg, bmp and gif; every other terminal type
					// also accepts png.
					switch (terminalType) {
					case TC_406_E:
						fileChooser.setFileFilter(new FileNameExtensionFilter(
								J18N.tr("Supported image files"), "jpg", "bmp",
								"gif"));
						break;
					case TC_506_E:
						fileChooser.setFileFilter(new FileNameExtensionFilter(
								J18N.tr("Supported image files"), "jpg", "bmp",
								"gif"));
						break;
					default:

						fileChooser.setFileFilter(new FileNameExtensionFilter(
								J18N.tr("Supported image files"), "jpg", "png",
								"bmp", "gif"));
					}

					// Blocks until the dialog closes; the result is only checked after the GIF
					// notice.
					final int result = fileChooser
							.showOpenDialog(ExhibitionPanel.this);
					// The GIF notice depends only on a file being selected, not on the dialog
					// result. It is a case-sensitive substring test on the whole path, so
					// C:\img\logo.gif triggers it.
					if (fileChooser.getSelectedFile() != null) {
						if (fileChooser.getSelectedFile().toString()
								.indexOf(".gif") != -1) {
							JOptionPane
									.showMessageDialog(null,
											J18N.tr(("This terminal doesn't support GIF images, but the 1st animation "
													+ "frame will be converted and sent to the terminal")));
						}
					}

					// Only an approved choice changes state: the folder is kept for the next
					// chooser, the absolute path is shown, and the change is reported.
					if (result == JFileChooser.APPROVE_OPTION) {
						final File f = fileChooser.getSelectedFile();
						lastDir = f.getParentFile();

						ExhibitionPanel.this.txtServerImage.setText(f
								.getAbsolutePath());
						ExhibitionPanel.this.onGuiChange();
					}
					// Preview becomes available whenever a server path is present, including one
					// set earlier by load().
					if (!ExhibitionPanel.this.txtServerImage.getText().isEmpty()) {
						ExhibitionPanel.this.btnPreview.setEnabled(true);
					}

				}

				// Depth-first walk over the chooser's components. Each JToggleButton is disabled
				// and not searched further; every other Container is searched recursively.
				public void disableComponent(Container c) {
					int len = c.getComponentCount();
					for (int i = 0; i < len; i++) {
						Component comp = c.getComponent(i);

						if (comp instanceof JToggleButton) {
							// Disable the JToggleButton.
							comp.setEnabled(false);
						} else if (comp instanceof Container) {
							// Recursive call.
							disableComponent((Container) comp);
						}
					}
				}

				// UIManager.put changes global defaults, so every file chooser built later in the
				// application gets these translated texts, not only this one.
				private void setLanguageFileChooser() {
					UIManager
							.put("FileChooser.openDialogTitleText", J18N.tr("Open"));
					UIManager.put("FileChooser.lookInLabelText",
							J18N.tr("Look in:"));
					UIManager.put("FileChooser.fileNameLabelText",
							J18N.tr("File Name:"));
					UIManager.put("FileChooser.filesOfTypeLabelText",
							J18N.tr("Files of Type:"));
					UIManager.put("FileChooser.openButtonText", J18N.tr("Open"));
					UIManager.put("FileChooser.cancelButtonText",
							J18N.tr("Cancel"));
					UIManager.put("FileChooser.upFolderToolTipText",
							J18N.tr("Up One Level"));
					UIManager.put("FileChooser.newFolderToolTipText",
							J18N.tr("Create New Folder"));
					UIManager.put("FileChooser.listViewButtonToolTipText",
							J18N.tr("List"));
					UIManager.put("FileChooser.detailsViewButtonToolTipText",
							J18N.tr("Details"));
					UIManager.put("FileChooser.openButtonToolTipText",
							J18N.tr("Open selected file"));
					UIManager.put("FileChooser.cancelButtonToolTipText",
							J18N.tr("Abort file chooser dialog"));
					UIManager.put("FileChooser.newFolderErrorText",
							J18N.tr("Error creating new folder"));
					UIManager.put("FileChooser.viewMenuLabelText",
							J18N.tr("View"));
					UIManager.put("FileChooser.refreshActionLabelText",
							J18N.tr("Refresh"));
					UIManager.put("FileChooser.newFolderActionLabelText",
							J18N.tr("New Folder"));
					UIManager.put("FileChooser.detailsViewActionLabelText",
							J18N.tr("Details"));
					UIManager.put("FileChooser.listViewActionLabelText",
							J18N.tr("List"));
					UIManager.put("FileChooser.acceptAllFileFilterText",
							J18N.tr("All Files"));
				}
			});

			// Preview: read the barcode, look up the product, gather colours, sizes and positions
			// from the table, build the image with GenerateImage and show it.
			this.btnPreview = new JButton(
					J18N.tr("Preview"));
			this.btnPreview.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// If reading the barcode file fails, the empty string is used for the lookup
					// below.
					String barcode = "";
					try {
						barcode = getBarcodeFromTxt();
					} catch (IOException exception) {
						exception.printStackTrace();
						System.out.println("Erro ao obter o código de barras do produto.");
					}
					
					// Building GuiData also writes the background colour and media type into the
					// table's Exhibition.
					GuiData data = getGuiData();
					Product product = Product.get(barcode);
					
					// Passed to GenerateImage as its image path argument for terminal types other
					// than TC_505 and TC_507.
					String diretory = ExhibitionPanel.this.txtServerImage
							.getText();
					
					// The preview always uses this font name; the table's font column is not read
					// here.
					String fontText = "TimesRoman";
					String description;
					String price;
					String price2;
					String label1 = "";
					String label2;

					// No product for the barcode: the fixed not-found description is shown, with
					// empty prices and labels.
					if (product == null) {
						description = "Produto não encontrado";
						price = "";
						label1 = "";
						price2 = "";
						label2 = "";
						
					} else {
						// A product without a description shows BDUtils.NO_DESCRIPTION.
						description = product.getDescription() == null
								? BDUtils.NO_DESCRIPTION
								: product.getDescription();
						
						// The right side of && runs only when getPrice1() is null. Both outer
						// branches give NO_PRICE_1 for a null price 1, so price1 null gives
						// NO_PRICE_1 and price1 "5,00" gives "5,00".
						price = (product.getPrice1() == null && product.getPrice2().equals("") ? BDUtils.NO_PRICE_1 : product.getPrice1() == null
								? BDUtils.NO_PRICE_1
								: product.getPrice1());
						price2 = product.getPrice2();
						// Label texts come from the LABEL1 and LABEL2 application settings, not
						// from the product.
						label1 =  Application.SETTINGS.getProperty("LABEL1");
						label2 =  Application.SETTINGS.getProperty("LABEL2");
					}
					// Only the five text fields feed the preview; the Barcode and NOT FOUND rows
					// are not read. The short coordinates and sizes widen to int.
					String colorDesc = data.exhibition.getDescription().getFgColor().name();
					int descSizeText = data.exhibition.getDescription().getFontSize();
					int desPosX = data.exhibition.getDescription().getX();
					int desPosY = data.exhibition.getDescription().getY();
					
					String colorPrice = data.exhibition.getPrice1().getFgColor().name();
					int priceSizeText = data.exhibition.getPrice1().getFontSize();
					int pricePosX = data.exhibition.getPrice1().getX();
					int pricePosY = data.exhibition.getPrice1().getY();
					
					String colorPrice2 = data.exhibition.getPrice2().getFgColor().name();
					int price2SizeText = data.exhibition.getPrice2().getFontSize();
					int price2PosX = data.exhibition.getPrice2().getX();
					int price2PosY = data.exhibition.getPrice2().getY();
					
					String colorLabel1 = data.exhibition.getLabel1().getFgColor().name();
					int label1SizeText = data.exhibition.getLabel1().getFontSize();
					int label1PosX = data.exhibition.getLabel1().getX();
					int label1PosY = data.exhibition.getLabel1().getY();
					
					String colorLabel2 = data.exhibition.getLabel2().getFgColor().name();
					int label2SizeText = data.exhibition.getLabel2().getFontSize();
					int label2PosX = data.exhibition.getLabel2().getX();
					int label2PosY = data.exhibition.getLabel2().getY();
					
					try {
						// TC_505 and TC_507 use the short constructor with description, both
						// prices and the fixed arguments 128 and 64; the rest use the full layout
						// constructor, whose last argument is 1.
						if (getTerminalType() == TerminalType.TC_505 || getTerminalType() == TerminalType.TC_507) {
							gImage = new GenerateImage(description, price, price2, 128, 64);
						}else {
							gImage = new GenerateImage(diretory, fontText, descSizeText, priceSizeText, price2SizeText, label1SizeText, label2SizeText, colorDesc, 
									colorPrice, colorPrice2, colorLabel1, colorLabel2, desPosX, desPosY, description, pricePosX, pricePosY, 
									price2PosX, price2PosY, price, price2, label1PosX, label1PosY, label2PosX, label2PosY, label1, label2, 1);
						}
					} catch (IOException ioeException) {
						ioeException.printStackTrace();
						System.out.println("Erro ao gerar a imagem de pré-visualização!");
						// If image generation throws, no preview is shown.
						return;
					}
					// Reached only when the image was built without an IOException.
					gImage.showQueryImage();
				}
			});

			GridBagConstraints gbc_btnPreview = new GridBagConstraints();
			gbc_btnPreview.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnPreview.insets = new Insets(0, 0, 0, 5);
			gbc_btnPreview.gridx = 0;
			gbc_btnPreview.gridy = 9;
			add(btnPreview, gbc_btnPreview);

			// Restore defaults asks first, then either deletes the product's stored data or
			// reloads the terminal's default layout.
			this.btnRestoreDefaults = new JButton(
					J18N.tr("Restore defaults"));
			this.btnRestoreDefaults.addActionListener(new ActionListener() {
				// Maps each of the eleven accepted terminal types to its ApplicationSettings
				// default; the throwing default cannot be reached, because the constructor rejects
				// other types.
				private Exhibition getDefaultExhibition() {
					final TerminalType terminalType = ExhibitionPanel.this
							.getTerminalType();

					switch (terminalType) {
					case TC_504:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC504;
					case TC_506_MIDIA:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC506M;
					case TC_508:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC508;
					case TC_406:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC406;
					case TC_406_E:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC406E;
					case TC_506_E:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC506E;
					case TC_505:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC505;
					case TC_506_S:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC506S;
					case TC_507:
						return ApplicationSettings.DEFAULT_EXHIBITION_TC507;
					case GB_600:
						return ApplicationSettings.DEFAULT_EXHIBITION_GB600;
					case GB_601:
						return ApplicationSettings.DEFAULT_EXHIBITION_GB601;
					default:
						throw new UnsupportedOperationException();
					}
				}

				// Same mapping for the default NOT FOUND parameters.
				private ExhibitionParam getDefaultNotFoundExhibition() {
					final TerminalType terminalType = ExhibitionPanel.this
							.getTerminalType();

					switch (terminalType) {
					case TC_504:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC504;
					case TC_506_MIDIA:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506M;
					case TC_508:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC508;
					case TC_406:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406;
					case TC_406_E:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC406E;
					case TC_506_E:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506E;
					case TC_505:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC505;
					case TC_506_S:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC506S;
					case TC_507:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_TC507;
					case GB_600:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_GB600;
					case GB_601:
						return ApplicationSettings.DEFAULT_EXHIB_PARAM_NOT_FOUND_GB601;

					default:
						throw new UnsupportedOperationException();
					}
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					int result = JOptionPane
							.showConfirmDialog(
									ExhibitionPanel.this,
									J18N.tr("Default properties will be restored. Do you want to proceed?"),
									Application.APP_NAME,
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
					// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so choosing Yes
					// passes this test.
					if (result == JOptionPane.OK_OPTION) {
						// The enclosing window is closed after a product's data is deleted;
						// windowForComponent gives null when the panel is not in a window.
						final Window w = SwingUtilities
								.windowForComponent(ExhibitionPanel.this.btnRestoreDefaults);
						
						// When editing a product, restoring defaults deletes that product's stored
						// rows and its GIF records of every type, then closes the window. Without a
						// product, the terminal defaults are loaded into the panel instead.
						if(product != null) {
							try {
								ProductExhibition.deleteRow(product.getBarcode());
								
								// GIF records are deleted for these four types whatever this
								// panel's own terminal type is.
								for (TerminalType type : new TerminalType[] {TerminalType.TC_406, TerminalType.TC_406_E, TerminalType.TC_506_S, TerminalType.TC_506_E}) {
									teste.deleteQueryGif(product.getBarcode(), type);
								}
								
								// Any NullPointerException in this block, including a null window,
								// is swallowed; the window then stays open and no message appears.
								w.dispose();	
							} catch (NullPointerException e1) {
								
							}
							
							
						} else {
							// The defaults go through load(), so the widgets, the table and the
							// combo are refreshed exactly as for stored data.
							ExhibitionPanel.this.load(getDefaultExhibition(),
									getDefaultNotFoundExhibition());	
						}
					}
				}
			});

			GridBagConstraints gbc_btnRestoreDefaults = new GridBagConstraints();
			gbc_btnRestoreDefaults.insets = new Insets(5, 5, 0, 5);
			gbc_btnRestoreDefaults.anchor = GridBagConstraints.EAST;
			gbc_btnRestoreDefaults.gridx = 3;
			gbc_btnRestoreDefaults.gridy = 9;
			this.add(this.btnRestoreDefaults, gbc_btnRestoreDefaults);

			// Runs last because it touches the combo, the table and every widget created above.
			this.init();

			break;
		default:
			throw new IllegalArgumentException("Unsupported terminal type: "
					+ terminalType.name());
		}
	}

	/**
	 * final, so subclasses cannot change the type that every per-type switch in this panel
	 * branches on.
	 */
	public final TerminalType getTerminalType() {
		return this.terminalType;
	}

	/**
	 * Order matters: the table first, then the background button, then the combo selection.
	 * Changing the selection can run the media-type listener, which may hide fields and clear both
	 * path fields, so the paths are written after it.
	 */
	public void load(Exhibition exhibition,
			ExhibitionParam notFoundExhibitionParam) {
		this.exhibitionTable.load(this.getTerminalType(), exhibition,
				notFoundExhibitionParam);

		this.buttonBgColor.setText(exhibition.getBgColor().name());

		final Exhibition.MediaType mediaType = exhibition.getMediaType();

		this.cmbMediaType.setSelectedItem(mediaType);
		// A null media type leaves the combo with no selection and both path fields untouched.
		if (mediaType != null)
			switch (mediaType) {
			case SERVER_IMAGE:
				String serverImagePath = exhibition.getMediaPath();
				// A null or empty path means no file to check.
				final File serverImageFile = serverImagePath != null
						&& !serverImagePath.isEmpty() ? new File(
						serverImagePath) : null;
				// An existing file sets the chooser's starting folder for all panels and, for the
				// four image-preview terminals, enables Preview. A missing file blanks the field:
				// a stored path to a deleted image shows as "".
				if (serverImageFile != null && serverImageFile.exists()) {
					lastDir = serverImageFile.getParentFile();
					if(this.terminalType == TerminalType.TC_406 
							||  this.terminalType == TerminalType.TC_506_S
							||  this.terminalType == TerminalType.TC_506_E 
							||  this.terminalType == TerminalType.TC_406_E) {
						this.btnPreview.setEnabled(true);
					}
				} else {
					serverImagePath = "";
				}
				this.txtServerImage.setText(serverImagePath);
				break;

			case TERMINAL_IMAGE:
				// Copied as is, with no existence check.
				this.txtTerminalImage.setText(exhibition.getMediaPath());
				break;

			default:
				break;
			}
	}

	/**
	 * Builds a fresh snapshot on each call.
	 */
	public GuiData getGuiData() {
		return new GuiData();
	}

	/**
	 * Sets the terminal-specific starting state. The media-type listener is attached only after
	 * pruning, so the removals and initial selections here do not run the visibility handlers.
	 */
	private void init() {

		cmbMediaType.setSelectedItem(Exhibition.MediaType.NONE);
		Exhibition productExhibition = null;
		boolean productConfig = false;
		try {
			// A stored per-product layout for this barcode and terminal, if any, decides the
			// initial media type for TC_505 and TC_507; an IOException leaves productConfig false.
			productExhibition = ProductExhibition.get(getBarcodeFromTxt(), getTerminalType());
			productConfig = productExhibition != null;
		} catch (IOException e1) {
			
		}
		
		switch (this.getTerminalType()) {

		// TC_504, TC_506_MIDIA and TC_508 drop PREIMAGE and TERMINAL_IMAGE and keep the table
		// unfiltered until a media type is chosen.
		case TC_504:
			this.cmbMediaType
					.removeItem(Exhibition.MediaType.PREIMAGE);
			this.cmbMediaType
					.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);
			break;

		case TC_506_MIDIA:
			this.cmbMediaType
					.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);
			this.cmbMediaType
					.removeItem(Exhibition.MediaType.PREIMAGE);
			break;

		case TC_508:
			this.cmbMediaType
					.removeItem(Exhibition.MediaType.PREIMAGE);
			this.cmbMediaType
					.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);
			break;
		case TC_406:
			this.mudaTabelaPadraoBPG2();
			break;
		case TC_406_E:
			this.mudaTabelaPadraoBPG2E();
			break;
		case TC_506_E:
			this.mudaTabelaPadraoTc506E();
			break;
		case TC_505:
			this.mudaTabelaPadraoSC501();
			// Selection goes by position in the pruned list: index 1 when the stored layout's
			// media type is TERMINAL_IMAGE, else index 0. Which constants sit at those positions
			// depends on the declaration order of MediaType.
			if(productConfig) { 
				this.cmbMediaType.setSelectedIndex(
						productExhibition.getMediaType() == Exhibition.MediaType.TERMINAL_IMAGE ? 1 : 0
				);
			} else {
				this.cmbMediaType.setSelectedIndex(
						ApplicationSettings.DEFAULT_EXHIBITION_TC505.getMediaType() == Exhibition.MediaType.TERMINAL_IMAGE ? 1 : 0
					);
			}
			break;
		case TC_506_S:
			this.mudaTabelaPadraoTc506S();
			break;
			
		// Same rule as TC_505, with the TC_507 default used when no product layout is stored.
		case TC_507:
			this.mudaTabelaPadraoSC501();
			if(productConfig) {
				this.cmbMediaType.setSelectedIndex(
						productExhibition.getMediaType() == Exhibition.MediaType.TERMINAL_IMAGE ? 1 : 0
				);
			} else {
				this.cmbMediaType.setSelectedIndex(
					ApplicationSettings.DEFAULT_EXHIBITION_TC507.getMediaType() == Exhibition.MediaType.TERMINAL_IMAGE ? 1 : 0
				);
			}
			break;
		case GB_600:
			this.mudaTabelaPadraoGB600();
			break;
		case GB_601:
			this.mudaTabelaPadraoGB601();
			break;

		// Cannot be reached for a panel built by the constructor, which rejects other types.
		default:
			throw new UnsupportedOperationException("Unsupported type: "
					+ this.getTerminalType().name());
		}

		// Reacts to a media-type choice by showing or hiding widgets for this terminal type, then
		// reports the change.
		this.cmbMediaType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				Exhibition.MediaType mediaType = (Exhibition.MediaType) ExhibitionPanel.this.cmbMediaType
						.getSelectedItem();

				mudaParametrosDeExibicao(mediaType);

				ExhibitionPanel.this.onGuiChange();
			}

			// TC_505 and TC_507 share sc501Dialog; the four image-preview terminals each have a
			// handler with the same behaviour.
			private void mudaParametrosDeExibicao(Exhibition.MediaType mediaType) {
				final TerminalType terminalType = ExhibitionPanel.this
						.getTerminalType();

				switch (terminalType) {
				case TC_504:
					tc504Dialog(mediaType);
					break;

				case TC_506_MIDIA:
					tc506MidiaDialog(mediaType);
					break;
				case TC_508:
					tc508Dialog(mediaType);

					break;
				case TC_406:
					tc406Dialog(mediaType);

					break;
				case TC_406_E:
					tc406eDialog(mediaType);

					break;
				case TC_506_E:
					tc506eDialog(mediaType);

					break;
				case TC_505:
					sc501Dialog(mediaType);

					break;
				case TC_506_S:
					tc506sDialog(mediaType);

					break;
				case TC_507:
					sc501Dialog(mediaType);
					

					break;
				case GB_600:
					gb600MidiaDialog(mediaType);
					break;
				case GB_601:
					gb601MidiaDialog(mediaType);
					break;
				default:
					break;
				}
			}

			
			// SERVER_IMAGE hides everything, the table included, and leaves only Preview; NONE
			// hides everything. Other media types change nothing.
			private void sc501Dialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.btnPreview.setVisible(true);
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					break;
				case NONE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					break;
				default:
					
					break;
				}
				
			}

			// SERVER_IMAGE shows the table, path field and Browse, and shows Preview disabled
			// until a file is picked or load() finds one; it hides the background and time
			// widgets. NONE hides every widget, the table included.
			private void tc406Dialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					ExhibitionPanel.this.btnPreview.setVisible(true);
					ExhibitionPanel.this.btnPreview.setEnabled(false);
					ExhibitionPanel.this.txtTerminalImage.setVisible(false);
					ExhibitionPanel.this.lblPreImage.setVisible(false);
					break;
				case NONE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					break;
				default:
					
					break;
				}

			}

			// Same switching as tc406Dialog.
			private void tc506eDialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					ExhibitionPanel.this.btnPreview.setVisible(true);
					ExhibitionPanel.this.btnPreview.setEnabled(false);
					ExhibitionPanel.this.txtTerminalImage.setVisible(false);
					ExhibitionPanel.this.lblPreImage.setVisible(false);
					break;
				case NONE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					break;
				default:
					
					break;
				}

			}

			// Same switching as tc406Dialog.
			private void tc406eDialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					ExhibitionPanel.this.btnPreview.setVisible(true);
					ExhibitionPanel.this.btnPreview.setEnabled(false);
					ExhibitionPanel.this.txtTerminalImage.setVisible(false);
					ExhibitionPanel.this.lblPreImage.setVisible(false);
					break;
				case NONE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					break;
				default:

					break;
				}
			}

			// Same switching as tc406Dialog.
			private void tc506sDialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					ExhibitionPanel.this.btnPreview.setVisible(true);
					ExhibitionPanel.this.btnPreview.setEnabled(false);
					ExhibitionPanel.this.txtTerminalImage.setVisible(false);
					ExhibitionPanel.this.lblPreImage.setVisible(false);
					break;
				case NONE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					break;
				default:
					
					break;
				}


			}

			// SERVER_IMAGE clears and hides everything, then shows only the path label, the path
			// field and Browse. NONE clears everything and filters the table to the six field
			// rows, which hides NOT FOUND.
			private void tc504Dialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					todosComponentesInivisiveis();	
					
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					
					break;
				case NONE:
					todosComponentesInivisiveis();

					// Each label is used as a regex that matches any cell of a row; the NOT FOUND
					// label matches none of them, so that row is filtered out.
					filterTable(J18N
							.tr("Description"), J18N.tr("Barcode"), J18N
							.tr("Label 1"), J18N
							.tr("Price 1"), J18N
							.tr("Label 2"), J18N
							.tr("Price 2"));
					break;
				default:
			
					break;
				}
				
			}

			// In SERVER_IMAGE the background label ends hidden, because the branch shows it and
			// later hides it. NONE keeps only the background button visible and hides the NOT
			// FOUND row.
			private void tc506MidiaDialog(Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.lblBgColor.setVisible(true);
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.txtTerminalImage.setVisible(false);
					ExhibitionPanel.this.lblPreImage.setVisible(false);
					ExhibitionPanel.this.btnPreview.setVisible(false);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
					break;
				case NONE:
					todosComponentesInivisiveis();
					ExhibitionPanel.this.buttonBgColor.setVisible(true);
					filterTable(J18N
							.tr("Description"), J18N.tr("Barcode"), J18N
							.tr("Label 1"), J18N
							.tr("Price 1"), J18N
							.tr("Label 2"), J18N
							.tr("Price 2"));
					break;
				default:
				
					break;
				}

				
			}

			// SERVER_IMAGE shows the path widgets without clearing the path and hides background,
			// time and Preview widgets. NONE matches tc506MidiaDialog.
			private void tc508Dialog(
					Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.txtServerImage.setVisible(true);
					ExhibitionPanel.this.lblMedia.setVisible(true);
					ExhibitionPanel.this.btnBrowse.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
					ExhibitionPanel.this.txtTerminalImage.setVisible(false);
					ExhibitionPanel.this.lblPreImage.setVisible(false);
					ExhibitionPanel.this.btnPreview.setVisible(false);
					break;
				case NONE:

					todosComponentesInivisiveis();
					ExhibitionPanel.this.buttonBgColor.setVisible(true);
					filterTable(J18N
							.tr("Description"), J18N.tr("Barcode"), J18N
							.tr("Label 1"), J18N
							.tr("Price 1"), J18N
							.tr("Label 2"), J18N
							.tr("Price 2"));
					break;

				default:
				
					break;

				}

				
			}

			// Only toggles the table and background widgets. Other media types fall through with
			// no effect, and no path field is cleared.
			public void gb600MidiaDialog(
					Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(true);
					ExhibitionPanel.this.lblBgColor.setVisible(true);
					break;
				case TERMINAL_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
				}
				
			}
			
			// Same switching as gb600MidiaDialog.
			public void gb601MidiaDialog(
					Exhibition.MediaType mediaType) {
				switch (mediaType) {
				case SERVER_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(true);
					ExhibitionPanel.this.buttonBgColor.setVisible(true);
					ExhibitionPanel.this.lblBgColor.setVisible(true);
					break;
				case TERMINAL_IMAGE:
					ExhibitionPanel.this.exhibitionTable.setVisible(false);
					ExhibitionPanel.this.buttonBgColor.setVisible(false);
					ExhibitionPanel.this.lblBgColor.setVisible(false);
				}
				
			}

			// Hides the path, time, Preview, Browse and background widgets and leaves the table
			// and combo alone.
			private void todosComponentesInivisiveis() {
				ExhibitionPanel.this.txtServerImage.setVisible(false);
				// Both path fields are cleared, so switching media type through this helper drops
				// a path that was entered earlier.
				ExhibitionPanel.this.txtServerImage.setText("");
				ExhibitionPanel.this.lblMedia.setVisible(false);
				ExhibitionPanel.this.txtServerImage.setVisible(false);
				ExhibitionPanel.this.txtTerminalImage.setVisible(false);
				ExhibitionPanel.this.txtTerminalImage.setText("");
				ExhibitionPanel.this.lblPreImage.setVisible(false);
				ExhibitionPanel.this.btnPreview.setVisible(false);
				ExhibitionPanel.this.btnBrowse.setVisible(false);
				ExhibitionPanel.this.buttonBgColor.setVisible(false);
				ExhibitionPanel.this.lblBgColor.setVisible(false);
			}
		});

		// Opens the chooser seeded with the current colour name and shows the returned colour's
		// name as the new state.
		this.buttonBgColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final NamedColor defaultColor = NamedColor
						.fromName(ExhibitionPanel.this.buttonBgColor.getText());
				final NamedColor selectedColor = NamedColorChooser.showDialog(
						defaultColor, true);

				ExhibitionPanel.this.buttonBgColor.setText(selectedColor
						.name());
				ExhibitionPanel.this.onGuiChange();
			}
		});

		// Queues one onGuiChange call through Application.EVENT_LOOP instead of calling it
		// directly here.
		Application.EVENT_LOOP.invokeLater(new Runnable() {
			@Override
			public void run() {
				ExhibitionPanel.this.onGuiChange();
			}
		});

	}

	/**
	 * Setup shared by the image-preview terminals: remove unsupported media types, collapse the
	 * font and background columns, and keep only the five text rows.
	 */
	private void mudaTabelaPadraoBPG2() {
		// The model is stored in a static field that the three- and five-name filterTable
		// overloads read. The last panel to run init() decides the model those filters use.
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);

		// Zero width hides column 3, the font column, while keeping it in the model so every COL_*
		// index stays valid; the header's column model gets the same widths.
		this.exhibitionTable.getColumnModel().getColumn(3).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(3).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMinWidth(0);

		// Column 6, the background column, is hidden the same way.
		this.exhibitionTable.getColumnModel().getColumn(6).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(6).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMinWidth(0);
		

		// Keeps Description, Label 1, Price 1, Label 2 and Price 2; the Barcode and NOT FOUND rows
		// match none of these names and are hidden.
		this.filterTable(J18N
				.tr("Description"), J18N.tr("Label 1"), J18N
				.tr("Price 1"), J18N.tr("Label 2"), J18N
				.tr("Price 2"));
	}

	/**
	 * Same setup as mudaTabelaPadraoBPG2.
	 */
	private void mudaTabelaPadraoTc506S() {
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);

		this.exhibitionTable.getColumnModel().getColumn(3).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(3).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMinWidth(0);

		this.exhibitionTable.getColumnModel().getColumn(6).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(6).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMinWidth(0);
		

		this.filterTable(J18N
				.tr("Description"), J18N.tr("Label 1"), J18N
				.tr("Price 1"), J18N.tr("Label 2"), J18N
				.tr("Price 2"));

	}	
	
	/**
	 * Same setup as mudaTabelaPadraoBPG2.
	 */
	private void mudaTabelaPadraoBPG2E() {
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);

		this.exhibitionTable.getColumnModel().getColumn(3).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(3).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMinWidth(0);

		this.exhibitionTable.getColumnModel().getColumn(6).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(6).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMinWidth(0);
		

		this.filterTable(J18N
				.tr("Description"), J18N.tr("Label 1"), J18N
				.tr("Price 1"), J18N.tr("Label 2"), J18N
				.tr("Price 2"));
	}
	
	/**
	 * Same setup as mudaTabelaPadraoBPG2.
	 */
	private void mudaTabelaPadraoTc506E() {
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);

		this.exhibitionTable.getColumnModel().getColumn(3).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(3).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMinWidth(0);

		this.exhibitionTable.getColumnModel().getColumn(6).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(6).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMinWidth(0);
		

		this.filterTable(J18N
				.tr("Description"), J18N.tr("Label 1"), J18N
				.tr("Price 1"), J18N.tr("Label 2"), J18N
				.tr("Price 2"));

	}
	


	/**
	 * Like mudaTabelaPadraoBPG2, but only the Description, Price 1 and Price 2 rows stay visible.
	 */
	private void mudaTabelaPadraoSC501() {
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.TERMINAL_IMAGE);

		this.exhibitionTable.getColumnModel().getColumn(3).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(3).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(3)
				.setMinWidth(0);

		this.exhibitionTable.getColumnModel().getColumn(6).setMaxWidth(0);
		this.exhibitionTable.getColumnModel().getColumn(6).setMinWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMaxWidth(0);
		this.exhibitionTable.getTableHeader().getColumnModel().getColumn(6)
				.setMinWidth(0);
		

		this.filterTable(J18N
				.tr("Description"), J18N
				.tr("Price 1"), J18N.tr("Price 2"));

	}
	
	/**
	 * SERVER_IMAGE is selected before NONE is removed, so removing the item init() selected does
	 * not move the selection somewhere else. The table stays visible with all rows; the other
	 * widgets are hidden.
	 */
	private void mudaTabelaPadraoGB600() {
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType.setSelectedItem(Exhibition.MediaType.SERVER_IMAGE); 
		
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.NONE);
		this.lblBgColor.setVisible(false);
		this.buttonBgColor.setVisible(false);
		this.lblPreImage.setVisible(false);
		this.txtTerminalImage.setVisible(false);
		this.btnPreview.setVisible(false);
		this.txtServerImage.setVisible(false);
		this.btnBrowse.setVisible(false);
		this.lblMedia.setVisible(false);
	}
	
	/**
	 * Selects TERMINAL_IMAGE before removing NONE, for the same reason as GB600, then hides every
	 * widget except the media combo.
	 */
	private void mudaTabelaPadraoGB601() {
		dm = (DefaultTableModel) this.exhibitionTable.getModel();
		this.cmbMediaType.setSelectedItem(Exhibition.MediaType.TERMINAL_IMAGE); 
		
		this.cmbMediaType
				.removeItem(Exhibition.MediaType.PREIMAGE);
		this.cmbMediaType
		.removeItem(Exhibition.MediaType.NONE);
		this.lblPreImage.setVisible(false);
		this.txtTerminalImage.setVisible(false);
		this.btnPreview.setVisible(false);
		this.lblMedia.setVisible(false);
		this.txtServerImage.setVisible(false);
		this.btnBrowse.setVisible(false);
		
		this.buttonBgColor.setVisible(false);
		this.lblBgColor.setVisible(false);
		this.exhibitionTable.setVisible(false);
	}

	/**
	 * A null selection is invalid. SERVER_IMAGE needs a server path and TERMINAL_IMAGE needs text
	 * in the time field; the field's valid flag is updated to match. Other types are always valid.
	 */
	public boolean isGuiValid() {
		final Exhibition.MediaType mediaType = (Exhibition.MediaType) this.cmbMediaType
				.getSelectedItem();

		if (mediaType == null) {
			return false;
		}
		switch (mediaType) {
		case SERVER_IMAGE:
			final boolean valid = !this.txtServerImage.getText().isEmpty();
			this.txtServerImage.setValid(valid);
			return valid;

		case TERMINAL_IMAGE:
			final boolean valid1 = !this.txtTerminalImage.getText().isEmpty();
			this.txtTerminalImage.setValid(valid1);
			return valid1;

		default:
			return true;
		}
	}
	
	/**
	 * For a non-null selection this always returns true, and it marks the matching field valid,
	 * which clears an earlier invalid mark.
	 */
	public boolean isGuiGB600Valid() {
		final Exhibition.MediaType mediaType = (Exhibition.MediaType) this.cmbMediaType
				.getSelectedItem();

		if (mediaType == null) {
			return false;
		}
		switch (mediaType) {
		case SERVER_IMAGE:
			final boolean valid = true;
			this.txtServerImage.setValid(valid);
			return valid;

		case TERMINAL_IMAGE:
			final boolean valid1 = true;
			this.txtTerminalImage.setValid(valid1);
			return valid1;

		default:
			return true;
		}
	}
	
	/**
	 * Same result as isGuiGB600Valid.
	 */
	public boolean isGui501Valid() {
		final Exhibition.MediaType mediaType = (Exhibition.MediaType) this.cmbMediaType
				.getSelectedItem();

		if (mediaType == null) {
			return false;
		}
		switch (mediaType) {
		case SERVER_IMAGE:
			final boolean valid = true;
			this.txtServerImage.setValid(valid);
			return valid;

		case TERMINAL_IMAGE:
			final boolean valid1 = true;
			this.txtTerminalImage.setValid(valid1);
			return valid1;

		default:
			return true;
		}
	}

	/**
	 * The four image-preview terminals always report "5". Every other type returns the time
	 * field's text unchecked; tryParseToInt can test it.
	 */
	public String getTempoExibicao() {
		if(this.terminalType == TerminalType.TC_406) {
			return String.valueOf(5);
		}
		if(this.terminalType == TerminalType.TC_506_S) {
			return String.valueOf(5);
		}
		
		if(this.terminalType == TerminalType.TC_506_E) {
			return String.valueOf(5);
		}
		
		if(this.terminalType == TerminalType.TC_406_E) {
			return String.valueOf(5);
		}
		
		return this.txtTerminalImage.getText();
	}
	
	/**
	 * True when Integer.parseInt accepts the text: "5" gives true, while "5s", "" and null give
	 * false, because parseInt throws NumberFormatException for each of them.
	 */
	public boolean tryParseToInt(String str){
	    try
	    {
	       Integer.parseInt(str);
	       return true;
	    }
	    catch(NumberFormatException e)
	    {
	      return false;  
	    }

	}
	
	/**
	 * True only for SERVER_IMAGE. A null selection makes the switch throw NullPointerException.
	 */
	public boolean getEnvioDeMidia() {
		final Exhibition.MediaType mediaType = (Exhibition.MediaType) this.cmbMediaType
				.getSelectedItem();

		switch (mediaType) {
		case SERVER_IMAGE:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns the same field that getTempoExibicao() falls back to.
	 */
	public String getCaminhoImagem() {
		return this.txtTerminalImage.getText();
	}
	
	/**
	 * Replaces any earlier sorter with a new one over the table's current model. A row stays
	 * visible when any of its cells contains a match for any of the six patterns, since
	 * regexFilter with no column indexes tests every column with find().
	 */
	private void  filterTable(String filter, String filter2, String filter3, String filter4, String filter5, String filter6) {
        TableRowSorter<DefaultTableModel>  tr = new TableRowSorter<>((DefaultTableModel) exhibitionTable.getModel());
        
        exhibitionTable.setRowSorter(tr);

        List<javax.swing.RowFilter<Object,Object>> filters = new ArrayList<>(2);
       
        filters.add(RowFilter.regexFilter(filter));
        
        filters.add(RowFilter.regexFilter(filter2));
        
        filters.add(RowFilter.regexFilter(filter3));
        
        filters.add(RowFilter.regexFilter(filter4));
       
        filters.add(RowFilter.regexFilter(filter5));
        
        filters.add(RowFilter.regexFilter(filter6));

        RowFilter<Object,Object> serviceFilter = RowFilter.orFilter(filters);
       
        tr.setRowFilter(serviceFilter);
    }
    
    /**
     * Same OR filter over three patterns, but built on the static dm, so a mudaTabelaPadrao method
     * must have set dm before this call.
     */
    private void filterTable(String filter, String filter2, String filter3) {
        TableRowSorter<DefaultTableModel>  tr = new TableRowSorter<>(dm);
       
        exhibitionTable.setRowSorter(tr);
        
        List<javax.swing.RowFilter<Object,Object>> filters = new ArrayList<>(2);
       
        filters.add(RowFilter.regexFilter(filter));
       
        filters.add(RowFilter.regexFilter(filter2));
        
        filters.add(RowFilter.regexFilter(filter3));

        RowFilter<Object,Object> serviceFilter = RowFilter.orFilter(filters);
        
        tr.setRowFilter(serviceFilter);
    }
    
  /**
   * Five-pattern version; like the three-pattern one, it filters the static dm.
   */
  private void  filterTable(String filter, String filter2, String filter3, String filter4, String filter5) {
        TableRowSorter<DefaultTableModel>  tr = new TableRowSorter<>(dm);
       
        exhibitionTable.setRowSorter(tr);
    
        List<javax.swing.RowFilter<Object,Object>> filters = new ArrayList<>(2);
       
        filters.add(RowFilter.regexFilter(filter));
        
        filters.add(RowFilter.regexFilter(filter2));
        
        filters.add(RowFilter.regexFilter(filter3));
        
        filters.add(RowFilter.regexFilter(filter4));
       
        filters.add(RowFilter.regexFilter(filter5));

        RowFilter<Object,Object> serviceFilter = RowFilter.orFilter(filters);
        
        tr.setRowFilter(serviceFilter);
    }

	
	/**
	 * Empty by default; subclasses override it to react to any edit in the panel.
	 */
	protected void onGuiChange() {
	}

	/**
	 * Returns the first line of the barcode file in baseDir, or null when the file is empty. A
	 * missing file throws FileNotFoundException, which is an IOException.
	 */
	public String getBarcodeFromTxt() throws IOException {
		BufferedReader bf = new BufferedReader(new FileReader(baseDir + "/\\codeBar.txt"));
		String barcode = bf.readLine();
		bf.close();
		
		return barcode;
	}
	
}
