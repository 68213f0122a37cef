package org.welnovel.ui.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageLoader;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * Takes a new avatar from the camera or the gallery: the picture is scaled to a big (800px) and a
 * small (100px) JPEG, the big one is uploaded, and the delegate gets the uploaded file with both
 * sizes (the small one to show at once).
 */
public class AvatarPicker {

    private static final int REQUEST_CAMERA = 13;
    private static final int REQUEST_GALLERY = 14;

    public interface AvatarPickerDelegate {
        void onAvatarSelected(TLRPC.FileRef file, TLRPC.PhotoSize smallSize, TLRPC.PhotoSize bigSize);
    }

    public AvatarPickerDelegate delegate;
    public BaseFragment parentFragment;
    /** The file the camera writes its picture into. */
    public String currentPicturePath;
    /** The picture being uploaded, until its upload ends (then null). */
    public String pendingFile;

    public void openCamera() {
        Activity activity = parentFragment != null ? parentFragment.getParentActivity() : null;
        if (activity == null) {
            return;
        }
        File file = new File(AppContextHolder.getContext().getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        currentPicturePath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        parentFragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        if (parentFragment == null || parentFragment.getParentActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        parentFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA && currentPicturePath != null) {
            processPicture(currentPicturePath, null);
            currentPicturePath = null;
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            processPicture(null, data.getData());
        }
    }

    private void processPicture(String path, Uri uri) {
        Bitmap bitmap = ImageLoader.loadBitmap(path, uri, 800, 800, true);
        if (bitmap == null) {
            return;
        }
        TLRPC.PhotoSize small = ImageLoader.scaleBitmap("avatar", bitmap, 100, 100, 80, false);
        TLRPC.PhotoSize big = ImageLoader.scaleBitmap("avatar", bitmap, 800, 800, 80, false);
        if (big == null || big.location == null) {
            return;
        }
        int account = parentFragment != null ? parentFragment.getCurrentAccount() : 0;
        String bigPath = FileLoader.getPathToAttach(big.location, true).getAbsolutePath();
        pendingFile = bigPath;
        FileLoader.getInstance(account).uploadFile(bigPath, (inputFile, error) -> AndroidUtilities.runOnUIThread(() -> {
            pendingFile = null;
            if (inputFile == null) {
                FileLog.e("avatar upload failed: " + error);
                return;
            }
            TLRPC.FileRef file = new TLRPC.FileRef();
            file.id = inputFile.id;
            file.parts = inputFile.parts;
            file.name = inputFile.name;
            file.md5_checksum = "";
            if (delegate != null) {
                delegate.onAvatarSelected(file, small, big);
            }
        }));
    }

    public void onDestroy() {
        parentFragment = null;
        delegate = null;
    }
}
