package org.welnovel.messenger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The loaded shared media of one kind in one chat, newest first, grouped into sections of one day
 * each (sectionKeys in list order, sections by key). Index 0 of messagesDict, endReached and
 * offsets is the chat itself, index 1 the group it was migrated from; offsets hold the id to page
 * on from.
 */
public class SharedMediaData {

    public final long dialogId;
    public ArrayList<MessageObject> messages = new ArrayList<>();
    @SuppressWarnings("unchecked")
    public HashMap<Integer, MessageObject>[] messagesDict = new HashMap[]{new HashMap<>(), new HashMap<>()};
    public ArrayList<String> sectionKeys = new ArrayList<>();
    public HashMap<String, ArrayList<MessageObject>> sections = new HashMap<>();
    public int totalCount;
    public boolean loading;
    public boolean[] endReached = new boolean[]{false, true};
    public int[] offsets = new int[2];

    public SharedMediaData(long dialogId) {
        this.dialogId = dialogId;
    }

    private static String dayKey(MessageObject message) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(((long) message.messageOwner.date) * 1000);
        return calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Adds a message at the top (isNew, a message just received) or at the end (a loaded page).
     * Paging goes on from the smallest id loaded (secret chats, enc, page by the largest).
     * @return false when the message is already there.
     */
    public boolean addMessage(MessageObject message, boolean isNew, boolean enc) {
        int loadIndex = message.getDialogId() == dialogId ? 0 : 1;
        if (messagesDict[loadIndex].containsKey(message.getId())) {
            return false;
        }
        String key = dayKey(message);
        ArrayList<MessageObject> section = sections.get(key);
        if (section == null) {
            section = new ArrayList<>();
            sections.put(key, section);
            if (isNew) {
                sectionKeys.add(0, key);
            } else {
                sectionKeys.add(key);
            }
        }
        if (isNew) {
            section.add(0, message);
            messages.add(0, message);
        } else {
            section.add(message);
            messages.add(message);
        }
        messagesDict[loadIndex].put(message.getId(), message);
        if (!isNew) {
            if (message.getId() > 0) {
                offsets[loadIndex] = offsets[loadIndex] == 0 ? message.getId() : enc ? Math.max(offsets[loadIndex], message.getId()) : Math.min(offsets[loadIndex], message.getId());
            }
        } else {
            totalCount++;
        }
        return true;
    }

    /** @return whether the message was there (and so is gone now). */
    public boolean removeMessage(int messageId, int loadIndex) {
        MessageObject message = messagesDict[loadIndex].remove(messageId);
        if (message == null) {
            return false;
        }
        messages.remove(message);
        String key = dayKey(message);
        ArrayList<MessageObject> section = sections.get(key);
        if (section != null) {
            section.remove(message);
            if (section.isEmpty()) {
                sections.remove(key);
                sectionKeys.remove(key);
            }
        }
        totalCount = Math.max(0, totalCount - 1);
        return true;
    }

    /** A sent message got its server id: it is found under the new id from now on. */
    public void replaceMessageId(int oldId, int newId) {
        MessageObject message = messagesDict[0].remove(oldId);
        if (message == null) {
            return;
        }
        message.messageOwner.id = newId;
        messagesDict[0].put(newId, message);
    }
}
