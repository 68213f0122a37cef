/*
 * Shows one photo album as a fixed 84dp by 102dp grid cell: a rounded cover image, a same-sized
 * selection overlay stacked on top of it, and the album name along the bottom. setEntry fills the
 * cover and title from an album entry and skips the work when the same bucket is bound again.
 * setChecked shows or hides the overlay.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class AlbumCell extends FrameLayout {

	/**
	 * onMeasure reads this on every pass, so it sets the height of every cell. 102dp is 5dp
	 * padding, the 74dp image, its 18dp bottom margin (where the title sits) and 5dp padding: 5 +
	 * 74 + 18 + 5 = 102.
	 */
	public static int defaultHeight = AndroidUtilities.dp(102);

	private final int padding;
	private int itemWidth;
	private Path clipPath;
	BackupImageView imageView;
	TextView titleView;
	FrameLayout checkedContainer;
	public MediaController.AlbumEntry2 entry;

	public AlbumCell(Context context) {
		super(context);
		// 84dp is the 74dp image plus the 5dp padding on each side. onMeasure forces this width,
		// and the pivot set below is its midpoint.
		itemWidth = AndroidUtilities.dp(84);
		padding = AndroidUtilities.dp(5);
		setPadding(padding, padding, padding, padding);

		// Clips every draw to a rounded rectangle with a 6dp radius. The path is rebuilt from the
		// current measured size on each draw, so a resized view still clips to its own bounds.
		// save and restore keep the clip from affecting later drawing on the same canvas.
		imageView = new BackupImageView(context) {
			@Override
			public void draw(Canvas canvas) {
				canvas.save();
				clipPath.reset();
				clipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), AndroidUtilities.dp(6), AndroidUtilities.dp(6), Path.Direction.CW);
				canvas.clipPath(clipPath);
				super.draw(canvas);
				canvas.restore();
			}
		};
		addView(imageView, LayoutHelper.createFrame(74, 74, Gravity.CENTER_HORIZONTAL, 0,0,0, 18));

		checkedContainer = new FrameLayout(context);
		checkedContainer.setBackgroundResource(R.drawable.album_selected_cover);

		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconView.setImageResource(R.drawable.icon_photo_right);
		checkedContainer.addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

		// Added after the image with the same size, gravity and margin, so it covers the cover
		// image exactly. It stays visible until setChecked(false) is called.
		addView(checkedContainer, LayoutHelper.createFrame(74, 74, Gravity.CENTER_HORIZONTAL, 0,0,0, 18));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setMaxLines(1);
		titleView.setTextColor(Theme.getColor("key_global_general_text_color"));

		addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		// This is created after the image view, but draw cannot run while the constructor is still
		// executing, so the path exists by the first draw.
		clipPath = new Path();

		// Scaling the cell then happens around its horizontal center, 42dp from the left.
		setPivotX(itemWidth / 2f);
	}

	public void setChecked(boolean checked) {
		if (checked) {
			checkedContainer.setVisibility(VISIBLE);
		} else {
			checkedContainer.setVisibility(GONE);
		}
	}

	public void setEntry(MediaController.AlbumEntry2 album) {
		// A null album only clears the entry; the cover and title keep showing the previous album.
		if (album == null) {
			entry = null;
			return;
		}
		// An equal bucket id counts as the same album. A repeated bind therefore neither reloads
		// the cover nor updates the title, even if the new entry object carries a different name
		// or cover.
		if (entry != null && album.bucketId == entry.bucketId) {
			return;
		}
		entry = album;

		// Having a thumbPath decides if a cover is shown, but the image loads from path.
		if (entry.coverPhoto != null && entry.coverPhoto.thumbPath != null) {
			imageView.setImagePath(entry.coverPhoto.path, null, Theme.PLACEHOLDER);
		} else {
			imageView.setImageResource2(R.drawable.nophotos);
		}
		titleView.setText(entry.bucketName);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
	}
}
