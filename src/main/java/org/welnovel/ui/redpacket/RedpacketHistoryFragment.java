/*
 * Shows the user's red packet history for one selected year, in either a received view or a sent
 * view picked from an options sheet. The data lives in the red packet controller: tab 0 reads
 * pagesSecondary and other tabs read pagesPrimary. loadRecords asks the controller for a page for
 * the current tab and year. When the controller posts redPacketHistoryUpdated, the loading view is
 * hidden and the adapter rebuilds its rows from those pages. Scrolling near the end requests the
 * next page, a year wheel in a bottom dialog changes the year, and tapping a record opens its
 * detail screen.
 */
package org.welnovel.ui.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.RedPacketHistoryCell;
import org.welnovel.ui.Cells.WalletBalanceCell;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;

/**
 * The notification delegate is registered in onFragmentCreate and removed in onFragmentDestroy, so
 * these two methods must stay paired or updates would reach a destroyed screen.
 */
public class RedpacketHistoryFragment extends BaseFragment
        implements NotificationCenter.NotificationCenterDelegate {

    private RecordAdapter adapter;
    private RecyclerListView listView;
    private ActionBarMenu menu;
    private AlertDialog3.BottomSheetBuilder optionsDialog;
    private AlertDialog3 yearDialog;
    private WheelView yearWheel;
    private LoadingView loadingView;

    /**
     * Row bookkeeping shared by the adapter, the scroll listener and the record click handler.
     * getItemCount recomputes all four on every call, so they reflect the most recent count. The
     * start positions are only written when their count is nonzero, so they can hold an old value
     * while the matching count is zero; the range checks in getTypeItem and getRecordItem then
     * cover an empty range and return null.
     */
    private int typeCount = 0;
    private int typeStartPos = 0;
    private int recordCount = 0;
    private int recordStartPos = 0;
    private LinearLayoutManager layoutManager;
    /**
     * Fixed at 1, so the more button always opens the options sheet.
     */
    private final int mode = 1;
    /**
     * The order matters: indexes 0 and 1 become tabIndex values through onTabSelected, and index 2
     * (Cancel) is rejected there by its i < 2 check.
     */
    private String[] tabTitles = new String[] {
            LocaleController.getString("ReceivedRedpacket", R.string.ReceivedRedpacket),
            LocaleController.getString("SentRedpacket", R.string.SentRedpacket),
            LocaleController.getString("Cancel", R.string.Cancel)};

    /**
     * 0 shows received packets from pagesSecondary; any other value shows sent packets from
     * pagesPrimary. It also indexes the controller's requestingFlags and endReachedFlags arrays,
     * so it must stay 0 or 1.
     */
    private int tabIndex = 0;
    /**
     * Sent with every history request; set to the current year in onFragmentCreate and changed
     * only by the year picker.
     */
    private int selectedYear;
    private int displayMode = 1;  // 1: amounts in CNY, otherwise in USD


    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this,
                NotificationCenter.redPacketHistoryUpdated);
        // Must be set before the first loadRecords call, because that call passes selectedYear to
        // the controller.
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        // This runs before createView, so loadingView is still null and no spinner is shown; the
        // result comes back through didReceivedNotification.
        loadRecords(0);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter()
                .removeObserver(this, NotificationCenter.redPacketHistoryUpdated);
        getRedPacketController().reset();
    }

    @Override
    public View createView(Context context) {
        actionBar  = createActionBar(context);
        actionBar.setTitle(LocaleController.getString("RedpacketHistory", R.string
                .RedpacketHistory));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        menu = actionBar.createMenu();
        // Id 1 is the id the menu listener below checks to open the options sheet; -1 is the back
        // button.
        menu.addItem(1, R.drawable.btn_more);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                    return;
                }
                if (id == 1) {
                    if (mode == 1) {
                        optionsDialog.show();
                    }
                    return;
                }
            }
        });


        fragmentView = new FrameLayout(context);
        ViewGroup viewGroup = (ViewGroup) fragmentView;
        listView = new RecyclerListView(context, null, null);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        viewGroup.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        optionsDialog = new AlertDialog3.BottomSheetBuilder(context);
        // The handler receives the index into tabTitles, which onTabSelected turns into a tab
        // change.
        optionsDialog.setItems(1, tabTitles, (di, i) -> onTabSelected(di, i));
        // The dialog and wheel are built here, once, so that showYearPicker, reached from the
        // header's year button, always has them ready.
        buildYearPicker(context);

        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);
        // Added after the list so it draws on top of it while the first page loads.
        viewGroup.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.setOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Triggers paging when the last visible row is within about five rows of the last
                // record. Example: recordStartPos 5 and 20 records; last visible position 19 gives
                // 19 - 5 + 5 = 19, which is >= 20 - 1, so the next page is requested.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (adapter.getStatistics() != null && adapter.getStatistics().getRecords() != null){
                    // endReachedFlags stops paging once the controller has no more data for this
                    // tab. loadRecords also returns while a request for the tab is still running,
                    // so repeated scroll callbacks do not stack requests.
                    if (!getRedPacketController().endReachedFlags[tabIndex]
                            && (lastVisibleItem - recordStartPos + 5) >= adapter.getStatistics().getRecords().size() - 1) {
                        // The offset is the number of records already held, so the next page
                        // continues right after them.
                        loadRecords(adapter.getStatistics().getRecords().size());
                    }

                }
            }
        });

        listView.setOnItemClickListener((view, i) -> onRecordClick(view, i));

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.redPacketHistoryUpdated) {
            // Checks for null because the notification can arrive before createView has built the
            // views, for example for the request started in onFragmentCreate.
            if (loadingView != null && loadingView.getVisibility() ==  View.VISIBLE){
                loadingView.setVisibility(View.GONE);
            }
            if (adapter!=null)
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a flat list from the current tab's statistics in this order: header, column title,
     * one summary row per type item, a divider, the records, then a "load ended" footer when there
     * is at least one record. With 2 type items and 3 records the positions are header 0, title 1,
     * summaries 2 and 3, divider 4, records 5 to 7 and footer 8, for 9 rows.
     */
    private class RecordAdapter extends RecyclerView.Adapter {
        static final int TYPE_HEADER = 0;
        static final int TYPE_TITLE = 1;
        static final int TYPE_SUMMARY = 2;
        static final int TYPE_DIVIDER = 3;
        static final int TYPE_RECORD = 4;
        static final int TYPE_FOOTER = 5;

        @NonNull
        private FrameLayout createTitleView(ViewGroup parent) {
            // onMeasure pins the row to 31dp whatever its content measures. The bottom divider, 1
            // high with a top margin of 30, fills the last pixel row.
            FrameLayout title = new FrameLayout(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec,
                        int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(getMeasuredWidth(),
                            AndroidUtilities.dp(31));
                }
            };
            TextView titleType = new TextView(parent.getContext());
            titleType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleType.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleType.setText(LocaleController.getString("Type", R.string.Type));
            title.addView(titleType,
                    LayoutHelper
                            .createFrame(-2, -2, Gravity.CENTER_VERTICAL | Gravity.LEFT, 20, 0, 0, 0));

            TextView titleCount = new TextView(parent.getContext());
            titleCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleCount.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleCount.setText(LocaleController.getString("RedpacketCount", R.string.RedpacketCount));
            title.addView(titleCount, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            TextView titleValue = new TextView(parent.getContext());
            titleValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleValue.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleValue.setText(LocaleController.getString("Value", R.string.Value));
            title.addView(titleValue, LayoutHelper
                    .createFrame(-2, -2, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 20, 0));

            View divider = new View(parent.getContext());
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            title.addView(divider,
                    LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM, 0, 30, 0, 0));
            return title;
        }

        /**
         * Tab 0 maps to pagesSecondary, other tabs to pagesPrimary. The result is null until the
         * controller has loaded that tab, so every caller checks it.
         */
        private RedPacketMessageJson.Statistics getStatistics() {
            return tabIndex == 0 ? getRedPacketController().pagesSecondary
                    : getRedPacketController().pagesPrimary;
        }

        private void onHeaderClick(View view) {
            // Passing 1 makes the year wheel visible and preselects selectedYear.
            showYearPicker(1);
        }

        /**
         * Converts an adapter position to an index in getTypeItems. Example: typeStartPos 2 and
         * typeCount 2; position 3 maps to index 1. Positions outside the summary range, or past
         * the list's real size, give null.
         */
        public RedPacketMessageJson.Statistics.TypeItem getTypeItem(int position) {
            if (position >= typeStartPos && position <=
                    typeStartPos + typeCount - 1){
                int pos = position - typeStartPos;
                if(getStatistics() != null && getStatistics().getTypeItems() != null
                        && pos >= 0 && pos <= getStatistics().getTypeItems().size() - 1){
                    return getStatistics().getTypeItems().get(pos);
                }
            }

            return null;
        }

        /**
         * Same mapping for records: with recordStartPos 5, position 7 gives index 2. It returns
         * null outside the record range, including the footer position.
         */
        public RedPacketMessageJson.Statistics.RecordItem getRecordItem(int position) {
            if (position >= recordStartPos && position <=
                    recordStartPos + recordCount - 1){
                int pos = position - recordStartPos;
                if(getStatistics() != null && getStatistics().getRecords() != null &&
                        pos >= 0 && pos <= getStatistics().getRecords().size() - 1){
                    return getStatistics().getRecords().get(pos);
                }
            }

            return null;
        }

        @Override
        public int getItemCount() {
            // This method has side effects: it rewrites typeCount, typeStartPos, recordCount and
            // recordStartPos, which getItemViewType, the bind code, the scroll listener and
            // onRecordClick read. Both counts fall back to 0 when the pages or their lists are
            // null.
            typeCount = 0;
            recordCount = 0;
            if (tabIndex == 0){
                if (getRedPacketController().pagesSecondary != null){
                    if (getRedPacketController().pagesSecondary.getTypeItems() != null)
                        typeCount = getRedPacketController().pagesSecondary.getTypeItems().size();
                    if (getRedPacketController().pagesSecondary.getRecords() != null)
                        recordCount = getRedPacketController().pagesSecondary.getRecords().size();
                }
            } else {
                if (getRedPacketController().pagesPrimary != null){
                    if (getRedPacketController().pagesPrimary.getTypeItems() != null)
                        typeCount = getRedPacketController().pagesPrimary.getTypeItems().size();
                    if (getRedPacketController().pagesPrimary.getRecords() != null)
                        recordCount = getRedPacketController().pagesPrimary.getRecords().size();
                }
            }

            int count = 0;
            // The header and title rows are always present, so an empty or missing statistics
            // object still yields three rows: header, title and divider.
            count ++; //Header
            count ++; //Title
            if (typeCount > 0){
                // Summaries always start at 2, directly after the header and title;
                // getItemViewType relies on this by testing position < 2 + typeCount.
                typeStartPos = count;
                count += typeCount; //SummaryView
            }
            count ++; //Divider
            if (recordCount > 0){
                // recordStartPos is taken before the footer is counted, so records start right
                // after the divider. The footer is counted here but sits at the last position,
                // after all records.
                recordStartPos = count;
                count ++; //Footer
            }
            count += recordCount; //RecordView
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Calls getItemCount at the footer check, which also refreshes the shared counts. The
            // divider test comes first, so when there are no records the last row is the divider
            // and no footer is produced.
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == 1){
                return TYPE_TITLE;
            } else if (typeCount > 0 && position > 1 &&
                    position < 2 + typeCount){
                return TYPE_SUMMARY;
            } else if (position == 2 + typeCount){
                return TYPE_DIVIDER;
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_RECORD;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                int position) {
            switch (holder.getItemViewType()) {
                case TYPE_HEADER:
                    HeaderView headerView = ((HeaderView)holder.itemView);
                    // The header is only filled once a summary exists; before that it keeps the
                    // text from its constructor or from an earlier bind.
                    if (getStatistics() != null && getStatistics().getSummary() != null){
                        RedPacketMessageJson.Statistics.Summary summary = 
                                getStatistics().getSummary();

                        // The amount arrives in cents and centsToYuan converts it for display in
                        // the CNY mode.
                        headerView.setData(tabIndex,
                                displayMode,
                                selectedYear,
                                getRedPacketController().centsToYuan(summary.getAmount()),
                                "0",
                                summary.getReceivedCount(),
                                summary.getBestCount());
                    }
                    // Set on every bind, because the holder may be new or reused.
                    headerView.setYearClickListener(view -> onHeaderClick(view));
                    break;
                case TYPE_FOOTER:
                    break;

                case TYPE_SUMMARY:
                    WalletBalanceCell balanceCell = ((WalletBalanceCell)holder.itemView);
                    // Cells are recycled between positions, so reset clears any state from an
                    // earlier bind before the new values go in.
                    balanceCell.reset();
                    RedPacketMessageJson.Statistics.TypeItem typeItem = getTypeItem(position);
                    String amount = getRedPacketController().centsToYuan(typeItem.getAmount());
                    balanceCell.bind(displayMode,
                            typeItem.getName(),
                            typeItem.getCount(),
                            amount,
                            "0 USD");
                    break;

                case TYPE_DIVIDER:
                    break;

                case TYPE_RECORD:
                    RedPacketHistoryCell recordCell = ((RedPacketHistoryCell)holder.itemView);
                    recordCell.reset();
                    // The last record sits at getItemCount() - 2 because the footer takes the last
                    // position, so only that record hides its bottom divider. With 9 rows this is
                    // position 7.
                    if (position == getItemCount() - 2){
                        recordCell.setDividerVisible(false);
                    } else {
                        recordCell.setDividerVisible(true);
                    }
                    RedPacketMessageJson.Statistics.RecordItem recordItem = getRecordItem(position);
                    // Builds text such as the expired label, a space, then received/total with the
                    // count unit; for an expired packet with 3 of 5 taken it reads "<Expired>
                    // 3/5<unit>".
                    String statusText = recordItem.isExpired() ? LocaleController
                            .getString("Expired", R.string.Expired) + " " : "";
                    statusText += recordItem.getReceivedCount()
                            + "/" + recordItem.getTotalCount()
                            + LocaleController.getString("", R.string.CountUnit);
                    amount  = getRedPacketController().centsToYuan(recordItem.getTime());
                    // The timestamps are multiplied by 1000, so the cell gets milliseconds from
                    // values kept in seconds. The received tab shows when the packet was received,
                    // the sent tab when it was created; the last argument is true only when
                    // getBestLuck is exactly 1.
                    recordCell.bind(currentAccount,
                            tabIndex,
                            recordItem.getStatus(),
                            displayMode,
                            recordItem.getUserId(),
                            amount + " " + recordItem.getUnit(),
                            "0 USD",
                            statusText,
                            1000L * (tabIndex == 0 ? recordItem.getReceivedTime() : recordItem
                                    .getCreatedTime()),
                            recordItem.getBestLuck()==1);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // Rows built here carry no data; onBindViewHolder fills them, except the title,
            // divider and footer, which stay fixed.
            View view = null;
            switch (viewType) {
                case TYPE_HEADER:
                    view = new HeaderView(parent.getContext());
                    break;
                case TYPE_TITLE:
                    view = createTitleView(parent);
                    break;

                case TYPE_SUMMARY:
                    view = new WalletBalanceCell(parent.getContext(), currentAccount);
                    break;

                case TYPE_DIVIDER:
                    view = new View(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("key_global_divider"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            AndroidUtilities.dp(10)));
                    break;

                case TYPE_RECORD:
                    view = new RedPacketHistoryCell(parent.getContext());
                    break;

                case TYPE_FOOTER:
                    TextView txtView = new TextView(parent.getContext());
                    view = txtView;
                    txtView.setText(LocaleController.getString("LoadEnded", R.string.LoadEnded));
                    txtView.setPadding(AndroidUtilities.dp(7),
                            AndroidUtilities.dp(7),
                            AndroidUtilities.dp(7),
                            AndroidUtilities.dp(7));
                    txtView.setTextColor(Theme.getColor("key_global_hint_text_color"));
                    txtView.setGravity(Gravity.CENTER);
                    break;

                default:
                    view = new View(parent.getContext());
            }

            //noinspection ConstantConditions
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(lp);

            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Top block of the list. It is built once per holder from the current user's profile; setData
     * then switches the amount text and which count lines are visible.
     */
    private class HeaderView extends FrameLayout {
        private AvatarDrawable avatarDrawable;
        private BackupImageView avatarView;
        private TextView nameView;
        private TextView amountView;
        private final TextView hintView;
        private TextView cnyLabel;
        private TextView yearView;
        private TextView receivedCountView;
        private TextView bestCountView;
        private TextView sentCountView;
        private String usdUnit = " USD";
        private String cnyUnit = " CNY";

        public HeaderView(@NonNull Context context) {
            super(context);
            setBackground(Theme.cardBackgroundDrawable);
            setWillNotDraw(false);

            GradientDrawable gdString1 = new GradientDrawable();
            gdString1.setCornerRadius(AndroidUtilities.dp(13));
            gdString1.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));
            // The arrow's bounds are set before yearView uses it as its end compound drawable.
            Theme.arrowDrawable.setBounds(0, 0, AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            cnyLabel = new TextView(context);
            cnyLabel.setText("CNY");
            cnyLabel.setGravity(Gravity.CENTER);
            cnyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            cnyLabel.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            cnyLabel.setBackground(gdString1);
            cnyLabel.setCompoundDrawablePadding(AndroidUtilities.dp(3));
            cnyLabel.setTextColor(Theme.getColor("key_global_light_color"));
            addView(cnyLabel,
                    LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                            26, Gravity.LEFT | Gravity.TOP, 20, 28, 0, 0));

            GradientDrawable gdString2 = new GradientDrawable();
            gdString2.setCornerRadius(AndroidUtilities.dp(13));
            gdString2.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));
            yearView = new TextView(context);
            yearView.setGravity(Gravity.CENTER);
            yearView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // Placeholder text, replaced with the selected year on the first setData.
            yearView.setText("2019");
            yearView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            yearView.setBackground(gdString2);
            yearView.setCompoundDrawablesWithIntrinsicBounds(null, null, Theme.arrowDrawable, null);
            yearView.setTextColor(Theme.getColor("key_global_light_color"));
            yearView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
            addView(yearView,
                    LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                            26, Gravity.RIGHT | Gravity.TOP, 0, 28, 20, 0));

            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(getUserConfig().getCurrentUser());
            avatarView = new BackupImageView(context);
            avatarView.setRoundRadius(AndroidUtilities.dp(30));
            // Uses the small profile photo, falls back to the big one, and otherwise leaves avatar
            // null so only avatarDrawable (built from the same user) is shown.
            TLRPC.FileLocation avatar = null;
            if (getUserConfig().getCurrentUser().photo != null
                    && getUserConfig().getCurrentUser().photo.photo_small != null) {
                avatar = getUserConfig().getCurrentUser().photo.photo_small;
            } else {
                if (getUserConfig().getCurrentUser().photo != null
                        && getUserConfig().getCurrentUser().photo.photo_big != null) {
                    avatar = getUserConfig().getCurrentUser().photo.photo_big;
                }
            }
            avatarView.setImageWithThumb(avatar, "60_60", avatarDrawable);
            addView(avatarView,
                    LayoutHelper.createFrame(60, 60, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0, 0));

            nameView = new TextView(context);
            nameView.setMaxLines(1);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setText(UserObjectUtils.getDisplayNameWithUsername(getUserConfig()
                    .getCurrentUser()));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(nameView, LayoutHelper
                    .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, -2,
                            Gravity.CENTER_HORIZONTAL, 16, 90, 16, 0));

            amountView = new TextView(context);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            amountView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(amountView, LayoutHelper
                    .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, -2,
                            Gravity.CENTER_HORIZONTAL, AndroidUtilities.dp(20), 125,
                            AndroidUtilities.dp(20), 0));

            hintView = new TextView(context);
            hintView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(hintView, LayoutHelper
                    .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, -2,
                            Gravity.CENTER_HORIZONTAL, AndroidUtilities.dp(20), 185,
                            AndroidUtilities.dp(20), 0));
            hintView.setVisibility(View.GONE);

            // The received and best counts sit left and right on one line for tab 0, while
            // sentCountView sits centred on the same line for the other tab. setData shows one set
            // and hides the other, so they never overlap.
            receivedCountView = new TextView(context);
            receivedCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            receivedCountView.setGravity(Gravity.CENTER);
            receivedCountView.setVisibility(View.GONE);
            receivedCountView.setLineSpacing(AndroidUtilities.dp(3), 1.0f);
            receivedCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(receivedCountView,
                    LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                            Gravity.TOP | Gravity.LEFT, 20, 235, 0, 0));

            bestCountView = new TextView(context);
            bestCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            bestCountView.setGravity(Gravity.CENTER);
            bestCountView.setVisibility(View.GONE);
            bestCountView.setLineSpacing(AndroidUtilities.dp(3), 1.0f);
            bestCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(bestCountView,
                    LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                            Gravity.TOP | Gravity.RIGHT, 0, 235, 20, 0));

            sentCountView = new TextView(context);
            sentCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            sentCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            sentCountView.setVisibility(View.GONE);
            addView(sentCountView, LayoutHelper
                    .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, -2,
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, 20, 235, 20, 0));

            View divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            addView(divider, LayoutHelper
                    .createFrame(-1, 1, Gravity.BOTTOM, 0, 288, 0, 0));

        }

        public void setYearClickListener(OnClickListener dateListener) {
            yearView.setOnClickListener(dateListener);
        }

        /**
         * totalCount is the received count on tab 0 and the sent count otherwise; bestCount is
         * only shown on tab 0. otherAmount is used only when displayMode is not 1.
         */
        public void setData(int tabIndex,
                int displayMode,
                int year,
                String amount,
                String otherAmount,
                int totalCount,
                int bestCount) {
            cnyLabel.setText("CNY");
            yearView.setText(String.valueOf(year));
            // The number is set at 40dp and the unit at 20dp. Example: amount "12.50" becomes
            // "12.50 CNY" with " CNY" at the smaller size. AbsoluteSizeSpan with an int takes
            // pixels, which is why dp() converts the sizes first.
            if (displayMode == 1){
                SpannableStringBuilder span = new SpannableStringBuilder(amount);
                span.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)),
                        0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int spanIndex = span.length();
                span.append(cnyUnit);
                span.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)),
                        spanIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountView.setText(span);
            } else {
                SpannableStringBuilder span = new SpannableStringBuilder(otherAmount);
                span.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)),
                        0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int spanIndex = span.length();
                span.append(usdUnit);
                span.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)),
                        spanIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountView.setText(span);
            }

            if(tabIndex == 0) {
                sentCountView.setVisibility(View.GONE);
                receivedCountView.setVisibility(View.VISIBLE);
                bestCountView.setVisibility(View.VISIBLE);
                receivedCountView.setText(String.format(LocaleController.getString
                        ("ReceivedRedpacketCount", R.string.ReceivedRedpacketCount), totalCount));
                bestCountView.setText(String.format(
                        LocaleController.getString("BestRedpacketCount", R.string
                                .BestRedpacketCount), bestCount));
            } else  {
                receivedCountView.setVisibility(View.GONE);
                bestCountView.setVisibility(View.GONE);
                sentCountView.setVisibility(View.VISIBLE);
                sentCountView.setText(String.format(LocaleController
                                .getString("SendCount", R.string.SendCount),
                        totalCount));
            }
        }
    }

    /**
     * Redraws at once from whatever the controller holds for the new tab, then requests a first
     * page only when that tab has no statistics, summary or record list yet. A tab already loaded
     * is shown from its cached pages without a new request.
     */
    private void refreshData() {
        if (adapter != null) adapter.notifyDataSetChanged();

        if (tabIndex == 0){
            if (getRedPacketController().pagesSecondary == null || getRedPacketController().pagesSecondary.getSummary() == null||
                    getRedPacketController().pagesSecondary.getRecords() == null)
                loadRecords(0);
        } else {
            if (getRedPacketController().pagesPrimary == null || getRedPacketController().pagesPrimary.getSummary() == null||
                    getRedPacketController().pagesPrimary.getRecords() == null)
                loadRecords(0);
        }
    }

    private void buildYearPicker(Context context) {
        // Not cancelable by back or an outside touch, so the Done button, which calls
        // onYearPickerDone, is how it closes.
        yearDialog = new AlertDialog3.BottomSheetBuilder(context).create();
        ViewGroup yearCustomView = new FrameLayout(context);
        yearDialog.setCustomView(yearCustomView);
        yearDialog.setCancelable(false);
        yearDialog.setCanceledOnTouchOutside(false);
        FrameLayout doneBar = new FrameLayout(context);
        doneBar.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        yearCustomView.addView(doneBar,
                LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 40,
                        Gravity.TOP));
        TextView yearTextView = new TextView(context);
        yearTextView.setText(LocaleController.getString("Done", R.string.Done));
        yearTextView.setTextColor(Theme.getColor("key_global_light_color"));
        yearTextView.setGravity(Gravity.CENTER);
        yearTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        yearTextView.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        doneBar.addView(yearTextView,
                LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 39,
                        Gravity.RIGHT));
        View view = new View(context);
        view.setBackgroundColor(Theme.getColor("key_global_divider"));
        doneBar.addView(view,
                LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 1.0f,
                        Gravity.TOP, 0.0f,
                        39.0f, 0.0f, 0.0f));
        yearWheel = new WheelView(context);
        // Hidden until showYearPicker(1) shows it. onYearPickerDone only reads the wheel while it
        // is visible.
        yearWheel.setVisibility(View.GONE);
        yearCustomView.addView(yearWheel,
                LayoutHelper
                        .createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 150.0f,
                                Gravity.TOP, 0.0f,
                                40.0f, 0.0f, 0.0f));
        // Three rows are visible, so the chosen year sits between its neighbours.
        yearWheel.setVisibleItems(3);
        // Wheel items are the years from 2019 up to the current one
        yearWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                // Calendar field 1 is Calendar.YEAR, so the list runs from 2019 to the current
                // year inclusive; in 2019 this would be a single item.
                return (Calendar.getInstance().get(1) - 2019) + 1;
            }

            @Override
            public View getItem(int index, View itemView1, ViewGroup arg2) {
                TextView textView;
                textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                textView.setTextColor(Theme.getColor("key_global_general_text_color"));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7));
                // Item n shows 2019 + n, the inverse of the year-to-index mapping in
                // showYearPicker and onYearPickerDone.
                textView.setText(index + 2019 + "");
                return textView;
            }
        });

        yearTextView.setOnClickListener(v -> onYearPickerDone(v));
    }

    private void onYearPickerDone(View view) {
        yearDialog.dismiss();
        // When the dialog was opened with the wheel hidden, Done only closes it and the year stays
        // the same.
        if (yearWheel.getVisibility() == View.VISIBLE) {
            int year = 2019 + yearWheel.getCurrentItem();
            // Reloads only on a real change. The fetch uses tabIndex, so only the current tab is
            // loaded for the new year. The other tab's cache is dropped so it reloads when shown.
            if (year != selectedYear){
                selectedYear = year;
                if (tabIndex == 0) getRedPacketController().pagesPrimary = null;
                else getRedPacketController().pagesSecondary = null;
                loadRecords(0);
            }
        }
    }


    private void onTabSelected(DialogInterface di, int i) {
        // Indexes of 2 and above are the Cancel entry and are ignored; choosing the tab already
        // shown does nothing, so it does not cause an extra reload.
        if (i < 2 && i != tabIndex) {
            tabIndex = i;
            refreshData();
        }
    }

    private void onRecordClick(View view, int i) {
        // The lower bound skips the header, title, summary and divider rows, and the upper bound
        // skips the footer. getRecordItem can still return null, for example when the counts have
        // changed since the click.
        if ( i >= recordStartPos && i < adapter.getItemCount() - 1) {
            RedPacketMessageJson.Statistics.RecordItem recordItem = adapter.getRecordItem(i);
            if (recordItem == null) {
                return;
            }
            RedPacketDetailFragment fragment = new RedPacketDetailFragment();
            Bundle args = new Bundle();
            // The detail screen gets the record's id under "data" and hasHistory set to false.
            args.putLong("data", recordItem.getId());
            args.putBoolean("hasHistory", false);
            fragment.setArguments(args);
            presentFragment(fragment);
        }
    }

    /**
     * position is the offset into the tab's record list: 0 starts a fresh load and shows the
     * spinner, while later pages load without it. The fetch always uses the current tabIndex and
     * selectedYear.
     */
    private void loadRecords(int position){
        // Returns while a request for this tab is still running, so only one request per tab is
        // pending at a time.
        if (getRedPacketController().requestingFlags[tabIndex] == true) return;
        if (loadingView != null && position == 0)
            loadingView.setVisibility(View.VISIBLE);
        getRedPacketController().loadHistory(position, selectedYear, tabIndex);
    }

    /**
     * 0 opens the dialog with the wheel hidden; 1 shows the wheel positioned on selectedYear. Any
     * other value opens the dialog with the wheel's visibility unchanged.
     */
    private void showYearPicker(int i) {
        if (i == 0) {
            yearWheel.setVisibility(View.GONE);
        } else if (i == 1) {
            yearWheel.setVisibility(View.VISIBLE);
            // The index is selectedYear - 2019, so 2019 maps to item 0. Years before 2019 are
            // clamped to the first item rather than giving a negative index.
            int yearIndex = selectedYear - 2019;
            if (yearIndex < 0) yearIndex = 0;
            yearWheel.setCurrentItem(yearIndex);
        }

        yearDialog.show();
    }

}
