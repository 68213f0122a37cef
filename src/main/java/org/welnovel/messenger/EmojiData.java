package org.welnovel.messenger;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;

import java.util.HashMap;

/**
 * Emoji tables.
 */
public class EmojiData {

    /**
     * The single characters of the Basic Multilingual Plane that are emoji by themselves (the
     * Unicode Emoji property: ©, ®, ‼ … ㊙), keyed by the character; digits, '#' and '*' are emoji
     * only with U+20E3 and are left out.
     */
    public static final HashMap<Character, Boolean> emojiChars = new HashMap<>();

    static {
        for (int c = 0xA9; c <= 0x3299; c++) {
            if (UCharacter.hasBinaryProperty(c, UProperty.EMOJI)) {
                emojiChars.put((char) c, true);
            }
        }
    }
}
