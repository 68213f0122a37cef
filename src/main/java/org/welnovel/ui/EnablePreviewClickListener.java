/*
 * Handles the OK button of the secret-chat link preview alert built by ShowPreviewAlertTask. It
 * sets secretWebpagePreview to 1, saves it under "secretWebpage2" and reruns the link search on
 * the original text.
 */
package org.welnovel.ui;

import android.content.DialogInterface;

class EnablePreviewClickListener implements DialogInterface.OnClickListener {

    EnablePreviewClickListener(final ShowPreviewAlertTask showAlertTask) {
        this.showAlertTask = showAlertTask;
    }

    final ShowPreviewAlertTask showAlertTask;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        showAlertTask.linkPreviewTask.chatActivity.getMessagesController().secretWebpagePreview = 1;
        showAlertTask.linkPreviewTask.chatActivity.getAccountSettings().getMainSettings().edit().putInt("secretWebpage2", showAlertTask.linkPreviewTask.chatActivity.getMessagesController().secretWebpagePreview).commit();
        // With foundUrls null, LinkPreviewTask's comparison against it cannot report the same URLs
        // as unchanged.
        showAlertTask.linkPreviewTask.chatActivity.foundUrls = null;
        showAlertTask.linkPreviewTask.chatActivity.searchLinks(showAlertTask.linkPreviewTask.text, showAlertTask.linkPreviewTask.force);
    }
}
