package org.welnovel.messenger;

import java.util.HashMap;

/** Keeps a screen's selected messages, by message id. */
public class MessageSelectionHelper {

    /** Selects message: the map holds value under the message's id. */
    public static void addSelectedMessage(MessageObject message, HashMap<Integer, MessageObject> selected, MessageObject value) {
        selected.put(message.getId(), value);
    }
}
