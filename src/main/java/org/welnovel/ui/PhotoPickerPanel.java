/*
 * Builds a bottom sheet over the fragment's container. It shows recent gallery photos in a
 * horizontal strip and, when dragged or when the album button is pressed, grows into a full-height
 * album grid with an album selector above it. The selection lives in the ordered selectedPaths
 * list plus the selectedEntries and largeEntries maps, all changed through toggleEntrySelection;
 * the cells, the photo viewer listener and the send path all read from them. Album data arrives
 * through the albumsDidLoad notification, registered in show3 and removed in dismissSheet. Height
 * changes go through resizeSheetBy or animateSheetHeight, which turn the height into a 0..1
 * progress for applyProgress; beginExpand must run first to create the transitionState they read.
 * A vertical drag on a strip photo lifts a floating preview, which is sent through the delegate
 * when let go far enough up.
 */
package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ConfigFlags;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.AlbumCell;
import org.welnovel.ui.Cells.MediaPhotoCell;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SelectionActionBar;
import org.welnovel.ui.myviews.ImageThumbnailView;

/**
 * Bottom sheet for picking gallery photos: a horizontal strip of recent photos that can be
 * dragged up into a full album grid.
 */
public class PhotoPickerPanel implements NotificationCenter.NotificationCenterDelegate {

  /**
   * Callbacks to the host. onDismiss fires at the start of dismissSheet and hide after the close
   * animation; show fires after the open animation. onSendPhotos comes from sendSelected with the
   * group and original flags, onSendSingle comes from the dragged preview, and getSendTarget gives
   * the fly-out point (null falls back to the display's bottom-right corner).
   */
  public   interface PickerDelegate {
    void onDismiss();

    void onSendPhotos(ArrayList<SendMessagesHelper.ImageLocation> result, boolean groupMode, boolean original);

    Point getSendTarget();

    void onSendSingle(SendMessagesHelper.ImageLocation location);

    void hide();

    void show();

  }

  /**
   * Snapshot that beginExpand takes of the strip cells visible when a drag starts. sizes,
   * startSizes and views are index-aligned, and recordPhotoPositions appends cells that scroll in
   * later. The object is dropped when a collapse animation ends or when resetLayout runs.
   */
  private static class TransitionState {

    /**
     * Left offset of the first visible strip cell, measured inside the grid padding.
     * interpolateGrid and scrollAlbumCell shrink it to zero as progress goes from 0 to 1, so the
     * grid starts aligned with the strip.
     */
    public int startLeft = 0;
    public int firstPosition = 0;
    /**
     * Highest adapter position already captured; recordPhotoPositions only adds positions after
     * this one.
     */
    public int lastPosition = 0;
    public int totalWidth = 0;
    /**
     * Interpolated current sizes. interpolateGrid writes them each frame, and album rows read them
     * so their cells match the shrinking strip cells.
     */
    public ArrayList<Point> sizes = new ArrayList<>();
    public ArrayList<Point> startSizes = new ArrayList<>();
    public ArrayList<View> views = new ArrayList<>();
    /**
     * Edge of a square cell in the expanded grid: the sheet width divided by the column count,
     * e.g. 1080 / 3 = 360 px.
     */
    public int targetSize = 0;
    /**
     * Set when a height animation ends to the direction it went. settleSheet reads it to choose
     * which snap threshold applies to the next release.
     */
    public boolean expanding = false;
  }

  /**
   * Adapter for the collapsed horizontal strip. Each item is one MediaPhotoCell whose width
   * follows the photo's aspect ratio at the strip's current measured height.
   */
  private class PhotoGridAdapter extends RecyclerView.Adapter {

    private ArrayList<MediaController.PhotoEntry> photos = new ArrayList<>();

    private MediaController.PhotoEntry getPhotoAt(int index) {
      if (index >= 0 && index < photos.size()) {
        return photos.get(index);
      }
      return null;
    }

    /**
     * Copies the album's photos into the adapter's own list, so the item count changes only here;
     * a null album or null photo list empties the strip.
     */
    private void setAlbum(MediaController.AlbumEntry2 albumEntry) {
      photos.clear();
      if (albumEntry != null && albumEntry.photos != null) {
        photos.addAll(albumEntry.photos);
      }
      notifyDataSetChanged();
    }

    /**
     * Runs setAlbum on a later pass of the grid's message queue, not inside the notification
     * callback that delivers the albums.
     */
    private void setAlbumLater(MediaController.AlbumEntry2 albumEntry) {
      photoGrid.post(() -> setAlbum(albumEntry));
    }

