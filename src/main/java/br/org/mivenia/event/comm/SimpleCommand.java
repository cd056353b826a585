/*
 * Frames a command as a 6-byte header (a 2-byte id, then a 4-byte payload length) followed by the
 * payload bytes, in native byte order unless a subclass overrides getByteOrder. The nested builder
 * pulls commands from a DataBuffer. canBuild consumes the header once and keeps the id and length
 * until reset clears them, so callers poll canBuild until it returns true, then call getCommand,
 * then reset. getSerializedData writes the same layout back out. The protected read methods let
 * subclasses parse the payload in sequence through one shared buffer position.
 */
package br.org.mivenia.event.comm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

public class SimpleCommand extends AbstractHeapCommand{

    public static class SimpleCommandBuilder implements CommandBuilder{

        /**
         * Both fields are null between commands; non-null means the header was already taken from
         * the buffer and only the payload is still awaited.
         */
        private Short currentId = null;
        private Integer dataLength = null;

        /**
         * Must match the order the sender used in getSerializedData, or the id and length decode
         * wrongly.
         */
        protected ByteOrder getByteOrder(){
            return ByteOrder.getNativeOrder();
        }

        @Override
        public boolean canBuild(DataBuffer dataBuffer) {
            ByteOrder byteOrder = getByteOrder();

            // The header is consumed only on the first call, and later calls just wait for the
            // payload. Example: with 10 bytes available and a length of 8, 4 bytes remain after
            // the header, so it returns false; it returns true once 8 payload bytes are present.
            if(currentId==null){
                if(dataBuffer.available()>=6){
                    currentId   = dataBuffer.readShort(byteOrder);
                    dataLength  = dataBuffer.readInt(byteOrder);
                    // The header bytes are already consumed; state is cleared before throwing so
                    // the next call starts on a fresh header, and the locals keep the values for
                    // the message.
                    if(dataLength < 0){
                        final short id = currentId;
                        final int length = dataLength;
                        reset();
                        throw new IllegalStateException(String.format("Invalid data length %d for command with id %d", length, id));
                    }
                    // Called once per header, before the payload is known to be complete.
                    onHeaderRead(currentId, dataLength);
                    return dataBuffer.available() >= dataLength;
                }else{
                    return false;
                }
            }else{
                return dataBuffer.available() >= dataLength;
            }
        }

        @Override
        public final AbstractHeapCommand getCommand(DataBuffer dataBuffer) {
            // Assumes canBuild returned true; reads exactly dataLength bytes, leaving any
            // following command's bytes in the buffer, and does not reset the builder state.
            byte[] data = dataBuffer.readBytes(dataLength);
            try{
                SimpleCommand command = getCommand(currentId, data);
                return command;
            }catch (Throwable error){
                throw new RuntimeException(String.format("Error building command with id %d", currentId), error);
            }
        }

        /**
         * Subclasses override this to return their own SimpleCommand subtypes.
         */
        protected SimpleCommand getCommand(short id, byte[] data){
            return new SimpleCommand(currentId, data);
        }

        protected void onHeaderRead(short id, int dataLength){

        }

        @Override
        public void reset() {
            this.currentId  = null;
            this.dataLength = null;
        }

    }

    /**
     * The getDataArray helpers encode one value as payload bytes; true becomes 1 and false becomes
     * 0.
     */
    protected static byte[] getDataArray(final boolean value){
        byte[] data = new byte[1];
        data[0] = value ? (byte)1 : (byte)0;
        return data;
    }

    protected static byte[] getDataArray(final short value){
        return getDataArray(value, ByteOrder.getNativeOrder());
    }

    /**
     * Example: the short 1 gives {0, 1} in big-endian order and {1, 0} in little-endian order.
     */
    protected static byte[] getDataArray(final short value, final ByteOrder byteOrder){
        return ByteBuffer
            .allocate(Short.SIZE / 8)
            .order(byteOrder.getWrappedValue())
            .putShort(value)
            .array();
    }

    protected static byte[] getDataArray(final int value){
        return getDataArray(value, ByteOrder.getNativeOrder());
    }

    protected static byte[] getDataArray(final int value, final ByteOrder byteOrder){
        return ByteBuffer
            .allocate(Integer.SIZE / 8)
            .order(byteOrder.getWrappedValue())
            .putInt(value)
            .array();
    }

    protected static byte[] getDataArray(final long value){
        return getDataArray(value, ByteOrder.getNativeOrder());
    }

    protected static byte[] getDataArray(final long value, final ByteOrder byteOrder){
        return ByteBuffer
            .allocate(Long.SIZE / 8)
            .order(byteOrder.getWrappedValue())
            .putLong(value)
            .array();
    }

