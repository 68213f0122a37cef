/*
 * Keeps one notification controller per account and turns incoming messages into system
 * notifications, one per dialog. New messages are gathered per dialog in pushMessagesDict, and
 * each changed dialog's notification is posted again with its newest message and a count. Read
 * receipts and unread-count updates drop those messages and cancel the notification. The mute
 * state lives in MessagesController and is sent to the server after each toggle. On Android O and
 * later, each sound path gets its own channel.
 */
package org.welnovel.messenger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;

/**
 * The system notifications of one account: incoming unread messages are shown per dialog, and
 * taken away again when the dialog is read.
 */
public class NotificationsController {

    private static final String CHANNEL_ID = "messages";
    /**
     * Holds one slot per account, so getInstance accepts only num from 0 to 4.
     */
    private static final NotificationsController[] Instance = new NotificationsController[5];

    public final int currentAccount;
    /**
     * Maps a dialog to its messages not yet read. An entry is made on its first shown message and
     * removed once no message is left, so the list size is the count shown.
     */
    private final HashMap<Long, ArrayList<MessageObject>> pushMessagesDict = new HashMap<>();

    public static NotificationsController getInstance(int num) {
        NotificationsController localInstance = Instance[num];
        if (localInstance == null) {
            // Checks the slot again under the lock, so two threads racing on an empty slot still
            // end up with one instance.
            synchronized (NotificationsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationsController(num);
                }
            }
        }
        return localInstance;
    }

    public NotificationsController(int num) {
        currentAccount = num;
    }

    private MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public boolean isDialogMuted(long dialogId) {
        return getMessagesController().isDialogMuted(dialogId);
    }

    public boolean isMuted(long dialogId) {
        return isDialogMuted(dialogId);
    }

    public boolean isNotificationEnabled(long dialogId) {
        return !isDialogMuted(dialogId);
    }

    /** Notifications of the dialog on (true) or off, as it was not before; the server keeps it too. */
    public boolean toggleDialogNotifications(long dialogId) {
        // The current mute state is the opposite of the new one: a muted dialog gets enabled, with
        // mute time 0, and an enabled one gets muted until Integer.MAX_VALUE. The local change
        // must come first, because updateServerNotificationsSettings reads it back.
        boolean enable = isDialogMuted(dialogId);
        getMessagesController().setDialogMuteTime(dialogId, enable ? 0 : Integer.MAX_VALUE);
        updateServerNotificationsSettings(dialogId);
        return enable;
    }

    /** The title of the notification sound picked (empty: the default; "NoSound": none). */
    public String getGlobalSound() {
        return org.welnovel.messenger.config.AppConfig.INSTANCE.forAccount(currentAccount).getPreferences().getString("GlobalSound", "");
    }

    /** The notification sound's address (empty: the default; "NoSound": none). */
    public String getGlobalSoundPath() {
        return org.welnovel.messenger.config.AppConfig.INSTANCE.forAccount(currentAccount).getPreferences().getString("GlobalSoundPath", "");
    }

    public boolean isStatusNotifyClosed() {
        return getMessagesController().mainSettings.getBoolean("statusNotifyClosed", false);
    }

    /**
     * Shows the incoming messages of dialogs that are not muted; each dialog has one notification
     * with its newest message and the count of messages waiting.
     */
    public void processNewMessages(ArrayList<MessageObject> messages, boolean isLast) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Keeps only the last message per dialog. For A and B in dialog 1 and C in dialog 2, both
        // lists grow, but only B and C are shown, in two notify calls.
        HashMap<Long, MessageObject> changed = new HashMap<>();
        for (int a = 0; a < messages.size(); a++) {
            MessageObject messageObject = messages.get(a);
            if (messageObject.isOut()) {
                continue;
            }
            long dialogId = messageObject.getDialogId();
            // Negative dialog ids are groups and use the EnableGroup switch; other ids use
            // EnableAll. Both are on when unset.
            if (isDialogMuted(dialogId) || !getMessagesController().notificationsSettings.getBoolean(dialogId < 0 ? "EnableGroup" : "EnableAll", true)) {
                continue;
            }
            ArrayList<MessageObject> arr = pushMessagesDict.get(dialogId);
            if (arr == null) {
                arr = new ArrayList<>();
                pushMessagesDict.put(dialogId, arr);
            }
            // The message is stored before showNotification runs, because that method takes its
            // count from this list.
            arr.add(messageObject);
            changed.put(dialogId, messageObject);
        }
        for (Map.Entry<Long, MessageObject> entry : changed.entrySet()) {
            showNotification(entry.getKey(), entry.getValue());
        }
        if (!changed.isEmpty()) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsUnreadCounterChanged);
        }
    }

    /**
     * Drops the waiting messages of a dialog up to maxId; its notification goes when none is
     * left.
     */
    public void processReadMessages(Object inbox, long dialogId, int maxDate, int maxId, boolean isPopup) {
        ArrayList<MessageObject> arr = pushMessagesDict.get(dialogId);
        if (arr == null) {
            return;
        }
        for (int a = 0; a < arr.size(); a++) {
            MessageObject messageObject = arr.get(a);
            // Messages with an id of 0 or below can only go by the date test, and maxDate 0 turns
            // that test off. With ids 5, 6 and 9, maxId 6 and maxDate 0, only 9 is kept.
            if (messageObject.getId() > 0 && messageObject.getId() <= maxId || maxDate != 0 && messageObject.messageOwner.date <= maxDate) {
                arr.remove(a);
                // Steps back so the element that moved into slot a is checked too.
                a--;
            }
        }
        if (arr.isEmpty()) {
            pushMessagesDict.remove(dialogId);
            cancelNotification(dialogId);
        }
    }

    /**
     * Takes the unread counts of dialogs as now known: a count of 0 clears the dialog's
     * notification; a count of -1 only tells listeners the counters changed.
     */
    public void processDialogsUpdateRead(HashMap<Long, Integer> dialogsToUpdate) {
        for (Map.Entry<Long, Integer> entry : dialogsToUpdate.entrySet()) {
            // Counts other than 0 leave the waiting messages as they are. Listeners are told in
            // every case, even for an empty map.
            if (entry.getValue() == 0) {
                pushMessagesDict.remove(entry.getKey());
                cancelNotification(entry.getKey());
            }
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsUnreadCounterChanged);
    }

    private NotificationManager getNotificationManager() {
        NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is created only when none has the id yet, so repeated calls reuse the first
        // one. Before Android O there are no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    private String getSoundChannelId(String sound) {
        if (TextUtils.isEmpty(sound)) {
            return CHANNEL_ID;
        }
        // A channel's sound can't be changed once it exists, so each sound gets its own id,
        // "messages_" plus the hex of its hash. Empty sound keeps the default channel.
        String id = CHANNEL_ID + "_" + Integer.toHexString(sound.hashCode());
        NotificationManager manager = getNotificationManager();
        if (manager.getNotificationChannel(id) == null) {
            NotificationChannel channel = new NotificationChannel(id, LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound("NoSound".equals(sound) ? null : android.net.Uri.parse(sound), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        return id;
    }

    private int notificationId(long dialogId) {
        // Folds the high and low 32 bits of the dialog id, then mixes in the account. The cast
        // binds before the multiplication. Dialog 7 on account 1 gives 7*5+1 = 36. Dialog -7 folds
        // to 6, which gives 31.
        return (int) (dialogId ^ (dialogId >>> 32)) * 5 + currentAccount;
    }

    private void showNotification(long dialogId, MessageObject messageObject) {
        try {
            // The dialog must have an entry in pushMessagesDict. Otherwise this throws, and the
            // catch below only logs it.
            int count = pushMessagesDict.get(dialogId).size();
            String title;
            if (dialogId > 0) {
                // Positive ids are users and negative ids are chats. The title is empty when the
                // peer isn't loaded.
                TLRPC.User user = getMessagesController().getUser((int) dialogId);
                title = user != null ? MessageObject.getUserName(user) : "";
            } else {
                TLRPC.Chat chat = getMessagesController().getChat((int) -dialogId);
                title = chat != null ? chat.title : "";
            }
            // Falls back to the raw message when no display text was set.
            CharSequence text = !TextUtils.isEmpty(messageObject.messageText) ? messageObject.messageText : messageObject.messageOwner.message;
            String sound = getGlobalSoundPath();
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(AppContextHolder.getContext(), getSoundChannelId(sound)) : new Notification.Builder(AppContextHolder.getContext());
            builder.setContentTitle(title)
                    .setContentText(text)
                    .setNumber(count)
                    .setWhen((long) messageObject.messageOwner.date * 1000)
                    .setSmallIcon(R.drawable.notification)
                    .setAutoCancel(true);
            // the sound picked in a group's info (GroupInfoEditActivity); "NoSound": silent
            if (!TextUtils.isEmpty(sound) && !"NoSound".equals(sound)) {
                // Sets the sound for versions before O. On O and later, the channel chosen above
                // sets it.
                builder.setSound(android.net.Uri.parse(sound));
            }
            getNotificationManager().notify(notificationId(dialogId), builder.build());
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void cancelNotification(long dialogId) {
        try {
            getNotificationManager().cancel(notificationId(dialogId));
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Sends the dialog's mute state as kept here to the server. */
    public void updateServerNotificationsSettings(long dialogId) {
        // Returns without sending when the low 32 bits of the id are 0, the same bits that
        // getInputPeer would get.
        if ((int) dialogId == 0) {
            return;
        }
        TLRPC.UpdateNotifySettingsRequest req = new TLRPC.UpdateNotifySettingsRequest();
        req.peer = getMessagesController().getInputPeer((int) dialogId);
        // Sends the state stored locally, not the one passed in: muted is sent as
        // Integer.MAX_VALUE and not muted as 0.
        req.mute_until = isDialogMuted(dialogId) ? Integer.MAX_VALUE : 0;
        // The callback is empty, so neither the response nor an error changes the local state.
        org.welnovel.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
        });
    }

    /** Drops the dialog's waiting messages and its notification. */
    public void removeNotificationsForDialog(long dialogId) {
        // Drops the messages without checking read ids or dates, unlike processReadMessages.
        pushMessagesDict.remove(dialogId);
        cancelNotification(dialogId);
    }
}
