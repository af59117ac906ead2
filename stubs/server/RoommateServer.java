/*
 * Backend replacement for the app (its real backend can't be had): one small program on the JDK's
 * com.sun.net.httpserver. It keeps its data in memory and answers the paths the app calls at
 * RoommateSettings.DEBUG_LEVEL_SERVER (this server's root "/") with the JSON shapes the app's own
 * parsers read, computed from what was posted. Success is {"ret":0,...}; a call that needs a
 * signed-in user and has none gets {"ret":1004}. The session is the "sessionid" cookie that login/
 * and register/ set. Uploaded files are kept and served back by URL.
 *
 *   run:   java stubs/server/RoommateServer.java PORT
 *   tests: RoommateServer s = RoommateServer.start(0); s.port(); s.base(); s.reset(); s.stop();
 *
 * Layout: the frame (start/stop, routing, request parsing, JSON, the shared store and helpers),
 * then one section per area, each a routesXxx() method called from the constructor.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoommateServer {

    // ==================================================================== frame: start and stop

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** print one line per request (set by main) */
    private boolean verbose;

    public static void main(String[] args) throws IOException {
        RoommateServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        s.verbose = true;
        System.out.println("RoommateServer listening on " + s.base());
    }

    /** Starts a server on port (0: a free port). */
    public static RoommateServer start(int port) throws IOException {
        return new RoommateServer(port);
    }

    private RoommateServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::dispatch);
        reset();
        routesFiles();
        routesSignIn();
        routesMain();
        routesMap();
        routesCity();
        routesDetail();
        routesPublish();
        routesProfile();
        routesLists();
        routesBackground();
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** the root URL, e.g. http://127.0.0.1:8000/ (what RoommateSettings.DEBUG_LEVEL_SERVER holds) */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets all data: users, listings, sessions, files, and restarts the id counters. */
    public synchronized void reset() {
        users.clear();
        listings.clear();
        sessions.clear();
        files.clear();
        lastUserId = 10000;
        lastListingId = 0;
        lastFileId = 0;
    }

    // ==================================================================== frame: routing

    /** A route's answer: JSON text (usually ok(...) or fail(...)), byte[] for a file, null for 404. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    /** Thrown by Req.me() when nobody is signed in; answered with {"ret":1004}. */
    private static class NotSignedIn extends RuntimeException {
    }

    /** GET route; regex is matched against the whole path without the leading "/" and the query. */
    protected void get(String regex, Handler h) {
        routes.add(new Route("GET", regex, h));
    }

    protected void post(String regex, Handler h) {
        routes.add(new Route("POST", regex, h));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Req r = null;
        synchronized (this) {
            try {
                r = new Req(ex);
                Route route = null;
                for (Route candidate : routes) {
                    Matcher m = candidate.pattern.matcher(r.path);
                    if (candidate.method.equals(r.method) && m.matches()) {
                        route = candidate;
                        r.m = m;
                        break;
                    }
                }
                Object answer = route == null ? null : route.handler.handle(r);
                if (answer == null) {
                    status = 404;
                    out = fail(404, "msg", "not found: " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8);
                } else if (answer instanceof byte[]) {
                    type = "application/octet-stream";
                    out = (byte[]) answer;
                } else {
                    out = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (NotSignedIn e) {
                out = fail(1004).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = fail(500, "msg", e.toString()).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " "
                    + (type.startsWith("application/json") ? new String(out, StandardCharsets.UTF_8) : out.length + " bytes"));
        }
        if (r != null && r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    // ==================================================================== frame: requests

    /** One request: path, GET query and POST form parameters, uploaded files, the session's user. */
    public class Req {
        public final String method;
        /** path without the leading "/" and the query, e.g. "home/10001/" */
        public final String path;
        /** query and form parameters (urlencoded or multipart text parts) */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** multipart file parts by field name, e.g. files.get("file") */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        private String session;
        private String setCookie;
        private Matcher m;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceFirst("^/", "");
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                if (b.find()) {
                    parseMultipart(body, b.group(1), params, files);
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                Matcher c = Pattern.compile("(?:^|;\\s*)sessionid=([^;]+)").matcher(cookies);
                if (c.find()) {
                    session = c.group(1);
                }
            }
        }

        /** the route regex's group i */
        public String arg(int i) {
            return m.group(i);
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        /** a parameter, "" when absent */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** a numeric parameter, def when absent or not a number */
        public long num(String name, long def) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(p(name).trim());
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        /** the signed-in user, or null */
        public User user() {
            Long id = session == null ? null : sessions.get(session);
            return id == null ? null : users.get(id);
        }

        /** the signed-in user; without one the call answers {"ret":1004} */
        public User me() {
            User u = user();
            if (u == null) {
                throw new NotSignedIn();
            }
            return u;
        }

        /** starts a session for u: the answer sets the session cookie */
        public void signIn(User u) {
            session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, u.id);
            setCookie = "sessionid=" + session + "; Path=/";
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int hEnd = indexOf(body, headerEnd, start);
            int next = hEnd < 0 ? -1 : indexOf(body, delim, hEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (Pattern.compile("filename=\"").matcher(headers).find()) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ==================================================================== frame: JSON

    /** {"ret":0, k1:v1, ...} */
    public static String ok(Object... kv) {
        Map<String, Object> m = obj("ret", 0);
        m.putAll(obj(kv));
        return json(m);
    }

    /** {"ret":ret, k1:v1, ...} */
    public static String fail(int ret, Object... kv) {
        Map<String, Object> m = obj("ret", ret);
        m.putAll(obj(kv));
        return json(m);
    }

    /** an ordered JSON object from key, value, key, value ... */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** JSON text of Map, Collection, String, Number, Boolean or null (anything else as its string) */
    public static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) o).iterator();
            while (it.hasNext()) {
                writeJson(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Parses JSON text (e.g. a posted "locations" array) into Map / List / String / Long / Double / Boolean / null. */
    public static Object parseJson(String text) {
        JsonReader r = new JsonReader(text);
        Object v = r.value();
        r.ws();
        if (r.i != text.length()) {
            throw new IllegalArgumentException("trailing text in JSON at " + r.i);
        }
        return v;
    }

    private static class JsonReader {
        final String s;
        int i;

        JsonReader(String s) {
            this.s = s;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!eat(c)) {
                throw new IllegalArgumentException("expected '" + c + "' in JSON at " + i);
            }
        }

        Object value() {
            ws();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end of JSON");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (!eat('}')) {
                    do {
                        ws();
                        String k = string();
                        expect(':');
                        m.put(k, value());
                    } while (eat(','));
                    expect('}');
                }
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (!eat(']')) {
                    do {
                        l.add(value());
                    } while (eat(','));
                    expect(']');
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' in JSON at " + i);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            i++;
            return sb.toString();
        }
    }

    // ==================================================================== frame: the shared store

    /** rent types, as the app numbers them (RentDetailData.getRentType) */
    public static final int CHUZU = 5, QIUZU = 6, GROUP = 7;

    /** A member: the platform account it signed up with and its profile. */
    public static class User {
        public long id;
        /** platform account id and login type (1 Sina, 2 QQ, 3 Renren, 4 Tencent Weibo) */
        public String account = "";
        public int siteid;
        public String token = "";
        public String nickname = "";
        /** 1 male, 2 female, 0 unknown */
        public int gender;
        public int age;
        public int constellation;
        /** file key or URL */
        public String avatar = "";
        public String mobile = "";
        public String qq = "";
        public String email = "";
        /** 0 mobile shown, 3 hidden */
        public int privateLevel;
        public int rentStatus;
        public String snsUrl = "";
        /** photo file keys */
        public final List<String> photos = new ArrayList<>();
        /** the platform profile posted at register/ */
        public final Map<String, String> sns = new LinkedHashMap<>();
        /** settings (config/) */
        public String pushLevel = "0";
        public String recommend4me = "0";
        public long createTime;
    }

    /** A listing: chuzu (5, a room to let), qiuzu (6, a room wanted) or group (7, 小组). */
    public static class Listing {
        public long id;
        public int type;
        /** owner (for a group: its creator) */
        public long userId;
        /** group name */
        public String title = "";
        public long price;
        public String declaration = "";
        /** share_rent_type */
        public int roomType;
        public int status;
        public long publishTime;
        public String recordingKey = "";
        public long recordingLen;
        /** objects {"id", "name", "baidu_latitude", "baidu_longitude"} as the app posts and parses them */
        public final List<Object> locations = new ArrayList<>();
        /** photo file keys */
        public final List<String> photos = new ArrayList<>();
        /** group members' user ids (the creator included) */
        public final Set<Long> members = new LinkedHashSet<>();
        /** an area's own fields, put into listingJson as they are (they override the fields above) */
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Listing> listings = new LinkedHashMap<>();
    /** session id -> user id */
    public final Map<String, Long> sessions = new HashMap<>();
    /** uploaded files by key */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private long lastUserId, lastListingId, lastFileId;

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized User newUser() {
        User u = new User();
        u.id = ++lastUserId;
        u.createTime = now();
        users.put(u.id, u);
        return u;
    }

    public synchronized Listing newListing(int type, long userId) {
        Listing l = new Listing();
        l.id = ++lastListingId;
        l.type = type;
        l.userId = userId;
        l.publishTime = now();
        if (type == GROUP) {
            l.members.add(userId);
        }
        listings.put(l.id, l);
        return l;
    }

    /** the user with this platform account, or null */
    public synchronized User findUser(String account, int siteid) {
        for (User u : users.values()) {
            if (u.siteid == siteid && u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    /** the user with this id (as the app sends it, a decimal string), or null */
    public synchronized User user(String id) {
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** listings of this type the user owns, oldest first */
    public synchronized List<Listing> listingsOf(long userId, int type) {
        List<Listing> list = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.userId == userId && l.type == type) {
                list.add(l);
            }
        }
        return list;
    }

    /** removes the user, the listings they own, their group memberships and sessions */
    public synchronized void deleteUser(User u) {
        users.remove(u.id);
        listings.values().removeIf(l -> l.userId == u.id);
        for (Listing l : listings.values()) {
            l.members.remove(u.id);
        }
        sessions.values().removeIf(id -> id == u.id);
    }

    /** stores bytes and returns their key */
    public synchronized String storeFile(byte[] data) {
        String key = "f" + (++lastFileId) + Integer.toHexString(Arrays.hashCode(data) & 0xfffff);
        files.put(key, data);
        return key;
    }

    public String fileUrl(String key) {
        return base() + "files/" + key;
    }

    /** a page address for sharing a listing or a user ("chuzu", "qiuzu", "group", "user") */
    public String shareUrl(String kind, long id) {
        return base() + "share/" + kind + "/" + id + "/";
    }

    /** a user as UserBasicInfo.parseUser and UserDetailData.parseUserInfo read it */
    public synchronized Map<String, Object> userJson(User u) {
        return obj("memberid", String.valueOf(u.id),
                "nickname", u.nickname,
                "gender", u.gender,
                "age", u.age,
                "constellation", u.constellation,
                "avatar", u.avatar,
                "mobile", u.mobile,
                "qq", u.qq,
                "email", u.email,
                "private_level", u.privateLevel,
                "rent_status", u.rentStatus,
                "siteid", u.siteid,
                "sns_url", u.snsUrl,
                "share_url", shareUrl("user", u.id),
                "download_url", base() + "download/",
                "all_photos", new ArrayList<>(u.photos));
    }

    /**
     * A listing as UserBasicInfo.parseRents, RentDetailData.parseRentDetail and RentListData.parseJson
     * read it; the owner's nickname and avatar ride along. Fields in extra are put last.
     */
    public synchronized Map<String, Object> listingJson(Listing l) {
        User owner = users.get(l.userId);
        Map<String, Object> j = obj("rent_id", String.valueOf(l.id),
                "rent_type", l.type,
                "user_id", String.valueOf(l.userId),
                "nickname", owner == null ? "" : owner.nickname,
                "avatar", owner == null ? "" : owner.avatar,
                "gender", owner == null ? 0 : owner.gender,
                "age", owner == null ? 0 : owner.age,
                "siteid", owner == null ? 0 : owner.siteid,
                "name", l.type == GROUP ? l.title : (owner == null ? "" : owner.nickname),
                "price", l.price,
                "declaration", l.declaration,
                "abstract", l.declaration,
                "share_rent_type", l.roomType,
                "status", l.status,
                "rent_status", l.status,
                "publish_time", l.publishTime,
                "recording_key", l.recordingKey,
                "recording_len", l.recordingLen,
                "locations", new ArrayList<>(l.locations),
                "photos", new ArrayList<>(l.photos),
                "share_url", shareUrl(l.type == CHUZU ? "chuzu" : l.type == QIUZU ? "qiuzu" : "group", l.id));
        if (!l.locations.isEmpty() && l.locations.get(0) instanceof Map) {
            j.put("loc_name", ((Map<?, ?>) l.locations.get(0)).get("name"));
        }
        if (l.type == GROUP) {
            j.put("group_id", String.valueOf(l.id));
            j.put("title", l.title);
            j.put("thumbnail_path", l.photos.isEmpty() ? (owner == null ? "" : owner.avatar) : l.photos.get(0));
            j.put("member_count", l.members.size());
            j.put("cur_count", l.members.size());
        }
        j.putAll(l.extra);
        return j;
    }

    /**
     * A member's own data as UserBasicInfo.parseJson reads its "data": the profile under "user", the
     * listings they own under "chuzu", "qiuzu" and "group".
     */
    public synchronized Map<String, Object> homeData(User u) {
        Map<String, Object> data = obj("user", userJson(u));
        String[] keys = {"chuzu", "qiuzu", "group"};
        int[] types = {CHUZU, QIUZU, GROUP};
        for (int k = 0; k < keys.length; k++) {
            List<Object> list = new ArrayList<>();
            for (Listing l : listingsOf(u.id, types[k])) {
                list.add(listingJson(l));
            }
            data.put(keys[k], list);
        }
        return data;
    }

    // ==================================================================== frame: uploaded files

    /**
     * Upload: a multipart "file" field -> {"ret":0,"file_key":KEY,"url":URL}. The file is served back
     * at files/KEY, and at the app's image and audio URL forms display/KEY/... and download/KEY.mp3.
     */
    private void routesFiles() {
        Handler upload = r -> {
            byte[] data = r.files.get("file");
            if (data == null) {
                return fail(1, "msg", "no file");
            }
            String key = storeFile(data);
            return ok("file_key", key, "url", fileUrl(key));
        };
        post("upload/?", upload);
        post("uploadmedia/?", upload);
        get("(?:files|display|download)/([A-Za-z0-9]+)(?:[/.].*)?", r -> files.get(r.arg(1)));
    }

    // ==================================================================== sign-in

    /**
     * register/, login/, config/, delete_user and the user-info paths of HttpRequest.register,
     * login, uploadUserBasic (allprofile/), uploadUserRequired (simpleprofile/), requestUserInfo
     * (home/), getSetting and addSetting.
     */
    private void routesSignIn() {
        // a platform account signs up with its platform profile; signs in and answers its data
        post("register/", r -> {
            String account = r.p("userid");
            int site = (int) r.num("siteid", -1);
            if (account.isEmpty() || site < 0) {
                return fail(1, "msg", "userid and siteid are needed");
            }
            User u = findUser(account, site);
            if (u == null) {
                u = newUser();
                u.account = account;
                u.siteid = site;
                u.nickname = r.p("usernick");
                u.gender = (int) r.num("gender", 0);
                u.avatar = r.has("avatar_lage") && !r.p("avatar_lage").isEmpty() ? r.p("avatar_lage")
                        : r.p("profile_image_url");
                u.sns.putAll(r.params);
            }
            u.token = r.p("access_token");
            r.signIn(u);
            return ok("data", homeData(u));
        });
        // unknown account: 1001 (the app then registers); profile without a nickname: 1008 with the
        // data (signed in, the app asks for the profile); else ok with the data
        post("login/", r -> {
            User u = findUser(r.p("userid"), (int) r.num("siteid", -1));
            if (u == null) {
                return fail(1001);
            }
            r.signIn(u);
            return u.nickname.isEmpty() ? fail(1008, "data", homeData(u)) : ok("data", homeData(u));
        });
        get("config/", r -> {
            User u = r.me();
            return ok("push_level", u.pushLevel, "recommend4me", u.recommend4me);
        });
        post("config/", r -> {
            User u = r.me();
            if (r.has("push_level")) {
                u.pushLevel = r.p("push_level");
            }
            if (r.has("recommend4me")) {
                u.recommend4me = r.p("recommend4me");
            }
            return ok("push_level", u.pushLevel, "recommend4me", u.recommend4me);
        });
        get("delete_user/?", r -> {
            deleteUser(r.me());
            return ok();
        });
        post("allprofile/(\\d+)/", r -> updateProfile(r, true));
        post("simpleprofile/(\\d+)/", r -> updateProfile(r, false));
        get("home/(\\d+)/", r -> {
            r.me();
            User u = user(r.arg(1));
            return u == null ? fail(1001) : ok("data", homeData(u));
        });
    }

    /** simpleprofile/ sets avatar, nickname, gender; allprofile/ also age, constellation, mobile, qq, private_level */
    private String updateProfile(Req r, boolean all) {
        User u = r.me();
        if (u.id != Long.parseLong(r.arg(1))) {
            return fail(1, "msg", "not your profile");
        }
        String nick = r.p("nickname").trim();
        if (nick.isEmpty()) {
            return fail(1, "msg", "nickname is needed");
        }
        for (User other : users.values()) {
            if (other != u && other.nickname.equals(nick)) {
                return fail(1006);
            }
        }
        u.nickname = nick;
        if (r.has("avatar")) {
            u.avatar = r.p("avatar");
        }
        u.gender = (int) r.num("gender", u.gender);
        if (all) {
            u.age = (int) r.num("age", u.age);
            u.constellation = (int) r.num("constellation", u.constellation);
            u.mobile = r.p("mobile");
            u.qq = r.p("qq");
            u.privateLevel = (int) r.num("private_level", u.privateLevel);
        }
        return ok("data", homeData(u));
    }

    // ==================================================================== main

    private void routesMain() {
        // main screen: the listing search and what the main menu loads
    }

    // ==================================================================== map

    private void routesMap() {
        // map and places: hot places, a listing's places
    }

    // ==================================================================== city

    private void routesCity() {
        // city and district choice
    }

    // ==================================================================== detail

    private void routesDetail() {
        // listing detail: the listing, its messages, questions, collecting, joining groups
    }

    // ==================================================================== publish

    private void routesPublish() {
        // publishing and editing chuzu, qiuzu and groups, their photos and recordings
    }

    // ==================================================================== profile

    /*
     * What users received, kept by the receiving User (and group messages by the group's Listing)
     * object: reset() drops the users and listings, and with them whatever was kept for them.
     * Records are maps: "from" (User), "rent" (Listing or null), "type", "content", "created";
     * questions also "id", "to" (User), "question" and "answer" (ids of the app's question and
     * answer table, answer 0 while unanswered). collect/, invite/, a visit to a user's page and
     * q2a/question/ record into these through addCollect, addInvite, addView and addQuestion.
     */
    public final Map<User, List<Map<String, Object>>> collectsTo = new java.util.WeakHashMap<>();
    public final Map<User, List<Map<String, Object>>> viewsTo = new java.util.WeakHashMap<>();
    public final Map<User, List<Map<String, Object>>> invitesTo = new java.util.WeakHashMap<>();
    public final Map<User, List<Map<String, Object>>> questionsTo = new java.util.WeakHashMap<>();
    /** group messages by group: "from" (User), "content", "recording_key", "recording_len", "created" */
    public final Map<Listing, List<Map<String, Object>>> groupMsgs = new java.util.WeakHashMap<>();
    /** the activity code (and device) each user confirmed at activity/code_confirm/ */
    public final Map<User, Map<String, String>> codeConfirms = new java.util.WeakHashMap<>();
    private long lastQuestionId;

    private static List<Map<String, Object>> box(Map<User, List<Map<String, Object>>> boxes, User u) {
        return boxes.computeIfAbsent(u, k -> new ArrayList<>());
    }

    /** from collected to (l null) or to's listing l */
    public synchronized void addCollect(User from, User to, Listing l) {
        box(collectsTo, to).add(obj("from", from, "rent", l, "type", l == null ? 0 : l.type, "created", now()));
    }

    /** from looked at to's page */
    public synchronized void addView(User from, User to) {
        box(viewsTo, to).add(obj("from", from, "rent", null, "type", 0, "created", now()));
    }

    /** type as the app posts it: 0 to room together, 1 a qiuzu, 3 a group, else a chuzu (l) */
    public synchronized void addInvite(int type, User from, User to, Listing l, String content) {
        box(invitesTo, to).add(obj("from", from, "rent", l, "type", type, "content", content, "created", now()));
    }

    /** from asks to the question with this id */
    public synchronized Map<String, Object> addQuestion(User from, User to, int question) {
        Map<String, Object> q = obj("id", ++lastQuestionId, "from", from, "to", to, "rent", null,
                "question", question, "answer", 0, "created", now());
        box(questionsTo, to).add(q);
        return q;
    }

    /** a row as ViewListData.parseJson reads it: the other user, the record, the listing it names */
    private Map<String, Object> diffRow(User other, Map<String, Object> rec, String target) {
        Map<String, Object> j = obj("memberid", String.valueOf(other.id), "nickname", other.nickname,
                "avatar", other.avatar, "gender", other.gender, "age", other.age,
                "constellation", other.constellation, "email", other.email, "qq", other.qq,
                "mobile", other.privateLevel == 3 ? "" : other.mobile,
                "created", rec.get("created"), "type", rec.get("type"), "target_name", target,
                "content", rec.containsKey("content") ? rec.get("content") : "");
        Listing l = (Listing) rec.get("rent");
        if (l != null) {
            Map<String, Object> lj = listingJson(l);
            j.put("rent_id", String.valueOf(l.id));
            j.put("rent_type", l.type);
            j.put("group_name", l.title);
            j.put("loc_name", lj.get("loc_name"));
            j.put("share_rent_type", l.roomType);
            j.put("price", l.price);
        }
        return j;
    }

    /** 20 rows from "start", newest first, with the total */
    private static String page20(Req r, List<Map<String, Object>> rows) {
        List<Map<String, Object>> newest = new ArrayList<>(rows);
        java.util.Collections.reverse(newest);
        int start = (int) Math.max(0, Math.min(r.num("start", 0), newest.size()));
        return ok("total", newest.size(), "data", new ArrayList<>(newest.subList(start, Math.min(start + 20, newest.size()))));
    }

    /** the group with this id, or null */
    private Listing group(String id) {
        Listing l = null;
        try {
            l = listings.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            // no such group
        }
        return l != null && l.type == GROUP ? l : null;
    }

    /** sets the group fields the app posts at group/create/ and group/edit/ */
    private void groupFields(Req r, Listing l) {
        if (r.has("group_name")) {
            l.title = r.p("group_name");
        }
        l.price = r.num("price", l.price);
        if (r.has("declaration")) {
            l.declaration = r.p("declaration");
        }
        if (r.has("recording_key")) {
            l.recordingKey = r.p("recording_key");
            l.recordingLen = r.num("recording_len", 0);
        }
        if (!r.p("locations").isEmpty()) {
            l.locations.clear();
            l.locations.addAll((List<?>) parseJson(r.p("locations")));
        }
    }

    /** group messages as MessageParser reads them, newest first, "rows" from "start" */
    private String groupMsgList(Req r) {
        Listing l = group(r.arg(1));
        if (l == null) {
            return fail(1, "msg", "no such group");
        }
        List<Map<String, Object>> msgs = groupMsgs.computeIfAbsent(l, k -> new ArrayList<>());
        int start = (int) Math.max(0, Math.min(r.num("start", 0), msgs.size()));
        int end = (int) Math.min(msgs.size(), start + Math.max(1, r.num("rows", 20)));
        List<Object> page = new ArrayList<>();
        for (int i = msgs.size() - 1 - start; i >= msgs.size() - end; i--) {
            Map<String, Object> m = msgs.get(i);
            User u = (User) m.get("from");
            page.add(obj("mtype", 0, "memberid", String.valueOf(u.id), "nickname", u.nickname, "avatar", u.avatar,
                    "created", m.get("created"), "content", m.get("content"),
                    "recording_key", m.get("recording_key"), "recording_len", m.get("recording_len")));
        }
        return ok("name", l.title, "memberid", String.valueOf(l.userId), "total", msgs.size(),
                "msgs_count", msgs.size(), "count", page.size(), "msgs", page);
    }

    /**
     * Groups (group/create/, edit, delete, photo, members, kickout, join, joinlist, messages),
     * the lists of HttpRequest.requestDiffListData (q2a/msglist/, invites/, views/, collects/ to a
     * user), multi_invite/, q2a/answer/ and activity/code_confirm/.
     */
    private void routesProfile() {
        // a new group: its creator is its leader and first member; the answer recommends people
        // to invite, those looking for a room (with a qiuzu) first
        post("group/create/", r -> {
            User me = r.me();
            if (r.p("group_name").trim().isEmpty()) {
                return fail(1, "msg", "group_name is needed");
            }
            Listing l = newListing(GROUP, me.id);
            groupFields(r, l);
            if (r.has("mobile")) {
                me.mobile = r.p("mobile");
            }
            if (r.has("qq")) {
                me.qq = r.p("qq");
            }
            List<Object> looking = new ArrayList<>(), others = new ArrayList<>();
            for (User u : users.values()) {
                if (u != me && !u.nickname.isEmpty()) {
                    (listingsOf(u.id, QIUZU).isEmpty() ? others : looking).add(
                            obj("memberid", String.valueOf(u.id), "nickname", u.nickname, "avatar", u.avatar));
                }
            }
            looking.addAll(others);
            return ok("group_id", String.valueOf(l.id), "share_url", shareUrl("group", l.id),
                    "recommend", looking.subList(0, Math.min(8, looking.size())));
        });
        post("group/edit/(\\d+)/", r -> {
            User me = r.me();
            Listing l = group(r.arg(1));
            if (l == null || l.userId != me.id) {
                return fail(1, "msg", "not your group");
            }
            groupFields(r, l);
            return ok("group_id", String.valueOf(l.id), "share_url", shareUrl("group", l.id));
        });
        post("group/delete/(\\d+)/", r -> {
            User me = r.me();
            Listing l = group(r.arg(1));
            if (l == null || l.userId != me.id) {
                return fail(1, "msg", "not your group");
            }
            listings.remove(l.id);
            return ok();
        });
        // the group's photo keys, in the order posted
        post("group/photo/", r -> {
            User me = r.me();
            Listing l = group(r.p("group_id"));
            if (l == null || l.userId != me.id) {
                return fail(1, "msg", "not your group");
            }
            l.photos.clear();
            for (Object key : (List<?>) parseJson(r.p("photos"))) {
                l.photos.add(String.valueOf(key));
            }
            return ok();
        });
        get("group/members/(\\d+)/", r -> {
            Listing l = group(r.arg(1));
            if (l == null) {
                return fail(1, "msg", "no such group");
            }
            List<Object> data = new ArrayList<>();
            for (long id : l.members) {
                User u = users.get(id);
                if (u != null) {
                    data.add(diffRow(u, obj("created", l.publishTime, "type", 0), ""));
                }
            }
            return ok("leader", l.userId, "total", data.size(), "data", data);
        });
        // the leader removes a member (not himself)
        get("group/kickout/", r -> {
            User me = r.me();
            Listing l = group(r.p("group_id"));
            long member = r.num("user_id", -1);
            if (l == null || l.userId != me.id) {
                return fail(1, "msg", "not your group");
            }
            if (member == me.id || !l.members.remove(member)) {
                return fail(1, "msg", "not a member");
            }
            return ok("member_count", l.members.size());
        });
        // 1502: already a member
        get("group/join/(\\d+)/", r -> {
            User me = r.me();
            Listing l = group(r.arg(1));
            if (l == null) {
                return fail(1, "msg", "no such group");
            }
            if (!l.members.add(me.id)) {
                return fail(1502);
            }
            return ok("member_count", l.members.size());
        });
        // the groups a user is in, as UserDetailData.parseGroupList reads them (places by name)
        get("group/joinlist/(\\d+)/", r -> {
            r.me();
            User u = user(r.arg(1));
            if (u == null) {
                return fail(1001);
            }
            List<Object> list = new ArrayList<>();
            for (Listing l : listings.values()) {
                if (l.type == GROUP && l.members.contains(u.id)) {
                    Map<String, Object> j = listingJson(l);
                    List<Object> names = new ArrayList<>();
                    for (Object loc : l.locations) {
                        names.add(loc instanceof Map ? ((Map<?, ?>) loc).get("name") : loc);
                    }
                    j.put("locations", names);
                    list.add(j);
                }
            }
            return ok("group_list", list);
        });
        get("group/msg/list/(\\d+)/", this::groupMsgList);
        get("group/info/msglist/(\\d+)/", this::groupMsgList);
        post("group/msg/create/", r -> {
            User me = r.me();
            Listing l = group(r.p("group"));
            if (l == null) {
                return fail(1, "msg", "no such group");
            }
            if (r.p("content").trim().isEmpty() && r.p("recording_key").isEmpty()) {
                return fail(1, "msg", "empty message");
            }
            groupMsgs.computeIfAbsent(l, k -> new ArrayList<>()).add(obj("from", me, "content", r.p("content"),
                    "recording_key", r.p("recording_key"), "recording_len", r.num("recording_len", 0), "created", now()));
            return ok();
        });
        // one invitation (type, rent_id, content) to each id of the JSON array to_users
        post("multi_invite/", r -> {
            User me = r.me();
            int type = (int) r.num("type", 0);
            Listing l = r.p("rent_id").isEmpty() ? null : listings.get(r.num("rent_id", -1));
            int sent = 0;
            for (Object id : (List<?>) parseJson(r.p("to_users").isEmpty() ? "[]" : r.p("to_users"))) {
                User to = user(String.valueOf(id));
                if (to != null && to != me) {
                    addInvite(type, me, to, l, r.p("content"));
                    sent++;
                }
            }
            return ok("count", sent);
        });
        // the four lists of the signed-in user: questions (type 0 asked of me, type 1 answers to
        // mine), invitations, who looked at my page, who collected me or mine
        get("q2a/msglist/", r -> {
            User me = r.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<User, List<Map<String, Object>>> e : questionsTo.entrySet()) {
                if (users.get(e.getKey().id) != e.getKey()) {
                    continue;
                }
                for (Map<String, Object> q : e.getValue()) {
                    if (e.getKey() == me) {
                        rows.add(q);
                    } else if (q.get("from") == me && ((Number) q.get("answer")).intValue() != 0) {
                        rows.add(q);
                    }
                }
            }
            rows.sort((a, b) -> Long.compare((Long) a.get("id"), (Long) b.get("id")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : rows) {
                boolean toMe = q.get("to") == me;
                Map<String, Object> j = diffRow((User) (toMe ? q.get("from") : q.get("to")), q,
                        toMe ? "向你提了一个问题" : "回答了你的提问");
                j.put("type", toMe ? 0 : 1);
                j.put("question", q.get("question"));
                j.put("answer", q.get("answer"));
                out.add(j);
            }
            return page20(r, out);
        });
        get("invites/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> rec : box(invitesTo, r.me())) {
                out.add(diffRow((User) rec.get("from"), rec, String.valueOf(rec.get("content"))));
            }
            return page20(r, out);
        });
        get("views/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> rec : box(viewsTo, r.me())) {
                out.add(diffRow((User) rec.get("from"), rec, "看过你的主页"));
            }
            return page20(r, out);
        });
        get("collects/", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> rec : box(collectsTo, r.me())) {
                Listing l = (Listing) rec.get("rent");
                out.add(diffRow((User) rec.get("from"), rec, l == null ? "收藏了你"
                        : "收藏了你的" + (l.type == GROUP ? "小组" + l.title : l.type == QIUZU ? "求租" : "出租")));
            }
            return page20(r, out);
        });
        // the signed-in user answers a question (by its id in the app's table) asked of them: the
        // answer is theirs, so it goes to every asker of that question
        post("q2a/answer/", r -> {
            User me = r.me();
            long question = r.num("question", -1), answer = r.num("answer", 0);
            boolean asked = false;
            for (Map<String, Object> q : box(questionsTo, me)) {
                if (((Number) q.get("question")).longValue() == question && answer > 0) {
                    q.put("answer", answer);
                    asked = true;
                }
            }
            return asked ? ok() : fail(1, "msg", "no such question");
        });
        post("activity/code_confirm/", r -> {
            codeConfirms.put(r.me(), new LinkedHashMap<>(r.params));
            return ok();
        });
    }

    // ==================================================================== lists

    private void routesLists() {
        // lists: messages, collects, views, invites, recommendations, phone book
    }

    // ==================================================================== background

    private void routesBackground() {
        // background services: pull/ notifications, recommend4me/, reports, ads, activities
    }
}
