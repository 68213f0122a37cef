/*
 * Singleton MomentDM callback with an empty body, leaving the moment untouched.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object MomentIgnoringConsumer : (MomentDM) -> Unit {
    override fun invoke(moment: MomentDM) {

    }
}
