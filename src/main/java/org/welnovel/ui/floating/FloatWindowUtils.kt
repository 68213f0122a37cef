package org.welnovel.ui.floating

import com.gen.mh.webapp_extensions.views.floating_in_sdk.FloatWindowUtils_in_sdk
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig

/**
 * The floating window a running mini program leaves over the app (the SDK's): closing it asks its
 * owner to (closeFloatWindow), as the scanner does, when one shows.
 */
object FloatWindowUtils {

    @JvmStatic
    fun dismiss() {
        if (FloatWindowUtils_in_sdk.isShowing()) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.closeFloatWindow)
        }
    }

    /** After a screen that hid it closes, the floating window's owner hears it may show again (floatWindowStateChanged, true), when one shows. */
    @JvmStatic
    fun restoreWindow() {
        if (FloatWindowUtils_in_sdk.isShowing()) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.floatWindowStateChanged, true)
        }
    }
}
