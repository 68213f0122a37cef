/*
 * Turns a failed image download into the preview loader's failure callback. It passes null in
 * place of a drawable and does not use the throwable itself.
 */
package org.welnovel.ui.moment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.welnovel.ui.moment.messenger.imagewatcher.ImageWatcher;

class ImageLoadErrorCallback implements Function1<Throwable, Unit> {
    final ImageWatcher.ImageWatcherLoadCallback callback;
    final MomentDetailActivity detailActivity;
    ImageLoadErrorCallback(MomentDetailActivity detailActivity,ImageWatcher.ImageWatcherLoadCallback callback){
        this.detailActivity=detailActivity;
        this.callback=callback;
    }
    @Override
    public Unit invoke(Throwable throwable) {
        callback.onLoadFailed(null);
        return null;
    }
}
