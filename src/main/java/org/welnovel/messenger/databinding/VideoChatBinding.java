/*
 * Binds the views of the video-chat layout (R.layout.layout_video_chat) to typed public fields so
 * callers can reach them without their own findViewById calls. The inflate methods build the view
 * tree and then hand its root to bind, which looks up each child by resource id, checks that it
 * exists, and passes it to the private constructor. If a child is missing, bind stops at the first
 * one and throws with that id's resource name. Once built, the binding holds fixed references and
 * does no further lookups. Both getters return the same root view.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.voip.DragRelativeLayout;
import org.webrtc.SurfaceViewRenderer;

/**
 * 视频聊天
 */
public final class VideoChatBinding implements ViewBinding {
    /**
     * Root of the bound view tree, returned by both getRoot and getRootLayout; it is typed
     * RelativeLayout because bind casts the view it is given to that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The four BackupImageView fields come from ids of the same name; bind's generic lookup casts
     * each found view to BackupImageView, so the layout must place that class (or a subclass) at
     * those ids.
     */
    @NonNull
    public final BackupImageView avatarBg;
    @NonNull
    public final BackupImageView ivCallAvatar;
    @NonNull
    public final BackupImageView ivCalledAvatar;
    @NonNull
    public final BackupImageView ivAudioAvatar;
    /**
     * Bound to R.id.hud_fragment_container; unlike most fields, its name differs in style from its
     * id, so a search by id string will not find this field.
     */
    @NonNull
    public final FrameLayout hudFragmentContainer;
    @NonNull
    public final ImageView ivAccept;
    /**
     * ImageView fields from here to ivSmallWindow each map to an id of the same name and are
     * looked up in bind in a different order from the one they are declared in.
     */
    @NonNull
    public final ImageView ivAudioAccept;

    @NonNull
    public final ImageView ivAudioDecline;
    @NonNull
    public final ImageView ivAudioHangUp;
    @NonNull
    public final ImageView ivAudioMute;
    @NonNull
    public final ImageView ivAudioSpeakerSwitch;
    @NonNull
    public final ImageView ivChangeToVoice;

    @NonNull
    public final ImageView ivDecline;
    @NonNull
    public final ImageView ivHangUp;

    @NonNull
    public final ImageView ivMute;
    @NonNull
    public final ImageView ivOpenCamera;
    @NonNull
    public final ImageView ivOutgoingHangUp;
    @NonNull
    public final ImageView ivSmallWindow;

    /**
     * RelativeLayout fields here must be RelativeLayout (or a subclass) in the layout XML, or the
     * cast inside the generic lookup in bind fails with ClassCastException.
     */
    @NonNull
    public final RelativeLayout rlAudio;
    /**
     * Bound to R.id.gl_surface_local and typed as the WebRTC SurfaceViewRenderer, so the layout
     * must declare that renderer class at this id.
     */
    @NonNull
    public final SurfaceViewRenderer glSurfaceLocal;
    /**
     * Declared as RelativeLayout even though its prefix matches the LinearLayout fields; the type
     * here, not the name, is what the layout must satisfy.
     */
    @NonNull
    public final RelativeLayout llVideoController;

    @NonNull
    public final RelativeLayout inComingVideoButton;
    @NonNull
    public final RelativeLayout rlChatting;

