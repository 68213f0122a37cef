/*
 * Carries the fields of a pay-way setting request, with action defaulting to "get".
 */
package org.welnovel.ui.wallet.model

import org.welnovel.messenger.AndroidUtilities

/**
 * Omitting deviceId calls AndroidUtilities.getDeviceId() when the object is constructed.
 */
data class GetPayWaySetReq(var pubkeyId :Int = 0,
                             var pwd :String = "",
                             var pubkey :String = "",
                             var action :String = "get",
                             var deviceId : String = AndroidUtilities.getDeviceId()): LangRequest()
