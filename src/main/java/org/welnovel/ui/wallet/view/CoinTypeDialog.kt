/*
 * Shows a 270dp-wide dialog listing the payment types from currentSelectTypes in a RecyclerView.
 * CoinTypeAdapter is given the dialog itself, so a tapped row can call selectItem, which reports
 * the type to listener and then dismisses. The close icon only dismisses and never calls the
 * listener. binding is assigned in onCreate, so it is usable only once the dialog has been
 * created.
 */
package org.welnovel.ui.wallet.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ResourceUtils
import java.util.ArrayList
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.databinding.DialogPayTypeSelectBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.adapter.BuyCoinPayType
import org.welnovel.ui.wallet.adapter.CoinTypeAdapter
import org.welnovel.ui.wallet.adapter.CoinTypeItemViewModel

class CoinTypeDialog(context: Context, val currentSelectTypes: ArrayList<BuyCoinPayType>) : Dialog(context) {

    // 初始化数据适配器
    var adapter = CoinTypeAdapter(currentSelectTypes, this)
    lateinit var binding: DialogPayTypeSelectBinding

    // 选择回调
    var listener: SelectListener? = null


    private fun dismissOnClick(dialog: CoinTypeDialog, view: View) {
        dialog.dismiss()
    }

    // 选择某种法币,不负责删除本条数据,调用监听器之后再干掉自身
    fun selectItem(itemVm: CoinTypeItemViewModel) {
        listener?.onItemSelected(itemVm.type)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The window background is cleared so only the root view's stroked background is visible.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val lp = window?.attributes
        // The width is fixed at 270dp and the height wraps the list.
        lp?.width = AndroidUtilities.dp(270f)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        binding = DialogPayTypeSelectBinding.inflate(LayoutInflater.from(context))
        // The layout binding reads the close icon and text color from this object.
        binding.payType = CloseButtonStyle()
        setContentView(binding.root)

        val list = binding.payTypeList
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = this.adapter

        binding.closeImg.setOnClickListener { dismissOnClick(this, it) }

        binding.root.background = createStrokedDrawable(Theme.getColor("key_white_black_text_color"))
    }


    inner class CloseButtonStyle {
        /**
         * The dark theme uses the white close icon so it stays visible on dark backgrounds.
         */
        val icon: Drawable = if (Theme.isDarkTheme())
            ResourceUtils.getDrawable(R.drawable.icon_buycoins_close_white)
        else ResourceUtils.getDrawable(R.drawable.icon_buycoins_close)
        val textColor: Int = Theme.getColor("key_buy_coin_main_text")


    }

    interface SelectListener {
        fun onItemSelected(payType: BuyCoinPayType)
    }

}
