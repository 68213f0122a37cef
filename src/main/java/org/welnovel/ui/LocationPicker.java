/*
 * Holds the state for finding a photo's location. LocationLoader runs a file-reference load
 * through the account's MessagesController, and its LocationCallback then stores the file and the
 * small size's location and shows that thumbnail in fileLoader with owner as placeholder. If the
 * action button was pressed before the location was known (waitingForLocation), the callback also
 * dismisses the progress dialog, clears loadingLocation and clicks the button again so the delayed
 * action runs.
 */
package org.welnovel.ui;

import android.view.View;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.NotificationCallback;

class LocationPicker {
    /**
     * The account is fixed when the object is created, so later account switches do not change
     * which controller is used.
     */
    int currentAccount = UserConfig.selectedAccount;
    /** The uploaded photo file and its small size's location, set once the upload reports back. */
    TLRPC.FileRef photoFile;
    TLRPC.FileLocation location;
    /** The avatar view that shows the photo, with owner as its placeholder drawable. */
    BackupImageView fileLoader;
    AvatarDrawable owner;
    /** Set when the action button was pressed before the photo's location was known. */
    boolean waitingForLocation;
    boolean loadingLocation;
    AlertDialog2 progressDialog;
    View actionButton;

    MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    class LocationLoader implements Runnable {
        final TLRPC.FileRef file;
        final TLRPC.PhotoSize small;

        LocationLoader(TLRPC.FileRef fileRef, TLRPC.PhotoSize photoSize) {
            file = fileRef;
            small = photoSize;
        }

        @Override
        public void run() {
            // The callback keeps a reference to this loader so that it can read file and small
            // when the result arrives.
            getMessagesController().loadFileReference(file, new LocationCallback(this));
        }

        class LocationCallback implements NotificationCallback {
            final LocationLoader loader;

            LocationCallback(LocationLoader loader) {
                this.loader = loader;
            }

            @Override
            public void onResult(Object... args) {
                // The result arguments are ignored; only the loader's own file and size are
                // stored.
                photoFile = loader.file;
                location = loader.small.location;
                fileLoader.setImageWithThumb(location, "50_50", owner);
                if (waitingForLocation) {
                    try {
                        // An exception from dismissing is logged so that the click replay below
                        // still runs.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        FileLog.error(e);
                    }
                    loadingLocation = false;
                    // Replays the press that was deferred, now that location is set.
                    actionButton.performClick();
                }
            }
        }
    }
}
