/*
 * Stand-in for the TTS web service: the outside HTTPS host that OnlineTTSClient (br.com.velmerel.tts) asks
 * to speak the product texts (shared notes, protocols.md §4). It serves the two URLs the client calls:
 * - GET /TtsServer/ClientApp/status: 200 (the service is alive);
 * - GET /TtsServer/ClientApp/wav/<base64 of the UTF-8 text>: the text spoken by espeak-ng (Debian package
 *   espeak-ng, Brazilian Portuguese voice), as 50 filler header bytes then 22050 Hz 16-bit mono s16le PCM.
 * The client's URL names a host of its own (tts.service.example) on port 443; the stand-in makes a
 * self-signed certificate for that name with keytool into a temporary folder, with a hosts file mapping the
 * name to 127.0.0.1. The client's JVM takes both through the settings of clientSettings().
 *
 * Usage (root, for port 443): java -cp target/test-classes stubs.TtsServiceStandIn [--port 443]
 *        [--host tts.service.example]; it prints the JVM settings for the program.
 */
package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class TtsServiceStandIn implements Closeable {

    /** The host named in OnlineTTSClient's URLs. */
    public static final String DEFAULT_HOST = "tts.service.example";
    static final String WAV_PATH = "/TtsServer/ClientApp/wav/";
    static final String STATUS_PATH = "/TtsServer/ClientApp/status";
    /** The client skips this many bytes before the PCM. */
    static final int HEADER_BYTES = 50;
    static final int RATE = 22050;
    private static final String PASSWORD = "changeit";

    private final File dir;
    private final File keystore;
    private final File hosts;
    private HttpsServer server;
    private ExecutorService executor;

    /** Makes the certificate (keytool) and the hosts file in a new temporary folder; opens no socket yet. */
    public TtsServiceStandIn(String host) throws IOException, InterruptedException {
        dir = Files.createTempDirectory("tts-standin").toFile();
        keystore = new File(dir, "tts.p12");
        hosts = new File(dir, "hosts");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "tts", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IOException("keytool failed: " + out);
        Files.write(hosts.toPath(), ("127.0.0.1 " + host + " localhost\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** The system properties the client's JVM needs before its first name lookup and its first TLS use. */
    public Map<String, String> clientSettings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("jdk.net.hosts.file", hosts.getAbsolutePath());
        settings.put("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        settings.put("javax.net.ssl.trustStorePassword", PASSWORD);
        return settings;
    }

    /** Serves HTTPS on the given port of every local address. */
    public void start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(STATUS_PATH, ex -> reply(ex, 200, new byte[0]));
        server.createContext(WAV_PATH, this::speak);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    private void speak(HttpExchange ex) throws IOException {
        try {
            String b64 = ex.getRequestURI().getRawPath().substring(WAV_PATH.length());
            String text = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
            byte[] pcm = pcm(espeak(text));
            byte[] body = Arrays.copyOf(new byte[HEADER_BYTES], HEADER_BYTES + pcm.length);
            System.arraycopy(pcm, 0, body, HEADER_BYTES, pcm.length);
            reply(ex, 200, body);
        } catch (IllegalArgumentException | IOException e) {
            reply(ex, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** espeak-ng's WAV output for the text, given on its standard input. */
    static byte[] espeak(String text) throws IOException {
        Process p = new ProcessBuilder("espeak-ng", "-v", "pt-br", "--stdout").start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] wav = p.getInputStream().readAllBytes();
        try {
            if (p.waitFor() != 0)
                throw new IOException("espeak-ng failed: " + new String(p.getErrorStream().readAllBytes()));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return wav;
    }

    /** The samples of a RIFF/WAVE file, checked to be 22050 Hz 16-bit mono PCM. espeak-ng writes to a pipe
     *  with unknown sizes (0x7FFFF000 or so), so the data chunk ends at the end of the file at the latest. */
    static byte[] pcm(byte[] wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157)
            throw new IOException("not a RIFF/WAVE file");
        boolean fmtOk = false;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            long size = b.getInt(pos + 4) & 0xFFFFFFFFL;
            int start = pos + 8;
            int end = (int) Math.min(wav.length, start + size);
            if (id.equals("fmt ") && end - start >= 16) {
                fmtOk = b.getShort(start) == 1 && b.getShort(start + 2) == 1 && b.getInt(start + 4) == RATE
                        && b.getShort(start + 14) == 16;
            } else if (id.equals("data")) {
                if (!fmtOk)
                    throw new IOException("WAV is not 22050 Hz 16-bit mono PCM");
                return Arrays.copyOfRange(wav, start, end - (end - start) % 2);
            }
            pos = (int) Math.min(wav.length, start + size + (size & 1));
        }
        throw new IOException("WAV has no data chunk");
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
        for (File f : new File[] { keystore, hosts, dir })
            f.delete();
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        String host = DEFAULT_HOST;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--host"))
                host = args[i + 1];
        }
        TtsServiceStandIn standIn = new TtsServiceStandIn(host);
        standIn.start(port);
        StringBuilder jvm = new StringBuilder();
        standIn.clientSettings().forEach((k, v) -> jvm.append(" -D").append(k).append('=').append(v));
        System.out.println("TTS stand-in for https://" + host + " on port " + port + "; start the program with:" + jvm);
    }
}
