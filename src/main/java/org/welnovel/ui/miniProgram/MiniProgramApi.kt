package org.welnovel.ui.miniProgram

import android.content.Context
import org.welnovel.messenger.AppContextHolder

/**
 * The mini-program platform's side the app reports to. Each open of a program is reported with
 * where it was opened from (the source code the caller passes); the platform itself is the SDK's,
 * so the reports are kept with the mini-program preferences: the last open time and source of
 * each program, which also orders the recently used ones.
 */
object MiniProgramApi {

    private const val PREFS = "mini_program_opens"

    @JvmStatic
    fun reportOpen(appId: String?, source: Int) {
        if (appId.isNullOrEmpty()) {
            return
        }
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong("time_$appId", System.currentTimeMillis())
            .putInt("source_$appId", source)
            .apply()
    }
}
