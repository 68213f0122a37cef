/*
 * Immutable value pairing a user's names and uid with an optional TL file location and a count,
 * passed around as ExtraData.
 */
package org.welnovel.messenger

import ib.ExtraData
import org.welnovel.tgnet.TLRPC

data class NearbyNotifyData(val fileLocation: TLRPC.TL_fileLocation?,
                            val first_name: String,
                            val last_name: String,
                            val uid: Int,
                            val count: Int
) : ExtraData
