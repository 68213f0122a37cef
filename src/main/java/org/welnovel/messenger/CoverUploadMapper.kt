/*
 * Runs between the upload and the cover request. It records the uploaded file's id as the cover
 * key, logs it, and switches the chain to an operating stub from callStub(getStub()).
 */
package org.welnovel.messenger

import io.reactivex.ObservableSource
import org.welnovel.ui.moment.db.dbmodel.CoverDM
import srv.operating.OperatingStub
import srv.upload.UploadResult

internal class CoverUploadMapper(
    private val coverDM: CoverDM,
    private val owner: MomentsProtoController
) : (UploadResult) -> ObservableSource<out OperatingStub> {
    override fun invoke(it: UploadResult): ObservableSource<out OperatingStub> {
        // This must happen before CoverChangedHandler reads coverKey to save the cover file.
        coverDM.coverKey = it.fid
        FileLog.logDebug(owner.tag, "cover uploaded:" + it.fid)
        return owner.callStub(owner.getStub())
    }
}
