/*
 * Passes the dialogs chosen in the share picker to the activity's forwardDialogs, always with 0 as
 * the second argument.
 */
package org.welnovel.ui.chat;

import java.util.ArrayList;

import org.welnovel.ui.ShareToFragment;

public final class UserListListener implements ShareToFragment.SelectCallback {
    public final UserProfileActivity activity;

    public UserListListener(UserProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onSelected(ArrayList dialogs) {
        this.activity.forwardDialogs(dialogs,0);
    }
}
