package org.welnovel.messenger.voip;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.welnovel.messenger.FileLog;

/**
 * A call's signalling channel, as the AppRTC room server gives one: both sides join the call's
 * room and each message one sends (a JSON object on a line) reaches the other. The room server
 * is on this machine, at the port the system property messenger.signaling.port gives.
 */
public class SignalingClient {

    public static final String PORT_PROPERTY = "messenger.signaling.port";

    public interface Listener {
        void onMessage(JSONObject message);

        void onClosed();
    }

    private final String room;
    private final String uid;
    private final Listener listener;
    private Socket socket;
    private OutputStream out;
    private volatile boolean closed;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public SignalingClient(long callId, int uid, Listener listener) {
        this.room = String.valueOf(callId);
        this.uid = String.valueOf(uid);
        this.listener = listener;
    }

    /** Joins the room on a thread of its own, which then reads what the peer sends. */
    public void connect() {
        Thread thread = new Thread(this::run, "call-signaling");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Socket s = null;
        try {
            s = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROPERTY, 3491));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                socket = s;
                out = s.getOutputStream();
                write(new JSONObject().put("type", "join").put("room", room).put("uid", uid).toString());
                notifyAll();
            }
            String line;
            while (!closed && (line = in.readLine()) != null) {
                try {
                    listener.onMessage(new JSONObject(line));
                } catch (JSONException e) {
                    FileLog.e(e);
                }
            }
        } catch (IOException | JSONException e) {
            if (!closed) {
                FileLog.e(e);
            }
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
        if (!closed) {
            listener.onClosed();
        }
    }

    /** Sends a message to the peer, in order (once the room is joined). */
    public void sendMessage(String message) {
        try {
            sender.execute(() -> {
                synchronized (this) {
                    try {
                        while (out == null && !closed) {
                            wait(5000);
                            if (out == null) {
                                return;
                            }
                        }
                        if (!closed) {
                            write(message);
                        }
                    } catch (IOException | InterruptedException e) {
                        FileLog.e(e);
                    }
                }
            });
        } catch (RejectedExecutionException ignored) {
            // already closed
        }
    }

    private void write(String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Leaves the room once the messages sent before have gone out. */
    public void close() {
        if (sender.isShutdown()) {
            return;
        }
        sender.execute(() -> {
            synchronized (this) {
                closed = true;
                notifyAll();
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }
        });
        sender.shutdown();
    }
}
