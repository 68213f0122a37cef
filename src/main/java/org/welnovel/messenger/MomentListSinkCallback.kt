/*
 * Moment-list callback that ignores the list and returns Unit.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

private object MomentListSinkCallback : Function1<List<MomentDM>, Unit> {
    override fun invoke(`it`: List<MomentDM>): Unit = Unit
}
