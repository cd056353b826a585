/*
 * Shows the user manual as a column of page images beside the application icon, with an OK button
 * that Enter and Escape also trigger. The constructor lays out the icon, an empty scroll pane and
 * the button, then createProgress starts a worker thread. That thread shows a modal, indeterminate
 * progress dialog, has retranslateUi render the bundled PDF into images and fill the scroll pane,
 * packs the dialog and finally hides the progress dialog.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.util.PDFDocumentDrawer;
import br.com.alvonia.tc.server.util.Resources;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Dialog showing the user manual
 */
public class HelpDialog extends GuiDialog
{
    private static final long serialVersionUID = 7330816352881766916L;
    private final JPanel contentPanel = new JPanel();
    private final JLabel label;
    private final ImageIcon image;
    private final JButton okButton;
    private final JPanel pdfViewer;
    private final JScrollPane scrollPane;

    /**
     * Create the dialog.
     */
    public HelpDialog()
    {
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

        image = Resources.getImageIcon("/res/app-icon.png");

        GridBagLayout gblContentPanel = new GridBagLayout();
        // Column 0 holds the icon at 164 by 183 pixels, while column 1, holding the manual, takes
        // the remaining width through its 1.0 weight.
        gblContentPanel.columnWidths = new int[] {
            164,
            0,
            0};
        gblContentPanel.rowHeights = new int[] {
            183,
            0,
            0};
        gblContentPanel.columnWeights = new double[] {
            0.0,
            1.0,
            Double.MIN_VALUE};
        gblContentPanel.rowWeights = new double[] {
            1.0,
            1.0,
            Double.MIN_VALUE};
        contentPanel.setLayout(gblContentPanel);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        label = new JLabel("", image, SwingConstants.CENTER);
        label.setBorder(null);
        label.setHorizontalTextPosition(JLabel.CENTER);
        label.setVerticalTextPosition(JLabel.BOTTOM);

        GridBagConstraints gbcLabel = new GridBagConstraints();
        gbcLabel.fill = GridBagConstraints.BOTH;
        gbcLabel.gridx = 0;
        gbcLabel.gridy = 0;
        contentPanel.add(label, gbcLabel);

        scrollPane = new JScrollPane();
        GridBagConstraints gbcScrollPane = new GridBagConstraints();
        gbcScrollPane.insets = new Insets(0, 5, 0, 0);
        gbcScrollPane.fill = GridBagConstraints.BOTH;
        gbcScrollPane.gridx = 1;
        gbcScrollPane.gridy = 0;
        contentPanel.add(scrollPane, gbcScrollPane);

        pdfViewer = new JPanel();
        // Pages are stacked top to bottom; retranslateUi fills this panel.
        pdfViewer.setLayout(new BoxLayout(pdfViewer, BoxLayout.PAGE_AXIS));
        scrollPane.setViewportView(pdfViewer);
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);

            // The button text is left empty here and set to the translated "OK" once the manual
            // has loaded.
            okButton = new JButton();
            okButton.setHorizontalAlignment(SwingConstants.RIGHT);
            ActionListener closeListener = new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            };
            okButton.addActionListener(closeListener);
            buttonPane.add(okButton);
            getRootPane().setDefaultButton(okButton);
            // Escape runs the same close listener as OK while focus is anywhere in the window.
            getRootPane().registerKeyboardAction(
                closeListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        // The manual is rendered on the event thread while a modal progress dialog is shown.
        createProgress();
    }

    private void retranslateUi()
    {
        setTitle(Application.APP_NAME + J18N.tr("Manual"));
        PDFDocumentDrawer pdfDocument = new PDFDocumentDrawer(
            "/res/Alvonia_Manual_Do_Usuario_v2.6.0.pdf");
        List<BufferedImage> pages = new ArrayList<>();
        try {
            // open yields one image per page; on IOException the trace is printed and pages keeps
            // the empty list.
            pages = pdfDocument.open();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Each page image becomes its own label in the vertical stack.
        for (BufferedImage page : pages) {
            ImageIcon imageIcon = new ImageIcon(page);
            pdfViewer.add(new JLabel(imageIcon));
        }
        // The viewport is sized from the first page at full width and 200 pixels less than its
        // height, e.g. an 850 by 1100 page gives 850 by 900.
        scrollPane.setPreferredSize(new Dimension(
            pages.get(0).getWidth(),
            pages.get(0).getHeight() - 200));
        scrollPane.add(pdfViewer);
        scrollPane.setViewportView(pdfViewer);
        okButton.setText(J18N.tr("OK"));
        // Places the dialog horizontally at half the width of contentPanel's grandparent, at the
        // top edge of the screen.
        setLocation(contentPanel.getParent().getParent().getWidth() / 2, 0);

        // Clean up
        pdfDocument.close();
        pdfDocument = null;
    }

    /**
     * Runs on a new thread named "manual-fetch-thread". The show, render and pack steps run on the
     * event loop, and hiding the progress dialog is posted in finally, whether loading succeeds or fails.
     */
    private void createProgress()
    {
        // Modal progress dialog; a modal setVisible(true) blocks until the dialog is hidden, so
        // showing and hiding are posted as separate event-loop tasks.
        final JDialog dlg = new JDialog();
        final JProgressBar dpb = new JProgressBar();
        dlg.setTitle(J18N.tr("Loading manual"));
        dlg.setModal(true);
        dlg.setLocationRelativeTo(contentPanel.getParent().getParent());

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    Application.EVENT_LOOP.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dpb.setIndeterminate(true);
                            dlg.add(BorderLayout.CENTER, dpb);
                            // The user cannot close the progress dialog; only the finally step
                            // hides it.
                            dlg.setDefaultCloseOperation(
                                JDialog.DO_NOTHING_ON_CLOSE);
                            dlg.setSize(300, 50);
                            dlg.setVisible(true);
                        }
                    });

                    // invokeAndWait makes this worker wait until retranslateUi has added the pages
                    // on the Swing event thread, so pack is queued only afterwards.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            retranslateUi();
                        }
                    });

                    Application.EVENT_LOOP.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pack();
                        }
                    });
                }
                catch (Exception e) {
                    // Any failure, including one thrown inside retranslateUi and rethrown by
                    // invokeAndWait as InvocationTargetException, is printed and skips pack.
                    e.printStackTrace();
                    return;
                }
                finally {
                    // Runs after success and after failure, so the progress dialog is hidden in
                    // both cases.
                    Application.EVENT_LOOP.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dlg.setVisible(false);
                        }
                    });
                }
            }
        };
        // Loading runs off the constructor's thread, and the name identifies this worker in thread
        // dumps.
        Thread fetchThread = new Thread(runnable);
        fetchThread.setName("manual-fetch-thread");
        fetchThread.start();
    }
}
