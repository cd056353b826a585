/*
 * Sends the "#rwlanconfig" wireless settings held in a WlanConfig.ConfigParams: enable flag, mode,
 * SSID, channel, security type and key. Serialization first checks the two strings. It writes the
 * flag and mode through CommUtils.getProtocolByte and the SSID as a protocol string. It then
 * writes the channel and security value as raw bytes, followed by the key string and a final zero
 * byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

public class RWlanConfig extends AbstractSc501Command {
    private final WlanConfig.ConfigParams params = new WlanConfig.ConfigParams();

    /**
     * Leaves ssid and wepKey null, so the command cannot be serialized until they are set through
     * getParams.
     */
    public RWlanConfig() {
        super("#rwlanconfig");
    }

    public RWlanConfig(boolean enabled, WifiMode wifiMode, String ssid, byte channel, WiFiSecurity security, String key) {
        this();

        this.params.enabled = enabled;
        this.params.wifiMode = wifiMode;
        this.params.ssid = ssid;
        this.params.channel = channel;
        this.params.wifiSecurity = security;
        this.params.wepKey = key;
    }

    public final WlanConfig.ConfigParams getParams() {
        return this.params;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        // Only ssid and wepKey are checked. A null wifiMode or wifiSecurity instead throws a
        // NullPointerException when its getSc501Value is called.
        __checkIfIsComplete();

        buff.put(CommUtils.getProtocolByte((this.params.enabled) ? (byte) 1 : (byte) 0));
        buff.put(CommUtils.getProtocolByte(this.params.wifiMode.getSc501Value()));
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.ssid);
        // Channel and security skip getProtocolByte, unlike the enable flag and mode.
        buff.put(this.params.channel);
        buff.put(this.params.wifiSecurity.getSc501Value());
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.wepKey);
        buff.put((byte) 0); // an extra NULL-byte.

        return buff.readBytes();
    }

    private void __checkIfIsComplete() {
        if (this.params.ssid == null)
            throw new RuntimeException("ssid is null.");
        if (this.params.wepKey == null)
            throw new RuntimeException("wepKey is null.");
    }
}
