package org.welnovel.messenger

import java.io.Serializable

/**
 * Every field except history_domains has a default, so callers must always pass history_domains.
 * ArrayList implements Serializable, so it is written along with the rest of the object.
 * Reordering parameters changes positional construction and the componentN functions.
 */
data class UrlConfigObject(val coin_wallet_url: String = "", val coin_purse_url: String = "", val pcpay_url: String = "", val poc_trends_url: String = "",
                           val universal_token_url: String = "", val log_upload_url: String = "", val webapp_url: String = "", val app_check_update: String = "",
                           val potato_authorize: String = "", val potato_introduction: String = "", val officalWebsite: String = "", val user_agreement_url: String = "",
                           val activation_code_url_github: String = "", val activation_code_url_twitter: String = "", val complaint_url: String = "", val quotes_socket_url: String = "",
                           val app_market_url: String = "", val download_link_url: String = "", val developer_url: String = "", val gamecenter_url: String = "", val vclub_url: String = "",
                           val media_http_url: String = "", val live_streaming_url: String = "", val history_domains: ArrayList<String>, val media_cdn_url: String = "",
                           val reporting_url: String = "", val applet_heart_url: String = "", val customer_url: String = "", val web3_url: String = "", val bind_email_url: String = "", val discovery_page_gamecenter_url: String = "") : Serializable
