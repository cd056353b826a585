package br.org.mivenia.event;

/**
 * This is just a base interface for several operations.
 * It does not define any event. It's just used to restrict the inheritance of some classes.
 */
public interface Listener {
}
