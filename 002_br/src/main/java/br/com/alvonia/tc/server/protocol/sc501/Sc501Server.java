/*
 * Runs a TCP server for SC501 terminals and gives each client a connection that reads commands,
 * updates that connection's GenericTc and answers terminal identification with a handshake. Each
 * command read first fires EVT_COMMAND_READ, then goes through a switch on its id, then reaches
 * every CommandListener registered for it. The three static Event objects each reach the server in
 * two ways: notifyListener calls Sc501ServerListener implementations, and onEvent calls the
 * server's own protected hook methods, which are empty here so subclasses can override them. Each
 * identification id follows the same order: store the terminal data, fire EVT_HANDSHAKE_COMPLETE,
 * write UpdConfigQ, then call onHandshakeCompleted.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.PegaMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.UpdConfigQ;
import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

/**
 * Inherits Server class and provides settings specific to SC501 protocol
 *
 */
public class Sc501Server extends TcpServer {

    /**
     * Expects args[0] to be the firing Sc501Server and args[1] the Sc501Connection, which is what
     * the identification branches of the connection's onCommandRead pass.
     */
    public static final Event EVT_HANDSHAKE_COMPLETE = new Event() {

        // Only listeners that implement Sc501ServerListener are called; any other listener type is
        // skipped without error.
        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc501ServerListener) {
                ((Sc501ServerListener) listener).onHandshakeComplete((Sc501Server) args[0], (Sc501Connection) args[1]);
            }
        }

        // Forwards the same arguments to the server's protected onHandshakeComplete hook, so a
        // subclass can react without registering a listener.
        @Override
        public void onEvent(Object... args) {
            ((Sc501Server) args[0]).onHandshakeComplete((Sc501Connection) args[1]);
        }
    };

    /**
     * Expects args[0] server, args[1] connection and args[2] the command, in the order the
     * connection's onCommandRead passes them.
     */
    public static final Event EVT_COMMAND_READ = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            // The instanceof check on args[2] means a command that is not an AbstractSc501Command
            // reaches no listener.
            if (listener instanceof Sc501ServerListener && args[2] instanceof AbstractSc501Command) {
                ((Sc501ServerListener) listener).onCommandRead((Sc501Server) args[0], (Sc501Connection) args[1], (AbstractSc501Command) args[2]);

            }
        }

        @Override
        public void onEvent(Object... args) {
            // The same type check guards the hook call, so onCommandRead on the server only ever
            // receives SC501 commands.
            if (args[2] instanceof AbstractSc501Command) {
                ((Sc501Server) args[0]).onCommandRead((Sc501Connection) args[1], (AbstractSc501Command) args[2]);
            }
        }
    };

    public static final Event EVT_COMMAND_WRITE = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            // The write path passes a plain Command as args[2], so this check is what keeps other
            // command types away from the typed listener method.
            if (listener instanceof Sc501ServerListener && args[2] instanceof AbstractSc501Command) {
                ((Sc501ServerListener) listener).onCommandWrite((Sc501Server) args[0], (Sc501Connection) args[1], (AbstractSc501Command) args[2]);

            }
        }

        @Override
        public void onEvent(Object... args) {
            if (args[2] instanceof AbstractSc501Command) {
                ((Sc501Server) args[0]).onCommandWrite((Sc501Connection) args[1], (AbstractSc501Command) args[2]);
            }
        }
    };

    /**
     * The event loop is handed to TcpServer unchanged; all accepted connections are built on it
     * through getClientConnection.
     */
    public Sc501Server(EventLoop eventLoop) {
        super(eventLoop);
    }

    /**
     *
     * Provides build of personalized connection to Sc501Server
     *
     * @param serverEventLoop
     * @return connection that handles the SC501 handshake and commands
     */
    @Override
    protected SocketConnection getClientConnection(EventLoop serverEventLoop) {
        // An anonymous Sc501Connection subclass, so each connection can fire events and call hooks
        // on its owning server through Sc501Server.this.
        return new Sc501Connection(serverEventLoop) {

            @Override
            protected void onCommandRead(Command command) {
                // The base connection handles the command before any server-level dispatch below.
                super.onCommandRead(command);

                // Every command read on this connection must be an AbstractSc501Command, or this
                // cast throws ClassCastException.
                AbstractSc501Command protocolCmd = (AbstractSc501Command) command;

                // The event fires before the switch, so listeners see the terminal state as it was
                // before this command changed it.
                Sc501Server.this.notifyEvent(Sc501Server.EVT_COMMAND_READ, Sc501Server.this, this, protocolCmd);

                Log.debug(J18N.tr("Received command %s from %s", command, getInetAddress().getHostAddress()));

                GenericTc terminal = getTerminal();

                // Ids are matched exactly as strings; an id with no case changes nothing here but
                // still reaches the command listeners after the switch.
                switch (protocolCmd.getId()) {
                    // Stores the name and gateway, then asks for the MAC address only when none is
                    // known yet, null or empty, so later #updconfig commands stop asking once
                    // #macaddr has filled it in.
                    case "#updconfig":
                        UpdConfig updConfig = (UpdConfig) command;
                        terminal.setTcName(updConfig.getTerminalName());
                        terminal.setGateway(updConfig.getGateway());

                        String currentMacAddress = terminal.getMacAddress();
                        if (currentMacAddress == null || currentMacAddress.isEmpty()) {
                            pedeMacAddr();
                        }
                        break;
                    // Identification branch: sets type and address, announces the handshake, asks
                    // for the configuration with UpdConfigQ, then marks the handshake done on the
                    // connection.
                    case "#tc507":
                        terminal.setType(TerminalType.TC_507);
                        terminal.setInetAddress(getInetAddress());

                        Sc501Server.this.notifyEvent(Sc501Server.EVT_HANDSHAKE_COMPLETE, Sc501Server.this, this);

                        writeCommand(new UpdConfigQ());

                        onHandshakeCompleted();

                        break;
                    // Both ids map to TC_502, and setProtocolId keeps the id that actually
                    // arrived; the #tc507 and #tc505 branches don't set a protocol id.
                    case "#tc502":
                    case "#tc300":
                        terminal.setType(TerminalType.TC_502);
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(getInetAddress());

                        Sc501Server.this.notifyEvent(Sc501Server.EVT_HANDSHAKE_COMPLETE, Sc501Server.this, this);

                        writeCommand(new UpdConfigQ());

                        onHandshakeCompleted();

                        break;
                    case "#tc505":
                        terminal.setType(TerminalType.TC_505);
                        terminal.setInetAddress(getInetAddress());

                        Sc501Server.this.notifyEvent(Sc501Server.EVT_HANDSHAKE_COMPLETE, Sc501Server.this, this);

                        writeCommand(new UpdConfigQ());

                        onHandshakeCompleted();

                        break;
                    case "#tc406":
                        terminal.setType(TerminalType.TC_406);
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(getInetAddress());

                        Sc501Server.this.notifyEvent(Sc501Server.EVT_HANDSHAKE_COMPLETE, Sc501Server.this, this);

                        writeCommand(new UpdConfigQ());

                        onHandshakeCompleted();

                        break;
                    // Also refreshes the stored address; the terminal must be an Sc501TC for the
                    // cast below.
                    case "#macaddr":

                        PegaMacAddr macComm = (PegaMacAddr) command;

                        // Only an interface value of exactly 1 counts as Wi-Fi; any other value
                        // sets usingWifi to false.
                        boolean usesWifi = macComm.getIface() == 1;

                        terminal.setMacAddress(macComm.getMacAddress());

                        terminal.setInetAddress(getInetAddress());
                        ((Sc501TC) terminal).setUsingWifi(usesWifi);

                        break;
                    // Copies the four display lines, the exhibition time and the netmask; the
                    // server and terminal IP in the parameters are not stored.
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
                    // Stores two display lines, name, gateway, DHCP flag and exhibition time;
                    // dynamicIp is passed to usesDhcp.
                    case "#extconfig":

                        ExtConfig extConfigCommand = (ExtConfig) command;

                        ExtConfig.ConfigParams cfpms = extConfigCommand.getParams();

                        ((Sc501TC) terminal).setLine1(cfpms.line1);
                        ((Sc501TC) terminal).setLine2(cfpms.line2);
                        ((Sc501TC) terminal).setTcName(cfpms.terminalName);
                        ((Sc501TC) terminal).setGateway(cfpms.gateway);
                        ((Sc501TC) terminal).usesDhcp(cfpms.dynamicIp);
                        ((Sc501TC) terminal).setExhibTime((byte) cfpms.exhibTime);

                        break;
                    // The id includes a trailing NUL character, so only that exact string matches.
                    case "#restartsoft_ok\0":
                        Log.debug(J18N.tr("Closing connection (%s) due to restart", getInetAddress().getHostAddress()));

                        // The connection is closed here, yet the command listeners below are still
                        // called for this command.
                        close();

                        break;
                }

                // Runs after the switch, so these listeners see the terminal already updated by
                // this command.
                for (CommandListener cmdListener : ListenerGroup.getInstance().getAllCommandListeners(protocolCmd)) {
                    cmdListener.onCommandRead(this, command);
                }
            }

            @Override
            protected void onCommandWrite(Command command) {
                // Base write handling runs before the event and the log.
                super.onCommandWrite(command);

                // Passes the raw Command; EVT_COMMAND_WRITE itself drops commands that are not
                // AbstractSc501Command.
                Sc501Server.this.notifyEvent(Sc501Server.EVT_COMMAND_WRITE, Sc501Server.this, this, command);

                // The suffix is empty while the type is unknown, for example before a handshake,
                // otherwise it reads " (TC_507)" and so on.
                String terminalTypeStr = getTerminalType() == null ? "" : String.format(" (%s)", getTerminalType().name());
                Log.debug(J18N.tr("Command sent %s to %s%s", command, getInetAddress().getHostAddress(), terminalTypeStr));
            }
        };
    }

    /**
     *
     * Builds New client initialization
     *
     * @param client
     */
    @Override
    protected void onNewClient(SocketConnection client) {
        // The base class registers the client first; this only adds a log line.
        super.onNewClient(client);

        Log.debug(J18N.tr("New client: %s", client.getInetAddress()));
    }

    /**
     * Calls the superclass onStart and logs the port the server is running on
     */
    @Override
    protected void onStart() {
        // The port is read after the base start, so the log shows the port the server actually
        // bound.
        super.onStart();

        Log.debug(J18N.tr("SC501 server is running on port %s", getLocalPort()));
    }

    /**
     * Calls the superclass onStop and logs that the server stopped
     */
    @Override
    protected void onStop() {
        super.onStop();

        Log.debug(J18N.tr("SC501 server stopped"));
    }

    /**
     *
     * Used to override callback Operation to implement new comands read at
     * connection Should be overrided.
     *
     * @param connection
     * @param command
     */
    protected void onCommandRead(Sc501Connection connection, AbstractSc501Command command) {
    }

    /**
     *
     * Used to override callback Operation to implement new comands write at
     * connection Should be overrided.
     *
     * @param connection
     * @param command
     */
    protected void onCommandWrite(Sc501Connection connection, AbstractSc501Command command) {
    }

    /**
     *
     * Used to override callback Operation to implement new handshake finished at
     * comunication Should be overrided.
     *
     * @param connection
     */
    protected void onHandshakeComplete(Sc501Connection connection) {
    }
}
