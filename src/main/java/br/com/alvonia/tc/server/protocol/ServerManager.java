package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.http.TcHttpServer;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc501.Sc501UpdateServer;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServerListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Owns the SC-501, SC-501 update, SC-504 and HTTP servers on one event loop, and keeps a live list
 * of terminals that completed a handshake on any of the three terminal servers.
 */
public class ServerManager {
    private static final int DEFAULT_SC501_PORT     =   6500;
    private static final int DEFAULT_TC504_PORT     =  16510;
    private static final int DEFAULT_HTTP_PORT      =   8080;
    
    /**
     * A terminal is added only after its handshake completes and removed when its connection
     * drops, so a connection that never finishes the handshake never appears here. The list is not
     * synchronized, so it should only be touched from the event-loop thread, which is where the
     * server callbacks and the invokeLater tasks run.
     */
    private final List<GenericTc> clients = new LinkedList<>();
    
    /**
     * A read-only view, not a copy: callers see later additions and removals, and iterating it off
     * the event-loop thread can race with the callbacks.
     */
    private final List<GenericTc> readOnlyClients = Collections.unmodifiableList(clients);
    
    private final EventLoop eventLoop;
    
    private final Sc501Server       server501;
    private final Sc504Server       server504;
    private final TcHttpServer      httpServer;
    private final Sc501UpdateServer sc501UpdateServer;

    
    /**
     * The event loop is required because every start and stop call below is queued on it; a null
     * loop is rejected here instead of failing later inside a server.
     */
    public ServerManager(final EventLoop eventLoop) {
        if(eventLoop == null)
            throw new IllegalArgumentException("Event-loop cannot be null");
        this.eventLoop = eventLoop;
        
        // Creates the SC-501 server and registers itself as a listener
        // in order to be warned of every connection and disconnection
        // on that server
        this.server501 = new Sc501Server(eventLoop) {
            @Override
            protected void onClientDrop(SocketConnection client) {
                // The base drop handling runs before the terminal leaves the list. The cast
                // assumes every client on this server is an AbstractTcConnection.
                super.onClientDrop(client);
                clients.remove(((AbstractTcConnection)client).getTerminal());
            }

            @Override
            protected void onHandshakeComplete(Sc501Connection connection) {
                super.onHandshakeComplete(connection);
                // The terminal joins the list only after the base handshake logic has finished.
                clients.add(connection.getTerminal());
            }
            
        };
        // Wired the same way as the SC-501 server, so update-server terminals share the same
        // client list.
        this.sc501UpdateServer = new Sc501UpdateServer(eventLoop) {
            @Override
            protected void onClientDrop(SocketConnection client) {
                super.onClientDrop(client);
                clients.remove(((AbstractTcConnection)client).getTerminal());
            }

            @Override
            protected void onHandshakeComplete(Sc501Connection connection) {
                super.onHandshakeComplete(connection);
                clients.add(connection.getTerminal());
            }
        };
        
        // Creates the SC-504 server and registers itself as a listener
        // in order to be warned of every connection and disconnection
        // on that server
        this.server504 = new Sc504Server(eventLoop) {
            @Override
            protected void onClientDrop(SocketConnection client) {
                // The same ordering and cast assumption as the SC-501 drop handler.
                super.onClientDrop(client);
                clients.remove(((AbstractTcConnection)client).getTerminal());
            }

            @Override
            protected void onHandshakeComplete(Sc504Connection connection) {
                super.onHandshakeComplete(connection);
                clients.add(connection.getTerminal());
            }
        };
        
        // Creates the HTTP server. It doesn't matter to register
        // itself as a listener since this Manager will just handle
        // how the server will end up and not things like requests
        // or responses.
        this.httpServer = new TcHttpServer(eventLoop);
    }
    
    /**
     * Gets the SC-Server event-looper.
     * @return The SC-Server event-looper.
     */
    public final EventLoop getEventLoop() {
        return eventLoop;
    }
    
    /**
     * Gets the connected terminals.
     * @return An unmodifiable {@link List} of Terminal devices.
     */
    public List<GenericTc> getClients() {
        // Always the same view instance, never null and empty until a handshake completes.
        return readOnlyClients;
    }
    
    /**
     * Registers a {@link TcpServerListener} in order to be warned
     * of connections and disconnections due to every client try
     * to connect into the SC-501 server.
     * @param listener A listener that will receive connections
     * and disconnections events.
     */
    public void register501Listener(TcpServerListener listener) {
        server501.addListener(listener);
    }
    
    /**
     * Registers a {@link TcpServerListener} on the SC-501 update server.
     * @param listener A listener that will receive connections
     * and disconnections events.
     */
    public void register501UpdateListener(TcpServerListener listener){
        sc501UpdateServer.addListener(listener);
    }
    
