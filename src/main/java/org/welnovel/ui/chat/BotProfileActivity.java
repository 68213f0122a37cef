/*
 * Shows the profile screen for a user or bot: a coloured header that shrinks as the list scrolls,
 * holding the avatar, name, status and floating buttons, above a list of action rows.
 * onFragmentCreate reads the arguments, caches the user, registers notification observers and
 * starts loading full info, bot info and media counts. createView then builds the views and wires
 * the clicks. Scrolling sets scrollOffset (0 collapsed, dp(90) expanded), and updateLayout derives
 * every header position, scale and fade from it. updateRowPositions assigns the list positions
 * that ProfileRowAdapter reads, and didReceivedNotification reruns these steps as updates arrive
 * until onFragmentDestroy removes the observers.
 */
package org.welnovel.ui.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.FragmentFactory;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BackDrawable;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.BotSquare.BotSquareManager;
import org.welnovel.ui.BotSquare.db.BotSquareData;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.SmallAlbumGridCell;
import org.welnovel.ui.Cells.SwitchTextCell2;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.VerifiedDrawable;
import org.welnovel.ui.components.RequestCallback;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.NoOpErrorListener;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.ui.AdminRightsDialog;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.moment.util.RxSchedulers;
import org.welnovel.ui.nearby.NearbyManager;
import org.welnovel.ui.SharedMediaFragment;
import org.welnovel.ui.ShareToFragment;
import org.welnovel.ui.ProfileEditFragment;

import org.welnovel.tgnet.ApiTypes;

public class BotProfileActivity extends org.welnovel.ui.ActionBar.BaseFragment implements org.welnovel.messenger.NotificationCenter.NotificationCenterDelegate{

    /**
     * Menu item ids. They are passed to menu.addItem or addSubItem and matched in the action bar
     * click listener, where -1 means the back button.
     */
    private static final int ACTION_OTHER = 5;
    private static final int ACTION_SHARE = 6;
    private static final int ACTION_ADD_TO_HOME =7;
    private static final int ACTION_ADD = 1;
    private static final int ACTION_EDIT = 2;
    private static final int ACTION_CALL = 3;
    private static final int ACTION_CHAT = 4;
    /**
     * Assigned only by updateActionBarMenu when the matching item is added, so any of them may be
     * null and applyButtonProgress checks each one.
     */
    private ActionBarMenuItem addButton, editButton, callButton, chatButton;

    /**
     * Read from the "user_id" argument. When it is 0, onFragmentCreate refuses to create the
     * fragment and updateRowPositions leaves the list empty.
     */
    private int userId;
    /**
     * Non-zero for an encrypted chat. Its upper 32 bits hold the encrypted chat id read in
     * onFragmentCreate, and it takes precedence over userId as the dialog for notifications and
     * shared media.
     */
    private long dialogId;
    private AvatarDrawable avatarDrawable;
    private LinearLayout titleContainer;
    private boolean isBot;
    /**
     * Cached in onFragmentCreate and reread from MessagesController on updateInterfaces,
     * userInfoChanged and userUpdatedById, so it may lag behind the controller between
     * notifications.
     */
    private TLRPC.User user;
    /**
     * Filled asynchronously by the loadChatParticipant callbacks. Its banned_rights seed
     * AdminRightsDialog, and it stays null until a response arrives.
     */
    private TLRPC.ChannelParticipant chatParticipant;
    /**
     * Set only when dialog_id refers to an encrypted chat. Non-null adds the dialog icon beside
     * the name and a messagesChanged observer.
     */
    private TLRPC.ChatParticipant dialog;
    private ActionButtonsView actionButtons;
    private SettingDM settingDM;
    /**
     * Package-private so CopyUsernameListener can show its confirmation on it.
     */
    SnackView snackView;

    public BotProfileActivity(Bundle args) {
        super(args);
    }

    public static void ignoreError(Throwable throwable){}

    public static void startAnimatorSet(AnimatorSet animatorSet){
        animatorSet.start();
    }

    /**
     * Scales and fades the action bar menu buttons together by progress (0 hidden, 1 full). At
     * exactly 1 it also starts a spring on both axes, bounded to 0.9 to 1.1 with damping 0.3, so
     * the buttons bounce into place. Callers pass 1 - offsetProgress / 0.65, which is exactly 1
     * only when scrollOffset is 0, meaning the header has fully collapsed.
     */
    private void applyButtonProgress(float progress){
        if(addButton!=null){
            addButton.setScaleX(progress);
            addButton.setScaleY(progress);
            addButton.setAlpha(progress);
        }
        if(callButton!=null){
            callButton.setScaleX(progress);
            callButton.setScaleY(progress);
            callButton.setAlpha(progress);
        }

        if(chatButton!=null){
            chatButton.setScaleX(progress);
            chatButton.setScaleY(progress);
            chatButton.setAlpha(progress);
        }
        // Exact float comparison: the bounce starts only for the value 1 produced when
        // scrollOffset is 0, and not for values close to it.
        if(progress==1){
            if(addButton!=null){
                SpringAnimation spring = new SpringAnimation(addButton, DynamicAnimation.SCALE_X, 1f);
                spring.setMinValue(0.9f);
                spring.setMaxValue(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();
                spring = new SpringAnimation(addButton, DynamicAnimation.SCALE_Y, 1f);
                spring.setMinValue(0.9f);
                spring.setMaxValue(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();
            }
            if(callButton!=null){
                SpringAnimation spring = new SpringAnimation(callButton, DynamicAnimation.SCALE_X, 1f);
                spring.setMinValue(0.9f);
                spring.setMaxValue(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();
                spring = new SpringAnimation(callButton, DynamicAnimation.SCALE_Y, 1f);
                spring.setMinValue(0.9f);
                spring.setMaxValue(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();
            }
            if(chatButton!=null){
                SpringAnimation spring = new SpringAnimation(chatButton, DynamicAnimation.SCALE_X, 1f);
                spring.setMinValue(0.9f);
                spring.setMaxValue(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();
                spring = new SpringAnimation(chatButton, DynamicAnimation.SCALE_Y, 1f);
                spring.setMinValue(0.9f);
                spring.setMaxValue(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();
            }
        }
    }

    /**
     * Derives scrollOffset from the first visible list row. The value counts only when that row is
     * adapter position 0 and its top is not negative; otherwise it is 0. Because the list has a
     * top padding of dp(90), a list at rest at the top gives dp(90) (expanded), and scrolling down
     * reduces it to 0. Skipped during the opening transition, when setAnimationProgress drives
     * scrollOffset instead.
     */
    private void updateScrollOffset(){
        if(listView.getChildCount()>0 && !transitioning){
            View child = listView.getChildAt(0);
            RecyclerView.ViewHolder holder = (RecyclerListView.ListHolder)listView.findContainingViewHolder(child);
            int top = child.getTop();
            int newOffset = top >= 0&&holder!=null&&holder.getAdapterPosition()==0?top:0;
            if(scrollOffset!=newOffset){
                scrollOffset = newOffset;
                headerView.invalidate();
                if(animateOpen){
                    // The custom close animation runs only while allowAnimation is true, so it is
                    // skipped once the header has collapsed to 0.
                    allowAnimation = scrollOffset != 0;
                }
                updateLayout();
            }
        }
    }

    /**
     * Rebuilds the action bar menu from scratch. clearItems comes first so repeated calls do not
     * stack duplicates. For another user, unless privateBanned: add for a non-contact non-bot,
     * call when UserFull reports phone_calls_available, and chat in every case; edit is added for
     * contacts. Your own profile gets only chat. Bots also get an overflow item with Share and Add
     * to home.
     */
    private void updateActionBarMenu(){
        ActionBarMenu menu = actionBar.createMenu();
        menu.clearItems();
        if(userId==0)return;
        if(user == null) return;
        if(getUserConfig().getClientUserId() != userId){
            if(!privateBanned){
                if(!user.contact && !user.bot){
                    addButton = menu.addItem(ACTION_ADD, R.drawable.btn_personallist_add_b);
                }
                TLRPC.UserFull userFull = getMessagesController().getUserFull(userId);
                if(userFull!=null&&userFull.phone_calls_available){
                    callButton = menu.addItem(ACTION_CALL, R.drawable.btn_personallist_call_b);
                }
                chatButton = menu.addItem(ACTION_CHAT, R.drawable.btn_personallist_chat_b);
            }

            if(user.contact){
                editButton = menu.addItem(ACTION_EDIT, R.drawable.btn_personallist_edit);
            }
            // Example: scrollOffset dp(90) gives 1.0, which is past 0.65, so the buttons get 0 and
            // are hidden. dp(30) gives 0.333, so the buttons get 1 - 0.513 = 0.487.
            float offsetProgress = (float)scrollOffset/(float)AndroidUtilities.dp(90);
            applyButtonProgress(offsetProgress < 0.65f?1f-offsetProgress / 0.65f:0);
        }else {
            chatButton = menu.addItem(ACTION_CHAT, R.drawable.btn_personallist_chat_b);
            float offsetProgress = (float)scrollOffset/(float)AndroidUtilities.dp(90);
            applyButtonProgress(offsetProgress < 0.65f?1f-offsetProgress / 0.65f:0);
        }
        if(user.bot) {
            ActionBarMenuItem other = menu.addItem(ACTION_OTHER, R.drawable.ic_ab_other);
            other.addSubItem(ACTION_SHARE, LocaleController.getString("Share", R.string.Share));
            other.addSubItem(ACTION_ADD_TO_HOME, LocaleController.getString("addToMainScreen", R.string.AddToBMainPage));
        }
    }

    /**
     * Runs updateScrollOffset and updateLayout once, just before the next draw, when sizes such as
     * the title height and menu width have been measured. The listener removes itself after one
     * pass. Does nothing before createView has built fragmentView.
     */
    private void scheduleLayoutUpdate(){
        if(fragmentView == null)return;
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(fragmentView!=null){
                    updateScrollOffset();
                    updateLayout();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets this draw pass go ahead with the updated layout.
                return true;
            }
        });
    }

    private void createShortcut(long dialogId){
        AndroidUtilities.createDialogShortcut(currentAccount, getParentActivity(), dialogId);
    }

    /**
     * A long press on the username row offers one item, Copy, which CopyUsernameListener handles;
     * returning true consumes the press. A missing user or username returns false. For any other
     * position onForwardRow is consulted, and it acts only on usernameRow, so those presses are
     * not consumed.
     */
    private boolean onRowLongClick(View view, int position) {
        if(position == usernameRow){
            TLRPC.User user = getMessagesController().getUser(userId);
            if(user != null){
                final String username = user.username;
                if(username != null){
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, new CopyUsernameListener(this, username));
                    showDialog(builder.create());
                    return true;
                }
            }
            return false;
        }
        return onForwardRow(position);
    }

    private void setChatParticipant(TlObject response){
        // Assumes the response is a ChannelParticipantResponse. It runs on the UI thread because
        // loadChatParticipant posts it there.
        TLRPC.ChannelParticipantResponse res = ((TLRPC.ChannelParticipantResponse) response);
        chatParticipant = res.participant;
    }

    /**
     * Callback for the participant load started in createView for the ban bar. A null response is
     * ignored, which keeps the previous chatParticipant. A result is handed to the UI thread
     * before the field is written.
     */
    private void loadChatParticipant(TlObject response, TLRPC.TL_error error) {
        if(response==null)return;
        AndroidUtilities.runOnUIThread(()->setChatParticipant(response));
    }

    /**
     * Positions are the tags ActionButtonsView.addButton gives its children: 0 add contact, 1
     * voice call, 2 open chat. The checks are separate ifs, but a position can match only one of
     * them.
     */
    private void onActionItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0){
            addContact();
        } if(position==1){
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null) {
                return;
            }
            if(getParentActivity() == null)return;
            VoIPHelper.startCall(this, user);
        } if(position == 2){
            openChatOrSearch(false);
        }
    }

