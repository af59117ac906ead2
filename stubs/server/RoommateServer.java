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

    /** lat and lng of the last listing search (search/): the point the main screen asks near */
    public volatile String[] lastListingSearchPoint;

    /**
     * suggestion/search.fcgi (HttpRequest.search): names of the places held in listings whose city
     * is the given one and whose name holds q, as {"ResultSet":{"Result":[{"sKey":NAME}]}}, at most
     * count. locs/ (HttpRequest.updateLocations): the places of one's own listing rent_id. The
     * listing search search/ (answered in routesMain) also keeps the point it was asked near.
     */
    private void routesMap() {
        get("suggestion/search\\.fcgi", r -> {
            String city = r.p("city"), q = r.p("q");
            Set<String> names = new LinkedHashSet<>();
            for (Listing l : listings.values()) {
                for (Object loc : l.locations) {
                    // the app names a place "city-district--name"
                    String[] parts = String.valueOf(((Map<?, ?>) loc).get("name")).split("-");
                    String name = parts[parts.length - 1];
                    if (parts.length > 1 && parts[0].startsWith(city) && name.contains(q)) {
                        names.add(name);
                    }
                }
            }
            List<Object> result = new ArrayList<>();
            for (String name : names) {
                if (result.size() < r.num("count", 10)) {
                    result.add(obj("sKey", name));
                }
            }
            return ok("ResultSet", obj("Result", result));
        });
        post("locs/", r -> {
            User u = r.me();
            Listing l = listings.get(r.num("rent_id", -1));
            if (l == null || l.userId != u.id) {
                return fail(1, "msg", "not your listing");
            }
            l.locations.clear();
            l.locations.addAll((List<?>) parseJson(r.p("locations")));
            return ok("locations", l.locations);
        });
        // keep the point of the listing search, then answer it as routesMain does (if it does)
        int i = 0;
        while (i < routes.size() && !(routes.get(i).method.equals("GET")
                && routes.get(i).pattern.matcher("search/").matches())) {
            i++;
        }
        final Route listingSearch = i < routes.size() ? routes.remove(i) : null;
        routes.add(i, new Route("GET", listingSearch == null ? "search/" : listingSearch.pattern.pattern(), r -> {
            lastListingSearchPoint = new String[] {r.p("lat"), r.p("lng")};
            return listingSearch == null ? null : listingSearch.handler.handle(r);
        }));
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

    private void routesProfile() {
        // a user's page and one's own page
    }

    // ==================================================================== lists

    private void routesLists() {
        // lists: messages, collects, views, invites, recommendations, phone book
    }

    // ==================================================================== background

    /** A notice for a user that the polls tell of: type as KindsData numbers it (9 看过我), text its alert. */
    public static class BgMsg {
        public long toUser, fromUser, created;
        public int type;
        public String text = "";
        public boolean read, pushed;
    }

    /** the users' notices, oldest first */
    public final List<BgMsg> bgMsgs = new ArrayList<>();
    /** tips (百科) entries {"title", "created" (s)} as pull/baike/ counts them */
    public final List<Map<String, Object>> bgTips = new ArrayList<>();
    /** the lucky draw as luckydraw/status/ answers it: status (1 on), enter_image_url, index_url, enter_image_bg, popup_version */
    public final Map<String, Object> luckyDraw = new LinkedHashMap<>();
    /** ads by city as ad/ answers them: status (1 on), image, bgcolor, value, version */
    public final Map<String, Map<String, Object>> ads = new LinkedHashMap<>();
    /** whether do_report/ asks for the app's log (1) or not (0) */
    public int doReport = 1;
    /** the log lines report/ got, in order */
    public final List<String> reportedLog = new ArrayList<>();

    /** forgets this section's data (reset() leaves it) */
    public synchronized void resetBackground() {
        bgMsgs.clear();
        bgTips.clear();
        luckyDraw.clear();
        ads.clear();
        doReport = 1;
        reportedLog.clear();
    }

    public synchronized BgMsg addBgMsg(long to, int type, long from, String text) {
        BgMsg m = new BgMsg();
        m.toUser = to;
        m.type = type;
        m.fromUser = from;
        m.text = text;
        m.created = now();
        bgMsgs.add(m);
        return m;
    }

    /** a tip added at created (s) */
    public synchronized void addBgTip(String title, long created) {
        bgTips.add(obj("title", title, "created", created));
    }

    /**
     * The alerts of me's notices not yet told (type 9 for pull/view/, the others for pull/notify/), the
     * newest of each type, as {"count": me's unread notices, "data": [{"type", "alert"}]}; they count as told.
     */
    private String bgPull(User me, boolean views) {
        Map<Integer, Object> alerts = new LinkedHashMap<>();
        int unread = 0;
        for (BgMsg m : bgMsgs) {
            if (m.toUser != me.id) {
                continue;
            }
            unread += m.read ? 0 : 1;
            if (!m.read && !m.pushed && (m.type == 9) == views) {
                m.pushed = true;
                User from = users.get(m.fromUser);
                String nick = from == null ? "" : from.nickname;
                String alert = m.type == 9 ? nick + "看过了你"
                        : m.type == 7 ? nick + "邀请你一起合租"
                        : m.type == 8 ? nick + "收藏了你"
                        : m.type == 10 ? nick + "向你提问：" + m.text
                        : m.type == 11 ? m.text
                        : nick + "给你留言：" + m.text;
                alerts.put(m.type, obj("type", m.type, "alert", alert));
            }
        }
        return ok("count", unread, "data", new ArrayList<>(alerts.values()));
    }

    private static boolean bgNear(Object a, Object b) {
        try {
            double la1 = Double.parseDouble(String.valueOf(((Map<?, ?>) a).get("baidu_latitude")));
            double lo1 = Double.parseDouble(String.valueOf(((Map<?, ?>) a).get("baidu_longitude")));
            double la2 = Double.parseDouble(String.valueOf(((Map<?, ?>) b).get("baidu_latitude")));
            double lo2 = Double.parseDouble(String.valueOf(((Map<?, ?>) b).get("baidu_longitude")));
            double dLat = Math.toRadians(la1 - la2), dLng = Math.toRadians(lo1 - lo2) * Math.cos(Math.toRadians(la1));
            return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng) <= 3000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * pull/notify/ and pull/view/ (the user's new notices), pull/baike/ (tips added within the last
     * interval seconds, all when 0: {"count", "alert"}), luckydraw/status/, ad/?city=,
     * recommend4me/update/ (the count of others' chuzu that fit the posted price and places, published
     * after last_update unless fresh is 1), do_report/ and report/ (the log lines, a JSON array in data).
     */
    private void routesBackground() {
        get("pull/notify/", r -> bgPull(r.me(), false));
        get("pull/view/", r -> bgPull(r.me(), true));
        get("pull/baike/", r -> {
            long interval = r.num("interval", 0);
            int count = 0;
            String alert = "";
            for (Map<String, Object> tip : bgTips) {
                if (interval == 0 || (Long) tip.get("created") >= now() - interval) {
                    count++;
                    alert = "租房百科有新内容：" + tip.get("title");
                }
            }
            return ok("count", count, "alert", alert);
        });
        get("luckydraw/status/", r -> {
            Map<String, Object> m = obj("ret", 0, "status", 0);
            m.putAll(luckyDraw);
            return json(m);
        });
        get("ad/", r -> {
            Map<String, Object> m = obj("ret", 0, "status", 0);
            m.putAll(ads.getOrDefault(r.p("city"), obj()));
            return json(m);
        });
        post("recommend4me/update/", r -> {
            User me = r.user();
            long price = r.num("price", 0), since = "1".equals(r.p("fresh")) ? 0 : r.num("last_update", 0);
            List<?> places = r.p("locations").isEmpty() ? List.of() : (List<?>) parseJson(r.p("locations"));
            int count = 0;
            for (Listing l : listings.values()) {
                boolean fits = places.isEmpty();
                for (Object a : places) {
                    for (Object b : l.locations) {
                        fits |= bgNear(a, b);
                    }
                }
                if (l.type == CHUZU && (me == null || l.userId != me.id) && (price <= 0 || l.price <= price)
                        && l.publishTime > since && fits) {
                    count++;
                }
            }
            return ok("count", count);
        });
        get("do_report/", r -> ok("do_report", doReport));
        post("report/", r -> {
            for (Object line : (List<?>) parseJson(r.p("data"))) {
                reportedLog.add(String.valueOf(line));
            }
            return ok();
        });
    }
}
