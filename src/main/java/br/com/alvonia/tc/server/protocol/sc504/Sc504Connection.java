/*
 * Drives an SC504 terminal connection that allows at most one outstanding request. writeRequest
 * sends a request and sets the enqueue flag, and later requests wait in requestQueue. Reading a
 * response schedules, on the event loop, a clearing of that flag, which sends the next queued
 * request. Responses may only be written after a request has been read from the peer, unless
 * lenient mode is on; lenient mode also lets requests bypass the queue. File uploads run on their
 * own thread, which pauses the live timer and lenient mode, writes a header, the destination path
 * and the file in 4096-byte chunks, and reports progress on the AWT event dispatch thread.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDRestart;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvLive;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSendFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvRecvFile;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.CommandBuilder;
import br.org.mivenia.event.comm.DataBuffer;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Sc504Connection extends AbstractTcConnection {
    /**
     * Callbacks for one file upload, all delivered on the AWT event dispatch thread: called
     * directly when the sending thread already is that thread, and queued with invokeLater
     * otherwise.
     */
    public interface FileSendListener {
        /**
         * progress starts at 0.0, reported after the header is written, and reaches 1.0 after the
         * last chunk; filesize is the source length cast to int.
         */
        void onSendProgress(Sc504Connection connection, String destPath, File srcFile, double progress, int filesize);
        void onSendComplete(Sc504Connection connection, String destPath, File srcFile);
        void onError(Sc504Connection connection, String destPath, File srcFile, Throwable t);

        /**
         * Empty implementations, so a caller overrides only the callbacks it needs.
         */
        class FileSendAdapter implements FileSendListener {

            @Override
            public void onSendProgress(Sc504Connection connection, String destPath, File srcFile, double progress, int filesize) {

            }

            @Override
            public void onSendComplete(Sc504Connection connection, String destPath, File srcFile) {

            }

            @Override
            public void onError(Sc504Connection connection, String destPath, File srcFile, Throwable t) {
            }
        }
    }

    /**
     * Carries an upload through writeRequest and requestQueue like an ordinary request;
     * writeRequest checks for it before the cast to Command and hands it to the sending thread
     * instead.
     */
    private static class IDvSendFileWrapper implements Tc504Command.Tc504Request {
        private final IDvSendFile cmd;
        /**
         * May be null; every callback path checks for null before calling it.
         */
        private final FileSendListener listener;

        public IDvSendFileWrapper(IDvSendFile cmd, FileSendListener listener) {
            this.cmd = cmd;
            this.listener = listener;
        }

        public IDvSendFile getCmd() {
            return this.cmd;
        }

        public FileSendListener getListener() {
            return this.listener;
        }
    }

    public interface FileReceiveListener {
        void onFileReceived(Sc504Connection connection, RIDvRecvFile receivedFile);
        void onReceivingFile(Sc504Connection connection, String filepath, double progress, int filesize);

        class FileReceiveAdapter implements FileReceiveListener {

            @Override
            public void onFileReceived(Sc504Connection connection, RIDvRecvFile receivedFile) {

            }

            @Override
            public void onReceivingFile(Sc504Connection connection, String filepath, double progress, int filesize) {
            }
        }
    }

    /**
     * Listeners of this connection only; notifications reach these first and then the shared
     * ListenerGroup ones.
     */
    private final List<FileReceiveListener> fileReceiveListeners = new LinkedList<>();
    /**
     * Requests held back while one awaits its response, sent first in, first out by
     * processRequestQueue.
     */
    private final List<Tc504Command.Tc504Request> requestQueue = new LinkedList<>();
    /**
     * Parses incoming data; its two callbacks route completed and partial file transfers to this
     * connection's listeners.
     */
    private final Sc504CommandBuilder commandBuilder = new Sc504CommandBuilder() {
        @Override
        protected void onFileReceived(RIDvRecvFile response) {
            notifyFileReceived(response);
        }

        @Override
        protected void onPartialFileReceive(String filepath, double progress, int filesize) {
            notifyPartialFile(filepath, progress, filesize);
        }
    };

    /**
     * True while a request is outstanding; volatile because callers, the event loop and the
     * file-sending thread all read and write it.
     */
    private volatile boolean enqueueRequest = false;
    /**
     * True until a request arrives from the peer; writeResponse refuses to send while it is set,
     * and sending a response sets it again, so each received request allows one response.
     */
    private volatile boolean throwOnResponse = true;
    /**
     * When set, writeRequest sends immediately without queuing, and writeResponse skips its check.
     */
    private volatile boolean lenient = false;

    public Sc504Connection(EventLoop eventLoop) {
        super(eventLoop);
        // Assigns the SC504 terminal implementation before anything is read or written.
        setTerminal(new Sc504TC());
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return this.lenient;
    }

    /**
     * Passes the file through onCommandRead first, so that as a response it releases the next
     * queued request, then tells this connection's listeners and then the shared ones.
     */
    private void notifyFileReceived(RIDvRecvFile response) {
        this.onCommandRead(response);
        for (FileReceiveListener listener : this.fileReceiveListeners) {
            listener.onFileReceived(this, response);
        }

        for (FileReceiveListener listener : ListenerGroup.getInstance().getAllFileReceiveListeners()) {
            listener.onFileReceived(this, response);
        }
    }

    /**
     * Progress updates are not commands, so unlike notifyFileReceived this skips onCommandRead and
     * goes straight to both listener groups.
     */
    private void notifyPartialFile(String filepath, double progress, int filesize) {
        for (FileReceiveListener listener : this.fileReceiveListeners) {
            listener.onReceivingFile(this, filepath, progress, filesize);
        }
        for (FileReceiveListener listener : ListenerGroup.getInstance().getAllFileReceiveListeners()) {
            listener.onReceivingFile(this, filepath, progress, filesize);
        }
    }

    /**
     * Skips a listener already present by equals, so each one is notified once per event.
     */
    public void registerListener(FileReceiveListener listener) {
        if (!this.fileReceiveListeners.contains(listener)) {
            this.fileReceiveListeners.add(listener);
        }
    }

    public void unregisterListener(FileReceiveListener listener) {
        if (this.fileReceiveListeners.contains(listener)) {
            this.fileReceiveListeners.remove(listener);
        }
    }

    /**
     * Uploads are paced like other requests, either sent now or queued until the outstanding
     * response arrives.
     */
    public void sendFile(IDvSendFile command, FileSendListener listener) {
        this.writeRequest(new IDvSendFileWrapper(command, listener));
    }

    private boolean requestShouldBeQueued() {
        return this.enqueueRequest;
    }

    /**
     * Acts only when the value changes. Each request sent while the queue drains sets the flag
     * again, so one queued request goes out per clearing.
     */
    public final void setRequestEnqueue(boolean enqueue) {
        if (!Objects.equals(this.enqueueRequest, enqueue)) {
            this.enqueueRequest = enqueue;
            if (!enqueue) // we may have some request queued
            {
                this.processRequestQueue();
            }
        }
    }

    /**
     * Sends at once when lenient or when nothing is outstanding, marking a request as outstanding;
     * otherwise appends it to the queue.
     */
    public void writeRequest(Tc504Command.Tc504Request request) {
        if (this.isLenient() || !this.requestShouldBeQueued()) {
            // Set before sending so that requests made meanwhile queue up; it is cleared again
            // when the response is read.
            this.setRequestEnqueue(true);
            if (request instanceof IDvSendFileWrapper) {
                final IDvSendFileWrapper wrapper = (IDvSendFileWrapper) request;
                // Both states are captured so the thread can restore them after the transfer or an
                // abort.
                final boolean wasLenient = this.isLenient();
                final boolean liveTimerWasActive = this.isLiveTimerActive();
                // Paused during the transfer; otherwise checkLive could write IDvLive requests
                // while chunks are being written.
                if (liveTimerWasActive) {
                    this.enableLiveTimer(false);
                }

                if (wasLenient) {
                    this.setLenient(false); // strict mode while the file is being sent, restored afterwards
                }
                Thread t = new Thread(new Runnable() {
                    private static final int CHUNK_SIZE = 4096;
                    private FileInputStream fis;
                    private byte[] buffer;
                    // Bytes still to read; read() decrements it before reading, so it already
                    // excludes the chunk in hand.
                    private long remainingBytes;

                    private void notifyListenerAboutSendProgress(final FileSendListener listener, final String destPath, final File srcFile, final double progress, final int fileSize) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onSendProgress(Sc504Connection.this, destPath, srcFile, progress, fileSize);
                                }

                            }
                        };
                        // Runs inline when already on the dispatch thread and posts to it
                        // otherwise, so the listener always runs on that thread.
                        if (EventQueue.isDispatchThread()) {
                            runnable.run();
                        } else {
                            EventQueue.invokeLater(runnable);
                        }

                    }

                    private void notifyListenerAboutSendComplete(final FileSendListener listener, final String destPath, final File srcFile) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onSendComplete(Sc504Connection.this, destPath, srcFile);
                                }

                            }
                        };
                        if (EventQueue.isDispatchThread()) {
                            runnable.run();
                        } else {
                            EventQueue.invokeLater(runnable);
                        }

                    }

                    private void notifyListenerAboutSendError(final FileSendListener listener, final String destPath, final File srcFile, final Throwable error) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onError(Sc504Connection.this, destPath, srcFile, error);
                                }

                            }
                        };
                        if (EventQueue.isDispatchThread()) {
                            runnable.run();
                        } else {
                            EventQueue.invokeLater(runnable);
                        }

                    }

                    // Restores the live timer and lenient mode, releases request sending on the
                    // event loop as onCommandRead does, and reports the error; it is called only
                    // before any byte has been written.
                    private void abortSend(String destPath, File srcFile, Throwable error) {
                        if (liveTimerWasActive) {
                            Sc504Connection.this.enableLiveTimer(true);
                        }
                        if (wasLenient) {
                            Sc504Connection.this.setLenient(true);
                        }
                        Sc504Connection.this.getEventLoop().invokeLater(new Runnable() {
                            public void run() {
                                Sc504Connection.this.setRequestEnqueue(false);
                            }
                        });
                        this.notifyListenerAboutSendError(wrapper.getListener(), destPath, srcFile, error);
                    }

                    // Allocates a buffer of min(CHUNK_SIZE, remainingBytes) and fills it from the
                    // file; with 10000 bytes left, the buffer sizes are 4096, 4096 and 1808.
                    private byte[] read() throws IOException {
                        if (this.remainingBytes > CHUNK_SIZE) {
                            this.buffer = new byte[CHUNK_SIZE];
                            this.remainingBytes -= CHUNK_SIZE;
                        } else {
                            this.buffer = new byte[(int) this.remainingBytes];
                            this.remainingBytes = 0L;
                        }

                        if (this.fis.read(this.buffer) == -1) {
                            throw new IOException("EOF reached while trying to read the whole file");
                        } else {
                            return this.buffer;
                        }
                    }

                    public void run() {
                        File srcFile = wrapper.getCmd().getFile();
                        String destPath = wrapper.getCmd().getDestPath();
                        // File.length() gives 0 for a missing file, which is rejected just below;
                        // for existing files, fileSize is the int-cast length.
                        int fileSize = (int) srcFile.length();
                        this.remainingBytes = (long) fileSize;
                        if (!srcFile.exists()) {
                            // Reported to the listener as an error after the live timer, lenient
                            // mode and request sending are restored.
                            this.abortSend(destPath, srcFile, new RuntimeException("File " + srcFile.getName() + " doesn't exists"));
                            return;
                        } else {
                            DataBuffer dataBuffer = new DataBuffer();
                            // The frame is the command header followed by the destination path
                            // field, written before any file bytes.
                            byte[] sendFileHeader = wrapper.getCmd().getHeader();
                            dataBuffer.put(sendFileHeader);
                            // Compares the byte count in the platform default charset: a shorter
                            // path is written with the field size passed along, a path of exactly
                            // ARG_FILENAME_SIZE bytes is written as is, and a longer one aborts
                            // the send.
                            if (destPath.getBytes().length < IDvSendFile.ARG_FILENAME_SIZE) {
                                dataBuffer.putString(destPath, IDvSendFile.ARG_FILENAME_SIZE);
                            } else {
                                if (destPath.getBytes().length > IDvSendFile.ARG_FILENAME_SIZE) {
                                    this.abortSend(destPath, srcFile, new RuntimeException(String.format("Error: filename length > %d bytes", IDvSendFile.ARG_FILENAME_SIZE)));
                                    return;
                                }
                                dataBuffer.putString(destPath);
                            }

                            // Keeps the flag set for the whole transfer; with lenient mode off,
                            // requests made on other threads queue instead of mixing with the
                            // chunks.
                            Sc504Connection.this.setRequestEnqueue(true);
                            FileSendListener listener = wrapper.getListener();
                            boolean sent = false;

                            try {
                                FileInputStream fis = new FileInputStream(srcFile);
                                // Mirrors try-with-resources: an error from close is added as
                                // suppressed to the first error instead of replacing it.
                                Throwable primaryError = null;

                                try {
                                    this.fis = fis;
                                    // Header and path go out in one write; progress 0.0 is
                                    // reported even for an empty file.
                                    Sc504Connection.this.write(dataBuffer.readBytes());
                                    if (listener != null) {
                                        this.notifyListenerAboutSendProgress(listener, destPath, srcFile, 0.0D, fileSize);
                                    }

                                    // An empty file skips the loop, so its listener sees 0.0
                                    // followed by completion.
                                    while (this.remainingBytes != 0L) {
                                        byte[] chunk = this.read();
                                        // A failed write ends the transfer with an error, so the
                                        // listener gets onError and no onSendComplete below.
                                        if (!Sc504Connection.this.write(chunk)) {
                                            throw new IOException("Failed to write file chunk");
                                        }

                                        // Fraction of the file already written; for a 10000-byte
                                        // file the reports are 0.4096, 0.8192 and 1.0.
                                        double progress = (double) ((long) fileSize - this.remainingBytes) / (double) fileSize;
                                        if (listener != null) {
                                            this.notifyListenerAboutSendProgress(listener, destPath, srcFile, progress, fileSize);
                                        }
                                    }
                                    sent = true;
                                } catch (Throwable error) {
                                    primaryError = error;
                                    throw error;
                                } finally {
                                    if (fis != null) {
                                        if (primaryError != null) {
                                            try {
                                                fis.close();
                                            } catch (Throwable closeError) {
                                                primaryError.addSuppressed(closeError);
                                            }
                                        } else {
                                            fis.close();
                                        }
                                    }

                                }
                            } catch (IOException ex) {
                                // An IOException from opening, reading, writing or closing the
                                // file ends up here as onError.
                                if (listener != null) {
                                    this.notifyListenerAboutSendError(listener, destPath, srcFile, ex);
                                }
                            }

                            // Restored after success or an IOException; request sending stays
                            // blocked until the terminal's response is read.
                            if (liveTimerWasActive) {
                                Sc504Connection.this.enableLiveTimer(true);
                            }

                            if (wasLenient) {
                                Sc504Connection.this.setLenient(true);
                            }

                            // onSendComplete is sent only when the whole file was written.
                            if (sent && listener != null) {
                                this.notifyListenerAboutSendComplete(listener, destPath, srcFile);
                            }

                        }
                    }
                });
                // Returns at once; the caller learns the outcome only through the listener.
                t.start();
            } else {
                // Any other request is written directly by the base class.
                super.writeCommand((Command) request);
            }
        } else {
            // Left for processRequestQueue to send once the outstanding response arrives.
            this.requestQueue.add(request);
        }

    }

    private boolean throwOnResponse() {
        return this.throwOnResponse;
    }

    public final void setThrowOnResponse(boolean throwOnResponse) {
        this.throwOnResponse = throwOnResponse;
    }

    /**
     * Throws when not lenient and no request has been read since the last response was written.
     */
    public void writeResponse(Tc504Command.Tc504Response response) throws IllegalStateException {
        if (!this.isLenient() && this.throwOnResponse()) {
            throw new IllegalStateException("Cannot send a response without a previously sent request");
        } else {
            super.writeCommand((Command) response);
            // Re-arms the check, so a second response to the same request is refused.
            this.setThrowOnResponse(true);
        }
    }

    /**
     * Stops as soon as the flag is set again, which the first writeRequest does, so normally one
     * request leaves per call and the rest wait for the next response.
     */
    private void processRequestQueue() {
        while (!this.requestQueue.isEmpty()) {
            if (this.requestShouldBeQueued()) {
                return;
            }

            Tc504Command.Tc504Request request = this.requestQueue.remove(0);
            this.writeRequest(request);
        }

    }

    protected void onCommandRead(final Command command) {
        // Keeps the builder's terminal type in step with the connection while it is TC_504, before
        // the command is handled.
        if (getTerminalType() == TerminalType.TC_504) {
            commandBuilder.setTerminalType(this.getTerminalType());
        }

        if (command instanceof Tc504Command) {
            Tc504Command tcCommand = (Tc504Command) command;
            if (tcCommand instanceof Tc504Command.Tc504Response) {
                super.onCommandRead(command);
                if (!this.isLenient() || !this.requestQueue.isEmpty()) {
                    // Re-enables sending on the event loop rather than inline, so the response is
                    // fully handled by super.onCommandRead before queued requests are written. In
                    // lenient mode the flag is left alone unless requests are waiting in the
                    // queue, since writeRequest ignores it.
                    Runnable allowRequestSendRunnable = new Runnable() {
                        public void run() {
                            Sc504Connection.this.setRequestEnqueue(false);
                        }
                    };
                    this.getEventLoop().invokeLater(allowRequestSendRunnable);
                }
            } else {
                // A request from the peer permits one response; the flag is cleared before the
                // base class handles the request, so a reply written during that handling is
                // accepted.
                this.setThrowOnResponse(false);
                super.onCommandRead(command);
            }
        } else {
            super.onCommandRead(command);
        }

    }

    /**
     * Routes responses to writeResponse and requests to writeRequest; returns true even when a
     * request was only queued, and throws for any other command type.
     */
    public final boolean writeCommand(Command command) {
        if (command instanceof Tc504Command) {
            Tc504Command tcCommand = (Tc504Command) command;
            if (tcCommand instanceof Tc504Command.Tc504Response) {
                this.writeResponse((Tc504Command.Tc504Response) tcCommand);
            } else {
                if (!(tcCommand instanceof Tc504Command.Tc504Request)) {
                    throw new IllegalArgumentException("Unsupported command type: " + command.getClass().getName());
                }

                this.writeRequest((Tc504Command.Tc504Request) tcCommand);
            }

            return true;
        } else {
            throw new IllegalArgumentException("Unsupported command type: " + command.getClass().getName());
        }
    }

    protected CommandBuilder getCommandBuilder() {
        return this.commandBuilder;
    }

    protected void checkLive() {
        // The live check is an ordinary request, so unless lenient mode is on it waits in the
        // queue while a response is outstanding.
        this.writeCommand(new IDvLive());
    }

    public void sendRestartTerminal() {
        IDRestart command = new IDRestart();
        // Sent through writeCommand, so it is paced like any other request.
        this.writeCommand(command);
    }

    protected void onOpen() {
        // A newly opened connection starts with sending allowed and responses refused until a
        // request is read; the fields are set directly, so queued requests are not drained here.
        super.onOpen();
        this.enqueueRequest = false;
        this.throwOnResponse = true;
    }
}
