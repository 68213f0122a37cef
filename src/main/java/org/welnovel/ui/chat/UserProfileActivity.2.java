package org.welnovel.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FragmentFactory;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.ActionBarTextHelper;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.SeekBarView;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.nearby.view.OptionListView;
import androidx.annotation.NonNull;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    int cachedHeight;
    private Point screenSize;
    private int maxTitleWidth;
    boolean isLandscape;
    private int popupNarrowWidth;

    float animFraction;
    float scrollOffset;
    boolean isExpanded;
    private float titleOffset;

    private TextView hintView;
    private Context context;
    RecyclerListView listView;
    ProfileAdapter adapter;
    private ActionButtonsLayout actionButtons;
    private BackgroundView backgroundView;

    private ActionBarPopupWindow popupWindow;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;

    private SettingDM privacySettings;
    private boolean needsRefresh;
    private boolean hasChatSettings;
    private TLRPC.User chat;
    private TLRPC.ChannelParticipant chatInfo;
    private int userId;
    private int currentUserId;
    private int headerPosition2;
    private int currentChatType;
    private int classGuid;
    int selectionMode = 0;
    private boolean hasEncryptedChat;
    private boolean isSecretChatPending = true;
    private int menuState;
    private boolean isLoadingStories;
    private boolean isOptionsHidden;
    private PopupWindow copyPopup;
    private LinearLayout contentLayout;
    private int muteDuration;
    private float[] alphaRange = {0, 1};
    private ActionButtonsLayout.ActionButton headerListener;
    private AlertDialog3 alertDialog;

    private void showCopyPopup(@NonNull View view, final int x, final int y, final String username) {
        // The popup and its listener are built on the first call and reused as built afterwards.
        if (this.copyPopup == null) {
            this.copyPopup = MomentMediaHelper.getInstance().createOrientedPopup(context, new MomentMediaHelper.MenuItem2[] {new MomentMediaHelper.MenuItem2(0, LocaleController.getString("", R.string.Copy))}, new MomentMediaHelper.PopupListener() {

                @Override public void onItemSelected(int itemId) {
                    copyPopup.dismiss();
                    if (AndroidUtilities.addToClipboard(username)) {
                        SnackView.Factory.show(fragmentView, LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.SnackIcon.COPY_TEXT);
                    }
                }

                @Override
                public void onDismiss() {

                }
            }, 1);
        }

        // The popup opens 100dp up and 100dp left of the given point.
        this.copyPopup.showAtLocation(view, Gravity.TOP, x - AndroidUtilities.dp(100), y - AndroidUtilities.dp(100));
    }

    private void updateScreenSize() {
        Point screenSize = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        this.screenSize = screenSize;
        // A square screen counts as portrait.
        this.isLandscape = screenSize.x > screenSize.y;
        // These widths use the display metrics width rather than screenSize.x, so they always
        // follow the current window orientation.
        this.maxTitleWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(100);
        this.popupNarrowWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(165);
    }

    private void showMuteDialog() {
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
        alertDialog = builder.create();
        alertDialog.setDelegate(new AlertDialog3.Delegate() {
            @Override public void onOpenAnimationStart() {

            }

            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onDismissed() {
                // Closing the mute dialog in any way restores the overlay and resets the menu
                // state, the same as closing the popup menu.
                setOverlayAlpha(1f);

                isLoadingStories = false;
                menuState = 0;
            }

            @Override
            public void onOpenAnimationEnd() {

            }
        });

        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout deleteLayout = new RelativeLayout(getParentActivity());
        linearLayout.addView(deleteLayout, LayoutHelper.createLinear(-1, -2));

        TextView tv = new TextView(getParentActivity());
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setText(LocaleController.getString("Cancel", R.string.Cancel));
        tv.setTextColor(Theme.getColor("divider"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        deleteLayout.addView(tv, LayoutHelper.createRelative(-2, -2, 20, 10, 0, 0, 9));

        TextView tv2 = new TextView(getParentActivity());
        tv2.setLines(1);
        tv2.setSingleLine(true);
        tv2.setText(LocaleController.getString("OK", R.string.OK));
        tv2.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // This passes whatever muteDuration holds. Only the seek bar listener sets it, so
                // if the bar never reported progress the value is the field's earlier contents,
                // not the "1 Hour" shown in the label.
                getMessagesController().setDialogMuteTime(userId, muteDuration);

                actionButtons.refresh(0);
            }
        });

        deleteLayout.addView(tv2, LayoutHelper.createRelative(-2, -2, 0, 10, 20, 0, 11));

        TextView title = new TextView(getParentActivity());
        title.setLines(1);
        title.setSingleLine(true);
        title.setText(LocaleController.getString("CustomNotifications", R.string.CustomNotifications));
        title.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        deleteLayout.addView(title, LayoutHelper.createRelative(-2, -2, 0, 10, 0, 0, 14));

        View divider_1 = new View(getParentActivity());
        divider_1.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider_1, LayoutHelper.createLinear(-1, 1, 0, 20, 0, 0));

        TextView tv4 = new TextView(getParentActivity());
        tv4.setSingleLine(false);
        tv4.setText(LocaleController.getString("CustomizeDescription", R.string.CustomizeDescription));
        tv4.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        linearLayout.addView(tv4, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));

        RelativeLayout barLayout = new RelativeLayout(getParentActivity());
        TextView tv3 = new TextView(getParentActivity());
        tv3.setText("1" + LocaleController.getString("Hour", R.string.Hour));
        tv3.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        barLayout.addView(tv3, LayoutHelper.createRelative(-2, -2, 20, 40, 0, 0, 9));

        TextView tv4_1 = new TextView(getParentActivity());
        tv4_1.setText("7" + LocaleController.getString("Day", R.string.Day));
        tv4_1.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        tv4_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        barLayout.addView(tv4_1, LayoutHelper.createRelative(-2, -2, 0, 40, 20, 0, 11));
        linearLayout.addView(barLayout, LayoutHelper.createLinear(-1, -2));

        TextView valTv = new TextView(getParentActivity());
        valTv.setLines(1);
        valTv.setSingleLine(true);
        valTv.setText("1 " + LocaleController.getString("Hour", R.string.Hour));
        valTv.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        valTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        SeekBarView br = new SeekBarView(getParentActivity());
        br.setColors(Theme.getColor("player_progressBackground"), Theme.getColor("key_day007ee5_nightd2d2d2"));
        br.setSizes(16, 12);
        br.setReportChanges(true);
        br.setListener(new SeekBarView.ProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                // the first half of the bar picks hours, the second half picks days
                if (progress < 0.5f) {
                    // Below the midpoint the bar picks 1 to 23 hours: (int)(progress * 46) + 1.
                    // For example, progress 0.25 gives 11 + 1 = 12 hours, and progress 0.499 gives
                    // 22 + 1 = 23 hours.
                    int result = (int) (progress * 23 * 2) + 1;

                    valTv.setText(result + " " + LocaleController.getString("Hour", R.string.Hour));
                    // muteDuration is kept in seconds, so 12 hours is stored as 43200.
                    muteDuration = result * 60 * 60;
                } else {
                    // From the midpoint on, the bar picks 1 to 7 days: (int)((progress - 0.5) *
                    // 12) + 1. For example, 0.5 gives 1 day, 0.75 gives 4 days and 1.0 gives 7
                    // days.
                    int result = (int) ((progress - 0.5f) * 6 * 2) + 1;

                    valTv.setText(result + " " + LocaleController.getString("Day", R.string.Day));
                    // Days are also stored in seconds, so 4 days is 345600.
                    muteDuration = result * 24 * 60 * 60;
                }
            }
        });

        linearLayout.addView(br, LayoutHelper.createLinear(-1, 50, 20, 20, 20, 0));
        linearLayout.addView(valTv, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));

        builder.setCustomView(linearLayout);
        alertDialog.show();
    }

    private void showActionSheet(final int type) {
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
        alertDialog = builder.create();

        ArrayList<OptionListView.OptionItem> headerItems = new ArrayList<>();
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The radii come in pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // first four values are non-zero, so only the top corners are rounded.
        gradientDrawable.setCornerRadii(new float[] {AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), 0, 0, 0, 0});
        gradientDrawable.setColor(Theme.getColor("discoveryItemBackground"));
        GradientDrawable gradientDrawable_2 = new GradientDrawable();
        gradientDrawable_2.setColor(Theme.getColor("discoveryItemBackground"));

        // Type 0 lists the call options with ids 1 and 2, an empty spacer item, and Cancel as -1.
        // The type is passed on to onOptionItemClick so the same ids can mean different things per
        // sheet.
        if (type == 0) {
            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("ChatVoiceCall", R.string.ChatVoiceCall), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable, 1));

            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("videoCall", R.string.videoCall), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, 2));
            headerItems.add(new OptionListView.OptionItem(""));
            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, -1));
        } else {
            // Any type other than 0 or 1 returns here after alertDialog has already been replaced,
            // and nothing is shown.
            if (type != 1) {
                return;
            }

            boolean isFirst = true;

            // Id 3 never appears in this sheet. The first id that is listed gets the drawable with
            // rounded top corners, and every later one gets the square drawable.
            for (int position : actionButtons.getButtonIds()) {
                if (position == 3) {
                    continue;
                }

                if (isFirst) {
                    isFirst = false;
                    headerItems.add(new OptionListView.OptionItem(getItemTitle(position), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable, position));
                } else {
                    headerItems.add(new OptionListView.OptionItem(getItemTitle(position), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, position));
                }
            }

            headerItems.add(new OptionListView.OptionItem(""));
            // In the type 1 sheet Cancel uses Integer.MIN_VALUE so its id cannot clash with a
            // button id.
            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, Integer.MIN_VALUE));
        }

        OptionListView headerListView = new OptionListView(context, headerItems);
        headerListView.setOnItemClickListener((view, position, checked) -> onOptionItemClick(type, view, position, checked));
        builder.setCustomView(headerListView);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        // The sheet can be closed by tapping outside or by picking an item, but not by swiping.
        alertDialog.setCanDismissWithSwipe(false);
        alertDialog.setDismissOnTouchOutside(true);
        showDialog(alertDialog);
    }

    private void resolveEncryptedChat() {
        TLRPC.Chat chat1 = null;

        // Only the first ChatActivity in the stack is used. Its user id is taken only when it has
        // a user, and a null chat there leaves hasEncryptedChat false.
        for(BaseFragment fragment : getParentLayout().fragmentsStack) {
            if (fragment instanceof ChatActivity) {
                ChatActivity ca1 = (ChatActivity) fragment;
                TLRPC.Chat ch = ca1.getCurrentChat();

                if (ca1.getCurrentUser() != null) {
                    currentUserId = ca1.getCurrentUser().id;
                }

                chat1 = ch;
                break;
            }
        }

        hasEncryptedChat = chat1 != null;
        // The member is loaded only once. After chatInfo is set this is skipped.
        if (hasEncryptedChat && chatInfo == null) {
            getMessagesController().loadChatMember(chat1, this.chat, (response, error) -> UserProfileActivity.this.onChatMemberLoaded(response, error));
        }
    }

    private void selectNotificationOption(ActionButtonsLayout.ActionButton actionButton) {
        popupLayout.removeAllItems();
        isOptionsHidden = false;

        ArrayList<Integer> buttonIds = actionButtons.getButtonIds();
        for(Integer buttonPos : buttonIds) {
            if (buttonPos == 3) {
                continue;
            }

            // The flag is true for every id except the last one in the full list. indexOf finds
            // the first match, so a repeated id is judged by its first position. If the last id is
            // 3, no added item gets false.
            addMenuItem(buttonPos, buttonIds.indexOf(buttonPos) != buttonIds.size() - 1);
        }

        showNotificationMenu(actionButton);
    }

    private void openEncryptedChat(Object[] args) {
        // Every observer of encryptedChatCreated is dropped before navigating, so the event cannot
        // open the chat a second time.
        getNotificationCenter().removeObserver(this, NotificationCenter.encryptedChatCreated);
        getNotificationCenter().clearObservers(NotificationCenter.encryptedChatCreated);

        // args[0] must be a ChatParticipant, otherwise the cast throws ClassCastException.
        TLRPC.ChatParticipant encryptedChat = (TLRPC.ChatParticipant) args[0];

        Bundle bundle = new Bundle();
        bundle.putInt("enc_id", encryptedChat.id);
        presentFragment(new ChatActivity(bundle), true);
    }

    private void showSearchBar() {
        // The search view is created once. Later calls show it again and clear its earlier input.
        if (actionBar.getSearchView() == null) {
            actionBar.addSearchView(LocaleController.getString("", R.string.Search), new SearchView.SearchListener() {
                @Override
                public void onSearchExpand() {
                    dispatchPageShow();
                }

                @Override
                public void onSearchCollapse() {
                    UserProfileActivity.this.dispatchPageHide();
                    UserProfileActivity.this.hideSearchView();
                }

                @Override
                public void onTextChanged(String keyWord) {
                    dispatchSearchText(keyWord);
                }
            });
        } else {
            actionBar.getSearchView().setVisibility(View.VISIBLE);
            actionBar.getSearchView().reset();
        }

        // Page content is torn down before input focus moves to the search field.
        dispatchPageDestroy();
        actionBar.getSearchView().requestInputFocus();

        // The list and hint are hidden while searching. onSearchCollapse goes through
        // dispatchPageHide and hideSearchView.
        contentLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    private void onMenuAnimationUpdate(ValueAnimator valueAnimator) {
        animFraction = valueAnimator.getAnimatedFraction();
        float value = AndroidUtilities.lerp(alphaRange, animFraction);

        updateHeaderTransition(value);
    }

    private void showNotificationMenu(View view) {
        if (popupLayout == null) {
            return;
        }

        // Calling this while the popup is showing closes it, which makes the anchor button act as
        // a toggle.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // The window and its listeners are built on first use only. Later calls reuse them and
        // only reposition them.
        if (popupWindow == null) {
            popupWindow = new ActionBarPopupWindow(popupLayout, -2, -2);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setAnimationEnabled(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(true);
            popupWindow.setInputMethodMode(ActionBarPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setSoftInputMode(0);

            // The layout is measured up front with a 1000dp upper bound so its measured height is
            // known when it is placed above the anchor below.
            popupLayout.measure(
                 View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000),
                 View.MeasureSpec.AT_MOST),
                 View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST)
            );

            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.setOnCloseListener(new ActionBarPopupWindow.OnCloseListener() {
                @Override
                public void onClose() {
                    // Menu state 5 keeps the overlay and the loading flag as they are when the
                    // popup closes. Every other state restores full overlay alpha and resets the
                    // state to 0.
                    if (menuState != 5) {
                        setOverlayAlpha(1f);

                        isLoadingStories = false;
                        menuState = 0;
                    }
                }
            });

            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the first release of the hardware menu key closes the popup. Repeats
                    // and presses are passed through.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP && popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }

                    return false;
                }
            });
        }

        popupWindow.setFocusable(true);
        int[] loc = new int[2];

        if (view != null) {
            view.getLocationOnScreen(loc);

            if (isLandscape) {
                // In landscape, an anchor in the top half opens the popup 32dp below it. An anchor
                // in the bottom half opens it above, lifted by the popup height plus the anchor
                // height.
                if (loc[1] < screenSize.y / 2) { // top half
                    popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                    popupWindow.showAtLocation(view, 0, (loc[0] + (view.getMeasuredWidth() / 2)) , (loc[1] + view.getMeasuredHeight()) + AndroidUtilities.dp(32));
                } else { // bottom half
                    popupWindow.setAnimationStyle(R.style.LeftAndBottomPopupWindowAnimation);
                    popupWindow.showAtLocation(view, 0, (loc[0] + (view.getMeasuredWidth() / 2)), loc[1] - popupLayout.getMeasuredHeight() - view.getMeasuredHeight());
                }
            } else {
                actionButtons.getLocationOnScreen(loc);
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                // In portrait the popup drops down from the anchor, shifted right by a quarter of
                // its width.
                popupWindow.showAsDropDown(view, view.getMeasuredWidth() / 4, 0);
            }

            popupWindow.startAnimation();
        } else {
            // A null anchor means no popup is shown. The mute state is flipped in place (muted
            // becomes unmuted and the other way round), and the buttons are refreshed.
            if (!!getNotificationsController().isDialogMuted(userId)) {
                getMessagesController().unmuteDialog(userId);
            } else {
                getMessagesController().muteDialog(userId);
            }

            actionButtons.refresh(0);
        }
    }

    public static void forwardDialogs(final UserProfileActivity activity, final ArrayList list) {
        activity.sendToDialogs(list, 0);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void toggleSecretChat() {
        int encId = getMessagesController().getEncryptedChatId(userId);
        // A non-zero id means a secret chat already exists, so it is opened directly and no
        // confirmation is asked.
        if (encId != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("enc_id", encId);
            if (getMessagesController().checkCanOpenChat(bundle, UserProfileActivity.this)) {
                getNotificationCenter().removeObserver(UserProfileActivity.this, NotificationCenter.encryptedChatCreated);
                presentFragment(FragmentFactory.newFragment(getNotificationCenter(), NotificationCenter.encryptedChatCreated, new Object[0], bundle), true);
                // The pending flag is cleared only when the chat was allowed to open. A refused
                // check leaves it set.
                isSecretChatPending = false;
            }

            return;
        }

        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(ActionBarTextHelper.buildActionBarText("AreYouSureSecretChat", R.string.AreYouSureSecretChat,
                builder, "AppName", R.string.AppName, "OK", R.string.OK),
                (di, i) -> onSecretChatConfirmed(di, i)
        );

        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    public static void showDialogFromActivity(UserProfileActivity activity, LottieLoadingDialog loadingDialog, final Long callback) {
        activity.showDialog(loadingDialog);
    }

    private void applySettings(SettingDM settingDM) {
        // The settings are stored even when the list is not built yet, and they are picked up when
        // the adapter binds later.
        privacySettings = settingDM;

        if (listView != null && adapter != null) {
            // The refresh is posted so it runs on the list's UI thread after the current pass, not
            // inside it.
            listView.post(() -> refreshAdapter());
        }
    }

    private void showNotificationOptions() {
        popupLayout.removeAllItems();
        // This flag marks that the popup now holds notification options rather than the
        // action-button list built by selectNotificationOption.
        isOptionsHidden = true;

        addPopupItem(0, Theme.isNightTheme() ? R.drawable.icon_notice_open_night : R.drawable.icon_notice_open_day, LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));
        addPopupItem(2, Theme.isNightTheme() ? R.drawable.icon_notice_onehour_night : R.drawable.icon_notice_onehour_day, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));
        addPopupItem(3, Theme.isNightTheme() ? R.drawable.icon_notice_twoday_night : R.drawable.icon_notice_twoday_day, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));
        addPopupItem(4, Theme.isNightTheme() ? R.drawable.icon_notice_close_night : R.drawable.icon_notice_close_day, LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));
        addPopupItem(5, Theme.isNightTheme() ? R.drawable.icon_notice_set_night : R.drawable.icon_notice_set_day, LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));

        ActionButtonsLayout actionButtonsLayout = actionButtons;
        // This takes the button for id 0 at child index id * 2, so buttons are expected at even
        // child positions. If id 0 is missing, indexOf returns -1 and getChildAt(-2) returns null.
        // showNotificationMenu then toggles mute instead of opening the popup.
        headerListener = (ActionButtonsLayout.ActionButton) actionButtonsLayout.getChildAt(actionButtonsLayout.buttonIds.indexOf(0) * 2);
        isLoadingStories = true;

        // "Turn on notifications" (item 0) is hidden while notifications are already enabled and
        // shown while they are off.
        if (!!getNotificationsController().isNotificationEnabled(userId)) {
            popupLayout.getItemAt(0).setVisibility(View.GONE);
        } else {
            popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
        }

        showNotificationMenu(headerListener);
    }
}
