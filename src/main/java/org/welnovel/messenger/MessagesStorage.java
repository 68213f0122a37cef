/*
 * Keeps one account's users, chats, dialogs, messages, contacts and sync counters in an SQLite
 * file, with each TL object stored as a serialized blob next to a few plain columns that queries
 * filter and sort on. Each account slot gets one lazily created instance, whose constructor starts
 * a dispatch queue and posts openDatabase to create the tables and load the saved update state
 * into the public last*Value fields. Writers mostly post their work to that queue and return at
 * once. Readers go through runSync, which blocks the caller until the queue has run the query, or
 * runs it inline when already on that thread. putMessages, updateMessageStateAndId and
 * markMessagesAsDeleted keep each dialog row's last_mid, date and unread_count in step with the
 * messages table, and getDialogs joins each dialog to its last stored message. Results for the UI
 * are handed to MessagesController, ContactsController or NotificationCenter, on the UI thread
 * where runOnUIThread is used.
 */
package org.welnovel.messenger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.welnovel.SQLite.SQLiteCursor;
import org.welnovel.SQLite.SQLiteDatabase;
import org.welnovel.SQLite.SQLitePreparedStatement;
import org.welnovel.tgnet.ByteStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

/**
 * The per-account SQLite store of users, chats, dialogs and messages, and of the update state
 * (seq, pts, date, qts). Every database call runs on the storage queue.
 */
public class MessagesStorage {

    /**
     * One slot per account number, filled on first use by getInstance; a number outside 0..4 makes
     * the array access throw ArrayIndexOutOfBoundsException.
     */
    private static final MessagesStorage[] Instance = new MessagesStorage[5];

    public final int currentAccount;
    private final DispatchQueue storageQueue;
    private SQLiteDatabase database;

    /**
     * The last saved update state (date, pts, qts, seq), filled from the params row when the
     * database opens; saveDiffParams writes the row but does not change these fields.
     */
    public int lastDateValue = 0;
    public int lastPtsValue = 0;
    public int lastQtsValue = 0;
    public int lastSeqValue = 0;

