/*
 * A command carrying only an id, built with Tc504Command's constructor that takes no payload.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class VoidCommand extends Tc504Command {

    public VoidCommand(short commandId) {
        super(commandId);
    }

}
