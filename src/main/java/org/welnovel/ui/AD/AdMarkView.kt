/*
 * A localized ad label whose menu button opens a dropdown popup, holding an AdOptionMenuView,
 * below the label. The popup and its menu view are built once in init, and each mark tap toggles
 * the popup. setCloseAction connects a tap on the menu to closing the popup and then running the
 * caller's callback.
 */
package org.welnovel.ui.AD

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.ViewMomentAdMarkBinding
import org.welnovel.messenger.web.R

class AdMarkView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val binding: ViewMomentAdMarkBinding = ViewMomentAdMarkBinding.inflate(LayoutInflater.from(context),this,true)

    /**
     * lateinit, but setupMenu assigns it during init, so it is set before any tap can reach it.
     */
    lateinit var menuPopWindow: PopupWindow
    private var adOptionMenuView: AdOptionMenuView

    init{
        binding.markTextView.setText(LocaleController.getLocalizedString("ADMark", R.string.ADMark))
        // Must exist before setupMenu, which uses it as the popup's content.
        adOptionMenuView = AdOptionMenuView(context, attrs)
        setupMenu(context)
        setupClickListener()

    }

    private fun setupMenu(context: Context?) {
        menuPopWindow = PopupWindow(context)
        menuPopWindow.setContentView(adOptionMenuView)
        menuPopWindow.width = LayoutParams.WRAP_CONTENT
        menuPopWindow.height = LayoutParams.WRAP_CONTENT
        // A focusable, outside-touchable popup with a background drawable closes on outside taps
        // and on back. ColorDrawable(Color.TRANSPARENT) keeps that background transparent.
        menuPopWindow.isFocusable = true
        menuPopWindow.isTouchable = true
        menuPopWindow.isOutsideTouchable = true
        menuPopWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun dismissMenu() {
        menuPopWindow.dismiss()
    }

    private fun setupClickListener() {
        binding.markMenuView.setOnClickListener {view->
            onMarkClick(this,view)
        }
    }

    private fun showMenu() {
        // Anchors to the whole mark view, not just the tapped menu button.
        menuPopWindow.showAsDropDown(this)
    }

    /**
     * Dismisses the popup before running the callback, so the popup is gone even if the callback
     * hides the banner. Each call replaces the earlier close action.
     */
    fun setCloseAction(closeSuccess: () -> Unit) {
        adOptionMenuView.setOnCloseListener {
            menuPopWindow.dismiss()
            closeSuccess.invoke()
            FileLog.o("close ad")
        }
    }

    companion object {
        // Toggles the option menu below the mark.
        private fun onMarkClick(
                adMarkView: AdMarkView,
                view: View,
                ) {

            // Opens the popup when it is hidden and closes it when it is showing, so a second tap
            // on the mark closes the menu again.
            if (adMarkView.menuPopWindow.isShowing()) {
                adMarkView.dismissMenu()
            } else {
                adMarkView.showMenu()
            }
        }
    }
}
