/*
 * Immutable ExtraData holder for a result code, two error fields and a freeze time.
 */
package org.welnovel.messenger

import model.ExtraData

data class BindCountData(
    val resultCode: Int,
    val errnoForIm: Int,
    val errortimes: Int,
    val freezeTime: Int
) : ExtraData
