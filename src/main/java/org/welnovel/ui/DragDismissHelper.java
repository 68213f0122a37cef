package org.welnovel.ui;

import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.StickerPositionInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.StickerEmojiCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The big preview of a sticker held down in a sticker list: a long press opens it, sliding the
 * finger shows the sticker under it, lifting the finger leaves it open with a Send button that
 * hands the sticker to the listener.
 */
public class DragDismissHelper {

    /** What the preview hands on: a sticker to send, or a pack to add. */
    public interface Listener {
        void onStickerSetChosen(TLRPC.TL_inputStickerSet stickerSet);

        void onStickerChosen(TLRPC.Document document, StickerPositionInfo positionInfo);
    }

    private static volatile DragDismissHelper instance;

    private Runnable pendingOpen;
    private Dialog dialog;
    private BackupImageView previewImage;
    private StickerEmojiCell currentCell;
    private Listener listener;

    public static DragDismissHelper getInstance() {
        DragDismissHelper local = instance;
        if (local == null) {
            synchronized (DragDismissHelper.class) {
                local = instance;
                if (local == null) {
                    instance = local = new DragDismissHelper();
                }
            }
        }
        return local;
    }

    private static StickerEmojiCell cellAt(RecyclerListView list, MotionEvent event) {
        View child = list.findChildViewUnder(event.getX(), event.getY());
        return child instanceof StickerEmojiCell ? (StickerEmojiCell) child : null;
    }

    /** Watches a list's touches: a held sticker opens the preview; true once it is open. */
    public boolean interceptTouch(MotionEvent event, RecyclerListView list, int height, Listener listener) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            StickerEmojiCell cell = cellAt(list, event);
            reset();
            if (cell != null && cell.getSticker() != null) {
                pendingOpen = () -> {
                    pendingOpen = null;
                    open(cell, listener);
                };
                AndroidUtilities.runOnUIThread(pendingOpen, ViewConfiguration.getLongPressTimeout());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            reset();
        }
        return isOpen();
    }

    /** While the preview is open, shows the sticker under the finger; true while it takes the touches. */
    public boolean handleTouch(MotionEvent event, RecyclerListView list, int height, RecyclerListView.OnItemClickListener clickListener, Listener listener) {
        if (!isOpen()) {
            // A lift, a cancel or a scroll of the list drops a preview still waiting to open; a
            // finger held still, which jitters a little, keeps it.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || list.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                reset();
            }
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            StickerEmojiCell cell = cellAt(list, event);
            if (cell != null && cell != currentCell && cell.getSticker() != null) {
                show(cell);
            }
        }
        return true;
    }

    /** Drops a preview that is about to open. */
    public void reset() {
        if (pendingOpen != null) {
            AndroidUtilities.cancelRunOnUIThread(pendingOpen);
            pendingOpen = null;
        }
    }

    public boolean isOpen() {
        return dialog != null && dialog.isShowing();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        currentCell = null;
    }

    private void open(StickerEmojiCell cell, Listener listener) {
        close();
        this.listener = listener;
        dialog = new Dialog(cell.getContext());
        LinearLayout layout = new LinearLayout(cell.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        previewImage = new BackupImageView(cell.getContext());
        layout.addView(previewImage, LayoutHelper.createLinear(160, 160, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 8));
        TextView send = new TextView(cell.getContext());
        send.setText(LocaleController.getString("Send", R.string.Send));
        send.setGravity(Gravity.CENTER);
        send.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        send.setOnClickListener(v -> {
            StickerEmojiCell chosen = currentCell;
            close();
            if (chosen != null && this.listener != null) {
                this.listener.onStickerChosen(chosen.getSticker(), chosen.getPositionInfo());
            }
        });
        layout.addView(send, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        dialog.setContentView(layout, new FrameLayout.LayoutParams(AndroidUtilities.dp(240), FrameLayout.LayoutParams.WRAP_CONTENT));
        show(cell);
        dialog.show();
    }

    private void show(StickerEmojiCell cell) {
        currentCell = cell;
        TLRPC.Document sticker = cell.getSticker();
        if (previewImage != null && sticker != null && sticker.thumb != null) {
            previewImage.setImageWithExtension(sticker.thumb.location, null, "webp", null);
        }
    }
}
