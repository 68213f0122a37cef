package org.welnovel.ui;

/**
 * UI-thread task that hides the link preview panel and drops the stored web page when the text has
 * no links.
 */
class ClearPreviewTask implements Runnable {

    ClearPreviewTask(final LinkPreviewTask linkPreviewTask) {
        this.linkPreviewTask = linkPreviewTask;
    }

    final LinkPreviewTask linkPreviewTask;

    @Override
    public void run() {
        if (ChatActivity.access$75500(linkPreviewTask.chatActivity) != null) {
            linkPreviewTask.chatActivity.showReplyPanel(false, null, null, ChatActivity.access$75500(linkPreviewTask.chatActivity), false);
            ChatActivity.access$76200(linkPreviewTask.chatActivity, null);
        }
    }
}
