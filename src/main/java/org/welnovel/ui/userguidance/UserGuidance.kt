/*
 * Gates and stores progress for in-app guidance. Progress is a map from guidance type to the step
 * numbers already done; it is persisted through SharedPreferencesUtilities and re-read on every
 * check. The show methods check the account flag, orientation and pending state, then dispatch to
 * the builder for the type. showGuidanceView then posts NOTIFY_SHOW_GUIDANCE_VIEW on the UI thread
 * and marks the step done. requestGuidance pulls the server's list and marks finished types done
 * locally, and reportGuidanceStep tells the server a type was completed.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.appspot.apprtc.LogUtil
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SharedPreferencesUtilities
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.tgnet.ApiTypes

object UserGuidance {

    const val TAG = "UserGuidance "
    const val MAX_STEP_COUNT: Int = 30

    /**
     * Marks the pending steps 1 to 3 of a type as done once its first step is already done.
     * */
    @JvmStatic
    fun startGuidance(type: Int) {
        for (i in 1..3) if (isStepPending(type, i) && hasNoSteps(type)) markStepDone(type, i)
    }

    /**
     * Marks each of steps 1 to 3 of the type as done unless it is already recorded, so a type with
     * fewer steps still gets all three entries.
     */
    private fun markStepsDone(type: Int) {
        for (i in 1..3) if (isStepPending(type, i)) markStepDone(type, i)
    }

    /**
     * Covers types 1, 3, 4, 5, 8 and 11, the same set that startAllGuidance walks. The highlight
     * types 9 and 10 are left untouched.
     */
    private fun markAllDone() {
        markStepsDone(1)
        markStepsDone(3)
        markStepsDone(4)
        markStepsDone(5)
        markStepsDone(8)
        markStepsDone(11)
    }

    /**
     * True once step 1 of the type is recorded as done.
     */
    private fun hasNoSteps(type: Int) = !isStepPending(type, 1)

    @JvmStatic
    @Synchronized
    fun markStepDone(type: Int, step: Int) {
        // Nothing is stored while the width exceeds the height, so a step finished in landscape
        // stays pending.
        if (isScreenLandscape()) return
        // A read failure is treated as an empty map, so the save below writes a map holding only
        // this entry.
        var guidanceMap = try {
            SharedPreferencesUtilities.getUserGuidanceMap()
        } catch (e: Exception) {
            null
        }
        if (guidanceMap == null) guidanceMap = HashMap()

        val info = if (guidanceMap.containsKey(type)) {
            val info = guidanceMap[type] ?: UserGuidanceInfo(type, ArrayList())
            val steps = info.steps ?: ArrayList()
            // The step is appended without a duplicate check. isStepPending only tests membership,
            // so repeats do not change its result.
            steps.add(step)
            info.steps = steps
            info
        } else {
            val steps = ArrayList<Int>()
            steps.add(step)
            UserGuidanceInfo(type, steps)
        }

        guidanceMap[type] = info
        SharedPreferencesUtilities.saveUserGuidanceMap(guidanceMap)
    }

    private fun showGuidanceView(
        currentAccount: Int, type: Int, step: Int, view: View?, params: FrameLayout.LayoutParams?,
        list: ArrayList<GuidanceHighLight>?
    ) {
        // A pending step 1 is shown and then recorded. A later step is shown only once step 1 is
        // done; otherwise the method returns without showing or recording it, so step 2 with step
        // 1 pending returns early. A step that is already done is neither shown nor recorded
        // again.
        if (isStepPending(type, step)) {
            if (hasNoSteps(type) || step == 1) {
                if (isStepPending(type, step))
                    AndroidUtilities.runOnUIThread { showViewOnUi(currentAccount, view, params, list) }
            } else return
        }
        // The step is recorded right after the post is queued, not when the view is dismissed, so
        // it counts as done from this call on.
        if (isStepPending(type, step)) markStepDone(type, step)
    }

    private fun showViewOnUi(
        currentAccount: Int, view: View?, params: FrameLayout.LayoutParams?,
        highLights: java.util.ArrayList<GuidanceHighLight>?
    ) {
        NotificationCenter.getInstance(currentAccount)
            .postNotificationName(NotificationCenter.NOTIFY_SHOW_GUIDANCE_VIEW, view, params, highLights)
    }

    @JvmStatic
    fun show(
        currentAccount: Int, context: Context?,
        type: Int, step: Int
    ) {
        show(currentAccount, context, null, null, type, step)
    }

    @JvmStatic
    fun show(
        currentAccount: Int, context: Context?, heightLightView: View?,
        type: Int, step: Int
    ) {
        show(currentAccount, context, heightLightView, null, type, step)
    }

    @JvmStatic
    fun show(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, type: Int, step: Int
    ) {
        showInternal(currentAccount, context, heightLightView, heightLightClickCallback, null, type, step)
    }

    @JvmStatic
    fun showInternal(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, doneCallback: NotificationCallback?, type: Int, step: Int
    ): Boolean {
        // Returns true once these three checks pass, even when the type has no builder and nothing
        // is shown.
        if (AppConfig2.get(currentAccount).isGuidanceEnabled().not()) return false
        if (isScreenLandscape()) return false
        if (isStepPending(type, step).not()) return false

        when (type) {
            // Types 8 and 11 share the contact builder and are the only types that receive
            // doneCallback.
            8 -> ContactGuidance.build(
                currentAccount, context, heightLightView, heightLightClickCallback, doneCallback, step
            )

            11 -> ContactGuidance.build(
                currentAccount, context, heightLightView, heightLightClickCallback, doneCallback, step
            )

            // Chat and profile guidance get no highlight view or click callback, whatever the
            // caller passed.
            5 -> ChatGuidance.build(currentAccount, context, null, null, step)

            3 -> ProfileGuidance.build(currentAccount, context, null, null, step)

            4 -> GroupGuidance.build(currentAccount, context, heightLightView, heightLightClickCallback, step)

            1 -> RecommendFriendGuidance.build(
                currentAccount, context, heightLightView, heightLightClickCallback, step
            )

            else -> null
        }?.run {
            showGuidanceView(currentAccount, type, step, this.view, this.params, this.highLights)
        }
        return true
    }

    @JvmStatic
    fun showDisplayHighLights(
        currentAccount: Int, context: Context?, displayHighLights: ArrayList<DisplayHighLight>?,
        callback: NotificationCallback?, type: Int, step: Int
    ) {
        // Applies the same gating as showInternal, but for the highlight-list types 9 and 10, and
        // returns no result.
        if (AppConfig2.get(currentAccount).isGuidanceEnabled().not()) return
        if (isScreenLandscape()) return
        if (isStepPending(type, step).not()) return

        when (type) {
            9 -> HighLightsGuidance.build(
                currentAccount, context, displayHighLights, callback, step
            )

            10 ->
                DisplayHighLightsGuidance.build(currentAccount, context, displayHighLights, callback, step)

            else -> null
        }?.run {
            showGuidanceView(currentAccount, type, step, this.view, this.params, this.highLights)
        }
    }

    @JvmStatic
    fun requestGuidance(currentAccount: Int) {
        val list = ApiTypes.GetUserGuidance()

        // The reply is handled in response(), which moves only the refresh notification onto the
        // UI thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(list) { i, error ->
            response(currentAccount, i, error)
        }
    }

    private fun response(currentAccount: Int, response: TlObject?, error: TLRPC.TL_error?) {
        response?.let {
            if (it is ApiTypes.UserGuidanceList) {
                // An empty list marks every local type done and sets hasGuidance to false. A
                // non-empty list marks done only the types whose status is 1 and sets hasGuidance
                // to true. A missing list is treated like an empty one.
                it.guidInfos?.run {
                    if (isNullOrEmpty()) markAllDone()
                    else forEach {
                        if (it.guidanceStatus == 1) markStepsDone(it.guidanceType)
                    }

                    AppConfig2.get(currentAccount).setHasGuidance(this.isNotEmpty())
                } ?: run {
                    AppConfig2.get(currentAccount)?.setHasGuidance(false)
                    markAllDone()
                }

                // Posted only for a UserGuidanceList reply, after local progress has been updated,
                // so listeners read the new state.
                AndroidUtilities.runOnUIThread { refreshGuidance(currentAccount) }
            }
        }
        error?.run {
            LogUtil.log("$TAG$code ", text)
        }
    }

    private fun refreshGuidance(currentAccount: Int) {
        NotificationCenter.getInstance(currentAccount)
            .postNotificationName(NotificationCenter.NOTIFY_REFRESH_GUIDANCE)
    }

    private fun isScreenLandscape(): Boolean {
        // A square display counts as portrait.
        return AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y
    }

    @JvmStatic
    fun isStepPending(type: Int, step: Int): Boolean {
        // A read failure, a missing map or an unknown type all make the step pending.
        val guidanceMap = try {
            SharedPreferencesUtilities.getUserGuidanceMap()
        } catch (e: Exception) {
            null
        }
        val info = guidanceMap?.let {
            it.get(type)
        } ?: UserGuidanceInfo(type, ArrayList())

        val steps = info.steps ?: ArrayList()
        return !steps.contains(step)
    }

    @JvmStatic
    fun startAllGuidance() {
        startGuidance(1)
        startGuidance(3)
        startGuidance(4)
        startGuidance(5)
        startGuidance(8)
        startGuidance(11)
    }

    @JvmStatic
    fun reportGuidanceStep(currentAccount: Int, guidanceType: Int) {
        // Type 5 is the only type that skips NOTIFY_GUIDANCE_STEP_REPORTED; the server request is
        // sent for every type.
        if (guidanceType != 5)
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_REPORTED)
        val list = ApiTypes.UserGuidanceRequest()
        list.guidanceType = guidanceType

        ConnectionsManager.getInstance(currentAccount).sendRequest(list) {
                response, error -> onReportResponse(response, error)
        }
    }

    /**
     * Nothing in the acknowledgement is used. Only errors are logged, with the tag and the error
     * code.
     */
    private fun onReportResponse(response: TlObject?, error: TLRPC.TL_error?) {
        response?.run {
            if (this is TLRPC.ReportGuidanceAck) {
            }
        }
        error?.let {
            LogUtil.log("$TAG${it.code} ", it.text)
        }
    }
}
