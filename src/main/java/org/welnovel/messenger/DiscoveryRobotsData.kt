/*
 * Holds an applet URL and name, the same shape as DiscoveryAppletsData, preserved by @Keep.
 */
package org.welnovel.messenger

import androidx.annotation.Keep

@Keep
data class DiscoveryRobotsData(val appletsUrl: String, val appletsName: String)
