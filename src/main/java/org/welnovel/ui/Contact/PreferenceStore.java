/*
 * Stores typed values for each account in that account's SharedPreferences, which are obtained
 * once from getAccountAppConfig when the instance is made. Primitives and strings go straight into
 * the preferences. Lists, maps, chat lists and other Serializable values are written with Java
 * serialization, Base64-encoded and kept as a string under their key, then decoded on read. Writes
 * use commit, and serialization errors are printed and swallowed, so readers get null instead of
 * an exception.
 */
package org.welnovel.ui.Contact;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.welnovel.messenger.AccountInstanceHolder;

public class PreferenceStore extends AccountInstanceHolder {

    /**
     * Creates one instance per account on first use, with double-checked locking: the unlocked
     * read is the fast path, and the second read under the class lock stops two threads from both
     * constructing one. accountNum must be 0 to 4, the size of the array, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PreferenceStore getInstance(int accountNum) {
        PreferenceStore instance = instances[accountNum];
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                instance = instances[accountNum];
                if (instance == null) {
                    instances[accountNum] = instance = new PreferenceStore(accountNum);
                }
            }
        }
        return instance;
    }

    private static volatile PreferenceStore instances[] = new PreferenceStore[5];

    private final SharedPreferences prefs;

    private PreferenceStore(int currentAccount) {
        super(currentAccount);
        prefs = getAccountAppConfig().getPreferences();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Gives null when the key is missing or empty, or when its data cannot be deserialized or is
     * not an ArrayList. The element type E is not checked at runtime.
     */
    public <E extends Serializable> ArrayList<E> getArrayList(String key) {

        try {
            return (ArrayList<E>) readSerializable(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public <K extends Serializable, V extends Serializable> Map<K, V> getMap(String key) {

        try {
            Map<K, V> map = (Map<K, V>) readSerializable(key);

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cast to T is unchecked. A stored value of another type is therefore not caught here but
     * throws ClassCastException where the caller uses it.
     */
    public <T extends Serializable> T getSerializable(String key) {
        try {
            return (T) readSerializable(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getString(String key) {
        // A missing key reads as the empty string, which readSerializable treats as no value.
        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String defaulValue) {
        return prefs.getString(key, defaulValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes before it returns, so the value is stored by the time the call ends.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putList(String key, List<? extends Serializable> list) {

        try {
            writeSerializable(key, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public <K extends Serializable, V extends Serializable> void putMap(String key,
                                                                        Map<K, V> map) {

        try {
            writeSerializable(key, map);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public <T extends Serializable> void putSerializable(String key, T value) {
        try {
            writeSerializable(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private Object readSerializable(String key) throws IOException, ClassNotFoundException {

        String die = getString(key);

        // A missing key and an empty key both give null without reaching the decoder.
        if (TextUtils.isEmpty(die)) { return null; }

        // Turns the Base64 text written by writeSerializable back into the serialized bytes.
        // Malformed text makes Base64.decode throw IllegalArgumentException, which the public
        // getters catch.
        byte[] mobileBytes = Base64.decode(die.getBytes(), Base64.DEFAULT);
        Object object = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        object = ois.readObject();

        bis.close();
        ois.close();
        return object;

    }

    private void writeSerializable(String key, Object value) throws IOException {

        // A null value writes nothing, so whatever was stored under the key before stays.
        if (value == null) { return; }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(value);

        // Base64.DEFAULT output contains line breaks, and decoding with DEFAULT in
        // readSerializable accepts them.
        String die = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        baos.close();
        oos.close();
        // Stores the result through putString, so the encoded text is committed like any other
        // string.
        putString(key, die);
    }

    /**
     * The chats kept under this key, or an empty list. The same form as getArrayList and putList:
     * the group list, the channel list and the member picker share the key "GroupAndChannel".
     */
    public ArrayList<org.welnovel.tgnet.TLRPC.Chat> getChatList(String key) {
        ArrayList<org.welnovel.tgnet.TLRPC.Chat> chats = getArrayList(key);
        return chats == null ? new ArrayList<>() : chats;
    }

    /** Keeps the chats under this key (as putList does). */
    public void putChatList(String key, ArrayList<org.welnovel.tgnet.TLRPC.Chat> chats) {
        putList(key, chats);
    }
}
