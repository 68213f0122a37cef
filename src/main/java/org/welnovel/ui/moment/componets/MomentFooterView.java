/*
 * Shows one moment's text, clipped to two lines, above a 44dp bar. On the left of the bar are a
 * like control (a Lottie animation plus a label) and a comment label; on the right are the like
 * and comment counts. bind stores the moment, draws its like state without animation, counts its
 * text comments and wires the like control to that moment. A like click either sends an upvote
 * through MomentsProtoController or takes back an existing one, then posts a momentOperation
 * notification and animates the like state. Taps on the comment label or on the right-hand count
 * area are passed on to the JumpToDetailListener.
 */
package org.welnovel.ui.moment.componets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import kotlin.Unit;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.view.NumberTextView;

/**
 * Built entirely in code. bind must run before the like control responds to clicks, because its
 * click listener is only set there.
 */
@SuppressLint("DefaultLocale")
public class MomentFooterView extends LinearLayout {
    private Context context;
    /**
     * Account index read once when the view is created. Every controller and notification call in
     * this view uses it, so a later account switch does not affect an existing view.
     */
    private int currentAccount  = UserConfig.selectedAccount;

    private TextView contentText;
    private LinearLayout likeLayout;
    private LottieAnimationView likeAnimation;
    private TextView likeText;
    private TextView commentText;
    private TextView extraText;

    private LinearLayout actionLayout;
    private NumberTextView likeCount;
    private NumberTextView shareCount;
    private NumberTextView commentCount;

    /**
     * True only when the theme name is exactly "Dark". It picks the night or day Lottie asset in
     * initViews.
     */
    private boolean isDarkTheme;

    private JumpToDetailListener jumpListener;

    /**
     * Moment most recently passed to bind. The upvote success callback compares against it by
     * reference, so a result for an earlier moment does not animate this view after it has been
     * rebound.
     */
    private MomentDM boundMoment;

    /**
     * 数量格式化
     * @param count             : 需要格式化的数量
     * */
    private String formatCount(int count) {
        String countText = count + "";
        if (count == 0) {
            countText = " ";
        }
        if (count >= 10000) {
            // Integer division drops the last three digits before dividing by ten. So 12345 gives
            // 12, then 1.2f, shown as "1.2w", and 10000 gives "1.0w". Counts from 1 to 9999 pass
            // through as plain digits, and zero becomes a single space so the count slot shows
            // nothing.
            float c10w = (count) / 1000 * 1.0f/10;
            countText = c10w +  "w";
        }
        return countText;
    }

    public MomentFooterView(Context context) {
        super(context);
        this.context = context;
        isDarkTheme = AppConfig.INSTANCE.getThemeName().equals("Dark");

        initViews();
    }

    private void initViews(){
        setOrientation(VERTICAL);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(VERTICAL);

        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setTextColor(Theme.getColor(Theme.key_moment_footerText));
        contentText.setMaxLines(2);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        containerLayout.addView(contentText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3, 3, 3, 3));

