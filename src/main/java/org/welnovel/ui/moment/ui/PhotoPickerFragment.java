/*
 * Four-column grid for choosing photos from one gallery album, or from a list of recent media when
 * no album is given. The selection lives in maps (and an optional ordered list) owned by the
 * caller, so each tap edits them in place and notifies the listener, after which the grid and the
 * bottom bar's count are refreshed. Album photos are keyed by imageId and numbered by their place
 * in the ordered list; recent items are keyed by id and not numbered. Every way out goes through
 * close or onBackPressed, which tell the listener once whether the pick was cancelled.
 */
package org.welnovel.ui.moment.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.PhotoPickerBottomBar;

/**
 * The photos of one gallery album (or, without an album, the recent items) in a grid. A tap picks
 * or unpicks an entry in the selection maps it was given, which belong to the album list that
 * opened it; in single-photo mode a tap picks that one and closes. Send closes with the
 * selection, Cancel and Back close without.
 */
public class PhotoPickerFragment extends BaseFragment {

    public interface PhotoPickerListener {
        void onSelectionChanged();

        void onPickerClosed(boolean canceled);
    }

    private final int type;
    private final MediaController.AlbumEntry2 albumEntry;
    /**
     * Picked album photos by imageId; shared with the caller and changed in place.
     */
    private final HashMap<Integer, MediaController.PhotoEntry> selectedPhotos;
    /**
     * Picked recent items by id; also shared with the caller.
     */
    private final HashMap<String, MediaController.MediaEntry> selectedWebPhotos;
    /**
     * Shown only when albumEntry is null; never null, as the constructor and setRecentItems swap
     * null for an empty list.
     */
    private ArrayList<MediaController.MediaEntry> recentItems;
    private final boolean singlePhoto;
    private final boolean allowCaption;
    private final ChatActivity chatActivity;
    /**
     * Pick order of album photos, read for the badge numbers; may be null, in which case no
     * numbers are shown.
     */
    private final List<MediaController.PhotoEntry> selectedPhotoList;
    private PhotoPickerListener listener;
    private PhotoPickerBottomBar bottomBar;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Set by the first close or back press so onPickerClosed is reported at most once.
     */
    private boolean closedReported;

    public PhotoPickerFragment(int type, MediaController.AlbumEntry2 albumEntry,
                               HashMap<Integer, MediaController.PhotoEntry> selectedPhotos,
                               HashMap<String, MediaController.MediaEntry> selectedWebPhotos,
                               ArrayList<MediaController.MediaEntry> recentItems, boolean singlePhoto,
                               boolean allowCaption, ChatActivity chatActivity,
                               List<MediaController.PhotoEntry> selectedPhotoList) {
        super();
        this.type = type;
        this.albumEntry = albumEntry;
        this.selectedPhotos = selectedPhotos;
        this.selectedWebPhotos = selectedWebPhotos;
        this.recentItems = recentItems != null ? recentItems : new ArrayList<>();
        this.singlePhoto = singlePhoto;
        this.allowCaption = allowCaption;
        this.chatActivity = chatActivity;
        this.selectedPhotoList = selectedPhotoList;
    }

    public void setListener(PhotoPickerListener listener) {
        this.listener = listener;
    }

