/*
 * Callback handed to an add-contact request: when the first result argument is Boolean true it
 * plays the loading dialog it holds, and a false result leaves the dialog untouched. The first
 * argument must be a Boolean, because the cast throws otherwise.
 */
package org.welnovel.ui.Contact;

import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;

class DismissOnSuccess implements NotificationCallback {
    final LottieLoadingDialog loadingDialog;
    final InviteContactsFragment.ContactsAdapter adapter;

    DismissOnSuccess(InviteContactsFragment.ContactsAdapter adapter, LottieLoadingDialog dialog) {
        this.adapter = adapter;
        loadingDialog = dialog;
    }

    @Override
    public void onResult(Object... args) {
        if ((Boolean) args[0]) {
            loadingDialog.play();
        }
    }
}
