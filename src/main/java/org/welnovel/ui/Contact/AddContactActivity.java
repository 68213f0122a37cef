/*
 * Implements a fragment for finding people and groups, with two pages that slide horizontally
 * under a two-tab bar in the action bar. The contact page offers fixed action rows and the user's
 * own QR code, and swaps them for user search results while a query is typed. The group page lists
 * nearby or recommended groups and runs a group search. Requests to controllers return through
 * callbacks or NotificationCenter events, are posted to the UI thread, and then fill the adapters.
 * The shared fields pageIndex and sortIndex decide which list an incoming result may update.
 * Observers are added in onFragmentCreate and removed in onFragmentDestroy.
 */
package org.welnovel.ui.Contact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.LocationHelper;
import org.welnovel.messenger.LocationPermissions;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.CreateLocationGroupCell;
import org.welnovel.ui.Cells.SearchGroupResultCell;
import org.welnovel.ui.GroupCreateActivity;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.AccountSetupFragment;
import org.welnovel.ui.chat.GroupProfile_V2;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.ResultCallback;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import org.welnovel.ui.components.qrCode.QrCodeHelper;
import org.welnovel.ui.moment.ui.MomentLocationActivity;
import org.welnovel.ui.myviews.ActionDialogView;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.myviews.SegmentTabsView;
import org.welnovel.ui.nearby.NearbyManager;
import org.welnovel.ui.ptactivities.QrScanActivity;
import org.welnovel.ui.userguidance.UserGuidance;
import org.welnovel.tgnet.ApiTypes;

/**
 * Receives friend-request, nearby-group, group-list and QR-code events through
 * didReceivedNotification. onTabSelected switches between the contact page (0) and the group page
 * (1). The action-bar SortTabView calls it through a method reference.
 */
public class AddContactActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SegmentTabsView.OnTabSelectedListener {

    private static final String TAG = "AddContactActivity";

    public AddContactActivity() {
        super();
    }

    public AddContactActivity(Bundle args) {
        super(args);
    }
    /**
     * The group list currently on screen. animateSortSwitch swaps this reference with
     * hiddenListView, so code that reads it always gets the visible list, not one fixed view.
     */
    private RecyclerView listView;
    /**
     * Off-screen partner of listView, kept a full width to the left or right. It is also the
     * readiness check in setSort: a sort change is ignored until it has an adapter.
     */
    private RecyclerView hiddenListView;
    private LinearLayout contactPage;
    private LinearLayout nearbyPage;

    private SearchView contactSearchView;
    private EmptyView contactEmptyView;
    private ContactListAdapter contactAdapter;
    private SearchView nearbySearchView;
    private EmptyView groupEmptyView;
    private SegmentTabsView segmentTabs;

    /**
     * Runs the page slide. clampTranslation leaves the pages alone while it is running so that
     * layout passes do not fight the animation.
     */
    private AnimatorSet pageAnimator;
    /**
     * Runs the slide between the two group lists. snapListBack skips its correction while this is
     * running.
     */
    private AnimatorSet sortAnimator;

    /**
     * 0 while the contact page is shown, 1 for the group page. Group data callbacks check it so
     * that they do not touch a list the user cannot see.
     */
    private int pageIndex = 0;
    /**
     * 0 selects Nearby and 1 selects Recommend, matching the tab order in createSegmentTabs. While
     * a group search is active, the value is stored as -sortIndex-1, so 0 becomes -1 and 1 becomes
     * -2, and the original tab can be recovered.
     */
    private int sortIndex = 0;

    private LottieLoadingDialog loadingDialog;
    /**
     * Becomes true the first time updateNearbyGroups receives a non-null list. After that,
     * refreshNearby only redraws the cached list instead of asking for a location again.
     */
    private boolean hasGroupsLoaded = false;
    /**
     * Keeps the GPS-disabled dialog from stacking. It is cleared only when the user taps the
     * dialog's positive button.
     */
    private boolean gpsDialogShown = false;
    /**
     * Limits the system location-permission prompt to one request per fragment instance.
     */
    private boolean permissionRequested = false;
    /**
     * Set when a group search page comes back empty. searchGroupsFrom then stops asking for
     * further pages; searchGroup clears it when a new search starts.
     */
    private boolean searchEmpty = false;

    /**
     * The row whose Add button was tapped last. The friendRequestSent notification turns its
     * button into the Added state.
     */
    private UserItemView selectedItemView;
    /**
     * True when the last user query began with a digit. This chooses the operation code and the
     * keyword (phone or username) that are reported when adding or opening a user.
     */
    private boolean isPhoneSearch;

    /**
     * User search results shared with ContactListAdapter. Only applyUsers replaces the contents,
     * on the UI thread, and the adapter offsets its positions by one for the title row.
     */
    private List<TLRPC.User> users = new ArrayList<>();

    /**
     * Rendered image of the user's QR code, bound into the QR row. It is recycled and cleared in
     * onFragmentDestroy.
     */
    private Bitmap qrBitmap;

    private SearchView createSearchView(Context context, String hintStr) {
        SearchView searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        searchView.setHint(hintStr);
        // a tap on the bar opens its search field
        searchView.setOnClickListener(v -> searchView.showSearch());
        return searchView;
    }

