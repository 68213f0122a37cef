/*
 * Forwards a ready file to a FileCallback, together with the album's fid.
 */
package org.welnovel.messenger

import java.io.File
import org.welnovel.ui.moment.db.dbmodel.AlbumInfo

internal class AlbumFileReadyCallback(
    private val onSuccess: MomentsProtoController.FileCallback,
    private val albumInfo: AlbumInfo,
) : Function1<File, Unit> {
    /**
     * The third argument is true for any fType other than 1.
     */
    override fun invoke(`it`: File): Unit = onSuccess.onFileReady(it, albumInfo.fid, albumInfo.fType != 1)
}
