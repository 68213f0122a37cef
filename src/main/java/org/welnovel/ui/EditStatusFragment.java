/*
 * Lets the signed-in user type a short custom status and sends it to the server when Done is
 * tapped. createView builds a single-line field capped at MAX_LENGTH characters and fills it from
 * the status cached in the user config. saveStatus trims the text and builds a status update that
 * carries a status item only when the text is non-empty, so empty input clears the status. The
 * answer is handled on the UI thread: anything but a true result shows an alert, while success
 * writes the status into the cached user, posts statusApplied and closes the screen.
 */
package org.welnovel.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Sets the signed-in user's custom status (a short text; empty clears it). Done sends it; on
 * success the cached user takes it, the change is announced (statusApplied) and the screen
 * closes, else the error is shown.
 */
public class EditStatusFragment extends BaseFragment {

    /**
     * Menu item id of the Done button; the same click listener receives -1 for the back button.
     */
    private static final int DONE = 1;
    /**
     * The input filter enforces this while typing, so a pasted 40-character text keeps only its
     * first 30 characters.
     */
    private static final int MAX_LENGTH = 30;

    private EditTextBoldCursor statusField;

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Status", R.string.Status));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for its back button.
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    saveStatus();
                }
            }
        });

        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        statusField = new EditTextBoldCursor(context);
        statusField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        statusField.setTextColor(Theme.getColor("key_global_general_text_color"));
        statusField.setSingleLine(true);
        // The limit applies to input only; saveStatus trims spaces afterwards, so a sent title can
        // be shorter than 30 characters but never longer.
        statusField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        statusField.setHint(LocaleController.getString("EditStatusHint", R.string.AddStatusHint));
        // When there is no cached status, or it has no title, the field stays empty and shows the
        // hint.
        ApiTypes.EmojiStatusItem current = getUserConfig().getEmojiStatus();
        if (current != null && current.title != null) {
            // setText goes through the length filter too, so a cached title longer than 30
            // characters appears cut to its first 30.
            statusField.setText(current.title);
        }
        layout.addView(statusField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 16, 16, 16, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private void saveStatus() {
        // Trimming makes a text of only spaces count as empty, which clears the status.
        String text = statusField.getText().toString().trim();
        ApiTypes.StatusUpdate req = new ApiTypes.StatusUpdate();
        // With empty text req.status stays null, and the success branch below reads that null as
        // clearing the status back to the plain online state.
        if (!text.isEmpty()) {
            ApiTypes.EmojiStatusItem status = new ApiTypes.EmojiStatusItem();
            // Only the title carries the user's text; the emoji is left empty.
            status.emoji = "";
            status.title = text;
            req.status = status;
        }
        // The answer is moved onto the UI thread before any view, dialog or fragment work is done.
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Only a BoolTrue answer counts as success; an answer of any other type with no error
            // also shows the alert, with no error text.
            if (error != null || !(response instanceof TLRPC.BoolTrue)) {
                AlertDialogHelper.showSimpleAlert(this, error != null ? error.text : "");
                return;
            }
            // the cached user takes the new status, which keeps the online state (none clears back to it)
            TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
            // The online state is unwrapped from a status item that is already cached. For
            // example, if the user is online with "Reading" set, the online value is taken from
            // inside that item, so replacing or clearing the status keeps it.
            TLRPC.MessageStatus online = user.status instanceof ApiTypes.EmojiStatusItem ? ((ApiTypes.EmojiStatusItem) user.status).onlineStatus : user.status;
            if (req.status != null) {
                req.status.onlineStatus = online;
            }
            // Clearing leaves the unwrapped online state as the user's status, so no custom item
            // remains.
            user.status = req.status != null ? req.status : online;
            AndroidUtilities.showToast(LocaleController.getString("SetSuccessful", R.string.SetSuccessful));
            getNotificationCenter().postNotificationName(NotificationCenter.statusApplied);
            finishFragment();
        }));
        // Ties the request to this screen's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }
}
