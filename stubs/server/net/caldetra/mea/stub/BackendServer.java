// Stand-in for the app's backend, which cannot be reached here: a small HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) with the calls of the app's api. Its state lives
// in memory, seeded from seed.json beside this file; every answer is computed from that state
// and the request. Tests and AppStart start it on a free port; `main` runs it alone.
package net.caldetra.mea.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer implements AutoCloseable {

    public static final String SESSION_HEADER = "X-Session-Identifier";
    /** The app's link scheme: the backend's links back into the app use it. */
    public static final String APP_SCHEME = "net.caldetra.mea.iicagm";

    /** One request as the handlers see it. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final JsonElement json;
        public final String session;
        final Matcher match;

        Req(String method, String path, Map<String, String> query, Map<String, String> form, JsonElement json, String session, Matcher match) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.json = json;
            this.session = session;
            this.match = match;
        }

        public String param(int group) {
            return match.group(group);
        }

        public JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    /** One answer: a status and a JSON body. */
    public static final class Res {
        final int status;
        final JsonElement body;
        byte[] raw;
        String type = "application/json; charset=utf-8";
        String location;

        Res(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Res handle(Req req);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    final Gson gson = new Gson();
    JsonObject seed;
    /** users by user name */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** session identifier -> user name */
    final Map<String, String> sessions = new HashMap<>();
    /** refresh token -> user name */
    final Map<String, String> refreshTokens = new HashMap<>();
    /** push token -> registration */
    final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    final List<String> log = new ArrayList<>();
    /** setup token -> {type, username, used} */
    final Map<String, JsonObject> setupTokens = new HashMap<>();
    /** the mails the backend would send: {to, subject, link} */
    final List<JsonObject> mails = new ArrayList<>();
    /** Answers wait this long, as over a slow network. */
    public volatile long delayMs;
    /** Connections are closed without an answer, as when the network is gone. */
    public volatile boolean dropConnections;

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        reset();
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend replacement at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- routes ----

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void addRoutes() {
        route("POST", "/session/recover", this::recoverSession);
        route("POST", "/user/register", this::register);
        route("POST", "/user/login", this::login);
        route("POST", "/user/logout", this::logout);
        route("GET", "/user/profile", this::getProfile);
        route("POST", "/user/token/validate", this::validateToken);
        route("GET", "/authenticate/request/(\\d+)/android", this::samlPage);
        route("POST", "/authenticate/response/(\\d+)", this::samlResponse);
        route("GET", "/conventions", this::conventions);
        route("GET", "/versions", this::versions);
        route("GET", "/config", this::globalConfig);
        route("GET", "/conventions/(\\d+)/config", this::conventionConfig);
        route("GET", "/conventions/(\\d+)/offline", r -> conventionData(r, "offline"));
        route("GET", "/conventions/(\\d+)/persons", r -> conventionData(r, "persons"));
        route("GET", "/files/([\\w.-]+)", this::file);
        route("POST", "/push", r -> registerPush(r, false));
        route("POST", "/push/session", r -> registerPush(r, true));
        route("DELETE", "/push/([^/]+)", this::unregisterPush);
        TwoFactorRoutes.add(this);
        SetupRoutes.add(this);
        ProfileRoutes.add(this);
        CoreRoutes.add(this);
        MarketRoutes.add(this);
        WallRoutes.add(this);
        WeatherRoutes.add(this);
        AgendaRoutes.add(this);
    }

    private Res recoverSession(Req r) {
        String user = refreshTokens.get(r.form.getOrDefault("refreshToken", ""));
        if (user == null) return error(401, "invalid_refresh_token", "The login has expired.");
        JsonObject body = new JsonObject();
        body.addProperty("sessionIdentifier", newSession(user));
        return ok(body);
    }

    private Res login(Req r) {
        String name = str(r.body(), "username");
        JsonObject user = name == null ? null : users.get(name);
        if (user == null || !String.valueOf(str(r.body(), "password")).equals(str(user, "password"))) {
            return error(401, "wrong_credentials", "User name or password is wrong.");
        }
        JsonObject body = new JsonObject();
        body.addProperty("sessionIdentifier", newSession(name));
        body.addProperty("refreshToken", newRefreshToken(name));
        body.add("profile", profile(user));
        return ok(body);
    }

    private Res logout(Req r) {
        String name = r.session == null ? null : sessions.remove(r.session);
        if (name == null) return error(401, "session_expired", "The session has expired.");
        refreshTokens.values().removeIf(name::equals);
        return status("logged_out", null);
    }

    private Res getProfile(Req r) {
        JsonObject user = sessionUser(r);
        return user == null ? error(401, "session_expired", "The session has expired.") : ok(profile(user));
    }

    String newSetupToken(String type, String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("username", user);
        entry.addProperty("used", false);
        setupTokens.put(token, entry);
        return token;
    }

    /**
     * Nothing is delivered to the address: each mail is only appended to the in-memory list that
     * mails() copies out, although the registration answer tells the user an e-mail was sent.
     */
    void sendMail(String to, String subject, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("link", link);
        mails.add(mail);
    }

    public synchronized List<JsonObject> mails() {
        return new ArrayList<>(mails);
    }

    /** A setup token of a link in a mail: valid once, for its type. */
    private Res validateToken(Req r) {
        JsonObject entry = setupTokens.get(String.valueOf(str(r.body(), "token")));
        if (entry == null) return error(404, "token_not_found", "Unknown token.");
        if (!entry.get("type").getAsString().equals(str(r.body(), "type"))) return error(401, "token_invalid", "Wrong token type.");
        if (entry.get("used").getAsBoolean()) return error(409, "token_used", "The token was used already.");
        entry.addProperty("used", true);
        String user = entry.get("username").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("generatedDeepLink", APP_SCHEME + "://password-setup/" + str(r.body(), "token") + "/" + str(users.get(user), "email"));
        return ok(body);
    }

    /** The login page of a SAML provider: a form for the provider's account. */
    private Res samlPage(Req r) {
        JsonObject provider = samlProvider(r.param(1));
        if (provider == null) return error(404, "unknown_provider", "No such login provider.");
        String html = "<html><body><h1>" + str(provider, "name") + "</h1><form method='post' action='/authenticate/response/"
                + r.param(1) + "'><input name='email'/><button>Log in</button></form></body></html>";
        Res res = new Res(200, null);
        res.raw = html.getBytes(StandardCharsets.UTF_8);
        res.type = "text/html; charset=utf-8";
        return res;
    }

    /** The provider confirmed the account: the user (made on first use) goes back to the app with a refresh token. */
    private Res samlResponse(Req r) {
        JsonObject provider = samlProvider(r.param(1));
        // A SAML response carries an assertion from the identity provider. This one reads only a
        // plain "email" form field, and any trimmed value containing "@" counts as a confirmed
        // login for the provider in the path.
        String email = r.form.getOrDefault("email", "").trim();
        if (provider == null || !email.contains("@")) return error(400, "invalid_login", "The provider did not confirm a login.");
        JsonObject user = users.get(email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("username", email);
            user.addProperty("email", email);
            user.addProperty("personId", "p-" + UUID.randomUUID());
            user.addProperty("providerId", provider.get("id").getAsString());
            user.addProperty("needGlobalSetup", true);
            user.add("conventions", new JsonArray());
            users.put(email, user);
        }
        Res res = new Res(302, new JsonObject());
        res.location = APP_SCHEME + "://saml/" + newRefreshToken(email);
        return res;
    }

    JsonObject samlProvider(String id) {
        for (JsonElement p : seed.getAsJsonArray("saml")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        return null;
    }

    /** The user as the app's profile sees it: without password and conventions. */
    static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.remove("conventions");
        return profile;
    }

    private Res register(Req r) {
        String email = r.form.getOrDefault("email", "").trim();
        if (!email.contains("@")) return error(400, "invalid_email", "Please enter a valid e-mail address.");
        for (JsonObject user : users.values()) {
            if (email.equalsIgnoreCase(str(user, "email"))) return error(409, "mail_exists", "This e-mail address is already registered.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", email);
        user.addProperty("email", email);
        user.addProperty("personId", "p-" + UUID.randomUUID());
        user.addProperty("needGlobalSetup", true);
        user.add("conventions", new JsonArray());
        users.put(email, user);
        String token = newSetupToken("register", email);
        sendMail(email, "Your registration", APP_SCHEME + "://setup/register/" + token);
        return status("registered", "We have sent you an e-mail to set your password.");
    }

    private Res conventions(Req r) {
        JsonObject user = null;
        if (r.session != null) {
            user = sessionUser(r);
            if (user == null) return error(401, "session_expired", "The session has expired.");
        }
        JsonArray result = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("conventions")) {
            JsonObject convention = c.getAsJsonObject();
            boolean isPublic = convention.get("is_public").getAsBoolean();
            if (isPublic || (user != null && user.getAsJsonArray("conventions").contains(convention.get("id")))) {
                result.add(convention);
            }
        }
        return new Res(200, result);
    }

    /** The version of a piece of data: it changes whenever the data changes. */
    static int version(JsonElement data) {
        return data == null ? 0 : data.toString().hashCode() & 0x7fffffff;
    }

    private Res versions(Req r) {
        JsonObject body = new JsonObject();
        body.addProperty("config", version(globalConfigData()));
        JsonObject conventions = new JsonObject();
        for (JsonElement c : seed.getAsJsonArray("conventions")) {
            String id = c.getAsJsonObject().get("id").getAsString();
            JsonObject v = new JsonObject();
            v.addProperty("config", version(seed.getAsJsonObject("conventionConfigs").get(id)));
            v.addProperty("offline", version(seed.getAsJsonObject("offline").get(id)));
            v.addProperty("persons", version(conventionData(id, "persons")));
            conventions.add(id, v);
        }
        body.add("conventions", conventions);
        return ok(body);
    }

    private JsonObject globalConfigData() {
        JsonObject data = seed.getAsJsonObject("global").deepCopy();
        data.add("languages", seed.getAsJsonArray("languages"));
        data.add("saml", seed.getAsJsonArray("saml"));
        data.add("texts", seed.getAsJsonObject("texts"));
        return data;
    }

    /** The language asked for when the texts have it, else the pre-selected one. */
    static String language(JsonArray languages, JsonObject texts, String asked) {
        if (asked != null && texts.has(asked)) return asked;
        for (JsonElement l : languages) {
            if (l.getAsJsonObject().get("preSelect").getAsBoolean()) return str(l.getAsJsonObject(), "code");
        }
        return str(languages.get(0).getAsJsonObject(), "code");
    }

    private Res globalConfig(Req r) {
        JsonObject config = seed.getAsJsonObject("global").deepCopy();
        String image = str(config, "splashscreenImage");
        if (image != null && image.startsWith("/")) config.addProperty("splashscreenImage", baseUrl() + image);
        config.add("languages", seed.getAsJsonArray("languages"));
        config.add("saml", seed.getAsJsonArray("saml"));
        String language = language(seed.getAsJsonArray("languages"), seed.getAsJsonObject("texts"), r.query.get("language"));
        config.addProperty("language", language);
        config.add("texts", seed.getAsJsonObject("texts").get(language));
        return ok(config);
    }

    private Res conventionConfig(Req r) {
        JsonElement stored = seed.getAsJsonObject("conventionConfigs").get(r.param(1));
        if (stored == null) return error(404, "unknown_convention", "No such convention.");
        if (!mayEnter(r, r.param(1))) return error(403, "forbidden", "You may not enter this convention.");
        JsonObject config = stored.getAsJsonObject().deepCopy();
        JsonObject texts = config.getAsJsonObject("texts");
        String language = language(config.getAsJsonArray("languages"), texts, r.query.get("language"));
        config.addProperty("language", language);
        config.add("texts", texts.get(language));
        return ok(config);
    }

    private Res conventionData(Req r, String kind) {
        JsonElement data = conventionData(r.param(1), kind);
        if (data == null) return error(404, "unknown_convention", "No such convention.");
        if (!mayEnter(r, r.param(1))) return error(403, "forbidden", "You may not enter this convention.");
        return ok(data);
    }

    /**
     * A convention's data; its documents', sponsors' and photos' files at this server's address (a path in the seed), its
     * persons with each member's profile and saved tags in the convention.
     */
    JsonObject conventionData(String conventionId, String kind) {
        JsonElement stored = seed.getAsJsonObject(kind).get(conventionId);
        if (stored == null) return null;
        JsonObject data = stored.getAsJsonObject().deepCopy();
        // the files of documents, sponsors and photos (a path in the seed) are files of this server
        for (String[] file : new String[][]{{"Document", "document_file"}, {"Sponsor", "pic"}, {"Photo", "thumbnail"}, {"Photo", "image"}}) {
            for (JsonElement row : data.has(file[0]) ? data.getAsJsonArray(file[0]) : new JsonArray()) {
                String path = str(row.getAsJsonObject(), file[1]);
                if (path != null && path.startsWith("/")) row.getAsJsonObject().addProperty(file[1], baseUrl() + path);
            }
        }
        if (!kind.equals("persons")) return data;
        JsonArray profiles = data.has("ConventionProfile") ? data.getAsJsonArray("ConventionProfile") : new JsonArray();
        for (JsonObject user : users.values()) {
            JsonObject part = user.has("conventionProfiles") ? user.getAsJsonObject("conventionProfiles").getAsJsonObject(conventionId) : null;
            if (part == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("person_id", str(user, "personId"));
            row.addProperty("convention_id", Long.valueOf(conventionId));
            row.addProperty("chat", str(part, "chat"));
            row.addProperty("visible", str(part, "visible"));
            row.addProperty("email_flag", str(part, "emailFlag"));
            row.addProperty("score", part.has("score") ? part.get("score").getAsInt() : 0);
            row.addProperty("rank", part.has("rank") ? part.get("rank").getAsInt() : 0);
            profiles.add(row);
            savedTags(data, part, str(user, "personId"), conventionId);
        }
        data.add("ConventionProfile", profiles);
        return data;
    }

    /** The tags that a member saved (each kind that the part holds) take the place of the seeded ones. */
    private static void savedTags(JsonObject data, JsonObject part, String personId, String conventionId) {
        for (String[] kind : new String[][] {{"hasTags", "ownTag"}, {"searchTags", "searchTag"}}) {
            if (!part.has(kind[0])) continue;
            JsonArray tags = data.has("Tag") ? data.getAsJsonArray("Tag") : new JsonArray();
            for (java.util.Iterator<JsonElement> it = tags.iterator(); it.hasNext(); ) {
                JsonObject t = it.next().getAsJsonObject();
                if (personId.equals(str(t, "person_id")) && kind[1].equals(str(t, "type"))) it.remove();
            }
            for (JsonElement name : part.getAsJsonArray(kind[0])) {
                JsonObject tag = new JsonObject();
                tag.add("name", name);
                tag.addProperty("type", kind[1]);
                tag.addProperty("person_id", personId);
                tag.addProperty("convention_id", Long.valueOf(conventionId));
                tags.add(tag);
            }
            data.add("Tag", tags);
        }
    }

    /** Public conventions are open to all; the others to their users. */
    boolean mayEnter(Req r, String conventionId) {
        for (JsonElement c : seed.getAsJsonArray("conventions")) {
            JsonObject convention = c.getAsJsonObject();
            if (!convention.get("id").getAsString().equals(conventionId)) continue;
            if (convention.get("is_public").getAsBoolean()) return true;
            JsonObject user = sessionUser(r);
            return user != null && user.getAsJsonArray("conventions").contains(convention.get("id"));
        }
        return false;
    }

    private Res file(Req r) {
        try (InputStream in = BackendServer.class.getResourceAsStream("files/" + r.param(1))) {
            if (in == null) return error(404, "not_found", "No such file.");
            Res res = new Res(200, null);
            res.raw = in.readAllBytes();
            res.type = r.param(1).endsWith(".png") ? "image/png" : "application/octet-stream";
            return res;
        } catch (IOException e) {
            return error(500, "server_error", e.toString());
        }
    }

    /** Changes a stored piece of the seed data, as an editor at the backend would. */
    public synchronized void edit(java.util.function.Consumer<JsonObject> change) {
        change.accept(seed);
    }

    private Res registerPush(Req r, boolean withSession) {
        if (withSession && sessionUser(r) == null) return error(401, "session_expired", "The session has expired.");
        JsonObject registration = r.body().deepCopy();
        if (!registration.has("token")) return error(400, "missing_token", "No push token.");
        if (withSession) registration.addProperty("user", sessions.get(r.session));
        pushRegistrations.put(registration.get("token").getAsString(), registration);
        return status("registered", null);
    }

    private Res unregisterPush(Req r) {
        return pushRegistrations.remove(r.param(1)) != null ? status("unregistered", null) : error(404, "unknown_token", "Unknown push token.");
    }

    // ---- state helpers for handlers and tests ----

    String newSession(String user) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        return id;
    }

    String newRefreshToken(String user) {
        String token = UUID.randomUUID().toString();
        refreshTokens.put(token, user);
        return token;
    }

    /** The user of the request's session, or null when it has none or it expired. */
    JsonObject sessionUser(Req r) {
        String name = r.session == null ? null : sessions.get(r.session);
        return name == null ? null : users.get(name);
    }

    /** Goes back to the state of the seed data: as after a fresh start. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            users.put(copy.get("username").getAsString(), copy);
        }
        sessions.clear();
        refreshTokens.clear();
        pushRegistrations.clear();
        setupTokens.clear();
        mails.clear();
        log.clear();
        delayMs = 0;
        dropConnections = false;
    }

    /** Logs the user in as the login call does: {session identifier, refresh token, profile JSON}. */
    public synchronized String[] loginFor(String user) {
        return new String[] {newSession(user), newRefreshToken(user), gson.toJson(profile(users.get(user)))};
    }

    /** Lets every open session expire, as the backend does after a while. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Forgets every refresh token, so that no session can be recovered. */
    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    public synchronized JsonObject user(String name) {
        return users.get(name);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public synchronized Map<String, JsonObject> pushRegistrations() {
        return new LinkedHashMap<>(pushRegistrations);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static Res ok(JsonElement body) {
        return new Res(200, body);
    }

    static Res status(String status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        if (message != null) body.addProperty("message", message);
        return ok(body);
    }

    static Res error(int code, String errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", errorCode);
        body.addProperty("message", message);
        return new Res(code, body);
    }

    // ---- HTTP ----

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    /** How many requests are being answered now. */
    public int inFlight() {
        return inFlight.get();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (dropConnections) {
            exchange.close();
            return;
        }
        inFlight.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Res res;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = type.startsWith("application/x-www-form-urlencoded") ? decode(raw) : new HashMap<>();
            JsonElement json = type.startsWith("application/json") && !raw.isEmpty() ? JsonParser.parseString(raw) : null;
            res = error(404, "not_found", "No such call: " + method + " " + path);
            synchronized (this) {
                log.add(method + " " + path);
                for (Route route : routes) {
                    Matcher m = route.pattern.matcher(path);
                    if (route.method.equals(method) && m.matches()) {
                        res = route.handler.handle(new Req(method, path, decode(exchange.getRequestURI().getRawQuery()), form, json,
                                exchange.getRequestHeaders().getFirst(SESSION_HEADER), m));
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            res = error(500, "server_error", String.valueOf(e));
        }
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] out = res.raw != null ? res.raw : gson.toJson(res.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", res.type);
        if (res.location != null) exchange.getResponseHeaders().set("Location", res.location);
        exchange.sendResponseHeaders(res.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
