/*
 * Shows the user's music in two tabs. Tab 0 lists music messages paged in through
 * MediaDataController and kept in mediaListState. Tab 1 lists local audio entries delivered by
 * MediaController. Data arrives only as NotificationCenter events between onFragmentCreate and
 * onFragmentDestroy, and each handler pushes a changed list to the adapter when its tab is
 * showing. Scrolling near the end requests the next page, and the loading flag keeps one request
 * in flight. setDialogId and setChatInfo must run before onFragmentCreate, which reads both to set
 * the first paging offsets.
 */
package org.welnovel.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedMediaData;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.AudioListAdapter;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.ui.components.FragmentContextView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SelectionActionBar;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.myviews.SegmentTabsView;

public class MusicListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private SegmentTabsView tabLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EmptyView emptyView;
    private LinearLayout scanLayout;
    private AudioListAdapter adapter;
    private SelectionActionBar selectionBar;
    private boolean viewCreated;
    private TLRPC.ChatFull chatInfo;
    private long migratedDialogId;
    private long dialogId;
    /**
     * Paging state for the server tab. Index 0 of offsets and endReached belongs to dialogId and
     * index 1 to the migrated dialog, and loading guards against overlapping requests. It is built
     * in a field initializer, so it reads the user config during construction.
     */
    private SharedMediaData mediaListState = new SharedMediaData(getUserConfig().getClientUserId());
    private SelectionDelegate selectionDelegate;
    /**
     * Decides from the current selection, which can mix MessageObject and
     * MediaController.AudioEntry items, whether the fragment should close after the selection bar
     * button is pressed.
     */
    public interface SelectionDelegate {
        boolean shouldClose(List selectedItems);
    }

    /**
     * The adapter is given this same list instance in createView, so each toggle here changes what
     * the adapter treats as checked.
     */
    private List<Object> selectedItems = new ArrayList<>();
    /**
     * Restored in createView through selectTab. Tab 0 is the server list and tab 1 is the local
     * list.
     */
    private int currentTab = 0;
    /**
     * Package-private so MediaScanReceiver can clear it after unregistering itself. A non-null
     * value means a receiver is still registered on the activity.
     */
    BroadcastReceiver scanReceiver = null;

    /**
     * Replaced wholesale on each musicDidLoad event, and the adapter receives this same instance
     * for tab 1.
     */
    public ArrayList<MediaController.AudioEntry> localAudioList = new ArrayList<>();

    @Override
    public boolean onFragmentCreate() {
        // Every observer added here is removed in onFragmentDestroy. Keep both lists in step, or
        // events keep arriving after the fragment is destroyed.
        getNotificationCenter().addObserver(this, NotificationCenter.musicDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.messageReceivedByServer);
        // The (int) cast keeps only the low 32 bits of dialogId, so the MIN_VALUE branch is taken
        // only when those bits are all zero. Any other id starts from MAX_VALUE.
        mediaListState.offsets[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        // This needs setChatInfo to have run first. Otherwise migratedDialogId is still 0 and the
        // migrated dialog is never paged.
        if (migratedDialogId != 0 && chatInfo != null) {
            mediaListState.offsets[1] = chatInfo.migrated_from_max_id;
            mediaListState.endReached[1] = false;
        }
        // Asks MediaController to gather local audio. The result comes back later as musicDidLoad.
        MediaController.reloadLocalMedia();

        // Set before the request, so the scroll listener cannot start a second load until
        // mediaDidLoad clears it.
        mediaListState.loading = true;
        // The first page of 50 is requested for the client user's own id at offset 0, not for
        // dialogId, and mediaDidLoad accepts either id. classGuid tags the request so results for
        // other screens are ignored.
        MediaDataController.getInstance(currentAccount).loadMedia(getUserConfig().getClientUserId(), 50, 0, MediaDataController2.TYPE_MUSIC, true, classGuid);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.musicDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageReceivedByServer);
        // Non-null only if a scan was started and no scanner broadcast has arrived yet. The
        // activity check skips unregistering when the fragment has no activity.
        if (scanReceiver != null && getParentActivity() != null){
            getParentActivity().unregisterReceiver(scanReceiver);
        }
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Music", R.string.Music));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // back button
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // A frame root lets the empty view and the player bar overlay the vertical column of tabs,
        // list and selection bar.
        ViewGroup rootLayout = new FrameLayout(context);
        fragmentView = rootLayout;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.addView(layout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tabLayout = new SegmentTabsView(context, true);
        layout.addView(tabLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 44));
        tabLayout.setCornerRadius(12f);
        tabLayout.setBorderWidth(AndroidUtilities.dp(0.25f));
        tabLayout.setBackgroundColor(Color.TRANSPARENT);
        tabLayout.setBackgroundColors(Theme.getColor("key_share_media_tab_color_1"), Theme.getColor("key_share_media_tab_color_2"));
        tabLayout.setTextColors(Theme.getColor("key_share_media_tab_color_2"), Theme.getColor("key_share_media_tab_color_1"));
        tabLayout.setBorderColor(Theme.getColor("key_global_light_color"));
        tabLayout.setPadding(AndroidUtilities.dp(19f), AndroidUtilities.dp(5f), AndroidUtilities.dp(19f), AndroidUtilities.dp(5f));
        // The tab order fixes the indexes used everywhere else: 0 for server music and 1 for local
        // files.
        tabLayout.addTab(LocaleController.getString("PotatoMusic", R.string.PotatoMusic));
        tabLayout.addTab(LocaleController.getString("LocalMusic", R.string.LocalMusic));

        recyclerView = new RecyclerView(context);
        MusicListFragment fragment = this;

        // Re-checks the empty view whenever the list is laid out again, so its visibility follows
        // the adapter's item count without a separate data observer.
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oleft, otop, oright, obottom) ->
                fragment.updateEmptyState(view, left, top, right, bottom, oleft, otop, oright, obottom));
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Counts visible rows including both ends, so first 45 and last 48 give 4.
                // NO_POSITION means nothing is laid out, which gives 0.
                int visibleItemCount = (firstVisibleItemPosition == RecyclerView.NO_POSITION) ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItemPosition) + 1;
                int totalItemCount = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;

                if (visibleItemCount == 0)
                    return;

                // True when the visible rows reach into the final two items. With 50 items, first
                // 45 and 4 visible, 49 > 48, so the next page is requested.
                if (firstVisibleItemPosition + visibleItemCount > totalItemCount - 2) {
                    // The current dialog is exhausted first. Only after endReached[0] does paging
                    // move on to the migrated dialog, and each dialog uses its own offset.
                    if (!mediaListState.loading) {
                        if (!mediaListState.endReached[0]) {
                            mediaListState.loading = true;
                            MediaDataController.getInstance(currentAccount).loadMedia(dialogId, 50, mediaListState.offsets[0], MediaDataController2.TYPE_MUSIC, true, classGuid);
                        } else if (migratedDialogId != 0 && !mediaListState.endReached[1]) {
                            mediaListState.loading = true;
                            MediaDataController.getInstance(currentAccount).loadMedia(migratedDialogId, 50, mediaListState.offsets[1], MediaDataController2.TYPE_MUSIC, true, classGuid);
                        }
                    }
                }
            }
        });

        // Height 0 with weight 1 lets the list fill whatever space the tabs and selection bar
        // leave.
        layout.addView(recyclerView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        emptyView = new EmptyView(context);
        emptyView.setText(LocaleController.getString("NoMusicYet2", R.string.NoMusicYet2));

        // The top margin of 44 matches the tab row height, so the empty view covers only the list
        // area.
        rootLayout.addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 44, 0, 0));

        scanLayout = new LinearLayout(context);
        // INVISIBLE rather than GONE keeps the prompt's space in the empty view on tab 0.
        // onTabSelected makes it visible on tab 1.
        scanLayout.setVisibility(View.INVISIBLE);
        scanLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView scanIcon = new ImageView(context);
        scanIcon.setImageResource(R.drawable.icon_music_scan);
        scanIcon.setColorFilter(Theme.getColor("key_global_light_color"));
        scanLayout.addView(scanIcon, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        TextView scanText = new TextView(context);
        scanText.setMaxLines(1);
        scanText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        scanText.setEllipsize(TextUtils.TruncateAt.END);
        scanText.setText(LocaleController.getString("ScanMusic", R.string.ScanMusic));
        scanText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        scanText.setTextColor(Theme.getColor("key_global_light_color"));
        scanLayout.addView(scanText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));

        emptyView.addContentView(scanLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16f, 12f, 16f, 0f));

        // The text and icon views are passed along so the scan animation can update them while it
        // runs.
        scanLayout.setOnClickListener(v -> startMediaScan(scanText, scanIcon, v));

        selectionBar = new SelectionActionBar(context);
        layout.addView(selectionBar, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (!AndroidUtilities.isTablet())
            rootLayout.addView(new FragmentContextView(context, MusicListFragment.this, false), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 39, Gravity.TOP | Gravity.START, 0, -36, 0, 0));

        // There are two click paths: onCellClicked toggles selection, and onItemClicked plays,
        // opens or downloads the item.
        adapter = new AudioListAdapter() {
            @Override
            public void onCellClicked(SharedDocumentCell cell, Object item) {
                // Toggles membership. An item already in the list is unchecked and removed;
                // otherwise it is checked and added. The bar then shows the new size.
                boolean isChecked = selectedItems.contains(item);
                cell.setChecked(!isChecked, true);
                if (isChecked)
                    selectedItems.remove(item);
                else
                    selectedItems.add(item);
                selectionBar.setCount(selectedItems.size());
            }

            @Override
            public void onItemClicked(SharedDocumentCell cell, Object item, int position) {
                if (cell == null)
                    return;
                if (item instanceof MessageObject) {
                    MessageObject message = (MessageObject) item;
                    // If the file is present, music plays in a queue built from every loaded
                    // server message and other documents are opened. If it is missing, the tap
                    // toggles its download instead.
                    if(!cell.isFileMissing()) {
                        if (message.isMusic()) {
                            MediaController.getInstance().playMessage(mediaListState.messages, message);
                        } else {
                            File file = FileLoader.getPathToMessage(message.messageOwner);
                            MediaController.openDocument(MusicListFragment.this, message.getDocument(), file, file.getName());
                        }
                    } else {
                        // Tapping again while a download is pending cancels it. The cell refreshes
                        // its download display in both cases.
                        if(!cell.isDownloadPending()){
                            getFileLoader().loadFile(cell.getMessage().getDocument(), true, 0);
                            cell.setDownloadPending();
                            cell.updateDownloadState();
                        } else {
                            getFileLoader().cancelLoadFile(cell.getMessage().getDocument());
                            cell.updateDownloadState();
                        }
                    }
                } else if (item instanceof MediaController.AudioEntry) {
                    // Local entries are opened as documents rather than played, using the MIME
                    // type stored on the entry's message object.
                    MediaController.AudioEntry localEntry = (MediaController.AudioEntry) item;
                    File localFile = new File(localEntry.path);
                    MediaController.openDocument(MusicListFragment.this, localEntry.messageObject.messageOwner.media.document.mime_type, localFile, localFile.getName());
                }
            }
        };
        adapter.setIconType(1);
        adapter.setMusicList(true);
        // Passes the fragment's own list, so the adapter's checked state sees every toggle made in
        // onCellClicked.
        adapter.setSelectedItems(selectedItems);
        recyclerView.setAdapter(adapter);

        // onTabSelected swaps the adapter entries and the scan prompt's visibility.
        tabLayout.setOnTabClickListener(position -> fragment.onTabSelected(position));

        selectionBar.setOnButtonClick(v -> fragment.onSelectionActionClick(v));

        // Set before selectTab. Once this is true, onTabSelected always applies the tab, even when
        // it equals currentTab.
        viewCreated = true;
        tabLayout.selectTab(currentTab);
        return fragmentView;
    }

    /**
     * Non-null while the progress animation runs. startMediaScan uses it as a busy flag, and
     * ScanAnimatorListener clears it at the end.
     */
    ValueAnimator scanAnimator;

    private static void updateScanProgress(TextView scanText, ValueAnimator animator){
        // Shows the animator's 0 to 100 value as a percentage inside the localized Scanning text.
        String text = LocaleController.formatString("Scanning", R.string.Scanning, (Integer)animator.getAnimatedValue())+"%";
        scanText.setText(text);
    }

    private void startMediaScan(TextView scanText, ImageView scanIcon, View view){
        // Ignores taps while an earlier scan animation is still running.
        if(scanAnimator != null)
            return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Scanner broadcasts carry a file URI, and an IntentFilter without a data scheme does not
        // match intents that carry data, so the scheme is required.
        filter.addDataScheme("file");
        scanReceiver = new MediaScanReceiver(this);
        // From API 33 an export flag can be passed. The receiver is exported so the system's
        // scanner broadcasts can reach it.
        if(Build.VERSION.SDK_INT >= 33) {
            getParentActivity().registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getParentActivity().registerReceiver(scanReceiver, filter);
        }
        // Asks the system to scan the external storage root. The receiver unregisters itself on
        // the first started or finished broadcast it gets.
        getParentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        // Progress is a fixed two-second count from 0 to 100 and is not tied to how far the scan
        // has actually got.
        scanAnimator = ValueAnimator.ofInt(0, 100).setDuration(2000);
        scanAnimator.addUpdateListener(animation -> updateScanProgress(scanText, animation));
        scanAnimator.addListener(new ScanAnimatorListener(this, scanIcon, scanText));
        scanAnimator.start();
    }

    public void setChatInfo(TLRPC.ChatFull value) {
        chatInfo = value;
        if(chatInfo != null && chatInfo.migrated_from_chat_id != 0) {
            // Chat ids are stored negated as dialog ids, so migrated_from_chat_id 123 gives -123.
            // A null or unmigrated value leaves the previous migratedDialogId in place.
            migratedDialogId = -chatInfo.migrated_from_chat_id;
        }
    }

    private void updateEmptyState(View view, int left, int top, int right, int bottom, int oleft, int otop, int oright, int obottom) {
        // Shows the empty view when no adapter is set or the adapter has zero items. The layout
        // bounds passed in are not used.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onTabSelected(int position) {
        // Skips only when the view is not yet created and the tab is unchanged. After createView,
        // every call re-applies the entries.
        if(currentTab == position && !viewCreated)
            return;
        currentTab = position;
        if(currentTab == 0) {
            scanLayout.setVisibility(View.INVISIBLE);
            adapter.setEntries(mediaListState.messages);
        } else if(currentTab == 1) {
            scanLayout.setVisibility(View.VISIBLE);
            // Requests a new layout so the now-visible scan prompt is measured into the empty
            // view.
            emptyView.requestLayout();
            adapter.setEntries(localAudioList);
        }
    }

    private void onSelectionActionClick(View v) {
        // Nothing happens without a delegate. With one, the fragment closes only when shouldClose
        // returns true.
        if (selectionDelegate != null && selectionDelegate.shouldClose(selectedItems))
            finishFragment();
    }

    public void setSelectionDelegate(SelectionDelegate delegate){
        selectionDelegate = delegate;
    }

    public void setDialogId(long value) {
        dialogId = value;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Events are routed by id, and each handler refreshes the adapter only when the changed
        // list belongs to the selected tab.
        if (id == NotificationCenter.musicDidLoad) {
            localAudioList.clear();
            // args[0] holds the complete local list, so it replaces the old contents rather than
            // appending to them.
            localAudioList.addAll((ArrayList<MediaController.AudioEntry>) args[0]);
            if(tabLayout != null && tabLayout.getSelectedTab() == 1) {
                if(adapter != null)
                    adapter.setEntries(localAudioList);
            }
        } else if (id == NotificationCenter.mediaDidLoad) {
            // The payload order is uid, total count, messages, request guid, media type and
            // end-reached flag.
            long uid = (Long) args[0];
            int guid = (Integer) args[3];
            int type = (Integer) args[4];
            // Only results for this fragment's request guid, the music type and the current user
            // or this fragment's dialogs are accepted; loading stays true for any other.
            if (guid == classGuid && type == MediaDataController2.TYPE_MUSIC && (uid == getUserConfig().getClientUserId() || uid == dialogId || (migratedDialogId != 0 && uid == migratedDialogId))) {
                mediaListState.loading = false;
                mediaListState.totalCount = (Integer) args[1];
                ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[2];
                // Each message of the page is merged into mediaListState, whose messages list is
                // what tab 0 shows.
                for (int i = 0; i < messages.size(); i++) {
                    MessageObject message = messages.get(i);
                    mediaListState.addMessage(message, false, false);
                }
                // args[5] tells whether the last page was reached. It stops further loads of the
                // dialog the result came from.
                mediaListState.endReached[migratedDialogId != 0 && uid == migratedDialogId ? 1 : 0] = (Boolean) args[5];
                if(tabLayout != null && tabLayout.getSelectedTab() == 0){
                    if(adapter != null)
                        adapter.setEntries(mediaListState.messages);
                }
            }
        } else if (id == NotificationCenter.messagesDeleted) {
            // Only deletions outside channels (channel id 0) can touch this list. Ids are removed
            // one by one, and the list is redrawn only if any removal reported a change.
            int channelId = (Integer) args[1];
            if (channelId != 0)
                return;
            ArrayList<Integer> markAsDeletedMessages = (ArrayList<Integer>) args[0];
            boolean changed = false;
            for (Integer ids : markAsDeletedMessages) {
                if (mediaListState.removeMessage(ids, 0)) {
                    changed = true;
                }
            }
            if(changed && tabLayout.getSelectedTab() == 0){
                adapter.setEntries(mediaListState.messages);
            }
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            // Only new messages in the client user's own dialog are considered, matching the first
            // page loaded in onFragmentCreate.
            long did = (Long) args[0];
            if (did != getUserConfig().getClientUserId())
                return;
            ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
            boolean changed = false;
            for (int i = 0; i < arr.size(); i++) {
                MessageObject message = arr.get(i);
                // Skips messages without media and messages still sending, as well as any whose
                // media type is -1 or not music.
                if (message.messageOwner.media == null || message.isSending())
                    continue;
                int type = MediaDataController2.getMediaType(message.messageOwner);
                if (type == -1)
                    continue;
                if (type != MediaDataController2.TYPE_MUSIC)
                    continue;
                // A true result from addMessage marks the list as changed, which triggers the
                // refresh below.
                if(mediaListState.addMessage(message, true, false))
                    changed = true;
            }
            if(changed && tabLayout.getSelectedTab() == 0){
                adapter.setEntries(mediaListState.messages);
            }
        } else if (id == NotificationCenter.messageReceivedByServer) {
            // Replaces the old id with the new one inside mediaListState. The adapter is not
            // refreshed for this event.
            Integer oldMessageId = (Integer) args[0];
            Integer newMessageId = (Integer) args[1];
            mediaListState.replaceMessageId(oldMessageId, newMessageId);
        }
    }

}
