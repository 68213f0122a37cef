/*
 * Feeds a RecyclerView with the current user's header, a new-messages row, one row per MomentDM
 * and a footer, and routes taps on those rows to fragments, the media viewer, the audio player,
 * browsers, games, mini programs and ads. getItemViewType maps each position to a view type,
 * onCreateViewHolder builds a matching holder, and the payload overload of onBindViewHolder sends
 * every bind through bindItem. setMoments, setCount, setUrl and setHideEmpty only change fields
 * read at bind time, so the caller must notify the RecyclerView afterwards. The like and dislike
 * toggles live here because MomentCellListenerImpl and its popup menu call them, and they share a
 * 500 ms guard kept in MomentFragment.
 */
package org.welnovel.ui.moment.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.ad.AdDetailInfo;
import org.welnovel.messenger.ad.AdManager;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.GameWebView;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.NullProvider;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.miniProgram.MiniProgramApi;
import org.welnovel.ui.miniProgram.MiniProgramInfo;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.moment.AudioPlaybackListener;
import org.welnovel.ui.moment.cells.MomentHeaderCell;
import org.welnovel.ui.moment.cells.MomentItemView;
import org.welnovel.ui.moment.cells.NewMessagesCell;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.model.CommentConfig;
import org.welnovel.ui.moment.ui.ExceptionIgnoringCallback;
import org.welnovel.ui.moment.ui.MomentFragment;
import org.welnovel.ui.moment.ui.MomentMessageFragment;
import org.welnovel.ui.moment.ui.PersonAlbumActivity;
import org.welnovel.ui.ptactivities.InnerBrowseActivity;

import stats.AdEventStats;

public class MomentAdapter2 extends RecyclerView.Adapter {

   Context context;
   /**
    * Cast from the BaseFragment given to the constructor; it is used to present fragments, show
    * dialogs and reach the parent activity.
    */
   MomentFragment fragment;
    /**
     * Read from UserConfig.selectedAccount when the adapter is created, so switching the selected
     * account later does not change which account's controllers this adapter uses.
     */
    int currentAccount = UserConfig.selectedAccount;

    /**
     * Holds the most recently created footer. createFooterView also repoints footerText at that
     * footer's TextView, so setFooterText writes only to the newest footer.
     */
    private View footerView;
    private TextView footerText;
    private String url;
    /**
     * Adapter position p maps to moments.get(p - 2) for p from 2 to size + 1. The list is only
     * replaced as a whole, by the constructor and by setMoments.
     */
    private ArrayList<MomentDM> moments = new ArrayList<>();
    
    /**
     * Set by MomentCellListenerImpl.onMoreClick to the newest like/comment popup; it is closed by
     * dismissPopup and by VoteMenuClickListener.
     */
    public PopupWindow popupWindow;
    /**
     * Unread count shown by the new-messages row; setCount also derives hasCount from it, and
     * hasCount toggles that row's container.
     */
    private int count;
    private boolean hasCount;
    /**
     * Read by MomentCellListenerImpl.onMoreClick, which ignores a popup request within 200 ms of this time.
     */
    long lastClickTime = 0;
    /**
     * Menu ids: 1 likes and 3 comments. onMoreClick shows this list when the moment is not upvoted.
     */
    MomentMediaHelper.PopupMenuItem[] likeMenuItems = new MomentMediaHelper.PopupMenuItem[]{
    		new MomentMediaHelper.PopupMenuItem(1, LocaleController.getString("momentLike", R.string.momentLike)),
            new MomentMediaHelper.PopupMenuItem(3, LocaleController.getString("comment", R.string.comment))};
    /**
     * Shown by onMoreClick when the moment is already upvoted; id 2 undoes the like.
     */
    MomentMediaHelper.PopupMenuItem[] dislikeMenuItems = new MomentMediaHelper.PopupMenuItem[]{
    		new MomentMediaHelper.PopupMenuItem(2, LocaleController.getString("Cancel", R.string.Cancel)),
            new MomentMediaHelper.PopupMenuItem(3, LocaleController.getString("comment", R.string.comment))};

