/*
 * SC501 side of the price-checker terminal stand-in (TerminalStandIn, dialect "501"): the text protocol of
 * the main server's SC501 server (port 6500) and update server (6503), shared notes protocols.md §1.
 * It splits the server's output on the known ids (§1.8), consumes image/audio/media/firmware payloads by
 * their length fields so the stream stays aligned, answers every request from the terminal's settings
 * held in TerminalStandIn, applies the set commands to them, and records every message.
 */
package stubs;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

import stubs.TerminalStandIn.Message;

final class Sc501Dialect implements Runnable {

    /** Server -> terminal ids (§1.8), longest first so that e.g. #fw2533 wins over #fw. */
    private static final String[] IDS = Stream.of("#ok", "#updconfig?", "#macaddr?", "#fullmacaddr?", "#audioconfig?",
            "#live?", "#alwayslive", "#checklive", "#restartsoft", "#config02?\0", "#extconfig?\0", "#wlanconfig?\0",
            "#paramconfig?", "#reconf02", "#rextconf", "#rwlanconfig", "#rparamconfig", "#rupdconfig", "#raudioconfig",
            "#mesg", "#sleep", "#nfound", "#gif", "#img", "#playaudiowithmessage", "#sendmedia", "#removemedia",
            "#removeallmedias", "#getlistmedias?\0", "#getmediasconf?\0", "#savemediasconf", "#fw2533", "#update2533",
            "#updatefirmware", "#finishupdatefirmware", "#fw")
            .sorted(Comparator.comparingInt(String::length).reversed()).toArray(String[]::new);
    /** Ids of the answers to a barcode; "#" is a product answer ("#desc|p1 p2", "#Ms:…"). */
    static final Set<String> ANSWERS = Set.of("#", "#nfound", "#gif", "#img", "#playaudiowithmessage");
    /** A pause that ends a text without length field; the wait for a payload that is due. */
    private static final long GAP = 100, PAYLOAD_WAIT = 10000;

    private final TerminalStandIn t;
    private byte[] buf = new byte[8192];
    /** Bytes held in buf; the parse position in the command at buf[0]. */
    private int len, pos;

