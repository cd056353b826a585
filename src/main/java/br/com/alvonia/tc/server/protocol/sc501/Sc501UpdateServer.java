/*
 * Runs a separate TCP server for SC501 terminals that are to receive new firmware, with the same
 * read, write and handshake events and hooks as Sc501Server. A #tc506s or #tc406 hello turns off
 * the connection's live timer, records the terminal's identity and sends Fw2533. When the terminal
 * answers #fw2533_ok, the firmware path and model flag are read from a per-type .xgh file in the
 * application directory and the image is pushed through UpdateFirmwareUtils. Unlike Sc501Server,
 * read commands are not passed on to ListenerGroup command listeners, and the cascade group here
 * is keyed by the server rather than by each connection.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc501.commands.Fw2533;
import br.com.alvonia.tc.server.protocol.sc501.listener.Sc501UpdateServerListener;
import br.com.alvonia.tc.server.util.UpdateFirmwareUtils;
import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Sc501UpdateServer extends TcpServer {

    public boolean ready = false;

    /**
     * Same event layout as in Sc501Server (server, connection, command), but cast to
     * Sc501UpdateServer and delivered to Sc501UpdateServerListener, so listeners for the two
     * servers stay separate.
     */
    public static final Event EVT_COMMAND_READ = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc501UpdateServerListener && args[2] instanceof AbstractSc501Command)
                ((Sc501UpdateServerListener) listener).onCommandRead((Sc501UpdateServer) args[0], (Sc501Connection) args[1],
                (AbstractSc501Command) args[2]);
        }

        @Override
        public void onEvent(Object... args) {
            if (args[2] instanceof AbstractSc501Command)
                ((Sc501UpdateServer) args[0]).onCommandRead((Sc501Connection) args[1], (AbstractSc501Command) args[2]);
        }
    };

    public static final Event EVT_COMMAND_WRITE = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc501UpdateServerListener && args[2] instanceof AbstractSc501Command)
                ((Sc501UpdateServerListener) listener).onCommandWrite((Sc501UpdateServer) args[0], (Sc501Connection) args[1],
                (AbstractSc501Command) args[2]);
        }

        @Override
        public void onEvent(Object... args) {
            if (args[2] instanceof AbstractSc501Command)
                ((Sc501UpdateServer) args[0]).onCommandWrite((Sc501Connection) args[1], (AbstractSc501Command) args[2]);
        }
    };

    /**
     * Carries only server and connection; dispatches to onHandshakeComplete on the server and on
     * Sc501UpdateServerListener instances.
     */
    public static final Event EVT_HANDSHAKE_COMPLETE = new Event() {

        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc501UpdateServerListener)
                ((Sc501UpdateServerListener) listener).onHandshakeComplete((Sc501UpdateServer) args[0],
                        (Sc501Connection) args[1]);
        }

        @Override
        public void onEvent(Object... args) {
            ((Sc501UpdateServer) args[0]).onHandshakeComplete((Sc501Connection) args[1]);
        }
    };

    public Sc501UpdateServer(EventLoop eventLoop) {
        super(eventLoop);
    }

    @Override
    protected SocketConnection getClientConnection(EventLoop serverEventLoop) {
        return new Sc501Connection(serverEventLoop) {

            @Override
            protected void onCommandRead(Command command) {

                super.onCommandRead(command);
                
                // Same AbstractSc501Command precondition as the main server: any other command
                // type throws ClassCastException before the event is published.
                final AbstractSc501Command protocolCmd = (AbstractSc501Command) command;
                Sc501UpdateServer.this.notifyEvent(Sc501UpdateServer.EVT_COMMAND_READ, Sc501UpdateServer.this, this, protocolCmd);

                Log.debug(J18N.tr("Received command %s from %s", command, getInetAddress().getHostAddress()));

                GenericTc terminal = getTerminal();
                String idCommand = protocolCmd.getId();
                switch (idCommand) {

                    case "#tc506s":

                        // The live timer on the terminal's connection is turned off before
                        // anything else, ahead of the firmware exchange that Fw2533 starts.
                        terminal.getConnection().enableLiveTimer(false);
                        terminal.setType(TerminalType.TC_506_S);
                        terminal.setTerminalVersion(protocolCmd.getTerminalVersion());
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        // The terminal's #fw2533_ok reply to this command is what triggers the
                        // firmware transfer below.
                        writeCommand(new Fw2533());
                        break;

                    case "#tc406":

                        terminal.getConnection().enableLiveTimer(false);
                        System.out.println("VOU RECEBER O COMANDO NO SERVIDOR DE UPDATE");
                        terminal.setType(TerminalType.TC_406);
                        terminal.setTerminalVersion(protocolCmd.getTerminalVersion());
                        terminal.setProtocolId(protocolCmd.getId());
                        terminal.setInetAddress(this.getInetAddress());
                        writeCommand(new Fw2533());
                        break;

                    // Matched with its trailing NUL character, as in Sc501Server.
                    case "#restartsoft_ok\0":

                        Log.debug(J18N.tr("Closing connection (%s) due to restart", getInetAddress().getHostAddress()));
                        close();
                        break;

                    case "#fw2533_ok":

                        // The file holds the firmware path on the first line and the "S" model flag on the second
                        File fl = new File(Application.APP_DIR, terminal.getType() + ".xgh");
                        try (BufferedReader br1 = new BufferedReader(new FileReader(fl))) {
                        
                            // A missing first line gives a null path, and new File(null) throws
                            // NullPointerException, which the catch below handles.
                            String path = br1.readLine();
                            // Boolean.parseBoolean is true only for "true" in any letter case; a
                            // missing second line (null) or any other text selects the BPG2
                            // sender.
                            boolean is_S = Boolean.parseBoolean(br1.readLine());
                            if(is_S){
                                UpdateFirmwareUtils.sendFirmware_S(new File(path), terminal.getConnection());
                            }
                            else{
                                UpdateFirmwareUtils.sendFirmwareBPG2(new File(path), terminal.getConnection());
                            }
                            
                            
                        } catch (Exception e) {
                            // Any failure, such as a missing file, a bad path or a send error, is
                            // caught here; only its message is printed, and the connection is not
                            // closed.
                            System.out.println(e.getMessage());
                        }
                        break;

                }
            }

            @Override
            protected void onCommandWrite(Command command) {
                super.onCommandWrite(command);
                Sc501UpdateServer.this.notifyEvent(Sc501UpdateServer.EVT_COMMAND_WRITE, Sc501UpdateServer.this, this, command);
                // Adds " (TYPE)" once the hello command has set the terminal type, and nothing
                // before.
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
        Log.debug(J18N.tr("SC501 Update server is running on port %s", getLocalPort()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.debug(J18N.tr("SC501 Update server stopped"));
    }

    /**
     * Empty hooks called by the events' onEvent, for subclasses to override.
     */
    protected void onCommandRead(Sc501Connection connection, AbstractSc501Command command) {
    }

    protected void onCommandWrite(Sc501Connection connection, AbstractSc501Command command) {
    }

    protected void onHandshakeComplete(Sc501Connection connection) {
    }

    public void registerSc501CascadeCommandListener(final String cmdId, final CommandListener listener) {
        // One cascade group per server instance, shared by all of its connections.
        ListenerGroup.getInstance().registerSc501CommandListener(this + "sc501CascadeCommands", cmdId, listener);
    }

    /**
     * Clears the shared group for every connection of this server at once, since the key depends
     * only on the server.
     */
    public void unregisterSc501CascadeCommandListener() {
        ListenerGroup.getInstance().unregisterListenerGroup(this + "sc501CascadeCommands");
    }
}
