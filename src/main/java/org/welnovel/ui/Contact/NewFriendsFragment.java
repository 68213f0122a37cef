/*
 * Lists incoming friend requests from NewFriendsAdapter below a 48dp search bar. The bar switches
 * the adapter into search mode with its own empty view. The adapter reports row actions through
 * one NotificationCallback, and the shape of the args decides the action: open the invite screen,
 * open a chat, send a friend request, or delete a request. Three notifications, registered in
 * onFragmentCreate and removed in onFragmentDestroy, refresh the adapter, and two of them also
 * reload contacts.
 */
package org.welnovel.ui.Contact;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.Contact.adapter.NewFriendsAdapter;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.nearby.NearbyManager;

public class NewFriendsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView recyclerView;
    private NewFriendsAdapter adapter;
    private EmptyView emptyView;
    private SearchView searchView;
    private EmptyView searchEmptyView;

    /**
     * Undoes search mode. It clears the flag, hides both empty views, gives the adapter back the
     * normal empty view, empties the query, and passes empty result lists.
     */
    private void closeSearch(){
        searchView.showLabel();
        adapter.searchMode = false;
        emptyView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        searchView.getEditText().setText("");
        adapter.showSearchResults(new ArrayList<>(),new ArrayList<>());
    }
    
    @Override
    public boolean onBackPressed() {
        // In search mode, back only closes the search and returns false instead of the base class
        // result.
        if(adapter.searchMode){
            closeSearch();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.newFriendsChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.newFriendsApplyChanged);
        
        // Contacts start loading as soon as the fragment is created, before any view exists.
        getContactsController().loadContacts();
        getContactsController().setForceReload(true);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.newFriendsChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.newFriendsApplyChanged);
    }
    
    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("NewFriends", R.string.NewFriends));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu().addItem(1, R.drawable.icon_contact_addfriend);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {

            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new AddContactActivity());
                }
            }
        });

         ViewGroup content = new FrameLayout(context);
 
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter = new NewFriendsAdapter());
        // The 48dp top margin places the list directly under the 48dp search bar.
        content.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                Gravity.TOP,
                0, 48, 0, 0));

        searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        searchView.setHint(LocaleController.getString("SearchContact", R.string.SearchContact));
        // These params take pixels, so the height is converted with dp here, unlike the
        // createFrame calls that take dp values.
        content.addView(searchView, new FrameLayout.LayoutParams(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(48)));
 
        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(LocaleController.getString("NoNewFriends", R.string.NoNewFriends));
        content.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                Gravity.TOP,
                0, 76, 0, 0));
        adapter.setEmptyView(emptyView);
        
        
        searchEmptyView = new EmptyView(context);
        searchEmptyView.setVisibility(View.GONE);
        searchEmptyView.setText(LocaleController.getString("NoContactForSearchResult", R.string.NoContactForSearchResult));
        // Added without layout params, so in this FrameLayout it fills the whole frame, search bar
        // area included.
        content.addView(searchEmptyView);
        
        adapter.setCallback(new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                // No arguments means the invite row was tapped.
                if(args==null || args.length==0){
                    presentFragment(new InviteContactsFragment());
                }else if(args[0] instanceof TLRPC.User){
                    int source = (int) args[1];
                    Bundle bundle = new Bundle();
                    int userId = ((TLRPC.User) args[0]).id;
                    bundle.putInt("user_id", userId);
                    NearbyManager.Companion.recordOperation(userId, source,0);

                    if (getMessagesController().checkCanOpenChat(bundle, NewFriendsFragment.this)) {
                        presentFragment(new ChatActivity(bundle));
                    }
                }else if(args.length==1){   // 加好友
                    if(getParentActivity()==null) return;
                    // The loading dialog is shown before the request is sent. The result handler
                    // plays it only when the first result is true.
                    LottieLoadingDialog dialog = new LottieLoadingDialog(getParentActivity());
                    showDialog(dialog);
                    if(args[0] instanceof Integer){
                        getContactsController().addContact((Integer)args[0], new NotificationCallback() {
                            @Override
                            public void onResult(Object... args) {
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.update();
                                    }
                                });
                                if((boolean)args[0]) dialog.play();
                            }
                        });
                    }
                }else if(args.length==2){    // delete request
                    int userId = (Integer)args[0];
                    // The request id passed to deleteContactApplies comes from args[1], not from
                    // args[0].
                    long dialogId = (Integer)args[1];
                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add((int) dialogId);
                    getContactsController().deleteContactApplies(ids);
                }
            }
        });
        searchView.setCallback(new SearchView.SearchListener() {

            @Override
            public void onCancel() {
                // The first cancel with text only clears the query. A cancel on an empty field
                // closes search.
                if(TextUtils.isEmpty(searchView.getEditText().getText().toString())){
                    closeSearch();
                }else{
                    searchView.getEditText().setText("");
                }

            }

            @Override
            public void onQueryChanged(String text) {
                adapter.onSearchTextChanged(text);
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Entering search hides both empty views and swaps in the search empty view. It
                 // then starts with empty result lists until a query arrives.
                 if(!searchView.isSearchMode()){
                     emptyView.setVisibility(View.GONE);
                     searchEmptyView.setVisibility(View.GONE);
                     adapter.searchMode = true;
                     adapter.setEmptyView(searchEmptyView);

                    searchView.showSearch();
                    adapter.showSearchResults(new ArrayList<>(),new ArrayList<>());
                }
            }
        });
        
        fragmentView = content;
        // Fills the list once now. Later changes come through didReceivedNotification.
        adapter.update();
        
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if(id == NotificationCenter.newFriendsChanged||id== NotificationCenter.contactsChanged){
            // The adapter is null-checked because the observers are added in onFragmentCreate,
            // before createView creates it. Friend or contact changes also reload contacts.
            if(adapter!=null) adapter.update();
            getContactsController().loadContacts();
            return;
        }
        // An apply change only refreshes the adapter, without reloading contacts.
        if(id==NotificationCenter.newFriendsApplyChanged){
            if(adapter!=null) adapter.update();
        }
    } 
}
