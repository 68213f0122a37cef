/*
 * Wraps one Long key id as an ib.ExtraData value.
 */
package org.welnovel.messenger

import ib.ExtraData

data class Keyid(val keyid: Long) : ExtraData
