/*
 * Shows a single moment in a RecyclerView with a comment bar at the bottom, and keeps the item or
 * comment being answered scrolled above the keyboard. onFragmentCreate registers notification
 * observers and requests the moment. onMomentLoaded then fills the one-element moments list, which
 * the adapter shares. createView builds a keyboard-aware layout holding the list, comment bar and
 * action bar, registers a global-layout listener that re-measures the keyboard, and sets up an
 * ImageWatcher whose loader downloads files. The current comment target lives in commentConfig:
 * showCommentBox and the focus and send paths set it, and scrollToComment, the two scroll
 * computations and onSendPressed read it.
 */
package org.welnovel.ui.moment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gen.mh.webapp_extensions.fragments.JsonParser2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.KeyboardAwareLayout;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.CommentBarView;
import org.welnovel.ui.moment.componets.CommentListView;
import org.welnovel.ui.moment.cells.MomentItemView;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.messenger.imagewatcher.ImageWatcher;
import org.welnovel.ui.moment.messenger.video.VideoPlayerManager;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.viewholder.MomentAdapter;

public class MomentDetailActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final String TAG = "MomsDetailActivity";
    /**
     * Target of the comment being typed: position indexes moments, and for replies commentPosition
     * indexes that moment's text comments. Null means no target; several paths then create a
     * PUBLIC target at position 0.
     */
    private CommentConfig commentConfig;
    /**
     * keyboardHeight, rootHeight and commentViewHeight are pixel values written by
     * computeReplyScroll and onKeyboardLayoutChanged and read by computeCommentScroll. itemHeight
     * and replyOffset are written by scrollToComment.
     */
    private int keyboardHeight;
    private int rootHeight;
    private int commentViewHeight;
    private int itemHeight;
    private int replyOffset;
    private LinearLayoutManager layoutManager;
    private MomentAdapter adapter;
    /**
     * The adapter is given this same list object. onMomentLoaded clears it and adds the single
     * loaded moment, and every notification handler reads index 0.
     */
    private ArrayList<MomentDM> moments = new ArrayList<>();
    private long userId;
    private RecyclerView recyclerView;
    private CommentBarView commentView;

    private ImageWatcher imageWatcher;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    public MomentDetailActivity(Bundle args) {
        super(args);
    }

    /**
     * Measures the keyboard again from the visible window frame and caches the heights it used. It
     * returns the top offset that puts the target row's bottom 10dp above the comment bar, action
     * bar and emoji padding. Example: root 2000, item 400, keyboard 800, emoji 0, bar 120, action
     * bar 150, dp(10)=30 gives 500. A reply with replyOffset 100 gives 600, so the chosen comment
     * lines up instead of the row's bottom.
     */
    private int computeReplyScroll(CommentConfig commentConfig) {
        if (commentConfig == null) return 0;
        boolean isReplyType = commentConfig.commentType == CommentConfig.CommentType.REPLY;
        Rect r = new Rect();
        fragmentView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = AndroidUtilities.statusBarHeight;//状态栏高度
        int screenHeight = fragmentView.getRootView().getHeight();
        // Pinning the top to the status bar height fixes the visible height at r.bottom minus that
        // height. For example, screen 2000, r.bottom 1200 and status bar 60 give 2000 - 1140 =
        // 860.
        if (r.top != statusBarHeight) {
            r.top = statusBarHeight;
        }
        //最终得到键盘高度
        keyboardHeight = screenHeight - (r.bottom - r.top);
        rootHeight = screenHeight;
        commentViewHeight = commentView.getHeight();
        int listviewOffset = (rootHeight - itemHeight - keyboardHeight - commentView.getEmojiPadding() - commentViewHeight - ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(10));
        return isReplyType ? listviewOffset + replyOffset : listviewOffset;
    }

    /**
     * Uses the same formula as computeReplyScroll but reads the cached values without measuring
     * again, and subtracts no emoji padding. onKeyboardLayoutChanged calls it right after
     * refreshing those caches; the numbers from the example above give 500.
     */
    private int computeCommentScroll(CommentConfig commentConfig) {
        if (commentConfig == null) return 0;
        boolean isReplyType = commentConfig.commentType == CommentConfig.CommentType.REPLY;
        int data = (rootHeight - itemHeight - keyboardHeight - commentViewHeight - ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(10));
        return isReplyType ? data + replyOffset : data;
    }

    /**
     * Loader for the ImageWatcher. The url string is JSON for a MomentFileDM, which is downloaded.
     * Success decodes and delivers a bitmap through ImageLoadCallback, failure reports through
     * ImageLoadErrorCallback, and ScaleCallback ignores its Float.
     */
    private void loadPreviewImage(Context context, String url, final ImageWatcher.ImageWatcherLoadCallback imageWatcherLoadCallback) {
        // Reported before the download starts, so "started" always comes before success or
        // failure.
        imageWatcherLoadCallback.onLoadStarted(null);
        MomentFileDM fileBean = new Gson().fromJson(url, MomentFileDM.class);
        getMomentsController().downloadFile(fileBean, new ImageLoadCallback(this,imageWatcherLoadCallback),new ImageLoadErrorCallback(this,imageWatcherLoadCallback),new ScaleCallback(this), 0);

    }

    /**
     * Handed to showMomentFileMenu by openMediaFile as its completion callback.
     */
    private void closeImageWatcher() {
        imageWatcher.dismiss();
    }

    /**
     * Picture-click handler for the ImageWatcher. It parses the same JSON url as loadPreviewImage,
     * here with JsonParser2, and opens the file menu for that file.
     */
    private void openMediaFile(Context context, ImageView view, String url, int page) {
        MomentFileDM fileBean = (MomentFileDM) JsonParser2.fromJson(url, MomentFileDM.class);
        MomentMediaHelper.getInstance().showMomentFileMenu(fileBean, context, MomentDetailActivity.this,this::closeImageWatcher);
    }

    /**
     * Only runs when focus arrives with no target, so a pending reply target is kept. The 0 passed
     * is View.VISIBLE, so showCommentBox also opens the keyboard.
     */
    private void onCommentFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && commentConfig == null) {
            commentConfig = new CommentConfig();
            commentConfig.position = 0;
            commentConfig.commentType = CommentConfig.CommentType.PUBLIC;
            showCommentBox(0, commentConfig);
        }
    }

    /**
     * The parameter shadows the field, which is why the list is reached through this.moments. The
     * adapter and comment bar are null until createView builds them, hence the null checks. A
     * moment whose mid is 0 hides the bar with INVISIBLE, which keeps its space in the layout.
     */
    private Unit onMomentLoaded(MomentDM moments) {
        userId = moments.getUid();
        this.moments.clear();
        this.moments.add(moments);
        if (moments.getMid() == 0) {
            if (this.commentView != null) this.commentView.setVisibility(View.INVISIBLE);
        }
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
       return null;
    }

    /**
     * Load failure callback: the error is dropped and moments keeps whatever it held.
     */
    private static Unit ignoreError(Throwable e){
        return null;
    }

    /**
     * Global-layout callback that acts only when the measured keyboard height changes. Voice
     * input, or an open emoji popup in emoji mode, returns before the cache is updated, so a later
     * pass still compares against the old height. Otherwise the new values are cached before they
     * are used.
     */
    private void onKeyboardLayoutChanged() {
        Rect r = new Rect();
        if (fragmentView == null)
            return;
        fragmentView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = AndroidUtilities.statusBarHeight;//状态栏高度
        int screenHeight = fragmentView.getRootView().getHeight();
        if (r.top != statusBarHeight) {
            r.top = statusBarHeight;
        }
        //最终得到键盘高度
        int keyboardHeight = screenHeight - (r.bottom - r.top);
        // Unchanged height returns early, so ordinary layout passes do not scroll the list again.
        if (keyboardHeight == this.keyboardHeight) {
            return;
        }
        if (commentView.getInputMode() == CommentBarView.MODE_VOICE) return;
        if (commentView.isPopupShowing() && commentView.getInputMode() == CommentBarView.MODE_EMOJI) return;
        this.keyboardHeight = keyboardHeight;
        this.rootHeight = screenHeight;
        this.commentViewHeight = commentView.getHeight();
        // Under 20dp the keyboard counts as hidden. showCommentBox(GONE, null) then drops the
        // target and closes the keyboard, so the next focus or send falls back to a public comment
        // at position 0.
        if (keyboardHeight < AndroidUtilities.dp(20)) {
            //说明此时键盘处于隐藏状态
            showCommentBox(View.GONE, null);
        } else {
            if (layoutManager != null && commentConfig != null) {
                layoutManager.scrollToPositionWithOffset(commentConfig.position, computeCommentScroll(commentConfig));
            }
        }
    }

    /**
     * Measures but does not scroll. It sets itemHeight from the target row and, for replies, sets
     * replyOffset to the distance from the chosen comment's bottom down to the row's bottom. The
     * row is looked up among attached children only, so if it is off screen itemHeight keeps its
     * previous value.
     */
    private void scrollToComment(CommentConfig config) {
        if (config == null) return;
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        // getChildAt takes an index among attached children, so the adapter position is shifted by
        // the first visible position. For example, position 3 with first visible 2 gives child 1.
        View selectCirclrView = layoutManager.getChildAt(config.position - firstItemPosition);
        if (selectCirclrView != null) {
            itemHeight = selectCirclrView.getHeight();
        }
        if (config.commentType == CommentConfig.CommentType.REPLY) {
            CommentListView commentListView = (CommentListView) selectCirclrView.findViewWithTag("commentListView");
            if (commentListView != null) {
                View selectCommentItemView = commentListView.getChildAt(config.commentPosition);
                if (selectCommentItemView != null) {
                    replyOffset = 0;
                    View parentView = null;
                    // Walks up from the comment to the row, adding at each level the gap between
                    // the child's bottom and its parent's height. For example, a comment ending at
                    // 200 in a list 260 tall adds 60, and a list ending at 460 in a row 500 tall
                    // adds 40, giving replyOffset 100.
                    do {
                        int subItemBottom = selectCommentItemView.getBottom();
                        parentView = (View) selectCommentItemView.getParent();
                        if (parentView != null) {
                            replyOffset += (parentView.getHeight() - subItemBottom);
                        }

                        selectCommentItemView = parentView;
                    } while (parentView != null && parentView != selectCirclrView);
                }
            }
        }
    }

    /**
     * The listener is kept in a field so onFragmentDestroy can remove this same instance.
     */
    private void registerLayoutListener() {
        layoutListener = this::onKeyboardLayoutChanged;
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Returns true only when nothing else takes the press. The adapter popup is dismissed first
     * without consuming it. Then the image watcher, the comment bar's popup and a playing video
     * are tried in that order, and each returns false when it acts.
     */
    @Override
    public boolean onBackPressed() {
        if(adapter!=null){
            adapter.dismissPopup();
        }

        if (!imageWatcher.handleBackPressed()) {

            if (commentView != null && commentView.isPopupShowing()) {
                commentView.hidePopup(true);
                return false;
            }

            if(VideoPlayerManager.getInstance().isPlaying()){
                VideoPlayerManager.getInstance().stopPlayback();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Restores adjust-resize, which onPause removes through onFragmentPause, and closes any
     * adapter popup still open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (commentView != null) {
            commentView.onResume();
        }
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
        if(adapter!=null){
            adapter.dismissPopup();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Each of the six observers added here is removed in onFragmentDestroy, so the two lists must
     * change together. mid is read as a long and uid as an int; absent keys give 0. Without
     * arguments nothing is loaded, moments stays empty, and onSendPressed ignores sends.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.momentCommentDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.momentCommentAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.momentDeleted);

        getNotificationCenter().addObserver(this, NotificationCenter.momentsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.stopMomentMedia);
        getNotificationCenter().addObserver(this, NotificationCenter.closeMomentDetail);

        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);


        if (arguments != null) {
            long id = arguments.getLong("mid");
            int uid = arguments.getInt("uid");
            getMomentsController().loadMomentDetail(uid, id, this::onMomentLoaded, MomentDetailActivity::ignoreError);
        }

        return true;
    }

    /**
     * Undoes what onFragmentCreate and createView registered, releases the shared AudioPlayer, and
     * drops the image watcher reference.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.momentCommentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentCommentAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.stopMomentMedia);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeMomentDetail);
        if (fragmentView != null && layoutListener != null) {
            fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        // remove audioplayer
        AudioPlayer.getInstance().release();

        imageWatcher=null;

    }

    /**
     * Pauses audio, unfocuses the comment field, and dismisses the adapter's popup window. It then
     * removes adjust-resize, which onResume requests again.
     */
    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.getInstance().pause();
        if(commentView!=null){
            commentView.onPause();
            commentView.setFieldFocused(false);
        }
        if(adapter!=null){
            if(adapter.popupWindow!=null){
                adapter.popupWindow.dismiss();
            }
        }
        onFragmentPause();

    }

    /**
     * Builds the layout first, then the list with an adapter over moments, then the comment bar,
     * and adds the action bar last. Listeners and the image watcher are wired after the views
     * exist, because onKeyboardLayoutChanged and the custom layout code dereference commentView
     * and actionBar.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View createView(final Context context) {

        actionBar.setAllowOverlayTitle(true);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("MomentDetail",R.string.MomentDetail));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarDefaultIcon), false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id==-1) {
                    finishFragment();
                }
            }
        });



        // Custom measure and layout. The list gets the height left after the action bar, the
        // comment bar and, while the keyboard is down, the emoji panel. The comment bar's popup
        // view is positioned against the bar.
        fragmentView = new KeyboardAwareLayout(context) {
             // Comment bar height, set in onMeasure and used to size the list.
             int commentHeight = 0;
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                return super.drawChild(canvas, child, drawingTime);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                final int count = getChildCount();

                // When the keyboard is 20dp or less and the app is not in multi-window, the emoji
                // panel's height becomes the bottom inset; otherwise the inset is 0. The centre
                // and bottom cases below subtract it.
                int paddingBottom = (getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow) ? commentView.getEmojiPadding() : 0;
                setBottomInset(paddingBottom);

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();

                    int childLeft;
                    int childTop;

                    int gravity = lp.gravity;
                    // -1 means no gravity was set, which is treated as top-left.
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.LEFT;
                    }

                    final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                    // Positions the child horizontally in the width r - l. For example, width 1080
                    // and a centred child of 200 with no margins give left 440.
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = r - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = lp.leftMargin;
                    }

                    switch (verticalGravity) {
                        // Top-gravity children other than the action bar start below the action
                        // bar while it is visible.
                        case Gravity.TOP:
                            childTop = lp.topMargin + getPaddingTop();
                            if (child != actionBar) {
                                if (actionBar.getVisibility() == VISIBLE) {
                                    childTop += actionBar.getMeasuredHeight();
                                }
                            }
                            break;
                        case Gravity.CENTER_VERTICAL:
                            // Centre and bottom alignment measure from the height minus the emoji
                            // inset. For example, b - t 2000, inset 600 and a bar of 120 with no
                            // margin give a bottom-aligned top of 1280.
                            childTop = ((b - paddingBottom - t) - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = ((b - paddingBottom - t) - height) - lp.bottomMargin;
                            break;
                        default:
                            childTop = lp.topMargin;
                            break;
                    }

                    // In multi-window the popup's bottom ends 1dp below the comment bar's top;
                    // otherwise the popup starts at the bar's bottom.
                    if (commentView.isPopupView(child)) {
                        if (AndroidUtilities.isInMultiwindow) {
                            childTop = commentView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1);
                        } else {
                            childTop = commentView.getBottom();
                        }
                    } else if (child != recyclerView) {
                        // Takes back the top padding added in the TOP case, so the action bar sits
                        // at its own top margin.
                        if (child == actionBar) {
                            childTop -= getPaddingTop();
                        }
                    }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
                notifyLayoutDone();
            }

            // The action bar and comment bar are measured first because the list height depends on
            // both. availableHeight is the height minus top padding, minus the visible action bar,
            // and minus the emoji panel while the keyboard is down outside multi-window.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                setMeasuredDimension(widthSize, heightSize);

                int availableHeight = heightSize - getPaddingTop();
                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();
                if (actionBar.getVisibility() == VISIBLE) {
                    availableHeight -= actionBarHeight;
                }

                if (getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow) {
                    availableHeight -= commentView.getEmojiPadding();
                }
                final int childCount = getChildCount();

                measureChildWithMargins(commentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                commentHeight = commentView.getMeasuredHeight();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE || child == commentView || child == actionBar) {
                        continue;
                    }
                    if (child == recyclerView) {
                        int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                        int h = AndroidUtilities.dp(10);//最小推出部分
                        // Here keyboardHeight is availableHeight minus the comment bar height.
                        int keyboardHeight = availableHeight - commentHeight;
                        // The list is exactly that height plus 2dp, or plus 50dp when the bar's
                        // top view shows, with 10dp as the floor. At dp(1)=3, available 1700 and
                        // bar 120 with no top view give 1586.
                        child.measure(contentWidthSpec, MeasureSpec.makeMeasureSpec(Math.max(h, AndroidUtilities.dp(commentView.isTopViewVisible() ? 2 + 48 : 2 + 0) + keyboardHeight), MeasureSpec.EXACTLY));

                    } else if (commentView.isPopupView(child)) {
                        // In multi-window the popup is the full height minus the comment bar and
                        // status bar, capped at 320dp on tablets. Otherwise it takes its
                        // layout-params height exactly.
                        if (AndroidUtilities.isInMultiwindow) {
                            if (AndroidUtilities.isTablet()) {
                                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320), (availableHeight - commentHeight + actionBarHeight) - AndroidUtilities.statusBarHeight + getPaddingTop()), MeasureSpec.EXACTLY));
                            } else {
                                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((availableHeight - commentHeight + actionBarHeight) - AndroidUtilities.statusBarHeight + getPaddingTop(), MeasureSpec.EXACTLY));
                            }
                        } else {
                            child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
                        }
                    } else {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }

                }
            }
        };
        ((KeyboardAwareLayout) fragmentView).addView(recyclerView = new RecyclerView(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView.setVerticalScrollBarEnabled(true);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the same moments list, so onMomentLoaded and the notification handlers
        // only need to notify it or the bound row.
        adapter = new MomentAdapter(context, moments, this);

        recyclerView.setAdapter(adapter);
        adapter.setDelegate(new MomentActionListener(this,context));


        // Added at index childCount - 1, which is 0 because only the list exists yet. The bar
        // therefore precedes the list in child order, and the action bar, added last, is drawn
        // above both.
        commentView = new CommentBarView(getParentActivity(), (KeyboardAwareLayout) fragmentView, null, false, null, null);
        commentView.setMaxLength(250);
        commentView.setAllowAttach(false);
        commentView.setHintText(LocaleController.getString("Comment",R.string.Comment));
        ((KeyboardAwareLayout) fragmentView).addView(commentView, ((KeyboardAwareLayout) fragmentView).getChildCount() - 1, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        commentView.setDelegate(new CommentBarView.CommentViewDelegate() {
            @Override
            public void onSizeChanged(int count) {

            }

            @Override
            public void onInputShown() {
                // When input appears, the target row is measured and then scrolled above the bar.
                // With no target, a public comment at position 0 is created first, as in
                // onCommentFocusChanged.
                if(layoutManager!=null&&commentConfig!=null){
                    scrollToComment(commentConfig);
                    layoutManager.scrollToPositionWithOffset(commentConfig.position,computeReplyScroll(commentConfig));
                }else{
                     if(layoutManager!=null&&commentConfig==null){
                         commentConfig = new CommentConfig();
                         commentConfig.position = 0;
                         commentConfig.commentType = CommentConfig.CommentType.PUBLIC;
                         scrollToComment(commentConfig);
                         layoutManager.scrollToPositionWithOffset(commentConfig.position,computeReplyScroll(commentConfig));
                     }
                }
            }

            @Override
            public void onSendPressed(CharSequence message, int isBig, int isMore) {
                // Empty text, or a screen with no loaded moment, sends nothing and leaves the
                // keyboard as it is.
                if (TextUtils.isEmpty(message)) {
                    return;
                }

                if (moments.size() == 0) return;

                // Without a target, the comment goes publicly on the first moment.
                if (commentConfig == null) {
                    commentConfig = new CommentConfig();
                    commentConfig.position = 0;
                    commentConfig.commentType = CommentConfig.CommentType.PUBLIC;
                }
                // Public comments pass 0 as the third argument, and replies pass the replied-to
                // comment's uid. Both comment callbacks post momentCommentAdded with the moment
                // id. didReceivedNotification replaces any comment with the same taskId, so a
                // second post for the same comment updates it instead of duplicating it.
                if (commentConfig.commentType == CommentConfig.CommentType.PUBLIC) {
                    MomentDM moment = moments.get(commentConfig.position);
                    getMomentsController().sendComment(moment, message.toString(), 0,
                            new Function1<CommentDM,   Unit>(){
                                @Override
                                public Unit invoke(CommentDM commentDM) {
                                    getNotificationCenter().postNotificationName(NotificationCenter.momentCommentAdded,moment.getMid(),commentDM);
                                    return null;
                                }
                            }, new Function1<CommentDM, Unit>() {
                                @Override
                                public Unit invoke(CommentDM commentDM) {
                                    getNotificationCenter().postNotificationName(NotificationCenter.momentCommentAdded,moment.getMid(),commentDM);
                                    return null;
                                }
                            }, new Function1<Exception, Unit>() {
                                @Override
                                public Unit invoke(Exception e) {
                                    return null;
                                }
                            }, false);

                } else if (commentConfig.commentType == CommentConfig.CommentType.REPLY) {
                    MomentDM moment = moments.get(commentConfig.position);
                    // commentPosition indexes getTextComments(), the list that scrollToComment's
                    // row shows, not getComments().
                    CommentDM comment = moment.getTextComments().get(commentConfig.commentPosition);
                    getMomentsController().sendComment(moment, message.toString(), comment.getUid(),
                            new Function1<CommentDM, Unit>() {
                                @Override
                                public Unit invoke(CommentDM commentDM) {
                                    getNotificationCenter().postNotificationName(NotificationCenter.momentCommentAdded,moment.getMid(),commentDM);
                                    return null;
                                }
                            }, new Function1<CommentDM, Unit>() {
                                @Override
                                public Unit invoke(CommentDM commentDM) {
                                    getNotificationCenter().postNotificationName(NotificationCenter.momentCommentAdded,moment.getMid(),commentDM);
                                    return null;
                                }
                            }, new Function1<Exception, Unit>() {
                                @Override
                                public Unit invoke(Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }, false);
                }

                // Keeps the target but closes the keyboard. The layout listener clears the target
                // once the measured keyboard height falls below 20dp.
                showCommentBox(View.GONE, commentConfig);
            }

            @Override
            public void onTextChanged(CharSequence text, boolean searchLinks) {

            }
        });

        ((KeyboardAwareLayout) fragmentView).addView(actionBar);

        registerLayoutListener();

        imageWatcher = ImageWatcher.Builder.with(getParentActivity())
                .setAnimationDuration(0)
                .setPlaceholder(R.drawable.nophotos) // 占位图资源
                .setLoader(this::loadPreviewImage) // 为需要用到预览功能的ImageWatcher设置一个图片加载器
                .build();

        // 为ImageWatcher设置图片点击事件
        imageWatcher.setOnPictureClickListener(
                (view, url, page) -> {
                   openMediaFile(context, view, url, page);
                });
        // Focusing the field with no target creates a public one and opens the keyboard.
        commentView.getMessageEditText().setOnFocusChangeListener(this::onCommentFocusChanged);
        return fragmentView;
    }

    /**
     * Removes the adjust-resize requested in onResume and onFragmentCreate, then lays the view out
     * again for the new mode.
     */
    private void onFragmentPause() {
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
        refreshWindowState();
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        // Only a finished open transition posts, with false; closing posts nothing.
        if (isOpen) {
            getNotificationCenter().postNotificationName(NotificationCenter.bottomTabsVisibilityChanged, false);
        }
    }

    //显示或隐藏键盘
    public void showCommentBox(int visibility, CommentConfig config) {
        // Null config clears the target. Any open popup is closed, and the bar is made visible
        // even when the keyboard is being hidden. For replies the hint becomes the reply format
        // with replyName. A visibility of VISIBLE (0) focuses the field and opens the keyboard,
        // GONE closes it, and any other value leaves the keyboard alone.
        this.commentConfig = config;
        if (commentView.isPopupShowing()) {
            commentView.hidePopup(false);
        }
        commentView.setVisibility(View.VISIBLE);
        scrollToComment(config);
        if(config!=null&&config.commentType == CommentConfig.CommentType.REPLY){
            commentView.setHintText(String.format(LocaleController.getString("Reply %s:",R.string.ReplayWho),config.replyName));
        }else{
            commentView.setHintText(LocaleController.getString("Comment",R.string.Comment));
        }
        if (View.VISIBLE == visibility) {
            commentView.requestInputFocus();
            commentView.openKeyboard();
        } else if (View.GONE == visibility) {
            commentView.closeKeyboard();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        if (id == NotificationCenter.momentCommentAdded) {
            // args[0] is the moment id and args[1] the CommentDM. Comments for any other moment
            // are ignored.
            if (moments.isEmpty() || ((Number) args[0]).longValue() != moments.get(0).getMid()) return;
            List<CommentDM> comment = moments.get(0).getComments();
            CommentDM dm = (CommentDM) args[1];
            // Removes the first comment with the same taskId and then appends dm, so a repeated
            // post for one send replaces the entry and moves it to the end.
            for (int i = 0; i < comment.size(); i++) {
                CommentDM c = comment.get(i);
                if (dm.getTaskId().equals(c.getTaskId())) {
                    comment.remove(c);
                    break;
                }
            }
            comment.add(dm);

            if (layoutManager != null) {
                // Only row 0 is refreshed, and only while its view is attached.
                MomentItemView cirType = (MomentItemView) layoutManager.findViewByPosition(0);
                if (cirType != null) {
                    cirType.updateCommentList();
                    cirType.refreshSupport();
                }
            }
        } else if (id == NotificationCenter.momentCommentDeleted) {

            // args[1] is the comment aid and args[2] its taskId; args[0] is not read here.
            long aid = (Long) args[1];
            String taskId = (String) args[2];

            int position = -1;
            if (moments.isEmpty()) return;
            MomentDM dm = moments.get(0);

            if (layoutManager != null) {
                MomentItemView cirType = (MomentItemView) layoutManager.findViewByPosition(0);
                if (cirType != null) {
                    // A match needs an equal non-zero aid or an equal taskId. The match is found
                    // in getTextComments() and removed from getComments(), and its text-list index
                    // goes to updateComments. Nothing is removed while row 0 is not attached.
                    List<CommentDM> comments = dm.getTextComments();
                    for (int j = 0; j < comments.size(); j++) {
                        CommentDM nl = comments.get(j);
                        if ((nl.getAid() == aid && nl.getAid() != 0) || nl.getTaskId().equals(taskId)) {
                            position = j;
                            dm.getComments().remove(nl);
                            break;
                        }
                    }
                    if (position != -1) {
                        cirType.commentListView.updateComments(dm.getTextComments(), position);
                        cirType.updateCommentList();
                        cirType.refreshSupport();
                    }
                }
            }
        } else if (id == NotificationCenter.momentDeleted) {
            // Any momentDeleted notification closes this screen; its arguments are not checked.
            finishFragment();
        } else if (id == NotificationCenter.stopMomentMedia) {
            VideoPlayerManager.getInstance().stopPlayback();
            AudioPlayer.getInstance().release();
        }else if(id == NotificationCenter.closeMomentDetail){
            finishFragment();
        }
    }

    /** Lays the screen out again for the window's changed resize mode. */
    private void refreshWindowState() {
        if (fragmentView != null) {
            fragmentView.requestLayout();
        }
    }

    /** The media viewer opened from this screen has closed: the rows are bound again. */
    void onMediaViewerClosed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