    Sc501Dialect(TerminalStandIn t) {
        this.t = t;
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (len == 0)
                    fill(0);
                pos = 0;
                try {
                    parse();
                } catch (SocketTimeoutException e) { // a command cut short: keep what came
                    pos = len;
                    done("", len);
                }
            }
        } catch (IOException e) {
            t.ended(e);
        }
    }

    private void parse() throws IOException {
        if (buf[0] != '#') { // stray bytes, up to the next known id or a pause
            int end;
            while ((end = nextId(1)) < 0 && fill(GAP)) { }
            pos = end < 0 ? len : end;
            done("", pos);
            return;
        }
        String id = matchId();
        if (id == null) { // product answer: up to the next known id or a pause
            int end;
            while ((end = nextId(1)) < 0 && fill(GAP)) { }
            pos = end < 0 ? len : end;
            done("#", pos);
            return;
        }
        pos = id.length();
        String[] c = t.config;
        switch (id) {
        case "#ok":
            done(id);
            t.started();
            send("#" + t.type + "|" + t.version + "\0");
            break;
        case "#updconfig?":
            done(id);
            send("#updconfig" + p(t.gateway) + p(t.dns) + p(t.name) + p("") + p("") + p("") + "\0");
            break;
        case "#macaddr?":
            u8();
            done(id);
            send("#macaddr" + pb(t.usingWifi ? 1 : 0) + p(t.usingWifi ? t.macWifi : t.mac) + "\0");
            t.handshaken();
            break;
        case "#audioconfig?":
            done(id);
            send("#audioconfig" + pb(t.audioOn ? 1 : 0));
            break;
        case "#fullmacaddr?":
            done(id);
            send("#fullmacaddr" + (t.usingWifi ? "0" : "1") + p(t.mac) + (t.usingWifi ? "1" : "0") + p(t.macWifi));
            t.handshaken();
            break;
        case "#live?":
            done(id);
            send("#live\0");
            t.handshaken();
            break;
        case "#alwayslive":
            t.alwaysLive = true;
            done(id);
            send("#alwayslive_ok\0");
            break;
        case "#checklive":
            done(id);
            send("#checklive_ok\0");
            break;
        case "#restartsoft":
            str(4);
            done(id);
            send("#restartsoft_ok\0");
            break;
        case "#config02?\0":
            done(id);
            send("#config02" + p(c[0]) + p(c[1]) + p(c[2]) + p(c[3]) + p(c[4]) + p(c[5]) + p(c[6]) + pb(t.exhibitionTime) + "\0");
            break;
        case "#extconfig?\0":
            done(id);
            send("#extconfig" + p(c[0]) + p(c[1]) + p(c[2]) + p(t.gateway) + p("") + p(t.name) + p(c[3]) + p(c[4])
                    + p("") + p("") + p("") + pb(t.exhibitionTime) + pb(t.dhcp ? 1 : 0) + "\0");
            break;
        case "#wlanconfig?\0":
            done(id);
            send("#wlanconfig" + pb(t.wifiEnabled ? 1 : 0) + pb(t.wifiMode) + p(t.ssid) + (char) t.wifiChannel
                    + (char) t.wifiSecurity + p(t.wifiKey) + "\0");
            break;
        case "#paramconfig?":
            done(id);
            send("#paramconfig" + (t.dhcp ? "1" : "0") + pb(t.serverSearch));
            break;
        case "#reconf02": {
            String[] f = pstrs(7);
            int time = pbyte();
            u8();
            System.arraycopy(f, 0, c, 0, 7);
            t.exhibitionTime = time;
            done(id); // no ack is defined for success
            break;
        }
        case "#rextconf": {
            String[] f = pstrs(11); // serverIp, termIp, mask, gateway, -, name, line1, line2, -, -, -
            int time = pbyte(), dhcp = pbyte();
            u8();
            c[TerminalStandIn.SERVER_IP] = f[0];
            c[TerminalStandIn.TERMINAL_IP] = f[1];
            c[TerminalStandIn.MASK] = f[2];
            t.gateway = f[3];
            t.name = f[5];
            c[TerminalStandIn.TEXT1] = f[6];
            c[TerminalStandIn.TEXT2] = f[7];
            t.exhibitionTime = time;
            t.dhcp = dhcp == 1;
            done(id);
            send("#rextconf_ok\0");
            break;
        }
        case "#rwlanconfig": {
            int enabled = pbyte(), mode = pbyte();
            String ssid = pstr();
            int channel = u8(), security = u8();
            String key = pstr();
            u8();
            t.wifiEnabled = enabled == 1;
            t.wifiMode = mode;
            t.ssid = ssid;
            t.wifiChannel = channel;
            t.wifiSecurity = security;
            t.wifiKey = key;
            done(id);
            send("#rwlanconfig_ok\0");
            break;
        }
        case "#rparamconfig": { // '1'/'0' + '0', or (CompatG2) '1'/'0' 00 00
            int dhcp = u8(), search = u8();
            if (search == 0)
                u8();
            else
                t.serverSearch = search - '0';
            t.dhcp = dhcp == '1' || dhcp == 1;
            done(id);
            send("#rparamconfig_ok\0");
            break;
        }
        case "#rupdconfig": {
            String[] f = pstrs(6); // gateway, dns, name, 3 unused
            t.gateway = f[0];
            t.dns = f[1];
            t.name = f[2];
            done(id);
            send("#rupdconfigok\0");
            break;
        }
        case "#raudioconfig":
            t.audioOn = u8() == '1';
            done(id);
            send("#raudioconfig_ok\0");
            break;
        case "#mesg":
            pstrs(2);
            pbyte();
            u8();
            done(id);
            break;
        case "#gif": { // Gif: mode,loops,time 2hex + size 6hex + "0000" + 17; SendGIF: 2hex x3 + len 4hex + 2hex + 17
            String h = str(13);
            boolean sized = h.charAt(12) != 0x17;
            if (sized)
                h += str(4);
            int hdr = pos;
            payload(sized ? hex(h.substring(6, 12)) : -1);
            done(id, hdr);
            send("#gif_ok" + le16(Math.max(0, hex(h.substring(0, 2)))) + "\0");
            break;
        }
        case "#img": { // 16 header chars + 17: Jpg (E models, sized), ImageHeader (frames follow), Img (raster follows)
            need(pos + 4);
            if (startsWith(pos, "#img")) // 002 repeats the id
                pos += 4;
            String h = str(17);
            boolean hex16 = h.substring(0, 16).chars().allMatch(ch -> Character.digit(ch, 16) >= 0);
            int size = !hex16 ? -1 : t.type.endsWith("e") ? hex(h.substring(6, 12)) : hex(h.substring(6, 8)) == 0 ? 0 : -1;
            int hdr = pos;
            payload(size);
            done(id, hdr);
            send("#img_ok" + le16(Math.max(0, hex(h.substring(0, 2)))) + "\0");
            break;
        }
        case "#playaudiowithmessage": { // size 6hex, time 1hex, volume 1hex, "nfound" | 2-digit len + desc + 2-digit len + price
            int size = hex(str(6));
            str(2);
            need(pos + 6);
            if (startsWith(pos, "nfound"))
                pos += 6;
            else
                for (int i = 0; i < 2; i++)
                    str(Integer.parseInt(str(2)));
            int hdr = pos;
            payload(size);
            done(id, hdr);
            send("#playaudiowithmessage_ok\0");
            break;
        }
        case "#sendmedia": { // size 6hex + name; the bytes follow 500 ms later
            int size = hex(str(6));
            String name = rest(200);
            int hdr = pos;
            payload(size);
            t.files.put(name, Arrays.copyOfRange(buf, hdr, pos));
            done(id, hdr);
            send("#sendmedia_ok\0");
            break;
        }
        case "#removemedia":
            t.files.remove(rest(GAP));
            done(id);
            send("#removemedia_ok\1\0\0");
            break;
        case "#removeallmedias":
            t.files.clear();
            done(id);
            send("#removeallmedias_ok\0");
            break;
        case "#getlistmedias?\0": {
            StringBuilder list = new StringBuilder();
            for (String name : new ArrayList<>(t.files.keySet()))
                list.append(name).append("\r\n");
            done(id);
            send("#getlistmedias" + list + "\0");
            break;
        }
        case "#getmediasconf?\0":
            done(id);
            send("#getmediasconf" + t.mediasConf + "\0");
            break;
        case "#savemediasconf":
            t.mediasConf = rest(GAP).replace("\0", "");
            done(id);
            send("#savemediasconf_ok\0");
            break;
        case "#fw2533":
            done(id);
            send("#fw2533_ok");
            t.handshaken();
            break;
        case "#fw": { // "S": block no. + 64 KiB; BPG2: '0'+n, 00 + 128 KiB (fixed sizes)
            boolean bpg2 = u8() >= 0x30;
            if (bpg2)
                u8();
            int hdr = pos;
            payload(bpg2 ? 131072 : 65536);
            done(id, hdr);
            break;
        }
        case "#updatefirmware": { // ack, then the raw file, then 8 s later #finishupdatefirmware
            send("#updatefirmware_ok\0");
            int hdr = pos;
            if (len > pos || fill(PAYLOAD_WAIT))
                while (fill(1000)) { }
            pos = len;
            done(id, hdr);
            break;
        }
        case "#finishupdatefirmware":
            done(id);
            send("#finishupdatefirmware_ok");
            break;
        default: // #sleep, #nfound, #update2533: nothing to answer
            done(id);
        }
    }

    /** The known id at the start of the buffer, waiting briefly while the buffer is still a prefix of one. */
    private String matchId() throws IOException {
        while (true) {
            boolean prefix = false;
            for (String id : IDS) {
                if (startsWith(0, id))
                    return id;
                prefix |= len < id.length() && id.startsWith(new String(buf, 0, len, StandardCharsets.ISO_8859_1));
            }
            if (!prefix || !fill(GAP))
                return null;
        }
    }

    /** Index of the first '#' at or after {@code from} that starts a known id; -1 if none. */
    private int nextId(int from) {
        for (int i = from; i < len; i++)
            if (buf[i] == '#')
                for (String id : IDS)
                    if (startsWith(i, id))
                        return i;
        return -1;
    }

    private boolean startsWith(int at, String id) {
        if (len - at < id.length())
            return false;
        for (int i = 0; i < id.length(); i++)
            if ((buf[at + i] & 0xFF) != id.charAt(i))
                return false;
        return true;
    }

    /** Reads what the server sent; false if nothing came within timeoutMs (0 = wait for ever). */
    private boolean fill(long timeoutMs) throws IOException {
        if (len == buf.length)
            buf = Arrays.copyOf(buf, buf.length * 2);
        t.socket().setSoTimeout((int) timeoutMs);
        int n;
        try {
            n = t.in().read(buf, len, buf.length - len);
        } catch (SocketTimeoutException e) {
            return false;
        }
        if (n < 0)
            throw new EOFException("closed by the server");
        len += n;
        return true;
    }

    private void need(int n) throws IOException {
        while (len < n)
            if (!fill(PAYLOAD_WAIT))
                throw new SocketTimeoutException("incomplete command");
    }

    /** Consumes size payload bytes, or (size < 0, no length field) every byte up to a 300 ms pause. */
    private void payload(int size) throws IOException {
        if (size < 0) {
            while (fill(300)) { }
            pos = len;
        } else {
            need(pos + size);
            pos += size;
        }
    }

    /** The rest of a text without length field: every byte up to a pause of gapMs. */
    private String rest(long gapMs) throws IOException {
        int from = pos;
        while (fill(gapMs)) { }
        pos = len;
        return new String(buf, from, pos - from, StandardCharsets.ISO_8859_1);
    }

    private int u8() throws IOException {
        need(pos + 1);
        return buf[pos++] & 0xFF;
    }

    private String str(int n) throws IOException {
        need(pos + n);
        String s = new String(buf, pos, n, StandardCharsets.ISO_8859_1);
        pos += n;
        return s;
    }

    private String pstr() throws IOException {
        return str(u8() - 0x30);
    }

    private String[] pstrs(int n) throws IOException {
        String[] f = new String[n];
        for (int i = 0; i < n; i++)
            f[i] = pstr();
        return f;
    }

    private int pbyte() throws IOException {
        return u8() - 0x30;
    }

    /** Records the command at buf[0..pos): header up to hdr, payload after; drops it from the buffer. */
    private void done(String id, int hdr) {
        Message m = new Message(-1, id, new String(buf, 0, hdr, StandardCharsets.ISO_8859_1), Arrays.copyOfRange(buf, hdr, pos));
        System.arraycopy(buf, pos, buf, 0, len - pos);
        len -= pos;
        pos = 0;
        t.record(m);
    }

    private void done(String id) {
        done(id, pos);
    }

    private void send(String m) throws IOException {
        t.send(m);
    }

    /** Protocol string: length + 0x30, then the text. */
    private static String p(String s) {
        return (char) (0x30 + s.length()) + s;
    }

    /** Protocol byte: value + 0x30. */
    private static String pb(int v) {
        return String.valueOf((char) (0x30 + v));
    }

    private static String le16(int v) {
        return "" + (char) (v & 0xFF) + (char) (v >> 8 & 0xFF);
    }

    /** Hex digits as a number; -1 if they are not hex. */
    private static int hex(String s) {
        return !s.isEmpty() && s.chars().allMatch(ch -> Character.digit(ch, 16) >= 0) ? (int) Long.parseLong(s, 16) : -1;
    }
}
