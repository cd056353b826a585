/*
 * Stand-in for a price-checker terminal: the in-store device that reads a barcode, asks the server for
 * the product and shows its description and price. It replaces the real terminal in tests and by hand.
 * Dialect "001" is the one of the example server in 001_part (Servidor/Terminal/Principal, port 6500):
 * no NUL terminators, one message per write, every read of the server's output taken as one message.
 * The SC501 text and SC504 binary protocols of the main server (shared notes, protocols.md §1, §2)
 * are meant to become further Dialect values with their own handshake/encode/answer branches.
 *
 * Usage: java -cp target/test-classes stubs.TerminalStandIn [--host 127.0.0.1] [--port 6500]
 *        [--type tc502] [--version 1.00] [--dialect 001] barcode...
 */
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class TerminalStandIn implements Closeable {

    /** The wire dialects the stand-in can speak. */
    public enum Dialect {
        /** The 001_part example server (protocols.md §3). */
        EXAMPLE_001("001");

        public final String label;

        Dialect(String label) {
            this.label = label;
        }

        public static Dialect of(String label) {
            for (Dialect d : values())
                if (d.label.equalsIgnoreCase(label) || d.name().equalsIgnoreCase(label))
                    return d;
            throw new IllegalArgumentException("unknown dialect " + label + ", known: " + Arrays.toString(values()));
        }
    }

    /** Indexes into {@link #config}, in the order of the #config02 / #reconf02 fields. */
    public static final int SERVER_IP = 0, TERMINAL_IP = 1, MASK = 2, TEXT1 = 3, TEXT2 = 4, TEXT3 = 5, TEXT4 = 6;

    /** The terminal's own settings: reported on #config02?, replaced by #reconf02. */
    public final String[] config = { "127.0.0.1", "127.0.0.2", "255.255.255.0", "Consulte", "o preco", "aqui", "Obrigado" };
    public volatile int exhibitionTime = 5;

    private final Dialect dialect;
    private final String type;
    private final String version;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final List<String> received = new ArrayList<>();
    private Thread reader;

    private TerminalStandIn(Dialect dialect, String host, int port, String type, String version) throws IOException {
        this.dialect = dialect;
        this.type = type;
        this.version = version;
        socket = new Socket(host, port);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /** Connects, runs the dialect's handshake, then answers the server on a background thread. */
    public static TerminalStandIn connect(Dialect dialect, String host, int port, String type, String version)
            throws IOException {
        TerminalStandIn t = new TerminalStandIn(dialect, host, port, type, version);
        try {
            t.handshake();
        } catch (IOException | RuntimeException e) {
            t.close();
            throw e;
        }
        t.reader = new Thread(t::readLoop, "stand-in " + type);
        t.reader.setDaemon(true);
        t.reader.start();
        return t;
    }

    private void handshake() throws IOException {
        switch (dialect) {
        case EXAMPLE_001:
            socket.setSoTimeout(5000);
            expect(readMessage(), "#ok");
            send("#" + type + "|" + version);
            expect(readMessage(), "#alwayslive");
            send("#alwayslive_ok");
            socket.setSoTimeout(0);
            // The server has no ack for #alwayslive_ok and compares its whole next read with it, so a
            // message sent right after could be glued to it; give the server time to take it alone.
            pause(200);
            break;
        }
    }

    /** Sends a barcode as the scanner would and waits for the server's answer (null on timeout). */
    public String query(String barcode, long timeoutMs) throws IOException {
        int from = mark();
        switch (dialect) {
        case EXAMPLE_001:
            send("#" + barcode);
            break;
        }
        return await(from, m -> !isServerCommand(m), timeoutMs);
    }

    /** True for the server requests the terminal handles itself (as opposed to barcode answers). */
    private boolean isServerCommand(String m) {
        switch (dialect) {
        case EXAMPLE_001:
            for (String id : new String[] { "#ok", "#alwayslive", "#config02?", "#reconf02", "#restartsoft", "#mesg" })
                if (m.startsWith(id))
                    return true;
            break;
        }
        return false;
    }

    private void answer(String m) throws IOException {
        switch (dialect) {
        case EXAMPLE_001:
            if (m.startsWith("#config02?")) {
                StringBuilder sb = new StringBuilder("#config02");
                for (String f : config)
                    sb.append((char) (f.length() + 48)).append(f);
                send(sb.append((char) (exhibitionTime + 48)).toString());
            } else if (m.startsWith("#restartsoft")) {
                send("#restartsoft_ok");
            } else if (m.startsWith("#reconf02")) {
                int p = "#reconf02".length();
                for (int i = 0; i < config.length && p < m.length(); i++) {
                    int len = m.charAt(p) - 48;
                    config[i] = m.substring(p + 1, Math.min(m.length(), p + 1 + len));
                    p += 1 + len;
                }
                if (p < m.length())
                    exhibitionTime = m.charAt(p) - 48;
            }
            break;
        }
    }

    private void readLoop() {
        try {
            while (true)
                answer(readMessage());
        } catch (IOException e) {
            if (!socket.isClosed())
                log("connection ended: " + e.getMessage());
        }
    }

    /** One read of the server's output is one message in the 001 dialect. Recorded and printed. */
    private String readMessage() throws IOException {
        byte[] buf = new byte[4096];
        int n = in.read(buf);
        if (n < 0)
            throw new IOException("closed by the server");
        String m = new String(buf, 0, n, StandardCharsets.ISO_8859_1);
        log("<< " + escape(m));
        synchronized (received) {
            received.add(m);
            received.notifyAll();
        }
        return m;
    }

    /** Writes one message in one write (bytes as ISO-8859-1, i.e. one byte per char). */
    public void send(String m) throws IOException {
        synchronized (out) {
            log(">> " + escape(m));
            out.write(m.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /** Every message received so far, bytes as ISO-8859-1 chars. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The index the next received message will get, for {@link #await}. */
    public int mark() {
        synchronized (received) {
            return received.size();
        }
    }

    /** Waits for a message received at index {@code from} or later that matches; null on timeout. */
    public String await(int from, Predicate<String> match, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            for (int i = from;; ) {
                for (; i < received.size(); i++)
                    if (match.test(received.get(i)))
                        return received.get(i);
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    public boolean isConnected() {
        return !socket.isClosed() && reader != null && reader.isAlive();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void expect(String got, String want) throws IOException {
        if (!got.equals(want))
            throw new IOException("expected " + want + " but got " + escape(got));
    }

    private void log(String s) {
        System.out.println("[" + type + " " + dialect.label + "] " + s);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Shows control bytes as \xNN so NULs and the like are visible. */
    public static String escape(String m) {
        StringBuilder sb = new StringBuilder();
        for (char c : m.toCharArray())
            sb.append(c < 32 || c > 126 ? String.format("\\x%02X", (int) c) : String.valueOf(c));
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1", type = "tc502", version = "1.00";
        int port = 6500;
        Dialect dialect = Dialect.EXAMPLE_001;
        List<String> barcodes = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
            case "--host": host = args[++i]; break;
            case "--port": port = Integer.parseInt(args[++i]); break;
            case "--type": type = args[++i]; break;
            case "--version": version = args[++i]; break;
            case "--dialect": dialect = Dialect.of(args[++i]); break;
            default: barcodes.add(args[i]);
            }
        }
        TerminalStandIn t = connect(dialect, host, port, type, version);
        for (String code : barcodes) {
            String answer = t.query(code, 5000);
            System.out.println(code + " -> " + (answer == null ? "(no answer)" : escape(answer)));
        }
        System.out.println("connected; answering the server until it closes (Ctrl-C to quit)");
        t.reader.join();
    }
}
