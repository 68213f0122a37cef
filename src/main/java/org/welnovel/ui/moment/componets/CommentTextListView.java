/*
 * Shows comments as text rows inflated from item_comment, one per entry, each a single spannable
 * line. Each line holds the author name as a clickable span, then a localized reply word and
 * clickable target name when a target name is known, then ": " and the comment body with emoji
 * drawn as images. Rows are rebuilt in full by refreshViews whenever the list changes or a color
 * setter runs. A tap anywhere on a row reports its position to the item listener unless the link
 * handler took the touch, and name taps report the user id as a string. updateComments collapses
 * one row with a short height animation and then rebuilds from the new list.
 */
package org.welnovel.ui.moment.componets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.Emoji;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener;
import org.welnovel.ui.moment.componets.spannable.LinkMovementHandler;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.messenger.EmojiParser;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

public class CommentTextListView extends LinearLayout {

    private List<CommentDM> comments;
    private LayoutInflater inflater;

    private int linkColor;
    private int highlightColor; // highlight color has been set default.

    private int currentAccount = UserConfig.selectedAccount;
    private Context context;

    /**
     * All three constructors call initColors, so links get their theme color even when the view is
     * inflated from XML.
     */
    public CommentTextListView(Context context) {
        super(context);
        this.context = context;
        initColors();
    }

