package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.util.IdleTimer;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Timer;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.RawSocketConnection;
import br.org.mivenia.event.comm.socket.SocketCmdConnection;
import br.org.mivenia.j18n.J18N;

import java.util.Objects;

/**
 * Gerencia uma sessão de comunicação TC.
 *
 * Esta classe mantém uma referência para uma conexão socket RAW para processamento de dados.
 *
 * Uma conexão TC é aberta a partir de uma {@link RawSocketConnection}.
 */
public abstract class TcConnection extends SocketCmdConnection
{
	/**
	 * Timeout AO ESCREVER NO OUTPUT AO LIADO REMOTO
	 */
	protected static final long DEFAULT_WRITE_WAIT_TIMEOUT = 5 * 1000;

	/**
	 * Taxa de amostragem do live timer.
	 */
	private static final long LIVE_INTERVAL = 10 * 1000;
	/**
	 * Idle timeout is the live interval plus 5 s, 15 s in all, leaving a live check one period
	 * plus slack to get a reply.
	 */
	private static final long IDLE_TIMEOUT = LIVE_INTERVAL + (5 * 1000);

	/**
	 * Objeto que representa os dados do terminal conectado. (MAC ADRESS, TIPO, ...etc)
	 */
	private GenericTc terminal;
	private final Timer liveTimer;
	private final IdleTimer idleTimer;

	public TcConnection(EventLoop eventLoop)
	{
		// Every TC connection owns a fresh raw socket on the given event loop.
		super(new RawSocketConnection(eventLoop));
		this.idleTimer = new IdleTimer(eventLoop, IDLE_TIMEOUT, "idleTimer") {
			@Override
			protected void onIdleTimeout()
			{
				// Timer callbacks lock the connection so they do not interleave with other
				// synchronized work on it.
				synchronized (TcConnection.this)
				{
					onConnectionTimeout(TcConnection.this.idleTimer);
				}
			}
		};

		this.liveTimer = new Timer(getEventLoop(), "liveTimer")
		{
			@Override
			protected void onTimeout()
			{
				super.onTimeout();

				synchronized (TcConnection.this)
				{
					checkLive();
				}
			}
		};
	}

	/**
	 * Retorna o terminal que está associado à essa conexão.
	 * @return
	 */
	public final GenericTc getTerminal()
	{
		return terminal;
	}

	/**
	 * Associa um terminal para essa conexão.
	 * @param terminal Terminal associado.
	 * @throws NullPointerException Se terminal for {@code NULL}.
	 */
	protected final void setTerminal(GenericTc terminal)
	{
		// Terminal must be non-null and not yet bound to another connection, otherwise
		// _setConnection throws.
		this.terminal = terminal;
		terminal._setConnection(this);
	}

	/**
	 * Chamado quando uma scheduled-task {@link #idleTimer} atinge o timeout.
	 *
	 * O {@link #idleTimer} será o mesmo informado por parâmetro.
	 *
	 * @see IdleTimer
	 */
	protected void onConnectionTimeout(IdleTimer idleTimer)
	{
		// Closes before logging; onClose stops both timers and notifies the connection listeners.
		this.close();

		Log.debug(J18N.tr("Connection closed with client %s due to") + J18N.tr(" CONNECTION_TIMEOUT"),
				this.getInetAddress().getHostAddress());
	}

	/**
	 * Solicita que o terminal faça uma reinicialização.
	 */
	public abstract void sendRestartTerminal();

	@Override
	protected void onOpen()
	{
		super.onOpen();

		// Inicia ou re-inicia o timer de inatividade
		this.idleTimer.start();
	}

	@Override
	protected void onCommandRead(Command command)
	{
		super.onCommandRead(command);

		// Re-inicia o timer de inatividade
		this.idleTimer.resetTimer();
	}

	/**
	 * Verifica se o terminal ainda responde.
	 * 
	 * Se o terminal não responder, a conexão com o mesmo deve ser fechada.
	 */
	protected abstract void checkLive();

	/**
	 * Inicia o live timer depois de feito o handshake com o terminal.
	 */
	protected void onHandshakeCompleted()
	{
		// liga o TIMER que manda mensagem para o TERMINAL verificando se ele está ativo (LIVE TIMER);
		liveTimer.start(LIVE_INTERVAL);
	}

	/**
	 * Chamado quando a conexão é encerrada.
	 */
	@Override
	protected void onClose()
	{
		// Timers stop first so no timeout fires during or after close.
		liveTimer.stop();
		idleTimer.stop();
		super.onClose();

		for(ConnectionListener listener : ListenerGroup.getInstance().getAllConnectionListeners())
			listener.onClose(this);
	}
	
	/**
	 * @return Se o terminal for um sc504 compatível, retorna {@code TRUE}, {@code FALSE} caso contrário.
	 */
	public boolean isSc504(){
		// Throws NullPointerException if called before a terminal is set.
		return getTerminal().isSc504();
	}
	
	/**
	 * @return Se o terminal for um sc501 compatível, retorna {@code TRUE}, {@code FALSE} caso contrário.
	 */
	public boolean isSc501(){
		return getTerminal().isSc501();
	}

	public boolean isLiveTimerActive()
	{
		return liveTimer.isActive();
	}

	public void enableLiveTimer(boolean enable)
	{
		// Acts only on a real change, so onLiveTimerChanged fires once per transition. Both timers
		// are switched together, so the idle timeout never fires while live checks are off.
		if (!Objects.equals(isLiveTimerActive(), enable))
		{
			if (enable)
			{
				// Started without an interval, unlike onHandshakeCompleted; the period used
				// depends on Timer's own default.
				liveTimer.start();
				idleTimer.start();
			}
			else
			{
				liveTimer.stop();
				idleTimer.stop();
			}

			onLiveTimerChanged(enable);
		}
	}

	protected void onLiveTimerChanged(boolean enabled) {}

	public TerminalType getTerminalType()
	{
		return this.getTerminal().getType();
	}
}
