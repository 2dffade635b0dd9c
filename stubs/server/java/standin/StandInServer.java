// Stand-in for the hosts the app talks to (Instagram's web and API hosts and the app's backend),
// which cannot be reached here. It answers the requests the app makes from the made-up users in
// data.json, computing each answer from them, and serves their media files. The app reaches it
// through the setting -Dinstantdp.server=<base URL> (network.NetworkManager).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on a loopback port and answers each request from the users loaded out of data.json. Call
 * splits a request into its intended host, path, query, body and signed-in viewer, and the viewer
 * is found through the sessionid cookie that a sign-in stored. route() picks an answer by host and
 * path, hiding private users' media through canSee. handle() turns that answer into the response:
 * JSON, an HTML string, a bare status code, an Answer, or null for 404. While hold() is in force,
 * each request waits until release().
 */
public final class StandInServer {
    /** Page sizes of the private feed and of the follower lists. */
    static final int FEED_PAGE = 9;
    static final int FRIENDS_PAGE = 3;

    private final HttpServer server;
    private final Map<String, JSONObject> usersByPk = new LinkedHashMap<>();
    /** sessionid cookie value to the signed-in user's pk. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final JSONObject sponsored;
    /** Two-factor identifiers to the user who must give the code. */
    private final Map<String, String> twoFactor = new ConcurrentHashMap<>();
    /** The picture-alert service: an email's user id, and the users each id subscribed to. */
    private final Map<String, String> alertIds = new ConcurrentHashMap<>();
    private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<>();
    /** While set, every answer waits for it: the user leaves a screen before its answer arrives. */
    private volatile CountDownLatch held;

    public StandInServer() throws IOException, JSONException {
        JSONObject data = new JSONObject(read("data.json"));
        sponsored = data.getJSONObject("sponsored");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            usersByPk.put(user.getString("pk"), user);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for the instantdp.server setting. */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Holds every answer until release(). */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
        held = null;
    }

    /** A user of the data, by user name; tests may change it (who follows whom). */
    public JSONObject user(String username) {
        for (JSONObject user : usersByPk.values()) {
            if (user.optString("username").equals(username)) return user;
        }
        return null;
    }

