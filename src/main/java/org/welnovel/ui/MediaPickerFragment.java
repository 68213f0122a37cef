/*
 * Shows a three-column grid of entries from MediaController's all-photos album, filtered by the
 * photo and video flags, and hands the picks back through MediaPickerListener. onFragmentCreate
 * subscribes to albumsDidLoad and then starts the album load. Both createView and the matching
 * notification call fillEntries, so the grid fills in whichever order the view and the album
 * arrive. In multiple mode, taps toggle entries in selected and the cells rebind with dimming.
 * deliver turns the picked entries into ImageLocation objects, closes the screen and only then
 * calls the delegate.
 */
package org.welnovel.ui;

import android.content.Context;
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

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Picks pictures from the device's gallery: a grid of its photos (and videos when allowed),
 * newest first. A tap picks one in single mode, or marks it and the done item sends the marked
 * ones. The menu's item hands over to the system's own picker instead.
 */
public class MediaPickerFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Receives the outcome; each callback runs after finishFragment has already been called, and
     * is skipped when no delegate is set.
     */
    public interface MediaPickerListener {
        /** The user chose the system's gallery app instead; the caller starts it. */
        void onPickFromGallery();

        /**
         * Gets one ImageLocation per picked entry, carrying its path and video flag, in tap order;
         * in single mode the list holds one. It is never called with an empty list, because
         * deliver returns first.
         */
        void onPhotosSelected(ArrayList<SendMessagesHelper.ImageLocation> photos);
    }

    /**
     * Menu item ids; -1 is the back button, which the click listener handles separately.
     */
    private static final int MENU_SYSTEM_GALLERY = 1;
    private static final int MENU_DONE = 2;

    /**
     * Together with allowVideos, decides which entries fillEntries keeps: an entry passes when the
     * flag matching its isVideo is set, so with both false the grid stays empty.
     */
    private final boolean allowPhotos;
    private final boolean allowVideos;
    /**
     * createView reads this once to decide on the Send item, while every tap reads it again, so
     * the menu reflects only its value at view creation.
     */
    private boolean singleMode;
    private MediaPickerListener delegate;
    /**
     * Filtered copy of the album, rebuilt by fillEntries; the adapter indexes it by position.
     */
    private final ArrayList<MediaController.PhotoEntry> entries = new ArrayList<>();
    /**
     * Entries marked in multiple mode, in tap order; contains and remove rely on PhotoEntry's
     * equals.
     */
    private final ArrayList<MediaController.PhotoEntry> selected = new ArrayList<>();
    /**
     * adapter and emptyView are null until createView runs, which is why fillEntries checks both.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView emptyView;

    /**
     * @param allowPhotos   photos are listed
     * @param allowVideos   videos are listed
     * @param multiple      several can be picked (setSingleMode can change it)
     * @param parent        the chat the pictures are for, or null
     */
    public MediaPickerFragment(boolean allowPhotos, boolean allowVideos, boolean multiple, BaseFragment parent) {
        this.allowPhotos = allowPhotos;
        this.allowVideos = allowVideos;
        this.singleMode = !multiple;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setDelegate(MediaPickerListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered before the load starts so a result posted for this classGuid reaches
        // didReceivedNotification.
        getNotificationCenter().addObserver(this, NotificationCenter.albumsDidLoad);
        MediaController.loadGalleryPhotosAlbums(classGuid);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Unregistered before the base teardown so no later album load refills a destroyed screen.
        getNotificationCenter().removeObserver(this, NotificationCenter.albumsDidLoad);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Gallery", R.string.Gallery));
        actionBar.createMenu().addItem(MENU_SYSTEM_GALLERY, LocaleController.getString("Album", R.string.Album));
        if (!singleMode) {
            // Send exists only in multiple mode; in single mode a tap delivers at once.
            actionBar.createMenu().addItem(MENU_DONE, LocaleController.getString("Send", R.string.Send));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == MENU_SYSTEM_GALLERY) {
                    // the system album answers the screen below (LaunchActivity hands results to the top one)
                    finishFragment();
                    if (delegate != null) {
                        delegate.onPickFromGallery();
                    }
                } else if (id == MENU_DONE) {
                    // Does nothing while nothing is marked, because deliver returns on an empty
                    // list.
                    deliver(selected);
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Square cells a third of the display width, matching the span count of 3; a
                // 1080-pixel-wide display gives 360x360 cells.
                int size = AndroidUtilities.displaySize.x / 3;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MediaController.PhotoEntry entry = entries.get(position);
                ImageView imageView = (ImageView) holder.itemView;
                // Marked entries are drawn at half opacity, the only sign of selection.
                imageView.setAlpha(selected.contains(entry) ? 0.5f : 1f);
                Glide.with(imageView).load(new File(entry.path)).into(imageView);
                // The listener is set on every bind so a recycled cell reports the entry it now
                // shows.
                imageView.setOnClickListener(v -> onEntryClick(entry));
            }

            @Override
            public int getItemCount() {
                return entries.size();
            }
        };
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoPhotos", R.string.NoPhotos));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, android.view.Gravity.CENTER));
        // Fills now in case albumsDidLoad came before the view existed; this also sets the empty
        // label's visibility.
        fillEntries();
        fragmentView = frameLayout;
        return fragmentView;
    }

    private void onEntryClick(MediaController.PhotoEntry entry) {
        if (singleMode) {
            ArrayList<MediaController.PhotoEntry> one = new ArrayList<>();
            one.add(entry);
            deliver(one);
        } else {
            // remove returns false when the entry was not marked, so one tap marks it and the next
            // unmarks it; tapping A, B, A leaves [B].
            if (!selected.remove(entry)) {
                selected.add(entry);
            }
            // Rebinds every cell so the dimming follows the change.
            adapter.notifyDataSetChanged();
        }
    }

    private void deliver(ArrayList<MediaController.PhotoEntry> picked) {
        // An empty pick neither closes the screen nor calls the delegate.
        if (picked.isEmpty()) {
            return;
        }
        ArrayList<SendMessagesHelper.ImageLocation> photos = new ArrayList<>();
        for (MediaController.PhotoEntry entry : picked) {
            SendMessagesHelper.ImageLocation location = new SendMessagesHelper.ImageLocation();
            location.path = entry.path;
            location.isVideo = entry.isVideo;
            photos.add(location);
        }
        finishFragment();
        if (delegate != null) {
            delegate.onPhotosSelected(photos);
        }
    }

    private void fillEntries() {
        entries.clear();
        // Null until the album load has finished; the grid then stays empty and the label shows.
        MediaController.AlbumEntry2 album = MediaController.allPhotosAlbumEntry;
        if (album != null) {
            for (MediaController.PhotoEntry entry : album.photos) {
                // With allowPhotos true and allowVideos false, a video tests allowVideos and is
                // skipped, while a photo tests allowPhotos and is kept.
                if (entry.isVideo ? allowVideos : allowPhotos) {
                    entries.add(entry);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // args[0] carries the guid the load was started with; comparing the unboxed value against
        // classGuid ignores loads started by other screens.
        if (id == NotificationCenter.albumsDidLoad && (Integer) args[0] == classGuid) {
            fillEntries();
        }
    }
}
