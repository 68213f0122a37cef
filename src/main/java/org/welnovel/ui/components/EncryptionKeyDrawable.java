/*
 * Paints an encryption key hash as an 8x8 grid of square cells, each coloured from two bits of the
 * hash. setChat stores the hash and asks for a redraw. draw walks the cells row by row, taking
 * bits in order from the first byte. A missing or empty hash draws nothing.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC;

/**
 * The key of a secret chat as a picture both sides can compare: an 8x8 grid whose cells take one of
 * four colours from two bits of the key hash each (no hash: nothing is drawn).
 */
public class EncryptionKeyDrawable extends Drawable {

    private static final int[] COLORS = {0xffffffff, 0xffd5e6f3, 0xff2d5775, 0xff2f99c9};

    private final Paint paint = new Paint();
    private byte[] keyHash;

    public void setChat(TLRPC.EncryptedChat chat) {
        keyHash = chat != null ? chat.key_hash : null;
        invalidateSelf();
    }

    /**
     * Reads the two bits at bitOffset, wrapping to the start of the hash past its end. Offsets are
     * always even, so a pair never spans two bytes. For example, offset 10 gives byte 1 shifted
     * right by 2, which is bits 2 and 3.
     */
    private int bits(int bitOffset) {
        int value = keyHash[(bitOffset / 8) % keyHash.length] & 0xff;
        return (value >> (bitOffset % 8)) & 3;
    }

    @Override
    public void draw(Canvas canvas) {
        if (keyHash == null || keyHash.length == 0) {
            return;
        }
        Rect bounds = getBounds();
        // The grid is square and sized by the shorter side from the top-left corner, so wide
        // bounds leave empty space on the right.
        float cell = Math.min(bounds.width(), bounds.height()) / 8f;
        int bitOffset = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                paint.setColor(COLORS[bits(bitOffset)]);
                bitOffset += 2;
                canvas.drawRect(bounds.left + col * cell, bounds.top + row * cell,
                        bounds.left + (col + 1) * cell, bounds.top + (row + 1) * cell, paint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(32);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(32);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
