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
 * then one section per area, each a routesXxx() method called from the constructor. Each path and
 * method has one route, each kind of data one store (reset() empties them all); what a user is told
 * of (a message, invitation, collect, view, question) is a UserMsg that latestmsgs/ and pull/ read.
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

    /** Forgets the data of every area and restarts the id counters; settings go back to their defaults. */
    public synchronized void reset() {
        users.clear();
        listings.clear();
        sessions.clear();
        files.clear();
        lastUserId = 10000;
        lastListingId = 0;
        lastFileId = 0;
        appVersion = "";
        tips.clear();
        complaints.clear();
        luckyDrawShared.clear();
        activityRules = "";
        activityRewards = "";
        apps.clear();
        lastListingSearchPoint = null;
        messages.clear();
        invites.clear();
        questions.clear();
        lastRecordId = 0;
        codeConfirms.clear();
        collects.clear();
        lastCollectId = 0;
        userMsgs.clear();
        sysMsgs.clear();
        feedbacks.clear();
        phonebook.clear();
        phonebook.addAll(PHONEBOOK);
        luckyDraw.clear();
        ads.clear();
        doReport = 1;
        reportedLog.clear();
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
        /** -1 unset, as CommonUtil.formatAge and formatXingzuo read it */
        public int age = -1;
        public int constellation = -1;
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
                "age", owner == null ? -1 : owner.age,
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
            return ok("file_key", key, "url", fileUrl(key), "media_name", key, "media_size", amrMillis(data));
        };
        post("upload/?", upload);
        post("uploadmedia/?", upload);
        get("(?:files|display|download)/([A-Za-z0-9]+)(?:[/.].*)?", r -> files.get(r.arg(1)));
    }

    /** the length in ms of an AMR-NB recording (20 ms a frame), 0 for any other data */
    static long amrMillis(byte[] data) {
        int[] frameBytes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
        String magic = "#!AMR\n";
        if (data.length < magic.length() || !new String(data, 0, magic.length(),
                java.nio.charset.StandardCharsets.ISO_8859_1).equals(magic)) {
            return 0;
        }
        long frames = 0;
        for (int i = magic.length(); i < data.length; i += frameBytes[(data[i] >> 3) & 0x0f]) {
            frames++;
        }
        return frames * 20;
    }

    // ==================================================================== sign-in

    /** the newest app version config/ offers; "" offers none */
    public String appVersion = "";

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
        // the newest version for MoreHelper's update check, which also asks signed out; the
        // signed-in user's settings besides
        get("config/", r -> {
            User u = r.user();
            if (u == null) {
                return ok("app_version", appVersion, "download_url", base() + "download/");
            }
            return ok("app_version", appVersion, "download_url", base() + "download/",
                    "push_level", u.pushLevel, "recommend4me", u.recommend4me);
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

    /** tips (百科) {"title", "url", "created" (s)}, as baike/list/ answers and pull/baike/ counts them, in order */
    public final List<Map<String, Object>> tips = new ArrayList<>();
    /** reports of users, {"from_user", "to_user"} as common/complains/ got them */
    public final List<Map<String, Object>> complaints = new ArrayList<>();
    /** users who told luckydraw/shared/ they shared the lucky draw */
    public final Set<Long> luckyDrawShared = new LinkedHashSet<>();
    /** the activity page's rules and rewards (activity/info/) */
    public String activityRules = "", activityRewards = "";
    /** apps the settings page recommends, as Banner.decode reads them ("name", "package", "download_url", ...) */
    public final List<Map<String, Object>> apps = new ArrayList<>();
    /** lat and lng of the last listing search (search/): the point the main screen asks near */
    public volatile String[] lastListingSearchPoint;

    /** a tip added at created (s) */
    public synchronized void addTip(String title, String url, long created) {
        tips.add(obj("title", title, "url", url, "created", created));
    }

    /**
     * search/ (HttpRequest.requestRentListData), baike/list/, common/complains/ (reportUs), the
     * delete of one's own group (delGroup), luckydraw/shared/ and activity/info/.
     */
    private void routesMain() {
        // listings near lat,lng within d metres, nearest first, ROWS (20) a page from start;
        // rent_type is a mask (chuzu 8|16|32, qiuzu 64, group 128; 0 any), gender the owner's
        // (0 any), pl..pu the price of a chuzu or qiuzu (pu 0: no upper bound)
        get("search/", r -> {
            lastListingSearchPoint = new String[] {r.p("lat"), r.p("lng")};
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
        get("baike/list/", r -> listPage(r, tips));
        get("common/complains/", r -> {
            User to = user(r.p("to_user"));
            if (to == null) {
                return fail(1, "msg", "no such user");
            }
            complaints.add(obj("from_user", r.p("from_user"), "to_user", String.valueOf(to.id)));
            return ok();
        });
        post("group/delete/(\\d+)/", r -> {
            Listing l = ownListing(r.me(), GROUP, r.arg(1));
            if (l == null) {
                return fail(1, "msg", "no such listing of yours");
            }
            listings.remove(l.id);
            return ok();
        });
        post("luckydraw/shared/", r -> {
            luckyDrawShared.add(r.me().id);
            return ok();
        });
        get("activity/info/", r -> ok("rules", activityRules, "rewards", activityRewards));
        // RecommendActivity's list, judged by "message" (HttpHandler.TYPE_RECOMMEND_GET)
        get("service/1/app_components", r -> json(obj("message", "success", "data", apps)));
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

    /** {"ret":0,"total":N,"data":[the page of all]} */
    private static String listPage(Req r, List<?> all) {
        return ok("total", all.size(), "data", page(all, r));
    }

    // ==================================================================== map

    /**
     * suggestion/search.fcgi (HttpRequest.search): names of the places held in listings whose city
     * is the given one and whose name holds q, as {"ResultSet":{"Result":[{"sKey":NAME}]}}, at most
     * count. locs/ (HttpRequest.updateLocations): the places of one's own listing rent_id. The
     * listing search search/ (answered in routesMain) keeps the point it was asked near.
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
    }

    // ==================================================================== city

    /**
     * The place table: the business areas (商圈) of each district as "city district: zone lat lng; ...",
     * the names and Baidu coordinates of the app's own pcdz database (src/main/sql/pcdz.sql).
     */
    private static final String[] ZONE_TABLE = {
            "北京 东城区: 东直门 39.94670 116.44060; 王府井 39.92040 116.41690; 崇文门 39.90740 116.42350",
            "北京 西城区: 西单 39.91370 116.38090; 金融街 39.92270 116.36660; 德胜门 39.95400 116.38690",
            "北京 朝阳区: 望京 40.00230 116.47660; 国贸 39.91550 116.46670; 三里屯 39.94220 116.46150; 双井 39.90030 116.46760",
            "北京 海淀区: 中关村 39.99050 116.32260; 五道口 39.99960 116.34470; 公主坟 39.91340 116.31660",
            "北京 丰台区: 丽泽 39.87240 116.32050; 方庄 39.87230 116.43750",
            "北京 通州区: 梨园 39.88940 116.67350; 北苑 39.91310 116.64450",
            "上海 黄浦区: 人民广场 31.23830 121.48150; 打浦桥 31.21140 121.47550; 老西门 31.22440 121.49050",
            "上海 徐汇区: 徐家汇 31.20150 121.44360; 漕河泾 31.17640 121.40460; 田林 31.18150 121.42660",
            "上海 长宁区: 中山公园 31.22650 121.42460; 古北 31.20240 121.40750; 虹桥 31.20640 121.41660",
            "上海 静安区: 静安寺 31.23040 121.45160; 南京西路 31.23640 121.46450; 大宁 31.28540 121.46050",
            "上海 浦东新区: 陆家嘴 31.24430 121.50850; 张江 31.21040 121.59660; 世纪公园 31.22230 121.55760; 金桥 31.26840 121.60660",
            "上海 杨浦区: 五角场 31.30530 121.52050; 控江路 31.27640 121.53050",
            "广州 天河区: 珠江新城 23.12530 113.33150; 岗顶 23.14130 113.34450; 天河北 23.15130 113.33450",
            "广州 越秀区: 北京路 23.13230 113.27650; 东山口 23.13530 113.30350",
            "广州 海珠区: 江南西 23.10530 113.27750; 客村 23.10130 113.32750",
            "广州 番禺区: 市桥 22.95130 113.37050; 大石 23.02030 113.31650",
            "广州 白云区: 同和 23.20130 113.33950; 三元里 23.16230 113.26850",
            "深圳 福田区: 车公庙 22.54130 114.03150; 华强北 22.55130 114.09150; 梅林 22.57630 114.06150",
            "深圳 罗湖区: 东门 22.55330 114.12650; 国贸 22.54530 114.12450",
            "深圳 南山区: 科技园 22.54630 113.95650; 蛇口 22.49130 113.92150; 后海 22.52630 113.94650",
            "深圳 宝安区: 西乡 22.58630 113.87650; 宝安中心 22.56130 113.89150",
            "深圳 龙岗区: 布吉 22.60630 114.12650; 坂田 22.63630 114.06650",
            "汕头 金平区: 小公园 23.36230 116.68650",
            "汕头 龙湖区: 长平路 23.38130 116.72150",
            "杭州 上城区: 湖滨 30.26330 120.17150; 南星桥 30.22630 120.18350",
            "杭州 西湖区: 文三路 30.28630 120.14150; 黄龙 30.28130 120.15150; 紫金港 30.30630 120.09150",
            "杭州 拱墅区: 武林 30.28130 120.17150; 大关 30.31630 120.15650",
            "杭州 滨江区: 星光大道 30.21430 120.21850; 长河 30.19630 120.19650",
            "杭州 余杭区: 未来科技城 30.29630 120.02650; 良渚 30.37630 120.05150",
            "宁波 海曙区: 天一广场 29.87630 121.56450; 鼓楼 29.88130 121.55450",
            "宁波 江北区: 老外滩 29.88430 121.56650; 洪塘 29.92630 121.52650",
            "宁波 鄞州区: 东部新城 29.87130 121.62650; 万达广场 29.81230 121.55450",
            "宁波 北仑区: 新碶 29.91130 121.86150"
    };

    /** a place: city, district, name and Baidu coordinates */
    private static class Place {
        String city = "", district = "", name = "";
        double lat, lng;

        /** as CommonUtil.parseLocations reads it; the app keeps the last part of a dashed name */
        Map<String, Object> json() {
            return obj("name", district.isEmpty() ? name : city + "-" + district + "-" + name,
                    "baidu_latitude", lat, "baidu_longitude", lng);
        }
    }

    private final List<Place> zones = new ArrayList<>();

    /** within this many km of a held zone a point belongs to that zone's city */
    private static final double CITY_KM = 60, ZONE_KM = 2;

    /**
     * hotzone/ and hotcommu/ (EditLocationActivity), asked with the user's point (lat, lng): the
     * city asked is the one whose zones are nearest the point. hotzone/ answers that city's zones,
     * those with the most held listing places within 2 km first, then the nearest; hotcommu/ the
     * places of the listings held in that city, nearest first. Both as {"ret":0,"locations":[...]}.
     */
    private void routesCity() {
        for (String row : ZONE_TABLE) {
            String[] head = row.substring(0, row.indexOf(':')).split(" ");
            for (String z : row.substring(row.indexOf(':') + 1).split(";")) {
                String[] f = z.trim().split(" ");
                Place p = new Place();
                p.city = head[0];
                p.district = head[1];
                p.name = f[0];
                p.lat = Double.parseDouble(f[1]);
                p.lng = Double.parseDouble(f[2]);
                zones.add(p);
            }
        }
        get("hotzone/", r -> {
            double lat = coord(r, "lat"), lng = coord(r, "lng");
            String city = cityAt(lat, lng);
            List<Place> held = listingPlaces();
            List<Place> found = new ArrayList<>();
            Map<Place, Integer> near = new HashMap<>();
            for (Place z : zones) {
                if (z.city.equals(city)) {
                    found.add(z);
                    near.put(z, (int) held.stream().filter(h -> km(h.lat, h.lng, z.lat, z.lng) <= ZONE_KM).count());
                }
            }
            found.sort((a, b) -> near.get(a).equals(near.get(b))
                    ? Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng))
                    : near.get(b) - near.get(a));
            return ok("locations", placesJson(found, 8));
        });
        get("hotcommu/", r -> {
            double lat = coord(r, "lat"), lng = coord(r, "lng");
            String city = cityAt(lat, lng);
            List<Place> found = new ArrayList<>();
            Set<String> names = new LinkedHashSet<>();
            for (Place h : listingPlaces()) {
                if (city != null && city.equals(cityAt(h.lat, h.lng)) && names.add(h.name)) {
                    found.add(h);
                }
            }
            found.sort((a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
            return ok("locations", placesJson(found, 10));
        });
    }

    private static double coord(Req r, String name) {
        try {
            return Double.parseDouble(r.p(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** distance in km (flat-earth, good for a city) */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double x = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return Math.hypot(x, lat2 - lat1) * 111.2;
    }

    /** the city of the held zone nearest the point, or null when none is within CITY_KM */
    private String cityAt(double lat, double lng) {
        Place best = null;
        for (Place z : zones) {
            if (best == null || km(lat, lng, z.lat, z.lng) < km(lat, lng, best.lat, best.lng)) {
                best = z;
            }
        }
        return best != null && km(lat, lng, best.lat, best.lng) <= CITY_KM ? best.city : null;
    }

    /** the places of the listings held (their "locations" as the app posted them) */
    private synchronized List<Place> listingPlaces() {
        List<Place> list = new ArrayList<>();
        for (Listing l : listings.values()) {
            for (Object o : l.locations) {
                if (o instanceof Map && ((Map<?, ?>) o).get("name") != null) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    Place p = new Place();
                    p.name = String.valueOf(m.get("name"));
                    try {
                        p.lat = Double.parseDouble(String.valueOf(m.get("baidu_latitude")));
                        p.lng = Double.parseDouble(String.valueOf(m.get("baidu_longitude")));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    list.add(p);
                }
            }
        }
        return list;
    }

    private static List<Object> placesJson(List<Place> places, int max) {
        List<Object> list = new ArrayList<>();
        for (Place p : places.subList(0, Math.min(max, places.size()))) {
            list.add(p.json());
        }
        return list;
    }

    // ==================================================================== detail

    /** the ids of the app's 问答 questions (table iwanty_question of its pcdz database) */
    private static final List<Integer> Q2A_QUESTIONS = List.of(1, 2, 3, 4, 5);

    /** An invitation; type as the app posts it: 0 to room together, 1 a qiuzu, 3 a group, else a chuzu (rentId). */
    public static class Invite {
        public long id, fromUser, toUser, rentId, created;
        public int type;
        public String content = "";
    }

    /** A question (id in the app's question table) asked of toUser; answer: the id of their answer, 0 while open. */
    public static class Question {
        public long id, fromUser, toUser, created;
        public int question, answer;
    }

    /**
     * A listing's messages by listing id, each a map of the fields MessageParser reads (mtype 0 a
     * text or voice message, 1 a shared listing); the invitations and questions users sent, oldest
     * first (collects are the lists area's Collect records, views its type 9 user messages).
     */
    public final Map<Long, List<Map<String, Object>>> messages = new HashMap<>();
    public final List<Invite> invites = new ArrayList<>();
    public final List<Question> questions = new ArrayList<>();
    private long lastRecordId;

    /** the messages of listing l (a new empty list at first) */
    public synchronized List<Map<String, Object>> messagesOf(Listing l) {
        return messages.computeIfAbsent(l.id, k -> new ArrayList<>());
    }

    /** from invites to (to is told with a type 7 message) */
    public synchronized Invite addInvite(long from, long to, int type, long rentId, String content) {
        Invite i = new Invite();
        i.id = ++lastRecordId;
        i.fromUser = from;
        i.toUser = to;
        i.type = type;
        i.rentId = rentId;
        i.content = content;
        i.created = now();
        invites.add(i);
        addUserMsg(to, 7, from, rentId == 0 ? "" : String.valueOf(rentId), content);
        return i;
    }

    /** from asks to the question with this id (to is told with a type 10 message) */
    public synchronized Question addQuestion(long from, long to, int question) {
        Question q = new Question();
        q.id = ++lastRecordId;
        q.fromUser = from;
        q.toUser = to;
        q.question = question;
        q.created = now();
        questions.add(q);
        addUserMsg(to, 10, from, "", "");
        return q;
    }

    /** from looked at to's page: a type 9 message for to (views/ and pull/view/ read these) */
    public synchronized UserMsg addView(long from, long to) {
        return addUserMsg(to, 9, from, "", "");
    }

    /** the listing with this id (a decimal string) if it is of one of the types, else null */
    private Listing listing(String id, int... types) {
        Listing l;
        try {
            l = listings.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        for (int t : types) {
            if (l != null && l.type == t) {
                return l;
            }
        }
        return null;
    }

    /** the viewer's collect of this listing (rentId) or of this user (rentId ""), or null */
    private Collect collectOf(User viewer, String toUser, String rentId) {
        if (viewer == null) {
            return null;
        }
        for (Collect c : collects.values()) {
            if (c.fromUser == viewer.id && (rentId.isEmpty()
                    ? c.rentId == 0 && String.valueOf(c.toUser).equals(toUser)
                    : String.valueOf(c.rentId).equals(rentId))) {
                return c;
            }
        }
        return null;
    }

    /** a group's members as RentDetailData.parseGroupMembers reads them */
    private Map<String, Object> membersJson(Listing g) {
        List<Object> avatars = new ArrayList<>();
        for (long id : g.members) {
            User m = users.get(id);
            if (m != null) {
                avatars.add(m.avatar);
            }
        }
        return obj("member_count", g.members.size(), "member_avatars", avatars);
    }

    /** a listing as RentDetailData.parseRentDetail reads it, with its owner and the viewer's state */
    private Map<String, Object> detailJson(Listing l, User viewer) {
        Map<String, Object> j = listingJson(l);
        User owner = users.get(l.userId);
        if (owner != null && l.type != GROUP) {
            j.put("constellation", owner.constellation);
            j.put("qq", owner.qq);
            j.put("mobile", owner.privateLevel == 3 ? "" : owner.mobile);
            j.put("sns_url", owner.snsUrl);
            j.put("rent_count", listingsOf(owner.id, CHUZU).size());
        }
        Collect c = collectOf(viewer, "", String.valueOf(l.id));
        j.put("is_collected", c != null);
        if (c != null) {
            j.put("collect_id", String.valueOf(c.id));
        }
        j.put("msg_count", messagesOf(l).size());
        boolean other = viewer == null || viewer.id != l.userId;
        j.put("can_rent", other && l.type == CHUZU);
        j.put("can_invite", other && l.type == QIUZU);
        j.put("can_livetogether", other && l.type == QIUZU);
        if (l.type == GROUP) {
            // a group shows under its own name and picture
            j.put("nickname", l.title);
            j.put("avatar", j.get("thumbnail_path"));
            j.put("is_group_member", viewer != null && l.members.contains(viewer.id) ? 1 : 0);
            j.putAll(membersJson(l));
        }
        return j;
    }

    /** one page of a listing's messages, newest first, as MessageParser reads it */
    private String messagePage(Req r, Listing l) {
        List<Map<String, Object>> all = messagesOf(l);
        int start = (int) Math.max(0, r.num("start", 0));
        int rows = (int) Math.max(1, r.num("rows", 10));
        List<Object> page = new ArrayList<>();
        for (int i = all.size() - 1 - start; i >= 0 && page.size() < rows; i--) {
            Map<String, Object> m = new LinkedHashMap<>(all.get(i));
            User from = users.get((Long) m.get("memberid"));
            m.put("nickname", from == null ? "" : from.nickname);
            m.put("avatar", from == null ? "" : from.avatar);
            page.add(m);
        }
        User owner = users.get(l.userId);
        return ok("nickname", l.type == GROUP ? l.title : owner == null ? "" : owner.nickname,
                "memberid", String.valueOf(l.userId), "total", all.size(), "msgs_count", all.size(),
                "count", page.size(), "msgs", page);
    }

    /**
     * a text or voice message from the signed-in user to the listing; the owner of a qiuzu (type 4)
     * or chuzu (5), or a group's members (6), are told with a user message
     */
    private String addMessage(Req r, Listing l) {
        User me = r.me();
        if (l == null) {
            return fail(1501);
        }
        if (r.p("content").trim().isEmpty() && r.p("recording_key").isEmpty()) {
            return fail(1, "msg", "empty message");
        }
        messagesOf(l).add(obj("mtype", 0, "id", ++lastRecordId, "memberid", me.id, "created", now(),
                "content", r.p("content"), "recording_key", r.p("recording_key"),
                "recording_len", r.num("recording_len", 0)));
        for (long to : l.type == GROUP ? l.members : Set.of(l.userId)) {
            if (to != me.id) {
                addUserMsg(to, l.type == GROUP ? 6 : l.type == QIUZU ? 4 : 5, me.id, String.valueOf(l.id),
                        r.p("content"));
            }
        }
        return ok("msg_count", messagesOf(l).size());
    }

    /** the groups u is in, places by name, as UserDetailData.parseRentsInfo and parseGroupList read them */
    private List<Object> groupsOf(User u) {
        List<Object> groups = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.type == GROUP && l.members.contains(u.id)) {
                groups.add(withPlaceNames(l));
            }
        }
        return groups;
    }

    /** listingJson with the places by name only */
    private Map<String, Object> withPlaceNames(Listing l) {
        List<Object> names = new ArrayList<>();
        for (Object loc : l.locations) {
            names.add(loc instanceof Map ? ((Map<?, ?>) loc).get("name") : loc);
        }
        Map<String, Object> j = listingJson(l);
        j.put("locations", names);
        return j;
    }

    /** a user's own listings and groups as UserDetailData.parseRentsInfo reads them */
    private Map<String, Object> rentsJson(User u) {
        List<Object> chuzu = new ArrayList<>(), qiuzu = new ArrayList<>();
        for (Listing l : listingsOf(u.id, CHUZU)) {
            chuzu.add(listingJson(l));
        }
        for (Listing l : listingsOf(u.id, QIUZU)) {
            qiuzu.add(withPlaceNames(l));
        }
        return obj("groups", groupsOf(u), "chuzu", chuzu, "qiuzu", qiuzu);
    }

    /**
     * A listing's detail, places, group members, joining and leaving groups, messages, sharing to
     * groups, questions (问答), collecting, invitations, and a user's page (roommate/, rents/).
     * Nothing here needs a signed-in user to look; what changes data does.
     */
    private void routesDetail() {
        // detail: chuzu/ (5), qiuzu/ (6), group/view/ (7), crawl_chuzu/ (3, 4); a missing one 1501
        get("chuzu/(\\d+)/", r -> {
            Listing l = listing(r.arg(1), CHUZU);
            return l == null ? fail(1501) : json(detail(l, r.user()));
        });
        get("qiuzu/(\\d+)/", r -> {
            Listing l = listing(r.arg(1), QIUZU);
            return l == null ? fail(1501) : json(detail(l, r.user()));
        });
        get("group/view/(\\d+)/", r -> {
            Listing l = listing(r.arg(1), GROUP);
            return l == null ? fail(1501) : json(detail(l, r.user()));
        });
        get("crawl_chuzu/(\\d+)/", r -> {
            Listing l = listing(r.arg(1), 3, 4);
            return l == null ? fail(1501) : json(detail(l, r.user()));
        });
        Handler places = r -> {
            Listing l = listing(r.arg(2), r.arg(1).equals("group") ? GROUP : QIUZU);
            return l == null ? fail(1501) : ok("locations", new ArrayList<>(l.locations));
        };
        get("(qiuzu|group)/loc/list/(\\d+)/", places);
        get("group/member_avatars/(\\d+)/", r -> {
            Listing g = listing(r.arg(1), GROUP);
            return g == null ? fail(1501) : json(answer(membersJson(g)));
        });
        // joining from the detail or from an invitation (InviteTogetherActivity): 1502 when already in
        get("group/join/(\\d+)/", r -> {
            User me = r.me();
            Listing g = listing(r.arg(1), GROUP);
            if (g == null) {
                return fail(1501);
            }
            if (!g.members.add(me.id)) {
                return fail(1502);
            }
            return json(answer(membersJson(g)));
        });
        get("group/quit/(\\d+)/", r -> {
            User me = r.me();
            Listing g = listing(r.arg(1), GROUP);
            if (g == null) {
                return fail(1501);
            }
            g.members.remove(me.id);
            return json(answer(membersJson(g)));
        });

        // messages: lists (start, rows) and sending (content or recording_key)
        get("(chuzu|qiuzu)msgs/", r -> {
            Listing l = listing(r.p("rent"), r.arg(1).equals("chuzu") ? CHUZU : QIUZU);
            return l == null ? fail(1501) : messagePage(r, l);
        });
        get("group/(?:msg/list|info/msglist)/(\\d+)/", r -> {
            Listing g = listing(r.arg(1), GROUP);
            return g == null ? fail(1501) : messagePage(r, g);
        });
        post("(chuzu|qiuzu)msg/", r -> addMessage(r, listing(r.p("rent"), r.arg(1).equals("chuzu") ? CHUZU : QIUZU)));
        post("group/msg/create/", r -> addMessage(r, listing(r.p("group"), GROUP)));
        // a listing shared into the signed-in user's groups (groups: a JSON array of ids)
        post("share_to_groups/", r -> {
            User me = r.me();
            Listing l = listing(r.p("rent_id"), CHUZU, QIUZU, GROUP, 3, 4);
            if (l == null) {
                return fail(1501);
            }
            Map<String, Object> shared = listingJson(l);
            String summary = (shared.get("loc_name") == null ? "" : shared.get("loc_name") + " ") + l.price + "元";
            for (Object id : (List<?>) parseJson(r.p("groups"))) {
                Listing g = listing(String.valueOf(id), GROUP);
                if (g != null) {
                    messagesOf(g).add(obj("mtype", 1, "id", ++lastRecordId, "memberid", me.id,
                            "created", now(), "rent_type", l.type, "rent_id", String.valueOf(l.id),
                            "share_content", summary, "share_msg", r.p("share_msg"), "share_user", l.userId));
                }
            }
            return ok();
        });

        // 问答: a user's answered and open questions (by to_user, or by the owner of rent_id);
        // asking sends questions, e.g. "[1, 3]", to to_user
        get("q2a/list/", r -> {
            Listing l = r.has("rent_id") ? listings.get(r.num("rent_id", -1)) : null;
            User u = l != null ? users.get(l.userId) : user(r.p("to_user"));
            if (u == null) {
                return fail(1001);
            }
            Map<Integer, Object> answered = new LinkedHashMap<>();
            for (Question q : questions) {
                if (q.toUser == u.id && q.answer != 0) {
                    answered.put(q.question, obj("question", q.question, "answer", q.answer));
                }
            }
            List<Object> open = new ArrayList<>();
            for (int id : Q2A_QUESTIONS) {
                if (!answered.containsKey(id)) {
                    open.add(id);
                }
            }
            return ok("answered", new ArrayList<>(answered.values()), "not_anwsered", open);
        });
        post("q2a/question/", r -> {
            User me = r.me();
            User to = user(r.p("to_user"));
            if (to == null) {
                return fail(1001);
            }
            for (Object id : (List<?>) parseJson(r.p("questions"))) {
                int q = ((Number) id).intValue();
                if (Q2A_QUESTIONS.contains(q)) {
                    addQuestion(me.id, to.id, q);
                }
            }
            return ok();
        });

        // collecting a listing (rent_id) or a user (type 0); routesLists cancels by collect id
        post("collect/", r -> {
            User me = r.me();
            Collect c = collectOf(me, r.p("to_user"), r.p("rent_id"));
            if (c == null) {
                long rentId = r.p("rent_id").isEmpty() ? 0 : Long.parseLong(r.p("rent_id"));
                Listing l = listings.get(rentId);
                long to = !r.p("to_user").isEmpty() ? Long.parseLong(r.p("to_user")) : l != null ? l.userId : 0;
                c = newCollect(me.id, to, rentId, (int) r.num("type", 0));
            }
            return ok("collect_id", String.valueOf(c.id));
        });

        // an invitation from the signed-in user to to_user
        post("invite/", r -> {
            User me = r.me();
            User to = user(r.p("to_user"));
            if (to == null) {
                return fail(1001);
            }
            addInvite(me.id, to.id, (int) r.num("type", 0), r.num("rent_id", 0), r.p("content"));
            return ok();
        });

        // a user's page: the profile with the viewer's collect, and their listings and groups;
        // another signed-in user's visit counts as a view
        get("roommate/(\\d+)/", r -> {
            User u = user(r.arg(1));
            if (u == null) {
                return fail(1001);
            }
            User viewer = r.user();
            if (viewer != null && viewer != u) {
                addView(viewer.id, u.id);
            }
            Map<String, Object> j = userJson(u);
            Collect c = collectOf(viewer, String.valueOf(u.id), "");
            j.put("is_collected", c != null);
            if (c != null) {
                j.put("collect_id", String.valueOf(c.id));
            }
            j.put("is_gm", !groupsOf(u).isEmpty());
            return json(answer(j));
        });
        get("rents/(\\d+)/", r -> {
            User u = user(r.arg(1));
            return u == null ? fail(1001) : json(answer(rentsJson(u)));
        });
    }

    /** {"ret":0} followed by the fields of m */
    private static Map<String, Object> answer(Map<String, Object> m) {
        Map<String, Object> a = obj("ret", 0);
        a.putAll(m);
        return a;
    }

    private Map<String, Object> detail(Listing l, User viewer) {
        return answer(detailJson(l, viewer));
    }

    // ==================================================================== publish

    /**
     * EditRentActivity and DemandInfo*: chuzu/ and qiuzu/ create a listing of the signed-in user and
     * answer its rent_id and share_url; chuzu/ID/ and qiuzu/ID/ update the owner's listing, or
     * delete it with action=delete. UploadImageUtil: photos/ (rent_id, rent_type) and group/photo/
     * (group_id) set the listing's photo keys to the posted "photos" array, in its order.
     */
    private void routesPublish() {
        post("(chuzu|qiuzu)/", r -> {
            User u = r.me();
            Listing l = newListing(r.arg(1).equals("chuzu") ? CHUZU : QIUZU, u.id);
            String error = fillListing(l, r, u);
            if (error != null) {
                listings.remove(l.id);
                return fail(1, "msg", error);
            }
            return ok("rent_id", String.valueOf(l.id), "share_url", shareUrl(r.arg(1), l.id));
        });
        post("(chuzu|qiuzu)/(\\d+)/", r -> {
            Listing l = ownListing(r.me(), r.arg(1).equals("chuzu") ? CHUZU : QIUZU, r.arg(2));
            if (l == null) {
                return fail(1, "msg", "no such listing of yours");
            }
            if (r.p("action").equals("delete")) {
                listings.remove(l.id);
                return ok();
            }
            String error = fillListing(l, r, users.get(l.userId));
            return error != null ? fail(1, "msg", error)
                    : ok("rent_id", String.valueOf(l.id), "share_url", shareUrl(r.arg(1), l.id));
        });
        post("photos/", r -> setPhotos(r, ownListing(r.me(), (int) r.num("rent_type", 0), r.p("rent_id"))));
        post("group/photo/", r -> setPhotos(r, ownListing(r.me(), GROUP, r.p("group_id"))));
    }

    /** the listing with this id and type that u owns, or null */
    private Listing ownListing(User u, int type, String id) {
        for (Listing l : listingsOf(u.id, type)) {
            if (String.valueOf(l.id).equals(id.trim())) {
                return l;
            }
        }
        return null;
    }

    /** sets what the app posts for a chuzu or qiuzu; answers an error text or null */
    private String fillListing(Listing l, Req r, User owner) {
        List<Object> locations = new ArrayList<>();
        if (r.has("locations")) {
            try {
                locations.addAll((List<?>) parseJson(r.p("locations")));
            } catch (RuntimeException e) {
                return "locations must be a JSON array";
            }
        }
        long price = r.num("price", -1);
        if (price < 0) {
            return "price is needed";
        }
        l.price = price;
        l.declaration = r.p("declaration");
        l.recordingKey = r.p("recording_key");
        l.recordingLen = r.num("recording_len", 0);
        l.roomType = (int) r.num("share_rent_type", l.roomType);
        l.status = (int) r.num("status", l.status);
        if (r.has("locations")) {
            l.locations.clear();
            l.locations.addAll(locations);
        }
        if (r.has("city")) {
            l.extra.put("city", r.p("city"));
        }
        if (r.has("mobile")) {
            owner.mobile = r.p("mobile");
        }
        if (r.has("qq")) {
            owner.qq = r.p("qq");
        }
        return null;
    }

    private String setPhotos(Req r, Listing l) {
        if (l == null) {
            return fail(1, "msg", "no such listing of yours");
        }
        Object photos;
        try {
            photos = parseJson(r.p("photos"));
        } catch (RuntimeException e) {
            photos = null;
        }
        if (!(photos instanceof List)) {
            return fail(1, "msg", "photos must be a JSON array of file keys");
        }
        l.photos.clear();
        for (Object key : (List<?>) photos) {
            l.photos.add(String.valueOf(key));
        }
        return ok("photos", new ArrayList<>(l.photos));
    }

    // ==================================================================== profile

    /** the activity code (and device) each user confirmed at activity/code_confirm/, by user id */
    public final Map<Long, Map<String, String>> codeConfirms = new HashMap<>();

    /**
     * a row as ViewListData.parseJson reads it: the other user, when, the row's type, what it says
     * (target) and its content, and the listing it names (l, may be null)
     */
    private Map<String, Object> diffRow(User other, long created, int type, Listing l, String content, String target) {
        Map<String, Object> j = obj("memberid", String.valueOf(other.id), "nickname", other.nickname,
                "avatar", other.avatar, "gender", other.gender, "age", other.age,
                "constellation", other.constellation, "email", other.email, "qq", other.qq,
                "mobile", other.privateLevel == 3 ? "" : other.mobile,
                "created", created, "type", type, "target_name", target, "content", content);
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

    /** listPage of rows, newest (the last) first */
    private static String newestFirst(Req r, List<Map<String, Object>> rows) {
        java.util.Collections.reverse(rows);
        return listPage(r, rows);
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

    /**
     * Groups (group/create/, edit, members, kickout, joinlist), the lists of
     * HttpRequest.requestDiffListData (q2a/msglist/, invites/, views/; collects/ to a user is
     * answered in routesLists), multi_invite/, q2a/answer/ and activity/code_confirm/.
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
            Listing l = ownListing(r.me(), GROUP, r.arg(1));
            if (l == null) {
                return fail(1, "msg", "not your group");
            }
            groupFields(r, l);
            return ok("group_id", String.valueOf(l.id), "share_url", shareUrl("group", l.id));
        });
        get("group/members/(\\d+)/", r -> {
            Listing l = listing(r.arg(1), GROUP);
            if (l == null) {
                return fail(1, "msg", "no such group");
            }
            List<Object> data = new ArrayList<>();
            for (long id : l.members) {
                User u = users.get(id);
                if (u != null) {
                    data.add(diffRow(u, l.publishTime, 0, null, "", ""));
                }
            }
            return ok("leader", l.userId, "total", data.size(), "data", data);
        });
        // the leader removes a member (not himself)
        get("group/kickout/", r -> {
            User me = r.me();
            Listing l = ownListing(me, GROUP, r.p("group_id"));
            long member = r.num("user_id", -1);
            if (l == null) {
                return fail(1, "msg", "not your group");
            }
            if (member == me.id || !l.members.remove(member)) {
                return fail(1, "msg", "not a member");
            }
            return ok("member_count", l.members.size());
        });
        // the groups a user is in, as UserDetailData.parseGroupList reads them (places by name)
        get("group/joinlist/(\\d+)/", r -> {
            r.me();
            User u = user(r.arg(1));
            return u == null ? fail(1001) : ok("group_list", groupsOf(u));
        });
        // one invitation (type, rent_id, content) to each id of the JSON array to_users
        post("multi_invite/", r -> {
            User me = r.me();
            int sent = 0;
            for (Object id : (List<?>) parseJson(r.p("to_users").isEmpty() ? "[]" : r.p("to_users"))) {
                User to = user(String.valueOf(id));
                if (to != null && to != me) {
                    addInvite(me.id, to.id, (int) r.num("type", 0), r.num("rent_id", 0), r.p("content"));
                    sent++;
                }
            }
            return ok("count", sent);
        });
        // the lists of the signed-in user: questions (type 0 asked of me, type 1 answers to
        // mine), invitations, who looked at my page
        get("q2a/msglist/", r -> {
            User me = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Question q : questions) {
                boolean toMe = q.toUser == me.id;
                User other = users.get(toMe ? q.fromUser : q.toUser);
                if (other != null && (toMe || q.fromUser == me.id && q.answer != 0)) {
                    Map<String, Object> j = diffRow(other, q.created, toMe ? 0 : 1, null, "",
                            toMe ? "向你提了一个问题" : "回答了你的提问");
                    j.put("question", q.question);
                    j.put("answer", q.answer);
                    out.add(j);
                }
            }
            return newestFirst(r, out);
        });
        get("invites/", r -> {
            User me = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Invite i : invites) {
                User from = users.get(i.fromUser);
                if (i.toUser == me.id && from != null) {
                    out.add(diffRow(from, i.created, i.type, listings.get(i.rentId), i.content, i.content));
                }
            }
            return newestFirst(r, out);
        });
        get("views/", r -> {
            User me = r.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (UserMsg m : userMsgs) {
                User from = users.get(m.fromUser);
                if (m.toUser == me.id && m.type == 9 && from != null) {
                    out.add(diffRow(from, m.created, 0, null, "", "看过你的主页"));
                }
            }
            return newestFirst(r, out);
        });
        // the signed-in user answers a question (by its id in the app's table) asked of them: the
        // answer is theirs, so it goes to every asker of that question
        post("q2a/answer/", r -> {
            User me = r.me();
            long question = r.num("question", -1), answer = r.num("answer", 0);
            boolean asked = false;
            for (Question q : questions) {
                if (q.toUser == me.id && q.question == question && answer > 0) {
                    q.answer = (int) answer;
                    asked = true;
                }
            }
            return asked ? ok() : fail(1, "msg", "no such question");
        });
        post("activity/code_confirm/", r -> {
            codeConfirms.put(r.me().id, new LinkedHashMap<>(r.params));
            return ok();
        });
    }

    // ==================================================================== lists

    /** A collect: a user (type 0, rentId 0) or a listing (types 1-4 as addCollect sends them) kept by fromUser. */
    public static class Collect {
        public long id, fromUser, toUser, rentId, created;
        public int type;
    }

    /**
     * A message for a user as latestmsgs/ lists it and pull/ tells of it: type 1-11 as KindsData
     * reads it (4-6 a message to one's qiuzu, chuzu or group, 7 an invitation, 8 a collect, 9 a view
     * of one's page, 10 a question, 11 a system notice); read once discarded, pushed once polled.
     */
    public static class UserMsg {
        public long toUser, fromUser, created;
        public int type;
        public String rentId = "";
        public String text = "";
        public boolean read, pushed;
    }

    /** A system notice for a user (usersysmsgs/); url may be empty. */
    public static class SysMsg {
        public long toUser, time;
        public int msgType;
        public String content = "", url = "";
    }

    /** A feedback question from a device (uuid) and the reply it got. */
    public static class Feedback {
        public String uuid = "", question = "", answer = "", questionTime = "", answerTime = "";
    }

    public final Map<Long, Collect> collects = new LinkedHashMap<>();
    public final List<UserMsg> userMsgs = new ArrayList<>();
    public final List<SysMsg> sysMsgs = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** phonebook/ entries {"category", "small_category", "name", "phone"}; category 1 物业, 2 快递搬家, 3 外卖 */
    public final List<Map<String, Object>> phonebook = new ArrayList<>();
    /** what reset() puts in the phonebook */
    private static final List<Map<String, Object>> PHONEBOOK = List.of(
            obj("category", 1, "small_category", 1, "name", "物业服务热线", "phone", "12345"),
            obj("category", 2, "small_category", 1, "name", "顺丰速运", "phone", "95338"),
            obj("category", 2, "small_category", 1, "name", "中国邮政", "phone", "11183"),
            obj("category", 3, "small_category", 1, "name", "肯德基宅急送", "phone", "4008823823"),
            obj("category", 3, "small_category", 1, "name", "麦当劳麦乐送", "phone", "4008517517"));
    private long lastCollectId;

    /** from collects to (a user, or the owner of rentId); to is told with a type 8 message */
    public synchronized Collect newCollect(long from, long to, long rentId, int type) {
        Collect c = new Collect();
        c.id = ++lastCollectId;
        c.fromUser = from;
        c.toUser = to;
        c.rentId = rentId;
        c.type = type;
        c.created = now();
        collects.put(c.id, c);
        addUserMsg(to, 8, from, "", "");
        return c;
    }

    public synchronized UserMsg addUserMsg(long to, int type, long from, String rentId, String text) {
        UserMsg m = new UserMsg();
        m.toUser = to;
        m.type = type;
        m.fromUser = from;
        m.rentId = rentId;
        m.text = text;
        m.created = now();
        userMsgs.add(m);
        return m;
    }

    /** a system notice for to; shows in usersysmsgs/ and as a type 11 message */
    public synchronized SysMsg addSysMsg(long to, String content, String url) {
        SysMsg m = new SysMsg();
        m.toUser = to;
        m.content = content;
        m.url = url;
        m.time = now();
        sysMsgs.add(m);
        addUserMsg(to, 11, 0, "", content);
        return m;
    }

    /** whether two places {"baidu_latitude", "baidu_longitude"} lie within 3 km */
    private static boolean within3km(Object a, Object b) {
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
     * collects/ (from_user: mine, as RentListData reads them; to_user: who collected me or mine, as
     * ViewListData reads them; paged) and cancelling one at collect/ID/; recommend4me/list/ (the
     * chuzu of others that fit the user's qiuzu: price within its price, a place within 3 km of one of
     * its places; newest first); latestmsgs/ (the user's messages, one row per type and listing with
     * the unread count) and discardmsgs/ (all read); usersysmsgs/; phonebook/?category=; feedback/1/list
     * and feedback/1/submit/ by device uuid.
     */
    private void routesLists() {
        get("collects/", r -> {
            User me = r.me();
            if (r.has("to_user")) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Collect c : collects.values()) {
                    User from = users.get(c.fromUser);
                    Listing l = listings.get(c.rentId);
                    if (c.toUser == me.id && from != null && (c.rentId == 0 || l != null)) {
                        String what = l == null ? "" : l.type == GROUP ? "的小组" + l.title
                                : l.type == QIUZU ? "的求租" : "的出租";
                        out.add(diffRow(from, c.created, l == null ? 0 : l.type, l, "", "收藏了你" + what));
                    }
                }
                return newestFirst(r, out);
            }
            List<Object> rows = new ArrayList<>();
            for (Collect c : collects.values()) {
                if (c.fromUser != me.id) {
                    continue;
                }
                Map<String, Object> row;
                if (c.type == 0) {
                    User u = users.get(c.toUser);
                    if (u == null) {
                        continue;
                    }
                    row = obj("nickname", u.nickname, "avatar", u.avatar, "gender", u.gender, "age", u.age,
                            "constellation", u.constellation, "rent_status", u.rentStatus, "user", u.id);
                } else {
                    Listing l = listings.get(c.rentId);
                    if (l == null) {
                        continue;
                    }
                    row = listingJson(l);
                    row.put("user", l.userId);
                }
                row.put("type", c.type);
                row.put("collect_id", String.valueOf(c.id));
                rows.add(0, row);
            }
            return listPage(r, rows);
        });
        post("collect/(\\d+)/", r -> {
            User me = r.me();
            Collect c = collects.get(Long.parseLong(r.arg(1)));
            if (!"delete".equals(r.p("action")) || c == null || c.fromUser != me.id) {
                return fail(1, "msg", "no such collect");
            }
            collects.remove(c.id);
            return ok();
        });
        get("recommend4me/list/", r -> {
            User me = r.me();
            List<Listing> hunts = listingsOf(me.id, QIUZU);
            List<Object> rows = new ArrayList<>();
            if (!hunts.isEmpty()) {
                Listing want = hunts.get(hunts.size() - 1);
                for (Listing l : listings.values()) {
                    if (l.type != CHUZU || l.userId == me.id || (want.price > 0 && l.price > want.price)) {
                        continue;
                    }
                    boolean fits = want.locations.isEmpty();
                    for (Object a : want.locations) {
                        for (Object b : l.locations) {
                            fits |= within3km(a, b);
                        }
                    }
                    if (fits) {
                        Map<String, Object> row = listingJson(l);
                        row.put("user", l.userId);
                        rows.add(0, row);
                    }
                }
            }
            return listPage(r, rows);
        });
        get("latestmsgs/", r -> {
            User me = r.me();
            Map<String, Map<String, Object>> kinds = new LinkedHashMap<>();
            for (int i = userMsgs.size() - 1; i >= 0; i--) {
                UserMsg m = userMsgs.get(i);
                if (m.toUser != me.id) {
                    continue;
                }
                Map<String, Object> row = kinds.get(m.type + "/" + m.rentId);
                if (row == null) {
                    User from = users.get(m.fromUser);
                    Listing l = m.rentId.matches("\\d+") ? listings.get(Long.parseLong(m.rentId)) : null;
                    row = obj("type", m.type, "avatar", from == null ? "" : from.avatar,
                            "title", l != null && l.type == GROUP ? l.title : from == null ? "" : from.nickname,
                            "msg", m.text, "created", m.created, "checked", 1, "times", 0, "rent_id", m.rentId);
                    kinds.put(m.type + "/" + m.rentId, row);
                }
                if (!m.read) {
                    row.put("checked", 0);
                    row.put("times", (Integer) row.get("times") + 1);
                }
            }
            return listPage(r, new ArrayList<>(kinds.values()));
        });
        post("discardmsgs/", r -> {
            User me = r.me();
            for (UserMsg m : userMsgs) {
                if (m.toUser == me.id) {
                    m.read = true;
                }
            }
            return ok();
        });
        get("usersysmsgs/", r -> {
            User me = r.me();
            List<Object> rows = new ArrayList<>();
            for (SysMsg m : sysMsgs) {
                if (m.toUser == me.id) {
                    rows.add(0, obj("content", m.content, "time", m.time, "msg_type", m.msgType, "url", m.url));
                }
            }
            return listPage(r, rows);
        });
        get("phonebook/", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> e : phonebook) {
                if (String.valueOf(e.get("category")).equals(r.p("category"))) {
                    rows.add(e);
                }
            }
            return ok("data", rows);
        });
        post("feedback/1/list", r -> {
            List<Object> rows = new ArrayList<>();
            for (Feedback f : feedbacks) {
                if (f.uuid.equals(r.p("uuid"))) {
                    rows.add(obj("question", f.question, "question_time", f.questionTime,
                            "answer", f.answer, "answer_time", f.answerTime));
                }
            }
            return ok("data", rows);
        });
        post("feedback/1/submit/", r -> {
            String question = r.p("question").trim();
            if (question.isEmpty()) {
                return fail(1, "msg", "question is needed");
            }
            Feedback f = new Feedback();
            f.uuid = r.p("uuid");
            f.question = question;
            f.questionTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
            f.answer = "收到你的反馈（" + question + "），我们会尽快处理，谢谢！";
            f.answerTime = f.questionTime;
            feedbacks.add(f);
            // the question is already on the screen: the answer alone comes back
            return ok("data", List.of(obj("answer", f.answer, "answer_time", f.answerTime)));
        });
    }

    // ==================================================================== background

    /** the lucky draw as luckydraw/status/ answers it: status (1 on), enter_image_url, index_url, enter_image_bg, popup_version */
    public final Map<String, Object> luckyDraw = new LinkedHashMap<>();
    /** ads by city as ad/ answers them: status (1 on), image, bgcolor, value, version */
    public final Map<String, Map<String, Object>> ads = new LinkedHashMap<>();
    /** whether do_report/ asks for the app's log (1) or not (0) */
    public int doReport = 1;
    /** the log lines report/ got, in order */
    public final List<String> reportedLog = new ArrayList<>();

    /**
     * The alerts of me's user messages not yet told (type 9 for pull/view/, the others for pull/notify/),
     * the newest of each type, as {"count": me's unread messages, "data": [{"type", "alert"}]}; they count
     * as told.
     */
    private String bgPull(User me, boolean views) {
        Map<Integer, Object> alerts = new LinkedHashMap<>();
        int unread = 0;
        for (UserMsg m : userMsgs) {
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
                        : m.type == 10 ? nick + "向你提了一个问题"
                        : m.type == 11 ? m.text
                        : nick + "给你留言：" + m.text;
                alerts.put(m.type, obj("type", m.type, "alert", alert));
            }
        }
        return ok("count", unread, "data", new ArrayList<>(alerts.values()));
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
            for (Map<String, Object> tip : tips) {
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
                        fits |= within3km(a, b);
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
