/*
 * Shows a titled row with an icon and up to four album thumbnails for the selected account.
 * bindAlbums sets the title and the caller's icon, then asks MomentsProtoController for an album
 * list capped at maxItems and passes each returned AlbumInfo to uploadAlbumFile with an
 * AlbumImageCallback. Each callback holds the cell and its slot index, decodes the file to a
 * square drawable of itemWidth and sets that slot's photo, overlay tint and check mark.
 * photoViews, overlayViews and checkViews are parallel lists filled in slot order, and albumCount
 * stores the previous result size so a shorter result can clear stale slots.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BitmapUtils
import org.welnovel.messenger.MomentsProtoController
import org.welnovel.messenger.MomentsProtoController.AlbumListCallback
import org.welnovel.messenger.MomentsProtoController.ErrorCallback
import org.welnovel.messenger.MomentsProtoController.FileCallback
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.databinding.AlbumGridBinding
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.moment.db.dbmodel.AlbumInfo

class SmallAlbumGridCell(context: Context) : FrameLayout(context) {

    /**
     * Inflated with attachToRoot false, so init must add the root itself as this cell's only
     * child.
     */
    private val binding = AlbumGridBinding.inflate(LayoutInflater.from(context),this,false)

    /**
     * Size of the latest album list; it is also set for an empty result.
     */
    private var albumCount = 0
    private var albumLoadOk: Boolean = false
    /**
     * Decode target in pixels: 44dp converted for the screen density, used for both width and
     * height.
     */
    private val itemWidth: Int = AndroidUtilities.dp(44f)
    private val photoViews = ArrayList<BackupImageView>()
    private val checkViews = ArrayList<ImageView>()
    private val overlayViews = ArrayList<FrameLayout>()
    /**
     * Must equal the four views added to each list in init; a larger value would index past the
     * lists.
     */
    private val maxItems = 4

    init {

        addView(binding.root)

        // SRC_IN paints the drawable's opaque pixels in the theme color, so any icon passed to
        // bindAlbums is tinted alike.
        binding.icon.setColorFilter(
            PorterDuffColorFilter(
                Theme.getColor("key_global_light_color"),
                PorterDuff.Mode.SRC_IN
            )
        )

        binding.title.setTextColor(Theme.getColor("key_global_general_text_color"))

        binding.title.gravity = Gravity.START

        // Add order defines the slot index: photo1 is slot 0, and the overlay and check lists
        // below follow the same order.
        photoViews.add(binding.photo1)
        photoViews.add(binding.photo2)
        photoViews.add(binding.photo3)
        photoViews.add(binding.photo4)

        overlayViews.add(binding.overlay1)
        overlayViews.add(binding.overlay2)
        overlayViews.add(binding.overlay3)
        overlayViews.add(binding.overlay4)

        checkViews.add(binding.check1)
        checkViews.add(binding.check2)
        checkViews.add(binding.check3)
        checkViews.add(binding.check4)

    }


    /**
     * Resets one slot to no image, a transparent overlay and a hidden check; any exception, such
     * as an index past the lists, is printed and swallowed.
     */
    private fun clearItem(index: Int) {
        try {
            photoViews?.get(index)?.setImageDrawable2(null)
            overlayViews?.get(index)?.setBackgroundColor(0)
            checkViews?.get(index)?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The icon is set before any early return, so it shows even when nothing loads; the moment
     * flag is not read.
     */
    fun bindAlbums(title: String, icon: Drawable, length: Int, moment: Boolean) {

        binding.title.setText(title)

        binding.icon.setImageDrawable(icon)

        if (photoViews == null || overlayViews == null || checkViews == null) {
            return
        }

        // Unlike clearing, this early return keeps whatever thumbnails and albumCount the previous
        // bind left.
        if (length == 0) {
            return
        }
        // Result entries map index-for-index to slots, so the list is expected to hold at most
        // maxItems (4) entries.
        MomentsProtoController.getInstance(UserConfig.selectedAccount).loadAlbumList(length, maxItems, object : AlbumListCallback {
            override fun onAlbumsLoaded(albumImages: List<AlbumInfo>) {

                // fewer albums than before: clear the stale thumbnails
                if (albumImages.size < albumCount) {
                    // Example: the previous load filled 3 slots and the new one is empty, so all
                    // four slots clear and albumCount becomes 0; a later list is then compared
                    // with 0 and clears nothing.
                    for (a in 0 until maxItems) {
                        clearItem(a)
                    }
                }

                albumCount = albumImages.size

                if (albumCount != 0) {
                    // Each callback captures its own index, so files may finish in any order and
                    // still land in the right slot.
                    albumImages.forEachIndexed { index, dbFileInfo ->
                        MomentsProtoController.getInstance(UserConfig.selectedAccount).uploadAlbumFile(dbFileInfo, AlbumImageCallback(this@SmallAlbumGridCell, index), AlbumErrorCallback())
                    }

                }
            }
        },
                object : ErrorCallback {
                    override fun onError(throwable: Throwable) {
                        // albumCount and the shown thumbnails stay as they were after a failed
                        // load.
                        albumLoadOk = false
                    }


                })

    }

    /**
     * The content margin is 20dp with the icon and 21dp without; it is changed on the existing
     * layout params object.
     */
    fun setIconVisible(show: Boolean) {

        val contentParams = binding.contentLayout.layoutParams as LinearLayout.LayoutParams

        if (show) {
            binding.icon.visibility = View.VISIBLE
            contentParams.leftMargin = AndroidUtilities.dp(20f)
        } else {
            binding.icon.visibility = View.GONE
            contentParams.leftMargin = AndroidUtilities.dp(21f)
        }
    }

    fun setTitleTextSize(textSizeDp: Int) {
        binding.title?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp.toFloat())
    }

    class AlbumErrorCallback : ErrorCallback {
        override fun onError(throwable: Throwable) {

        }


    }

    /**
     * If decoding returns null, the slot keeps its previous image, but the overlay and check are
     * still updated. isMoment true tints the overlay with key_video_shadowcolor and shows the
     * check; false resets both as clearItem does.
     */
    class AlbumImageCallback(private val cell: SmallAlbumGridCell, private val index: Int) : FileCallback {
        override fun onFileReady(file: File, fid: String, isMoment: Boolean) {

            val bitmapDrawable = BitmapUtils.decodeDrawable(file, cell.itemWidth, cell.itemWidth)
            bitmapDrawable?.let {
                cell.photoViews[index].setImageDrawable2(bitmapDrawable)
            }
            if (isMoment) {
                cell.overlayViews[index].setBackgroundColor(Theme.getColor("key_video_shadowcolor"))
                cell.checkViews[index].visibility = View.VISIBLE
            } else {
                cell.overlayViews[index].setBackgroundColor(0)
                cell.checkViews[index].visibility = View.GONE
            }


        }

    }
}
