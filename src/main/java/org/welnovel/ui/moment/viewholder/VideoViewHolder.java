/*
 * Binds the first video file of a moment into a cover image, a duration label and a play icon,
 * with a long-press popup for silent play and save. bind first checks the cover's view tag through
 * updateCoverTag and only resizes and reloads the cover when the key or name has changed.
 * Unpublished moments read the video from its local path and decode a frame from it. Published
 * ones download the file by key and set the cover when the callback delivers it. Taps, menu
 * choices and saves go to the listener and are dropped when it is null.
 */
package org.welnovel.ui.moment.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import kotlin.Unit;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.componets.AudioPlayView;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

public class VideoViewHolder extends MomentViewHolder {
    /**
     * Its view tag holds the key or base name of the video now shown, and updateCoverTag reads it
     * to skip needless reloads.
     */
    private BackupImageView coverView;

    /**
     * Replaced on every bind by showPopupMenu, so it always refers to the moment bound most
     * recently.
     */
    private PopupWindow menuPopup;
    private AudioPlayView playView;
    private TextView timeView;
    /**
     * Ids 3 and 4 here are the values onItemSelected dispatches on: 3 plays, 4 saves.
     */
    private MomentMediaHelper.PopupMenuItem menuItems[] = new MomentMediaHelper.PopupMenuItem[]{
            new MomentMediaHelper.PopupMenuItem(3, LocaleController.getString("slientPlayVideo", R.string.slientPlayVideo)),
            new MomentMediaHelper.PopupMenuItem(4, LocaleController.getString("Save", R.string.Save)),
    };

    public VideoViewHolder(View itemView) {
        super(itemView, 2);
    }

    @Override
    public void inflateBody(int viewType, ViewStub viewStub) {
        if (viewStub == null)
            throw new IllegalArgumentException("viewStub is null...");

        viewStub.setLayoutResource(R.layout.viewstub_videobody);
        View inflate = viewStub.inflate();
        coverView = inflate.findViewById(R.id.video_frame);
        coverView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        playView = inflate.findViewById(R.id.video_play);
        timeView = inflate.findViewById(R.id.video_time);
    }

    @Override
    public void bind(MomentDM momentDM) {
        // Only the first file is used, so the moment must have at least one file.
        MomentFileDM fileDM = momentDM.getFiles().get(0);
        String coverTag = (String) coverView.getTag();
        boolean updateCover = updateCoverTag(coverTag, fileDM, coverView);
        if (updateCover) {
            int realWidth = fileDM.getWidth();
            int realHeight = fileDM.getHeight();
            // If the stored size is missing, a frame is decoded from the local file to get real
            // dimensions; if the file is absent, the sizes stay zero.
            if (realWidth == 0 || realHeight == 0) {
                File videoFile = new File(fileDM.getFileName());
                if (videoFile.exists()) {
                    Bitmap bitmap = MomentMediaHelper.getInstance().getVideoFrame(videoFile);
                    realWidth = bitmap.getWidth();
                    realHeight = bitmap.getHeight();
                }
            }

            int width, height;
            // Unknown size gives a 120x160dp cover. Landscape is 200dp wide and scaled by aspect,
            // so 1920x1080 gives a ratio of 0.5625 and a 200x112dp cover at density 1. Square is
            // 160x160dp, and portrait is 120dp wide, so 1080x1920 gives about 120x213dp.
            if (realWidth == 0 || realHeight == 0) {
                width = AndroidUtilities.dp(120);
                height = AndroidUtilities.dp(160);
            } else {
                float ratio = (float) realHeight / realWidth;
                if (realWidth > realHeight) {
                    width = AndroidUtilities.dp(200);
                    height = (int) (width * ratio);
                } else if (realWidth >= realHeight) {
                    width = AndroidUtilities.dp(160);
                    height = (int) (width);
                } else {
                    width = AndroidUtilities.dp(120);
                    height = (int) (width * ratio);
                }
            }
            // The cast requires coverView's parent in the video layout to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            coverView.setLayoutParams(layoutParams);
        }
        String duration = fileDM.getVideoDuration();
        String content = MomentMediaHelper.getInstance().formatDurationString(duration);
        timeView.setText(content);
        // For an unpublished moment the play icon is reset and the cover comes from the local
        // file, which must exist for the frame or the click listener to be set.
        if (!momentDM.isPublish()) {
            playView.setImageResource(playView.getContext(), R.drawable.btn_play, false, false);
            if (!TextUtils.isEmpty(fileDM.getFileName())) {
                File videoFile = new File(fileDM.getFileName());
                if (videoFile.exists()) {
                    // The frame is decoded only when the tag changed, which avoids decoding again
                    // when the same video is rebound.
                    if (updateCover) {
                        Bitmap videoFrame = MomentMediaHelper.getInstance().getVideoFrame(videoFile);
                        coverView.setImageWithBitmapThumb(null, null, videoFrame);
                    }
                    coverView.setOnClickListener(v -> onCoverClick(fileDM, v));
                }
            }
        } else {
            // Resets the play icon only when the stored tag differs from this file's key, and
            // records the key for the next bind.
            if (playView.getTag() != fileDM.getFileKey()) {
                playView.setTag(fileDM.getFileKey());
                playView.setImageResource(playView.getContext(), R.drawable.btn_play, false, false);
            }
            // For a published moment with a key, a placeholder shape is shown first and replaced
            // by the downloaded video in onVideoFileReady; download errors are ignored.
            if (!TextUtils.isEmpty(fileDM.getFileKey()) && updateCover) {
                coverView.setImageResource2(R.drawable.shape_videocover);
                MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount)
                        .downloadFile(fileDM,
                                file -> onVideoFileReady(fileDM, file)
                                , e -> null);
            }
        }

