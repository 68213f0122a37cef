package org.welnovel.ui;

import org.welnovel.messenger.FileLog;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.NotificationCallback;

class LocationPicker {
    /**
     * Asks the messages controller to process one file, and when that reports back, stores the
     * file and its small size's location on the enclosing picker.
     */
    class LocationLoader implements Runnable {
        final TLRPC.FileRef file;
        final TLRPC.PhotoSize small;

        LocationLoader(TLRPC.FileRef fileRef, TLRPC.PhotoSize photoSize) {
            file = fileRef;
            small = photoSize;
        }

        @Override
        public void run() {
            getMessagesController().processFile(file, new LocationCallback(this));
        }

        class LocationCallback implements NotificationCallback {
            final LocationLoader loader;

            LocationCallback(LocationLoader loader) {
                this.loader = loader;
            }

            @Override
            public void onResult(Object... args) {
                photoFile = loader.file;
                location = loader.small.location;
                fileLoader.load(location, "50_50", owner);
                // If the action was already requested and is waiting for this location, close the
                // progress dialog and replay the button click now that the location is set.
                if (waitingForLocation) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        FileLog.error(e);
                    }
                    loadingLocation = false;
                    actionButton.performClick();
                }
            }
        }
    }
}
