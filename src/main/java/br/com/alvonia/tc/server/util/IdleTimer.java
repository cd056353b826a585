package br.com.alvonia.tc.server.util;

import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Timer;

/**
 * Single-shot timer that calls onIdleTimeout, on the event loop, once timeout ms pass after the
 * last start or resetTimer.
 */
public abstract class IdleTimer extends Timer {

	public IdleTimer(EventLoop eventLoop, long timeout, String name) {
		super(eventLoop, name);
		// Single-shot, so it fires once and waits for the next start.
		setSingleshot(true);
		setDelay(timeout);
	}

	protected abstract void onIdleTimeout();

	@Override
	protected void onTimeout() {
		// The base handling runs before the subclass callback.
		super.onTimeout();
		onIdleTimeout();
	}

	/**
	 * Starts the countdown again from the full timeout; a stopped timer stays stopped.
	 */
	public void resetTimer() {
		if (isActive()) {
			start();
		}
	}
}
