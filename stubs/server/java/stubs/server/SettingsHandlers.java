package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.welnovel.tgnet.TLRPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: the chat settings' wallpapers and the app's version check. The
 * wallpapers (TL_account_getWallPapers) are those of the state: a plain colour, or a picture kept
 * as a file beside the state ({@code files/<fileId>}, fetched like any file), e.g.
 * {@code "settings": {"wallpapers": [{"id": 1, "title": "Sky", "color": "6ab2e3"}, {"id": 2,
 * "title": "Beach", "fileId": 7001, "width": 720, "height": 1280}]}}. The version check
 * ({@code app_check_update} in the URL config, POST /check/ with the app's "Version") answers
 * whether the state's version is newer, with its notes and download address, as the app reads it:
 * a 16-byte IV and the JSON in AES-CBC under the key the app decrypts with; without a version in
 * the state the app is up to date.
 */
public final class SettingsHandlers {

    public static class Wallpaper {
        public int id;
        public String title = "";
        /** RGB hex of a plain colour; empty for a picture. */
        public String color = "";
        public long fileId;
        public int width;
        public int height;
    }

    /** The table of this part in {@link Store}. */
    public static class Data {
        public List<Wallpaper> wallpapers = new ArrayList<>();
        /** The newest version of the app, its notes and where it is downloaded; empty: none newer. */
        public String version = "";
        public List<String> notes = new ArrayList<>();
        public String url = "";
    }

    private static final byte[] UPDATE_KEY = "AAAABBBBCCCCDDDD".getBytes(StandardCharsets.UTF_8);

    private SettingsHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.TL_account_getWallPapers.class, (in, r) -> { }, (call, r) -> {
            call.user();
            TLRPC.All_Vector list = new TLRPC.All_Vector();
            for (Wallpaper w : data(call.store).wallpapers) {
                TLRPC.WallPaper paper = w.color.isEmpty() ? new TLRPC.PhotoWallPaper() : new TLRPC.ColorWallPaper();
                paper.id = w.id;
                paper.title = w.title;
                if (!w.color.isEmpty()) {
                    paper.bg_color = Integer.parseInt(w.color, 16);
                } else {
                    TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
                    size.type = "x";
                    size.location = new TLRPC.TL_fileLocation();
                    size.location.volume_id = w.fileId;
                    size.w = w.width;
                    size.h = w.height;
                    paper.sizes.add(size);
                }
                list.objects.add(paper);
            }
            return list;
        });
        server.http().handle("/check", exchange -> check(server, exchange));
        server.http().url("app_check_update", server.http().baseUrl());
    }

    private static Data data(Store store) {
        if (store.settings == null) {
            store.settings = new Data();
        }
        return store.settings;
    }

    private static void check(StandInServer server, HttpExchange exchange) throws IOException {
        String version = "";
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("Version=")) {
                    version = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
                }
            }
        }
        JsonObject json = new JsonObject();
        synchronized (server.store()) {
            Data data = data(server.store());
            boolean newer = !data.version.isEmpty() && compare(data.version, version) > 0;
            json.addProperty("uptodate", !newer);
            if (newer) {
                json.addProperty("version", data.version);
                JsonArray notes = new JsonArray();
                data.notes.forEach(notes::add);
                json.add("des", notes);
                json.addProperty("url", data.url);
            }
        }
        byte[] reply;
        try {
            byte[] iv = new byte[16];
            StandInServer.random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UPDATE_KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
            reply = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, reply, 0, iv.length);
            System.arraycopy(body, 0, reply, iv.length, body.length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
        StandInServer.log("http POST /check/ (version " + version + ") -> " + json.get("uptodate"));
    }

    /** Compares dotted versions part by part as numbers ("1.10" is after "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("[^0-9].*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
