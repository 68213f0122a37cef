package org.welnovel.ui.redpacket.jsondata

/** What a payment needs set up in the wallet before it can be paid. */
object RpmNotificationInfo {

    /** Whether the pay password and the pay e-mail (to reset it with) are set. */
    class GetRpmResultJsonData_v2(private val payPassword: Boolean, private val email: Boolean) {
        fun hasPayPassword() = payPassword

        fun hasEmail() = email
    }
}
