/*
 * Wraps the c_buoycircle_download_progress layout. The view tree comes either from inflating that
 * layout or from an existing view, and four required child views are looked up by id and kept in
 * final fields next to the RelativeLayout root. Both inflate overloads end in bind, so a layout
 * that lacks any of those ids fails with the same NullPointerException whichever entry point is
 * used. The fields are set once in the private constructor, so an instance stays tied to one view
 * tree.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class CBuoycircleDownloadProgressBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final ProgressBar downloadInfoProgress;

    @androidx.annotation.NonNull
    public final TextView messageText;

    /**
     * Despite its name this field holds a RelativeLayout container, not a ProgressBar; the
     * ProgressBar itself is downloadInfoProgress.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout progressBar;

    @androidx.annotation.NonNull
    public final TextView progressText;

    private CBuoycircleDownloadProgressBinding(@androidx.annotation.NonNull RelativeLayout rootView,
            @androidx.annotation.NonNull ProgressBar downloadInfoProgress,
            @androidx.annotation.NonNull TextView messageText,
            @androidx.annotation.NonNull RelativeLayout progressBar,
            @androidx.annotation.NonNull TextView progressText) {
        this.rootView = rootView;
        this.downloadInfoProgress = downloadInfoProgress;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @androidx.annotation.NonNull
    public static CBuoycircleDownloadProgressBinding bind(@androidx.annotation.NonNull View rootView) {
        // Stops at the first required child view that is missing and reports its resource name.
        int id;
        // Each break leaves id holding the id looked up just before it, and the code after this
        // block turns that id into a resource name.
        missingId: {
            id = R.id.download_info_progress;
            ProgressBar downloadInfoProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (downloadInfoProgress == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            RelativeLayout progressBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progress_text;
            TextView progressText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            // The root is cast only after all four children are found, so a root that is not a
            // RelativeLayout throws ClassCastException here.
            return new CBuoycircleDownloadProgressBinding((RelativeLayout) rootView,
                    downloadInfoProgress, messageText, progressBar, progressText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static CBuoycircleDownloadProgressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // With a null parent the inflater builds no layout params for the root, so its layout_
        // attributes take effect only once a container supplies params.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static CBuoycircleDownloadProgressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater derive layout params for the root, while false keeps
        // the root detached until the explicit addView below.
        View root = inflater.inflate(R.layout.c_buoycircle_download_progress, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
