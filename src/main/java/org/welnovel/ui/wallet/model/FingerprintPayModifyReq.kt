/*
 * Request body for modifying fingerprint pay; besides the fields of the cancel request it carries
 * a token, and action defaults to "modify".
 */
package org.welnovel.ui.wallet.model

import org.welnovel.messenger.AndroidUtilities

/**
 * The default deviceId is read from AndroidUtilities.getDeviceId() each time an instance is built
 * without one.
 */
data class FingerprintPayModifyReq(var pubkeyId : Int = 0,
                   var pwd: String = "",
                   var pubkey : String = "",
                   var token : String = "",
                   var action: String = "modify",
                   var deviceId : String = AndroidUtilities.getDeviceId(),
                   var payType: String = "fingerpay") : LangRequest()