    /**
     * Linear search by path; returns -1 for a null path or a path that is not in the strip.
     */
    private int indexOfPath(String path) {
      if (path == null) {
        return -1;
      }
      for (int i = 0; i < photos.size(); i++) {
        if (path.equals(photos.get(i).path)) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Width keeps the photo's aspect ratio at the given height, clamped between 9:16 of the height
     * and maximumWidth. An edited size replaces the original dimensions, and at 90 or 270 degrees
     * width and height swap roles. Example: height 200 and a 4000x3000 photo give 200*4000/3000 =
     * 266 in integer math; that is above the 112.5 minimum and below a 500 maximum, so the result
     * is 266x200. Zero or unknown dimensions keep the 9:16 width.
     */
    public Point computeThumbSize(int maximumWidth, int height, MediaController.PhotoEntry photoEntry) {
      float thumbHeight = height;
      float thumbWidth = 9 * height / 16.0f;
      float maxWidth = (float) (maximumWidth);
      long photoWidth = photoEntry.width;
      long photoHeight = photoEntry.height;
      MediaController.EditedSize origMessageEntry = photoEntry.editedSize;
      if (origMessageEntry != null) {
        photoWidth = origMessageEntry.width;
        photoHeight = origMessageEntry.height;
      }
      float scaledWidth;
      // narrow photos keep the 9:16 minimum width, wide ones are capped at maxWidth
      if (photoEntry.orientation != 90 && photoEntry.orientation != 270) {
        if (photoHeight > 0 && photoWidth > 0) {
          scaledWidth = (int) (height * photoWidth / photoHeight);

          if (!(scaledWidth < thumbWidth)) {
            if (!(scaledWidth > maxWidth)) {
              thumbWidth = scaledWidth;
            } else {
              thumbWidth = maxWidth;
            }
          }
        }
      } else {
        if (photoHeight > 0 && photoWidth > 0) {
          scaledWidth = (int) (height * photoHeight / photoWidth);

          if (!(scaledWidth < thumbWidth)) {
            if (!(scaledWidth > maxWidth)) {
              thumbWidth = scaledWidth;
            } else {
              thumbWidth = maxWidth;
            }
          }
        }
      }
      return new Point((int) thumbWidth, (int) thumbHeight);
    }

    /**
     * After the toggle, every visible strip cell is renumbered, because removing one pick shifts
     * the numbers of all later picks. Only a new selection moves the strip on to the next photo.
     */
    private void onItemSelected(MediaController.PhotoEntry entry, MediaPhotoCell cell, int position, View v) {
      int selectedIndex = toggleEntrySelection(entry);
      cell.setCheckedWithNumber(selectedIndex >= 0, selectedIndex, true);
      for (int i = 0; i < photoGrid.getChildCount(); i++) {
        MediaPhotoCell childCell = (MediaPhotoCell) photoGrid.getChildAt(i);
        if (childCell.getCurrentEntry() != null) {
          childCell.setCheckNumber(selectedPaths.indexOf(childCell.getCurrentEntry().path));
        }
      }
      if (selectedIndex >= 0) {
        scrollToNext(position);
      }
    }

    private void onItemClicked(int position, View v) {
      openPhotoViewer(position);
    }

    /**
     * Scrolls so the next photo comes into view when the picked one is at or past the last fully
     * visible cell, or when only one cell shows or none is fully visible. Example: fully visible
     * cells end at 4; picking 4 scrolls to 5, picking 2 does not. The last photo never scrolls.
     */
    private void scrollToNext(int position) {
      int first = photoLayoutManager.findFirstVisibleItemPosition();
      int last = photoLayoutManager.findLastVisibleItemPosition();
      int fullyVisible = photoLayoutManager.findLastCompletelyVisibleItemPosition();
      if (first == last || fullyVisible < 0) {
        if (position + 1 < getItemCount()) {
          photoLayoutManager.scrollToPosition(position + 1);
        }
      } else if (fullyVisible <= position) {
        if (position + 1 < getItemCount()) {
          photoLayoutManager.scrollToPosition(position + 1);
        }
      }
    }

    @Override
    public int getItemCount() {
      return photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
      MediaController.PhotoEntry photoEntry = photos.get(position);
      // Sizing uses the strip's measured height at bind time, so cells rebound during a height
      // change take on the new height.
      Point thumbSize = computeThumbSize(thumbnailMaxWidth(), photoGrid.getMeasuredHeight(), photoEntry);
      MediaPhotoCell cell = (MediaPhotoCell) holder.itemView;
      cell.setHidePlayIcon(true);
      cell.setLayoutParams(new ViewGroup.LayoutParams(thumbSize.x, thumbSize.y));
      cell.setFilteredEntry(photoEntry, String.format("%d_%d", thumbSize.x, thumbSize.y));

      int selectedIndex = indexOfEntry(photoEntry);

      cell.setCheckedWithNumber(selectedIndex >= 0, selectedIndex, false);

      // Both listeners capture the position and entry of this bind; a later rebind of the holder
      // replaces them.
      cell.setCheckClickListener(v -> PhotoGridAdapter.this.onItemSelected(photoEntry, cell, position, v));
      cell.setOnClickListener(v -> onItemClicked(position, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Recycled cells reapply their check number when reattached, because the selection may have
      // changed while they were off screen.
      MediaPhotoCell cell = new MediaPhotoCell(parent.getContext()) {
        @Override
        protected void onAttachedToWindow() {
          super.onAttachedToWindow();
          int selectedIndex = selectedPaths.indexOf(getCurrentEntry().path);
          setCheckedWithNumber(selectedIndex >= 0, selectedIndex, false);
        }
      };
      cell.setSizeMode(2);
      cell.showPlaceholder();
      return new RecyclerView.ViewHolder(cell) {
      };
    }
  }

  /**
   * Horizontal album selector shown in the expanded header. selectedAlbumId holds the bucketId of
   * the chosen album, or -1 for none, and every bound or reattached cell shows as checked by
   * comparing against it.
   */
  private class AlbumListAdapter extends RecyclerView.Adapter {

    List<MediaController.AlbumEntry2> albums = new ArrayList<>();
    int selectedAlbumId = -1;

    private void setAlbums(List albumEntries) {
      albums.clear();
      if (albumEntries != null) {
        albums.addAll(albumEntries);
      }
      notifyDataSetChanged();
    }

    private void onAlbumClick(AlbumCell cell, View v) {
      onAlbumCellClicked(cell);
    }

    @Override
    public int getItemCount() {
      return albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      if (position < 0 || position > albums.size()) {
        return;
      }
      AlbumCell cell = (AlbumCell) holder.itemView;
      MediaController.AlbumEntry2 albumEntry = albums.get(position);
      cell.setEntry(albumEntry);
      if (selectedAlbumId == albumEntry.bucketId) {
        cell.setChecked(true);
      } else {
        cell.setChecked(false);
      }
    }

    /**
     * Deferred like setAlbumLater, so the list swap happens on a later pass of the album list.
     */
    public void setAlbumsLater(List<MediaController.AlbumEntry2> list) {
      albumList.post(() -> setAlbums(list));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      AlbumCell cell = new AlbumCell(parent.getContext()) {
        @Override
        protected void onAttachedToWindow() {
          super.onAttachedToWindow();
          if (entry != null && entry.bucketId == selectedAlbumId) {
            setChecked(true);
          } else {
            setChecked(false);
          }
        }
      };
      cell.setOnClickListener(v -> AlbumListAdapter.this.onAlbumClick(cell, v));
      return new RecyclerView.ViewHolder(cell) {
      };
    }

  }

  /**
   * Adapter for the expanded grid. Each item is a PhotoRow holding columnCount photos, and rows
   * forward taps to the hook methods here, which do nothing unless a subclass such as
   * ChosenPhotoAdapter overrides them. setColumnCount must run before any count or bind, because
   * both divide or multiply by it.
   */
  public class AlbumPhotoAdapter extends RecyclerView.Adapter {

    private MediaController.AlbumEntry2 album;
    private int columnCount = 0;
    private int checkStyle = 0; //0 default   1 number
    private List selectedPaths; //check style uses this
    private boolean hidePlayIcon;

    public MediaController.AlbumEntry2 getAlbum() {
      return album;
    }

    /**
     * Bounds-checked lookup by absolute photo index; null when no album is set or the index is
     * outside it.
     */
    public MediaController.PhotoEntry getEntry(int index) {
      if (album != null && album.photos != null && index >= 0 && index < album.photos.size()) {
        return album.photos.get(index);
      }
      return null;
    }

    public void onEntryClicked(int index, MediaController.PhotoEntry entry) {

    }

    public void setHidePlayIcon(boolean hidePlayIcon) {
      this.hidePlayIcon = hidePlayIcon;

    }

    public void onCellSelected(MediaPhotoCell cell, MediaController.PhotoEntry entry) {

    }

    public void onEntryLongClicked(int index, MediaController.PhotoEntry entry) {

    }

    public void setCheckStyle(int style) {
      checkStyle = style;

    }

    public void setColumnCount(int count) {
      columnCount = count;
    }

    public void setSelectedPaths(List list) {
      this.selectedPaths = list;
    }

    /**
     * Swapping the album rebinds every row; a null album gives zero rows.
     */
    public void setAlbumEntry(final MediaController.AlbumEntry2 album) {
      this.album = album;
      notifyDataSetChanged();

    }

    /**
     * Rounds up, so a short last row still gets an item: 10 photos in 3 columns give 3 full rows
     * plus 1 more, 4 in total.
     */
    @Override
    public int getItemCount() {
      if (album == null || album.photos == null) {
        return 0;
      }
      int photoCount = album.photos.size() / columnCount;
      if (album.photos.size() % columnCount > 0) photoCount += 1;
      return photoCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      View view = holder.itemView;
      if (view instanceof PhotoRow) {
        PhotoRow photoRow = (PhotoRow) view;
        // A row position maps to a slice of the album, e.g. row 3 with 3 columns covers indices 9
        // to 11, clamped to 9..10 when there are 10 photos. The transition sizes are passed on so
        // rows bound during expansion use the interpolated cell sizes.
        int startIdx = position * columnCount;
        int endIdx = startIdx + columnCount;
        if (startIdx <= album.photos.size()) {
          if (endIdx > album.photos.size()) {
            endIdx = album.photos.size();
          }
          photoRow.bindPhotos(album.photos.subList(startIdx, endIdx), columnCount, transitionState == null ? null : transitionState.sizes);
        } else {
          photoRow.bindPhotos(null, columnCount, transitionState == null ? null : transitionState.sizes);
        }
        // A new listener is built on every bind and turns the in-row index back into an absolute
        // index, e.g. row 2, cell 1 with 3 columns gives 7.
        photoRow.setListener(new RowCellListener() {
          @Override
          public void onPhotoClick(int index, MediaController.PhotoEntry entry) {
            AlbumPhotoAdapter.this.onEntryClicked(position * columnCount + index, entry);
          }

          @Override
          public void onSelectToggle(MediaPhotoCell cell, MediaController.PhotoEntry entry) {
            AlbumPhotoAdapter.this.onCellSelected(cell, entry);
          }

          @Override
          public void onPhotoLongClick(int index, MediaController.PhotoEntry entry) {
            AlbumPhotoAdapter.this.onEntryLongClicked(position * columnCount + index, entry);
          }
        });
      } else {
        MediaPhotoCell cell = ((MediaPhotoCell) view);
        cell.setCheckVisible(true, checkStyle);

        MediaController.PhotoEntry photoEntry = album.photos.get(position);
        if (checkStyle == 1) {
          if (selectedPaths != null && photoEntry != null && selectedPaths.contains(photoEntry.path)) {
            cell.setCheckedWithNumber(true, selectedPaths.indexOf(photoEntry.path), false);
          } else {
            cell.setCheckedWithNumber(false, -1, false);
          }
        } else if (selectedPaths != null) {
          cell.setChecked(selectedPaths.contains(photoEntry), false);
        } else {
          cell.setChecked(false, false);
        }

        cell.setEntry(photoEntry);
      }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new RecyclerView.ViewHolder(new PhotoRow(parent.getContext())) {
      };
    }
  }

  /**
   * Row-level callbacks. index is the cell's position inside its row; AlbumPhotoAdapter adds the
   * row offset.
   */
  interface RowCellListener {

    void onPhotoClick(int index, MediaController.PhotoEntry entry);

    void onSelectToggle(MediaPhotoCell cell, MediaController.PhotoEntry entry);

    void onPhotoLongClick(int index, MediaController.PhotoEntry entry);

  }

  /**
   * Horizontal row with exactly columnCount MediaPhotoCells. Slots without a photo stay INVISIBLE
   * rather than GONE, so the column positions stay the same in a short last row.
   */
  class PhotoRow extends LinearLayout {

    private RowCellListener listener;

    public PhotoRow(Context context) {
      super(context);
      setOrientation(HORIZONTAL);
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Removes any non-cell children, reuses or creates cells up to the tile count, sizes each from
     * the matching entry in sizes or gives it 0x0 when no size exists, then trims extra cells from
     * the end.
     */
    private void layoutCells(int numberOfTiles, ArrayList<Point> sizes) {
      for (int i = 0; i < getChildCount(); i++) {
        View cell = getChildAt(i);
        if (!(cell instanceof MediaPhotoCell)) {
          removeView(cell);
          // Steps back because removeView shifted the next child into this index.
          i--;
        }
      }
      for (int i = 0; i < numberOfTiles; i++) {
        MediaPhotoCell cell;
        if (i >= getChildCount()) {
          cell = createCell();
          addView(cell);
        } else {
          cell = (MediaPhotoCell) getChildAt(i);
        }
        if (sizes != null && i < sizes.size()) {
          cell.setLayoutParams(new LayoutParams(sizes.get(i).x, sizes.get(i).y));
        } else {
          cell.setLayoutParams(new LayoutParams(0, 0));
        }
      }
      // Reuses the parameter as a counter, removing the last child until the child count equals
      // the tile count.
      for (; numberOfTiles < getChildCount(); numberOfTiles++) {
        removeViewAt(getChildCount() - 1);
      }
    }

    @NonNull
    private MediaPhotoCell createCell() {
      // Cells are numbered-check cells with the play icon hidden; on reattach they reread the
      // panel's selectedPaths, so an empty cell or a missing list shows as unchecked.
      MediaPhotoCell cell = new MediaPhotoCell(getContext()) {
        @Override
        protected void onAttachedToWindow() {
          super.onAttachedToWindow();
          if (selectedPaths != null && getCurrentEntry() != null) {
            int selectedIndex = selectedPaths.indexOf(getCurrentEntry().path);
            setCheckedWithNumber(selectedIndex >= 0, selectedIndex, false);
          } else {
            setCheckedWithNumber(false, -1, false);
          }
        }
      };
      cell.setClickable(true);
      cell.setCheckVisible(true, 1);
      cell.setHidePlayIcon(true);
      cell.setSizeMode(2);

      return cell;
    }

    private void onCellClick(int index, MediaController.PhotoEntry entry, View v) {
      if (listener != null) {
        listener.onPhotoClick(index, entry);
      }
    }

    private void onCellSelectClick(MediaPhotoCell cell, MediaController.PhotoEntry entry, View v) {
      if (listener != null) {
        listener.onSelectToggle(cell, entry);
      }
    }

    /**
     * Returning false reports the long press as not consumed.
     */
    private boolean onCellLongClick(int index, MediaController.PhotoEntry entry, View v) {
      if (listener != null) {
        listener.onPhotoLongClick(index, entry);
      }
      return false;
    }

    public void setListener(RowCellListener listener) {
      this.listener = listener;
    }

    /**
     * A null list binds no photos, so all slots become invisible; cells past the photo count are
     * hidden and lose their click listener.
     */
    public void bindPhotos(List<MediaController.PhotoEntry> photos, int columnCount, ArrayList<Point> sizes) {
      layoutCells(columnCount, sizes);

      int photosSize = photos == null ? 0 : photos.size();

      for (int i = 0; i < getChildCount(); i++) {
        View cell = getChildAt(i);
        if (i < photosSize) {
          cell.setVisibility(View.VISIBLE);
          MediaPhotoCell photoCell = (MediaPhotoCell) cell;
          MediaController.PhotoEntry photoEntry = photos.get(i);
          photoCell.setEntry(photoEntry);

          final int index = i;
          cell.setOnClickListener(v -> PhotoRow.this.onCellClick(index, photoEntry, v));
          photoCell.setCheckClickListener(v -> PhotoRow.this.onCellSelectClick(photoCell, photoEntry, v));
          cell.setOnLongClickListener(v -> PhotoRow.this.onCellLongClick(index, photoEntry, v));
        } else {
          cell.setVisibility(View.INVISIBLE);
          cell.setOnClickListener(null);
        }


      }
    }

    /**
     * Renumbers every cell from its index in selectedPaths; a cell without an entry, or one that
     * is not selected, gets -1.
     */
    public void refreshCellStates() {
      for (int i = 0; i < getChildCount(); i++) {
        MediaPhotoCell photoCell = (MediaPhotoCell) getChildAt(i);
        if (photoCell.getCurrentEntry() != null) {
          photoCell.setCheckNumber(selectedPaths.indexOf(photoCell.getCurrentEntry().path));
        } else {
          photoCell.setCheckNumber(-1);
        }
      }
    }

    /**
     * Only cells that have a matching size entry are resized; the rest keep their current layout
     * params.
     */
    public void applySizes(ArrayList<Point> sizes) {
      for (int i = 0; i < getChildCount(); i++) {
        MediaPhotoCell cell = (MediaPhotoCell) getChildAt(i);
        if (sizes != null && sizes.size() > i) {
          cell.setSizeMode(2);
          cell.setLayoutParams(new LayoutParams(sizes.get(i).x, sizes.get(i).y));
        }
      }
    }
  }

  /**
   * Values for animState. Only IDLE lets the sheet handle its own drags and lets a preview release
   * start. OPENING is set by show3, CLOSING by dismissSheet, ANIMATING by animateSheetHeight, and
   * FLINGING by onPreviewRelease.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_OPENING = 1;
  private static final int STATE_CLOSING = 2;
  private static final int STATE_ANIMATING = 3;
  private static final int STATE_FLINGING = 4;
  private BaseFragment baseFragment;
  /**
   * Account captured once at construction; show3 loads that account's gallery albums.
   */
  private int currentAccount = ConnectionsManager.getCurrentAccount();
  private Context context;
  private int animState = STATE_IDLE;
  /**
   * Ordered picks. A photo's position here is the number shown on its cell, and the list is handed
   * by reference to albumPhotoAdapter, so every list reads the same selection.
   */
  private ArrayList<String> selectedPaths = new ArrayList<>();

  /**
   * Path to entry for each selected photo. It has the same keys as selectedPaths and is used to
   * build the send list and to answer isPhotoChecked.
   */
  private HashMap<String, MediaController.PhotoEntry> selectedEntries = new HashMap<>();
  /**
   * Selected photos (not videos) over 25 MB. While it is not empty, onOriginalClick refuses to
   * toggle the original option and shows a hint.
   */
  private HashMap<String, MediaController.PhotoEntry> largeEntries = new HashMap<>();
  private TransitionState transitionState;
  private int minFlingVelocity;
  private int touchSlop;
  private Paint paint;
  private boolean groupMode = false;
  private Toast hintToast;
  private AnimatorSet settleAnimator;
  /**
   * True from beginExpand until settleSheet. While set, vertical moves resize the sheet instead of
   * scrolling the lists.
   */
  private boolean draggingPhotos = false;
  /**
   * Collapsed header height; updateHeaderProgress grows it to the action bar height at full
   * progress.
   */
  private int headerHeight = AndroidUtilities.dp(39);
  private ViewGroup parentContainer;
  private FrameLayout rootContainer;
  private float lastProgress;
  private LinearLayout sheetLayout;
  private FrameLayout headerContainer;
  private View dragHandle;
  private TextView titleView;
  private FrameLayout pagerContainer;
  private RecyclerView albumList;
  private RecyclerView photoGrid;
  private SelectionActionBar bottomBar;
  private PhotoGridAdapter photoAdapter;
  private LinearLayoutManager photoLayoutManager;
  private LinearLayoutManager albumPhotoLayoutManager;
  private AlbumListAdapter albumAdapter;
  private LinearLayoutManager albumListLayoutManager;
  /**
   * Counts finished fling animations; preview handling continues once it reaches 2.
   */
  private int settleCount;
  private FrameLayout hintContainer;
  private TextView hintView;
  private ImageThumbnailView previewView;
  /**
   * True while a strip photo has been lifted into previewView; resetPreview clears it.
   */
  private boolean previewDragging;
  private AlbumPhotoAdapter albumPhotoAdapter;

  /**
   * Package-visible so ChosenPhotoAdapter can walk its rows and renumber them.
   */
  RecyclerView albumPhotoList;

  private GeneralCheckBox originalCheckBox;
  private ImageView groupToggleButton;

  private VelocityTracker velocityTracker;
  private int maxFlingVelocity;
  private ImageView albumButton;
  private LinearLayout originalRow;
  private boolean singleSelectMode;
  private int backgroundColor = Theme.getColor("windowBackgroundWhite");
  /**
   * Viewer callbacks. Every index is resolved against whichever list is active: the album grid
   * when albumPhotoList is visible, the strip otherwise.
   */
  private PhotoViewer.PhotoViewerProvider photoViewerListener = new PhotoViewer.PhotoViewerListener() {
    @Override
    public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
      sendSelected(index, videoEditedInfo);
    }

    // Toggles the photo at the viewer's index, renumbers all visible cells of the active list,
    // updates the cell itself if it is on screen, and returns the total selection count.
    @Override
    public int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo) {
      View view = getViewAt(index);

      MediaController.PhotoEntry entry;
      if (isAlbumPhotoMode()) {
        entry = albumPhotoAdapter.getEntry(index);
      } else {
        entry = photoAdapter.getPhotoAt(index);
      }

      // An out-of-range index gives a null entry, which toggleEntrySelection rejects with the
      // original-size hint and a result of -1.
      final int selected = toggleEntrySelection(entry);

      if (isAlbumPhotoMode()) {
        for (int i = 0; i < albumPhotoList.getChildCount(); i++) {
          PhotoRow photoRow = (PhotoRow) albumPhotoList.getChildAt(i);
          if (photoRow != null) {
            photoRow.refreshCellStates();
          }
        }
      } else {
        for (int i = 0; i < photoGrid.getChildCount(); i++) {
          MediaPhotoCell photoCell = (MediaPhotoCell) photoGrid.getChildAt(i);
          if (photoCell.getCurrentEntry() != null) {
            photoCell.setCheckNumber(selectedPaths.indexOf(photoCell.getCurrentEntry().path));
          }
        }
      }

      if (view instanceof MediaPhotoCell) {
        MediaPhotoCell cell = (MediaPhotoCell) view;
        if (cell != null) {
          cell.setCheckedWithNumber(selected >= 0, selected, true);
        }
      }

      return selectedPaths.size();
    }

    // Returns the pick number for the photo, or -1 when it is not selected or the index is out of
    // range.
    public int getSelectedIndex(int index) {
      MediaController.PhotoEntry entry;
      if (isAlbumPhotoMode()) {
        entry = albumPhotoAdapter.getEntry(index);
      } else {
        entry = photoAdapter.getPhotoAt(index);
      }
      if (entry != null) {
        return selectedPaths.indexOf(entry.path);
      }
      return -1;
    }

    public boolean allowMultiSelect() {
      return true;
    }

    public int getSelectedCount() {
      return selectedPaths.size();
    }

    // Membership is checked in selectedEntries, whose keys match selectedPaths.
    @Override
    public boolean isPhotoChecked(int index) {
      MediaController.PhotoEntry entry;
      if (isAlbumPhotoMode()) {
        entry = albumPhotoAdapter.getEntry(index);
      } else {
        entry = photoAdapter.getPhotoAt(index);
      }
      if (entry != null) {
        return selectedEntries.containsKey(entry.path);
      }
      return false;
    }

    // Rebinds the on-screen cell to its current entry so it redraws after an edit in the viewer;
    // strip cells keep their existing filter string.
    public void updatePhotoAtIndex(int index) {
      View view = getViewAt(index);
      if (view instanceof MediaPhotoCell) {
        MediaPhotoCell cell = (MediaPhotoCell) view;
        if (isAlbumPhotoMode()) {
          cell.setEntry(cell.getCurrentEntry());
        } else {
          cell.setFilteredEntry(cell.getCurrentEntry(), cell.filter);
        }
      } else {
        FileLog.v("PhotoPickerDialog.updatePhotoAtIndex cell is null");
      }
    }

    // Gives the viewer the window position, bitmap and scale of the thumbnail at the index, for
    // its open and close animation. Returns null when the cell is not laid out.
    @Override
    public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
      RecyclerView list = null;

      if (isAlbumPhotoMode()) {
        list = albumPhotoList;
      } else {
        list = photoGrid;
      }

      View view = getViewAt(index);
      if (view instanceof MediaPhotoCell) {
        MediaPhotoCell cell = (MediaPhotoCell) view;
        int coords[] = new int[2];
        cell.thumbImage.getLocationInWindow(coords);
        PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
        object.viewX = coords[0];
        object.viewY = coords[1] - 0;
        object.parentView = list;
        object.thumb = (object.imageReceiver = cell.thumbImage.getImageReceiver()).getBitmap();
        object.scale = cell.thumbImage.getScaleX();
        return object;
      } else if (view instanceof SharedDocumentCell) {
        SharedDocumentCell cell = (SharedDocumentCell) view;

        int coords[] = new int[2];
        cell.thumbView.getLocationInWindow(coords);
        PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
        object.viewX = coords[0];
        object.viewY = coords[1] - 0;
        object.parentView = list;
        object.thumb = (object.imageReceiver = cell.thumbView.getImageReceiver()).getBitmap();
        object.scale = cell.thumbView.getScaleX();
        return object;
      }

      return null;
    }

    @Override
    public Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
      Bitmap bitmap = null;
      View view = getViewAt(index);
      if (view instanceof MediaPhotoCell) {
        bitmap = ((MediaPhotoCell) view).thumbImage.getImageReceiver().getBitmap();
      } else if (view instanceof SharedDocumentCell) {
        bitmap = ((SharedDocumentCell) view).thumbView.getImageReceiver().getBitmap();
      }

      // A recycled bitmap cannot be drawn, so none is returned.
      if (bitmap != null && bitmap.isRecycled()) {
        bitmap = null;
      }

      return bitmap;
    }

    // In album mode the index splits into a row and a column, e.g. 7 with 3 columns gives row 2,
    // cell 1. Returns null when that row is not laid out.
    private View getViewAt(int index) {
      if (isAlbumPhotoMode()) {
        int row = index / columnCount();
        View rowView = albumPhotoLayoutManager.findViewByPosition(row);
        View view = null;
        if (rowView instanceof PhotoRow) {
          view = ((PhotoRow) rowView).getChildAt(index % columnCount());
        }
        return view;
      } else {
        return photoLayoutManager.findViewByPosition(index);
      }
    }

  };

