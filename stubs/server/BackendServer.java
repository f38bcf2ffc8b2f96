/*
 * Answers the app's HTTP calls and its chat connection from one JSON store held in memory. serve()
 * sends /files/ paths to the map of uploaded bytes and web-view paths to page(). For any other
 * path it builds a Req, finds the caller from the token parameter or the SSO_TOKEN cookie through
 * sessions, and refuses callers with no known session except on the login, SMS, reset and face
 * paths. It then runs the route that routes() registered for that path while holding the db lock,
 * which the chat threads also take before they touch the store. A Fail becomes its own resultCode
 * inside an HTTP 200 answer, and any other exception becomes 500. Tokens made at login go into
 * sessions, which serveChat() checks on {"auth"}; /api/im/send and /api/publish/send store a
 * message, and deliver() writes it to the recipient's open connections and records the uid in
 * sentTo, so a later auth resends only what is still waiting.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stands in for the school's backend (the API host of AppConfig.getDeployApi(), its file host
 * and the face-recognition host). One JDK HttpServer on loopback; an in-memory store seeded from
 * /server/seed.json; every path works on that store. Answers are {"resultCode","message","data"}.
 * The chat push connection (im.NettyPushService) gets its own loopback port: see startPush().
 */
public class BackendServer {
    interface Route { Object handle(Req r) throws Exception; }