    @NonNull
    public final RelativeLayout rlInComing;
    @NonNull
    public final RelativeLayout rlIncomingAudioBottom;
    @NonNull
    public final RelativeLayout rlOutgoing;
    @NonNull
    public final RelativeLayout rlOutgoingAudioBottom;
    @NonNull
    public final RelativeLayout rlVideo;
    @NonNull
    public final TextView tvAudioCalledName;
    @NonNull
    public final TextView tvAudioStatusAndDuration;
    @NonNull
    public final TextView tvCallName;
    @NonNull
    public final TextView tvCalledName;
    @NonNull
    public final TextView tvCloseCamera;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvIncomingStatus;
    /**
     * Typed as plain View, so any view class placed at R.id.coverIncoming is accepted without a
     * cast failure.
     */
    @NonNull
    public final View coverIncoming;
    @NonNull
    public final TextView tvStatus;
    /**
     * Bound to R.id.gl_surface, the second SurfaceViewRenderer next to glSurfaceLocal; the two
     * differ only by id.
     */
    @NonNull
    public final SurfaceViewRenderer glSurface;
    /**
     * DragRelativeLayout from the project's voip components, bound to R.id.rlGlSurfaceLocal;
     * changing the XML to a plain RelativeLayout would break the cast in bind.
     */
    @NonNull
    public final DragRelativeLayout rlGlSurfaceLocal;
    @NonNull
    public final ImageView ivCloseCamera;
    @NonNull
    public final ImageView ivSwitchCamera;
    @NonNull
    public final LinearLayout llButtons;
    /**
     * Declared as LinearLayout despite its prefix; the layout must use a LinearLayout (or
     * subclass) at R.id.rlOutgoingTop.
     */
    @NonNull
    public final LinearLayout rlOutgoingTop;
    @NonNull
    public final LinearLayout llCloseCamera;
    @NonNull
    public final LinearLayout inComingAudioReply;
    @NonNull
    public final TextView inComingAudioReplyText;
    @NonNull
    public final LinearLayout inComingVideoReply;
    /**
     * Field name and resource id share this exact spelling, so renaming one without the other
     * breaks the lookup in bind at build time.
     */
    @NonNull
    public final TextView inComingVedioReplyText;

    /**
     * Private, so bind is the only way to create a binding; every argument must already be checked
     * for null by the caller. Parameters are positional and many share a type, so swapping two
     * ImageView or TextView arguments in the call would compile and silently bind the wrong views.
     */
    private VideoChatBinding(@NonNull RelativeLayout rootView,
                             @NonNull BackupImageView avatarBg,
                             @NonNull BackupImageView ivCallAvatar,
                             @NonNull BackupImageView ivCalledAvatar,
                             @NonNull BackupImageView ivAudioAvatar,
                             @NonNull FrameLayout hudFragmentContainer,
                             @NonNull ImageView ivAccept,
                             @NonNull ImageView ivAudioAccept,
                             @NonNull ImageView ivAudioDecline,
                             @NonNull ImageView ivAudioHangUp,
                             @NonNull ImageView ivAudioMute,
                             @NonNull ImageView ivAudioSpeakerSwitch,
                             @NonNull ImageView ivChangeToVoice,
                             @NonNull ImageView ivDecline,
                             @NonNull ImageView ivHangUp,
                             @NonNull ImageView ivMute,
                             @NonNull ImageView ivOpenCamera,
                             @NonNull ImageView ivOutgoingHangUp,
                             @NonNull ImageView ivSmallWindow,
                             @NonNull RelativeLayout rlAudio,
                             @NonNull SurfaceViewRenderer glSurfaceLocal,
                             @NonNull RelativeLayout llVideoController,
                             @NonNull RelativeLayout inComingVideoButton,
                             @NonNull RelativeLayout rlChatting,
                             @NonNull RelativeLayout rlInComing,
                             @NonNull RelativeLayout rlIncomingAudioBottom,
                             @NonNull RelativeLayout rlOutgoing,
                             @NonNull RelativeLayout rlOutgoingAudioBottom,
                             @NonNull RelativeLayout rlVideo,
                             @NonNull TextView tvAudioCalledName,
                             @NonNull TextView tvAudioStatusAndDuration,
                             @NonNull TextView tvCallName,
                             @NonNull TextView tvCalledName,
                             @NonNull TextView tvCloseCamera,
                             @NonNull TextView tvDuration,
                             @NonNull TextView tvIncomingStatus,
                             @NonNull View coverIncoming,
                             @NonNull TextView tvStatus,
                             @NonNull SurfaceViewRenderer glSurface,
                             @NonNull DragRelativeLayout rlGlSurfaceLocal,
                             @NonNull ImageView ivCloseCamera,
                             @NonNull ImageView ivSwitchCamera,
                             @NonNull LinearLayout llButtons,
                             @NonNull LinearLayout rlOutgoingTop,
                             @NonNull LinearLayout llCloseCamera,
                             @NonNull LinearLayout inComingAudioReply,
                             @NonNull TextView inComingAudioReplyText,
                             @NonNull LinearLayout inComingVideoReply,
                             @NonNull TextView inComingVedioReplyText) {
        // Plain field stores with no copying or checks; the binding keeps these references for its
        // lifetime, so views replaced in the tree later are not reflected here.
        this.rootView = rootView;
        this.avatarBg = avatarBg;
        this.ivCallAvatar = ivCallAvatar;
        this.ivCalledAvatar = ivCalledAvatar;
        this.ivAudioAvatar = ivAudioAvatar;
        this.hudFragmentContainer = hudFragmentContainer;
        this.ivAccept = ivAccept;
        this.ivAudioAccept = ivAudioAccept;
        this.ivAudioDecline = ivAudioDecline;
        this.ivAudioHangUp = ivAudioHangUp;
        this.ivAudioMute = ivAudioMute;
        this.ivAudioSpeakerSwitch = ivAudioSpeakerSwitch;
        this.ivChangeToVoice = ivChangeToVoice;
        this.ivDecline = ivDecline;
        this.ivHangUp = ivHangUp;
        this.ivMute = ivMute;
        this.ivOpenCamera = ivOpenCamera;
        this.ivOutgoingHangUp = ivOutgoingHangUp;
        this.ivSmallWindow = ivSmallWindow;
        this.rlAudio = rlAudio;
        this.glSurfaceLocal = glSurfaceLocal;
        this.llVideoController = llVideoController;
        this.inComingVideoButton = inComingVideoButton;
        this.rlChatting = rlChatting;
        this.rlInComing = rlInComing;
        this.rlIncomingAudioBottom = rlIncomingAudioBottom;
        this.rlOutgoing = rlOutgoing;
        this.rlOutgoingAudioBottom = rlOutgoingAudioBottom;
        this.rlVideo = rlVideo;
        this.tvAudioCalledName = tvAudioCalledName;
        this.tvAudioStatusAndDuration = tvAudioStatusAndDuration;
        this.tvCallName = tvCallName;
        this.tvCalledName = tvCalledName;
        this.tvCloseCamera = tvCloseCamera;
        this.tvDuration = tvDuration;
        this.tvIncomingStatus = tvIncomingStatus;
        this.coverIncoming = coverIncoming;
        this.tvStatus = tvStatus;
        this.glSurface = glSurface;
        this.rlGlSurfaceLocal = rlGlSurfaceLocal;
        this.ivCloseCamera = ivCloseCamera;
        this.ivSwitchCamera = ivSwitchCamera;
        this.llButtons = llButtons;
        this.rlOutgoingTop = rlOutgoingTop;
        this.llCloseCamera = llCloseCamera;
        this.inComingAudioReply = inComingAudioReply;
        this.inComingAudioReplyText = inComingAudioReplyText;
        this.inComingVideoReply = inComingVideoReply;
        this.inComingVedioReplyText = inComingVedioReplyText;
    }

