/*
 * Builds a settings screen with a proxy on/off switch, an address field and a port field, each
 * filled from the account's main settings when the view is created. Editing changes only the
 * views. The save row reads all three values and writes them in one editor batch, then closes the
 * screen. The back button closes the screen without writing anything. createField gives both text
 * fields the same look, and the caller picks each field's keyboard type.
 */
package org.welnovel.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Proxy settings: whether a proxy is used, and its address and port, kept in the main settings
 * ("proxy_enabled", "proxy_ip", "proxy_port") when saved.
 */
public class ProxySettingsFragment extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ProxySettings", R.string.ProxySettings));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // The back button reports id -1; leaving this way drops any unsaved edits.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        SharedPreferences preferences = getMessagesController().getMainSettings();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));

        SwitchTextCell enabledCell = new SwitchTextCell(context);
        enabledCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        enabledCell.setTextChecked(LocaleController.getString("Proxy", R.string.Proxy), preferences.getBoolean("proxy_enabled", false), true);
        // A tap only flips the switch on screen; the save handler reads the final state from the
        // cell.
        enabledCell.setOnClickListener(v -> enabledCell.setChecked(!enabledCell.isChecked()));
        layout.addView(enabledCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        EditText addressField = createField(context, preferences.getString("proxy_ip", ""), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressField.setHint(LocaleController.getString("ProxyAddress", R.string.ProxyAddress));
        layout.addView(addressField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // A missing or zero port shows as an empty field so the hint is visible; a stored 1080
        // shows as "1080".
        int port = preferences.getInt("proxy_port", 0);
        EditText portField = createField(context, port > 0 ? String.valueOf(port) : "", InputType.TYPE_CLASS_NUMBER);
        portField.setHint(LocaleController.getString("ProxyPort", R.string.ProxyPort));
        layout.addView(portField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextSettingsCell saveCell = new TextSettingsCell(context);
        saveCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        saveCell.setText(LocaleController.getString("Save", R.string.Save), false);
        saveCell.setOnClickListener(v -> {
            // Empty or non-numeric text, or a number beyond int range, makes parseInt throw, so
            // portValue stays 0, which the screen shows as an empty field next time.
            int portValue = 0;
            try {
                portValue = Integer.parseInt(portField.getText().toString().trim());
            } catch (NumberFormatException ignored) {
            }
            // All three keys go into one editor and are written by a single apply(), which returns
            // at once and persists in the background; the address is trimmed of surrounding
            // spaces.
            preferences.edit().putBoolean("proxy_enabled", enabledCell.isChecked())
                    .putString("proxy_ip", addressField.getText().toString().trim())
                    .putInt("proxy_port", portValue)
                    .apply();
            finishFragment();
        });
        layout.addView(saveCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = layout;
        return layout;
    }

    /**
     * Makes a single-line field in the theme's white-background colours, with 21dp side and 12dp
     * vertical padding; the input type picks the keyboard (URI text for the address, digits for
     * the port).
     */
    private EditText createField(Context context, String text, int inputType) {
        EditText field = new EditText(context);
        field.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        field.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        field.setSingleLine(true);
        field.setInputType(inputType);
        field.setText(text);
        field.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
        return field;
    }
}
