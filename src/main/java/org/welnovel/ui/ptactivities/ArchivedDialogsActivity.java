package org.welnovel.ui.ptactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.main.DialogsView;
import org.welnovel.ui.miniProgram.MiniProgramUtils;

/**
 * Shows the archived dialogs in a DialogsView. The bottom bar and action bar menu follow that
 * view's selection state. It listens for closeArchive and dialogsUpdated only between resume and
 * pause.
 */
public class ArchivedDialogsActivity extends MainActivity_V2 implements NotificationCenter.NotificationCenterDelegate {
    private FragmentManager fragmentManager;
    private int listMode = 1;

    private static String TAG2 = "ArchivedDialogsActivity";
    private DialogsView archivedView;
    private FrameLayout rootLayout2;
    private TextView selectedCountView;
    private RelativeLayout bottomBar2;
    private TextView selectAllView;

    private Context context;

    /**
     * Replaces any earlier view. Must run before setupCallbacks, which does nothing while
     * archivedView is null.
     */
    private void setupDialogsView() {
        archivedView = null;
        archivedView = new DialogsView(this, 1);
        archivedView.setPositionListener(new DialogsView.PositionListener() {

            @Override
            public void onSelectionCountChanged(int selectedCount) {
                // A null folder list counts as empty. Then totalCount is 0 and the label turns to
                // UnSelectAll even when nothing is selected.
                int  totalCount = (archivedView.getCurrentFolderItems() == null) ?  0  : archivedView.getCurrentFolderItems().size();
                selectedCountView.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), selectedCount));
                // Example: with 5 of 5 selected the label offers UnSelectAll, and with 4 of 5 it
                // offers SelectAll.
                if (selectedCount >= totalCount ) {
                    if (selectAllView != null && archivedView != null)
                        selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                } else {
                    if (selectAllView != null && archivedView != null)
                        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                }


            }
        });

        archivedView.initialize();
    }

    /**
     * The bar starts hidden and onDialogsReady shows it only in selection mode. The delete button
     * is always hidden, so only the count and the select-all toggle remain.
     */
    private void setupBottomBar(View root) {
        // Initialize bottom action bar
        bottomBar2 = (RelativeLayout) root.findViewById(R.id.layoutDeleteContact);
        bottomBar2.setVisibility(View.GONE);
        bottomBar2.setBackgroundColor(Theme.getColor("bottomBarDefault"));
        selectedCountView = (TextView) bottomBar2.findViewById(R.id.tvSelected);
        // 隐藏删除按钮
        bottomBar2.findViewById(R.id.tvDelete).setVisibility(View.GONE);

        // Set up select all functionality
        selectAllView = (TextView) bottomBar2.findViewById(R.id.tvSelectAll);
        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        selectAllView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (archivedView != null) {
                    ArrayList<TLRPC.Dialog2> list = archivedView.getCurrentFolderItems();
                    // With a null or empty folder list the click does nothing, and the label is
                    // not changed either.
                    if (list != null && !list.isEmpty()) {
                        // The branch follows isInArchive(), not the current label text, so each
                        // branch sets the label to match the action it runs.
                        if (archivedView.isInArchive() == true) {
                            selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            archivedView.clearSelection();
                        } else {
                            selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            archivedView.toggleSelection();
                        }
                    }
                }
            }
        });
    }

    /**
     * createView calls this before initMainLayout, so archivedView can still be null when these
     * listeners are registered. The search callbacks check for that.
     */
    private void setupActionBar() {
        super.initActionBar(context);
        searchButton.setSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public boolean canCollapseSearch() {
                return true;
            }

            @Override
            public void onClearSearch() {
                actionBarHelper.close();
            }

            @Override
            public void onSearchCollapse() {
                searchActive = false;
                if (archivedView != null) {
                    archivedView.showDefaultAdapter();
                }
                refreshMenu();
            }

            @Override
            public void onSearchExpand() {
                searchActive = true;
                if (archivedView != null) {
                    archivedView.showSearchResults(null);
                }
                refreshMenuForReason(1);
            }

            @Override
            public void onTextChanged(EditText editText) {
                String text = editText.getText().toString();
                if (archivedView != null) {
                    archivedView.filterDialogs(text);
                }
            }
        });


        actionBarHelper.setActionBarColor(Theme.defaultActionBarColor);

        actionBarHelper.setMenuListener(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Menu clicks are ignored until the dialogs view exists.
                if (archivedView == null) return;

                // Id -1 first leaves selection when it is active, and closes the screen only when
                // nothing is being selected.
                if (id == -1) {
                    if (archivedView.isSelectionEnabled()) {
                        archivedView.resetSelection(0);
                    } else {
                        finishFragment();
                    }
                } else if (id == exitSelectionItemId) {
                    archivedView.exitSelectionMode();
                } else if (id == saveSelectedItemId) {
                    archivedView.saveSelectedState();
                } else if (id == muteItemId) {
                    archivedView.collectUnmutedDialogIds();
                } else if (id == unmuteItemId) {
                    archivedView.collectMutedDialogIds();
                } else if (id == pinItemId) {
                    archivedView.showFloatingBar();
                } else if (id == unpinItemId) {
                    archivedView.hideFloatingBar();
                } else if (id == applyItemId) {
                    archivedView.applySelection();
                } else if (id == clearItemId) {
                    archivedView.clearSelectedDialogs();
                } else if (id == deleteItemId) {
                    archivedView.deleteSelectedDialogs();
                } else if (id == removeItemId) {
                    archivedView.removeSelected();
                } else if (id == persistItemId) {
                    archivedView.persistOrder();
                } else if (id == groupItemId) {
                    // groupItemId and singleItemId both run the same action.
                    archivedView.openFirstSelected();
                } else if (id == singleItemId) {
                    archivedView.openFirstSelected();
                }
            }
        });
        actionBarHelper.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));

        // Only mainItemId and exitSelectionItemId start visible. Everything else stays hidden
        // until the callbacks in setupCallbacks show it.
        if (actionBarMenu != null)
        {
            actionBarMenu.hideAllMainMenuItems();
            ArrayList<Integer> tips1 = new ArrayList<Integer>();
            tips1.add(mainItemId);
            tips1.add(exitSelectionItemId);
            actionBarMenu.showMainMenuItemsByIds(tips1, false);
            actionBarMenu.hideSecondaryMenuItem(subItemId, false);
        }

        actionBarHelper.setOverlayListener(new ActionBar.ActionBarOverlayListener() {
            @Override
            public void onOverlayChanged(boolean titleOrSubtitleHidden, boolean subtitleOnly) {
                // Either flag counts as the overlay being visible. The view is updated only when
                // that differs from isPendingRefresh, so repeated events with no change do
                // nothing.
                boolean overlayVisible = titleOrSubtitleHidden || subtitleOnly;
                if (overlayVisible != archivedView.isPendingRefresh()) {
                    archivedView.setHideEnabled(overlayVisible);
                    archivedView.updateStoriesVisibility(false);
                }
            }
        });
    }



    /**
     * Does nothing if archivedView is null, so it has to run after initMainLayout. createView
     * keeps that order.
     */
    private void setupCallbacks() {
        if (archivedView != null) {
            archivedView.setListener(new DialogsView.DialogsListener() {

                @Override
                public void onDialogsReady() {
                    // Resets the selected count to 0. The bar and menu then switch between
                    // selection mode and normal mode according to isSelectionEnabled.
                    if (actionBarHelper == null || archivedView == null)
                        return;
                    if (selectedCountView != null)
                        selectedCountView.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));

                    if (archivedView.isSelectionEnabled()) {
                        actionBarMenu.setBackVisible(true, false);
                        actionBarMenu.setSubtitleViewVisible(false);
                        selectionMode = true;
                        bottomBar2.setVisibility(View.VISIBLE);
                        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    } else {
                        actionBarMenu.setBackVisible(false, false);
                        actionBarMenu.setSubtitleViewVisible(true);
                        bottomBar2.setVisibility(View.GONE);
                        // A count of 0 hides the selection-only main menu items when leaving
                        // selection mode.
                        onItemMoved(0, false, false);
                        selectionMode = false;
                    }
                    refreshMenuForReason(2);

                }

                @Override
                public void onRefresh() {
                }

                @Override
                public void onEditableChanged(boolean editable) {
                }

                @Override
                public void onMuteChanged(boolean hasUnmuted) {
                    if (null != actionBarMenu) {
                        if (hasUnmuted) {
                            actionBarMenu.showSubItem(menuTag, deleteItemId, false);
                        } else {
                            actionBarMenu.hideSubItemByTag(menuTag, deleteItemId, false);
                        }
                    }
                }

                @Override
                public void onFolderChanged(boolean canRead) {
                    if (null != actionBarMenu) {
                        actionBarMenu.hideSubItemByTag(menuTag, hideItemId, false);
                    }
                }

                @Override
                public void onEditModeChanged(boolean inEdit) {
                    if (null != actionBarMenu) {
                        if (inEdit) {
                            actionBarMenu.hideSubItemByTag(menuTag, clearItemId, false);
                        } else {
                            actionBarMenu.showSubItem(menuTag, clearItemId, false);
                        }
                    }
                }


                @Override
                public void onAdsChanged(boolean hasAds) {
                    if (null != actionBarMenu) {
                        // persistItemId and removeItemId are never shown together.
                        if (hasAds) {
                            actionBarMenu.showSubItem(menuTag, persistItemId, false);
                            actionBarMenu.hideSubItemByTag(menuTag, removeItemId, false);
                        } else {
                            actionBarMenu.showSubItem(menuTag, removeItemId, false);
                            actionBarMenu.hideSubItemByTag(menuTag, persistItemId, false);
                        }

                    }
                }

                @Override
                public void onFilterChanged( int  newFilterType) {
                }

                @Override
                public void onScrollChanged(int nTop) {
                }

                @Override
                public void onItemBound(int itemPosition, @Nullable RecyclerView itemView) {

                }

                @Override
                public void onItemMoved(int selectedCount, boolean pinnedCounts, boolean unreadCounts) {
                    // With a selection, the save item and menuTag are shown. At zero, the whole
                    // selection group is hidden and any leftover selection is reset, so the menu
                    // and the view agree.
                    if (selectedCount > 0) {
                        if (actionBarMenu != null) {
                            ArrayList<Integer> tips = new ArrayList<Integer>();
                            tips.add(saveSelectedItemId);
                            tips.add(menuTag);
                            actionBarMenu.showMainMenuItemsByIds(tips, false);
                        }
                    } else {
                        if (actionBarMenu != null) {
                            ArrayList<Integer> tips = new ArrayList<Integer>();
                            tips.add(saveSelectedItemId);
                            tips.add(muteItemId);
                            tips.add(unmuteItemId);
                            tips.add(menuTag);
                            tips.add(pinItemId);
                            tips.add(unpinItemId);
                            actionBarMenu.hideMainMenuItemsByIds(tips, false);
                        }

                        if (archivedView != null && archivedView.isSelectionEnabled()) {
                            archivedView.resetSelection(0);
                        }
                    }

                }

                @Override
                public void onActionsChanged(boolean hasSelection, boolean oneUser) {
                    if (null == actionBarMenu) {
                        return;
                    }
                    if (hasSelection) {
                        // While something is selected, only one of groupItemId and singleItemId is
                        // shown, and oneUser picks groupItemId.
                        if(oneUser)
                        {
                            actionBarMenu.showSubItem(menuTag, groupItemId, false);
                            actionBarMenu.hideSubItemByTag(menuTag, singleItemId, false);
                        }else{
                            actionBarMenu.showSubItem(menuTag, singleItemId, false);
                            actionBarMenu.hideSubItemByTag(menuTag, groupItemId, false);
                        }
                    } else {
                        ArrayList<Integer> allOptions = new ArrayList<>(2);
                        allOptions.add(singleItemId);
                        allOptions.add(groupItemId);
                        actionBarMenu.setSubItemsVisibilityByIds(menuTag, allOptions, false);
                    }
                }

                @Override
                public void onEmptyChanged(final boolean isEmpty) {
                    if (null != actionBarMenu) {
                        // Exactly one of muteItemId and unmuteItemId stays visible after each
                        // call.
                        if (isEmpty) {
                            actionBarMenu.showOnlyMainMenuItem(muteItemId, false);
                            actionBarMenu.hideMainMenuItem(unmuteItemId, false);
                        } else {
                            actionBarMenu.showOnlyMainMenuItem(unmuteItemId, false);
                            actionBarMenu.hideMainMenuItem(muteItemId, false);
                        }
                    }

                }

                @Override
                public void onPinnedChanged(final boolean isEmpty,   int counts) {
                    if (null != actionBarMenu) {
                        if (isEmpty) {
                            actionBarMenu.showOnlyMainMenuItem(pinItemId, false);
                            actionBarMenu.hideMainMenuItem(unpinItemId, false);
                        } else {
                            actionBarMenu.hideMainMenuItem(pinItemId, false);
                            actionBarMenu.showOnlyMainMenuItem(unpinItemId, false);
                        }
                        // A count of 0 hides both pin items and overrides the choice above, so
                        // this check must stay after it.
                        if(counts == 0 ){
                            actionBarMenu.hideMainMenuItem(pinItemId, false);
                            actionBarMenu.hideMainMenuItem(unpinItemId, false);
                        }
                    }

                }

            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMainLayout() {
        // Must come first, because archivedView is added to the layout straight after it.
        setupDialogsView();
        // Create the main layout
        messageView = rootLayout2 = new FrameLayout(context);
        rootLayout2.addView(archivedView, LayoutHelper.createFrame(-1, -1));

        // Inflate bottom bar
        View root = getParentActivity().getLayoutInflater().inflate(R.layout.delete_contacts_layout, null);

        // Add action bar to root layout
        ((FrameLayout) messageView).addView(actionBarHelper, LayoutHelper.createFrame(-1, -2));
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(-1, 49);
        layoutParams.gravity = Gravity.BOTTOM;
        // The bottom bar is anchored to the bottom edge with a height of 49.
        rootLayout2.addView(root, layoutParams);

        // Add overlay view if exists
        if (overlayView != null) {
            // Turning off clipping lets the overlay draw past its own bounds.
            rootLayout2.setClipChildren(false);
            rootLayout2.addView(overlayView, LayoutHelper.createFrame(-1, 81.0f, Gravity.TOP, 0, 0, 0, 0));
        }

        // Setup bottom bar
        setupBottomBar(root);
    }

    @Override
    public void onResumeHook() {
        // With the overlay setting on, the title shows only while the overlay is shown. Otherwise
        // it is always shown.
        if( getUserConfig().settings.isOverlayEnabled() ) {
            if (overlayView.isOverlayShown()){
                actionBarHelper.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));
            }else {
                actionBarHelper.setTitle("");
            }
        }else {
            actionBarHelper.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Once archivedView exists, the decision is left to canGoBack. The screen closes directly
        // only when the view was never created.
        if (archivedView != null) {
            return archivedView.canGoBack();
        } else {
            finishFragment();
            return true;
        }
    }

    @Override
    public boolean onFragmentResume() {
        // These observers are added here and removed in onFragmentPause, so notifications arrive
        // only between resume and pause.
        getNotificationCenter().addObserver(this, NotificationCenter.closeArchive);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsUpdated);
        // Mini programs are disabled while this screen is resumed and enabled again on pause.
        MiniProgramUtils.setEnabled(false);
        return true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        MiniProgramUtils.setEnabled(true);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeArchive);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsUpdated);

        if (archivedView != null)
            archivedView.onShow2();

        AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
    }

    @Override
    public View createView(Context context) {
        // Stored first, because setupActionBar and initMainLayout read this field.
        this.context = context;

        // The order matters: initMainLayout creates archivedView, setupCallbacks needs it, and the
        // updateStoriesVisibility call below would throw if it ran before initMainLayout.
        setupActionBar();

        fragmentManager = getParentActivity().getSupportFragmentManager();

        initMainLayout();
        setupCallbacks();
        archivedView.updateStoriesVisibility(false);

        return rootLayout2;
    }


    @Override
    public void didReceivedNotification(int id, final int account, Object... args) {
        // closeArchive closes this screen, and dialogsUpdated only refreshes the stories
        // visibility.
        if (id == NotificationCenter.closeArchive) {
            finishFragment();
        } else if (id == NotificationCenter.dialogsUpdated) {
            if (archivedView != null) {
                archivedView.updateStoriesVisibility(false);
            }
        }
    }

}
