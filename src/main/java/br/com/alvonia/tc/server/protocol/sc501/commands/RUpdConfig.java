/*
 * Builds the "#rupdconfig" command from an UpdConfigParams that holds gateway, DNS, terminal name
 * and three unused strings. getSerializedPayload first checks that none of the six is null. It
 * then writes them in field order through CommUtils, with no zero byte after the last one.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

public class RUpdConfig extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    /**
     * Kept by reference, so any change made to the passed object before serialization appears in
     * the payload.
     */
    private final UpdConfigParams params;

    public static class UpdConfigParams {
        public String gateway;
        public String dns;
        public String terminalName;
        public String unused1;
        public String unused2;
        public String unused3;

        /**
         * Leaves all six fields null; each must be assigned before serialization, or the
         * completeness check throws.
         */
        public UpdConfigParams() {
        }

        /**
         * Sets dns and the three unused fields to empty strings, so the completeness check passes
         * when only gateway and terminal name are given.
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

    /**
     * Implementação de acordo com o protocolo.
     *
     * @return versão em byte[] do payload do comando.
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        checkIfIsComplete();
        CommUtils.putProtocolStringIntoBuffer(buffer, params.gateway);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.dns);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.terminalName);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.unused1);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.unused2);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.unused3);
        return buffer.readBytes();
    }

    /**
     * Throws a RuntimeException for the first null field, checked in write order.
     */
    private void checkIfIsComplete() {
        if (this.params.gateway == null)
            throw new RuntimeException("Gateway is null");
        if (this.params.dns == null)
            throw new RuntimeException("dns is null");
        if (this.params.terminalName == null)
            throw new RuntimeException("Terminal Name is null.");
        if (this.params.unused1 == null)
            throw new RuntimeException("unused 1 is null.");
        if (this.params.unused2 == null)
            throw new RuntimeException("unused 2 is null.");
        if (this.params.unused3 == null)
            throw new RuntimeException("unused 3 is null.");
    }

    public RUpdConfig(UpdConfigParams params) {
        super("#rupdconfig");
        this.params = params;
    }
}
