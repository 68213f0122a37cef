/*
 * Hides the reply panel's preview by calling showReplyPanel with false and no message or web page.
 */
package org.welnovel.ui;

class ResetPreviewTask implements Runnable {

    ResetPreviewTask(final ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    final ChatActivity chatActivity;

    @Override
    public void run() {
        chatActivity.showReplyPanel(false, null, null, null, false);
    }
}
