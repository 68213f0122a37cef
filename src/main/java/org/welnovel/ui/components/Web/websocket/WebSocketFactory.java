/*
 * Bridges WebSockets from a page's script to OkHttp. Each socket lives in a map under an id handed
 * to the page, and the listener turns the socket's events into script calls posted to the handler.
 * Map entries are removed when the page closes the socket, when the socket closes and when it
 * fails, so later send calls for that id return false.
 */
package org.welnovel.ui.components.Web.websocket;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Gives a web page WebSockets through the app (the page's script reaches it as
 * window.WebSocketFactory): getInstance opens a socket and returns its id, send and close act on
 * it, and the socket's events come back to the page as WebSocket.onopen(id),
 * WebSocket.onmessage(id, data), WebSocket.onclose(id, reason) and WebSocket.onerror(id, message),
 * run on the handler's thread.
 */
public class WebSocketFactory {

    private final Handler handler;
    private final WebView webView;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Shared by the script bridge thread and OkHttp's threads, hence the concurrent map.
     */
    private final ConcurrentHashMap<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public WebSocketFactory(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getInstance(String url) {
        // Ids run ws1, ws2 and so on, and are never reused within one factory.
        String id = "ws" + lastId.incrementAndGet();
        // Connecting is asynchronous: the id comes back at once, and onopen follows once the
        // handshake succeeds.
        sockets.put(id, client.newWebSocket(new Request.Builder().url(url).build(), new Listener(id)));
        return id;
    }

    @JavascriptInterface
    public boolean send(String id, String data) {
        WebSocket socket = sockets.get(id);
        // False for an unknown or closed id, or when OkHttp refuses the message.
        return socket != null && socket.send(data);
    }

    @JavascriptInterface
    public void close(String id) {
        WebSocket socket = sockets.remove(id);
        if (socket != null) {
            // 1000 is the normal-closure code.
            socket.close(1000, null);
        }
    }

    private void dispatch(String event, String id, String data) {
        // quote escapes and wraps each value; id ws1 with data hi gives
        // WebSocket.onmessage("ws1","hi").
        String script = "WebSocket." + event + "(" + JSONObject.quote(id) + (data != null ? "," + JSONObject.quote(data) : "") + ")";
        // Listener events arrive on OkHttp's threads, so the script call is posted to the
        // handler's thread.
        handler.post(() -> webView.evaluateJavascript(script, null));
    }

    private class Listener extends WebSocketListener {

        private final String id;

        Listener(String id) {
            this.id = id;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            dispatch("onopen", id, null);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            dispatch("onmessage", id, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close; onClosed follows and removes the entry.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(id);
            dispatch("onclose", id, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(id);
            // A failure without a message reaches the page as the text null.
            dispatch("onerror", id, String.valueOf(t.getMessage()));
        }
    }
}
