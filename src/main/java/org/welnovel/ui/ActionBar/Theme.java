/*
 * Resolves colour keys for the day and night themes, and holds the app's shared paints and
 * drawables in static fields made from those colours. getColor checks overrides from setColor
 * first. At night it then uses a lazily filled night cache that nightColor computes from the key's
 * day colour. dayColor takes the day colour from the table or from colorFromName and caches it.
 * The class's static initializer runs createCommonResources, and applyTheme runs it again after
 * nulling the guard field of each drawable group, so those groups are remade in the new theme's
 * colours. The remaining helpers build state lists, ripples, rounded shapes and tinted copies of
 * resources.
 */
package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.web.R;

/**
 * The app's colours, keyed by name, and the shared paints and drawables drawn with them, in the day
 * or the night theme; a key's colour comes from the table below, from the colours a key spells out
 * in its name ({@code key_day007ee5_nightffffff}, {@code key_global_f7f7f7_1c1c1e}), or from what
 * its name says it colours (text, hint, background, divider, accent, ...). A key that spells no
 * night colour gets its day grey turned dark for light and light for dark at night.
 */
public class Theme {

    /** Colours for keys whose names do not say their colour; set from the light theme. */
    public interface ThemeResourcesProvider {
        /**
         * Used in place of the static lookup whenever a non-null provider is passed to
         * getColor(key, provider); the tables and overrides of this class are then not consulted
         * at all.
         */
        int getColor(String key);

        ColorFilter getColorFilter();

        boolean isDark();

        int getOverrideColor(String key);

        void setColor(int key, int color);

        Paint getPaint(String paintKey);

        Drawable getDrawable(String drawableKey);

        int getDefaultColor(String key);
    }

    /**
     * Has a clear hue (channel spread far above 16), so nightColor returns it unchanged and it is
     * the same accent in both themes.
     */
    public static final int ACCENT = 0xff007ee5;
    /**
     * At night nightColor turns this to white: its grey level 0x32 falls in the dark band, and
     * 0xff - max(0, 0x32 - 0x32) = 0xff.
     */
    private static final int TEXT = 0xff323232;
    /**
     * At night this becomes 0xff7e7e7e: 0x99 is a mid grey, and mid greys lose 0x1b, so 0x99 -
     * 0x1b = 0x7e.
     */
    private static final int TEXT_GRAY = 0xff999999;
    /**
     * At night this becomes 0xff363636: 0xe5 is at or above 0xe0, so it maps to 0x1c + 0xff - 0xe5
     * = 0x36.
     */
    private static final int DIVIDER = 0xffe5e5e5;
    /**
     * At night this becomes 0xff262626 by the same light-grey rule: 0x1c + 0xff - 0xf5 = 0x26.
     */
    private static final int BACKGROUND_GRAY = 0xfff5f5f5;
    /**
     * Has a hue, so it stays the same red at night; colorFromName also returns it for keys that
     * say red, error, delete, fail, warn or danger.
     */
    private static final int RED = 0xffff3b30;
    private static final int GREEN = 0xff34c759;

    /**
     * Has a table entry, so by day it is DIVIDER and at night 0xff363636; dividerPaint, linePaint
     * and the edit text underline read it.
     */
    public static final String key_divider = "divider";
    public static final String key_dialogButton = "dialogButton";
    public static final String key_dialogText = "dialogTextBlack";
    public static final String key_textPrimary = "key_textPrimary";
    public static final String key_textSecondary = "key_textSecondary";
    /**
     * Not in the table, so colorFromName answers: the name contains "hint" and nothing earlier in
     * its checks, which gives TEXT_GRAY.
     */
    public static final String key_textHint = "key_textHint";
    public static final String key_textTip = "key_textTip";
    public static final String key_text = "key_text";
    public static final String key_primaryText = "key_primaryText";
    public static final String key_normalText = "key_normalText";
    public static final String key_hintText = "key_hintText";
    /**
     * Reaches the secondary-text branch of colorFromName through "hint", so it is TEXT_GRAY by day
     * and 0xff7e7e7e at night.
     */
    public static final String key_hint_textColor = "key_hint_textColor";
    public static final String key_disabledText = "key_disabledText";
    public static final String key_whiteText = "key_whiteText";
    public static final String key_buttonText = "key_buttonText";
    public static final String key_buttonDisabledText = "key_buttonDisabledText";
    /**
     * Table value 0xffc8c8c8 is a mid grey, so at night it becomes 0xc8 - 0x1b = 0xad, that is
     * 0xffadadad.
     */
    public static final String key_buttonDisabledBackground = "key_buttonDisabledBackground";
    public static final String key_buttonStroke = "key_buttonStroke";
    public static final String key_accent = "key_accent";
    public static final String key_accentColor = "key_accentColor";
    /**
     * Resolved by name: "tip" sends it to TEXT_GRAY.
     */
    public static final String key_tipText = "key_tipText";
    public static final String key_tipLoadingText = "key_tipLoadingText";
    public static final String key_labelText = "key_labelText";
    public static final String key_selectedText = "key_selectedText";
    public static final String key_subtitleText = "key_subtitleText";
    public static final String key_titleText = "key_titleText";
    public static final String key_listItemText = "key_listItemText";
    public static final String key_listItemBackground = "key_listItemBackground";
    /**
     * Resolved by name: "border" is one of the divider words, which colorFromName checks before
     * anything else, so it is DIVIDER.
     */
    public static final String key_border = "key_border";
    /**
     * Table value 0xe6222222; at night its grey 0x22 falls in the dark band and turns to 0xff, and
     * nightColor keeps the alpha, giving 0xe6ffffff.
     */
    public static final String key_undo_background = "key_undo_background";
    public static final String key_fraudReportText = "key_fraudReportText";
    public static final String key_loginButtonText = "key_loginButtonText";
    public static final String key_loginButtonBackground = "key_loginButtonBackground";
    public static final String key_webShareMenuBackground = "key_webShareMenuBackground";
    public static final String key_windowBackgroundWhiteGrayText = "windowBackgroundWhiteGrayText";
    public static final String key_windowBackgroundWhiteGrayText5 = "windowBackgroundWhiteGrayText5";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_windowBackgroundGrayShadow = "windowBackgroundGrayShadow";
    /**
     * White by day; at night the light band gives 0x1c + 0xff - 0xff = 0x1c, so the bar is
     * 0xff1c1c1c.
     */
    public static final String key_actionBarBackground = "actionBarDefault";
    public static final String key_actionBarDefaultIcon = "actionBarDefaultIcon";
    public static final String key_actionBarDefaultTitle = "actionBarDefaultTitle";
    /**
     * Three constants here hold the same string "actionBarDefaultIcon", so they read one colour,
     * and a setColor override on any of them changes all three.
     */
    public static final String key_actionBarIcons = "actionBarDefaultIcon";
    public static final String key_actionBarItems = "actionBarDefaultIcon";
    public static final String key_actionBarItemsSelector = "actionBarDefaultSelector";
    public static final String key_actionBarMenuText = "actionBarDefaultSubmenuItem";
    public static final String key_chat_linkSelectBackground = "chat_linkSelectBackground";
    public static final String key_chat_TextSelectionCursor = "key_chat_TextSelectionCursor";
    /**
     * Table value 0x66000000 is a grey with level 0, so at night it turns to 0x66ffffff with its
     * alpha kept.
     */
    public static final String key_chat_serviceBackground = "key_chat_serviceBackground";
    public static final String key_chat_serviceText = "key_chat_serviceText";
    public static final String key_searchIcon = "key_searchIcon";
    /**
     * Resolved by name: "error" makes it RED, and RED has a hue, so it is also RED at night.
     */
    public static final String key_errorBadge = "key_errorBadge";
    /**
     * Although it says error, "border" is a divider word and is checked first, so this key gets
     * DIVIDER, not RED.
     */
    public static final String key_errorBadgeBorder = "key_errorBadgeBorder";
    /**
     * The value spells both colours: DAY_COLOR reads 007ee5 for the day and NIGHT_COLOR reads
     * ffffff for the night, so neither the table nor the name rules are used.
     */
    public static final String key_day007ee5_nighffffff = "key_day007ee5_nightffffff";
    /**
     * The same string as key_textPrimary, so both names share one table entry and one override.
     */
    public static final String KEY_TEXT_PRIMARY = "key_textPrimary";
    public static final String KEY_TEXT_SECONDARY = "key_textSecondary";
    public static final String KEY_TEXT_SUBTITLE = "key_subtitleText";
    public static final String KEY_TEXT_PROMPT = "key_prompt_text_color";
    /**
     * The same string as key_divider and DIVIDER_COLOR_KEY; any of the three reads and overrides
     * the same colour.
     */
    public static final String KEY_DIVIDER = "divider";
    public static final String KEY_LOGIN_ACCENT = "key_loginAccent";
    public static final String KEY_LOGIN_ACCENT_TEXT = "key_loginAccentText";
    public static final String KEY_LOGIN_BUTTON_STROKE = "key_loginButtonStroke";
    /**
     * Resolved by name: "bg" makes it a background, and "unselect" picks BACKGROUND_GRAY, which is
     * 0xff262626 at night.
     */
    public static final String KEY_TAB_UNSELECTED_BG = "key_tabUnselectedBg";
    public static final String key_arrowTint = "key_arrowTint";
    public static final String key_prompt_text_color = "key_prompt_text_color";
    public static final String key_button_pressed_color = "key_button_pressed_color";
    public static final String key_button_stroke_color = "key_button_stroke_color";
    /**
     * The same string as key_windowBackgroundWhiteBlackText, table value 0xff1b1b1b; at night its
     * level 0x1b is in the dark band and becomes white.
     */
    public static final String key_settingsCellText = "windowBackgroundWhiteBlackText";
    public static final String key_settingsCellValue = "windowBackgroundWhiteValueText";
    public static final String key_audioPlaceholderBackground = "key_audioPlaceholderBackground";
    public static final String ICON_COLOR_KEY = "key_iconColor";
    /** What an image view shows while its picture loads: a plain light grey. */
    public static final Drawable PLACEHOLDER = new android.graphics.drawable.ColorDrawable(0xffe0e0e0);
    /**
     * Resolved by name: nothing in "textcolorkey" matches a word list, so it falls through to
     * TEXT.
     */
    public static final String textColorKey = "textColorKey";
    public static final String DIVIDER_COLOR_KEY = "divider";
    /**
     * Resolved by name, and the divider words are checked first: "online" contains "line", so this
     * key gets DIVIDER.
     */
    public static final String onlineTextKey = "onlineTextKey";
    public static final String indexHighlightColorKey = "indexHighlightColorKey";
    public static final String key_rpPwdDigit = "key_rpPwdDigit";
    public static final String key_contentText = "key_contentText";
    public static final String key_rpmHeaderText = "key_rpmHeaderText";
    public static final String key_rpmText = "key_rpmText";
    public static final String key_rpmLinkText = "key_rpmLinkText";
    public static final String key_rpmScopeText = "key_rpmScopeText";
    public static final String key_rpmSubText = "key_rpmSubText";
    public static final String key_rpmHintText = "key_rpmHintText";
    public static final String key_rpmButton = "key_rpmButton";
    public static final String keyWalletTipText = "keyWalletTipText";
    public static final String keyAccent = "key_accent";
    public static final String key_wallet_address_text = "key_wallet_address_text";
    public static final String key_profileCollapsedText = "key_profileCollapsedText";
    public static final String key_profileActionIcon = "key_profileActionIcon";
    public static final String key_profileTitle = "key_profileTitle";
    public static final String key_profile_label_chat = "key_profile_label_chat";
    public static final String keyIconColor = "key_iconColor";
    public static final String TITLE_TEXT_KEY = "key_titleText";
    public static final String KEY_MY_USERNAME_TEXT = "KEY_MY_USERNAME_TEXT";
    public static final String KEY_PHONE_CONTACT_TITLE = "KEY_PHONE_CONTACT_TITLE";
    /**
     * Resolved by name: no word list matches, so it is TEXT by day and white at night.
     */
    public static final String emptyTextColorKey = "emptyTextColorKey";
    public static final String key_groupCountText = "key_groupCountText";
    public static final String key_contact_share_text = "key_contact_share_text";
    /**
     * The same string as key_actionBarBackground and keyActionBarBg: white by day, 0xff1c1c1c at
     * night.
     */
    public static final String ACTION_BAR_KEY = "actionBarDefault";
    public static final String key_addFriendIcon = "key_addFriendIcon";
    public static final String key_walletActionBarBg = "key_walletActionBarBg";
    public static final String key_walletAccent = "key_walletAccent";
    public static final String key_walletHint = "key_walletHint";
    public static final String key_walletPending = "key_walletPending";
    /**
     * The same key as key_buttonText, white by table; nightColor keeps it white because the
     * lowercase key contains "buttontext".
     */
    public static final String key_walletButtonText = "key_buttonText";
    public static final String key_walletHintText = "key_walletHintText";
    public static final String keyWalletAccentText = "keyWalletAccentText";
    public static final String keyWalletSecondaryText = "keyWalletSecondaryText";
    /**
     * Resolved by name: "red" makes it RED; no divider or selector word comes first.
     */
    public static final String keyDialogButtonRed = "key_dialogButtonRed";
    public static final String key_mediaViewerActionBarItems = "actionBarDefaultIcon";
    public static final String key_momentSecondaryText = "key_momentSecondaryText";
    public static final String key_momentActionBarTitle = "actionBarDefaultTitle";
    public static final String key_momentIcon = "key_momentIcon";
    /**
     * Resolved by name: "delete" makes it RED.
     */
    public static final String KEY_COMMENT_DELETE = "key_commentDelete";
    /**
     * Table value 0xff549cdd has a hue, so it stays the same at night.
     */
    public static final String AVATAR_BACKGROUND = "avatar_backgroundBlue";
    /**
     * Table value white; the key has no "whitetext" or "buttontext" in it, so at night the grey
     * rule turns it to 0xff1c1c1c.
     */
    public static final String AVATAR_FOREGROUND = "avatar_text";
    public static final String TITLE_COLOR = "key_titleText";
    public static final String TITLE_COLOR_ALT = "actionBarDefaultTitle";
    public static final String AVATAR_BACKGROUND_1 = "avatar_backgroundGreen";
    public static final String AVATAR_BACKGROUND_2 = "avatar_backgroundOrange";
    public static final String keyActionBarBg = "actionBarDefault";
    /**
     * Resolves to actionBarDefaultSelector, 0x0f000000; at night this grey of level 0 becomes
     * 0x0fffffff, a faint white.
     */
    public static final String key_listSelector_black = "actionBarDefaultSelector";
    public static final String key_momentLocationText = "key_momentLocationText";
    public static final String key_momentPressedColor = "key_momentPressedColor";
    public static final String key_momentHeaderSubtitle = "key_momentHeaderSubtitle";
    public static final String momentLocationTextColorKey = "momentLocationTextColorKey";
    public static final String commentColorKey = "commentColorKey";
    /**
     * Resolved by name: "pressed" is checked before the background branch, so this key gets the
     * faint overlay 0x0f000000 rather than a fill.
     */
    public static final String key_commentPressedBackground = "key_commentPressedBackground";
    public static final String key_commentLinkColor = "key_commentLinkColor";
    public static final String key_moment_footerText = "key_moment_footerText";
    /**
     * Resolved by name: "background" with no content words gives white by day, and at night
     * 0xff1c1c1c.
     */
    public static final String key_moment_footerBackground = "key_moment_footerBackground";
    public static final String key_contentSelectedBackground = "key_contentSelectedBackground";
    public static final String key_moment_linkText = "key_moment_linkText";
    public static final String key_moment_popupMenuBackground = "key_moment_popupMenuBackground";
    public static final String key_moment_likePopupBackground = "key_moment_likePopupBackground";
    /**
     * Resolved by name: "fail" makes it RED; the red check comes before the icon check.
     */
    public static final String key_transferFailIcon = "key_transferFailIcon";
    public static final String keyPanelBackground = "keyPanelBackground";
    public static final String keySwitchText = "keySwitchText";
    public static final String keyVoiceToTextColor = "keyVoiceToTextColor";
    public static final String key_walletActionText = "key_walletActionText";
    public static final String colorTitle = "key_titleText";
    public static final String colorSubtitle = "key_subtitleText";
    public static final String colorAccent = "key_accent";
    public static final String colorText = "key_textPrimary";
    public static final String colorButtonDisabled = "key_buttonDisabledBackground";
    public static final String colorButtonText = "key_buttonText";
    /**
     * Has a table entry (ACCENT), so the name rules, which would also give ACCENT through
     * "button", are not used.
     */
    public static final String colorButtonEnabled = "key_buttonEnabledBackground";
    public static final String colorSecondary = "key_textSecondary";
    /**
     * Resolved by name: no word list matches "colorkeywaveform", so it is TEXT.
     */
    public static final String colorKeyWaveform = "colorKeyWaveform";

