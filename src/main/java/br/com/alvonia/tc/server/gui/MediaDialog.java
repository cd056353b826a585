/*
 * Builds a media management window for one terminal connection. The constructor lays out a tab
 * pane in the center and an OK button that disposes the window, then calls __init to fill the
 * content according to the connection kind. For SC504 connections, TC_506_MIDIA and TC_508
 * terminals get a media tab and a slideshow tab, and TC_504 gets a single slideshow pane. SC501
 * connections get a media tab and an SC501 slideshow tab. The titled constructor only replaces the
 * title after the other constructor has built everything.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTabbedPane;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MediaDialog extends GuiTcDialog{
	private final GuiTabbedPane tabbedPane;
	
	private Sc501EMediaPanel        sc501MediaPanel;
	private Sc504MediaPanel         sc504MediaPanel;
	private SlideshowTabbedPane     slideMediaPanelImage;
	private SlideshowTabbedPane     slideShowPanel;
	
	public MediaDialog(final AbstractTcConnection connection){
		super(connection);
		// The title carries the terminal's host address and its TC name, so several open dialogs
		// can be told apart.
		this.setTitle(J18N.tr("Media management - %s (%s)", connection.getInetAddress().getHostAddress(), connection.getTerminal().getTcName()));
		this.setMinimumSize(new Dimension(520, 520));
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		
		this.tabbedPane = new GuiTabbedPane();
		this.tabbedPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.tabbedPane, BorderLayout.CENTER);
		
		// OK Button
		final JPanel buttonPane = new GuiPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		final JButton okButton = new JButton(J18N.tr("OK"));
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e){
				MediaDialog.this.dispose();
			}
		});
		buttonPane.add(okButton);
		this.setDefaultButton(okButton);
		// The same button is registered as both default and cancel button, so both roles end in
		// dispose.
		this.setCancelButton(okButton);
		
		// __init must run last: it reads the connection back through getManagedObject and adds
		// tabs to the already built tabbedPane.
		MediaDialog.this.__init();
	}

	public MediaDialog(final AbstractTcConnection connection, final String title){
		this(connection);
		// This overwrites the title the one-argument constructor just set, keeping the address and
		// TC name but replacing the leading text.
		this.setTitle(J18N.tr("%s - %s (%s)", title, connection.getInetAddress().getHostAddress(), connection.getTerminal().getTcName()));
	}

	private void __init(){
		final AbstractTcConnection connection = (AbstractTcConnection) this.getManagedObject();

		// SC504 connections get their media and slideshow panels, SC501 ones (TC-506 E, TC-406 E)
		// the media panel and the media playlist.
		if(connection.isSc504()){
			final Sc504Connection sc504Connection = (Sc504Connection) connection;
			//Gerenciar Mídia e legenda
			if(connection.getTerminalType() ==TerminalType.TC_506_MIDIA || connection.getTerminalType() == TerminalType.TC_508){
				this.sc504MediaPanel = new Sc504MediaPanel(sc504Connection);
				this.slideShowPanel  = new SlideshowTabbedPane(sc504Connection);
				this.tabbedPane.addTab(J18N.tr("Media"), null, this.sc504MediaPanel, null);
				this.tabbedPane.addTab(J18N.tr("Slideshow"), null, this.slideShowPanel, null);
			//TC-504
			}else if(connection.getTerminalType() == TerminalType.TC_504){
				this.slideMediaPanelImage = new SlideshowTabbedPane(sc504Connection);
				// Adding to BorderLayout.CENTER puts this pane in the center slot in place of the
				// tab pane added by the constructor.
				this.getContentPane().add(this.slideMediaPanelImage, BorderLayout.CENTER);
			}else{
				// Any other SC504 terminal type aborts construction; the message names the
				// connection class, not the terminal type.
				throw new UnsupportedOperationException("Unsupported terminal type: " + connection.getClass().getName());
			}
			this.pack();
		//TC-506 E e TC-406 E
		}else if(connection.isSc501()){
			final Sc501Connection sc501Connection = (Sc501Connection) connection;
			this.sc501MediaPanel = new Sc501EMediaPanel(sc501Connection);
			this.tabbedPane.addTab(J18N.tr("Media"), null, this.sc501MediaPanel, null);
			this.tabbedPane.addTab(J18N.tr("Slideshow"), null, new SlideshowTabbedPaneSc501(sc501Connection), null);
			this.pack();
		}
	}
}
