/*
 * Reads and writes app settings in SharedPreferences, mostly through the AppConfig, AppConfig2 and
 * AppConfig3 helpers. Nearly all helpers live in the companion; the lazily created singleton
 * instance only builds the intro-page URLs. AppConfig2 calls always use
 * UserConfig.selectedAccount, so they follow whichever account is selected at call time, while the
 * AppConfig3 calls take an explicit account number. JSON-shaped values such as floating view data,
 * the mini-program icon map and the user guidance map go through Gson, and reads fall back to null
 * or an empty map when parsing fails. restoreFromBundle replaces the global preferences with a
 * bundle's String and Int entries.
 */
package org.welnovel.messenger

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.config.AppConfig3
import org.welnovel.tgnet.ApiTypes
import org.welnovel.ui.floating.FloatingViewModels
import org.welnovel.ui.miniProgram.MiniProgramInfo
import org.welnovel.ui.userguidance.UserGuidanceInfo

class SharedPreferencesUtilities private constructor(){

    companion object {
        
        private val allowMultiDeviceLoginKey = "allowMultiDeviceLogin"
        private val updateMultiDeviceLoginKey = "updateMultiDeviceLogin"
        private val superGroupAllBannedKey = "superGroupAllBanned"
        private val authorizationsNumKey = "authorizationsNum"
        private val twoStepStateKey = "twoStepState"
        private val majoConfigKey = "majoConfig"
        private val collectedDialogKey = "collectedDialog"
        private val momentDraftKey = "momentDraft"
        private val officialWebKey = "officialWeb"
        private val qaUrlKey = "qaUrl"
        private val isRemindKey = "is_remind"
        private val urlConfigObjectKey="urlConfigObject"
        private val payerNameByMapKey="payerNameByMap"

        private val userGuidanceNeedShowFlagKey="userGuidanceNeedShowFlag"
        private val showPOCRedPointVersionKey="showPOCRedPointVersion"
        private val floatWindowDataKey="floatWindowDataKey"
        private val miniProgramIconMapDataKey="miniProgramIconMapDataKey"
        private val miniProgramLaunchDataMapKey="miniProgramLaunchDataMapKey"
        private val miniProgramRecentlyUsedKey="miniProgramRecentlyUsedKey"
        private val miniProgramRecommendKey="miniProgramRecommendKey"
        private val displayMiniProgramShortCutTipsKey="displayMiniProgramShortCutTipsKey"
        private val nmFlagKey = "nmFlag"
        private val nmvkKey = "nmvk"
        /**
         * Gson instance used by the readers and by saveFloatingViewData; the two map savers build
         * their own.
         */
        private val gson= Gson()

        private val knockUsedKey = "knockUsed"

        /**
         * Monitor taken only while creating instance in getSharedInstance.
         */
        private val instanceLock=Object()

        private var instance: SharedPreferencesUtilities?=null

        /**
         * The outer null check skips locking once the instance exists; the inner check, made while
         * holding instanceLock, lets a thread that waited for the lock reuse the instance the
         * previous holder created instead of building a second one.
         */
        fun getSharedInstance(): SharedPreferencesUtilities {
            if (null== instance){
                synchronized(instanceLock){
                    if (null== instance){
                        instance= SharedPreferencesUtilities()
                    }
                }
            }
            return instance!!
        }

        @Synchronized
        fun getAppPreferences(): SharedPreferences {
            return ApplicationLoader.appContext.getSharedPreferences(collectedDialogKey, Activity.MODE_PRIVATE)
        }

        /**
         * Wipes every entry in the account's cache preferences, but from its main preferences
         * removes only the six listed keys, so entries such as the wallet flags and
         * isSendDeviceIdSuccess are kept.
         */
        fun clearAccountData(currentAccount: Int) {
            val sp = AppConfig3.getInstance(currentAccount).getCachePreferences()
            sp.edit().clear().apply()
            removeKeys(AppConfig3.getInstance(currentAccount).getPreferences(), arrayOf("userGuidanceInfo", userGuidanceNeedShowFlagKey,floatWindowDataKey,miniProgramRecentlyUsedKey,miniProgramRecommendKey,twoStepStateKey))
        }
        
        /**
         * All removals share one editor and are written together by a single asynchronous apply;
         * an empty array applies no change.
         */
        fun removeKeys(sp: SharedPreferences, keys: Array<String>) {
            val editor = sp.edit()
            keys.forEach {
                editor.remove(it)
            }
            editor.apply()
        }

        /**
         * Writes the flag for the currently selected account, not for a given one.
         */
        fun setAllowFlag(allow: Boolean){
            AppConfig2.getInstance(UserConfig.selectedAccount).setConfigEnabled(allow)
        }

        /**
         * Only configUrl.json_urls.data is passed on; the rest of the response is not stored.
         */
        fun saveConfigUrls(configUrl: ApiTypes.JsonUrls) {
            AppConfig.saveConfigUrls(configUrl.json_urls.data)
        }

        fun isConfigEnabled(): Boolean {
            return AppConfig2.getInstance(UserConfig.selectedAccount).isConfigEnabled()
        }

        fun getAppConfigInt(): Int {
            return AppConfig.getConfigVersion()
        }

        fun clearConfig(currentAccount: Int) {
            AppConfig.clearConfig(currentAccount)
        }

        /**
         * Editor.clear() is carried out before the puts on the same editor, so a single apply
         * drops all old global entries and writes the bundle's entries. Only String and Int values
         * are kept; booleans, longs and any other types in the bundle are skipped.
         */
        @Synchronized
        fun restoreFromBundle(bundle: Bundle) {
            val editor = AppConfig3.getGlobalPreferences().edit().clear()
            writeBundleToEditor(bundle, editor, null)
            editor.apply()
        }

        // Nested bundles are flattened with "<parentKey>_|_<key>" names
        private fun writeBundleToEditor(bundle: Bundle, editor: SharedPreferences.Editor, prefix: String?) {
            // Recursion passes only the nested bundle's own key as the prefix, not the accumulated
            // path, so {a: {b: {c: "x"}}} is stored as "b_|_c" = "x". Null values match no branch
            // and are skipped.
            bundle.keySet().forEach {
                val value = bundle.get(it)
                when (value) {
                    is String -> {
                        if (prefix == null) {
                            editor.putString(it, value)
                        } else {
                            editor.putString("${prefix}_|_$it", value)
                        }
                    }
                    is Int -> {
                        if (prefix == null) {
                            editor.putInt(it, value)
                        } else {
                            editor.putInt("${prefix}_|_$it", value)
                        }
                    }
                    is Bundle -> writeBundleToEditor(value, editor, it)
                }
            }
        }



        /**
         * Both flags fall back to the same def when absent, so def=true on an account with nothing
         * saved gives hasDigitalWallet and hasRedpacket both true.
         */
        fun getWalletConfig(currentAccount: Int, def: Boolean): ApiTypes.AppChannelConfig {
            val result = ApiTypes.AppChannelConfig()
            AppConfig3.getInstance(currentAccount).getPreferences().apply {
                result.hasDigitalWallet = getBoolean("hasDigitalWallet", def)
                result.hasRedpacket = getBoolean("hasRedpacket", def)
            }
            return result
        }

        /**
         * Writes both flags under the keys getWalletConfig reads, committed by one apply.
         */
        fun saveWalletConfig(currentAccount: Int, config: ApiTypes.AppChannelConfig) {
            AppConfig3.getInstance(currentAccount).getPreferences().edit().apply {
                putBoolean("hasDigitalWallet", config.hasDigitalWallet)
                putBoolean("hasRedpacket", config.hasRedpacket)
                apply()
            }
        }

        /**
         * Builds a new HostConfig from the selected account's stored official host and QA URL, the
         * two values saveUpdateSupportHosts writes.
         */
        fun getUpdateSupportHosts(): ApiTypes.HostConfig {
            return ApiTypes.HostConfig().apply {
                official_host = AppConfig2.getInstance(UserConfig.selectedAccount).getOfficialHost()
                qa_url = AppConfig2.getInstance(UserConfig.selectedAccount).getQaUrl()
            }
        }

        fun getFloatingViewData():FloatingViewModels.FloatingViewData?{
            return try {
                // If Gson yields null, declaring obj as non-null Any throws; the catch turns that
                // and any parse error into a null result.
                var obj: Any = gson.fromJson(AppConfig2.getInstance(UserConfig.selectedAccount).getFloatingViewData(),object : TypeToken<FloatingViewModels.FloatingViewData>(){}.type)
                (obj as FloatingViewModels.FloatingViewData)
            }catch (e:Exception){
                null
            }
        }
        
        fun saveFloatingViewData(floatingViewData: FloatingViewModels.FloatingViewData){
            try {
                val json = gson.toJson(floatingViewData)
                AppConfig2.getInstance(UserConfig.selectedAccount).setFloatingViewData(json)
            }catch (e:Exception){
                // On failure the error is only printed and setFloatingViewData is not reached.
                e.printStackTrace()
            }
        }

        fun saveUpdateSupportHosts(updateSupportHosts: ApiTypes.HostConfig) {
            AppConfig2.getInstance(UserConfig.selectedAccount).setOfficialHost(updateSupportHosts.official_host)
            AppConfig2.getInstance(UserConfig.selectedAccount).setQaUrl(updateSupportHosts.qa_url)
        }

        fun isSendDeviceIdSuccess(currentAccount: Int): Boolean {
            // Stays true once markDeviceIdSent runs, because this key is not among those
            // clearAccountData removes from these preferences.
            return AppConfig3.getInstance(currentAccount).getPreferences().getBoolean("isSendDeviceIdSuccess",false)
        }

        fun markDeviceIdSent(currentAccount: Int) {
            val sp = AppConfig3.getInstance(currentAccount).getPreferences()
            sp.edit().apply {
                putBoolean("isSendDeviceIdSuccess",true)
                apply()
            }
        }

        fun getMiniProgramIconMap():HashMap<String,MiniProgramInfo>{
            // Never returns null: a parse failure or a null result becomes a new empty map, which
            // a caller can fill and hand to saveMiniProgramIconMap.
            var map =try {
                var obj: Any = gson.fromJson(AppConfig2.getInstance(UserConfig.selectedAccount).getMiniProgramIconMap(),object : TypeToken<HashMap<String,MiniProgramInfo>>(){}.type)
                (obj as HashMap<String,MiniProgramInfo>)
            }catch (e:Exception){
                null
            }
            if (null==map){
                map=HashMap()
            }
            return map
        }

        fun saveMiniProgramIconMap(map: HashMap<String,MiniProgramInfo>){
            try {
                // Any exception is discarded without logging.
                AppConfig2.getInstance(UserConfig.selectedAccount).setMiniProgramIconMap(Gson().toJson(map))
            }catch (e:Exception){

            }
        }

        fun getWebUrlConfig(): UrlConfigObject? {
            return try {
                // Any exception while parsing, such as stored text that is not a JSON object,
                // makes the whole result null rather than a partially filled object; optString
                // gives an empty string for a missing key, so absent URLs do not cause failure.
                val jsonObject=JSONObject(AppConfig.getConfigUrls())
                // Several property names differ from their JSON keys, e.g. officalWebsite reads
                // potato_official_website, appMarketUrl reads apply_market_url and
                // userAgreementUrl reads useragreement_url; historyDomainUrl is the only list
                // field.
                UrlConfigObject(
                    coinWalletUrl =if (jsonObject.optString("coin_wallet_url")==null) "" else jsonObject.optString("coin_wallet_url"),
                    coinPurseUrl =if (jsonObject.optString("coin_purse_url")==null) "" else jsonObject.optString("coin_purse_url"),
                    pcpayUrl =if (jsonObject.optString("pcpay_url")==null) "" else jsonObject.optString("pcpay_url"),
                    pocTrendsUrl =if (jsonObject.optString("poc_trends_url")==null) "" else jsonObject.optString("poc_trends_url"),
                    universalTokenUrl =if (jsonObject.optString("universal_token_url")==null) "" else jsonObject.optString("universal_token_url"),
                    logUploadUrl =if (jsonObject.optString("log_upload_url")==null) "" else jsonObject.optString("log_upload_url"),
                    webappUrl =if (jsonObject.optString("webapp_url")==null) "" else jsonObject.optString("webapp_url"),
                    appCheckUpdate =if (jsonObject.optString("app_check_update")==null) "" else jsonObject.optString("app_check_update"),
                    potatoAuthorize =if (jsonObject.optString("potato_authorize")==null) "" else jsonObject.optString("potato_authorize"),
                    potatoIntroduction =if (jsonObject.optString("potato_introduction")==null) "" else jsonObject.optString("potato_introduction"),
                    officalWebsite =if (jsonObject.optString("potato_official_website")==null) "" else jsonObject.optString("potato_official_website"),
                    userAgreementUrl =if (jsonObject.optString("useragreement_url")==null) "" else jsonObject.optString("useragreement_url"),
                    activationCodeUrlGithub =if (jsonObject.optString("activation_code_url_github")==null) "" else jsonObject.optString("activation_code_url_github"),
                    activationCodeUrlTwitter =if (jsonObject.optString("activation_code_url_twitter")==null) "" else jsonObject.optString("activation_code_url_twitter"),
                    complaintUrl =if (jsonObject.optString("complaint_url")==null) "" else jsonObject.optString("complaint_url"),
                    quotesSocketUrl =if (jsonObject.optString("quotes_socket_url")==null) "" else jsonObject.optString("quotes_socket_url"),
                    appMarketUrl =if (jsonObject.optString("apply_market_url")==null) "" else jsonObject.optString("apply_market_url"),
                    downloadLinkUrl =if (jsonObject.optString("download_link_url")==null) "" else jsonObject.optString("download_link_url"),
                    developerUrl =if (jsonObject.optString("developer_url")==null) "" else jsonObject.optString("developer_url"),
                    gamecenterUrl =if (jsonObject.optString("gamecenter_url")==null) "" else jsonObject.optString("gamecenter_url"),
                    vclubUrl =if (jsonObject.optString("vclub_url")==null) "" else jsonObject.optString("vclub_url"),
                    mediaHttpUrl =if (jsonObject.optString("media_http_url")==null) "" else jsonObject.optString("media_http_url"),
                    mediaCdnUrl =if (jsonObject.optString("media_cdn_url")==null) "" else jsonObject.optString("media_cdn_url"),
                    liveStreamingUrl =if (jsonObject.optString("live_streaming_url")==null) "" else jsonObject.optString("live_streaming_url"),
                    reportingUrl =if (jsonObject.optString("reporting_url")==null) "" else jsonObject.optString("reporting_url"),
                    appletHeartUrl =if (jsonObject.optString("applet_heart_url")==null) "" else jsonObject.optString("applet_heart_url"),
                    customerUrl =if (jsonObject.optString("customer_url")==null) "" else jsonObject.optString("customer_url"),
                    web3Url =if (jsonObject.optString("web3_url")==null) "" else jsonObject.optString("web3_url"),
                    bindEmailUrl =if (jsonObject.optString("bind_email_url")==null) "" else jsonObject.optString("bind_email_url"),
                    discoveryPageGamecenterUrl =if (jsonObject.optString("discovery_page_gamecenter_url")==null) "" else jsonObject.optString("discovery_page_gamecenter_url"),
                    historyDomainUrl = getArrayList(jsonObject.optJSONArray("history_domain_url"))
                )
            }catch (e:Exception){
                 null
            }
            
        }
        
        private fun getArrayList(jsonArray:JSONArray?):ArrayList<String>{
            val data = ArrayList<String>()
            jsonArray?.let { 
                val length=it.length()
                for(i in 0 until length){
                    data.add(it.get(i).toString().removePrefix("http://").removePrefix("https://"))
                }
            }
            return  data
        }

        fun getUserGuidanceMap():HashMap<Int, UserGuidanceInfo>{
            var map =try {
                // The TypeToken lets Gson turn the JSON object's string keys back into Int keys;
                // any failure or null result gives an empty map.
                var obj: Any = gson.fromJson(AppConfig2.getInstance(UserConfig.selectedAccount).getUserGuidanceMap(),
                    object : TypeToken<HashMap<Int,UserGuidanceInfo>>(){}.type)
                (obj as HashMap<Int,UserGuidanceInfo>)
            }catch (e:Exception){

                null
            }
            if (null==map){
                map=HashMap()
            }
            return map
        }

        fun saveUserGuidanceMap(map: HashMap<Int,UserGuidanceInfo>){
            try {
                // Any exception is discarded without logging.
                AppConfig2.getInstance(UserConfig.selectedAccount).setUserGuidanceMap(Gson().toJson(map))
            }catch (e:Exception){

            }
        }

    }

