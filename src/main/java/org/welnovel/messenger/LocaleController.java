/*
 * Serves the app's strings, plural forms, text direction and date, time and duration texts in one
 * current language, held by a lazily built singleton. The constructor and setLanguage both go
 * through applyLocale, which sets the locale, its LocaleInfo, the Chinese and right-to-left flags,
 * and then rebuilds every shared date formatter. A language tag saved under "language" in the
 * "mainconfig" preferences overrides the device language, both at start and on configuration
 * changes. String lookups resolve a resource id, by name when it is 0, and turn any failure into a
 * "LOC_ERR: " text instead of throwing. Dates arrive as Unix seconds and are multiplied by 1000
 * before formatting.
 */
package org.welnovel.messenger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import org.welnovel.tgnet.TLRPC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's strings (from R.string, in the device's language), plural forms, direction and the
 * date, time and duration texts. Plural forms are the string resources named Key_zero, Key_one,
 * Key_two, Key_few, Key_many and Key_other; the form follows the current language.
 */
public class LocaleController {

    /**
     * Both direction flags are set together in applyLocale from the same locale, so either name
     * reads the same value.
     */
    public static boolean isRTL = false;
    public static boolean isRtl = false;
    public static int nameDisplayOrder = 1;
    public static boolean styleWholeText;

    /**
     * Every formatter below is replaced by recreateFormatters on each applyLocale, so code that
     * kept a reference to an old instance keeps formatting in the old language.
     */
    public SimpleDateFormat formatterDay;
    public SimpleDateFormat formatterWeekday;
    public SimpleDateFormat formatterMonth;
    public SimpleDateFormat formatterYear;
    public SimpleDateFormat formatterMonthYear;
    public SimpleDateFormat formatterYearMonth;
    public SimpleDateFormat formatterMonthDayTime;
    public SimpleDateFormat formatterYearMonthDayTime;
    public SimpleDateFormat dateFormatter;
    public SimpleDateFormat dayFormatter;
    public SimpleDateFormat timeFormatter;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat shortDateFormatter;
    public SimpleDateFormat generalFormatter;
    public boolean isChinese;

    /**
     * The locale all String.format calls and plural rules use; it is never null once the
     * constructor has run applyLocale.
     */
    private Locale currentLocale;
    private LocaleInfo currentLocaleInfo;

    /** A language: shortName, languageCode and langCode are all "en", "zh_cn", "zh_tw"... */
    public static class LocaleInfo {
        public String name;
        public String nameEnglish;
        public String shortName;
        public String languageCode;
        public String langCode;

        /**
         * Chinese is split by script or region into "zh_tw" or "zh_cn"; for example "zh-Hant" or
         * "zh-HK" gives "zh_tw", "zh-CN" gives "zh_cn", and "en-US" gives just "en", as the
         * country is dropped for other languages.
         */
        LocaleInfo(Locale locale) {
            name = locale.getDisplayLanguage(locale);
            nameEnglish = locale.getDisplayLanguage(Locale.ENGLISH);
            String code = locale.getLanguage().toLowerCase(Locale.ROOT);
            if ("zh".equals(code)) {
                String country = locale.getCountry().toLowerCase(Locale.ROOT);
                // The script check comes first because a tag such as "zh-Hant" carries no country
                // at all.
                boolean traditional = "hant".equalsIgnoreCase(locale.getScript()) || "tw".equals(country) || "hk".equals(country) || "mo".equals(country);
                code = traditional ? "zh_tw" : "zh_cn";
            }
            shortName = code;
            languageCode = code;
            langCode = code;
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built controller.
     */
    private static volatile LocaleController Instance;

    public static LocaleController getInstance() {
        LocaleController localInstance = Instance;
        if (localInstance == null) {
            synchronized (LocaleController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new LocaleController();
                }
            }
        }
        return localInstance;
    }

    public LocaleController() {
        Context context = AppContextHolder.getContext();
        // Without an application context the JVM default locale stands in, and no saved language
        // can be read.
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        String saved = context != null ? context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getString("language", null) : null;
        if (saved != null) {
            // A saved language tag wins over the device locale, so a choice made through
            // setLanguage survives restarts.
            locale = Locale.forLanguageTag(saved);
        }
        applyLocale(locale);
    }

