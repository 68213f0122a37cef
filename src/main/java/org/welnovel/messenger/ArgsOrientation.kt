/*
 * Immutable value pairing an action string with an orientation string, passed as ExtraData.
 */
package org.welnovel.messenger

import ib.ExtraData

data class ArgsOrientation(val action: String, val orientation: String) : ExtraData
