/*
 * Sends the "#rupdconfig" command, whose payload is six protocol strings taken from an
 * UpdConfigParams: gateway, DNS, terminal name and three more slots. The constructor keeps the
 * caller's params object by reference, so later changes to it appear in the next serialization.
 * getSerializedPayload first rejects any null field. It then writes the strings in a fixed order
 * and adds no trailing byte of its own.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

public class RUpdConfig extends AbstractSc501Command {

    public static class UpdConfigParams {
        public String gateway;
        public String dns;
        public String terminalName;
        public String unused1;
        public String unused2;
        public String unused3;

        public UpdConfigParams() {
        }
        
        /**
         * Sets every field not given to an empty string, so params from this constructor always
         * pass the null check. The no-argument constructor leaves all six fields null.
         */
        public UpdConfigParams(String gateway, String terminalName) {
            this.gateway = gateway;
            this.terminalName = terminalName;
            
            this.dns = new String();
            this.unused1 = new String();
            this.unused2 = new String();
            this.unused3 = new String();
        }
    }

    private final UpdConfigParams params;
   
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        // Validation precedes writing, so a null field throws before any byte is produced.
        checkIfIsComplete();

        CommUtils.putProtocolStringIntoBuffer(buff, this.params.gateway);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.dns);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.terminalName);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.unused1);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.unused2);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.unused3);

        return buff.readBytes();
    }

    private void checkIfIsComplete() {
        if (params.gateway == null)
            throw new RuntimeException("Gateway is null");
        if (params.dns == null)
            throw new RuntimeException("dns is null");
        if (params.terminalName == null)
            throw new RuntimeException("Terminal Name is null.");
        if (params.unused1 == null)
            throw new RuntimeException("unused 1 is null.");
        if (params.unused2 == null)
            throw new RuntimeException("unused 2 is null.");
        if (params.unused3 == null)
            throw new RuntimeException("unused 3 is null.");
    }

    /**
     * A null params is not rejected here; it fails with a NullPointerException later, inside
     * checkIfIsComplete during serialization.
     */
    public RUpdConfig(UpdConfigParams params) {
        super("#rupdconfig");

        this.params = params;
    }
}