    private static void startSetAnimator(AnimatorSet animatorSet){
        animatorSet.start();
    }

    /**
     * Like setChatParticipant, but it also recomputes the row positions after the participant
     * changes.
     */
    private void loadParticipantAndRefresh(TlObject response){
        TLRPC.ChannelParticipantResponse res = ((TLRPC.ChannelParticipantResponse) response);
        chatParticipant = res.participant;
        updateRowPositions();
    }

    /** The group changed (rights given, chats closed): its participant record is asked for again. */
    private void refreshChatInfo() {
        // The ban chat id takes precedence over the plain "chat_id" argument. When both are 0
        // nothing is requested.
        int chatId = banChatId != 0 ? banChatId : arguments.getInt("chat_id", 0);
        TLRPC.Chat chat = chatId != 0 ? getMessagesController().getChat(chatId) : null;
        if (chat != null) {
            getMessagesController().loadChatParticipant(chat, getMessagesController().getUser(userId), this::onChatParticipantReceived);
        }
    }

    /**
     * Null responses (errors) are dropped. Results are applied on the UI thread through
     * loadParticipantAndRefresh.
     */
    private void onChatParticipantReceived(TlObject response, TLRPC.TL_error error) {
        if(response==null)return;
        AndroidUtilities.runOnUIThread(()->loadParticipantAndRefresh(response));
    }

    /**
     * While true, onFragmentDestroy clears NearbyManager's data.
     */
    private boolean clearCacheOnResume = true;

