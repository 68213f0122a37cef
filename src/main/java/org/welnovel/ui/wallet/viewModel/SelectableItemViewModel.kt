/*
 * A Checkable item model that stores its checked state in an observable, so bound views follow it.
 * On a click it can report itself to a SelectionSet listener and write its index into a shared
 * position field, and it always runs the given callback.
 */
package org.welnovel.ui.wallet.viewModel

import android.view.View
import android.widget.Checkable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.welnovel.messenger.databinding.BuyableCoinTypeBinding
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.myviews.SelectionSet

class SelectableItemViewModel(position: ObservableField<Int>, val onClick: () -> Unit) : Checkable {

    var position : ObservableField<Int> = position
    var checked = ObservableBoolean(false)
    var listener : SelectionSet? = null
    var state:Int = 0
        private set
    val lightColor = Theme.getColor("key_global_light_color")
    val hintColor = Theme.getColor("key_buy_coin_hint_text")

    override fun isChecked(): Boolean = checked.get()

    override fun setChecked(checked: Boolean) {
        this.checked.set(checked)
    }

    override fun toggle() = setChecked(!isChecked)

    /**
     * Only a view bound with BuyableCoinTypeBinding updates the listener and the position. Its tag
     * must hold an Int, or the cast throws. The onClick callback runs for every click.
     */
    fun onClick(v: View) {
        if(DataBindingUtil.getBinding<BuyableCoinTypeBinding>(v) != null){
            listener?.setSelected(this, true)
            position.set(v.tag as Int)
        }

        onClick.invoke()
    }

}
