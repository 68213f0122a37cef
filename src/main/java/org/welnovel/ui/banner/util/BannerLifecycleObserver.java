package org.welnovel.ui.banner.util;

import androidx.lifecycle.LifecycleOwner;

/** A banner bound to the lifecycle of its owner (BannerLifecycleObserverAdapter hands the events on). */
public interface BannerLifecycleObserver {
    void onStart(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);
}
