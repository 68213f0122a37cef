package org.welnovel.ui.wallet.model

/**
 * The wallet's entry page (header 9): a web page (href, title, "1" flags for the navigation bar
 * and the closing gesture) or, when app_id is set, a mini program opened for the user with the
 * given token.
 */
class DappModel(
        var app_id: String = "",
        var app_name: String = "",
        var app_icon: String = "",
        var href: String = "",
        var title: String = "",
        var showNav: String = "",
        var enableGestureClosure: String = "",
        var uid: String = "",
        var token: String = "",
        var device_id: String = "",
        var source: String = ""
) : BaseResponse()
