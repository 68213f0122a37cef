/*
 * Shows a call log screen with two pages, all calls and missed calls, in a pager under a pair of
 * tabs placed in the action bar. createView builds the tab bar, the two CallLogPage instances and
 * the pager. Tab taps and page swipes both move the same pager, and its page change listener
 * recolours the tabs. From onFragmentCreate until onFragmentDestroy the fragment listens for
 * call-log and missed-call notifications and refreshes the pager's adapter on either one.
 * Permission results are passed on to each page, and the action bar's call button opens a contact
 * picker that starts a call with the chosen user.
 */
package org.welnovel.ui.CallLog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.ContactsList.ContactsActivity;
import org.welnovel.ui.components.voip.VoIPHelper;

public class CallLogFragment extends BaseFragment implements View.OnClickListener,NotificationCenter.NotificationCenterDelegate {
    /**
     * Tab indices match positions in pages: the all-calls page is added first (0) and the missed
     * page second (1).
     */
    public final static int TAB_ALL_CALLS = 0;
    public final static int TAB_MISSED_CALLS = 1;
    /**
     * Call type values handed to the CallLogPage constructor: -1 builds the all-calls page and 2
     * the missed page.
     */
    public static final int CALL_TYPE_ALL = -1;
    public static final int CALL_TYPE_NONE = -2;
    public static final int CALL_TYPE_MISSED = 2;
    /**
     * Set in createView; updateTabStyles reads resources through it, so tab styling can only work
     * after createView has run.
     */
    private Context context;
    private ListViewPager pager;
    /**
     * Holds the pages in pager order; onFragmentDestroy releases each one in it.
     */
    private List<CallLogPage> pages = new ArrayList<>(2);
    private EmptyView headerView;
    private View tabBarView;
    private static final int DEFAULT_TAB = TAB_ALL_CALLS;
    private TLRPC.User selectedUser;
    private TextView allCallsTab;
    private TextView missedCallsTab;
    private CallLogPage allCallsPage;
    private CallLogPage missedCallsPage;

    /**
     * Position 0 gives the left tab a blue background with white text and the right tab a white
     * background with blue text. Any other position swaps the two, so swiping to page 1 calls this
     * with 1 and highlights the missed-calls tab.
     */
    private void updateTabStyles(int selectedTab) {
        if (selectedTab == 0) {
            allCallsTab.setBackground(context.getResources().getDrawable(R.drawable.call_log_tab_left_blue));
            allCallsTab.setTextColor(context.getResources().getColor(R.color.colorffffff));
            missedCallsTab.setBackground(context.getResources().getDrawable(R.drawable.call_log_tab_right_white));
            missedCallsTab.setTextColor(context.getResources().getColor(R.color.color007ee5));
        } else {
            allCallsTab.setBackground(context.getResources().getDrawable(R.drawable.call_log_tab_left_white));
            allCallsTab.setTextColor(context.getResources().getColor(R.color.color007ee5));

            missedCallsTab.setBackground(context.getResources().getDrawable(R.drawable.call_log_tab_right_blue));
            missedCallsTab.setTextColor(context.getResources().getColor(R.color.colorffffff));
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Both observers are removed in onFragmentDestroy. A notification that arrives before
        // createView finds pager null and is ignored.
        getNotificationCenter().addObserver(this, NotificationCenter.CALL_LOG_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.MISSED_CALLS_UPDATED);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.CALL_LOG_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.MISSED_CALLS_UPDATED);

        // pages is created with the fragment, so if createView never ran the list is empty and
        // nothing is released.
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).release();
            }
        }
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        fragmentView = View.inflate(context, R.layout.activity_call_log, null);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        pager = fragmentView.findViewById(R.id.listViewPager);
        pager.setOffscreenPageLimit(0);
        pager.requestDisallowInterceptTouchEvent(true);
        tabBarView = View.inflate(context, R.layout.activity_call_log_tab, null);
        allCallsTab = tabBarView.findViewById(R.id.tvAllCallLog);
        allCallsTab.setText(LocaleController.getString("AllCallLog", R.string.AllCallLog));
        missedCallsTab = tabBarView.findViewById(R.id.tvAllMissed);
        missedCallsTab.setText(LocaleController.getString("AllMissedCall", R.string.AllMissedCall));
        allCallsTab.setOnClickListener(this);
        missedCallsTab.setOnClickListener(this);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // The tab bar is 29 dp high and as wide as its two labels (at least 83 dp), centred along
        // the bottom of the action bar and lifted 11 dp above its lower edge.
        tabBarView.setMinimumWidth(AndroidUtilities.dp(83));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(29));
        param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        param.bottomMargin = AndroidUtilities.dp(11);
        actionBar.addView(tabBarView, param);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button set above; 0 is the call item added to the menu with id 0
                // further down.
                if (id == -1) {
                    finishFragment();
                } else if (id == 0) {
                    ContactsActivity contactsActivity = new ContactsActivity();
                    contactsActivity.setTitle(LocaleController.getString("SelectCallContact", R.string.SelectCallContact)).setShowSearch().setAllowGroup().setShowPhotos().setShowMe().setShowAll().setAllowCalls(true).setShowOnline(true).setShowSettings(true);
                    contactsActivity.setDelegate(new ContactsActivity.ContactsActivityDelegate() {
                        @Override
                        public void didSelectContact(TLRPC.User user, String param, ContactsActivity activity) {
                            // A call is started only when a user was actually picked and the
                            // fragment is still attached to an activity.
                            if (user != null && getParentActivity() != null) {
                                VoIPHelper.startCall(CallLogFragment.this, user);
                            }
                        }
                    });
                    presentFragment(contactsActivity);
                }
            }
        });

        actionBar.createMenu().addItem(0, R.drawable.btn_calls);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabStyles(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // New pages are built on every createView call and added in tab order, so pager positions
        // line up with TAB_ALL_CALLS and TAB_MISSED_CALLS.
        allCallsPage = new CallLogPage(context, this, CALL_TYPE_ALL);
        missedCallsPage = new CallLogPage(context, this, CALL_TYPE_MISSED);

        pages.add(allCallsPage);
        pages.add(missedCallsPage);
        pager.setCallLogViews(pages);
        // Opens on the all-calls page without a scroll animation.
        pager.setCurrentItem(DEFAULT_TAB, false);
        return fragmentView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each page is checked for null because permission results can arrive before createView
        // has built the pages.
        if (allCallsPage != null) {
            allCallsPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (missedCallsPage != null) {
            missedCallsPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both tabs jump to their page without animation; the tab colours follow through the
        // pager's page change listener rather than here.
        switch (v.getId()) {
            case R.id.tvAllCallLog:
                if (pager != null) {
                    pager.setCurrentItem(TAB_ALL_CALLS, false);
                }
                break;
            case R.id.tvAllMissed:
                if (pager != null) {
                    pager.setCurrentItem(TAB_MISSED_CALLS, false);
                }
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Either notification refreshes the whole adapter, so both pages reload even when only
        // missed calls changed.
        if(id == NotificationCenter.CALL_LOG_UPDATED||id == NotificationCenter.MISSED_CALLS_UPDATED){
            if(pager != null){
                pager.refreshAdapter();
            }
        }
    }
}
