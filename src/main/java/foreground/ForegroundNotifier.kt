/*
 * A started-only service that puts the app in the foreground with one ongoing notification. The
 * notification carries the app's label and the text last passed to setUserId. Callers use start
 * and stop in the companion, and each start rebuilds and reposts the notification.
 */
package foreground

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Keeps the app in the foreground while the user wants to stay reachable: an ongoing
 * notification naming the signed-in user, shown for as long as the service runs.
 */
class ForegroundNotifier : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist only from Android O; creating it again on each start keeps the importance
        // it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, applicationInfo.loadLabel(packageManager), NotificationManager.IMPORTANCE_MIN)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setContentText(shownUserId)
            .setOngoing(true)
            .build()
        // After startForegroundService the service must reach startForeground promptly, so this
        // runs on every start command.
        startForeground(NOTIFICATION_ID, notification)
        return START_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "foreground"
        private const val NOTIFICATION_ID = 7
        /**
         * Shared by all starts; a change made while the service runs shows only at the next start
         * command. It is empty until setUserId is called.
         */
        private var shownUserId = ""

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, ForegroundNotifier::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ForegroundNotifier::class.java))
        }

        fun setUserId(id: String) {
            shownUserId = id
        }
    }
}
