/*
 * Builds the app's service URLs. Most getters read the stored per-user UrlConfigObject through
 * currentUser and return its field when it is present and non-empty. Otherwise they fall back to a
 * built-in value, which is usually an encrypted string that resolveUrl decrypts with
 * Utilities.decrypt and caches in urlCache. When a path is added after a configured base,
 * endsWithSlash decides whether a '/' goes in between. getUrl reads a separate JSON config from
 * AppConfig instead. The report and share builders add query parameters taken from the locale, the
 * current account and a Report.
 */
package org.welnovel.ui.moment;

import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.util.Base64Utils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.IntroUrlObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.Report;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.messenger.UrlConfigObject;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.tgnet.ApiTypes;

/**
 * 所有客户端相关的链接配置。
 */
public class UrlConfig {
    private static UrlConfig instance;
    /**
     * Encrypted input for decryptSecret. It is never used as a plain value.
     */
    private static String secretKeyHex = "DDFB3389D43871256D3DB9C5D0E60F3ACF28AC06D0B51F406B4CA1CD6AC7EB5132EB5E13171313862E809D680C1970B654B5E9548FD0E644819D5BBC552C752C73566B4D4AC864EE8FCDA6F30F0AAD8F";
    /**
     * This is never set anywhere in this class, so the field initialisers below always take the
     * non-test branch.
     */
    private static boolean testMode = false;

    public static final String signKey = "9A8E99440F44FA8F9523A8DEF0A01B9C955431786C7CCCD52515DB42B27A0C08";

    /**
     * Picked by BuildInfo.ENABLE_PUSH from the same two strings that checkUrl uses.
     */
    public final String apiKey = BuildInfo.ENABLE_PUSH ? "15C30253F3C6A8022B662CDB310FA0FDC7D5C1DD790216E951E70D1EFE3F5EBF56827E620FCD4DEFA1A93612569ABF09" : "3F7492A6E4CAC361888C8A014C3E43FA0A388B14D7430C599CF492D4C4C5BA9D";

    // 缓存解码后的链接，避免重复解码浪费性能
    private final Map<String, String> urlCache = new HashMap<>();

    public static String decryptSecret() {

        // This decrypts on every call; unlike resolveUrl, it keeps no cache.
        return Utilities.decrypt(secretKeyHex);
    }

    /**
     * 备份链接
     */
    public static String fetchBakUrl = "http://203.0.113.162:8080/fetchBak/1";
    public static String s3ApSoutheast1Url = "https://s3-ap-southeast-1.amazonaws.com/";
    public static String s3ApNortheast2Url = "https://s3.ap-northeast-2.amazonaws.com/";
    public static String s3ApNortheast1Url = "https://s3-ap-northeast-1.amazonaws.com/";
    public static String s3UsEast2Url = "https://s3.us-east-2.amazonaws.com/";
    public static String s3EuCentral1Url = "https://s3.eu-central-1.amazonaws.com/";
    public static String backupBucketUrl = "https://s3-ap-southeast-1.amazonaws.com/example-backup-bucket/";

    //静态地图地址
    private static String buildStaticMapUrl(double lat, double lon, int width, int height) {
        // Locale.US keeps '.' as the decimal separator in %f. The centre and marker use six
        // decimals, so latitude 1.5 becomes "1.500000". scale is fixed at 1, and
        // AndroidUtilities.getStaticMapExtra is added at the end.
        return String.format(
                Locale.US,
                "https://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=15&size=%dx%d&maptype=roadmap&scale=%d&markers=color:red|size:mid|%f,%f&sensor=false%s",
                lat, lon, width, height, 1, lat, lon, AndroidUtilities.getStaticMapExtra()
        );
    }

    public static String applyTheme(String url) {
        // Replaces every "{theme}" in the URL, so "a/{theme}.png" becomes "a/night.png" while the
        // night theme is on.
        return url.replace("{theme}", Theme.isNightTheme() ? "night" : "day");
    }

