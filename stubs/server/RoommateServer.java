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

    /** tips (百科) entries {"title", "url"}, as baike/list/ answers them, in order */
    public final List<Map<String, Object>> tips = new ArrayList<>();
    /** reports of users, {"from_user", "to_user"} as common/complains/ got them */
    public final List<Map<String, Object>> complaints = new ArrayList<>();
    /** users who told luckydraw/shared/ they shared the lucky draw */
    public final Set<Long> luckyDrawShared = new LinkedHashSet<>();
    /** the newest app version and its download address for the version check ("": none known) */
    public String appVersion = "", appDownloadUrl = "";
    /** the activity page's rules and rewards (activity/info/) */
    public String activityRules = "", activityRewards = "";

    /**
     * search/ (HttpRequest.requestRentListData), baike/list/, common/complains/ (reportUs), the
     * delete of one's own chuzu, qiuzu (delRent, delDemandInfo) and group (delGroup),
     * luckydraw/shared/, activity/info/ and the version check at config/.
     */
    private void routesMain() {
        // listings near lat,lng within d metres, nearest first, ROWS (20) a page from start;
        // rent_type is a mask (chuzu 8|16|32, qiuzu 64, group 128; 0 any), gender the owner's
        // (0 any), pl..pu the price of a chuzu or qiuzu (pu 0: no upper bound)
        get("search/", r -> {
            double lat = Double.parseDouble(r.has("lat") ? r.p("lat") : "0");
            double lng = Double.parseDouble(r.has("lng") ? r.p("lng") : "0");
            boolean near = lat != 0 || lng != 0;
            long mask = r.num("rent_type", 0), gender = r.num("gender", 0), d = r.num("d", 0);
            long pl = r.num("pl", 0), pu = r.num("pu", 0);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Listing l : listings.values()) {
                long bits = l.type == CHUZU ? 56 : l.type == QIUZU ? 64 : 128;
                User owner = users.get(l.userId);
                if (mask != 0 && (mask & bits) == 0
                        || gender != 0 && (owner == null || owner.gender != gender)
                        || l.type != GROUP && (l.price < pl || pu != 0 && l.price > pu)) {
                    continue;
                }
                Map<String, Object> j = listingJson(l);
                j.put("user", l.userId);
                if (near) {
                    double m = nearest(l, lat, lng);
                    if (m < 0 || d > 0 && m > d) {
                        continue;
                    }
                    j.put("distance", Math.round(m));
                }
                found.add(j);
            }
            if (near) {
                found.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
            } else {
                found.sort((a, b) -> Long.compare((Long) b.get("publish_time"), (Long) a.get("publish_time")));
            }
            List<Map<String, Object>> page = page(found, r);
            return ok("count", page.size(), "total", found.size(), "data", page);
        });
        get("baike/list/", r -> ok("total", tips.size(), "data", page(tips, r)));
        get("common/complains/", r -> {
            User to = user(r.p("to_user"));
            if (to == null) {
                return fail(1, "msg", "no such user");
            }
            complaints.add(obj("from_user", r.p("from_user"), "to_user", String.valueOf(to.id)));
            return ok();
        });
        post("(chuzu|qiuzu)/(\\d+)/", r -> {
            if (!"delete".equals(r.p("action"))) {
                return passOn(r, "(chuzu|qiuzu)/(\\d+)/");
            }
            return deleteOwn(r.me(), r.arg(2), r.arg(1).equals("chuzu") ? CHUZU : QIUZU);
        });
        post("group/delete/(\\d+)/", r -> deleteOwn(r.me(), r.arg(1), GROUP));
        post("luckydraw/shared/", r -> {
            luckyDrawShared.add(r.me().id);
            return ok();
        });
        get("activity/info/", r -> ok("rules", activityRules, "rewards", activityRewards));
        // the version check (MoreHelper.updateCheck2) asks config/ signed in or not: answered
        // here ahead of the sign-in section's config/, with a signed-in user's settings added
        routes.add(0, new Route("GET", "config/", r -> {
            Map<String, Object> m = obj("ret", 0, "app_version", appVersion, "download_url", appDownloadUrl);
            User u = r.user();
            if (u != null) {
                m.putAll(obj("push_level", u.pushLevel, "recommend4me", u.recommend4me));
            }
            return json(m);
        }));
    }

    /** the metres from lat,lng to the listing's nearest place, -1 when it has none */
    private static double nearest(Listing l, double lat, double lng) {
        double best = -1;
        for (Object o : l.locations) {
            if (o instanceof Map && ((Map<?, ?>) o).get("baidu_latitude") != null) {
                double la = Double.parseDouble(String.valueOf(((Map<?, ?>) o).get("baidu_latitude")));
                double lo = Double.parseDouble(String.valueOf(((Map<?, ?>) o).get("baidu_longitude")));
                double a = Math.pow(Math.sin(Math.toRadians(la - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(Math.toRadians(lo - lng) / 2), 2);
                double m = 2 * 6371000 * Math.asin(Math.sqrt(a));
                best = best < 0 ? m : Math.min(best, m);
            }
        }
        return best;
    }

    /** the page of list from "start", "rows" long (20 when not sent, as DIConstServer.ROWS) */
    private static <T> List<T> page(List<T> list, Req r) {
        int start = (int) Math.min(Math.max(r.num("start", 0), 0), list.size());
        return new ArrayList<>(list.subList(start, (int) Math.min(list.size(), start + r.num("rows", 20))));
    }

    /** removes the user's own listing of this type */
    private String deleteOwn(User me, String id, int type) {
        Listing l = listings.get(Long.parseLong(id));
        if (l == null || l.type != type) {
            return fail(1, "msg", "no such listing");
        }
        if (l.userId != me.id) {
            return fail(1, "msg", "not yours");
        }
        listings.remove(l.id);
        return ok();
    }

    /** a path two sections share: r answered by the next route after this section's one */
    private Object passOn(Req r, String regex) throws Exception {
        boolean past = false;
        for (Route candidate : routes) {
            Matcher m = candidate.pattern.matcher(r.path);
            if (past && candidate.method.equals(r.method) && m.matches()) {
                r.m = m;
                return candidate.handler.handle(r);
            }
            past |= candidate.method.equals(r.method) && candidate.pattern.pattern().equals(regex);
        }
        return null;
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

    private void routesProfile() {
        // a user's page and one's own page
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
