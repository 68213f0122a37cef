package org.welnovel.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * How calls come to the front: whether the call screen may be started from the background (the
 * overlay permission allows it), whether the app is brought forward first, and whether another
 * app holds the audio for a call.
 */
public class VoipSettings {

    private static final VoipSettings Instance = new VoipSettings();

    private Context context;
    private boolean bringToFront = true;

    public static VoipSettings getInstance() {
        return Instance;
    }

    public static void init(Context context) {
        Instance.context = context.getApplicationContext();
    }

    public static void load() {
        SharedPreferences preferences = Instance.context.getSharedPreferences("voipsettings", Context.MODE_PRIVATE);
        Instance.bringToFront = preferences.getBoolean("bringToFront", true);
    }

    public boolean isBackgroundLaunchAllowed() {
        return context != null && Settings.canDrawOverlays(context);
    }

    public boolean shouldBringToFront() {
        return bringToFront;
    }

    /** Another app is in a phone or VoIP call. */
    public boolean isOtherAppBusy() {
        if (context == null) {
            return false;
        }
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
