/*
 * Modal settings dialog that lets the user choose where product data comes from: an internal
 * database, an external database reached through a JDBC driver JAR, or a UTF-8 text file reloaded
 * on a timer. The constructor builds three radio buttons and two option panels. loadConfig then
 * fills the fields from ApplicationSettings, and setManagementMode selects the stored mode. Every
 * radio click and watched field edit funnels into refreshUi, which shows only the panel for the
 * chosen mode, repacks the window and enables OK only when the inputs it checks are present. OK
 * shows a progress dialog and runs save off the event thread; save picks a mode-specific method
 * that builds a new product DAO, makes it current, writes the settings, hides the progress dialog
 * and closes this one.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.DbMode;
import br.com.alvonia.tc.server.dao.AbstractJdbcProductDao;
import br.com.alvonia.tc.server.dao.AbstractJdbcProductDao.ExternalJdbcProductDao;
import br.com.alvonia.tc.server.dao.AbstractJdbcProductDao.InternalJdbcProductDao;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.Product.LoadedDataListener;
import br.com.alvonia.tc.server.dao.Product.ProductTableDefinition;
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
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ProductDbDialog extends GuiDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new GuiPanel();
	private final JPanel managementModePanel;
	private final TitledBorder managementModeBorder;
	private final ButtonGroup btnGroup;
	private final JRadioButton rdbtnInternal;
	private final JRadioButton rdbtnExternalJDBC;
	private final JRadioButton rdbtnExternalFile;
	private final JPanel externalJdbcPanel;
	private final TitledBorder externalJdbcBorder;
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
	private final TitledBorder externalTxtBorder;
	private final JLabel lblFile;
	private final JButton btnBrowseTxtFile;
	private final TextField txtFile;
	private final JLabel lblUpdateInterval;
	private final JSpinner updateIntervalSpinner;
	private final JButton btnOk;
	private final JButton btnCancel;
	private JLabel lblsSeroAceitos;
	/**
	 * Static, so it is shared by every instance of the dialog for the life of the process and the
	 * next JAR chooser reopens in the last folder picked. It is null until first use, when it
	 * starts at the user's home directory.
	 */
	private static File lastJarDir = null;
	/**
	 * Same role as lastJarDir but for the text-file chooser, kept apart so the two Browse buttons
	 * remember different folders.
	 */
	private static File lastTxtDir = null;
	/**
	 * Handed to each new DAO built by the save methods; the constructor first stores its argument
	 * here and then replaces it at the end of the constructor.
	 */
	private LoadedDataListener loadedDataListener;
	/**
	 * Column and view definition used in JDBC mode, read from configuration when the dialog is
	 * built. The Advanced dialog may replace it, and the test and JDBC save paths overwrite its
	 * name with the text in txtProductTable.
	 */
	private ProductTableDefinition currentTableDef = ProductTableDefinition.loadFromConfig();
	/**
	 * Captured when the dialog object is created, so it is whichever window was active at that
	 * moment; OK casts it to Frame to own the progress dialog.
	 */
	private Window parentWindow = FocusManager.getCurrentManager().getActiveWindow();
	private Frame parentFrame;
	/**
	 * Progress dialog created anew on each OK press; the save workers hide it when they finish.
	 */
	private JDialog dlg;

	/**
	 * Create the dialog.
	 */
	public ProductDbDialog(LoadedDataListener loadedDataListener) {
		this.loadedDataListener = loadedDataListener;
		setMinimumSize(new Dimension(475, 165));
		// Modal and fixed-size; the size comes from the pack() calls made whenever panels are
		// shown or hidden.
		setModal(true);
		setResizable(false);

		// One group for the three mode buttons, so selecting one clears the other two.
		btnGroup = new ButtonGroup();

		getContentPane().setLayout(new BorderLayout(0, 0));

		/*
		 * Painel de conteudo
		 */
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0 };
		gbl_contentPanel.rowHeights = new int[] { 0 };
		gbl_contentPanel.columnWeights = new double[] { 1.0 };
		// Rows 0 and 2 (mode choice and text-file panel) share any extra height; rows 1 and 3
		// (JDBC panel and buttons) keep their preferred height.
		gbl_contentPanel.rowWeights = new double[] { 1.0, 0.0, 1.0, 0.0 };
		contentPanel.setLayout(gbl_contentPanel);
		{

			/*
			 * Modo de gerenciamento
			 */
			managementModePanel = new GuiPanel();
			managementModeBorder = new TitledBorder(null, J18N.tr("Database management mode"), TitledBorder.LEADING, TitledBorder.TOP, null, null);
			managementModePanel.setBorder(managementModeBorder);
			GridBagConstraints gbc_managementModePanel = new GridBagConstraints();
			gbc_managementModePanel.fill = GridBagConstraints.BOTH;
			gbc_managementModePanel.gridx = 0;
			gbc_managementModePanel.gridy = 0;
			contentPanel.add(managementModePanel, gbc_managementModePanel);
			GridBagLayout gbl_managementModePanel = new GridBagLayout();
			gbl_managementModePanel.columnWidths = new int[] { 0, 0 };
			gbl_managementModePanel.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_managementModePanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
			gbl_managementModePanel.rowWeights = new double[] { 1.0, 1.0, 1.0, Double.MIN_VALUE };
			managementModePanel.setLayout(gbl_managementModePanel);
			{
				rdbtnInternal = new JRadioButton(J18N.tr("Internal"));
				rdbtnInternal.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Each radio button goes through setManagementMode instead of relying on
						// the group alone, so the panels and the OK state are recomputed on the
						// click.
						setManagementMode(DbMode.INTERNAL);
					}
				});
				btnGroup.add(rdbtnInternal);
				GridBagConstraints gbc_rdbtnInternal = new GridBagConstraints();
				gbc_rdbtnInternal.fill = GridBagConstraints.BOTH;
				gbc_rdbtnInternal.insets = new Insets(5, 5, 0, 5);
				gbc_rdbtnInternal.gridx = 0;
				gbc_rdbtnInternal.gridy = 0;
				managementModePanel.add(rdbtnInternal, gbc_rdbtnInternal);
			}
			{
				rdbtnExternalJDBC = new JRadioButton(J18N.tr("External (JDBC)"));
				rdbtnExternalJDBC.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setManagementMode(DbMode.EXTERNAL_JDBC);
					}
				});
				btnGroup.add(rdbtnExternalJDBC);
				GridBagConstraints gbc_rdbtnUseExternalDatabase = new GridBagConstraints();
				gbc_rdbtnUseExternalDatabase.fill = GridBagConstraints.BOTH;
				gbc_rdbtnUseExternalDatabase.insets = new Insets(5, 5, 0, 5);
				gbc_rdbtnUseExternalDatabase.gridx = 0;
				gbc_rdbtnUseExternalDatabase.gridy = 1;
				managementModePanel.add(rdbtnExternalJDBC, gbc_rdbtnUseExternalDatabase);
			}
			{
				rdbtnExternalFile = new JRadioButton(J18N.tr("External (text file)"));
				rdbtnExternalFile.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setManagementMode(DbMode.EXTERNAL_TXT);
					}
				});
				btnGroup.add(rdbtnExternalFile);
				GridBagConstraints gbc_rdbtnExternalFile = new GridBagConstraints();
				gbc_rdbtnExternalFile.insets = new Insets(5, 5, 5, 5);
				gbc_rdbtnExternalFile.fill = GridBagConstraints.BOTH;
				gbc_rdbtnExternalFile.gridx = 0;
				gbc_rdbtnExternalFile.gridy = 2;
				managementModePanel.add(rdbtnExternalFile, gbc_rdbtnExternalFile);
			}
		}
		{
			/*
			 * Banco de dados externo (JDBC)
			 */
			externalJdbcPanel = new GuiPanel();
			externalJdbcBorder = new TitledBorder(null, J18N.tr("External (JDBC)"), TitledBorder.LEADING, TitledBorder.TOP, null, null);
			externalJdbcPanel.setBorder(externalJdbcBorder);
			GridBagConstraints gbc_divisorReconnectionPanel = new GridBagConstraints();
			gbc_divisorReconnectionPanel.fill = GridBagConstraints.BOTH;
			gbc_divisorReconnectionPanel.insets = new Insets(5, 0, 0, 0);
			gbc_divisorReconnectionPanel.gridx = 0;
			gbc_divisorReconnectionPanel.gridy = 1;
			// Row 1 of the content panel; refreshUi hides it unless the mode is EXTERNAL_JDBC.
			contentPanel.add(externalJdbcPanel, gbc_divisorReconnectionPanel);
			GridBagLayout gbl_databasePanel = new GridBagLayout();
			gbl_databasePanel.columnWidths = new int[] { 0, 0, 0, 0 };
			gbl_databasePanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			gbl_databasePanel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
			gbl_databasePanel.rowWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE };
			externalJdbcPanel.setLayout(gbl_databasePanel);
			{
				lbljar = new JLabel(J18N.tr("JAR") + ":");
				GridBagConstraints gbc_lbljar = new GridBagConstraints();
				gbc_lbljar.fill = GridBagConstraints.HORIZONTAL;
				gbc_lbljar.insets = new Insets(5, 5, 0, 0);
				gbc_lbljar.gridx = 0;
				gbc_lbljar.gridy = 0;
				externalJdbcPanel.add(lbljar, gbc_lbljar);
			}
			{
				// txtJar, txtDriverClass, txtUrl, txtProductTable and txtFile override onChange to
				// call refreshUi, so OK tracks each edit. txtUser and txtPassword stay plain
				// because refreshUi doesn't check them.
				txtJar = new TextField() {

					private static final long serialVersionUID = 1L;

					@Override
					protected void onChange() {
						refreshUi();
					};

				};
				txtJar.setColumns(10);
				GridBagConstraints gbc_txtJar = new GridBagConstraints();
				gbc_txtJar.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtJar.insets = new Insets(5, 5, 0, 0);
				gbc_txtJar.gridx = 1;
				gbc_txtJar.gridy = 0;
				externalJdbcPanel.add(txtJar, gbc_txtJar);
			}
			{
				btnBrowseJar = new JButton(J18N.tr("Browse") + "...");
				btnBrowseJar.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Must run before the JFileChooser is constructed, because the chooser
						// picks up these UIManager labels when it is created.
						setLanguageFileChooser();
						JFileChooser fileChooser = new JFileChooser();

						// Finds the chooser's file list and removes the first item of its context
						// menu, then disables every toggle button in the chooser. Both results are
						// used directly, so the list and its popup menu must exist in the current
						// look and feel.
						JList<?> list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", true);
						JPopupMenu popup = list.getComponentPopupMenu();
						popup.remove(0);
						disableComponent(fileChooser);

						if (lastJarDir == null) {
							lastJarDir = new File(System.getProperty("user.home"));
						}

						fileChooser.setCurrentDirectory(lastJarDir);

						// Blocks until the chooser closes; only an approved selection changes the
						// field and the remembered folder.
						int result = fileChooser.showOpenDialog(ProductDbDialog.this);

						if (result == JFileChooser.APPROVE_OPTION) {
							File selectedFile = fileChooser.getSelectedFile();
							lastJarDir = selectedFile.getParentFile();
							// Setting the text fires txtJar's onChange, which re-runs refreshUi.
							txtJar.setText(selectedFile.getAbsolutePath());
						}
					}
				});
				GridBagConstraints gbc_btnSearch = new GridBagConstraints();
				gbc_btnSearch.fill = GridBagConstraints.HORIZONTAL;
				gbc_btnSearch.insets = new Insets(5, 5, 0, 5);
				gbc_btnSearch.gridx = 2;
				gbc_btnSearch.gridy = 0;
				externalJdbcPanel.add(btnBrowseJar, gbc_btnSearch);
			}
			{
				lblDriverClass = new JLabel(J18N.tr("Driver class") + ":");
				GridBagConstraints gbc_lblDriver = new GridBagConstraints();
				gbc_lblDriver.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblDriver.insets = new Insets(5, 5, 0, 0);
				gbc_lblDriver.gridx = 0;
				gbc_lblDriver.gridy = 1;
				externalJdbcPanel.add(lblDriverClass, gbc_lblDriver);
			}
			{
				txtDriverClass = new TextField() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onChange() {
						refreshUi();
					};
				};
				txtDriverClass.setColumns(10);
				GridBagConstraints gbc_txtDriver = new GridBagConstraints();
				gbc_txtDriver.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtDriver.insets = new Insets(5, 5, 0, 0);
				gbc_txtDriver.gridx = 1;
				gbc_txtDriver.gridy = 1;
				externalJdbcPanel.add(txtDriverClass, gbc_txtDriver);
			}
			{
				lblUrl = new JLabel(J18N.tr("URL") + ":");
				GridBagConstraints gbc_lblUri = new GridBagConstraints();
				gbc_lblUri.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblUri.insets = new Insets(5, 5, 0, 0);
				gbc_lblUri.gridx = 0;
				gbc_lblUri.gridy = 2;
				externalJdbcPanel.add(lblUrl, gbc_lblUri);
			}
			{
				txtUrl = new TextField() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onChange() {
						refreshUi();
					};
				};
				txtUrl.setColumns(10);
				GridBagConstraints gbc_txtUri = new GridBagConstraints();
				gbc_txtUri.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtUri.insets = new Insets(5, 5, 0, 0);
				gbc_txtUri.gridx = 1;
				gbc_txtUri.gridy = 2;
				externalJdbcPanel.add(txtUrl, gbc_txtUri);
			}
			{
				lblUser = new JLabel(J18N.tr("User") + ":");
				GridBagConstraints gbc_lblUser = new GridBagConstraints();
				gbc_lblUser.insets = new Insets(5, 5, 0, 0);
				gbc_lblUser.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblUser.gridx = 0;
				gbc_lblUser.gridy = 3;
				externalJdbcPanel.add(lblUser, gbc_lblUser);
			}
			{
				txtUser = new TextField();
				txtUser.setColumns(10);
				GridBagConstraints gbc_txtUser = new GridBagConstraints();
				gbc_txtUser.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtUser.insets = new Insets(5, 5, 0, 0);
				gbc_txtUser.gridx = 1;
				gbc_txtUser.gridy = 3;
				externalJdbcPanel.add(txtUser, gbc_txtUser);
			}
			{
				lblPassword = new JLabel(J18N.tr("Password") + ":");
				GridBagConstraints gbc_lblPassword = new GridBagConstraints();
				gbc_lblPassword.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblPassword.insets = new Insets(5, 5, 0, 0);
				gbc_lblPassword.gridx = 0;
				gbc_lblPassword.gridy = 4;
				externalJdbcPanel.add(lblPassword, gbc_lblPassword);
			}
			{
				txtPassword = new PasswordField();
				txtPassword.setColumns(10);
				GridBagConstraints gbc_txtPassword = new GridBagConstraints();
				gbc_txtPassword.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtPassword.insets = new Insets(5, 5, 0, 0);
				gbc_txtPassword.gridx = 1;
				gbc_txtPassword.gridy = 4;
				externalJdbcPanel.add(txtPassword, gbc_txtPassword);
			}
			{
				lblTableProduct = new JLabel(J18N.tr("Product view") + ":");
				GridBagConstraints gbc_lblTableProduct = new GridBagConstraints();
				gbc_lblTableProduct.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblTableProduct.insets = new Insets(5, 5, 0, 0);
				gbc_lblTableProduct.gridx = 0;
				gbc_lblTableProduct.gridy = 5;
				externalJdbcPanel.add(lblTableProduct, gbc_lblTableProduct);
			}
			{
				txtProductTable = new TextField() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onChange() {
						refreshUi();
					};

				};

				txtProductTable.setColumns(10);
				GridBagConstraints gbc_txtTableProduct = new GridBagConstraints();
				gbc_txtTableProduct.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtTableProduct.insets = new Insets(5, 5, 0, 0);
				gbc_txtTableProduct.gridx = 1;
				gbc_txtTableProduct.gridy = 5;
				externalJdbcPanel.add(txtProductTable, gbc_txtTableProduct);
			}
			{
				btnAdvanced = new JButton(J18N.tr("Advanced") + "...");
				btnAdvanced.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Opens the column-mapping dialog starting from the current definition.
						ConfigProdTableDefDialog dialog = new ConfigProdTableDefDialog(currentTableDef) {
							private static final long serialVersionUID = 1L;

							@Override
							protected void onClose(Object result) {
								// A null result leaves currentTableDef as it was. A returned
								// definition replaces it but keeps the current name, because the
								// view name is edited in txtProductTable and not in that dialog.
								super.onClose(result);
								ProductTableDefinition tableDef = (ProductTableDefinition) result;
								if (tableDef != null) {
									tableDef.setName(currentTableDef.getName());
									currentTableDef = tableDef;
								}
							};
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
				externalJdbcPanel.add(btnAdvanced, gbc_btnAdvanced);
			}
			{
				btnTest = new JButton(J18N.tr("Test Connection"));
				btnTest.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						testExternalJdbc();
					}
				});
				GridBagConstraints gbc_btnTest = new GridBagConstraints();
				gbc_btnTest.fill = GridBagConstraints.HORIZONTAL;
				gbc_btnTest.insets = new Insets(5, 5, 5, 0);
				gbc_btnTest.gridx = 0;
				gbc_btnTest.gridy = 6;
				externalJdbcPanel.add(btnTest, gbc_btnTest);
			}
			{
				// Filler beside the Test button that spans the last two columns of row 6, keeping
				// the button in the label column.
				rigidArea = Box.createRigidArea(new Dimension(20, 20));
				GridBagConstraints gbc_rigidArea = new GridBagConstraints();
				gbc_rigidArea.gridwidth = 2;
				gbc_rigidArea.fill = GridBagConstraints.BOTH;
				gbc_rigidArea.insets = new Insets(5, 5, 5, 5);
				gbc_rigidArea.gridx = 1;
				gbc_rigidArea.gridy = 6;
				externalJdbcPanel.add(rigidArea, gbc_rigidArea);
			}
		}

		/*
		 * Banco externo (arquivo de texto)
		 */
		{
			externalTxtPanel = new GuiPanel();
			externalTxtBorder = new TitledBorder(null, J18N.tr("External (text file)"), TitledBorder.LEADING, TitledBorder.TOP, null, null);
			externalTxtPanel.setBorder(externalTxtBorder);
			GridBagConstraints gbc_externalTxtPanel = new GridBagConstraints();
			gbc_externalTxtPanel.fill = GridBagConstraints.BOTH;
			gbc_externalTxtPanel.insets = new Insets(5, 0, 0, 0);
			gbc_externalTxtPanel.gridx = 0;
			gbc_externalTxtPanel.gridy = 2;
			// Row 2 of the content panel; refreshUi shows it only in EXTERNAL_TXT mode.
			contentPanel.add(externalTxtPanel, gbc_externalTxtPanel);
			GridBagLayout gbl_externalTxtPanel = new GridBagLayout();
			gbl_externalTxtPanel.columnWidths = new int[] { 0, 320, 0 };
			gbl_externalTxtPanel.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_externalTxtPanel.columnWeights = new double[] { 0.0, 1.0, 0.0 };
			gbl_externalTxtPanel.rowWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
			externalTxtPanel.setLayout(gbl_externalTxtPanel);
			{
				lblFile = new JLabel(J18N.tr("File") + ":");
				GridBagConstraints gbc_lblFile = new GridBagConstraints();
				gbc_lblFile.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblFile.insets = new Insets(5, 5, 5, 5);
				gbc_lblFile.gridx = 0;
				gbc_lblFile.gridy = 0;
				externalTxtPanel.add(lblFile, gbc_lblFile);
			}
			{
				txtFile = new TextField() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onChange() {
						refreshUi();
					}
				};
				txtFile.setColumns(20);
				// Not editable, so the path comes only from the Browse button or from the stored
				// PATH_FILE_PRODUCT setting loaded just below.
				txtFile.setEditable(false);
				GridBagConstraints gbc_txtFile = new GridBagConstraints();
				gbc_txtFile.fill = GridBagConstraints.BOTH;
				gbc_txtFile.insets = new Insets(5, 5, 5, 5);
				gbc_txtFile.gridx = 1;
				gbc_txtFile.gridy = 0;
				externalTxtPanel.add(txtFile, gbc_txtFile);
				// If this setText fires onChange, refreshUi returns at its null-mode check,
				// because no radio button is selected yet and btnOk has not been created.
				txtFile.setText(ApplicationSettings.getInstance().getProperty("PATH_FILE_PRODUCT"));
			}
			{
				btnBrowseTxtFile = new JButton(J18N.tr("Browse") + "...");
				btnBrowseTxtFile.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setLanguageFileChooser();
						JFileChooser fileChooser = new JFileChooser();

						JList<?> list = SwingUtils.getDescendantOfType(JList.class, fileChooser, "Enabled", true);
						JPopupMenu popup = list.getComponentPopupMenu();
						popup.remove(0);
						disableComponent(fileChooser);

						if (lastTxtDir == null) {
							lastTxtDir = new File(System.getProperty("user.home"));
						}

						fileChooser.setCurrentDirectory(lastTxtDir);

						int result = fileChooser.showOpenDialog(ProductDbDialog.this);

						if (result == JFileChooser.APPROVE_OPTION) {
							File selectedFile = fileChooser.getSelectedFile();
							lastTxtDir = selectedFile.getParentFile();
							txtFile.setText(selectedFile.getAbsolutePath());
						}
					}
				});
				GridBagConstraints gbc_btnSearchFile = new GridBagConstraints();
				gbc_btnSearchFile.insets = new Insets(5, 5, 5, 0);
				gbc_btnSearchFile.fill = GridBagConstraints.HORIZONTAL;
				gbc_btnSearchFile.gridx = 2;
				gbc_btnSearchFile.gridy = 0;
				externalTxtPanel.add(btnBrowseTxtFile, gbc_btnSearchFile);
			}
			{
				// Hint shown under the file path, in a small Tahoma 9 font, telling the user the
				// text file must be UTF-8.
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
				lblUpdateInterval = new JLabel(J18N.tr("Update interval (minutes)") + ":");
				GridBagConstraints gbc_lblUpdateInterval = new GridBagConstraints();
				gbc_lblUpdateInterval.insets = new Insets(5, 5, 0, 5);
				gbc_lblUpdateInterval.gridx = 0;
				gbc_lblUpdateInterval.gridy = 2;
				externalTxtPanel.add(lblUpdateInterval, gbc_lblUpdateInterval);
			}
			{
				updateIntervalSpinner = new JSpinner();
				// Start value and minimum are both 10, the step is 1 and there is no upper bound.
				// The editor's text field is made read-only just below, so the value changes only
				// through the arrows and cannot drop below 10 that way.
				updateIntervalSpinner.setModel(new SpinnerNumberModel(new Integer(10), new Integer(10), null, new Integer(1)));
				((DefaultEditor) updateIntervalSpinner.getEditor()).getTextField().setEditable(false);
				((DefaultEditor) updateIntervalSpinner.getEditor()).getTextField().setColumns(8);
				GridBagConstraints gbc_updateIntervalSpinner = new GridBagConstraints();
				gbc_updateIntervalSpinner.anchor = GridBagConstraints.WEST;
				gbc_updateIntervalSpinner.insets = new Insets(5, 5, 0, 5);
				gbc_updateIntervalSpinner.gridx = 1;
				gbc_updateIntervalSpinner.gridy = 2;
				externalTxtPanel.add(updateIntervalSpinner, gbc_updateIntervalSpinner);
			}

		}
		{
			JPanel buttonPane = new GuiPanel();
			GridBagConstraints gbc_buttonPane = new GridBagConstraints();
			gbc_buttonPane.insets = new Insets(5, 0, 0, 0);
			gbc_buttonPane.fill = GridBagConstraints.BOTH;
			gbc_buttonPane.gridx = 0;
			gbc_buttonPane.gridy = 3;
			// Row 3 of the content panel; FlowLayout.RIGHT with zero gaps pushes the button pair
			// to the right edge.
			contentPanel.add(buttonPane, gbc_buttonPane);
			FlowLayout fl_buttonPane = new FlowLayout(FlowLayout.RIGHT);
			fl_buttonPane.setVgap(0);
			fl_buttonPane.setHgap(0);
			buttonPane.setLayout(fl_buttonPane);
			{
				JPanel panel = new GuiPanel();
				buttonPane.add(panel);
				// Two equal-width columns with a 5-pixel gap, so OK and Cancel get the same size.
				panel.setLayout(new GridLayout(0, 2, 5, 0));
				{
					btnOk = new JButton(J18N.tr("OK"));
					panel.add(btnOk);
					btnOk.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							parentFrame = (Frame) parentWindow;
							// A fresh progress dialog per press, owned by the window that was
							// active when this dialog was created.
							dlg = ProgressBarBuilder.build(parentFrame, J18N.tr("Loading products"));
							// Queued on the application's event loop instead of being shown in
							// place, so this handler goes on to start the worker below.
							Application.EVENT_LOOP.invokeLater(new Runnable() {
								@Override
								public void run() {
									dlg.setVisible(true);
								}
							});

							// save runs on a worker thread, but it only dispatches. Each mode's
							// save method starts its own worker that does the loading and later
							// hides dlg and closes this dialog.
							new SwingWorker<Void, Void>() {

								@Override
								protected Void doInBackground() throws Exception {
									save();
									return null;
								}

								@Override
								protected void done() {
									// Once dispatch returns, the panels and OK state are
									// recomputed on the event loop.
									Application.EVENT_LOOP.invokeLater(new Runnable() {
										@Override
										public void run() {
											refreshUi();
										}
									});
								}
							}.execute();
						}
					});
				}
				{
					btnCancel = new JButton(J18N.tr("Cancel"));
					panel.add(btnCancel);
					btnCancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Closes without saving; the settings and the current DAO stay as they
							// were.
							dispose();
						}
					});
				}
				setDefaultButton(btnOk);
				setCancelButton(btnCancel);
			}
		}

		// Must come after every field and btnOk exist, because loadConfig writes to the fields and
		// setManagementMode calls refreshUi, which touches btnOk.
		loadConfig();
		// Sizes the dialog to whatever panels loadConfig left visible.
		pack();

		// Replaces the listener given to the constructor. The DAOs built on save receive this one,
		// which revalidates and repaints the content panel when a load finishes.
		loadedDataListener = new LoadedDataListener() {
			@Override
			public void onLoadedData() {
				contentPanel.revalidate();
				contentPanel.repaint();
			}
		};
	}

	/**
	 * Walks the component tree depth-first and disables every JToggleButton it finds; other
	 * components keep their state. The JToggleButton test comes first because buttons are
	 * Containers too, so a matching button is disabled rather than descended into.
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
	 * Writes translated labels into the global UIManager defaults, so they apply both to the
	 * chooser about to be built and to any JFileChooser created later in the application.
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
	 * Empty defaults leave the JDBC fields blank, and the view name defaults to "PRODUCTS". User
	 * and password are read through the encrypted getter, which matches the encrypted setter used
	 * when saving.
	 */
	private void loadConfig() {
		ApplicationSettings settings = ApplicationSettings.getInstance();

		/*
		 * Leitura dos dados de conexão com o banco externo.
		 */

		txtJar.setText(settings.getProperty("DB_PATH_JAR", ""));
		txtDriverClass.setText(settings.getProperty("DB_DRIVER", ""));
		txtUrl.setText(settings.getProperty("DB_URL", ""));
		txtUser.setText(settings.getEncryptedProperty("DB_USER", ""));
		txtPassword.setText(settings.getEncryptedProperty("DB_PASSWORD", ""));
		txtProductTable.setText(settings.getProperty("DB_PRODUCT_TABLE_NAME", "PRODUCTS"));
		// The stored interval must be a decimal integer string, since it goes straight into
		// Integer.parseInt.
		updateIntervalSpinner.setValue(Integer.parseInt(settings.getProperty("TXT_DB_RELOAD_INTERVAL_MIN", "")));
		
		// Runs last, so the radio selection and the visible panel are derived after every field
		// already holds its stored value.
		setManagementMode(DbMode.loadFromConfig());
	}

	private void showExternalJdbcOptions(boolean show) {
		// Repacks after each visibility change so the dialog grows or shrinks to fit the panels
		// now shown.
		externalJdbcPanel.setVisible(show);
		ProductDbDialog.this.pack();
	}

	private void showExternalTxtOptions(boolean show) {
		externalTxtPanel.setVisible(show);
		ProductDbDialog.this.pack();
	}

	/**
	 * Derives everything from the radio selection and field contents: it shows the panel that
	 * belongs to the mode, hides the other and sets OK. It returns with nothing changed while no
	 * radio button is selected.
	 */
	private void refreshUi() {
		DbMode dbMode = getUiDbMode();
		if (dbMode == null) {
			return;
		}
		switch (getUiDbMode()) {
		case INTERNAL:
			showExternalJdbcOptions(false);
			showExternalTxtOptions(false);
			btnOk.setEnabled(true);
			pack();
			break;
		case EXTERNAL_TXT:
			showExternalJdbcOptions(false);
			showExternalTxtOptions(true);
			// The valid flag is true only for an existing regular file, so an empty path, a
			// missing file or a directory mark the field invalid. The tooltip and OK then follow
			// txtFile.isValid().
			File selectedFile = new File(txtFile.getText());
			txtFile.setValid(selectedFile.exists() && selectedFile.isFile());
			txtFile.setToolTipText(txtFile.isValid() ? "" : J18N.tr("Path does not exist or points do a directory"));
			btnOk.setEnabled(txtFile.isValid());
			pack();
			break;
		case EXTERNAL_JDBC:
			showExternalJdbcOptions(true);
			showExternalTxtOptions(false);
			// Requires a JAR path, a driver class, a URL and a view name; user and password may be
			// empty. The name checked is the one held in currentTableDef, which starts from
			// configuration and is copied from txtProductTable only by the test and JDBC save
			// paths.
			boolean allowedTrySave = true;
			allowedTrySave = allowedTrySave && !txtJar.getText().isEmpty();
			allowedTrySave = allowedTrySave && !txtDriverClass.getText().isEmpty();
			allowedTrySave = allowedTrySave && !txtUrl.getText().isEmpty();
			allowedTrySave = allowedTrySave && !currentTableDef.getName().isEmpty();
			btnOk.setEnabled(allowedTrySave);
			pack();
			break;
		}
	}

	/**
	 * Sets selection and focus painting on each button from the single mode, so exactly one button
	 * is selected for any of the three values, then refreshes.
	 */
	private void setManagementMode(DbMode mode) {
		rdbtnInternal.setSelected(mode == DbMode.INTERNAL);
		rdbtnInternal.setFocusPainted(mode == DbMode.INTERNAL);
		rdbtnExternalJDBC.setSelected(mode == DbMode.EXTERNAL_JDBC);
		rdbtnExternalJDBC.setFocusPainted(mode == DbMode.EXTERNAL_JDBC);
		rdbtnExternalFile.setSelected(mode == DbMode.EXTERNAL_TXT);
		rdbtnExternalFile.setFocusPainted(mode == DbMode.EXTERNAL_TXT);
		refreshUi();
	}

	/**
	 * Checked in a fixed order; null only while no button is selected.
	 */
	private DbMode getUiDbMode() {
		if (rdbtnInternal.isSelected()) {
			return DbMode.INTERNAL;
		} else if (rdbtnExternalJDBC.isSelected()) {
			return DbMode.EXTERNAL_JDBC;
		} else if (rdbtnExternalFile.isSelected()) {
			return DbMode.EXTERNAL_TXT;
		} else {
			return null;
		}
	}

	/**
	 * Queues the check on the event thread. It opens a connection with the typed settings, runs
	 * init on an ExternalJdbcProductDao against the view, closes it and reports the outcome in a
	 * message box. Nothing goes to settings, but currentTableDef keeps the typed name afterwards.
	 */
	private void testExternalJdbc() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					File jarFile = new File(txtJar.getText());
					String driverClass = txtDriverClass.getText();
					// Written into currentTableDef so the DAO reads the typed view name; the
					// change outlives the test and is what refreshUi checks next.
					currentTableDef.setName(txtProductTable.getText());
					JdbcConnection connection = JdbcConnection.getConnection(jarFile, driverClass, txtUrl.getText(), txtUser.getText(),
							new String(txtPassword.getPassword()), 3000);
					AbstractJdbcProductDao.ExternalJdbcProductDao dao = new AbstractJdbcProductDao.ExternalJdbcProductDao(connection, currentTableDef);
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
	 * Shows one fixed, translated message whatever the cause.
	 */
	private void showSaveError(Throwable error) {
		GuiUtils.showErrorMessage(this, J18N.tr("Error setting product database: ") + J18N.tr("Check database settings"));
	}

	/**
	 * Rebuilds the DAO only when the stored mode is not already INTERNAL; otherwise the existing
	 * DAO stays current and the dialog just closes. The new DAO opens
	 * Application.INTERNAL_PRODUCT_DB_FILE.
	 */
	private void saveInternalJdbcDao() {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				try {
					boolean modeChanged = DbMode.loadFromConfig() != DbMode.INTERNAL;
					if (modeChanged) {
						InternalJdbcProductDao dao = new InternalJdbcProductDao(Application.INTERNAL_PRODUCT_DB_FILE);
						dao.setLoadedDataListener(loadedDataListener);
						dao.init();
						// Made current before DB_MODE is written, so a failure in init leaves both
						// the current DAO and the stored mode unchanged.
						Product.setCurrentDao(dao);
						Application.SETTINGS.setProperty("DB_MODE", DbMode.INTERNAL.getConfigValue());
						Log.infoTag("DB", J18N.tr("Switched to internal mode"));
					}
					dispose(Product.getCurrentDao());
				} catch (Throwable t) {
					showSaveError(t);
					contentPanel.setEnabled(true);
				}
				return null;
			}

			@Override
			protected void done() {
				// Runs whether or not the save succeeded. It hides the progress dialog and passes
				// the current DAO to the inherited dispose; after a failure that is still the
				// previous DAO.
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					@Override
					public void run() {
						dispose(Product.getCurrentDao());
						dlg.setVisible(false);
					}
				});

			}
		}.execute();

	}

	/**
	 * Unlike the other modes, this always reconnects and rebuilds, even when the stored mode is
	 * already EXTERNAL_JDBC; that is how the external database gets reloaded.
	 */
	private void saveExternalJdbcDao() {
		new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				try {
					DbMode currentMode = DbMode.loadFromConfig();
					File jarFile = new File(txtJar.getText());
					String driverClass = txtDriverClass.getText();
					currentTableDef.setName(txtProductTable.getText());
					JdbcConnection connection = JdbcConnection.getConnection(jarFile, driverClass, txtUrl.getText(), txtUser.getText(), new String(txtPassword.getPassword()),
							3000);
					ExternalJdbcProductDao dao = new ExternalJdbcProductDao(connection, currentTableDef);
					dao.setLoadedDataListener(loadedDataListener);
					dao.init();
					// Settings are written only after init succeeds and the DAO is current, so a
					// failed connection leaves the stored JDBC settings and DB_MODE untouched.
					Product.setCurrentDao(dao);

					ApplicationSettings settings = Application.SETTINGS;
					settings.setProperty("DB_PATH_JAR", txtJar.getText());
					settings.setProperty("DB_DRIVER", txtDriverClass.getText());
					settings.setProperty("DB_URL", txtUrl.getText());
					settings.setEncryptedProperty("DB_USER", txtUser.getText());
					settings.setEncryptedProperty("DB_PASSWORD", new String(txtPassword.getPassword()));
					settings.setProperty("DB_PRODUCT_TABLE_NAME", currentTableDef.getName());
					settings.setProperty("DB_COL_BARCODE", currentTableDef.getColBarcode());
					settings.setProperty("DB_COL_DESCRIPITION", currentTableDef.getColDescription());
					settings.setProperty("DB_COL_PRICE1", currentTableDef.getColPrice1());
					// The second price column is optional; null is stored as an empty string.
					settings.setProperty("DB_COL_PRICE2", currentTableDef.getColPrice2() == null ? "" : currentTableDef.getColPrice2());
					settings.setProperty("DB_MODE", DbMode.EXTERNAL_JDBC.getConfigValue());

					// currentMode was read before DB_MODE was overwritten, so it still tells a
					// switch from a reload.
					if (currentMode != DbMode.EXTERNAL_JDBC) {
						Log.infoTag("DB", J18N.tr("Switched to external mode (JDBC)"));
					} else {
						Log.infoTag("DB", J18N.tr("Reloaded external database (JDBC)"));
					}
				} catch (Exception ex) {
					showSaveError(ex);
					contentPanel.setEnabled(true);
				}

				return null;
			}

			@Override
			protected void done() {
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					@Override
					public void run() {
						dispose(Product.getCurrentDao());
						dlg.setVisible(false);
					}
				});

			}

		}.execute();
	}

	/**
	 * Builds a new text-file DAO when the mode changes or when the path or interval differ from
	 * the stored ones; otherwise the running DAO is kept. For example, with stored mode
	 * EXTERNAL_TXT, the same path and a stored "10", the spinner's 10 becomes "10" and equals it,
	 * so nothing is rebuilt and the dialog just closes.
	 */
	private void saveExternalTxtDao() {
		new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				try {
					DbMode oldMode = DbMode.loadFromConfig();

					// Old values are read only when the stored mode is EXTERNAL_TXT. Otherwise
					// they stay null, and the mode test alone forces a rebuild.
					String oldFilePath = oldMode == DbMode.EXTERNAL_TXT ? Application.SETTINGS.getProperty("PATH_FILE_PRODUCT") : null;
					String oldReloadInterval = oldMode == DbMode.EXTERNAL_TXT ? Application.SETTINGS.getProperty("TXT_DB_RELOAD_INTERVAL_MIN") : null;

					String newFilePath = txtFile.getText();
					String newReloadInterval = updateIntervalSpinner.getValue().toString();

					if (oldMode != DbMode.EXTERNAL_TXT || !Objects.equals(oldFilePath, newFilePath) || !Objects.equals(oldReloadInterval, newReloadInterval)) {
						// Converts minutes to milliseconds: the minimum spinner value 10 gives 10
						// * 60000 = 600000.
						TextDbProductDao dao = new TextDbProductDao(Application.EVENT_LOOP, new File(txtFile.getText()), Long.parseLong(newReloadInterval) * 60000) {
							@Override
							protected void onAutoReload() {
								super.onAutoReload();
								Log.debugTag("DB", J18N.tr("DB was automatically reloaded"));
							}
						};
						dao.setLoadedDataListener(loadedDataListener);
						dao.init();
						Product.setCurrentDao(dao);

						// Stored only after init succeeds. The interval is saved in the spinner's
						// string form, the same form compared against on the next save.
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
					showSaveError(e);
					contentPanel.setEnabled(true);
				}
				return null;
			}

			@Override
			protected void done() {
				Application.EVENT_LOOP.invokeLater(new Runnable() {
					@Override
					public void run() {
						dispose(Product.getCurrentDao());
						dlg.setVisible(false);
					}
				});

			}

		}.execute();
	}
	
	/**
	 * Called on the OK worker's thread. It reads the radio selection and starts the matching save
	 * worker, returning without waiting for it. Any value other than the three handled modes ends
	 * in UnsupportedOperationException.
	 */
	private void save() {
		DbMode dbMode = getUiDbMode();
		switch (dbMode) {	
		case INTERNAL:
			saveInternalJdbcDao();
			break;
		case EXTERNAL_TXT:
			saveExternalTxtDao();
			break;
		case EXTERNAL_JDBC:
			saveExternalJdbcDao();
			break;
		default:
			throw new UnsupportedOperationException("Unsupported type: " + dbMode.name());
		}
	}
}
