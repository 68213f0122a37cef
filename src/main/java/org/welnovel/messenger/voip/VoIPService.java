/*
 * Runs one call at a time through the static sharedInstance: onStartCommand sets the call up from
 * the intent, and later callbacks first check they still belong to that instance. The caller sends
 * TLRPCCallRequest, then joins the signalling room named by the call id and sends an invite. The
 * callee's service, started by onIncomingCall, joins the same room and rings when that invite
 * arrives. Messages are JSON objects with an action and a mid (the sender's user id).
 * handleMessage turns them into state changes, and the accept step creates the
 * PeerConnectionClient, whose offer and answer travel back through the room. Signalling and ICE
 * callbacks are moved to the UI thread, and endCall closes both channels, releases the audio and
 * stops the service unless the call screen is showing.
 */
package org.welnovel.messenger.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.appspot.apprtc.PeerConnectionClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.CallUiState;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.voip.db.CallRequestDBManager;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.voip.VoipOverlayManager;

/**
 * One voice or video call with a user. The caller asks the server for the call
 * (TLRPCCallRequest), which tells the callee (an incoming-call update); from then on both sides
 * meet in the call's signalling room: the callee's device rings, the answer or refusal comes back,
 * the peer connection is negotiated (offer, answer), and either side's hang-up, camera or
 * microphone changes reach the other.
 */
public class VoIPService extends VoIPBaseService implements SignalingClient.Listener, PeerConnectionClient.PeerConnectionEvents {

    /**
     * These values travel in the call_type extra and as the invite's type. The callee falls back
     * to audio when the invite carries no type.
     */
    public static final int CALL_TYPE_AUDIO = 1;
    public static final int CALL_TYPE_VIDEO = 2;
    /** How long an outgoing call rings before it counts as missed. */
    private static final long RING_TIMEOUT = 45_000;

    /** Whether the call screen is up. */
    public static boolean activityShowing;
    /**
     * Set in onStartCommand and cleared in onDestroy. While it is set, a new incoming call is
     * answered busy and another start intent is ignored.
     */
    private static VoIPService sharedInstance;

    /** The call: its id and date and, once it ended, why. */
    public static class PhoneCall {
        /**
         * Outgoing ids are random non-negative longs, and incoming ids come from the request. The
         * id also names the signalling room.
         */
        public long id;
        public int date;
        /**
         * Null while the call runs. Whatever ends the call sets it first, and from then on
         * handleMessage, onClosed and onIceConnected ignore later events.
         */
        public TLRPC.PhoneCallDiscardReason reason;
    }

