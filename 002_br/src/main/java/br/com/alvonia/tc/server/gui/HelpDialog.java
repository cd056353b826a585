/*
 * Shows the bundled user manual, the application icon on the left and the PDF pages as scrollable
 * images on the right, with one button and the Escape key both closing the window. The constructor
 * only builds empty components; it ends by starting a background thread, and that thread does
 * nothing but queue four tasks on Application.EVENT_LOOP. In queue order these show a modal
 * indeterminate progress window, render the pages and size the viewer, pack the dialog, and hide
 * the progress window again. Page rendering therefore happens on the event loop, not on the thread
 * that queued it.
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
import javax.swing.border.EmptyBorder;

/**
 * Help window that renders the bundled PDF manual as page images inside a scroll pane. Pages are
 * loaded through the event loop while a modal progress dialog is shown.
 */
public class HelpDialog extends GuiDialog {

    private static final long serialVersionUID = 7330816352881766916L;

    private final JPanel contentPanel;
    private final JLabel label;
    private final ImageIcon image;
    private final JButton okButton;
    private final JPanel pdfViewer;
    private final JScrollPane scrollPane; 


    public HelpDialog() {

        super();
        this.setResizable(false);

        this.getContentPane().setLayout(new BorderLayout());
        this.contentPanel = new JPanel();
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        this.image = Resources.getImageIcon("/res/app-icon.png");

        GridBagLayout gbl_contentPanel = new GridBagLayout();

        // The icon column and first row get fixed minimum sizes of 164 and 183 pixels; the second
        // column takes all spare width for the page viewer.
        gbl_contentPanel.columnWidths = new int[] { 164, 0, 0 };
        gbl_contentPanel.rowHeights = new int[] { 183, 0, 0 };
        gbl_contentPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        gbl_contentPanel.rowWeights = new double[] { 1.0, 1.0, Double.MIN_VALUE };

        this.contentPanel.setLayout(gbl_contentPanel);

        this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
        {
            this.label = new JLabel("", this.image, SwingConstants.CENTER);
            this.label.setBorder(null);
            this.label.setHorizontalTextPosition(SwingConstants.CENTER);
            this.label.setVerticalTextPosition(SwingConstants.BOTTOM);

            GridBagConstraints gbc_label = new GridBagConstraints();

            gbc_label.fill = GridBagConstraints.BOTH;
            gbc_label.gridx = 0;
            gbc_label.gridy = 0;

            this.contentPanel.add(this.label, gbc_label);
        }
        {
            this.scrollPane = new JScrollPane();
            GridBagConstraints gbc_scrollPane = new GridBagConstraints();

            gbc_scrollPane.insets = new Insets(0, 5, 0, 0);
            gbc_scrollPane.fill = GridBagConstraints.BOTH;
            gbc_scrollPane.gridx = 1;
            gbc_scrollPane.gridy = 0;

            this.contentPanel.add(this.scrollPane, gbc_scrollPane);
            
            pdfViewer = new JPanel();
            // Stacks page labels top to bottom, one per page, in the order the document returns
            // them.
            pdfViewer.setLayout(new BoxLayout(pdfViewer, BoxLayout.PAGE_AXIS));
            this.scrollPane.setViewportView(pdfViewer);
        }
        {
            JPanel buttonPane = new JPanel();

            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                this.okButton = new JButton();

                this.okButton.setHorizontalAlignment(SwingConstants.RIGHT);

                // One listener serves both the button and the Escape binding, so both close the
                // window the same way.
                ActionListener closeListener = new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        HelpDialog.this.dispose();
                    }
                };

                this.okButton.addActionListener(closeListener);
                buttonPane.add(this.okButton);

                // Enter also triggers the close button while the dialog has focus.
                this.getRootPane().setDefaultButton(this.okButton);
                this.getRootPane().registerKeyboardAction(closeListener,
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }

        // Called last, when the fields that the queued tasks use, such as pdfViewer, scrollPane
        // and okButton, are already set.
        this.createProgress();
    }

    /**
     * Runs on the event loop. It opens the PDF, adds one label per page, and sizes the viewport
     * to the first page's width and its height minus 200 pixels.
     */
    private void __retranslateUi() {

        // The button's label and the window title are only filled here, so until this runs the
        // button has no text.
        this.setTitle(Application.APP_NAME + J18N.tr("Manual"));
        PDFDocumentDrawer pdfDocument = new PDFDocumentDrawer("/res/Alvonia_Manual_Do_Usuario_v1.0.pdf");
        List<BufferedImage> pages = new ArrayList<>();
        // If opening fails, pages stays empty and pages.get(0) below throws. The progress dialog
        // is still hidden afterwards.
        try{
            pages = pdfDocument.open(); 
        }catch(IOException e){
            e.printStackTrace();
        }

        for(BufferedImage page: pages){
            ImageIcon imageIcon = new ImageIcon(page);
            this.pdfViewer.add(new JLabel(imageIcon));
        }
        
        this.scrollPane.setPreferredSize(new Dimension(pages.get(0).getWidth(), pages.get(0).getHeight() - 200));
        this.scrollPane.add(pdfViewer);
        this.scrollPane.setViewportView(pdfViewer);
        this.okButton.setText(J18N.tr("OK"));
        // Places the dialog's left edge at half the width of the container two levels above
        // contentPanel, at the top of the screen.
        this.setLocation(this.contentPanel.getParent().getParent().getWidth() / 2, 0);

        // Each page has already been turned into a BufferedImage, so the document is closed as
        // soon as the labels exist.
        pdfDocument.close();
        pdfDocument = null;
    }

    /**
     * Runs the same work directly on the caller's thread, outside the progress sequence started by
     * the constructor.
     */
    public void retranslateUi() {

        this.__retranslateUi();
    }

    /**
     * The loading thread exits as soon as it has queued its tasks; it does not wait for rendering.
     */
    private void createProgress() {

        JDialog dlg = new JDialog();
        JProgressBar dpb = new JProgressBar();
        
        dlg.setTitle(J18N.tr("Loading manual"));
        dlg.setModal(true);
        // Positioned before the dialog is shown, against the same container used later for
        // placement.
        dlg.setLocationRelativeTo(this.contentPanel.getParent().getParent());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dpb.setIndeterminate(true);
                            dlg.add(BorderLayout.CENTER, dpb);
                            // Closing is disabled so the user cannot dismiss the progress window
                            // while pages load; only the final queued task hides it.
                            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            dlg.setSize(300, 50);
                            dlg.setVisible(true);
                        }
                    });
                        
                    // Queued to the event loop, so the page components are built on the event
                    // thread.
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            HelpDialog.this.__retranslateUi();
                        }
                    });

                    Application.EVENT_LOOP.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            HelpDialog.this.pack();

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Queued after the other tasks, so the progress window is hidden once they
                    // have run, even if rendering failed.
                    Application.EVENT_LOOP.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            dlg.setVisible(false);
                        }
                    });
                }
            }
       };

       Thread fetchThread = new Thread(runnable);

       fetchThread.setName("manual-fetch-thread");

       fetchThread.start();

    }
}
