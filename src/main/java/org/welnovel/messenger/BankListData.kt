/*
 * Carries one bank entry as a ListItem; code, creation time, ID and name are read-only, the other
 * fields reassignable.
 */
package org.welnovel.messenger

import item.ListItem

/**
 * isGroup is false when a caller leaves it out.
 */
data class BankListData(val BankCode:String,
                        val CreatedAt:String,
                        val ID:Int,
                        val Name:String,
                        var shortName:String,
                        var flag: String,
                        var dyKey: String,
                        var isGroup: Boolean=false) : ListItem
