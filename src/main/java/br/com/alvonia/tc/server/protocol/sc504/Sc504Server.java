/*
 * Accepts TCP connections from SC504 terminals and gives each one a connection object that runs
 * the protocol handshake and records terminal state from the replies. On open the connection sends
 * an identify request. The identify reply is answered with a continue that accepts or refuses the
 * terminal, the continue reply triggers a UID request, and the UID reply marks the handshake
 * complete. Every command read or written is raised as an event to the server's protected hooks
 * and to Sc504ServerListener instances, and read commands also go to the command listeners
 * registered in ListenerGroup. Subclasses override the three empty hooks at the end to react.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDRestart;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupTcp;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupWiFi;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.socket.SocketConnection;
import br.org.mivenia.event.comm.socket.TcpServer;
import br.org.mivenia.j18n.J18N;

import java.util.List;

/**
 * <p>
 * SC504 server base class to be extended by client classes.
 * </p>
 * 
 * <p>
 * Allows communications with SC504 terminals through a socket connection.
 * </p>
 * 
 * @see Sc504Connection
 */
public class Sc504Server extends TcpServer {

	/**
	 * Fired when a command is received from a client
	 */
	public static final Event EVT_COMMAND_READ = new Event() {

		// Arguments arrive as server, connection and command in that order, matching the
		// notifyEvent call in the connection's onCommandRead; listeners of any other type are
		// skipped.
		@Override
		public void notifyListener(Listener listener, Object... args) {
			if (listener instanceof Sc504ServerListener) {
				((Sc504ServerListener) listener).onCommandReceived((Sc504Server) args[0], (Sc504Connection) args[1],
						(Tc504Command) args[2]);
			}
		}

		// Routes to the onCommandReceived hook of the server passed as the first argument.
		@Override
		public void onEvent(Object... args) {
			((Sc504Server) args[0]).onCommandReceived((Sc504Connection) args[1], (Tc504Command) args[2]);
		}
	};

