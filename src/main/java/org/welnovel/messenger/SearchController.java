package org.welnovel.messenger;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

/**
 * A chat's search: asks the server for the messages of a dialog that hold a text (only the given
 * sender's when one is given), keeps them newest first and steps through them. Every answer and
 * every step posts chatSearchResultsAvailable(classGuid, the message found or null, its index,
 * the count).
 */
public class SearchController extends AccountInstanceHolder {

    private static final int LIMIT = 100;
    private static final SearchController[] Instance = new SearchController[UserConfig.MAX_ACCOUNT_COUNT];

    private final ArrayList<MessageObject> found = new ArrayList<>();
    private int index;
    private int reqId;
    private int lastGuid;
    private int searchToken;

    public static SearchController getInstance(int num) {
        SearchController local = Instance[num];
        if (local == null) {
            synchronized (SearchController.class) {
                local = Instance[num];
                if (local == null) {
                    Instance[num] = local = new SearchController(num);
                }
            }
        }
        return local;
    }

    private SearchController(int num) {
        super(num);
    }

    /**
     * direction 0 starts a search for query (null or empty: clears it); 1 steps to the next older
     * message found, 2 to the next newer one. mergeDialogId is a second dialog searched with the
     * first (0: none).
     */
    public void searchMessages(String query, long dialogId, long mergeDialogId, int classGuid, int direction, TLRPC.User user) {
        if (direction != 0) {
            if (found.isEmpty() || classGuid != lastGuid) {
                return;
            }
            index = direction == 1 ? Math.min(found.size() - 1, index + 1) : Math.max(0, index - 1);
            post(classGuid);
            return;
        }
        if (reqId != 0) {
            getConnectionsManager().cancelRequest(reqId, true);
            reqId = 0;
        }
        found.clear();
        index = 0;
        lastGuid = classGuid;
        final int token = ++searchToken;
        if (query == null || query.trim().isEmpty()) {
            post(classGuid);
            return;
        }
        TLRPC.SearchRequest req = new TLRPC.SearchRequest();
        req.peer = getMessagesController().getInputPeer((int) dialogId);
        req.q = query.trim();
        req.filter = new TLRPC.InputMessagesFilter();
        req.limit = LIMIT;
        if (user != null) {
            req.flags |= 1;
            req.from_id = getMessagesController().getInputUser(user);
        }
        reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (token != searchToken) {
                return;
            }
            reqId = 0;
            if (response instanceof TLRPC.TLMessages) {
                TLRPC.TLMessages res = (TLRPC.TLMessages) response;
                getMessagesController().putUsers(res.users, false);
                HashMap<Integer, TLRPC.User> users = new HashMap<>();
                for (TLRPC.User u : res.users) {
                    users.put(u.id, u);
                }
                for (TLRPC.Message2 message : res.messages) {
                    message.dialog_id = dialogId;
                    found.add(new MessageObject(getCurrentAccount(), message, users, true));
                }
            }
            if (mergeDialogId != 0) {
                // the merged dialog's messages are the older ones: they follow this dialog's
                ArrayList<MessageObject> first = new ArrayList<>(found);
                searchMessages(query, mergeDialogId, 0, classGuid, 0, user);
                found.addAll(0, first);
                return;
            }
            post(classGuid);
        }));
    }


    private void post(int classGuid) {
        MessageObject message = index < found.size() ? found.get(index) : null;
        getNotificationCenter().postNotificationName(NotificationCenter.chatSearchResultsAvailable, classGuid, message, index, found.size());
    }
}
