/*
 * Hand-written view binding for the friend_videos layout, with a FrameLayout root and three
 * required children: a close icon, a photo and a play icon. inflate always inflates without
 * attaching, optionally adds the root to the parent, and then calls bind. bind finds each child by
 * id and builds the binding only when all three exist. Otherwise it throws with the resource name
 * of the first id it could not find.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

/**
 * @ClassName FriendVideosBinding
 */
public final class FriendVideosBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final ImageView close;

    @NonNull
    public final BackupImageView photo;

    @NonNull
    public final ImageView playVideo;

    private FriendVideosBinding(@NonNull FrameLayout rootView, @NonNull ImageView close,
                                @NonNull BackupImageView photo, @NonNull ImageView playVideo) {
        this.rootLayout = rootView;
        this.close = close;
        this.photo = photo;
        this.playVideo = playVideo;
    }

    @NonNull
    public static FriendVideosBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Every failed lookup breaks out of this labeled block to the shared throw below, so the
        // error-reporting code is written once.
        missingId:
        {
            // id is set before each lookup so that, on a break, it still holds the id that failed.
            id = R.id.close;
            ImageView close = ViewBindings.findChildViewById(rootView, R.id.close);
            if (close == null) {
                break missingId;
            }

            id = R.id.photo;
            BackupImageView photo = ViewBindings.findChildViewById(rootView, R.id.photo);
            if (photo == null) {
                break missingId;
            }

            id = R.id.play_video;
            ImageView playVideo = ViewBindings.findChildViewById(rootView, R.id.play_video);
            if (playVideo == null) {
                break missingId;
            }

            // Throws ClassCastException if the given root view is not a FrameLayout.
            return new FriendVideosBinding((FrameLayout) rootView, close, photo, playVideo);
        }
        // getResourceName turns the numeric id into a readable name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FriendVideosBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FriendVideosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflates with attachToRoot false so the parent's layout params are applied without
        // attaching. The view is added by hand below, and only when asked.
        View root = inflater.inflate(R.layout.friend_videos, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here with a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the same FrameLayout as getRootLayout, typed as a plain View for the ViewBinding
        // interface.
        return rootLayout;
    }
}