    /**
     * The language the user picked (LanguageFragment), kept for later starts; null follows the
     * device's language again. Listeners hear localeChanged.
     */
    public void setLanguage(Locale locale) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            // Storing null removes the saved key in SharedPreferences, so the next start and later
            // configuration changes follow the device language again.
            context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit()
                    .putString("language", locale == null ? null : locale.toLanguageTag()).apply();
        }
        // The locale is applied before localeChanged is posted, so listeners already read the new
        // strings and formatters.
        applyLocale(locale != null ? locale : context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault());
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.localeChanged);
    }

    /**
     * The order matters: isChinese must be set before recreateFormatters, which picks Chinese
     * patterns from it.
     */
    private void applyLocale(Locale locale) {
        currentLocale = locale;
        currentLocaleInfo = new LocaleInfo(locale);
        isChinese = "zh".equals(locale.getLanguage());
        isRTL = isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        recreateFormatters();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Context context = AppContextHolder.getContext();
        // While the user has picked a language, device language changes are ignored.
        if (context != null && context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getString("language", null) != null) {
            return;
        }
        Locale locale = newConfig.getLocales().get(0);
        // Applying only on a real change avoids rebuilding every formatter when some other part of
        // the configuration changes.
        if (!locale.equals(currentLocale)) {
            applyLocale(locale);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void recreateFormatters() {
        Locale locale = currentLocale;
        // With no context the clock is assumed to be 24-hour.
        boolean is24 = AppContextHolder.getContext() == null || android.text.format.DateFormat.is24HourFormat(AppContextHolder.getContext());
        String time = is24 ? "HH:mm" : "h:mm a";
        formatterDay = new SimpleDateFormat(time, locale);
        timeFormatter = new SimpleDateFormat(time, locale);
        timeFormat = new SimpleDateFormat(time, locale);
        formatterWeekday = new SimpleDateFormat("EEE", locale);
        formatterMonth = new SimpleDateFormat(isChinese ? "M月d日" : "MMM d", locale);
        formatterYear = new SimpleDateFormat(isChinese ? "yyyy/M/d" : "dd.MM.yy", locale);
        formatterMonthYear = new SimpleDateFormat(isChinese ? "yyyy年M月" : "MMMM yyyy", locale);
        formatterYearMonth = new SimpleDateFormat(isChinese ? "yyyy年M月" : "MMM yyyy", locale);
        // The time part follows the clock setting; for example a 12-hour English clock gives the
        // pattern "MMM d, h:mm a".
        formatterMonthDayTime = new SimpleDateFormat((isChinese ? "M月d日 " : "MMM d, ") + time, locale);
        formatterYearMonthDayTime = new SimpleDateFormat((isChinese ? "yyyy年M月d日 " : "MMM d, yyyy, ") + time, locale);
        dateFormatter = new SimpleDateFormat("dd MMM", locale);
        dayFormatter = new SimpleDateFormat("yyyy/MM/dd", locale);
        shortDateFormatter = new SimpleDateFormat("MM/dd", locale);
        generalFormatter = new SimpleDateFormat("yyyy-MM-dd " + time, locale);
    }

    public LocaleInfo getCurrentLocaleInfo() {
        return currentLocaleInfo;
    }

    /**
     * Returns the same LocaleInfo as getCurrentLocaleInfo, not a java.util.Locale.
     */
    public LocaleInfo getCurrentLocale() {
        return currentLocaleInfo;
    }

    public static String getCurrentLanguageName() {
        return getInstance().currentLocaleInfo.nameEnglish;
    }

    public boolean showsOnlineAsText() {
        return true;
    }

    // strings

    private static Context context() {
        return AppContextHolder.getContext();
    }

    public static String getString(int res) {
        try {
            // A null context throws here too and ends up in the same catch, returning "LOC_ERR: "
            // with the id.
            return context().getString(res);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: " + res;
        }
    }

    public static String getString(String key, int res) {
        // A zero id means the caller knows only the name, so the id is looked up by that name; a
        // name that is not found yields "LOC_ERR: " with the key and no exception.
        if (res == 0) {
            res = getStringId(key);
            if (res == 0) {
                return "LOC_ERR: " + key;
            }
        }
        return getString(res);
    }

    public static String getStringById(int res) {
        return getString(res);
    }

    public static String getLocalizedString(String key, int res) {
        return getString(key, res);
    }

    public static String formatString(String key, int res, Object... args) {
        try {
            // Formats with the current locale, so digits and separators follow the chosen
            // language; a missing string or an argument mismatch is logged and gives "LOC_ERR: "
            // with the key.
            return String.format(getInstance().currentLocale, getString(key, res), args);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: " + key;
        }
    }

    public static String formatString(int res, Object... args) {
        // A null key is fine only while res is non-zero; with res 0 the name lookup returns 0 and
        // the text is "LOC_ERR: null".
        return formatString(null, res, args);
    }

    public static String getFormattedString(String key, int res, Object... args) {
        return formatString(key, res, args);
    }

    public static String getFormattedString(int res, Object... args) {
        return formatString(null, res, args);
    }

    public static String getStringWithCount(String key, int res, int count) {
        return formatString(key, res, count);
    }

    @SuppressLint("DiscouragedApi")
    private static int getStringId(String name) {
        Context context = context();
        // Returns 0 for a null name or a missing context as well as for an unknown name, which
        // callers treat as not found.
        return context == null || name == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** The plural form of count: zero, one, two, few, many or other. */
    private static String pluralForm(int count) {
        String lang = getInstance().currentLocale.getLanguage();
        // The sign is ignored, so -1 takes the same form as 1.
        int n = Math.abs(count);
        switch (lang) {
            case "zh":
            case "ja":
            case "ko":
            case "vi":
            case "th":
            case "id":
            case "ms":
                return "other";
            case "ru":
            case "uk":
            case "be": {
                // For example 21 gives "one", 11 gives "many", 22 gives "few", 12 gives "many" and
                // 25 gives "many".
                int mod10 = n % 10, mod100 = n % 100;
                if (mod10 == 1 && mod100 != 11) {
                    return "one";
                }
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
                    return "few";
                }
                return "many";
            }
            case "ar":
                if (n == 0) {
                    return "zero";
                } else if (n == 1) {
                    return "one";
                } else if (n == 2) {
                    return "two";
                } else if (n % 100 >= 3 && n % 100 <= 10) {
                    return "few";
                } else if (n % 100 >= 11) {
                    return "many";
                }
                return "other";
            case "fr":
            case "pt":
                // Zero counts as singular here, so 0 and 1 give "one".
                return n <= 1 ? "one" : "other";
            default:
                return n == 1 ? "one" : "other";
        }
    }

    /** The Key_form text of count, falling back to Key_other and then to Key itself. */
    private static String pluralText(String key, int count) {
        // Falls back in steps, so a language that lacks a form, or a key with no plural resources,
        // still yields a text.
        int res = getStringId(key + "_" + pluralForm(count));
        if (res == 0) {
            res = getStringId(key + "_other");
        }
        if (res == 0) {
            res = getStringId(key);
        }
        return res == 0 ? "LOC_ERR: " + key : getString(res);
    }

    public static String formatPluralString(String key, int count) {
        try {
            // The count is the only format argument, so a plural string can reference it at most
            // as its first placeholder.
            return String.format(getInstance().currentLocale, pluralText(key, count), count);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: " + key;
        }
    }

    public static String getPluralString(String key, int count) {
        return formatPluralString(key, count);
    }

    public static String getPluralString(String key, int res, int count) {
        // Plural resources are used only when the Key_other variant exists; otherwise the single
        // string res is formatted with the count.
        if (getStringId(key + "_other") != 0) {
            return formatPluralString(key, count);
        }
        return formatString(key, res, count);
    }

    // times and dates

    /** A duration in seconds in its largest whole unit: "45 seconds", "2 hours", "1 week". */
    public static String formatTTLString(int ttl) {
        // Each step divides down to the largest unit below the next bound; for example 7200 gives
        // 2 "Hours" and 90000 gives 1 "Days".
        if (ttl < 60) {
            return formatPluralString("Seconds", ttl);
        } else if (ttl < 60 * 60) {
            return formatPluralString("Minutes", ttl / 60);
        } else if (ttl < 60 * 60 * 24) {
            return formatPluralString("Hours", ttl / 60 / 60);
        } else if (ttl < 60 * 60 * 24 * 7) {
            return formatPluralString("Days", ttl / 60 / 60 / 24);
        } else if (ttl < 60 * 60 * 24 * 31) {
            // A 30-day span (2592000 seconds) is still under the 31-day bound and gives 4 "Weeks",
            // while 31 days passes on and gives 1 "Months" at 31 / 30.
            return formatPluralString("Weeks", ttl / 60 / 60 / 24 / 7);
        } else if (ttl < 60 * 60 * 24 * 365) {
            return formatPluralString("Months", ttl / 60 / 60 / 24 / 30);
        }
        return formatPluralString("Years", ttl / 60 / 60 / 24 / 365);
    }

    public static String formatTTLString(int ttl, boolean inMinutes) {
        // With inMinutes the value is scaled to seconds first, so 5 becomes 300 and reads as 5
        // "Minutes".
        return formatTTLString(inMinutes ? ttl * 60 : ttl);
    }

    public static String formatTtl(int ttl) {
        return formatTTLString(ttl);
    }

    public static String formatSelfDestructTime(int seconds) {
        return formatTTLString(seconds);
    }

    /** A status's duration; 0 is a status kept until it is cleared (the status editor's "never clear"). */
    public String formatDuration(int seconds) {
        if (seconds == 0) {
            // Only zero takes this path; every other value is formatted as a duration.
            return getString("NeverClear1", org.welnovel.messenger.web.R.string.NeverClear1);
        }
        return formatTTLString(seconds);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Today: the time; yesterday: "Yesterday"; this year: the day and month; else the date. */
    public static String formatDate(long date) {
        try {
            // Converts Unix seconds to milliseconds for Calendar and SimpleDateFormat.
            date *= 1000;
            Calendar rightNow = Calendar.getInstance();
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(date);
            LocaleController instance = getInstance();
            if (sameDay(rightNow, then)) {
                return instance.formatterDay.format(date);
            }
            // Stepping the calendar back a day also crosses month and year ends, so on January 1 a
            // date from December 31 still reads as "Yesterday".
            rightNow.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(rightNow, then)) {
                return getString("Yesterday", 0);
            }
            // A fresh calendar is needed here because rightNow was moved back a day and on January
            // 1 would already show the previous year.
            if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
                return instance.formatterMonth.format(date);
            }
            return instance.formatterYear.format(date);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: formatDate";
        }
    }

    /** Today: the time; within a week: the weekday; then as formatDate. */
    public static String formatDialogDate(long date) {
        Calendar rightNow = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(date * 1000);
        LocaleController instance = getInstance();
        if (sameDay(rightNow, then)) {
            return instance.formatterDay.format(date * 1000);
        }
        // The window counts seven days either side of now, so dates slightly in the future also
        // show a weekday.
        if (Math.abs(System.currentTimeMillis() - date * 1000) < 7L * 24 * 60 * 60 * 1000) {
            return instance.formatterWeekday.format(date * 1000);
        }
        return formatDate(date);
    }

    public static String formatDateTime(long date) {
        LocaleController instance = getInstance();
        String day = formatDate(date);
        String time = instance.formatterDay.format(date * 1000);
        // For today formatDate already returns the time, so it is not repeated; for other days the
        // result is the day text, a space and the time.
        return day.equals(time) ? time : day + " " + time;
    }

    /** The day of a chat's date header: "March 5", or "March 5, 2023" in another year. */
    public static String formatDateChat(long date) {
        Calendar rightNow = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(date * 1000);
        Locale locale = getInstance().currentLocale;
        boolean chinese = getInstance().isChinese;
        // A new formatter is built on each call, so the pattern follows the current language and
        // the year rule without touching the shared formatters.
        String pattern = rightNow.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                ? (chinese ? "M月d日" : "MMMM d") : (chinese ? "yyyy年M月d日" : "MMMM d, yyyy");
        return new SimpleDateFormat(pattern, locale).format(date * 1000);
    }

    // user status

    /** Online now: the status lasts beyond this moment. */
    public static boolean isUserOnline(int account, TLRPC.User user) {
        // Compares the expiry in seconds with the device clock; the three vague statuses never
        // count as online whatever their expiry.
        return user != null && user.status != null && !(user.status instanceof TLRPC.RecentlyStatus)
                && !(user.status instanceof TLRPC.LastWeekStatus) && !(user.status instanceof TLRPC.LastMonthStatus)
                && user.status.expires > System.currentTimeMillis() / 1000;
    }

    /** "online", "last seen today at 10:15", "last seen recently"... as the user's status tells. */
    public static String formatUserStatus(int account, TLRPC.User user) {
        if (user == null || user.status == null) {
            return getString("ALongTimeAgo", 0);
        }
        // The signed-in account's own user is always shown as online.
        if (user.id == UserConfig.getInstance(account).getClientUserId() || isUserOnline(account, user)) {
            return getString("Online", 0);
        }
        if (user.status instanceof TLRPC.RecentlyStatus) {
            return getString("Lately", 0);
        } else if (user.status instanceof TLRPC.LastWeekStatus) {
            return getString("WithinAWeek", 0);
        } else if (user.status instanceof TLRPC.LastMonthStatus) {
            return getString("WithinAMonth", 0);
        } else if (user.status.expires == 0) {
            return getString("ALongTimeAgo", 0);
        }
        return formatString("LastSeenFormatted", 0, formatLastSeenDate(user.status.expires));
    }

    private static String formatLastSeenDate(long date) {
        Calendar rightNow = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(date * 1000);
        LocaleController instance = getInstance();
        // The time is formatted once and reused by all three phrasings below.
        String time = instance.formatterDay.format(date * 1000);
        if (sameDay(rightNow, then)) {
            return formatString("TodayAtFormatted", 0, time);
        }
        rightNow.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(rightNow, then)) {
            return formatString("YesterdayAtFormatted", 0, time);
        }
        // For older dates the day text comes from formatDate, such as "Mar 5" this year or
        // "05.03.22" for an earlier one.
        return formatString("formatDateAtTime", 0, formatDate(date), time);
    }

    // transliteration for search: Cyrillic and Greek letters to Latin, others as they are

    private static final String[][] TRANSLIT = {
            {"а", "a"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"д", "d"}, {"е", "e"}, {"ё", "e"}, {"ж", "zh"},
            {"з", "z"}, {"и", "i"}, {"й", "i"}, {"к", "k"}, {"л", "l"}, {"м", "m"}, {"н", "n"}, {"о", "o"},
            {"п", "p"}, {"р", "r"}, {"с", "s"}, {"т", "t"}, {"у", "u"}, {"ф", "f"}, {"х", "h"}, {"ц", "ts"},
            {"ч", "ch"}, {"ш", "sh"}, {"щ", "sch"}, {"ъ", ""}, {"ы", "i"}, {"ь", ""}, {"э", "e"}, {"ю", "yu"},
            {"я", "ya"}, {"α", "a"}, {"β", "v"}, {"γ", "g"}, {"δ", "d"}, {"ε", "e"}, {"ζ", "z"}, {"η", "i"},
            {"θ", "th"}, {"ι", "i"}, {"κ", "k"}, {"λ", "l"}, {"μ", "m"}, {"ν", "n"}, {"ξ", "x"}, {"ο", "o"},
            {"π", "p"}, {"ρ", "r"}, {"σ", "s"}, {"ς", "s"}, {"τ", "t"}, {"υ", "y"}, {"φ", "f"}, {"χ", "ch"},
            {"ψ", "ps"}, {"ω", "o"}
    };

    /**
     * Lowercases with the default locale, then maps each UTF-16 char through TRANSLIT; unlisted
     * chars are kept, hard and soft signs vanish, and for example "Щука" becomes "schuka"; null
     * comes back as null.
     */
    public String getTranslitString(String src) {
        if (src == null) {
            return null;
        }
        String lower = src.toLowerCase();
        StringBuilder dst = new StringBuilder(lower.length());
        outer:
        for (int a = 0; a < lower.length(); a++) {
            String ch = lower.substring(a, a + 1);
            for (String[] pair : TRANSLIT) {
                if (pair[0].equals(ch)) {
                    dst.append(pair[1]);
                    // Jumps to the next source char once a pair matched, so the unchanged char
                    // below is appended only when no pair matched.
                    continue outer;
                }
            }
            dst.append(ch);
        }
        return dst.toString();
    }

    public String translit(String src) {
        return getTranslitString(src);
    }

    public String transliterate(String src) {
        return getTranslitString(src);
    }
}
