package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: its HTTP side, on a JDK HttpServer on 127.0.0.1 started with
 * the stand-in server, and the URL config (GetJsonUrls) that tells the app where it is. A part
 * adds its pages with {@link #route} and its config keys with {@link #url}; a request is answered
 * under the store's lock, which is saved afterwards, like a TL request.
 */
public class HttpApi {

    /** One HTTP request: its path, its query and form fields, and the state. */
    public interface Route {
        /** The reply's body (JSON). */
        String handle(Store store, String path, Map<String, String> params);
    }

    private final HttpServer http;
    private final StandInServer server;
    private final Map<String, String> urls = new TreeMap<>();

    HttpApi(StandInServer server) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        server.on(ApiTypes.GetJsonUrls.class, (in, r) -> { }, (call, r) -> jsonUrls());
        server.writer(ApiTypes.JsonUrls.class, (out, r) -> {
            out.writeInt32(ApiTypes.JsonUrls.constructorId);
            r.json_urls.serializeToStream(out);
        });
    }

    /** http://127.0.0.1:port, with no slash at the end. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A key of the URL config the app gets, e.g. "potato_authorize". */
    public void url(String key, String value) {
        synchronized (urls) {
            urls.put(key, value);
        }
    }

    /** Answers the requests under the path prefix. */
    public void route(String prefix, Route route) {
        http.createContext(prefix, exchange -> serve(exchange, route));
    }

    void close() {
        http.stop(0);
    }

    private ApiTypes.JsonUrls jsonUrls() {
        JsonObject json = new JsonObject();
        synchronized (urls) {
            for (Map.Entry<String, String> e : urls.entrySet()) {
                json.addProperty(e.getKey(), e.getValue());
            }
        }
        ApiTypes.JsonUrls reply = new ApiTypes.JsonUrls();
        reply.json_urls = new TLRPC.CaptchaAnswer();
        reply.json_urls.data = json.toString();
        return reply;
    }

    private void serve(HttpExchange exchange, Route route) throws IOException {
        String body;
        int status = 200;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(readAll(exchange.getRequestBody()), params);
            Store store = server.store();
            synchronized (store) {
                try {
                    body = route.handle(store, exchange.getRequestURI().getPath(), params);
                } finally {
                    store.save();
                }
            }
        } catch (RuntimeException e) {
            StandInServer.log("http " + exchange.getRequestURI() + " failed: " + e);
            status = 500;
            body = "{\"success\":false,\"code\":500,\"message\":\"INTERNAL_SERVER_ERROR\"}";
        }
        StandInServer.log("http " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
