package br.com.alvonia.tc.server.protocol.sc504.params;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.Serializable;

/**
 * Holds the Wi-Fi settings as a fixed-layout byte record. The byte constructor and
 * getSerializedData must read and write the fields in the same order.
 */
public class ArgSetupWiFi implements Serializable {
    private static final int SSID_MAX_LENGTH = 20;
    private static final int NETWORK_KEY_MAX_LENGTH = 64;
    private final boolean wifiEnabled;
    private final WifiMode modo;
    private final String SSID;
    private final int canal;
    private final WiFiSecurity seguranca;
    private final String chaveRede;

    /**
     * Construtor
     *
     * @param parametros array de bytes com os dados em formato bruto
     */
    public ArgSetupWiFi(byte[] parametros) {
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.put(parametros);

        // Only the value 1 means enabled. Any other value read from the record counts as disabled,
        // and writing always produces 0 or 1.
        wifiEnabled = dataBuffer.readInt() == 1;
        modo = WifiMode.fromSc504Val(dataBuffer.readInt());
        // The SSID and the key are kept with their padding included. getSsid and getKey strip it
        // off when they are read.
        SSID = dataBuffer.readString(SSID_MAX_LENGTH);
        canal = dataBuffer.readInt();
        seguranca = WiFiSecurity.fromSc504Val(dataBuffer.readInt());
        chaveRede = dataBuffer.readString(NETWORK_KEY_MAX_LENGTH);
    }

    /**
     * Constructor
     *
     * @param wifiEnabled   Wi-Fi enabled (true) / disabled (false)
     * @param modo          modo de operacao: AdHoc / Infra
     * @param SSID          Service Set Identifier
     * @param canal         canal de operacao
     * @param seguranca     algoritmo de seguranca: none / WEP / WPA
     * @param chaveRede     chave da rede
     */
    public ArgSetupWiFi(boolean wifiEnabled, WifiMode modo, String SSID, int canal, WiFiSecurity seguranca, String chaveRede) {
        // Lengths are counted in platform-default bytes. The limits are 20 bytes for the SSID and
        // 64 bytes for the key.
        if (SSID.getBytes().length > SSID_MAX_LENGTH) {
            throw new IllegalArgumentException("SSID is too long: " + SSID);
        }

        if (chaveRede.getBytes().length > NETWORK_KEY_MAX_LENGTH) {
            throw new IllegalArgumentException("network key is too long: " + chaveRede);
        }

        this.wifiEnabled = wifiEnabled;
        this.modo = modo;
        this.SSID = SSID;
        this.canal = canal;
        this.seguranca = seguranca;
        this.chaveRede = chaveRede;
    }

    public byte[] getSerializedData() {
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.putInt(wifiEnabled ? 1 : 0);
        // A null mode or security value throws NullPointerException here, not in the constructor.
        dataBuffer.putInt(modo.getSc504Value());
        dataBuffer.putString(SSID, SSID_MAX_LENGTH);
        dataBuffer.putInt(canal);
        dataBuffer.putInt(seguranca.getSc504Value());
        dataBuffer.putString(chaveRede, NETWORK_KEY_MAX_LENGTH);
        return dataBuffer.readBytes();
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public WifiMode getMode() {
        return modo;
    }

    public String getSsid() {
        // The value is cut at the first null character. An empty SSID, or one that starts with
        // null, still returns "", because split with a negative limit keeps every element.
        return SSID.split(String.valueOf('\0'), -1)[0];
    }

    public int getChannel() {
        return canal;
    }

    public WiFiSecurity getSecurity() {
        return seguranca;
    }

    public String getKey() {
        return chaveRede.split(String.valueOf('\0'), -1)[0];
    }

    @Override
    public String toString() {
        return String.format("enabled: %s, mode: %s, SSID: %s, channel: %d, security: %s, key: %s",
                wifiEnabled, modo.name(), getSsid(), canal, seguranca.name(), getKey());
    }
}
