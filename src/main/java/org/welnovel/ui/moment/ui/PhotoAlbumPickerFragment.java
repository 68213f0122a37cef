/*
 * Lists the device's gallery albums in a grid of two or four columns, opens a PhotoPickerFragment
 * when an album is tapped, and hands the gathered selection to a PhotoPickerDelegate. Albums
 * arrive asynchronously: onFragmentCreate requests them under classGuid, and
 * didReceivedNotification stores the matching list, drops photos that fail the file check and
 * refreshes the adapter. The selection maps are given to each picker this opens, and its listener
 * keeps the bottom bar count current. When the picker closes without cancel, or Done is tapped,
 * finishSelection builds date-ordered parallel lists and calls onPhotosSelected. Recently used web
 * items are moved to the front of their lists and pushed to the last opened picker.
 */
package org.welnovel.ui.moment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.AlbumRowCell;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.RecentMediaCell;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.PhotoPickerBottomBar;
import org.welnovel.ui.components.ProgressCell;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.ViewUtils;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

public class PhotoAlbumPickerFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "PhotoAlbumPickerActivit";
    private PhotoPickerBottomBar bottomBar;
    private PhotoAlbumAdapter adapter;
    private FrameLayout loadingLayout;
    private TextView emptyView;
    private PhotoPickerDelegate delegate;
    /**
     * When true the grid has no header row, and albums are taken from the third argument of
     * albumsDidLoad instead of the second.
     */
    private boolean singlePhoto;
    private boolean allowGifs;
    private boolean allowCaption;
    private ArrayList<MediaController.AlbumEntry2> albums = null;
    /**
     * Local gallery picks keyed by an integer id. Its size plus that of selectedWebPhotos is the
     * count shown on the bottom bar, and finishSelection turns its entries into the delegate's
     * lists.
     */
    private HashMap<Integer, MediaController.PhotoEntry> selectedPhotos = new HashMap<>();
    /**
     * Only handed on to each PhotoPickerFragment; this class never reads it itself.
     */
    private List<MediaController.PhotoEntry> selectedPhotoList = new ArrayList<>();
    private HashMap<String, MediaController.MediaEntry> selectedWebPhotos = new HashMap<>();
    /**
     * Lookups by MediaEntry.id over recentPhotos and recentVideos. They are rebuilt on each
     * recentMediaDidLoad so finishSelection can find the stored entry to move to the front.
     */
    private HashMap<String, MediaController.MediaEntry> recentPhotosById = new HashMap<>();
    private HashMap<String, MediaController.MediaEntry> recentVideosById = new HashMap<>();
    private ArrayList<MediaController.MediaEntry> recentPhotos = new ArrayList<>();
    private ArrayList<MediaController.MediaEntry> recentVideos = new ArrayList<>();
    /**
     * Read from the arguments in createView and forwarded unchanged in each picker's bundle.
     */
    private int currentSize;
    private boolean loading = false;
    /**
     * Set by the first finishSelection that gets past its guard, and never cleared in this class,
     * so later calls return before reaching the delegate.
     */
    private boolean isSending;
    /**
     * Albums per grid row; updateColumnCount sets it to 2 or 4, and both getItemCount and the
     * binding index divide by it.
     */
    private int columns = 2;
    /**
     * Dates of the photos placed so far in the current finishSelection pass, kept ascending; a
     * date's position here is the index its photo takes in the output lists.
     */
    private List<Long> sortedTimes = new ArrayList<>();
    private ChatActivity chatActivity;

    private RecyclerListView listView;
    private PhotoPickerFragment photoPickerFragment;

    /** The album picker opened last; it shows the recent items pushed to it. */
    private PhotoPickerFragment getPhotoPickerFragment() {
        return photoPickerFragment;
    }

    /** Cancel is pressed once: the menu's cancel item and the bar's cancel button stop taking taps. */
    private void setCancelEnabled(boolean enabled) {
        if (bottomBar != null) {
            bottomBar.cancelButton.setEnabled(enabled);
        }
    }

    /** The loading spinner goes once the picked photos have been handled. */
    private void hideProgress() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public PhotoAlbumPickerFragment(boolean onlyOnePhoto, boolean allowGifs, boolean allowCaption, ChatActivity chatActivity) {
        super();
        this.chatActivity = chatActivity;
        singlePhoto = onlyOnePhoto;
        this.allowGifs = allowGifs;
        this.allowCaption = allowCaption;
    }

    /**
     * Removes, in place from every album, each photo for which
     * MomentMediaHelper.checkPhotoFile(entry, false) returns false. The index steps back after a
     * removal so the element that slid into the freed slot is still checked.
     */
    private void removeHiddenPhotos(){
        if(albums == null || albums.isEmpty())
            return;

        for (int i = 0; i < albums.size(); i++) {
            ArrayList<MediaController.PhotoEntry> list = albums.get(i).photos;
            for (int i1 = 0; i1 < list.size(); i1++) {
                MediaController.PhotoEntry photoEntry = list.get(i1);
                if(!MomentMediaHelper.checkPhotoFile(photoEntry, false)) {
                    list.remove(photoEntry);
                    i1--;

                }
            }
        }
    }

    /**
     * Runs updateColumnCount once, just before the next frame draws, then unregisters itself, so
     * the column count is taken after layout has settled for the current orientation.
     */
    private void addPreDrawListener(){
        if (listView != null) {
            listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateColumnCount();
                    if (listView != null) {
                        listView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }
    private void updateColumnCount() {
        if (getParentActivity() == null) {
            return;
        }
        int rotation = ((WindowManager) ApplicationLoader.appContext.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Tablets get 2 columns in any rotation; phones get 4 when rotated 90 or 270 degrees and 2
        // otherwise. The adapter is refreshed because row count and slot indexes depend on
        // columns.
        columns = AndroidUtilities.isTablet() ? 2 : ((rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) ? 4 : 2);
        adapter.notifyDataSetChanged();

    }

    // Inserts the time into the sorted list and returns its index, or -1 when appended at the end
    private int insertSortedTime(long PhotoTime){
        if(sortedTimes.size() == 0) {
            sortedTimes.add(PhotoTime);
            return -1;
        } else {
            for (int i = 0; i < sortedTimes.size(); i++) {
                if(PhotoTime<sortedTimes.get(i)) {
                    sortedTimes.add(i,PhotoTime);
                    return i;
                } else if(i==sortedTimes.size()-1){
                    sortedTimes.add(PhotoTime);
                    break;
                }
            }
        }

        return -1;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        addPreDrawListener();

    }



    /**
     * `loading` stays true until an albumsDidLoad notification whose first argument equals
     * classGuid arrives. albumsDidLoad is on the account center and the other two are on the
     * global center. onFragmentDestroy must remove them from the same centers.
     */
    @Override
    public boolean onFragmentCreate() {
        loading = true;
        MediaController.loadGalleryAlbums(classGuid);
        getNotificationCenter().addObserver(this, NotificationCenter.albumsDidLoad);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.recentMediaDidLoad);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.photoSelectionFinished);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Each observer is removed from the same center it was added to in onFragmentCreate.
        getNotificationCenter().removeObserver(this, NotificationCenter.albumsDidLoad);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.recentMediaDidLoad);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.photoSelectionFinished);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
       BaseBundle bundle =  getArguments();
       // Without the key, getInt yields 0.
       if(bundle!=null)
           currentSize = bundle.getInt("currentSize");

        actionBar.setBackgroundColor(0xff333333);
        actionBar.setItemsColor(Color.WHITE, false);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_listSelector_black), false);
        actionBar.setTitleColor(0xff3d3d3d);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button. 1 is the cancel item, which does nothing unless a
                // delegate is set.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (delegate != null) {
                        setCancelEnabled(false);
                        delegate.onCancel();
                    }
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(Color.BLACK);

        actionBar.setTitle(LocaleController.getString("Gallery", R.string.Gallery));

        listView = new RecyclerListView(context, null, null);
        listView.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        listView.setClipToPadding(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);

        ViewUtils.setLinearLayoutManager(context,LinearLayoutManager.VERTICAL,false,listView);

        listView.setDrawingCacheEnabled(false);
        frameLayout.addView(listView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        // The 48dp bottom margin used on the list, the empty view and the loading layout equals
        // the bottom bar's height, so the bar does not cover them.
        layoutParams.bottomMargin = AndroidUtilities.dp(48);
        listView.setLayoutParams(layoutParams);

        adapter = new PhotoAlbumAdapter(context);
        listView.setAdapter(adapter);

        listView.setGlowColor(0xff333333);

        emptyView = new TextView(context);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(LocaleController.getString("NoPhotos", R.string.NoPhotos));
        frameLayout.addView(emptyView);
        layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = AndroidUtilities.dp(48);
        emptyView.setLayoutParams(layoutParams);
        // Consumes every touch so taps on the empty message do not reach the list beneath it.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loadingLayout = new FrameLayout(context);
        loadingLayout.setVisibility(View.GONE);
        frameLayout.addView(loadingLayout);
        layoutParams = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = AndroidUtilities.dp(48);
        loadingLayout.setLayoutParams(layoutParams);

        ProgressCell cell = new ProgressCell(context);
        loadingLayout.addView(cell);
        layoutParams = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        loadingLayout.setLayoutParams(layoutParams);

        bottomBar = new PhotoPickerBottomBar(context,true);
        frameLayout.addView(bottomBar);
        layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = AndroidUtilities.dp(48);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(layoutParams);
        // Unlike menu item 1, this closes the fragment without calling the delegate's onCancel.
        bottomBar.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });
        // finishSelection runs before the fragment closes; with nothing selected it returns early
        // and the fragment still closes.
        bottomBar.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelection();
                finishFragment();
            }
        });

        // While albums are still loading, the spinner shows and the list gets no empty view, so
        // the no-photos text cannot appear before data arrives; didReceivedNotification attaches
        // it later. If albums are already in place, the empty view is attached at once.
        if (loading && (albums == null || albums != null && albums.isEmpty())) {
            loadingLayout.setVisibility(View.VISIBLE);
            listView.setEmptyView(null);
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setEmptyView(emptyView);
        }

        // Starts the bar at the current selection count, which may be nonzero if the view is
        // recreated.
        this.bottomBar.updateCount(this.selectedPhotos.size() + this.selectedWebPhotos.size(), true);
        return fragmentView;
    }

    @SuppressLint("UseSparseArrays")
    public void resetSelectedPhotos(){
        selectedPhotos = new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds rows and recounts columns on return from another fragment, since the
            // orientation may have changed meanwhile.
            adapter.notifyDataSetChanged();
        }
        addPreDrawListener();
    }

    private void openPhotoPicker(MediaController.AlbumEntry2 albumEntry, int type) {
        ArrayList<MediaController.MediaEntry> recentPhotos = null;
        // A null album means a recent-media tab: type 0 shows recentPhotos and type 1
        // recentVideos. For a real album the recent list stays null.
        if (albumEntry == null) {
            if (type == 0) {
                recentPhotos = this.recentPhotos;
            } else if (type == 1) {
                recentPhotos = this.recentVideos;
            }
        }


        PhotoPickerFragment fragment = new PhotoPickerFragment(type, albumEntry, selectedPhotos, selectedWebPhotos, recentPhotos, singlePhoto, allowCaption, this.chatActivity, this.selectedPhotoList);
        // Kept so finishSelection can push updated recent items to the most recently opened
        // picker.
        photoPickerFragment = fragment;
        Bundle bundle = new Bundle();
        bundle.putInt("currentSize",currentSize);
        fragment.setArguments(bundle);
        fragment.setListener(new PhotoPickerFragment.PhotoPickerListener() {
            @Override
            public void onSelectionChanged() {
                if (bottomBar != null) {
                    // Recounts from this fragment's maps on each change the picker reports.
                    bottomBar.updateCount(selectedPhotos.size() + selectedWebPhotos.size(), true);
                }
            }
            @Override
            public void onPickerClosed(boolean canceled) {
                // The spinner is cleared whether or not the picker was canceled; only a
                // non-canceled close sends the selection.
                hideProgress();
                if (!canceled) {
                    Log.d(TAG, "didSelectPhotos: " + selectedPhotos.size());
                    finishSelection();
                }

            }
        });
        presentFragment(fragment);
    }

    private void finishSelection(){
        // Cleared first so dates left from an earlier pass cannot shift the indexes computed now.
        sortedTimes.clear();
        // Returns when nothing is selected in either map, no delegate is set, or a send has
        // already started.
        if (selectedPhotos.isEmpty() && selectedWebPhotos.isEmpty() || delegate == null || isSending) {
            return;
        }
        isSending = true;

        ArrayList<String> photos = new ArrayList<>();
        ArrayList<MediaController.PhotoEntry> videos = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();
        ArrayList<Integer> ttls = new ArrayList<>();
        ArrayList<ArrayList<TLRPC.DocumentTypeBase>> masks = new ArrayList<>();

        // HashMap iteration order is arbitrary, so dated photos are placed by date through
        // insertSortedTime. The same index is used for photos, captions, masks and ttls so the
        // four lists stay aligned slot for slot.
        for (HashMap.Entry<Integer, MediaController.PhotoEntry> entry : selectedPhotos.entrySet()) {
            MediaController.PhotoEntry photoEntry = entry.getValue();
            // Videos go to their own list and add no caption, mask or ttl entry.
            if (photoEntry.isVideo) {
                videos.add(photoEntry);
            } else if (photoEntry.imagePath != null) {
                int index = photos.size();
                if (photoEntry.date!=0){
                    index = insertSortedTime(photoEntry.date);
                    // -1 means the date went last, which is index size - 1 in sortedTimes.
                    // Example: after 100 and 300 are placed, a photo dated 400 gets -1 and is put
                    // at index 2.
                    if(index==-1) index = sortedTimes.size() - 1;
                }
                photos.add(index, photoEntry.imagePath);
                captions.add(index, photoEntry.caption != null ? photoEntry.caption.toString() : null);
                masks.add(index, !photoEntry.tags.isEmpty() ? new ArrayList<>(photoEntry.tags) : null);
                ttls.add(index, photoEntry.ttl);
            } else if (photoEntry.path != null) {
                // Undated photos keep index photos.size() and are appended without touching
                // sortedTimes.
                int index = photos.size();
                if (photoEntry.date!=0){
                    index = insertSortedTime(photoEntry.date);
                    if(index==-1) index = sortedTimes.size() - 1;
                }
                photos.add(index, photoEntry.path);
                captions.add(index, photoEntry.caption != null ? photoEntry.caption.toString() : null);
                masks.add(index, !photoEntry.tags.isEmpty() ? new ArrayList<>(photoEntry.tags) : null);
                ttls.add(index, photoEntry.ttl);
            }
        }

        ArrayList<MediaController.MediaEntry> webPhotos = new ArrayList<>();
        boolean recentPhotos = false;
        boolean recentVideos = false;
        for (HashMap.Entry<String, MediaController.MediaEntry> entry : selectedWebPhotos.entrySet()) {
            MediaController.MediaEntry photoEntry = entry.getValue();
            String path = photoEntry.url;
            // Web items with a URL join the end of the same four lists, after all local photos;
            // items without a URL go to webPhotos as whole entries.
            if (path != null) {
                photos.add(path);
                captions.add(photoEntry.caption != null ? photoEntry.caption.toString() : null);
                masks.add(!photoEntry.tags.isEmpty() ? new ArrayList<>(photoEntry.tags) : null);
                ttls.add(photoEntry.ttl);
            } else {
                webPhotos.add(photoEntry);
            }

            // Stamps the time of use in whole seconds since the epoch.
            photoEntry.lastUsed = (int) (System.currentTimeMillis() / 1000);
            // Type 0 entries update recent photos and type 1 recent videos. A known id moves the
            // stored entry to the front; an unknown one puts the selected entry at the front.
            if (photoEntry.type == 0) {
                MediaController.MediaEntry e = recentPhotosById.get(photoEntry.id);
                if (e != null) {
                    this.recentPhotos.remove(e);
                    this.recentPhotos.add(0, e);
                } else {
                    this.recentPhotos.add(0, photoEntry);
                }
                recentPhotos = true;


            } else if (photoEntry.type == 1) {
                MediaController.MediaEntry e = recentVideosById.get(photoEntry.id);
                if (e != null) {
                    this.recentVideos.remove(e);
                    this.recentVideos.add(0, e);
                } else {
                    this.recentVideos.add(0, photoEntry);
                }
                recentVideos = true;


            }
        }

        // Each list is pushed at most once per call, after all web items have been processed.
        if (recentPhotos) {
            getPhotoPickerFragment().setRecentItems(this.recentPhotos);
        }
        if (recentVideos) {
            getPhotoPickerFragment().setRecentItems(this.recentVideos);
        }

        // photoEntries receives the selectedPhotos map object itself, not a copy.
        delegate.onPhotosSelected(photos, captions, ttls, videos, masks, webPhotos, selectedPhotos);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // args[0] is the request guid. Only a load started with this fragment's classGuid is
        // accepted.
        if (id == NotificationCenter.albumsDidLoad) {
            int guid = (int) args[0];
            if (classGuid == guid) {
                if (singlePhoto) {
                    albums = (ArrayList<MediaController.AlbumEntry2>) args[2];
                } else {
                    albums = (ArrayList<MediaController.AlbumEntry2>) args[1];
                }
                // Photos are filtered before the adapter refresh so hidden ones are never bound.
                removeHiddenPhotos();
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Attaches the empty view that createView withheld while loading.
                if (listView!=null && listView.getEmptyView() == null) {
                    listView.setEmptyView(emptyView);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loading = false;
            }
        } else if(id == NotificationCenter.photoSelectionFinished){
            // A photoSelectionFinished notification from elsewhere also clears the spinner.
            hideProgress();
        }else if (id == NotificationCenter.recentMediaDidLoad) {
            // args[0] selects the list: 0 for photos, 1 for videos, anything else is ignored. The
            // id map is rebuilt from scratch so it matches the new list exactly.
            int type = (int) args[0];
            if (type == 0) {
                recentPhotos = (ArrayList<MediaController.MediaEntry>) args[1];
                recentPhotosById.clear();
                for (MediaController.MediaEntry entry : recentPhotos) {
                    recentPhotosById.put(entry.id, entry);
                }

            } else if (type == 1) {
                recentVideos = (ArrayList<MediaController.MediaEntry>) args[1];
                recentVideosById.clear();
                for (MediaController.MediaEntry entry : recentVideos) {
                    recentVideosById.put(entry.id, entry);
                }
            }
        }
    }

    public void setDelegate(PhotoPickerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * onCancel answers the menu's cancel item. In onPhotosSelected, photos, captions, ttls and
     * masks are parallel lists of equal length, one slot per local photo or URL web item, while
     * videos and URL-less web items come separately.
     */
    public interface PhotoPickerDelegate {
        void onCancel();

        void onPhotosSelected(ArrayList<String> photos, ArrayList<String> captions, ArrayList<Integer> ttls,
                              ArrayList<MediaController.PhotoEntry> videos,
                              ArrayList<ArrayList<TLRPC.DocumentTypeBase>> masks,
                              ArrayList<MediaController.MediaEntry> webPhotos,
                              HashMap<Integer, MediaController.PhotoEntry> photoEntries
                              );
    }

    private class PhotoAlbumAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public PhotoAlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            // One row per columns albums, rounded up, plus a header row when singlePhoto is false.
            // Example: 5 albums in 2 columns give ceil(2.5) = 3 rows, or 4 with the header.
            if (singlePhoto) {
                return albums != null ? (int) Math.ceil((float) albums.size() / columns) : 0;
            } else {
                return 1 + (albums != null ? (int) Math.ceil((float) albums.size() / columns) : 0);
            }
        }

        @Override
        public int getItemViewType(int i) {
            if (singlePhoto) {
                return 0;
            } else {
                // Row 0 is the blank header (type 1) only when singlePhoto is false; every other
                // row holds albums.
                if (i == 0) {
                    return 1;
                }
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    AlbumRowCell cell = (AlbumRowCell) holder.itemView;
                    cell.setAlbumsCount(columns);
                    for (int a = 0; a < columns; a++) {
                        int index;
                        if (singlePhoto) {
                            index = position * columns + a;
                        } else {
                            // The header row shifts album rows down by one. Example: with 2
                            // columns, row 2 shows albums 2 and 3.
                            index = (position - 1) * columns + a;
                        }
                        // Slots past the last album are set to null so a reused row does not keep
                        // an earlier album; 5 albums in 2 columns leave the last row's second slot
                        // empty.
                        if (index < albums.size()) {
                            MediaController.AlbumEntry2 albumEntry = albums.get(index);
                            cell.setAlbum(a, albumEntry);
                        } else {
                            cell.setAlbum(a, null);
                        }
                    }
                    cell.requestLayout();
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    AlbumRowCell cell = new AlbumRowCell(context);
                    cell.setDelegate(new AlbumRowCell.AlbumRowCellDelegate() {
                        @Override
                        public void onAlbumClick(MediaController.AlbumEntry2 albumEntry) {
                            // Any tapped album opens the picker on type 0.
                            openPhotoPicker(albumEntry, 0);
                        }
                    });
                    view = cell;
                    break;
                case 1:
                    // The header cell needs no binding; onBindViewHolder only handles type 0.
                    EmptyCell cell1 = new EmptyCell(context,0);
                    view = cell1;
                    break;
                default:
                    RecentMediaCell recentMediaCell = new RecentMediaCell(context, allowGifs);
                    recentMediaCell.setOnRecentClickListener(new RecentMediaCell.OnRecentClickListener() {
                        @Override
                        public void onClick(int position) {
                            openPhotoPicker(null, position);

                        }
                    });
                    view = recentMediaCell;
                    break;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

}
