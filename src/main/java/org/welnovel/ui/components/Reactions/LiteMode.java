package org.welnovel.ui.components.Reactions;

import android.content.Context;
import android.os.PowerManager;

import org.welnovel.messenger.AppContextHolder;

/** The device's power saving as the app's work follows it. */
public class LiteMode {

    /** True while the system's battery saver is on. */
    public static boolean isPowerSaverApplied() {
        PowerManager powerManager = (PowerManager) AppContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
