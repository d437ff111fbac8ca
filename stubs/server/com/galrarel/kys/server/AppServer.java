// Stand-in for the app's server (test scope): an in-memory HTTP server on 127.0.0.1 that answers the
// app's Retrofit ApiService in the server's envelope {"c": code, "m": message, "d": data}.
package com.galrarel.kys.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The app server's stand-in. It keeps users, sessions and whatever each area stores, in memory.
 *
 * <p>Use: {@code AppServer server = AppServer.shared();} starts it once (per Robolectric sandbox) on a free
 * port of 127.0.0.1 and points the app's server setting (system property "kys.server", read by
 * com.galrarel.kys.api.ServerConfig) at it. {@code server.addUser("13800000000", "123456", "Name")} creates
 * an account; {@code server.reset()} drops users, sessions and stored data (registrations stay).
 * In a test, call {@code AppServer.shared()} before the app's first request (the app's Retrofit keeps the address
 * it was made with), e.g. in {@code @Before}; the start command (stubs/host StartHost) does the same.
 *
 * <p>How an area adds its endpoints: one class per area in this package whose name ends in "Endpoints",
 * with a {@code public static void register(AppServer server)}. The server finds and calls every such
 * class when it starts (no list to edit here). Example:
 * <pre>
 * // Stand-in for the app's server: the monitor endpoints.
 * public class MonitorEndpoints {
 *     public static void register(AppServer server) {
 *         // POST, session user required (else the answer is c 2000001). Form fields: call.param(...)
 *         server.post("set/grip/data", call -> {
 *             call.user().rows("grip").add(call.form());   // per-user storage
 *             return null;                                  // -> {"c":2000000,"m":"ok","d":null}
 *         });
 *         // GET with query parameters; the returned object is the envelope's "d" (Gson makes JSON)
 *         server.get("api/grip/app", call -> call.user().rows("grip"));
 *         // an envelope with more keys (ListModel, PageModel ...): return an Envelope
 *         server.get("get/article/list", call -> Envelope.ok(list).with("maxPage", 3));
 *         // refusals: return Envelope.fail("message") (c 2000002) or Envelope.of(code, m, d)
 *         // no login needed: server.getOpen / server.postOpen; raw answers: return Raw.html(...)
 *         // static pages and files: server.page("media/yssm.html", "text/html", "&lt;html&gt;...")
 *     }
 * }
 * </pre>
 * Paths are given without the leading slash (as in ApiService); a path ending in "*" matches every path
 * with that prefix ({@code call.path()} gives the one asked). A handler returns the envelope's "d", an
 * {@link Envelope}, or a {@link Raw}; it gets a {@link Call} (method, query, form, multipart parts, the
 * session {@link User}). All handlers run one at a time on the server's thread. Per-user data:
 * {@link User#rows(String)}, {@link User#data(String, Supplier)}; data of no user: {@link #data(String, Supplier)}.
 */
public class AppServer {

    /** One step of an endpoint: given the call, returns "d", an Envelope or a Raw answer. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static final String SESSION_COOKIE = "KYSSESSION";

    /** Gson for answers (nulls kept, as the app's own Gson). */
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static AppServer shared;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Boolean> open = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private int nextUid = 10001;
    private HttpServer http;

    /** The one running server of this sandbox, started on first use; the app's setting points at it. */
    public static synchronized AppServer shared() {
        if (shared == null) {
            shared = new AppServer().start();
        }
        System.setProperty("kys.server", shared.url());
        return shared;
    }

    /** Starts on 127.0.0.1 on a free port, with every area's endpoints registered. */
    public AppServer start() {
        registerAreas();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** e.g. "http://127.0.0.1:41234" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- routes

    public void get(String path, Handler handler) {
        route("GET", path, false, handler);
    }

    public void post(String path, Handler handler) {
        route("POST", path, false, handler);
    }

    /** GET that needs no login. */
    public void getOpen(String path, Handler handler) {
        route("GET", path, true, handler);
    }

    /** POST that needs no login. */
    public void postOpen(String path, Handler handler) {
        route("POST", path, true, handler);
    }

    /** Serves a fixed page or file (GET, no login), e.g. page("media/yssm.html", "text/html", html). */
    public void page(String path, String contentType, String content) {
        page(path, contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    public void page(String path, String contentType, byte[] content) {
        getOpen(path, call -> new Raw(200, contentType, content));
    }

    /** Adds (or replaces) the endpoint METHOD path. */
    public synchronized void route(String method, String path, boolean noLogin, Handler handler) {
        String key = method + " /" + (path.startsWith("/") ? path.substring(1) : path);
        routes.put(key, handler);
        open.put(key, noLogin);
    }

    // ---- users and storage

    /** Creates an account (or replaces the one of this mobile); its uid is given by the server. */
    public synchronized User addUser(String mobile, String password, String name) {
        User old = userByMobile(mobile);
        User user = new User(old != null ? old.uid : String.valueOf(nextUid++), mobile, password, name);
        users.put(user.uid, user);
        return user;
    }

    public User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public Collection<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Starts a session for the user; the value goes in the session cookie. */
    public String openSession(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.uid);
        return token;
    }

    public void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /** Data kept by the server for no particular user, made by init on first use. */
    @SuppressWarnings("unchecked")
    public <T> T data(String key, Supplier<T> init) {
        return (T) data.computeIfAbsent(key, k -> init.get());
    }

    /** Drops users, sessions and all stored data; the endpoints stay. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        data.clear();
    }

    // ---- dispatch

    private void registerAreas() {
        URL here = AppServer.class.getResource("AppServer.class");
        String[] names = here != null && "file".equals(here.getProtocol())
                ? new File(here.getPath()).getParentFile().list() : null;
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Endpoints.class") && !name.contains("$")) {
                String cls = AppServer.class.getPackage().getName() + "." + name.substring(0, name.length() - 6);
                try {
                    Class.forName(cls, true, AppServer.class.getClassLoader())
                            .getMethod("register", AppServer.class).invoke(null, this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot register " + cls, e);
                }
            }
        }
    }

    private Handler find(String asked) {
        String key = asked;
        if (!routes.containsKey(key)) {
            for (String k : routes.keySet()) {
                if (k.endsWith("*") && asked.startsWith(k.substring(0, k.length() - 1))
                        && (!routes.containsKey(key) || k.length() > key.length())) {
                    key = k;
                }
            }
        }
        Handler handler = routes.get(key);
        if (handler == null || Boolean.TRUE.equals(open.get(key))) {
            return handler;
        }
        return call -> call.user() == null ? Envelope.of(Envelope.NOT_LOGGED_IN, "请先登录", null) : handler.handle(call);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Raw answer;
        try {
            Call call = new Call(this, exchange);
            String key = call.method() + " " + call.path();
            Handler handler;
            synchronized (this) {
                handler = find(key);
            }
            if (handler == null) {
                System.err.println("AppServer: no endpoint " + key);
                answer = new Raw(404, "text/plain; charset=utf-8", ("no endpoint " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                Object result;
                synchronized (this) {
                    call.setUser(user(sessions.get(String.valueOf(call.cookie(SESSION_COOKIE)))));
                    result = handler.handle(call);
                }
                answer = result instanceof Raw ? (Raw) result
                        : Raw.json(GSON.toJson(result instanceof Envelope ? result : Envelope.ok(result)));
            }
            for (Map.Entry<String, List<String>> h : call.answerHeaders().entrySet()) {
                exchange.getResponseHeaders().put(h.getKey(), h.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
