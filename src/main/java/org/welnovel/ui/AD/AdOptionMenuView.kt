/*
 * A popup body that shows a localized close label. The whole view, not only the text, is the click
 * target for the close listener, and the listener runs only the callback it is given.
 */
package org.welnovel.ui.AD

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.AdOptionMenuBinding
import org.welnovel.messenger.web.R

class AdOptionMenuView : RelativeLayout {
    private val binding : AdOptionMenuBinding

    constructor(context:Context?,attrs:AttributeSet?):super(context,attrs){
        binding= AdOptionMenuBinding.inflate(LayoutInflater.from(context),this,true)
        binding.closeTextView.setText(LocaleController.getLocalizedString("AdOptionMenuClose", R.string.AdOptionMenuClose))
    }

    /**
     * Each call replaces the previous listener. The companion helper ignores the view.
     */
    fun setOnCloseListener(callBack: () -> Unit){
        setOnClickListener {view->
            onCloseClick(callBack,view)
        }
    }

    companion object{

        private fun onCloseClick(callBack: () -> Unit, view: View?) {
            callBack.invoke()
        }

    }
}
