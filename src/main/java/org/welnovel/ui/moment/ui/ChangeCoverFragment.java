/*
 * Lets the user pick a new cover image from an in-app album picker or by taking a camera photo,
 * then reports the chosen file path by posting NotificationCenter.coverImageSelected and closes.
 * createView builds two tappable rows that call pickFromAlbum and takePhoto. Camera captures come
 * back to onActivityResultFragment under request code 13 and system gallery picks under code 21. A
 * camera permission request (code 19) returns through onRequestPermissionsResultFragment, which
 * retries takePhoto. photoPath carries the capture file from takePhoto to the result callback.
 */
package org.welnovel.ui.moment.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.MediaPickerFragment;

public class ChangeCoverFragment extends BaseFragment {

    /**
     * Set from getParentActivity() in createView and used as the context for the row labels and
     * the preview; null until the view is created.
     */
    private Context hostActivity;
    private static final String TAG = "ChangeHeaderActivity";

    /**
     * Absolute path of the file the camera was told to write into. takePhoto sets it only when a
     * target file was generated; it is read when request 13 returns and then cleared.
     */
    private String photoPath = null;

    private ImageView coverPreview;

    /**
     * Without camera permission this only requests it under code 19 and returns, and
     * onRequestPermissionsResultFragment calls back here once it is granted. The viewer is made
     * transparent first, and onPause turns that off again.
     */
    public void takePhoto() {
        PhotoViewer.getInstance().setTransparent(true);
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
            return;
        }
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When a target file exists, it is shared through the FileProvider with read and write
            // grants so the camera app can write the full image there. If none is generated, the
            // intent still launches without EXTRA_OUTPUT and photoPath is left as it was.
            File image = AndroidUtilities.generatePicturePath();
            if (image != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getParentActivity(), "org.welnovel.messenger.web.provider", image));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoPath = image.getAbsolutePath();
            }
            // Request code 13 is what onActivityResultFragment matches to handle the capture; a
            // failure to start the camera is only logged.
            startActivityForResult(takePictureIntent, 13);
        } catch (Exception e) {
            FileLog.x(e);
        }
    }

    /**
     * Returns silently when storage permission is missing. Otherwise it opens the picker in single
     * mode: a pick inside the picker ends this screen directly, while its gallery option hands off
     * to the system picker under request code 21.
     */
    public void pickFromAlbum() {
        PhotoViewer.getInstance().setTransparent(true);
        if (!AndroidUtilities.hasStoragePermission(getParentActivity())) {
            return;
        }
        MediaPickerFragment mediaPickerFragment = new MediaPickerFragment(true, false, false, null);
        mediaPickerFragment.setSingleMode(true);
        mediaPickerFragment.setDelegate(new MediaPickerFragment.MediaPickerListener() {

            @Override
            public void onPickFromGallery() {
                try {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, 21);
                } catch (Exception e) {
                    FileLog.x(e);
                }
            }

            @Override
            public void onPhotosSelected(final ArrayList<SendMessagesHelper.ImageLocation> photos) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first location's path is posted, matching single mode; the post
                        // is queued on the UI thread, while finishFragment below runs at once.
                        getNotificationCenter().postNotificationName(NotificationCenter.coverImageSelected, photos.get(0).path);
                    }
                });
                finishFragment();
            }
        });
        presentFragment(mediaPickerFragment);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13) {
                PhotoViewer.getInstance().setParentActivity(getParentActivity());
                // Rotation defaults to 0 and stays 0 if the EXIF data can't be read or holds
                // anything other than the three plain rotations; for example,
                // ORIENTATION_ROTATE_270 becomes 270, while a mirrored orientation stays 0.
                int orientation = 0;
                try {
                    ExifInterface exif = new ExifInterface(photoPath);
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                } catch (Exception e) {
                    FileLog.x(e);
                }
                // The captured photo is wrapped as a one-entry list and opened in the viewer at
                // index 0, so the user reviews it before it is used.
                final ArrayList<Object> photoEntries = new ArrayList<>();
                photoEntries.add(new MediaController.PhotoEntry(0, 0, 0, photoPath, orientation, false));
                PhotoViewer.getInstance().openPhotoForSelect(photoEntries, 0, 1, new PhotoViewer.PhotoViewerListener() {

                    @Override
                    public boolean isSingleSelect() {
                        return false;
                    }

                    @Override
                    public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
                        MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry) photoEntries.get(0);
                        // Prefers imagePath and falls back to path, so the result is null only
                        // when both are null.
                        final String path = photoEntry.imagePath != null ? photoEntry.imagePath : photoEntry.path != null ? photoEntry.path : null;
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                getNotificationCenter().postNotificationName(NotificationCenter.coverImageSelected, path);
                            }
                        });
                        finishFragment();
                        finishFragment();
                    }
                }, null);
                // Cleared right after the viewer opens; the entry already holds the path it needs.
                photoPath = null;
            } else if (requestCode == 21 && data != null && data.getData() != null) {
                // The system gallery's pick, posted as the in-app picker posts its photo.
                String path = AndroidUtilities.getPath(data.getData());
                // A URI that getPath cannot resolve yields null, in which case nothing is posted
                // and the screen stays open.
                if (path != null) {
                    getNotificationCenter().postNotificationName(NotificationCenter.coverImageSelected, path);
                    finishFragment();
                }
            }
        }
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    @Override
    public View createView(Context context) {
        hostActivity = getParentActivity();

        fragmentView = new FrameLayout(context);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("ChangeCover", R.string.ChangeCover));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout rootLayout = (FrameLayout)fragmentView;
        rootLayout.setBackgroundColor(Theme.getColor("discoveryBackground"));

        {/*相册选择*/
            FrameLayout layout = new FrameLayout(context);
            // Rows are stacked by top margin: this one at 15dp and the camera row at 15+48 = 63dp,
            // directly below this row's 48dp height.
            rootLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 0, 15, 0, 0));
            TextView textView = new TextView(hostActivity);
            layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
            textView.setText(LocaleController.getString("Select from Album", R.string.SelectFromAlbum));
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            layout.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.icon_right);
            layout.addView(iv, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
        }

        {/*拍照*/
            FrameLayout layout = new FrameLayout(context);
            rootLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 0, 15+48, 0, 0));
            TextView textView = new TextView(hostActivity);
            layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
            textView.setText(LocaleController.getString("Take Photo", R.string.TakePhoto));
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            layout.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.icon_right);
            layout.addView(iv, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
        }

        ((FrameLayout)rootLayout.getChildAt(0)).setOnClickListener(view -> {
            pickFromAlbum();
        });

        ((FrameLayout)rootLayout.getChildAt(1)).setOnClickListener(view -> {
            takePhoto();
        });

        coverPreview = new ImageView(hostActivity);
        // A 150×150 image anchored at the bottom centre, added after both rows so it doesn't shift
        // their child indices.
        rootLayout.addView(coverPreview, LayoutHelper.createFrame(150, 150, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the transparency that takePhoto and pickFromAlbum set on the shared viewer.
        PhotoViewer.getInstance().setTransparent(false);
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // Only the camera request (19) is handled; a denied or empty result leaves the screen
        // unchanged and does not retry.
        if (requestCode == 19) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }
}