    /** A refused request: its code and message go back in the answer. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static final Gson GSON = new Gson();
    private final JsonObject db;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** smsId → {mobile, code}; the code is what the SMS gateway would send (printed to the log). */
    private final Map<String, String[]> sms = new ConcurrentHashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + s.getPort() + ", chat push on port " + s.getPushPort());
    }

    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws Exception {
        db = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String c : new String[]{"reports", "signins", "questions", "answers", "chatGroups", "chatMessages", "publishAccounts", "pushTokens", "switches", "regInfos", "tvBinds", "payRecords"})
            if (!db.has(c)) db.add(c, new JsonArray());
        for (JsonObject b : list("learnBag", b -> b.has("content"))) {   // the learning-bag files: kept and served by URL
            byte[] f = b.remove("content").getAsString().getBytes(StandardCharsets.UTF_8);
            b.addProperty("file_url", "/files/" + keep(f));
            b.addProperty("size", f.length);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        startPush(0);
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** A stored collection as JSON text (what the app's calls left on the server). */
    public String stored(String coll) {
        synchronized (db) { return all(coll).toString(); }
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
            for (java.net.Socket c : chatSockets) c.close();
        } catch (java.io.IOException ignored) { }
    }

    /** The code last sent to a mobile number (what the user reads from the SMS). */
    public String lastSmsCode(String mobile) {
        String code = null;
        for (String[] s : sms.values()) if (s[0].equals(mobile)) code = s[1];
        return code;
    }

    // ---------------------------------------------------------------- the chat push port (im.NettyPushService)

    private java.net.ServerSocket push;
    /** uid → the open chat connections of that user */
    private final Map<Long, List<java.io.PrintWriter>> online = new ConcurrentHashMap<>();
    private final java.util.Set<java.net.Socket> chatSockets = ConcurrentHashMap.newKeySet();

    /** Listens for the app's chat connection on a second loopback port (0: a free one); /api/im/server tells the app where. */
    public int startPush(int port) throws java.io.IOException {
        if (push != null) push.close();
        push = new java.net.ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        java.net.ServerSocket socket = push;
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    java.net.Socket s = socket.accept();
                    new Thread(() -> serveChat(s), "push-conn").start();
                } catch (java.io.IOException ignored) { }
            }
        }, "push");
        t.setDaemon(true);
        t.start();
        return push.getLocalPort();
    }

    public int getPushPort() { return push.getLocalPort(); }

    /**
     * One chat connection, lines of JSON: the app sends {"auth":token} first, then {"read":[ids]}; the server
     * sends {"auth":"ok"}, then {"pack":{"target","id","data"}} for each message to that user (those that
     * waited while the user was away first).
     */
    private void serveChat(java.net.Socket s) {
        Long uid = null;
        java.io.PrintWriter out = null;
        chatSockets.add(s);
        try (java.io.BufferedReader in = new java.io.BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out = new java.io.PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                synchronized (db) {
                    if (o.has("auth")) {
                        uid = sessions.get(o.get("auth").getAsString());
                        if (uid == null) break;
                        online.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(out);
                        out.println(obj("auth", "ok"));
                        long me = uid;
                        for (JsonObject m : list("chatMessages", m -> has(m, "toUids", me) && !has(m, "sentTo", me))) deliver(m, me);
                    } else if (uid != null && o.has("read")) {
                        for (JsonElement id : o.getAsJsonArray("read")) {
                            JsonObject m = find("chatMessages", "id", id.getAsLong());
                            if (m != null && !has(m, "readBy", uid)) m.getAsJsonArray("readBy").add(uid);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (uid != null) online.get(uid).remove(out);
            chatSockets.remove(s);
            try { s.close(); } catch (java.io.IOException ignored) { }
        }
    }

    /** Sends a stored chat message to every open connection of uid as an IMPack. */
    private void deliver(JsonObject m, long uid) {
        List<java.io.PrintWriter> outs = online.get(uid);
        if (outs == null || outs.isEmpty()) return;
        JsonObject pack = obj("target", m.get("target").getAsInt(), "id", m.get("id").getAsLong(), "data", chatMessage(m).toString());
        for (java.io.PrintWriter out : outs) out.println(obj("pack", pack));
        m.getAsJsonArray("sentTo").add(uid);
    }

    /** A chat message as the app's IMMessage reads it. */
    private static JsonObject chatMessage(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"target", "from", "to", "msg", "ts", "gver"}) o.add(k, m.get(k));
        if (m.has("pmsgid")) o.add("pmsgid", m.get("pmsgid"));   // a publish account's notice: its service messages
        o.addProperty("sid", m.get("id").getAsLong());
        return o;
    }

    // ---------------------------------------------------------------- request plumbing

    /** One request: its parameters (query, form or multipart), uploaded files and the caller. */
    class Req {
        final Map<String, String> p = new HashMap<>();
        final List<String[]> parts = new ArrayList<>();   // {field, filename, fileId}
        String base;
        JsonObject me;

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        long l(String k) { return s(k).isEmpty() ? 0 : Long.parseLong(s(k)); }
        int i(String k, int d) { return s(k).isEmpty() ? d : Integer.parseInt(s(k)); }
        boolean b(String k) { return Boolean.parseBoolean(s(k)) || "1".equals(s(k)); }
        long uid() { return me.get("uid").getAsLong(); }
        JsonArray json(String k) { return s(k).isEmpty() ? new JsonArray() : JsonParser.parseString(s(k)).getAsJsonArray(); }
        List<Long> ids(String k) {
            List<Long> r = new ArrayList<>();
            for (String x : s(k).split(",")) if (!x.trim().isEmpty()) r.add(Long.parseLong(x.trim()));
            return r;
        }
        String url(String fileId) { return base + "/files/" + fileId; }
    }

    private void serve(HttpExchange ex) {
        JsonObject out = new JsonObject();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {   // as a file host: HEAD and one byte range ("bytes=a-" or "bytes=a-b") answered too
                byte[] f = files.get(path.substring(7));
                if (f == null) {
                    send(ex, 404, new byte[0], "application/octet-stream");
                    return;
                }
                java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
                boolean partial = range.matches() && Long.parseLong(range.group(1)) < f.length;
                int from = partial ? Integer.parseInt(range.group(1)) : 0;
                int to = partial && !range.group(2).isEmpty() ? (int) Math.min(f.length - 1, Long.parseLong(range.group(2))) : f.length - 1;
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
                if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length));
                    ex.sendResponseHeaders(200, -1);
                    ex.close();
                    return;
                }
                send(ex, partial ? 206 : 200, Arrays.copyOfRange(f, from, to + 1), "application/octet-stream");
                return;
            }
            if (path.startsWith("/webview/") || path.startsWith("/deploy/html/")) {   // the web pages that the app's web view opens
                Map<String, String> q = new HashMap<>();
                parseQuery(ex.getRequestURI().getRawQuery(), q);
                String html = page(path, q);
                send(ex, html == null ? 404 : 200, (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            Req r = new Req();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            else if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
            else if (body.length > 0) r.parts.add(new String[]{"file", "body", keep(body)});
            String token = r.p.get("token");
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) for (String c : cookies.split(";\\s*")) if (c.startsWith("SSO_TOKEN=")) token = c.substring(10);
            Long uid = token == null ? null : sessions.get(token);
            r.me = uid == null ? null : find("users", "uid", uid);
            Route route = routes.get(path);
            if (route == null) throw new Fail(404, "no such path: " + path);
            if (r.me == null && !path.startsWith("/api/user/login") && !path.startsWith("/api/user/sms")
                    && !path.startsWith("/api/user/password/reset") && !path.startsWith("/face/")) throw new Fail(401, "请先登录");
            Object data;
            synchronized (db) { data = route.handle(r); }
            if (data instanceof String[]) {      // login: {token, user}
                String[] login = (String[]) data;
                ex.getResponseHeaders().add("Set-Cookie", "SSO_TOKEN=" + login[0] + "; Path=/");
                data = JsonParser.parseString(login[1]);
            }
            JsonElement d = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
            if (path.startsWith("/face/")) {     // the face host answers without the envelope
                send(ex, 200, d.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                return;
            }
            out.addProperty("resultCode", 0);
            out.addProperty("message", "成功");
            out.add("data", d);
        } catch (Fail f) {
            out.addProperty("resultCode", f.code);
            out.addProperty("message", f.getMessage());
        } catch (Exception e) {
            out.addProperty("resultCode", 500);
            out.addProperty("message", String.valueOf(e));
        }
        out.addProperty("timestamp", System.currentTimeMillis());
        send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** A web page: the scanned text of a code that is no link of ours, an outside link, the agreement or statement, or an ad's page (by its url); null if none. */
    private String page(String path, Map<String, String> q) {
        String title;
        if (path.equals("/webview/onQRScaned")) title = q.getOrDefault("qrstr", "");
        else if (path.equals("/webview/outsite")) title = q.getOrDefault("url", "");   // an outside link, shown
        else if (path.equals("/deploy/html/agreement")) title = "用户协议";
        else if (path.equals("/deploy/html/statement")) title = "隐私政策";
        else synchronized (db) {
            JsonObject ad = find("ads", "url", path);
            if (ad == null) ad = find("categoryItems", "url", path);
            if (ad == null) return null;
            title = ad.get("title").getAsString();
        }
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + title + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text fields go to the parameters, file fields are kept and listed in order. */
    private void parseMultipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            String filename = between(headers, "filename=\"", "\"");
            if (filename == null) r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            else r.parts.add(new String[]{name, filename, keep(content.getBytes(StandardCharsets.ISO_8859_1))});
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        return i < 0 ? null : s.substring(i + a.length(), s.indexOf(b, i + a.length()));
    }

    private String keep(byte[] bytes) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, bytes);
        return id;
    }

    // ---------------------------------------------------------------- store helpers

    private JsonArray all(String coll) { return db.getAsJsonArray(coll); }

    private List<JsonObject> list(String coll, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : all(coll)) if (p.test(e.getAsJsonObject())) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject find(String coll, String key, Object value) {
        for (JsonElement e : all(coll)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject course(Req r) {
        JsonObject c = need("courses", "uuid", r.s("uuid"));
        if (!c.has("messages")) c.add("messages", new JsonArray());
        return c;
    }

    private JsonObject need(String coll, String key, Object value) {
        JsonObject o = find(coll, key, value);
        if (o == null) throw new Fail(404, "不存在: " + value);
        return o;
    }

    private JsonObject add(String coll, String idKey, JsonObject o) {
        long max = 0;
        for (JsonElement e : all(coll)) if (e.getAsJsonObject().has(idKey)) max = Math.max(max, e.getAsJsonObject().get(idKey).getAsLong());
        o.addProperty(idKey, max + 1);
        all(coll).add(o);
        return o;
    }

    private void remove(String coll, JsonObject o) { all(coll).remove(o); }

    private static boolean has(JsonObject o, String arrayKey, long v) {
        JsonArray a = o.getAsJsonArray(arrayKey);
        if (a != null) for (JsonElement e : a) if (e.getAsLong() == v) return true;
        return false;
    }

    private static JsonArray longs(List<Long> ids) {
        JsonArray a = new JsonArray();
        for (Long id : ids) a.add(id);
        return a;
    }

    /** One page of a list (pageIndex counts from 0) under listKey, with totalRecordCount. */
    private static JsonObject page(List<JsonObject> items, int pageIndex, int pageSize, String listKey) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (int i = pageIndex * pageSize; i < Math.min(items.size(), (pageIndex + 1) * pageSize); i++) a.add(items.get(i));
        o.add(listKey, a);
        o.addProperty("totalRecordCount", items.size());
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A user or child as the app's User/UserBase reads it. */
    private JsonObject user(long uid) {
        JsonObject u = find("users", "uid", uid);
        if (u == null) u = find("children", "uid", uid);
        if (u == null) return null;
        JsonObject o = obj("uid", uid, "userName", u.get("userName").getAsString(), "icon", u.get("icon").getAsString());
        if (u.has("mobile")) o.addProperty("mobile", u.get("mobile").getAsString());
        if (u.has("gender")) o.addProperty("gender", u.get("gender").getAsInt());
        if (u.has("signature")) o.addProperty("signature", u.get("signature").getAsString());
        if (u.has("activated")) o.addProperty("activated", u.get("activated").getAsBoolean());
        return o;
    }

    private JsonArray users(JsonArray uids) {
        JsonArray a = new JsonArray();
        for (JsonElement e : uids) { JsonObject u = user(e.getAsLong()); if (u != null) a.add(u); }
        return a;
    }

    private JsonObject group(JsonObject g, long uid) {
        JsonObject o = g.deepCopy();
        JsonObject u = find("users", "uid", uid);
        boolean teacher = u != null && "teacher".equals(u.get("role").getAsString());
        o.addProperty("memberType", g.get("headUid").getAsLong() == uid ? 1 : teacher ? 2 : 0);
        return o;
    }

    private List<JsonObject> myGroups(Req r) { return list("groups", g -> has(g, "members", r.uid())); }

    /** A child, else a user (a teacher's own face photos). */
    private JsonObject person(long uid) {
        JsonObject c = find("children", "uid", uid);
        return c != null ? c : need("users", "uid", uid);
    }

    private List<JsonObject> payRecords(long uid, long sid) {
        return list("payRecords", p -> p.get("uid").getAsLong() == uid && p.get("sid").getAsLong() == sid);
    }

    private List<JsonObject> myChildren(Req r) { return list("children", c -> c.get("parentUid").getAsLong() == r.uid()); }

    private JsonObject topic(JsonObject t, Req r) {
        long id = t.get("id").getAsLong();
        List<JsonObject> comments = list("comments", c -> c.get("topicId").getAsLong() == id);
        JsonObject o = t.deepCopy();
        o.addProperty("praiseCount", t.getAsJsonArray("praiseUids").size());
        o.addProperty("isIPraised", has(t, "praiseUids", r.uid()));
        o.addProperty("commentCount", comments.size());
        o.addProperty("commentUserCount", comments.stream().map(c -> c.get("senderUid").getAsLong()).distinct().count());
        o.addProperty("editable", t.get("authorUid").getAsLong() == r.uid());
        o.addProperty("subjectTitle", t.has("title") ? t.get("title").getAsString() : "");
        o.add("author", user(t.get("authorUid").getAsLong()));
        return o;
    }

    private List<JsonObject> topics(Req r) {
        long gid = r.l("groupId");
        int type = r.i("type", 0);
        boolean mine = r.i("scope", 0) == 1;
        String start = r.s("startDate"), end = r.s("endDate");
        List<JsonObject> found = list("topics", t -> (gid == 0 || has(t, "gids", gid))
                && (type == 0 || t.get("topicType").getAsInt() == type)
                && (!mine || t.get("authorUid").getAsLong() == r.uid())
                && (start.isEmpty() || day(t.get("createTs").getAsLong()).compareTo(start) >= 0)
                && (end.isEmpty() || day(t.get("createTs").getAsLong()).compareTo(end) <= 0));
        found.sort((a, b) -> Long.compare(b.get("createTs").getAsLong(), a.get("createTs").getAsLong()));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : found) out.add(topic(t, r));
        return out;
    }

    private static String day(long ts) { return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(ts)); }

    /** Each file of the request, kept and described as an UploadAttachResult (the app hands the whole object on as an attach). */
    private JsonArray uploads(Req r) {
        JsonArray a = new JsonArray();
        for (String[] f : r.parts) {
            String url = r.url(f[2]);
            String type = f[1].matches("(?i).*\\.(jpg|jpeg|png|gif|webp|bmp)") ? "image" : f[1].matches("(?i).*\\.(amr|mp3|aac|m4a|wav)") ? "audio"
                    : f[1].matches("(?i).*\\.(mp4|3gp|mov)") ? "video" : "file";
            JsonObject o = obj("fileId", f[2], "url", url, "success", true, "name", f[1], "type", type);
            try {
                BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(files.get(f[2])));
                if (img != null) { o.addProperty("width", img.getWidth()); o.addProperty("height", img.getHeight()); }
            } catch (Exception ignored) { }
            a.add(o);
        }
        return a;
    }

    private static String sha1(byte[] b) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(b));
    }

    private String fileIdOf(String url) { return url == null ? "" : url.substring(url.lastIndexOf('/') + 1); }

    private JsonArray menuModels(List<JsonObject> items, String title, Req r) {
        JsonArray a = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject m : items) {
            JsonObject o = m.deepCopy();
            o.addProperty("canEdit", true);
            o.addProperty("showRed", false);
            if (!o.has("uid")) o.addProperty("uid", 0);   // the chat contact whose unread messages light the entry
            list.add(o);
        }
        a.add(obj("title", title, "order", 0, "isFold", false, "list", list));
        return a;
    }

    private JsonObject honorGroup(JsonObject h) {
        return obj("id", h.get("id").getAsLong(), "name", h.get("name").getAsString(), "members", users(h.getAsJsonArray("uids")));
    }

    /** A chat group as viewer sees it; permission bits: 0x100 rename (the owner), 0x10 exit, 0x4 add members. */
    private JsonObject chatGroup(JsonObject g, long viewer) {
        JsonArray members = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("uids")) {
            JsonObject u = user(e.getAsLong());
            members.add(obj("gid", g.get("gid").getAsLong(), "uid", e.getAsLong(), "nickname", u == null ? "" : u.get("userName").getAsString()));
        }
        JsonObject o = g.deepCopy();
        o.add("members", members);
        o.addProperty("permission", g.get("ownerUid").getAsLong() == viewer ? 0x114 : 0x14);
        return o;
    }

    private JsonObject memberChange(Req r, boolean add) {
        JsonObject g = need("chatGroups", "gid", r.l("gid"));
        JsonArray uids = g.getAsJsonArray("uids");
        for (JsonElement m : r.json("members")) {
            long uid = m.getAsJsonObject().get("uid").getAsLong();
            boolean in = has(g, "uids", uid);
            if (add && !in) uids.add(uid);
            if (!add && in) uids.remove(new com.google.gson.JsonPrimitive(uid));
        }
        g.addProperty("version", g.get("version").getAsLong() + 1);
        return chatGroup(g, r.uid());
    }

    private JsonObject scoreReport(JsonObject s) {
        JsonObject o = s.deepCopy();
        for (JsonElement e : o.getAsJsonArray("scores")) {
            JsonObject sc = e.getAsJsonObject();
            sc.add("student", user(sc.get("uid").getAsLong()));
        }
        o.add("ownerUser", user(s.get("ownerUid").getAsLong()));
        return o;
    }

    private static int reminds(JsonObject topic) {
        return topic.has("reminds") ? topic.get("reminds").getAsInt() : 0;
    }

    private void checkSms(String smsId, String code) {
        String[] s = sms.get(smsId);
        if (s == null || !s[1].equals(code)) throw new Fail(2, "验证码错误");
    }

    // ---------------------------------------------------------------- the paths

    private void on(String path, Route r) { routes.put(path, r); }

    private void routes() {
        // user and login
        on("/api/user/login", r -> {
            JsonObject u = r.s("password").isEmpty()
                    ? find("users", "uid", sessions.getOrDefault(r.s("token"), -1L))
                    : list("users", x -> (x.get("login").getAsString().equals(r.s("username")) || x.get("mobile").getAsString().equals(r.s("username")))
                        && x.get("password").getAsString().equals(r.s("password"))).stream().findFirst().orElse(null);
            if (u == null) throw new Fail(1, r.s("password").isEmpty() ? "登录已过期，请重新登录" : "用户名或密码错误");
            String token = UUID.randomUUID().toString();
            sessions.put(token, u.get("uid").getAsLong());
            JsonObject o = user(u.get("uid").getAsLong());
            o.addProperty("token", token);
            return new String[]{token, o.toString()};
        });
        on("/api/user/sso", r -> {
            String token = UUID.randomUUID().toString();
            sessions.put(token, r.uid());
            return obj("token", token);
        });
        on("/api/user/info", r -> { JsonObject u = user(r.l("uid")); if (u == null) throw new Fail(404, "用户不存在"); return u; });
        on("/api/user/profile", r -> user(r.uid()));
        on("/api/user/set", r -> {
            if (!r.s("password").isEmpty() && !r.me.get("password").getAsString().equals(r.s("password"))) throw new Fail(2, "密码错误");
            for (String k : new String[]{"userName", "signature", "mobile"}) if (!r.s(k).isEmpty()) r.me.addProperty(k, r.s(k));
            if (!r.s("gender").isEmpty()) r.me.addProperty("gender", r.i("gender", 0));
            return null;
        });
        on("/api/user/icon", r -> {
            String url = uploads(r).get(0).getAsJsonObject().get("url").getAsString();
            r.me.addProperty("icon", url);
            return obj("avatar", url);
        });
        on("/api/user/sms", r -> {
            if (find("users", "mobile", r.s("mobile")) == null) throw new Fail(404, "手机号未注册");
            String id = UUID.randomUUID().toString(), code = String.format("%06d", new java.util.Random().nextInt(1000000));
            sms.put(id, new String[]{r.s("mobile"), code});
            System.out.println("SMS to " + r.s("mobile") + ": " + code);
            return new com.google.gson.JsonPrimitive(id);
        });
        on("/api/user/password/reset", r -> {
            checkSms(r.s("smsId"), r.s("code"));
            JsonObject u = need("users", "mobile", sms.remove(r.s("smsId"))[0]);
            u.addProperty("password", r.s("password"));
            u.addProperty("activated", true);   // a password set by SMS code activates the account
            return null;
        });
        on("/api/user/pushtoken", r -> { all("pushTokens").add(obj("uid", r.uid(), "token", r.s("pushToken"))); return null; });
        on("/api/user/infos", r -> {
            JsonArray a = new JsonArray();
            for (long uid : r.ids("uids")) {
                JsonObject u = user(uid), c = find("children", "uid", uid);
                if (u == null) continue;
                JsonObject g = c == null ? null : find("groups", "gid", c.getAsJsonArray("gids").get(0).getAsLong());
                a.add(obj("uid", uid, "avatar", u.get("icon").getAsString(), "name", u.get("userName").getAsString(),
                        "class_name", g == null ? "" : g.get("nickName").getAsString()));
            }
            return obj("list", a);
        });
        on("/api/report", r -> { all("reports").add(obj("uid", r.uid(), "id", r.l("id"), "content", r.s("content"))); return null; });
        on("/api/signin", r -> {
            String today = day(System.currentTimeMillis());
            if (!list("signins", s -> s.get("uid").getAsLong() == r.uid() && s.get("day").getAsString().equals(today)).isEmpty())
                throw new Fail(1, "今天已签到");
            all("signins").add(obj("uid", r.uid(), "day", today));
            return null;
        });
        on("/api/signin/info", r -> {
            String month = day(System.currentTimeMillis()).substring(0, 7);
            List<JsonObject> mine = list("signins", s -> s.get("uid").getAsLong() == r.uid());
            return obj("totalSigninCount", mine.size(), "monthSigninCount", mine.stream().filter(s -> s.get("day").getAsString().startsWith(month)).count());
        });
        on("/api/config/analytics", r -> db.get("analytics"));
        on("/api/switch", r -> {
            JsonObject s = find("switches", "deviceId", r.s("deviceId"));
            return obj("ischool", s == null ? "off" : s.get("ischool").getAsString());
        });
        on("/api/switch/set", r -> {
            JsonObject s = find("switches", "deviceId", r.s("deviceId"));
            if (s == null) all("switches").add(s = obj("deviceId", r.s("deviceId")));
            s.addProperty("ischool", r.s("ischool"));
            return null;
        });
        on("/api/ischool/category", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : list("categoryItems", c -> c.get("type").getAsString().equals(r.s("dataType")))) {
                JsonObject o = c.deepCopy();
                if (o.get("url").getAsString().startsWith("/")) o.addProperty("url", r.base + o.get("url").getAsString());
                a.add(o);
            }
            return a;
        });
        on("/api/tv/bind", r -> { all("tvBinds").add(obj("uid", r.uid(), "key", r.s("key"))); return null; });

        // classes, schools and children
        on("/api/group/list", r -> { JsonArray a = new JsonArray(); for (JsonObject g : myGroups(r)) a.add(group(g, r.uid())); return a; });
        on("/api/class/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : myGroups(r)) a.add(obj("groupId", g.get("gid").getAsLong(), "className", g.get("nickName").getAsString()));
            return obj("classList", a);
        });
        on("/api/class/children", r -> {
            long gid = r.l("gid");
            JsonArray a = new JsonArray();
            for (JsonObject c : list("children", c -> has(c, "gids", gid))) a.add(user(c.get("uid").getAsLong()));
            return obj("childs", a);
        });
        on("/api/school/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : myGroups(r)) { JsonObject s = find("schools", "id", g.get("schoolid").getAsLong()); if (!a.contains(s)) a.add(s); }
            for (JsonObject c : myChildren(r)) { JsonObject s = find("schools", "id", c.get("schoolId").getAsLong()); if (!a.contains(s)) a.add(s); }
            JsonArray out = new JsonArray();   // a navigation page on this host is answered as a full url
            for (JsonElement e : a) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                for (JsonElement n : s.getAsJsonArray("navigations"))
                    if (n.getAsJsonObject().get("uri").getAsString().startsWith("/")) n.getAsJsonObject().addProperty("uri", r.base + n.getAsJsonObject().get("uri").getAsString());
                out.add(s);
            }
            return out;
        });
        on("/api/school/teacher", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : myGroups(r)) {
                JsonObject s = find("schools", "id", g.get("schoolid").getAsLong());
                JsonObject o = obj("groupId", s.get("id").getAsLong(), "schoolName", s.get("name").getAsString());
                if (!a.contains(o)) a.add(o);
            }
            return obj("list", a);
        });
        on("/api/school/server", r -> {   // "@self": this stand-in is also the school's face host
            String extip = need("schools", "id", r.s("sid")).get("extip").getAsString();
            return obj("extip", extip.equals("@self") ? r.base : extip);
        });
        on("/api/school/actions", r -> {
            List<JsonObject> all = list("actions", a -> a.get("sid").getAsString().equals(r.s("sid")));
            return obj("list", all.subList(Math.min(r.i("offset", 0), all.size()), Math.min(r.i("offset", 0) + 20, all.size())));
        });
        on("/api/school/qrcode", r -> {
            need("schools", "id", r.l("schoolId"));
            int expire = r.i("expire", 15);
            String text = "school:" + r.l("schoolId") + ":" + r.uid() + ":" + (System.currentTimeMillis() / 1000 + expire);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return obj("image", Base64.getEncoder().encodeToString(png.toByteArray()), "expire", expire);
        });
        on("/api/child/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : myChildren(r)) {
                JsonObject o = user(c.get("uid").getAsLong());
                o.addProperty("username", o.get("userName").getAsString());
                o.addProperty("avatar", o.get("icon").getAsString());
                JsonArray classes = new JsonArray();
                for (JsonElement gid : c.getAsJsonArray("gids")) classes.add(group(need("groups", "gid", gid.getAsLong()), r.uid()));
                o.add("ownClasses", classes);
                a.add(o);
            }
            return a;
        });
        on("/api/child/set", r -> {
            JsonObject c = need("children", "uid", r.l("uid"));
            if (!r.s("name").isEmpty()) c.addProperty("userName", r.s("name"));
            if (!r.parts.isEmpty()) c.addProperty("icon", uploads(r).get(0).getAsJsonObject().get("url").getAsString());
            return null;
        });
        on("/api/child/detail", r -> {
            JsonObject c = need("children", "uid", r.l("uid"));
            JsonObject s = need("schools", "id", c.get("schoolId").getAsLong());
            JsonArray classes = new JsonArray();
            for (JsonElement gid : c.getAsJsonArray("gids"))
                classes.add(obj("fullName", need("groups", "gid", gid.getAsLong()).get("fullName").getAsString(), "groupid", gid.getAsLong()));
            JsonArray schools = new JsonArray();
            // paid while a payment record of this child and school runs past now (seconds)
            long end = 0;
            for (JsonObject p : payRecords(c.get("uid").getAsLong(), s.get("id").getAsLong())) end = Math.max(end, p.get("endTime").getAsLong());
            schools.add(obj("schoolId", s.get("id").getAsLong(), "schoolName", s.get("name").getAsString(), "cardNum", c.get("cardNum").getAsString(),
                    "isRecharge", end > System.currentTimeMillis() / 1000, "rechargeEnd", end, "classes", classes));
            return obj("avatar", c.get("icon").getAsString(), "username", c.get("userName").getAsString(), "school", schools);
        });
        on("/api/child/exitclass", r -> {
            JsonObject c = need("children", "uid", r.l("uid"));
            c.getAsJsonArray("gids").remove(new com.google.gson.JsonPrimitive(r.l("gid")));
            return null;
        });
        on("/api/child/reginfo", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : myChildren(r)) {
                JsonObject s = need("schools", "id", c.get("schoolId").getAsLong());
                a.add(obj("userId", c.get("uid").getAsLong(), "schoolId", s.get("id").getAsLong(), "userAvatar", c.has("regAvatar") ? c.get("regAvatar").getAsString() : "",
                        "studNum", c.get("studNum").getAsString(), "cardNum", c.get("cardNum").getAsString(), "userName", c.get("userName").getAsString() + "@" + s.get("name").getAsString()));
            }
            return a;
        });
        on("/api/child/reginfo/set", r -> {
            JsonObject c = need("children", "uid", r.l("uid"));
            if (!r.s("avatar").isEmpty()) c.addProperty("regAvatar", r.s("avatar"));
            if (!r.s("studNum").isEmpty()) c.addProperty("studNum", r.s("studNum"));
            if (!r.s("cardNum").isEmpty()) c.addProperty("cardNum", r.s("cardNum"));
            return null;
        });
        on("/api/child/semesters", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : myChildren(r)) for (JsonElement s : all("semesters")) {
                JsonObject o = s.getAsJsonObject().deepCopy();
                o.addProperty("uid", c.get("uid").getAsLong());
                a.add(o);
            }
            return a;
        });
        on("/api/child/impress", r -> {
            JsonObject u = user(r.l("uid"));
            return obj("childInfo", obj("icon", u.get("icon").getAsString(), "userName", u.get("userName").getAsString()),
                    "impressions1", new JsonArray(), "impressions2", new JsonArray());
        });
        on("/api/child/payrecords", r -> GSON.toJsonTree(payRecords(r.l("uid"), r.l("sid"))));
        // face photos by angle, of a child or of a teacher himself; his school may ask for a liveness check first
        on("/api/child/identify", r -> {
            JsonObject c = person(r.l("uid"));
            long sid = c.has("schoolId") ? c.get("schoolId").getAsLong() : 0;
            for (JsonObject g : list("groups", g -> has(g, "members", r.l("uid")))) if (sid == 0) sid = g.get("schoolid").getAsLong();
            JsonObject s = find("schools", "id", sid);
            return obj("list", c.has("identify") ? c.get("identify") : new JsonArray(),
                    "needBiopsy", s != null && s.has("faceLiveness") && s.get("faceLiveness").getAsBoolean());
        });
        on("/api/child/identify/upload", r -> {
            JsonObject c = person(r.l("uid"));
            String url = uploads(r).get(0).getAsJsonObject().get("url").getAsString();
            JsonArray a = new JsonArray();
            if (c.has("identify")) for (JsonElement e : c.getAsJsonArray("identify"))
                if (e.getAsJsonObject().get("angle").getAsInt() != r.i("angle", 0)) a.add(e);
            a.add(obj("angle", r.i("angle", 0), "current", obj("image", url)));
            c.add("identify", a);
            c.addProperty("regAvatar", url);
            return null;
        });
        on("/api/attendance/class", r -> GSON.toJsonTree(list("attendance",
                a -> a.get("classSid").getAsString().equals(r.s("classSid")) && a.get("date").getAsString().equals(r.s("date")))));
        on("/api/attendance/classes", r -> {   // the classes of the teacher's schools; classsid is the class's attendance key
            JsonArray a = new JsonArray();
            for (JsonObject g : myGroups(r)) for (JsonObject c : list("groups", c -> c.get("schoolid").equals(g.get("schoolid")))) {
                JsonObject o = obj("classid", c.get("gid").getAsLong(), "classsid", c.get("gid").getAsString(), "class_name", c.get("nickName").getAsString());
                if (!a.contains(o)) a.add(o);
            }
            return a;
        });
        on("/api/attendance/student", r -> GSON.toJsonTree(list("attendance", a -> a.get("classSid").getAsString().equals(r.s("classId"))
                && a.get("uid").getAsLong() == r.l("uid") && a.get("date").getAsString().startsWith(r.s("month")))));
        on("/api/learnbag/list", r -> {   // a file on this host is answered as a full url
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : list("learnBag", b -> b.get("uid").getAsString().equals(r.s("uid")))) {
                JsonObject o = b.deepCopy();
                if (o.get("file_url").getAsString().startsWith("/")) o.addProperty("file_url", r.base + o.get("file_url").getAsString());
                out.add(o);
            }
            return page(out, r.i("pageNo", 1) - 1, 20, "data");
        });

        // topics, comments, praise
        on("/api/topic/list", r -> page(topics(r), r.i("pageIndex", 0), r.i("pageSize", 20), "topics"));
        on("/api/topic/info", r -> topic(need("topics", "id", r.l("topicId")), r));
        on("/api/topic/create", r -> {
            JsonObject t = obj("gids", longs(r.ids("groupIds")), "topicType", r.i("topicType", 0), "title", r.s("title"), "content", r.s("content"),
                    "authorUid", r.uid(), "createTs", System.currentTimeMillis(), "praiseUids", new JsonArray(), "attaches", r.json("attaches"),
                    "tags", r.s("tags"), "awardName", r.s("awardName"), "honorId", r.l("honorId"), "topicTileId", r.l("topicTileId"), "sendTime", r.s("sendTime"),
                    "checked", JsonParser.parseString(r.s("checked").isEmpty() ? "{}" : r.s("checked")));
            return obj("topicid", add("topics", "id", t).get("id").getAsLong());
        });
        on("/api/topic/delete", r -> {
            JsonObject t = need("topics", "id", r.l("topicId"));
            if (t.get("authorUid").getAsLong() != r.uid()) throw new Fail(3, "只能删除自己的内容");
            remove("topics", t);
            for (JsonObject c : list("comments", c -> c.get("topicId").getAsLong() == r.l("topicId"))) remove("comments", c);
            return null;
        });
        on("/api/topic/praise", r -> {
            JsonObject t = need("topics", "id", r.l("topicId"));
            JsonArray p = t.getAsJsonArray("praiseUids");
            boolean in = has(t, "praiseUids", r.uid());
            if (r.b("praise") && !in) p.add(r.uid());
            if (!r.b("praise") && in) p.remove(new com.google.gson.JsonPrimitive(r.uid()));
            return null;
        });
        on("/api/topic/praise/users", r -> {
            JsonObject t = need("topics", "id", r.l("topicId"));
            JsonArray a = new JsonArray();
            List<Long> members = new ArrayList<>();
            for (JsonElement gid : t.getAsJsonArray("gids")) for (JsonElement m : need("groups", "gid", gid.getAsLong()).getAsJsonArray("members"))
                if (!members.contains(m.getAsLong()) && m.getAsLong() != t.get("authorUid").getAsLong()) members.add(m.getAsLong());
            for (long uid : members) if (has(t, "praiseUids", uid) == r.b("praised")) {
                JsonObject u = user(uid);
                u.addProperty("user_name", u.get("userName").getAsString());
                a.add(u);
            }
            return obj("users", a);
        });
        on("/api/topic/comment/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : list("comments", c -> c.get("topicId").getAsLong() == r.l("topicId"))) {
                JsonObject o = c.deepCopy();
                o.add("sender", user(c.get("senderUid").getAsLong()));
                if (c.get("replytoUid").getAsLong() != 0) o.add("replyto", user(c.get("replytoUid").getAsLong()));
                out.add(o);
            }
            return page(out, r.i("pageIndex", 0), r.i("pageSize", 20), "comments");
        });
        on("/api/topic/comment", r -> {
            need("topics", "id", r.l("topicId"));
            return add("comments", "id", obj("topicId", r.l("topicId"), "senderUid", r.uid(), "replytoUid", r.l("replyTo"),
                    "content", r.s("content"), "createTs", System.currentTimeMillis(), "attaches", r.json("attaches")));
        });
        on("/api/topic/remind/check", r -> {
            JsonObject t = need("topics", "id", r.l("topicId"));
            return obj("allow", t.get("authorUid").getAsLong() == r.uid() && reminds(t) < 5);
        });
        on("/api/topic/remind", r -> {   // the author may remind five times
            JsonObject t = need("topics", "id", r.l("topicId"));
            if (t.get("authorUid").getAsLong() != r.uid() || reminds(t) >= 5) throw new Fail(4, "已提醒超过5次");
            t.addProperty("reminds", reminds(t) + 1);
            return null;
        });
        on("/api/activity/list", r -> {
            int size = r.i("pageSize", 10);
            List<JsonObject> acts = list("activities", a -> true);
            JsonObject o = page(acts, r.i("pageIndex", 0), size, "list");
            o.addProperty("totalPageCount", (acts.size() + size - 1) / size);
            return o;
        });

        // Q&A
        on("/api/ask/categories", r -> GSON.toJsonTree(list("askCategories", c -> c.get("type").getAsInt() == r.i("type", 1))));
        on("/api/ask/create", r -> add("questions", "id", obj("groupIds", r.s("groupIds"), "content", r.s("content"), "attaches", r.json("attaches"),
                "categoryId", r.i("categoryId", 0), "senderUid", r.uid(), "createTs", System.currentTimeMillis())));
        on("/api/ask/answer", r -> {
            need("questions", "id", r.l("questionId"));
            add("answers", "id", obj("questionId", r.l("questionId"), "content", r.s("content"), "toUid", r.l("toUid"), "senderUid", r.uid()));
            return new JsonObject();
        });

        // scores
        on("/api/score/report", r -> scoreReport(need("scoreReports", "id", r.l("reportId"))));
        on("/api/score/auth", r -> {
            if (!has(need("groups", "gid", need("scoreReports", "id", r.l("reportId")).get("gid").getAsLong()), "members", r.uid())) throw new Fail(3, "没有权限");
            return null;
        });
        on("/api/score/set", r -> {
            JsonObject s = need("scoreReports", "id", r.l("reportId"));
            if (s.get("ownerUid").getAsLong() != r.uid()) throw new Fail(3, "没有权限");
            for (JsonElement e : r.json("scores")) {   // the rows sent replace those of the same student
                JsonObject sc = e.getAsJsonObject();
                JsonObject row = null;
                for (JsonElement x : s.getAsJsonArray("scores")) if (x.getAsJsonObject().get("uid").getAsLong() == sc.get("uid").getAsLong()) row = x.getAsJsonObject();
                if (row == null) s.getAsJsonArray("scores").add(row = obj("uid", sc.get("uid").getAsLong()));
                row.addProperty("score", sc.get("score").getAsFloat());
                row.addProperty("grade", sc.has("grade") ? sc.get("grade").getAsString() : "");
            }
            return null;
        });
        on("/api/score/delete", r -> {
            JsonObject s = need("scoreReports", "id", r.l("reportId"));
            if (s.get("ownerUid").getAsLong() != r.uid()) throw new Fail(3, "没有权限");
            remove("scoreReports", s);
            return null;
        });
        on("/api/score/send", r -> {   // each student's score becomes a score message of that child, newest first
            JsonObject s = need("scoreReports", "id", r.l("reportId"));
            if (s.get("ownerUid").getAsLong() != r.uid()) throw new Fail(3, "没有权限");
            for (long uid : r.ids("uids")) for (JsonElement e : s.getAsJsonArray("scores"))
                if (e.getAsJsonObject().get("uid").getAsLong() == uid)
                    add("scoreMsgs", "id", obj("reportId", s.get("id").getAsLong(), "uid", uid, "score", e.getAsJsonObject().get("score").getAsFloat()));
            return null;
        });
        on("/api/score/create", r -> {
            JsonObject g = need("groups", "gid", r.l("gid"));
            if (!has(g, "members", r.uid())) throw new Fail(3, "没有权限");
            int max = r.i("maxScore", 100);
            JsonArray levels = new JsonArray();   // A-F as fractions of the full mark; -1 is an open end
            String[] names = {"A", "B", "C", "D", "F"};
            double[] mins = {0.9, 0.8, 0.7, 0.6, -1};
            for (int i = 0; i < 5; i++) levels.add(obj("name", names[i], "min", mins[i] < 0 ? -1 : (int) Math.ceil(mins[i] * max),
                    "max", i == 0 ? -1 : (int) Math.ceil(mins[i - 1] * max) - (i == 4 ? 0 : 1)));
            JsonArray scores = new JsonArray();
            for (JsonObject c : list("children", c -> has(c, "gids", g.get("gid").getAsLong()))) scores.add(obj("uid", c.get("uid").getAsLong(), "score", -1, "grade", ""));
            JsonObject info = obj("name", r.s("name"), "maxScore", max, "date", r.l("date") > 0 ? r.l("date") : System.currentTimeMillis(),
                    "courseType", r.i("courseType", -1), "testType", r.i("testType", -1), "joinAnaly", "", "levelDef", levels);
            return scoreReport(add("scoreReports", "id", obj("gid", g.get("gid").getAsLong(), "ownerUid", r.uid(), "reportInfo", info, "scores", scores)));
        });
        on("/api/score/msgs", r -> {
            List<JsonObject> msgs = new ArrayList<>();
            for (JsonObject m : list("scoreMsgs", m -> m.get("uid").getAsLong() == r.l("uid"))) {
                JsonObject s = find("scoreReports", "id", m.get("reportId").getAsLong());
                if (s == null) continue;
                JsonObject info = s.getAsJsonObject("reportInfo");
                msgs.add(0, obj("reportId", s.get("id").getAsLong(), "name", info.get("name").getAsString(), "courseType", info.get("courseType").getAsInt(),
                        "date", info.get("date").getAsLong(), "maxScore", info.get("maxScore").getAsInt(), "score", m.get("score").getAsFloat()));
            }
            return page(msgs, r.i("pageIndex", 0), r.i("pageSize", 20), "studentScoreMsgs");
        });

        // honor groups
        on("/api/honor/list", r -> all("honors"));
        on("/api/honor/group/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject h : list("honorGroups", h -> h.get("gid").getAsLong() == r.l("gid") && h.get("ownerUid").getAsLong() == r.uid())) a.add(honorGroup(h));
            return a;
        });
        on("/api/honor/group/create", r -> obj("id", add("honorGroups", "id", obj("gid", r.l("gid"), "ownerUid", r.uid(),
                "name", r.s("name"), "uids", longs(r.ids("uids")))).get("id").getAsLong()));
        on("/api/honor/group/update", r -> {
            JsonObject h = need("honorGroups", "id", r.l("groupId"));
            h.add("uids", longs(r.ids("uids")));
            return obj("id", h.get("id").getAsLong());
        });
        on("/api/honor/group/delete", r -> {
            JsonObject h = need("honorGroups", "id", r.l("groupId"));
            remove("honorGroups", h);
            return obj("id", h.get("id").getAsLong());
        });

        // menus and ads
        on("/api/app/list", r -> {
            JsonArray a = new JsonArray();
            List<Long> fav = r.me.has("favourites") ? GSON.fromJson(r.me.get("favourites"), new com.google.gson.reflect.TypeToken<List<Long>>() {}.getType()) : null;
            int scene = r.i("scene", 1);
            if (scene == 0 || scene == 1 && fav != null) {   // the edit list (0) always leads with the favourites
                List<JsonObject> favs = new ArrayList<>();
                if (fav != null) for (Long id : fav) favs.add(need("menus", "id", id));
                a.addAll(menuModels(favs, "常用应用", r));
            }
            for (JsonElement e : db.getAsJsonObject("menuFilter").getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                a.addAll(menuModels(list("menus", m -> m.get("category").getAsInt() == c.get("value").getAsInt()), c.get("name").getAsString(), r));
            }
            return a;
        });
        on("/api/app/filter", r -> db.get("menuFilter"));
        on("/api/app/favourites/set", r -> {
            for (long id : r.ids("appIds")) need("menus", "id", id);
            r.me.add("favourites", longs(r.ids("appIds")));
            return null;
        });
        on("/api/ad/list", r -> {   // an ad's page on this host is answered as a full url
            JsonArray a = new JsonArray();
            for (JsonObject ad : list("ads", x -> x.get("position").getAsString().equals(r.s("position")) && x.get("offlineTime").getAsLong() > System.currentTimeMillis())) {
                JsonObject o = ad.deepCopy();
                if (o.get("url").getAsString().startsWith("/")) o.addProperty("url", r.base + o.get("url").getAsString());
                a.add(o);
            }
            return a;
        });
        on("/api/service/messages", r -> {
            JsonArray a = new JsonArray();   // one messageList per id of the comma-separated pmsgid
            for (String id : r.s("pmsgid").split(","))
                a.add(obj("messageList", list("serviceMessages", m -> m.get("pmsgid").getAsString().equals(id))));
            return a;
        });

        // chat groups
        on("/api/chatgroup/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : list("chatGroups", g -> has(g, "uids", r.uid()))) a.add(obj("gid", g.get("gid").getAsLong(), "version", g.get("version").getAsLong()));
            return a;
        });
        on("/api/chatgroup/create", r -> {
            List<Long> uids = new ArrayList<>(List.of(r.uid()));
            for (JsonElement m : r.json("members")) if (!uids.contains(m.getAsJsonObject().get("uid").getAsLong())) uids.add(m.getAsJsonObject().get("uid").getAsLong());
            return chatGroup(add("chatGroups", "gid", obj("name", r.s("name"), "image", r.s("icon"), "ownerUid", r.uid(), "version", 1, "uids", longs(uids))), r.uid());
        });
        on("/api/chatgroup/info", r -> chatGroup(need("chatGroups", "gid", r.l("gid")), r.uid()));
        on("/api/chatgroup/rename", r -> {
            JsonObject g = need("chatGroups", "gid", r.l("gid"));
            if (g.get("ownerUid").getAsLong() != r.uid()) throw new Fail(3, "没有权限");
            if (r.s("name").trim().isEmpty()) throw new Fail(2, "名称不能为空");
            g.addProperty("name", r.s("name").trim());
            g.addProperty("version", g.get("version").getAsLong() + 1);
            return chatGroup(g, r.uid());
        });
        on("/api/chatgroup/member/add", r -> memberChange(r, true));
        on("/api/chatgroup/member/remove", r -> memberChange(r, false));

        // chat: contacts, messages (delivered on the push port), publish accounts
        on("/api/contacts", r -> {
            List<Long> uids = new ArrayList<>();
            for (JsonObject g : myGroups(r)) for (JsonElement m : g.getAsJsonArray("members"))
                if (m.getAsLong() != r.uid() && !uids.contains(m.getAsLong())) uids.add(m.getAsLong());
            return users(longs(uids));
        });
        on("/api/im/server", r -> obj("host", java.net.URI.create(r.base).getHost(), "port", getPushPort()));
        on("/api/im/send", r -> {
            int target = r.i("target", 1);
            List<Long> to = new ArrayList<>();
            int gver = 0;
            if (target == 1) {
                if (user(r.l("to")) == null) throw new Fail(404, "用户不存在");
                to.add(r.l("to"));
            } else {
                JsonObject g = need("chatGroups", "gid", r.l("to"));
                if (!has(g, "uids", r.uid())) throw new Fail(3, "你已不在该讨论组中");
                for (JsonElement e : g.getAsJsonArray("uids")) if (e.getAsLong() != r.uid()) to.add(e.getAsLong());
                gver = g.get("version").getAsInt();
            }
            if (r.s("msg").isEmpty()) throw new Fail(2, "消息不能为空");
            JsonObject m = add("chatMessages", "id", obj("target", target, "from", String.valueOf(r.uid()), "to", r.s("to"), "msg", r.s("msg"),
                    "ts", System.currentTimeMillis() / 1000, "gver", gver, "toUids", longs(to), "sentTo", new JsonArray(), "readBy", new JsonArray()));
            for (long uid : to) deliver(m, uid);
            return obj("id", m.get("id").getAsLong(), "ts", m.get("ts").getAsLong());
        });
        on("/api/im/history", r -> {
            int target = r.i("target", 1);
            String me = String.valueOf(r.uid()), other = r.s("to");
            if (target == 2 && !has(need("chatGroups", "gid", r.l("to")), "uids", r.uid())) throw new Fail(3, "你已不在该讨论组中");
            List<JsonObject> found = list("chatMessages", m -> m.get("target").getAsInt() == target && (target == 2 ? m.get("to").getAsString().equals(other)
                    : m.get("from").getAsString().equals(me) && m.get("to").getAsString().equals(other)
                    || m.get("from").getAsString().equals(other) && m.get("to").getAsString().equals(me)));
            JsonArray a = new JsonArray();
            for (JsonObject m : found.subList(Math.max(0, found.size() - r.i("count", 20)), found.size())) a.add(chatMessage(m));
            return a;
        });
        on("/api/publish/info", r -> need("publishAccounts", "pid", r.l("pid")));
        on("/api/publish/send", r -> {   // the school's console: publish account pid tells the users "to" of its service messages pmsgid
            need("publishAccounts", "pid", r.l("pid"));
            JsonObject m = add("chatMessages", "id", obj("target", 3, "from", r.s("pid"), "to", "", "msg", "", "pmsgid", r.s("pmsgid"),
                    "ts", System.currentTimeMillis() / 1000, "gver", 0, "toUids", longs(r.ids("to")), "sentTo", new JsonArray(), "readBy", new JsonArray()));
            for (long uid : r.ids("to")) deliver(m, uid);
            return obj("id", m.get("id").getAsLong());
        });

        // uploads
        on("/api/upload", r -> r.b("single") ? uploads(r).get(0) : uploads(r));
        on("/api/upload/school", r -> obj("list", uploads(r), "type", r.s("type"), "project", r.s("project")));

        // interactive classes
        on("/api/course/metadata", r -> need("courses", "uuid", r.s("uuid")).get("metadata"));
        on("/api/course/p2p", r -> {
            JsonObject c = need("courses", "masterUuid", r.s("masterUuid"));
            return obj("id", c.get("uuid").getAsString(), "master_uuid", c.get("masterUuid").getAsString(), "slave_uuid", c.get("slaveUuid").getAsString());
        });
        on("/api/course/exit", r -> { need("courses", "uuid", r.s("uuid")).addProperty("exitedBy", r.uid()); return null; });
        on("/api/course/replay", r -> need("courses", "uuid", r.s("uuid")).get("replay"));
        // a live class: its messages from index "after" on; chat and answers are added to them
        on("/api/course/messages", r -> {
            JsonArray m = course(r).getAsJsonArray("messages"), out = new JsonArray();
            for (int i = r.i("after", 0); i < m.size(); i++) out.add(m.get(i));
            return out;
        });
        on("/api/course/chat", r -> {
            JsonArray m = course(r).getAsJsonArray("messages");
            JsonObject c = obj("type", 256, "time", System.currentTimeMillis(), "from", String.valueOf(r.uid()), "name", r.me.get("userName").getAsString(),
                    "contentType", r.i("contentType", 0), "content", r.s("content"), "duration", r.i("duration", 0));
            if (!r.parts.isEmpty()) c.addProperty("url", uploads(r).get(0).getAsJsonObject().get("url").getAsString());
            m.add(c);
            return c;
        });
        on("/api/course/answer", r -> {   // one answer per user; each option's count and share of the answers
            JsonObject q = null;
            for (JsonElement e : course(r).getAsJsonArray("messages")) if (r.s("qid").equals(e.getAsJsonObject().has("id") ? e.getAsJsonObject().get("id").getAsString() : null)) q = e.getAsJsonObject();
            if (q == null) throw new Fail(3, "没有这个问题");
            if (!q.has("answers")) q.add("answers", new JsonObject());
            q.getAsJsonObject("answers").addProperty(String.valueOf(r.uid()), r.s("optId"));
            JsonArray opts = new JsonArray();
            for (JsonElement e : q.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                int n = 0;
                for (Map.Entry<String, JsonElement> a : q.getAsJsonObject("answers").entrySet()) if (a.getValue().getAsString().equals(o.get("id").getAsString())) n++;
                o.addProperty("count", n);
                o.addProperty("percentage", n * 100 / q.getAsJsonObject("answers").size() + "%");
                opts.add(o);
            }
            return opts;
        });

        // face recognition host (AppService.getAddress()): children of the school whose
        // registered avatar is the same image as the one sent
        on("/face/identify", r -> {
            byte[] img = files.get(r.parts.get(0)[2]);
            JsonArray hits = new JsonArray();
            for (JsonObject c : list("children", c -> c.get("schoolId").getAsString().equals(r.s("sid")) && c.has("regAvatar"))) {
                byte[] reg = files.get(fileIdOf(c.get("regAvatar").getAsString()));
                // Matching compares the SHA-1 of the stored bytes, so only a byte-identical upload
                // of the registered avatar is found. A different photo of the same child gives an
                // empty list, unlike real face recognition.
                if (reg != null && sha1(reg).equals(sha1(img))) hits.add(obj("uid", c.get("uid").getAsLong()));
            }
            return obj("errno", 0, "list", hits);
        });
    }
}
