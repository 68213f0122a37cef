package org.welnovel.ui.knockknock

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import knocksetting_proto.KnockSettingProto
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.FragmentKnockBinding
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.ChatActivityEnterView
import org.welnovel.ui.components.KeyboardAwareLayout
import org.welnovel.ui.components.dialog.KnockTipDialog
import org.welnovel.ui.components.dialog.LottieLoadingDialog

class KnockFragment : BaseFragment(), IUpdateFragment {

    private lateinit var mBinding: FragmentKnockBinding
    private lateinit var chatList: RecyclerView
    private lateinit var addFriendContainer: TextView
    private lateinit var enterView: ChatActivityEnterView

    inner class DismissLoadingAction(
            private val loading: LottieLoadingDialog
    ) : () -> Unit {
        override fun invoke() {
            loading.dismiss()
        }
    }

    inner class ShowResultAction(
            private val loading: LottieLoadingDialog
    ) : (KnockSettingProto.ListResponse) -> Unit {
        /**
         * The loading dialog is dismissed before the tip is shown. Each entry becomes "key.value"
         * followed by a blank line, e.g. key 1 and value "Tap" give "1.Tap\n\n".
         */
        override fun invoke(ret: KnockSettingProto.ListResponse)
        {
            loading.dismiss()
            val str = StringBuilder()
            for (v in ret.textsList) {
                str.append(v.key).append(".").append(v.value).append("\n\n")
            }
            KnockTipDialog(parentActivity, str.toString()).show()
        }
    }

    inner class ResetBindingAction : () -> Unit {
        override fun invoke() {
            mBinding.doorView.reset()
        }
    }

    inner class ShowNetworkErrorAction : () -> Unit {
        override fun invoke() {
            WalletUtils.showAlert(parentActivity, "Acme", LocaleController.getString("networkError", R.string.WalletNetError))
        }
    }

    inner class ResetBindingOnSuccess : () -> Unit {
        override fun invoke() {
            mBinding.doorView.reset()
        }
    }

    inner class ShowNetworkErrorOnFailure : () -> Unit {
        override fun invoke() {
            WalletUtils.showAlert(parentActivity, "Acme", LocaleController.getString("networkError", R.string.WalletNetError))
        }
    }

    inner class RequestWalletAction : () -> Unit {
        override fun invoke(){
            // On success the door view is reset; on failure a network error alert is shown.
            AccountManager.instance().requestWallet(ResetBindingOnSuccess(), ShowNetworkErrorOnFailure())
        }
    }

    class KnockKnockLayout(context: Context, private val fragment: KnockFragment) : KeyboardAwareLayout(context) {

        var enterViewHeight: Int = 0

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            // Keeps ancestors from intercepting any gesture that starts inside this layout, so
            // scrolling parents never steal touches from the chat or input panel.
            parent.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }

