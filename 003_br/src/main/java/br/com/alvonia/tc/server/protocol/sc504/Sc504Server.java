/*
 * Accepts TCP connections from SC504-family terminals, runs an identification handshake on each
 * one, and routes every incoming command by its numeric id to a handler that mostly copies
 * reported values into the connection's terminal object. Each connection is an anonymous
 * Sc504Connection made in getClientConnection. onOpen sends the first identify request, and each
 * reply drives the next request: identify, then continue, then UID, and for newer versions MAC,
 * audio-query and version queries before the handshake counts as complete. Reads, writes and
 * handshake completion are published through three Event constants that reach registered
 * Sc504ServerListener objects and this server's overridable hooks.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetMACAddress;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetVersion;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetMACAddress;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVersion;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDRestart;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvPlayAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.protocol.sc504.listener.Sc504ServerListener;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupTcp;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupWiFi;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.version.DeviceVersion;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.util.List;

public class Sc504Server extends TcpServer {

    /**
     * Fired for each command read. Both methods expect args as (server, connection, command) and
     * cast them unchecked, so another order or type fails with ClassCastException.
     */
    public static final Event EVT_COMMAND_READ = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc504ServerListener) {
                ((Sc504ServerListener) listener).onCommandReceived((Sc504Server) args[0], (Sc504Connection) args[1],
                        (Tc504Command) args[2]);
            }
        }
        
        // Routes the event to the server's own onCommandReceived hook, which does nothing unless a
        // subclass overrides it.
        @Override
        public void onEvent(Object... args) {
            ((Sc504Server) args[0]).onCommandReceived((Sc504Connection) args[1], (Tc504Command) args[2]);
        }
    };
    
    /**
     * Fired for each command written on a connection, with the same (server, connection, command)
     * argument layout as EVT_COMMAND_READ.
     */
    public static final Event EVT_COMMAND_WRITE = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc504ServerListener) {
                ((Sc504ServerListener) listener).onCommandWrite((Sc504Server) args[0], (Sc504Connection) args[1],
                        (Tc504Command) args[2]);
            }
        }
        
        @Override
        public void onEvent(Object... args) {
            ((Sc504Server) args[0]).onCommandWrite((Sc504Connection) args[1], (Tc504Command) args[2]);
        }
    };
    
    /**
     * Carries only (server, connection). It is raised once per open-to-close span of a connection,
     * guarded by the connection's handshakeComplete flag.
     */
    public static final Event EVT_HANDSHAKE_COMPLETE = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... args) {
            if (listener instanceof Sc504ServerListener) {
                ((Sc504ServerListener) listener).onHandshakeComplete((Sc504Server) args[0], (Sc504Connection) args[1]);
            }
        }
        
        @Override
        public void onEvent(Object... args) {
            ((Sc504Server) args[0]).onHandshakeComplete((Sc504Connection) args[1]);
        }
    };

    public Sc504Server(EventLoop serverEventLoop) {
        super(serverEventLoop);
    }

    /**
     * Each accepted client gets a fresh connection whose anonymous subclass holds its own
     * handshake state and handlers, using Sc504Server.this to raise server-level events.
     */
    @Override
    protected SocketConnection getClientConnection(EventLoop serverEventLoop) {
        return new Sc504Connection(serverEventLoop) {

            // Set when the handshake finishes so that EVT_HANDSHAKE_COMPLETE and
            // onHandshakeCompleted run only once. Depending on the terminal version, either
            // onRIDwGetUID or onRIDGetVersion finishes it.
            private boolean handshakeComplete = false;

            // Clearing the flag lets a later handshake on this connection object notify again.
            protected void onClose() {
                super.onClose();
                this.handshakeComplete = false;
            }
            
            // The server speaks first: this identify request starts the chain that continues in
            // onRIDwGetIdentify.
            protected void onOpen() {
                super.onOpen();
                super.writeCommand(new IDwGetIdentify());
            }
            
            // Steps run in a fixed order: base handling, EVT_COMMAND_READ, log, id-specific
            // handler, then ListenerGroup listeners. Listeners therefore see terminal state that
            // the handler has already updated.
            protected void onCommandRead(Command command) {
                super.onCommandRead(command);
                Sc504Server.this.notifyEvent(EVT_COMMAND_READ, Sc504Server.this, this, (Tc504Command) command);
                Log.debug(J18N.tr("Received command from %s: %s", getInetAddress().getHostAddress(), command,
                        command.toString()));

                // Every command read is assumed to be a Tc504Command, as the cast in the event
                // call above already requires.
                Tc504Command tcCommand = (Tc504Command) command;
                int commandId = tcCommand.getId();
                // Ids not listed here get no handler but still reach the command listeners below.
                // Each case casts to its reply class, so an id that arrives with another class
                // throws ClassCastException.
                switch (commandId) {
                    case 22:
                        onRIDContinue((RIDContinue) tcCommand);
                        break;

                    case 28:
                        onRIDwGetUID((RIDvGetUID) tcCommand);
                        break;

                    case 20:
                        onRIDwGetIdentify((RIDwGetIdentify) tcCommand);
                        break;

                    case 122:
                        onRIDRestart((RIDRestart) tcCommand);
                        break;

                    case 18:
                        onRIDvLive((RIDvLive) tcCommand);
                        break;

                    case 26:
                        onRIDvGetSetupTcp((RIDvGetSetupTCP) tcCommand);
                        break;

                    // Wi-Fi setup replies are stored only for terminals whose type is not TC_504.
                    // For TC_504 they are ignored apart from the listeners.
                    case 154:
                        if (getTerminalType() != TerminalType.TC_504) {
                            onRIDvGetSetupWifi((RIDvGetSetupWiFi) tcCommand);
                        }
                        break;

                    case 171:
                        onRIDGetSensorStatus((RIDGetSensorStatus) tcCommand);
                        break;

                    case 175:
                        onRIDGetAudioStatus((RIDGetAudioStatus) tcCommand);
                        break;

                    case 179:
                        onRIDGetVolume((RIDGetVolume) tcCommand);
                        break;

                    case 183:
                        onRIDGetBrightness((RIDGetBrightness) tcCommand);
                        break;

                    case 42:
                        onRIDvGetTimeExhib((RIDvGetTimeExhib) tcCommand);
                        break;

                    case 52:
                        onRIDbGetEnableKey((RIDbGetEnableKey) tcCommand);
                        break;

                    case 68:
                        onRIDbGetLEC((RIDbGetLEC) tcCommand);
                        break;

                    case 209:
                        onRIDvPlayAudio((RIDvPlayAudio) tcCommand);
                        break;

                    case 211:
                        onRIDSetAudioQuery((RIDSetAudioQuery) tcCommand);
                        break;
                        
                    case 213:
                        onRIDGetAudioQuery((RIDGetAudioQuery) tcCommand);
                        break;
                        
                    // Id 214 has no payload that is read here; it only produces a log line.
                    case 214:
                        onIDQueryProcessFailure();
                        break;

                    case 217:
                        onRIDGetVersion((RIDGetVersion) tcCommand);
                        break;
                        
                    case 219:
                        onRIDGetMACAddress((RIDGetMACAddress) tcCommand);
                        break;
                }

                // Listeners chosen by ListenerGroup for this command each receive this connection
                // and the raw command.
                List<CommandListener> cmdListeners = ListenerGroup.getInstance().getAllCommandListeners(tcCommand);
                for (CommandListener cmdListener : cmdListeners) {
                    cmdListener.onCommandRead(this, command);
                }

            }
            
            // Stores the Ethernet and Wi-Fi addresses as reported. This replaces the MAC address
            // set earlier from the UID reply.
            private void onRIDGetMACAddress(RIDGetMACAddress cmd) {
                GenericTc terminal = getTerminal();
                terminal.setMacAddress(cmd.getMacEth());
                terminal.setMacWifi(cmd.getMacWifi());
            }

            // Publishes EVT_COMMAND_WRITE after base write handling, then logs the destination
            // host.
            protected void onCommandWrite(Command command) {
                super.onCommandWrite(command);
                Sc504Server.this.notifyEvent(EVT_COMMAND_WRITE, Sc504Server.this, this, (Tc504Command) command);
                Log.debug(J18N.tr("Command sent to %s: %s", getInetAddress().getHostAddress(), command));
            }
            
            // Third handshake step. The version check uses the type and version stored by
            // onRIDwGetIdentify, so identify must come first. Terminals that DeviceVersion reports
            // as new get three more queries and finish later in onRIDGetVersion; all others finish
            // here.
            private void onRIDwGetUID(RIDvGetUID cmd) {
                GenericTc terminal = getTerminal();
                terminal.setMacAddress(Util.getStringFromMacBytes(cmd.getMacAddress()));
                terminal.setTcName(cmd.getTerminalName());
                if (DeviceVersion.isNewVersion(terminal.getType(), terminal.getTerminalVersion())) {
                    writeCommand(new IDGetMACAddress());
                    writeCommand(new IDGetAudioQuery());
                    writeCommand(new IDGetVersion());
                } else {
                    if (!handshakeComplete) {
                        this.handshakeComplete = true;
                        Sc504Server.this.notifyEvent(EVT_HANDSHAKE_COMPLETE, Sc504Server.this, this);
                        onHandshakeCompleted();
                    }
                }
            }
            
            // First handshake step: records type, version and address. A null type refuses the
            // terminal, and IDContinue(false) is written before close so the terminal still
            // receives the refusal.
            private void onRIDwGetIdentify(RIDwGetIdentify cmd) {
                GenericTc terminal = getTerminal();
                terminal.setType(TerminalType.fomSc504Id(cmd.getTermType()));
                terminal.setTerminalVersion(String.valueOf(cmd.getTermVersion()));
                terminal.setInetAddress(getInetAddress());
                
                // The audio flag depends only on the version string reported in this reply.
                if (VersionsWithAudio.iTC506Audio(terminal.getTerminalVersion())) {
                    terminal.isTcWithAudio(true);
                } else {
                    terminal.isTcWithAudio(false);
                }
                
                boolean accepted = terminal.getType() != null;
                IDContinue response = new IDContinue(accepted);
                writeCommand(response);
                
                if (!accepted) {
                    close();
                }
            }
            
            // Completes the handshake for new-version terminals. The firmware version is stored
            // before the event, so listeners can read it. Later version replies only update the
            // firmware value.
            private void onRIDGetVersion(RIDGetVersion cmd) {
                GenericTc terminal = getTerminal();
                terminal.setFirmwareVersion(cmd.getFirmwareVersion());
                if (!handshakeComplete) {
                    this.handshakeComplete = true;
                    Sc504Server.this.notifyEvent(EVT_HANDSHAKE_COMPLETE, Sc504Server.this, this);
                    onHandshakeCompleted();
                }
            }
            
            // The connection closes only on a successful restart reply. On failure it stays open
            // and the failure is logged.
            private void onRIDRestart(RIDRestart cmd) {
                if(cmd.isSuccess()) {
                    Log.debug(J18N.tr("Closing connection with %s due to restart", getInetAddress()));
                    close();
                } else {
                    Log.debug(J18N.tr("Couldn't restart %s", getInetAddress()));
                }
            }
            
            private void onRIDvLive(RIDvLive cmd) {
            }
            
            // Second handshake step: any continue reply triggers the UID request, whatever its
            // content.
            private void onRIDContinue(RIDContinue cmd) {
                IDvGetUID getUid = new IDvGetUID();
                writeCommand(getUid);
            }
            
            // Copies the TCP setup into the terminal, converting the address fields with
            // Util.getIpV4String. The cast below requires the terminal to be an Sc504TC.
            private void onRIDvGetSetupTcp(RIDvGetSetupTCP cmd) {
                GenericTc terminal = getTerminal();
                ArgSetupTcp terminalSetup = cmd.getArgSetupTcp();
                terminal.setTcName(terminalSetup.getTerminalName());
                terminal.setDns(Util.getIpV4String(terminalSetup.getNameServer()));
                terminal.setGateway(Util.getIpV4String(terminalSetup.getGateway()));
                terminal.setNetmask(Util.getIpV4String(terminalSetup.getNetmask()));
                terminal.setUsesDhcp(terminalSetup.isDhcpEnabled());
                
                ((Sc504TC) terminal).setServerSearchOn(terminalSetup.isServerSearchEnabled());
            }
            
            private void onRIDvGetSetupWifi(RIDvGetSetupWiFi cmd) {
                ArgSetupWiFi terminalSetup = cmd.getArgSetupWiFi();
                ((Sc504TC) getTerminal()).setWifiSetup(terminalSetup);
            }
            
            private void onRIDGetSensorStatus(RIDGetSensorStatus cmd) {
                ((Sc504TC) getTerminal()).setSensorOn(cmd.isEnabled());
            }
            
            private void onRIDGetAudioStatus(RIDGetAudioStatus cmd) {
                ((Sc504TC) getTerminal()).setVolumeOn(cmd.isEnabled());
            }
            
            private void onRIDGetVolume(RIDGetVolume cmd) {
                ((Sc504TC) getTerminal()).setVolume(cmd.getVolume());
            }
            
            private void onRIDGetBrightness(RIDGetBrightness cmd) {
                ((Sc504TC) getTerminal()).setBrightness(cmd.getBrightness());
            }
            
            private void onRIDvGetTimeExhib(RIDvGetTimeExhib cmd) {
                ((Sc504TC) getTerminal()).setTimeExhib(cmd.getExhibitionTime());
            }
            
            private void onRIDbGetEnableKey(RIDbGetEnableKey cmd) {
                ((Sc504TC) getTerminal()).setKeyboardOn(cmd.isEnabled());
            }
            
            private void onRIDbGetLEC(RIDbGetLEC cmd) {
                ((Sc504TC) getTerminal()).setCardOn(cmd.isEnabled());
            }
            
            // Logs the outcome only; no terminal state changes.
            private void onRIDvPlayAudio(RIDvPlayAudio cmd) {
                boolean success = cmd.isSuccess();
                if(success) {
                    Log.info(J18N.tr("Audio played successfully on %s%s", getTerminal().getTcName(), getInetAddress()));
                }
                else {
                    Log.warning(J18N.tr("Error playing audio on %s%s", getTerminal().getTcName(), getInetAddress()));
                }
            }
            
            private void onIDQueryProcessFailure() {
                Log.info(J18N.tr("RIDQueryProcessFailure command received: failure in processing price query in remote device (%s%s)",
                        getTerminal().getTcName(), getInetAddress()));
            }
            
            /**
             * Logs about possible mistakes when changing query audio status
             */
            private void onRIDSetAudioQuery(RIDSetAudioQuery cmd) {
                if (!cmd.isSuccess()) {
                    Log.info(J18N.tr("Unable to change the query audio status on %s%s", getTerminal().getTcName(), getInetAddress()));
                }
            }
            
            // The reply's success flag becomes the terminal's audio status. New-version terminals
            // are sent this query during the handshake.
            private void onRIDGetAudioQuery(RIDGetAudioQuery cmd) {
                ((Sc504TC) getTerminal()).setAudioStatus(cmd.isSuccess());
            }
        };
    }

    /**
     * Logs each new client's host after the base class handles it.
     */
    @Override
    protected void onNewClient(SocketConnection client) {
        super.onNewClient(client);
        
        Log.debug(J18N.tr("New client: %s", client.getInetAddress().getHostAddress()));
    }

    @Override
    protected void onClientDrop(SocketConnection client) {
        super.onClientDrop(client);
        
        Log.debug(J18N.tr("Client disconnected: %s", client.getInetAddress().getHostAddress()));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // The log shows the port actually bound, as read from getLocalPort.
        Log.debug(J18N.tr("SC504 server is running on port %d", getLocalPort()));
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        Log.debug(J18N.tr("SC504 server stopped"));
    }
    
    /**
     * Empty hooks that subclasses override; they are reached through the onEvent methods of the
     * three Event constants.
     */
    protected void onCommandReceived(Sc504Connection connection, Tc504Command command) {
    }
    
    protected void onCommandWrite(Sc504Connection connection, Tc504Command command) {
    }
    
    protected void onHandshakeComplete(Sc504Connection connection) {
    }
}
