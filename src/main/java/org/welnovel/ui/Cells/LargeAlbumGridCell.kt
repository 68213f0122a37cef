/*
 * Shows a titled row with up to five album thumbnails for the selected account. bindAlbums sets
 * the title, then asks MomentsProtoController for an album list capped at maxItems and passes each
 * returned AlbumInfo to uploadAlbumFile with an AlbumImageCallback. Each callback holds the cell
 * and its slot index, decodes the file to a square drawable of itemWidth and sets that slot's
 * photo, overlay tint and check mark. photoViews, overlayViews and checkViews are parallel lists
 * filled in slot order, so index i means the same slot in all three. albumCount remembers how many
 * slots the last load filled, so a shorter result can clear leftovers.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BitmapUtils
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.MomentsProtoController
import org.welnovel.messenger.MomentsProtoController.AlbumListCallback
import org.welnovel.messenger.MomentsProtoController.ErrorCallback
import org.welnovel.messenger.MomentsProtoController.FileCallback
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.databinding.AlbumRowBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.moment.db.dbmodel.AlbumInfo

class LargeAlbumGridCell(context: Context) : FrameLayout(context) {

    /**
     * Inflated with attachToRoot false, so init must add the root itself as this cell's only
     * child.
     */
    private val binding = AlbumRowBinding.inflate(LayoutInflater.from(context),this,false)

    /**
     * Slot count of the latest successful list; the next result is compared with it to decide
     * whether old thumbnails must be cleared.
     */
    private var albumCount = 0
    private var albumLoadOk: Boolean = false
    /**
     * Decode target in pixels: 56dp converted for the screen density, used for both width and
     * height.
     */
    private val itemWidth: Int = AndroidUtilities.dp(56f)
    private val photoViews = ArrayList<BackupImageView>()
    private val checkViews = ArrayList<ImageView>()
    private val overlayViews = ArrayList<FrameLayout>()
    /**
     * Must equal the five views added to each list in init; a larger value would index past the
     * lists.
     */
    private val maxItems = 5

    init {

        addView(binding.root)

        binding.title.setTextColor(Theme.getColor("key_profile_label_text"))
        binding.icon.setImageResource(R.drawable.icon_info_moments)

        // Add order defines the slot index: photo1 is slot 0, and the overlay and check lists
        // below follow the same order.
        photoViews.add(binding.photo1)
        photoViews.add(binding.photo2)
        photoViews.add(binding.photo3)
        photoViews.add(binding.photo4)
        photoViews.add(binding.photo5)

        overlayViews.add(binding.overlay1)
        overlayViews.add(binding.overlay2)
        overlayViews.add(binding.overlay3)
        overlayViews.add(binding.overlay4)
        overlayViews.add(binding.overlay5)

        checkViews.add(binding.check1)
        checkViews.add(binding.check2)
        checkViews.add(binding.check3)
        checkViews.add(binding.check4)
        checkViews.add(binding.check5)


    }


    /**
     * Resets one slot to no image, a transparent overlay and a hidden check; any exception, such
     * as an index past the lists, is printed and swallowed.
     */
    private fun clearItem(index: Int) {
        try {
            photoViews[index].setImageDrawable2(null)
            overlayViews[index].setBackgroundColor(0)
            checkViews[index].visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Thumbnails arrive asynchronously through AlbumImageCallback after this returns; the moment
     * flag is not read here.
     */
    fun bindAlbums(title: String, length: Int, moment: Boolean) {

        binding.title.setText(title)


        // With length 0 nothing is loaded, contentLayout is hidden and every slot is cleared.
        if(length==0){
            binding.contentLayout.visibility = View.GONE
            for (a in 0 until maxItems) {
                clearItem(a)
            }
            albumCount = 0
            return
        }

        FileLog.d("onGetAlbumImages  start")

        // Result entries map index-for-index to slots, so the list is expected to hold at most
        // maxItems (5) entries.
        MomentsProtoController.getInstance(UserConfig.selectedAccount).loadAlbumList(length, maxItems, object : AlbumListCallback {
            override fun onAlbumsLoaded(albumImages: List<AlbumInfo>) {
                FileLog.d("onGetAlbumImages  success")

                // fewer albums than before: clear the stale thumbnails
                if (albumImages.size < albumCount) {
                    // Example: the previous load filled 4 slots and the new one returns 2, so all
                    // five slots clear and slots 0 and 1 refill; an equal or larger result clears
                    // nothing because every filled slot is overwritten.
                    for (a in 0 until maxItems) {
                        clearItem(a)
                    }
                }

                if(albumImages.isNotEmpty()){
                    // The visibility change is posted to the UI thread, since this callback is not
                    // assumed to run there.
                    AndroidUtilities.runOnUiThread(Runnable{
                        binding.contentLayout.visibility = View.VISIBLE
                    })
                    // Counts requested slots, not decoded ones, because it is set before any file
                    // arrives.
                    albumCount = albumImages.size
                    // Each callback captures its own index, so files may finish in any order and
                    // still land in the right slot.
                    albumImages.forEachIndexed { index, dbFileInfo ->
                            MomentsProtoController.getInstance(UserConfig.selectedAccount).uploadAlbumFile(dbFileInfo, AlbumImageCallback(this@LargeAlbumGridCell, index), AlbumErrorCallback())

                    }
                }

            }
        },
                object : ErrorCallback {
                    override fun onError(throwable: Throwable) {
                        // albumCount and the shown thumbnails stay as they were after a failed
                        // load.
                        albumLoadOk = false
                        FileLog.d("onGetAlbumImages  onError")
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
    class AlbumImageCallback(private val cell: LargeAlbumGridCell, private val index: Int) : FileCallback {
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
