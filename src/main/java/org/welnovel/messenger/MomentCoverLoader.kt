/*
 * Loads a user's moment cover. It first downloads the file described by the first cached database
 * row, and then usually asks the server for the current cover on the controller's cover queue. The
 * server reply is saved over the user's cover row and then downloaded on the main thread, but only
 * when the cover list held at construction is empty or its key differs. Failures from the server
 * call are always logged.
 */
package org.welnovel.messenger

import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.welnovel.ui.moment.db.dbmodel.CoverDM
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM
import org.welnovel.ui.moment.util.MomentNetUtils
import srv.operating.CoverRequest

class MomentCoverLoader(
    private val momentsProtoController: MomentsProtoController,
    private val uid: Int,
    private val fileInfo: MomentFileDM,
    private val onError: (Throwable) -> Unit,
    private val onSuccess: (File) -> Unit,
    private val cover: List<CoverDM>
) : Function1<List<CoverDM>, Unit> {
    override fun invoke(coverDMs: List<CoverDM>) {
        // Stays true when there are no cached rows, so an empty list goes straight to the server
        // fetch.
        var fetchNewCover = true
        if (coverDMs.isNotEmpty()) {
            val coverDM = coverDMs[0]
            FileLog.logDebug(momentsProtoController.accountId, "query cover from database :$uid ${coverDM.coverKey}")
            // fileInfo.fileName now equals the row's file name, so the check below tests the key
            // and the name of the same row.
            fileInfo.fileName = coverDM.fileName
            fileInfo.fileKey = coverDM.coverKey
            fileInfo.createTime = coverDM.createTime
            // With neither a key nor a name there is nothing to download, so it reports an error
            // and skips the server fetch as well.
            if (coverDM.coverKey.isEmpty() && fileInfo.fileName.isEmpty()) {
                onError(Exception("empty cover fid"))
                return
            }
            // A row with a file name but an empty key is downloaded by name only, and no server
            // fetch follows.
            if ((fileInfo.fileKey.length <= 0)) fetchNewCover = false
            momentsProtoController.downloadFile(
                fileInfo,
                onSuccess,
                onError,
                {
                    // query cover progress
                },
                2
            )
        }
        if (fetchNewCover) {
            momentsProtoController.getCoverState().postRunnable {
                fetchAndSaveCover(uid, momentsProtoController, cover, onSuccess, onError)
            }
        }
    }

    private fun fetchAndSaveCover(
        uid: Int,
        momentsProtoController: MomentsProtoController,
        cover: List<CoverDM>,
        onSuccess: (File) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val req = CoverRequest.newBuilder()
        req.setUid(uid)
        // Without a network connection nothing happens here, and neither callback is called.
        if (MomentNetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            val stub = momentsProtoController.getStub()
            momentsProtoController.callStub(stub).map { it.getCover(req.build()) }.map {
                val coverFile = MomentFileDM()
                coverFile.fileKey = it.fileKey
                coverFile.fileName = it.fileName
                coverFile.createTime = it.createTime
                val coverRow = CoverDM()
                coverRow.uid = uid
                coverRow.coverKey = it.fileKey
                coverRow.fileName = it.fileName
                coverRow.createTime = it.createTime
                // The server's cover is saved to the row matching this uid before the result moves
                // to the main thread.
                coverRow.saveOrUpdate("uid = ?", uid.toString())
                coverFile
            }.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(momentsProtoController.createObserver())
                .subscribe(
                    {
                        // Compares against the cover list given at construction rather than the
                        // row just saved: a differing key triggers a download, and an equal key
                        // skips it.
                        val cacheCover = cover.firstOrNull()
                        if (cacheCover != null) {
                            if (cacheCover.coverKey != it.fileKey) {
                                momentsProtoController.downloadFile(
                                    it,
                                    onSuccess,
                                    onError,
                                    { _ ->
                                        // query cover progress
                                    },
                                    2
                                )
                            }
                        } else {
                            momentsProtoController.downloadFile(
                                it,
                                onSuccess,
                                onError,
                                { _ ->
                                    // query cover progress
                                },
                                2
                            )
                        }
                    },
                    { e ->
                        if (cover.firstOrNull() == null) {
                            onError(e)
                        }
                        FileLog.logError(momentsProtoController.accountId, e.message, e)
                    }
                )
        }
    }
}
