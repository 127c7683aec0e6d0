/*
 * Stands in for the app's own backend (the REST API under /v2 and /v4 that BraveBexApi, CacheApi and the
 * ApiRequestBuilder handlers call, and the share links under /v/<id>) and for the web search and suggestion
 * services the app reads (/search result pages, /complete/search). A small HTTP server on a free localhost
 * port (JDK com.sun.net.httpserver), with an in-memory store: anonymous users are created on register and
 * their session tokens are checked; decks, sources, resources, comments and replies, votes, reactions, tags,
 * follows, user events (made by the replies, reactions and follows that cause them) and inbox payloads are
 * kept while it runs. Search results and suggestions are computed from a small corpus of pages it serves
 * itself under /pages/, with an RSS feed of them at /feed.rss. Paged lists count page= from 1 (page 0 is the first
 * page too; the user search, whose screen asks page 0 first, counts from 0) and report X-Total-Count; every
 * reply carries X-Current-Time (seconds.millis). No request in the app's sources creates
 * decks or sources, so POST /v2/users/me/decks and POST /v2/sources take the shapes the parsers read back
 * (PulseParser.parseCreatedDeck: "sources" as ids). The "save" tag marks a bookmark.
 *
 * It also stands in for the video host whose player config the stream-resolving algorithms read: the
 * backend serves those algorithms at /v2/dynamicscripts (the "vimeo" one, a script of its own), and the
 * host under /player/video/<id>/ keeps the renditions uploaded to it (PUT .../<height>p), serves them back and
 * lists them in .../config. For a YouTube id it serves the watch page (/watch?v=<id>), whose player response
 * lists the same renditions; the script set at /apps/dynamic-scripts/fetchers.json holds a "Youku:streams"
 * script of its own that reads .../config.
 *
 * Sign-in providers' tokens (Facebook's) can't be checked with the provider here: POST /v2/users/me/providers
 * records the provider and its token on the user, and POST /v2/auth/<provider> signs in the user holding that
 * token (a new one the first time). It also stands in for Twitter's API under the same base (/oauth/ and
 * /1.1/): request tokens, an authorize page whose approve link carries the verifier, access tokens, and the
 * statuses posted with them (found again by /1.1/search/tweets.json). For Facebook's Graph API it keeps the
 * permissions granted to a token (POST /dialog/oauth, what Facebook records when the user approves its login),
 * answers /me/permissions with them, and keeps the feed posts made with a token holding publish_actions
 * (POST /v2.9/me/feed, read back with GET).
 *
 * Start: java -cp <classes>:<gson jar> localbackend.LocalBackend [port]   (prints the base URL)
 * Point the app at it with the Java system property evry.backend=<base URL>.
 */
package localbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance owns the HttpServer and every in-memory map below. Each request goes through
 * handle, which picks the video host, Twitter, Facebook Graph or the main route by path prefix and
 * builds a Reply while holding one lock. Nothing is written to disk: a new instance starts with
 * only the local feed source.
 */
public final class LocalBackend {

    /** The served corpus: path name, title, text. Search and suggestions read these. */
    private static final String[][] PAGES = {
            {"rivers", "Rivers of the world", "The longest rivers of the world carry water from mountains to the sea."},
            {"bread", "Baking bread at home", "Flour, water, salt and yeast make a simple bread baked at home."},
            {"bicycles", "Bicycle repair basics", "Fixing a flat tire and adjusting brakes keeps a bicycle on the road."},
            {"stars", "Watching the stars", "A dark sky and a small telescope show planets, stars and the moon."},
            {"gardens", "Small city gardens", "Herbs and tomatoes grow well in pots on a balcony garden."},
    };

    /** The site's icon (/favicon.ico), a 1x1 PNG; the local feed's source names it. */
    private static final byte[] ICON = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** The push topics every device is told to subscribe to. */
    private static final String[] TOPICS = {"news", "updates"};

    private final HttpServer server;
    private final String base;
    /**
     * Held around all dispatching in handle. The cached pool serves requests on several threads,
     * and the maps below are plain LinkedHashMaps and lists that are touched only while this lock
     * is held.
     */
    private final Object lock = new Object();
    private final AtomicLong ids = new AtomicLong(1);

    /**
     * User id to stored profile. session sends this object itself, providers included; profileFor
     * works on a copy.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /**
     * Session token to user id. session adds entries and DELETE /auth removes them; several tokens
     * may point at one user.
     */
    private final Map<String, String> userByToken = new LinkedHashMap<>();
    /**
     * Anonymous sign-in key (the bravebex provider id handed out by register) to user id.
     */
    private final Map<String, String> userByKey = new LinkedHashMap<>();
    /**
     * Each user's decks in display order. newUser creates the list, so it exists for every known
     * user. Sources inside a deck are read as ids.
     */
    private final Map<String, List<JsonObject>> decksByUser = new LinkedHashMap<>();
    /**
     * Source id to source object; the constructor seeds it with the local feed.
     */
    private final Map<String, JsonObject> sources = new LinkedHashMap<>();
    /**
     * Resource id to stored object with createdTs, views and usually a data object. It is filled
     * by POST /resources, by the first stop-watch, and by knowResource for tags and reactions.
     */
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    /**
     * Comment id to comment. parentId is the resource id for a first-level comment and the parent
     * comment's id for a reply, while resourceId names the resource in both cases.
     */
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    /**
     * Comment id to voter id to "upvote" or "downvote". Each comment gets an empty map when it is
     * created, so commentOut reads it without a null check.
     */
    private final Map<String, Map<String, String>> votes = new LinkedHashMap<>();
    /**
     * Resource id to user id to reaction type. A user holds one reaction per resource, and a new
     * one replaces the old.
     */
    private final Map<String, Map<String, String>> reactions = new LinkedHashMap<>();
    /**
     * User id to tag name to resource ids. The "save" list is what feed and bookmarks read as
     * bookmarks.
     */
    private final Map<String, Map<String, List<String>>> tags = new LinkedHashMap<>();
    /**
     * User id to the ids it follows. Followers are found by scanning every list.
     */
    private final Map<String, List<String>> following = new LinkedHashMap<>();
    private final Map<String, List<String>> topFriends = new LinkedHashMap<>();
    /**
     * Owner id to that owner's events. addEvent inserts at the front, so each list runs newest
     * first.
     */
    private final Map<String, List<JsonObject>> events = new LinkedHashMap<>();
    private final List<JsonObject> inbox = new ArrayList<>();
    /**
     * Each registered device, stored as the JSON text of its body with the user added. Equal
     * registrations compare equal as strings and are stored once.
     */
    private final List<String> devices = new ArrayList<>();
    private final Map<String, String> userByPhone = new LinkedHashMap<>();
    /**
     * Source id to the JSON last posted to the unversioned /sources/{id}.
     */
    private final Map<String, JsonElement> caches = new LinkedHashMap<>();
    /**
     * Short link id to the URL that /v/{id} redirects to.
     */
    private final Map<String, String> shares = new LinkedHashMap<>();
    private final Map<String, JsonObject> shareItems = new LinkedHashMap<>();
    /**
     * Video id to rendition name (such as 720p) to its bytes, kept in upload order.
     */
    private final Map<String, Map<String, byte[]>> videos = new LinkedHashMap<>();
    /**
     * Key of provider name, ':' and provider token, mapped to user id.
     */
    private final Map<String, String> userByProviderToken = new LinkedHashMap<>();
    /**
     * Request token to its verifier. The verifier is empty until the authorize page issues one,
     * and the entry is removed once exchanged for an access token.
     */
    private final Map<String, String> twitterVerifiers = new LinkedHashMap<>();
    /**
     * Access token to the screen name it was issued for.
     */
    private final Map<String, String> twitterUsers = new LinkedHashMap<>();
    private final List<JsonObject> tweets = new ArrayList<>();
    /**
     * Facebook token to the scope array granted to it by POST /dialog/oauth.
     */
    private final Map<String, JsonArray> facebookGrants = new LinkedHashMap<>();
    private final Map<String, JsonArray> facebookFeeds = new LinkedHashMap<>();

    private LocalBackend(int port) throws IOException {
        // Binds to loopback only. Port 0 lets the system pick a free port, and a backlog of 0
        // leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        // Uses the port actually bound, so the URL is right when port 0 chose one. Every absolute
        // URL this server writes (feed, configs, scripts, share links) starts with it.
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // The one source present from the start: the RSS feed of the served pages. Source lists
        // and domain listings therefore have an entry before anything is posted.
        JsonObject feed = new JsonObject();
        feed.addProperty("_id", "local-feed");
        feed.addProperty("type", "rss");
        feed.addProperty("title", "Local pages");
        feed.addProperty("category", "news");
        feed.addProperty("rssUrl", base + "/feed.rss");
        feed.addProperty("url", base + "/pages/");
        feed.addProperty("iconUrl", base + "/favicon.ico");
        sources.put("local-feed", feed);
    }

    /** Starts a server on the given port (0: a free one). */
    public static LocalBackend start(int port) throws IOException {
        // The server accepts requests only after start, so base is already set when the first one
        // arrives.
        LocalBackend backend = new LocalBackend(port);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the port is 0, a free one; a non-numeric argument throws
        // NumberFormatException.
        LocalBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
    }

    // ---- plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /**
         * Extra headers such as X-Total-Count or Location. handle copies them after Content-Type
         * and X-Current-Time, so a header set here replaces those.
         */
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Serializes with a fresh Gson each time. Gson's default writer drops object members whose
     * value is JsonNull, so fields set from a null (myVote, myReaction, a missing title) are left
     * out of the reply.
     */
    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    /**
     * success follows the status: true below 400. message(200, id) in POST /resources therefore
     * reads as a success that carries the id as its message.
     */
    private static Reply message(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("success", status < 400);
        o.addProperty("message", text);
        return json(status, o);
    }

