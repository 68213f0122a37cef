package org.welnovel.ui.components.ContactsList;

import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.Contact.ContactsFragment;
import org.welnovel.ui.ptcells.UserCell;

/**
 * The contact picker: the contacts list of ContactsFragment whose pick is checked against the
 * exclusions asked for and handed to the delegate. With returnResult the picker closes on a pick.
 */
public class ContactsActivity extends ContactsFragment {

    public interface ContactsActivityDelegate {
        void didSelectContact(TLRPC.User user, String param, ContactsActivity activity);
    }

    private ContactsActivityDelegate delegate;
    private boolean excludeGroups;
    private boolean excludeChannels;
    private boolean excludeBots;
    private boolean excludeSelf;
    private boolean excludeDeleted;
    private boolean excludeHeader;
    private boolean secretChatMode;
    private boolean onlyUsers;
    private boolean returnResult;
    private boolean multiSelect;
    private java.util.HashMap<Integer, TLRPC.User> ignoreUsers;
    private String title;

    public ContactsActivity() {
        setSearchCallback(new ContactFilterCallback() {
            @Override
            public boolean filterUser(UserCell userCell, TlObject object) {
                return onPicked(object);
            }
        });
    }

    /** The picker with the options of its arguments: onlyUsers, returnAsResult. */
    public ContactsActivity(android.os.Bundle args) {
        this();
        arguments = args;
        if (args != null) {
            onlyUsers = args.getBoolean("onlyUsers", false);
            returnResult = args.getBoolean("returnAsResult", false);
        }
    }

    /** Users that are not offered for picking (a group's members when adding to it). */
    public void setIgnoreUsers(java.util.HashMap<Integer, TLRPC.User> users) {
        ignoreUsers = users;
    }

    @Override
    public android.view.View createView(android.content.Context context) {
        android.view.View view = super.createView(context);
        if (title != null) {
            actionBar.setTitle(title);
        }
        // a picker lists the contacts: the Contacts tab's own card, the list's first row, is left out
        androidx.recyclerview.widget.RecyclerView list = findList(view);
        if (list != null) {
            list.addOnChildAttachStateChangeListener(new androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(android.view.View child) {
                    if (list.getChildAdapterPosition(child) == 0 && child instanceof UserCell) {
                        ((UserCell) child).setFixedHeight(0);
                        child.setVisibility(android.view.View.GONE);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(android.view.View child) {
                }
            });
        }
        return view;
    }

    private static androidx.recyclerview.widget.RecyclerView findList(android.view.View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof org.welnovel.ui.Contact.adapter.ContactsAdapter) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView list = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private boolean onPicked(TlObject object) {
        if (!(object instanceof TLRPC.User)) {
            return false;
        }
        TLRPC.User user = (TLRPC.User) object;
        if (excludeBots && user.bot || excludeDeleted && UserObjectUtils.isDeletedUser(user)
                || excludeSelf && user.id == getUserConfig().getClientUserId()
                || ignoreUsers != null && ignoreUsers.containsKey(user.id)) {
            return false;
        }
        if (delegate != null) {
            delegate.didSelectContact(user, null, this);
        }
        if (secretChatMode && parentLayout != null && parentLayout.fragmentsStack.size() > 1) {
            // the picked user's secret chat: opened, or asked for on the screen the picker closes to
            org.welnovel.ui.ActionBar.BaseFragment below = parentLayout.fragmentsStack.get(parentLayout.fragmentsStack.size() - 2);
            org.welnovel.messenger.AndroidUtilities.runOnUIThread(() ->
                    org.welnovel.messenger.DialogActions.Companion.getInstance(currentAccount).openSecretChat(user, below));
        }
        return returnResult;
    }

    public void setDelegate(ContactsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public ContactsActivity excludeGroups() {
        excludeGroups = true;
        return this;
    }

    public ContactsActivity excludeChannels() {
        excludeChannels = true;
        return this;
    }

    public ContactsActivity excludeBots() {
        excludeBots = true;
        return this;
    }

    public ContactsActivity excludeSelf() {
        excludeSelf = true;
        return this;
    }

    public ContactsActivity excludeDeleted() {
        excludeDeleted = true;
        return this;
    }

    public ContactsActivity excludeHeader() {
        excludeHeader = true;
        return this;
    }

    public ContactsActivity setSecretChatMode(boolean secretChatMode) {
        this.secretChatMode = secretChatMode;
        return this;
    }

    public ContactsActivity setOnlyUsers(boolean onlyUsers) {
        this.onlyUsers = onlyUsers;
        return this;
    }

    public ContactsActivity setReturnResult(boolean returnResult) {
        this.returnResult = returnResult;
        return this;
    }

    /** The picker's title in the action bar. */
    public ContactsActivity setTitle(String title) {
        this.title = title;
        return this;
    }

    // The contacts list always has its search field, photos, online states, the whole list and
    // its settings entry: these options ask for what it shows anyway.
    public ContactsActivity setShowSearch() {
        return this;
    }

    /** Groups may be picked too (the picker leaves them in). */
    public ContactsActivity setAllowGroup() {
        excludeGroups = false;
        return this;
    }

    public ContactsActivity setShowPhotos() {
        return this;
    }

    /** The own user may be picked (as the saved-messages entry). */
    public ContactsActivity setShowMe() {
        excludeSelf = false;
        return this;
    }

    public ContactsActivity setShowAll() {
        return this;
    }

    public ContactsActivity setAllowCalls(boolean allowCalls) {
        return this;
    }

    public ContactsActivity setShowOnline(boolean showOnline) {
        return this;
    }

    public ContactsActivity setShowSettings(boolean showSettings) {
        return this;
    }

    public ContactsActivity setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }
}
