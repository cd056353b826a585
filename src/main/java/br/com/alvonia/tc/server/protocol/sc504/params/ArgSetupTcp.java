package br.com.alvonia.tc.server.protocol.sc504.params;

import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.Serializable;

/**
 * Holds the terminal's TCP network and FTP settings as a fixed-layout byte record. The byte
 * constructor and getSerializedData must use the same field order. That order differs from the
 * declared fields: the port sits between the terminal name and the FTP server, and the two flags
 * come last.
 */
public class ArgSetupTcp implements Serializable {
    private static final int TERMINAL_NAME_MAX_LENGTH = 32;
    private static final int FTP_SERVER_MAX_LENGTH = 100;
    private static final int FTP_USER_MAX_LENGTH = 30;
    private static final int FTP_PASSWORD_MAX_LENGTH = 30;
    private final byte[] ip;                // IP  do terminal
    private final byte[] serverIp;          // IP  Servidor de eventos
    private final byte[] netmask;           // Netmask
    private final byte[] gateway;           // Gateway
    private final byte[] nameServer;        // IP Name server (DNS)
    private final int dhcpEnabled;               // DHCP
    private final int serverSearchEnabled;       // Procura automática do numero ip do servidos
    private final short serverPort;         // Porta TCP usada para comunicar com o servidor de eventos
    private final String terminalName;      // Nome para Acesso do terminal via rede
    private final String ftpServer;         // Servidor ou IP do servido FTP usado para realizar os downloads.
    private final String ftpUser;           // Usuário de acesso ao FTP acima
    private final String ftpPassword;       // Senha de acesso ao FTP acima

    /**
     * Construtor
     *
     * @param parametros array de bytes com os dados em formato bruto
     */
    public ArgSetupTcp(byte[] parametros) {
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.put(parametros);

        ip = dataBuffer.readBytes(4);
        serverIp = dataBuffer.readBytes(4);
        netmask = dataBuffer.readBytes(4);
        gateway = dataBuffer.readBytes(4);
        nameServer = dataBuffer.readBytes(4);
        // Each string field always takes its full fixed width, for example 32 bytes for the
        // terminal name. getCString cuts the text at the terminator, so a short name comes back
        // without padding.
        terminalName = Util.getCString(dataBuffer.readString(TERMINAL_NAME_MAX_LENGTH));
        // The port is a signed short, so ports above 32767 read back as negative numbers. For
        // example, 40000 reads as -25536.
        serverPort = dataBuffer.readShort();
        ftpServer = Util.getCString(dataBuffer.readString(FTP_SERVER_MAX_LENGTH));
        ftpUser = Util.getCString(dataBuffer.readString(FTP_USER_MAX_LENGTH));
        ftpPassword = Util.getCString(dataBuffer.readString(FTP_PASSWORD_MAX_LENGTH));
        // The flags are 4-byte integers, and only the value 1 counts as enabled in isDhcpEnabled
        // and isServerSearchEnabled.
        dhcpEnabled = dataBuffer.readInt();
        serverSearchEnabled = dataBuffer.readInt();
    }


    /**
     * Construtor
     *
     * @param ip                  IP  do terminal
     * @param serverIp            IP  Servidor de eventos
     * @param netmask             Netmask
     * @param gateway             Gateway
     * @param nameServer          IP Name server (DNS)
     * @param dhcpEnabled         DHCP
     * @param serverSearchEnabled Procura automática do numero ip do servidos
     * @param serverPort          Porta TCP usada para comunicar com o servidor de eventos
     * @param terminalName        Nome para Acesso do terminal via rede
     * @param ftpServer           Servidor ou IP do servido FTP usado para realizar os downloads.
     * @param ftpUser             Usuário de acesso ao FTP acima
     * @param ftpPassword         Senha de acesso ao FTP acima
     */
    public ArgSetupTcp(byte[] ip, byte[] serverIp, byte[] netmask, byte[] gateway, byte[] nameServer,
                       int dhcpEnabled, int serverSearchEnabled, short serverPort,
                       String terminalName, String ftpServer, String ftpUser, String ftpPassword) {
        // Every address must be exactly 4 bytes, because getSerializedData writes indexes 0 to 3
        // directly and a shorter array would fail there. A null array throws NullPointerException
        // here before any message is built.
        if (ip.length != 4) {
            throw new IllegalArgumentException("Invalid Terminal IP address: " + Util.getIpV4String(ip));
        }

        if (serverIp.length != 4) {
            throw new IllegalArgumentException("Invalid Server IP address: " + Util.getIpV4String(serverIp));
        }

        if (netmask.length != 4) {
            throw new IllegalArgumentException("Invalid netmask: " + Util.getIpV4String(netmask));
        }

        if (gateway.length != 4) {
            throw new IllegalArgumentException("Invalid gateway address: " + Util.getIpV4String(gateway));
        }

        if (nameServer.length != 4) {
            throw new IllegalArgumentException("Invalid DNS address: " + Util.getIpV4String(nameServer));
        }

        // These length checks use the platform default charset, so how much multi-byte text fits
        // depends on that setting.
        if (terminalName.getBytes().length > TERMINAL_NAME_MAX_LENGTH) {
            throw new IllegalArgumentException("Terminal name is too long: " + terminalName);
        }

        if (ftpServer.getBytes().length > FTP_SERVER_MAX_LENGTH) {
            throw new IllegalArgumentException("FTP Server parameter is too long: " + ftpServer);
        }

        if (ftpUser.getBytes().length > FTP_USER_MAX_LENGTH) {
            throw new IllegalArgumentException("FTP user is too long: " + ftpUser);
        }

        if (ftpPassword.getBytes().length > FTP_PASSWORD_MAX_LENGTH) {
            throw new IllegalArgumentException("FTP password is too long: " + ftpPassword);
        }

        // The arrays are kept as given and the getters return the same arrays. Changing them
        // afterwards changes this object too.
        this.ip = ip;
        this.serverIp = serverIp;
        this.netmask = netmask;
        this.gateway = gateway;
        this.nameServer = nameServer;
        this.dhcpEnabled = dhcpEnabled;
        this.serverSearchEnabled = serverSearchEnabled;
        this.serverPort = serverPort;
        this.terminalName = terminalName;
        this.ftpServer = ftpServer;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;
    }

