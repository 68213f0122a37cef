/*
 * Shows the moments timeline: a RecyclerView fed by MomentAdapter2, where a moment at list index i
 * is notified at adapter position i + 2, position 0 is the cover and position 1 is redrawn for the
 * unread count. Loads go through MomentsProtoController, whose callbacks post NotificationCenter
 * events, and didReceivedNotification applies each change (moments, comments, votes, deletions,
 * cover, ads) to the shared moments list before notifying the adapter. Ad groups from AdManager
 * are kept in adMomentList and spliced into moments after every fifth entry. A bottom
 * CommentBarView, placed by the KeyboardAwareLayout built in createView, opens for a comment or a
 * reply and scrolls its item above the keyboard. Scroll position is saved in MomentMediaHelper so
 * the next instance can restore it.
 */
package org.welnovel.ui.moment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.welnovel.logstatistic.TimeLogger;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.Report;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.messenger.ad.AdManager;
import org.welnovel.messenger.ad.AdTimeline;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.config.MomentConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarClickListener;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.MomentPrefs;
import org.welnovel.ui.components.KeyboardAwareLayout;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.moment.cells.MomentHeaderCell;
import org.welnovel.ui.moment.cells.MomentItemView;
import org.welnovel.ui.moment.componets.CommentBarView;
import org.welnovel.ui.moment.componets.CommentListView;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.moment.messenger.MomentCacheManager;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.messenger.video.VideoPlayerManager;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.view.likeView.ColorEvaluatorHelper;
import org.welnovel.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout;
import org.welnovel.ui.moment.viewholder.AdCycleViewHolder2;
import org.welnovel.ui.moment.viewholder.MomentAdapter2;
import org.welnovel.ui.moment.viewholder.MomentViewHolder;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.nearby.view.OptionListView;
import org.welnovel.ui.userguidance.UserGuidance;