    public CommentTextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initColors();
    }

    public CommentTextListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initColors();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnUserAvatarClickListener {
        void onUserAvatarClick(String userId);
    }

    public interface OnUserNameClickListener {
        void onUserNameClick(String userId);
    }

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    private OnUserAvatarClickListener userAvatarClickListener;

    private OnUserNameClickListener userNameClickListener;
    /**
     * Returns MessagesController's user for uid if some comment in the list was written by that
     * uid, and null otherwise.
     */
    private TLRPC.User findUser(int uid){
        TLRPC.User user = null;
        for(CommentDM comment:comments){
            if(comment.getUid()==uid){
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
        // Inflated with no parent. refreshViews supplies the layout params when it adds the row.
        final View inflate = inflater.inflate(R.layout.item_comment, null, false);
        // The cast requires commentTv in item_comment to be an EmojiTextView.
        EmojiTextView commentContentTv = (EmojiTextView) inflate.findViewById(R.id.commentTv);
        commentContentTv.setTextColor(Theme.getColor("moment_commentContentColor"));

        // link move method
        final LinkMovementHandler handler = new LinkMovementHandler(highlightColor, highlightColor);

        // word content
        CommentDM dm = comments.get(position);
        String userName;
        String toUserName;
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(dm.getUid());
        userName = MomentMediaHelper.getInstance().getUserDisplayName(user);
        // A toUid of 0 leaves toUserName empty, which in turn drops the reply part below.
        if (dm.getToUid() != 0) {
            TLRPC.User toUser = MessagesController.getInstance(currentAccount).getUser(dm.getToUid());
            // A cache miss falls back to findUser, which only finds targets who also wrote a
            // comment in this list.
            if(toUser==null)
                toUser = findUser(dm.getToUid());
            toUserName = MomentMediaHelper.getInstance().getUserDisplayName(toUser);
        } else {
            toUserName = "";
        }
        // Names over 12 characters are cut to 12 plus "...". For example, a 20-character name with
        // no emoji shows 12 characters and "...".
        if(userName!=null&&userName.length()>12){
            // cut long names without splitting an emoji that crosses index 12
            List<MomentMediaHelper.EmojiRange> emojiRanges= MomentMediaHelper.splitEmojiRanges(userName);
            int cutIndex = 12;
            for(int i=0;i<emojiRanges.size();++i){
                MomentMediaHelper.EmojiRange emojiRange = emojiRanges.get(i);
                // For example, with an emoji at start 11 and length 2, the name is cut at 11 and
                // shows eleven characters plus "..." rather than twelve.
                if(emojiRange.start<12&&(emojiRange.start+emojiRange.length)>12){
                    cutIndex=emojiRange.start;
                    break;
                }
            }
            userName = userName.substring(0,cutIndex)+"...";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(buildClickableText(userName, dm.getUid() + ""));
        // The reply part is added only when a target name was produced. A nonzero toUid whose
        // display name comes back empty or null shows no reply.
        if (!TextUtils.isEmpty(toUserName)) {
            spannableStringBuilder.append(" " + LocaleController.getString("Reply", R.string.Reply)
                    + " ");
            spannableStringBuilder.append(buildClickableText(toUserName, dm.getToUid() + ""));
        }

        spannableStringBuilder.append(": ");

        String content = dm.getContent();
        if (Emoji.isEmojiLoading()) {
            commentContentTv.setTag("emoji");
        }
        commentContentTv.setHasEmoji(true);
        // The body is parsed separately, and its emoji are replaced with images sized from this
        // view's font metrics at 14dp before it is appended to the prefix.
        SpannableStringBuilder contentBuilder = EmojiParser.parse(content, null);
        Emoji.replaceEmoji(contentBuilder, commentContentTv.getPaint().getFontMetricsInt(),
                AndroidUtilities.dp(14.0F), false);
        spannableStringBuilder.append(contentBuilder);

        commentContentTv.setText(spannableStringBuilder);
        // Each row gets a new handler, using the gray for both colors, that records whether a
        // touch hit a name span so the row click can be skipped.
        commentContentTv.setMovementMethod(handler);
        commentContentTv.resetAnimation();
        // The listener sits on the whole inflated row rather than just the text, so taps anywhere
        // within the row's bounds count.
        inflate.setOnClickListener(v -> onCommentClick(handler, position, v));
        return inflate;

    }

    /**
     * Forwards the tap only when the handler reports the click was not taken by a link and a
     * listener is set.
     */
    private void onCommentClick(LinkMovementHandler handler, int position, View v) {
        if (handler.shouldPassClick()) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    @NonNull
    private SpannableString buildClickableText(final String content, final String userId) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ClickableSpanListener(linkColor) {
            @Override
            public void onClick(View widget) {
                if (userNameClickListener != null) {
                    userNameClickListener.onUserNameClick(userId);
                }
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public List<CommentDM> getComments() {
        return comments;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    protected void initColors() {
        // Links use the theme color under the key location_momentLocationCancle, and highlights
        // use a fixed light gray.
        linkColor = Theme.getColor("location_momentLocationCancle");
        highlightColor = 0xffd6d6d6;
    }

    /**
     * Drops every row and inflates one per comment in order, so child i shows comments.get(i). A
     * null or empty list leaves no rows.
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
     * Stores the new list at once, then collapses the child at position: it hides the child,
     * shrinks its layout height from its height plus vertical margins to 0 over 300 ms, and
     * rebuilds all rows when the animation ends. For example, a 90 px row with 5 px margins
     * animates from 100 to 0. A null or empty list returns before any animation and leaves the old
     * rows. The position must name an existing child.
     */
    public void updateComments(List<CommentDM> comments, int position) {
        this.comments = comments;
        if (comments == null || comments.size() == 0) {
            return;
        }
        final View child = getChildAt(position);
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) child
                .getLayoutParams();
        final int height = child.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        child.setVisibility(INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                // As the value runs from 0 to height, the row's height goes from full to 0, and
                // requestLayout moves the rows below it up.
                child.getLayoutParams().height = height - curValue;
                requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The rebuild replaces the collapsed row with rows from the new list.
                refreshViews();
            }
        });
    }

    /**
     * Sets the shared theme key that createItemView reads for body text, then rebuilds so the rows
     * pick it up.
     */
    public void setCommentContentColor(int color) {
        Theme.setColor("moment_commentContentColor", color, false);
        refreshViews();
    }
    /**
     * Writes the moment_dateTextColor theme key, then rebuilds all rows.
     */
    public void setDateTextColor(int color) {
        Theme.setColor("moment_dateTextColor", color, false);
        refreshViews();
    }
    public void setComments(List<CommentDM> comments) {
        // Null becomes an empty list, which gives a view with no rows.
        this.comments = comments == null ? new ArrayList<>() : comments;
        refreshViews();
    }
    /**
     * A span's color is fixed when the span is built, so the rows are rebuilt to use the new link
     * color.
     */
    public void setLinkColor(int color) {
        this.linkColor = color;
        refreshViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setUserAvatarClickListener(OnUserAvatarClickListener userAvatarClickListener) {
        this.userAvatarClickListener = userAvatarClickListener;
    }

    public void setUserNameClickListener(OnUserNameClickListener userNameClickListener) {
        this.userNameClickListener = userNameClickListener;
    }
}
