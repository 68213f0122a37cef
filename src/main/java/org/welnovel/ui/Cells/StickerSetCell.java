/*
 * Builds a fixed 64dp row of cover, title and count text, with either an add button (type 0) or an
 * options button (type 1) at the end. setStickerSet and setCoverSet bind a set. updateCount
 * rebuilds the count line from the bound set and the amount field, which bindCount and
 * setStickerSet change. updateInstallState asks the selected account's media data controller
 * whether a set is installed, and restyles the add button from that and the pending flag. The
 * divider adds a pixel to the height and turns drawing on only while it is shown.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A sticker set's row: its cover, title and sticker count (and, once the usage amounts have
 * loaded, how often the set was used), with an add button that shows whether the set is installed
 * or its install is under way. Type 0 is the store's row (with the add button), type 1 the row of
 * an installed set (with an options button).
 */
public class StickerSetCell extends FrameLayout {

    /**
     * Chosen once in the constructor; it only decides which of the two end buttons is visible.
     */
    private final int type;
    private final BackupImageView coverView;
    private final TextView titleView;
    private final TextView countView;
    private final TextView addButton;
    private final ImageView optionsButton;
    private boolean needDivider;
    /**
     * How often the set was used. -1 means not known and leaves the usage part out of the count
     * line.
     */
    private long amount = -1;
    private TLRPC.StickerSetCovered set;

    public StickerSetCell(Context context, int type) {
        super(context);
        this.type = type;
        setWillNotDraw(false);

        coverView = new BackupImageView(context);
        addView(coverView, LayoutHelper.createFrame(48, 48, Gravity.START | Gravity.CENTER_VERTICAL, 15, 8, 0, 8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The 75dp start margin puts the title to the right of the 48dp cover with its 15dp
        // margin. The 90dp end margin keeps it clear of the end button.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.TOP, 75, 10, 90, 0));

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        countView.setSingleLine(true);
        addView(countView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.TOP, 75, 35, 90, 0));

        addButton = new TextView(context);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addButton.setGravity(Gravity.CENTER);
        addButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        addButton.setVisibility(type == 0 ? VISIBLE : GONE);
        addView(addButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 15, 0));

        optionsButton = new ImageView(context);
        optionsButton.setImageResource(R.drawable.ic_ab_other);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setColorFilter(Theme.getColor("windowBackgroundWhiteGrayText"));
        optionsButton.setVisibility(type == 1 ? VISIBLE : GONE);
        addView(optionsButton, LayoutHelper.createFrame(48, 48, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 5, 0));
    }

    /** An installed set's row: cover, title, count and its usage (when the amounts have loaded). */
    public void setStickerSet(TLRPC.StickerSetCovered set, boolean divider, HashMap<Long, TlTypes.StickerUsageAmount> amounts) {
        // The lookup needs both a loaded amounts map and the set's inner set, whose id is the key;
        // a missing map, inner set or entry gives -1. set itself must not be null, because its
        // field is read without a check.
        TlTypes.StickerUsageAmount record = amounts != null && set.set != null ? amounts.get(set.set.id) : null;
        amount = record != null ? record.amount : -1;
        setCoverSet(set);
        setDivider(divider);
    }

    public void setOnOptionsClick(View.OnClickListener listener) {
        optionsButton.setOnClickListener(listener);
    }

    /** The set's cover (its cover sticker's thumb, else the first sticker's), title and count. */
    public void setCoverSet(TLRPC.StickerSetCovered set) {
        this.set = set;
        titleView.setText(set.set != null ? set.set.title : "");
        // The cover is chosen in order: the set's cover, else the first of its covers, else
        // (below) its first document. covers and documents must be non-null lists.
        TLRPC.Document cover = set.cover != null ? set.cover : (set.covers.isEmpty() ? null : set.covers.get(0));
        if (cover == null && !set.documents.isEmpty()) {
            cover = set.documents.get(0);
        }
        TLRPC.PhotoSize thumb = cover == null ? null : cover.thumb;
        if (thumb != null && thumb.location != null) {
            coverView.setImageWithLocation(thumb.location, "50_50", null, 0);
        } else {
            // Clearing here keeps a reused row from showing the cover of the set it was bound to
            // before.
            coverView.setImageDrawable2(null);
        }
        updateCount();
    }

    /** How often the set was used (-1: not known). */
    public void bindCount(long amount, TLRPC.StickerSetCovered set) {
        this.amount = amount;
        // Only the count line is refreshed; the title and cover keep whatever was bound before.
        this.set = set;
        updateCount();
    }

    private void updateCount() {
        if (set == null || set.set == null) {
            countView.setText("");
            return;
        }
        // For example, a set of 24 stickers used 3 times reads as the plural "Stickers" string for
        // 24, then " · " and the used-times string for 3. With amount -1, only the first part
        // shows.
        String count = LocaleController.formatPluralString("Stickers", set.set.count);
        if (amount >= 0) {
            count += " · " + LocaleController.formatString("StickerUsedTimes", R.string.StickerUsedTimes, amount);
        }
        countView.setText(count);
    }

    /** Installed sets show "Added" and take no tap; a pending install shows the button dimmed. */
    public void updateInstallState(long setId, boolean pending) {
        // Install state is read at call time for the selected account, so each call reflects the
        // state at that moment.
        boolean installed = MediaDataController.getInstance(UserConfig.selectedAccount).isStickerSetInstalled(setId);
        addButton.setText(installed ? LocaleController.getString("Added", R.string.Added)
                : LocaleController.getString("Add", R.string.Add));
        addButton.setTextColor(installed ? Theme.getColor("windowBackgroundWhiteGrayText") : 0xffffffff);
        addButton.setBackground(installed ? null : Theme.createRoundRectDrawable(AndroidUtilities.dp(4),
                Theme.getColor("key_global_light_color")));
        // There are three states. Installed gives a grey "Added" with no background, disabled.
        // Pending gives the coloured "Add" at half opacity, disabled. Otherwise the button is the
        // enabled, coloured "Add".
        addButton.setEnabled(!installed && !pending);
        addButton.setAlpha(pending && !installed ? 0.5f : 1f);
    }

    public void setAddClickListener(View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    public void setDivider(boolean divider) {
        needDivider = divider;
        // With no divider there is nothing to draw, so drawing is switched off; with one, drawing
        // must be on for onDraw to run.
        setWillNotDraw(!divider);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One extra pixel makes room for the divider on the bottom pixel row: at density 2 the row
        // is 128 px, or 129 px with a divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line starts 75dp in, so it lies under the title rather than the cover.
            canvas.drawLine(AndroidUtilities.dp(75), getHeight() - 1, getWidth(), getHeight() - 1, Theme.createDividerPaint(1));
        }
    }
}
