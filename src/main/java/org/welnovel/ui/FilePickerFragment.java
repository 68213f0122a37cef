/*
 * Lets the user pick files or messages to send, from two sources: media on the device and media
 * already shared in a dialog. The action-bar segment tabs switch a two-page ViewPager, and a
 * MediaTabStrip on each page picks the media kind. Device picks go into selectedItems2 and dialog
 * picks into selectedMessages2. A bottom bar with a count and a send button slides in while
 * anything is picked, and sending hands the result to a SelectionDelegate. Lists fill
 * asynchronously: load requests go out from the tab handlers and scroll listeners, and results
 * come back through didReceivedNotification, which posts adapter refreshes. Call order matters:
 * setChatInfo before onFragmentCreate (for migrated offsets), onFragmentCreate before createView,
 * and inside createView setupListeners before setupAdapters.
 */
package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedMediaData;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.AudioListAdapter;
import org.welnovel.ui.Adapters.MediaAlbumAdapter;
import org.welnovel.ui.Adapters.MentionAdapter;
import org.welnovel.ui.Adapters.SharedLinksAdapter;
import org.welnovel.ui.Adapters.SharedPhotoVideoAdapter;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.ui.Cells.SharedLinkCell;
import org.welnovel.ui.Cells.MediaGridLayout;
import org.welnovel.ui.Cells.MediaPhotoCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.FragmentContextView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.WebPagePreview;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.myviews.SegmentTabsView;

/**
 * Fragment that owns both pickers, their shared selection state and the notification observers
 * registered in onFragmentCreate and removed in onFragmentDestroy.
 */
