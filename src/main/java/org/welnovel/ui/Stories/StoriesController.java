package org.welnovel.ui.Stories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

/**
 * The stories one account knows of, by the dialog that posted them (as the server gave them),
 * which of them were seen, and the own stories being uploaded or edited.
 */
public class StoriesController {

    /** An own story on its way up (or being edited): how far it got and whether it was seen. */
    public static class StoryState {
        public float progress;
        public boolean failed;
        boolean seen;

        public boolean isSeen() {
            return seen;
        }
    }

    /** Something the user should be told when opening the own stories. */
    public static class Notice {
        public final String text;

        public Notice(String text) {
            this.text = text;
        }
    }

    private final int currentAccount;
    private final LinkedHashMap<Long, StoryPeerList.Types.Entry> entries = new LinkedHashMap<>();
    /** Dialogs whose stories are in the hidden (archived) list. */
    private final HashSet<Long> hidden = new HashSet<>();
    private final HashMap<Long, HashSet<Integer>> readByDialog = new HashMap<>();
    private final HashMap<Long, ArrayList<StoryState>> uploading = new HashMap<>();
    private final HashMap<Long, StoryState> editing = new HashMap<>();
    private final HashSet<Long> loading = new HashSet<>();
    private final boolean[] loaded = new boolean[2];
    private Notice pendingNotice;

    public StoriesController(int account) {
        currentAccount = account;
    }

    public boolean hasStories(long dialogId) {
        StoryPeerList.Types.Entry entry = entries.get(dialogId);
        return entry != null && !entry.stories.isEmpty();
    }

    public boolean hasUnreadStories(long dialogId) {
        StoryPeerList.Types.Entry entry = entries.get(dialogId);
        if (entry == null) {
            return false;
        }
        HashSet<Integer> read = readByDialog.get(dialogId);
        return read == null ? !entry.stories.isEmpty() : !read.containsAll(entry.stories);
    }

    /** How many dialogs have stories; with hidden, those in the hidden (archived) list only count. */
    public int getStoriesCount(boolean hidden) {
        int count = 0;
        for (StoryPeerList.Types.Entry entry : entries.values()) {
            if (!entry.stories.isEmpty() && (!hidden || this.hidden.contains(DialogObject.getDialogIdFromPeer(entry.peer)))) {
                count++;
            }
        }
        return count;
    }

    public boolean hasSelfStories() {
        long self = UserConfig.getInstance(currentAccount).getClientUserId();
        return hasStories(self) || hasUploadingStories(self);
    }

    public boolean hasUploadingStories(long dialogId) {
        ArrayList<StoryState> states = uploading.get(dialogId);
        return states != null && !states.isEmpty();
    }

    public StoryPeerList.Types.Entry getStories(long dialogId) {
        return entries.get(dialogId);
    }

