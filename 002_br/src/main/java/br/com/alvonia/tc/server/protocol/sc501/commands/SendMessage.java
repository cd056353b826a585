/*
 * Carries the #mesg command: two text lines and a display time. getSerializedPayload writes both
 * lines as protocol strings, then the time and a constant zero byte, each passed through
 * CommUtils.getProtocolByte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

public class SendMessage extends AbstractSc501Command {

    private String line1;
    private String line2;
    private byte exhibTime;
    private final byte MAGIC_BYTE = 0; // 0x00

    public SendMessage() {
        super("#mesg");
    }

    /**
     * Chains to the no-argument constructor so the #mesg id is set the same way in both
     * constructors.
     */
    public SendMessage(String line1, String line2, byte exhibTime) {
        this();
        this.line1 = line1;
        this.line2 = line2;
        this.exhibTime = exhibTime;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        CommUtils.putProtocolStringIntoBuffer(buffer, line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, line2);
        buffer.put(CommUtils.getProtocolByte(exhibTime));
        // Every payload ends with this zero byte, encoded the same way as the display time.
        buffer.put(CommUtils.getProtocolByte(MAGIC_BYTE));
        return buffer.readBytes();
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public byte getExhibTime() {
        return exhibTime;
    }

    public void setExhibTime(byte exhibTime) {
        this.exhibTime = exhibTime;
    }
}