    protected static byte[] getDataArray(final float value){
        return getDataArray(value, ByteOrder.getNativeOrder());
    }

    protected static byte[] getDataArray(final float value, final ByteOrder byteOrder){
        return ByteBuffer
            .allocate(Float.SIZE / 8)
            .order(byteOrder.getWrappedValue())
            .putFloat(value)
            .array();
    }

    protected static byte[] getDataArray(final double value){
        return getDataArray(value, ByteOrder.getNativeOrder());
    }

    protected static byte[] getDataArray(final double value, final ByteOrder byteOrder){
        return ByteBuffer
           .allocate(Double.SIZE / 8)
           .order(byteOrder.getWrappedValue())
           .putDouble(value)
           .array();
    }

    protected static byte[] getDataArray(final Date value){
        return getDataArray(value, ByteOrder.getNativeOrder());
    }

    protected static byte[] getDataArray(final Date value, final ByteOrder byteOrder){
        // A date is stored as its epoch milliseconds in 8 bytes, the same form readDate decodes.
        return getDataArray(value.getTime(), byteOrder);
    }

    /**
     * Shared zero-length payload for commands built without data.
     */
    private static final byte[] EMPTY_DATA = new byte[0];

    private final short id;
    private final byte[] data;

    /**
     * Read cursor over the payload; every read method advances its position. Being transient, it
     * is null after Java deserialization and is rebuilt lazily by getBuffer.
     */
    private transient ByteBuffer buffer;

    public SimpleCommand(short id){
        this(id, null);
    }

    public SimpleCommand(short id, byte[] data){
        // A null payload becomes empty; a non-null array is stored as given, so later changes to
        // it show in the command.
        if(data==null)
            data = EMPTY_DATA;

        this.id = id;
        this.data = data;
        buffer = getBuffer();
    }

    public short getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    protected ByteOrder getByteOrder(){
        return ByteOrder.getNativeOrder();
    }

    private ByteBuffer getBuffer(){
        if(buffer==null)
            buffer = ByteBuffer.wrap(getData());

        return buffer;
    }

    @Override
    protected byte[] getSerializedData() {
        byte[] data = getData();
        int dataLength = data.length;
        // The header takes 6 bytes, so a 3-byte payload serializes to 9 bytes.
        byte[] rawData = new byte[6 + dataLength];

        ByteBuffer rawBuffer = ByteBuffer
            .wrap(rawData)
            .order(getByteOrder().getWrappedValue());

        rawBuffer.putShort(getId());
        rawBuffer.putInt(dataLength);
        rawBuffer.put(data);

        return rawBuffer.array();
    }

    protected final boolean readBoolean(){
        // Any nonzero byte reads as true.
        return getBuffer().get()!=0;
    }

    protected final byte readByte() {
        return getBuffer().get();
    }

    protected final short readShort() {
        // The order is set on every call so an overridden getByteOrder takes effect; ByteBuffer
        // throws BufferUnderflowException when too few bytes remain.
        return getBuffer().order(getByteOrder().getWrappedValue()).getShort();
    }

    protected final int readInt() {
        return getBuffer().order(getByteOrder().getWrappedValue()).getInt();
    }

    protected final long readLong() {
        return getBuffer().order(getByteOrder().getWrappedValue()).getLong();
    }

    protected final float readFloat() {
        return getBuffer().order(getByteOrder().getWrappedValue()).getFloat();
    }

    protected final double readDouble() {
        return getBuffer().order(getByteOrder().getWrappedValue()).getDouble();
    }

    protected final Date readDate(){
        return new Date(readLong());
    }

    protected final String readString(String charset, int length) throws UnsupportedEncodingException, ArrayIndexOutOfBoundsException{
        // A length below 1 reads everything left; otherwise at least length bytes must remain.
        // Example: with 5 remaining, length 3 returns 3 bytes and leaves 2, while length 0 returns
        // all 5.
        final int delta = getBuffer().remaining() - length;
        if(length<1)
            length = getBuffer().remaining();
        else if(delta < 0)
            throw new ArrayIndexOutOfBoundsException("There is not enough data to fetch the string");

        byte[] data = new byte[length];
        getBuffer().get(data);

        return new String(data, charset);
    }

    protected final String readString(){
        return readString(-1);
    }

    protected final String readString(int length){
        try {
            // Uses the platform default charset, so both ends must share it to get the same text.
            return readString(Charset.defaultCharset().name(), length);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String toString() {
        return String.format("[id: %d, dataLength: %d]", getId(), getData().length);
    }

}
