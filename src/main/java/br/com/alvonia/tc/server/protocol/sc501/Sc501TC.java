package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.protocol.GenericTc;

/**
 * Holds the SC501-specific settings that the server copies in from the terminal's #config02 and
 * #extconfig replies (display lines and display time); name, gateway, netmask and DHCP live in
 * GenericTc. Fields keep their defaults until the matching reply arrives.
 */
public class Sc501TC extends GenericTc {

    /**
     * The lines start as empty strings rather than null, so reads before any configuration reply
     * return "".
     */
    private String line1 = "";
    private String line2 = "";
    private String line3 = "";
    private String line4 = "";
    /**
     * A byte because the configuration replies carry the display time as one byte.
     */
    private byte exhibTime;

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public void setLine4(String line4) {
        this.line4 = line4;
    }

    public void setExhibTime(byte exhibTime) {
        this.exhibTime = exhibTime;
    }

}
