/*
 * Browses shared storage as a flat list of text rows, starting at the external storage root.
 * showDir clears the rows and rebuilds them for one folder: a parent row unless the folder is the
 * root, then the visible entries with folders first. Tapping a folder calls showDir again, so
 * navigation replaces the list in place instead of opening new screens, and tapping a file sends
 * its absolute path to the delegate. addRow creates every row and writes into listLayout, which
 * createView sets before the first showDir.
 */
package org.welnovel.ui;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The device's folders and files, from its shared storage down: a folder opens, a file is picked
 * and handed to the delegate (didSelectFiles); the menu hands over to the other apps' picker
 * (startDocumentSelectActivity).
 */
public class DocumentSelectActivity extends BaseFragment {

    public interface DocumentSelectActivityDelegate {
        void startDocumentSelectActivity();

        void didSelectFiles(DocumentSelectActivity fragment, ArrayList<String> files);
    }

    private DocumentSelectActivityDelegate delegate;
    /**
     * Holds the rows of the folder being shown; it is created in createView and cleared by each
     * showDir.
     */
    private LinearLayout listLayout;

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SelectFile", R.string.SelectFile));
        // Menu item id 1 is the one handled below as the hand-off to other apps.
        actionBar.createMenu().addItem(1, LocaleController.getString("OtherApps", R.string.OtherApps));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1 && delegate != null) {
                    delegate.startDocumentSelectActivity();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        fragmentView = scrollView;
        // Must run after listLayout exists, because showDir writes into it.
        showDir(Environment.getExternalStorageDirectory());
        return fragmentView;
    }

    private void showDir(File dir) {
        listLayout.removeAllViews();
        File root = Environment.getExternalStorageDirectory();
        // No parent row is shown at the storage root, so this row never leads above it, nor for a
        // folder that has no parent.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            addRow(LocaleController.getString("ParentFolder", R.string.ParentFolder), v -> showDir(dir.getParentFile()));
        }
        // listFiles returns null when the folder cannot be read; only the parent row, if any, is
        // shown then.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Folders sort before files, and within each kind names compare ignoring case, so "a.txt"
        // comes before "B.txt".
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            // Hidden entries, whose names start with a dot on Android, are not listed.
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                // A trailing slash marks folders.
                addRow(file.getName() + "/", v -> showDir(file));
            } else {
                addRow(file.getName(), v -> {
                    if (delegate != null) {
                        ArrayList<String> picked = new ArrayList<>();
                        picked.add(file.getAbsolutePath());
                        // The path is passed as a one-element list, and this code does not close
                        // the screen afterwards.
                        delegate.didSelectFiles(this, picked);
                    }
                });
            }
        }
    }

    private void addRow(CharSequence text, View.OnClickListener listener) {
        TextView row = new TextView(getParentActivity());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        row.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        row.setBackground(Theme.getSelectorDrawable(false));
        row.setOnClickListener(listener);
        listLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52));
    }
}
