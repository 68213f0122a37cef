package org.welnovel.messenger

import org.welnovel.messenger.config.AppConfig
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager

/**
 * Fetches the addresses the app uploads and links to (media CDN, log upload, web pages: the
 * server's JSON URL config) and keeps them in AppConfig, where
 * SharedPreferencesUtilities.getWebUrlConfig reads them.
 */
class UploadConfigController private constructor() {

    fun refresh() {
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(ApiTypes.GetJsonUrls()) { response, error ->
            if (error == null && response is ApiTypes.JsonUrls) {
                AppConfig.saveConfigUrls(response.json_urls.data)
            } else if (error != null) {
                FileLog.e("json urls refresh failed: " + error.text)
            }
        }
    }

    companion object {
        private val instance = UploadConfigController()

        @JvmStatic
        fun getInstance(): UploadConfigController = instance
    }
}
