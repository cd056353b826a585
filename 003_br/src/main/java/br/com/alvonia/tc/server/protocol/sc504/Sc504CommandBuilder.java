/*
 * Splits a byte stream into SC504 protocol commands. Each frame is an STX byte, a 2-byte id and a
 * 4-byte payload length, read in the builder's byte order, followed by the payload. canBuild reads
 * the header once and keeps it across calls, then reports whether the whole payload has arrived.
 * For id 98 it instead streams the payload into a file through the inner receiver and always
 * returns false, so a caller that waits for true never reaches getCommand with that id. getCommand
 * relies on the header cached by a successful canBuild; it reads the payload, maps the id to a
 * command object and clears the header for the next frame.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetMACAddress;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetVersion;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGoADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDQueryProcessFailure;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDReloadPreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDSetSensor;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDStopADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbSetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvAlwaysLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDeleteADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDeletePreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowFrame;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanExternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDCleanInternalMem;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDContinue;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDDeleteLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetMACAddress;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVersion;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDGoADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDReloadADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDReloadPreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDRestart;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetAudioQuery;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetSensor;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDSetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDShowLocalMedia;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDStopADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbSetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvAlwaysLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvDeleteADV;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvDeletePreImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetTimeExhib;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetUID;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvPlayAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvRecvFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSendFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvShowFrame;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDwGetIdentify;
import br.com.alvonia.tc.server.protocol.sc504.commands.Sc504CommDefs;
import br.com.alvonia.tc.server.protocol.sc504.commands.TcUnknownCommand;
import br.com.alvonia.tc.server.util.FileUtilities;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.AbstractHeapCommand;
import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.CommandBuilder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.event.comm.SimpleCommand;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Sc504CommandBuilder implements CommandBuilder {

	/**
	 * Every frame must begin with this byte; any other first byte raises an exception rather than
	 * skipping ahead to the next marker.
	 */
	private static final byte STX =	0x02;

	/**
	 * A null currentId means no header has been read yet. Once set, it and dataLength stay until
	 * reset, so a payload that arrives over several buffers has its header parsed only once.
	 */
	private Short currentId = null;
	private Integer dataLength = null;

	/**
	 * Created once per builder, so the partly written file and the chosen folder carry over
	 * between frames and calls.
	 */
	private TcFileReceiver fileReceiver;

	/**
	 * Byte order for the header id and length; a subclass can override it to change how both are
	 * decoded.
	 */
	protected ByteOrder getByteOrder() {
		return Sc504CommDefs.DEFAULT_BYTE_ORDER;
	}
	
	public Sc504CommandBuilder() {
		this.fileReceiver = new TcFileReceiver();
	}

	/**
	 * Decides how ids 151 to 154 are decoded; null is handled like any type other than TC_504.
	 */
	private TerminalType terminalType = null;

	public TerminalType getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(TerminalType terminalType) {
		this.terminalType = terminalType;
	}

	/**
	 * Stateful: the 7 header bytes are consumed even when this returns false. For example, with a
	 * cached length of 10 and 6 payload bytes present, the call returns false. A later call skips
	 * straight to the size check and returns true once 10 bytes are available.
	 */
	@Override
	public boolean canBuild(DataBuffer dataBuffer) {
		ByteOrder byteOrder = getByteOrder();
		if (currentId == null) {
			// Nothing is consumed until all seven header bytes are present, so the header is never
			// split across calls.
			if (dataBuffer.available() < 7) { // 1(STX) + 2(ID) + 4(Tamanho)
				return false;
			}
			
			byte stx = dataBuffer.readByte();
			if (stx != STX) {
				throw new RuntimeException("Bad STX: " + stx);
			}

			currentId = dataBuffer.readShort(byteOrder);

			dataLength = dataBuffer.readInt(byteOrder);
			// A negative length is rejected before any payload is touched, because it would break
			// the size checks and the payload read below.
			if (dataLength < 0) {
				throw new RuntimeException("Bad data length: " + dataLength);
			}
			
			// 98: file being received from the terminal
			if (currentId != 98){
				return dataBuffer.available() >= dataLength; // ok, bytes available to make command
			}		
		}
		// Reached on later calls with the header already cached. For id 98 the bytes go to the
		// file receiver as they arrive. When it returns a response, the header is cleared before
		// onFileReceived so the next frame starts cleanly, and false is still returned because no
		// command object is produced.
		if (currentId != 98){
			return dataBuffer.available() >= dataLength; // everything received
		}else{
			RIDvRecvFile response = fileReceiver.checkFileComplete(dataLength, dataBuffer);
			if (response != null) {
				reset();
				onFileReceived(response);
			}
			return false;
		}
	}

	/**
	 * Clears only the frame header; the file receiver keeps its own state, which it clears itself
	 * when a file ends.
	 */
	@Override
	public void reset() {
		currentId = null;
		dataLength = null;
	}

	/**
	 * Reads exactly dataLength bytes as the payload. Any exception from building the command is
	 * wrapped with the id for context. The finally block clears the header even on failure, so the
	 * next canBuild starts on a new frame.
	 */
	@Override
	public final AbstractHeapCommand getCommand(DataBuffer dataBuffer) {
		// currentId != 98 garante tamanho OK
		byte[] data = dataBuffer.readBytes(dataLength);
		try {
			SimpleCommand command = getCommand(currentId, data);
			return command;
		}
		catch (Throwable error) {
			throw new RuntimeException(String.format("Error building command with id %d", currentId), error);
		}
		finally {
			reset();
		}
	}

	/**
	 * Maps a frame id to its command, passing the raw payload to the constructors that take it.
	 * Some constructors ignore the data, but getCommand has already consumed it from the buffer.
	 * Unlisted ids, including 98 if it were ever passed here, become TcUnknownCommand holding the
	 * id and the data.
	 */
	protected SimpleCommand getCommand(short id, byte[] data) {
		switch(id) {
			case 17: return new IDvLive();
			case 18: return new RIDvLive();
			case 19: return new IDwGetIdentify();
			case 20: return new RIDwGetIdentify(data);
			case 21: return new IDContinue(data);
			case 22: return new RIDContinue();

			case 23: return new IDvSetSetupTCP(data);
			case 24: return new RIDvSetSetupTCP(data);

			case 25: return new IDvGetSetupTCP();
			case 26: return new RIDvGetSetupTCP(data);
			case 27: return new IDvGetUID();
			case 28: return new RIDvGetUID(data);
				
			case 29: return new IDvAlwaysLive(data);
			case 30: return new RIDvAlwaysLive();

			case 33: return new IDvDispClear(data);
			case 34: return new RIDvDispClear(data);
			case 35: return new IDvShowText(data);
			case 36: return new RIDvShowText(data);
			case 37: return new IDvShowImg(data);
			case 38: return new RIDvShowImg();

			case 39: return new IDbSetTimeExhib(data);
			case 40: return new RIDbSetTimeExhib(data);
			case 41: return new IDvGetTimeExhib();
			case 42: return new RIDvGetTimeExhib(data);

			case 43: return new IDGoADV();
			case 44: return new RIDGoADV(data);
			case 45: return new IDStopADV();
			case 46: return new RIDStopADV(data);

			case 49: return new IDvSetEnableKey(data);
			case 50: return new RIDvSetEnableKey(data);
			case 51: return new IDbGetEnableKey();
			case 52: return new RIDbGetEnableKey(data);

			case 65: return new IDvSetLEC(data);
			case 66: return new RIDvSetLEC(data);
			case 67: return new IDbGetLEC();
			case 68: return new RIDbGetLEC(data);

			case 89: return new IDbReadScanner(data);
			case 90: return new RIDbReadScanner();

			case 100: return new RIDvSendFile(data);

			case 101: return new IDvDeleteADV();
			case 102: return new RIDvDeleteADV(data);
			case 103: return new IDvDeletePreImg();
			case 104: return new RIDvDeletePreImg(data);

			case 117: return new IDReloadADV();
			case 118: return new RIDReloadADV(data);
			case 119: return new IDReloadPreImg();
			case 120: return new RIDReloadPreImg(data);

			case 122: return new RIDRestart(data);
				
			case 129: return new IDvShowFrame(data);
			case 130: return new RIDvShowFrame();
			// Ids 151 to 154 mean different things by terminal type. For TC_504, 151 and 152 build
			// the get-setup Wi-Fi classes and 153 and 154 the set-setup ones. For any other type
			// the roles are swapped. The terminal type must therefore be set before such frames
			// arrive.
			case 151: 
				if ((getTerminalType()!=null)&&(getTerminalType()==TerminalType.TC_504)){
					return new IDvGetSetupWiFiTc504();
				}else{
					return new IDvSetSetupWiFi(data);
				}
			case 152:
				if ((getTerminalType()!=null)&&(getTerminalType()==TerminalType.TC_504)){
					return new RIDvGetSetupWiFiTc504(data);
				}else{
					return new RIDvSetSetupWiFi(data);
				}
			case 153: 
				if ((getTerminalType()!=null)&&(getTerminalType()==TerminalType.TC_504)){
					return new IDvSetSetupWiFiTc504(data);
				}else{
					return new IDvGetSetupWiFi();
				}
			case 154:
				if ((getTerminalType()!=null)&&(getTerminalType()==TerminalType.TC_504)){
					return new RIDvSetSetupWiFiTc504(data);
				}else{
					return new RIDvGetSetupWiFi(data);
				}
			
			case 167: return new RIDShowLocalMedia(data);
			case 168: return new IDSetSensor(data);
			case 169: return new RIDSetSensor(data);
			case 171: return new RIDGetSensorStatus(data);
			case 173: return new RIDSetAudio(data);
			case 175: return new RIDGetAudioStatus(data);
			case 177: return new RIDSetVolume(data);
			case 179: return new RIDGetVolume(data);
			case 181: return new RIDSetBrightness(data);
			case 183: return new RIDGetBrightness(data);
			case 185: return new RIDDeleteLocalMedia(data);
			case 186: return new IDCleanInternalMem();
			case 187: return new RIDCleanInternalMem(data);
			case 188: return new IDCleanExternalMem();
			case 189: return new RIDCleanExternalMem(data);

			case 209: return new RIDvPlayAudio(data);
			case 210: return new IDSetAudioQuery(data);
			case 211: return new RIDSetAudioQuery(data);
			case 212: return new IDGetAudioQuery();
			case 213: return new RIDGetAudioQuery(data);
			case 214: return new IDQueryProcessFailure();
			case 216: return new IDGetVersion();
			case 217: return new RIDGetVersion(data);
			case 218: return new IDGetMACAddress();
			case 219: return new RIDGetMACAddress(data);

			default: return new TcUnknownCommand(id, data);
		}
	}
	
	/**
	 * Called after each chunk of an incoming file is written, with the progress as a percentage
	 * from 0 to 100. The default does nothing; a subclass can override it to report progress.
	 */
	protected void onPartialFileReceive(String filepath,
			double percentageComplete, int originalTotalFileSizeInBytes) {		
	}

	/**
	 * Called from canBuild when a file transfer ends, either with the finished file or with a
	 * name-only response when the terminal reports a zero length. The default does nothing.
	 */
	protected void onFileReceived(RIDvRecvFile response) {
	}
	
	/**
	 * Collects id 98 payloads, which hold a 128-byte NUL-terminated name, a 4-byte file length,
	 * then the file content. The content is appended to a file in a temporary directory over as
	 * many calls as it takes to arrive.
	 */
	private class TcFileReceiver {

		private static final int ARG_FILENAME_SIZE = 128;

		GenericTc terminal;

		/**
		 * While null, the next call must pick and prepare the target file. Its length on disk also
		 * counts how many content bytes have been written so far.
		 */
		private File currentOutputFile;
		private File folder;
		private String filename;
		private boolean fileNotFound;

		private TcFileReceiver() {
			this.currentOutputFile = null;
			this.folder = null;
			this.filename = null;
			this.fileNotFound = true;
		}

		/**
		 * Clearing filename makes the next call parse a new name and length header; fileNotFound
		 * is left as it was.
		 */
		private void reset() {
			this.currentOutputFile = null;
			// folder is kept for the next file
			this.filename = null;
		}

		/**
		 * Returns null while the transfer is still incomplete. It returns a response only when the
		 * file is finished or the terminal reports a zero length.
		 */
		public RIDvRecvFile checkFileComplete(int dataLength, DataBuffer dataBuffer) {
			if (filename == null) {
				// The 128-byte name and the 4-byte length are only consumed once both are
				// available. Partial names stay in the buffer.
				if (dataBuffer.available() < ARG_FILENAME_SIZE + 4) {
					return null; // waiting additional data (file length not loaded) 
				}
				// From here on, can NOT check available again to return null for missing data because resources are already loaded.
				filename = Util.getNullTerminatedString(dataBuffer.readBytes(ARG_FILENAME_SIZE));
				// This length is read without the builder's byte order argument. Apart from the
				// zero check below, it plays no part in sizing; the frame length decides how many
				// bytes are written.
				int fileLength = dataBuffer.readInt();

				fileNotFound = (fileLength == 0);

				if(fileNotFound){
					RIDvRecvFile response = new RIDvRecvFile(filename);
					reset();
					return response;
				}
			}

			// The folder is chosen once and reused for later files; it is chosen again only if it
			// no longer exists. Names ending in .conf or .ini go to the temporary config
			// directory, and all other names go to the media directory.
			if (currentOutputFile == null) {
				FileUtilities fileUtils = FileUtilities.getInstance();
				if (folder != null && !folder.exists()) {
					try {
						if (filename.endsWith(".conf") || filename.endsWith(".ini")) {
							folder = fileUtils.getTemporaryConfigDir();
						} else {
							folder = fileUtils.getTemporaryMediaDir();
						}
					}
					catch (IllegalStateException illegalStateException) {
						folder = null;
						throw new RuntimeException(J18N.tr("Couldn't create temporary folder to receive files"));
					}
				}
				if (folder == null) {
					if (filename.endsWith(".conf") || filename.endsWith(".ini")) {
						folder = fileUtils.getTemporaryConfigDir();
					} else {
						folder = fileUtils.getTemporaryMediaDir();
					}
				}
				try {
					// Only the last part of the name the terminal sends is used, so the file lands
					// inside the chosen folder. An existing file of that name is deleted first,
					// because writes below append to it.
					currentOutputFile = new File(folder.getCanonicalPath() + "/" + Util.getFilenameFromCompletePath(filename)); 				
					if (currentOutputFile.exists()) {
						if (!currentOutputFile.delete()) {
							throw new RuntimeException("Cannot delete " + currentOutputFile.getAbsolutePath());
						}
					}
				} catch (IOException ex) {
					throw new RuntimeException(ex);
				}

			}

			FileOutputStream fos = null;
			// The frame length also counts the 128-byte name and the 4-byte length field. For
			// example, a dataLength of 1132 gives a fileSize of 1000.
			int fileSize = dataLength - (4 + ARG_FILENAME_SIZE);
			if (fileSize < 0) {
				throw new RuntimeException("Bad file data length: " + dataLength);
			}
			// What is left is worked out from the bytes already on disk. With 600 of 1000 written,
			// remaining is 400. If only 250 bytes are available, this call writes 250 and returns
			// null, and the next call writes the last 150.
			int remaining = (int) (fileSize - currentOutputFile.length());
			// Capping at remaining leaves any bytes of the next frame in the buffer for the header
			// parser.
			int bytesToRead = Math.min(dataBuffer.available(), remaining);
			try {
				// Opened in append mode and closed on each call, so content written by earlier
				// calls is kept and nothing stays open between them.
				fos = new FileOutputStream(currentOutputFile, true);
				fos.write(dataBuffer.readBytes(bytesToRead));
				fos.close();
				fos = null;

				// Example: 600 bytes on disk out of a fileSize of 1000 gives a progress of 60.0.
				double progress = ((double) currentOutputFile.length() / fileSize) * 100;
				onPartialFileReceive(filename, progress, fileSize);
				
				// The file is complete only when this call wrote exactly the bytes that were still
				// missing. The receiver is then reset for the next file while the folder is kept.
				if (bytesToRead == remaining) {
					RIDvRecvFile response = new RIDvRecvFile(filename, currentOutputFile);
					reset();
					return response;
				}
				else {
					return null; //indicating pending file reception
				}
			}
			catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}


	}
	
}
