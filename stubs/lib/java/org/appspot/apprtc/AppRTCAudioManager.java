package org.appspot.apprtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Stand-in for the AppRTC demo's AppRTCAudioManager: routes a call's audio to the speaker, the
 * earpiece, a wired headset or a Bluetooth headset through the platform's AudioManager, and tells
 * its listener when the route changes (a headset plugged in or out).
 */
public class AppRTCAudioManager {

    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    private final Context context;
    private final AudioManager audioManager;
    private Runnable listener;
    private boolean speakerphoneWanted;
    private AudioDevice selected = AudioDevice.NONE;
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            update();
        }
    };

    public AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Takes the audio for a call; the listener hears each change of route. */
    public void start(boolean speakerphone, Runnable listener) {
        this.listener = listener;
        speakerphoneWanted = speakerphone;
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        update();
    }

    public void stop() {
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException ignored) {
            // never started
        }
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        listener = null;
        selected = AudioDevice.NONE;
    }

    /** The speaker, unless a headset is in: then the headset keeps the audio. */
    public void setSpeakerphoneOn(boolean on) {
        speakerphoneWanted = on;
        update();
    }

    public AudioDevice getSelectedAudioDevice() {
        return selected;
    }

    public boolean isHeadsetPlugged() {
        return hasDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET) || hasDevice(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
    }

    public boolean isBluetoothConnected() {
        return hasDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
    }

    private boolean hasDevice(int type) {
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (info.getType() == type) {
                return true;
            }
        }
        return false;
    }

    private void update() {
        AudioDevice device;
        if (isBluetoothConnected()) {
            device = AudioDevice.BLUETOOTH;
        } else if (isHeadsetPlugged()) {
            device = AudioDevice.WIRED_HEADSET;
        } else {
            device = speakerphoneWanted ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device != selected) {
            selected = device;
            if (listener != null) {
                listener.run();
            }
        }
    }
}
