/*
 * SC504 side of the price-checker terminal stand-in (TerminalStandIn, dialect "504"): the binary protocol of
 * the main server's SC504 server (port 16510), shared notes protocols.md §2. Frames are 02 + int16 LE id +
 * int32 LE length + payload; every request of the server is answered with id + 1 (§2.4) from the terminal's
 * settings held in TerminalStandIn, set commands change them, sent files are kept in memory, and every
 * frame is recorded (display commands with their decoded texts).
 */
package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import stubs.TerminalStandIn.Message;

final class Sc504Dialect implements Runnable {

    /** What a scan shows: 0x21 DispClear, 0x23 ShowText, 0x25 ShowImg, 0x81 ShowFrame, 0xA6 ShowLocalMedia, 0xD0 PlayAudio. */
    static final Set<Integer> DISPLAY = Set.of(0x21, 0x23, 0x25, 0x81, 0xA6, 0xD0);
    /** Set ids whose dword is kept, under the id of the matching get (set + 2). */
    private static final Set<Integer> SETS = Set.of(0x31, 0x41, 0xA8, 0xAC, 0xB0, 0xB4);

    private final TerminalStandIn t;
    /** 504, 506, 508, 600, 601: the terminal type as sent in RIDwGetIdentify (01F8 = 504 …). */
    private final int typeCode;

