package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.Emulator;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.FileShareHelper;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessageSelectionHelper;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedMediaData;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BackDrawable;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.CallLog.ListUtils;
import org.welnovel.ui.Cells.CheckBoxCell;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.InviteCell;
import org.welnovel.ui.Cells.MediaGridLayout;
import org.welnovel.ui.Cells.SectionCell;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.ui.Cells.SharedLinkCell;
import org.welnovel.ui.Cells.SharedLinkCellDelegates;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.FragmentContextView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.WebPagePreview;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.myviews.FastScrollAdapter;
import org.welnovel.ui.myviews.LoadingView;

/**
 * Registers as a NotificationCenter delegate in onFragmentCreate and unregisters in
 * onFragmentDestroy. Media loads, new messages, id changes, file download results and the
 * chat-opening event all arrive through didReceivedNotification.
 */
public class SharedMediaFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int DEFAULT_PAGE_INDEX = 1;

    /** args: dialog_id, and isPrivateChat and fromMenu (the cloud disk) when set. */
    public SharedMediaFragment(Bundle args) {
        super(args);
    }

    private AlertDialog3 alertDialog;
    private LinkAdapter linksAdapter;
    private DocumentMusicAdapter documentsAdapter;
    private DocumentMusicAdapter musicAdapter;
    private PhotoVideoAdapter videoAdapter, photoAdapter;
    private AudioAdapter audioAdapter;
    private SearchAdapter documentsSearchAdapter;
    private SearchAdapter musicSearchAdapter;
    private SearchAdapter linksSearchAdapter;
    /**
     * Maps the name of a file's expected cache path to its message. openFiles fills it for files
     * that are not on disk yet. Each fileDidLoad or fileDidFail whose first argument matches a key
     * removes that entry, and once the map is empty openSelectedMessages runs again.
     */
    private HashMap<String, MessageObject> pendingDownloads = new HashMap<>();
    private RecyclerView listView;
    private LoadingView loadingView;
    private BottomSelectionBar bottomBar;
    /**
     * Holds the views that onItemLongClick scales in from scaleY 0.1 to 1 when selection begins;
     * createView clears it on each build.
     */
    private ArrayList<View> selectionViews = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private FragmentContextView fragmentContextView;
    /**
     * True while the query text is non-empty. Together with searching, it decides whether search
     * results replace the browsing list and whether loading more pages on scroll is paused.
     */
    private boolean searchWas;
    /**
     * Set by openSearch and cleared by clearSearch. Back presses and tab changes close an open
     * search before doing anything else.
     */
    private boolean searching;
    private SearchView searchView;
    private EmptyView emptyView;
    /**
     * Tracks whether the list is dragging or settling. Data changes and onResume set it to true,
     * and the scroll listener resets it on each state change.
     */
    private boolean scrolling;
    /**
     * Spare grid rows that PhotoVideoAdapter takes before building new MediaGridLayout instances.
     * A row taken from here is removed, so no row is handed out twice.
     */
    private ArrayList<MediaGridLayout> cellCache = new ArrayList<>(6);
    private RecyclerView mediaListView;
    private TextView selectTextView;
    /**
     * Cloud-disk mode, from the "fromMenu" argument. It keeps select mode on, counts selections
     * per page, lets taps open items while selecting, and gives the bottom bar a send button
     * instead of open, share and delete.
     */
    private boolean fromMenu;

    private Context fragmentContext;

    /**
     * Feeds pageViews to the ViewPager. Each page view is its own key object, so isViewFromObject
     * is a plain identity check.
     */
    private class PageAdapter extends PagerAdapter {
        public PageAdapter() {

        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view from the pager; the view stays in pageViews so
            // instantiateItem can attach it again later.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are built once in setupTabLayout and reused rather than inflated per position.
            View view = pageViews.get(position);
            // A view that still has a parent, for example one attached to an earlier container,
            // would make addView throw IllegalStateException, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }


        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Sums both selection maps, current dialog and migrated dialog. For example, 3 selected in the
     * current chat and 2 in the migrated one give 5.
     */
    private int getSelectedCount() {
        int count = 0;
        for (HashMap<Integer, MessageObject> map : selectedMessages) {
            count += map.size();
        }
        return count;
    }

    /**
     * True when the display is wider than it is tall. updateTabMode then lays the tabs out fixed
     * across the width instead of scrollable.
     */
    private boolean wideScreen;
    /** Whether the first tab (videos) is the one selected. */
    private boolean isLandscape;
    /**
     * Reads the window size into a Point and compares width to height. It needs a non-null parent
     * activity, and runs from createView, onResume and onConfigurationChanged so the tab mode
     * follows rotation.
     */
    private void updateOrientation() {
        Point point = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(point);
        this.wideScreen = point.x > point.y;
    }

    /**
     * Lists search hits for files (mediaType 1), links (3) or music (4). Positions from 0 up to
     * searchResults.size() - 1 are local matches among the loaded messages. The following
     * positions are server results held in remoteResults.
     */
    public class SearchAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Debounce timer. Each scheduleSearch cancels the previous timer, so only the last query
         * typed within 200 ms runs.
         */
        private Timer searchTimer;
        private int mediaType;
        private ArrayList<MessageObject> searchResults = new ArrayList<>();
        protected ArrayList<MessageObject> remoteResults = new ArrayList<>();
        /**
         * Id of the server search in flight, or 0 when none. loadRemoteResults cancels it before
         * sending a new request so at most one is outstanding.
         */
        int requestId = 0;
        /**
         * Incremented for every server request that is actually sent. A reply is applied only if
         * it carries the current value, so replies to superseded queries are discarded.
         */
        int searchCounter;

        /**
         * Receives one server search reply. It parses the reply on the callback thread, then
         * applies it on the UI thread.
         */
        public class SearchRequestDelegate implements RequestDelegate {
            /**
             * The searchCounter value taken when the request was sent, used to tell whether this
             * reply is still the newest.
             */
            final int count;

            public SearchRequestDelegate(int localMaxId, int count) {
                this.count = count;
            }

            @Override
            public void run(TlObject response, TLRPC.TL_error error) {
                final ArrayList<MessageObject> messageObjects = new ArrayList<>();
                if (error == null) {
                    TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;

                    for (int a = 0; a < res.messages.size(); a++) {
                        TLRPC.Message2 message = res.messages.get(a);
                        if (!(message instanceof TLRPC.TL_messageEmpty)) {
                            messageObjects.add(new MessageObject(currentAccount, message, false));
                        }
                    }
                }
                AndroidUtilities.runOnUIThread(() -> {
                    // searchCounter is only changed on the UI thread, so the comparison is made
                    // there. For example, if queries were sent with counts 3 and 4 and the reply
                    // for 3 arrives last, 3 != 4 and it is dropped.
                    if (count != searchCounter) {
                        return;
                    }
                    // requestId is cleared even on error, because the request has finished either
                    // way.
                    requestId = 0;
                    // On error, remoteResults keeps whatever the previous successful reply put
                    // there.
                    if (error == null) {
                        remoteResults = messageObjects;
                        notifyDataSetChanged();
                    }
                });
            }
        }

        public SearchAdapter(Context context, int type) {
            this.context = context;
            mediaType = type;
        }

        /**
         * Local filtering finishes later on a background queue, so results are dropped if the
         * search was closed or the query emptied in the meantime. Otherwise they replace
         * searchResults.
         */
        private void showResults(ArrayList results) {
            if (!searching || !searchWas) return;
            searchResults = results;
            // The empty placeholder is driven by getItemCount, which counts local and remote hits
            // together.
            if (getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        /**
         * Called from the timer thread, so the whole body is posted to the UI thread before it
         * touches mediaDataByType. It then starts a server search and, for files and music, a
         * local filter on stageQueue.
         */
        private void runSearch(final String query) {
            AndroidUtilities.runOnUIThread(() -> {
                // A server search needs at least one loaded message of this type. With none
                // loaded, only the local filter runs, and for links nothing runs.
                if (!mediaDataByType[mediaType].messages.isEmpty()) {
                    if (mediaType == 1 || mediaType == 4) {
                        ArrayList<MessageObject> messages = mediaDataByType[mediaType].messages;
                        // For files and music, the message returned by ListUtils.getReversedItem
                        // supplies both the offset id of the request and the dialog whose peer is
                        // searched.
                        MessageObject lastMessage = (MessageObject) ListUtils.getReversedItem(mediaDataByType[mediaType].messages, 1, messages);
                        loadRemoteResults(query, lastMessage.getId(), lastMessage.getDialogId());
                    } else if (mediaType == 3) {
                        // Links always search the main dialog from offset 0.
                        loadRemoteResults(query, 0, dialogId);
                    }
                }

                if (mediaType == 1 || mediaType == 4) {
                    // The copy is taken on the UI thread, so the background filter never walks the
                    // live list while a load adds to it.
                    final ArrayList<MessageObject> copy = new ArrayList<>();
                    copy.addAll(mediaDataByType[mediaType].messages);

                    Utilities.stageQueue.postRunnable(() -> {
                        // Matching is case-insensitive on a trimmed query; a query that is blank
                        // after trimming posts an empty local result.
                        String search2 = query.trim().toLowerCase();
                        if (search2.length() == 0) {
                            postResults(new ArrayList<>());
                            return;
                        }
                        // The transliterated query becomes a second search term. It is dropped
                        // when it equals the query or comes back empty, so search holds one or two
                        // terms.
                        String search1 = LocaleController.getInstance().getTranslitString(search2);
                        if (search2.equals(search1) || search1.length() == 0) {
                            search1 = null;
                        }

                        String search[] = new String[1 + (search1 != null ? 1 : 0)];
                        search[0] = search2;
                        if (search1 != null) {
                            search[1] = search1;
                        }

                        ArrayList<MessageObject> resultArray = new ArrayList<>();

                        // Each message is tested against every term but added at most once,
                        // because both kinds of match break out of the term loop.
                        for (int a1 = 0; a1 < copy.size(); a1++) {
                            MessageObject messageObject = copy.get(a1);
                            for (int q = 0; q < search.length; q++) {
                                String searchTerm = search[q];
                                // A message whose file name is null or empty is skipped for the
                                // term before the performer and title check, so such a message
                                // never matches.
                                String name = messageObject.getFileName();
                                if (name == null || name.length() == 0) {
                                    continue;
                                }
                                name = name.toLowerCase();
                                if (name.contains(searchTerm)) {
                                    resultArray.add(messageObject);
                                    break;
                                }
                                if (mediaType == 4) {
                                    // Music can come from a type 0 message, whose document hangs
                                    // off the web page, or from a plain document message.
                                    TLRPC.Document document = messageObject.type == 0 ? messageObject.messageOwner.media.webpage.document : messageObject.messageOwner.media.document;
                                    boolean ok = false;
                                    // Only the first audio attribute is examined. The message
                                    // matches when its performer or its title contains the term.
                                    for (int i = 0; i < document.attributes.size(); i++) {
                                        TLRPC.DocumentAttribute attribute = document.attributes.get(i);
                                        if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                                            ok = attribute.performer != null && attribute.performer.toLowerCase().contains(searchTerm) || attribute.title != null && attribute.title.toLowerCase().contains(searchTerm);
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        resultArray.add(messageObject);
                                        break;
                                    }
                                }
                            }
                        }
                        // Results are posted back to the UI thread, where showResults applies
                        // them.
                        postResults(resultArray);
                    });
                }
            });
        }

        /**
         * Hops to the UI thread, because showResults changes adapter data and views.
         */
        private void postResults(final ArrayList<MessageObject> documents) {
            AndroidUtilities.runOnUIThread(() -> showResults(documents));
        }

        /**
         * Local hits come first, then remote ones. For example, with 3 local and 5 remote results,
         * i = 4 maps to remoteResults index 1.
         */
        public MessageObject getMessageAt(int i) {
            if (i < searchResults.size()) {
                return searchResults.get(i);
            } else {
                return remoteResults.get(i - searchResults.size());
            }
        }

        public boolean isLastItem(RecyclerView.ViewHolder holder) {
            int count = searchResults.size();
            return holder.getItemViewType() != remoteResults.size() + count;
        }

        public boolean isSearchResultPosition(int position) {
            int size1 = searchResults.size();
            int size2 = remoteResults.size();
            if (position >= 0 && position < size1) {
                return false;
            }
            return position > size1 && position <= size2 + size1;
        }

        /**
         * Sends one server search for query, starting at offset max_id, in the dialog did. It
         * replaces any search in flight.
         */
        public void loadRemoteResults(final String query, final int max_id, long did) {
            // The low 32 bits of the dialog id are 0 for encrypted dialogs, and those are never
            // searched on the server.
            int lower_part = (int) did;
            if (lower_part == 0) {
                return;
            }
            if (requestId != 0) {
                getConnectionsManager().cancelRequest(requestId, true);
                requestId = 0;
            }
            // An empty query clears the remote results and resets searchCounter to 0. A late
            // reply, whose count is at least 1, then no longer matches and is discarded.
            if (query == null || query.length() == 0) {
                remoteResults.clear();
                searchCounter = 0;
                notifyDataSetChanged();
                return;
            }
            final TLRPC.SearchRequest req = new TLRPC.SearchRequest();
            // Each request asks for at most 50 messages older than offset_id.
            req.limit = 50;
            req.offset_id = max_id;
            // The server filter follows the media type: documents for 1, URLs for 3, music for 4.
            if (mediaType == 1) {
                req.filter = new TLRPC.InputMessagesFilterDocument();
            } else if (mediaType == 3) {
                req.filter = new TLRPC.InputMessagesFilterUrl();
            } else if (mediaType == 4) {
                req.filter = new TLRPC.InputMessagesFilterMusic();
            }
            req.q = query;
            req.peer = getMessagesController().getInputPeer(lower_part);
            // Without an input peer no request is sent and the counter stays unchanged.
            if (req.peer == null) {
                return;
            }
            // The counter moves only when a request really goes out, and the delegate captures the
            // new value.
            final int count = ++searchCounter;


            requestId = getConnectionsManager().sendRequest(req, new SearchRequestDelegate(max_id, count), 2);
            getConnectionsManager().bindRequestToGuid(requestId, classGuid);
        }

        /**
         * Debounces typing. The previous timer is cancelled, a null query clears local results at
         * once, and any other query runs runSearch 200 ms later on the timer's thread.
         */
        public void scheduleSearch(final String query) {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                FileLog.logException(e);
            }
            if (query == null) {
                searchResults.clear();
                notifyDataSetChanged();
            } else {
                final Timer timer = new Timer();
                searchTimer = timer;
                // The schedule has a 300 ms period, but the task cancels its own timer on the
                // first run, so runSearch runs once per timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            // The field is cleared only if it still points at this timer; a newer
                            // scheduleSearch may already have replaced it.
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        } catch (Exception e) {
                            FileLog.logException(e);
                        }
                        runSearch(query);
                    }
                }, 200, 300);
            }
        }

        @Override
        public int getItemCount() {
            int size = searchResults.size();
            int size2 = remoteResults.size();
            if (size2 != 0) {
                size += size2;
            }
            return size;
        }

        @Override
        public int getItemViewType(int i) {
            // Every row has the same view type; whether a row is a document cell or a link cell
            // depends on mediaType, chosen in onCreateViewHolder.
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (mediaType == 1 || mediaType == 4) {
                    SharedDocumentCell cell = (SharedDocumentCell) holder.itemView;
                    MessageObject messageObject = getMessageAt(position);
                    // The second argument is true for every row except the last one in the list.
                    cell.setMessage(messageObject, position != getItemCount() - 1);
                    if (selectMode) {
                        // Index 0 of selectedMessages holds messages of dialogId, and index 1
                        // holds those of the migrated dialog. The checkbox mirrors whether the
                        // message id is in the matching map.
                        cell.setChecked(selectedMessages[(messageObject.getDialogId() == dialogId ? 0 : 1)].containsKey(messageObject.getId()), false);
                    } else {
                        cell.setChecked(false, false);
                    }
                    // Listeners are set again on every bind because holders are reused, and each
                    // lambda captures the message and position of this bind.
                    cell.setCheckClickListener(view -> toggleSelection(cell, messageObject, -1));
                    cell.setOnClickListener(view -> onItemClick(position, cell, messageObject, -1));
                    // A long press starts selection only outside select mode. Returning false lets
                    // the event pass on when already selecting.
                    cell.setOnLongClickListener(view -> {
                        if (!selectMode) {
                            onItemLongClick(messageObject, cell, -1);
                            return true;
                        }
                        return false;
                    });
                } else if (mediaType == 3) {
                    // Link rows get no click listeners here; web page taps go through the delegate
                    // set in onCreateViewHolder.
                    SharedLinkCell cell = (SharedLinkCell) holder.itemView;
                    MessageObject messageObject = getMessageAt(position);
                    cell.setMessageInSelectMode(selectMode, messageObject, position != getItemCount() - 1);
                    if (selectMode) {
                        cell.setChecked(selectedMessages[(messageObject.getDialogId() == dialogId ? 0 : 1)].containsKey(messageObject.getId()), false);
                    } else {
                        cell.setChecked(false, false);
                    }
                }
            } catch (Exception e) {
                // A failed bind is logged with the media type and leaves the row as it was instead
                // of crashing the list.
                FileLog.w("medialist->search->" + mediaType, e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            if (mediaType == 1 || mediaType == 4) {
                view = new SharedDocumentCell(context);
            } else {
                view = new SharedLinkCell(context);
                ((SharedLinkCell) view).setDelegate(new SharedLinkCellDelegates.Delegate() {
                    @Override
                    public boolean isEnabled() {
                        return !selectMode;
                    }

                    @Override
                    public void onWebPageClick(TLRPC.WebPage webPage) {
                        openWebPage(webPage);
                    }
                });
            }

            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /**
     * Sectioned list for TYPE_AUDIO. Each date section gives one header row followed by one row
     * per message. While either end of the history is not reached, one more section of a single
     * row, view type 2 drawn as InviteCell, follows the last section.
     */
    private class AudioAdapter extends RecyclerView.Adapter implements FastScrollAdapter {
        private Context context;
        private int mediaType;
        /**
         * Cached row count. update() recomputes it, so the list shows stale rows until update()
         * runs after data changes.
         */
        private int itemCount;

        public AudioAdapter(Context context, int type) {
            this.context = context;
            mediaType = type;
        }

        public Object getHeaderItem(int section, int position) {
            return null;
        }

        /**
         * Row 0 of every section is its header and cannot be selected.
         */
        public boolean isItemSelectable(int section, int row) {
            return row != 0;
        }

        /**
         * Takes a section index and a row within it, as computed by getSectionForPosition and
         * getRowInSection. For view type 2 it binds nothing.
         */
        public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 2) {
                return;
            }

            String key = mediaDataByType[mediaType].sectionKeys.get(section);
            ArrayList<MessageObject> messageObjects = mediaDataByType[mediaType].sections.get(key);

            switch (holder.getItemViewType()) {
                case 0: {
                    MessageObject messageObject = messageObjects.get(0);
                    int sectionSize = mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size();
                    HeaderCell cell = (HeaderCell) holder.itemView;
                    // Header title is the date of the section's first message (seconds times 1000
                    // gives milliseconds) in upper case; the value is the section's message count.
                    cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(LocaleController.getString("CountAudio", org.welnovel.messenger.web.R.string.CountAudio), sectionSize));
                    break;
                }
                case 1: {
                    SharedDocumentCell cell = (SharedDocumentCell) holder.itemView;
                    // Row 1 shows message 0 because row 0 is the header.
                    MessageObject message = messageObjects.get(position - 1);
                    // The last argument is false only for the final row of a section, unless that
                    // section is the last one and more is loading. For example, in a 3-message
                    // section, row 3 gets false.
                    cell.setMessageInSelectMode(selectMode, message, position != messageObjects.size() || section == mediaDataByType[mediaType].sectionKeys.size() - 1 && mediaDataByType[mediaType].loading);
                    if (selectMode) {
                        cell.setChecked(selectedMessages[(message.getDialogId() == dialogId ? 0 : 1)].containsKey(message.getId()), false);
                    } else {
                        cell.setChecked(false, false);
                    }
                    cell.setCheckClickListener(view -> toggleSelection(cell, message, -1));
                    // Audio rows get click and checkbox listeners but no long-click listener.
                    cell.setOnClickListener(view -> onItemClick(position, cell, message, -1));
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;

        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 of a real section is a header (type 0), other rows are items (type 1), and
            // rows past the real sections are type 2. With sections of 2 and 1 messages, position
            // 3 is section 1, row 0, a header.
            int section = getSectionForPosition(position);
            int row = getRowInSection(position);
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                if (row == 0) {
                    return 0;
                }
                return 1;
            }
            return 2;
        }

        @Override
        public int getRowsInSection(int section) {
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                // A real section takes one header row plus one row per message; the trailing extra
                // section takes one row.
                return mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size() + 1;
            }
            return 1;
        }

        @Override
        public int getRowInSection(int position) {
            int section = getSectionForPosition(position);
            int localCount = 0;
            for (int i = 0; i < section; i++) {
                localCount += getRowsInSection(i);
            }

            return position - localCount;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getItemCount()) {
                return -1;
            }
            int localCount = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                localCount += getRowsInSection(i);
                if (position < localCount) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            try {
                bindItem(getSectionForPosition(i), getRowInSection(i), viewHolder);
            } catch (Exception e) {
                // Bind failures are logged with the media type rather than thrown.
                FileLog.w("medialist->doc->" + mediaType, e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 builds a header cell, 1 a document cell, and anything else the
            // InviteCell of the trailing row.
            View view;
            switch (viewType) {
                case 0:
                    view = new HeaderCell(context);
                    break;
                case 1:
                    view = new SharedDocumentCell(context, 2, 0, false);
                    break;
                default:
                    view = new InviteCell(context, null);
                    break;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void refreshFirstSection() {
            int section = getSectionForPosition(layoutManager.findFirstVisibleItemPosition());
            ArrayList<String> sections = mediaDataByType[mediaType].sectionKeys;
            if (section < 0 || section >= sections.size()) {
                return;
            }
            String key = sections.get(section);
            ArrayList<MessageObject> list = mediaDataByType[mediaType].sections.get(key);
            MessageObject messageObject = list.get(0);
            mediaDataByType[mediaType].sections.get(sections.get(section)).size();
        }

        /**
         * Adds up the rows of every section into itemCount, toggles the empty placeholder and
         * redraws. Call it after mediaDataByType changes, since getItemCount only returns the
         * cached value.
         */
        public void update() {
            int count = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                count += getRowsInSection(i);
            }
            itemCount = count;

            if (itemCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getSectionOffset(int section) {
            int rowCount = 0;

            for (int i = 0; i < section; i++) {
                rowCount += getRowsInSection(i);
            }
            return rowCount;
        }

        @Override
        public int getSectionCount() {
            return mediaDataByType[mediaType].sectionKeys.size() + (!mediaDataByType[mediaType].sectionKeys.isEmpty() && (!mediaDataByType[mediaType].endReached[0] || !mediaDataByType[mediaType].endReached[1])  ? 1 : 0);
        }
    }

    /**
     * Photo or video grid. Each date section gives a header row and then rows of columnsCount
     * thumbnails; there is no trailing section.
     */
    private class PhotoVideoAdapter extends RecyclerView.Adapter implements FastScrollAdapter {
        private Context context;
        private int mediaType;
        private int itemCount;

        public PhotoVideoAdapter(Context context, int type) {
            this.context = context;
            mediaType = type;
        }

        public Object getHeaderItem(int section, int position) {
            return null;
        }

        /**
         * Binds a header or one grid row. A grid row fills its columnsCount slots from the
         * section's messages and marks the surplus slots empty.
         */
        public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 2) {
                return;
            }

            String key = mediaDataByType[mediaType].sectionKeys.get(section);
            ArrayList<MessageObject> messageObjects = mediaDataByType[mediaType].sections.get(key);

            switch (holder.getItemViewType()) {
                case 0: {
                    MessageObject messageObject = messageObjects.get(0);
                    HeaderCell cell = ((HeaderCell) holder.itemView);
                    int sectionSize = mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size();
                    // Photo headers use the singular text for one item and the plural text for
                    // more; video headers always use one string.
                    if (mediaType == MediaDataController2.TYPE_PHOTO) {
                        cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(sectionSize > 1 ? LocaleController.getString("CountPhotos", org.welnovel.messenger.web.R.string.CountPhotos) : LocaleController.getString("CountPhoto", org.welnovel.messenger.web.R.string.CountPhoto), sectionSize));
                    } else if (mediaType == MediaDataController2.TYPE_VIDEO) {
                        cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(LocaleController.getString("CountVideo", org.welnovel.messenger.web.R.string.CountVideo), sectionSize));
                    }
                    break;
                }
                case 1: {
                    MediaGridLayout mediaGridLayout = ((MediaGridLayout) holder.itemView);

                    // In cloud-disk mode the grid hides the play icon.
                    mediaGridLayout.setHidePlayIcon(fromMenu);
                    mediaGridLayout.setItemCount(columnsCount);
                    for (int i = 0; i < columnsCount; i++) {
                        // Row r (from 1) holds section messages (r - 1) * columnsCount to r *
                        // columnsCount - 1. For example, row 2, slot 1 with 4 columns is index 5.
                        int index = (position - 1) * columnsCount + i;
                        if (index < messageObjects.size()) {
                            MessageObject messageObject = messageObjects.get(index);
                            // Only row 1 of each section is marked as its top row.
                            mediaGridLayout.setTopRow(position == 1);
                            // The second argument is the message's position in the type's whole
                            // message list, not its index inside the section.
                            mediaGridLayout.bindMessage(i, mediaDataByType[mediaType].messages.indexOf(messageObject), messageObject);
                            if (selectMode) {
                                mediaGridLayout.setItemSelection(true, i, selectedMessages[messageObject.getDialogId() == dialogId ? 0 : 1].containsKey(messageObject.getId()), false);
                            } else {
                                mediaGridLayout.setItemSelection(false, i, false, false);
                            }
                        } else {
                            // Slots past the end of the section, in the last row, are bound with a
                            // null message.
                            mediaGridLayout.bindMessage(i, index, null);
                        }
                    }
                    // Layout is requested again because the slot count and contents may have
                    // changed.
                    mediaGridLayout.requestLayout();
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            int section = getSectionForPosition(position);
            int row = getRowInSection(position);
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                if (row == 0) {
                    return 0;
                }
                return 1;
            }
            return 2;
        }

        @Override
        public int getRowsInSection(int section) {
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                // Rows are the header plus the item count divided by columns, rounded up. For
                // example, 9 photos in 4 columns give ceil(2.25) = 3, plus 1, so 4 rows.
                return (int) Math.ceil(mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size() / (float) columnsCount) + 1;
            }
            return 1;
        }

        @Override
        public int getRowInSection(int position) {
            int section = getSectionForPosition(position);
            int localCount = 0;
            for (int i = 0; i < section; i++) {
                localCount += getRowsInSection(i);
            }

            return position - localCount;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getItemCount()) {
                return -1;
            }
            int localCount = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                localCount += getRowsInSection(i);
                if (position < localCount) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            try {
                bindItem(getSectionForPosition(i), getRowInSection(i), viewHolder);
            } catch (Exception e) {
                FileLog.w("medialist->photovideo->", e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new HeaderCell(context);
                    break;
                case 1:
                    // A cached grid row is taken, and removed from the cache, before a new one is
                    // built.
                    if (!cellCache.isEmpty()) {
                        view = cellCache.get(0);
                        cellCache.remove(0);
                    } else {
                        view = new MediaGridLayout(context);
                    }
                    ((MediaGridLayout) view).setDelegate(new MediaGridLayout.MediaItemListener() {

                        @Override
                        public void onItemClick(MediaGridLayout cell, int index, MessageObject messageObject, int a) {
                            SharedMediaFragment.this.onItemClick(index, cell, messageObject, a);
                        }

                        @Override
                        public boolean onItemLongClick(MediaGridLayout cell, int index, MessageObject messageObject, int a) {
                            return SharedMediaFragment.this.onItemLongClick(messageObject, cell, a);
                        }

                        @Override
                        public void onPlayClick(MediaGridLayout cell, int index, MessageObject messageObject, int a) {
                            toggleSelection(cell, messageObject, a);
                        }
                    });
                    break;
                default:
                    view = new InviteCell(context, null);
                    break;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void refreshFirstSection() {
            int section = getSectionForPosition(layoutManager.findFirstVisibleItemPosition());
            if (section < 0) {
                return;
            }
            String key = mediaDataByType[mediaType].sectionKeys.get(section);
            ArrayList<MessageObject> list = mediaDataByType[mediaType].sections.get(key);
            MessageObject messageObject = list.get(0);
            mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size();
        }

        /**
         * Besides recounting rows, toggling the placeholder and redrawing, it also calls
         * refreshFirstSection.
         */
        public void update() {
            int count = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                count += getRowsInSection(i);
            }
            itemCount = count;

            if (itemCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
            refreshFirstSection();
        }

        @Override
        public int getSectionOffset(int section) {
            int rowCount = 0;

            for (int i = 0; i < section; i++) {
                rowCount += getRowsInSection(i);
            }
            return rowCount;
        }

        @Override
        public int getSectionCount() {
            // Only real sections are counted, so a photo or video grid never ends with a trailing
            // row.
            return mediaDataByType[mediaType].sectionKeys.size();
        }
    }

    /**
     * Sectioned list of shared links. It follows the same header-plus-rows layout and trailing
     * extra section as the document list, with SharedLinkCell rows.
     */
    private class LinkAdapter extends RecyclerView.Adapter implements FastScrollAdapter {
        private int itemCount;
        /**
         * Always TYPE_LINK; this adapter serves no other type.
         */
        private int mediaType = MediaDataController2.TYPE_LINK;
        private Context context;

        public LinkAdapter(Context context) {
            this.context = context;
        }

        public Object getHeaderItem(int section, int position) {
            return null;
        }

        public boolean isItemSelectable(int section, int row) {
            return row != 0;
        }

        public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 2) {
                return;
            }

            String key = mediaDataByType[mediaType].sectionKeys.get(section);
            ArrayList<MessageObject> messageObjects = mediaDataByType[mediaType].sections.get(key);

            switch (holder.getItemViewType()) {
                case 0: {
                    MessageObject messageObject = messageObjects.get(0);
                    int sectionSize = mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size();
                    HeaderCell cell = ((HeaderCell) holder.itemView);
                    // The header uses the singular link text for one item and the plural text for
                    // more.
                    cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(sectionSize > 1 ? LocaleController.getString("CountLinks", org.welnovel.messenger.web.R.string.CountLinks) : LocaleController.getString("CountLink", org.welnovel.messenger.web.R.string.CountLink), sectionSize));
                    break;
                }
                case 1: {
                    SharedLinkCell cell = ((SharedLinkCell) holder.itemView);
                    MessageObject message = messageObjects.get(position - 1);
                    // Same divider rule as the other lists: false only for a section's last row,
                    // unless it is the last section and more is loading.
                    cell.setMessageInSelectMode(selectMode, message, position != messageObjects.size() || section == mediaDataByType[mediaType].sectionKeys.size() - 1 && mediaDataByType[mediaType].loading);
                    if (selectMode) {
                        cell.setChecked(selectedMessages[(message.getDialogId() == dialogId ? 0 : 1)].containsKey(message.getId()), false);
                    } else {
                        cell.setChecked(false, false);
                    }
                    cell.setOnClickListener(view -> onItemClick(position, cell, message, -1));
                    cell.setCheckClickListener(view -> toggleSelection(cell, message, -1));
                    // A long press starts selection only outside select mode; when already
                    // selecting it returns false.
                    cell.setOnLongClickListener(view -> {
                        if (!selectMode) {
                            onItemLongClick(message, cell, -1);
                            return true;
                        }
                        return false;
                    });
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            int section = getSectionForPosition(position);
            int row = getRowInSection(position);
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                if (row == 0) {
                    return 0;
                }
                return 1;
            }
            return 2;
        }

        @Override
        public int getRowsInSection(int section) {
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                return mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size() + 1;
            }
            return 1;
        }

        @Override
        public int getRowInSection(int position) {
            int section = getSectionForPosition(position);
            int localCount = 0;
            for (int i = 0; i < section; i++) {
                localCount += getRowsInSection(i);
            }

            return position - localCount;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getItemCount()) {
                return -1;
            }
            int localCount = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                localCount += getRowsInSection(i);
                if (position < localCount) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            try {
                bindItem(getSectionForPosition(i), getRowInSection(i), viewHolder);
            } catch (Exception e) {
                FileLog.w("medialist->link->", e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new HeaderCell(context);
                    break;
                case 1:
                    view = new SharedLinkCell(context);
                    ((SharedLinkCell) view).setDelegate(new SharedLinkCellDelegates.Delegate() {
                        @Override
                        public boolean isEnabled() {
                            // Web page taps inside a link row are enabled outside select mode, and
                            // also during selection in cloud-disk mode.
                            return !selectMode || fromMenu;
                        }

                        @Override
                        public void onWebPageClick(TLRPC.WebPage webPage) {
                            openWebPage(webPage);
                        }
                    });
                    break;
                default:
                    view = new InviteCell(context, null);
                    break;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void refreshFirstSection() {
            int section = getSectionForPosition(layoutManager.findFirstVisibleItemPosition());
            if (section < 0) {
                return;
            }
            String key = mediaDataByType[mediaType].sectionKeys.get(section);
            ArrayList<MessageObject> list = mediaDataByType[mediaType].sections.get(key);
            MessageObject messageObject = list.get(0);
            mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size();
        }

        public void update() {
            int count = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                count += getRowsInSection(i);
            }
            itemCount = count;

            if (itemCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
            refreshFirstSection();
        }

        @Override
        public int getSectionOffset(int section) {
            int rowCount = 0;

            for (int i = 0; i < section; i++) {
                rowCount += getRowsInSection(i);
            }
            return rowCount;
        }

        @Override
        public int getSectionCount() {
            return mediaDataByType[mediaType].sectionKeys.size() + (!mediaDataByType[mediaType].sectionKeys.isEmpty() && (!mediaDataByType[mediaType].endReached[0] || !mediaDataByType[mediaType].endReached[1]) ? 1 : 0);
        }
    }

    /**
     * Sectioned list serving both files (TYPE_FILE) and music (TYPE_MUSIC). The two differ only in
     * header text; the row layout matches the audio and link lists, including the trailing extra
     * section.
     */
    private class DocumentMusicAdapter extends RecyclerView.Adapter implements FastScrollAdapter {
        private int itemCount;
        private Context context;
        private int mediaType;


        public DocumentMusicAdapter(Context context, int type) {
            this.context = context;
            mediaType = type;
        }

        public Object getHeaderItem(int section, int position) {
            return null;
        }

        public boolean isItemSelectable(int section, int row) {
            return row != 0;
        }

        public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 2) {
                return;
            }

            String key = mediaDataByType[mediaType].sectionKeys.get(section);
            ArrayList<MessageObject> messageObjects = mediaDataByType[mediaType].sections.get(key);

            switch (holder.getItemViewType()) {
                case 0: {
                    MessageObject messageObject = messageObjects.get(0);
                    int sectionSize = mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size();
                    HeaderCell cell = (HeaderCell) holder.itemView;
                    if (mediaType == MediaDataController2.TYPE_FILE) {
                        // File headers use the singular document text for one item and the plural
                        // text for more.
                        cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(sectionSize > 1 ? LocaleController.getString("CountDocuments", org.welnovel.messenger.web.R.string.CountDocuments) : LocaleController.getString("CountDocument", org.welnovel.messenger.web.R.string.CountDocument), sectionSize));
                    } else if (mediaType == MediaDataController2.TYPE_MUSIC) {
                        // In cloud-disk mode music headers count documents; otherwise they count
                        // music tracks.
                        if (fromMenu) {
                            cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(LocaleController.getString("CountDocuments", org.welnovel.messenger.web.R.string.CountDocuments), sectionSize));
                        } else {
                            cell.setTitleAndValue(LocaleController.getInstance().formatterDay.format(((long) messageObject.messageOwner.date) * 1000).toUpperCase(), String.format(LocaleController.getString("CountMusic", org.welnovel.messenger.web.R.string.CountMusic), sectionSize));
                        }
                    }
                    break;
                }
                case 1: {
                    SharedDocumentCell cell = ((SharedDocumentCell) holder.itemView);
                    MessageObject message = messageObjects.get(position - 1);
                    // The divider argument is false only on a section's last row, except for the
                    // last section while loading.
                    cell.setMessageInSelectMode(selectMode, message, position != messageObjects.size() || section == mediaDataByType[mediaType].sectionKeys.size() - 1 && mediaDataByType[mediaType].loading);
                    if (selectMode) {
                        cell.setChecked(selectedMessages[(message.getDialogId() == dialogId ? 0 : 1)].containsKey(message.getId()), false);
                    } else {
                        cell.setChecked(false, false);
                    }
                    cell.setCheckClickListener(view -> toggleSelection(cell, message, -1));
                    cell.setOnClickListener(view -> onItemClick(position, cell, message, -1));
                    // A long press starts selection only outside select mode; when already
                    // selecting the event is not consumed.
                    cell.setOnLongClickListener(view -> {
                        if (!selectMode) {
                            onItemLongClick(message, cell, -1);
                            return true;
                        }
                        return false;
                    });

                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;

        }

        @Override
        public int getItemViewType(int position) {
            int section = getSectionForPosition(position);
            int row = getRowInSection(position);
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                if (row == 0) {
                    return 0;
                }
                return 1;
            }
            return 2;
        }

        @Override
        public int getRowsInSection(int section) {
            if (section < mediaDataByType[mediaType].sectionKeys.size()) {
                return mediaDataByType[mediaType].sections.get(mediaDataByType[mediaType].sectionKeys.get(section)).size() + 1;
            }
            return 1;
        }

        @Override
        public int getRowInSection(int position) {
            int section = getSectionForPosition(position);
            int localCount = 0;
            for (int i = 0; i < section; i++) {
                localCount += getRowsInSection(i);
            }

            return position - localCount;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getItemCount()) {
                return -1;
            }
            int localCount = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                localCount += getRowsInSection(i);
                if (position < localCount) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            try {
                bindItem(getSectionForPosition(i), getRowInSection(i), viewHolder);
            } catch (Exception e) {
                FileLog.w("medialist->doc->" + mediaType, e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new HeaderCell(context);
                    break;
                case 1:
                    view = new SharedDocumentCell(context, 2, 0, false);
                    break;
                default:
                    view = new InviteCell(context, null);
                    break;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void refreshFirstSection() {
            int section = getSectionForPosition(layoutManager.findFirstVisibleItemPosition());
            ArrayList<String> sections = mediaDataByType[mediaType].sectionKeys;
            if (section < 0 || section >= sections.size()) {
                return;
            }
            String key = sections.get(section);
            ArrayList<MessageObject> list = mediaDataByType[mediaType].sections.get(key);
            MessageObject messageObject = list.get(0);
            mediaDataByType[mediaType].sections.get(sections.get(section)).size();
        }

        /**
         * Recounts rows into itemCount, shows the placeholder when the count is 0, redraws, then
         * calls refreshFirstSection.
         */
        public void update() {
            int count = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                count += getRowsInSection(i);
            }
            itemCount = count;

            if (itemCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
            refreshFirstSection();
        }

        @Override
        public int getSectionOffset(int section) {
            int rowCount = 0;

            for (int i = 0; i < section; i++) {
                rowCount += getRowsInSection(i);
            }
            return rowCount;
        }

        @Override
        public int getSectionCount() {
            // The extra trailing row appears only when the list already has sections and one of
            // the two histories can still load.
            return mediaDataByType[mediaType].sectionKeys.size() + (!mediaDataByType[mediaType].sectionKeys.isEmpty() && (!mediaDataByType[mediaType].endReached[0] || !mediaDataByType[mediaType].endReached[1])  ? 1 : 0);
        }
    }

    /**
     * Resets the search field and its label, closes the action bar search and animates the media
     * tabs back in. Both search flags are cleared before the current page is told, so it sees
     * search as closed.
     */
    private void clearSearch() {
        searchView.showLabel(true);
        searchView.getEditText().setText("");
        actionBar.closeSearchField();
        mediaTypeTabs.showTabs(true);

        searchWas = false;
        searching = false;
        // the page shown lists all its messages again
        if (getCurrentPageView() instanceof ScrollablePage) {
            ((ScrollablePage) getCurrentPageView()).onPageHide();
        }
    }

    /**
     * Asks before deleting the selection, with a "delete for everyone" checkbox in chats or
     * conversations that allow revoking. It does nothing without an activity and shows a toast
     * when nothing is selected.
     */
    void showDeleteDialog() {
        if (getParentActivity() == null) {
            return;
        }
        if (getSelectedCount() == 0) {
            AndroidUtilities.showToast(LocaleController.getString("NoContentDelete", org.welnovel.messenger.web.R.string.NoContentDelete));
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(LocaleController.formatString("AreYouSureDeleteMessagesText", org.welnovel.messenger.web.R.string.AreYouSureDeleteMessagesText));
        builder.setTitle(LocaleController.getString("DeleteChatUser", org.welnovel.messenger.web.R.string.DeleteChatUser));

        // One-element array, so the checkbox listener and the OK button share and change the same
        // flag.
        boolean[] deleteForAll = new boolean[1];

        // The low 32 bits of the dialog id: positive for a user, negative for a chat, 0 for an
        // encrypted chat, which never gets the checkbox.
        int lower_id = (int) dialogId;
        if (lower_id != 0) {
            TLRPC.User currentUser = null;
            TLRPC.Chat currentChat = null;
            if (lower_id > 0) {
                currentUser = getMessagesController().getUser(lower_id);
            } else {
                currentChat = getMessagesController().getChat(-lower_id);
            }

            // The revoke option is considered for users and for chats that are not channels.
            if (currentUser != null || !ChatObject.isChannel(currentChat)) {
                int currentDate = getConnectionsManager().getCurrentTime();
                // For a user it must be someone other than the account's own user; any non-channel
                // chat qualifies.
                if ((currentUser != null && currentUser.id != getUserConfig().getClientUserId()) || currentChat != null) {
                    boolean canRevokeInbox = false;

                    // A side qualifies when it holds no incoming non-service message and at least
                    // one outgoing message sent within the window. Service messages (action set)
                    // are ignored, and one incoming message rules the side out whatever the map
                    // order.
                    for (int a = 1; a >= 0; a--) {
                        boolean revoke = false;
                        for (Map.Entry<Integer, MessageObject> entry : selectedMessages[a].entrySet()) {
                            MessageObject msg = entry.getValue();
                            if (msg.messageOwner.action != null) {
                                continue;
                            }
                            if (!msg.isOut()) {
                                revoke = false;
                                break;
                            }
                            // 60 * 60 * 48 = 172800 seconds, or 48 hours. For example, a message
                            // sent 100000 seconds ago is inside the window.
                            if (currentDate - msg.messageOwner.date <= 60 * 60 * 48) {
                                revoke = true;
                            }
                        }
                        if (revoke) {
                            canRevokeInbox = true;
                            break;
                        }
                    }
                    // The checkbox is added only when one side qualified; otherwise the dialog
                    // shows just the text and buttons.
                    if (canRevokeInbox) {
                        FrameLayout frameLayout = new FrameLayout(getParentActivity());
                        CheckBoxCell cell = new CheckBoxCell(getParentActivity(), true);
                        cell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                        if (currentChat != null) {
                            cell.setText(LocaleController.getString("DeleteForAll", org.welnovel.messenger.web.R.string.DeleteForAll), "", false, false);
                        } else {
                            // In a private conversation the checkbox text names the other user.
                            cell.setText(LocaleController.formatString("DeleteForUser", org.welnovel.messenger.web.R.string.DeleteForUser, UserObjectUtils.getDisplayName(currentUser)), "", false, false);
                        }
                        // Padding is mirrored for right-to-left layouts: 16 dp on the leading side
                        // and 8 dp on the trailing side.
                        cell.setPadding(LocaleController.isRTL ? AndroidUtilities.dp(16) : AndroidUtilities.dp(8), 0, LocaleController.isRTL ? AndroidUtilities.dp(8) : AndroidUtilities.dp(16), 0);
                        frameLayout.addView(cell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP | Gravity.START, 0, 0, 0, 0));
                        cell.setOnClickListener(v -> onDeleteCheckClick(deleteForAll, v));
                        builder.setCustomView(frameLayout);
                    }
                }
            }
        }

        // OK reads the shared flag when pressed, so it sees whatever the checkbox last set.
        builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> onDeleteConfirm(deleteForAll, dialogInterface, i));
        builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        showDialog(builder.create());
    }

    /**
     * Flips the shared flag and shows the new state on the checkbox with animation.
     */
    private static void onDeleteCheckClick(boolean[] deleteForAll, View v) {
        CheckBoxCell cell1 = (CheckBoxCell) v;
        deleteForAll[0] = !deleteForAll[0];
        cell1.setChecked(deleteForAll[0], true);
    }

    /**
     * Deletes each side's selection with its own call, since migrated and current messages belong
     * to different chats. It then leaves select mode and hides the action mode.
     */
    private void onDeleteConfirm(boolean[] deleteForAll, DialogInterface dialogInterface, int i) {
        for (int a = 1; a >= 0; a--) {
            ArrayList<Integer> ids = new ArrayList<>(selectedMessages[a].keySet());
            int channelId = 0;
            MessageObject msg;
            if (!ids.isEmpty()) {
                msg = selectedMessages[a].get(ids.get(0));
                // The channel id is taken from the first selected message of the side; 0 stays
                // when the side is empty.
                channelId = msg.messageOwner.to_id.channel_id;
            }
            TLRPC.EncryptedChat encryptedChat = null;
            // When the low 32 bits are 0, the high 32 bits hold the encrypted chat id.
            if ((int) dialogId == 0) {
                encryptedChat = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
            }
            ArrayList<Long> random_ids = null;
            if (encryptedChat != null) {
                random_ids = new ArrayList<>();
                for (Map.Entry<Integer, MessageObject> entry : selectedMessages[a].entrySet()) {
                    msg = entry.getValue();
                    // For encrypted chats, deletion also carries random ids; messages with a zero
                    // random id or of type 10 are left out of that list.
                    if (msg.messageOwner.random_id != 0 && msg.type != 10) {
                        random_ids.add(msg.messageOwner.random_id);
                    }
                }
            }
            getMessagesController().deleteMessages(ids, random_ids, encryptedChat, channelId, deleteForAll[0]);
            // Each side is cleared right after its delete call.
            selectedMessages[a].clear();
        }
        // Outside cloud-disk mode, updateSelectState flips select mode off here because it was on.
        updateSelectState();
        actionBar.hideActionMode();
        selectedCount = 0;
    }

    /**
     * Clears both selection maps, leaves select mode if it was on and redraws the current page so
     * its checkboxes disappear.
     */
    private void cancelSelection() {
        for (int a = 0; a < selectedMessages.length; a++) {
            selectedMessages[a].clear();
        }
        if (selectMode) {
            selectTextView.setText(fromMenu ? "" : LocaleController.getString("Select", org.welnovel.messenger.web.R.string.Select));
            bottomBar.hideBar(true);
            selectMode = false;
        }
        ((ScrollablePage) pageViews.get(currentPage)).setSelectMode(selectMode);
        if (((ScrollablePage) pageViews.get(currentPage)).getRecyclerView() != null) {
            RecyclerView.Adapter adapter = ((ScrollablePage) pageViews.get(currentPage)).getRecyclerView().getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a toast when nothing is selected. Otherwise it opens the dialog picker in select-only
     * mode and handles the chosen targets in onForwardSelected.
     */
    private void showForwardDialog() {
        if (getSelectedCount() == 0) {
            AndroidUtilities.showToast(LocaleController.getString("NoContentForward", org.welnovel.messenger.web.R.string.NoContentForward));
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity fragment = new DialogsActivity(args);
        fragment.setDelegate(this::onForwardSelected);
        presentFragment(fragment);
    }


    /**
     * Gathers the selection, migrated side first with ids ascending, and clears it before
     * forwarding. One plain target opens that chat with the messages ready to forward; other cases
     * forward at once.
     */
    private void onForwardSelected(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param) {
        ArrayList<MessageObject> fmessages = new ArrayList<>();
        for (int a = 1; a >= 0; a--) {
            ArrayList<Integer> ids = new ArrayList<>(selectedMessages[a].keySet());
            Collections.sort(ids);
            for (Integer id : ids) {
                // Messages with non-positive ids are left out of the forward.
                if (id > 0) {
                    fmessages.add(selectedMessages[a].get(id));
                }
            }
            selectedMessages[a].clear();
        }
        actionBar.hideActionMode();
        selectedCount = 0;

        // Forwarding happens in place when there are several targets, the target is the account's
        // own dialog, or a comment was typed; then the picker closes.
        if (dids.size() > 1 || (Long) dids.get(0) == getUserConfig().getClientUserId() || message != null) {
               for (int a = 0; a < dids.size(); a++) {
                   long did = (Long) dids.get(a);
                   if (message != null) {
                       // For each target the typed comment is sent first, then the forwarded
                       // messages.
                       getSendMessagesHelper().sendMessage(message.toString(), did, null, null, true, null, null, null);
                   }
                   getSendMessagesHelper().forwardMessages(fmessages, did);
               }

               dialogsActivity.finishFragment();
        } else {
            long did = (Long) dids.get(0);
            // Decodes the target: for example did = -100 gives low part -100 and chat_id 100,
            // while a 0 low part sends the high part as enc_id.
            int lower_part = (int) did;
            int high_part = (int) (did >> 32);
            Bundle args1 = new Bundle();
            args1.putBoolean("scrollToTopOnResume", true);
            if (lower_part != 0) {
                if (lower_part > 0) {
                    args1.putInt("user_id", lower_part);
                } else {
                    args1.putInt("chat_id", -lower_part);
                }
            } else {
                args1.putInt("enc_id", high_part);
            }
            if (lower_part != 0) {
                // For user and chat targets, opening stops if the controller refuses the chat.
                if (!getMessagesController().checkCanOpenChat(args1, dialogsActivity)) {
                    return;
                }
            }

            ChatActivity chatActivity = Emulator.newFragment(getNotificationCenter(), NotificationCenter.chatFragmentEvent, new Object[0], args1);
            presentFragment(chatActivity, true);
            chatActivity.setForwardMessages(true, null, fmessages, null, false);
            // On phones this fragment leaves the back stack, so returning from the chat skips the
            // shared media screen.
            if (!AndroidUtilities.isTablet()) {
                removeSelfFromStack();
            }
        }
    }

    /**
     * Prefers the chat named by chatInfo, then the chat derived from dialogId, and gives null when
     * neither is set.
     */
    private TLRPC.Chat getCurrentChat() {
        TLRPC.Chat currentChat;
        if (chatInfo != null) {
            currentChat = getMessagesController().getChat(chatInfo.id);
        } else if (dialogId != 0) {
            currentChat = ChatObject.getChatByDialogId(currentAccount, dialogId);
        } else {
            currentChat = null;
        }
        return currentChat;
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner through the UI thread whatever thread invokes it; the callback arguments
     * are ignored.
     */
    private void hideLoadingDelayed(Object[] os) {
        AndroidUtilities.runOnUIThread(() -> hideLoading());
    }

    /**
     * Toggles one message in the selection of its side and updates the cell's check mark.
     * Selection is capped at 100 messages across both sides.
     */
    private void toggleSelection(View view, MessageObject item, int a) {
        if (item == null) {
            return;
        }
        // The side is 0 for messages of dialogId and 1 for the migrated dialog.
        int side = item.getDialogId() == dialogId ? 0 : 1;
        boolean needCheck = false;
        if (selectedMessages[side].containsKey(item.getId())) {
            selectedMessages[side].remove(item.getId());
            // selectedCount counts selected messages for which canBeSelected(null) is false; it
            // goes down when such a message is removed.
            if (!item.canBeSelected(null)) {
                selectedCount--;
            }
        } else {
            int count = selectedMessages[0].size() + selectedMessages[1].size();
            // With 100 messages already selected, a new one is ignored without feedback.
            if (count >= 100) {
                return;
            }
            selectedMessages[side].put(item.getId(), item);
            if (!item.canBeSelected(null)) {
                selectedCount++;
            }
            needCheck = true;
        }

        // Delete shows for users, encrypted dialogs and chats the account belongs to, and only
        // while no message counted by selectedCount is selected.
        if (bottomBar.deleteButton != null) {
            bottomBar.deleteButton.setVisibility(((int) dialogId >= 0 || ChatObject.isChatMember(getCurrentChat())) && selectedCount == 0 ? View.VISIBLE : View.GONE);
        }
        scrolling = false;
        if (view instanceof MediaGridLayout) {
            MediaGridLayout cell = (MediaGridLayout) view;
            // For grid rows, a is the slot inside the row whose check mark changes.
            cell.setItemSelection(true, a, needCheck, true);
        } else if (view instanceof SharedDocumentCell) {
            SharedDocumentCell cell = (SharedDocumentCell) view;
            cell.setChecked(needCheck, true);
        } else if (view instanceof SharedLinkCell) {
            SharedLinkCell cell = (SharedLinkCell) view;
            cell.setChecked(needCheck, true);
        } else if (view instanceof SharedDocumentCell) {
            SharedDocumentCell cell = (SharedDocumentCell) view;
            cell.setChecked(needCheck, true);
        }

        // In cloud-disk mode the bar count and action text update at once.
        if (fromMenu) {
            updateSelectedCount();
            updateSelectState();
        }
    }

    /**
     * A tap toggles selection in normal select mode. Otherwise it opens the item by media type:
     * files and music open, download or cancel; photos and videos go to the viewer; links open;
     * audio plays.
     */
    private void onItemClick(int index, View view, MessageObject message, int a) {
        if (message == null) {
            return;
        }
        if (!fromMenu && selectMode) {
            toggleSelection(view, message, a);
        } else {
            if (mediaType == MediaDataController2.TYPE_FILE || mediaType == MediaDataController2.TYPE_MUSIC) {
                if (view instanceof SharedDocumentCell) {
                    SharedDocumentCell cell = (SharedDocumentCell) view;
                    // A file already on disk is opened. If it is music, the player gets the first
                    // try and a successful start ends here.
                    if (!cell.isFileMissing()) {
                        if (message.isMusic()) {
                            if (MediaController.getInstance().playMessage(mediaDataByType[mediaType].messages, message)) {
                                return;
                            }
                        }
                        String fileName = "";
                        if (message.messageOwner.media != null) {
                            fileName = FileLoader.getAttachFileName(message.getDocument());
                        }
                        // The local attach path is preferred, and the cache path is the fallback
                        // when it is empty or the file is gone.
                        File file = message.messageOwner.attachPath == null ||
                                message.messageOwner.attachPath.length() == 0 ? null : new File(message.messageOwner.attachPath);
                        if (file == null || !file.exists()) {
                            file = FileLoader.getPathToMessage(message.messageOwner);
                        }
                        if (file != null && file.exists()) {
                            String fileName2 = file.getName();
                            // A file ending in "attheme" is applied as a theme preview; a file
                            // that fails to parse shows an "incorrect theme" dialog.
                            if (fileName2.endsWith("attheme")) {
                                Theme.ThemeInfo themeInfo = Theme.applyThemeFile(file, message.getFileName(), true);
                                if (themeInfo != null) {
                                    presentFragment(new ThemePreviewFragment(file, themeInfo));
                                } else {
                                    AlertDialog2.AlertDialogBuilder bldr = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                                    bldr.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                                    bldr.setMessage(LocaleController.getString("IncorrectTheme", org.welnovel.messenger.web.R.string.IncorrectTheme));
                                    bldr.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), null);
                                    showDialog(bldr.create());
                                }
                            } else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    String realMimeType = null;
                                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                    // The type comes from the file name's extension. For example,
                                    // "report.PDF" gives "pdf", which MimeTypeMap maps to
                                    // application/pdf.
                                    int idx = fileName.lastIndexOf('.');
                                    if (idx != -1) {
                                        String ext = fileName.substring(idx + 1);
                                        realMimeType = myMime.getMimeTypeFromExtension(ext.toLowerCase());
                                    }
                                    // Without a match from the extension, the document's mime_type
                                    // is used, and an empty one counts as none.
                                    if (realMimeType == null) {
                                        realMimeType = message.getDocument().mime_type;
                                        if (realMimeType == null || realMimeType.length() == 0) {
                                            realMimeType = null;
                                        }
                                    }
                                    // The file is shared through a FileProvider content URI with
                                    // read permission, typed text/plain when no type is known.
                                    intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "org.welnovel.messenger.web.provider", file), realMimeType != null ? realMimeType : "text/plain");
                                    if (realMimeType != null) {
                                        // When no app handles the real type, the intent is sent
                                        // again typed text/plain.
                                        try {
                                            // Request code 500 is the one onActivityResultFragment
                                            // answers by clearing the temporary share directory.
                                            getParentActivity().startActivityForResult(intent, 500);
                                        } catch (Exception e) {
                                            intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "org.welnovel.messenger.web.provider", file), "text/plain");
                                            getParentActivity().startActivityForResult(intent, 500);
                                        }
                                    } else {
                                        getParentActivity().startActivityForResult(intent, 500);
                                    }
                                } catch (Exception e) {
                                    // When even the fallback fails, a dialog says no app can
                                    // handle the type, unless the activity is already gone.
                                    if (getParentActivity() == null) {
                                        return;
                                    }
                                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                                    builder.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                                    builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), null);
                                    builder.setMessage(LocaleController.formatString("NoHandleAppInstalled", org.welnovel.messenger.web.R.string.NoHandleAppInstalled, message.getDocument().mime_type));
                                    showDialog(builder.create());
                                }
                            }
                        }
                    } else if (!cell.isDownloadPending()) {
                        getFileLoader().loadFile(cell.getMessage().getDocument(), true, 0);
                        cell.setDownloadPending();
                        cell.updateDownloadState();
                    } else {
                        getFileLoader().cancelFile(cell.getMessage().getDocument());
                        cell.updateDownloadState();
                    }
                }
            } else if (mediaType == MediaDataController2.TYPE_PHOTO || mediaType == MediaDataController2.TYPE_VIDEO) {
                // Photos and videos open in the shared PhotoViewer with this fragment's listener;
                // cloud-disk mode uses the cloud opener.
                PhotoViewer.getInstance().setParentActivity(getParentActivity());
                PhotoViewer.getInstance().setCurrentMediaType(mediaType);
                PhotoViewer.getInstance().setPrivateChat(isPrivateChat);
                if (fromMenu) {
                    PhotoViewer.getInstance().openCloudPhoto(mediaDataByType[mediaType].messages, index, 0, dialogId, migratedDialogId, photoViewerListener);
                } else {
                    PhotoViewer.getInstance().openPhoto(mediaDataByType[mediaType].messages, index, dialogId, migratedDialogId, photoViewerListener);
                }
            } else if (mediaType == MediaDataController2.TYPE_LINK) {
                try {
                    String link = null;
                    TLRPC.WebPage webPage = message.messageOwner.media.webpage;
                    // A web page with an embed URL opens in the preview and stops here; otherwise
                    // its url becomes the link.
                    if (webPage != null && !(webPage instanceof TLRPC.TL_webPageEmpty)) {
                        if (webPage.embed_url != null && webPage.embed_url.length() != 0) {
                            openWebPage(webPage);
                            return;
                        } else {
                            link = webPage.url;
                        }
                    }
                    if (link == null) {
                        // Without a web page link, the first link shown in the cell is used; the
                        // cast assumes a link cell, and any exception is logged below.
                        link = ((SharedLinkCell) view).getLinkAt(0);
                    }
                    if (link != null) {
                        BrowserUtils.openUrl(getParentActivity(), link);
                    }
                } catch (Exception e) {
                    FileLog.logException(e);
                }
            } else if (mediaType == MediaDataController2.TYPE_AUDIO) {
                // Audio plays through MediaController, which is given the whole loaded audio list
                // along with the tapped message.
                MediaController.getInstance().playMessage(mediaDataByType[mediaType].messages, message);
            }
        }
    }

    /**
     * A long press starts selection with the pressed item, animates the selection views and checks
     * the cell. It returns false when select mode is already on.
     */
    private boolean onItemLongClick(MessageObject item, View view, int a) {
        if (selectMode) {
            return false;
        }
        AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
        int side = item.getDialogId() == dialogId ? 0 : 1;
        // The pressed item is added without the 100-message check, but select mode is off here, so
        // the selection is empty.
        selectedMessages[side].put(item.getId(), item);
        if (!item.canBeSelected(null)) {
            selectedCount++;
        }
        // In cloud-disk mode select mode is on from the start, so the early return keeps this line
        // away from the delete button that mode's bar lacks.
        bottomBar.deleteButton.setVisibility(((int) dialogId >= 0 || ChatObject.isChatMember(getCurrentChat())) && selectedCount == 0 ?  View.VISIBLE : View.GONE);

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        for (int i = 0; i < selectionViews.size(); i++) {
            View selectionView = selectionViews.get(i);
            AndroidUtilities.resetScale(selectionView);
            animators.add(ObjectAnimator.ofFloat(selectionView, "scaleY", 0.1f, 1f));
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(250);
        animatorSet.start();
        scrolling = false;

        if (view instanceof SharedDocumentCell) {
            SharedDocumentCell cell = (SharedDocumentCell) view;
            cell.setChecked(true, true);
        } else if (view instanceof MediaGridLayout) {
            MediaGridLayout cell = (MediaGridLayout) view;
            cell.setItemSelection(true, a, true, true);
        } else if (view instanceof SharedLinkCell) {
            SharedLinkCell cell = (SharedLinkCell) view;
            cell.setChecked(true, true);
        }
        // Outside cloud-disk mode, this flips select mode on and slides the bottom bar in.
        updateSelectState();
        return true;
    }

    /**
     * Marks search as open, shows the search UI, opens the action bar field empty and animates the
     * media tabs away.
     */
    private void openSearch() {
        searching = true;
        searchView.showSearch(true);
        actionBar.openSearchField("");
        mediaTypeTabs.hideTabs(true);
    }

    /**
     * With an open search that has text, it binds the search adapter of the current type.
     * Otherwise it binds the browsing adapter, sets the placeholder text and decides whether to
     * start the first load and show the spinner.
     */
    private void refreshAdapter() {
        if (searching && searchWas) {
            if (listView != null) {
                if (mediaType == MediaDataController2.TYPE_FILE) {
                    listView.setAdapter(documentsSearchAdapter);
                    documentsSearchAdapter.notifyDataSetChanged();
                } else if (mediaType == MediaDataController2.TYPE_LINK) {
                    listView.setAdapter(linksSearchAdapter);
                    linksSearchAdapter.notifyDataSetChanged();
                } else if (mediaType == MediaDataController2.TYPE_MUSIC) {
                    listView.setAdapter(musicSearchAdapter);
                    musicSearchAdapter.notifyDataSetChanged();
                }
            }

            if (emptyView != null) {
                emptyView.setText(LocaleController.getString("NoResult", org.welnovel.messenger.web.R.string.NoResult));
            }
        } else {
            if (mediaType == MediaDataController2.TYPE_FILE || mediaType == MediaDataController2.TYPE_MUSIC) {
                if (mediaType == MediaDataController2.TYPE_FILE) {
                    emptyView.setText(LocaleController.getString("NoFilesYet", org.welnovel.messenger.web.R.string.NoFilesYet));
                    listView.setAdapter(documentsAdapter);
                    documentsAdapter.update();
                } else if (mediaType == MediaDataController2.TYPE_MUSIC) {
                    emptyView.setText(LocaleController.getString("NoMusicYet", org.welnovel.messenger.web.R.string.NoMusicYet));
                    listView.setAdapter(musicAdapter);
                    musicAdapter.update();
                }

                searchView.setVisibility(View.VISIBLE);
                // The first page of 50 is requested only when nothing is loading, the history is
                // not at its end and nothing is loaded yet.
                if (!mediaDataByType[mediaType].loading && !mediaDataByType[mediaType].endReached[0] && mediaDataByType[mediaType].messages.isEmpty()) {
                    mediaDataByType[mediaType].loading = true;
                    getMediaDataController().loadMedia(dialogId, 50, 0, mediaType, true, classGuid);
                }

                // The full-screen spinner shows only while a load runs and nothing is on screen
                // yet.
                if (mediaDataByType[mediaType].loading && mediaDataByType[mediaType].messages.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                listView.setPadding(0, 0, 0, AndroidUtilities.dp(4));
            } else if (mediaType == MediaDataController2.TYPE_LINK) {
                emptyView.setText(LocaleController.getString("NoLinksYet", org.welnovel.messenger.web.R.string.NoLinksYet));
                listView.setAdapter(linksAdapter);
                linksAdapter.update();
                searchView.setVisibility(View.VISIBLE);

                if (!mediaDataByType[mediaType].loading && !mediaDataByType[mediaType].endReached[0] && mediaDataByType[mediaType].messages.isEmpty()) {
                    mediaDataByType[mediaType].loading = true;
                    getMediaDataController().loadMedia(dialogId, 50, 0, mediaType, true, classGuid);
                }

                if (mediaDataByType[mediaType].loading && mediaDataByType[mediaType].messages.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                listView.setPadding(0, 0, 0, AndroidUtilities.dp(4));
            } else if (mediaType == MediaDataController2.TYPE_PHOTO) {
                emptyView.setText(LocaleController.getString("NoPhotosYet", org.welnovel.messenger.web.R.string.NoPhotosYet));
                listView.setAdapter(photoAdapter);
                photoAdapter.update();
                searchView.setVisibility(View.GONE);
                if (mediaDataByType[mediaType].loading && mediaDataByType[mediaType].messages.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                listView.setPadding(0, 0, 0, AndroidUtilities.dp(4));
            } else if (mediaType == MediaDataController2.TYPE_VIDEO) {
                emptyView.setText(LocaleController.getString("NoVideoYet", org.welnovel.messenger.web.R.string.NoVideoYet));
                listView.setAdapter(videoAdapter);
                videoAdapter.update();
                searchView.setVisibility(View.GONE);

                if (!mediaDataByType[mediaType].loading && !mediaDataByType[mediaType].endReached[0] && mediaDataByType[mediaType].messages.isEmpty()) {
                    mediaDataByType[mediaType].loading = true;
                    getMediaDataController().loadMedia(dialogId, 50, 0, mediaType, true, classGuid);
                }

                if (mediaDataByType[mediaType].loading && mediaDataByType[mediaType].messages.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                listView.setPadding(0, 0, 0, AndroidUtilities.dp(4));
            }
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (requestCode == 500) {
            FileShareHelper.INSTANCE.clearTempDir();
        }
    }

    @Override
    public boolean onBackPressed() {
        loadingView.setVisibility(View.GONE);
        if (searching) {
            clearSearch();
            return false;
        }
        if (!fromMenu && selectMode) {
            cancelSelection();
            // Pending downloads are dropped, so files that finish later no longer trigger sharing.
            pendingDownloads.clear();
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.chatFragmentEvent);
        getNotificationCenter().addObserver(this, NotificationCenter.fileDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.fileDidFail);
        getNotificationCenter().addObserver(this, NotificationCenter.newMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.messageIdChanged);

        Bundle args = getArguments();
        dialogId = args.getLong("dialog_id", 0);
        isPrivateChat = args.getBoolean("isPrivateChat", false);
        fromMenu = args.getBoolean("fromMenu", false);

        for (int a = 0; a < mediaDataByType.length; a++) {
            mediaDataByType[a] = new SharedMediaData(dialogId);
            // The first-page offset is Integer.MIN_VALUE for encrypted dialogs (low part 0) and
            // Integer.MAX_VALUE otherwise.
            mediaDataByType[a].offsets[0] = ((int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE);

            // With a migrated chat and chat info known, the migrated side starts from the chat's
            // migrated_from_max_id and is marked not finished.
            if (migratedDialogId != 0 && chatInfo != null) {
                mediaDataByType[a].offsets[1] = chatInfo.migrated_from_max_id;
                mediaDataByType[a].endReached[1] = false;
            }
        }
        // The default media type starts as loading, so its list shows the spinner until the first
        // load result arrives.
        mediaDataByType[mediaType].loading = true;

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatFragmentEvent);
        getNotificationCenter().removeObserver(this, NotificationCenter.fileDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.fileDidFail);
        getNotificationCenter().removeObserver(this, NotificationCenter.newMessages);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageIdChanged);
    }

    /**
     * Closes the screen, gathers every page's list from messagesByPage, clears both selection maps
     * and passes the gathered list to the delegate if one is set.
     */
    public void notifyDelegateSelection() {
        finishFragment();
        ArrayList<MessageObject> messages = new ArrayList<>();
        for (Integer page : messagesByPage.keySet()) {
            messages.addAll(messagesByPage.get(page));
        }
        for (int a = 1; a >= 0; a--) {
            selectedMessages[a].clear();
        }
        if (selectionDelegate != null) {
            selectionDelegate.onSelectionChanged(messages);
        }
    }

    @Override
    public View createView(Context context) {
        // The orientation is read first, so the tab mode set during setupTabLayout matches the
        // screen.
        updateOrientation();
        fragmentContext = context;
        actionBar.setBackButtonDrawable(new BackDrawable());

        if (fromMenu) {
            actionBar.setTitle(LocaleController.getString("MyCloudDisk", org.welnovel.messenger.web.R.string.MyCloudDisk));
        } else {
            actionBar.setTitle(LocaleController.getString("SharedMedia", org.welnovel.messenger.web.R.string.SharedMedia));
        }
        actionBar.setAllowOverlayTitle(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Back (-1) clears the selection and leaves normal select mode through
                // updateSelectState; otherwise, and always in cloud-disk mode, it closes the
                // screen.
                if (id == -1) {
                    if (!fromMenu && selectMode) {
                        for (int a = 1; a >= 0; a--) {
                            selectedMessages[a].clear();
                        }
                        updateSelectState();
                    } else {
                        finishFragment();
                    }
                } else if (id == 1) {
                    // Item 1 is the Select/Cancel text. It clears the selection, flips select mode
                    // (in cloud-disk mode it only relabels), updates the count and redraws the
                    // current page.
                    for (int a = 1; a >= 0; a--) {
                        selectedMessages[a].clear();
                    }
                    updateSelectState();
                    updateSelectedCount();
                    ((ScrollablePage) pageViews.get(currentPage)).setSelectMode(selectMode);
                    if (((ScrollablePage) pageViews.get(currentPage)).getRecyclerView() != null) {
                        RecyclerView.Adapter a = ((ScrollablePage) pageViews.get(currentPage)).getRecyclerView().getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        selectionViews.clear();
        // In cloud-disk mode the text starts empty and updateSelectState later shows Cancel once
        // something is selected.
        selectTextView = (TextView) actionBar.createMenu().addTextItem(1, fromMenu ? "" : LocaleController.getString("Select", org.welnovel.messenger.web.R.string.Select));
        selectTextView.setTextColor(Theme.getColor("key_global_light_color"));
        documentsAdapter = new DocumentMusicAdapter(context, MediaDataController2.TYPE_FILE);
        musicAdapter = new DocumentMusicAdapter(context, MediaDataController2.TYPE_MUSIC);
        linksAdapter = new LinkAdapter(context);
        photoAdapter = new PhotoVideoAdapter(context, MediaDataController2.TYPE_PHOTO);
        videoAdapter = new PhotoVideoAdapter(context, MediaDataController2.TYPE_VIDEO);
        audioAdapter = new AudioAdapter(context, MediaDataController2.TYPE_AUDIO);

        // The numbers match the checks inside SearchAdapter: 1 for files, 4 for music, 3 for
        // links.
        documentsSearchAdapter = new SearchAdapter(context, 1);
        musicSearchAdapter = new SearchAdapter(context, 4);
        linksSearchAdapter = new SearchAdapter(context, 3);

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        int position;
        int top;
        RecyclerView.ViewHolder holder;
        if (layoutManager != null && (position = layoutManager.findFirstVisibleItemPosition()) != layoutManager.getItemCount() - 1
                && (holder = listView.findViewHolderForAdapterPosition(position)) != null) {
            top = holder.itemView.getTop();
        } else {
            top = 0;
            position = -1;
        }

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout1);
        mediaTypeTabs = new MediaTypeTabs(context);

        View bottomView = LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.layout_groupinfo_bottom, linearLayout1, false);
        viewPager = bottomView.findViewById(org.welnovel.messenger.web.R.id.group_viewpager);

        tabLayout = bottomView.findViewById(org.welnovel.messenger.web.R.id.group_tablayout);

        // The pager block gets weight 1 with zero height, so it takes all height the search bar
        // and bottom bar leave.
        linearLayout1.addView(bottomView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0F));

        searchView = new SearchView(context);
        // the search bar over a page that can be searched (files, music, links): a tap opens the
        // search, whose text the page shown searches
        searchView.setHint(LocaleController.getString("Search", org.welnovel.messenger.web.R.string.Search));
        // Tapping the bar opens the search; the typed text then goes to the page shown through
        // onQueryChanged.
        searchView.setOnClickListener(v -> openSearch());
        searchView.setCallback(new SearchView.SearchListener() {
            @Override
            public void onSearchShown() {
                ((ScrollablePage) getCurrentPageView()).onPageShow();
            }

            @Override
            public void onQueryChanged(String keyword) {
                // An empty keyword counts as no search, so the browsing list and scroll loading
                // return.
                searchWas = !TextUtils.isEmpty(keyword);
                ((ScrollablePage) getCurrentPageView()).onSearch(keyword);
            }
        });
        // the first page (videos) is not searched; a tab's page sets it again
        searchView.setVisibility(View.GONE);
        // Inserted at index 0, the search bar sits above the pager, 48 dp high.
        linearLayout1.addView(searchView, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        mediaListView = new RecyclerView(context) {
            @Override
            public void setAdapter(@Nullable Adapter adapter) {
                super.setAdapter(adapter);
            }
        };
        mediaListView.setClipToPadding(false);
        mediaListView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        mediaListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // State 1 is dragging; dragging the results of a live search hides the keyboard.
                if (newState == 1) {
                    if (searching && searchWas) {
                        AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                    }
                }

                // When a scroll comes to rest, a fast-scroll adapter refreshes the first visible
                // section.
                if (scrolling && newState == RecyclerView.SCROLL_STATE_IDLE && mediaListView.getAdapter() instanceof FastScrollAdapter) {
                    ((FastScrollAdapter) mediaListView.getAdapter()).refreshFirstSection();
                }
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (searching && searchWas) {
                    return;
                }
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Visible rows are last minus first plus one; for example, first 10 and last 14
                // give 5, and no visible rows give 0.
                int visibleItemCount = firstVisibleItem == -1 ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                int totalItemCount = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
                // More is loaded once the view reaches the last two rows. For example, with 20
                // rows, first 14 and 5 visible, 19 > 18 triggers a load of 50, from the current
                // history until its end, then from the migrated one.
                if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount > totalItemCount - 2 && !mediaDataByType[mediaType].loading) {
                    if (!mediaDataByType[mediaType].endReached[0]) {
                        mediaDataByType[mediaType].loading = true;
                        getMediaDataController().loadMedia(dialogId, 50, mediaDataByType[mediaType].offsets[0], mediaType, true, classGuid);
                    } else if (migratedDialogId != 0 && !mediaDataByType[mediaType].endReached[1]) {
                        mediaDataByType[mediaType].loading = true;
                        getMediaDataController().loadMedia(migratedDialogId, 50, mediaDataByType[mediaType].offsets[1], mediaType, true, classGuid);
                    }
                }

                if (mediaListView.getAdapter() instanceof FastScrollAdapter) {
                    FastScrollAdapter adapter = (FastScrollAdapter) mediaListView.getAdapter();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    adapter.getSectionForPosition(firstVisibleItemPosition);
                    adapter.getSectionForPosition(lastVisibleItemPosition);
                }
            }
        });

        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, top);
        }

        emptyView = new EmptyView(context);
        loadingView = new LoadingView(context, 1);

        // Type 1 builds the send bar of cloud-disk mode, and type 0 the open, share and delete
        // bar.
        bottomBar = new BottomSelectionBar(context, fromMenu ? 1 : 0);
        if (!fromMenu) {
            // Delete shows for users and encrypted dialogs (low part >= 0) and for chats the
            // account belongs to.
            bottomBar.deleteButton.setVisibility(((int) dialogId >= 0 || ChatObject.isChatMember(getCurrentChat())) ? View.VISIBLE : View.GONE);
        }
        selectedCount = 0;
        // Bar taps arrive with positions 0 to 3 and go to onBottomBarClick.
        bottomBar.setOnItemClickListener((parent, view, position1, id) -> onBottomBarClick(parent, view, position1, id));
        bottomBar.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        linearLayout1.addView(bottomBar);
        bottomBar.setVisibility(View.VISIBLE);

        setupTabLayout(context);

        if (!AndroidUtilities.isTablet()) {
            fragmentContextView = new FragmentContextView(context, this, false);
            frameLayout.addView(fragmentContextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 39, Gravity.TOP | Gravity.START, 0, -36, 0, 0));
        }

        // Cloud-disk mode starts in select mode; updateSelectState there only sets the label, and
        // updateSelectedCount sizes the bar.
        if (fromMenu) {
            selectMode = true;
            updateSelectState();
            updateSelectedCount();
        }

        // In select mode the bar shows at once without animation, and the current page gets the
        // mode and the two shared selection maps.
        if (selectMode) {
            selectTextView.setText(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel));
            bottomBar.showBar(false);
            ((ScrollablePage) pageViews.get(currentPage)).setSelectMode(selectMode);
            ((ScrollablePage) pageViews.get(currentPage)).setSelectedMessages(selectedMessages[0], selectedMessages[1]);
            if (((ScrollablePage) pageViews.get(currentPage)).getRecyclerView() != null) {
                RecyclerView.Adapter a = ((ScrollablePage) pageViews.get(currentPage)).getRecyclerView().getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        } else {
            selectTextView.setText(LocaleController.getString("Select", org.welnovel.messenger.web.R.string.Select));
            bottomBar.hideBar(false);
        }
        return fragmentView;
    }

    /**
     * Open, share and delete (0 to 2) are handled by the current page, and send (3) hands the
     * selection to the delegate. Other positions and non-page views do nothing.
     */
    private void onBottomBarClick(AdapterView parent, View view, int position, long id) {
        ViewGroup page = getCurrentPageView();
        if (!(page instanceof ScrollablePage)) {
            return;
        }
        ScrollablePage pageView = (ScrollablePage) page;
        switch (position) {
            case 0: {
                pageView.onOpenClick();
                break;
            }
            case 1: {
                pageView.onShareClick();
                break;
            }
            case 2: {
                pageView.onDeleteClick(null);
                break;
            }
            case 3: {
                notifyDelegateSelection();
                break;
            }
        }
    }

    /**
     * Styles the tab strip, builds the six pages in tab order, attaches them to the pager and
     * keeps pages in step with tab changes.
     */
    public void setupTabLayout(Context context) {
        GradientDrawable selectedTabDrawable = new GradientDrawable();
        // GradientDrawable radii come in pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the indicator's top corners are rounded by 3 dp.
        selectedTabDrawable.setCornerRadii(new float[]{
                AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3),
                0, 0, 0, 0});
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, org.welnovel.messenger.web.R.color.color007ee5));
        tabLayout.setSelectedTabIndicator(selectedTabDrawable);
        tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
        tabLayout.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

        tabLayout.setTabTextColors(Theme.getColor("key_group_tab_textNormal"), Theme.getColor("key_group_tab_textSelected"));

        // Every page gets the same dialog id, class guid and cloud-disk flag.
        Bundle args = new Bundle();
        args.putLong("dialog_id", dialogId);
        args.putInt("classGuid", classGuid);
        if (fromMenu) args.putBoolean("fromMenu", true);

        {
            // Page order must match the labels in setupTabs: video, photo, file, music, audio,
            // link.
            pageViews.clear();
            ScrollablePage videoUserPage = new ScrollablePage(context, args, MediaDataController2.TYPE_VIDEO, this);
            ScrollablePage photoUserPage = new ScrollablePage(context, args, MediaDataController2.TYPE_PHOTO, this);
            ScrollablePage docUserPage = new ScrollablePage(context, args, MediaDataController2.TYPE_FILE, this);
            ScrollablePage musicUserPage = new ScrollablePage(context, args, MediaDataController2.TYPE_MUSIC, this);
            ScrollablePage audioUserPage = new ScrollablePage(context, args, MediaDataController2.TYPE_AUDIO, this);
            ScrollablePage urlUserPage = new ScrollablePage(context, args, MediaDataController2.TYPE_LINK, this);
            pageViews.add(videoUserPage);
            pageViews.add(photoUserPage);
            pageViews.add(docUserPage);
            pageViews.add(musicUserPage);
            pageViews.add(audioUserPage);
            pageViews.add(urlUserPage);
        }

        // Every page runs onCreate once here; a tab selection runs it again for that page.
        for (int a = 0; a < pageViews.size(); a++) {
            ((ScrollablePage) pageViews.get(a)).onCreate();
        }

        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        // Linking the tabs to the pager first, then letting setupTabs replace the tabs with six
        // labeled ones, gives the final strip.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();
        tabLayout.setTabIndicatorFullWidth(false);

        // updateTabMode also selects the tab at currentPage, which is 0 on a first build.
        updateTabMode();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Records whether the first tab is chosen, stores the page index, reruns the
                // page's onCreate and shows the search bar only if that page is searching.
                setFirstTabSelected(tab.getPosition());
                currentPage = tab.getPosition();
                ViewGroup page = getCurrentPageView();
                if (page instanceof ScrollablePage) {
                    ((ScrollablePage) page).onCreate();
                    searchView.setVisibility(((ScrollablePage) page).isSearching() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // a search of the page left ends with it
                if (searching) {
                    clearSearch();
                }
                ViewGroup page = pageViews.get(tab.getPosition());
                if (page instanceof ScrollablePage) {
                    ScrollablePage scrollablePage = (ScrollablePage) page;
                    // Outside cloud-disk mode the page leaving view is paused first; in both modes
                    // it is then destroyed, and onCreate rebuilds it when selected again.
                    if (!fromMenu) {
                        scrollablePage.onPause();
                    }
                    scrollablePage.onDestroy();
                }
                if (tab.getCustomView() instanceof TextView) {
                    ((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Only the first tab's custom text view is colored as selected at start; tabs without a
        // custom view keep the strip's colors.
        if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() instanceof TextView) {
            ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
        }
    }

    public void setDelegate(SelectionDelegate delegate) {
        selectionDelegate = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        scrolling = true;
        updateOrientation();
        updateTabMode();
        ((ScrollablePage) pageViews.get(currentPage)).setSelectMode(selectMode);
        if (((ScrollablePage) pageViews.get(currentPage)).getRecyclerView() != null) {
            RecyclerView.Adapter adapter = ((ScrollablePage) pageViews.get(currentPage)).getRecyclerView().getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the older chat whose history follows this one; the scroll loader reads it whenever the
     * current history reaches its end.
     */
    public void setMigratedDialogId(long did) {
        migratedDialogId = did;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.mediaDidLoad) {
            long uid = (Long) args[0];
            int guid = (Integer) args[3];
            // Only media loads requested with this fragment's class guid are handled; others
            // belong to other screens.
            if (guid == classGuid) {
                int type = (Integer) args[4];
                // Only TYPE_AUDIO results are merged in this branch.
                if (type == MediaDataController2.TYPE_AUDIO) {
                    SharedMediaData data = mediaDataByType[type];
                    data.loading = false;
                    data.totalCount = (Integer) args[1];
                    ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                    boolean enc = (int) dialogId == 0;
                    // Results for dialogId land on side 0 and all others on the migrated side 1.
                    int loadIndex = uid == dialogId ? 0 : 1;
                    for (int a = 0; a < arr.size(); a++) {
                        MessageObject message = arr.get(a);
                        mediaDataByType[type].addMessage(message, false, enc);
                    }
                    mediaDataByType[type].endReached[loadIndex] = (Boolean) args[5];
                    // When the current history ends and a migrated chat exists, the migrated
                    // history is requested at once from its own offset.
                    if (loadIndex == 0 && mediaDataByType[type].endReached[loadIndex] && migratedDialogId != 0) {
                        mediaDataByType[type].loading = true;
                        getMediaDataController().loadMedia(migratedDialogId, 50, mediaDataByType[type].offsets[1], type, true, classGuid);
                    }
                    // The spinner hides only when no further load was started.
                    if (!mediaDataByType[type].loading && loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    scrolling = true;
                }
            }
        } else if (id == NotificationCenter.chatInfoUpdated) {
            TLRPC.Chat currentChat = null;
            if ((int) dialogId < 0) {
                currentChat = getMessagesController().getChat(-(int) dialogId);
            }
            // args[0] holds the deleted message ids and args[1] the channel id they belong to, 0
            // for non-channel chats.
            int channelId = (Integer) args[1];
            int loadIndex;
            if (ChatObject.isChannel(currentChat)) {
                // In a channel with migrated history, channel id 0 refers to the old group, so its
                // ids are removed from side 1.
                if (channelId == 0 && migratedDialogId != 0) {
                    loadIndex = 1;
                } else if (channelId != currentChat.id) {
                    return;
                } else {
                    loadIndex = 0;
                }
            } else {
                if (channelId != 0) {
                    return;
                }
                loadIndex = 0;
            }
            boolean changed = false;
            ArrayList<Integer> mids = (ArrayList<Integer>) args[0];
            // Each id is removed from every media type, since one message belongs to just one of
            // them.
            for (Integer messageId : mids) {
                for (int a = 0; a < mediaDataByType.length; a++) {
                    if (mediaDataByType[a].removeMessage(messageId, loadIndex)) {
                        changed = true;
                    }
                }
            }

            if (changed) {
                scrolling = true;
                RecyclerView.Adapter adapter = listView.getAdapter();
                if (adapter instanceof DocumentMusicAdapter)
                    ((DocumentMusicAdapter) adapter).update();
                else if (adapter instanceof PhotoVideoAdapter)
                    ((PhotoVideoAdapter) adapter).update();
                else if (adapter instanceof LinkAdapter)
                    ((LinkAdapter) adapter).update();
            }
        } else if (id == NotificationCenter.newMessages) {
            long did = (Long) args[0];
            if (did != dialogId) {
                return;
            }
            ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
            boolean enc = (int) dialogId == 0;
            boolean added = false;
            for (int a = 0; a < arr.size(); a++) {
                MessageObject message = arr.get(a);
                // Messages without media and restricted messages never enter a media list.
                if (message.messageOwner.media == null || message.isRestricted()) {
                    continue;
                }
                int type = MediaDataController2.getMediaType(message.messageOwner);
                // A message of unknown media type is skipped; the ones that follow it still count.
                if (type == -1) {
                    continue;
                }

                // addMessage reports whether the message was actually added; only then is the list
                // redrawn.
                if (mediaDataByType[type].addMessage(message, true, enc)) {
                    added = true;
                }
            }
            if (added && listView != null) {
                scrolling = true;
                RecyclerView.Adapter adapter = listView.getAdapter();
                if (adapter instanceof DocumentMusicAdapter)
                    ((DocumentMusicAdapter) adapter).update();
                else if (adapter instanceof PhotoVideoAdapter)
                    ((PhotoVideoAdapter) adapter).update();
                else if (adapter instanceof LinkAdapter)
                    ((LinkAdapter) adapter).update();
            }
        } else if (id == NotificationCenter.messageIdChanged) {
            // Every media type swaps the old message id for the new one, so selection and lookups
            // by id keep working.
            Integer oldIdObject = (Integer) args[0];
            Integer newIdObject = (Integer) args[1];
            for (SharedMediaData data : mediaDataByType) {
                data.replaceMessageId(oldIdObject, newIdObject);
            }
        } else if (id == NotificationCenter.fileDidLoad || id == NotificationCenter.fileDidFail) {
            // Success and failure both count as done, so a failed file does not block sharing of
            // the rest.
            if (pendingDownloads.size() > 0 && args != null && args.length > 0 && pendingDownloads.keySet().contains(args[0])) {
                pendingDownloads.remove(args[0]);
                if (pendingDownloads.isEmpty()) {
                    openSelectedMessages();
                } else {
                    // Downloads run one at a time; the next pending entry starts when the previous
                    // finishes.
                    getFileLoader().startDownload(pendingDownloads.values().iterator().next().messageOwner);
                }
            }
        } else if (id == NotificationCenter.chatFragmentEvent) {
            // Opening a chat through this event removes this fragment from the stack.
            removeSelfFromStack();
        }
    }

    /**
     * Rebuilds the given list in place from both maps, migrated side first with ids ascending,
     * leaving out non-positive ids. It stores that same list object as the page's selection.
     */
    private void fillPageMessages(int type, ArrayList<MessageObject> messages) {
        messages.clear();
        for (int a = 1; a >= 0; a--) {
            if (selectedMessages[a].size() <= 0) {
                continue;
            }
            ArrayList<Integer> ids = new ArrayList<>(selectedMessages[a].keySet());
            Collections.sort(ids);
            for (Integer id : ids) {
                if (id > 0) {
                    messages.add(selectedMessages[a].get(id));
                }
            }
        }
        messagesByPage.put(type, messages);
    }

    /**
     * A migrated chat gives the negative of its chat id as the migrated dialog id; for example,
     * 123 becomes -123.
     */
    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        this.chatInfo = chatInfo;
        if (chatInfo != null && chatInfo.migrated_from_chat_id != 0) {
            migratedDialogId = -chatInfo.migrated_from_chat_id;
        }
    }

    /**
     * Wide screens get fixed tabs filling the width, others scrolling tabs. The tab at currentPage
     * is then selected again.
     */
    public void updateTabMode() {
        if (tabLayout != null) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(wideScreen ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            tabLayout.getTabAt(currentPage).select();
        }
    }

    /**
     * In cloud-disk mode it only labels the action text: Cancel when something is selected, empty
     * otherwise. In normal mode it flips select mode, swaps the label, slides the bar and redraws
     * the current page.
     */
    private void updateSelectState() {
        if (fromMenu) {
            selectTextView.setText(getSelectedCount() <= 0 ? "" : LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel));
        } else {
            if (selectMode) {
                selectTextView.setText(LocaleController.getString("Select", org.welnovel.messenger.web.R.string.Select));
                bottomBar.hideBar(true);
                selectMode = false;
            } else {
                selectTextView.setText(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel));
                bottomBar.showBar(true);
                selectMode = true;
            }
            ((ScrollablePage) pageViews.get(currentPage)).setSelectMode(selectMode);
            if (((ScrollablePage) pageViews.get(currentPage)).getRecyclerView() != null) {
                RecyclerView.Adapter a = ((ScrollablePage) pageViews.get(currentPage)).getRecyclerView().getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the page's title, description, URL and embed size in the preview dialog.
     */
    private void openWebPage(TLRPC.WebPage webPage) {
        WebPagePreview.show(getParentActivity(), webPage.site_name, webPage.description, webPage.url, webPage.embed_url, webPage.embed_width, webPage.embed_height);
    }

    /**
     * Receiver of the cloud-disk result. The default callback does nothing, so callers subclass it
     * and pass it to setDelegate.
     */
    public static class SelectionDelegate {
        void onSelectionChanged(ArrayList<MessageObject> messages) {
        }
    }

    /**
     * Type 3 messages get the "no player installed" text; others name the document's mime type in
     * the "no app" text.
     */
    private void showNoAppDialog(MessageObject message) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
        builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), null);

        if (message.type == 3) {
            builder.setMessage(LocaleController.getString("NoPlayerInstalled", org.welnovel.messenger.web.R.string.NoPlayerInstalled));
        } else {
            builder.setMessage(LocaleController.formatString("NoHandleAppInstalled", org.welnovel.messenger.web.R.string.NoHandleAppInstalled, message.getDocument().mime_type));
        }
        showDialog(builder.create());
    }

    /**
     * Same as cancelSelection but without redrawing the current page.
     */
    public void resetSelection() {
        for (int a = 0; a < selectedMessages.length; a++) {
            selectedMessages[a].clear();
        }
        if (selectMode) {
            selectTextView.setText(fromMenu ? "" : LocaleController.getString("Select", org.welnovel.messenger.web.R.string.Select));
            bottomBar.hideBar(true);
            selectMode = false;
        }
    }

    /**
     * Returns the total last computed by updateSelectedCount, which only cloud-disk mode updates.
     */
    public int getSelectionCount() {
        return selectionCount;
    }

    /**
     * Leaves select mode and hides the bar without clearing the selected messages.
     */
    public void resetSelectButton() {
        selectTextView.setText(LocaleController.getString("Select", org.welnovel.messenger.web.R.string.Select));
        bottomBar.hideBar(true);
        selectMode = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateOrientation();
        updateTabMode();
    }

    /**
     * Replaces all tabs with six labeled ones in the same order as pageViews.
     */
    private void setupTabs() {
        tabLayout.removeAllTabs();
        for (int i = 0; i < 6; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        tabLayout.getTabAt(0).setText(LocaleController.getString("MediaVideo", org.welnovel.messenger.web.R.string.MediaVideo));
        tabLayout.getTabAt(1).setText(LocaleController.getString("MediaPhoto", org.welnovel.messenger.web.R.string.MediaPhoto));
        tabLayout.getTabAt(2).setText(LocaleController.getString("MediaDocument", org.welnovel.messenger.web.R.string.MediaDocument));
        tabLayout.getTabAt(3).setText(LocaleController.getString("MediaMusic", org.welnovel.messenger.web.R.string.MediaMusic));
        tabLayout.getTabAt(4).setText(LocaleController.getString("MediaAudio", org.welnovel.messenger.web.R.string.MediaAudio));
        tabLayout.getTabAt(5).setText(LocaleController.getString("MediaLink", org.welnovel.messenger.web.R.string.MediaLink));
    }

    /**
     * Records whether the first tab, which holds videos, is now selected.
     */
    private void setFirstTabSelected(int position) {
        isLandscape = position == 0;
    }

    /**
     * Returns the page under the selected tab, or null when there is no tab layout or the tab
     * index is past the last page.
     */
    private ViewGroup getCurrentPageView() {
        if (tabLayout == null || tabLayout.getSelectedTabPosition() > pageViews.size() - 1) {
            return null;
        }
        return pageViews.get(tabLayout.getSelectedTabPosition());
    }

    private void resetState() {
    }

    /**
     * Gathers every selected message from both sides. It returns when nothing is selected,
     * otherwise it shares links or opens files.
     */
    private void openSelectedMessages() {
        ArrayList<MessageObject> messageObjects = new ArrayList<>();

        for (HashMap<Integer, MessageObject> entry : selectedMessages) {
            for (Integer integer : entry.keySet()) {
                messageObjects.add(entry.get(integer));
            }
        }
        if (messageObjects.size() == 0) {
            return;
        }
        // links are shared as plain text, everything else as files
        if (mediaType == MediaDataController2.TYPE_LINK) {
            loadingView.setVisibility(View.VISIBLE);
            shareMessages(getParentActivity(), messageObjects);
        } else {
            openFiles(getParentActivity(), messageObjects);
        }
    }

    /**
     * Joins the messages' texts one per line into a single ACTION_SEND text intent and shows a
     * chooser. It then hides the spinner.
     */
    public void shareMessages(Activity ctx, ArrayList<MessageObject> messageObjects) {
        if (messageObjects == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (MessageObject mo : messageObjects) {
            if (mo != null &&
                    mo.messageText != null) {
                sb.append(mo.messageText + "\n");
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when ctx is not the current task's
        // activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(Intent.createChooser(shareIntent, LocaleController.getString("ShareFile", org.welnovel.messenger.web.R.string.ShareFile)));
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Resolves each message's file from its attach path or cache path and queues any not yet on
     * disk. With nothing queued it shares right away; otherwise the first download starts and the
     * fileDidLoad handler continues the chain.
     */
    public void openFiles(Activity ctx, List<MessageObject> messageObjects) {
        if (messageObjects == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        for (int i = 0; i < messageObjects.size(); i++) {
            MessageObject msg = messageObjects.get(i);
            File cacheFile = null;
            if (!TextUtils.isEmpty(msg.messageOwner.attachPath)) {
                cacheFile = new File(msg.messageOwner.attachPath);
            }
            if (cacheFile == null || !cacheFile.exists()) {
                cacheFile = FileLoader.getPathToMessage(msg.messageOwner);
            }

            // files that are not on disk yet are downloaded before sharing
            if (cacheFile != null && !cacheFile.exists()) {
                // Entries are keyed by file name, so two messages whose cache files share a name
                // keep one entry, the later message.
                String name = cacheFile.getName();
                pendingDownloads.put(name, msg);
            }
        }

        if (pendingDownloads.isEmpty()) {
            // The share helper calls back when done, and the spinner is hidden on the UI thread.
            FileShareHelper.INSTANCE.shareMessages(ctx, messageObjects, (Object[] objects) -> hideLoadingDelayed(objects));
        } else {
            getFileLoader().startDownload(pendingDownloads.values().iterator().next().messageOwner);
        }
    }

    /**
     * Turns select mode on, labels the action text Cancel and slides the bar in, without touching
     * the page views.
     */
    public void enableSelectMode() {
        selectTextView.setText(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel));
        bottomBar.showBar(true);
        selectMode = true;
    }

    /**
     * Opens the dialog's chat scrolled to this message, building the chat arguments from the two
     * halves of dialogId.
     */
    public void openMessageInChat(MessageObject message) {
        Bundle args = new Bundle();

        int lower_id = (int) dialogId;
        int high_id = (int) (dialogId >> 32);
        if (lower_id != 0) {
            // A high part of 1 passes the low part as chat_id unchanged; otherwise a positive low
            // part is a user and a negative one a chat.
            if (high_id == 1) {
                args.putInt("chat_id", lower_id);
            } else {
                if (lower_id > 0) {
                    args.putInt("user_id", lower_id);
                } else if (lower_id < 0) {
                    TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-lower_id);
                    if (chat != null && chat.migrated_to != null) {
                        args.putInt("migrated_to", lower_id);
                        // A chat that moved to a channel opens the channel. For example, chat -50
                        // moved to channel 70 gives migrated_to -50 and chat_id 70.
                        lower_id = -chat.migrated_to.channel_id;
                    }
                    args.putInt("chat_id", -lower_id);
                }
            }
        } else {
            args.putInt("enc_id", high_id);
        }

        args.putInt("message_id", message.getId());
        presentFragment(Emulator.newFragment(NotificationCenter.getInstance(currentAccount), NotificationCenter.chatFragmentEvent, new Object[0], args), false, false);
    }

    /**
     * In cloud-disk mode it totals the per-page selection lists, shows the count and slides the
     * bar in or out. For example, lists of 2 and 1 show 3.
     */
    public void updateSelectedCount() {
        if (fromMenu) {
            selectionCount = 0;
            for (Integer page : messagesByPage.keySet()) {
                ArrayList<MessageObject> list = messagesByPage.get(page);
                selectionCount = list.size() + selectionCount;
            }
            bottomBar.setCount(selectionCount);
            int count = selectionCount;
            if (count <= 0 && bottomBar.isShowing) {
                bottomBar.hideBar(true);
                return;
            }
            if (count > 0 && !bottomBar.isShowing) {
                bottomBar.showBar(true);
            }
        }
    }

    /**
     * Replaces the selection maps with the caller's own maps, so both share them, then copies
     * their contents into the current page's list.
     */
    public void setSelectedMessages(HashMap<Integer, MessageObject> currentDialogMessages, HashMap<Integer, MessageObject> migratedDialogMessages) {
        selectedMessages[0] = currentDialogMessages;
        selectedMessages[1] = migratedDialogMessages;
        int page = currentPage;
        if (page == 0) {
            fillPageMessages(page, videoMessages);
        } else if (page == 1) {
            fillPageMessages(page, photoMessages);
        } else if (page == 2) {
            fillPageMessages(page, documentMessages);
        } else if (page == 3) {
            fillPageMessages(page, musicMessages);
        } else if (page == 4) {
            fillPageMessages(page, audioMessages);
        } else if (page == 5) {
            fillPageMessages(page, linkMessages);
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        ThemeDescription.ThemeDescriptionDelegate cellDelegate = new ThemeDescription.ThemeDescriptionDelegate() {
            @Override
            public void didSetColor(String operation, int color) {
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof MediaGridLayout) {
                        ((MediaGridLayout) child).updateCheckBoxColor();
                    }
                }
            }
        };
        // The array holds exactly the 41 entries filled below, indices 0 to 40.
        ThemeDescription[] descriptions = new ThemeDescription[41];
        descriptions[0] = new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                "windowBackgroundWhite");
        descriptions[1] = new ThemeDescription(emptyView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                "windowBackgroundGray");
        descriptions[2] = new ThemeDescription(loadingView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                "windowBackgroundGray");
        descriptions[3] = new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                "actionBarDefault");
        descriptions[4] = new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null,
                "actionBarDefault");
        descriptions[5] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null,
                "actionBarDefaultIcon");
        descriptions[6] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null,
                "actionBarDefaultTitle");
        descriptions[7] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null,
                "actionBarDefaultSelector");
        descriptions[8] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SUBMENUBACKGROUND, null, null, null, null,
                "actionBarDefaultSubmenuBackground");
        descriptions[9] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SUBMENUITEM, null, null, null, null,
                "actionBarDefaultSubmenuItem");
        descriptions[10] = new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null,
                "listSelectorSDK21");
        descriptions[11] = new ThemeDescription(emptyView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null,
                "emptyListPlaceholder");
        descriptions[12] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_AM_ITEMSCOLOR, null, null, null, null,
                "actionBarActionModeDefaultIcon");
        descriptions[13] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_AM_BACKGROUND, null, null, null, null,
                "actionBarActionModeDefault");
        descriptions[14] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_AM_TOPBACKGROUND, null, null, null, null,
                "actionBarActionModeDefaultTop");
        descriptions[15] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_AM_SELECTORCOLOR, null, null, null, null,
                "actionBarActionModeDefaultSelector");
        descriptions[16] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SEARCH, null, null, null, null,
                "actionBarDefaultSearch");
        descriptions[17] = new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SEARCHPLACEHOLDER, null, null, null, null,
                "actionBarDefaultSearchPlaceholder");
        descriptions[18] = new ThemeDescription(listView, 0, new Class[]{HeaderCell.class},
                new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText2");
        descriptions[19] = new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR,
                new Class[]{HeaderCell.class}, null, null, null, "graySection");
        descriptions[20] = new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{SharedDocumentCell.class},
                new String[]{"nameTextView"}, null, null, null, "windowBackgroundWhiteBlackText");
        descriptions[21] = new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{SharedDocumentCell.class},
                new String[]{"dateTextView"}, null, null, null, "windowBackgroundWhiteGrayText3");
        descriptions[22] = new ThemeDescription(listView, ThemeDescription.FLAG_PROGRESSBAR, new Class[]{SharedDocumentCell.class},
                new String[]{"loadingView"}, null, null, null, "sharedMedia_startStopLoadIcon");
        descriptions[23] = new ThemeDescription(listView, ThemeDescription.FLAG_IMAGECOLOR, new Class[]{SharedDocumentCell.class},
                new String[]{"statusImageView"}, null, null, null, "sharedMedia_startStopLoadIcon");
        descriptions[24] = new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOX, new Class[]{SharedDocumentCell.class},
                new String[]{"checkBox"}, null, null, null, "checkbox");
        descriptions[25] = new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOXCHECK, new Class[]{SharedDocumentCell.class},
                new String[]{"checkBox"}, null, null, null, "checkboxCheck");
        descriptions[26] = new ThemeDescription(listView, ThemeDescription.FLAG_IMAGECOLOR, new Class[]{SharedDocumentCell.class},
                new String[]{"thumbImageView"}, null, null, null, "files_folderIcon");
        descriptions[27] = new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{SharedDocumentCell.class},
                new String[]{"extTextView"}, null, null, null, "files_iconText");
        descriptions[28] = new ThemeDescription(listView, 0, new Class[]{HeaderCell.class},
                new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText2");
        descriptions[29] = new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR,
                new Class[]{HeaderCell.class}, null, null, null, "graySection");
        descriptions[30] = new ThemeDescription(listView, 0, new Class[]{InviteCell.class}, new String[]{"progressBar"}, null,
                null, null, "progressCircle");
        descriptions[31] = new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{SectionCell.class}, null,
                null, null, "windowBackgroundWhite");
        descriptions[32] = new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{SectionCell.class},
                new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText");
        descriptions[33] = new ThemeDescription(listView, 0, new Class[]{SectionCell.class}, new String[]{"textView"}, null, null,
                null, "windowBackgroundWhiteBlackText");
        descriptions[34] = new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOX,
                new Class[]{MediaGridLayout.class}, null, null, cellDelegate, "checkbox");
        descriptions[35] = new ThemeDescription(listView, ThemeDescription.FLAG_CHECKBOXCHECK,
                new Class[]{MediaGridLayout.class}, null, null, cellDelegate, "checkboxCheck");
        descriptions[36] = new ThemeDescription(fragmentContextView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR,
                new Class[]{FragmentContextView.class}, new String[]{"frameLayout"}, null, null, null,
                "inappPlayerBackground");
        descriptions[37] = new ThemeDescription(fragmentContextView, 0, new Class[]{FragmentContextView.class},
                new String[]{"playButton"}, null, null, null, "inappPlayerPlayPause");
        descriptions[38] = new ThemeDescription(fragmentContextView, ThemeDescription.FLAG_TEXTCOLOR,
                new Class[]{FragmentContextView.class}, new String[]{"titleTextView"}, null, null, null,
                "inappPlayerTitle");
        descriptions[39] = new ThemeDescription(fragmentContextView, ThemeDescription.FLAG_TEXTCOLOR,
                new Class[]{FragmentContextView.class}, new String[]{"frameLayout"}, null, null, null,
                "inappPlayerPerformer");
        descriptions[40] = new ThemeDescription(fragmentContextView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR,
                new Class[]{FragmentContextView.class}, new String[]{"closeButton"}, null, null, null,
                "inappPlayerClose");
        return descriptions;
    }

    /**
     * True without a known chat or for its creator; otherwise only an admin with delete rights may
     * delete.
     */
    public boolean canDeleteMessages() {
        TLRPC.Chat chat = getCurrentChat();
        boolean canDelete = true;
        if (chat == null) {
            return true;
        }
        if (!chat.creator) {
            TLRPC.ChatAdminRights admin_rights = chat.admin_rights;
            if (admin_rights == null || !admin_rights.delete_messages) {
                canDelete = false;
            }
        }
        return canDelete;
    }

    /**
     * Segmented row of five text tabs inside a rounded border. Its height animates between 0 and
     * 45 dp to hide and show it.
     */
    private class MediaTypeTabs extends FrameLayout {
        private LinearLayout tabsContainer;
        private AdapterView.OnItemClickListener onItemClickListener;
        private ValueAnimator showAnimator;
        private ValueAnimator.AnimatorUpdateListener heightUpdateListener;
        private ValueAnimator hideAnimator;
        private boolean hiding;
        private boolean showing;
        private int containerRadius = AndroidUtilities.dp(8.0F);
        private int tabRadius = AndroidUtilities.dp(8.0F);
        int strokeWidth = AndroidUtilities.dp(0.25F);
        private int selectedIndex = 0;

        public MediaTypeTabs(Context context) {
            super(context);
            init();
        }

        private void addTab(String text) {
            TextView view = new TextView(getContext());
            // The tab's index in the row is its tag, read back on click.
            view.setTag(Integer.valueOf(tabsContainer.getChildCount()));
            view.setTextColor(Theme.getColor("key_share_media_tab_color_1"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            view.setGravity(Gravity.CENTER);
            // Each tab is 67 by 30 dp.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtilities.dp(67.0F),
                    AndroidUtilities.dp(30.0F));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(strokeWidth, Theme.getColor("key_share_media_tab_color_1"));
            drawable.setColor(Theme.getColor("key_share_media_tab_color_2"));
            view.setBackground(drawable);
            view.setText(text);
            tabsContainer.addView(view, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click stores the index as selectedMediaTab, recolors the tabs and reports
                    // the index to the listener.
                    int index = (Integer) v.getTag();
                    selectedMediaTab = index;
                    selectTab(index);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, index, index);
                    }
                }
            });
        }

        private void cancelAnimators() {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
        }

        private void init() {
            setWillNotDraw(false);
            setBackgroundColor(Theme.getColor("actionBarDefault"));
            addView(tabsContainer = new LinearLayout(getContext()), LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable drawable = new GradientDrawable();
            // The container border is twice a tab's stroke, and the padding below keeps tabs
            // inside it.
            drawable.setStroke(strokeWidth + strokeWidth, Theme.getColor("key_share_media_tab_color_1"));
            float[] radii = new float[9];
            for (int i = 0; i < radii.length; i++) {
                radii[i] = containerRadius;
            }
            drawable.setCornerRadii(radii);
            tabsContainer.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            tabsContainer.setBackground(drawable);
            // This row's order (photo, video, document, link, music) differs from the pager's, and
            // indices refer to this row.
            addTab(LocaleController.getString("MediaPhoto", org.welnovel.messenger.web.R.string.MediaPhoto));
            addTab(LocaleController.getString("MediaVideo", org.welnovel.messenger.web.R.string.MediaVideo));
            addTab(LocaleController.getString("MediaDocument", org.welnovel.messenger.web.R.string.MediaDocument));
            addTab(LocaleController.getString("MediaLink", org.welnovel.messenger.web.R.string.MediaLink));
            addTab(LocaleController.getString("MediaMusic", org.welnovel.messenger.web.R.string.MediaMusic));
            updateEdgeTabCorners();
            // The tab stored in selectedMediaTab starts out highlighted.
            selectTab(selectedMediaTab);
            // Each animation frame writes its height into the layout params, creating params with
            // match-parent width when the view has none.
            heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = MediaTypeTabs.this.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(-1, -2);
                    }
                    layoutParams.height = height;
                    MediaTypeTabs.this.setLayoutParams(layoutParams);
                }
            };
        }

        // rounds the outer corners of the first and the last tab
        private void updateEdgeTabCorners() {
            View firstTab = tabsContainer.getChildAt(0);
            GradientDrawable firstBackground = (GradientDrawable) firstTab.getBackground();
            // Radii pairs run top-left, top-right, bottom-right, bottom-left, so the first tab
            // rounds its left corners and the last tab its right ones.
            float[] firstRadii = new float[8];
            firstRadii[0] = tabRadius;
            firstRadii[1] = tabRadius;
            firstRadii[2] = 0.0F;
            firstRadii[3] = 0.0F;
            firstRadii[4] = 0.0F;
            firstRadii[5] = 0.0F;
            firstRadii[6] = tabRadius;
            firstRadii[7] = tabRadius;
            firstBackground.setCornerRadii(firstRadii);
            firstTab.setBackground(firstBackground);
            View lastTab = tabsContainer.getChildAt(tabsContainer.getChildCount() - 1);
            GradientDrawable lastBackground = (GradientDrawable) lastTab.getBackground();
            float[] lastRadii = new float[8];
            lastRadii[0] = 0.0F;
            lastRadii[1] = 0.0F;
            lastRadii[2] = tabRadius;
            lastRadii[3] = tabRadius;
            lastRadii[4] = tabRadius;
            lastRadii[5] = tabRadius;
            lastRadii[6] = 0.0F;
            lastRadii[7] = 0.0F;
            lastBackground.setCornerRadii(lastRadii);
            lastTab.setBackground(lastBackground);
        }

        /**
         * Animated hiding runs from 45 dp to 0 over 200 ms and cancels any running animation;
         * otherwise the height drops to 0 at once.
         */
        public void hideTabs(boolean animated) {
            if (animated) {
                if (hiding) {
                    return;
                }
                cancelAnimators();
                (hideAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(45.0F), 0).setDuration(200L)).addUpdateListener(heightUpdateListener);
                hideAnimator.start();
            } else {
                cancelAnimators();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(-1, -2);
                }
                layoutParams.height = 0;
                setLayoutParams(layoutParams);
            }
        }

        /**
         * Animated showing runs from 0 to 45 dp over 200 ms; otherwise the height is set to 45 dp
         * at once.
         */
        public void showTabs(boolean animated) {
            if (animated) {
                if (showing) {
                    return;
                }
                cancelAnimators();
                (showAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(45.0F)).setDuration(200L)).addUpdateListener(heightUpdateListener);
                showAnimator.start();
            } else {
                cancelAnimators();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(-1, -2);
                }
                layoutParams.height = AndroidUtilities.dp(45.0F);
                setLayoutParams(layoutParams);
            }
        }

        /**
         * Swaps colors: the selected tab gets the first color as fill and the second as text, and
         * the previous tab is reset to the reverse.
         */
        public void selectTab(int index) {
            TextView previousTab = (TextView) tabsContainer.getChildAt(selectedIndex);
            TextView newTab = (TextView) tabsContainer.getChildAt(index);
            selectedIndex = index;
            previousTab.setTextColor(Theme.getColor("key_share_media_tab_color_1"));
            ((GradientDrawable) previousTab.getBackground())
                    .setColor(Theme.getColor("key_share_media_tab_color_2"));
            newTab.setTextColor(Theme.getColor("key_share_media_tab_color_2"));
            ((GradientDrawable) newTab.getBackground())
                    .setColor(Theme.getColor("key_share_media_tab_color_1"));
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawLine(0.0F, 0.5F, getMeasuredWidth(), 0.5F, Theme.getDividerPaint(1.0F));
            canvas.drawLine(0.0F, getMeasuredHeight() - 0.5F, getMeasuredWidth(), getMeasuredHeight() - 0.5F,
                    Theme.getDividerPaint(1.0F));
        }
    }

    /**
     * Bottom bar shown in select mode. Type 0 carries open, share and delete buttons; type 1
     * carries a send button with a count. Its height animates between 0 and 40 dp.
     */
    private class BottomSelectionBar extends FrameLayout implements View.OnClickListener {
        private ImageView openButton;
        private ImageView deleteButton;
        private ImageView shareButton;
        private AdapterView.OnItemClickListener onItemClickListener;
        private FrameLayout container;
        private boolean showAnimating;
        private boolean hideAnimating;
        private ValueAnimator showAnimator;
        private ValueAnimator hideAnimator;
        private ValueAnimator.AnimatorUpdateListener heightUpdateListener;
        /**
         * Set as soon as a show or hide starts, not when the animation ends.
         */
        public boolean isShowing;
        private ImageView sendButton;
        private TextView countTextView;
        private int type;

        public BottomSelectionBar(Context context) {
            this(context, 0);
        }

        private void cancelShowAnimator() {
            if (showAnimator != null && showAnimator.isRunning()) {
                showAnimator.cancel();
            }
        }

        private void init() {
            // The 40 dp container holds the buttons while the bar itself changes height.
            addView(container = new FrameLayout(getContext()), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40));
            float sideMargin = 20.0F;
            if (type == 0) {
                int horizontalPadding = AndroidUtilities.dp(20.0F);
                int verticalPadding = AndroidUtilities.dp(7.0F);
                container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                openButton = new ImageView(getContext());
                shareButton = new ImageView(getContext());
                deleteButton = new ImageView(getContext());
                container.addView(openButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
                container.addView(shareButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
                container.addView(deleteButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
                openButton.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY);
                shareButton.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY);
                deleteButton.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY);
                openButton.setPadding(AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F),
                        AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F));
                shareButton.setPadding(AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F),
                        AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F));
                deleteButton.setPadding(AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F),
                        AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F));
                openButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_chatfiles_open);
                shareButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_chatfiles_share);
                deleteButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_chatfiles_dele);
                openButton.setOnClickListener(this);
                shareButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
            } else if (type == 1) {
                (sendButton = new ImageView(getContext())).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The send icon depends on whether the dark theme is active.
                if (Theme.isDarkTheme()) {
                    sendButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_send_black);
                } else {
                    sendButton.setImageResource(org.welnovel.messenger.web.R.drawable.btn_a_send_58x58);
                }
                sendButton.setOnClickListener(this);
                boolean rtl = LocaleController.isRTL;
                // The send button is 34 dp square with a 20 dp margin toward the screen edge,
                // mirrored for right-to-left layouts.
                container.addView(sendButton,
                        LayoutHelper.createFrame(34, 34.0F, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, rtl ? 20.0F : 0.0F, 0.0F, rtl ? 0.0F : 20.0F, 0.0F));
                (countTextView = new TextView(getContext())).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
                boolean rtl2 = LocaleController.isRTL;
                // The count sits 59 dp from the edge, the 34 dp send button plus its 20 dp margin
                // and a 5 dp gap.
                container.addView(countTextView,
                        LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0F, (!rtl2 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, rtl2 ? 59.0F : 20.0F, 0.0F, !rtl2 ? 59.0F : sideMargin, 0.0F));
            }
            heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = BottomSelectionBar.this.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(-1, 0);
                    }
                    layoutParams.height = height;
                    BottomSelectionBar.this.setLayoutParams(layoutParams);
                }
            };
        }

        /**
         * Returns the open, share or delete button for positions 0 to 2, and null otherwise or in
         * a type 1 bar.
         */
        public View getButton(int position) {
            if (position == 0) {
                return openButton;
            }
            if (position == 1) {
                return shareButton;
            }
            if (position == 2) {
                return deleteButton;
            }
            return null;
        }

        /**
         * Animated hiding runs from the current measured height to 0 over 200 ms, and a second
         * call is ignored until it ends; otherwise the height is set to 0 at once.
         */
        public void hideBar(boolean withAnimator) {
            if (withAnimator) {
                if (hideAnimating) {
                    return;
                }
                cancelShowAnimator();
                (hideAnimator = ValueAnimator.ofInt(getMeasuredHeight(), 0).setDuration(200L)).addUpdateListener(heightUpdateListener);
                hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideAnimating = false;
                    }
                });
                isShowing = false;
                hideAnimating = true;
                hideAnimator.start();
            } else {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(-1, 0);
                }
                layoutParams.height = 0;
                setLayoutParams(layoutParams);
                isShowing = false;
            }
        }

        /**
         * Only type 1 bars have a count. One or zero use the singular text and more use the
         * plural; the first as many characters as the count has digits get the light color.
         */
        public void setCount(int count) {
            if (countTextView != null) {
                String countText = String.valueOf(count);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (count > 1) {
                    builder.append(LocaleController.formatString("CountForFile", org.welnovel.messenger.web.R.string.CountForFile, countText));
                } else {
                    builder.append(LocaleController.formatString("CountForOneFile", org.welnovel.messenger.web.R.string.CountForOneFile, countText));
                }
                builder.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0,
                        countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The rest of the text, after the leading count, gets the second color.
                builder.setSpan(new ForegroundColorSpan(-5066062), countText.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                countTextView.setText(builder);
            }
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        /**
         * Animated showing runs from 0 to 40 dp with ValueAnimator's default duration, and a
         * second call is ignored until it ends; otherwise the height is set to 40 dp at once.
         */
        public void showBar(boolean withAnimator) {
            if (withAnimator) {
                if (showAnimating) {
                    return;
                }
                cancelShowAnimator();
                (showAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(40.0F))).addUpdateListener(heightUpdateListener);
                showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showAnimating = false;
                    }
                });
                isShowing = true;
                showAnimating = true;
                showAnimator.start();
            } else {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(-1, 0);
                }
                layoutParams.height = AndroidUtilities.dp(40.0F);
                setLayoutParams(layoutParams);
                isShowing = true;
            }
        }

        @Override
        public void onClick(View v) {
            AdapterView.OnItemClickListener listener = onItemClickListener;
            if (listener != null) {
                int position;
                if (openButton == v) {
                    position = 0;
                } else if (shareButton == v) {
                    position = 1;
                } else if (deleteButton == v) {
                    position = 2;
                } else if (sendButton == v) {
                    position = 3;
                } else {
                    position = -1;
                }
                listener.onItemClick(null, v, position, position);
            }
        }

        /**
         * The type is stored before init so the right buttons are built.
         */
        public BottomSelectionBar(Context context, int type) {
            super(context);
            this.type = type;
            init();
        }
    }

    private PageAdapter pageAdapter;
    /**
     * Bridges PhotoViewer to this screen. Viewer indexes refer to
     * mediaDataByType[mediaType].messages, and checks in the viewer change the same selection maps
     * the lists use.
     */
    private PhotoViewer.PhotoViewerProvider photoViewerListener = new PhotoViewer.PhotoViewerListener() {

        private MessageObject getMessageAt(int index) {
            // Indexes outside the list give null, which the callers treat as nothing to check.
            if (index >= 0 && index < mediaDataByType[mediaType].messages.size()) {
                return mediaDataByType[mediaType].messages.get(index);
            }
            return null;
        }

        @Override
        public boolean isPhotoChecked(int index) {
            MessageObject message = getMessageAt(index);
            if (message != null && message.messageOwner != null) {
                int side = (message.getDialogId() != dialogId ? 1 : 0);
                return selectedMessages[side].containsKey(message.messageOwner.id);
            }
            return false;
        }

        public int getSelectedCount() {
            return SharedMediaFragment.this.getSelectedCount();
        }

        // An edit in the viewer hands the current selection to the delegate and closes this
        // screen.
        public void onEditedInfoChanged(int index, VideoEditedInfo videoEditedInfo) {
            notifyDelegateSelection();
        }

        @Override
        public int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo) {
            MessageObject message = getMessageAt(index);
            if (message == null) {
                return -1;
            }

            int side = (message.getDialogId() == dialogId ? 0 : 1);
            if (selectedMessages[side].containsKey(message.getId())) {
                selectedMessages[side].remove(message.getId());
            } else if (!fromMenu) {
                int count = selectedMessages[0].size() + selectedMessages[1].size();
                if (count < 100) {
                    MessageSelectionHelper.addSelectedMessage(message, selectedMessages[side], message);
                }
            } else {
                MessageSelectionHelper.addSelectedMessage(message, selectedMessages[side], message);
            }
            if (listView != null && listView.getAdapter() != null) {
                listView.getAdapter().notifyDataSetChanged();
            }
            updateSelectState();

            if (fromMenu) {
                updateSelectedCount();
            }
            return SharedMediaFragment.this.getSelectedCount();
        }

        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (messageObject == null || listView == null) {
                return null;
            }
            if (mediaType == MediaDataController2.TYPE_PHOTO || mediaType == MediaDataController2.TYPE_VIDEO) {
                int count = listView.getChildCount();
                for (int a = 0; a < count; a++) {
                    View view = listView.getChildAt(a);
                    if (view instanceof MediaGridLayout) {
                        MediaGridLayout layout = (MediaGridLayout) view;

                        // Each row is scanned slot by slot and the scan stops at the first empty
                        // slot.
                        for (int i = 0; i < 6; i++) {
                            MessageObject message = layout.getMessage(i);
                            if (message == null) {
                                break;
                            }

                            BackupImageView imageView = layout.getImageView(i);
                            if (message.getId() == messageObject.getId()) {
                                int coords[] = new int[2];
                                imageView.getLocationInWindow(coords);
                                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                                object.viewX = coords[0];
                                object.viewY = coords[1];
                                object.parentView = listView;
                                object.imageReceiver = imageView.getImageReceiver();
                                object.thumb = object.imageReceiver.getBitmap();
                                object.parentView.getLocationInWindow(coords);
                                object.radius = AndroidUtilities.dp(40);
                                return object;
                            }
                        }
                    }
                }
            }
            return null;
        }

        // A video counts as pending when it has no local attach path and the loader gives a cache
        // path for it.
        public boolean isVideoPending(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (messageObject == null) {
                return false;
            }
            File file = FileLoader.getPathToAttach(messageObject.messageOwner, true);
            return MessageObject.isVideoMessage(messageObject.messageOwner) && TextUtils.isEmpty(messageObject.messageOwner.attachPath) && file != null;
        }
    };
    private TabLayout tabLayout;
    /**
     * Per page index, the selected messages snapshotted by fillPageMessages. updateSelectedCount
     * totals them and notifyDelegateSelection delivers them.
     */
    private HashMap<Integer, ArrayList<MessageObject>> messagesByPage = new HashMap<>();
    /**
     * Index of the shown tab and page; it must stay below pageViews.size(), since many calls use
     * it to look up a page.
     */
    private int currentPage = 0;
    private ArrayList<ViewGroup> pageViews = new ArrayList<>();

    /**
     * Whether items are being selected; cloud-disk mode keeps it on from createView onward.
     */
    private boolean selectMode = false;
    private ArrayList<MessageObject> videoMessages = new ArrayList<>();
    private ArrayList<MessageObject> photoMessages = new ArrayList<>();
    private ArrayList<MessageObject> documentMessages = new ArrayList<>();
    private ArrayList<MessageObject> musicMessages = new ArrayList<>();
    private ArrayList<MessageObject> audioMessages = new ArrayList<>();
    private ArrayList<MessageObject> linkMessages = new ArrayList<>();
    /**
     * One SharedMediaData per media type constant, built in onFragmentCreate, holding messages,
     * date sections, offsets and end flags.
     */
    private SharedMediaData mediaDataByType[] = new SharedMediaData[MediaDataController2.TYPE_COUNT];
    private MediaTypeTabs mediaTypeTabs;
    private ViewPager viewPager;
    private int selectedMediaTab = 0;
    /**
     * Index 0 holds selected messages of dialogId and index 1 those of the migrated dialog, each
     * keyed by message id.
     */
    private HashMap<Integer, MessageObject>[] selectedMessages = new HashMap[]{new HashMap<>(), new HashMap<>()};
    /**
     * Count of selected messages for which canBeSelected(null) is false; while above 0 the delete
     * button stays hidden.
     */
    private int selectedCount;
    /**
     * Dialog id of the older chat this one migrated from, or 0. Its history is loaded after the
     * current one ends.
     */
    private long migratedDialogId;
    protected TLRPC.ChatFull chatInfo = null;
    private long dialogId;
    private int mediaType = MediaDataController2.TYPE_AUDIO;
    private boolean isPrivateChat;
    /**
     * Thumbnails per grid row in the photo and video lists.
     */
    private int columnsCount = 4;
    private SelectionDelegate selectionDelegate;
    /**
     * Total selected across pages in cloud-disk mode, as last computed by updateSelectedCount.
     */
    private int selectionCount = 0;

}
