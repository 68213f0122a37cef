/*
 * Data classes for floating-view state: items that pair a cover with a mini program, and the
 * items' screen location.
 */
package org.welnovel.ui.floating

import android.graphics.Point
import android.view.View
import org.welnovel.ui.miniProgram.MiniProgramInfo
import java.io.Serializable

class FloatingViewModels {
    data class FloatingItem(var cover: FloatingCover?, var targetObj: MiniProgramInfo?, var isHidden: Boolean): Serializable

    data class FloatingViewData(var itemList: ArrayList<FloatingViewModels.FloatingItem>, var currentLocation: Point): Serializable

    /**
     * Unlike the other two, not Serializable; it pairs a view with its click listener.
     */
    data class ViewClickListener(var view: View, val listener: View.OnClickListener)
}