    /**
     * Rebuilt on every read, so it reflects the current locale and the URL config stored at that
     * moment.
     */
    val pageUrls: IntroUrlObject
        get() = buildPageUrls()

    private fun buildPageUrls(): IntroUrlObject {
        // Only the short names zh_cn and zh_tw get Chinese pages; every other locale gets lang=en.
        val lang = when (LocaleController.getInstance().currentLocaleInfo.shortName) {
            "zh_cn" -> "?lang=zh"
            "zh_tw" -> "?lang=zh-TW"
            else -> "?lang=en"
        }
        // With no parsable URL config the base is just "/p/"; with potatoIntroduction H and locale
        // zh_tw the first URL is H/p/addFriends.html?lang=zh-TW.
        val base = (getWebUrlConfig()?.potatoIntroduction ?: "") + "/p/"
        // The eight URLs are passed by position, so their order must match IntroUrlObject's
        // constructor parameters.
        return IntroUrlObject(
            "${base}addFriends.html$lang",
            "${base}private.html$lang",
            "${base}createChannel.html$lang",
            "${base}addChannel.html$lang",
            "${base}palyCircle.html$lang",
            "${base}playRedpackets.html$lang",
            "${base}playRobot.html$lang",
            "${base}editInfo.html$lang"
        )
    }
}
