/*
 * Runs on the UI thread after a quick acknowledgement. It sets the local message's send_state to 0
 * and posts messageReceivedByAck with the id captured when the ack arrived.
 */
package org.welnovel.messenger;

class MessageAckRunnable implements Runnable {
    final QuickAckCallback quickAckCallback;
    final int messageId;

    MessageAckRunnable(final QuickAckCallback quickAckCallback, final int messageId) {
        this.quickAckCallback = quickAckCallback;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        quickAckCallback.newMsgObj.send_state = 0;
        quickAckCallback.sendMessagesHelper.getNotificationCenter().postNotificationName(NotificationCenter.messageReceivedByAck, messageId);
    }
}
