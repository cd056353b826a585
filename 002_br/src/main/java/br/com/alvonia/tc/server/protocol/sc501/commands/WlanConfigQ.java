/*
 * Defines the empty #wlanconfig? command; its id string ends with a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class WlanConfigQ extends AbstractEmptyCommand {

    public WlanConfigQ() {
        super("#wlanconfig?\0");
    }
}
