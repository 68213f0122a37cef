package org.welnovel.messenger;

/**
 * The red packet themes of an account: which blessing animation (a Lottie file in the app's
 * assets) goes with a theme key. The default theme has none.
 */
public class RedPacketThemeManager {

    public static final String THEME_DEFAULT = "default";
    public static final String THEME_HAPPY_BIRTHDAY = "happybirthday";
    public static final String THEME_MERRY_CHRISTMAS = "merrychristmas";
    public static final String THEME_KINDNESS = "kindness";

    private static final RedPacketThemeManager[] Instances = new RedPacketThemeManager[UserConfig.MAX_ACCOUNT_COUNT];

    public static RedPacketThemeManager getInstance(int num) {
        synchronized (RedPacketThemeManager.class) {
            if (Instances[num] == null) {
                Instances[num] = new RedPacketThemeManager();
            }
            return Instances[num];
        }
    }

    /** The asset path of the theme's animation, or null for the default or an unknown theme. */
    public String getThemeAnimationPath(String themeName) {
        if (themeName == null) {
            return null;
        }
        switch (themeName) {
            case THEME_HAPPY_BIRTHDAY:
                return "json/anim/happybirthday.json";
            case THEME_MERRY_CHRISTMAS:
                return "json/anim/merrychristmas.json";
            case THEME_KINDNESS:
                return "json/anim/kindness.json";
            default:
                return null;
        }
    }
}
