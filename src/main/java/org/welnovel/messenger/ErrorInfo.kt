/*
 * Open base that adds errno and des strings, both empty by default, to ib.ExtraData.
 */
package org.welnovel.messenger

open class ErrorInfo : ib.ExtraData {
    var errno: String = ""
    var des: String = ""
}