    /**
     * Day colours. This holds the table below and also each colour colorFromName works out for an
     * unlisted key, because dayColor stores every result here.
     */
    private static final HashMap<String, Integer> defaultColors = new HashMap<>();
    /**
     * Overrides from setColor. getColor checks these first in both themes, so an override also
     * hides the night colour.
     */
    private static final HashMap<String, Integer> currentColors = new HashMap<>();
    /**
     * Night colours that nightColor has worked out, filled at each key's first night lookup.
     * Entries are never removed, so a key keeps its first night value.
     */
    private static final HashMap<String, Integer> nightColors = new HashMap<>();

    static {
        // Table entries take priority over colorFromName; add a key here when its name would be
        // read as the wrong kind of colour. Night values of table keys are still derived by
        // nightColor.
        defaultColors.put("windowBackgroundWhite", 0xffffffff);
        defaultColors.put("windowBackgroundGray", BACKGROUND_GRAY);
        defaultColors.put("windowBackgroundWhiteBlackText", 0xff1b1b1b);
        defaultColors.put("windowBackgroundWhiteGrayText", 0xff8a8a8a);
        defaultColors.put("windowBackgroundWhiteGrayText2", 0xff8a8a8a);
        defaultColors.put("windowBackgroundWhiteBlueText", ACCENT);
        defaultColors.put("windowBackgroundWhiteLinkText", ACCENT);
        defaultColors.put("windowBackgroundWhiteValueText", ACCENT);
        defaultColors.put("windowBackgroundWhiteRedText", RED);
        // Table value 0xff222222; at night its level 0x22 is in the dark band and turns white.
        defaultColors.put("windowBackgroundGrayShadow", 0xff222222);
        defaultColors.put("actionBarDefault", 0xffffffff);
        // The wallet tab's header band, under its white title and icons.
        defaultColors.put("key_walletActionBarBg", 0xff3e6ff0);
        // The pay settings rows (WalletPaySettingFragment, FingerprintPayFragment), under their dark text.
        defaultColors.put("key_paymentSettingItem", 0xffffffff);
        defaultColors.put("actionBarDefaultIcon", TEXT);
        defaultColors.put("actionBarDefaultTitle", 0xff1b1b1b);
        defaultColors.put("actionBarDefaultSubtitle", TEXT_GRAY);
        // The selector overlay, 0x0f000000, is about six percent black; at night it becomes
        // 0x0fffffff.
        defaultColors.put("actionBarDefaultSelector", 0x0f000000);
        defaultColors.put("actionBarDefaultSubmenuBackground", 0xffffffff);
        defaultColors.put("actionBarDefaultSubmenuItem", 0xff222222);
        defaultColors.put("actionBarActionModeDefault", 0xffffffff);
        defaultColors.put("bottomBarDefault", 0xffffffff);
        defaultColors.put("actionBarActionModeDefaultIcon", TEXT);
        defaultColors.put("actionBarIcon", TEXT);
        defaultColors.put("actionBarWhiteIcon", 0xffffffff);
        defaultColors.put("dialogBackground", 0xffffffff);
        defaultColors.put("dialogTextBlack", 0xff222222);
        defaultColors.put("dialogButton", ACCENT);
        defaultColors.put("dialogDividerLine", DIVIDER);
        defaultColors.put("dialogScrollGlow", BACKGROUND_GRAY);
        defaultColors.put("divider", DIVIDER);
        defaultColors.put("key_global_theme_color", ACCENT);
        defaultColors.put("key_global_light_color", ACCENT);
        // the "Added" pill of New friends and Add contacts: grey text on a light grey pill ("label" in
        // the pill's key would make colorFromName give it the text colour)
        defaultColors.put("key_add_contact_user_label_status_bg_color_added", BACKGROUND_GRAY);
        defaultColors.put("key_contacts_fragment_text_color_1", TEXT_GRAY);
        // the K-line's interval labels (KLineTypeAdapter): the chosen one in the accent, the rest grey
        // ("line" in "KLine" would make colorFromName give them the divider colour)
        defaultColors.put("key_walletKLineTypeSelectedColor", ACCENT);
        defaultColors.put("key_walletKLineTypeUnSelectedColor", TEXT_GRAY);
        // the sticker set page's "Add", on key_global_light_color
        defaultColors.put("key_sticker_addbtn_active_text_color", 0xffffffff);
        defaultColors.put("key_global_general_text_color", TEXT);
        defaultColors.put("key_global_divider", DIVIDER);
        defaultColors.put("key_global_item_bg", 0xffffffff);
        // the group-kind page's background (CreateGroupIntroFragment), under key_group_intro_text
        defaultColors.put("key_group_intro_layout", 0xffffffff);
        defaultColors.put("key_loginAccent", ACCENT);
        defaultColors.put("key_loginAccentText", 0xffffffff);
        defaultColors.put("key_loginButtonStroke", 0xffd2d2d2);
        defaultColors.put("key_textPrimary", TEXT);
        defaultColors.put("key_whiteText", 0xffffffff);
        defaultColors.put("key_buttonText", 0xffffffff);
        defaultColors.put("key_loginButtonText", 0xffffffff);
        defaultColors.put("key_loginButtonBackground", ACCENT);
        defaultColors.put("key_buttonEnabledBackground", ACCENT);
        defaultColors.put("key_buttonDisabledBackground", 0xffc8c8c8);
        defaultColors.put("key_buttonDisabledText", 0xffffffff);
        // A translucent dark grey whose alpha 0xe6 survives the night mapping, giving 0xe6ffffff.
        defaultColors.put("key_undo_background", 0xe6222222);
        defaultColors.put("key_chat_serviceBackground", 0x66000000);
        defaultColors.put("key_chat_serviceText", 0xffffffff);
        // Has a hue (from the accent), so nightColor keeps it, alpha 0x33 included.
        defaultColors.put("chat_linkSelectBackground", 0x33007ee5);
        defaultColors.put("checkbox", ACCENT);
        defaultColors.put("checkboxCheck", 0xffffffff);
        defaultColors.put("checkboxSquareUnchecked", 0xffc7c7cc);
        defaultColors.put("radioBackground", 0xffc7c7cc);
        defaultColors.put("radioBackgroundChecked", ACCENT);
        defaultColors.put("switchTrack", 0xffd8d8d8);
        defaultColors.put("switchTrackChecked", ACCENT);
        defaultColors.put("avatar_text", 0xffffffff);
        defaultColors.put("chats_name", 0xff222222);
        defaultColors.put("chats_message", 0xff8e8e93);
        defaultColors.put("chats_nameMessage", 0xff3b7eb8);
        defaultColors.put("chats_actionMessage", ACCENT);
        defaultColors.put("chats_date", 0xff95999c);
        defaultColors.put("chats_unreadCounter", 0xffff3b30);
        defaultColors.put("chats_unreadCounterMuted", 0xffc7c7cc);
        defaultColors.put("chats_unreadCounterText", 0xffffffff);
        defaultColors.put("chats_archiveText", 0xffffffff);
        defaultColors.put("chats_onlineCircle", GREEN);
        defaultColors.put("chats_secretName1", 0xff00a60e);
        defaultColors.put("chats_sentError", RED);
        defaultColors.put("listSelector", 0x0f000000);
        defaultColors.put("key_statusDotGray", 0xffc7c7cc);
        defaultColors.put("key_statusDotGreen", GREEN);
        defaultColors.put("key_hintBubbleBackground", 0xe6222222);
        // Pure white has no hue, so the bubble rule in nightColor does not apply; the grey rule
        // gives 0xff1c1c1c at night.
        defaultColors.put("chat_inBubble", 0xffffffff);
        // At night this coloured light bubble keeps 30% of each channel: 0xdc*3/10=0x42,
        // 0xf8*3/10=0x4a, 0xc6*3/10=0x3b, so it becomes 0xff424a3b.
        defaultColors.put("chat_outBubble", 0xffdcf8c6);
        defaultColors.put("key_chat_inVoiceText", 0xffffffff);
        // The same colour as the outgoing bubble, but the key names no bubble or background, so it
        // stays 0xffdcf8c6 at night.
        defaultColors.put("key_chat_outVoiceText", 0xffdcf8c6);
        defaultColors.put("chat_replyNameText", ACCENT);
        defaultColors.put("chat_replyMessageText", TEXT);
        // The channels spread only 0xee - 0xe6 = 8, so it counts as grey. Its level
        // (230+235+238)/3 = 234 gives 0x1c + 0xff - 234 = 0x31 at night.
        defaultColors.put("chat_wallpaper", 0xffe6ebee);
        defaultColors.put("avatar_backgroundRed", 0xffe56555);
        defaultColors.put("avatar_backgroundOrange", 0xfff28c48);
        defaultColors.put("avatar_backgroundViolet", 0xff8e85ee);
        defaultColors.put("avatar_backgroundGreen", 0xff76c84d);
        defaultColors.put("avatar_backgroundCyan", 0xff5fbed5);
        defaultColors.put("avatar_backgroundBlue", 0xff549cdd);
        defaultColors.put("avatar_backgroundPink", 0xfff2749a);
        defaultColors.put("avatar_backgroundSaved", 0xff66bffa);
    }

