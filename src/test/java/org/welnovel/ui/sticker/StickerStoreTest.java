package org.welnovel.ui.sticker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.ui.Cells.StickerEmojiCell;
import org.welnovel.ui.Cells.StickerSetCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.SignedInScreen;

/**
 * The sticker store (Discover, Sticker store) lists the sets the server offers;
 * a set is added from the list (94) or from its own page (95), and deleted on "my stickers" (96).
 * The stand-in offers Cats (7001) and Dogs (7002).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest extends SignedInScreen {

    private static boolean installed(long id) {
        return MediaDataController.getInstance(0).isStickerSetInstalled(id);
    }

    private AllStickersFragment openStore() {
        openDiscover();
        touch(shown("Sticker store"));
        AllStickersFragment store = waitForScreen(AllStickersFragment.class);
        shown("Dogs");
        return store;
    }

    /** The store's row of the set. */
    private StickerSetCell row(String title) {
        View view = shown(title);
        while (!(view instanceof StickerSetCell)) {
            view = (View) view.getParent();
        }
        return (StickerSetCell) view;
    }

    @Test
    public void setIsAddedFromTheStore() {
        openStore();
        assertFalse(installed(7001));
        tap((View) field(row("Cats"), StickerSetCell.class, "addButton"));
        waitFor(() -> installed(7001));
    }

    @Test
    public void setIsAddedFromItsPage() {
        openStore();
        tap(row("Dogs"));
        StickerSetFragment page = waitForScreen(StickerSetFragment.class);
        // the stickers' pictures show in the grid, and "Add" stands out from its button
        waitFor(() -> {
            StickerEmojiCell cell = first(page.getFragmentView(), StickerEmojiCell.class);
            return cell != null && first(cell, BackupImageView.class).getImageReceiver().hasBitmapImage();
        });
        TextView add = (TextView) shown("Add");
        assertTrue(add.getCurrentTextColor() != ((GradientDrawable) add.getBackground()).getColor().getDefaultColor());
        tap(add);
        waitFor(() -> installed(7002));
        assertTrue(installed(7002));
    }

    @Test
    public void setIsDeletedFromMyStickers() {
        AllStickersFragment store = openStore();
        tap((View) field(row("Cats"), StickerSetCell.class, "addButton"));
        waitFor(() -> installed(7001));
        tap(store.getActionBar().getMenu().findViewWithTag(1));
        StickerManageFragment mine = waitForScreen(StickerManageFragment.class);
        // with how often the set was used, as the server counts
        shown("4 stickers · used 0 times");
        tap((View) field(row("Cats"), StickerSetCell.class, "optionsButton"));
        tap(AppStart.find(((android.widget.PopupWindow) field(mine, StickerManageFragment.class, "popupWindow"))
                .getContentView(), "Delete"));
        waitFor(() -> !installed(7001));
    }
}
