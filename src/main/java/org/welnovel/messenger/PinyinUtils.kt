package org.welnovel.messenger

import org.welnovel.tgnet.TLRPC
import pinyin.CharacterParser

/**
 * Pinyin of names, for sorting and grouping contacts by letter.
 */
class PinyinUtils {

    companion object {

        /** The text with each Chinese character spelled in pinyin; other characters stay. */
        fun toPinyin(text: String?): String =
            if (text.isNullOrEmpty()) "" else CharacterParser.getInstance().getSelling(text)

        /**
         * Fills the user's pinyin: each Chinese character of the name with its reading, the first
         * and last name and the whole name spelled out, and the initials of the name's words (each
         * Chinese character is a word of its own).
         */
        fun generatePinyin(user: TLRPC.User) {
            val pinyin = user.pinyin
            val firstName = user.first_name ?: ""
            val lastName = user.last_name ?: ""
            val fullName = "$firstName $lastName".trim()
            val parser = CharacterParser.getInstance()
            pinyin.charPinyinMap.clear()
            val initials = StringBuilder()
            var inWord = false
            for (ch in fullName) {
                val reading = parser.getSelling(ch.toString())
                if (reading != ch.toString()) {
                    pinyin.charPinyinMap[ch] = reading
                    initials.append(reading[0])
                    inWord = false
                } else if (ch.isWhitespace()) {
                    inWord = false
                } else if (!inWord) {
                    initials.append(ch)
                    inWord = true
                }
            }
            pinyin.firstPinyin = toPinyin(firstName)
            pinyin.lastPinyin = toPinyin(lastName)
            pinyin.pinyinFull = toPinyin(fullName)
            pinyin.pinyinInitials = initials.toString()
        }
    }
}
