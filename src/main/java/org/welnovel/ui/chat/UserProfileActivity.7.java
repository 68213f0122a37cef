package org.welnovel.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.welnovel.PhoneFormat.PhoneFormat;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBarLayout2;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.BotSquare.BotSquareRepository;
import org.welnovel.ui.BotSquare.db.BotSquareData;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.LargeAlbumGridCell;
import org.welnovel.ui.Cells.ProfileInfoCell;
import org.welnovel.ui.Cells.TextLabelCell;
import org.welnovel.ui.chat.profile.ExpandableTextCell;
import org.welnovel.ui.components.EncryptionKeyDialog;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.nearby.DistanceFormatter;
import org.welnovel.tgnet.ApiTypes;

/**
 * Profile screen for one user. It shows its rows in a RecyclerListView and receives
 * NotificationCenter events.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private int classGuid;
    private TLRPC.User chat;
    private int pendingRequestId;
    private long dialogId;
    private float headerProgressStart;
    private float headerProgressEnd;
    private float animationProgress;
    private float bottomOffset;

    private int headerPosition;
    private int headerPosition2;

    private int rowPhone;
    private int rowFriend;
    private int rowSource;
    private int rowMore;
    private int rowSecret;
    private int rowBotSquare;
    private int rowBlock;
    private int rowReport;
    private int rowMessage;
    private int rowVoice;
    private int rowVideo;
    private int rowShare;
    private int rowMute;
    private int parentId;
    private int rowShortcut;
    private int rowDelete;
    private int rowNotify;
    private int usernameInfoRow;
    private int messageLifetimeRow;
    private int actionButtonsRow;
    private boolean headerScrollEnabled;

    private boolean isBlocked;
    private boolean isFriendRequested;
    private TextView statusView;
    private boolean hasChatSettings;


    private int section1;

    private ApiTypes.UserFullInfo userDetail;
    private ActionBarMenuItem searchItem;
    private ActionButtonsLayout actionButtons;

    private ProfileTabsLayout tabsLayout;
    private ActionBarMenuItem actionBar;
    private ActionBarMenuItem actionBar2;
    boolean isLandscape;
    RecyclerListView listView;
    private View emptyView;
    int selectionMode = 0;
    private int lastItemPadding = AndroidUtilities.dp(7);
    private int userId;
    private ArrayList<ViewGroup> pageViews = new ArrayList<>();

    /**
     * Each row is identified by an int field compared against the adapter position. A row field
     * that matches no position in 0..selectionMode-1 is never shown. View types are 0 spacer, 1
     * info cell, 2 album grid, 3 action row, 4 tabs, 5 filler, 6 signature, 7 label and 10 action
     * buttons.
     */
    class ProfileAdapter extends RecyclerListView.SelectionAdapter {


        private Context context;

        private boolean enabled = false;

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Nothing is clickable while userId is 0. Rows missing from this list, such as
            // rowSource, usernameInfoRow and the header rows, never respond to clicks even though
            // they are info cells.
            int position = holder.getAdapterPosition();
            return userId != 0 && (position == rowFriend || position == rowPhone || position == rowSecret
                    || position == pendingRequestId || position == rowBotSquare
                    || position == rowMessage || position == rowBlock
                    || position == rowReport || position == rowMore
                    || rowShare == position || position == rowMute
                    || position == parentId || position == rowShortcut
                    || position == messageLifetimeRow || position == classGuid
                    || position == rowDelete || position == rowNotify
                    || position == rowVoice || position == rowVideo);
        }

        @Override
        public int getItemViewType(int position) {

            // Branches are checked in order, so a position equal to several row fields takes the
            // first matching type. Keep this list in step with the bind branches under case 1.
            if (position == rowFriend
                    || position == rowPhone
                    || position == rowSecret
                    || position == pendingRequestId
                    || position == rowBotSquare
                    || position == rowSource
                    || position == rowMore
                    || rowShare == position
                    || position == rowMute
                    || position == parentId
                    || position == rowShortcut
                    || position == messageLifetimeRow
                    || position == classGuid  || position == rowNotify
                    || position == rowDelete  || position == rowReport
                    || position == rowBlock || position == usernameInfoRow) {
                return 1;
            }else if(position == rowMessage) {
                // On tablets the album row becomes a plain spacer, so no LargeAlbumGridCell is
                // created there.
                return AndroidUtilities.isTablet() ? 0 : 2;
            } else if (position == rowVoice || position == rowVideo) {
                return 3;
            }else if (position == headerPosition) {
                return 4;
            }else if (position == headerPosition2 && !isLandscape) {
                return 5;
            }else if(position == actionButtonsRow){
                return 10;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // The row count is held in selectionMode. The last index, selectionMode - 1, is the
            // row that gets lastItemPadding when bound.
            return selectionMode;
        }


        @Override
        public void notifyDataSetChanged() {
            // actionButtons is the last bound type-10 view. It is refreshed here directly as well
            // as through the rebind that follows.
            if(actionButtons!=null)
                actionButtons.refreshButtons();
            super.notifyDataSetChanged();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // user may be null when it is not cached. The phone and username rows handle that case
            // themselves.
            final TLRPC.User user = getMessagesController().getUser(userId);
            switch (holder.getItemViewType()) {
                case 0:
                    // The trailing spacer uses lastItemPadding (7dp) and every other spacer uses
                    // 13dp. Both override the 12dp height set in onCreateViewHolder.
                    if (position == (selectionMode - 1)) {
                        EmptyCell emptyCell = (EmptyCell) holder.itemView;
                        emptyCell.setHeight(lastItemPadding);
                    } else {
                        EmptyCell emptyCell = (EmptyCell) holder.itemView;
                        emptyCell.setHeight(AndroidUtilities.dp(13));
                    }
                    break;
                case 1: {
                    ProfileInfoCell infoCell = (ProfileInfoCell) holder.itemView;
                    // Info cells are recycled across different rows, so label, content and check
                    // state are cleared before each row sets its own.
                    infoCell.resetViews();
                    infoCell.setChecked(false);
                    if (position == rowFriend) {
                        infoCell.setLabelText(LocaleController.getString("EditNote", R.string.EditNote));
                    }else if (position == rowPhone) {
                        String text = "";
                        if (UserObjectUtils.hasValidPhone(user)) {
                            // A "+" is prefixed before stripping and formatting. Without a valid
                            // phone the content stays "".
                            text = PhoneFormat.getInstance().strip("+" + user.phone);
                            text = PhoneFormat.getInstance().format(text);

                        }
                        infoCell.setLabelAndContent(LocaleController.getString("MyPhoneNum", R.string.MyPhoneNum), text);

                    } else if (position == rowSource) {
                        String location = (String) DistanceFormatter.INSTANCE.format(userDetail).getValue();
                        infoCell.setLabelAndContent(LocaleController.getString("emptySource", R.string.emptySource), location);
                    } else if (position == rowSecret) {
                        String text = "-";
                        if (user != null && !TextUtils.isEmpty(user.username)) {
                            text = "@" + user.username;
                        }
                        // The limit counts the "@". A 40-character result keeps its first 32
                        // characters plus "...", 35 in all.
                        if (text.length() > 32) {
                            text = text.substring(0, 32) + "...";
                        }
                        infoCell.setLabelAndContent(LocaleController.getString("Username", R.string.Username), text);
                        // Records the raw screen position of the finger-down in
                        // headerProgressStart/End. Returning false lets the normal click and
                        // long-press handling still run.
                        infoCell.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    headerProgressStart = event.getRawX();
                                    headerProgressEnd = event.getRawY();
                                }
                                return false;
                            }

                        });
                    } else if (position == pendingRequestId) {
                        infoCell.setLabelText(LocaleController.getString("addToGroup", R.string.addToGroup));
                    } else if (position == rowBotSquare) {
                        BotSquareData botSquareData = BotSquareRepository.Companion.getInstance(currentAccount, accountInstance).getBotSquareData(userId);
                        // The label is null when the repository has no bot square entry for this
                        // user.
                        infoCell.setLabelText(botSquareData!=null?botSquareData.getAbout():null);
                    }else if (position == rowMore) {
                        TLRPC.UserFull full = getMessagesController().getUserFull(userId);
                        infoCell.setLabelAndContent(
                                LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon),
                                String.format("%d", full != null ? full.common_chats_count : 0));
                    }else if (rowShare == position) {
                        infoCell.setLabelText(LocaleController.getString("SharedMedia", R.string.SharedMedia));
                    } else if (position == parentId) {
                        // Label text and icon both follow isBlocked: one pair adds the user to the
                        // blacklist, the other removes them.
                        infoCell.setLabelWithSpannable(LocaleController.getString(!isBlocked?"AddToBlackListRow":"DeleteUserBlockList", !isBlocked?R.string.AddToBlackListRow:R.string.DeleteUserBlockList),
                           !isBlocked? R.drawable.icon_info_addblacklist : R.drawable.icon_info_removeblacklist, Theme.getColor("key_profile_label_red"));
                    } else if (position == rowNotify) {
                        String text = LocaleController.getString("AddFriends", R.string.AddFriends);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                        String status = "";
                        if (isFriendRequested) {
                            // The tabs separate the status suffix from the label. The colour span
                            // below is meant only for this suffix.
                            status = "\t\t\t(" + LocaleController.getString("requestsSent", R.string.requestsSent) + ")";
                            spannableStringBuilder.append(status);
                        }
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_profile_label_chat)),
                                spannableStringBuilder.length() - status.length(),
                                spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infoCell.setLabelWithSpannable(spannableStringBuilder, R.drawable.icon_info_addfriend,Theme.getColor("key_profile_label_text"));
                    } else if (position == rowShortcut) {
                        infoCell.setLabelText(LocaleController.getString("AddToBMainPage", R.string.AddToBMainPage));
                    }  else if (position == rowMute) {
                        if (dialogId != 0) {
                            long notifyDialogId = dialogId;
                        } else if (userId != 0) {
                            int notifyUserId = userId;
                        }
                        infoCell.setLabelText(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications));
                    } else if (position == messageLifetimeRow) {
                        // The upper 32 bits of dialogId are used as the encrypted chat id. For
                        // example, dialogId = 5L << 32 gives 5.
                        int ttl = getMessagesController().getEncryptedChat((int) (dialogId >> 32)).ttl;
                        if (ttl == 0) {
                            LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever);
                        } else {
                            LocaleController.formatTtl(ttl);
                        }
                        infoCell.setLabelText(LocaleController.getString("MessageLifetime", R.string.MessageLifetime));
                    } else if (position == classGuid) {
                        (new EncryptionKeyDialog()).showKey(getMessagesController().getEncryptedChat((int) (dialogId >> 32)));
                        infoCell.setLabelText(LocaleController.getString("EncryptionKey", R.string.EncryptionKey));
                    } else if (position == rowReport) {
                        infoCell.setLabelText(LocaleController.getString("StartEncryptedChat", R.string.StartEncryptedChat));
                    } else if (position == rowBlock) {
                        infoCell.setLabelText(LocaleController.getString("ShareContact_v1", R.string.ShareContact_v1));
                    } else if (position == usernameInfoRow) {
                        infoCell.setLabelAndContent(LocaleController.getString("NickName", R.string.NickName),userDetail.userNameInfo.getFirstPart()+userDetail.userNameInfo.getLastPart());
                    }

                }
                break;
                case 2://相册
                    LargeAlbumGridCell textCell = (LargeAlbumGridCell) holder.itemView;
                    // enabled is false only for the first album bind of this adapter and true for
                    // every later one.
                    textCell.bindAlbums(LocaleController.getString("MomentsNew", R.string.MomentsNew),userId,enabled);
                    enabled = true;
                    break;
                case 3:
                    ActionRowView rowView = (ActionRowView) holder.itemView;
                    if (position == rowNotify) {
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.icon_info_add_contact);
                        Theme.setDrawableColor(drawable, Theme.getColor("actionBarDefaultIcon"));
                        rowView.setIconText( drawable, LocaleController.getString("Add_Contact", R.string.Add_Contact));
                    }  else if (position == rowVoice) {
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.icon_info_send_message);
                        Theme.setDrawableColor(drawable, Theme.getColor("actionBarDefaultIcon"));
                        rowView.setIconText( drawable, LocaleController.getString("profileSendMessage", R.string.profileSendMessage));
                    } else if (position == rowVideo) {
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.icon_info_voice_video_call);
                        Theme.setDrawableColor(drawable, Theme.getColor("actionBarDefaultIcon"));
                        rowView.setIconText( drawable, LocaleController.getString("profileVoiceCall", R.string.profileVoiceCall));
                    }
                    break;
                case 6:

                    ExpandableTextCell textCell1 = (ExpandableTextCell) holder.itemView;
                    textCell1.setTitle(LocaleController.getString("",R.string.Signature));
                    TLRPC.UserFull userFull = getMessagesController().getUserFull(chat.id);
                    if (userFull != null) textCell1.setContent(userFull.about);
                    break;
                case 7:
                    TextLabelCell textLabelCell = (TextLabelCell) holder.itemView;
                    textLabelCell.reset().setArrowVisible(false);
                    break;
                case 10:
                    // Keeps a reference to the bound buttons so notifyDataSetChanged can refresh
                    // them.
                    actionButtons = (ActionButtonsLayout) holder.itemView;
                    actionButtons.refreshButtons();
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            switch (viewType) {
                case 1:
                    view = new ProfileInfoCell(context);
                    view.setLayoutParams(createLayoutParams(AndroidUtilities.dp(50)));
                    break;
                case 2:// 相册view
                    view = new LargeAlbumGridCell(context);
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("key_profile_container_bg")));
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(6));
                    view.setLayoutParams(params);
                    break;
                case 3:
                    view = new ActionRowView(context);
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(AndroidUtilities.scaleSize(98))));
                    break;
                case 4:
                    // One tabs view is shared by every type-4 holder. It is built once and
                    // detached from any previous parent first, because a view with a parent cannot
                    // be added again.
                    if(tabsLayout == null){
                        tabsLayout = new ProfileTabsLayout(context);
                        tabsLayout.initTabs(context);
                    }
                    if (tabsLayout.getParent() != null)
                        ((ViewGroup) tabsLayout.getParent()).removeView(tabsLayout);
                    view = tabsLayout;
                    break;
                case 5:
                    view = new View(context);
                    // The filler fills the screen below the action bar and the fixed blocks. For
                    // example, a 2000px screen with a 150px action bar at density 3 and
                    // dp(scaleSize(170)) = 510px gives 2000 - 150 - 495 - 510 - 30 = 815px.
                    float height = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels -
                            actionBarLayout.getActionBarHeight() - AndroidUtilities.dp(165) -
                            AndroidUtilities.dp(AndroidUtilities.scaleSize(170))-AndroidUtilities.dp(10);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) height));

                    break;
                case 6:
                    ExpandableTextCell textCell1 = new ExpandableTextCell(context);
                    view = textCell1;
                    textCell1.setCanExpand(true);
                    textCell1.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaleSize(30));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 7:
                    view = new TextLabelCell(context);
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                // Spacer rows are created 12dp high, and onBindViewHolder sets their final height.
                case 0://空的
                    view = new EmptyCell(context);
                    view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(12)));
                    break;
                case 10:
                    view = new ActionButtonsLayout(context);
                    view.setLayoutParams(createLayoutParams(AndroidUtilities.dp(58)));
                    break;
                default:
                    view = new View(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerListView.ListHolder(view);
        }


        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // Header scrolling is enabled only while the tabs row is attached to the window.
            if (holder.itemView == tabsLayout) {
                headerScrollEnabled = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == tabsLayout) {
                headerScrollEnabled = false;
            }
        }

        /**
         * A single centred label with a left icon and a 1px divider along the bottom edge.
         */
        class ActionRowView extends FrameLayout {
            TextView titleView;
            public ActionRowView(Context context) {
                super(context);
                titleView = new TextView(ProfileAdapter.this.context);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AndroidUtilities.scaleSize(30));
                addView(titleView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL));
                View line = new View(context);
                line.setBackgroundColor(Theme.getColor("key_global_divider"));
                addView(line, LayoutHelper.createFrame(-1, 1, Gravity.BOTTOM));
            }

            public void setIconText(Drawable icon,String text) {
                // Null or empty text leaves whatever text the view already shows.
                if(text !=null && !TextUtils.isEmpty(text))
                    titleView.setText(text);
                if(icon != null){
                    titleView.setCompoundDrawablePadding(AndroidUtilities.dp(10));
                    // setCompoundDrawables draws the drawable with its current bounds. Without
                    // these intrinsic bounds the icon would have zero size.
                    icon.setBounds(0,0,icon.getIntrinsicWidth(),icon.getIntrinsicHeight());
                    titleView.setCompoundDrawables(icon,null,null,null);
                }
            }


            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (titleView != null) {
                    int x;
                    int y;
                    // The left offset comes from a column width based on 90 for every language
                    // except English, which uses 132.
                    if (!LocaleController.getCurrentLanguageName().equals("English")) {
                        x = ActionBarLayout2.calculateColumnWidth(90, getMeasuredWidth(), 2);
                    } else {
                        x = ActionBarLayout2.calculateColumnWidth(132, getMeasuredWidth(), 2);
                    }
                     // y and y2 centre the label vertically. For example, a 98px row with a 40px
                     // label gives top 29 and bottom 69.
                     y = (getMeasuredHeight()-titleView.getMeasuredHeight())/2;
					int y1 =getMeasuredHeight();
                    int y2 = (y1+titleView.getMeasuredHeight())/2;
                    titleView.layout(x , y, x-l+ r , y2);
                }
            }
        }
    }


}
