/*
 * Builds a single centred text view as the whole screen. The action bar shows themeInfo.fileName,
 * while the body shows the name of the given File.
 */
package org.welnovel.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.messenger.web.R;

import java.io.File;

/**
 * Shows a theme file opened from a chat or the file list: its name, and whether it is the theme
 * the app runs in now (Theme.applyThemeFile only hands over the themes built in).
 */
public class ThemePreviewFragment extends BaseFragment {

    private final File themeFile;
    private final Theme.ThemeInfo themeInfo;

    public ThemePreviewFragment(File file, Theme.ThemeInfo themeInfo) {
        this.themeFile = file;
        this.themeInfo = themeInfo;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(themeInfo.fileName);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only the back item, id -1, is handled.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
        // Identity comparison: the check mark appears only when the active theme is this very
        // ThemeInfo object, not merely one with the same file.
        boolean active = Theme.getActiveTheme() == themeInfo;
        // The check mark goes on its own line under the file name.
        textView.setText(themeFile.getName() + (active ? "\n\u2713" : ""));
        fragmentView = textView;
        return fragmentView;
    }
}
