package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's web pages that the URL config names: the game center (the Game tab and the
 * Discover tab's game row), live streaming and the app market (the Discover tab's web rows), the
 * Me and About pages' download page (its QR code), customer service, user agreement, feedback and the
 * help topics. The pages are not rebuilt: each is a plain HTML page on the stand-in's HTTP side listing the entries
 * (title and link) its state holds, none unless an operator adds them
 * ({@code "webPages": {"pages": {"games": [{"title": "Chess", "url": "https://example.org"}]}}}).
 */
final class WebPages {

    static class Entry {
        public String title = "";
        public String url = "";
    }

    /** The table of this part in {@link Store}: a page's entries by its path name. */
    static class Data {
        public Map<String, List<Entry>> pages = new TreeMap<>();
    }

    /** A page's path name, its title and the URL config keys that point at it. */
    private static final String[][] PAGES = {
            {"games", "Game center", "gamecenter_url", "discovery_page_gamecenter_url"},
            {"live", "Live streaming", "live_streaming_url"},
            {"market", "App market", "apply_market_url"},
            {"download", "Download the app", "download_link_url"},
            {"customer", "Customer service"},
            {"wallet", "User agreement"},
            {"p/suggestion", "Feedback"},
            // the About page's help topics, under the URL config's potato_introduction
            {"p/addFriends.html", "Adding friends"},
            {"p/private.html", "Secret chats"},
            {"p/createChannel.html", "Starting a group"},
            {"p/addChannel.html", "Adding group members"},
            {"p/palyCircle.html", "Moments"},
            {"p/playRedpackets.html", "Red packets"},
            {"p/playRobot.html", "Robots"},
            {"p/editInfo.html", "Editing your profile"},
    };

    private WebPages() {
    }

    static void register(StandInServer server) {
        for (String[] page : PAGES) {
            server.http().handle("/" + page[0], exchange -> serve(server.store(), page[0], page[1], exchange));
            for (int i = 2; i < page.length; i++) {
                server.http().url(page[i], server.http().baseUrl() + "/" + page[0]);
            }
        }
        // the app joins "&extra=..." to the customer service address, so it carries a query; the
        // About page's agreement opens the wallet address with "/wallet/"; the feedback page is at
        // the help host (GetHostConfig's qa_url) with "/p/suggestion"
        server.http().url("customer_url", server.http().baseUrl() + "/customer?from=app");
        server.http().url("coin_wallet_url", server.http().baseUrl());
        server.http().url("potato_introduction", server.http().baseUrl());
    }

    private static void serve(Store store, String name, String title, HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><ul>");
        synchronized (store) {
            List<Entry> entries = store.webPages == null ? null : store.webPages.pages.get(name);
            for (Entry entry : entries == null ? new ArrayList<Entry>() : entries) {
                html.append("<li><a href=\"").append(escape(entry.url)).append("\">").append(escape(entry.title)).append("</a></li>");
            }
        }
        html.append("</ul></body></html>");
        byte[] bytes = html.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        StandInServer.log("http GET /" + name + " -> 200");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
