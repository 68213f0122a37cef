package org.welnovel.messenger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keeps the app's connections running in the background: starting, it starts the application's
 * accounts (ApplicationLoader.initApplication); killed, it asks the alarm to start it again, an
 * alarm that ApplicationLoader.stopNotificationService cancels.
 */
public class NotificationsService extends Service {

    private static final long RESTART_DELAY = 30 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationLoader.initApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PendingIntent restart = PendingIntent.getService(this, 0, new Intent(this, NotificationsService.class), PendingIntent.FLAG_MUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RESTART_DELAY, restart);
    }
}