        addView(containerLayout,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_moment_footerBackground));
        addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,44));

        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(HORIZONTAL);
        frameLayout.addView(footerLayout,LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,44, Gravity.LEFT));

        likeLayout = new LinearLayout(context);
        likeLayout.setOrientation(HORIZONTAL);
        footerLayout.addView(likeLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0, 0));
        likeAnimation = new LottieAnimationView(context);
        // The asset is parsed synchronously on the calling thread. If loading throws or yields no
        // composition, likeAnimation has nothing to play and the like control shows only its
        // label.
        try {
            String lottie = isDarkTheme ? "json/anim/zan_night.json" : "json/anim/zan_day.json";
            LottieComposition compostition = LottieCompositionFactory.fromAssetSync(getContext(), lottie).getValue();
            if (compostition != null) {
                likeAnimation.setComposition(compostition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        likeLayout.addView(likeAnimation, LayoutHelper.createLinear(20,20,Gravity.CENTER_VERTICAL));

        likeText = new TextView(context);
        likeText.setTextSize(12);
        likeText.setText(LocaleController.getString("like",  R.string.like));
        likeText.setTextColor(Theme.getColor(Theme.key_moment_footerText));

        likeLayout.addView(likeText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0,0,0,0));

        commentText = new TextView(context);
        commentText.setTextSize(12);
        commentText.setText(LocaleController.getString("comment",  R.string.comment));
        commentText.setTextColor(Theme.getColor(Theme.key_moment_footerText));
        Drawable commentDrawable = ContextCompat.getDrawable(context, R.drawable.btn_pinglun);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to the
        // intrinsic size first. A drawable fresh from resources has empty bounds and would not
        // appear.
        commentDrawable.setBounds(0, 0, commentDrawable.getIntrinsicWidth(), commentDrawable.getIntrinsicHeight());
        commentText.setCompoundDrawables(commentDrawable, null, null, null);
        commentText.setCompoundDrawablePadding(8);
        commentText.setGravity(Gravity.CENTER_VERTICAL);
        // The comment label and the right-hand actionLayout both only call the jump listener;
        // neither changes any state in this view.
        commentText.setOnClickListener(this::onCommentClick);
        footerLayout.addView(commentText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0, 0));

        actionLayout = new LinearLayout(context);
        actionLayout.setOrientation(HORIZONTAL);
        actionLayout.setOnClickListener(this::onActionClick);

        // actionLayout is pinned to the right of the same FrameLayout that holds footerLayout on
        // the left, so the two groups share the 44dp bar without weights.
        frameLayout.addView(actionLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT, 0, 0, 10, 0));

        LinearLayout likeCountLayout = new LinearLayout(context);
        likeCountLayout.setOrientation(HORIZONTAL);
        actionLayout.addView(likeCountLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView likeImageView = new ImageView(context);
        // This icon never changes. The liked state is shown only by likeAnimation, and the number
        // only by likeCount.
        likeImageView.setImageResource(R.drawable.btn_zan_unselect);
        likeCountLayout.addView(likeImageView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        likeCount = new NumberTextView(context);
        likeCount.setNumberTextSize(12);
        likeCount.setNumberTextColor(Theme.getColor(Theme.key_moment_footerText));
        likeCountLayout.addView(likeCount, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0,0,0));

        LinearLayout commentCountLayout = new LinearLayout(context);
        commentCountLayout.setOrientation(HORIZONTAL);
        actionLayout.addView(commentCountLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 10,0,0,0));

        ImageView commentImageView = new ImageView(context);
        commentImageView.setImageResource(R.drawable.btn_pinglun);
        commentCountLayout.addView(commentImageView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        commentCount = new NumberTextView(context);
        commentCount.setNumberTextSize(12);
        commentCount.setNumberTextColor(Theme.getColor(Theme.key_moment_footerText));
        commentCountLayout.addView(commentCount, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0,0,0));


    }
    /**
     * Does nothing until setJumpToDetailListener has been called; the same holds for
     * onActionClick.
     */
    private void onCommentClick(View v){
        if(jumpListener!=null)
            jumpListener.onJumpToDetail();
    }
    private void onActionClick(View v){
        if(jumpListener!=null)
            jumpListener.onJumpToDetail();
    }


    /**
     * 点赞成功
     * */
    private Unit onUpvoteSuccess(MomentDM momentDM, CommentDM commentDM) {
        // Posts momentOperation with 0 and the new comment before applying the vote through the
        // controller. The same notification is posted on failure, so listeners receive it either
        // way.
        NotificationCenter.getInstance(currentAccount).postNotificationName(
                NotificationCenter.momentOperation,
                0,
                commentDM);
        MomentsProtoController.Companion.getInstance(currentAccount).applyVote(momentDM,commentDM);
        // Reference check: bind may have replaced boundMoment while the request was pending, and
        // the animation must only play for the moment currently shown.
        if (momentDM == boundMoment) {
            updateLikeState(momentDM,true);
        }
        return null;
    }

    /**
     * 点赞失败
     * */
    private Unit onUpvoteError(CommentDM commentDM) {
        // Failure leaves the like animation and count as they were; it only posts the notification
        // with the comment.
        NotificationCenter.getInstance(currentAccount).postNotificationName(
                NotificationCenter.momentOperation,
                0,
                commentDM);
        return null;
    }

    /**
     * 点赞出现其他异常
     * */
    private static Unit ignoreException(Exception e) {
        return null;
    }

    /**
     * 取消点赞成功
     * */
    private static Unit noop() {
        return null;
    }

    /**
     * 点结束时候的返回失败
     * */
    private static Unit ignoreFailure(Exception e) {
        return null;
    }

    /**
     * 用户主动点赞
     * */
    private void onLikeClick(MomentDM momentDM, View view) {
        // If the moment is not yet upvoted, this sends a comment of type 1 and leaves the UI
        // change to the success callback. If it is already upvoted, the change is drawn at once
        // without waiting for any result.
        if (!momentDM.isUpvote()) {
            MomentsProtoController.Companion.getInstance(currentAccount).sendComment(momentDM,
                    1,
                    (commentDM)->onUpvoteSuccess(momentDM, commentDM),
                    (commentDM)->onUpvoteError(commentDM),
                    (e)->ignoreException(e),
                    false);
        } else {
            // When this returns null, nothing is posted, no task is retried and the like state is
            // left as drawn.
            CommentDM commentDM = MomentsProtoController.Companion.getInstance(currentAccount).takeOwnAddComment(momentDM);
            if (commentDM != null) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(
                        NotificationCenter.momentOperation,
                        1,
                        momentDM.getMid());
                // Passes the value 2 together with the comment's aid and taskId. Both callbacks
                // discard what they receive.
                MomentsProtoController.Companion.getInstance(currentAccount).retryTask(
                        momentDM.getMid(),
                        commentDM.getAid(),
                        momentDM.getUid(),
                        2,
                        commentDM.getTaskId(),
                        ()->noop(),
                        (e) -> ignoreFailure(e));
                // Animates immediately rather than after retryTask finishes. The direction follows
                // momentDM.isUpvote() as it reads at this point.
                updateLikeState(momentDM,true);
            }
        }
    }

    /**
     * 更新评论数量
     * */
    private void updateCommentCount(MomentDM momentDM){
        // Counts only getTextComments(), passed through formatCount: zero comments shows blank,
        // and 10000 or more uses the w form.
        commentCount.setNumber(formatCount(momentDM.getTextComments().size()), false, false);
    }

    /**
     * 更新点赞状态
     * */
    private void updateLikeState(MomentDM momentDM, boolean withAnimate){
        // A playback still running from an earlier click or bind is cancelled first, so the new
        // speed or progress starts from a stopped state.
        if (likeAnimation.isAnimating()) {
            likeAnimation.cancelAnimation();
        }
        if(withAnimate){
            // Speed 1 plays forward into the liked end frame, and speed -1 plays backward to the
            // start, so one asset serves both like and unlike. Without animation the progress
            // jumps straight to the matching end frame.
            likeAnimation.setSpeed(momentDM.isUpvote() ? 1 : -1);
            likeAnimation.playAnimation();
        }else {
            likeAnimation.setProgress(momentDM.isUpvote() ? 1 : 0);
        }
        // The count comes from upvoteList().size(). The animate flag follows withAnimate, and the
        // last argument is true exactly when the moment is not upvoted.
        likeCount.setNumber(formatCount(momentDM.upvoteList().size()),withAnimate, !momentDM.isUpvote());

    }

    public void setJumpToDetailListener(JumpToDetailListener jumpToDetailListener){
        this.jumpListener = jumpToDetailListener;
    }
    /**
     * Can be called again for another moment. The like click listener is replaced with one that
     * captures the new moment, and any running animation is cancelled inside updateLikeState.
     */
    public void bind(MomentDM momentDM){

            boundMoment = momentDM;
            updateLikeState(momentDM,false);
            likeLayout.setOnClickListener((v)->onLikeClick(momentDM,v));
            updateCommentCount(momentDM);
            contentText.setText(momentDM.getText());
    }


    public interface JumpToDetailListener{
        void onJumpToDetail();
    }
}
