/*
 * Handles the one-item Copy dialog that BotProfileActivity shows on a long press of the username
 * row: choosing item 0 puts "@" and the username on the clipboard and confirms with a snack
 * message on the activity's snackView.
 */
package org.welnovel.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.SnackView;

class CopyUsernameListener implements DialogInterface.OnClickListener {
    final BotProfileActivity activity;
    final String username;

    CopyUsernameListener(final BotProfileActivity activity, final String username){
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            try {
                ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Example: username "abc" puts "@abc" on the clipboard. Any failure in the
                // clipboard or snack steps is logged instead of thrown.
                ClipData clip = ClipData.newPlainText("label", "@"+username);
                clipboard.setPrimaryClip(clip);
                SnackView.Companion.showTextOnlyWithDuration(activity.snackView, LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.SnackIcon.COPY_TEXT);
            } catch (Exception e) {
                FileLog.exception(e);
            }
        }
    }
}