    public static String getStaticMapUrl(double lat, double lon, int width, int height) {
        return buildStaticMapUrl(lat, lon, width, height);
    }

    // 钱包相关链接
    private static String walletUrl = BuildInfo.ENABLE_LOCATION ? (testMode ? "5A353278B2B52059373E353BD2CB3F57D3CF291A6AA9D318B277889E47249BB3" : "BC7B6646D1AB9C335FF34D2D6F1C0FDE0EE4D8ACECA23329ABAF98748CA43DC55DCF1C7CDA5B32392C67FE147775552D") : "0417996DB1C984F4A56EA89465D36BF3E5297869F02631A473E1D54AC27D71570942CF0792A410271176DEC8B3C860C1";
    private static String transferUrl = BuildInfo.ENABLE_LOCATION ? (testMode ? "5A353278B2B52059373E353BD2CB3F57D3CF291A6AA9D318B277889E47249BB3" : "BC7B6646D1AB9C335FF34D2D6F1C0FDE0EE4D8ACECA23329ABAF98748CA43DC599AC819633A02EEFEBE92DE815C16B24") : "0417996DB1C984F4A56EA89465D36BF3FBC084B056842D0C1A9740680B5980D5236ADC3C4155C699B51E7FC44053D17A";
    private static String paymentUrl = BuildInfo.ENABLE_LOCATION ? (testMode ? "5A353278B2B52059373E353BD2CB3F57D3CF291A6AA9D318B277889E47249BB3" : "BC7B6646D1AB9C335FF34D2D6F1C0FDE0EE4D8ACECA23329ABAF98748CA43DC59732B283CBBBDFFC1C1A822B83774A36") : "0417996DB1C984F4A56EA89465D36BF33C0A1823A08DDD9F163ED339D697D76AE27BF2885BA67F73AD0192BA3896B04C";
    private static String checkoutBaseUrl = BuildInfo.ENABLE_LOCATION ? (testMode ? "5A353278B2B52059373E353BD2CB3F57D3CF291A6AA9D318B277889E47249BB3" : "BC7B6646D1AB9C335FF34D2D6F1C0FDE0EE4D8ACECA23329ABAF98748CA43DC5") : "0417996DB1C984F4A56EA89465D36BF3E26A75CB60F1323533F9CE116CE8BA87";

    // 趋势市场相关链接
    private static String trendsUrl = "24B325A7C9B4D6CF01C6BE3AA1D95F568B5FA9330C8F91522BEFD87B765AEDA7";

    // 用户信息链接
    private static String userInfoUrl = "2EA416E7A096E8A95E53EB5896AE09E890EBBC022CA247E43D0A6D252EDBF5A30117BEE4DE425CFB11155738C31EB23C";

    // OAuth 相关
    private static String oauthUrl = BuildInfo.ENABLE_STORAGE ? "https://oauthtest.app.example:443" : "https://oauth.app.example:8443";

    // 采集信息链接
    private static String collectInfoUrl = "24FB7271C5CD71E040FD63537F0538D73D16E8C87994DB63D6A9FD122B16CC5D2B601FAC555ABBFE48F353AE33A50C5E";

    // 银联链接
    private static String unionPayUrl = "B35D1DC7A2A1DCB12724268AD1F34DB2796B5777717A3CD73988B1D303612DAF";
    // 小程序相关链接
    private static String appletHost = "5643DB2F2F055342EA7006D3C7FC0E4D5357263F65CF52FBE4A64EE88C4E5FF2";

    // 检查链接
    private static String checkUrl = BuildInfo.ENABLE_PUSH ? "15C30253F3C6A8022B662CDB310FA0FDC7D5C1DD790216E951E70D1EFE3F5EBF56827E620FCD4DEFA1A93612569ABF09" : "3F7492A6E4CAC361888C8A014C3E43FA0A388B14D7430C599CF492D4C4C5BA9D";

