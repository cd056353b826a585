/*
 * Presents a modal dialog for choosing where product data comes from (an internal database, an
 * external JDBC database or a text file) and for switching the application to that source.
 * Clicking a radio button calls __setManagementMode, which calls __refreshUi. __refreshUi shows
 * only the chosen mode's panel, checks that mode's inputs and enables or disables OK; edits to the
 * path fields also route through it. Pressing OK shows a progress dialog and runs __save off the
 * event thread. __save starts a mode-specific worker that may build, initialize and install a new
 * product DAO and write settings, and that worker's done step disposes this dialog and hides the
 * progress dialog. Test Connection opens and closes a throwaway JDBC DAO without writing any
 * setting.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.DbMode;
import br.com.alvonia.tc.server.dao.JdbcProductDao;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.TextDbProductDao;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.PasswordField;
import br.com.alvonia.tc.server.gui.util.ProgressBarBuilder;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Widgets for all three modes are built up front. Only the panel for the selected mode is visible,
 * and the dialog repacks after each visibility change.
 */
public class ProductDbDialog extends GuiDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the folder is shared by every instance of this dialog. It is null until the first
	 * browse, when the chooser starts in the user's home directory; after that it holds the parent
	 * folder of the last JAR picked.
	 */
	private static File lastJarDir = null;
	/**
	 * Same rule as lastJarDir, kept separately so the text-file chooser reopens in the folder of
	 * the last text file picked.
	 */
	private static File lastTxtDir = null;

	private final JPanel contentPanel = new GuiPanel();
	private final JPanel managementModePanel;
	private final javax.swing.border.TitledBorder managementModeBorder;
	private final ButtonGroup btnGroup;
	private final JRadioButton rdbtnInternal;
	private final JRadioButton rdbtnExternalJDBC;
	private final JRadioButton rdbtnExternalFile;

	private final JPanel externalJdbcPanel;
	private final javax.swing.border.TitledBorder externalJdbcBorder;
	private final TextField txtJar;
	private final JButton btnBrowseJar;
	private final TextField txtDriverClass;
	private final TextField txtUrl;
	private final TextField txtUser;
	private final PasswordField txtPassword;
	private final TextField txtProductTable;
	private final JButton btnAdvanced;
	private final JButton btnTest;
	private final JLabel lbljar;
	private final JLabel lblDriverClass;
	private final JLabel lblUrl;
	private final JLabel lblUser;
	private final JLabel lblPassword;
	private final JLabel lblTableProduct;
	private final Component rigidArea;

	private final JPanel externalTxtPanel;
	private final javax.swing.border.TitledBorder externalTxtBorder;
	private final JLabel lblFile;
	private final JButton btnBrowseTxtFile;
	private final TextField txtFile;
	private final JLabel lblUpdateInterval;
	private final JSpinner updateIntervalSpinner;
	private final JButton btnOk;
	private final JButton btnCancel;
	private JLabel lblsSeroAceitos;

	/**
	 * Handed to every DAO the save methods create. The constructor replaces it at its end, so save
	 * always uses the listener built there.
	 */
	private Product.LoadedDataListener loadedDataListener;
	/**
	 * Table name and column mapping for the external JDBC view, read from settings when the dialog
	 * is built. The Advanced dialog replaces its columns, while Test Connection and save copy the
	 * product-view field into its name.
	 */
	private Product.ProductTableDefinition currentTableDef = Product.ProductTableDefinition.loadFromConfig();

	public ProductDbDialog(Product.LoadedDataListener loadedDataListener) {
		this.loadedDataListener = loadedDataListener;

		// Modal, so showing this dialog blocks the caller until the dialog is disposed.
		setMinimumSize(new Dimension(475, 165));
		setModal(true);
		setResizable(false);

		btnGroup = new ButtonGroup();

		getContentPane().setLayout(new BorderLayout(0, 0));
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0 };
		gbl_contentPanel.rowHeights = new int[] { 0 };
		gbl_contentPanel.columnWeights = new double[] { 1.0 };
		// The mode row and the text-file row take any spare height; the JDBC row and the button
		// row stay at their preferred height.
		gbl_contentPanel.rowWeights = new double[] { 1.0, 0.0, 1.0, 0.0 };
		this.contentPanel.setLayout(gbl_contentPanel);
		{
			this.managementModePanel = new GuiPanel();
			this.managementModeBorder = new javax.swing.border.TitledBorder(null, J18N.tr("Database management mode"), javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, null);
			this.managementModePanel.setBorder(this.managementModeBorder);
			GridBagConstraints gbc_managementModePanel = new GridBagConstraints();
			gbc_managementModePanel.fill = GridBagConstraints.BOTH;
			gbc_managementModePanel.gridx = 0;
			gbc_managementModePanel.gridy = 0;
			this.contentPanel.add(this.managementModePanel, gbc_managementModePanel);
			GridBagLayout gbl_managementModePanel = new GridBagLayout();
			gbl_managementModePanel.columnWidths = new int[] { 0, 0 };
			gbl_managementModePanel.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_managementModePanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
			gbl_managementModePanel.rowWeights = new double[] { 1.0, 1.0, 1.0, Double.MIN_VALUE };
			this.managementModePanel.setLayout(gbl_managementModePanel);
			// Each radio button routes through __setManagementMode rather than relying only on the
			// ButtonGroup, so a click also switches the visible panel and rechecks whether OK may
			// be pressed.
			this.rdbtnInternal = new JRadioButton(J18N.tr("Internal"));
			this.rdbtnInternal.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					__setManagementMode(DbMode.INTERNAL);
				}
			});
			this.btnGroup.add(this.rdbtnInternal);
			GridBagConstraints gbc_rdbtnInternal = new GridBagConstraints();
			gbc_rdbtnInternal.fill = GridBagConstraints.BOTH;
			gbc_rdbtnInternal.insets = new Insets(5, 5, 0, 5);
			gbc_rdbtnInternal.gridx = 0;
			gbc_rdbtnInternal.gridy = 0;
			this.managementModePanel.add(this.rdbtnInternal, gbc_rdbtnInternal);
			this.rdbtnExternalJDBC = new JRadioButton(J18N.tr("External (JDBC)"));
			this.rdbtnExternalJDBC.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					__setManagementMode(DbMode.EXTERNAL_JDBC);
				}
			});
			this.btnGroup.add(this.rdbtnExternalJDBC);
			GridBagConstraints gbc_rdbtnExternalJDBC = new GridBagConstraints();
			gbc_rdbtnExternalJDBC.fill = GridBagConstraints.BOTH;
			gbc_rdbtnExternalJDBC.insets = new Insets(5, 5, 0, 5);
			gbc_rdbtnExternalJDBC.gridx = 0;
			gbc_rdbtnExternalJDBC.gridy = 1;
			this.managementModePanel.add(this.rdbtnExternalJDBC, gbc_rdbtnExternalJDBC);
			this.rdbtnExternalFile = new JRadioButton(J18N.tr("External (text file)"));
			this.rdbtnExternalFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					__setManagementMode(DbMode.EXTERNAL_TXT);
				}
			});
			this.btnGroup.add(this.rdbtnExternalFile);
			GridBagConstraints gbc_rdbtnExternalFile = new GridBagConstraints();
			gbc_rdbtnExternalFile.insets = new Insets(5, 5, 5, 5);
			gbc_rdbtnExternalFile.fill = GridBagConstraints.BOTH;
			gbc_rdbtnExternalFile.gridx = 0;
			gbc_rdbtnExternalFile.gridy = 2;
			this.managementModePanel.add(this.rdbtnExternalFile, gbc_rdbtnExternalFile);
		}
		{
			this.externalJdbcPanel = new GuiPanel();
			this.externalJdbcBorder = new javax.swing.border.TitledBorder(null, J18N.tr("External (JDBC)"), javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, null);
			this.externalJdbcPanel.setBorder(this.externalJdbcBorder);
			GridBagConstraints gbc_externalJdbcPanel = new GridBagConstraints();
			gbc_externalJdbcPanel.fill = GridBagConstraints.BOTH;
			gbc_externalJdbcPanel.insets = new Insets(5, 0, 0, 0);
			gbc_externalJdbcPanel.gridx = 0;
			gbc_externalJdbcPanel.gridy = 1;
			this.contentPanel.add(this.externalJdbcPanel, gbc_externalJdbcPanel);
			GridBagLayout gbl_externalJdbcPanel = new GridBagLayout();
			gbl_externalJdbcPanel.columnWidths = new int[] { 0, 0, 0, 0 };
			gbl_externalJdbcPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			gbl_externalJdbcPanel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
			gbl_externalJdbcPanel.rowWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE };
			this.externalJdbcPanel.setLayout(gbl_externalJdbcPanel);
			this.lbljar = new JLabel(J18N.tr("JAR") + ":");
			GridBagConstraints gbc_lbljar = new GridBagConstraints();
			gbc_lbljar.fill = GridBagConstraints.HORIZONTAL;
			gbc_lbljar.insets = new Insets(5, 5, 0, 0);
			gbc_lbljar.gridx = 0;
			gbc_lbljar.gridy = 0;
			this.externalJdbcPanel.add(this.lbljar, gbc_lbljar);
			// Edits to the JAR, driver, URL and product-view fields re-run __refreshUi so OK
			// follows the JDBC field check. The user and password fields have no such hook and are
			// not part of that check.
			this.txtJar = new TextField() {
				protected void onChange() {
					__refreshUi();
				}
			};
			this.txtJar.setColumns(10);
			GridBagConstraints gbc_txtJar = new GridBagConstraints();
			gbc_txtJar.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtJar.insets = new Insets(5, 5, 0, 0);
			gbc_txtJar.gridx = 1;
			gbc_txtJar.gridy = 0;
			this.externalJdbcPanel.add(this.txtJar, gbc_txtJar);
			this.btnBrowseJar = new JButton(J18N.tr("Browse") + "...");
			this.btnBrowseJar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The label texts must be placed in UIManager before the JFileChooser is
					// constructed, because the chooser reads those defaults when its UI is
					// installed.
					setLanguageFileChooser();
					JFileChooser fileChooser = new JFileChooser();
					// Removes the first entry of the file list's popup menu, then disables every
					// toggle button inside the chooser.
					JList list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", true);
					JPopupMenu popup = list.getComponentPopupMenu();
					popup.remove(0);
					disableComponent(fileChooser);

					// First browse only: no earlier folder is known, so the chooser starts from
					// the user's home directory.
					if (lastJarDir == null) {
						lastJarDir = new File(System.getProperty("user.home"));
					}
					fileChooser.setCurrentDirectory(lastJarDir);
					int result = fileChooser.showOpenDialog(ProductDbDialog.this);
					if (result != JFileChooser.APPROVE_OPTION) {
						return;
					}
					File selectedFile = fileChooser.getSelectedFile();
					// The parent folder is stored, not the file itself, so the next browse opens
					// next to this JAR.
					lastJarDir = selectedFile.getParentFile();
					txtJar.setText(selectedFile.getAbsolutePath());
				}
			});
			GridBagConstraints gbc_btnSearch = new GridBagConstraints();
			gbc_btnSearch.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnSearch.insets = new Insets(5, 5, 0, 5);
			gbc_btnSearch.gridx = 2;
			gbc_btnSearch.gridy = 0;
			this.externalJdbcPanel.add(this.btnBrowseJar, gbc_btnSearch);
			this.lblDriverClass = new JLabel(J18N.tr("Driver class") + ":");
			GridBagConstraints gbc_lblDriver = new GridBagConstraints();
			gbc_lblDriver.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblDriver.insets = new Insets(5, 5, 0, 0);
			gbc_lblDriver.gridx = 0;
			gbc_lblDriver.gridy = 1;
			this.externalJdbcPanel.add(this.lblDriverClass, gbc_lblDriver);
			this.txtDriverClass = new TextField() {
				protected void onChange() {
					__refreshUi();
				}
			};
			this.txtDriverClass.setColumns(10);
			GridBagConstraints gbc_txtDriver = new GridBagConstraints();
			gbc_txtDriver.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtDriver.insets = new Insets(5, 5, 0, 0);
			gbc_txtDriver.gridx = 1;
			gbc_txtDriver.gridy = 1;
			this.externalJdbcPanel.add(this.txtDriverClass, gbc_txtDriver);
			this.lblUrl = new JLabel(J18N.tr("URL") + ":");
			GridBagConstraints gbc_lblUri = new GridBagConstraints();
			gbc_lblUri.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblUri.insets = new Insets(5, 5, 0, 0);
			gbc_lblUri.gridx = 0;
			gbc_lblUri.gridy = 2;
			this.externalJdbcPanel.add(this.lblUrl, gbc_lblUri);
			this.txtUrl = new TextField() {
				protected void onChange() {
					__refreshUi();
				}
			};
			this.txtUrl.setColumns(10);
			GridBagConstraints gbc_txtUri = new GridBagConstraints();
			gbc_txtUri.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtUri.insets = new Insets(5, 5, 0, 0);
			gbc_txtUri.gridx = 1;
			gbc_txtUri.gridy = 2;
			this.externalJdbcPanel.add(this.txtUrl, gbc_txtUri);
			this.lblUser = new JLabel(J18N.tr("User") + ":");
			GridBagConstraints gbc_lblUser = new GridBagConstraints();
			gbc_lblUser.insets = new Insets(5, 5, 0, 0);
			gbc_lblUser.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblUser.gridx = 0;
			gbc_lblUser.gridy = 3;
			this.externalJdbcPanel.add(this.lblUser, gbc_lblUser);
			this.txtUser = new TextField();
			this.txtUser.setColumns(10);
			GridBagConstraints gbc_txtUser = new GridBagConstraints();
			gbc_txtUser.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtUser.insets = new Insets(5, 5, 0, 0);
			gbc_txtUser.gridx = 1;
			gbc_txtUser.gridy = 3;
			this.externalJdbcPanel.add(this.txtUser, gbc_txtUser);
			this.lblPassword = new JLabel(J18N.tr("Password") + ":");
			GridBagConstraints gbc_lblPassword = new GridBagConstraints();
			gbc_lblPassword.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPassword.insets = new Insets(5, 5, 0, 0);
			gbc_lblPassword.gridx = 0;
			gbc_lblPassword.gridy = 4;
			this.externalJdbcPanel.add(this.lblPassword, gbc_lblPassword);
			this.txtPassword = new PasswordField();
			this.txtPassword.setColumns(10);
			GridBagConstraints gbc_txtPassword = new GridBagConstraints();
			gbc_txtPassword.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtPassword.insets = new Insets(5, 5, 0, 0);
			gbc_txtPassword.gridx = 1;
			gbc_txtPassword.gridy = 4;
			this.externalJdbcPanel.add(this.txtPassword, gbc_txtPassword);
			this.lblTableProduct = new JLabel(J18N.tr("Product view") + ":");
			GridBagConstraints gbc_lblTableProduct = new GridBagConstraints();
			gbc_lblTableProduct.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblTableProduct.insets = new Insets(5, 5, 0, 0);
			gbc_lblTableProduct.gridx = 0;
			gbc_lblTableProduct.gridy = 5;
			this.externalJdbcPanel.add(this.lblTableProduct, gbc_lblTableProduct);
			this.txtProductTable = new TextField() {
				protected void onChange() {
					__refreshUi();
				}
			};
			this.txtProductTable.setColumns(10);
			GridBagConstraints gbc_txtTableProduct = new GridBagConstraints();
			gbc_txtTableProduct.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtTableProduct.insets = new Insets(5, 5, 0, 0);
			gbc_txtTableProduct.gridx = 1;
			gbc_txtTableProduct.gridy = 5;
			this.externalJdbcPanel.add(this.txtProductTable, gbc_txtTableProduct);
			this.btnAdvanced = new JButton(J18N.tr("Advanced") + "...");
			this.btnAdvanced.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The Advanced dialog edits the column mapping of the current definition. Its
					// result arrives through onClose.
					ConfigProdTableDefDialog dialog = new ConfigProdTableDefDialog(currentTableDef) {
						protected void onClose(Object result) {
							super.onClose(result);
							Product.ProductTableDefinition tableDef = (Product.ProductTableDefinition) result;
							// A null result leaves currentTableDef unchanged. Otherwise the
							// returned definition gets the current table name, because the name
							// comes from the product-view field and not from the Advanced dialog.
							if (tableDef != null) {
								tableDef.setName(currentTableDef.getName());
								currentTableDef = tableDef;
							}
						}
					};
					dialog.setLocationRelativeTo(ProductDbDialog.this);
					dialog.setVisible(true);
				}
			});
			GridBagConstraints gbc_btnAdvanced = new GridBagConstraints();
			gbc_btnAdvanced.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnAdvanced.anchor = GridBagConstraints.NORTH;
			gbc_btnAdvanced.insets = new Insets(5, 5, 0, 5);
			gbc_btnAdvanced.gridx = 2;
			gbc_btnAdvanced.gridy = 5;
			this.externalJdbcPanel.add(this.btnAdvanced, gbc_btnAdvanced);
			this.btnTest = new JButton(J18N.tr("Test Connection"));
			this.btnTest.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Runs the connection test with the values currently typed in, without saving
					// them.
					__testExternalJdbc();
				}
			});
			GridBagConstraints gbc_btnTest = new GridBagConstraints();
			gbc_btnTest.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnTest.insets = new Insets(5, 5, 5, 0);
			gbc_btnTest.gridx = 0;
			gbc_btnTest.gridy = 6;
			this.externalJdbcPanel.add(this.btnTest, gbc_btnTest);
			// Fills the rest of the test row so Test Connection keeps its own width in the label
			// column.
			this.rigidArea = Box.createRigidArea(new Dimension(20, 20));
			GridBagConstraints gbc_rigidArea = new GridBagConstraints();
			gbc_rigidArea.gridwidth = 2;
			gbc_rigidArea.fill = GridBagConstraints.BOTH;
			gbc_rigidArea.insets = new Insets(5, 5, 5, 5);
			gbc_rigidArea.gridx = 1;
			gbc_rigidArea.gridy = 6;
			this.externalJdbcPanel.add(this.rigidArea, gbc_rigidArea);
		}
		{
			this.externalTxtPanel = new GuiPanel();
			this.externalTxtBorder = new javax.swing.border.TitledBorder(null, J18N.tr("External (text file)"), javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, null);
			this.externalTxtPanel.setBorder(this.externalTxtBorder);
			GridBagConstraints gbc_externalTxtPanel = new GridBagConstraints();
			gbc_externalTxtPanel.fill = GridBagConstraints.BOTH;
			gbc_externalTxtPanel.insets = new Insets(5, 0, 0, 0);
			gbc_externalTxtPanel.gridx = 0;
			gbc_externalTxtPanel.gridy = 2;
			this.contentPanel.add(this.externalTxtPanel, gbc_externalTxtPanel);
			GridBagLayout gbl_externalTxtPanel = new GridBagLayout();
			gbl_externalTxtPanel.columnWidths = new int[] { 0, 320, 0 };
			gbl_externalTxtPanel.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_externalTxtPanel.columnWeights = new double[] { 0.0, 1.0, 0.0 };
			gbl_externalTxtPanel.rowWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
			this.externalTxtPanel.setLayout(gbl_externalTxtPanel);
			{
				this.lblFile = new JLabel(J18N.tr("File") + ":");
				GridBagConstraints gbc_lblFile = new GridBagConstraints();
				gbc_lblFile.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblFile.insets = new Insets(5, 5, 5, 5);
				gbc_lblFile.gridx = 0;
				gbc_lblFile.gridy = 0;
				this.externalTxtPanel.add(this.lblFile, gbc_lblFile);
			}
			{
				this.txtFile = new TextField() {
					protected void onChange() {
						__refreshUi();
					}
				};
				this.txtFile.setColumns(20);
				// Read-only, so the path changes only through Browse. The field's onChange re-runs
				// the check that the file exists.
				this.txtFile.setEditable(false);
				GridBagConstraints gbc_txtFile = new GridBagConstraints();
				gbc_txtFile.fill = GridBagConstraints.BOTH;
				gbc_txtFile.insets = new Insets(5, 5, 5, 5);
				gbc_txtFile.gridx = 1;
				gbc_txtFile.gridy = 0;
				this.externalTxtPanel.add(this.txtFile, gbc_txtFile);
				// No radio button is selected yet at this point. Any __refreshUi reached from this
				// field therefore returns at its null-mode check, before it would touch btnOk,
				// which is created further down.
				this.txtFile.setText(ApplicationSettings.getInstance().getProperty("PATH_FILE_PRODUCT"));
				this.btnBrowseTxtFile = new JButton(J18N.tr("Browse") + "...");
				this.btnBrowseTxtFile.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setLanguageFileChooser();
						JFileChooser fileChooser = new JFileChooser();
						JList list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", true);
						JPopupMenu popup = list.getComponentPopupMenu();
						popup.remove(0);
						disableComponent(fileChooser);

						if (lastTxtDir == null) {
							lastTxtDir = new File(System.getProperty("user.home"));
						}
						fileChooser.setCurrentDirectory(lastTxtDir);
						int result = fileChooser.showOpenDialog(ProductDbDialog.this);
						if (result != JFileChooser.APPROVE_OPTION) {
							return;
						}
						File selectedFile = fileChooser.getSelectedFile();
						lastTxtDir = selectedFile.getParentFile();
						txtFile.setText(selectedFile.getAbsolutePath());
					}
				});
				GridBagConstraints gbc_btnSearchFile = new GridBagConstraints();
				gbc_btnSearchFile.insets = new Insets(5, 5, 5, 0);
				gbc_btnSearchFile.fill = GridBagConstraints.HORIZONTAL;
				gbc_btnSearchFile.gridx = 2;
				gbc_btnSearchFile.gridy = 0;
				this.externalTxtPanel.add(this.btnBrowseTxtFile, gbc_btnSearchFile);
			}
			{
				// Hint shown under the path: the text file is expected to be UTF-8.
				lblsSeroAceitos = new JLabel(J18N.tr("(Use UTF-8 as the encoding for .txt file)"));
				lblsSeroAceitos.setBackground(Color.BLUE);
				lblsSeroAceitos.setFont(new Font("Tahoma", Font.PLAIN, 9));
				GridBagConstraints gbc_lblsSeroAceitos = new GridBagConstraints();
				gbc_lblsSeroAceitos.insets = new Insets(0, 0, 5, 5);
				gbc_lblsSeroAceitos.gridx = 1;
				gbc_lblsSeroAceitos.gridy = 1;
				externalTxtPanel.add(lblsSeroAceitos, gbc_lblsSeroAceitos);
			}
			{
				this.lblUpdateInterval = new JLabel(J18N.tr("Update interval (minutes)") + ":");
				GridBagConstraints gbc_lblUpdateInterval = new GridBagConstraints();
				gbc_lblUpdateInterval.insets = new Insets(5, 5, 0, 5);
				gbc_lblUpdateInterval.gridx = 0;
				gbc_lblUpdateInterval.gridy = 2;
				this.externalTxtPanel.add(this.lblUpdateInterval, gbc_lblUpdateInterval);
			}
			{
				this.updateIntervalSpinner = new JSpinner();
				// Minutes between automatic reloads of the text file: starts at 10, cannot be
				// stepped below 10, steps by 1 and has no upper bound. The editor's text field is
				// made read-only, so the value changes only through the arrows.
				this.updateIntervalSpinner.setModel(new SpinnerNumberModel(new Integer(10), new Integer(10), null, new Integer(1)));
				((JSpinner.DefaultEditor) this.updateIntervalSpinner.getEditor()).getTextField().setEditable(false);
				((JSpinner.DefaultEditor) this.updateIntervalSpinner.getEditor()).getTextField().setColumns(8);
				GridBagConstraints gbc_updateIntervalSpinner = new GridBagConstraints();
				gbc_updateIntervalSpinner.anchor = GridBagConstraints.WEST;
				gbc_updateIntervalSpinner.insets = new Insets(5, 5, 0, 5);
				gbc_updateIntervalSpinner.gridx = 1;
				gbc_updateIntervalSpinner.gridy = 2;
				this.externalTxtPanel.add(this.updateIntervalSpinner, gbc_updateIntervalSpinner);
			}
		}
		{
			JPanel buttonPane = new GuiPanel();
			GridBagConstraints gbc_buttonPane = new GridBagConstraints();
			gbc_buttonPane.insets = new Insets(5, 0, 0, 0);
			gbc_buttonPane.fill = GridBagConstraints.BOTH;
			gbc_buttonPane.gridx = 0;
			gbc_buttonPane.gridy = 3;
			this.contentPanel.add(buttonPane, gbc_buttonPane);
			FlowLayout fl_buttonPane = new FlowLayout(FlowLayout.RIGHT);
			fl_buttonPane.setVgap(0);
			fl_buttonPane.setHgap(0);
			buttonPane.setLayout(fl_buttonPane);
			{
				JPanel panel = new GuiPanel();
				buttonPane.add(panel);
				panel.setLayout(new GridLayout(0, 2, 5, 0));
				{
					this.btnOk = new JButton(J18N.tr("OK"));
					panel.add(this.btnOk);
					this.btnOk.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {

							// parentWindow was captured during field initialization, before the
							// constructor body ran. The progress dialog is therefore owned by the
							// window that was active when this dialog was created, not when OK is
							// pressed.
							parentFrame = (Frame) parentWindow;

							dlg = ProgressBarBuilder.build(parentFrame, J18N.tr("Loading products"));

							// Shown through the application's event loop, so the worker below
							// starts without waiting for the progress dialog. The done step of the
							// mode-specific save worker hides it again.
							Application.EVENT_LOOP.invokeLater(new Runnable() {
								public void run() {
									dlg.setVisible(true);
								}
							});

							// __save only picks a mode and starts another SwingWorker, so this
							// worker finishes almost at once. Its done step only refreshes the UI;
							// the DAO work, the disposing of this dialog and the hiding of the
							// progress dialog all happen in the inner worker.
							SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
								protected Void doInBackground() throws Exception {
									__save();
									return null;
								}

								@Override
								protected void done() {
									Application.EVENT_LOOP.invokeLater(new Runnable() {
										public void run() {
											__refreshUi();
										}
									});
								}

							};
							sw.execute();
						}
					});
				}
				{
					this.btnCancel = new JButton(J18N.tr("Cancel"));
					panel.add(this.btnCancel);
					this.btnCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Closes without saving: settings and the current product DAO are left
							// as they were.
							dispose();
						}
					});
				}
			}
		}

		setDefaultButton(btnOk);
		setCancelButton(btnCancel);

		// Loading the config selects a mode button, which runs __refreshUi. The mode panels
		// already have the right visibility when pack sizes the dialog.
		__loadConfig();
		pack();

		// Every DAO created on save receives this listener, so after a DAO loads data the content
		// panel is laid out again and repainted.
		this.loadedDataListener = new Product.LoadedDataListener() {
			public void onLoadedData() {
				contentPanel.revalidate();
				contentPanel.repaint();
			}
		};
	}

	/**
	 * Walks the component tree depth first and disables each JToggleButton it finds. A toggle
	 * button is not searched further, while any other container is searched recursively.
	 */
	public void disableComponent(Container c) {
		int len = c.getComponentCount();

		for (int i = 0; i < len; i++) {
			Component comp = c.getComponent(i);
			if (comp instanceof JToggleButton) {
				comp.setEnabled(false);
			} else if (comp instanceof Container) {
				disableComponent((Container) comp);
			}
		}
	}

	/**
	 * Puts translated texts for the file chooser's titles, labels, buttons, tooltips and menu
	 * actions into the global UIManager defaults. The change affects every file chooser created
	 * afterwards, not just this dialog's.
	 */
	private void setLanguageFileChooser() {
		UIManager.put("FileChooser.openDialogTitleText", J18N.tr("Open"));
		UIManager.put("FileChooser.lookInLabelText", J18N.tr("Look in:"));
		UIManager.put("FileChooser.fileNameLabelText", J18N.tr("File Name:"));
		UIManager.put("FileChooser.filesOfTypeLabelText", J18N.tr("Files of Type:"));
		UIManager.put("FileChooser.openButtonText", J18N.tr("Open"));
		UIManager.put("FileChooser.cancelButtonText", J18N.tr("Cancel"));

		UIManager.put("FileChooser.upFolderToolTipText", J18N.tr("Up One Level"));
		UIManager.put("FileChooser.newFolderToolTipText", J18N.tr("Create New Folder"));
		UIManager.put("FileChooser.listViewButtonToolTipText", J18N.tr("List"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText", J18N.tr("Details"));
		UIManager.put("FileChooser.openButtonToolTipText", J18N.tr("Open selected file"));
		UIManager.put("FileChooser.cancelButtonToolTipText", J18N.tr("Abort file chooser dialog"));
		UIManager.put("FileChooser.newFolderErrorText", J18N.tr("Error creating new folder"));

		UIManager.put("FileChooser.viewMenuLabelText", J18N.tr("View"));
		UIManager.put("FileChooser.refreshActionLabelText", J18N.tr("Refresh"));
		UIManager.put("FileChooser.newFolderActionLabelText", J18N.tr("New Folder"));
		UIManager.put("FileChooser.detailsViewActionLabelText", J18N.tr("Details"));
		UIManager.put("FileChooser.listViewActionLabelText", J18N.tr("List"));
		UIManager.put("FileChooser.acceptAllFileFilterText", J18N.tr("All Files"));
	}

	/**
	 * Fills the fields from settings. User and password are read through the encrypted accessor,
	 * and the product view defaults to PRODUCTS. The mode is applied last so that __refreshUi
	 * checks fields that are already filled in.
	 */
	private void __loadConfig() {

		ApplicationSettings settings = ApplicationSettings.getInstance();

		txtJar.setText(settings.getProperty("DB_PATH_JAR", ""));
		txtDriverClass.setText(settings.getProperty("DB_DRIVER", ""));
		txtUrl.setText(settings.getProperty("DB_URL", ""));
		txtUser.setText(settings.getEncryptedProperty("DB_USER", ""));
		txtPassword.setText(settings.getEncryptedProperty("DB_PASSWORD", ""));
		txtProductTable.setText(settings.getProperty("DB_PRODUCT_TABLE_NAME", "PRODUCTS"));

		// The stored reload interval is parsed as a whole number of minutes.
		updateIntervalSpinner.setValue(Integer.parseInt(settings.getProperty("TXT_DB_RELOAD_INTERVAL_MIN", "")));

		__setManagementMode(DbMode.loadFromConfig());
	}

	/**
	 * Each visibility change repacks the dialog so it grows or shrinks to fit the panels still
	 * shown.
	 */
	private void __showExternalJdbcOptions(boolean show) {
		externalJdbcPanel.setVisible(show);
		this.pack();
	}

	private void __showExternalTxtOptions(boolean show) {
		externalTxtPanel.setVisible(show);
		this.pack();
	}

	/**
	 * Central UI update for the selected mode: it shows that mode's panel, hides the others,
	 * decides whether OK is enabled and repacks. It is reached from mode changes, field edits and
	 * the OK worker's done step.
	 */
	private void __refreshUi() {
		DbMode dbMode = __getUiDbMode();
		// The null case occurs until a mode is selected, for example while the constructor sets
		// the text-file path; returning here keeps that early path away from btnOk.
		if (dbMode == null) {
			return; // nenhum modo selecionado ainda
		}
		switch (__getUiDbMode()) {
			case INTERNAL:
				__showExternalJdbcOptions(false);
				__showExternalTxtOptions(false);
				this.btnOk.setEnabled(true);
				this.pack();
				break;
			case EXTERNAL_TXT:
				__showExternalJdbcOptions(false);
				__showExternalTxtOptions(true);
				// OK is enabled only when the path names an existing regular file. An empty path,
				// a missing file or a directory marks the field invalid and sets the explanatory
				// tooltip.
				File selectedFile = new File(txtFile.getText());
				txtFile.setValid(selectedFile.exists() && selectedFile.isFile());
				txtFile.setToolTipText(txtFile.isInputValid() ? "" : J18N.tr("Path does not exist or points do a directory"));
				this.btnOk.setEnabled(txtFile.isInputValid());
				this.pack();
				break;
			case EXTERNAL_JDBC:
				__showExternalJdbcOptions(true);
				__showExternalTxtOptions(false);
				// OK needs a non-empty JAR, driver class and URL, plus a named table definition;
				// user and password may be blank. The name checked is currentTableDef's, which
				// comes from settings and is updated only by Test Connection or save, not on each
				// edit of the product-view field.
				boolean allowedTrySave = true;
				allowedTrySave = allowedTrySave && !txtJar.getText().isEmpty();
				allowedTrySave = allowedTrySave && !txtDriverClass.getText().isEmpty();
				allowedTrySave = allowedTrySave && !txtUrl.getText().isEmpty();
				allowedTrySave = allowedTrySave && !currentTableDef.getName().isEmpty();
				this.btnOk.setEnabled(allowedTrySave);
				this.pack();
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the three buttons by hand so the selection also works when called from code, as
	 * __loadConfig does. Only the selected button paints its focus. The call ends in __refreshUi
	 * so panels and OK follow the new mode.
	 */
	private void __setManagementMode(DbMode mode) {
		this.rdbtnInternal.setSelected(mode == DbMode.INTERNAL);
		this.rdbtnInternal.setFocusPainted(mode == DbMode.INTERNAL);
		this.rdbtnExternalJDBC.setSelected(mode == DbMode.EXTERNAL_JDBC);
		this.rdbtnExternalJDBC.setFocusPainted(mode == DbMode.EXTERNAL_JDBC);
		this.rdbtnExternalFile.setSelected(mode == DbMode.EXTERNAL_TXT);
		this.rdbtnExternalFile.setFocusPainted(mode == DbMode.EXTERNAL_TXT);
		__refreshUi();
	}

	/**
	 * Checks the buttons in a fixed order and returns null when none is selected, which is the
	 * state until __loadConfig picks a mode.
	 */
	private DbMode __getUiDbMode() {
		if (this.rdbtnInternal.isSelected()) {
			return DbMode.INTERNAL;
		}
		if (this.rdbtnExternalJDBC.isSelected()) {
			return DbMode.EXTERNAL_JDBC;
		}
		if (this.rdbtnExternalFile.isSelected()) {
			return DbMode.EXTERNAL_TXT;
		}
		return null;
	}

	/**
	 * The test is queued with invokeLater and so runs on the event thread, and the dialog stops
	 * responding until the connection attempt ends. Success means the DAO's init and close both
	 * returned. Any exception shows the generic failure message, and no setting is written.
	 */
	private void __testExternalJdbc() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					// constroi uma configuracao temporaria, somente para testar a conexao
					File jarFile = new File(txtJar.getText());
					String driverClass = txtDriverClass.getText();
					// The typed product view becomes currentTableDef's name here, before the test
					// runs, and it stays that way even if the test fails.
					currentTableDef.setName(txtProductTable.getText());

					// testa a conexao e fecha a conexao de teste
					JdbcConnection connection = JdbcConnection.getConnection(jarFile, driverClass, txtUrl.getText(), txtUser.getText(), new String(txtPassword.getPassword()), 3000L);
					JdbcProductDao.ExternalJdbcProductDao dao = new JdbcProductDao.ExternalJdbcProductDao(connection, currentTableDef);
					dao.init();
					dao.close();

					GuiUtils.showInfoMessage(ProductDbDialog.this, J18N.tr("Connection success"));
					contentPanel.setEnabled(true);

				} catch (Exception ex) {
					GuiUtils.showErrorMessage(ProductDbDialog.this, J18N.tr("Connection failed: ") + J18N.tr("Check database settings"));
					contentPanel.setEnabled(true);
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Shows the same generic message for every failure.
	 */
	private void __showSaveError(Throwable error) {
		GuiUtils.showErrorMessage(this, J18N.tr("Error setting product database: ") + J18N.tr("Check database settings"));
	}

	/**
	 * Switches to the internal product database in its own worker, then disposes this dialog and
	 * hides the progress dialog in done.
	 */
	private void __saveInternalJdbcDao() {
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
				try {
					// The internal DAO is rebuilt only when settings name another mode. If
					// internal mode is already active, the current DAO is kept and the dialog
					// simply closes.
					boolean modeChanged = DbMode.loadFromConfig() != DbMode.INTERNAL;
					if (modeChanged) {
						JdbcProductDao.InternalJdbcProductDao dao = new JdbcProductDao.InternalJdbcProductDao(Application.INTERNAL_PRODUCT_DB_FILE);
						dao.setLoadedDataListener(loadedDataListener);
						dao.init();
						Product.setCurrentDao(dao);
						Application.SETTINGS.setProperty("DB_MODE", DbMode.INTERNAL.getConfigValue());
						Log.infoTag("DB", J18N.tr("Switched to internal mode"));
					}
					dispose(Product.getCurrentDao());
				} catch (Throwable t) {
					__showSaveError(t);
					contentPanel.setEnabled(true);
				}
				return null;
			}

			@Override
			protected void done() {
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					public void run() {
						dispose(Product.getCurrentDao());
						dlg.setVisible(false);
					}
				});
			}
			
		};
		sw.execute();
	}

	/**
	 * Connects with the typed values, installs the new DAO and only then persists the JDBC
	 * settings. A failure anywhere shows the save error and leaves settings untouched.
	 */
	private void __saveExternalJdbcDao() {
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
				try {
					DbMode currentMode = DbMode.loadFromConfig();
					File jarFile = new File(txtJar.getText());
					String driverClass = txtDriverClass.getText();
					currentTableDef.setName(txtProductTable.getText());

					// testa a conexao
					JdbcConnection connection = JdbcConnection.getConnection(jarFile, driverClass, txtUrl.getText(), txtUser.getText(), new String(txtPassword.getPassword()), 3000L);
					JdbcProductDao.ExternalJdbcProductDao dao = new JdbcProductDao.ExternalJdbcProductDao(connection, currentTableDef);
					dao.setLoadedDataListener(loadedDataListener);
					dao.init();
					// The new DAO is installed before any setting is written. If getConnection or
					// init throws, control jumps to the catch with neither the current DAO nor any
					// setting changed.
					Product.setCurrentDao(dao);

					ApplicationSettings settings = Application.SETTINGS;
					// persiste a configuracao, apenas se passou no teste de conexao
					settings.setProperty("DB_PATH_JAR", txtJar.getText());
					settings.setProperty("DB_DRIVER", txtDriverClass.getText());
					settings.setProperty("DB_URL", txtUrl.getText());
					settings.setEncryptedProperty("DB_USER", txtUser.getText());
					settings.setEncryptedProperty("DB_PASSWORD", new String(txtPassword.getPassword()));
					settings.setProperty("DB_PRODUCT_TABLE_NAME", currentTableDef.getName());
					settings.setProperty("DB_COL_BARCODE", currentTableDef.getColBarcode());
					settings.setProperty("DB_COL_DESCRIPITION", currentTableDef.getColDescription());
					settings.setProperty("DB_COL_PRICE1", currentTableDef.getColPrice1());
					// An unset second price column is stored as an empty string.
					settings.setProperty("DB_COL_PRICE2", currentTableDef.getColPrice2() == null ? "" : currentTableDef.getColPrice2());

					settings.setProperty("DB_MODE", DbMode.EXTERNAL_JDBC.getConfigValue());
					// The log separates a switch from another mode from a reconnect while already
					// in JDBC mode, decided by the mode read from settings before saving.
					if (currentMode != DbMode.EXTERNAL_JDBC) {
						Log.infoTag("DB", J18N.tr("Switched to external mode (JDBC)"));
					} else {
						Log.infoTag("DB", J18N.tr("Reloaded external database (JDBC)"));
					}
				} catch (Exception ex) {
					__showSaveError(ex);
					contentPanel.setEnabled(true);
				}
				return null;
			}

			@Override
			protected void done() {
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					public void run() {
						dispose(Product.getCurrentDao());
						dlg.setVisible(false);
					}
				});
			}
		};
		sw.execute();
	}

	/**
	 * Builds a reloading text-file DAO only when something changed, then persists the path, the
	 * interval and the mode. The done step closes the dialog in every case.
	 */
	private void __saveExternalTxtDao() {
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
				try {
					DbMode oldMode = DbMode.loadFromConfig();
					// Old values are read only when text mode is already active; otherwise they
					// stay null and the mode check below already forces a rebuild.
					String oldFilePath = oldMode == DbMode.EXTERNAL_TXT ? Application.SETTINGS.getProperty("PATH_FILE_PRODUCT") : null;
					String oldReloadInterval = oldMode == DbMode.EXTERNAL_TXT ? Application.SETTINGS.getProperty("TXT_DB_RELOAD_INTERVAL_MIN") : null;
					String newFilePath = txtFile.getText();
					String newReloadInterval = updateIntervalSpinner.getValue().toString();
					// A new DAO is built only when the mode, the path or the interval differs.
					// Example: text mode is active with "10" stored and the same file chosen, and
					// the spinner shows 10. Both interval strings are "10", nothing is rebuilt and
					// the dialog just closes.
					if (oldMode != DbMode.EXTERNAL_TXT || !Objects.equals(oldFilePath, newFilePath) || !Objects.equals(oldReloadInterval, newReloadInterval)) {
						// The reload period is converted from minutes to milliseconds: 10 minutes
						// becomes 10 * 60 * 1000 = 600000.
						TextDbProductDao dao = new TextDbProductDao(Application.EVENT_LOOP, new File(txtFile.getText()), Long.parseLong(newReloadInterval) * 60 * 1000L) {
							@Override
							protected void onAutoReload() {
								super.onAutoReload();
								Log.debugTag("DB", J18N.tr("DB was automatically reloaded"));
							}
						};
						dao.setLoadedDataListener(loadedDataListener);
						dao.init();
						Product.setCurrentDao(dao);

						// Settings are written only after init returned, so a file that fails to
						// load leaves the previous configuration in place.
						Application.SETTINGS.setProperty("PATH_FILE_PRODUCT", txtFile.getText());
						Application.SETTINGS.setProperty("TXT_DB_RELOAD_INTERVAL_MIN", updateIntervalSpinner.getValue().toString());
						Application.SETTINGS.setProperty("DB_MODE", DbMode.EXTERNAL_TXT.getConfigValue());

						if (oldMode != DbMode.EXTERNAL_TXT) {
							Log.infoTag("DB", J18N.tr("Switched to external mode (text) - update interval: %s minutes", newReloadInterval));
						} else {
							Log.infoTag("DB", J18N.tr("Reloaded external database (text)  - update interval: %s minutes", newReloadInterval));
						}
					}
				} catch (Throwable e) {
					__showSaveError(e);
					contentPanel.setEnabled(true);
				}
				return null;
			}

			@Override
			protected void done() {
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					public void run() {
						dispose(Product.getCurrentDao());
						dlg.setVisible(false);
					}
				});
			}
		};
		sw.execute();
	}

	/**
	 * Runs on the OK worker's background thread and only starts the worker for the selected mode.
	 * The default branch covers any DbMode constant not listed here.
	 */
	private void __save() {
		DbMode dbMode = __getUiDbMode();
		switch (dbMode) {
			case INTERNAL:
				__saveInternalJdbcDao();
				break;
			case EXTERNAL_TXT:
				__saveExternalTxtDao();
				break;
			case EXTERNAL_JDBC:
				__saveExternalJdbcDao();
				break;
			default:
				throw new UnsupportedOperationException("Unsupported type: " + dbMode.name());
		}
	}

	/**
	 * Shows the progress dialog through the event loop, sleeps one second on a new thread, then
	 * hides the dialog in finally, including when the sleep is interrupted.
	 */
	private void editaProgressBar(boolean status) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {

					Application.EVENT_LOOP.invokeLater(new Runnable() {
						public void run() {
							dlg.setVisible(true);
						}
					});

					Thread.sleep(1 * 1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				} finally {
					dlg.setVisible(false);
				}
			}
		};
		Thread fetchThread = new Thread(runnable);
		fetchThread.start();
	}

	/**
	 * Created by the OK handler and shared with the save workers, which hide it when they finish.
	 */
	private JDialog dlg;
	/**
	 * Evaluated during field initialization, before the constructor body, so it holds the window
	 * that was active when this dialog was created.
	 */
	private Window parentWindow = FocusManager.getCurrentManager().getActiveWindow();
	private Frame parentFrame;

}
