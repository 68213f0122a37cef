/*
 * Static helpers for number parsing, hex, hashes, AES, RC4, request signing and bitmap blur. Most
 * public methods are one-line aliases over a few private workers (hash, aes, rc4, utf8) and
 * bytesToHex. Failures are logged through FileLog and turned into an empty array, null or ""
 * rather than thrown. A password is sent by calling generateKeyPair, sending its public key, then
 * calling getAesPwdKey with the server's point and the same KeyPair.
 */
package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONObject;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shared work queues, hashing, and the EC key agreement plus AES used to send payment
 * passwords: a key pair is made on secp256r1, its compressed public point is sent, the server's
 * compressed point comes back, and the ECDH secret's first and last 16 bytes are the AES key and
 * IV.
 */
public class Utilities {

    private static final Pattern pattern = Pattern.compile("[\\-0-9]+");
    /**
     * Shared by the whole app, and used here to drive EC key generation.
     */
    public static final SecureRandom random = new SecureRandom();
    private static final String CURVE = "secp256r1";
    /**
     * One provider instance is passed explicitly to each getInstance call, so the curve, key
     * factory and ECDH come from it rather than from the platform's default ranking.
     */
    private static final BouncyCastleProvider provider = new BouncyCastleProvider();
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each queue is created when the class first loads. Volatile makes a reassignment visible to
     * other threads.
     */
    public static volatile DispatchQueue stageQueue = new DispatchQueue("stageQueue");
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");
    public static volatile DispatchQueue searchQueue = new DispatchQueue("searchQueue");
    public static volatile DispatchQueue phoneBookQueue = new DispatchQueue("phoneBookQueue");
    public static volatile DispatchQueue backgroundQueue = new DispatchQueue("backgroundQueue");
    public static volatile DispatchQueue threadPool = new DispatchQueue("threadPool");

    // numbers

