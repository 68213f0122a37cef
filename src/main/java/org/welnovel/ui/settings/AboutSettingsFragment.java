/*
 * Builds the About settings screen as a scrolling list with a logo header, six navigation rows
 * (five on beta builds), a version spacer and an agreement block. Depending on orientation, the
 * agreement block is either pinned to the bottom of the frame or added as the list's last row.
 * updateRowPositions gives every row its index and sets the item count, and the adapter, click
 * handler and binding all compare positions with those fields. So it must run before the adapter
 * is queried, and again, followed by notifyDataSetChanged, whenever the portrait flag changes. A
 * layout listener on the pinned block either pads the list so its last rows scroll clear of the
 * block or switches to the in-list footer.
 */
package org.welnovel.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.messenger.UrlConfigObject;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.ViewUtils;
import org.welnovel.ui.moment.UrlConfig;
import org.welnovel.ui.ptactivities.DebugFragment;
import org.welnovel.ui.ptactivities.InnerBrowseActivity;
import org.welnovel.ui.ptactivities.FeedbackWebActivity;

public class AboutSettingsFragment extends BaseFragment {

    private View agreementView;
    private ListAdapter adapter;
    private RecyclerListView listView;
    /**
     * Each row index stays -1 until updateRowPositions assigns it. Adapter positions are never
     * negative, so a row that is not laid out (checkUpdateRow on beta builds, footerRow in
     * portrait) matches no position anywhere.
     */
    private int spacerRow = -1;
    private int logoRow = -1;
    private int introductionRow = -1;
    private int suggestionRow = -1;
    private int checkUpdateRow = -1;
    private int shareFriendRow = -1;
    private int developerCenterRow = -1;
    private int customerServiceRow = -1;
    private final String supportBotUsername = "@Support_Bot";
    /**
     * True while the agreement block is pinned to the frame instead of being a list row. The
     * layout listener also clears it in portrait orientation when the rows cannot all fit above
     * the block.
     */
    private boolean portrait;

