/*
 * Start and stop callbacks of an EventLoop, plus an adapter with empty methods so a subclass
 * overrides only one.
 */
package br.org.mivenia.event;

public interface EventLoopListener extends Listener {
    void onStart(EventLoop eventLoop);
    void onStop(EventLoop eventLoop);

    public static class EventLoopAdapter implements EventLoopListener {
        @Override
        public void onStart(EventLoop eventLoop) {
        }

        @Override
        public void onStop(EventLoop eventLoop) {
        }
    }
}
