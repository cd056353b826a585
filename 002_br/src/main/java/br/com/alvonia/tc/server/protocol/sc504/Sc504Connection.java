/*
 * Runs the SC504 terminal link over a TcConnection and keeps at most one outgoing request in
 * flight. writeRequest sets enqueueRequest and parks later requests in requestQueue; when
 * onCommandRead sees a response, it clears the flag on the event loop, which sends the next queued
 * request. Responses are gated the other way: writeResponse throws until an incoming request has
 * been read, then re-arms the gate. File uploads wrapped by sendFile run on their own thread,
 * reporting progress on the AWT event thread, while file downloads arrive through the command
 * builder and fan out to per-connection and global receive listeners.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.ListenerGroup;
import br.com.alvonia.tc.server.protocol.TcConnection;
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

public class Sc504Connection extends TcConnection {
    /**
     * Callbacks for incoming file transfers; each event goes first to this connection's listeners
     * and then to the global ListenerGroup ones.
     */
    public static interface FileReceiveListener {
        public void onFileReceived(Sc504Connection params, RIDvRecvFile command);

        public void onReceivingFile(Sc504Connection params, String filepath, double progress, int filesize);

        /**
         * No-op base so a listener can override only the callback it needs.
         */
        public static class FileReceiveAdapter implements FileReceiveListener {

            public void onFileReceived(Sc504Connection params, RIDvRecvFile command) {

            }

            public void onReceivingFile(Sc504Connection params, String filepath, double progress, int filesize) {

            }
        }
    }

    /**
     * Callbacks for an upload started by sendFile, delivered on the AWT event dispatch thread.
     */
    public static interface FileSendListener {
        public void onSendProgress(Sc504Connection params, String destPath, File file, double progress, int filesize);

        public void onSendComplete(Sc504Connection params, String destPath, File file);

        public void onError(Sc504Connection params, String destPath, File file, Throwable error);

        public static class FileSendAdapter implements FileSendListener {

            public void onSendProgress(Sc504Connection params, String destPath, File file, double progress, int filesize) {

            }

            public void onSendComplete(Sc504Connection params, String destPath, File file) {

            }

            public void onError(Sc504Connection params, String destPath, File file, Throwable error) {

            }
        }
    }

    /**
     * Pairs an upload command with its listener so it can wait in requestQueue like any request;
     * writeRequest recognises it by type and runs the threaded upload instead of writeCommand.
     */
    private static class IDvSendFileWrapper implements Tc504Command.Tc504Request {
        private final IDvSendFile cmd;
        private final FileSendListener listener;

        public IDvSendFileWrapper(IDvSendFile cmd, FileSendListener listener) {
            this.cmd = cmd;
            this.listener = listener;
        }

        public IDvSendFile getCmd() {
            return cmd;
        }

        public FileSendListener getListener() {
            return listener;
        }
    }

    /**
     * Per-connection receive listeners; registerListener keeps them free of duplicates by equals.
     */
    private final List<FileReceiveListener> fileReceiveListeners = new LinkedList<FileReceiveListener>();
    /**
     * Requests held back while another request awaits its response; __processRequestQueue drains
     * them from the front in FIFO order.
     */
    private final List<Tc504Command.Tc504Request> requestQueue = new LinkedList<Tc504Command.Tc504Request>();
    /**
     * Command builder whose file hooks route back into this connection, so received and partial
     * files reach both command listeners and receive listeners.
     */
    private final Sc504CommandBuilder commandBuilder = new Sc504CommandBuilder() {
        @Override
        protected void onFileReceived(RIDvRecvFile response) {
            Sc504Connection.this.__notifyFileReceived(response);
        }

        @Override
        protected void onPartialFileReceive(String filepath, double progress, int filesize) {
            Sc504Connection.this.__notifyPartialFile(filepath, progress, filesize);
        }
    };

    /**
     * True while a request is outstanding; while set and not lenient, writeRequest queues instead
     * of writing.
     */
    private volatile boolean enqueueRequest = false;
    /**
     * True until an incoming request is read; while set and not lenient, writeResponse throws.
     */
    private volatile boolean throwOnResponse = true;

    private volatile boolean lenient = false;

    /**
     * Every connection starts with an Sc504TC terminal.
     */
    public Sc504Connection(EventLoop eventLoop) {
        super(eventLoop);
        setTerminal(new Sc504TC());
    }

    /**
     * When <b>lenient</b> flags are set, this <code>TcConnection</code> allows you to send request commands
     * concurrently and it does not throw an <code>IllegalStateException</code> when send a response command without
     * have had sent a previous request.
     *
     * @param lenient the value of the <b>lenient</b> flag.
     */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return lenient;
    }

    /**
     * Goes through this class's onCommandRead first, so the builder's result gets the same request
     * and response handling as any other read command before the receive listeners run.
     */
    private void __notifyFileReceived(RIDvRecvFile response) {
        // first notify command listeners
        onCommandRead(response);

        // then notify file receive listeners
        for (FileReceiveListener l : fileReceiveListeners) {
            l.onFileReceived(this, response);
        }

        for (FileReceiveListener l : ListenerGroup.getInstance().getAllFileReceiveListeners()) {
            l.onFileReceived(this, response);
        }
    }

    /**
     * Progress is passed on unchanged and not routed through onCommandRead, since no command
     * exists yet.
     */
    private void __notifyPartialFile(String filepath, double progress, int filesize) {
        for (FileReceiveListener l : fileReceiveListeners) {
            l.onReceivingFile(this, filepath, progress, filesize);
        }

        for (FileReceiveListener l : ListenerGroup.getInstance().getAllFileReceiveListeners()) {
            l.onReceivingFile(this, filepath, progress, filesize);
        }
    }

    public void registerListener(FileReceiveListener listener) {
        if (!fileReceiveListeners.contains(listener)) {
            fileReceiveListeners.add(listener);
        }
    }

    /**
     * Removes one matching listener by equals; an unknown listener is ignored.
     */
    public void unregisterListener(FileReceiveListener listener) {
        if (fileReceiveListeners.contains(listener)) {
            fileReceiveListeners.remove(listener);
        }
    }

    /**
     * The upload is queued behind an outstanding request like any other request, and its thread
     * starts only when the wrapper reaches writeRequest unblocked.
     */
    public void sendFile(IDvSendFile command, FileSendListener listener) {
        writeRequest(new IDvSendFileWrapper(command, listener));
    }

    private boolean __requestShouldBeQueued() {
        return enqueueRequest;
    }

    /**
     * Objects.equals makes repeated calls with the same value no-ops, so only a true-to-false
     * change triggers a flush.
     */
    public final void setRequestEnqueue(boolean enqueue) {
        // when queueing gets disabled, flush the pending requests
        if (!Objects.equals(enqueueRequest, enqueue)) {
            enqueueRequest = enqueue;
            if (!enqueue) {
                __processRequestQueue();
            }
        }
    }

    public void writeRequest(Tc504Command.Tc504Request request) {
        // to be thread safe, this connection will wait for a return of a request and do not send
        // any other request or response
        if (!isLenient() && __requestShouldBeQueued()) {
            // Held until a response clears enqueueRequest; the caller gets no signal that the
            // write was deferred.
            requestQueue.add(request);
            return;
        }

        // Marks this request as outstanding even in lenient mode, so non-lenient callers queue
        // behind it.
        setRequestEnqueue(true);

        if (request instanceof IDvSendFileWrapper) {
            final IDvSendFileWrapper wrapper = IDvSendFileWrapper.class.cast(request);

            // Captured before the upload switches both off, so __fail and the end of run restore
            // only what was on before.
            final boolean wasLenient = isLenient();
            final boolean liveTimerWasActive = isLiveTimerActive();

            if (liveTimerWasActive) {
                enableLiveTimer(false);
            }
            if (wasLenient) {
                // With lenient off during the transfer, other callers' requests queue and
                // unsolicited responses throw, so nothing else is written between file chunks.
                setLenient(false);
            }

            Thread t = new Thread(new Runnable() {
                // Chunk size for the file body; a 10000-byte file goes out as 4096, 4096 and 1808
                // bytes.
                private static final int CHUNK_SIZE = 4096;
                private FileInputStream fis;
                private byte[] buffer;
                private long remainingBytes;

                // Each of the three notify helpers runs the callback directly on the event
                // dispatch thread and otherwise posts it with invokeLater; since the upload runs
                // on its own thread, callbacks are posted in FIFO order, and the completion
                // callback follows the last progress callback.
                private void __notifyListenerAboutSendProgress(final FileSendListener listener, final String destPath,
                                                               final File srcFile, final double progress, final int fileSize) {
                    final Runnable runnable = new Runnable() {

                        public void run() {
                            if (listener != null) {
                                listener.onSendProgress(Sc504Connection.this, destPath, srcFile, progress, fileSize);
                            }
                        }
                    };

                    if (EventQueue.isDispatchThread()) {
                        runnable.run();
                    } else {
                        EventQueue.invokeLater(runnable);
                    }
                }

                private void __notifyListenerAboutSendComplete(final FileSendListener listener, final String destPath,
                                                               final File srcFile) {
                    final Runnable runnable = new Runnable() {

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

                private void __notifyListenerAboutSendError(final FileSendListener listener, final String destPath,
                                                            final File srcFile, final Throwable error) {
                    final Runnable runnable = new Runnable() {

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

                // Reports the error, restores the live timer and lenient flag, and releases the
                // request gate on the event loop so queued requests can proceed.
                private void __fail(final String destPath, final File srcFile, final Throwable error) {
                    __notifyListenerAboutSendError(wrapper.getListener(), destPath, srcFile, error);
                    if (liveTimerWasActive) {
                        enableLiveTimer(true);
                    }
                    if (wasLenient) {
                        setLenient(true);
                    }
                    getEventLoop().invokeLater(new Runnable() {
                        public void run() {
                            setRequestEnqueue(false);
                        }
                    });
                }

                // Sizes the buffer to min(CHUNK_SIZE, remainingBytes) and decrements
                // remainingBytes by that size before reading, so the send loop ends once the
                // counted bytes reach zero.
                private byte[] __read() throws IOException {
                    if (remainingBytes > CHUNK_SIZE) {
                        buffer = new byte[CHUNK_SIZE];
                        remainingBytes -= CHUNK_SIZE;
                    } else {
                        buffer = new byte[(int) remainingBytes];
                        remainingBytes = 0;
                    }

                    int r = fis.read(buffer);
                    if (r == -1) {
                        throw new IOException("EOF reached while trying to read the whole file");
                    }

                    return buffer;
                }

                // Sends the header, then the destination path field, then the file body in chunks,
                // reporting progress after each one.
                public void run() {
                    final File srcFile = wrapper.getCmd().getFile();
                    final String destPath = wrapper.getCmd().getDestPath();
                    // File.length() gives 0 for a missing file, so fileSize is read before the
                    // existence check without failing; the int cast limits the reported size to
                    // int range.
                    final int fileSize = (int) srcFile.length();
                    remainingBytes = fileSize;

                    if (!srcFile.exists()) {
                        // The listener is notified of the error, and the lenient flag, live timer
                        // and request sending are restored.
                        __fail(destPath, srcFile, new RuntimeException("File "+ srcFile.getName() + " doesn't exists"));
                        return;
                    }

                    DataBuffer dataBuffer = new DataBuffer();

                    // The path field follows the command header, so the 128-byte width check runs
                    // before anything is written.
                    dataBuffer.put(wrapper.getCmd().getHeader());
                    // the destination path field is 128 bytes long
                    if (destPath.getBytes().length < 128) {
                        dataBuffer.putString(destPath, 128);
                    } else if (destPath.getBytes().length > 128) {
                        __fail(destPath, srcFile, new RuntimeException(String.format("Error: filename length > %d bytes", 128)));
                        return;
                    } else {
                        dataBuffer.putString(destPath);
                    }

                    // If a response read on the event loop has cleared queueing since
                    // writeRequest, this turns it back on; otherwise the equality check makes it a
                    // no-op.
                    setRequestEnqueue(true);

                    final FileSendListener listener = wrapper.getListener();
                    boolean sent = false;

                    try (final FileInputStream fis = new FileInputStream(srcFile)) {
                        // Shares the try-with-resources stream with __read through the field.
                        this.fis = fis;
                        // send the IDvSendFile header
                        write(dataBuffer.readBytes());
                        if (listener != null) {
                            __notifyListenerAboutSendProgress(listener, destPath, srcFile, 0, fileSize);
                        }
                        // Loops until every byte has been read. A failed write ends the transfer
                        // with an error, so the completion callback below is skipped.
                        while (remainingBytes != 0) {
                            byte[] buffer = __read();
                            if (!write(buffer)) {
                                throw new IOException("Failed to write file chunk");
                            }
                            // Fraction of the file already written; for a 10000-byte file the
                            // reports are 0, 0.4096, 0.8192 and 1.0.
                            double progress = (fileSize - remainingBytes) / (double) fileSize;
                            if (listener != null) {
                                __notifyListenerAboutSendProgress(listener, destPath, srcFile, progress, fileSize);
                            }
                        }
                        sent = true;
                    } catch (IOException ex) {
                        if (listener != null) {
                            __notifyListenerAboutSendError(listener, destPath, srcFile, ex);
                        }
                    }

                    // The live timer and lenient flag are restored after both success and
                    // IOException.
                    if (liveTimerWasActive) {
                        enableLiveTimer(true);
                    }

                    if (wasLenient) {
                        setLenient(true);
                    }

                    // Completion is reported only when every chunk was written; an IOException has
                    // already produced onError instead.
                    if (sent && listener != null) {
                        __notifyListenerAboutSendComplete(listener, destPath, srcFile);
                    }
                }
            });

            // writeRequest returns at once, and the upload continues on this thread.
            t.start();
        } else {
            // Any other request goes straight to the base writer; the request gate set above stays
            // closed until a response is read.
            super.writeCommand((Command) request);
        }
    }

    private boolean __throwOnResponse() {
        return throwOnResponse;
    }

    /**
     * Public so callers can open or close the response gate directly; writeResponse closes it
     * again after each send.
     */
    public final void setThrowOnResponse(boolean throwOnResponse) {
        this.throwOnResponse = throwOnResponse;
    }

    /**
     * Each incoming request allows one response, so a second response without a new incoming
     * request throws unless lenient.
     */
    public void writeResponse(Tc504Command.Tc504Response response) throws IllegalStateException {
        // a response may only be sent after a request has been received

        if (!isLenient() && __throwOnResponse()) {
            throw new IllegalStateException("Cannot send a response without a previously sent request");
        }
        super.writeCommand((Command) response);
        setThrowOnResponse(true);
    }

    /**
     * Each writeRequest call sets enqueueRequest again, so this loop sends one request and stops;
     * with three queued, one goes out and two wait for the next response.
     */
    private void __processRequestQueue() {
        while (!requestQueue.isEmpty()) {
            if (__requestShouldBeQueued()) {
                break;
            } else {
                Tc504Command.Tc504Request request = requestQueue.remove(0);
                writeRequest(request);
            }
        }
    }

    /**
     * Keeps the command builder's terminal type in step, then updates the request and response
     * gates by the kind of command read.
     */
    @Override
    protected void onCommandRead(Command command) {
        if (getTerminalType() == TerminalType.TC_504) {
            commandBuilder.setTerminalType(getTerminalType());
        }

        if (command instanceof Tc504Command) {
            Tc504Command tcCommand = Tc504Command.class.cast(command);
            if (tcCommand instanceof Tc504Command.Tc504Response) {
                // Listeners see the response before the gate is released.
                super.onCommandRead(command);

                if (!isLenient()) {
                    // Posted to the event loop instead of run inline, so the queued request is
                    // written after the current read handling has finished.
                    Runnable allowRequestSendRunnable = new Runnable() {
                        public void run() {
                            setRequestEnqueue(false);
                        }
                    };
                    getEventLoop().invokeLater(allowRequestSendRunnable);
                }
            } else {
                // An incoming request opens the gate for one outgoing response before listeners,
                // which may reply at once, are called.
                setThrowOnResponse(false);
                super.onCommandRead(command);
            }
        } else {
            // Commands outside the SC504 hierarchy are passed on with no gate changes.
            super.onCommandRead(command);
        }
    }

    /**
     * Every write path funnels through here, so SC504 commands are split into requests and
     * responses and anything else is rejected.
     */
    @Override
    public final boolean writeCommand(Command command) {
        if (!(command instanceof Tc504Command)) {
            throw new IllegalArgumentException("Unsupported command type: " + command.getClass().getName());
        }

        Tc504Command tcCommand = Tc504Command.class.cast(command);
        if (tcCommand instanceof Tc504Command.Tc504Response) {
            writeResponse((Tc504Command.Tc504Response) tcCommand);
        } else if (tcCommand instanceof Tc504Command.Tc504Request) {
            writeRequest((Tc504Command.Tc504Request) tcCommand);
        } else {
            throw new IllegalArgumentException("Unsupported command type: " + command.getClass().getName());
        }

        // Always true once dispatched: a deferred request, an upload thread and a direct write all
        // return true.
        return true;
    }

    @Override
    protected CommandBuilder getCommandBuilder() {
        return commandBuilder;
    }

    /**
     * Keep-alive checks go through writeCommand, so they obey the same request and response rules
     * as other commands.
     */
    @Override
    protected void checkLive() {
        writeCommand(new IDvLive());
    }

    @Override
    public void sendRestartTerminal() {
        final IDRestart command = new IDRestart();
        writeCommand(command);
    }

    /**
     * A new session starts with no outstanding request and no unanswered incoming request;
     * requestQueue is not cleared, so requests queued earlier go out at the next flush.
     */
    @Override
    protected void onOpen() {
        super.onOpen();
        // reset the request state
        enqueueRequest = false;
        throwOnResponse = true;
    }
}
