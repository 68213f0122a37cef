/*
 * Builds the archived-chats screen as a FrameLayout that stacks a DialogsView, the inherited
 * action bar, an inflated bottom bar and, when present, the stories overlay. createView has to run
 * its steps in order: store the context, configure the action bar, build the layout (which creates
 * the DialogsView), then attach the DialogsListener. Menu clicks go to the view as bulk actions on
 * its current selection. The view's callbacks decide which main items and moreId sub-items are
 * visible, so the menu follows what is selected.
 */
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
import androidx.fragment.app.FragmentActivity;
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
 * view's selection state. It listens for closeArchive and dialogsUpdated from creation until it is
 * destroyed.
 */
public class ArchivedDialogsActivity extends MainActivity_V2 implements NotificationCenter.NotificationCenterDelegate {
    private FragmentManager fragmentManager;
    private int listMode = 1;

    private static String TAG2 = "ArchivedDialogsActivity";
    /**
     * Created in setupDialogsView during createView and null before that, which is why most
     * callbacks below check it before use.
     */
    private DialogsView archivedView;
    /**
     * Serves both as fragmentView and as the view that createView returns.
     */
    private FrameLayout rootLayout2;
    private TextView selectedCountView;
    private RelativeLayout bottomBar2;
    private TextView selectAllView;

    /**
     * Set at the start of createView. setupActionBar and initMainLayout read it from here instead
     * of taking it as a parameter, so they must not run earlier.
     */
    private Context context;

