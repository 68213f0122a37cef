/*
 * Immutable pair of a keyid and an action, both Long, as ExtraData.
 */
package org.welnovel.messenger

import model.ExtraData

data class ReqArgsLimit(val keyid: Long, val action: Long):ExtraData
