/*
 * Turns a picture into ARGB pixels and runs ZXing's reader on them. It tries a second binarizer
 * when the first finds no code. A file path is first decoded at a reduced size, then handled the
 * same way.
 */
package vb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import decode.QrDecodeConfig;

/**
 * Reads the text of a QR code in a picture (a bitmap, or an image file), or null when it holds
 * none.
 */
public final class QRCodeDecoder {

    private static final int MAX_SIDE = 1024;

    private QRCodeDecoder() {
    }

    public static String decodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one int per pixel. For example, a 1024x1024 bitmap needs 1,048,576 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(QrDecodeConfig.instance.getHints());
        try {
            // HybridBinarizer is tried first. Only when it finds no code is the same luminance
            // source binarized again with GlobalHistogramBinarizer. decodeWithState reuses the
            // hints already set on the reader.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
            } catch (NotFoundException again) {
                return null;
            }
        }
    }

    public static String decodeQRCode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For a 4000x3000 file, 4000/1 and
        // then 4000/2 exceed 1024, but 4000/4 = 1000 does not, so inSampleSize is 4 and the
        // picture decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // For an unreadable file the bounds stay negative, so the loop never runs. decodeFile then
        // returns null, and the null check in the bitmap overload returns null.
        return decodeQRCode(BitmapFactory.decodeFile(path, options));
    }
}
