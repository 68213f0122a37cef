/*
 * Builds the viewer from the entries StoriesController holds for the requested dialogs: a
 * full-screen black dialog with a picture view, a name and a counter. A two-cell cursor (peer
 * index, story index) is shared by the tap handler and the dismiss listener. A peer is marked read
 * when its last story is passed, and an early close marks only the stories of the peer on screen
 * up to the one showing. One shared instance holds the activity, the account and the one-shot
 * close and ready callbacks, so getInstance must come before open.
 */
package org.welnovel.ui.Stories.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Stories.StoriesController;
import org.welnovel.ui.Stories.StoryPeerList;
import org.welnovel.ui.Stories.StoryUtils;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The story viewer: shows the stories of one peer after another on a full screen, each its picture
 * above the peer's name, a tap going to the next; what was shown counts as read. Closing tells the
 * list it opened from.
 */
public class StoryViewerLauncher {

    /** The cell a viewing starts from. */
    public static class Source {
        final long dialogId;

        private Source(long dialogId) {
            this.dialogId = dialogId;
        }

        /** The viewing of the stories of the peer a list cell shows. */
        public static Source forDialog(long dialogId) {
            return new Source(dialogId);
        }
    }

    /**
     * One instance for the process. Each getInstance call overwrites its activity and account, so
     * an open uses whatever the last caller set.
     */
    private static StoryViewerLauncher instance;

    private Activity activity;
    private int currentAccount;
    private Runnable onClose;
    private Runnable onAnimationReady;

    public static StoryViewerLauncher getInstance(Activity activity, int account) {
        if (instance == null) {
            instance = new StoryViewerLauncher();
        }
        instance.activity = activity;
        instance.currentAccount = account;
        return instance;
    }

    public void setOnCloseAction(Runnable action) {
        onClose = action;
    }

    /** Runs once the viewer is up. */
    public void doOnAnimationReady(Runnable action) {
        onAnimationReady = action;
    }

    public void open(Source source, boolean animated) {
        // Uses the activity stored by the last getInstance call and opens only the source's
        // dialog.
        open(activity, source.dialogId, null);
    }

    public void open(Activity activity, long dialogId, StoryUtils.PlaceProvider placeProvider) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(dialogId);
        open(activity, null, ids, 0, null, null, placeProvider, true);
    }

    /** Shows a user's stories (a profile's avatar was tapped). */
    public void openUserStories(Context context, long userId, StoryUtils.PlaceProvider placeProvider) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(userId);
        open(context, null, ids, 0, null, null, placeProvider, true);
    }

    /** Shows the stories a user's full info carries. */
    public void openStories(Context context, StoryPeerList.Types.Entry stories, StoryUtils.PlaceProvider placeProvider) {
        // The entry's peer is turned into a dialog id, and only that id is passed on. The
        // controller's current entry for that id is what gets shown, not the stories list of the
        // entry given here.
        openUserStories(context, DialogObject.getDialogIdFromPeer(stories.peer), placeProvider);
    }

    /** Shows the stories of the peers from the one at position on. */
    public void open(Context context, Object story, ArrayList<Long> dialogIds, int position, Object storiesList, Object resourcesProvider,
                     StoryUtils.PlaceProvider placeProvider, boolean animated) {
        StoriesController controller = MessagesController.getInstance(currentAccount).getStoriesController();
        ArrayList<StoryPeerList.Types.Entry> entries = new ArrayList<>();
        // Starts at position, clamped to 0 when negative. Peers with no entry or no story ids are
        // dropped, so with ids [5, 6, 7] and position 1 only 6 and 7 are looked up.
        for (int i = Math.max(0, position); i < dialogIds.size(); i++) {
            StoryPeerList.Types.Entry entry = controller.getStories(dialogIds.get(i));
            if (entry != null && !entry.stories.isEmpty()) {
                entries.add(entry);
            }
        }
        // When no peer has stories or there is no context, nothing opens and neither callback
        // runs.
        if (entries.isEmpty() || context == null) {
            return;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        BackupImageView pictureView = new BackupImageView(context);
        // Height 0 with weight 1 lets the picture take all the room the name and counter below it
        // leave over.
        layout.addView(pictureView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        TextView nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        TextView counterView = new TextView(context);
        counterView.setTextColor(0xb2ffffff);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        layout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        layout.addView(counterView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 16));
        // Cursor shared by the lambdas: at[0] indexes entries and at[1] is the story within that
        // entry. It is an array because lambdas can capture only effectively final locals.
        int[] at = {0, 0};
        Runnable show = () -> {
            StoryPeerList.Types.Entry entry = entries.get(at[0]);
            nameView.setText(peerName(entry.peer));
            counterView.setText((at[1] + 1) + " / " + entry.stories.size());
            // A story without a matching picture, or whose location has volume_id 0, shows an
            // empty image view.
            TLRPC.FileLocation picture = at[1] < entry.pictures.size() ? entry.pictures.get(at[1]) : null;
            pictureView.setImageWithLocation(picture != null && picture.volume_id != 0 ? picture : null, null, null, 0);
        };
        layout.setOnClickListener(v -> {
            StoryPeerList.Types.Entry entry = entries.get(at[0]);
            // Example with A of 3 stories and B of 2: taps move the cursor to [0,1], then [0,2].
            // The next tap reaches 3, so A is marked read and the cursor becomes [1,0], showing "1
            // / 2". After [1,1], the next tap marks B and pushes at[0] to 2, which dismisses.
            if (++at[1] >= entry.stories.size()) {
                controller.markStoriesAsRead(entry);
                at[1] = 0;
                if (++at[0] >= entries.size()) {
                    dialog.dismiss();
                    return;
                }
            }
            show.run();
        });
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            // When the last peer was finished, at[0] equals entries.size and this is skipped.
            // Otherwise a temporary entry with the same peer and the ids shown so far is marked
            // read, e.g. B's first two at [1,1].
            if (at[0] < entries.size()) {
                StoryPeerList.Types.Entry shown = new StoryPeerList.Types.Entry();
                shown.peer = entries.get(at[0]).peer;
                shown.stories.addAll(entries.get(at[0]).stories.subList(0, at[1] + 1));
                controller.markStoriesAsRead(shown);
            }
            // Cleared after running, so a later open does not repeat an old close action.
            if (onClose != null) {
                onClose.run();
                onClose = null;
            }
            // A list opened through ListOptions always hears false here.
            if (placeProvider instanceof StoryUtils.ListOptions && ((StoryUtils.ListOptions) placeProvider).callback != null) {
                ((StoryUtils.ListOptions) placeProvider).callback.accept(false);
            }
        });
        show.run();
        dialog.show();
        // Runs once, right after show, and is cleared so it belongs to this open only.
        if (onAnimationReady != null) {
            onAnimationReady.run();
            onAnimationReady = null;
        }
    }

    private String peerName(TLRPC.Peer peer) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // A user peer gives the user's full name. Otherwise chat_id is tried before channel_id,
        // and an unknown chat yields an empty name.
        if (peer.user_id != 0) {
            return UserObjectUtils.getFullName(controller.getUser(peer.user_id));
        }
        TLRPC.Chat chat = controller.getChat(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
        return chat != null ? chat.title : "";
    }
}