    private static String altKey = "A6E81FCD1C8E7F3E8B0D4610D8FEAB2ED89EFCCD1A1408E9C4F043341D6C0F73";

    //内部API地址
    private static String innerApiHost = BuildInfo.ENABLE_STORAGE ? "https://oauthtest.app.example:443" : "https://oauth.app.example:8443";

    //appstore地址
    private static String appstoreUrl = "https://appstoreserver.app.example/";

    // 用户协议
    private static String userAgreementUrl = "http://useragreement.service.example";

    // 行情推送相关
    private static String quotesPushUrl = "wss://quotespush.service.example/quotes_push?";

    private static String supportUrl = "462F182D4685CD3A5A4314D12CFD42F992AB3877BD571B37EE4B4372FB59BE38BE923D058C6CAECC7A99482A261DCC95188F51FB2D845DF73692454E61CE8EEB57EFCB75A5986FF2491F63EBA3CE7EB5";

    // 客服链接
    public static String kefuUrl = "https://cs.support.example/chatIndex?kefu_id=kefu2";

    /**
     * 单例
     */
    public static UrlConfig getInstance() {
        // The null test runs once without the lock and once inside it, so only one thread
        // constructs the instance.
        if (instance == null) {
            synchronized (UrlConfig.class) {
                if (instance == null) {
                    instance = new UrlConfig();
                }
            }
        }

        return instance;
    }

    /**
     * 当前用户的链接配置
     */
    private UrlConfigObject currentUser() {
        // May be null when no web URL config is stored. Every caller in this class checks for null
        // before reading fields.
        return SharedPreferencesUtilities.Companion.getWebUrlConfig();
    }

    public String appendLangTheme(String url) {
        // An empty URL gives "" rather than a bare query string.
        if (url.isEmpty()) {
            return "";
        }

        String language = LocaleController.getInstance().getCurrentLocaleInfo().langCode;
        // The postfix always starts with '?', so the URL must not already have a query. For
        // example, "zh_tw" with the night theme gives "?lang=zh-TW&themes=dark". Any language
        // other than "zh_cn" or "zh_tw" maps to "en".
        String postfix = (language.equals("zh_cn") ? "?lang=zh" : (language.equals("zh_tw") ? "?lang=zh-TW" : "?lang=en")) + (Theme.isNightTheme() ? "&themes=dark" : "&themes=light");
        return url + postfix;
    }

