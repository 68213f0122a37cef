/*
 * Applies a full-user reply to every cache and listener that tracks the user. It attaches the
 * locally held stories, saves the info, calls the optional callback, updates notify settings and
 * bot info, and records the user in the full-user maps and loading sets. It then compares the old
 * and new name and status to build an interface update mask. Last, it posts userInfoDidLoad and
 * syncs the dialog's ttl_period when the reply carries one. The old name and status come from the
 * passed user and are read before putUsers stores the reply's user.
 */
package org.welnovel.messenger;

import android.text.TextUtils;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.components.RequestCallback;
import org.welnovel.tgnet.ApiTypes;

class UserFullInfoResult implements Runnable {
    final MessagesController messagesController;
    final TlObject response;
    final RequestCallback callback;
    final TLRPC.User user;
    final int classGuid;

    UserFullInfoResult(final MessagesController messagesController, final TlObject response, final RequestCallback callback, final TLRPC.User user, final int classGuid) {
        this.messagesController = messagesController;
        this.response = response;
        this.callback = callback;
        this.user = user;
        this.classGuid = classGuid;
    }

    @Override
    public void run() {
        // There is no error branch; the response must be a non-null UserFullInfo.
        ApiTypes.UserFullInfo resTL = (ApiTypes.UserFullInfo) response;
        TLRPC.UserFull userFull = resTL.user_full;
        // Stories come from the local stories controller, replacing whatever the reply held.
        userFull.stories = messagesController.getStoriesController().getStories(user.id);

        messagesController.getMessagesStorage().updateUserInfo(userFull, false);
        FileLog.debug(messagesController.currentAccount, "run:getCountry_short2 " + resTL.userDetailInfo.getCountryShort2());
        if (callback != null) {
            // Runs before the caches below are filled, so at this point fullUsers does not yet
            // hold the new entry.
            callback.onResult(resTL);
        }
        messagesController.updateNotifySettings(user.id, userFull.notify_settings);
        if (userFull.bot_info instanceof TLRPC.BotInfo) {
            messagesController.getMediaDataController().putBotInfo(userFull.bot_info);
        }
        messagesController.fullUsers.put(user.id, userFull);
        messagesController.fullUserInfos.put(user.id, resTL);
        // Boxed so the id is removed as a value; on a List, a bare int would select remove by
        // index.
        messagesController.loadingFullUsers.remove(Integer.valueOf(user.id));
        messagesController.loadedFullUsers.add(user.id);
        // Null parts become the text "null"; for example, "Ann", null and "ann1" give
        // "Annnullann1". The new name below is built the same way.
        String oldName = user.first_name + user.last_name + user.username;
        TLRPC.MessageStatus oldStatus = user.status;
        // True when the old status differs from the new one by equals, or when there was no status
        // and now there is; old null with new null gives false.
        boolean statusChanged = oldStatus != null && !oldStatus.equals(userFull.user.status)
                || user.status == null && userFull.user.status != null;
        ArrayList<TLRPC.User> users = new ArrayList<>();

        FileLog.info("fullptuser " + userFull.user.hasAlias);
        users.add(userFull.user);
        messagesController.putUsers(users, false);
        messagesController.getMessagesStorage().putUsersAndChats(users, null, false, true);

        // 1 = name changed, 4 = status changed
        int mask;
        // A name change counts only when the old name was non-empty; an old "" with a new "Ann"
        // leaves mask at 0.
        if (!TextUtils.isEmpty(oldName)
                && !oldName.equals(userFull.user.first_name + userFull.user.last_name + userFull.user.username)) {
            mask = 1;
        } else {
            mask = 0;
        }
        if (statusChanged) {
            // A name change plus a status change gives 1 | 4 = 5.
            mask |= 4;
        }
        if (mask != 0) {
            messagesController.getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, mask);
        }
        if (userFull.bot_info instanceof TLRPC.BotInfo) {
            messagesController.getNotificationCenter().postNotificationName(NotificationCenter.botInfoDidLoad, userFull.bot_info, classGuid);
        }
        messagesController.getNotificationCenter().postNotificationName(NotificationCenter.userInfoDidLoad, user.id, userFull);

        // dialogsDict is keyed by long, so the int user id is widened.
        TLRPC.Dialog2 dialog = messagesController.dialogsDict.get((long) user.id);
        // ttl_period is copied only when bit 0x4000 of flags is set and the value differs, and
        // only then is a reload posted.
        if (dialog != null && ((userFull.flags & 0x4000) != 0) && dialog.ttl_period != userFull.ttl_period) {
            dialog.ttl_period = userFull.ttl_period;
            messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        }
    }
}
