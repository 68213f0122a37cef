/*
 * Shows a list of comments as stacked rows inflated from item_comment, one per entry, and rebuilds
 * them in full through refreshViews when the list, link color or content color changes. Each row
 * is one spannable line: the author name, then optionally a localized reply word and the target's
 * name, both as clickable spans, followed by ": " and the comment text with emoji replaced by
 * images. The text view's tag holds the length of that prefix, which copy and share use to cut it
 * off. A tap on the text reports the row position to the item listener unless a link took it. A
 * long press opens a popup with copy and share, plus an entry labelled Delete for the current
 * user's own comments. While emoji images load, drawChild re-lays out marked rows up to ten times,
 * until resetEmojiCount.
 */
package org.welnovel.ui.moment.componets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.Emoji;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener;
import org.welnovel.ui.moment.componets.spannable.LinkMovementHandler;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.messenger.EmojiParser;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.view.MomentContentTextView;

import androidx.annotation.NonNull;

public class CommentListView extends LinearLayout {
    private static final String TAG = "CommentListView";

    /**
     * The account index is captured when the view is created. User lookups and the own-comment
     * check use it even if the selected account changes later.
     */
    private int currentAccount = UserConfig.selectedAccount;

    /**
     * Read by position in createItemView and scanned by findUser. refreshViews shows no rows when
     * it is null or empty.
     */
    private List<CommentDM> comments;
    private LayoutInflater inflater;

    private int linkColor;
    private int highlightColor;

    /**
     * Counts the layout requests made for rows marked "emoji". drawChild stops making them once
     * this reaches 10, and resetEmojiCount sets it back to 0.
     */
    private int emojiRedrawCount;

