package org.welnovel.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import androidx.annotation.RequiresApi;

import com.gen.mh.webapp_extensions.views.floating_in_sdk.FloatWindowUtils_in_sdk;

import java.util.ArrayList;

import androidx.annotation.NonNull;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.HudFragment;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.ActionBarTextHelper;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.CallUiState;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.voip.VoIPBaseService;
import org.welnovel.messenger.voip.VoIPService;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.VoiceChatAvatarsView;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.VoipSettings;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.components.voip.VoipOverlayManager;
import org.welnovel.ui.nearby.view.OptionListView;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Receives call states, audio-route and video events from the service through the two
 * VoIPBaseService listener interfaces, global and per-account broadcasts through
 * NotificationCenter, and taps on every call button through a single onClick.
 */
public class VoIPActivity extends BaseActivity implements VoIPBaseService.VoIPStateListener,
        VoIPBaseService.CallEventListener, NotificationCenter.NotificationCenterDelegate, View.OnClickListener {
    private static final String LOG_TAG = "pt-voip-ui";
    /**
     * Request code for the overlay-permission settings screen; onActivityResult compares against
     * it, and the app-details fallback in onOverlayConfirm uses it too.
     */
    private static final int OVERLAY_PERMISSION_REQUEST = 5001;

    /**
     * Call type values as returned by the service's getCallType; animateLayout reuses 2 as the
     * case for the video-to-audio transition.
     */
    private final static int CALL_TYPE_VIDEO = 2;
    private final static int CALL_TYPE_AUDIO = 1;

    /**
     * Signalling action sent to the peer when this side switches a video call to voice.
     */
    private final static String SWITCH_TO_AUDIO_ACTION = "switch_to_audio";

    /**
     * Camera on/off actions, sent to the peer and also fed locally through sendVideoStateMessage
     * so the camera-off labels stay in step.
     */
    private final static String VIDEO_OFF_ACTION = "video_off";
    private final static String VIDEO_ON_ACTION = "video_on";

    /**
     * Microphone mute actions sent to the peer whenever either mute button is toggled.
     */
    private final static String AUDIO_OFF_ACTION = "audio_off";
    private final static String AUDIO_ON_ACTION = "audio_on";

    private View outgoingTopView;

    private ImageView smallWindowButton;

    private BackupImageView calledAvatar;

    private TextView calledNameText;

    private TextView statusText;

    private ImageView outgoingHangUpButton;

    private View incomingLayout;

    private BackupImageView callAvatar;

    private TextView callNameText;

    private View coverIncoming;

    private TextView incomingStatusText;

    private ImageView declineButton;

    private ImageView acceptButton;

    private View chattingLayout;

    private SurfaceViewRenderer remoteRenderer;
    private SurfaceViewRenderer localRenderer;

    private View videoController;

    private ImageView muteButton;

    private ImageView openCameraButton;
    private ImageView switchCameraButton;

    private ImageView changeToVoiceButton;

    private ImageView hangUpButton;

    private TextView durationText;

    private TextView cameraOffText;

    private View closeCameraLayout;

    private ImageView closeCameraIcon;

    private BackupImageView audioAvatar;

    private TextView audioNameText;

    private TextView audioStatusText;

    private ImageView audioHangUpButton;

    private ImageView audioMuteButton;

    /**
     * Drawable resource of the current signal icon, drawn to the left of the status and duration
     * texts.
     */
    private int signalIconRes;

    private ImageView speakerButton;

    private ImageView audioAcceptButton;

    private ImageView audioDeclineButton;

    private View localSurfaceLayout;

    private View outgoingLayout, outgoingAudioLayout;

    private View incomingAudioLayout;

    private View audioLayout, videoLayout;

    private BackupImageView backgroundAvatar;
    /** The voice-chat avatars: the call's participants, you from the start and the peer once connected. */
    private VoiceChatAvatarsView participantsView;

    private LinearLayout replyAudioButton;

    private LinearLayout replyVideoButton;

    private AlertDialog2 permissionDialog;

    private AlertDialog3 replyDialog;

    private HudFragment statsFragment;

    /**
     * Set when state 3 repeats in a restored instance; the connect toast is then skipped and
     * animateLayout runs its in-call animations with zero durations.
     */
    private boolean skipAnimation;

    /**
     * True when the activity starts in multi-window mode; the FULLSCREEN window flag is then never
     * added or cleared.
     */
    private boolean keepSystemBars;

    /**
     * Sink that carries remote frames to whichever renderer swapVideoFeeds assigns; it is added to
     * the service's remote sinks in setupRenderers.
     */
    private final VideoFrameProxy frameProxy = new VideoFrameProxy();

    /**
     * Mirrors the selected state of the camera button. When true the local video is disabled, the
     * service is told the camera is closed, and onVideoToggled does nothing.
     */
    private boolean cameraOpened;

    /**
     * Id of the current call, read in onCreate or, if the service had no call yet, on the first
     * state change.
     */
    private long callId;

    private int callType = CALL_TYPE_AUDIO;

    /**
     * Video-off flags for each side, kept in step with the service so a restored instance can show
     * the camera-off labels again; feedsSwapped is true when the local feed fills the large
     * renderer.
     */
    private boolean localVideoOff, remoteVideoOff, feedsSwapped;

    /**
     * Cleared after the first state update, which is the only one that may clear the
     * turn-screen-on window flag.
     */
    private boolean isFirstLaunch = true;

    /**
     * Set by requestCallPermissions when every permission the call type needs is already held, so
     * onCreate can tell the service right away.
     */
    private boolean permissionsGranted;

    /**
     * Cellular signal level from 1 to 5, used for the icon when not on Wi-Fi; networkKind is 1, 2
     * or 3 from the branch in listenSignalStrength, and 3 alone triggers the weak-network toast.
     */
    private int signalLevel = 5, networkKind = 1;

    /**
     * hudVisible starts true so the first toggleHud hides the stats fragment; networkWarningShown
     * limits the weak-network toast to once; connectingStarted makes onCallAccepted run once.
     */
    private boolean hudVisible = true, networkWarningShown, connectingStarted;

    /**
     * Blurred copy of the own avatar used as background; created once and recycled in onDestroy.
     */
    private Bitmap blurredBitmap;

    /**
     * Last audio device read from the service; it decides whether the speaker button is usable and
     * whether speakerphone is reapplied.
     */
    private AppRTCAudioManager.AudioDevice audioDevice;

    /**
     * Account whose NotificationCenter and UserConfig are used; -1 until onCreate reads it from
     * the service, and onCreate finishes at once if it stays -1.
     */
    private int accountId = -1;

    private TLRPC.User peerUser;

    /**
     * Pending UI-thread tasks, kept so they can be cancelled before being replaced and in
     * onDestroy.
     */
    private Runnable finishTask, hideControlsTask, switchCameraTask;

    /** Registered in onCreate for the signal icon; onDestroy unregisters it. */
    private PhoneStateListener signalListener;

    /**
     * Time of the last accepted small-window tap, from elapsedRealtime, used to ignore taps less
     * than a second apart.
     */
    private long lastSmallWindowClick;

    /**
     * True if call established.
     */
    private boolean callWasConnected;
    /**
     * Set when this side hangs up or declines; it suppresses the end-reason and line-busy toasts
     * that would otherwise follow.
     */
    private boolean callEndedLocally;
    /**
     * Set by finish(); onDestroy then stops the service instead of asking it to keep parameters
     * for a later instance.
     */
    private boolean finishing;
    /**
     * Latest call state number from the service. Most branches test it against 3, the state in
     * which the call timer runs and callWasConnected is set.
     */
    private int callState;
    /**
     * frontCamera decides which renderer mirrors; openedFromNotification is set when the intent
     * extra "from" is "accept"; wasRestored is true when this instance picks up parameters kept by
     * an earlier one.
     */
    private boolean frontCamera = true, openedFromNotification, wasRestored;

    /**
     * Sets the screen up in a fixed order: bail out without a service or account, add lock-screen
     * and keep-on flags, read or restore call parameters, build and bind the views, init
     * renderers, register listeners, resume restored video, then check permissions.
     * activityShowing is set before super.onCreate so the service sees the screen as shown from
     * the start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VoIPService.activityShowing = true;
        super.onCreate(savedInstanceState);

        // Without a running service there is no call to show, so the screen closes before any view
        // is built.
        if (VoIPService.getSharedInstance() == null) {
            finish();
            return;
        }

        accountId = VoIPService.getSharedInstance().currentAccount;
        if (accountId == -1) {
            finish();
            return;
        }
        // Marks the call UI as not active while this full-screen activity is in front.
        CallUiState.getInstance().setActive(false);
        FileLog.debug(LOG_TAG + ":currentUserId = " + UserConfig.getInstance(accountId).getClientUserId());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.voipActivityStarted);

        callType = VoIPService.getSharedInstance().getCallType();
        // The assignment inside the condition both records and tests whether the service asked for
        // its parameters to be restored.
        if (wasRestored = VoIPService.getSharedInstance().shouldRestoreParams()) {
            cameraOpened = VoIPService.getSharedInstance().isCameraClosed();
            frontCamera = VoIPService.getSharedInstance().isFrontCamera();
            feedsSwapped = VoIPService.getSharedInstance().isFeedsSwapped();
            remoteVideoOff = VoIPService.getSharedInstance().isRemoteVideoOff();
            localVideoOff = VoIPService.getSharedInstance().isLocalVideoOff();
            callState = VoIPService.getSharedInstance().getCallState();
            // In a connected video call, the remote sink left attached by the previous instance is
            // detached and the video source stopped. Both resume below, once the renderers exist:
            // this instance's proxy in setupRenderers, the source at the restore block.
            if (callType == CALL_TYPE_VIDEO && callState == 3) {
                if (VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                    VoIPService.getSharedInstance().getPeerConnectionClient().detachRemoteSink(frameProxy);
                    VoIPService.getSharedInstance().setVideoRenderingActive(false);
                    VoIPService.getSharedInstance().getPeerConnectionClient().stopVideoSource();
                    VoIPService.getSharedInstance().getPeerConnectionClient().setVideoEnabled(false);
                }
            }
        }

        FileLog.debug(LOG_TAG + ":onCreate() :callType=" + callType);
        // Volume keys control the voice-call stream for outgoing audio calls, the music stream for
        // outgoing video calls, and the ring stream for any incoming call.
        if (VoIPService.getSharedInstance().isOutgoing()) {
            if (callType == CALL_TYPE_AUDIO) {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            } else {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } else {
            setVolumeControlStream(AudioManager.STREAM_RING);
        }

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE &&
                Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Screens smaller than large are locked to portrait.
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View contentView = createContentView();

        // requestWindowFeature must come before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);


        peerUser = VoIPService.getSharedInstance().getCallUser();
        if (peerUser != null) {
            FileLog.debug(LOG_TAG + ":user.id = " + peerUser.id);
        }
        if (VoIPService.getSharedInstance().getCurrentCall() != null) {
            callId = VoIPService.getSharedInstance().getCurrentCall().id;
        }
        // bindViews must run before setupRenderers, since the renderer fields are found there.
        bindViews(contentView);

        setupRenderers();

        VoIPService.getSharedInstance().registerStateListener(this);

        getWindow().getDecorView().setKeepScreenOn(true);
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.closeInCallActivity);
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.voipActivityResumed);
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.voipStateUpdated);
        // This one broadcast is observed on account 0 rather than on accountId; onDestroy removes
        // it the same way.
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.voipMoveToBackground);

        if (wasRestored) {
            if (callType == CALL_TYPE_VIDEO && callState == 3
                    && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                // Routes local camera frames again in a restored connected video call, then
                // restarts the source and sends the video-on state.
                VoIPService.getSharedInstance().getLocalProxySink().setTarget(feedsSwapped ? frameProxy : localRenderer);
                VoIPService.getSharedInstance().getPeerConnectionClient().startVideoSource();
                onVideoToggled(true);
            }
        }
        VoIPService.getSharedInstance().setCallActivity(this);

        statsFragment = new HudFragment();

        listenSignalStrength();

        // Warns the caller of an outgoing video call that is not on Wi-Fi.
        if (VoIPService.getSharedInstance() != null
                && VoIPService.getSharedInstance().isOutgoing()
                && !ConnectionsManager.isConnectedToWiFi()
                && callType == CALL_TYPE_VIDEO) {
            AndroidUtilities.showToast(LocaleController.getString("VoIPCallNoWifiMention", R.string.VoIPCallNoWifiMention));
        }

        final Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("from")) {
                if ("accept".equals(intent.getExtras().getString("from"))) {
                    openedFromNotification = true;
                }
            }
        }

        // Opening from the notification's accept action goes straight to the connecting state;
        // connectingStarted stops a later accept tap from repeating it.
        if (openedFromNotification) {
            onCallAccepted();
        }

        requestCallPermissions();

        // For an incoming call that has not reached state 3 and already has its permissions, the
        // service is told now; otherwise onRequestPermissionsResult tells it once the user grants
        // them.
        if (permissionsGranted) {
            if (VoIPService.getSharedInstance() != null && !VoIPService.getSharedInstance().isOutgoing() && callState != 3) {
                VoIPService.getSharedInstance().onPermissionsGranted();
            }
        }

        keepSystemBars = AndroidUtilities.isInMultiWindow(this);
    }

    /**
     * Tears down in a fixed order: dialog and overlay, state listener, then either stop the
     * service if finishing or ask it to keep parameters, then detach frame routing, release
     * renderers, drop listeners and pending tasks, and unregister observers. The activityShowing
     * flag is cleared only after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        VoipOverlayManager.getInstance().removeOverlay();
        if (participantsView != null) {
            participantsView.release();
        }
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().unregisterStateListener(this);
            if (finishing) {
                FileLog.debug(LOG_TAG + ":VoIPService.getSharedInstance().stopSelf()");
                VoIPService.getSharedInstance().stopSelf();
            } else {
                VoIPService.getSharedInstance().setShouldRestoreParams(true);
                wasRestored = true;
            }
        }
        // Clearing the proxy target first means frames arriving during teardown are dropped rather
        // than drawn into renderers about to be released.
        frameProxy.setTarget(null);
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().getLocalProxySink().setTarget(null);
            // A restored video call keeps this targetless proxy attached as remote sink; the next
            // instance detaches it in onCreate. A finished call removes the proxy from the remote
            // sinks.
            if (wasRestored) {
                if (callType == CALL_TYPE_VIDEO && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                    VoIPService.getSharedInstance().getPeerConnectionClient().attachRemoteSink(frameProxy);
                }
            } else {
                VoIPService.getSharedInstance().getRemoteSinks().remove(frameProxy);
            }
        }
        if (localRenderer != null) {
            localRenderer.release();
            localRenderer = null;
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
            remoteRenderer = null;
        }

        FileLog.debug(LOG_TAG + ":onDestroy()");
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().setCallActivity(null);
        }
        // Stops the signal-strength callbacks registered by listenSignalStrength.
        if (signalListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
            signalListener = null;
        }
        if (switchCameraTask != null) {
            AndroidUtilities.cancelRunOnUIThread(switchCameraTask);
            switchCameraTask = null;
        }
        if (hideControlsTask != null) {
            AndroidUtilities.cancelRunOnUIThread(hideControlsTask);
            hideControlsTask = null;
        }
        if (finishTask != null) {
            AndroidUtilities.cancelRunOnUIThread(finishTask);
            finishTask = null;
        }

        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.closeInCallActivity);
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.voipActivityResumed);
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.voipStateUpdated);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.voipMoveToBackground);

        super.onDestroy();
        VoIPService.activityShowing = false;

        // Recycled after super.onDestroy, once the views that might draw it are gone.
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    /**
     * Back goes to the background only when overlays are allowed; otherwise checkOverlayPermission
     * shows its dialog and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (checkOverlayPermission()) {
            exitToBackground(true, true);
        }
    }

    /**
     * Volume keys silence the ringtone before state 3 and close the screen if the service is gone;
     * super is still called, so the volume changes as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (VoIPService.getSharedInstance() != null) {
                if (callState != 3) {
                    VoIPService.getSharedInstance().stopRinging();
                }
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches every call button by view id. Buttons that end or accept a call disable
     * themselves first so a second tap does nothing, and toggle buttons flip their selected state
     * and then push it to the service and, through the signalling client, to the peer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSmallWindow:
                // Taps less than 1000 ms apart are ignored; a tap at 5000 ms blocks one at 5600 ms
                // but not one at 6100 ms.
                if (SystemClock.elapsedRealtime() - lastSmallWindowClick < 1000) {
                    return;
                }
                lastSmallWindowClick = SystemClock.elapsedRealtime();
                if (VoIPService.getSharedInstance() != null) {
                    VoIPService.getSharedInstance().stopRinging();
                }
                exitToBackground(true, true);
                break;
            case R.id.ivSwitchCamera:
                switchCamera();
                break;
            case R.id.ivHangUp:
                hangUpButton.setEnabled(false);
                endCallLocally();
                break;
            case R.id.ivChangeToVoice:
                changeToVoiceButton.setEnabled(false);
                // The local notice goes through sendAudioSwitchMessage with the own user id, which
                // switches this screen to audio; the service and the peer are told after it.
                sendAudioSwitchMessage(String.valueOf(UserConfig.getInstance(accountId).getClientUserId()));
                if (VoIPService.getSharedInstance() != null) {
                    VoIPService.getSharedInstance().switchCallType(1);
                }
                if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getSignalingClient() != null) {
                    VoIPService.getSharedInstance().getSignalingClient().sendMessage(VoIPService.createSignalMessage(SWITCH_TO_AUDIO_ACTION
                            , String.valueOf(UserConfig.getInstance(accountId).getClientUserId())));
                }
                break;
            case R.id.ivOpenCamera:
                showControlsDelayed(true);
                // The selected state means camera off, so video is enabled with its inverse and
                // the off or on action follows from it.
                openCameraButton.setSelected(!openCameraButton.isSelected());
                cameraOpened = openCameraButton.isSelected();
                if (VoIPService.getSharedInstance() != null) {
                    VoIPService.getSharedInstance().setCameraClosed(cameraOpened);
                }
                if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                    VoIPService.getSharedInstance().getPeerConnectionClient().setVideoEnabled(!openCameraButton.isSelected());
                }
                // Sending with the own user id makes onPeerVideoStateChanged update localVideoOff
                // rather than the peer's flag.
                sendVideoStateMessage(openCameraButton.isSelected() ? VIDEO_OFF_ACTION : VIDEO_ON_ACTION
                        , String.valueOf(UserConfig.getInstance(accountId).getClientUserId()));
                if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getSignalingClient() != null) {
                    VoIPService.getSharedInstance().getSignalingClient().sendMessage(VoIPService.createSignalMessage(openCameraButton.isSelected() ? VIDEO_OFF_ACTION : VIDEO_ON_ACTION
                            , String.valueOf(UserConfig.getInstance(accountId).getClientUserId())));
                }
                break;
            case R.id.ivMute:
                showControlsDelayed(true);
                muteButton.setSelected(!muteButton.isSelected());
                setAudioSilent(muteButton.isSelected());
                if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getSignalingClient() != null) {
                    VoIPService.getSharedInstance().getSignalingClient().sendMessage(VoIPService.createSignalMessage(muteButton.isSelected() ? AUDIO_OFF_ACTION : AUDIO_ON_ACTION
                            , String.valueOf(UserConfig.getInstance(accountId).getClientUserId())));
                }
                break;
            case R.id.ivDecline:
                declineButton.setEnabled(false);
                declineCall();
                break;
            case R.id.ivAccept:
                // The reply button is hidden as well so a quick reply cannot decline a call
                // already being accepted.
                acceptButton.setEnabled(false);
                replyVideoButton.setVisibility(View.GONE);
                if (VoIPService.getSharedInstance() != null) {
                    onCallAccepted();
                    VoIPService.getSharedInstance().acceptIncomingCall();
                } else {
                    finish();
                }
                break;
            case R.id.ivOutgoingHangUp:
                outgoingHangUpButton.setEnabled(false);
                endCallByUser();
                break;
            case R.id.ivAudioMute:
                audioMuteButton.setSelected(!audioMuteButton.isSelected());
                setAudioSilent(audioMuteButton.isSelected());
                if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getSignalingClient() != null) {
                    VoIPService.getSharedInstance().getSignalingClient().sendMessage(VoIPService.createSignalMessage(audioMuteButton.isSelected() ? AUDIO_OFF_ACTION : AUDIO_ON_ACTION
                            , String.valueOf(UserConfig.getInstance(accountId).getClientUserId())));
                }
                break;
            case R.id.ivAudioAccept:
                audioAcceptButton.setEnabled(false);
                replyAudioButton.setVisibility(View.GONE);
                centerAudioAvatar();
                if (VoIPService.getSharedInstance() != null) {
                    onCallAccepted();
                    VoIPService.getSharedInstance().acceptIncomingCall();
                } else {
                    finish();
                }
                break;
            case R.id.ivAudioHangUp:
                audioHangUpButton.setEnabled(false);
                endCallByUser();
                break;
            case R.id.ivAudioSpeakerSwitch:
                speakerButton.setSelected(!speakerButton.isSelected());
                setSpeakerphone(speakerButton.isSelected());
                break;
            case R.id.ivAudioDecline:
                audioDeclineButton.setEnabled(false);
                declineCall();
                break;
            case R.id.inComingAudioReply:
                showQuickReplyDialog(v.getContext(), true);
                break;
            case R.id.inComingVideoReply:
                showQuickReplyDialog(v.getContext(), false);
                break;
            default:
                break;
        }
    }

    /**
     * On pause the floating overlay is shown, unless a required permission is missing or the state
     * is 11, 10, 17 or 4. Both microphone and camera permission are checked here even for audio
     * calls.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FileLog.debug(LOG_TAG + ":onPause()");
        overridePendingTransition(0, 0);
        boolean hasPermissions = checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasPermissions) {
            if (callState != 11 && callState != 10 && callState != 17 && callState != 4
                    && VoIPService.getSharedInstance() != null) {
                updateCallControls(true);
            }
        }
        // Stops the ringtone when VoipSettings reports another app as busy.
        if (VoIPService.getSharedInstance() != null && isOtherAppBusy()) {
            VoIPService.getSharedInstance().stopRinging();
        }
    }

    /**
     * On resume it restores immersive mode, refreshes the overlay, posts voipActivityResumed after
     * 300 ms, and asks for the SDK floating window to be closed if it is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLog.debug(LOG_TAG + ":onResume()");
        applyImmersiveMode(true);
        updateCallControls(false);
        getWindow().getDecorView().postDelayed(() -> notifyVideoVisible(), 300);

        if (FloatWindowUtils_in_sdk.isShowing()) {
            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.closeSdkFloatWindow);
        }
    }

    /**
     * A decor view left fully transparent, as after the exit animation, is animated back in
     * through the overlay manager when the task returns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        FileLog.debug(LOG_TAG + ":onRestart()");
        if (getWindow().getDecorView().getAlpha() == 0.0f) {
            VoipOverlayManager.getInstance().animateViewIn(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLog.debug(LOG_TAG + ":onStop()");
    }

    /**
     * Marks the activity as finishing so onDestroy stops the service instead of keeping parameters
     * for a restore.
     */
    @Override
    public void finish() {
        super.finish();
        FileLog.debug(LOG_TAG + ":finish()");
        finishing = true;
        VoIPService.activityShowing = false;
    }

    /**
     * Applies a video on/off action on the UI thread; the mid decides whether it concerns the peer
     * or this user.
     */
    @Override
    public void sendVideoStateMessage(String action, String mid) {
        AndroidUtilities.runOnUIThread(() -> onPeerVideoStateChanged(mid, action));
    }

    /**
     * Handles a switch-to-voice notice on the UI thread; the mid decides which toast is shown.
     */
    @Override
    public void sendAudioSwitchMessage(String mid) {
        AndroidUtilities.runOnUIThread(() -> scheduleVoiceSwitchToast(mid));
    }

    /**
     * May be called off the UI thread, so callState and callId are updated at once and the UI work
     * is posted. A repeated state 3 in a restored instance turns on skipAnimation before the state
     * is replaced.
     */
    @Override
    public void onStateChanged(final int state) {
        FileLog.debug(LOG_TAG + ":onStateChanged() callState = " + callState + ", state = " + state
                + ", shouldRestoreParams=" + wasRestored);
        if (callState == state) {
            if (state == 3 && wasRestored) {
                skipAnimation = true;
            }
        }
        FileLog.debug(LOG_TAG + ":onStateChanged() showNoAnimationAndText = " + skipAnimation);
        callState = state;
        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getCurrentCall() != null && callId == 0) {
            callId = VoIPService.getSharedInstance().getCurrentCall().id;
        }
        runOnUiThread(() -> onCallStateUpdated(state));
    }

    /**
     * Reads the new device, and when it is the speakerphone reapplies the speaker button's
     * selection in audio calls so the button and the route agree.
     */
    @Override
    public void onAudioRouteChanged() {
        updateAudioRoute();
        if (callType == CALL_TYPE_AUDIO) {
            if (speakerButton != null) {
                if (audioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                    setSpeakerphone(speakerButton.isSelected());
                }
            }
        }
    }

    @Override
    public void onHeadsetChanged(boolean isHeadsetPlugged) {

    }

    /**
     * Chooses how to end the call: in state 3 both directions hang up through endCallLocally;
     * before that an incoming call is declined and an outgoing one is hung up through
     * endCallByUser.
     */
    @Override
    public void onHangUpRequested() {
        if (VoIPService.getSharedInstance() != null) {
            if (!VoIPService.getSharedInstance().isOutgoing()) {
                if (callState == 3) {
                    endCallLocally();
                } else {
                    declineCall();
                }
            } else {
                if (callState == 3) {
                    endCallLocally();
                } else {
                    endCallByUser();
                }
            }
        }
    }

    @Override
    public void onCountChanged(final int count) {

    }

    /**
     * Switches the UI into the connecting state for an incoming call, at most once per instance
     * thanks to connectingStarted, so both the notification path in onCreate and a button tap can
     * call it. For video the accept button is hidden and the decline button is centred by dropping
     * its left margin.
     */
    @Override
    public void onCallAccepted() {
        if (connectingStarted) {
            return;
        }
        connectingStarted = true;
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().prepareToAccept();
        }
        if (callType == CALL_TYPE_AUDIO) {
            audioAcceptButton.setVisibility(View.GONE);
            audioStatusText.setText(LocaleController.getString("VoIPConnecting", R.string.VoIPConnecting));
        } else {
            acceptButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) declineButton.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            incomingStatusText.setText(LocaleController.getString("VoIPConnecting", R.string.VoIPConnecting));
            statusText.setText(LocaleController.getString("VoIPConnecting", R.string.VoIPConnecting));
        }
    }

    /**
     * With isPaused the overlay is shown and given the camera-on state of each side.
     * closeCameraLayout reflects the side shown large and closeCameraIcon the side shown small, so
     * the peer flag passed with each depends on feedsSwapped. Otherwise the overlay is only
     * refreshed.
     */
    public void updateCallControls(boolean isPaused) {
        if (isPaused) {
            VoipOverlayManager.getInstance().show(this);
            if (feedsSwapped) {
                VoipOverlayManager.getInstance().setCameraState(closeCameraLayout.getVisibility() != View.VISIBLE, false);
                VoipOverlayManager.getInstance().setCameraState(closeCameraIcon.getVisibility() != View.VISIBLE, true);
            } else {
                VoipOverlayManager.getInstance().setCameraState(closeCameraLayout.getVisibility() != View.VISIBLE, true);
                VoipOverlayManager.getInstance().setCameraState(closeCameraIcon.getVisibility() != View.VISIBLE, false);
            }
        } else {
            VoipOverlayManager.getInstance().refreshOverlay();
        }
    }

    /**
     * Only setControlsVisible is called, with its animation flag always true.
     */
    public void showControlsDelayed(boolean isShow) {
        setControlsVisible(isShow, true);
    }

    /**
     * Public static wrapper around the service's signal message builder.
     */
    public static String buildSignalMessage(String text, String currentUid) {
        return VoIPService.createSignalMessage(text, currentUid);
    }

    /**
     * Does nothing while cameraOpened is true. Otherwise video is enabled when paused is true and
     * disabled when false, and the matching on or off action is applied locally and sent to the
     * peer.
     */
    @Override
    public void onVideoToggled(boolean paused) {
        if (cameraOpened) {
            return;
        }
        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
            VoIPService.getSharedInstance().getPeerConnectionClient().setVideoEnabled(paused);
        }
        sendVideoStateMessage(paused ? VIDEO_ON_ACTION : VIDEO_OFF_ACTION
                , String.valueOf(UserConfig.getInstance(accountId).getClientUserId()));
        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getSignalingClient() != null) {
            VoIPService.getSharedInstance().getSignalingClient().sendMessage(VoIPService.createSignalMessage(!paused ? VIDEO_OFF_ACTION : VIDEO_ON_ACTION
                    , String.valueOf(UserConfig.getInstance(accountId).getClientUserId())));
        }
    }

    /**
     * Acts only in state 3 of a video call. Showing restarts the 10 second auto-hide timer without
     * changing visibility; hiding removes the small-window button and controls at once and goes
     * fullscreen when isAnimDuration is set and the window is not multi-window.
     */
    public void setControlsVisible(boolean showPreview, boolean isAnimDuration) {
        if (callState != 3 || callType != CALL_TYPE_VIDEO) {
            return;
        }
        if (showPreview) {
            // Cancelling first means each tap pushes the hide back to 10 s from that tap rather
            // than from the first one.
            if (hideControlsTask != null) {
                AndroidUtilities.cancelRunOnUIThread(hideControlsTask);
                hideControlsTask = null;
            }
            if (callType == CALL_TYPE_VIDEO) {
                AndroidUtilities.runOnUIThread(hideControlsTask = () -> hideControlsTimer(), 10_000);
            }
        } else {
            if (smallWindowButton != null) smallWindowButton.setVisibility(View.GONE);
            if (videoController != null) videoController.setVisibility(View.GONE);
            if (!isActivityGone() && isAnimDuration) {
                if (!keepSystemBars) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Shows the remote surface once the remote video is ready, 450 ms later for outgoing calls and
     * at once for incoming ones.
     */
    @Override
    public void onRemoteVideoReady() {
        if (callType == CALL_TYPE_VIDEO) {
            if (remoteRenderer != null) {
                final long delay = (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().isOutgoing()) ? 450 : 0;
                AndroidUtilities.runOnUIThread(() -> showRemoteSurface(), delay);
            }
        }
    }

    /**
     * Returning from the overlay settings in state 11 closes the screen. Every other return tries
     * exitIfNeeded after 500 ms, which moves to the background only if overlays are now allowed
     * and the video is ready or the call was answered elsewhere.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (OVERLAY_PERMISSION_REQUEST == requestCode && callState == 11) {
            finish();
        } else {
            AndroidUtilities.runOnUIThread(() -> exitIfNeeded(), 500);
        }
    }

    /**
     * Handles the microphone, camera and phone-state request made under code 101. The results
     * follow the order of the request array, so index 0 is audio and index 1 camera. On success an
     * incoming call not yet in state 3 is told that permissions were granted; on denial the call
     * is declined, either at once or through an alert.
     */
    @RequiresApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (VoIPService.getSharedInstance() == null) {
                    finish();
                    return;
                }
                FileLog.debug(LOG_TAG + ":onRequestPermissionsResult()");
                if ((callType == CALL_TYPE_VIDEO
                        && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        || (callType == CALL_TYPE_AUDIO
                        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (callState != 3
                            && VoIPService.getSharedInstance() != null
                            && !VoIPService.getSharedInstance().isOutgoing()
                            && callState != 3) {
                        VoIPService.getSharedInstance().onPermissionsGranted();
                    }
                } else {
                    if (callType == CALL_TYPE_VIDEO) {
                        // After a denial, a false rationale answer is taken as the user having
                        // asked not to be asked again, which leads to an alert whose callback
                        // declines the call; a true answer declines at once.
                        final boolean withoutAudioPermission = !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                        final boolean withoutVideoPermission = !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        if (withoutAudioPermission && withoutVideoPermission) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                VoIPHelper.showCameraPermissionAlert(this, () -> declineCall());
                            } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                VoIPHelper.showMicrophonePermissionAlert(this, () -> declineCall());
                            }
                        } else {
                            declineCall();
                        }
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            declineCall();
                        } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            VoIPHelper.showMicrophonePermissionAlert(this, () -> declineCall());
                        }
                    }
                }
                break;
            case 102:
                if (grantResults.length > 0) {
                    int phoneStateResult = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    /**
     * True once the activity is destroyed or finishing; animation callbacks and delayed tasks
     * check it before touching the window.
     */
    private boolean isActivityGone() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Updates the duration text, the signal icon and the weak-network warning, then reposts itself
     * on the text view every 500 ms. The loop ends when the activity finishes, the service goes
     * away or the state is neither 3 nor 5.
     */
    private void startCallTimer() {
        new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || VoIPService.getSharedInstance() == null) {
                    return;
                }
                if (callState != 3 && callState != 5) {
                    return;
                }
                // Duration in whole seconds. For example, 3725 s gives 01 : 02 : 05, 125 s gives
                // 02 : 05, and exactly 3600 s gives 01 : 00 : 00.
                final long duration = VoIPService.getSharedInstance().getCallDuration() / 1000;
                String durationString, leadingPart, secondsPart, minutesPart;
                minutesPart = String.valueOf(duration % 3600 / 60);
                secondsPart = String.valueOf(duration % 60);
                if (duration >= 3600) {
                    leadingPart = String.valueOf(duration / 3600);
                    durationString = String.format("%02d : %02d : %02d", Long.valueOf(leadingPart), Long.valueOf(minutesPart), Long.valueOf(secondsPart));
                } else {
                    leadingPart = String.valueOf(duration / 60);
                    durationString = String.format("%02d : %02d", Long.valueOf(leadingPart), Long.valueOf(secondsPart));
                }
                TextView callTimeText;
                // Audio calls show the time in the status text, video calls in the duration text
                // over the video.
                if (CALL_TYPE_AUDIO == callType) {
                    callTimeText = audioStatusText;
                } else {
                    callTimeText = durationText;
                }
                callTimeText.setText(String.format("%s", durationString));

                if (ConnectionsManager.isConnectedToWiFi()) {
                    signalIconRes = signalIconFor(getWifiSignalLevel());
                } else {
                    signalIconRes = signalIconFor(signalLevel);
                }

                // The warning fires on a cellular connection of kind 3 or at any level below 3,
                // whether from Wi-Fi or cellular, and only once per instance.
                if ((!ConnectionsManager.isConnectedToWiFi() && networkKind == 3)
                        || (ConnectionsManager.isConnectedToWiFi() && getWifiSignalLevel() < 3)
                        || (!ConnectionsManager.isConnectedToWiFi() && signalLevel < 3)) {
                    if (!networkWarningShown) {
                        networkWarningShown = true;
                        AndroidUtilities.showToast(LocaleController.getString("VoIPNetworkNotGood", R.string.VoIPNetworkNotGood));
                    }
                }

                callTimeText.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
                callTimeText.postDelayed(this, 500);
            }
        }.run();
    }

    /**
     * Runs one of two layout transitions. Type 1 takes a video call from the incoming or outgoing
     * panel into the in-call view; type 2, matched by the value of CALL_TYPE_VIDEO, turns the
     * in-call video view into the audio view. Each stage starts the next from its end listener and
     * checks isActivityGone first, so nothing runs against a closing window.
     */
    private void animateLayout(int type) {
        switch (type) {
            case 1:
                AnimatorSet animatorSet = new AnimatorSet();
                // Each control starts below the screen by the screen height minus its top; with a
                // 1920 px screen and a button top of 1700 the button starts 220 px lower and
                // slides up to 0.
                float translationY0 = AndroidUtilities.getScreenSize().y;
                int yChange = (int) translationY0 - muteButton.getTop();
                final int yChange0 = (int) translationY0 - openCameraButton.getTop();
                final int yChange1 = (int) translationY0 - switchCameraButton.getTop();
                final int yChange2 = (int) translationY0 - changeToVoiceButton.getTop();
                final int yChange3 = (int) translationY0 - hangUpButton.getTop();

                int speed = 300;
                int speed0 = 500;
                int speed1 = 200;
                int speed2 = 1500;
                // A restored connected call runs the same chain with zero durations, so the end
                // state appears without visible motion.
                if (skipAnimation) {
                    speed = 0;
                    speed0 = 0;
                    speed1 = 0;
                    speed2 = 0;
                }
                final Animator animatorObjectAnimator1 = ObjectAnimator.ofFloat(muteButton, "translationY", yChange, 0)
                        .setDuration(speed);
                final Animator animatorObjectAnimator2 = ObjectAnimator.ofFloat(openCameraButton, "translationY", yChange0, 0)
                        .setDuration(speed);
                final Animator animatorObjectAnimator3 = ObjectAnimator.ofFloat(switchCameraButton, "translationY", yChange1, 0)
                        .setDuration(speed);
                final Animator animatorObjectAnimator4 = ObjectAnimator.ofFloat(changeToVoiceButton, "translationY", yChange2, 0)
                        .setDuration(speed);
                final Animator animatorObjectAnimator5 = ObjectAnimator.ofFloat(hangUpButton, "translationY", yChange3, 0)
                        .setDuration(speed);
                final Animator durationAnimator = ObjectAnimator.ofFloat(durationText, "alpha", 0, 1)
                        .setDuration(speed2);
                // The five control buttons slide up together; the duration text fades in on its
                // own animator over 1500 ms.
                animatorSet.play(animatorObjectAnimator1).with(animatorObjectAnimator2)
                        .with(animatorObjectAnimator3).with(animatorObjectAnimator4).with(animatorObjectAnimator5);
                animatorSet.setInterpolator(new AccelerateInterpolator());

                animatorObjectAnimator1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (muteButton != null) {
                            muteButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorObjectAnimator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (openCameraButton != null) {
                            openCameraButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorObjectAnimator3.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (switchCameraButton != null) {
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorObjectAnimator4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (changeToVoiceButton != null) {
                            changeToVoiceButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorObjectAnimator5.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (hangUpButton != null) {
                            hangUpButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                durationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (durationText != null) {
                            durationText.setAlpha(0);
                        }
                    }
                });

                // Fades the local preview in, then brings the control buttons and the duration in.
                final AnimatorSet localAnimatorSet = new AnimatorSet();
                final Animator animatorObjectAnimator6 = ObjectAnimator.ofFloat(localRenderer, "alpha", 0, 1)
                        .setDuration(speed0);
                localAnimatorSet.play(animatorObjectAnimator6);
                animatorObjectAnimator6.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (localRenderer != null) {
                            localRenderer.setVisibility(View.VISIBLE);
                            localRenderer.setAlpha(0);
                        }
                    }
                });
                // When the preview fade ends, the in-call layout is shown and each button is set
                // invisible, so its own start listener can make it visible as it begins to slide.
                localAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (chattingLayout != null) {
                            chattingLayout.setVisibility(View.VISIBLE);
                        }
                        if (muteButton != null) {
                            muteButton.setVisibility(View.INVISIBLE);
                        }
                        if (openCameraButton != null) {
                            openCameraButton.setVisibility(View.INVISIBLE);
                        }
                        if (switchCameraButton != null) {
                            switchCameraButton.setVisibility(View.INVISIBLE);
                        }
                        if (changeToVoiceButton != null) {
                            changeToVoiceButton.setVisibility(View.INVISIBLE);
                        }
                        if (hangUpButton != null) {
                            hangUpButton.setVisibility(View.INVISIBLE);
                        }
                        if (!isActivityGone()) {
                            animatorSet.start();
                            durationAnimator.start();
                        }
                    }
                });

                // The panel slide-out starts after a 200 ms delay and lasts 300 ms; its end hides
                // the panel, sets up the feeds through refreshLocalMirror and starts the preview
                // fade. When neither panel is visible none of these animations start.
                if (incomingLayout.getVisibility() == View.VISIBLE) {
                    AnimatorSet animatorSet1 = new AnimatorSet();
                    int yChange4 = (int) translationY0 - declineButton.getTop();
                    int yChange5 = (int) translationY0 - acceptButton.getTop();
                    Animator objectAnimator = ObjectAnimator.ofFloat(declineButton, "translationY", 0, yChange4);
                    Animator objectAnimator0 = ObjectAnimator.ofFloat(acceptButton, "translationY", 0, yChange5);
                    animatorSet1.playTogether(objectAnimator, objectAnimator0);
                    animatorSet1.setStartDelay(speed1);
                    animatorSet1.setDuration(speed);
                    animatorSet1.setInterpolator(new AccelerateInterpolator());
                    animatorSet1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (incomingLayout != null) {
                                incomingLayout.setVisibility(View.GONE);
                            }
                            if (coverIncoming != null) {
                                coverIncoming.setVisibility(View.GONE);
                            }
                            if (!isActivityGone()) {
                                refreshLocalMirror();
                                localAnimatorSet.start();
                            }
                        }
                    });
                    if (!isActivityGone()) {
                        animatorSet1.start();
                    }
                } else if (outgoingLayout.getVisibility() == View.VISIBLE) {
                    AnimatorSet animatorSet2 = new AnimatorSet();
                    Animator objectAnimator = ObjectAnimator.ofFloat(outgoingTopView, "translationY", 0, -outgoingTopView.getBottom());
                    Animator objectAnimator0 = ObjectAnimator.ofFloat(outgoingHangUpButton, "translationY", 0, AndroidUtilities.getScreenSize().y - outgoingHangUpButton.getTop());
                    animatorSet2.playTogether(objectAnimator, objectAnimator0);
                    animatorSet2.setStartDelay(speed1);
                    animatorSet2.setDuration(speed);
                    animatorSet2.setInterpolator(new AccelerateInterpolator());
                    animatorSet2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (outgoingLayout != null) {
                                outgoingLayout.setVisibility(View.GONE);
                            }
                            if (!isActivityGone()) {
                                refreshLocalMirror();
                                localAnimatorSet.start();
                            }
                        }
                    });
                    if (!isActivityGone()) {
                        animatorSet2.start();
                    }
                }
                break;
            case CALL_TYPE_VIDEO:
                // Audio widgets come in from above (avatar, name) or from below the screen
                // (status, buttons) and slide to their laid-out positions in 300 ms each.
                final Animator ofFloat = ObjectAnimator.ofFloat(audioAvatar, "translationY",
                        -audioAvatar.getBottom(), 0).setDuration(300);
                final Animator ofFloat0 = ObjectAnimator.ofFloat(audioNameText, "translationY",
                        -audioNameText.getBottom(), 0).setDuration(300);
                final Animator ofFloat1 = ObjectAnimator.ofFloat(audioStatusText, "translationY",
                        AndroidUtilities.getScreenSize().y - audioStatusText.getTop(), 0).setDuration(300);
                final Animator ofFloat2 = ObjectAnimator.ofFloat(audioHangUpButton, "translationY",
                        AndroidUtilities.getScreenSize().y - audioHangUpButton.getTop(), 0).setDuration(300);
                final Animator ofFloat3 = ObjectAnimator.ofFloat(audioMuteButton, "translationY",
                        AndroidUtilities.getScreenSize().y - audioMuteButton.getTop(), 0).setDuration(300);
                final Animator ofFloat4 = ObjectAnimator.ofFloat(speakerButton, "translationY",
                        AndroidUtilities.getScreenSize().y - speakerButton.getTop(), 0).setDuration(300);

                ofFloat.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (audioAvatar != null) {
                            audioAvatar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ofFloat0.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (audioNameText != null) {
                            audioNameText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ofFloat1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (audioStatusText != null) {
                            audioStatusText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ofFloat2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (audioHangUpButton != null) {
                            audioHangUpButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ofFloat3.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (audioMuteButton != null) {
                            audioMuteButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ofFloat4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (speakerButton != null) {
                            speakerButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

                final AnimatorSet animatorSet3 = new AnimatorSet();
                animatorSet3.setInterpolator(new AccelerateInterpolator());
                // When the audio widgets have arrived, both renderers are hidden.
                animatorSet3.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (remoteRenderer != null) {
                            remoteRenderer.setVisibility(View.INVISIBLE);
                        }
                        if (localRenderer != null) {
                            localRenderer.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // Three chained stages of 300 ms: avatar with name, then status with hang-up, then
                // mute with speaker.
                animatorSet3.play(ofFloat).with(ofFloat0).before(ofFloat1);
                animatorSet3.play(ofFloat1).with(ofFloat2).before(ofFloat3);
                animatorSet3.play(ofFloat3).with(ofFloat4);


                final int yChange6 = AndroidUtilities.getScreenSize().y - muteButton.getTop();
                final int yChange7 = AndroidUtilities.getScreenSize().y - openCameraButton.getTop();
                final int yChange8 = AndroidUtilities.getScreenSize().y - switchCameraButton.getTop();
                final int yChange9 = AndroidUtilities.getScreenSize().y - changeToVoiceButton.getTop();
                final int yChange10 = AndroidUtilities.getScreenSize().y - hangUpButton.getTop();

                final int speed7 = 300;

                final Animator muteButtonAnimator = ObjectAnimator.ofFloat(muteButton, "translationY", 0, yChange6)
                        .setDuration(speed7);
                final Animator animatorObjectAnimator7 = ObjectAnimator.ofFloat(openCameraButton, "translationY", 0, yChange7)
                        .setDuration(speed7);
                final Animator animatorObjectAnimator8 = ObjectAnimator.ofFloat(switchCameraButton, "translationY", 0, yChange8)
                        .setDuration(speed7);
                final Animator animatorObjectAnimator9 = ObjectAnimator.ofFloat(changeToVoiceButton, "translationY", 0, yChange9)
                        .setDuration(speed7);
                final Animator animatorObjectAnimator10 = ObjectAnimator.ofFloat(hangUpButton, "translationY", 0, yChange10)
                        .setDuration(speed7);
                // The video controls slide off the bottom while the local preview slides off the
                // top, all together in 300 ms.
                final Animator animatorObjectAnimator11 = ObjectAnimator.ofFloat(localSurfaceLayout, "translationY", 0, -localSurfaceLayout.getBottom())
                        .setDuration(speed7);
                final AnimatorSet animatorSet33 = new AnimatorSet();
                animatorSet33.playTogether(muteButtonAnimator,
                        animatorObjectAnimator7, animatorObjectAnimator8, animatorObjectAnimator9, animatorObjectAnimator10, animatorObjectAnimator11);
                animatorSet33.setInterpolator(new AccelerateInterpolator());

                // Once the video view has left, the local video track and capture stop, the audio
                // layout replaces the video layout, and the audio widgets are made invisible so
                // their start listeners reveal them during the chained animation.
                animatorSet33.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                            VoIPService.getSharedInstance().getPeerConnectionClient().setLocalVideoTrackEnabled(false);
                            VoIPService.getSharedInstance().getPeerConnectionClient().stopVideoSource();
                        }

                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                        }
                        if (audioLayout != null) {
                            audioLayout.setVisibility(View.VISIBLE);
                        }
                        if (outgoingAudioLayout != null) {
                            outgoingAudioLayout.setVisibility(View.VISIBLE);
                        }
                        if (audioAvatar != null) {
                            audioAvatar.setVisibility(View.INVISIBLE);
                        }
                        if (audioNameText != null) {
                            audioNameText.setVisibility(View.INVISIBLE);
                        }
                        if (audioStatusText != null) {
                            audioStatusText.setVisibility(View.INVISIBLE);
                        }
                        if (audioHangUpButton != null) {
                            audioHangUpButton.setVisibility(View.INVISIBLE);
                        }
                        if (audioMuteButton != null) {
                            audioMuteButton.setVisibility(View.INVISIBLE);
                        }
                        if (speakerButton != null) {
                            speakerButton.setVisibility(View.INVISIBLE);
                        }
                        if (smallWindowButton != null) {
                            smallWindowButton.setVisibility(View.VISIBLE);
                        }
                        if (!isActivityGone()) {
                            animatorSet3.start();
                        }
                    }
                });
                if (!isActivityGone()) {
                    animatorSet33.start();
                }
                break;
        }
    }

    /**
     * Target of finishTask; the field is cleared first so later scheduling sees no pending task.
     */
    private void finishIfIdle() {
        finishTask = null;
        if (!isActivityGone()) {
            finish();
        }
    }

    /**
     * Adds the statistics fragment once, passing the HUD preference as its argument; a failed
     * fragment transaction is only logged.
     */
    private void showHudFragment() {
        if (VoIPService.getSharedInstance() == null || isActivityGone()) {
            return;
        }
        final boolean toggleDebugHud = VoIPService.getSharedInstance().sharedPrefGetBoolean(R.string.pref_displayhud_key,
                "org.appspot.org.appspot.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default, false);
        Bundle args = new Bundle();
        args.putBoolean("org.appspot.apprtc.DISPLAY_HUD", toggleDebugHud);
        try {
            statsFragment.setArguments(args);
            if (!statsFragment.isAdded()) {
                final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.hud_fragment_container, statsFragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            FileLog.error("pt-voip-ui:e.getMessage() is " + e.getMessage());
        }
    }

    /**
     * Runs 10 s after the last control interaction, hides the controls and small-window button,
     * and goes fullscreen unless in multi-window mode.
     */
    private void hideControlsTimer() {
        hideControlsTask = null;
        if (videoController != null) {
            videoController.setVisibility(View.GONE);
        }
        if (smallWindowButton != null && callType == 2) {
            smallWindowButton.setVisibility(View.GONE);
        }
        if (!isActivityGone() && !keepSystemBars) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Posted from onRemoteVideoReady; checks the call type again because the call may have
     * switched to audio in the meantime.
     */
    private void showRemoteSurface() {
        if (callType == CALL_TYPE_VIDEO && remoteRenderer != null) {
            remoteRenderer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Broadcasts voipActivityResumed on this account, posted from onResume after 300 ms.
     */
    private void notifyVideoVisible() {
        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.voipActivityResumed);
    }

    /**
     * Applies one state to the views. Layout visibility follows the current call type on every
     * update; state 3 sets up audio, the timer and the in-call layout, and state 11 shows the end
     * reason and schedules finishing.
     */
    private void onStateChangedOrUpdate(int state) {
        smallWindowButton.setVisibility(View.VISIBLE);
        if (callType == CALL_TYPE_VIDEO) {
            audioLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }

        if (state == 3) {
            updateAudioRoute();
            FileLog.debug(LOG_TAG + ":selectedAudioDevice = " + audioDevice);
            callWasConnected = true;
            if (!skipAnimation) {
                AndroidUtilities.showToast(LocaleController.getString("VoIPConnected", R.string.VoIPConnected));
            }
            startCallTimer();
            // A video call turns the speakerphone on whenever the speaker is the selected device;
            // an audio call does so only if the speaker button is selected too.
            if (callType == CALL_TYPE_VIDEO) {
                if (audioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                    setSpeakerphone(true);
                }
                AndroidUtilities.runOnUIThread(() -> animateLayout(1));
            } else {
                if (audioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE && speakerButton.isSelected()) {
                    setSpeakerphone(true);
                }
                incomingAudioLayout.setVisibility(View.GONE);
                outgoingAudioLayout.setVisibility(View.VISIBLE);
            }

            // Either mute button being selected mutes the microphone, so a mute set before the
            // call connected carries over.
            if (audioMuteButton.isSelected() || muteButton.isSelected()) {
                setAudioSilent(true);
            } else {
                setAudioSilent(false);
            }
        } else if (state == 11) {
            // The reason toast appears only when this side did not end the call and the service
            // did not mark it as ended without notice; a hang-up reason is worded by whether this
            // user hung up.
            if (!callEndedLocally) {
                if (VoIPService.getSharedInstance() == null || !VoIPService.getSharedInstance().isEndedWithoutNotice()) {
                    if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getCurrentCall() != null) {
                        if (VoIPService.getSharedInstance().getCurrentCall().reason
                                instanceof TLRPC.TL_phoneCallDiscardReasonMissed) {
                            // Call direction 1 selects the other wording of the no-answer toast.
                            if (VoIPService.getSharedInstance().getCallDirection() == 1) {
                                AndroidUtilities.showToast(LocaleController.getString("VoIPNoAnswered", R.string.VoIPNoAnswered));
                            } else {
                                AndroidUtilities.showToast(LocaleController.getString("VoIPNoAnswer", R.string.VoIPNoAnswer));
                            }
                        } else if (VoIPService.getSharedInstance().getCurrentCall().reason
                                instanceof TLRPC.TL_phoneCallDiscardReasonCancelledByOther) {
                            AndroidUtilities.showToast(LocaleController.getString("VoIPCallCancelledByOther", R.string.VoIPCallCancelledByOther));
                        } else if (VoIPService.getSharedInstance().getCurrentCall().reason
                                instanceof TLRPC.TL_phoneCallDiscardReasonDeclinedByOther) {
                            AndroidUtilities.showToast(LocaleController.getString("VoIPCallRequestDeclined", R.string.VoIPCallRequestDeclinedByOther));
                        } else if (VoIPService.getSharedInstance().getCurrentCall().reason
                                instanceof TLRPC.TL_phoneCallDiscardReasonNetworkError) {
                            AndroidUtilities.showToast(LocaleController.getString("VoIPEndByNetworkErr", R.string.VoIPEndByNetworkErr));
                        } else if (VoIPService.getSharedInstance().getCurrentCall().reason
                                instanceof TLRPC.TL_phoneCallDiscardReasonHangup) {
                            if (VoIPService.getSharedInstance().isHungUpByMe()) {
                                AndroidUtilities.showToast(LocaleController.getString("VoIPCallEnded", R.string.VoIPCallEnded));
                            } else {
                                AndroidUtilities.showToast(LocaleController.getString("VoIPCallEndedByOther", R.string.VoIPCallEndedByOther));
                            }
                        }
                    }
                }
            }
            if (VoIPService.getSharedInstance() != null) {
                VoIPService.getSharedInstance().setCallOngoing(false);
            }
            scheduleFinishIfNoAnswer();
        }
    }

    /**
     * Finishes the screen 2000 ms later; an earlier pending task is cancelled first, so only one
     * finish is pending and each call pushes it back.
     */
    private void scheduleFinishIfNoAnswer() {
        if (finishTask != null) {
            AndroidUtilities.cancelRunOnUIThread(finishTask);
            finishTask = null;
        }
        AndroidUtilities.runOnUIThread(finishTask = () -> finishIfIdle(), 2000);
    }

    /**
     * Audio calls ignore the notice. The first notice in a video call turns the screen into an
     * audio call through showCallControls and shows the toast 500 ms later, so later notices
     * return early.
     */
    private void scheduleVoiceSwitchToast(String mid) {
        if (callType == CALL_TYPE_AUDIO) {
            return;
        }
        showCallControls();
        AndroidUtilities.runOnUIThread(() -> showVoiceSwitchToast(mid), 500);
    }

    /**
     * Compares the mid with the own user id to tell whose switch it was.
     */
    private void showVoiceSwitchToast(String mid) {
        if (String.valueOf(UserConfig.getInstance(accountId).getClientUserId()).equals(mid)) {
            AndroidUtilities.showToast(LocaleController.getString("VoIPSwitchedToVoice", R.string.VoIPSwitchedToVoice));
        } else {
            AndroidUtilities.showToast(LocaleController.getString("VoIPOtherUserSwitchedToVoice", R.string.VoIPOtherUserSwitchedToVoice));
        }
    }

    // Level 1 maps to icon 5 and level 4 to icon 2; anything else uses icon 1.
    private int signalIconFor(int signalLevel) {
        int resource = R.drawable.icon_call_signal_1;
        switch (signalLevel) {
            case 1:
                resource = R.drawable.icon_call_signal_5;
                break;
            case 2:
                resource = R.drawable.icon_call_signal_4;
                break;
            case 3:
                resource = R.drawable.icon_call_signal_3;
                break;
            case 4:
                resource = R.drawable.icon_call_signal_2;
                break;
            default:
                break;
        }
        return resource;
    }

    /**
     * Marks the end as local so no end-reason toast follows, shows the ended or cancelled toast,
     * asks the service to hang up and finishes after 2 s.
     */
    private void endCallLocally() {
        callEndedLocally = true;
        showCallEndedToast();
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().hangUp();
        }
        scheduleFinishIfNoAnswer();
    }

    /**
     * Chooses the wording by whether state 3 was ever reached in this instance.
     */
    private void showCallEndedToast() {
        if (callWasConnected) {
            AndroidUtilities.showToast(LocaleController.getString("VoIPCallEnded", R.string.VoIPCallEnded));
        } else {
            AndroidUtilities.showToast(LocaleController.getString("VoIPCallCancelled", R.string.VoIPCallCancelled));
        }
    }

    /**
     * Wraps the inflated layout in a transparent FrameLayout with clipChildren off, so children
     * may draw outside their bounds.
     */
    private View createContentView() {
        FrameLayout contentView = new FrameLayout(this);
        contentView.setBackgroundColor(0);
        final LayoutInflater inflater = getLayoutInflater();
        final View inflate = inflater.inflate(R.layout.layout_video_chat, null);
        contentView.addView(inflate);
        contentView.setClipChildren(false);
        return contentView;
    }

    /**
     * Finds every view, attaches click handlers and seeds button states from the service, such as
     * mute from whether audio is enabled and speaker from whether speakerphone is on. With no peer
     * user it returns before the avatars, panel visibility, participants view and background are
     * set, so participantsView can stay null.
     */
    private void bindViews(View content) {

        smallWindowButton = content.findViewById(R.id.ivSmallWindow);
        smallWindowButton.setOnClickListener(this);

        audioLayout = content.findViewById(R.id.rlAudio);
        backgroundAvatar = content.findViewById(R.id.avatarBg);
        audioAvatar = content.findViewById(R.id.ivAudioAvatar);
        audioNameText = content.findViewById(R.id.tvAudioCalledName);
        audioStatusText = content.findViewById(R.id.tvAudioStatusAndDuration);

        outgoingAudioLayout = content.findViewById(R.id.rlOutgoingAudioBottom);
        audioHangUpButton = content.findViewById(R.id.ivAudioHangUp);
        audioHangUpButton.setOnClickListener(this);
        audioMuteButton = content.findViewById(R.id.ivAudioMute);
        audioMuteButton.setOnClickListener(this);
        // The audio mute button starts selected when the service reports audio disabled; the video
        // mute button below does the same for any call type.
        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null &&
                callType == CALL_TYPE_AUDIO) {
            audioMuteButton.setSelected(!VoIPService.getSharedInstance().getPeerConnectionClient().isAudioEnabled());
        }
        speakerButton = content.findViewById(R.id.ivAudioSpeakerSwitch);
        speakerButton.setOnClickListener(this);
        if (VoIPService.getSharedInstance() != null &&
                callType == CALL_TYPE_AUDIO) {
            speakerButton.setSelected(VoIPService.getSharedInstance().isSpeakerphoneOn());
        }

        incomingAudioLayout = content.findViewById(R.id.rlIncomingAudioBottom);
        audioDeclineButton = content.findViewById(R.id.ivAudioDecline);
        audioDeclineButton.setOnClickListener(this);
        audioAcceptButton = content.findViewById(R.id.ivAudioAccept);
        audioAcceptButton.setOnClickListener(this);

        replyAudioButton = content.findViewById(R.id.inComingAudioReply);
        replyVideoButton = content.findViewById(R.id.inComingVideoReply);

        TextView audioReplyText = content.findViewById(R.id.inComingAudioReplyText);
        audioReplyText.setText(LocaleController.getString("Information", R.string.Information));
        TextView videoReplyText = content.findViewById(R.id.inComingVedioReplyText);
        videoReplyText.setText(LocaleController.getString("Information", R.string.Information));

        // With Bluetooth or a headset connected, the speaker button starts disabled.
        if (VoIPService.getSharedInstance() != null && (VoIPService.getSharedInstance().isBluetoothConnected() || VoIPService.getSharedInstance().isHeadsetPlugged())) {
            updateAudioRoute();
        }

        replyAudioButton.setOnClickListener(this);
        replyVideoButton.setOnClickListener(this);


        videoLayout = content.findViewById(R.id.rlVideo);
        outgoingLayout = content.findViewById(R.id.rlOutgoing);
        outgoingTopView = content.findViewById(R.id.rlOutgoingTop);
        calledAvatar = content.findViewById(R.id.ivCalledAvatar);
        calledNameText = content.findViewById(R.id.tvCalledName);
        statusText = content.findViewById(R.id.tvStatus);
        statusText.setText(LocaleController.getString("VoIPWaitingForResponse", R.string.VoIPWaitingForResponse));
        outgoingHangUpButton = content.findViewById(R.id.ivOutgoingHangUp);
        outgoingHangUpButton.setOnClickListener(this);

        incomingLayout = content.findViewById(R.id.rlInComing);
        coverIncoming = content.findViewById(R.id.coverIncoming);

        callAvatar = content.findViewById(R.id.ivCallAvatar);
        callNameText = content.findViewById(R.id.tvCallName);
        incomingStatusText = content.findViewById(R.id.tvIncomingStatus);
        incomingStatusText.setText(LocaleController.getString("VoIPInviteVideoCall"
                , R.string.VoIPInviteVideoCall));
        declineButton = content.findViewById(R.id.ivDecline);
        declineButton.setOnClickListener(this);
        acceptButton = content.findViewById(R.id.ivAccept);
        acceptButton.setOnClickListener(this);

        chattingLayout = content.findViewById(R.id.rlChatting);
        remoteRenderer = content.findViewById(org.welnovel.messenger.web.R.id.gl_surface);
        localSurfaceLayout = content.findViewById(org.welnovel.messenger.web.R.id.rlGlSurfaceLocal);
        localRenderer = content.findViewById(org.welnovel.messenger.web.R.id.gl_surface_local);

        videoController = content.findViewById(R.id.llVideoController);
        durationText = content.findViewById(R.id.tvDuration);
        closeCameraLayout = content.findViewById(R.id.llCloseCamera);
        cameraOffText = content.findViewById(R.id.tvCloseCamera);
        cameraOffText.setText(LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
        closeCameraIcon = content.findViewById(org.welnovel.messenger.web.R.id.ivCloseCamera);
        // A restored instance restores the camera-off label text and visibility from the restored
        // flags.
        if (wasRestored) {
            if (feedsSwapped) {
                cameraOffText.setText(LocaleController.getString("VoIPYourCameraOff", R.string.VoIPYourCameraOff));
            } else {
                cameraOffText.setText(LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
            }
            updateCameraOffLabel();
        }

        muteButton = content.findViewById(R.id.ivMute);
        muteButton.setOnClickListener(this);
        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
            muteButton.setSelected(!VoIPService.getSharedInstance().getPeerConnectionClient().isAudioEnabled());
        }

        openCameraButton = content.findViewById(R.id.ivOpenCamera);
        openCameraButton.setOnClickListener(this);
        openCameraButton.setSelected(cameraOpened);
        switchCameraButton = content.findViewById(R.id.ivSwitchCamera);
        switchCameraButton.setOnClickListener(this);
        changeToVoiceButton = content.findViewById(R.id.ivChangeToVoice);
        changeToVoiceButton.setOnClickListener(this);

        hangUpButton = content.findViewById(R.id.ivHangUp);
        hangUpButton.setOnClickListener(this);

        TLRPC.User user = peerUser;
        if (user == null) {
            return;
        }

        final TLRPC.FileLocation photoPath = (user.photo != null) ? user.photo.photo_small : null;
        final AvatarDrawable avatarDrawable = new AvatarDrawable(peerUser, true);
        // Video calls show the video layout, the remote surface again when restored in state 3,
        // and the peer on the outgoing or incoming panel; audio calls show the audio layout.
        if (callType == CALL_TYPE_VIDEO) {
            videoLayout.setVisibility(View.VISIBLE);
            if (wasRestored && callState == 3) {
                remoteRenderer.setVisibility(View.VISIBLE);
            }
            if (VoIPService.getSharedInstance().isOutgoing()) {
                calledAvatar.setRoundRadius(AndroidUtilities.dp(45));
                calledAvatar.setImageWithThumb(photoPath, "90_90", avatarDrawable);
                calledNameText.setText(UserObjectUtils.getFullName(peerUser));
            } else {
                callAvatar.setRoundRadius(AndroidUtilities.dp(45));
                callAvatar.setImageWithThumb(photoPath, "90_90", avatarDrawable);
                callNameText.setText(UserObjectUtils.getFullName(peerUser));
                coverIncoming.setVisibility(View.VISIBLE);
            }
        } else {
            audioLayout.setVisibility(View.VISIBLE);
        }
        if (VoIPService.getSharedInstance().isOutgoing()) {
            smallWindowButton.setVisibility(View.VISIBLE);

            if (callType == CALL_TYPE_VIDEO) {
                outgoingLayout.setVisibility(View.VISIBLE);
            } else {
                outgoingAudioLayout.setVisibility(View.VISIBLE);
            }
            audioStatusText.setText(LocaleController.getString("VoIPWaitingForResponse"
                    , R.string.VoIPWaitingForResponse));

        } else {
            if (callType == CALL_TYPE_VIDEO) {
                incomingLayout.setVisibility(View.VISIBLE);
            } else {
                incomingAudioLayout.setVisibility(View.VISIBLE);
            }
            audioStatusText.setText(LocaleController.getString("VoIPInviteVoiceCall"
                    , R.string.VoIPInviteVoiceCall));
        }
        audioAvatar.setRoundRadius(AndroidUtilities.dp(45));
        audioAvatar.setImageWithThumb(photoPath, "90_90", avatarDrawable);
        audioNameText.setText(UserObjectUtils.getFullName(peerUser));
        participantsView = new VoiceChatAvatarsView(this, true);
        participantsView.setCentered(true);
        participantsView.setUsersCount(2);
        participantsView.setSize(AndroidUtilities.dp(36));
        participantsView.setAvatarSize(AndroidUtilities.dp(32));
        ViewGroup statusParent = (ViewGroup) audioStatusText.getParent();
        statusParent.addView(participantsView, statusParent.indexOfChild(audioStatusText) + 1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));
        // Seeds the participants view with the own user, and with the peer when the call is
        // already in state 3.
        participantsView.onNotification(NotificationCenter.callStarted, accountId, UserConfig.getInstance(accountId).getCurrentUser());
        if (callState == 3) {
            participantsView.onNotification(NotificationCenter.callStateChanged, accountId, peerUser);
        }

        // The background is the own large avatar, blurred by applyBlurredBackground once loaded,
        // or a solid colour derived from the own id when there is no photo.
        if (UserConfig.getInstance(accountId).getCurrentUser() != null) {
            if (UserConfig.getInstance(accountId).getCurrentUser().photo != null
                    && UserConfig.getInstance(accountId).getCurrentUser().photo.photo_big != null) {
                backgroundAvatar.getImageReceiver().setDelegate((receiver, isThumb, isSync) -> applyBlurredBackground(receiver, isThumb, isSync));
                backgroundAvatar.setImageWithThumb(UserConfig.getInstance(accountId).getCurrentUser().photo.photo_big
                        , null, new ColorDrawable(Color.BLACK));
            } else {
                backgroundAvatar.setImageDrawable2(new ColorDrawable(AvatarDrawable.getColorForId(UserConfig.getInstance(accountId).getClientUserId())));
            }
        }
    }

    /**
     * @return signal level in [1,5]
     */
    private int getWifiSignalLevel() {
        // Without a BSSID the level stays 0 and the method returns 1; otherwise
        // calculateSignalLevel with 5 levels returns 0 to 4, which becomes 1 to 5.
        int level = 0;
        Context context = getApplicationContext();
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();//获取当前连接信息
        if (wifiInfo.getBSSID() != null) {
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }
        return level + 1;
    }

    private void listenSignalStrength() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The listener is kept in signalListener so onDestroy can unregister it; only
        // signal-strength changes are requested.
        tm.listen(signalListener = new PhoneStateListener() {

            //得到信号强度
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // The dBm value is the tenth space-separated token of the string form; if there is
                // no such token or it is not a number, -80 is used.
                String signalInfo = signalStrength.toString();
                FileLog.debug("pt-voip-ui:signalinfo=" + signalInfo);
                String[] params = signalInfo.split(" ");
                int dbm;
                try {
                    dbm = Integer.parseInt(params[9]);
                } catch (Exception e) {
                    dbm = -80;
                }

                int asu = signalStrength.getGsmSignalStrength();

                // Converts GSM ASU to dBm as 2 × ASU − 113; ASU 20 gives −73.
                int lte = asu * 2 - 113;
                // Without phone-state permission, the permissions are requested again and the
                // level is left unchanged for this callback.
                if (ContextCompat.checkSelfPermission(VoIPActivity.this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestCallPermissions();
                    return;
                }
                if (tm.getNetworkType() == 13) {
                    networkKind = 1;
                    if (dbm > -85) {
                        signalLevel = 5;
                    } else if (dbm > -90) {
                        signalLevel = 4;
                    } else if (dbm > -95) {
                        signalLevel = 3;
                    } else if (dbm > -100) {
                        signalLevel = 2;
                    } else {
                        signalLevel = 1;
                    }
                    if (BuildInfo.ENABLE_CRASH_REPORTS) {
                        FileLog.debug(LOG_TAG + ":network\uff1aLTE strength\uff1a" + dbm + "======Detail:" + signalInfo);
                    }
                } else if (tm.getNetworkType() == 8 ||
                        tm.getNetworkType() == 10 ||
                        tm.getNetworkType() == 9 ||
                        tm.getNetworkType() == 3)
                //NETWORK_TYPE_HSDPA|NETWORK_TYPE_HSPA|NETWORK_TYPE_HSUPA|NETWORK_TYPE_UMTS
                {
                    networkKind = 2;
                    String strengthText = "network 2";
                    if (lte > -75) {
                        signalLevel = 5;
                        strengthText = "network 5";
                    } else if (lte > -85) {
                        signalLevel = 4;
                        strengthText = "network 4";
                    } else if (lte > -95) {
                        signalLevel = 3;
                        strengthText = "network 3";
                    } else if (lte > -100) {
                        signalLevel = 2;
                    } else {
                        signalLevel = 1;
                        strengthText = "network 1";
                    }
                    if (BuildInfo.ENABLE_CRASH_REPORTS) {
                        FileLog.debug(LOG_TAG + ":network\uff1aWCDMA signal\uff1a" + lte + "========strength\uff1a" + strengthText + "======Detail:" + signalInfo);
                    }
                } else {
                    networkKind = 3;
                    String strengthText = "network 2";
                    // getGsmSignalStrength gives 0 to 31, or 99 when unknown; 99 and any negative
                    // value fall to level 1.
                    if (asu >= 0 && asu < 99) {//signal is normal
                        if (asu >= 16) {
                            signalLevel = 5;
                            strengthText = "network 5";
                        } else if (asu >= 8) {
                            signalLevel = 4;
                            strengthText = "network 4";
                        } else if (asu >= 4) {
                            signalLevel = 3;
                            strengthText = "network 3";
                        } else {
                            signalLevel = 2;
                        }
                    } else {
                        signalLevel = 1;
                        strengthText = "network error";
                    }
                    if (BuildInfo.ENABLE_CRASH_REPORTS) {
                        FileLog.debug(LOG_TAG + ":network \uff1aGSM signal\uff1a" + lte + "========strength\uff1a" + strengthText + "======Detail:" + signalInfo);
                    }
                }
                // signalLevel is set from the platform level plus one, so the 0 to 4 from getLevel
                // becomes 1 to 5.
                signalLevel = signalStrength.getLevel() + 1;
                updateSignalIcon();
                super.onSignalStrengthsChanged(signalStrength);
            }

            @Override
            public void onCellLocationChanged(CellLocation location) {
                super.onCellLocationChanged(location);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Chooses the Wi-Fi or cellular level the same way as the call timer and sets the matching
     * icon on all three status texts.
     */
    private void updateSignalIcon() {
        if (ConnectionsManager.isConnectedToWiFi()) {
            signalIconRes = signalIconFor(getWifiSignalLevel());
        } else {
            signalIconRes = signalIconFor(signalLevel);
        }
        if (audioStatusText != null) {
            audioStatusText.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
        }
        if (incomingStatusText != null) {
            incomingStatusText.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
        }
        if (statusText != null) {
            statusText.setCompoundDrawablesWithIntrinsicBounds(signalIconRes, 0, 0, 0);
        }
    }

    /**
     * Initialises both renderers on the service's shared EGL context when there is one, and draws
     * the local surface above the remote one with setZOrderMediaOverlay. Taps on the large surface
     * toggle the controls; taps on the small one swap the feeds.
     */
    private void setupRenderers() {
        if (VoIPService.getSharedInstance() != null) {
            EglBase sharedEglBase = VoIPService.getSharedInstance().getRootEglBase();
            if (sharedEglBase != null) {
                remoteRenderer.init(sharedEglBase.getEglBaseContext(), null);
                remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                remoteRenderer.setEnableHardwareScaler(false /* enabled */);
                localRenderer.init(sharedEglBase.getEglBaseContext(), null);
                localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                localRenderer.setZOrderMediaOverlay(true);
                localRenderer.setEnableHardwareScaler(false);
            }
            // Each instance has its own proxy, so a restored instance adds its own too: the
            // previous instance's proxy lost its target in that instance's onDestroy.
            VoIPService.getSharedInstance().getRemoteSinks().add(frameProxy);
        }
        remoteRenderer.setOnClickListener(view -> onVideoAreaClick(view));

        localSurfaceLayout.setOnClickListener(view -> onLocalSwapClick(view));

        // 第一次进入音视频view
        if (!wasRestored && callState != 3) {
            swapVideoFeeds(true);
        }
    }

    //显示小窗
    private void showSmallWindowButton() {
        if (smallWindowButton != null) {
            smallWindowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped silently when the service is gone; the speaker button keeps its selected state.
     */
    private void setSpeakerphone(boolean speakerphoneOn) {
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().setSpeakerphoneOn(speakerphoneOn);
        }
    }

    /**
     * Skipped silently when the service is gone; the mute buttons keep their selected state.
     */
    private void setAudioSilent(boolean audioSilent) {
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().setMicMute(audioSilent);
        }
    }

    /**
     * With isReversed the local camera goes to the large renderer and remote frames to the small
     * one; without it the reverse. Only the renderer showing the local feed mirrors, and only with
     * the front camera: reversed with the front camera mirrors the large one, unreversed the small
     * one, and the back camera mirrors neither.
     */
    private void swapVideoFeeds(boolean isReversed) {
        if (VoIPService.getSharedInstance() == null) {
            return;
        }
        VoIPService.getSharedInstance().setFeedsSwapped(isReversed);

        feedsSwapped = isReversed;
        VoIPService.getSharedInstance().getLocalProxySink().setTarget(isReversed ? remoteRenderer : localRenderer);
        frameProxy.setTarget(isReversed ? localRenderer : remoteRenderer);

        if (remoteRenderer != null) {
            remoteRenderer.setMirror(isReversed && frontCamera);
        }
        if (localRenderer != null) {
            localRenderer.setMirror(!isReversed && frontCamera);
        }
    }

    /**
     * Disables the button during a switch. A 2000 ms fallback re-enables it in case no callback
     * arrives; the done or error callback replaces that task with a 1500 ms reset.
     */
    private void switchCamera() {
        showControlsDelayed(true);
        switchCameraButton.setEnabled(false);
        if (switchCameraTask != null) {
            AndroidUtilities.cancelRunOnUIThread(switchCameraTask);
        }
        AndroidUtilities.runOnUIThread(switchCameraTask = () -> clearSwitchCameraState(), 2000);

        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
            VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(true);
            VoIPService.getSharedInstance().getPeerConnectionClient().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    AndroidUtilities.runOnUIThread(() -> applyCameraSwitch(isFrontCamera));

                    if (switchCameraTask != null) {
                        AndroidUtilities.cancelRunOnUIThread(switchCameraTask);
                    }
                    AndroidUtilities.runOnUIThread(switchCameraTask = () -> resetSwitchTask(), 1500);
                }

                @Override
                public void onCameraSwitchError(String errorDesc) {
                    if (BuildInfo.DEBUG_MODE) {
                        FileLog.debug(LOG_TAG + ":onCameraSwitchError");
                    }
                    if (switchCameraTask != null) {
                        AndroidUtilities.cancelRunOnUIThread(switchCameraTask);
                    }
                    AndroidUtilities.runOnUIThread(switchCameraTask = () -> resetSwitchTaskOnError(), 1500);
                }

                private void applyCameraSwitch(boolean isFrontCamera) {
                    if (BuildInfo.DEBUG_MODE) {
                        FileLog.debug(LOG_TAG + ":onCameraSwitchDone");
                    }
                    // A new facing updates the service, rebuilds the mirroring and tells the
                    // overlay. If the reported facing equals the current one, switchCamera is
                    // called again.
                    if (frontCamera != isFrontCamera) {
                        frontCamera = isFrontCamera;
                        if (VoIPService.getSharedInstance() != null) {
                            VoIPService.getSharedInstance().setFrontCamera(frontCamera);
                        }
                        swapVideoFeeds(feedsSwapped);
                        VoipOverlayManager.getInstance().setSwappedFeeds(feedsSwapped, frontCamera);
                    } else {
                        switchCamera();
                    }
                }

                private void resetSwitchTask() {
                    switchCameraTask = null;
                    if (switchCameraButton != null) {
                        switchCameraButton.setEnabled(true);
                    }
                    if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                        VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(false);
                    }
                }

                private void resetSwitchTaskOnError() {
                    switchCameraTask = null;
                    if (switchCameraButton != null) {
                        switchCameraButton.setEnabled(true);
                    }
                    if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                        VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(false);
                    }
                }

            });
        }
    }

    /**
     * The large label shows the off state of the side shown large and the small icon that of the
     * side shown small, so which flag drives which view depends on feedsSwapped.
     */
    private void updateCameraOffLabel() {
        if (feedsSwapped) {
            closeCameraIcon.setVisibility(remoteVideoOff ? View.VISIBLE : View.INVISIBLE);
            closeCameraLayout.setVisibility(localVideoOff ? View.VISIBLE : View.GONE);
        } else {
            closeCameraIcon.setVisibility(localVideoOff ? View.VISIBLE : View.INVISIBLE);
            closeCameraLayout.setVisibility(remoteVideoOff ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only in state 3: visible controls are hidden at once; hidden ones are shown and the
     * auto-hide timer restarted. The stats HUD is toggled on every accepted tap.
     */
    private void onVideoAreaClick(View view) {
        if (callState != 3) {
            return;
        }
        if (videoController.getVisibility() == View.VISIBLE) {
            showControlsDelayed(false);
        } else {
            hideCallControls();
            showControlsDelayed(true);
        }
        toggleHud();
    }

    /**
     * Only in state 3: swaps the feeds, tells the overlay, and relabels the large camera-off text
     * as own or peer before reapplying the same visibility rules as updateCameraOffLabel.
     */
    private void onLocalSwapClick(View view) {
        if (callState != 3) {
            return;
        }
        swapVideoFeeds(!feedsSwapped);
        VoipOverlayManager.getInstance().setSwappedFeeds(feedsSwapped, frontCamera);

        if (feedsSwapped) {
            cameraOffText.setText(LocaleController.getString("VoIPYourCameraOff", R.string.VoIPYourCameraOff));
        } else {
            cameraOffText.setText(LocaleController.getString("VoIPOtherCameraOff", R.string.VoIPOtherCameraOff));
        }
        if (feedsSwapped) {
            closeCameraIcon.setVisibility(remoteVideoOff ? View.VISIBLE : View.INVISIBLE);
            closeCameraLayout.setVisibility(localVideoOff ? View.VISIBLE : View.GONE);
        } else {
            closeCameraIcon.setVisibility(localVideoOff ? View.VISIBLE : View.INVISIBLE);
            closeCameraLayout.setVisibility(remoteVideoOff ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the screen into an audio call by setting callType and stopping auto-hide. In state 3
     * it unmutes, turns the speaker off and runs the animated transition; before that it stops
     * local video and swaps layouts at once. The small-window button is shown now and again 8 s
     * later.
     */
    private void showCallControls() {
        callType = CALL_TYPE_AUDIO;
        if (hideControlsTask != null) {
            AndroidUtilities.cancelRunOnUIThread(hideControlsTask);
            hideControlsTask = null;
        }
        smallWindowButton.setVisibility(View.VISIBLE);
        AndroidUtilities.runOnUIThread(() -> showSmallWindowButton(), 8000);
        if (callState == 3) {
            setAudioSilent(false);
            setSpeakerphone(false);
            animateLayout(2);
            VoipOverlayManager.getInstance().resumeOverlay();
        } else {
            if (VoIPService.getSharedInstance() != null
                    && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
                VoIPService.getSharedInstance().getPeerConnectionClient().setLocalVideoTrackEnabled(false);
                VoIPService.getSharedInstance().getPeerConnectionClient().stopVideoSource();
            }
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
            if (audioLayout != null) {
                audioLayout.setVisibility(View.VISIBLE);
            }
            if (remoteRenderer != null) {
                remoteRenderer.setVisibility(View.INVISIBLE);
            }
            if (localRenderer != null) {
                localRenderer.setVisibility(View.INVISIBLE);
            }
            if (incomingAudioLayout != null) {
                incomingAudioLayout.setVisibility(View.GONE);
            }
            if (outgoingAudioLayout != null) {
                outgoingAudioLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the busy state from VoipSettings.
     */
    private boolean isOtherAppBusy() {
        return VoipSettings.getInstance().isOtherAppBusy();
    }

    /**
     * Runs the in-call transition of animateLayout type 1.
     */
    private void showAudioUi() {
        animateLayout(1);
    }

    /**
     * Bluetooth and wired headsets disable and dim the speaker button; any other device, or none,
     * enables it.
     */
    private void updateAudioRoute() {
        if (VoIPService.getSharedInstance() != null) {
            audioDevice = VoIPService.getSharedInstance().getSelectedAudioDevice();
        }
        if (audioDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH
                || audioDevice == AppRTCAudioManager.AudioDevice.WIRED_HEADSET) {
            setSpeakerButtonEnabled(false);
        } else {
            setSpeakerButtonEnabled(true);
        }
    }

    /**
     * The disabled button is drawn at 45 percent opacity.
     */
    private void setSpeakerButtonEnabled(boolean enabled) {
        if (speakerButton != null) {
            if (enabled) {
                speakerButton.setEnabled(true);
                speakerButton.setAlpha(1.0f);
            } else {
                speakerButton.setEnabled(false);
                speakerButton.setAlpha(0.45f);
            }
        }
    }

    /**
     * A restored instance keeps its earlier swap; a fresh one starts unswapped with the remote
     * feed large. The overlay is updated and the auto-hide timer starts.
     */
    private void refreshLocalMirror() {
        if (wasRestored) {
            swapVideoFeeds(feedsSwapped);
        } else {
            swapVideoFeeds(false);
        }
        VoipOverlayManager.getInstance().setSwappedFeeds(feedsSwapped, frontCamera);
        showControlsDelayed(true);
    }

    /**
     * Adds a centre-in-parent rule to the audio decline button's layout parameters, after the
     * accept button has been hidden.
     */
    private void centerAudioAvatar() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audioDeclineButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Performs the same steps as endCallLocally.
     */
    private void endCallByUser() {
        callEndedLocally = true;
        showCallEndedToast();
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().hangUp();
        }
        scheduleFinishIfNoAnswer();
    }

    private void requestExit() {
        exitToBackground(true, true);
    }

    /**
     * isCheck decides whether overlay permission is checked first; the overlay animation is always
     * requested.
     */
    private void exitAfterCheck(boolean isCheck) {
        exitToBackground(isCheck, true);
    }

    /**
     * Moves the call out of the way. With isCheck and no overlay permission nothing happens except
     * the permission dialog. With isUpdate, an overlay and permission, the controls hide, the
     * window animates out and only then moves to the back; otherwise the task moves to the back at
     * once.
     */
    private void exitToBackground(boolean isCheck, boolean isUpdate) {
        if (isCheck && !checkOverlayPermission()) {
            return;
        }

        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().onActivityMovedToBack();
        }

        if (isUpdate && VoipOverlayManager.getInstance().getOverlay() != null && AndroidUtilities.canDrawOverlays(this)) {
            // The overlay update runs at once for a video call before state 3, and after 275 ms in
            // every other case.
            AndroidUtilities.runOnUIThread(() -> prepareHideControls(),
                    callState != 3 && callType != CALL_TYPE_AUDIO ? 0 : 275);

            setControlsVisible(false, false);
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    VoipOverlayManager.getInstance().animateViewOut(getWindow().getDecorView(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            moveTaskToBack(true);

                            if (VoipOverlayManager.getInstance().getOverlay() != null) {
                                VoipOverlayManager.getInstance().getOverlay().setClickable(true);
                            }
                        }
                    });
                }
            });
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Shows the overlay with the current camera states and makes it unclickable until the exit
     * animation ends.
     */
    private void prepareHideControls() {
        updateCallControls(true);
        if (VoipOverlayManager.getInstance().getOverlay() != null) {
            VoipOverlayManager.getInstance().getOverlay().setClickable(false);
        }
    }

    /**
     * Returns whether overlays are allowed; when they are not, it also shows a non-cancelable
     * dialog whose confirm opens settings and whose cancel moves to the back without the overlay.
     */
    private boolean checkOverlayPermission() {
        boolean hasPermission;

        hasPermission = AndroidUtilities.canDrawOverlays(this);
        if (!hasPermission) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
            builder.setPositiveButton(ActionBarTextHelper.buildActionBarText("PermissionDrawAboveOtherApps1", R.string.PermissionDrawAboveOtherApps1, builder, "AuthorizedAccess", R.string.AuthorizedAccess, "PermissionOpenSettings", R.string.PermissionOpenSettings),
                    (DialogInterface.OnClickListener) (dialogInterface, i) -> onOverlayConfirm(dialogInterface, i));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel),
                    (DialogInterface.OnClickListener) (dialogInterface, i) -> onOverlayCancel(dialogInterface, i));
            permissionDialog = builder.create();
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
        return hasPermission;
    }

    /**
     * Passing false skips the permission check; the overlay step is then skipped too, because
     * canDrawOverlays is still false, and the task simply moves to the back.
     */
    private void onOverlayCancel(DialogInterface dialogInterface, int i) {
        exitAfterCheck(false);
    }

    /**
     * Opens the overlay-permission settings for this package. On MIUI and EMUI a failure to open
     * it falls back to the app details screen; elsewhere the failure is only logged.
     */
    private void onOverlayConfirm(DialogInterface dialogInterface, int i) {
        if (!AndroidUtilities.isMiui() && !AndroidUtilities.isEmui()) {
            try {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
            } catch (Exception e) {
                FileLog.debug(LOG_TAG + ":e.getMessage()=" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
            } catch (Exception e) {
                FileLog.debug(LOG_TAG + ":e.getMessage()=" + e.getMessage());
                // 应用信息界面
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
                } catch (Exception e1) {
                    FileLog.debug(LOG_TAG + ":e1.getMessage()=" + e1.getMessage());
                }
            }
        }
    }

    /**
     * Requests microphone, the camera for video calls, and phone state under code 101 when a
     * needed one is missing, or sets permissionsGranted. On Android 11 and later it separately
     * requests phone state and, on 12 and later, Bluetooth connect, using code 102 when phone
     * state is among them and 103 otherwise.
     */
    private void requestCallPermissions() {
        if (callType == CALL_TYPE_VIDEO) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE}, 101);
            } else {
                permissionsGranted = true;
            }
        } else {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 101);
            } else {
                permissionsGranted = true;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ArrayList<String> requestPermissions = new ArrayList<>();
            int requestCode = 103;
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
                requestCode = 102;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (!requestPermissions.isEmpty()){
                requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
            }
        }
    }

    /**
     * With focus it hides the navigation bar in sticky immersive mode, makes the status bar
     * translucent and lets the content fit the system windows.
     */
    private void applyImmersiveMode(boolean hasFocus) {
        if (hasFocus) {
            ViewGroup contentFrame = findViewById(android.R.id.content);
            contentFrame.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            contentFrame.setFitsSystemWindows(true);
            contentFrame.setClipToPadding(true);
        }
    }

    /**
     * Shows the controls and the small-window button and leaves fullscreen, unless in multi-window
     * mode.
     */
    private void hideCallControls() {
        if (!keepSystemBars) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        smallWindowButton.setVisibility(View.VISIBLE);
        videoController.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the end as local, shows the declined toast, declines through the service and finishes
     * after 2 s.
     */
    private void declineCall() {
        callEndedLocally = true;
        AndroidUtilities.showToast(LocaleController.getString("VoIPCallRequestDeclined", R.string.VoIPCallRequestDeclined));
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().declineIncomingCall(5, null);
        }
        scheduleFinishIfNoAnswer();
    }

    /**
     * Dismissing the dialog, by its button or a tap outside, finishes the screen.
     */
    private void showFailureDialog(CharSequence message) {
        AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(LocaleController.getString("VoipFailed", R.string.VoipFailed))
                .setMessage(message)
                .setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                .show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dialogInterface -> finish());
    }

    /**
     * Works only when the service enables the HUD; each call flips hudVisible and shows or hides
     * the fragment with a fade, and a failed transaction is only logged.
     */
    private void toggleHud() {
        if (VoIPService.getSharedInstance() == null || !VoIPService.getSharedInstance().isHudEnabled()) {
            return;
        }
        try {
            hudVisible = !hudVisible;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (hudVisible) {
                transaction.show(statsFragment);
            } else {
                transaction.hide(statsFragment);
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        } catch (Exception e) {
            FileLog.error("pt-voip-uie.getMessage() = " + e.getMessage());
        }
    }

    /**
     * After 1 s, and only when the peer dialog already has a last message, sends the action text
     * to the peer as a message and marks the dialog read up to that message.
     */
    final void sendDelayedVideoUpdate(final String action) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                MessageObject lastMessage = MessagesController.getInstance(accountId).dialogMessage.get((long) peerUser.id);
                if (lastMessage != null) {
                    SendMessagesHelper.getInstance(accountId).sendMessage(action,
                            peerUser.id,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null);
                    MessagesController.getInstance(accountId).markDialogAsRead(peerUser.id, lastMessage.getId(), lastMessage.getId(), 0, true, false);
                }
            }
        }, 1000);
    }

    /**
     * A mid equal to the peer id updates remoteVideoOff, any other mid localVideoOff; both are
     * stored in the service for a restore, then the labels and the overlay are updated.
     */
    private void onPeerVideoStateChanged(String mid, String action) {
        if (String.valueOf(peerUser.id).equals(mid)) {
            remoteVideoOff = VIDEO_OFF_ACTION.equals(action);
            if (VoIPService.getSharedInstance() != null) {
                VoIPService.getSharedInstance().setRemoteVideoOff(remoteVideoOff);
            }
        } else {
            localVideoOff = VIDEO_OFF_ACTION.equals(action);
            if (VoIPService.getSharedInstance() != null) {
                VoIPService.getSharedInstance().setLocalVideoOff(localVideoOff);
            }
        }
        updateCameraOffLabel();
        VoipOverlayManager.getInstance().setCameraState(VIDEO_ON_ACTION.equals(action), String.valueOf(peerUser.id).equals(mid));
    }

    /**
     * Fallback run 2000 ms after a switch request when no callback replaced it; re-enables the
     * button and ends switching mode.
     */
    private void clearSwitchCameraState() {
        switchCameraTask = null;
        if (switchCameraButton != null) {
            switchCameraButton.setEnabled(true);
        }
        if (VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getPeerConnectionClient() != null) {
            VoIPService.getSharedInstance().getPeerConnectionClient().setCameraSwitching(false);
        }
    }

    /**
     * Builds the quick-reply sheet on the first call and reuses it, so the listener keeps the
     * isAudio value of that first call. Positions are 0 for the header, 1 to 4 for the replies, 5
     * for an empty spacer and 6 for Cancel; only the header has rounded top corners.
     */
    private void showQuickReplyDialog(Context context, boolean isAudio) {
        if (replyDialog == null) {
            AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(context);
            replyDialog = builder.create();

            OptionListView.OptionItem tip = new OptionListView.OptionItem(LocaleController.getString("replyMessageList", R.string.replyMessageList),
                    Theme.getColor("key_voiceReplyTipText"), false);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadii(new float[]{
                    AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20),
                    0, 0, 0, 0
            });
            gd.setColor(Theme.getColor("key_voiceReplyTipTextBg"));
            tip.setBackground(gd);
            gd = new GradientDrawable();
            gd.setColor(Theme.getColor("key_voiceReplyTextBg"));
            GradientDrawable gdLastItem = new GradientDrawable();
            gdLastItem.setColor(Theme.getColor("key_voiceReplyPopEmpty"));

            final OptionListView listView = new OptionListView(context, new OptionListView.OptionItem[]{
                    tip,
                    new OptionListView.OptionItem(LocaleController.getString("inconvenientToAnswerPhone", R.string.inconvenientToAnswerPhone),
                            Theme.getColor("key_voiceReplyText"), gd),
                    new OptionListView.OptionItem(LocaleController.getString("replyYourPhoneMoment", R.string.replyYourPhoneMoment),
                            Theme.getColor("key_voiceReplyText"), gd),
                    new OptionListView.OptionItem(LocaleController.getString("arriveMoment", R.string.arriveMoment),
                            Theme.getColor("key_voiceReplyText"), gd),
                    new OptionListView.OptionItem(LocaleController.getString("onTheRoad", R.string.onTheRoad),
                            Theme.getColor("key_voiceReplyText"), gd),
                    new OptionListView.OptionItem("",
                            Theme.getColor("key_voiceReplyPopEmpty"), gdLastItem),
                    new OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel),
                            Theme.getColor("key_voiceReplyText"), gd)
            });

            listView.setListener((view, position, id) -> onReplyItemSelected(isAudio, view, position, id));
            builder.setCustomView(listView);
            builder.setApplyTopPadding(false);
            builder.setApplyBottomPadding(false);

            replyDialog.getSheetContainer().setBackgroundDrawable(null);
        }
        replyDialog.show();
    }

    /**
     * Ignored in state 11. Otherwise the chosen position is given to a QuickReplyAction set as the
     * sheet's hide action before the sheet is dismissed.
     */
    private void onReplyItemSelected(boolean isAudio, View view, int position, int id) {
        if (callState == 11) {
            return;
        }
        replyDialog.setOnHideAction(new QuickReplyAction(this, position, isAudio));
        replyDialog.dismiss();
    }

    /**
     * Closes the quick-reply sheet if it is showing.
     */
    private void dismissReplyDialog() {
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.dismiss();
        }
    }

    /**
     * Disables the reply and decline buttons of the given call type before declining, so no second
     * reply or decline can follow.
     */
    final void disableCallButtons(boolean isAudio) {
        if (isAudio) {
            replyAudioButton.setEnabled(false);
            audioDeclineButton.setEnabled(false);
            declineCall();
        } else {
            replyVideoButton.setEnabled(false);
            declineButton.setEnabled(false);
            declineCall();
        }
    }

    /**
     * Applies a state to the views and then handles per-state side effects. Only the first update
     * may clear the turn-screen-on flag, and state 15 adds it back on any update.
     */
    private void onCallStateUpdated(int state) {
        onStateChangedOrUpdate(state);
        if (isFirstLaunch) {
            if (state == 15) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
            isFirstLaunch = false;
        }

        if (state == 15) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else if (state == 13) {
            if (VoIPService.getSharedInstance() != null
                    && VoIPService.getSharedInstance().isOutgoing()
                    && callState != 3) {
                VoIPService.getSharedInstance().onPermissionsGranted();
            }
        } else if (state == 11) {
            dismissReplyDialog();
        } else if (state == 17) {
            if (!callEndedLocally) {
                AndroidUtilities.showToast(callType == CALL_TYPE_AUDIO ? LocaleController.getString("VoIPVoiceLineBusy", R.string.VoIPVoiceLineBusy)
                        : LocaleController.getString("VoIPVideoLineBusy", R.string.VoIPVideoLineBusy));
            }
            scheduleFinishIfNoAnswer();
        } else if (state == 3 || state == 5) {
            if (state == 3 && participantsView != null) {
                participantsView.onNotification(NotificationCenter.callStateChanged, accountId, peerUser);
            }
            // The stats HUD is added 5 s after state 3 or 5.
            AndroidUtilities.runOnUIThread(() -> showHudFragment(), 5_000);
        } else if (state == 4) {
            int error = 0;
            if (VoIPService.getSharedInstance() != null) {
                error = VoIPService.getSharedInstance().getLastError();
            }
            // Error 1 and -1 name the peer in their messages, -2 shows a not-available message, 3
            // an audio hardware message; these dialogs finish the screen when dismissed, and any
            // other error finishes it after 2 s.
            if (error == 1) {
                showFailureDialog(AndroidUtilities.replaceTags(LocaleController.formatString("VoipPeerIncompatible",
                        R.string.VoipPeerIncompatible, (ContactsController.getFullName(peerUser.first_name, peerUser.last_name, true)))));
            } else if (error == -1) {
                showFailureDialog(AndroidUtilities.replaceTags(LocaleController.formatString("VoipPeerOutdated",
                        R.string.VoipPeerOutdated, (ContactsController.getFullName(peerUser.first_name, peerUser.last_name, true)))));
            } else if (error == -2) {
                showFailureDialog(AndroidUtilities.replaceTags(LocaleController.getString("CallNotAvailable",
                        R.string.CallNotAvailable)));
            } else if (error == 3) {
                showFailureDialog("Error initializing audio hardware");
            } else {
                scheduleFinishIfNoAnswer();
            }
        }
    }

    /**
     * Blurs the loaded avatar with radius 20 and shows it; later loads are ignored once a blurred
     * bitmap exists.
     */
    private void applyBlurredBackground(ImageReceiver imageReceiver, boolean set, boolean thumb) {
        final Bitmap canvasToBitmap = imageReceiver.getBitmap();
        if (canvasToBitmap != null && blurredBitmap == null) {
            android.graphics.Bitmap blurBitmapFast = AndroidUtilities.blurBitmap(canvasToBitmap, 20, false);
            blurredBitmap = blurBitmapFast;
            backgroundAvatar.setImageBitmap(blurBitmapFast);
        }
    }

    /**
     * Runs 500 ms after returning from another activity.
     */
    private void exitIfNeeded() {
        if (isVideoReady() || isAnsweredElsewhere()) {
            if (AndroidUtilities.canDrawOverlays(this)) {
                exitToBackground(false, true);
            }
        }
    }

    private boolean isAnsweredElsewhere() {
        return VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().isAnsweredElsewhere();
    }

    private boolean isVideoReady() {
        return VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().isVideoReady();
    }

    @Override
    public void onStatsReport(StatsReport[] reps) {
        if (statsFragment != null) {
            statsFragment.updateEncoderStatistics(reps);
        }
    }

    /**
     * closeInCallActivity finishes the screen; voipMoveToBackground stops the ringtone and moves
     * to the back with neither a permission check nor the overlay animation.
     */
    @Override
    public void didReceivedNotification(int id, int accountId, Object... args) {
        if (id == NotificationCenter.closeInCallActivity) {
            finish();
        }
        if (id == NotificationCenter.voipMoveToBackground) {
            if (VoIPService.getSharedInstance() != null) {
                VoIPService.getSharedInstance().stopRinging();
            }
            exitToBackground(false, false);
        }
    }

    // Convenience class to proxy events to a target.
    private class VideoFrameProxy implements VideoSink {
        /**
         * Current receiver of frames; null means frames are dropped.
         */
        private VideoSink target;

        /**
         * Synchronized with onFrame, so a frame is never handed to a target that has just been
         * replaced.
         */
        public synchronized void setTarget(VideoSink newTarget) {
            target = newTarget;
        }

        /**
         * Forwards each frame to the current target under the same lock as setTarget; with no
         * target the frame is dropped and, in debug builds, logged.
         */
        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (target == null) {
                if (BuildInfo.DEBUG_MODE) {
                    FileLog.debug(LOG_TAG + ":Dropping frame in proxy because target is null.");
                }
                return;
            }
            target.onFrame(frame);
        }
    }
}
