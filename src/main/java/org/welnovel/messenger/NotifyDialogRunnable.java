/*
 * Final UI-thread step for one message of a successful batch send, posted by SentMessageRunnable
 * after storage is written. It raises the dialog's peer rating and posts messageReceivedByServer
 * with the old and new ids. It then calls processSentMessage and removeFromSendingMessages.
 */
package org.welnovel.messenger;

class NotifyDialogRunnable implements Runnable {
    final SentMessageRunnable sentMessageRunnable;

    NotifyDialogRunnable(final SentMessageRunnable sentMessageRunnable) {
        this.sentMessageRunnable = sentMessageRunnable;
    }

    @Override
    public void run() {
        sentMessageRunnable.sendResponseRunnable.sendCallback.sendMessagesHelper.getMediaDataController().increasePeerRating(sentMessageRunnable.newMsgObj.dialog_id);
        sentMessageRunnable.sendResponseRunnable.sendCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByServer, sentMessageRunnable.oldId, sentMessageRunnable.newMsgObj.id, sentMessageRunnable.newMsgObj, sentMessageRunnable.newMsgObj.dialog_id);
        // Both calls use oldId, the id the message was registered under before the server id
        // replaced it in newMsgObj.
        sentMessageRunnable.sendResponseRunnable.sendCallback.sendMessagesHelper.processSentMessage(sentMessageRunnable.oldId);
        sentMessageRunnable.sendResponseRunnable.sendCallback.sendMessagesHelper.removeFromSendingMessages(sentMessageRunnable.oldId);
    }
}
