package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Emoji in text: each emoji (with its skin tone, variation selector, joiners and flags) becomes an
 * {@link EmojiSpan} that draws it with the system emoji font at the size asked for, and
 * {@link EmojiDrawable} draws one emoji where a drawable is wanted. Also keeps each account's
 * recent emojis and chosen skin tones.
 */
public class Emoji {

    private static final int MAX_RECENT_EMOJI_COUNT = 48;
    private static final int MAX_BIG_EMOJI_COUNT = 3;

    @SuppressWarnings("unchecked")
    public static final ArrayList<String>[] recentEmojis = new ArrayList[UserConfig.MAX_ACCOUNT_COUNT];
    @SuppressWarnings("unchecked")
    public static final HashMap<String, String>[] emojiColor = new HashMap[UserConfig.MAX_ACCOUNT_COUNT];

    private static final boolean[] recentEmojiLoaded = new boolean[UserConfig.MAX_ACCOUNT_COUNT];
    private static final HashMap<String, EmojiDrawable> drawables = new HashMap<>();
    private static boolean lastReplacedBig;
    private static boolean lastReplacedOnlyEmoji;

    static {
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            recentEmojis[a] = new ArrayList<>();
            emojiColor[a] = new HashMap<>();
        }
    }

    /** Loads the selected account's recent emojis and skin tones. */
    public static void init() {
        loadRecentEmojis();
    }

    /** Drops the drawn emoji so that they are drawn anew (after a size or font change). */
    public static void reloadEmojis() {
        synchronized (drawables) {
            drawables.clear();
        }
    }

    /** Emoji are drawn from the system font, so none is ever waiting for an image. */
    public static boolean isEmojiLoading() {
        return false;
    }

    // recognising emoji

    private static boolean isEmojiStart(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF
                || cp >= 0x2600 && cp <= 0x27BF
                || cp >= 0x2300 && cp <= 0x23FF
                || cp >= 0x2B00 && cp <= 0x2BFF
                || cp >= 0x2190 && cp <= 0x21FF
                || cp >= 0x2900 && cp <= 0x297F
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    private static boolean isModifier(int cp) {
        return cp >= 0x1F3FB && cp <= 0x1F3FF || cp == 0xFE0F || cp == 0x20E3 || cp >= 0xE0020 && cp <= 0xE007F;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    /**
     * The end of the emoji starting at start, or -1 when none starts there. A keycap (digit, # or *
     * followed by FE0F 20E3), joined sequences, skin tones and two-letter flags are one emoji.
     */
    private static int emojiEnd(CharSequence text, int start) {
        int length = text.length();
        int cp = Character.codePointAt(text, start);
        int end = start + Character.charCount(cp);
        if ((cp >= '0' && cp <= '9' || cp == '#' || cp == '*')) {
            int i = end;
            if (i < length && text.charAt(i) == 0xFE0F) {
                i++;
            }
            return i < length && text.charAt(i) == 0x20E3 ? i + 1 : -1;
        }
        if (isRegionalIndicator(cp)) {
            if (end < length) {
                int next = Character.codePointAt(text, end);
                if (isRegionalIndicator(next)) {
                    return end + Character.charCount(next);
                }
            }
            return end;
        }
        if (!isEmojiStart(cp)) {
            return -1;
        }
        while (end < length) {
            int next = Character.codePointAt(text, end);
            if (isModifier(next)) {
                end += Character.charCount(next);
            } else if (next == 0x200D && end + 1 < length) {
                int joined = Character.codePointAt(text, end + 1);
                if (!isEmojiStart(joined)) {
                    break;
                }
                end += 1 + Character.charCount(joined);
            } else {
                break;
            }
        }
        return end;
    }

    // text

    /**
     * Marks every emoji of cs with an EmojiSpan of the given size. A Spannable is marked in place
     * and returned; other text is copied first. Afterwards {@link #isLastReplacedBig()} tells
     * whether the text was only one to three emoji.
     */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return replaceEmoji(cs, fontMetrics, size, createNew, null);
    }

    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size, boolean createNew, int[] emojiOnly) {
        lastReplacedBig = false;
        lastReplacedOnlyEmoji = false;
        if (TextUtils.isEmpty(cs)) {
            return cs;
        }
        Spannable spannable;
        if (!createNew && cs instanceof Spannable) {
            spannable = (Spannable) cs;
        } else {
            spannable = Spannable.Factory.getInstance().newSpannable(cs.toString());
        }
        int count = 0;
        boolean onlyEmoji = true;
        int length = spannable.length();
        for (int i = 0; i < length; ) {
            int end = emojiEnd(spannable, i);
            if (end > i) {
                if (spannable.getSpans(i, end, EmojiSpan.class).length == 0) {
                    spannable.setSpan(new EmojiSpan(spannable.subSequence(i, end).toString(), size, fontMetrics), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                count++;
                i = end;
            } else {
                int cp = Character.codePointAt(spannable, i);
                if (!Character.isWhitespace(cp)) {
                    onlyEmoji = false;
                }
                i += Character.charCount(cp);
            }
        }
        if (emojiOnly != null) {
            emojiOnly[0] = onlyEmoji ? count : 0;
        }
        lastReplacedOnlyEmoji = onlyEmoji && count > 0;
        lastReplacedBig = lastReplacedOnlyEmoji && count <= MAX_BIG_EMOJI_COUNT;
        return spannable;
    }

    public static boolean isLastReplacedBig() {
        return lastReplacedBig;
    }

    public static boolean shouldShowBigEmoji() {
        return lastReplacedBig;
    }

    /** Text made only of emoji shows as pictures, which are not selected like letters. */
    public static boolean isTextSelectable() {
        return !lastReplacedOnlyEmoji;
    }

    /** The emoji without its variation selector (FE0F), the form recents and tones are kept in. */
    public static String fixEmoji(String emoji) {
        if (emoji == null) {
            return null;
        }
        return emoji.replace("\uFE0F", "");
    }

    /** The emoji without skin tone, the base the tone choices are keyed by. */
    public static String normalizeEmoji(String emoji) {
        if (emoji == null) {
            return null;
        }
        return fixEmoji(emoji).replaceAll("[\uD83C\uDFFB-\uD83C\uDFFF]", "");
    }

    /** The emoji with the skin tone after its first character (before any joiner). */
    public static String addColorToCode(String code, String color) {
        if (code == null || color == null) {
            return code;
        }
        int first = Character.charCount(code.codePointAt(0));
        String end = code.substring(first).replace("\uFE0F", "");
        return code.substring(0, first) + color + end;
    }

    public static EmojiDrawable getEmojiDrawable(CharSequence code) {
        if (TextUtils.isEmpty(code) || emojiEnd(code, 0) != code.length()) {
            return null;
        }
        String key = code.toString();
        synchronized (drawables) {
            EmojiDrawable drawable = drawables.get(key);
            if (drawable == null) {
                drawable = new EmojiDrawable(key);
                drawables.put(key, drawable);
            }
            return drawable;
        }
    }

    // recents and skin tones, per account

    private static SharedPreferences preferences() {
        Context context = AppContextHolder.getContext();
        return context.getSharedPreferences("emoji" + UserConfig.selectedAccount, Context.MODE_PRIVATE);
    }

    public static void addRecentEmoji(String code) {
        ArrayList<String> recent = recentEmojis[UserConfig.selectedAccount];
        recent.remove(code);
        recent.add(0, code);
        while (recent.size() > MAX_RECENT_EMOJI_COUNT) {
            recent.remove(recent.size() - 1);
        }
    }

    public static void loadRecentEmojis() {
        int account = UserConfig.selectedAccount;
        if (recentEmojiLoaded[account]) {
            return;
        }
        recentEmojiLoaded[account] = true;
        SharedPreferences preferences = preferences();
        recentEmojis[account].clear();
        String recent = preferences.getString("recent", "");
        if (!recent.isEmpty()) {
            for (String code : recent.split(",")) {
                recentEmojis[account].add(code);
            }
        }
        emojiColor[account].clear();
        String colors = preferences.getString("color", "");
        if (!colors.isEmpty()) {
            for (String pair : colors.split(",")) {
                String[] parts = pair.split("=");
                if (parts.length == 2) {
                    emojiColor[account].put(parts[0], parts[1]);
                }
            }
        }
    }

    public static void saveRecentEmojis() {
        preferences().edit().putString("recent", TextUtils.join(",", recentEmojis[UserConfig.selectedAccount])).apply();
    }

    public static void saveEmojiColor() {
        StringBuilder builder = new StringBuilder();
        for (HashMap.Entry<String, String> entry : emojiColor[UserConfig.selectedAccount].entrySet()) {
            if (builder.length() != 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        preferences().edit().putString("color", builder.toString()).apply();
    }

    // drawing

    /** One emoji drawn with the system emoji font, scaled to the drawable's bounds. */
    public static class EmojiDrawable extends Drawable {

        private final String code;
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        public EmojiDrawable(String code) {
            this.code = code;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bounds.isEmpty()) {
                return;
            }
            paint.setTextSize(bounds.height() * 0.8f);
            paint.getTextBounds(code, 0, code.length(), textBounds);
            canvas.drawText(code, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return AndroidUtilities.dp(20);
        }

        @Override
        public int getIntrinsicHeight() {
            return AndroidUtilities.dp(20);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** An emoji in text, drawn size pixels square on the line. */
    public static class EmojiSpan extends ReplacementSpan {

        public final String emoji;
        private int size;
        private Paint.FontMetricsInt fontMetrics;
        /** The drawn size relative to the size of the line it sits in. */
        public float scale = 1f;
        private final EmojiDrawable drawable;

        public EmojiSpan(String emoji, int size, Paint.FontMetricsInt fontMetrics) {
            this.emoji = emoji;
            this.size = size;
            this.fontMetrics = fontMetrics;
            this.drawable = new EmojiDrawable(emoji);
        }

        /** Takes the line metrics and emoji size of the text's new size. */
        public void replaceFontMetrics(Paint.FontMetricsInt metrics, int size) {
            fontMetrics = metrics;
            this.size = size;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                if (fontMetrics != null) {
                    fm.ascent = fontMetrics.ascent;
                    fm.descent = fontMetrics.descent;
                    fm.top = fontMetrics.top;
                    fm.bottom = fontMetrics.bottom;
                } else {
                    paint.getFontMetricsInt(fm);
                }
            }
            return size;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int center = (top + bottom) / 2;
            int drawn = (int) (size * scale);
            drawable.setBounds((int) x + (size - drawn) / 2, center - drawn / 2, (int) x + (size + drawn) / 2, center + drawn / 2);
            drawable.draw(canvas);
        }
    }
}
