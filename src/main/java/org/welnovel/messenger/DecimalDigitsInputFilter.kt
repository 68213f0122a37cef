/*
 * Limits a text field to non-negative decimals with a set number of fractional digits, two unless
 * changed. The base listener strips disallowed characters first. The override then turns a leading
 * dot into "0.", blocks digits typed after a lone "0", and rejects edits that would go past the
 * fractional limit.
 */
package org.welnovel.messenger

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener

class DecimalDigitsInputFilter : DigitsKeyListener(false, true) {

    private var decimalPlaces = 2

    fun setDecimalPlaces(decimalPlaces: Int): DecimalDigitsInputFilter {
        this.decimalPlaces = decimalPlaces
        return this
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var input = source
        var inputStart = start
        var inputEnd = end
        // A non-null result means the base listener rewrote the input, so the checks below use
        // that text from index 0.
        val filtered = super.filter(source, start, end, dest, dstart, dend)
        if (filtered != null) {
            inputEnd = filtered.length
            input = filtered
            inputStart = 0
        }
        val added = inputEnd - inputStart
        // 允许用户删除字符
        if (added == 0) return input

        if (input.toString() == "." && dstart == 0) return "0."
        // 禁止以0开头输入 如"04"，但是可输入"0."，不允许更改小数点前面的“0”
        if (input.toString() != "." && dest.toString() == "0" && dstart == dest.length) return ""

        val destLength = dest.length
        for (i in 0 until dstart) {
            if (dest[i] == '.') {
                // E.g. dest "1.5" with the dot at index 1 has one fractional digit, so adding one
                // more digit still fits a limit of two.
                val fractional = destLength - (i + 1)
                if (fractional + added <= decimalPlaces) {
                    return SpannableStringBuilder(input, inputStart, inputEnd)
                }
                return ""
            }
        }

        for (i in inputStart until inputEnd) {
            if (input[i] == '.') {
                // 限制小数点后的位数
                val afterInputFractional = inputEnd - i - 1
                val afterDigits = destLength - dend
                // The digits typed after the new dot, plus the dest digits after the edit, must
                // stay within the limit.
                if (afterInputFractional + afterDigits > decimalPlaces) {
                    return ""
                }
                break
            }
        }
        return SpannableStringBuilder(input, inputStart, inputEnd)
    }
}