        // The popup is rebuilt on each bind so its listener captures this moment and file, and
        // long press then shows it.
        showPopupMenu(momentDM, fileDM);
        coverView.setLongClickEnabled(true);
        coverView.setLongClickCallback((v, x, y) -> showMenu(v, x, y));
    }

    private void showMenu(View v, int x, int y) {
        // Opens the menu 50dp left of and 70dp above the long-press point, measured from the
        // top-left.
        menuPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x - AndroidUtilities.dp(50), y - AndroidUtilities.dp(70));
    }

    private void onCoverClick(MomentFileDM fileDM, View v) {
        if (listener != null)
            listener.onVideoPlay(false, fileDM, coverView);
    }

    /**
     * Silent play passes true, whereas a cover tap passes false; both pass the first file and the
     * cover view.
     */
    private void onPlayClick(MomentDM momentDM) {
        if (listener != null)
            listener.onVideoPlay(true, momentDM.getFiles().get(0), coverView);
    }

    private void showPopupMenu(MomentDM momentDM, MomentFileDM momentFile) {
        menuPopup = MomentMediaHelper.getInstance().createOrientedPopup(coverView.getContext(), menuItems,
                new MomentMediaHelper.PopupListener() {
                    @Override
                    public void onItemSelected(int id) {
                        // The popup is dismissed before the action runs, so it never stays open
                        // over the player or the save flow.
                        menuPopup.dismiss();
                        if (id == 3) {
                            onPlayClick(momentDM);
                        } else if (id == 4) {
                            onSaveClick(momentFile);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                }, 1);
    }

    private void onSaveClick(MomentFileDM fileDM) {
        if (listener != null) {
            // Hands over the result of getFileIfExist, whatever it returns for a file not yet on
            // disk.
            listener.onSaveImage(fileDM.getFileIfExist());
        }
    }

    // Updates the cover's tag from the file key (or name) and returns whether the cover must be reloaded.
    private boolean updateCoverTag(String coverTag, MomentFileDM fileDM, BackupImageView videoFrame) {
        // With no tag yet, the key, or the base file name when the key is empty, becomes the tag,
        // and a reload is always requested.
        if (TextUtils.isEmpty(coverTag)) {
            String key = fileDM.getFileKey();
            if (TextUtils.isEmpty(key)) {
                key = fileDM.getFileName();
                if (key.contains("/")) {
                    key = key.substring(key.lastIndexOf("/") + 1);
                }
            }
            videoFrame.setTag(key);
            return true;
        }
        // The base name is needed below to spot a cover that was tagged by name before the key
        // existed.
        String key = fileDM.getFileKey();
        String name = fileDM.getFileName();
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1);
        }
        if (TextUtils.isEmpty(key)) {
            if (coverTag.equals(name))
                return false;
            videoFrame.setTag(name);
            return true;
        }
        if (coverTag.equals(key))
            return false;
        // A cover tagged by base name for the same file moves to the key without a reload. For
        // example, tag "clip.mp4" with name "/x/clip.mp4" and key "k1" sets the tag to "k1" and
        // returns false.
        if (coverTag.equals(name)) {
            videoFrame.setTag(key);
            return false;
        }
        videoFrame.setTag(key);
        return true;
    }

    /**
     * Download callback: it shows the file as the cover, makes taps open the player, and returns
     * null for Unit.
     */
    private Unit onVideoFileReady(MomentFileDM fileDM, File file) {
        coverView.setImagePath(file.getPath(), null, null);
        coverView.setOnClickListener(v -> onCoverTap(fileDM, v));
        return null;
    }

    private void onCoverTap(MomentFileDM fileDM, View v) {
        if (listener != null) {
            listener.onVideoPlay(false, fileDM, coverView);
        }
    }

}
