/*
 * Holds nullable distance and signature strings; @Keep keeps shrinkers from stripping the class.
 */
package org.welnovel.messenger

import androidx.annotation.Keep

@Keep
data class DiscoveryStickerData(val distance: String?, val signature: String?)
