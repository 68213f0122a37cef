/*
 * Shows the details of one red packet: a header row with the sender's avatar, name, message,
 * amount and status texts, then one row per receiver with amount, time and a best-luck marker.
 * onFragmentCreate reads the packet id, an optional preloaded detail, the sender id, an about text
 * and a history flag from the arguments. createView builds the action bar and list, then either
 * applies the preloaded detail or queries the red packet controller for it. applyDetail copies the
 * detail into fragment fields (type, receivers, currency, counts, formatted totals) and re-sets
 * the adapter, whose header bind calls updateStatusViews. A network-state observer lives from
 * create to destroy, and failures show an alert that closes the screen when dismissed.
 */
package org.welnovel.ui.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;

public class RedPacketDetailFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private LoadingView loadingView;
    private RecyclerListView receivedList;
    private ReceivedListAdapter adapter;

    private RedPacketMessageJson.RedPacketMessage detailData;
    private String aboutMessage;
    private long packetId;
    private int packetType = -1;
    private int senderId = -1;

    private BigDecimal totalAmount;
    private ArrayList<RedPacketMessageJson.ReceivedItem> receivers;

    private int receivedCount = 0;
    private int totalCount = 1;
    private String totalAmountText;
    private String totalReceivedText;
    private String currency;
    private boolean hasHistory;

    private TextView nameView;
    private TextView aboutView;
    private TextView valueView;
    private TextView legalView;
    private TextView valueTypeView;
    private TextView receivedHintView;
    private TextView singleStatusView;
    private TextView groupStatusView;
    private BackupImageView headView;
    private LinearLayout getValueLayout;
    private LinearLayout rpmStatusLayout;
    private int createdCellCount = 0;
    private int boundCellCount = 0;

    private TextView recordMenuView;
    private static final int RECORD_MENU_ID = 1;
    private static final int BACK_MENU_ID = -1;

    /**
     * Turns a decimal string of seconds into text using the localized "ReceivedTime" pattern. A
     * null input gives a single space and an unparsable one gives an empty string, so callers
     * always get a string to put in a view.
     */
    public static String formatReceivedTime(String seconds) {
        if (seconds == null) {
            return " ";
        }
        Date date = new Date();
        try {
            // Scaling before the cast keeps millisecond precision and truncates the rest, e.g.
            // "12.3456" becomes 12345 ms.
            long msecond = (long) (Double.parseDouble(seconds) * 1000);
            date.setTime(msecond);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        // A new formatter is built on each call, using the device's default locale and time zone.
        return new SimpleDateFormat(LocaleController.getString("ReceivedTime", R.string.ReceivedTime)).format(date);
    }


    private int pageIndex;

    @Override
    public boolean onFragmentCreate() {
        if (this.arguments != null) {
            packetId = arguments.getLong("data");
            if (packetId == 0) {
                return false;
            }

            // When this preloaded detail is present, createView applies it directly instead of
            // querying the controller.
            detailData = (RedPacketMessageJson.RedPacketMessage) this.arguments.getSerializable("detailData");

            // Bundle.getInt returns 0 for a missing "from" key, so the -1 initial value only
            // survives when there are no arguments. applyDetail later overwrites senderId from the
            // detail.
            senderId = arguments.getInt("from");
            aboutMessage = arguments.getString("about");
            // Defaults to true, so the record menu item is shown unless the caller passes false.
            hasHistory = arguments.getBoolean("hasHistory", true);
        }
        // Paired with the removeObserver call in onFragmentDestroy so the observer lives only as
        // long as the fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.networkStateChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.networkStateChanged);
        // The controller's pending detail request is cancelled when this screen goes away.
        getRedPacketController().cancelCheckRequest();
    }

    @Override
    public View createView(final Context context) {
        setupActionBar();
        initListView(context);

        if (detailData == null) {
            loadDetail();
        } else {
            applyDetail();
        }
        return fragmentView;
    }

    /**
     * Sets the title, back button and optional record item, and routes clicks: the back id closes
     * this screen and the record id opens the history screen.
     */
    private void setupActionBar() {
        actionBar.setTitle(LocaleController.getString("RpmDetailActionBar", R.string.RpmDetailActionBar));
        actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        ActionBarMenu menu = actionBar.createMenu();
        // recordMenuView is only assigned here, so it stays null when hasHistory is false.
        if (hasHistory) {
            recordMenuView = menu.addItem(RECORD_MENU_ID, LocaleController.getString("RpmRecord", R.string.RpmRecord)).textView;
            recordMenuView.setTextSize(16);
            recordMenuView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == BACK_MENU_ID) {
                    finishFragment();
                }
                if (id == RECORD_MENU_ID) {
                    presentFragment(new RedpacketHistoryFragment());
                }

            }
        });
    }


    /**
     * Shows the loading view and queries the controller for packetId. A RedPacketMessage result is
     * stored and applied, a String result is shown as an alert, and a null or empty result shows
     * an internal-error alert. Both alerts close the screen on dismiss. Any other result type only
     * hides the loading view.
     */
    private void loadDetail() {
        RedPacketJsonData.RedPacketQueryRequest request = new RedPacketJsonData.RedPacketQueryRequest(packetId);
        loadingView.setVisibility(View.VISIBLE);
        getRedPacketController().queryRpm(request, new NotificationCallback() {
            @Override
            public void onResult(final Object... args) {
                // All view changes are posted to the UI thread, since Android views may only be
                // touched there.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (args != null
                                && args.length > 0
                                && args[0] != null) {
                            if (args[0] instanceof RedPacketMessageJson.RedPacketMessage) {
                                RedPacketMessageJson.RedPacketMessage data = (RedPacketMessageJson.RedPacketMessage) args[0];
                                detailData = data;
                                applyDetail();
                            } else if (args[0] instanceof String) {
                                showAlertWithDismiss(String.valueOf(args[0]), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finishFragment();
                                    }
                                });
                            }
                        } else {
                            showAlertWithDismiss(LocaleController.getString("InternalError", R.string.InternalError), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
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
     * Sets visibility and text of the value row and status texts from detailData and the fields
     * applyDetail filled. It reads header views that the header bind assigns, so it only has an
     * effect after those are found. It returns early when there is no detail.
     */
    private void updateStatusViews() {
        int uid = getUserConfig().getClientUserId();
        if (detailData == null) {
            return;
        }
        // Both layouts are shown first, then each branch below hides what does not apply. This
        // matters because recycled headers keep the visibility of their last bind.
        getValueLayout.setVisibility(View.VISIBLE);
        rpmStatusLayout.setVisibility(View.VISIBLE);
        // A state of 1 hides the value row for every viewer.
        if (detailData.getState() == 1) {
            getValueLayout.setVisibility(View.GONE);
        }

        //single
        if (packetType == 1) {
            // The sender of a type-1 packet never sees the value row. With no receivers the single
            // status shows the expired or pending text; once claimed, the group status shows the
            // total instead.
            if (uid == this.senderId) {
                getValueLayout.setVisibility(View.GONE);
                // For the sender, this branch and the group branch below treat a null receiver
                // list from applyDetail as empty.
                if (receivers == null || receivers.size() == 0) {
                    groupStatusView.setVisibility(View.GONE);

                    if (detailData.isExpired()) {
                        singleStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus3", R.string.SingleRpmStatus3), totalAmountText, currency));
                    } else {
                        singleStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus2", R.string.SingleRpmStatus2), totalAmountText, currency));
                    }
                } else {
                    singleStatusView.setVisibility(View.GONE);
                    groupStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), totalAmountText, currency));
                }
            } else {
                singleStatusView.setVisibility(View.GONE);
                groupStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), totalAmountText, currency));
            }
        }


        //group
        if (packetType > 1) {
            singleStatusView.setVisibility(View.GONE);
            if (uid == this.senderId) {
                getValueLayout.setVisibility(View.GONE);

                // Chooses the fully-claimed text when the receiver count equals the detail's total
                // count, e.g. 5 receivers of 5. Otherwise it chooses the partial text, which also
                // shows the received sum, e.g. 3 of 5 with 3.50 of 10.00.
                if (receivers != null && detailData.getTotalCount() == receivers.size()) {
                    groupStatusView.setText(String.format(LocaleController.getString("GroupRpmStatus2", R.string.GroupRpmStatus2), receivedCount, totalCount, totalAmountText, currency));
                } else {
                    groupStatusView.setText(String.format(LocaleController.getString("GroupRpmStatus1", R.string.GroupRpmStatus1), receivedCount, totalCount, totalReceivedText, totalAmountText, currency));
                }

                // The sender's value row comes back if the sender's own id is among the receivers.
                if (receivers != null && receivers.size() > 0) {
                    for (int i = 0; i < receivers.size(); i++) {
                        if (uid == receivers.get(i).getUserId()) {
                            getValueLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // A zero amount in the detail hides the value row for a viewer who is not the
                // sender.
                if (detailData.getAmount() == 0) {
                    getValueLayout.setVisibility(View.GONE);
                }

                // Type 2 shows the detail's own amount converted by centsToYuan. Other group types
                // show only the received and total counts.
                if (packetType == 2) {
                    String amount = getRedPacketController().centsToYuan(detailData.getAmount());
                    groupStatusView.setText(String.format(LocaleController.getString("SingleRpmStatus1", R.string.SingleRpmStatus1), amount, currency));
                } else {
                    groupStatusView.setText(String.format(LocaleController.getString("GroupRpmStatus3", R.string.GroupRpmStatus3), receivedCount, totalCount));
                }
            }
        }
    }

    private LinearLayout headerBgLayout;
    private TextView bestLuckText;
    private ImageView bestLuckIcon;
    private View headerDivider1;
    private View headerDivider2;

    /**
     * Inflates the screen layout with no parent, so its root gets no layout params from a
     * container. The adapter is set at once, so the list shows the header row even before any
     * detail arrives.
     */
    private void initListView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout becomes fragmentView, which createView returns as the fragment's
        // view.
        this.fragmentView = inflater.inflate(R.layout.activity_rpm_detail, null, false);

        loadingView = fragmentView.findViewById(R.id.loadingView);
        receivedList = fragmentView.findViewById(R.id.receivedList);
        androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(context);
        receivedList.setLayoutManager(linearLayoutManager);

        adapter = new ReceivedListAdapter(context);
        receivedList.setAdapter(adapter);

        if (detailData != null) {
            receivedList.setAdapter(adapter);
        }
    }

    /**
     * Row 0 is the header and rows 1..n are receivers, and no row can be selected. Each bind
     * writes the found views into fields (the header ones into fragment fields), so later code
     * acts on whichever row was bound last.
     */
    class ReceivedListAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public ReceivedListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            // Without receivers only the header row exists. With 3 receivers there are 4 rows, and
            // position 2 maps to receivers.get(1).
            if (receivers == null) {
                return 1;
            }
            return receivers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding the header re-finds its views and refreshes fragment fields, re-theming and
            // re-filling them from the current detail each time.
            int viewType = holder.getItemViewType();
            if (viewType == 0) {
                View view = holder.itemView;

                headView = view.findViewById(R.id.headView);
                nameView = view.findViewById(R.id.nameView);
                aboutView = view.findViewById(R.id.aboutView);
                valueView = view.findViewById(R.id.valueText);
                valueTypeView = view.findViewById(R.id.valueType);
                legalView = view.findViewById(R.id.legalText);
                receivedHintView = view.findViewById(R.id.receivedHintText);
                singleStatusView = view.findViewById(R.id.singleRpmStatusText);
                groupStatusView = view.findViewById(R.id.groupRpmStatusText);
                headerDivider1 = view.findViewById(R.id.divider_1);
                headerDivider2 = view.findViewById(R.id.divider_2);
                getValueLayout = view.findViewById(R.id.getValueLayout);
                rpmStatusLayout = view.findViewById(R.id.rpmStatusLayout);
                headerBgLayout = view.findViewById(R.id.rpmDetailHeaderBg);
                TextView hasNotBeenReceivedHintView = view.findViewById(R.id.hasNotBeenReceivedHint);

                legalView.setVisibility(View.GONE);
                nameView.setSingleLine();
                // valueOf("MIDDLE") gives the MIDDLE constant, so a long sender name keeps its
                // start and end.
                nameView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));

                nameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                aboutView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                valueTypeView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                legalView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                singleStatusView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                groupStatusView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                receivedHintView.setTextColor(Theme.getColor("key_chat_potato_rpm_received_hint"));
                headerBgLayout.setBackground(Theme.headerBackground);
                headerDivider1.setBackgroundColor(Theme.getColor("key_global_divider"));
                headerDivider2.setBackgroundColor(Theme.getColor("key_global_divider"));
                hasNotBeenReceivedHintView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));

                // Both layouts start hidden, so without a detail the header shows only avatar,
                // name and about text.
                getValueLayout.setVisibility(View.GONE);
                rpmStatusLayout.setVisibility(View.GONE);

                // senderId here comes from the arguments until applyDetail replaces it with the
                // detail's sender.
                TLRPC.User senderUser = getMessagesController().getUser(senderId);

                AvatarDrawable avatarDrawable = new AvatarDrawable(senderUser, true, true);
                TLRPC.FileLocation headImage = null;
                if (senderUser != null && senderUser.photo != null && senderUser.photo.photo_small != null) {
                    headImage = senderUser.photo.photo_small;
                }
                headView.setRoundRadius(AndroidUtilities.dp(22));
                headView.setImageWithThumb(headImage, "44_44", avatarDrawable);

                nameView.setText(String.format(LocaleController.getString("RpmDetailName", R.string.RpmDetailName), UserObjectUtils.getFullName(senderUser)));
                // The about text from the arguments is shown first and is replaced by the detail's
                // message when a detail exists.
                aboutView.setText(aboutMessage);

                if (detailData != null) {
                    aboutView.setText(detailData.getMessage());
                    valueView.setText(getRedPacketController().centsToYuan(detailData.getAmount()));
                    // currency holds the detail's symbol, set in applyDetail.
                    valueTypeView.setText(currency);

                    // The amount is passed to convertToLegal as a decimal string of the raw value
                    // from the detail.
                    String legalAmount = getRedPacketController().convertToLegal("USD", detailData.getSymbol(), String.valueOf(detailData.getAmount()));
                    LogUtil.log("--amount-", legalAmount);
                    legalView.setText(String.format(LocaleController.getString("LegalValue", R.string.LegalValue), legalAmount));
                    // The checks run in order. The sender's expired, unrefunded and unclaimed
                    // packet gets the expired hint, a received packet gets the received hint, and
                    // any other case hides the hint.
                    if (detailData.getSenderId() == getUserConfig().getClientUserId()
                            && !detailData.isRefunded()
                            && detailData.isExpired()
                            && !detailData.isReceived()) {
                        receivedHintView.setVisibility(View.VISIBLE);
                        receivedHintView.setText(LocaleController.getString("expiredHint", R.string.expiredHint));
                    } else if (detailData.isReceived()) {
                        receivedHintView.setVisibility(View.VISIBLE);
                        receivedHintView.setText(LocaleController.getString("ReceivedHintText_v2", R.string.ReceivedHintText_v2));
                    } else {
                        receivedHintView.setVisibility(View.GONE);
                    }

                    // Runs after the header fields above are assigned, because updateStatusViews
                    // reads them.
                    updateStatusViews();

                    // The return text is shown only to the sender, and only while the packet is
                    // not refunded.
                    if (detailData.getSenderId() == getUserConfig().getClientUserId()
                            && !detailData.isRefunded()) {
                        hasNotBeenReceivedHintView.setVisibility(View.VISIBLE);
                        hasNotBeenReceivedHintView.setText(LocaleController.getString("ReturnText", R.string.ReturnText));
                    } else {
                        hasNotBeenReceivedHintView.setVisibility(View.GONE);
                    }

                }
            } else if (holder.getItemViewType() == 1) {
                // Receiver rows are left unbound without a detail, since receivers and the
                // currency come from it.
                if (detailData == null) {
                    return;
                }
                boundCellCount++;
                View view = holder.itemView;
                // Subtracting one skips the header row at position 0.
                RedPacketMessageJson.ReceivedItem data = receivers.get(position - 1);
                // userId, like the list view fields below, is an adapter field overwritten on
                // every receiver bind.
                userId = data.getUserId();

                listHeadView = view.findViewById(R.id.listHeadView);
                listNameView = view.findViewById(R.id.listName);
                listValueView = view.findViewById(R.id.listValue);
                listTimeView = view.findViewById(R.id.listTime);
                listLegalView = view.findViewById(R.id.listLegalValue);
                bestLuckLayout = view.findViewById(R.id.bestLuckLayout);
                bestLuckIcon = view.findViewById(R.id.bestLuckIcon);
                bestLuckText = view.findViewById(R.id.bestLuckText);
                View divider = view.findViewById(R.id.divider);

                divider.setBackgroundColor(Theme.getColor("key_global_divider"));
                listLegalView.setVisibility(View.GONE);

                listNameView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                listValueView.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
                listNameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                listNameView.setSingleLine();

                listHeadView.setRoundRadius(AndroidUtilities.dp(20));
                AvatarDrawable avatarDrawable = new AvatarDrawable();
                TLRPC.FileLocation image = null;
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null) {
                    avatarDrawable.setInfo(user);
                    if (user.photo != null && user.photo.photo_small != null) {
                        image = user.photo.photo_small;
                    }
                }
                // The avatar is set on every bind, falling back to the placeholder drawable when
                // the user is not known locally.
                listHeadView.setImageWithThumb(image, "37_37", avatarDrawable);

                listNameView.setText(UserObjectUtils.getFullName(user));

                // Long.valueOf needs the receiver amount to be an integer string. Something like
                // "1.5" throws a NumberFormatException during the bind.
                String value = String.format("%s %s", getRedPacketController().centsToYuan(Long.valueOf(data.getAmount())), currency);
                listValueView.setText(value);

                String time = formatReceivedTime(data.getTime());
                listTimeView.setText(time);

                String legalAmount = getRedPacketController().convertToLegal("USD", detailData.getSymbol(), data.getAmount());
                String legalValue = String.format("%s %s", legalAmount, "USD");
                listLegalView.setText(legalValue);
                // The marker is shown when this receiver's id equals the detail's best-luck id. It
                // is hidden otherwise so recycled cells do not keep it.
                if (userId == detailData.getBestLuckId()) {
                    bestLuckLayout.setVisibility(View.VISIBLE);
                    bestLuckText.setText(LocaleController.getString("BestLuckText", R.string.BestLuckText));
                    bestLuckIcon.setImageDrawable(Theme.bestLuckDrawable);
                } else {
                    bestLuckLayout.setVisibility(View.GONE);
                }
            }
        }

        private int userId;
        private BackupImageView listHeadView;
        private TextView listNameView;
        private TextView listValueView;
        private TextView listTimeView;
        private TextView listLegalView;
        private LinearLayout bestLuckLayout;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.rpm_detail_header_cell, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.rpm_detail_list_cell, parent, false);
                createdCellCount++;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Shows msg in a dialog with the app name as title and one OK button. It does nothing when msg
     * is null or the fragment has no activity.
     */
    private void showMessage(String msg) {
        if (msg == null || getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(msg);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Requires a non-null detailData and an existing receivedList, so it must run after
     * initListView. It refreshes every field the bind code and updateStatusViews read.
     */
    private void applyDetail() {
        packetType = detailData.getPacketType();
        senderId = detailData.getSenderId();
        receivers = detailData.getReceivers();
        currency = detailData.getSymbol();
        // new BigDecimal(String) throws NumberFormatException if the rate text returned for the
        // currency is not numeric.
        totalAmount = new BigDecimal(getRedPacketController().getRateOrDefault(currency, "USD"));
        totalCount = detailData.getTotalCount();
        // Sums the receivers' amount strings exactly, e.g. "100" and "250" give 350, which
        // centsToYuan then formats. With null receivers, receivedCount keeps its previous value
        // and the sum stays 0.
        BigDecimal totalReceived = new BigDecimal(0);

        if (receivers != null) {
            receivedCount = receivers.size();
            for (int i = 0; i < receivers.size(); i++) {
                RedPacketMessageJson.ReceivedItem receivedItem = receivers.get(i);
                totalReceived = totalReceived.add(new BigDecimal(receivedItem.getAmount()));
            }
        }
        // longValue drops any fractional part of the sum before formatting.
        totalReceivedText = getRedPacketController().centsToYuan(totalReceived.longValue());

        String amount = detailData.getTotalAmount();
        // A missing total amount is treated as "0" so Long.valueOf does not fail on null.
        if (amount == null) {
            amount = "0";
        }
        totalAmountText = getRedPacketController().centsToYuan(Long.valueOf(amount));

        // Setting the adapter again makes the list rebuild its rows, so the header rebinds and
        // calls updateStatusViews with the new fields.
        receivedList.setAdapter(adapter);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.networkStateChanged) {
            int state = getConnectionsManager().getConnectionState();
            if (state == 2) {
                showAlertWithDismiss(LocaleController.getString("InternetError", R.string.InternetError), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishFragment();
                    }
                });
            }
        }
    }
}