    public byte[] getTerminalIp() {
        return ip;
    }

    public byte[] getServerIp() {
        return serverIp;
    }

    public byte[] getNetmask() {
        return netmask;
    }

    public byte[] getGateway() {
        return gateway;
    }

    public byte[] getNameServer() {
        return nameServer;
    }

    public short getServerPort() {
        return serverPort;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getFtpServer() {
        return ftpServer;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public boolean isDhcpEnabled() {
        return dhcpEnabled == 1;
    }

    public boolean isServerSearchEnabled() {
        return serverSearchEnabled == 1;
    }

    @Override
    public String toString() {
        // The FTP settings, including the password, are left out of this text.
        return String.format("" +
                        "\n terminalIp: %s;" +
                        "\n serverIp: %s;" +
                        "\n netmask %s;" +
                        "\n gateway: %s;" +
                        "\n name server(DNS): %s;" +
                        "\n DHCP: %s;" +
                        "\n server search: %s;" +
                        "\n server port: %s;" +
                        "\n terminal name: %s;",
                Util.getIpV4String(ip),
                Util.getIpV4String(serverIp),
                Util.getIpV4String(netmask),
                Util.getIpV4String(gateway),
                Util.getIpV4String(nameServer),
                isDhcpEnabled(),
                isServerSearchEnabled(),
                serverPort,
                getTerminalName()
        );
    }

    /**
     * For 4-byte arrays the record is 5×4 + 32 + 2 + 100 + 30 + 30 + 4 + 4 = 222 bytes, if
     * putString pads each string to its width.
     */
    public byte[] getSerializedData() {
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.put(ip[0]);
        dataBuffer.put(ip[1]);
        dataBuffer.put(ip[2]);
        dataBuffer.put(ip[3]);
        dataBuffer.put(serverIp[0]);
        dataBuffer.put(serverIp[1]);
        dataBuffer.put(serverIp[2]);
        dataBuffer.put(serverIp[3]);
        dataBuffer.put(netmask[0]);
        dataBuffer.put(netmask[1]);
        dataBuffer.put(netmask[2]);
        dataBuffer.put(netmask[3]);
        dataBuffer.put(gateway[0]);
        dataBuffer.put(gateway[1]);
        dataBuffer.put(gateway[2]);
        dataBuffer.put(gateway[3]);
        dataBuffer.put(nameServer[0]);
        dataBuffer.put(nameServer[1]);
        dataBuffer.put(nameServer[2]);
        dataBuffer.put(nameServer[3]);
        dataBuffer.putString(terminalName, TERMINAL_NAME_MAX_LENGTH);
        dataBuffer.putShort(serverPort);
        dataBuffer.putString(ftpServer, FTP_SERVER_MAX_LENGTH);
        dataBuffer.putString(ftpUser, FTP_USER_MAX_LENGTH);
        dataBuffer.putString(ftpPassword, FTP_PASSWORD_MAX_LENGTH);
        dataBuffer.putInt(dhcpEnabled);
        dataBuffer.putInt(serverSearchEnabled);
        return dataBuffer.readBytes();
    }
}
