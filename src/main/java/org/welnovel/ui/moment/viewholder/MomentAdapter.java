/*
 * Feeds a RecyclerView of moment posts: it picks a row type from each moment's text type and first
 * attachment, creates a MomentItemView holder for that type, and binds the moment with its cached
 * author. On every bind it installs a fresh media callback for images, video, audio and links, and
 * a MomentCellListener for votes, the like/comment popup, deletion, comments and profile
 * navigation. Vote changes go through MomentsProtoController and are broadcast on
 * NotificationCenter so other screens can update. The adapter owns one popup at a time and two
 * timestamps, which debounce vote taps and reopening the popup.
 */
package org.welnovel.ui.moment.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.welnovel.messenger.BuildVars;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.GameWebView;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.chat.ProfileNavigator;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.moment.AudioPlaybackListener;
import org.welnovel.ui.moment.cells.MomentItemView;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.ui.PrivacyAllowListFragment;
import org.welnovel.ui.ptactivities.InnerBrowseActivity;
import org.welnovel.messenger.web.R;

public class MomentAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows and build popups and bottom sheets; the fragment is used to push
     * screens and show dialogs.
     */
    Context context;

    BaseFragment fragment;
    /**
     * Held by reference as passed in, so changes the caller makes to this list show up after the
     * adapter is notified.
     */
    private ArrayList<MomentDM> moments;
    /**
     * May stay null; every call through it is guarded, so clicks that need it then do nothing.
     */
    MomentAdapterDelegate delegate;
    /**
     * Holds only the most recent like/comment popup; onMoreClick replaces it and
     * PopupActionCallback dismisses it.
     */
    public PopupWindow popupWindow;
    /**
     * Time of the last popup dismissal, set by PopupDismissCallback and read by onMoreClick to
     * ignore taps within 200 ms of it.
     */
    long lastPopupTime = 0;
    /**
     * Captured once when the adapter is built, so every controller and user lookup uses this
     * account even if the selected account changes later.
     */
    int account = UserConfig.selectedAccount;

    /**
     * Shown when the moment is not yet upvoted; ids 1 (like) and 3 (comment) are decoded by
     * ActionCallback.onItemSelected.
     */
    MomentMediaHelper.PopupMenuItem[] likeMenuItems = new MomentMediaHelper.PopupMenuItem[] {
        new MomentMediaHelper.PopupMenuItem(1, LocaleController.getString("momentLike", R.string.momentLike)),
        new MomentMediaHelper.PopupMenuItem(3, LocaleController.getString("comment", R.string.comment))
    };
    /**
     * Shown when the moment is already upvoted; id 2 undoes the like and id 3 opens a comment.
     */
    MomentMediaHelper.PopupMenuItem[] unlikeMenuItems = new MomentMediaHelper.PopupMenuItem[] {
        new MomentMediaHelper.PopupMenuItem(2, LocaleController.getString("Cancel", R.string.Cancel)),
        new MomentMediaHelper.PopupMenuItem(3, LocaleController.getString("comment", R.string.comment))
    };

    public MomentAdapter(Context context, ArrayList<MomentDM> moments, BaseFragment fragment) {
        this.context = context;
        this.moments = moments;
        this.fragment = fragment;
    }

    /**
     * Each value getItemViewType can return (-1, 0 and 2 to 7) has a case here; any other value
     * would yield a null holder. Types 6 and 7 share UrlViewHolder, and only they build
     * MomentItemView with true as its second argument.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case -1:
                View empty = LayoutInflater.from(context).inflate(R.layout.layout_moment_empty, parent, false);
                viewHolder = new EmptyViewHolder(empty);
                break;
            case 0:
                // Type 0 is the row getItemViewType returns when the list is null or empty; it is
                // given a fixed 50 dp height instead of wrapping its content.
                View loadMoreView = createLoadMoreView(context);
                loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AndroidUtilities.dp(50)
                ));
                viewHolder = new EmptyViewHolder(loadMoreView);
                break;
            case 2:
                MomentItemView itemView = new MomentItemView(context, false, 1);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new MomentTextViewHolder(itemView);
                break;
            case 3:
                MomentItemView multiImageView = new MomentItemView(context, false, 1);
                multiImageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new MultiImageViewHolder(multiImageView);
                break;
            case 4:
                MomentItemView videoView = new MomentItemView(context, false, 1);
                videoView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new VideoViewHolder(videoView);
                break;
            case 5:
                MomentItemView audioMomentItemview = new MomentItemView(context, false, 1);
                audioMomentItemview.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new AudioHolder(audioMomentItemview);
                break;
            case 6:
            case 7:
                MomentItemView uriItemView = new MomentItemView(context, true, 1);
                uriItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new UrlViewHolder(uriItemView);
                break;
        }
        return viewHolder;
    }

    private View createLoadMoreView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView loadMore = new TextView(context);
        loadMore.setTextSize(15);
        loadMore.setText(LocaleController.getString("loadMore", R.string.loadMore));
        loadMore.setTextColor(Color.LTGRAY);
        loadMore.setGravity(Gravity.CENTER);
        linearLayout.addView(loadMore, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        return linearLayout;
    }

    /**
     * Binding is done in the payload overload below, which RecyclerView calls, so this overload
     * has nothing to do.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Only the first payload is used, and it is cast to String, so payloads posted to this
        // adapter must be strings; with no payload an empty string is passed.
        bindViewHolder(holder, position, payloads.isEmpty() ? "" : (String) payloads.get(0));
    }

    /**
     * Rows of type 0 need no data, and type -1 only sets its text; every other type is expected to
     * be a MomentViewHolder wrapping a MomentItemView, as onCreateViewHolder builds them.
     */
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, String effect) {

        if (holder.getItemViewType() == 0) {
            return;
        }else if(holder.getItemViewType() == -1){
            LinearLayout itemEmpty = (LinearLayout) holder.itemView;
            TextView emptyView = (TextView) itemEmpty.findViewById(R.id.tv_empty);
            emptyView.setText(org.welnovel.messenger.LocaleController.getString("momentdetailempty", org.welnovel.messenger.web.R.string.momentdetailempty));
            return;
        }
        MomentViewHolder viewHolder = (MomentViewHolder) holder;
        final MomentDM circleItem = moments.get(position);
        viewHolder.bind(circleItem);
        MomentItemView itemView = (MomentItemView) viewHolder.itemView;
        // The uid is narrowed to int for the user lookup; a user not in the MessagesController
        // cache comes back as null and is passed to the cell as is.
        TLRPC.User user = MessagesController.getInstance(account).getUser((int) circleItem.getUid());
        itemView.bind(circleItem, user);
        itemView.setDividerVisible(false);
        // A new callback is set on every bind so that it captures the moment currently shown in
        // this recycled holder.
        viewHolder.setCallback(new MomentViewHolder.Callback() {
            @Override
            public void onImagesClick(ArrayList<BackupImageView> imageViews, ArrayList<MomentFileDM> photos, int position) {
                if (delegate != null) {
                    delegate.onImagesClick(imageViews,photos,position);
                }
            }

            @Override
            public void onSaveImage(File imageFile) {
                MomentMediaHelper.getInstance().saveImageToGallery(context, fragment, imageFile);
            }

            @Override
            public void onVideoPlay(boolean isPublish, final MomentFileDM file, BackupImageView thumImageView) {
                // Stops any moment audio before the video viewer opens, so the two do not play at
                // once.
                AudioPlayer.getInstance().stopPlayback();
                openMediaViewer(isPublish, file, thumImageView);
            }

            @Override
            public void onAudioPlay(boolean isPublish, final MomentFileDM audioFile,
                                     final AudioPlaybackListener listener, final int duration, final boolean isEarPiece) {
                // Published audio is played from the local cache when present, otherwise
                // downloaded first. Unpublished audio is read from its local file name and, if
                // that file is gone, nothing plays.
                if (isPublish) {
                    File fileCache = audioFile.getFileIfExist();
                    if (fileCache != null) {
                        playAudio(listener, duration, fileCache, isEarPiece);
                    } else {
                        // After the download the file is played straight away rather than through
                        // playAudio, so there is no resume or earpiece-only path for it. Download
                        // errors and progress are ignored.
                        MomentsProtoController.Companion.getInstance(account).downloadFile(audioFile, new Function1<File, Unit>() {
                                    @Override
                                    public Unit invoke(File file) {
                                        AudioPlayer.getInstance().play(account,file, listener, duration);
                                        AudioPlayer.getInstance().setEarpieceMode(isEarPiece);
                                        return null;
                                    }
                                }
                                , new Function1<Throwable, Unit>() {
                                    @Override
                                    public Unit invoke(Throwable throwable) {
                                        return null;
                                    }
                                }
                                , new Function1<Float, Unit>() {
                                    @Override
                                    public Unit invoke(Float aFloat) {
                                        return null;
                                    }
                                }
                        , 1);
                    }
                } else {
                    File file = new File(audioFile.getFileName());
                    if (file.exists()) {
                        playAudio(listener,duration,file,isEarPiece);
                    }
                }
            }

            @Override
            public void onLinkClick(boolean isGame, String gameUrl, String title) {
                if (!isGame) {
                    if (!gameUrl.startsWith("http://") && !gameUrl.startsWith("ftp://") && !gameUrl.startsWith("https://"))
                        gameUrl = "http://" + gameUrl;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", gameUrl);
                    fragment.presentFragment(new InnerBrowseActivity(bundle));
                } else {
                    TLRPC.User user = UserConfig.getInstance(account).getCurrentUser();
                    // On this branch a mini program is tried first and the in-app GameWebView is
                    // used only if tryOpen returns false; the other branch falls back to
                    // shareGameScore. Both pass the username, or an empty string when the user or
                    // name is missing.
                    if (!AndroidUtilities.shouldOpenGameExternally() && GameWebView.Companion.isNotSamsungI9500()) {
                        boolean openedSuccess = MiniProgramUtils.tryOpen(fragment.getParentActivity(), gameUrl, 4);
                        boolean handledLink = openedSuccess;
                        if (handledLink) { return; }

                        fragment.presentFragment(new GameWebView(gameUrl, user != null && !TextUtils.isEmpty(user.username) ? user.username : "", title, title, null));
                    } else {
                        if(!MiniProgramUtils.tryOpen(fragment.getParentActivity(), gameUrl, 4)) {
                            GameWebView.Companion.shareGameScore(account, gameUrl, null, fragment.getParentActivity(), title, user != null && user.username != null ? user.username : "");
                        }
                    }
                }
            }
        });
        // Like the callback above, the cell delegate is rebuilt per bind so it holds the moment
        // and the cell of this row.
        itemView.setDelegate(new MomentCellListener(this, circleItem, itemView));

        // Both vote animations are called with false on every bind, while the vote handlers call
        // them with true right after a vote changes.
        itemView.animateUpvote(false);
        itemView.animateDownvote(false);
    }

    /**
     * Starts the file when nothing is playing, when another file is playing, or when playback is
     * paused, and applies the earpiece mode. For the file that is already playing, an earpiece
     * request only switches the mode, and any other request calls resume.
     */
    private void playAudio(final AudioPlaybackListener audioPlayView, final int duration, File fileCache, final boolean isEarPiece) {
        File currentFile = AudioPlayer.getInstance().getPlayingFile();
        boolean paused = AudioPlayer.getInstance().isPaused();
        if (currentFile == null || !currentFile.getAbsolutePath().equals(fileCache.getAbsolutePath()) || paused) {
            AudioPlayer.getInstance().play(account, fileCache, audioPlayView, duration);
            AudioPlayer.getInstance().setEarpieceMode(isEarPiece);
        } else if (isEarPiece) {
            AudioPlayer.getInstance().setEarpieceMode(isEarPiece);
        } else {
            AudioPlayer.getInstance().resume(fileCache);
        }
    }


    /**
     * Lets the nested listener classes push screens through the adapter's fragment.
     */
    final void presentFragment(BaseFragment fragment){
        this.fragment.presentFragment(fragment);
    }

    /**
     * Taps within 500 ms of the last vote tap are dropped; lastClickTime is shared with
     * handleLike, so a down vote right after an up vote is dropped too. With isLike true, an
     * existing own down-vote entry is taken and its task retried with code 3, and nothing happens
     * if there is none. Otherwise a new comment of type 2 is sent.
     */
    final void handleUnlike(final MomentDM circleItem, final boolean isLike, final MomentItemView circleCell) {
        if (System.currentTimeMillis() - lastClickTime < 500) return;
        lastClickTime = System.currentTimeMillis();
        if (isLike) {
            CommentDM cancelItem = null;
            cancelItem = MomentsProtoController.Companion.getInstance(account).takeOwnDeleteComment(circleItem);
            if (cancelItem != null) {
                // Posted with 1 and the moment id here, while the send path below posts 0 with the
                // comment, so listeners can tell the two cases apart by the first argument.
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentDislikeChanged, 1, circleItem.getMid());
                circleCell.animateDownvote(true);
                circleCell.onBindExtra();
                circleCell.updateVisibility();
                // Both callbacks of the retry ignore their result, so the cell is updated before
                // the retry runs and is not rolled back if it fails.
                MomentsProtoController.Companion.getInstance(account).retryTask(cancelItem.getMid(), cancelItem.getAid(), cancelItem.getMUid(), 3, cancelItem.getTaskId(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                }, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception exception) {
                        return null;
                    }
                });
            }
        } else {
            // Both success callbacks apply the vote and post the change, but only the first also
            // refreshes the cell; the error callback ignores the exception and the final false is
            // passed through unchanged.
            MomentsProtoController.Companion.getInstance(account).sendComment(circleItem, 2, new Function1<CommentDM, Unit>() {
                @Override
                public Unit invoke(CommentDM commentDM) {
                    if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike down 1");
                    MomentsProtoController.Companion.getInstance(account).applyVote(circleItem, commentDM);
                    NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentDislikeChanged, 0, commentDM);
                    circleCell.animateDownvote(true);
                    circleCell.onBindExtra();
                    circleCell.updateVisibility();
                    return null;
                }
            }, new Function1<CommentDM, Unit>() {
                @Override
                public Unit invoke(CommentDM commentDM) {
                    if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike down 2");
                    MomentsProtoController.Companion.getInstance(account).applyVote(circleItem, commentDM);
                    NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentDislikeChanged, 0, commentDM);
                    return null;
                }
            }, new Function1<Exception, Unit>() {
                @Override
                public Unit invoke(Exception exception) {
                    return null;
                }
            }, false);
        }

    }

    /**
     * Shared debounce clock for handleLike and handleUnlike.
     */
    private long lastClickTime;

    /**
     * Mirrors handleUnlike for up votes: the same shared 500 ms guard, takeOwnAddComment with
     * retry code 2 on the re-like path, a comment of type 1 on the new-like path, and
     * momentLikeChanged in place of momentDislikeChanged. The cell refreshes its supporter list
     * rather than calling onBindExtra.
     */
    final void handleLike(final MomentDM circleItem, boolean isReLike,final MomentItemView circleCell) {
        if (System.currentTimeMillis() - lastClickTime < 500) return;
        lastClickTime = System.currentTimeMillis();
        if (isReLike) {
            CommentDM cancelItem = MomentsProtoController.Companion.getInstance(account).takeOwnAddComment(circleItem);
            if (cancelItem != null) {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentLikeChanged, 1, circleItem.getMid());
                circleCell.animateUpvote(true);
                circleCell.updateSupportList();
                circleCell.updateVisibility();
                MomentsProtoController.Companion.getInstance(account).retryTask(cancelItem.getMid(), cancelItem.getAid(), cancelItem.getMUid(), 2, cancelItem.getTaskId(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                }, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception exception) {
                        return null;
                    }
                });
            }
        } else {
            MomentsProtoController.Companion.getInstance(account).sendComment(circleItem, 1,
                    new Function1<CommentDM, Unit>() {
                        @Override
                        public Unit invoke(CommentDM comment) {
                            if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike like 1 ");
                            MomentsProtoController.Companion.getInstance(account).applyVote(circleItem, comment);
                            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentLikeChanged, 0, comment);
                            circleCell.animateUpvote(true);
                            circleCell.updateSupportList();
                            circleCell.updateVisibility();
                            return null;
                        }
                    }, new Function1<CommentDM, Unit>() {
                        @Override
                        public Unit invoke(CommentDM comment) {
                            if (BuildVars.LOGS_ENABLED) FileLog.d("processDislike like 2 ");
                            MomentsProtoController.Companion.getInstance(account).applyVote(circleItem, comment);
                            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentLikeChanged, 0, comment);
                            return null;
                        }
                    }
                    , new Function1<Exception, Unit>() {
                        @Override
                        public Unit invoke(Exception exception) {
                            return null;
                        }
                    }, false);
        }
    }

    /**
     * Does nothing when no popup has been created or it is already hidden.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A null or empty list still reports one item, so exactly one placeholder row (type 0) is
     * shown.
     */
    @Override
    public int getItemCount() {
        return moments == null || moments.size() <= 0 ? 1 : moments.size();
    }

    /**
     * The choice, in this order: a moment id of 0 gives -1; text type 6 or 7 gives that number;
     * otherwise the first file decides, with 1 giving 3 unless flags equal 8 (then 2), 2 giving 4
     * and 3 giving 5. Any other file type or no files gives 2. For example, a moment whose first
     * file has type 1 and flags 8 is drawn as a type 2 row.
     */
    @Override
    public int getItemViewType(int position) {
        if (moments != null && moments.size() > 0) {
            MomentDM moment = moments.get(position);
            if (moment.getMid() == 0) {
                return -1;
            } else if (moment.getTextTp() == 6) {
                return 6;
            } else if (moment.getTextTp() == 7) {
                return 7;
            } else {
                // getFiles() must not return null here, since size() is called on it without a
                // check.
                List<MomentFileDM> files = moment.getFiles();
                if (files.size() > 0) {
                    MomentFileDM att = files.get(0);
                    switch (att.getType()) {
                        case 1:
                            if (moment.getFlags() != 8) {
                                return 3;
                            } else {
                                return 2;
                            }
                        case 2:
                            return 4;
                        case 3:
                            return 5;
                    }
                    return 2;
                } else {
                    return 2;
                }
            }
        }
        return 0;
    }

    public void setDelegate(MomentAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public interface MomentAdapterDelegate {
        void onFileClick(MomentFileDM fileDM);
        void onImagesClick(List<BackupImageView> imageViews, List<MomentFileDM> photos, int position);
        void onReplyClick(int commentPosition, CommentConfig commentConfig);
    }

    /**
     * Opens the shared media viewer on a one-item list, with video auto-download and autoplay on
     * and sound muted for published moments. The provider reports the file to the delegate when
     * the index changes and supplies the row's thumbnail position and bitmap for the opening
     * transition.
     */
    private void openMediaViewer(final boolean isPublish, final MomentFileDM fileDM, final BackupImageView thumImageView) {
        final ArrayList<MomentFileDM> photos = new ArrayList<>();
        photos.add(fileDM);
        MomentMediaViewer.getInstance().setAutoDownloadVideo(true);
        MomentMediaViewer.getInstance().setAutoPlayVideo(true);
        MomentMediaViewer.getInstance().setSilentVideo(isPublish);
        MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());
        MomentMediaViewer.getInstance().openPhoto(photos, 0, new MomentMediaViewer.EmptyMediaProvider() {
            @Override
            public void onIndexChanged(int index) {
                if (delegate != null) {
                    delegate.onFileClick(fileDM);
                }
            }

            @Override
            public MomentMediaViewer.ThumbInfo getThumbInfo(int index) {
                // Window coordinates of the thumbnail tell the viewer where to animate from; they
                // are read each time the viewer asks, so they reflect the current scroll position.
                int[] coords = new int[2];
                thumImageView.getLocationInWindow(coords);
                MomentMediaViewer.ThumbInfo info = new MomentMediaViewer.ThumbInfo();
                info.viewX = coords[0];
                info.viewY = coords[1] - 0;
                info.parentView = thumImageView;
                info.imageReceiver = thumImageView.getImageReceiver();
                info.thumb = info.imageReceiver.getBitmap();
                info.size = -1;
                info.scale = thumImageView.getScaleX();
                Log.d("OpenPhoto", "switch to index:" + index);
                return info;
            }

            @Override
            public Bitmap getThumbBitmap(int index) {
                return thumImageView.getImageReceiver().getBitmap();
            }
        });
    }

    /**
     * Turns menu ids from MomentMediaHelper's popup into onLike and onComment calls; onDismiss
     * does nothing by default.
     */
    public static abstract class ActionCallback implements MomentMediaHelper.PopupListener {
        public abstract void onLike(boolean isLike);
        public abstract void onComment();

        /** Menu ids of likeMenuItems/unlikeMenuItems: 1 like, 2 undo the like, 3 comment. */
        @Override
        public void onItemSelected(int itemId) {
            // Any id other than 3 reaches onLike, so 2 yields onLike(false) and 1 yields
            // onLike(true).
            if (itemId == 3) {
                onComment();
            } else {
                onLike(itemId == 1);
            }
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Both actions only dismiss the adapter's current popup, so popupWindow must already be set
     * when an item is selected, as onMoreClick does before showing it.
     */
    private static class PopupActionCallback extends ActionCallback {
        final MomentCellListener owner;

        public PopupActionCallback(MomentCellListener owner) {
            this.owner = owner;
        }

        @Override
        public void onLike(boolean isLike) {
            owner.adapter.popupWindow.dismiss();
        }

        @Override
        public void onComment() {
            owner.adapter.popupWindow.dismiss();
        }
    }

    /**
     * Created on every bind and holding that bind's moment and cell, so cell events act on the row
     * they came from. Several callbacks here have empty bodies and ignore their events.
     */
    static class MomentCellListener implements MomentItemView.MomentActionDelegate {
        final MomentAdapter adapter;
        final MomentDM moment;
        final MomentItemView cell;
        MomentCellListener(final MomentAdapter adapter, final MomentDM moment, final MomentItemView cell) {
            this.adapter =adapter;
            this.moment = moment;
            this.cell = cell;
        }

        @Override
        public void onMomentSelected(long mid) {

        }

        @Override
        public void onUpvoteUserClick(int dialogId) {
            // Opens the profile only when the user is in the local cache; an unknown id is
            // ignored.
            TLRPC.User user = MessagesController.getInstance(adapter.account).getUser(dialogId);
            if (user != null) {
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);
                ProfileNavigator.openProfileInLayout(adapter.fragment.getParentLayout(), args);
            }
        }

        @Override
        public void onReportUser(int dialogId) {

        }

        @Override
        public void onDeleteMoment(final long mid, File audioFile) {
            // Stops playback first when the moment's audio file is the one playing, comparing
            // absolute paths.
            if (audioFile != null) {
                File fileCache = AudioPlayer.getInstance().getPlayingFile();
                if (fileCache != null && audioFile.getAbsolutePath().equals(fileCache.getAbsolutePath())) {
                    AudioPlayer.getInstance().stopPlayback();
                }
            }

            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(adapter.fragment.getParentActivity());
            builder.setTitle("Potato");
            builder.setMessage(LocaleController.getString("AreSureDelete", R.string.AreSureDelete));
            builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (dialog, which) -> {
                // The deletion is broadcast before the server call, so listeners remove the moment
                // at once; a server error is only printed by logAndIgnoreError.
                NotificationCenter.getInstance(adapter.account).postNotificationName(NotificationCenter.momentDeleted, mid);
                MomentsProtoController.Companion.getInstance(adapter.account).deleteMoment(mid, new Function0<Object>() {
                    @Override
                    public Object invoke() {
                        return noOpAction();
                    }
                }, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        return logAndIgnoreError(e);
                    }
                });
            });
            builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            adapter.fragment.showDialog(builder.create());
        }

        @Override
        public void onUpvoteToggled(MomentDM circleItem, boolean isReLike,final MomentItemView cell) {

        }

        @Override
        public void onDownvoteToggled(MomentDM circleItem, boolean isReLike,final MomentItemView cell) {
            // The cell's isReLike flag arrives in handleUnlike as isLike, choosing between undoing
            // an existing down vote and sending a new one.
            adapter.handleUnlike(circleItem, isReLike, cell);
        }

        @Override
        public void onRefreshRequested() {

        }

        @Override
        public void onMoreClick(View v, long mid) {
            // A tap within 200 ms of the previous popup closing is ignored, so the tap that
            // dismissed the popup does not reopen it at once.
            if (System.currentTimeMillis() - adapter.lastPopupTime < 200) return;
            ActionCallback callback = new PopupActionCallback(this);
            // The menu follows the moment's current upvote state, so the first item either likes
            // or undoes the like.
            adapter.popupWindow = MomentMediaHelper.createLikeCommentPopup(adapter.context,
                    moment.isUpvote() ? adapter.unlikeMenuItems : adapter.likeMenuItems,
                    callback
            );
            int[] locations = new int[2];
            v.getLocationOnScreen(locations);
            adapter.popupWindow.setOnDismissListener(new PopupDismissCallback(this) );
            // The popup's left edge is 165 dp left of the anchor's screen position and its top
            // lines up with the anchor.
            adapter.popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, locations[0] - AndroidUtilities.dp(165f), locations[1]);
        }

        @Override
        public void onStateClick(String state, String allowList) {
            // The privacy state and allow list strings are passed unchanged as arguments under the
            // keys "state" and "allowList".
            BaseFragment fragment = new PrivacyAllowListFragment();
            Bundle args = new Bundle();
            args.putString("state", state);
            args.putString("allowList", allowList);
            fragment.setArguments(args);
            adapter.presentFragment(fragment);
        }

        @Override
        public void onCommentClick(final int commentPosition, CommentDM commentItem, long mid) {
            // A comment written by the signed-in user opens a bottom sheet with Delete and Cancel;
            // anyone else's comment starts a reply through the delegate.
            if (UserConfig.getInstance(adapter.account).getClientUserId() == commentItem.getUid()) {
                AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(adapter.context);
                LinearLayout linearLayout = new LinearLayout(adapter.context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView commentDelete = new TextView(adapter.context);
                commentDelete.setTextSize(AndroidUtilities.dp(5f));
                commentDelete.setGravity(Gravity.CENTER);
                commentDelete.setTextColor(Color.RED);
                commentDelete.setText(LocaleController.getString("Delete", R.string.Delete));
                commentDelete.setOnClickListener(new DeleteCommentListener(this, mid, commentItem));
                linearLayout.addView(commentDelete, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

                TextView cancel = new TextView(adapter.context);
                cancel.setTextSize(AndroidUtilities.dp(5f));
                cancel.setGravity(Gravity.CENTER);
                cancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
                cancel.setTextColor(Theme.getColor("moment_itemContentText"));
                cancel.setOnClickListener(new CancelCommentListener(this));
                linearLayout.addView(cancel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                builder.setCustomView(linearLayout);
                adapter.fragment.showDialog(builder.create());
            } else {
                CommentConfig commentConfig = new CommentConfig();
                commentConfig.position = commentPosition;
                commentConfig.commentType = CommentConfig.CommentType.REPLY;
                TLRPC.User toUser = MessagesController.getInstance(adapter.account).getUser(commentItem.getUid());
                // Falls back to the numeric uid as the reply name when the author is not cached.
                commentConfig.replyName = toUser != null ? MomentMediaHelper.getInstance().getUserDisplayName(toUser) : String.valueOf(commentItem.getUid());
                if (adapter.delegate != null) {
                    // The comment's position travels inside commentConfig; the first argument is
                    // always 0 here.
                    adapter.delegate.onReplyClick(0,commentConfig);
                }
            }
        }

        @Override
        public void onContentCollapsed() {

        }

        @Override
        public void onAvatarClick(final int dialogId) {
            Bundle args = new Bundle();
            args.putInt("user_id", dialogId);
            // Unlike onUpvoteUserClick, the id is passed straight to the profile screen without a
            // cache lookup.
            ProfileNavigator.openProfileInLayout(adapter.fragment.getParentLayout(), args);
        }

        @Override
        public void onCommentUserClick(int dialogId) {

        }

        @Override
        public void onHideUserMoments(int dialogId) {

        }

        @Override
        public void onUserNameClick(TLRPC.User user) {

        }

        /**
         * Adapts an error to the Kotlin callback shape: the stack trace is printed and null is
         * returned where Unit is expected.
         */
        public static Unit logAndIgnoreError(Exception e) {
            e.printStackTrace();
            return null;
        }

        public static Unit noOpAction() {return null;}

        private static Unit noOpActionPrivate(){
            return null;
        }

        private static Unit logAndIgnoreErrorPrivate(Exception e) {
            e.printStackTrace();
            return null;
        }

        /**
         * Runs from the bottom sheet built in onCommentClick, carrying the moment id and the
         * comment to remove.
         */
        static class DeleteCommentListener implements View.OnClickListener {
            final MomentCellListener owner;
            final long mid;
            final CommentDM commentItem;
            DeleteCommentListener(final MomentCellListener owner, final long mid, final CommentDM commentItem) {
                this.owner = owner;
                this.mid = mid;
                this.commentItem = commentItem;
            }

            @Override
            public void onClick(View v) {
                // Closes the bottom sheet first, when the fragment still reports a visible dialog.
                if (owner.adapter.fragment.getVisibleDialog() != null) {
                    owner.adapter.fragment.getVisibleDialog().dismiss();
                }

                // Listeners learn of the deletion before the retry task with code 1 is queued; the
                // retry's result and errors are then ignored by the two no-op handlers.
                NotificationCenter.getInstance(owner.adapter.account).postNotificationName(NotificationCenter.momentCommentDeleted, mid, commentItem.getAid(), commentItem.getTaskId());
                MomentsProtoController.Companion.getInstance(owner.adapter.account).retryTask(commentItem.getMid(), commentItem.getAid(), commentItem.getMUid(), 1, commentItem.getTaskId(), new NoOpAction(this), new NoOpErrorHandler(this));
            }

            /**
             * Completion handler for the delete retry; it keeps a reference to its listener but
             * ignores the result.
             */
            static class NoOpAction implements Function0<Unit> {
                final DeleteCommentListener deleteListener;
                NoOpAction(final DeleteCommentListener deleteListener) {this.deleteListener = deleteListener;}

                @Override
                public Unit invoke() { return null; }
            }

            static class NoOpErrorHandler implements Function1<Exception, Unit> {
                final DeleteCommentListener deleteListener;
                NoOpErrorHandler(final DeleteCommentListener deleteListener) {this.deleteListener = deleteListener;}

                @Override
                public Unit invoke(Exception e) { return null; }
            }
        }

        /**
         * Closes the bottom sheet without changing the comment.
         */
        static class CancelCommentListener implements View.OnClickListener {
            final MomentCellListener owner;
            CancelCommentListener(final MomentCellListener owner) { this.owner = owner; }

            @Override
            public void onClick(View v) {
                if (owner.adapter.fragment.getVisibleDialog() != null) {
                    owner.adapter.fragment.getVisibleDialog().dismiss();
                }
            }
        }

    }

    /**
     * Records when the popup closed so onMoreClick can apply its 200 ms guard.
     */
    private static class PopupDismissCallback implements PopupWindow.OnDismissListener {
        final MomentCellListener owner;
        PopupDismissCallback(final MomentCellListener owner) {this.owner = owner;}

        @Override
        public void onDismiss() {
            owner.adapter.lastPopupTime = System.currentTimeMillis();
        }
    }

}