    private static Reply ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(200, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            // The raw path keeps its percent-escapes: route decodes each segment itself, and
            // videoHost splits the path undecoded.
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            // The body is read in full before dispatch, for GET too. It is kept as bytes for the
            // video host's PUT and as UTF-8 text for the JSON handlers.
            byte[] data = read(ex.getRequestBody());
            String body = new String(data, StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only a "Bearer " header yields a session token; any other scheme counts as no token.
            // Twitter's "OAuth " header is passed whole to twitter.
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            // Prefixes are tried in order: /player/video/, then /oauth/ and /1.1/, then /dialog/,
            // /me/ or /v2.9/ (the dot escaped, so /v2/ paths do not match), and everything else
            // goes to route.
            synchronized (lock) {
                reply = path.startsWith("/player/video/") ? videoHost(method, path.split("/"), data)
                        : path.startsWith("/oauth/") || path.startsWith("/1.1/") ? twitter(method, path, query, auth)
                        : path.matches("/(dialog|me|v2\\.9)/.*") ? facebookGraph(method, path, query, body)
                        : route(method, path, query, body, token);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from a handler, such as a missing JSON member, a malformed
            // number or a bad escape, becomes a 400 with the exception's message. A null message
            // is written as the text "null".
            reply = message(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        long t = now();
        // Whole seconds, a dot, then the milliseconds zero-padded to three digits: t = 12345 gives
        // 12.345, and t = 12005 gives 12.005 rather than 12.5.
        ex.getResponseHeaders().set("X-Current-Time", (t / 1000) + "." + String.format(Locale.ROOT, "%03d", t % 1000));
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        // -1 means no body; 0 would announce a chunked body of unknown length. An empty reply is
        // therefore sent as -1 and nothing is written.
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns 0 only for a zero-length buffer, so the loop ends at end of stream (-1).
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' maps to "", and a repeated key keeps its last value: "a=1&a=2&b"
            // gives {a=2, b=""}. Names and values are both URL-decoded.
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space and %2B into a plus. A malformed escape throws
            // IllegalArgumentException, which handle answers with 400.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject parse(String body) {
        // An empty body is an empty object. Any other body must be a JSON object, else parsing or
        // getAsJsonObject throws and handle answers 400.
        return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
    }

    private static int intOf(Map<String, String> q, String key, int fallback) {
        String v = q.get(key);
        // An absent or empty value gives the fallback; a non-number throws NumberFormatException,
        // answered with 400.
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    private String newId() {
        // The counter in base 36 followed by the low 24 bits of nanoTime in hex. Counter 35 with
        // low bits 0x00a1b2 gives "z" + "a1b2", since toHexString drops leading zeros.
        return Long.toString(ids.getAndIncrement(), 36) + Long.toHexString(System.nanoTime() & 0xffffff);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    // ---- routing

    private Reply route(String method, String path, Map<String, String> q, String body, String token) {
        // Leading and trailing slashes are trimmed before splitting: "/v2/users/me/" gives [v2,
        // users, me]. A bare "/" gives [""], whose empty head falls to the 404.
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        // segments arrive encoded (youku%3A...); a '+' in a path is itself
        for (int i = 0; i < p.length; i++) {
            // "a+b" becomes "a%2Bb" and decodes back to "a+b", while "youku%3A1" decodes to
            // "youku:1".
            p[i] = decode(p[i].replace("+", "%2B"));
        }
        String head = p.length > 0 ? p[0] : "";
        switch (head) {
            case "search":
                return search(q);
            case "complete":
                return suggestions(q);
            case "pages":
                return page(p);
            case "feed.rss":
                return rss();
            case "favicon.ico":
                return new Reply(200, "image/png", ICON);
            case "watch":
                return watchPage(q.get("v"));
            case "apps":
                // Any path under /apps gets the fetcher scripts; only the first segment is
                // checked.
                return json(200, fetcherScripts());
            case "v":
                return share(p);
            case "sources":
                // The unversioned /sources/{id} is the crawler cache; /v2/sources goes through api
                // to the source list instead.
                return cache(method, p, body);
            case "users":
                // GET /users/me/buddies is called without a version prefix
                return api(method, p, q, body, token, 0);
            case "v2":
            case "v4":
                // at is the index of the resource segment: 1 after a version prefix and 0 for the
                // bare /users path, so one api method serves both.
                return api(method, p, q, body, token, 1);
            default:
                return message(404, "no such path: " + path);
        }
    }

    private Reply api(String method, String[] p, Map<String, String> q, String body, String token, int at) {
        // Everything before the session lookup below works without a token; the order of these
        // checks decides which paths need one.
        String res = p.length > at ? p[at] : "";
        // register and auth need no session
        if (res.equals("register") && "bravebex".equals(seg(p, at + 1)) && method.equals("POST")) {
            return register();
        }
        if (res.equals("auth") && "bravebex".equals(seg(p, at + 1)) && method.equals("POST")) {
            // credentials must be a key that register handed out. A missing or unknown key gives
            // 400. Each success opens a new session token and leaves older tokens valid.
            String key = parse(body).has("credentials") ? parse(body).get("credentials").getAsString() : null;
            String uid = key == null ? null : userByKey.get(key);
            return uid == null ? message(400, "Unknown credentials") : session(uid, key);
        }
        // DELETE /auth ends the session of the token sent: the backend no longer knows it
        if (res.equals("auth") && method.equals("DELETE")) {
            // Removing an absent or null token changes nothing, so this always answers success.
            userByToken.remove(token);
            return ok();
        }
        if (res.equals("auth") && seg(p, at + 1) != null && method.equals("POST")) {
            // Any other POST /auth/{provider} signs in by provider token. A body without
            // access_token throws a NullPointerException, which handle answers with 400.
            return providerSignIn(seg(p, at + 1), parse(body).get("access_token").getAsString());
        }
        // the broadcast topics every device subscribes to, asked for before sign-in too
        if (res.equals("notification") && "available-topics".equals(seg(p, at + 1))) {
            JsonArray topics = new JsonArray();
            for (String topic : TOPICS) {
                topics.add(topic);
            }
            return json(200, topics);
        }
        // the stream-resolving algorithms, loaded when the video service starts
        if (res.equals("dynamicscripts") && method.equals("GET")) {
            return json(200, dynamicScripts());
        }
        // an install through an invite credits the inviting user; the new app may not be signed in yet
        if (res.equals("users") && "referral".equals(seg(p, at + 2)) && method.equals("POST")) {
            // The path is users/{inviter}/referral, so the inviter id is the segment in between.
            // An unknown id gives 404; a known one gains one referral.
            JsonObject referrer = users.get(seg(p, at + 1));
            if (referrer == null) {
                return message(404, "no such user");
            }
            referrer.addProperty("referralsCount", referrer.get("referralsCount").getAsInt() + 1);
            return ok();
        }
        // An unknown or deleted token gives no user, the same as no token.
        String me = token == null ? null : userByToken.get(token);
        // the remote video service asks for a video's details without a session
        if (me == null && res.equals("dive")) {
            // With a null caller, dive counts every viewer as a connection, since no viewer id
            // equals null.
            return dive(q, null);
        }
        if (me == null) {
            // a missing or unknown token carries the code the app's ErrorHandler signs out on
            JsonObject denied = new JsonObject();
            denied.addProperty("success", false);
            denied.addProperty("message", "Not authenticated");
            // The code separates a request with no Bearer token from one whose token this server
            // does not know.
            denied.addProperty("code", token == null ? "auth/no-token" : "auth/invalid-token");
            return json(401, denied);
        }
        // linking a phone: POST users/me/providers {"name": "firebase", "token": "phone:<number>"}, the
        // Firebase stand-in's ID token (nothing here can verify one with Firebase)
        if (res.equals("users") && "providers".equals(seg(p, at + 2)) && parse(body).has("name")
                && parse(body).get("name").getAsString().equals("firebase")) {
            // The user segment of the path is not read here; the phone is always linked to the
            // caller. A providers body with any other name falls through to users().
            return linkPhone(me, parse(body).get("token").getAsString());
        }
        switch (res) {
            case "users":
                return users(method, p, at + 1, q, body, me);
            case "sources":
                return sources(method, q, body, me);
            case "source-domains":
                return sourceDomains(p, at + 1, q);
            case "decks":
                // Only the segment after decks is passed on; deeper segments are ignored.
                return deckById(method, seg(p, at + 1), q, body, me);
            case "comments":
                return comments(method, p, at + 1, q, body, me);
            case "events":
                return events(method, p, at + 1, q, me);
            case "resources":
                return resources(method, p, at + 1, q, body, me);
            case "tags":
                // For tags/{tag}/{x}/{resource}, the tag is the segment after tags and the
                // resource two further on: tags/save/resources/abc saves abc.
                return tag(method, seg(p, at + 1), seg(p, at + 3), me);
            case "reactions":
                // For reactions/{x}/{resource}, the resource id is two segments on and the segment
                // between is not read.
                return reaction(method, seg(p, at + 2), body, me);
            case "feed":
                return feed(q, me);
            case "bookmarks":
                return bookmarks(q, me);
            case "dive":
                return dive(q, me);
            case "inbox":
                if (method.equals("GET")) {
                    // the payloads sent in, as the backend's staff read them
                    return json(200, new Gson().toJsonTree(inbox));
                }
                // The caller's id and the server time overwrite any user or createdTs member the
                // payload carries.
                JsonObject payload = parse(body);
                payload.addProperty("user", me);
                payload.addProperty("createdTs", now());
                inbox.add(payload);
                return ok();
            case "shares":
                // a share made by POST /resources/{id}/share, read back by its id
                JsonObject shared = shareItems.get(seg(p, at + 1));
                if (shared == null) {
                    return message(404, "no such share");
                }
                // Wrapped as {resource: ...}, with the shared object sent as stored.
                JsonObject item = new JsonObject();
                item.add("resource", shared);
                return json(200, item);
            case "notifications":
                // Only notifications/register-device exists under notifications.
                if (!"register-device".equals(seg(p, at + 1))) {
                    return message(404, "no such resource");
                }
                if (method.equals("GET")) {
                    // the tokens of the caller's devices
                    JsonArray mine = new JsonArray();
                    for (String d : devices) {
                        // Each stored string is parsed again to compare its user. Every entry has
                        // a user, because registration adds it before storing.
                        if (parse(d).get("user").getAsString().equals(me)) {
                            mine.add(parse(d).get("token"));
                        }
                    }
                    return json(200, mine);
                }
                JsonObject registered = parse(body);
                registered.addProperty("user", me);
                // The whole registration, user included, is the identity. Posting the same body
                // twice stores one entry, while a changed field such as a new token adds a second
                // entry beside the first.
                String device = registered.toString();
                if (!devices.contains(device)) {
                    devices.add(device);
                }
                return ok();
            default:
                return message(404, "no such resource: " + res);
        }
    }

    /**
     * The algorithms as the app reads them: [{"id", "commands": [{"name", "script"}]}]. Each command's
     * script defines the function it names, called with the context and the results of the commands the
     * previous one asked for. "vimeo" downloads the video's config from the video host and returns one
     * stream {videoId, url, height, width, quality} per rendition.
     */
    private JsonArray dynamicScripts() {
        // JavaScript text with base inlined, so the download URL points back at this server's
        // video host. "execute" queues one GET of the config, and "streams" turns its progressive
        // list into streams keyed by quality name.
        String[][] commands = {
                {"execute", "function execute(ctx, results) {\n"
                        + "  ctx.commands = [{name: 'download', verb: 'GET', url: '" + base + "/player/video/' + ctx.videoId + '/config'}];\n"
                        + "  return ctx;\n}"},
                {"streams", "function streams(ctx, results) {\n"
                        + "  if (results[0].status != 200) throw 'no config for ' + ctx.videoId;\n"
                        + "  var files = JSON.parse(results[0].body).progressive, found = {};\n"
                        + "  for (var i = 0; i < files.length; i++) {\n"
                        + "    var f = files[i];\n"
                        + "    found[f.quality] = {videoId: ctx.videoId, url: f.url, height: f.height, width: f.width, quality: f.quality};\n"
                        + "  }\n"
                        + "  return found;\n}"},
        };
        JsonArray list = new JsonArray();
        for (String[] c : commands) {
            JsonObject command = new JsonObject();
            command.addProperty("name", c[0]);
            command.addProperty("script", c[1]);
            list.add(command);
        }
        // A list of exactly one algorithm, id "vimeo".
        JsonObject vimeo = new JsonObject();
        vimeo.addProperty("id", "vimeo");
        vimeo.add("commands", list);
        JsonArray scripts = new JsonArray();
        scripts.add(vimeo);
        return scripts;
    }

    /** The video host: /player/video/<id>/<height>p (PUT stores a rendition, GET returns it) and .../config. */
    private Reply videoHost(String method, String[] p, byte[] data) {
        // p comes from splitting the raw path, so p[0] is empty, p[3] is the id and p[4] the file:
        // /player/video/42/720p gives id 42 and name 720p.
        String id = seg(p, 3);
        // A missing file segment becomes the text "null". That name matches no branch and ends at
        // the 404.
        String name = String.valueOf(seg(p, 4));
        // computeIfAbsent leaves an empty map for any id asked about, even by a GET. watchPage
        // treats an empty map the same as a missing one.
        Map<String, byte[]> files = videos.computeIfAbsent(id, k -> new LinkedHashMap<>());
        // Only a name of digits followed by 'p' is stored, and a second PUT of that name replaces
        // the bytes. Other PUT names fall through and are answered as reads.
        if (method.equals("PUT") && name.matches("\\d+p")) {
            files.put(name, data);
            return ok();
        }
        // For an id with no renditions, config falls through to the file lookup and ends at the
        // 404.
        if (name.equals("config") && !files.isEmpty()) {
            JsonArray progressive = new JsonArray();
            for (String file : files.keySet()) {
                // The height is the name without its 'p'. The width assumes 16:9 with integer
                // division: 720p gives 1280, and 480p gives 853 (7680 / 9 = 853.3).
                int height = Integer.parseInt(file.substring(0, file.length() - 1));
                JsonObject rendition = new JsonObject();
                rendition.addProperty("quality", file);
                rendition.addProperty("height", height);
                rendition.addProperty("width", height * 16 / 9);
                rendition.addProperty("url", base + "/player/video/" + id + "/" + file);
                progressive.add(rendition);
            }
            JsonObject config = new JsonObject();
            config.add("progressive", progressive);
            return json(200, config);
        }
        byte[] media = files.get(name);
        return media == null ? message(404, "no such video") : new Reply(200, "video/mp4", media);
    }

    /**
     * The fetcher scripts, keyed by source as the app asks for them. "Youku:streams" downloads the video's
     * config from the video host through the engine's download command and returns its renditions as videoItems,
     * the highest first (the app starts on the first, as the Vimeo and YouTube paths hand theirs over best first).
     */
    private JsonObject fetcherScripts() {
        JsonObject scripts = new JsonObject();
        // The script's Global.execute call returns the download result. The items are sorted by
        // height, highest first, so with 480p and 1080p uploaded the 1080p item comes first.
        scripts.addProperty("Youku:streams", "function execute(p) {\n"
                + "  var r = Global.execute({name: 'download', verb: 'GET', url: '" + base + "/player/video/' + p.videoId + '/config'});\n"
                + "  if (r == null || r.status != 200) throw 'no config for ' + p.videoId;\n"
                + "  var files = JSON.parse(r.body).progressive, items = [];\n"
                + "  for (var i = 0; i < files.length; i++) {\n"
                + "    var f = files[i];\n"
                + "    items.push({uid: p.videoId, url: f.url, height: f.height, width: f.width, quality: f.quality});\n"
                + "  }\n"
                + "  items.sort(function (a, b) { return b.height - a.height; });\n"
                + "  return {videoItems: items};\n}");
        return scripts;
    }

    /** The watch page of a YouTube id: its player response gives one plain-url format per uploaded rendition. */
    private Reply watchPage(String id) {
        // A plain get, unlike videoHost, so asking for an unknown id adds nothing.
        Map<String, byte[]> files = videos.get(id);
        if (files == null || files.isEmpty()) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>Video unavailable</body></html>");
        }
        JsonArray formats = new JsonArray();
        for (String file : files.keySet()) {
            int height = Integer.parseInt(file.substring(0, file.length() - 1));
            JsonObject format = new JsonObject();
            // itag is the height, so each rendition of one video has a distinct itag.
            format.addProperty("itag", height);
            format.addProperty("url", base + "/player/video/" + id + "/" + file);
            format.addProperty("mimeType", "video/mp4");
            format.addProperty("width", height * 16 / 9);
            format.addProperty("height", height);
            format.addProperty("qualityLabel", file);
            formats.add(format);
        }
        JsonObject streamingData = new JsonObject();
        streamingData.add("formats", formats);
        JsonObject player = new JsonObject();
        player.add("streamingData", streamingData);
        // The player response is embedded as a JavaScript assignment; the JsonObject's toString
        // gives its JSON text.
        return new Reply(200, "text/html; charset=utf-8",
                "<html><body><script>var ytInitialPlayerResponse = " + player + ";</script></body></html>");
    }

    private static String seg(String[] p, int i) {
        // Null past the end. Callers either compare a constant with it ("x".equals(seg(...))) or
        // test it for null.
        return i < p.length ? p[i] : null;
    }

    // ---- Twitter's API: OAuth 1.0a sign-in (request token, authorize page, access token) and statuses

    private Reply twitter(String method, String path, Map<String, String> q, String auth) {
        Map<String, String> oauth = new LinkedHashMap<>();
        // Splits the OAuth header on commas and drops quotes before decoding. oauth_token="abc",
        // oauth_verifier="x%2By" gives abc and x+y. A pair without '=' throws, and handle answers
        // 400.
        for (String pair : auth != null && auth.startsWith("OAuth ") ? auth.substring(6).split(",") : new String[0]) {
            int eq = pair.indexOf('=');
            oauth.put(pair.substring(0, eq).trim(), decode(pair.substring(eq + 1).replace("\"", "").trim()));
        }
        String token = oauth.get("oauth_token");
        // Dispatch is on method and path together, so a GET of a POST-only endpoint falls to the
        // 404.
        switch (method + " " + path) {
            case "POST /oauth/request_token":
                String requestToken = UUID.randomUUID().toString().replace("-", "");
                // A request token starts with an empty verifier, which access_token refuses until
                // the authorize page replaces it.
                twitterVerifiers.put(requestToken, "");
                return new Reply(200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret="
                        + UUID.randomUUID().toString().replace("-", "") + "&oauth_callback_confirmed=true");
            case "GET /oauth/authorize":
                if (!twitterVerifiers.containsKey(q.get("oauth_token"))) {
                    return new Reply(401, "text/html", "<html><body>This request token is not valid.</body></html>");
                }
                String verifier = UUID.randomUUID().toString().replace("-", "");
                // Each visit issues a new verifier and overwrites the last, so only the most
                // recently shown link's verifier is accepted.
                twitterVerifiers.put(q.get("oauth_token"), verifier);
                // The verifier reaches the client only inside this link's query, next to the
                // request token.
                return new Reply(200, "text/html; charset=utf-8", "<html><body><p>Authorize the app to use your account?</p>"
                        + "<a id=\"allow\" href=\"" + base + "/oauth/callback?oauth_token=" + q.get("oauth_token")
                        + "&amp;oauth_verifier=" + verifier + "\">Authorize app</a></body></html>");
            case "POST /oauth/access_token":
                String expected = token == null ? null : twitterVerifiers.get(token);
                // The token must be known and past the authorize page (non-empty verifier), and
                // must be sent with that same verifier. The request token is then spent, so a
                // second exchange gets 401.
                if (expected == null || expected.isEmpty() || !expected.equals(oauth.get("oauth_verifier"))) {
                    return new Reply(401, "text/plain", "Invalid request token or verifier");
                }
                twitterVerifiers.remove(token);
                // Every completed exchange issues a new access token and a new screen name.
                String accessToken = newId() + "-" + UUID.randomUUID().toString().replace("-", "");
                String screenName = "local" + newId();
                twitterUsers.put(accessToken, screenName);
                return new Reply(200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret="
                        + UUID.randomUUID().toString().replace("-", "") + "&screen_name=" + screenName);
            case "POST /1.1/statuses/update.json":
                // Posting needs an access token issued by access_token. The status text is read
                // from the query string, not the body.
                if (!twitterUsers.containsKey(token)) {
                    return message(401, "Invalid or expired token");
                }
                JsonObject tweet = new JsonObject();
                tweet.addProperty("id_str", newId());
                tweet.addProperty("text", q.get("status"));
                JsonObject user = new JsonObject();
                user.addProperty("screen_name", twitterUsers.get(token));
                tweet.add("user", user);
                tweets.add(tweet);
                return json(200, tweet);
            case "GET /1.1/search/tweets.json":
                JsonArray found = new JsonArray();
                for (JsonObject t : tweets) {
                    // A tweet matches when its text contains q. Without q, String.valueOf gives
                    // "null", so only texts containing that word match.
                    if (t.get("text").getAsString().contains(String.valueOf(q.get("q")))) {
                        found.add(t);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("statuses", found);
                return json(200, result);
            default:
                return message(404, "no such path: " + path);
        }
    }

    // ---- Facebook's Graph API: the permissions granted to a token and the feed posts made with it

    private Reply facebookGraph(String method, String path, Map<String, String> q, String body) {
        if (method.equals("POST") && path.equals("/dialog/oauth")) {
            JsonObject grant = parse(body);
            // Stores the body's scope array as the grant for its access_token, replacing an
            // earlier grant for that token. putIfAbsent keeps any feed already posted with the
            // token. The body is echoed back.
            facebookGrants.put(grant.get("access_token").getAsString(), grant.getAsJsonArray("scope"));
            facebookFeeds.putIfAbsent(grant.get("access_token").getAsString(), new JsonArray());
            return json(200, grant);
        }
        // Every other Graph call names its token in the query. A missing or unknown token gets
        // error code 190 with status 400.
        String token = q.get("access_token");
        JsonArray granted = token == null ? null : facebookGrants.get(token);
        if (granted == null) {
            return facebookError(400, 190, "Invalid OAuth access token.");
        }
        JsonObject result = new JsonObject();
        switch (method + " " + path) {
            case "GET /me/permissions":
                JsonArray data = new JsonArray();
                for (JsonElement name : granted) {
                    JsonObject permission = new JsonObject();
                    permission.add("permission", name);
                    permission.addProperty("status", "granted");
                    data.add(permission);
                }
                result.add("data", data);
                return json(200, result);
            case "POST /v2.9/me/feed":
                // JsonArray.contains compares elements by equals, so the scope must hold exactly
                // the string publish_actions.
                if (!granted.contains(new JsonPrimitive("publish_actions"))) {
                    return facebookError(403, 200, "Requires publish_actions permission");
                }
                JsonObject post = new JsonObject();
                post.addProperty("id", newId());
                // message and link come from the query. Absent ones are stored as JSON null, which
                // json() leaves out when writing.
                post.addProperty("message", q.get("message"));
                post.addProperty("link", q.get("link"));
                facebookFeeds.get(token).add(post);
                result.addProperty("id", post.get("id").getAsString());
                return json(200, result);
            case "GET /v2.9/me/feed":
                // The stored array itself, oldest post first.
                result.add("data", facebookFeeds.get(token));
                return json(200, result);
            default:
                return facebookError(404, 803, "Unknown path components: " + path);
        }
    }

    private static Reply facebookError(int status, int code, String text) {
        // Graph-style error body {error: {message, type, code}}, used with code 190 for an unknown
        // token, 200 for a missing permission and 803 for an unknown path.
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return json(status, o);
    }

    // ---- users and auth

    private Reply register() {
        // The random key is both the key of userByKey and the id of the user's bravebex provider,
        // which the profile in the reply carries.
        String key = UUID.randomUUID().toString();
        return session(newUser(key), key);
    }

    /** A new anonymous user, signing in with this key; returns its id. */
    private String newUser(String key) {
        String uid = newId();
        JsonObject user = new JsonObject();
        user.addProperty("_id", uid);
        // The username is "guest-" plus the id, so it differs wherever ids differ.
        user.addProperty("username", "guest-" + uid);
        user.addProperty("connectionCount", 0);
        user.addProperty("referralsCount", 0);
        user.addProperty("title", "");
        user.add("achievements", new JsonObject());
        JsonArray providers = new JsonArray();
        JsonObject provider = new JsonObject();
        provider.addProperty("name", "bravebex");
        provider.addProperty("id", key);
        providers.add(provider);
        user.add("providers", providers);
        users.put(uid, user);
        userByKey.put(key, uid);
        // Every user gets an empty deck list here. decks, deckById and reorderDecks rely on it
        // instead of checking for null.
        decksByUser.put(uid, new ArrayList<>());
        return uid;
    }

    private Reply session(String uid, String key) {
        // A fresh token each call, also for phone and provider linking. The profile sent is the
        // stored object itself, so the caller's own providers are included.
        String token = UUID.randomUUID().toString();
        userByToken.put(token, uid);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("session_token", token);
        o.add("profile", users.get(uid));
        return json(200, o);
    }

    /** The user holding this provider token signs in; the first time it is a new user. */
    private Reply providerSignIn(String name, String providerToken) {
        // Keyed by provider name and token together, so the same token under two provider names
        // belongs to two users.
        String uid = userByProviderToken.get(name + ":" + providerToken);
        if (uid == null) {
            // A first sign-in creates an anonymous user with a random key, then records the
            // provider so the next sign-in with this token finds that user.
            uid = newUser(UUID.randomUUID().toString());
            addProvider(uid, name, providerToken);
        }
        return session(uid, null);
    }

    private void addProvider(String uid, String name, String providerToken) {
        JsonObject provider = new JsonObject();
        provider.addProperty("name", name);
        provider.addProperty("id", providerToken);
        if (name.equals("facebook")) {
            // the app asks Facebook's Graph API for this token's permissions
            JsonObject facebookToken = new JsonObject();
            facebookToken.addProperty("value", providerToken);
            provider.add("facebookToken", facebookToken);
        }
        // Appended even if the user already lists this provider. The token's key is repointed to
        // this user, so after a second user links a token, signing in with it gives that user.
        users.get(uid).getAsJsonArray("providers").add(provider);
        userByProviderToken.put(name + ":" + providerToken, uid);
    }

    private JsonObject profileFor(String uid, String me) {
        // Works on a deep copy, so the counts and flags added below never reach the stored
        // profile. Providers are kept only on the caller's own profile.
        JsonObject u = users.get(uid).deepCopy();
        if (!uid.equals(me)) {
            u.remove("providers");
        }
        // Counts the resources the user reacted to, at most one per resource: reactions on three
        // resources give 3.
        int reactionsCount = 0;
        for (Map<String, String> r : reactions.values()) {
            if (r.containsKey(uid)) {
                reactionsCount++;
            }
        }
        int followers = 0;
        for (List<String> f : following.values()) {
            if (f.contains(uid)) {
                followers++;
            }
        }
        // Followers plus followed, so a mutual follow counts twice: A and B following each other
        // gives each a connectionCount of 2.
        u.addProperty("connectionCount", followers + following(uid).size());
        u.addProperty("reactionsCount", reactionsCount);
        u.addProperty("reactionsAmount", reactionsCount);
        // following() creates empty lists when read, so building a profile can add empty entries
        // for me and uid.
        u.addProperty("isFollowing", following(me).contains(uid));
        u.addProperty("isFollower", following(uid).contains(me));
        u.addProperty("isTopFriend", topFriends.containsKey(me) && topFriends.get(me).contains(uid));
        u.addProperty("isVoyager", false);
        return u;
    }

    private List<String> following(String uid) {
        // Creates and stores an empty list on first use, so callers can add to the result and
        // later scans over following see the key.
        List<String> f = following.get(uid);
        if (f == null) {
            f = new ArrayList<>();
            following.put(uid, f);
        }
        return f;
    }

    private JsonObject userData(String uid) {
        // The short user form used in comments and events: the id, the current username as
        // displayName, and an empty achievements list.
        JsonObject u = new JsonObject();
        u.addProperty("id", uid);
        u.addProperty("displayName", users.get(uid).get("username").getAsString());
        u.add("achievements", new JsonArray());
        return u;
    }

    /** Puts the phone an ID token ("phone:<number>") carries on the user, as its "firebase" provider. */
    private Reply linkPhone(String me, String token) {
        JsonObject o = new JsonObject();
        // success is set false first; this object is sent only by the failure replies.
        o.addProperty("success", false);
        // A token without the "phone:" prefix gets 400; "phone:123" links phone 123.
        if (!token.startsWith("phone:")) {
            o.addProperty("code", "providers/invalid-token");
            return json(400, o);
        }
        String phone = token.substring(6);
        // A phone already linked to another user gets 403. Linking your own phone again is
        // accepted and adds no second provider entry.
        if (userByPhone.containsKey(phone) && !userByPhone.get(phone).equals(me)) {
            o.addProperty("code", "providers/account-used-by-another-user");
            return json(403, o);
        }
        JsonObject provider = new JsonObject();
        provider.addProperty("name", "firebase");
        provider.addProperty("id", phone);
        if (!userByPhone.containsKey(phone)) {
            userByPhone.put(phone, me);
            users.get(me).getAsJsonArray("providers").add(provider);
        }
        // Success answers with a fresh session and the profile, as sign-in does.
        return session(me, null);
    }

    private Reply users(String method, String[] p, int at, Map<String, String> q, String body, String me) {
        String who = seg(p, at);
        if (who == null) {
            // search by username, paged by page/per_page
            String term = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ROOT) : "";
            List<JsonElement> found = new ArrayList<>();
            for (String uid : users.keySet()) {
                // Case-insensitive substring match. An empty or missing q matches every user, the
                // caller included.
                if (users.get(uid).get("username").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                    found.add(profileFor(uid, me));
                }
            }
            int perPage = intOf(q, "per_page", 20);
            // page counts from 0 here: page 1 with per_page 20 skips the first 20.
            return page(found, intOf(q, "page", 0) * perPage, perPage);
        }
        // "me" names the caller; any other segment is a user id.
        String uid = who.equals("me") ? me : who;
        if (!users.containsKey(uid)) {
            return message(404, "no such user");
        }
        String sub = seg(p, at + 1);
        if (sub == null && method.equals("PUT") && uid.equals(me)) {
            // PUT /users/me: the profile fields the app sends (username, firstname, lastname, title) are kept
            for (Map.Entry<String, JsonElement> field : parse(body).entrySet()) {
                // Each top-level member of the body is added as sent, replacing the stored member
                // of the same name.
                users.get(me).add(field.getKey(), field.getValue());
            }
            return ok();
        }
        if (sub == null) {
            return json(200, profileFor(uid, me));
        }
        switch (sub) {
            case "decks":
                // PUT on your own decks reorders them. POST creates a deck, and is refused with
                // 403 for another user's list. Any other method lists the decks.
                return method.equals("PUT") && uid.equals(me) ? reorderDecks(me, body) : decks(method, uid, me, body);
            case "categories":
                // PUT /users/me/categories: the interests the user picked
                if (!uid.equals(me) || !method.equals("PUT")) {
                    return message(405, "only your own categories can be set");
                }
                // A body without a categories array stores JSON null (getAsJsonArray gives null).
                // The written profile then leaves it out.
                users.get(me).add("categories", parse(body).getAsJsonArray("categories"));
                return ok();
            case "providers":
                // the provider's token can't be checked with the provider here; it is recorded on the user
                addProvider(me, parse(body).get("name").getAsString(), parse(body).get("token").getAsString());
                return session(me, null);
            case "follow":
                if (uid.equals(me)) {
                    return message(400, "cannot follow yourself");
                }
                if (method.equals("DELETE")) {
                    following(me).remove(uid);
                } else if (!following(me).contains(uid)) {
                    following(me).add(uid);
                    JsonObject data = new JsonObject();
                    // the other user, as the inbox reads it: the follower, followed back or not
                    data.add("target", userData(me));
                    // isAccepted is true when the followed user already follows the caller back.
                    data.addProperty("isAccepted", following(uid).contains(me));
                    addEvent(uid, "follower", me, data);
                }
                return ok();
            case "top-friend":
                // the caller marks the user a top friend (POST) or no longer (DELETE)
                List<String> top = topFriends.computeIfAbsent(me, k -> new ArrayList<>());
                if (method.equals("DELETE")) {
                    top.remove(uid);
                } else if (!top.contains(uid)) {
                    top.add(uid);
                }
                return ok();
            case "buddies":
                // the users this one follows who follow it back
                List<String> buddies = new ArrayList<>();
                // Keeps the followed users whose own following list contains uid, in the order uid
                // followed them.
                for (String f : following(uid)) {
                    if (following(f).contains(uid)) {
                        buddies.add(f);
                    }
                }
                return list(buddies, me);
            case "following":
                return list(following(uid), me);
            case "relationships":
                // users/me/relationships/{id}: whether that user follows this one, and is followed by it
                String other = seg(p, at + 2);
                JsonObject relationship = new JsonObject();
                // A missing id segment gives null, and following(null) then stores an empty list
                // under the null key, so all three answers are false.
                relationship.addProperty("isFollower", following(other).contains(uid));
                relationship.addProperty("isFollowed", following(uid).contains(other));
                relationship.addProperty("isTopFriend", topFriends.containsKey(uid) && topFriends.get(uid).contains(other));
                return json(200, relationship);
            case "referral-link":
                // a short link to the store page that carries the inviter's id as utm_term; an install
                // through it reports that id back
                String link = newId();
                // The referrer part stays percent-encoded: utm_term%3D{id} decodes to
                // utm_term={id}.
                shares.put(link, "market://details?id=com.evryapp.browser&referrer=utm_term%3D" + uid);
                JsonObject referral = new JsonObject();
                // A new link id each call; GET /v/{link} redirects to the store URL above.
                referral.addProperty("url", base + "/v/" + link + "?utm_term=" + uid);
                return json(200, referral);
            case "followers":
                List<String> followers = new ArrayList<>();
                // Followers come from scanning every user's following list, in the order those
                // lists were created.
                for (Map.Entry<String, List<String>> f : following.entrySet()) {
                    if (f.getValue().contains(uid)) {
                        followers.add(f.getKey());
                    }
                }
                return list(followers, me);
            default:
                return message(404, "no such user resource: " + sub);
        }
    }

    private Reply list(List<String> uids, String me) {
        JsonArray a = new JsonArray();
        for (String uid : uids) {
            a.add(profileFor(uid, me));
        }
        return json(200, a);
    }

    /**
     * Returns all[skip .. skip+limit-1], clipped to the list. A negative skip (page 0 of a list
     * counted from 1) starts at 0. X-Total-Count is the size before paging. With 45 items, skip 40
     * and limit 20 give 5.
     */
    private static Reply page(List<JsonElement> all, int skip, int limit) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(skip, 0); i < all.size() && a.size() < limit; i++) {
            a.add(all.get(i));
        }
        Reply r = json(200, a);
        r.headers.put("X-Total-Count", Integer.toString(all.size()));
        return r;
    }

    // ---- decks and sources

    private Reply decks(String method, String uid, String me, String body) {
        List<JsonObject> decks = decksByUser.get(uid);
        if (method.equals("POST")) {
            if (!uid.equals(me)) {
                return message(403, "not your decks");
            }
            JsonObject in = parse(body);
            JsonObject deck = new JsonObject();
            deck.addProperty("_id", newId());
            // Missing fields take defaults: type custom, empty title and category, layout grid,
            // and shown. sources keeps whatever JSON the body sent, which the listing reads as
            // ids.
            deck.addProperty("type", in.has("type") ? in.get("type").getAsString() : "custom");
            deck.addProperty("title", in.has("title") ? in.get("title").getAsString() : "");
            deck.addProperty("category", in.has("category") ? in.get("category").getAsString() : "");
            deck.addProperty("layout", in.has("layout") ? in.get("layout").getAsString() : "grid");
            // public is true only when sent and true.
            deck.addProperty("public", in.has("public") && in.get("public").getAsBoolean());
            deck.addProperty("show", true);
            deck.add("sources", in.has("sources") ? in.get("sources") : new JsonArray());
            decks.add(deck);
            return json(200, deck);
        }
        // sources are stored by id and sent as the full source objects
        JsonArray a = new JsonArray();
        for (JsonObject deck : decks) {
            // Each deck is copied before its source ids are replaced with full source objects, so
            // the stored deck keeps its ids. Ids no longer in sources are left out.
            JsonObject out = deck.deepCopy();
            JsonArray full = new JsonArray();
            for (JsonElement id : deck.getAsJsonArray("sources")) {
                JsonObject s = sources.get(id.getAsString());
                if (s != null) {
                    full.add(s);
                }
            }
            out.add("sources", full);
            a.add(out);
        }
        return json(200, a);
    }

    // ---- decks: GET /decks lists the public decks (q a category, filter "_id:$in:<id>:<id>" names
    // them by id instead; page/per_page); the caller's decks by id: POST /decks creates one, PUT /decks/{id} edits it, DELETE removes it;
    // PUT /users/me/decks sets their order and shown flags ([{_id, type, show}]), unlisted decks keep their place after

    private Reply deckById(String method, String id, Map<String, String> q, String body, String me) {
        if (id == null && method.equals("POST")) {
            // POST /decks adds to the caller's own decks.
            return decks(method, me, me, body);
        }
        if (id == null) {
            String filter = q.containsKey("filter") ? q.get("filter") : "";
            List<String> named = null;
            // "_id:$in:a:b" names decks a and b of any user, public or not. Empty names, as from
            // "::", are skipped.
            if (filter.startsWith("_id:$in:")) {
                named = new ArrayList<>();
                for (String one : filter.substring("_id:$in:".length()).split(":")) {
                    if (!one.isEmpty()) {
                        named.add(one);
                    }
                }
            }
            List<JsonElement> found = new ArrayList<>();
            for (List<JsonObject> userDecks : decksByUser.values()) {
                for (JsonObject deck : userDecks) {
                    // Without that filter, a deck is listed when it is public and, if q is
                    // non-empty, its category equals q exactly.
                    boolean wanted = named != null ? named.contains(deck.get("_id").getAsString())
                            : deck.get("public").getAsBoolean()
                            && (!q.containsKey("q") || q.get("q").isEmpty() || q.get("q").equals(deck.get("category").getAsString()));
                    if (wanted) {
                        JsonObject out = deck.deepCopy();
                        JsonArray full = new JsonArray();
                        for (JsonElement sourceId : deck.getAsJsonArray("sources")) {
                            if (sources.containsKey(sourceId.getAsString())) {
                                full.add(sources.get(sourceId.getAsString()));
                            }
                        }
                        out.add("sources", full);
                        found.add(out);
                    }
                }
            }
            int perPage = intOf(q, "per_page", 20);
            // page counts from 1 here: page 2 with per_page 20 skips 20, and page 0 starts at 0
            // through page's clipping.
            return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
        }
        // By id, only the caller's own decks are searched, so another user's deck id gives 404.
        List<JsonObject> decks = decksByUser.get(me);
        for (int i = 0; i < decks.size(); i++) {
            JsonObject deck = decks.get(i);
            if (!deck.get("_id").getAsString().equals(id)) {
                continue;
            }
            if (method.equals("DELETE")) {
                decks.remove(i);
                return ok();
            }
            if (method.equals("PUT")) {
                JsonObject in = parse(body);
                // Only these fields can change. Any method other than PUT or DELETE returns the
                // deck as stored, with source ids rather than objects.
                for (String key : new String[]{"title", "category", "layout", "public", "sources"}) {
                    if (in.has(key)) {
                        deck.add(key, in.get(key));
                    }
                }
            }
            return json(200, deck);
        }
        return message(404, "no such deck");
    }

    private Reply reorderDecks(String me, String body) {
        List<JsonObject> decks = decksByUser.get(me);
        List<JsonObject> ordered = new ArrayList<>();
        // The body is an array of {_id, show}, and decks are placed in its order. An id the user
        // lacks is ignored. A repeated id keeps its first place, and show is taken only from that
        // first entry.
        for (JsonElement e : new JsonParser().parse(body).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            for (JsonObject deck : decks) {
                if (deck.get("_id").getAsString().equals(in.get("_id").getAsString()) && !ordered.contains(deck)) {
                    if (in.has("show")) {
                        deck.add("show", in.get("show"));
                    }
                    ordered.add(deck);
                }
            }
        }
        // Decks the body did not list follow in their previous order: decks A, B, C with body [C]
        // become C, A, B.
        for (JsonObject deck : decks) {
            if (!ordered.contains(deck)) {
                ordered.add(deck);
            }
        }
        // Refilled in place, so decksByUser keeps the same list object.
        decks.clear();
        decks.addAll(ordered);
        return ok();
    }

    private Reply sources(String method, Map<String, String> q, String body, String me) {
        if (method.equals("POST")) {
            // Stores the body as a new source with a fresh id, the caller as owner, and type rss
            // unless one was sent. Any _id or owner in the body is overwritten.
            JsonObject s = parse(body);
            String id = newId();
            s.addProperty("_id", id);
            if (!s.has("type")) {
                s.addProperty("type", "rss");
            }
            s.addProperty("owner", me);
            sources.put(id, s);
            return json(200, s);
        }
        // q carries the category (skip/limit), filter a title substring or filter terms (page/per_page)
        String category = q.get("q");
        String filter = q.containsKey("filter") ? q.get("filter").toLowerCase(Locale.ROOT) : "";
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject s : sources.values()) {
            String cat = s.has("category") ? s.get("category").getAsString() : "";
            String title = s.has("title") ? s.get("title").getAsString().toLowerCase(Locale.ROOT) : "";
            // A filter containing ":$" is read as terms by matchesFilter. Otherwise it is a
            // lowercased title substring, so an empty filter matches every title.
            if ((category == null || category.isEmpty() || category.equals(cat))
                    && (filter.contains(":$") ? matchesFilter(s, filter) : title.contains(filter))) {
                found.add(s);
            }
        }
        // When page is present, page (from 1) and per_page are used; otherwise skip and limit.
        if (q.containsKey("page")) {
            int perPage = intOf(q, "per_page", 20);
            return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
        }
        return page(found, intOf(q, "skip", 0), intOf(q, "limit", 20));
    }

    // ---- source filters the app's lists send: comma-joined "field:$in:a:b" (type, _id) and
    // "categoryScores.<category>:$gt:0" (the source's category)

    private static boolean matchesFilter(JsonObject source, String filter) {
        // Terms are ANDed: each must hold. The caller lowercases the filter, so values and the
        // categoryscores prefix are compared in lower case, and "_id:$in:Local-Feed" matches
        // local-feed.
        for (String term : filter.split(",")) {
            String[] parts = term.split(":");
            // A term without a colon is skipped. A term with any other operator is ignored and
            // never rejects a source.
            if (parts.length < 2) {
                continue;
            }
            if (parts[1].equals("$in")) {
                String field = parts[0].equals("_id") ? "_id" : parts[0];
                String value = source.has(field) ? source.get(field).getAsString().toLowerCase(Locale.ROOT) : "";
                boolean any = false;
                // Any listed value may match: "type:$in:rss:atom" accepts a source of type rss or
                // atom.
                for (int i = 2; i < parts.length; i++) {
                    any |= parts[i].equals(value);
                }
                if (!any) {
                    return false;
                }
            } else if (parts[0].startsWith("categoryscores.") && parts[1].equals("$gt")) {
                String cat = source.has("category") ? source.get("category").getAsString().toLowerCase(Locale.ROOT) : "";
                // Only the category name after "categoryscores." is compared with the source's
                // category; the number after $gt takes no part.
                if (!cat.equals(parts[0].substring("categoryscores.".length()))) {
                    return false;
                }
            }
        }
        return true;
    }

    private Reply sourceDomains(String[] p, int at, Map<String, String> q) {
        // domains are computed from the stored sources' feed hosts
        Map<String, JsonObject> domains = new LinkedHashMap<>();
        for (JsonObject s : sources.values()) {
            String url = s.has("rssUrl") ? s.get("rssUrl").getAsString() : "";
            String host = java.net.URI.create(url.isEmpty() ? "http://unknown" : url).getHost();
            JsonObject d = domains.get(host);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("_id", host);
                d.addProperty("title", host);
                d.addProperty("domain", host);
                d.addProperty("notSafe", false);
                d.add("sources", new JsonArray());
                domains.put(host, d);
            }
            d.getAsJsonArray("sources").add(s);
        }
        String id = seg(p, at);
        // With an id segment, the domain whose host equals it is returned.
        if (id != null) {
            JsonObject d = domains.get(id);
            return d == null ? message(404, "no such domain") : json(200, d);
        }
        String term = q.containsKey("q") ? q.get("q") : "";
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject d : domains.values()) {
            // Otherwise a case-sensitive host substring, paged with page counted from 1.
            if (d.get("domain").getAsString().contains(term)) {
                found.add(d);
            }
        }
        int perPage = intOf(q, "per_page", 20);
        return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
    }

