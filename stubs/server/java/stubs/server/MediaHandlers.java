package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnovel.tgnet.ApiTypes;

/**
 * Stand-in for the app's media HTTP service: the files saved through TL file parts, served by id
 * at /media?fid=&lt;file id&gt; to a client whose cookie carries a token it got through
 * MomentTokenReq, with byte ranges (206 and Content-Range). The URL config's media_http_url
 * points the app at it.
 */
public class MediaHandlers {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern TOKEN = Pattern.compile("(?:^|;\\s*)token=([^;]*)");

    /** Cookie token (base64url, no padding) → the user it was issued to. */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Store store;

    private MediaHandlers(Store store) {
        this.store = store;
    }

    static void register(StandInServer server) {
        MediaHandlers media = new MediaHandlers(server.store());
        server.http().handle("/media", media::serve);
        server.http().url("media_http_url", server.http().baseUrl() + "/media");
        server.writer(ApiTypes.MomentToken.class, (out, r) -> {
            out.writeInt32(ApiTypes.MomentToken.magic);
            out.writeByteArray(r.token);
        });
        server.on(ApiTypes.MomentTokenReq.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            ApiTypes.MomentToken token = new ApiTypes.MomentToken();
            token.token = new byte[24];
            StandInServer.random.nextBytes(token.token);
            media.tokens.put(Base64.getUrlEncoder().withoutPadding().encodeToString(token.token), call.user().id);
            return token;
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher token = TOKEN.matcher(cookie != null ? cookie : "");
            if (!token.find() || !tokens.containsKey(token.group(1))) {
                reply(exchange, 401, null, null);
                return;
            }
            byte[] data;
            try {
                synchronized (store) {
                    data = MessageHandlers.readFile(store, Long.parseUnsignedLong(query(exchange.getRequestURI(), "fid")));
                }
            } catch (RuntimeException e) {
                reply(exchange, 404, null, null);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = RANGE.matcher(range != null ? range : "");
            if (!m.matches()) {
                reply(exchange, 200, data, null);
                return;
            }
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from > to) {
                reply(exchange, 416, null, "bytes */" + data.length);
                return;
            }
            reply(exchange, 206, Arrays.copyOfRange(data, from, to + 1), "bytes " + from + "-" + to + "/" + data.length);
        } finally {
            exchange.close();
        }
    }

    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith(name + "=")) {
                    return part.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String contentRange) throws IOException {
        StandInServer.log("http GET " + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Range") + " -> " + code);
        if (contentRange != null) {
            exchange.getResponseHeaders().add("Content-Range", contentRange);
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
