/*
 * Moment callback that ignores the moment and returns Unit.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

private object MomentIgnoringCallback : Function1<MomentDM, Unit> {
    override fun invoke(`it`: MomentDM): Unit = Unit
}
