/*
 * Request body for cancelling fingerprint pay, with action defaulting to "cancel" and payType to
 * "fingerpay".
 */
package org.welnovel.ui.wallet.model

import org.welnovel.messenger.AndroidUtilities

/**
 * When no deviceId is given, AndroidUtilities.getDeviceId() is called anew for each instance,
 * because Kotlin evaluates default arguments at every construction.
 */
data class FingerprintPayCancelReq(
        var pubkeyId: Int = 0,
        var pwd: String = "",
        var pubkey: String = "",
        var action: String = "cancel",
        var deviceId: String = AndroidUtilities.getDeviceId(),
        var payType: String = "fingerpay"
) : LangRequest()
