/*
 * Shows the current user's red packet history for one year as a scrolling list, with a switch
 * between the received and sent sides, a year picker and a choice of which amount is shown first.
 * Data comes from the red packet controller: loadRedpackets asks it for a page, and the
 * redpacketHistoryLoaded notification tells this fragment to hide the spinner and redraw. The list
 * adapter reads the controller's receivedHistory or sentHistory according to currencyIndex and
 * rebuilds its row layout on every getItemCount call. One bottom-sheet dialog holds two wheels,
 * and only one of them is visible at a time, chosen by switchPickerMode. The Done handler reads
 * that visibility to decide whether it changes displayMode or selectedYear.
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
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.RedPacketHistoryCell;
import org.welnovel.ui.Cells.WalletBalanceCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.ptactivities.RedPacketDetailActivity;
import org.welnovel.ui.MessageTextHelper;
import org.welnovel.ui.redpacket.jsondata.HistoryData;

public class RedpacketHistoryFragment2 extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private RedpacketHistoryAdapter adapter;
    private WheelView yearWheel;
    private WheelView currencyWheel;
    private AlertDialog3 typeDialog;
    private AlertDialog3 datePickerDialog;
    private LoadingView loadingView;
    private ActionBarMenu actionMenu;

    /**
     * Row layout cache written by getItemCount and read by getItemViewType, the item getters,
     * onItemClick and the scroll listener, so these values are only current after the adapter has
     * counted the rows.
     */
    private int summaryCount = 0;
    private int summaryStart = 0;
    private int historyCount = 0;
    private int historyStart = 0;

    private final int displayModeDefault = 1;

    /**
     * The third label sits at index 2, which onTypeSelected treats as a dismissal rather than a
     * side.
     */
    private String[] typeLabels = new String[]{
            LocaleController.getString("ReceivedRedpacket", R.string.ReceivedRedpacket),
            LocaleController.getString("SentRedpacket", R.string.SentRedpacket),
            LocaleController.getString("Cancel", R.string.Cancel)
    };
    private String[] currencyLabels = new String[]{
            LocaleController.getString("USD", R.string.USD),
            LocaleController.getString("DIGICCY", R.string.DIGICCY)
    };
    /**
     * Serves both as the currency wheel's item text and as the label on the summary's display-mode
     * chip, so displayMode must stay within its two indexes.
     */
    private String[] currencyCodes = new String[]{"USD", "DIGICCY"};
    /**
     * Picks which history the controller data comes from: 0 is the received side and 1 the sent
     * side, and it also indexes isLoading, noMoreData and loadedYear.
     */
    private int currencyIndex = 0;
    /**
     * 1 puts the coin amount first with the USD value beneath it, and any other value swaps the
     * two; it is set from the currency wheel position.
     */
    private int displayMode = 1;

    /**
     * Redraws with whatever is cached for the selected side. It only requests the first page when
     * that side has no summary or no records yet, or was last requested for another year, so
     * switching back to a side that is already loaded for this year sends no request.
     */
    private void refreshOrLoad() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Each side keeps its own cached history and its own loaded year, so the check is made per
        // side.
        if (currencyIndex == 0) {
            if (getRedpacketController().receivedHistory == null || getRedpacketController().receivedHistory.getSummary() == null
                    || getRedpacketController().receivedHistory.getRecords() == null || loadedYear[currencyIndex] != selectedYear) {
                loadRedpackets(0);
            }
        } else {
            if (getRedpacketController().sentHistory == null || getRedpacketController().sentHistory.getSummary() == null
                    || getRedpacketController().sentHistory.getRecords() == null || loadedYear[currencyIndex] != selectedYear) {
                loadRedpackets(0);
            }
        }
    }

    private void createDatePicker(Context context) {
        // Both wheels share this one dialog, and switchPickerMode chooses which of them is shown
        // before the dialog opens.
        datePickerDialog = new AlertDialog3.BottomSheetBuilder(context).create();
        FrameLayout container = new FrameLayout(context);
        datePickerDialog.setCustomView(container);
        // With cancel by back and by outside touch both turned off, the Done button is the way the
        // sheet is closed.
        datePickerDialog.setCancelable(false);
        datePickerDialog.setCanceledOnTouchOutside(false);

        FrameLayout titleView = new FrameLayout(context);
        titleView.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        container.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP));

        TextView confirmButton = new TextView(context);
        confirmButton.setText(LocaleController.getString("Done", R.string.Done));
        confirmButton.setTextColor(Theme.getColor("key_global_light_color"));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        titleView.addView(confirmButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 39, Gravity.RIGHT));

        View divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_divider"));
        // The 1dp line placed 39dp down sits along the bottom edge of the 40dp title bar, right
        // under the 39dp-tall Done button.
        titleView.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1.0f, Gravity.TOP, 0.0f, 39.0f, 0.0f, 0.0f));

        currencyWheel = new WheelView(context);
        currencyWheel.setVisibility(View.GONE);
        // Both wheels are placed at the same spot 40dp down, below the title bar, and stay stacked
        // there; visibility decides which of them the user sees.
        container.addView(currencyWheel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 150f, Gravity.TOP, 0, 40, 0, 0));
        currencyWheel.setVisibleItems(3);
        currencyWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                return currencyCodes.length;
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                TextView tv = new TextView(context);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(Theme.getColor("key_global_general_text_color"));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7));
                // Each entry shows the code followed by its localized label.
                MessageTextHelper.appendAndSet(new StringBuilder().append(currencyCodes[index]), currencyLabels[index], tv);
                return tv;
            }
        });

        yearWheel = new WheelView(context);
        yearWheel.setVisibility(View.GONE);
        container.addView(yearWheel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 150f, Gravity.TOP, 0, 40, 0, 0));
        yearWheel.setVisibleItems(3);
        yearWheel.setViewAdapter(new AbstractWheelAdapter() {
            // years from 2019 up to the current one
            @Override
            public int getItemsCount() {
                Calendar calendar = Calendar.getInstance();
                // Counting both ends, a calendar year two after 2019 gives 3 items, with index 0
                // for 2019.
                return calendar.get(Calendar.YEAR) - 2019 + 1;
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(Theme.getColor("key_global_general_text_color"));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7));
                // Index maps back to the year by adding 2019, which is the same offset
                // onDatePickerDone subtracts and switchPickerMode adds back.
                tv.setText(String.valueOf(2019 + index));
                return tv;
            }
        });

        confirmButton.setOnClickListener(this::onDatePickerDone);
    }

    /**
     * Closes the sheet, then applies whichever wheel is visible. A display mode change only
     * redraws, since the cached data already holds both amounts; a year change requests page one
     * for the current side.
     */
    private void onDatePickerDone(View v) {
        datePickerDialog.dismiss();
        if (currencyWheel.getVisibility() == View.VISIBLE) {
            int currencyItem = currencyWheel.getCurrentItem();
            displayMode = currencyItem;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (yearWheel.getVisibility() == View.VISIBLE) {
            int year = yearWheel.getCurrentItem() + 2019;
            // Choosing the year already shown sends no request.
            if (year != selectedYear) {
                selectedYear = year;
                loadRedpackets(0);
            }
        }
    }

    /**
     * Called with the chosen item index of the type dialog.
     */
    private void onTypeSelected(DialogInterface dIntf, int which) {
        if (which >= 2) {
            return;
        }
        // Choosing the side already shown does nothing, so no redraw or request happens.
        if (which == currencyIndex) {
            return;
        }
        currencyIndex = which;
        refreshOrLoad();
    }

    /**
     * Opens the detail screen for a tapped record row. Positions before historyStart (summary,
     * header, type rows, divider) and the last position, which is the footer, are ignored.
     */
    private void onItemClick(View view, int position) {
        if (position < historyStart || position >= adapter.getItemCount() - 1) {
            return;
        }
        HistoryData.RecordItem data = adapter.getHistoryItem(position);
        if (data == null) {
            return;
        }
        // The record's rpmid goes to the detail screen under "data", and hasHistory is false.
        BaseFragment fragment = new RedPacketDetailActivity();
        Bundle bundle = new Bundle();
        bundle.putString("data", data.getRpmid());
        bundle.putBoolean("hasHistory", false);
        fragment.setArguments(bundle);
        presentFragment(fragment);
    }

    /**
     * Builds a flat list from the history of the selected side: the summary card, a column header,
     * one row per type, a 10dp divider, then the record rows and a closing footer.
     */
    private class RedpacketHistoryAdapter extends RecyclerView.Adapter {

        final static int TYPE_SUMMARY = 0;
        final static int TYPE_TABLE_HEADER = 1;
        final static int TYPE_SUMMARY_ROW = 2;
        final static int TYPE_DIVIDER = 3;
        final static int TYPE_HISTORY_ROW = 4;
        final static int TYPE_FOOTER = 5;

        /**
         * Reads the controller live on each call, so after a side switch or a reload every row and
         * the scroll listener see the new data with no copy kept here.
         */
        private HistoryData currentData() {
            return currencyIndex == 0
                    ? getRedpacketController().receivedHistory
                    : getRedpacketController().sentHistory;
        }

        @NonNull
        private FrameLayout createTableHeader(ViewGroup parent) {
            // Forces a 31dp height whatever the children measure, so the 1dp divider placed 30dp
            // down becomes the bottom line.
            FrameLayout header = new FrameLayout(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(31));
                }
            };
            TextView titleType = new TextView(parent.getContext());
            titleType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleType.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleType.setText(LocaleController.getString("Type", R.string.Type));
            header.addView(titleType, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    20, 0, 0, 0));
            TextView titleCount = new TextView(parent.getContext());
            titleCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleCount.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleCount.setText(LocaleController.getString("RedpacketCount", R.string.RedpacketCount));
            header.addView(titleCount, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            TextView titleValue = new TextView(parent.getContext());
            titleValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleValue.setTextColor(Theme.getColor("key_global_general_text_color"));
            titleValue.setText(LocaleController.getString("Value", R.string.Value));
            header.addView(titleValue, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                    0, 0, 20, 0));
            View divider = new View(parent.getContext());
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            header.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f, Gravity.BOTTOM, 0, 30, 0, 0));
            return header;
        }

        /**
         * Tapping the display-mode chip opens the sheet with the currency wheel.
         */
        private void onSummaryClick(View v) {
            switchPickerMode(0);
        }

        /**
         * Tapping the year chip opens the sheet with the year wheel.
         */
        private void onHistoryClick(View v) {
            switchPickerMode(1);
        }

        /**
         * Maps a list position to a type entry. It first checks the position against the cached
         * row range, then checks the index against the live list, and returns null if either check
         * fails, for example when the list has shrunk since the last count.
         */
        public HistoryData.TypeItem getSummaryItem(int position) {
            if (position < summaryStart || position > (summaryStart + summaryCount - 1)) {
                return null;
            }
            final int index = position - summaryStart;
            final HistoryData data = currentData();
            if (data == null || data.getTypes() == null || index < 0 || index > (data.getTypes().size() - 1)) {
                return null;
            }
            return data.getTypes().get(index);
        }

        /**
         * Same two-step lookup for record rows: with historyStart 6 and 10 records, positions 6 to
         * 15 give records 0 to 9, and anything else gives null.
         */
        public HistoryData.RecordItem getHistoryItem(int position) {
            if (position < historyStart || position > (historyStart + historyCount - 1)) {
                return null;
            }
            final int index = position - historyStart;
            final HistoryData data = currentData();
            if (data == null || data.getRecords() == null || index < 0 || index > (data.getRecords().size() - 1)) {
                return null;
            }
            return data.getRecords().get(index);
        }


        /**
         * Recomputes the layout fields each call. Example with 3 types and 10 records:
         * summaryStart 2, result 2+3+1 = 6, historyStart 6, plus 1 for the footer and 10 records
         * gives 17, so 0 is the summary, 1 the header, 2 to 4 the type rows, 5 the divider, 6 to
         * 15 the records and 16 the footer.
         */
        @Override
        public int getItemCount() {
            // Reset first so that a missing history or a missing list counts as zero rows.
            summaryCount = 0;
            historyCount = 0;
            if (currencyIndex == 0) {
                if (getRedpacketController().receivedHistory != null) {
                    if (getRedpacketController().receivedHistory.getTypes() != null) {
                        summaryCount = getRedpacketController().receivedHistory.getTypes().size();
                    }
                    if (getRedpacketController().receivedHistory.getRecords() != null) {
                        historyCount = getRedpacketController().receivedHistory.getRecords().size();
                    }
                }
            } else {
                if (getRedpacketController().sentHistory != null) {
                    if (getRedpacketController().sentHistory.getTypes() != null) {
                        summaryCount = getRedpacketController().sentHistory.getTypes().size();
                    }
                    if (getRedpacketController().sentHistory.getRecords() != null) {
                        historyCount = getRedpacketController().sentHistory.getRecords().size();
                    }
                }
            }
            if (summaryCount > 0) {
                summaryStart = 2;
            }
            // summary, table header, type rows and divider always come first
            int result = 2 + summaryCount + 1;
            // The footer and a new historyStart are only added when there are records; with no
            // records the list ends at the divider.
            if (historyCount > 0) {
                historyStart = result;
                // footer row
                result += 1;
            }
            result += historyCount;
            return result;
        }

        /**
         * Checked in order: the fixed first two rows, then the type rows and divider, whose
         * positions follow from summaryCount, then the last position as footer, and anything else
         * as a record row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_SUMMARY;
            }
            if (position == 1) {
                return TYPE_TABLE_HEADER;
            }
            if (summaryCount > 0 && position > 1 && position < (summaryCount + 2)) {
                return TYPE_SUMMARY_ROW;
            }
            if (position == (summaryCount + 2)) {
                return TYPE_DIVIDER;
            }
            // Calls getItemCount again, which also refreshes the cached counts before a record row
            // is chosen.
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_HISTORY_ROW;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                // The summary card is bound only when a summary exists, but its chip listeners are
                // attached every time.
                case TYPE_SUMMARY: {
                    RedpacketSummaryView view = (RedpacketSummaryView) holder.itemView;
                    final HistoryData data = currentData();
                    if (data != null && data.getSummary() != null) {
                        HistoryData.SummaryItem summary = data.getSummary();
                        view.bind(currencyIndex, displayMode, selectedYear, summary.getBtc(), summary.getUsd(),
                                summary.getCount(), summary.getBestluck());
                    }
                    view.setClickListeners(this::onSummaryClick, this::onHistoryClick);
                }
                break;
                case TYPE_SUMMARY_ROW: {
                    WalletBalanceCell view = (WalletBalanceCell) holder.itemView;
                    HistoryData.TypeItem item = getSummaryItem(position);
                    view.bind(displayMode, item.getCoin(), item.getCount(), item.getAmount(), item.getUsd() + " USD");
                }
                break;
                case TYPE_HISTORY_ROW: {
                    RedPacketHistoryCell view = (RedPacketHistoryCell) holder.itemView;
                    // The divider is hidden when the row is the last one in the list.
                    if (position == (getItemCount() - 1)) {
                        view.setDividerVisible(false);
                    } else {
                        view.setDividerVisible(true);
                    }
                    HistoryData.RecordItem item = getHistoryItem(position);
                    // Reads as an optional expired label, then opened/total, then the localized
                    // unit, for example 3 of 5 opened gives "3/5" followed by the unit.
                    String countText = (item.expired() ? (LocaleController.getString("Expired", R.string.Expired) + " ") : "")
                            + item.getOpened() + "/" + item.getCount() + LocaleController.getString("", R.string.CountUnit);
                    view.bind(currentAccount, currencyIndex, item.getRpm_type(), displayMode,
                            item.getUid(),
                            item.getAmount() + " " + item.getCoin_type(),
                            item.getUsd() + " USD",
                            countText,
                            (currencyIndex == 0 ? item.getTime() : item.getSend_time()) * 1000L,
                            item.getIsbestluck() == 1);
                }
                break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case TYPE_SUMMARY: {
                    view = new RedpacketSummaryView(parent.getContext());
                }
                break;
                case TYPE_TABLE_HEADER: {
                    view = createTableHeader(parent);
                }
                break;
                case TYPE_DIVIDER: {
                    view = new View(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("key_global_divider"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(10)));
                }
                break;
                case TYPE_SUMMARY_ROW: {
                    view = new WalletBalanceCell(parent.getContext(), currentAccount);
                }
                break;
                case TYPE_HISTORY_ROW: {
                    view = new RedPacketHistoryCell(parent.getContext());
                }
                break;
                case TYPE_FOOTER: {
                    TextView textView = new TextView(parent.getContext());
                    textView.setText(LocaleController.getString("LoadEnded", R.string.LoadEnded));
                    textView.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7));
                    textView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                    textView.setGravity(Gravity.CENTER);
                    view = textView;
                }
                break;
                default:
                    view = new View(parent.getContext());
                    break;
            }
            // Each row is forced to full width. A new RecyclerView.LayoutParams (-1, -2) means
            // match parent by wrap content; the divider's own 10dp height survives because only
            // width is changed when params already exist.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(-1, -2);
            } else {
                params.width = -1;
            }
            view.setLayoutParams(params);

            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Registers for the load notification before the first request, so the reply for the current
     * year cannot be missed. If loadingView does not exist yet, no spinner is shown for this
     * request.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.redpacketHistoryLoaded);
        Calendar c = Calendar.getInstance();
        selectedYear = c.get(Calendar.YEAR);
        loadRedpackets(0);
        return true;
    }

    /**
     * The observer is removed first, then the controller is reset.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.redpacketHistoryLoaded);
        getRedpacketController().reset();
    }

    /**
     * Requests one page of the current side for selectedYear, where offset 0 means the first page.
     * The spinner is only shown for a first page. loadedYear is written only when a request is
     * actually sent, so if a request for this side is already in flight, didReceivedNotification
     * sees the year mismatch when it ends and asks again.
     */
    private void loadRedpackets(int offset) {
        if (getRedpacketController().isLoading[currencyIndex]) {
            return;
        }
        if (loadingView != null && offset == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadedYear[currencyIndex] = selectedYear;
        getRedpacketController().loadHistory(selectedYear, currencyIndex, offset);
    }

    /**
     * Set to the calendar year in onFragmentCreate and changed by the year wheel.
     */
    private int selectedYear;
    // The year last requested for each side, indexed like currencyIndex.
    private final int[] loadedYear = new int[2];

    /**
     * The card at the top of the list. It shows the current user's avatar and name, the year's
     * total in both units, and count lines that depend on the side shown; it also holds the two
     * chips that open the picker.
     */
    private class RedpacketSummaryView extends FrameLayout {

        private TextView displayModeView;
        private TextView yearView;
        private AvatarDrawable avatarDrawable;
        private BackupImageView avatarView;
        private TextView nameView;
        private TextView amountView;
        private final TextView legalAmountView;
        private TextView receivedCountView;
        private TextView bestLuckView;
        private TextView sendCountView;

        private String coinSuffix = " BTC";
        private String legalSuffix = " USD";

        public RedpacketSummaryView(@NonNull Context context) {
            super(context);
            setBackground(Theme.cardBackgroundDrawable);
            setWillNotDraw(false);

            final GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(AndroidUtilities.dp(13));
            border.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));
            // The theme's shared arrow drawable is given 12dp bounds and then reused as the right
            // drawable of both chips.
            Theme.arrowDrawable.setBounds(0, 0, AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            displayModeView = new TextView(context);
            displayModeView.setText(LocaleController.getString("RedpacketCurrencyModeDIGICCY", R.string.RedpacketDisplayModeDIGICCY));
            displayModeView.setGravity(Gravity.CENTER);
            displayModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            displayModeView.setPadding(AndroidUtilities.dp(12),
                    0, AndroidUtilities.dp(12), 0);
            displayModeView.setBackground(border);
            displayModeView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
            displayModeView.setCompoundDrawablesWithIntrinsicBounds(null, null, Theme.arrowDrawable, null);
            displayModeView.setTextColor(Theme.getColor("key_global_light_color"));
            addView(displayModeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 26f,
                    Gravity.LEFT | Gravity.TOP, 20, 28, 0, 0));

            final GradientDrawable border2 = new GradientDrawable();
            border2.setCornerRadius(AndroidUtilities.dp(13));
            border2.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_global_light_color"));
            yearView = new TextView(context);
            yearView.setGravity(Gravity.CENTER);
            yearView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            yearView.setText("2019");
            yearView.setPadding(AndroidUtilities.dp(12),
                    0, AndroidUtilities.dp(12), 0);
            yearView.setBackground(border2);
            yearView.setCompoundDrawablesWithIntrinsicBounds(null, null, Theme.arrowDrawable, null);
            yearView.setTextColor(Theme.getColor("key_global_light_color"));
            yearView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
            addView(yearView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 26f,
                    Gravity.RIGHT | Gravity.TOP, 0, 28, 20, 0));

            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(getUserConfig().getCurrentUser());
            avatarView = new BackupImageView(context);
            avatarView.setRoundRadius(AndroidUtilities.dp(30));
            TLRPC.FileLocation photoSmall = null;
            // Prefers the small profile photo and uses the big one when the small one is missing;
            // with no photo at all, null is passed along with the avatar drawable.
            if (getUserConfig().getCurrentUser().photo != null) {
                photoSmall = getUserConfig().getCurrentUser().photo.photo_small;
                if (photoSmall == null) {
                    photoSmall = getUserConfig().getCurrentUser().photo.photo_big;
                }
            }
            String filter = "60_60";
            avatarView.setImageWithThumb((TLRPC.FileLocation) photoSmall, filter, avatarDrawable);
            addView(avatarView, LayoutHelper.createFrame(60, 60f, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 15, 0, 0));

            nameView = new TextView(context);
            nameView.setMaxLines(1);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setText(UserObjectUtils.getDisplayNameWithUsername(getUserConfig().getCurrentUser()));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.CENTER_HORIZONTAL, 16, 90, 16, 0));

            amountView = new TextView(context);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            amountView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(amountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.CENTER_HORIZONTAL,
                    AndroidUtilities.dp(20), 125, AndroidUtilities.dp(20), 0));

            legalAmountView = new TextView(context);
            legalAmountView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(legalAmountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.CENTER_HORIZONTAL,
                    AndroidUtilities.dp(20), 185, AndroidUtilities.dp(20), 0));


            // The received count, best-luck and send count lines start hidden, and bind shows
            // either the first two or the last one depending on the side.
            receivedCountView = new TextView(context);
            receivedCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            receivedCountView.setGravity(Gravity.CENTER);
            receivedCountView.setVisibility(GONE);
            receivedCountView.setLineSpacing(AndroidUtilities.dp(3), 1.0f);
            receivedCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(receivedCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.TOP | Gravity.LEFT,
                    20, 235, 0, 0));

            bestLuckView = new TextView(context);
            bestLuckView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            bestLuckView.setGravity(Gravity.CENTER);
            bestLuckView.setVisibility(GONE);
            bestLuckView.setLineSpacing(AndroidUtilities.dp(3), 1.0f);
            bestLuckView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(bestLuckView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.TOP | Gravity.RIGHT,
                    0, 235, 20, 0));

            sendCountView = new TextView(context);
            sendCountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
            sendCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            sendCountView.setVisibility(GONE);
            addView(sendCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    20, 235, 20, 0));

            View divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
            addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f,
                    Gravity.BOTTOM, 0, 288, 0, 0));
        }

        public void setClickListeners(OnClickListener displayModeListener, OnClickListener dateListener) {
            displayModeView.setOnClickListener(displayModeListener);
            yearView.setOnClickListener(dateListener);
        }

        /**
         * Puts the main amount in 40dp with its unit suffix in 20dp, and the other amount beneath
         * it prefixed with "≈". For example, with digiccy "0.5" and legal "30" in mode 1, it shows
         * "0.5 BTC" large and "≈30 USD" below. The chip label is read from the fragment's
         * displayMode field, not the parameter.
         */
        public void bind(int currencyMode, int displayMode, int year,
                         String digiccy, String legal, int count, int bestluck) {
            displayModeView.setText(currencyCodes[RedpacketHistoryFragment2.this.displayMode]);
            yearView.setText(String.valueOf(year));
            if (displayMode == 1) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(digiccy);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int prevLen = ssb.length();
                ssb.append(coinSuffix);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)), prevLen, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountView.setText(ssb);
                MessageTextHelper.appendAndSet(new StringBuilder("≈" + legal), legalSuffix, legalAmountView);
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder(legal);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(40)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int prevLen = ssb.length();
                ssb.append(legalSuffix);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtilities.dp(20)), prevLen, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountView.setText(ssb);
                MessageTextHelper.appendAndSet(new StringBuilder("≈" + digiccy), coinSuffix, legalAmountView);
            }

            // Side 0 shows the received count and best-luck count; side 1 shows only the send
            // count.
            if (currencyMode == 0) {
                sendCountView.setVisibility(GONE);
                receivedCountView.setVisibility(VISIBLE);
                bestLuckView.setVisibility(VISIBLE);
                receivedCountView.setText(String.format(LocaleController.getString("ReceivedRedpacketCount", R.string.ReceivedRedpacketCount), count));
                bestLuckView.setText(String.format(LocaleController.getString("BestRedpacketCount", R.string.BestRedpacketCount), bestluck));
            } else {
                receivedCountView.setVisibility(GONE);
                bestLuckView.setVisibility(GONE);
                sendCountView.setVisibility(VISIBLE);
                sendCountView.setText(String.format(LocaleController.getString("SendCount", R.string.SendCount), count));
            }
        }
    }

    /**
     * Builds the action bar, the list, both dialogs and the loading overlay. The overlay is added
     * after the list so it is drawn on top of it.
     */
    @Override
    public View createView(Context context) {
        actionBar = createActionBar(context);
        actionBar.setTitle(LocaleController.getString("RedpacketHistory", R.string.RedpacketHistory));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionMenu = actionBar.createMenu();
        actionMenu.addItem(1, R.drawable.btn_more);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; 1 is the menu item added above, which opens the
                // received/sent chooser.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    showDialog(typeDialog);
                }
            }
        });

        fragmentView = new FrameLayout(context);
        listView = new RecyclerListView(context, null, null);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        adapter = new RedpacketHistoryAdapter();
        listView.setAdapter(adapter);
        ((FrameLayout) fragmentView).addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        AlertDialog3.BottomSheetBuilder typeDialogBuilder = new AlertDialog3.BottomSheetBuilder(context);
        // Built here rather than earlier because the dialogs need the view context; the menu click
        // only uses typeDialog after this has run.
        typeDialogBuilder.setItems(1, typeLabels, this::onTypeSelected);
        typeDialog = typeDialogBuilder.create();
        createDatePicker(context);

        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);
        ((FrameLayout) fragmentView).addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging stops when the current side has no data yet or the controller has flagged
                // that it has no more records.
                int index = layoutManager.findLastVisibleItemPosition();
                if (adapter.currentData() == null || adapter.currentData().getRecords() == null ||
                        getRedpacketController().noMoreData[currencyIndex]) {
                    return;
                }
                // load the next page shortly before the end of the list
                int offset = index - historyStart;
                // Example: the last visible position is 12, historyStart is 6 and there are 10
                // records, so offset is 6 and 6+5 is at least 9, and the next page is requested
                // from offset 10. Repeated scroll events during a load are dropped by the
                // isLoading check in loadRedpackets.
                if (offset + 5 >= adapter.currentData().getRecords().size() - 1) {
                    loadRedpackets(adapter.currentData().getRecords().size());
                }
            }
        });
        listView.setOnItemClickListener(this::onItemClick);
        return fragmentView;
    }

    /**
     * Sent by the controller when a history page arrives. It hides the spinner and redraws, then
     * requests page one again if the year changed while the last request was still running.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.redpacketHistoryLoaded) {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (loadedYear[currencyIndex] != selectedYear) {
                loadRedpackets(0);
            }
        }
    }

    // mode 0 shows the currency wheel, mode 1 the year wheel, in the same dialog
    private void switchPickerMode(int mode) {
        if (mode == 0) {
            currencyWheel.setVisibility(View.VISIBLE);
            currencyWheel.setCurrentItem(displayMode);
            yearWheel.setVisibility(View.GONE);
        } else if (mode == 1) {
            currencyWheel.setVisibility(View.GONE);
            yearWheel.setVisibility(View.VISIBLE);
            int index = selectedYear - 2019;
            if (index < 0) {
                index = 0;
            }
            yearWheel.setCurrentItem(index);
        }
        showDialog(datePickerDialog);
    }
}
