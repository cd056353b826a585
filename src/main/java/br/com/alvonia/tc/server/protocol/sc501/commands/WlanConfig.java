/*
 * Represents the SC501 "#wlanconfig" command, which carries a terminal's wireless settings in one
 * ConfigParams holder, and converts it in both directions. The field and copy constructors fill
 * the holder directly, the DataBuffer constructor parses it from received bytes, and
 * getSerializedPayload writes it back in the same field order. Parsing removes input only when
 * every field has been read, and a short buffer becomes an IncompleteCommandException.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class WlanConfig extends AbstractSc501Command
{
    private static final long serialVersionUID = 1L;


    /**
     * Mutable holder for the wireless fields; each command keeps one instance and exposes it
     * through getParams.
     */
    public static class ConfigParams
    {
        public boolean enabled = false;
        public WifiMode wifiMode;
        public String ssid;
        public byte channel;
        public WiFiSecurity wifiSecurity;
        public String wepKey;

        public ConfigParams()
        {
        }

        /**
         * Copies the fields one by one; strings and enum values are assigned, so both holders then
         * refer to the same objects.
         */
        public ConfigParams(ConfigParams other)
        {
            this.enabled = other.enabled;
            this.wifiMode = other.wifiMode;
            this.ssid = other.ssid;
            this.channel = other.channel;
            this.wifiSecurity = other.wifiSecurity;
            this.wepKey = other.wepKey;
        }

        @Override
        public String toString()
        {
            return String.format("{enabled: %s, wifiMode: %s, ssid: %s, wifiSecurity: %s, wepKey: %s}",
                    enabled, wifiMode.name(), ssid, wifiSecurity == null ? "null" : wifiSecurity.name(), wepKey);
        }

    }

    private final ConfigParams params = new ConfigParams();

    public WlanConfig(boolean enabled, WifiMode wifiMode, String ssid, byte channel, WiFiSecurity wifiSecurity, String wepKey)
    {
        super("#wlanconfig");
        params.enabled = enabled;
        params.wifiMode = wifiMode;
        params.ssid = ssid;
        params.channel = channel;
        params.wifiSecurity = wifiSecurity;
        params.wepKey = wepKey;
    }

    public WlanConfig(WlanConfig.ConfigParams params)
    {
        // Goes through the field constructor, so the values land in this command's own holder and
        // later changes to the passed object do not reach it.
        this(params.enabled, params.wifiMode, params.ssid, params.channel, params.wifiSecurity, params.wepKey);
    }

    public WlanConfig(DataBuffer dataBuffer) throws IncompleteCommandException
    {
        super("#wlanconfig");
        // Payload: enabled(1), wifimode(1), ssid(*), channel(1), wifisec(1), wepkey(*), settemppwd(1)
        ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());

        try
        {
            byte b;

            // The enabled and wifimode bytes pass through CommUtils.getRealByte before use, while
            // the channel and wifisec bytes below are used as read.
            b = bb.get(); // enabled
            b = CommUtils.getRealByte(b);
            params.enabled = b == 1;

            b = bb.get(); // wifimode
            b = CommUtils.getRealByte(b);
            params.wifiMode = WifiMode.fromSc501Val(b);

            params.ssid = CommUtils.getProtocolString(bb); // ssid

            b = bb.get(); // channel
            params.channel = b;
            b = bb.get(); // wifisec
            params.wifiSecurity = WiFiSecurity.fromSc501Val(b);

            params.wepKey = CommUtils.getProtocolString(bb); // wepkey

            // settemppwd is read only so its byte counts in bb.position(); its value is not kept.
            // With ssid and wepkey taking s and w bytes, the position here is 5 + s + w.
            b = bb.get(); // settemppwd

            // Only this command's bytes are removed, and only after every field has parsed, so a
            // partial read never consumes input and the bytes after it stay in the buffer.
            dataBuffer.readBytes(bb.position());
        }
        catch (BufferUnderflowException ex)
        {
            throw new IncompleteCommandException(ex);
        }
    }

    /**
     * Returns the live holder, not a copy, so edits change what getSerializedPayload writes.
     */
    public final ConfigParams getParams()
    {
        return params;
    }

    @Override
    protected byte[] getSerializedPayload()
    {
        // Payload: enabled(1), wifimode(1), ssid(*), channel(1), wifisec(1), wepkey(*), trailing zero(1)
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.put(params.enabled ? (byte) 0x01 : (byte) 0x00);
        // Only wifimode goes through CommUtils.getProtocolByte; the enabled, channel and wifisec
        // bytes are written as they are.
        dataBuffer.put(CommUtils.getProtocolByte(params.wifiMode.getSc501Value()));
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, params.ssid);
        dataBuffer.put(params.channel);
        dataBuffer.put(params.wifiSecurity.getSc501Value());
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, params.wepKey);
        // This zero byte sits where the parser reads settemppwd, so the written length matches
        // what the DataBuffer constructor consumes.
        dataBuffer.put((byte) 0x00);

        return dataBuffer.readBytes();
    }

    @Override
    public String toString()
    {
        return String.format("%s %s", getId(), getParams().toString());
    }

}
