/*
 * Runs a TCP listener on a background thread and reports its lifecycle through events sent to
 * listeners and to the matching protected hooks. start opens the ServerSocket, starts ServerThread
 * and fires EVT_START. The thread accepts sockets and wraps each one in a connection from
 * getClientConnection. It then posts to the event loop a task that adds the client to clients and
 * fires EVT_NEW_CLIENT. A client's close removes it from the list and posts EVT_CLIENT_DROP. stop
 * closes the server socket to unblock accept, waits for the thread, then closes the clients and
 * fires EVT_STOP.
 */
package br.org.mivenia.event.comm.socket;

import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventCaller;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;
import br.org.mivenia.event.comm.AbstractConnection;
import br.org.mivenia.event.comm.ConnectionListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TcpServer extends EventCaller<TcpServerListener> {

    /**
     * Each event has two routes: notifyListener calls the TcpServerListener method, and onEvent
     * calls the server's own protected hook; params[0] is always the server.
     */
    public static final Event EVT_ERROR = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... params) {
            ((TcpServerListener)listener).onError(
                (TcpServer)params[0],
                (Throwable)params[1]
            );
        }

        @Override
        public void onEvent(Object... params) {
            ((TcpServer)params[0]).onError(
                (Throwable)params[1]
            );
        }

    };

    public static final Event EVT_START = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... params) {
            ((TcpServerListener)listener).onStart(
                (TcpServer)params[0]
            );
        }

        @Override
        public void onEvent(Object... params) {
            ((TcpServer)params[0]).onStart();
        }

    };

    public static final Event EVT_STOP = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... params) {
            ((TcpServerListener)listener).onStop(
                (TcpServer)params[0]
            );
        }

        @Override
        public void onEvent(Object... params) {
            ((TcpServer)params[0]).onStop();
        }

    };

    public static final Event EVT_NEW_CLIENT = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... params) {
            ((TcpServerListener)listener).onNewClient(
                (TcpServer)params[0],
                (SocketConnection)params[1]
            );
        }

        @Override
        public void onEvent(Object... params) {
            ((TcpServer)params[0]).onNewClient(
                (SocketConnection)params[1]
            );
        }

    };

    public static final Event EVT_CLIENT_DROP = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... params) {
            ((TcpServerListener)listener).onClientDrop(
                (TcpServer)params[0],
                (SocketConnection)params[1]
            );
        }

        @Override
        public void onEvent(Object... params) {
            ((TcpServer)params[0]).onClientDrop(
                (SocketConnection)params[1]
            );
        }

    };

    private class ServerThread extends Thread{

        /**
         * stopThread clears this before closing the socket, so the thread's exit path does not
         * report the stop a second time.
         */
        private volatile boolean notifyUnexpectedStop = true;

        public void stopThread(){
            // False when the stop was already reported, which skips dropping clients and firing
            // EVT_STOP again.
            final boolean wasAlive = notifyUnexpectedStop;
            notifyUnexpectedStop = false;

            try {
                // Closing the socket makes the blocked accept throw SocketException, which run
                // ignores, ending the loop.
                serverSocket.close();
            } catch (IOException ex) {
                notifyEvent(EVT_ERROR, TcpServer.this, ex);
            }

            if( isAlive() ){
                try{
                    // Waits for run to return before dropping clients; an interrupt is rethrown
                    // unchecked.
                    join();
                }catch(InterruptedException ex){
                    throw new RuntimeException(ex);
                }
            }

            if(wasAlive){
                dropAllClients();
                notifyEvent(EVT_STOP, TcpServer.this);
            }
        }

        @Override
        public void run() {
            try{
                while(true){
                    final Socket s = serverSocket.accept();
                    final SocketConnection client = getClientConnection(getEventLoop());
                    // The listener is attached before open, so a close or error from the start of
                    // the connection reaches the server.
                    client.addListener(new ConnectionListener.ConnectionAdapter(){

                        @Override
                        public void onClose(final AbstractConnection connection) {
                            // Removal runs on the thread that reports the close, while the drop
                            // event itself is posted to the event loop.
                            clients.remove(connection);
                            getEventLoop().invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    notifyEvent(EVT_CLIENT_DROP, TcpServer.this, connection);
                                }

                            });
                        }

                        @Override
                        public void onError(AbstractConnection connection, Throwable error) {
                            notifyEvent(EVT_ERROR, TcpServer.this, error);
                        }

                        @Override
                        public String toString(){
                            return "default-server-client-listener";
                        }

                    }, true);

                    // The client is opened here but is only added to clients and announced later,
                    // when the posted task runs on the event loop.
                    client.open(s);
                    final Runnable runnable = new Runnable(){

                        @Override
                        public void run() {
                            clients.add(client);
                            notifyEvent(EVT_NEW_CLIENT, TcpServer.this, client);
                        }

                    };

                    getEventLoop().invokeLater(runnable);
                }
            }catch(SocketException ex){
                //ignore
            }catch(IOException ex){
                notifyEvent(EVT_ERROR, TcpServer.this, ex);
            }

            // Reached when accept ended without stopThread, for example on an IOException; the
            // stop is then reported on the event loop.
            if(notifyUnexpectedStop){
                getEventLoop().invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        dropAllClients();
                        notifyEvent(EVT_STOP, TcpServer.this);
                    }

                });
                notifyUnexpectedStop = false;
            }
        }

    }

    /**
     * The live list of clients: additions happen in tasks on the event loop and removals in each
     * client's onClose; getClients exposes it only through a read-only view.
     */
    private final List<SocketConnection> clients;
    private final List<SocketConnection> unmodifiableClients;

    private ServerSocket serverSocket;
    private ServerThread serverThread;

    public TcpServer(EventLoop eventLoop){
        super(eventLoop);
        clients = new LinkedList<>();
        unmodifiableClients = Collections.unmodifiableList(clients);
    }

    @Override
    protected void onEventLoopStop() {
        // Stops the server if the event loop stops while the server is running.
        if(isRunning())
            stop();
    }

    protected String getServerThreadName(int port){
        return String.format("server-thread:%d", port);
    }

    /**
     * Subclasses override this to use another SocketConnection type for accepted sockets.
     */
    protected SocketConnection getClientConnection(EventLoop serverEventLoop){
        SocketConnection connection = new RawSocketConnection(serverEventLoop);
        return connection;
    }

    protected void onError(Throwable error){

    }

    protected void onStart(){

    }

    protected void onStop(){

    }

    protected void onNewClient(SocketConnection client){

    }

    protected void onClientDrop(SocketConnection client){

    }

    public List<SocketConnection> getClients(){
        return unmodifiableClients;
    }

    public void dropAllClients(){
        for(SocketConnection client : getClients()){
            client.close();
        }
    }

    public void broadcastData(byte[] data){
        // Writes the same bytes to each client currently in the list.
        for(SocketConnection client : getClients()){
            client.write(data);
        }
    }

    public Integer getLocalPort(){
        // Null before the first start.
        if(serverSocket==null)
            return null;
        return serverSocket.getLocalPort();
    }

    public boolean isRunning(){
        return (serverThread!=null) && (serverThread.isAlive());
    }

    public void start(int port){
        // Only ports 1 to 65535 are accepted; a bind failure is reported as EVT_ERROR rather than
        // thrown, and isRunning then stays false.
        if( (port<1) || (port>65535) )
            throw new IllegalArgumentException("Invalid port: "+port);

        try{
            serverSocket = new ServerSocket(port);
            serverThread = new ServerThread();
            serverThread.setName(getServerThreadName(port));

            serverThread.start();

            // EVT_START fires only after the accept thread has started.
            notifyEvent(EVT_START, this);
        }catch(IOException ex){
            notifyEvent(EVT_ERROR, this, ex);
        }
    }

    public void stop(){
        // Must follow start, since it uses the thread that start created.
        serverThread.stopThread();
    }

}
