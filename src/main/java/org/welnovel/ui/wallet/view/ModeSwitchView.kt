/*
 * Renders a two-button radio toggle between a Potato mode and a Web3 mode and tells
 * ModeChangeListener when the user switches. A switch is accepted only if the current account's
 * MessagesController reports that mode as available. Otherwise the view re-checks the other button
 * and shows a toast. selectedButtonId remembers the last accepted mode. suppressCheckChange lets
 * code change the checked button without running the handler, and selectMode relies on this.
 */
package org.welnovel.ui.wallet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R

class ModeSwitchView(
        context: Context
) : FrameLayout(context) {

    private val binding: org.welnovel.messenger.databinding.ModeSwitchBinding
    var listener: ModeChangeListener? = null
    /**
     * Starts as Potato regardless of which button the layout checks first; only accepted changes
     * and selectMode update it.
     */
    private var selectedButtonId: Int = R.id.btnPotato
    /**
     * While true, the check-change handler returns at once; every place that sets it sets it back
     * to false right after its single isChecked call.
     */
    private var suppressCheckChange: Boolean = false

    init {
        binding = org.welnovel.messenger.databinding.ModeSwitchBinding.inflate(LayoutInflater.from(context))
        addView(binding.root, org.welnovel.ui.components.LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        // Setting isChecked on a grouped radio button calls this listener synchronously, which is
        // why the reverts below raise suppressCheckChange around their own isChecked call.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (suppressCheckChange) {
                return@setOnCheckedChangeListener
            }

            if (selectedButtonId == checkedId) {
                // 点击同一模式：不处理
                return@setOnCheckedChangeListener
            }

            AndroidUtilities.hideKeyboard(this)
            when (checkedId) {
                R.id.btnPotato -> {
                    if (MessagesController.getInstance(UserConfig.selectedAccount).hasPtWallet()) {
                        selectedButtonId = checkedId
                        listener?.onPotatoSelected()
                    } else {
                        // Example: with Web3 selected and no Potato wallet, a tap on Potato
                        // re-checks Web3 with the handler muted, selectedButtonId stays Web3, no
                        // listener method runs and the toast appears.
                        suppressCheckChange = true
                        binding.btnWeb3.isChecked = true
                        suppressCheckChange = false
                        AndroidUtilities.showToast(LocaleController.getString("FunctionDisable", R.string.FunctionDisable))
                    }
                }
                R.id.btnWeb3 -> {
                    if (MessagesController.getInstance(UserConfig.selectedAccount).isWeb3Enabled()) {
                        selectedButtonId = checkedId
                        listener?.onWeb3Selected()
                    } else {
                        // Mirror of the Potato case: a disabled Web3 returns the check to Potato
                        // and leaves selectedButtonId unchanged.
                        suppressCheckChange = true
                        binding.btnPotato.isChecked = true
                        suppressCheckChange = false
                        AndroidUtilities.showToast(LocaleController.getString("FunctionDisable", R.string.FunctionDisable))
                    }
                }
            }
        }

        // web3选中：文字黑色、背景白色
        binding.btnWeb3.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
                ),
                intArrayOf(
                    0xFF323232.toInt(),  // 黑色文字
                    0xFFFFFFFF.toInt()   // 白色文字
                )
            )
        )
        // Checked gives a white pill with a 9dp radius, and unchecked is transparent so the
        // container background shows through; the Potato selector below is identical.
        val web3Selector = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                GradientDrawable().apply {
                    cornerRadius = AndroidUtilities.dp(9F).toFloat()
                    setColor(0xFFFFFFFF.toInt())
                }
            )
            addState(
                intArrayOf(-android.R.attr.state_checked),
                ColorDrawable(Color.TRANSPARENT)
            )
        }
        binding.btnWeb3.background = web3Selector

        // potato选中：文字黑色、背景白色
        binding.btnPotato.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
                ),
                intArrayOf(
                    0xFF323232.toInt(),  // 黑色文字
                    0xFFFFFFFF.toInt()   // 白色文字
                )
            )
        )

        val potatoSelector = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                GradientDrawable().apply {
                    cornerRadius = AndroidUtilities.dp(9F).toFloat()
                    setColor(0xFFFFFFFF.toInt())
                }
            )
            addState(
                intArrayOf(-android.R.attr.state_checked),
                ColorDrawable(Color.TRANSPARENT)
            )
        }
        binding.btnPotato.background = potatoSelector

        // 外容器背景：半透明白色
        binding.root.apply {
            background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(10F).toFloat()
                // 51 of 255 is about 20% opacity, applied to the white fill.
                alpha = 51// 设置透明度
                setColor(0xFFFFFFFF.toInt())
            }
        }
    }

    interface ModeChangeListener {
        fun onPotatoSelected()
        fun onWeb3Selected()
    }

    /**
     * Mode 0 selects Potato and any other value selects Web3. With reset true no callback fires.
     * With reset false the change runs through the handler, including the enabled check and the
     * listener, and selectedButtonId is assigned only if the button stays checked. The flag is
     * always false again afterwards.
     */
    fun selectMode(mode: Int, reset: Boolean = true) {
        if (mode == 0) {
            suppressCheckChange = reset
            binding.btnPotato.isChecked = true
            if (reset || binding.btnPotato.isChecked) selectedButtonId = R.id.btnPotato
            suppressCheckChange = false
        } else {
            suppressCheckChange = reset
            binding.btnWeb3.isChecked = true
            // Example: selectMode(1, false) while Web3 is disabled makes the handler re-check
            // Potato, so btnWeb3 is no longer checked and selectedButtonId keeps its old value. If
            // the button was already checked, setting it again fires no handler, and this
            // assignment still records the mode.
            if (reset || binding.btnWeb3.isChecked) selectedButtonId = R.id.btnWeb3
            suppressCheckChange = false
        }
    }

    /**
     * Reads the button's checked state directly rather than selectedButtonId.
     */
    fun isWeb3Checked(): Boolean {
        return binding.btnWeb3.isChecked
    }
}
