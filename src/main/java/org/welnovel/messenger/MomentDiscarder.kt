/*
 * A moment callback with an empty body; the MomentDM passed in is ignored.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal object MomentDiscarder : (org.welnovel.ui.moment.db.dbmodel.MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {}
}
