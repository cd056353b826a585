/*
 * Builds a tabbed pane for an Sc501 terminal connection with a single Advertising tab: an
 * Sc501ESlideShowPanel bound to that connection and the medias.conf file name. A null connection
 * is rejected before it is stored and before init builds the tab.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiTabbedPane;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.org.mivenia.j18n.J18N;

import javax.swing.border.EmptyBorder;

public class SlideshowTabbedPaneSc501
        extends GuiTabbedPane
{
    private static final long serialVersionUID = 1L;
    private static final String ADV_SLIDESHOW_FILE="medias.conf";
    private final Sc501Connection connection;
    
    
    public SlideshowTabbedPaneSc501(Sc501Connection connection)
    {
        setBorder(new EmptyBorder(5,5,5,5));
        if (connection==null)
            throw new IllegalArgumentException("Null connection");
        this.connection=connection;
        // init runs only after the field is set because it reads the connection through
        // getConnection.
        init();
    }
    
    
    public final Sc501Connection getConnection()
    {
        return connection;
    }
    

    private void init()
    {
        Sc501Connection connection=getConnection();
        Sc501ESlideShowPanel advSlideShowPanel=null;
    	advSlideShowPanel=new Sc501ESlideShowPanel(connection,ADV_SLIDESHOW_FILE);
    	
        addTab(J18N.tr("Advertising"),null,advSlideShowPanel,null);
    }
}