    /**
     * Loads the list (hidden or not) from the server, once: the peers it names take the place of
     * the ones the list held, and the views are told.
     */
    public void loadStories(boolean hiddenList) {
        int i = hiddenList ? 1 : 0;
        if (loaded[i]) {
            return;
        }
        loaded[i] = true;
        TLRPC.GetAllStoriesRequest req = new TLRPC.GetAllStoriesRequest();
        req.hidden = hiddenList;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof TLRPC.AllStories)) {
                loaded[i] = false;
                return;
            }
            TLRPC.AllStories res = (TLRPC.AllStories) response;
            MessagesController.getInstance(currentAccount).putUsers(res.users, false);
            for (StoryPeerList.Types.Entry entry : list(hiddenList)) {
                entries.remove(DialogObject.getDialogIdFromPeer(entry.peer));
            }
            for (TLRPC.PeerStories peerStories : res.peer_stories) {
                StoryPeerList.Types.Entry entry = new StoryPeerList.Types.Entry();
                entry.peer = peerStories.peer;
                entry.stories.addAll(peerStories.stories);
                entry.pictures.addAll(peerStories.pictures);
                entry.date = peerStories.date;
                long dialogId = DialogObject.getDialogIdFromPeer(entry.peer);
                entries.put(dialogId, entry);
                if (hiddenList) {
                    hidden.add(dialogId);
                } else {
                    hidden.remove(dialogId);
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
        }));
    }

    public void setLoading(long dialogId, boolean value) {
        if (value) {
            loading.add(dialogId);
        } else {
            loading.remove(dialogId);
        }
    }

    /** Unread first, then the newest. */
    public void scheduleSort() {
        ArrayList<StoryPeerList.Types.Entry> list = new ArrayList<>(entries.values());
        Collections.sort(list, (a, b) -> {
            boolean ua = hasUnreadStories(DialogObject.getDialogIdFromPeer(a.peer));
            boolean ub = hasUnreadStories(DialogObject.getDialogIdFromPeer(b.peer));
            return ua != ub ? (ua ? -1 : 1) : Integer.compare(b.date, a.date);
        });
        entries.clear();
        for (StoryPeerList.Types.Entry entry : list) {
            entries.put(DialogObject.getDialogIdFromPeer(entry.peer), entry);
        }
    }

    public ArrayList<StoryPeerList.Types.Entry> getDialogListStories() {
        return list(false);
    }

    public ArrayList<StoryPeerList.Types.Entry> getHiddenListStories() {
        return list(true);
    }

    private ArrayList<StoryPeerList.Types.Entry> list(boolean hiddenList) {
        ArrayList<StoryPeerList.Types.Entry> list = new ArrayList<>();
        for (StoryPeerList.Types.Entry entry : entries.values()) {
            if (!entry.stories.isEmpty() && hidden.contains(DialogObject.getDialogIdFromPeer(entry.peer)) == hiddenList) {
                list.add(entry);
            }
        }
        return list;
    }

    public ArrayList<StoryState> getUploadingStories(long dialogId) {
        return uploading.get(dialogId);
    }

    public boolean isLastUploadingFailed(long dialogId) {
        ArrayList<StoryState> states = uploading.get(dialogId);
        return states != null && !states.isEmpty() && states.get(states.size() - 1).failed;
    }

    public ArrayList<StoryState> getUploadingAndEditingStories(long dialogId) {
        ArrayList<StoryState> list = new ArrayList<>();
        ArrayList<StoryState> states = uploading.get(dialogId);
        if (states != null) {
            list.addAll(states);
        }
        StoryState edit = editing.get(dialogId);
        if (edit != null) {
            list.add(edit);
        }
        return list;
    }

    public StoryState getEditingStory(long dialogId) {
        return editing.get(dialogId);
    }

    /** Forgets all the account knew of stories (on its log-out): the lists load again from the server. */
    public void reset() {
        entries.clear();
        hidden.clear();
        readByDialog.clear();
        uploading.clear();
        editing.clear();
        loading.clear();
        loaded[0] = loaded[1] = false;
        pendingNotice = null;
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
    }

    /** Forgets which stories were seen. */
    public void resetReadState() {
        readByDialog.clear();
    }

    public void markStoriesAsRead(StoryPeerList.Types.Entry entry) {
        long dialogId = DialogObject.getDialogIdFromPeer(entry.peer);
        HashSet<Integer> read = readByDialog.get(dialogId);
        if (read == null) {
            readByDialog.put(dialogId, read = new HashSet<>());
        }
        if (read.addAll(entry.stories)) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.storiesUpdated);
        }
    }

    /** The notice waiting to be shown, once: taking it clears it. */
    public Notice getPendingNotice() {
        Notice notice = pendingNotice;
        pendingNotice = null;
        return notice;
    }

    /** Whether the dialog's stories are in the hidden list. */
    public boolean isHidden(long dialogId) {
        return hidden.contains(dialogId);
    }

    /** The hidden list is the archive of stories: a hidden dialog's stories are archived. */
    public boolean isArchived(long dialogId) {
        return hidden.contains(dialogId);
    }

    /** Pinned stories stay on a profile; no request brings them and this device pins none. */
    public boolean isPinned(long dialogId) {
        return false;
    }

    /** How many stories the dialog has here and how many were not seen yet. */
    public StoriesModel.Group.StoryInfo getStoryInfo(long dialogId) {
        StoryPeerList.Types.Entry entry = entries.get(dialogId);
        if (entry == null) {
            return new StoriesModel.Group.StoryInfo(dialogId, 0, 0);
        }
        HashSet<Integer> read = readByDialog.get(dialogId);
        int unread = 0;
        for (Integer id : entry.stories) {
            if (read == null || !read.contains(id)) {
                unread++;
            }
        }
        return new StoriesModel.Group.StoryInfo(dialogId, entry.stories.size(), unread);
    }
}
