package org.welnovel.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog3;

/**
 * Sheet that shares a link (or a text) to one of the user's dialogs: one row a dialog, by its
 * title; tapping a row sends the link there and closes the sheet.
 */
public class ShareAlert {

    private ShareAlert() {
    }

    /**
     * @param messageObject the shared message (a game); its link is {@code url}
     * @param text          sent when there is no url
     * @param channel       and {@code fullScreen}: how the sheet shows, one plain form here
     */
    public static Dialog createShareAlert(int account, Context context, MessageObject messageObject, String text,
                                          boolean channel, String url, boolean fullScreen) {
        String link = !TextUtils.isEmpty(url) ? url : text;
        ArrayList<TLRPC.Dialog2> dialogs = new ArrayList<>(MessagesController.getInstance(account).allDialogs);
        CharSequence[] titles = new CharSequence[dialogs.size()];
        for (int a = 0; a < dialogs.size(); a++) {
            titles[a] = DialogObject.getDialogTitle(account, dialogs.get(a).id);
        }
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(context);
        builder.setTitle(LocaleController.getString("ShareSendTo", R.string.ShareSendTo));
        builder.setItems(titles, (dialog, which) -> {
            if (!TextUtils.isEmpty(link)) {
                SendMessagesHelper.getInstance(account).sendLink(link, dialogs.get(which).id);
            }
        });
        return builder.create();
    }
}
