/*
 * Posted to the UI thread by LinkPreviewTask when the text holds no usable links. If a preview is
 * stored, it hides it from the reply panel and clears foundWebPage.
 */
package org.welnovel.ui;

class ClearPreviewTask implements Runnable {

    ClearPreviewTask(final LinkPreviewTask linkPreviewTask) {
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