    Sc504Dialect(TerminalStandIn t) {
        this.t = t;
        typeCode = Integer.parseInt(t.type.replaceAll("\\D", ""));
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(t.in());
            while (true) {
                int stx = in.read();
                if (stx < 0)
                    throw new EOFException("closed by the server");
                if (stx != 2) {
                    t.log("bad STX " + stx);
                    continue;
                }
                byte[] h = new byte[6];
                in.readFully(h);
                ByteBuffer hb = le(h);
                int id = hb.getShort() & 0xFFFF;
                byte[] p = new byte[hb.getInt()];
                in.readFully(p);
                handle(id, p);
            }
        } catch (IOException e) {
            t.ended(e);
        }
    }

    private void handle(int id, byte[] p) throws IOException {
        ByteBuffer b = le(p);
        String text = "";
        byte[] reply = dword(1);
        switch (id) {
        case 0x13: // IDwGetIdentify: 31, type BE, version
            t.started();
            String digits = t.version.replaceAll("\\D", "");
            digits = digits.isEmpty() ? "0" : digits;
            byte[] v = typeCode == 504 || typeCode == 506 ? new byte[] { (byte) Integer.parseInt(digits) }
                    : digits.getBytes(StandardCharsets.ISO_8859_1);
            reply = ByteBuffer.allocate(3 + v.length).put((byte) 0x31).putShort((short) typeCode).put(v).array();
            break;
        case 0x15: // IDContinue: 1 accepted, 0 rejected (the server closes)
            t.continueAccepted = p.length >= 4 && b.getInt(0) == 1;
            reply = new byte[0];
            break;
        case 0x1B: // IDvGetUID: MAC[6] + name[32]
            reply = le(new byte[38]).put(mac(t.mac)).put(fixed(t.name, 32)).array();
            break;
        case 0x11: // IDvLive
        case 0x1D: // IDvAlwaysLive
            reply = new byte[0];
            break;
        case 0x5A: // RIDbReadScanner: the server's reply to a scan
            t.record(new Message(id, "", "", p));
            return;
        case 0x17: // IDvSetSetupTCP
            setupTcp(b);
            break;
        case 0x19: // IDvGetSetupTCP
            reply = setupTcp();
            break;
        case 0x97: // WiFi: 0x97 set / 0x99 get, swapped on TC_504
        case 0x99:
            if ((id == 0x99) == (typeCode == 504))
                setupWifi(b);
            else
                reply = setupWifi();
            break;
        case 0x23: // IDvShowText: ArgDisplayText, text[128] at offset 4
            text = cstr(p, 4, 128);
            break;
        case 0x27: // IDbSetTimeExhib (word)
            t.exhibitionTime = b.getShort(0);
            break;
        case 0x29: // IDvGetTimeExhib
            reply = le(new byte[2]).putShort((short) t.exhibitionTime).array();
            break;
        case 0x61: { // IDvRecvFile name[128] -> name[128] + i32 found + bytes
            text = cstr(p, 0, 128);
            byte[] f = find(text);
            byte[] data = f == null ? new byte[0] : f;
            reply = le(new byte[132 + data.length]).put(Arrays.copyOf(p, 128)).putInt(f == null ? 0 : 1).put(data).array();
            break;
        }
        case 0x63: // IDvSendFile dest[128] + file
            text = cstr(p, 0, 128);
            t.files.put(text, Arrays.copyOfRange(p, Math.min(128, p.length), p.length));
            break;
        case 0xA6: // IDShowLocalMedia path
            text = cstr(p, 0, p.length);
            break;
        case 0xB8: // IDDeleteLocalMedia path
            text = cstr(p, 0, p.length);
            t.files.remove(text);
            break;
        case 0xBA: // IDCleanInternalMem, IDCleanExternalMem (SD card)
        case 0xBC:
            synchronized (t.files) {
                t.files.keySet().removeIf(k -> k.startsWith("SDCARD1") == (id == 0xBC));
            }
            break;
        default:
            if (SETS.contains(id) && p.length >= 4)
                t.settings.put(id + 2, b.getInt(0));
            else if (t.settings.containsKey(id))
                reply = dword(t.settings.get(id));
        }
        t.record(new Message(id, "", text, p));
        t.sendFrame(id + 1, reply);
        if (id == 0x1B || id == 0x11)
            t.handshaken();
    }

    /** IDbReadScanner: i16 length + code[256]. */
    void scan(String code) throws IOException {
        t.sendFrame(0x59, le(new byte[258]).putShort((short) code.length()).put(fixed(code, 256)).array());
    }

    /** ArgSetupTcp (222 B): ip, serverIp, mask, gateway, dns, name[32], port i16, ftp[100], user[30], pass[30], dhcp, search. */
    private byte[] setupTcp() {
        String[] c = t.config;
        return le(new byte[222]).put(ip(c[TerminalStandIn.TERMINAL_IP])).put(ip(c[TerminalStandIn.SERVER_IP]))
                .put(ip(c[TerminalStandIn.MASK])).put(ip(t.gateway)).put(ip(t.dns)).put(fixed(t.name, 32))
                .putShort((short) t.serverPort).put(fixed(t.ftpServer, 100)).put(fixed(t.ftpUser, 30))
                .put(fixed(t.ftpPassword, 30)).putInt(t.dhcp ? 1 : 0).putInt(t.serverSearch).array();
    }

    private void setupTcp(ByteBuffer b) {
        if (b.remaining() < 222)
            return;
        String[] c = t.config;
        c[TerminalStandIn.TERMINAL_IP] = ip(b);
        c[TerminalStandIn.SERVER_IP] = ip(b);
        c[TerminalStandIn.MASK] = ip(b);
        t.gateway = ip(b);
        t.dns = ip(b);
        t.name = cstr(b, 32);
        t.serverPort = b.getShort() & 0xFFFF;
        t.ftpServer = cstr(b, 100);
        t.ftpUser = cstr(b, 30);
        t.ftpPassword = cstr(b, 30);
        t.dhcp = b.getInt() != 0;
        t.serverSearch = b.getInt();
    }

    /** ArgSetupWiFi (100 B): enabled, mode, ssid[20], channel, security, key[64]. */
    private byte[] setupWifi() {
        return le(new byte[100]).putInt(t.wifiEnabled ? 1 : 0).putInt(t.wifiMode).put(fixed(t.ssid, 20))
                .putInt(t.wifiChannel).putInt(t.wifiSecurity).put(fixed(t.wifiKey, 64)).array();
    }

    private void setupWifi(ByteBuffer b) {
        if (b.remaining() < 100)
            return;
        t.wifiEnabled = b.getInt() == 1;
        t.wifiMode = b.getInt();
        t.ssid = cstr(b, 20);
        t.wifiChannel = b.getInt();
        t.wifiSecurity = b.getInt();
        t.wifiKey = cstr(b, 64);
    }

    /** A stored file by its full path, else by its last path element. */
    private byte[] find(String name) {
        synchronized (t.files) {
            if (t.files.containsKey(name))
                return t.files.get(name);
            String last = name.substring(name.lastIndexOf('/') + 1);
            return t.files.entrySet().stream().filter(e -> e.getKey().endsWith("/" + last) || e.getKey().equals(last))
                    .map(java.util.Map.Entry::getValue).findFirst().orElse(null);
        }
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] dword(int v) {
        return le(new byte[4]).putInt(v).array();
    }

    /** The text NUL-padded (or cut) to n bytes. */
    private static byte[] fixed(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), n);
    }

    /** The NUL-terminated text in p[off, off+max). */
    private static String cstr(byte[] p, int off, int max) {
        int end = off;
        while (end < Math.min(p.length, off + max) && p[end] != 0)
            end++;
        return off >= p.length ? "" : new String(p, off, end - off, StandardCharsets.ISO_8859_1);
    }

    private static String cstr(ByteBuffer b, int n) {
        byte[] s = new byte[n];
        b.get(s);
        return cstr(s, 0, n);
    }

    private static byte[] ip(String dotted) {
        byte[] a = new byte[4];
        String[] parts = dotted.split("\\.");
        for (int i = 0; i < 4 && parts.length == 4; i++)
            a[i] = (byte) Integer.parseInt(parts[i].trim());
        return a;
    }

    private static String ip(ByteBuffer b) {
        return (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF);
    }

    private static byte[] mac(String text) {
        byte[] a = new byte[6];
        String hex = text.replaceAll("[^0-9A-Fa-f]", "");
        for (int i = 0; i < 6 && 2 * i + 2 <= hex.length(); i++)
            a[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return a;
    }
}
