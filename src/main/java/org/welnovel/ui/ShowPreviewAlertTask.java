/*
 * Shows the alert asking whether to allow link previews in secret chats. OK is wired to
 * EnablePreviewClickListener and Cancel to nothing.
 */
package org.welnovel.ui;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;

class ShowPreviewAlertTask implements Runnable {

    ShowPreviewAlertTask(final LinkPreviewTask linkPreviewTask) {
        this.linkPreviewTask = linkPreviewTask;
    }

    final LinkPreviewTask linkPreviewTask;

    @Override
    public void run() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(linkPreviewTask.chatActivity.getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new EnablePreviewClickListener(this));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.setMessage(LocaleController.getString("SecretLinkPreviewAlert", R.string.SecretLinkPreviewAlert));
        linkPreviewTask.chatActivity.showDialog(builder.create());
        // The value is set to 0 and committed as soon as the dialog is shown, before any answer.
        // LinkPreviewTask asks only at 2, so this alert will not appear again; OK later changes
        // the value to 1.
        linkPreviewTask.chatActivity.getMessagesController().secretWebpagePreview = 0;
        linkPreviewTask.chatActivity.getAccountSettings().getMainSettings().edit().putInt("secretWebpage2", linkPreviewTask.chatActivity.getMessagesController().secretWebpagePreview).commit();
    }
}
