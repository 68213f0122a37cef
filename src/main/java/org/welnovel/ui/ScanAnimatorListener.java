/*
 * Drives the scan prompt around the timed progress animation. The icon is hidden when the
 * animation starts. At the end, the icon returns, the label resets to the scan prompt and the
 * fragment's scanAnimator is cleared, so startMediaScan accepts the next tap.
 */
package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;

class ScanAnimatorListener extends AnimatorListenerAdapter {

    final MusicListFragment fragment;
    final ImageView scanIcon;
    final TextView scanText;

    ScanAnimatorListener(final MusicListFragment fragment, ImageView scanIcon, TextView scanText){
        this.fragment = fragment;
        this.scanIcon = scanIcon;
        this.scanText = scanText;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        scanIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        scanIcon.setVisibility(View.VISIBLE);
        scanText.setText(LocaleController.getString("ScanMusic", R.string.ScanMusic));
        fragment.scanAnimator = null;
    }
}
