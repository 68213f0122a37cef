/*
 * Holds one mutable url, defaulted so it can be built without arguments.
 */
package org.welnovel.messenger

import model.ExtraData

data class AwardHistory(var url: String = ""):ExtraData
