/*
 * Looks up and tracks favourite and dice emojis. Saved emoji strings come from SharedPreferences
 * string sets. Each favourite string is turned into the first document of the sticker set found
 * for it, and that document's caption is set to the emoji. isFavoriteEmoji later matches that
 * caption against MessagesController.favEmojis. The single shared instance also offers a
 * one-second throttle check.
 */
package org.welnovel.messenger;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.tgnet.TLRPC;

public class EmojiStore {

    public final static String EMOJI_GAME_TAG = "EmojiGame";

    private int throttleIntervalMs = 1000;
    private static volatile EmojiStore instance = null;

    private Long lastCheckTimeNs = 0L;

    /**
     * Returns null when no sticker set is found or the set has no documents. The caption is
     * written onto the document object held by the set itself.
     */
    private TLRPC.Document loadEmojiDocument(int account, String emoji) {
        MediaDataController mediaDataController = MediaDataController.getInstance(account);
        TLRPC.StickerSetCovered stickerSetCovered = mediaDataController.getStickerSetByEmoji(emoji);
        if (stickerSetCovered != null && stickerSetCovered.documents.size() > 0) {
            TLRPC.Document doc = stickerSetCovered.documents.get(0);
            doc.caption = emoji;
            return doc;
        }
        return null;
    }

    /**
     * A double-checked lazy singleton; the volatile field makes the fully built instance visible
     * to other threads.
     */
    public static EmojiStore getInstance() {
        EmojiStore localInstance = instance;
        if (localInstance == null) {
            synchronized (EmojiStore.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EmojiStore();
                }
            }
        }
        return localInstance;
    }

    /**
     * Never returns null: a null preferences object or a missing key gives an empty list. Emojis
     * without a matching sticker set are skipped, and the order follows the stored set's
     * iteration.
     */
    public ArrayList<TLRPC.Document> getFavoriteEmojiDocuments(SharedPreferences mMainConfig, int account) {
        ArrayList<TLRPC.Document> emojis = new ArrayList<>();

        if (mMainConfig == null) {
            return emojis;
        }
        Set<String> savedEmojis = mMainConfig.getStringSet("putInFavEmojies", null);
        if (savedEmojis == null) {
            return emojis;
        }

        for (String emoji : savedEmojis) {
            TLRPC.Document doc = loadEmojiDocument(account, emoji);
            if (doc != null) {
                emojis.add(doc);
            }
        }
        return emojis;
    }

    /**
     * Merges the stored "diceEmojies" set into the caller's set without removing anything.
     */
    public void loadDiceEmojis(SharedPreferences mMainConfig, HashSet<String> diceEmojies) {
        if (mMainConfig == null) {
            return;
        }

        Set<String> savedEmojis = mMainConfig.getStringSet("diceEmojies", null);
        if (diceEmojies == null) {
            diceEmojies = new HashSet<>();
        }
        if (savedEmojis != null) {
            diceEmojies.addAll(savedEmojis);
        }
    }

    public void loadFavoriteEmojis(SharedPreferences mMainConfig, HashSet<String> favoriteEmojies) {
        if (mMainConfig == null) {
            return;
        }

        Set<String> savedEmojis = mMainConfig.getStringSet("putInFavEmojies", null);
        if (favoriteEmojies == null) {
            favoriteEmojies = new HashSet<>();
        }
        if (savedEmojis != null) {
            favoriteEmojies.addAll(savedEmojis);
        }
    }

    /**
     * Compares against the previous call and always records the current time, so repeated calls
     * keep restarting the window. Example: with the 1000 ms interval, a call 400 ms after the last
     * one returns false, and the next true needs a full second after that call.
     */
    public boolean isThrottleElapsed() {
        final long now = System.nanoTime();
        boolean valid = now - lastCheckTimeNs >= throttleIntervalMs * 1000000L;
        lastCheckTimeNs = now;
        return valid;
    }

    /**
     * Matches by caption, so it works only for documents whose caption was set, as
     * loadEmojiDocument does. If the shared set is still null, it is created empty and the answer
     * is false.
     */
    public boolean isFavoriteEmoji(TLRPC.Document doc) {
        if (doc == null || doc.caption == null) {
            return false;
        }

        Set<String> favEmojis = MessagesController.favEmojis;
        if (favEmojis != null) {
            for (String emoji : favEmojis) {
                if (doc.caption.equals(emoji)) {
                    return true;
                }
            }
        } else {
            MessagesController.favEmojis = new HashSet<>();
        }
        return false;
    }
}
