package stubs.server;

import org.welnovel.tgnet.ByteStream;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (the messenger server), which cannot be had. It listens on
 * 127.0.0.1 and speaks the framing of org.welnovel.tgnet.ConnectionsManager: each frame is
 * {@code int32 length, int64 message id, TL bytes}; the first frame each way is the session, a
 * reply carries its request's message id, and message id 0 from the server is a push (Updates).
 * Requests are read into the app's own TL classes and answered from {@link Store}, which is saved
 * to a file after every request.
 *
 * <p>A feature's requests are handled by registering, per request class, how to read it (in the
 * order its serializeToStream writes) and what to answer: {@link #on}. A reply type that only
 * reads itself gets a writer: {@link #writer}. A handler refuses with {@link #error}. A request
 * nobody handles gets TL_error 400 METHOD_NOT_IMPLEMENTED.
 *
 * <p>Run alone: {@code java stubs.server.StandInServer [port] [state file]}.
 */
public class StandInServer {

    public interface Reader<T extends TlObject> {
        void read(SerializedStream in, T request);
    }

    public interface Handler<T extends TlObject> {
        TlObject handle(Call call, T request);
    }

    public interface Writer<T extends TlObject> {
        void write(SerializedStream out, T object);
    }

    /** Thrown by a handler: the reply is this TL_error. */
    public static class RpcError extends RuntimeException {
        public final int code;
        public final String text;

        public RpcError(int code, String text) {
            super(code + " " + text);
            this.code = code;
            this.text = text;
        }
    }

    /** One request in flight: the server, the state and the session it came on. */
    public static class Call {
        public final StandInServer server;
        public final Store store;
        public final Store.Session session;

        Call(StandInServer server, Store.Session session) {
            this.server = server;
            this.store = server.store;
            this.session = session;
        }

        /** The signed-in user of this session; refuses with 401 AUTH_KEY_UNREGISTERED if none. */
        public Store.User user() {
            Store.User user = store.users.get(session.userId);
            if (user == null) {
                throw error(401, "AUTH_KEY_UNREGISTERED");
            }
            return user;
        }
    }

    private static class Route<T extends TlObject> {
        final Class<T> type;
        final Reader<T> reader;
        final Handler<T> handler;

        Route(Class<T> type, Reader<T> reader, Handler<T> handler) {
            this.type = type;
            this.reader = reader;
            this.handler = handler;
        }
    }

    private class Connection {
        final Socket socket;
        final OutputStream out;
        Store.Session session;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(long messageId, TlObject object) throws IOException {
            ByteStream body = new ByteStream();
            body.writeInt64(messageId);
            writeObject(body, object);
            sendFrame(body.toByteArray());
        }

        synchronized void sendFrame(byte[] body) throws IOException {
            ByteStream frame = new ByteStream(body.length + 4);
            frame.writeInt32(body.length);
            frame.writeBytes(body);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    public static final SecureRandom random = new SecureRandom();

    private final Map<Integer, Route<?>> routes = new HashMap<>();
    private final Map<Class<?>, Writer<?>> writers = new HashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Store store;
    private final ServerSocket serverSocket;
    private MomentsGrpcServer moments;
    private SignalingRelay signaling;
    CallHandlers callHandlers;
    private final HttpApi http;
    private final BackupAddresses backup;

    /** Starts a server on 127.0.0.1 (port 0: any free port) with its state in the given file. */
    public static StandInServer start(int port, File stateFile) throws IOException {
        StandInServer server = new StandInServer(port, stateFile);
        Thread thread = new Thread(server::acceptLoop, "stand-in-server");
        thread.setDaemon(true);
        thread.start();
        server.moments = MomentsGrpcServer.start(0, server.store);
        server.signaling = SignalingRelay.start(0);
        server.signaling.setCalls(server.callHandlers);
        log("listening on 127.0.0.1:" + server.getPort() + ", HTTP on " + server.http.baseUrl() + ", state in " + stateFile);
        return server;
    }

    private StandInServer(int port, File stateFile) throws IOException {
        store = Store.load(stateFile);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http = new HttpApi(this);
        AuthHandlers.register(this);
        MessageHandlers.register(this);
        UserHandlers.register(this);
        LoginHandlers.register(this);
        WalletHandlers.register(this);
        WalletHomeHandlers.register(this);
        MarketHandlers.register(this);
        RedPacketHandlers.register(this);
        ContactHandlers.register(this);
        CallHandlers.register(this);
        GroupHandlers.register(this);
        GroupManageHandlers.register(this);
        ProfileHandlers.register(this);
        QrHandlers.register(this);
        MediaHandlers.register(this);
        StickerHandlers.register(this);
        RewardHandlers.register(this);
        NearbyHandlers.register(this);
        BotHandlers.register(this);
        StatusHandlers.register(this);
        ChatExtrasHandlers.register(this);
        AdHandlers.register(this);
        MiniProgramHandlers.register(this);
        WebPages.register(this);
        GuidanceHandlers.register(this);
        StoryHandlers.register(this);
        KnockHandlers.register(this);
        RecommendHandlers.register(this);
        SettingsHandlers.register(this);
        SecretChatHandlers.register(this);
        backup = new BackupAddresses(this);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Store store() {
        return store;
    }

    /** The call signalling relay, started with this server. */
    public SignalingRelay signaling() {
        return signaling;
    }

    /** The HTTP side (and the URL config that points the app at it), started with this server. */
    public HttpApi http() {
        return http;
    }

    /** The config servers, probes and DNS the app asks for this server's address, started with this server. */
    public BackupAddresses backup() {
        return backup;
    }

    /** The moments services (gRPC), started with this server. */
    public MomentsGrpcServer moments() {
        return moments;
    }

    public void close() throws IOException {
        serverSocket.close();
        moments.close();
        signaling.close();
        http.close();
        backup.close();
        for (Connection c : connections) {
            c.socket.close();
        }
    }

    public static void log(String text) {
        System.out.println("[stand-in server] " + text);
    }

    public static RpcError error(int code, String text) {
        return new RpcError(code, text);
    }

    public <T extends TlObject> void on(Class<T> type, Reader<T> reader, Handler<T> handler) {
        routes.put(constructorOf(type), new Route<>(type, reader, handler));
    }

    public <T extends TlObject> void writer(Class<T> type, Writer<T> writer) {
        writers.put(type, writer);
    }

    /** Sends an Updates object to every live connection of the user. */
    public void push(int userId, TlObject updates) {
        for (Connection c : connections) {
            if (c.session != null && c.session.userId == userId) {
                try {
                    c.send(0, updates);
                } catch (IOException e) {
                    log("push to user " + userId + " failed: " + e);
                }
            }
        }
    }

    /** A simulated incoming SMS to the gateway number, as a phone would send it. */
    public void receiveSms(String from, String text) {
        synchronized (store) {
            Store.Sms sms = new Store.Sms();
            sms.from = from;
            sms.text = text;
            sms.time = System.currentTimeMillis();
            store.smsReceived.add(sms);
            store.save();
        }
        log("SMS received from " + from + ": " + text);
    }

    static int constructorOf(Class<?> type) {
        for (String name : new String[]{"constructor", "constructorId", "CONSTRUCTOR_ID", "magic"}) {
            try {
                Field field = type.getDeclaredField(name);
                return field.getInt(null);
            } catch (NoSuchFieldException ignore) {
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(type + "." + name, e);
            }
        }
        if (type.getSuperclass() != null) {
            return constructorOf(type.getSuperclass());
        }
        throw new IllegalArgumentException(type + " has no constructor id");
    }

    @SuppressWarnings("unchecked")
    private void writeObject(SerializedStream out, TlObject object) {
        Writer<TlObject> writer = (Writer<TlObject>) writers.get(object.getClass());
        if (writer != null) {
            writer.write(out, object);
        } else {
            object.serializeToStream(out);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Connection connection = new Connection(socket);
                Thread thread = new Thread(() -> serve(connection), "stand-in-server-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        int length = Integer.reverseBytes(in.readInt());
        if (length < 8 || length > 64 * 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    private void serve(Connection connection) {
        connections.add(connection);
        try {
            DataInputStream in = new DataInputStream(connection.socket.getInputStream());
            openSession(connection, new ByteStream(readFrame(in)));
            while (true) {
                ByteStream frame = new ByteStream(readFrame(in));
                long messageId = frame.readInt64(true);
                ByteStream reply = new ByteStream();
                reply.writeInt64(messageId);
                answer(connection, frame, reply);
                connection.sendFrame(reply.toByteArray());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            connections.remove(connection);
            try {
                connection.socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** The session frame: {int32 protocol, int64 auth key id, string app version, string device}. */
    private void openSession(Connection connection, ByteStream in) throws IOException {
        in.readInt64(true);
        in.readInt32(true);
        long authKeyId = in.readInt64(true);
        String appVersion = in.readString(true);
        String device = in.readString(true);
        Store.Session session;
        synchronized (store) {
            session = store.sessions.get(authKeyId);
            if (session == null) {
                session = new Store.Session();
                do {
                    session.authKeyId = random.nextLong();
                } while (session.authKeyId == 0 || store.sessions.containsKey(session.authKeyId));
                session.keyId = random.nextInt(Integer.MAX_VALUE);
                session.created = now();
                store.sessions.put(session.authKeyId, session);
            }
            session.appVersion = appVersion;
            session.device = device;
            store.save();
        }
        connection.session = session;
        ByteStream reply = new ByteStream();
        reply.writeInt64(0);
        reply.writeInt64(session.authKeyId);
        reply.writeInt32(session.keyId);
        reply.writeInt32(now());
        reply.writeInt32(session.userId);
        connection.sendFrame(reply.toByteArray());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void answer(Connection connection, ByteStream in, ByteStream reply) {
        int constructor = in.readInt32(false);
        Route route = routes.get(constructor);
        TlObject result;
        try {
            if (route == null) {
                throw error(400, "METHOD_NOT_IMPLEMENTED");
            }
            TlObject request = (TlObject) route.type.getDeclaredConstructor().newInstance();
            route.reader.read(in, request);
            synchronized (store) {
                try {
                    result = route.handler.handle(new Call(this, connection.session), request);
                } finally {
                    store.save();
                }
            }
        } catch (RpcError e) {
            result = tlError(e.code, e.text);
        } catch (ReflectiveOperationException | RuntimeException e) {
            log("request " + Integer.toHexString(constructor) + " failed: " + e);
            result = tlError(500, "INTERNAL_SERVER_ERROR");
        }
        if (route != null || result instanceof TLRPC.TL_error) {
            log((route != null ? route.type.getSimpleName() : Integer.toHexString(constructor)) + " -> "
                    + (result instanceof TLRPC.TL_error ? ((TLRPC.TL_error) result).text : result.getClass().getSimpleName()));
        }
        writeObject(reply, result);
    }

    private static TLRPC.TL_error tlError(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3443;
        File state = new File(args.length > 1 ? args[1] : "target/stand-in-server/state.json");
        start(port, state);
        Thread.currentThread().join();
    }
}
