/*
 * Wraps a single title string so it can serve as a ListItem.
 */
package org.welnovel.messenger

import item.ListItem

data class BusinessExtra(val title:String) : ListItem
