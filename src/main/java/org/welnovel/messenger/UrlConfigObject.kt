package org.welnovel.messenger

import java.io.Serializable

/**
 * Every field except historyDomainUrl has a default, so callers must always pass historyDomainUrl.
 * ArrayList implements Serializable, so it is written along with the rest of the object.
 * Reordering parameters changes positional construction and the componentN functions.
 */
data class UrlConfigObject(val coinWalletUrl: String = "", val coinPurseUrl: String = "", val pcpayUrl: String = "", val pocTrendsUrl: String = "",
                           val universalTokenUrl: String = "", val logUploadUrl: String = "", val webappUrl: String = "", val appCheckUpdate: String = "",
                           val potatoAuthorize: String = "", val potatoIntroduction: String = "", val officalWebsite: String = "", val userAgreementUrl: String = "",
                           val activationCodeUrlGithub: String = "", val activationCodeUrlTwitter: String = "", val complaintUrl: String = "", val quotesSocketUrl: String = "",
                           val appMarketUrl: String = "", val downloadLinkUrl: String = "", val developerUrl: String = "", val gamecenterUrl: String = "", val vclubUrl: String = "",
                           val mediaHttpUrl: String = "", val liveStreamingUrl: String = "", val historyDomainUrl: ArrayList<String>, val mediaCdnUrl: String = "",
                           val reportingUrl: String = "", val appletHeartUrl: String = "", val customerUrl: String = "", val web3Url: String = "", val bindEmailUrl: String = "", val discoveryPageGamecenterUrl: String = "") : Serializable
