/*
 * Positive-button handler of the first delete-account dialog; pressing it opens the second, typed
 * confirmation through showDeleteAccountConfirmation on the fragment it was given.
 */
package org.welnovel.ui;

import android.content.DialogInterface;

class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    final AccountSecurityActivity activity;

    DeleteAccountClickListener(final AccountSecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDeleteAccountConfirmation();
    }
}
