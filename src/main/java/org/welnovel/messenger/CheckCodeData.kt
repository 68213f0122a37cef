/*
 * Immutable pair of token and remain strings, usable wherever ExtraData is expected.
 */
package org.welnovel.messenger

import model.ExtraData

data class CheckCodeData(val token: String, val remain: String) : ExtraData
