package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * One sticker in a grid: its picture (animated when animated stickers are on, else the webp
 * thumbnail) centred in a square cell; it keeps the sticker it shows.
 */
public class StickerEmojiCell extends FrameLayout {

    private final BackupImageView imageView;
    private final android.widget.ImageView favoriteView;
    private TLRPC.Document sticker;
    /** Until when a tap on this cell is ignored (after one just sent its sticker), ms of uptime. */
    private long disabledUntil;

    public StickerEmojiCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        imageView.setImageSize(AndroidUtilities.dp(66), AndroidUtilities.dp(66));
        addView(imageView, LayoutHelper.createFrame(66, 66, Gravity.CENTER));
        favoriteView = new android.widget.ImageView(context);
        favoriteView.setImageResource(org.welnovel.messenger.web.R.drawable.icon_discover_sticker);
        favoriteView.setVisibility(GONE);
        addView(favoriteView, LayoutHelper.createFrame(16, 16, Gravity.RIGHT | Gravity.BOTTOM));
    }

    /** Ignores taps for half a second, so a quick second tap does not send the sticker twice. */
    public void disable() {
        disabledUntil = android.os.SystemClock.uptimeMillis() + 500;
    }

    public boolean isDisabled() {
        return android.os.SystemClock.uptimeMillis() < disabledUntil;
    }

    /** Marks the sticker as one of the favourites. */
    public void setFavorite(boolean favorite) {
        favoriteView.setVisibility(favorite ? VISIBLE : GONE);
    }

    public org.welnovel.messenger.StickerPositionInfo getPositionInfo() {
        return org.welnovel.messenger.StickerPositionInfo.of(imageView);
    }

    public void setSticker(TLRPC.Document document, boolean showEmoji) {
        sticker = document;
        imageView.setVisibility(INVISIBLE);
        if (document == null) {
            return;
        }
        if (MessageObject.isAnimatedSticker(document) && AppConfig.instance.isAnimatedStickersEnabled()) {
            imageView.setImageWithLocation(document, null, MessageObject.getStickerLocation(document), document.size);
            imageView.setVisibility(VISIBLE);
        } else if (document.thumb != null) {
            imageView.setImageWithExtension(document.thumb.location, null, "webp", null);
            imageView.setVisibility(VISIBLE);
        }
    }

    public TLRPC.Document getSticker() {
        return sticker;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }
}
