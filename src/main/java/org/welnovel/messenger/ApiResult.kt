/*
 * Open result type whose success flag, code and message start as false, -1 and empty.
 */
package org.welnovel.messenger

import ib.ExtraData

open class ApiResult : ExtraData {
    var success: Boolean=false
    var code: Int=-1
    var message:String=""
}
