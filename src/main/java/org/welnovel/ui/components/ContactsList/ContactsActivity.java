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

    public ContactsActivity() {
        setSearchCallback(new ContactFilterCallback() {
            @Override
            public boolean filterUser(UserCell userCell, TlObject object) {
                return onPicked(object);
            }
        });
    }

    private boolean onPicked(TlObject object) {
        if (!(object instanceof TLRPC.User)) {
            return false;
        }
        TLRPC.User user = (TLRPC.User) object;
        if (excludeBots && user.bot || excludeDeleted && UserObjectUtils.isDeletedUser(user)
                || excludeSelf && user.id == getUserConfig().getClientUserId()) {
            return false;
        }
        if (delegate != null) {
            delegate.didSelectContact(user, null, this);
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

    public ContactsActivity setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }
}
