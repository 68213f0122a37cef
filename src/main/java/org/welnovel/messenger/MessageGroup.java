package org.welnovel.messenger;

import java.util.ArrayList;

/**
 * Messages of one media album, sent one after another and finished together.
 */
class MessageGroup {
    final ArrayList<MessageObject> messageObjects = new ArrayList<>();
    long groupId;
    long dialogId;
}
