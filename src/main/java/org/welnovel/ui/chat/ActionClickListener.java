/*
 * Dialog click listener that calls the members fragment's onDialogConfirm for any button, ignoring
 * the dialog and the button index.
 */
package org.welnovel.ui.chat;

import android.content.DialogInterface;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final ChatMembersFragment target;

    public ActionClickListener(ChatMembersFragment target){
        this.target = target;
    }
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.target.onDialogConfirm();
    }
}
