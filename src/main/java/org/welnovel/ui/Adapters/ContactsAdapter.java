package org.welnovel.ui.Adapters;

import org.welnovel.tgnet.TLRPC;

/**
 * A list of venues (the places LocationAdapter searches) whose rows hand the tapped venue on:
 * each row's ItemClickListener calls onVenueClick with the venue it was bound to, and the screen
 * that shows the list gets it through its delegate.
 */
public abstract class ContactsAdapter extends LocationAdapter {

    public interface VenueDelegate {
        void didSelectVenue(TLRPC.Venue venue);
    }

    private final VenueDelegate delegate;

    public ContactsAdapter(int account, VenueDelegate delegate) {
        super(account);
        this.delegate = delegate;
    }

    public void onVenueClick(TLRPC.Venue venue) {
        delegate.didSelectVenue(venue);
    }
}