    public CommentListView(Context context) {
        super(context);
        initColors();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnUserNameClickListener {
        void onUserNameClick(int uid);
    }

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    private OnUserNameClickListener userNameClickListener;

    /**
     * The tag set in createItemView is the length of the name and reply prefix, so substring from
     * it keeps only the comment body. For example, with the prefix "Ann: " the tag is 5 and "Ann:
     * hi" yields "hi". The context is cast to LaunchActivity, so the view must live in that
     * activity.
     */
    private void shareComment(final MomentContentTextView contentView) {
        Integer startIndex = (Integer) contentView.getTag();
        String comment = contentView.getText().toString().substring(startIndex);
        MomentMediaHelper.getInstance().shareMoment((LaunchActivity) getContext(), comment);
    }

    /**
     * Puts the same body text as shareComment on the clipboard, cut at the tagged index.
     */
    private void copyComment(final MomentContentTextView contentView) {
        Integer startIndex = (Integer) contentView.getTag();
        String comment = contentView.getText().toString().substring(startIndex);
        MomentMediaHelper.getInstance().copyToClipboard(comment);
    }

    @NonNull
    private MomentMediaHelper.PopupMenuItem[] getMenuItems(final CommentDM dm) {
        MomentMediaHelper.PopupMenuItem[] menuItems;
        // Comments written by the signed-in user of this account get the menu with the extra id-2
        // entry. All others get copy and share only.
        if (dm.getUid() == UserConfig.getInstance(currentAccount).getClientUserId()) {
            menuItems = getSelfMenuItems();
        } else {
            menuItems = getOtherMenuItems();
        }
        return menuItems;
    }

    private void notifyItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    /**
     * Returns MessagesController's user for uid if some comment in the list was written by that
     * uid, and null if none was.
     */
    private TLRPC.User findUser(int uid) {
        TLRPC.User user = null;
        for (CommentDM comment : comments) {
            if (comment.getUid() == uid) {
                user = MessagesController.getInstance(currentAccount).getUser(comment.getUid());
                break;
            }
        }
        return user;
    }

    private View createItemView(final int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        // Inflated with no parent, so the XML root's layout params are not applied. refreshViews
        // supplies match-parent by wrap-content params when it adds the row.
        final View inflate = inflater.inflate(R.layout.item_comment, null, false);
        final LinearLayout copyContainer = (LinearLayout) inflate.findViewById(R.id.copytext_container);
        MomentContentTextView commentContentTv = (MomentContentTextView) inflate
                .findViewById(R.id.commentTv);
        commentContentTv.setTextColor(Theme
                .getColor("moment_commentContentColor"));

        // link move method
        final LinkMovementHandler handler = new LinkMovementHandler(highlightColor, highlightColor);

        // word content
        CommentDM dm = comments.get(position);
        String userName;
        String toUserName;
        // userName may come back null; the truncation check below allows for that.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(dm.getUid());
        userName = MomentMediaHelper.getInstance().getUserDisplayName(user);
        // A toUid of 0 means the comment is not a reply, so no reply word, target name or second
        // link is added.
        if (dm.getToUid() != 0) {
            TLRPC.User toUser = MessagesController.getInstance(currentAccount).getUser(dm.getToUid());
            // When the cache has no entry for the target, findUser tries again, but only if the
            // target also wrote a comment in this list.
            if (toUser == null)
                toUser = findUser(dm.getToUid());
            toUserName = MomentMediaHelper.getInstance().getUserDisplayName(toUser);
        } else {
            toUserName = "";
        }
        // Names longer than 12 characters are cut to 12 plus "...". For example, a 15-character
        // name with no emoji shows its first 12 characters and "...".
        if (userName != null && userName.length() > 12) {
            // cut long names without splitting an emoji that crosses index 12
            List<MomentMediaHelper.EmojiRange> emojiRanges = MomentMediaHelper
                    .splitEmojiRanges(userName);
            int cutIndex = 12;
            for (int i = 0; i < emojiRanges.size(); ++i) {
                MomentMediaHelper.EmojiRange emojiRange = emojiRanges.get(i);
                // For example, with an emoji at start 11 and length 2, the name is cut at 11 and
                // shows eleven characters plus "..." rather than twelve.
                if (emojiRange.start <= 12 && (emojiRange.start + emojiRange.length) > 12) {
                    cutIndex = emojiRange.start;
                    break;
                }
            }
            userName = userName.substring(0, cutIndex) + "...";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The uid is passed as a string and parsed back to an int when the span is clicked.
        spannableStringBuilder.append(buildClickableText(userName, dm.getUid() + ""));
        if (dm.getToUid() != 0) {
            spannableStringBuilder.append(" " + LocaleController.getString("Reply", R.string.Reply)
                    + " ");
            spannableStringBuilder.append(buildClickableText(toUserName, dm.getToUid() + ""));
        }
        spannableStringBuilder.append(": ");
        // Stores the prefix length as an Integer tag before the body is appended. Copy and share
        // cut the text at this index.
        commentContentTv.setTag(spannableStringBuilder.length());
        String content = dm.getContent();
        if (Emoji.isEmojiLoading()) {
            // This marks the row; drawChild looks for "emoji" and re-requests layout of its
            // text view while the images are still loading.
            inflate.setTag("emoji");
        }
        commentContentTv.setHasEmoji(true);
        // The body is parsed into its own builder, then Emoji.replaceEmoji swaps emoji for images
        // sized from this view's font metrics at 14dp, and only then is it joined to the prefix.
        SpannableStringBuilder contentBuilder = EmojiParser.parse(content, null);
        Emoji.replaceEmoji(contentBuilder, commentContentTv.getPaint().getFontMetricsInt(),
                AndroidUtilities.dp(14.0F), false);
        spannableStringBuilder.append(contentBuilder);

        commentContentTv.setText(spannableStringBuilder);
        // Each row gets a new handler, built with the gray for both colors, that decides whether a
        // touch hit a name link. onCommentClick asks it before treating the tap as a row click.
        commentContentTv.setMovementMethod(handler);
        commentContentTv.resetAnimation();
        // The position is captured per row. Rows are rebuilt whenever the list changes, so it
        // stays in step with comments.
        commentContentTv.setOnClickListener(v -> onCommentClick(handler, position, v));
        MomentMediaHelper.PopupMenuItem[] menuItems = getMenuItems(dm);
        // Each row builds its own popup from the menu chosen for its author. Id 0 copies, 1 shares
        // and 2 reports the position to the item click listener.
        final PopupWindow popupWindow = MomentMediaHelper.getInstance().createDefaultPopup(getContext(), menuItems, new MomentMediaHelper.PopupListener() {
            @Override
            public void onItemSelected(int id) {
                if (id == 0) {
                    copyComment(commentContentTv);
                } else if (id == 1) {
                    shareComment(commentContentTv);
                } else if (id == 2) {
                    notifyItemClick(position);
                }
            }

            @Override
            public void onDismiss() {
                // 0xffffff has zero alpha, so closing the menu makes the container background
                // fully transparent again, undoing the pressed color set in showPopup.
                copyContainer.setBackgroundColor(0xffffff);
            }
        });
        // The press coordinates place the popup near the finger.
        commentContentTv.setOnLongPressListener((v, x, y) -> {
            showPopup(popupWindow, copyContainer, v, x, y);
        });
        return inflate;
    }

    @NonNull
    private MomentMediaHelper.PopupMenuItem[] getOtherMenuItems() {
        MomentMediaHelper.PopupMenuItem[] menuItems;
        menuItems = new MomentMediaHelper.PopupMenuItem[] {
                new MomentMediaHelper.PopupMenuItem(0, LocaleController.getString("Copy", R.string.Copy)),
                new MomentMediaHelper.PopupMenuItem(1, LocaleController.getString("share", R.string.share)) };
        return menuItems;
    }

    @NonNull
    private MomentMediaHelper.PopupMenuItem[] getSelfMenuItems() {
        MomentMediaHelper.PopupMenuItem[] menuItems;
        menuItems = new MomentMediaHelper.PopupMenuItem[] {
                new MomentMediaHelper.PopupMenuItem(0, LocaleController.getString("Copy", R.string.Copy)),
                new MomentMediaHelper.PopupMenuItem(1, LocaleController.getString("share", R.string.share)),
                new MomentMediaHelper.PopupMenuItem(2, LocaleController.getString("Delete", R.string.Delete)) };
        return menuItems;
    }

    private void onCommentClick(LinkMovementHandler handler, int position, View v) {
        if (handler.shouldPassClick()) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    private static void showPopup(PopupWindow popupWindow, LinearLayout copyContainer, View v,
                                  int x, int y) {
        // The popup goes 50dp left of and above the press point, measured from the top-start of
        // the window holding v. For a press at 300,400 px with 3 px per dp, its corner lands at
        // 150,250.
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, x
                - AndroidUtilities.dp(50), y - AndroidUtilities.dp(50));
        // Tints the row while the menu is open; onDismiss clears the tint again.
        copyContainer.setBackgroundColor(Theme.getColor(Theme.key_commentPressedBackground));
    }

    @androidx.annotation.NonNull
    private SpannableString buildClickableText(final String content, final String userId) {
        SpannableString spannableString = new SpannableString(content);
        // The span covers the whole name. A click goes to userNameClickListener if one is set and
        // otherwise does nothing.
        spannableString.setSpan(new ClickableSpanListener(linkColor) {
            @Override
            public void onClick(View widget) {
                if (userNameClickListener != null) {
                    // Parses the uid string set in createItemView, so the listener receives the
                    // original int.
                    userNameClickListener.onUserNameClick(Integer.parseInt(userId));
                }
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setUserNameClickListener(OnUserNameClickListener userNameClickListener) {
        this.userNameClickListener = userNameClickListener;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Requests stop after 10 across all rows. Each requestLayout leads to another draw, and
        // the tag is never cleared, so without the cap a marked row would be laid out again on
        // every draw.
        if (emojiRedrawCount < 10) {
            // Children without a TextView under the id commentTv are drawn as usual and not
            // counted.
            if (child == null || !(child.findViewById(R.id.commentTv) instanceof TextView)) {
                return super.drawChild(canvas, child, drawingTime);
            }
            if (child.getVisibility() != View.VISIBLE) {
                return super.drawChild(canvas, child, drawingTime);
            }
            // Only rows tagged while emoji were loading are laid out again, so their text is
            // measured anew.
            if ("emoji".equals(child.getTag())) {
                child.findViewById(R.id.commentTv).requestLayout();
                emojiRedrawCount++;
            }

        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Allows another ten emoji re-layouts in drawChild.
     */
    public void resetEmojiCount() {
        emojiRedrawCount = 0;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public OnItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    protected void initColors() {
        linkColor = Theme.getColor(Theme.key_commentLinkColor);
        // A fixed light gray, used for both colors of every row's LinkMovementHandler.
        highlightColor = 0xffd6d6d6;
    }

    /**
     * Drops every row and inflates one per comment in list order, so child i shows
     * comments.get(i). A null or empty list leaves the view with no children.
     */
    public void refreshViews() {
        this.removeAllViews();
        if (comments == null || comments.size() == 0) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            View item = createItemView(i);
            if (item == null) {
                throw new NullPointerException(
                        "listview item layout is null, please check getView()...");
            }
            addView(item, i, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

    }

    /**
     * Collapses the row at position before rebuilding. The row is hidden, its layout height
     * shrinks from its height plus vertical margins down to 0 over 300 ms, and all rows are
     * rebuilt from the new list only when the animation ends. For example, a 120 px row with 4 px
     * margins above and below animates from 128 to 0. The new list is stored at once, while the
     * old rows are still on screen. A null or empty list, or a position with no child, leaves the
     * rows as they are.
     */
    public void updateComments(List<CommentDM> comments, int position) {
        this.comments = comments;
        if (comments == null || comments.size() == 0) {
            return;
        }
        final View child = getChildAt(position);
        if (child == null)
            return;
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) child
                .getLayoutParams();
        final int height = child.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        child.setVisibility(INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                // As the animated value goes from 0 to height, the row's height runs from full to
                // 0. requestLayout on this list moves the rows below it up.
                child.getLayoutParams().height = height - curValue;
                requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The rebuild replaces the collapsed row with rows for the new list.
                refreshViews();
            }
        });
    }

    /**
     * Writes the color to the shared theme key that createItemView reads, so other code reading
     * that key sees it too, then rebuilds so the rows apply it.
     */
    public void setCommentContentColor(int color) {
        Theme.setColor("moment_commentContentColor", color, false);
        refreshViews();
    }

    public void setComments(List<CommentDM> comments) {
        // Null is stored as an empty list, which gives a view with no rows.
        this.comments = comments == null ? new ArrayList<>() : comments;
        refreshViews();
    }

    /**
     * A span's color is fixed when the span is built, which is why the rows are rebuilt here.
     */
    public void setLinkColor(int color) {
        this.linkColor = color;
        refreshViews();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