    /** The recent items shown when no album was given; the grid shows them from now on. */
    public void setRecentItems(ArrayList<MediaController.MediaEntry> items) {
        recentItems = items != null ? items : new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private int getCount() {
        // The album, when given, wins over the recent items, so the adapter and onEntryClick index
        // the same list.
        return albumEntry != null ? albumEntry.photos.size() : recentItems.size();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackgroundColor(0xff333333);
        actionBar.setItemsColor(Color.WHITE, false);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        if (albumEntry != null) {
            actionBar.setTitle(albumEntry.bucketName);
        } else {
            // Type 1 titles the recent list as videos; any other type titles it as photos.
            actionBar.setTitle(LocaleController.getString(type == 1 ? "RecentVideos" : "RecentPhotos",
                    type == 1 ? R.string.RecentVideos : R.string.RecentPhotos));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Menu item -1 closes the picker as cancelled.
                if (id == -1) {
                    close(true);
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        fragmentView = frameLayout;

        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout cell = new FrameLayout(parent.getContext());
                // Square cells a quarter of the screen width, e.g. 270 px each on a 1080 px wide
                // display.
                int size = AndroidUtilities.displaySize.x / 4;
                cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image must be child 0 and the badge child 1, as onBindViewHolder reads them
                // by index.
                cell.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 1, 1, 1, 1));
                TextView check = new TextView(parent.getContext());
                check.setTextColor(Color.WHITE);
                check.setTextSize(12);
                check.setGravity(Gravity.CENTER);
                check.setBackgroundResource(0);
                cell.addView(check, LayoutHelper.createFrame(22, 22, Gravity.TOP | Gravity.RIGHT, 0, 4, 4, 0));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FrameLayout cell = (FrameLayout) holder.itemView;
                ImageView imageView = (ImageView) cell.getChildAt(0);
                TextView check = (TextView) cell.getChildAt(1);
                boolean picked;
                if (albumEntry != null) {
                    MediaController.PhotoEntry entry = albumEntry.photos.get(position);
                    picked = selectedPhotos.containsKey(entry.imageId);
                    Glide.with(imageView).load(new File(entry.path)).into(imageView);
                    // The badge shows the 1-based pick order: a photo third in selectedPhotoList
                    // gets "3". A picked photo missing from the list, or any photo when the list
                    // is null, gets no number.
                    int order = selectedPhotoList != null ? selectedPhotoList.indexOf(entry) : -1;
                    check.setText(picked && order >= 0 ? String.valueOf(order + 1) : "");
                } else {
                    MediaController.MediaEntry entry = recentItems.get(position);
                    picked = selectedWebPhotos.containsKey(entry.id);
                    Glide.with(imageView).load(entry.url).into(imageView);
                    check.setText("");
                }
                // Picked cells get a blue circle behind the badge and a dimmed image; unpicked
                // ones lose both, as holders are reused for other entries.
                check.setBackground(picked ? org.welnovel.ui.ActionBar.Theme.createCircleDrawable(AndroidUtilities.dp(22), 0xff3ca3f9) : null);
                imageView.setAlpha(picked ? 0.6f : 1f);
                // The position is read at tap time, not bind time, since a bound holder can move;
                // onEntryClick drops NO_POSITION (-1).
                cell.setOnClickListener(v -> onEntryClick(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return getCount();
            }
        };
        listView.setAdapter(adapter);
        // The 48 bottom margin keeps the last row clear of the bottom bar of the same height.
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 48));

        bottomBar = new PhotoPickerBottomBar(context, true);
        frameLayout.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));
        bottomBar.cancelButton.setOnClickListener(v -> close(true));
        bottomBar.doneButton.setOnClickListener(v -> close(false));
        // The count sums both maps, so album picks and recent picks are counted together.
        bottomBar.updateCount(selectedPhotos.size() + selectedWebPhotos.size(), true);
        return fragmentView;
    }

    private void onEntryClick(int position) {
        // Guards against NO_POSITION and against a list that has shrunk since the cell was bound.
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (albumEntry != null) {
            MediaController.PhotoEntry entry = albumEntry.photos.get(position);
            if (singlePhoto) {
                // Single-photo mode empties the selection first, so the remove below finds nothing
                // and the tap always picks: tapping an already picked photo keeps it picked and
                // closes.
                selectedPhotos.clear();
                if (selectedPhotoList != null) {
                    selectedPhotoList.clear();
                }
            }
            // A second tap unpicks: remove returns the old entry, and the same entry leaves the
            // ordered list, so later picks move up one number.
            if (selectedPhotos.remove(entry.imageId) != null) {
                if (selectedPhotoList != null) {
                    selectedPhotoList.remove(entry);
                }
            } else {
                selectedPhotos.put(entry.imageId, entry);
                if (selectedPhotoList != null) {
                    selectedPhotoList.add(entry);
                }
            }
        } else {
            MediaController.MediaEntry entry = recentItems.get(position);
            if (singlePhoto) {
                selectedWebPhotos.clear();
            }
            // The same toggle for recent items, with no ordered list to keep in step.
            if (selectedWebPhotos.remove(entry.id) == null) {
                selectedWebPhotos.put(entry.id, entry);
            }
        }
        if (listener != null) {
            // The listener hears of every change, including the one made just before a
            // single-photo close.
            listener.onSelectionChanged();
        }
        if (singlePhoto) {
            // Single-photo mode closes as done at once, skipping the grid refresh.
            close(false);
            return;
        }
        // A full refresh is needed since one pick or unpick can renumber the badges of other
        // cells.
        adapter.notifyDataSetChanged();
        bottomBar.updateCount(selectedPhotos.size() + selectedWebPhotos.size(), true);
    }

    private void close(boolean canceled) {
        if (!closedReported) {
            closedReported = true;
            if (listener != null) {
                listener.onPickerClosed(canceled);
            }
        }
        // The fragment finishes on every call, even when the close was already reported.
        finishFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Back reports a cancel unless a close has already been reported.
        if (!closedReported) {
            closedReported = true;
            if (listener != null) {
                listener.onPickerClosed(true);
            }
        }
        return true;
    }
}
