/*
 * A stand-in for the ISDS directory server, the ad and update services and the stations'
 * stream servers (written from the app's parsers and HTTP code; see shared/isds-protocol.md).
 * One small HTTP/1.0 server on 127.0.0.1, a thread per connection. Every answer is computed
 * from stations.txt. Base URL for the app (IRA_ISDS_SERVER): http://127.0.0.1:PORT/isds
 *   B/do/directory/browse?type=genres|languages|countries
 *   B/do/directory/browse?type=channels&genre|language|country|searchText=X&start=S&size=L
 *   B/do/directory/getPreset?channelid=ID, B/do/directory/getAd,
 *   B/do/service/getIrid, B/do/service/logUsage (POST)
 *   /stream/ID (ICY), /update (Nokia-Update; when moved, a 302 to /update/moved), /ad/banner.gif, /ad/click
 */
package stubs.isds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public final class IsdsServer {
    private static final LinkedList<String> REPORTS = new LinkedList<String>();
    private static final String[] KEYS = {"genre", "language", "country", "searchText"};
    private static byte[] banner;

    private final Map<String, String> genres = new LinkedHashMap<String, String>();
    private final Map<String, Station> stations = new LinkedHashMap<String, Station>();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private final AtomicLong irids = new AtomicLong(System.currentTimeMillis());
    private final ServerSocket server;
    private final Thread acceptor;
    private volatile String update;
    private volatile boolean updateMoved;

    static final class Station {
        String[] f;
        List<String> songs = new ArrayList<String>();

        String id() { return f[1]; }
        String name() { return f[2]; }
        String shortDesc() { return f[3]; }
        int bitrate() { return Integer.parseInt(f[10]); }

        /** {id, name} pairs of the station for "genre", "language" or "country". */
        List<String[]> keys(String key, Map<String, String> genreNames) {
            List<String[]> r = new ArrayList<String[]>();
            if (key.equals("language")) {
                r.add(new String[] {f[7], f[8]});
            } else if (key.equals("country")) {
                r.add(new String[] {f[5], f[6]});
            } else {
                for (String g : f[9].split(",")) {
                    r.add(new String[] {g.trim(), genreNames.get(g.trim())});
                }
            }
            return r;
        }
    }

    public static void main(String[] args) throws Exception {
        IsdsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ISDS stand-in: IRA_ISDS_SERVER=http://127.0.0.1:" + s.getPort()
                + "/isds  Nokia-Update=http://127.0.0.1:" + s.getPort() + "/update");
        s.acceptor.join();
    }

    public static IsdsServer start(int port) throws IOException {
        return new IsdsServer(port);
    }

    private IsdsServer(int port) throws IOException {
        load();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "isds-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Socket s : open.toArray(new Socket[0])) {
            close(s);
        }
    }

    /** The MIDlet-Version that /update offers, or null for "no update" (starts as in the data). */
    public void setUpdate(String version) {
        update = version;
    }

    /** When set, /update answers with a redirect to /update/moved, which answers as /update does. */
    public void setUpdateMoved(boolean moved) {
        updateMoved = moved;
    }

    /** The last bodies posted to logUsage, oldest first. */
    public static List<String> usageReports() {
        synchronized (REPORTS) {
            return new ArrayList<String>(REPORTS);
        }
    }

    private void load() throws IOException {
        InputStream in = IsdsServer.class.getResourceAsStream("stations.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null;) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("update")) {
                update = f[1].equals("none") ? null : f[1];
            } else if (f[0].equals("genre")) {
                genres.put(f[1], f[2]);
            } else if (f[0].equals("station") && f.length == 13) {
                Station st = new Station();
                st.f = f;
                for (String[] g : st.keys("genre", genres)) {
                    if (g[1] == null) {
                        throw new IOException("unknown genre in " + line);
                    }
                }
                if (!IcyStream.validRate(st.bitrate())) {
                    throw new IOException("not an MPEG-1 Layer III bitrate: " + line);
                }
                stations.put(f[1], st);
            } else if (f[0].equals("song") && stations.containsKey(f[1])) {
                stations.get(f[1]).songs.add(f[2]);
            } else if (line.trim().length() > 0 && !line.startsWith("#")) {
                throw new IOException("bad line in stations.txt: " + line);
            }
        }
        r.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "isds-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] head = readHead(in).split("\r?\n");
            String line = head[0];
            int a = line.indexOf(' ');
            int b = line.lastIndexOf(" HTTP/");
            if (a < 0) {
                return;
            }
            String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1).trim();
            int length = 0;
            for (String h : head) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> p = params(q < 0 ? "" : target.substring(q + 1));
            InetAddress local = s.getLocalAddress();
            String host = (local instanceof Inet6Address ? "[" + local.getHostAddress() + "]" : local.getHostAddress())
                    + ":" + s.getLocalPort();
            OutputStream out = new BufferedOutputStream(s.getOutputStream(), 16384);
            Station st = path.startsWith("/stream/") ? stations.get(path.substring(8)) : null;
            if (st != null) {
                s.setSoTimeout(0);
                new IcyStream(out, st.bitrate(), st.songs).run();
                return;
            }
            answer(out, path, p, body, host, s.getInetAddress().getHostAddress());
            out.flush();
            s.shutdownOutput();
            s.setSoTimeout(1000);
            byte[] rest = new byte[512];
            while (in.read(rest) >= 0) {
                // drain what is left so that closing does not reset the connection
            }
        } catch (IOException e) {
            // client went away
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            close(s);
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException e) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        int last = 0;
        while ((c = in.read()) >= 0 && b.size() < 16384) {
            if (c == '\n' && last == '\n') {
                break;
            }
            b.write(c);
            if (c != '\r') {
                last = c;
            }
        }
        return b.toString("ISO-8859-1");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : query.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                String v = kv.substring(e + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ex) {
                    // keep it as sent
                }
                p.put(kv.substring(0, e), v);
            }
        }
        return p;
    }

    private void answer(OutputStream out, String path, Map<String, String> p, byte[] body, String host, String from)
            throws IOException {
        String type = p.get("type");
        if (path.endsWith("/do/directory/browse") && "channels".equals(type)) {
            channels(out, p);
        } else if (path.endsWith("/do/directory/browse") && type != null && type.matches("genres|languages|countries")) {
            categories(out, type);
        } else if (path.endsWith("/do/directory/getPreset") && stations.containsKey(p.get("channelid"))) {
            Station st = stations.get(p.get("channelid"));
            String[] f = st.f;
            StringBuilder x = new StringBuilder("<presets><preset");
            attrs(x, "sdsid", f[1], "name", f[2], "shortDesc", f[3], "description", f[4], "country", f[6],
                    "countryCode", f[5], "lang", f[8], "langCode", f[7], "lastUpdated", f[12], "musicStoreEnabled", f[11]);
            x.append("><genres>");
            for (String[] g : st.keys("genre", genres)) {
                attrs(x.append("<genre"), "id", g[0], "name", g[1]).append("/>");
            }
            attrs(x.append("</genres><servers><server"), "name", "main", "url", "http://" + host + "/stream/" + f[1],
                    "bitrate", f[10]).append("/></servers></preset></presets>");
            xml(out, x);
        } else if (path.endsWith("/do/directory/getAd")) {
            xml(out, new StringBuilder("<advertisements><ad><banner>http://").append(host)
                    .append("/ad/banner.gif</banner><clickthrough-url>http://").append(host)
                    .append("/ad/click</clickthrough-url></ad></advertisements>"));
        } else if (path.endsWith("/do/service/getIrid")) {
            xml(out, new StringBuilder("<response><irid id=\"").append(irids.incrementAndGet()).append("\"/></response>"));
        } else if (path.endsWith("/do/service/logUsage")) {
            logUsage(new String(body, StandardCharsets.UTF_8), from);
            xml(out, new StringBuilder("<response><timestamp value=\"").append(System.currentTimeMillis())
                    .append("\"/></response>"));
        } else if (path.endsWith("/update") && updateMoved) {
            out.write(("HTTP/1.0 302 Found\r\nLocation: http://" + host + "/update/moved\r\nContent-Length: 0\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } else if ((path.endsWith("/update") || path.endsWith("/update/moved")) && update != null) {
            send(out, 200, "text/vnd.sun.j2me.app-descriptor", ("MIDlet-1: Internet Radio,,com.nokia.mid.appl.ira.InternetRadio\n"
                    + "MIDlet-Name: Internet Radio\nMIDlet-Vendor: Nokia\nMIDlet-Version: " + update + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ad/banner.gif")) {
            send(out, 200, "image/gif", banner());
        } else if (path.equals("/ad/click")) {
            send(out, 200, "text/html", "<html><body>Stand-in advertisement.</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void categories(OutputStream out, String type) throws IOException {
        String key = type.equals("countries") ? "country" : type.substring(0, type.length() - 1);
        Map<String, String[]> byName = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
        for (Station st : stations.values()) {
            for (String[] k : st.keys(key, genres)) {
                String[] c = byName.get(k[1]);
                if (c == null) {
                    byName.put(k[1], c = new String[] {k[0], k[1], "0"});
                }
                c[2] = String.valueOf(Integer.parseInt(c[2]) + 1);
            }
        }
        StringBuilder x = attrs(new StringBuilder("<").append(type), "getOperation",
                "/do/directory/browse?type=channels&" + key + "=", "maxElements", String.valueOf(byName.size()),
                "size", String.valueOf(byName.size())).append(">");
        for (String[] c : byName.values()) {
            attrs(x.append('<').append(key), "id", c[0], "name", c[1], "size", c[2]).append("/>");
        }
        xml(out, x.append("</").append(type).append('>'));
    }

    private void channels(OutputStream out, Map<String, String> p) throws IOException {
        String key = null;
        for (String k : KEYS) {
            if (key == null && p.containsKey(k)) {
                key = k;
            }
        }
        if (key == null) {
            send(out, 400, "text/plain", "no genre, language, country or searchText\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String value = p.get(key);
        List<Station> hits = new ArrayList<Station>();
        for (Station st : stations.values()) {
            boolean match = false;
            if (key.equals("searchText")) {
                match = (st.name() + "\n" + st.shortDesc()).toLowerCase().contains(value.toLowerCase());
            } else {
                for (String[] k : st.keys(key, genres)) {
                    match |= k[0].equalsIgnoreCase(value);
                }
            }
            if (match) {
                hits.add(st);
            }
        }
        int start = Math.max(number(p.get("start"), 1), 1);
        int size = number(p.get("size"), 100);
        size = size < 1 ? 100 : size;
        int from = start - 1;
        int to = Math.min(from + size, hits.size());
        if (from >= to) {
            send(out, 404, "text/plain", "no stations\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String next = to < hits.size() ? "/do/directory/browse?type=channels&" + key + "="
                + URLEncoder.encode(value, "UTF-8") + "&start=" + (to + 1) + "&size=" + size : "";
        StringBuilder x = attrs(new StringBuilder("<channels"), "nextPage", next,
                "maxElements", String.valueOf(hits.size()), "size", String.valueOf(to - from)).append('>');
        for (Station st : hits.subList(from, to)) {
            attrs(x.append("<channel"), "id", st.id(), "name", st.name(), "shortDesc", st.shortDesc()).append("/>");
        }
        xml(out, x.append("</channels>"));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static void logUsage(String report, String from) throws IOException {
        synchronized (REPORTS) {
            REPORTS.add(report);
            while (REPORTS.size() > 20) {
                REPORTS.removeFirst();
            }
            File file = new File(System.getProperty("isds.log",
                    new File(System.getProperty("java.io.tmpdir"), "isds-usage.log").getPath()));
            FileOutputStream f = new FileOutputStream(file, true);
            f.write(("--- " + new Date() + " from " + from + "\n" + report + "\n").getBytes(StandardCharsets.UTF_8));
            f.close();
            System.out.println("[isds] logUsage: " + report.length() + " chars from " + from + ", appended to " + file);
        }
    }

    private static StringBuilder attrs(StringBuilder x, String... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            x.append(' ').append(nameValues[i]).append("=\"");
            String v = nameValues[i + 1] == null ? "" : nameValues[i + 1];
            for (char c : v.toCharArray()) {
                x.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;"
                        : c == '\'' ? "&apos;" : String.valueOf(c));
            }
            x.append('"');
        }
        return x;
    }

    private static void xml(OutputStream out, StringBuilder x) throws IOException {
        send(out, 200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + x).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.0 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    /** A 160x40 GIF89a placeholder banner: two frames (grey, white) in a dark border, looping. */
    static synchronized byte[] banner() {
        if (banner != null) {
            return banner;
        }
        int w = 160;
        int h = 40;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write("GIF89a".getBytes(StandardCharsets.ISO_8859_1), 0, 6);
        o.write(new byte[] {(byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0x91, 0, 0,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC,
                (byte) 0x88, (byte) 0x88, (byte) 0x88, 0x33, 0x33, 0x33}, 0, 19);
        o.write(new byte[] {0x21, (byte) 0xFF, 11}, 0, 3);
        o.write("NETSCAPE2.0".getBytes(StandardCharsets.ISO_8859_1), 0, 11);
        o.write(new byte[] {3, 1, 0, 0, 0}, 0, 5);
        for (int frame = 0; frame < 2; frame++) {
            byte[] px = new byte[w * h];
            for (int i = 0; i < px.length; i++) {
                int x = i % w;
                int y = i / w;
                px[i] = (byte) (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 3 : frame == 0 ? 1 : 0);
            }
            o.write(new byte[] {0x21, (byte) 0xF9, 4, 4, 50, 0, 0, 0, 0x2C, 0, 0, 0, 0,
                    (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0, 2}, 0, 19);
            byte[] data = lzw(px, 2);
            for (int off = 0; off < data.length; off += 255) {
                int n = Math.min(255, data.length - off);
                o.write(n);
                o.write(data, off, n);
            }
            o.write(0);
        }
        o.write(0x3B);
        return banner = o.toByteArray();
    }

    /** GIF's variable-length LZW (no early change). */
    static byte[] lzw(byte[] px, int minSize) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int clear = 1 << minSize;
        int size = minSize + 1;
        int next = clear + 2;
        Map<Integer, Integer> dict = new HashMap<Integer, Integer>();
        int[] codes = new int[px.length * 2 + 4];
        int[] sizes = new int[codes.length];
        int n = 0;
        codes[n] = clear;
        sizes[n++] = size;
        int prefix = px[0];
        for (int i = 1; i <= px.length; i++) {
            Integer known = i < px.length ? dict.get(prefix << 8 | px[i]) : null;
            if (known != null) {
                prefix = known;
                continue;
            }
            codes[n] = prefix;
            sizes[n++] = size;
            if (next >= 1 << size && size < 12) {
                size++;
            }
            if (i == px.length) {
                break;
            }
            if (next < 4096) {
                dict.put(prefix << 8 | px[i], next++);
            } else {
                codes[n] = clear;
                sizes[n++] = size;
                dict.clear();
                size = minSize + 1;
                next = clear + 2;
            }
            prefix = px[i];
        }
        codes[n] = clear + 1;
        sizes[n++] = size;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < n; i++) {
            bits |= codes[i] << count;
            count += sizes[i];
            for (; count >= 8; count -= 8) {
                o.write(bits & 0xFF);
                bits >>>= 8;
            }
        }
        if (count > 0) {
            o.write(bits);
        }
        return o.toByteArray();
    }
}
