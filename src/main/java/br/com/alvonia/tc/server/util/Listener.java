package br.com.alvonia.tc.server.util;

/**
 * Base interface of the server's own listeners; it defines no event and only marks the types a
 * ListenerMap may hold.
 */
public interface Listener {
}
