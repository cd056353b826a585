/*
 * Handles the #wlanconfig command, which carries the wireless settings held in one ConfigParams
 * object. They come from explicit values, a ConfigParams copy, or a received DataBuffer.
 * getSerializedPayload writes them in this order: enabled flag, mode, SSID string, channel,
 * security code, key string and a zero byte. The parsing constructor reads the same order back.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class WlanConfig extends AbstractSc501Command {

    /**
     * Mutable holder for the wireless settings; its public fields are read and written directly by
     * WlanConfig.
     */
    public static class ConfigParams {

        public boolean enabled = false;
        public WifiMode wifiMode;
        public String ssid;
        public byte channel;
        public WiFiSecurity wifiSecurity;
        public String wepKey;

        public ConfigParams() {
        }

        /**
         * Copies each field one by one, so later changes to other's fields do not reach this
         * object.
         */
        public ConfigParams(ConfigParams other) {
            this.enabled = other.enabled;
            this.wifiMode = other.wifiMode;
            this.ssid = other.ssid;
            this.channel = other.channel;
            this.wifiSecurity = other.wifiSecurity;
            this.wepKey = other.wepKey;
        }

        @Override
        public String toString() {
            // wifiMode must be non-null here because name() is called on it directly; wifiSecurity
            // may be null and prints as "null".
            return String.format("{enabled: %s, wifiMode: %s, ssid: %s, wifiSecurity: %s, wepKey: %s}",
                    this.enabled, this.wifiMode.name(), this.ssid, (this.wifiSecurity == null ? "null" : this.wifiSecurity.name()), this.wepKey
            );
        }
    }

    /**
     * getParams returns this same object, so changing its fields changes what a later
     * serialization writes.
     */
    private final ConfigParams params = new ConfigParams();

    public WlanConfig(boolean enabled, WifiMode wifiMode, String ssid, byte channel, WiFiSecurity wifiSecurity, String wepKey) {
        super("#wlanconfig");
        this.params.enabled = enabled;
        this.params.wifiMode = wifiMode;
        this.params.ssid = ssid;
        this.params.channel = channel;
        this.params.wifiSecurity = wifiSecurity;
        this.params.wepKey = wepKey;
    }

    public WlanConfig(ConfigParams params) {
        // Passes the fields as separate values, so the command keeps its own ConfigParams rather
        // than sharing the caller's.
        this(params.enabled, params.wifiMode, params.ssid, params.channel, params.wifiSecurity, params.wepKey);
    }

    /**
     * Reads from a copy. An underflow becomes IncompleteCommandException, and dataBuffer only
     * advances past this command after a full parse.
     */
    public WlanConfig(DataBuffer dataBuffer) throws IncompleteCommandException {
        super("#wlanconfig");
        final ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        int dataSize = 0;
        try {
            byte b = bb.get(); // get enable or disable sc50x terminal wireless communication byte
            // Only the enabled and mode bytes pass through getRealByte; the channel and security
            // bytes are taken as read.
            b = CommUtils.getRealByte(b);
            // Only a value of exactly 1 counts as enabled; any other value, such as 2, reads as
            // disabled.
            this.params.enabled = b == (byte) 1 ? true : false;
            ++dataSize;
            b = CommUtils.getRealByte(bb.get()); // get wifi mode byte value
            this.params.wifiMode = WifiMode.fromSc501Val(b);
            ++dataSize;
            this.params.ssid = CommUtils.getProtocolString(bb); // get ssid
            // The SSID adds its byte length in DEFAULT_CHARSET plus one; for example, "home" adds
            // 5.
            dataSize += (this.params.ssid.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            b = bb.get(); // channel
            this.params.channel = b;
            ++dataSize;
            b = bb.get(); // wifi security
            this.params.wifiSecurity = WiFiSecurity.fromSc501Val(b);
            ++dataSize;
            this.params.wepKey = CommUtils.getProtocolString(bb); // wep key
            dataSize += (this.params.wepKey.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1);
            b = bb.get(); // ignore last byte
            ++dataSize;
            // Removes only the bytes of this command, so any bytes after it stay in the buffer.
            dataBuffer.readBytes(dataSize);
        } catch (BufferUnderflowException ex) {
            throw new IncompleteCommandException(ex);
        }
    }

    public final ConfigParams getParams() {
        return params;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer dataBuffer = new DataBuffer();
        // The enabled flag is written as a plain 1 or 0, while the mode below goes through
        // getProtocolByte.
        dataBuffer.put(this.params.enabled ? (byte) 1 : (byte) 0); // WIFI (1 Enable . 0 Disable)
        // wifiMode and, two lines down, wifiSecurity must be set; a null in either throws here
        // when the payload is built.
        dataBuffer.put(CommUtils.getProtocolByte(this.params.wifiMode.getSc501Value())); // Wireless mode
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, this.params.ssid); // Nome da rede sem fio (SSID)
        dataBuffer.put((byte) this.params.channel); // Canal
        dataBuffer.put(this.params.wifiSecurity.getSc501Value()); // Código da opção de senha de segurança
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, this.params.wepKey); // Chave WEP
        // This trailing zero fills the last byte, which the parsing constructor reads and ignores.
        dataBuffer.put((byte) 0);
        return dataBuffer.readBytes(); // leitura com byte magico
    }

    @Override
    public String toString() {
        // Combines the command id with the ConfigParams text, so it needs a non-null wifiMode too.
        return String.format("%s %s", this.getId(), this.getParams().toString());
    }
}
