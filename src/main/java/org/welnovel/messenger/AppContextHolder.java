package org.welnovel.messenger;

import android.content.Context;

/**
 * Holds the application context for the core helpers (AndroidUtilities, LocaleController,
 * FileLog, UserConfig...). ApplicationLoader attaches it first thing in onCreate.
 */
public final class AppContextHolder {

    private static volatile Context context;

    private AppContextHolder() {
    }

    public static void attach(Context appContext) {
        Context app = appContext.getApplicationContext();
        context = app != null ? app : appContext;
        AndroidUtilities.checkDisplaySize(context, null);
    }

    public static Context getContext() {
        return context;
    }
}
