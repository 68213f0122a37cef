/*
 * Builds the three-step recommend-friend guidance, used for type 1, and owns the follow-up dialog
 * that offers to turn on friend notifications. Each step's done callback posts
 * NOTIFY_GUIDANCE_STEP_DONE with true. Step 1 also reports type 1 and, if step 1 of type 6 is
 * still pending, opens the dialog on the UI thread. The dialog's buttons record type 6, and on
 * enable also type 7, as done locally and report them to the server.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.NotificationSwitches
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.RecommendFriendViewFactory

object RecommendFriendGuidance {

    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        val viewGroup = when (step) {
            1 -> {
                params = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.RIGHT, 0f, 3f, 0f, 0f)
                RecommendFriendViewFactory().createStep1View(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, true)
                            UserGuidance.reportGuidanceStep(currentAccount, 1)
                            // The pending check runs inside the UI-thread task, just before
                            // showing, so a choice already recorded by then is respected.
                            AndroidUtilities.runOnUIThread {
                                if (UserGuidance.isStepPending(6, 1))
                                    showRecommendDialog(currentAccount, context)
                            }
                        }
                    })
            }

            2 -> {
                // Step 2 differs from step 1 only in its placement and factory builder, and it
                // sends no server report.
                params = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.RIGHT, 20f, 50f, 0f, 0f)
                RecommendFriendViewFactory().createStep2View(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, true)
                        }
                    })
            }

            3 -> {
                params = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.LEFT, 0f, 55f, 0f, 0f)
                RecommendFriendViewFactory().createStep3View(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, true)
                            // Step 3 requires heightLightView to be an EditText; any other
                            // non-null view throws ClassCastException here. The padding is in
                            // pixels and is applied once the bubble is done, then requestLayout
                            // makes the field re-measure.
                            heightLightView?.run {
                                (this as EditText).run {
                                    setPadding(10, 20, 0, 0)
                                    requestLayout()
                                }
                            }
                        }
                    })
            }

            else -> null
        }

        return GuidanceResult(viewGroup, params, null)
    }

    /**
     * Does nothing without a context. Neither the back button nor an outside tap closes the
     * dialog, so the user must pick one of the two buttons, and each button records the choice.
     */
    private fun showRecommendDialog(account: Int, context: Context?) {
        if (context == null) return
        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setTitle(LocaleController.getString("RecommendFriendTipTitle", R.string.RecommendFriendTipTitle))
        builder.setMessage(LocaleController.getString("RecommendFriendTip", R.string.RecommendFriendTip))
        val enable = SpannableString(LocaleController.getString("RecommendFriendTipEnable", R.string.RecommendFriendTipEnable))
        // The span runs from 0 to the label's length, so the whole enable label is bold.
        enable.setSpan(StyleSpan(Typeface.BOLD), 0, enable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setPositiveButton(enable) { dialog, _ ->
            onEnableClicked(account, dialog)
        }

        builder.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel", R.string.RecommendFriendTipCancel)) { dialog, _ ->
            onCancelClicked(account, dialog)
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Enabling turns on the friends switch for the account, then closes step 1 of both type 6 and
     * type 7 and reports each to the server. markStepDone stores nothing in landscape, but the
     * reports are still sent.
     */
    private fun onEnableClicked(account: Int, dialog: DialogInterface) {
        NotificationSwitches.getInstance(account).setFriendsSwitchEnabled(true)
        UserGuidance.markStepDone(6, 1)
        UserGuidance.reportGuidanceStep(account, 6)
        UserGuidance.markStepDone(7, 1)
        UserGuidance.reportGuidanceStep(account, 7)
    }

    /**
     * Declining closes only type 6, which leaves type 7 pending.
     */
    private fun onCancelClicked(account: Int, dialog: DialogInterface) {
        UserGuidance.markStepDone(6, 1)
        UserGuidance.reportGuidanceStep(account, 6)
    }

}
