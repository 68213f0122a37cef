/*
 * A singleton callback that accepts a list of MomentDM of any size and returns without touching
 * it.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal object MomentListIgnorer : Lambda<Unit>(1), Function1<List<MomentDM>, Unit> {

    fun accept(it: List<MomentDM>) {
    }

    override fun invoke(p1: List<MomentDM>) {
        accept(p1)
    }
}
