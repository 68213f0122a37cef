/*
 * Immutable latitude/longitude pair of doubles usable as ExtraData; values are not range-checked.
 */
package org.welnovel.messenger

import extra.ExtraData

data class GeoPoint(val lat:Double,val lng:Double) : ExtraData
