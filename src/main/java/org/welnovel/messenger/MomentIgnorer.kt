/*
 * A singleton callback that accepts one MomentDM and returns without touching it.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal object MomentIgnorer : Lambda<Unit>(1), Function1<MomentDM, Unit> {

    fun accept(it: MomentDM) {
    }

    override fun invoke(p1: MomentDM) {
        accept(p1)
    }
}
