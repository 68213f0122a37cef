/*
 * Wraps the Android Keystore RSA key pairs used with fingerprint authentication, one alias per
 * account, as a lazily built process-wide singleton. A SharedPreferences string per account
 * records whether a key was made. generateKey creates a key pair and sets that string for the
 * selected account. deleteKey clears it and removes the entry. The crypto methods load the entry
 * by alias on each call and print errors, returning null or false instead of throwing. The
 * keystore is loaded once in the constructor. If that load fails, the field stays null, and only
 * hasAlias and getAliases check for it.
 */
package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FingerprintKeyManager {

    public static final String ALIAS_PREFIX = "FingerprintPay";
    /**
     * PKCS#1 v1.5 padding, matching the encryption padding allowed in generateKey.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public static final String PUBLIC_KEY_HEADER = "-----BEGIN PUBLIC KEY-----\n";
    public static final String PUBLIC_KEY_FOOTER = "\n-----END PUBLIC KEY-----";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FingerprintKeyManager instance;
    private static Object lock = new Object();

    private KeyStore keyStore;
    private SharedPreferences preferences;

    private FingerprintKeyManager() {
        // The "defaultKey" preferences file holds only the per-account flags written by saveValue.
        preferences = ApplicationLoader.appContext.getSharedPreferences("defaultKey", Context.MODE_PRIVATE);
        initKeyStore();
    }

    public static byte[] decodeBase64(String base64Str) {
        return Base64.decode(base64Str, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] data) {
        // DEFAULT wraps the output in lines; trim drops the trailing newline but keeps the inner
        // line breaks.
        return Base64.encodeToString(data, Base64.DEFAULT).trim();
    }

    public static FingerprintKeyManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FingerprintKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: account 0 gives "FingerprintPay" and account 2 gives "FingerprintPay2".
     * getSavedValue and saveValue key their flag the same way.
     */
    public static String getKeyAlias(int currentAccount) {
        return currentAccount == 0 ? ALIAS_PREFIX : ALIAS_PREFIX + currentAccount;
    }

    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore takes no input stream, so null just opens it.
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an empty alias, an unloaded store, or any lookup error.
     */
    public boolean hasAlias(String alias) {
        boolean hasAlias = false;
        if (keyStore != null && !TextUtils.isEmpty(alias)) {
            try {
                hasAlias = keyStore.containsAlias(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasAlias;
    }

    /**
     * Throws RuntimeException if the provider or key spec is rejected. The flag is written for
     * UserConfig.getSelectedAccount(), not for the alias, so callers should pass the selected
     * account's alias.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void generateKey(String alias) {
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyPairGenerator", e);
        }


        try {
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(true)
                    .build();
            keyPairGenerator.initialize(keySpec);

            keyPairGenerator.generateKeyPair();
            getInstance().saveValue(UserConfig.getSelectedAccount(), "KEY");
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The alias must name an existing key pair. Returns null on any caught crypto or keystore
     * error.
     */
    public byte[] decrypt(byte[] encryptedData, String alias) {
        byte[] decrypted = null;
        try {
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            Cipher output = Cipher.getInstance(TRANSFORMATION);
            output.init(Cipher.DECRYPT_MODE, keyEntry.getPrivateKey());
            decrypted = output.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnrecoverableEntryException | NoSuchPaddingException | KeyStoreException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public void deleteKey(final String alias) {
        try {
            // The flag is cleared before the entry is deleted, so getSavedValue reports no key
            // even if the deletion fails. Errors are logged, not thrown.
            saveValue(UserConfig.getSelectedAccount(), "");
            keyStore.deleteEntry(alias);
            FileLog.o("KeyStoreUtils-deleteKey");
        } catch (final Exception e) {
            FileLog.o("KeyStoreUtils-deleteKey err " + e.getMessage());
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] data, String alias) {
        byte[] encrypted = null;
        try {
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            // Uses the public key from the entry's certificate, not the private key.
            RSAPublicKey key = (RSAPublicKey) keyEntry.getCertificate().getPublicKey();
            Cipher inputCipher = Cipher.getInstance(TRANSFORMATION);
            inputCipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = inputCipher.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnrecoverableEntryException | NoSuchPaddingException | KeyStoreException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Returns null when the store did not load or listing fails.
     */
    public Enumeration<String> getAliases() {
        if (keyStore == null) {
            return null;
        }
        Enumeration<String> enumeration = null;
        try {
            enumeration = keyStore.aliases();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return enumeration;
    }

    /**
     * Returns "" when no flag is stored, and "KEY" after generateKey for that account.
     */
    public String getSavedValue(int currentAccount) {
        String key = (currentAccount == 0 ? "hasFingerKey" : "hasFingerKey" + currentAccount);
        return preferences.getString(key, "");
    }

    public String getPrivateKeyEncoded(String alias) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

        PrivateKey privateKey = entry.getPrivateKey();
        byte[] encoded = privateKey.getEncoded();
        // Returns null when the private key offers no encoded form.
        return encoded == null ? null : encodeBase64(encoded);
    }

    public String getPublicKeyPem(String alias) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        RSAPublicKey pubKey = (RSAPublicKey) entry.getCertificate().getPublicKey();

        // The X.509-encoded public key is Base64'd with line breaks by encodeBase64 and wrapped in
        // the PEM header and footer.
        return PUBLIC_KEY_HEADER +
                encodeBase64(pubKey.getEncoded()) +
                PUBLIC_KEY_FOOTER;

    }

    public void logAliases() {
        Enumeration<String> aliasEnumeration = getAliases();
        // Assumes getAliases returned non-null, meaning the keystore loaded.
        while (aliasEnumeration.hasMoreElements()) {
            org.appspot.apprtc.LogUtil.log(new StringBuilder("KeyStoreUtils-aliases-"), aliasEnumeration.nextElement());
        }
    }

    public void saveValue(int currentAccount, String value) {
        String key = (currentAccount == 0 ? "hasFingerKey" : "hasFingerKey" + currentAccount);
        preferences.edit().putString(key, value).apply();
    }

    public String signData(byte[] data, String alias) {
        String sign = null;
        try {
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            // SHA256withRSA matches the SHA-256 digest and PKCS#1 signature padding the key was
            // generated with.
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(keyEntry.getPrivateKey());
            s.update(data);
            byte[] sigBytes = s.sign();

            // The signature is returned as hex; null on failure.
            sign = Utilities.bytesToHex(sigBytes);
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException | SignatureException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * s must already be initialized for signing; only update and sign happen here.
     */
    public String signWith(byte[] data, Signature s) {
        String sign = null;
        try {
            s.update(data);
            byte[] sigBytes = s.sign();

            sign = Utilities.bytesToHex(sigBytes);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * signed is decoded as Base64, not the hex that signData and signWith return. Returns false on
     * any caught error.
     */
    public boolean verifySignature(byte[] data, String signed, String alias) {
        boolean valid = false;
        try {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(entry.getCertificate());
            s.update(data);

            byte[] decodeSigned = android.util.Base64.decode(signed, android.util.Base64.NO_WRAP);
            valid = s.verify(decodeSigned);
        } catch (NoSuchAlgorithmException | KeyStoreException | InvalidKeyException | SignatureException | UnrecoverableEntryException e) {
            e.printStackTrace();
        }
        return valid;
    }
}
