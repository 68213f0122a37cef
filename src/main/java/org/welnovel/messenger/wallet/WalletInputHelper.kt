package org.welnovel.messenger.wallet

import android.text.InputFilter
import android.text.InputType
import android.widget.EditText

/** Amount fields of the wallet: a decimal number with at most two decimals. */
object WalletInputHelper {

    @JvmStatic
    fun setAmountFilter(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editText.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val text = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            if (text.contains(".") && text.substring(text.indexOf('.') + 1).length > 2) "" else null
        })
    }
}
