/*
 * Orders moments newest first by swapping the arguments passed to compareValues on postTime.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

class MomentPostTimeComparator : Comparator<MomentDM> {
    override fun compare(first: MomentDM, second: MomentDM): Int {
        return compareValues(second.postTime, first.postTime)
    }
}
