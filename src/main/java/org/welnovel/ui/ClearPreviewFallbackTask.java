package org.welnovel.ui;

/**
 * Same clearing as ClearPreviewTask, posted when URL matching threw and the text has no usable
 * http(s) link.
 */
class ClearPreviewFallbackTask implements Runnable {

    ClearPreviewFallbackTask(final LinkPreviewTask linkPreviewTask) {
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
