/*
 * Value record whose text fields may be null, while id, currentHot and feeType always hold values.
 */
package org.welnovel.messenger

import androidx.annotation.Keep

@Keep
data class DiscoveryGameLiveData(val coverUrl: String?, val currentHot: Int, val nickName:String?, val id: Long, val title: String?, val feeType: Int, val gameIcon: String?)
