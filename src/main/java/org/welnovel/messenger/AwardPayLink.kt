/*
 * Holds an award flag and a URL, both defaulted, as extra data.
 */
package org.welnovel.messenger

import ib.ExtraData

data class AwardPayLink(
    var award :Boolean = false,
    var url :String = ""
):ExtraData
