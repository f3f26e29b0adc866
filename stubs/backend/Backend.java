// Stand-in for the app's HTTP backend (the real server cannot be had here): NanoHTTPD on 127.0.0.1,
// envelope {success, data, err_code, err_msg}, token header, the pay websocket /webSocketServer.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoWSD;

public class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson GSON_NULLS = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Data data;
    private final Map<String, Route> onRoutes = new HashMap<>();
    private final Map<String, Route> openRoutes = new HashMap<>();
    /** open pay sockets: socket id -> socket */
    final Map<String, NanoWSD.WebSocket> sockets = new ConcurrentHashMap<>();

    private final Server server;

    private Backend(int port) {
        server = new Server(port);
        data = Data.load();
        SessionRoutes.register(this);
        MyRoutes.register(this);
        PayRoutes.register(this);
        OrderRoutes.register(this);
        StoreRoutes.register(this);
        EmployeeRoutes.register(this);
        QrCodeRoutes.register(this);
        StatisticRoutes.register(this);
        CouponRoutes.register(this);
    }

    public static Backend start(int port) {
        Backend b = new Backend(port);
        try {
            b.server.start(0, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] a) throws InterruptedException {
        Backend b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    /** a call that needs the token header */
    void on(String path, Route r) {
        onRoutes.put(path, r);
    }

    /** a call without token; a path ending in "/" serves every path under it */
    void open(String path, Route r) {
        openRoutes.put(path, r);
    }

    /** the role variants of one call: paths[i] answers accounts of type i (0 merchant, 1 store, 2 clerk); null = none */
    void onRoles(Route r, String... paths) {
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) continue;
            final int type = i;
            on(paths[i], q -> {
                if (q.user.type != type) throw new Fail("无权限");
                return r.handle(q);
            });
        }
    }

    /** {key: slice of list for page.pageNO/page.everyPageCount, page: {pageNO, everyPageCount, totalCount}} */
    static Map<String, Object> pageOf(String key, List<?> list, Req q) {
        int[] p = q.page();
        int from = Math.min((p[0] - 1) * p[1], list.size());
        int to = Math.min(from + p[1], list.size());
        return obj(key, new ArrayList<>(list.subList(Math.max(from, 0), to)),
                "page", obj("pageNO", p[0], "everyPageCount", p[1], "totalCount", list.size()));
    }

    /** an ordered map from key, value pairs; null values are left out of the reply */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** {success, data, err_code, err_msg}: success with data when f is null, else the refusal */
    static String envelope(Object data, Fail f) {
        JsonObject env = new JsonObject();
        env.addProperty("success", f == null);
        env.add("data", f == null ? GSON.toJsonTree(data) : JsonNull.INSTANCE);
        env.add("err_code", f == null ? JsonNull.INSTANCE : new JsonPrimitive(f.code));
        env.add("err_msg", f == null ? JsonNull.INSTANCE : new JsonPrimitive(f.msg));
        return GSON_NULLS.toJson(env);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    static String fmt(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" -> epoch ms (an end time covers the rest of its last field); null when empty or unreadable */
    static Long parseTime(String s, boolean end) {
        if (s == null) return null;
        s = s.trim();
        String[] fmts = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        long[] spans = {1000L, 60000L, 86400000L};
        for (int i = 0; i < fmts.length; i++) {
            if (s.length() != fmts[i].length()) continue;
            try {
                long t = new SimpleDateFormat(fmts[i]).parse(s).getTime();
                return end ? t + spans[i] - 1 : t;
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    /** an amount with two decimals */
    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    /** one port: HTTP calls and the websocket */
    private class Server extends NanoWSD {
        Server(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected Response serveHttp(IHTTPSession s) {
            String path = s.getUri();
            String key = path;
            for (String k : openRoutes.keySet()) if (k.endsWith("/") && path.startsWith(k)) key = k;
            Route r = openRoutes.get(key);
            boolean open = r != null;
            if (r == null) r = onRoutes.get(path);
            if (r == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found: " + path);
            Req q = new Req();
            q.path = path;
            try {
                Map<String, String> bodyFiles = new HashMap<>();
                if (s.getMethod() == Method.POST || s.getMethod() == Method.PUT) s.parseBody(bodyFiles);
                q.form.putAll(s.getParms());
                for (Map.Entry<String, String> e : bodyFiles.entrySet()) {
                    if (e.getKey().equals("postData")) continue;
                    q.files.put(e.getKey(), Files.readAllBytes(Paths.get(e.getValue())));
                }
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
            }
            q.token = s.getHeaders().get("token");
            String env;
            try {
                Object out;
                synchronized (data) {
                    if (!open) {
                        Integer id = q.token == null ? null : data.tokens.get(q.token);
                        q.user = id == null ? null : data.account(id);
                        if (q.user == null) throw new Fail("000006", "登录已过期");
                    }
                    out = r.handle(q);
                }
                if (out instanceof Raw) {
                    Raw raw = (Raw) out;
                    return newFixedLengthResponse(Response.Status.OK, raw.mime, new ByteArrayInputStream(raw.bytes), raw.bytes.length);
                }
                env = envelope(out, null);
            } catch (Fail f) {
                env = envelope(null, f);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", env);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession s) {
            return new WebSocket(s) {
                String id;

                @Override
                protected void onOpen() {
                    synchronized (data) {
                        id = "ws" + (++data.socketCount);
                    }
                    sockets.put(id, this);
                    try {
                        send(id);
                    } catch (IOException e) {
                        sockets.remove(id);
                    }
                }

                @Override
                protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean byRemote) {
                    if (id != null) sockets.remove(id);
                }

                @Override
                protected void onMessage(WebSocketFrame m) {
                }

                @Override
                protected void onPong(WebSocketFrame f) {
                }

                @Override
                protected void onException(IOException e) {
                }
            };
        }
    }
}
