/*
 * Response to the UID request, carrying a terminal's MAC address and name. ArgUid does the work:
 * one constructor validates the values and writes them as 6 MAC bytes plus a 32-byte name field,
 * and the other parses that layout. The value constructor serializes an ArgUid and passes the
 * bytes to the byte constructor, so the stored ArgUid is always one parsed back from bytes.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.Serializable;

public class RIDvGetUID extends Tc504Command implements Tc504Command.Tc504Response {

    private static final int TERMINAL_NAME_MAX_LENGTH = 32;

    private final ArgUid argUid;

    protected static class ArgUid implements Serializable {

        public final byte[] macAddress;

        public final String terminalName;

        public ArgUid(byte[] data) {

            DataBuffer buffer = new DataBuffer();

            buffer.put(data);

            // No length check here: the parse expects 6 MAC bytes followed by a 32-byte name
            // field.
            macAddress = buffer.readBytes(6);

            terminalName = Util.getCString(buffer.readString(TERMINAL_NAME_MAX_LENGTH));

        }

        public ArgUid(byte[] macAddress, String terminalName) {

            if (macAddress.length != 6)
                throw new IllegalArgumentException("Invalid MAC address: "
                        + toString(macAddress));

            // The length counts encoded bytes, not characters, and a name of exactly 32 bytes is
            // accepted.
            if (terminalName.getBytes().length > TERMINAL_NAME_MAX_LENGTH)
                throw new IllegalArgumentException("Terminal name is too long: "
                        + terminalName);

            this.macAddress = macAddress;

            this.terminalName = terminalName;

        }

        private String toString(byte[] macAddress) {

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < macAddress.length; i++) {

                if (i > 0)
                    sb.append(":");

                // Each byte prints as two lowercase hex digits joined by colons, so {0x0A, (byte)
                // 0xFF} prints as 0a:ff.
                sb.append(String.format("%02x", macAddress[i]));

            }

            return sb.toString();

        }

        @Override
        public String toString() {
            return String.format("mac: %s, terminalName: %s",
                    toString(macAddress),
                    terminalName);
        }

        public byte[] getSerializedData() {
            DataBuffer buffer = new DataBuffer();
            buffer.put(macAddress);
            // The name fills a fixed 32-byte field, so the whole payload is 38 bytes.
            buffer.putString(terminalName, TERMINAL_NAME_MAX_LENGTH);
            return buffer.readBytes();
        }

    }

    public RIDvGetUID(byte[] macAddress, String terminalName) {
        this(new ArgUid(macAddress, terminalName).getSerializedData()
        );
    }

    public RIDvGetUID(byte[] data) {
        super(Sc504CommDefs.R_ID_V_GET_UID, data);
        argUid = new ArgUid(data);
    }

    public final byte[] getMacAddress() {
        return getArgUid().macAddress;
    }

    public final String getTerminalName() {
        return getArgUid().terminalName;
    }

    protected ArgUid getArgUid() {
        return argUid;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)",
                this.getClass().getSimpleName(),
                getArgUid().toString());
    }

}
