/*
 * Builds a screen with two numeric password fields and a Save row, plus a turn-off row when a
 * passcode is already set. Save accepts the first entry only when it has exactly
 * PasscodeVirtualView.PASSCODE_LENGTH characters and equals the second. It then hands the entry to
 * the security controller and closes the screen; otherwise a toast is shown and both fields keep
 * their text. Turning the passcode off passes null to the same setPasscode call.
 */
package org.welnovel.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.PasscodeVirtualView;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The app passcode (type 0: its settings, as the security screen opens it): a four-digit passcode
 * entered twice is set through the security controller; while one is set, a row turns it off.
 */
public class PasscodeFragment extends BaseFragment {

    private final int type;

    public PasscodeFragment(int type) {
        super();
        this.type = type;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Passcode", R.string.Passcode));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        EditText first = createField(context);
        layout.addView(first, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        EditText second = createField(context);
        layout.addView(second, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextSettingsCell saveCell = new TextSettingsCell(context);
        saveCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        saveCell.setText(LocaleController.getString("Save", R.string.Save), true);
        saveCell.setOnClickListener(v -> {
            String passcode = first.getText().toString();
            // Only the first entry's length is checked, because equality makes the second match
            // it. Example: a correctly sized '1357' in both fields is saved, while a shorter
            // entry, or '1357' against '1375', gets the same mismatch toast.
            if (passcode.length() != PasscodeVirtualView.PASSCODE_LENGTH || !TextUtils.equals(passcode, second.getText().toString())) {
                Toast.makeText(context, LocaleController.getString("PasscodeDoNotMatch", R.string.PasscodeDoNotMatch), Toast.LENGTH_SHORT).show();
                return;
            }
            // The screen closes only after a valid passcode has been handed over; a failed check
            // returns above and stays here.
            getSecurityController().setPasscode(passcode);
            finishFragment();
        });
        layout.addView(saveCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // This is checked once while the view is built, so the off row reflects the state when the
        // screen opened.
        if (getSecurityController().isPasscodeEnabled()) {
            TextSettingsCell offCell = new TextSettingsCell(context);
            offCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            offCell.setTextColor(Theme.getColor("text_important"));
            offCell.setText(LocaleController.getString("TurnPasscodeOff", R.string.TurnPasscodeOff), false);
            offCell.setOnClickListener(v -> {
                // Passing null clears the passcode, and the screen then closes just as it does
                // after a save.
                getSecurityController().setPasscode(null);
                finishFragment();
            });
            layout.addView(offCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        fragmentView = layout;
        return layout;
    }

    /**
     * Both fields come from here so they look alike. The number class with the password variation
     * gives a digit keyboard and masks what is typed.
     */
    private static EditText createField(Context context) {
        EditText field = new EditText(context);
        field.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        field.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setHint(LocaleController.getString("Passcode", R.string.Passcode));
        field.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
        return field;
    }
}
