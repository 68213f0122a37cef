/*
 * Maps a menu position to a localized reply text. When a text is found, it disables the call
 * buttons and hands the text to the activity's delayed update.
 */
package org.welnovel.ui;

import android.text.TextUtils;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog3;

// Menu entry that answers an incoming call with one of the predefined reply texts.
class QuickReplyAction extends AlertDialog3.MenuItemAction {
    final VoIPActivity activity;
    final int position;
    final boolean isAudio;

    QuickReplyAction(final VoIPActivity ac, final int position, final boolean isAudio) {
        this.activity = ac;
        this.position = position;
        this.isAudio = isAudio;
    }

    @Override
    public void sendQuickReply() {
        String quickReply = null;
        // Only positions 1 to 4 choose a text; for example, 3 selects the arriveMoment string. Any
        // other position leaves quickReply null.
        switch (position) {
            case 1:
                quickReply = LocaleController.getString("inconvenientToAnswerPhone", R.string.inconvenientToAnswerPhone);
                break;
            case 2:
                quickReply = LocaleController.getString("replyYourPhoneMoment", R.string.replyYourPhoneMoment);
                break;
            case 3:
                quickReply = LocaleController.getString("arriveMoment", R.string.arriveMoment);
                break;
            case 4:
                quickReply = LocaleController.getString("onTheRoad", R.string.onTheRoad);
                break;
        }
        // isEmpty catches both null and an empty localized string, so the buttons are disabled
        // only when a reply will actually be sent.
        if (!TextUtils.isEmpty(quickReply)) {
            activity.disableCallButtons(isAudio);
            activity.sendDelayedVideoUpdate(quickReply);
        }
    }
}
