/*
 * Network callback for the contact search started by HashtagSearchHelper.search. It keeps that
 * call's request id, filter flags and query, and on reply posts a SearchResponseTask to the UI
 * thread, where the helper's lists are changed.
 */
package org.welnovel.ui.Adapters;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.messenger.AndroidUtilities;

class SearchRequestCallback implements RequestDelegate {

    final HashtagSearchHelper helper;
    /**
     * The value of helper.userSearchId when the request was sent; if a newer search has bumped the
     * counter, the reply is discarded.
     */
    final int requestId;
    final boolean allowChats;
    final boolean allowBots;
    final boolean allowSelf;
    final String query;

    SearchRequestCallback(HashtagSearchHelper helper, int requestId, boolean allowChats, boolean allowBots, boolean allowSelf, String query) {
        this.helper = helper;
        this.requestId = requestId;
        this.allowChats = allowChats;
        this.allowBots = allowBots;
        this.allowSelf = allowSelf;
        this.query = query;
    }

    @Override
    public void run(final TlObject response, final TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(new SearchResponseTask(this, error, response));
    }
}
