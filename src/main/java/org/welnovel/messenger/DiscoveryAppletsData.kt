/*
 * Holds an applet URL and name; @Keep keeps shrinkers from removing or renaming it.
 */
package org.welnovel.messenger

import androidx.annotation.Keep

@Keep
data class DiscoveryAppletsData(val appletsUrl: String, val appletsName: String)
