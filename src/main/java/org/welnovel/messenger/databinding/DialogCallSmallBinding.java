/*
 * Connects the dialog_call_small layout to code. bind looks up thirteen required child views,
 * among them three SurfaceViewRenderer surfaces and two BackupImageView images, and stores them in
 * final fields beside the LinearLayout root. inflate builds the view tree and delegates to bind,
 * so every entry point runs the same presence checks and fails with one NullPointerException that
 * names the first absent id. Nothing is reassigned after construction, so callers read the public
 * fields directly for as long as that view tree is in use.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.webrtc.SurfaceViewRenderer;

public final class DialogCallSmallBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    /**
     * Filled from the view with id iv_callsmall; the constructor parameter spelled ivCallsmall is
     * assigned to this field.
     */
    @androidx.annotation.NonNull
    public final BackupImageView ivCallSmall;

    @androidx.annotation.NonNull
    public final ImageView ivCloseCamera;

    @androidx.annotation.NonNull
    public final ImageView ivCloseCameraBig;

    @androidx.annotation.NonNull
    public final ImageView ivSignal;

    /**
     * Filled from the view with id iv_signal_fream through the constructor parameter
     * ivSignalFream, so the field name, the parameter and the resource id are each spelled
     * differently and a search for one spelling misses the others.
     */
    @androidx.annotation.NonNull
    public final ImageView ivSignalFrame;

    @androidx.annotation.NonNull
    public final BackupImageView ivVideoOther;

    /**
     * Although its name starts like the ImageView fields, this is a SurfaceViewRenderer, the same
     * type as smallLocalSurfaceView and smallRemoteSurfaceView.
     */
    @androidx.annotation.NonNull
    public final SurfaceViewRenderer ivVideoSelf;

    @androidx.annotation.NonNull
    public final LinearLayout llWindowAudio;

    @androidx.annotation.NonNull
    public final RelativeLayout rlWindowVideo;

    @androidx.annotation.NonNull
    public final RelativeLayout rlWindowVideoRequest;

    @androidx.annotation.NonNull
    public final SurfaceViewRenderer smallLocalSurfaceView;

    @androidx.annotation.NonNull
    public final SurfaceViewRenderer smallRemoteSurfaceView;

    @androidx.annotation.NonNull
    public final TextView tvTime;

    /**
     * Argument order in bind must match this parameter list exactly; four ImageView and three
     * SurfaceViewRenderer parameters sit close together, so swapping two of the same type still
     * compiles but wires the wrong view into a field.
     */
    private DialogCallSmallBinding(@androidx.annotation.NonNull LinearLayout rootView,
            @androidx.annotation.NonNull BackupImageView ivCallsmall,
            @androidx.annotation.NonNull ImageView ivCloseCamera,
            @androidx.annotation.NonNull ImageView ivCloseCameraBig,
            @androidx.annotation.NonNull ImageView ivSignal,
            @androidx.annotation.NonNull ImageView ivSignalFream,
            @androidx.annotation.NonNull BackupImageView ivVideoOther,
            @androidx.annotation.NonNull SurfaceViewRenderer ivVideoSelf,
            @androidx.annotation.NonNull LinearLayout llWindowAudio,
            @androidx.annotation.NonNull RelativeLayout rlWindowVideo,
            @androidx.annotation.NonNull RelativeLayout rlWindowVideoRequest,
            @androidx.annotation.NonNull SurfaceViewRenderer smallLocalSurfaceView,
            @androidx.annotation.NonNull SurfaceViewRenderer smallRemoteSurfaceView,
            @androidx.annotation.NonNull TextView tvTime) {
        this.rootView = rootView;
        this.ivCallSmall = ivCallsmall;
        this.ivCloseCamera = ivCloseCamera;
        this.ivCloseCameraBig = ivCloseCameraBig;
        this.ivSignal = ivSignal;
        this.ivSignalFrame = ivSignalFream;
        this.ivVideoOther = ivVideoOther;
        this.ivVideoSelf = ivVideoSelf;
        this.llWindowAudio = llWindowAudio;
        this.rlWindowVideo = rlWindowVideo;
        this.rlWindowVideoRequest = rlWindowVideoRequest;
        this.smallLocalSurfaceView = smallLocalSurfaceView;
        this.smallRemoteSurfaceView = smallRemoteSurfaceView;
        this.tvTime = tvTime;
    }

    @androidx.annotation.NonNull
    public static DialogCallSmallBinding bind(@androidx.annotation.NonNull View rootView) {
        // Stops at the first required child view that is missing and reports its resource name.
        int id;
        // Lookups run in field order; for example, if both ivCloseCamera and tv_time were absent,
        // id would be R.id.ivCloseCamera at the first break and only that name would reach the
        // exception message.
        missingId: {
            id = R.id.iv_callsmall;
            BackupImageView ivCallSmall = (BackupImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivCallSmall == null) {
                break missingId;
            }

            id = R.id.ivCloseCamera;
            ImageView ivCloseCamera = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivCloseCamera == null) {
                break missingId;
            }

            id = R.id.ivCloseCameraBig;
            ImageView ivCloseCameraBig = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivCloseCameraBig == null) {
                break missingId;
            }

            id = R.id.ivSignal;
            ImageView ivSignal = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivSignal == null) {
                break missingId;
            }

            id = R.id.iv_signal_fream;
            ImageView ivSignalFrame = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivSignalFrame == null) {
                break missingId;
            }

            id = R.id.ivVideoOther;
            BackupImageView ivVideoOther = (BackupImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivVideoOther == null) {
                break missingId;
            }

            id = R.id.ivVideoSelf;
            // If the view with this id has another type, the cast throws ClassCastException
            // instead of the missing-view exception.
            SurfaceViewRenderer ivVideoSelf = (SurfaceViewRenderer) ViewBindings.findChildViewById(rootView, id);
            if (ivVideoSelf == null) {
                break missingId;
            }

            id = R.id.llWindowAudio;
            LinearLayout llWindowAudio = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llWindowAudio == null) {
                break missingId;
            }

            id = R.id.rlWindowVideo;
            RelativeLayout rlWindowVideo = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlWindowVideo == null) {
                break missingId;
            }

            id = R.id.rlWindowVideoRequest;
            RelativeLayout rlWindowVideoRequest = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlWindowVideoRequest == null) {
                break missingId;
            }

            id = R.id.smallLocalSurfaceView;
            SurfaceViewRenderer smallLocalSurfaceView = (SurfaceViewRenderer) ViewBindings.findChildViewById(rootView, id);
            if (smallLocalSurfaceView == null) {
                break missingId;
            }

            id = R.id.smallRemoteSurfaceView;
            SurfaceViewRenderer smallRemoteSurfaceView = (SurfaceViewRenderer) ViewBindings.findChildViewById(rootView, id);
            if (smallRemoteSurfaceView == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // The root is cast last, so a root that is not a LinearLayout fails here with
            // ClassCastException even when every child was found.
            return new DialogCallSmallBinding((LinearLayout) rootView, ivCallSmall, ivCloseCamera,
                    ivCloseCameraBig, ivSignal, ivSignalFrame, ivVideoOther, ivVideoSelf,
                    llWindowAudio, rlWindowVideo, rlWindowVideoRequest, smallLocalSurfaceView,
                    smallRemoteSurfaceView, tvTime);
        }
        // id still holds the value assigned just before the failed lookup; getResourceName turns
        // it into the package:type/entry form shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static DialogCallSmallBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout params from a container until it is added
        // to one.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static DialogCallSmallBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to build layout params for the root; false defers attaching to
        // the explicit addView below.
        View root = inflater.inflate(R.layout.dialog_call_small, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout that bind received and cast, not a fresh lookup.
        return rootView;
    }
}