        @SuppressLint("RtlHardcoded")
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val frame = this.fragment
            val count = this.childCount
            val keyboardSize = this.keyboardHeight()
            var paddingBottom = 0
            // A keyboard of 20dp or less is treated as hidden. Outside multi-window mode, the
            // bottom is then reserved for the input panel's own panel height.
            if (keyboardSize <= AndroidUtilities.dp(20f) && !AndroidUtilities.isInMultiwindow) {
                paddingBottom = frame.enterView.panelHeight()
            }
            this.setBottomClip(paddingBottom)
            var i = 0
            while (i < count) {
                val w = this.getChildAt(i)
                w.visibility
                val lp = w.layoutParams as FrameLayout.LayoutParams
                val width = w.measuredWidth
                var height = w.measuredHeight
                var gravity = lp.gravity
                // Without an explicit gravity, the child is placed as Gravity.TOP|LEFT (48|3 =
                // 51).
                if (gravity == -1) {
                    gravity = 51
                }

                // These are the Gravity vertical mask (112) and horizontal mask (7). The cases
                // below are CENTER_HORIZONTAL 1, LEFT 3, RIGHT 5, CENTER_VERTICAL 16, TOP 48 and
                // BOTTOM 80.
                val verticalGravity = gravity and 112
                val horizontalGravity = gravity and 7 and 7
                val childLeft: Int
                var childTop: Int
                when (horizontalGravity) {
                    1 -> {
                        childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin
                    }
                    3 -> {
                        childLeft = lp.leftMargin
                    }
                    5 -> {
                        childLeft = r - width - lp.rightMargin
                    }
                    else -> childLeft = lp.leftMargin
                }
                when (verticalGravity) {
                    16 -> childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin
                    48 -> childTop = lp.topMargin + this.paddingTop
                    80 -> childTop = b - paddingBottom - t - height - lp.bottomMargin
                    else -> childTop = lp.topMargin
                }
                // Input popups ignore gravity. In multi-window mode they sit above the input
                // panel, overlapping it by 1dp; otherwise they sit directly below it.
                if (frame.enterView.isPopupView(w)) {
                    if (AndroidUtilities.isInMultiwindow) {
                        childTop = frame.enterView.top - w.measuredHeight + AndroidUtilities.dp(1f)
                    } else {
                        childTop = frame.enterView.bottom
                    }
                } else if (w == frame.actionBar) {
                    // This cancels the paddingTop added by top gravity, so the action bar starts
                    // at its top margin.
                    childTop -= paddingTop
                } else if (w == frame.chatList) {
                    // The chat list fills the space between the action bar and the input panel
                    childTop += frame.actionBar.measuredHeight
                    // Example: a 1000px child with a 100px input panel and a 120px action bar gets
                    // 780px. An open popup panel and a visible add-friend bar (plus 20dp) reduce
                    // it further.
                    height -= frame.enterView.measuredHeight + frame.actionBar.measuredHeight
                    if (frame.enterView.isPopupShowing) {
                        height -= frame.enterView.panelHeight()
                    }
                    if (frame.addFriendContainer.visibility == View.VISIBLE) {
                        height -= frame.addFriendContainer.measuredHeight + AndroidUtilities.dp(20f)
                    }
                }

                w.layout(childLeft, childTop, childLeft + width, childTop + height)
                ++i
            }
            this.notifyHeightChanged()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val frame = this.fragment
            this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
            var height = View.MeasureSpec.getSize(heightMeasureSpec) - this.paddingTop
            // The action bar is measured first because its height, when VISIBLE (0), is subtracted
            // from the space left for other children.
            this.measureChildWithMargins(frame.actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val actionBarHeight = frame.actionBar.measuredHeight
            if (frame.actionBar.visibility == 0) {
                height -= actionBarHeight
            }
            if (this.keyboardHeight() <= AndroidUtilities.dp(20f) && !AndroidUtilities.isInMultiwindow) {
                height -= frame.enterView.panelHeight()
            }
            val count = this.childCount
            val enterView = frame.enterView

            // The input panel is measured before the loop so enterViewHeight is ready for sizing
            // popups. The loop then skips it and the action bar to avoid measuring them twice.
            this.measureChildWithMargins(enterView, widthMeasureSpec, 0, heightMeasureSpec, 0)
            this.enterViewHeight = frame.enterView.measuredHeight
            var i = 0
            while (i < count) {
                val view: View? = this.getChildAt(i)

                // Children that are GONE (8) are not measured.
                if (view != null && view.visibility != 8 && view !== enterView && view !== frame.actionBar) {
                    val measureSpec: Int
                    if (enterView.isPopupView(view)) {
                        if (AndroidUtilities.isInMultiwindow) {
                            if (AndroidUtilities.isKeyboardShowing()) {
                                // With the keyboard showing in multi-window mode, the popup height
                                // is capped at 320dp.
                                measureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320f), height - this.enterViewHeight + actionBarHeight - AndroidUtilities.bottomInset + this.paddingTop), View.MeasureSpec.EXACTLY)
                            } else {
                                measureSpec = View.MeasureSpec.makeMeasureSpec(height - this.enterViewHeight + actionBarHeight - AndroidUtilities.bottomInset + this.paddingTop, View.MeasureSpec.EXACTLY)
                            }
                        } else {
                            // Outside multi-window mode, a popup takes its exact height from its
                            // layout params.
                            measureSpec = View.MeasureSpec.makeMeasureSpec(view.layoutParams.height, View.MeasureSpec.EXACTLY)
                        }

                        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY), measureSpec)
                    } else {
                        this.measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    }
                }

                ++i
            }
        }
    }
}
