/*
 * Finds the URLs in typed text and asks the server for a web page preview of them. Each run
 * cancels the previous request, stops early when the URL list equals foundUrls, and posts
 * ClearPreviewTask when no URLs are found. In a secret chat with secretWebpagePreview at 2 it
 * posts ShowPreviewAlertTask instead of sending. Otherwise WebPageRequestCallback receives the
 * reply, and the request is bound to the activity's classGuid.
 */
package org.welnovel.ui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.tgnet.TLRPC;

class LinkPreviewTask implements Runnable {

    LinkPreviewTask(final ChatActivity chatActivity, final CharSequence text, final boolean force) {
        this.chatActivity = chatActivity;
        this.text = text;
        this.force = force;
    }

    final ChatActivity chatActivity;
    final boolean force;
    final CharSequence text;

    @Override
    public void run() {
        CharSequence web = text;
        // Only one request is tracked in linkSearchRequestId, so any running one is cancelled
        // before the new scan.
        if (chatActivity.linkSearchRequestId != 0) {
            chatActivity.getConnectionsManager().cancelRequest(chatActivity.linkSearchRequestId, true);
            chatActivity.linkSearchRequestId = 0;
        }
        try {
            Matcher matcher = AndroidUtilities.WEB_URL.matcher(text);
            ArrayList links = null;
            while (matcher.find()) {
                // Skip matches that belong to a mention
                if (matcher.start() > 0 && text.charAt(matcher.start() - 1) == '@') {
                    continue;
                }
                if (links == null) {
                    links = new ArrayList<>();
                }
                links.add(text.subSequence(matcher.start(), matcher.end()));
            }
            // The check compares element by element and depends on order; the same URLs in the
            // same order return without sending another request.
            if (links != null && chatActivity.foundUrls != null && links.size() == chatActivity.foundUrls.size()) {
                boolean same = true;
                for (int a = 0; a < links.size(); a++) {
                    if (!TextUtils.equals((CharSequence) links.get(a), chatActivity.foundUrls.get(a))) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    return;
                }
            }
            // This is stored before the null check, so finding no links also resets foundUrls to
            // null.
            chatActivity.foundUrls = links;
            if (links == null) {
                AndroidUtilities.runOnUIThread(new ClearPreviewTask(this));
                return;
            }
            // Matches are sent space-separated: "see a.com and b.org" becomes "a.com b.org".
            web = TextUtils.join(" ", links);
        } catch (Exception e) {
            FileLog.x(e);
            String lowerCase = text.toString().toLowerCase();
            if (text.length() < 13 || !lowerCase.contains("http://") && !lowerCase.contains("https://")) {
                AndroidUtilities.runOnUIThread(new ClearPreviewFallbackTask(this));
                return;
            }
        }
        if (chatActivity.currentEncryptedChat != null && chatActivity.getMessagesController().secretWebpagePreview == 2) {
            AndroidUtilities.runOnUIThread(new ShowPreviewAlertTask(this));
            return;
        }
        TLRPC.TLRequestWebPage req = new TLRPC.TLRequestWebPage();
        if (web instanceof String) {
            req.message = (String) web;
        } else {
            req.message = web.toString();
        }
        chatActivity.linkSearchRequestId = chatActivity.getConnectionsManager().sendRequest(req, new WebPageRequestCallback(this, req));
        chatActivity.getConnectionsManager().bindRequestToGuid(chatActivity.linkSearchRequestId, chatActivity.classGuid);
    }
}
