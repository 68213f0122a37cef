package org.welnovel.messenger

import model.ExtraData

/**
 * Extra data carrying tips text and needResult as an Int.
 */
data class ScanInfo(val tips : String,val needResult : Int) : ExtraData
