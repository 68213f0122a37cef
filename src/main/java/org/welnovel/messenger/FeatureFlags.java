package org.welnovel.messenger;

import android.content.Context;

/**
 * Whether views draw their own background under the chat's blurred panels (set in the chat
 * settings; off unless turned on). Read once at start by {@link #load()}.
 */
public final class FeatureFlags {

    private static volatile boolean enabled;

    private FeatureFlags() {
    }

    public static void load() {
        enabled = AppContextHolder.getContext().getSharedPreferences("mainconfig_global", Context.MODE_PRIVATE).getBoolean("chatBlur", false);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
