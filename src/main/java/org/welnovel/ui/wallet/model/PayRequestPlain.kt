package org.welnovel.ui.wallet.model

import org.welnovel.messenger.AndroidUtilities

/**
 * Turns a way of paying on (header 23): the key exchange's id, the encrypted pay password and the
 * encrypted public key of the device's signing key; fingerprint pay unless payType says otherwise.
 */
data class PayRequestPlain(
        var pubkeyId: Int = 0,
        var pwd: String = "",
        var pubkey: String = "",
        var action: String = "set",
        var deviceId: String = AndroidUtilities.getDeviceId(),
        var payType: String = "fingerpay"
) : LangRequest()
