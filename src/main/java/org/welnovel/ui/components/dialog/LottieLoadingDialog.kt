/*
 * Shows a small 80dp loading dialog whose Lottie animation loops one frame range until play() is
 * called, then plays a final range once and dismisses itself. onCreate loads the composition,
 * starts the loop at 2.5× speed and attaches the listener. play() swaps in the closing segment and
 * sets closing; the listener checks this flag, so only that segment's end runs onAnimEnd and then
 * dismisses. play() needs onCreate to have run first; before that, animView is uninitialized and
 * the exception is caught and logged.
 */
package org.welnovel.ui.components.dialog

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.web.R

class LottieLoadingDialog(context: Context) : Dialog(context, R.style.loadingDialog) {

    private var openTime = System.currentTimeMillis()
    private lateinit var animView: LottieAnimationView

    private var onAnimEnd: () -> Unit = {}
    /** Set by play(): only the closing segment's end dismisses the dialog, never the loop's. */
    private var closing = false

    private fun playOnce() {
        try {
            // closing is set only after this cancel, so any end event from the stopped loop cannot
            // dismiss the dialog.
            if (animView.isAnimating) {
                animView.cancelAnimation()
            }
            try {
                // A failed load is only logged, and the composition set in onCreate stays in
                // place.
                val composition = LottieCompositionFactory.fromAssetSync(context, "json/anim/loading.json")
                animView.setComposition(composition.value!!)
            } catch (e: Exception) {
                FileLog.log("Animation load failed")
            }
            // Starts at frame 236, where the loop range ends, and runs once to 400; the speed
            // stays at the 2.5 set in onCreate.
            animView.setMinAndMaxFrame(3 * 78 + 2, 400)
            animView.repeatCount = 0
            closing = true
            animView.playAnimation()
        } catch (e: Exception) {
            FileLog.error(e)
        }
    }

    var cancelOnBack = true

    fun setOnAnimEnd(onAnimEnd: () -> Unit) {
        this.onAnimEnd = onAnimEnd
    }

    fun clearOnAnimEnd() {
        onAnimEnd = {}
    }

    @SuppressLint("CheckResult")
    fun play() {
        playOnce()
    }

    override fun onBackPressed() {
        // When false, back presses are ignored and the dialog stays open.
        if (cancelOnBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(context, R.layout.dialog_loading, null).apply {
            animView = findViewById<LottieAnimationView>(R.id.animationView)!!
        })
        val dialogWindow = window!!
        dialogWindow.attributes = dialogWindow.attributes.apply {
            gravity = Gravity.CENTER

            height = AndroidUtilities.dp(80f)
            width = AndroidUtilities.dp(80f)
        }

        openTime = System.currentTimeMillis()
        try {
            val composition = LottieCompositionFactory.fromAssetSync(context, "json/anim/loading.json")
            animView.setComposition(composition.value!!)
        } catch (e: Exception) {
            FileLog.log("Animation load failed")
        }
        animView.speed = 2.5f
        animView.setMinAndMaxFrame(78 + 40, 3 * 78 + 2)
        animView.repeatMode = LottieDrawable.RESTART
        // -1 repeats without end; only play() replaces this range and repeat count.
        animView.repeatCount = -1
        animView.playAnimation()

        animView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // Both end overloads make the same check, so the end is handled whichever one the
            // animator calls.
            override fun onAnimationEnd(animation: Animator) {
                if (closing) {
                    onAnimEnd.invoke()
                    dismiss()
                }
            }

            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                if (!isReverse && closing) {
                    onAnimEnd.invoke()
                    dismiss()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {

            }
        })
    }
}