    /** "day<hex>_night<hex>"; "day_night<hex>" names one colour for both (the password red packet buttons). */
    private static final Pattern DAY_COLOR = Pattern.compile("day(?:_night)?([0-9a-f]{6})(?:_|$)");
    /**
     * Six hex digits right after an optional key_ and global_ at the start of the name;
     * key_global_f7f7f7_1c1c1e reads f7f7f7 here. The digits must be followed by _ or end the
     * name.
     */
    private static final Pattern NAMED_COLOR = Pattern.compile("^(?:key_)?(?:global_)?([0-9a-f]{6})(?:_|$)");
    /**
     * The first alternative reads the digits after "nigh" or "night"; the second reads the second
     * group of a key_global_ name (1c1c1e in key_global_f7f7f7_1c1c1e). Exactly one of the two
     * groups is filled on a match.
     */
    private static final Pattern NIGHT_COLOR = Pattern.compile("night?([0-9a-f]{6})(?:_|$)|^(?:key_)?global_[0-9a-f]{6}_([0-9a-f]{6})(?:_|$)");

    /**
     * Guard of the paint block in createCommonResources; applyTheme nulls it to have every shared
     * paint made again.
     */
    public static Paint dividerPaint;
    /**
     * Guard of the drawable block in createCommonResources; applyTheme nulls it, and
     * createCommonResources remakes the block only when a context is available.
     */
    public static Drawable searchIconDrawable;
    public static Drawable moments_likeDrawable;
    /** What an image shows until it has loaded: a plain grey fill. */
    public static Drawable defaultImagePlaceholder = new ColorDrawable(0xffdcdcdc);
    /** The back arrow screens put on their action bar. */
    public static final int actionBarBackIcon = R.drawable.ic_ab_back;
    public static Paint checkedPaint;
    public static TextPaint dialogsNamePaint;
    public static TextPaint dialogsSecretNamePaint;
    public static TextPaint dialogsMessagePaint;
    public static TextPaint dialogsMessageNamePaint;
    public static TextPaint dialogsMessagePrintingPaint;
    public static TextPaint dialogsTimePaint;
    public static TextPaint dialogsCountTextPaint;
    public static TextPaint dialogsArchiveTextPaint;
    public static TextPaint dialogsTtlPaint;
    public static TextPaint dialogsMemberCountPaint;
    public static Paint dialogsErrorPaint;
    public static Paint dialogsCountPaint;
    public static Paint dialogsCountGrayPaint;
    public static Paint dialogsOnlinePaint;
    public static Paint dialogsOnlineBorderPaint;
    public static Paint dialogsBackgroundPaint;
    public static Paint dialogsPressedPaint;
    public static Paint statusDotPaint;
    public static Paint statusDotSelectedPaint;
    public static TextPaint hintTextPaint;
    public static Paint hintBubblePaint;
    public static TextPaint replyNamePaint;
    public static TextPaint replyPrefixPaint;
    public static TextPaint replyTextPaint;
    public static TextPaint textPaint;
    public static Paint chat_actionBackgroundPaint;
    /**
     * Set in the paint block and also made on demand by getLinePaint. Every caller shares this one
     * instance.
     */
    public static Paint linePaint;

