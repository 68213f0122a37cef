package org.welnovel.ui.miniProgram

/**
 * The mini-program center's lists: a recommended program (the center's list), an ad row placed
 * among them at its ad space (opens its external page), a search hit and the search answer.
 */
data class RecommendItem(
    val appId: String,
    val name: String,
    val icon: String? = null,
    val appUrl: String? = null,
    val description: String? = null
)

data class MiniProgramItem(
    val app_name: String? = null,
    val logo: String? = null,
    val introduction: String? = null,
    val external_url: String? = null,
    val ad_space: Int = 0
)

/** A search hit: [link] is the program's start-app link, which MiniProgramUtils.parseLink reads. */
data class MiniProgramApp(
    val link: String,
    val title: String,
    val logo: String? = null,
    val desc: String? = null
)

class SearchResponse(val data: Data?) {
    class Data(val apps: ArrayList<MiniProgramApp>?)
}
