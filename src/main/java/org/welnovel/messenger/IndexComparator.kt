/*
 * Orders IndexedItem values by ascending index, using compareValues on the two indexes.
 */
package org.welnovel.messenger

import srv.schema.model.IndexedItem

class IndexComparator : Comparator<IndexedItem> {
    override fun compare(o: IndexedItem, o1: IndexedItem) = compareValues(o.index, o1.index)

}
