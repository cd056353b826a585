/*
 * onEvent runs once per notification, notifyListener once per listener.
 */
package br.org.mivenia.event;

public interface Event {
    void notifyListener(Listener listener, Object... args);
    void onEvent(Object... args);
}
