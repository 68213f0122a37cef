/*
 * Wraps a single appid string so it can be passed as ExtraData.
 */
package org.welnovel.messenger

import ib.ExtraData

data class ArgsAppid(val appid: String) : ExtraData
