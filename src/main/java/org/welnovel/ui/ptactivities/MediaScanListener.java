package org.welnovel.ui.ptactivities;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Holds no state, so one instance can serve any number of scans.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    // nothing to do once the scan has completed
    @Override
    public final void onScanCompleted(final String path, final Uri uri) {
    }
}
