/*
 * Binds the video body layout: `bind` finds the `video_frame` image, the `video_play` control and
 * the `video_time` text by id and wraps them with the `FrameLayout` root. If any id is missing, it
 * throws a `NullPointerException` naming the first one it cannot find. `inflate` never lets the
 * inflater attach the tree; it adds the root to the parent itself when requested, then binds.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.componets.AudioPlayView;

public final class VideoBodyBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final BackupImageView videoFrame;
    @NonNull
    public final AudioPlayView videoPlay;
    @NonNull
    public final TextView videoTime;

    /**
     * Private: reached only from `bind` once all three lookups have succeeded.
     */
    private VideoBodyBinding(@NonNull FrameLayout rootView, @NonNull BackupImageView videoFrame, @NonNull AudioPlayView videoPlay, @NonNull TextView videoTime) {
        this.rootView = rootView;
        this.videoFrame = videoFrame;
        this.videoPlay = videoPlay;
        this.videoTime = videoTime;
    }

    @NonNull
    public FrameLayout getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static VideoBodyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoBodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can generate matching layout params; attaching
        // is handled below.
        View root = inflater.inflate(R.layout.viewstub_videobody, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever `attachToParent` is true; otherwise this call
            // throws.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoBodyBinding bind(@NonNull View rootView) {
        // Set before each lookup so the error path can name the id that failed.
        int id;
        missingId:
        {
            id = R.id.video_frame;
            BackupImageView videoFrame = ViewBindings.findChildViewById(rootView, id);
            if (videoFrame == null) {
                break missingId;
            }

            id = R.id.video_play;
            AudioPlayView videoPlay = ViewBindings.findChildViewById(rootView, id);
            if (videoPlay == null) {
                break missingId;
            }

            id = R.id.video_time;
            TextView videoTime = ViewBindings.findChildViewById(rootView, id);
            if (videoTime == null) {
                break missingId;
            }

            // Assumes the layout root is a `FrameLayout`; another root type fails the cast.
            return new VideoBodyBinding((FrameLayout) rootView, videoFrame, videoPlay, videoTime);
        }
        // Converts the id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