    /**
     * Requests the QR link and style from the server, renders a 160dp bitmap, stores it and
     * redraws the contact list. A null response returns early and keeps any earlier bitmap. The
     * qrCodeUpdated notification calls this again.
     */
    private void loadGroupQrCode() {
        TLRPC.GetQrCodeRequest request = new TLRPC.GetQrCodeRequest();
        MessagesController.getInstance(UserConfig.selectedAccount).sendRequest(request, new ResultCallback<ApiTypes.GroupQrCode>() {
            @Override
            public void onResult(ApiTypes.GroupQrCode qrCode) {
                if (qrCode == null) {
                    return;
                }
                QrCodeHelper.createQrCode(getParentActivity(),qrCode.link,qrCode.styleId,AndroidUtilities.dp(160f),null,
                        new ResultCallback<Bitmap>() {
                            @Override
                            public void onResult(Bitmap bitmap) {
                                // the QR is drawn on an io thread; the adapter is redrawn on the UI thread
                                AndroidUtilities.runOnUIThread(() -> {
                                    // contactAdapter is checked because the bitmap can arrive
                                    // before createContactPage has built the adapter.
                                    if (bitmap != null && contactAdapter != null) {
                                        qrBitmap = bitmap;
                                        contactAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Asks NearbyManager for the recommended peers and passes forceNearby through. The callback
     * may run off the UI thread, so refreshGroupList2 posts the real work to the main thread.
     */
    private void loadGroups(boolean forceNearby) {
        NearbyManager.Companion.getInstance(currentAccount).loadPeers(forceNearby, this::refreshGroupList2);
    }

    /*********************************************************************************************
     * 通讯录页面
     ********************************************************************************************/
    private class ContactListAdapter extends RecyclerView.Adapter {

        /**
         * Switches between two layouts. The default layout has four rows: action rows at 0–2 and
         * the QR row at 3. The search layout has a title at 0 followed by one row per user.
         */
        private boolean isSearchResult = false;
        private final int VIEW_TYPE_SPACER = 0;
        private final int VIEW_TYPE_ACTION = 1;
        private final int VIEW_TYPE_TITLE = 2;
        private final int VIEW_TYPE_USER = 3;
        private final int VIEW_TYPE_QR = 4;
        /**
         * The current query. Each UserItemView uses it to decide whether its detail line shows the
         * username or the phone number.
         */
        private String searchText;

        @org.jetbrains.annotations.NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@org.jetbrains.annotations.NotNull ViewGroup parent, int viewType) {
            // Every row is built in code except the QR row, which is inflated. Heights are fixed
            // per type: action 56dp, title 20dp, user 58dp, divider 13dp. The QR row wraps its
            // content.
            View view = null;
            if(viewType == VIEW_TYPE_ACTION) {
                view = new ActionItemView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(56)));
            } else if(viewType == VIEW_TYPE_TITLE) {
                TextView textView = new TextView(parent.getContext());
                view = textView;
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(20)));
                view.setPadding(AndroidUtilities.dp(15),0,AndroidUtilities.dp(15),0);
                textView.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"));
                view.setBackgroundColor(Theme.getColor("key_global_divider"));
            } else if(viewType == VIEW_TYPE_USER) {
                view = new UserItemView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(58)));
            } else if(viewType == VIEW_TYPE_QR) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_user_qrcode_item_layout, parent, false);
                view.setBackgroundColor(Theme.getColor("key_global_item_bg"));
                final TextView tv = view.findViewById(R.id.tv);
                // Without a username, tapping the text explains what is missing and opens the
                // account setup screen. Otherwise it copies the bare username, without the "@", to
                // the clipboard.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getUserConfig().getCurrentUser().username == null ){
                            AndroidUtilities.showToast(LocaleController.getString("PleaseSetPotatoId",org.welnovel.messenger.web.R.string.PleaseSetPotatoId));
                            presentFragment(new AccountSetupFragment());
                        }else{
                            AndroidUtilities.copyToClipboard(getUserConfig().getCurrentUser().username);
                            AndroidUtilities.showToast(LocaleController.getString("CopySuccess",org.welnovel.messenger.web.R.string.CopySuccess));
                        }
                    }
                });
                // mutate() gives this row its own drawable state, so the color filter does not
                // tint other users of the same resource.
                Drawable drawable = parent.getResources().getDrawable(R.drawable.icon_contact_add_copy).mutate();
                drawable.setColorFilter(parent.getContext().getResources().getColor(R.color.colorbbbbbb), PorterDuff.Mode.MULTIPLY);
                // The copy icon is attached only when a username exists, so the row does not
                // suggest copying when there is nothing to copy.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, (getUserConfig().getCurrentUser().username == null ? null : drawable), null);
                TextView tvZoom = view.findViewById(R.id.tvZoom);
                tvZoom.setText(LocaleController.getString("ClickToZoom", org.welnovel.messenger.web.R.string.ClickToZoom));
                tvZoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The zoom text and the QR image open the same QR dialog, so either one
                        // enlarges the code.
                        new QrCodeDialog.Companion.Builder()
                                    .setFragment(AddContactActivity.this)
                                    .setType(2)
                                    .build()
                                    .show();
                    }
                });
                FrameLayout layoutQrCodeForDraw = view.findViewById(R.id.layoutQrCodeForDraw);
                // A white backing keeps the QR code on white whatever the theme colors are.
                layoutQrCodeForDraw.setBackgroundColor(Color.WHITE);
                ImageView ivQrCodeForDraw = view.findViewById(R.id.ivQrCodeForDraw);
                ivQrCodeForDraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new QrCodeDialog.Companion.Builder()
                                .setFragment(AddContactActivity.this)
                                .setType(2)
                                .build()
                                .show();
                    }
                });
                // An empty or missing username shows the prompt in gray. Otherwise the text is the
                // formatted "@username" in the themed username color.
                if (TextUtils.isEmpty(getUserConfig().getCurrentUser().username)) {
                    tv.setText(LocaleController.getString("PleaseSetPotatoId",org.welnovel.messenger.web.R.string.PleaseSetPotatoId));
                    tv.setTextColor(Color.parseColor("#A1A1A1"));
                } else {
                    String username = getUserConfig().getCurrentUser().username == null ? LocaleController.getString("PleaseSetPotatoId",org.welnovel.messenger.web.R.string.PleaseSetPotatoId) : "@"+getUserConfig().getCurrentUser().username;
                    tv.setText(TextUtils.isEmpty(username) ? LocaleController.getString("MyQrCode",org.welnovel.messenger.web.R.string.MyQrCode) + LocaleController.getString("Colon",org.welnovel.messenger.web.R.string.Colon) : LocaleController.formatString("MyUserName",org.welnovel.messenger.web.R.string.MyUserName, username));
                    tv.setTextColor(Theme.getColor(Theme.KEY_MY_USERNAME_TEXT));
                }
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }else {
                // Fallback divider row for any other view type, a 13dp strip in the divider color.
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(13)));
                view.setBackgroundColor(Theme.getColor("key_global_divider"));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@org.jetbrains.annotations.NotNull RecyclerView.ViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            // Every bind resets the title color first and only the phone-contact row overrides it.
            // Recycled views would otherwise carry that override into other rows.
            if(viewType == VIEW_TYPE_ACTION) {
                ActionItemView view = (ActionItemView) holder.itemView;
                view.setTitleColor(Theme.getColor("key_global_general_text_color"));
                if (position == 2) {
                    view.setData(org.welnovel.messenger.web.R.drawable.icon_contact_add_scan,
                            LocaleController.getString("Scan", org.welnovel.messenger.web.R.string.Scan),
                            LocaleController.getString("AddFriend", org.welnovel.messenger.web.R.string.AddFriend));
                } else if (position == 0) {
                    view.setData(org.welnovel.messenger.web.R.drawable.icon_contact_add_mobilecontact,
                            LocaleController.getString("PhoneContact", org.welnovel.messenger.web.R.string.PhoneContact),
                            LocaleController.getString("AddPhoneContactHint", org.welnovel.messenger.web.R.string.AddPhoneContactHint));
                    view.setTitleColor(Theme.getColor(Theme.KEY_PHONE_CONTACT_TITLE));
                } else if (position == 1) {
                    view.setData(org.welnovel.messenger.web.R.drawable.icon_contact_add_sharefriend,
                            LocaleController.getString("RecommendFriend", org.welnovel.messenger.web.R.string.RecommendFriend),
                            LocaleController.getString("AddRecommendFriendHint", org.welnovel.messenger.web.R.string.AddRecommendFriendHint));
                }
                // The captured position is handled by onActionRowClick, which uses the same index
                // mapping: 0 phone contacts, 1 recommended friends, 2 scan.
                holder.itemView.setOnClickListener(clickedView->onActionItemClick(position,clickedView));
            }else if(viewType == VIEW_TYPE_TITLE){
                TextView titleView = (TextView) holder.itemView;
                titleView.setText(LocaleController.getString("Add_Contact", org.welnovel.messenger.web.R.string.Add_Contact));
            }else if(viewType == VIEW_TYPE_USER){
                UserItemView itemView = (UserItemView) holder.itemView;
                // The title occupies position 0, so position 1 shows users[0] and position n shows
                // users[n-1].
                final TLRPC.User userItem = users.get(position - 1);
                itemView.setUser(userItem,searchText);
                itemView.setOnAddClickListener(()->onAddClick(itemView,userItem));
                itemView.setOnClickListener(v -> onUserClick(userItem,v));
            }else if(viewType == VIEW_TYPE_QR){
                ImageView ivQrCode = holder.itemView.findViewById(R.id.ivQrCodeForDraw);
                // Before the bitmap arrives, the row shows whatever the layout defines.
                // loadGroupQrCode calls notifyDataSetChanged, which rebinds this row once the
                // image exists.
                if (ivQrCode != null && qrBitmap != null) {
                    ivQrCode.setImageBitmap(qrBitmap);
                }
            }
        }

        /**
         * Maps the fixed action-row positions to the screen each one opens. Position 3 is the QR
         * row, and its clicks are handled by the row's own listeners.
         */
        private void onActionRowClick(int position) {
            if(position == 2){
                presentFragment(new QrScanActivity());
            }else if(position == 0){
                presentFragment(new InviteContactsFragment());
            }else if(position == 3){
            }else if(position == 1){
                presentFragment(new RecommendFriendFragment());
            }
        }

        //Click Listeners
        private void onActionItemClick(int position, View v) {
            onActionRowClick(position);
        }
        private void onAddClick(UserItemView itemView,TLRPC.User userItem) {
            // The row is stored before the request is sent so that the later friendRequestSent
            // notification knows which button to mark.
            selectedItemView = itemView;
            addFriendRequest(userItem);
        }

        private void onUserClick(TLRPC.User user,View v) {
            openUserChat(user);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the position alone. Search mode puts the title only at 0,
            // and the default mode uses fixed slots for the three actions and the QR code.
            if(isSearchResult){
                if(position == 0){
                    return VIEW_TYPE_TITLE;
                }else{
                    return VIEW_TYPE_USER;
                }
            }else{
                if(position == 0 || position == 1 || position == 2) {
                    return VIEW_TYPE_ACTION;
                }else if(position == 3){
                    return VIEW_TYPE_QR;
                }
                return VIEW_TYPE_SPACER;
            }

        }

        @Override
        public int getItemCount() {
            // Also shows or hides the empty view as a side effect. A search with no users returns
            // 0, so not even the title row appears. With three users it returns 4.
            if(isSearchResult){
                if(users.size()==0){
                    contactEmptyView.setVisibility(View.VISIBLE);
                    return 0;
                }else{
                    contactEmptyView.setVisibility(View.GONE);
                    return users.size() + 1;
                }
            }else{
                return 4;
            }
        }

        /**
         * Only stores the flag. Callers must call notifyDataSetChanged, either directly or through
         * the later search result, before the list changes.
         */
        void setSearchResult(boolean isSearchResult){
            this.isSearchResult = isSearchResult;
        }

        void setSearchText(String searchText){
            this.searchText = searchText;
        }
    }

    /**
     * One action row: icon, title and hint stacked vertically, a right arrow, and a thin divider
     * under the whole row.
     */
    private class ActionItemView extends LinearLayout {
        private final ImageView iconView;
        private final TextView hintView;
        private final TextView titleView;

        public ActionItemView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Theme.getColor("key_global_item_bg"));
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,LayoutHelper.WRAP_CONTENT));
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            layout.addView(iconView, LayoutHelper.createLinear(40,40,20,14.5f,20,14.5f));

            LinearLayout right = new LinearLayout(context);
            right.setOrientation(VERTICAL);
            // A zero width with weight 1 gives the text column all the space between the icon and
            // the arrow.
            layout.addView(right, LayoutHelper.createLinear(0,LayoutHelper.WRAP_CONTENT,1.0f));
            titleView = new TextView(context);
            titleView.setMaxLines(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            titleView.setTextColor(Theme.getColor("key_global_general_text_color"));
            right.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT));
            hintView = new TextView(context);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            hintView.setMaxLines(1);
            hintView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            right.addView(hintView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT));

            ImageView arrowView = new ImageView(context);
            arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            arrowView.setImageResource(R.drawable.icon_arrow_right);
            layout.addView(arrowView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,20.0f,0,23.05f,0));

            View view = new View(context);
            view.setLayoutParams(new LayoutParams(-1,AndroidUtilities.dp(1), Gravity.BOTTOM));
            view.setBackgroundColor(Theme.getColor("key_global_divider"));
            addView(view, new LayoutParams(-1,AndroidUtilities.dp(0.5f)));
        }

        public void setData(int iconResId,String title,String hint){
            iconView.setImageResource(iconResId);
            titleView.setText(title);
            hintView.setText(hint);
        }

        public void setTitleColor(int titleColor){
            titleView.setTextColor(titleColor);
        }

    }

    /**
     * Static, so it cannot reach the fragment's fields. It reads the account through
     * UserConfig.getInstance and reports Add taps through OnAddClickListener.
     */
    private static class UserItemView extends LinearLayout {

        private final TextView nameView;
        private final TextView detailView;
        private final BackupImageView avatarView;
        private final TextView addButton;
        private final Paint dividerPaint;

        public UserItemView(Context context) {
            super(context);
            // Lets onDraw run so that the bottom divider line is painted.
            setWillNotDraw(false);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity((LocaleController.isRTL ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
            setBackgroundColor(Theme.getColor("key_global_item_bg"));
            setPadding(AndroidUtilities.dp(15),0,AndroidUtilities.dp(15),0);
            avatarDrawable = new AvatarDrawable();
            avatarView = new BackupImageView(context);
            avatarView.setCornerRadius(AndroidUtilities.dp(25));
            LinearLayout.LayoutParams avatarLayoutParams = new LayoutParams(AndroidUtilities.dp(37), AndroidUtilities.dp(37));
            avatarLayoutParams.setMargins(0,0,AndroidUtilities.dp(5),0);
            avatarView.setLayoutParams(avatarLayoutParams);
            addView(avatarView);

            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            addView(right, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));
            nameView = new TextView(context);
            nameView.setMaxLines(1);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setLayoutParams(new LayoutParams(-2,-2));
            nameView.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START));
            nameView.setMaxLines(1);
            right.addView(nameView);
            detailView = new TextView(context);
            detailView.setLayoutParams(new LayoutParams(-2,-2));
            detailView.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START));
            detailView.setMaxLines(1);
            right.addView(detailView);

            // The Add button paints its own rounded background. The corner radius is half the
            // height, so the 28dp button gets 14dp radii and a pill shape. The background and text
            // colors follow isClickable(), which is how Add and Added are told apart.
            final TextView addButton = new  androidx.appcompat.widget.AppCompatTextView(context) {
                // Reused on every draw so that onDraw does not allocate.
                RectF rectBounds = new RectF();
                @Override
                protected void onDraw(Canvas canvas) {
                    if(isClickable()) {
                        labelPaint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_normal"));
                        this.setTextColor(Theme.getColor("key_contact_apply_status_text_color"));
                    }else{
                        labelPaint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_added"));
                        this.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"));
                    }
                    rectBounds.left = 0;
                    rectBounds.top = 0;
                    rectBounds.right = getMeasuredWidth();
                    rectBounds.bottom = getMeasuredHeight();
                    canvas.drawRoundRect(rectBounds, getMeasuredHeight() / 2, getMeasuredHeight() / 2, labelPaint);
                    super.onDraw(canvas);
                }
            };
            addButton.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(57),AndroidUtilities.dp(28)));
            addButton.setGravity(Gravity.CENTER);
            addButton.setOnClickListener((v)->onAddButtonClick(v));
            // The local variable shadows the field. This assignment publishes the anonymous
            // subclass into the final field.
            this.addButton = addButton;
            addView(addButton);

            dividerPaint = new Paint();
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            // Created after the button but before any draw can happen. The button's onDraw relies
            // on labelPaint being non-null by then.
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
        }

        private Paint labelPaint;
        private OnAddClickListener addClickListener;

        private void onAddButtonClick(View v) {
            if(addClickListener != null){
                addClickListener.onAddClick();
            }
        }

        public void setOnAddClickListener(OnAddClickListener l){
            addClickListener = l;
        }

        /**
         * Turning clickability off changes the pill to the added colors at the next draw, which
         * setText triggers.
         */
        public void setAdded(){
            addButton.setClickable(false);
            addButton.setText(LocaleController.getString("Added",org.welnovel.messenger.web.R.string.Added));
        }

        private AvatarDrawable avatarDrawable;
        /**
         * A null user returns before anything changes, so a recycled row would keep the previous
         * user's content.
         */
        public void setUser(TLRPC.User user,String searchText) {
            if (user == null) {
                return;
            }
            avatarDrawable.setInfo(user);
            TLRPC.FileLocation fileLocation = null;
            // The own account gets avatar type 1 and no photo location. Its name is replaced a few
            // steps below with the cloud-disk label.
            if(UserObjectUtils.isSelfUser(user)){
                avatarDrawable.setAvatarType(1);
            } else {
                fileLocation = user.photo != null ? user.photo.photo_small : null;
            }
            avatarView.setImageWithExtension(fileLocation,"50_50",null,avatarDrawable);

            //set name view
            String name = ContactsController.getUserDisplayName(user.first_name, user.last_name);
            if(user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()){
                name = LocaleController.getString("MyCloudDisk",org.welnovel.messenger.web.R.string.MyCloudDisk);
            }
            nameView.setText(name == null ? "" : name);
            //set detail view
            String phone = user.phone;
            StringBuilder builderName = new StringBuilder();
            CharSequence builderNameEx = null;

            // searchText must be non-null here, because equalsIgnoreCase is called on it. A
            // case-insensitive username match shows "@username". Otherwise, a phone number ending
            // with the query (query "345" against a number ending in 345) shows the number. If
            // neither matches, the detail line is empty.
            if(searchText.equalsIgnoreCase(user.username)){
                builderName.append("@");
                builderName.append(user.username);
            }else if(phone != null && phone.endsWith(searchText)){
                // When the number splits into exactly two parts, the first is the country code and
                // the second the local number. Otherwise cc stays null and the whole number is
                // used.
                String[] phoneParts = AndroidUtilities.splitPhoneNumber(phone);
                String cc = null;
                if(phoneParts != null && phoneParts.length == 2){
                    cc = phoneParts[0];
                    phone = phoneParts[1];
                }
                Country countryInfo = AndroidUtilities.getCountryByCode(cc);
                // A known country is shown as its flag emoji in front of the number. An unknown
                // one shows the raw code text, or nothing when the code is null.
                if(countryInfo != null){
                    String countryFlag = AndroidUtilities.getCountryEmoji(countryInfo.shortname);
                    builderNameEx = Emoji.replaceEmoji(countryFlag, nameView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                }else {
                    builderName.append(cc == null ? "" : cc);
                }
                builderName.append(phone);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(builderNameEx != null) builder.append(builderNameEx);
            builder.append(builderName);
            // The color span starts after the flag, so only the username or number is tinted. A
            // 2-character flag followed by an 8-digit number gives a span of [2, 10).
            int startIdx = builderNameEx == null ? 0 : builderNameEx.length();
            builder.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_user_item_user_name_color")),startIdx,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailView.setText(builder);

            // The button is hidden for the own account. Existing contacts see a disabled Added
            // button and everyone else sees a clickable Add.
            if(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() != user.id){
                if(user.contact){
                    addButton.setClickable(false);
                    addButton.setText(LocaleController.getString("Added",org.welnovel.messenger.web.R.string.Added));
                } else {
                    addButton.setClickable(true);
                    addButton.setText(LocaleController.getString("Add",org.welnovel.messenger.web.R.string.Add));
                }
                addButton.setVisibility(View.VISIBLE);
            }else{
                addButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The divider is drawn 1dp above the bottom edge, across the full width.
            canvas.drawLine(0,getMeasuredHeight() - AndroidUtilities.dp(1)
                    ,getMeasuredWidth(),getMeasuredHeight()  - AndroidUtilities.dp(1),dividerPaint);
        }

        public interface OnAddClickListener {
            void onAddClick();
        }
    }

    /*********************************************************************************************
     * 群聊页面
     ********************************************************************************************/
    private class GroupListAdapter extends RecyclerView.Adapter {
        /**
         * Key of the list currently shown. -1 is the search list, 0 is Nearby and 1 is Recommend,
         * so each source keeps its own data.
         */
        private int sortSelected = 0;
        /**
         * Keeps one list per key. Switching sorts with showSort then redraws cached data without a
         * new request. getList creates missing lists on demand.
         */
        private SparseArray<ArrayList<Object>> listsBySort = new SparseArray<>();
        private String searchKey = "";

        private ArrayList<Object> getCurrentList() {
            return getList(sortSelected);
        }

        public ArrayList<Object> getList(int index) {
            ArrayList<Object> list = listsBySort.get(index);
            if (list == null) {
                list = new ArrayList<>();
                listsBySort.put(index, list);
            }
            return list;
        }

        /**
         * Any negative index is stored under the single search key -1. The list is emptied and
         * then filled with copies of the given elements, so later changes to the source list do
         * not show. A null list leaves it empty.
         */
        public void setData(int index,ArrayList datas) {
            sortSelected = index < 0 ? -1 : index;
            getCurrentList().clear();
            notifyDataSetChanged();
            if (datas != null) {
                getCurrentList().addAll(datas);
            }
            notifyDataSetChanged();
        }

        public void appendSearchResult(String searchKey, boolean startSearch,ArrayList datas){
            // A new search replaces the list. This happens when startSearch is set or the key
            // differs from the last one. Otherwise the page is appended, so a second page for
            // "12345" extends the first. ArrayList.addAll throws on null, so a continuation page
            // must be non-null.
            boolean isNewSearch = startSearch || this.searchKey == null || !this.searchKey.equals(searchKey);
            if(isNewSearch){
                this.searchKey = searchKey;
                setData(-1,datas);
            }else {
                sortSelected = -1;
                getCurrentList().addAll(datas);
                notifyDataSetChanged();
            }
        }

        /**
         * Only changes which cached list is shown. No data is requested.
         */
        public void showSort(int index) {
            sortSelected = index;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list gets type 0, the create-group placeholder. In search mode the count is
            // 0 for an empty list, so the placeholder appears only under a sort.
            return getCurrentList().size() == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            if(sortSelected < 0){
                int size = getCurrentList().size();
                // Both group lists share groupEmptyView. Only the adapter attached to the visible
                // listView may toggle it.
                if (groupEmptyView != null && listView.getAdapter() == GroupListAdapter.this) {
                    groupEmptyView.setVisibility(size <= 0 ? View.VISIBLE : View.GONE);
                }
                return size;
            }else {
                if (groupEmptyView != null) {
                    groupEmptyView.setVisibility(View.GONE);
                }
                // Under a sort, an empty list still reports one row so that the create-group
                // placeholder is shown instead of a blank page.
                return getCurrentList().isEmpty() ? 1 : getCurrentList().size();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (view instanceof SearchGroupResultCell) {
                SearchGroupResultCell searchViewCell = (SearchGroupResultCell) view;
                // Search results are bound together with the current key. Sorted lists use the
                // plain bind.
                if(sortSelected < 0) {
                    searchViewCell.bindWithKey(searchKey, getCurrentList().get(position));
                }else {
                    searchViewCell.bind(getCurrentList().get(position));
                }
            }else if(view instanceof CreateLocationGroupCell){
                CreateLocationGroupCell cell = (CreateLocationGroupCell) view;
                cell.setHint(LocaleController.getString("NoNearbyGroups",org.welnovel.messenger.web.R.string.NoNearbyGroups));
                // The create button is offered only under Nearby. Under Recommend, the cell shows
                // just the hint.
                cell.setCreateVisible(sortSelected == 0);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            if(viewType == 0){
                // Tapping the placeholder starts group creation by picking a location first.
                view = new CreateLocationGroupCell(parent.getContext()){
                    @Override
                    public void onClick(@org.jetbrains.annotations.NotNull View v) {
                        openMomentLocation();
                    }
                };
            }else {
                view = new SearchGroupResultCell(parent.getContext()) {
                    @Override
                    public void onJoinClick(TLRPC.Chat chat) {
                        getMessagesController().addUserToChat(chat.id, getUserConfig().getCurrentUser(), null, 0, null, AddContactActivity.this);
                    }

                    @Override
                    public void onItemClick(int chatID) {
                        Bundle args = new Bundle();
                        TLRPC.Chat chat = getMessagesController().getChat(chatID);
                        if (ChatObject.isChannel(chat)) {
                            args.putInt("chat_id", chatID);
                            presentFragment(new GroupProfile_V2(args));
                        } else {
                            args.putInt("chat_id", chatID);
                            if (!getMessagesController().checkCanOpenChat(args, AddContactActivity.this)) {
                                return;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
                            presentFragment(new ChatActivity(args), false);
                        }
                    }
                };
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /*********************************************************************************************
     * 加群分类切换条
     ********************************************************************************************/
    private class SortTabView extends LinearLayout {
        /**
         * paint fills the rounded track behind both tabs. addUserSelected records which tab is
         * active, so a repeated tap on the same tab does nothing.
         */
        Paint paint = new Paint();
        TextView addUserTab = null;
        TextView addGroupTab = null;
        OnSortSelectedListener sortListener = null;
        boolean addUserSelected = true;

        public SortTabView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            setWillNotDraw(false);
            setPadding(AndroidUtilities.dp(1), AndroidUtilities.dp(1),AndroidUtilities.dp(1), AndroidUtilities.dp(1));
            setOrientation(HORIZONTAL);
            paint.setStyle(Paint.Style.FILL);
            if(Theme.isDarkTheme() ) {
                paint.setColor(Color.parseColor("#010101"));
            }else{
                paint.setColor(Color.parseColor("#E2E2E2"));
            }
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.0F);

            addUserTab = new TextView(context);
            addUserTab.setGravity(Gravity.CENTER);
            addUserTab.setText(LocaleController.getString("AddUser",org.welnovel.messenger.web.R.string.AddUser));
            addUserTab.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), AndroidUtilities.dp(4));
            addUserTab.setTextColor(Color.parseColor("#000000"));
            addUserTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            GradientDrawable addUserBack = new GradientDrawable();
            int padding = AndroidUtilities.dp(17);
            // GradientDrawable takes eight radii, an x/y pair for each corner. Equal values give
            // the same 17dp rounding on every corner.
            addUserBack.setCornerRadii(new float[]{padding, padding, padding, padding, padding, padding, padding, padding});
            addUserBack.setColor(Theme.getColor("key_nearbyTopSelect"));
            addUserTab.setBackground(addUserBack);
            addView(addUserTab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER,1,1,0,1));
            addUserTab.setOnClickListener(v-> onAddUserClick(v));

            addGroupTab = new TextView(context);
            addGroupTab.setGravity(Gravity.CENTER);
            addGroupTab.setText(LocaleController.getString("AddGroup",org.welnovel.messenger.web.R.string.AddGroup));
            addGroupTab.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), AndroidUtilities.dp(4));
            addGroupTab.setTextColor(Color.parseColor("#777777"));
            addGroupTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            GradientDrawable addgroupBack = new GradientDrawable();
            addgroupBack.setCornerRadii(new float[]{padding, padding, padding, padding, padding, padding, padding, padding});
            addgroupBack.setColor(Theme.getColor(Theme.KEY_TAB_UNSELECTED_BG));
            addGroupTab.setBackground(addgroupBack);
            addView(addGroupTab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER,1,1,1,1));
            addGroupTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener fires only on an actual change and reports 1, the group page.
                    // sortListener must be set before any tap, which createSortTabBar does right
                    // after construction.
                    if(addUserSelected){
                        addUserSelected = false;
                        updateTabs(false);
                        sortListener.onSortSelected(1);
                    }
                }
            });
        }

        private void onAddUserClick(View v) {
            if(!addUserSelected){
                addUserSelected = true;
                updateTabs(true);
                sortListener.onSortSelected(0);
            }
        }

        /**
         * Swaps text colors and background fills between the two tabs. Nothing is recreated,
         * because both backgrounds are the GradientDrawables set in init.
         */
        private void updateTabs(Boolean addUserTabSelected){
            GradientDrawable userBack = (GradientDrawable) addUserTab.getBackground();
            GradientDrawable groupBack = (GradientDrawable) addGroupTab.getBackground();
            if(addUserTabSelected){
                addUserTab.setTextColor(Color.parseColor("#000000"));
                addGroupTab.setTextColor(Color.parseColor("#777777"));
                userBack.setColor(Theme.getColor("key_nearbyTopSelect"));
                groupBack.setColor(Theme.getColor(Theme.KEY_TAB_UNSELECTED_BG));
            }else{
                addUserTab.setTextColor(Color.parseColor("#777777"));
                addGroupTab.setTextColor(Color.parseColor("#000000"));
                userBack.setColor(Theme.getColor(Theme.KEY_TAB_UNSELECTED_BG));
                groupBack.setColor(Theme.getColor("key_nearbyTopSelect"));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int padding = AndroidUtilities.dp(17);
            // Drawn in onDraw, which runs before the children are drawn, so the track sits behind
            // the tabs. The 1dp padding lets a thin edge of it show around them.
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), padding, padding, paint);
        }
    }

    private interface OnSortSelectedListener {
        void onSortSelected(int index);
    }

    private void createSortTabBar(Context context) {
        // The action bar's default content is replaced by the tab strip. Menu id -1 (back) closes
        // the fragment.
        actionBar.removeAllContent();
        FrameLayout tabContainer = new FrameLayout(context);
        actionBar.addView(tabContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, ActionBar.getCurrentActionBarHeight(), Gravity.BOTTOM));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if ((id) == -1) {
                    finishFragment();
                }
            }
        });
        SortTabView sortTabView = new SortTabView(context);
        tabContainer.addView(sortTabView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER));
        // Tab 0 maps to the contact page and tab 1 to the group page through onTabSelected.
        sortTabView.sortListener = this::onTabSelected;
    }

    private LinearLayout createNearbyPage(Context context) {
        createSegmentTabs(context);
        segmentTabs.selectTab(0);
        // After every measure, an off-screen page or list that is only partly shifted is pushed
        // back to a full width. This keeps views hidden after the size changes.
        LinearLayout nearbyPage = new LinearLayout(context){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                clampTranslation(this);
                snapListBack();
            }
        };
        nearbyPage.setOrientation(LinearLayout.VERTICAL);
        nearbySearchView = createSearchView(context, LocaleController.getString("PleaseEnterGroupID",org.welnovel.messenger.web.R.string.PleaseEnterGroupID));
        nearbyPage.addView(nearbySearchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0.5f, 0.0f, 0.5f, 0.0f));
        nearbyPage.addView(segmentTabs, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44));

        ViewGroup groupPages = new FrameLayout(context);
        nearbyPage.addView(groupPages, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        final NotificationCallback nearbyGroupSearchCallBack = this::onNearbyGroupResult;
        GestureDetector gestureDetector = new GestureDetector(getParentActivity(), new GestureDetector.SimpleOnGestureListener() {
            // Loads more only on the Recommend tab of the group page, and only near the end of the
            // list. With 20 peers, a last visible position of 18 is greater than 17, so
            // loadGroups(true) runs.
            private void loadMoreIfNeeded(){
                if(pageIndex == 1 && sortIndex == 1) {
                    int groupCnt = NearbyManager.Companion.getInstance(currentAccount).getPeers().size();
                    int showIndex  = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
                    if(showIndex  > groupCnt - 3){
                        loadGroups(true);
                    }
                }
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative vertical fling velocity and a positive scroll distance both mean the
                // finger is moving up, toward later items.
                if(velocityY < 0){
                    loadMoreIfNeeded();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(distanceY > 0){
                    loadMoreIfNeeded();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // The hidden list is added first so that the visible listView sits above it in the
        // FrameLayout. The empty view is added last so it draws over both lists.
        hiddenListView = createGroupList(context,gestureDetector);
        hiddenListView.setVisibility(View.INVISIBLE);
        groupPages.addView(hiddenListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        listView = createGroupList(context,gestureDetector);
        groupPages.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        groupEmptyView = createEmptyView(context, LocaleController.getString("NoGroupForSearchResult",R.string.NoGroupForSearchResult));
        groupPages.addView(groupEmptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        nearbySearchView.setCallback(new SearchView.SearchListener() {
            @Override
            public void onQueryChanged(String searchKey) {
                // A group search starts only once the query has at least 5 characters. Shorter
                // text leaves the current list in place.
                if(searchKey.length() >= 5) {
                    segmentTabs.setVisibility(View.GONE);
                    setSearchMode(true);
                    searchGroup(nearbyGroupSearchCallBack);
                }
            }

            @Override
            public void onCancel() {
                // With focus, cancel only leaves search mode and restores the sort tabs and their
                // data. Without focus, cancel closes the whole fragment.
                if(nearbySearchView.hasFocus()){
                    nearbySearchView.showLabel();
                    segmentTabs.setVisibility(View.VISIBLE);
                    setSearchMode(false);
                    applySortData();
                }else {
                    finishFragment();
                }
            }

            @Override
            public void onQuerySubmit(CharSequence key) {

            }
        });
        return nearbyPage;
    }

    /**
     * Only the first character is checked: "12ab" counts as digits, while "a12", empty text and
     * null do not.
     */
    private boolean isDigitString(String newText) {
        if(TextUtils.isEmpty(newText)) return false;
        char c = newText.charAt(0);
        return c >= '0' && c <= '9';
    }

    private RecyclerView createGroupList(Context context, GestureDetector gestureDetector) {
        RecyclerView listView = new RecyclerView(context){
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // The detector sees every touch. Its listener returns the default result (false)
                // from onScroll and onFling, so the list still scrolls normally after a load-more
                // check.
                if(gestureDetector.onTouchEvent(e)){
                    return true;
                }
                return super.onTouchEvent(e);
            }
        };
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new GroupListAdapter());
        listView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        return listView;
    }

    /**
     * Tab order defines the sortIndex values: 0 is Nearby and 1 is Recommend. A tap goes to
     * selectSort, which animates the list switch.
     */
    private SegmentTabsView createSegmentTabs(Context context) {
        segmentTabs = new SegmentTabsView(context, false);
        segmentTabs.setMode(0);
        segmentTabs.setTabPadding(AndroidUtilities.dp(12f));
        segmentTabs.setCornerRadius(AndroidUtilities.dp(23.5f));
        segmentTabs.setTextSize(14);
        segmentTabs.setFillWidth(true);
        segmentTabs.setBorderEnabled(true);
        segmentTabs.setBorderColor(Theme.getColor("key_search_group_sort_border_color"));
        segmentTabs.setTabMargins(0, 0);
        segmentTabs.setTextColors(Theme.getColor("key_search_group_sorts_tab_text_unselect_color"),
                Theme.getColor("key_global_general_text_color"));
        segmentTabs.addTab(LocaleController.getString("Nearby",org.welnovel.messenger.web.R.string.Nearby));
        segmentTabs.addTab(LocaleController.getString("Recommend",org.welnovel.messenger.web.R.string.Recommend));
        segmentTabs.setOnTabClickListener(this::selectSort);
        return segmentTabs;
    }

    /*********************************************************************************************
     * Live Cycle
     ********************************************************************************************/
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.friendRequestSent);
        getNotificationCenter().addObserver(this, NotificationCenter.nearbyGroupsLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.groupsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.groupListChanged);
        getNotificationCenter().addObserver(this,NotificationCenter.qrCodeUpdated);
        loadGroups(false);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.friendRequestSent);
        getNotificationCenter().removeObserver(this, NotificationCenter.nearbyGroupsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.groupsUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.groupListChanged);
        getNotificationCenter().removeObserver(this,NotificationCenter.qrCodeUpdated);
        NearbyManager.Companion.getInstance(currentAccount).reset();
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    public View createView(final Context context) {
        FrameLayout messageView = new FrameLayout(context);
        messageView.setClickable(true);
        fragmentView = messageView;
        createSortTabBar(context);

        contactPage = createContactPage(context);
        messageView.addView(contactPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));
        nearbyPage = createNearbyPage(context);
        messageView.addView(nearbyPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));
        // The guidance overlay is shown only when the contact search field exists. Its callback
        // adjusts the field's padding.
        if(contactSearchView != null && contactSearchView.getEditText() != null)
            UserGuidance.show(currentAccount, context, null, this::onSearchViewShown,1,3);
        nearbyPage.setVisibility(View.INVISIBLE);
        refreshNearby(false);
        loadGroups(true);
        loadGroupQrCode();
        return messageView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(!LocationPermissions.instance.checkLocationPermission(getParentActivity())){
            showLocationServiceDialog();
        } else {
            refreshNearby(false);
        }
    }

    @Override
    public void onResume() {
        // Returning to the Nearby tab of the group page, for example from system settings, retries
        // the nearby load with permission prompts allowed.
        super.onResume();
        if(pageIndex == 1 && sortIndex == 0) refreshNearby(true);
    }

    /**
     * Always asks for the first page (anchor 0) and clears searchEmpty. A pasted QR link is
     * reduced to its trailing ID first.
     */
    public void searchGroup(NotificationCallback callback) {
        searchEmpty = false;
        String searchKeyOrId = extractSearchKey(nearbySearchView.getText().toString());
        getMessagesController().searchGroups(searchKeyOrId, 0, callback);
    }

    /**
     * Asks for the page after the last search result by using that item's channel_id or chat_id as
     * the anchor. Other item types, or an empty list, leave the anchor at 0.
     */
    public void searchGroupsFrom(NotificationCallback callback) {
        if(searchEmpty) return;
        int anchorId = 0;
        ArrayList<Object> searchResult = ((GroupListAdapter) listView.getAdapter()).getList(-1);
        if(!searchResult.isEmpty()){
            Object anchorItem = searchResult.get(searchResult.size()-1);
            if(anchorItem instanceof TLRPC.ChannelSearchItem){
                anchorId = ((TLRPC.ChannelSearchItem) anchorItem).channel_id;
            }else if(anchorItem instanceof TLRPC.ChatSearchItem){
                anchorId = ((TLRPC.ChatSearchItem) anchorItem).chat_id;
            }
        }
        String searchKeyOrId = nearbySearchView.getText().toString();
        getMessagesController().searchGroups(searchKeyOrId, anchorId, callback);
    }

    /*********************************************************************************************
     * 通知接收
     ********************************************************************************************/
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.friendRequestSent) {
            if (selectedItemView != null) {
                selectedItemView.setAdded();
            }
        } else if (id == NotificationCenter.nearbyGroupsLoaded) {
            // Closes the loading dialog that showLoading may have opened.
            dismissCurrentDialog();
            ArrayList<ApiTypes.PeerLocated> nearby = null;
            if (args.length > 0) {
                Object object = args[0];
                if (object instanceof TLRPC.UpdateList) {
                    TLRPC.UpdateList updates = (TLRPC.UpdateList) object;
                    // Peers are read only when the first update is a PeerLocatedList. Any other
                    // shape becomes an empty list, which still counts as loaded.
                    if (updates.updates != null && updates.updates.size() > 0 && updates.updates.get(0) instanceof ApiTypes.PeerLocatedList) {
                        ApiTypes.PeerLocatedList list = (ApiTypes.PeerLocatedList) updates.updates.get(0);
                        nearby = list.peers == null ? null : list.peers;
                    }
                }
            }
            if(nearby == null){
                nearby = new ArrayList<>();
            }
            updateNearbyGroups(nearby);
        }else if(id == NotificationCenter.groupsUpdated) {
            // Only a redraw: the cached lists stay the same and cells rebind with fresh chat
            // state.
            if(listView.getAdapter() != null) {
                listView.getAdapter().notifyDataSetChanged();
            }
        }else if(id == NotificationCenter.groupListChanged) {
            if(pageIndex == 1) {
                // Posted to the UI thread, and only while the group page is shown.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }else if(id==NotificationCenter.qrCodeUpdated) {//更新二维码
            // A QR change triggers a fresh fetch only once the contact page exists.
            if(contactAdapter != null){
                // The QR code is fetched again and the adapter is redrawn once the new bitmap is
                // ready.
                loadGroupQrCode();
            }
        }
    }

    /**
     * Fills the visible list for the current sortIndex. Nearby goes through the location flow,
     * Recommend copies NearbyManager's peers, and any negative value (search mode) clears the
     * search list until results arrive.
     */
    private void applySortData() {
        switch (sortIndex) {
            case 0:
                refreshNearby(true);
                break;
            case 1:
                refreshGroupList();
                break;
            default:
                ((GroupListAdapter) listView.getAdapter()).setData(sortIndex,new ArrayList<>());
                break;
        }
    }

    private void selectSort(int index) {
        setSort(index, true);
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) ApplicationLoader.appContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private EmptyView createEmptyView(Context context,String str) {
        EmptyView contactEmptyView = new EmptyView(context);
        contactEmptyView.setText(str);
        contactEmptyView.setText(str);
        contactEmptyView.setVisibility(View.GONE);
        return contactEmptyView;
    }

    /**
     * Matches the Kotlin callback type that loadPeers expects, and moves the update onto the UI
     * thread.
     */
    private Unit refreshGroupList2() {
        AndroidUtilities.runOnUIThread(() -> refreshNearbyGroups());
        return null;
    }

    private void refreshNearbyGroups() {
        ArrayList<ApiTypes.ChannelPeer> data = NearbyManager.Companion.getInstance(currentAccount).getPeers();
        // The Recommend tab is hidden while there are no peers.
        if (segmentTabs != null) {
            segmentTabs.setTabVisibility(1, data == null || data.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // The list is updated only when the Recommend tab of the group page is visible. The tab
        // visibility above is still updated in every case.
        if (pageIndex != 1 || sortIndex != 1) {
            return;
        }
        RecyclerView.Adapter adapter = listView.getAdapter();
        if (adapter instanceof GroupListAdapter) {
            ((GroupListAdapter) adapter).setData(sortIndex, data);
        }

    }

    private void onNearbyGroupResult(final Object[] args) {
        // Results count only while the group page is in search mode, which means a negative
        // sortIndex.
        if(pageIndex != 1 || sortIndex >= 0) return;
        String key = (String) args[0];
        int deciceIn = (int) args[1];
        String searchKey = extractSearchKey(nearbySearchView.getText().toString());
        // Stale responses are dropped. If the user searched "12345" and then typed "123456", a
        // late reply for "12345" no longer matches the current text.
        if(key == null || !key.equals(searchKey)) return;
        ArrayList searchResult = (ArrayList) args[2];
        ((GroupListAdapter) listView.getAdapter()).getCurrentList();
        ((GroupListAdapter) listView.getAdapter()).appendSearchResult(key, deciceIn == 0,searchResult);
        // An empty page stops further paging through searchEmpty.
        if(searchResult.isEmpty()) {
            searchEmpty = true;
        }
    }

    private void selectTabIndex(int index) {
        onTabSelected(index);
    }

    private void onLocationPicked(MomentLocationActivity.LocationInfo info) {
        GroupCreateActivity fragment = new GroupCreateActivity();
        TLRPC.ChatLocation location;
        // Without a picked location, the group is created with an empty chat location. Otherwise
        // the name, address and coordinates are copied into a venue address.
        if (info == null) {
            location = new TLRPC.ChatLocationEmpty();
        } else {
            TlTypes.VenueAddress address = new TlTypes.VenueAddress();
            address.address = info.address;
            address.name = info.name;
            address._long = info.lng;
            address.lat = info.lat;
            location = address;
        }
        fragment.setGroupPlace(location);
        presentFragment(fragment);
    }

    private void applyUsers(Object[] args) {
        users.clear();
        if(args[0] != null){
            // args[0] must be a List of users or null. Null leaves the list empty, which makes the
            // adapter show the empty view.
            List<TLRPC.User> searchResult = (List<TLRPC.User>) args[0];
            users.addAll(searchResult);
        }else{
            users.addAll(new ArrayList<>());
        }
        contactAdapter.notifyDataSetChanged();
    }

    private void onSearchResult(Object[] args) {
        // The search callback can arrive off the main thread, but users and the adapter must only
        // change on the UI thread.
        AndroidUtilities.runOnUIThread(() -> applyUsers(args));
    }

    private void onCloseClick(View v) {
        dismissCurrentDialog();
    }

    private void onSearchViewShown(Object[] args) {
        contactSearchView.getEditText().setPadding(10,28,0,0);
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // A repeated tap on the current page does nothing. Otherwise search views are reset before
        // the switch, so neither page stays in search mode.
        if(pageIndex == tabIndex) return;
        resetSearchViews();
        pageIndex = tabIndex;
        switchPage(tabIndex, true);
    }

    private void resetSearchViews() {
        if(nearbySearchView != null) {
            nearbySearchView.showLabel();
            segmentTabs.setVisibility(View.VISIBLE);
            setSearchMode(false);
        }
        if(contactSearchView != null){
            contactSearchView.showLabel();
        }
    }

    private void setSearchMode(boolean searching) {
        if(searching && sortIndex >= 0){
            // Entering search maps 0 to -1 and 1 to -2. Leaving search maps them back, because -1
            // - (-1) = 0 and -1 - (-2) = 1. Neither direction animates.
            setSort(-sortIndex-1, false);
        }else if(!searching && sortIndex < 0){
            setSort(-1 - sortIndex, false);
        }
    }

    private void setSort(int index,boolean animate) {
        // The same index, or a fragment whose lists are not built yet, leaves everything as it is.
        if(index == sortIndex || hiddenListView.getAdapter() == null){
            return ;
        }
        sortIndex = index;
        if(animate) {
            animateSortSwitch();
        }else {
            this.applySortData();
        }
    }

    private void animateSortSwitch() {
        // The references are swapped first, so applySortData fills the list that is about to slide
        // in. That list starts one width to the right and moves to 0 while the old one moves one
        // width to the left, over 150 ms.
        RecyclerView tempRecyclerView =  listView;
        listView = hiddenListView;
        hiddenListView = tempRecyclerView;
        applySortData();
        listView.setTranslationX(listView.getMeasuredWidth());
        // A running switch is cancelled, leaving its views wherever they stopped. On the very
        // first switch, the list that slides in is made visible here.
        if(sortAnimator != null){
            sortAnimator.cancel();
        }else if(listView.getVisibility() != View.VISIBLE) {
            listView.setTranslationX(listView.getMeasuredWidth());
            listView.setVisibility(View.VISIBLE);
        }
        sortAnimator = new AnimatorSet();
        sortAnimator.playTogether(ObjectAnimator.ofFloat(listView, "translationX", 0),
                ObjectAnimator.ofFloat(hiddenListView, "translationX", -hiddenListView.getMeasuredWidth()));
        sortAnimator.setInterpolator(new AccelerateInterpolator());
        sortAnimator.setDuration(150);
        sortAnimator.start();
    }

    private void refreshGroupList() {
        if(listView.getAdapter() != null){
            ((GroupListAdapter) listView.getAdapter()).setData(sortIndex, NearbyManager.Companion.getInstance(currentAccount).getPeers());
        }
    }

    private void refreshNearby(boolean requestPermission) {
        // Once data has loaded, only the cached Nearby list is redrawn. Otherwise the last known
        // location is used to request groups, and the result comes back through
        // nearbyGroupsLoaded.
        if(hasGroupsLoaded){
            updateNearbyGroups(null);
        }else{
            Location location = LocationHelper.getLastKnownLocation();
            if (location != null) {
                // The spinner is shown only when the Nearby list is actually on screen.
                if (pageIndex == 1 && sortIndex == 0) {
                    showLoading();
                }
                getGroupsController().loadNearbyGroups(location);
            } else {
                requestLocationPermission(requestPermission);
            }
        }
    }

    private void requestLocationPermission(boolean openSettings) {
        // With prompts disabled, a missing location simply does nothing. Otherwise the cached
        // Nearby list is shown first, with the create placeholder when it is empty.
        if(!openSettings) return;
        ((GroupListAdapter) listView.getAdapter()).showSort(sortIndex);
        if (!LocationPermissions.instance.checkLocationPermission(getParentActivity())) {
            // The system permission dialog is requested at most once. The answer arrives in
            // onRequestPermissionsResult.
            if (!permissionRequested) {
                permissionRequested = true;
                LocationPermissions.instance.requestPermissions(getParentActivity(), LocationPermissions.instance.getPermissions());
            }
        } else{
            // Permission is granted but GPS is off, so a dialog offers the location settings.
            // gpsDialogShown keeps it from appearing again until the user accepts.
            if (getParentActivity() != null && !isGpsEnabled()) {
                // 弹出服务中心或者弹出GPS设置
                if (gpsDialogShown) return;
                gpsDialogShown = true;
                try {
                    if (!isGpsEnabled()) {
                        AlertDialog2.AlertDialogBuilder sssbuilder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                        sssbuilder.setTitle(LocaleController.getString("AppName",org.welnovel.messenger.web.R.string.AppName));
                        sssbuilder.setMessage(LocaleController.getString("GpsDisabledAlert",org.welnovel.messenger.web.R.string.GpsDisabledAlert));
                        sssbuilder.setPositiveButton(LocaleController.getString("ConnectingToProxyEnable",org.welnovel.messenger.web.R.string.ConnectingToProxyEnable),
                                (dialog, which) -> onLocationSettingsClick(dialog, which));
                        sssbuilder.setNegativeButton(LocaleController.getString("Cancel",org.welnovel.messenger.web.R.string.Cancel), null);
                        this.showDialog(sssbuilder.create());
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                    return;
                }
            }
        }
    }

    private void onLocationSettingsClick(DialogInterface dialog,int which) {
        if (getParentActivity() == null) {
            return;
        }
        try {
            // Clearing the flag lets the GPS dialog appear again if location is still off when the
            // user returns.
            gpsDialogShown = false;
            getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception ignore) {

        }
    }

    private void openMomentLocation() {
        MomentLocationActivity fragment = new MomentLocationActivity(null);
        Bundle bundle = new Bundle();
        // These flags are passed to MomentLocationActivity. The picked place comes back through
        // onLocationPicked. The create-group tip is turned off once the user has opened this flow.
        bundle.putBoolean("finishAfterSelect", false);
        bundle.putBoolean("finishedAfterChatCreated",true);
        fragment.setArguments(bundle);
        fragment.setLocationDelegate(this::onLocationPicked);
        presentFragment(fragment);
        AppConfig.instance.setShowCreateGroupTip(false);
    }

    private void snapListBack() {
        // Skipped while the sort animation runs. Otherwise a partly shifted hidden list is pushed
        // to a full width in the same direction: with a width of 1080, a translation of -540
        // becomes -1080.
        if(sortAnimator != null && sortAnimator.isRunning()){
            return ;
        }
        float translationX = hiddenListView.getTranslationX();
        int width = hiddenListView.getMeasuredWidth();
        if(Math.abs(translationX) < width ) {
            if(translationX < 0){
                hiddenListView.setTranslationX(-width);
            }else if(translationX > 0){
                hiddenListView.setTranslationX(width);
            }
        }
    }

    private void addFriendRequest(TLRPC.User userItem) {
        // The operation is recorded before the activity check, with code 4 for a digit query and 5
        // otherwise.
        if(isPhoneSearch){
            NearbyManager.Companion.recordOperation(userItem.id, 4, 0);
        }else{
            NearbyManager.Companion.recordOperation(userItem.id, 5, 0);
        }
        if(getParentActivity() == null) return;
        final LottieLoadingDialog loading = new LottieLoadingDialog(getParentActivity());
        showDialog(loading);
        // The loading dialog's animation plays only when the callback's first argument is TRUE.
        getContactsController().applyToAddContact(userItem, new NotificationCallback() {
            @Override
            public void onResult(final Object... args) {
                Boolean show = (Boolean) args[0];
                if (show) {
                    loading.play();
                }
            }
        });
    }

    private void openUserChat(TLRPC.User user) {
        if(user == null) return;
        Bundle args = new Bundle();
        //first open the uid .may be not have not in the DB
        if (getMessagesController().getUser(user.id) == null) {
            //set one just for initialize.
            getMessagesController().putUser(user, false);
        }
        args.putInt("user_id",  user.id);

        // Only when the chat may open is the operation recorded, with the negated code of
        // addFriendRequest. The matched phone or username is reported as the keyword.
        if (getMessagesController().checkCanOpenChat(args,this)) {
            if(isPhoneSearch){
                NearbyManager.Companion.recordOperation(user.id, -4, 0);
                NearbyManager.Companion.reportKeyword(user.id, user.phone);
            }else{
                NearbyManager.Companion.recordOperation(user.id, -5, 0);
                NearbyManager.Companion.reportKeyword(user.id, user.username);
            }
            this.presentFragment(new ChatActivity(args));
        }
    }

    private void updateNearbyGroups(ArrayList<ApiTypes.PeerLocated> chatPeers) {
        // Nearby data is applied only while the Nearby sort is active. If it arrives under another
        // sort it is dropped and hasGroupsLoaded stays false, so the next refresh requests it
        // again. Null means redraw the cached list.
        if(sortIndex == 0 && listView != null){
            RecyclerView.Adapter adapter = listView.getAdapter();
            if(adapter instanceof GroupListAdapter){
                if(chatPeers == null) {
                    ((GroupListAdapter) adapter).showSort(sortIndex);
                }else {
                    ((GroupListAdapter) adapter).setData(sortIndex, chatPeers);
                    hasGroupsLoaded = true;
                }
            }
        }
    }

    private void clampTranslation(View layout) {
        // Skipped while the page animation runs. A non-zero translation that is not a full width
        // is pushed to the full width on the same side. A page parked at 720 after the width grows
        // to 1080 moves to 1080.
        if((pageAnimator != null && pageAnimator.isRunning())){
            return ;
        }
        if(layout.getTranslationX() == 0){
            return ;
        } else if(layout.getTranslationX() > 0 && layout.getTranslationX() != layout.getMeasuredWidth() ){
            layout.setTranslationX(layout.getMeasuredWidth());
        } else if(layout.getTranslationX() < 0 && layout.getTranslationX() != -layout.getMeasuredWidth() ){
            layout.setTranslationX(-layout.getMeasuredWidth());
        }
    }

    private void switchPage(int pageIndex,boolean animate) {
        if(pageAnimator != null){
            pageAnimator.cancel();
        }
        // The parameter shadows the field. Going to the contact page (0), the contact page moves
        // from +W to 0 and the group page from 0 to -W. Going to the group page, the contact page
        // moves from 0 to -W and the group page from +W to 0.
        boolean switchRight = pageIndex == 0;
        if(animate) {
            pageAnimator = new AnimatorSet();
            if (switchRight) {
                contactPage.setTranslationX(contactPage.getMeasuredWidth());
                nearbyPage.setTranslationX(0);
            } else {
                contactPage.setTranslationX(0);
                nearbyPage.setTranslationX(nearbyPage.getMeasuredWidth());
            }
            // The group page was made INVISIBLE in createView. The first switch makes it visible
            // before it slides.
            if (nearbyPage.getVisibility() != View.VISIBLE) {
                nearbyPage.setVisibility(View.VISIBLE);
            }

            pageAnimator.playTogether(ObjectAnimator.ofFloat(contactPage, "translationX",
                    switchRight ? contactPage.getMeasuredWidth() : 0,
                    switchRight ? 0 : -contactPage.getMeasuredWidth()),
                    ObjectAnimator.ofFloat(nearbyPage, "translationX",
                            switchRight ? 0 : nearbyPage.getMeasuredWidth(),
                            switchRight ? -nearbyPage.getMeasuredWidth() : 0));
            pageAnimator.setInterpolator(new AccelerateInterpolator());
            pageAnimator.setDuration(150);
            pageAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // When the slide ends, the current group sort is reloaded. This happens
                    // whichever page was selected.
                    applySortData();
                }
            });
            pageAnimator.start();
        } else {
            // Without animation, both pages jump straight to their final positions.
            if (switchRight) {
                contactPage.setTranslationX(0);
                nearbyPage.setTranslationX(-nearbyPage.getMeasuredWidth());
            } else {
                contactPage.setTranslationX(-contactPage.getMeasuredWidth());
                nearbyPage.setTranslationX(0);
            }
        }
    }

    private LinearLayout createContactPage(Context context) {
        // Only clamps translation, because the contact page has no second list to snap back.
        LinearLayout contactPage = new LinearLayout(context){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                clampTranslation(this);
            }
        };
        contactPage.setOrientation(LinearLayout.VERTICAL);

        contactSearchView = createSearchView(context, LocaleController.getString("SearchUserHint",org.welnovel.messenger.web.R.string.SearchUserHint));
        contactPage.addView(contactSearchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0.5f, 0.0f, 0.5f, 0.0f));

        ViewGroup contactListPage = new FrameLayout(context);
        contactPage.addView(contactListPage, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        RecyclerView contactListView = new RecyclerView(context);
        contactListPage.addView(contactListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));
        contactListView.setLayoutManager(new LinearLayoutManager(context));
        contactListView.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        contactAdapter = new ContactListAdapter();
        contactListView.setAdapter(contactAdapter);

        contactEmptyView = createEmptyView(context, LocaleController.getString("NoContactForSearchResult",R.string.NoContactForSearchResult));
        contactListPage.addView(contactEmptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        contactSearchView.setCallback(new SearchView.SearchListener() {

            @Override
            public void onCancel() {
                if(contactSearchView.hasFocus()){
                    contactSearchView.showLabel();
                }else {
                    finishFragment();
                }
            }

            @Override
            public void onQueryChanged(String searchKey) {
                // Non-empty text switches to search rows and starts an asynchronous search. The
                // rows are filled when onSearchResult arrives. Empty text restores the default
                // rows and hides the empty view.
                if (!TextUtils.isEmpty(searchKey)) {
                    contactAdapter.setSearchResult(true);
                    contactAdapter.setSearchText(searchKey.toString());
                    searchUsers(searchKey.toString());
                } else {
                    contactAdapter.setSearchResult(false);
                    contactEmptyView.setVisibility(View.GONE);
                    contactAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onQuerySubmit(CharSequence key) {
                // Submit only handles empty text. Non-empty queries are already handled by
                // onQueryChanged.
                if(TextUtils.isEmpty(key)){
                    contactAdapter.setSearchResult(false);
                    contactEmptyView.setVisibility(View.GONE);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
        return contactPage;
    }

    private void searchUsers(String searchKey) {
        // The flag is set before the request so the reported operation matches the query. The
        // query itself is sent unchanged.
        isPhoneSearch = isDigitString(searchKey);
        getContactsController().searchContactByPhone(searchKey,this::onSearchResult);
    }

    private String extractSearchKey(String key) {
        getMessagesController();
        final String qrCodePrefix = "https://"+ MessagesController.linkHost+"/";
        if(key.contains(qrCodePrefix)){
            String id = key.substring(key.lastIndexOf("/") + 1);
            if(id.length() != 0) key = id;
        }
        return key;
    }

    private void showLoading() {
        // One loading dialog is created lazily and reused. It is not shown a second time while it
        // is already visible.
        if(loadingDialog == null){
            loadingDialog = new LottieLoadingDialog(getParentActivity());
        }
        if(!loadingDialog.isShowing()) {
            showDialog(loadingDialog);
        }
    }

    private void showLocationServiceDialog() {
        // The right button opens the app's system settings page, and the left button only
        // dismisses the current dialog.
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        final Dialog dialog = builder.create();
        ActionDialogView dialogView = new ActionDialogView(getParentActivity());
        dialogView.setTitle(LocaleController.getString("NeedLocationService",org.welnovel.messenger.web.R.string.NeedLocationService))
                .setMessage(LocaleController.getString("OpenLocationServiceForNearbyGroup",org.welnovel.messenger.web.R.string.OpenLocationServiceForNearbyGroup), false)
                .setRightButton(LocaleController.getString("OpenLocationService",org.welnovel.messenger.web.R.string.OpenLocationService), (v)->{
                    onOpenLocationSettings(v);
                })
                .setLeftButton(LocaleController.getString("OK",org.welnovel.messenger.web.R.string.OK),(v)->{
                    onCloseClick(v);
                });
        builder.setView(dialogView);
        dialog.setCancelable(true);
        showDialog(dialog);
    }

    private void onOpenLocationSettings(View v) {
        // Opens this app's details page in system settings by using a "package" URI built from the
        // activity's package name, then dismisses the dialog.
        Intent locationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        locationIntent.setData(Uri.fromParts("package", getParentActivity().getPackageName(), null));
        getParentActivity().startActivity(locationIntent);
        dismissCurrentDialog();
    }

}
