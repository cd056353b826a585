/*
 * A first-in, first-out byte queue. Put methods append at the tail, read methods remove from the
 * head, and copy methods peek without removing. Every operation locks the backing list, so a
 * reader thread can fill the buffer while another thread consumes it. Numbers and dates are
 * encoded and decoded through java.nio.ByteBuffer in a given byte order, or in
 * ByteOrder.getNativeOrder() when no order is passed. Strings can be written to a fixed width,
 * which pads with zero bytes or truncates.
 */
package br.org.mivenia.event.comm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple data buffer
 *
 */
public final class DataBuffer {

    /**
     * Returned by copy when there is nothing to copy, instead of allocating a new empty array.
     */
    private static final byte[] EMPTY_DATA = new byte[0];

    /**
     * The list also serves as the lock for every method. Removing from the head of a LinkedList is
     * cheap, but copy's indexed get walks the list from its start.
     */
    private final List<Byte> buffer = new LinkedList<Byte>();

    /**
     * Clear the buffer
     */
    public void clear() {
        synchronized(buffer) {
            buffer.clear();
        }
    }

    /**
     * @return Amount of bytes available to read.
     */
    public int available() {
        int size;
        synchronized(buffer) {
            size = buffer.size();
        }
        return size;
    }

    /**
     * Append a byte to the buffer.
     * @param b A byte.
     * @return This object.
     */
    public DataBuffer put(byte b) {
        synchronized(buffer) {
            buffer.add(b);
        }
        return this;
    }

    /**
     * Append a data to the buffer.
     * @param data Data with bytes.
     * @return This object.
     */
    public DataBuffer put(byte[] data) {
        return put(data, 0, data.length);
    }

    /**
     * Append a data to the buffer.
     * @param data Data with bytes.
     * @param offset Start index.
     * @param length Number of bytes to append.
     * @return This object.
     */
    public DataBuffer put(byte[] data, int offset, int length) {
        // Offset 0 is accepted even for an empty array; any other offset must be a valid index.
        // For a 4-byte array, offset 3 passes and offset 4 throws.
        if (offset < 0 || (offset > 0 && offset > data.length - 1)) {
            throw new IndexOutOfBoundsException("Invalid offset: "+offset);
        }
        // The range must fit in the array: offset 3 with length 2 gives 5, which is more than 4,
        // so it throws. A negative length passes the check, and the loop then appends nothing.
        if ((offset + length) > data.length) {
            throw new IndexOutOfBoundsException(String.format("Invalid length: %d (offset: %d)", length, offset));
        }
        synchronized(buffer) {
            for(int i = 0; i < length; i++) {
                buffer.add(data[i+offset]);
            }
        }
        return this;
    }

    /**
     * Append zeros to pad a field: from the current size up to the full size of the field, so
     * putZeros(3, 8) appends 5 zero bytes; nothing is appended when size is not above current.
     * @param current Bytes of the field already written.
     * @param size Full size of the field.
     * @return This object.
     */
    public DataBuffer putZeros(int current, int size) {
        synchronized(buffer) {
            for(int i = current; i < size; i++) {
                buffer.add((byte) 0);
            }
        }
        return this;
    }

    public DataBuffer putBoolean(boolean value) {
        // A boolean is encoded as one byte, 1 for true and 0 for false, which readBoolean
        // reverses.
        return put((byte)(value ? 1 : 0));
    }

    public DataBuffer putShort(short value, ByteOrder order) {
        // ByteBuffer fixes the byte order. For example, the short 0x0102 in big-endian order
        // appends 01 then 02.
        ByteBuffer bb = ByteBuffer.allocate(2)
                .order(order.getWrappedValue())
                .putShort(value);
        return put(bb.array());
    }

    public DataBuffer putShort(short value) {
        return putShort(value, ByteOrder.getNativeOrder());
    }

    public DataBuffer putInt(int value, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(4)
                .order(order.getWrappedValue())
                .putInt(value);
        return put(bb.array());
    }

    public DataBuffer putInt(int value) {
        return putInt(value, ByteOrder.getNativeOrder());
    }

    public DataBuffer putLong(long value, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(8)
                .order(order.getWrappedValue())
                .putLong(value);
        return put(bb.array());
    }

    public DataBuffer putLong(long value) {
        return putLong(value, ByteOrder.getNativeOrder());
    }

    public DataBuffer putFloat(float value, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(4)
                .order(order.getWrappedValue())
                .putFloat(value);
        return put(bb.array());
    }

    public DataBuffer putFloat(float value) {
        return putFloat(value, ByteOrder.getNativeOrder());
    }

    public DataBuffer putDouble(double value, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(8)
                .order(order.getWrappedValue())
                .putDouble(value);
        return put(bb.array());
    }

    public DataBuffer putDouble(double value) {
        return putDouble(value, ByteOrder.getNativeOrder());
    }

    public DataBuffer putDate(Date date, ByteOrder order) {
        // A date is encoded as its milliseconds since the epoch in 8 bytes, the same layout
        // readDate expects.
        return putLong(date.getTime(), order);
    }

    public DataBuffer putDate(Date date) {
        return putDate(date, ByteOrder.getNativeOrder());
    }

    public DataBuffer putString(String value, String charSet, int strSize) throws UnsupportedEncodingException {
        byte[] strBytes = value.getBytes(charSet);
        // Exactly strSize bytes are always appended. For "abc" in a single-byte charset, strSize 3
        // appends a b c, strSize 2 appends a b, and strSize 5 appends a b c 0 0.
        if (strBytes.length == strSize) {
            return put(value.getBytes(charSet));
        } else if (strBytes.length > strSize) {
            return put(strBytes, 0, strSize);
        } else {
            byte[] bytes = new byte[strSize];
            for (int i = 0; i < strSize; i++) {
                if (i < strBytes.length) {
                    bytes[i] = strBytes[i];
                } else {
                    bytes[i] = 0;
                }
            }
            return put(bytes);
        }
    }

