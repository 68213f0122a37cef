/*
 * Displays a moment's text that folds to a fixed number of lines with a label to expand it, plus
 * an optional status line and an image slot. initViews inflates the layout and wires three paths.
 * A long press on the text opens a copy/share popup and highlights the text until the popup
 * closes. The expand label flips the line limit and reports the new state to an ExpandListener.
 * setContent measures the text to decide whether the label is needed at all. The expanded flag is
 * shared by these paths, so its value when setContent runs decides the initial fold.
 */
package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.view.MomentContentTextView;
import org.welnovel.ui.moment.view.MomentLinkMovement;

import androidx.annotation.NonNull;

public class MomentContentView extends LinearLayout {

    private MomentContentTextView contentText;
    private TextView updateStatusText;
    private TextView expandText;
    private BackupImageView backupImage;
    private PopupWindow popupMenu ;
    private ExpandListener expandListener;
    /**
     * Used only for off-screen line counting in countLines, at a fixed 15sp; it is a separate
     * object from the paint the text view draws with.
     */
    private TextPaint textPaint = new TextPaint();

    /**
     * The ids 0 and 1 given here are the type values that onItemSelected maps to copy and share.
     */
    private MomentMediaHelper.PopupMenuItem[] menuItems = {
            new MomentMediaHelper.PopupMenuItem(0, LocaleController.getString("Copy",R.string.Copy)),
            new MomentMediaHelper.PopupMenuItem(1, LocaleController.getString("share",R.string.share))};

    /**
     * Line limit while folded; setContent and onExpandClick both restore it when collapsing.
     */
    private int maxLines = 6;
    private boolean popupEnabled = true;
    /**
     * Kept across setContent calls; only onExpandClick and setExpanded change it, so it must be
     * set before setContent for the new text to open in that state.
     */
    private boolean expanded = false;

    public MomentContentView(Context context) {
        super(context);
        initViews();
    }

    public MomentContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MomentContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_magic_text, this);
        contentText = findViewById(R.id.contentText);
        contentText.setTextColor(Theme.getColor("moment_contentTextColor"));

        updateStatusText = findViewById(R.id.updateStatusText);
        updateStatusText.setTextColor(Theme.getColor("moment_contentTextColor"));
        backupImage = findViewById(R.id.img_backupImage);

        // Built once per view and reused for every long press; onDismiss clears the background
        // highlight that showPopup applies.
        popupMenu  = MomentMediaHelper.getInstance().createDefaultPopup(getContext(), menuItems, new MomentMediaHelper.PopupListener() {
            @Override
            public void onItemSelected(int type) {
                if (type==0){
                    copyText();
                }else if (type == 1){
                    shareText();
                }
            }

            @Override
            public void onDismiss() {
                contentText.setBackgroundColor(0x00ffffff);
            }
        });

        expandText = findViewById(R.id.textPlus);
        expandText.setTextColor(Theme.getColor("moment_textplusColor"));
        expandText.setOnClickListener(this::onExpandClick);

        // The x and y reported by the long-press listener pass straight to showPopup for placing
        // the menu.
        contentText.setOnLongPressListener((v, x, y) -> showPopup(v,x,y));
        textPaint.setTextSize(AndroidUtilities.sp(15));
    }
    /**
     * Switches between no line limit and maxLines and swaps the label between Collapse and
     * FullText. Only after that does it notify the listener, which receives the new state.
     */
    private void onExpandClick(View v) {
        if (!expanded) {
            contentText.setMaxLines(Integer.MAX_VALUE);
            expandText.setText(LocaleController.getString("Collapse",R.string.Collapse));
            setExpanded(true);
        } else {
            contentText.setMaxLines(maxLines);
            expandText.setText(LocaleController.getString("FullText",R.string.FullText));
            setExpanded(false);
        }
        if (expandListener != null) {
            expandListener.onExpandChanged(isExpanded());
        }
    }

    /**
     * Does nothing while popups are disabled. Otherwise the menu is placed 50dp left of and above
     * the given point, and the text takes the selected background colour until the menu is
     * dismissed.
     */
    private void showPopup(View view, int x, int y){
        if (popupEnabled) {
            popupMenu.showAtLocation(view, 51, x - AndroidUtilities.dp(50), y - AndroidUtilities.dp(50));
            contentText.setBackgroundColor(Theme.getColor(Theme.key_contentSelectedBackground));
        }
    }

    private void copyText() {
        MomentMediaHelper.getInstance().copyToClipboard(contentText.getText().toString());
    }

    /**
     * The view's context must be a LaunchActivity; any other context fails this cast when share is
     * picked.
     */
    private void shareText() {
        MomentMediaHelper.getInstance().shareMoment( (LaunchActivity) getContext(), contentText.getText().toString());
    }

    public void setOnContentClickListener(View.OnClickListener onClickListener) {
        contentText.setOnClickListener(onClickListener);
    }

    public BackupImageView getBackupImage() {
        return backupImage;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setTextSelectable(boolean selectable){
        contentText.setSelectable(selectable);
        if(selectable){
            contentText.resetSelection();
        }
    }

    public void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
    }

    public interface ExpandListener {
        void onExpandChanged(boolean isExpanded);
    }

    /**
     * The fold is decided from a measured line count before the text is set, so it does not depend
     * on the view's own layout pass. With maxLines at 0 or less this block is skipped, and the
     * previous limit and label stay as they were.
     */
    public void setContent(final CharSequence content) {
        if(maxLines>0) {
            // The threshold is the literal 6, equal to maxLines' starting value. For example, text
            // measuring 8 lines shows 6 lines and the FullText label when not expanded, or all 8
            // lines and Collapse when expanded. Text of 6 lines or fewer hides the label.
            int textLines = countLines(content);
            // 有多余的文字行，收起则显示展开按钮，否则直接显示文字内容
            if (textLines > 6) {
                contentText.setMaxLines(maxLines);
                expandText.setVisibility(VISIBLE);
                if (expanded) {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    expandText.setText(LocaleController.getString("Collapse", R.string.Collapse));
                } else {
                    contentText.setMaxLines(maxLines);
                    expandText.setText(LocaleController.getString("FullText",R.string.FullText));
                }
            } else {
                contentText.setMaxLines(Integer.MAX_VALUE);
                expandText.setVisibility(GONE);
            }
        }
        // Set as a SPANNABLE buffer so that MomentLinkMovement can act on spans in the text.
        contentText.setText(content, TextView.BufferType.SPANNABLE);
        contentText.setMovementMethod(MomentLinkMovement.getInstance());
    }

    /**
     * Lays the text out at the screen width minus 76dp, not at this view's own width. On a 1080 px
     * wide screen at density 3, the wrap width is 1080 - 228 = 852 px.
     */
    private @NonNull int countLines(CharSequence content) {
        return new StaticLayout(content, textPaint,
                AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(76),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false).getLineCount();
    }


    /**
     * Passes the value straight to setTextColor, so it takes a colour int, the same as
     * setContentTextColor.
     */
    public void setContentTextColorRes(int color) {
        contentText.setTextColor(color);
    }
    public void setExpandTextColor(int color){
        expandText.setTextColor(color);
    }
    public void setContentTypeface(Typeface typeface) {
        contentText.setTypeface(typeface);
    }

    public void setUpdateStatus(String updateStatusStr) {
        // A null or empty string hides the status line, so it takes up no space.
        if (TextUtils.isEmpty(updateStatusStr)) {
            updateStatusText.setVisibility(GONE);
        } else {
            updateStatusText.setVisibility(VISIBLE);
            updateStatusText.setText(updateStatusStr);
        }
    }
}
