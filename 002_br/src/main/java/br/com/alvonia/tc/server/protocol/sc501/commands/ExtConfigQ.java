/*
 * Extended configuration query with no payload; the tag ends with a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class ExtConfigQ extends AbstractEmptyCommand {
    public ExtConfigQ() {
        super("#extconfig?\0");
    }
}
