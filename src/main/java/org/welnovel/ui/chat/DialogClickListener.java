/*
 * Dialog click listener that calls the group manage fragment's onDialogConfirm for any button,
 * ignoring the dialog and the button index.
 */
package org.welnovel.ui.chat;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final GroupManageFragment target;

    public DialogClickListener(GroupManageFragment target){
        this.target = target;
    }
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.target.onDialogConfirm();
    }
}
