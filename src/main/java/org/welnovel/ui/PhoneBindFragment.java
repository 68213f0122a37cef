/*
 * Runs two requests in order. sendCode asks the server to send a code to the typed number and
 * keeps the returned phone_code_hash; the Done item then sends the number, the typed code and that
 * hash. A User answer carries the bound number. That number is copied onto both cached copies of
 * the signed-in user, then the config is saved and phoneChanged is posted. Both answers are
 * handled on the UI thread because they write fields and show dialogs, and each request is bound
 * to this screen's classGuid.
 */
package org.welnovel.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Binds a phone number to the signed-in account: the number gets a code by SMS, and Done sends
 * the number with that code; on success the cached user takes the number (phoneChanged).
 */
public class PhoneBindFragment extends BaseFragment {

    /**
     * This is the menu item id checked in the click listener; -1 there is the back button.
     */
    private static final int DONE = 1;

    private EditTextBoldCursor phoneField;
    private EditTextBoldCursor codeField;
    /**
     * Null until a code answer arrives. Each later successful code request overwrites it, so it
     * pairs with the newest code.
     */
    private String codeHash;

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("BindPhone", R.string.BindPhone));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    bindPhone();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // The number is sent exactly as typed, with no formatting or trimming. The two requests
        // read this field separately, so editing it between them sends different numbers.
        phoneField = field(context, "+", InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 16, 16, 0));
        codeField = field(context, LocaleController.getString("Code", R.string.Code), InputType.TYPE_CLASS_NUMBER);
        layout.addView(codeField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 0));
        TextView sendCode = new TextView(context);
        sendCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendCode.setTextColor(Theme.getColor("key_global_theme_color"));
        sendCode.setGravity(Gravity.CENTER);
        // The send button uses the same Code string as the code field's hint.
        sendCode.setText(LocaleController.getString("Code", R.string.Code));
        sendCode.setOnClickListener(v -> sendCode());
        layout.addView(sendCode, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 16, 8, 16, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private static EditTextBoldCursor field(Context context, String hint, int inputType) {
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        field.setTextColor(Theme.getColor("key_global_general_text_color"));
        field.setSingleLine(true);
        field.setInputType(inputType);
        field.setHint(hint);
        return field;
    }

    private void sendCode() {
        TlTypes.SendCodeRequest req = new TlTypes.SendCodeRequest();
        req.phone_number = phoneField.getText().toString();
        req.api_id = BuildInfo.LEGACY_BUILD_CODE;
        req.api_hash = BuildInfo.CHECKSUM_A;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Only an EmptyVariant answer counts as success. Any other answer, including no answer
            // plus an error, goes to the shared error dialog and leaves codeHash as it was.
            if (response instanceof TlTypes.EmptyVariant) {
                codeHash = ((TlTypes.EmptyVariant) response).phone_code_hash;
            } else {
                AlertDialogHelper.processError(currentAccount, error, this, req);
            }
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void bindPhone() {
        TLRPC.BindPhoneRequest req = new TLRPC.BindPhoneRequest();
        req.phone_number = phoneField.getText().toString();
        // Pressing Done before any code answer sends an empty string as the hash instead of null.
        req.phone_code_hash = codeHash == null ? "" : codeHash;
        req.phone_code = codeField.getText().toString();
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // An error, or an answer that is not a User, shows the error dialog and keeps the
            // screen open so the user can try again.
            if (error != null || !(response instanceof TLRPC.User)) {
                AlertDialogHelper.processError(currentAccount, error, this, req);
                return;
            }
            String phone = ((TLRPC.User) response).phone;
            // The messages controller's cached user and the config's current user can be separate
            // objects, so both get the number. The identity check skips the second write when they
            // are the same object.
            TLRPC.User self = getMessagesController().getUser(getUserConfig().getClientUserId());
            if (self != null) {
                self.phone = phone;
            }
            TLRPC.User current = getUserConfig().getCurrentUser();
            if (current != null && current != self) {
                current.phone = phone;
            }
            // The config is saved before phoneChanged is posted, so the number is already stored
            // when listeners react.
            getUserConfig().saveConfig(true);
            getNotificationCenter().postNotificationName(NotificationCenter.phoneChanged);
            finishFragment();
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }
}
