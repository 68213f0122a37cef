/*
 * A list row that shows who reacted to a moment: an avatar, a name, a date, and either a comment
 * text or a like or dislike icon. On the right it shows one preview at a time: a thumbnail that
 * MomentsProtoController downloads, a video placeholder with a play overlay, a shortened text
 * snippet, or an audio icon. Each right-hand setter sets the visibility of all four right views,
 * so the last setter called decides which preview shows. Thumbnail downloads are keyed by the
 * right image view's tag, so a result that arrives after the row was rebound is dropped.
 */
package org.welnovel.ui.moment.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;

import kotlin.Unit;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.componets.EmojiTextView;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

public class MomentOpinionCell extends FrameLayout {
    private TextView dateView;

    private BackupImageView headView;

    private BackupImageView rightImageView;

    private EmojiTextView rightContentView;

    private EmojiTextView nameView;

    private EmojiTextView commentView;

    private View dividerView;

    private ImageView playView;

    private ImageView likeView;

    private ImageView audioView;

    private StaticLayout textLayout;

    private ClickDelegate clickDelegate;

    private Rect hitRect = new Rect();

    public MomentOpinionCell(@NonNull Context context) {
        super(context);
        // Turning off willNotDraw lets this view draw itself. Blocking descendant focus keeps the
        // inflated children from taking focus, so the row itself gets focus.
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root adds the layout's children straight into this
        // FrameLayout, so every later findViewById searches this cell.
        View view = LayoutInflater.from(context).inflate(R.layout.opinion_msg_item,
                this);
        headView = view.findViewById(R.id.head);
        headView.setRoundRadius(AndroidUtilities.dp(20));
        playView = view.findViewById(R.id.rightplayview);
        audioView = view.findViewById(R.id.msg_audioview);
        rightImageView = view.findViewById(R.id.rightImage);
        // A default picture shows until one of the right-hand setters replaces it.
        rightImageView.setImageResource2(R.drawable.img_momentdefault);
        rightContentView = view.findViewById(R.id.rightContent);
        nameView = view.findViewById(R.id.name);
        commentView = view.findViewById(R.id.comment);
        likeView = view.findViewById(R.id.like);
        dateView = view.findViewById(R.id.date);
        dividerView = view.findViewById(R.id.divider);
        nameView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        rightContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        dateView.setTextColor(Theme.getColor("actionBarDefaultSubtitle"));
        dividerView.setBackgroundColor(Theme.getColor("divider"));
    }

    public BackupImageView getAvatarView() {
        return headView;
    }

    public BackupImageView getRightImageView() {
        return rightImageView;
    }