    /**
     * Runs from initMainLayout before setupBottomBar assigns selectedCountView. The count listener
     * below uses that field without a null check, so it must not fire until the bottom bar is set
     * up.
     */
    private void setupDialogsView() {
        archivedView = null;
        archivedView = new DialogsView(this, 1);
        archivedView.setOnSelectedCountListener(new DialogsView.OnSelectedCountListener() {

            @Override
            public void onSelectedCountChanged(int selectedCount) {
                // A null dialog list counts as zero dialogs, so every selected count then reaches
                // the "UnSelectAll" branch.
                int  totalCount = (archivedView.getDialogs() == null) ?  0  : archivedView.getDialogs().size();
                selectedCountView.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), selectedCount));
                // The label offers the opposite of the current state. With 5 dialogs, a count of 5
                // shows "UnSelectAll" and a count of 4 shows "SelectAll"; a count above the total
                // also falls into the first branch.
                if (selectedCount >= totalCount ) {
                    if (selectAllView != null && archivedView != null)
                        selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                } else {
                    if (selectAllView != null && archivedView != null)
                        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                }


            }
        });

        archivedView.onShow2();
    }

    /**
     * The bar starts hidden and onSelectionModeChanged shows it only in selection mode. The delete button
     * is always hidden, so only the count and the select-all toggle remain.
     */
    private void setupBottomBar(View root) {
        // Initialize bottom action bar
        bottomBar2 = root.findViewById(R.id.layoutDeleteContact);
        bottomBar2.setVisibility(View.GONE);
        bottomBar2.setBackgroundColor(Theme.getColor("bottomBarDefault"));
        // Receives the "SelectedTitle" text from two places: the count listener and
        // onSelectionModeChanged, which resets it to 0.
        selectedCountView = (TextView) bottomBar2.findViewById(R.id.tvSelected);
        // 隐藏删除按钮
        bottomBar2.findViewById(R.id.tvDelete).setVisibility(View.GONE);

        // Set up select all functionality
        selectAllView = (TextView) bottomBar2.findViewById(R.id.tvSelectAll);
        // Only the initial label. The count listener, the click handler below and
        // onSelectionModeChanged each overwrite it as the selection changes.
        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        selectAllView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        // Does nothing when the view is missing or its list is null or empty, so on an empty list
        // the label stays as it was.
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (archivedView != null) {
                    ArrayList<TLRPC.Dialog2> list = archivedView.getDialogs();
                    if (list != null && !list.isEmpty()) {
                        // The branch follows isAllSelected(), not the current label text, so each
                        // branch sets the label to match the action it runs.
                        if (archivedView.isAllSelected() == true) {
                            selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            archivedView.unselectAll();
                        } else {
                            selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            archivedView.selectAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run before initMainLayout, which adds the actionBar configured here to the frame. The
     * inherited builder is called first because every later step uses the inherited searchButton,
     * actionBar and actionBarMenu.
     */
    private void setupActionBar() {
        super.initActionBarBuilder(context);
        searchButton.setSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public boolean canCollapseSearch() {
                return true;
            }

            @Override
            public void onSearchCleared() {
                actionBar.closeSearchField();
            }

            @Override
            public void onSearchCollapsed() {
                // Collapse and expand mirror each other. hidden is cleared here and set in
                // onSearchExpanded, and the view leaves or enters search mode before the menu is
                // rebuilt with refreshMenu or updateMenu(1).
                hidden = false;
                if (archivedView != null) {
                    archivedView.onSearchClosed();
                }
                refreshMenu();
            }

            @Override
            public void onSearchExpanded() {
                hidden = true;
                if (archivedView != null) {
                    archivedView.onSearchOpened(null);
                }
                updateMenu(1);
            }

            @Override
            public void onTextChanged(EditText editText) {
                // The whole current text, not only the latest change, goes to the view's search on
                // every edit.
                String text = editText.getText().toString();
                if (archivedView != null) {
                    archivedView.search(text);
                }
            }
        });


        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Every action below works on the view, so clicks are ignored until it exists.
                if (archivedView == null) return;

                // Id -1 first leaves selection mode if it is active. Only outside selection mode
                // does it close the screen.
                if (id == -1) {
                    if (archivedView.isSelectionMode()) {
                        archivedView.clearSelection(0);
                    } else {
                        finishFragment();
                    }
                } else if (id == editId) {
                    // editId only starts selection. The remaining ids act on whatever the view
                    // already has selected.
                    archivedView.startSelection();
                } else if (id == deleteId) {
                    archivedView.deleteSelected();
                } else if (id == muteId) {
                    archivedView.muteSelected();
                } else if (id == unmuteId) {
                    archivedView.unmuteSelected();
                } else if (id == stickId) {
                    archivedView.pinSelected();
                } else if (id == cancelStickId) {
                    archivedView.unpinSelected();
                } else if (id == archiveMenuId) {
                    archivedView.archiveSelected();
                } else if (id == clearHistoryId) {
                    archivedView.clearHistorySelected();
                } else if (id == clearHistoryCacheId) {
                    archivedView.clearCacheSelected();
                } else if (id == setToUnreadId) {
                    archivedView.markSelectedUnread();
                } else if (id == setToReadId) {
                    archivedView.markSelectedRead();
                } else if (id == leaveMegaMenuId) {
                    // leaveMegaMenuId and leaveChannelMenuId both run the same action.
                    archivedView.leaveSelected();
                } else if (id == leaveChannelMenuId) {
                    archivedView.leaveSelected();
                }
            }
        });
        actionBar.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));

        // Only searchId and editId start visible. Everything else stays hidden
        // until the callbacks in setupCallbacks show it.
        if (actionBarMenu != null)
        {
            actionBarMenu.hideAllMainMenuItems();
            ArrayList<Integer> tips1 = new ArrayList<Integer>();
            tips1.add(searchId);
            tips1.add(editId);
            actionBarMenu.showMainMenuItemsByIds(tips1, false);
            // lockId is also hidden in the secondary menu, on top of the main items hidden above.
            actionBarMenu.hideSecondaryMenuItem(lockId, false);
        }

        actionBar.setOverlayListener(new ActionBar.ActionBarOverlayListener() {
            @Override
            public void onOverlayChanged(boolean titleOrSubtitleHidden, boolean subtitleOnly) {
                // Either flag counts as the overlay being visible, and the view is updated only
                // when that value differs from isPendingRefresh. For example,
                // titleOrSubtitleHidden true with isPendingRefresh false calls
                // setHideEnabled(true) and refreshes stories visibility. A matching value does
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
     * Must run after initMainLayout, because the listener is attached only when archivedView
     * already exists. If this ran earlier, no menu callback below would ever be registered.
     */
    private void setupCallbacks() {
        if (archivedView != null) {
            archivedView.setDialogsListener(new DialogsView.DialogsListener() {

                @Override
                public void onSelectionModeChanged() {
                    if (actionBar == null || archivedView == null)
                        return;
                    // Any change of mode restarts the displayed count at 0, so a number from the
                    // previous mode is not left showing.
                    if (selectedCountView != null)
                        selectedCountView.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));

                    if (archivedView.isSelectionMode()) {
                        // On entering selection mode, the menu switches to action mode, the
                        // subtitle is hidden, preserveMenu is set, and the bottom bar appears with
                        // its label reset to "SelectAll".
                        actionBarMenu.setActionMode(true, false);
                        actionBarMenu.setSubtitleViewVisible(false);
                        preserveMenu = true;
                        bottomBar2.setVisibility(View.VISIBLE);
                        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    } else {
                        actionBarMenu.setActionMode(false, false);
                        actionBarMenu.setSubtitleViewVisible(true);
                        bottomBar2.setVisibility(View.GONE);
                        // On leaving selection mode, this listener's own onSelectedCountChanged is
                        // called with 0, which hides the delete, mute, pin and moreId items.
                        // preserveMenu is cleared only after that.
                        onSelectedCountChanged(0, false, false);
                        preserveMenu = false;
                    }
                    // Both branches end here, so updateMenu(2) always sees preserveMenu already
                    // set for the new mode.
                    updateMenu(2);

                }

                @Override
                public void onDeleteAvailable() {
                }

                @Override
                public void onArchiveVisibilityChanged(boolean editable) {
                }

                @Override
                public void onClearCacheVisibility(boolean hasUnmuted) {
                    // hasUnmuted decides whether the clear-cache sub-item under moreId is shown;
                    // the two branches never leave it in the other state.
                    if (null != actionBarMenu) {
                        if (hasUnmuted) {
                            actionBarMenu.showSubItem(moreId, clearHistoryCacheId, false);
                        } else {
                            actionBarMenu.hideSubItemByTag(moreId, clearHistoryCacheId, false);
                        }
                    }
                }

                @Override
                public void onArchiveStateChanged(boolean canRead) {
                    if (null != actionBarMenu) {
                        // canRead is ignored, and unarchiveId is hidden under moreId on every
                        // call.
                        actionBarMenu.hideSubItemByTag(moreId, unarchiveId, false);
                    }
                }

                @Override
                public void onClearHistoryVisibility(boolean inEdit) {
                    if (null != actionBarMenu) {
                        // The flag works inversely: clear history is offered under moreId only
                        // when inEdit is false.
                        if (inEdit) {
                            actionBarMenu.hideSubItemByTag(moreId, clearHistoryId, false);
                        } else {
                            actionBarMenu.showSubItem(moreId, clearHistoryId, false);
                        }
                    }
                }


                @Override
                public void onReadStateChanged(boolean hasAds) {
                    if (null != actionBarMenu) {
                        // setToReadId and setToUnreadId are never shown together.
                        if (hasAds) {
                            actionBarMenu.showSubItem(moreId, setToReadId, false);
                            actionBarMenu.hideSubItemByTag(moreId, setToUnreadId, false);
                        } else {
                            actionBarMenu.showSubItem(moreId, setToUnreadId, false);
                            actionBarMenu.hideSubItemByTag(moreId, setToReadId, false);
                        }

                    }
                }

                @Override
                public void onUnreadCountChanged( int  newFilterType) {
                }

                @Override
                public void onFirstVisibleItemChanged(int nTop) {
                }

                @Override
                public void onScrolled(int itemPosition, @Nullable RecyclerView itemView) {

                }

                @Override
                public void onSelectedCountChanged(int selectedCount, boolean pinnedCounts, boolean unreadCounts) {
                    // With a selection, the delete item and moreId are shown. At zero, the whole
                    // selection group is hidden and any leftover selection is reset, so the menu
                    // and the view agree.
                    if (selectedCount > 0) {
                        // Only deleteId and moreId are shown here. In this class, the mute and pin
                        // items become visible only through onMuteStateChanged and
                        // onPinStateChanged.
                        if (actionBarMenu != null) {
                            ArrayList<Integer> tips = new ArrayList<Integer>();
                            tips.add(deleteId);
                            tips.add(moreId);
                            actionBarMenu.showMainMenuItemsByIds(tips, false);
                        }
                    } else {
                        if (actionBarMenu != null) {
                            ArrayList<Integer> tips = new ArrayList<Integer>();
                            tips.add(deleteId);
                            tips.add(muteId);
                            tips.add(unmuteId);
                            tips.add(moreId);
                            tips.add(stickId);
                            tips.add(cancelStickId);
                            actionBarMenu.hideMainMenuItemsByIds(tips, false);
                        }

                        // Clears only while still in selection mode. When called from
                        // onSelectionModeChanged after leaving that mode, this step is skipped.
                        if (archivedView != null && archivedView.isSelectionMode()) {
                            archivedView.clearSelection(0);
                        }
                    }

                }

                @Override
                public void onLeaveMenuChanged(boolean hasSelection, boolean oneUser) {
                    if (null == actionBarMenu) {
                        return;
                    }
                    if (hasSelection) {
                        // While something is selected, only one of leaveMegaMenuId and leaveChannelMenuId
                        // is shown, and oneUser picks leaveMegaMenuId.
                        if(oneUser)
                        {
                            actionBarMenu.showSubItem(moreId, leaveMegaMenuId, false);
                            actionBarMenu.hideSubItemByTag(moreId, leaveChannelMenuId, false);
                        }else{
                            actionBarMenu.showSubItem(moreId, leaveChannelMenuId, false);
                            actionBarMenu.hideSubItemByTag(moreId, leaveMegaMenuId, false);
                        }
                    } else {
                        // With no selection, both leave items are hidden together in a single
                        // call.
                        ArrayList<Integer> allOptions = new ArrayList<>(2);
                        allOptions.add(leaveChannelMenuId);
                        allOptions.add(leaveMegaMenuId);
                        actionBarMenu.hideSubItemsByIds(moreId, allOptions, false);
                    }
                }

                @Override
                public void onMuteStateChanged(final boolean isEmpty) {
                    if (null != actionBarMenu) {
                        // Exactly one of muteId and unmuteId stays visible after each
                        // call.
                        if (isEmpty) {
                            actionBarMenu.showMainMenuItem(muteId, false);
                            actionBarMenu.hideMainMenuItem(unmuteId, false);
                        } else {
                            actionBarMenu.showMainMenuItem(unmuteId, false);
                            actionBarMenu.hideMainMenuItem(muteId, false);
                        }
                    }

                }

                @Override
                public void onPinStateChanged(final boolean isEmpty,   int counts) {
                    if (null != actionBarMenu) {
                        // A counts value of 0 overrides the isEmpty choice and hides both items.
                        // For example, isEmpty true with counts 0 first shows stickId and then
                        // hides it again.
                        if (isEmpty) {
                            actionBarMenu.showMainMenuItem(stickId, false);
                            actionBarMenu.hideMainMenuItem(cancelStickId, false);
                        } else {
                            actionBarMenu.hideMainMenuItem(stickId, false);
                            actionBarMenu.showMainMenuItem(cancelStickId, false);
                        }
                        if(counts == 0 ){
                            actionBarMenu.hideMainMenuItem(stickId, false);
                            actionBarMenu.hideMainMenuItem(cancelStickId, false);
                        }
                    }

                }

            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMainLayout() {
        // The DialogsView is created before the frame exists so it can become the frame's first,
        // lowest child.
        setupDialogsView();
        // Create the main layout
        fragmentView = rootLayout2 = new FrameLayout(context);
        // A FrameLayout draws later children on top. The stacking is therefore the list, then the
        // action bar, then the bottom bar, then the stories overlay above everything.
        rootLayout2.addView(archivedView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Inflate bottom bar
        View root = getParentActivity().getLayoutInflater().inflate(R.layout.delete_contacts_layout, null);

        // Add action bar to root layout
        ((FrameLayout) fragmentView).addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The inflated bar has no parent of its own, so its placement comes only from these
        // params: full width, 49 tall, pinned to the bottom edge.
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 49);
        layoutParams.gravity = Gravity.BOTTOM;
        rootLayout2.addView(root, layoutParams);

        // Add overlay view if exists
        if (storiesListView != null) {
            // Turning off child clipping lets the overlay draw outside its 81-high frame at the
            // top.
            rootLayout2.setClipChildren(false);
            rootLayout2.addView(storiesListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 81.0f, Gravity.TOP, 0, 0, 0, 0));
        }

        // Setup bottom bar
        setupBottomBar(root);
    }

    @Override
    public void onBecomeVisible() {
        // With the overlay enabled, the title appears only while storiesListView is open and is
        // blank otherwise. Without the overlay, the title is always "ArchivedChats".
        if( getAccountSettings().isOverlayEnabled() ) {
            if (storiesListView.isOpenState()){
                actionBar.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));
            }else {
                actionBar.setTitle("");
            }
        }else {
            actionBar.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (archivedView != null) {
            // The view's canGoBack result is returned directly, so the view decides whether the
            // back press is consumed. The fragment is finished here only when no view exists.
            return archivedView.canGoBack();
        } else {
            finishFragment();
            return true;
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // These observers are added here and removed in onFragmentDestroy, so notifications arrive
        // only while the screen exists.
        getNotificationCenter().addObserver(this, NotificationCenter.closeArchive);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsUpdated);
        // The mini-program entry is hidden while this screen exists and shown again when it closes.
        MiniProgramUtils.setFloatEntryVisible(false);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Undoes onFragmentCreate after the parent's teardown: it restores the float entry and
        // removes both observers, then pauses the view and hides the keyboard for whatever view
        // holds focus.
        super.onFragmentDestroy();
        MiniProgramUtils.setFloatEntryVisible(true);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeArchive);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsUpdated);

        if (archivedView != null)
            archivedView.onPause2();

        AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
    }

    @Override
    public View createView(Context context) {
        // Stored first because setupActionBar and initMainLayout both read this field.
        this.context = context;

        setupActionBar();

        fragmentManager = ((FragmentActivity) getParentActivity()).getSupportFragmentManager();

        initMainLayout();
        setupCallbacks();
        // Runs once, after the callbacks are attached. Later stories-visibility updates come from
        // the dialogsUpdated notification and the overlay listener.
        archivedView.updateStoriesVisibility(false);

        return rootLayout2;
    }


    @Override
    public void didReceivedNotification(int id, final int account, Object... args) {
        // account and args are not used; only the notification id decides what happens.
        if (id == NotificationCenter.closeArchive) {
            finishFragment();
        } else if (id == NotificationCenter.dialogsUpdated) {
            if (archivedView != null) {
                // Unlike closeArchive, a dialogs update leaves the screen open and only refreshes
                // stories visibility.
                archivedView.updateStoriesVisibility(false);
            }
        }
    }

}