    /**
     * Needs a root that contains every listed id beneath it and is itself a RelativeLayout.
     * Lookups run in a fixed sequence, and the first null ends the labeled block; the only other
     * exit is the return after all 49 views are found.
     */
    @NonNull
    public static VideoChatBinding bind(@NonNull View rootView) {
        // Every child view is required; the first id that cannot be found is reported.
        int id;
        // Labeled block used as a forward jump: a break skips the constructor call and lands on
        // the error path below, which reads whatever id was stored last.
        missingId:
        {
            // id is set before each lookup so that, after a break, it names the view that failed;
            // e.g. if both ivMute and tvStatus are absent, the block stops at ivMute and its name
            // goes into the message.
            id = R.id.avatarBg;
            // findChildViewById is generic, so the assignment casts the result to BackupImageView;
            // a view of another class at this id throws ClassCastException here instead of
            // returning null.
            BackupImageView avatarBg = ViewBindings.findChildViewById(rootView, R.id.avatarBg);
            if (avatarBg == null) {
                break missingId;
            }

            id = R.id.coverIncoming;
            // Assigned to a View variable, so this lookup only fails when the id is absent, never
            // on a type mismatch.
            View coverIncoming = ViewBindings.findChildViewById(rootView, R.id.coverIncoming);
            if (coverIncoming == null) {
                break missingId;
            }

            id = R.id.gl_surface;
            // Id resources use snake_case here while the field is camelCase; the mapping between
            // them exists only in these lines and the constructor call.
            SurfaceViewRenderer glSurface = ViewBindings.findChildViewById(rootView, R.id.gl_surface);
            if (glSurface == null) {
                break missingId;
            }

            id = R.id.gl_surface_local;
            SurfaceViewRenderer glSurfaceLocal = ViewBindings.findChildViewById(rootView, R.id.gl_surface_local);
            if (glSurfaceLocal == null) {
                break missingId;
            }

            id = R.id.hud_fragment_container;
            FrameLayout hudFragmentContainer = ViewBindings.findChildViewById(rootView, R.id.hud_fragment_container);
            if (hudFragmentContainer == null) {
                break missingId;
            }

            id = R.id.inComingAudioReply;
            LinearLayout inComingAudioReply = ViewBindings.findChildViewById(rootView, R.id.inComingAudioReply);
            if (inComingAudioReply == null) {
                break missingId;
            }

            id = R.id.inComingAudioReplyText;
            TextView inComingAudioReplyText = ViewBindings.findChildViewById(rootView, R.id.inComingAudioReplyText);
            if (inComingAudioReplyText == null) {
                break missingId;
            }

            id = R.id.inComingVedioReplyText;
            TextView inComingVedioReplyText = ViewBindings.findChildViewById(rootView, R.id.inComingVedioReplyText);
            if (inComingVedioReplyText == null) {
                break missingId;
            }

            id = R.id.inComingVideoButton;
            // RelativeLayout lookup; with the LinearLayout lookups around it, this shows that the
            // XML view class at each id must match the variable type or a ClassCastException
            // results.
            RelativeLayout inComingVideoButton = ViewBindings.findChildViewById(rootView, R.id.inComingVideoButton);
            if (inComingVideoButton == null) {
                break missingId;
            }

            id = R.id.inComingVideoReply;
            LinearLayout inComingVideoReply = ViewBindings.findChildViewById(rootView, R.id.inComingVideoReply);
            if (inComingVideoReply == null) {
                break missingId;
            }

            id = R.id.ivAccept;
            ImageView ivAccept = ViewBindings.findChildViewById(rootView, R.id.ivAccept);
            if (ivAccept == null) {
                break missingId;
            }

            id = R.id.ivAudioAccept;
            ImageView ivAudioAccept = ViewBindings.findChildViewById(rootView, R.id.ivAudioAccept);
            if (ivAudioAccept == null) {
                break missingId;
            }

            id = R.id.ivAudioAvatar;
            BackupImageView ivAudioAvatar = ViewBindings.findChildViewById(rootView, R.id.ivAudioAvatar);
            if (ivAudioAvatar == null) {
                break missingId;
            }

            id = R.id.ivAudioDecline;
            ImageView ivAudioDecline = ViewBindings.findChildViewById(rootView, R.id.ivAudioDecline);
            if (ivAudioDecline == null) {
                break missingId;
            }

            id = R.id.ivAudioHangUp;
            ImageView ivAudioHangUp = ViewBindings.findChildViewById(rootView, R.id.ivAudioHangUp);
            if (ivAudioHangUp == null) {
                break missingId;
            }

            id = R.id.ivAudioMute;
            ImageView ivAudioMute = ViewBindings.findChildViewById(rootView, R.id.ivAudioMute);
            if (ivAudioMute == null) {
                break missingId;
            }

            id = R.id.ivAudioSpeakerSwitch;
            ImageView ivAudioSpeakerSwitch = ViewBindings.findChildViewById(rootView, R.id.ivAudioSpeakerSwitch);
            if (ivAudioSpeakerSwitch == null) {
                break missingId;
            }

            id = R.id.ivCallAvatar;
            BackupImageView ivCallAvatar = ViewBindings.findChildViewById(rootView, R.id.ivCallAvatar);
            if (ivCallAvatar == null) {
                break missingId;
            }

            id = R.id.ivCalledAvatar;
            BackupImageView ivCalledAvatar = ViewBindings.findChildViewById(rootView, R.id.ivCalledAvatar);
            if (ivCalledAvatar == null) {
                break missingId;
            }

            id = R.id.ivChangeToVoice;
            ImageView ivChangeToVoice = ViewBindings.findChildViewById(rootView, R.id.ivChangeToVoice);
            if (ivChangeToVoice == null) {
                break missingId;
            }

            id = R.id.ivCloseCamera;
            ImageView ivCloseCamera = ViewBindings.findChildViewById(rootView, R.id.ivCloseCamera);
            if (ivCloseCamera == null) {
                break missingId;
            }

            id = R.id.ivDecline;
            ImageView ivDecline = ViewBindings.findChildViewById(rootView, R.id.ivDecline);
            if (ivDecline == null) {
                break missingId;
            }

            id = R.id.ivHangUp;
            ImageView ivHangUp = ViewBindings.findChildViewById(rootView, R.id.ivHangUp);
            if (ivHangUp == null) {
                break missingId;
            }

            id = R.id.ivMute;
            ImageView ivMute = ViewBindings.findChildViewById(rootView, R.id.ivMute);
            if (ivMute == null) {
                break missingId;
            }

            id = R.id.ivOpenCamera;
            ImageView ivOpenCamera = ViewBindings.findChildViewById(rootView, R.id.ivOpenCamera);
            if (ivOpenCamera == null) {
                break missingId;
            }

            id = R.id.ivOutgoingHangUp;
            ImageView ivOutgoingHangUp = ViewBindings.findChildViewById(rootView, R.id.ivOutgoingHangUp);
            if (ivOutgoingHangUp == null) {
                break missingId;
            }

            id = R.id.ivSmallWindow;
            ImageView ivSmallWindow = ViewBindings.findChildViewById(rootView, R.id.ivSmallWindow);
            if (ivSmallWindow == null) {
                break missingId;
            }

            id = R.id.ivSwitchCamera;
            ImageView ivSwitchCamera = ViewBindings.findChildViewById(rootView, R.id.ivSwitchCamera);
            if (ivSwitchCamera == null) {
                break missingId;
            }

            id = R.id.llButtons;
            LinearLayout llButtons = ViewBindings.findChildViewById(rootView, R.id.llButtons);
            if (llButtons == null) {
                break missingId;
            }

            id = R.id.llCloseCamera;
            LinearLayout llCloseCamera = ViewBindings.findChildViewById(rootView, R.id.llCloseCamera);
            if (llCloseCamera == null) {
                break missingId;
            }

            id = R.id.llVideoController;
            RelativeLayout llVideoController = ViewBindings.findChildViewById(rootView, R.id.llVideoController);
            if (llVideoController == null) {
                break missingId;
            }

            id = R.id.rlAudio;
            RelativeLayout rlAudio = ViewBindings.findChildViewById(rootView, R.id.rlAudio);
            if (rlAudio == null) {
                break missingId;
            }

            id = R.id.rlChatting;
            RelativeLayout rlChatting = ViewBindings.findChildViewById(rootView, R.id.rlChatting);
            if (rlChatting == null) {
                break missingId;
            }

            // The only lookup of a DragRelativeLayout; the layout XML must name that custom class
            // for this id.
            id = R.id.rlGlSurfaceLocal;
            DragRelativeLayout rlGlSurfaceLocal = ViewBindings.findChildViewById(rootView, R.id.rlGlSurfaceLocal);
            if (rlGlSurfaceLocal == null) {
                break missingId;
            }

            id = R.id.rlInComing;
            RelativeLayout rlInComing = ViewBindings.findChildViewById(rootView, R.id.rlInComing);
            if (rlInComing == null) {
                break missingId;
            }

            id = R.id.rlIncomingAudioBottom;
            RelativeLayout rlIncomingAudioBottom = ViewBindings.findChildViewById(rootView, R.id.rlIncomingAudioBottom);
            if (rlIncomingAudioBottom == null) {
                break missingId;
            }

            id = R.id.rlOutgoing;
            RelativeLayout rlOutgoing = ViewBindings.findChildViewById(rootView, R.id.rlOutgoing);
            if (rlOutgoing == null) {
                break missingId;
            }

            id = R.id.rlOutgoingAudioBottom;
            RelativeLayout rlOutgoingAudioBottom = ViewBindings.findChildViewById(rootView, R.id.rlOutgoingAudioBottom);
            if (rlOutgoingAudioBottom == null) {
                break missingId;
            }

            id = R.id.rlOutgoingTop;
            // Variable typed LinearLayout to match the rlOutgoingTop field, so the layout's view
            // class at this id must be a LinearLayout.
            LinearLayout rlOutgoingTop = ViewBindings.findChildViewById(rootView, R.id.rlOutgoingTop);
            if (rlOutgoingTop == null) {
                break missingId;
            }

            id = R.id.rlVideo;
            RelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, R.id.rlVideo);
            if (rlVideo == null) {
                break missingId;
            }

            id = R.id.tvAudioCalledName;
            TextView tvAudioCalledName = ViewBindings.findChildViewById(rootView, R.id.tvAudioCalledName);
            if (tvAudioCalledName == null) {
                break missingId;
            }

            id = R.id.tvAudioStatusAndDuration;
            TextView tvAudioStatusAndDuration = ViewBindings.findChildViewById(rootView, R.id.tvAudioStatusAndDuration);
            if (tvAudioStatusAndDuration == null) {
                break missingId;
            }

            id = R.id.tvCallName;
            TextView tvCallName = ViewBindings.findChildViewById(rootView, R.id.tvCallName);
            if (tvCallName == null) {
                break missingId;
            }

            id = R.id.tvCalledName;
            TextView tvCalledName = ViewBindings.findChildViewById(rootView, R.id.tvCalledName);
            if (tvCalledName == null) {
                break missingId;
            }

            id = R.id.tvCloseCamera;
            TextView tvCloseCamera = ViewBindings.findChildViewById(rootView, R.id.tvCloseCamera);
            if (tvCloseCamera == null) {
                break missingId;
            }

            id = R.id.tvDuration;
            TextView tvDuration = ViewBindings.findChildViewById(rootView, R.id.tvDuration);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tvIncomingStatus;
            TextView tvIncomingStatus = ViewBindings.findChildViewById(rootView, R.id.tvIncomingStatus);
            if (tvIncomingStatus == null) {
                break missingId;
            }

            id = R.id.tvStatus;
            // Final lookup; after it every local is non-null, which is what the NonNull
            // constructor parameters require.
            TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tvStatus);
            if (tvStatus == null) {
                break missingId;
            }

