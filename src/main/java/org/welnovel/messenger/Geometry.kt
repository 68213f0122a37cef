/*
 * Groups one location point, its location_type string, and two MapBounds values (bounds and
 * viewport) as immutable ExtraData.
 */
package org.welnovel.messenger

import model.ExtraData

data class Geometry(val bounds: MapBounds,
                    val location: GeoPoint,
                    val location_type: String,
                    val viewport: MapBounds) : ExtraData
