/*
 * Opens only for a chat that the messages controller knows, and starts as public when that chat
 * already has a non-empty username. The screen is a private row, a public row and a username
 * field. setPublic keeps the two check marks and the field's visibility in step; it needs all
 * three views built, so it runs at the end of createView. Done calls save, which checks the name
 * and asks the controller to change the username, then finishes on success or passes the error to
 * AlertDialogHelper.
 */
package org.welnovel.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A group's type, as its manage screen opens it (arguments "chat_id", "type" 0): private, or public
 * with a username anyone can find it by. Done sends the username (empty: private) to the server and
 * closes once it has taken it; what the server refuses (a name taken or not allowed) is shown.
 */
public class AdminsFragment extends BaseFragment {

    /**
     * Id of the done menu item; the back button reports -1 to the same click listener.
     */
    private static final int done_button = 1;

    private int chatId;
    private TLRPC.Chat chat;
    private TLRPC.ChatFull chatFull;
    private boolean isPublic;
    private TextSettingsCell privateCell;
    private TextSettingsCell publicCell;
    private EditTextBoldCursor usernameEdit;

    public AdminsFragment(Bundle args) {
        super(args);
    }

    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        chatFull = chatInfo;
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments.getInt("chat_id", 0);
        chat = getMessagesController().getChat(chatId);
        if (chat == null) {
            // Returning false keeps the fragment from opening when the chat is unknown.
            return false;
        }
        // A null or empty username counts as private.
        isPublic = chat.username != null && !chat.username.isEmpty();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("GroupType1", R.string.GroupType1));
        actionBar.createMenu().addItemWithWidth(done_button, R.drawable.ic_done, AndroidUtilities.dp(56));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    save();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        privateCell = new TextSettingsCell(context);
        privateCell.setText(LocaleController.getString("GroupTypePrivate", R.string.GroupTypePrivate), true);
        privateCell.setOnClickListener(v -> setPublic(false));
        layout.addView(privateCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        publicCell = new TextSettingsCell(context);
        publicCell.setText(LocaleController.getString("PublicState", R.string.PublicState), false);
        publicCell.setOnClickListener(v -> setPublic(true));
        layout.addView(publicCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // Both rows get a white background over the gray layout.
        for (TextSettingsCell cell : new TextSettingsCell[]{privateCell, publicCell}) {
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        }
        usernameEdit = new EditTextBoldCursor(context);
        usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        usernameEdit.setSingleLine(true);
        // Caps the name at 32 characters, whether typed or pasted.
        usernameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        usernameEdit.setHint(LocaleController.getString("Username", R.string.Username));
        // Filled with the current username. The text is kept while the field is hidden, so
        // switching back to public shows it again.
        usernameEdit.setText(chat.username);
        usernameEdit.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        usernameEdit.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
        // The 12dp top margin lets the gray background show between the rows and the field.
        layout.addView(usernameEdit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        // Applies the starting state. It touches all three views, so it must come after they
        // exist.
        setPublic(isPublic);
        fragmentView = layout;
        return fragmentView;
    }

    private void setPublic(boolean value) {
        isPublic = value;
        privateCell.setChecked(!value);
        publicCell.setChecked(value);
        usernameEdit.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void save() {
        // Private sends an empty name. Public sends the field's text with surrounding spaces
        // trimmed, so "  club " becomes "club".
        String username = isPublic ? usernameEdit.getText().toString().trim() : "";
        // A public group needs a name: a blank one only shakes the field and sends nothing.
        if (isPublic && username.isEmpty()) {
            AndroidUtilities.shakeView(usernameEdit, 2, 0);
            return;
        }
        getMessagesController().updateChannelUsername(chatId, username, args -> {
            // The callback's first argument is the server error, or null when the change went
            // through.
            TLRPC.TL_error error = (TLRPC.TL_error) args[0];
            if (error == null) {
                finishFragment();
            } else {
                // The fragment stays open, so the name can be changed and sent again.
                AlertDialogHelper.processError(currentAccount, error, this, null);
            }
        });
    }
}
