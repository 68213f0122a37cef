/*
 * Network callback for one member-page request. It carries whether the page was the admin-only
 * one, the reload flag and a delay.
 */
package org.welnovel.ui.chat;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

class MembersLoadCallback implements RequestDelegate
{
    final ChatMembersFragment fragment;

    final boolean admin;

    final boolean reload;

    final int delay;

    MembersLoadCallback(final ChatMembersFragment fragment, final boolean admin, final boolean reload, final int delay)
    {
        this.fragment = fragment;
        this.admin = admin;
        this.reload = reload;
        this.delay = delay;
    }

    @Override public void run(final TlObject response, final TLRPC.TL_error error)
    {
        // The delay is 300 ms when a non-empty cache is being reloaded, otherwise 0; the runnable
        // reads admin and reload back from this callback.
        AndroidUtilities.runOnUIThreadDelayed(new MembersLoadRunnable(this, error, response), delay);
    }
}