    // ---- comments

    private Reply comments(String method, String[] p, int at, Map<String, String> q, String body, String me) {
        // kind is the segment after comments: a comment id (followed by vote), "resources" or
        // "replies". id is the segment after that.
        String kind = seg(p, at);
        String id = seg(p, at + 1);
        if (kind == null) {
            return message(404, "no comment path");
        }
        if (id != null && "vote".equals(id)) {
            // /comments/{id}/vote
            String commentId = kind;
            if (!comments.containsKey(commentId)) {
                return message(404, "no such comment");
            }
            Map<String, String> v = votes.get(commentId);
            if (method.equals("DELETE")) {
                v.remove(me);
            } else {
                String type = q.get("type");
                // upvote or downvote replaces the caller's earlier vote. DELETE removes it, and
                // removing a vote never cast still succeeds.
                if (!"upvote".equals(type) && !"downvote".equals(type)) {
                    return message(400, "unknown vote type");
                }
                v.put(me, type);
            }
            return ok();
        }
        boolean replies = kind.equals("replies");
        if (!replies && !kind.equals("resources")) {
            return message(404, "no comment path");
        }
        // /comments/replies/{cid} needs an existing comment, while /comments/resources/{rid}
        // accepts any id, whether a resource is known or not.
        if (replies && !comments.containsKey(id)) {
            return message(404, "no such comment");
        }
        if (method.equals("POST")) {
            JsonObject in = parse(body);
            // The text is trimmed, and blank or missing text is refused.
            String text = in.has("text") ? in.get("text").getAsString().trim() : "";
            if (text.isEmpty()) {
                return message(400, "empty comment");
            }
            JsonObject c = new JsonObject();
            String cid = newId();
            c.addProperty("id", cid);
            c.addProperty("text", text);
            c.addProperty("parentId", id);
            // A reply takes its parent's resourceId, so at any depth every comment points at the
            // resource.
            c.addProperty("resourceId", replies ? comments.get(id).get("resourceId").getAsString() : id);
            if (in.has("reactionType")) {
                c.add("reactionType", in.get("reactionType"));
            }
            // positionMs defaults to 0, so comments posted without a position all fall in timeline
            // index 0.
            c.addProperty("positionMs", in.has("positionMs") ? in.get("positionMs").getAsLong() : 0L);
            c.addProperty("userId", me);
            c.addProperty("createdTs", now());
            c.add("replyIds", new JsonArray());
            comments.put(cid, c);
            // Each comment gets its empty vote map here, which commentOut relies on.
            votes.put(cid, new LinkedHashMap<String, String>());
            if (replies) {
                JsonObject parent = comments.get(id);
                parent.getAsJsonArray("replyIds").add(cid);
                String author = parent.get("userId").getAsString();
                // Replying to your own comment makes no event. Otherwise the parent's author gets
                // a comment event naming the caller.
                if (!author.equals(me)) {
                    JsonObject data = new JsonObject();
                    data.add("comment", commentOut(c, me));
                    data.add("resource", eventResource(c.get("resourceId").getAsString()));
                    addEvent(author, "comment", me, data);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("id", cid);
            return json(200, o);
        }
        // first level: comments whose parent is id, newest first; replyLevels levels of replies below
        List<String> first = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("parentId").getAsString().equals(id)) {
                // Inserting at the front reverses the map's insertion order, so the newest comment
                // comes first.
                first.add(0, c.get("id").getAsString());
            }
        }
        int skip = intOf(q, "skip", 0);
        int limit = intOf(q, "limit", 20);
        JsonArray firstIds = new JsonArray();
        JsonObject byId = new JsonObject();
        // skip and limit page only the first level. X-Total-Count counts first-level comments, not
        // replies.
        for (int i = skip; i < first.size() && firstIds.size() < limit; i++) {
            firstIds.add(first.get(i));
            // replyLevels 0 adds only first-level comments, 1 adds their direct replies, 2 their
            // replies too, all into one commentsById map.
            addWithReplies(first.get(i), intOf(q, "replyLevels", 0), byId, me);
        }
        JsonObject o = new JsonObject();
        o.add("firstLevelIds", firstIds);
        o.add("commentsById", byId);
        o.addProperty("parentId", id);
        Reply r = json(200, o);
        r.headers.put("X-Total-Count", Integer.toString(first.size()));
        return r;
    }

