/*
 * Shows the details of one red packet: a header with the sender, amount, value and status texts,
 * followed by one row for each receiver. onFragmentCreate reads the packet id and an optional
 * preloaded detail from the arguments. createView builds the list, then either applies that detail
 * or fetches it through loadDetail. applyDetailData turns the detail into shared fields (status,
 * sender, receivers, currency, summed amount). DetailAdapter reads those fields when binding.
 * Binding the header stores its views into this fragment's fields, and only then calls
 * updateStatusViews, which needs them. A connection-state observer closes the screen when the
 * connection drops to waiting-for-network.
 */
package org.welnovel.ui.ptactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.appspot.apprtc.LogUtil;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.redpacket.RedpacketHistoryFragment2;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetail;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetailRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson.ReceivedItem;

public class RedPacketDetailActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerListView receivedList;
    private DetailAdapter adapter;
    private BackupImageView headView;
    private TextView nameView;
    private TextView aboutText;
    private TextView valueText;
    private TextView valueTypeText;
    private TextView legalText;
    private TextView receivedHintText;
    private LoadingView loadingView;
    private TextView singleRpmStatusText;
    private TextView groupRpmStatusText;
    private LinearLayout getValueLayout;
    private LinearLayout rpmStatusLayout;
    private int headerCount = 0;
    private int listCount = 0;
    private String dataId;
    /**
     * Stays -1 until a detail is applied; updateStatusViews only branches for 1 and for values
     * above 1, so -1 and 0 leave the baseline visibility.
     */
    private int detailStatus = -1;
    private RedPacketDetail detailData;
    /**
     * Starts as the "from" argument but is replaced by the sender id in applyDetailData; the
     * header avatar and the "viewer is sender" checks use it.
     */
    private int currentUserId = -1;
    private ArrayList<ReceivedItem> receivedItems;
    private int receivedCount = 0;
    /**
     * Number of shares in the packet, compared against the receiver count to pick the status
     * wording.
     */
    private int totalCount = 1;
    /**
     * Sum of every receiver's amount, formatted for the currency; only used in the
     * not-all-received sender text.
     */
    private String totalAmountText;
    /**
     * Description text supplied with the detail, used in most status strings in place of a
     * computed amount.
     */
    private String totalAmountDesc;
    private String currencyCode;
    private BigDecimal usdAmount;
    private String aboutMessage;
    private boolean hasHistory;
    private TextView recordText;
    /**
     * Menu item id for the history entry; BACK_ID is the id the action bar passes when its back
     * button is pressed.
     */
    private static final int RECORD_ID = 1;
    private static final int BACK_ID = -1;
    private int fromType;

    /**
     * Converts a timestamp string in seconds into text using a localized date pattern. Fractional
     * seconds are kept: "1.5" becomes 1500 ms. Null yields a single space, while an unparsable
     * string yields an empty string after the stack trace is printed.
     */
    public static String formatTime(String time) {
        if (time == null) {
            return " ";
        }
        String result = "";
        Date date = new Date();
        try {
            date.setTime((long) (Double.parseDouble(time) * 1000));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return result;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(LocaleController.getString("ReceivedTime", R.string.ReceivedTime));
        result = dateFormat.format(date);
        return result;
    }

    @Override
    public boolean onFragmentCreate() {
        // With arguments present, a missing "data" id makes creation fail; without arguments the
        // fragment opens with a null id.
        if (arguments != null) {
            dataId = arguments.getString("data");
            if (dataId == null) {
                return false;
            }
            // The preloaded detail may be null, in which case createView fetches it.
            detailData = (RedPacketDetail) arguments.getSerializable("detailData");
            currentUserId = arguments.getInt("from");
            aboutMessage = arguments.getString("about");
            // The history menu item is shown unless the caller passes false.
            hasHistory = arguments.getBoolean("hasHistory", true);
        }
        // Registered here and removed in onFragmentDestroy, so the alert in
        // didReceivedNotification can only fire while the fragment is alive.
        getNotificationCenter().addObserver(this, NotificationCenter.CONNECTION_STATE_CHANGED);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.CONNECTION_STATE_CHANGED);
        // Cancels any outstanding detail query so that loadDetail's callback is not left pending
        // after the screen is gone.
        getRedpacketController().cancelPendingRequest();
        if (arguments != null) {
            arguments.clear();
        }
    }

   /**
    * Sets the title and back button, and adds the history text item only when hasHistory is set;
    * the click listener handles both ids.
    */
   private void setupActionBar(){
       actionBar.setTitle(LocaleController.getString("RpmDetailActionBar", R.string.RpmDetailActionBar));
       actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back));
       actionBar.setBackButtonImage(R.drawable.ic_ab_back);
       ActionBarMenu menu = actionBar.createMenu();
       if (hasHistory) {
           recordText = (TextView) menu
                   .addTextItem(
                           RECORD_ID, LocaleController.getString("RpmRecord", R.string.RpmRecord));
           recordText.setTextSize(16);
           recordText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
       }
       actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
           @Override
           public void onItemClick(int id) {
               if (id == BACK_ID) {
                   finishFragment();
               }
               if (id == RECORD_ID) {
                   // Opens the red packet history screen on top of this one.
                   presentFragment(new RedpacketHistoryFragment2());
               }
           }
       });
   }

    @Override
    public View createView(Context context) {
        // The order matters: createListView must run before loading or applying data, because
        // loadDetail uses loadingView and applyDetailData uses receivedList.
        setupActionBar();
        createListView(context);

        if (detailData == null) {
            loadDetail();
        } else {
            applyDetailData();
        }

        // fragmentView is assigned in createListView.
        return fragmentView;
    }

    /**
     * Shows the spinner and asks the controller for the detail of dataId. The callback can arrive
     * on any thread, so its handling is posted to the UI thread, where the spinner is hidden
     * first.
     */
    private void loadDetail() {
        RedPacketDetailRequest request = new RedPacketDetailRequest();
        loadingView.setVisibility(View.VISIBLE);
        request.setDataId(dataId);
        getRedpacketController().queryRpm(request, new NotificationCallback() {
            @Override
            public void onResult(final Object... args) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        // No result at all is treated as an internal error; the screen closes once
                        // the alert is dismissed.
                        if ((args == null || args.length <= 0) || args[0] == null) {
                            showAlertWithDismiss(LocaleController.getString("InternalError", R.string.InternalError), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishFragment();
                                }
                            });
                            return;
                        }
                        // A detail object is stored and applied, which rebinds the list.
                        if (args[0] instanceof RedPacketDetail) {
                            detailData = (RedPacketDetail) args[0];
                            applyDetailData();
                            return;
                        }
                        // A string result is shown as the error message itself before closing. Any
                        // other result type leaves the screen open with the spinner hidden and no
                        // data.
                        if (args[0] instanceof String) {
                            showAlertWithDismiss(String.valueOf(args[0]), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishFragment();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the header's value and status sections from detailStatus, and from whether the viewer
     * is the sender. It relies on the header views that onBindViewHolder stored in this fragment's
     * fields, so it is only called after those are assigned. Both sections start visible, and type
     * 1 hides the value section.
     */
    private void updateStatusViews() {
        int myUserId = getUserConfig().getClientUserId();
        if (detailData == null) {
            return;
        }
        getValueLayout.setVisibility(View.VISIBLE);
        rpmStatusLayout.setVisibility(View.VISIBLE);

        if (detailData.getType() == 1) {
            getValueLayout.setVisibility(View.GONE);
        }

        // Status 1: a sender with no receivers gets the single-line text, in its expired or
        // pending wording. Otherwise the group line shows the claimed wording with the amount
        // description.
        if (detailStatus == 1) {
            if (myUserId == currentUserId) {
                getValueLayout.setVisibility(View.GONE);
                // receivedItems comes from applyDetailData; this status path reads its size
                // directly.
                if (receivedItems.size() == 0) {
                    groupRpmStatusText.setVisibility(View.GONE);
                    if (detailData.isExpired()) {
                        singleRpmStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus3", R.string.SingleRpmStatus3),
                                totalAmountDesc, currencyCode));
                    } else {
                        singleRpmStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus2", R.string.SingleRpmStatus2),
                                totalAmountDesc, currencyCode));
                    }
                } else {
                    singleRpmStatusText.setVisibility(View.GONE);
                    groupRpmStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1),
                            totalAmountDesc, currencyCode));
                }

            } else {
                singleRpmStatusText.setVisibility(View.GONE);
                groupRpmStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1),
                        totalAmountDesc, currencyCode));
            }
        }
        // Status above 1: the single line is always hidden. Example: the sender views status 3
        // with totalCount 5 and 3 receivers. The counts differ, so GroupRpmStatus1 is shown with
        // 3, 5, the summed amount, the description and the currency.
        if (detailStatus > 1) {
            singleRpmStatusText.setVisibility(View.GONE);
            if (myUserId == currentUserId) {
                getValueLayout.setVisibility(View.GONE);
                if (detailData.getTotalCount() == receivedItems.size()) {
                    groupRpmStatusText
                            .setText(String.format(LocaleController.getString("GroupRpmStatus2", R.string.GroupRpmStatus2), receivedCount, totalCount, totalAmountDesc, currencyCode));
                } else {
                    groupRpmStatusText
                            .setText(String.format(LocaleController.getString("GroupRpmStatus1", R.string.GroupRpmStatus1), receivedCount, totalCount, totalAmountText, totalAmountDesc, currencyCode));
                }
                // The sender's value section, hidden just above, is shown again when the sender is
                // also one of the receivers.
                if (receivedItems.size() > 0) {
                    for (int i = 0; i < receivedItems.size(); i++) {
                        if (myUserId == receivedItems.get(i).getUserId()) {
                            getValueLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // For other viewers, a zero total amount hides the value section.
                if (getRedpacketController().isZeroAmount(detailData.getTotalAmount())) {
                    getValueLayout.setVisibility(View.GONE);
                }
                // Status 2 shows the formatted total amount; higher statuses show only the
                // received and total counts.
                if (detailStatus == 2) {
                    String amount = getRedpacketController().formatAmount(currencyCode, detailData.getTotalAmount());
                    groupRpmStatusText.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amount, currencyCode));
                } else {
                    groupRpmStatusText.setText(String.format(LocaleController.getString("GroupRpmStatus3", R.string.GroupRpmStatus3), receivedCount, totalCount));
                }
            }
        }
    }

    /**
     * Inflates the screen layout as fragmentView, looks up the spinner and the list, and attaches
     * a vertical layout manager and the adapter. Until data arrives the adapter exposes just the
     * header row.
     */
    private void createListView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        fragmentView = inflater.inflate(R.layout.activity_rpm_detail, null, false);
        loadingView = fragmentView.findViewById(R.id.loadingView);

        receivedList = fragmentView.findViewById(R.id.receivedList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        receivedList.setLayoutManager(layoutManager);
        adapter = new DetailAdapter(context);
        receivedList.setAdapter(adapter);
        if (detailData != null) {
            receivedList.setAdapter(adapter);
        }
        Theme.createRedPacketResources(context);
    }

    /**
     * Shows a one-button dialog titled with the app name; it does nothing when the error is null
     * or the fragment is no longer attached to an activity.
     */
    private void showErrorAlert(String error) {
        if (error == null || getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(error);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }


    /**
     * Copies the detail into the fields the adapter and updateStatusViews read, and replaces
     * currentUserId with the sender id.
     */
    private void applyDetailData() {
        detailStatus = detailData.getDetailStatus();
        currentUserId = detailData.getSenderUserId();
        receivedItems = detailData.getReceivers();
        currencyCode = detailData.getSymbol();
        // The rate string is parsed with BigDecimal, so a non-numeric value would throw here.
        usdAmount = new BigDecimal(getRedpacketController().getRateOrDefault(currencyCode, "USD"));
        totalCount = detailData.getTotalCount();

        BigDecimal totalAmount = BigDecimal.ZERO;
        // The amounts are summed with BigDecimal to avoid floating-point drift: receivers with
        // "1.20" and "0.30" give 1.50. With no receiver list, the total stays zero and
        // receivedCount keeps its previous value.
        if (receivedItems != null) {
            receivedCount = receivedItems.size();
            for (int i = 0; i < receivedItems.size(); i++) {
                ReceivedItem receiver = receivedItems.get(i);
                totalAmount = totalAmount.add(new BigDecimal(receiver.getAmount()));
            }
        }
        totalAmountText = getRedpacketController().formatAmount(currencyCode, totalAmount.toString());
        totalAmountDesc = detailData.getTotalAmountDesc();
        // Setting the adapter again makes the list rebind every row, so the header and the
        // receiver rows pick up the new fields.
        receivedList.setAdapter(adapter);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Any drop to the waiting state shows a network error and closes the screen on dismiss,
        // even when the data has already loaded.
        if (id == NotificationCenter.CONNECTION_STATE_CHANGED) {
            // 2: waiting for network
            if (getConnectionsManager().getConnectionState() == 2) {
                showAlertWithDismiss(LocaleController.getString("InternetError", R.string.InternetError), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finishFragment();
                    }
                });
            }
        }
    }

    /**
     * Position 0 is always the header and every later position is one receiver. Binding reads the
     * outer fragment's fields rather than holding its own copy of the data.
     */
    class DetailAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;
        private int userId;

        private LinearLayout headerBgLayout;
        private View headerDivider1;
        private View headerDivider2;

        private TextView listNameText;
        private TextView listValueText;
        private TextView listTimeText;
        private TextView listLegalValueText;
        private BackupImageView listHeadView;
        private TextView bestLuckText;
        private ImageView bestLuckIcon;
        private LinearLayout bestLuckLayout;

        public DetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            // The header row exists even before any detail is loaded, so the count is at least 1.
            if (receivedItems == null) {
                return 1;
            } else {
                return receivedItems.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type doubles as the layout choice in onCreateViewHolder: 0 for the header
            // cell, 1 for a receiver cell.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type == 0) {
                View view = holder.itemView;
                // The header's views are stored into the outer fragment's fields;
                // updateStatusViews works on whichever header was bound most recently.
                headView = view.findViewById(R.id.headView);
                nameView = view.findViewById(R.id.nameView);
                aboutText = view.findViewById(R.id.aboutView);
                valueText = view.findViewById(R.id.valueText);
                valueTypeText = view.findViewById(R.id.valueType);
                legalText = view.findViewById(R.id.legalText);
                receivedHintText = view.findViewById(R.id.receivedHintText);
                singleRpmStatusText = view.findViewById(R.id.singleRpmStatusText);
                groupRpmStatusText = view.findViewById(R.id.groupRpmStatusText);
                headerDivider1 = view.findViewById(R.id.divider_1);
                headerDivider2 = view.findViewById(R.id.divider_2);
                getValueLayout = view.findViewById(R.id.getValueLayout);
                rpmStatusLayout = view.findViewById(R.id.rpmStatusLayout);
                headerBgLayout = view.findViewById(R.id.rpmDetailHeaderBg);
                TextView hasNotBeenReceivedHintView = view.findViewById(R.id.hasNotBeenReceivedHint);

                nameView.setSingleLine();
                nameView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
                nameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                aboutText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueTypeText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                legalText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                singleRpmStatusText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                groupRpmStatusText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                receivedHintText.setTextColor(Theme.getColor("key_chat_potato_rpm_received_hint"));

                headerBgLayout.setBackground(Theme.headerBackground);
                headerDivider1.setBackgroundColor(Theme.getColor("key_global_divider"));
                headerDivider2.setBackgroundColor(Theme.getColor("key_global_divider"));
                hasNotBeenReceivedHintView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));


                // Both sections start hidden, so they stay hidden when no detail is available yet;
                // updateStatusViews reveals them later.
                getValueLayout.setVisibility(View.GONE);
                rpmStatusLayout.setVisibility(View.GONE);

                TLRPC.User user = getMessagesController().getUser(currentUserId);
                AvatarDrawable avatarDrawable = new AvatarDrawable(user, true, true);
                TLRPC.FileLocation photo = null;
                // The small profile photo is used when available; otherwise the avatar drawable
                // built from the user is shown on its own.
                if (user != null && user.photo != null) {
                    if (user.photo.photo_small != null) {
                        photo = user.photo.photo_small;
                    }
                }
                headView.setRoundRadius(AndroidUtilities.dp(22.0f));
                headView.setImageWithThumb(photo, "44_44", avatarDrawable);
                nameView.setText(String.format(LocaleController.getString("RpmDetailName", R.string.RpmDetailName), UserObjectUtils.getFullName(user)));
                // The about text passed as an argument is shown first and is replaced by the
                // detail's own text once a detail exists.
                aboutText.setText(aboutMessage);
                if (null != detailData) {
                    aboutText.setText(detailData.getAboutMessage());
                    valueText.setText(detailData.getTotalAmount());
                    valueTypeText.setText(currencyCode);
                    // The total amount is converted from the packet's currency into USD through
                    // the controller for the legal-value line.
                    String amount = getRedpacketController().convertAmountOrZero("USD", detailData.getSymbol(), detailData.getTotalAmount());
                    LogUtil.log("--amount-", amount);
                    String showLegalValue = amount;
                    legalText.setText(String.format(LocaleController.getString("LegalValue", R.string.LegalValue), (showLegalValue)));

                    if (detailData.getSenderUserId() == getUserConfig().getClientUserId()//判断是否自己的
                            && !detailData.isFinished()//未领完
                            && detailData.isExpired()//已过期
                            && !detailData.isReceived()//未领取
                            ) {
                        receivedHintText.setVisibility(View.VISIBLE);
                        receivedHintText.setText(LocaleController.getString("expiredHint", R.string.expiredHint));
                    } else if (detailData.isReceived()) {
                        receivedHintText.setVisibility(View.VISIBLE);
                        receivedHintText.setText(LocaleController.getString("ReceivedHintText", R.string.ReceivedHintText));
                    } else {
                        receivedHintText.setVisibility(View.GONE);
                    }

                    // Runs after all the header view fields above are assigned, which
                    // updateStatusViews depends on.
                    updateStatusViews();

                    // Only the sender of a packet that is not fully claimed sees the return
                    // notice.
                    if (detailData.getSenderUserId() == getUserConfig().getClientUserId()
                            && !detailData.isFinished()) {
                        hasNotBeenReceivedHintView.setVisibility(View.VISIBLE);
                        hasNotBeenReceivedHintView.setText(LocaleController.getString("ReturnText", R.string.ReturnText));
                    } else {
                        hasNotBeenReceivedHintView.setVisibility(View.GONE);
                    }
                }
            } else if (holder.getItemViewType() == 1) {
                if (detailData == null) {
                    return;
                }
                listCount++;
                View view = holder.itemView;
                // Row positions are shifted by one for the header, so position 1 maps to the first
                // receiver.
                ReceivedItem receiver = receivedItems.get(position - 1);
                userId = receiver.getUserId();
                listHeadView = view.findViewById(R.id.listHeadView);
                listNameText = view.findViewById(R.id.listName);
                listValueText = view.findViewById(R.id.listValue);
                listTimeText = view.findViewById(R.id.listTime);
                listLegalValueText = view.findViewById(R.id.listLegalValue);
                bestLuckLayout = view.findViewById(R.id.bestLuckLayout);
                bestLuckIcon = view.findViewById(R.id.bestLuckIcon);
                bestLuckText = view.findViewById(R.id.bestLuckText);

                view.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("key_global_divider"));
                listNameText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                listValueText.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));

                listNameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                listNameText.setSingleLine();
                listHeadView.setRoundRadius(AndroidUtilities.dp(20.0f));
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                TLRPC.FileLocation photo = null;
                // The avatar falls back to an empty drawable when the user is not cached, and the
                // photo is used only when a small version exists.
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null) {
                    avatarDrawable.setInfo(user);
                    if (user.photo != null && user.photo.photo_small != null) {
                        photo = user.photo.photo_small;
                    }
                }
                listHeadView.setImageWithThumb(photo, "37_37", avatarDrawable);
                listNameText.setText(UserObjectUtils.getFullName(user));
                // The amount is shown as "amount currency", for example "0.30" with currency code
                // C gives "0.30 C".
                listValueText.setText(String.format("%s %s", receiver.getAmount(), currencyCode));
                String formatTime = formatTime(receiver.getTime());
                listTimeText.setText(formatTime);
                // Each receiver's amount is converted to USD in the same way as the header total.
                String amount = getRedpacketController().convertAmountOrZero("USD", detailData.getSymbol(), receiver.getAmount());
                listLegalValueText.setText(String.format("%s %s",amount, "USD"));
                // The badge is shown only on the row whose user id matches the detail's best-luck
                // user; the else branch hides it again on recycled views.
                if (userId == detailData.getBestLuckUserId()) {
                    bestLuckLayout.setVisibility(View.VISIBLE);
                    bestLuckText.setText(LocaleController.getString("BestLuckText", R.string.BestLuckText));
                    bestLuckIcon.setImageDrawable(Theme.bestLuckDrawable);
                } else {
                    bestLuckLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.rpm_detail_header_cell, parent, false);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.rpm_detail_list_cell, parent, false);
                headerCount++;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }
}