    /**
     * Checks the slot once without the lock and again inside it, so when two threads ask for the
     * same new account only one of them constructs the instance and both get it back.
     */
    public static MessagesStorage getInstance(int num) {
        MessagesStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesStorage(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * The database is opened on the storage queue, not here, so database stays null until
     * openDatabase has run there and getDatabase may return null before then.
     */
    public MessagesStorage(int num) {
        currentAccount = num;
        storageQueue = new DispatchQueue("storageQueue_" + num);
        storageQueue.postRunnable(this::openDatabase);
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Account 0 keeps its file directly in the app's files directory, and any other account gets
     * its own subfolder, created if missing; for example account 2 uses files/account2/cache4.db.
     */
    private File getDatabaseFile() {
        File dir = AppContextHolder.getContext().getFilesDir();
        if (currentAccount != 0) {
            dir = new File(dir, "account" + currentAccount);
            dir.mkdirs();
        }
        return new File(dir, "cache4.db");
    }

    /**
     * Every table and index is created only if missing, so opening an existing file keeps its
     * rows; any exception is logged, which can leave database null or only part of the schema
     * made.
     */
    private void openDatabase() {
        try {
            database = new SQLiteDatabase(getDatabaseFile());
            database.executeFast("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, status INTEGER, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS user_settings(uid INTEGER PRIMARY KEY, info BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS chat_settings(uid INTEGER PRIMARY KEY, info BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS dialogs(did INTEGER PRIMARY KEY, date INTEGER, unread_count INTEGER, last_mid INTEGER, inbox_max INTEGER, outbox_max INTEGER, pinned INTEGER, unread_mentions INTEGER, flags INTEGER, folder_id INTEGER, unread_mark INTEGER)").stepThis().dispose();
            // The key is (mid, uid), so the same message id may exist once in each dialog; every
            // update and delete below therefore matches on both columns unless it is meant to
            // cover every dialog.
            database.executeFast("CREATE TABLE IF NOT EXISTS messages(mid INTEGER, uid INTEGER, read_state INTEGER, send_state INTEGER, date INTEGER, data BLOB, out INTEGER, random_id INTEGER, media INTEGER, PRIMARY KEY(mid, uid))").stepThis().dispose();
            // The (uid, date) index serves the per-dialog history reads, which filter by uid and
            // sort by date; the random_id index serves the lookup of a pending message in
            // updateMessageStateAndId.
            database.executeFast("CREATE INDEX IF NOT EXISTS uid_date_idx_messages ON messages(uid, date)").stepThis().dispose();
            database.executeFast("CREATE INDEX IF NOT EXISTS random_idx_messages ON messages(random_id)").stepThis().dispose();
            // Holds a single row with id 1, which saveDiffParams replaces and
            // loadDiffParamsInternal reads back.
            database.executeFast("CREATE TABLE IF NOT EXISTS params(id INTEGER PRIMARY KEY, seq INTEGER, pts INTEGER, date INTEGER, qts INTEGER)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS channel_pts(uid INTEGER PRIMARY KEY, pts INTEGER)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS hashtag_recent_v2(id TEXT PRIMARY KEY, date INTEGER)").stepThis().dispose();
            // uid here is text because putSentFile and findDocument key it by the MD5 of a file
            // path rather than by a number.
            database.executeFast("CREATE TABLE IF NOT EXISTS sent_files_v2(uid TEXT, type INTEGER, data BLOB, PRIMARY KEY (uid, type))").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS wallpapers(uid INTEGER PRIMARY KEY, data BLOB)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS contacts(uid INTEGER PRIMARY KEY, mutual INTEGER)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS user_contacts(key TEXT PRIMARY KEY, name TEXT)").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS user_phones(key TEXT, phone TEXT, status INTEGER, PRIMARY KEY(key, phone))").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS voice_text(mid INTEGER, uid INTEGER, state INTEGER, text TEXT, played INTEGER, PRIMARY KEY(mid, uid))").stepThis().dispose();
            database.executeFast("CREATE TABLE IF NOT EXISTS enc_chats(uid INTEGER PRIMARY KEY, user INTEGER, data BLOB)").stepThis().dispose();
            // Runs only after the params table is sure to exist, so its SELECT also succeeds on a
            // freshly created file.
            loadDiffParamsInternal();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    // ------------------------------------------------------------------ TL blobs

    static byte[] toBytes(TlObject object) {
        // Serializes into a fresh ByteStream, copies out the bytes and then releases the stream;
        // every blob column in the class is written through this.
        ByteStream stream = new ByteStream();
        object.serializeToStream(stream);
        byte[] bytes = stream.toByteArray();
        stream.release();
        return bytes;
    }

    private static ByteStream stream(SQLiteCursor cursor, int column) {
        // A NULL column gives null rather than an empty stream, which is how the read helpers
        // report "no object", for example when getDialogs' LEFT JOIN finds no stored last message.
        byte[] bytes = cursor.byteArrayValue(column);
        return bytes != null ? new ByteStream(bytes) : null;
    }

    private static TLRPC.User readUser(SQLiteCursor cursor, int column) {
        ByteStream data = stream(cursor, column);
        // The first int32 of a blob is the TL constructor id; passing false asks TLdeserialize not
        // to throw on an unknown one.
        return data == null ? null : TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
    }

    private static TLRPC.Chat readChat(SQLiteCursor cursor, int column) {
        ByteStream data = stream(cursor, column);
        return data == null ? null : TLRPC.Chat.TLdeserialize(data, data.readInt32(false), false);
    }

    private static TLRPC.Message2 readMessage(SQLiteCursor cursor, int column) {
        ByteStream data = stream(cursor, column);
        return data == null ? null : TLRPC.Message2.TLdeserialize(data, data.readInt32(false), false);
    }

    // ------------------------------------------------------------------ update state

    private void loadDiffParamsInternal() {
        // Reads the one row with id 1; when the table is still empty the four fields keep their
        // current values, which are 0 on a new instance.
        SQLiteCursor cursor = database.queryFinalized("SELECT seq, pts, date, qts FROM params WHERE id = 1");
        if (cursor.next()) {
            lastSeqValue = cursor.intValue(0);
            lastPtsValue = cursor.intValue(1);
            lastDateValue = cursor.intValue(2);
            lastQtsValue = cursor.intValue(3);
        }
        cursor.dispose();
    }

    /**
     * Makes sure the stored update state has been read before the caller goes on.
     */
    public void loadDiffParams() {
        // Reads nothing itself: it waits until the storage queue has run a no-op posted after the
        // openDatabase task that the constructor posted, so by the time it returns the fields have
        // been filled; unlike runSync it has no shortcut for a call made on the storage thread.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        storageQueue.postRunnable(latch::countDown);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interruption it logs and returns without waiting, so the last*Value fields may
            // not have been loaded yet.
            FileLog.e(e);
        }
    }

    public void saveDiffParams(final int seq, final int pts, final int date, final int qts) {
        storageQueue.postRunnable(() -> {
            try {
                // REPLACE on the fixed id 1 inserts the row the first time and overwrites it
                // afterwards, so params never holds more than one row.
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO params VALUES(1, ?, ?, ?, ?)");
                state.bindInteger(1, seq);
                state.bindInteger(2, pts);
                state.bindInteger(3, date);
                state.bindInteger(4, qts);
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * Blocks until the storage queue has looked up the channel's row; a channel with no saved pts
     * gives 0.
     */
    public int getChannelPts(int channelId) {
        final int[] result = new int[1];
        runSync(() -> {
            SQLiteCursor cursor = database.queryFinalized("SELECT pts FROM channel_pts WHERE uid = ?", channelId);
            if (cursor.next()) {
                result[0] = cursor.intValue(0);
            }
            cursor.dispose();
        });
        return result[0];
    }

    public void saveChannelPts(int channelId, int pts) {
        storageQueue.postRunnable(() -> {
            // One row per channel id; REPLACE overwrites the previous pts.
            SQLitePreparedStatement state = database.executeFast("REPLACE INTO channel_pts VALUES(?, ?)");
            state.bindInteger(1, channelId);
            state.bindInteger(2, pts);
            state.step();
            state.dispose();
        });
    }

    /**
     * Runs a database task on the storage queue and waits for it; from the storage queue itself
     * it runs at once.
     */
    private void runSync(Runnable runnable) {
        // On the storage thread itself, posting and waiting would block that thread on a task it
        // must run, so the task runs inline instead; any exception it throws then reaches the
        // caller.
        if (Thread.currentThread() == storageQueue) {
            runnable.run();
            return;
        }
        // Callers pass results out through one-element arrays or lists filled inside the lambda,
        // because a lambda can only capture effectively final variables.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        storageQueue.postRunnable(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Counted down after the catch, so the waiting caller is released even when the task
            // throws; it then sees whatever the task had filled before failing.
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            FileLog.e(e);
        }
    }

    // ------------------------------------------------------------------ users and chats

    public void putUsersAndChats(final ArrayList<TLRPC.User> users, final ArrayList<TLRPC.Chat> chats, final boolean withTransaction, boolean useQueue) {
        // Nothing is scheduled when both lists are null or empty.
        if ((users == null || users.isEmpty()) && (chats == null || chats.isEmpty())) {
            return;
        }
        // With withTransaction, all the users and chats are written in one transaction; an
        // exception is logged and leaves commitTransaction unreached.
        Runnable runnable = () -> {
            try {
                if (withTransaction) {
                    database.beginTransaction();
                }
                putUsersInternal(users);
                putChatsInternal(chats);
                if (withTransaction) {
                    database.commitTransaction();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        };
        // With useQueue false the writes run on the calling thread, so such a caller has to be on
        // the storage queue already to keep database work on that one thread.
        if (useQueue) {
            storageQueue.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    private void putUsersInternal(ArrayList<TLRPC.User> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        // One prepared statement is reused for the whole list, with requery resetting it before
        // each user is bound.
        SQLitePreparedStatement state = database.executeFast("REPLACE INTO users VALUES(?, ?, ?, ?)");
        for (int a = 0; a < users.size(); a++) {
            TLRPC.User user = users.get(a);
            state.requery();
            state.bindInteger(1, user.id);
            state.bindString(2, formatUserSearchName(user));
            // The status column holds the expiry time of the user's status, or 0 when the user has
            // none.
            state.bindInteger(3, user.status != null ? user.status.expires : 0);
            state.bindByteArray(4, toBytes(user));
            state.step();
        }
        state.dispose();
    }

    private void putChatsInternal(ArrayList<TLRPC.Chat> chats) {
        if (chats == null || chats.isEmpty()) {
            return;
        }
        SQLitePreparedStatement state = database.executeFast("REPLACE INTO chats VALUES(?, ?, ?)");
        for (int a = 0; a < chats.size(); a++) {
            TLRPC.Chat chat = chats.get(a);
            state.requery();
            state.bindInteger(1, chat.id);
            // The name column holds the title in lower case, or an empty string when there is no
            // title.
            state.bindString(2, chat.title != null ? chat.title.toLowerCase() : "");
            state.bindByteArray(3, toBytes(chat));
            state.step();
        }
        state.dispose();
    }

    /**
     * Builds the lower-cased text stored in users.name: the first and last name joined by a space,
     * then ";;;", then the username. For example first name Foo, last name Bar and username fb
     * give "foo bar;;;fb", and with no username the result is "foo bar;;;".
     */
    private static String formatUserSearchName(TLRPC.User user) {
        StringBuilder str = new StringBuilder();
        if (user.first_name != null && user.first_name.length() > 0) {
            str.append(user.first_name);
        }
        if (user.last_name != null && user.last_name.length() > 0) {
            if (str.length() > 0) {
                str.append(" ");
            }
            str.append(user.last_name);
        }
        str.append(";;;");
        if (user.username != null && user.username.length() > 0) {
            str.append(user.username);
        }
        return str.toString().toLowerCase();
    }

    private void getUsersInternal(String ids, ArrayList<TLRPC.User> result) {
        // ids is a comma-separated list of numbers (see join) pasted into IN(...); an empty list
        // skips the query and adds nothing to result.
        if (ids.length() == 0) {
            return;
        }
        // Rows come back in the database's order, not in the order of ids; ids with no stored row,
        // and rows whose blob does not deserialize, add nothing.
        SQLiteCursor cursor = database.queryFinalized(String.format("SELECT data, status FROM users WHERE uid IN(%s)", ids));
        while (cursor.next()) {
            TLRPC.User user = readUser(cursor, 0);
            if (user != null) {
                result.add(user);
            }
        }
        cursor.dispose();
    }

    private void getChatsInternal(String ids, ArrayList<TLRPC.Chat> result) {
        if (ids.length() == 0) {
            return;
        }
        SQLiteCursor cursor = database.queryFinalized(String.format("SELECT data FROM chats WHERE uid IN(%s)", ids));
        while (cursor.next()) {
            TLRPC.Chat chat = readChat(cursor, 0);
            if (chat != null) {
                result.add(chat);
            }
        }
        cursor.dispose();
    }

    /**
     * Joins the ids with commas for the IN(...) lists; for example {5, 12} gives "5,12" or "12,5",
     * since a HashSet has no order. An empty set gives "", which the getters treat as "nothing to
     * load".
     */
    private static String join(HashSet<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(id.intValue());
        }
        return builder.toString();
    }

    /**
     * Blocks until the lookup has run; a user that is not stored gives null.
     */
    public TLRPC.User getUserSync(int userId) {
        final ArrayList<TLRPC.User> users = new ArrayList<>();
        runSync(() -> getUsersInternal(String.valueOf(userId), users));
        return users.isEmpty() ? null : users.get(0);
    }

    public TLRPC.Chat getChatSync(int chatId) {
        final ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        runSync(() -> getChatsInternal(String.valueOf(chatId), chats));
        return chats.isEmpty() ? null : chats.get(0);
    }

    public TLRPC.Chat getChat(int chatId) {
        return getChatSync(chatId);
    }

    /**
     * The full info of a chat as saved (saveChatFull), or null; the semaphore, if any, is released
     * once it has been read.
     */
    public TLRPC.ChatFull loadChatInfo(int chatId, java.util.concurrent.Semaphore semaphore, boolean force, boolean byChannelUsers) {
        final TLRPC.ChatFull[] result = new TLRPC.ChatFull[1];
        runSync(() -> {
            // chat_settings is filled by saveChatFull, keyed by the chat id.
            SQLiteCursor cursor = database.queryFinalized("SELECT info FROM chat_settings WHERE uid = ?", chatId);
            if (cursor.next()) {
                ByteStream data = stream(cursor, 0);
                if (data != null) {
                    result[0] = TLRPC.ChatFull.TLdeserialize(data, data.readInt32(false), false);
                }
            }
            cursor.dispose();
        });
        // The semaphore is released on the calling thread after runSync has returned, so a thread
        // waiting on it resumes only once result[0] has been filled or left null.
        if (semaphore != null) {
            semaphore.release();
        }
        return result[0];
    }

    public void updateUsers(ArrayList<TLRPC.User> users, boolean onlyStatus, boolean withTransaction, boolean useQueue) {
        // Writes the full user rows through putUsersAndChats, with no chats.
        putUsersAndChats(users, null, withTransaction, useQueue);
    }

    public void updateUserInfo(final TLRPC.UserFull info, final boolean ifExist) {
        // The full info is keyed by info.user.id in user_settings.
        storageQueue.postRunnable(() -> {
            try {
                int uid = info.user.id;
                // With ifExist only a user whose info is already stored is overwritten; an unknown
                // user is skipped.
                if (ifExist) {
                    SQLiteCursor cursor = database.queryFinalized("SELECT uid FROM user_settings WHERE uid = ?", uid);
                    boolean exist = cursor.next();
                    cursor.dispose();
                    if (!exist) {
                        return;
                    }
                }
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO user_settings VALUES(?, ?)");
                state.bindInteger(1, uid);
                state.bindByteArray(2, toBytes(info));
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    public void saveChatFull(final TLRPC.ChatFull info, final boolean ifExist) {
        // Keyed by info.id in chat_settings, which loadChatInfo reads back.
        storageQueue.postRunnable(() -> {
            try {
                // With ifExist only a chat whose full info is already stored is overwritten;
                // otherwise the row is inserted or replaced.
                if (ifExist) {
                    SQLiteCursor cursor = database.queryFinalized("SELECT uid FROM chat_settings WHERE uid = ?", info.id);
                    boolean exist = cursor.next();
                    cursor.dispose();
                    if (!exist) {
                        return;
                    }
                }
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO chat_settings VALUES(?, ?)");
                state.bindInteger(1, info.id);
                state.bindByteArray(2, toBytes(info));
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    // ------------------------------------------------------------------ messages

    /**
     * Saves messages and moves their dialogs to the newest of them (unless told not to). Unread
     * incoming messages add to the dialog's unread count.
     */
    /** Saves a message changed in place (e.g. its red packet's state) over its stored copy; its dialog stays where it is. */
    public void updateMessage(TLRPC.Message2 message) {
        // Wrapped in a one-element list and posted to the queue without a transaction; because the
        // row already exists, putMessages does not count it as unread again.
        ArrayList<TLRPC.Message2> messages = new ArrayList<>();
        messages.add(message);
        putMessages(messages, false, true, true, 0);
    }

    /**
     * Writes every message under (id, dialog_id), then settles each dialog once using the newest
     * message it got in this batch and the number of new unread incoming ones. With useQueue false
     * it runs on the calling thread; with withTransaction the whole batch, dialog updates
     * included, is one transaction.
     */
    public void putMessages(final ArrayList<TLRPC.Message2> messages, final boolean withTransaction, boolean useQueue, final boolean doNotUpdateDialogDate, final int downloadMask) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        Runnable runnable = () -> {
            try {
                if (withTransaction) {
                    database.beginTransaction();
                }
                HashMap<Long, TLRPC.Message2> lastMessages = new HashMap<>();
                HashMap<Long, Integer> unreadCounts = new HashMap<>();
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO messages VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (int a = 0; a < messages.size(); a++) {
                    TLRPC.Message2 message = messages.get(a);
                    long dialogId = message.dialog_id;
                    // A message that now has a positive server id different from its non-zero
                    // local id loses its row under the local id first, so it is not stored twice;
                    // for example local_id -5 and id 1200 delete the row (mid -5, uid dialogId)
                    // before the row under 1200 is written.
                    if (message.local_id != 0 && message.id > 0 && message.local_id != message.id) {
                        SQLitePreparedStatement delete = database.executeFast("DELETE FROM messages WHERE mid = ? AND uid = ?");
                        delete.bindInteger(1, message.local_id);
                        delete.bindLong(2, dialogId);
                        delete.step();
                        delete.dispose();
                    }
                    boolean existed = false;
                    // Whether a row already exists is checked before REPLACE, so saving a known
                    // message again does not add it to the unread count a second time.
                    SQLiteCursor cursor = database.queryFinalized("SELECT mid FROM messages WHERE mid = ? AND uid = ?", message.id, dialogId);
                    existed = cursor.next();
                    cursor.dispose();
                    state.requery();
                    state.bindInteger(1, message.id);
                    state.bindLong(2, dialogId);
                    // read_state is 0 for unread and 1 for read, the meaning getMessages and
                    // markDialogAsRead also use.
                    state.bindInteger(3, message.unread ? 0 : 1);
                    state.bindInteger(4, message.send_state);
                    state.bindInteger(5, message.date);
                    state.bindByteArray(6, toBytes(message));
                    state.bindInteger(7, message.out ? 1 : 0);
                    state.bindLong(8, message.random_id);
                    state.bindInteger(9, message.media != null ? 1 : 0);
                    state.step();
                    TLRPC.Message2 last = lastMessages.get(dialogId);
                    // Keeps the newest message per dialog, by date and then by id: messages with
                    // dates 100 and 120 give the one at 120, and two at date 100 with ids 7 and 9
                    // give id 9.
                    if (last == null || message.date > last.date || message.date == last.date && message.id > last.id) {
                        lastMessages.put(dialogId, message);
                    }
                    // Only messages that are new in storage, incoming and unread count; outgoing
                    // messages and rewrites of known rows do not.
                    if (!existed && !message.out && message.unread) {
                        Integer count = unreadCounts.get(dialogId);
                        unreadCounts.put(dialogId, count == null ? 1 : count + 1);
                    }
                }
                state.dispose();
                for (HashMap.Entry<Long, TLRPC.Message2> entry : lastMessages.entrySet()) {
                    long dialogId = entry.getKey();
                    TLRPC.Message2 message = entry.getValue();
                    Integer unread = unreadCounts.get(dialogId);
                    SQLiteCursor cursor = database.queryFinalized("SELECT date, last_mid FROM dialogs WHERE did = ?", dialogId);
                    boolean exists = cursor.next();
                    int oldDate = exists ? cursor.intValue(0) : 0;
                    cursor.dispose();
                    // A dialog without a row is created with this batch's newest message, its
                    // unread count, zero inbox and outbox maxima, not pinned and folder 0.
                    if (!exists) {
                        SQLitePreparedStatement insert = database.executeFast("INSERT INTO dialogs VALUES(?, ?, ?, ?, 0, 0, 0, 0, ?, 0, 0)");
                        insert.bindLong(1, dialogId);
                        insert.bindInteger(2, message.date);
                        insert.bindInteger(3, unread != null ? unread : 0);
                        insert.bindInteger(4, message.id);
                        // a channel's line (to channel_id) makes a channel's row, with the flag DialogObject.isChannel reads
                        insert.bindInteger(5, message.to_id != null && message.to_id.channel_id != 0 ? 1 : 0);
                        insert.step();
                        insert.dispose();
                    } else {
                        SQLitePreparedStatement update;
                        // The dialog's date and last message move only when allowed and when the
                        // message is not older than the stored date. For example, with a stored
                        // date of 500 a message dated 480 only adds to the unread count, while one
                        // dated 500 or later also becomes last_mid.
                        if (!doNotUpdateDialogDate && message.date >= oldDate) {
                            update = database.executeFast("UPDATE dialogs SET unread_count = unread_count + ?, date = ?, last_mid = ? WHERE did = ?");
                            update.bindInteger(1, unread != null ? unread : 0);
                            update.bindInteger(2, message.date);
                            update.bindInteger(3, message.id);
                            update.bindLong(4, dialogId);
                        } else {
                            update = database.executeFast("UPDATE dialogs SET unread_count = unread_count + ? WHERE did = ?");
                            update.bindInteger(1, unread != null ? unread : 0);
                            update.bindLong(2, dialogId);
                        }
                        update.step();
                        update.dispose();
                    }
                }
                if (withTransaction) {
                    database.commitTransaction();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        };
        if (useQueue) {
            storageQueue.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Gives a pending message (found by random_id, or by its old id) the id the server gave it.
     * Returns {dialog id, old id} when such a message was waiting, else null.
     */
    public long[] updateMessageStateAndId(final long random_id, final Integer _oldId, final int newId, final int date, boolean useQueue, int channelId) {
        // Holds the {dialog id, old id} pair; it stays null when no matching row is found or an
        // exception is logged.
        final long[][] result = new long[1][];
        Runnable runnable = () -> {
            try {
                Integer oldId = _oldId;
                long did = 0;
                SQLiteCursor cursor;
                if (oldId == null) {
                    // Without an old id, the pending row is found by random_id among rows whose
                    // send_state is not 0, that is, not yet marked sent; with an old id, the first
                    // row with that mid in any dialog is taken.
                    cursor = database.queryFinalized("SELECT mid, uid FROM messages WHERE random_id = ? AND send_state <> 0 LIMIT 1", random_id);
                } else {
                    cursor = database.queryFinalized("SELECT mid, uid FROM messages WHERE mid = ? LIMIT 1", oldId);
                }
                if (cursor.next()) {
                    oldId = cursor.intValue(0);
                    did = cursor.longValue(1);
                }
                cursor.dispose();
                // Nothing is found or changed, so result[0] stays null.
                if (oldId == null || did == 0) {
                    return;
                }
                // When the server kept the same id, only the send state is cleared.
                if (oldId == newId) {
                    SQLitePreparedStatement state = database.executeFast("UPDATE messages SET send_state = 0 WHERE mid = ? AND uid = ?");
                    state.bindInteger(1, newId);
                    state.bindLong(2, did);
                    state.step();
                    state.dispose();
                } else {
                    // Any row already stored under the new id in the same dialog is removed first,
                    // because (mid, uid) is the key and renaming the pending row onto it would
                    // otherwise collide.
                    SQLitePreparedStatement delete = database.executeFast("DELETE FROM messages WHERE mid = ? AND uid = ?");
                    delete.bindInteger(1, newId);
                    delete.bindLong(2, did);
                    delete.step();
                    delete.dispose();
                    SQLitePreparedStatement state = database.executeFast("UPDATE messages SET mid = ?, send_state = 0 WHERE mid = ? AND uid = ?");
                    state.bindInteger(1, newId);
                    state.bindInteger(2, oldId);
                    state.bindLong(3, did);
                    state.step();
                    state.dispose();
                    // The dialog is repointed only when its last_mid was the old id; for example a
                    // dialog with last_mid -3 gets 1500 after -3 is renamed to 1500, while a
                    // dialog whose last message is another one keeps it.
                    SQLitePreparedStatement dialog = database.executeFast("UPDATE dialogs SET last_mid = ? WHERE last_mid = ? AND did = ?");
                    dialog.bindInteger(1, newId);
                    dialog.bindInteger(2, oldId);
                    dialog.bindLong(3, did);
                    dialog.step();
                    dialog.dispose();
                }
                result[0] = new long[]{did, oldId};
            } catch (Exception e) {
                FileLog.e(e);
            }
        };
        // When posted to the queue the pair is not waited for, so the caller always gets null;
        // only an inline run returns it.
        if (useQueue) {
            storageQueue.postRunnable(runnable);
            return null;
        }
        runnable.run();
        return result[0];
    }

    public void markMessageAsSendError(final TLRPC.Message2 message) {
        storageQueue.postRunnable(() -> {
            try {
                // Marks the row with send_state 2, unlike 1, which getUnsentMessages picks up, and
                // 0, which updateMessageStateAndId sets once the server has accepted a message.
                SQLitePreparedStatement state = database.executeFast("UPDATE messages SET send_state = 2 WHERE mid = ? AND uid = ?");
                state.bindInteger(1, message.id);
                state.bindLong(2, message.dialog_id);
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * The messages still waiting to be sent (send_state 1), oldest first.
     */
    public void getUnsentMessages(final int count, final MessagesStorage.MessagesCallback callback) {
        // Runs on the storage queue and calls back from that thread, not the UI thread.
        storageQueue.postRunnable(() -> {
            ArrayList<TLRPC.Message2> messages = new ArrayList<>();
            // Only rows with send_state 1 are taken, so messages marked with send error (2) are
            // not returned; rows are ordered by mid descending and capped at count.
            SQLiteCursor cursor = database.queryFinalized("SELECT data, uid FROM messages WHERE send_state = 1 ORDER BY mid DESC LIMIT ?", count);
            while (cursor.next()) {
                TLRPC.Message2 message = readMessage(cursor, 0);
                if (message != null) {
                    // dialog_id and send_state come from the row's columns, not from the blob.
                    message.dialog_id = cursor.longValue(1);
                    message.send_state = 1;
                    messages.add(message);
                }
            }
            cursor.dispose();
            // The users and chats these messages name are loaded from the users and chats tables
            // and handed to the callback with them.
            HashSet<Integer> userIds = new HashSet<>();
            HashSet<Integer> chatIds = new HashSet<>();
            collectPeers(messages, userIds, chatIds);
            ArrayList<TLRPC.User> users = new ArrayList<>();
            ArrayList<TLRPC.Chat> chats = new ArrayList<>();
            getUsersInternal(join(userIds), users);
            getChatsInternal(join(chatIds), chats);
            callback.run(messages, users, chats);
        });
    }

    /**
     * Receives a batch of messages with the users and chats they mention.
     */
    public interface MessagesCallback {
        void run(ArrayList<TLRPC.Message2> messages, ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats);
    }

    /**
     * Gathers into the two sets the users and chats a message names: a positive from_id, the peer
     * it was sent to (a user, else a chat, else a channel, with channels going into chatIds) and,
     * for service messages, the action's users.
     */
    private static void collectPeers(ArrayList<TLRPC.Message2> messages, HashSet<Integer> userIds, HashSet<Integer> chatIds) {
        for (int a = 0; a < messages.size(); a++) {
            TLRPC.Message2 message = messages.get(a);
            if (message.from_id > 0) {
                userIds.add(message.from_id);
            }
            if (message.to_id != null) {
                if (message.to_id.user_id != 0) {
                    userIds.add(message.to_id.user_id);
                } else if (message.to_id.chat_id != 0) {
                    chatIds.add(message.to_id.chat_id);
                } else if (message.to_id.channel_id != 0) {
                    chatIds.add(message.to_id.channel_id);
                }
            }
            // the users a service line names (those added or removed)
            if (message.action != null) {
                if (message.action.user_id != 0) {
                    userIds.add(message.action.user_id);
                }
                userIds.addAll(message.action.users);
            }
        }
    }

    /**
     * Up to count messages of a dialog with an id below maxId (0 for the newest), newest first,
     * with the users and chats they name.
     */
    public TLRPC.TLMessages getMessages(long dialogId, int count, int maxId) {
        // Blocks until the read has run.
        TLRPC.TLMessages res = new TLRPC.TLMessages();
        runSync(() -> {
            SQLiteCursor cursor;
            // maxId 0 means the newest messages; otherwise only ids below maxId are taken, for
            // example maxId 500 with count 20 gives up to 20 messages with mid under 500.
            if (maxId != 0) {
                cursor = database.queryFinalized("SELECT data, send_state, read_state FROM messages WHERE uid = ? AND mid < ? ORDER BY date DESC, mid DESC LIMIT ?", dialogId, maxId, count);
            } else {
                cursor = database.queryFinalized("SELECT data, send_state, read_state FROM messages WHERE uid = ? ORDER BY date DESC, mid DESC LIMIT ?", dialogId, count);
            }
            while (cursor.next()) {
                TLRPC.Message2 message = readMessage(cursor, 0);
                if (message != null) {
                    // dialog_id is set before readVoiceText, which looks the message up by id and
                    // dialog.
                    message.dialog_id = dialogId;
                    message.send_state = cursor.intValue(1);
                    // The flags saved in the row overwrite the blob's copy: send_state from its
                    // column and unread when read_state is 0.
                    message.unread = cursor.intValue(2) == 0;
                    readVoiceText(message);
                    res.messages.add(message);
                }
            }
            cursor.dispose();
            HashSet<Integer> userIds = new HashSet<>();
            HashSet<Integer> chatIds = new HashSet<>();
            collectPeers(res.messages, userIds, chatIds);
            getUsersInternal(join(userIds), res.users);
            getChatsInternal(join(chatIds), res.chats);
        });
        return res;
    }

    /**
     * Stores a batch of a dialog's messages as a messages reply holds them. loadType -2 is an
     * album going out, which leaves its dialog's date alone unless createDialog.
     */
    public void sendMessagesRequest(TLRPC.TLMessages messages, long dialogId, int loadType, int maxId, boolean createDialog) {
        // Messages with no dialog_id are given dialogId in place, so the caller's objects are
        // changed as well.
        for (int a = 0; a < messages.messages.size(); a++) {
            if (messages.messages.get(a).dialog_id == 0) {
                messages.messages.get(a).dialog_id = dialogId;
            }
        }
        // Written in one transaction on the storage queue; the dialog date is held back only when
        // loadType is -2 and createDialog is false.
        putMessages(messages.messages, true, true, loadType == -2 && !createDialog, 0);
    }

    /**
     * Keeps the document a local file became once it was sent, under the file's path and a type
     * (1 plain, 4 secret chats), so the file need not be described again.
     */
    public void putSentFile(String path, TLRPC.Document document, int type) {
        // With no path or no document nothing is stored.
        if (path == null || document == null) {
            return;
        }
        storageQueue.postRunnable(() -> {
            try {
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO sent_files_v2 VALUES(?, ?, ?)");
                state.requery();
                // Keyed by the MD5 of the path together with the type, so the same file keeps a
                // separate document per type.
                state.bindString(1, Utilities.MD5(path));
                state.bindInteger(2, type);
                state.bindByteArray(3, toBytes(document));
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * The document kept for a sent file's path and type, or null.
     */
    public TlObject findDocument(String path, int type) {
        // A null path gives null without touching the database.
        TLRPC.Document[] result = new TLRPC.Document[1];
        if (path == null) {
            return null;
        }
        runSync(() -> {
            // The lookup hashes the path with the same MD5 as putSentFile, so only the exact same
            // path string finds the row.
            SQLiteCursor cursor = database.queryFinalized("SELECT data FROM sent_files_v2 WHERE uid = ? AND type = ?", Utilities.MD5(path), type);
            if (cursor.next()) {
                ByteStream data = stream(cursor, 0);
                if (data != null) {
                    result[0] = TLRPC.Document.TLdeserialize(data, data.readInt32(false), false);
                }
            }
            cursor.dispose();
        });
        return result[0];
    }

    /** Keeps a secret chat as it is now (its state, and its key once made: they stay on this device). */
    public void putEncryptedChat(final TLRPC.EncryptedChat chat) {
        // One row per secret chat id, with the user id in its own column and the whole chat object
        // as the blob; REPLACE overwrites the earlier copy.
        storageQueue.postRunnable(() -> {
            try {
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO enc_chats VALUES(?, ?, ?)");
                state.bindInteger(1, chat.id);
                state.bindInteger(2, chat.user_id);
                state.bindByteArray(3, toBytes(chat));
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** The secret chats kept on this device. */
    public ArrayList<TLRPC.EncryptedChat> getEncryptedChatsSync() {
        // Blocks until the read has run; any exception is logged and the chats read before it are
        // still returned.
        final ArrayList<TLRPC.EncryptedChat> chats = new ArrayList<>();
        runSync(() -> {
            try {
                SQLiteCursor cursor = database.queryFinalized("SELECT data FROM enc_chats");
                while (cursor.next()) {
                    ByteStream data = stream(cursor, 0);
                    if (data != null) {
                        // readAny picks the TL type from the blob's constructor id, and the result
                        // is cast to EncryptedChat.
                        TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) TLRPC.readAny(data, false);
                        if (chat != null) {
                            chats.add(chat);
                        }
                    }
                }
                cursor.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
        return chats;
    }

    /** Keeps the server's wallpapers in place of those kept before. */
    public void putWallpapers(final ArrayList<TLRPC.WallPaper> wallpapers) {
        // The table is emptied first, so an empty list leaves no wallpapers stored.
        storageQueue.postRunnable(() -> {
            try {
                database.executeFast("DELETE FROM wallpapers").stepThis().dispose();
                // Each wallpaper is keyed by its id, so duplicate ids in the list leave only the
                // last one.
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO wallpapers VALUES(?, ?)");
                for (TLRPC.WallPaper wallPaper : wallpapers) {
                    state.requery();
                    state.bindInteger(1, wallPaper.id);
                    state.bindByteArray(2, toBytes(wallPaper));
                    state.step();
                }
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** Reads the kept wallpapers; wallpapersLoaded hands them on (on the UI thread). */
    public void loadWallpapers() {
        // Runs on the storage queue.
        storageQueue.postRunnable(() -> {
            ArrayList<TLRPC.WallPaper> wallpapers = new ArrayList<>();
            try {
                SQLiteCursor cursor = database.queryFinalized("SELECT data FROM wallpapers");
                while (cursor.next()) {
                    ByteStream data = stream(cursor, 0);
                    if (data != null) {
                        TLRPC.WallPaper wallPaper = TLRPC.WallPaper.TLdeserialize(data, data.readInt32(false), false);
                        if (wallPaper != null) {
                            wallpapers.add(wallPaper);
                        }
                    }
                }
                cursor.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Posted even after an error, carrying whatever was read, possibly an empty list.
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.wallpapersLoaded, wallpapers));
        });
    }

    /**
     * Removes each message id from one channel's dialog or, when channelId is 0, from every dialog
     * that has that id, keeping the unread counts and last_mid of the affected dialogs in step.
     */
    public void markMessagesAsDeleted(final ArrayList<Integer> messages, final int channelId) {
        storageQueue.postRunnable(() -> {
            try {
                // an unread incoming message that goes is no longer counted in its dialog
                SQLitePreparedStatement unread = database.executeFast("UPDATE dialogs SET unread_count = max(0, unread_count - 1) WHERE did IN (SELECT uid FROM messages WHERE mid = ? AND read_state = 0 AND out = 0 AND (? = 0 OR uid = ?))");
                SQLitePreparedStatement state = database.executeFast("DELETE FROM messages WHERE mid = ? AND (? = 0 OR uid = ?)");
                // a dialog whose last message went points at the newest one left
                SQLitePreparedStatement last = database.executeFast("UPDATE dialogs SET last_mid = ifnull((SELECT mid FROM messages WHERE uid = dialogs.did ORDER BY date DESC, mid DESC LIMIT 1), 0) WHERE last_mid = ? AND (? = 0 OR did = ?)");
                for (int a = 0; a < messages.size(); a++) {
                    unread.requery();
                    unread.bindInteger(1, messages.get(a));
                    unread.bindInteger(2, channelId);
                    // A channel's dialog id is the negated channel id, so channelId 77 limits all
                    // three statements to dialog -77; with channelId 0 the "? = 0" test makes the
                    // uid condition match any dialog.
                    unread.bindLong(3, -(long) channelId);
                    // The unread count is lowered before the delete because its subquery needs the
                    // message row to still exist; max(0, ...) keeps the count from going below
                    // zero.
                    unread.step();
                    state.requery();
                    state.bindInteger(1, messages.get(a));
                    state.bindInteger(2, channelId);
                    state.bindLong(3, -(long) channelId);
                    state.step();
                    last.requery();
                    last.bindInteger(1, messages.get(a));
                    last.bindInteger(2, channelId);
                    last.bindLong(3, -(long) channelId);
                    // Runs after the delete, so the subquery finds the newest remaining message; a
                    // dialog with no messages left gets last_mid 0 through ifnull.
                    last.step();
                }
                unread.dispose();
                state.dispose();
                last.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    public void markMessageContentAsRead(long dialogId, int messageId) {
        // Sets read_state to 1 for that one message only; the dialog's unread count is left as it
        // is.
        storageQueue.postRunnable(() -> {
            SQLitePreparedStatement state = database.executeFast("UPDATE messages SET read_state = 1 WHERE mid = ? AND uid = ?");
            state.bindInteger(1, messageId);
            state.bindLong(2, dialogId);
            state.step();
            state.dispose();
        });
    }

    // ------------------------------------------------------------------ dialogs

    public int getDialogReadMax(final boolean outbox, final long dialogId) {
        // Blocks until read; a dialog without a row gives 0.
        final int[] max = new int[1];
        runSync(() -> {
            SQLiteCursor cursor = database.queryFinalized(outbox ? "SELECT outbox_max FROM dialogs WHERE did = ?" : "SELECT inbox_max FROM dialogs WHERE did = ?", dialogId);
            if (cursor.next()) {
                max[0] = cursor.intValue(0);
            }
            cursor.dispose();
        });
        return max[0];
    }

    /**
     * The stored dialogs of a folder with their last messages and the users and chats they
     * name, newest first (pinned dialogs first).
     */
    public TLRPC.DialogsResult getDialogs(int folderId, int count) {
        // pinned holds the pin number, so sorting it descending lists higher numbers first, then
        // unpinned dialogs by date, newest first.
        return getDialogs("d.folder_id = ? ORDER BY d.pinned DESC, d.date DESC LIMIT ?", folderId, count);
    }

    /**
     * where is appended as SQL after WHERE and args are bound to its placeholders in order, so
     * every caller has to supply a matching number of values.
     */
    private TLRPC.DialogsResult getDialogs(String where, Object... args) {
        TLRPC.DialogsResult res = new TLRPC.DialogsResult();
        runSync(() -> {
            // The LEFT JOIN keeps dialogs whose last message is not stored; their message columns
            // are NULL, so readMessage returns null and no message is added for them.
            SQLiteCursor cursor = database.queryFinalized("SELECT d.did, d.date, d.unread_count, d.last_mid, d.inbox_max, d.outbox_max, d.pinned, d.unread_mentions, d.flags, d.folder_id, d.unread_mark, m.data, m.send_state, m.read_state FROM dialogs as d LEFT JOIN messages as m ON d.last_mid = m.mid AND d.did = m.uid WHERE " + where, args);
            HashSet<Integer> userIds = new HashSet<>();
            HashSet<Integer> chatIds = new HashSet<>();
            while (cursor.next()) {
                TLRPC.Dialog2 dialog = new TLRPC.TL_dialog();
                dialog.id = cursor.longValue(0);
                dialog.last_message_date = cursor.intValue(1);
                dialog.unread_count = cursor.intValue(2);
                dialog.top_message = cursor.intValue(3);
                dialog.read_inbox_max_id = cursor.intValue(4);
                dialog.read_outbox_max_id = cursor.intValue(5);
                dialog.pinnedNum = cursor.intValue(6);
                dialog.pinned = dialog.pinnedNum != 0;
                dialog.unread_mentions_count = cursor.intValue(7);
                dialog.flags = cursor.intValue(8);
                dialog.folder_id = cursor.intValue(9);
                dialog.unread_mark = cursor.intValue(10) != 0;
                // The low 32 bits of the dialog id tell its peer: positive is a user, negative is
                // a chat or channel (both go to chat_id), for example -123 gives chat_id 123. An
                // id whose low part is 0, as getSecretUnreadCount counts, gets no peer id.
                int lowerId = (int) dialog.id;
                dialog.peer = new TLRPC.PeerIds();
                if (lowerId > 0) {
                    dialog.peer.user_id = lowerId;
                    userIds.add(lowerId);
                } else if (lowerId < 0) {
                    dialog.peer.chat_id = -lowerId;
                    chatIds.add(-lowerId);
                }
                res.dialogs.add(dialog);
                TLRPC.Message2 message = readMessage(cursor, 11);
                if (message != null) {
                    message.dialog_id = dialog.id;
                    message.send_state = cursor.intValue(12);
                    message.unread = cursor.intValue(13) == 0;
                    res.messages.add(message);
                }
            }
            cursor.dispose();
            // Peers named inside the last messages are added to those of the dialogs themselves
            // before users and chats are loaded, so all of them come back in one query each.
            collectPeers(res.messages, userIds, chatIds);
            getUsersInternal(join(userIds), res.users);
            getChatsInternal(join(chatIds), res.chats);
        });
        return res;
    }

    /**
     * Saves a page of dialogs from the server with their last messages, users and chats.
     */
    public void putDialogs(final TLRPC.DialogsResult dialogs) {
        // Runs on the calling thread, not posted, in one transaction; an exception is logged and
        // leaves the transaction uncommitted here.
        try {
            database.beginTransaction();
            putUsersInternal(dialogs.users);
            putChatsInternal(dialogs.chats);
            // Each dialog's last message is found by dialog_id; if several messages share a
            // dialog, the later one in the list wins.
            HashMap<Long, TLRPC.Message2> messagesByDialog = new HashMap<>();
            for (int a = 0; a < dialogs.messages.size(); a++) {
                TLRPC.Message2 message = dialogs.messages.get(a);
                messagesByDialog.put(message.dialog_id, message);
            }
            SQLitePreparedStatement state = database.executeFast("REPLACE INTO dialogs VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            SQLitePreparedStatement messageState = database.executeFast("REPLACE INTO messages VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
            for (int a = 0; a < dialogs.dialogs.size(); a++) {
                TLRPC.Dialog2 dialog = dialogs.dialogs.get(a);
                if (dialog.id == 0) {
                    // A dialog without an id gets it from its peer, so the rows and the message
                    // map use the same key.
                    dialog.id = MessagesController.getDialogId(dialog.peer);
                }
                TLRPC.Message2 message = messagesByDialog.get(dialog.id);
                state.requery();
                state.bindLong(1, dialog.id);
                // The message's date is preferred over the dialog's own date when the dialog's
                // message is in the reply.
                state.bindInteger(2, message != null ? message.date : dialog.last_message_date);
                state.bindInteger(3, dialog.unread_count);
                state.bindInteger(4, dialog.top_message);
                state.bindInteger(5, dialog.read_inbox_max_id);
                state.bindInteger(6, dialog.read_outbox_max_id);
                // A pinned dialog is stored with a pin number of at least 1, so one pinned with
                // pinnedNum 0 still reads back as pinned.
                state.bindInteger(7, dialog.pinned ? Math.max(1, dialog.pinnedNum) : 0);
                state.bindInteger(8, dialog.unread_mentions_count);
                state.bindInteger(9, dialog.flags);
                state.bindInteger(10, dialog.folder_id);
                state.bindInteger(11, dialog.unread_mark ? 1 : 0);
                state.step();
                if (message != null) {
                    messageState.requery();
                    messageState.bindInteger(1, message.id);
                    messageState.bindLong(2, dialog.id);
                    // Stored as unread only when incoming and above the read inbox maximum: with
                    // read_inbox_max_id 40, incoming message 42 is unread and message 38 is read.
                    messageState.bindInteger(3, message.id > dialog.read_inbox_max_id && !message.out ? 0 : 1);
                    messageState.bindInteger(4, 0);
                    messageState.bindInteger(5, message.date);
                    messageState.bindByteArray(6, toBytes(message));
                    messageState.bindInteger(7, message.out ? 1 : 0);
                    messageState.bindLong(8, message.random_id);
                    messageState.bindInteger(9, message.media != null ? 1 : 0);
                    messageState.step();
                }
            }
            state.dispose();
            messageState.dispose();
            database.commitTransaction();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Dialogs that messages came in for but that are not loaded: their stored rows are read and
     * handed to the controller.
     */
    public void loadUnknownDialogs(final HashSet<Long> dialogIds, boolean useQueue, boolean fromCache) {
        // A null or empty set does nothing; every other call is posted to the storage queue.
        if (dialogIds == null || dialogIds.isEmpty()) {
            return;
        }
        storageQueue.postRunnable(() -> {
            // One placeholder per id, for example three ids give "?,?,?", filled from
            // dialogIds.toArray() in the same order.
            StringBuilder marks = new StringBuilder();
            for (int a = 0; a < dialogIds.size(); a++) {
                marks.append(a == 0 ? "?" : ",?");
            }
            // Called on the storage thread, so getDialogs' runSync runs the query inline.
            TLRPC.DialogsResult all = getDialogs("d.did IN(" + marks + ") ORDER BY d.pinned DESC, d.date DESC", dialogIds.toArray());
            TLRPC.DialogsResult res = new TLRPC.DialogsResult();
            // Only dialogs and messages of the asked ids are passed on, with all the users and
            // chats loaded for them.
            for (int a = 0; a < all.dialogs.size(); a++) {
                if (dialogIds.contains(all.dialogs.get(a).id)) {
                    res.dialogs.add(all.dialogs.get(a));
                }
            }
            for (int a = 0; a < all.messages.size(); a++) {
                if (dialogIds.contains(all.messages.get(a).dialog_id)) {
                    res.messages.add(all.messages.get(a));
                }
            }
            res.users.addAll(all.users);
            res.chats.addAll(all.chats);
            // The controller is called only when at least one asked dialog has a row.
            if (!res.dialogs.isEmpty()) {
                MessagesController messagesController = MessagesController.getInstance(currentAccount);
                AndroidUtilities.runOnUIThread(() -> {
                    // read back from the cache: only the rows still listed, not one removed meanwhile
                    res.dialogs.removeIf(dialog -> fromCache && !messagesController.dialogsDict.containsKey(dialog.id));
                    messagesController.applyLoadedDialogs(res, new HashMap<>());
                    messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
                });
            }
        });
    }

    /**
     * The SQL must take the new value as its first placeholder and the dialog id as its second,
     * which each setter below follows; the write is posted and not awaited.
     */
    private void updateDialog(String sql, long dialogId, int value) {
        storageQueue.postRunnable(() -> {
            try {
                SQLitePreparedStatement state = database.executeFast(sql);
                state.bindInteger(1, value);
                state.bindLong(2, dialogId);
                state.step();
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    public void setDialogFlags(long dialogId, int flags) {
        updateDialog("UPDATE dialogs SET flags = ? WHERE did = ?", dialogId, flags);
    }

    public void setDialogUnread(long dialogId, boolean unread) {
        updateDialog("UPDATE dialogs SET unread_mark = ? WHERE did = ?", dialogId, unread ? 1 : 0);
    }

    public void resetMentionsCount(long dialogId, int count) {
        updateDialog("UPDATE dialogs SET unread_mentions = ? WHERE did = ?", dialogId, count);
    }

    public void setDialogPinned(long dialogId, int pinned) {
        updateDialog("UPDATE dialogs SET pinned = ? WHERE did = ?", dialogId, pinned);
    }

    public void setDialogFolder(long dialogId, int folderId) {
        updateDialog("UPDATE dialogs SET folder_id = ? WHERE did = ?", dialogId, folderId);
    }

    public void markDialogOutboxRead(long dialogId, int maxId) {
        // max keeps the outbox read mark from moving back: stored 50 with maxId 40 stays 50.
        updateDialog("UPDATE dialogs SET outbox_max = max(outbox_max, ?) WHERE did = ?", dialogId, maxId);
    }

    /**
     * Marks the incoming messages of a dialog read up to maxId (a secret chat's local ids count
     * down: from maxId up) and recounts its unread ones.
     */
    public void markDialogAsRead(long dialogId, int maxId) {
        // Both statements run together on the storage queue, so the recount sees the messages just
        // marked read.
        storageQueue.postRunnable(() -> {
            try {
                // A dialog whose low 32 bits are 0 uses negative local ids that grow downward, so
                // maxId -10 marks mids -10 through -1; other dialogs mark ids from 1 up to maxId.
                // Only incoming messages change.
                SQLitePreparedStatement state = database.executeFast((int) dialogId == 0
                        ? "UPDATE messages SET read_state = 1 WHERE uid = ? AND mid >= ? AND mid < 0 AND out = 0"
                        : "UPDATE messages SET read_state = 1 WHERE uid = ? AND mid <= ? AND mid > 0 AND out = 0");
                state.bindLong(1, dialogId);
                state.bindInteger(2, maxId);
                state.step();
                state.dispose();
                // The unread count is recounted from the stored messages instead of lowered, and
                // the manual unread mark is cleared; inbox_max never moves back.
                SQLitePreparedStatement dialog = database.executeFast("UPDATE dialogs SET inbox_max = max(inbox_max, ?), unread_mark = 0, unread_count = (SELECT count(*) FROM messages WHERE uid = ? AND read_state = 0 AND out = 0) WHERE did = ?");
                dialog.bindInteger(1, maxId);
                dialog.bindLong(2, dialogId);
                dialog.bindLong(3, dialogId);
                dialog.step();
                dialog.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * onlyHistory 0 removes the dialog with its messages; 1 and 2 remove the messages and keep
     * the dialog.
     */
    public void deleteDialog(final long dialogId, final int onlyHistory) {
        // The dialog's messages are removed in every mode before its row is deleted or reset.
        storageQueue.postRunnable(() -> {
            try {
                SQLitePreparedStatement state = database.executeFast("DELETE FROM messages WHERE uid = ?");
                state.bindLong(1, dialogId);
                state.step();
                state.dispose();
                // Any onlyHistory other than 0 keeps the row and clears its unread counts and last
                // message.
                SQLitePreparedStatement dialog = database.executeFast(onlyHistory == 0
                        ? "DELETE FROM dialogs WHERE did = ?"
                        : "UPDATE dialogs SET unread_count = 0, unread_mentions = 0, last_mid = 0 WHERE did = ?");
                dialog.bindLong(1, dialogId);
                dialog.step();
                dialog.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * Blocks until read; only dialogs with a non-zero upper 32 bits and a zero lower half are
     * summed, for example 5 shifted left by 32, while an ordinary user or chat id has an upper
     * half of 0 or all ones and fails one of the two tests.
     */
    public int getSecretUnreadCount() {
        final int[] count = new int[1];
        runSync(() -> {
            SQLiteCursor cursor = database.queryFinalized("SELECT sum(unread_count) FROM dialogs WHERE (did >> 32) <> 0 AND (did & 4294967295) = 0");
            if (cursor.next()) {
                count[0] = cursor.intValue(0);
            }
            cursor.dispose();
        });
        return count[0];
    }

    public void clearDialogs() {
        // Empties dialogs and messages on the storage queue, then on the UI thread has the
        // controller drop its dialogs and the loading indicator hide.
        storageQueue.postRunnable(() -> {
            database.executeFast("DELETE FROM dialogs").stepThis().dispose();
            database.executeFast("DELETE FROM messages").stepThis().dispose();
            AndroidUtilities.runOnUIThread(() -> {
                MessagesController.getInstance(currentAccount).removeAllDialogs();
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.notificationHideLoading);
            });
        });
    }

    /** Deletes the stored messages (only those with media when asked); a clearing tells its page when done. */
    public void clearMessages(final boolean media) {
        storageQueue.postRunnable(() -> {
            // With media only rows whose media column is 1 go, that is messages saved with a media
            // object.
            database.executeFast(media ? "DELETE FROM messages WHERE media = 1" : "DELETE FROM messages").stepThis().dispose();
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.notificationHideLoading));
        });
    }

    // ------------------------------------------------------------------ contacts

    /** Stores the contacts; with deleteAll the stored ones are replaced by them. */
    public void putContacts(final ArrayList<TLRPC.ContactItem> contacts, final boolean deleteAll) {
        // The list is copied before posting, so the caller may change its own list while the write
        // waits on the queue.
        final ArrayList<TLRPC.ContactItem> list = new ArrayList<>(contacts);
        storageQueue.postRunnable(() -> {
            try {
                database.beginTransaction();
                // The old contacts are removed inside the same transaction as the inserts.
                if (deleteAll) {
                    database.executeFast("DELETE FROM contacts WHERE 1").stepThis().dispose();
                }
                SQLitePreparedStatement state = database.executeFast("REPLACE INTO contacts VALUES(?, ?)");
                for (TLRPC.ContactItem contact : list) {
                    state.requery();
                    state.bindInteger(1, contact.user_id);
                    state.bindInteger(2, contact.mutual ? 1 : 0);
                    state.step();
                }
                state.dispose();
                database.commitTransaction();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** Stores a contact list the server sent: its users, and its contacts in place of the stored ones. */
    public void putContactsResponse(final TLRPC.ContactsResponseBase response) {
        // Users and contacts are written in two separately posted tasks, each in its own
        // transaction.
        putUsersAndChats(response.users, null, true, true);
        putContacts(response.contacts, true);
    }

    public void deleteContacts(final ArrayList<Integer> uids) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        // Copied so later changes by the caller do not reach the posted task.
        final ArrayList<Integer> list = new ArrayList<>(uids);
        storageQueue.postRunnable(() -> {
            try {
                SQLitePreparedStatement state = database.executeFast("DELETE FROM contacts WHERE uid = ?");
                for (Integer uid : list) {
                    state.requery();
                    state.bindInteger(1, uid);
                    state.step();
                }
                state.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * Loads the stored contacts and their users, hands them to ContactsController as from the
     * cache, then has it load the list from the server.
     */
    public void getCachedContacts() {
        // Runs on the storage queue and calls ContactsController from that thread.
        storageQueue.postRunnable(() -> {
            ArrayList<TLRPC.ContactItem> contacts = new ArrayList<>();
            ArrayList<TLRPC.User> users = new ArrayList<>();
            try {
                HashSet<Integer> uids = new HashSet<>();
                SQLiteCursor cursor = database.queryFinalized("SELECT uid, mutual FROM contacts");
                while (cursor.next()) {
                    TLRPC.ContactItem contact = new TLRPC.ContactItem();
                    contact.user_id = cursor.intValue(0);
                    contact.mutual = cursor.intValue(1) == 1;
                    contacts.add(contact);
                    uids.add(contact.user_id);
                }
                cursor.dispose();
                // All the contacts' users are fetched in one IN(...) query; a contact whose user
                // is not stored has no matching user.
                getUsersInternal(join(uids), users);
            } catch (Exception e) {
                // After an error both lists are emptied, so the controller gets an empty cache
                // rather than a partial one.
                contacts.clear();
                users.clear();
                FileLog.e(e);
            }
            ContactsController contactsController = ContactsController.getInstance(currentAccount);
            contactsController.processUsersAndContacts(contacts, users, 1);
            // the server is asked next; it answers "not modified" while the hash still matches
            contactsController.loadContacts(false, contactsController.calcContactsHash(contacts));
        });
    }

    /**
     * Marks phone-book numbers (comma-separated) as having become contacts (status 0) or as
     * removed ones (status 1).
     */
    public void applyPhoneBookUpdates(final String adds, final String deletes) {
        // Both lists are applied in the same posted task, the added numbers first.
        storageQueue.postRunnable(() -> {
            try {
                setPhoneStatus(adds, 0);
                setPhoneStatus(deletes, 1);
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * Each comma-separated number updates its status under every phone-book key holding it; for
     * example "111,222" runs two updates. A null or empty string changes nothing.
     */
    private void setPhoneStatus(String phones, int status) {
        if (phones == null || phones.isEmpty()) {
            return;
        }
        SQLitePreparedStatement state = database.executeFast("UPDATE user_phones SET status = ? WHERE phone = ?");
        for (String phone : phones.split(",")) {
            state.requery();
            state.bindInteger(1, status);
            state.bindString(2, phone);
            state.step();
        }
        state.dispose();
    }

    /** Stores the phone book's entries with their numbers; with replace the stored book is replaced. */
    public void putCachedPhoneBook(final HashMap<String, ContactsController.ContactItem> contacts, final boolean replace) {
        // Copied before posting, so the caller may keep editing its map.
        final HashMap<String, ContactsController.ContactItem> book = new HashMap<>(contacts);
        storageQueue.postRunnable(() -> {
            try {
                database.beginTransaction();
                // With replace, both tables are emptied inside the same transaction as the
                // inserts.
                if (replace) {
                    database.executeFast("DELETE FROM user_contacts WHERE 1").stepThis().dispose();
                    database.executeFast("DELETE FROM user_phones WHERE 1").stepThis().dispose();
                }
                SQLitePreparedStatement contactState = database.executeFast("REPLACE INTO user_contacts VALUES(?, ?)");
                SQLitePreparedStatement phoneState = database.executeFast("REPLACE INTO user_phones VALUES(?, ?, ?)");
                for (ContactsController.ContactItem contact : book.values()) {
                    contactState.requery();
                    contactState.bindString(1, contact.key);
                    contactState.bindString(2, contact.getName());
                    contactState.step();
                    for (int a = 0; a < contact.phones.size(); a++) {
                        phoneState.requery();
                        phoneState.bindString(1, contact.key);
                        phoneState.bindString(2, contact.phones.get(a));
                        // A number without a matching status entry is stored with status 0.
                        phoneState.bindInteger(3, a < contact.statuses.size() ? contact.statuses.get(a) : 0);
                        phoneState.step();
                    }
                }
                contactState.dispose();
                phoneState.dispose();
                database.commitTransaction();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    // ------------------------------------------------------------------ voice to text

    /**
     * Keeps a voice message's voice-to-text state (0 not shown as text, 1 converting, 2 shown as
     * text), its text and whether it was played, for the next time the chat is read from here.
     */
    public void requestVoiceToText(MessageObject messageObject, int state, String text) {
        // The message id, dialog and played flag are read now, on the calling thread, so the
        // stored row reflects the message as it was at this call.
        TLRPC.Message2 message = messageObject.messageOwner;
        long dialogId = messageObject.getDialogId();
        int messageId = message.id;
        int played = message.audio_played;
        storageQueue.postRunnable(() -> {
            try {
                SQLitePreparedStatement statement = database.executeFast("REPLACE INTO voice_text VALUES(?, ?, ?, ?, ?)");
                statement.bindInteger(1, messageId);
                statement.bindLong(2, dialogId);
                statement.bindInteger(3, state);
                // A missing text is stored as an empty string.
                statement.bindString(4, text != null ? text : "");
                statement.bindInteger(5, played);
                statement.step();
                statement.dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /** Puts the kept voice-to-text state on a message read from here. */
    private void readVoiceText(TLRPC.Message2 message) {
        // Called on the storage thread by getMessages for every message it reads, with dialog_id
        // already set.
        try {
            SQLiteCursor cursor = database.queryFinalized("SELECT state, text, played FROM voice_text WHERE mid = ? AND uid = ?", message.id, message.dialog_id);
            if (cursor.next()) {
                // Only the finished state 2 is put back; 1, converting, reads back as 0, so a
                // conversion still running when the row was saved shows as not converted.
                message.convert_state = cursor.intValue(0) == 2 ? 2 : 0;
                message.converted_string = cursor.stringValue(1);
                message.audio_played = cursor.intValue(2);
            }
            cursor.dispose();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
