package org.welnovel.ui.moment.messenger;

import android.content.Context;

import com.bumptech.glide.Glide;

/** The pictures the moments screens keep in memory; cleared when the timeline closes. */
public class MomentCacheManager {

    private static final MomentCacheManager INSTANCE = new MomentCacheManager();

    public static MomentCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearCache(Context context) {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
