/*
 * Builds a tab pane of slideshow editors for one terminal connection, choosing tabs and
 * configuration files by terminal type. Every type gets an Advertising tab, backed by medias.conf,
 * except TC_504, which uses a backslash-prefixed images.cfg path. Every type except TC_504 also
 * gets a Presence sensor tab, and only TC_508 adds an HDMI tab. The connection must be non-null
 * and is fixed at construction.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiTabbedPane;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.org.mivenia.j18n.J18N;

import javax.swing.border.EmptyBorder;

public class SlideshowTabbedPane extends GuiTabbedPane{
    
    private static final String ADV_SLIDESHOW_FILE = "medias.conf";
    private static final String SENSOR_SLIDESHOW_FILE = "presence_sensor.conf";
    private static final String HDMI_SLIDESHOW_FILE = "external_display.conf";
    private static final String ADV_SLIDESHOW_TC504_FILE = "\\images.cfg";
    private static final String ADV_SLIDESHOW_TC504_PREIMG = "\\preimg.cfg";
    private final Sc504Connection connection;
    
    /**
     * The border is set before the null check, but a null connection still throws before any tabs
     * are built.
     */
    public SlideshowTabbedPane(Sc504Connection connection) {
        setBorder(new EmptyBorder(5, 5, 5, 5));
        if(connection == null)
            throw new IllegalArgumentException("Null connection");
        this.connection = connection;
        __init();
    }
    
    public final Sc504Connection getConnection(){
        return connection;
    }

    /**
     * Each tab is a Sc504SlideShowPanel given the same connection and its own configuration file
     * name; tabs are added in a fixed order: Advertising, Presence sensor, HDMI.
     */
    private void __init() {
        final Sc504Connection connection = getConnection();
        
        // Advertising slide
        Sc504SlideShowPanel advSlideShowPanel = null;
        if(connection.getTerminalType() != TerminalType.TC_504){
        	advSlideShowPanel = new Sc504SlideShowPanel(connection, ADV_SLIDESHOW_FILE);
        }else{
        	advSlideShowPanel = new Sc504SlideShowPanel(connection, ADV_SLIDESHOW_TC504_FILE); //TC-504
        }
        
        addTab(J18N.tr("Advertising"), null, advSlideShowPanel, null);
        
        // Presence sensor slide
        if(connection.getTerminalType() != TerminalType.TC_504){
        	Sc504SlideShowPanel sensorSlideShowPanel = 
            new Sc504SlideShowPanel(connection, SENSOR_SLIDESHOW_FILE);
        	addTab(J18N.tr("Presence sensor"), null, sensorSlideShowPanel, null);
        }
        
        // HDMI slide
        if(connection.getTerminalType() == TerminalType.TC_508){
            Sc504SlideShowPanel hdmiSlideShowPanel
                    = new Sc504SlideShowPanel(connection, HDMI_SLIDESHOW_FILE);
            addTab(J18N.tr("HDMI"), null, hdmiSlideShowPanel, null);
        }
        
    }

}
