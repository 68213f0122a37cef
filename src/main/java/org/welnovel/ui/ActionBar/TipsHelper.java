package org.welnovel.ui.ActionBar;

import android.widget.Toast;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;

/**
 * Shows a short tip (a toast) from any thread.
 */
public class TipsHelper {

    public void show(CharSequence text) {
        AndroidUtilities.runOnUIThread(() -> Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
