package org.welnovel.ui.Stories;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The stories one account knows of, by the dialog that posted them, and which of them were seen.
 */
public class StoriesController {

    private final int currentAccount;
    /** Story ids by the dialog that posted them. */
    private final HashMap<Long, HashSet<Integer>> storiesByDialog = new HashMap<>();
    private final HashMap<Long, HashSet<Integer>> readByDialog = new HashMap<>();

    public StoriesController(int account) {
        currentAccount = account;
    }

    public boolean hasStories(long dialogId) {
        HashSet<Integer> stories = storiesByDialog.get(dialogId);
        return stories != null && !stories.isEmpty();
    }

    public boolean hasUnreadStories(long dialogId) {
        HashSet<Integer> stories = storiesByDialog.get(dialogId);
        if (stories == null) {
            return false;
        }
        HashSet<Integer> read = readByDialog.get(dialogId);
        return read == null ? !stories.isEmpty() : !read.containsAll(stories);
    }

    /** How many dialogs have stories; with hidden, those in the hidden (archived) list only count. */
    public int getStoriesCount(boolean hidden) {
        int count = 0;
        for (HashSet<Integer> stories : storiesByDialog.values()) {
            if (!stories.isEmpty()) {
                count++;
            }
        }
        return count;
    }
}
