/*
 * Adapts a java.net.Socket to AbstractRawConnection. open either connects to a host and port or
 * takes an already connected socket. Both paths pass a four-element array (socket, host, port,
 * timeout) to the superclass, which hands it back to getChannel and getReaderThreadName.
 * getChannel stores the socket, which the address accessors read, and wraps it in a SocketChannel.
 */
package br.org.mivenia.event.comm.socket;

import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.AbstractRawConnection;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RawSocketConnection extends AbstractRawConnection implements SocketConnection{

    /**
     * Null until getChannel runs, so until then the accessors return null or -1.
     */
    private Socket socket;

    public RawSocketConnection(EventLoop eventLoop){
        super(eventLoop);
    }

    @Override
    protected String getReaderThreadName(Object... args) {
        // For a given socket the name uses the peer's address and port; otherwise it uses the host
        // and port passed to open, giving a name like "socket-reader (host:port)".
        Socket socket   = (Socket)args[0];
        String host     = (String)args[1];
        Integer port    = (Integer)args[2];

        if(socket!=null){
            host = socket.getInetAddress().getHostAddress();
            port = socket.getPort();
        }

        String socketAddress = String.format("%s:%d", host, port);
        return String.format("socket-reader (%s)", socketAddress);
    }

    protected SocketChannel getTcpSocketChannel(Socket socket){
        return new SocketChannel(socket);
    }

    @Override
    protected final ConnectionChannel getChannel(Object... args) throws Throwable{
        Socket socket   = (Socket)args[0];
        String host     = (String)args[1];
        Integer port    = (Integer)args[2];
        Integer timeout = (Integer)args[3];

        // Only the host and port path connects here; the timeout is in milliseconds, and zero
        // means wait without limit.
        if(socket==null){
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
        }

        this.socket = socket;

        return getTcpSocketChannel(socket);
    }

    @Override
    public void open(String host, int port, int timeout) {
        if((host==null) || (host.trim().isEmpty()))
            throw new IllegalArgumentException("Null/Empty host");
        else if( (port<1) || (port>65535) )
            throw new IllegalArgumentException("Invalid port: "+port);

        // The null socket tells getChannel to connect on its own.
        super.open(null, host, port, timeout);
    }

    @Override
    public void open(Socket socket) {
        super.open(socket, null, null, null);
    }

    @Override
    public InetAddress getInetAddress() {
        if(socket==null)
            return null;
        return socket.getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        if(socket==null)
            return null;
        return socket.getLocalAddress();
    }

    @Override
    public int getPort() {
        if(socket==null)
            return -1;
        return socket.getPort();
    }

    @Override
    public int getLocalPort() {
        if(socket==null)
            return -1;
        return socket.getLocalPort();
    }

    @Override
    public String toString(){
        return (socket == null) ?
             String.format("%s (unused)", super.toString()) :
             String.format("%s (open: %s, port: %d, localPort: %d)", getInetAddress().getHostAddress(), isOpen(), getPort(), getLocalPort());
    }

}
