/*
 * ExtraData carrying href and target; both default to empty strings when omitted.
 */
package org.welnovel.messenger

import ib.ExtraData

data class OpenViewParam(val href: String = "", val target: String = "") : ExtraData