            // The cast of rootView runs only after all lookups pass, so a root that is not a
            // RelativeLayout fails with ClassCastException here rather than with the missing-id
            // error.
            return new VideoChatBinding((RelativeLayout) rootView,
                    avatarBg,
                    ivCallAvatar,
                    ivCalledAvatar,
                    ivAudioAvatar,
                    hudFragmentContainer,
                    ivAccept,
                    ivAudioAccept,
                    ivAudioDecline,
                    ivAudioHangUp,
                    ivAudioMute,
                    ivAudioSpeakerSwitch,
                    ivChangeToVoice,
                    ivDecline,
                    ivHangUp,
                    ivMute,
                    ivOpenCamera,
                    ivOutgoingHangUp,
                    ivSmallWindow,
                    rlAudio,
                    glSurfaceLocal,
                    llVideoController,
                    inComingVideoButton,
                    rlChatting,
                    rlInComing,
                    rlIncomingAudioBottom,
                    rlOutgoing,
                    rlOutgoingAudioBottom,
                    rlVideo,
                    tvAudioCalledName,
                    tvAudioStatusAndDuration,
                    tvCallName,
                    tvCalledName,
                    tvCloseCamera,
                    tvDuration,
                    tvIncomingStatus,
                    coverIncoming,
                    tvStatus,
                    glSurface,
                    rlGlSurfaceLocal,
                    ivCloseCamera,
                    ivSwitchCamera,
                    llButtons,
                    rlOutgoingTop,
                    llCloseCamera,
                    inComingAudioReply,
                    inComingAudioReplyText,
                    inComingVideoReply,
                    inComingVedioReplyText);
        }
        // Reached only by a break; getResourceName turns the numeric id into its full resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException matches the NonNull contract of the fields: a required view is
        // null, so no binding is returned at all.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Shortcut with no parent and no attaching; since no parent is passed, LayoutInflater does not
     * turn the layout root's XML layout attributes into LayoutParams, so the caller must supply
     * them when adding the view.
     */
    @NonNull
    public static VideoChatBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the three-argument form with parent null and attachToParent false, so the
        // null parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must be non-null whenever attachToParent is true, since it is then used
     * to add the view. A non-null parent with attachToParent false still lets the inflater build
     * LayoutParams from the parent's type.
     */
    @NonNull
    public static VideoChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false, so inflate returns the new layout root, not the
        // parent, which is the view bind expects.
        View root = inflater.inflate(R.layout.layout_video_chat, parent, false);
        // Attaching is done manually after inflation so the root view, not the parent, is passed
        // on to bind.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so a missing view throws only after the root has already
        // been added to parent.
        return bind(root);
    }

    /**
     * Same object as getRoot, typed as RelativeLayout so callers can use RelativeLayout methods
     * without a cast.
     */
    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    /**
     * ViewBinding contract method; returns the outermost view of the inflated layout, the one
     * attached to a parent or set as content.
     */
    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