    /**
     * Checks whether the SC-501 server is running or not.
     * @return 'true' if it is running, or 'false' otherwise.
     */
    public boolean isS501Running() {
        return server501.isRunning();
    }
    
    /**
     * Starts the SC-501 server.
     * @param port The port the server should listen.
     */
    public void startSc501Server(final int port) {
        final int fPort = port;
        // The start is queued on the event loop rather than run directly, so the server starts on
        // the loop thread. The server may not be running yet when this method returns, so
        // isS501Running can still report false right after the call.
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                server501.start(fPort);
            }
        });
    }
    
    /**
     * Starts the SC-501 update server on port 6503.
     */
    public void startUpdateServer() {
        // The port is fixed: this server does not use DEFAULT_SC501_PORT or take a parameter, so
        // it cannot be moved without changing this line.
        final int fPort = 6503;
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                sc501UpdateServer.start(fPort);
            }
        });
    }
    
    /**
     * Starts the SC-501 server using the default port.
     */
    public final void startSc501Server() {
        startSc501Server(DEFAULT_SC501_PORT);
    }

    /**
     * Stops the SC-501 server.
     */
    public void stopSc501Server() {
        // Checking isRunning inside the queued task makes a stop on a server that is already
        // stopped, or was never started, do nothing. Because start and stop go through the same
        // queue, they take effect in the order they were called.
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(server501.isRunning())
                    server501.stop();
            }
        });
    }
    
    /**
     * Gets the SC-501 server. Warning: Use with care this instance,
     * start, stop operations could cause problems to the Object Managers.
     * @return The SC-501 server instance.
     */
    public Sc501Server getSc501Server() {
        // Starting or stopping this instance directly skips the event-loop queueing used by this
        // class.
        return server501;
    }

    //=== SC-504 Wrapper ===
    
    /**
     * Registers a {@link TcpServerListener} in order to be warned
     * of connections and disconnections due to every client try
     * to connect into the SC-504 server.
     * @param listener A listener that will receive connections
     * and disconnections events.
     */
    public void register504Listener(TcpServerListener listener) {
        server504.addListener(listener);
    }
    
    /**
     * Checks whether the SC-504 server is running or not.
     * @return 'true' if it is running, or 'false' otherwise.
     */
    public boolean isS504Running() {
        return server504.isRunning();
    }
    
    /**
     * Starts the SC-504 server.
     * @param port The port the server should listen.
     */
    public void startSc504Server(final int port) {
        final int fPort = port;
        // Queued on the event loop, like the SC-501 start, so the server does not start
        // synchronously.
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                server504.start(fPort);
            }
        });
    }
    
    /**
     * Starts the SC-504 server using the default port.
     */
    public final void startTc504Server() {
        // Delegates with the SC-504 default port, 16510.
        startSc504Server(DEFAULT_TC504_PORT);
    }

    /**
     * Stops the SC-504 server.
     */
    public void stopSc504Server() {
        // A stop on a server that is not running does nothing. The stop takes effect only when the
        // loop runs the task.
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(server504.isRunning())
                    server504.stop();
            }
        });
    }
    
    /**
     * Gets the SC-504 server. Warning: Use with care this instance,
     * start, stop operations could cause problems to the Object Managers.
     * @return The SC-504 server instance.
     */
    public Sc504Server getSc504Server() {
        return server504;
    }
    
    //=== HTTP Wrapper ===
    
    /**
     * Registers a {@link TcHttpServer.HttpServerListener} on the HTTP server.
     * @param listener A listener that will receive the HTTP server events.
     */
    public void registerHttpServerListener(TcHttpServer.HttpServerListener listener) {
        httpServer.addListener(listener);
    }
    
    /**
     * Checks whether the HTTP server is running or not.
     * @return 'true' if it is running, or 'false' otherwise.
     */
    public boolean isHttpServerRunning() {
        return httpServer.isRunning();
    }
    
    /**
     * Starts the HTTP server.
     * @param port The port the server should listen.
     */
    public void startHttpServer(final int port) {
        final int fPort = port;
        // Queued like the other starts. The HTTP server is never registered for terminal events,
        // so it never adds to the client list.
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                httpServer.start(fPort);
            }
        });
    }
    
    /**
     * Starts the HTTP server using the default port.
     */
    public final void startHttpServer() {
        startHttpServer(DEFAULT_HTTP_PORT);
    }

    /**
     * Stops the HTTP server.
     */
    public void stopHttpServer() {
        // A stop does nothing when the server is not running.
        eventLoop.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(httpServer.isRunning())
                    httpServer.stop();
            }
        });
    }
    
    /**
     * Gets the HTTP server.
     * @return The HTTP server instance.
     */
    public TcHttpServer getHttpServer() {
        return httpServer;
    }

}
