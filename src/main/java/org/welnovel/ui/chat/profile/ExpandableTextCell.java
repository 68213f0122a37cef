/*
 * Shows an optional title over content text; a long press on the text copies it as plain text.
 * When expansion is enabled and the text wraps past three lines, setContent shows a truncated
 * version and an arrow button that switches between the truncated and full text. setCanExpand must
 * be called before setContent, because only setContent reads the flag.
 */
package org.welnovel.ui.chat.profile;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.CellFactory;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

public class ExpandableTextCell extends FrameLayout {
    /**
     * The first three lines minus their last three characters, followed by "..."; it is built only
     * when the text overflows.
     */
    private StringBuilder collapsedText;
    /**
     * The full text with its spans, plus a transparent filler when the text overflows.
     */
    private SpannableStringBuilder expandedText;
    private TextView titleView,contentView;
    private FrameLayout expandButtonContainer;
    private ImageView expandArrow;
    private StaticLayout fullLayout;
    private boolean expanded, canExpand;
    /**
     * Plain-string copy of the last content, used by the long-press copy.
     */
    private String copyText;

    public ExpandableTextCell(@NonNull Context context) {
        super(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(5), AndroidUtilities.dp(16), AndroidUtilities.dp(5));

        titleView = new TextView(context);
        titleView.setTextSize(12.0f);
        titleView.setTextColor(Theme.getColor("key_profile_label_text"));
        titleView.setVisibility(GONE);
        contentView = CellFactory.createTextView(container, titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 0, 0), context);
        contentView.setTextSize(16.0f);
        contentView.setTextColor(Theme.getColor("key_profile_sub_text"));
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        // Makes clickable spans in the content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        container.addView(contentView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        container.setOnLongClickListener((v)->onCopyLongClick(v));

        expandButtonContainer = new FrameLayout(context);
        expandArrow = new ImageView(context);
        expandArrow.setImageResource(R.drawable.icon_list_arrow_unfold);
        expandButtonContainer.addView(expandArrow, LayoutHelper.createFrame(20, -2.0f, Gravity.LEFT, 0.0f, 0.0f, 0.0f, 0.0f));
        // The arrow sits at the bottom right, over the end of the last text line.
        addView(expandButtonContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT|Gravity.BOTTOM));
        expandButtonContainer.setOnClickListener((v)->onExpandClick(v));
        // Stays hidden until setContent finds more than three lines.
        expandButtonContainer.setVisibility(GONE);
    }

    private void collapse() {
        expanded = false;
        contentView.setText(collapsedText);
        expandArrow.setRotation(0);
    }

    private void expand() {
        expanded = true;
        expandArrow.setRotation(180F);
        contentView.setText(expandedText);
    }

    private boolean onCopyLongClick(View v) {
        MomentMediaHelper.getInstance().copyToClipboard(copyText);
        return true;
    }

    /**
     * Toggles between the two texts and rotates the arrow 180 degrees when expanded.
     */
    private void onExpandClick(View v) {
		if (expanded) {
			collapse();
		} else {
			expand();
		}
    }

    private void setContentRightMargin(int width) {
        if (contentView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            params.rightMargin = AndroidUtilities.dp(width);
            contentView.setLayoutParams(params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setCanExpand(boolean canExpand) {
        this.canExpand = canExpand;
    }

    /**
     * An empty or null title leaves the title view as it was, so it does not hide a title shown
     * earlier.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * The text must be non-null because toString is called on it. Line breaks are measured against
     * the display width minus 64dp, not the view's measured width.
     */
    public void setContent(CharSequence text) {
        copyText = text.toString();
        CharSequence html = text;
        expandedText = new SpannableStringBuilder(text);
        if (canExpand) {
            fullLayout = new StaticLayout(text, contentView.getPaint(), AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(64), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            if (fullLayout.getLineCount() > 3) {
                expandButtonContainer.setVisibility(VISIBLE);
                expanded = false;
                expandArrow.setRotation(0);
                // collapsed text keeps the first three lines
                int end = fullLayout.getLineEnd(2);
                collapsedText = new StringBuilder(text.toString().subSequence(0, end - 3));
                collapsedText.append("...");
                // The collapsed version is a plain string, so spans in the text are not shown
                // while collapsed.
                html = collapsedText.toString();

                // transparent filler so the expanded text leaves room for the arrow
                String arrow = "123";
                SpannableString nbsp = new SpannableString(arrow);
                // Colour 0 is fully transparent, so these characters take up space without
                // showing, which keeps the last line clear of the arrow.
                nbsp.setSpan(new ForegroundColorSpan(0), 0, nbsp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                expandedText.append(nbsp);
            } else {
                expandButtonContainer.setVisibility(GONE);
                // Short text counts as expanded and the button is hidden. When canExpand is false,
                // the full spanned text is shown and collapsedText is left unchanged.
                expanded = true;
            }
        }
        contentView.setText(html);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(event);
        if (intercepted) {
            // Once this cell intercepts a gesture, it asks its parent not to take the rest of that
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercepted;
    }
}
