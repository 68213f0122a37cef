/*
 * Pull-to-refresh header that swaps between a looping Lottie spinner and a ripple with completion
 * text. The refresh layout drives it through two callbacks. onStateChanged with PullDownToRefresh
 * starts the spinner and hides the text. onFinish stops and hides the spinner, fires the ripple
 * from the view centre and shows the text. The three child views are created once in init and
 * reused for every refresh cycle.
 */
package org.welnovel.ui.nearby.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.moment.view.DeleteMenuView
import refresh.RefreshHeader
import refresh.RefreshKernel
import refresh.RefreshLayout
import refreshconstant.RefreshState
import refreshconstant.SpinnerStyle

/**
 * Pull-to-refresh header for the nearby people list: plays a Lottie loading animation
 * while pulling and shows a ripple with a completion text once the refresh finishes.
 */
class NearbyLoadingHeader(context: Context) : FrameLayout(context), RefreshHeader {

    var rippleView: DeleteMenuView? = null
    var animationView: LottieAnimationView? = null
    var completeView: TextView? = null


    init {
        rippleView = DeleteMenuView(context)
        rippleView?.setBgColor(Theme.getColor("key_greeter_nearbypeo_loadbg"))
        rippleView?.setRippleColor(Theme.getColor("key_greeter_nearbypeo_loadRipple"))
        // Each finish plays a single 700 ms ripple, not a looping one.
        rippleView?.setRepeat(false)
        rippleView?.setDuration(700L)
        addView(rippleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        animationView = LottieAnimationView(context)
        // The spinner loops until onFinish cancels it, so it runs for the whole refresh however
        // long that takes.
        animationView?.setRepeatCount(LottieDrawable.INFINITE)
        // The asset is picked from the theme once, at construction, so a later theme switch does
        // not change it.
        val dirPath = if(Theme.isNightTheme())"json/anim/people_nearby_loading_night.json" else "json/anim/people_nearby_loading.json"
        // The composition loads asynchronously, and the listener attaches it when ready, so the
        // spinner view stays blank until then.
        LottieCompositionFactory.fromAsset(context, dirPath)
            .addListener {
                animationView?.setComposition(it)
            }
        addView(animationView, LayoutHelper.createFrame(30, 30, Gravity.CENTER))
        completeView = TextView(context)
        completeView?.text = LocaleController.getString("loadNearbyComplete", R.string.loadNearbyComplete)
        completeView?.setTextColor(Theme.getColor("key_greeter_nearbypeo_loadcomplete"))
        completeView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
        // The text starts visible and is hidden only when a pull begins.
        addView(completeView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onInitialized(kernel: RefreshKernel, extendHeight: Int, maxDragHeight: Int) {

    }

    /**
     * Drag offset and percent are ignored, so the visuals change only on a state change and on
     * finish.
     */
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {

    }

    override fun onHorizontalDrag(percent: Float, offset: Int, offsetMax: Int) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        animationView?.cancelAnimation()
        animationView?.visibility = View.GONE
        // The ripple starts at the centre of the header, so a 360×120 header ripples from (180,
        // 60).
        rippleView?.startRipple(width.toFloat() / 2f, height.toFloat() / 2f)
        completeView?.visibility = View.VISIBLE
        rippleView?.invalidate()
        // This matches the 700 ms ripple duration set in init.
        return 700
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (newState == RefreshState.PullDownToRefresh) {
            animationView?.playAnimation()
            animationView?.visibility = View.VISIBLE
            completeView?.visibility = View.GONE
        }
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    /**
     * This replaces the localized default text set in init and persists across later refreshes.
     */
    fun setCompleteText(text: String) {
        completeView?.setText(text)
    }
}
