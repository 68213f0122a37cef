package org.welnovel.ui.moment.util

import android.content.Context
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AppContextHolder

/**
 * Whether the device has a network that reaches the internet.
 */
object MomentNetUtils {

    fun isNetworkAvailable(context: Context? = AppContextHolder.getContext()): Boolean =
        context != null && AndroidUtilities.isNetworkAvailable(context)
}