    /** Signs a user in as Instagram's web sign-in page does; the answer is the session's cookies. */
    public Map<String, String> signIn(String username, String password) {
        JSONObject user = user(username);
        if (user == null || !password.equals(user.optString("password", null))) return null;
        // Sessions here never expire and last until the server stops, unlike the real service's
        // sessions.
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user.optString("pk"));
        Map<String, String> cookies = new LinkedHashMap<>();
        cookies.put("ds_user_id", user.optString("pk"));
        cookies.put("ds_user", username);
        cookies.put("sessionid", session);
        cookies.put("csrftoken", UUID.randomUUID().toString().replace("-", ""));
        return cookies;
    }

    /** The log entries the app sent to the backend. */
    public List<String> serverLog() {
        return log;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String read(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        }
    }

    // ---- requests ----

    /** One request: the host it was meant for, its path, query, cookies and body. */
    private final class Call {
        final HttpExchange exchange;
        final String host;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final String body;
        final String viewer;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawPath();
            int slash = raw.indexOf('/', 1);
            host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            path = slash < 0 ? "/" : raw.substring(slash);
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            body = new String(readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String session = cookie("sessionid");
            viewer = session == null ? null : sessions.get(session);
        }

        String cookie(String name) {
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            if (header == null) return null;
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        String media(String file) {
            return file == null ? null : baseUrl() + "/media/" + file;
        }
    }

    /** An answer with its own status code. */
    private static final class Answer {
        final int code;
        final JSONObject body;

        Answer(int code, JSONObject body) {
            this.code = code;
            this.body = body;
        }
    }

    /** The JSON of a signed body: "ig_sig_key_version=4&signed_body=<signature>.<json>". */
    private static JSONObject signedBody(Call call) throws JSONException {
        for (String pair : call.body.split("&")) {
            if (pair.startsWith("signed_body=")) {
                String value = decode(pair.substring("signed_body=".length()));
                return new JSONObject(value.substring(value.indexOf('.') + 1));
            }
        }
        return new JSONObject();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            CountDownLatch latch = held;
            if (latch != null) latch.await();
            Call call = new Call(exchange);
            if (call.host.equals("media")) {
                sendMedia(exchange, call.path.substring(1));
                return;
            }
            Object answer = route(call);
            if (answer == null) {
                send(exchange, 404, new JSONObject().put("status", "fail").put("message", "not found"));
            } else if (answer instanceof String) {
                byte[] bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else if (answer instanceof Answer) {
                send(exchange, ((Answer) answer).code, ((Answer) answer).body);
            } else if (answer instanceof Integer) {
                int code = (Integer) answer;
                send(exchange, code, new JSONObject().put("status", "fail")
                        .put("message", code == 403 ? "login_required" : code == 429 ? "Please wait a few minutes before you try again." : "error"));
            } else {
                send(exchange, 200, (JSONObject) answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** JSON text with plain slashes and an escaped ampersand, as the hosts write it. */
    private static String text(JSONObject json) {
        return json.toString().replace("\\/", "/").replace("&", "\\u0026");
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] bytes = text(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendMedia(HttpExchange exchange, String file) throws IOException {
        InputStream in = file.contains("/") ? null : StandInServer.class.getResourceAsStream("media/" + file);
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes;
        try (InputStream stream = in) {
            bytes = readBytes(stream);
        }
        exchange.getResponseHeaders().set("Content-Type", file.endsWith(".mp4") ? "video/mp4" : "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    /** The answer: a JSON object, an HTTP error code, or null when there is no such thing. */
    private Object route(Call call) throws JSONException {
        String host = call.host;
        String path = call.path;
        Matcher m;
        if (host.endsWith("instagram.com")) {
            if (path.equals("/api/v1/users/search")) return call.viewer == null ? 403 : search(call, false);
            if (path.startsWith("/web/search/topsearch")) return search(call, true);
            if ((m = match("/api/v1/users/(\\w+)/info/?", path)) != null) {
                if (call.viewer == null) return 403;
                JSONObject user = usersByPk.get(m.group(1));
                return user == null ? null : new JSONObject().put("status", "ok").put("user", userInfo(call, user, true));
            }
            if ((m = match("/api/v1/feed/user/(\\w+)/?", path)) != null) return privateFeed(call, m.group(1));
            if (path.startsWith("/graphql/query")) {
                JSONObject variables = new JSONObject(call.query.getOrDefault("variables", "{}"));
                return call.query.containsKey("query_id") ? graphqlMedia(call, variables) : graphqlReels(call, variables);
            }
            if ((m = match("/p/([\\w-]+)/?", path)) != null) return post(call, m.group(1));
            if (path.equals("/api/v1/feed/reels_tray/")) return reelsTray(call);
            if ((m = match("/api/v1/friendships/(\\w+)/(followers|following)/?", path)) != null) {
                return friendships(call, m.group(1), m.group(2).equals("followers"));
            }
            if ((m = match("/([\\w.]+)/?", path)) != null && call.query.containsKey("__a")) {
                JSONObject user = user(m.group(1));
                return user == null ? null : new JSONObject().put("graphql", new JSONObject().put("user", userById(call, user)));
            }
            if (path.equals("/api/v1/accounts/login/") || path.equals("/api/v1/accounts/two_factor_login/") || path.equals("/api/v1/fb/facebook_signup/")) {
                return login(call, signedBody(call));
            }
            if ((m = match("/api/v1/friendships/show/(\\w+)/?", path)) != null) {
                JSONObject user = usersByPk.get(m.group(1));
                if (call.viewer == null) return 403;
                return user == null ? null : friendship(call.viewer, user).put("status", "ok");
            }
            if (path.equals("/api/v1/feed/reels_media/")) return reelsMedia(call, signedBody(call));
            if ((m = match("/([\\w.]+)", path)) != null) return profilePage(call, user(m.group(1)));
        }
        if (host.equals("api.example")) {
            JSONObject body = call.body.isEmpty() ? new JSONObject() : new JSONObject(call.body);
            switch (path) {
                case "/public/api/getPics": return pics(call, findUser(body.optString("query")), body.optString("max_id"));
                case "/public/api/getMultiPics": return multiPics(call, body.optString("code"));
                case "/public/api/v3.0/getUserDP": {
                    JSONObject user = user(body.optString("user_name"));
                    return user == null || !user.has("pic_hd") ? new JSONObject().put("status", false)
                            : new JSONObject().put("status", true).put("url", call.media(user.getString("pic_hd")));
                }
                case "/public/api/v3.0/sponsoredContent": {
                    JSONObject data = new JSONObject(sponsored.toString());
                    data.put("image", call.media((String) data.remove("media")));
                    return new JSONObject().put("status", true).put("data", data);
                }
                case "/public/getUserId": return alertSignIn(body.optString("email"));
                case "/public/add": return subscribe(body);
                case "/public/api/getSubscribed": return subscribed(call, body.optString("user_id"));
                default: return null;
            }
        }
        if (host.endsWith("app.backend.example")) {
            if (path.equals("/api/log")) {
                log.add(call.body);
                return new JSONObject().put("status", true);
            }
            if ((m = match("/api/(?:premium/)?v1/core/pro/user/([\\w.]+)/(profile|stories|highlights)", path)) != null) {
                return backendUser(call, m.group(1), m.group(2));
            }
        }
        return null;
    }

    // ---- users ----

    private JSONObject findUser(String pkOrName) {
        JSONObject user = usersByPk.get(pkOrName);
        return user != null ? user : user(pkOrName);
    }

    private static List<String> list(JSONObject user, String key) {
        List<String> values = new ArrayList<>();
        JSONArray array = user.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) values.add(array.optString(i));
        return values;
    }

    private boolean follows(String followerPk, String followedPk) {
        JSONObject follower = usersByPk.get(followerPk);
        return follower != null && list(follower, "following").contains(followedPk);
    }

    /** Whether the viewer (maybe nobody) may see this user's media. */
    private boolean canSee(String viewer, JSONObject user) {
        String pk = user.optString("pk");
        return !user.optBoolean("is_private") || pk.equals(viewer) || (viewer != null && follows(viewer, pk));
    }

    private JSONObject userInfo(Call call, JSONObject user, boolean full) throws JSONException {
        JSONObject info = new JSONObject()
                .put("pk", Long.parseLong(user.getString("pk")))
                .put("username", user.getString("username"))
                .put("full_name", user.optString("full_name"))
                .put("is_private", user.optBoolean("is_private"))
                .put("is_verified", user.optBoolean("is_verified"))
                .put("profile_pic_url", call.media(user.optString("pic")));
        if (full) {
            info.put("biography", user.optString("biography"));
            info.put("hd_profile_pic_url_info", new JSONObject().put("url", call.media(user.optString("pic_hd", user.optString("pic")))));
            info.put("media_count", user.getJSONArray("posts").length());
        }
        if (call.viewer != null) info.put("friendship_status", friendship(call.viewer, user));
        return info;
    }

    private JSONObject friendship(String viewer, JSONObject user) throws JSONException {
        String pk = user.optString("pk");
        return new JSONObject().put("following", follows(viewer, pk)).put("followed_by", follows(pk, viewer))
                .put("is_private", user.optBoolean("is_private"))
                .put("incoming_request", false).put("outgoing_request", false);
    }

    /** The shape of a profile page's JSON (id, HD picture). */
    private JSONObject userById(Call call, JSONObject user) throws JSONException {
        return new JSONObject()
                .put("id", user.getString("pk"))
                .put("username", user.getString("username"))
                .put("full_name", user.optString("full_name"))
                .put("biography", user.optString("biography"))
                .put("is_private", user.optBoolean("is_private"))
                .put("is_verified", user.optBoolean("is_verified"))
                .put("profile_pic_url", call.media(user.optString("pic")))
                .put("profile_pic_url_hd", call.media(user.optString("pic_hd", user.optString("pic"))));
    }

    /** Users whose name or full name holds the query. */
    private JSONObject search(Call call, boolean web) throws JSONException {
        String query = call.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        if (!query.isEmpty()) {
            for (JSONObject user : usersByPk.values()) {
                if (!user.getString("username").contains(query) && !user.optString("full_name").toLowerCase(Locale.ROOT).contains(query)) continue;
                if (web) {
                    JSONObject entry = userInfo(call, user, false);
                    entry.put("pk", user.getString("pk"));
                    found.put(new JSONObject().put("position", found.length()).put("user", entry));
                } else {
                    found.put(userInfo(call, user, false));
                }
            }
        }
        return new JSONObject().put("status", "ok").put("num_results", found.length()).put("users", found);
    }

    // ---- media ----

    private JSONObject feedItem(Call call, JSONObject post) throws JSONException {
        String type = post.optString("type");
        JSONObject item = new JSONObject().put("id", post.getString("id")).put("code", post.optString("code"))
                .put("media_type", type.equals("video") ? 2 : type.equals("sidecar") ? 8 : 1)
                .put("image_versions2", new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("url", call.media(post.optString("media"))))));
        if (post.has("caption")) item.put("caption", new JSONObject().put("text", post.getString("caption")));
        if (post.has("video")) item.put("video_versions", new JSONArray().put(new JSONObject().put("url", call.media(post.getString("video")))));
        JSONArray children = post.optJSONArray("children");
        if (children != null) {
            JSONArray carousel = new JSONArray();
            for (int i = 0; i < children.length(); i++) carousel.put(feedItem(call, children.getJSONObject(i)));
            item.put("carousel_media", carousel);
        }
        return item;
    }

    private JSONObject node(Call call, JSONObject post, JSONObject owner) throws JSONException {
        String type = post.optString("type");
        JSONObject node = new JSONObject().put("id", post.getString("id")).put("shortcode", post.optString("code"))
                .put("__typename", "Graph" + Character.toUpperCase(type.charAt(0)) + type.substring(1))
                .put("display_url", call.media(post.optString("media")))
                .put("thumbnail_src", call.media(post.optString("media")))
                .put("is_video", type.equals("video"));
        if (post.has("video")) node.put("video_url", call.media(post.getString("video")));
        if (post.has("caption")) {
            node.put("edge_media_to_caption", new JSONObject().put("edges", new JSONArray().put(
                    new JSONObject().put("node", new JSONObject().put("text", post.getString("caption"))))));
        }
        if (owner != null) node.put("owner", userById(call, owner));
        JSONArray children = post.optJSONArray("children");
        if (children != null) {
            JSONArray edges = new JSONArray();
            for (int i = 0; i < children.length(); i++) edges.put(new JSONObject().put("node", node(call, children.getJSONObject(i), null)));
            node.put("edge_sidecar_to_children", new JSONObject().put("edges", edges));
        }
        return node;
    }

    /** The posts after the cursor (a post id; empty for the first page), at most size. */
    private static List<JSONObject> page(JSONArray posts, String after, int size) throws JSONException {
        int start = 0;
        if (after != null && !after.isEmpty()) {
            while (start < posts.length() && !posts.getJSONObject(start).getString("id").equals(after)) start++;
            start++;
        }
        List<JSONObject> page = new ArrayList<>();
        for (int i = start; i < posts.length() && page.size() < size; i++) page.add(posts.getJSONObject(i));
        return page;
    }

    /** Whether posts go on after the page (the page is not empty and does not end with the last post). */
    private static boolean hasMore(JSONArray posts, List<JSONObject> page) throws JSONException {
        return !page.isEmpty() && !page.get(page.size() - 1).getString("id").equals(posts.getJSONObject(posts.length() - 1).getString("id"));
    }

    private Object privateFeed(Call call, String pk) throws JSONException {
        if (call.viewer == null) return 403;
        JSONObject user = usersByPk.get(pk);
        if (user == null) return null;
        // The 429 here comes on every call from a rate_limited flag in the data, unlike the real
        // service, which answers 429 only after too many requests.
        if (user.optBoolean("rate_limited")) return 429;
        JSONArray items = new JSONArray();
        // A private user the viewer does not follow gives an ok answer with no items here, while
        // the real service refuses such a feed with an error.
        List<JSONObject> page = canSee(call.viewer, user) ? page(user.getJSONArray("posts"), call.query.get("max_id"), FEED_PAGE) : new ArrayList<>();
        for (JSONObject post : page) items.put(feedItem(call, post));
        JSONArray posts = user.getJSONArray("posts");
        boolean more = hasMore(posts, page);
        JSONObject answer = new JSONObject().put("status", "ok").put("items", items).put("num_results", items.length()).put("more_available", more);
        if (more) answer.put("next_max_id", page.get(page.size() - 1).getString("id"));
        return answer;
    }

    private Object graphqlMedia(Call call, JSONObject variables) throws JSONException {
        JSONObject user = usersByPk.get(variables.optString("id"));
        if (user == null) return new JSONObject().put("status", "ok").put("data", new JSONObject().put("user", JSONObject.NULL));
        if (user.optBoolean("rate_limited")) return 429;
        JSONArray posts = user.getJSONArray("posts");
        List<JSONObject> page = canSee(call.viewer, user) ? page(posts, variables.optString("after"), variables.optInt("first", 12)) : new ArrayList<>();
        JSONArray edges = new JSONArray();
        for (JSONObject post : page) edges.put(new JSONObject().put("node", node(call, post, null)));
        boolean more = hasMore(posts, page);
        JSONObject pageInfo = new JSONObject().put("has_next_page", more).put("end_cursor", page.isEmpty() ? JSONObject.NULL : page.get(page.size() - 1).getString("id"));
        JSONObject media = new JSONObject().put("count", posts.length()).put("page_info", pageInfo).put("edges", edges);
        return new JSONObject().put("status", "ok").put("data", new JSONObject().put("user", new JSONObject().put("edge_owner_to_timeline_media", media)));
    }

    private Object post(Call call, String code) throws JSONException {
        for (JSONObject user : usersByPk.values()) {
            JSONArray posts = user.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                if (!posts.getJSONObject(i).optString("code").equals(code)) continue;
                if (!canSee(call.viewer, user)) return null;
                return new JSONObject().put("graphql", new JSONObject().put("shortcode_media", node(call, posts.getJSONObject(i), user)));
            }
        }
        return null;
    }

    // ---- stories ----

    private Object reelsTray(Call call) throws JSONException {
        if (call.viewer == null) return 403;
        JSONArray tray = new JSONArray();
        for (String pk : list(usersByPk.get(call.viewer), "following")) {
            JSONObject user = usersByPk.get(pk);
            if (user != null && user.getJSONArray("story").length() > 0) {
                tray.put(new JSONObject().put("id", Long.parseLong(pk)).put("user", userInfo(call, user, false)));
            }
        }
        return new JSONObject().put("status", "ok").put("tray", tray);
    }

    /** The story of a user, or a highlight (its id), that the viewer may see. */
    private JSONArray reelItems(String viewer, String id) throws JSONException {
        JSONObject user = usersByPk.get(id);
        if (user != null) return canSee(viewer, user) ? user.getJSONArray("story") : new JSONArray();
        for (JSONObject owner : usersByPk.values()) {
            JSONArray highlights = owner.getJSONArray("highlights");
            for (int i = 0; i < highlights.length(); i++) {
                JSONObject highlight = highlights.getJSONObject(i);
                if (highlight.getString("id").equals(id)) return canSee(viewer, owner) ? highlight.getJSONArray("items") : new JSONArray();
            }
        }
        return new JSONArray();
    }

    private Object graphqlReels(Call call, JSONObject variables) throws JSONException {
        if (call.viewer == null) return 403;
        JSONArray ids = variables.has("highlight_reel_ids") ? variables.getJSONArray("highlight_reel_ids") : variables.optJSONArray("reel_ids");
        JSONArray reels = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONArray items = reelItems(call.viewer, ids.getString(i));
            if (items.length() == 0) continue;
            JSONArray out = new JSONArray();
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONObject entry = new JSONObject().put("display_resources", new JSONArray().put(new JSONObject().put("src", call.media(item.getString("media")))));
                if (item.has("video")) entry.put("video_resources", new JSONArray().put(new JSONObject().put("src", call.media(item.getString("video")))));
                out.put(entry);
            }
            reels.put(new JSONObject().put("id", ids.getString(i)).put("items", out));
        }
        return new JSONObject().put("status", "ok").put("data", new JSONObject().put("reels_media", reels));
    }

    // ---- followers ----

    private Object friendships(Call call, String pk, boolean followers) throws JSONException {
        if (call.viewer == null) return 403;
        JSONObject user = usersByPk.get(pk);
        if (user == null) return null;
        List<String> pks = new ArrayList<>();
        if (followers) {
            for (JSONObject other : usersByPk.values()) {
                if (list(other, "following").contains(pk)) pks.add(other.getString("pk"));
            }
        } else {
            pks.addAll(list(user, "following"));
        }
        String cursor = call.query.getOrDefault("max_id", "");
        int start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        JSONArray users = new JSONArray();
        for (int i = start; i < pks.size() && i < start + FRIENDS_PAGE; i++) users.put(userInfo(call, usersByPk.get(pks.get(i)), false));
        int next = start + FRIENDS_PAGE;
        return new JSONObject().put("status", "ok").put("users", users)
                .put("next_max_id", next < pks.size() ? String.valueOf(next) : JSONObject.NULL);
    }

    // ---- the app's backend ----

    private Object backendUser(Call call, String id, String what) throws JSONException {
        JSONObject user = findUser(id);
        if (user == null && !what.equals("stories")) return new JSONObject().put("status", false).put("message", "user not found");
        JSONObject data = new JSONObject();
        if (what.equals("profile")) {
            data.put("user", userById(call, user));
        } else if (what.equals("stories")) {
            // a user's story, or a highlight's items by the highlight's id
            String reel = user != null ? user.getString("pk") : id;
            data.put("status", "ok").put("reels", new JSONObject().put(reel, new JSONObject().put("items", storyItems(call, reelItems(null, reel)))));
        } else {
            JSONArray tray = new JSONArray();
            JSONArray highlights = canSee(null, user) ? user.getJSONArray("highlights") : new JSONArray();
            for (int i = 0; i < highlights.length(); i++) {
                JSONObject highlight = highlights.getJSONObject(i);
                tray.put(new JSONObject().put("id", highlight.getString("id")).put("title", highlight.optString("title"))
                        .put("cover_media", new JSONObject().put("cropped_image_version", new JSONObject().put("url", call.media(highlight.optString("cover"))))));
            }
            data.put("status", "ok").put("tray", tray);
        }
        return new JSONObject().put("status", true).put("data", data);
    }

    // ---- the older screens ----

    /** Instagram's app sign-in: a password (maybe followed by a two-factor code) or a Facebook token. */
    private Object login(Call call, JSONObject body) throws JSONException {
        JSONObject user = null;
        if (body.has("fb_access_token")) {
            for (JSONObject each : usersByPk.values()) {
                if (body.getString("fb_access_token").equals(each.optString("facebook_token", null))) user = each;
            }
            // A Facebook token is only compared with the facebook_token stored for a user, and is
            // not checked with Facebook.
            if (user == null) return new Answer(400, new JSONObject().put("status", "fail").put("message", "Your Facebook sign-in was not accepted."));
        } else if (body.has("two_factor_identifier")) {
            String pk = twoFactor.get(body.getString("two_factor_identifier"));
            user = pk == null ? null : usersByPk.get(pk);
            if (user == null || !body.optString("verification_code").equals(user.optString("two_factor_code"))) {
                return new Answer(400, new JSONObject().put("status", "fail").put("message", "Please check the security code and try again."));
            }
        } else {
            user = user(body.optString("username"));
            if (user == null || !body.optString("password").equals(user.optString("password", null))) {
                return new Answer(400, new JSONObject().put("status", "fail").put("message", "The user name or password is incorrect."));
            }
            // The two-factor code is a fixed value stored for the user and nothing is sent to the
            // phone, unlike the real service, which sends a fresh code. Only the last two digits
            // of the stored phone number are shown.
            if (user.has("two_factor_code")) {
                String identifier = UUID.randomUUID().toString();
                twoFactor.put(identifier, user.getString("pk"));
                String phone = user.getString("phone");
                return new Answer(400, new JSONObject().put("status", "fail").put("two_factor_required", true)
                        .put("two_factor_info", new JSONObject().put("two_factor_identifier", identifier)
                                .put("obfuscated_phone_number", "*** " + phone.substring(phone.length() - 2))));
            }
        }
        Map<String, String> cookies = signIn(user.getString("username"), user.getString("password"));
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // Cookies carry only Path=/, without the expiry, Secure and HttpOnly attributes the
            // real service sets.
            call.exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        return new JSONObject().put("status", "ok").put("logged_in_user", userInfo(call, user, false));
    }

    /** A story's items in the feed's shape, numbered s0, s1, ... */
    private JSONArray storyItems(Call call, JSONArray story) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < story.length(); i++) items.put(feedItem(call, new JSONObject(story.getJSONObject(i).toString()).put("id", "s" + i)));
        return items;
    }

    /** The items of the stories of users, signed in. */
    private Object reelsMedia(Call call, JSONObject body) throws JSONException {
        if (call.viewer == null) return 403;
        JSONObject reels = new JSONObject();
        JSONArray ids = body.optJSONArray("user_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONArray items = storyItems(call, reelItems(call.viewer, ids.getString(i)));
            if (items.length() > 0) reels.put(ids.getString(i), new JSONObject().put("items", items));
        }
        return new JSONObject().put("status", "ok").put("reels", reels);
    }

    /** A profile's web page, with its data in window._sharedData. */
    private Object profilePage(Call call, JSONObject user) throws JSONException {
        if (user == null) return null;
        JSONArray edges = new JSONArray();
        JSONArray posts = canSee(null, user) ? user.getJSONArray("posts") : new JSONArray();
        for (int i = 0; i < posts.length(); i++) edges.put(new JSONObject().put("node", node(call, posts.getJSONObject(i), null)));
        JSONObject data = userById(call, user).put("edge_owner_to_timeline_media", new JSONObject().put("count", edges.length()).put("edges", edges));
        JSONObject shared = new JSONObject().put("entry_data", new JSONObject().put("ProfilePage",
                new JSONArray().put(new JSONObject().put("graphql", new JSONObject().put("user", data)))));
        // The page holds only the _sharedData script, unlike the real profile page, which carries
        // the whole site around it.
        return "<html><body><script type=\"text/javascript\">window._sharedData = " + text(shared) + ";</script></body></html>";
    }

    /** A post as the app's backend gives it. */
    private JSONObject picture(Call call, JSONObject post) throws JSONException {
        JSONObject picture = new JSONObject().put("id", post.getString("id")).put("media_type", post.optString("type"))
                .put("image", call.media(post.optString("media"))).put("caption", post.optString("caption"));
        if (post.has("code")) {
            picture.put("short_code", post.getString("code")).put("get_link", "https://www.instagram.com/p/" + post.getString("code") + "/");
        }
        if (post.has("video")) picture.put("video_url", call.media(post.getString("video")));
        return picture;
    }

    /** A public user's posts, a page after the cursor. */
    private Object pics(Call call, JSONObject user, String after) throws JSONException {
        if (user == null) return new JSONObject().put("status", false);
        JSONArray posts = canSee(null, user) ? user.getJSONArray("posts") : new JSONArray();
        List<JSONObject> page = page(posts, after, FEED_PAGE);
        JSONArray media = new JSONArray();
        for (JSONObject post : page) media.put(picture(call, post));
        boolean more = hasMore(posts, page);
        return new JSONObject().put("status", true).put("media", media).put("has_next_page", more)
                .put("max_id", page.isEmpty() ? "" : page.get(page.size() - 1).getString("id"));
    }

    /** The items of a public carousel post. */
    private Object multiPics(Call call, String code) throws JSONException {
        for (JSONObject user : usersByPk.values()) {
            JSONArray posts = canSee(null, user) ? user.getJSONArray("posts") : new JSONArray();
            for (int i = 0; i < posts.length(); i++) {
                JSONArray children = posts.getJSONObject(i).optJSONArray("children");
                if (!posts.getJSONObject(i).optString("code").equals(code) || children == null) continue;
                JSONArray media = new JSONArray();
                for (int j = 0; j < children.length(); j++) media.put(picture(call, children.getJSONObject(j)));
                return new JSONObject().put("status", true).put("media", media);
            }
        }
        return new JSONObject().put("status", false);
    }

    /** The picture-alert service's sign-in: one id an email address. */
    private Object alertSignIn(String email) throws JSONException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new JSONObject().put("status", false).put("message", "Enter a valid email address.");
        String id = alertIds.computeIfAbsent(email, e -> UUID.randomUUID().toString());
        subscriptions.putIfAbsent(id, new ArrayList<>());
        return new JSONObject().put("status", true).put("user_id", id);
    }

    private Object subscribe(JSONObject body) throws JSONException {
        List<String> users = subscriptions.get(body.optString("user_id"));
        String pk = body.optString("pk");
        if (users == null || !usersByPk.containsKey(pk)) return new JSONObject().put("status", false);
        if (!users.contains(pk)) users.add(pk);
        return new JSONObject().put("status", true);
    }

    /** The users an id subscribed to, with their pictures as they are now. */
    private Object subscribed(Call call, String id) throws JSONException {
        List<String> pks = subscriptions.get(id);
        if (pks == null) return new JSONObject().put("status", false);
        JSONArray users = new JSONArray();
        for (String pk : pks) users.put(userInfo(call, usersByPk.get(pk), false));
        return new JSONObject().put("status", true).put("users", users);
    }

    /** Runs the server until the process ends: java standin.StandInServer */
    public static void main(String[] args) throws Exception {
        System.out.println(new StandInServer().baseUrl());
    }
}
