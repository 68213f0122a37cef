/*
 * Holds a 24dp icon and a 28dp cover image stacked at the centre and keeps exactly one of them
 * visible: setIcon shows the icon, setStickerSet shows the cover. The checked state lives in the
 * checked field and changes only the background.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;

/**
 * One tab of the emoji/sticker keyboard's tab row: a fixed icon or a sticker set's cover; the
 * checked tab gets the selector background.
 */
public class MainTabItemView extends FrameLayout implements Checkable {

    private final ImageView iconView;
    private final BackupImageView coverView;
    private boolean checked;

    public MainTabItemView(Context context, boolean photoEditMode) {
        super(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, LayoutHelper.createFrame(24, 24, Gravity.CENTER));
        coverView = new BackupImageView(context);
        coverView.setVisibility(GONE);
        addView(coverView, LayoutHelper.createFrame(28, 28, Gravity.CENTER));
    }

    public void setIcon(Drawable icon) {
        coverView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(icon);
    }

    /** The set's cover sticker (else its first sticker) as the tab's picture. */
    public void setStickerSet(TLRPC.StickerSetCovered set) {
        // Cover order: set.cover, then the first of set.covers, then (below) the first of
        // set.documents; a set with none of these leaves cover null.
        TLRPC.Document cover = set.cover != null ? set.cover : (set.covers == null || set.covers.isEmpty() ? null : set.covers.get(0));
        if (cover == null && set.documents != null && !set.documents.isEmpty()) {
            cover = set.documents.get(0);
        }
        TLRPC.PhotoSize thumb = cover == null ? null : cover.thumb;
        iconView.setVisibility(GONE);
        coverView.setVisibility(VISIBLE);
        // With no thumbnail or no location the image is cleared, so a cover from an earlier set
        // does not stay on the tab.
        if (thumb != null && thumb.location != null) {
            coverView.setImageWithLocation(thumb.location, "50_50", null, 0);
        } else {
            coverView.setImageDrawable2(null);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early skips setting the same background again; unchecked uses colour 0, which
        // is fully transparent, so the parent shows through.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setBackgroundColor(checked ? Theme.getColor("key_contacts_fragment_section_bg") : 0);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
