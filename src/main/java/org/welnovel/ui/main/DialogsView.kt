package org.welnovel.ui.main

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Lambda
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.tgnet.TLRPC

class DialogsView {

    /**
     * Turns animated fractions into incremental scrollBy steps. Deltas come from truncated
     * absolute positions, so they sum to exactly end minus start. For example, 0→100: fraction
     * 0.25 gives 25 (dy 25), then 0.5 gives 50 (dy 25).
     */
    class ScrollAnimationListener(private val startValue: Float, private val endValue: Float, private val dialogsView: DialogsView) : ValueAnimator.AnimatorUpdateListener {
        var lastValue: Int

        init {

            lastValue = startValue.toInt()
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            val value = AndroidUtilities.lerp(startValue, endValue, animatedValue).toInt()
            val dy = value - lastValue
            lastValue = value
            dialogsView.recyclerView?.scrollBy(0, dy)
            dialogsView.invalidate()
        }
    }

    class DialogOptionAction(private val dialogsView: DialogsView, private val dialog: TLRPC.Dialog2) : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
            // The second argument is 0 on page 0 and 1 on any other page.
            dialogsView.activity.messagesController.deleteDialog(dialog.id, if (dialogsView.currentPage == 0) 0 else 1, -1, 0)
        }
    }

    class DialogHideAction(private val dialogsView: DialogsView, private val dialogId: Long, private val hide: Boolean) : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
            dialogsView.activity.messagesController.hiddenDialogs.setDialogHidden(dialogId, hide, true, true)
        }
    }

    class DialogUnhideAction(private val dialogsView: DialogsView, private val dialogId: Long, private val hide: Boolean) : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
            // Passes the inverse of hide and false for the third flag, unlike DialogHideAction.
            dialogsView.activity.messagesController.hiddenDialogs.setDialogHidden(dialogId, !hide, false, true)
        }
    }
}