  /**
   * Container that showOriginalHint and showGroupHelp reuse as a custom Toast view; only the text
   * and width change between uses.
   */
  private void createHintView() {
    hintContainer = new FrameLayout(context);

    hintView = new TextView(context);
    hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    hintView.setTextColor(0xffffffff);
    hintView.setMaxLines(1);
    hintView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));

    GradientDrawable backDrawable = new GradientDrawable();
    backDrawable.setCornerRadius(AndroidUtilities.dp(6));
    backDrawable.setColor(0xff323232);
    hintView.setBackground(backDrawable);

    hintContainer.addView(hintView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10, 0, 10, 0));
  }

  /**
   * Bottom bar with the count, send button, group toggle and original-image row.
   * hideOriginalOptions runs last, so in single-select mode the group and original controls are
   * hidden.
   */
  private void createBottomBar() {
    bottomBar = new SelectionActionBar(context);
    bottomBar.setClickable(true);
    bottomBar.getCountText().setTextColor(Theme.getColor("key_global_light_color"));
    bottomBar.setOnButtonClick(this::onSendClick);
    bottomBar.setVisibility(View.VISIBLE);

    groupToggleButton = new ImageView(context);
    groupToggleButton.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
    groupToggleButton.setImageResource(R.drawable.btn_photo_split_n);
    groupToggleButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
    groupToggleButton.setOnClickListener(this::onGroupToggleClick);
    bottomBar.addView(groupToggleButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 18, 0, 0, 0));

    originalRow = new LinearLayout(context);
    originalRow.setOrientation(LinearLayout.HORIZONTAL);
    originalRow.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
    bottomBar.addView(originalRow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

    originalCheckBox = new GeneralCheckBox(context);
    // The box itself ignores taps; the row's click handler decides, so the large-file check runs
    // before the state changes.
    originalCheckBox.setClickable(false);
    originalRow.addView(originalCheckBox, LayoutHelper.createLinear(20, 20, Gravity.CENTER_VERTICAL, 0, 0, 5, 0));

    originalRow.setOnClickListener(this::onOriginalClick);
    originalCheckBox.setOnCheckedChangeListener(this::onOriginalChecked);

    TextView textView = new TextView(context);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    textView.setTextColor(Theme.getColor("key_global_general_text_color"));
    textView.setMaxLines(1);
    textView.setGravity(Gravity.CENTER);
    textView.setText(LocaleController.getString("OriginalImage", R.string.OriginalImage));
    originalRow.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

    hideOriginalOptions(textView);
  }

  /**
   * Header with a close button, a drag handle and a title. updateHeaderProgress fades the handle
   * out and the title in as the sheet expands.
   */
  private void createHeader() {
    headerContainer = new FrameLayout(context);

    ImageView closeBtn = new ImageView(context);
    closeBtn.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12));
    closeBtn.setImageResource(R.drawable.btn_photo_close_30);
    closeBtn.setColorFilter(Theme.getColor("key_album_browse_close_icon_color"));
    closeBtn.setOnClickListener(this::onCloseClick);
    headerContainer.addView(closeBtn, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

    dragHandle = new View(context) {

      RectF bounds = new RectF();

      @Override
      protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is read from the theme on every draw.
        paint.setColor(Theme.getColor("key_album_drag_line_color"));
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = this.getMeasuredWidth();
        bounds.bottom = this.getMeasuredHeight();
        canvas.drawRoundRect(bounds, AndroidUtilities.dp(1.5f), AndroidUtilities.dp(1.5f), paint);
      }
    };
    headerContainer.addView(dragHandle, LayoutHelper.createFrame(33, 3, Gravity.CENTER));

    titleView = new TextView(context);
    titleView.setMaxLines(1);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
    titleView.setTextSize(16);
    titleView.setAlpha(0f);
    headerContainer.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
  }

  /**
   * Album selector; it starts at height 0 and scaleAlbumList grows it during expansion.
   */
  private void createAlbumList() {
    albumList = new RecyclerView(context) {
      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
      }

      @Override
      public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
      }
    };
    albumListLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    albumList.setLayoutManager(albumListLayoutManager);
    albumAdapter = new AlbumListAdapter();
    albumList.setAdapter(albumAdapter);
  }

  /**
   * Expanded grid. Its touch handling lets a downward drag that starts with the grid scrolled to
   * its top collapse the sheet again.
   */
  private void createAlbumPhotoList() {
    albumPhotoList = new RecyclerView(context) {

      private PointF lastTouch = null;

      @Override
      public boolean onTouchEvent(MotionEvent e) {
        // One VelocityTracker is shared by the grid, the strip and the sheet; it is created on
        // first use and recycled in dismissSheet.
        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        final int action = e.getActionMasked();
        // First visible row; the sheet is only pulled down while row 0 sits at or below the top
        // edge.
        final int pos = albumPhotoLayoutManager.findFirstVisibleItemPosition();

        boolean eaten = false;

        // only pull the sheet down while the grid is scrolled to its top
        if (draggingPhotos || (pos == 0 && albumPhotoLayoutManager.findViewByPosition(pos).getTop() >= 0)) {
          if (action == MotionEvent.ACTION_MOVE) {
            if (lastTouch != null) {
              // dy is positive when the finger moves down.
              float dy = e.getRawY() - lastTouch.y;
              // In the expanded state transitionState already exists, so beginExpand only sets
              // draggingPhotos and shows the strip again for the reverse interpolation.
              if (!draggingPhotos) {
                if (dy > touchSlop) {
                  beginExpand();
                }

              }

              if (draggingPhotos) {
                // Negated so a downward finger movement lowers the sheet height.
                resizeSheetBy((int) -dy);
                eaten = true;
              }

              lastTouch.set(e.getRawX(), e.getRawY());
            } else {
              // The first MOVE only records a start point, so each drag begins with no height
              // change.
              lastTouch = new PointF(e.getRawX(), e.getRawY());
            }
          } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (draggingPhotos) {
              // Velocity in pixels per second, capped at the system maximum. A negative value
              // means upward, which settleSheet treats as a request to expand.
              velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
              float velocity = velocityTracker.getYVelocity();
              settleSheet(velocity);

              eaten = true;
            }


            lastTouch = null;
            velocityTracker.clear();
          }
        }

        // A consumed event is not passed to RecyclerView, so the grid does not scroll while it
        // resizes the sheet.
        return eaten || super.onTouchEvent(e);
      }
    };

    albumPhotoList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    albumPhotoList.setBackgroundColor(backgroundColor);

    albumPhotoLayoutManager = new LinearLayoutManager(context);

    albumPhotoList.setLayoutManager(albumPhotoLayoutManager);

    // ChosenPhotoAdapter handles taps; style 1 shows numbered checks, read from the shared
    // selectedPaths list.
    albumPhotoAdapter = new ChosenPhotoAdapter(PhotoPickerPanel.this);
    albumPhotoAdapter.setCheckStyle(1);
    albumPhotoAdapter.setHidePlayIcon(true);
    albumPhotoAdapter.setSelectedPaths(selectedPaths);

    albumPhotoList.setAdapter(albumPhotoAdapter);
    albumPhotoList.setVisibility(View.GONE);

    albumPhotoAdapter.setColumnCount(columnCount());
  }

  /**
   * Collapsed strip. dispatchTouchEvent sorts each gesture once it moves past the touch slop:
   * mostly vertical lifts a preview, otherwise the gesture is locked to normal horizontal
   * scrolling.
   */
  private void createPhotoGrid() {
    photoGrid = new RecyclerView(context) {

      float downX;
      float downY;
      float lastX;
      float lastY;
      // 0 while the gesture is undecided, 1 once it has been locked to horizontal scrolling until
      // the finger lifts.
      int gestureMode = 0;

      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {

        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
          downX = lastX = ev.getRawX();
          downY = lastY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
          float dx = Math.abs(ev.getRawX() - downX);
          float dy = Math.abs(ev.getRawY() - downY);
          // Distance from the down point in raw screen coordinates, compared against the touch
          // slop.
          double dist = Math.sqrt(dx * dx + dy * dy);
          // a mostly vertical drag picks up the photo, a horizontal one scrolls the strip
          if (gestureMode == 0 && !previewDragging && dist > touchSlop) {
            if (dy > dx) {
              // Uses view-local coordinates to find the cell under the finger; when no cell is
              // hit, the gesture stays undecided.
              previewDragging = startPreviewAt(ev.getX(), ev.getY());
            } else {
              gestureMode = 1;
            }
          }

          // Change since the previous move, not since the down point, so dragPreview moves the
          // preview by steps.
          float fdy = ev.getRawY() - lastY;
          lastX = ev.getRawX();
          lastY = ev.getRawY();

          if (previewDragging) {
            dragPreview(fdy);
            // Consuming the event stops the strip from scrolling while the preview follows the
            // finger.
            return true;
          }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
          if (previewDragging) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float xv = velocityTracker.getXVelocity();
            float yv = velocityTracker.getYVelocity();
            // Release velocities in pixels per second decide between a fling and the slow-release
            // check.
            onPreviewRelease(xv, yv);

          }

          // Reset for the next gesture, and the tracker is cleared so old samples do not skew the
          // next release.
          gestureMode = 0;
          velocityTracker.clear();

          if (previewDragging) return true;
        }

        return super.dispatchTouchEvent(ev);
      }
    };
    photoGrid.setScrollBarSize(0);
    photoLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    photoGrid.setBackgroundColor(backgroundColor);
    photoGrid.setLayoutManager(photoLayoutManager);
    photoAdapter = new PhotoGridAdapter();
    photoGrid.setAdapter(photoAdapter);

    // Returning false lets RecyclerView run its own fling after the check boxes are repositioned.
    photoGrid.setOnFlingListener(new RecyclerView.OnFlingListener() {

      @Override
      public boolean onFling(int velocityX, int velocityY) {
        refreshVisibleCells();
        return false;
      }
    });

    photoGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Every scroll step repositions each visible cell's check box against the strip's scroll
        // offset and width.
        refreshVisibleCells();
      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          refreshVisibleCells();
        }
      }
    });
  }

  /**
   * Floating round button that expands the sheet in one step; beginExpand hides it and a finished
   * collapse shows it again.
   */
  private void createAlbumButton() {
    albumButton = new AppCompatImageView(context);
    albumButton.setImageResource(R.drawable.btn_photo_ablum);
    albumButton.setColorFilter(0xff787878);
    albumButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    GradientDrawable bg = new GradientDrawable();
    bg.setColor(0xffffffff);
    bg.setCornerRadius(AndroidUtilities.dp(40));
    albumButton.setBackground(bg);
    albumButton.setElevation(AndroidUtilities.dp(4));

    albumButton.setOnClickListener(v -> expandSheet());
  }

  private void createPreview() {
    previewView = new ImageThumbnailView(context);
    previewView.setVisibility(View.GONE);
  }

    /**
     * Visible means attached to some parent and set to VISIBLE.
     */
    public boolean isVisible() {
    return rootContainer.getParent() != null && rootContainer.getVisibility() == View.VISIBLE;
  }

  /**
   * Rebuilds the collapsed layout. On phones with picks in strip mode, it then scrolls so the most
   * recent pick is at the left; a pick not in the strip gives -1, clamped to position 0.
   */
  public void refreshLayoutIfVisible() {
    if (!isVisible()) {
      return;
    }

    resetLayout();

    rootContainer.requestLayout();

    if (!isAlbumPhotoMode() && !AndroidUtilities.isTablet() && selectedPaths.size() > 0) {
      int idx = photoAdapter.indexOfPath((String) selectedPaths.get(selectedPaths.size() - 1));
      photoLayoutManager.scrollToPositionWithOffset(Math.max(idx, 0), 0);

    }
  }

  public void setDelegate(PickerDelegate delegate) {
    this.delegate = delegate;
  }

  public PhotoPickerPanel(final BaseFragment baseFragment) {
    this(baseFragment, false);
  }

  /**
   * A null fragment or one without an activity returns early, leaving the context and every view
   * null, so the panel must only be built while an activity is present.
   */
  public PhotoPickerPanel(final BaseFragment baseFragment, boolean singleSelectMode) {
    this.singleSelectMode = singleSelectMode;
    if (baseFragment == null) {
      return;
    }

    if (baseFragment.getParentActivity() == null) {
      return;
    }

    this.context = baseFragment.getParentActivity();
    this.baseFragment = baseFragment;

    ViewConfiguration vc = ViewConfiguration.get(context);
    // Slop and fling limits come from the system, so drag and fling thresholds scale with screen
    // density.
    touchSlop = vc.getScaledTouchSlop();
    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

    paint = new Paint();
    paint.setAntiAlias(true);

    // The overlay is attached to this container when resetLayout runs.
    parentContainer = baseFragment.getContainerView();

    // Full-screen overlay. The sheet is clickable and consumes its own touches, so a touch that
    // reaches this layer fell outside the sheet and closes it on touch down.
    rootContainer = new FrameLayout(context) {

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          dismissSheet();
        }
        return super.onTouchEvent(event);
      }
    };

    // Dragging anywhere on the sheet past the touch slop starts a resize. While an animation runs,
    // touches are consumed only if a preview or resize drag is in progress.
    sheetLayout = new LinearLayout(context) {

      float downX;
      float downY;
      float lastX;
      float lastY;

      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouchEvent(MotionEvent e) {
        if (animState != STATE_IDLE) {
          return previewDragging || draggingPhotos || super.onTouchEvent(e);
        }

        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          downX = lastX = e.getRawX();
          downY = lastY = e.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
          int diffX = (int) (e.getRawX() - downX);
          int diffY = (int) (e.getRawY() - downY);

          // Uses both axes, so even a mostly sideways drag past the slop starts the resize.
          double distance = Math.sqrt(diffX * diffX + diffY * diffY);
          if (!draggingPhotos && distance > touchSlop) {
            beginExpand();
          }
          if (draggingPhotos) {
            // lastY minus the current Y is positive when the finger moves up, which grows the
            // sheet.
            resizeSheetBy((int) (lastY - e.getRawY()));
          }

          lastX = e.getRawX();
          lastY = e.getRawY();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
          if (draggingPhotos) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float velocity = velocityTracker.getYVelocity();
            settleSheet(velocity);
          }

          velocityTracker.clear();
        } else {
          return super.onTouchEvent(e);
        }
        return true;
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops ancestors from taking over the gesture once a drag begins inside the sheet.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
      }
    };
    rootContainer.addView(sheetLayout, new FrameLayout.LayoutParams(-1, collapsedHeight(), Gravity.BOTTOM));

    GradientDrawable bg = new GradientDrawable();
    bg.setColor(backgroundColor);
    int r = AndroidUtilities.dp(16);
    // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the two top corners
    // are rounded.
    float[] radii = { r, r, r, r, 0, 0, 0, 0 };
    bg.setCornerRadii(radii);

    sheetLayout.setClickable(true);
    sheetLayout.setBackground(bg);

    sheetLayout.setOrientation(LinearLayout.VERTICAL);

    createHeader();
    sheetLayout.addView(headerContainer, new LinearLayout.LayoutParams(-1, headerHeight));

    createAlbumList();
    // Height 0 keeps the album selector hidden in the collapsed layout.
    sheetLayout.addView(albumList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0));

    pagerContainer = new FrameLayout(context);
    // Weight 1 gives the pager all height left after the header, album list and bottom bar.
    sheetLayout.addView(pagerContainer, new LinearLayout.LayoutParams(-1, 0, 1));

    createAlbumPhotoList();
    pagerContainer.addView(albumPhotoList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

    createPhotoGrid();
    // Added after the album grid, so the strip is drawn on top of it in the same frame.
    pagerContainer.addView(photoGrid, new FrameLayout.LayoutParams(-1, (int) collapsedGridHeight(), Gravity.TOP));

    createAlbumButton();
    pagerContainer.addView(albumButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM, 0, 0, 24.5f, 24.5f));

    createBottomBar();
    sheetLayout.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 41, Gravity.BOTTOM));

    createHintView();
    createPreview();
    // The preview lives in the overlay rather than the sheet, so it can be dragged above the
    // sheet.
    rootContainer.addView(previewView);

    updateSelectionCount();
  }

    /**
     * Registers for album updates and requests a gallery load on every call. The open animation
     * runs only when idle with no other settle animation running; it fades the sheet in while
     * sliding it up from collapsedHeight, and it calls delegate.show when it ends.
     */
    public void show3() {
      NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoad);
      MediaController.loadGalleryAlbums(currentAccount);
      if (animState == STATE_IDLE && (settleAnimator == null || !settleAnimator.isRunning())) {
        animState = STATE_OPENING;

        sheetLayout.setVisibility(View.VISIBLE);

        resetLayout();

        settleAnimator = new AnimatorSet();
        settleAnimator.playTogether(ObjectAnimator.ofFloat(sheetLayout, View.ALPHA, 0, 1),
            ObjectAnimator.ofFloat(sheetLayout, View.TRANSLATION_Y, collapsedHeight(), 0));
        settleAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {

            animState = STATE_IDLE;
            refreshVisibleCells();
            settleAnimator = null;
            if (delegate != null) {
              delegate.show();
            }
          }
        });
        settleAnimator.start();
      }

    }

  /**
   * Removes the album observer first, then returns early if a settle animation is still running.
   * Otherwise it clears the selection and album choice at once, runs a 50 ms fade and slide-down,
   * and detaches the overlay when that ends.
   */
  public void dismissSheet() {
    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoad);
    if (settleAnimator != null && settleAnimator.isRunning() && animState != STATE_IDLE) {
      return;
    }
    if (delegate != null) {
      delegate.onDismiss();
    }

    animState = STATE_CLOSING;

    clearSelection();

    if (albumAdapter != null) {
      albumAdapter.selectedAlbumId = -1;
    }

    settleAnimator = new AnimatorSet();

    settleAnimator.playTogether(ObjectAnimator.ofFloat(sheetLayout, View.ALPHA, 1, 0),
        ObjectAnimator.ofFloat(sheetLayout, View.TRANSLATION_Y, 0, sheetLayout.getMeasuredHeight()));

    settleAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {

        animState = STATE_IDLE;
        settleAnimator = null;

        resetSheetState();

        if (delegate != null) {
          delegate.hide();
        }
      }
    });
    settleAnimator.setInterpolator(new AccelerateInterpolator());
    settleAnimator.setDuration(50);
    settleAnimator.start();

    // The shared tracker is recycled here; the touch handlers obtain a new one on the next
    // gesture.
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }

  }

    /**
     * Ignores notifications whose second argument is not a list of AlbumEntry2. Only a visible
     * panel drops picks whose files no longer exist, moves the album with id 0 to the front, fills
     * the strip from the first album, keeps the previously chosen album when it is still present
     * and otherwise falls back to the first, and sets the title. The selection count is refreshed
     * for every notification.
     */
    @Override
  public void didReceivedNotification(int id, int account, Object... args) {
      if (id ==  NotificationCenter.albumsDidLoad) {
          if(args==null||args.length<=1)
              return;
          if (!(args[1] instanceof List)) {
              return;
          }
          List list = (List) args[1];
          if (list.size() > 0) {
              if (!(list.get(0) instanceof MediaController.AlbumEntry2)) {
                  return;
              }
          }
          if (isVisible()) {
              // 检查都还在
              for (int i = 0; i < selectedPaths.size(); i++) {
                  String path = selectedPaths.get(i);
                  if (!new java.io.File(path).exists()) {
                      selectedPaths.remove(path);
                      selectedEntries.remove(path);
                      largeEntries.remove(path);
                      // Steps back because the removal shifted the next path into this index.
                      i--;
                  }
              }

              MediaController.AlbumEntry2 albumEntry = null;
              ArrayList<MediaController.AlbumEntry2> albums = (ArrayList<MediaController.AlbumEntry2>) args[1];
              if (albums == null) {
                  return;
              }
              // move the album with id 0 to the front
              for (int a = 0; a < albums.size(); a++) {
                  albumEntry = albums.get(a);
                  if (albumEntry != null && albumEntry.bucketId == 0) {
                      // removeGifs edits the album's own photo list, so the strip and grid both
                      // see the filtered list.
                      if (singleSelectMode) {
                          removeGifs(albumEntry);
                      }
                      albums.remove(albumEntry);
                      albums.add(0, albumEntry);
                      break;
                  }
              }


              if (albums.size() > 0) {
                  photoAdapter.setAlbumLater(albums.get(0));
              }

              // If the search loop runs to the end (i equals size), the chosen album is gone and
              // the first album takes its place.
              if (albums.size() > 0 && albumAdapter.selectedAlbumId != -1) {
                  int i = 0;
                  for (i = 0; i < albums.size(); i++) {
                      if (albums.get(i).bucketId == albumAdapter.selectedAlbumId) {
                          albumPhotoAdapter.setAlbumEntry(albums.get(i));
                          break;
                      }
                  }
                  if (i == albums.size()) {
                      albumAdapter.selectedAlbumId = albums.get(0).bucketId;
                      // Posted like the adapter updates, so the grid changes happen after this
                      // callback returns.
                      albumPhotoList.post(() -> selectDefaultAlbumOnUpdate(albums));
                  }
              } else if (albums.size() > 0) {
                  albumAdapter.selectedAlbumId = albums.get(0).bucketId;
                  albumPhotoList.post(() -> selectDefaultAlbum(albums));
              } else {
                  albumAdapter.selectedAlbumId = -1;
                  albumPhotoList.post(() -> clearAlbumSelection());
              }
              albumAdapter.setAlbumsLater(albums);

              if (albums.isEmpty()) {
                  setTitleText(LocaleController.getString("AllPhotos", R.string.AllPhotos));
              } else if (albumAdapter.selectedAlbumId == -1) {
                  setTitleText(albums.get(0).bucketName);
              } else {
                  for (int i = 0; i < albums.size(); i++) {
                      if (albums.get(i) != null && albums.get(i).bucketId == albumAdapter.selectedAlbumId) {
                          setTitleText(albums.get(i).bucketName);
                          break;
                      }
                  }
              }
          }
      }
    updateSelectionCount();
  }

  private PickerDelegate delegate;

  private float lastFlingValue;

    /**
     * Each frame only reclamps the preview and updates the hint, without moving it sideways.
     */
    private void onHorizontalFlingUpdate(DynamicAnimation animator, float value, float velocity) {
    dragPreview(0);
  }

  /**
   * Whichever fling end brings settleCount to 2 returns to IDLE and reruns the release with zero
   * velocity, which takes the slow path that decides between sending and returning.
   */
  private void onHorizontalFlingEnd(DynamicAnimation animator, boolean canceled, float value, float velocity) {

    if (++settleCount == 2) {
      animState = STATE_IDLE;
      onPreviewRelease(0, 0);
    }
  }

  /**
   * The fling value is the total distance since 0, so the difference from the last frame is the
   * step, e.g. values 0, 30, 52 give steps of 30 and 22.
   */
  private void onVerticalFlingUpdate(DynamicAnimation animator, float value, float velocity) {
    dragPreview(value - lastFlingValue);
    lastFlingValue = value;
  }

  private void onVerticalFlingEnd(DynamicAnimation animator, boolean canceled, float value, float velocity) {

    if (++settleCount == 2) {
      animState = STATE_IDLE;
      onPreviewRelease(0, 0);
    }
  }

  /**
   * progress = (height - collapsed) / (expanded - collapsed); e.g. collapsed 300, expanded 2000
   * and height 1150 give 0.5.
   */
  private void onHeightAnimated(ValueAnimator animator) {
    ViewGroup.LayoutParams params = sheetLayout.getLayoutParams();
    params.height = (Integer) animator.getAnimatedValue();
    sheetLayout.setLayoutParams(params);

    float progress = (params.height * 1.0f - collapsedHeight()) / (expandedHeight() - collapsedHeight());
    applyProgress(progress);
  }

    private void onDragHandleClick(View v) {
    expandSheet();
  }

    private void onSendClick(View v) {
    sendSelected(-1, null);
  }

  /**
   * While any selected photo exceeds the size limit, the original option cannot be toggled; a hint
   * is shown instead.
   */
  private void onOriginalClick(View v) {
    if (!largeEntries.isEmpty()) {
      showOriginalHint();
    } else {
      originalCheckBox.setChecked(!originalCheckBox.isChecked(), true);
    }
  }

    /**
     * Original mode hides the group toggle; if group mode was on, a simulated click turns it off,
     * which also runs showGroupHelp.
     */
    private void onOriginalChecked(boolean checked) {
        if (checked) {
            groupToggleButton.setVisibility(View.GONE);
            if (groupMode) { //关闭分组开关
                groupToggleButton.performClick();
            }
        } else {
            groupToggleButton.setVisibility(View.VISIBLE);
        }
    }

  /**
   * Flips group mode, tints the button to match, and may show a help toast.
   */
  private void onGroupToggleClick(View v) {
    groupMode = !groupMode;
    if (groupMode) {
      groupToggleButton.setColorFilter(Theme.getColor("key_global_light_color"));
    } else {
      groupToggleButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
    }
    showGroupHelp();
  }

  private void onCloseClick(View v) {
    dismissSheet();
  }

  /**
   * Copies the cell's thumbnail into the floating preview at the same size, hides the source cell,
   * and places the preview at the cell's screen position. Returns false when no photo cell is
   * under the point.
   */
  private boolean startPreviewAt(float x, float y) {
    View target = photoGrid.findChildViewUnder(x, y);
    if (target instanceof MediaPhotoCell) {
      MediaPhotoCell cell = (MediaPhotoCell) target;
      previewView.setFromView(cell);
      cell.setVisibility(View.INVISIBLE);

      previewView.setVisibility(View.VISIBLE);
      previewView.setImage(cell.thumbImage.getImageReceiver().getBitmap());
      previewView.setLayoutParams(LayoutHelper.createFrame(AndroidUtilities.pxToDp(cell.getMeasuredWidth()), AndroidUtilities.pxToDp(cell.getMeasuredHeight())));

      Rect globalRect = new Rect();
      target.getGlobalVisibleRect(globalRect);

      int left = globalRect.left - photoGrid.getScrollX();
      // Taking the bottom minus the full height gives the cell's real top even when its visible
      // rect is clipped at the top.
      int top = globalRect.bottom - cell.getMeasuredHeight();

      previewView.setInitTranslation(new Point(left, top));
      previewView.setTranslationX(left);
      previewView.setTranslationY(top);
      previewView.setPivotX(cell.getMeasuredWidth() >> 1);
      previewView.setPivotY(cell.getMeasuredHeight() >> 1);
      previewView.setHintVisible(false);

      return true;
    }

    return false;
  }

    /**
     * Moves the preview only vertically, never more than its own height above the top edge, and
     * shows the hint once it is lifted more than 40 dp above its start.
     */
    private void dragPreview(float offset) {

    float y = previewView.getTranslationY() + offset;
    if (y < 0 - previewView.getMeasuredHeight()) {
      y = 0 - previewView.getMeasuredHeight();
    }

    previewView.setTranslationY(y);

    float diffy = (previewView.getInitTranslation().y - y);
    if ((diffy) > AndroidUtilities.dp(40)) {
      previewView.setHintVisible(true);
    } else {
      previewView.setHintVisible(false);
    }
  }

  /**
   * Ignored unless idle. A fast release flings the preview; when the fling ends, this runs again
   * with zero velocity. A slow release sends the photo if the preview was lifted more than 40 dp,
   * and otherwise animates it back.
   */
  private void onPreviewRelease(float vx, float vy) {
    if (animState != STATE_IDLE) {
      return;
    }

    animState = STATE_FLINGING;
    double speed = Math.sqrt(vx * vx + vy * vy);
    if (speed > minFlingVelocity) {
      flingPreview(vx, vy);
    } else {
      // dragged far enough up: send the photo, otherwise put it back
      if ((previewView.getInitTranslation().y - previewView.getTranslationY() > AndroidUtilities.dp(40))) {
        sendPreviewItem();
        animatePreviewOut();
      } else {
        animateBackToOrigin();
      }
    }
  }

  /**
   * Slides the preview back to its start, then restores the source cell and returns to IDLE.
   */
  private void animateBackToOrigin() {
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator xAnim = ObjectAnimator.ofFloat(previewView, "translationX", previewView.getTranslationX(), previewView.getInitTranslation().x);
    ObjectAnimator yAnim = ObjectAnimator.ofFloat(previewView, "translationY", previewView.getTranslationY(), previewView.getInitTranslation().y);

    set.playTogether(xAnim, yAnim);
    set.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        animState = STATE_IDLE;
        resetPreview();
      }
    });
    set.start();
  }

  /**
   * Both flings use friction 10 on a value starting at 0. settleCount starts at 1, so the end of
   * the started vertical fling brings it to 2.
   */
  private void flingPreview(float vx, float vy) {
    DynamicAnimation xFling = new FlingAnimation(new FloatValueHolder())
      .setStartVelocity(vx).setFriction(10.0f);
    xFling.addUpdateListener(this::onHorizontalFlingUpdate);
    xFling.addEndListener(this::onHorizontalFlingEnd);

    DynamicAnimation yFling = new FlingAnimation(new FloatValueHolder())
      .setStartVelocity(vy).setFriction(10.0f);
    yFling.addUpdateListener(this::onVerticalFlingUpdate);
    yFling.addEndListener(this::onVerticalFlingEnd);

    settleCount = 1;
    lastFlingValue = 0;

    yFling.start();


  }

  /**
   * Flies the preview to the delegate's send target, or to the display's bottom-right corner,
   * while shrinking and fading it; resetPreview runs at the end.
   */
  private void animatePreviewOut() {
    Point rightTop = delegate != null ? delegate.getSendTarget() : null;
    if (rightTop == null) {
      rightTop = new Point(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
    }

    AnimatorSet set = new AnimatorSet();
    ObjectAnimator xAnim = ObjectAnimator.ofFloat(previewView, "translationX", previewView.getTranslationX(), rightTop.x - previewView.getMeasuredWidth());
    xAnim.setInterpolator(new DecelerateInterpolator());
    ObjectAnimator yAnim = ObjectAnimator.ofFloat(previewView, "translationY", previewView.getTranslationY(), rightTop.y - previewView.getMeasuredHeight());
    yAnim.setInterpolator(new AccelerateInterpolator());
    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(previewView, "scaleX", 1, 0);
    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(previewView, "scaleY", 1, 0);
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(previewView, "alpha", 1, 0);

    set.playTogether(xAnim, yAnim, scaleXAnim, scaleYAnim, alphaAnim);
    set.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        resetPreview();
        animState = STATE_IDLE;
      }
    });
    set.start();
  }

  /**
   * Cancels any showing hint before reusing the shared container for the original-size warning.
   */
  private void showOriginalHint() {
    if (hintToast != null) {
      hintToast.cancel();
    }
    hintView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10, 0, 10, 0));
    hintView.setText(LocaleController.getString("OriginalImageMaxSizeHint", R.string.OriginalImageMaxSizeHint));

    hintToast = new Toast(context);
    hintToast.setView(hintContainer);
    hintToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, AndroidUtilities.dp(50));
    hintToast.setDuration(Toast.LENGTH_SHORT);
    hintToast.show();
  }

  // each help text is shown only once
  private void showGroupHelp() {
    // Turning group mode on uses the first flag and turning it off uses the second, so each text
    // appears at most once while its flag is set.
    if (groupMode) {
      ConfigFlags flags = ConfigFlags.INSTANCE;
      if (flags.isFirstFlag()) {
        return;
      }
      hintView.setText(LocaleController.getString("GroupPhotosHelp", R.string.GroupPhotosHelp));
      flags.enableFirstFlag();
    } else {
      ConfigFlags flags = ConfigFlags.INSTANCE;
      if (flags.isSecondFlag()) {
        return;
      }
      hintView.setText(LocaleController.getString("SinglePhotosHelp", R.string.SinglePhotosHelp));
      flags.enableSecondFlag();
    }
    if (hintToast != null) {
      hintToast.cancel();
    }
    hintView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10, 0, 10, 0));

    hintToast = new Toast(context);
    hintToast.setView(hintContainer);
    hintToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, AndroidUtilities.dp(50));
    hintToast.setDuration(Toast.LENGTH_SHORT);
    hintToast.show();
  }

  /**
   * Builds one location from the dragged cell's entry. A video sends its path and edit info; an
   * image prefers its edited imagePath. Empty entities become null. The photo is sent without
   * being added to the selection.
   */
  private void sendPreviewItem() {
    MediaPhotoCell cell = (MediaPhotoCell) previewView.getFromView();
    SendMessagesHelper.ImageLocation location = new SendMessagesHelper.ImageLocation();

    MediaController.PhotoEntry entry = cell.getCurrentEntry();

    if (entry.isVideo) {
      location.path = entry.path;
      location.videoEditedInfo = entry.editedInfo;
    } else {
      if (entry.imagePath != null) {
        location.path = entry.imagePath;
      } else if (entry.path != null) {
        location.path = entry.path;
      }
    }

    location.isVideo = entry.isVideo;
    location.caption = entry.caption != null ? entry.caption.toString() : null;
    location.entities = !entry.entities.isEmpty() ? new ArrayList<>(entry.entities) : null;
    location.ttl = entry.ttl;
    if (delegate != null) {
      delegate.onSendSingle(location);
    }
  }

  /**
   * Expands when the release is upward and faster than half the minimum fling velocity, when an
   * expanded sheet is within 30 dp of full height, or when a collapsed sheet was pulled more than
   * 30 dp up; otherwise it collapses. transitionState must exist, so beginExpand has to run first.
   */
  private void settleSheet(float velocity) {
    if (animState != STATE_IDLE) {
      return;
    }
    draggingPhotos = false;
    animateSheetHeight(Math.abs(velocity) > minFlingVelocity * 0.5f && velocity < 0 || transitionState.expanding && (expandedHeight() - sheetLayout.getMeasuredHeight() < snapThreshold()) || !transitionState.expanding && (sheetLayout.getMeasuredHeight() - collapsedHeight() > snapThreshold()));
  }

  /**
   * Tracks only non-video entries over 25 MB on add; removal always drops the path.
   */
  private void updateLargeEntry(MediaController.PhotoEntry result, boolean add) {
    if (result == null) {
      return;
    }
    if (add) {
      // 25 MB
      if (!result.isVideo && result.size > 26214400) {
        largeEntries.put(result.path, result);
      }
    } else {
      largeEntries.remove(result.path);
    }
  }

  /**
   * Undoes every transform on the preview and makes the source cell visible again; getFromView
   * must still hold the cell.
   */
  private void resetPreview() {
    previewView.setTranslationX(0);
    previewView.setTranslationY(0);
    previewView.setVisibility(View.GONE);
    previewView.setScaleX(1);
    previewView.setScaleY(1);
    previewView.setAlpha(1f);

    previewView.getFromView().setVisibility(View.VISIBLE);
    previewView.setFromView(null);
    previewDragging = false;
  }

  /**
   * Runs after the close animation: detaches the overlay, restores the sheet's look, turns group
   * mode off, clears the count and original option, and titles the sheet with the first album.
   */
  private void resetSheetState() {
    if (rootContainer.getParent() != null) {
      ((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
    }
    sheetLayout.setAlpha(1f);
    sheetLayout.setVisibility(View.VISIBLE);
    sheetLayout.setTranslationY(0);

    originalRow.setVisibility(View.VISIBLE);
    titleView.setAlpha(0);
    dragHandle.setAlpha(1);

    //clear 关闭以前选中的分组图片模式
    if (groupMode) {
      groupMode = false;
      groupToggleButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
    }

    bottomBar.getCountText().setText("");
    originalCheckBox.setChecked(false, false);

    List<MediaController.AlbumEntry2> albums = albumAdapter.albums;

    if (albums != null && !albums.isEmpty()) {
      MediaController.AlbumEntry2 albumEntry2 = albums.get(0);
      if (albumEntry2 != null) {
        setTitleText(albumEntry2.bucketName);
      }
    }
  }

  //  按下发送的时候(包括当点击小的视图的发送时,-1, null),或者是预览界面按下发送(圈选或按下发送时),传递index,修改视频信息
  private void sendSelected(int index, VideoEditedInfo videoEditedInfo) {
    //  如果没有选中, 那么用index代替
    if (selectedPaths.isEmpty()) {
      // With nothing selected, the photo at the given index in the active list is selected and
      // sent.
      MediaController.PhotoEntry photoEntry;
      if (isAlbumPhotoMode()) {
        photoEntry = albumPhotoAdapter.getEntry(index);
      } else {
        photoEntry = photoAdapter.getPhotoAt(index);
      }
      // The send button passes -1, so with an empty selection the lookup returns null and nothing
      // is sent.
      if (photoEntry == null) {
        PhotoPickerPanel.this.clearSelection();
        return;
      }
      if (null != videoEditedInfo) {
        photoEntry.editedInfo = videoEditedInfo;
      }

      // Selecting it here lets the loop below build its location like any other pick.
      PhotoPickerPanel.this.toggleEntrySelection(photoEntry);
    }


    ArrayList<SendMessagesHelper.ImageLocation> locations = new ArrayList<>();
    for (int i = 0; i < selectedPaths.size(); i++) {
      // Locations follow selectedPaths, so photos are sent in the order they were picked.
      MediaController.PhotoEntry photoEntry = selectedEntries.get(selectedPaths.get(i));
        SendMessagesHelper.ImageLocation location = new SendMessagesHelper.ImageLocation();
        locations.add(location);
        if(photoEntry!=null){
            if (photoEntry.isVideo) {
                location.path = photoEntry.path;
                location.videoEditedInfo = photoEntry.editedInfo;
            } else {
                if (photoEntry.imagePath != null) {
                    location.path = photoEntry.imagePath;
                } else if (photoEntry.path != null) {
                    location.path = photoEntry.path;
                    location.overSizeLimit = photoEntry.size > 26214400; // 原图大于25M

                }
            }
            location.isVideo = photoEntry.isVideo;
            location.caption = photoEntry.caption != null ? photoEntry.caption.toString() : null;
            location.entities = !photoEntry.entities.isEmpty() ? new ArrayList<>(photoEntry.entities) : null;
            location.ttl = photoEntry.ttl;

        }

    }
    if (delegate != null) {
      // The original flag comes from the checkbox at send time.
      delegate.onSendPhotos(locations, groupMode, originalCheckBox.isChecked());
    }
  }

  /**
   * Returns the new 0-based pick number, or -1 when the photo is removed or rejected. A null
   * entry, or an image over the original limit in original mode, shows the size hint;
   * single-select mode with a pick already made shows a toast. Example: with picks [a, b], picking
   * c returns 2; removing a returns -1 and b becomes 0.
   */
  final int toggleEntrySelection(MediaController.PhotoEntry photoEntry) {
    if (photoEntry == null || !photoEntry.isVideo && originalCheckBox.isChecked() && photoEntry.exceedsOriginalLimit()) {
      showOriginalHint();
      return -1;
    }

    int index = selectedPaths.indexOf(photoEntry.path);

    if (index != -1) {
      selectedPaths.remove(photoEntry.path);
      selectedEntries.remove(photoEntry.path);
      updateLargeEntry(photoEntry, false);
      updateSelectionCount();
      return -1;
    } else {

      // 图片选择单资源模式下,已选择,不添加点击范围.
      if (singleSelectMode && selectedPaths.size() > 0) {

        AndroidUtilities.showToast(LocaleController.getString("onlySelectOneImage", R.string.onlySelectOneImage));
        return -1;
      }
      index = selectedPaths.size();
      selectedPaths.add(photoEntry.path);
      selectedEntries.put(photoEntry.path, photoEntry);
      updateLargeEntry(photoEntry, true);
      updateSelectionCount();
      return index;
    }
  }

  /**
   * Positive len grows the sheet. Moves past a limit are ignored and the result is clamped, e.g.
   * expanded 2000 with height 1990 and len 30 gives 2000.
   */
  private void resizeSheetBy(int len) {
    ViewGroup.LayoutParams layoutParams = sheetLayout.getLayoutParams();
    if (len > 0 && layoutParams.height >= expandedHeight() || len < 0 && layoutParams.height <= collapsedHeight()) {
      return;
    }
    layoutParams.height += len;

    if (layoutParams.height >= expandedHeight()) {
      layoutParams.height = expandedHeight();
    } else if (layoutParams.height <= collapsedHeight()) {
      layoutParams.height = collapsedHeight();
    }

    sheetLayout.setLayoutParams(layoutParams);
    float progress = (layoutParams.height * 1.0f - collapsedHeight()) / (expandedHeight() - collapsedHeight());
    applyProgress(progress);
  }

  /**
   * Hands the viewer a copy of the active list, so index counts within the album in grid mode and
   * within the strip otherwise.
   */
  final void openPhotoViewer(int index) {

    PhotoViewer.getInstance().setParentActivity(baseFragment.getParentActivity());
    if (isAlbumPhotoMode()) {
      MediaController.AlbumEntry2 album = albumPhotoAdapter.getAlbum();

      if (album != null && album.photos != null) {

        ArrayList<Object> list = null;
        list = new ArrayList<>(album.photos);
        PhotoViewer.getInstance().openPhotoForSelect(list, index, 0, photoViewerListener, baseFragment instanceof ChatActivity ? (ChatActivity) baseFragment : null);
      }

    } else {

      if (photoAdapter.photos != null) {
        ArrayList<Object> list = null;
        list = new ArrayList<>(photoAdapter.photos);
        PhotoViewer.getInstance().openPhotoForSelect(list, index, 0, photoViewerListener, baseFragment instanceof ChatActivity ? (ChatActivity) baseFragment : null);
      }

    }
  }

    /**
     * Updates rows from 0 to the last visible one; resizing can bring another row into view, so
     * the new last row is updated as well.
     */
    private void updateAlbumPhotoScale(float progress) {
    final int start = 0;
    final int last = albumPhotoLayoutManager.findLastVisibleItemPosition();
    for (int i = start; i <= last; i++) {
      scrollAlbumCell(progress, i);
    }

    int newLast = albumPhotoLayoutManager.findLastVisibleItemPosition();
    if (newLast > last) {
      scrollAlbumCell(progress, newLast);
    }
  }

  /**
   * Duration scales with the remaining distance: a full-range move takes 400 ms, half of it 200
   * ms. At the end a collapse drops transitionState, hides the grid and shows the album button,
   * while an expand hides the strip.
   */
  private void animateSheetHeight(boolean expand) {
    animState = STATE_ANIMATING;
    if (heightAnimator == null || !heightAnimator.isRunning()) {
      int startHeight = sheetLayout.getMeasuredHeight();
      int endHeight = expand ? expandedHeight() : collapsedHeight();
      int duration = (int) (Math.abs(endHeight - startHeight) * 1.0f / Math.abs(expandedHeight() - collapsedHeight()) * 400);

      heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
      heightAnimator.setInterpolator(new DecelerateInterpolator());
      heightAnimator.addUpdateListener(this::onHeightAnimated);
      heightAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          transitionState.expanding = expand;
          if (!expand) {
            transitionState = null;
            albumPhotoList.setVisibility(View.GONE);
            albumButton.setVisibility(View.VISIBLE);
          } else {
            photoGrid.setVisibility(View.GONE);
          }
          animState = STATE_IDLE;
        }
      });
      heightAnimator.setDuration(duration);
      heightAnimator.start();
    }
  }

  private ValueAnimator heightAnimator;

  /**
   * The strip is interpolated before recordPhotoPositions, so cells that scroll in are captured
   * after the scroll, and album rows come last so they read the updated sizes.
   */
  private void applyProgress(float progress) {

    updateHeaderProgress(progress);
    scaleAlbumList(progress);
    interpolateGrid(progress);
    recordPhotoPositions();
    updateAlbumPhotoScale(progress);
  }

    /**
     * Full overlay height minus the status bar.
     */
    private int expandedHeight() {
    return rootContainer.getMeasuredHeight() - AndroidUtilities.statusBarHeight;
  }

    /**
     * 50 dp plus the current keyboard height.
     */
    private int collapsedHeight() {
    int sbh = AndroidUtilities.getKeyboardHeight();
    return AndroidUtilities.dp(50) + sbh;
  }

    private int snapThreshold() {
    return AndroidUtilities.dp(30);
  }

    /**
     * Tablets show 5 columns, phones 3.
     */
    private int columnCount() {
    return AndroidUtilities.isTablet() ? 5 : 3;
  }

    /**
     * Widest a strip thumbnail may get, 250 dp.
     */
    private int thumbnailMaxWidth() {
    return AndroidUtilities.dp(500.0f / 2);
  }

    /**
     * Strip height in the collapsed layout: collapsedHeight minus 80 dp.
     */
    private float collapsedGridHeight() {
    return collapsedHeight() - AndroidUtilities.dp(80);
  }

    private int indexOfEntry(MediaController.PhotoEntry photoEntry) {
    return selectedPaths.indexOf(photoEntry.path);
  }

    /**
     * Height grows from 0 to the album cell height while each cell scales and fades in, all
     * linearly with progress.
     */
    private void scaleAlbumList(float progress) {
    ViewGroup.LayoutParams layoutParams = albumList.getLayoutParams();

    layoutParams.height = (int) (AlbumCell.defaultHeight * progress);
    albumList.setLayoutParams(layoutParams);

    for (int i = 0; i < albumList.getChildCount(); i++) {
      View cell = albumList.getChildAt(i);
      cell.setScaleX(progress);
      cell.setScaleY(progress);
      cell.setAlpha(progress);
    }

  }

    /**
     * Scrolling to a negative x shifts the row's content right by startLeft*(1-progress), so rows
     * start aligned with the strip and slide to 0.
     */
    private void scrollAlbumCell(float progress, int i) {
    View view = albumPhotoLayoutManager.findViewByPosition(i);
    if (view instanceof PhotoRow) {
      PhotoRow photoRow = (PhotoRow) view;
      photoRow.applySizes(transitionState.sizes);
      photoRow.scrollTo(-(int) (transitionState.startLeft * (1 - progress)), 0);
    }

  }

    /**
     * Header height goes from headerHeight to the action bar height; e.g. at 0.5 it is halfway
     * between.
     */
    private void updateHeaderProgress(float progress) {

    ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();

    layoutParams.height = (int) (headerHeight + ((ActionBar.getCurrentActionBarHeight() - headerHeight) * progress));
    headerContainer.setLayoutParams(layoutParams);
    dragHandle.setAlpha(1 - progress);
    titleView.setAlpha(progress);
  }

    private void refreshVisibleCells() {
    for (int i = 0; i < photoGrid.getChildCount(); i++) {
      MediaPhotoCell cell = (MediaPhotoCell) photoGrid.getChildAt(i);
      cell.translateCheckBox(photoGrid.getScrollX(), photoGrid.getMeasuredWidth());
    }

  }

    /**
     * Pins the first captured strip item at the shrinking offset, grows each captured cell
     * linearly from its start size to the square targetSize, and stores the result in sizes for
     * the album rows. The strip height moves from its collapsed value to targetSize while it fades
     * out. Example: start 266x200, target 360, progress 0.5 gives 313x280.
     */
    private void interpolateGrid(float progress) {

    photoLayoutManager.scrollToPositionWithOffset(transitionState.firstPosition, (int) (transitionState.startLeft * (1 - progress)));

    View cell;

    for (int i = 0, size = transitionState.views.size(); i < size; i++) {
      cell = transitionState.views.get(i);
      ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();

      if (layoutParams != null) {

        Point startSize = transitionState.startSizes.get(i);
        Point endSize = transitionState.sizes.get(i);

        int height = endSize.y = (int) (startSize.y + (transitionState.targetSize - startSize.y) * progress);
        layoutParams.width = endSize.x = (int) (startSize.x + (transitionState.targetSize - startSize.x) * progress);
        layoutParams.height = height;

        cell.setLayoutParams(layoutParams);
        ((MediaPhotoCell) cell).translateCheckBox(photoGrid.getScrollX(), photoGrid.getMeasuredWidth());
      }
    }

    ViewGroup.LayoutParams layoutParams = photoGrid.getLayoutParams();

    layoutParams.height = (int) ((transitionState.targetSize - collapsedGridHeight()) * progress + collapsedGridHeight());

    photoGrid.setLayoutParams(layoutParams);
    photoGrid.setAlpha(1 - progress);

  }

  /**
   * Restores the collapsed layout and drops any transition. The overlay is moved to
   * parentContainer if it has another parent, or added if it has none, and both lists scroll back
   * to the start.
   */
  private void resetLayout() {
    transitionState = null;

    if (parentContainer != null) {
      if (rootContainer.getParent() != null && rootContainer.getParent() != parentContainer) {
        ((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
      }
      if (rootContainer.getParent() == null) {
        parentContainer.addView(rootContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
      }
    }

    sheetLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, collapsedHeight(), Gravity.BOTTOM));

    ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
    layoutParams.height = headerHeight;
    headerContainer.setLayoutParams(layoutParams);

    layoutParams = albumList.getLayoutParams();
    layoutParams.height = 0;
    albumList.setLayoutParams(layoutParams);

    layoutParams = photoGrid.getLayoutParams();
    layoutParams.height = (int) collapsedGridHeight();
    photoGrid.setLayoutParams(layoutParams);

    photoAdapter.notifyDataSetChanged();
    photoGrid.setVisibility(View.VISIBLE);
    photoGrid.setAlpha(1f);

    albumPhotoAdapter.setColumnCount(columnCount());

    albumPhotoList.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

    albumPhotoList.setVisibility(View.GONE);
    albumPhotoAdapter.notifyDataSetChanged();
    albumPhotoList.requestLayout();

    albumButton.setVisibility(View.VISIBLE);

    photoLayoutManager.scrollToPositionWithOffset(0, 0);
    albumPhotoLayoutManager.scrollToPositionWithOffset(0, 0);
  }

  // records strip cells that became visible during the transition
    private void recordPhotoPositions() {
    int end = photoLayoutManager.findLastVisibleItemPosition();

    if (transitionState.lastPosition >= end) {
      return;
    }

    View target;
    for (int i = transitionState.lastPosition + 1; i <= end; i++) {
      target = photoLayoutManager.findViewByPosition(i);

      if (target == null) {
        continue;
      }
      transitionState.totalWidth += target.getMeasuredWidth();
      transitionState.startSizes.add(new Point(photoAdapter.computeThumbSize(thumbnailMaxWidth(), (int) collapsedGridHeight(), ((MediaPhotoCell) target).getCurrentEntry())));
      transitionState.sizes.add(new Point(target.getMeasuredWidth(), target.getMeasuredHeight()));
      transitionState.views.add(target);
    }

    transitionState.lastPosition = end;
  }

    /**
     * A second call while transitionState exists only resumes dragging and shows the strip again,
     * which is how a collapse reuses the snapshot. The first call snapshots the visible strip
     * cells and shows the album grid.
     */
    private void beginExpand() {
    draggingPhotos = true;
    if (transitionState != null) {

      photoGrid.setVisibility(View.VISIBLE);

      return;
    }

    albumButton.setVisibility(View.GONE);

    // Stopping the scroll keeps the snapshot in step with the cells on screen.
    photoGrid.stopScroll();

    transitionState = new TransitionState();

    int start = photoLayoutManager.findFirstVisibleItemPosition();
    int end = photoLayoutManager.findLastVisibleItemPosition();
    transitionState.firstPosition = Math.max(start, 0);
    transitionState.lastPosition = Math.max(end, 0);

    View first = photoLayoutManager.findViewByPosition(transitionState.firstPosition);
    if (first != null) {
      transitionState.startLeft = first.getLeft() - photoGrid.getPaddingLeft();
    }

    View target;
    for (int i = start; i <= end; i++) {
      target = photoLayoutManager.findViewByPosition(i);

      if (target == null) {
        continue;
      }
      transitionState.totalWidth += target.getMeasuredWidth();
      transitionState.sizes.add(new Point(target.getMeasuredWidth(), target.getMeasuredHeight()));
      transitionState.startSizes.add(new Point(target.getMeasuredWidth(), target.getMeasuredHeight()));
      transitionState.views.add(target);
    }
    transitionState.targetSize = sheetLayout.getMeasuredWidth() / columnCount();

    showAlbumPhotos();

  }

  /**
   * Simulates an upward release at the minimum fling velocity, which is past the half-velocity
   * threshold, so the sheet always animates to expanded.
   */
  private void expandSheet() {
    beginExpand();
    settleSheet(-minFlingVelocity);
  }

  /**
   * Setting the adapter again rebinds every row from scratch before the grid scrolls to the top.
   */
  private void showAlbumPhotos() {
    albumPhotoList.setVisibility(View.VISIBLE);
    albumPhotoList.setAdapter(albumPhotoAdapter);
    albumPhotoLayoutManager.scrollToPositionWithOffset(0, 0);
  }

  /**
   * Removes videos and files whose name ends in "gif" from the album's own list in place.
   */
  private void removeGifs(MediaController.AlbumEntry2 albumEntry) {
    for (Iterator<MediaController.PhotoEntry> it = albumEntry.photos.iterator(); it.hasNext();) {
      MediaController.PhotoEntry entry = it.next();
      if (entry.isVideo || new File(entry.path).getName().endsWith("gif")) {
        it.remove();
      }
    }

  }

  /**
   * Posted, so the album switch runs after the click has been dispatched.
   */
  private void onAlbumCellClicked(AlbumCell cell) {
    albumPhotoList.post(() -> onAlbumSelected(cell));
  }

  /**
   * Clicking the album already chosen does nothing. Otherwise the title, the checked marks of the
   * visible album cells and the grid contents all switch to the new album.
   */
  private void onAlbumSelected(AlbumCell cell) {
    MediaController.AlbumEntry2 albumEntry = null;

    if (cell != null && cell.entry != null && albumAdapter.selectedAlbumId != cell.entry.bucketId) {
      albumEntry = cell.entry;

      setTitleText(albumEntry.bucketName);
      albumAdapter.selectedAlbumId = albumEntry.bucketId;
      for (int i = 0; i < albumList.getChildCount(); i++) {
        AlbumCell child = ((AlbumCell) albumList.getChildAt(i));
        child.setChecked(child.entry != null && child.entry.bucketId == albumAdapter.selectedAlbumId);
      }
      if (singleSelectMode) {
        //过滤gif
        removeGifs(cell.entry);
      }

      albumPhotoAdapter.setAlbumEntry(cell.entry);
    }
  }

  /**
   * Shows the first album in the grid once the list has been posted.
   */
  private void selectDefaultAlbum(ArrayList<MediaController.AlbumEntry2> list) {
    albumPhotoAdapter.setAlbumEntry(list.get(0));
  }

  private void selectDefaultAlbumOnUpdate(ArrayList<MediaController.AlbumEntry2> list) {
    albumPhotoAdapter.setAlbumEntry(list.get(0));
  }

  /**
   * Clears the grid when no albums exist.
   */
  private void clearAlbumSelection() {
    albumPhotoAdapter.setAlbumEntry(null);
  }

  /**
   * Null or empty text gives an empty title.
   */
  private void setTitleText(String text) {
    titleView.setText(TextUtils.isEmpty(text) ? "" : text);
  }

  private void clearSelection() {
    selectedPaths.clear();
    selectedEntries.clear();
    largeEntries.clear();
    updateSelectionCount();
  }

  /**
   * With no picks the send button is disabled and the count text is empty rather than 0.
   */
  private void updateSelectionCount() {
    int count = selectedPaths.size();

    if (count > 0) {
      bottomBar.setButtonEnabled(true);
    } else {
      bottomBar.setButtonEnabled(false);
    }

    String result = count == 0 ? "" : String.valueOf(count);
    bottomBar.getCountText().setText(result);
  }

  /**
   * The mode follows the grid's visibility, so it switches when beginExpand shows the grid during
   * a drag and when a collapse or reset hides it.
   */
  private boolean isAlbumPhotoMode() {
    return albumPhotoList.getVisibility() == View.VISIBLE;
  }

  /**
   * Only single-select mode hides the group toggle, the original checkbox and its label.
   */
  private void hideOriginalOptions(TextView tv) {
    if (singleSelectMode) {
      groupToggleButton.setVisibility(View.GONE);
      originalCheckBox.setVisibility(View.GONE);
      if (tv != null) {
        tv.setVisibility(View.GONE);
      }
    }
  }

}
