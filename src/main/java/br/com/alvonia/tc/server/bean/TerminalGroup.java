/*
 * Named, ordered group of GenericTc terminals that callers read only through an unmodifiable view,
 * so every change goes through add, addTerminal or remove. Lookups walk the terminals in insertion
 * order and return the first whose MAC (ignoring case) or IP matches, or null when none does.
 */
package br.com.alvonia.tc.server.bean;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.GenericTc;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class TerminalGroup implements Iterable<GenericTc> {

    private String name;
    private final List<GenericTc> list = new LinkedList<>();
    /**
     * Live view over list: it shows later adds and removes, and its mutators throw
     * UnsupportedOperationException for callers of getTerminals or iterator.
     */
    private final List<GenericTc> readOnlyList = Collections.unmodifiableList(list);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Skips a terminal the list already holds by equals, so repeated calls keep a single entry.
     */
    public void add(GenericTc tc) {
        if (!list.contains(tc)) {
            list.add(tc);
        }
    }

    public void remove(GenericTc tc) {
        list.remove(tc);
    }

    /**
     * Unlike add, this rejects null but does not check for duplicates, so a terminal added twice
     * appears twice.
     */
    public void addTerminal(GenericTc terminal) {
        if (terminal == null) {
            throw new IllegalArgumentException("Null terminal");
        }
        list.add(terminal);
    }

    public List<GenericTc> getTerminals() {
        return readOnlyList;
    }

    /**
     * Returns the group name.
     */
    @Override
    public String toString() {
        return getName();
    }

    public boolean contains(GenericTc tc) {
        return readOnlyList.contains(tc);
    }

    /**
     * mac must be non-null because it is lowercased; a terminal with a null MAC never matches.
     */
    public GenericTc getByMac(String mac) {
        for (GenericTc tc : readOnlyList) {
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

    public GenericTc getByIp(InetAddress ip) {
        for (GenericTc tc : readOnlyList) {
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
     * Matches by MAC ignoring case; a group terminal with a null MAC throws NullPointerException,
     * while an empty group returns false without reading the connection.
     */
    public boolean contains(AbstractTcConnection connection) {
        for (GenericTc terminal : getTerminals()) {
            if (terminal.getMacAddress().equalsIgnoreCase(
                    connection.getTerminal().getMacAddress())) {
                return true;
            }
        }
        return false;
    }
}
