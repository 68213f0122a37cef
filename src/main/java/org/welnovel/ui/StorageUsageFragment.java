/*
 * Shows the total size of six media and cache directories and offers a row that empties them.
 * Counting walks the directories on Utilities.globalQueue and posts the result to sizeCell on the
 * UI thread; the cell reads "Loading" until then. Clearing deletes the directories' contents on
 * the same queue and then counts again, so the row shows what remains, for example files that
 * could not be deleted. The directories themselves are kept.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;

import java.io.File;

/**
 * Storage usage: the size of the media the app keeps (images, audio, video, documents and the
 * cache folders); the clear row deletes them (counted on a background queue).
 */
public class StorageUsageFragment extends BaseFragment {

    /**
     * Assigned in createView before any count is queued, so countSize always finds it set.
     */
    private TextSettingsCell sizeCell;

    /**
     * Builds a new array on each call; sizeOf and deleteContents both accept a null entry.
     */
    private static File[] getDirectories() {
        return new File[]{FileLoader.getDirectory(FileLoader.MEDIA_DIR_IMAGE), FileLoader.getDirectory(FileLoader.MEDIA_DIR_AUDIO),
                FileLoader.getDirectory(FileLoader.MEDIA_DIR_VIDEO), FileLoader.getDirectory(FileLoader.MEDIA_DIR_DOCUMENT),
                FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), AndroidUtilities.getCacheDirectory()};
    }

    /**
     * Adds sizes recursively: a file counts its length and a directory the sum of its children. A
     * missing path, or a directory whose listing returns null, counts as 0. For example, files of
     * 100 and 250 bytes plus a subfolder holding 50 bytes give 400.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Works depth-first, emptying each subdirectory before deleting it, because File.delete fails
     * on a directory that is not empty. Failed deletes are ignored, and the directory passed in is
     * kept.
     */
    private static void deleteContents(File dir) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("StorageUsage", R.string.StorageUsage));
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
        sizeCell = new TextSettingsCell(context);
        sizeCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        layout.addView(sizeCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextSettingsCell clearCell = new TextSettingsCell(context);
        clearCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        clearCell.setTextColor(Theme.getColor("text_important"));
        clearCell.setText(LocaleController.getString("Clear", R.string.Clear), false);
        // Deletion runs off the UI thread; each tap queues another full pass, and each pass ends
        // with a new count.
        clearCell.setOnClickListener(v -> Utilities.globalQueue.postRunnable(() -> {
            for (File dir : getDirectories()) {
                deleteContents(dir);
            }
            countSize();
        }));
        layout.addView(clearCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        sizeCell.setTextAndValue(LocaleController.getString("StorageUsage", R.string.StorageUsage), LocaleController.getString("Loading", R.string.Loading), true);
        // The first count, which replaces the "Loading" value.
        Utilities.globalQueue.postRunnable(this::countSize);
        fragmentView = layout;
        return layout;
    }

    private void countSize() {
        long total = 0;
        for (File dir : getDirectories()) {
            total += sizeOf(dir);
        }
        long size = total;
        // The total is copied into a local that is never reassigned so the lambda can capture it;
        // formatFileSize turns the byte count into readable text.
        AndroidUtilities.runOnUIThread(() -> sizeCell.setTextAndValue(LocaleController.getString("StorageUsage", R.string.StorageUsage), AndroidUtilities.formatFileSize(size), true));
    }
}
