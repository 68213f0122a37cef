/*
 * Holds one GIF document and shows its still thumbnail in a BackupImageView that fills the cell.
 * The document is kept for getDocument, and getPositionInfo builds a StickerPositionInfo from the
 * image view.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

import org.welnovel.messenger.StickerPositionInfo;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/** One GIF of the emoji panel's GIF page: its thumbnail filling the cell. */
public class GifCell extends FrameLayout {

    private final BackupImageView imageView;
    private TLRPC.Document document;

    public GifCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public void setDocument(TLRPC.Document document, boolean animated) {
        this.document = document;
        // A null document, or one without a thumb, gives a null location; the thumbnail is
        // requested with the jpg extension.
        imageView.setImageWithExtension(document != null && document.thumb != null ? document.thumb.location : null, null, "jpg", null);
    }

    public TLRPC.Document getDocument() {
        return document;
    }

    public StickerPositionInfo getPositionInfo() {
        // Built from the image view each time it is called, not stored.
        return StickerPositionInfo.of(imageView);
    }
}
