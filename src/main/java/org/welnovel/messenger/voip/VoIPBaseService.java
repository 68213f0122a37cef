/*
 * Holds what a call's service shares with its screens: the current state, the signal bar count,
 * the connection start time and three listener lists that dispatchStateChanged and the audio route
 * callback walk. A subclass calls dispatchStateChanged on each transition, startRinging and
 * stopRinging around an incoming ring, and startAudio and stopAudio around the call. A listener
 * that registers late is told the current state at once. onBind returns null, so the service is
 * only started, never bound.
 */
package org.welnovel.messenger.voip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.concurrent.CopyOnWriteArrayList;

import org.appspot.apprtc.AppRTCAudioManager;
import org.webrtc.StatsReport;
import org.welnovel.messenger.AndroidUtilities;

/**
 * The common part of a call's service: its states, who listens to them (the call screen and the
 * floating call window), the ringing, and the call's audio (route, microphone).
 */
public abstract class VoIPBaseService extends Service {

    /**
     * The values jump from 5 to 10. The field's default of 0 means no state has been dispatched
     * yet, and the call screen's registerStateListener checks for it.
     */
    public static final int STATE_WAIT_INIT = 1;
    public static final int STATE_WAIT_INIT_ACK = 2;
    public static final int STATE_ESTABLISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_RECONNECTING = 5;
    public static final int STATE_HANGING_UP = 10;
    public static final int STATE_ENDED = 11;
    public static final int STATE_EXCHANGING_KEYS = 12;
    public static final int STATE_WAITING = 13;
    public static final int STATE_REQUESTING = 14;
    public static final int STATE_WAITING_INCOMING = 15;
    public static final int STATE_RINGING = 16;
    public static final int STATE_BUSY = 17;

    /** The floating call window's view of the call. */
    public interface StateListener {
        void onSignalBarsChanged(int count);

        void onCallStateChanged(int state);

        void onPeerUpdate();
    }

    /** The call screen's view of the call. */
    public interface VoIPStateListener {
        void onStateChanged(int state);

        void onCountChanged(int count);

        void onAudioRouteChanged();

        void onHeadsetChanged(boolean isHeadsetPlugged);
    }

    /** What the call screen hears of the peer's actions. */
    public interface CallEventListener {
        void onCallAccepted();

        void onHangUpRequested();

        void onRemoteVideoReady();

        void onVideoToggled(boolean paused);

        void onStatsReport(StatsReport[] reports);

        /** The peer switched the call to voice only (mid: who did). */
        void sendAudioSwitchMessage(String mid);

        /** The peer's or this side's camera went on or off. */
        void sendVideoStateMessage(String action, String mid);
    }

    /**
     * Copy-on-write lists let dispatch loops walk a snapshot without locking, so a listener may
     * unregister from inside its own callback. addIfAbsent keeps a listener from being added
     * twice.
     */
    protected final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    protected final CopyOnWriteArrayList<VoIPStateListener> voipStateListeners = new CopyOnWriteArrayList<>();
    protected final CopyOnWriteArrayList<CallEventListener> callEventListeners = new CopyOnWriteArrayList<>();

    public int currentAccount = -1;
    protected int currentState;
    /**
     * Starts at 4, and registerStateListener reports it to each new floating-window listener.
     */
    protected int signalBarCount = 4;
    protected AppRTCAudioManager audioManager;
    protected boolean speakerphoneOn;
    /**
     * elapsedRealtime at the first ESTABLISHED state, or 0 until then. It is monotonic, so
     * changing the wall clock does not skew the duration.
     */
    protected long callStartTime;
    private Ringtone ringtone;
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A window that registers mid-call gets the current state and bar count at once instead of
     * waiting for the next change. Registering twice adds the listener once but replays both
     * values each time.
     */
    public void registerStateListener(StateListener listener) {
        stateListeners.addIfAbsent(listener);
        listener.onCallStateChanged(currentState);
        listener.onSignalBarsChanged(signalBarCount);
    }

    public void unregisterStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** The call screen: it hears the state and the peer's actions. */
    public <T extends VoIPStateListener & CallEventListener> void registerStateListener(T listener) {
        voipStateListeners.addIfAbsent(listener);
        callEventListeners.addIfAbsent(listener);
        if (currentState != 0) {
            listener.onStateChanged(currentState);
        }
    }

    public <T extends VoIPStateListener & CallEventListener> void unregisterStateListener(T listener) {
        voipStateListeners.remove(listener);
        callEventListeners.remove(listener);
    }

    /**
     * The field is updated before listeners run, so a listener that calls getCallState sees the
     * new state. callStartTime is set only once: a second ESTABLISHED keeps the first start time.
     */
    protected void dispatchStateChanged(int state) {
        currentState = state;
        if (state == STATE_ESTABLISHED && callStartTime == 0) {
            callStartTime = SystemClock.elapsedRealtime();
        }
        for (StateListener l : stateListeners) {
            l.onCallStateChanged(state);
        }
        for (VoIPStateListener l : voipStateListeners) {
            l.onStateChanged(state);
        }
    }

    public int getCallState() {
        return currentState;
    }

    /** How long the call has been connected, in ms (0 before it connects). */
    public long getCallDuration() {
        // For example, if the call connected at elapsedRealtime 10,000 and this is asked at
        // 70,500, the result is 60,500 ms.
        return callStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - callStartTime;
    }

    /**
     * Silent mode does nothing, vibrate mode only vibrates, and normal mode plays the default
     * ringtone and vibrates. The waveform {0, 700, 500} with repeat index 0 waits 0 ms, vibrates
     * 700 ms, pauses 500 ms and loops until stopRinging cancels it.
     */
    protected void startRinging() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 700, 500}, 0));
        }
    }

    /**
     * Each field is cleared after stopping, so a second call does nothing. endCall and
     * prepareToAccept both call this.
     */
    public void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /** The call's audio route is taken; the screen hears of each change. */
    protected void startAudio(boolean speaker) {
        // Only the first call takes the route. A later call, such as onPermissionsGranted after
        // prepareToAccept, keeps the earlier speaker choice.
        if (audioManager != null) {
            return;
        }
        speakerphoneOn = speaker;
        audioManager = new AppRTCAudioManager(this);
        // The route callback is posted to the UI thread, so call-screen listeners always run
        // there. Each change reports both the route and the current headset state.
        audioManager.start(speaker, () -> AndroidUtilities.runOnUIThread(() -> {
            for (VoIPStateListener l : voipStateListeners) {
                l.onAudioRouteChanged();
                l.onHeadsetChanged(isHeadsetPlugged());
            }
        }));
    }

    /**
     * Nulling the field after stopping lets a later startAudio take the route again.
     */
    protected void stopAudio() {
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    /**
     * The choice is stored even before audio starts, but startAudio overwrites it with its own
     * argument.
     */
    public void setSpeakerphoneOn(boolean on) {
        speakerphoneOn = on;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    /**
     * Without an audio manager these report no device, no headset and no Bluetooth.
     */
    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        return audioManager != null ? audioManager.getSelectedAudioDevice() : AppRTCAudioManager.AudioDevice.NONE;
    }

    public boolean isHeadsetPlugged() {
        return audioManager != null && audioManager.isHeadsetPlugged();
    }

    public boolean isBluetoothConnected() {
        return audioManager != null && audioManager.isBluetoothConnected();
    }
}
