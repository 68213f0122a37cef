/*
 * One-shot receiver for media-scanner broadcasts. On the first broadcast it unregisters itself
 * from the fragment's activity and clears the fragment's scanReceiver, so onFragmentDestroy does
 * not unregister it a second time.
 */
package org.welnovel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaScanReceiver extends BroadcastReceiver {

    final MusicListFragment fragment;

    MediaScanReceiver(final MusicListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.getParentActivity().unregisterReceiver(this);
        fragment.scanReceiver = null;
    }
}
