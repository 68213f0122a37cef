package org.welnovel.ui.moment.messenger;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.ui.ActionBar.BaseFragment;

import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Reads the links in a moment's or a profile's text: they become tappable parts of the text that
 * open the link (in the browser of the fragment given, else in the device's). The emoji of the
 * text are drawn by Emoji.replaceEmoji afterwards.
 */
public class EmojiParser {

    private EmojiParser() {
    }

    /** The text with each web link in it made tappable. */
    public static SpannableStringBuilder parse(CharSequence text, BaseFragment fragment) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            final String url = normalizeUrl(matcher.group());
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Context context = fragment != null && fragment.getParentActivity() != null
                            ? fragment.getParentActivity() : widget.getContext();
                    BrowserUtils.openUrl(context, url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence parseEmoji(CharSequence text, BaseFragment fragment) {
        return parse(text, fragment);
    }

    /** Whether the whole text (trimmed) is one web link. */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static boolean isLink(String text) {
        return isUrl(text);
    }

    /** The link with a scheme: one written without gets http://. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.contains("://")) {
            return "http://" + trimmed;
        }
        return trimmed;
    }
}
