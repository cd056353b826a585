/*
 * Builds the "#rwlanconfig" wireless command from a WlanConfig.ConfigParams holding the enabled
 * flag, mode, SSID, channel, security type and WEP key. getSerializedPayload checks the two
 * strings, writes the fields in that order and ends with a zero byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

public class RWlanConfig extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private final WlanConfig.ConfigParams params = new WlanConfig.ConfigParams();

    public RWlanConfig(){
        super("#rwlanconfig");
    }

    public RWlanConfig(boolean enabled, WifiMode wifiMode, String ssid, byte channel, WiFiSecurity wifiSecurity, String wepKey){
        this();
        this.params.enabled = enabled;
        this.params.wifiMode = wifiMode;
        this.params.ssid = ssid;
        this.params.channel = channel;
        this.params.wifiSecurity = wifiSecurity;
        this.params.wepKey = wepKey;
    }

    /**
     * Returns the internal object, so callers can fill or change it after using the no-argument
     * constructor.
     */
    public final WlanConfig.ConfigParams getParams() {
        return params;
    }

    /**
     * Implementação de acordo com o protocolo.
     * @return versão em byte[] do payload do comando. 
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        checkIfIsComplete();
        
        // Only enabled and wifiMode pass through CommUtils.getProtocolByte; the channel and the
        // security value are written as raw bytes.
        buffer.put(CommUtils.getProtocolByte(params.enabled? (byte)1: (byte)0));
        buffer.put(CommUtils.getProtocolByte(params.wifiMode.getSc501Value()));
        CommUtils.putProtocolStringIntoBuffer(buffer, params.ssid);
        buffer.put(params.channel);
        buffer.put(params.wifiSecurity.getSc501Value());
        CommUtils.putProtocolStringIntoBuffer(buffer, params.wepKey);
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }

    /**
     * Only ssid and wepKey are checked; a null wifiMode or wifiSecurity fails later with a
     * NullPointerException at getSc501Value.
     */
    private void checkIfIsComplete(){
        if(this.params.ssid == null)
            throw new RuntimeException("ssid is null.");
        if(this.params.wepKey == null)
            throw new RuntimeException("wepKey is null.");
    }
}
