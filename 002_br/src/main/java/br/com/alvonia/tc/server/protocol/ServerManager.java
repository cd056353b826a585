package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.http.TcHttpServer;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Server;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Server;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServerListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Esta classe consolida todos os servidores.
 */


public class ServerManager {
	// terminais conectados
	private final List<GenericTc> clients = new LinkedList<>();
	/**
	 * Read-only view of the live list, so callers see connects and drops as they happen but cannot
	 * change it.
	 */
	private final List<GenericTc> readOnlyClients = Collections.unmodifiableList(clients);
	
	// eventloop
	private final EventLoop eventLoop;
	
	// servidor sc501
	private final Sc501Server server501;
	
	// servidor sc504
	private final Sc504Server server504;
	
	// servidor http
	private final TcHttpServer httpServer;
	
	/**
	 * Porta padrão do servidor SC501.
	 */
	private static final int DEFAULT_SC501_PORT = 6500;

	/**
	 * Porta padrão do servidor SC504.
	 */
	private static final int DEFAULT_TC504_PORT = 16510;

	/**
	 * Porta padrão do servidor HTTP.
	 */
	private static final int DEFAULT_HTTP_PORT = 8080;
	
	/**
	 * 
	 * @param eventLoop O event-loop que gerenciará os eventos socket, não pode ser nulo.
	 */
	public ServerManager(EventLoop eventLoop)
	{
		if (eventLoop == null)
			throw new IllegalArgumentException("Event-loop cannot be null");

		this.eventLoop = eventLoop;

		// Cria o servidor sc501
		this.server501 = new Sc501Server(eventLoop)
		{
			@Override
			protected void onClientDrop(SocketConnection client){
				super.onClientDrop(client);
				// The terminal is removed after the server's own drop handling; a drop before
				// handshake removes nothing since it was never added.
				ServerManager.this.clients.remove(((TcConnection)client).getTerminal());
			}
			
			@Override
			protected void onHandshakeComplete(Sc501Connection connection) {
				super.onHandshakeComplete(connection);
				// A terminal is listed only once the handshake completes, not on raw socket
				// accept.
				ServerManager.this.clients.add(connection.getTerminal());
			}
			
		};
		
		// Cria o servidor sc504
		this.server504 = new Sc504Server(eventLoop)
		{
			@Override
			protected void onClientDrop(SocketConnection client){
				super.onClientDrop(client);
				ServerManager.this.clients.remove(((TcConnection)client).getTerminal());
			}
			
			@Override
			protected void onHandshakeComplete(Sc504Connection connection) {
				super.onHandshakeComplete(connection);
				ServerManager.this.clients.add(connection.getTerminal());
			}
			
			
		};
		
		// Cria o servidor http
		this.httpServer = new TcHttpServer(eventLoop);
	}

	public final EventLoop getEventLoop()
	{
		return eventLoop;
	}

	/**
	 * @return Lista de terminais conectados.
	 */
	public List<GenericTc> getClients(){
		return readOnlyClients;
	}
	
	
	/* SC501 METHODS
	 */
	
	public void register501Listener(TcpServerListener listener)
	{
		server501.addListener(listener);
	}

	public boolean isS501Running()
	{
		return server501.isRunning();
	}

	/**
	 * Inicia o servidor sc501 na porta informada.
	 * @param port
	 */
	public void startSc501Server(int port)
	{
		final int fPort = port;

		// Start runs on the event loop thread, so this returns before the port is bound and a bind
		// failure is not reported here.
		eventLoop.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				server501.start(fPort);
			}
		});
	}

	/**
	 * Inicia o servidor sc501 utilizando porta padrão ({@link ServerManager#DEFAULT_SC501_PORT})
	 */
	public final void startSc501Server()
	{
		startSc501Server(DEFAULT_SC501_PORT);
	}

	/**
	 * Interrompe o servidor sc501 em execução.
	 */
	public void stopSc501Server()
	{
		eventLoop.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked on the loop thread at run time, so a stop queued before the start
				// finished is a no-op.
				if (server501.isRunning())
					server501.stop();
			}
		});
	}

	public Sc501Server getSc501Server()
	{
		return server501;
	}
	
	
	// SC504 METHODS
	/**
	 * Registra um listener no servidor sc504.
	 * @param listener
	 */
	public void register504Listener(TcpServerListener listener)
	{
		server504.addListener(listener);
	}

	/**
	 * Retorna {@code TRUE} se o servidor sc504 estiver executando, {@code FALSE} caso contrário.
	 * @return
	 */
	public boolean isS504Running()
	{
		return server504.isRunning();
	}

	/**
	 * Inicia o servidor sc504.
	 *
     * @param port Porta em que o servidor se conectará.
	 */
	public void startSc504Server(int port)
	{
		final int fPort = port;

		eventLoop.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				server504.start(fPort);
			}
		});
	}

	/**
	 * Inicia o servidor tc504 utilizando porta padrão ({@link ServerManager#DEFAULT_TC504_PORT})
	 */
	public final void startTc504Server()
	{
		startSc504Server(DEFAULT_TC504_PORT);
	}

	/**
	 * Interrompe o servidor tc504 em execução.
	 */
	public void stopSc504Server()
	{
		eventLoop.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (server504.isRunning())
					server504.stop();
			}
		});
	}

	public Sc504Server getSc504Server()
	{
		return server504;
	}
	
	// HTTP SERVER METHODS
	/**
	 * Registra um listener no servidor http.
	 * @param listener
	 */
	public void registerHttpServerListener(TcHttpServer.HttpServerListener listener)
	{
		httpServer.addListener(listener);
	}

	/**
	 * Retorna {@code TRUE} se o servidor http estiver executando, {@code FALSE} caso contrário.
	 * @return
	 */
	public boolean isHttpServerRunning()
	{
		return httpServer.isRunning();
	}

	/**
	 * Inicia o servidor http.
	 *
     * @param port Porta em que o servidor se conectará.
	 */
	public void startHttpServer(int port)
	{
		final int fPort = port;

		eventLoop.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				httpServer.start(fPort);
			}
		});
	}

	/**
	 * Inicia o servidor http utilizando porta padrão ({@link ServerManager#DEFAULT_HTTP_PORT})
	 */
	public final void startHttpServer()
	{
		startHttpServer(DEFAULT_HTTP_PORT);
	}

	public void stopHttpServer()
	{
		eventLoop.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (httpServer.isRunning())
					httpServer.stop();
			}
		});
	}

	public TcHttpServer getHttpServer()
	{
		return httpServer;
	}
	
}
