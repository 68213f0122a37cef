/*
 * Runs the storage side of applying a difference. It saves the difference's users and chats,
 * updates stored state for sent encrypted messages from msgUpdates, and marks audio as listened
 * from listenAudioUpdates. It then passes itself to GetDifferenceResultRunnable on the stage
 * queue. Its fields are read by that runnable and the runnables it creates, so they carry the
 * shared state along the chain.
 */
package org.welnovel.messenger;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

class GetDifferenceTask implements Runnable {


    final MessagesController messagesController;
    final TLRPC.Updates updates;
    /**
     * Raw lists whose elements are cast below to UpdateNewEncryptedMessage and UpdateListenAudio.
     */
    final ArrayList msgUpdates;
    final ArrayList listenAudioUpdates;
    final HashMap usersDict;
    final HashMap chatsDict;

    GetDifferenceTask(MessagesController messagesController, TLRPC.Updates updates, ArrayList msgUpdates, ArrayList listenAudioUpdates, HashMap usersDict, HashMap chatsDict) {
        this.messagesController = messagesController;
        this.updates = updates;
        this.msgUpdates = msgUpdates;
        this.listenAudioUpdates = listenAudioUpdates;
        this.usersDict = usersDict;
        this.chatsDict = chatsDict;
    }

    @Override
    public void run() {
        messagesController.getStorage().putUsersAndChats(updates.users, updates.chats, true, false);
        if (!msgUpdates.isEmpty()) {
            final HashMap<Integer, long[]> keys = new HashMap<>();
            for (int b = 0; b < msgUpdates.size(); b++) {
                TLRPC.UpdateNewEncryptedMessage update = (TLRPC.UpdateNewEncryptedMessage) msgUpdates.get(b);
                // Each update's random id and server id are passed to storage; a non-null result
                // is kept under the server id, and all results go to the UI thread together.
                long[] waitingRandom = messagesController.getStorage().updateMessageStateAndId(update.random_id, null, update.id, 0, false, 0);
                if (waitingRandom != null) {
                    keys.put(update.id, waitingRandom);
                }
            }
            if (!keys.isEmpty()) {
                AndroidUtilities.runOnUIThread(new EncryptedKeysRunnable(this, keys));
            }
        }
        if (!listenAudioUpdates.isEmpty()) {
            for (int b = 0; b < listenAudioUpdates.size(); b++) {
                TLRPC.UpdateListenAudio update = (TLRPC.UpdateListenAudio) listenAudioUpdates.get(b);
                Log.d("MessagesController ", "TL_updateListenAudio in getdifferent");
                // A failure on one audio update is logged, and the loop moves on to the next.
                try {
                    MessageObject msgObj = new MessageObject(messagesController.currentAccount, update.message, null, false);
                    SendMessagesHelper.getInstance(messagesController.currentAccount).markAudioListened(msgObj);
                } catch (Exception e) {
                    FileLog.error("TL_updateListenAudio failure:" + e.toString());
                }
            }
        }

        // Posted last, so result processing starts only after the writes above have been issued.
        Utilities.stageQueue.postRunnable(new GetDifferenceResultRunnable(this));

    }
}
