/*
 * Shows the contact list under a 44dp search bar that slides up as the list scrolls. A side letter
 * index jumps between sections and highlights the current one. Tapping the bar switches to search
 * mode: a separate search list fades in over the contacts and the index fades out. Closing search
 * through back or cancel reverses this. Clicks on either list go to the ContactFilterCallback set
 * through setSearchCallback, which must be set before createView because createView reads its
 * filter mode. The contactsChanged notification, registered in onFragmentCreate and removed in
 * onFragmentDestroy, reloads the adapter.
 */
package org.welnovel.ui.Contact;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.ContactSearchAdapter;
import org.welnovel.ui.Contact.adapter.ContactsAdapter;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.myviews.SectionIndexView;
import org.welnovel.ui.ptcells.UserCell;

public class ContactsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Default hooks: filter mode 0, and filterUser returns false, so a click never closes the
     * fragment unless a subclass overrides it.
     */
    public static class ContactFilterCallback {
        public int getFilterMode() {
            return 0;
        }

        public boolean filterUser(UserCell userCell, TlObject user) {
            return false;
        }
    }

    private ContactsAdapter contactAdapter;
    private RecyclerView contactList;
    private RecyclerListView searchList;
    private ContactSearchAdapter searchAdapter;
    private sectionlist.SectionDecoration sectionDecoration;
    private EmptyView emptyView;
    private UserCell cell;
    private SearchView searchView;
    private SectionIndexView sideIndex;
    private AnimatorSet searchAnimator = new AnimatorSet();
    private ContactFilterCallback filterCallback;

    /**
     * Returns to the plain list: restores the bar label and action bar, and resets the empty text
     * to the no-contacts message. It then hides the search list and fades the side index back in.
     */
    private void closeSearchMode() {
        searchView.showLabel();
        actionBar.restoreAfterSearch(true);

        FileLog.log("searchView closeSearchMode");
        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
        searchList.setVisibility(View.GONE);
        if (searchAnimator.isRunning()) {
            searchAnimator.cancel();
        }
        // A fresh AnimatorSet is built each time. The previous one is cancelled first so the two
        // directions never run at once.
        searchAnimator = new AnimatorSet();
        searchAnimator.playTogether(
                ObjectAnimator.ofFloat(sideIndex, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(searchList, "alpha", 1f, 0f)
        );
        searchAnimator.start();
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.contactsChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsChanged);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button. In search mode it closes search first, and a second
                // press leaves the fragment.
                if (id == -1) {
                    if (searchView.isSearchMode()) {
                        closeSearchMode();
                    } else {
                        finishFragment();
                    }
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        contactList = new RecyclerView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                float y = ev.getY();
                float searchH = searchView.getMeasuredHeight();
                // Touches above the search bar's current bottom edge are refused by the list. For
                // example, with a 44dp bar translated by -20dp, the list ignores touches above y =
                // 24dp.
                if (y < searchView.getTranslationY() + searchH)
                    return false;

                return super.dispatchTouchEvent(ev);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Both lists share one emptyView. This list sets its visibility only outside
                // search mode, and the search list does so only in search mode.
                if (!searchView.isSearchMode()) {
                    if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // The 44dp top padding keeps the first row below the search bar. With clipping off, rows
        // still draw under the bar while scrolling.
        contactList.setPadding(0, AndroidUtilities.dp(44), 0, 0);
        contactList.setClipToPadding(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        contactList.setLayoutManager(layoutManager);
        sectionDecoration = new sectionlist.SectionDecoration();
        contactList.addItemDecoration(sectionDecoration);

        frameLayout.addView(contactList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        sideIndex = new SectionIndexView(context, true, false, false);
        frameLayout.addView(sideIndex, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        searchList = new RecyclerListView(context, null, null) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (searchView.isSearchMode()) {
                    if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        searchList.setLayoutManager(new LinearLayoutManager(context));
        searchList.setAlpha(0f);
        searchList.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        searchList.setVisibility(View.GONE);
        // The 44dp top margin matches the search bar height, so results start right under the bar.
        frameLayout.addView(searchList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 44, 0, 0));

        searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));
        frameLayout.addView(searchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44));

        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 44, 0, 0));

        contactAdapter = new ContactsAdapter();
        // The filter mode is read once here, so a callback set after createView does not change
        // the adapter.
        if (filterCallback != null)
            contactAdapter.setChatId(filterCallback.getFilterMode());

        sectionDecoration.setAdapter(contactAdapter);
        contactList.setAdapter(contactAdapter);
        // The adapter must be filled before section titles are read below for the side index.
        contactAdapter.update();

        contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             * Keeps the search bar offset and the highlighted index section in sync with the scroll position.
             */
            private void updateSectionIndex() {
                int topPos = layoutManager.findFirstVisibleItemPosition();
                // While the first row is visible, the bar moves with that row's bottom edge. With
                // 132px padding and a 60px row, a row at 132–192 gives translation 0. After a 30px
                // scroll the bottom is 162, giving -30, so the bar scrolls away with the list.
                if (topPos == 0) {
                    View child = layoutManager.findViewByPosition(0);
                    if (child != null) {
                        int top = child.getMeasuredHeight() + contactList.getPaddingTop();
                        searchView.setTranslationY(child.getBottom() - top);
                        // A positive top means the list is scrolled to the very top, so the index
                        // shows its "search" entry rather than the first section.
                        if (child.getTop() > 0) {
                            sideIndex.selectSection("search");
                        } else {
                            sideIndex.selectSection(contactAdapter.getSectionTitle(contactAdapter.getSectionIndex(topPos)));
                        }
                    }
                } else {
                    sideIndex.selectSection(contactAdapter.getSectionTitle(contactAdapter.getSectionIndex(topPos)));
                    // Once the first row has scrolled off, the bar is pinned fully hidden at minus
                    // its own height.
                    if (searchView.getTranslationY() > -searchView.getMeasuredHeight())
                        searchView.setTranslationY(-searchView.getMeasuredHeight());
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateSectionIndex();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSectionIndex();
            }
        });

        contactAdapter.setListener((userCell, instance) -> onContactClicked(userCell, instance));
        searchView.setOnClickListener(view -> onSearchClicked(view));

        searchView.setCallback(new SearchView.SearchListener() {
            @Override
            public void onCancel() {
                closeSearchMode();
            }

            @Override
            public void onQueryChanged(String text) {
                // The empty text becomes the no-result message while a query is typed and returns
                // to no-contacts when the query is cleared. The search runs in both cases.
                if (text.length() != 0) {
                    // searchAdapter is read when the callback fires; it is assigned further down
                    // in this same method, before any text can be entered.
                    searchAdapter.notifyDataSetChanged();
                    if (emptyView != null)
                        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
                } else if (emptyView != null) {
                    emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
                }
                searchAdapter.search(text);
            }
        });

        ArrayList<String> titles = new ArrayList<>();
        // A copy is filled so that removing the blank title does not change the adapter's own
        // list. remove deletes only the first "" it finds.
        titles.addAll(contactAdapter.getSectionTitles());
        titles.remove("");
        sideIndex.setData(titles);
        sideIndex.setListener(new SectionIndexView.SectionListener() {
            @Override
            public void onSectionChanged(String sectionTitle) {
                ArrayList<String> sections = contactAdapter.getSectionTitles();
                if (sections != null) {
                    int index = sections.indexOf(sectionTitle);
                    // A title not found among the adapter's sections, such as the "search" entry,
                    // scrolls to the top and fully shows the search bar.
                    if (index < 0) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        searchView.setTranslationY(0);
                    } else {
                        int position = contactAdapter.getPositionForSection(index);

                        // For the first section, the offset of minus the top padding moves the
                        // first row up into the padding. The bar is then shifted up by the same
                        // 44dp, which hides it.
                        if (position == 0) {
                            layoutManager.scrollToPositionWithOffset(position, -contactList.getPaddingTop());
                            searchView.setTranslationY(-contactList.getPaddingTop());
                        } else {
                            layoutManager.scrollToPositionWithOffset(position, -contactList.getPaddingTop());
                        }
                    }
                }
            }

            @Override
            public void onTouchReleased() {
            }
        });
        searchAdapter = new ContactSearchAdapter(currentAccount, context, null, true, false, false, true, 0);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Search items are cast to TLRPC.User, and the callback gets no cell here. The
                // fragment closes only if filterUser returns true.
                TLRPC.User user = (TLRPC.User) searchAdapter.getItem(position);
                if (null != filterCallback && filterCallback.filterUser(null, user)) {
                    finishFragment();
                }
            }
        });
        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change on the results hides the keyboard.
                AndroidUtilities.hideKeyboard(searchView.getEditText());
            }
        });

        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));

        return fragmentView;
    }

    private void onContactClicked(UserCell userCell, TlObject data) {
        // The fragment closes only when a filter callback is set and it accepts the clicked
        // contact.
        if (null != filterCallback && filterCallback.filterUser(userCell, data)) {
            finishFragment();
        }
    }

    private void onSearchClicked(View view) {
        FileLog.log("searchView searchView.setOnClickListener");
        // Taps on the bar while already searching are ignored, so the open animation is not
        // restarted.
        if (searchView.isSearchMode())
            return;

        FileLog.log("searchView OnClickListener");
        searchList.setVisibility(View.VISIBLE);
        openSearchMode();
    }

    private void refreshList() {
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of closeSearchMode: shows the search field, hides the action bar, and fades the
     * search list in and the side index out.
     */
    private void openSearchMode() {
        searchView.showSearch();
        actionBar.hideForSearch(true);

        FileLog.log("searchView openSearchMode");
        searchList.setVisibility(View.VISIBLE);
        if (searchAnimator.isRunning()) {
            searchAnimator.cancel();
        }
        searchAnimator = new AnimatorSet();
        searchAnimator.playTogether(
                ObjectAnimator.ofFloat(sideIndex, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(searchList, "alpha", 0f, 1f)
        );
        searchAnimator.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Drops the current row views and rebinds the list 100ms later through
        // notifyDataSetChanged.
        contactList.removeAllViews();
        contactList.postDelayed(() -> refreshList(), 100);
    }

    public void setSearchCallback(ContactFilterCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactsChanged) {
            // Reloads the contact adapter whenever the contact list changes.
            contactAdapter.update();
        }
    }
}
