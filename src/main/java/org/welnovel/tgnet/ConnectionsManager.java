package org.welnovel.tgnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.DataCenter;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.ObtainAddress;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.Utilities;
import org.welnovel.ui.wallet.model.RequestResult;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The account's one channel to the messenger backend. The native network layer this class once
 * fronted is done here in Java: a request is written with its own serializer, framed as
 * {@code int32 length, int64 message id, TL bytes} over one TCP connection per account, and its
 * reply (same message id) is read back by the request's own parser, or as a TL_error, and handed
 * to the delegate once. A frame with message id 0 is a server push (Updates). The first frame each
 * way is the session: the client sends {@code int32 protocol, int64 auth key id, string app
 * version, string device}; the server answers {@code int64 auth key id, int32 key id, int32 server
 * time, int32 user id}.
 *
 * <p>Flags bit 8 marks a request that needs no signed-in account; the others wait until
 * {@link #setUserId} names one. The address is the first of the data center's that the backup
 * lookup applied ({@link #applyDataCenter}), else the account's data center (the debug screen's
 * custom address), else 127.0.0.1 on BuildVars.PORT_NUMBER, or the port the system property
 * {@code messenger.server.port} gives. A connection that fails starts the backup lookup
 * (ObtainAddress.checkAddressAsync); a network that comes back looks the addresses up afresh.
 */
public class ConnectionsManager {

    public static final String PORT_PROPERTY = "messenger.server.port";

    private static final int STATE_CONNECTING = 1;
    private static final int STATE_WAITING_FOR_NETWORK = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_UPDATING = 5;
    private static final int FLAG_WITHOUT_LOGIN = 8;

    private static final ConcurrentHashMap<Integer, ConnectionsManager> instances = new ConcurrentHashMap<>();
    private static final AtomicInteger lastClassGuid = new AtomicInteger();
    private static volatile int protocolVersion;

    private static class Request {
        final int token;
        final TlObject request;
        final RequestDelegate delegate;
        final int flags;
        QuickAckDelegate quickAck;

        Request(int token, TlObject request, RequestDelegate delegate, int flags) {
            this.token = token;
            this.request = request;
            this.delegate = delegate;
            this.flags = flags;
        }
    }

    private final int currentAccount;
    private final ScheduledExecutorService networkQueue;
    private final AtomicInteger lastToken = new AtomicInteger();
    /** Requests written (or to be written once connected) and not yet answered, by token. */
    private final TreeMap<Integer, Request> pending = new TreeMap<>();
    /** Requests that wait for a signed-in account. */
    private final ArrayList<Request> waitingLogin = new ArrayList<>();
    private final HashMap<Integer, ArrayList<Integer>> requestsByGuid = new HashMap<>();

    private Socket socket;
    private OutputStream output;
    private int reconnectDelay;
    private boolean reconnectScheduled;
    private volatile int connectionState = STATE_CONNECTING;
    private volatile boolean updating;
    private volatile long authKeyId;
    private volatile int keyId;
    private volatile int timeDifference;
    private volatile int currentUserId;
    private volatile String currentAddress = "";
    /** The data center the backup-address lookup found, while it holds addresses. */
    private volatile DataCenter dataCenter;

    public static ConnectionsManager getInstance(int num) {
        return instances.computeIfAbsent(num, ConnectionsManager::new);
    }

    public static ConnectionsManager getInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    public static int getCurrentAccount() {
        return UserConfig.selectedAccount;
    }

    public static int generateClassGuid() {
        return lastClassGuid.incrementAndGet();
    }

    /** Called once at application start: records the protocol version the session frame names. */
    public static void native_setJava(boolean useJavaByteBuffers, int version) {
        protocolVersion = version;
    }

    private ConnectionsManager(int account) {
        currentAccount = account;
        networkQueue = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "ConnectionsManager" + account);
            thread.setDaemon(true);
            return thread;
        });
        loadSession();
    }

    /** The session kept for the account (written at each connection, removed by cleanup). */
    private void loadSession() {
        SharedPreferences preferences = getPreferences();
        authKeyId = preferences.getLong("authKeyId", 0);
        keyId = preferences.getInt("keyId", 0);
    }

    private SharedPreferences getPreferences() {
        return AppContextHolder.getContext().getSharedPreferences("connections" + currentAccount, Context.MODE_PRIVATE);
    }

    public int sendRequest(TlObject request, RequestDelegate delegate) {
        return sendRequest(request, delegate, 0);
    }

    public int sendRequest(TlObject request, RequestDelegate delegate, int flags) {
        Request r = new Request(lastToken.incrementAndGet(), request, delegate, flags);
        networkQueue.execute(() -> enqueue(r));
        return r.token;
    }

    /** As sendRequest; quickAck runs once the request has gone out to the server. */
    public int sendRequest(TlObject request, RequestDelegate delegate, QuickAckDelegate quickAck, int flags) {
        Request r = new Request(lastToken.incrementAndGet(), request, delegate, flags);
        r.quickAck = quickAck;
        networkQueue.execute(() -> enqueue(r));
        return r.token;
    }

    public int sendRequestDefault(TlObject request, RequestDelegate delegate) {
        return sendRequest(request, delegate, 0);
    }

    public int sendSimpleRequest(TlObject request, RequestDelegate delegate) {
        return sendRequest(request, delegate, 0);
    }

    /** As sendRequest; a request still unanswered after the given seconds ends with TL_error TIMEOUT. */
    public int sendRequestWithTimeout(TlObject request, RequestDelegate delegate, int timeoutSeconds) {
        int token = sendRequest(request, delegate, 0);
        networkQueue.schedule(() -> {
            Request r = removeRequest(token);
            if (r != null) {
                deliver(r, null, error(408, "TIMEOUT"));
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
        return token;
    }

    /** The reply, a JSON body in a TLRPC.CaptchaAnswer, decoded into the given class. */
    public <T> Observable<T> sendRequest(TlObject request, Class<T> resultClass) {
        return Observable.create(emitter -> {
            int token = sendRequest(request, (response, error) -> {
                if (emitter.isDisposed()) {
                    return;
                }
                if (error != null) {
                    emitter.onError(new Exception(error.text));
                } else {
                    emitter.onNext(new Gson().fromJson(((TLRPC.CaptchaAnswer) response).data, resultClass));
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(() -> cancelRequest(token, true));
        });
    }

    public <T> Observable<T> requestData(TlObject request, Class<T> resultClass) {
        return sendRequest(request, resultClass);
    }

    public <T> Observable<T> sendRequestObservable(TlObject request, Class<T> resultClass) {
        return sendRequest(request, resultClass);
    }

    public <T> Observable<T> sendJsonRequest(TlObject request, Class<T> resultClass) {
        return sendRequest(request, resultClass);
    }

    /** As sendRequest(request, Class); first emits the request's token with no data, then the result. */
    public <T> Observable<RequestResult<T>> sendRxRequest(TlObject request, Class<T> resultClass) {
        return Observable.create(emitter -> {
            Request r = new Request(lastToken.incrementAndGet(), request, (response, error) -> {
                if (emitter.isDisposed()) {
                    return;
                }
                if (error != null) {
                    emitter.onError(new Exception(error.text));
                } else {
                    emitter.onNext(new RequestResult<>(new Gson().fromJson(((TLRPC.CaptchaAnswer) response).data, resultClass), -1));
                    emitter.onComplete();
                }
            }, 0);
            emitter.onNext(new RequestResult<T>(null, r.token));
            emitter.setCancellable(() -> cancelRequest(r.token, true));
            networkQueue.execute(() -> enqueue(r));
        });
    }

    /** The reply object itself. */
    public Observable<TlObject> rxRequest(TlObject request) {
        return Observable.create(emitter -> {
            int token = sendRequest(request, (response, error) -> {
                if (emitter.isDisposed()) {
                    return;
                }
                if (error != null) {
                    emitter.onError(new Exception(error.text));
                } else {
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(() -> cancelRequest(token, true));
        });
    }

    /** A password as the server checks it: SHA-256 of the salt it gave, the password and the salt again. */
    public static byte[] passwordHash(byte[] salt, String password) {
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] hash = new byte[salt.length * 2 + passwordBytes.length];
        System.arraycopy(salt, 0, hash, 0, salt.length);
        System.arraycopy(passwordBytes, 0, hash, salt.length, passwordBytes.length);
        System.arraycopy(salt, 0, hash, hash.length - salt.length, salt.length);
        return Utilities.computeHash(hash, 0, hash.length);
    }

    /**
     * Signs in with a password: asks for the account's salt, then sends the hash of salt, password,
     * salt with the captcha token and answer, if any. The callback gets {reply, request} on the UI
     * thread (the screens that ask update their views with it); the reply is an AuthResult, a
     * captcha challenge (SentCodeWithCaptcha) or the TL_error.
     */
    public void sendLogin(String account, int type, String password, String captchaToken, String captchaCode, Function1<Object[], Unit> callback) {
        ApiTypes.GetPasswordRequest saltRequest = new ApiTypes.GetPasswordRequest();
        saltRequest.account = account;
        saltRequest.type = type;
        sendRequest(saltRequest, (saltResponse, saltError) -> {
            if (saltError != null) {
                AndroidUtilities.runOnUIThread(() -> callback.invoke(new Object[]{saltError, saltRequest}));
                return;
            }
            ApiTypes.AccountPasswordRequest request = new ApiTypes.AccountPasswordRequest();
            request.account = account;
            request.type = type;
            request.passwordHash = passwordHash(((ApiTypes.PasswordSaltInfo) saltResponse).currentSalt, password);
            if (captchaToken != null && !captchaToken.isEmpty()) {
                request.captcha_token = captchaToken;
                request.captcha_answer = new TLRPC.CaptchaAnswer();
                request.captcha_answer.data = captchaCode;
            }
            sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> callback.invoke(new Object[]{error != null ? error : response, request})), FLAG_WITHOUT_LOGIN);
        }, FLAG_WITHOUT_LOGIN);
    }

    public void cancelRequest(int token, boolean notifyServer) {
        networkQueue.execute(() -> removeRequest(token));
    }

    public void bindRequestToGuid(int token, int guid) {
        networkQueue.execute(() -> requestsByGuid.computeIfAbsent(guid, g -> new ArrayList<>()).add(token));
    }

    public void bindRequest(int token, int guid) {
        bindRequestToGuid(token, guid);
    }

    public void cancelRequestsForGuid(int guid) {
        networkQueue.execute(() -> {
            ArrayList<Integer> tokens = requestsByGuid.remove(guid);
            if (tokens != null) {
                for (int token : tokens) {
                    removeRequest(token);
                }
            }
        });
    }

    public void cancelAllRequests() {
        networkQueue.execute(() -> {
            pending.clear();
            waitingLogin.clear();
            requestsByGuid.clear();
        });
    }

    public int getConnectionState() {
        if (connectionState == STATE_CONNECTED && updating) {
            return STATE_UPDATING;
        }
        return connectionState;
    }

    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000) + timeDifference;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeDifference * 1000L;
    }

    public long getAuthKeyId() {
        return authKeyId;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setUpdating(boolean value) {
        if (updating != value) {
            updating = value;
            postConnectionState();
        }
    }

    public boolean isChangeConnectType() {
        return getPreferences().getBoolean("changeConnectType", false);
    }

    public void setChangeConnectType(boolean value) {
        getPreferences().edit().putBoolean("changeConnectType", value).apply();
        networkQueue.execute(this::reconnect);
    }

    /** The debug screen's custom address: kept as the address the connection is made to, which is made again now. */
    public void setDataCenter(String host, int port) {
        getPreferences().edit().putString("host", host).putInt("port", port).apply();
        dataCenter = null;
        networkQueue.execute(this::reconnect);
    }

    /**
     * The data center a backup-address lookup found: connected to from now on (its first address), at
     * once unless the connection is already to that address.
     */
    public void applyDataCenter(DataCenter center) {
        FileLog.d("apply data center " + center);
        networkQueue.execute(() -> {
            String[] before = address();
            dataCenter = center;
            if (socket == null || !java.util.Arrays.equals(before, address())) {
                reconnect();
            }
        });
    }

    /** The device's network came back: the addresses are looked up afresh and the connection is made again. */
    public void onNetworkRestored() {
        ObtainAddress.INSTANCE.refreshConfig(currentAccount);
        checkConnection(false);
    }

    /**
     * The network diagnosis' check: connects to the address the setting gives. Posts
     * EVENT_PROXY_PROGRESS (global) with its lowest bit set when the server answered, clear when
     * not; a failure also posts EVENT_SERVER_CHECK_FAILED.
     */
    public void startCheck() {
        networkQueue.execute(() -> {
            boolean ok = ensureConnected();
            AndroidUtilities.runOnUIThread(() -> {
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.EVENT_PROXY_PROGRESS, ok ? 1 : 0);
                if (!ok) {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.EVENT_SERVER_CHECK_FAILED);
                }
            });
        });
    }

    /** Names the signed-in user (0: none). Requests waiting for a login are sent now. */
    public void setUserId(int userId) {
        networkQueue.execute(() -> {
            currentUserId = userId;
            if (userId != 0) {
                ArrayList<Request> waiting = new ArrayList<>(waitingLogin);
                waitingLogin.clear();
                for (Request r : waiting) {
                    enqueue(r);
                }
                ensureConnected();
            }
        });
    }

    /** Keeps a signed-in account connected, so that pushes arrive; otherwise the first request connects. */
    public void connect() {
        networkQueue.execute(() -> {
            if (currentUserId != 0) {
                ensureConnected();
            }
        });
    }

    public void checkConnection(boolean force) {
        networkQueue.execute(() -> {
            if (force) {
                reconnect();
            } else if (currentUserId != 0 || !pending.isEmpty()) {
                ensureConnected();
            }
        });
    }

    /** Forgets the session: the requests, the auth key and the user; the next request starts a new one. */
    public void cleanup() {
        networkQueue.execute(() -> {
            pending.clear();
            waitingLogin.clear();
            requestsByGuid.clear();
            currentUserId = 0;
            authKeyId = 0;
            keyId = 0;
            // written on this thread (commit): apply() would wait here for the shared write queue
            getPreferences().edit().remove("authKeyId").remove("keyId").commit();
            closeSocket();
        });
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isConnectedToWiFi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** 0 mobile, 1 Wi-Fi, 2 roaming (the statistics' network types). */
    public static int getCurrentNetworkType() {
        NetworkInfo info = activeNetwork();
        if (isConnectedToWiFi()) {
            return 1;
        }
        return info != null && info.isRoaming() ? 2 : 0;
    }

    /** Why the account's connection is down: 0 connected, 1 no network, 2 server unreachable. */
    public static int getkeepConnectionType(int account) {
        if (!isNetworkAvailable()) {
            return 1;
        }
        return getInstance(account).connectionState == STATE_CONNECTED ? 0 : 2;
    }

    /** Whether the device has an IPv6 address that reaches beyond its own link. */
    public static boolean isIpv6Enabled() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return false;
    }

    public static boolean isUrlReachable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void enqueue(Request r) {
        if ((r.flags & FLAG_WITHOUT_LOGIN) == 0 && currentUserId == 0) {
            waitingLogin.add(r);
            return;
        }
        pending.put(r.token, r);
        if (socket != null) {
            write(r);
        } else {
            ensureConnected();
        }
    }

    private Request removeRequest(int token) {
        Request r = pending.remove(token);
        if (r == null) {
            for (int i = 0; i < waitingLogin.size(); i++) {
                if (waitingLogin.get(i).token == token) {
                    return waitingLogin.remove(i);
                }
            }
        }
        return r;
    }

    private void write(Request r) {
        ByteStream body = new ByteStream();
        body.writeInt64(r.token);
        r.request.serializeToStream(body);
        try {
            writeFrame(body.toByteArray());
            if (r.quickAck != null) {
                r.quickAck.run();
                r.quickAck = null;
            }
        } catch (IOException e) {
            FileLog.e(e);
            connectionLost();
        }
    }

    private void writeFrame(byte[] body) throws IOException {
        ByteStream frame = new ByteStream(body.length + 4);
        frame.writeInt32(body.length);
        frame.writeBytes(body);
        output.write(frame.toByteArray());
        output.flush();
    }

    private String[] address() {
        DataCenter center = dataCenter;
        if (center != null && !center.getIps().isEmpty()) {
            ObtainAddress.AddressInfo info = center.getIps().get(0);
            return new String[]{info.getAddress(), String.valueOf(info.getPort())};
        }
        SharedPreferences preferences = getPreferences();
        String host = preferences.getString("host", "127.0.0.1");
        int port = preferences.getInt("port", Integer.getInteger(PORT_PROPERTY, 3443));
        return new String[]{host, String.valueOf(port)};
    }

    /** Connects and opens the session if not connected; the pending requests are (re)sent. */
    private boolean ensureConnected() {
        if (socket != null) {
            return true;
        }
        if (!isNetworkAvailable()) {
            setConnectionState(STATE_WAITING_FOR_NETWORK);
            scheduleReconnect();
            return false;
        }
        setConnectionState(STATE_CONNECTING);
        String[] address = address();
        currentAddress = address[0] + ":" + address[1];
        long start = System.currentTimeMillis();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
            s.setTcpNoDelay(true);
            s.setSoTimeout(10000);
            socket = s;
            output = s.getOutputStream();
            loadSession();
            ByteStream init = new ByteStream();
            init.writeInt64(0);
            init.writeInt32(protocolVersion);
            init.writeInt64(authKeyId);
            init.writeString("");
            init.writeString(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            writeFrame(init.toByteArray());
            DataInputStream input = new DataInputStream(s.getInputStream());
            ByteStream reply = new ByteStream(readFrame(input));
            reply.readInt64(true);
            authKeyId = reply.readInt64(true);
            keyId = reply.readInt32(true);
            timeDifference = reply.readInt32(true) - (int) (System.currentTimeMillis() / 1000);
            reply.readInt32(true);
            getPreferences().edit().putLong("authKeyId", authKeyId).putInt("keyId", keyId).commit();
            s.setSoTimeout(0);
        } catch (IOException | RuntimeException e) {
            FileLog.e("connection to " + currentAddress + " failed: " + e);
            closeSocket();
            try {
                s.close();
            } catch (IOException ignore) {
            }
            scheduleReconnect();
            ObtainAddress.INSTANCE.checkAddressAsync(currentAccount, true, new ObtainAddress.Cause(getkeepConnectionType(currentAccount),
                    String.valueOf(e), currentAddress, "tcp", System.currentTimeMillis() - start, "dhc"));
            return false;
        }
        reconnectDelay = 0;
        Thread reader = new Thread(() -> readLoop(s), "ConnectionsManager" + currentAccount + "-read");
        reader.setDaemon(true);
        reader.start();
        setConnectionState(STATE_CONNECTED);
        for (Request r : new ArrayList<>(pending.values())) {
            if (socket == null) {
                break;
            }
            write(r);
        }
        return true;
    }

    private static byte[] readFrame(DataInputStream input) throws IOException {
        byte[] header = new byte[4];
        input.readFully(header);
        int length = new ByteStream(header).readInt32(true);
        if (length < 8) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        input.readFully(body);
        return body;
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream input = new DataInputStream(s.getInputStream());
            while (true) {
                ByteStream frame = new ByteStream(readFrame(input));
                int token = (int) frame.readInt64(true);
                if (token == 0) {
                    onPush(frame);
                } else {
                    networkQueue.execute(() -> onReply(token, frame));
                }
            }
        } catch (IOException e) {
            networkQueue.execute(() -> {
                if (socket == s) {
                    connectionLost();
                }
            });
        }
    }

    private void onReply(int token, ByteStream frame) {
        Request r = pending.remove(token);
        if (r == null) {
            return;
        }
        TlObject response = null;
        TLRPC.TL_error error = null;
        try {
            int constructor = frame.readInt32(true);
            if (constructor == TLRPC.TL_error.constructor) {
                error = TLRPC.TL_error.TLdeserialize(frame, constructor, true);
            } else {
                response = r.request.deserializeResponse(frame, constructor, true);
            }
        } catch (RuntimeException e) {
            FileLog.e(e);
            error = error(400, "RESPONSE_PARSE_FAILED");
        }
        deliver(r, response, error);
    }

    private void deliver(Request r, TlObject response, TLRPC.TL_error error) {
        try {
            r.delegate.run(response, error);
        } catch (RuntimeException e) {
            FileLog.e(e);
        }
    }

    private void onPush(ByteStream frame) {
        int constructor = frame.readInt32(true);
        TLRPC.ChannelKeyResult updates = TLRPC.ChannelKeyResult.TLdeserialize(frame, constructor, false);
        if (updates != null) {
            MessagesController.getInstance(currentAccount).processUpdates(updates, false);
        }
    }

    private void connectionLost() {
        closeSocket();
        if (!pending.isEmpty() || currentUserId != 0) {
            setConnectionState(STATE_CONNECTING);
            scheduleReconnect();
        }
    }

    private void reconnect() {
        closeSocket();
        if (!pending.isEmpty() || currentUserId != 0) {
            ensureConnected();
        }
    }

    private void scheduleReconnect() {
        if (reconnectScheduled) {
            return;
        }
        reconnectScheduled = true;
        reconnectDelay = Math.min(Math.max(reconnectDelay * 2, 500), 8000);
        networkQueue.schedule(() -> {
            reconnectScheduled = false;
            if (socket == null && (!pending.isEmpty() || currentUserId != 0)) {
                ensureConnected();
            }
        }, reconnectDelay, TimeUnit.MILLISECONDS);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            socket = null;
            output = null;
        }
    }

    private void setConnectionState(int state) {
        if (connectionState != state) {
            connectionState = state;
            postConnectionState();
        }
    }

    private void postConnectionState() {
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didUpdateConnectionState));
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }
}
