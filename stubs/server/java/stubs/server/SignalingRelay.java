package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the call signalling server (an AppRTC-style room server): on 127.0.0.1, each
 * connection first joins a room ({"type":"join","room":...,"uid":...}); every later line it sends
 * goes to the room's other members, or waits for the first of them to join. When a member leaves,
 * the others get {"action":"leave"}. The calls part hears every message and each room that empties.
 */
public final class SignalingRelay {

    private final ServerSocket serverSocket;
    private final Map<String, List<Member>> rooms = new HashMap<>();
    /** Lines sent to a room that nobody else had joined yet. */
    private final Map<String, List<String>> waiting = new HashMap<>();
    private CallHandlers calls;

    private static final class Member {
        final String uid;
        final OutputStream out;

        Member(String uid, OutputStream out) {
            this.uid = uid;
            this.out = out;
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
                // the member is gone; its reader ends it
            }
        }
    }

    public static SignalingRelay start(int port) throws IOException {
        SignalingRelay relay = new SignalingRelay(port);
        Thread thread = new Thread(relay::acceptLoop, "stand-in-signaling");
        thread.setDaemon(true);
        thread.start();
        StandInServer.log("call signalling on 127.0.0.1:" + relay.getPort());
        return relay;
    }

    private SignalingRelay(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "stand-in-signaling-member");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String room = null;
        Member member = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            JSONObject join = new JSONObject(line);
            if (!"join".equals(join.optString("type"))) {
                return;
            }
            room = join.getString("room");
            member = new Member(join.getString("uid"), s.getOutputStream());
            List<String> queued;
            synchronized (this) {
                rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(member);
                queued = waiting.remove(room);
            }
            if (queued != null) {
                for (String q : queued) {
                    member.send(q);
                }
            }
            while ((line = in.readLine()) != null) {
                relay(room, member, line);
            }
        } catch (IOException | JSONException e) {
            StandInServer.log("signalling connection ended: " + e);
        } finally {
            if (member != null) {
                leave(room, member);
            }
        }
    }

    /** Hears what the members of a call's room say, and when a room empties. */
    void setCalls(CallHandlers calls) {
        this.calls = calls;
    }

    private void relay(String room, Member from, String line) {
        if (calls != null) {
            try {
                calls.onSignal(room, from.uid, new JSONObject(line));
            } catch (JSONException e) {
                StandInServer.log("signalling: not a message: " + line);
            }
        }
        List<Member> others = new ArrayList<>();
        synchronized (this) {
            for (Member m : rooms.get(room)) {
                if (m != from) {
                    others.add(m);
                }
            }
            if (others.isEmpty()) {
                waiting.computeIfAbsent(room, k -> new ArrayList<>()).add(line);
                return;
            }
        }
        for (Member m : others) {
            m.send(line);
        }
    }

    private void leave(String room, Member member) {
        List<Member> others;
        synchronized (this) {
            List<Member> members = rooms.get(room);
            members.remove(member);
            if (members.isEmpty()) {
                rooms.remove(room);
                waiting.remove(room);
                others = null;
            } else {
                others = new ArrayList<>(members);
            }
        }
        if (others == null) {
            if (calls != null) {
                calls.onRoomEmpty(room);
            }
            return;
        }
        String leave = "{\"action\":\"leave\",\"mid\":\"" + member.uid + "\"}";
        for (Member m : others) {
            m.send(leave);
        }
    }
}
