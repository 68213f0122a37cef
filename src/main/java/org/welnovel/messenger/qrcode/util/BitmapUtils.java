package org.welnovel.messenger.qrcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Picture helpers of the QR code and icon screens.
 */
public class BitmapUtils {

    /** The corner set of fillet that rounds all four corners (the one the app uses). */
    public static final int ALL = 347120;

    /** Paints an icon's opaque pixels in one colour (its own copy; the shared resource stays as it is). */
    public static android.graphics.drawable.Drawable tintDrawable(android.graphics.drawable.Drawable drawable, int color) {
        android.graphics.drawable.Drawable tinted = drawable.mutate();
        tinted.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN));
        return tinted;
    }

    public static void tintImageView(ImageView imageView, int color) {
        imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * A copy of the bitmap with its corners (ALL) rounded by radius pixels; null in gives null
     * out.
     */
    public static Bitmap fillet(int corners, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return out;
    }
}