    /**
     * Builds a vertical block: an agreement line, then a horizontal line holding a prompt and a
     * link-coloured text. Each of the two coloured texts opens InnerBrowseActivity with hideTitle
     * set and a URL taken from UrlConfig. It is called once for the pinned view and once for each
     * footer cell, so every place gets its own view tree.
     */
    private View createAgreementView(Context context) {
        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        TextView agreementTextView = new TextView(context);
        agreementTextView.setText(LocaleController.getString("UserRegistrationAgreement", R.string.UserRegistrationAgreement));
        agreementTextView.setTextSize(12);
        agreementTextView.setTextColor(context.getResources().getColor(R.color.color7fbef2));
        agreementTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("hideTitle", true);
                args.putString("url", UrlConfig.getInstance().getWalletUrl());
                presentFragment(new InnerBrowseActivity(args));
            }
        });
        viewGroup.addView(agreementTextView);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView linearTextView1 = new TextView(context);
        linearTextView1.setText(LocaleController.getString("ForMoreDetails", R.string.ForMoreDetails));
        linearTextView1.setTextSize(12);
        linearTextView1.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
        linearTextView1.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(linearTextView1);
        TextView linearTextView2 = new TextView(context);
        linearTextView2.setText("www.messenger.example");
        linearTextView2.setTextSize(12);
        linearTextView2.setTextColor(context.getResources().getColor(R.color.color7fbef2));
        linearTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("hideTitle", true);
                args.putString("url", UrlConfig.getInstance().getUserEmail());
                presentFragment(new InnerBrowseActivity(args));
            }
        });
        linearTextView2.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(linearTextView2);
        viewGroup.addView(linearLayout);
        return viewGroup;
    }

    /**
     * Stacks the launcher icon, a bold title and the installed version name, centred, for the logo
     * row.
     */
    private View createHeaderView(Context context) {
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);

        ImageView iconImageView = new ImageView(context);
        iconImageView.setImageResource(R.mipmap.ic_launcher_round_ab);
        headerView.addView(iconImageView, LayoutHelper.createFrame(60, 60, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));

        TextView textView1 = new TextView(context);
        textView1.setTextSize(15);
        textView1.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        textView1.setTypeface(Typeface.DEFAULT_BOLD);
        textView1.setText("Demo  Messenger");
        headerView.addView(textView1, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 0));

        TextView textView2 = new TextView(context);
        textView2.setTextSize(12);
        textView2.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"));
        try {
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // the version text stays empty, but the view is still added.
            PackageInfo pInfo = ApplicationLoader.appContext.getPackageManager().getPackageInfo(ApplicationLoader.appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            textView2.setText(version + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headerView.addView(textView2, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 5, 0, 0));
        return headerView;
    }

    /**
     * Dispatches on which row field equals the position. The logo, version and footer rows match
     * no branch here, so a click on them does nothing.
     */
    private void onItemClick(View view, int position) {
        if (position == suggestionRow) {
            Bundle bundle = new Bundle();
            // The feedback page gets a from code of 2 and the current user's phone.
            bundle.putInt("from", 2);
            bundle.putString("phone", getUserConfig().getCurrentUser().phone);
            FeedbackWebActivity webFragment = new FeedbackWebActivity(bundle);
            presentFragment(webFragment);
        } else if (position == introductionRow) {
            presentFragment(new IntroductionFragment());
        } else if (position == checkUpdateRow) {
            // Only posts the checkAppUpdate notification with no arguments. No update work happens
            // on this screen.
            getNotificationCenter().postNotificationName(NotificationCenter.checkAppUpdate);
        } else if (position == shareFriendRow) {
            presentFragment(new DownloadQrCodeFragment());
        } else if (position == developerCenterRow) {
            Bundle args = new Bundle();
            args.putBoolean("hideTitle", false);
            // If no web URL config is stored, an empty URL string is passed to the browser page.
            UrlConfigObject config = SharedPreferencesUtilities.Companion.getWebUrlConfig();
            args.putString("url", config != null ? config.getDeveloperUrl() : "");
            presentFragment(new InnerBrowseActivity(args));
        } else if (position == customerServiceRow) {
            getMessagesController().openByUserName("Support_Bot", this, 0);
        }
    }

    /**
     * Assigns indices in display order. Example: a non-beta build in portrait gets logo 0,
     * introduction 1, suggestion 2, customer service 3, check update 4, share 5, developer 6,
     * version 7 and itemCount 8. Landscape adds footer 8 and itemCount 9. On beta builds
     * checkUpdateRow stays -1 and every later row moves up by one.
     */
    private void updateRowPositions() {
        // Cleared first so that switching back to portrait drops the footer row that an earlier
        // landscape layout assigned.
        footerRow = -1;
        int rowIndex = 0;
        logoRow = rowIndex++;
        introductionRow = rowIndex++;
        suggestionRow = rowIndex++;
        customerServiceRow = rowIndex++;
        if (!BuildInfo.IS_BETA) {
            checkUpdateRow = rowIndex++;
        }
        shareFriendRow = rowIndex++;
        developerCenterRow = rowIndex++;
        versionRow = rowIndex++;
        if (!portrait) {
            footerRow = rowIndex++;
        }
        itemCount = rowIndex;
    }

    /**
     * Rebuilds the rows for the new orientation. The row fields are recomputed before
     * notifyDataSetChanged so the adapter reads the new count and types.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        Configuration config = newConfig;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            // A view can have only one parent and addView throws if it already has one, so the
            // block is detached before it is re-added below.
            ViewParent viewParent = agreementView.getParent();
            if (viewParent != null) {
                ViewGroup parentLayout = (ViewGroup) viewParent;
                parentLayout.removeView(agreementView);
            }

            updateRowPositions();
            adapter.notifyDataSetChanged();

            // Once re-added, its layout listener recomputes the list padding, or falls back to
            // footer mode if the rows do not fit.
            frameLayout.addView(agreementView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            portrait = false;
            updateRowPositions();
            adapter.notifyDataSetChanged();
            frameLayout.removeView(agreementView);
            // Nothing covers the list any more, because the agreement now appears as the footer
            // row, so the bottom padding reserved for it is dropped.
            listView.setPadding(0, 0, 0, 0);
        }
    }

    public boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        // The starting orientation decides whether the agreement block is pinned or becomes a
        // footer row.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }

        // Must run before the adapter is attached: itemCount starts at -1, and the adapter returns
        // it unchanged as its count.
        updateRowPositions();

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SettingAboutPt", R.string.SettingAboutPt));
        actionBar.setAllowOverlayTitle(true);
        actionBar.updateTitleLayout();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it closes this fragment.
                if (id == -1) {
                    AboutSettingsFragment.this.finishFragment();
                }
            }
        });

        adapter = new ListAdapter(context);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        listView = new RecyclerListView(context, null, null);
        listView.setVerticalScrollBarEnabled(false);
        ViewUtils.setLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, listView);
        frameLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> onItemClick(view, position));

        agreementView = createAgreementView(context);
        // Pinned over the list, it hides the rows scrolling under it rather than writing over them.
        ((LinearLayout) agreementView).setGravity(Gravity.CENTER_HORIZONTAL);
        agreementView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        agreementView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(20));
        // The list scrolls its last rows (the version row too) clear of the pinned agreement text.
        listView.setClipToPadding(false);
        // Runs after each layout of the agreement block. It checks whether the block is pinned and
        // the last visible row either is not the final item (more rows lie off screen) or ends
        // below the block's top edge.
        agreementView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            View last = listView.getChildAt(listView.getChildCount() - 1);
            if (v.getParent() == frameLayout && last != null
                    && (listView.getChildAdapterPosition(last) < itemCount - 1 || last.getBottom() > top)) {
                // The rows do not all fit above it, so at rest it would cover some: as in landscape,
                // it follows them as the list's last row.
                listView.post(() -> {
                    portrait = false;
                    frameLayout.removeView(agreementView);
                    updateRowPositions();
                    adapter.notifyDataSetChanged();
                    listView.setPadding(0, 0, 0, 0);
                });
                return;
            }
            // The height of the frame strip the pinned block covers. Example: a frame 1000 px tall
            // with the block's top at 880 gives a bottom padding of 120. When the block is not in
            // the frame, the padding is 0.
            int covered = v.getParent() == frameLayout ? frameLayout.getHeight() - top : 0;
            // setPadding requests another layout, so padding is set only when the value changes;
            // otherwise every layout would trigger another.
            if (listView.getPaddingBottom() != covered) {
                listView.post(() -> listView.setPadding(0, 0, 0, covered));
            }
        });
        if (portrait) {
            // In landscape the block is not added here; the footer row shows it instead.
            frameLayout.addView(agreementView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        return fragmentView;
    }

    /**
     * Delegates link touch handling to LinkMovementMethod, but logs any exception it throws and
     * reports the touch as not handled.
     */
    private static class SafeLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                FileLog.e(e);
            }
            return false;
        }
    }

    /**
     * Picks zh only when the language code is exactly zh_cn or zh_tw, and en for every other code.
     * Example: zh_tw with version v gives the suggestion URL plus
     * "?lang=zh&os=a&v=v&entry=feedback#phone=" and the user's phone. The phone sits after '#', in
     * the URL fragment.
     */
    public String buildFeedbackUrl() {
        String lang = LocaleController.getInstance().getCurrentLocale().languageCode;
        String versionName = BuildInfo.getVersionName();
        if (lang.equals("zh_cn") || lang.equals("zh_tw")) {
            lang = "?lang=zh&os=a&v=" + versionName;
        } else {
            lang = "?lang=en&os=a&v=" + versionName;
        }
        String phone = getUserConfig().getCurrentUser().phone;
        return UrlConfig.getInstance().getSuggestionUrl() + lang + "&entry=feedback#" + "phone=" + phone;
    }

    private Context context;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until createView has run, so a resume before that skips the refresh.
        // Afterwards every visible row is rebound.
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        /**
         * The logo and footer rows are never clickable. The version row stays enabled so it can
         * receive debug taps.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int pos = holder.getAdapterPosition();
            return pos != spacerRow && pos != logoRow && pos != footerRow;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 (EmptyCell) covers the version row and any position that matches no other
            // field. Type 1 covers the text rows, type 2 the logo header and type 3 the agreement
            // footer.
            int type = 0;
            if (position == introductionRow ||
                    position == suggestionRow ||
                    position == checkUpdateRow ||
                    position == shareFriendRow ||
                    position == developerCenterRow ||
                    position == customerServiceRow) {
                type = 1;
            } else if (position == logoRow) {
                type = 2;
            } else if (position == footerRow) {
                type = 3;
            } else if (position == versionRow) {
                type = 0;
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    EmptyCell emptyCell = (EmptyCell) holder.itemView;
                    if (position == versionRow) {
                        emptyCell.setHeight(AndroidUtilities.dp(60));
                        // A new listener is attached on every bind, so its tap count starts from
                        // zero each time the row is rebound, for example after onResume.
                        emptyCell.setOnClickListener(new DebugTapListener());
                    } else {
                        // A type 0 cell bound to any position other than the version row is
                        // hidden.
                        emptyCell.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    TextSettingsCell textSettingsCell = (TextSettingsCell) holder.itemView;
                    textSettingsCell.setArrowVisible(true);
                    // Called on every bind because a type 1 holder may have been bound before to
                    // another text row that added extras such as the new tag or the value text.
                    textSettingsCell.resetViews();
                    if (position == introductionRow) {
                        textSettingsCell.setText(LocaleController.getString("Introduction", R.string.Introduction), true);
                    } else if (position == suggestionRow) {
                        textSettingsCell.setText(LocaleController.getString("Suggestion", R.string.Suggestion), true);
                    } else if (position == checkUpdateRow) {
                        textSettingsCell.showNewTag();
                        String checkNewVersion = LocaleController.getString("checkNewVersion", R.string.checkNewVersion);
                        textSettingsCell.setText(checkNewVersion, true);
                    } else if (position == shareFriendRow) {
                        textSettingsCell.setText(LocaleController.getString("webShareFriend", R.string.webShareFriend), true);
                    } else if (position == developerCenterRow) {
                        textSettingsCell.setText(LocaleController.getString("webDeveloperCenter", R.string.webDeveloperCenter), true);
                    } else if (position == customerServiceRow) {
                        textSettingsCell.setText(LocaleController.getString("ConnectCustomerService", R.string.ConnectCustomerService), true);
                        textSettingsCell.addValueText("@Support_Bot", mContext.getResources().getColor(R.color.color979799),
                                LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER, 0, 0, 44, 0));
                    }
                    break;
                case 2:
                    emptyCell = (EmptyCell) holder.itemView;
                    // The logo row is 200 dp tall, which gives the header room for the icon and
                    // two text lines.
                    emptyCell.setHeight(AndroidUtilities.dp(200));
                    break;
                case 3:
                    emptyCell = (EmptyCell) holder.itemView;
                    // The footer row is 50 dp tall and holds its own agreement view, created in
                    // onCreateViewHolder.
                    emptyCell.setHeight(AndroidUtilities.dp(50));
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    // Any unknown view type also falls through to a plain EmptyCell.
                    default:
                    view = new EmptyCell(mContext);
                    break;
                case 1:
                    view = new TextSettingsCell(mContext);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new EmptyCell(mContext);
                    ((EmptyCell) view).addView(createHeaderView(mContext));
                    break;
                case 3:
                    view = new EmptyCell(mContext);
                    ((EmptyCell) view).addView(createAgreementView(mContext));
                    break;
            }
            return new RecyclerListView.ListHolder(view);
        }

        /**
         * Each tap cancels the pending reset message and schedules a new one 500 ms ahead, so the
         * count keeps growing while taps come less than 500 ms apart. Example: five taps 300 ms
         * apart bring the count to 5, which resets it, shows the toast and presents the debug page
         * 1000 ms later. A pause longer than 500 ms lets the handler run and zero the count.
         */
        class DebugTapListener implements View.OnClickListener {
            static final int TAP_THRESHOLD = 5; // number of rapid taps to trigger
            static final long TAP_RESET_DELAY_MS = 500; // delay before the tap count resets

            int tapCount = 0;
            /**
             * Created with the no-argument constructor while binding on the main thread, so its
             * messages run on the main looper.
             */
            Handler handler = new RateAppHandler();
            @Override
            public void onClick(View v) {
                handler.removeMessages(0);
                tapCount++;
                // The same message code 0 is used for removal and scheduling, which is what lets
                // each tap push the reset back.
                handler.sendEmptyMessageDelayed(0, TAP_RESET_DELAY_MS);
                if(tapCount>=TAP_THRESHOLD) {
                    tapCount = 0;
                    TextView toastTextView = new TextView(ApplicationLoader.appContext);
                    toastTextView.setBackgroundResource(R.drawable.shape_toast_bg);
                    toastTextView.setText(LocaleController.getString("EnterLogPageMention", R.string.EnterLogPageMention));
                    toastTextView.setTextSize(AndroidUtilities.dpToPx(8));
                    toastTextView.setTextColor(Color.WHITE);
                    toastTextView.setGravity(Gravity.CENTER);
                    toastTextView.setWidth(AndroidUtilities.dpToPx(140));
                    toastTextView.setHeight(AndroidUtilities.dpToPx(140));
                    AndroidUtilities.showToastView(toastTextView);
                    AndroidUtilities.runOnUIThread(()->{
                        openDebugPage();
                    }, 1_000);
                }
            }

            private void openDebugPage(){
                presentFragment(new DebugFragment());
            }

            // Runs once taps stop; a single tap opens the store page when IS_BETA is set
            class RateAppHandler extends Handler {

                @Override
                public void handleMessage(@NonNull Message msg) {
                    // The handler runs only after taps have stopped for 500 ms, so a count of
                    // exactly 1 means a single isolated tap. After the threshold the count is
                    // already 0 and no store page opens.
                    boolean acceptRate = tapCount == 1;
                    tapCount = 0;
                    if (acceptRate && BuildInfo.IS_BETA) {
                        try {
                            // Targets the store app through a market URI restricted to its
                            // package. If no activity can handle that, it falls back to the
                            // store's web page.
                            Intent marketIntent = new Intent("android.intent.action.VIEW");
                            marketIntent.setData(Uri.parse("market://details?id=org.welnovel.messenger"));
                            marketIntent.setPackage("com.android.vending");
                            startActivityForResult(marketIntent, 500);
                        } catch (ActivityNotFoundException fe) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.welnovel.messenger"));
                            startActivityForResult(webIntent, 1_000);
                        }
                    }
                }
            }
        }
    }


    /**
     * Declared with the other row fields' -1 convention. itemCount stays -1 until
     * updateRowPositions sets it.
     */
    private int versionRow = -1, footerRow = -1, itemCount = -1;
}