public class FilePickerFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int TAB_PICTURE = 0;
    private static final int TAB_VIDEO = 1;
    private static final int TAB_DOCUMENT = 2;
    private static final int TAB_MUSIC = 3;
    private static final int TAB_LINK = 4;

    /**
     * Single animator for showing or hiding the bottom bar; animateBottomBar cancels a running one
     * before replacing it so two height animations never compete.
     */
    private ValueAnimator bottomBarAnimator;
    private FrameLayout bottomBar;
    private TextView selectionCountView;
    private ImageView sendButton;

    /**
     * Vertical list layout used by localList for every device tab except pictures (tabs 1 to 4);
     * the scroll listener relies on comparing against this instance to know a list tab is active.
     */
    private LinearLayoutManager listLayoutManager;
    /**
     * Page 0 list; its adapter and layout manager are swapped by onLocalTypeSelected.
     */
    private RecyclerView localList;
    /**
     * Page 1 list; it always uses cloudLayoutManager, and only its adapter is swapped by
     * onCloudTypeSelected.
     */
    private RecyclerView cloudList;

    private ViewPager viewPager;
    private SegmentTabsView sourceTabs;
    private EmptyView emptyView;
    private MediaTabStrip localTabStrip;
    private MediaTabStrip cloudTabStrip;
    /**
     * Page views in pager order, index 0 device and index 1 cloud, matching sourceTitles and the
     * values passed to selectPage.
     */
    private List<View> pages;
    /**
     * One loading overlay shared by both pages; the tab handlers and notification callbacks toggle
     * it for whichever page is visible.
     */
    private LoadingView loadingView;

    private MediaAlbumAdapter pictureAdapter;
    private AudioListAdapter fileAdapter;

    //Cloud
    private SharedPhotoVideoAdapter photoAdapter;
    private SharedPhotoVideoAdapter videoAdapter;
    private MentionAdapter documentAdapter;
    private MentionAdapter musicAdapter;
    private SharedLinksAdapter linkAdapter;
    /**
     * Four-column grid used by localList for the picture tab, despite sitting among the cloud
     * fields; localPhotoProvider also looks up picture cells through it.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager cloudLayoutManager;

    /**
     * Titles of the two segment tabs, in the same order as pages, so tab index equals pager index.
     */
    private String[] sourceTitles = {LocaleController.getString("LocalDevice", R.string.LocalDevice), LocaleController.getString("CloudDisk", R.string.CloudDisk)};
    /**
     * Receives the final selection; when null, the confirm methods do nothing visible
     * (confirmCloudSelection still clears its maps).
     */
    private SelectionDelegate delegate;
    private ChatActivity parentChatActivity;
    /**
     * Dialog whose shared media fills the cloud page; onFragmentCreate sets it to the signed-in
     * user's id, and it also decides which side of selectedMessages2 a message falls into.
     */
    private long dialogId;
    /**
     * Zero unless setChatInfo saw a migrated chat; when non-zero, cloud loading continues into
     * this dialog after the main one reaches its end.
     */
    private long migratedDialogId;
    /**
     * Indexed by MediaDataController2 type constants, not by tab position; mediaTypes converts a
     * cloud tab into the index used here.
     */
    private SharedMediaData[] sharedMediaData = new SharedMediaData[MediaDataController2.TYPE_COUNT];
    private ActionBarMenuItem fileEntranceButton;
    private TLRPC.ChatFull chatInfo;
    private boolean privateChat;
    /**
     * Last chosen device tab, 0 pictures, 1 videos, 2 documents, 3 music, 4 other files; it
     * selects the data source in updateLocalAdapter and the photo provider.
     */
    private int localTab = 0;
    /**
     * Last chosen cloud tab, 0 to 4, always read through mediaTypes before indexing
     * sharedMediaData.
     */
    private int cloudTab = 0;
    /**
     * Set when the page changes or adapters are first set up, so the next tab-strip callback
     * reloads even if the same tab index is chosen again; each handler clears it once it runs.
     */
    private boolean sourceChange;

    /**
     * Maps cloud tab position to media type; for example cloudTab 2 gives TYPE_FILE, so
     * sharedMediaData[TYPE_FILE] backs the documents tab.
     */
    private int mediaTypes[] = {MediaDataController2.TYPE_PHOTO, MediaDataController2.TYPE_VIDEO,MediaDataController2.TYPE_FILE, MediaDataController2.TYPE_MUSIC, MediaDataController2.TYPE_LINK};
    /**
     * Cloud selection split by dialog: key 0 holds messages whose dialog id equals dialogId, key 1
     * holds the others, and each inner array is keyed by message id.
     */
    private SparseArray<SparseArray<MessageObject>> selectedMessages2 = new SparseArray<>(2);

    /**
     * Device selection; picture picks are stored as path strings while list-tab picks are stored
     * as the item objects themselves, so every contains or remove call must use the same form.
     */
    private ArrayList<Object> selectedItems2 = new ArrayList<>();
    /**
     * Music entries from the last musicDidLoad notification; the music tab binds to this list.
     */
    public ArrayList<MediaController.AudioEntry> musicItems = new ArrayList<>();

    {
        // Creates both sides up front so selectedMessages2.get(0) and get(1) never return null
        // anywhere in the class.
        selectedMessages2.append(0,new SparseArray<MessageObject>());
        selectedMessages2.append(1,new SparseArray<MessageObject>());
    }
    


    /**
     * Bridges PhotoViewer to the cloud page; the index it receives is a position in the messages
     * of the current cloud type, and selection goes through the same selectMessage path as the
     * list check marks.
     */
    private PhotoViewer.PhotoViewerProvider cloudPhotoProvider = new PhotoViewer.PhotoViewerListener() {
        // Returns null rather than throwing for positions outside the loaded messages, which the
        // callers treat as no message.
        private MessageObject getMessageAt(int index) {
            if (index >= 0 && index < sharedMediaData[mediaTypes[cloudTab]].messages.size()) {
                return sharedMediaData[mediaTypes[cloudTab]].messages.get(index);
            }
            return null;
        }

        // Finds the on-screen cell that shows the message, so the viewer can animate from and back
        // to it, by scanning the visible rows of cloudList and matching message ids; it only works
        // for the photo and video tabs and returns null when the row is scrolled off.
        @Override public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (messageObject != null && cloudList != null && (mediaTypes[cloudTab] == MediaDataController2.TYPE_PHOTO || mediaTypes[cloudTab] == MediaDataController2.TYPE_VIDEO)) {
                int count = cloudList.getChildCount();
                for (int a = 0; a < count; a++) {
                    View view = cloudList.getChildAt(a);

                    if (view instanceof MediaGridLayout) {
                        MediaGridLayout cell = (MediaGridLayout) view;
                        // Each grid row is checked for up to six slots, and the scan of a row
                        // stops at its first empty slot.
                        for (int i = 0; i<6; i++) {
                            MessageObject photoEntry = cell.getMessage(i);
                            if (photoEntry==null){
                                break;
                            }
                            BackupImageView imageView = cell.getImageView(i);
                            if(photoEntry.getId() == messageObject.getId()){
                                int coords[] = new int[2];
                                imageView.getLocationInWindow(coords);
                                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                                object.viewX = coords[0];
                                object.viewY = coords[1] - 0;
                                object.parentView = cloudList;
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

        @Override public boolean isPhotoChecked(int index) {
            MessageObject messageObject = getMessageAt(index);
            if(messageObject!=null&&messageObject.messageOwner!=null){
                // Uses the same side rule as selectMessage, so a message from the migrated dialog
                // is looked up in side 1.
                int side = messageObject.getDialogId()==dialogId?0:1;
                SparseArray<MessageObject> ids = FilePickerFragment.this.selectedMessages2.get(side);
                return ids!=null&&ids.get(messageObject.messageOwner.id)!=null;
            }
            return false;
        }

        // Toggles the message at the viewer position and refreshes the whole cloud adapter so grid
        // check marks match; it returns the new total across both sides, or -1 when the index has
        // no message.
        @Override public int setPhotoChecked(int index, VideoEditedInfo info) {
            MessageObject messageObject = getMessageAt(index);
            if(messageObject==null){
                return -1;
            }
            selectMessage(messageObject);
            if (cloudList.getAdapter() != null) {
                cloudList.getAdapter().notifyDataSetChanged();
            }
            return FilePickerFragment.this.getSelectedCount();
        }

        public int getSelectedCount() {
            return FilePickerFragment.this.getSelectedCount();
        }

        // Sending from inside the viewer confirms the cloud selection exactly as the bottom-bar
        // button does.
        @Override public void sendButtonPressed(int index,VideoEditedInfo info) {
            FilePickerFragment.this.confirmCloudSelection();
        }

        // Allows streaming only for a video message with no web page attached, a resolvable local
        // path, and no download of that file already running in the loader.
        public boolean canStreamVideo(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (messageObject == null) {
                return false;
            }
            File file = FileLoader.getPathToMessage(messageObject.messageOwner, true);
            return MessageObject.isVideoMessage(messageObject.messageOwner) && messageObject.messageOwner.media.webpage == null && file != null && !FilePickerFragment.this.getFileLoader().isLoadingFile(file.getName());
        }
    };
    /**
     * Bridges PhotoViewer to the device page for the picture grid (tab 0) and the video list (tab
     * 1); the index is the adapter position in the matching album's photos list.
     */
    private PhotoViewer.PhotoViewerProvider localPhotoProvider = new PhotoViewer.PhotoViewerListener() {
        // findViewByPosition gives null for rows not currently laid out, so callers must handle a
        // missing view; other tabs have no viewer support and also get null.
        private View getViewAt(int index) {
            if (localTab == 1) {
                return listLayoutManager.findViewByPosition(index);
            } else if (localTab == 0) {
                return gridLayoutManager.findViewByPosition(index);
            }
            return null;
        }

        // Videos are matched by entry object and pictures by path, mirroring how fileAdapter and
        // pictureAdapter add them; checking the wrong form would always report unchecked.
        @Override public boolean isPhotoChecked(int index) {
            if (localTab == 1) {
                return selectedItems2.contains(MediaController.allVideosAlbumEntry.photos.get(index));
            } else if (localTab == 0) {
                return selectedItems2.contains(MediaController.allPhotosAlbumEntry.photos.get(index).path);
            }
            return false;
        }

        public int getSelectedCount() {
            return selectedItems2.size();
        }

        @Override public void sendButtonPressed(int index,VideoEditedInfo info) {
            FilePickerFragment.this.confirmLocalSelection();
        }


        // Captions are disabled because device picks are returned as plain file paths with no
        // caption.
        @Override public boolean allowCaption() {
            return false;
        }


        // Takes the thumbnail from the visible cell; a recycled bitmap is turned into null because
        // drawing one would fail.
        @Override public Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            Bitmap bitmap = null;
            View view = getViewAt(index);
            if (view instanceof MediaPhotoCell) {
                bitmap = ((MediaPhotoCell) view).thumbImage.getImageReceiver().getBitmap();
            } else if (view instanceof SharedDocumentCell) {
                bitmap = ((SharedDocumentCell) view).thumbView.getImageReceiver().getBitmap();
            }

            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
            return bitmap;
        }

        // Reports the window position, receiver and scale of the visible cell's thumbnail so the
        // viewer's open and close animation lines up with it.
        @Override public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            View view = getViewAt(index);

            if (view instanceof MediaPhotoCell) {
                MediaPhotoCell cell = (MediaPhotoCell) view;
                int coords[] = new int[2];
                cell.thumbImage.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coords[0];
                object.viewY = coords[1] - 0;
                object.parentView = localList;
                object.imageReceiver = cell.thumbImage.getImageReceiver();
                object.thumb = object.imageReceiver.getBitmap();
                object.scale = cell.thumbImage.getScaleX();
                return object;
            } else if (view instanceof SharedDocumentCell) {
                SharedDocumentCell cell = (SharedDocumentCell) view;
                int coords[] = new int[2];
                cell.thumbView.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coords[0];
                object.viewY = coords[1] - 0;
                object.parentView = localList;
                object.imageReceiver = cell.thumbView.getImageReceiver();
                object.thumb = object.imageReceiver.getBitmap();
                object.scale = cell.thumbView.getScaleX();
                return object;
            }
            return null;
        }

        // Reads the current state before changing anything, flips the visible cell's check mark
        // without animation, then adds or removes the entry in the same form the adapters use, and
        // returns the new selection size.
        @Override public int setPhotoChecked(int index, VideoEditedInfo info) {
            boolean selected = isPhotoChecked(index);
            View view = getViewAt(index);
            if (view instanceof MediaPhotoCell) {
                ((MediaPhotoCell) view).setChecked(!selected, false);
            } else if (view instanceof SharedDocumentCell) {
                ((SharedDocumentCell) view).setChecked(!selected, false);
            }

            MediaController.PhotoEntry entry = null;
            if (localTab == 1) {
                entry = MediaController.allVideosAlbumEntry.photos.get(index);
            } else if (localTab == 0) {
                entry = MediaController.allPhotosAlbumEntry.photos.get(index);
            }
            if (entry != null) {
                if (selected) {
                    // The cast to Object gives both branches the type Object, so remove(Object) is
                    // chosen instead of the index-based remove(int).
                    selectedItems2.remove(localTab == 1 ? (Object) entry : entry.path);
                } else {
                    selectedItems2.add(localTab == 1 ? (Object) entry : entry.path);
                }
                // Passing the new state lets updateSelectionCount show the bottom bar when this
                // makes the first pick.
                updateSelectionCount(!selected);
            }
            return selectedItems2.size();
        }
    };


    /**
     * Builds the five cloud adapters; each one reads its SharedMediaData, shares selectedMessages2
     * for drawing check marks, and gets dialogId to tell the sides apart. It must run after
     * onFragmentCreate has filled sharedMediaData.
     */
    private void createMediaAdapters(Context context) {
        documentAdapter = new MentionAdapter(context, MediaDataController2.TYPE_FILE) {
            @Override public void onCellClick(int position, SharedDocumentCell view, MessageObject messageObject, int a) {
                // selectMessage returns whether the message is now selected, and that result
                // drives the check mark, so the cell and selectedMessages2 stay in step.
                view.setChecked(selectMessage(messageObject), true);
            }
            @Override public void onIndexedClick(int index,SharedDocumentCell cell, MessageObject messageObject,int a) {
                // A tap on the cell body opens or plays the item rather than selecting it.
                handleMediaItemClick(index,cell,messageObject);
            }
        };
        documentAdapter.setMediaData(sharedMediaData[MediaDataController2.TYPE_FILE]);
        documentAdapter.setSelectedFiles(selectedMessages2);
        documentAdapter.setSelectable(true);
        documentAdapter.setDialogId(dialogId);

        videoAdapter = new SharedPhotoVideoAdapter(context, MediaDataController2.TYPE_VIDEO) {
            @Override public void onCheckClick(int position,MediaGridLayout cell,MessageObject photoEntry, int a) {
                // The slot index a tells the grid row which of its cells to update.
                cell.setItemSelection(true, a, selectMessage(photoEntry), true);
            }
            @Override public void onItemClick(int index, MediaGridLayout cell,MessageObject messageObject, int num) {
                handleMediaItemClick(index,cell,messageObject);
            }
        };
        videoAdapter.setMediaData(sharedMediaData[MediaDataController2.TYPE_VIDEO]);
        videoAdapter.setSelectable(true);
        videoAdapter.setSelectedFiles(selectedMessages2);
        videoAdapter.setDialogId(dialogId);

        photoAdapter = new SharedPhotoVideoAdapter(context, MediaDataController2.TYPE_PHOTO) {
            @Override public void onCheckClick(int position,MediaGridLayout cell,MessageObject photoEntry, int a) {
                cell.setItemSelection(true, a, selectMessage(photoEntry), true);
            }
            @Override public void onItemClick(int index, MediaGridLayout cell,MessageObject messageObject,int num) {
                handleMediaItemClick(index, cell, messageObject);
            }
        };
        photoAdapter.setMediaData(sharedMediaData[MediaDataController2.TYPE_PHOTO]);
        photoAdapter.setSelectable(true);
        photoAdapter.setSelectedFiles(selectedMessages2);
        photoAdapter.setDialogId(dialogId);

        musicAdapter = new MentionAdapter(context, MediaDataController2.TYPE_MUSIC) {
            @Override public void onCellClick(int position, SharedDocumentCell view, MessageObject messageObject, int a) {
                view.setChecked(selectMessage(messageObject), true);
            }

            @Override public void onIndexedClick(int index, SharedDocumentCell cell,MessageObject messageObject,int a) {
                handleMediaItemClick(index,cell,messageObject);
            }
        };
        musicAdapter.setMediaData(sharedMediaData[MediaDataController2.TYPE_MUSIC]);
        musicAdapter.setSelectable(true);
        musicAdapter.setSelectedFiles(selectedMessages2);
        musicAdapter.setDialogId(dialogId);

        // Link tab adapter; selection and opening follow the same split as the other cloud
        // adapters.
        linkAdapter = new SharedLinksAdapter(context) {
            @Override public void onCheckClick(int position, SharedLinkCell cell, MessageObject messageObject, int a) {
                cell.setChecked(selectMessage(messageObject), true);
            }
            @Override public void onItemClick(int index, SharedLinkCell cell,MessageObject messageObject,int a) {
                handleMediaItemClick(index,cell,messageObject);
            }
        };
        linkAdapter.setMediaData(sharedMediaData[MediaDataController2.TYPE_LINK]);
        linkAdapter.setSelectable(true);
        linkAdapter.setSelectedFiles(selectedMessages2);
        linkAdapter.setDialogId(dialogId);

    }

    /**
     * Builds the device adapters: pictureAdapter for the grid tab and one fileAdapter shared by
     * the four list tabs, which swap its data through setData. Both share selectedItems2.
     */
    private void createLocalAdapters() {
        pictureAdapter = new MediaAlbumAdapter() {
            // Picture picks are stored by path; toggling also updates the count so the bottom bar
            // appears on the first pick and hides on the last.
            @Override public void onCellCheck(MediaPhotoCell cell, MediaController.PhotoEntry photoEntry) {
                if (cell != null && photoEntry != null) {
                    if (selectedItems2.contains(photoEntry.path)) {
                        selectedItems2.remove(photoEntry.path);
                        cell.setChecked(false, true);
                        updateSelectionCount(false);
                    } else {
                        selectedItems2.add(photoEntry.path);
                        cell.setChecked(true, true);
                        updateSelectionCount(true);
                    }
                }
            }

            // Opens the viewer on a copy of the album's photos, so later album reloads do not
            // change the list the viewer is showing; tabs other than 0 and 1 are ignored.
            @Override public void onItemClick(int position, MediaController.PhotoEntry photoEntry) {
                ArrayList<MediaController.PhotoEntry> photos = null;
                if (localTab == 1) {
                    photos = MediaController.allVideosAlbumEntry.photos;
                } else if (localTab == 0) {
                    photos = MediaController.allPhotosAlbumEntry.photos;
                } else {
                    return;
                }

                PhotoViewer.getInstance().setParentActivity(getParentActivity());
                PhotoViewer.getInstance().setLocalMode(true);
                PhotoViewer.getInstance().openPhotoForSelect(new ArrayList<>(photos), position, 0, localPhotoProvider, parentChatActivity);
            }
        };
        pictureAdapter.setSelectedItems(selectedItems2);
        fileAdapter = new AudioListAdapter() {
            // List picks store the item object itself; confirmLocalSelection later turns each one
            // into a string.
            @Override public void onCellClicked(SharedDocumentCell cell, Object item) {
                if (selectedItems2.contains(item)) {
                    selectedItems2.remove(item);
                    cell.setChecked(false, true);
                    updateSelectionCount(false);
                } else {
                    selectedItems2.add(item);
                    cell.setChecked(true, true);
                    updateSelectionCount(true);
                }
            }

            // Opens by item kind: album entries and audio entries go to an external app through
            // openFile, while video entries on tab 1 open in the viewer.
            @Override public void onItemClicked(SharedDocumentCell cell, Object item,int pos) {
                if (item instanceof MediaController.AlbumEntry) {
                    MediaController.AlbumEntry entry = (MediaController.AlbumEntry) item;
                    openFile(entry.mimeType, new File(entry.path), entry.getName());
                } else if (item instanceof MediaController.AudioEntry) {
                    MediaController.AudioEntry entry = (MediaController.AudioEntry) item;
                    File file = new File(entry.path);
                    // The MIME type comes from the audio entry's message document, and openFile
                    // only falls back to it when the file extension is unknown.
                    openFile(entry.messageObject.messageOwner.media.document.mime_type, file, file.getName());
                } else if (item instanceof MediaController.PhotoEntry&&localTab == 1) {
                    ArrayList<MediaController.PhotoEntry>  photos = MediaController.allVideosAlbumEntry.photos;
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().setLocalMode(true);
                    PhotoViewer.getInstance().openPhotoForSelect(new ArrayList<>(photos), pos, 0, localPhotoProvider, parentChatActivity);
                }
            }
        };
        fileAdapter.setSelectedItems(selectedItems2);
        // The picture grid is the starting adapter, matching the grid layout manager set in
        // createView.
        localList.setAdapter(pictureAdapter);
    }

    /**
     * Selecting the current local tab through the strip clicks that tab, which calls
     * onLocalTypeSelected through the listener from setupListeners; sourceChange forces that
     * handler to load even though localTab already equals the index.
     */
    private void setupAdapters(Context context) {
        createLocalAdapters();
        createMediaAdapters(context);
        sourceChange = true;
        localTabStrip.selectTab(localTab);
    }

    /**
     * Wires the menu, the segment tabs, both tab strips, the infinite-scroll listeners and the
     * send button; it must run before setupAdapters so the first programmatic tab click reaches a
     * listener.
     */
    private void setupListeners() {
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override public void onItemClick(int id) {
                // -1 closes the fragment; 1 is the file-entrance menu item added in createView,
                // which is only visible on the device page.
                if (id == -1) {
                    FilePickerFragment.this.finishFragment();
                } else if (id == 1) {
                    DocumentSelectActivity fragment = new DocumentSelectActivity();
                    fragment.setDelegate(new DocumentSelectActivity.DocumentSelectActivityDelegate() {
                        // Starts the system content picker for any type with multiple selection,
                        // using request code 21; failures are logged rather than shown.
                        @Override public void startDocumentSelectActivity() {
                            try {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                photoPickerIntent.setType("*/*");
                                FilePickerFragment.this.startActivityForResult(photoPickerIntent, 21);
                            } catch (Exception e) {
                                FileLog.e(e);
                            }
                        }

                        @Override public void didSelectFiles(DocumentSelectActivity fragment, ArrayList<String> files) {
                            if (delegate != null) {
                                // Closes two fragments (the document screen and this one) or just
                                // the document screen, as the delegate asks, before handing the
                                // paths over.
                                if (delegate.shouldCloseAfterSelect()) {
                                    parentLayout.closeLastFragments(2);
                                } else {
                                    parentLayout.closeLastFragments(1);
                                }
                                delegate.onFilesSelected(files);
                            }
                        }
                    });
                    FilePickerFragment.this.presentFragment(fragment);
                }
            }
        });
        // Segment tab clicks carry the page index, 0 or 1.
        sourceTabs.setOnTabClickListener(this::selectPage);

        // Pages the document and other-files lists once the last item comes into view: the test
        // only passes while the list layout manager is active and the last visible position is
        // beyond count minus two (with 30 items, position 29).
        localList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(localList.getLayoutManager() == listLayoutManager
                            && localList.getAdapter() != null
                            && listLayoutManager.findLastVisibleItemPosition() > localList.getAdapter().getItemCount() -2){
                        loadMoreFiles();
                    }
                }
            }

            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The same check also runs on every scroll step, so loadMoreFiles can be asked
                // again while a fling is still moving.
                if(localList.getLayoutManager() == listLayoutManager
                        && localList.getAdapter() != null
                        && listLayoutManager.findLastVisibleItemPosition() > localList.getAdapter().getItemCount() -2){
                    loadMoreFiles();
                }
            }
        });

        localTabStrip.setOnItemClickListener(this::onLocalTypeSelected);
        cloudTabStrip.setOnItemClickListener(this::onCloudTypeSelected);

        // Loads the next 50 cloud items when the visible window reaches the last two items, first
        // from the main dialog and then from the migrated one; the loading flag blocks new
        // requests until mediaDidLoad clears it.
        cloudList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount;
                int totalItemCount = 0;

                int firstVisibleItem = cloudLayoutManager.findFirstVisibleItemPosition();
                // Counts visible rows, or 0 when nothing is laid out; for example first visible 40
                // and last visible 48 give 9.
                visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(cloudLayoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                if (visibleItemCount > 0) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        totalItemCount = adapter.getItemCount();
                    }
                    // With first 40, 9 visible and 50 items in total, 49 is greater than 48, so a
                    // request is made unless one is already in flight.
                    if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount > totalItemCount - 2 && !sharedMediaData[mediaTypes[cloudTab]].loading) {
                        if (!sharedMediaData[mediaTypes[cloudTab]].endReached[0]) {
                            sharedMediaData[mediaTypes[cloudTab]].loading = true;
                            // offsets[0] moves forward as results arrive, so each request
                            // continues after the last loaded message of the main dialog.
                            MediaDataController.getInstance(currentAccount).loadMedia(dialogId, 50, sharedMediaData[mediaTypes[cloudTab]].offsets[0], mediaTypes[cloudTab], true, classGuid);
                        } else if (migratedDialogId != 0 && !sharedMediaData[mediaTypes[cloudTab]].endReached[1]) {
                            sharedMediaData[mediaTypes[cloudTab]].loading = true;
                            // Used only after the main dialog reports its end and a migrated
                            // dialog exists; offsets[1] starts at the migrated chat's max id set
                            // in onFragmentCreate.
                            MediaDataController.getInstance(currentAccount).loadMedia(migratedDialogId, 50,
                                    sharedMediaData[mediaTypes[cloudTab]].offsets[1],
                                    mediaTypes[cloudTab], true, classGuid);
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(this::onSendClick);
    }


    /**
     * Select page in view pager
     *
     * @param type
     *         0 for the local device, 1 for the cloud disk
     */
    private void selectPage(int type) {
        // Ignores a click on the page already shown; otherwise the forced reselect below reloads
        // the tab and clears the other page's selection, so only one page ever holds picks.
        if (type == viewPager.getCurrentItem()) return;
        sourceChange = true;
        viewPager.setCurrentItem(type, false);
        if (type == 0) {
            // Reselecting the saved tab through the strip reruns onLocalTypeSelected because
            // sourceChange is set, which restores that tab's adapter and loading state.
            localTabStrip.selectTab(localTab);
            // Cloud picks are dropped when leaving the cloud page; the file loader marks set in
            // selectMessage are not touched here.
            selectedMessages2.get(0).clear();
            selectedMessages2.get(1).clear();
            fileEntranceButton.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            cloudTabStrip.selectTab(cloudTab);
            // Device picks are dropped when moving to the cloud page, and the document-picker
            // entrance is hidden there.
            selectedItems2.clear();
            fileEntranceButton.setVisibility(View.GONE);
        }
        // Recounts for the newly visible page; since the other page's picks were just cleared,
        // this gives 0 and the bottom bar hides.
        updateSelectionCount(false);
    }

    private void onLocalTypeSelected(AdapterView parent, View v, int position, long id) {
        // The strip passes the tab index as id; a repeat click on the current tab does nothing
        // unless a page switch forced a reload.
        if (localTab == id&&!sourceChange) return;
        sourceChange = false;
        localTab = (int) id;
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        // Clears the shared list adapter first so the previous type's rows are not shown under the
        // new type's layout.
        fileAdapter.clearEntries();
        if (localTab == 0) {
            // The spinner shows only when nothing is cached for this tab; when cached data exists
            // it is bound right away and the reload refreshes it later through albumsDidLoad.
            if (MediaController.allPhotosAlbumEntry == null||MediaController.allPhotosAlbumEntry.photos.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            // The gallery reload is requested on every visit, and its results arrive as
            // albumsDidLoad.
            MediaController.loadGalleryPhotosAlbums(classGuid);
            emptyView.setText(LocaleController.getString("NoPicture", R.string.NoPicture));
            localList.setLayoutManager(gridLayoutManager);
            localList.setAdapter(pictureAdapter);
        } else if (localTab == 1) {
            if (MediaController.allVideosAlbumEntry == null||MediaController.allVideosAlbumEntry.photos.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            MediaController.loadGalleryPhotosAlbums(classGuid);
            emptyView.setText(LocaleController.getString("NoVideo", R.string.NoVideo));
            fileAdapter.setIconType(1);
            localList.setLayoutManager(listLayoutManager);
            localList.setAdapter(fileAdapter);
        } else if (localTab == 2) {
            if (MediaController.allDocuments == null||MediaController.allDocuments.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            // Documents load from scratch only when nothing is cached; further pages come from
            // loadMoreFiles when scrolling.
            if(MediaController.allDocuments == null||MediaController.allDocuments.isEmpty()) MediaController.loadDocuments(false);
            emptyView.setText(LocaleController.getString("NoDocument", R.string.NoDocument));
            fileAdapter.setIconType(0);
            localList.setLayoutManager(listLayoutManager);
            localList.setAdapter(fileAdapter);
        } else if (localTab == 3) {
            if (musicItems.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            // Music is reloaded on every visit; the result replaces musicItems in the musicDidLoad
            // handler.
            MediaController.loadMusic();
            emptyView.setText(LocaleController.getString("NoMusic", R.string.NoMusic));
            fileAdapter.setIconType(1);
            localList.setLayoutManager(listLayoutManager);
            localList.setAdapter(fileAdapter);
        } else if (localTab == 4) {
            if (MediaController.allFiles == null||MediaController.allFiles.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            // Other files follow the document rule: a first load only when the cache is empty,
            // then paging on scroll.
            if(MediaController.allFiles == null||MediaController.allFiles.isEmpty()) MediaController.loadFiles(false);
            emptyView.setText(LocaleController.getString("NoFile", R.string.NoFile));
            // setIconType chooses how fileAdapter draws icons, so the same adapter can serve
            // videos, documents, music and other files.
            fileAdapter.setIconType(2);
            localList.setLayoutManager(listLayoutManager);
            localList.setAdapter(fileAdapter);
        }
        // The data binding is posted rather than done here, so it runs after the layout manager
        // and adapter swap above has been applied.
        scheduleAdapterUpdate();
    }

    /**
     * Switches the cloud list to the adapter for the chosen type and starts the first 50-message
     * load from offset 0 when that type has nothing loaded, no load running and no end reached;
     * otherwise it refreshes from what is already cached.
     */
    private void onCloudTypeSelected(AdapterView parent, View v, int position, long id) {
        if (cloudTab == id&&!sourceChange) return;
        sourceChange = false;
        cloudTab = (int) id;
        // Starts from the current adapter, so an id outside 0 to 4 leaves the list unchanged.
        RecyclerView.Adapter adapter =cloudList.getAdapter();
        if (id == 0) {
            adapter=photoAdapter;
            emptyView.setText(LocaleController.getString("NoPhotosYet",R.string.NoPhotosYet));
        } else if (id == 1) {
            adapter=videoAdapter;
            emptyView.setText(LocaleController.getString("NoVideoYet",R.string.NoVideoYet));
        } else if (id == 2) {
            adapter=documentAdapter;
            emptyView.setText(LocaleController.getString("NoFilesYet", R.string.NoFilesYet));
        } else if (id == 3) {
            adapter=musicAdapter;
            emptyView.setText(LocaleController.getString("NoMusicYet",R.string.NoMusicYet));
        } else if (id == 4) {
            adapter=linkAdapter;
            emptyView.setText(LocaleController.getString("NoLinksYet",R.string.NoLinksYet));
        }
        cloudList.setAdapter(adapter);

        if (!sharedMediaData[mediaTypes[cloudTab]].loading && !sharedMediaData[mediaTypes[cloudTab]].endReached[0] && sharedMediaData[mediaTypes[cloudTab]].messages.isEmpty()) {
            sharedMediaData[mediaTypes[cloudTab]].loading = true;
            MediaDataController.getInstance(currentAccount).loadMedia(dialogId, 50, 0, mediaTypes[cloudTab], true, classGuid);
        }else{
            scheduleAdapterUpdate();
        }
        // The spinner shows only while a load is running and nothing is cached for this type;
        // partial results keep it hidden.
        if (sharedMediaData[mediaTypes[cloudTab]].loading && sharedMediaData[mediaTypes[cloudTab]].messages.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends whatever the visible page has selected; the other page's selection is always empty
     * because selectPage clears it.
     */
    private void onSendClick(View v) {
        if (isLocalTab()) {
            confirmLocalSelection();
        } else if (isCloudTab()) {
            confirmCloudSelection();
        }
    }

    private boolean isCloudTab() {
        return viewPager.getCurrentItem() == 1;
    }

    private boolean isLocalTab() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * Writes each animated value into the bar's layout height, which makes the content above
     * shrink or grow as the bar moves.
     */
    private void updateBottomBarHeight(ValueAnimator animation) {
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        params.height = (int) animation.getAnimatedValue();
        bottomBar.setLayoutParams(params);
    }

    /**
     * Binds the current device tab to its data source; the video list falls back to an empty list
     * when the album entry does not exist yet.
     */
    private void updateLocalAdapter() {
        switch (localTab) {
        case 0:
            pictureAdapter.setAlbum(MediaController.allPhotosAlbumEntry);
            break;
        case 1:
            // allVideosAlbumEntry can be null before the first gallery load completes, hence the
            // empty list.
            fileAdapter.setData((MediaController.allVideosAlbumEntry != null ? MediaController.allVideosAlbumEntry.photos : new ArrayList<>()));
            break;
        case 2:
            fileAdapter.setData(MediaController.allDocuments);
            break;
        case 3:
            fileAdapter.setData(musicItems);
            break;
        case 4:
            fileAdapter.setData(MediaController.allFiles);
            break;
        }
    }
    /**
     * Tells the adapter of the current cloud tab to re-read its SharedMediaData, which the
     * notification callbacks have already updated.
     */
    private void updateCloudAdapter() {
        switch (cloudTab) {
        case 0:
            photoAdapter.update();
            break;
        case 1:
            videoAdapter.update();
            break;
        case 2:
            documentAdapter.update();
            break;
        case 3:
            musicAdapter.update();
            break;
        case 4:
            linkAdapter.update();
            break;
        }
    }

    /**
     * Only documents (tab 2) and other files (tab 4) are paged; the true argument asks for the
     * next page rather than a fresh load.
     */
    private void loadMoreFiles() {
        if(localTab == 2){
            MediaController.loadDocuments(true);
        }else if(localTab == 4){
            MediaController.loadFiles(true);
        }
    }

    /**
     * 调用系统打开相关应用
     *
     * @param mimeType
     *         媒体类型
     * @param file
     *         目标文件
     * @param fileName
     *         文件名
     */
    private void openFile(String mimeType, File file, String fileName) {
        // Opens the file in another app: the MIME type is looked up from the file name's extension
        // first, then taken from the given mimeType, and text/plain is used when neither gives a
        // type.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Read permission has to be granted on the intent because the receiving app reads the
            // file through a content URI from FileProvider, not a file path.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String extension = null;
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // For "Report.PDF" the extension "PDF" is lowercased to "pdf" before the lookup; a
            // name with no dot skips both lookups, so the type becomes text/plain even when
            // mimeType is given.
            int idx = fileName.lastIndexOf('.');
            if (idx != -1) {
                String ext = fileName.substring(idx + 1);
                extension = myMime.getMimeTypeFromExtension(ext.toLowerCase());
                // The variable named extension holds a MIME type; an empty mimeType counts as
                // missing.
                if (extension == null) {
                    extension = mimeType != null && mimeType.length() != 0 ? mimeType : null;
                }
            }
            intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "org.welnovel.messenger.web.provider", file), extension != null ? extension : "text/plain");
            if (extension != null) {
                // If no app accepts the specific type, the same file is offered again as
                // text/plain; when no type was found, text/plain is already set and there is no
                // retry.
                try {
                    getParentActivity().startActivityForResult(intent, 500);
                } catch (Exception e) {
                    intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "org.welnovel.messenger.web.provider", file), "text/plain");
                    getParentActivity().startActivityForResult(intent, 500);
                }
            } else {
                getParentActivity().startActivityForResult(intent, 500);
            }
        } catch (Exception e) {
            // Any remaining failure, such as no app for text/plain, shows a dialog naming
            // mimeType, unless the fragment has no activity to show it on.
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.formatString("NoHandleAppInstalled", R.string.NoHandleAppInstalled, mimeType));
            showDialog(builder.create());
        }
    }

    /**
     * Opens a tapped cloud item according to the current cloud type: photos and videos go to the
     * viewer, documents and music are played, opened or downloaded, and links open in a preview or
     * the browser.
     */
    private void handleMediaItemClick(int index, View cell, MessageObject messageObject) {
        int mediaType = mediaTypes[cloudTab];
        if (mediaType == MediaDataController2.TYPE_PHOTO
                || mediaType == MediaDataController2.TYPE_VIDEO) {
            PhotoViewer.getInstance().setParentActivity(getParentActivity());
            PhotoViewer.getInstance().setCurrentMediaType(mediaTypes[cloudTab]);
            PhotoViewer.getInstance().setPrivateChat(privateChat);
            // The viewer gets the whole loaded message list and both dialog ids, so it can page
            // through every item of this type from the tapped index.
            PhotoViewer.getInstance().openCloudPhoto(sharedMediaData[mediaTypes[cloudTab]].messages, index, 0, dialogId, migratedDialogId, cloudPhotoProvider);
        } else if (mediaType == MediaDataController2.TYPE_FILE || mediaType ==MediaDataController2.TYPE_MUSIC) {
            if (cell instanceof SharedDocumentCell) {
                SharedDocumentCell audioCell = (SharedDocumentCell)cell;
                // A file on disk is opened; a missing file is instead downloaded on the first tap
                // and the download cancelled on the next, depending on the cell's pending flag.
                if (!audioCell.isFileMissing()) {
                    if (messageObject.isMusic()) {
                        // Music is handed to the player first; if playback starts, nothing else
                        // happens, otherwise it falls through to opening the file.
                        if (MediaController.getInstance().playMessage(sharedMediaData[mediaTypes[cloudTab]].messages, messageObject)) {
                            return;
                        }
                    }
                    String fileName = "";
                    if (messageObject.messageOwner.media != null) {
                        fileName = FileLoader.getAttachFileName(messageObject.getDocument());
                    }
                    File file = null;
                    // The message's own attach path is preferred, since it can still point at a
                    // file that was just sent; the loader's cache path is the fallback when it is
                    // empty or gone.
                    if (messageObject.messageOwner.attachPath != null && messageObject.messageOwner.attachPath.length() != 0) {
                        file = new File(messageObject.messageOwner.attachPath);
                    }
                    if (file == null || !file.exists()) {
                        file = FileLoader.getPathToAttach(messageObject.messageOwner);
                    }
                    if (file != null && file.exists()) {
                        String name = file.getName();
                        // A theme file is applied as a preview screen instead of being opened
                        // outside; if it cannot be parsed, an error dialog is shown.
                        if (name.endsWith("attheme")) {
                            Theme.ThemeInfo themeInfo = Theme.applyThemeFile(file, messageObject.getFileName(), true);
                            if (themeInfo != null) {
                                presentFragment(new ThemePreviewFragment(file, themeInfo));
                            } else {
                                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                                builder.setMessage(LocaleController.getString("IncorrectTheme", R.string.IncorrectTheme));
                                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                                showDialog(builder.create());
                            }
                        } else if (messageObject.messageOwner.media != null && messageObject.messageOwner.media.document != null) {
                            // No MIME type is passed, so openFile takes the type from the attach
                            // file name's extension or uses text/plain.
                            openFile(null, file, fileName);
                        }
                    }
                } else if (!audioCell.isDownloadPending()) {
                    // Starts the download of the cell's document and marks the cell pending, so
                    // the next tap reaches the cancel branch.
                    MessageObject object = audioCell.getMessage();
                    getFileLoader().loadFile(object.getDocument(), true, 0);
                    audioCell.setDownloadPending();
                    audioCell.updateDownloadState();
                } else {
                    MessageObject object = audioCell.getMessage();
                    getFileLoader().cancelLoadFile(object.getDocument());
                    audioCell.updateDownloadState();
                }
            }
        } else if (mediaType == MediaDataController2.TYPE_LINK) {
            try {
                TLRPC.WebPage webPage = messageObject.messageOwner.media.webpage;
                String link = null;
                // An empty web page placeholder is treated as having no page, so the link text in
                // the cell is used instead.
                if (webPage != null && !(webPage instanceof TLRPC.WebPageEmpty)) {
                    if (webPage.embed_url != null && webPage.embed_url.length() != 0) {
                        // Pages with an embed URL open in the in-app preview and skip the browser.
                        openWebPage(webPage);
                        return;
                    } else {
                        link = webPage.url;
                    }
                }
                if (link == null) {
                    // Falls back to the first link found in the cell.
                    link = ((SharedLinkCell) cell).getLinkAt(0);
                }
                if (link != null) {
                    BrowserUtils.openUrl(getParentActivity(), link);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    private void openWebPage(TLRPC.WebPage webPage) {
        WebPagePreview.show(getParentActivity(),webPage.site_name,webPage.description,webPage.url
        ,webPage.embed_url,webPage.embed_width,webPage.embed_height);
    }

    /**
     * Total cloud picks across both dialog sides.
     */
    private int getSelectedCount() {
        return selectedMessages2.get(0).size()+selectedMessages2.get(1).size();
    }

    /**
     * Toggles one cloud message and returns true if it is now selected; the message is also marked
     * or unmarked in the file loader, and the bottom bar count is refreshed. A null message
     * returns false and changes nothing.
     */
    private boolean selectMessage(MessageObject msg) {
        if (msg == null) return false;
        boolean add=false;
        // Messages from dialogId go to side 0 and all others, in practice the migrated dialog, go
        // to side 1; message ids are only unique within a dialog, which is why the sides are kept
        // apart.
        int side = msg.getDialogId() == dialogId ? 0 : 1;
        SparseArray<MessageObject> currentSelectedMessages = selectedMessages2.get(side);
        if (currentSelectedMessages.get(msg.getId()) != null) {
            currentSelectedMessages.remove(msg.getId());
            getFileLoader().unmarkMessageSelected(msg.messageOwner);
        } else {
            getFileLoader().markMessageSelected(msg.messageOwner);
            currentSelectedMessages.put(msg.getId(),msg);
            add=true;
        }
        updateSelectionCount(add);
        return add;
    }

    /**
     * Closes the fragment first if the delegate asks, then hands over one string per non-null
     * pick: paths stay paths, and list entries pass their toString value.
     */
    private void confirmLocalSelection() {
        if (delegate!=null) {
            if (delegate.shouldCloseAfterSelect()) {
                finishFragment();
            }
            ArrayList<String> files = new ArrayList<>();
            for (Object f : selectedItems2) {
                if (f != null) {
                    files.add(f.toString());
                }
            }
            delegate.onFilesSelected(files);
        }
    }

    /**
     * Collects the picks as side 1 first, then side 0, each sorted by ascending id, so
     * migrated-dialog messages come before current ones. For example, side 1 {7, 3} and side 0
     * {12, 5} give 3, 7, 5, 12.
     */
    private void confirmCloudSelection() {
        ArrayList<MessageObject> array = new ArrayList<>();
        for (int a = 1; a >= 0; a--) {
            SparseArray<MessageObject> messageObjectsMap = selectedMessages2.get(a);
            ArrayList<Integer> ids = new ArrayList<>();
            for (int b = 0; b < messageObjectsMap.size(); b++) {
                ids.add(messageObjectsMap.keyAt(b));
            }
            Collections.sort(ids);
            for (int b = 0; b < ids.size(); b++) {
                array.add(messageObjectsMap.get(ids.get(b)));
            }
            // Both maps are emptied while collecting, so the selection is consumed even when no
            // delegate is set.
            messageObjectsMap.clear();
        }
        if (delegate!=null) {
            if (delegate.shouldCloseAfterSelect()) {
                finishFragment();
            }
            delegate.onMessagesSelected(array);
        }
    }

    /**
     * Slides the bottom bar between 0 and 40dp by animating its height.
     */
    private void animateBottomBar(boolean show) {
        // Cancelling first matters because a cancelled animator still calls onAnimationEnd: a
        // cancelled hide sets the bar to GONE at that point, and the show branch below then makes
        // it visible again.
        if (bottomBarAnimator != null && bottomBarAnimator.isRunning()) {
            bottomBarAnimator.cancel();
        }
        if (show) {
            bottomBarAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(40));
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBarAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(40), 0);
        }
        bottomBarAnimator.addUpdateListener(this::updateBottomBarHeight);
        bottomBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bar is only removed from layout after a hide has finished, so the shrinking
                // stays visible.
                if (!show) bottomBar.setVisibility(View.GONE);
            }
        });
        bottomBarAnimator.start();
    }

    /**
     * Posts the refresh onto the visible page's list so it runs on the UI thread after any pending
     * layout; the hidden page is not refreshed and is rebound when its tab is reselected.
     */
    private void scheduleAdapterUpdate() {
        if (isLocalTab()) {
            localList.post(this::updateLocalAdapter);
        } else if (isCloudTab()) {
            cloudList.post(this::updateCloudAdapter);
        }
    }

    /**
     * Writes the count text for the visible page and shows or hides the bottom bar. add reports
     * whether the triggering change was a pick: the first pick (add true, count 1) shows the bar,
     * reaching 0 hides it, and 2 or more leave it as it is.
     */
    private void updateSelectionCount(boolean add) {
        int count = 0;
        if (isLocalTab()) {
            count = selectedItems2.size();
        } else if (isCloudTab()) {
            count = selectedMessages2.get(0).size() + selectedMessages2.get(1).size();
        }
        String countStr = String.valueOf(count);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A count above 1 uses the plural string; 0 and 1 use the singular one.
        if (count > 1) {
            builder.append(LocaleController.formatString("CountForFile", R.string.CountForFile, countStr));
        } else {
            builder.append(LocaleController.formatString("CountForOneFile", R.string.CountForOneFile, countStr));
        }
        // The first countStr.length() characters are tinted with the theme color and the rest
        // grey, which assumes the formatted string starts with the number; for "12 files" the "12"
        // is tinted.
        builder.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xffb2b2b2), countStr.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectionCountView.setText(builder);
        if (add && count == 1) {
            animateBottomBar(true);
        } else if (count == 0) {
            animateBottomBar(false);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Takes dialogId from the signed-in user and the private-chat flag from the arguments (which
     * must be set, since the bundle is read without a null check), registers the eight observers,
     * and prepares one SharedMediaData per media type.
     */
    @Override public boolean onFragmentCreate() {
        BaseBundle bundle = getArguments();
        dialogId =getUserConfig().getClientUserId();
        privateChat = bundle.getBoolean("isPrivateChat", false);
        getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.messageReceivedByServer);
        // Album and local-media events are registered on the global center, so they arrive
        // whatever account is active; the others are per account.
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.albumsDidLoad);
        getNotificationCenter().addObserver(this,NotificationCenter.musicDidLoad);
        getNotificationCenter().addObserver(this,NotificationCenter.filesDidLoad);
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.localMediaChanged);

        for (int a = 0; a < sharedMediaData.length; a++) {
            sharedMediaData[a] = new SharedMediaData(dialogId);
            // Loading starts at Integer.MAX_VALUE, or at Integer.MIN_VALUE when the low 32 bits of
            // dialogId are zero, the same test that sets enc in didReceivedNotification.
            sharedMediaData[a].offsets[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            // Migrated offsets are set only if setChatInfo ran before this method; otherwise the
            // second side is never loaded.
            if (migratedDialogId != 0 && chatInfo != null) {
                sharedMediaData[a].offsets[1] = chatInfo.migrated_from_max_id;
                sharedMediaData[a].endReached[1] = false;
            }
        }
        return true;
    }

    /**
     * Must be called before onFragmentCreate for the migrated history to load; a chat without a
     * migration source leaves migratedDialogId at 0.
     */
    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        this.chatInfo = chatInfo;
        if (chatInfo != null) {
            if (chatInfo.migrated_from_chat_id != 0) {
                migratedDialogId = -chatInfo.migrated_from_chat_id;
            }
        }
    }

    /**
     * Removes each observer added in onFragmentCreate from the same center it was added to, so no
     * notification reaches a destroyed fragment.
     */
    @Override public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageReceivedByServer);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.albumsDidLoad);
        getNotificationCenter().removeObserver(this,NotificationCenter.musicDidLoad);
        getNotificationCenter().removeObserver(this,NotificationCenter.filesDidLoad);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.localMediaChanged);

        super.onFragmentDestroy();
    }

    public void setDelegate(SelectionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The chat screen is passed on to PhotoViewer when device photos or videos are opened for
     * selection.
     */
    public void setParentChatActivity(ChatActivity parentChatActivity) {
        this.parentChatActivity = parentChatActivity;
    }

    /**
     * Builds the action bar tabs, the two pages (each a 45dp tab strip above a list), the loading
     * and empty overlays, and the collapsed bottom bar, then wires listeners and adapters in that
     * order.
     */
    @Override public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);

        ActionBarMenu menu = actionBar.createMenu();

        sourceTabs = new SegmentTabsView(context, true) {
            // After measuring, the bottom margin is set to half the spare action-bar height so the
            // tabs sit vertically centered; a 28dp-high tab view in a 56dp bar gets a 14dp margin.
            @Override protected void onMeasure(int allWidthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(allWidthMeasureSpec, heightMeasureSpec);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.bottomMargin = (ActionBar.getCurrentActionBarHeight() - getMeasuredHeight()) / 2;
                setLayoutParams(lp);
            }
        };
        sourceTabs.setAnimationEnabled(false);
        sourceTabs.setTextColors(Theme.getColor("key_allfile_main_tab_normal_text_color"), Theme.getColor("key_allfile_main_tab_checked_text_color"));
        sourceTabs.setBackgroundColors(Theme.getColor("key_allfile_main_tab_normal_bg_color"), Theme.getColor("key_allfile_main_tab_checked_bg_color"));
        sourceTabs.setBorderColor(Theme.getColor("key_allfile_main_tab_border_color"));
        sourceTabs.setTextSize(13);
        sourceTabs.setBorderWidth(AndroidUtilities.dp(0.25f));
        sourceTabs.setCornerRadius(AndroidUtilities.dp(7));

        float tabTextMaxWidth = 0;
        for (String tab : sourceTitles) {
            // Each segment is sized to the widest title plus 20dp of padding, so both halves are
            // equal and the longer title still fits.
            tabTextMaxWidth = Math.max(tabTextMaxWidth, sourceTabs.addTab(tab).getPaint().measureText(tab) + AndroidUtilities.dp(20));
        }
        sourceTabs.selectTab(0);
        // The total pixel width (widest segment times the tab count) is converted to dp because
        // createFrame takes dp values.
        actionBar.addView(sourceTabs, org.welnovel.ui.components.LayoutHelper.createFrame(AndroidUtilities.pxToDp(tabTextMaxWidth * sourceTitles.length), LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Item id 1 is the id handled in the menu listener to open the document picker.
        fileEntranceButton = menu.addItem(1, R.drawable.btn_file_fileentrance);
        FrameLayout tabPicture = new FrameLayout(context);
        localTabStrip = new MediaTabStrip(context);
        localTabStrip.updateSelectedTab(0);
        tabPicture.addView(localTabStrip, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 45, Gravity.TOP));
        // Both lists share one emptyView, so each list only toggles it while its own page is
        // showing; otherwise the hidden page would override the visible one.
        localList = new RecyclerView(context) {
            @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if(isLocalTab()){
                    if(getAdapter()!=null&&getAdapter().getItemCount()!=0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        localList.setPadding(AndroidUtilities.dp(1.5f),0,AndroidUtilities.dp(1.5f),0);
        tabPicture.addView(localList, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 45, 0, 0));
        // Four thumbnails per row for the picture grid.
        gridLayoutManager = new GridLayoutManager(context, 4);
        listLayoutManager = new LinearLayoutManager(context);
        localList.setLayoutManager(gridLayoutManager);

        FrameLayout tabVideo = new FrameLayout(context);
        cloudTabStrip = new MediaTabStrip(context);
        cloudTabStrip.updateSelectedTab(0);
        tabVideo.addView(cloudTabStrip, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 45, Gravity.TOP));
        cloudList = new RecyclerView(context){
            @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if(isCloudTab()){
                    if(getAdapter()!=null&&getAdapter().getItemCount()!=0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        cloudLayoutManager = new LinearLayoutManager(context);
        cloudList.setLayoutManager(cloudLayoutManager);
        tabVideo.addView(cloudList, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 45, 0, 0));

        pages = new ArrayList<>();
        pages.add(tabPicture);
        pages.add(tabVideo);

        ViewGroup rootView = new FrameLayout(context);
        fragmentView = rootView;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(content, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Never intercepting touches keeps horizontal swipes with the lists, and pages change only
        // through selectPage.
        viewPager = new ViewPager(context) {
            @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        viewPager.setAdapter(new PagerAdapter() {
            // The same page views are reused, so a page is only removed if it is still attached to
            // this container.
            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                View pageView = (View) object;
                if (pageView.getParent() == container) {
                    container.removeView(pageView);
                }
            }

            @Override public int getCount() {
                return pages.size();
            }

            @NonNull
            @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View pageView = pages.get(position);
                // A view that still has a parent cannot be added elsewhere, so a reused page is
                // detached first.
                if (pageView.getParent() != null){
                    ((ViewGroup)pageView.getParent()).removeView(pageView);
                }
                container.addView(pageView);
                return pageView;
            }

            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Weight 1 with zero height gives the pager all the space left above the bottom bar.
        content.addView(viewPager, org.welnovel.ui.components.LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));

        loadingView = new LoadingView(context, 1);
        loadingView.setVisibility(View.GONE);
        // The overlays start 40dp down, so they leave the top of the page uncovered while the 45dp
        // tab strip sits there.
        rootView.addView(loadingView, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 40, 0, 0));
        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        rootView.addView(emptyView, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 40, 0, 0));

        bottomBar = new FrameLayout(context);
        bottomBar.setVisibility(View.GONE);
        // The bar starts at zero height and GONE; animateBottomBar grows it to 40dp on the first
        // pick.
        content.addView(bottomBar, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 0));
        View divider = new View(context);
        divider.setBackgroundColor(Theme.getColor("key_global_divider"));
        bottomBar.addView(divider, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1));
        // Content of bottom bar
        LinearLayout linearLayout3 = new LinearLayout(context);
        bottomBar.addView(linearLayout3, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40));
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        // End gravity pushes the count and send button to the trailing side.
        linearLayout3.setGravity(Gravity.END);
        linearLayout3.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);

        sendButton = new ImageView(context);
        if (Theme.isNightTheme()) {
            sendButton.setImageResource(R.drawable.btn_send_black);
        } else {
            sendButton.setImageResource(R.drawable.btn_a_send_58x58);
        }
        linearLayout3.addView(sendButton, org.welnovel.ui.components.LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        selectionCountView = new TextView(context);
        selectionCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Inserted at index 0 so the count sits before the send button, with 7dp of space between
        // them.
        linearLayout3.addView(selectionCountView, 0, org.welnovel.ui.components.LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 7, 0));

        if (!AndroidUtilities.isTablet()) {
            FragmentContextView fragmentContextView = new FragmentContextView(context, this, false);
            // The -36dp top margin places this bar mostly above the content area's top edge.
            rootView.addView(fragmentContextView, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 39, Gravity.TOP | Gravity.START, 0, -36, 0, 0));
        }
        // Listeners go first so the tab click made by setupAdapters reaches onLocalTypeSelected.
        setupListeners();
        setupAdapters(context);
        return fragmentView;
    }

    /**
     * Applies data events to the fragment's state and schedules a refresh of the visible page;
     * cloud loads, deletions, new messages and id changes update sharedMediaData, while device
     * media events refresh the local lists.
     */
    @Override public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.mediaDidLoad) {
            long did = (Long) args[0];
            int guid = (Integer) args[3];
            // Only results for requests made with this fragment's classGuid are taken; the
            // arguments are the dialog id, total count, messages, guid, media type and end-reached
            // flag.
            if (guid == classGuid) {
                int type = (Integer) args[4];
                sharedMediaData[type].loading = false;
                sharedMediaData[type].totalCount = (Integer) args[1];

                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                boolean enc = (int) dialogId == 0;
                // Results from dialogId fill side 0, and anything else, meaning the migrated
                // dialog, fills side 1.
                int side=did==dialogId?0:1;
                for (int a = 0; a < arr.size(); a++) {
                    MessageObject message = arr.get(a);
                    sharedMediaData[type].addMessage(message, false, enc);
                }

                sharedMediaData[type].endReached[side] = (Boolean) args[5];
                // When the main dialog runs out and a migrated one exists, the migrated load is
                // chained right away with loading left true, so the spinner stays up across both
                // requests.
                if (side == 0 && sharedMediaData[type].endReached[side] && migratedDialogId != 0) {
                    sharedMediaData[type].loading = true;
                    MediaDataController.getInstance(currentAccount).loadMedia(migratedDialogId, 50, sharedMediaData[type].offsets[1], type, true, classGuid);
                }

                if (!sharedMediaData[type].loading) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                scheduleAdapterUpdate();
            }
        }else if (id == NotificationCenter.messagesDeleted) {
            // A chat is looked up only when the low 32 bits of dialogId are negative; otherwise
            // currentChat is null.
            TLRPC.Chat currentChat =(int) dialogId < 0 ? getMessagesController().getChat(-(int) dialogId) : null;
            int uid = (Integer) args[1];
            int currentEnc = 0;
            boolean changed = false;
            // For channels, only deletions for this channel, or id 0 while a migrated dialog
            // exists (removed from side 1), are applied; for other chats only deletions with id 0
            // apply.
            if (ChatObject.isChannel(currentChat)) {
                if (uid == 0 && migratedDialogId != 0) {
                    currentEnc = 1;
                } else if (uid != currentChat.id) {
                    return;
                }
            } else {
                if (uid != 0) {
                    return;
                }
            }
            // Every deleted id is tried against every media type, since the notification does not
            // say which type held it.
            for (Integer mid : (ArrayList<Integer>) args[0]) {
                for (SharedMediaData data : sharedMediaData) {
                    if (data.removeMessage(mid, currentEnc)) {
                        changed = true;
                    }
                }
            }
            if (changed) {
                scheduleAdapterUpdate();
            }
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            long did = (Long) args[0];
            if (did == dialogId) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                boolean enc = (int) dialogId == 0;
                boolean added = false;

                for (int a = 0; a < arr.size(); a++) {
                    MessageObject message = arr.get(a);
                    if (message.messageOwner.media == null || message.isSecretMedia()) {
                        continue;
                    }
                    int type = MediaDataController2.getMediaType(message.messageOwner);
                    if (type == -1) {
                        continue;
                    }

                    if (sharedMediaData[type].addMessage(message, true, enc)) {
                        added = true;
                    }
                }

                if (added) {
                    scheduleAdapterUpdate();
                }
            }
        } else if (id == NotificationCenter.messageReceivedByServer) {
            // Swaps a message's temporary id for the id from the server in every media type, so
            // later deletion and selection lookups still match.
            Integer oldId = (Integer) args[0];
            Integer newId = (Integer) args[1];
            for (SharedMediaData data : sharedMediaData) {
                data.replaceMessageId(oldId, newId);
            }
        } else if (id == NotificationCenter.albumsDidLoad || id==NotificationCenter.musicDidLoad || id==NotificationCenter.filesDidLoad){
            boolean update = false;
            if (sourceTabs.getSelectedTab()==0) {
                if(id == NotificationCenter.albumsDidLoad && localTab == 0){
                    update = true;
                }else if(localTab == 1){
                    update = true;
                }else if(id == NotificationCenter.musicDidLoad && localTab == 3){
                    // The music list is replaced as a whole with the loaded entries.
                    musicItems.clear();
                    musicItems.addAll((Collection<? extends MediaController.AudioEntry>) args[0]);
                    update = true;
                }else if(id == NotificationCenter.filesDidLoad && args!=null&&args.length>0){
                    // For filesDidLoad, kind 0 carries documents (tab 2) and kind 1 carries other
                    // files (tab 4).
                    int type = (int) args[0];
                    if(type == 0 && localTab == 2 || type == 1 && localTab == 4){
                        update = true;
                    }
                }
                if(update) {
                    loadingView.setVisibility(View.GONE);
                }
            }
            scheduleAdapterUpdate();
        }else if(id == NotificationCenter.localMediaChanged){
            MediaController.reloadLocalMedia() ;
        }
    }

    /**
     * Receives the result: onFilesSelected gets device paths (also those from the document
     * picker), onMessagesSelected gets cloud messages, and shouldCloseAfterSelect is checked
     * before either is delivered.
     */
    public interface SelectionDelegate {
        void onMessagesSelected(ArrayList<MessageObject> messageObjects);
        void onFilesSelected(ArrayList<String> files);
        boolean shouldCloseAfterSelect();
    }

    /**
     * Row of five fixed-size text tabs inside a rounded bordered box; each tab's tag is its index,
     * and a click highlights it and reports the index as both position and id to the listener.
     */
    private class MediaTabStrip extends FrameLayout {
        private AdapterView.OnItemClickListener itemClickListener;
        private LinearLayout tabContainer;
        private int outerCornerRadius = AndroidUtilities.dp(8.0f);
        private int innerCornerRadius = AndroidUtilities.dp(8.0f);
        private ValueAnimator expandAnimator;
        private ValueAnimator collapseAnimator;
        private ValueAnimator.AnimatorUpdateListener heightUpdateListener;
        /**
         * The outer box draws twice this width and pads its content by it, so the tabs sit inside
         * the border.
         */
        int strokeWidth = AndroidUtilities.dp(0.25f); // 描边宽度
        /**
         * Index of the highlighted tab; updateSelectedTab resets this one before highlighting the
         * new one.
         */
        private int selectedIndex = 0;

        public MediaTabStrip(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setWillNotDraw(false); // 确保onDraw部法被调用
            setBackgroundColor(Theme.getColor("actionBarDefault"));
            tabContainer = new LinearLayout(getContext());
            addView(tabContainer, org.welnovel.ui.components.LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            tabContainer.setOrientation(LinearLayout.HORIZONTAL);

            // 创建外层背景+ 描边
            GradientDrawable bgAndStroke = new GradientDrawable();
            // The stroke is drawn centred on the edge, so doubling it while padding by one width
            // leaves a visible border of about one width outside the tabs.
            bgAndStroke.setStroke(strokeWidth + strokeWidth, Theme.getColor("key_share_media_tab_color_1"));
            bgAndStroke.setCornerRadii(new float[]{outerCornerRadius, outerCornerRadius, outerCornerRadius, outerCornerRadius, outerCornerRadius, outerCornerRadius, outerCornerRadius,
                    outerCornerRadius, outerCornerRadius});
            tabContainer.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            tabContainer.setBackground(bgAndStroke);

            addTab(LocaleController.getString("Gallery", R.string.Gallery));
            addTab(LocaleController.getString("MediaVideo",R.string.MediaVideo));
            addTab(LocaleController.getString("Documents", R.string.Documents));
            addTab(LocaleController.getString("MediaMusic", R.string.MediaMusic));
            addTab(LocaleController.getString("Other", R.string.Other));
            // Runs after the tabs exist because it rounds the first and last child.
            updateCornerRadii();
            heightUpdateListener = this::updateHeight;
        }

        /**
         * Rounds the outer corners of the row: the first tab gets top-left and bottom-left radii
         * and the last tab gets top-right and bottom-right, in GradientDrawable's clockwise radius
         * order.
         */
        private void updateCornerRadii() {
            View view = tabContainer.getChildAt(0);
            GradientDrawable mBackground = (GradientDrawable) view.getBackground();
            mBackground.setCornerRadii(new float[]{innerCornerRadius, innerCornerRadius, 0, 0, 0, 0, innerCornerRadius, innerCornerRadius});
            view.setBackground(mBackground);
            view = tabContainer.getChildAt(tabContainer.getChildCount() - 1);
            mBackground = (GradientDrawable) view.getBackground();
            mBackground.setCornerRadii(new float[]{0, 0, innerCornerRadius, innerCornerRadius, innerCornerRadius, innerCornerRadius, 0, 0});
            view.setBackground(mBackground);
        }

        private void addTab(String text) {
            TextView textView = new TextView(getContext());
            // The tag equals the child index, which is the tab's position, and onTabClick reads it
            // back.
            textView.setTag(tabContainer.getChildCount());
            textView.setTextColor(Theme.getColor("key_share_media_tab_color_1"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setGravity(Gravity.CENTER);
            // Each tab is 67 by 30dp, so five tabs give a 335dp row.
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(AndroidUtilities.dp(67),AndroidUtilities.dp(30) );
            // 创建背景和描边
            GradientDrawable background = new GradientDrawable();
            background.setStroke(strokeWidth, Theme.getColor("key_share_media_tab_color_1"));
            // 设置未选中状态背景
            background.setColor(Theme.getColor("key_share_media_tab_color_2"));
            textView.setBackground(background);
            textView.setText(text);

            tabContainer.addView(textView, itemParams);

            // 设置点击事件
            textView.setOnClickListener(MediaTabStrip.this::onTabClick);
        }

        // 点击事件处理
        private void onTabClick(View view) {
            // The listener gets a null parent and the index as both position and id; the
            // fragment's handlers read id.
            int index = (int) view.getTag();
            updateSelectedTab(index);
            if(itemClickListener != null){
                itemClickListener.onItemClick(null, view, index, index);
            }
        }


        // 更新选中的tab
        public void updateSelectedTab(int newIndex) {
            // 取消之前选中的tab
            TextView lastTv = (TextView) tabContainer.getChildAt(selectedIndex);
            // Swaps the two theme colors between text and fill, so a selected tab is the inverse
            // of an unselected one; if newIndex equals selectedIndex, the second set of calls wins
            // and the tab stays highlighted.
            TextView currentTv = (TextView) tabContainer.getChildAt(newIndex);
            selectedIndex = newIndex;
            // 更新文本和背景颜
            lastTv.setTextColor(Theme.getColor("key_share_media_tab_color_1"));
            final GradientDrawable lastBg = (GradientDrawable) lastTv.getBackground();
            lastBg.setColor(Theme.getColor("key_share_media_tab_color_2"));
            // 更新选中状态样
            currentTv.setTextColor(Theme.getColor("key_share_media_tab_color_2"));
            GradientDrawable currentBg = (GradientDrawable) currentTv.getBackground();
            currentBg.setColor(Theme.getColor("key_share_media_tab_color_1"));
        }

        /**
         * Shows the strip at 45dp, either over 200ms or at once; both paths cancel any running
         * height animation first so two animators never set the height.
         */
        public void expand(boolean animate) {
            if (animate) {
                cancelAnimators();
                expandAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(45)).setDuration(200);
                expandAnimator.addUpdateListener(heightUpdateListener);
                expandAnimator.start();
            } else {
                cancelAnimators();
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp == null) {
                    // With no layout params yet, it builds match-parent width and wrap-content
                    // height before setting the height.
                    lp = new ViewGroup.LayoutParams(-1, -2);
                }
                lp.height = AndroidUtilities.dp(45);
                setLayoutParams(lp);
            }
        }

        /**
         * Mirror of expand, taking the height down to 0.
         */
        public void collapse(boolean animate) {
            if (animate) {
                cancelAnimators();
                collapseAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(45), 0).setDuration(200);
                collapseAnimator.addUpdateListener(heightUpdateListener);
                collapseAnimator.start();
            } else {
                cancelAnimators();
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(-1, -2);
                }
                lp.height = 0;
                setLayoutParams(lp);
            }
        }

        private void cancelAnimators() {
            if (expandAnimator != null) {
                expandAnimator.cancel();
            }
            if (collapseAnimator != null) {
                collapseAnimator.cancel();
            }
        }

        /**
         * Applies each animated value as the strip's height; the layout params are created if the
         * view has none.
         */
        private void updateHeight(ValueAnimator animation) {
            int height = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(-1, -2);
            }
            lp.height = height;
            setLayoutParams(lp);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            itemClickListener = listener;
        }

        // 绘制上下边线
        @Override protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws hairlines along the top and bottom edges; the half-pixel offset centres a
            // one-pixel line on a pixel row.
            canvas.drawLine(0, 0.5f, getMeasuredWidth(), 0.5f, Theme.getDividerPaint(1f));
            canvas.drawLine(0, getMeasuredHeight() - 0.5f, getMeasuredWidth(), getMeasuredHeight() - 0.5f, Theme.getDividerPaint(1f));
        }

        // 选中指定位置的tab
        public void selectTab(int index) {
            // Out-of-range indices are ignored; performClick runs onTabClick, so a programmatic
            // selection highlights the tab and calls the listener just like a tap, which is how
            // setupAdapters and selectPage reload a page.
            if (index >= 0 && index < tabContainer.getChildCount()) {
                tabContainer.getChildAt(index).performClick();
            }
        }
    }
}