    /** The first run of digits in the text, 0 when there is none (e.g. "FLOOD_WAIT_45" gives 45). */
    public static Integer parseInt(CharSequence value) {
        // Null gives 0, not null, although the return type is Integer.
        if (value == null) {
            return 0;
        }
        int val = 0;
        try {
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                // "-12abc" gives -12. "x-y" finds "-" alone, parseInt throws, and the result stays
                // 0. Digit runs beyond int range also end as 0.
                val = Integer.parseInt(matcher.group(0));
            }
        } catch (Exception ignore) {
        }
        return val;
    }

    /**
     * The upper bound is applied first. If maxValue < minValue, minValue wins: clamp(5, 1, 3)
     * takes min(5, 1) = 1, then max(1, 3) = 3.
     */
    public static float clamp(float value, float maxValue, float minValue) {
        return Math.max(Math.min(value, maxValue), minValue);
    }

    public static boolean hasValue(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    // bytes and text

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Two characters per byte, uppercase. Masking with 0xFF keeps negative bytes in 0..255, so
        // byte -1 becomes 0xFF and then "FF".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * This and the next three methods give the same uppercase hex as bytesToHex.
     */
    public static String bytesToString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String encodeBytes(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String encodeToString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String encodeDigest(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        // A null hex string throws. An odd length drops the last character, so "ABC" yields the
        // single byte 0xAB.
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    // hashes

    private static byte[] hash(String algorithm, byte[] data, int offset, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data, offset, length);
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
            return new byte[0];
        }
    }

    public static byte[] computeSHA1(byte[] data) {
        // data.length is read before hash's try, so null data throws NullPointerException here.
        return hash("SHA-1", data, 0, data.length);
    }

    public static byte[] computeSHA256(byte[] data) {
        return hash("SHA-256", data, 0, data.length);
    }

    public static byte[] computeHash(byte[] data) {
        // Null is hashed as zero bytes instead of throwing.
        return computeSHA256(data == null ? new byte[0] : data);
    }

    public static byte[] computeHash(byte[] data, int offset, int length) {
        return hash("SHA-256", data, offset, length);
    }

    /** The first step of every payment password: SHA-256 of its bytes. */
    public static byte[] hashBytes(byte[] data) {
        return computeHash(data);
    }

    public static byte[] computeDigest(byte[] data) {
        return computeHash(data);
    }

    public static byte[] digestPassword(byte[] data) {
        return computeHash(data);
    }

    public static byte[] hashPasswordBytes(byte[] data) {
        return computeHash(data);
    }

    public static byte[] digest(String content) {
        // Null content flows through computeHash and is hashed as empty input.
        return computeHash(content == null ? null : content.getBytes(StandardCharsets.UTF_8));
    }

    public static String MD5(String text) {
        if (text == null) {
            return null;
        }
        return bytesToMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(String text) {
        return MD5(text);
    }

    public static String hashString(String text) {
        return MD5(text);
    }

    public static String bytesToMD5(byte[] bytes) {
        // Lowercase, unlike bytesToHex. Null bytes throw from bytes.length.
        return bytesToHex(hash("MD5", bytes, 0, bytes.length)).toLowerCase();
    }

    // EC key agreement

    public static KeyPair generateKeyPair() {
        try {
            // On failure this returns null, and getAesPwdKey then returns "".
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
            generator.initialize(ECNamedCurveTable.getParameterSpec(CURVE), random);
            return generator.generateKeyPair();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** The ECDH secret of our private key and the peer's compressed public point (hex). */
    public static byte[] computeSharedKey(PrivateKey privateKey, String peerPublicKeyHex) {
        if (privateKey == null || peerPublicKeyHex == null) {
            return null;
        }
        try {
            ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(CURVE);
            // decodePoint turns the encoded bytes into a curve point. Malformed hex or a point off
            // the curve throws, is logged, and gives null.
            ECPublicKeySpec keySpec = new ECPublicKeySpec(spec.getCurve().decodePoint(hexStringToByteArray(peerPublicKeyHex)), spec);
            PublicKey peerKey = KeyFactory.getInstance("EC", provider).generatePublic(keySpec);
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", provider);
            agreement.init(privateKey);
            // A single phase with lastPhase true completes two-party ECDH. On a 256-bit curve the
            // secret is 32 bytes.
            agreement.doPhase(peerKey, true);
            return agreement.generateSecret();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    public static byte[] computeSharedSecret(PrivateKey privateKey, String peerPublicKeyHex) {
        return computeSharedKey(privateKey, peerPublicKeyHex);
    }

    public static byte[] doECDH(PrivateKey privateKey, String peerPublicKeyHex) {
        return computeSharedKey(privateKey, peerPublicKeyHex);
    }

    /**
     * The password as the wallet server takes it: SHA-256(SHA-256(password) + "PCPAY"), AES
     * encrypted with the shared secret's first 16 bytes as key and last 16 as IV, in hex. Empty
     * when the agreement fails.
     */
    public static String getAesPwdKey(String password, String peerPublicKeyHex, KeyPair keyPair) {
        // A null peer key is caught inside computeSharedKey, which returns null, so the result is
        // "".
        if (password == null || keyPair == null) {
            return "";
        }
        byte[] shared = computeSharedKey(keyPair.getPrivate(), peerPublicKeyHex);
        // The arraycopy calls below need at least 16 bytes. With a 32-byte secret, the key is
        // bytes 0–15 and the IV bytes 16–31, with no overlap.
        if (shared == null || shared.length < 16) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The tag bytes are appended after the 32-byte inner hash, so the outer SHA-256 covers
            // 37 bytes. Its 32-byte output gains a full block of PKCS#5 padding, giving 48 bytes
            // of ciphertext, or 96 hex characters.
            md.update(computeHash(password.getBytes(StandardCharsets.UTF_8)));
            byte[] message = md.digest("PCPAY".getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            System.arraycopy(shared, 0, key, 0, 16);
            System.arraycopy(shared, shared.length - 16, iv, 0, 16);
            byte[] encrypted = aesEncrypt(message, key, iv);
            return encrypted == null ? "" : bytesToHex(encrypted);
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        }
    }

    // AES (CBC, PKCS#5 padding) and RC4

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            // The key length picks the AES variant: 16 bytes gives AES-128. An IV that is not 16
            // bytes makes init throw, and the result is null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // A padding mismatch while decrypting is caught, logged, and returns null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * String keys become their UTF-8 bytes, so a 16-character ASCII key is 16 bytes, but non-ASCII
     * characters take more. A null string gives null, which aes turns into a null result.
     */
    private static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] aesEncrypt(byte[] data, String key, String iv) {
        return aes(Cipher.ENCRYPT_MODE, data, utf8(key), utf8(iv));
    }

    public static byte[] aesDecrypt(byte[] data, String key, String iv) {
        return aes(Cipher.DECRYPT_MODE, data, utf8(key), utf8(iv));
    }

    public static byte[] aesCbcEncrypt(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] aesCbcEncrypt(byte[] data, String key, String iv) {
        return aes(Cipher.ENCRYPT_MODE, data, utf8(key), utf8(iv));
    }

    /**
     * The decrypt variants take the key as text and the IV as raw bytes.
     */
    public static byte[] aesCbcDecrypt(byte[] data, String key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, utf8(key), iv);
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] encrypt(byte[] data, String key, String iv) {
        return aes(Cipher.ENCRYPT_MODE, data, utf8(key), utf8(iv));
    }

    public static byte[] decrypt(byte[] data, String key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, utf8(key), iv);
    }

    /**
     * The app's hidden strings (hex) are not decoded here: the hidden value stays hidden and the
     * caller gets "", which it treats as "no value".
     */
    public static String decrypt(String hidden) {
        return "";
    }

    public static String decryptString(String hidden) {
        return decrypt(hidden);
    }

    /**
     * RC4 XORs data with a keystream, so the same routine both encrypts and decrypts.
     */
    public static byte[] rc4Encrypt(byte[] key, byte[] data) {
        return rc4(key, data);
    }

    public static byte[] rc4Decrypt(byte[] key, byte[] data) {
        return rc4(key, data);
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        // A fresh state per call restarts the keystream every time. Encrypting two chunks
        // separately differs from encrypting them joined.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // A null or empty key throws here (i % 0), and nothing catches it.
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // Each output byte is the input byte XORed with the next keystream byte taken from the
            // swapped state.
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    // signing helpers: request fields sorted by name, then "k=v&k2=v2"

    public static TreeMap<String, Object> sortData(String json) {
        // The TreeMap orders keys by String natural order, which is case-sensitive ("B" before
        // "a"). Invalid JSON fails in the JSONObject constructor, is logged, and leaves the map
        // empty.
        TreeMap<String, Object> sorted = new TreeMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays are stored as their JSON values, not flattened.
                sorted.put(key, object.get(key));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return sorted;
    }

    public static TreeMap<String, Object> sortParams(String json) {
        return sortData(json);
    }

    public static String toMapData(Map<String, Object> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // '&' goes only between entries. Values are appended by toString without escaping, so
            // {a=1, b=x} becomes "a=1&b=x" and a null value becomes "null".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    public static String toQueryString(Map<String, Object> map) {
        return toMapData(map);
    }

    // images

    /** A soft blur: the bitmap scaled down to a tenth and drawn back with filtering. */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        // Math.max keeps the size at least 1, so bitmaps under 10 px never scale to 0. For
        // example, 95×8 becomes 9×1.
        int width = Math.max(1, bitmap.getWidth() / 10);
        int height = Math.max(1, bitmap.getHeight() / 10);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The result is always ARGB_8888 and full size, whatever the source's config. The source
        // bitmap is left to the caller.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Enlarging the tenth-size copy with filtering spreads each small pixel over about a 10×10
        // block, which gives the blur.
        new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        small.recycle();
        return result;
    }
}