    /**
     * Lets PhotoViewer link the big avatar photo to avatarImage. It supplies the avatar's place
     * and thumbnail for the opening and closing animations, and re-enables the avatar animation
     * when the viewer hides.
     */
    private PhotoViewer.PhotoViewerProvider photoProvider =new PhotoViewer.PhotoViewerListener(){
        @Override
        public void willHidePhotoViewer() {
            // Pairs with updateStatusText, which pauses avatar animation while the viewer shows
            // this photo.
            avatarImage.getImageReceiver().setAllowStartAnimation(true);
        }

        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if(fileLocation==null){
                FileLog.debug("fileLocation is null");
                return null;
            }
            TLRPC.FileLocation photoBig = null;
            if(userId!=0){
                TLRPC.User user = getMessagesController().getUser(userId);
                if(user!=null&&user.photo!=null&&user.photo.photo_big!=null){
                    photoBig = user.photo.photo_big;
                }
            }
            if(photoBig!=null && photoBig.local_id == fileLocation.local_id&&photoBig.volume_id == fileLocation.volume_id&&photoBig.dc_id == fileLocation.dc_id){
                int offset = 0;
                int coords[] = new int[2];
                avatarImage.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject photoPlace = new PhotoViewer.PlaceProviderObject();
                photoPlace.viewX = coords[0];
                photoPlace.viewY = coords[1] - offset;
                photoPlace.parentView = avatarImage;
                photoPlace.imageReceiver = avatarImage.getImageReceiver();
                if(userId!=0){
                    photoPlace.dialogId = userId;
                }
                photoPlace.thumb =  photoPlace.imageReceiver.getThumbBitmap();
                FileLog.debug("object.thumb:"+photoPlace.thumb);
                photoPlace.index = -1;
                photoPlace.radius = avatarImage.getImageReceiver().getRoundRadius();
                photoPlace.scale = avatarImage.getScaleX();
                return photoPlace;
            }else {
                FileLog.debug("photoBig is null");
                return null;
            }
        }
    };

    /**
     * True only during a forward opening transition with the custom animation. While set,
     * updateScrollOffset and the list margin update in updateLayout do nothing, and
     * userUpdatedById defers the menu rebuild.
     */
    private boolean transitioning;
    /**
     * Set when userUpdatedById arrives during a transition. onTransitionEnd then rebuilds the
     * menu.
     */
    private boolean pendingRefresh;
    /**
     * Set only through setAnimateOpen, and only when animations are enabled. Together with
     * allowAnimation it decides whether onCustomTransitionAnimation builds an animation.
     */
    private boolean animateOpen;
    private boolean allowAnimation = true;
    /**
     * Height of the final spacer row. It starts at dp(7), and updateLayout raises it so the list
     * stays long enough to collapse the header even when there are few rows.
     */
    private int bottomPadding = AndroidUtilities.dp(7);
    /**
     * Header extension below the action bar, from 0 (collapsed) to dp(90) (expanded).
     * updateLayout, applyButtonProgress and HeaderBackgroundView all read it.
     */
    private int scrollOffset;
    /**
     * Target used by setAnimationProgress: dp(90) when opening, or the scrollOffset at that moment
     * when closing, so the header animates from or to its current extent.
     */
    private int animationOffset;
    private float animationProgress;

    /**
     * ShareToFragment callback. A regular user is sent as a link message (type 1), and a bot as a
     * contact card (type 0).
     */
    private void onForwardSelected(ArrayList<Long> ids){
        sendToDialogs(ids, !user.bot?1:0);
    }

    /**
     * Success callback of applyContactSettings. It tells other screens through
     * contactSettingsChanged that the settings were saved.
     */
    private void onSettingsChanged(SettingDM dm){
        getNotificationCenter().postNotificationName(org.welnovel.messenger.NotificationCenter.contactSettingsChanged);
    }

    private HeaderBackgroundView headerView;

    private static void ignoreException(Throwable exp){
    }

    /**
     * Requests the full profile. On success args[0] becomes userDetail, then the status text, row
     * positions and list are refreshed on the UI thread. Empty results and errors are ignored, so
     * userDetail keeps its previous value.
     */
    private void loadUserFullInfo(){
        if(user == null)return;
        getMessagesController().loadFullUser(user, classGuid, true, new RequestCallback() {
            @Override
            public void onSuccess(Object... args) {
                if(args==null || args.length==0)return;
                // The field is set before the UI runnable is posted, so updateStatusText and
                // updateRowPositions see the new data.
                userDetail = (ApiTypes.UserFullInfo) args[0];
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatusText();
                        updateRowPositions();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {

            }
        }, true);
    }

    /**
     * Derives the whole header layout from scrollOffset: the list top margin, the floating and
     * menu buttons, the star icon, the avatar scale and position, and the title width and
     * position. The local animationProgress shadows the field, so the field affects this method
     * only through scrollOffset. It can call itself once to grow the bottom spacer. Called from
     * scrolling, layout, animation and pre-draw passes.
     */
    private void updateLayout(){
        int statusBar = actionBar.getOccupyStatusBar()? AndroidUtilities.statusBarHeight:0;
        // The list starts just below the action bar. The header's extra dp(90) is the list's own
        // top padding.
        int offset = statusBar+ ActionBar.getCurrentActionBarHeight();

        if (listView != null && !transitioning) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.topMargin != offset) {
                layoutParams.topMargin = offset;
                listView.setLayoutParams(layoutParams);
            }
        }

        // 0 when collapsed, 1 when expanded by dp(90). Example: scrollOffset dp(45) gives 0.5.
        float animationProgress = (float)scrollOffset/(float)AndroidUtilities.dp(90);
        // the floating buttons only appear in the last 65% of the expansion
        float buttonsProgress;
        if(animationProgress >0.35f){
            // Example: progress 0.675 gives (0.675 - 0.35) / 0.65 = 0.5. Progress 1 gives 1, which
            // starts the bounce in setButtonProgress.
            buttonsProgress = (animationProgress-0.35f)/0.65f;
        }else {
            buttonsProgress = 0;
        }

        int toolbarTop = (actionBar.getOccupyStatusBar()?AndroidUtilities.statusBarHeight:0) + ActionBar.getCurrentActionBarHeight()/2;
        // Target top for the title and star when expanded: dp(45) below the action bar, less half
        // the title height, so the two-line title sits centred in the extended header.
        float y = (actionBar.getOccupyStatusBar()?AndroidUtilities.statusBarHeight:0) + ActionBar.getCurrentActionBarHeight()+AndroidUtilities.dp(45) - titleContainer.getMeasuredHeight()/2.0f;
        // Centres the floating buttons on the header's lower edge, which moves down with
        // scrollOffset.
        actionButtons.setTranslationY(offset+scrollOffset-actionButtons.getMeasuredHeight()/2);
        actionButtons.setButtonProgress(buttonsProgress);

        float offsetProgress = (float)scrollOffset/(float)AndroidUtilities.dp(90);
        applyButtonProgress(offsetProgress < 0.65f?1f-offsetProgress / 0.65f:0);

        // The star fades and grows with progress and slides dp(29) left and down toward the
        // expanded title line, keeping a dp(3) vertical nudge even when collapsed.
        starIcon.setImageAlpha((int) (255 * animationProgress));
        starIcon.setScaleX(animationProgress);
        starIcon.setScaleY(animationProgress);
        starIcon.setTranslationX(-AndroidUtilities.dp(29) * animationProgress);
        starIcon.setTranslationY((y - toolbarTop) * animationProgress + AndroidUtilities.dp(3));
        if(avatarImage != null){
            listView.setTopGlowOffset(scrollOffset);
            int statusBarInset = (actionBar.getOccupyStatusBar()?AndroidUtilities.statusBarHeight:0);
            // Avatar top edge. At progress 0 without a status bar it is barHeight/2 - 21dp, which
            // centres the 42dp avatar in the bar. At 1 it moves down by another barHeight/2 +
            // 27dp.
            float diff = statusBarInset+ ActionBar.getCurrentActionBarHeight()/2.0f*(1.0f+animationProgress);
            float val = diff + AndroidUtilities.density * 27f * animationProgress - AndroidUtilities.density * 21;
            // Scales the 42dp avatar up to 60dp at full progress (a factor of 60/42, about 1.43),
            // from the top-left pivot set in createView.
            avatarImage.setScaleX((42 + 18 * animationProgress) / 42);
            avatarImage.setScaleY((42 + 18 * animationProgress) / 42);
            avatarImage.setTranslationX(-AndroidUtilities.dp(47) * animationProgress);
            avatarImage.setTranslationY((float) Math.ceil(val));
            // Collapsed title width leaves room for the menu items and the 118dp left offset.
            // Expanded width ignores the menu, because the menu buttons are hidden then. The width
            // is interpolated linearly between the two.
            int width = actionBar.getMeasuredWidth() - actionBar.createMenu().getMeasuredWidth() - AndroidUtilities.dp(118);
            int width2 = actionBar.getMeasuredWidth() - AndroidUtilities.dp(147);

            ViewGroup.LayoutParams layoutParams = titleContainer.getLayoutParams();
            layoutParams.width = (int)(width + (width2 - width) * animationProgress);
            titleContainer.setLayoutParams(layoutParams);
            titleContainer.requestLayout();
            // The status line shrinks to zero text size and alpha when collapsed, so only the name
            // shows in the bar.
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*animationProgress);
            statusView.setAlpha(animationProgress);
            titleContainer.setTranslationX(-AndroidUtilities.dp(29) * animationProgress);
            titleContainer.setTranslationY((y - toolbarTop) * animationProgress);
        }
        // When the row just above the bottom spacer is fully visible, the spacer grows to
        // scrollOffset + dp(7) so the list can scroll far enough to collapse the header. Example:
        // scrollOffset dp(50) sets bottomPadding to dp(57). In the recursive call the check dp(50)
        // > dp(50) fails, which ends the recursion.
        if(layoutManager.findLastCompletelyVisibleItemPosition()==itemCount-2){
            if(scrollOffset > 0 && scrollOffset > bottomPadding - AndroidUtilities.dp(7)){
                bottomPadding = scrollOffset+AndroidUtilities.dp(7);
                adapter.notifyDataSetChanged();
                updateLayout();
            }
        }
        // A privateBanned profile never shows the floating buttons, in line with the menu, which
        // adds none of them.
        if(privateBanned){
            actionButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the private chat, or, for search, asks the chat to open its search. If the chat with
     * this user is already in the fragment stack, it posts openChatSearch when search is requested
     * and just closes this profile. Otherwise it needs a cached, non-empty user and
     * checkCanOpenChat to pass. It stops observing closeChats first, so that notification no
     * longer triggers refreshChatInfo here.
     */
    private void openChatOrSearch(boolean search) {
        if (getParentActivity() == null) {
            return;
        }
        if (userId != 0) {
            ChatActivity parentFragment = parentLayout.findFragment(ChatActivity.class);
            if(parentFragment!=null&&parentFragment.getCurrentChat()!=null&&parentFragment.getCurrentChat().id==userId){
                if(search){
                    getNotificationCenter().postNotificationName(NotificationCenter.openChatSearch);
                }
                finishFragment();
                return;
            }
            TLRPC.User user;
            user = getMessagesController().getUser(userId);
            if (user == null || user instanceof TLRPC.UserEmpty) {
                return;
            }
            Bundle args = new Bundle();
            args.putInt("user_id", userId);
            if(!getMessagesController().checkCanOpenChat(args, this)){
                return;
            }
            getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.closeChats);
            presentFragment(FragmentFactory.newFragment(getNotificationCenter(), org.welnovel.messenger.NotificationCenter.closeChats, new Object[0], args), true);
        }
    }

    /**
     * Only the username row is handled: it opens a dialog picker (dialogsType 3) whose selection
     * goes to onForwardSelected. Returns whether the position was handled. A short tap on the
     * username row reaches this method through the final else of the list click listener.
     */
    private boolean onForwardRow(final int position) {
        if(position==usernameRow){
            ShareToFragment fragment = new ShareToFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dialogsType", 3);
            fragment.setArguments(bundle);
            fragment.setCallback(this::onForwardSelected);
            presentFragment(fragment);
            return true;
        }
        return false;
    }

    /**
     * Shows a loading dialog, played (it then closes itself) when the contact callback reports
     * true and dismissed when it reports false. args[0] must be a Boolean.
     */
    private void addContact() {
        if(getParentActivity()==null){
            return;
        }
        LottieLoadingDialog loading = new LottieLoadingDialog(getParentActivity());
        showDialog(loading);
        getContactsController().checkUserContact(user, this, new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                boolean hasResult = (Boolean) args[0];
                if(hasResult){
                    loading.play();
                }else {
                    loading.dismiss();
                }
            }
        });
    }

    /**
     * Saves the contact settings through MomentsProtoController. Success posts
     * contactSettingsChanged through onSettingsChanged, and errors go to NoOpErrorListener.
     */
    private void applyContactSettings(srv.contact.ContactManager.ContactSettings.Builder build){
        MomentsProtoController.getInstance(currentAccount).saveSettings(build, this::onSettingsChanged, new NoOpErrorListener());
    }

    /**
     * Adapter position of the remove-contact row, or -1. It is set only for contacts.
     */
    private int removeFriendRow;
    /**
     * Mirrors whether blockedUsers contains userId. It is set in onFragmentCreate and updated only
     * on blockedUsersChanged, not when the row is tapped.
     */
    private boolean blocked;
    private int notificationsRow;
    /**
     * From the "privateBanned" argument. When true, the menu adds no add, call or chat items and
     * the floating buttons are hidden.
     */
    private boolean privateBanned;
    /**
     * From the "ban_chat_id" argument. Non-zero adds the ban bar at the bottom, loads the
     * participant, and makes refreshChatInfo use this chat.
     */
    private int banChatId;
    /**
     * Starts as an empty settings builder and is sent to the server in onFragmentDestroy.
     */
    private srv.contact.ContactManager.ContactSettings.Builder contactBuilder = srv.contact.ContactManager.ContactSettings.newBuilder();


    /**
     * Stores the new flag and mutes or unmutes the user by id. Only user_id from the built input
     * user is passed on. The star-contact row calls it 200 ms after its switch changes.
     */
    private void setNotificationsEnabled(boolean enable){
        notifyEnabled = enable;

        if (userId != 0) {
            TLRPC.InputUser inputUserLike = new TLRPC.TL_inputUserLike();
            inputUserLike.user_id = userId;
            inputUserLike.access_hash = getMessagesController().getUser(userId).access_hash;
            if (notifyEnabled) getMessagesController().unmuteUser(inputUserLike.user_id); else getMessagesController().muteUser(inputUserLike.user_id);
        }
    }

    private void shareBot() {
        try {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // userFull is set only by userFullInfoChanged. Until then the about text is not
            // included.
            TLRPC.UserFull userInfo = userFull != null ? getMessagesController().getUserFull(userFull.user_id) : null;
            if (userFull != null && userInfo != null&&!TextUtils.isEmpty(userInfo.about)) {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://"+MessagesController.linkHost+"/%s", userInfo.about, user.username));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("https://"+MessagesController.linkHost+"/%s", user.username));
            }
            startActivityForResult(Intent.createChooser(intent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
        } catch (Exception e) {
            FileLog.exception(e);
        }
    }

    /**
     * Refreshes the avatar, name, status line, badges and star from the cached user. Does nothing
     * before createView. While the connection is not ready, the status part shows the connection
     * state instead of presence. A layout pass is always scheduled because the text sizes may
     * change.
     */
    @SuppressLint("SetTextI18n")
    private void updateStatusText(){
        if (avatarImage == null || nameView == null) {
            return;
        }
        int connectionState = getConnectionsManager().getConnectionState();
        String onlineTextOverride = null;
        // Connection states 2, 1, 5 and 4 show WaitingForNetwork, Connecting, Updating and
        // ConnectingToProxy. Any other state leaves onlineTextOverride null, so the normal status
        // is used.
        if (connectionState == 2) {
            onlineTextOverride = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
        } else if (connectionState == 1) {
            onlineTextOverride = LocaleController.getString("Connecting", R.string.Connecting);
        } else if (connectionState == 5) {
            onlineTextOverride = LocaleController.getString("Updating", R.string.Updating);
        } else if (connectionState == 4) {
            onlineTextOverride = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
        }
        if(userId != 0){
            TLRPC.User user = getMessagesController().getUser(userId);
            if(user == null){
                // Still schedules a layout pass so the title is placed even when the user is not
                // cached.
                scheduleLayoutUpdate();
                return;
            }
            TLRPC.FileLocation photoBig = null;
            TLRPC.FileLocation photoSmall = null;
            if (user.photo != null) {
                photoSmall = user.photo.photo_small;
                photoBig = user.photo.photo_big;
            }
            avatarDrawable.setInfo(user);

            avatarImage.setImageWithThumb(photoSmall, "50_50", avatarDrawable);
            String newString = UserObjectUtils.getFullName(user);
            String formattedString;
            if (user.id == getUserConfig().getClientUserId()) {
                formattedString = LocaleController.formatUserStatus(currentAccount, user);
            } else if (this.user.bot) {
                if (user.verified) {
                    formattedString = LocaleController.getString("OfficialBot", R.string.OfficialBot);
                } else {
                    formattedString = LocaleController.getString("robot", R.string.ChatRobot);
                }
            } else {
                formattedString = LocaleController.formatUserStatus(currentAccount, user);
            }
            if (!nameView.getText().equals(newString)) {
                nameView.setText(newString);
            }
            CharSequence aboutString = null;
            // The about text is looked for only when the phone number parses. It comes from
            // userDetail's about, or else from the phone contact's display name, and it is never
            // shown for bots.
            String[] phoneNumber = AndroidUtilities.parsePhoneNumber(user.phone);
            if(phoneNumber!=null&&phoneNumber.length>0){
                String about = null;
                ApiTypes.UserFullInfo userFullInfo =  userDetail;
                if(userFullInfo!=null&&userFullInfo.userDetailInfo!=null&&!TextUtils.isEmpty(userFullInfo.userDetailInfo.getAbout())){
                    about = userFullInfo.userDetailInfo.getAbout();
                }else {
                    ContactsController.ContactItem contactInfo = getContactsController().contactsByPhone.get(user.phone);
                    if(contactInfo!=null){
                        about = contactInfo.displayName;
                    }
                }
                if(!TextUtils.isEmpty(about)&&!this.user.bot){
                    // Emoji in the about text are replaced with images at 20dp, using the status
                    // view's font metrics.
                    aboutString = Emoji.replaceEmoji(AndroidUtilities.normalizeText(about), statusView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                }
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(aboutString==null?"":aboutString);
            if(onlineTextOverride!=null){
                // Result: the about text, then a space if there is one, then the connection
                // override or the formatted status. The status is appended only when statusView
                // does not already show exactly formattedString; otherwise the line is rebuilt
                // from the about text alone.
                builder.append(aboutString !=null? " ":"").append(onlineTextOverride);
            }else if(!statusView.getText().equals(formattedString)){
                builder.append(aboutString !=null? " ":"").append(formattedString);
            }
            statusView.setText(builder);
            Drawable drawable = null;
            if(dialog!=null){
                drawable = Theme.dialogIcon;
            }
            VerifiedDrawable vd = null;
            // The verified badge shows for verified users and for this.user when it meets the same
            // id conditions that keep the blacklist row out of updateRowPositions.
            if(user.verified||(this.user.bot&&this.user.id%1000 == 0)|| this.user.id == 10100822)vd = new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable);
            nameView.setLeftDrawable(drawable);
            nameView.setRightDrawable(vd);
            // Animation pauses while the photo viewer shows this same big photo.
            // photoProvider.willHidePhotoViewer turns it back on.
            avatarImage.getImageReceiver().setAllowStartAnimation(!PhotoViewer.getInstance().isShowingImage(photoBig));
            starIcon.setVisibility(user.star?View.VISIBLE:View.GONE);

            // For regular users with loaded detail info, an icon derived from the detail's phone
            // number is put at the start of the status line with 4dp padding.
            if(userDetail!=null&&userDetail.userDetailInfo!=null&&getParentActivity()!=null&&!user.bot&&!UserObjectUtils.isServiceUser(user)){
                Drawable drawable1 = AndroidUtilities.createIconDrawable(getParentActivity(), userDetail.userDetailInfo.getPhoneNumber());
                statusView.setCompoundDrawables(drawable1, null, null, null);
                statusView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
            }
            scheduleLayoutUpdate();
        }
    }

    /**
     * Assigns adapter positions to the rows that apply. -1 marks a row as absent; adapter
     * positions are never negative, so absent rows never match. Unnumbered positions are spacers,
     * and the final one is the bottom spacer sized by bottomPadding. Example: a bot with about
     * text and a username that can be added to groups, is not a contact and keeps its blacklist
     * row gets about 1, username 3, add to group 5, notifications 7, shared media 9, blacklist 11,
     * search 14, and 16 items in all. The user's own profile gets a single spacer; userId 0 gets none.
     */
    private void updateRowPositions(){
        searchRow = -1;
        sharedMediaRow = -1;
        notificationsRow = -1;
        starFriendRow = -1;
        addToGroupRow = -1;
        usernameRow = -1;
        aboutRow = -1;
        shareContactRow = -1;
        blacklistRow = -1;
        removeFriendRow = -1;
        itemCount = 0;
        // With no userId, itemCount stays 0 and the list is empty.
        if(userId == 0) return;
        if(!isSelf) {
            TLRPC.User user = getMessagesController().getUser(userId);
            BotSquareData botSquareData = BotSquareManager.getBotInfo(classGuid, currentAccount).getBotData(userId);
            boolean hasName = user != null&&!TextUtils.isEmpty(user.username);

            // rows without an index field are spacer cells
            if (this.user != null && this.user.bot && botSquareData != null && !TextUtils.isEmpty(botSquareData.getAbout())) {
                // The about row gets a leading spacer only when it is the first item. Every later
                // section adds its own spacer before its rows.
                if (itemCount == 0) itemCount++;
                aboutRow = itemCount++;
            }
            if(hasName){
                if(itemCount>0)itemCount++;
                usernameRow = itemCount++;
            }
            // Add to group only for bots that accept chats and are not already added, according to
            // UserObjectUtils.isBotAdded.
            if(this.user.bot&&!this.user.bot_nochats&&!UserObjectUtils.isBotAdded(currentAccount, this.user.id)){
                itemCount++;
                addToGroupRow = itemCount++;
            }
            if(this.user.contact) {
                itemCount++;
                shareContactRow = itemCount++;
            }
            // A spacer between the rows above and the notifications or shared media block, skipped
            // when nothing came before.
            if(itemCount != 0) itemCount++;
            if(this.user.bot){
                // Bots get the notifications row above shared media, with a spacer between them.
                // Other users get it below shared media.
                notificationsRow = itemCount++;
                itemCount++;
            }
            sharedMediaRow = itemCount++;
            itemCount++;
            // Your own profile, which is normally handled by isSelf, and bots never get this
            // second notifications position.
            if (userId != getUserConfig().getClientUserId()&&!this.user.bot) {
                notificationsRow = itemCount++;
            }

            // The star-contact row follows directly with no spacer, using the controller's current
            // user.
            if(user != null && user.contact){
                starFriendRow = itemCount++;
            }
            // No blacklist row for service users, unless they are bots, or for users meeting the
            // id conditions shared with the verified badge.
            if( !UserObjectUtils.isServiceUser(user)|| this.user.bot){
                if(!(this.user.id % 1000 == 0) && !(this.user.id == 10100822)) {
                    blacklistRow = itemCount++;
                    itemCount++;
                }
            }
            if(this.user.contact) {
                itemCount++;
                removeFriendRow = itemCount++;
            }
            itemCount++;
            searchRow = itemCount++;
        }
        // The final bottom spacer, sized by bottomPadding. It is the only item for your own
        // profile.
        itemCount++;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Bar height and widths can change with the configuration, so the header is laid out again
        // on the next draw.
        scheduleLayoutUpdate();
    }

    @Override
    protected AnimatorSet onCustomTransitionAnimation(boolean isOpen, final Runnable callback) {
        if(animateOpen&&allowAnimation){
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(180);
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if(isOpen){
                animationOffset = AndroidUtilities.dp(90);
                // Applies the starting state right away, so the first frame shows the list
                // transparent and shifted and the header collapsed.
                setAnimationProgress(0);
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 0, 1f));
                animatorSet.playTogether(animators);
            }else {
                animationOffset = scrollOffset;
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 1f, 0));
                animatorSet.playTogether(animators);
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setLayerType(View.LAYER_TYPE_NONE,null);
                    callback.run();
                }
            });
            animatorSet.setInterpolator(new DecelerateInterpolator());
            AndroidUtilities.runOnUIThread(animatorSet::start, 50);
            return animatorSet;
        }
        return null;
    }

    @Override
    protected void onDialogDismiss(Dialog dialog) {
        // Halts any fling still running when a dialog closes.
        if(listView != null){
            listView.stopScroll();
        }
    }

    /**
     * Full profile from loadUserFullInfo. It supplies the about text and the phone-number icon in
     * updateStatusText, and stays null until a load succeeds.
     */
    private ApiTypes.UserFullInfo userDetail;

    /**
     * True when the profile is your own. Set once in onFragmentCreate, it reduces the list to a
     * single spacer.
     */
    private boolean isSelf;
    /**
     * Notification flag toggled by the star-contact row and flipped by notifyPreferencesChanged
     * when args[0] is false.
     */
    private boolean notifyEnabled = false;
    /**
     * Adapter positions computed by updateRowPositions. -1 marks a row that is absent.
     */
    private int searchRow;
    private int addToGroupRow;
    private int aboutRow;
    private int shareContactRow;
    private int starFriendRow, blacklistRow;
    private int usernameRow;
    /**
     * Set by userFullInfoChanged when the user ids match. shareBot uses it to look up the about
     * text.
     */
    private TLRPC.UserInfo userFull;

    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        final int chatId = arguments.getInt("chat_id", 0);
        privateBanned = arguments.getBoolean("privateBanned");
        banChatId = arguments.getInt("ban_chat_id", 0);
        if(userId == 0) {
            return false;
        }
        dialogId = arguments.getLong("dialog_id", 0);
        if(dialogId!=0){
            dialog = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
        }
        user = getMessagesController().getUser(userId);
        if(user==null){
            return false;
        }
        isSelf = userId == getUserConfig().getClientUserId();
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.userInfoChanged);
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.blockedUsersChanged);
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.userFullInfoChanged);
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.userUpdatedById);
        if(dialog != null){
            getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.messagesChanged);
        }
        // Initial block state. After this it changes only through blockedUsersChanged.
        blocked = getMessagesController().blockedUsers.contains(userId);
        if(user.bot) {
            isBot = true;
            getMediaDataController().loadBotInfo(user.id, true, classGuid);
        }
        loadUserFullInfo();
        if(chatId != 0) {
            if(chatParticipant==null) {
                TLRPC.Chat chat = getMessagesController().getChat(chatId);
                if (chat != null) {
                    getMessagesController().loadChatParticipant(chat, getMessagesController().getUser(userId), this::onChatParticipantReceived);
                }
            }
        }
        getMediaDataController().loadMediaCounts(userId, MediaDataController2.TYPE_PHOTO, classGuid, true);
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.dialogUpdated);
        getNotificationCenter().addObserver(this, org.welnovel.messenger.NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.notifyPreferencesChanged);
        updateRowPositions();
        return true;
    }

    /**
     * Sends to every selected dialog: type 0 sends the user as a contact card, type 1 sends a text
     * link built from linkHost and the username. Any other type sends nothing. The loading dialog
     * is played as soon as the sends are queued, without waiting for delivery.
     */
    public void sendToDialogs(ArrayList<Long> dids, int type){
        TLRPC.User user = getMessagesController().getUser(userId);
        LottieLoadingDialog loading = new LottieLoadingDialog(getParentActivity());
        showDialog(loading);
        if(type == 0) {
            for (long did : dids) {
                getSendMessagesHelper().sendContact(user, did, null, null, null);
            }
        } else if(type == 1) {
            getMessagesController();
            String msg = "https://" + MessagesController.linkHost + "/" + user.username;
            for (long did : dids) {
                getSendMessagesHelper().sendMessage(msg, did, null, null, false, null, null, null);
            }
        }
        loading.play();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.dialogUpdated);
        getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().removeObserver(this, NotificationCenter.notifyPreferencesChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsUpdated);
        if(userId != 0 ){
            getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.userInfoChanged);
            getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.blockedUsersChanged);
            getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.userFullInfoChanged);
            getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.userUpdatedById);
            getMessagesController().unsubscribeUser(userId);
            getMessagesController().cancelLoadFullUser(userId);
            if(dialog!=null)getNotificationCenter().removeObserver(this, org.welnovel.messenger.NotificationCenter.messagesChanged);
        }
        if(clearCacheOnResume) {
            NearbyManager.Companion.clear();
        }
        if(contactBuilder!=null) applyContactSettings(contactBuilder);
    }

    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackgroundDrawable(AvatarDrawable.getBackgroundDrawable(5), false);
        actionBar.setItemsColor(Theme.getColor("actionBarWhiteIcon"), false);
        actionBar.setItemsColor(Theme.getColor("actionBarActionModeDefaultIcon"), true);
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setOccupyStatusBar(false);
        actionBar.setAllowOverlayTitle(false);
        actionBar.setCastShadows(true);
        return actionBar;
    }

    private BackupImageView avatarImage;
    private ImageView starIcon;
    private TextView statusView;
    private SimpleTextView nameView;
    private RecyclerListView listView;
    private ProfileRowAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    public View createView(Context context) {
        Theme.createCommonResources(context);
        doneAction = true;
        scrollOffset = AndroidUtilities.dp(90);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(final int id) {
                if (getParentActivity() == null) {
                    return;
                }
                if (id == -1) {
                    finishFragment();
                }else if(id == ACTION_SHARE){
                    shareBot();
                }else if(id == ACTION_ADD_TO_HOME){
                    try {
                        long did;
                        if(dialog!=null){
                            // Encrypted dialogs are keyed by chat id << 32. Example: chat id 7
                            // gives 30064771072. Otherwise the plain userId is the dialog id.
                            did = ((long)dialog.id)<<32;
                        }else {
                            if(userId==0)return;
                            did = userId;
                        }
                        // The menu item toggles: an existing shortcut is removed with a toast, and
                        // otherwise one is created.
                        if(AndroidUtilities.shortcutExists(currentAccount, did)){
                            AndroidUtilities.removeShortcut(currentAccount, getParentActivity(), did);
                            AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
                        }else {
                            createShortcut(did);
                        }
                    } catch (Exception e) {
                        FileLog.exception(e);
                    }
                }else if(id == ACTION_ADD){
                    // Buttons scaled to 0.2 or less are nearly invisible while the header expands,
                    // so taps on them are ignored. The same check guards edit and call.
                    if (addButton.getScaleX() > 0.2) {
                        addContact();
                    }
                }else if(id == ACTION_EDIT){
                    if (editButton.getScaleX() > 0.2) {
                        // Your own profile opens the editor, and any other contact opens
                        // UserProfileFragment for that id.
                        if(getUserConfig().isCurrentUserId(userId)){
                            presentFragment(new ProfileEditFragment());
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", userId);
                            presentFragment(new UserProfileFragment(bundle));
                        }
                    }
                }else if(id == ACTION_CALL){
                    if(callButton.getScaleX() > 0.2&&user!=null) {
                        VoIPHelper.startCall(BotProfileActivity.this, user);
                    }
                }else if(id == ACTION_CHAT){
                    openChatOrSearch(false);
                }
            }
        });
        updateActionBarMenu();
        adapter = new ProfileRowAdapter(context);
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        fragmentView = new FrameLayout(context){
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // The header follows the list after every layout pass, not only after scrolls.
                updateScrollOffset();
            }
        };
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        listView = new RecyclerListView(context, null, null) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        listView.setTag(6);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        // Rows draw inside the dp(90) top padding, so the first rows scroll up over the space the
        // header gives up.
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setGlowColor(AvatarDrawable.getColorForId(5));
        listView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                if (getParentActivity() == null) {
                    return;
                }
                // Blocks or unblocks the user. Unblocking also sends "/start" to the user. The
                // blocked field and the bound switch change later through blockedUsersChanged.
                if(position == blacklistRow){
                    if(user==null)return;
                    if(view instanceof SwitchTextCell2){
                        SwitchTextCell2 cell = (SwitchTextCell2)view;
                        if (!blocked) {
                            getMessagesController().blockUser(userId);
                        } else {
                            getMessagesController().unblockUser(userId);
                            getSendMessagesHelper().sendMessage("/start", userId, null, null, false, null, null, null);
                        }
                        cell.setSwitchVisible(blocked);
                    }
                }else if(position == sharedMediaRow){
                    Bundle args = new Bundle();
                    if (userId != 0) {
                        // Shared media uses the encrypted dialog id when there is one, and
                        // otherwise the user id.
                        args.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
                    }
                    SharedMediaFragment fragment = new SharedMediaFragment(args);
                    presentFragment(fragment);
                } else if(position == notificationsRow) {
                    SwitchTextCell2 cell = (SwitchTextCell2) view;
                    long did = 0;
                    if (dialogId != 0) {
                        did = dialogId;
                    } else if (userId != 0) {
                        did = userId;
                    }
                    // Toggles mute for the same dialog id the adapter binds. The switch shows the
                    // muted state right away, before the controller confirms.
                    if (getNotificationsController().isDialogMuted(did)) {
                        cell.setSwitchVisible(false);
                        getMessagesController().unmuteDialog(did);
                    } else {
                        cell.setSwitchVisible(true);
                        getMessagesController().muteDialog(did);
                    }
                }else if(position == removeFriendRow){
                    if(user==null)return;
                    if (getParentActivity() == null) {
                        return;
                    }
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setMessage(LocaleController.getString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact));
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    // On confirmation, deletes the contact and closes this profile.
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface,which)->{
                            ArrayList<TLRPC.User> arrayL = new ArrayList<>();
                            arrayL.add(user);
                            getContactsController().deleteContacts(arrayL);
                            finishFragment();
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }else if(position == shareContactRow){
                    ShareToFragment fragment = new ShareToFragment();
                    // Sends the user as a contact card (type 0) to the dialogs picked.
                    fragment.setCallback(ids -> sendToDialogs(ids, 0));
                    presentFragment(fragment);
                }else if(position==starFriendRow){
                    if(view instanceof  SwitchTextCell2){
                        SwitchTextCell2 cell = (SwitchTextCell2)view;
                        // The new flag is the inverse of the switch's checked state. Muting or
                        // unmuting follows 200 ms later through setNotificationsEnabled.
                        notifyEnabled = !cell.isSwitchChecked();
                        cell.setSwitchVisible(notifyEnabled);
                        AndroidUtilities.runOnUIThread(()->{
                            setNotificationsEnabled(notifyEnabled);
                        }, 200);
                    }
                }else if (position == addToGroupRow) {
                    // Fetches up to 100 chats linked to this user, then opens a group picker
                    // (dialogsType 4) that lists those chats as ignored. Each group picked gets
                    // the user added.
                    final LottieLoadingDialog loading = new LottieLoadingDialog(getParentActivity());
                    TLRPC.TL_messages_getChatHistory req = new TLRPC.TL_messages_getChatHistory();
                    req.user_id = getMessagesController().getInputPeer(userId);
                    // No usable peer: the loading dialog, not yet shown, is dismissed and nothing
                    // is sent.
                    if(req.user_id instanceof TLRPC.TL_inputPeerEmpty){
                        loading.dismiss();
                        return;
                    }
                    req.limit = 100;
                    req.max_id = 0;

                    // the loading dialog is only shown if the request takes longer than 150 ms
                    final Disposable loadingTimer = io.reactivex.Observable.timer(150, TimeUnit.MILLISECONDS)
                            .compose(RxSchedulers.mainThread())
                            .subscribe(tick -> {
                                showDialog(loading);
                            }, Throwable::printStackTrace);
                    int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                        // Disposing the timer keeps the dialog from appearing if the reply came
                        // within 150 ms. Dismiss covers the case where it did appear.
                        loadingTimer.dispose();
                        loading.dismiss();
                        if (error == null) {
                            TLRPC.messages_Chats res = (TLRPC.messages_Chats) response;
                            getMessagesController().addChats(res.chats, false);
                            ShareToFragment fragment = new ShareToFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("dialogsType", 4);
                            bundle.putString("slogan", LocaleController.getString("addToGroup", R.string.addToGroup));
                            bundle.putString("searchHint", LocaleController.getString("SearchGroup", R.string.SearchGroups));
                            bundle.putString("sendText", LocaleController.getString("Add", R.string.Add));
                            fragment.setArguments(bundle);
                            ArrayList<Integer> ignoredChats = new ArrayList<>();
                            for (TLRPC.Chat itm : res.chats) {
                                ignoredChats.add(itm.id);
                            }
                            fragment.setIgnoredChats(ignoredChats);
                            fragment.setCallback(ids->{
                                showDialog(loading);
                                for (long did : ids) {
                                    Bundle args = new Bundle();
                                    args.putBoolean("scrollToTopOnResume", true);
                                    // Group dialog ids are negative. Example: did -123 gives chat
                                    // id 123.
                                    int chatId = -(int) did;
                                    args.putInt("chat_id", chatId);
                                    // If a chat cannot be opened, the whole callback returns:
                                    // later ids are skipped, and loading.play is not reached.
                                    if (!getMessagesController().checkCanOpenChat(args, BotProfileActivity.this)) {
                                        return;
                                    }
                                    // Stops listening before posting closeChats, so this fragment
                                    // does not run refreshChatInfo on its own notification.
                                    getNotificationCenter().removeObserver(BotProfileActivity.this, org.welnovel.messenger.NotificationCenter.closeChats);
                                    getNotificationCenter().postNotificationName(org.welnovel.messenger.NotificationCenter.closeChats);
                                    getMessagesController().addUserToChat(chatId, user, null, 0, null, BotProfileActivity.this);
                                }
                                AndroidUtilities.runOnUIThread(loading::play);
                            });
                            presentFragment(fragment);
                        }
                    }));
                    // Tags the request with this fragment's classGuid.
                    getConnectionsManager().bindRequestToGuid(reqId, classGuid);
                } else if (position == searchRow) {
                    openChatOrSearch(true);
                }else {
                    onForwardRow(position);
                }


            }

        });
        // Long presses go through onRowLongClick, which handles the username row.
        listView.setOnItemLongClickListener(this::onRowLongClick);
        // Ban mode: loads the participant if needed and adds a 51dp bottom bar that opens
        // AdminRightsDialog. The list gets dp(48) bottom padding so its last rows clear the bar.
        if(banChatId!=0){
            if(chatParticipant==null) {
                TLRPC.Chat chat = getMessagesController().getChat(banChatId);
                if (chat != null) {
                    getMessagesController().loadChatParticipant(chat, getMessagesController().getUser(userId), this::loadChatParticipant);
                }
            }
            FrameLayout bottomlayout = new FrameLayout(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int shadowHeight = Theme.headerShadowDrawable.getIntrinsicHeight();
                    Theme.headerShadowDrawable.setBounds(0, 0, getMeasuredWidth(), shadowHeight);
                    Theme.headerShadowDrawable.draw(canvas);
                    canvas.drawRect(0, shadowHeight, getMeasuredWidth(), getMeasuredHeight(), Theme.headerPaint);
                }
            };
            // Lets the bar's onDraw run, painting the shadow strip and the filled area below it.
            bottomlayout.setWillNotDraw(false);
            frameLayout.addView(bottomlayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 51, Gravity.BOTTOM | Gravity.LEFT));
            bottomlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdminRightsDialog rightsDialog;
                    // Opens the rights editor with the current banned rights, or null before the
                    // participant has loaded. Any change reloads the participant through
                    // refreshChatInfo.
                    rightsDialog = new AdminRightsDialog(userId, banChatId, null, chatParticipant!=null?chatParticipant.banned_rights:null, 1, true);
                    rightsDialog.setDelegate(new AdminRightsDialog.RightsCallback(){
                        @Override
                        public void onRightsChanged(int id, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights rightsBanned, String markId) {
                            refreshChatInfo();
                        }
                    });
                    presentFragment(rightsDialog);
                }
            });
            TextView textView = new TextView(context);
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteRedText"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            textView.setText(LocaleController.getString("BanFromTheGroup", R.string.BanFromTheGroup));
            bottomlayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 1, 0, 0));
            listView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(48));
            listView.setBottomGlowOffset(AndroidUtilities.dp(48));
        }else {
            listView.setPadding(0, AndroidUtilities.dp(90), 0, 0);
        }
        headerView = new HeaderBackgroundView(context);
        headerView.setBackgroundColor(AvatarDrawable.getColorForId(5));
        frameLayout.addView(headerView);


        frameLayout.addView(actionBar);

        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(21));
        // A top-left pivot makes the scaling in updateLayout grow the avatar right and down from
        // its position.
        avatarImage.setPivotX(0);
        avatarImage.setPivotY(0);
        frameLayout.addView(avatarImage, LayoutHelper.createFrame(42, 42, Gravity.TOP | Gravity.LEFT, 64, 0, 0, 0));
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId != 0) {
                    TLRPC.User user = getMessagesController().getUser(userId);
                    if(user!=null&&user.photo!=null&&user.photo.photo_big!=null) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        // Shows the big photo with photoProvider, so the viewer can animate to and
                        // from the avatar.
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoProvider);
                    }
                }
            }
        });

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        int statusBarOffset = AndroidUtilities.getStatusBarOffset(actionBar.getOccupyStatusBar()? AndroidUtilities.statusBarHeight:0);
        int top = ActionBar.getCurrentActionBarHeight() / 2 +statusBarOffset- 9;
        float offset = top;
        frameLayout.addView(titleContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 118, offset, 48, 0));
        nameView = new SimpleTextView(context, null);
        nameView.setTextColor(Theme.getColor("profile_title"));
        nameView.setTextSize(18);
        nameView.setGravity(Gravity.LEFT);
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameView.setLetterSpacing(-AndroidUtilities.dp(1.3f));
        titleContainer.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        statusView = new TextView(context);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setTextColor(Theme.getColor("profile_title"));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setGravity(Gravity.LEFT);
        titleContainer.addView(statusView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        starIcon = new ImageView(context);
        starIcon.setImageDrawable(Theme.starDrawable);
        // Starts at scale 0. updateLayout scales it with progress, and updateStatusText shows it
        // only for starred users.
        starIcon.setScaleX(0);
        starIcon.setScaleY(0);
        starIcon.setImageAlpha(255);
        frameLayout.addView(starIcon, LayoutHelper.createFrame(14, 14, Gravity.TOP | Gravity.RIGHT, 0, offset, 15, 0));

        actionButtons = new ActionButtonsView(context);
        actionButtons.setOnItemClickListener((parent, view, position, id) -> {
            onActionItemClick(parent, view, position, id);
        });
        frameLayout.addView(actionButtons, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.RIGHT,0,0,15,0));
        // First layout. titleContainer is not measured yet, so onResume schedules another pass
        // before drawing.
        updateLayout();
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateScrollOffset();
            }
        });

        adapter.notifyDataSetChanged();
        snackView = new SnackView(context);
        frameLayout.addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM));
        return fragmentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null) {
            return;
        }

        if (getParentActivity() == null)
            return;

        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(user.id), 1);
            } else {
                VoIPHelper.showMicrophonePermissionAlert(getParentActivity(),null);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(user.id), 2);
            } else {
                if(getParentActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    VoIPHelper.showCameraPermissionAlert(getParentActivity(),null);
                }else if(getParentActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    VoIPHelper.showMicrophonePermissionAlert(getParentActivity(),null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Rebinds the rows and refreshes the header, since data may have changed while another
        // screen was on top.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateStatusText();
        scheduleLayoutUpdate();
    }

    @Override
    public void onTransitionStart(boolean isOpen, boolean backward) {
        // Set only for a forward opening with the custom animation, matching the condition in
        // onCustomTransitionAnimation.
        if (!backward&&animateOpen&&allowAnimation) {
            transitioning = true;
        }
        // the transition runs: notifications other than the allowed ones wait until it ends
        getNotificationCenter().setAnimationFinished(false);
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        if (!backward&&animateOpen&&allowAnimation) {
            transitioning = false;
            // Applies the menu rebuild that userUpdatedById deferred while transitioning.
            if (pendingRefresh) {
                updateActionBarMenu();
            }
        }
        // Lists the notifications allowed during animations before marking the animation finished.
        getNotificationCenter().setAllowedNotificationsDuringAnimation(new int[]{org.welnovel.messenger.NotificationCenter.chatInfoUpdated, NotificationCenter.closeChats, org.welnovel.messenger.NotificationCenter.dialogUpdated});
        getNotificationCenter().setAnimationFinished(true);
    }

    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    /**
     * Leaves animateOpen false when animations are disabled or the "view_animations" setting is
     * off. Returns this so it can be chained when the fragment is created.
     */
    public BotProfileActivity setAnimateOpen(boolean animate) {
        SharedPreferences preferences = getMessagesController().getMainSettings();
        if (AndroidUtilities.areAnimationsDisabled() || !preferences.getBoolean("view_animations", true)) {
            return this;
        }
        animateOpen = animate;
        return this;
    }

    @Keep
    public void setAnimationProgress(float value) {
        animationProgress = value;
        // Requires createView to have run, because listView and headerView are used directly.
        listView.setAlpha(value);
        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * value);
        int actionBarColor = AvatarDrawable.getColorForId(5);
        int actionBarColor2 = Theme.getColor("actionBarDefault");

        int r1 =Color.red(actionBarColor2),g1=Color.green(actionBarColor2),b1=Color.blue(actionBarColor2);
        int r = (int) ((Color.red(actionBarColor) - r1) * value),g=(int) ((Color.green(actionBarColor) - g1) * value),b = (int) ((Color.blue(actionBarColor) - b1) * value);
        headerView.setBackgroundColor(Color.rgb(r1+r, g1+g,b1+b));
        scrollOffset = (int) (animationOffset * value);

        int newColor = AvatarDrawable.getColorForId(userId);
        int oldColor = AvatarDrawable.getColorForId(userId);
        if (newColor != oldColor) {
            r = (int) ((Color.red(newColor) - Color.red(oldColor)) * value);
            g = (int) ((Color.green(newColor) - Color.green(oldColor)) * value);
            b = (int) ((Color.blue(newColor) - Color.blue(oldColor)) * value);
            avatarDrawable.setColor(Color.rgb(Color.red(oldColor) + r,Color.green(oldColor) + g, Color.blue(oldColor) + b));
            avatarImage.invalidate();
        }
        updateLayout();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if(id == org.welnovel.messenger.NotificationCenter.updateInterfaces) {
            user = getMessagesController().getUser(userId);
            int mask = (Integer) args[0];
            if(userId != 0) {
                // Bits 1, 2 and 4 trigger a full refresh of status, rows and list. Bit 0x400
                // refreshes only the status line.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateStatusText();
                    updateRowPositions();
                    adapter.notifyDataSetChanged();
                }
                if((mask&0x400)!=0){
                    updateStatusText();
                }
            }
        } else if(id == org.welnovel.messenger.NotificationCenter.userFullInfoChanged){
            TLRPC.UserInfo userInfo =  (TLRPC.UserInfo)args[0];
            if(userInfo.user_id == userId){
                this.userFull = userInfo;
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if(id == org.welnovel.messenger.NotificationCenter.userInfoChanged) {
            user = getMessagesController().getUser(userId);
            updateActionBarMenu();
            if(actionButtons!=null)actionButtons.updateButtonVisibility();
            // Profile data changed, so the cached user, menu and floating buttons are refreshed
            // and full info is loaded again.
            loadUserFullInfo();
        } else if(id == org.welnovel.messenger.NotificationCenter.dialogUpdated){
            long did = (Long) args[0];
            long dialogId = this.dialogId;
            if(dialogId==0){
                if(userId!=0){
                    dialogId = userId;
                }
            }
            // Compares against the same dialog id the rows use: dialogId, or userId for plain
            // chats.
            if(did == dialogId){
                if(listView!=null){
                    int count = listView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = listView.getChildAt(i);
                        RecyclerView.ViewHolder holder = (RecyclerListView.ListHolder)listView.getChildViewHolder(child);
                        int position = holder.getAdapterPosition();
                        if (position == sharedMediaRow) {
                            // Rebinds only the visible shared media cell in place. If that row is
                            // off screen, nothing happens.
                            adapter.onBindViewHolder(holder, position);
                            break;
                        }
                    }
                }
            }
        } else if(id == org.welnovel.messenger.NotificationCenter.blockedUsersChanged){
            boolean blocked = getMessagesController().blockedUsers.contains(userId);
            // Menu and buttons are rebuilt only when the block state really changes.
            if(this.blocked != blocked){
                this.blocked = blocked;
                updateActionBarMenu();
                if(actionButtons!=null)actionButtons.updateButtonVisibility();
            }
        } else if(id == NotificationCenter.closeChats) {
            refreshChatInfo();
        }else if(id == org.welnovel.messenger.NotificationCenter.userUpdatedById){
            int uid = (int) args[0];
            if(uid == userId){
                user = getMessagesController().getUser(userId);
                // During the opening transition the menu rebuild is deferred through
                // pendingRefresh. The buttons and rows still update at once.
                if(!transitioning){
                    updateActionBarMenu();
                }else {
                    pendingRefresh = true;
                }
                if(actionButtons!=null)actionButtons.updateButtonVisibility();
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }else if(id == NotificationCenter.messagesChanged){
            long did = (Long) args[0];
            if(did == dialogId){
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>)args[1];
                for (int i = 0; i < arr.size(); i++) {
                    MessageObject message = arr.get(i);
                    // Rebinds the list when an encrypted update action arrives for this dialog.
                    if (dialog != null&&message.messageOwner.action instanceof TLRPC.MessageEncryptedAction&&
                            message.messageOwner.action.encryptedAction instanceof TLRPC.DecryptedActionUpdate) {
                        if(adapter!=null)adapter.notifyDataSetChanged();
                    }
                }
            }
        }else if(id == NotificationCenter.notifyPreferencesChanged){
            if(user != null) {
                user = getMessagesController().getUser(userId);
            }
            // args[0] == false flips notifyEnabled and rebinds the list. The status is refreshed
            // either way.
            if (((Boolean)args[0]) == false) {
                notifyEnabled = !notifyEnabled;
                updateStatusText();
                adapter.notifyDataSetChanged();
            }
            updateStatusText();
        }else if(id == NotificationCenter.contactsUpdated){

            updateStatusText();
            adapter.notifyDataSetChanged();
        }
    }

    private int itemCount;
    private int sharedMediaRow;

    /**
     * Two row kinds: position-matched action rows use SwitchTextCell2 (type 1), and every other
     * position is an EmptyCell spacer (type 0). Which row a cell shows is decided by comparing its
     * position with the fields set in updateRowPositions.
     */
    private class ProfileRowAdapter extends org.welnovel.ui.components.common.RecyclerListView.SelectionAdapter {

        private Context context;

        ProfileRowAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Holds the adapter position, not a view type. Spacers and the empty list (userId 0)
            // are not clickable.
            int itemViewType = holder.getAdapterPosition();
            return userId != 0&&(itemViewType == usernameRow||itemViewType == addToGroupRow||itemViewType == aboutRow || itemViewType==shareContactRow || sharedMediaRow == itemViewType ||itemViewType == notificationsRow||
                    itemViewType==starFriendRow
                    ||itemViewType == blacklistRow || itemViewType == removeFriendRow||itemViewType == searchRow);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int i) {
            int itemViewType = 0;
            if ( i == usernameRow||i == addToGroupRow||i == aboutRow || i==shareContactRow||sharedMediaRow == i || i == notificationsRow||
                    i==starFriendRow
                    ||i == blacklistRow || i == removeFriendRow||i == searchRow) {
                itemViewType = 1;
            }
            return itemViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.User user = getMessagesController().getUser(userId);
            switch (holder.getItemViewType()) {
                case 0: {
                    EmptyCell cell = (EmptyCell) holder.itemView;
                    // The last item is the bottom spacer sized by bottomPadding. Other spacers are
                    // 13dp gaps.
                    cell.setHeight(position == itemCount - 1?bottomPadding:AndroidUtilities.dp(13));
                    break;
                }
                case 1: {
                    SwitchTextCell2 cell = (SwitchTextCell2) holder.itemView;
                    // Cells are recycled across rows, so each bind first restores the defaults
                    // (divider, arrow, unchecked) before the row sets its content.
                    cell.reset();
                    cell.setDividerVisible(true);
                    cell.setArrowVisible(true);
                    cell.setChecked(false);
                    if (position == usernameRow) {
                        // Shows "-" when the user has no username.
                        String value = user==null||TextUtils.isEmpty(user.username) ? "-" : user.username;
                        cell.setArrowVisible(false);
                        cell.setLeftTextAndIcon(value, Theme.usernameIcon);
                    } else if (position == addToGroupRow) {
                        String value = LocaleController.getString("addToGroup", R.string.addToGroup);
                        cell.setLeftTextAndIcon(value, Theme.addToGroupIcon);
                    }else if(position == aboutRow){
                        BotSquareData botSquareData = BotSquareManager.getBotInfo(classGuid, currentAccount).getBotData(userId);
                        String about = null;
                        if(botSquareData!=null) {
                            about = botSquareData.getAbout();
                        }
                        cell.setLeftTextAndIcon(about, Theme.aboutIcon);
                    } else if(position == sharedMediaRow){
                        cell.setLeftTextAndIcon(LocaleController.getString("SharedMedia", R.string.SharedMedia), Theme.sharedMediaIcon);
                    } else if(position == shareContactRow){
                        cell.setLeftTextAndIcon(LocaleController.getString("ShareContact_v1", R.string.ShareContact_v1), Theme.shareContactIcon);
                    } else if(position == blacklistRow){
                        String value = LocaleController.getString("AddToBlackListRow", R.string.AddToBlackListRow);
                        cell.setLeftTextAndIcon(value, Theme.blacklistIcon);
                        // The switch shows the current blocked flag.
                        cell.setSwitchVisible(blocked);
                    } else if(position == removeFriendRow){
                        cell.setCenterText(LocaleController.getString("RemoveFriend", R.string.RemoveFriend), Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    }else if(position == starFriendRow){
                        cell.setLeftTextAndIcon(LocaleController.getString("SetStarFriend", R.string.SetStarFriend),Theme.starFriendIcon);
                        // Uses the star flag of the field user.
                        cell.setSwitchVisible(BotProfileActivity.this.user.star);
                    }else if(position == notificationsRow){

                        long did = 0;
                        if (dialogId != 0) {
                            did = dialogId;
                        } else if (userId != 0) {
                            did = userId;
                        }
                        cell.setTextsWithIcon(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), "", Theme.notificationsIcon);
                        // The switch shows whether the dialog is muted.
                        cell.setSwitchVisible(getNotificationsController().isDialogMuted(did));
                    }else if(position == searchRow){
                        cell.setLeftTextAndIcon(LocaleController.getString("SearchChatRecord", R.string.SearchChatRecord), Theme.searchIcon);
                    }

                    break;
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new EmptyCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 1:
                    view = new SwitchTextCell2(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                case 2: {
                    view = new SmallAlbumGridCell(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                default:
                    view = new View(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Paints the header background. Measured as the bar height plus dp(90), it fills only from the
     * top down to the bar height plus scrollOffset, and the parent layout draws its header shadow
     * at that edge. Example: scrollOffset dp(45) fills the bar plus 45dp.
     */
    private class HeaderBackgroundView extends View{
        private Paint paint;

        public HeaderBackgroundView(Context context) {
            super(context);
            paint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int h = getMeasuredHeight() - AndroidUtilities.dp(90) ;
            canvas.drawRect(0, 0, getMeasuredWidth(), h + scrollOffset, paint);
            if(parentLayout!=null) parentLayout.drawHeaderShadow(canvas, h+scrollOffset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int barHeight= ActionBar.getCurrentActionBarHeight()+((actionBar.getOccupyStatusBar()?AndroidUtilities.statusBarHeight:0));
            setMeasuredDimension(w, barHeight+AndroidUtilities.dp(90));
        }

        /**
         * Paints with its own Paint instead of the View background, so onDraw can limit the filled
         * height. It invalidates only when the colour changes.
         */
        public void setBackgroundColor(int color){
            if(color!=paint.getColor()) {
                paint.setColor(color);
                invalidate();
            }
        }
    }

    /**
     * Three round 44dp floating buttons in fixed order: add, call, chat. Each child's tag is its
     * index, which becomes the click position for onActionItemClick. scale keeps the last
     * progress, so buttons that become visible again get the current size.
     */
    private class ActionButtonsView extends LinearLayout{
        AdapterView.OnItemClickListener itemClickListener;
        private float scale;
        private List<View> buttons = new ArrayList<>();
        public ActionButtonsView(Context context) {
            super(context);
            setupButtons();
        }

        private void setupButtons(){
            // A null user leaves the layout without children.
            if(user == null){
                return;
            }
            setOrientation(HORIZONTAL);
            addButton(R.drawable.btn_personallist_add_b);
            addButton(R.drawable.btn_personallist_call_b);
            addButton(R.drawable.btn_personallist_chat_b);
            updateButtonVisibility();
        }

        public void addButton(int icon){
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setTag(getChildCount());
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(icon);
            imageView.setColorFilter(Theme.getColor("key_global_light_color"));
            frameLayout.addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AndroidUtilities.dp(100));
            gradientDrawable.setColor(Theme.getColor("key_personalinfo_float_bg"));
            frameLayout.setElevation(AndroidUtilities.dp(4));
            frameLayout.setBackground(gradientDrawable);
            addView(frameLayout, LayoutHelper.createLinear(44,44,5,5,5,5));
            buttons.add(frameLayout);
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a button scaled to 0.1 or less are ignored while it grows in.
                    if(itemClickListener!=null&&v.getScaleX()>0.1){
                        itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
                    }
                }
            });
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
            this.itemClickListener = listener;
        }




        public void updateButtonVisibility(){
            TLRPC.User user = getMessagesController().getUser(userId);
            // Add shows only when there is no cached user, or for a user who is not a contact,
            // bot, service user or yourself. Call needs phone_calls_available and someone other
            // than yourself. Chat is always rescaled.
            boolean isNotContact = user == null || !(user.contact || user.bot || UserObjectUtils.isServiceUser(user) || getUserConfig().isCurrentUser(user));
            if(isNotContact){
                getChildAt(0).setVisibility(View.VISIBLE);
                getChildAt(0).setScaleX(scale);
                getChildAt(0).setScaleY(scale);
            }else {
                getChildAt(0).setVisibility(View.GONE);
            }
            TLRPC.UserFull userFull = getMessagesController().getUserFull(userId);
            if(userFull!=null&&userFull.phone_calls_available&&!getUserConfig().isCurrentUser(user)){
                getChildAt(1).setVisibility(View.VISIBLE);
                getChildAt(1).setScaleX(scale);
                getChildAt(1).setScaleY(scale);
            }else {
                getChildAt(1).setVisibility(View.GONE);
            }
            getChildAt(2).setScaleX(scale);
            getChildAt(2).setScaleY(scale);
        }

        /**
         * Scales and fades all three buttons together. At exactly 1 each one bounces with a spring
         * bounded to 0.9 to 1.1, the same as the menu buttons.
         */
        public void setButtonProgress(float progress){
            this.scale = progress;
            for (View view : buttons) {
                view.setScaleX(progress);
                view.setScaleY(progress);
                view.setAlpha(progress);
            }
            if(progress == 1){
                for (View view : buttons) {
                    if(view != null){
                        SpringAnimation spring = new SpringAnimation(view, DynamicAnimation.SCALE_X, 1f);
                        spring.setMinValue(0.9f);
                        spring.setMaxValue(1.1f);
                        spring.getSpring().setDampingRatio(0.3f);
                        spring.start();
                        spring = new SpringAnimation(view, DynamicAnimation.SCALE_Y, 1f);
                        spring.setMinValue(0.9f);
                        spring.setMaxValue(1.1f);
                        spring.getSpring().setDampingRatio(0.3f);
                        spring.start();
                    }
                }

            }
        }
    }
}
