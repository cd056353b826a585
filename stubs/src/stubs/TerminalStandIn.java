/*
 * Stand-in for a price-checker terminal: the in-store device that reads a barcode, asks the server for
 * the product and shows its description and price. It replaces the real terminal in tests and by hand.
 * Dialects (shared notes, protocols.md):
 * - "001": the example server in 001_part (Servidor/Terminal/Principal, port 6500, §3): no NUL terminators,
 *   one message per write, every read of the server's output taken as one message.
 * - "501": the main server's SC501 text protocol (§1), port 6500 and update server 6503; see Sc501Dialect.
 * - "504": the main server's SC504 binary protocol (§2), port 16510; see Sc504Dialect.
 * The terminal's own settings are the public fields below: the server's queries are answered from them
 * and its set commands change them. Every message of the server is recorded for tests (messages()).
 *
 * Usage: java -cp target/test-classes stubs.TerminalStandIn [--host 127.0.0.1] [--port 6500|16510]
 *        [--dialect 001|501|504] [--type tc502|508] [--version 1.00] [--listen 6502] barcode...
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TerminalStandIn implements Closeable {

    /** The wire dialects the stand-in can speak. */
    public enum Dialect {
        /** The 001_part example server (protocols.md §3). */
        EXAMPLE_001("001"),
        /** The main server's SC501 text protocol (protocols.md §1). */
        SC501("501"),
        /** The main server's SC504 binary protocol (protocols.md §2). */
        SC504("504");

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

    /** One message of the server, as the stand-in split it. */
    public static final class Message {
        /** SC504 frame id (e.g. 0x23 IDvShowText); -1 in the text dialects. */
        public final int code;
        /** SC501: the id it was split on ("#gif", "#live?", "#" for a product answer, "" for stray bytes); else "". */
        public final String id;
        /** Text dialects: the command's bytes as ISO-8859-1 chars, header fields included, binary payload excluded.
         *  SC504: the text of 0x23 IDvShowText, the name of 0x61/0x63/0xA6/0xB8, else "". */
        public final String text;
        /** SC501: the image/audio/media/firmware bytes after the header; SC504: the whole frame payload. */
        public final byte[] payload;
        public final long time = System.currentTimeMillis();

        Message(int code, String id, String text, byte[] payload) {
            this.code = code;
            this.id = id;
            this.text = text;
            this.payload = payload;
        }

        /** 0x25 IDvShowImg: the 256-colour palette (768 bytes). */
        public byte[] palette() {
            return Arrays.copyOf(payload, Math.min(768, payload.length));
        }

        /** 0x25 IDvShowImg: the pixel indices after the palette (one byte per pixel). */
        public byte[] indices() {
            return Arrays.copyOfRange(payload, Math.min(768, payload.length), payload.length);
        }

        @Override
        public String toString() {
            String s = code >= 0 ? String.format("0x%02X %s", code, escape(text)) : escape(text);
            return payload.length > 0 ? s + " +" + payload.length + " B" : s;
        }
    }

    /** Indexes into {@link #config}, in the order of the #config02 / #reconf02 fields. */
    public static final int SERVER_IP = 0, TERMINAL_IP = 1, MASK = 2, TEXT1 = 3, TEXT2 = 4, TEXT3 = 5, TEXT4 = 6;
    /** The terminal's own update port, which the server dials for "#update2533" (protocols.md §1.7). */
    public static final int UPDATE_PORT = 6502;

    private static final AtomicInteger COUNT = new AtomicInteger();

    /** The terminal's own settings: reported on #config02?, replaced by #reconf02 (and #rextconf: TEXT1, TEXT2). */
    public final String[] config = { "127.0.0.1", "127.0.0.2", "255.255.255.0", "Consulte", "o preco", "aqui", "Obrigado" };
    public volatile int exhibitionTime = 5;
    /** 001 dialect: how long the terminal takes before its #config02 reply, as a slow one does. */
    public volatile long configReplyDelayMs;
    /** Further settings (SC501 and SC504): each stand-in gets its own name and MACs. */
    public volatile String name, mac, macWifi, gateway = "127.0.0.1", dns = "";
    public volatile boolean usingWifi, dhcp, audioOn = true;
    public volatile int serverSearch;
    /** WiFi; mode and security hold the values of the dialect's wire (SC501 security 0/1/3/4, SC504 0..3). */
    public volatile boolean wifiEnabled;
    public volatile int wifiMode, wifiChannel = 6, wifiSecurity;
    public volatile String ssid = "LOJA", wifiKey = "";
    /** SC504 TCP setup fields not in {@link #config}; serverPort is set to the port connected to. */
    public volatile String ftpServer = "", ftpUser = "", ftpPassword = "";
    public volatile int serverPort;
    /** SC504 dword settings by their get id: 0x33 key enabled, 0x43 LEC, 0xAA sensor, 0xAE audio, 0xB2 volume, 0xB6 brightness. */
    public final Map<Integer, Integer> settings = new ConcurrentHashMap<>(Map.of(0x33, 1, 0x43, 0, 0xAA, 1, 0xAE, 1, 0xB2, 3, 0xB6, 100));
    /** Files on the terminal: SC501 E medias by name (#sendmedia), SC504 files by destination path (SendFile). */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** SC501 E: the text saved by #savemediasconf, returned on #getmediasconf?. */
    public volatile String mediasConf = "";
    /** Set by SC501 #alwayslive; the SC504 IDContinue verdict. */
    public volatile boolean alwaysLive, continueAccepted;
    /** How long open() waits for the server's handshake requests. */
    public volatile long handshakeTimeoutMs = 5000;

    final Dialect dialect;
    final String type;
    final String version;
    private final Object writeLock = new Object();
    private final List<Message> messages = new ArrayList<>();
    private String host;
    private volatile Socket socket;
    private volatile InputStream in;
    private volatile OutputStream out;
    private volatile Thread reader;
    private Sc504Dialect sc504;
    private long lastArrival, lastWrite;
    private boolean started, handshaken, ended;

    /** A terminal not yet connected: change its settings, then {@link #open}. */
    public TerminalStandIn(Dialect dialect, String type, String version) {
        this.dialect = dialect;
        this.type = dialect == Dialect.SC501 && type.matches("\\d+") ? "tc" + type : type;
        this.version = version;
        int n = COUNT.incrementAndGet();
        name = "SIM" + n + "-" + this.type.toUpperCase();
        mac = String.format("02:00:00:00:%02X:%02X", n >> 8 & 0xFF, n & 0xFF);
        macWifi = String.format("02:00:00:01:%02X:%02X", n >> 8 & 0xFF, n & 0xFF);
    }

    /** Connects, runs the dialect's handshake, then answers the server on a background thread. */
    public static TerminalStandIn connect(Dialect dialect, String host, int port, String type, String version)
            throws IOException {
        TerminalStandIn t = new TerminalStandIn(dialect, type, version);
        t.open(host, port);
        return t;
    }

    /** Connects to host:port and runs the handshake; the server is then answered on a background thread.
     *  Throws if the server never starts the handshake or closes during it. */
    public void open(String host, int port) throws IOException {
        this.host = host;
        serverPort = port;
        socket = new Socket(host, port);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        synchronized (messages) {
            started = handshaken = ended = false;
        }
        try {
            Runnable loop;
            if (dialect == Dialect.SC501) {
                loop = new Sc501Dialect(this);
            } else if (dialect == Dialect.SC504) {
                loop = sc504 = new Sc504Dialect(this);
            } else {
                handshake001();
                loop = this::readLoop;
            }
            reader = new Thread(loop, "stand-in " + type);
            reader.setDaemon(true);
            reader.start();
            if (dialect != Dialect.EXAMPLE_001)
                awaitHandshake();
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    /** Drops the connection and connects again as the same terminal (same settings and records) to another
     *  port of the same host, e.g. the update server 6503 after "#update2533". */
    public void reconnect(int port) throws IOException {
        close();
        try {
            reader.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        open(host, port);
    }

    /** Listens on the given port of the loopback interface as the terminal's update port (usually
     *  {@link #UPDATE_PORT}) and records what the server writes there. */
    public static UpdatePort listen(int port) throws IOException {
        return new UpdatePort(port);
    }

    private void handshake001() throws IOException {
        socket.setSoTimeout(5000);
        expect(readMessage(), "#ok");
        send("#" + type + "|" + version);
        expect(readMessage(), "#alwayslive");
        send("#alwayslive_ok");
        socket.setSoTimeout(0);
        // The server has no ack for #alwayslive_ok and compares its whole next read with it, so a
        // message sent right after could be glued to it; give the server time to take it alone.
        pause(200);
    }

    private void awaitHandshake() throws IOException {
        long end = System.currentTimeMillis() + handshakeTimeoutMs;
        synchronized (messages) {
            long left;
            while (!handshaken && !ended && (left = end - System.currentTimeMillis()) > 0)
                waitOn(left);
            if (!started)
                throw new IOException(dialect == Dialect.SC501 ? "no #ok from the server" : "no IDwGetIdentify from the server");
            if (ended)
                throw new IOException("closed by the server during the handshake");
        }
        if (!isHandshakeComplete())
            log("handshake not confirmed within " + handshakeTimeoutMs + " ms");
    }

    /** Sends a barcode as the scanner would and waits for the server's answer (null on timeout): in SC501 a
     *  product text "#desc|p1 p2", "#nfound", or the header of an image/audio answer; in SC504 the texts shown. */
    public String query(String barcode, long timeoutMs) throws IOException {
        if (dialect == Dialect.SC504) {
            List<Message> shown = scan(barcode, timeoutMs);
            return shown.isEmpty() ? null : String.join(" | ", texts(shown));
        }
        Message m = ask(barcode, timeoutMs);
        return m == null ? null : m.text;
    }

    /** Text dialects: sends a barcode and returns the whole answer message (with any image/audio payload). */
    public Message ask(String barcode, long timeoutMs) throws IOException {
        int from = mark();
        switch (dialect) {
        case EXAMPLE_001:
            send("#" + barcode);
            return awaitMessage(from, m -> !isServerCommand(m.text), timeoutMs);
        case SC501:
            send("#" + barcode + "\0");
            return awaitMessage(from, m -> Sc501Dialect.ANSWERS.contains(m.id), timeoutMs);
        default:
            throw new IllegalStateException("SC504 terminals scan: use scan()");
        }
    }

    /** SC504: scans a barcode (IDbReadScanner) and returns the display commands the server sends (0x21 clear,
     *  0x23 text, 0x25 image, 0x81 frame, 0xA6 local media, 0xD0 audio) until it is quiet for 300 ms;
     *  empty if none comes within timeoutMs. */
    public List<Message> scan(String code, long timeoutMs) throws IOException {
        if (sc504 == null)
            throw new IllegalStateException("scan() is for the SC504 dialect");
        int from = mark();
        sc504.scan(code);
        if (awaitMessage(from, m -> Sc504Dialect.DISPLAY.contains(m.code), timeoutMs) != null)
            synchronized (messages) {
                long left;
                while ((left = lastArrival + 300 - System.currentTimeMillis()) > 0 && !ended)
                    waitOn(left);
            }
        return messages(from).stream().filter(m -> Sc504Dialect.DISPLAY.contains(m.code)).collect(Collectors.toList());
    }

    /** The texts of the 0x23 IDvShowText commands among the messages, in order. */
    public static List<String> texts(List<Message> shown) {
        return shown.stream().filter(m -> m.code == 0x23).map(m -> m.text).collect(Collectors.toList());
    }

    /** True for the server requests the terminal handles itself (as opposed to barcode answers). */
    private boolean isServerCommand(String m) {
        for (String id : new String[] { "#ok", "#alwayslive", "#config02?", "#reconf02", "#restartsoft", "#mesg" })
            if (m.startsWith(id))
                return true;
        return false;
    }

    private void answer(String m) throws IOException {
        if (m.startsWith("#config02?")) {
            pause(configReplyDelayMs);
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
    }

    private void readLoop() {
        try {
            while (true)
                answer(readMessage());
        } catch (IOException e) {
            ended(e);
        }
    }

    /** One read of the server's output is one message in the 001 dialect. Recorded and printed. */
    private String readMessage() throws IOException {
        byte[] buf = new byte[4096];
        int n = in.read(buf);
        if (n < 0)
            throw new IOException("closed by the server");
        String m = new String(buf, 0, n, StandardCharsets.ISO_8859_1);
        record(new Message(-1, "", m, new byte[0]));
        return m;
    }

    /** Writes one message in one write (bytes as ISO-8859-1, i.e. one byte per char). */
    public void send(String m) throws IOException {
        write(m.getBytes(StandardCharsets.ISO_8859_1), escape(m));
    }

    /** SC504: writes one frame: 02, int16 LE id, int32 LE length, payload. */
    public void sendFrame(int id, byte[] payload) throws IOException {
        byte[] f = new byte[7 + payload.length];
        f[0] = 2;
        f[1] = (byte) id;
        f[2] = (byte) (id >> 8);
        for (int i = 0; i < 4; i++)
            f[3 + i] = (byte) (payload.length >> 8 * i);
        System.arraycopy(payload, 0, f, 7, payload.length);
        write(f, String.format("0x%02X (%d B)", id, payload.length));
    }

    /** SC501 writes keep 100 ms apart, so that the server never reads two messages in one buffer (§1.1). */
    private void write(byte[] b, String logText) throws IOException {
        synchronized (writeLock) {
            long wait = lastWrite + 100 - System.currentTimeMillis();
            if (dialect == Dialect.SC501 && wait > 0)
                pause(wait);
            log(">> " + logText);
            out.write(b);
            out.flush();
            lastWrite = System.currentTimeMillis();
        }
    }

    void record(Message m) {
        log("<< " + m);
        synchronized (messages) {
            messages.add(m);
            lastArrival = System.currentTimeMillis();
            messages.notifyAll();
        }
    }

    /** The server started the handshake (#ok, IDwGetIdentify). */
    void started() {
        synchronized (messages) {
            started = true;
        }
    }

    /** The terminal answered the server's last handshake request. */
    void handshaken() {
        synchronized (messages) {
            handshaken = true;
            messages.notifyAll();
        }
    }

    void ended(IOException e) {
        if (!socket.isClosed())
            log("connection ended: " + e.getMessage());
        synchronized (messages) {
            ended = true;
            messages.notifyAll();
        }
    }

    Socket socket() {
        return socket;
    }

    InputStream in() {
        return in;
    }

    /** Every message received so far, bytes as ISO-8859-1 chars ({@link Message#text}). */
    public List<String> received() {
        return messages(0).stream().map(m -> m.text).collect(Collectors.toList());
    }

    /** The messages received from index {@code from} on. */
    public List<Message> messages(int from) {
        synchronized (messages) {
            return new ArrayList<>(messages.subList(Math.min(from, messages.size()), messages.size()));
        }
    }

    /** The index the next received message will get, for {@link #await}. */
    public int mark() {
        synchronized (messages) {
            return messages.size();
        }
    }

    /** Waits for a message received at index {@code from} or later whose text matches; null on timeout. */
    public String await(int from, Predicate<String> match, long timeoutMs) {
        Message m = awaitMessage(from, x -> match.test(x.text), timeoutMs);
        return m == null ? null : m.text;
    }

    /** Waits for a message received at index {@code from} or later that matches; null on timeout. */
    public Message awaitMessage(int from, Predicate<Message> match, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (messages) {
            for (int i = from;; ) {
                for (; i < messages.size(); i++)
                    if (match.test(messages.get(i)))
                        return messages.get(i);
                long left = end - System.currentTimeMillis();
                if (left <= 0 || !waitOn(left))
                    return null;
            }
        }
    }

    /** Waits on the message list (lock held by the caller); false if interrupted. */
    private boolean waitOn(long ms) {
        try {
            messages.wait(ms);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean isConnected() {
        return !socket.isClosed() && reader != null && reader.isAlive();
    }

    /** True once the terminal answered the server's handshake (SC501 #macaddr?/#fullmacaddr?/#live?/#fw2533,
     *  SC504 IDvGetUID/IDvLive); the 001 handshake is complete when connect() returns. */
    public boolean isHandshakeComplete() {
        synchronized (messages) {
            return handshaken || dialect == Dialect.EXAMPLE_001;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void expect(String got, String want) throws IOException {
        if (!got.equals(want))
            throw new IOException("expected " + want + " but got " + escape(got));
    }

    void log(String s) {
        System.out.println("[" + type + " " + dialect.label + "] " + (s.length() > 300 ? s.substring(0, 300) + "..." : s));
    }

    static void pause(long ms) {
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

    /** Stands for the terminal's update port: records every byte a server writes to it (any number of connections). */
    public static final class UpdatePort implements Closeable {
        private final ServerSocket server;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        UpdatePort(int port) throws IOException {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::accept, "update port " + port);
            t.setDaemon(true);
            t.start();
        }

        private void accept() {
            try {
                while (true) {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> copy(s), "update port client");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed
            }
        }

        private void copy(Socket s) {
            try (Socket c = s; InputStream from = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = from.read(b)) > 0; )
                    synchronized (bytes) {
                        System.out.println("[update port " + port() + "] << " + escape(new String(b, 0, Math.min(n, 100), StandardCharsets.ISO_8859_1)));
                        bytes.write(b, 0, n);
                        bytes.notifyAll();
                    }
            } catch (IOException e) {
                // the server hung up
            }
        }

        /** Everything written so far, as ISO-8859-1 chars. */
        public String text() {
            synchronized (bytes) {
                return bytes.toString(StandardCharsets.ISO_8859_1);
            }
        }

        /** Waits until what was written contains the text; false on timeout. */
        public boolean await(String expected, long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            synchronized (bytes) {
                long left;
                while (!text().contains(expected) && (left = end - System.currentTimeMillis()) > 0)
                    bytes.wait(left);
                return text().contains(expected);
            }
        }

        public int port() {
            return server.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1", type = null, version = null;
        Integer port = null, listen = null;
        Dialect dialect = Dialect.EXAMPLE_001;
        List<String> barcodes = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
            case "--host": host = args[++i]; break;
            case "--port": port = Integer.parseInt(args[++i]); break;
            case "--type": type = args[++i]; break;
            case "--version": version = args[++i]; break;
            case "--dialect": dialect = Dialect.of(args[++i]); break;
            case "--listen": listen = Integer.parseInt(args[++i]); break;
            default: barcodes.add(args[i]);
            }
        }
        boolean binary = dialect == Dialect.SC504;
        if (listen != null)
            System.out.println("update port " + listen(listen).port() + " listening");
        TerminalStandIn t = connect(dialect, host, port != null ? port : binary ? 16510 : 6500,
                type != null ? type : binary ? "508" : "tc502", version != null ? version : binary ? "0" : "1.00");
        for (String code : barcodes) {
            String answer = t.query(code, 5000);
            System.out.println(code + " -> " + (answer == null ? "(no answer)" : escape(answer)));
        }
        System.out.println("connected; answering the server until it closes (Ctrl-C to quit)");
        t.reader.join();
    }
}
