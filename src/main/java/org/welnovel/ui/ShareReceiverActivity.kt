package org.welnovel.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup

import java.util.ArrayList

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.ActionBarLayout
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.moment.ui.MomentsSendActivity

class ShareReceiverActivity : BaseActivity(), ActionBarLayout.ActionBarLayoutDelegate {

    private var actionBarLayout: ActionBarLayout? = null
    /**
     * Handed to the layout by init, so the layout pushes and pops fragments in this list.
     */
    private val fragmentStack = ArrayList<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarLayout = ActionBarLayout(this).apply {
            init(fragmentStack)
        }
        setContentView(actionBarLayout)

        // setContentView has attached the layout, so layoutParams is non-null here; both
        // dimensions are then forced to fill the window.
        val layoutParams = actionBarLayout!!.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        actionBarLayout!!.layoutParams = layoutParams

        val intent = intent
        val action = intent.action
        val type = intent.type

        // A null type matches no branch, and other actions are ignored, leaving an empty layout.
        if (Intent.ACTION_SEND == action && type != null) {
            when {
                "text/plain" == type -> handleSendText(intent)
                // Any image subtype, such as image/png or image/jpeg, matches.
                type.startsWith("image/") -> handleSendImage(intent)
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultiple(intent)
            }
        }
    }

    private fun handleSendText(intent: Intent) {
        val processedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        val sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE)
    }

    private fun handleSendImage(intent: Intent) {
        // EXTRA_STREAM holds a single content Uri for ACTION_SEND; it may be null.
        val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val fragment = MomentsSendActivity(null)
        // The photo is added only when the composer was actually presented and a Uri was supplied;
        // the path is resolved from that Uri.
        if (actionBarLayout!!.presentFragment(fragment) && imageUri != null) {
            // the shared image goes into the composer as a picked photo
            fragment.addPhotos(arrayListOf(AndroidUtilities.getPath(imageUri)))
        }
    }

    private fun handleSendMultiple(intent: Intent) {
        // For ACTION_SEND_MULTIPLE, EXTRA_STREAM holds a list of Uris.
        val imageUris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
    }

    override fun onRebuildAllFragments(layout: ActionBarLayout?) {
    }

    override fun onPreIssues(layout: ActionBarLayout?): Boolean {
        return false
    }

    override fun needPresentFragment(fragment: BaseFragment?, removeLast: Boolean, forceWithoutAnimation: Boolean, layout: ActionBarLayout?): Boolean {
        return false
    }

    override fun needAddFragmentToStack(fragment: BaseFragment?, layout: ActionBarLayout?): Boolean {
        return false
    }

    override fun needCloseLastFragment(): Boolean {
        return false
    }
}