    public DataBuffer putString(String value, int strSize) {
        try {
            return putString(value, Charset.defaultCharset().name(), strSize);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public DataBuffer putString(String value, String charSet) throws UnsupportedEncodingException {
        // The width is the encoded length, so the string is written as-is, with no padding or
        // truncation.
        return putString(value, charSet, value.getBytes(charSet).length);
    }

    public DataBuffer putString(String value) {
        try {
            return putString(value, Charset.defaultCharset().name());
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Copy bytes
     * @param length Amount of bytes to copy
     * @return Requested data
     */
    public byte[] copy(int length) {
        synchronized(buffer) {
            // Requests beyond the available count are clamped. Asking for 10 bytes with 3
            // available returns 3 bytes and leaves the buffer unchanged.
            length = (available() <= length ? available() : length);
            if (length == 0) {
                return EMPTY_DATA;
            }
            byte[] data = new byte[length];
            for(int i = 0; i < length; i++) {
                data[i] = buffer.get(i);
            }
            return data;
        }
    }

    /**
     * Copy all available data (without remove it)
     */
    public final byte[] copy() {
        return copy(available());
    }

    public byte readByte() {
        synchronized(buffer) {
            // An empty buffer throws instead of returning a value.
            if (available() == 0) {
                throw new IndexOutOfBoundsException("Buffer is empty");
            }
            byte b = buffer.get(0);
            buffer.remove(0);
            return b;
        }
    }

    /**
     * Get a requested amount of bytes.
     * @param length Amount of bytes
     * @return Requested bytes
     * @throws IndexOutOfBoundsException
     */
    public byte[] readBytes(int length) {
        synchronized(buffer) {
            // The check runs under the lock, so either all requested bytes are removed from the
            // head or none are.
            if (length > available()) {
                throw new IndexOutOfBoundsException(String.format("Invalid length: %d (available: %d)", length, available()));
            }
            byte[] dst = new byte[length];
            for(int i = 0; i < length; i++) {
                dst[i] = buffer.get(0);
                buffer.remove(0);
            }
            return dst;
        }
    }

    /**
     * Consume all available data.
     * @return All available data.
     */
    public final byte[] readBytes() {
        return readBytes(available());
    }

    /**
     * Fetch, from the buffer, one boolean value (a byte).
     * @return The value (non zero if <code>true</code>).
     */
    public boolean readBoolean() {
        // Any nonzero byte reads as true.
        return readByte() != 0;
    }

    public short readShort(ByteOrder order) {
        // Consumes exactly 2 bytes and throws if fewer are available. The other fixed-size reads
        // behave the same way with 4 or 8 bytes.
        return ByteBuffer.wrap(readBytes(2)).order(order.getWrappedValue()).getShort();
    }

    public final short readShort() {
        return readShort(ByteOrder.getNativeOrder());
    }

    public int readInt(ByteOrder order) {
        return ByteBuffer.wrap(readBytes(4)).order(order.getWrappedValue()).getInt();
    }

    public final int readInt() {
        return readInt(ByteOrder.getNativeOrder());
    }

    public long readLong(ByteOrder order) {
        return ByteBuffer.wrap(readBytes(8)).order(order.getWrappedValue()).getLong();
    }

    public final long readLong() {
        return readLong(ByteOrder.getNativeOrder());
    }

    public float readFloat(ByteOrder order) {
        return ByteBuffer.wrap(readBytes(4)).order(order.getWrappedValue()).getFloat();
    }

    public final float readFloat() {
        return readFloat(ByteOrder.getNativeOrder());
    }

    public double readDouble(ByteOrder order) {
        return ByteBuffer.wrap(readBytes(8)).order(order.getWrappedValue()).getDouble();
    }

    public final double readDouble() {
        return readDouble(ByteOrder.getNativeOrder());
    }

    public Date readDate(ByteOrder order) {
        // Reverses putDate by treating the 8 bytes as milliseconds since the epoch.
        return new Date(readLong(order));
    }

    public final Date readDate() {
        return readDate(ByteOrder.getNativeOrder());
    }

    /**
     * Reads a string; if <code>length</code> is less than 1 or equals the
     * available amount, all available data is consumed.
     */
    public String readString(String charset, int length) throws UnsupportedEncodingException,
                                                                 ArrayIndexOutOfBoundsException {

        // delta is the number of bytes left after the read. With 5 available, length 3 gives delta
        // 2 and reads 3 bytes. Length 5 gives delta 0 and reads all of them. Length 7 gives delta
        // -2 and throws before anything is consumed.
        int delta = available() - length;

        if (length < 1 || delta == 0) {
            return new String(readBytes(), charset);
        }

        if (delta < 0) {
            throw new ArrayIndexOutOfBoundsException("There is not enough data to fetch the string");
        }

        byte[] data = readBytes(length);

        return new String(data, charset);
    }

    public final String readString(String charSet) throws UnsupportedEncodingException {
        // Passing -1 makes readString consume every available byte.
        return readString(charSet, -1);
    }

    public final String readString() {
        try {
            return readString(Charset.defaultCharset().name());
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final String readString(int length) throws ArrayIndexOutOfBoundsException {
        try {
            return readString(Charset.defaultCharset().name(), length);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String toString() {
        return String.format("available: %d", available());
    }
}