    /**
     * The value the URL config (the server's JSON URL config the app keeps) holds under the key,
     * which is looked up as the code names it (a hidden key stays as it is); "" when it holds none.
     */
    public String getUrl(String key) {
        try {
            // optString gives "" when the key is missing. Malformed stored JSON also ends as ""
            // through the catch.
            return new JSONObject(AppConfig.INSTANCE.getConfigUrls()).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public String get(String key) {
        return getUrl(key);
    }

    /** The URL config's value under the number. */
    public String get(int key) {
        // The number is looked up as its decimal text, so 5 reads the key "5".
        return getUrl(String.valueOf(key));
    }

    public String getSessionToken() {
        UrlConfigObject urlConfigObject = this.currentUser();
        // Returns the stored config's reporting URL field. This is null, not "", when no config is
        // stored.
        if (urlConfigObject == null) {
            return null;
        } else {
            return urlConfigObject.getReportingUrl();
        }
    }

    /**
     * 获取内部api地址
     */
    public String getInnerApiUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        // TextUtils.isEmpty treats a null field the same as an empty one. The configured value is
        // returned as is, with no path added.
        if (urlConfigObject == null || TextUtils.isEmpty(urlConfigObject.getPotatoAuthorize())) {
            return this.resolveUrl(this.innerApiHost);
        } else {
            return urlConfigObject.getPotatoAuthorize();
        }
    }

    /**
     * 获取钱包地址
     */
    public String getWalletUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.walletUrl);
        } else {
            // With a configured base, "base" becomes "base/wallet/" and "base/" also becomes
            // "base/wallet/", thanks to the endsWithSlash check.
            if (urlConfigObject.getCoinWalletUrl().equals("")) {
                return this.resolveUrl(this.walletUrl);
            } else {
                return urlConfigObject.getCoinWalletUrl() + (endsWithSlash(urlConfigObject.getCoinWalletUrl()) ? "wallet/" : "/wallet/");
            }
        }
    }

    /**
     * 获取转账链接
     */
    public String getTransferUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.transferUrl);
        } else {
            if (urlConfigObject.getCoinWalletUrl().equals("")) {
                return this.resolveUrl(this.transferUrl);
            } else {
                return urlConfigObject.getCoinWalletUrl() + (endsWithSlash(urlConfigObject.getCoinWalletUrl()) ? "transfer/" : "/transfer/");
            }
        }
    }

    /**
     * 获取支付链接
     */
    public String getPaymentUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.paymentUrl);
        } else {
            if (urlConfigObject.getCoinWalletUrl().equals("")) {
                return this.resolveUrl(this.paymentUrl);
            } else {
                return urlConfigObject.getCoinWalletUrl() + (endsWithSlash(urlConfigObject.getCoinWalletUrl()) ? "payment/" : "/payment/");
            }
        }
    }

    /**
     * 获取授权链接
     */
    public String getAuthorizeUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            // The fallback adds "/inner/authorize" directly, without the slash check that the
            // configured branch uses.
            return this.resolveUrl(this.innerApiHost) + "/inner/authorize";
        } else {
            if (urlConfigObject.getPotatoAuthorize().equals("")) {
                return this.resolveUrl(this.innerApiHost) + "/inner/authorize";
            } else {
                return urlConfigObject.getPotatoAuthorize() + (endsWithSlash(urlConfigObject.getPotatoAuthorize()) ? "inner/authorize" : "/inner/authorize");
            }
        }
    }

    /**
     * 获取内部token链接
     */
    public String getTokenUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.innerApiHost) + "/inner/token";
        } else {
            if (urlConfigObject.getPotatoAuthorize().equals("")) {
                return this.resolveUrl(this.innerApiHost) + "/inner/token";
            } else {
                return urlConfigObject.getPotatoAuthorize() + (endsWithSlash(urlConfigObject.getPotatoAuthorize()) ? "inner/token" : "/inner/token");
            }
        }
    }

    /**
     * 获取客户端信息链接
     */
    public String getClientInfoUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.innerApiHost) + "/inner/get_client_info/";
        } else {
            if (urlConfigObject.getPotatoAuthorize().equals("")) {
                return this.resolveUrl(this.innerApiHost) + "/inner/get_client_info/";
            } else {
                return urlConfigObject.getPotatoAuthorize() + (endsWithSlash(urlConfigObject.getPotatoAuthorize()) ? "inner/get_client_info/" : "/inner/get_client_info/");
            }
        }
    }

    public String getCheckoutBaseUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.checkoutBaseUrl);
        } else {
            if (urlConfigObject.getCoinWalletUrl().equals("")) {
                return this.resolveUrl(this.checkoutBaseUrl);
            } else {
                // The configured checkout base is returned with exactly one trailing '/' added
                // when it lacks one.
                return urlConfigObject.getCoinWalletUrl() + (endsWithSlash(urlConfigObject.getCoinWalletUrl()) ? "" : "/");
            }
        }
    }

    /**
     * 解密链接，并缓存结果
     */
    public String resolveUrl(String url) {
        // The cache is keyed by the encrypted input.
        String url2 = urlCache.get(url);
        if (TextUtils.isEmpty(url2)) {
            url2 = Utilities.decrypt(url);
            // Only non-empty results are cached. A failed or empty decryption returns "" and is
            // tried again on the next call.
            if (!TextUtils.isEmpty(url2)) {
                urlCache.put(url, url2);
            } else {
                url2 = "";
            }
        }
        return url2;
    }

    public String getUserStatus() {
        UrlConfigObject urlConfigObject = this.currentUser();
        // This and the single-field getters below read the stored config's field named in their
        // body, with no fallback and no path added. They return "" when no config is stored.
        return urlConfigObject != null ? urlConfigObject.getMediaCdnUrl() : "";
    }

    public String getUserEmail() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getDownloadLinkUrl() : "";
    }

    public String getUsername() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getDiscoveryPageGamecenterUrl() : "";
    }

    public String getAccountName() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getBindEmailUrl() : "";
    }

    public String getUserDeviceId() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getLiveStreamingUrl() : "";
    }

    public String getUserRole() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getMediaHttpUrl() : "";
    }

    public String getAccountId() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getVclubUrl() : "";
    }

    public String getAvatarUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getAppletHeartUrl() : "";
    }

    public String getIconUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject == null ? "" : urlConfigObject.getGamecenterUrl();
    }

    public String getUserInfoUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            // The fallback appends the path with its own leading '/'. Only the configured branch
            // checks endsWithSlash.
            return this.resolveUrl(this.userInfoUrl) + "/api/get_user_info_by_token";
        } else {
            if (urlConfigObject.getUniversalTokenUrl().equals("")) {
                return this.resolveUrl(this.userInfoUrl) + "/api/get_user_info_by_token";
            } else {
                return urlConfigObject.getUniversalTokenUrl() + (endsWithSlash(urlConfigObject.getUniversalTokenUrl()) ? "api/get_user_info_by_token" : "/api/get_user_info_by_token");
            }
        }
    }

    public String getCheckUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.checkUrl);
        } else {
            if (urlConfigObject.getAppCheckUpdate().equals("")) {
                return this.resolveUrl(this.checkUrl);
            } else {
                return urlConfigObject.getAppCheckUpdate() + (endsWithSlash(urlConfigObject.getAppCheckUpdate()) ? "check/" : "/check/");
            }
        }
    }

    public String getAppStoreUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            // The built-in app store URL is plain text, so it skips resolveUrl.
            return this.appstoreUrl;
        } else {
            if (urlConfigObject.getAppMarketUrl().equals("")) {
                return this.appstoreUrl;
            } else {
                return urlConfigObject.getAppMarketUrl();
            }
        }
    }

    public String getUserAgreementUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        String language = LocaleController.getInstance().getCurrentLocaleInfo().langCode;
        String version = BuildInfo.getVersionName();
        if (urlConfigObject == null) {
            // For language "en" and version V, the suffix is "/?lang=en&os=a&v=V#country=GB". The
            // fragment is fixed and does not follow the device locale.
            return this.userAgreementUrl + "/?lang=" + language + "&os=a&v=" + version + "#country=GB";
        } else {
            if (urlConfigObject.getUserAgreementUrl().equals("")) {
                return this.userAgreementUrl + "/?lang=" + language + "&os=a&v=" + version + "#country=GB";
            } else {
                return urlConfigObject.getUserAgreementUrl() + (endsWithSlash(urlConfigObject.getUserAgreementUrl()) ? "?lang=" + language + "&os=a&v=" + version + "#country=GB" : "/?lang=" + language + "&os=a&v=" + version + "#country=GB");
            }
        }
    }

    public String getAppletHost() {
        UrlConfigObject urlConfigObject = this.currentUser();
        // Chooses the configured webapp URL when it is non-empty, and otherwise the decrypted
        // built-in host. The applet getters below append paths that start with '/' and apply no
        // endsWithSlash check, so the host is used exactly as returned.
        return urlConfigObject == null ? this.resolveUrl(this.appletHost) : (urlConfigObject.getWebappUrl().equals("") ? this.resolveUrl(this.appletHost) : urlConfigObject.getWebappUrl());
    }

    public String getAppletRecommendUrl() {
        return this.getAppletHost() + "/console/applet/findAppletRecommendList";
    }

    public String getAppletByNameUrl() {
        return this.getAppletHost() + "/console/applet/getByName";
    }

    public String getSaveClosedAppUrl() {
        return this.getAppletHost() + "/console/program/saveUserClosedApp";
    }

    public String getSaveShareInfoUrl() {
        return this.getAppletHost() + "/console/applet/saveShareInfo";
    }

    public String getAppletLogoUrl() {
        return this.getAppletHost() + "/console/applet/getAppletLogoByName";
    }

    public String getFindAppAdListUrl() {
        return this.getAppletHost() + "/console/applet/findAppAdList";
    }

    public String getUsedAppletUrl() {
        return this.getAppletHost() + "/console/applet/used";
    }

    public String getUsedAppletsUrl() {
        return this.getAppletHost() + "/console/applet/fineUsedList";
    }

    public String getAppletDiscoveryUrl() {
        return this.getAppletHost() + "/console/applet/getAppletDiscovery";
    }

    public String getSaveDiscoveryUrl() {
        return this.getAppletHost() + "/console/applet/saveAppletDiscovery";
    }

    public String getDelMruUrl() {
        return this.getAppletHost() + "/console/applet/delmru";
    }

    public String getAppletShareInfoUrl() {
        return this.getAppletHost() + "/console/applet/shareinfo";
    }

    public String getSaveStatisticUrl() {
        return this.getAppletHost() + "/console/program/saveProgramUserStatisticApp";
    }

    public String getVersionedUrl() {
        UrlConfigObject config = currentUser();
        // A missing or empty web3 URL gives "" with no version parameter added.
        String userUrl = config == null ? "" : config.getWeb3Url();
        if (!TextUtils.isEmpty(userUrl)) {
            userUrl = userUrl + "?version=pt";
        }
        return userUrl;
    }

    public boolean endsWithSlash(String url) {
        // True only for a non-empty string whose last '/' is its final character. "a/b/" has
        // length 4 and its last '/' is at index 3, so this is true. "a/b" has length 3 and its
        // last '/' is at index 1, so this is false. With no '/' at all, lastIndexOf gives -1, 0
        // differs from the length, and the result is false.
        return !(url == null || url.equals("") || url.length() != url.lastIndexOf("/") + 1);
    }

    public String getHost() {
        UrlConfigObject urlConfigObject = this.currentUser();
        return urlConfigObject != null ? urlConfigObject.getCoinWalletUrl() : "";
    }

    public IntroUrlObject getProxyConfig() {
        return SharedPreferencesUtilities.Companion.getSharedInstance().getPageUrls();
    }

    public String getUnionPayUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.unionPayUrl) + "/unionpay/#/";
        } else {
            if (urlConfigObject.getPcpayUrl().equals("")) {
                return this.resolveUrl(this.unionPayUrl) + "/unionpay/#/";
            } else {
                return urlConfigObject.getPcpayUrl() + (endsWithSlash(urlConfigObject.getPcpayUrl()) ? "unionpay/#/" : "/unionpay/#/");
            }
        }
    }

    public String getSetPincodeUrl() {
        // The fragment is appended straight to the wallet URL. On the configured branch that URL
        // already ends in "wallet/".
        return this.getWalletUrl() + "#/settings/set-pincode?type=init&re=im";
    }

    public String getForgotPincodeUrl() {
        return this.getWalletUrl() + "#/settings/forgot-pincode?re=im";
    }

    public String getSupportUrl() {
        return this.resolveUrl(this.supportUrl);
    }

    public String getSuggestionUrl() {
        // The QA host comes from the stored support hosts, not from the per-user config.
        return SharedPreferencesUtilities.Companion.getUpdateSupportHosts().qa_url + "/p/suggestion";
    }

    public String getFaqUrl() {
        // getOfficialHostUrl always ends in '/', so "faq/" needs no leading slash.
        return this.getOfficialHostUrl() + "faq/";
    }

    public String getOfficialHostUrl() {
        return SharedPreferencesUtilities.Companion.getUpdateSupportHosts().official_host + "/";
    }

    public String getTrendsUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.trendsUrl) + "/trends/get_poctrends";
        } else {
            if (urlConfigObject.getPocTrendsUrl().equals("")) {
                return this.resolveUrl(this.trendsUrl) + "/trends/get_poctrends";
            } else {
                return urlConfigObject.getPocTrendsUrl() + (endsWithSlash(urlConfigObject.getPocTrendsUrl()) ? "trends/get_poctrends" : "/trends/get_poctrends");
            }
        }
    }

    public String getOtcHomeUrl() {
        String wallet = this.getWalletUrl();
        // "base" becomes "base/#/otc/home", and a base that already ends in '/' gets no second
        // slash.
        return wallet + (endsWithSlash(wallet) ? "#/otc/home" : "/#/otc/home");
    }

    public String getQrcodeUrl() {
        String apiUrl = getInnerApiUrl();
        String qrcodeUrl;
        // This uses String.endsWith instead of endsWithSlash; the two agree for any non-empty URL.
        if (apiUrl.endsWith("/")) {
            qrcodeUrl = apiUrl + "inner/qrcode/";
        } else {
            qrcodeUrl = apiUrl + "/inner/qrcode/";
        }
        return qrcodeUrl;
    }

    public String getReportUrlWithId(int source, String id, int reportChatType) {

        String reportUrl = null;
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject != null) {
            reportUrl = urlConfigObject.getComplaintUrl();
        }
        // Uses the complaint URL when it is set, and otherwise the decrypted built-in base. Source
        // 2, id "x", chat type 0 and language "en" give base + "/#/?lang=en&source=2&reportId=x".
        // The id is appended without URL encoding.
        StringBuilder reportUrlBuilder = new StringBuilder(TextUtils.isEmpty(reportUrl) ? resolveUrl("FB75816BF4399DF50D31C4E0753610AE098885B0E32DD4354D945614BB28BCD7") : reportUrl);
        reportUrlBuilder.append("/#/?lang=");
        reportUrlBuilder.append(LocaleController.getInstance().getCurrentLocaleInfo().langCode);
        reportUrlBuilder.append("&source=");
        reportUrlBuilder.append(source);
        reportUrlBuilder.append("&reportId=");
        reportUrlBuilder.append(id);
        // A chat type of 0 leaves the parameter out entirely.
        if (reportChatType != 0) {
            reportUrlBuilder.append("&reportChatType=");
            reportUrlBuilder.append(reportChatType);
        }
        return reportUrlBuilder.toString();
    }

    public String getReportUrlById(int source, int id, int reportChatType) {

        // Converts the numeric id to text and builds the same URL as getReportUrlWithId.
        return getReportUrlWithId(source, String.valueOf(id), reportChatType);
    }

    public String getReportUrlFromReport(Report report) {

        String reportUrl = null;
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject != null) {
            reportUrl = urlConfigObject.getComplaintUrl();
        }
        StringBuilder reportUrlBuilder = new StringBuilder(TextUtils.isEmpty(reportUrl) ? resolveUrl("FB75816BF4399DF50D31C4E0753610AE098885B0E32DD4354D945614BB28BCD7") : reportUrl);
        reportUrlBuilder.append("/#/?lang=");
        reportUrlBuilder.append(LocaleController.getInstance().getCurrentLocaleInfo().langCode);
        reportUrlBuilder.append("&source=");
        reportUrlBuilder.append(report.getSource());
        reportUrlBuilder.append("&reportId=");
        reportUrlBuilder.append(report.getReportId());
        if (report.getChatType() != 0) {
            reportUrlBuilder.append("&reportChatType=");
            reportUrlBuilder.append(report.getChatType());
        }
        // Message ids are added only when there are some. Gson turns them into a JSON string,
        // which is then URL-encoded so its brackets and quotes can sit in the query.
        if (!report.getMsgIds().isEmpty()) {
            Gson gson = new Gson();
            String reportMsgs = gson.toJson(report.getMsgIds());
            try {
                // UTF-8 is a charset every JVM must support, so the catch is not expected to run.
                // If it did, the JSON would be appended unencoded.
                reportMsgs = URLEncoder.encode(reportMsgs, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            reportUrlBuilder.append("&messageInfo=");
            reportUrlBuilder.append(reportMsgs);
        }
        return reportUrlBuilder.toString();
    }

    public String getCollectInfoUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null) {
            return this.resolveUrl(this.collectInfoUrl);
        } else {
            if (urlConfigObject.getLogUploadUrl().equals("")) {
                return this.resolveUrl(this.collectInfoUrl);
            } else {
                return urlConfigObject.getLogUploadUrl() + (endsWithSlash(urlConfigObject.getLogUploadUrl()) ? "collect/info/" : "/collect/info/");
            }
        }
    }

    public String getMobileWebUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject == null || TextUtils.isEmpty(urlConfigObject.getOfficalWebsite())) {
            // The fallback site gets no language parameter; only the configured website does.
            return "https://m.app.example";
        } else {
            String language = LocaleController.getInstance().getCurrentLocaleInfo().langCode;
            String postfix = "?lang=" + language;
            return urlConfigObject.getOfficalWebsite() + postfix;
        }
    }

    public String getShareUrlWithExtra() {
        UrlConfigObject urlConfigObject = this.currentUser();
        // The base is the configured customer-service URL when it is set, and kefuUrl otherwise.
        // "&extra=" is added later with '&', so the base must already carry a query string, as
        // kefuUrl does.
        String shareBaseUrl = urlConfigObject != null && !TextUtils.isEmpty(urlConfigObject.getCustomerUrl()) ?  urlConfigObject.getCustomerUrl() : kefuUrl;

        // A HashMap has no fixed order, so the key order in the JSON can vary.
        Map<String, String> params = new HashMap<>();

        //app version
        params.put("app_version", "2.44.200104");

        params.put("os_type", "ad");

        UserConfig userConfig = UserConfig.getInstance(UserConfig.selectedAccount);
        int user_id = userConfig.getClientUserId();
        params.put("user_id", user_id + "");

        String account = null;
        TLRPC.User user = userConfig.getCurrentUser();
        // The account is the phone when the user has a valid one, and otherwise the email from
        // passwordSettings. When neither is available, the "account" key is left out.
        if (UserObjectUtils.hasValidPhone(user)) {
            account = user.phone;
        } else {
            ApiTypes.PasswordSettings password = userConfig.passwordSettings;
            if (password != null) {
                account = password.email;
            }
        }
        if (account != null) {
            params.put("account", account);
        }

        params.put("device", Build.BRAND);

        int key_id = ConnectionsManager.getInstance(UserConfig.selectedAccount).getKeyId();
        params.put("key_id", key_id + "");


        String language = LocaleController.getInstance().getCurrentLocaleInfo().langCode;
        // Both "zh_cn" and "zh_tw" collapse to "zh"; every other language code passes through
        // unchanged.
        if (language.startsWith("zh_")) {
            language = "zh";
        }
        params.put("lang_code", language);

        String extraJsonString = AndroidUtilities.gson.toJson(params);

        // getBytes uses the platform default charset. The Base64 text is URL-encoded next so that
        // characters such as '+', '/' and '=' survive in the query.
        String base64 = Base64Utils.encode(extraJsonString.getBytes());
        try {
            base64 = URLEncoder.encode(base64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }



        return shareBaseUrl + "&extra=" + base64;
    }

    public String getQuotesPushUrl() {
        UrlConfigObject urlConfigObject = this.currentUser();
        if (urlConfigObject != null) {
            String quotesPushUrl = urlConfigObject.getQuotesSocketUrl();
            // A configured socket base gets "/quotes_push?" added. The built-in fallback already
            // ends with that path and the '?'.
            if (!quotesPushUrl.isEmpty()) {
                return quotesPushUrl + "/quotes_push?";
            }
        }
        return this.quotesPushUrl;
    }
}
