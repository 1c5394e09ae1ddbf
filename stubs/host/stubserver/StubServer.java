// Stands in for every server the app calls (passport sign-in, partner sign-in and QQ's token service,
// mapi, the upload and image servers, the music service, the tracker, the version check, the web pages
// the app shows: agreement, about, find-password, plaza): one JDK server on 127.0.0.1 ports 80, 443 (TLS)
// and 1975 that routes by Host and path. State is kept in memory, stored files under
// target/stub-server/data, the log in target/stub-server/server.log.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {

    static final String SRC = "stubs/host/stubserver/";
    static final File DIR = new File(System.getProperty("stubserver.dir", "target/stub-server"));
    static final File DATA = new File(DIR, "data");
    /** The folder the image server names in p_stats.txt, and the upload node ut.cc hands out. */
    static final String THUMB_DIR = "/p1", UPLOAD_HOST = "upload.example:80", HTML = "text/html; charset=utf-8";
    static PrintStream log;

    static class User { String uid, nick, mobile, password; }

    static class Video {
        String vid, sid, uid, title, desc, pic, vtime, pri;
        long created;
        boolean added;
        File file() { return new File(DATA, "videos/" + vid + ".mp4"); }
    }

    final Random random = new Random();
    int nextUid = 20000001;
    final Set<String> tokens = new HashSet<>();
    final Map<String, String> codes = new HashMap<>();      // mobile -> verification code
    final Map<String, User> users = new HashMap<>();        // mobile, or "qq:"/"weibo:"/"woa:" + id
    final Map<String, User> sessions = new HashMap<>();     // passport access token -> user
    /** The sign-in stand-ins' token forms: QQ "qq-<openid>-<16 hex>", Weibo "wb-<uid>-<16 hex>", WOA "woa-<account id, 16 hex>-<16 hex>". */
    static final Pattern QQ_TOKEN = Pattern.compile("qq-([0-9A-F]{32})-[0-9a-f]{16}"),
            WEIBO_TOKEN = Pattern.compile("wb-(\\d+)-[0-9a-f]{16}"), WOA_SESSION = Pattern.compile("woa-([0-9a-f]{16})-[0-9a-f]{16}");
    final Map<String, Video> videos = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM and returns at once later on. It runs in the system class loader's
     * copy of this class, so every Robolectric sandbox shares it and none instruments it.
     */
    public static synchronized void start() {
        try {
            Class<?> c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            if (c != StubServer.class) {
                c.getMethod("start").invoke(null);
                return;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            // not on the system class path: run in this loader
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        if (System.getProperty("stubserver.running") != null) return;
        try {
            run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("stubserver.running", "true");
    }

    static void run() throws Exception {
        DIR.mkdirs();
        log = new PrintStream(new FileOutputStream(new File(DIR, "server.log"), true), true, "UTF-8");
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            say("port 80 is taken: a stub server is taken to run there already");
            return;
        }
        if (DATA.exists()) Files.walk(DATA.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        DATA.mkdirs();
        File keys = new File(DIR, "stub.p12");
        if (!keys.exists()) makeKey(keys);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes pick their curves once, through the security providers of the moment.
        // Robolectric puts Conscrypt first, which refuses some, so they are set up with the JDK's own.
        List<Provider> added = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            ClassLoader l = p.getClass().getClassLoader();
            if (l != null && l != ClassLoader.getPlatformClassLoader()) {
                added.add(p);
                Security.removeProvider(p.getName());
            }
        }
        ssl.createSSLEngine();
        for (int i = 0; i < added.size(); i++) Security.insertProviderAt(added.get(i), i + 1);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<HttpServer> servers = List.of(http, https, HttpServer.create(new InetSocketAddress("127.0.0.1", 1975), 0));
        StubServer handler = new StubServer();
        for (HttpServer s : servers) {
            s.createContext("/", handler);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
        }
        // Started from a daemon thread, so their dispatcher threads are daemons and never hold the JVM.
        Thread t = new Thread(() -> servers.forEach(HttpServer::start));
        t.setDaemon(true);
        t.start();
        t.join();
        say("listening on 127.0.0.1:80, :443, :1975; data in " + DATA);
    }

    /** A self-signed key whose names are every host in the hosts file; the app's JVM trusts this file. */
    static void makeKey(File keys) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(Path.of(System.getProperty("stubserver.hosts", "stubs/hosts")))) {
            if (line.startsWith("#")) continue;
            for (String h : line.trim().split("\\s+")) {
                if (!h.isEmpty() && !Character.isDigit(h.charAt(0))) san.append(",dns:").append(h);
            }
        }
        int rc = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stub", "-keyalg", "EC",
                "-dname", "CN=stubserver", "-validity", "3650", "-ext", san.toString()).inheritIO().start().waitFor();
        if (rc != 0) throw new IOException("keytool failed: " + rc);
    }

    static synchronized void say(String s) {
        s = LocalTime.now().withNano(0) + " " + s;
        System.out.println("[stubserver] " + s);
        if (log != null) log.println(s);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        int code;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8), p);
            // A slow uplink: each upload chunk takes stubserver.chunkMillis to arrive (default 0).
            if (ex.getRequestHeaders().containsKey("Content-Range")) Thread.sleep(Long.getLong("stubserver.chunkMillis", 0));
            synchronized (this) {
                code = route(ex, host, path, p, body);
            }
        } catch (Exception e) {
            e.printStackTrace(log);
            code = 500;
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
        String query = ex.getRequestURI().getRawQuery(), range = ex.getRequestHeaders().getFirst("Range");
        say(ex.getRequestMethod() + " " + host + path + " -> " + code + (query == null ? "" : " ?" + query) + (range == null ? "" : " Range: " + range));
    }

    static void parse(String query, Map<String, String> p) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            } catch (IllegalArgumentException e) {
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    int route(HttpExchange ex, String host, String path, Map<String, String> p, byte[] body) throws Exception {
        String site = host.substring(0, host.indexOf('.') + 1), method = ex.getRequestMethod();
        // An outage: the sites listed in stubserver.down (e.g. "track.,my.") answer 503 while it is set.
        if (Arrays.asList(System.getProperty("stubserver.down", "").split(",")).contains(site)) return send(ex, 503, new byte[0], "text/plain");
        switch (site) {
            case "passport.":
                return passport(ex, path.substring(path.lastIndexOf('/') + 1), p);
            case "graph.":
                if (path.equals("/moc2/authorize")) return qqAuthorize(ex, p);
                if (path.equals("/oauth2.0/me")) {
                    String openid = partner(QQ_TOKEN, p.get("access_token"));
                    return text(ex, "callback( " + (openid == null ? json("error", 100016, "error_description", "access token check failed")
                            : json("client_id", "", "openid", openid)) + " );\n");
                }
                break;
            case "my.":
                if (path.equals("/android/indexnew")) return version(ex, p);
                if (path.startsWith("/android/download/")) return serve(ex, new File(version().getProperty("file")));
                break;
            case "portal.":
            case "new.":
                if (path.equals("/mobile/ios/loginforwoa")) return woaLogin(ex, p);
                if (path.equals("/mobile/android/deletevideo")) {
                    Video v = owned(p);
                    if (v == null) return send(ex, json("result", "fail", "data", json("msg", "参数错误")));
                    v.file().delete();
                    return send(ex, json("result", "ok"));
                }
                if (path.startsWith("/service/song/")) return songs(ex, path.endsWith("/search") ? p.getOrDefault("q", "") : "", p);
                if (path.startsWith("/song/")) {
                    for (String[] f : catalogue()) {
                        if (path.equals("/song/" + f[0] + ".mp3")) return serve(ex, new File(SRC + "songs", f[3]));
                    }
                }
                break;
            case "mapi.":
                if (path.equals("/dk/user/login")) return partnerLogin(ex, p);
                if (path.equals("/dk/video/add")) return addVideo(ex, p);
                if (path.equals("/dk/video/get")) return listVideos(ex, p);
                if (path.equals("/dk/video/del")) {
                    Video v = owned(p);
                    if (v != null) videos.remove(v.vid);
                    return send(ex, meta(v == null ? 1 : 0, v == null ? "视频不存在" : "ok", json("success", v != null)));
                }
                break;
            case "v.":
                if (path.startsWith("/fetchwebm/")) {
                    String name = path.substring(11);
                    Video v = videos.get(name.replaceFirst("\\.(m3u8|mp4)$", ""));
                    if (v == null || !v.file().exists()) break;
                    if (name.endsWith(".m3u8")) return text(ex, "#EXTM3U\n#EXTINF:0,\n" + v.vid + ".mp4\n#EXT-X-ENDLIST\n");
                    return serve(ex, v.file());
                }
                break;
            case "utcc.":
                if (path.equals("/ut.cc")) return uploadServer(ex, p);
                break;
            case "m.":
                // The user agreement and the about page, as the app's own assets hold them (license_app.html: the agreement).
                if (path.matches("/wapinfo2\\.0/version/(license|license_app|about)\\.html")) {
                    String page = path.substring(20).replace("license_app", "license");
                    return send(ex, 200, Files.readAllBytes(Path.of("src/main/assets", page)), HTML);
                }
                break;
            case "plaza.":
                return plaza(ex);
            case "track.":
                if (path.equals("/")) return track(ex, p, body);
                break;
            case "upload.":
            case "vi.":
                if (path.equals("/mutilVideoUpload2.htm")) return uploadVideo(ex, p, body);
                if (path.equals("/donotdelete/p_stats.txt")) return text(ex, THUMB_DIR);
                // Stored under the whole URL (path and query); a path ending in '/' gets the name "index".
                String name = path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
                if (name.contains("..")) break;
                File f = new File(DATA, "files/" + host + (name.endsWith("/") ? name + "index" : name));
                if (method.equals("GET")) return serve(ex, f);
                f.getParentFile().mkdirs();
                if (method.equals("PUT")) {
                    Files.write(f.toPath(), body);
                    return text(ex, "ok");
                }
                // Chunk upload: each POST carries "Content-Range: bytes start-end/total" and is written at start.
                Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
                if (!method.equals("POST") || !m.matches() || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != body.length) {
                    return send(ex, 400, new byte[0], "text/plain");
                }
                try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                    if (m.group(1).equals("0")) raf.setLength(0); // a new upload to this URL replaces the old file
                    raf.seek(Long.parseLong(m.group(1)));
                    raf.write(body);
                }
                if (f.length() == Long.parseLong(m.group(3))) say("upload complete: " + f);
                return text(ex, "ok");
            default:
        }
        return send(ex, 404, new byte[0], "text/plain");
    }

    // ---- passport: token, verification code, register, phone login, password reset ----

    int passport(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        String mobile = param(p, "loginNamePar", "mobile"), password = param(p, "passwordPar", "password"),
                code = param(p, "mobilecodePar", "capcha", "code");
        User u = mobile == null ? null : users.get(mobile);
        switch (name) {
            case "v3-mobileGetToken.htm":
                String t = token();
                tokens.add(t);
                return send(ex, json("status", 1, "token", t));
            case "v3-mobilePostCode.htm":
                if (password != null) {
                    // With a password it resets the password of the account the code was sent for.
                    if (u == null || code == null || !code.equals(codes.get(mobile))) return send(ex, status(0, "验证码错误"));
                    codes.remove(mobile);
                    u.password = password;
                    return send(ex, status(1, "密码已重置"));
                }
                if (mobile == null) return send(ex, status(0, "请输入手机号"));
                boolean register = !"0".equals(p.get("register"));
                if (register == (u != null)) return send(ex, status(0, register ? "该手机号已注册" : "该手机号未注册"));
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                say("verification code for " + mobile + ": " + codes.get(mobile));
                return send(ex, status(1, "验证码已发送"));
            case "v3-mobileRegister.htm":
                if (mobile == null || u != null) return send(ex, status(0, "该手机号已注册"));
                if (code == null || !code.equals(codes.get(mobile))) return send(ex, status(0, "验证码错误"));
                if (password == null || password.isEmpty()) return send(ex, status(0, "请输入密码"));
                codes.remove(mobile);
                u = user(mobile, p.get("nick"));
                u.mobile = mobile;
                u.password = password;
                return send(ex, session(u));
            case "v3-getPassword.htm":
                return send(ex, 200, FIND_PASSWORD.getBytes(UTF_8), HTML);
            case "v3-mobileLogin.htm":
                if (!tokens.contains(p.get("token"))) return send(ex, status(0, "token无效"));
                if (u == null || !u.password.equals(password)) return send(ex, status(0, "手机号或密码错误"));
                return send(ex, session(u));
            default:
                return send(ex, 404, new byte[0], "text/plain");
        }
    }

    /** The find-password page: plain forms for the reset v3-mobilePostCode.htm does (the code, then number, code and new password). */
    static final String FIND_PASSWORD = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>\n"
            + "<form action=\"v3-mobilePostCode.htm\" method=\"post\"><input type=\"hidden\" name=\"register\" value=\"0\">\n"
            + "手机号 <input name=\"loginNamePar\"> <button>获取验证码</button></form>\n"
            + "<form action=\"v3-mobilePostCode.htm\" method=\"post\">手机号 <input name=\"loginNamePar\">\n"
            + "验证码 <input name=\"mobilecodePar\"> 新密码 <input type=\"password\" name=\"passwordPar\"> <button>重置密码</button></form>\n"
            + "</body></html>\n";

    /** The signed-in reply; msgInfo carries the access token that dk/user/login type 1 accepts. */
    Json session(User u) {
        String t = token();
        sessions.put(t, u);
        Json token = json("access_token", t, "expires_in", 30 * 86400, "mobile", u.mobile, "partnerid", u.uid, "nick", u.nick);
        return json("status", 1, "msgInfo", token.text, "userid", u.uid, "nickname", u.nick, "gender", "0", "icon", "",
                "systemPPCLoginUser", t);
    }

    // ---- partner sign-in ----

    int partnerLogin(HttpExchange ex, Map<String, String> p) throws IOException {
        String type = p.get("type"), token = p.get("access_token"), partner = p.get("partnerid");
        User u = null;
        if ("1".equals(type)) {
            u = sessions.get(token);
            if (u != null && !u.mobile.equals(p.get("mobile"))) u = null;
        } else if (("2".equals(type) || "3".equals(type)) && !empty(partner)
                && partner.equals(partner("2".equals(type) ? WEIBO_TOKEN : QQ_TOKEN, token))) {
            u = user(("2".equals(type) ? "weibo:" : "qq:") + partner, p.get("nick"));
        }
        if (u == null) return send(ex, meta(1, "登录失败", null));
        return send(ex, meta(0, "ok", json("uid", u.uid, "nick", u.nick, "icon", "")));
    }

    int woaLogin(HttpExchange ex, Map<String, String> p) throws IOException {
        String account = partner(WOA_SESSION, p.get("sessionid"));
        if (account == null) return send(ex, json("result", "fail", "msgText", "登录失败", "data", json("msg", "sessionid无效")));
        User u = user("woa:" + account, null);
        return send(ex, json("result", "ok", "time", System.currentTimeMillis() / 1000,
                "data", json("uid", u.uid, "nick", u.nick, "gender", "0", "icon", "", "code", "0")));
    }

    /** QQ's implicit grant: one QQ account per app id; the token comes back in the redirect's fragment. */
    int qqAuthorize(HttpExchange ex, Map<String, String> p) throws IOException {
        String app = p.get("client_id"), back = p.get("redirect_uri");
        if (empty(app) || empty(back)) return send(ex, 400, new byte[0], "text/plain");
        String t = "qq-" + UUID.nameUUIDFromBytes(app.getBytes(UTF_8)).toString().replace("-", "").toUpperCase()
                + String.format("-%016x", random.nextLong());
        ex.getResponseHeaders().set("Location", back + "#access_token=" + t + "&expires_in=7776000");
        return send(ex, 302, new byte[0], "text/plain");
    }

    User user(String key, String nick) {
        return users.computeIfAbsent(key, k -> {
            User u = new User();
            u.uid = String.valueOf(nextUid++);
            u.nick = empty(nick) ? "用户" + u.uid : nick;
            return u;
        });
    }

    // ---- version check ----

    static Properties version() throws IOException {
        Properties v = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(SRC + "version.properties"), UTF_8)) {
            v.load(r);
        }
        for (String k : v.stringPropertyNames()) v.setProperty(k, System.getProperty("stubserver." + k, v.getProperty(k)));
        return v;
    }

    int version(HttpExchange ex, Map<String, String> p) throws IOException {
        Properties v = version();
        String newest = v.getProperty("versionName");
        String[] have = String.valueOf(p.get("version")).split("\\."), want = newest.split("\\.");
        int cmp = 0;
        for (int i = 0; i < want.length && cmp == 0; i++) cmp = Integer.compare(i < have.length ? num(have[i]) : 0, num(want[i]));
        return send(ex, json("data", json("versionName", newest, "build", v.getProperty("build"), "log", v.getProperty("log"),
                "upgradeLevel", cmp < 0 ? v.getProperty("upgradeLevel") : "0",
                "downloadUrl", "http://my.videoportal.example/android/download/duanku-" + newest + ".apk")));
    }

    // ---- upload chain: ut.cc, the video body, dk/video/add; then list, delete, play ----

    int uploadServer(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"upload_video".equals(p.get("cmd")) || empty(p.get("uid"))) return text(ex, "");
        Video v = new Video();
        v.vid = token();
        v.sid = token();
        v.uid = p.get("uid");
        videos.put(v.vid, v);
        return text(ex, v.vid + ";" + v.sid + ";" + UPLOAD_HOST);
    }

    int uploadVideo(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        for (Video v : videos.values()) {
            if (v.sid.equals(p.get("sid")) && v.uid.equals(p.get("uid")) && body.length > 0) {
                v.file().getParentFile().mkdirs();
                Files.write(v.file().toPath(), body);
                return text(ex, "ok");
            }
        }
        return send(ex, 403, new byte[0], "text/plain");
    }

    int addVideo(HttpExchange ex, Map<String, String> p) throws IOException {
        Video v = videos.get(p.get("vid"));
        if (v == null || !v.uid.equals(p.get("uid")) || !v.file().exists()) return send(ex, meta(1, "视频不存在", null));
        v.title = p.get("title");
        v.desc = p.get("desc");
        v.pic = p.get("pic");
        v.vtime = p.get("vtime");
        v.pri = p.getOrDefault("pri", "0");
        v.created = System.currentTimeMillis();
        v.added = true;
        return send(ex, meta(0, "ok", json("vid", v.vid)));
    }

    int listVideos(HttpExchange ex, Map<String, String> p) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Video v : videos.values()) {
            if (v.added && v.uid.equals(p.get("uid"))) {
                list.add(0, json("vid", v.vid, "title", v.title, "desc", v.desc, "picPath", v.pic, "videotime", v.vtime,
                        "is_private", v.pri, "status", 1, "play_count", 0, "create_time", v.created, "uploadTime", v.created));
            }
        }
        return send(ex, meta(0, "ok", page(list, p)));
    }

    Video owned(Map<String, String> p) {
        Video v = videos.get(p.get("vid"));
        return v != null && v.added && v.uid.equals(p.get("uid")) ? v : null;
    }

    // ---- the plaza ----

    /** The plaza's activities: id, name. */
    static final String[][] ACTIVITIES = {{"77", "春日出游"}, {"78", "毕业季"}};

    /** The plaza's page (any path): its activities, each a link that joins it. */
    static int plaza(HttpExchange ex) throws IOException {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>短酷广场</title></head><body>\n<h3>活动</h3>\n");
        for (String[] a : ACTIVITIES) b.append("<p><a href=\"/join.htm?ActivityID=").append(a[0]).append("\">").append(a[1]).append("</a></p>\n");
        return send(ex, 200, b.append("</body></html>\n").toString().getBytes(UTF_8), HTML);
    }

    // ---- music and tracker ----

    /** The catalogue's songs: id, name, singer, file in songs/. Each song has its own URL, /song/<id>.mp3. */
    static List<String[]> catalogue() throws IOException {
        List<String[]> songs = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(SRC + "songs.txt"))) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 4) songs.add(f);
        }
        return songs;
    }

    int songs(HttpExchange ex, String q, Map<String, String> p) throws IOException {
        List<Object> list = new ArrayList<>();
        for (String[] f : catalogue()) {
            if (f[1].contains(q) || f[2].contains(q)) {
                list.add(json("id", f[0], "name", f[1], "singer", f[2], "url", "http://new.videosite.example/song/" + f[0] + ".mp3"));
            }
        }
        return send(ex, json("result", "ok", "data", page(list, p)));
    }

    int track(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        if (body.length > 1 && body[0] == 0x1f && body[1] == (byte) 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        String events = new String(body, UTF_8).trim();
        if (empty(p.get("guid")) || events.isEmpty()) return send(ex, json("status", "false", "msg", "no data"));
        Files.writeString(new File(DATA, "track.log").toPath(), p.get("guid") + " " + events + "\n", UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return send(ex, json("status", "true", "msg", "ok"));
    }

    // ---- replies ----

    /** Page pn (from 0) of rn items; without a positive rn, the whole list is page 0. */
    static List<Object> page(List<Object> list, Map<String, String> p) {
        int pn = num(p.get("pn")), rn = num(p.get("rn"));
        if (rn <= 0) return pn == 0 ? list : List.of();
        return list.subList(Math.min(list.size(), pn * rn), Math.min(list.size(), pn * rn + rn));
    }

    /** Serves a file, or the part a "Range: bytes=a-b" header asks for. */
    static int serve(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) return send(ex, 404, new byte[0], "text/plain");
        byte[] all = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (!m.matches()) return send(ex, 200, all, "application/octet-stream");
        long a = Long.parseLong(m.group(1)), b = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        if (a > b) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            return send(ex, 416, new byte[0], "text/plain");
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + all.length);
        byte[] part = Arrays.copyOfRange(all, (int) a, (int) b + 1);
        if (!Boolean.getBoolean("stubserver.hold")) return send(ex, 206, part, "application/octet-stream");
        // A stalled network: while stubserver.hold is "true", a ranged reply sends half its part and waits (the server with it).
        ex.sendResponseHeaders(206, part.length);
        ex.getResponseBody().write(part, 0, part.length / 2);
        ex.getResponseBody().flush();
        while (Boolean.getBoolean("stubserver.hold")) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        ex.getResponseBody().write(part, part.length / 2, part.length - part.length / 2);
        return 206;
    }

    static int send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        return code;
    }

    static int send(HttpExchange ex, Json json) throws IOException {
        return send(ex, 200, json.text.getBytes(UTF_8), "application/json; charset=utf-8");
    }

    static int text(HttpExchange ex, String s) throws IOException {
        return send(ex, 200, s.getBytes(UTF_8), "text/plain; charset=utf-8");
    }

    static Json status(int status, String msg) {
        return json("status", status, "msgInfo", msg);
    }

    static Json meta(int err, String msg, Object data) {
        return json("meta", json("err", err, "msg", msg), "data", data);
    }

    record Json(String text) {
        @Override
        public String toString() {
            return text;
        }
    }

    static Json json(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(value(kv[i]) + ":" + value(kv[i + 1]));
        return new Json(j.toString());
    }

    static String value(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean || v instanceof Json) return String.valueOf(v);
        if (v instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object o : (List<?>) v) j.add(value(o));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    static String param(Map<String, String> p, String... names) {
        for (String n : names) if (!empty(p.get(n))) return p.get(n);
        return null;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The account id a stand-in token carries, or null when the token is not of that form. */
    static String partner(Pattern form, String token) {
        Matcher m = form.matcher(String.valueOf(token));
        return m.matches() ? m.group(1) : null;
    }

    String token() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }
}