    /** The older list of a resource's first-level comments, as the ApiRequestBuilder handlers read it. */
    private Reply olderComments(String resourceId, Map<String, String> q) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            // First level only: a reply's parentId is a comment id, not the resource id.
            if (c.get("parentId").getAsString().equals(resourceId)) {
                String uid = c.get("userId").getAsString();
                JsonObject user = new JsonObject();
                user.addProperty("_id", uid);
                user.add("username", users.get(uid).get("username"));
                user.add("achievements", users.get(uid).get("achievements"));
                JsonObject o = new JsonObject();
                o.add("_id", c.get("id"));
                // Converted to seconds: createdTs 12345678 ms gives 12345.
                o.addProperty("created_ts", c.get("createdTs").getAsLong() / 1000);
                // the comment as CommentsInteractor reads it: payload.message, emoji and position (ms)
                JsonObject payload = new JsonObject();
                payload.add("message", c.get("text"));
                if (c.has("reactionType")) {
                    payload.add("emoji", c.get("reactionType"));
                }
                payload.add("position", c.get("positionMs"));
                o.add("payload", payload);
                o.add("user", user);
                // Front insertion puts the newest first.
                found.add(0, o);
            }
        }
        // List.sort is stable, so comments at the same position keep their newest-first order.
        if ("payload.position".equals(q.get("sort"))) {
            // by their time on the video, as CommentsInteractor asks
            found.sort(Comparator.comparingLong(o -> o.getAsJsonObject().getAsJsonObject("payload").get("position").getAsLong()));
        }
        // With page it counts from 0 here (page 1 with per_page 20 skips 20); without page, skip
        // and limit are used.
        if (q.containsKey("page")) {
            int perPage = intOf(q, "per_page", 20);
            return page(found, intOf(q, "page", 0) * perPage, perPage);
        }
        return page(found, intOf(q, "skip", 0), intOf(q, "limit", 20));
    }

    /** A resource's first-level comments counted per interval (ms) of their position: [{index, count}], by index. */
    private Reply timeline(String resourceId, int interval) {
        // A TreeMap keeps indexes ascending. Intervals with no comment are absent rather than
        // counted as 0.
        Map<Long, Integer> counts = new java.util.TreeMap<>();
        for (JsonObject c : comments.values()) {
            if (c.get("parentId").getAsString().equals(resourceId)) {
                // positionMs 1250 with interval 500 gives index 2. An interval of 0 throws
                // ArithmeticException when any comment matches, and handle answers 400.
                counts.merge(c.get("positionMs").getAsLong() / interval, 1, Integer::sum);
            }
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("index", e.getKey());
            o.addProperty("count", e.getValue());
            a.add(o);
        }
        return json(200, a);
    }

    private void addWithReplies(String cid, int levels, JsonObject byId, String me) {
        JsonObject c = comments.get(cid);
        byId.add(cid, commentOut(c, me));
        // Recurses through replyIds with one level fewer each step: levels 2 includes replies and
        // replies to them.
        if (levels > 0) {
            for (JsonElement r : c.getAsJsonArray("replyIds")) {
                addWithReplies(r.getAsString(), levels - 1, byId, me);
            }
        }
    }

    private JsonObject commentOut(JsonObject c, String me) {
        JsonObject o = new JsonObject();
        String cid = c.get("id").getAsString();
        o.addProperty("id", cid);
        o.addProperty("text", c.get("text").getAsString());
        o.addProperty("parentId", c.get("parentId").getAsString());
        if (c.has("reactionType")) {
            o.add("reactionType", c.get("reactionType"));
        }
        o.add("user", userData(c.get("userId").getAsString()));
        // in seconds, as TypeConverters reads a comment's time
        o.addProperty("createdTs", c.get("createdTs").getAsLong() / 1000);
        JsonArray replyIds = c.getAsJsonArray("replyIds");
        o.addProperty("replyCount", replyIds.size());
        o.add("replyIds", replyIds.deepCopy());
        int score = 0;
        // Upvotes minus downvotes: two up and one down gives 1.
        for (String v : votes.get(cid).values()) {
            score += "upvote".equals(v) ? 1 : -1;
        }
        o.addProperty("score", score);
        JsonObject social = new JsonObject();
        // JSON null when the caller has not voted, so the written socialData then has no myVote.
        social.addProperty("myVote", votes.get(cid).get(me));
        o.add("socialData", social);
        return o;
    }

    // ---- events

    private void addEvent(String owner, String type, String creator, JsonObject data) {
        JsonObject e = new JsonObject();
        e.addProperty("id", newId());
        e.addProperty("type", type);
        // creator is the short user form of whoever caused the event. data is stored as given, and
        // isRead starts false.
        e.add("creator", userData(creator));
        e.addProperty("createdTs", now());
        e.add("data", data);
        e.addProperty("isRead", false);
        List<JsonObject> list = events.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            events.put(owner, list);
        }
        list.add(0, e);
    }

    /** The resource an event is about, as the inbox reads it: id, title, previewUrl, type, createdTs and data (url); null if unknown. */
    private JsonObject eventResource(String id) {
        JsonObject r = resources.get(id);
        if (r == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String key : new String[]{"title", "previewUrl", "type", "createdTs", "data"}) {
            if (r.has(key)) {
                o.add(key, r.get(key));
            }
        }
        return o;
    }

    private Reply events(String method, String[] p, int at, Map<String, String> q, String me) {
        // A user with no events gets an empty list that is not stored.
        List<JsonObject> mine = events.containsKey(me) ? events.get(me) : new ArrayList<JsonObject>();
        String id = seg(p, at);
        if (id == null) {
            // Paged by skip and limit. The copy only widens the element type for page.
            return page(new ArrayList<JsonElement>(mine), intOf(q, "skip", 0), intOf(q, "limit", 20));
        }
        // events/mark/all marks every one of the caller's events read.
        if (id.equals("mark") && "all".equals(seg(p, at + 1))) {
            for (JsonObject e : mine) {
                e.addProperty("isRead", true);
            }
            return ok();
        }
        for (JsonObject e : mine) {
            if (e.get("id").getAsString().equals(id)) {
                // events/{id}/mark marks one event read and events/{id} returns it. Only the
                // caller's own events are searched, so another user's event id gives 404.
                if ("mark".equals(seg(p, at + 1))) {
                    e.addProperty("isRead", true);
                    return ok();
                }
                return json(200, e);
            }
        }
        return message(404, "no such event");
    }

    // ---- resources, tags, reactions

    private Reply resources(String method, String[] p, int at, Map<String, String> q, String body, String me) {
        // For /resources/{id}/comments, POST adds a first-level comment and GET lists them in the
        // older shape.
        if ("comments".equals(seg(p, at + 1)) && seg(p, at + 2) == null) {
            if (method.equals("POST")) {
                // a comment on a video's timeline: the resource's payload with message, emoji and position (ms)
                JsonObject in = parse(body);
                JsonObject comment = new JsonObject();
                comment.add("text", in.get("message"));
                if (in.has("emoji")) {
                    comment.add("reactionType", in.get("emoji"));
                }
                if (in.has("position")) {
                    comment.add("positionMs", in.get("position"));
                }
                // message, emoji and position are renamed to the fields comments() reads, and the
                // call is rebuilt as /comments/resources/{id}. The same rules therefore apply:
                // non-empty text, a vote map, and newest-first listing.
                return comments(method, new String[]{"resources", seg(p, at)}, 0, q, comment.toString(), me);
            }
            return olderComments(seg(p, at), q);
        }
        if ("comments".equals(seg(p, at + 1)) && "timeline".equals(seg(p, at + 2))) {
            // The interval defaults to 500 ms.
            return timeline(seg(p, at), intOf(q, "interval", 500));
        }
        if ("reacted-by".equals(seg(p, at)) && method.equals("GET")) {
            // /resources/reacted-by/{user}, or .../me for the caller.
            return reactedBy("me".equals(seg(p, at + 1)) ? me : seg(p, at + 1), q);
        }
        if ("share".equals(seg(p, at + 1)) && method.equals("POST")) {
            // the shared resource is the payload the app sends (ResourceModel.payload), under the share
            // id it chose, or a new one for a postponed share
            JsonObject in = parse(body);
            String shareId = in.has("id") ? in.get("id").getAsString() : newId();
            JsonObject shared = in.has("resource") ? in.getAsJsonObject("resource").deepCopy() : new JsonObject();
            String rid = seg(p, at);
            // The path's resource id overwrites any _id in the payload.
            shared.addProperty("_id", rid);
            if (resources.containsKey(rid)) {
                // an article is "text" here, as in the lists
                shared.addProperty("type", "video".equals(resources.get(rid).get("type").getAsString()) ? "video" : "text");
            } else {
                // only a video payload carries a duration
                shared.addProperty("type", shared.has("duration") ? "video" : "text");
            }
            shareItems.put(shareId, shared);
            // A share without a url is still stored. /v/{shareId} then redirects only if the share
            // id is also a resource whose data has a url.
            if (shared.has("url")) {
                shares.put(shareId, shared.get("url").getAsString());
            }
            JsonObject link = new JsonObject();
            link.addProperty("url", base + "/v/" + shareId);
            return json(200, link);
        }
        if ("stop-watch".equals(seg(p, at + 1)) && method.equals("POST")) {
            // a view of a resource, sent with its payload; the first one makes the resource known (or
            // fills in one known only by its id)
            String rid = seg(p, at);
            JsonObject in = parse(body);
            JsonObject r = resources.get(rid);
            if (r == null || !r.has("title")) {
                r = new JsonObject();
                r.addProperty("id", rid);
                // title and icon are taken as sent, and a missing one is stored as JSON null. A
                // duration in the body marks a video.
                r.add("title", in.get("title"));
                r.add("previewUrl", in.get("icon"));
                r.addProperty("type", in.has("duration") ? "video" : "article");
                r.add("data", in);
                r.addProperty("createdTs", now());
                r.addProperty("views", 0);
                resources.put(rid, r);
            } else if (in.has("title") && in.has("url")
                    && r.get("title").equals(new JsonPrimitive(String.valueOf(java.net.URI.create(in.get("url").getAsString()).getHost())))) {
                // a page created before it loaded is held under its host; its view names it
                r.add("title", in.get("title"));
            }
            // views counts every stop-watch call, repeats included, while viewers lists each user
            // once. dive counts connections from viewers.
            r.addProperty("views", r.get("views").getAsInt() + 1);
            if (!r.has("viewers")) {
                r.add("viewers", new JsonArray());
            }
            if (!r.getAsJsonArray("viewers").contains(new JsonPrimitive(me))) {
                r.getAsJsonArray("viewers").add(me);
            }
            return ok();
        }
        if (method.equals("POST")) {
            JsonObject in = parse(body);
            // The resource comes in the body. For a known id the stored object is left unchanged,
            // so the first write wins. The id is echoed as the message of a success reply.
            if (!in.has("id") || in.get("id").getAsString().isEmpty()) {
                return message(400, "resource id missing");
            }
            String id = in.get("id").getAsString();
            if (!resources.containsKey(id)) {
                in.addProperty("createdTs", now());
                in.addProperty("views", 0);
                resources.put(id, in);
            }
            return message(200, id);
        }
        String id = seg(p, at);
        JsonObject r = id == null ? null : resources.get(id);
        if (r == null) {
            return message(404, "no such resource");
        }
        // A GET counts as a view too, so each read raises viewCount by one.
        r.addProperty("views", r.get("views").getAsInt() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("title", r.get("title"));
        // An absent or null previewUrl is sent as an empty string.
        o.addProperty("previewUrl", r.has("previewUrl") && !r.get("previewUrl").isJsonNull() ? r.get("previewUrl").getAsString() : "");
        o.add("type", r.get("type"));
        o.addProperty("isNotSafe", false);
        o.addProperty("createdTs", r.get("createdTs").getAsLong());
        o.add("data", r.get("data"));
        Map<String, String> rs = reactions.containsKey(id) ? reactions.get(id) : new LinkedHashMap<String, String>();
        JsonObject counts = new JsonObject();
        for (String t : rs.values()) {
            // Reaction counts per type: users reacting like, like and love give {like: 2, love:
            // 1}.
            counts.addProperty(t, counts.has(t) ? counts.get(t).getAsInt() + 1 : 1);
        }
        JsonArray last = new JsonArray();
        int commentCount = 0;
        for (JsonObject c : comments.values()) {
            // commentCount includes replies, since they share the resourceId. lastComments lists
            // only first-level comments, in storage order.
            if (c.get("resourceId").getAsString().equals(id)) {
                commentCount++;
                if (c.get("parentId").getAsString().equals(id)) {
                    last.add(commentOut(c, me));
                }
            }
        }
        JsonObject stats = new JsonObject();
        stats.add("reactions", counts);
        stats.addProperty("reactionCount", rs.size());
        stats.addProperty("viewCount", r.get("views").getAsInt());
        stats.addProperty("commentCount", commentCount);
        o.add("stats", stats);
        JsonObject social = new JsonObject();
        social.add("lastComments", last);
        social.addProperty("myReaction", rs.get(me));
        JsonArray myTags = new JsonArray();
        // myTags lists each of the caller's tags whose list includes this resource.
        Map<String, List<String>> t = tags.get(me);
        if (t != null) {
            for (Map.Entry<String, List<String>> e : t.entrySet()) {
                if (e.getValue().contains(id)) {
                    myTags.add(e.getKey());
                }
            }
        }
        social.add("myTags", myTags);
        o.add("socialData", social);
        return json(200, o);
    }

    /** The older feed: the stored resources, newest first, with their counts and latest comment. */
    private Reply feed(Map<String, String> q, String me) {
        List<JsonElement> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : resources.entrySet()) {
            String id = e.getKey();
            JsonObject r = e.getValue();
            // A missing or non-object data is treated as empty.
            JsonObject data = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : new JsonObject();
            Map<String, String> rs = reactions.containsKey(id) ? reactions.get(id) : new LinkedHashMap<String, String>();
            JsonObject o = listed(id, r, data);
            o.addProperty("reactionCount", rs.size());
            if (rs.containsKey(me)) {
                o.addProperty("myReaction", rs.get(me));
            }
            if (data.has("durationMs") && !data.get("durationMs").isJsonNull()) {
                // Converted to seconds: durationMs 95400 gives 95.
                o.addProperty("duration", data.get("durationMs").getAsLong() / 1000);
            }
            int commentCount = 0;
            JsonObject last = null;
            // Scans every comment in storage order. The last match, the most recent at any level,
            // becomes lastComment.
            for (JsonObject c : comments.values()) {
                if (c.get("resourceId").getAsString().equals(id)) {
                    commentCount++;
                    String uid = c.get("userId").getAsString();
                    JsonObject user = new JsonObject();
                    user.addProperty("_id", uid);
                    user.add("username", users.get(uid).get("username"));
                    JsonObject payload = new JsonObject();
                    payload.add("message", c.get("text"));
                    last = new JsonObject();
                    last.add("user", user);
                    last.add("payload", payload);
                }
            }
            o.addProperty("commentCount", commentCount);
            if (last != null) {
                o.add("lastComment", last);
            }
            List<String> bookmarks = tags.containsKey(me) ? tags.get(me).get("save") : null;
            o.addProperty("isBookmarkedByMe", bookmarks != null && bookmarks.contains(id));
            // Front insertion over resources in insertion order puts the most recently stored
            // first. page counts from 1.
            found.add(0, o);
        }
        int perPage = intOf(q, "per_page", 20);
        return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
    }

    /** A resource as the feed and bookmark lists show it: its fields and the url, author and description of its data. */
    private static JsonObject listed(String id, JsonObject r, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.add("title", r.get("title"));
        // this (v2) list calls an article "text", as ResourceModelParser reads it
        o.addProperty("type", "video".equals(r.get("type").getAsString()) ? "video" : "text");
        if (r.has("previewUrl")) {
            o.add("icon", r.get("previewUrl"));
        }
        o.addProperty("created_ts", r.get("createdTs").getAsLong() / 1000);
        o.addProperty("viewCount", r.get("views").getAsInt());
        for (String key : new String[]{"url", "author", "description"}) {
            if (data.has(key)) {
                o.add(key, data.get(key));
            }
        }
        return o;
    }

    /**
     * The resources the user reacted to, last first, each with its reaction (type, user); filter
     * "reaction.type:$in:<type>:<type>..." keeps those types. Paged by page (from 1)/per_page.
     */
    private Reply reactedBy(String uid, Map<String, String> q) {
        // The appended ':' bounds every type with colons: "reaction.type:$in:like:love" becomes
        // "...:like:love:", and type like matches ":like:".
        String filter = q.containsKey("filter") ? q.get("filter") + ":" : "";
        List<JsonElement> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : reactions.entrySet()) {
            String type = e.getValue().get(uid);
            if (type != null && (filter.isEmpty() || filter.contains(":" + type + ":"))) {
                // Every reacted resource is known, because reaction() makes it known before
                // storing a reaction.
                JsonObject r = resources.get(e.getKey());
                JsonObject data = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : new JsonObject();
                JsonObject o = listed(e.getKey(), r, data);
                JsonObject user = new JsonObject();
                user.addProperty("_id", uid);
                user.add("username", users.get(uid).get("username"));
                JsonObject reaction = new JsonObject();
                reaction.addProperty("type", type);
                reaction.add("user", user);
                o.add("reaction", reaction);
                // Resources whose reaction map was created most recently come first. Changing a
                // reaction does not move a resource, since LinkedHashMap keeps insertion order.
                found.add(0, o);
            }
        }
        int perPage = intOf(q, "per_page", 20);
        return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
    }

    /** The resources the user tagged "save", last saved first, paged by page (from 1)/per_page. */
    private Reply bookmarks(Map<String, String> q, String me) {
        // The save list in save order, reversed below so the last saved comes first. Removing and
        // saving again moves an item to the end of the list, and so to the front of the reply.
        List<String> saved = tags.containsKey(me) && tags.get(me).containsKey("save") ? tags.get(me).get("save") : new ArrayList<String>();
        List<JsonElement> found = new ArrayList<>();
        for (String id : saved) {
            // Each saved id is a known resource, because tag() makes it known before adding it.
            JsonObject r = resources.get(id);
            JsonObject data = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : new JsonObject();
            JsonObject o = listed(id, r, data);
            o.addProperty("isBookmarkedByMe", true);
            found.add(0, o);
        }
        int perPage = intOf(q, "per_page", 20);
        return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
    }

    // ---- dive: the resources a filter names ("_id:<id>" or "_id:$in:<id>:<id>...") or tags ("metaTags:$in:<tag>:<tag>...",
    // one of them among the meta tags sent with a view or with the resource), in the feed's item shape;
    // a query (q) keeps those whose title holds it; with neither, all of them. Each item counts its connections
    // (totalConnectionCount: the users who viewed it, the asker aside; asked without a session, all of them)
    // and lists up to connectionLimit of them (none unless asked)

    private Reply dive(Map<String, String> q, String me) {
        String filter = q.containsKey("filter") ? q.get("filter") : "";
        List<String> ids = new ArrayList<>();
        if (filter.startsWith("_id:$in:")) {
            // The query was already URL-decoded once, so these ids are decoded again. An id
            // containing ':' can survive the split only when sent doubly encoded: youku%253A1 in
            // the raw query ends as youku:1.
            for (String id : filter.substring(8).split(":")) {
                ids.add(decode(id));
            }
        } else if (filter.startsWith("_id:")) {
            // A single "_id:x" keeps everything after "_id:", colons included.
            ids.add(filter.substring(4));
        }
        // "metaTags:$in:a:b" gives tags a and b. Any other filter leaves tags null, which accepts
        // every item.
        String[] tags = filter.startsWith("metaTags:$in:") ? filter.substring(13).split(":") : null;
        String query = q.containsKey("q") ? q.get("q").trim().toLowerCase(Locale.ROOT) : "";
        Map<String, String> all = new LinkedHashMap<>();
        // Gets all candidates from feed() with per_page equal to the resource count, so one page
        // holds them all, newest first, with the caller's flags. The reply body is then parsed
        // back into JSON.
        all.put("per_page", Integer.toString(resources.size()));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement item : new JsonParser().parse(new String(feed(all, me).body, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonElement t = item.getAsJsonObject().get("title");
            String title = t == null || t.isJsonNull() ? "" : t.getAsString().toLowerCase(Locale.ROOT);
            JsonObject r = resources.get(item.getAsJsonObject().get("_id").getAsString());
            JsonObject data = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : new JsonObject();
            boolean tagged = tags == null;
            for (String tag : tags == null ? new String[0] : tags) {
                for (String key : new String[]{"metaTags", "videoMetatags"}) {
                    // An item passes when any one of the tags is in its data's metaTags or
                    // videoMetatags array.
                    tagged |= data.has(key) && data.get(key).isJsonArray() && data.getAsJsonArray(key).contains(new JsonPrimitive(tag));
                }
            }
            // ids, query and tags must all hold; an empty ids list or an empty query does not
            // restrict.
            if ((ids.isEmpty() || ids.contains(item.getAsJsonObject().get("_id").getAsString()))
                    && (query.isEmpty() || title.contains(query)) && tagged) {
                JsonArray connections = new JsonArray();
                int total = 0;
                for (JsonElement viewer : r.has("viewers") ? r.getAsJsonArray("viewers") : new JsonArray()) {
                    // total counts every viewer except the caller, but only the first
                    // connectionLimit (default 0) are listed: viewers A, B, C with limit 2 give
                    // total 3 and two connections.
                    if (!viewer.getAsString().equals(me) && total++ < intOf(q, "connectionLimit", 0)) {
                        JsonObject user = new JsonObject();
                        user.add("_id", viewer);
                        user.add("username", users.get(viewer.getAsString()).get("username"));
                        connections.add(user);
                    }
                }
                item.getAsJsonObject().addProperty("totalConnectionCount", total);
                item.getAsJsonObject().add("connections", connections);
                found.add(item);
            }
        }
        int perPage = intOf(q, "per_page", 20);
        return page(found, (intOf(q, "page", 1) - 1) * perPage, perPage);
    }

    /**
     * A resource the app reacts to or saves before it reported a view of it (a card of a deck) becomes known
     * from what the app sends, its id; when that id is the app's id of an item of the feed this server serves
     * ("article:" and the MD5 of its link without the scheme), it takes that item's title, link and text.
     */
    private void knowResource(String rid) {
        // A known id returns at once, so its stored fields are kept.
        if (resources.containsKey(rid)) {
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", rid);
        // Ids with one of these prefixes become videos; all others become articles.
        r.addProperty("type", rid.matches("(youtube|youku|facebook|vimeo):.*") ? "video" : "article");
        JsonObject data = new JsonObject();
        for (String[] page : PAGES) {
            String url = base + "/pages/" + page[0] + ".html";
            if (rid.equals("article:" + md5(url.replaceFirst("^http://", "")))) {
                r.addProperty("title", page[1]);
                data.addProperty("url", url);
                data.addProperty("description", page[2]);
            }
        }
        r.add("data", data);
        r.addProperty("createdTs", now());
        r.addProperty("views", 0);
        resources.put(rid, r);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte, 32 characters in all.
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply tag(String method, String tagId, String resourceId, String me) {
        // Adding a tag first makes the resource known, so a card never viewed can be saved. DELETE
        // creates nothing, and deleting from an unknown resource gives 404.
        if (tagId != null && resourceId != null && !method.equals("DELETE")) {
            knowResource(resourceId);
        }
        if (tagId == null || resourceId == null || !resources.containsKey(resourceId)) {
            return message(404, "no such resource");
        }
        Map<String, List<String>> t = tags.get(me);
        if (t == null) {
            t = new LinkedHashMap<>();
            tags.put(me, t);
        }
        // Per-user tag lists are made on demand. Adding twice keeps one entry, and a DELETE of an
        // absent entry still succeeds.
        List<String> list = t.get(tagId);
        if (list == null) {
            list = new ArrayList<>();
            t.put(tagId, list);
        }
        if (method.equals("DELETE")) {
            list.remove(resourceId);
        } else if (!list.contains(resourceId)) {
            list.add(resourceId);
        }
        return ok();
    }

    private Reply reaction(String method, String resourceId, String body, String me) {
        // As in tag(): only a non-DELETE call makes the resource known.
        if (resourceId != null && !method.equals("DELETE")) {
            knowResource(resourceId);
        }
        if (resourceId == null || !resources.containsKey(resourceId)) {
            return message(404, "no such resource");
        }
        Map<String, String> rs = reactions.get(resourceId);
        if (rs == null) {
            rs = new LinkedHashMap<>();
            reactions.put(resourceId, rs);
        }
        if (method.equals("DELETE")) {
            rs.remove(me);
            return ok();
        }
        // reactionType is required for anything but DELETE, and the new type replaces the caller's
        // earlier one.
        String type = parse(body).get("reactionType").getAsString();
        rs.put(me, type);
        // the users who commented on the resource hear of the reaction
        List<String> told = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            String author = c.get("userId").getAsString();
            // Each commenter other than the caller gets one reaction event per call, however many
            // comments they left. Reacting again sends them another event.
            if (c.get("resourceId").getAsString().equals(resourceId) && !author.equals(me) && !told.contains(author)) {
                told.add(author);
                JsonObject data = new JsonObject();
                data.addProperty("reactionType", type);
                data.add("resource", eventResource(resourceId));
                addEvent(author, "reaction", me, data);
            }
        }
        return ok();
    }

    // ---- crawler cache and shares

    private Reply cache(String method, String[] p, String body) {
        // p is the route's path, so p[1] is the id in /sources/{id}.
        String id = seg(p, 1);
        if (id == null) {
            return message(404, "no source id");
        }
        if (method.equals("POST")) {
            // Stores any JSON body, replacing the previous one for that id.
            caches.put(id, new JsonParser().parse(body));
            return ok();
        }
        // An unknown id answers {posts: []} rather than 404.
        JsonElement c = caches.get(id);
        if (c == null) {
            JsonObject empty = new JsonObject();
            empty.add("posts", new JsonArray());
            c = empty;
        }
        return json(200, c);
    }

    private Reply share(String[] p) {
        String id = seg(p, 1);
        String target = id == null ? null : shares.get(id);
        // A stored share link takes precedence. Only when none exists is the id tried as a
        // resource whose data has a url.
        if (target == null && id != null && resources.containsKey(id)) {
            JsonElement data = resources.get(id).get("data");
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("url")) {
                target = data.getAsJsonObject().get("url").getAsString();
            }
        }
        if (target == null) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
        }
        Reply r = new Reply(302, "text/html; charset=utf-8", "<html><body><a href=\"" + target + "\">" + target + "</a></body></html>");
        // Answered with 302, and the Location header carries the target.
        r.headers.put("Location", target);
        return r;
    }

    // ---- served corpus: pages, feed, search, suggestions

    private Reply page(String[] p) {
        // "bread.html" and "bread" both name page bread. "bread.svg" is its 320x180 preview image,
        // which image search links as ou.
        String name = seg(p, 1) == null ? "" : seg(p, 1).replace(".html", "");
        for (String[] page : PAGES) {
            if ((page[0] + ".svg").equals(name)) {
                return new Reply(200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"180\">"
                        + "<rect width=\"320\" height=\"180\" fill=\"#dde\"/><text x=\"16\" y=\"96\">" + page[1] + "</text></svg>");
            }
            if (page[0].equals(name)) {
                // Each page links the RSS feed both as an alternate link in its head and as a
                // relative link in its body.
                return new Reply(200, "text/html; charset=utf-8", "<html><head><title>" + page[1] + "</title>"
                        + "<link rel=\"alternate\" type=\"application/rss+xml\" href=\"/feed.rss\">"
                        + "<meta name=\"description\" content=\"" + page[2] + "\"></head><body><h1>" + page[1]
                        + "</h1><p>" + page[2] + "</p><a href=\"../feed.rss\">RSS</a></body></html>");
            }
        }
        return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
    }

    private Reply rss() {
        // An RSS 2.0 channel of the five pages, each with link and guid set to the page URL.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>Local pages</title><link>" + base + "/pages/</link><description>The pages this server serves</description>");
        for (String[] page : PAGES) {
            sb.append("<item><title>").append(page[1]).append("</title><link>").append(base).append("/pages/")
                    .append(page[0]).append(".html</link><guid>").append(base).append("/pages/").append(page[0])
                    .append(".html</guid><description>").append(page[2]).append("</description></item>");
        }
        return new Reply(200, "application/rss+xml; charset=utf-8", sb.append("</channel></rss>").toString());
    }

    /** Pages whose title or text holds every word of the query. */
    private List<String[]> matches(String query) {
        List<String[]> found = new ArrayList<>();
        // The query is trimmed and split on whitespace, and every word must be a substring: "bread
        // salt" matches only bread. An empty query gives one empty word, which every page
        // contains.
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String[] page : PAGES) {
            String text = (page[1] + " " + page[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                found.add(page);
            }
        }
        return found;
    }

    private Reply search(Map<String, String> q) {
        List<String[]> found = matches(q.containsKey("q") ? q.get("q") : "");
        // tbm picks the layout: isch gives image results with metadata JSON, vid gives video-style
        // results, and anything else gives web results.
        String tbm = q.get("tbm");
        int start = intOf(q, "start", 0);
        int num = intOf(q, "num", 10);
        StringBuilder sb = new StringBuilder("<html><body><div id=\"search\">");
        // start and num page the matches: start 3 and num 10 over 5 matches show the fourth and
        // fifth.
        for (int i = start; i < found.size() && i < start + num; i++) {
            String[] page = found.get(i);
            String url = base + "/pages/" + page[0] + ".html";
            if ("isch".equals(tbm)) {
                JsonObject meta = new JsonObject();
                meta.addProperty("id", page[0]);
                meta.addProperty("ou", base + "/pages/" + page[0] + ".svg");
                meta.addProperty("pt", page[1]);
                meta.addProperty("rh", page[2]);
                meta.addProperty("ru", url);
                // The metadata is escaped so it can stand as text inside the div.
                sb.append("<div class=\"ivg-i\"><div class=\"rg_meta\">").append(escape(meta.toString())).append("</div></div>");
            } else if ("vid".equals(tbm)) {
                sb.append("<div class=\"rc\"><div class=\"r\"><a href=\"").append(url).append("\"><h3 class=\"LC20lb\">")
                        .append(page[1]).append("</h3></a></div><div class=\"slp\">Local pages - ").append(page[0])
                        .append("</div><span class=\"st\">").append(page[2]).append("</span></div>");
            } else {
                sb.append("<div class=\"rc\"><h3 class=\"r\"><a href=\"").append(url).append("\">").append(page[1])
                        .append("</a></h3><span class=\"st\">").append(page[2]).append("</span></div>");
            }
        }
        return new Reply(200, "text/html; charset=utf-8", sb.append("</div></body></html>").toString());
    }

    private static String escape(String s) {
        // '&' is replaced first, so the entities made for '<' and '>' are not escaped a second
        // time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** ["q", [words of the corpus that start with the query's last word, completing the query]] */
    private Reply suggestions(Map<String, String> q) {
        String query = q.containsKey("q") ? q.get("q") : "";
        // cut is just past the last space, or 0 without one: "baking br" gives cut 7 and prefix
        // "br".
        int cut = query.lastIndexOf(' ') + 1;
        String prefix = query.substring(cut).toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (String[] page : PAGES) {
            // Words are runs of a-z in the lowercased corpus, so digits and punctuation split
            // words.
            for (String w : (page[1] + " " + page[2]).toLowerCase(Locale.ROOT).split("[^a-z]+")) {
                // Each suggestion is the query up to cut plus a completed word: "baking br" yields
                // "baking bread" and then "baking brakes".
                String s = query.substring(0, cut) + w;
                // An empty last word (empty query or trailing space) suggests nothing. Each
                // suggestion appears once, in corpus order.
                if (!prefix.isEmpty() && w.startsWith(prefix) && !words.contains(s)) {
                    words.add(s);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (String w : words) {
            list.add(w);
        }
        JsonArray o = new JsonArray();
        // The answer is [query, [suggestions]], with the query echoed as sent.
        o.add(query);
        o.add(list);
        return json(200, o);
    }
}
