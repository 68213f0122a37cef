/*
 * Acts as the load-more footer of a refresh layout: a centered label on a themed background whose
 * text follows the pull-up states. onStateChanged sets the text for pulling, releasing and
 * loading, and onFinish sets the complete text. The remaining callbacks do nothing.
 */
package org.welnovel.ui.nearby.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import refresh.RefreshFooter
import refresh.RefreshKernel
import refresh.RefreshLayout
import refreshconstant.RefreshState
import refreshconstant.SpinnerStyle
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

class RefreshFooterView(context: Context) : FrameLayout(context), RefreshFooter {

    var tipView: TextView? = null

    init {
        setBackgroundColor(Theme.getColor("key_greeter_nearbypeo_loadbg"))
        tipView = TextView(context).also {
            it.setTextColor(Theme.getColor("key_day323232_nightffffff"))
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.fontSize(24).toFloat())
            addView(it, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    /**
     * Returns itself, so this FrameLayout is the view the refresh layout shows.
     */
    override fun getView(): View {
        return this
    }

    /**
     * Only these three states change the text. Any other state keeps the last one, so the complete
     * text set by onFinish stays until the next pull up.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (newState == RefreshState.PullUpToLoad) {
            tipView?.text = LocaleController.getString("", R.string.SwipeToLoadMore)
        } else if (newState == RefreshState.ReleaseToLoad) {
            tipView?.text = LocaleController.getString("", R.string.ReleaseToLoad)
        } else if (newState == RefreshState.Loading) {
            tipView?.text = LocaleController.getString("", R.string.LoadingMore)
        }
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * Returns false whatever flag is passed and stores nothing, so the label has no no-more-data
     * text.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return false
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    /**
     * Sets the complete text and hands 400 back to the refresh layout as the result of finishing.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        tipView?.text = LocaleController.getString("", R.string.RefreshComplete)
        return 400
    }

    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {}

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
}
