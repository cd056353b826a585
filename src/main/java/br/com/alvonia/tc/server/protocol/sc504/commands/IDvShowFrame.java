/*
 * Request with Id 0x81 carrying one dword, built from raw bytes or an int; getFrameIndex returns
 * that dword unchanged.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvShowFrame extends DwordCommand implements Tc504Command.Tc504Request {

    public IDvShowFrame(byte[] data) {
        super((short) 0x81, data);
    }

    public IDvShowFrame(int value) {
        super((short) 0x81, value);
    }

    public int getFrameIndex() {
        return getIntValue();
    }
}
