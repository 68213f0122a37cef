/*
 * Shows a profile-completion screen inflated through data binding, with the action bar kept out of
 * the container. A BackgroundState holding a theme color is bound to the layout's profile variable
 * so the layout can read that color.
 */
package org.welnovel.ui.nearby.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import org.welnovel.messenger.databinding.NearbyProfileBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme

class CompleteProfileFragment : BaseFragment() {
    private lateinit var binding: NearbyProfileBinding
    private val backgroundState = BackgroundState()

    override fun onFragmentCreate(): Boolean {
        return true
    }

    override fun createView(context: Context): View {
        actionBar.setAddToContainer(false)
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.activity_nearby_complete_profile,
            null,
            false
        )
        fragmentView = binding.root
        binding.profile = backgroundState

        return fragmentView
    }

    /**
     * The color is read from the theme once, when the fragment constructs its backgroundState
     * field, and is not refreshed afterwards.
     */
    open class BackgroundState {
        var color = Theme.getColor("key_nearbyInformationBg")
    }
}
