package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Bitmaps made from drawables.
 */
public class BitmapUtils {

    /**
     * The drawable drawn into a bitmap of the given size; a size of 0 takes the drawable's own
     * (a bitmap drawable at its own size gives its bitmap as is).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int height, int width) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null && width == 0 && height == 0) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = width > 0 ? width : Math.max(drawable.getIntrinsicWidth(), 1);
        int h = height > 0 ? height : Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        android.graphics.Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * An image file decoded at the smallest power-of-two reduction that still covers width x
     * height (a thumbnail's size); null when the file is missing or no image.
     */
    public static Drawable decodeDrawable(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap == null ? null : new BitmapDrawable(ApplicationLoader.appContext.getResources(), bitmap);
    }

    /**
     * The picture in a file as a drawable: an image decoded, or a video's first frame; null when
     * the file is missing or holds neither.
     */
    public static Drawable loadDrawable(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                bitmap = retriever.getFrameAtTime(0);
            } catch (Exception e) {
                bitmap = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignore) {
                }
            }
        }
        return bitmap == null ? null : new BitmapDrawable(ApplicationLoader.appContext.getResources(), bitmap);
    }

    /** The picture in a file, decoded; null when the file is missing or no picture. */
    public static Bitmap loadBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Writes the bitmap as a JPEG to the path and returns that file. */
    public static File saveBitmap(Bitmap bitmap, String path) throws java.io.IOException {
        File file = new File(path);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
