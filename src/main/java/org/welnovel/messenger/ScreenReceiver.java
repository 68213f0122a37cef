package org.welnovel.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps ApplicationLoader.screenOn in step with the screen going on and off. */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ApplicationLoader.screenOn = false;
            FileLog.v("screen off");
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            ApplicationLoader.screenOn = true;
            FileLog.v("screen on");
        }
    }
}