    /** Hands frames on to whichever view shows them now. */
    public static class ProxyVideoSink implements VideoSink {
        /**
         * setTarget and onFrame share this object's lock, so once setTarget returns, no frame
         * reaches the old target. Frames that arrive with no target are dropped.
         */
        private VideoSink target;

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (target != null) {
                target.onFrame(frame);
            }
        }
    }

    private TLRPC.User user;
    private int callType;
    private boolean outgoing;
    private PhoneCall call;
    private SignalingClient signalingClient;
    private PeerConnectionClient peerConnectionClient;
    /** The EGL context the call screen's renderers share: made when the call starts, released with the service. */
    private EglBase rootEglBase;
    private final ProxyVideoSink localProxySink = new ProxyVideoSink();
    /**
     * getRemoteSinks hands out this list itself, so renderers the caller adds land here.
     */
    private final ArrayList<VideoSink> remoteSinks = new ArrayList<>();
    private Activity callActivity;
    private boolean shouldRestoreParams;
    private boolean cameraClosed;
    private boolean frontCamera = true;
    private boolean feedsSwapped;
    private boolean remoteVideoOff;
    private boolean localVideoOff;
    private boolean videoRenderingActive;
    /**
     * Set to true when ICE connects and to false in endCall.
     */
    private boolean callOngoing;
    private boolean micMute;
    private boolean hungUpByMe;
    private boolean endedWithoutNotice;
    private boolean answeredElsewhere;
    /**
     * -2 marks a failed server request, and nothing else in this class sets it.
     */
    private int lastError;
    /**
     * One Runnable object is kept so that cancelRunOnUIThread removes exactly what requestCall
     * posted.
     */
    private final Runnable ringTimeout = this::onRingTimeout;

    public static VoIPService getSharedInstance() {
        return sharedInstance;
    }

    /** Calls a user: the service starts and the call screen opens. */
    public static void startCall(Context context, int account, TLRPC.User user, int callType) {
        // Only the user's id goes into the intent, and onStartCommand looks the user up again
        // through MessagesController.
        Intent intent = new Intent(context, VoIPService.class);
        intent.putExtra("account", account);
        intent.putExtra("user_id", user.id);
        intent.putExtra("is_outgoing", true);
        intent.putExtra("call_type", callType);
        context.startService(intent);
    }

    /**
     * A user calls this account. A call already running answers "busy" in the new call's room;
     * otherwise the request is kept and the service starts ringing.
     */
    public static void onIncomingCall(int account, TLRPC.TLRPCCallRequest request) {
        // If a call is already running, a throwaway client joins the new call's room only to say
        // busy. Its listener ignores everything, and close is posted for 3 seconds later. close
        // runs on the same sender thread after the busy message's task, so it does not cut that
        // message off.
        int selfId = UserConfig.getInstance(account).getClientUserId();
        if (sharedInstance != null) {
            SignalingClient busy = new SignalingClient(request.id, selfId, new SignalingClient.Listener() {
                @Override
                public void onMessage(JSONObject message) {
                }

                @Override
                public void onClosed() {
                }
            });
            busy.connect();
            busy.sendMessage(createSignalMessage("busy", String.valueOf(selfId)));
            AndroidUtilities.runOnUIThread(busy::close, 3000);
            return;
        }
        // The request is stored before the service starts. The intent itself carries only the ids
        // and the date.
        CallRequestDBManager.Companion.getInstance(account).saveCallRequest(request);
        Context context = org.welnovel.messenger.AppContextHolder.getContext();
        Intent intent = new Intent(context, VoIPService.class);
        intent.putExtra("account", account);
        intent.putExtra("user_id", request.user_id.user_id);
        intent.putExtra("is_outgoing", false);
        intent.putExtra("call_id", request.id);
        intent.putExtra("call_date", request.date);
        context.startService(intent);
    }

    /** A message for the peer: the action and who did it. */
    public static String createSignalMessage(String action, String mid) {
        // The keys are literals and the values are strings, so the checked exception is not
        // expected and is rethrown unchecked.
        try {
            return new JSONObject().put("action", action).put("mid", mid).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a start while a call is already running, is ignored, and the running
        // call keeps the service.
        if (intent == null || sharedInstance != null) {
            return START_NOT_STICKY;
        }
        sharedInstance = this;
        rootEglBase = EglBase.create();
        currentAccount = intent.getIntExtra("account", UserConfig.selectedAccount);
        user = MessagesController.getInstance(currentAccount).getUser(intent.getIntExtra("user_id", 0));
        outgoing = intent.getBooleanExtra("is_outgoing", false);
        callType = intent.getIntExtra("call_type", CALL_TYPE_AUDIO);
        call = new PhoneCall();
        if (outgoing) {
            // Masking clears the sign bit, so the id is never negative: for example, -1 becomes
            // 9223372036854775807.
            call.id = Utilities.random.nextLong() & Long.MAX_VALUE;
            call.date = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            requestCall();
            // The caller's call screen opens at once. The callee's screen opens only when the
            // invite arrives.
            VoipOverlayManager.getInstance().startVoipActivity(this);
        } else {
            call.id = intent.getLongExtra("call_id", 0);
            call.date = intent.getIntExtra("call_date", 0);
            // The call's kind comes with the caller's invitation in the room.
            joinRoom();
        }
        return START_NOT_STICKY;
    }

    private void requestCall() {
        // REQUESTING is dispatched first so the response handler can tell whether the call ended
        // or moved on while the request was out.
        dispatchStateChanged(STATE_REQUESTING);
        TLRPC.TLRPCCallRequest req = new TLRPC.TLRPCCallRequest();
        req.id = call.id;
        req.date = call.date;
        req.user_id = MessagesController.getInstance(currentAccount).getInputUser(user);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // The response is dropped if the service was replaced or the call left REQUESTING, for
            // example when the user hung up before the server answered.
            if (sharedInstance != this || currentState != STATE_REQUESTING) {
                return;
            }
            if (error != null) {
                FileLog.e("call request failed: " + error.text);
                // FAILED is dispatched before endCall(false), so listeners see FAILED as the last
                // state and not ENDED.
                lastError = -2;
                dispatchStateChanged(STATE_FAILED);
                endCall(false);
                return;
            }
            // The invite is queued right after connect. SignalingClient holds it until the join
            // has been written, so the invite always follows the join.
            joinRoom();
            try {
                signalingClient.sendMessage(new JSONObject().put("action", "invite").put("type", callType).put("mid", selfId()).toString());
            } catch (JSONException e) {
                FileLog.e(e);
            }
            dispatchStateChanged(STATE_WAITING);
            // The timer starts only once the invite is out. If the call is still WAITING or
            // RINGING 45 seconds later, onRingTimeout ends it as missed.
            AndroidUtilities.runOnUIThread(ringTimeout, RING_TIMEOUT);
        }));
    }

    private void joinRoom() {
        // Both sides use the call id as the room, so they meet in one room. This service listens
        // for its messages and its closing.
        signalingClient = new SignalingClient(call.id, UserConfig.getInstance(currentAccount).getClientUserId(), this);
        signalingClient.connect();
    }

    private String selfId() {
        return String.valueOf(UserConfig.getInstance(currentAccount).getClientUserId());
    }

    private void signal(String action) {
        if (signalingClient != null) {
            signalingClient.sendMessage(createSignalMessage(action, selfId()));
        }
    }

    private void onRingTimeout() {
        // The check is repeated because the posted run can come after the call has moved on. An
        // accepted or ended call cancels the timer, and a late run from any other state does
        // nothing.
        if (sharedInstance == this && (currentState == STATE_WAITING || currentState == STATE_RINGING)) {
            signal("hangup");
            call.reason = new TLRPC.TL_phoneCallDiscardReasonMissed();
            endCall(true);
        }
    }

    /** The user is about to answer: the ringing stops and the call's audio is taken. */
    public void prepareToAccept() {
        // The ringing stops, and the audio is taken with the speaker on for video calls and off
        // for voice calls.
        stopRinging();
        startAudio(callType == CALL_TYPE_VIDEO);
    }

    public void acceptIncomingCall() {
        // Only a ringing incoming call can be accepted. The callee builds its peer connection
        // before sending accept, so the connection exists when the caller's offer arrives.
        if (outgoing || currentState != STATE_WAITING_INCOMING) {
            return;
        }
        prepareToAccept();
        peerConnectionClient = new PeerConnectionClient(this, callType == CALL_TYPE_VIDEO);
        dispatchStateChanged(STATE_EXCHANGING_KEYS);
        signal("accept");
    }

    /** Refuses the ringing call (reason: why, as the screen counts it; onDone runs after). */
    public void declineIncomingCall(int reason, Runnable onDone) {
        // Setting call.reason makes handleMessage drop anything the peer sends afterwards. onDone
        // runs after endCall has torn the call down.
        signal("decline");
        hungUpByMe = true;
        call.reason = new TLRPC.TL_phoneCallDiscardReasonHangup();
        endCall(true);
        if (onDone != null) {
            onDone.run();
        }
    }

    public void hangUp() {
        // The hangup is queued before endCall closes the signalling client. close runs after the
        // queued messages, so the hangup still goes out.
        signal("hangup");
        hungUpByMe = true;
        call.reason = new TLRPC.TL_phoneCallDiscardReasonHangup();
        endCall(true);
    }

    /** The screen has the permissions the call needs: its audio can start. */
    public void onPermissionsGranted() {
        startAudio(callType == CALL_TYPE_VIDEO);
    }

    /**
     * When notify is false, a caller that has already dispatched its own last state (FAILED, BUSY)
     * keeps it, because ENDED is not sent over it. If the floating window was active, it is
     * cleared and callStateChanged is posted. The service stops itself here only while the call
     * screen is not showing.
     */
    private void endCall(boolean notify) {
        AndroidUtilities.cancelRunOnUIThread(ringTimeout);
        stopRinging();
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (signalingClient != null) {
            signalingClient.close();
            signalingClient = null;
        }
        stopAudio();
        callOngoing = false;
        if (notify) {
            dispatchStateChanged(STATE_ENDED);
        }
        if (CallUiState.getInstance().isActive()) {
            CallUiState.getInstance().setActive(false);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.callStateChanged);
        }
        if (!activityShowing) {
            VoipOverlayManager.getInstance().removeOverlay();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (sharedInstance == this) {
            // A service destroyed mid-call still hangs up, so the peer hears of it. Ended, failed
            // and busy calls have nothing left to send.
            if (currentState != STATE_ENDED && currentState != STATE_FAILED && currentState != STATE_BUSY) {
                hangUp();
            }
            sharedInstance = null;
        }
        // Released only here, so the context outlives endCall for as long as the service exists.
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(JSONObject message) {
        // Messages come from the reader thread and are handled on the UI thread in the order they
        // arrived.
        AndroidUtilities.runOnUIThread(() -> handleMessage(message));
    }

    private void handleMessage(JSONObject message) {
        if (sharedInstance != this || call.reason != null) {
            return;
        }
        String action = message.optString("action");
        String mid = message.optString("mid");
        // From this side's own id, only accept and decline end the call, and it ends marked as
        // ended without notice. Every other action carrying this side's id is ignored.
        if (mid.equals(selfId())) {
            // Another device of this account took the call.
            if ("accept".equals(action) || "decline".equals(action)) {
                answeredElsewhere = "accept".equals(action);
                endedWithoutNotice = true;
                call.reason = new TLRPC.TL_phoneCallDiscardReasonHangup();
                endCall(true);
            }
            return;
        }
        switch (action) {
            case "invite":
                // Only a callee still in state 0 reacts, so a repeated invite does not ring again.
                // The callee takes the type from the invite, rings and replies ringing, which
                // moves the caller to RINGING.
                if (!outgoing && currentState == 0) {
                    callType = message.optInt("type", CALL_TYPE_AUDIO);
                    dispatchStateChanged(STATE_WAITING_INCOMING);
                    startRinging();
                    signal("ringing");
                    VoipOverlayManager.getInstance().startVoipActivity(this);
                }
                break;
            case "ringing":
                if (outgoing && currentState == STATE_WAITING) {
                    dispatchStateChanged(STATE_RINGING);
                }
                break;
            case "accept":
                // The caller creates its peer connection only once the call is accepted, applies
                // any earlier mute, and sends its offer through onLocalDescription.
                if (outgoing) {
                    AndroidUtilities.cancelRunOnUIThread(ringTimeout);
                    dispatchStateChanged(STATE_EXCHANGING_KEYS);
                    peerConnectionClient = new PeerConnectionClient(this, callType == CALL_TYPE_VIDEO);
                    peerConnectionClient.setAudioEnabled(!micMute);
                    peerConnectionClient.createOffer();
                }
                break;
            case "offer":
            case "answer":
                // Offer and answer are told apart only by the action. A description that arrives
                // before a peer connection exists is dropped.
                if (peerConnectionClient != null) {
                    peerConnectionClient.setRemoteDescription(action, message.optString("sdp"));
                }
                break;
            case "decline":
                call.reason = new TLRPC.TL_phoneCallDiscardReasonDeclinedByOther();
                endCall(true);
                break;
            case "busy":
                call.reason = new TLRPC.TL_phoneCallDiscardReasonHangup();
                endedWithoutNotice = true;
                // BUSY is dispatched, and endCall(false) keeps it as the last state.
                dispatchStateChanged(STATE_BUSY);
                endCall(false);
                break;
            case "hangup":
                // During an established call this is a normal hangup. Before that, the caller
                // records a missed call and the callee records a call cancelled by the other side.
                call.reason = currentState == STATE_ESTABLISHED ? new TLRPC.TL_phoneCallDiscardReasonHangup()
                        : outgoing ? new TLRPC.TL_phoneCallDiscardReasonMissed() : new TLRPC.TL_phoneCallDiscardReasonCancelledByOther();
                endCall(true);
                break;
            case "leave":
                call.reason = new TLRPC.TL_phoneCallDiscardReasonNetworkError();
                endCall(true);
                break;
            case "switch_to_audio":
                // Only the stored type changes here. The call screen hears of the switch and who
                // made it.
                callType = CALL_TYPE_AUDIO;
                for (CallEventListener l : callEventListeners) {
                    l.sendAudioSwitchMessage(mid);
                }
                break;
            case "video_on":
            case "video_off":
                for (CallEventListener l : callEventListeners) {
                    l.sendVideoStateMessage(action, mid);
                }
                break;
            case "audio_on":
            case "audio_off":
                // The peer's microphone changes only prompt the floating window to refresh, and no
                // state is kept for them.
                for (StateListener l : stateListeners) {
                    l.onPeerUpdate();
                }
                break;
        }
    }

    @Override
    public void onClosed() {
        AndroidUtilities.runOnUIThread(() -> {
            // SignalingClient calls onClosed only when the read loop ended without close(). If the
            // call is still live, it then ends as a network error.
            if (sharedInstance == this && call.reason == null) {
                call.reason = new TLRPC.TL_phoneCallDiscardReasonNetworkError();
                endCall(true);
            }
        });
    }

    @Override
    public void onLocalDescription(String type, String sdp) {
        // After endCall clears the client, a description is dropped. Otherwise it goes out with
        // this side's id, so the peer handles it as coming from the other side.
        if (signalingClient == null) {
            return;
        }
        try {
            signalingClient.sendMessage(new JSONObject().put("action", type).put("sdp", sdp).put("mid", selfId()).toString());
        } catch (JSONException e) {
            FileLog.e(e);
        }
    }

    @Override
    public void onIceConnected() {
        AndroidUtilities.runOnUIThread(() -> {
            // A connected ICE link makes the call established. For video calls, the screen is also
            // told that remote video is ready.
            if (sharedInstance != this || call.reason != null) {
                return;
            }
            callOngoing = true;
            dispatchStateChanged(STATE_ESTABLISHED);
            if (callType == CALL_TYPE_VIDEO) {
                for (CallEventListener l : callEventListeners) {
                    l.onRemoteVideoReady();
                }
            }
        });
    }

    /** The call screen went to the background: the floating window takes over. */
    public void onActivityMovedToBack() {
        // Marks the floating window active. endCall clears this flag and posts the same
        // notification.
        CallUiState.getInstance().setActive(true);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.callStateChanged);
    }

    /** type 1: the call goes on with voice only. */
    public void switchCallType(int type) {
        callType = type;
        // A switch to audio turns off and stops the local video. A switch to video only changes
        // the stored type.
        if (type == CALL_TYPE_AUDIO && peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(false);
            peerConnectionClient.stopVideoSource();
        }
    }

    /**
     * The value is stored so that a connection made later can apply it, as the caller's accept
     * path does.
     */
    public void setMicMute(boolean mute) {
        micMute = mute;
        if (peerConnectionClient != null) {
            peerConnectionClient.setAudioEnabled(!mute);
        }
    }

    /** A boolean setting of the call screens, from the intent that started the call or the preferences. */
    public boolean sharedPrefGetBoolean(int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        // The key and the default come from string resources. The default text is parsed, so
        // anything other than "true" (in any case) gives false.
        boolean defaultValue = Boolean.parseBoolean(getString(defaultId));
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(attributeId), defaultValue);
    }

    /** The statistics overlay is offered when the settings show it. */
    public boolean isHudEnabled() {
        return sharedPrefGetBoolean(org.welnovel.messenger.web.R.string.pref_displayhud_key, "org.appspot.apprtc.DISPLAY_HUD",
                org.welnovel.messenger.web.R.string.pref_displayhud_default, false);
    }

    public boolean isVideoReady() {
        // True only for an established video call whose peer has not turned its camera off.
        return currentState == STATE_ESTABLISHED && callType == CALL_TYPE_VIDEO && !remoteVideoOff;
    }

    public PeerConnectionClient getPeerConnectionClient() {
        return peerConnectionClient;
    }

    public SignalingClient getSignalingClient() {
        return signalingClient;
    }

    public PhoneCall getCurrentCall() {
        return call;
    }

    /** The other side of the call (getUser is the platform's name for the device user). */
    public TLRPC.User getCallUser() {
        return user;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public int getCallType() {
        return callType;
    }

    public boolean isVideoCall() {
        return callType == CALL_TYPE_VIDEO;
    }

    /** 0: this side called, 1: the peer did. */
    public int getCallDirection() {
        return outgoing ? 0 : 1;
    }

    public int getLastError() {
        return lastError;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public ProxyVideoSink getLocalProxySink() {
        return localProxySink;
    }

    public ArrayList<VideoSink> getRemoteSinks() {
        return remoteSinks;
    }

    public void setCallActivity(Activity activity) {
        callActivity = activity;
    }

    public boolean shouldRestoreParams() {
        return shouldRestoreParams;
    }

    public void setShouldRestoreParams(boolean value) {
        shouldRestoreParams = value;
    }

    public boolean isCameraClosed() {
        return cameraClosed;
    }

    public void setCameraClosed(boolean value) {
        cameraClosed = value;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean value) {
        frontCamera = value;
    }

    public boolean isFeedsSwapped() {
        return feedsSwapped;
    }

    public void setFeedsSwapped(boolean value) {
        feedsSwapped = value;
    }

    public boolean isRemoteVideoOff() {
        return remoteVideoOff;
    }

    public void setRemoteVideoOff(boolean value) {
        remoteVideoOff = value;
    }

    public boolean isLocalVideoOff() {
        return localVideoOff;
    }

    public void setLocalVideoOff(boolean value) {
        localVideoOff = value;
    }

    public void setVideoRenderingActive(boolean value) {
        videoRenderingActive = value;
    }

    /**
     * The screen can set this directly, and endCall and onIceConnected also set it.
     */
    public void setCallOngoing(boolean value) {
        callOngoing = value;
    }

    public boolean isHungUpByMe() {
        return hungUpByMe;
    }

    /**
     * True after another of this account's devices answered or declined the call, or after the
     * peer replied busy.
     */
    public boolean isEndedWithoutNotice() {
        return endedWithoutNotice;
    }

    /**
     * True only when this account's other device accepted. A decline there leaves it false.
     */
    public boolean isAnsweredElsewhere() {
        return answeredElsewhere;
    }
}
