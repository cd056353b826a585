/*
 * Keeps a named, ordered set of terminals and finds them by MAC address, IP address or connection.
 * Changes go only through add, addTerminal and remove, which act on the backing list.
 * getTerminals, iteration and the lookups read an unmodifiable view of that same list, so callers
 * see later changes but cannot alter the list. Lookups scan in insertion order and return the
 * first match.
 */
package br.com.alvonia.tc.server.bean;

import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TcConnection;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Terminal Group.
 */
public class TerminalGroup implements Iterable<GenericTc> {

    private String name;
    /**
     * LinkedList keeps insertion order; contains and remove compare entries with GenericTc.equals.
     */
    private final List<GenericTc> list = new LinkedList<GenericTc>();
    private final List<GenericTc> readOnlyList = Collections.unmodifiableList(list);

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Skips a terminal that is already present by equals, so repeated adds keep one entry.
     */
    public void add(final GenericTc tc) {
        if (!list.contains(tc)) {
            list.add(tc);
        }
    }

    public void remove(final GenericTc tc) {
        list.remove(tc);
    }

    /**
     * Unlike add, this rejects null but does not check for duplicates, so the same terminal can
     * appear twice.
     */
    public void addTerminal(final GenericTc terminal) {
        if (terminal == null) {
            throw new IllegalArgumentException("Null terminal");
        }
        list.add(terminal);
    }

    public List<GenericTc> getTerminals() {
        return readOnlyList;
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean contains(final GenericTc tc) {
        return readOnlyList.contains(tc);
    }

    /**
     * Compares both sides lower-cased, so "AA:BB" matches "aa:bb". mac must not be null, and
     * terminals with no MAC never match.
     */
    public GenericTc getByMac(final String mac) {
        for (final GenericTc tc : readOnlyList) {
            String tmpMac = tc.getMacAddress();
            if (tmpMac != null) {
                tmpMac = tmpMac.toLowerCase();
            }
            if (Objects.equals(tmpMac, mac.toLowerCase())) {
                return tc;
            }
        }
        return null;
    }

    public GenericTc getByIp(final InetAddress ip) {
        for (final GenericTc tc : readOnlyList) {
            InetAddress tmpIp = tc.getIpAddress();
            if (Objects.equals(tmpIp, ip)) {
                return tc;
            }
        }
        return null;
    }

    @Override
    public Iterator<GenericTc> iterator() {
        return readOnlyList.iterator();
    }

    /**
     * Matches the connection's terminal by MAC address, ignoring case, rather than by object
     * identity.
     */
    public boolean contains(final TcConnection connection) {
        for (final GenericTc terminal : getTerminals()) {
            if (terminal.getMacAddress().equalsIgnoreCase(connection.getTerminal().getMacAddress())) {
                return true;
            }
        }
        return false;
    }
}
