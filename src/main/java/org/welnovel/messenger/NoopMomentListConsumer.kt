/*
 * Consumer that ignores every list of moments passed to it.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object NoopMomentListConsumer : Function1<List<MomentDM>, Unit> {
    override fun invoke(it: List<MomentDM>) {
        // no-op
    }
}