    public void showAudioOnly() {
        rightImageView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        rightContentView.setVisibility(View.GONE);
        audioView.setVisibility(View.VISIBLE);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so hitRect must be kept in screen coordinates for
        // this test to match. A touch inside it is consumed here and never reaches the default
        // FrameLayout handling.
        float x = event.getRawX();
        float y = event.getRawY();
        if (hitRect.contains((int) x, (int) y)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setClickDelegate(ClickDelegate clickDelegate) {
        this.clickDelegate = clickDelegate;
    }

    public void setCommentSpannable(SpannableString spannableString) {
        likeView.setVisibility(View.GONE);
        // The comment colour comes from Theme.commentColorKey, while setCommentText uses the
        // contactNameText colour.
        commentView.setTextColor(Theme.getColor(Theme.commentColorKey));
        commentView.setVisibility(View.VISIBLE);
        commentView.setText(spannableString);
    }

    /**
     * A 6dp corner radius is used for game previews and square corners otherwise. When the key or
     * the name is empty, nothing is downloaded and the view keeps whatever image and tag it
     * already had.
     */
    public void setRightFile(String thumbnailFileKey,String name,boolean game){
        rightContentView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.VISIBLE);

        MomentFileDM iamge = new MomentFileDM();
        iamge.setThumbnailFileKey(thumbnailFileKey);
        iamge.setType(1);
        iamge.setFileName(name);

        rightImageView.setRoundRadius(game?AndroidUtilities.dp(6):0);
        if (!TextUtils.isEmpty(thumbnailFileKey) && !TextUtils.isEmpty(name)){
            // The tag holds the key that is currently requested. Binding the same key twice skips
            // a second download and does not reset the image to the placeholder.
            if(!thumbnailFileKey.equals(rightImageView.getTag())){
                rightImageView.setTag(thumbnailFileKey);
                rightImageView.setImageResource2(R.drawable.img_url_empty);
                // The success callback checks the tag again. If the row was rebound to another
                // key, or the tag was cleared by setVideoPlaceholder or setImageUrl, the file is
                // ignored. Errors are only logged, and progress is ignored.
                MomentsProtoController.Companion
                        .getInstance(UserConfig.selectedAccount)
                        .downloadFile(
                                iamge,
                                file -> thumbnailFileKey.equals(rightImageView.getTag()) ? setDownloadedImage(file) : null,
                                error -> logImageError(error),
                                progress ->ignoreProgress(progress),
                                1,
                                game);

            }
        }

    }

    /**
     * The download callbacks must return Kotlin Unit, so these Java helpers return null to satisfy
     * that signature.
     */
    private static Unit ignoreProgress(Float progress) {
        return null;
    }

    private Unit setDownloadedImage( File targetFile) {
        // "150_150" is the size filter passed to the image loader, the same one used by
        // setUploadedImage and setImageUrl.
        rightImageView.setImagePath(targetFile.getPath(), "150_150", null);
        return null;
    }

    private static Unit logImageError(Throwable error) {
        FileLog.o("msg imgae err" + error.getMessage());
        return null;
    }

    public void setText(String text) {
        CharSequence emojiText = SpannableString.valueOf(text);
        // Emoji are turned into 14dp image spans before measuring, so they count toward the width
        // that ellipsize allows.
        emojiText = Emoji.replaceEmoji(
                emojiText,
                Theme.textPaint.getFontMetricsInt(),
                AndroidUtilities.dp(14),
                false);

        TextPaint textPaint = new TextPaint();

        textPaint.setTextSize(AndroidUtilities.dp(10));

        textPaint.setColor(Color.parseColor("#666666"));

        float widthText = AndroidUtilities.dp(48);

        int maxLine=3;

        // The first ellipsize width is three lines' worth of the 48dp column, about 144dp. This is
        // only an estimate, because word wrapping can waste space at the end of each line.
        float width = widthText * maxLine;

        // TextUtils.ellipsize measures the text as if it were one line and cuts it to this width
        // with a trailing ellipsis. StaticLayout then wraps the result at 48dp to count the real
        // lines.
        CharSequence string = TextUtils.ellipsize(emojiText,textPaint,(float) width, TextUtils.TruncateAt.END);

        StaticLayout layout = new StaticLayout(string,textPaint,AndroidUtilities.dp(48),Layout.Alignment.ALIGN_NORMAL,1.0f, 0.0f,false);

        // shrink the ellipsize width until the text fits into the line limit
        while(layout.getLineCount()> maxLine){
            // The width here is in pixels, so each pass removes 20px. For example, at density 2
            // the column is 96px and the first width is 288px. If that gives four lines, the loop
            // tries 268px, then 248px, and so on, until at most three lines remain.
            width -= 20;
            CharSequence ellipsize = TextUtils.ellipsize(emojiText,textPaint,(float) width, TextUtils.TruncateAt.END);
            layout = new StaticLayout(ellipsize,textPaint,AndroidUtilities.dp(48),Layout.Alignment.ALIGN_NORMAL,1.0f, 0.0f,false);
        }

        // The prebuilt layout is handed to the EmojiTextView, so the three-line limit comes from
        // this loop and not from the view's own attributes.
        rightContentView.setTextLayout(layout);
        rightContentView.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
    }

    public void setLikeState(boolean isLike){
        commentView.setVisibility(View.GONE);
        likeView.setVisibility(View.VISIBLE);
        // true shows the zan icon and false shows the cai icon. Both replace any comment text on
        // the row.
        if(isLike){
            likeView.setImageResource(R.drawable.btn_zan_unselect);
        }else{
            likeView.setImageResource(R.drawable.btn_cai_unselect);
        }

    }

    /** A video with no preview: the placeholder image with the play overlay. */
    public void setVideoPlaceholder() {
        rightContentView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
        // Clearing the tag makes any setRightFile download still running for this row fail its key
        // check, so it will not replace the placeholder.
        rightImageView.setTag(null);
        rightImageView.setImageResource2(R.drawable.img_url_empty);
    }

    public void setImageUrl(String url) {
        // Clearing the tag also drops any pending setRightFile result. Only the image changes
        // here; which right-hand view is visible is left as the earlier setter made it.
        rightImageView.setTag(null);
        rightImageView.setImagePath(url, "150_150", null);
    }

    public void setUser(TLRPC.User user) {
        TLRPC.FileLocation photo = null;
        // If the user or the photo is null, the photo location stays null and the AvatarDrawable
        // serves as the picture.
        if (user != null && user.photo != null) {
            photo = user.photo.photo_small;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, false);
        headView.setImageWithThumb(photo, "50_50", avatarDrawable);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Unlike setRightFile, this downloads by the full file key with no tag check, so the loaded
     * file is applied whenever it arrives. Errors are dropped without logging. The play overlay
     * stays visible over the result.
     */
    public void setMomentFile(String fileKey,String fileName) {
        rightImageView.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
        rightContentView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        rightImageView.setTag(null);
        MomentFileDM iamge = new MomentFileDM();
        iamge.setFileKey(fileKey);
        iamge.setFileName(fileName);
        iamge.setType(1);
        MomentsProtoController.Companion
                .getInstance(UserConfig.selectedAccount)
                .downloadFile(
                        iamge,
                        file -> setUploadedImage(file),
                        error -> ignoreError(error));
    }

    private static Unit ignoreError(Throwable error) {
        return null;
    }

    private Unit setUploadedImage(File targetFile) {
        rightImageView.setImagePath(targetFile.getPath(), "150_150", null);
        return null;
    }

    public void setCommentText(CharSequence text) {
        likeView.setVisibility(View.GONE);
        commentView.setVisibility(View.VISIBLE);
        commentView.setTextColor(Theme.getColor("contactNameText"));
        commentView.setText(text);
    }


    public interface ClickDelegate {
        void onClick();
    }

}
