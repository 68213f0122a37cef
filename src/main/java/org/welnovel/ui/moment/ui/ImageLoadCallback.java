/*
 * Turns a downloaded image file into a success report for the image preview loader. invoke asks
 * the media helper to decode the file with 1000 and 1000 as the size bounds and passes any bitmap
 * it gets to the callback. A null decode reports nothing, and null is returned as the Kotlin Unit.
 */
package org.welnovel.ui.moment.ui;

import android.graphics.Bitmap;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.messenger.imagewatcher.ImageWatcher;

class ImageLoadCallback implements Function1<File, Unit> {
    final ImageWatcher.ImageWatcherLoadCallback callback;
    final MomentDetailActivity detailActivity;
    ImageLoadCallback(MomentDetailActivity detailActivity,ImageWatcher.ImageWatcherLoadCallback callback){
        this.detailActivity=detailActivity;
        this.callback=callback;
    }
    @Override
    public Unit invoke(File file) {
        Bitmap bitmap = MomentMediaHelper.getInstance().decodeScaledBitmap(file, 1000, 1000);
        if(bitmap!=null){
            callback.onLoadSuccess(bitmap);
        }
        return null;
    }
}