    /**
     * These values are compared with the ints that getItemViewType returns, so they must stay
     * distinct. The two negative values are the empty-state and footer rows, and VIEW_TYPE_PUBLISH
     * and VIEW_TYPE_URL share one holder kind.
     */
    private static final int VIEW_TYPE_EMPTY = -1;
    private static final int VIEW_TYPE_FOOTER = -2;
    private static final int VIEW_TYPE_PERSON = 0;
    private static final int VIEW_TYPE_NEWMSG = 1;
    private static final int VIEW_TYPE_WRITE = 3;
    private static final int VIEW_TYPE_VIDEO = 4;
    private static final int VIEW_TYPE_AUDIO = 5;
    private static final int VIEW_TYPE_URL = 6;
    private static final int VIEW_TYPE_TEXT = 2;
    private static final int VIEW_TYPE_PUBLISH = 7;
    public static final int VIEW_TYPE_AD_CYCLE = 8/**广告和图文分离类型*/ ;

    /**
     * Receives media, image, comment, user and item events. Every call site checks it for null, so
     * leaving it unset only drops those events.
     */
    MomentAdapterListener delegate;
    /**
     * Starts true, so the empty-state row stays GONE until setHideEmpty(false) is called and the
     * row is rebound.
     */
    private boolean hideEmpty = true;

    /**
     * A null or empty mList leaves moments empty. Otherwise the elements are added to the
     * adapter's own ArrayList, so later changes to mList's size do not show up here. fragment must
     * be a MomentFragment, or the cast throws ClassCastException.
     */
    public MomentAdapter2(final Context context, final ArrayList<MomentDM> mList, final BaseFragment fragment, final String url) {
        this.context = context;
        this.fragment = (MomentFragment) fragment;
        this.url = url;

        if (mList != null && mList.size() > 0) {
            moments.clear();
            moments.addAll(mList);
        }
    }

