/*
 * Response with Id 0x1a carrying the terminal's TCP setup. Both constructors end in the byte[]
 * one. That constructor keeps the bytes as the payload and parses them into an ArgSetupTcp, so
 * getArgSetupTcp mirrors what is sent.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupTcp;

public class RIDvGetSetupTCP extends Tc504Command implements Tc504Command.Tc504Response {

    private final ArgSetupTcp argSetupTcp;

    public RIDvGetSetupTCP(byte[] terminalIp, byte[] serverIp, byte[] subnetMask, byte[] gateway, byte[] dns, boolean isDhcpEnabled, boolean isAutoSearchServerEnabled, short serverPort, String terminalName, String serverFtp, String username, String password) {
        // The two boolean flags become 1 or 0 before ArgSetupTcp serializes all twelve values into
        // the payload bytes.
        this(new ArgSetupTcp(terminalIp, serverIp, subnetMask, gateway, dns, isDhcpEnabled ? 1 : 0, isAutoSearchServerEnabled ? 1 : 0, serverPort, terminalName, serverFtp, username, password).getSerializedData());
    }

    public RIDvGetSetupTCP(byte[] data) {
        super((short) 0x1a, data);
        argSetupTcp = new ArgSetupTcp(data);
    }

    public ArgSetupTcp getArgSetupTcp() {
        return argSetupTcp;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", getClass().getSimpleName(), getArgSetupTcp().toString());
    }
}
