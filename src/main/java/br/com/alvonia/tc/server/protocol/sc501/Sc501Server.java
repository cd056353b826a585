/*
 * Runs the TCP server for SC501-protocol terminals. Each accepted socket gets an Sc501Connection
 * whose onCommandRead identifies the terminal from its hello command, fills the GenericTc with
 * type, version and address, and queries its configuration. For several models the handshake is a
 * chain driven by per-connection cascade listeners held in ListenerGroup: a #updconfig reply
 * triggers an audio query, and the #audioconfig reply triggers a full MAC query. The #macaddr or
 * #fullmacaddr reply then fires EVT_HANDSHAKE_COMPLETE. Every read and write is also published as
 * an Event whose args are server, connection and command, reaching both Sc501ServerListener
 * instances and the server's own protected hooks.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.AudioConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.AudioConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.FullMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.FullMacAddrQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.PegaMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.listener.Sc501ServerListener;
import br.com.alvonia.tc.server.util.UpdateFirmwareUtils;
import br.com.alvonia.tc.server.util.version.DeviceVersion;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

public class Sc501Server extends TcpServer {

    /**
     * Read event; args must be laid out as server, connection, command. Commands that are not an
     * AbstractSc501Command are dropped silently by both dispatch paths, so neither the listener
     * nor the hook sees them.
     */
    public static final Event EVT_COMMAND_READ = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            if(listener instanceof Sc501ServerListener && args[2] instanceof AbstractSc501Command)
                ((Sc501ServerListener) listener).onCommandRead((Sc501Server) args[0], (Sc501Connection) args[1],
                        (AbstractSc501Command) args[2]);
        }

        // Routes the event to the owning server's protected onCommandRead hook, which does nothing
        // unless a subclass overrides it.
        @Override
        public void onEvent(Object... args) {
            if(args[2] instanceof AbstractSc501Command)
                ((Sc501Server) args[0]).onCommandRead((Sc501Connection) args[1], (AbstractSc501Command) args[2]);
        }
    };

    /**
     * Same layout and filtering as EVT_COMMAND_READ, but for commands sent to the terminal.
     */
    public static final Event EVT_COMMAND_WRITE = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            if(listener instanceof Sc501ServerListener && args[2] instanceof AbstractSc501Command)
                ((Sc501ServerListener) listener).onCommandWrite((Sc501Server) args[0], (Sc501Connection) args[1],
                        (AbstractSc501Command) args[2]);
        }

        @Override
        public void onEvent(Object... args) {
            if(args[2] instanceof AbstractSc501Command)
                ((Sc501Server) args[0]).onCommandWrite((Sc501Connection) args[1], (AbstractSc501Command) args[2]);
        }
    };

    /**
     * Fired when a #macaddr or #fullmacaddr reply is handled; args are just server and connection,
     * with no command to type-check.
     */
    public static final Event EVT_HANDSHAKE_COMPLETE = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            if(listener instanceof Sc501ServerListener)
                ((Sc501ServerListener) listener).onHandshakeComplete((Sc501Server) args[0], (Sc501Connection) args[1]);
        }

        @Override
        public void onEvent(Object... args) {
            ((Sc501Server) args[0]).onHandshakeComplete((Sc501Connection) args[1]);
        }
    };

    public Sc501Server(EventLoop eventLoop) {
        super(eventLoop);
    }

    @Override
    protected SocketConnection getClientConnection(EventLoop serverEventLoop) {
        // Each accepted client gets an anonymous Sc501Connection subclass bound to this server, so
        // Sc501Server.this inside it reaches this server's notifyEvent and cascade registry.
        return new Sc501Connection(serverEventLoop) {
            // Chains the queries: #updconfig reply -> ask audio config, #audioconfig reply -> ask full MAC address
            public void registerCascadeCommandListener() {
                // Captured so the nested listeners, whose own this is the listener, still key the
                // cascade group by this connection.
                final Sc501Connection cascadeOwner = this;
                registerSc501CascadeCommandListener(cascadeOwner, "#updconfig", new CommandListener() {
                    @Override
                    public void onCommandRead(AbstractTcConnection connection, Command command) {
                        // Clears this connection's whole cascade group before registering the next
                        // step, so the #updconfig listener acts only once; the #audioconfig
                        // listener then goes into the same, now empty, group.
                        unregisterSc501CascadeCommandListener(cascadeOwner);
                        registerSc501CascadeCommandListener(cascadeOwner, "#audioconfig", new CommandListener() {
                            @Override
                            public void onCommandRead(AbstractTcConnection connection, Command command) {
                                // Last step of the chain: the group is emptied and the full MAC
                                // query is sent; its reply is handled by the #fullmacaddr case,
                                // not by a listener.
                                unregisterSc501CascadeCommandListener(cascadeOwner);
                                writeCommand(new FullMacAddrQ());
                            }
                        });
                        // The query is written only after the #audioconfig listener has been
                        // registered.
                        writeCommand(new AudioConfigQ());
                    }
                });
            }

            @Override
            protected void onCommandRead(Command command) {
                // Base handling runs before the event is published and before any terminal state
                // is changed here.
                super.onCommandRead(command);
                
                // Precondition: every command reaching this connection is an AbstractSc501Command;
                // any other type throws ClassCastException here, before any event or log.
                final AbstractSc501Command protocolCmd = (AbstractSc501Command) command;
                Sc501Server.this.notifyEvent(Sc501Server.EVT_COMMAND_READ, Sc501Server.this, this, protocolCmd);
                Log.debug(J18N.tr("Received command %s from %s", command, getInetAddress().getHostAddress()));

                // The switch keys on the command id string; ids with no case change no state and
                // go straight to the listener loop.
                GenericTc terminal = getTerminal();
                String idCommand = protocolCmd.getId();
                switch (idCommand) {

                    // Hello from a TC_506_S: records identity and address, arms the cascade, then
                    // asks for #updconfig to start the chain.
                    case "#tc506s":
                        terminal.setType(TerminalType.TC_506_S);
                        terminal.setTerminalVersion(protocolCmd.getTerminalVersion());
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        registerCascadeCommandListener();
                        writeCommand(new UpdConfigQ());
                        break;

                    // Same as #tc506s, plus the terminal is flagged as having media; #bpg2e below
                    // does the same for TC_406_E.
                    case "#tc506e":
                        terminal.setType(TerminalType.TC_506_E);
                        terminal.setTerminalVersion(protocolCmd.getTerminalVersion());
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        terminal.isTcWithMedia(true);
                        registerCascadeCommandListener();
                        writeCommand(new UpdConfigQ());
                        break;

                    case "#bpg2e":
                        terminal.setType(TerminalType.TC_406_E);
                        terminal.setTerminalVersion(protocolCmd.getTerminalVersion());
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        terminal.isTcWithMedia(true);
                        registerCascadeCommandListener();
                        writeCommand(new UpdConfigQ());
                        break;

                    case "#tc406":
                        terminal.setType(TerminalType.TC_406);
                        terminal.setTerminalVersion(protocolCmd.getTerminalVersion());
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        // The short MAC query goes out only when the terminal is neither
                        // 406S-update-compatible nor a 406S according to UpdateFirmwareUtils, and
                        // it is written before the #updconfig query.
                        if (!UpdateFirmwareUtils.is406SUpdateCompatible(terminal) && !UpdateFirmwareUtils.is406S(terminal)) pedeMacAddr();
                        // Newer firmware runs the full cascade; older firmware gets just the
                        // #updconfig query, and audio support is decided locally from the
                        // VersionsWithAudio table instead of by an #audioconfig query.
                        if (DeviceVersion.isNewVersion(terminal.getType(), terminal.getTerminalVersion())) {
                            registerCascadeCommandListener();
                            writeCommand(new UpdConfigQ());
                        } else {
                            writeCommand(new UpdConfigQ());
                            if (VersionsWithAudio.isTC406Audio(terminal.getTerminalVersion()))
                                terminal.setAudioStatus(true);
                            else terminal.isTcWithAudio(false);
                        }
                        break;

                    // #tc502 and #tc300 share one case and both become TC_502; no version is
                    // stored and no cascade is armed, so the handshake ends with the #macaddr
                    // reply.
                    case "#tc502":
                    case "#tc300":
                        terminal.setType(TerminalType.TC_502);
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        writeCommand(new UpdConfigQ());
                        pedeMacAddr();
                        break;

                    // Unlike the cases above, no protocol id or version is stored for TC_505, and
                    // #tc507 below is handled the same way.
                    case "#tc505":
                        terminal.setType(TerminalType.TC_505);
                        terminal.setInetAddress(this.getInetAddress());
                        writeCommand(new UpdConfigQ());
                        pedeMacAddr();
                        break;

                    case "#tc507":
                        terminal.setType(TerminalType.TC_507);
                        terminal.setInetAddress(this.getInetAddress());
                        writeCommand(new UpdConfigQ());
                        pedeMacAddr();
                        break;

                    // Only name and gateway are taken here; for cascaded terminals the listener
                    // loop at the end then moves the chain on to the audio query.
                    case "#updconfig":
                        UpdConfig updConfig = (UpdConfig) command;
                        terminal.setTcName(updConfig.getTerminalName());
                        terminal.setGateway(updConfig.getGateway());
                        break;

                    case "#macaddr":
                        PegaMacAddr macComm = (PegaMacAddr) command;
                        // Interface code 1 means Wi-Fi and any other value means Ethernet; e.g.
                        // iface 1 stores the MAC via setMacWifi, iface 0 stores it via
                        // setMacAddress.
                        boolean isWifi = macComm.getIface() == 1 ? true : false;
                        terminal.setUsingWifi(isWifi);
                        if (terminal.isUsingWifi()) terminal.setMacWifi(macComm.getMacAddress());
                        else terminal.setMacAddress(macComm.getMacAddress());
                        // The event is published before the connection's own onHandshakeCompleted
                        // runs.
                        Sc501Server.this.notifyEvent(EVT_HANDSHAKE_COMPLETE, Sc501Server.this, this);
                        onHandshakeCompleted();
                        break;

                    // Requires the terminal to be an Sc501TC, otherwise the casts below throw
                    // ClassCastException.
                    case "#config02":
                        Config02 configCommand = (Config02) command;
                        Config02.ConfigParams params = configCommand.getParams();
                        ((Sc501TC) terminal).setLine1(params.line1);
                        ((Sc501TC) terminal).setLine2(params.line2);
                        ((Sc501TC) terminal).setLine3(params.line3);
                        ((Sc501TC) terminal).setLine4(params.line4);
                        ((Sc501TC) terminal).setExhibTime((byte) params.exhibTime);
                        ((Sc501TC) terminal).setNetmask(params.netmask);
                        break;

                    case "#extconfig":
                        ExtConfig extConfigCommand = (ExtConfig) command;
                        ExtConfig.ConfigParams params1 = extConfigCommand.getParams();
                        ((Sc501TC) terminal).setLine1(params1.line1);
                        ((Sc501TC) terminal).setLine2(params1.line2);
                        ((Sc501TC) terminal).setTcName(params1.terminalName);
                        ((Sc501TC) terminal).setGateway(params1.gateway);
                        ((Sc501TC) terminal).usesDhcp(params1.dynamicIp);
                        ((Sc501TC) terminal).setExhibTime((byte) params1.exhibTime);
                        break;

                    // The id must match including the trailing NUL character; the connection is
                    // closed locally once the terminal confirms its restart.
                    case "#restartsoft_ok\0":
                        Log.debug(J18N.tr("Closing connection (%s) due to restart", getInetAddress().getHostAddress()));
                        close();
                        break;

                    case "#playaudiowithmessage_ok":

                        Log.info(J18N.tr("Audio played successfully on %s%s", terminal.getTcName(), terminal.getIpAddress()));
                        break;

                    case "#playaudiowithmessage_error":

                        Log.warning(J18N.tr("Error playing audio on %s%s", terminal.getTcName(), terminal.getIpAddress()));
                        break;

                    // Also matched only with its trailing NUL character.
                    case "#reconf02_error\0":
                        Log.error(J18N.tr("Terminal Configuration Error"));
                        break;

                    case "#fullmacaddr":
                        FullMacAddr fullMac = ((FullMacAddr) command);
                        terminal.setMacAddress(fullMac.getMacEth());
                        terminal.setMacWifi(fullMac.getMacWifi());
                        // Wi-Fi counts as in use only when the flag equals the character '1'; both
                        // MACs are stored regardless of which interface is active.
                        terminal.setUsingWifi(fullMac.getMacWifiIsAble() == '1');
                        Sc501Server.this.notifyEvent(EVT_HANDSHAKE_COMPLETE, Sc501Server.this, this);
                        onHandshakeCompleted();
                        break;

                    // Audio status is stored before the listener loop runs the cascade step that
                    // sends the full MAC query.
                    case "#audioconfig":
                        AudioConfig audioConfig = ((AudioConfig) command);
                        terminal.setAudioStatus(audioConfig.getAudioStatus());
                        break;

                }
                // Runs after the switch, so registered listeners for this command, such as the
                // cascade steps, see the terminal already updated by it.
                for (CommandListener cmdListener : ListenerGroup.getInstance().getAllCommandListeners(protocolCmd)) {
                    cmdListener.onCommandRead(this, command);
                }
            }

            @Override
            protected void onCommandWrite(Command command) {
                super.onCommandWrite(command);
                Sc501Server.this.notifyEvent(Sc501Server.EVT_COMMAND_WRITE, Sc501Server.this, this, command);
                // Appends the terminal type, e.g. " (TC_406)", or nothing while the type is still
                // unknown, such as before the hello command is read.
                String terminalTypeStr = getTerminalType() == null ? "" : String.format(" (%s)", getTerminalType().name());
                Log.debug(J18N.tr("Command sent %s to %s%s", command, getInetAddress().getHostAddress(), terminalTypeStr));
            }

        };

    }

    @Override
    protected void onNewClient(SocketConnection client) {
        super.onNewClient(client);
        Log.debug(J18N.tr("New client: %s", client.getInetAddress()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.debug(J18N.tr("SC501 server is running on port %s", getLocalPort()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.debug(J18N.tr("SC501 server stopped"));
    }

    /**
     * Protected hooks reached through the events' onEvent; empty here, for subclasses to override.
     */
    protected void onCommandRead(Sc501Connection connection, AbstractSc501Command command) {
    }

    protected void onCommandWrite(Sc501Connection connection, AbstractSc501Command command) {
    }

    protected void onHandshakeComplete(Sc501Connection connection) {
    }

    public void registerSc501CascadeCommandListener(final Sc501Connection connection, final String cmdId, final CommandListener listener) {
        // Group key is the connection's toString() plus a fixed suffix, so each connection keeps
        // its own cascade group and concurrent handshakes don't drop each other's listeners.
        ListenerGroup.getInstance().registerSc501CommandListener(connection + "sc501CascadeCommands", cmdId, listener);
    }

    /**
     * Removes every listener in this connection's group, whatever its command id; it needs the
     * same connection object used to register, so the string key matches.
     */
    public void unregisterSc501CascadeCommandListener(final Sc501Connection connection) {
        ListenerGroup.getInstance().unregisterListenerGroup(connection + "sc501CascadeCommands");
    }
}
