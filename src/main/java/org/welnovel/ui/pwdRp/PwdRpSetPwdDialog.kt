/*
 * Shows a dialog in which the user types an eight-character password and hands it to an
 * OnPasswordSetListener on confirm. Two input filters limit which characters can be typed and cap
 * the length. A TextWatcher enables the confirm button only at full length, so a confirm can only
 * report an eight-character string. show posts a delayed focus request so that the keyboard opens
 * after the window is up.
 */
package org.welnovel.ui.pwdRp

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import java.util.regex.Pattern
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.PwdRpSetPwdBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

class PwdRpSetPwdDialog(context: Context) : Dialog(context,R.style.CustomDialog) {
    private val binding = PwdRpSetPwdBinding.inflate(LayoutInflater.from(context),null,false)
    /**
     * This drawable is kept as a field so the input box can use it. Inside the apply blocks below,
     * a plain background refers to the view's own property instead.
     */
    private val background = GradientDrawable()

    var listener: OnPasswordSetListener? = null

    interface OnPasswordSetListener {
        fun onPasswordSet(password: String)
    }

    init {
        // 最外层容器背景
        binding.root.apply {
            // Here background is the root view's property, so the root gets its own drawable,
            // separate from the field used by the input.
            background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dpf2(10f)
                setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            }
        }

        // 标题
        binding.title.apply {
            setTextColor(Theme.getColor("key_2e3134_ffffff"))
            text = LocaleController.getString(R.string.PwdRpCustom)
        }

        // 副标题
        binding.subtitle.apply {
            setTextColor(Theme.getColor("key_2e3134_ffffff"))
            text = LocaleController.getString(R.string.PwdRpSetSubTitle)
        }

        // 密码输入框背景
        background.apply {
            cornerRadius = AndroidUtilities.dpf2(10f)
            setColor(Theme.getColor("key_dayF8F8F8_nigh010101"))
        }
        binding.passwordInput.apply {
            // The this@ qualifier is needed because a bare background here would name the
            // EditText's own property.
            background = this@PwdRpSetPwdDialog.background
            setHintTextColor(Theme.getColor(Theme.key_disabledText))
            setTextColor(Theme.getColor(Theme.key_normalText))
            hint = LocaleController.getString(R.string.PwdRpSetHint)
        }

        // 分割线
        binding.divider.setBackgroundColor(Theme.getColor("key_93979B"))

        // 取消按钮
        binding.cancelButton.apply {
            setTextColor(Theme.getColor(Theme.key_buttonText))
            text = LocaleController.getString(R.string.cancel)
        }

        // 设置按钮
        binding.confirmButton.apply {
            setTextColor(Theme.getColor(Theme.key_disabledText))
            text = LocaleController.getString(R.string.PwdRpSet)
            isEnabled = false
        }

        // 设置输入过滤器
        binding.passwordInput.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                val pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]")
                // The whole inserted chunk is rejected if it contains any character outside ASCII
                // letters, digits and the U+4E00–U+9FA5 range. For example, pasting "ab-c" inserts
                // nothing, while "abc" passes. Returning null keeps the source as typed, and the
                // length filter that follows caps the field at eight.
                val matcher = pattern.matcher(source)
                if (matcher.find()) "" else null
            },
            InputFilter.LengthFilter(8)
        )

        // 输入监听
        binding.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = binding.passwordInput.length()
                // Exactly eight characters are required. The length filter already prevents more,
                // so every shorter length greys out and disables the button.
                if (length == 8) {
                    binding.confirmButton.setTextColor(Theme.getColor(Theme.key_buttonText))
                    binding.confirmButton.isEnabled = true
                } else {
                    binding.confirmButton.setTextColor(Theme.getColor(Theme.key_disabledText))
                    binding.confirmButton.isEnabled = false
                }
            }
        })

        binding.cancelButton.setOnClickListener { dismiss() }
        binding.confirmButton.setOnClickListener {
            // The listener is optional. With none set, tapping confirm only closes the dialog.
            listener?.onPasswordSet(binding.passwordInput.text.toString())
            dismiss()
        }

        setContentView(binding.root)
    }

    override fun show() {
        // 延迟显示键盘
        binding.passwordInput.apply {
            // The focus and keyboard request is posted 200 ms ahead, so it runs after super.show
            // below has put the dialog on screen.
            postDelayed({
                focusAndShowKeyboard(this)
            }, 200)
        }
        super.show()
    }

    private fun focusAndShowKeyboard(view: EditText) {
        view.requestFocus()
        AndroidUtilities.showKeyboard(view)
    }
}
