/*
 * One shared viewer whose views are built for the activity given to setParentActivity. The three
 * public open calls all pass through open(), which stores the provider and the entry list, adds
 * the window view over the activity's decor view, and lets setIndex load the entry and ask the
 * provider where its thumbnail sits. PhotoView redraws that picture on each invalidate. While the
 * 200 ms animator runs openProgress from 0 to 1, PhotoView moves the picture from the thumbnail's
 * rectangle to its fitted one. The mode flags set before opening decide the background, the button
 * text, which controls show and the orientation lock, and they stay across openings until
 * resetMomentState; closePhoto undoes what open set up.
 */
package org.welnovel.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The full-screen photo viewer over the current activity: a big photo of a user or chat, or the
 * photos and videos just picked or taken, to send (or save) or to cancel. It opens from the
 * thumbnail its provider places, which stays hidden while the viewer shows its picture.
 */
public class PhotoViewer {

    /**
     * Read only by setIndex, together with the provider's isEditingEnabled, to decide whether the
     * rotate button shows; like the other mode flags it is not cleared by closePhoto.
     */
    private boolean allowPhotoEdit = true;

    /** Where the picture being opened sits on screen, so the viewer opens from it and closes into it. */
    public static class PlaceProviderObject {
        /**
         * Window coordinates of parentView's origin. onDraw subtracts the PhotoView's own window
         * position and adds the receiver's image offset times scale to find where opening starts.
         */
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        /**
         * Used by setIndex only when getThumbForPhoto returns null.
         */
        public Bitmap thumb;
        public long dialogId;
        public int index;
        /**
         * Corner radius at the start of opening; onDraw shrinks it linearly to 0 as openProgress
         * reaches 1, so at 0.5 a radius of 8 becomes 4.
         */
        public int radius;
        /**
         * Multiplies the receiver's image position and size, for a thumbnail drawn scaled inside
         * parentView.
         */
        public float scale = 1.0f;
    }

    public interface PhotoViewerProvider {
        /**
         * Called by setIndex on each entry change, with the entry's message or null and the server
         * location or null; a null result skips the grow-from-thumbnail drawing and hides no
         * thumbnail.
         */
        PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index);

