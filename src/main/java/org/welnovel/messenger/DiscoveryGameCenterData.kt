/*
 * Holds a game URL and name, which @Keep preserves through code shrinking.
 */
package org.welnovel.messenger

import androidx.annotation.Keep

@Keep
data class DiscoveryGameCenterData(val gameUrl: String, val gameName: String)
