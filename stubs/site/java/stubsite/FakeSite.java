// Stand-in for the m.facebook.com mobile site, used in tests: an HTTPS server on 127.0.0.1:443
// that serves pages shaped like the ones the app's jsoup scrapers read, with the data of
// stubs/site/site.txt, a few items a page, plus the .mp4 files and .jpg pictures they name.
// Start: FakeSite.start() from a test (once per JVM), or alone, as root, from the project folder:
//   java -Dstub.site.keystore=KEYSTORE.p12 -cp target/test-classes stubsite.FakeSite
// Properties: stub.site.keystore (PKCS12, password changeit, required), stub.site.data
// (default stubs/site/site.txt), stub.site.port (default 443). Pages need the login cookie
// c_user (files and redirects don't).
package stubsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class FakeSite {
    public static final String HOST = "m.facebook.com";
    public static final String BASE = "https://" + HOST;
    /** Items on one page of every list (videos, friends, likes, groups, search results). */
    public static final int PAGE_SIZE = 2;

    /** kind is user, friend, page or group; offer marks a group only offered to join. */
    public record Owner(String kind, String id, String name, String picture, boolean offer) {
        /** Link to this owner's page, as the lists emit it (relative). */
        public String href() {
            return kind.equals("group") ? "/groups/" + id : "/profile.php?id=" + id;
        }
        public String url() { return BASE + href(); }
        public String pictureUrl() { return BASE + "/files/" + picture; }
    }

    /** owner is an Owner id, or "feed" for the news feed. */
    public record Video(String owner, String title, String duration, String date, String mp4, String thumb) {
        public String mp4Url() { return BASE + "/files/" + mp4; }
        public String thumbUrl() { return BASE + "/files/" + thumb; }
        public String year() { return date.substring(date.length() - 4); }
    }

    private static List<Owner> owners;
    private static List<Video> videos;
    private static HttpsServer server;
    private static final Map<String, byte[]> JPEGS = new ConcurrentHashMap<>();

    private FakeSite() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        // A JVM-wide flag: each Robolectric sandbox loads this class anew.
        if (server != null || System.getProperty("stub.site.started") != null) return;
        load();
        String path = System.getProperty("stub.site.keystore");
        if (path == null) throw new IllegalStateException("set -Dstub.site.keystore to the PKCS12 keystore");
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(
                    InetAddress.getByName("127.0.0.1"), Integer.getInteger("stub.site.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "fake-site");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", FakeSite::handle);
            // Started from a daemon thread, so the dispatcher thread it makes is a daemon too.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
            System.setProperty("stub.site.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("fake site did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("fake " + HOST + " listening on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    private static synchronized void load() {
        if (owners != null) return;
        List<Owner> o = new ArrayList<>();
        List<Video> v = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.site.data", "stubs/site/site.txt")))) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] c = line.split("\\|");
                if (c[0].equals("video")) v.add(new Video(c[1], c[2], c[3], c[4], c[5], c[6]));
                else o.add(new Owner(c[0], c[1], c[2], c[3], c.length > 4 && c[4].equals("offer")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        owners = List.copyOf(o);
        videos = List.copyOf(v);
    }

    public static Owner user() { return ofKind("user").get(0); }
    public static List<Owner> friends() { return ofKind("friend"); }
    public static List<Owner> pages() { return ofKind("page"); }
    /** All groups, joined ones and offers. */
    public static List<Owner> groups() { return ofKind("group"); }

    public static Owner owner(String id) {
        load();
        for (Owner o : owners) if (o.id.equals(id)) return o;
        return null;
    }

    private static List<Owner> ofKind(String kind) {
        load();
        List<Owner> r = new ArrayList<>();
        for (Owner o : owners) if (o.kind.equals(kind)) r.add(o);
        return r;
    }

    /** Videos of an owner id, or of "feed", in page order. */
    public static List<Video> videos(String owner) {
        load();
        List<Video> r = new ArrayList<>();
        for (Video v : videos) if (v.owner.equals(owner)) r.add(v);
        return r;
    }

    /** Friends, pages and groups whose name holds every word of the query, ignoring case. */
    public static List<Owner> search(String query) {
        load();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Owner> r = new ArrayList<>();
        if (words[0].isEmpty()) return r;
        for (Owner o : owners) {
            boolean all = !o.kind.equals("user");
            for (String w : words) all &= o.name.toLowerCase(Locale.ROOT).contains(w);
            if (all) r.add(o);
        }
        return r;
    }

    /** The bytes served for an mp4 name: an ftyp box and a free box naming the file. */
    public static byte[] videoBytes(String mp4) {
        byte[] text = ("stub video " + mp4 + "\n").getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(32 + text.length);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + text.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(text);
        return b.array();
    }

    /** The bytes served for a .jpg name: a 16x16 JPEG of one colour taken from the name. */
    public static byte[] jpeg(String name) {
        return JPEGS.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, n.hashCode() & 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // ----- HTTP -----

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            int p = Integer.parseInt(q.getOrDefault("p", "0"));
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                if (name.matches("[\\w.-]+\\.jpg")) send(ex, 200, "image/jpeg", jpeg(name));
                else if (videos.stream().anyMatch(v -> v.mp4.equals(name))) send(ex, 200, "video/mp4", videoBytes(name));
                else send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            if (path.equals("/video_redirect/") && q.containsKey("src")) {
                ex.getResponseHeaders().set("Location", q.get("src"));
                ex.sendResponseHeaders(302, -1);
                return;
            }
            if (!signedIn(ex)) {
                send(ex, 200, "text/html; charset=utf-8", page("Log in", "<form action=\"/login.php\"><input name=\"email\"></form>"));
                return;
            }
            String html = null;
            boolean fromSearch = "search".equals(q.get("ref"));
            if (path.equals("/") || path.equals("/home.php")) html = feed(p);
            else if (path.equals("/profile.php")) {
                Owner o = owner(q.getOrDefault("id", user().id));
                if ("friends".equals(q.get("v"))) html = friendsPage(p);
                else if ("likes".equals(q.get("v"))) html = likesPage(p);
                else if (o != null && o.kind.equals("user")) html = profile(q.get("year"), p);
                else if (o != null && !o.kind.equals("group")) html = ownerPage(o, fromSearch, p);
            } else if (path.equals("/groups/")) html = groupsPage(p);
            else if (path.startsWith("/groups/")) {
                Owner o = owner(path.substring(8));
                if (o != null && o.kind.equals("group")) html = ownerPage(o, fromSearch, p);
            } else if (path.equals("/search/")) html = searchPage(q.getOrDefault("query", ""), p);
            if (html == null) send(ex, 404, "text/html; charset=utf-8", page("Not found", "Not found"));
            else send(ex, 200, "text/html; charset=utf-8", page(HOST, html));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** True when the request carries the cookie c_user with the user's id, as the site's login sets it. */
    private static boolean signedIn(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String cookie : header.split(";")) if (cookie.trim().equals("c_user=" + user().id)) return true;
        return false;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><title>" + esc(title) + "</title></head><body><div id=\"root\">"
                + body + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static <T> List<T> slice(List<T> all, int p) {
        return all.subList(Math.min(all.size(), p * PAGE_SIZE), Math.min(all.size(), (p + 1) * PAGE_SIZE));
    }

    /** The paging link, only when a page p+1 has items. */
    private static String more(List<?> all, int p, String divId, String hrefPrefix, String text) {
        if ((p + 1) * PAGE_SIZE >= all.size()) return "";
        return "<div" + (divId == null ? "" : " id=\"" + divId + "\"") + "><a href=\"" + esc(hrefPrefix + (p + 1))
                + "\">" + text + "</a></div>";
    }

    // ----- pages -----

    /** Title h3 in three divs with the duration in the next sibling, link with thumbnail, date. */
    private static String videoList(List<Video> all, int p, String hrefPrefix, String moreText) {
        StringBuilder b = new StringBuilder();
        for (Video v : slice(all, p)) {
            b.append("<div class=\"story\"><div><div><h3>").append(esc(v.title)).append("</h3><div><span>")
                    .append(esc(v.duration)).append("</span></div></div><a href=\"")
                    .append(esc("/video_redirect/?src=" + URLEncoder.encode(v.mp4Url(), StandardCharsets.UTF_8)
                            + "&source=media_collage")).append("\"><img src=\"").append(v.thumbUrl())
                    .append("\" alt=\"\"></a><div><abbr>").append(esc(v.date)).append("</abbr></div></div></div>");
        }
        return b + more(all, p, null, hrefPrefix, moreText);
    }

    /** "/" and /home.php: the user's picture first (alt = name), then the feed's videos. */
    private static String feed(int p) {
        Owner u = user();
        return "<div class=\"me\"><a href=\"/profile.php\"><img src=\"" + u.pictureUrl() + "\" alt=\"" + esc(u.name)
                + "\"></a></div>" + videoList(videos("feed"), p, "/home.php?p=", "See More Stories");
    }

    /** The user's timeline: videos after 2014 with year links, or one year's videos. */
    private static String profile(String year, int p) {
        List<Video> all = new ArrayList<>();
        for (Video v : videos(user().id)) {
            boolean old = v.year().compareTo("2014") <= 0;
            if (year == null ? !old : v.year().equals(year)) all.add(v);
        }
        StringBuilder b = new StringBuilder(videoList(all, p,
                year == null ? "/profile.php?p=" : "/profile.php?year=" + year + "&p=", "Show more"));
        if (year == null) for (int y = 2014; y >= 2010; y--) b.append("<div><a href=\"/profile.php?year=").append(y)
                .append("\">").append(y).append("</a></div>");
        return b.toString();
    }

    /** A friend's, page's or group's own page; the paging text is the one its list's caller follows. */
    private static String ownerPage(Owner o, boolean fromSearch, int p) {
        String text = fromSearch ? "See More"
                : o.kind.equals("friend") ? "Show more" : o.kind.equals("page") ? "Show More" : "See More Posts";
        String prefix = o.href() + (o.kind.equals("group") ? "?" : "&") + (fromSearch ? "ref=search&" : "") + "p=";
        return "<div class=\"owner\"><b>" + esc(o.name) + "</b></div>" + videoList(videos(o.id), p, prefix, text);
    }

    private static String friendsPage(int p) {
        List<Owner> all = friends();
        StringBuilder b = new StringBuilder("<div class=\"w\"><table class=\"m\"><tbody>");
        for (Owner f : slice(all, p)) {
            b.append("<tr><td class=\"w\"><img src=\"").append(f.pictureUrl()).append("\" alt=\"").append(esc(f.name))
                    .append("\"></td><td class=\"w\"><a href=\"").append(esc(f.href())).append("\">").append(esc(f.name))
                    .append("</a></td></tr>");
        }
        return b.append("</tbody></table></div>")
                + more(all, p, "m_more_friends", "/profile.php?v=friends&p=", "See More Friends");
    }

    /** Each page's picture, with its link in the picture's first sibling. */
    private static String likesPage(int p) {
        List<Owner> all = pages();
        StringBuilder b = new StringBuilder();
        for (Owner o : slice(all, p)) {
            b.append("<div class=\"like\"><img src=\"").append(o.pictureUrl()).append("\" alt=\"\"><div><a href=\"")
                    .append(esc(o.href())).append("\">").append(esc(o.name)).append("</a></div></div>");
        }
        return b + more(all, p, "m_more_item", "/profile.php?v=likes&p=", "See More");
    }

    /** Group links; an offer's link's parent is followed by a div with a /group/join/ link. */
    private static String groupsPage(int p) {
        List<Owner> all = groups();
        StringBuilder b = new StringBuilder(p == 0 ? "<div><a href=\"/groups/create/\">Create New Group</a></div>" : "");
        for (Owner g : slice(all, p)) {
            b.append("<div class=\"group\"><div><a href=\"").append(esc(g.href())).append("\">").append(esc(g.name))
                    .append("</a></div>");
            if (g.offer) b.append("<div><a href=\"/group/join/?group_id=").append(g.id).append("\">Join</a></div>");
            b.append("</div>");
        }
        return b + more(all, p, "m_more_item", "/groups/?p=", "See More Groups");
    }

    /** Results: a picture whose parent's sibling holds the link (with ref=search). */
    private static String searchPage(String query, int p) {
        List<Owner> all = search(query);
        StringBuilder b = new StringBuilder();
        for (Owner o : slice(all, p)) {
            String href = o.href() + (o.kind.equals("group") ? "?" : "&") + "ref=search";
            b.append("<div class=\"result\"><div><img src=\"").append(o.pictureUrl()).append("\" alt=\"\"></div><div><a href=\"")
                    .append(esc(href)).append("\">").append(esc(o.name)).append("</a></div></div>");
        }
        return b + more(all, p, null, "/search/?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&p=",
                "See More Results");
    }
}
