/*
 * Pairs a mutable domain string with an integer user_id as ExtraData.
 */
package org.welnovel.messenger

import model.ExtraData

data class BotActionDialogData(var domain:String, var user_id:Int):ExtraData