    /** The divider line paint (linePaint) drawn with the given stroke width in dp. */
    public static Paint getLinePaint(float width) {
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(getColor("divider"));
        }
        // The stroke width goes on the shared paint at each call, so the last call's width is what
        // everyone draws with. Widths are in dp: 1 becomes 3 pixels at density 3.
        linePaint.setStrokeWidth(org.welnovel.messenger.AndroidUtilities.dp(width));
        return linePaint;
    }
    /**
     * Coloured by "key_red_notice_color", which has no table entry; "red" in the name gives RED,
     * kept at night.
     */
    public static Paint dotPaint;
    public static Paint backgroundPaint;
    public static TextPaint headerPaint;
    public static TextPaint contentTextPaint;
    public static TextPaint messageTextPaint;

    static {
        // Static initializers run in file order. This block must stay after the colour maps and
        // patterns, which getColor uses here. Fields it sets that are declared further down must
        // have no initializer, or that initializer would overwrite the value set here.
        createCommonResources(AppContextHolder.getContext());
    }

    /** A divider paint of the given stroke width, in the divider colour. */
    public static Paint createDividerPaint(int strokeWidth) {
        // A new paint on each call, without anti-aliasing. The stroke width is in pixels as given,
        // with no dp conversion.
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getColor(key_divider));
        return paint;
    }

    /** Creates the shared paints, and with a context the shared drawables, once. */
    /** The app's logo the wallet's QR codes carry in their middle. */
    public static Drawable walletLogoDrawable;
    /**
     * Three parts with separate guards: the logo, the paints, and the drawable groups. With a null
     * context only the paints are made. Each paint and drawable reads its colour once, so a later
     * setColor reaches it only after applyTheme rebuilds it.
     */
    public static void createCommonResources(Context context) {
        // applyTheme does not reset this field, so the logo made on the first call with a context
        // stays for the life of the process.
        if (context != null && walletLogoDrawable == null) {
            walletLogoDrawable = context.getResources().getDrawable(R.drawable.icon_pt_logo_60);
        }
        // The whole paint block runs only while dividerPaint is null, so all these paints are made
        // together at class load and again after applyTheme.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setColor(getColor(key_divider));
            checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            checkedPaint.setColor(getColor("checkbox"));
            // Chat list row text: names at 17dp bold, previews at 15dp, dates and counters at
            // 13dp, all sized through createTextPaint's dp conversion.
            dialogsNamePaint = createTextPaint("chats_name", 17, true);
            dialogsSecretNamePaint = createTextPaint("chats_secretName1", 17, true);
            dialogsMessagePaint = createTextPaint("chats_message", 15, false);
            dialogsMessageNamePaint = createTextPaint("chats_nameMessage", 15, false);
            dialogsMessagePrintingPaint = createTextPaint("chats_actionMessage", 15, false);
            dialogsTimePaint = createTextPaint("chats_date", 13, false);
            dialogsCountTextPaint = createTextPaint("chats_unreadCounterText", 13, true);
            dialogsArchiveTextPaint = createTextPaint("chats_archiveText", 13, true);
            dialogsTtlPaint = createTextPaint("chats_secretName1", 11, false);
            dialogsMemberCountPaint = createTextPaint("chats_date", 13, false);
            dialogsErrorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsErrorPaint.setColor(getColor("chats_sentError"));
            dialogsCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsCountPaint.setColor(getColor("chats_unreadCounter"));
            dialogsCountGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsCountGrayPaint.setColor(getColor("chats_unreadCounterMuted"));
            dialogsOnlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsOnlinePaint.setColor(getColor("chats_onlineCircle"));
            dialogsOnlineBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsOnlineBorderPaint.setColor(getColor("windowBackgroundWhite"));
            dialogsBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsBackgroundPaint.setColor(getColor("windowBackgroundWhite"));
            dialogsPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dialogsPressedPaint.setColor(getColor("listSelector"));
            statusDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            statusDotPaint.setColor(getColor("key_statusDotGray"));
            statusDotSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            statusDotSelectedPaint.setColor(getColor("key_statusDotGreen"));
            hintTextPaint = createTextPaint("key_hintText", 13, false);
            hintBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            hintBubblePaint.setColor(getColor("key_hintBubbleBackground"));
            replyNamePaint = createTextPaint("chat_replyNameText", 14, true);
            replyPrefixPaint = createTextPaint("chat_replyNameText", 14, true);
            replyTextPaint = createTextPaint("chat_replyMessageText", 14, false);
            textPaint = createTextPaint("windowBackgroundWhiteBlackText", 15, false);
            chat_actionBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            chat_actionBackgroundPaint.setColor(getColor("key_chat_serviceBackground"));
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(getColor("divider"));
            dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The notice dot gets RED, since "key_red_notice_color" says red.
            dotPaint.setColor(getColor("key_red_notice_color"));
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(getColor("windowBackgroundWhite"));
            headerPaint = createTextPaint("windowBackgroundWhiteBlackText", 17, true);
            contentTextPaint = createTextPaint("windowBackgroundWhiteBlackText", 15, false);
            messageTextPaint = createTextPaint("windowBackgroundWhiteBlackText", 16, false);
        }
        // The groups with their own guards (dialogs, contacts, moments, red packet, file states)
        // skip when already made. The emoji tab, profile, chat extras and attach groups are made
        // again whenever this block runs.
        if (context != null && searchIconDrawable == null) {
            // mutate gives this copy its own state, so tinting it does not recolour other users of
            // the same resource.
            searchIconDrawable = ContextCompat.getDrawable(context, R.drawable.icon_nav_search).mutate();
            moments_likeDrawable = ContextCompat.getDrawable(context, R.drawable.moments_like).mutate();
            createDialogsResources(context);
            createContactsResources(context);
            createMomentResources(context);
            createRedPacketResources(context);
            createFileStateResources(context);
            createProfileResources(context);
            createEmojiTabResources(context);
            createChatExtrasResources(context);
            createAttachResources(context);
            shareFriendDrawable = ContextCompat.getDrawable(context, R.drawable.btn_game_share_friend);
            shareLinkDrawable = ContextCompat.getDrawable(context, R.drawable.icon_a_share);
            shareMomentsDrawable = ContextCompat.getDrawable(context, R.drawable.btn_game_share_moments);
        }
    }

    /** The emoji keyboard's nine section tabs and its menu button. */
    public static Drawable emojiTabIcon1, emojiTabIcon2, emojiTabIcon3, emojiTabIcon4, emojiTabIcon5,
            emojiTabIcon6, emojiTabIcon7, emojiTabIcon8, emojiTabIcon9, emojiTabMenuIcon;

    /**
     * No guard, so each run of the drawable block replaces all ten icons with fresh mutated
     * copies.
     */
    private static void createEmojiTabResources(Context context) {
        emojiTabIcon1 = resource(context, R.drawable.emoji_tab_icon1);
        emojiTabIcon2 = resource(context, R.drawable.emoji_tab_icon2);
        emojiTabIcon3 = resource(context, R.drawable.emoji_tab_icon3);
        emojiTabIcon4 = resource(context, R.drawable.emoji_tab_icon4);
        emojiTabIcon5 = resource(context, R.drawable.emoji_tab_icon5);
        emojiTabIcon6 = resource(context, R.drawable.emoji_tab_icon6);
        emojiTabIcon7 = resource(context, R.drawable.emoji_tab_icon7);
        emojiTabIcon8 = resource(context, R.drawable.emoji_tab_icon8);
        emojiTabIcon9 = resource(context, R.drawable.emoji_tab_icon9);
        emojiTabMenuIcon = resource(context, R.drawable.ic_smiles_settings);
    }

    /** The attach panel's pickers: the play mark on videos, the send arrow of their selection bar; the voice recorder's timer bubble (plain, in knock-knock, sliding to cancel). */
    public static Drawable playDrawable;
    public static Drawable sendIconDrawable;
    public static Drawable recordTimerDrawable;
    public static Drawable recordTimerKnockDrawable;
    public static Drawable recordTimerCancelDrawable;

    /**
     * The record timer bubbles are 12dp round rects in fixed colours, not theme keys, so they look
     * the same in both themes.
     */
    private static void createAttachResources(Context context) {
        playDrawable = resource(context, R.drawable.inline_video_play);
        sendIconDrawable = resource(context, R.drawable.arrow_send);
        recordTimerDrawable = createRoundRectDrawable(AndroidUtilities.dp(12), 0xffffffff);
        recordTimerKnockDrawable = createRoundRectDrawable(AndroidUtilities.dp(12), 0xff7b7bc4);
        recordTimerCancelDrawable = createRoundRectDrawable(AndroidUtilities.dp(12), 0xffe53935);
    }

    /** The profile screens' row icons, member roles and shadows, made once. */
    public static Drawable creatorDrawable;
    public static Drawable adminDrawable;
    public static Drawable addMemberDrawable;
    public static Drawable secretChatDrawable;
    public static Drawable dialogIcon;
    public static Drawable shadowDrawable;
    public static Drawable headerShadowDrawable;
    public static Drawable groupIconDrawable;
    public static Drawable megagroupIconDrawable;
    public static Drawable broadcastIconDrawable;
    public static Drawable usernameIcon;
    public static Drawable addToGroupIcon;
    public static Drawable aboutIcon;
    public static Drawable sharedMediaIcon;
    public static Drawable shareContactIcon;
    public static Drawable blacklistIcon;
    public static Drawable starFriendIcon;
    public static Drawable notificationsIcon;
    public static Drawable searchIcon;

    /**
     * Each field gets its own mutated copy, even where two fields use one resource, such as
     * shadowDrawable and headerShadowDrawable. Tinting one leaves the other as it was.
     */
    private static void createProfileResources(Context context) {
        creatorDrawable = resource(context, R.drawable.icon_group_info_lord);
        adminDrawable = resource(context, R.drawable.icon_group_info_admin);
        addMemberDrawable = resource(context, R.drawable.icon_info_add_contact);
        secretChatDrawable = resource(context, R.drawable.icon_chat_nav_lock);
        dialogIcon = resource(context, R.drawable.icon_chat_nav_lock);
        shadowDrawable = resource(context, R.drawable.header_shadow);
        headerShadowDrawable = resource(context, R.drawable.header_shadow);
        groupIconDrawable = resource(context, R.drawable.img_newgroup_group_night);
        megagroupIconDrawable = resource(context, R.drawable.img_newgroup_supergroup_night);
        broadcastIconDrawable = resource(context, R.drawable.icon_discover_video);
        usernameIcon = resource(context, R.drawable.icon_login_username_b);
        addToGroupIcon = resource(context, R.drawable.icon_info_add_contact);
        aboutIcon = resource(context, R.drawable.icon_mine_about);
        sharedMediaIcon = resource(context, R.drawable.icon_chat_file);
        shareContactIcon = resource(context, R.drawable.icon_info_more_namecard);
        blacklistIcon = resource(context, R.drawable.icon_info_more_blacklist);
        starFriendIcon = resource(context, R.drawable.moments_like);
        notificationsIcon = resource(context, R.drawable.icon_mine_notification);
        searchIcon = resource(context, R.drawable.icon_info_search);
    }

    /**
     * The colour is read from the key once, when the paint is made; the size goes through dp, so
     * 15 is 45 pixels at density 3.
     */
    private static TextPaint createTextPaint(String key, int sizeDp, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor(key));
        paint.setTextSize(AndroidUtilities.dp(sizeDp));
        if (bold) {
            paint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        }
        return paint;
    }

    /**
     * Lookup order: override, then (only at night) the night cache or a newly computed night
     * colour, then the day colour. Each step's result is cached, so names are parsed once per key
     * and theme.
     */
    public static int getColor(String key) {
        if (key == null) {
            // A null key is answered with opaque black without touching any map.
            return 0xff000000;
        }
        Integer color = currentColors.get(key);
        // An override found in currentColors skips the night branch, so overrides apply unchanged
        // in both themes.
        if (color == null && isNightTheme()) {
            color = nightColors.get(key);
            if (color == null) {
                // The night colour is derived from the day colour and stored. For example,
                // "divider" gives DIVIDER, which becomes 0xff363636 and is kept for later lookups.
                color = nightColor(key, dayColor(key));
                nightColors.put(key, color);
            }
        }
        // Reached by day, or at night when an override was found; in both cases a missing colour
        // falls back to the day colour.
        return color != null ? color : dayColor(key);
    }

    /**
     * Table first, then colorFromName. The derived colour is stored in defaultColors, so it acts
     * like a table entry from then on.
     */
    private static int dayColor(String key) {
        Integer color = defaultColors.get(key);
        if (color == null) {
            color = colorFromName(key);
            defaultColors.put(key, color);
        }
        return color;
    }

    /**
     * A key's night colour: the one its name spells out, else its day colour with a grey turned
     * over (light backgrounds and lines dark, dark text light, mid greys a little darker, as
     * b2b2b2 becomes 979799); a colour with a hue, and white text on coloured buttons, stay, except
     * a light bubble or background with a hue, which is darkened so that light text reads on it.
     */
    static int nightColor(String key, int day) {
        // A night colour spelled in the name wins over every rule below. It is parsed as six hex
        // digits and made opaque, so the day colour's alpha is not carried over.
        Matcher m = NIGHT_COLOR.matcher(key.toLowerCase(Locale.ROOT));
        if (m.find()) {
            return 0xff000000 | Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2), 16);
        }
        int r = Color.red(day), g = Color.green(day), b = Color.blue(day);
        // More than 16 between the highest and lowest channel counts as a hue. Keys for white text
        // on buttons also keep their day colour. "key_buttonDisabledText" does not contain
        // "buttontext" as one run, so it takes the grey rule instead.
        if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 16 || has(key.toLowerCase(Locale.ROOT), "whitetext", "buttontext")) {
            // Only a light coloured fill (every channel at least 0xc0) whose key names a bubble or
            // background is darkened: each channel is scaled to 3/10 and the alpha is kept.
            if (Math.min(r, Math.min(g, b)) >= 0xc0 && has(key.toLowerCase(Locale.ROOT), "bubble", "background")) {
                return (day & 0xff000000) | (r * 3 / 10) << 16 | (g * 3 / 10) << 8 | b * 3 / 10;
            }
            return day;
        }
        // Grey keys use the average of the three channels as one level, then map it by band.
        int v = (r + g + b) / 3;
        // Light band (0xe0 and up): 0x1c + 0xff - v, so white becomes 0x1c. Dark band (0x60 and
        // below): 0xff - max(0, v - 0x32), so 0x32 and darker become 0xff and 0x60 becomes 0xd1.
        // Other levels drop by 0x1b.
        v = v >= 0xe0 ? 0x1c + 0xff - v : v <= 0x60 ? 0xff - Math.max(0, v - 0x32) : v - 0x1b;
        // The day alpha is kept and all three channels are set to the mapped level, so the result
        // is always a pure grey.
        return (day & 0xff000000) | v << 16 | v << 8 | v;
    }

    public static int getColor(String key, ThemeResourcesProvider resourcesProvider) {
        // A provider answers on its own; overrides, tables and the night rules of this class are
        // skipped.
        return resourcesProvider != null ? resourcesProvider.getColor(key) : getColor(key);
    }

    /**
     * The same lookup as getColor(String), override and night cache included.
     */
    public static int getThemeColor(String key) {
        return getColor(key);
    }

    public static int getCurrentColor(String key) {
        return getColor(key);
    }

    /**
     * useDefault drops the override, and color is ignored in that case. Paints and drawables
     * already made keep their old colour until they are rebuilt.
     */
    public static void setColor(String key, int color, boolean useDefault) {
        if (useDefault) {
            currentColors.remove(key);
        } else {
            currentColors.put(key, color);
        }
    }

    /** The colour a key's name spells out, or the one that suits what the name says it colours. */
    static int colorFromName(String key) {
        // Lower-cased first, so words and hex digits match whatever their case in the key.
        String name = key.toLowerCase(Locale.ROOT);
        // A day colour spelled in the name is taken first, ahead of the global_ prefix form and
        // all word rules.
        Matcher m = DAY_COLOR.matcher(name);
        if (m.find()) {
            return 0xff000000 | Integer.parseInt(m.group(1), 16);
        }
        m = NAMED_COLOR.matcher(name);
        if (m.find()) {
            return 0xff000000 | Integer.parseInt(m.group(1), 16);
        }
        // Background words count only when no content word (text, title, icon, hint, label, name)
        // is present. "keyPanelBackground" is a background; "chat_emojiPanelIcon" is not.
        boolean background = has(name, "bg", "background", "container", "window", "panel", "card", "sheet", "overlay", "fill", "section")
                && !has(name, "text", "title", "icon", "hint", "label", "name");
        // Divider words are checked before every other rule and before the background flag is
        // used. "key_errorBadgeBorder" therefore gets DIVIDER rather than RED.
        if (has(name, "divider", "line", "border", "stroke", "underline", "shadow")) {
            return DIVIDER;
        }
        // Overlay words give the faint 0x0f000000 even on background keys, as
        // "key_commentPressedBackground" shows.
        if (has(name, "selector", "pressed", "ripple", "glow")) {
            return 0x0f000000;
        }
        // A red background gets the pale 0xffffebea; any other red key gets RED.
        if (has(name, "red", "error", "delete", "fail", "warn", "danger")) {
            return background ? 0xffffebea : RED;
        }
        // A green background gets the pale 0xffe8f8ec; any other green key gets GREEN.
        if (has(name, "green", "success", "online", "received")) {
            return background ? 0xffe8f8ec : GREEN;
        }
        // Backgrounds without a grey or unselected word become white.
        // "key_moment_footerBackground" is white by day and 0xff1c1c1c at night.
        if (background) {
            return has(name, "gray", "grey", "unselect", "unchecked", "disable", "section", "f7f7f7") ? BACKGROUND_GRAY : 0xffffffff;
        }
        // "windowBackgroundWhite..." names the background a text stands on, not the text's colour.
        if (has(name.replace("windowbackgroundwhite", ""), "white")) {
            // After that part is removed, "windowBackgroundWhiteGrayText5" no longer says white,
            // and reaches the grey branch below through "gray".
            return 0xffffffff;
        }
        // Secondary text comes before the icon check, so "key_tipIcon" gets TEXT_GRAY rather than
        // the icon grey.
        if (has(name, "hint", "placeholder", "disable", "gray", "grey", "secondary", "sub", "tip", "date", "time", "unselect", "unchecked", "normal", "prompt", "count", "note")) {
            return TEXT_GRAY;
        }
        // Accent words: "key_rpmButton", "keySwitchText" and "key_chat_TextSelectionCursor" all
        // get ACCENT here.
        if (has(name, "link", "accent", "theme", "blue", "button", "main", "selected", "checked", "active", "focus", "check", "cursor", "progress", "switch")) {
            return ACCENT;
        }
        // Icons and arrows get a grey with a slight blue; the spread 0x8e - 0x8a = 4 is under 16.
        // At night it becomes ((0x8a+0x8a+0x8e)/3) - 0x1b = 0x70, giving 0xff707070.
        if (has(name, "icon", "arrow")) {
            return 0xff8a8a8e;
        }
        // Anything unmatched is main text, which turns white at night.
        return TEXT;
    }

    /**
     * A plain substring test, so a short part matches inside a longer word: "line" in "online",
     * "red" in "required", "sub" in "subtitle".
     */
    private static boolean has(String name, String... parts) {
        for (String part : parts) {
            if (name.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** A theme by its file name ("dark.attheme" is the night one). */
    public static class ThemeInfo {
        public final String fileName;

        ThemeInfo(String fileName) {
            this.fileName = fileName;
        }
    }

    private static final ThemeInfo dayTheme = new ThemeInfo("day.attheme");
    private static final ThemeInfo darkTheme = new ThemeInfo("dark.attheme");

    /** The themes built in, day first then dark; the theme settings list them in this order. */
    public static final java.util.ArrayList<ThemeInfo> themes = new java.util.ArrayList<>(java.util.Arrays.asList(dayTheme, darkTheme));

    /**
     * A theme file from a chat or the file list: only the themes built in can be shown, so the one
     * whose file name it carries is returned, or null for any other theme file.
     */
    public static ThemeInfo applyThemeFile(java.io.File file, String fileName, boolean temporary) {
        // An explicit file name wins over the file's own name. With neither given the name is
        // null, and neither comparison below can match it.
        String name = fileName != null ? fileName : file != null ? file.getName() : null;
        // Case is ignored, so "DAY.ATTHEME" also selects the day theme.
        if (dayTheme.fileName.equalsIgnoreCase(name)) {
            return dayTheme;
        }
        if (darkTheme.fileName.equalsIgnoreCase(name)) {
            return darkTheme;
        }
        return null;
    }

    public static ThemeInfo getActiveTheme() {
        // Follows isNightTheme, so it changes as soon as applyTheme switches the field.
        return isNightTheme() ? darkTheme : dayTheme;
    }

    /** The wallet home asks for the default theme's colours: it draws in the theme in use, so nothing is switched. */
    public static void applyDefaultTheme() {
    }

    /** Whether the night theme is in use: the theme the app keeps ("theme") is "Dark". */
    private static Boolean nightTheme;

    public static boolean isNightTheme() {
        if (nightTheme == null) {
            // Without an app context this answers false without caching, so the stored theme name
            // is read on the first call that has a context.
            if (AppContextHolder.getContext() == null) {
                return false;
            }
            // Read once. After this only applyTheme changes the answer; a theme name changed
            // elsewhere in the config is not picked up.
            nightTheme = "Dark".equals(org.welnovel.messenger.config.AppConfig.INSTANCE.getThemeName());
        }
        return nightTheme;
    }

    /**
     * Puts a built-in theme in use and keeps it as the app's "theme"; the shared paints and drawables
     * are made again in its colours (screens built after this show them).
     */
    public static void applyTheme(ThemeInfo theme) {
        // A reference comparison: only the built-in dark instance selects night.
        boolean night = theme == darkTheme;
        // The preference is written on every call, even when the theme does not change.
        org.welnovel.messenger.config.AppConfig.INSTANCE.getPreferences().edit().putString("theme", night ? "Dark" : "Default").apply();
        // The rebuild runs only on an actual switch. nightTheme must be set before it, because the
        // rebuilt paints read getColor, which follows isNightTheme.
        if (night != isNightTheme()) {
            nightTheme = night;
            // Each nulled field is the guard of one group, so the create methods do not return
            // early. Wallpaper and the chat text paint are also cleared, so the next lookup makes
            // them in the new colours.
            dividerPaint = null;
            searchIconDrawable = null;
            inviteIcon = null;
            headerBackground = null;
            fileStatesDrawable = null;
            momentLikeDrawable = null;
            dialogsLockDrawable = null;
            chat_msgTextPaint = null;
            wallpaper = null;
            // With no app context only the paints are rebuilt; the drawable groups stay null until
            // createCommonResources gets a context.
            createCommonResources(AppContextHolder.getContext());
            // Makes the chat message paint again, since it was nulled above. If
            // createChatExtrasResources already did this, this call only sets the size again.
            reloadChatResources();
        }
    }

    /** The day theme with the app's classic colours. */
    public static boolean isClassicTheme() {
        return !isNightTheme();
    }

    /**
     * This and the five neighbouring tests all answer from isNightTheme, so they change at once
     * after applyTheme.
     */
    public static boolean isDarkTheme() {
        return isNightTheme();
    }

    public static boolean isCurrentThemeDark() {
        return isNightTheme();
    }

    public static boolean isCurrentThemeNight() {
        return isNightTheme();
    }

    public static boolean isDark() {
        return isNightTheme();
    }

    public static boolean isDayTheme() {
        return !isNightTheme();
    }

    public static int multAlpha(int color, float alpha) {
        // The same as applyAlpha: the colour's own alpha is multiplied, not replaced.
        return applyAlpha(color, alpha);
    }

    public static int applyAlpha(int color, float alpha) {
        // For example, 0xff007ee5 at 0.5 has alpha (int)(255 * 0.5) = 0x7f and gives 0x7f007ee5;
        // 0x33 at 0.5 gives 0x19.
        return (color & 0x00ffffff) | ((int) (Color.alpha(color) * alpha) << 24);
    }

    public static Paint getDividerPaint(float width) {
        // A new anti-aliased paint on each call; the width is in pixels as given.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor(key_divider));
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * rad is in pixels; callers pass AndroidUtilities.dp values.
     */
    public static Drawable createRoundRectDrawable(int rad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        return drawable;
    }

    /** A round button's background: the theme colour while enabled, grey while disabled. */
    public static Drawable getRoundButtonDrawable() {
        android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
        // A state list uses the first entry that matches. The disabled entry must come before the
        // empty set, which matches every state. The grey is 0xffb2b2b2 by day and 0xff979799 at
        // night, both spelled in the key.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, createRoundRectDrawable(AndroidUtilities.dp(6), getColor("key_dayb2b2b2_night979799")));
        drawable.addState(new int[0], createRoundRectDrawable(AndroidUtilities.dp(6), getColor("key_global_theme_color")));
        return drawable;
    }

    public static Drawable createRoundRectDrawable(int rad) {
        // Filled with the current white background colour, read once when the drawable is made.
        return createRoundRectDrawable(rad, getColor("windowBackgroundWhite"));
    }

    public static Drawable createRoundRectDrawable(int rad, int strokeColor, int strokeWidth, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(fillColor);
        // A width of zero or less gives a plain fill with no outline.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** A rounded background in one colour, in another while its view is disabled. */
    public static Drawable createStateDrawable(float rad, int color, int disabledColor) {
        // rad here is a float in pixels; the disabled fill is listed first for the same
        // first-match reason.
        GradientDrawable enabled = new GradientDrawable();
        enabled.setCornerRadius(rad);
        enabled.setColor(color);
        GradientDrawable disabled = new GradientDrawable();
        disabled.setCornerRadius(rad);
        disabled.setColor(disabledColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        drawable.addState(new int[]{}, enabled);
        return drawable;
    }

    /** A rounded background in one colour, in another while its view is pressed. */
    public static Drawable createRoundRectSelectorDrawable(int rad, int color, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come before the catch-all empty state, or it would never be
        // chosen.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(rad, pressedColor));
        drawable.addState(new int[]{}, createRoundRectDrawable(rad, color));
        return drawable;
    }

    public static Drawable createStrokeDrawable(float rad, int strokeColor, int strokeWidth, int fillColor) {
        // Unlike the four-argument createRoundRectDrawable, the stroke is always set, even at
        // width zero.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    public static Drawable createCircleDrawable(int size, int color) {
        // The given size becomes the intrinsic width and height, which views use when no other
        // size is given.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /** A circle of the size with the icon in its middle, as layers (circle first, icon last). */
    /** A circle of the colour with the drawable resource in its middle. */
    public static Drawable createCircleIconDrawable(int size, int color, int resId) {
        // Takes the app context, not a screen's, and mutates the icon, so the
        // setCombinedDrawableColor tint stays on this copy.
        return createCircleDrawableWithIcon(size, ContextCompat.getDrawable(AppContextHolder.getContext(), resId).mutate(), color);
    }

    public static Drawable createCircleDrawableWithIcon(int size, Drawable icon, int color) {
        // Layer 0 is the circle and the last layer is the icon; setCombinedDrawableColor picks the
        // layer it colours by that order.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{createCircleDrawable(size, color), icon});
        // The icon keeps its own intrinsic size, centred over the circle, and is not stretched to
        // the circle's bounds.
        layers.setLayerGravity(1, android.view.Gravity.CENTER);
        return layers;
    }

    public static Drawable createCircleDrawable(int size, int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setColor(color);
        // The outline is always one pixel, whatever the density.
        drawable.setStroke(1, strokeColor);
        return drawable;
    }

    /** A pressed-state ripple over nothing: the list selector drawn under cells. */
    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        // Rippled in the action bar selector colour: 0x0f000000 by day and 0x0fffffff at night.
        return getSelectorDrawable(getColor("actionBarDefaultSelector"), whiteBackground);
    }

    public static Drawable getSelectorDrawable() {
        return getSelectorDrawable(true);
    }

    public static Drawable getSelectorDrawable(int color, boolean whiteBackground) {
        // With whiteBackground the cell gets the white background as content under the ripple;
        // without it, only the ripple draws.
        Drawable content = whiteBackground ? new ColorDrawable(getColor("windowBackgroundWhite")) : null;
        // The opaque white mask only limits the ripple to the view's bounds; it is never drawn.
        return new RippleDrawable(ColorStateList.valueOf(color), content, new ColorDrawable(0xffffffff));
    }

    /** maskType 0: rectangle, 1: borderless circle, 2: circle within bounds. */
    public static Drawable createSelectorDrawable(int color, int maskType) {
        // Any maskType other than 0 or 2 leaves the mask null, which gives a ripple not limited to
        // the bounds.
        Drawable mask = null;
        if (maskType == 0) {
            mask = new ColorDrawable(0xffffffff);
        } else if (maskType == 2) {
            mask = new ShapeDrawable(new OvalShape());
        }
        return new RippleDrawable(ColorStateList.valueOf(color), null, mask);
    }

    public static Drawable createSelectorDrawable(int color) {
        return createSelectorDrawable(color, 1);
    }

    /** The given drawable as the background, with a pressed ripple over it. */
    public static Drawable createSelectorDrawable(Drawable background) {
        // The background is also the mask, so the ripple follows its shape, such as a rounded
        // rectangle.
        return new RippleDrawable(ColorStateList.valueOf(getColor("actionBarDefaultSelector")), background, background);
    }

    public static Drawable createSimpleSelectorDrawable(Context context, int resource, int defaultColor, int pressedColor) {
        // Two separate mutated copies, so the two colour filters do not overwrite each other on
        // shared drawable state.
        Drawable defaultDrawable = ContextCompat.getDrawable(context, resource).mutate();
        defaultDrawable.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN));
        Drawable pressedDrawable = ContextCompat.getDrawable(context, resource).mutate();
        pressedDrawable.setColorFilter(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_IN));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // Selected uses the pressed look as well; the catch-all default entry stays last.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        stateListDrawable.addState(new int[0], defaultDrawable);
        return stateListDrawable;
    }

    public static Drawable createSimpleSelectorDrawable(Context context, int resource, int color) {
        return createSimpleSelectorDrawable(context, resource, color, color);
    }

    public static Drawable createRoundSelectorDrawable(int rad, int color) {
        float[] radii = new float[8];
        // Eight radii, an x and a y for each corner, all dp(rad); the same rounding goes to the
        // fill, so mask and content line up.
        Arrays.fill(radii, AndroidUtilities.dp(rad));
        ShapeDrawable mask = new ShapeDrawable(new RoundRectShape(radii, null, null));
        return new RippleDrawable(ColorStateList.valueOf(getColor("actionBarDefaultSelector")), createRoundRectDrawable(AndroidUtilities.dp(rad), color), mask);
    }

    public static Drawable getTintedDrawable(int color, int resId) {
        // Loads through the app context, so it works without a screen at hand.
        return createTintedDrawable(AppContextHolder.getContext(), resId, color);
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return createTintedDrawable(context, resId, color);
    }

    public static Drawable createTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        // SRC_IN keeps the image's alpha shape and replaces its colour, so a multi-coloured icon
        // comes out in one flat colour.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /** A section's shadow edge (a grey divider image) in the colour of the theme key. */
    public static Drawable createShadowDrawable(Context context, int resId, String colorKey) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        // MULTIPLY multiplies the image's colours by the key's colour, so the shading of the
        // shadow image stays visible.
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(colorKey), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    public static Drawable createTintedDrawable(int color, int resId) {
        return getTintedDrawable(color, resId);
    }

    public static Drawable createDrawable(Context context, int resId, int color) {
        return createTintedDrawable(context, resId, color);
    }

    // ------------------------------------------------------------------ chat wallpaper

    private static Drawable wallpaper;

    /**
     * The chat wallpaper: the picture kept as wallpaper.jpg in the files folder while a picture
     * is chosen (ids 1000001 to 1000101, and -1), else the colour chosen (its id) or the theme's
     * "chat_wallpaper" colour. reload reads it again.
     */
    public static Drawable getWallpaperDrawable(boolean reload) {
        // Cached until reload is true or reloadWallpaper/applyTheme clears it, so the file is not
        // read on every chat open.
        if (wallpaper == null || reload) {
            wallpaper = loadWallpaper();
        }
        return wallpaper;
    }

    public static Drawable getCachedWallpaper() {
        return getWallpaperDrawable(false);
    }

    private static Drawable loadWallpaper() {
        long id = org.welnovel.messenger.config.AppConfig.instance.getWallpaperId();
        // -1 and ids 1000001 to 1000101 mean a picture; any other id is treated as a colour.
        if (id == -1 || id >= 1000001 && id <= 1000101) {
            java.io.File file = new java.io.File(org.welnovel.messenger.ApplicationLoader.getFilesDirectory(), "wallpaper.jpg");
            Drawable drawable = org.welnovel.messenger.BitmapUtils.loadDrawable(file);
            if (drawable != null) {
                return drawable;
            }
            // A missing or unreadable picture falls back to the theme colour, 0xffe6ebee by day
            // and 0xff313131 at night.
            return new ColorDrawable(getColor("chat_wallpaper"));
        }
        // The id's low 32 bits become the ARGB colour: 0xffe6ebee kept as a long gives 0xffe6ebee
        // again, and an id of 0 gives a fully transparent fill.
        return new ColorDrawable((int) id);
    }

    /** The built-in themes bring no wallpaper of their own. */
    public static boolean hasThemeWallpaper() {
        return false;
    }

    /** Forgets the wallpaper read before, so the next use reads the one kept now. */
    public static void reloadWallpaper() {
        // Lazy: nothing is read until the next getWallpaperDrawable.
        wallpaper = null;
    }

    /** Takes the wallpaper just kept as the chats' background. */
    public static void applyWallpaper() {
        // Reads at once, unlike reloadWallpaper, so the file is read now.
        wallpaper = loadWallpaper();
    }

    public static Drawable getThemedDrawable(Context context, int resId, String key) {
        // The key's colour is read once, when the drawable is made, so it keeps the theme that was
        // current then.
        return createTintedDrawable(context, resId, getColor(key));
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void setCombinedDrawableColor(Drawable drawable, int color, boolean isIcon) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            // The icon is the last layer and the background the first, matching
            // createCircleDrawableWithIcon. Anything other than a LayerDrawable is tinted whole.
            setDrawableColor(layers.getDrawable(isIcon ? layers.getNumberOfLayers() - 1 : 0), color);
        } else {
            setDrawableColor(drawable, color);
        }
    }

    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        GradientDrawable line = new GradientDrawable();
        // alert picks the dialog line colour, otherwise the general divider.
        line.setColor(getColor(alert ? "dialogDividerLine" : "divider"));
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{line});
        drawable.setLayerInset(0, 0, 0, 0, 0);
        // One 1dp line pinned to the bottom of the bounds; the rest of the field shows through.
        drawable.setLayerHeight(0, AndroidUtilities.dp(1));
        drawable.setLayerGravity(0, android.view.Gravity.BOTTOM);
        return drawable;
    }

    /** Follows the system's night setting; the day theme is applied either way. */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    // ------------------------------------------------------------------ chat list and main menu

    /** The icons an avatar shows instead of initials: set a photo, a broadcast, saved messages. */
    public static Drawable avatar_photoDrawable;
    /** The share sheet's items: to a chat, the link, to moments. */
    public static Drawable shareFriendDrawable;
    public static Drawable shareLinkDrawable;
    public static Drawable shareMomentsDrawable;
    /** What a coin's or app's icon shows until it loads: a plain grey circle. */
    public static Drawable iconPlaceholderDrawable = createCircleDrawable(96, 0xffdcdcdc);
    public static Drawable avatar_broadcastDrawable;
    public static Drawable avatar_savedDrawable;
    public static Drawable dialogsLockDrawable;
    public static Drawable dialogsBotDrawable;
    public static Drawable dialogsClockDrawable;
    public static Drawable dialogsCheckDrawable;
    public static Drawable dialogsHalfCheckDrawable;
    public static Drawable dialogsErrorDrawable;
    public static Drawable dialogsReorderDrawable;
    public static Drawable dialogsPinnedDrawable;
    public static Drawable dialogsVerifiedDrawable;
    public static Drawable dialogsSecretDrawable;
    public static Drawable dialogsTtlDrawable;
    public static Drawable dialogsMentionDrawable;
    public static Drawable dialogsUnreadMarkDrawable;
    public static Drawable dialogsUnreadMarkSmallDrawable;
    public static Drawable dialogsAdCloseDrawable;
    public static Drawable dialogsAvatarFrameDrawable;
    public static Drawable dialogsGroupDrawable;
    public static Drawable dialogsBroadcastDrawable;
    public static Drawable dialogsMegagroupDrawable;
    public static org.welnovel.ui.components.RLottieDrawable dialogsArchiveDrawable;
    public static org.welnovel.ui.components.RLottieDrawable dialogsUnarchiveDrawable;
    public static org.welnovel.ui.components.RLottieDrawable dialogsPinArchiveDrawable;
    public static org.welnovel.ui.components.RLottieDrawable dialogsFolderSwipeDrawable;
    /** Which colour the archive icon's arrow layer has now (it is shared by every row). */
    public static boolean dialogsArchiveArrowPinColored;

    public static Drawable fileBackgroundDrawable;
    public static Drawable fileWordDrawable;
    public static Drawable fileSheetDrawable;
    public static Drawable fileSlidesDrawable;
    public static Drawable filePdfDrawable;
    public static Drawable fileApkDrawable;
    public static Drawable fileIpaDrawable;
    public static Drawable fileTxtDrawable;

    /** The icons of an avatar without a photo, of a broadcast list and of saved messages (recoloured by "avatar_text"). */
    public static Drawable avatarPhotoDrawable;
    public static Drawable avatarBroadcastDrawable;
    public static Drawable avatarSavedDrawable;

    public static Drawable addContactIcon;
    public static Drawable newGroupIcon;
    public static Drawable newChannelIcon;
    public static Drawable newSecretChatIcon;
    public static Drawable collectionCodeIcon;
    public static Drawable scanIcon;
    public static Drawable archiveIcon;
    public static Drawable unarchiveIcon;
    public static Drawable setToReadIcon;
    public static Drawable setToUnreadIcon;
    public static Drawable clearHistoryIcon;
    public static Drawable clearHistoryCacheIcon;
    public static Drawable leaveIcon;
    public static Drawable backDrawable;
    /** Draws nothing: the icon of a row that has none. */
    public static Drawable transparent = new ColorDrawable(0);
    public static Drawable chatHistoryVisibleIcon;
    public static Drawable chatHistoryHiddenIcon;
    public static Drawable deleteIcon;
    public static Drawable addMemberIcon;
    public static Drawable muteIcon;
    public static Drawable unmuteIcon;
    public static Drawable unreadIcon;
    public static Drawable readIcon;
    public static Drawable pinIcon;
    public static Drawable unpinIcon;
    public static Drawable reportIcon;
    public static Drawable createGroupIcon;
    public static Drawable privateChatIcon;
    public static Drawable groupIcon;
    public static Drawable broadcastIcon;
    public static Drawable channelIcon;
    public static Drawable webShareFriendDrawable;
    public static Drawable webShareMomentsDrawable;
    public static Drawable webAddToDesktopDrawable;
    public static Drawable webShareFloatingDrawable;
    public static Drawable webReportDrawable;
    public static Drawable webCopyLinkDrawable;
    /** The contact list's index column: its icon rows and the colour of the picked letter. */
    /** The verified badge: its shape and the check mark over it. */
    /** The mark of a starred friend. */
    public static Drawable starDrawable;
    public static Drawable verifiedDrawable;
    public static Drawable verifiedCheckDrawable;
    public static Drawable indexSearchDrawable;
    public static Drawable indexStarDrawable;
    public static Drawable indexRecommendDrawable;
    public static Drawable indexOnlineDrawable;
    public static Drawable indexOnlineTintDrawable;

    /** The contacts screens' icons. */
    public static Drawable inviteIcon;

    /** The contacts and profile screens' icons, made once. */
    public static void createContactsResources(Context context) {
        if (inviteIcon != null) {
            return;
        }
        inviteIcon = resource(context, R.drawable.menu_invite);
        superGroupIcon = resource(context, R.drawable.img_newgroup_supergroup_night);
        slideDeleteIcon = resource(context, R.drawable.icon_nav_delete);
        tabBackground = createRoundRectDrawable(AndroidUtilities.dp(4), getColor("windowBackgroundWhite"));
    }

    /** The groups-and-channels lists' type marks, the swipe delete icon and a tab's background. */
    public static Drawable superGroupIcon;
    public static Drawable slideDeleteIcon;
    public static Drawable tabBackground;

    public static Drawable momentLikeDrawable;
    public static Drawable commentBackgroundDrawable;
    public static Drawable progressIconDrawable;

    // ------------------------------------------------------------------ chat screen extras

    /** The rounded outer and inner (concave) corners of a service message's background: top left, top right, bottom right, bottom left. */
    public static Drawable[] cornerOuter;
    public static Drawable[] cornerInner;
    /** A voice message's voice-to-text parts: the voice mark, the converting bubble, the converted-text bubble, the play button. */
    public static Drawable voiceIcon;
    public static Drawable incomingBubbleBackground, outgoingBubbleBackground;
    public static Drawable incomingConvertedIcon, outgoingConvertedIcon;
    public static Drawable incomingButtonIcon, incomingButtonIconNight, outgoingButtonIcon, outgoingButtonIconNight;
    /** The emoji panel's buttons and page tabs. */
    public static Drawable modeIcon, secondaryIcon, backspaceIcon, gifIcon, stickerIcon, emojiIcon;
    /** The tip panel's icon. */
    public static Drawable tipIconDrawable;
    /** The text of a chat's messages, at the chosen text size (MessagesController.fontSize). */
    public static TextPaint chat_msgTextPaint;

    private static void createChatExtrasResources(Context context) {
        // Four of each, indexed by corner in the order the field comment gives, and drawn with the
        // shared service background paint.
        cornerOuter = new Drawable[4];
        cornerInner = new Drawable[4];
        for (int a = 0; a < 4; a++) {
            cornerOuter[a] = new CornerDrawable(a, false);
            cornerInner[a] = new CornerDrawable(a, true);
        }
        voiceIcon = resource(context, R.drawable.icon_voice);
        incomingBubbleBackground = createRoundRectDrawable(AndroidUtilities.dp(8), getColor("chat_inBubble"));
        outgoingBubbleBackground = createRoundRectDrawable(AndroidUtilities.dp(8), getColor("chat_outBubble"));
        incomingConvertedIcon = createRoundRectDrawable(AndroidUtilities.dp(8), getColor("key_chat_inVoiceText"));
        outgoingConvertedIcon = createRoundRectDrawable(AndroidUtilities.dp(8), getColor("key_chat_outVoiceText"));
        incomingButtonIcon = resource(context, R.drawable.icon_voice_play);
        incomingButtonIconNight = resource(context, R.drawable.icon_voice_play_night);
        outgoingButtonIcon = resource(context, R.drawable.icon_voice_play);
        outgoingButtonIconNight = resource(context, R.drawable.icon_voice_play_night);
        modeIcon = resource(context, R.drawable.ic_smiles_settings);
        // Coloured round marks from name-derived keys: panel icon and GIF icon get the icon grey
        // 0xff8a8a8e, the backspace key reads as a panel background (white), and the tip icon gets
        // TEXT_GRAY.
        secondaryIcon = placeholderIcon(getColor("chat_emojiPanelIcon"));
        backspaceIcon = placeholderIcon(getColor("chat_emojiPanelBackspace"));
        gifIcon = placeholderIcon(getColor("chat_emojiPanelGifIcon"));
        stickerIcon = resource(context, R.drawable.icon_discover_sticker);
        emojiIcon = resource(context, R.drawable.emoji_tab_icon2);
        tipIconDrawable = placeholderIcon(getColor("key_tipIcon"));
        // Also called after this group is made, so the chat text paint exists and matches the
        // current font size.
        reloadChatResources();
    }

    /** Sets the chat's message text to the chosen size. */
    public static void reloadChatResources() {
        // The colour is set only when the paint is made ("chat_messageTextIn" resolves to TEXT); a
        // new theme's colour arrives only after applyTheme nulls the paint.
        if (chat_msgTextPaint == null) {
            chat_msgTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            chat_msgTextPaint.setColor(getColor("chat_messageTextIn"));
        }
        // The size is reapplied on every call, so calling this after a font size change is enough
        // to resize chat text.
        chat_msgTextPaint.setTextSize(AndroidUtilities.dp(org.welnovel.messenger.MessagesController.fontSize));
    }

    /** A plain 24dp round mark in the given colour, where the art is missing. */
    private static Drawable placeholderIcon(int color) {
        // Each call makes a new oval of 24dp square in the given colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
        return drawable;
    }

    /** A pressed ripple for a button on a light (false) or dark (true) panel. */
    public static Drawable createSelectorDrawable(boolean dark) {
        // On dark panels the ripple is white at 0x33 alpha, about 20%; on light panels it uses the
        // list selector. Both are borderless.
        return createSelectorDrawable(dark ? 0x33ffffff : getColor("listSelector"), 1);
    }

    /** The divider of a panel drawn on dark (the photo editor's): white at low alpha. */
    public static Paint getDarkDividerPaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A fixed white at 0x1f alpha, whatever the theme.
        paint.setColor(0x1fffffff);
        paint.setStrokeWidth(width);
        return paint;
    }

    /** A quarter of a circle (outer corner) or the square around it minus the quarter (inner corner), in the service background colour. */
    private static class CornerDrawable extends Drawable {
        private final int corner;
        private final boolean inner;
        /**
         * Kept and reset on each draw, so no path is allocated while drawing.
         */
        private final android.graphics.Path path = new android.graphics.Path();

        CornerDrawable(int corner, boolean inner) {
            this.corner = corner;
            this.inner = inner;
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            android.graphics.Rect b = getBounds();
            // The outer corner's circle is centred on the opposite corner. For corner 0 with
            // bounds (0,0,10,10) the centre is (10,10) and the radius 10, so the fill is a quarter
            // disc rounded at the top left.
            float cx = corner == 0 || corner == 3 ? b.right : b.left;
            float cy = corner == 0 || corner == 1 ? b.bottom : b.top;
            if (inner) {
                // The inner corner's circle is centred on the named corner itself; with the
                // inverse fill below, what remains inside the bounds is the part outside the arc.
                cx = corner == 0 || corner == 3 ? b.left : b.right;
                cy = corner == 0 || corner == 1 ? b.top : b.bottom;
            }
            path.reset();
            // The radius is the bounds' width, so the shape fits only when the bounds are square.
            path.addCircle(cx, cy, b.width(), android.graphics.Path.Direction.CW);
            if (inner) {
                path.setFillType(android.graphics.Path.FillType.INVERSE_WINDING);
            }
            canvas.save();
            // Clipping to the bounds keeps the full circle, or its inverse, from painting outside
            // this corner.
            canvas.clipRect(b);
            // The colour comes from chat_actionBackgroundPaint, which is shared; setAlpha and
            // setColorFilter below do nothing, so that paint alone decides how these corners look.
            canvas.drawPath(path, chat_actionBackgroundPaint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    private static Drawable resource(Context context, int id) {
        // Each call returns a fresh, separately mutated copy, so tinting one field never changes
        // another, even when both use one resource.
        return ContextCompat.getDrawable(context, id).mutate();
    }

    /** The moments' like icon, comment background and the middle icon of a file's progress, made once. */
    public static Drawable headerBackground;
    public static Drawable bestLuckDrawable;
    public static Drawable arrowRightDrawable;
    public static Drawable cardBackgroundDrawable;
    public static Drawable arrowDrawable;
    /** The send screen's marks of a packet in money (CNY) and in a coin, the balance and price marks of a coin row. */
    public static Drawable legalRpmDrawable;
    public static Drawable digitalRpmDrawable;
    public static Drawable walletBalanceDrawable;
    public static Drawable coinTrendDrawable;

    /** The red packet screens' header, best-luck mark, arrows and card background, made once. */
    public static void createRedPacketResources(Context context) {
        // Guarded by headerBackground, which applyTheme nulls, so the group is made again in the
        // new colours.
        if (headerBackground != null) {
            return;
        }
        headerBackground = resource(context, R.drawable.header_bg);
        bestLuckDrawable = resource(context, R.drawable.icon_redpacket_best);
        arrowRightDrawable = resource(context, R.drawable.icon_rpm_arrow_right);
        // An 8dp rounded card in the white background colour, read now: white by day, 0xff1c1c1c
        // at night.
        cardBackgroundDrawable = createRoundRectDrawable(AndroidUtilities.dp(8), getColor("windowBackgroundWhite"));
        arrowDrawable = resource(context, R.drawable.icon_arrow_down);
        legalRpmDrawable = resource(context, R.drawable.icon_rpm_legal);
        digitalRpmDrawable = resource(context, R.drawable.icon_rpm_digital);
        walletBalanceDrawable = resource(context, R.drawable.btn_dw_home_assets_coin);
        coinTrendDrawable = resource(context, R.drawable.icon_coin_trend);
        // Its bounds are fixed here at 12dp square; the other drawables of this group keep empty
        // bounds until their users set them.
        coinTrendDrawable.setBounds(0, 0, AndroidUtilities.dp(12), AndroidUtilities.dp(12));
    }

    /**
     * A file row's play state icons: [0] play, [1] pause; each as [0] the plain and [1] the pressed
     * circle (the caller colours them with setCombinedDrawableColor).
     */
    public static Drawable[][] fileStatesDrawable;

    public static void createFileStateResources(Context context) {
        // Guarded by its own field, which applyTheme nulls, so the loader circles pick up the new
        // theme's colours.
        if (fileStatesDrawable != null) {
            return;
        }
        // 44dp circles. "chat_inLoader" resolves by name to TEXT and "chat_inLoaderSelected" to
        // ACCENT through "selected".
        int size = AndroidUtilities.dp(44);
        fileStatesDrawable = new Drawable[][]{
                {createCircleIconDrawable(size, getColor("chat_inLoader"), R.drawable.ic_play), createCircleIconDrawable(size, getColor("chat_inLoaderSelected"), R.drawable.ic_play)},
                {createCircleIconDrawable(size, getColor("chat_inLoader"), R.drawable.ic_pause), createCircleIconDrawable(size, getColor("chat_inLoaderSelected"), R.drawable.ic_pause)}
        };
    }

    public static void createMomentResources(Context context) {
        // Guarded by momentLikeDrawable, which applyTheme nulls.
        if (momentLikeDrawable != null) {
            return;
        }
        momentLikeDrawable = resource(context, R.drawable.moments_like);
        // The comment background is a 4dp round rect; its key reads as a background, white by day
        // and 0xff1c1c1c at night.
        commentBackgroundDrawable = createRoundRectDrawable(AndroidUtilities.dp(4), getColor(key_moment_footerBackground));
        progressIconDrawable = resource(context, R.drawable.icon_btn_close_x);
    }

    /** The chat list's icons and the main menu's, made once. */
    public static void createDialogsResources(Context context) {
        // Guarded by dialogsLockDrawable, which applyTheme nulls, so the whole chat list and menu
        // group is remade together.
        if (dialogsLockDrawable != null) {
            return;
        }
        dialogsLockDrawable = resource(context, R.drawable.icon_chat_nav_lock);
        avatar_photoDrawable = resource(context, R.drawable.icon_chat_camera);
        avatar_broadcastDrawable = resource(context, R.drawable.icon_chat_vote);
        avatar_savedDrawable = resource(context, R.drawable.icon_chat_cloud);
        dialogsBotDrawable = resource(context, R.drawable.icon_chat_robot);
        dialogsClockDrawable = resource(context, R.drawable.icon_chat_loading_hj_x);
        dialogsCheckDrawable = resource(context, R.drawable.msg_check);
        dialogsHalfCheckDrawable = resource(context, R.drawable.msg_halfcheck);
        dialogsErrorDrawable = resource(context, R.drawable.icon_login_warning);
        dialogsReorderDrawable = resource(context, R.drawable.icon_list_arrow);
        dialogsPinnedDrawable = resource(context, R.drawable.icon_nav_stick);
        dialogsVerifiedDrawable = resource(context, R.drawable.verified_check);
        dialogsSecretDrawable = resource(context, R.drawable.icon_chat_privatechat);
        dialogsTtlDrawable = resource(context, R.drawable.icon_chat_loading_hj_x);
        dialogsMentionDrawable = resource(context, R.drawable.stat_notify_chat);
        dialogsUnreadMarkDrawable = resource(context, R.drawable.unread_shape2);
        dialogsUnreadMarkSmallDrawable = resource(context, R.drawable.unread_shape2);
        dialogsAdCloseDrawable = resource(context, R.drawable.icon_btn_close_x);
        dialogsAvatarFrameDrawable = resource(context, R.drawable.dialog_list_group_circle_bg);
        dialogsGroupDrawable = resource(context, R.drawable.img_newgroup_group_night);
        dialogsBroadcastDrawable = resource(context, R.drawable.icon_discover_video);
        dialogsMegagroupDrawable = resource(context, R.drawable.img_newgroup_supergroup_night);
        // All four archive animations are 36dp square and come from one raw resource, told apart
        // only by the name given as the second argument.
        int size = AndroidUtilities.dp(36);
        dialogsArchiveDrawable = new org.welnovel.ui.components.RLottieDrawable(R.raw.chats_archived, "chats_archived", size, size);
        dialogsUnarchiveDrawable = new org.welnovel.ui.components.RLottieDrawable(R.raw.chats_archived, "chats_unarchived", size, size);
        dialogsPinArchiveDrawable = new org.welnovel.ui.components.RLottieDrawable(R.raw.chats_archived, "chats_pinarchived", size, size);
        dialogsFolderSwipeDrawable = new org.welnovel.ui.components.RLottieDrawable(R.raw.chats_archived, "chats_folderswipe", size, size);

        // The file type icons. The APK and IPA icons use the same resource, but each gets its own
        // mutated copy.
        fileBackgroundDrawable = resource(context, R.drawable.circle_bg);
        fileWordDrawable = resource(context, R.drawable.icon_group_info_shared_file_word);
        fileSheetDrawable = resource(context, R.drawable.icon_group_info_shared_file_xlxs);
        fileSlidesDrawable = resource(context, R.drawable.icon_group_info_shared_file_ppt);
        filePdfDrawable = resource(context, R.drawable.icon_group_info_shared_file_pdf);
        fileApkDrawable = resource(context, R.drawable.icon_file_other);
        fileIpaDrawable = resource(context, R.drawable.icon_file_other);
        fileTxtDrawable = resource(context, R.drawable.icon_group_info_shared_file_txt);

        addContactIcon = resource(context, R.drawable.icon_dropdown_addcontact);
        newGroupIcon = resource(context, R.drawable.icon_contacts_add);
        newChannelIcon = resource(context, R.drawable.icon_discover_video);
        newSecretChatIcon = resource(context, R.drawable.icon_chat_privatechat);
        collectionCodeIcon = resource(context, R.drawable.icon_wallet_collect);
        scanIcon = resource(context, R.drawable.icon_dropdown_scan);
        archiveIcon = resource(context, R.drawable.btn_archive_display);
        unarchiveIcon = resource(context, R.drawable.btn_archive_hide);
        setToReadIcon = resource(context, R.drawable.msg_check);
        setToUnreadIcon = resource(context, R.drawable.unread_shape2);
        clearHistoryIcon = resource(context, R.drawable.ic_clean);
        clearHistoryCacheIcon = resource(context, R.drawable.ic_clean);
        leaveIcon = resource(context, R.drawable.btn_callout);
        // Not loaded from a resource: a new BackDrawable is made each time this group is rebuilt.
        backDrawable = new BackDrawable();
        chatHistoryVisibleIcon = resource(context, R.drawable.icon_info_moments);
        chatHistoryHiddenIcon = resource(context, R.drawable.icon_info_more_privacychat);
        deleteIcon = resource(context, R.drawable.icon_nav_delete);
        addMemberIcon = resource(context, R.drawable.icon_info_addfriend);
        muteIcon = resource(context, R.drawable.icon_info_mute);
        unmuteIcon = resource(context, R.drawable.icon_info_unmute);
        unreadIcon = resource(context, R.drawable.unread_shape2);
        readIcon = resource(context, R.drawable.msg_check);
        pinIcon = resource(context, R.drawable.icon_nav_stick);
        unpinIcon = resource(context, R.drawable.icon_nav_cancelstick);
        reportIcon = resource(context, R.drawable.icon_login_warning);
        createGroupIcon = resource(context, R.drawable.icon_contacts_add);
        privateChatIcon = resource(context, R.drawable.icon_chat_privatechat);
        groupIcon = resource(context, R.drawable.img_newgroup_group_night);
        broadcastIcon = resource(context, R.drawable.icon_discover_video);
        channelIcon = resource(context, R.drawable.icon_discover_video);
        // The web page menu's items, each a separate mutated copy, so tinting one item leaves
        // icons sharing its resource elsewhere unchanged.
        webShareFriendDrawable = resource(context, R.drawable.icon_contact_sharepotato);
        webShareMomentsDrawable = resource(context, R.drawable.icon_discover_moment);
        webAddToDesktopDrawable = resource(context, R.drawable.icon_contacts_add);
        webShareFloatingDrawable = resource(context, R.drawable.inline_video_play);
        webReportDrawable = resource(context, R.drawable.icon_login_warning);
        webCopyLinkDrawable = resource(context, R.drawable.icon_contact_add_copy);
        starDrawable = resource(context, R.drawable.moments_like);
        verifiedDrawable = resource(context, R.drawable.verified_area);
        verifiedCheckDrawable = resource(context, R.drawable.verified_check);
        indexSearchDrawable = resource(context, R.drawable.icon_nav_search);
        indexStarDrawable = resource(context, R.drawable.moments_like);
        indexRecommendDrawable = resource(context, R.drawable.icon_contact_addfriend);
        indexOnlineDrawable = resource(context, R.drawable.icon_dw_online_service);
        // The online icon appears twice as separate copies, so the tint version can be coloured
        // without changing the plain one.
        indexOnlineTintDrawable = resource(context, R.drawable.icon_dw_online_service);
    }
}