    /**
     * Opens the shared MomentMediaViewer on a one-item list holding fileDM, with auto download and
     * auto play on, and with sound muted when isSlient is true. The viewer's back button is hidden
     * and its menu is cleared before it opens. Only onVideoPlay calls this, after it stops audio
     * playback.
     */
    private void showMediaViewer(final boolean isSlient, final MomentFileDM fileDM, final BackupImageView imageView) {
        ArrayList<MomentFileDM> list = new ArrayList();
        list.add(fileDM);
        MomentMediaViewer.getInstance().setAutoDownloadVideo(true);
        MomentMediaViewer.getInstance().setAutoPlayVideo(true);
        MomentMediaViewer.getInstance().setSilentVideo(isSlient);
        MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());
        View back = MomentMediaViewer.getInstance().getActionBar().getBackButton();
        if (back != null) {
            back.setVisibility(View.GONE);
        }
        ActionBarMenu menu = MomentMediaViewer.getInstance().getActionBarMenu();
        if (menu != null) {
            menu.clearItems();
        }
        // The list has one entry, so any index change reports that same fileDM to the delegate's
        // onMediaClick.
        MomentMediaViewer.getInstance().openPhoto(list, 0, new MomentMediaViewer.EmptyMediaProvider() {
            @Override
            public void onIndexChanged(int index) {
                if (delegate != null)
                    delegate.onMediaClick(fileDM);
            }

            @Override
            public MomentMediaViewer.ThumbInfo getThumbInfo(int index) {
                // Gives the viewer the thumbnail's position in the window, its current bitmap and
                // its horizontal scale; size is passed as -1 and the y position with a zero
                // offset.
                int coords[] = new int[2];
                imageView.getLocationInWindow(coords);
                MomentMediaViewer.ThumbInfo info = new MomentMediaViewer.ThumbInfo();
                info.viewX = coords[0];
                info.viewY = coords[1] - 0;
                info.parentView = imageView;
                info.imageReceiver = imageView.getImageReceiver();
                info.thumb = info.imageReceiver.getBitmap();
                info.size = -1;
                info.scale = imageView.getScaleX();
                return info;
            }

            @Override
            public Bitmap getThumbBitmap(int index) {
                return imageView.getImageReceiver().getBitmap();
            }
        });
    }

    final void presentFragment(final BaseFragment baseFragment) {
        fragment.presentFragment(baseFragment);
    }

    /**
     * Always the moment count plus three fixed rows. For example, 5 moments give 8 positions: 0 is
     * the header, 1 new messages, 2 to 6 the moments and 7 the footer. With no moments, the 3
     * positions are the header, new messages and the empty row at position 2.
     */
    @Override
    public int getItemCount() {
        //footer + header + moments
        return moments.size() + 3;
    }

    /**
     * Shifts each position by the two rows above the moments: the header gets -2, the new-messages
     * row -1, the first moment 0 and the footer moments.size().
     */
    @Override
    public long getItemId(int position) {
        return position - 2;
    }

    /**
     * Checks run in order and the first match wins: the fixed rows, the empty feed, the footer,
     * textTp 6 and 7, ads, and then the first attached file's type. A moment with textTp 6 or 7
     * therefore gets the URL or PUBLISH type even when isAd is true.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_PERSON;
        } else if (position == 1) {
            return VIEW_TYPE_NEWMSG;
        }
        // With no moments, every position from 2 onward is the empty row, and getItemCount yields
        // exactly one such position.
        if (moments.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }

        if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        if (moments.get(position - 2).getTextTp() == 6) {
            return VIEW_TYPE_URL;
        }
        if (moments.get(position - 2).getTextTp() == 7) {
            return VIEW_TYPE_PUBLISH;
        }
        final MomentDM dm = moments.get(position - 2);
        //判断是否是广告
        if (dm.isAd()) {
            return VIEW_TYPE_AD_CYCLE;
        }
        final List<MomentFileDM> files = dm.getFiles();
        // Only files.get(0) decides the row. Type 1 gives TEXT when flags equals 8 and WRITE
        // otherwise, 2 gives VIDEO and 3 gives AUDIO. Any other type falls through to
        // VIEW_TYPE_EMPTY, and a moment without files is TEXT.
        if (files.size() > 0) {
            if (files.get(0).getType() == 1)
                return dm.getFlags() == 8 ? VIEW_TYPE_TEXT : VIEW_TYPE_WRITE;
            else if (files.get(0).getType() == 2)
                return VIEW_TYPE_VIDEO;
            else if (files.get(0).getType() == 3)
                return VIEW_TYPE_AUDIO;
        } else {
            return VIEW_TYPE_TEXT;
        }
        return VIEW_TYPE_EMPTY;
    }

    /**
     * Does nothing when no popup has been created or the popup is already closed.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Left empty because RecyclerView binds through the three-argument overload below, and that
     * override does all the binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case VIEW_TYPE_FOOTER: {
                // Every footer holder gets a view of its own (RecyclerView may keep a leaving footer
                // while it asks for another), with the text setFooterText last set.
                CharSequence text = footerText != null ? footerText.getText() : null;
                footerView = createFooterView(context);
                footerText.setText(text);
                View holderView = footerView;
                holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
                result = new SimpleViewHolder(holderView);
                break;
            }
            // Inflated with attachToRoot false, so RecyclerView attaches the view itself.
            case VIEW_TYPE_EMPTY: {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_moment_empty, parent, false);
                result = new SimpleViewHolder(v);
                break;
            }
            case VIEW_TYPE_PERSON: {
                MomentHeaderCell cell = new MomentHeaderCell(context, null, null, null);
                result = new SimpleViewHolder(cell);
                break;
            }
            case VIEW_TYPE_NEWMSG: {
                NewMessagesCell cell = new NewMessagesCell(context);
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                result = new SimpleViewHolder(cell);
                break;
            }
            // TEXT, WRITE, VIDEO and AUDIO rows all use a non-url MomentItemView and differ only
            // in holder class; bindItem reaches all of them through MomentViewHolder.
            case VIEW_TYPE_TEXT:
                MomentItemView itemView = new MomentItemView(context, false, 0);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                result = new MomentTextViewHolder(itemView);
                break;
            case VIEW_TYPE_WRITE:
                MomentItemView multiImageItemView = new MomentItemView(context, false, 0);
                multiImageItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                result = new MultiImageViewHolder(multiImageItemView);
                break;
            case VIEW_TYPE_VIDEO:
                MomentItemView videoItemView = new MomentItemView(context, false, 0);
                videoItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                result = new VideoViewHolder(videoItemView);
                break;
            case VIEW_TYPE_AUDIO:
                MomentItemView audioItemView = new MomentItemView(context, false, 0);
                audioItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                result = new AudioHolder(audioItemView);
                break;
            // PUBLISH falls through to URL and shares its url-style item view (second constructor
            // argument true) and its UrlViewHolder.
            case VIEW_TYPE_PUBLISH:
            case VIEW_TYPE_URL:
            	MomentItemView urlItemView = new MomentItemView(context, true, 0);
                urlItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                result = new UrlViewHolder(urlItemView);
                break;
            // Ad rows use their own layout and holder, which bindAdCycleHolder binds and
            // onViewRecycled unbinds.
            case VIEW_TYPE_AD_CYCLE:
                View cycleRoot = LayoutInflater.from(context).inflate(R.layout.layout_moment_ad_cycle, parent, false);
                result = new AdCycleViewHolder2(context, cycleRoot, fragment);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Builds a vertical LinearLayout holding one centered light-gray TextView. As a side effect it
     * stores that TextView in footerText, and setFooterText and onCreateViewHolder rely on
     * footerText pointing at the newest footer.
     */
    private View createFooterView(Context context) {
        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);

        footerText = new TextView(context);
        footerText.setId(R.id.momentfootertext);
        footerText.setTextColor(Color.LTGRAY);
        footerText.setGravity(Gravity.CENTER);
        footerLayout.addView(footerText, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return footerLayout;
    }

    @Override
    public void onViewRecycled(@NonNull @org.jetbrains.annotations.NotNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        //设置对应holder数据已解绑定，以便新进来的holder不会受之前回收View状态影响
        if (holder instanceof AdCycleViewHolder2) {
            ((AdCycleViewHolder2) holder).unbind();
        }
    }

    /**
     * Payloads are ignored, so every bind, partial or full, runs the whole of bindItem.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItem(holder, position);
    }

    /**
     * Dispatches on the holder's view type, and uses position only to index moments (position - 2)
     * for moment and ad rows. Each call installs fresh listeners, which replace any left on a
     * recycled view by an earlier bind.
     */
    private void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_TYPE_PERSON) {
            MomentHeaderCell header = (MomentHeaderCell) holder.itemView;
            // The header shows the client user of currentAccount, with avatar size key "50_50" and
            // a container height of scaledDp(340). The cover is applied only when a url has been
            // set; a null url leaves the cell's current cover unchanged.
            final TLRPC.User self = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
            header.setUserAvatar(self, "50_50");
            header.setName(UserObjectUtils.getFullName(self));
            header.setContainerHeight(AndroidUtilities.scaledDp(340));
            if (url != null) {
                header.setCover(url);
            }
            // Tapping the avatar opens the current user's album, and tapping the background calls
            // the delegate's onMoreClick.
            header.getAvatarView().setOnClickListener((v)->{
            	 final Bundle args = new Bundle();
                 args.putInt("uid", UserConfig.getInstance(currentAccount).getClientUserId());
                 presentFragment(new PersonAlbumActivity(args));
            });
            header.getBackgroundView().setOnClickListener((v)->{
                if (delegate != null) {
                    delegate.onMoreClick();
                }
            });
        } else if (holder.getItemViewType() == VIEW_TYPE_NEWMSG) {
            NewMessagesCell cell = (NewMessagesCell) holder.itemView;

            // count and hasCount come from setCount. The user shown is the one whose id is stored
            // under "momentLastUid", or id 0 when nothing is stored.
            cell.setCount(count);

            cell.setContainerVisible(hasCount);

            int lastUid = AppConfig3.Companion.getInstance().getPreferences().getInt("momentLastUid", 0);
            cell.setUser(MessagesController.getInstance(currentAccount).getUser(lastUid));

            // A tap opens MomentMessageFragment with type 2 in its arguments.
            cell.setClickListener(new NewMessagesCell.ClickListener() {

                @Override
                public void onClick() {
                	final Bundle args = new Bundle();
                	args.putInt("type", 2);
                    presentFragment(new MomentMessageFragment(args));
                }
            });
        } else if (holder.getItemViewType() == VIEW_TYPE_EMPTY) {
            LinearLayout emptyLayout = (LinearLayout) holder.itemView;
            TextView emptyText = emptyLayout.findViewById(R.id.tv_empty);
            emptyText.setText(LocaleController.getString("momentemptytext", R.string.momentemptytext));

            // hideEmpty is read at bind time, so setHideEmpty takes effect the next time this row
            // binds.
            if (hideEmpty) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else if (holder.getItemViewType() == VIEW_TYPE_FOOTER) {
            // INVISIBLE rather than GONE keeps the footer's fixed 50 dp height in the layout.
            holder.itemView.setVisibility(moments.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }else if (holder.getItemViewType() == VIEW_TYPE_AD_CYCLE) {
            bindAdCycleHolder((AdCycleViewHolder2) holder, position);
        }else {

            // Every remaining view type is a moment row. Its holder must be a MomentViewHolder
            // whose itemView is a MomentItemView, or the casts throw.
            final MomentDM dm = moments.get(position - 2);
            final MomentViewHolder momentHolder = (MomentViewHolder) holder;
            MomentItemView cell = (MomentItemView) momentHolder.itemView;
            momentHolder.bind(dm);

            momentHolder.setCallback(new MomentViewHolder.Callback() {
                @Override
                public void onImagesClick(ArrayList<BackupImageView> imageViews, ArrayList<MomentFileDM> photos, int positon) {
                    if (delegate != null) {
                        delegate.onImagesClick(imageViews, photos, positon);
                    }
                }

                @Override
                public void onSaveImage(File file) {
                    MomentMediaHelper.getInstance().saveImageToGallery(context,fragment, file);

                }

                @Override
                public void onVideoPlay(boolean isSlient1, MomentFileDM fileDM, BackupImageView imageView) {
                    // Stops any audio before the video viewer opens.
                    AudioPlayer.getInstance().stopPlayback();
                	showMediaViewer(isSlient1,fileDM,imageView);

                }

                @Override
                public void onAudioPlay(boolean isPublish,MomentFileDM fileDM, AudioPlaybackListener listener, int index,boolean isResume) {
                	// Published files go through fileDM's cached file and are downloaded when
                	// missing. Other files play from getFileName only if that path exists, with no
                	// download.
                	if(isPublish) {
                		final File file = fileDM.getFileIfExist();
                		if(file!=null)
                		{
                			if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("play audio : ");
                			// If the same absolute path is loaded and playback has not completed,
                			// isResume false calls togglePlay and isResume true sets
                			// play-when-ready. Otherwise the file is started with play-when-ready
                			// equal to isResume.
                			final File playFile = AudioPlayer.getInstance().getPlayingFile();
                			boolean playing = !AudioPlayer.getInstance().isCompleted();
                            if (playFile != null && playFile.getAbsolutePath().equals(file.getAbsolutePath()) && playing) {
                            	if(!isResume)
                            		AudioPlayer.getInstance().togglePlay(file);
                            	else
                            		AudioPlayer.getInstance().setPlayWhenReady(true);
                            }else {
                            	AudioPlayer.getInstance().play(currentAccount, file, listener, index);
                            	AudioPlayer.getInstance().setPlayWhenReady(isResume);
                            }
                		}else {
                			if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("load audio : ");
                			// Downloads with a trailing argument of 1. On success the downloaded
                			// file is played the same way; the failure and progress callbacks do
                			// nothing.
                			MomentsProtoController.Companion.getInstance(currentAccount).downloadFile(fileDM, (File called) -> {
                         	    AudioPlayer.getInstance().play(currentAccount, called, listener, index);
                            	AudioPlayer.getInstance().setPlayWhenReady(isResume);
                                return null;
                            }, (Throwable t) -> {
                                return null;
                            }, (Float progress) -> {
                                return null;
                            }, 1);
                		}
                	}
                    else {
                      	final File file = new File(fileDM.getFileName());
                    	if(file.exists()) {
                    		final File playFile = AudioPlayer.getInstance().getPlayingFile();
                			boolean playing = !AudioPlayer.getInstance().isCompleted();
                            // Non-published files are toggled when already playing and started
                            // otherwise; isResume is not used on this path.
                            if (playFile != null && playFile.getAbsolutePath().equals(file.getAbsolutePath()) && playing)
                            	AudioPlayer.getInstance().togglePlay(file);
                            else 
                            	AudioPlayer.getInstance().play(currentAccount, file, listener, index);
                        }
                    }
                }

				@Override
				public void onLinkClick(boolean isGame, String url,String gameName) {
                    if (!isGame) {
                        final Bundle args = new Bundle();
                        if (!url.startsWith("http://") && !url.startsWith("ftp://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        args.putString("url", url);
                        fragment.presentFragment(new InnerBrowseActivity(args));
                    } else {
                      final BaseFragment baseFragment;
                      final TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
                      // Both game branches first let MiniProgramUtils.tryOpen (with 4) take the
                      // url, and return if it does. Otherwise, when games should open externally
                      // or GameWebView's device check fails, shareGameScore is called with the
                      // username or an empty string. In the other case a GameWebView fragment is
                      // presented, with gameName passed twice.
                      if (AndroidUtilities.shouldOpenGameExternally() || !GameWebView.Companion.isNotSamsungI9500()) {
                        if (MiniProgramUtils.tryOpen(fragment.getParentActivity(), url, 4)) return;
                        GameWebView.Companion helper = GameWebView.Companion;
						UserConfig.getInstance(currentAccount);
						int clientId = currentAccount;
						android.app.Activity activity = fragment.getParentActivity();
						helper.shareGameScore(clientId, url, null, activity, gameName,user != null && user.username != null ? user.username :"");
                      } else {
                        if (MiniProgramUtils.tryOpen(fragment.getParentActivity(), url, 4)) return;
                        baseFragment = new GameWebView(url,(user != null &&  !TextUtils.isEmpty(user.username)) ? user.username : "",gameName,gameName,null);
                        fragment.presentFragment(baseFragment);
                      }
                    }
				}
            });
            cell.bind(dm, MessagesController.getInstance(currentAccount).getUser((int) dm.getUid()));
            cell.animateUpvote(false);
            cell.animateDownvote(false);
            // The cell's delegate is a new MomentCellListenerImpl holding this dm, this cell and
            // the bind-time position, so its later callbacks use the position the row had when it
            // was bound.
            cell.setDelegate(new MomentCellListenerImpl(this, dm, cell, position));
        }
    }

    /**
     * Holder with no logic of its own, for rows bound directly through itemView: header, new
     * messages, empty and footer.
     */
    private class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shares a 500 ms guard with toggleLike through MomentFragment.lastInteractionTime, so a second
     * vote within 500 ms of any vote is dropped.
     */
    final void toggleDislike(MomentDM moment, boolean actived, MomentItemView cell) {
        if (System.currentTimeMillis() - MomentFragment.lastInteractionTime < 500) {
            return;
        }
        MomentFragment.lastInteractionTime = System.currentTimeMillis();
        // If the moment is already disliked, the user's own dislike comment is taken off the
        // moment. When none is found nothing is sent, although the guard time has already been
        // stamped.
        if (actived) {/**取消点踩*/
            CommentDM comment = MomentsProtoController.Companion.getInstance(currentAccount).takeOwnDeleteComment(moment);
            if (comment != null) {
                if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("processDislike cancledown ");
                cell.animateDownvote(true);
                // The undo goes through retryTask with operation value 3, and its success and
                // errors are both dropped.
                MomentsProtoController.Companion.getInstance(currentAccount).retryTask(comment.getMid(), comment.getAid(), comment.getMUid(), 3, comment.getTaskId(), () -> null, new ExceptionIgnoringCallback());
            }
        } else {/**点踩*/
            // If the moment is not yet disliked, a type 2 comment is sent. Both callbacks apply
            // the returned comment to the moment, and only the first also animates the downvote.
            MomentsProtoController.Companion.getInstance(currentAccount).sendComment(moment, 2, (CommentDM response) -> {
                if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("processDislike down 1");
                MomentsProtoController.Companion.getInstance(currentAccount).applyVote(moment, response);
                cell.animateDownvote(true);
                return null;
            }, (CommentDM response) -> {
                if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("processDislike down 2");
                MomentsProtoController.Companion.getInstance(currentAccount).applyVote(moment, response);
                return null;
            }, new ExceptionIgnoringCallback(), false);
        }
    }

    /**
     * Uses the same 500 ms guard as toggleDislike. actived true undoes the user's like through
     * takeOwnAddComment and retryTask with value 2, updating the cell's animation, supporter list
     * and visibility before the request. actived false sends a type 1 comment: the first callback
     * applies the vote and updates the cell, and the second only applies the vote.
     */
    final void toggleLike(MomentDM moment, boolean actived, MomentItemView cell) {
         if (System.currentTimeMillis() - MomentFragment.lastInteractionTime < 500) {
            return;
        }
        MomentFragment.lastInteractionTime = System.currentTimeMillis();
        if (actived) {
            CommentDM comment = MomentsProtoController.Companion.getInstance(currentAccount).takeOwnAddComment(moment);
            if (comment != null) {/**撤销点赞*/
                cell.animateUpvote(true);
                cell.updateSupportList();
                cell.updateVisibility();
                MomentsProtoController.Companion.getInstance(currentAccount).retryTask(comment.getMid(), comment.getAid(), comment.getMUid(), 2, comment.getTaskId(), new NullProvider(), new ExceptionIgnoringCallback());
            }
        } else {
            MomentsProtoController.Companion.getInstance(currentAccount).sendComment(moment, 1, (CommentDM comment) -> {
                MomentsProtoController.Companion.getInstance(currentAccount).applyVote(moment, comment);
                cell.animateUpvote(true);
                cell.updateSupportList();
                cell.updateVisibility();
                return null;
            }, (CommentDM comment) -> {
                if (BuildInfo.ENABLE_ANALYTICS) FileLog.debug("processDislike like 2 ");
                MomentsProtoController.Companion.getInstance(currentAccount).applyVote(moment, comment);
                return null;
            }, new ExceptionIgnoringCallback(), false);
        }
    }
    /**
     * Does nothing when the moment has no ad cycle list or no AdManager exists, which leaves the
     * holder in the unbound state onViewRecycled put it in. Otherwise it installs the listener,
     * binds, and reports event 1 for each ad in the list on every bind, so a row that scrolls back
     * into view reports again.
     */
    private void bindAdCycleHolder(AdCycleViewHolder2 holder, int position) {
        final MomentDM dm = moments.get(position - 2);
        final List<AdDetailInfo> imageList = dm.getAdCycleDetailInfo();
        final AdManager adManager = AdManager.COMPANION.getInstance(currentAccount);

        if (imageList != null && adManager != null) {
            holder.setAdListener(new AdCycleViewHolder2.AdCycleListener() {

                @Override
                public void onAdClick(AdDetailInfo adDetailInfo) {
                    // 点击关闭按钮
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.momentAdRemoved, dm, adDetailInfo);
			    	// A close marks the ad as closed at the server time from ConnectionsManager
			    	// and reports event 3, after momentAdRemoved has been posted with the moment
			    	// and this ad.
			    	adManager.markClosed(ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdManager.AdType.MOMENT_AD, adDetailInfo.getId());
                    adManager.reportEvent(new AdEventStats(adManager.getSessionId(), adDetailInfo.getId(), 3, ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdEventStats.getPlatform(), AdManager.AdType.MOMENT_AD.ordinal()));
                }

                // Taps on the title, the image and the button all go to openAdLink.
                @Override
                public void onAdTitleClick(AdDetailInfo adDetailInfo) {
                	openAdLink(adDetailInfo);
                }

                @Override
                public void onAdImageClick(AdDetailInfo adDetailInfo) {
                	openAdLink(adDetailInfo);
                }

                @Override
                public void onAdButtonClick(AdDetailInfo adDetailInfo) {
                	openAdLink(adDetailInfo);
                }
            });
			holder.bind(dm,position);

            for (AdDetailInfo adDetailInfo: imageList) {
                // 曝光广告
			    adManager.reportEvent(new AdEventStats(adManager.getSessionId(), adDetailInfo.getId(), 1, ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdEventStats.getPlatform(), AdManager.AdType.MOMENT_AD.ordinal()));
            }
        }
    }

    private void bindAdItem(MomentViewHolder holder, int position) {
        final MomentDM dm = moments.get(position - 2);
        AdDetailInfo adDetailInfo = dm.getAdDetailInfo();

        final AdManager adManager = AdManager.COMPANION.getInstance(currentAccount);

        if (adDetailInfo != null && adManager != null) {
            final MomentItemView cell = (MomentItemView) holder.itemView;

            // 显示广告元素
            cell.hideAll();
            cell.getAdView().setVisibility(View.VISIBLE);
            
            // 设置头像圆角
            cell.getAvatarView().setCornerRadius(AndroidUtilities.dp(50));
            
            holder.bind(dm);
            adManager.reportEvent(new AdEventStats(adManager.getSessionId(), adDetailInfo.getId(), 1, ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdEventStats.getPlatform(), AdManager.AdType.MOMENT_AD.ordinal()));
            
            cell.getAdView().setCloseAction(() -> {
                      NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.momentAdRemoved, dm);
                      adManager.markClosed(ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdManager.AdType.MOMENT_AD, adDetailInfo.getId());
                      adManager.reportEvent(new AdEventStats(adManager.getSessionId(), adDetailInfo.getId(), 3, ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdEventStats.getPlatform(), AdManager.AdType.MOMENT_AD.ordinal()));
                return null;
            });

            // Set click listener for the entire item view
            cell.setOnClickListener(view -> {
                openAdLink(adDetailInfo);
            });

            // Set click listener for the content view
            cell.getContentView().setOnContentClickListener(view -> {
                openAdLink(adDetailInfo);
            });

            // Set click listener for the avatar view (ad image)
            cell.getAvatarView().setOnClickListener(view -> {
                openAdLink(adDetailInfo);
            });
        }
    }

    /**
     * Opens the advertisement link
     * @param adDetailInfo The advertisement detail information
     */
    private void openAdLink(AdDetailInfo adDetailInfo) {
    	final AdManager adManager = AdManager.COMPANION.getInstance(currentAccount);
        // A null id or a null or empty href opens nothing and reports nothing. Otherwise event 2
        // is reported after the link opens, whichever way it opened.
        if (adDetailInfo.getId() != null && adDetailInfo.getHref() != null && !adDetailInfo.getHref().isEmpty()) {
             // A href that parses as a mini program launches it; any other opens in the
             // browser.
        	 String href = adDetailInfo.getHref();
             if (MiniProgramUtils.isMiniProgramUrl(href) && MiniProgramUtils.parseMiniProgramInfo(href) != null) {
                 openMiniProgram(href);
             } else {
                 BrowserUtils.openUrl(context, href);
             }
            adManager.reportEvent(new AdEventStats(adManager.getSessionId(), adDetailInfo.getId(), 2, ConnectionsManager.getInstance(currentAccount).getCurrentTime(), AdEventStats.getPlatform(), AdManager.AdType.MOMENT_AD.ordinal()));
        }
    }

    // Launches the mini program when the link points to one
    private void openMiniProgram(String url) {
        // Rechecks and reparses the url, so a url that does not parse does nothing. reportOpen
        // gets the app id and 5, and then launch runs with no extra parameters.
        if (url != null && !url.equals("") && MiniProgramUtils.isMiniProgramUrl(url)) {
            MiniProgramInfo info = MiniProgramUtils.parseMiniProgramInfo(url);
            if (info != null) {
                MiniProgramApi.reportOpen(info.getAppId(), 5);
                MiniProgramUtils.launch(info, java.util.Collections.emptyMap());
            }
        }
    }

    public void setHideEmpty(boolean hideEmpty) {
        this.hideEmpty = hideEmpty;
    }

    /**
     * Creates a footer when none exists yet, so the text is kept until onCreateViewHolder copies
     * it into a new footer. A footer that is already showing updates at once.
     */
    public void setFooterText(String text) {
        if (footerView == null) {
            footerView = createFooterView(context);
        }
        footerText.setText(text);
    }

    /**
     * Read at the next header bind.
     */
    public void setUrl(String url){
    	this.url =url;
    }

    /**
     * For example, 3 gives count 3 and hasCount true, while 0 or a negative value hides the
     * container. The change shows at the next bind of position 1.
     */
    public void setCount(int count) {
        this.count = count;
        hasCount = count>0;
    }

    public void setDelegate(MomentAdapterListener delegate) {
        this.delegate = delegate;
    }
    /**
     * Null input keeps the current list; an empty one empties the feed (its last moment deleted).
     */
    public void setMoments(ArrayList<MomentDM> mlist){
        if (mlist != null) {
            moments.clear();
            moments.addAll(mlist);
        }
    }

    /**
     * Events that the adapter and MomentCellListenerImpl pass up to the host.
     */
    public interface MomentAdapterListener {
        void onMoreClick();

        /**
         * MomentCellListenerImpl.onHideUserMoments passes a user id here.
         */
        void onLikeCountClick(int index);

        void onMediaClick(MomentFileDM file);

        /**
         * Both calls in MomentCellListenerImpl pass actionId 0. mid is the moment id for a new
         * comment and the comment's aid for a reply.
         */
        void onCommentAction(int actionId, CommentConfig config,long mid);

        void onUserClick(int uid);

        /**
         * Receives the bind-time adapter position from onContentCollapsed.
         */
        void onItemClick(int postion);

        void onImagesClick(List<BackupImageView> imageViews, ArrayList<MomentFileDM> photos, int positon);
    }

}
