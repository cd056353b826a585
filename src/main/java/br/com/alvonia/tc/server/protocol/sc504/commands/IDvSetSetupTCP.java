/*
 * Request 23 whose payload is a serialized ArgSetupTcp. Each constructor that takes values builds
 * an ArgSetupTcp, serializes it and delegates to the byte constructor. That constructor parses the
 * bytes into a new ArgSetupTcp, so getArgSetupTcp returns the decoded copy, not an object a caller
 * passed in.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupTcp;
import br.com.alvonia.tc.server.util.Util;

public class IDvSetSetupTCP extends Tc504Command implements Tc504Command.Tc504Request {

	private final ArgSetupTcp argSetupTcp;
	
	public IDvSetSetupTCP(ArgSetupTcp argSetupTcp) {
		this(argSetupTcp.getSerializedData());
	}
	
	public IDvSetSetupTCP(byte[] terminalIp, byte[] serverIp, byte[] netmask, byte[] gateway, byte[] nameServer,
			boolean dhcpEnabled, boolean serverSearchEnabled, short serverPort, String terminalName, String ftpServer,
			String ftpUser, String ftpPassword) {
		// The two booleans become ints, true as 1 and false as 0, because ArgSetupTcp takes these
		// flags as numbers.
		this (new ArgSetupTcp(terminalIp, serverIp, netmask, gateway, nameServer,
				dhcpEnabled?1:0, serverSearchEnabled?1:0, serverPort, terminalName, ftpServer, ftpUser, ftpPassword).getSerializedData());
	}
	
	public IDvSetSetupTCP(String terminalIp, String serverIp, String netmask, String gateway, String nameServer, 
			boolean dhcpEnabled, boolean serverSearchEnabled, short serverPort, String terminalName, String ftpServer,
			String ftpUser, String ftpPassword) {
		// Converts each dotted IPv4 string to bytes with Util.getBytesFromIpv4String, then
		// serializes the same way as the byte-array constructor.
		this (new ArgSetupTcp(Util.getBytesFromIpv4String(terminalIp), Util.getBytesFromIpv4String(serverIp), Util.getBytesFromIpv4String(netmask),
				Util.getBytesFromIpv4String(gateway), Util.getBytesFromIpv4String(nameServer), dhcpEnabled?1:0, serverSearchEnabled?1:0, 
				serverPort, terminalName, ftpServer, ftpUser, ftpPassword).getSerializedData());
	}
	
	public IDvSetSetupTCP(byte[] data) {
		super((short) 23, data);
		this.argSetupTcp = new ArgSetupTcp(data);
	}

	public ArgSetupTcp getArgSetupTcp() {
		return argSetupTcp;
	}
	
	@Override
	public String toString() {
		return String.format("%s (%s)", this.getClass().getSimpleName(), getArgSetupTcp().toString());
	}


}
