/*
 * Shows a settings-style row inflated from a layout resource, with left text, right text, an emoji
 * status, a right image, an arrow and a bottom divider. reset() hides every part, and each fluent
 * setter shows the part it fills and returns this, so a row can be rebuilt in one chained
 * expression. The getters give direct access to the arrow and both text views.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.myviews.StatusView;
import org.welnovel.tgnet.ApiTypes;

public class TextLabelCell extends LinearLayout {

	private TextView leftTextView;
	private TextView rightTextView;
	private StatusView statusView;
	private ImageView rightImageView;
	private ImageView arrowImageView;
	private View divider;
	public TextLabelCell (Context context) {
		super(context);
		// Inflating with attachToRoot true makes the inflated children part of this cell, and the
		// ids below are looked up among them.
		View view = LayoutInflater.from(context).inflate(R.layout.text_label_cell_layout,this,true);
		statusView = view.findViewById(R.id.svStatus);
		leftTextView = view.findViewById(R.id.tvLeft);
		rightTextView = view.findViewById(R.id.tvRight);
		rightImageView = view.findViewById(R.id.ivRight);
		arrowImageView = view.findViewById(R.id.ivArrow);
		divider =view.findViewById(R.id.divider);
		 divider.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
		setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
	}
    /**
     * Does nothing when the view is absent; otherwise it sets the image and makes the view
     * visible.
     */
    private void setImageResourceIfPresent(int resId, ImageView iv) {
        if (iv == null)
            return;
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
    }

    private void setImageDrawableIfPresent(Drawable drawable, ImageView iv) {
        if (iv == null)
            return;
        iv.setImageDrawable(drawable);
        iv.setVisibility(View.VISIBLE);
    }

    public ImageView getArrowImageView() {
        return arrowImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

	/**
	 * Hides every part with GONE except the divider, which becomes INVISIBLE so it keeps its space
	 * and the row height stays the same. It also clears any drawables left on the left text by an
	 * earlier binding.
	 */
	public TextLabelCell reset() {
		statusView.setVisibility(GONE);
		leftTextView.setVisibility(GONE);
		leftTextView.setCompoundDrawables(null, null, null, null);
		rightTextView.setVisibility(GONE);
		rightImageView.setVisibility(GONE);
		arrowImageView.setVisibility(GONE);
		divider.setVisibility(INVISIBLE);
		return this;
	}

    public TextLabelCell setRightImageResource(int resId) {
        setImageResourceIfPresent(resId, rightImageView);
        return this;
    }

    public TextLabelCell setRightImageDrawable(Drawable drawable) {
        setImageDrawableIfPresent(drawable, rightImageView);
        return this;
    }

    public TextLabelCell setLeftText(CharSequence text) {
        // Uses the theme's default black text color for the left label.
        return setLeftTextWithColor(text, Theme.getColor("windowBackgroundWhiteBlackText"));
    }

	public TextLabelCell setLeftTextWithColor(CharSequence str, int color) {
		if (leftTextView == null) {
			return this;
		}
		leftTextView.setText(str);
		leftTextView.setTextColor(color);
		leftTextView.setVisibility(VISIBLE);
		return this;
	}

    public TextLabelCell setRightText(CharSequence text) {
        // Uses the theme's gray color for the right label.
        return setRightTextWithColor(text, Theme.getColor("key_item_right_text_gray_color"));
    }

	public TextLabelCell setRightTextWithColor(CharSequence str, int color) {
		if (rightTextView == null) {
			return this;
		}
		rightTextView.setText(str);
		rightTextView.setTextColor(color);
		rightTextView.setVisibility(VISIBLE);
		return this;
	}

	/**
	 * Makes statusView visible before passing it the status item to draw.
	 */
	public TextLabelCell setStatus(ApiTypes.EmojiStatusItem status) {
		statusView.setVisibility(VISIBLE);
		statusView.setStatus(status);
		return this;
	}

	public TextLabelCell setArrowVisible(boolean visible) {
		arrowImageView.setVisibility(visible ? VISIBLE : GONE);
		return this;
	}


	public TextLabelCell setDividerVisible(boolean visible) {
		// Hiding uses INVISIBLE, as reset does, so toggling the divider never changes the row
		// height.
		divider.setVisibility(visible ? VISIBLE : INVISIBLE);
		return this;
	}

}
