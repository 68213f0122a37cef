/*
 * Posted to the UI thread by LinkPreviewTask when URL matching throws and the text is too short or
 * has no http(s) scheme. It hides the current web page preview and clears foundWebPage.
 */
package org.welnovel.ui;

class ClearPreviewFallbackTask implements Runnable {

    ClearPreviewFallbackTask(final LinkPreviewTask linkPreviewTask) {
        this.linkPreviewTask = linkPreviewTask;
    }

    final LinkPreviewTask linkPreviewTask;

    @Override
    public void run() {
        if (linkPreviewTask.chatActivity.foundWebPage != null) {
            linkPreviewTask.chatActivity.showReplyPanel(false, null, null, linkPreviewTask.chatActivity.foundWebPage, false);
            linkPreviewTask.chatActivity.foundWebPage = null;
        }
    }
}
