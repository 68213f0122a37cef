/*
 * Unbindable service that gives the shared FloatingAvatarController its context and has it show an
 * avatar whose account and chat, user or encryption ids come from the intent's "args" bundle.
 */
package org.welnovel.messenger

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FloatingAvatarService : Service() {
    private var started: Boolean = false
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Only the first start sets up the floating avatar
        if (!started) {
            started = true
            FloatingAvatarController.instance.context = baseContext
            // Missing keys fall back to the selected account and zero ids, and a null intent or
            // bundle skips showAvatar.
            intent?.getBundleExtra("args")?.let {
                FloatingAvatarController.instance.showAvatar(
                    it.getInt("currentAccount", UserConfig.selectedAccount),
                    it.getInt("chat_id", 0),
                    it.getInt("user_id", 0),
                    it.getInt("enc_id", 0)
                )
            }
            FileLog.log("onStartCommand")
        }

        // START_STICKY lets the system restart a killed service, and that restart may pass a null
        // intent.
        return Service.START_STICKY
    }
}
