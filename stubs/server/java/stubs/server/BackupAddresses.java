package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welnovel.messenger.Utilities;

/**
 * Stand-in for the services the app asks for its server's address when that address fails
 * (ObtainAddress), on 127.0.0.1, all pointing at this server:
 * <ul>
 * <li>the config servers, over UDP and TCP on one port: a lookup is "a" then AES-CBC of the app's
 *     JSON (who asks and why its connection failed, which is logged); the answer is AES-CBC of
 *     {@code {v, over, ip:["127.0.0.1:port"], ipv6:[]}};</li>
 * <li>the network probes, on the same UDP port: int32 length then RC4 of {@code {tt, sys, ver}};
 *     the answer is the probe's JSON record of RC4 fields (version, transport, TLS names, addresses);</li>
 * <li>DNS over HTTPS (JSON, {@code /dns-query?name=...}), which resolves this server's name.</li>
 * </ul>
 * The URL config lists them under the keys the app looks them up by (its hidden keys, as they are).
 * The app's setting {@code messenger.backup.port} points its lookups at {@link #getPort()}.
 */
public final class BackupAddresses {

    private static final byte[] LOOKUP_KEY = "93C26CA2470836D2".getBytes(StandardCharsets.UTF_8);
    private static final byte[] ANSWER_KEY = "04C607A602DC026E".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PROBE_KEY = "ssgggeee########$@#%%%%%%%%%%Q@##@#$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%$$$$$$$$$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%$#####@#@!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PROBE_ANSWER_KEY = "ssgggeee########$@#%%%%%%%%%%Q@##@#$!@#UU!!!12345))(*&&&&&&&&&&&&&&&&^^^^^^^^^^xxxx^^%%%%%%%%%%%%%$$$$$$$$$#########^&aaaaaaa&&xxxsssd&&&(*((((*(**%%$#####@#@!@".getBytes(StandardCharsets.UTF_8);
    /** The name this server goes by in DNS. */
    private static final String NAME = "localhost";

