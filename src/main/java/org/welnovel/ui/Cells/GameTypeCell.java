/*
 * Displays one game tag as a fixed 56dp row. setGameType fills the name and loads the tag's small
 * profile photo, with an AvatarDrawable built from the tag's code and name as the placeholder.
 * setChecked stores a boolean and shows or hides the check icon to match. isChecked reads that
 * boolean, not the view. The layout is fixed left-to-right.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A game type row: its picture, its name and a check mark while it is the one picked.
 */
public class GameTypeCell extends FrameLayout {

    private final BackupImageView imageView;
    private final TextView nameView;
    private final ImageView checkView;
    /**
     * Changed only in setChecked, together with checkView's visibility, so the two stay in step.
     */
    private boolean checked;

    public GameTypeCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        imageView.setCornerRadius(AndroidUtilities.dp(20));
        addView(imageView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 8, 0, 8));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The name starts 67dp in (15dp margin, 40dp picture, 12dp gap) and leaves 48dp on the
        // right for the check icon.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 67, 0, 48, 0));

        checkView = new ImageView(context);
        checkView.setImageResource(R.drawable.round_check2);
        checkView.setColorFilter(Theme.getColor("key_global_light_color"));
        // Hidden until setChecked(true).
        checkView.setVisibility(GONE);
        addView(checkView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 15, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setGameType(TlTypes.GameTagField type) {
        nameView.setText(type.name);
        // A fresh placeholder for each bind, so a recycled row shows no earlier tag's placeholder.
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(type.code, type.name, null);
        // A tag with no profilePhoto passes a null location together with the placeholder
        // drawable.
        TLRPC.FileLocation photo = type.profilePhoto != null ? type.profilePhoto.photo_small : null;
        imageView.setImageWithThumb(photo, "50_50", avatarDrawable);
    }

    public void setChecked(boolean value) {
        checked = value;
        checkView.setVisibility(value ? VISIBLE : GONE);
    }

    public boolean isChecked() {
        return checked;
    }
}
