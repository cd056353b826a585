/*
 * Reads and writes raw bytes over a socket whose reads time out after 1 ms, so reads poll instead
 * of blocking. When available() reports nothing, getAvailableRead probes with a read of up to 128
 * bytes into testBuffer. Those bytes are counted in lastReadCount, and the next read call returns
 * them before anything else. read returns at most 4096 bytes, or an empty array when nothing
 * arrived. It throws IOException once the socket is closed or the stream has ended.
 */
package br.org.mivenia.event.comm.socket;

import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SocketChannel implements ConnectionChannel{

    private static final byte[] EMPTY_DATA = new byte[0];

    private static final int TEST_BUFFER_SIZE   = 128;
    private static final int BUFFER_MAX_SIZE    = 4096;
    /**
     * Read timeout in milliseconds, passed to setSoTimeout.
     */
    private static final int SO_TIMEOUT         = 1;

    /**
     * Returns the smallest argument; for example (300, 4096) gives 300.
     */
    private static int __min(int ...values){
        if(values.length < 1)
            throw new IllegalArgumentException("Function requires at least one value");

        int min = values[0];

        for(int i=1; i<values.length; ++i){
            final int val = values[i];
            if(val < min)
                min = val;
        }

        return min;
    }

    private final Socket socket;
    private final byte[] testBuffer = new byte[TEST_BUFFER_SIZE];
    /**
     * Probe bytes not yet delivered; 0 means none, and -1 means the probe hit end of stream.
     */
    private int lastReadCount = 0;

    public SocketChannel(Socket socket){
        if(socket==null)
            throw new IllegalArgumentException("Socket cannot be null");
        try {
            socket.setSoTimeout(SO_TIMEOUT);
            this.socket = socket;
        } catch (SocketException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final Socket getSocket(){
        return socket;
    }

    @Override
    public void close() throws IOException {
        getSocket().close();
    }

    @Override
    public byte[] read() throws IOException {
        // bytes consumed by the probe in getAvailableRead() are delivered first
        if(lastReadCount > 0){
            byte[] data = new DataBuffer().put(testBuffer, 0, lastReadCount).readBytes();
            lastReadCount = 0;
            return data;
        }

        // getAvailableRead may probe and fill testBuffer itself, so the count is checked again
        // before reading the stream.
        int numBytes = __min(getAvailableRead(), BUFFER_MAX_SIZE);
        if(lastReadCount > 0)
            return read();
        if(numBytes < 0)
            throw new IOException("Connection closed");
        if(numBytes==0)
            return EMPTY_DATA;

        byte[] data = new byte[numBytes];
        // A single read may return fewer bytes than requested; for example, asking for 100 and
        // getting 60 yields a 60-byte copy.
        int read = getSocket().getInputStream().read(data);

        if(read == data.length)
            return data;

        return new DataBuffer().put(data, 0, read).readBytes();
    }

    @Override
    public void write(byte[] data) throws IOException {
        getSocket().getOutputStream().write(data);
    }

    @Override
    public boolean isOpen() {
        return !getSocket().isClosed();
    }

    @Override
    public int getAvailableRead() throws IOException {
        // Returns -1 for a closed socket or at end of stream. The probing read waits at most the 1
        // ms timeout, and a timeout counts as 0 bytes.
        final Socket mSocket = getSocket();
        if(mSocket.isClosed())
            return -1;
        final InputStream is = mSocket.getInputStream();
        final int available = is.available();
        if(available > 0){
            return available;
        }

        try {
            lastReadCount = is.read(testBuffer);
        } catch (SocketTimeoutException ex) {
            lastReadCount = 0;
        }

        return lastReadCount;
    }

}
