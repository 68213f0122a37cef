package org.welnovel.messenger;

import android.graphics.Bitmap;

/**
 * Blurred copies of pictures, used behind images that do not fill their box.
 */
public class StackBlur {

    /**
     * A copy of the bitmap scaled to the given size (its own when 0) and blurred with the given
     * radius in pixels: a box blur run across the rows, then down the columns.
     */
    public static Bitmap blurThumbnail(Bitmap bitmap, int width, int height, int radius) {
        int w = width > 0 ? width : bitmap.getWidth();
        int h = height > 0 ? height : bitmap.getHeight();
        Bitmap result = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.min(radius, Math.max(w, h) / 2));
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, r, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, r, line);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Each pixel of the line becomes the mean of the pixels within the radius (clamped at the
     * ends), channel by channel.
     */
    private static void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
        for (int a = 0; a < count; a++) {
            line[a] = pixels[start + a * step];
        }
        for (int a = 0; a < count; a++) {
            int from = Math.max(0, a - radius);
            int to = Math.min(count - 1, a + radius);
            long alpha = 0, red = 0, green = 0, blue = 0;
            for (int b = from; b <= to; b++) {
                int color = line[b];
                alpha += color >>> 24;
                red += (color >> 16) & 0xff;
                green += (color >> 8) & 0xff;
                blue += color & 0xff;
            }
            int n = to - from + 1;
            pixels[start + a * step] = (int) (alpha / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
        }
    }
}
