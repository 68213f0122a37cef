/*
 * Forwards the start, stop and destroy events of a LifecycleOwner to a BannerLifecycleObserver,
 * passing the owner along with each call. Events only arrive once this object is added to the
 * owner's Lifecycle.
 */
package org.welnovel.ui.banner.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public class BannerLifecycleObserverAdapter implements LifecycleObserver {

    /**
     * Kept so each forwarded call receives the same owner that was given at construction.
     */
    private final LifecycleOwner lifecycleOwner;
    private final BannerLifecycleObserver observer;

    public BannerLifecycleObserverAdapter(LifecycleOwner lifecycleOwner, BannerLifecycleObserver observer) {
        this.lifecycleOwner = lifecycleOwner;
        this.observer = observer;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        observer.onDestroy(lifecycleOwner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        observer.onStart(lifecycleOwner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        observer.onStop(lifecycleOwner);
    }
}
