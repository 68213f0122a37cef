package org.welnovel.ui

import android.text.InputFilter
import android.text.Spanned

// Drops input that would leave the text empty once the inserted part is trimmed
class BlankInputFilter:InputFilter {
    /**
     * Rebuilds the text as it would look after this edit, with the inserted part trimmed. If that
     * is empty, the insertion is dropped. For example, a space into an empty field is rejected,
     * while a space after "a" is kept untrimmed.
     */
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val repString =
            if (dest != null)
                dest.replaceRange(dstart,dend,source?.subSequence(start,end)?.trim()?:"")
            else
                null
        return if (repString.isNullOrEmpty()) "" else source
    }
}
