/*
 * Renders two lists of users (the up list and, optionally, the down list) as one comma-separated
 * string of clickable names in an EmojiTextView. setComments takes the two lists directly. refresh
 * either re-splits the comments field by operation and type or, when that field is null, rebuilds
 * from the current lists. Both call updateText, which runs buildText and installs the result.
 * buildText wraps lines itself by measuring emoji ranges against maxWidth. Unless showAllUp is
 * set, it keeps the text to three lines by dropping trailing up names and then shortening the one
 * remaining name. Click positions count the up names first, then the down names.
 */
package org.welnovel.ui.moment.componets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

public class SupportListView extends EmojiTextView {
    private static final String TAG = "SupportList";
    private int currentAccount = UserConfig.selectedAccount;

    private OnItemClickListener listener;
    private int linkColor;
    private int fallbackColor;

    private List<CommentDM> comments;
    /**
     * After refresh or setComments this field always holds the full up list size. buildText's
     * parameter of the same name is the count that shrinks; this field is not lowered.
     */
    private int upCount;
    private int downCount;
    private boolean showDown;
    /**
     * Wrap width in pixels. 0 means buildText sets it to the display width minus 100dp on first
     * use and keeps that value.
     */
    private int maxWidth;
    private boolean showStartImage;

    List<MomentMediaHelper.EmojiRange> segments = new ArrayList<>();
    private boolean showAllUp;
    /**
     * A single builder is reused for every build: buildText clears it, each recursive call refills
     * the same object, and updateText hands it to setText.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private List<CommentDM> upComments = new ArrayList<>();
    private List<CommentDM> downComments = new ArrayList<>();

    public SupportListView(Context context) {
        super(context);
        initView();
    }

    /**
     * Places the like drawable in front of the text: "1 " is inserted at position 0, and the image
     * span replaces the "1", leaving the space as a gap before the first name.
     */
    private void prependStartImage() {
        Drawable d = Theme.momentLikeDrawable;
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size
        // here.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(d) {
            @Override
            public void draw(
                    @NonNull Canvas canvas, CharSequence text,
                    int start, int end, float x,
                    int top, int y, int bottom, @NonNull Paint paint
            ) {
                Drawable b = getDrawable();
                canvas.save();
                // Centers the icon between the line's top and bottom instead of sitting it on the
                // baseline.
                canvas.translate(x, (bottom - top - b.getBounds().bottom) / 2 + top);
                b.draw(canvas);
                canvas.restore();
            }

            @Override
            public int getSize(
                    @NonNull Paint paint, CharSequence text,
                    int start, int end,
                    @Nullable Paint.FontMetricsInt fm
            ) {
                Drawable b = getDrawable();
                Rect bounds = b.getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                    int fontHeight = pfm.bottom - pfm.top;
                    int drHeight = bounds.bottom - bounds.top;
                    // Reports metrics that make the line exactly as tall as the drawable, raised
                    // by a quarter of the font height. With a 40px drawable and a 32px font,
                    // ascent is -28 and descent is 12.
                    int centerY = drHeight / 2;

                    int fontAscent = centerY + fontHeight / 4;
                    fm.ascent = -fontAscent;
                    fm.top = fm.ascent;
                    fm.bottom = centerY - fontHeight / 4;
                    fm.descent = centerY - fontHeight / 4;
                }
                // Width is bounds.right, which equals the intrinsic width because the bounds start
                // at 0.
                return bounds.right;
            }
        };

        builder.insert(0, "1 ");
        builder.setSpan(span, 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void buildText(int upCount, int need_cut_count) {
        builder.clear();

        // Add clickable names with separators
        if (upCount <= 0) upCount = 1;
        // Set only for the first name. It is true when that name has at least need_cut_count + 3
        // emoji ranges, enough for the trim at need_cut_count + 1. For example, "abcdefg" has 7
        // ranges, so with need_cut_count 1 canCut is true.
        boolean canCut = false;
        if (upComments.size() > 0) {
            if(showStartImage){
                prependStartImage();
            }
            for (int i = 0; i < upCount; i++) {
                CommentDM suppMsg = upComments.get(i);

                // Names are looked up by uid through MessagesController. A missing user or a null
                // display name falls back to the literal "Unknow".
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(suppMsg.getUid());
                String name = null;
                if (user != null) {
                    name = MomentMediaHelper.getInstance().getUserDisplayName(user);
                }
                if (name == null)
                    name = "Unknow";

                if (i == 0) {
                    canCut = MomentMediaHelper.splitEmojiRanges(name + "...").size() - 3 - (need_cut_count + 1) - 2 >= 0;
                }
                // The trim applies to every up name shown, but need_cut_count is only raised once
                // upCount is 1, so in practice a single name is trimmed.
                if (need_cut_count != 0) {
                    // The last three emoji ranges are the "..." dots. The n+2 ranges just before
                    // them are removed. Example: n=1 turns "abcdefg" into "abcd...". canCut keeps
                    // a name with too few ranges from being cut further.
                    String replaceStr = name + "...";
                    List<MomentMediaHelper.EmojiRange> temp = MomentMediaHelper.splitEmojiRanges(replaceStr);
                    MomentMediaHelper.EmojiRange firstEr = temp.get(temp.size() - 3 - need_cut_count - 2);
                    MomentMediaHelper.EmojiRange lastEr = temp.get(temp.size() - 3 - 1);
                    int replace_start = firstEr.start;
                    int replace_end = lastEr.start + lastEr.length;
                    name = replaceStr.substring(0, replace_start) + replaceStr.substring(replace_end);
                }
                if (i == upCount - 1) {
                    builder.append(makeClickableName(name, i));
                } else {
                    builder.append(makeClickableName(name, i));
                    builder.append(", ");
                }
            }
            // When names were dropped, the localized formatMoreLike text is appended with the full
            // up list size (not the remainder), and its digits are colored.
            if (upCount != upComments.size()) {
                builder.append(highlightDigits(String.format(LocaleController.getString("formatLike", R.string.formatMoreLike), upComments.size())));
            }
        }

        if (showDown) {
            if (downComments.size() > 0) {
                for (int i = 0; i < downComments.size(); i++) {
                    CommentDM dm = downComments.get(i);

                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(dm.getUid());
                    String name = null;
                    if (user != null) {
                        name = MomentMediaHelper.getInstance().getUserDisplayName(user);
                    }
                    if (name == null)
                        name = "Unknow";

                    // The click listener gets the position after all up names, so down
                    // positions follow the up positions.
                    if (i == downComments.size() - 1) {
                        builder.append(makeClickableName(name, upComments.size() + i));
                    } else {
                        builder.append(makeClickableName(name, upComments.size() + i));
                        builder.append(", ");
                    }
                }
            }
        }
        if (maxWidth == 0) {
            maxWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dpToPx(100);
        }
        // segments are computed before any break is inserted, so offset counts the breaks added so
        // far and shifts each range's original index: after one break, a range first at 20 sits at
        // 21. prevStart is where the current line begins. Each range end is measured from there,
        // and when the width is exceeded the break goes before that range so it starts the next
        // line.
        int lines = 1;
        int offset = 0;
        int prevStart = 0;
        segments = MomentMediaHelper.splitEmojiRanges(builder);
        // Insert a line break wherever the text exceeds maxWidth
        for (int i = 0; i < segments.size(); i++) {
            MomentMediaHelper.EmojiRange range = segments.get(i);

            if (range != null) {
                String str = builder.subSequence(prevStart, range.start + range.length + offset).toString();
                if (getPaint().measureText(str) > maxWidth) {
                    builder.insert(range.start + offset, "\n");
                    lines++;
                    prevStart = range.start + offset;
                    offset++;
                }
            }
        }
        // Past three lines, one name is dropped and the text is rebuilt. Once a single name
        // remains, that name is trimmed one more character each round until it fits or cannot
        // be shortened further.
        if (lines > 3 && !showAllUp) {
            // With a single name and no room left to cut, the method returns, and the over-long
            // text stays in builder as it is.
            if (upCount == 1) {
                if (!canCut) return;
                need_cut_count++;
            }
            upCount--;
            // The recursive call clears and refills the shared builder, so only the innermost
            // call's text remains.
            buildText(upCount, need_cut_count);
        }
    }

    private void initView() {
        linkColor = Theme.getColor(Theme.key_moment_linkText);
        fallbackColor = 0xffd6d6d6;
    }

    @SuppressLint("CheckResult")
    private void updateText(int upCount, boolean needUpdate, int need_cut_count) {
        buildText(upCount, need_cut_count);
        setText(builder);
        // A LinkMovementMethod is needed for the ClickableSpans to receive taps. A new one is set
        // on every update.
        setMovementMethod(new SafeLinkMovementMethod());
    }

    @NonNull
    private SpannableString makeClickableName(String name, final int position) {
        SpannableString span = new SpannableString(name);
        span.setSpan(new ClickableSpanListener(linkColor) {
            @Override
            public void onClick(View widget) {
                if (null != listener) {
                    listener.onItemClick(position);
                }
            }
        }, 0, span.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @NonNull
    private SpannableString highlightDigits(String input) {
        int count = 0;
        int index = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                if (count == 0)
                    index = i;
                count++;
            }
        }

        SpannableString span = new SpannableString(input);
        span.setSpan(new ForegroundColorSpan(linkColor), index, index + count, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public void refresh() {
        // When comments is null, rebuilds from the current lists with upCount unchanged. Otherwise
        // it re-splits them: operation 2 with type 2 goes to the down list, operation 1 with type
        // 2 goes to the up list, and every other entry is dropped.
        if (comments == null) {
            updateText(upCount, false, 0);
            return;
        }
        upComments.clear();
        downComments.clear();
        for (int i = 0; i < comments.size(); i++) {
            CommentDM dm = comments.get(i);
            if (dm.getOperation() == 2 && dm.getCommentType() == 2)
                downComments.add(dm);
            else if (dm.getOperation() == 1 && dm.getCommentType() == 2)
                upComments.add(dm);
        }
        upCount = upComments.size();
        downCount = downComments.size();
        updateText(upCount, false, 0);
    }

    /**
     * This setter, setTextWidth, setShowStartImage and setShowAllUp only store the value. It takes
     * effect on the next refresh, setComments or setLinkColor.
     */
    public void setShowDown(boolean showDown) {
        this.showDown = showDown;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        // Rebuilds through refresh, because existing spans keep the color they were created with.
        refresh();
    }

    public void setTextWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setShowStartImage(boolean showStartImage) {
        this.showStartImage = showStartImage;
    }

    public interface OnItemClickListener {
        /**
         * 这里的position是从0开始的: the up names first, then the down names
         *
         * @param position
         */
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Catches any exception from link handling, logs it and reports the event as unhandled.
     * Clearing the selection on UP or CANCEL keeps a tapped name from staying highlighted.
     */
    private static class SafeLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                final boolean res = super.onTouchEvent(widget, buffer, event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Selection.removeSelection(buffer);
                }
                return res;
            } catch (Exception e) {
                FileLog.printException(e);
            }
            return false;
        }
    }

    public void setShowAllUp(boolean showAllUp) {
        this.showAllUp = showAllUp;
    }

    public void setComments(List<CommentDM> upCommentList,List<CommentDM> downCommentList){
        upComments.clear();
        downComments.clear();
        // A null or empty argument leaves that list empty. The elements are copied into the view's
        // own lists, so later changes to the caller's lists only show after setComments runs
        // again.
        if(upCommentList!=null&&upCommentList.size()>0){
            upComments.addAll(upCommentList);
        }
        if(downCommentList!=null&&downCommentList.size()>0){
            downComments.addAll(downCommentList);
        }

        upCount = upComments.size();
        downCount = downComments.size();
        updateText(upCount, false, 0);

    }
}
