/*
 * Mutable record of one terminal: its MAC addresses, IP, name, firmware and terminal versions,
 * network settings, DHCP and Wi-Fi flags, audio and media capabilities, and the connection that
 * owns it. Text fields start as placeholders or empty strings, while the address, type, protocol
 * id and terminal version start null. AbstractTcConnection.setTerminal links the two sides through
 * the package-private setConnection. isSc504 and isSc501 derive the family from the TerminalType.
 */
package br.com.alvonia.tc.server.protocol;

import br.org.mivenia.j18n.J18N;

import java.net.InetAddress;

public class GenericTc {

    private String macAddress = "00:00:00:00:00";
    private String macWifi = "00:00:00:00:00";
    private String firmwareVersion = "";
    private String tcName = "";
    private String gateway = "";
    private String netmask = "";
    private String dns = "";
    private InetAddress inetAddress;
    private TerminalType type;
    private boolean usesDhcp;
    private Object protocolId;
    private String terminalVersion;
    private boolean audioStatus = false;
    /**
     * Stays true until setAudioStatus is first called; together with audioStatus it selects one of
     * three texts in getStrAudioStatus.
     */
    private boolean audioStatusDefault = true;
    private boolean isTcWithAudio = true;
    private boolean isTcWithMedia = false;
    private boolean isUsingWifi = false;
    private AbstractTcConnection connection;

    /**
     * Leaves type null, so isSc504 and isSc501 throw NullPointerException until setType is called.
     */
    public GenericTc(){}
    
    public GenericTc(String macAddress, InetAddress ipAddress, TerminalType type, String tcName)
    {
        this.macAddress = macAddress;
        this.inetAddress = ipAddress;
        this.type = type;
        this.tcName = tcName;
    }

    /**
     * Keeps the placeholder MAC addresses and the empty name.
     */
    public GenericTc(TerminalType type, InetAddress ipAddress){
        this.inetAddress = ipAddress;
        this.type = type;
    }
    
    public AbstractTcConnection getConnection() {
        return connection;
    }

    /**
     * Allowed once: any second call throws, even with the same connection, and nothing clears the
     * field.
     */
    void setConnection(AbstractTcConnection connection) {
        if (this.connection != null) {
            throw new IllegalStateException("Connection already set");
        }

        this.connection = connection;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getMacWifi() {
        return macWifi;
    }

    public String getMacAddress(){
        return macAddress;
    }

    public InetAddress getIpAddress(){
        return inetAddress; 
    }

    public TerminalType getType()   
    {
        return type;
    }

    public String getTcName()     
    {
        return tcName;
    }

    public Object getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Object protocolId) {
        this.protocolId = protocolId;
    }

    public void setMacAddress(String macAddress){
        this.macAddress = macAddress;
    }

    public void setMacWifi(String macAddress){
        this.macWifi = macAddress;
    }

    public void setInetAddress(InetAddress inetAddress){
        this.inetAddress = inetAddress;
    }

    public void setFirmwareVersion(String firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }

    public void setType(TerminalType type){
        this.type = type;
    }

    public void setTcName(String tcName){
        this.tcName = tcName;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Overloaded getter and setter for the same flag that isUsesDhcp and setUsesDhcp expose.
     */
    public boolean usesDhcp() {
        return usesDhcp;
    }

    public void usesDhcp(boolean usesDhcp) {
        this.usesDhcp = usesDhcp;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getTerminalVersion(){
        return this.terminalVersion;
    }

    public void setTerminalVersion(String version) {
        this.terminalVersion = version;
    }
    
    /**
     * Clears the default flag for good, so even setAudioStatus(false) changes the reported text
     * from Not Supported to Disabled.
     */
    public void setAudioStatus(boolean audioStatus) {
        this.audioStatusDefault = false;
        this.audioStatus = audioStatus;
    }
    
    public boolean getAudioStatus() {
        return audioStatus;
    }
    
    public String getLogAudioStatus() {
        return getStrAudioStatus();
    }
    
    public boolean isTcWithAudio() {
        return isTcWithAudio;
    }
    
    /**
     * A setter despite its is- name; isTcWithMedia(boolean) below works the same way.
     */
    public void isTcWithAudio(boolean isTcWithAudio) {
        this.isTcWithAudio = isTcWithAudio;
    }

    public boolean isTcWithMedia() {
        return isTcWithMedia;
    }
    
    public void isTcWithMedia(boolean isTcWithMedia) {
        this.isTcWithMedia = isTcWithMedia;
    }
    
    public boolean isUsesDhcp() {
        return usesDhcp;
    }

    public void setUsesDhcp(boolean usesDhcp) {
        this.usesDhcp = usesDhcp;
    }

    public boolean isUsingWifi() {
        return isUsingWifi;
    }

    public void setUsingWifi(boolean isUsingWifi) {
        this.isUsingWifi = isUsingWifi;
    }

    /**
     * Empty string without an address; otherwise InetAddress.toString, in host-name/literal form.
     */
    @Override
    public String toString(){
        return getIpAddress() == null ? "" : getIpAddress().toString();
    }

    public boolean isSc504() {
        return getType().getSc504Id() != null;
    }

    public boolean isSc501() {
        return getType().getSc501Id() != null;
    }
    
    /**
     * Example: audioStatus true gives Enabled; false after any setAudioStatus call gives Disabled;
     * false with no call gives Not Supported. Each text passes through J18N.tr.
     */
    private String getStrAudioStatus () {
        if (audioStatus)
        return J18N.tr("Enabled");
        else if ( !audioStatusDefault )
            return J18N.tr("Disabled");
        else
            return J18N.tr("Not Supported");
    }
}