public class MomentFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Static, so its value is shared by all instances; it is set when a comment insert, delete,
     * like or dislike notification arrives.
     */
    public static long lastInteractionTime;
    private final int noPosition = -1;
    /**
     * The list the adapter shows, handed to it with setMoments after every change; it holds loaded
     * moments and merged ad entries, so an index here is an adapter position minus two.
     */
    private ArrayList<MomentDM> moments = new ArrayList<>();
    private ArrayList<MomentDM> pendingMoments = new ArrayList<>();
    private Context hostContext;
    private MomentAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * Pixel scroll of the cover, restored from MomentMediaHelper.sharedIndex; past 200dp the
     * action bar starts opaque.
     */
    private int scrollOffset = 0;
    private String headerUrl = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private DotCounterView dotCounterView;
    private AlertDialog2 progressDialog;
    CommentBarView commentBarView;
    /**
     * Window measurements shared by calcCommentOffset and onGlobalLayout;
     * calcCommentOffsetNoKeyboard reuses whatever they last stored.
     */
    private int keyboardHeight, commentBarHeight, rootHeight;
    /**
     * Both set by updateCommentScroll: the target item's height and, for replies, the distance
     * from the replied comment to the item's bottom.
     */
    private int itemHeight, replyOffset;
    /**
     * Target of the open comment bar (adapter position, type, reply details), or null when none;
     * assigned only in showCommentBar.
     */
    private CommentConfig commentConfig;
    private DefaultItemAnimator itemAnimator;
    /**
     * loadingMore blocks overlapping load-more requests; scrolling makes a fling close the bar
     * only once; usingCache makes the first ad merge after restoring from cache skip its adapter
     * refresh.
     */
    private boolean loadingMore, scrolling, usingCache;
    /**
     * Set only by the scroll-to-top notification; refreshMoments ignores calls made within 2000 ms
     * of it.
     */
    private long lastRefreshTime;
    /**
     * Ad entries built from the latest ad timeline, kept apart from moments so they can be taken
     * out again before new ads are merged.
     */
    private ArrayList<MomentDM> adMomentList;
    /**
     * Cleared when a load-more returns an empty page and set again by pull-to-refresh.
     */
    private boolean hasMore = true;
    private int coverHeight = AndroidUtilities.dp(340.0F);
    private int unreadCount;
    /**
     * Cached privacy settings; while null, updatePrivacy loads them before saving.
     */
    private SettingDM privacySetting;
    LinearLayoutManager layoutManager;
    /**
     * With lastMomentUid, the mid and uid of the last moment of the latest page, which loadMore
     * sends as its cursor.
     */
    private long lastMomentId;
    private long lastMomentUid;
    /**
     * User the comment bar's current input was typed for; MomentActionListener clears the input
     * when a different user is targeted.
     */
    long lastCommentUid;
    /** When the screen was opened and closed, for the time spent on it. */
    private long enterTime, exitTime;
    /**
     * Kept in a field so onFragmentDestroy can remove the same listener instance that
     * registerLayoutListener added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = this::onGlobalLayout;

    public MomentFragment(Bundle args) {
        super(args);
    }

    public static void handleBackClick(final MomentFragment fragment, View view) {
        fragment.finishFragment();
    }

    void onBackViewClick(View view) {
        finishFragment();
    }

    /**
     * Replaces the ad entries: entries from the last merge are taken out of moments (and the
     * adapter refreshed), then one MomentDM is built per ad group; mergeAdsIntoList puts them into
     * the list.
     */
    private void setAdCycleMoments(List<List<AdDetailInfo>> adCycleDetailInfo) {
        if (adMomentList != null && !adMomentList.isEmpty()) {
            for (MomentDM dm : adMomentList) {
                // List.remove(Object) matches with equals and removes only the first match.
                moments.remove(dm);
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyDataSetChanged();
            }
        }
        adMomentList = new ArrayList<>();
        for (List<AdDetailInfo> list : adCycleDetailInfo) {
            MomentDM dm = new MomentDM();
            dm.setAdCycleDetailInfo(list);
            adMomentList.add(dm);
        }
    }

    /**
     * Same replacement as setAdCycleMoments, but each ad becomes its own entry holding a single ad
     * instead of a group.
     */
    private void setAdDetailMoments(ArrayList<AdDetailInfo> adDetailInfo) {
        if (adMomentList != null && !adMomentList.isEmpty()) {
            for (MomentDM dm : adMomentList) {
                moments.remove(dm);
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyDataSetChanged();
            }
        }
        adMomentList = new ArrayList<>();
        for (AdDetailInfo infodetail : adDetailInfo) {
            MomentDM dm = new MomentDM();
            dm.setAdDetailInfo(infodetail);
            adMomentList.add(dm);
        }
    }

    /**
     * The red dot state is read fresh each time, so this follows whatever was stored for the
     * current account.
     */
    private void updateRedDot() {
        if (getRedDotState().isRedDotVisible()) {
            dotCounterView.setVisibility(View.VISIBLE);
        } else {
            dotCounterView.setVisibility(View.GONE);
        }
    }

    /**
     * The list is replaced from the first page, so load-more is allowed again.
     */
    private void onSwipeRefresh() {
        AndroidUtilities.cancelRefreshAnimation(swipeRefreshLayout);
        hasMore = true;
        refreshMoments();
    }

    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The casts succeed only when the first attached child is the cover cell, that is, when the
     * list is at its top; otherwise the exception is caught and the cover is left as it is.
     */
    private void onCoverOffsetChanged(int currentOffSet) {
        try {
            // With the list at its top, the cover cell is shifted by the pull offset and its
            // container grows by the same amount. For example, an offset of 60 px gives a height
            // of coverHeight + 60.
            final View viewByPosition = recyclerView.getChildAt(0);
            ((MomentHeaderCell) viewByPosition).offsetHeight(currentOffSet);
            ((MomentHeaderCell) viewByPosition).setContainerHeight(currentOffSet + coverHeight);
        } catch (Exception ignored) {
        }
    }

    private void loadPrivacySettings(int uid) {
        // The first callback only stores the setting. The second stores it and calls updatePrivacy
        // again, which now finds privacySetting set and saves. The uid argument is the user to
        // hide, not whose settings are loaded.
        getMomentsController().loadPrivacySettings(getUserConfig().getCurrentUserId(), new MomentsProtoController.SettingCallback() {
            @Override
            public void onSettingLoaded(@NotNull SettingDM localSetting) {
                privacySetting = localSetting;
            }
        }, new MomentsProtoController.SettingCallback() {
            @Override
            public void onSettingLoaded(@NotNull SettingDM setting) {
                privacySetting = setting;
                updatePrivacy(uid);
            }
        }, new MomentsProtoController.ErrorCallback() {
            @Override
            public void onError(@NotNull Throwable throwable) {
                // Closes the dialog that showLoading opened for this privacy change.
                dismissLoading();
                if (BuildInfo.ENABLE_ANALYTICS) {
                    FileLog.logError(throwable);
                }
            }
        });
    }

    /**
     * Shown after a failed refresh, posted 500 ms late by the momentsRefreshFailed handler.
     */
    private static void showLoadMoreFailed() {
        MomentMediaHelper.getInstance().showToast(LocaleController.getString("loadMoreFailed", R.string.loadMoreFailed));
    }

    /**
     * Ceiling division by a page size of 10, never below 1: 25 gives 3, 20 gives 2, and 0 or any
     * negative value gives 1.
     */
    private int calcPageCount(int lastDataPostition) {
        int pageSize = 10;
        int pageCount = lastDataPostition % pageSize == 0 ? lastDataPostition / pageSize : lastDataPostition / pageSize + 1;
        pageCount = pageCount > 0 ? pageCount : 1;
        return pageCount;
    }

    /**
     * Returns the offset for scrollToPositionWithOffset that puts the item's bottom just above the
     * bar and keyboard, and stores keyboardHeight, rootHeight and commentBarHeight for later use.
     * Null config gives 0.
     */
    private int calcCommentOffset(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return 0;
        }
        Rect r = new Rect();
        fragmentView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = AndroidUtilities.statusBarHeight;
        int usableViewHeight = fragmentView.getRootView().getHeight();
        // The top is pinned to the status bar height so that only the status bar is left out of
        // the visible height.
        if (r.top != statusBarHeight) {
            r.top = statusBarHeight;
        }
        keyboardHeight = usableViewHeight - (r.bottom - r.top);
        rootHeight = usableViewHeight;
        commentBarHeight = commentBarView.getHeight();
        // Example: root 2000, visible 1140 gives a keyboard of 860; with an item of 400, no emoji
        // padding and a bar of 100, the result is 640, minus a 112 action bar gives 528. A reply
        // adds replyOffset so the replied comment, not the item's bottom, meets the bar.
        int keyboardY = rootHeight - itemHeight - keyboardHeight - commentBarView.getEmojiPadding() - commentBarHeight;
        keyboardY -= ActionBar.getCurrentActionBarHeight();
        return commentConfig.commentType == CommentConfig.CommentType.REPLY ? keyboardY + replyOffset : keyboardY;
    }

    /**
     * Same formula from the stored measurements without reading the window again; it leaves out
     * emoji padding and action bar height. Null config gives 0.
     */
    private int calcCommentOffsetNoKeyboard(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return 0;
        }
        int keyboardY = rootHeight - itemHeight - keyboardHeight - commentBarHeight;
        return commentConfig.commentType == CommentConfig.CommentType.REPLY ? keyboardY + replyOffset : keyboardY;
    }

    /**
     * Clears loadingMore, moves the cursor, drops moments from unknown users, and posts
     * momentsLoadedMore so that the append itself happens in didReceivedNotification.
     */
    private Unit onLoadMoreSuccess(List<MomentDM> moments) {
        loadingMore = false;

        if (BuildInfo.ENABLE_ANALYTICS) {
            FileLog.log("loadmore " + moments.size() + " " + this.moments.size());
        }
        // The cursor is moved before filtering, so it still points at the page's real last moment
        // even if that one is removed next.
        updateLastIds(moments);
        MomentMediaHelper.getInstance().removeUnknownUsersFromList(currentAccount, moments);
        getNotificationCenter().postNotificationName(NotificationCenter.momentsLoadedMore, moments);
        return null;
    }

    private void updateLastIds(List<MomentDM> moments) {
        // A null or empty page leaves the cursor where it was.
        if (moments != null && moments.size() > 0) {
            lastMomentId = moments.get(moments.size() - 1).getMid();
            lastMomentUid = moments.get(moments.size() - 1).getUid();
        }
    }

    private Unit onLoadMoreError(Exception e) {
        loadingMore = false;
        return null;
    }

    private void onDelayedRefresh(List<MomentDM> moments, Long tick) throws Exception {
        updateLastIds(moments);
        MomentMediaHelper.getInstance().removeUnknownUsersFromList(currentAccount, moments);
        getNotificationCenter().postNotificationName(NotificationCenter.momentsRefreshed, moments);
    }

    /**
     * The spinner and dialog stop at once, but momentsRefreshed is posted only after a 500 ms Rx
     * timer, on the main thread.
     */
    private Unit onRefreshSuccess(List<MomentDM> moments) {
        swipeRefreshLayout.setRefreshing(false);
        dismissLoading();
        Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> onDelayedRefresh(moments, tick));
        return null;
    }

    private Unit onRefreshError(Throwable e) {
        swipeRefreshLayout.setRefreshing(false);
        dismissLoading();
        // No list change on failure; the notification handler shows the failure toast.
        getNotificationCenter().postNotificationName(NotificationCenter.momentsRefreshFailed);
        return null;
    }

    /**
     * Tracks the soft keyboard from the window's visible frame. When the hidden height changes,
     * the measurements are stored; a height under 20dp means the keyboard closed and the bar is
     * hidden, otherwise the comment target is scrolled above it.
     */
    private void onGlobalLayout() {
        Rect r = new Rect();
        if (fragmentView == null) {
            return;
        }
        fragmentView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = AndroidUtilities.statusBarHeight;
        int usableViewHeight = fragmentView.getRootView().getHeight();
        if (r.top != statusBarHeight) {
            r.top = statusBarHeight;
        }
        r.top = 0;
        // With top at 0, h is the root height minus the frame's bottom; for example, root 2000
        // with frame bottom 1140 gives 860.
        int h = usableViewHeight - (r.bottom - r.top);
        // An unchanged height is not a keyboard transition, so nothing is redone.
        if (h == keyboardHeight) {
            return;
        }
        // In voice mode, or while the emoji panel is shown, the bar supplies its own views instead
        // of the keyboard, so height changes are ignored and the stored keyboardHeight stays as it
        // was.
        if (commentBarView.getInputMode() == CommentBarView.MODE_VOICE) {
            return;
        }
        if (commentBarView.isPopupShowing() && commentBarView.getInputMode() == CommentBarView.MODE_EMOJI) {
            return;
        }
        keyboardHeight = h;
        rootHeight = usableViewHeight;
        commentBarHeight = commentBarView.getHeight();
        // Below 20dp counts as closed; showCommentBar with GONE also clears commentConfig.
        if (h < AndroidUtilities.dpInt(20.0F)) {
            showCommentBar(View.GONE, null);
        } else {
            if (layoutManager != null && commentConfig != null) {
                layoutManager.scrollToPositionWithOffset(commentConfig.position, calcCommentOffsetNoKeyboard(commentConfig));
            }
        }
    }

    private void onMomentMenuItemClick(AlertDialog3 dialog, int uid, View view, int position, int popupX) {
        dialog.dismiss();
        // Option 0 adds the user to the not-view list through updatePrivacy behind the loading
        // dialog; option 1 opens a report for that user.
        if (position == 0) {
            showLoading();
            updatePrivacy(uid);
        } else if (position == 1) {
            presentFragment(AndroidUtilities.createReportFragment(new Report(String.valueOf(uid), 5, 0)));
        }
    }

    /**
     * Cleans each ad group of the timeline in place: invalid ads are filtered out, each remaining
     * ad is stored as JSON unless already shown, groups are capped at five, and empty groups are
     * dropped. The surviving groups become ad entries merged into the list.
     */
    private Unit handleAdTimeline(AdManager adManager, AdTimeline timeline) {
        if (timeline == null) {
            return null;
        }
        List<List<AdDetailInfo>> adList = timeline.getTimeline_v2();
        if (adList == null) {
            return null;
        }
        // Removing at i and then stepping i back keeps the next group from being skipped; at the
        // last index the loop simply ends.
        for (int i = 0; i < adList.size(); i++) {
            List<AdDetailInfo> list = adManager.filterValidAds(adList.get(i));
            if (list.isEmpty()) {
                if (i == adList.size() - 1) {
                    adList.remove(i);
                    break;
                } else {
                    adList.remove(i);
                    i--;
                    continue;
                }
            }
            // An ad whose JSON is empty, or whose first-time save fails, is removed and k steps
            // back. markAdShown is then called for every ad whose JSON was built.
            for (int k = 0; k < list.size(); k++) {
                AdDetailInfo infoDetailItem = list.get(k);
                try {
                    String jsonStr = new Gson().toJson(infoDetailItem);
                    if (jsonStr == null || jsonStr.isEmpty()) {
                        list.remove(k);
                        k--;
                    } else {
                        final AdManager.AdType adType = AdManager.AdType.MOMENT_AD;
                        if (!adManager.isAdShown(adType, infoDetailItem.getId())) {
                            if (!adManager.saveAdJson(jsonStr, adType, infoDetailItem.getId())) {
                                list.remove(k);
                                k--;
                            }
                        }
                    }
                    adManager.markAdShown(jsonStr, AdManager.AdType.MOMENT_AD, infoDetailItem.getId());
                } catch (Exception e) {
                    FileLog.logError(e);
                }
            }
            // Keeps at most five ads per group. With seven ads, j = 5 removes index 5 (six left),
            // j goes back and reaches 5 again and removes one more (five left), and the loop ends.
            int maxsize = 5;
            for (int j = 0; j < list.size(); j++) {
                if (j > maxsize - 1) {
                    list.remove(maxsize);
                    j--;
                }
            }
            // The ads that remain are written back into the group held by adList; a group left
            // empty is removed the same way as above.
            if (list.size() > 0) {
                adList.get(i).clear();
                adList.get(i).addAll(list);
            } else {
                if (i == adList.size() - 1) {
                    adList.remove(i);
                    break;
                } else {
                    adList.remove(i);
                    i--;
                }
            }
        }

        // Ads are rebuilt into entries and merged only after every group has been cleaned.
        setAdCycleMoments(adList);
        mergeAdsIntoList();
        return null;
    }

    private void openMomentsSend() {
        presentFragment(new MomentsSendActivity(null));
    }

    /**
     * Requests the cover file. Both results post coverUpdated on the UI thread, with the file path
     * or "err", and the adapter takes either as its cover URL.
     */
    private void loadCover() {
        int currentAccountId = getUserConfig().getCurrentUserId();
        getMomentsController().queryCover(currentAccountId, new Function1<File, Unit>() {
            @Override
            public Unit invoke(final File file) {
                if (BuildInfo.ENABLE_ANALYTICS) {
                    FileLog.log("loadcover success");
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getNotificationCenter().postNotificationName(NotificationCenter.coverUpdated, file.getAbsolutePath());
                    }
                });
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                if (BuildInfo.ENABLE_ANALYTICS) {
                    FileLog.log("loadcover failed ");
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getNotificationCenter().postNotificationName(NotificationCenter.coverUpdated, "err");
                    }
                });
                return null;
            }
        });
        // Starts the first refresh for an empty list. For a cached list it refreshes only when
        // MomentPrefs says moments are unread, and then the saved position is reset and the list
        // jumps to the top.
        if (moments.size() == 0) {
            swipeRefreshLayout.setRefreshing(true);
            refreshMoments();
        } else {
            if (!MomentPrefs.isMomentRead(currentAccount)) {
                MomentMediaHelper.getInstance().setOffset(0);
                MomentMediaHelper.getInstance().setPosition(0);
                recyclerView.scrollToPosition(0);
                swipeRefreshLayout.setRefreshing(true);
                refreshMoments();
            }
        }
    }

    /**
     * Measures the comment target: itemHeight from the item's view and, for replies, replyOffset.
     * The item is looked up among the attached children by its position minus the first visible
     * position.
     */
    private void updateCommentScroll(CommentConfig commentConfig) {
        if (commentConfig == null) return;
        final int firstPosition = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.getChildAt(commentConfig.position - firstPosition);
        if (itemView != null) {
            itemHeight = itemView.getHeight();
        }
        if (commentConfig.commentType == CommentConfig.CommentType.REPLY) {
            ViewGroup commentLv = (CommentListView) itemView.findViewWithTag("commentListView");
            if (commentLv != null) {
                View childView = commentLv.getChildAt(commentConfig.commentPosition);
                if (childView != null) {
                    // Example: a comment ending at 120 in a 200-high list adds 80; the list ending
                    // at 500 in a 600-high item adds 100, so replyOffset is 180.
                    replyOffset = 0;
                    // sum the space below the reply up to the item view
                    do {
                        int subItemBottom = childView.getBottom();
                        childView = (View) childView.getParent();
                        if (childView != null) {
                            replyOffset += childView.getHeight() - subItemBottom;
                        }
                    } while (childView != null && childView != itemView);
                }
            }
        }
    }

    private void registerLayoutListener() {
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Creates one non-cancelable progress dialog the first time and reuses it afterwards;
     * dismissLoading hides it.
     */
    final void showLoading() {
        if (progressDialog == null) {
            progressDialog = new AlertDialog2(getParentActivity(), 1);
            progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Without cached settings they are loaded first, and the load's callback calls this again to
     * save.
     */
    final void updatePrivacy(int uid) {
        if (privacySetting == null) {
            loadPrivacySettings(uid);
        } else {
            savePrivacySetting(uid);
        }
    }

    /**
     * Handles a dead ad: a group holding one ad is removed whole with an animation; otherwise only
     * that ad is taken out of the group, in moments and in adMomentList, and the row is redrawn.
     * The row is the list index plus two.
     */
    private void removeAdMoment(MomentDM moment, AdDetailInfo loseAd) {
        int position = moments.indexOf(moment);
        if (position >= 0) {
            List<AdDetailInfo> adInfoList = moment.getAdCycleDetailInfo();
            if (adInfoList == null) {
                return;
            }
            if (adInfoList.size() == 1) {
                moments.remove(moment);
                notifyItemRemovedAt(position + 2);
                if (adMomentList != null) {
                    adMomentList.remove(moment);
                }
            } else {
                List<AdDetailInfo> mom = moments.get(position).getAdCycleDetailInfo();
                if (mom != null) {
                    mom.remove(loseAd);
                }
                if (adMomentList != null) {
                    int adindex = adMomentList.indexOf(moment);
                    if (adindex >= 0 && adMomentList.size() > adindex) {
                        List<AdDetailInfo> adlist = adMomentList.get(adindex).getAdCycleDetailInfo();
                        if (adlist != null) {
                            adlist.remove(loseAd);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(position + 2);
                }
            }
        }
    }

    /**
     * Animated removal at an adapter position. The item animator is put back because a refresh
     * sets it to null, then the removal is notified, and later the rows after it are rebound with
     * an empty-string payload. Position 0, the cover, is never removed here.
     */
    private void notifyItemRemovedAt(final int position) {
        if (adapter != null && position > 0) {
            if (recyclerView.getItemAnimator() == null) {
                recyclerView.setItemAnimator(itemAnimator);
            }
            adapter.setMoments(moments);
            adapter.notifyItemRemoved(position);
            // Posted so that the range update runs after the current layout pass, not in the same
            // call as the removal notice.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position, "");
                }
            });
        }

    }

    /**
     * Builds the ContactSettings message: the not-view list gains uid, and the other fields keep
     * their cached values, with fixed defaults used when no cache exists. On success the new
     * setting is cached and the timeline refreshed; on error the loading dialog is closed.
     */
    private void savePrivacySetting(final int uid) {
        srv.contact.ContactManager.ContactSettings.Builder builder = srv.contact.ContactManager.ContactSettings.newBuilder();
        builder.setUserId(getUserConfig().getCurrentUserId())
                .setNotView(buildNotViewIds(uid))
                .setInvisible(privacySetting == null ? "" : privacySetting.getInvisible())
                .setVisibleRange(privacySetting == null ? 1 : privacySetting.getVisibleRange())
                .setStrangerView(privacySetting == null ? 10 : privacySetting.getStrangerView());
        getMomentsController().saveSettings(builder, new MomentsProtoController.SettingCallback() {
            @Override
            public void onSettingLoaded(@NotNull SettingDM setting) {
                privacySetting = setting;
                getParentLayout().invalidate();
                refreshMoments();

            }
        }, new MomentsProtoController.ErrorCallback() {
            @Override
            public void onError(@NotNull Throwable throwable) {
                dismissLoading();
                FileLog.log("updateUserPrivateSetting " + throwable.getMessage());
            }
        });
    }

    /**
     * Merges only size / 5 ads. For 12 moments and 3 ads, 2 are used: one at index 5 and one at
     * index 11.
     */
    private void mergeAdsIntoList() {
        if (adMomentList != null && !adMomentList.isEmpty() && moments != null) {
            int adSize = adMomentList.size();
            int insertNum = moments.size() / 5;
            adSize = Math.min(adSize, insertNum);
            // one ad after every five moments
            for (int i = 0; i < adSize; i++) {
                // Index (i + 1) * 5 + i, that is 5, 11, 17 and so on, counts the ads already
                // inserted, so each ad follows exactly five moments.
                moments.add((i + 1) * 5 + i, adMomentList.get(i));
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                // Only the first merge after restoring from cache skips the posted refresh, and it
                // clears the flag for later merges.
                if (usingCache) {
                    usingCache = false;
                } else {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @NotNull
    private String buildNotViewIds(int uid) {
        String ids = privacySetting.getNotView();
        if (TextUtils.isEmpty(ids)) {
            ids = String.valueOf(uid);
        } else {
            String[] idList = ids.split(",");
            for (int i = 0; i < idList.length; i++) {
                if (idList[i].equals(String.valueOf(uid))) {
                    break;
                } else {
                    if (i == idList.length - 1) {
                        ids = privacySetting.getNotView() + "," + uid;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Bottom sheet offering "don't look at his moments" and "report" for a user; a click passes
     * the option index to onMomentMenuItemClick.
     */
    private void showMomentActions(int uid) {
        final AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(hostContext);
        final AlertDialog3 dialog = builder.create();
        OptionListView optionListView = new OptionListView(hostContext, new OptionListView.OptionItem[]{new OptionListView.OptionItem(
                LocaleController.getString("dontLookHisMoment", R.string.dontLookHisMoment)),
                new OptionListView.OptionItem(
                        LocaleController.getString("Report", R.string.Report))});
        optionListView.setListener((view, position, popupX) -> onMomentMenuItemClick(dialog, uid, view, position, popupX));
        builder.setCustomView(optionListView);
        builder.setDimBehind(false);
        builder.setUseHardwareLayer(false);
        dialog.show();
        return;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (BuildInfo.ENABLE_ANALYTICS) {
            FileLog.log("onActivityResultFragment " + requestCode);
        }
    }

    /**
     * Scales from 0 to 1 over 500 ms while fading in. The interpolator returns 10 × input, so the
     * fade reaches full opacity after 50 ms and its later values run past 1.
     */
    public Animation createOpenAnimation() {
        AlphaAnimation alphaAnimationtt = new AlphaAnimation(0, 1);
        alphaAnimationtt.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (10 * input);
            }
        });
        alphaAnimationtt.setDuration(500);
        Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5F, -1, 0);
        ((ScaleAnimation) scaleAnimation).setDuration(500);
        AnimationSet animaSet = new AnimationSet(true);
        animaSet.addAnimation(scaleAnimation);
        animaSet.addAnimation(alphaAnimationtt);
        return animaSet;
    }

    private void loadAdDetail(String rawContent) {
        AdManager adManager = AdManager.INSTANCE.getInstance(currentAccount);
        if (adManager == null) return;
        // The timeline is handled on the manager's callback, which cleans and merges it.
        adManager.requestTimeline(rawContent, timeline -> handleAdTimeline(adManager, timeline));
    }

    /**
     * Each press closes one layer: emoji popup, then comment bar, then a playing video. Returning
     * false keeps the screen open; true is returned only when none of these applied.
     */
    @Override
    public boolean onBackPressed() {
        if (adapter != null) {
            // Any adapter popup is dismissed on every press, whichever layer is closed after it.
            adapter.dismissPopup();
        }
        if (commentBarView != null && commentBarView.isPopupShowing()) {
            commentBarView.hidePopup(true);
            return false;
        }

        if (commentBarView != null && commentBarView.getVisibility() == View.VISIBLE) {
            commentBarView.setVisibility(View.GONE);
            return false;
        }

        if (VideoPlayerManager.getInstance().isPlaying()) {
            VideoPlayerManager.getInstance().stopPlayback();
            return false;
        }

        return true;
    }

    @Override
    protected void onBecomeVisible() {
        // Asks for a transparent action bar again when the list is at its top item and scrolled
        // less than 200dp, where the cover lies under the bar.
        if (MomentMediaHelper.getInstance().getPosition() < 1) {
            if (MomentMediaHelper.getInstance().getOffset() < AndroidUtilities.dpInt(200.0F)) {
                getNotificationCenter().postNotificationName(NotificationCenter.actionBarTransparency, true);
            }
        }
    }

    @Override
    public void onTransitionStart(boolean isOpen, boolean backward) {
        super.onTransitionStart(isOpen, backward);
        if (adapter != null) {
            adapter.dismissPopup();
        }
    }

    /**
     * Registers every observer before the view exists; onFragmentDestroy removes the same set, so
     * the two lists must be kept in step.
     */
    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            // The unread count is read only when arguments were given; otherwise it stays 0.
            unreadCount = AppConfig3.Companion.getInstance().getMomentPrefs().getInt("momentUnreadMessageCount", 0);
        }
        headerUrl = AppConfig3.Companion.getInstance().getHeaderPrefs().getString("headerUrl", "");
        getNotificationCenter().addObserver(this, NotificationCenter.coverImageSelected);
        getNotificationCenter().addObserver(this, NotificationCenter.momentAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.textCommentAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.commentLikeChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.commentDislikeChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.commentAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.commentInserted);
        getNotificationCenter().addObserver(this, NotificationCenter.commentDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.commentCountChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsRefreshed);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsRefreshFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsLoadedMore);
        getNotificationCenter().addObserver(this, NotificationCenter.textCommentRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.coverUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.videoStopRequested);
        getNotificationCenter().addObserver(this, NotificationCenter.momentItemChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.scrollToTopRequested);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsReloadAll);
        getNotificationCenter().addObserver(this, NotificationCenter.adDetailRequested);
        getNotificationCenter().addObserver(this, NotificationCenter.adDetailChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.momentAdRemoved);
        getNotificationCenter().addObserver(this, NotificationCenter.scrollToLastItem);

        // With no unread messages the saved cover scroll is restored; otherwise scrollOffset stays
        // 0 and the bar starts transparent.
        if (unreadCount == 0) {
            scrollOffset = MomentMediaHelper.sharedIndex;
        }
        int lastVisiblePosition = MomentMediaHelper.getInstance().getVisiblePosition();

        // Reaches the last visible row: its position minus the two leading rows, rounded up to
        // pages of 10. For example, position 27 gives 25, which gives 3 pages, and
        // queryMomentsPage receives 4.
        int pageCount = calcPageCount(lastVisiblePosition - 2);
        List<MomentDM> list = getMomentsController().queryMomentsPage(pageCount + 1);
        MomentMediaHelper.getInstance().removeUnknownUsersFromList(currentAccount, list);
        // The cursor is taken from this locally read list so that the first loadMore continues
        // after it.
        updateLastIds(list);
        enterTime = System.currentTimeMillis();

        // Privacy contacts are loaded on the default account, and the red dot is updated when they
        // arrive.
        MomentsProtoController.Companion.getInstance(UserConfig.DEFAULT_ACCOUNT)
                .loadPrivacyContacts(new NotificationCallback() {
                    @Override
                    public void onResult(Object... args) {
                        MomentFragment.this.updateRedDot();
                    }
                });
        return true;
    }

    /**
     * Undoes createView and onFragmentCreate: removes the layout listener, clears the list and
     * caches, releases the comment bar, removes every observer, restores the window's resize mode,
     * and logs the time spent on screen.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (fragmentView != null) {
            fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        if (moments != null && moments.size() > 0) {
            moments.clear();
        }
        if (adapter != null) {
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        // Static state shared with the ad view holders is reset so that the next timeline starts
        // idle.
        AdCycleViewHolder2.scrollState = 0;

        MomentCacheManager.getInstance().clearCache(getParentActivity());
        getMomentsController().resetMomentCache();
        // The comment bar is created in createView, so this requires the view to have been built.
        commentBarView.release();
        getNotificationCenter().removeObserver(this, NotificationCenter.coverImageSelected);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.textCommentAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentLikeChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentDislikeChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentInserted);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.commentCountChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsRefreshed);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsRefreshFailed);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsLoadedMore);
        getNotificationCenter().removeObserver(this, NotificationCenter.textCommentRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.coverUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.videoStopRequested);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentItemChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.scrollToTopRequested);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsReloadAll);
        getNotificationCenter().removeObserver(this, NotificationCenter.adDetailRequested);
        getNotificationCenter().removeObserver(this, NotificationCenter.adDetailChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentAdRemoved);
        getNotificationCenter().removeObserver(this, NotificationCenter.scrollToLastItem);


        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.progressView.reset();
        }
        // The action bar must leave its transparent mode once this screen is gone.
        getNotificationCenter().postNotificationName(NotificationCenter.actionBarTransparency, false);
        UserGuidance.startGuidance(4);
        exitTime = System.currentTimeMillis();
        TimeLogger.logDuration(5, enterTime, exitTime);

        // Reports the moment ad type, by its ordinal, with an empty payload.
        getAdTracker().reportEvent(AdManager.AdType.MOMENT_AD.ordinal(), "");

    }

    @Override
    public void onPause() {
        super.onPause();
        if (commentBarView != null) {
            commentBarView.onPause();
            commentBarView.setFieldFocused(false);
        }

        // The list is saved to MomentMediaHelper only when non-empty; createView treats a
        // non-empty saved list as a cache to restore from.
        ArrayList<MomentDM> momentsTmp = moments;
        if (adapter != null && adapter.popupWindow != null) {
            adapter.popupWindow.dismiss();
        }

        // Pauses ad cycling in the shared view holder state; onResume resumes it.
        AdCycleViewHolder2.paused = true;
        if (momentsTmp != null && momentsTmp.size() > 0) {
            MomentMediaHelper.getInstance().setMoments(moments);
        }
        AudioPlayer.getInstance().stopPlayback();
        getNotificationCenter().postNotificationName(NotificationCenter.actionBarTransparency, false);
    }

    /**
     * Builds the action bar, the keyboard-aware root, the refresh layout with the list, and the
     * comment bar, then adds the action bar last so it draws on top. Only then are the layout
     * listener and the cover load started, since both use these views.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public View createView(final Context context) {
        hostContext = context;
        setPageName(context, "moments");
        // Ads are requested before the list exists; their entries are merged later by
        // handleAdTimeline.
        refreshAdsIfAvailable();
        actionBar.setOccupyStatusBar(true);

        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("Moments", R.string.Moments));
        actionBar.setTitleColor(Theme.getColor(Theme.keyActionBarBg));
        actionBar.setBackgroundColor(Theme.getColor(Theme.keyActionBarBg));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackListener(new BackClickListener(this));
        if (BuildInfo.ENABLE_CRASH_REPORTS) {
            FileLog.log("statusstate " + scrollOffset + " " + MomentMediaHelper.getInstance().getPosition() + " " + MomentMediaHelper.getInstance().getOffset());
        }
        // A saved position and offset of 0 mean the list was at its top, so the remembered cover
        // scroll is dropped.
        if (MomentMediaHelper.getInstance().getPosition() == 0 && MomentMediaHelper.getInstance().getOffset() == 0) {
            MomentMediaHelper.sharedIndex = 0;
            scrollOffset = 0;
        }
        // The background starts opaque only when the restored scroll is past 200dp; onScrolled
        // adjusts it from then on.
        actionBar.getBackground().setAlpha(scrollOffset > AndroidUtilities.dpInt(200.0F) ? 255 : 0);
        // Item 1 is the compose button handled in onItemClick; -1 there finishes the screen.
        actionBar.getMenu().addItemWithWidth(1, R.drawable.photo_w, AndroidUtilities.dpInt(56.0F));
        dotCounterView = actionBar.getDotCounterView();
        updateRedDot();

        // When the user finishes guidance step 4, the compose screen opens, the step is reported,
        // and the red dot is cleared.
        UserGuidance.show(currentAccount, context, null, new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                UserGuidance.markStepDone(4, 1);
                openMomentsSend();
                UserGuidance.reportGuidanceStep(currentAccount, 4);
                getNotificationCenter().postNotificationName(NotificationCenter.guideShown);
                dotCounterView.setVisibility(View.GONE);
                getRedDotState().setRedDotVisible(false);
            }
        }, 4, 1);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    dotCounterView.setVisibility(View.GONE);
                    getRedDotState().setRedDotVisible(false);
                    openMomentsSend();
                }
            }
        });
        // A double tap far down first jumps to row 10 so that the smooth scroll to the top is
        // short, then refreshes if moments are unread.
        actionBar.setOnClickListener(new ActionBarClickListener() {
            @Override
            public void onDoubleTap() {
                if (recyclerView != null && layoutManager != null) {
                    if (layoutManager.findFirstVisibleItemPosition() > 10) {
                        recyclerView.scrollToPosition(10);
                    }
                    recyclerView.smoothScrollToPosition(0);
                    if (!MomentPrefs.isMomentRead(currentAccount)) {
                        swipeRefreshLayout.setRefreshing(true);
                        refreshMoments();
                    }
                }
            }

            @Override
            public void onSingleTap() {
            }
        });

        // Root layout that places children like a FrameLayout, but on phones with the keyboard
        // closed it reserves the emoji panel's height at the bottom, so the bar sits above the
        // panel.
        fragmentView = new KeyboardAwareLayout(context) {
            int commentBarMeasuredHeight = 0;

            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
                boolean result = super.drawChild(canvas, child, drawingTime);
                if (child == actionBar) {
                    ActionBarLayout layout = parentLayout;
                }
                return result;
            }

            @Override
            protected boolean isActionBarVisible() {
                return actionBar.getVisibility() == View.VISIBLE;
            }

            @SuppressLint("RtlHardcoded")
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                final int count = getChildCount();
                final int keyboardSize = getKeyboardHeight();
                // Below 20dp the keyboard counts as closed. Tablets never reserve the padding.
                final int paddingBottom = keyboardSize <= AndroidUtilities.dpInt(20.0F) && !AndroidUtilities.isTablet() ? commentBarView.getEmojiPadding() : 0;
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
                    // -1 means no gravity was set, and it is treated as top-left.
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.LEFT;
                    }

                    final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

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
                        case Gravity.CENTER_VERTICAL:
                            childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = b - paddingBottom - t - height - lp.bottomMargin;
                            break;
                        case Gravity.TOP:
                            childTop = lp.topMargin + getPaddingTop();
                            if (child != actionBar) {
                                actionBar.getVisibility();
                            }
                            break;
                        default:
                            childTop = lp.topMargin;
                    }

                    // Emoji popup views go just below the bar on phones, filling the reserved
                    // padding, and just above it on tablets, overlapping the bar by 1dp.
                    if (commentBarView.isPopupView(child)) {
                        if (AndroidUtilities.isTablet()) {
                            childTop = commentBarView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dpInt(1.0F);
                        } else {
                            childTop = commentBarView.getBottom();
                        }
                    } else if (child != recyclerView && child == actionBar) {
                        childTop -= getPaddingTop();
                    }

                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
                // Called after every child is placed, so listeners see the finished layout.
                notifyLayoutDone();
            }

            // The action bar and the comment bar are measured first, and their heights feed the
            // emoji popup's size. Other children get the parent's specs.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);
                int usableHeight = height - getPaddingTop();

                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();

                int actionBarVisibility = actionBar.getVisibility();

                // Same phone-only, keyboard-closed rule as onLayout, so measuring and placing
                // agree.
                if (getKeyboardHeight() <= AndroidUtilities.dpInt(20.0F) && !AndroidUtilities.isTablet()) {
                    usableHeight -= commentBarView.getEmojiPadding();
                }

                final int count = getChildCount();

                measureChildWithMargins(commentBarView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                commentBarMeasuredHeight = commentBarView.getMeasuredHeight();

                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE || (child == commentBarView) || (child == actionBar)) {
                        continue;
                    }
                    if (commentBarView.isPopupView(child)) {
                        if (AndroidUtilities.isTablet()) {
                            if (AndroidUtilities.isLargeLayout()) {
                                int bw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                                // On large tablets the popup gets the space left above the bar,
                                // capped at 320dp; smaller tablets take the whole space, and
                                // phones use the popup's own layout height.
                                int bh = MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dpInt(320.0F), usableHeight - commentBarMeasuredHeight + actionBarHeight - AndroidUtilities.statusBarHeight + getPaddingTop()), MeasureSpec.EXACTLY);
                                child.measure(bw, bh);
                            } else {
                                int bw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                                int bh = MeasureSpec.makeMeasureSpec(usableHeight - commentBarMeasuredHeight + actionBarHeight - AndroidUtilities.statusBarHeight + getPaddingTop(), MeasureSpec.EXACTLY);
                                child.measure(bw, bh);
                            }
                        } else {
                            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                            int childHeight = child.getLayoutParams().height;
                            int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                            child.measure(widthSpec, heightSpec);
                        }

                    } else {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
            }
        };


        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_circlerefresh_moment, null, false);
        ((KeyboardAwareLayout) fragmentView).addView(inflate, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout = inflate.findViewById(R.id.swipeToLoadLayout);
        // Pulling is disabled; refreshes are started from code (cover load, double tap,
        // notifications), while the listeners stay set.
        swipeRefreshLayout.setRefreshEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // Reports the pull offset so the cover cell stretches with it.
        swipeRefreshLayout.setOnScrollOffsetListener(this::onCoverOffsetChanged);
        recyclerView = inflate.findViewById(R.id.swipe_target);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setClickable(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // The saved first position and its pixel offset are restored before the adapter is
        // attached.
        layoutManager.scrollToPositionWithOffset(MomentMediaHelper.getInstance().getPosition(), MomentMediaHelper.getInstance().getOffset());
        // A non-empty list saved by onPause marks this opening as restored from cache.
        if (MomentMediaHelper.getInstance().getMoments().size() > 0) {
            usingCache = true;
        }
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same list object; later edits still call setMoments before
        // notifying it.
        adapter = new MomentAdapter2(context, moments, this, headerUrl);
        adapter.setDelegate(new MomentActionListener(this, context));
        adapter.setCount(unreadCount);
        adapter.setHideEmpty(moments.size() == 0);
        adapter.setHasStableIds(true);

        // Attached 50 ms later when restoring from cache, otherwise on the next pass of the UI
        // queue.
        AndroidUtilities.runDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, usingCache ? 50 : 0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Alpha grows with how far the cover has scrolled up: 0 at the top, 255 at 340dp or
            // once the cover is off screen. For example, a top of -170dp gives a ratio of 0.5 and
            // an alpha of 127. The absolute scroll goes to sharedIndex for restoring.
            private int computeCoverAlpha() {
                View firstCell = layoutManager.findViewByPosition(0);
                int alpha;
                int tempSG = AndroidUtilities.dpInt(340.0F);
                if (firstCell != null) {
                    int top = firstCell.getTop();
                    float ratio = (float) Math.abs(top) / (float) tempSG;
                    alpha = (int) (ratio * 255);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    MomentMediaHelper.sharedIndex = Math.abs(top);
                } else {
                    MomentMediaHelper.sharedIndex = tempSG;
                    alpha = 255;
                }
                return alpha;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Saves the first position, its top offset and the last visible position on every
                // state change, so the next instance can restore them.
                View firstVisibleItem = layoutManager.getChildAt(0);
                if (firstVisibleItem != null) {
                    MomentMediaHelper.getInstance().setOffset(firstVisibleItem.getTop());
                    MomentMediaHelper.getInstance().setVisiblePosition(layoutManager.findLastVisibleItemPosition());
                    MomentMediaHelper.getInstance().setPosition(layoutManager.getPosition(firstVisibleItem));
                }
                // Shared with the ad view holders, which read the current scroll state from it.
                AdCycleViewHolder2.scrollState = newState;
                if (getParentActivity() == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A fling closes an open bar only once; the flag is cleared when scrolling
                    // goes idle.
                    if (commentBarView != null && commentBarView.getVisibility() == View.VISIBLE && !scrolling) {
                        scrolling = true;
                        commentBarView.closeKeyboard();
                        commentBarView.hidePopup(false);
                        commentBarView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int alpha = computeCoverAlpha();

                // The bar stays transparent while any part of the cover is under it.
                getNotificationCenter().postNotificationName(NotificationCenter.actionBarTransparency, alpha < 255);

                // Colors blend from the action bar background toward the themed colors as alpha
                // rises; the bar's own background stays light and only turns opaque.
                int colorTint = (Integer) ColorEvaluatorHelper.getInstance().evaluate(alpha / 255f, Theme.getColor(Theme.keyActionBarBg), Theme.getColor("location_momentLocationCancle"));
                int colorTint2 = (Integer) ColorEvaluatorHelper.getInstance().evaluate(alpha / 255f, Theme.getColor(Theme.keyActionBarBg), Theme.getColor("moment_blackTextColor"));
                actionBar.setItemsBackgroundColor(colorTint, false);
                actionBar.getBackground().setAlpha(alpha);
                actionBar.setItemsColor(colorTint, false);
                actionBar.setTitleColor(colorTint2);

                // Loads more when the last row is visible, the list has moved, nothing is loading,
                // and pages remain; loadingMore is set here and cleared by either result.
                if (adapter != null &&
                        layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !loadingMore && dy != 0 && hasMore) {
                    loadingMore = true;
                    if (adapter != null) {
                        adapter.setFooterText(LocaleController.getString("loadMore", R.string.loadMore));
                    }
                    loadMore();
                }
            }
        });
        commentBarView = new CommentBarView(getParentActivity(), (KeyboardAwareLayout) fragmentView, null, false, null, null);
        // Input is limited to 200 characters.
        commentBarView.setMaxLength(200);
        commentBarView.setAutoFocus(false);
        ((KeyboardAwareLayout) fragmentView).addView(commentBarView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        commentBarView.setDelegate(new CommentBarView.CommentViewDelegate() {
            @Override
            public void onSendPressed(CharSequence cmtText, int type, int time) {
                if (TextUtils.isEmpty(cmtText)) {
                    return;
                }
                if (commentConfig.commentType == CommentConfig.CommentType.PUBLIC) {
                    // Guards index position - 2: position 5 needs at least 4 moments, so that
                    // index 3 exists.
                    if (moments.size() < commentConfig.position - 1) {
                        return;
                    }
                    final MomentDM moment = moments.get(commentConfig.position - 2);
                    // 0 is passed where a reply passes the replied comment's uid.
                    getMomentsController().sendComment(moment, cmtText.toString(), 0
                            , new Function1<CommentDM, Unit>() {
                                @Override
                                public Unit invoke(CommentDM commentDM) {
                                    if (BuildInfo.ENABLE_ANALYTICS) {
                                        FileLog.log("addTextComment 1");
                                    }
                                    getNotificationCenter().postNotificationName(NotificationCenter.textCommentAdded, moment.getMid(), commentDM);
                                    return null;
                                }
                            }
                            , new Function1<CommentDM, Unit>() {
                                @Override
                                public Unit invoke(CommentDM commentDM) {
                                    if (BuildInfo.ENABLE_ANALYTICS) {
                                        FileLog.log("addTextComment 2");
                                    }
                                    getNotificationCenter().postNotificationName(NotificationCenter.textCommentAdded, moment.getMid(), commentDM);
                                    return null;
                                }
                            }
                            , new ExceptionIgnoringCallback(), false);

                } else if (commentConfig.commentType == CommentConfig.CommentType.REPLY) {
                    final MomentDM moment = moments.get(commentConfig.position - 2);
                    // Without a matching comment nothing is sent, but the bar still closes below.
                    CommentDM cuid = findCommentById(moment, commentConfig);
                    if (cuid != null) {
                        getMomentsController().sendComment(
                                moment
                                , cmtText.toString()
                                , cuid.getUid()
                                , new Function1<CommentDM, Unit>() {
                                    @Override
                                    public Unit invoke(CommentDM commentDM) {
                                        getNotificationCenter().postNotificationName(NotificationCenter.commentAdded, commentDM);
                                        return null;
                                    }
                                }
                                , new Function1<CommentDM, Unit>() {
                                    @Override
                                    public Unit invoke(CommentDM commentDM) {
                                        getNotificationCenter().postNotificationName(NotificationCenter.commentAdded, commentDM);
                                        return null;
                                    }
                                }
                                , new StackTracePrintingCallback(), false);

                    }
                }
                // Runs for every non-empty send, whichever branch ran, and clears commentConfig.
                showCommentBar(View.GONE, null);
            }

            @Override
            public void onTextChanged(CharSequence text, boolean bigChange) {}

            @Override
            public void onInputShown() {
                // Once the input is shown, the item is measured again and scrolled above the bar.
                if (layoutManager != null && commentConfig != null) {
                    updateCommentScroll(commentConfig);
                    layoutManager.scrollToPositionWithOffset(commentConfig.position, calcCommentOffset(commentConfig));
                }
            }

            @Override
            public void onSizeChanged(int size) {}
        });
        commentBarView.setVisibility(View.GONE);
        // The bar lies over the cover in this page's own view, not above it.
        actionBar.setAddToContainer(false);
        ((KeyboardAwareLayout) fragmentView).addView(actionBar);
        // Registered after the comment bar exists, since onGlobalLayout reads it.
        registerLayoutListener();
        loadCover();
        return fragmentView;
    }

    /**
     * Restores what onPause took: the comment bar, ad cycling, resize mode and field focus.
     * MomentConfig's needRefresh flag causes one refresh and is then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (commentBarView != null) {
            commentBarView.onResume();
        }
        AdCycleViewHolder2.paused = false;
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
        checkFocus();
        MomentConfig config = MomentConfig.INSTANCE;
        if (config.needRefresh()) {
            refreshMoments();
            config.setNeedRefresh(false);
        }
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        if (getParentActivity() == null) {
            return;
        }
        // Coming back in landscape redraws the cover row.
        if (getParentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && backward) {
            if (adapter != null) {
                adapter.notifyItemChanged(0);
            }
        }

    }

    public void loadMore() {
        if (BuildInfo.ENABLE_ANALYTICS) {
            FileLog.log("loadmore lastmid " + lastMomentId);
        }
        // Requests the page after the cursor; the uid is narrowed to int for this call. On error
        // only loadingMore is cleared, so the next scroll to the end tries again.
        getMomentsController().loadMomentsAsync(false, lastMomentId, (int) lastMomentUid, moments -> {
                    return onLoadMoreSuccess(moments);
                }
                , e -> {
                    loadingMore = false;
                    return null;
                });
    }


    @SuppressLint("CheckResult")
    public void refreshMoments() {
        // Within 2000 ms of lastRefreshTime, which only scroll-to-top sets, only the spinner and
        // dialog are stopped. Scroll-to-top at t and a refresh at t + 1500 are skipped; at t +
        // 2500 the refresh runs.
        if (System.currentTimeMillis() - lastRefreshTime < 2000) {
            swipeRefreshLayout.setRefreshing(false);
            dismissLoading();
            return;
        }
        // A refresh starts from cursor 0 and replaces the list once momentsRefreshed arrives.
        getMomentsController().loadMomentsAsync(true, 0L, 0, moments -> {
                    return onRefreshSuccess(moments);
                }
                , e -> {
                    return onRefreshError(e);
                });
    }

    /**
     * Each branch edits moments in place, calls setMoments, and notifies the adapter at list index
     * + 2 unless a position is supplied.
     */
    @SuppressLint("CheckResult")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.commentCountChanged) {
            int first = (Integer) args[0];
            int last = (Integer) args[1];
            // When the count differs it is stored and row 1 is redrawn.
            if (adapter == null || adapter.getCount() == first) {
                return;
            }
            adapter.setCount(first);
            adapter.notifyItemChanged(1);
        } else if (id == NotificationCenter.commentInserted) {
            if (BuildInfo.ENABLE_ANALYTICS) {
                FileLog.log("NotificationCenter.commentAdd");
            }
            lastInteractionTime = System.currentTimeMillis();
            CommentDM comment = (CommentDM) args[0];
            int pos = -1;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == comment.getMid()) {
                    List<CommentDM> list = m.getComments();
                    for (int h = 0; h < list.size(); h++) {
                        CommentDM com = list.get(h);
                        if (com.getUid() == comment.getUid() && com.getCommentType() == 2) {
                            if (com.getCommentType() == comment.getCommentType()) {
                                if (com.getOperation() == 2 || com.getOperation() == 1) {
                                    if (com.getOperation() == comment.getOperation()) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    if (comment.getOperation() == 1 && comment.getCommentType() == 2) {
                        m.getComments().add(0, comment);
                    } else {
                        m.getComments().add(comment);
                    }
                    pos = i;
                    pos += 2;
                    break;
                }
            }
            if (adapter != null && pos != -1) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(pos);
            }
        } else if (id == NotificationCenter.commentDeleted) {
            if (BuildInfo.ENABLE_ANALYTICS) {
                FileLog.log("NotificationCenter commentdelete ");
            }
            lastInteractionTime = System.currentTimeMillis();
            // Removes the first comment of the moment whose aid equals the second argument. If no
            // moment matches, pos stays 0 and row 0 is redrawn.
            long mid = (long) args[0];
            long adshow_id = (long) args[1];
            int pos = 0;
            MomentDM moment = null;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == mid) {
                    moment = m;
                    pos = i + 2;
                    break;
                }
            }
            if (moment != null) {
                List<CommentDM> list = moment.getComments();
                for (int h = 0; h < list.size(); h++) {
                    CommentDM com = list.get(h);
                    if (com.getAid() == adshow_id) {
                        list.remove(com);
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(pos);
            }
        } else if (id == NotificationCenter.commentAdded) {
            // A pending comment with the same task id is replaced by this copy, appended at the
            // end; with no match the copy is just appended. If no moment matches, pos stays 0.
            CommentDM cmt = (CommentDM) args[0];
            int pos = 0;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == cmt.getMid()) {
                    List<CommentDM> list = m.getComments();
                    for (int h = 0; h < list.size(); h++) {
                        CommentDM com = list.get(h);
                        if (com.getTaskId().equals(cmt.getTaskId())) {
                            list.remove(com);
                            break;
                        }
                    }
                    list.add(cmt);
                    pos = i;
                    pos += 2;
                    break;
                }
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(pos);
            }
        } else if (id == NotificationCenter.commentLikeChanged) {
            lastInteractionTime = System.currentTimeMillis();
            // Flag 0 carries a server comment applied by applyVoteToList, whose returned position
            // is notified as is unless it is -1 or the comment is published. Any other flag
            // carries a moment id, and takeOwnAddComment updates that moment.
            int flag = (int) args[0];
            if (flag == 0) {
                CommentDM cmtResp = (CommentDM) args[1];
                int pos = getMomentsController().applyVoteToList(moments, cmtResp);
                if (adapter != null && pos != -1 && !cmtResp.isPublish()) {
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(pos);
                }
            } else {
                int pos = -1;
                long mid = (long) args[1];
                MomentDM moment = null;
                for (int i = 0; i < moments.size(); i++) {
                    MomentDM m = moments.get(i);
                    if (m.getMid() == mid) {
                        pos = i;
                        moment = m;
                        break;
                    }
                }
                if (moment != null) {
                    CommentDM comResp = getMomentsController().takeOwnAddComment(moment);
                    if (adapter != null && comResp != null) {
                        adapter.setMoments(moments);
                        adapter.notifyItemChanged(pos + 2);
                    }
                }
            }
        } else if (id == NotificationCenter.commentDislikeChanged) {
            lastInteractionTime = System.currentTimeMillis();
            // Same handling as likes, using takeOwnDeleteComment for the non-zero flag.
            int flag = (int) args[0];
            if (flag == 0) {
                CommentDM cmtResp = (CommentDM) args[1];
                int pos = getMomentsController().applyVoteToList(moments, cmtResp);
                if (adapter != null && pos != -1 && !cmtResp.isPublish()) {
                    adapter.setMoments(moments);
                    adapter.notifyItemChanged(pos);
                }
            } else {
                long mid = (long) args[1];
                int pos = -1;
                MomentDM moment = null;
                for (int i = 0; i < moments.size(); i++) {
                    MomentDM m = moments.get(i);
                    if (m.getMid() == mid) {
                        pos = i;
                        moment = m;
                        break;
                    }
                }
                if (moment != null) {
                    CommentDM comResp = getMomentsController().takeOwnDeleteComment(moment);
                    if (adapter != null && comResp != null) {
                        adapter.setMoments(moments);
                        adapter.notifyItemChanged(pos + 2);
                    }
                }
            }
        } else if (id == NotificationCenter.momentAdded) {
            int flag = (int) args[0];
            // Flag 0 adds a new moment at the top, adapter row 2, with an insert animation and a
            // later payload rebind of rows 3 onward; if it is the only moment, the whole list is
            // redrawn. Flag 1 replaces the entry with the same task id.
            if (flag == 0) {
                MomentDM moment = (MomentDM) args[1];
                moments.add(0, moment);
                if (adapter != null) {
                    adapter.setMoments(moments);
                    if (moments.size() == 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        if (recyclerView.getItemAnimator() == null) {
                            recyclerView.setItemAnimator(itemAnimator);
                        }
                        adapter.notifyItemInserted(2);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemRangeChanged(3, adapter.getItemCount() - 3, "");
                            }
                        });
                    }
                }
            } else if (flag == 1) {
                MomentDM updatedMoment = (MomentDM) args[1];
                int finalIndex = -1;
                for (int index = 0; index < moments.size(); index++) {
                    MomentDM momentTemp = moments.get(index);
                    if (momentTemp.getTaskId().equals(updatedMoment.getTaskId())) {
                        finalIndex = index;
                        moments.set(finalIndex, updatedMoment);
                        if (adapter != null) {
                            adapter.setMoments(moments);
                            adapter.notifyItemChanged(finalIndex + 2, "");
                        }
                        break;
                    }
                }
            }
        } else if (id == NotificationCenter.textCommentAdded) {
            // Same replacement by task id as commentAdded, but redrawn with an empty-string
            // payload.
            long momentId = (long) args[0];
            CommentDM cmt = (CommentDM) args[1];
            int pos = 0;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == momentId) {
                    List<CommentDM> list = m.getComments();
                    for (int h = 0; h < list.size(); h++) {
                        CommentDM com = list.get(h);
                        if (com.getTaskId().equals(cmt.getTaskId())) {
                            list.remove(com);
                            break;
                        }
                    }
                    list.add(cmt);
                    pos = i;
                    pos += 2;
                    break;
                }
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.notifyItemChanged(pos, "");
            }
        } else if (id == NotificationCenter.textCommentRemoved) {
            MomentDM moment = null;
            long momentId = (long) args[0];
            long commentId = (long) args[1];
            String taskId = (String) args[2];
            // The loop keeps the last matching moment. The comment is matched among its text
            // comments by non-zero aid or by task id, removed from getComments, and the visible
            // holder is updated in place without notifying the adapter.
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == momentId) {
                    moment = m;
                }
            }
            if (moment != null) {
                int commentIndex = -1;
                List<CommentDM> list = moment.getTextComments();
                for (int h = 0; h < list.size(); h++) {
                    CommentDM com = list.get(h);
                    if ((com.getAid() == commentId && com.getAid() != 0)
                            || com.getTaskId().equals(taskId)) {
                        commentIndex = h;
                        moment.getComments().remove(com);
                        break;
                    }
                }
                if (commentIndex != -1) {
                    MomentViewHolder holder = (MomentViewHolder) recyclerView.findViewHolderForAdapterPosition(moments.indexOf(moment) + 2);
                    if (holder != null) {
                        ((MomentItemView) holder.itemView).commentListView.updateComments(moment.getTextComments(), commentIndex);
                        ((MomentItemView) holder.itemView).refreshSupport();
                    }
                }
            }
        } else if (id == NotificationCenter.momentsLoadedMore) {
            // Appends the page, re-sorts the whole list, and clears hasMore on an empty page; the
            // footer text is cleared in that case. Ads are then requested again.
            List<MomentDM> commentsTemp = (List<MomentDM>) args[0];
            moments.addAll(commentsTemp);
            getMomentsController().sortMoments(moments);
            if (commentsTemp.size() == 0) {
                hasMore = false;
            }
            if (adapter != null) {
                adapter.setMoments(moments);
                adapter.setFooterText(commentsTemp.size() != 0 ? LocaleController.getString("loadMore", R.string.loadMore) : "");
                adapter.notifyDataSetChanged();
            }

            refreshAdsIfAvailable();
        } else if (id == NotificationCenter.momentsRefreshed) {
            // Replaces the whole list with the item animator off so the swap does not animate; ad
            // entries go with the clear, and refreshAdsIfAvailable asks for new ones.
            List<MomentDM> commentsTemp = (List<MomentDM>) args[0];
            moments.clear();
            moments.addAll(commentsTemp);
            if (adapter != null) {
                adapter.setMoments(moments);
                AudioPlayer.getInstance().stopPlayback();
                adapter.setHideEmpty(false);
                recyclerView.setItemAnimator(null);
                adapter.notifyDataSetChanged();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRangeChanged(2, adapter.getItemCount() - 2, "");
                    }
                });
            }

            refreshAdsIfAvailable();
        } else if (id == NotificationCenter.momentsRefreshFailed) {
            // The failure toast appears 500 ms later.
            AndroidUtilities.runDelayed(MomentFragment::showLoadMoreFailed, 500);
        } else if (id == NotificationCenter.momentDeleted) {
            long momentId = (long) args[0];
            int pos = -1;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM m = moments.get(i);
                if (m.getMid() == momentId) {
                    // Removal uses the list index; the adapter row passed on is that index plus
                    // two.
                    moments.remove(i);
                    pos = i;
                    pos += 2;
                    break;
                }
            }
            if (pos != -1) {
                notifyItemRemovedAt(pos);
            }
        } else if (id == NotificationCenter.coverImageSelected) {
            if (BuildInfo.ENABLE_ANALYTICS) {
                FileLog.log("changecover momentactivity");
            }
            // Shows the picked file at once, then uploads it; the upload result only prints
            // errors.
            String noticePath = (String) args[0];
            File file = new File(noticePath);
            if (adapter != null) {
                adapter.setUrl(noticePath);
                adapter.notifyItemChanged(0);
            }
            getMomentsController().updateCover(file, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return null;
                }
            }, new Function1<Exception, Unit>() {
                @Override
                public Unit invoke(Exception e) {
                    e.printStackTrace();
                    return null;
                }
            });
        } else if (id == NotificationCenter.coverUpdated) {
            if (adapter != null) {
                adapter.setUrl((String) args[0]);
                adapter.notifyItemChanged(0);
            }
        } else if (id == NotificationCenter.videoStopRequested) {
            VideoPlayerManager.getInstance().stopPlayback();
            AudioPlayer.getInstance().stopPlayback();
        } else if (id == NotificationCenter.momentItemChanged) {
            int position = (int) args[0];
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        } else if (id == NotificationCenter.scrollToTopRequested) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
                // Also stamps lastRefreshTime, so refreshes in the next 2000 ms are skipped.
                lastRefreshTime = System.currentTimeMillis();
            }
        } else if (id == NotificationCenter.adDetailRequested) {
            Object rawContent = args[0];
            if (rawContent instanceof String) {
                loadAdDetail((String) rawContent);
            }
        } else if (id == NotificationCenter.adDetailChanged || id == NotificationCenter.momentAdRemoved) {
            removeAdMoment((MomentDM) args[0], (AdDetailInfo) args[1]);
        } else if (id == NotificationCenter.momentsReloadAll) {
            // The loading dialog appears only when this screen is on top; the refresh runs either
            // way.
            if (parentLayout.getLastFragment() instanceof MomentFragment) {
                showLoading();
            }
            refreshMoments();
        } else if (id == NotificationCenter.scrollToLastItem) {
            if (adapter != null) {
                // When the last visible row has view type 8 and exactly one row follows it, the
                // list smooth-scrolls to the final row if it can still move down. For example,
                // with 20 rows and 18 last visible, it scrolls to 19.
                int position = layoutManager.findLastVisibleItemPosition();
                if (adapter.getItemViewType(position) == 8
                        && adapter.getItemCount() == position + 2) {
                    if (recyclerView.canScrollVertically(1)) {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * Returns the text comment whose id equals the config's commentId, or null when none does.
     */
    private CommentDM findCommentById(MomentDM moment, CommentConfig commentConfc) {
        List<CommentDM> list = moment.getTextComments();
        for (CommentDM comment : list) {
            if (comment.getId() == commentConfc.commentId) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Sets the target, shows or hides the bar, measures the item, sets the hint (a reply includes
     * the name), and opens or closes the keyboard; the resulting layout change drives the scroll
     * through onGlobalLayout.
     */
    public void showCommentBar(int state, CommentConfig commentConfc) {
        commentConfig = commentConfc;
        if (commentBarView.isPopupShowing()) {
            commentBarView.hidePopup(false);
        }
        commentBarView.setVisibility(state);
        updateCommentScroll(commentConfc);
        if (commentConfc != null) {
            if (commentConfc.commentType == CommentConfig.CommentType.REPLY) {
                commentBarView.setHintText(String.format(LocaleController.getString("Reply %s:", R.string.ReplayWho), commentConfc.replyName));
            } else {
                commentBarView.setHintText(LocaleController.getString("Comment", R.string.Comment));
            }
        }
        if (View.VISIBLE == state) {
            commentBarView.openKeyboard();
            commentBarView.requestInputFocus();
        } else if (View.GONE == state) {
            commentBarView.closeKeyboard();
        }
    }



    /**
     * Builds a new RedDotState for the current account on each call.
     */
    private RedDotState getRedDotState() {
        return new RedDotState(currentAccount);
    }

    /** The ad service's event tracker (a stand-in that serves no ads). */
    private AdManager getAdTracker() {
        return AdManager.Companion.getInstance(currentAccount);
    }

    /**
     * Asks for new ads when the account has an ad manager; the timeline comes back through the
     * adDetailRequested path.
     */
    private void refreshAdsIfAvailable() {
        AdManager adManager = AdManager.INSTANCE.getInstance(currentAccount);
        if (adManager != null) {
            adManager.refreshAds();
        }
    }

    /** Back on screen with the comment bar open, its field takes the focus again (onPause took it). */
    private void checkFocus() {
        if (commentBarView != null && commentBarView.getVisibility() == View.VISIBLE) {
            commentBarView.setFieldFocused(true);
        }
    }

    /**
     * Back button listener that forwards clicks to the fragment's onBackViewClick.
     */
    static class BackClickListener implements View.OnClickListener {
        final MomentFragment fragment;

        BackClickListener(final MomentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.onBackViewClick(view);
        }
    }
}
