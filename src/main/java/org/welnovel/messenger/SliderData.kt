/*
 * Immutable extra data pairing a float y with bg and fg strings.
 */
package org.welnovel.messenger

import ib.ExtraData

data class SliderData(val y: Float, val bg: String, val fg: String): ExtraData