    private final StandInServer server;
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    BackupAddresses(StandInServer server) throws IOException {
        this.server = server;
        ServerSocket tcpSocket;
        DatagramSocket udpSocket;
        while (true) {
            tcpSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            try {
                udpSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpSocket.getLocalPort()));
                break;
            } catch (IOException taken) {
                tcpSocket.close();
            }
        }
        tcp = tcpSocket;
        udp = udpSocket;
        daemon("stand-in-config-tcp", this::acceptLoop);
        daemon("stand-in-config-udp", this::receiveLoop);
        HttpApi http = server.http();
        http.route("/dns-query", (store, path, params) -> resolve(params.getOrDefault("name", ""), params.getOrDefault("type", "A")));
        for (String key : new String[]{"326DC1E1BDDA83684CED896C386FB5320375A37586969313912AE77BC41571BD",
                "5C5DDF74E04F9A7CAA5A8976DBA90F813379D6C09CB164A209A14C1E01A832FB",
                "AEF90B0F502B92D066DA466BE389FE12", "596F77AF5AA1536047A754107E16DA4B"}) {
            http.url(key, "127.0.0.1");
        }
        http.url("3F60AE7ED78FCCED85EB219D8BA734D7220A3B670AD906DBCC3C45DDE98D7C52", http.baseUrl() + "/dns-query");
        http.url("819EBCEC393C96FDFCDAA76F5B16F13CEEA6E9F5042A313BE4A76A8AF460C570CC7ED6FB96B09F6BC51CBA690ED12367", http.baseUrl() + "/dns-query");
        http.url("EC100C5989DD22D8F6DA6F6A86627753", NAME);
        StandInServer.log("config servers and probes on 127.0.0.1:" + getPort() + " (UDP and TCP)");
    }

    /** The port of the config servers and probes (UDP and TCP). */
    public int getPort() {
        return tcp.getLocalPort();
    }

    void close() throws IOException {
        tcp.close();
        udp.close();
    }

    private static void daemon(String name, Runnable loop) {
        Thread thread = new Thread(loop, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void receiveLoop() {
        byte[] buffer = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] answer = answer(Arrays.copyOf(packet.getData(), packet.getLength()), "UDP");
                if (answer != null) {
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                byte[] answer = null;
                int n;
                // The lookup has no length: it is whole once its AES blocks decrypt.
                while (answer == null && (n = in.read(buffer)) > 0) {
                    request.write(buffer, 0, n);
                    answer = answer(request.toByteArray(), "TCP");
                }
                if (answer != null) {
                    socket.getOutputStream().write(answer);
                }
            } catch (IOException e) {
                if (tcp.isClosed()) {
                    return;
                }
                StandInServer.log("config lookup over TCP ended: " + e);
            }
        }
    }

    /** The answer to a config lookup or a probe; null while the request is not whole (or not one). */
    private byte[] answer(byte[] request, String transport) {
        try {
            if (request.length > 4 && ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getInt() == request.length - 4) {
                return probeAnswer(new JSONObject(new String(Utilities.rc4Decrypt(PROBE_KEY, Arrays.copyOfRange(request, 4, request.length)), StandardCharsets.UTF_8)));
            }
            if (request.length < 17 || request[0] != 'a' || (request.length - 1) % 16 != 0) {
                return null;
            }
            JSONObject lookup = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(request, 1, request.length), LOOKUP_KEY), StandardCharsets.UTF_8));
            StandInServer.log("backup address lookup over " + transport + " (" + lookup.optString("use") + ") from user " + lookup.optString("userId")
                    + ", key " + lookup.optString("keyId") + ": " + lookup.optJSONObject("connect"));
            JSONObject answer = new JSONObject()
                    .put("v", "2")
                    .put("over", "tcp")
                    .put("ip", new JSONArray().put("127.0.0.1:" + server.getPort()))
                    .put("ipv6", new JSONArray());
            return aes(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8), ANSWER_KEY);
        } catch (JSONException | java.security.GeneralSecurityException e) {
            return null;
        }
    }

    /** The probe's record: each field RC4 then URL-safe Base64, its values at the offsets the app reads. */
    private byte[] probeAnswer(JSONObject probe) throws JSONException {
        StandInServer.log("network probe from app version " + probe.optString("ver"));
        ByteBuffer version = record(8).putShort(6, (short) 2);
        ByteBuffer transport = record(7).put(6, (byte) 1);
        ByteBuffer address = record(13).put(4, (byte) 0).putInt(7, 0x7F000001).putShort(11, (short) server.getPort());
        JSONArray tlsNames = new JSONArray();
        for (int i = 0; i < 3; i++) {
            tlsNames.put(probeField(record(8)));
        }
        JSONObject answer = new JSONObject()
                .put("v", probeField(version))
                .put("over", probeField(transport))
                .put("sn", tlsNames)
                .put("msn", tlsNames)
                .put("ip", new JSONArray().put(probeField(address)));
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static ByteBuffer record(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String probeField(ByteBuffer record) {
        return Base64.getUrlEncoder().encodeToString(Utilities.rc4Encrypt(PROBE_ANSWER_KEY, record.array()));
    }

    /** DNS over HTTPS, JSON form: this server's name resolves to 127.0.0.1; other names are unknown. */
    private static String resolve(String name, String type) {
        JSONObject reply = new JSONObject();
        try {
            boolean known = NAME.equalsIgnoreCase(name) && ("A".equalsIgnoreCase(type) || "1".equals(type));
            JSONArray answers = new JSONArray();
            if (known) {
                answers.put(new JSONObject().put("name", name).put("type", 1).put("TTL", 300).put("data", "127.0.0.1"));
            }
            reply.put("Status", known ? 0 : 3).put("TC", false).put("RD", true).put("AD", false).put("CD", false)
                    .put("Question", new JSONArray().put(new JSONObject().put("name", name).put("type", 1)))
                    .put("Answer", answers);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) throws java.security.GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }
}
