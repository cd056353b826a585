package br.org.mivenia.event.comm;

import br.org.mivenia.event.EventLoop;

import java.io.IOException;

public abstract class RawConnection extends Connection {

    /**
     * Milliseconds the reader waits on the channel when no data is ready.
     */
    private static final long DEFAULT_READ_INTERVAL = 1L;

    private class ReaderThread extends Thread {

        /**
         * Stays true until a close has been reported, so EVT_CLOSE is fired once only.
         */
        private volatile boolean notifyUnexpectedClose = true;

        /*
         * para o thread, fechando a conexão e notificando os listeners (se a conexão não havia sido fechada
         * antes de chamar este método)
         */
        public void stopThread() {
            try {
                // Snapshot taken before clearing, so only the first caller reports the close.
                boolean wasAlive = notifyUnexpectedClose;
                notifyUnexpectedClose = false;
                synchronized (connectionChannel) {
                    connectionChannel.close();
                    // Wakes the reader from its timed wait so it sees the closed channel and
                    // leaves at once.
                    connectionChannel.notify();
                }
                if (isAlive()) {
                    // Waits for the reader to finish, so no read event can follow the close event.
                    join();
                }
                if (wasAlive) {
                    notifyEvent(EVT_CLOSE, RawConnection.this);
                }
            } catch (IOException ex) {
                notifyEvent(EVT_ERROR, RawConnection.this, ex);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }

        /*
         * Neste método, o canal de comunicação é monitorado. Se houver dados
         * disponíveis, eles serão lidos e adicionados ao buffer de leitura
         */
        @Override
        public void run() {
            long readInterval = getReadInterval();
            for (;;) {
                byte[] data = null;
                try {
                    // The channel lock is shared with stopThread; waiting releases it so a close
                    // can get in.
                    synchronized(connectionChannel) {
                        if (!connectionChannel.isOpen()) {
                            break;
                        }
                        int available = connectionChannel.getAvailableRead();
                        if (available == 0) {
                            //se a conexão está aberta e não há dados para ler, devemos "esperar" (se readInterval < 1, apenas
                            //liberamos o lock, sendo assim, é necessário que o método interno do canal de conexão
                            //mantenho o lock)
                            if (readInterval < 1) {
                                // With no interval the loop busy-polls, only briefly releasing the
                                // lock on each turn.
                                continue;
                            }
                            connectionChannel.wait(readInterval); //protegido em try/catch -> InterruptedException
                        } else if (available > 0) {
                            data = connectionChannel.read();
                        }
                        if (available == 0) { //verificando se a conexão ainda está aberta (InterruptedException)
                            if (connectionChannel.isOpen()) {
                                continue; //escapando para obter o lock (e entrar em espera)
                            } else {
                                break; //notificar fechamento e sair
                            }
                        }
                    }
                    // A null from read() ends the loop, as does an empty poll once the channel is
                    // closed.
                    if (data != null) { //verificando a leitura dos dados do canal de conexão (IOException)
                        if (data.length > 0) {
                            // The same buffer is kept across reads, so bytes a listener does not
                            // consume stay for the next event.
                            dataBuffer.put(data);
                            notifyEvent(EVT_DATA_READ, RawConnection.this, dataBuffer);
                        }
                    } else {
                        break;
                    }
                } catch (IOException ex) {
                    notifyEvent(EVT_ERROR, RawConnection.this, ex);
                    break;
                } catch (InterruptedException ex) {
                    getEventLoop().throwError(ex);
                    break;
                }
            }
            // Reached when the reader ends by itself, such as on a remote close or an error, and
            // not through stopThread.
            if (notifyUnexpectedClose) {
                notifyEvent(EVT_CLOSE, RawConnection.this);
                notifyUnexpectedClose = false;
                try {
                    connectionChannel.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private final DataBuffer dataBuffer = new DataBuffer();

    /**
     * Both fields are replaced on each open and left in place after close.
     */
    private ReaderThread readerThread;
    private ConnectionChannel connectionChannel;

    public RawConnection(EventLoop loop) {
        super(loop);
    }

    protected String getReaderThreadName(Object...args) {
        return "connection-reader";
    }

    protected long getReadInterval() {
        return DEFAULT_READ_INTERVAL;
    }

    ConnectionChannel _getEffectiveChannel() {
        return connectionChannel;
    }

    /*
     * Retorna um canal de comunicação (uso interno)
     */
    protected abstract ConnectionChannel getChannel(Object...args) throws Throwable;

    protected void open(Object...args) {
        try {
            if (isOpen()) {
                throw new IllegalStateException("Connection is already open");
            }
            // Drops bytes left from a previous session.
            dataBuffer.clear();
            connectionChannel = getChannel(args);
            readerThread = new ReaderThread();
            String readerThreadName = getReaderThreadName(args);
            if (readerThreadName != null && !readerThreadName.trim().isEmpty()) {
                readerThread.setName(readerThreadName.trim());
            }
            readerThread.start();
            // Reported only after the reader thread has started, so isOpen() is already true in
            // listeners.
            notifyEvent(EVT_OPEN, RawConnection.this);
        } catch (Throwable ex) {
            notifyEvent(EVT_ERROR, RawConnection.this, ex);
        }
    }

    @Override
    final void doWrite(byte[] data) throws IOException {
        if (!isOpen()) {
            throw new IllegalStateException("Connection is not open");
        }
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Null/Empty data");
        }
        connectionChannel.write(data);
        notifyEvent(EVT_DATA_WRITE, RawConnection.this, data);
    }

    @Override
    public boolean isOpen() {
        // Open means the reader thread is running, not that the channel itself is open.
        return readerThread != null && readerThread.isAlive();
    }

    @Override
    public void close() {
        if (isOpen()) {
            readerThread.stopThread();
        }
    }
}
