/*
 * Holds a terminal's identity and network settings (MAC, IP address, type, name, protocol id,
 * gateway, netmask, DNS, DHCP flag) plus the TcConnection that serves it. String fields start as
 * empty strings, while address, type, protocol id and connection start as null. Only code in the
 * same package can attach the connection, and only once.
 */
package br.com.alvonia.tc.server.protocol;

import java.net.InetAddress;

/**
 * Classe da qual todas as classes de terminais deve herdar.
 */
public class GenericTc
{

	private String macAddress = "";
	private InetAddress inetAddress;
	private TerminalType type;
	private String TcName = "";
	/**
	 * Opaque to this class; it is only stored and returned.
	 */
	private Object protocolId;
	private TcConnection connection;
	private String gateway = "";
	private boolean usesDhcp;
	private String netmask = "";
	private String dns = "";
	
	
	
	public GenericTc()
	{
	}
	
	public GenericTc(String macAddress, InetAddress ipAddress, TerminalType type, String TcName)
	{
		this.macAddress = macAddress;
		this.inetAddress = ipAddress;
		this.type = type;
		this.TcName = TcName;
	}

	/**
	 * Leaves the MAC and name as empty strings.
	 */
	public GenericTc(TerminalType type, InetAddress ipAddress)
	{
		this.inetAddress = ipAddress;
		this.type = type;
	}

	public TcConnection getConnection(){
		return connection;
	}
	
	/**
	 * Called by TcConnection.setTerminal; a second call throws IllegalStateException once a
	 * non-null connection is stored, but passing null leaves it unset.
	 */
	void _setConnection(TcConnection connection){
		if(this.connection != null)
			throw new IllegalStateException("Connection already set");
		
		this.connection = connection;
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public InetAddress getIpAddress() {
		return inetAddress;
	}

	public TerminalType getType() {
		return type;
	}

	public String getTcName() {
		return TcName;
	}

	public Object getProtocolId()
	{
		return protocolId;
	}

	public void setProtocolId(Object protocolId)
	{
		this.protocolId = protocolId;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public void setType(TerminalType type) {
		this.type = type;
	}

	public void setTcName(String TcName) {
		this.TcName = TcName;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	/**
	 * Overloaded getter and setter for the same flag that isUsesDhcp and setUsesDhcp read and
	 * write.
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

	public boolean isUsesDhcp() {
		return usesDhcp;
	}

	public void setUsesDhcp(boolean usesDhcp) {
		this.usesDhcp = usesDhcp;
	}

	@Override
	public String toString()
	{
		// Gives InetAddress's "host/address" text, or an empty string when no address is set.
		return getIpAddress() == null ? "" : getIpAddress().toString();
	}
	
	/**
	 * Throws NullPointerException when type is null; a type carrying both ids answers true here
	 * and in isSc501.
	 */
	public boolean isSc504(){
		return getType().getSc504Id() != null;
	}
	
	public boolean isSc501(){
		return getType().getSc501Id() != null;
	}
}
