/*
 * Opens a nearby user picked by list position. Mutual contacts go to their profile by user id.
 * Other users get a greeting screen built from their distance and gender data.
 */
package org.welnovel.ui

import android.os.Bundle
import com.google.gson.Gson
import org.welnovel.messenger.GenderInfo
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.chat.ProfileNavigator
import org.welnovel.ui.nearby.ui.GreeterInfoActivity
import org.welnovel.tgnet.ApiTypes

internal class UserOpenAction(
    private val position: Int,
    private val activity: NearbyPeopleActivity
) : () -> Unit {
    override fun invoke() = performAction()

    fun performAction() {
        // Positions past the list do nothing.
        if (position < activity.getNearbyUsersOf().size) {
            var nearUser = activity.getNearbyUsersOf().get(position) as ApiTypes.NearFullUserInfo
            val userFullInfo = nearUser.userFull
            val userInfo = userFullInfo?.user
            // When the full info or its user is missing, user_id below is null and the method
            // returns, so the profile opens only for mutual contacts.
            if (userFullInfo == null || userInfo == null || userInfo.mutual_contact) {
                val user_id = userInfo?.id
                if (user_id == null || user_id == 0) {
                    return
                }
                val parameter = Bundle()
                parameter.putInt("user_id", user_id)
                ProfileNavigator.openProfile(activity.getParentLayoutOf(), parameter, false)
            } else {
                // The user's extra data is parsed as JSON into GenderInfo; with null input, Gson
                // returns null.
                val genderInfo = Gson().fromJson<GenderInfo>(
                    nearUser.data?.data,
                    GenderInfo::class.java
                )
                activity.presentFragment(
                    GreeterInfoActivity(
                        GreeterInfoActivity.getTypeGreeting(),
                        "",
                        nearUser.near_expansion.distance,
                        genderInfo, nearUser!!.userFull, 0
                    )
                )
            }
        }
    }
}
