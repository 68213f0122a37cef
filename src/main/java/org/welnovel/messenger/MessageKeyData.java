/*
 * Derives a 32-byte AES key and a 32-byte IV from an auth key and a message key by hashing slices
 * of both and splicing parts of the digests together. Incoming messages shift every auth-key read
 * by 8 bytes. Version 1 uses four SHA-1 digests; version 2 uses two SHA-256 digests. A null or
 * empty auth key, or any other version number, yields a result whose key and IV are both null.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.ByteStream;

public class MessageKeyData {

    public byte[] aesKey;
    public byte[] aesIv;

    /**
     * The auth key must be long enough for the reads of the chosen version: version 1 reads up to
     * 96 + x + 32, which is 136 bytes when incoming; version 2 reads up to 40 + x + 36, which is
     * 84 bytes when incoming. Version 1 hashes the whole message key, while version 2 uses only
     * its first 16 bytes.
     */
    public static MessageKeyData deriveKeys(byte[] authKey, byte[] messageKey, boolean incoming, final int version) {
        MessageKeyData result = new MessageKeyData();
        if (authKey == null || authKey.length == 0) {
            result.aesIv = null;
            result.aesKey = null;
            return result;
        }
        // The offset x is 8 for incoming and 0 for outgoing. It is added to every auth-key offset
        // below, so the two directions hash different slices of the same key.
        int x = incoming ? 8 : 0;
        switch (version) {
            case 1: {
                ByteStream aesKey = new ByteStream();
                aesKey.writeBytes(messageKey);
                aesKey.writeBytes(authKey, x, 32);
                // Despite the variable names, all four digests in this branch are SHA-1, each 20
                // bytes long, so every slice taken from them below stays within 20 bytes.
                byte[] sha256_a = Utilities.computeSHA1(aesKey.toByteArray());
                aesKey.cleanup();

                aesKey = new ByteStream();
                aesKey.writeBytes(authKey, 32 + x, 16);
                aesKey.writeBytes(messageKey);
                aesKey.writeBytes(authKey, 48 + x, 16);
                byte[] sha256_b = Utilities.computeSHA1(aesKey.toByteArray());
                aesKey.cleanup();

                aesKey = new ByteStream();
                aesKey.writeBytes(authKey, 64 + x, 32);
                aesKey.writeBytes(messageKey);
                byte[] sha256_c = Utilities.computeSHA1(aesKey.toByteArray());
                aesKey.cleanup();

                aesKey = new ByteStream();
                aesKey.writeBytes(messageKey);
                aesKey.writeBytes(authKey, 96 + x, 32);
                byte[] sha256_d = Utilities.computeSHA1(aesKey.toByteArray());
                aesKey.cleanup();

                // The key is 8 + 12 + 12 = 32 bytes, taken from digests a, b and c.
                aesKey = new ByteStream();
                aesKey.writeBytes(sha256_a, 0, 8);
                aesKey.writeBytes(sha256_b, 8, 12);
                aesKey.writeBytes(sha256_c, 4, 12);
                result.aesKey = aesKey.toByteArray();
                aesKey.cleanup();

                // The IV is 12 + 8 + 4 + 8 = 32 bytes, and only the IV draws on digest d.
                aesKey = new ByteStream();
                aesKey.writeBytes(sha256_a, 8, 12);
                aesKey.writeBytes(sha256_b, 0, 8);
                aesKey.writeBytes(sha256_c, 16, 4);
                aesKey.writeBytes(sha256_d, 0, 8);
                result.aesIv = aesKey.toByteArray();
                aesKey.cleanup();
                break;
            }
            case 2: {
                ByteStream aesKey = new ByteStream();
                aesKey.writeBytes(messageKey, 0, 16);
                aesKey.writeBytes(authKey, x, 36);
                byte[] sha256_a = Utilities.computeSHA256(aesKey.toByteArray());
                aesKey.cleanup();

                aesKey = new ByteStream();
                aesKey.writeBytes(authKey, 40 + x, 36);
                aesKey.writeBytes(messageKey, 0, 16);
                byte[] sha256_b = Utilities.computeSHA256(aesKey.toByteArray());
                aesKey.cleanup();

                aesKey = new ByteStream();
                // Each part is 32 bytes. The key takes a[0..8), b[8..24) and a[24..32), and the IV
                // below mirrors this with a and b swapped, so each half of the output is 8 + 16 +
                // 8 = 32 bytes.
                aesKey.writeBytes(sha256_a, 0, 8);
                aesKey.writeBytes(sha256_b, 8, 16);
                aesKey.writeBytes(sha256_a, 24, 8);
                result.aesKey = aesKey.toByteArray();
                aesKey.cleanup();

                aesKey = new ByteStream();
                aesKey.writeBytes(sha256_b, 0, 8);
                aesKey.writeBytes(sha256_a, 8, 16);
                aesKey.writeBytes(sha256_b, 24, 8);
                result.aesIv = aesKey.toByteArray();
                aesKey.cleanup();
                break;
            }

        }

        return result;
    }
}
