package org.welnovel.messenger;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;

import java.util.HashMap;
import java.util.HashSet;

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

    /**
     * The emoji that take a skin tone (the Unicode Emoji_Modifier_Base property: ☝, ✊ … 🫸), as
     * strings.
     */
    public static final HashSet<String> emojiColoredList = new HashSet<>();

    static {
        for (int c = 0xA9; c <= 0x3299; c++) {
            if (UCharacter.hasBinaryProperty(c, UProperty.EMOJI)) {
                emojiChars.put((char) c, true);
            }
        }
        for (int c = 0x261D; c <= 0x1FAFF; c++) {
            if (UCharacter.hasBinaryProperty(c, UProperty.EMOJI_MODIFIER_BASE)) {
                emojiColoredList.add(new String(Character.toChars(c)));
            }
        }
    }
}
