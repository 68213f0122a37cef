/*
 * MomentDM consumer whose invoke returns without reading or saving the moment.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object MomentNoOpConsumer : (MomentDM) -> Unit {
    override fun invoke(`object`: MomentDM) {

    }
}
