/*
 * Shows the device contacts in lettered sections, with a "Recommend" section on top for registered
 * users who are neither contacts nor invited. The user can tick unregistered contacts and invite
 * them by one SMS, add a registered user, or share a generic invite link. Data takes two thread
 * hops. loadUserMaps runs on the contacts queue and builds the phone maps, and setUserMaps applies
 * them on the UI thread. Then refreshList runs buildSections on the stage queue, and applySections
 * swaps the result in on the UI thread. Searching filters on the search queue and posts results
 * through setFilteredUsers. applySections and setFilteredUsers touch the adapter and views that
 * createView builds.
 */
package org.welnovel.ui.Contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.welnovel.PhoneFormat.PhoneFormat;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.CellFactory;
import org.welnovel.ui.Cells.ContactCell;
import org.welnovel.ui.SearchUtils;
import org.welnovel.ui.chat.ProfileNavigator;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.myviews.SectionIndexView;
import org.welnovel.ui.nearby.NearbyManager;

import sectionlist.SectionAdapter;
import sectionlist.SectionDecoration;

public class InviteContactsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Contacts ticked for the SMS invite, matched by list contains. sendInvites reads it, and
     * updateSelectionUi shows its size.
     */
    private ArrayList<ContactsController.ContactItem> selectedContacts = new ArrayList<>();
    /**
     * Rows shown while the adapter is searching. setFilteredUsers replaces the whole list on the
     * UI thread rather than editing it.
     */
    private ArrayList<ContactsController.ContactItem> searchResults = new ArrayList<>();

    private EmptyView emptyView;
    private ContactShareHeaderView searchBar;
    private LinearLayoutManager layoutManager;
    private ContactsAdapter adapter;
    private LottieLoadingDialog loadingDialog;
    private TextView selectAllView;
    private SectionIndexView sectionIndexView;
    private TextView selectedCountView;
    private FrameLayout inviteBar;
    private DotCounterView selectedCounter;
    /**
     * Title and map key of the extra section that buildSections puts first. Because it is also the
     * key in the section map, a lettered section with the same title would be overwritten.
     */
    private String recommendTitle = LocaleController.getString("Recommend", R.string.Recommend);

    /**
     * Maps a phone string to the registered user. Keys are the phone values from getContactUsers
     * as given, while lookups use the digits-only form of a contact's first raw phone, so a lookup
     * hits only when both forms agree.
     */
    private HashMap<String, TLRPC.User> contactsByPhone = new HashMap<>();
    /**
     * Maps the same phone keys to the server-side contact record, whose user_id decides in
     * buildSections whether a row is skipped or recommended.
     */
    private HashMap<String, TLRPC.ContactItem> usersByPhone = new HashMap<>();

    /**
     * Ordered section titles: index i here is adapter section i and the entry shown by the side
     * index.
     */
    public ArrayList<String> sections = new ArrayList<>();
    /**
     * Rows of each section, keyed by the titles in sections. buildSections builds both together,
     * and applySections swaps both at once.
     */
    public HashMap<String, ArrayList<ContactsController.ContactItem>> contactsBySection = new HashMap<>();

    /**
     * A user counts as invited when its id is in the controller's pendingDeletes set. The
     * contactInvited notification adds ids there.
     */
    private boolean isInvited(int id) {
        return getContactsController().pendingDeletes.contains(id);
    }

    @Override
    public boolean onFragmentCreate() {
        // Each observer added here is removed in onFragmentDestroy. contactInviteFailed is not in
        // this list.
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidChange);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.contactInvited);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidUpdate);
        // Asks the controller to load contacts, then builds the phone maps from what it already
        // holds. Later changes arrive through the notifications registered above.
        getContactsController().loadContacts(false, 0);
        loadContacts();
        return true;
    }

    /**
     * Passing an empty list to setFilteredUsers also rebinds every row, so the check marks clear,
     * and queues a section rebuild.
     */
    private void deselectAll() {
        selectedContacts.clear();
        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        setFilteredUsers(new ArrayList<>());
        updateSelectionUi();
    }

    /**
     * Runs off the UI thread, because loadUserMaps walks every contact user.
     */
    private void loadContacts() {
        getMessagesController().getContactsQueue()
                .postRunnable(this::loadUserMaps);
    }

    /**
     * Opens the SMS composer for one contact's first raw phone, with invite text chosen by that
     * contact's flags. An empty rawPhones list or a missing SMS app throws inside the try and is
     * only logged.
     */
    private void sendSms(ContactsController.ContactItem contact) {
        try {
            StringBuilder ids = new StringBuilder();
            if (ids.length() != 0) {
                ids.append(';');
            }
            ids.append(contact.rawPhones.get(0));
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ids.toString()));
            intent.putExtra("sms_body",
                    getContactsController().getInviteText(contact.flags));
            getParentActivity().startActivityForResult(intent,
                    500);
            MediaController.getInstance().clearPendingSms();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidUpdate);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidChange);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactInvited);
    }

    /**
     * Joins the first raw phone of every selected contact with ';' into one smsto address. For
     * example, "123" and "456" give "smsto:123;456". The contact's own flags pick the invite text
     * only when exactly one contact is selected; otherwise flags stay 0.
     */
    private void sendInvites(View view) {
        try {
            StringBuilder ids = new StringBuilder();
            int inviteFlags = 0;
            for (int a = 0; a < selectedContacts.size(); a++) {
                ContactsController.ContactItem contact = selectedContacts.get(a);
                if (ids.length() != 0) {
                    ids.append(';');
                }
                ids.append(contact.rawPhones.get(0));
                if (a == 0 && selectedContacts.size() == 1) {
                    inviteFlags = contact.flags;
                }
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ids.toString()));
            intent.putExtra("sms_body",
                    getContactsController().getInviteText(inviteFlags));
            getParentActivity().startActivityForResult(intent,
                    500);
            MediaController.getInstance().clearPendingSms();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Outside the try, so the fragment closes even when building or starting the intent
        // failed.
        finishFragment();
    }

    /**
     * Runs on the UI thread with maps built on the contacts queue. The section rebuild is needed
     * because buildSections reads both maps.
     */
    private void setUserMaps(HashMap<String, TLRPC.User> contacts,
            HashMap<String, TLRPC.ContactItem> users) {
        contactsByPhone = contacts;
        usersByPhone = users;
        refreshList();
    }

    /**
     * Builds new maps instead of filling the live ones, so the UI side only ever sees a finished
     * pair. When two entries share a phone, the one iterated last wins.
     */
    private void loadUserMaps() {
        HashMap<TLRPC.ContactItem, TLRPC.User> users = getMessagesController().getContactUsers();
        HashMap<String, TLRPC.User> userMap = new HashMap<>();
        HashMap<String, TLRPC.ContactItem> contactsMapTemp = new HashMap<>();
        for (Map.Entry<TLRPC.ContactItem, TLRPC.User> entry : users.entrySet()) {
            contactsMapTemp.put(entry.getKey().phone, entry.getKey());
            userMap.put(entry.getKey().phone, entry.getValue());
        }

        AndroidUtilities.runOnUIThread(() -> setUserMaps(userMap, contactsMapTemp));
    }

    /**
     * Runs on the UI thread with the result of buildSections. While searching, the empty view
     * depends only on searchResults. Otherwise it depends on the section count, showing the
     * loading state while the controller is still loading.
     */
    private void applySections(ArrayList<String> arrayList,
            HashMap<String, ArrayList<ContactsController.ContactItem>> hashMap) {
        sections = arrayList;
        contactsBySection = hashMap;
        adapter.notifyDataSetChanged();
        sectionIndexView.setData(sections);
        if (adapter.isSearching) {
            if (searchResults.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (sections.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (getContactsController().isContactsLoading()) {
                    emptyView.showLoading();
                } else {
                    emptyView.showEmpty();
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the stage queue. For each controller section it matches each contact by the
     * digits-only form of its first raw phone. Registered non-contacts who aren't invited are
     * moved to the front in their original order and copied into the recommend list. For example,
     * section "A" = [Ann (recommended), Al (no account), Amy (recommended)] becomes [Ann, Amy,
     * Al], and recommend = [Ann, Amy]. Recommended rows therefore appear twice.
     */
    private void buildSections() {
        ArrayList<String> objects = new ArrayList<>();
        HashMap<String, ArrayList<ContactsController.ContactItem>> objectMap = new HashMap<>();
        ArrayList<ContactsController.ContactItem> recommendContactItems = new ArrayList<>();
        for (int i = 0; i < getContactsController().sectionKeys.size(); i++) {
            String section = getContactsController().sectionKeys.get(i);
            ArrayList<ContactsController.ContactItem> ownItems =
                    getContactsController().sectionedContacts.get(section);
            // A section key with no list in the controller is skipped rather than shown empty.
            if (ownItems == null) {
                continue;
            }
            ArrayList<ContactsController.ContactItem> ownItemsUdate = new ArrayList<>();
            int recommendCount = 0;
            for (int j = 0; j < ownItems.size(); j++) {
                ContactsController.ContactItem contactItem = ownItems.get(j);

                // Each contact must have at least one raw phone, because get(0) is not checked
                // here and nothing catches the exception on this queue.
                String phone = PhoneFormat.stripExceptNumbers(contactItem.rawPhones.get(0));
                TLRPC.ContactItem contactItem1 = usersByPhone.get(phone);
                if (contactItem1 != null) {
                    TLRPC.User user = contactsByPhone.get(contactItem1.phone);
                    // Records without an account id, and the own account, are dropped from the
                    // sectioned list entirely.
                    if (contactItem1.user_id == 0 || contactItem1.user_id == getUserConfig()
                            .getClientUserId()) {
                        continue;
                    }
                    // registered users who are neither contacts nor invited go first and into the recommend section
                    boolean isNotContact = user != null && !user.contact;
                    boolean invited = isInvited(contactItem1.user_id);
                    if (isNotContact && !invited) {
                        // Inserting at recommendCount rather than 0 keeps the recommended contacts
                        // in their original order at the head of the section.
                        ownItemsUdate.add(recommendCount, contactItem);
                        recommendContactItems.add(contactItem);
                        recommendCount++;
                    } else {
                        ownItemsUdate.add(contactItem);
                    }
                } else {
                    ownItemsUdate.add(contactItem);
                }
            }
            // Sections emptied by the skip rule above are left out, so the side index never shows
            // a letter with no rows.
            if (!ownItemsUdate.isEmpty()) {
                objectMap.put(section, ownItemsUdate);
                objects.add(section);
            }
        }
        if (!recommendContactItems.isEmpty()) {
            objectMap.put(recommendTitle, recommendContactItems);
            // Index 0 puts the recommend section above all lettered sections in both the list and
            // the side index.
            objects.add(0, recommendTitle);
        }
        AndroidUtilities
                .runOnUIThread(() -> this.applySections(objects, objectMap));
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("InviteFriends", R.string.InviteFriends));
        // Text item with id 1. Its visible label is the toggle state: onItemClick compares the
        // text to decide between selecting and deselecting everything.
        selectAllView = actionBar.createMenu().addTextItem(1, LocaleController.getString("SelectAll", R.string.SelectAll));
        selectAllView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (selectAllView.getText().equals(LocaleController
                            .getString("UnSelectAll", R.string.UnSelectAll))) {
                        deselectAll();
                    } else if (selectAllView.getText().equals(LocaleController
                            .getString("SelectAll", R.string.SelectAll))) {
                        selectAll();
                    }
                }
            }
        });

        FrameLayout mainView = new FrameLayout(context);
        fragmentView = mainView;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mainView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        searchBar = new ContactShareHeaderView(context);
        searchBar.setShareCallback(() -> shareInviteLink());
        // Keeps isSearching in step with whether the query is empty before filtering starts, so
        // getItemCount switches to searchResults at once.
        searchBar.setSearchCallback(new SearchView.SearchListener() {
            @Override
            public void onQueryChanged(String search) {
                adapter.isSearching = !TextUtils.isEmpty(search);
                adapter.searchContacts(search);
            }
        });
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.bottomMargin = AndroidUtilities.dp(20);
        content.addView(searchBar, llp);

        // The layout manager is kept in a field so the side index can scroll a section's first row
        // to the top.
        RecyclerView recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsAdapter();
        recyclerView.setAdapter(adapter);
        // The decoration takes section titles and boundaries from the adapter.
        SectionDecoration sectionDecoration = new SectionDecoration();
        sectionDecoration.setAdapter(adapter);
        recyclerView.addItemDecoration(sectionDecoration);
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        emptyView = new EmptyView(context);
        if (getContactsController().isContactsLoading()) {
            emptyView.showLoading();
        } else {
            emptyView.showEmpty();
        }
        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
        content.addView(emptyView,
                LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP,
                        0, 81, 0, 0));

        // Hidden and disabled until updateSelectionUi sees at least one selected contact.
        inviteBar = new FrameLayout(context);
        inviteBar.setEnabled(false);
        inviteBar.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        inviteBar.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56));
        flp.gravity = Gravity.BOTTOM;
        content.addView(inviteBar, flp);
        inviteBar.setElevation(AndroidUtilities.dp(1));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xFFff0000);
        layout.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        inviteBar.addView(layout,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        selectedCounter = new DotCounterView(context);
        selectedCounter.setBackgroundColor(Theme.getColor("key_global_light_color"));
        selectedCounter.setSize(AndroidUtilities.dp(12));
        LinearLayout.LayoutParams counterLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        counterLp.setMargins(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);
        selectedCounter.setCount(0);
        selectedCountView = new TextView(context);
        selectedCountView.setTextSize(18);
        selectedCountView.setTextColor(Theme.getColor("key_global_light_color"));
        TextView inviteView = CellFactory.createTextView(layout, selectedCountView, counterLp, context);

        inviteView.setTextColor(Theme.getColor("key_global_light_color"));
        inviteView.setTextSize(18);
        inviteView.setText(LocaleController.getString("InviteToPotato", R.string.InviteToPotato));
        layout.addView(inviteView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Maps a touched title to its section index and then to an adapter position. It does
        // nothing if the title isn't in sections or the adapter has no position for it.
        sectionIndexView = new SectionIndexView(context, false, false,
                false);
        sectionIndexView.setListener(new SectionIndexView.SectionListener() {
            @Override
            public void onSectionChanged(String sectionTex) {
                if (sectionTex != null) {
                    int index = sections.indexOf(sectionTex);
                    if (index < 0) {
                        return;
                    }
                    int position = adapter
                            .getPositionForSection(index);
                    if (position < 0) {
                        return;
                    }
                    layoutManager.scrollToPositionWithOffset(
                            position, 0);
                }
            }

            @Override
            public void onTouchReleased() {

            }
        });
        mainView.addView(sectionIndexView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER_VERTICAL | (LocaleController.isRTL
                                ? Gravity.START
                                : Gravity.END)));

        // Sends one SMS invite to all selected contacts and then closes the fragment.
        inviteBar.setOnClickListener(this::sendInvites);

        // On a non-empty query this listener also swaps the empty text to the no-result message
        // and hides select-all. An empty query leaves search mode and clears the results.
        SearchView.SearchListener searchListener = new SearchView.SearchListener() {
            @Override
            public void onQueryChanged(String s) {
                if (s.length() != 0) {
                    adapter.isSearching = true;
                    adapter.searchContacts(s);
                    emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
                    selectAllView.setVisibility(View.GONE);
                } else {
                    adapter.isSearching = false;
                    setFilteredUsers(new ArrayList<>());
                    selectAllView.setVisibility(View.VISIBLE);
                }
            }
        };
        searchBar.setSearchQueryCallback(searchListener);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchBar.getSearchView().hideKeyboard();
                }
            }
        });
        // Builds the controller's section index before the first rebuild, because buildSections
        // reads sectionKeys and sectionedContacts.
        getContactsController().buildSectionIndex(true);
        refreshList();
        // This dialog is the one that didReceivedNotification plays or dismisses.
        loadingDialog = new LottieLoadingDialog(context);
        return fragmentView;
    }

    /**
     * Walks every adapter position and selects each contact row whose phone has no registered
     * user, skipping rows already selected. Recommended contacts listed twice are therefore added
     * once. The empty setFilteredUsers call rebinds rows so the new checks show.
     */
    private void selectAll() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getContactAt(i);
            if (item instanceof ContactsController.ContactItem) {
                String phone = PhoneFormat.stripExceptNumbers(((ContactsController.ContactItem) item).rawPhones.get(0));
                if (contactsByPhone.get(phone) == null && !selectedContacts
                        .contains(item)) {
                    selectedContacts.add((ContactsController.ContactItem) item);
                }
            }
        }
        setFilteredUsers(new ArrayList<>());
        selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
        updateSelectionUi();
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
    }

    /**
     * contactsLoaded rebuilds the sections from the current phone maps. A change or update reloads
     * the maps too, which rebuilds in turn. contactInvited records the invited user so the next
     * rebuild leaves them out of the recommend list and rows bind as invited.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactsLoaded) {
            getContactsController().buildSectionIndex(true);
            refreshList();
        } else if (id == NotificationCenter.contactsDidChange || id
                == NotificationCenter.contactsDidUpdate) {
            getContactsController().buildSectionIndex(true);
            loadContacts();
        } else if (id == NotificationCenter.contactInvited) {
            loadingDialog.play();
            // The dialog plays even when the argument is missing or not an Integer, but only an
            // Integer id is recorded and triggers a rebuild.
            if (args.length > 0 && (args[0] instanceof Integer)) {
                getContactsController().pendingDeletes.add((Integer) args[0]);
                refreshList();
            }
        } else if (id == NotificationCenter.contactInviteFailed) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shares the generic invite text, with flags 0, through a system chooser whose title is the
     * message itself.
     */
    private void shareInviteLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String msg = getContactsController().getInviteText(0);
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            getParentActivity().startActivityForResult(Intent.createChooser(intent, msg), 500);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * The counter text always shows the selection size. The bar is shown and clickable only for
     * one or more contacts, and INVISIBLE keeps its 56dp slot in the layout.
     */
    private void updateSelectionUi() {
        selectedCountView.setText(String.valueOf(selectedContacts.size()));
        if (selectedContacts.size() > 0) {
            inviteBar.setEnabled(true);
            inviteBar.setVisibility(View.VISIBLE);
        } else {
            inviteBar.setEnabled(false);
            inviteBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every section rebuild goes through the stage queue, and buildSections posts its result back
     * to the UI thread.
     */
    private void refreshList() {
        Utilities.stageQueue.postRunnable(this::buildSections);
    }

    /**
     * The list is kept as given, not copied. It is swapped on the UI thread and the rows are
     * notified at once; a section rebuild follows.
     */
    private void setFilteredUsers(final ArrayList<ContactsController.ContactItem> arr) {
        AndroidUtilities.runOnUIThread(() -> {
            searchResults = arr;
            adapter.notifyDataSetChanged();
            refreshList();
        });
    }

    /**
     * Sectioned adapter with two modes. Outside search, a flat position is split into section and
     * row by SectionAdapter and resolved through sections and contactsBySection. During search,
     * positions index searchResults directly. Every row is the same view type.
     */
    class ContactsAdapter extends SectionAdapter {

        boolean isSearching = false;

        private final int itemType = 1;

        /**
         * Returns null instead of throwing for any section or row outside the current data, for
         * example section 2 when sections has 2 entries. Callers skip null rows.
         */
        private ContactsController.ContactItem getContactAt(int pos) {
            int section = getSectionForPosition(pos);
            int positionInSection = getPositionInSection(pos);
            String key = null;
            ArrayList<ContactsController.ContactItem> arr;
            if (section < 0 || section > sections.size() - 1) {
                return null;
            } else {
                key = sections.get(section);
            }
            if (key == null) {
                return null;
            }
            arr = contactsBySection.get(key);
            if (arr == null || positionInSection < 0 || positionInSection > arr.size() - 1) {
                return null;
            }
            return arr.get(positionInSection);
        }

        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            // The section index must lie within sections. Only a missing list is tolerated here.
            String key = sections.get(section);
            if (key == null) {
                return 0;
            }
            ArrayList<ContactsController.ContactItem> arr = contactsBySection.get(key);

            if (arr == null) {
                return 0;
            }
            return arr.size();
        }

        /**
         * Posted from getItemCount. It hides select-all and the side index when there are no rows.
         */
        private void updateEmptyState(int size) {
            if (size == 0) {
                selectAllView.setVisibility(View.GONE);
                sectionIndexView.setVisibility(View.GONE);
            } else {
                selectAllView.setVisibility(View.VISIBLE);
                sectionIndexView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A contact with no registered user gets a single SMS invite. A registered non-contact who
         * isn't invited yet gets a new loading dialog and an add-contact request, and
         * DismissOnSuccess plays that dialog on success. Existing contacts and already invited
         * users cause no action.
         */
        private void onInviteClicked(ContactsController.ContactItem contactItem, View v) {
            TLRPC.User user = contactItem.user;
            if (user == null) {
                sendSms(contactItem);
            } else {
                boolean isContact = user.contact;
                if (!isContact && !isInvited(user.id)) {
                    NearbyManager.Companion.recordOperation(contactItem.user.id, 12, 0);
                    LottieLoadingDialog dialog = new LottieLoadingDialog(
                            InviteContactsFragment.this.getParentActivity());
                    InviteContactsFragment.this.showDialog(dialog);
                    getContactsController()
                            .applyToAddContact(contactItem.user,
                                    new DismissOnSuccess(this,
                                            dialog));
                }
            }
        }

        /**
         * A tap on a registered user's row opens their profile. Any other tap toggles the row's
         * selection with an animated check. The label flips to UnSelectAll only when the selection
         * size equals the adapter's total row count.
         */
        void onItemClick(View view) {
            if (view instanceof ContactCell) {
                ContactCell cell = (ContactCell) view;
                ContactsController.ContactItem contactItem = cell.getContactItem();
                if (contactItem == null) {
                    return;
                }
                if (contactItem.user != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", contactItem.user.id);
                    ProfileNavigator.openProfileFromContact(getParentLayout(), bundle, false,
                            contactItem.user);
                } else {
                    if (selectedContacts.contains(contactItem)) {
                        selectedContacts.remove(contactItem);
                        cell.setChecked(false, true);
                    } else {
                        selectedContacts.add(contactItem);
                        cell.setChecked(true, true);
                    }
                    if (selectedContacts.size() == adapter.getItemCount()) {
                        selectAllView.setText(LocaleController
                                .getString("UnSelectAll", R.string.UnSelectAll));
                    } else {
                        selectAllView.setText(LocaleController
                                .getString("SelectAll", R.string.SelectAll));
                    }
                }
                updateSelectionUi();
            }
        }

        /**
         * Runs on the search queue over the controller's full contactList, not the built sections,
         * so rows that buildSections drops can still appear in results. The query is trimmed and
         * lowercased, and its transliteration is added as a second term only when it differs and
         * isn't empty.
         */
        private void filterContacts(String query) {
            query = query.trim().toLowerCase();
            if (query.length() == 0) {
                setFilteredUsers(new ArrayList<>());
                return;
            }
            String tranString = LocaleController.getInstance().transliterate(query);
            if (query.equals(tranString) || tranString.length() == 0) {
                tranString = null;
            }
            // For example, a query that transliterates to itself gives one term, and a query in
            // another script gives two.
            int count = tranString != null ? 2 : 1;
            String[] search = new String[count];
            search[0] = query;
            if (tranString != null) {
                search[1] = tranString;
            }
            ArrayList<ContactsController.ContactItem> resultArray = new ArrayList<>();
            for (int a = 0; a < getContactsController().contactList.size(); a++) {
                ContactsController.ContactItem u = getContactsController().contactList.get(a);

                String name = ContactsController
                        .getFullName(u.pinyinName, u.displayName, true)
                        .toLowerCase();
                // The variable is reused for the name's own transliteration, set to null when it
                // equals the name so only the name itself is tested.
                tranString = LocaleController.getInstance().transliterate(name);
                if (name.equals(tranString)) {
                    tranString = null;
                }
                int matched = 0;
                for (int q = 0; q < count; q++) {
                    String searchTerm = search[q];
                    // startsWith matches a prefix of the whole name: "an" matches "anna lee".
                    // SearchUtils.matchesWordStart is also tried, with a space separator.
                    if (name.startsWith(searchTerm) || SearchUtils
                            .matchesWordStart(" ", searchTerm, name)) {
                        matched = 1;
                    } else if (tranString != null && (tranString.startsWith(searchTerm)
                            || SearchUtils
                            .matchesWordStart(" ", searchTerm, tranString))) {
                        matched = 1;
                    }
                    // The break adds a contact at most once, even when both terms match.
                    if (matched != 0) {
                        resultArray.add(u);
                        break;
                    }
                }
            }
            setFilteredUsers(resultArray);
        }

        /**
         * A null query clears the results at once. Any other query is filtered off the UI thread,
         * and the result is posted back through setFilteredUsers.
         */
        public void searchContacts(final String query) {
            if (query == null) {
                setFilteredUsers(new ArrayList<>());
            } else {
                Utilities.searchQueue.postRunnable(() -> filterContacts(query));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return itemType;
        }

        @Override
        public String getSectionTitle(int section) {
            if (section < 0 || section >= sections.size()) {
                return null;
            }
            return sections.get(section);
        }

        /**
         * In search mode this returns the result count. Otherwise it sums the current section
         * lists. Each non-search call also posts updateEmptyState, so the select-all and
         * side-index visibility follow the count.
         */
        @Override
        public int getItemCount() {
            if (isSearching) {
                return searchResults.size();
            } else {
                if (contactsBySection == null) {
                    return 0;
                }
                int count = 0;
                for (String key : sections) {
                    ArrayList<ContactsController.ContactItem> arr = contactsBySection.get(key);
                    count += arr == null ? 0 : arr.size();
                }

                int finalCount = count;
                AndroidUtilities
                        .runOnUIThread(() -> updateEmptyState(finalCount));
                return finalCount;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == itemType) {
                ContactCell contactCell = (ContactCell) holder.itemView;
                ContactsController.ContactItem contactItem;
                if (isSearching) {
                    contactItem = searchResults.get(position);
                } else {
                    contactItem = getContactAt(position);
                }
                if (contactItem == null) {
                    return;
                }
                // The registered user and contact record are looked up again on every bind and
                // written into the item. The user that onItemClick and onInviteClicked read then
                // reflects the latest phone maps.
                String phone = PhoneFormat.stripExceptNumbers(contactItem.rawPhones.get(0));
                contactItem.user = contactsByPhone.get(phone);
                contactItem.contact = usersByPhone.get(phone);
                boolean invited = contactItem.user != null && isInvited(contactItem.user.id);
                contactCell.bind(contactItem, invited);
                // Binding sets the check without animation, so only a tap animates it.
                contactCell.setChecked(selectedContacts.contains(contactItem), false);
                contactCell.setOnClickListener(this::onItemClick);
                // Only a user who is already a contact and also invited loses the invite listener.
                // For every other row onInviteClicked decides whether anything happens.
                if (contactItem.user != null && contactItem.user.contact && invited) {
                    contactCell.setInviteClickListener(null);
                } else {
                    ContactsController.ContactItem finalContactItem = contactItem;
                    contactCell.setInviteClickListener(view -> onInviteClicked(finalContactItem, view));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == itemType) {
                view = new ContactCell(parent.getContext());
            } else {
                view = new View(parent.getContext());
            }
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            return holder;
        }
    }
}
