/*
 * A map rectangle given by its northeast and southwest GeoPoint corners, printed as Bound.
 */
package org.welnovel.messenger

import ib.ExtraData

data class MapBounds(
    val northeast: GeoPoint,
    val southwest: GeoPoint
) : ExtraData {
    override fun toString(): String = "Bound(northeast=$northeast, southwest=$southwest)"
}
