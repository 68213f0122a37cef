/*
 * Lets the user pick a gender on a full-screen selector and saves it to the server profile.
 * Tapping a gender sends an UpdateProfileRequest that resends the current about text and names,
 * with the detail fields and the new gender packed as a JSON string. On success the callback
 * rebuilds the cached UserDetailInfo, stores the full info in preferences, posts the self-info and
 * user-info notifications and moves on to NearbyPeopleActivity. On failure it only logs.
 */
package org.welnovel.ui.nearby.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.gson.Gson
import org.appspot.apprtc.LogUtil
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserDetailInfo
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.NearbyPeopleActivity
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.moment.util.MomentNetUtils
import org.welnovel.ui.nearby.view.GenderSelectView
import org.welnovel.tgnet.ApiTypes

class GenderFragment : BaseFragment() {

    private fun saveGender(gender: Int) {
        // The body is wrapped in run so that return@run can abort the save when there is no
        // network.
        run {
            if (!MomentNetUtils.isNetworkAvailable(ApplicationLoader.appContext)) {
                MomentMediaHelper.getInstance()
                    .showToast(LocaleController.getString("networkUnavailable", R.string.networkUnavailable))
                return@run
            }

            val userFullInfo = getMessagesController().getUserFullInfo()
            // The callback captures this map, so the cached info is rebuilt from the values that
            // were sent, not from anything in the response.
            val detailInfo = HashMap<String?, Any?>()
            val updateRequest =
                ApiTypes.UpdateProfileRequest().apply {
                    // The about text falls back to an empty string when the full info or its about
                    // text is null.
                    about = userFullInfo?.user_full?.about ?: ""
                    first_name = userFullInfo.user_full.user.first_name
                    last_name = userFullInfo.user_full.user.last_name
                    detailInfo["birth_date"] = userFullInfo.userDetailInfo.birthDate
                    detailInfo["contact_source"] = userFullInfo.userDetailInfo.contactSource
                    detailInfo["gender"] = gender
                    detailInfo["country_short2"] = userFullInfo.userDetailInfo.countryShort2
                    // The detail fields travel as one JSON string inside the request's data
                    // object, for example a gender of 1 is written as "gender":1.
                    data = TLRPC.CaptchaAnswer().apply {
                        data = Gson().toJson(detailInfo)
                    }
                }


            connectionsManager.sendRequest(
                updateRequest,
                { response, error ->
                    AndroidUtilities.runOnUIThread {
                        if (error == null) {
                            // The cached info is read again, as it may have changed while the request ran
                            val currentFullInfo = getMessagesController().getUserFullInfo()
                            var userInfo = currentFullInfo.userDetailInfo
                            if (userInfo != null) {
                                // The defaults 0L, 0, 2 and an empty string apply only to absent
                                // keys; all four keys were put before sending, so the sent values
                                // are the ones used.
                                userInfo = UserDetailInfo(
                                    (if (detailInfo.containsKey("birth_date")) detailInfo["birth_date"] as Long else 0L),
                                    (if (detailInfo.containsKey("contact_source")) detailInfo["contact_source"] as Int else 0),
                                    (if (detailInfo.containsKey("gender")) detailInfo["gender"] as Int else 2),
                                    detailInfo["country_short2"]?.toString() ?: ""
                                )
                            }
                            // This is assigned even when the cached detail info was null, which
                            // keeps it null; preferences are written only when a detail object
                            // exists.
                            currentFullInfo.userDetailInfo = userInfo
                            if (userInfo != null) {
                                getAccountSettings().getPreferences().edit().putString(
                                    "selfUserInfo",
                                    AndroidUtilities.toJson(currentFullInfo)
                                ).apply()
                            }
                            notificationCenter.postNotificationName(org.welnovel.messenger.NotificationCenter.selfUserInfoUpdated)
                            notificationCenter.postNotificationName(org.welnovel.messenger.NotificationCenter.userInfoChanged, 1)

                            presentFragment(NearbyPeopleActivity(), true)
                        } else {
                            // Errors are only logged with their code and text; the user stays on
                            // this screen with no message.
                            LogUtil.log(
                                "TL_account_updateProfilePt ${error.code}",
                                error.text
                            )
                        }
                    }
                })
        }
    }

    override fun createView(context: Context): View {
        actionBar.setOccupyStatusBar(true)
        actionBar.setAddToContainer(false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setBackgroundColor(Theme.getColor("key_greeter_setsex_sexbg"))
        // An alpha of 0 hides the action bar's colored background, so only its back button shows
        // over the selector.
        actionBar.background.alpha = 0
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 is the id handled as the back button; every other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // The selector fills the frame, and the action bar is added after it so it draws on top.
        fragmentView = FrameLayout(context)
        (fragmentView as FrameLayout).addView(
            GenderSelectView(context).apply {
                listener = object : GenderSelectView.GenderListener {
                    // Selecting a gender does nothing by itself; only a click triggers the save.
                    override fun onGenderSelected(gender: Int) {
                    }

                    override fun onGenderClicked(gender: Int) {
                        saveGender(gender)
                    }
                }
            },
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        (fragmentView as FrameLayout).addView(actionBar)
        return fragmentView
    }
}