	/**
	 * Fired when a command is sent to a client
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
	 * Fired when handshake is complete
	 */
	public static final Event EVT_HANDSHAKE_COMPLETE = new Event() {

		// Takes only server and connection, since completion is not tied to one command.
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

	/**
	 * Sc504Server constructor
	 * 
	 * @param eventLoop
	 *            EventLoop for incoming connections
	 */
	public Sc504Server(EventLoop eventLoop) {
		super(eventLoop);
	}

	@Override
	protected SocketConnection getClientConnection(EventLoop serverEventLoop) {
		// Each accepted socket gets its own anonymous subclass, so handshakeComplete and the
		// handlers below are per connection and reach the server through Sc504Server.this.
		return new Sc504Connection(serverEventLoop) {

			private boolean handshakeComplete;

			{
				handshakeComplete = false;
			}

			@Override
			protected void onClose() {
				super.onClose();
				// Cleared so that if this object is opened again, its next UID reply raises the
				// handshake event anew.
				handshakeComplete = false;
			}

			@Override
			protected void onOpen() {
				super.onOpen();
				// Starts the handshake: identify request, then continue, then UID, each step sent
				// by the handler of the previous reply.
				writeCommand(new IDwGetIdentify());
			}

			@Override
			protected void onCommandRead(Command command) {
				super.onCommandRead(command);

				// Fired before the switch, so server hooks and listeners see the command before
				// the terminal fields below are updated; an input that is not a Tc504Command would
				// fail this cast with ClassCastException.
				Sc504Server.this.notifyEvent(Sc504Server.EVT_COMMAND_READ, Sc504Server.this, this, (Tc504Command) command);

				Log.debug(J18N.tr("Received command from %s: %s", getInetAddress().getHostAddress(), command,
						command.toString()));

				Tc504Command tcCommand = (Tc504Command) command;

				// Ids not listed fall to default and change no state, yet they still reach the
				// command listeners after the switch. Each case casts to the class its handler
				// expects, so an id arriving with a different command class would throw
				// ClassCastException.
				switch (tcCommand.getId()) {
				case 175:
					__onRIDGetAudioStatus((RIDGetAudioStatus) tcCommand);
					break;
				case 183:
					__onRIDGetBrightness((RIDGetBrightness) tcCommand);
					break;
				case 22:
					__onRIDContinue((RIDContinue) tcCommand);
					break;
				case 52:
					__onRIDbGetEnableKey((RIDbGetEnableKey) tcCommand);
					break;
				case 28:
					__onRIDwGetUID((RIDvGetUID) tcCommand);
					break;
				case 20:
					__onRIDwGetIdentify((RIDwGetIdentify) tcCommand);
					break;
				case 18:
					__onRIDvLive((RIDvLive) tcCommand);
					break;
				case 122:
					__onRIDRestart((RIDRestart) tcCommand);
					break;
				case 42:
					__onRIDvGetTimeExhib((RIDvGetTimeExhib) tcCommand);
					break;
				case 171:
					__onRIDGetSensorStatus((RIDGetSensorStatus) tcCommand);
					break;
				case 26:
					__onRIDvGetSetupTcp((RIDvGetSetupTCP) tcCommand);
					break;
				case 154:
					// WiFi setup is ignored for TC_504 terminals
					if (getTerminalType() != TerminalType.TC_504) {
						__onRIDvGetSetupWifi((RIDvGetSetupWiFi) tcCommand);
					}
					break;
				case 68:
					__onRIDbGetLEC((RIDbGetLEC) tcCommand);
					break;
				case 179:
					__onRIDGetVolume((RIDGetVolume) tcCommand);
					break;
				default:
					break;
				}

				// Runs after the handler, so command listeners see terminal state already updated
				// from this command.
				List<CommandListener> cmdListeners = ListenerGroup.getInstance().getAllCommandListeners(tcCommand);

				for (CommandListener cmdListener : cmdListeners) {
					cmdListener.onCommandRead(this, command);
				}
			}

			@Override
			protected void onCommandWrite(Command command) {
				super.onCommandWrite(command);

				Sc504Server.this.notifyEvent(Sc504Server.EVT_COMMAND_WRITE, Sc504Server.this, this, (Tc504Command) command);

				Log.debug(J18N.tr("Command sent to %s: %s", getInetAddress().getHostAddress(), command));
			}

			private void __onRIDwGetUID(RIDvGetUID cmd) {
				GenericTc terminal = getTerminal();
				terminal.setMacAddress(Util.getStringFromMacBytes(cmd.getMacAddress()));
				terminal.setTcName(cmd.getTerminalName());

				// The flag makes the event and onHandshakeCompleted run once per open, even if the
				// terminal sends more UID replies later.
				if (!handshakeComplete) {
					handshakeComplete = true;
					Sc504Server.this.notifyEvent(EVT_HANDSHAKE_COMPLETE, Sc504Server.this, this);
					onHandshakeCompleted();
				}
			}

			private void __onRIDwGetIdentify(RIDwGetIdentify cmd) {
				GenericTc terminal = getTerminal();
				terminal.setType(TerminalType.fromSc504Id(cmd.getTermType()));
				terminal.setTerminalVersion(String.valueOf(cmd.getTermVersion()));
				terminal.setInetAddress(getInetAddress());

				// A terminal type id that TerminalType.fromSc504Id maps to null means the terminal
				// is refused.
				boolean accepted = terminal.getType() != null;

				final IDContinue response = new IDContinue(accepted);
				// The reply is written before close so a refused terminal still receives
				// IDContinue(false).
				writeCommand(response);

				if (!accepted) {
					close();
				}
			}

			private void __onRIDRestart(RIDRestart cmd) {
				// A successful restart ends this socket; a failed one leaves the connection open
				// and only logs.
				if (cmd.isSuccess()) {
					Log.debug(J18N.tr("Closing connection with %s due to restart", getInetAddress()));
					close();
				} else {
					Log.debug(J18N.tr("Couldn't restart %s", getInetAddress()));
				}
			}

			private void __onRIDvLive(RIDvLive cmd) {

			}

			private void __onRIDContinue(RIDContinue cmd) {
				// Second handshake step: after the continue reply, ask for the UID, whose reply
				// completes the handshake.
				writeCommand(new IDvGetUID());
			}

			private void __onRIDvGetSetupTcp(RIDvGetSetupTCP cmd) {
				// This and the handlers below cast the terminal to Sc504TC, so they require
				// getTerminal to return one; any other GenericTc throws ClassCastException.
				GenericTc terminal = getTerminal();
				ArgSetupTcp terminalSetup = cmd.getArgSetupTcp();

				terminal.setTcName(terminalSetup.getTerminalName());
				// Address fields are turned into text with Util.getIpV4String before being stored
				// on the terminal.
				terminal.setDns(Util.getIpV4String(terminalSetup.getNameServer()));
				terminal.setGateway(Util.getIpV4String(terminalSetup.getGateway()));
				terminal.setNetmask(Util.getIpV4String(terminalSetup.getNetmask()));
				terminal.setUsesDhcp(terminalSetup.isDhcpEnabled());

				((Sc504TC) terminal).setServerSearchOn(terminalSetup.isServerSearchEnabled());
			}

			private void __onRIDvGetSetupWifi(RIDvGetSetupWiFi cmd) {
				ArgSetupWiFi terminalSetup = cmd.getArgSetupWiFi();
				((Sc504TC) getTerminal()).setWifiSetup(terminalSetup);
			}

			private void __onRIDGetSensorStatus(RIDGetSensorStatus cmd) {
				((Sc504TC) getTerminal()).setSensorOn(cmd.isEnabled());
			}

			private void __onRIDGetAudioStatus(RIDGetAudioStatus cmd) {
				((Sc504TC) getTerminal()).setVolumeOn(cmd.isEnabled());
			}

			private void __onRIDGetVolume(RIDGetVolume cmd) {
				((Sc504TC) getTerminal()).setVolume(cmd.getVolume());
			}

			private void __onRIDGetBrightness(RIDGetBrightness cmd) {
				((Sc504TC) getTerminal()).setBrightness(cmd.getBrightness());
			}

			private void __onRIDvGetTimeExhib(RIDvGetTimeExhib cmd) {
				((Sc504TC) getTerminal()).setTimeExhib(cmd.getExhibitionTime());
			}

			private void __onRIDbGetEnableKey(RIDbGetEnableKey cmd) {
				((Sc504TC) getTerminal()).setKeyboardOn(cmd.isEnabled());
			}

			private void __onRIDbGetLEC(RIDbGetLEC cmd) {
				((Sc504TC) getTerminal()).setCardOn(cmd.isEnabled());
			}
		};
	}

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
		Log.debug(J18N.tr("SC504 server is running on port %d", getLocalPort()));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.debug(J18N.tr("SC504 server stopped"));
	}

	/**
	 * Called through EVT_COMMAND_READ for every command read on any connection; empty here for
	 * subclasses to override.
	 */
	protected void onCommandReceived(Sc504Connection connection, Tc504Command command) {
	}

	protected void onCommandWrite(Sc504Connection connection, Tc504Command command) {
	}

	/**
	 * Called once per open connection after its UID reply, through EVT_HANDSHAKE_COMPLETE.
	 */
	protected void onHandshakeComplete(Sc504Connection connection) {
	}
}