        /**
         * A non-null result wins over place.thumb as the placeholder while the full picture loads,
         * and it is all that is drawn for picked videos and for messages with no photo size.
         */
        Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index);

        /**
         * Called from closePhoto before the thumbnail is shown again and the window view is
         * removed.
         */
        void willHidePhotoViewer();

        /**
         * Called only after the viewer has closed, with the index shown when the button was
         * tapped; onSend always passes null video info.
         */
        void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo);

        /** @return true when the viewer should close. */
        boolean cancelButtonPressed();

        /**
         * Read whenever updateOrientationLock runs; false locks the orientation while the viewer
         * shows, even with autoRotate on.
         */
        boolean allowRotation();

        /**
         * Together with allowPhotoEdit, lets the rotate button show for picked entries that are
         * not videos.
         */
        boolean isEditingEnabled();

        /**
         * True hides the per-entry check view; singleMode forces the same.
         */
        boolean isSingleSelect();

        /**
         * Queried by updateCheck for the current index after each entry change and each tap on the
         * check.
         */
        boolean isPhotoChecked(int index);

        /**
         * Called on a tap on the check view; the returned value is ignored, and the check is
         * redrawn from isPhotoChecked.
         */
        int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo);

        /** Whether the picture fills the screen (cropped) rather than fits in it. */
        boolean scaleToFill();
    }

    /** A provider that answers with the defaults; listeners override what they need. */
    public static class PhotoViewerListener implements PhotoViewerProvider {
        /** Whether a caption may be added to the picked entry; this viewer has no caption field. */
        public boolean allowCaption() {
            return true;
        }

        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            return null;
        }

        @Override
        public Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
        }

        @Override
        public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
        }

        @Override
        public boolean cancelButtonPressed() {
            return true;
        }

        @Override
        public boolean allowRotation() {
            return true;
        }

        @Override
        public boolean isEditingEnabled() {
            return true;
        }

        @Override
        public boolean isSingleSelect() {
            // Single select by default, so a listener must override this for the check view to
            // appear.
            return true;
        }

        @Override
        public boolean isPhotoChecked(int index) {
            return false;
        }

        @Override
        public int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo) {
            return -1;
        }

        @Override
        public boolean scaleToFill() {
            return false;
        }
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a viewer that
     * is only partly built.
     */
    private static volatile PhotoViewer Instance;

    public static PhotoViewer getInstance() {
        // One volatile read into a local, so the common path after creation takes no lock.
        PhotoViewer localInstance = Instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                // Read again under the lock, since another thread may have created the viewer
                // between the first check and entering the block.
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    /**
     * Null until setParentActivity runs, and every open call returns early while it is null, so
     * that call must come before any opening.
     */
    private Activity parentActivity;
    private FrameLayout windowView;
    private PhotoView photoView;
    private TextView titleView;
    private TextView checkView;
    private TextView rotateButton;
    private TextView sendButton;
    private LinearLayout bottomBar;

    private PhotoViewerProvider provider;
    private PlaceProviderObject place;
    private final ImageReceiver centerImage = new ImageReceiver();
    /**
     * MessageObject entries for chat media, MediaController.PhotoEntry entries for picking, empty
     * for a single server photo. Picking keeps the caller's list itself, messages get a new list.
     */
    private ArrayList<Object> imagesArrLocals = new ArrayList<>();
    /**
     * Set only by the single-photo openPhoto; isShowingImage compares its local_id, volume_id and
     * dc_id.
     */
    private TLRPC.FileLocation currentFileLocation;
    private int currentIndex;
    /**
     * True for openPhotoForSelect. It shows the bottom bar, the counter and possibly the check,
     * and it stops a tap on the picture from closing.
     */
    private boolean forSelect;
    /**
     * Guards closePhoto against running twice and makes open close a viewer that is still showing.
     */
    private boolean visible;
    /**
     * Records whether this viewer locked the orientation, so it unlocks only a lock it took
     * itself.
     */
    private boolean orientationLocked;
    /**
     * Moved from 0 to 1 by open's animator; onDraw blends the thumbnail rectangle into the fitted
     * one by this value.
     */
    private float openProgress;

    private boolean transparent;
    private boolean momentMode;
    private boolean videoMoment;
    private boolean inCaptureMode;
    private boolean singleMode;
    private boolean autoRotate = true;
    private int currentMediaType;
    private boolean privateChat;

    public void setParentActivity(Activity activity) {
        // The same activity or null changes nothing.
        if (parentActivity == activity || activity == null) {
            return;
        }
        // A showing viewer is closed first, because its window view sits in the old activity's
        // decor view and is about to be replaced.
        if (visible) {
            closePhoto();
        }
        parentActivity = activity;
        // Every view is rebuilt for the new context, so the view fields always belong to the
        // latest activity.
        createViews(activity);
    }

    /** A see-through background, so the screen under the viewer stays in sight. */
    public void setTransparent(boolean value) {
        transparent = value;
    }

    /** Picking for a moment: the picked photos are done with here rather than sent. */
    /** Whether the picked photo may be edited (turned) in the viewer. */
    public void setAllowPhotoEdit(boolean value) {
        allowPhotoEdit = value;
    }

    public void setMomentMode(boolean value) {
        momentMode = value;
    }

    /** The picked entry is a video recorded for a moment: its frame is the provider's thumb. */
    public void setVideoMoment(boolean value) {
        videoMoment = value;
    }

    /** Previews of what the camera just took: leaving the preview throws the take away. */
    public void setInCaptureMode(boolean value) {
        inCaptureMode = value;
    }

    /** Only the shown entry is picked, with no check to pick several. */
    public void setSingleMode(boolean value) {
        singleMode = value;
    }

    /** Whether the screen may turn while the viewer shows; applies to the viewer open now too. */
    public void setAutoRotate(boolean value) {
        autoRotate = value;
        // Does nothing unless the viewer shows; otherwise the lock is taken or released at once.
        updateOrientationLock();
    }

    /** Back to the plain modes before a new moment or capture preview sets its own. */
    public void resetMomentState() {
        momentMode = false;
        videoMoment = false;
        inCaptureMode = false;
        singleMode = false;
        autoRotate = true;
        // transparent, currentMediaType and privateChat keep their values.
        allowPhotoEdit = true;
    }

    /** Picking local files to send: the moment and capture modes an earlier opener set are dropped. */
    public void setLocalMode(boolean value) {
        // false leaves every mode as it is.
        if (value) {
            resetMomentState();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** Whether the viewer shows this message now. */
    public boolean isMessageVisible(MessageObject messageObject) {
        // Matches by message id and dialog id rather than by object, so a reloaded copy of the
        // same message still counts.
        if (!visible || messageObject == null || currentIndex < 0 || currentIndex >= imagesArrLocals.size()) {
            return false;
        }
        Object entry = imagesArrLocals.get(currentIndex);
        return entry instanceof MessageObject && ((MessageObject) entry).getId() == messageObject.getId()
                && ((MessageObject) entry).getDialogId() == messageObject.getDialogId();
    }

    public boolean isShowingImage(TLRPC.FileLocation location) {
        // All three location fields must match. While messages or picked files show,
        // currentFileLocation is null and this is false.
        return visible && location != null && currentFileLocation != null && location.local_id == currentFileLocation.local_id
                && location.volume_id == currentFileLocation.volume_id && location.dc_id == currentFileLocation.dc_id;
    }

    /** Opens a user's or chat's big photo from the server. */
    public void openPhoto(TLRPC.FileLocation fileLocation, PhotoViewerProvider provider) {
        if (parentActivity == null || fileLocation == null) {
            return;
        }
        // An empty list with index 0: setIndex finds no entry and loads the picture from the
        // location alone.
        open(new ArrayList<>(), 0, fileLocation, false, provider);
    }

    /**
     * Opens a chat's shared photos and videos (messages of dialogId, and of mergeDialogId, the
     * group it was migrated from) at index; a tap on the screen closes it.
     */
    public void openPhoto(ArrayList<MessageObject> messages, int index, long dialogId, long mergeDialogId, PhotoViewerProvider provider) {
        // An index outside the list opens nothing rather than being clamped.
        if (parentActivity == null || messages == null || index < 0 || index >= messages.size()) {
            return;
        }
        // Copied into a new list of Object, so later changes to the caller's list do not change
        // what the viewer swipes through.
        open(new ArrayList<>(messages), index, null, false, provider);
    }

    /** The same for the messages of the cloud disk (the account's own chat). */
    public void openCloudPhoto(ArrayList<MessageObject> messages, int index, int type, long dialogId, long mergeDialogId, PhotoViewerProvider provider) {
        openPhoto(messages, index, dialogId, mergeDialogId, provider);
    }

    /** The kind of shared media (MediaDataController2) the opened messages are. */
    public void setCurrentMediaType(int type) {
        currentMediaType = type;
    }

    /** Whether the opened messages are of a private chat. */
    public void setPrivateChat(boolean value) {
        privateChat = value;
    }

    /**
     * Opens photos or videos to pick from: entries of the gallery or of the camera
     * ({@link MediaController.PhotoEntry}). The type tells what they are picked for: 0 to send,
     * 1 a single picture (cover, avatar), 2 what the camera just took.
     */
    public void openPhotoForSelect(ArrayList<Object> photos, int index, int type, PhotoViewerProvider provider, BaseFragment chatActivity) {
        // An empty list or an index outside it opens nothing.
        if (parentActivity == null || photos == null || photos.isEmpty() || index < 0 || index >= photos.size()) {
            return;
        }
        // singleMode stays true after this opening until setSingleMode(false) or resetMomentState;
        // types 0 and 2 leave it as it was set.
        if (type == 1) {
            singleMode = true;
        }
        open(photos, index, null, true, provider);
    }

    public void closePhoto() {
        if (!visible) {
            return;
        }
        // Cleared first, so a provider callback that calls closePhoto again returns at once.
        visible = false;
        if (provider != null) {
            provider.willHidePhotoViewer();
        }
        // Shows again the source thumbnail that setIndex hid.
        if (place != null && place.imageReceiver != null) {
            place.imageReceiver.setVisible(true, true);
        }
        // Released only if this viewer took the lock.
        if (orientationLocked) {
            AndroidUtilities.unlockOrientation(parentActivity);
            orientationLocked = false;
        }
        if (windowView.getParent() != null) {
            ((ViewGroup) windowView.getParent()).removeView(windowView);
        }
        // Pairs with the onAttachedToWindow call in open.
        centerImage.onDetachedFromWindow();
        centerImage.clearImage();
        provider = null;
        place = null;
        currentFileLocation = null;
        // A fresh list rather than clear(), since the old one may be the caller's own picking
        // list.
        imagesArrLocals = new ArrayList<>();
    }

    private void open(ArrayList<Object> photos, int index, TLRPC.FileLocation fileLocation, boolean select, PhotoViewerProvider provider) {
        // Reopening while showing runs the full close first, so the previous provider gets
        // willHidePhotoViewer and its thumbnail comes back.
        if (visible) {
            closePhoto();
        }
        this.provider = provider;
        imagesArrLocals = photos;
        currentFileLocation = fileLocation;
        forSelect = select;
        visible = true;
        // Background, bar and button text are fixed once per opening from the flags as they are
        // now; later flag changes do not restyle a viewer that is open.
        windowView.setBackgroundColor(transparent ? 0x7f000000 : Color.BLACK);
        bottomBar.setVisibility(select ? View.VISIBLE : View.GONE);
        // Done for moment, capture and single picks, Send otherwise.
        sendButton.setText(momentMode || inCaptureMode || singleMode ? LocaleController.getString("Done", R.string.Done) : LocaleController.getString("Send", R.string.Send));
        ViewGroup decor = (ViewGroup) parentActivity.getWindow().getDecorView();
        // Added over the activity's whole decor view, so it covers the action bar and all other
        // content.
        decor.addView(windowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        centerImage.onAttachedToWindow();
        // Focus lets windowView's dispatchKeyEvent receive the back key.
        windowView.requestFocus();
        // Must come after provider and list are stored, since setIndex asks the provider for the
        // place and the thumbnail.
        setIndex(index);
        updateOrientationLock();
        // Runs from 0 to 1 over 200 ms and redraws the PhotoView on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            openProgress = (float) animation.getAnimatedValue();
            photoView.invalidate();
        });
        animator.start();
    }

    private void updateOrientationLock() {
        if (!visible || parentActivity == null) {
            return;
        }
        // Locks when autoRotate is off or the provider forbids rotation; with no provider only
        // autoRotate counts.
        boolean lock = !autoRotate || provider != null && !provider.allowRotation();
        if (lock && !orientationLocked) {
            AndroidUtilities.lockOrientation(parentActivity);
        } else if (!lock && orientationLocked) {
            AndroidUtilities.unlockOrientation(parentActivity);
        }
        // Stored so closePhoto and later calls know whether a lock is held.
        orientationLocked = lock;
    }

    private void setIndex(int index) {
        // Restores the previous entry's thumbnail before the next place is fetched, so a swipe
        // never leaves two thumbnails hidden.
        if (place != null && place.imageReceiver != null) {
            place.imageReceiver.setVisible(true, true);
        }
        currentIndex = index;
        // For a single server photo the list is empty, so entry is null and only
        // currentFileLocation drives the load.
        Object entry = index < imagesArrLocals.size() ? imagesArrLocals.get(index) : null;
        MessageObject entryMessage = entry instanceof MessageObject ? (MessageObject) entry : null;
        place = provider != null ? provider.getPlaceForPhoto(entryMessage, currentFileLocation, index) : null;
        if (place != null && place.imageReceiver != null) {
            place.imageReceiver.setVisible(false, true);
        }
        Bitmap thumb = provider != null ? provider.getThumbForPhoto(entryMessage, currentFileLocation, index) : null;
        if (thumb == null && place != null) {
            thumb = place.thumb;
        }
        Drawable thumbDrawable = thumb != null ? new BitmapDrawable(parentActivity.getResources(), thumb) : null;
        boolean isVideo = false;
        // Reset on every entry, so a turned picked photo does not pass its orientation on to the
        // next entry.
        centerImage.setOrientation(0, false);
        if (entryMessage != null) {
            isVideo = entryMessage.isVideo();
            // Takes the message's photo size closest to 400 dp, with the thumbnail drawable as
            // placeholder while it loads.
            TLRPC.PhotoSize size = entryMessage.photoThumbs != null ? FileLoader.getClosestPhotoSizeWithSize(entryMessage.photoThumbs, AndroidUtilities.dp(400)) : null;
            if (size != null && size.location != null) {
                centerImage.setImage(size.location, null, thumbDrawable, null, 1);
            } else {
                // With no usable size only the thumbnail bitmap is shown, and it may be null.
                centerImage.setImageBitmap(thumb);
            }
        } else if (currentFileLocation != null) {
            centerImage.setImage(currentFileLocation, null, thumbDrawable, null, 1);
        } else if (entry instanceof MediaController.PhotoEntry) {
            MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry) entry;
            // videoMoment treats each picked entry as a video, so nothing is loaded from a path
            // and the rotate button hides.
            isVideo = photoEntry.isVideo || videoMoment;
            if (isVideo) {
                centerImage.setImageBitmap(thumb);
            } else {
                // imagePath is used when set, path otherwise.
                String path = photoEntry.imagePath != null ? photoEntry.imagePath : photoEntry.path;
                centerImage.setImage(path, null, thumbDrawable, null, 0);
                // The entry's stored orientation is applied, so a turn made with the rotate button
                // is still there when the user swipes back.
                centerImage.setOrientation(photoEntry.orientation, false);
            }
        }
        int count = forSelect ? imagesArrLocals.size() : 0;
        // Counter only when picking more than one entry: index 2 of 5 formats the string with 3
        // and 5.
        titleView.setText(count > 1 ? LocaleController.formatString("Of", R.string.Of, index + 1, count) : "");
        // No provider counts as single select.
        boolean single = singleMode || provider == null || provider.isSingleSelect();
        checkView.setVisibility(forSelect && !single ? View.VISIBLE : View.GONE);
        updateCheck();
        // The rotate button needs picking, a non-video entry, a provider that allows editing and
        // allowPhotoEdit.
        rotateButton.setVisibility(forSelect && !isVideo && provider != null && provider.isEditingEnabled() && allowPhotoEdit ? View.VISIBLE : View.GONE);
        photoView.invalidate();
    }

    private void updateCheck() {
        // With no provider the entry shows as unchecked.
        boolean checked = provider != null && provider.isPhotoChecked(currentIndex);
        checkView.setText(checked ? "\u2713" : "");
        checkView.setBackgroundColor(checked ? 0xff3fa9f5 : 0x66000000);
    }

    private void onCancel() {
        // Closes only when the provider agrees; with no provider it always closes.
        if (provider == null || provider.cancelButtonPressed()) {
            closePhoto();
        }
    }

    private void onSend() {
        // Provider and index are saved before closePhoto clears them, so the provider is told
        // after the viewer is gone.
        PhotoViewerProvider current = provider;
        int index = currentIndex;
        closePhoto();
        if (current != null) {
            current.sendButtonPressed(index, null);
        }
    }

    private void onBack() {
        // Back during a capture preview goes through the provider's cancel and may leave the
        // viewer open; any other back closes at once.
        if (forSelect && inCaptureMode) {
            onCancel();
        } else {
            closePhoto();
        }
    }

    private void createViews(Context context) {
        windowView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back is consumed on both press and release and acts only on release, so the
                // activity never sees it while the viewer has focus.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onBack();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        windowView.setFocusable(true);
        windowView.setFocusableInTouchMode(true);
        // Clickable so touches that no child takes end here and do not reach the activity's views
        // beneath.
        windowView.setClickable(true);

        photoView = new PhotoView(context);
        windowView.addView(photoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // photoView is the view centerImage draws for.
        centerImage.setParentView(photoView);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        windowView.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

        checkView = new TextView(context);
        checkView.setTextColor(Color.WHITE);
        checkView.setGravity(Gravity.CENTER);
        checkView.setOnClickListener(v -> {
            if (provider != null) {
                // The provider toggles the state; updateCheck then reads it back, whatever value
                // this call returns.
                provider.setPhotoChecked(currentIndex, null);
                updateCheck();
            }
        });
        windowView.addView(checkView, LayoutHelper.createFrame(32, 32, Gravity.TOP | Gravity.RIGHT, 0, 12, 12, 0));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setBackgroundColor(0x7f000000);
        windowView.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));

        TextView cancelButton = createButton(context, LocaleController.getString("Cancel", R.string.Cancel));
        cancelButton.setOnClickListener(v -> onCancel());
        // Each button has zero width and weight 1, so they share the bar equally; when rotate is
        // gone the other two take half each.
        bottomBar.addView(cancelButton, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));

        rotateButton = createButton(context, "\u21bb");
        rotateButton.setOnClickListener(v -> {
            // Only PhotoEntry items turn. Each tap adds 90 degrees modulo 360, so 270 becomes 0,
            // and the change is stored in the entry.
            Object entry = imagesArrLocals.get(currentIndex);
            if (entry instanceof MediaController.PhotoEntry) {
                MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry) entry;
                photoEntry.orientation = (photoEntry.orientation + 90) % 360;
                centerImage.setOrientation(photoEntry.orientation, false);
                photoView.invalidate();
            }
        });
        bottomBar.addView(rotateButton, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));

        // Its text is set on each opening by open.
        sendButton = createButton(context, "");
        sendButton.setOnClickListener(v -> onSend());
        bottomBar.addView(sendButton, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));
    }

    private static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /** Draws the current picture fitted to the screen, grown from its thumbnail's place while opening; swipes change the entry, a tap outside picking closes. */
    private class PhotoView extends View {
        private final RectF rect = new RectF();
        private final GestureDetector gestureDetector;

        PhotoView(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // While picking, a tap does nothing, so only the buttons and back leave the
                    // viewer.
                    if (!forSelect) {
                        closePhoto();
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Mostly vertical flings are not handled.
                    if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                        return false;
                    }
                    // A leftward fling (negative velocity) goes to the next entry, a rightward one
                    // to the previous; at either end nothing changes but the fling is still
                    // consumed.
                    int next = currentIndex + (velocityX < 0 ? 1 : -1);
                    if (next >= 0 && next < imagesArrLocals.size()) {
                        setIndex(next);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            float imageWidth = centerImage.getBitmapWidth();
            float imageHeight = centerImage.getBitmapHeight();
            // Before the bitmap loads its size is 0, so the view's own size is used and the fit
            // factor becomes 1.
            if (imageWidth <= 0 || imageHeight <= 0) {
                imageWidth = width;
                imageHeight = height;
            }
            // A 1000×500 image on a 500×1000 view fits with min(0.5, 2) = 0.5 as 500×250 centred,
            // or fills with max = 2 as 2000×1000, spilling over the sides.
            float fit = provider != null && provider.scaleToFill() ? Math.max(width / imageWidth, height / imageHeight) : Math.min(width / imageWidth, height / imageHeight);
            float w = imageWidth * fit;
            float h = imageHeight * fit;
            rect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            if (openProgress < 1 && place != null && place.imageReceiver != null) {
                int[] location = new int[2];
                // The place coordinates are window based, so the PhotoView's own window offset is
                // subtracted.
                getLocationInWindow(location);
                float fromX = place.viewX - location[0] + place.imageReceiver.getImageX() * place.scale;
                float fromY = place.viewY - location[1] + place.imageReceiver.getImageY() * place.scale;
                float fromW = place.imageReceiver.getImageWidth() * place.scale;
                float fromH = place.imageReceiver.getImageHeight() * place.scale;
                // Each edge moves linearly: at progress 0.5 a left edge going from 100 to 0 sits
                // at 50.
                rect.set(fromX + (rect.left - fromX) * openProgress, fromY + (rect.top - fromY) * openProgress,
                        fromX + fromW + (rect.right - fromX - fromW) * openProgress, fromY + fromH + (rect.bottom - fromY - fromH) * openProgress);
                centerImage.setRoundRadius((int) (place.radius * (1 - openProgress)));
            } else {
                centerImage.setRoundRadius(0);
            }
            centerImage.setImageCoords(rect);
            centerImage.draw(canvas);
        }
    }
}
