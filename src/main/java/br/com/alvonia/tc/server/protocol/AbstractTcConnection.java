/*
 * Socket command connection for a terminal that adds two timers and a two-way link to a GenericTc.
 * The idle timer starts on open and restarts each time onCommandRead runs; when it expires the
 * connection closes unless its local port is 6503. The live timer starts after the handshake,
 * again not on port 6503, and calls the subclass's checkLive. Both timer callbacks lock the
 * connection object, and onClose stops both timers before notifying every registered
 * ConnectionListener.
 */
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

public abstract class AbstractTcConnection extends SocketCmdConnection {

	protected static final long DEFAULT_WRITE_WAIT_TIMEOUT = 5000;

	private static final long IDLE_TIMEOUT = 15000;
	private static final long LIVE_INTERVAL = 10000;

	private GenericTc terminal;
	
	private final Timer liveTimer;
	private final IdleTimer idleTimer;

	public AbstractTcConnection(EventLoop eventLoop) {
		super(new RawSocketConnection(eventLoop));
		idleTimer = new IdleTimer(eventLoop, IDLE_TIMEOUT, "idleTimer") {

			@Override
			protected void onIdleTimeout() {
				synchronized (AbstractTcConnection.this) {
					onConnectionTimeout(this);
				}
			}

		};
		liveTimer = new Timer(getEventLoop(), "liveTimer") {

			@Override
			protected void onTimeout() {
				super.onTimeout();
				synchronized (AbstractTcConnection.this) {
					checkLive();
				}
			}

		};

	}

	public final GenericTc getTerminal() {
		return terminal;
	}

	/**
	 * GenericTc.setConnection throws if that terminal already has a connection, so each GenericTc
	 * can be attached to one connection only; a null terminal throws NullPointerException.
	 */
	protected final void setTerminal(GenericTc terminal) {
		this.terminal = terminal;

		this.terminal.setConnection(this);
	}

	protected void onConnectionTimeout(IdleTimer idleTimer) {
		// TODO Usar callback
		// Connections on the configuration port are never closed by idle timeout
		if (getLocalPort() != 6503) {
			close();
			Log.debug(J18N.tr("Connection closed with client %s due to") + J18N.tr(" CONNECTION_TIMEOUT"),
					getInetAddress().getHostAddress());
		}
	}

	public abstract void sendRestartTerminal();

	@Override
	protected void onOpen() {
		super.onOpen();
		idleTimer.start();
	}

	@Override
	protected void onCommandRead(Command command) {
		super.onCommandRead(command);
		idleTimer.resetTimer();
	}

	protected abstract void checkLive();

	protected void onHandshakeCompleted() {
		if (getLocalPort() != 6503) {
			liveTimer.start(LIVE_INTERVAL);
		}
	}

	@Override
	protected void onClose() {
		liveTimer.stop();
		idleTimer.stop();
		super.onClose();

		// The listener list is a fresh copy, so a listener may unregister groups during this loop.
		for (ConnectionListener listener : ListenerGroup.getInstance().getAllConnectionListeners()) {
			listener.onClose(this);
		}
	}

	/**
	 * These delegates need setTerminal to have run first; otherwise getTerminal returns null and
	 * they throw.
	 */
	public boolean isSc504() {
		return getTerminal().isSc504();
	}

	public boolean isSc501() {
		return getTerminal().isSc501();

	}

	public boolean isSc501Media() {
		return getTerminal().isTcWithMedia();
	}

	public boolean isLiveTimerActive() {
		return liveTimer.isActive();
	}

	/**
	 * Acts only when the requested state differs from the live timer's state, and switches the
	 * idle timer along with it; example: enableLiveTimer(false) on an active timer stops both and
	 * calls onLiveTimerChanged(false), and a repeat call does nothing.
	 */
	public void enableLiveTimer(boolean enable) {
		if (!Objects.equals(isLiveTimerActive(), enable)) {
			if (enable) {
				liveTimer.start();
				idleTimer.start();
			} else {
				liveTimer.stop();
				idleTimer.stop();
			}

			onLiveTimerChanged(enable);
		}
	}

	protected void onLiveTimerChanged(boolean enabled) {
	}

	public TerminalType getTerminalType () {
		return getTerminal().getType();
	}
}
