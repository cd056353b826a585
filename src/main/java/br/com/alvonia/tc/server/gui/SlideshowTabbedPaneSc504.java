/*
 * Builds the slideshow tabs for an Sc504 connection, choosing the tabs and configuration file
 * names from the terminal type. Every type gets an Advertising tab. For it, TC_504 terminals use
 * the images.cfg name and get no other tab, while all other types use medias.conf and also get a
 * Presence sensor tab. TC_508 terminals also get an HDMI tab, so they show three tabs.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiTabbedPane;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.org.mivenia.j18n.J18N;

import javax.swing.border.EmptyBorder;

public class SlideshowTabbedPaneSc504
        extends GuiTabbedPane
{
    private static final long serialVersionUID = 1L;
    private static final String ADV_SLIDESHOW_FILE="medias.conf";
    private static final String SENSOR_SLIDESHOW_FILE="presence_sensor.conf";
    private static final String HDMI_SLIDESHOW_FILE="external_display.conf";
	/**
	 * Used only for TC_504 terminals in place of ADV_SLIDESHOW_FILE; unlike the other names it
	 * starts with a backslash.
	 */
	private static final String ADV_SLIDESHOW_TC504_FILE="\\images.cfg";
    private final Sc504Connection connection;
    
    
    public SlideshowTabbedPaneSc504(Sc504Connection connection)
    {
        setBorder(new EmptyBorder(5,5,5,5));
        if (connection==null)
            throw new IllegalArgumentException("Null connection");
        this.connection=connection;
        init();
    }
    
    
    public final Sc504Connection getConnection()
    {
        return connection;
    }
    
    
    private void init()
    {
        Sc504Connection connection=getConnection();
        Sc504SlideShowPanel advSlideShowPanel=null;
    	if (connection.getTerminalType()!=TerminalType.TC_504)
    		advSlideShowPanel=new Sc504SlideShowPanel(connection,ADV_SLIDESHOW_FILE);
    	else
    		advSlideShowPanel=new Sc504SlideShowPanel(connection,ADV_SLIDESHOW_TC504_FILE);
    	
        addTab(J18N.tr("Advertising"),null,advSlideShowPanel,null);
        // Same test as the advertising choice above, so TC_504 terminals never get the sensor tab.
        if ((connection.getTerminalType()!=TerminalType.TC_504))
        {
            Sc504SlideShowPanel sensorSlideShowPanel=new Sc504SlideShowPanel(connection,SENSOR_SLIDESHOW_FILE);
            addTab(J18N.tr("Presence sensor"),null,sensorSlideShowPanel,null);
        }
        // TC_508 also passes the test above, so it ends up with Advertising, Presence sensor and
        // HDMI tabs.
        if (connection.getTerminalType()==TerminalType.TC_508)
        {
            Sc504SlideShowPanel hdmiSlideShowPanel=new Sc504SlideShowPanel(connection,HDMI_SLIDESHOW_FILE);
            addTab(J18N.tr("HDMI"),null,hdmiSlideShowPanel,null);
        }
    }
}
