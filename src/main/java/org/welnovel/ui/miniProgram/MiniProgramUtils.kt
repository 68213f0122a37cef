package org.welnovel.ui.miniProgram

import android.content.Context

/**
 * The app's side of the mini-program SDK: it starts with the application (the SDK's host,
 * com.web.browser.App, is the Application itself) and keeps its context for opening
 * mini-programs.
 */
object MiniProgramUtils {

    @Volatile
    lateinit var appContext: Context
        private set

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }
}
