/*
 * Replaces a user's stored albums with those in an AlbumResponse and then reports the new list to
 * the callback.
 */
package org.welnovel.messenger

import org.litepal.LitePal
import org.welnovel.ui.moment.db.dbmodel.AlbumInfo
import srv.operating.AlbumResponse

internal class SaveAlbumsOnSuccess(
    private val uid: Int,
    private val onSuccess: MomentsProtoController.AlbumListCallback
) : (AlbumResponse) -> Unit {

    override fun invoke(it: AlbumResponse) {
        val albums = mutableListOf<AlbumInfo>()
        // Old rows for this uid are removed first, so an empty response leaves no stored albums
        // and reports an empty list.
        LitePal.deleteAll(AlbumInfo::class.java, "userId = ?", uid.toString())
        it.listList.forEach {
            val album = AlbumInfo(uid, it.fid, it.name, it.count)
            album.save()
            albums.add(album)
        }
        onSuccess.onAlbumsLoaded(albums)
    }
}
