/*
 * Lets the signed-in user edit their username. createView builds a single-line field prefilled
 * from the cached user, and the Done item calls saveUsername. That method sends an update request
 * whose reply, handled on the UI thread, either opens an error dialog or copies the returned
 * username onto the cached user objects, saves the config, posts usernameChanged and closes the
 * screen.
 */
package org.welnovel.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Sets the signed-in user's username (the "@name" others find them by). Done sends it; the server
 * refuses a malformed or taken one and the error is shown; on success the cached user takes it.
 */
public class AccountSetupFragment extends BaseFragment {

    /**
     * Menu item id for Done. It must differ from -1, which ActionBar reports for a back-button
     * tap.
     */
    private static final int DONE = 1;
    private static final int MAX_LENGTH = 32;

    private EditTextBoldCursor usernameField;

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Username", R.string.Username));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    saveUsername();
                }
            }
        });

        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        usernameField = new EditTextBoldCursor(context);
        usernameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        usernameField.setTextColor(Theme.getColor("key_global_general_text_color"));
        usernameField.setSingleLine(true);
        // The LengthFilter stops typing at 32 characters.
        usernameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        usernameField.setHint(LocaleController.getString("Username", R.string.Username));
        TLRPC.User user = getUserConfig().getCurrentUser();
        // With no cached user or an empty username, the field stays blank and shows its hint.
        if (user != null && !TextUtils.isEmpty(user.username)) {
            usernameField.setText(user.username);
        }
        layout.addView(usernameField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 16, 16, 16, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private void saveUsername() {
        // Surrounding spaces are trimmed and one leading "@" is dropped, so " @alice " is sent as
        // "alice" while "@@a" becomes "@a". An empty field is still sent.
        String username = usernameField.getText().toString().trim();
        if (username.startsWith("@")) {
            username = username.substring(1);
        }
        TLRPC.UpdateUsernameRequest req = new TLRPC.UpdateUsernameRequest();
        req.username = username;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A reply that is not a User counts as a failure even when error is null, and
            // processError then receives that null.
            if (error != null || !(response instanceof TLRPC.User)) {
                AlertDialogHelper.processError(currentAccount, error, this, req);
                return;
            }
            // Both the MessagesController copy and UserConfig's current user take the server's
            // spelling of the name. The current != self check skips writing a second time when
            // both are the same object.
            TLRPC.User self = getMessagesController().getUser(getUserConfig().getClientUserId());
            if (self != null) {
                self.username = ((TLRPC.User) response).username;
            }
            TLRPC.User current = getUserConfig().getCurrentUser();
            if (current != null && current != self) {
                current.username = ((TLRPC.User) response).username;
            }
            // Saved only after both copies hold the new name, before listeners are notified.
            getUserConfig().saveConfig(true);
            getNotificationCenter().postNotificationName(NotificationCenter.usernameChanged);
            finishFragment();
        }));
        // The request is tied to this fragment's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }
}
